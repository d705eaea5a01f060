/*
 * Builds the gallery preference screen from an XML resource, wires click handlers that launch
 * activities in other packages, and hides entries that should not be shown. The two external
 * settings entries are wired only when they exist in the XML. The two quick-upload entries start
 * an action intent and ignore any launch failure. Two flag entries are always removed, and the VMM
 * entry is removed only when its settings package is not installed. A single pipeKeys flag decides
 * whether key down and up events reach the base activity or are consumed here; it is set true on
 * create, resume and restore, and false on pause, state save and destroy.
 */
package com.motorola.motgallery;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.userinterface.MotoconnectCGSetup;

public class GallerySettings extends PreferenceActivity {
    private static final String TAG = "GallerySettings";
    // when false, key events are swallowed instead of passed on to the activity
    private boolean pipeKeys = true;

    /**
     * Supplies the preference XML loaded in onCreate; it is protected and non-final, so a subclass
     * can return a different resource.
     */
    protected int resourceId() {
        return R.xml.gallery_preferences;
    }

    @Override
    public void onCreate(Bundle icicle) {
        // Set before anything else, so keys are forwarded while the screen is being built.
        pipeKeys = true;
        super.onCreate(icicle);
        // Must run before any findPreference call below, because every lookup here searches the
        // screen this call loads.
        addPreferencesFromResource(resourceId());
        Preference dlna = findPreference(getString(R.string.dlna_key));
        if(dlna != null) {
            dlna.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent mIntent = new Intent(Intent.ACTION_MAIN);
                    mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Targets an explicit component in another package rather than resolving the
                    // intent by action.
                    mIntent.setComponent(new ComponentName("com.motorola.Dlna", "com.motorola.Dlna.DlnaDmsSettings"));
                    startActivity(mIntent);
                    return true;
                }
            });
        }
        Preference cgPreference = findPreference(getResources().getString(R.string.motocast_settings_key));
        if (cgPreference != null) {
            cgPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final Intent settingsIntent = new Intent();
                    settingsIntent.setClassName("com.motorola.motoconnect", "com.motorola.motoconnect.activities.MCPreferencesActivity");
                    // Intent for a class in this app, carried as an extra of the outer intent
                    // under the key string below; only the outer intent is started here.
                    Intent learnMoreIntent = new Intent(getApplicationContext(), MotoconnectCGSetup.class);
                    settingsIntent.putExtra("com.motorola.activities.MotoConnectIntroActivity.Intent",
                                            learnMoreIntent);
                    startActivity(settingsIntent);
                    return true;
                }
            });
        }
        Preference quickUploadForPics = findPreference(getResources().getString(
                R.string.quick_upload_for_pics));
        // Unlike the two lookups above, this result is used without a null check, so the key must
        // exist in the loaded XML.
        quickUploadForPics.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent mIntent = new Intent("com.motorola.blur.socialshare.QUICK_UPLOAD_SETTINGS");
                // Any exception from the launch, such as no activity handling the action, is
                // swallowed, and the click is still reported as handled.
                try {
                    GallerySettings.this.startActivity(mIntent);
                } catch (Exception e) {
                }
                return true;
            }

        });
        Preference quickUploadForVideos = findPreference(getString(
                R.string.quick_upload_for_videos));
        quickUploadForVideos.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent("com.motorola.blur.socialshare.QUICK_UPLOAD_SETTINGS");
                // Same action as the pictures entry; the only difference is this extra, which
                // marks the request as video.
                intent.putExtra("uploadType", "video");

                try {
                    GallerySettings.this.startActivity(intent);
                } catch (Exception ex) {
                }

                return true;
            }

        });

        // Both flag entries are removed on every create, so they can stay in the XML but never
        // appear on screen.
        Preference pref_gallery_dsm_flag = getPreferenceScreen().findPreference("pref_gallery_dsm_flag");
        getPreferenceScreen().removePreference(pref_gallery_dsm_flag);

        Preference pref_gallery_customtagdialog_flag = getPreferenceScreen().
            findPreference("pref_gallery_customtagdialog_flag");
        getPreferenceScreen().removePreference(pref_gallery_customtagdialog_flag);
		
        if(!isHuxVmmSupported()) {//remove HuxVmm option from user setting when hux is not supported
            Preference pref_hux_vmm_settings = getPreferenceScreen().findPreference("hux_vmm_settings_key");
            if(pref_hux_vmm_settings != null)
                getPreferenceScreen().removePreference(pref_hux_vmm_settings);
        }
    }

    @Override
    public void onResume() {
        pipeKeys = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Keys are swallowed from pause until the next resume, so presses that arrive while the
        // activity goes to the background skip base handling.
        pipeKeys = false;
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        pipeKeys = true;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving state also turns forwarding off; a later restore or resume turns it back on.
        pipeKeys = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true reports the event as consumed, so when forwarding is off the base class
        // never sees it.
        if (pipeKeys) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (pipeKeys) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        pipeKeys = false;
        super.onDestroy();
    }
    /**
     * Detects the feature only by whether one package is installed; the GET_ACTIVITIES flag widens
     * the returned info, which is then discarded.
     */
    public boolean isHuxVmmSupported() {
        PackageManager manager = getPackageManager();
        if (manager == null) {
            return false;
        }

        try {
            manager.getPackageInfo("com.motorola.huxvmm.setting", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Logged at info level, but only when debug logging is enabled for the tag.
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"Hux Vmm is not supported"});
            return false;
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"Hux Vmm is supported"});
        return true;
    }
}
