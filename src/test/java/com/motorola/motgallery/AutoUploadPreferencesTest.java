/*
 * Tests the auto-upload settings screen against its content providers. setUp registers the remote
 * host and inserts one auto-upload-capable computer, "Office" with id c1, so the computer list has
 * one entry. The enabling tests tick Enable, wait for the computer list, then pick or cancel it
 * and read the settings store back. A screen built afterwards must show the stored values. Other
 * tests seed the store directly and check what the screen displays, or open it with the
 * show-update extra.
 */
package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.motorola.motoconnect.api.SettingsStore;
import com.motorola.providers.media.remote.RemoteMediaStore;
import com.motorola.start.RemoteHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadPreferencesTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Registered before the insert below, which goes through the content resolver to the
        // RemoteServers URI.
        RemoteHost.register(mApp);
        ContentValues computer = new ContentValues();
        computer.put("remote_server_id", "c1");
        computer.put("remote_server_name", "Office");
        computer.put("remote_server_auto_upload_capable", 1);
        // The cache directory is an existing folder in the test application, used as the
        // computer's folder.
        computer.put("folder", mApp.getCacheDir().getAbsolutePath());
        mApp.getContentResolver().insert(RemoteMediaStore.RemoteServers.CONTENT_URI, computer);
    }

    /** Enabling asks for a computer; both go to the settings store and the screen shows them again. */
    @Test
    public void enablingStoresTheChosenComputer() {
        AlertDialog list = enableAndAwaitComputerList();
        // Item 0 is the only computer, "Office".
        shadowOf(list).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The store is read with getString, so the flag comes back as the text "true" and the
        // computer as its id "c1".
        assertEquals("true", setting("enabled"));
        assertEquals("c1", setting("upload_server_id"));
        // A new screen built after the choice shows the values reloaded from storage. Its summary
        // is the computer's name, not its id.
        AutoUploadPreferences again = Robolectric.setupActivity(AutoUploadPreferences.class);
        assertTrue(((CheckBoxPreference) again.findPreference(
                again.getString(R.string.autoupl_pref_enable_key))).isChecked());
        assertEquals("Office", again.findPreference(
                again.getString(R.string.autoupl_pref_computer_select_key)).getSummary());
    }

    /** Enabling, then cancelling the computer list, leaves auto upload off in the settings store too. */
    @Test
    public void cancellingTheComputerListLeavesAutoUploadOff() {
        AlertDialog list = enableAndAwaitComputerList();
        list.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store holds "false", so cancelling undid the enable in storage too, not only on the
        // checkbox.
        assertEquals("false", setting("enabled"));
        AutoUploadPreferences again = Robolectric.setupActivity(AutoUploadPreferences.class);
        assertFalse(((CheckBoxPreference) again.findPreference(
                again.getString(R.string.autoupl_pref_enable_key))).isChecked());
    }

    /** Ticks Enable on a new screen and returns the list of computers that it opens. */
    private static AlertDialog enableAndAwaitComputerList() {
        AutoUploadPreferences screen = Robolectric.setupActivity(AutoUploadPreferences.class);
        click(screen, screen.getString(R.string.autoupl_pref_enable_key));
        AlertDialog list = null;
        // Polls up to 100 times, 20 ms apart, about 2 seconds. Each round moves the clock, runs
        // due main-thread tasks and checks for the newest dialog. The result is null if no dialog
        // ever shows.
        for (int i = 0; i < 100 && list == null; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        }
        return list;
    }

    /** Flags stored as 1 read as set; the delay list selects the stored interval. */
    @Test
    public void storedChoicesShowOnTheScreen() {
        ContentValues values = new ContentValues();
        // The flag is stored as the integer 1 and the interval as 60000 ms, the way the screen
        // reads them back.
        values.put("upload_while_charging", 1);
        values.put("timer_interval", 60000);
        mApp.getContentResolver().update(SettingsStore.CONTENT_URI, values, null, null);
        AutoUploadPreferences screen = Robolectric.setupActivity(AutoUploadPreferences.class);
        assertTrue(((CheckBoxPreference) screen.findPreference(
                screen.getString(R.string.autoupl_pref_charging_only_key))).isChecked());
        ListPreference delay = (ListPreference) screen.findPreference(
                screen.getString(R.string.autoupl_pref_delay_key));
        // The delay list holds its values as strings, so 60000 ms selects the entry "60000". Its
        // summary is the one-minute label, since 60000 ms is one minute.
        assertEquals("60000", delay.getValue());
        assertEquals(screen.getString(R.string.autoupload_upload_delay_onemin), delay.getSummary());
    }

    /** Opened to tell the user the computer's software needs an update, the screen shows so. */
    @Test
    public void updateDialogTellsTheComputerNeedsAnUpdate() {
        android.content.Intent open = new android.content.Intent(mApp, AutoUploadPreferences.class)
                .putExtra("com.motorola.contracts.gallery.Intent.ExtraShowUpdateDialog", true);
        Robolectric.buildActivity(AutoUploadPreferences.class, open).setup();
        assertEquals(mApp.getString(R.string.autoupl_comp_software_needs_update_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Finds the preference row with this key in the list adapter and clicks it as a tap would,
     * throwing if none matches. It does not idle the main looper; the caller's polling loop does.
     */
    private static void click(AutoUploadPreferences screen, String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Reads one column of the store's first row as a string. getColumnIndexOrThrow fails the test
     * on an unknown column.
     */
    private String setting(String column) {
        Cursor c = mApp.getContentResolver().query(SettingsStore.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        String value = c.getString(c.getColumnIndexOrThrow(column));
        c.close();
        return value;
    }
}
