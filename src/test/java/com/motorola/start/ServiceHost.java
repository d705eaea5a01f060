package com.motorola.start;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs started services as the device does; Robolectric only records them. Each start whose
 * component or action resolves to a service of the app's manifest reaches that service's
 * onStartCommand on the main looper: the service is created at its first start and again after
 * it has stopped itself (the stopped one is destroyed first). A start that resolves to a
 * stand-in's service (put here by its host, as DlnaHost does) reaches the stand-in.
 */
public final class ServiceHost {
    private static final Map<ComponentName, Service> sStandIns = new HashMap<ComponentName, Service>();
    private static final Map<ComponentName, ServiceController<? extends Service>> sRunning =
            new HashMap<ComponentName, ServiceController<? extends Service>>();
    private static int sStartId;

    private ServiceHost() {
    }

    /** Hooks Robolectric's record of started services once per test (a new record forgets the services). */
    @SuppressWarnings("unchecked")
    public static void register(Application app) {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("startedServices");
            field.setAccessible(true);
            List<Intent.FilterComparison> started = (List<Intent.FilterComparison>) field.get(instrumentation);
            if (started instanceof Starts) {
                return;
            }
            sStandIns.clear();
            sRunning.clear();
            field.set(instrumentation, new Starts(started));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in that serves the starts resolving to name. */
    public static void serve(Application app, ComponentName name, Service standIn) {
        register(app);
        sStandIns.put(name, standIn);
    }

    /**
     * The record, which also hands each start to its service, posted as the platform would.
     * Robolectric records binds here too: only the entries startService adds are starts.
     */
    private static class Starts extends ArrayList<Intent.FilterComparison> {
        Starts(List<Intent.FilterComparison> started) {
            super(started);
        }

        @Override
        public boolean add(Intent.FilterComparison start) {
            for (StackTraceElement caller : new Throwable().getStackTrace()) {
                if (caller.getClassName().equals(ShadowInstrumentation.class.getName())) {
                    if (!caller.getMethodName().equals("startService")) {
                        return super.add(start);
                    }
                    break;
                }
            }
            final Intent intent = new Intent(start.getIntent());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Service service = serviceFor(intent);
                    if (service != null) {
                        service.onStartCommand(intent, 0, ++sStartId);
                    }
                }
            });
            return super.add(start);
        }
    }

    @SuppressWarnings("unchecked")
    private static Service serviceFor(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo found = app.getPackageManager().resolveService(intent, 0);
        if (found == null) {
            return null;
        }
        ComponentName name = new ComponentName(found.serviceInfo.packageName, found.serviceInfo.name);
        if (sStandIns.containsKey(name) || !name.getPackageName().equals(app.getPackageName())) {
            return sStandIns.get(name);
        }
        ServiceController<? extends Service> running = sRunning.get(name);
        if (running != null && shadowOf(running.get()).isStoppedBySelf()) {
            sRunning.remove(name);
            running.destroy(); // runs the main looper: a start posted meanwhile may create the next one
            running = sRunning.get(name);
        }
        if (running == null) {
            try {
                running = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()));
            } catch (ClassNotFoundException e) {
                return null;
            }
            sRunning.put(name, running); // before create, which runs the main looper too
            running.create();
        }
        return running.get();
    }
}
