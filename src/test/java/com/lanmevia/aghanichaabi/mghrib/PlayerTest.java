/*
 * Robolectric tests of playback as seen from the activity and host.audio. They cover tapping rows
 * and context menu items, pause with its blinking time, stop, previous and next, seeking, the end
 * of a song under each repeat mode, shuffle, play errors, going to the current track and
 * recreation of the screen. Simulated time is moved with host.later, and host.run is called after
 * direct listener or activity calls before asserting. The last tests call Playlist.advance,
 * moveToPrevious and TimeFormatter directly, without the activity.
 */
package com.lanmevia.aghanichaabi.mghrib;

import static com.lanmevia.aghanichaabi.mghrib.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Host host = new Host();

    @Test
    public void tappingARowPlaysIt() {
        final Audio49851 activity = host.start();
        // Row index 1 is the second of the host's three placeholder songs, hence the title
        // "Placeholder song 2".
        host.tap(activity, 1);
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertEquals("Placeholder song 2", host.audio.getTitle());
        assertEquals("Placeholder song 2", text(activity, R.id.track_title));
        assertEquals(Host.DURATION, activity.seekBar.getMax());
        assertEquals("0:00", text(activity, R.id.time_current));
        // time_total shows Host.DURATION as m:ss, the same value the seek bar takes as its
        // maximum.
        assertEquals("0:10", text(activity, R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void contextMenuPlayItemsPlayTheRow() {
        final Audio49851 activity = host.start();
        // The first number picks the context menu item and the second picks the row; both items
        // tried here start playing their row.
        host.contextItem(activity, 14, 2);
        assertEquals("Placeholder song 3", host.audio.getTitle());
        host.contextItem(activity, 15, 0);
        assertEquals("Placeholder song 1", host.audio.getTitle());
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void pauseBlinksTheTimeAndPlayResumes() {
        final Audio49851 activity = host.start();
        host.tap(activity, 0);
        // The song plays for 600 ms before the pause, so the paused position can be compared after
        // resuming.
        host.later(600);
        host.click(activity, R.id.pause);
        final int pausedAt = host.audio.getPosition();
        assertEquals(PlayerState.Paused, host.audio.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // While paused, the current time blinks with a 500 ms half period: it is invisible after
        // the first 500 ms and visible again after the next.
        host.later(500);
        assertEquals(View.INVISIBLE, activity.currentTimeView.getVisibility());
        host.later(500);
        assertEquals(View.VISIBLE, activity.currentTimeView.getVisibility());
        // After three half periods the time is in its invisible phase, so the final visibility
        // check shows that play both stops the blink scheduler and restores the time.
        host.later(500);
        host.click(activity, R.id.play);
        assertEquals(PlayerState.Playing, host.audio.getState());
        assertTrue("a paused song resumes where it was", host.audio.getPosition() >= pausedAt);
        assertFalse(activity.blinkScheduler.running);
        assertEquals(View.VISIBLE, activity.currentTimeView.getVisibility());
    }

    @Test
    public void stopResetsTitleAndSeekBar() {
        final Audio49851 activity = host.start();
        // Play with no current song starts the first row.
        host.click(activity, R.id.play);
        assertEquals("Play on start plays the first song", "Placeholder song 1", text(activity, R.id.track_title));
        // A second of simulated time lets the per-second updater move the bar to at least 1000, so
        // the reset to 0 on stop is meaningful.
        host.later(1000);
        assertTrue(activity.seekBar.getProgress() >= 1000);
        host.menuItem(activity, R.id.stop);
        assertEquals(PlayerState.Stopped, host.audio.getState());
        assertEquals("", text(activity, R.id.track_title));
        assertEquals(0, activity.seekBar.getProgress());
        assertEquals("0:00", text(activity, R.id.time_current));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void previousAndNextGoToTheServiceWhileItPlaysThisPlaylist() {
        final Audio49851 activity = host.start();
        // After tapping row 1 the service plays this playlist, so next reaches row 2 and two prev
        // steps go back to row 0.
        host.tap(activity, 1);
        host.click(activity, R.id.next);
        assertEquals("Placeholder song 3", host.audio.getTitle());
        host.click(activity, R.id.prev);
        host.click(activity, R.id.prev);
        assertEquals("Placeholder song 1", host.audio.getTitle());
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void previousAndNextMoveTheListsSelectionOtherwise() {
        final Audio49851 activity = host.start();
        // Giving host.audio another, empty playlist means the service no longer plays this one, so
        // next and prev only move the list's index: two nexts from no selection reach 1, one prev
        // returns to 0.
        host.audio.setPlaylist(new Playlist("Other/list", "Other", "", "", 0, new ArrayList<AudioItem>()));
        host.click(activity, R.id.next);
        host.click(activity, R.id.next);
        assertEquals(1, activity.playlist.getCurrentIndex());
        host.click(activity, R.id.prev);
        assertEquals(0, activity.playlist.getCurrentIndex());
        assertFalse(host.audio.hasTrack());
        // No delivered action may contain "audio.action", which shows nothing was sent to the
        // service.
        assertTrue(host.delivered.stream().noneMatch(action -> action != null && action.contains("audio.action")));
    }

    @Test
    public void draggingTheSeekBarSeeksAndTheTimeFollows() {
        final Audio49851 activity = host.start();
        host.tap(activity, 0);
        final SeekBar seekBar = activity.seekBar;
        // Calling the listener with fromUser true imitates a drag: 500 seeks the service but still
        // formats as 0:00, while 1000 is the first value shown as 0:01.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        host.run();
        assertEquals(500, host.audio.getPosition());
        assertEquals("0:00", text(activity, R.id.time_current));
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        host.run();
        assertEquals("0:01", text(activity, R.id.time_current));
        // One more second of playback from 1000 must bring the bar to at least 1500.
        host.later(1000);
        assertTrue("the per-second updater moves the bar", activity.seekBar.getProgress() >= 1500);
    }

    @Test
    public void aLiveStreamIsNotSeekable() {
        final Audio49851 activity = host.start();
        // A STREAM item plays through playTrack but reports isSeekable as false.
        final AudioItem stream = new AudioItem("http://127.0.0.1:1/live", "Radio", "", StreamType.STREAM, "", "", "");
        activity.playlist = new Playlist("Radio/list", "Radio", "", "", 0, new ArrayList<>(Arrays.asList(stream)));
        host.audio.setPlaylist(activity.playlist);
        activity.playTrack(0);
        host.run();
        assertTrue(host.audio.isPlaying());
        assertFalse(activity.isSeekable());
        final SeekBar seekBar = activity.seekBar;
        // Dragging to 1500 must not seek, so the position stays below 1500 while the shown time
        // reads 0:01.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertTrue(host.audio.getPosition() < 1500);
        assertEquals("0:01", text(activity, R.id.time_current));
    }

    @Test
    public void aSongThatEndsGoesOnAsTheRepeatModeSays() {
        final Audio49851 activity = host.start();
        // Row 2 is the last of the three songs; DURATION plus 100 ms lets it finish, and with
        // repeat OFF playback stops.
        host.tap(activity, 2);
        host.later(Host.DURATION + 100);
        assertEquals("OFF stops after the last song", PlayerState.Stopped, host.audio.getState());

        // One click sets ONE_TRACK, so the ending song starts again at index 2.
        host.click(activity, R.id.indicator_repeat_box);
        host.tap(activity, 2);
        host.later(Host.DURATION + 100);
        assertEquals("ONE_TRACK replays it", 2, activity.playlist.getCurrentIndex());
        assertTrue(host.audio.isPlaying());

        // A second click sets ALL_TRACKS; the song ending is the last one, so playback wraps to
        // index 0.
        host.click(activity, R.id.indicator_repeat_box);
        host.later(Host.DURATION + 100);
        assertEquals("ALL_TRACKS wraps", 0, activity.playlist.getCurrentIndex());
        assertTrue(host.audio.isPlaying());
    }

    @Test
    public void aShuffledPlaylistPlaysEachSongOnceBeforeItEnds() {
        final Audio49851 activity = host.start();
        // With shuffle on, play starts at the first entry of the shuffled order, so there is no
        // previous song to move to.
        host.click(activity, R.id.indicator_shuffle_box);
        host.click(activity, R.id.play);
        assertFalse("Play on start begins the shuffled order", activity.playlist.moveToPrevious());
        final java.util.Set<String> played = new java.util.HashSet<>();
        // Each of the three songs is played to its end, giving three distinct titles; repeat OFF
        // then stops playback after the third.
        for (int i = 0; i < 3; i++) {
            played.add(host.audio.getTitle());
            host.later(Host.DURATION + 100);
        }
        assertEquals(3, played.size());
        assertEquals(PlayerState.Stopped, host.audio.getState());
    }

    @Test
    public void aSongThatCantBePlayedPutsTheErrorInTheTitle() {
        // A media info provider that returns null for every source makes playing fail, so the tap
        // ends Stopped with the error text in the title.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        final Audio49851 activity = host.start();
        host.tap(activity, 0);
        assertEquals(PlayerState.Stopped, host.audio.getState());
        assertEquals("Unable to play Placeholder song 1.", text(activity, R.id.track_title));
    }

    @Test
    public void goToCurrentTrackShowsItsToast() {
        final Audio49851 activity = host.start();
        // Before any song plays, the item only shows a toast.
        host.menuItem(activity, R.id.goto_current_track);
        assertEquals("No song is playing.", ShadowToast.getTextOfLatestToast());
        // Thirty songs, so that the playing row can be scrolled out of sight.
        final AudioItem song = activity.playlist.getItem(0);
        // The loop starts at 3 because the playlist already holds three songs; the same AudioItem
        // fills rows 3 to 29.
        for (int i = 3; i < 30; i++) {
            activity.playlist.getTracks().add(song);
        }
        ((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
        host.tap(activity, 21);
        final ListView list = activity.getListView();
        // Scrolling back to the top and running pending work puts row 21 out of sight, which the
        // next check needs.
        list.setSelection(0);
        host.run();
        assertTrue("the playing row is out of sight", list.getLastVisiblePosition() < 21);
        ShadowToast.reset();
        // With a song playing, the item scrolls the list to it and shows no toast.
        host.menuItem(activity, R.id.goto_current_track);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(list.getFirstVisiblePosition() <= 21 && 21 <= list.getLastVisiblePosition());
        // After stop there is no current song again, so the toast returns.
        host.menuItem(activity, R.id.stop);
        host.menuItem(activity, R.id.goto_current_track);
        assertEquals("No song is playing.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRecreatedScreenShowsThePlayingSongAgain() {
        host.start();
        // The tap uses the controller's current activity because recreate replaces it; the new
        // instance must rebuild the title, pause button and seek bar maximum from the playing
        // song.
        host.tap(host.controller.get(), 1);
        host.controller.recreate();
        host.run();
        final Audio49851 activity = host.controller.get();
        assertEquals("Placeholder song 2", text(activity, R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(Host.DURATION, activity.seekBar.getMax());
        assertTrue(activity.isPlayingPlaylist());
    }

    @Test
    public void advanceAndPreviousAtBothEnds() {
        final ArrayList<AudioItem> songs = new ArrayList<>();
        for (String uri : new String[]{"a", "b", "c"}) {
            songs.add(new AudioItem(uri, uri, "", StreamType.LOCAL, "", "", ""));
        }
        final Playlist playlist = new Playlist("F/p", "P", "", "", 0, songs);
        // A fresh playlist has no current song, so the first advance lands on index 0.
        assertTrue(playlist.advance(NextTrigger.MANUAL));
        assertEquals("no current song starts at the first", 0, playlist.getCurrentIndex());
        assertFalse("OFF stays at the start", playlist.moveToPrevious());
        playlist.setCurrentIndex(2);
        // At index 2 with OFF, a completion advance returns false and keeps the index.
        assertFalse("OFF stays at the end", playlist.advance(NextTrigger.COMPLETION));
        assertEquals(2, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK repeats only on COMPLETION; a MANUAL advance from the last index wraps to 0.
        assertTrue(playlist.advance(NextTrigger.COMPLETION));
        assertEquals("an ending song repeats", 2, playlist.getCurrentIndex());
        assertTrue(playlist.advance(NextTrigger.MANUAL));
        assertEquals("next still moves on", 0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: previous from 0 reaches 2, and completion from 2 reaches 0.
        assertTrue(playlist.moveToPrevious());
        assertEquals("the start wraps to the end", 2, playlist.getCurrentIndex());
        assertTrue(playlist.advance(NextTrigger.COMPLETION));
        assertEquals("the end wraps to the start", 0, playlist.getCurrentIndex());

        // An empty playlist has nothing to advance to, and getItem past the end returns null
        // instead of throwing.
        assertFalse(new Playlist("F/q", "Q", "", "", 0, new ArrayList<AudioItem>()).advance(NextTrigger.MANUAL));
        assertNull(playlist.getItem(3));
    }

    @Test
    public void timeFormatter() {
        // format takes milliseconds and writes whole minutes and zero-padded seconds with no hour
        // field: 65000 gives 1:05, and 3700999 is 3700 s, that is 61 min 40 s, with the 999 ms
        // dropped.
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65000));
        assertEquals("61:40", TimeFormatter.format(3700999));
    }
}
