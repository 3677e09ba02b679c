package com.lanmevia.aghanichaabi.mghrib;

import android.os.Handler;

/**
 * Runs the blink every delayMillis while running is set; Audio49851 starts and stops it.
 */
final class BlinkScheduler {
    final Handler handler = new Handler();
    final long delayMillis = 500;
    boolean running;
    final Runnable runnable;

    BlinkScheduler(final Runnable blink) {
        this.runnable = new Runnable() {
            @Override
            public void run() {
                blink.run();
                if (running) {
                    handler.postDelayed(this, delayMillis);
                }
            }
        };
    }
}
