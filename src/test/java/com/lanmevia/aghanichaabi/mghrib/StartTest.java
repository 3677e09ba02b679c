package com.lanmevia.aghanichaabi.mghrib;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsSongs() {
        Host host = new Host();
        ActivityController<Audio49851> controller = Robolectric.buildActivity(Audio49851.class).setup();
        host.run();
        Audio49851 activity = controller.get();
        ListView list = activity.getListView();
        assertEquals(3, list.getAdapter().getCount());
    }
}
