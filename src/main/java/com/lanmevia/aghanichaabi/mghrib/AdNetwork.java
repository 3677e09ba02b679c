package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network. In fallbackMode it reports to callback, the FallbackAdManager, instead of
 * showing on its own. The lifecycle steps do nothing unless a network needs them.
 */
public abstract class AdNetwork {
    AdFallbackListener callback;
    boolean fallbackMode;

    protected abstract boolean isEnabled();

    public abstract boolean canShowAd(Activity activity);

    public abstract View createView(LayoutInflater layoutInflater);

    public abstract boolean showAd(Activity activity, ViewGroup viewGroup, AdShowCallback callback);

    protected abstract int getPriority();

    protected abstract int getTimeout();

    protected abstract boolean isViewReady(View view);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
