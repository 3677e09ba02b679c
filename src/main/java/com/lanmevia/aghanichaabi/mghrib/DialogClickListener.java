package com.lanmevia.aghanichaabi.mghrib;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio49851 host;

    DialogClickListener(Audio49851 host2) {
        this.host = host2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.host.showingTrackInfo = false;
    }
}
