/*
 * Scrolls the given scroll view to the vertical offset in host.scrollY, read at run time so later
 * changes to it apply.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio49851 host;
    final ScrollView scrollView;

    ScrollRunnable(Audio49851 host, ScrollView scrollView) {
        this.host = host;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.host.scrollY);
    }
}
