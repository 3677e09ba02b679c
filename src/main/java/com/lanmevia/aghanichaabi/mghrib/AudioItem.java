package com.lanmevia.aghanichaabi.mghrib;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One song of a playlist. A LOCAL item's uri names an asset inside the playlist's folder; the
 * others are web addresses.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    StreamType.valueOf(in.readString()), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final StreamType streamType;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, StreamType streamType,
              String artist, String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.streamType = streamType;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    AudioItem(JSONObject json) throws JSONException {
        this(json.getString("uri"), json.getString("title"), json.getString("description"),
                StreamType.valueOf(json.getString("type")), json.getString("artist"),
                json.getString("album"), json.getString("year"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uri", uri).put("title", title).put("description", description)
                .put("type", streamType.name()).put("artist", artist).put("album", album).put("year", year);
    }

    /**
     * Two items are the same track when both exist and name the same uri.
     */
    public static boolean isSameTrack(AudioItem a, AudioItem b) {
        return a != null && b != null && a.uri.equals(b.uri);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The text the track-info dialog shows under "description".
     */
    public String getUrl() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public boolean isLocal() {
        return streamType == StreamType.LOCAL;
    }

    /**
     * Only files on a web server go to the audio cache.
     */
    public boolean isDownloadable() {
        return streamType == StreamType.URL;
    }

    /**
     * A live stream's title names the station, so shared text adds the stream's address.
     */
    public boolean hasStreamTitle() {
        return streamType == StreamType.STREAM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(streamType.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }
}
