package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaViewerActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** A month of the timeline opens its pictures; tapping one shows it in the viewer. */
    @Test
    public void viewerShowsTheTappedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(),
                new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 0, 20, 12, 0).getTimeInMillis());
        Intent month = new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.REMOTE_TIMELINE_GROUPED.ordinal())
                .putExtra("TIMELINE_YEAR", 2020).putExtra("TIMELINE_MONTH", 1)
                .putExtra("GROUP_TITLE", "January 2020");
        MediaExplorerActivity explorer = Robolectric.buildActivity(MediaExplorerActivity.class, month)
                .setup().get();
        MediaExplorerActivityTest.settle();
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);

        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        assertEquals("pic1", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
    }

    /** The month's Slideshow menu plays its pictures in the viewer. */
    @Test
    public void slideshowPlaysTheMonth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L, 1578052800000L);
        MediaExplorerActivity explorer = Robolectric.buildActivity(MediaExplorerActivity.class,
                new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.REMOTE_TIMELINE_GROUPED.ordinal())
                .putExtra("TIMELINE_YEAR", 2020).putExtra("TIMELINE_MONTH", 1)).setup().get();
        MediaExplorerActivityTest.settle();
        explorer.onMenuItemSelected(0, new RoboMenuItem(R.id.slideshow));

        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        assertTrue(viewer.mIsSlideshowPlaying);
        assertEquals("pic0", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
    }
}
