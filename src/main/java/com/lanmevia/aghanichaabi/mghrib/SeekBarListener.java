/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the time label in
 * step.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio49851 host;

    SeekBarListener(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by ProgressUpdater, arrives with fromUser false and is
        // ignored, so it triggers no seek.
        if (fromUser && this.host.audioService != null) {
            if (this.host.isSeekable()) {
                this.host.audioService.seekTo(progress);
            }
            // The label follows the thumb even when the track is not seekable.
            this.host.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
