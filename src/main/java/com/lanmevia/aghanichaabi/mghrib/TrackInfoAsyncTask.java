package com.lanmevia.aghanichaabi.mghrib;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's statistics page, 7.html on the stream's own server. A server that does
 * not answer gives StreamInfo.empty().
 */
public final class TrackInfoAsyncTask extends AsyncTask<String, Void, StreamInfo> implements CancellableTask {
    private StreamInfoListener listener;

    public TrackInfoAsyncTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final StreamInfo doInBackground(String... uris) {
        try {
            final URL stream = new URL(uris[0]);
            final HttpURLConnection connection = (HttpURLConnection)
                    new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast servers answer with the stream itself unless the client looks like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                final InputStream in = connection.getInputStream();
                final ByteArrayOutputStream page = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1 && page.size() < 8192) {
                    page.write(buffer, 0, count);
                }
                in.close();
                return StreamInfo.parse(page.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return StreamInfo.empty();
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(StreamInfo result) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onStreamInfo(result);
        }
    }
}
