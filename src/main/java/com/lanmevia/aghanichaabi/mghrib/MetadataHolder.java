package com.lanmevia.aghanichaabi.mghrib;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field starts as an empty string or an empty list, so none is null before assignment.
 */
final class MetadataHolder {
    String album;
    String artist;
    String genre;
    List items;
    final MetadataReader owner;
    String title;

    private MetadataHolder(MetadataReader reader) {
        this.owner = reader;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.genre = "";
        this.items = new ArrayList();
    }

    /**
     * The marker argument is ignored.
     */
    MetadataHolder(MetadataReader reader, byte marker) {
        this(reader);
    }
}
