/*
 * Tests the gallery settings screen as opened by BGUtils.launchSettings. It checks that two
 * preference keys are absent and that the third slideshow interval is stored as "5" seconds. It
 * also checks that the auto-upload link starts AutoUploadPreferences. The static click helper is
 * shared with the dock settings test.
 */
package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.motorola.cgallery.util.BGUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GallerySettingsTest {
    /** The chosen slideshow interval is stored as seconds under the key the slideshow viewers read. */
    @Test
    public void slideshowIntervalIsStoredForTheViewers() {
        // A blank activity serves only as the starting point whose started intent is then
        // captured.
        Activity home = Robolectric.setupActivity(Activity.class);
        BGUtils.launchSettings(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        GallerySettings settings = Robolectric.buildActivity(GallerySettings.class, intent).setup().get();
        assertNull(settings.findPreference("pref_gallery_dsm_flag"));
        assertNull(settings.findPreference("hux_vmm_settings_key"));

        click(settings, "pref_gallery_slideshow_interval_key");
        // Index 2 is the third entry in the interval list; the assertion below checks that it
        // stores 5 seconds.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The preference holds seconds as text, so "5" times 1000 is 5000 ms. If nothing were
        // stored, the default "2" would give 2000 and fail.
        assertEquals(5000, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(settings)
                .getString("pref_gallery_slideshow_interval_key", "2")) * 1000);

        click(settings, settings.getString(R.string.autoupl_pref_settings_link_key));
        assertEquals(AutoUploadPreferences.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Only top-level rows in the list adapter are searched. It idles the main looper after the
     * click so that any dialog or started activity is ready for the caller. A missing key fails
     * with an AssertionError naming it.
     */
    public static void click(android.preference.PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }
}
