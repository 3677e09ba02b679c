/*
 * How PlaylistExpander loads a playlist; AUTOMATIC is the only and default policy.
 */
package com.lanmevia.aghanichaabi.mghrib;

public enum PlaylistLoadPolicy {
    AUTOMATIC
}
