package com.lanmevia.aghanichaabi.mghrib;

import android.view.View;

final class AdViews {
    private AdViews() {
    }

    /**
     * The ad slot under view whose tag is the network's priority, or null.
     */
    static View findChild(View view, int priority) {
        return view.findViewWithTag(Integer.valueOf(priority));
    }
}
