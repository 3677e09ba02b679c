package com.lanmevia.aghanichaabi.mghrib;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an expanded playlist on the playlist manager's worker thread; cancel() may come from
 * the main thread at any time, and build() then gives null.
 */
public final class PlaylistBuilder {
    private final String id;
    private final String title;
    private String description = "";
    private String category = "";
    private int coverImage;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private volatile JobState state = JobState.PENDING;

    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder add(String category) {
        this.category = category;
        return this;
    }

    public PlaylistBuilder add(int coverImage) {
        this.coverImage = coverImage;
        return this;
    }

    public PlaylistBuilder add(List<AudioItem> items) {
        if (items != null) {
            tracks.addAll(items);
        }
        return this;
    }

    /**
     * Adds one song per file; the arrays run in parallel and a type names a StreamType.
     */
    public PlaylistBuilder add(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (state == JobState.PENDING) {
            state = JobState.RUNNING;
        }
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], StreamType.valueOf(types[i]), "", "", ""));
        }
        return this;
    }

    public Playlist build() {
        if (isCancelled()) {
            return null;
        }
        state = JobState.DONE;
        return new Playlist(id, title, description, category, coverImage, tracks);
    }

    public void cancel() {
        state = JobState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    public boolean isPending() {
        return state == JobState.PENDING;
    }

    public boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
