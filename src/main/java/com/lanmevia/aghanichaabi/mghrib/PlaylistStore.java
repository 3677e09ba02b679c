package com.lanmevia.aghanichaabi.mghrib;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A playlist file: JSON text holding the time it was written and the playlist. state may be set
 * to CANCELLED from the main thread while the worker reads.
 */
public final class PlaylistStore {
    volatile JobState state = JobState.PENDING;
    long timestamp;
    JSONObject data;

    public PlaylistStore() {
    }

    public PlaylistStore(Playlist playlist) {
        try {
            this.data = playlist.toJson();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public void write(DataOutputStream out) throws IOException {
        try {
            timestamp = System.currentTimeMillis();
            out.write(new JSONObject().put("timestamp", timestamp).put("playlist", data)
                    .toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Throws FileNotFoundException when there is no such file, and IOException when the file
     * holds no playlist.
     */
    public void load(Context context, String name) throws IOException {
        state = JobState.RUNNING;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final InputStream in = context.openFileInput(name);
        try {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1 && !isCancelled()) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        if (isCancelled()) {
            return;
        }
        try {
            final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            data = json.getJSONObject("playlist");
            state = JobState.DONE;
        } catch (JSONException e) {
            state = JobState.ERROR;
            throw new IOException("Not a playlist: " + e.getMessage());
        }
    }
}
