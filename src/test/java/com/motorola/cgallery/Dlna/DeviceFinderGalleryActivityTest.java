/*
 * Drives the device finder end to end on the fixture's network of one server and one renderer.
 * Each test registers that network in its own temporary folder and opens the finder with an intent
 * like its callers'. It then checks the intents, result codes and files that follow. pickDevice
 * builds the finder, clicks row 0 of its list dialog and then the negative button, so the outcome
 * is read afterwards from the finder's result code and from next(), the activity it started.
 * idle() drains the main looper five times after each step so queued dialogs and broadcasts are
 * handled before any assertion.
 */
package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;

import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.util.BGUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceFinderGalleryActivityTest {
    /**
     * A fresh folder per test, so the server files written by register never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** The media-server button's search: the server found is picked and its folders open. */
    @Test
    public void findsTheServerAndOpensItsFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Intent search = new Intent(app, DeviceFinderGalleryActivity.class).putExtra("DeviceType", 2)
                .putExtra("Rescan", true);

        Activity finder = DlnaNetworkFixture.pickDevice(search);

        Intent browse = DlnaNetworkFixture.next(finder);
        assertEquals(StackGroupDlna.class.getName(), browse.getComponent().getClassName());
        assertEquals("Demo server", browse.getStringExtra("ServerName"));
        // The root object id is "0"; StackGroupDlnaTest lists the root's children under that same
        // parent id.
        assertEquals("0", browse.getStringExtra("parentobjid"));
        // Result code 1 is the answer to a pick, the same as for a renderer in the next test.
        assertEquals(1, shadowOf(finder).getResultCode());
    }

    /** A renderer picked from a playing screen answers 1 and opens nothing more; Cancel answers 2. */
    @Test
    public void answersTheRendererPickOrTheCancel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Intent renderers = new Intent(app, DeviceFinderGalleryActivity.class).putExtra("DeviceType", 3)
                .putExtra("Rescan", true).putExtra("RendererStarted", true);

        Activity picked = DlnaNetworkFixture.pickDevice(renderers);
        assertEquals(1, shadowOf(picked).getResultCode());
        assertTrue(picked.isFinishing());
        // Null means no further activity was started after the renderer pick.
        assertNull(DlnaNetworkFixture.next(picked));

        // Built directly instead of through pickDevice, so no row is clicked; pressing the
        // positive button with nothing picked gives result 2.
        Activity cancelled = Robolectric.buildActivity(DeviceFinderGalleryActivity.class, renderers).setup().get();
        DlnaNetworkFixture.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DlnaNetworkFixture.idle();
        assertEquals(2, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    /** Wi-Fi lost while browsing a server or picking a device: playback stops and the user goes home. */
    @Test
    public void sendsTheUserHomeWhenWifiIsLost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Intent servers = new Intent(app, DeviceFinderGalleryActivity.class).putExtra("DeviceType", 2)
                .putExtra("Rescan", true);
        Activity folders = Robolectric.buildActivity(StackGroupDlna.class,
                DlnaNetworkFixture.next(DlnaNetworkFixture.pickDevice(servers))).setup().get();
        // A second finder, copied from the search intent and marked as opened from the folder
        // screen, so both kinds of screen are live when Wi-Fi drops.
        Activity finder = Robolectric.buildActivity(DeviceFinderGalleryActivity.class,
                new Intent(servers).putExtra("frmStackGpDlna", true)).setup().get();
        DlnaNetworkFixture.idle();

        // A Wi-Fi NetworkInfo in the DISCONNECTED state, marked available, sent as the system's
        // network-state broadcast.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED)));
        DlnaNetworkFixture.idle();

        // Each screen must have started the Dashboard and be finishing; next() consumes that
        // screen's started intent.
        for (Activity screen : new Activity[] { folders, finder }) {
            assertEquals(Dashboard.class.getName(), DlnaNetworkFixture.next(screen).getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        boolean stopped = false;
        // The |= keeps the flag true once any broadcast so far carried the player-stop action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            stopped |= "com.motorola.dlna.service.playerstop".equals(sent.getAction());
        }
        assertTrue(stopped);
    }

    /** Copy to media server from a local picture's menu: the server picked gets the picture in its folder. */
    @Test
    public void uploadsALocalPictureIntoTheServerFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File local = mTmp.newFolder("local");
        DlnaNetworkFixture.picture(new File(local, "garden.png"));
        // Passing the local folder puts garden.png in the media provider; the returned server
        // folder is where the upload is checked.
        File server = DlnaNetworkFixture.register(app, mTmp.newFolder("server"), local);
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();

        BGUtils.uploadDlna(grid, new ArrayList<String>(Arrays.asList("garden")), id, "image/png", null, null,
                false, false);
        // The intent uploadDlna started is fed to pickDevice, and the check below shows the upload
        // reached the server folder.
        DlnaNetworkFixture.pickDevice(DlnaNetworkFixture.next(grid));

        // The copy lands at the server folder's root, beside Photos rather than in it.
        assertTrue(new File(server, "garden.png").isFile());
    }
}
