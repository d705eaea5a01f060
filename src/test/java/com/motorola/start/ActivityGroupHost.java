package com.motorola.start;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device gives an activity group's children (LocalActivityManager, which launches them
 * through ActivityThread with a context of their own): no SDK sandbox, their group as getParent(),
 * and the device's accounts (the application's AccountManager) in every context.
 * NoSandbox and GroupParent apply to every test (robolectric.properties); SharedAccounts is named
 * with @Config(shadows = ...) by the tests that need it.
 */
public final class ActivityGroupHost {
    private ActivityGroupHost() {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @Implements(AccountManager.class)
    public static class SharedAccounts extends ShadowAccountManager {
        @RealObject
        private AccountManager mReal;

        @Implementation
        @Override
        protected Account[] getAccounts() {
            AccountManager device = AccountManager.get(RuntimeEnvironment.getApplication());
            return device == mReal ? super.getAccounts() : device.getAccounts();
        }
    }

    @Implements(Activity.class)
    public static class GroupParent extends ShadowActivity {
        @RealObject
        private Activity mReal;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : ReflectionHelpers.<Activity>getField(mReal, "mParent");
        }
    }
}
