/*
 * Mutable bag of track text fields and an item list, tied to the MetadataLoader that owns it.
 */
package com.lanmevia.aghanichaabi.mghrib;

import java.util.ArrayList;
import java.util.List;

final class MetadataHolder {
    String album;
    String artist;
    String genre;
    List items;
    final MetadataLoader owner;
    String title;

    /**
     * Every string starts empty and the list starts empty, so no field is null right after
     * construction.
     */
    private MetadataHolder(MetadataLoader reader) {
        this.owner = reader;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.items = new ArrayList();
    }

    MetadataHolder(MetadataLoader reader, byte marker) {
        this(reader);
    }
}
