/*
 * Provides a settings screen for automatic media upload: on or off, the destination computer, a
 * network restriction mode, a charging-only flag and an upload delay. Values are read from the
 * single settings row behind SettingsStore.CONTENT_URI and written back column by column by the
 * static push helpers, which also refresh the static mirror fields. The selected computer's
 * display name is kept apart from that row, in a private SharedPreferences file. onCreate wires
 * the preference listeners, onStart reloads stored values into the UI and creates the async query
 * handler, and onStop dismisses dialogs, closes the cursor, cancels queries and clears mActivity.
 * Static callbacks and the static Handler reach the live screen only through mActivity, so they do
 * nothing after onStop.
 */
package com.motorola.motgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.motorola.blur.util.Logger;
import com.motorola.checkinwrapper.CheckinLog;
import com.motorola.motoconnect.api.AutoUpload;
import com.motorola.motoconnect.api.SettingsStore;
import com.motorola.providers.media.remote.RemoteMediaStore;

/**
 * Static fields let the static helpers, the static outstanding-items callback and the static
 * Handler share state with whichever instance is current. That instance is published in mActivity
 * between onCreate/onStart and onStop.
 */
public class AutoUploadPreferences extends PreferenceActivity {

    private static final String TAG = "AutoUploadPreferences";

    // Static variables holding the current UI state
    private static Activity mActivity = null;
    /**
     * Resource-defined key of the enable checkbox, loaded in onCreate before findPreference uses
     * it.
     */
    private static String mAutoUploadCheckKey = null;
    /**
     * Mirror of the stored "enabled" column; pushEnabledSetting keeps it in step with what it
     * writes.
     */
    private static boolean mIsEnabled;
    /**
     * Stored "upload_server_id". Compared as a string with each row's remote_server_id to
     * preselect an entry in the computer list.
     */
    private static String mServerID;
    /**
     * Stored "upload_restrictions", expected to be one of VID_WIFI_ONLY, VID_PIC_WIFI_ONLY or
     * VID_PIC_NETWORK_OK.
     */
    private static int mDataRestrictions;
    /**
     * Mirror of the stored "upload_while_charging" column.
     */
    private static boolean mUploadWhileCharging;

    /**
     * Created lazily by getComputerName or pushComputerName and set to null in onStop, so the next
     * use fetches it again from the given Context.
     */
    private static SharedPreferences mSharedPrefs = null;
    /**
     * Editor cached by pushComputerName; it is cleared together with mSharedPrefs in onStop.
     */
    private static SharedPreferences.Editor mSharedPrefsEditor = null;

    // shared prefs names
    public static String AU_SHARED_PREF = "MCastAutoUploadPrefs";
    /**
     * Key of the computer name. When it is absent, getComputerName returns the default summary
     * string, and that string then means that no computer has been chosen.
     */
    public static String AU_SHARED_PREF_SELECTED_COMPUTER_NAME = "serverName";
    // Shared Pref values
    private static String mSavedComputerName = null;

    /**
     * When false, onCreate removes the wifi-mode list from the screen, so its listener is never
     * attached.
     */
    private static boolean mAllowUploadOverCellular;

    /**
     * Set from an intent extra in onCreate and onNewIntent, and cleared again right after the
     * update dialog is shown.
     */
    private static boolean mShowUpdateDialogOnStartup = false;

    /**
     * Action of the service intent sent by sendConfigUpdateIntent after the enabled or
     * upload-existing column changes.
     */
    public static String UPLOAD_CONFIG_INTENT = "com.motorola.motoconnect.services.autoupload.CONFIGURATION_INTENT";
    /**
     * Static because the static updateCompListSelection sets its summary to the chosen computer
     * name.
     */
    private static Preference mCompListPref = null;

    // Dialogs
    private static AlertDialog.Builder mCompListBuilder = null;
    /**
     * Each dialog is kept in a field so that onStop can dismiss it.
     */
    private static AlertDialog mCompListDialog = null;
    private static AlertDialog mSinceLastDialog = null;
    private static AlertDialog mUpdateCompDialog = null;
    /**
     * Milliseconds to wait before showing the loading dialog. A computer-list query that returns
     * sooner cancels the post, so no progress dialog flashes up.
     */
    private static int COMPLIST_LOAD_DIALOG_DELAY = 250;

    // Query tokens for the computer list query
    private static final int DIALOG_QUERY_FROM_ENABLED = 0;
    /**
     * Tokens tell onQueryComplete which path it serves. DIALOG_QUERY_FROM_ENABLED also runs the
     * outstanding-items prompt and, on cancel, unchecks and disables auto upload.
     */
    private static final int DIALOG_QUERY_STANDARD = 1;

    /**
     * Check-in tag under which enable and disable events are logged.
     */
    private static final String MOT_MEDIA_STATS_L2 = "MOT_MEDIA_STATS_L2";

