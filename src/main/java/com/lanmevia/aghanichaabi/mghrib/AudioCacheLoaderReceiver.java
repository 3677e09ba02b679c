/*
 * Takes the cache loader's result broadcasts and applies them to the service: a loaded cache is
 * adopted, and a cancelled or failed load only resets the loading state. Each broadcast is acted
 * on only when its file name matches service.loadingFileName, which startLoad sets, so results for
 * a load that is no longer current are dropped. It reads and writes the service's package-private
 * fields directly.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.LOADED".equals(action)) {

                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");

                // A null or different file name leaves all service state untouched; for example, a
                // LOADED for "a.dat" while loadingFileName is "b.dat" is ignored.
                if(filename != null && filename.equals(service.loadingFileName)) {

                    service.cacheFileName = filename;
                    // The parcelled map replaces the whole in-memory cache, and the previous map
                    // object is dropped.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUDIO_CACHE");
                    if(filename.equals(service.pendingLoad))
                        service.pendingLoad = "";

                    // The adopted map is not the object onCreate attached a listener to, so the
                    // service's listener is set on it again here.
                    service.cache.setListener(new ServiceCacheListener(service));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                // A cancelled or failed load keeps the current cache and cacheFileName; only the
                // loading state is cleared and the outcome reported.
                if(filename != null && filename.equals(service.loadingFileName)) {
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else if("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                if(filename != null && filename.equals(service.loadingFileName)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFileName = "";
                }
            }
        }
    }
