package com.lanmevia.aghanichaabi.mghrib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Caches the bound audio service and reconciles the activity's playlist with the service's
 * playlist.
 */
final class PlayerServiceConnection implements ServiceConnection {
    final Audio49851 host;

    PlayerServiceConnection(Audio49851 host2) {
        this.host = host2;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder from this process, or the cast fails.
        this.host.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.host.serviceBound = true;
        this.host.updateControls();
        Audio49851.access$3900();
        if (this.host.audioService.getState() == PlayerState.Paused) {
            Audio49851.access$6400(this.host);
        }
        if (this.host.playlist != null && this.host.audioService != null) {
            Playlist current = this.host.audioService.getPlaylist();
            // If the service has no playlist or an empty one, the activity's playlist is pushed
            // into it.
            if (current == null || current.size() == 0) {
                this.host.audioService.setPlaylist(this.host.playlist);
                this.host.audioService.preparePlaylist();
                this.host.audioService.applyState(Audio49851.access$4600());
            } else if (this.host.playlist.differsFrom(current)) {
                this.host.playlist = current;
                this.host.audioService.preparePlaylist();
                this.host.audioService.applyState(Audio49851.access$4600());
                Audio49851.access$4600();
                TrackListAdapter listAdapter = (TrackListAdapter) this.host.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(current);
                }
            }
            Audio49851.access$4600();
            // Playback starts here only when playOnConnect was requested before binding completed.
            if (this.host.playOnConnect) {
                Audio49851.access$7200(this.host);
                Audio49851.access$7300(this.host);
            }
        }
        Audio49851.access$6700(this.host);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared. audioService keeps its last reference.
        this.host.serviceBound = false;
    }
}
