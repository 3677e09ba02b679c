/*
 * Receives file metadata for a track, copies title, artist, album and year into the host's info
 * fields, and shows the track-info dialog.
 */
package com.lanmevia.aghanichaabi.mghrib;

final class TrackInfoCallback implements MetadataListener {
    final Audio49851 host;
    final AudioItem item;

    TrackInfoCallback(Audio49851 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        this.host.removeDialog(Audio49851.DIALOG_PREPARE_TRACK_INFO);
        this.host.trackInfoItem = null;
        this.host.infoTitle = this.item.getTitle();
        // A null result blanks artist, album and year instead of keeping values from an earlier
        // track.
        if (metadata != null) {
            this.host.infoArtist = metadata.getArtist();
            this.host.infoAlbum = metadata.getAlbum();
            this.host.infoYear = metadata.getYear();
        } else {
            this.host.infoArtist = "";
            this.host.infoAlbum = "";
            this.host.infoYear = "";
        }
        this.host.infoShoutcast = "";
        this.host.infoDescription = this.item.getUrl();
        this.host.scrollY = 0;
        this.host.showingTrackInfo = true;
        // Clearing the task before the dialog opens leaves TaskCancelListener with nothing to
        // cancel.
        this.host.trackInfoTask = null;
        this.host.showDialog(Audio49851.DIALOG_TRACK_INFO);
    }
}
