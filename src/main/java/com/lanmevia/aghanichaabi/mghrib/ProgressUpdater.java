/*
 * Copies the service's playback position into the seek bar and time label. It re-posts
 * host.seekUpdater every 1000 ms while the service is playing.
 */
package com.lanmevia.aghanichaabi.mghrib;

final class ProgressUpdater implements Runnable {
    final Audio49851 host;

    ProgressUpdater(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        if (this.host.audioService != null) {
            if (this.host.seekBar != null) {
                int position = this.host.audioService.getPosition();
                // A position of -1 resets the label to 0:00, while the bar still receives -1.
                if (position != -1) {
                    this.host.seekBar.setProgress(position);
                    this.host.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.host.seekBar.setProgress(position);
                    this.host.setCurrentTime("0:00");
                }
                if (this.host.audioService.isPlaying()) {
                    this.host.seekBar.postDelayed(this.host.seekUpdater, 1000);
                }
            } else {
                // Without a seek bar it calls host.updateSeekBar and schedules nothing.
                this.host.updateSeekBar();
            }
        }
    }
}
