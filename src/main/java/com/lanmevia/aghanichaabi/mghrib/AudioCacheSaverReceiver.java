/*
 * Takes the cache saver's result broadcasts for the service. Whether a save succeeds, is cancelled
 * or fails, it reports the outcome, clears the saving state and then starts any load that
 * requestLoad put off until the save ended. Broadcasts are matched against service.savingFileName,
 * so results for other saves are ignored. Together with requestLoad this keeps the save-then-load
 * order: the current cache is written out before a different file replaces it.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                // Only the save that saveCache last started passes this check; a null or different
                // name is ignored.
                if(filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFileName = "";

                    // Example: requestLoad("b.dat") while "a.dat" is loaded sets pendingLoad to
                    // "b.dat" and saves "a.dat". This SAVED for "a.dat" then starts loading
                    // "b.dat".
                    if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                        service.startLoad(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            } else if("com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFileName = "";

                    // The pending load still runs after a cancelled save, even though the current
                    // cache was not written out.
                    if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                        service.startLoad(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            } else if("com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                if(filename != null && filename.equals(service.savingFileName)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFileName = "";

                    // A failed save likewise does not block the pending load.
                    if(service.pendingLoad != null && service.pendingLoad.length() > 0) {
                        service.startLoad(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            }
        }
    }