    // Upload restriction modes:
    // WIFI only for videos, or WIFI only for videos and pictures, or neither
    private static final int VID_WIFI_ONLY = 0;
    private static final int VID_PIC_WIFI_ONLY = 1;
    /**
     * These values must match the list preference's numeric entry values, because the change
     * listener passes them through Integer.parseInt.
     */
    private static final int VID_PIC_NETWORK_OK = 2;

    //Delay timer options
    private static final int DELAY_NONE = 5000;
    /**
     * Delays in milliseconds, stored unchanged as "timer_interval": 5000 is 5 s, 60000 is one
     * minute and 300000 is five minutes.
     */
    private static final int DELAY_ONE_MIN = 60000;
    private static final int DELAY_FIVE_MIN = 300000;
    /**
     * Stored "timer_interval". It only gets a summary when it equals one of the three DELAY_
     * constants.
     */
    private static int mDelayTime;
    private String mWifiModeListKey = null;
    private String mWhileChargingKey = null;
    private String mCompListKey = null;
    private String mDelayTimerKey = null;
    private ListPreference mWifiModeListPref = null;
    private CheckBoxPreference mWhileChargingCheckPref = null;
    private ListPreference mDelayTimerPref = null;

    /**
     * Recreated in every onStart and set to null in onStop, so a computer-list query can only be
     * started while the screen is started.
     */
    private CompListQueryHandler mQueryHandler = null;
    /**
     * Cursor of the latest computer-list query. It is closed by a dialog button, by an early exit
     * in onQueryComplete, or by onStop.
     */
    private Cursor mCompListCursor = null;
    /**
     * Column indexes resolved in onQueryComplete and used again later by the list's click
     * listener.
     */
    private int mCompNameColumn = -1;
    private int mCompIDColumn = -1;
    private int mCompSoftwareCheckColumn = -1;
    private String DEFAULT_COMP_ID = "-1";
    /**
     * Set in handleAutoUploadEnabledCheck when the stored computer name still equals the default
     * summary.
     */
    private boolean computerNotYetSelected = false;

