package com.lanmevia.aghanichaabi.mghrib;

import android.content.Context;

import java.util.ArrayList;

/**
 * Makes a screen's playlist, still without songs: the key is its id and the tag, the name of the
 * screen that owns it, its category. The playlist manager's EXPAND adds the songs.
 */
public final class PlaylistExpander {
    private Context context;
    private String key = "";
    private String tag = "";
    private PlaylistLoadPolicy loadPolicy = PlaylistLoadPolicy.AUTOMATIC;
    private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    public PlaylistExpander(Context context) {
        this.context = context;
    }

    public PlaylistExpander setKey(String key) {
        this.key = key;
        return this;
    }

    public PlaylistExpander setContext(Context context) {
        this.context = context;
        return this;
    }

    public PlaylistExpander setLoadPolicy(PlaylistLoadPolicy loadPolicy) {
        this.loadPolicy = loadPolicy;
        return this;
    }

    public PlaylistExpander setMode(PlaylistMode mode) {
        this.mode = mode;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Playlist build() {
        final Playlist playlist = new Playlist(key, context.getString(R.string.app_name), "", tag, 0,
                new ArrayList<AudioItem>());
        playlist.setMode(mode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }
}
