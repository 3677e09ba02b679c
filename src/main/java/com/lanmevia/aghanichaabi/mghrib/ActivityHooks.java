package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Forwards the screen's lifecycle to the ad networks. onStop gets no activity, so the started one
 * is remembered, weakly, for it.
 */
final class ActivityHooks {
    private static WeakReference<Activity> started = new WeakReference<Activity>(null);

    private ActivityHooks() {
    }

    static void onCreate(Activity activity) {
        FallbackAdManager.dispatchCreate(activity);
    }

    static void onStart(Activity activity) {
        started = new WeakReference<Activity>(activity);
        FallbackAdManager.dispatchStart(activity);
    }

    static void onStop() {
        FallbackAdManager.dispatchStop(started.get());
    }

    static void onDestroy(Activity activity) {
        FallbackAdManager.releaseNetworks();
    }

    /**
     * Leaving the screen drops the ad callbacks.
     */
    static void onBackPressed(Activity activity) {
        FallbackAdManager.clearCallbacks();
    }

    // The ad networks have no pause, resume or restart step and hold no lock.
    static void onPause(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onRestart() {
    }

    static void releaseLocks() {
    }
}
