/*
 * Playback states a Playlist records for its current song.
 */
package com.lanmevia.aghanichaabi.mghrib;

public enum PlayerState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
