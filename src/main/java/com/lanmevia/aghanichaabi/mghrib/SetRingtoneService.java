/*
 * Each request is handled on the IntentService worker thread, so the network read and the file
 * copy stay off the main thread. The result action starts as RINGTONE_SET and is switched to ERROR
 * by any IOException or RuntimeException along the way. A missing AUDIO_ITEM extra also gives
 * ERROR, through the NullPointerException it raises. Either way exactly one broadcast goes out at
 * the end.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Adds a song (its asset, or a web song from its address) to MediaStore in the public Ringtones,
 * Notifications or Alarms folder, copies it there and makes it the default sound of that type;
 * then sends RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.AUDIO_FOLDER");
        // Without the extra the song becomes the phone ringtone.
        final int type = intent.getIntExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String result = "com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_SET";
        try {
            // The display name is the last path segment of the uri, so "songs/a.mp3" and a web
            // address ending "/x/b.ogg" give "a.mp3" and "b.ogg".
            final String name = new File(item.getUri()).getName();
            final String mimeType = URLConnection.guessContentTypeFromName(name);
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // guessContentTypeFromName gives null for an unknown extension, and such a file is
            // then stored as audio/mpeg.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            // Any type other than notification or alarm goes to the Ringtones folder, matching the
            // default taken above.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                            : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                            : Environment.DIRECTORY_RINGTONES);
            // Exactly one of the three flags is true only for the three known types; TYPE_ALARM,
            // for instance, sets IS_ALARM alone.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // The song is opened first, so one that can't be read leaves no entry behind.
            final InputStream in = item.isLocal() ? getAssets().open(
                    folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri())
                    : new URL(item.getUri()).openStream();
            // The returned content uri names the new entry; the copy fills it and the default
            // sound points to it.
            final Uri sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            final OutputStream out = getContentResolver().openOutputStream(sound);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            // This runs only after the whole file is copied, so the default never names an entry
            // whose copy failed.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "com.sampledev.aghanichaabi.mghrib.SetRingtoneService.ERROR";
        }
        final Intent broadcast = new Intent(result);
        // Receivers filter on the action, and the default category lets filters that list it
        // match.
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
