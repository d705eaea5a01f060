package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.motorola.Dlna.service.DlnaTransfer;
import com.motorola.cgallery.Dashboard;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DlnaDownloaderAdminTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A List of object ids is one batch, from the progress screen or from the headless service. */
    @Test
    public void downloadsAListOfObjectsAsOneBatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Intent request = new Intent().putExtra("TransferMode", 1).putExtra("ServiceId", 1).putExtra("Title", "2 items")
                .putStringArrayListExtra("List", new ArrayList<String>(Arrays.asList("Photos/beach.png", "Photos/city.png")));

        Robolectric.buildActivity(DlnaDownloaderAdmin.class, new Intent(request).setClass(app, DlnaDownloaderAdmin.class))
                .setup();
        DlnaNetworkFixture.idle();
        assertEquals("beach.png city.png ", names(app));

        app.startService(new Intent(request).setClass(app, DlnaDownloaderActivity.class));
        DlnaNetworkFixture.idle();
        assertEquals("1_beach.png 1_city.png beach.png city.png ", names(app));
    }

    /** A running list of one item, cancelled while its progress screen shows, is told with the one-item wording. */
    @Test
    public void cancellingAListOfOneItemSaysThatItemIsCancelled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        app.startService(DlnaUtil.explicit(app, new Intent(DlnaTransfer.DOWNLOAD)).putExtra("TransferMode", 1)
                .putExtra("ServiceId", 1).putStringArrayListExtra("List", new ArrayList<String>(Arrays.asList("Photos/beach.png"))));
        DlnaDownloaderAdmin admin = Robolectric.buildActivity(DlnaDownloaderAdmin.class, new Intent(app, DlnaDownloaderAdmin.class)
                .putExtra("Viewer", true).putExtra("Batch", 1)).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the service takes the batch
        shadowOf(Looper.getMainLooper()).runOneTask(); // the screen connects while the batch runs
        admin.mDLNADfService.cancelDownload(1);
        DlnaNetworkFixture.idle();
        assertEquals("1" + app.getString(R.string.toast_downloadcancelled, app.getString(R.string.transfer_item)),
                ShadowToast.getTextOfLatestToast());
    }

    /** A notification for the running batch, delivered to the stopped screen of another batch, is the batch it then tracks. */
    @Test
    public void aBatchDeliveredToTheStoppedScreenIsTheOneItTracksOnItsRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        app.startService(DlnaUtil.explicit(app, new Intent(DlnaTransfer.DOWNLOAD)).putExtra("TransferMode", 1)
                .putExtra("ServiceId", 1).putStringArrayListExtra("List", new ArrayList<String>(Arrays.asList("Photos/beach.png"))));
        ActivityController<DlnaDownloaderAdmin> screen = Robolectric.buildActivity(DlnaDownloaderAdmin.class,
                new Intent(app, DlnaDownloaderAdmin.class).putExtra("Viewer", true).putExtra("Batch", 7)).create().start().resume();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the service takes the batch
        shadowOf(Looper.getMainLooper()).runOneTask(); // the screen connects while the batch runs
        screen.pause().stop().newIntent(new Intent(app, DlnaDownloaderAdmin.class).putExtra("Viewer", true).putExtra("Batch", 1));
        screen.get().mDLNADfService.cancelDownload(1);
        screen.restart().start().resume();
        DlnaNetworkFixture.idle();
        assertEquals("1" + app.getString(R.string.toast_downloadcancelled, app.getString(R.string.transfer_item)),
                ShadowToast.getTextOfLatestToast());
    }

    /** A sticky restart after the process was killed hands the headless service a null intent: it stops. */
    @Test
    public void headlessServiceStopsOnARestartWithNoIntent() throws Exception {
        DlnaNetworkFixture.register(RuntimeEnvironment.getApplication(), mTmp.newFolder("server"));
        DlnaDownloaderActivity service = Robolectric.setupService(DlnaDownloaderActivity.class);
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Started while Wi-Fi is not connected, the headless service opens the Dashboard. */
    @Test
    public void headlessServiceOpensTheDashboardWithoutWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startHeadlessWithoutWifi(app);
        assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Started while Wi-Fi is not connected, the headless service sends no download request. */
    @Test
    public void headlessServiceSendsNoRequestWithoutWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startHeadlessWithoutWifi(app);
        assertEquals("", names(app));
    }

    /** The server's pictures, and a request for one of them to the headless service on a device whose Wi-Fi is not connected. */
    private void startHeadlessWithoutWifi(Application app) throws Exception {
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        WifiInfo off = ShadowWifiInfo.newInstance();
        shadowOf(off).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(off);
        app.startService(new Intent(app, DlnaDownloaderActivity.class).putExtra("TransferMode", 1).putExtra("ServiceId", 1)
                .putStringArrayListExtra("List", new ArrayList<String>(Arrays.asList("Photos/beach.png"))));
        DlnaNetworkFixture.idle();
    }

    private static String names(Application app) {
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DISPLAY_NAME }, null, null, MediaStore.Images.Media.DISPLAY_NAME);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(0)).append(' ');
        c.close();
        return s.toString();
    }
}
