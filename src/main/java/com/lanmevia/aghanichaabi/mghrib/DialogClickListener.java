/*
 * On any button click in its dialog, it clears the host's showingTrackInfo flag, whichever button
 * was pressed.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio49851 host;

    DialogClickListener(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.host.showingTrackInfo = false;
    }
}
