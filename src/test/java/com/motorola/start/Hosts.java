package com.motorola.start;

import android.app.Application;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Registers the host stand-ins of stubs/ with Robolectric, as the device would have them. */
public final class Hosts {
    private Hosts() {
    }

    public static void register(Application app, File pictures) {
        allowChildActivities();
        MediaHost.register(app, pictures);
        RemoteHost.register(app);
        OnlineHost.register(app);
        DlnaHost.register(app);
    }

    /**
     * Lets an ActivityGroup start its child activities (LocalActivityManager): Robolectric's
     * ActivityThread has no system context, which the SDK-sandbox check of API 35 reads, so that
     * check is turned off as it is on devices without the SDK sandbox.
     */
    public static void allowChildActivities() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }
}
