/*
 * Runs on the IntentService worker thread. It turns the map into a Parcel, marshalls it, and
 * writes the bytes to a private app file, replacing any earlier contents. It broadcasts only the
 * filename, which AudioCacheSaverReceiver matches against its savingFileName.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache index it is given to a private file as its parcel bytes, and sends SAVED
 * or ERROR.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUDIO_CACHE");
        String result = "com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.SAVED";
        // Recycled in the outer finally on success and on failure alike.
        final Parcel parcel = Parcel.obtain();
        try {
            // A missing cache extra makes this throw NullPointerException, which the
            // RuntimeException catch turns into ERROR.
            cache.writeToParcel(parcel, 0);
            final OutputStream out = openFileOutput(filename, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                // The inner finally closes the stream even when the write throws.
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.ERROR";
        } finally {
            parcel.recycle();
        }
        final Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
