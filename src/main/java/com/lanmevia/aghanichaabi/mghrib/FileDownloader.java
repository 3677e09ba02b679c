/*
 * Handles download requests one at a time on the IntentService worker, while cancels are caught on
 * the main thread and shared through the synchronized set. Each request either reuses an existing
 * file or streams the body into a .part file and renames it. It then broadcasts the result with
 * the source uri and target path.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads one file over HTTP into the audio cache and reports DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR, as AudioCacheService's downloader receiver expects.
 */
public class FileDownloader extends IntentService {
    /**
     * Result broadcasts reuse the FROM_URI and TO_PATH keys, so requests and results share names.
     */
    private static final String CANCEL = "com.lanmevia.aghanichaabi.mghrib.FileDownloader.action.CANCEL";
    private static final String FROM_URI = "com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI";
    private static final String TO_PATH = "com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH";

    /**
     * Addresses whose download is to stop; written on the main thread, read by the worker.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * CANCEL is taken here, on the main thread, since onHandleIntent would only see it after the
     * running download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra(FROM_URI));
        }
        // Calling super still queues a CANCEL intent, which onHandleIntent then drops.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent and a queued CANCEL both end here without a broadcast.
        if (intent == null || CANCEL.equals(intent.getAction())) {
            return;
        }
        final String uri = intent.getStringExtra(FROM_URI);
        final String path = intent.getStringExtra(TO_PATH);
        final File file = new File(path);
        try {
            // An existing file is reported DOWNLOADED with no request, unless OVERWRITE is set.
            if (!file.exists() || intent.getBooleanExtra("com.lanmevia.aghanichaabi.mghrib.extra.OVERWRITE", false)) {
                if (!download(intent, uri, file)) {
                    // Clearing the uri lets a later request for the same address download instead
                    // of stopping at its first read.
                    cancelled.remove(uri);
                    sendBroadcast(result("CANCELLED", uri, path));
                    return;
                }
            }
            sendBroadcast(result("DOWNLOADED", uri, path).putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY",
                    intent.getBooleanExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY", false)));
        } catch (IOException e) {
            // A bad status, a refused type, a failed rename and stream errors all end here with
            // their message.
            sendBroadcast(result("ERROR", uri, path).putExtra("com.lanmevia.aghanichaabi.mghrib.extra.ERROR_MESSAGE", e.getMessage()));
        }
    }

    /**
     * False when the download was cancelled; the partial file is then removed.
     */
    private boolean download(Intent intent, String uri, File file) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            // No request is sent until getResponseCode, so the Accept header still applies.
            final String accept = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(uri + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            final String type = connection.getContentType();
            final ArrayList<String> refused = intent.getStringArrayListExtra(
                    "com.lanmevia.aghanichaabi.mghrib.extra.UNACCEPTABLE_MIME_TYPES");
            // Only the media type before any parameters is compared, so "audio/mpeg; charset=x" is
            // checked as "audio/mpeg", case-sensitively.
            if (type != null && refused != null && refused.contains(type.split(";")[0].trim())) {
                throw new IOException(uri + ": refused type " + type);
            }
            // DOWNLOADING goes out only once the checks pass, so a refused request goes straight
            // to ERROR.
            sendBroadcast(result("DOWNLOADING", uri, file.getPath()));
            // Writing to a .part file keeps a partial body from ever appearing under the final
            // name.
            final File part = new File(file.getPath() + ".part");
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(part);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // The set is checked after each read, so a cancel stops the copy within one
                    // more buffer.
                    if (cancelled.contains(uri)) {
                        part.delete();
                        return false;
                    }
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("Can't write " + file);
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    private Intent result(String name, String uri, String path) {
        // For the name "CANCELLED" the action is ...FileDownloader.broadcast.CANCELLED, the string
        // the receiver matches.
        final Intent broadcast = new Intent("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast." + name);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(FROM_URI, uri);
        broadcast.putExtra(TO_PATH, path);
        return broadcast;
    }
}
