/*
 * Runs on the IntentService worker thread and reads the whole named private file into memory. It
 * rebuilds an AudioCacheMap from those parcel bytes and broadcasts the result with the filename
 * echoed back. AudioCacheLoaderReceiver accepts only the reply whose filename matches its
 * loadingFileName.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an audio cache index file written by AudioCacheSaver and sends it back with LOADED. A
 * file that isn't there yet loads as an empty cache, so the first save has a name to write to.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
        Intent result = new Intent("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.LOADED");
        AudioCacheMap cache;
        // The parcel is obtained before the try so the outer finally recycles it on every path,
        // including after a failed read.
        final Parcel parcel = Parcel.obtain();
        try {
            final InputStream in = openFileInput(filename);
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
            // After unmarshall the read position sits at the end of the data, so it goes back to 0
            // before the map reads its count.
            parcel.setDataPosition(0);
            cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
        } catch (FileNotFoundException e) {
            cache = new AudioCacheMap();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            cache = null;
            result = new Intent("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.ERROR");
        } finally {
            parcel.recycle();
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename goes out with every outcome, LOADED or ERROR, because the receiver drops
        // replies that don't name the load it is waiting for.
        result.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
        result.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUDIO_CACHE", cache);
        sendBroadcast(result);
    }
}
