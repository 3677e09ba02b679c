/*
 * Connects the host to the cache service. On connect it stores the service, marks it ready and
 * asks it to load a fixed cache file. On disconnect it clears both.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio49851 host;

    CacheServiceConnection(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioService-style cache
        // service.
        this.host.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.host.cacheReady = true;
        this.host.cacheService.requestLoad("Audio49851_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.host.cacheReady = false;
        this.host.cacheService = null;
    }
}
