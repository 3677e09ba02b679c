/*
 * Robolectric tests for the shuffle and repeat modes. Each test starts the activity through a
 * shared Host, drives the indicator boxes or the options menu items, and then checks four things:
 * the toast, the mode held by the activity's playlist, the mode reported by host.audio, and the
 * indicator drawable. Other tests check that shuffle survives leaving and starting again, and that
 * a stored repeat value outside the enum makes getRepeatMode throw. The last test uses a bare
 * Playlist to check that a shuffled pass visits every index exactly once.
 */
package com.lanmevia.aghanichaabi.mghrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.android.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Host.
     */
    private final Host host = new Host();

    /**
     * Reports which drawable resource the ImageView was built from, read through the Robolectric
     * shadow of its drawable, so tests can compare against R.drawable ids.
     */
    private static int indicator(Audio49851 activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theShuffleBoxTurnsShuffleOnAndOffAndTheModeLasts() {
        Audio49851 activity = host.start();
        host.click(activity, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getMode());
        assertEquals(PlaylistMode.SHUFFLE, host.audio.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(activity, R.id.indicator_shuffle));

        // Leaving and starting again shows the mode outlives the activity instance rather than
        // living only in memory.
        host.leave();
        activity = host.start();
        assertEquals("the next start keeps it", PlaylistMode.SHUFFLE, activity.playlist.getMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(activity, R.id.indicator_shuffle));

        host.click(activity, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        // The activity's own getter must agree with the playlist after the toggle back.
        assertEquals(PlaylistMode.SEQUENTIAL, activity.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(activity, R.id.indicator_shuffle));
    }

    @Test
    public void theRepeatBoxCyclesThroughTheModes() {
        final Audio49851 activity = host.start();
        final String[] toasts = {"Repeating the current song.", "Repeating all songs.", "Repeat is off."};
        final RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        final int[] images = {R.drawable.ic_indicator_repeat_one, R.drawable.ic_indicator_repeat_all,
                R.drawable.ic_indicator_repeat_off};
        // Repeat starts at OFF, so three clicks walk ONE_TRACK, ALL_TRACKS and back to OFF; index
        // i pairs the expected toast, mode and drawable for click i+1.
        for (int i = 0; i < 3; i++) {
            host.click(activity, R.id.indicator_repeat_box);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], activity.playlist.getRepeatMode());
            assertEquals(modes[i], activity.getRepeatMode());
            assertEquals(images[i], indicator(activity, R.id.indicator_repeat));
        }
    }

    @Test
    public void theSubmenusSetTheModesAndCheckTheModeInForce() {
        final Audio49851 activity = host.start();
        host.menuItem(activity, R.id.repeat_mode_all);
        host.menuItem(activity, R.id.shuffle_mode_on);
        assertEquals(RepeatMode.ALL_TRACKS, activity.getRepeatMode());
        assertEquals(PlaylistMode.SHUFFLE, activity.getPlaylistMode());
        // The real options menu resource is inflated through a MenuWrapper, and the checked states
        // are read back from the underlying MenuBuilder.
        final MenuBuilder menu = new MenuBuilder(activity);
        final MenuWrapper wrapper = new MenuWrapper(menu);
        activity.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, wrapper);
        // onPrepareOptionsMenu sets the check marks from the modes in force, so it is called again
        // after the modes change.
        activity.onPrepareOptionsMenu(wrapper);
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        assertFalse(menu.findItem(R.id.repeat_mode_off).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        host.menuItem(activity, R.id.repeat_mode_single);
        host.menuItem(activity, R.id.shuffle_mode_off);
        activity.onPrepareOptionsMenu(wrapper);
        assertTrue(menu.findItem(R.id.repeat_mode_single).isChecked());
        assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aStoredModeThatIsNoModeThrows() {
        final Audio49851 activity = host.start();
        // Writes a repeat value that is no RepeatMode constant into the preferences the activity
        // reads, so getRepeatMode meets it and must throw IllegalArgumentException.
        activity.getSharedPreferences("com.sampledev.aghanichaabi.mghrib.AudioActivity", 0).edit()
                .putString("REPEAT_MODE", "SOMETIMES").commit();
        activity.getRepeatMode();
    }

    @Test
    public void aShuffledOrderHoldsEveryTrackOnce() {
        final List<AudioItem> songs = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Twenty songs whose first two fields come from the index.
            songs.add(new AudioItem("s" + i, "s" + i, "", StreamType.LOCAL, "", "", ""));
        }
        final Playlist playlist = new Playlist("F/p", "P", "", "", 0, songs);
        playlist.setMode(PlaylistMode.SHUFFLE);
        final List<Integer> order = new ArrayList<>();
        // From no current song, each MANUAL advance moves one step along the shuffled order and
        // returns false once it is used up, so the loop collects one full pass.
        while (playlist.advance(NextTrigger.MANUAL)) {
            order.add(playlist.getCurrentIndex());
        }
        // Twenty entries with twenty distinct values means every index appeared exactly once.
        assertEquals(20, order.size());
        assertEquals(20, new HashSet<>(order).size());
        // A new shuffle plus resetting the index to -1 starts a second pass; with twenty songs an
        // identical order is very unlikely, so the inequality is expected to hold.
        playlist.shuffle();
        playlist.setCurrentIndex(-1);
        final List<Integer> again = new ArrayList<>();
        while (playlist.advance(NextTrigger.MANUAL)) {
            again.add(playlist.getCurrentIndex());
        }
        assertNotEquals("shuffle draws a new order", order, again);
    }
}
