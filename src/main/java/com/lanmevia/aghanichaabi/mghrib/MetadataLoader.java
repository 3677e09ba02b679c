/*
 * Reads audio tags from an asset in the background and delivers them on the UI thread.
 * doInBackground uses the first descriptor, extractMetadata opens a MediaMetadataRetriever on that
 * asset's byte range, and readTags turns its keys into a TrackMetadata. Failures yield
 * TrackMetadata.empty(). onPostExecute hands the result to the listener unless the task was
 * cancelled, and onCancelled drops the listener.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoader extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements CancellableTask {
    /**
     * Not final, because onCancelled sets it to null so a cancelled task no longer holds the
     * listener.
     */
    private MetadataListener listener;

    public MetadataLoader(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first descriptor counts. A null one returns the empty metadata without creating a
     * retriever.
     */
    private static TrackMetadata extractMetadata(AssetFileDescriptor... descriptors) {
        if (descriptors[0] != null) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor assetFileDescriptor = descriptors[0];
                // The start offset and length limit reading to this asset's range within the
                // descriptor, which can cover a larger file.
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                return readTags(mediaMetadataRetriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // The finally block runs even after the return above, so the retriever is released
                // on both success and failure.
                release(mediaMetadataRetriever);
            }
        }
        return TrackMetadata.empty();
    }

    /**
     * Since API 29 release() may throw IOException; the retriever is done with either way.
     */
    static void release(MediaMetadataRetriever mediaMetadataRetriever) {
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the tags of the retriever's data source; UrlTrackInfoTask uses it too.
     */
    static TrackMetadata readTags(MediaMetadataRetriever mediaMetadataRetriever) {
        String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if (artist == null) {
            // Artist falls back to the album-artist key when the track has no artist
            // tag.
            artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        }
        // Keys missing from the source come back from the retriever as null and are passed to the
        // builder unchanged.
        return new TrackMetadataBuilder().title(title).artist(artist).album(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... descriptors) {
        // Passes the first argument on, which Java wraps as a one-element varargs array.
        return extractMetadata(descriptors[0]);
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
