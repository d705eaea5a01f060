/*
 * Exercises the selection bookkeeping of a multi-select state through a timeline state built for
 * January 2020. The first test uses the state alone, with no cursor or adapter, to cover single
 * picks and select-all with exceptions. The second gives it a timeline cursor over a registered
 * computer and an adapter. It then checks that saving and then deactivating clears both the mode
 * and the selection.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectUIStateTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Each call builds a fresh state, so tests share no selection. The handler posts to the main
     * looper, which Robolectric runs on the test thread.
     */
    private static RemoteTimelineGroupedUIState january() {
        return new RemoteTimelineGroupedUIState(MediaExplorerActivity.class,
                2020, 1, MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED, "January",
                new Handler(Looper.getMainLooper()));
    }

    @Test
    public void selectionCountsPicksAndAllButTheUnpicked() {
        MultiSelectUIState state = january();

        state.addSelection(0);
        state.addSelection(2);
        // Removing 2 after adding it leaves only 0, so the count is 1.
        state.removeSelection(2);
        assertTrue(state.isPositionSelected(0));
        assertFalse(state.isPositionSelected(2));
        assertEquals(1, state.getSelection().getCount());

        // Position 5 is never added and no cursor exists, yet it reads as selected. Select-all
        // works without an item count, and removeSelection then excludes single positions from it.
        state.setAllSelected();
        state.removeSelection(1);
        assertTrue(state.isPositionSelected(0));
        assertFalse(state.isPositionSelected(1));
        assertTrue(state.isPositionSelected(5));
    }

    /** A state saved in multi-select (the screen turns) and then deactivated leaves multi-select. */
    @Test
    public void deactivatingASavedStateLeavesMultiSelect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(), 1579521600000L);
        RemoteTimelineGroupedUIState state = january();
        // The field is set directly from the same package, before createAdapter builds the
        // adapter.
        state.mCursor = MediaCursorFactory.createRemoteTimelineCursor(app,
                new String[] {RemoteComputers.ID}, false, 2020, 1, MediaCursorFactory.UNDEFINED,
                MediaCursorFactory.UNDEFINED);
        state.createAdapter(app, null);
        state.enableMultiSelect(true);
        state.addSelection(0);

        state.onSave();
        state.deActivate();
        assertFalse(state.isMultiSelectMode());
        // The pick made before saving does not survive deactivation.
        assertEquals(0, state.getSelection().getCount());
    }
}
