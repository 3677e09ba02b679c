/*
 * Builds the indeterminate refresh dialog and returns it unshown, so the caller shows and
 * dismisses it.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

final class DialogFactory {
    /**
     * Static helpers only; never instantiated.
     */
    private DialogFactory() {
    }

    /**
     * The dialog shown while the playlist is refreshed.
     */
    static Dialog create(Activity activity) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.refreshing_playlist));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
