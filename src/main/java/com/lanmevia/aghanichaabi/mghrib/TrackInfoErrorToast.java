package com.lanmevia.aghanichaabi.mghrib;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio49851 host;

    TrackInfoErrorToast(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Closes progress dialog 3 before the toast. Duration 1 is Toast.LENGTH_LONG.
        this.host.removeDialog(3);
        Toast.makeText(this.host, R.string.unable_to_get_track_info, 1).show();
    }
}
