/*
 * OFF stops at either end of a playlist; the other two wrap, and ONE_TRACK also replays a finished
 * song.
 */
package com.lanmevia.aghanichaabi.mghrib;

public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
