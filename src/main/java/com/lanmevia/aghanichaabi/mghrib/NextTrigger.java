package com.lanmevia.aghanichaabi.mghrib;

/**
 * Why the playlist moves on: MANUAL is a press of next, COMPLETION the end of a song. Only
 * COMPLETION repeats the same song in ONE_TRACK mode.
 */
public enum NextTrigger {
    MANUAL,
    COMPLETION
}
