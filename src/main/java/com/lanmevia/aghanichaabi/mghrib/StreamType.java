package com.lanmevia.aghanichaabi.mghrib;

/**
 * LOCAL songs ship in the app's assets, URL songs are files on a web server and STREAM items are
 * live radio streams.
 */
public enum StreamType {
    LOCAL,
    URL,
    STREAM;

    public boolean isRemote() {
        return this == STREAM;
    }
}
