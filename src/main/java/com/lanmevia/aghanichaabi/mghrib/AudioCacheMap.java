/*
 * Keeps one CacheItem per song address in insertion order. Setters create the entry on first use
 * through item(), while getters fall back to CacheItem.empty() and so never add one. The parcel
 * form is an entry count followed by five fields per entry. AudioCacheSaver stores exactly these
 * bytes on disk, and AudioCacheLoader reads them back through CREATOR.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's index in memory. It travels to AudioCacheSaver and back from AudioCacheLoader
 * as a parcel, and the listener hears of every status change.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            final AudioCacheMap map = new AudioCacheMap();
            // Fields are read in the order writeToParcel writes them: key, file path, status name,
            // progress, then the flag as 1 or 0.
            for (int count = in.readInt(); count > 0; count--) {
                final CacheItem item = new CacheItem();
                map.items.put(in.readString(), item);
                item.filePath = in.readString();
                // An unknown name makes valueOf throw IllegalArgumentException, which
                // AudioCacheLoader turns into an ERROR reply.
                item.status = DownloadStatus.valueOf(in.readString());
                item.progress = in.readInt();
                item.flagged = in.readInt() != 0;
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * The listener is not written to the parcel, so a map rebuilt by CREATOR has none until
     * setListener is called.
     */
    private AudioCacheListener listener;

    /**
     * Creates and stores an empty entry for an address not seen yet, so every setter below works
     * on a new uri.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public String getCacheDirectory() {
        // The directory is under external storage, not the app's private files where the index
        // itself is saved.
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.lanmevia.aghanichaabi.mghrib/cache/audio").getPath();
    }

    @Override
    public String createFilePath(String uri) {
        return new File(getCacheDirectory(), getFileName(uri)).getPath();
    }

    /**
     * The address's last path segment behind its hash, so two songs of the same name don't meet.
     */
    @Override
    public String getFileName(String uri) {
        final String name = Uri.parse(uri).getLastPathSegment();
        // For a uri ending in "/a/song.mp3" this gives the hex of uri.hashCode() plus "_song.mp3".
        // A uri with no path segment gets the hex alone.
        return Integer.toHexString(uri.hashCode()) + (name != null ? "_" + name : "");
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public void setFlagged(String uri, boolean value) {
        // Unlike setStatus, this does not notify the listener.
        item(uri).flagged = value;
    }

    @Override
    public void setStatus(String uri, DownloadStatus status) {
        item(uri).status = status;
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public DownloadStatus getStatus(String uri) {
        return getItem(uri).status;
    }

    @Override
    public boolean isCached(String uri) {
        // An unknown address reads the empty item's flag, not an entry of this map.
        return getItem(uri).flagged;
    }

    @Override
    public boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public void setProgress(String uri, int value) {
        item(uri).progress = value;
    }

    @Override
    public void setProgressAndStatus(String uri, int value, DownloadStatus status) {
        // Progress is stored first so a listener told of the status already finds the new
        // progress.
        setProgress(uri, value);
        setStatus(uri, status);
    }

    @Override
    public void setFilePath(String uri, String filePath) {
        item(uri).filePath = filePath;
    }

    @Override
    public void setListener(AudioCacheListener cacheListener) {
        this.listener = cacheListener;
    }

    @Override
    public CacheItem getItem(String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            final CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.filePath);
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeInt(item.flagged ? 1 : 0);
        }
    }
}
