package com.lanmevia.aghanichaabi.mghrib;

/**
 * A missing tag (null) is kept as an empty string.
 */
public final class TrackMetadataBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    private static String text(String value) {
        return value != null ? value : "";
    }

    public TrackMetadataBuilder title(String value) {
        title = text(value);
        return this;
    }

    public TrackMetadataBuilder artist(String value) {
        artist = text(value);
        return this;
    }

    public TrackMetadataBuilder album(String value) {
        album = text(value);
        return this;
    }

    public TrackMetadataBuilder year(String value) {
        year = text(value);
        return this;
    }

    public TrackMetadataBuilder duration(String value) {
        duration = text(value);
        return this;
    }

    public TrackMetadataBuilder genre(String value) {
        genre = text(value);
        return this;
    }

    public TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, duration, genre);
    }
}
