/*
 * When its dialog is cancelled, for example by the back key, it clears the host's showingTrackInfo
 * flag.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio49851 host;

    DialogCancelListener(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.host.showingTrackInfo = false;
    }
}
