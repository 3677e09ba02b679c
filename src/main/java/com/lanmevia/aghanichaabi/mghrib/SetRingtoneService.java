package com.lanmevia.aghanichaabi.mghrib;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a song's asset into the public Ringtones, Notifications or Alarms folder, adds it to
 * MediaStore and makes it the default sound of that type; then sends RINGTONE_SET, or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.AUDIO_FOLDER");
        final int type = intent.getIntExtra("com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        String result = "com.sampledev.aghanichaabi.mghrib.SetRingtoneService.RINGTONE_SET";
        try {
            final File directory = Environment.getExternalStoragePublicDirectory(
                    type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                            : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                            : Environment.DIRECTORY_RINGTONES);
            directory.mkdirs();
            final File file = new File(directory, new File(item.getUri()).getName());
            final InputStream in = getAssets().open(
                    folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
            final OutputStream out = new FileOutputStream(file);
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
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            final Uri table = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // A copy set before is replaced, not added twice.
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            RingtoneManager.setActualDefaultRingtoneUri(this, type, getContentResolver().insert(table, values));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "com.sampledev.aghanichaabi.mghrib.SetRingtoneService.ERROR";
        }
        final Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
