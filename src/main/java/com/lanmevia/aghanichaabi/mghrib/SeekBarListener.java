package com.lanmevia.aghanichaabi.mghrib;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio49851 host;

    SeekBarListener(Audio49851 host2) {
        this.host = host2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        if (z && this.host.audioService != null) {
            // Non-seekable sources still update the time label but skip seeking.
            if (this.host.isSeekable()) {
                this.host.audioService.seekTo(i);
            }
            this.host.setCurrentTime(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
