package com.lanmevia.aghanichaabi.mghrib;

/**
 * A track-info or background task the activity can stop; AsyncTask's cancel(boolean) fills it.
 */
public interface CancellableTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
