package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.blur.util.os.MyLooper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaExplorerActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(MyLooper.singleton()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String title(GridView grid, int position) {
        View card = grid.getAdapter().getView(position, null, grid);
        return ((TextView) card.findViewById(R.id.group_title_text)).getText().toString();
    }

    @Test
    public void timelineGroupsByMonthFoldersShowTheComputerAndTheChooserFiltersIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(),
                new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 0, 20, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
        Intent start = new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.SWITCHABLE_MODE.ordinal())
                .putExtra("SWITCHABLE_STATES", new int[] {UIStateType.REMOTE_TIMELINE.ordinal(),
                        UIStateType.REMOTE_FOLDER.ordinal(), UIStateType.REMOTE_LOCATION.ordinal(),
                        UIStateType.REMOTE_COMBINED_AGGREGATE.ordinal()})
                .putExtra("SWITCH_TO_STATE", UIStateType.REMOTE_TIMELINE.ordinal());
        ActivityController<MediaExplorerActivity> controller =
                Robolectric.buildActivity(MediaExplorerActivity.class, start).setup();
        settle();
        MediaExplorerActivity explorer = controller.get();
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mar 2020", title(grid, 0));
        assertEquals("Jan 2020", title(grid, 1));

        explorer.findViewById(R.id.view_header).performClick();
        GridView states = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.flyer_grid_view);
        states.performItemClick(null, 1, 1);
        controller.pause().newIntent(shadowOf(explorer).getNextStartedActivity()).resume();
        settle();
        grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Desk", title(grid, 0));

        // The computer chooser: unchecking the only computer empties the folders.
        explorer.findViewById(R.id.motoconnect_launch_button).performClick();
        Dialog computers = ShadowDialog.getLatestDialog();
        ListView list = (ListView) computers.findViewById(R.id.motoconnect_computerlist);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        computers.dismiss();
        settle();
        assertEquals(0, grid.getAdapter().getCount());
    }
}
