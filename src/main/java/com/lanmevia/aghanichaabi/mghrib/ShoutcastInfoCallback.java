/*
 * Receives stream info for a radio item, fills the host's info fields from it and opens the
 * track-info dialog. Missing info leaves only the item title. Otherwise the current song is
 * appended to the title and a multi-line status text is built.
 */
package com.lanmevia.aghanichaabi.mghrib;

final class ShoutcastInfoCallback implements StreamInfoListener {
    final AudioItem item;
    final Audio49851 host;

    ShoutcastInfoCallback(Audio49851 host, AudioItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        // Removes the progress dialog before the info dialog is shown at the end.
        this.host.removeDialog(Audio49851.DIALOG_PREPARE_TRACK_INFO);
        this.host.trackInfoItem = null;
        // A null result and the empty instance both give a title-only entry with no stream text.
        if (info == null || info == StreamInfo.empty()) {
            this.host.infoTitle = this.item.getTitle();
            this.host.infoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            if (info.getCurrentSong().length() > 0) {
                // For title A and song B, the result is A, two line separators, then B.
                this.host.infoTitle = this.item.getTitle() + property + property + info.getCurrentSong();
            } else {
                this.host.infoTitle = this.item.getTitle();
            }
            // Status reads online for any non-zero stream status. Each following line is a
            // formatted resource string, joined with the platform line separator.
            this.host.infoShoutcast = (info.getStreamStatus() != 0 ? this.host.getString(R.string.metadata_status_online) : this.host.getString(R.string.metadata_status_offline)) + property + this.host.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + property + this.host.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + property + this.host.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + property + this.host.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        this.host.infoArtist = "";
        this.host.infoAlbum = "";
        this.host.infoYear = "";
        this.host.infoDescription = this.item.getUrl();
        // An offset of 0 is what ScrollRunnable later scrolls to.
        this.host.scrollY = 0;
        this.host.showingTrackInfo = true;
        // Clearing the task before the dialog opens leaves TaskCancelListener with nothing to
        // cancel.
        this.host.trackInfoTask = null;
        this.host.showDialog(Audio49851.DIALOG_TRACK_INFO);
    }
}
