package com.lanmevia.aghanichaabi.mghrib;

/**
 * Completes AudioCacheService.deleteItem once the file is gone: the song is no longer cached and
 * DELETED is sent.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String file;

    DeleteCallback(AudioCacheService service, String uri, String file) {
        this.service = service;
        this.uri = uri;
        this.file = file;
    }

    final void onDeleted(boolean deleted) {
        if (deleted) {
            service.setFlagged(uri, false);
            service.setStatus(uri, DownloadStatus.READY);
            service.broadcastDeleted(uri, file);
        } else {
            service.broadcastFileError(uri);
        }
    }
}
