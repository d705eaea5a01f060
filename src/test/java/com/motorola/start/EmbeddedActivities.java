package com.motorola.start;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.util.ReflectionHelpers;

/**
 * Lets an ActivityGroup start its embedded activities (LocalActivityManager) under Robolectric: the
 * device's SDK-sandbox check of API 35 asks the system context, which Robolectric does not have, so
 * the check is switched off as on a device without the SDK sandbox.
 */
public final class EmbeddedActivities {
    private EmbeddedActivities() {
    }

    public static void allow() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }
}
