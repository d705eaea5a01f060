/*
 * Puts the DLNA service stand-in (stubs/com/motorola/Dlna/service) on the Robolectric device, as
 * the device's DLNA service app would be: its services are installed in the package manager with
 * the actions the app starts (REMOTE_DF_SERVICE, ...) and binds (IDlnaXxx class names), binds of
 * them get the stand-in's binders, and starts reach the stand-in (through ServiceHost).
 * With -Ddlna.server.folder=DIR the network has one server whose content is DIR (and with
 * -Ddlna.renderer=NAME one renderer), and the device is on Wi-Fi.
 */
package com.motorola.start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.motorola.Dlna.service.DlnaBgDmcContentBrowser;
import com.motorola.Dlna.service.DlnaBgDmcPlayer;
import com.motorola.Dlna.service.DlnaDeviceFinder;
import com.motorola.Dlna.service.DlnaNetwork;
import com.motorola.Dlna.service.DlnaTransfer;
import com.motorola.contracts.dlna.service.IDlnaDeviceFinder;
import com.motorola.contracts.dlna.service.IDlnaDmcContentBrowser;
import com.motorola.contracts.dlna.service.IDlnaDmcPlayerService;
import com.motorola.contracts.dlna.service.IDlnaDownloader;
import com.motorola.contracts.dlna.service.IDlnaUploader;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;

import static org.robolectric.Shadows.shadowOf;

/**
 * Only static methods; register is the entry point that installs every DLNA service on the given
 * application.
 */
public final class DlnaHost {
    /**
     * Every component is placed in this package rather than the app under test, as when the
     * services belong to a separate app.
     */
    private static final String PACKAGE = "com.motorola.Dlna.service";

    private DlnaHost() {
    }

    public static void register(Application app) {
        // Without the property, or when it does not name an existing directory, no server,
        // renderer or Wi-Fi is set up, but the services below are still installed.
        String folder = System.getProperty("dlna.server.folder");
        if (folder != null && new File(folder).isDirectory()) {
            // For example, -Ddlna.server.folder=pics stores servers as Demo server=/abs/path/pics;
            // renderers is an empty string when dlna.renderer is not set. commit() writes before
            // the services are created below.
            app.getSharedPreferences(DlnaNetwork.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("servers", "Demo server=" + new File(folder).getAbsolutePath())
                    .putString("renderers", System.getProperty("dlna.renderer", "")).commit();
            onWifi(app);
            // Wi-Fi is set again on each activity's own context before it is created, so a
            // WifiManager obtained through that activity is connected as well.
            app.registerActivityLifecycleCallbacks(new WifiForActivities());
        }
        // Each service is built and created once here; the single transfer instance serves both
        // the download and the upload actions.
        Service finder = Robolectric.buildService(DlnaDeviceFinder.class).create().get();
        Service browser = Robolectric.buildService(DlnaBgDmcContentBrowser.class).create().get();
        Service player = Robolectric.buildService(DlnaBgDmcPlayer.class).create().get();
        Service transfer = Robolectric.buildService(DlnaTransfer.class).create().get();
        serve(app, finder, "com.motorola.Dlna.service.REMOTE_DF_SERVICE", IDlnaDeviceFinder.class);
        serve(app, browser, "com.motorola.Dlna.service.action.REMOTE_CONTENT_BROWSER", IDlnaDmcContentBrowser.class);
        serve(app, player, "com.motorola.Dlna.service.action.RENDERER_CONTROLLER", IDlnaDmcPlayerService.class);
        serve(app, transfer, DlnaTransfer.DOWNLOAD, IDlnaDownloader.class);
        serve(app, transfer, DlnaTransfer.UPLOAD, IDlnaUploader.class);
    }

    /** Installs the service for both actions, as the service app's manifest would declare it. */
    private static void serve(Application app, Service service, String startAction, Class<?> binder) {
        // The component name pairs the service package with the instance's own class name.
        ComponentName name = new ComponentName(PACKAGE, service.getClass().getName());
        ServiceHost.serve(app, name, service);
        IntentFilter filter = new IntentFilter(startAction);
        // The filter holds both the start action and the binder interface name, so an intent with
        // either action resolves to this service.
        filter.addAction(binder.getName());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // addServiceIfNotPresent lets the second call for the transfer service add only its extra
        // filter instead of a duplicate service.
        pm.addServiceIfNotPresent(name);
        pm.addIntentFilterForService(name, filter);
        Intent bind = new Intent(binder.getName()).setComponent(name);
        // onBind is called once here with the bind intent, and the binder it returns is recorded
        // for binds that match that intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
    }

    /** Associated with an access point, with an address: what the DLNA screens check. */
    private static void onWifi(Context context) {
        // Any failure, including an UnknownHostException from the address lookup, is rethrown
        // unchecked so callers declare nothing.
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A WifiInfo created by the shadow, whose fields are then set through that shadow.
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo s = shadowOf(info);
            s.setSSID("DLNA home");
            s.setBSSID("02:00:00:00:00:01");
            // A completed supplicant state, together with the BSSID and address, gives an
            // associated connection.
            s.setSupplicantState(SupplicantState.COMPLETED);
            // A literal IP address is parsed by getByName without a name lookup.
            s.setInetAddress(InetAddress.getByName("192.168.1.20"));
            shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
            // The enabled state and the connection info are both set on the same manager that this
            // context returns.
            shadowOf(wm).setConnectionInfo(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the pre-create callback does work; the other methods are empty because the interface
     * requires them.
     */
    private static class WifiForActivities implements Application.ActivityLifecycleCallbacks {
        /**
         * This runs before the activity's onCreate, so Wi-Fi checks made in onCreate already see
         * the connection.
         */
        public void onActivityPreCreated(Activity activity, Bundle state) {
            onWifi(activity);
        }

        public void onActivityCreated(Activity activity, Bundle state) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
