/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, choosing the job by
 * the action string of each incoming intent. The current job phase is kept in the status field and
 * mirrored into a private SharedPreferences entry, which the static helpers read so other
 * components can check progress without binding to the service. Results leave as broadcasts
 * carrying the filename, playlist id or status name. The loaded or expanded playlist sits in a
 * static field, so EXPAND and SAVE work on whatever the last successful LOAD or EXPAND, or
 * setCurrentPlaylist, left there. CANCEL is caught in onStartCommand on the main thread and flags
 * the job in progress through volatile fields.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio49851_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance and outlives a single service run; it stays null
     * until a load, an expand or setCurrentPlaylist sets it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the main thread by onStartCommand and read on the worker thread in
     * onHandleIntent; volatile makes the write visible across the two.
     */
    private volatile boolean cancelled = false;
    /**
     * In-memory copy of the phase; setStatus keeps it in step with the persisted value, and
     * broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save so that onDestroy and a CANCEL reach the store of the job now
     * running.
     */
    private volatile PlaylistStore playlistStore = null;
    private volatile PlaylistBuilder expander = null;

    public Audio49851_PlaylistManager() {
        super("Audio49851_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when there are no preferences or no STATUS key; Enum.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings =
                context.getSharedPreferences("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted value on each call, so the answer reflects the last setStatus even from
     * outside the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Ensure everything is cleanly tidied up before destruction
        if (status != PlaylistStatus.SAVING &&
                playlistStore != null && (playlistStore.state == JobState.PENDING ||
                playlistStore.state == JobState.RUNNING)) {
            // A store is left alone while status is SAVING, so an in-progress write is not marked
            // cancelled; otherwise a pending or running store is flagged.
            playlistStore.state = JobState.CANCELLED;
        }
        // The builder is cancelled whatever the status, as long as it has not finished.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 × 3,600,000, one day; a value of 0 or less
                // turns the age check in loadPlaylist off.
                final long maxAge = intent.getLongExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty filename never reaches loadPlaylist and ends as ERROR_LOADING.
                if (filename != null && !("".equals(filename))) {
                    Playlist aPlaylist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns, so CANCELLED_LOADING
                    // overwrites whatever status loadPlaylist set, even if a playlist came back.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    } else {
                        if (aPlaylist != null) {

                            if (aPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast goes out, so a
                                // receiver calling getCurrentPlaylist sees the new one.
                                currentPlaylist = aPlaylist;
                                broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }

                        } else {
                            // Reached when loadPlaylist returned null without a cancel; the status
                            // extra then holds its reason: STALE, NOT_FOUND or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the shared playlist, so a later setCurrentPlaylist does not change
                // the source of this build.
                final Playlist aPlaylist = currentPlaylist;
                if (aPlaylist != null) {
                    final String aPlaylistId = aPlaylist.getId();
                    Playlist playlist = null;
                    // Each id must name a string-array resource; the default 0 names none.
                    final int filesResId = intent.getIntExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME");

                    boolean save = false;
                    // A null filename passes this test, since "".equals(null) is false, so save
                    // may be true; savePlaylist then rejects the null name and reports
                    // ERROR_SAVING.
                    if (!("".equals(filename))) {
                        save = intent.getBooleanExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, aPlaylist.getId());
                        return;
                    } else if (aPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {

                            // Kept in a field so CANCEL or onDestroy can cancel it mid-build; the
                            // chain copies the old playlist's description, category, cover and
                            // tracks, then appends the four resource arrays in one add call.
                            expander = new PlaylistBuilder(aPlaylist.getId(), aPlaylist.getTitle());
                            if (expander != null) {

                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(aPlaylist.getDescription())
                                        .add(aPlaylist.getCategory()).add(aPlaylist.getCoverImage()).add(aPlaylist.getTracks())
                                        .add(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // The builder's cancel flag is checked first, so a cancelled build reports
                    // CANCELLED_EXPANDING even when build returned a playlist.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, aPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before sending, as with LOAD, so receivers read the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        if (save) {
                            // Runs after the broadcast on the same worker thread, so status moves
                            // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, aPlaylistId);
                    }
                } else {
                    // No playlist was loaded, so there is nothing to expand and no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.SAVE".equals(action)) {

                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME");
                final Playlist aPlaylist = currentPlaylist;
                // Saves whatever is current; a null playlist or a null or empty filename ends as
                // ERROR_SAVING.
                savePlaylist(aPlaylist, filename);

            } else if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread when the intent arrives, so a CANCEL can act
            // while an earlier intent still runs on the worker thread; it is still passed to super
            // and reaches onHandleIntent, which does nothing with it.
            if ("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancel checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Writes through a new store in RUNNING, then DONE or ERROR; any IOException, including one
     * from flush or close, falls to the outer catch and ends as ERROR_SAVING with an error
     * broadcast.
     */
    private void savePlaylist(final Playlist aPlaylist, final String filename) {
        if (aPlaylist != null && filename != null && !("".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(aPlaylist);
            try {
                if (playlistStore != null) {
                    playlistStore.state = JobState.RUNNING;
                    DataOutputStream dataStream = null;
                    try {
                        // MODE_PRIVATE writes to the app's internal storage and replaces any
                        // earlier contents of the file.
                        dataStream = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
                        playlistStore.write(dataStream);
                        playlistStore.state = JobState.DONE;
                    } catch (IOException e) {
                        playlistStore.state = JobState.ERROR;
                        throw(e);
                    } finally {
                        if (dataStream != null) {
                            try {
                                // The nested finally makes close run even when flush throws.
                                dataStream.flush();
                            } finally {
                                dataStream.close();
                            }
                        }
                    }

                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns a playlist only for a fresh, complete load; each other outcome returns null and
     * leaves its reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist aPlaylist = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {

                // Taken before the load, so the age is measured from when loading began.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);

                // A cancelled store without an error sets no status here, leaving LOADING until
                // the caller sees the cancel.
                if (playlistStore.isCancelled() ||
                        playlistStore.state == JobState.ERROR) {

                    aPlaylist = null;
                    if (playlistStore.state == JobState.ERROR) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }

                } else {

                    // With maxAge 86,400,000 and a timestamp 90,000,000 ms before now, age is
                    // 90,000,000, above the limit, so STALE and null; a timestamp in the future
                    // gives a negative age, which also counts as STALE.
                    long age = now - playlistStore.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        aPlaylist = new Playlist(playlistStore, this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
                // instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return aPlaylist;
    }

    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads status at send time, so callers set the error status before calling this.
        broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences settings =
                getSharedPreferences("com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously, so a readStatus in another component sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }

}
