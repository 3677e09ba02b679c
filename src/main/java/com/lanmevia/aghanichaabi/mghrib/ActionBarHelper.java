package com.lanmevia.aghanichaabi.mghrib;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screen's action bar. Its theme is the set of ActionBar display options it shows.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    static int themeIndex(Activity activity) {
        return activity.getResources().getInteger(R.integer.actionbar_display_options);
    }

    static void applyBar(ActionBar actionBar, boolean homeAsUp, int color) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    static void setBarTheme(ActionBar actionBar, int theme) {
        actionBar.setDisplayOptions(theme);
    }

    /**
     * Applies the theme again when the screen comes back.
     */
    static void styleBar(ActionBar actionBar, int theme) {
        if (actionBar != null) {
            setBarTheme(actionBar, theme);
        }
    }

    static String getTitle(Activity activity, int theme) {
        return activity.getTitle().toString();
    }

    /**
     * A checkable item of the shuffle and repeat submenus shows itself checked.
     */
    static boolean handleOptions(Activity activity, MenuItem item) {
        if (item.isCheckable()) {
            item.setChecked(true);
            return true;
        }
        return false;
    }
}
