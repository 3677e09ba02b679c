/*
 * On binding, it stores the audio service in the host, refreshes the indicators and seek bar, and
 * starts blinking if playback is paused. It then reconciles playlists: an empty service playlist
 * receives the host's, while a differing one replaces the host's playlist and its list adapter. A
 * selection queued before binding then starts the first track. Disconnect only clears
 * serviceConnected.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio49851 host;

    PlayerServiceConnection(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder is a ServiceBinder that wraps an AudioService.
        this.host.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.host.serviceConnected = true;
        this.host.updateIndicators();
        this.host.updateSeekBar();
        if (this.host.audioService.getState() == PlayerState.Paused) {
            this.host.startBlinking();
        }
        if (this.host.playlist != null && this.host.audioService != null) {
            Playlist current = this.host.audioService.getPlaylist();
            // A null or size-0 service playlist gets the host's playlist. Otherwise the service's
            // copy wins when the two differ.
            if (current == null || current.size() == 0) {
                this.host.audioService.setPlaylist(this.host.playlist);
                this.host.audioService.preparePlaylist();
                this.host.audioService.applyState(Audio49851.initialized);
            } else if (this.host.playlist.differsFrom(current)) {
                // The host adopts the service's playlist so the list shows what the service holds.
                this.host.playlist = current;
                this.host.audioService.preparePlaylist();
                this.host.audioService.applyState(Audio49851.initialized);
                TrackListAdapter listAdapter = (TrackListAdapter) this.host.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(current);
                }
            }
            // Playback starts here only when pendingSelection was set before binding completed.
            if (this.host.pendingSelection) {
                this.host.pendingSelection = false;
                this.host.playTrack(0);
            }
        }
        // Refreshed a second time so the seek bar reflects the state after the playlist steps
        // above.
        this.host.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.host.serviceConnected = false;
    }
}
