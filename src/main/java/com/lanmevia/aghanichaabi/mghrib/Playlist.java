package com.lanmevia.aghanichaabi.mghrib;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The songs of one screen with the play position and modes. The id starts with the assets folder
 * of its LOCAL songs, as in "Audio49851/playlist_1". In SHUFFLE mode next and previous follow a
 * shuffled order that holds every track once.
 */
public final class Playlist {
    /**
     * Shared by every playlist; prepare() makes it before the first shuffle.
     */
    private static Random random;

    private final String id;
    private final String title;
    private final String description;
    private final String category;
    private final int coverImage;
    private final List<AudioItem> tracks;
    private List<Integer> order;
    private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState state = PlayerState.Stopped;
    private int currentIndex = -1;

    Playlist(String id, String title, String description, String category, int coverImage,
             List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.category = category;
        this.coverImage = coverImage;
        this.tracks = tracks;
    }

    /**
     * Rebuilds a playlist that PlaylistStore read from a file.
     */
    Playlist(PlaylistStore store, Context context) throws IOException {
        try {
            final JSONObject json = store.data;
            id = json.getString("id");
            title = json.getString("title");
            description = json.getString("description");
            category = json.getString("category");
            coverImage = json.getInt("coverImage");
            tracks = new ArrayList<AudioItem>();
            final JSONArray items = json.getJSONArray("tracks");
            for (int i = 0; i < items.length(); i++) {
                tracks.add(new AudioItem(items.getJSONObject(i)));
            }
            mode = PlaylistMode.valueOf(json.getString("mode"));
            repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            currentIndex = json.getInt("currentIndex");
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException("Not a playlist: " + e.getMessage());
        }
    }

    JSONObject toJson() throws JSONException {
        final JSONArray items = new JSONArray();
        for (AudioItem item : tracks) {
            items.put(item.toJson());
        }
        return new JSONObject().put("id", id).put("title", title).put("description", description)
                .put("category", category).put("coverImage", coverImage).put("tracks", items)
                .put("mode", mode.name()).put("repeatMode", repeatMode.name())
                .put("currentIndex", currentIndex);
    }

    /**
     * True when the app's track arrays hold songs, so the playlist is built by the playlist
     * manager's EXPAND.
     */
    static boolean isExpandable(Context context) {
        return context.getResources().getStringArray(R.array.Audio49851_track_files).length > 0;
    }

    static synchronized void prepare() {
        if (random == null) {
            random = new Random();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public int getCoverImage() {
        return coverImage;
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    /**
     * The assets folder of the LOCAL songs: the id up to its first '/'.
     */
    public String getFolder() {
        final int slash = id.indexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public int size() {
        return tracks.size();
    }

    public boolean hasItem(int index) {
        return index >= 0 && index < tracks.size();
    }

    public AudioItem getItem(int index) {
        return hasItem(index) ? tracks.get(index) : null;
    }

    public String getItemUri(int index) {
        return hasItem(index) ? tracks.get(index).getUri() : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrent(int index) {
        return index == currentIndex;
    }

    public PlaylistMode getMode() {
        return mode;
    }

    public void setMode(PlaylistMode mode) {
        this.mode = mode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    /**
     * Draws a new shuffled order of all the tracks.
     */
    public void shuffle() {
        prepare();
        final List<Integer> newOrder = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            newOrder.add(i);
        }
        Collections.shuffle(newOrder, random);
        order = newOrder;
    }

    private List<Integer> playOrder() {
        if (mode == PlaylistMode.SHUFFLE) {
            if (order == null || order.size() != tracks.size()) {
                shuffle();
            }
            return order;
        }
        final List<Integer> sequence = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            sequence.add(i);
        }
        return sequence;
    }

    /**
     * Moves to the next track of the play order. At the end it wraps to the start unless repeat
     * is OFF; a song that ends in ONE_TRACK mode stays current. False when nothing is to play.
     */
    public boolean advance(NextTrigger trigger) {
        if (tracks.isEmpty()) {
            return false;
        }
        if (trigger == NextTrigger.COMPLETION && repeatMode == RepeatMode.ONE_TRACK && hasItem(currentIndex)) {
            return true;
        }
        final List<Integer> playOrder = playOrder();
        final int at = playOrder.indexOf(currentIndex);
        if (at + 1 < playOrder.size()) {
            currentIndex = playOrder.get(at + 1);
        } else if (repeatMode != RepeatMode.OFF) {
            currentIndex = playOrder.get(0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves to the previous track of the play order; at the start it wraps to the end unless
     * repeat is OFF. False when it did not move.
     */
    public boolean moveToPrevious() {
        if (tracks.isEmpty()) {
            return false;
        }
        final List<Integer> playOrder = playOrder();
        final int at = playOrder.indexOf(currentIndex);
        if (at > 0) {
            currentIndex = playOrder.get(at - 1);
        } else if (at == -1) {
            currentIndex = playOrder.get(0);
        } else if (repeatMode != RepeatMode.OFF) {
            currentIndex = playOrder.get(playOrder.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The same songs in the same stored order, whatever the play order.
     */
    public boolean hasSameTracks(Playlist other) {
        if (other == null || other.tracks.size() != tracks.size()) {
            return false;
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (!AudioItem.isSameTrack(tracks.get(i), other.tracks.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same playlist, perhaps as another copy: same id and same songs.
     */
    public boolean matches(Playlist other) {
        return other != null && id.equals(other.id) && hasSameTracks(other);
    }

    public boolean isSameAs(Playlist other) {
        return this == other;
    }

    /**
     * Another copy that is not the same playlist, or is at another song.
     */
    public boolean differsFrom(Playlist other) {
        return other != this && (!matches(other) || currentIndex != other.currentIndex);
    }

    public int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }
}
