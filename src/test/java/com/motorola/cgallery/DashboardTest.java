/*
 * Starts the dashboard as the launcher does, clicks its buttons and checks the intents they start.
 * The second test covers the two routes of the remote-media button. Before FIRST_LAUNCH is stored
 * as false, it opens the setup screen flagged as a first launch. Afterwards it opens the media
 * explorer in switchable mode at the remote timeline.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.motorola.cgallery.Dlna.DeviceFinderGalleryActivity;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.MotoconnectCGSetup;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Resolves MAIN with LAUNCHER inside this package and takes the first match, which must be
     * Dashboard. It then builds the dashboard with that same intent.
     */
    private Dashboard launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        assertEquals(Dashboard.class.getName(), launcher.activityInfo.name);
        return Robolectric.buildActivity(Dashboard.class, main).setup().get();
    }

    /**
     * Clicks the view with this id and returns the intent it started, or null if the click started
     * nothing.
     */
    private Intent click(Dashboard dashboard, int id) {
        dashboard.findViewById(id).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        Dashboard dashboard = launch();
        Intent roll = click(dashboard, R.id.camera_roll);
        assertEquals(SingleGroup.class.getName(), roll.getComponent().getClassName());
        assertEquals(GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL, roll.getIntExtra(GlobalConfig.STACK_GROUP_TYPE, -1));
        Intent library = click(dashboard, R.id.my_library);
        assertEquals(MotoGalleryActivityGroup.class.getName(), library.getComponent().getClassName());
        // The library and network albums buttons open the same activity group; launch type 0 and 1
        // tell them apart.
        assertEquals(0, library.getIntExtra(MotoGalleryActivityGroup.LAUNCH_TYPE_EXTRA, -1));
        assertEquals(1, click(dashboard, R.id.network_albums)
                .getIntExtra(MotoGalleryActivityGroup.LAUNCH_TYPE_EXTRA, -1));
        assertEquals(MyFriends.class.getName(), click(dashboard, R.id.friends).getComponent().getClassName());
        assertEquals(DeviceFinderGalleryActivity.class.getName(),
                click(dashboard, R.id.media_server).getComponent().getClassName());
    }

    @Test
    public void remoteMediaGoesThroughItsSetupUntilTheSetupIsDone() {
        Dashboard dashboard = launch();
        Intent setup = click(dashboard, R.id.launch_mc_setup);
        assertEquals(MotoconnectCGSetup.class.getName(), setup.getComponent().getClassName());
        assertTrue(setup.getBooleanExtra(GlobalConfig.First_Launch, false));

        // commit writes synchronously, so the next click already reads false.
        dashboard.getSharedPreferences(GlobalConfig.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("FIRST_LAUNCH", false).commit();
        Intent explorer = click(dashboard, R.id.launch_mc_setup);
        assertEquals(MediaExplorerActivity.class.getName(), explorer.getComponent().getClassName());
        // Both states travel as enum ordinals, so reordering UIStateType changes these ints.
        assertEquals(UIStateType.SWITCHABLE_MODE.ordinal(), explorer.getIntExtra(GlobalConfig.INVOCATION_TYPE, -1));
        assertEquals(UIStateType.REMOTE_TIMELINE.ordinal(), explorer.getIntExtra("SWITCH_TO_STATE", -1));
    }
}
