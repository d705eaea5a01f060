package com.motorola.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets an ActivityGroup (LocalActivityManager) run its embedded activities under Robolectric as a
 * device does; both shadows are named in robolectric.properties.
 */
public final class EmbeddedActivities {
    private EmbeddedActivities() {
    }

    /** An embedded activity's parent is the group it was attached to (Robolectric keeps its own). */
    @Implements(Activity.class)
    public static class ParentShadow extends ShadowActivity {
        @RealObject
        private Activity mActivity;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.getField(mActivity, "mParent");
        }
    }

    /** No SDK sandbox here: API 35 asks the system context, which Robolectric does not have. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class SandboxShadow {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
