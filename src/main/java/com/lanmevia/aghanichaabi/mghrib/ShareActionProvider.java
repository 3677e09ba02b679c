package com.lanmevia.aghanichaabi.mghrib;

import android.content.Context;
import android.content.Intent;

/**
 * The share menu item's action provider: a(String) names the share history file, a(Intent) sets
 * what is shared.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {

    public ShareActionProvider(Context context) {
        super(context);
    }

    public void a(String historyFile) {
        setShareHistoryFileName(historyFile);
    }

    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
