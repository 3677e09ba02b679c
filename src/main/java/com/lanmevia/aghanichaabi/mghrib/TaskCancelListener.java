/*
 * When the progress dialog is cancelled, it cancels the running track-info task and clears the
 * pending item and task references.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio49851 host;

    TaskCancelListener(Audio49851 host) {
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // With no task running, cancelling does nothing, and the dialog is not removed here.
        if (this.host.trackInfoTask != null) {
            this.host.trackInfoTask.cancel(true);
            this.host.trackInfoTask = null;
            this.host.trackInfoItem = null;
            this.host.removeDialog(Audio49851.DIALOG_PREPARE_TRACK_INFO);
        }
    }
}
