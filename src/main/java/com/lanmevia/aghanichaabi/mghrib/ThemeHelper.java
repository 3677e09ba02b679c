package com.lanmevia.aghanichaabi.mghrib;

import android.content.Context;

/**
 * Resolves a named action bar style to its colour, the colour resource "actionbar_" + name.
 */
final class ThemeHelper {
    final int resolve(Context context, String name) {
        return context.getResources().getColor(context.getResources().getIdentifier(
                "actionbar_" + name, "color", context.getPackageName()));
    }
}
