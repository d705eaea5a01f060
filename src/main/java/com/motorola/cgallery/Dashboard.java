package com.motorola.cgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;

/**
 * The gallery's home screen: opens the camera roll, the local and network libraries, the
 * friends list, the DLNA media servers and the remote-media explorer, and announces itself to
 * the home-screen widget with {@link #ACTION_DASHBOARD_VIEWED}.
 */
public class Dashboard extends Activity implements View.OnClickListener {
    private static final String TAG = "Dashboard";

    public static final String ACTION_DASHBOARD_VIEWED = "com.motorola.cgallery.DASHBOARD_VIEWED";

    /** Preference of {@link GlobalConfig#PREFS_NAME} that the remote-media setup clears when done. */
    private static final String PREF_FIRST_LAUNCH = "FIRST_LAUNCH";

    private static final int[] BUTTONS = {
            R.id.camera_roll, R.id.my_library, R.id.network_albums, R.id.friends, R.id.media_server,
            R.id.launch_mc_setup
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_layout);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendBroadcast(new Intent(ACTION_DASHBOARD_VIEWED));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "onClick ", id);
        }
        if (id == R.id.camera_roll) {
            startActivity(new Intent(this, SingleGroup.class)
                    .putExtra(GlobalConfig.STACK_GROUP_TYPE, GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL));
        } else if (id == R.id.my_library) {
            launchLibrary(MotoGalleryActivityGroup.MY_LIBRARY_LAUNCH);
        } else if (id == R.id.network_albums) {
            launchLibrary(MotoGalleryActivityGroup.ONLINE_LIBRARY_LAUNCH);
        } else if (id == R.id.friends) {
            startActivity(new Intent(this, MyFriends.class));
        } else if (id == R.id.media_server) {
            startActivity(new Intent(this, com.motorola.cgallery.Dlna.DeviceFinderGalleryActivity.class));
        } else if (id == R.id.launch_mc_setup) {
            launchRemoteMedia();
        }
    }

    private void launchLibrary(int launchType) {
        startActivity(new Intent(this, MotoGalleryActivityGroup.class)
                .putExtra(MotoGalleryActivityGroup.LAUNCH_TYPE_EXTRA, launchType));
    }

    /** The remote-media explorer, through its setup while the setup has not been completed. */
    private void launchRemoteMedia() {
        SharedPreferences pref = getSharedPreferences(GlobalConfig.PREFS_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean(PREF_FIRST_LAUNCH, true)) {
            Intent setup = new Intent(this,
                    com.motorola.connectedgallery.userinterface.MotoconnectCGSetup.class);
            setup.putExtra(GlobalConfig.First_Launch, true);
            startActivityForResult(setup, com.motorola.cgallery.util.BGUtils.REQ_CODE_MC_SETUP);
        } else {
            // The explorer's root: the views its state flyout lists, opened on the last one used.
            int last = getSharedPreferences(GlobalConfig.REMOTE_SHARED_PREF, 0).getInt(
                    GlobalConfig.INVOCATION_TYPE, UIStateType.REMOTE_TIMELINE.ordinal());
            startActivity(new Intent(this, MediaExplorerActivity.class)
                    .putExtra(GlobalConfig.INVOCATION_TYPE, UIStateType.SWITCHABLE_MODE.ordinal())
                    .putExtra(StateSwitcherInterface.SWITCHABLE_STATES, new int[] {
                            UIStateType.REMOTE_TIMELINE.ordinal(), UIStateType.REMOTE_ALBUM.ordinal(),
                            UIStateType.REMOTE_LOCATION.ordinal(),
                            UIStateType.REMOTE_COMBINED_AGGREGATE.ordinal()})
                    .putExtra(StateSwitcherInterface.SWITCH_TO_STATE, last));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cgallery_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.camera) {
            startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } else if (id == R.id.dlnaDashMenu) {
            startActivity(new Intent(this, com.motorola.cgallery.Dlna.DeviceFinderGalleryActivity.class));
        } else if (id == R.id.gallerySettings) {
            com.motorola.cgallery.util.BGUtils.launchSettings(this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
