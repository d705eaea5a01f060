/*
 * Exercises the factory's remote timeline and folder queries against one computer that holds three
 * pictures. groupCounts turns a grouped timeline cursor into a sorted list of per-group image
 * counts, so the checks do not depend on the order of the groups. The offline test marks the
 * computer unavailable to show which queries honour the flag that hides offline computers. setUp
 * registers the computer before each test, so every test starts from the same three pictures.
 */
package com.motorola.connectedgallery.model;

import android.app.Application;
import android.database.Cursor;

import com.motorola.connectedgallery.utilities.DialogManager.DialogItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaCursorFactoryTest {
    /**
     * Only the computer that RemoteComputers.add registers in setUp.
     */
    private static final String[] SERVERS = {RemoteComputers.ID};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // GregorianCalendar months count from 0, so the calls below use 0 for January and 2 for
        // March.
        mApp = RuntimeEnvironment.getApplication();
        // Two pictures in January 2020, two weeks apart, and one in March 2020.
        RemoteComputers.add(mApp, mFolder.getRoot(),
                new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 0, 20, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
    }

    @Test
    public void timelineGroupsByMonthAndByWeek() {
        // By month, March holds 1 and January holds 2, which sort to [1, 2]. By week, the January
        // pictures are 18 days apart, so each of the three weeks holds one, giving [1, 1, 1].
        assertEquals(List.of(1, 2), groupCounts(DialogItem.TIMELINE_MONTH));
        assertEquals(List.of(1, 1, 1), groupCounts(DialogItem.TIMELINE_WEEK));
        // Month 1 here means January, counted from 1 unlike GregorianCalendar, so both January
        // pictures match.
        assertEquals(2, MediaCursorFactory.createRemoteTimelineCursor(mApp, SERVERS, false,
                2020, 1, MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED).getCount());
    }

    @Test
    public void offlineComputersAreHiddenOnlyWhenAsked() {
        // After this the computer is unavailable. Passing true hides its rows in the timeline and
        // folder queries, while passing false still returns all three pictures.
        RemoteComputers.setOnline(mApp, false);
        assertEquals(0, MediaCursorFactory.createRemoteTimelineCursor(mApp, SERVERS, true).getCount());
        assertEquals(3, MediaCursorFactory.createRemoteTimelineCursor(mApp, SERVERS, false).getCount());
        assertEquals(0, MediaCursorFactory.createRemoteFolderCursor(mApp, SERVERS,
                MediaCursorFactory.REMOTE_FOLDER_FILTER_DATE, true).getCount());
    }

    private List<Integer> groupCounts(DialogItem grouping) {
        RemoteMediaCursor groups = MediaCursorFactory.createRemoteTimelineGroupByCursor(mApp,
                SERVERS, false, grouping);
        // Image counts per group, read through MediaEntity from each row of the grouped cursor.
        List<Integer> counts = new ArrayList<Integer>();
        for (int i = 0; i < groups.getCount(); i++) {
            counts.add(MediaEntity.obtain(groups, i).getImageCount());
        }
        // Closed before returning, since only the counts are kept.
        groups.close();
        Collections.sort(counts);
        return counts;
    }
}
