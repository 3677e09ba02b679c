/*
 * Turns FileDownloader result broadcasts into cache status changes and re-announces all but
 * cancellations under the service's AudioCache actions. Each branch reads the FROM_URI extra and
 * acts only when it is non-empty and the service's cache already contains that URI. download()
 * sets the entry's status and path before starting the downloader. The receiver writes to
 * service.cache directly rather than through the service's null-checked store methods.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // This test is a separate if, but the actions differ, so at most one branch runs for
            // any broadcast.
            if("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String uri = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(service.cache.containsItem(uri)) {
                        String path = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH");
                        // The TO_PATH extra is passed on as received, even if null.
                        service.cache.setStatus(uri, DownloadStatus.DOWNLOADING);
                        service.broadcastDownloading(uri, path);
                    }
                }
            }
            if("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String uri = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(service.cache.containsItem(uri)) {
                        String path = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.TO_PATH");
                        // A finished download flags the entry and sets DOWNLOADED. The AUTOPLAY
                        // extra of this broadcast, false when absent, is passed on unchanged.
                        service.cache.setFlagged(uri, true);
                        service.cache.setStatus(uri, DownloadStatus.DOWNLOADED);
                        boolean autoPlay = intent.getBooleanExtra(
                                "com.lanmevia.aghanichaabi.mghrib.extra.AUTOPLAY", false);

                        service.broadcastDownloaded(uri, path, autoPlay);
                    }
                }
            } else if("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String uri = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    // A cancellation only updates the status; no AudioCache broadcast is sent for
                    // it.
                    if(service.cache.containsItem(uri))
                        service.cache.setStatus(uri, DownloadStatus.CANCELLED);
                }
            } else if("com.lanmevia.aghanichaabi.mghrib.FileDownloader.broadcast.ERROR".equals(action)) {
                String uri = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.FROM_URI");
                if(uri != null && uri.length() > 0) {
                    if(service.cache.containsItem(uri)) {
                        service.cache.setStatus(uri, DownloadStatus.ERROR);
                        String message = intent.getStringExtra("com.lanmevia.aghanichaabi.mghrib.extra.ERROR_MESSAGE");
                        // With a non-empty message, the error goes out with both the URI and the
                        // message. Otherwise the generic broadcastError is used, which carries an
                        // empty FILE rather than this URI.
                        if (message != null && message.length() > 0)
                            service.broadcastErrorMessage(uri, message);
                        else service.broadcastError();
                    }
                }
            }
        }
    }
