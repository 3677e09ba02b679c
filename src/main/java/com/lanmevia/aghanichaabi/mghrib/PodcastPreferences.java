package com.lanmevia.aghanichaabi.mghrib;

import android.content.Context;

/**
 * The stream type the user's podcast setting names; a live stream when none is set.
 */
final class PodcastPreferences {
    private PodcastPreferences() {
    }

    static StreamType load(Context context) {
        return StreamType.valueOf(context.getSharedPreferences(
                "com.lanmevia.aghanichaabi.mghrib.PodcastPreferences", Context.MODE_PRIVATE)
                .getString("STREAM_TYPE", StreamType.STREAM.name()));
    }
}