    private ProgressDialog mCompListProgressDialog = null;
    /**
     * True while the computer list dialog is up. The delayed progress runnable checks it so it
     * never shows on top of the list.
     */
    private boolean mCompListShowing = false;
    /**
     * Posted with a delay by showAutoUploadCompListDialog and removed by onQueryComplete or
     * onStop.
     */
    private final Runnable mShowCompListLoadingProgressDialog = new Runnable() {
        @Override
        public void run() {
            // The list dialog is already visible, so the loading indicator is not needed.
            if(mCompListShowing) {
                return;
            }

            // Built once and reused on later loads until onStop dismisses it and sets it to null.
            if(mCompListProgressDialog == null) {
                mCompListProgressDialog = new ProgressDialog(mActivity);
                mCompListProgressDialog.setMessage(getString(R.string.autoupl_complist_progressdialog));
                mCompListProgressDialog.setIndeterminate(true);
                // Cancelling the loading dialog (for example with Back) finishes the whole
                // settings screen.
                mCompListProgressDialog.setCancelable(true);
                mCompListProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            mCompListProgressDialog.show();
        }
    };

    /**
     * Inflates the preference XML, looks up each preference by its resource key, loads stored
     * settings and attaches listeners. Every listener returns true, so the preference also saves
     * the new value itself.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Logger.d(TAG, "onCreate");
        // Published first, because showUpdateComputerDialog, which may run a few lines below, does
        // nothing while mActivity is null.
        mActivity = this;

        // Inflate the xml file
        addPreferencesFromResource(R.xml.autoupload_preferences);

        // Get resources
        mAutoUploadCheckKey = getString(R.string.autoupl_pref_enable_key);
        mWifiModeListKey = getString(R.string.autoupl_pref_wifi_only_key);
        mWhileChargingKey = getString(R.string.autoupl_pref_charging_only_key);
        mCompListKey = getString(R.string.autoupl_pref_computer_select_key);
        mDelayTimerKey = getString(R.string.autoupl_pref_delay_key);

        // Get the prefs off the xml
        mAutoUploadCheckPref = (CheckBoxPreference) findPreference(mAutoUploadCheckKey);
        // The casts assume the XML declares these keys with these preference types; any key that
        // is missing yields null and is skipped below.
        mWifiModeListPref = (ListPreference) findPreference(mWifiModeListKey);
        mWhileChargingCheckPref = (CheckBoxPreference) findPreference(mWhileChargingKey);
        mCompListPref = findPreference(mCompListKey);
        mDelayTimerPref = (ListPreference) findPreference(mDelayTimerKey);

        // if we jumped to here from the update components dialog, we want to immediately show it
        Intent intent = getIntent();
        // Lets a caller open this screen with the update-computer-software dialog already showing.
        mShowUpdateDialogOnStartup = intent.getBooleanExtra("com.motorola.contracts.gallery.Intent.ExtraShowUpdateDialog", false);
        if(mShowUpdateDialogOnStartup) {
            showUpdateComputerDialog();
            mShowUpdateDialogOnStartup = false;
        }

        // read in saved prefs
        readSavedSettings(this.getApplicationContext());

        // The checkbox is set from the stored value before the listener is attached, so setting it
        // here does not count as a user change.
        if (mAutoUploadCheckPref != null) {
            mAutoUploadCheckPref.setChecked(mIsEnabled);
            mAutoUploadCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    // this event happens BEFORE the pref state actually changes
                    boolean isChecked = (Boolean) newValue;
                    // Runs before the checkbox stores its new state, so any dialog it opens sees
                    // the old checked value.
                    handleAutoUploadEnabledCheck(mActivity, isChecked);
                    return true;
                }
            });
        }

        // The network restriction choice only applies when cellular uploads are allowed; otherwise
        // the list is taken off the screen.
        if(mAllowUploadOverCellular) {
	        if (mWifiModeListPref != null) {
	            mWifiModeListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

	                @Override
	                public boolean onPreferenceChange(Preference pref, Object newValue) {
	                    // Entry values are numeric strings. A value that is not numeric would
	                    // throw NumberFormatException here.
	                    int value = Integer.parseInt((String)newValue);
	                    handleWifiSelection(value);
	                    return true;
	                }
	            });
	            // Shows the stored restriction and its matching summary.
	            initWifiModePref();
	        }
        } else {
        	// Removes the wifi-mode list from the screen.
        	getPreferenceScreen().removePreference((mWifiModeListPref));
        }
        if (mWhileChargingCheckPref != null) {
            mWhileChargingCheckPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    boolean isChecked = (Boolean)(newValue);
                    // Writes the charging flag only; no configuration intent is sent for this
                    // setting.
                    pushCharging(getApplicationContext(), isChecked);
                    return true;
                }
            });
        }

        if (mCompListPref != null) {
            mCompListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference pref) {
                    // Opening the list from its own preference uses the standard token, so no
                    // outstanding-items prompt follows the choice.
                    showAutoUploadCompListDialog(mActivity, false);
                    return true;
                }
            });
        }

        if (mDelayTimerPref != null) {
            mDelayTimerPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference pref, Object newValue) {
                    // The selected entry value is the delay in milliseconds, for example "60000"
                    // parses to 60000 and gets the one-minute summary.
                    int value = Integer.parseInt((String) newValue);
                    handleDelayTimerSelection(value);
                    return true;
                }
            });
            // Shows the stored delay and its matching summary.
            initDelayTimerPref();
        }
    }

    /**
     * Runs after onCreate and on every return to the screen. It restores the handler that onStop
     * released and reloads stored values so the UI matches the provider.
     */
    @Override
    public void onStart() {
        super.onStart();

        mActivity = this;
        // Bound to this instance; resetActivity in onStop makes late query results from it do
        // nothing.
        mQueryHandler = new CompListQueryHandler(mActivity, getContentResolver());

        readSavedSettings(this.getApplicationContext());

        if (mAutoUploadCheckPref != null) {
            mAutoUploadCheckPref.setChecked(mIsEnabled);
        }
        if (mCompListPref != null) {
            // mSavedComputerName was just refreshed by readSavedSettings through getComputerName.
            mCompListPref.setSummary(mSavedComputerName);
        }
        if (mWifiModeListPref != null) {
            initWifiModePref();
        }
        if (mDelayTimerPref != null) {
            initDelayTimerPref();
        }
        if(mWhileChargingCheckPref != null) {
            mWhileChargingCheckPref.setChecked(mUploadWhileCharging);
        }
    }


    /**
     * Tears down in dependency order: dialogs, then the cursor they read from, then pending
     * queries and the progress post. mActivity is cleared last among these, so static callbacks
     * that arrive later find it null and do nothing.
     */
    @Override
    public void onStop() {
        if(mCompListDialog != null) {
            mCompListDialog.dismiss();
            mCompListDialog = null;
        }
        if(mSinceLastDialog != null) {
            mSinceLastDialog.dismiss();
            mSinceLastDialog = null;
        }
        mCompListBuilder = null;
        if(mCompListCursor != null) {
            mCompListCursor.close();
            mCompListCursor = null;
        }
        if(mUpdateCompDialog != null) {
            mUpdateCompDialog.dismiss();
            mUpdateCompDialog = null;
        }
        if(mQueryHandler != null) {
            // Both tokens are cancelled because either kind of query may still be pending.
            mQueryHandler.cancelOperation(DIALOG_QUERY_STANDARD);
            mQueryHandler.cancelOperation(DIALOG_QUERY_FROM_ENABLED);
            // Covers a result that has already been queued past cancellation: onQueryComplete
            // returns at once when its activity is null.
            mQueryHandler.resetActivity();
            mQueryHandler = null;
        }
        // Stops a pending loading dialog from being shown on a stopped screen.
        mHandler.removeCallbacks(mShowCompListLoadingProgressDialog);
        mActivity = null;
        if(mCompListProgressDialog != null) {
            mCompListProgressDialog.dismiss();
            mCompListProgressDialog = null;
        }
        // The cached preferences and editor are dropped; the next access gets them again from
        // whatever Context is passed.
        mSharedPrefs = null;
        mSharedPrefsEditor = null;
        super.onStop();
    }

    // read in the previously saved settings from the settings store, and use those to set up the state of the prefs activity

    public static void readSavedSettings(Context c) {
        // Reads the whole settings table and uses only its first row.
        Cursor cursor = c.getContentResolver().query(SettingsStore.CONTENT_URI, null,
                null, null, null);
        int enabledColumnIndex;
        int serverIDColumnIndex;
        int restrictionsColumnIndex;
        int chargingColumnIndex;
        int allowCellColumnIndex;
        int delayTimeColumnIndex;
        // When the cursor is null or empty, the static fields keep their previous values and only
        // an error is logged.
        if (cursor != null && cursor.moveToFirst()) {
            String temp;
            // getColumnIndexOrThrow throws IllegalArgumentException if any of these six columns is
            // missing.
            enabledColumnIndex = cursor.getColumnIndexOrThrow("enabled");
            serverIDColumnIndex = cursor.getColumnIndexOrThrow("upload_server_id");
            restrictionsColumnIndex = cursor.getColumnIndexOrThrow("upload_restrictions");
            chargingColumnIndex = cursor
                    .getColumnIndexOrThrow("upload_while_charging");
            allowCellColumnIndex = cursor
                    .getColumnIndexOrThrow("allow_cellular_uploads");
            delayTimeColumnIndex = cursor.getColumnIndexOrThrow("timer_interval");

            temp = cursor.getString(enabledColumnIndex);
            // Booleans may come back as "true" or "1". Any other text, including null, reads as
            // false.
            if("true".equals(temp) || "1".equals(temp)) {
                mIsEnabled = true;
            } else {
                mIsEnabled = false;
            }

            mServerID = cursor.getString(serverIDColumnIndex);
            // getInt is used because upload_restrictions holds one of the VID_ mode values.
            mDataRestrictions = cursor.getInt(restrictionsColumnIndex);
            temp = cursor.getString(chargingColumnIndex);
            if ("true".equals(temp) || "1".equals(temp)) {
                mUploadWhileCharging = true;
            } else {
                mUploadWhileCharging = false;
            }
            temp = cursor.getString(allowCellColumnIndex);
            if("true".equals(temp) || "1".equals(temp)) {
                mAllowUploadOverCellular = true;
            } else {
                mAllowUploadOverCellular = false;
            }
            // getInt is used because timer_interval holds a delay in milliseconds.
            mDelayTime = cursor.getInt(delayTimeColumnIndex);
        } else {
            Logger.e(TAG, "failed to read in saved settings!");
        }

        if (cursor != null) {
            cursor.close();
        }

        // The name comes from shared preferences, so it is refreshed even when the provider query
        // failed.
        mSavedComputerName = getComputerName(c);
    }

    // Stores whether already existing media should be uploaded and notifies the upload service.
    private static void downloadExisting(Context c, boolean download) {
        // Writes the upload_existing flag, then notifies the upload service, as pushEnabledSetting
        // also does.
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("upload_existing", download);
        cr.update(SettingsStore.CONTENT_URI, values, null, null);
        sendConfigUpdateIntent(c);
    }

    // Auto upload is being enabled
    // First check if a computer has been selected yet.
    // If it has not, construct and show
    // the computer list dialog
    public void handleAutoUploadEnabledCheck(Activity a, boolean isChecked) {
        // When auto upload is switched on, either the computer list is opened (nothing chosen yet)
        // or the user is asked about pending items. In both cases the check-in event is then
        // logged and the new state is pushed.
        if(isChecked) {
            // get the computer name and see if its different from the default computer name
            String compListSummary = getComputerName(a.getApplicationContext());
            // Works as a sentinel: with no name stored, getComputerName returns this default
            // string. On a first enable the strings match, so the list opens with the FROM_ENABLED
            // token.
            if(compListSummary.equals(a.getString(R.string.autoupl_pref_computer_select_summary))) {
                computerNotYetSelected = true;
            } else {
                computerNotYetSelected = false;
            }

            if(computerNotYetSelected) {
                Logger.e(TAG, "ComputerNotYetSelected was true");
                // true, run the dialog
                showAutoUploadCompListDialog(a, true);
            } else {
                // false, ask about the outstanding items
            	handleSinceLastPrompt();
            }
        }
        // The check-in entry records only the on or off state.
        String log = (isChecked) ? "[ID=CGAUState;st=on;]" : "[ID=CGAUState;st=off;]";
        CheckinLog.logEvent(a.getContentResolver(), MOT_MEDIA_STATS_L2, log);

        // reset the upload existing flag when disabling
        if(!isChecked) {
            // Disabling always clears the upload-existing request before the enabled flag is
            // written.
            downloadExisting(a.getApplicationContext(), false);
        }
        // finally, push the setting
        pushEnabledSetting(a.getApplicationContext(), isChecked);
    }   //handleAutoUploadEnabledCheck()

    /**
     * Starts an asynchronous count of media not yet uploaded. The answer arrives in
     * mOutstandingItemsCallback. This does nothing once onStop has cleared mActivity, and any
     * exception from the query is swallowed.
     */
    public static void handleSinceLastPrompt() {
        // Ask MotoConnect how many outstanding/unsynced items it has.
        if(mActivity != null) {
            // A new AutoUpload is created on each prompt and kept in a static field.
            handle = new AutoUpload(mActivity);
            try {
                handle.queryOutStandingItems(mOutstandingItemsCallback);
            } catch (Exception e) {

            }
        }
    }

    private CheckBoxPreference mAutoUploadCheckPref = null;

    /**
     * Called with the counts from queryOutStandingItems. It stores them in static fields and lets
     * mHandler build the dialog, so no UI work happens in the callback itself.
     */
    private static AutoUpload.UploadQueryCallBack mOutstandingItemsCallback = new AutoUpload.UploadQueryCallBack() {
        @Override
        public void onQueryComplete(int images, int videos) {
            // No prompt when there is nothing pending. For example, images=0 and videos=3 still
            // prompts, while 0 and 0 does not.
            if(!(images == 0 && videos == 0)) {
                mOutstandingVideos = videos;
                mOutstandingImages = images;
                // fire a handler message to display the "since last time dialog"
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    private static AutoUpload handle;
    private static int mOutstandingImages = 0;
    private static int mOutstandingVideos = 0;
    /**
     * Builds and shows the "upload existing items?" dialog from the counts the callback stored.
     * Either button writes the upload_existing flag through downloadExisting.
     */
    private static Handler mHandler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
            // The screen stopped between the query and this message.
            if(mActivity == null) {
                Logger.e(TAG, "invalid activity, means shouldn't show anyways! Bailing!");
            } else {
                AlertDialog.Builder uploadExistingBuilder = new AlertDialog.Builder(mActivity);
                uploadExistingBuilder.setTitle(R.string.autoupl_upl_existing_title);
                // The summary string is formatted with the image count first, then the video
                // count.
                String summaryText = mActivity.getString(R.string.autoupl_upl_existing_summary, mOutstandingImages, mOutstandingVideos);
                uploadExistingBuilder.setMessage(summaryText);
                uploadExistingBuilder.setPositiveButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mActivity != null) {
                            // mActivity is checked again because the user may answer after the
                            // screen has stopped.
                            downloadExisting(mActivity.getApplicationContext(), true);
                        }
                        dialog.cancel();
                    }
                });
                uploadExistingBuilder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(mActivity != null) {
                            downloadExisting(mActivity.getApplicationContext(), false);
                        }
                        dialog.cancel();
                    }
                });
                // Kept so onStop can dismiss it.
                mSinceLastDialog = uploadExistingBuilder.create();
                mSinceLastDialog.show();
            }
         }
    };

    /**
     * Updates the visible summary, then stores the new restriction mode.
     */
    private void handleWifiSelection(int value) {
        updateWifiModeSummaryText(value);
        pushDataRestriction(getApplicationContext(), value);
    }

    /**
     * setValue takes the stored mode as a string, matching the numeric entry values of the list.
     */
    private void initWifiModePref() {
        mWifiModeListPref.setValue(String.valueOf(mDataRestrictions));
        updateWifiModeSummaryText(mDataRestrictions);
    }

    /**
     * Maps a restriction mode to its summary text. A value outside the three modes leaves the
     * current summary unchanged.
     */
    private void updateWifiModeSummaryText(int value) {
        String newSummaryText = null;
        switch (value) {
            case VID_WIFI_ONLY:
                newSummaryText = getString(R.string.autoupl_pref_wifi_media_type_videos_summary);
                break;
            case VID_PIC_WIFI_ONLY:
                newSummaryText = getString(R.string.autoupl_pref_wifi_media_type_both_summary);
                break;
            case VID_PIC_NETWORK_OK:
                newSummaryText = getString(R.string.autoupl_pref_wifi_media_type_neither_summary);
                break;
        }
        if (newSummaryText != null) {
            mWifiModeListPref.setSummary(newSummaryText);
        }
    }

    /**
     * If the stored delay is not one of the entry values, the list shows no selection and the
     * summary keeps its XML default.
     */
    private void initDelayTimerPref() {
        mDelayTimerPref.setValue(String.valueOf(mDelayTime));
        updateDelayTimerSummaryText(mDelayTime);
    }

    /**
     * Updates the visible summary, then stores the new delay.
     */
    private void handleDelayTimerSelection(int value) {
        updateDelayTimerSummaryText(value);
        pushDelayTimer(getApplicationContext(), value);
    }

    /**
     * Maps a delay in milliseconds to its summary text. A value other than the three DELAY_
     * constants leaves the summary unchanged.
     */
    private void updateDelayTimerSummaryText(int value) {
        String newSummaryText = null;
        switch(value) {
        	case DELAY_NONE:
        		newSummaryText = getString(R.string.autoupload_upload_delay_none);
        		break;
        	case DELAY_ONE_MIN:
        		newSummaryText = getString(R.string.autoupload_upload_delay_onemin);
        		break;
        	case DELAY_FIVE_MIN:
        		newSummaryText = getString(R.string.autoupload_upload_delay_fivemin);
        	// The five-minute case falls through into default, which only breaks, so its text is
        	// kept.
        	default:
        		break;
        }
        if(newSummaryText != null) {
        	mDelayTimerPref.setSummary(newSummaryText);
        }
    }

    /**
     * Static so it can be called without an instance. It writes the chosen server id to the
     * provider and the chosen name to shared preferences; neither write sends the configuration
     * intent.
     */
    public static void updateCompListSelection(Context c, String newSelectionName, String newSelectionID) {
        // This default summary text is fetched but not used below.
        String compListSummaryText = c.getString(R.string.autoupl_pref_computer_select_summary);
        // update preference list UI
        if (mCompListPref != null) {
            // show the name of the selected computer as the summary
            mCompListPref.setSummary(newSelectionName);
        } else {
            Logger.e(TAG, "mCompListPref was null!");
        }

        // push the updated server id to the DB
        pushServerId(c, newSelectionID);
        // push the updated computer name to the shared prefs
        pushComputerName(c, newSelectionName);
    }

    // The purpose of this function is to spawn a dialog box that
    // shows the user what computers he can select
    // in order to upload his photos to his computer
    private void showAutoUploadCompListDialog(Activity a, boolean fromEnabledCheck) {
        // Clear the flag before posting, so the delayed progress dialog shows unless
        // onQueryComplete runs within 250 ms.
        mCompListShowing = false;
        // Posted before the query starts, so a result that arrives quickly can remove it before
        // the 250 ms delay runs out.
        mHandler.postDelayed(mShowCompListLoadingProgressDialog, COMPLIST_LOAD_DIALOG_DELAY);

        // The token records whether the list was opened by enabling auto upload; onQueryComplete
        // reads it back.
        int queryToken = DIALOG_QUERY_STANDARD;
        if(fromEnabledCheck) {
            queryToken = DIALOG_QUERY_FROM_ENABLED;
        }
        // Requires mQueryHandler, which exists only between onStart and onStop. Rows come back
        // sorted by server name.
        mQueryHandler.startQuery(queryToken, null, RemoteMediaStore.RemoteServers.CONTENT_URI, null, null, null, "remote_server_name");
    }

    /**
     * Receives computer-list query results and turns them into a single-choice dialog. It holds
     * its own Activity reference so that it can ignore results once onStop has called
     * resetActivity.
     */
    class CompListQueryHandler extends AsyncQueryHandler {
        private Activity mQueryHandlerActivity = null;

        CompListQueryHandler(Activity a, ContentResolver res) {
            super(res);
            mQueryHandlerActivity = a;
        }

        /**
         * A handler built with this constructor has no activity, so onQueryComplete returns
         * without doing anything.
         */
        CompListQueryHandler(ContentResolver res) {
            super(res);
        }

        /**
         * Called from onStop so that results arriving later are dropped.
         */
        protected void resetActivity() {
            mQueryHandlerActivity = null;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The screen has stopped; the cursor is left as it came in.
            if(mQueryHandlerActivity == null) {
                return;
            }
            boolean fromEnabledClick = false;
            // FROM_ENABLED falls through into STANDARD's break, so both tokens carry on and only
            // the first sets fromEnabledClick. Any other token returns early.
            switch (token) {
                case DIALOG_QUERY_FROM_ENABLED:
                    fromEnabledClick = true;
                case DIALOG_QUERY_STANDARD:
                    break;
                default:
                    // Unknown query token, bail.
                    return;
            }
            // A final copy so the button listeners below can capture it.
            final boolean fromEnabled = fromEnabledClick;

            mCompListBuilder =  new AlertDialog.Builder(mQueryHandlerActivity);
            // NOTE: closing of this cursor happens in the selection listener
            //       or when prefs page onStop is called.
            mCompListCursor = cursor;
            // The result is here, so the loading dialog is no longer needed, whether or not it had
            // appeared yet.
            mHandler.removeCallbacks(mShowCompListLoadingProgressDialog);
            if(mCompListProgressDialog != null) {
                mCompListProgressDialog.dismiss();
            }
            // No result or no rows. Enabling still goes on to the outstanding-items prompt, but no
            // dialog is built.
            if ((mCompListCursor == null) || !mCompListCursor.moveToFirst()) {
                Logger.e(TAG, "something went wrong with computer list query!");
                if(fromEnabled) {
                	handleSinceLastPrompt();
                }
                if (mCompListCursor != null) {
                    mCompListCursor.close();
                }
                return;
            }
            // Throws IllegalArgumentException if the provider does not return these columns.
            mCompNameColumn = mCompListCursor.getColumnIndexOrThrow("remote_server_name");
            mCompIDColumn = mCompListCursor.getColumnIndexOrThrow("remote_server_id");
            mCompSoftwareCheckColumn = mCompListCursor.getColumnIndexOrThrow("remote_server_auto_upload_capable");

            if (mCompListCursor == null) {
                // None found? Log error, return, don't try and create message box.
                Logger.e(TAG, "Cursor lookup failed!");
                if(fromEnabled) {
                	handleSinceLastPrompt();
                }
                mCompListCursor.close();
                return;
            }
            if(mCompListCursor.getCount() == 0) {
                // No computer available, disable the feature, and return
                if(mAutoUploadCheckPref != null) {
                    mAutoUploadCheckPref.setChecked(false);
                }
                mCompListCursor.close();
                return;
            }

            // See if the cursor has what we expect
            if ((mCompIDColumn < 0) || (mCompNameColumn < 0)) {
                Logger.e(TAG, "invalid column(s)!");
                if(fromEnabled) {
                	handleSinceLastPrompt();
                }
                mCompListCursor.close();
                return;
            }

            // Pull out the most recently selected computer id from the DB
            Cursor c = mQueryHandlerActivity.getContentResolver().query(SettingsStore.CONTENT_URI, null, null, null, null);

            if (c != null && c.moveToFirst()) {
                int serverIDColumnIndex = c.getColumnIndexOrThrow("upload_server_id");
                mServerID = c.getString(serverIDColumnIndex);
            } else {
                Logger.e(TAG, "failed to get most recent server id!");
            }
            if(c != null) {
                c.close();
            }

            // Store the cached names separate from DB cursor
            final int count = mCompListCursor.getCount();
            if(count <= 0) {
                if(fromEnabled) {
                	handleSinceLastPrompt();
                }
                mCompListCursor.close();
                return;
            }
            final String[] compList = new String[count];

            // Construct array of computer names
            mCompListCursor.moveToFirst();
            
            // -1 tells setSingleChoiceItems to check no entry. For example, with rows A (id "7")
            // and B (id "9") and mServerID "9", the loop sets selectedId to 1 and the summary to
            // B.
            int selectedId = -1;
            for (int i = 0; i < count; i++) {
                if (mCompListCursor != null) {
                    // Place the computer's name in the appropriate entry
                    String newName = mCompListCursor.getString(mCompNameColumn);
                    compList[i] = newName;
                    String compId = mCompListCursor.getString(mCompIDColumn);

                    // A null mServerID matches no row, so nothing is preselected.
                    if(mServerID != null && mServerID.equals(compId)) {
                        selectedId = i;
                        if(mCompListPref != null) {
                            mCompListPref.setSummary(newName);
                        }
                    }
                    mCompListCursor.moveToNext();
                }
            }   //for

            // which is the row index, and the names were copied in cursor order, so
            // moveToPosition(which) reaches the chosen computer's row.
            mCompListBuilder.setSingleChoiceItems(compList, selectedId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(mCompListCursor != null) {
                        mCompListCursor.moveToPosition(which);
                        if(mCompListCursor == null) {
                            Logger.e(TAG, "invalid position selected! This should be impossible!");
                            if(fromEnabled) {
                            	handleSinceLastPrompt();
                            }
                            mCompListCursor.close();
                            return;
                        }
                        String newCompName = mCompListCursor.getString(mCompNameColumn);
                        String newCompID = mCompListCursor.getString(mCompIDColumn);
                        // A capability value other than 1, or no column for it, opens the software
                        // update dialog; the selection is still saved below.
                        int computerSoftwareOk = -1;
                        if(mCompSoftwareCheckColumn >= 0) {
                            computerSoftwareOk = mCompListCursor.getInt(mCompSoftwareCheckColumn);
                        }
                        if(computerSoftwareOk != 1) {
                            // software needs to be updated, prompt user about it.
                            showUpdateComputerDialog();
                        }

                        // getApplicationContext is taken from the enclosing activity instance, not
                        // from mQueryHandlerActivity.
                        updateCompListSelection(getApplicationContext(), newCompName, newCompID);
                        if(fromEnabled) {
                        	handleSinceLastPrompt();
                        }
                        // The cursor is closed once a choice is made, so the list cannot be read
                        // again without a new query.
                        mCompListCursor.close();
                    }
                    mCompListShowing = false;
                    dialog.dismiss();
                }
            });
            // Cancel closes the cursor. If the list was opened by enabling, auto upload is turned
            // off again.
            mCompListBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(fromEnabled) {
                        // setChecked does not fire the change listener, so the disable path is
                        // called directly to log the event and push the setting.
                        mAutoUploadCheckPref.setChecked(false);
                        handleAutoUploadEnabledCheck(mQueryHandlerActivity, false);
                    }
                    mCompListCursor.close();
                    mCompListShowing = false;
                    dialog.dismiss();
                }
            });
            mCompListBuilder.setTitle(R.string.autoupl_pref_computer_select_title);
            // Any progress dialog is dismissed again, in case it appeared while the list was being
            // built.
            mCompListDialog = mCompListBuilder.create();
            if(mCompListProgressDialog != null) {
                mCompListProgressDialog.dismiss();
            }
            // Set before show so a pending loading runnable returns without doing anything.
            mCompListShowing = true;
            mCompListDialog.show();
        }
    }

    // Checks whether the MotoConnect package is installed
    public static boolean isMCastInstalled(Context context) {
        boolean MCastActivated = false;

        try {
            context.getPackageManager().getPackageInfo("com.motorola.motoconnect", PackageManager.GET_SERVICES);
            MCastActivated = true;
            Logger.d(TAG, "MotoConnect IS supported");

        } catch (PackageManager.NameNotFoundException e) {
            Logger.d(TAG, "MotoConnect is NOT supported");
        }
        return MCastActivated;
    }


    //////////// PUSH SETTINGS LOGIC /////////////
    private static void pushEnabledSetting(Context c, boolean newState) {
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("enabled", newState);
        cr.update(SettingsStore.CONTENT_URI, values, null, null);
        mIsEnabled = newState;
        // Only this helper and downloadExisting notify the upload service; the other push helpers
        // write silently.
        sendConfigUpdateIntent(c);
    }

    private static void pushServerId(Context c, String newId) {
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("upload_server_id", newId);
        cr.update(SettingsStore.CONTENT_URI, values, null, null);
        mServerID = newId;
    }

    private static void pushDataRestriction(Context c, int restriction) {
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("upload_restrictions", restriction);
        cr.update(SettingsStore.CONTENT_URI, values, null, null);
        mDataRestrictions = restriction;
    }

    private static void pushCharging(Context c, boolean newState) {
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("upload_while_charging", newState);
        cr.update(SettingsStore.CONTENT_URI, values, null, null);
        mUploadWhileCharging = newState;
    }

    private static void pushDelayTimer(Context c, int delay) {
        ContentResolver cr = c.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("timer_interval",delay);
        cr.update(SettingsStore.CONTENT_URI, values, null, null);
        mDelayTime = delay;
    }

