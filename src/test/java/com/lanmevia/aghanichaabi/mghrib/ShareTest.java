package com.lanmevia.aghanichaabi.mghrib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Host host = new Host();

    private static String shared(Audio49851 activity) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theContextMenuSharesASongWithItsTags() {
        final Audio49851 activity = host.start();
        host.contextItem(activity, 4, 0);
        assertEquals("Listening to Placeholder song 1", shared(activity));
        activity.playlist = new Playlist("Audio49851/list", "T", "", "", 0, new ArrayList<>(Arrays.asList(
                new AudioItem("a.wav", "Song", "", StreamType.LOCAL, "", "Album", "1999"),
                new AudioItem("http://127.0.0.1:9/live", "Radio", "", StreamType.STREAM, "Host", "", ""))));
        host.contextItem(activity, 4, 0);
        assertEquals("Listening to Song (Album, 1999)", shared(activity));
        host.contextItem(activity, 4, 1);
        assertEquals("a stream adds its address", "Listening to Radio (Host) http://127.0.0.1:9/live", shared(activity));
    }

    @Test
    public void theOptionsMenuSharesThePlayingSong() {
        final Audio49851 activity = host.start();
        host.menuItem(activity, R.id.share);
        assertEquals("with no song, the app", "Listening to Aghani Chaabi Mghrib", shared(activity));
        activity.playlist.setCurrentIndex(2);
        host.menuItem(activity, R.id.share);
        assertEquals("the list's current song", "Listening to Placeholder song 3", shared(activity));
        host.tap(activity, 1);
        host.menuItem(activity, R.id.share);
        assertEquals("Listening to Placeholder song 2", shared(activity));
    }

    @Test
    public void theShareItemsProviderGetsTheHistoryFileAndTheIntent() {
        final Audio49851 activity = host.start();
        host.tap(activity, 0);
        final MenuWrapper menu = new MenuWrapper(new MenuBuilder(activity));
        activity.onCreateOptionsMenu(menu);
        final Object provider = menu.findItem(R.id.share).getActionProvider();
        assertTrue(provider instanceof ShareActionProvider);
        final String history = ReflectionHelpers.getField(provider, "mShareHistoryFileName");
        assertEquals("share_history.xml", history);
        final Object model = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(getClass().getClassLoader(), "com.actionbarsherlock.widget.ActivityChooserModel"),
                "get", ReflectionHelpers.ClassParameter.from(android.content.Context.class, activity),
                ReflectionHelpers.ClassParameter.from(String.class, history));
        final Intent intent = ReflectionHelpers.callInstanceMethod(model, "getIntent");
        assertEquals("Listening to Placeholder song 1", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
