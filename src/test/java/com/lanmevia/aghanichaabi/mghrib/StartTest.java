package com.lanmevia.aghanichaabi.mghrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String MANAGER = "com.lanmevia.aghanichaabi.mghrib.Audio49851.PlaylistManager.action.";

    private final Host host = new Host();

    @Test
    public void theFirstStartExpandsTheSongsAndTheNextLoadsThem() {
        Audio49851 activity = host.start();
        assertTrue(host.delivered.contains(MANAGER + "LOAD"));
        assertTrue(host.delivered.contains(MANAGER + "EXPAND"));
        assertEquals(3, activity.getListAdapter().getCount());
        assertEquals("Placeholder song 1", ((AudioItem) activity.getListAdapter().getItem(0)).getTitle());
        assertTrue(new File(activity.getFilesDir(), "Audio49851_playlist.json").exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekbar).getVisibility());
        assertEquals(R.drawable.ic_indicator_shuffle_off,
                org.robolectric.Shadows.shadowOf(((android.widget.ImageView) activity.findViewById(
                        R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        host.leave();
        host.delivered.clear();
        activity = host.start();
        assertTrue(host.delivered.contains(MANAGER + "LOAD"));
        assertFalse("the saved playlist is loaded, not expanded", host.delivered.contains(MANAGER + "EXPAND"));
        assertEquals(3, activity.getListAdapter().getCount());
    }

    @Test
    public void backFinishesTheScreen() {
        final Audio49851 activity = host.start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
