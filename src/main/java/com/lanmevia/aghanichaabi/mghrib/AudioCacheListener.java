/*
 * Hears every status change that AudioCacheMap.setStatus makes, keyed by song address.
 */
package com.lanmevia.aghanichaabi.mghrib;

public interface AudioCacheListener {
    void onStatusChanged(String uri, DownloadStatus status);
}
