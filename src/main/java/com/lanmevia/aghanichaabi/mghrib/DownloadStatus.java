/*
 * States of a cached song's download, recorded from FileDownloader results and deletes.
 */
package com.lanmevia.aghanichaabi.mghrib;

public enum DownloadStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    READY
}
