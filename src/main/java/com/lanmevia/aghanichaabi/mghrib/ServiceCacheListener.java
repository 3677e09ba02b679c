package com.lanmevia.aghanichaabi.mghrib;

/**
 * Sends the service's STATUS_CHANGE broadcast for every status the cache records.
 */
final class ServiceCacheListener implements AudioCacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, DownloadStatus status) {
        this.service.broadcastStatus(uri, status);
    }
}
