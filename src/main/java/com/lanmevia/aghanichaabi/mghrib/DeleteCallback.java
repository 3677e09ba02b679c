package com.lanmevia.aghanichaabi.mghrib;

/**
 * Completes AudioCacheService.deleteItem once the file is gone: the song is no longer cached and
 * DELETED is sent.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String file;

    DeleteCallback(AudioCacheService service2, String uri2, String file2) {
        this.service = service2;
        this.uri = uri2;
        this.file = file2;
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
