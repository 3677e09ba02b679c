package com.lanmevia.aghanichaabi.mghrib;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio49851 host;

    BlinkRunnable(Audio49851 host) {
        this.host = host;
    }

    /**
     * Each run toggles the view: it shows it if the flag is set, otherwise hides it, then inverts
     * the flag.
     */
    @Override
    public final void run() {
        if (this.host.currentTimeView != null) {
            if (this.host.showBlinkView) {
                this.host.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the view's layout space, so surrounding views do not shift
                // while blinking.
                this.host.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.host.showBlinkView = !this.host.showBlinkView;
        }
    }
}
