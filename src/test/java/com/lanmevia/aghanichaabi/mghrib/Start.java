package com.lanmevia.aghanichaabi.mghrib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (README: the start command): Robolectric runs Audio49851, Host runs its services.
 * Prints what the screen shows and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        final Host host = new Host();
        final Audio49851 activity = Robolectric.buildActivity(Audio49851.class).setup().get();
        host.run();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        final ListAdapter songs = activity.getListAdapter();
        for (int i = 0; i < songs.getCount(); i++) {
            final AudioItem song = (AudioItem) songs.getItem(i);
            System.out.println("Song " + (i + 1) + ": " + song.getTitle() + " - " + song.getUrl());
        }
        System.out.println("Now playing: " + text(activity, R.id.track_title));
        System.out.println("Time: " + text(activity, R.id.time_current) + " / " + text(activity, R.id.time_total));
        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    private static CharSequence text(Audio49851 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
