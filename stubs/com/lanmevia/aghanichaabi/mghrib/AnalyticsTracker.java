// Stand-in: analytics is not rebuilt here; tracking a screen records nothing.
package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;

final class AnalyticsTracker {
    private AnalyticsTracker() {
    }

    static void track(Activity activity) {
    }
}
