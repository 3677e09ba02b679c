/*
 * Shows the track-info dialog with no tag data. Only the item's title and URL are set, the other
 * info fields are blanked, and scrollY resets to 0.
 */
package com.lanmevia.aghanichaabi.mghrib;

final class TrackInfoUpdater implements Runnable {
    final Audio49851 host;
    final AudioItem item;

    TrackInfoUpdater(Audio49851 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void run() {
        this.host.removeDialog(Audio49851.DIALOG_PREPARE_TRACK_INFO);
        // With both references cleared, TaskCancelListener has nothing left to cancel.
        this.host.trackInfoItem = null;
        this.host.trackInfoTask = null;
        this.host.infoTitle = this.item.getTitle();
        this.host.infoShoutcast = "";
        this.host.infoArtist = "";
        this.host.infoAlbum = "";
        this.host.infoYear = "";
        this.host.infoDescription = this.item.getUrl();
        this.host.scrollY = 0;
        this.host.showingTrackInfo = true;
        this.host.showDialog(Audio49851.DIALOG_TRACK_INFO);
    }
}
