/*
 * An AdNetwork whose every override declines. It is disabled, can show no ad, creates no view, and
 * reports priority and timeout 0, so it never displays anything.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NoOpAdNetwork extends AdNetwork {
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean canShowAd(Activity activity) {
        return false;
    }

    @Override
    public final View createView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public final boolean showAd(Activity activity, ViewGroup viewGroup, AdShowCallback callback) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getTimeout() {
        return 0;
    }

    /**
     * Returns false for any view, including null.
     */
    @Override
    protected final boolean isViewReady(View view) {
        return false;
    }
}
