/*
 * Callback interface through which a TrackMetadata value is passed to a listener.
 */
package com.lanmevia.aghanichaabi.mghrib;

public interface MetadataListener {
    void onMetadata(TrackMetadata metadata);
}
