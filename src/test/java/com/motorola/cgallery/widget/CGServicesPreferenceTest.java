/*
 * Checks CGServicesPreference inside a minimal PreferenceActivity that inflates R.xml.settings.
 * The test registers the DeviceSetup provider, adds three status services and accounts for only
 * two of them, starts the host, and then polls the main looper until the preference has filled in
 * asynchronously. Checks are toggled by clicking the preference's list row, as a user would, and
 * the looper is idled after each click so the click handlers have run before the asserts.
 */
package com.motorola.cgallery.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.DeviceSetupStandIn;
import com.motorola.motgallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CGServicesPreferenceTest {
    /** A preference screen showing R.xml.settings. */
    public static class Host extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // The settings resource must hold a preference keyed "providers" for the test's lookup
            // to find it.
            addPreferencesFromResource(R.xml.settings);
        }
    }

    /** Signed-in status services are listed; clearing one selects the others, "All" selects all. */
    @Test
    public void selectionFollowsTheChecks() {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = DeviceSetup.AUTHORITY;
        // Creating the provider with this authority routes the resolver inserts below to
        // DeviceSetupStandIn.
        Robolectric.buildContentProvider(DeviceSetupStandIn.class).create(info);
        long facebook = addStatusService(app, "facebook", "Facebook");
        long twitter = addStatusService(app, "twitter", "Twitter");
        // MySpace gets a service row but no account.
        addStatusService(app, "myspace", "MySpace");
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.facebook"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.twitter"));

        Host host = Robolectric.setupActivity(Host.class);
        CGServicesPreference services = (CGServicesPreference) host.findPreference("providers");
        // Polls up to 100 times with 20 ms sleeps, about two seconds, while the list fills in.
        for (int i = 0; i < 100 && services.getPreferenceCount() < 3; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, services.getPreferenceCount());
        // With nothing narrowed, the selection is expected to be null.
        assertNull(services.getSelectedAccounts());

        // Clearing twitter leaves facebook's provider id as the only selection, and the first
        // preference is then expected to be unchecked.
        click(host, Long.toString(twitter));
        assertEquals(Arrays.asList(facebook), services.getSelectedAccounts());
        assertFalse(((CheckBoxPreference) services.getPreference(0)).isChecked());

        // Key "-1" is the all entry; clicking it rechecks twitter and returns the selection to
        // null.
        click(host, "-1");
        assertTrue(((CheckBoxPreference) host.findPreference(Long.toString(twitter))).isChecked());
        assertNull(services.getSelectedAccounts());
    }

    /**
     * Inserts a provider row and a service row with capability 10 linked to it by providers_id;
     * the returned provider id is both a checkbox key and a value in the selection.
     */
    private static long addStatusService(Application app, String provider, String name) {
        ContentValues v = new ContentValues();
        v.put("provider", provider);
        v.put("pretty_name", name);
        long id = ContentUris.parseId(app.getContentResolver().insert(DeviceSetup.Providers.CONTENT_URI, v));
        v = new ContentValues();
        v.put("providers_id", id);
        v.put("capability", 10);
        app.getContentResolver().insert(DeviceSetup.Services.CONTENT_URI, v);
        return id;
    }

    /**
     * Finds the list row whose preference has this key and clicks it with a freshly made row view,
     * then idles the looper; an AssertionError is thrown when no row has the key.
     */
    private static void click(Host host, String key) {
        ListView list = host.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((android.preference.Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
