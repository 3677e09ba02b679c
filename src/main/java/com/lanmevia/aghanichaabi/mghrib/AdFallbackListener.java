/*
 * Callback type of AdNetwork's callback field, with a reset step and a show-next step.
 */
package com.lanmevia.aghanichaabi.mghrib;

import android.view.View;

public interface AdFallbackListener {
    void resetFallbackIndex();

    void showNextFallbackNetwork(View view);
}
