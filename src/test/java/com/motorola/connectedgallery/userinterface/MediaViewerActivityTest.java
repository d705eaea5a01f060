/*
 * Opens the media viewer from a timeline month, from the folder views and from the Slideshow menu.
 * It checks the item shown, its date line, the video play intent and the scroller's end stop. Each
 * step builds the next activity from the intent the previous one started. It then settles both
 * loopers through MediaExplorerActivityTest.settle before reading views. computerInFolders and
 * assertSlideshowPlaysFromTheFirstPicture hold the navigation that several tests share.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;
import com.zecter.api.parcelable.ZumoVideo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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
        // Two January pictures, pic0 on the 2nd and pic1 on the 20th.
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
        // Position 1 is the second picture, which the viewer is expected to show as pic1.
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
        assertSlideshowPlaysFromTheFirstPicture(explorer);
    }

    /** From the explorer's root, a month's video opens in the viewer, whose video icon plays it. */
    @Test
    public void videoIconPlaysTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File clip = new File(mFolder.getRoot(), "clip.mp4");
        // A 64-byte file of zeros with an .mp4 name, dated 20 January, beside pic0 dated 2
        // January, so both fall in the same month.
        Files.write(clip.toPath(), new byte[64]);
        clip.setLastModified(new GregorianCalendar(2020, 0, 20, 12, 0).getTimeInMillis());
        RemoteComputers.add(app, mFolder.getRoot(), new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis());
        MediaExplorerActivity root = Robolectric.buildActivity(MediaExplorerActivity.class,
                MediaExplorerActivityTest.root(app, UIStateType.REMOTE_TIMELINE)).setup().get();
        MediaExplorerActivityTest.settle();
        ((GridView) root.findViewById(R.id.cg_single_group_grid)).performItemClick(null, 0, 0);
        MediaExplorerActivity month = Robolectric.buildActivity(MediaExplorerActivity.class,
                shadowOf(root).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        ((GridView) month.findViewById(R.id.cg_single_group_grid)).performItemClick(null, 1, 1);
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(month).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        assertEquals("clip", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());

        // The second video indicator starts a play intent. Its parcelable video is checked for the
        // computer's id and the clip's name without extension.
        viewer.findViewById(R.id.video_indicator_2).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.zecter.droid.activities.video.PLAY", play.getAction());
        ZumoVideo video = play.getParcelableExtra("com.zecter.droid.activities.video.zumo_video");
        assertEquals(RemoteComputers.ID, video.mServerId);
        assertEquals("clip", video.mName);
    }

    /** From the explorer's root: Folders > the computer, which holds the folder Holiday of pictures. */
    private MediaExplorerActivity computerInFolders(Application app, long... takenTimes) throws Exception {
        // The pictures go into a Holiday sub-folder. add then writes no pictures of its own, so
        // the computer's top level holds just that folder.
        RemoteComputers.pictures(mFolder.newFolder("Holiday"), takenTimes);
        RemoteComputers.add(app, mFolder.getRoot());
        MediaExplorerActivity explorer = Robolectric.buildActivity(MediaExplorerActivity.class,
                MediaExplorerActivityTest.root(app, UIStateType.REMOTE_COMBINED_AGGREGATE)).setup().get();
        MediaExplorerActivityTest.settle();
        ((GridView) explorer.findViewById(R.id.cg_single_group_grid)).performItemClick(null, 0, 0);
        MediaExplorerActivityTest.settle();
        return explorer;
    }

    /** Folders > the computer > Holiday > a picture opens the viewer on it, with its date. */
    @Test
    public void pictureOfAFolderOpensWithItsDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long taken = new GregorianCalendar(2020, 0, 20, 12, 0).getTimeInMillis();
        MediaExplorerActivity explorer = computerInFolders(app, 1577966400000L, taken);
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        // Position 0 is Holiday. Opening it lists pic0 and pic1, and position 1 then opens pic1.
        grid.performItemClick(null, 0, 0);
        MediaExplorerActivityTest.settle();
        grid.performItemClick(null, 1, 1);

        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        assertEquals("pic1", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
        // The expected text is built with the same DateUtils call and flags, so the check does not
        // depend on locale or time zone.
        assertEquals(DateUtils.formatDateTime(app, taken, 527121 /* the viewer's date line */),
                ((TextView) viewer.findViewById(R.id.date_taken_text)).getText().toString());
    }

    /** The viewer's scroller, sent past the end of its three slots, stops at the end and reports it done. */
    @Test
    public void scrollPastTheEndCompletes() throws Exception {
        MediaExplorerActivity explorer = computerInFolders(RuntimeEnvironment.getApplication(), 1577966400000L);
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        // Opens Holiday, then its only picture at position 0.
        grid.performItemClick(null, 0, 0);
        MediaExplorerActivityTest.settle();
        grid.performItemClick(null, 0, 0);
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        // A one-element array so the lambda can set it.
        boolean[] done = {false};
        viewer.mImageContainer.setOnSmoothScrollCompleteListener(() -> done[0] = true);
        // Asks for three display widths while the container holds three slots, so its farthest
        // scroll is two widths.
        viewer.mImageContainer.smoothScrollToWithListener(viewer.mDisplayWidth * 3, 0);
        // One second of main-looper time lets the smooth scroll run to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The scroll stops at two widths, for example 960 for a 480-pixel display, and the
        // listener has still fired.
        assertEquals(viewer.mDisplayWidth * 2, viewer.mImageContainer.getScrollX());
        assertTrue(done[0]);
    }

    /** Folders > the computer > long-press Holiday > Slideshow plays the folder's pictures. */
    @Test
    public void slideshowPlaysAFolder() throws Exception {
        // Two pictures in Holiday, pic0 and pic1.
        MediaExplorerActivity explorer = computerInFolders(RuntimeEnvironment.getApplication(),
                1577966400000L, 1578052800000L);
        ((GridView) explorer.findViewById(R.id.cg_single_group_grid)).getChildAt(0).performLongClick();
        assertSlideshowPlaysFromTheFirstPicture(explorer);
    }

    /** The explorer's Slideshow menu opens the viewer playing a slideshow from pic0. */
    private static void assertSlideshowPlaysFromTheFirstPicture(MediaExplorerActivity explorer) {
        // The Slideshow menu item starts the viewer.
        explorer.onMenuItemSelected(0, new RoboMenuItem(R.id.slideshow));
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(explorer).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        // The slideshow is running right after setup, starting from pic0, the first picture.
        assertTrue(viewer.mIsSlideshowPlaying);
        assertEquals("pic0", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
    }
}
