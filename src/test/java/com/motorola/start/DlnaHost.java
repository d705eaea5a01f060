/*
 * Puts the DLNA service stand-in (stubs/com/motorola/Dlna/service) on the Robolectric device, as
 * the device's DLNA service app would be: its services are installed in the package manager with
 * the actions the app starts (REMOTE_DF_SERVICE, ...) and binds (IDlnaXxx class names), binds of
 * them get the stand-in's binders, and starts reach the stand-in's onStartCommand on the main
 * looper, as do starts of the app's own DLNA services.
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
import android.os.Handler;
import android.os.Looper;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public final class DlnaHost {
    private static final String PACKAGE = "com.motorola.Dlna.service";
    private static final Map<String, Service> sByAction = new HashMap<String, Service>();
    private static final Map<String, Service> sOwn = new HashMap<String, Service>();
    private static int sStartId;

    private DlnaHost() {
    }

    public static void register(Application app) {
        String folder = System.getProperty("dlna.server.folder");
        if (folder != null && new File(folder).isDirectory()) {
            app.getSharedPreferences(DlnaNetwork.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("servers", "Demo server=" + new File(folder).getAbsolutePath())
                    .putString("renderers", System.getProperty("dlna.renderer", "")).commit();
            onWifi(app);
            app.registerActivityLifecycleCallbacks(new WifiForActivities());
        }
        sByAction.clear();
        sOwn.clear();
        Service finder = Robolectric.buildService(DlnaDeviceFinder.class).create().get();
        Service browser = Robolectric.buildService(DlnaBgDmcContentBrowser.class).create().get();
        Service player = Robolectric.buildService(DlnaBgDmcPlayer.class).create().get();
        Service transfer = Robolectric.buildService(DlnaTransfer.class).create().get();
        serve(app, finder, "com.motorola.Dlna.service.REMOTE_DF_SERVICE", IDlnaDeviceFinder.class);
        serve(app, browser, "com.motorola.Dlna.service.action.REMOTE_CONTENT_BROWSER", IDlnaDmcContentBrowser.class);
        serve(app, player, "com.motorola.Dlna.service.action.RENDERER_CONTROLLER", IDlnaDmcPlayerService.class);
        serve(app, transfer, DlnaTransfer.DOWNLOAD, IDlnaDownloader.class);
        serve(app, transfer, DlnaTransfer.UPLOAD, IDlnaUploader.class);
        hookStartService();
    }

    /** Installs the service for both actions, as the service app's manifest would declare it. */
    private static void serve(Application app, Service service, String startAction, Class<?> binder) {
        sByAction.put(startAction, service);
        ComponentName name = new ComponentName(PACKAGE, service.getClass().getName());
        IntentFilter filter = new IntentFilter(startAction);
        filter.addAction(binder.getName());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(name);
        pm.addIntentFilterForService(name, filter);
        Intent bind = new Intent(binder.getName()).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service.onBind(bind));
    }

    /**
     * Robolectric only records started services; a list that also hands each start to its
     * service, posted as the platform would, replaces the record.
     */
    @SuppressWarnings("unchecked")
    private static void hookStartService() {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("startedServices");
            field.setAccessible(true);
            List<Intent.FilterComparison> started = (List<Intent.FilterComparison>) field.get(instrumentation);
            field.set(instrumentation, new ArrayList<Intent.FilterComparison>(started) {
                @Override
                public boolean add(Intent.FilterComparison start) {
                    deliver(new Intent(start.getIntent()));
                    return super.add(start);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deliver(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Service service = intent.getAction() == null ? null : sByAction.get(intent.getAction());
                ComponentName c = intent.getComponent();
                if (service == null && c != null && c.getClassName().startsWith("com.motorola.cgallery.Dlna.")) {
                    service = ownService(c.getClassName());
                }
                if (service != null) service.onStartCommand(intent, 0, ++sStartId);
            }
        });
    }

    /** The app's own DLNA services live until they stop themselves. */
    @SuppressWarnings("unchecked")
    private static Service ownService(String name) {
        Service s = sOwn.get(name);
        if (s == null || shadowOf(s).isStoppedBySelf()) {
            try {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create().get();
            } catch (ClassNotFoundException e) {
                return null;
            }
            sOwn.put(name, s);
        }
        return s;
    }

    /** Associated with an access point, with an address: what the DLNA screens check. */
    private static void onWifi(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            ShadowWifiInfo s = shadowOf(info);
            s.setSSID("DLNA home");
            s.setBSSID("02:00:00:00:00:01");
            s.setSupplicantState(SupplicantState.COMPLETED);
            s.setInetAddress(InetAddress.getByName("192.168.1.20"));
            shadowOf(wm).setWifiState(WifiManager.WIFI_STATE_ENABLED);
            shadowOf(wm).setConnectionInfo(info);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class WifiForActivities implements Application.ActivityLifecycleCallbacks {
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
