package com.lanmevia.aghanichaabi.mghrib;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells the callback whether it went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
