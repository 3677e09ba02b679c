/*
 * Keeps at most one MediaPlayer. play(index) releases the old one, builds a new one with this
 * service as prepared, completion and error listener, and prepares it asynchronously, so sound
 * starts in onPrepared. State moves from Stopped to Preparing to Playing, between Playing and
 * Paused, and back to Stopped. Each change goes through setState, which copies it to the playlist
 * and broadcasts it. Track order and the current index live in the Playlist given by setPlaylist,
 * and play, previous and next do nothing without one.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist with MediaPlayer: LOCAL songs from the assets folder of the playlist, the
 * others by their address. Commands come as intents (play, pause, stop, previous, next); each
 * change is broadcast to the screen. Positions and durations are in ms, -1 when there is none.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String EXTRA_TRACK_INDEX = "com.sampledev.aghanichaabi.mghrib.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.sampledev.aghanichaabi.mghrib.extra.PLAYER_TYPE";

    private Playlist playlist;
    private MediaPlayer player;
    /**
     * getPosition, getDuration and seekTo touch the player only in Playing or Paused, the states
     * in which a player exists.
     */
    private PlayerState state = PlayerState.Stopped;
    /**
     * The song last handed to the player, or, while stopped, the playlist's current song taken by
     * reload.
     */
    private AudioItem currentItem;
    private boolean autoStart;
    /**
     * Kept between commands, since a command without the extra keeps the last value, and sent with
     * each STATE_CHANGED.
     */
    private int playerType;

    public String getPlayAction() {
        return "com.sampledev.aghanichaabi.mghrib.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.sampledev.aghanichaabi.mghrib.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.sampledev.aghanichaabi.mghrib.audio.action.STOP";
    }

    public String getPrevAction() {
        return "com.sampledev.aghanichaabi.mghrib.audio.action.PREV";
    }

    public String getNextAction() {
        return "com.sampledev.aghanichaabi.mghrib.audio.action.NEXT";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (getPlayAction().equals(action) && playlist != null) {
                // Without the extra, Play means the playlist's current song.
                int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
                if (!playlist.hasItem(index)) {
                    // No song chosen yet: play the first one of the play order.
                    playlist.setCurrentIndex(-1);
                    playlist.advance(NextTrigger.MANUAL);
                    index = playlist.getCurrentIndex();
                }
                // Play on the paused song resumes it; any other song starts from its beginning.
                if (state == PlayerState.Paused && playlist.isCurrent(index)
                        && AudioItem.isSameTrack(currentItem, playlist.getItem(index))) {
                    // Resuming needs all three checks; otherwise play rebuilds the player and
                    // starts over.
                    player.start();
                    setState(PlayerState.Playing);
                } else {
                    play(index);
                }
            } else if (getPauseAction().equals(action)) {
                if (state == PlayerState.Playing) {
                    player.pause();
                    setState(PlayerState.Paused);
                }
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getPrevAction().equals(action)) {
                // When moveToPrevious returns false, nothing changes.
                if (playlist != null && playlist.moveToPrevious()) {
                    play(playlist.getCurrentIndex());
                }
            } else if (getNextAction().equals(action)) {
                if (playlist != null && playlist.advance(NextTrigger.MANUAL)) {
                    play(playlist.getCurrentIndex());
                }
            }
        }
        // If the process is killed, the service isn't recreated until a new command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    private void play(int index) {
        if (playlist == null || !playlist.hasItem(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        // Set before the try so fail() can name this song's title in its message.
        currentItem = playlist.getItem(index);
        releasePlayer();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isLocal()) {
                final String folder = playlist.getFolder();
                final AssetFileDescriptor afd = getAssets().openFd(
                        folder.length() > 0 ? folder + "/" + currentItem.getUri() : currentItem.getUri());
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // MediaPlayer allows the caller to close the descriptor once setDataSource
                    // returns.
                    afd.close();
                }
            } else {
                player.setDataSource(currentItem.getUri());
            }
            setState(PlayerState.Preparing);
            // Sent before prepareAsync so the screen shows the new title while the song prepares.
            broadcast(new Intent("com.sampledev.aghanichaabi.mghrib.broadcast.TRACK_CHANGED"));
            broadcast(new Intent("com.sampledev.aghanichaabi.mghrib.broadcast.NOW_PLAYING_TEXT_CHANGED")
                    .putExtra("com.sampledev.aghanichaabi.mghrib.extra.NOW_PLAYING_TEXT", currentItem.getTitle()));
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail();
        }
    }

    private void stop() {
        // MediaPlayer.stop is not allowed while preparing, so it runs only after playback started,
        // but release works in any state.
        if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
            player.stop();
        }
        releasePlayer();
        setState(PlayerState.Stopped);
    }

    /**
     * The song can't be played: the player stops and the screen gets the message.
     */
    private void fail() {
        releasePlayer();
        setState(PlayerState.Stopped);
        broadcast(new Intent("com.sampledev.aghanichaabi.mghrib.broadcast.ERROR")
                .putExtra("com.sampledev.aghanichaabi.mghrib.extra.ERROR_MESSAGE",
                        getString(R.string.unable_to_play, currentItem.getTitle())));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setState(newState);
        }
        broadcast(new Intent("com.sampledev.aghanichaabi.mghrib.broadcast.STATE_CHANGED")
                .putExtra("com.sampledev.aghanichaabi.mghrib.extra.STATE", newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void broadcast(Intent intent) {
        // Receivers' filters must list CATEGORY_DEFAULT, since every category on an intent has to
        // be in the filter for it to match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        setState(PlayerState.Playing);
    }

    /**
     * Goes on as the playlist's repeat and shuffle modes say, or stops after the last song.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playlist != null && playlist.advance(NextTrigger.COMPLETION)) {
            play(playlist.getCurrentIndex());
        } else {
            // After the last song the player is in its completed state, where stop() is allowed,
            // and state is still Playing.
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        // Returning true marks the error handled, so MediaPlayer doesn't go on to call
        // onCompletion.
        return true;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Gives a playlist with no current song its first one.
     */
    public void preparePlaylist() {
        // -1 is the index for no chosen song.
        if (playlist != null && playlist.getCurrentIndex() == -1 && playlist.size() > 0) {
            playlist.setCurrentIndex(0);
        }
        reload();
    }

    /**
     * Takes the playlist's current song as the one shown, unless a song is playing or paused.
     */
    public void reload() {
        // While a song is playing, preparing or paused, currentItem stays the song in the player.
        if (playlist != null && state == PlayerState.Stopped) {
            currentItem = playlist.getCurrentItem();
        }
    }

    /**
     * Whether a playlist handed over through applyState starts playing at once.
     */
    public void setAutoStart(boolean value) {
        autoStart = value;
    }

    /**
     * The playlist takes the player's state; with autoStart it starts its current song.
     */
    public void applyState(boolean initialized) {
        if (playlist != null) {
            playlist.setState(state);
            if (initialized && autoStart && state == PlayerState.Stopped) {
                // play returns without effect when the current index has no item, for example -1.
                play(playlist.getCurrentIndex());
            }
        }
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    public boolean hasQueue() {
        return playlist != null && playlist.size() > 0;
    }

    public boolean hasTrack() {
        return currentItem != null;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getTitle() {
        return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
    }

    public int getPosition() {
        // -1 while preparing or stopped, when no started player exists to ask.
        return state == PlayerState.Playing || state == PlayerState.Paused ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return state == PlayerState.Playing || state == PlayerState.Paused ? player.getDuration() : -1;
    }

    public void seekTo(int millis) {
        if (state == PlayerState.Playing || state == PlayerState.Paused) {
            player.seekTo(millis);
            // The broadcast carries the requested position, not one read back from the player.
            broadcast(new Intent("com.sampledev.aghanichaabi.mghrib.broadcast.POSITION_CHANGED")
                    .putExtra("com.sampledev.aghanichaabi.mghrib.extra.SEEK_POSITION", millis));
        }
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public RepeatMode getRepeatMode() {
        // Without a playlist these report OFF and SEQUENTIAL.
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getMode() : PlaylistMode.SEQUENTIAL;
    }
}
