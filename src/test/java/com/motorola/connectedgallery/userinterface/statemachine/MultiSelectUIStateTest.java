package com.motorola.connectedgallery.userinterface.statemachine;

import android.os.Handler;
import android.os.Looper;

import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MultiSelectUIStateTest {

    @Test
    public void selectionCountsPicksAndAllButTheUnpicked() {
        MultiSelectUIState state = new RemoteTimelineGroupedUIState(MediaExplorerActivity.class,
                2020, 1, MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED, "January",
                new Handler(Looper.getMainLooper()));

        state.addSelection(0);
        state.addSelection(2);
        state.removeSelection(2);
        assertTrue(state.isPositionSelected(0));
        assertFalse(state.isPositionSelected(2));
        assertEquals(1, state.getSelection().getCount());

        state.setAllSelected();
        state.removeSelection(1);
        assertTrue(state.isPositionSelected(0));
        assertFalse(state.isPositionSelected(1));
        assertTrue(state.isPositionSelected(5));
    }
}
