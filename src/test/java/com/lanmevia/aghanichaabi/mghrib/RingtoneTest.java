/*
 * Robolectric tests of setting a song from the list as ringtone, notification sound or alarm
 * through the context menu. The @Before step mounts external storage and makes the device a GSM
 * phone; the refusals test then removes these conditions one at a time. broadcasts() lists the
 * actions the app has sent, which is how the tests see the service's RINGTONE_SET and ERROR
 * results. Successful cases check the default sound URI for each type, the MediaStore row's type
 * flag and relative path, and the copied bytes. One test serves its song from a local HTTP server.
 */
package com.lanmevia.aghanichaabi.mghrib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * The service's broadcast actions are this prefix plus a suffix.
     */
    private static final String SERVICE = "com.sampledev.aghanichaabi.mghrib.SetRingtoneService.";

    private final Host host = new Host();

    @Before
    public void aPhoneWithStorage() {
        // Both conditions hold for every test unless the test changes them itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
    }

    /**
     * Collects, in order, the actions of all broadcast intents the application has sent.
     */
    private List<String> broadcasts() {
        final List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void aSongBecomesTheRingtoneTheNotificationSoundAndTheAlarm() throws Exception {
        final Audio49851 activity = host.start();
        final int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        final String[] folders = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS};
        final String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        // Context items 1, 2 and 3 set row 1 as ringtone, notification sound and alarm in turn,
        // matching index i in the three arrays.
        for (int i = 0; i < 3; i++) {
            host.contextItem(activity, i + 1, 1);
            // The default URI for each type must point to a MediaStore row flagged for that type
            // and stored under that type's standard folder.
            final Uri sound = RingtoneManager.getActualDefaultRingtoneUri(host.app, types[i]);
            try (Cursor row = host.app.getContentResolver().query(sound, null, null, null, null)) {
                assertTrue(row.moveToFirst());
                assertEquals(1, row.getInt(row.getColumnIndexOrThrow(flags[i])));
                assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith(folders[i]));
            }
            try (InputStream copy = host.app.getContentResolver().openInputStream(sound)) {
                // Each copy must hold exactly the asserted number of bytes.
                assertEquals(16044, copy.readAllBytes().length);
            }
        }
        // One RINGTONE_SET broadcast is expected for each of the three types.
        assertEquals(3, broadcasts().stream().filter((SERVICE + "RINGTONE_SET")::equals).count());
    }

    @Test
    public void aWebSongBecomesTheNotificationSound() throws Exception {
        final byte[] song = {1, 2, 3, 4, 5, 6, 7, 8};
        // Port 0 lets the system pick a free port, and the song URL is built from the port
        // actually bound.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends status 200 with the exact length and the eight bytes, so the copy can
        // be compared byte for byte.
        server.createContext("/song.mp3", exchange -> {
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        server.start();
        try {
            final Audio49851 activity = host.start();
            // The playlist is replaced by a single URL item at row 0, and item 2 makes that web
            // song the notification sound.
            activity.playlist = new Playlist("Web/list", "Web", "", "", 0, new ArrayList<>(Arrays.asList(new AudioItem(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3", "Web song", "", StreamType.URL, "", "", ""))));
            host.contextItem(activity, 2, 0);
            final Uri sound = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION);
            try (InputStream copy = host.app.getContentResolver().openInputStream(sound)) {
                assertArrayEquals(song, copy.readAllBytes());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theRefusalsEachWithItsToast() {
        final Audio49851 activity = host.start();
        // Without mounted storage, the request is refused with the storage toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.contextItem(activity, 1, 0);
        assertEquals("No storage to keep the ringtone.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With storage back, a phone type of NONE is refused with its own toast.
        host.contextItem(activity, 1, 0);
        assertEquals("This device is no phone: it has no ringtone.", ShadowToast.getTextOfLatestToast());

        // Item 3 on a STREAM row is refused with the live-stream toast.
        activity.playlist = new Playlist("Radio/list", "Radio", "", "", 0, new ArrayList<>(Arrays.asList(
                new AudioItem("http://127.0.0.1:9/live", "Radio", "", StreamType.STREAM, "", "", ""))));
        host.contextItem(activity, 3, 0);
        assertEquals("A live stream can't be the alarm.", ShadowToast.getTextOfLatestToast());
        // None of the refusals hands anything to SetRingtoneService, and no default alarm URI gets
        // set.
        assertFalse("nothing was handed to the service", host.services.containsKey(SetRingtoneService.class.getName()));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void aSongWhoseAssetIsMissingSendsTheError() {
        final Audio49851 activity = host.start();
        // A LOCAL item named missing.wav makes the service broadcast ERROR and no RINGTONE_SET.
        activity.playlist = new Playlist("Audio49851/list", "T", "", "", 0, new ArrayList<>(Arrays.asList(
                new AudioItem("missing.wav", "Lost", "", StreamType.LOCAL, "", "", ""))));
        host.contextItem(activity, 2, 0);
        assertTrue(broadcasts().contains(SERVICE + "ERROR"));
        assertFalse(broadcasts().contains(SERVICE + "RINGTONE_SET"));
        // The failed copy must leave no row in the external audio table.
        try (Cursor rows = host.app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals("no empty entry is left", 0, rows.getCount());
        }
    }
}
