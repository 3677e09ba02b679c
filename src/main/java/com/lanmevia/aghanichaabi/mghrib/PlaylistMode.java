/*
 * Order of next and previous: stored order, or Playlist's shuffled order.
 */
package com.lanmevia.aghanichaabi.mghrib;

public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
