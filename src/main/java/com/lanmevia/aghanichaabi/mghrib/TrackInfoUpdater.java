package com.lanmevia.aghanichaabi.mghrib;

/**
 * Shows the info dialog with only the title and URL. Every tag and status field is blanked.
 */
final class TrackInfoUpdater implements Runnable {
    final Audio49851 host;
    final AudioItem item;

    TrackInfoUpdater(Audio49851 host2, AudioItem item2) {
        this.host = host2;
        this.item = item2;
    }

    @Override
    public final void run() {
        this.host.removeDialog(3);
        Audio49851.access$4400(this.host);
        Audio49851.access$5100(this.host);
        this.host.infoTitle = this.item.getTitle();
        this.host.infoStatus = "";
        this.host.infoArtist = "";
        this.host.infoAlbum = "";
        this.host.infoYear = "";
        this.host.infoUrl = this.item.getUrl();
        Audio49851.access$4800(this.host);
        // Set before showDialog so the host records the info dialog as visible.
        this.host.infoDialogShown = true;
        this.host.showDialog(2);
    }
}
