/*
 * Drives the first-run flow through real activities. A dashboard tile starts the setup screen. Its
 * Continue button stores the first-launch flag as false and returns to the dashboard. After that,
 * the same tile starts the media explorer. Each screen is built from the intent the previous one
 * recorded as started, so the test follows the app's own navigation. A temporary folder registered
 * as one remote computer gives the explorer exactly one grid entry.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.motorola.cgallery.Dashboard;
import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MotoconnectCGSetupTest {
    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so the registered
     * computer's folder never carries over between tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** First run: Continue ends the setup; "My computers" then opens the explorer's folders. */
    @Test
    public void continueEndsTheFirstRunAndMyComputersOpensTheExplorer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(R.id.launch_mc_setup).performClick();
        MotoconnectCGSetup setup = Robolectric.buildActivity(MotoconnectCGSetup.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();

        setup.findViewById(R.id.continue_btn).performClick();
        // The default of true makes this fail if the key was never written, so it passes only when
        // Continue stored false.
        assertFalse(app.getSharedPreferences("com.motorola.connectedgallery", Context.MODE_PRIVATE)
                .getBoolean("FIRST_LAUNCH", true));
        Intent home = shadowOf(setup).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());

        // The dashboard is rebuilt from the returned intent. The tile now leads to the explorer
        // because the flag persists in shared preferences.
        dashboard = Robolectric.buildActivity(Dashboard.class, home).setup().get();
        dashboard.findViewById(R.id.launch_mc_setup).performClick();
        MediaExplorerActivity explorer = Robolectric.buildActivity(MediaExplorerActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        assertEquals(1, grid.getAdapter().getCount());

    }
}