// helper functions for use by other objects
    private static String getComputerName(Context context) {
        String ret;
        if(mSharedPrefs == null) {
            mSharedPrefs = context.getSharedPreferences(AU_SHARED_PREF, Context.MODE_PRIVATE);
        }
        String defaultString = context.getString(R.string.autoupl_pref_computer_select_summary);
        ret = mSharedPrefs.getString(AU_SHARED_PREF_SELECTED_COMPUTER_NAME, defaultString);

        // save the most recently read string
        mSavedComputerName = ret;

        return ret;
    }

    /**
     * commit writes synchronously, so the name is on disk before mSavedComputerName is updated.
     */
    private static void pushComputerName(Context context, String newName) {
        if(mSharedPrefs == null) {
            mSharedPrefs = context.getSharedPreferences(AU_SHARED_PREF, Context.MODE_PRIVATE);
        }
        if(mSharedPrefsEditor == null) {
            mSharedPrefsEditor = mSharedPrefs.edit();
        }
        mSharedPrefsEditor.putString(AU_SHARED_PREF_SELECTED_COMPUTER_NAME, newName).commit();

        mSavedComputerName = newName;
    }

    /**
     * setPackage limits delivery to the named app's service; startService is then called with the
     * application or activity context passed in.
     */
    private static void sendConfigUpdateIntent(Context context) {
        Intent updateSettingsIntent = new Intent(UPLOAD_CONFIG_INTENT);
        updateSettingsIntent.setPackage("com.motorola.motoconnect");
        context.startService(updateSettingsIntent);
    }

    /**
     * Shows an informational dialog built from a layout; the OK button has no listener and only
     * closes it. Nothing is shown while mActivity is null.
     */
    private static void showUpdateComputerDialog() {
        if(mActivity != null) {
            mShowUpdateDialogOnStartup = false;
            LayoutInflater factory = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = factory.inflate(R.layout.au_update_computer_dialog, null);
            android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.autoupl_comp_software_needs_update_title);
            builder.setView(v);
            builder.setInverseBackgroundForced(true);
            builder.setPositiveButton(R.string.ok, null);
            mUpdateCompDialog = builder.create();
            mUpdateCompDialog.show();
        }
    }

    /**
     * Handles an intent delivered to this already running instance, showing the update dialog when
     * the same extra as in onCreate is set.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        mShowUpdateDialogOnStartup = intent.getBooleanExtra("com.motorola.contracts.gallery.Intent.ExtraShowUpdateDialog", false);
        if(mShowUpdateDialogOnStartup) {
            showUpdateComputerDialog();
            mShowUpdateDialogOnStartup = false;
        }
    }
}   //AutoUploadPreferences
