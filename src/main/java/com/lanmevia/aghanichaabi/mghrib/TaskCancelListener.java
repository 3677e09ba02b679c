package com.lanmevia.aghanichaabi.mghrib;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio49851 host;

    TaskCancelListener(Audio49851 host2) {
        this.host = host2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.host.infoTask != null) {
            this.host.infoTask.cancel(true);
            Audio49851.access$5100(this.host);
            Audio49851.access$4400(this.host);
            this.host.removeDialog(3);
        }
    }
}
