/*
 * Reports that track info could not be obtained: it closes the progress dialog and shows a long
 * toast.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio49851 host;

    TrackInfoErrorToast(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void run() {
        // Closes the progress dialog before the toast.
        this.host.removeDialog(Audio49851.DIALOG_PREPARE_TRACK_INFO);
        Toast.makeText(this.host, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
