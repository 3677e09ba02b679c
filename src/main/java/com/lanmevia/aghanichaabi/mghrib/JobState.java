/*
 * Lifecycle of a background job, as PlaylistBuilder and PlaylistStore track it.
 */
package com.lanmevia.aghanichaabi.mghrib;

public enum JobState {
    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED
}
