package com.lanmevia.aghanichaabi.mghrib;

/**
 * One song of the audio cache. flagged marks a finished download; progress is the play position
 * to resume from.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    String filePath = "";
    DownloadStatus status = DownloadStatus.NONE;
    int progress;
    boolean flagged;

    public static CacheItem empty() {
        return EMPTY;
    }
}
