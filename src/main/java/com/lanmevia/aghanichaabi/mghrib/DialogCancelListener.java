package com.lanmevia.aghanichaabi.mghrib;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio49851 host;

    DialogCancelListener(Audio49851 host2) {
        this.host = host2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.host.showingTrackInfo = false;
    }
}
