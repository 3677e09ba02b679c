/*
 * Keeps an in-memory map of audio items keyed by URI, saves it to and loads it from named files,
 * and drives downloads and deletions for those items, announcing each change as an app broadcast.
 * The long work runs in other services (AudioCacheLoader, AudioCacheSaver, FileDownloader) started
 * by intent. Their result broadcasts come back through three receivers registered in onCreate,
 * which update this service's package-private fields. The loading and saving flags and file names,
 * plus pendingLoad, form the shared state that makes a save of the current cache come before a
 * load of a different file. Clients reach it by binding or through onStartCommand actions, and its
 * AudioCacheStore methods delegate to the current map.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Current backing store. The loader receiver replaces it with each loaded map, and onDestroy
     * sets it to null, which is why the store methods below check for null.
     */
    AudioCacheStore cache;

    /**
     * File the current cache was loaded from, set only by the loader receiver. When it is empty,
     * requestLoad loads directly without saving first.
     */
    String cacheFileName;
    /**
     * Names of the files being loaded and saved; empty when idle. The receivers act only on
     * broadcasts that carry the matching name, and startLoad and saveCache skip a request for a
     * name already in progress.
     */
    String loadingFileName;
    String savingFileName;
    boolean loading;
    boolean saving;
    /**
     * Set only through setListener; it is not handed to the backing map, which gets a
     * ServiceCacheListener instead.
     */
    AudioCacheListener listener;
    /**
     * File to load once the current save ends; empty means nothing is waiting.
     */
    String pendingLoad;

    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private FileDownloaderReceiver downloaderReceiver;

    private final Handler handler = new Handler();

    /**
     * The map created here survives onCreate unless it is null or AudioCacheMap.EMPTY.
     */
    public AudioCacheService() {
        cacheFileName = "";
        pendingLoad = "";

        cache = new AudioCacheMap();
    }

    // AudioCacheService Broadcasting methods
    // This place contains the set of broadcast methods provided by
    // the AudioCacheService

    // FileDownloader Helper broadcasts
    final void broadcastDownloaded(String uri, String path, boolean autoPlay) {
        // Each broadcast method builds an intent with an AudioCache action and CATEGORY_DEFAULT
        // and sends it app-wide. This one passes autoPlay through unchanged.
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI", uri);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH", path);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY", autoPlay);
        sendBroadcast(intent);
    }
    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI", uri);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
    final void broadcastDownloading(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI", uri);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH", path);
        sendBroadcast(intent);
    }
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // An empty FILE marks an error not tied to one item. It is used for load and save failures
        // and for download errors that arrive without a message. broadcastFileError and
        // broadcastErrorMessage send the same action with a URI.
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILE", "");
        sendBroadcast(intent);
    }
    final void broadcastStatus(String uri, DownloadStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status goes out as its enum name, so a receiver can turn it back into a value with
        // DownloadStatus.valueOf.
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.STATUS", status.name());
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILE", uri);
        sendBroadcast(intent);
    }
    final void broadcastErrorMessage(String uri, String message) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILE", uri);
        sendBroadcast(intent);
    }
    final void broadcastFileError(String uri) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILE", uri);
        sendBroadcast(intent);
    }

    // AudioCacheLoader Broadcaster methods
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    // AudioCacheSaver Broadcasters
    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    // AudioCacheService Actions

    public final boolean download(String uri, boolean reload, boolean autoPlay) {
        // Returns true when the file is already present or a download was started. Returns false
        // when there is no cache, the URI is null or empty, or no network is available.
        boolean result = true;
        if(cache != null && uri != null && uri.length() > 0) {
            // With reload false, a cached entry whose file still exists is marked READY and
            // reported as ALREADY_IN_CACHE instead of being fetched. If the entry exists but its
            // file is gone, control falls through to a fresh download. With reload true, this
            // check is skipped.
            if(!reload) {
                if (cache.isCached(uri)) {
                    String file = cache.getFilePath(uri);
                    File fs = new File(file);
                    if(fs.exists()) {
                        // the file is there and thus we do not need to re-download it.
                        cache.setStatus(uri, DownloadStatus.READY);
                        Intent intent = new Intent();
                        intent.setAction("com.lanmevia.aghanichaabi.mghrib.AudioCache.broadcast.ALREADY_IN_CACHE");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI", uri);
                        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH", file);
                        intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY", autoPlay);
                        sendBroadcast(intent);
                        return result;
                    }
                }
            }

            if(NetworkChecker.isNetworkAvailable()) {
                // The entry's status and file path are set before the downloader starts, because
                // FileDownloaderReceiver updates only URIs the cache already contains.
                cache.setStatus(uri, DownloadStatus.QUEUED);
                File cacheDirectory = new File(cache.getCacheDirectory());
                // Creates the cache directory and any missing parents before the downloader is
                // given a path inside it.
                cacheDirectory.mkdirs();
                String file = cache.createFilePath(uri);
                cache.setFilePath(uri, file);
                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI", uri);
                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH", cache.getFilePath(uri));
                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY", autoPlay);
                downloadIntent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.OVERWRITE", false);
                ArrayList<String> types = new ArrayList<>();
                types.add("text/html");
                downloadIntent.putStringArrayListExtra("com.lanmevia.aghanichaabi.mghrib.extra.UNACCEPTABLE_MIME_TYPES",
                        types);
                this.startService(downloadIntent);
            }
            else result = false;
        }
        else result = false;
        return result;
    }

    public final void cancelDownload(String uri) {
        // Only a DOWNLOADING item gets a CANCEL intent sent to FileDownloader; QUEUED and every
        // other status are left as they are. The status becomes CANCELLED later, when
        // FileDownloaderReceiver gets the downloader's CANCELLED broadcast.
        if(cache != null && uri != null && uri.length() > 0) {
            DownloadStatus status = cache.getStatus(uri);
            if(status != DownloadStatus.QUEUED) {
                if(status == DownloadStatus.DOWNLOADING) {
                    Intent cancelDownload =
                            new Intent("com.lanmevia.aghanichaabi.mghrib.FileDownloader.action.CANCEL",
                                    null, this, FileDownloader.class);
                    cancelDownload.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI", uri);
                    this.startService(cancelDownload);
                }
            }
        }
    }

    public final boolean deleteItem(String uri) {
        // Returns false when there is no cache, the URI is empty, no network is available or the
        // URI is not cached. Otherwise it returns true, including when the stored path is empty
        // and nothing is done.
        boolean result = true;
        if(cache != null && uri != null && uri.length() > 0) {
            if(NetworkChecker.isNetworkAvailable()) {
                if (cache.isCached(uri)) {
                    String file = cache.getFilePath(uri);
                    if (file != null && file.length() > 0) {
                        File fs = new File(file);
                        // An existing file goes to FileDeleteTask with a DeleteCallback holding
                        // the URI and path. A file that is already gone is handled at once by
                        // unflagging the entry and marking it READY.
                        if (fs.exists()) {
                            new FileDeleteTask(new DeleteCallback(this, uri, file)).execute(file);
                        } else {
                            cache.setFlagged(uri, false);
                            cache.setStatus(uri, DownloadStatus.READY);
                        }
                    }
                } else result = false;
            } else result = false;
        } else result = false;

        return result;
    }

    public final void requestLoad(String filename) {
        // With no file loaded yet, the load starts at once. For a different file, the current
        // cache is saved first and the new name waits in pendingLoad until the saver receiver
        // starts it. Example: cacheFileName "a.dat", request "b.dat" → pendingLoad "b.dat", save
        // "a.dat". Requesting the file already loaded just clears any pending load.
        if(filename != null && filename.length() > 0) {
            if(cacheFileName == null || cacheFileName.length() == 0)
                startLoad(filename);
            else {
                if(!filename.equals(cacheFileName)) {
                    pendingLoad = filename;
                    saveCache(this.cacheFileName);
                }
                else pendingLoad = "";
            }
        }
    }

    final void startLoad(String filename) {
        if (filename != null && filename.length() > 0) {
            // Skips a file that is already loading. loadingFileName is set before the loader
            // starts so the loader receiver can match its result. Clearing a matching pendingLoad
            // keeps the saver receiver from starting the same load twice.
            if(cache != null && !filename.equals(loadingFileName)) {
                Intent load = new Intent(this, AudioCacheLoader.class);
                load.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
                loading = true;
                loadingFileName = filename;
                AudioCacheService.this.startService(load);

                if(filename.equals(pendingLoad)) pendingLoad = "";
            }
        }
    }

    private void saveCache(String filename) {
        if(filename != null && filename.length() > 0) {
            // Skips a file that is already being saved. The whole map goes to AudioCacheSaver as a
            // parcelable extra, and savingFileName lets the saver receiver match the result and
            // then run any pending load.
            if(cache != null && !filename.equals(savingFileName)) {
                Intent intent = new Intent(this, AudioCacheSaver.class);
                intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME", filename);
                intent.putExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUDIO_CACHE", (AudioCacheMap)cache);
                saving = true;
                savingFileName = filename;
                AudioCacheService.this.startService(intent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks Android to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // The listener must be attached after the replacement, so it lands on the map actually in
        // use.
        if(cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap();
        cache.setListener(new ServiceCacheListener(this));

        // Each receiver is created and registered only while its field is null; onDestroy
        // unregisters it and sets the field back to null. The filters list the three result
        // actions of the matching helper service plus CATEGORY_DEFAULT.
        if(downloaderReceiver == null) {
            IntentFilter downloadFilter =
                    new IntentFilter("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.DOWNLOADED");

            downloadFilter.addAction("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.ERROR");

            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerInternalReceiver(downloaderReceiver, downloadFilter);
            }
        }

        if(saverReceiver == null) {
            IntentFilter saverFilter
                    = new IntentFilter("com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.SAVED");
            saverFilter.addAction("com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.CANCELLED");
            saverFilter.addAction("com.lanmevia.aghanichaabi.mghrib.AudioCacheSaver.broadcast.ERROR");
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerInternalReceiver(saverReceiver, saverFilter);
                // The saving and loading state is reset when its receiver is registered, so a
                // newly created service starts idle.
                saving = false;
                savingFileName = "";
            }
        }

        if(loaderReceiver == null) {
            IntentFilter loadFilter =
                    new IntentFilter("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.LOADED");
            loadFilter.addAction("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.CANCELLED");
            loadFilter.addAction("com.lanmevia.aghanichaabi.mghrib.AudioCacheLoader.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerInternalReceiver(loaderReceiver, loadFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerInternalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 (TIRAMISU) the exported flag can be passed, and RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts from reaching these receivers. Older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {

        // Receivers are unregistered first, so results of loads or saves still running are no
        // longer applied here.
        if (downloaderReceiver != null) {
            this.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            this.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }

        if(loaderReceiver != null) {
            this.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // savingFileName was just reset, so this last save is not skipped as a duplicate. It must
        // run before cache is set to null, because saveCache does nothing without a cache. With an
        // empty cacheFileName nothing is saved.
        saveCache(this.cacheFileName);

        // The listener is detached before the map is released, so the map no longer holds this
        // service's ServiceCacheListener.
        if(cache != null) cache.setListener(null);
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START only makes sure the service is running. The other actions map onto this service's
        // methods, with SAVE_CACHE and LOAD_CACHE falling back to a default file name when none is
        // given. SET_ITEM and unknown actions do nothing.
        if(!action.equals("com.lanmevia.aghanichaabi.mghrib.AudioCache.action.START")) {

            if(action.equals("com.lanmevia.aghanichaabi.mghrib.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                if(filename == null || filename.length() == 0)
                    filename = "com.lanmevia.aghanichaabi.mghrib_cache.dat";

                saveCache(filename);
            } else if(action.equals("com.lanmevia.aghanichaabi.mghrib.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FILENAME");
                if(filename == null || filename.length() == 0)
                    filename = "com.lanmevia.aghanichaabi.mghrib_cache.dat";
                // LOAD_CACHE calls startLoad directly, so unlike requestLoad it does not save the
                // current cache first.
                startLoad(filename);
            } else if(action.equals("com.lanmevia.aghanichaabi.mghrib.AudioCache.action.SET_ITEM")) {
                // nothing is done for this action
            } else if(action.equals("com.lanmevia.aghanichaabi.mghrib.AudioCache.action.DOWNLOAD")) {
                String uri = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI");
                // The intent's OVERWRITE extra becomes download's reload flag; both booleans
                // default to false.
                boolean reload = intent.getBooleanExtra("com.lanmevia.aghanichaabi.mghrib.extra.OVERWRITE", false);
                boolean autoPlay = intent.getBooleanExtra("com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY", false);
                this.download(uri, reload, autoPlay);
            } else if(action.equals("com.lanmevia.aghanichaabi.mghrib.AudioCache.action.DELETE")) {
                String uri = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI");
                this.deleteItem(uri);
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated until a new
        // start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public final String getCacheDirectory() {
        // The store methods forward to the current map. Once onDestroy has nulled it, getters
        // return "", false, DownloadStatus.NONE or CacheItem.empty(), and setters do nothing.
        return (cache != null) ? cache.getCacheDirectory() : "";
    }

    @Override
    public final String createFilePath(String uri) {
        return (cache != null) ? cache.createFilePath(uri) : "";
    }

    @Override
    public final String getFileName(String uri) {
        return (cache != null) ? cache.getFileName(uri) : "";
    }

    @Override
    public final String getFilePath(String uri) {
        return (cache != null) ? cache.getFilePath(uri) : "";
    }

    @Override
    public final void setFlagged(String uri, boolean value) {
        if (cache != null) cache.setFlagged(uri, value);
    }

    @Override
    public final void setStatus(String uri, DownloadStatus status) {
        if (cache != null) cache.setStatus(uri, status);
    }

    @Override
    public final DownloadStatus getStatus(String uri) {
        return (cache != null) ? cache.getStatus(uri) : DownloadStatus.NONE;
    }

    @Override
    public final boolean isCached(String uri) {
        return (cache != null) ? cache.isCached(uri) : false;
    }

    @Override
    public final boolean containsItem(String uri) {
        return (cache != null) ? cache.containsItem(uri) : false;
    }

    @Override
    public final void setProgress(String uri, int value) {
        if (cache != null) cache.setProgress(uri, value);
    }

    @Override
    public final void setProgressAndStatus(String uri, int value, DownloadStatus status) {
        if (cache != null) cache.setProgressAndStatus(uri, value, status);
    }

    @Override
    public final void setFilePath(String uri, String filePath) {
        if (cache != null) cache.setFilePath(uri, filePath);
    }

    @Override
    public final void setListener(AudioCacheListener cacheListener) {
        // Stores the listener on the service only; the backing map keeps its ServiceCacheListener.
        this.listener = cacheListener;
    }

    @Override
    public final CacheItem getItem(String uri) {
        return cache != null ? cache.getItem(uri) : CacheItem.empty();
    }
}
