package com.lanmevia.aghanichaabi.mghrib;

/**
 * The audio cache's index: for each song address, where its file is and how its download stands.
 */
public interface AudioCacheStore {
    String getCacheDirectory();

    String createFilePath(String uri);

    String getFileName(String uri);

    String getFilePath(String uri);

    void setFlagged(String uri, boolean value);

    void setStatus(String uri, DownloadStatus status);

    DownloadStatus getStatus(String uri);

    boolean isCached(String uri);

    boolean containsItem(String uri);

    void setProgress(String uri, int value);

    void setProgressAndStatus(String uri, int value, DownloadStatus status);

    void setFilePath(String uri, String filePath);

    void setListener(AudioCacheListener cacheListener);

    CacheItem getItem(String uri);
}
