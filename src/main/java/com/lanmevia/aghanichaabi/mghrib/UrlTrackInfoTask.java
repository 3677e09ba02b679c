package com.lanmevia.aghanichaabi.mghrib;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a song given by its web address, as MetadataLoader does for an asset.
 */
public final class UrlTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> implements CancellableTask {
    private MetadataListener listener;

    public UrlTrackInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackMetadata doInBackground(String... uris) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return MetadataLoader.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            MetadataLoader.release(retriever);
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackMetadata result) {
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadata(result);
        }
    }
}
