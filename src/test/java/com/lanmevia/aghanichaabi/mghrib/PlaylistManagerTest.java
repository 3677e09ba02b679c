/*
 * Tests of the playlist manager intent service and its JSON file. They check how the activity
 * sends LOAD, EXPAND and SAVE across starts, stops, restarts and refresh. They also check how the
 * status the service stores, read back with readStatus, depends on cancellation, broken or missing
 * files, empty file names and the file's age. host.delivered records the actions sent, so the
 * tests can check their order. The helpers build a LOAD intent, create a service instance and
 * shift the saved file's timestamp. One test sends a Playlist through PlaylistStore and back and
 * compares the JSON of both.
 */
package com.lanmevia.aghanichaabi.mghrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.MenuItem;
import com.android.internal.view.menu.MenuBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Action and extra names are these prefixes plus a suffix; FILE is the name the activity's
     * playlist is expected to be saved under in the app's files directory.
     */
    private static final String PREFIX = "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.";
    private static final String EXTRA = "com.lanmevia.aghanichaabi.mghrib.PlaylistManager.extra.";
    private static final String FILE = "Audio49851_playlist.json";

    private final Host host = new Host();

    /**
     * The status the manager last stored, read back through its static readStatus.
     */
    private PlaylistStatus status() {
        return Audio49851_PlaylistManager.readStatus(host.app);
    }

    /**
     * Each call builds and creates a new service instance; the tests call onStartCommand and
     * onHandleIntent on it directly, so the handling runs in the test thread.
     */
    private Audio49851_PlaylistManager manager() {
        return Robolectric.buildIntentService(Audio49851_PlaylistManager.class).create().get();
    }

    /**
     * A maxAge of 0 means no age check, as theAgeRule shows.
     */
    private Intent load(String filename, long maxAge) {
        return new Intent(PREFIX + "action.LOAD").putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    /**
     * Moves the saved playlist's time stamp by the given amount.
     */
    private void age(long millis) throws Exception {
        // A positive amount is subtracted from the timestamp field, making the file older; a
        // negative one moves it into the future.
        final File file = new File(host.app.getFilesDir(), FILE);
        final JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        json.put("timestamp", json.getLong("timestamp") - millis);
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aLaterStartLoadsTheFreshFileKeepingTheModes() {
        Audio49851 activity = host.start();
        host.click(activity, R.id.indicator_repeat_box);
        host.click(activity, R.id.indicator_shuffle_box);
        host.leave();
        // Clearing before the second start isolates its actions: a file saved moments ago needs no
        // EXPAND, and the repeat and shuffle modes set before leaving still hold.
        host.delivered.clear();
        activity = host.start();
        assertFalse(host.delivered.contains(PREFIX + "action.EXPAND"));
        assertEquals(RepeatMode.ONE_TRACK, activity.playlist.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getMode());
        assertEquals(3, activity.playlist.size());
    }

    @Test
    public void aStartADayLaterExpandsAgain() throws Exception {
        host.start();
        host.leave();
        // 25 hours, more than a day, makes the saved file stale, so the start sends LOAD and then
        // EXPAND.
        age(25L * 60 * 60 * 1000);
        host.delivered.clear();
        final Audio49851 activity = host.start();
        assertEquals(Arrays.asList(PREFIX + "action.LOAD", PREFIX + "action.EXPAND"), host.delivered.subList(0, 2));
        assertEquals(3, activity.playlist.size());
    }

    @Test
    public void refreshExpandsWithTheSpinner() {
        final Audio49851 activity = host.start();
        final MenuWrapper menu = new MenuWrapper(new MenuBuilder(activity));
        // Selecting refresh shows an action view and keeps the list position under listIndex; once
        // the EXPAND is delivered and handled, the view is removed.
        activity.onCreateOptionsMenu(menu);
        final MenuItem refresh = menu.findItem(R.id.refresh);
        host.delivered.clear();
        activity.onOptionsItemSelected(refresh);
        assertNotNull(refresh.getActionView());
        assertTrue("the list position is kept", activity.getPreferences(0).contains("listIndex"));
        host.run();
        assertEquals(PREFIX + "action.EXPAND", host.delivered.get(0));
        assertNull(refresh.getActionView());
        assertEquals(3, activity.playlist.size());

        activity.onOptionsItemSelected(refresh);
        assertNotNull(refresh.getActionView());
        // An ERROR broadcast carrying ERROR_EXPANDING must remove the view too; idling the main
        // looper delivers the broadcast.
        activity.sendBroadcast(new Intent(PREFIX + "broadcast.ERROR").putExtra(EXTRA + "STATUS", "ERROR_EXPANDING"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("an expansion error hides it too", refresh.getActionView());
    }

    @Test
    public void leavingSavesAndComingBackReloadsOrExpands() {
        final Audio49851 activity = host.start();
        host.delivered.clear();
        // Pause then stop sends only SAVE, and the manager reports SAVED.
        host.controller.pause().stop();
        host.run();
        assertEquals(Arrays.asList(PREFIX + "action.SAVE"), host.delivered);
        assertEquals(PlaylistStatus.SAVED, status());
        host.delivered.clear();
        // Restarting after a save sends LOAD first.
        host.controller.restart();
        host.run();
        assertEquals(PREFIX + "action.LOAD", host.delivered.get(0));

        host.controller.pause().stop();
        host.run();
        // The preferences name is PREFIX without its trailing dot; storing EXPANDED as the status
        // makes the next restart send EXPAND instead of LOAD.
        host.app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE)
                .edit().putString("STATUS", "EXPANDED").commit();
        host.delivered.clear();
        host.controller.restart();
        host.run();
        assertEquals(PREFIX + "action.EXPAND", host.delivered.get(0));

        // With EXPANDING stored, stopping sends no SAVE, and the activity's playlist keeps its
        // three songs.
        host.app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE)
                .edit().putString("STATUS", "EXPANDING").commit();
        host.delivered.clear();
        host.controller.pause().stop();
        host.run();
        assertFalse("no save while the manager expands", host.delivered.contains(PREFIX + "action.SAVE"));
        assertEquals(3, activity.playlist.size());
    }

    @Test
    public void cancelStopsALoadOrAnExpansion() {
        host.start();
        Audio49851_PlaylistManager manager = manager();
        // A CANCEL received through onStartCommand before the work is handled turns the following
        // LOAD into CANCELLED_LOADING; the second part does the same for an EXPAND on a new
        // instance.
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(load(FILE, 0));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, status());

        manager = manager();
        manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
        manager.onHandleIntent(new Intent(PREFIX + "action.EXPAND"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    @Test
    public void aFileThatIsNoPlaylistOrNoFileNameIsAnError() throws Exception {
        // A JSON object with a timestamp and an empty tracks array still counts as no playlist,
        // giving ERROR_LOADING.
        try (FileOutputStream out = host.app.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
            out.write("{\"timestamp\": 1, \"tracks\": []}".getBytes(StandardCharsets.UTF_8));
        }
        final Audio49851_PlaylistManager manager = manager();
        manager.onHandleIntent(load("broken.json", 0));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        // A missing file gives NOT_FOUND, unlike an empty file name, which gives ERROR_LOADING;
        // saving under an empty name gives ERROR_SAVING.
        manager.onHandleIntent(load("missing.json", 0));
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        manager.onHandleIntent(load("", 0));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        manager.onHandleIntent(new Intent(PREFIX + "action.SAVE").putExtra(EXTRA + "FILENAME", ""));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
    }

    @Test
    public void theStoreKeepsEveryFieldOfThePlaylistAndItsSongs() throws Exception {
        // Every field is set away from its default, including shuffle, ALL_TRACKS and index 1, so
        // the round trip proves each one is written and read back.
        final List<AudioItem> songs = new ArrayList<>(Arrays.asList(
                new AudioItem("a.wav", "A", "first", StreamType.LOCAL, "Artist", "Album", "1999"),
                new AudioItem("http://127.0.0.1/b", "B", "second", StreamType.STREAM, "", "", "")));
        final Playlist playlist = new Playlist("Folder/list", "Title", "About", "Category", 7, songs);
        playlist.setMode(PlaylistMode.SHUFFLE);
        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(1);
        try (DataOutputStream out = new DataOutputStream(host.app.openFileOutput("p.json", Context.MODE_PRIVATE))) {
            // write goes to a DataOutputStream over the app file, and load then reads that file
            // back by name.
            new PlaylistStore(playlist).write(out);
        }
        final PlaylistStore store = new PlaylistStore();
        store.load(host.app, "p.json");
        assertEquals(JobState.DONE, store.state);
        // The stored timestamp must be within a minute of now.
        assertTrue(System.currentTimeMillis() - store.timestamp < 60000);
        final Playlist loaded = new Playlist(store, host.app);
        assertEquals(playlist.toJson().toString(), loaded.toJson().toString());
        // getFolder gives the part of the id before the slash: "Folder/list" gives "Folder".
        assertEquals("Folder", loaded.getFolder());
        assertTrue(loaded.matches(playlist));
        final AudioItem first = loaded.getItem(0);
        assertEquals("Artist", first.getArtist());
        assertEquals("Album", first.getAlbum());
        assertEquals("1999", first.getYear());
        // The third constructor argument is what getUrl returns.
        assertEquals("first", first.getUrl());
        assertEquals(StreamType.STREAM, loaded.getItem(1).getStreamType());
    }

    @Test
    public void theAgeRule() throws Exception {
        host.start();
        final Audio49851_PlaylistManager manager = manager();
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
        final long day = 24L * 60 * 60 * 1000;
        manager.onHandleIntent(load(FILE, day));
        assertEquals(PlaylistStatus.FRESH, status());
        age(day + 60000);
        manager.onHandleIntent(load(FILE, day));
        assertEquals(PlaylistStatus.STALE, status());
        manager.onHandleIntent(load(FILE, 0));
        assertEquals("no maximum age, no age check", PlaylistStatus.FRESH, status());
        // After aging by a day and a minute, moving the timestamp forward by two days leaves it a
        // day minus a minute ahead of now, and that future stamp is STALE.
        age(-2 * day);
        manager.onHandleIntent(load(FILE, day));
        assertEquals("a time stamp in the future is stale", PlaylistStatus.STALE, status());
    }
}
