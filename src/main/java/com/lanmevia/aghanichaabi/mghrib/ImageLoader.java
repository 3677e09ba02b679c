/*
 * Decodes the drawable resource on the calling thread, uncached, and sets the bitmap on the view.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class ImageLoader {
    private ImageLoader() {
    }

    static void load(ImageView view, Resources resources, int drawableId) {
        view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }
}
