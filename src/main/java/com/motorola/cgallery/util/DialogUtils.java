/*
 * Keeps one pending launch request in a single shared instance, so that an activity can launch it
 * after a confirmation dialog. A request is either a ready Intent, with an optional request code,
 * or a set of media Uris with local media ids, MediaData, a mime type and a chooser title, from
 * which a quick-upload, share or print intent is built. Callers load the request, call
 * setSharePreferenceKey with the dialog id, check isShowConfDialog, and then call
 * startActivityNow, which launches the request and clears the state. storeData and initData carry
 * a pending request through a Bundle when the activity is recreated. clear and storeData act only
 * for the activity that loaded the request.
 */
package com.motorola.cgallery.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.motorola.android.provider.MotoSettings;
import com.motorola.blur.provider.SocialShare.MediaData;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.BrowseImages;
import com.motorola.cgallery.ExternalActionHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class DialogUtils {
    private static final String TAG = BGUtils.getCGTag("DialogUtils");;

    /**
     * Value of mDialogID when no dialog request is pending; storeData saves nothing in that case.
     */
    public static final int NO_DIALOG_SHOWING = -1;
    /**
     * A request code of 0 means startActivityNow uses a plain start rather than
     * startActivityForResult. initData also uses it as the default dialog id on its intent path,
     * and setSharePreferenceKey maps that id to a null key.
     */
    public static final int INVALID_REQUEST_CODE = 0;
    /**
     * Dialog ids come in single and multiple pairs, and both ids of a pair share one settings key.
     * startActivityNow builds intents only for the quick-upload, share and print ids, so media
     * server, play-on and add-to-album requests launch nothing on the Uri path.
     */
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER = 10;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER = 11;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON = 12;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON = 13;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT = 14;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT = 15;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD = 24;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD = 25;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE = 26;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE = 27;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM = 28;
    public static final int MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM = 29;

    public static final String SAVED_REQUESTER_ACTIVITY ="saved_requester_activity";
    public static final String SAVED_ACTION_LAUNCH_INTENT ="saved_action_launch_intent";
    public static final String SAVED_REQUEST_CODE ="saved_request_code";
    public static final String SAVED_URIS_FOR_INTENT ="saved_uris_for_intent";
    public static final String SAVED_DIALOG_CNF_ID ="saved_dialog_cnf_id";
    public static final String SAVED_TITLE_FOR_CHOOSER = "saved_title_for_chooser";
    public static final String SAVED_LOCALMEDIAIDS_FOR_INTENT ="saved_localmediaids_for_intent";
    public static final String SAVED_MEDIADATAS_FOR_INTENT ="saved_mediadatas_for_intent";
    public static final String SAVED_MIMETYPE_FOR_INTENT = "saved_mimetype_for_intent";
    /**
     * Setting names written through MotoSettings. Each holds SHOW_AGAIN or DO_NOT_SHOW_AGAIN for
     * one dialog pair.
     */
    private static final String KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_MEDIA_SERVER =
            "multishot_main_pict_no_dialog_media_server";
    private static final String KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_PLAY_ON =
            "multishot_main_pict_no_dialog_play_on";
    private static final String KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_PRINT =
            "multishot_main_pict_no_dialog_print";
    private static final String KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_QUICKUPLOAD =
            "multishot_main_pict_no_dialog_quickupload";
    private static final String KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_SHARE =
            "multishot_main_pict_no_dialog_share";
    private static final String KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_ADD_TO_ALBUM =
            "multishot_main_pict_no_dialog_add_to_album";
    /**
     * SHOW_AGAIN is also the default that isShowConfDialog reads when a setting has never been
     * written.
     */
    private static final int SHOW_AGAIN = 0;
    private static final int DO_NOT_SHOW_AGAIN = 1;

    public static interface IActionCallBack {
        public void doneSendMessage(int whatMsg);
    }

    /**
     * Created once, eagerly. All fields are shared, so each load replaces whatever request an
     * earlier caller left pending.
     */
    private static final DialogUtils mInstance = new DialogUtils();

    // Hold requester info against state
    private Activity mRequesterActivity = null;
    /**
     * When this is non-null, startActivityNow launches it directly and ignores mUris and the other
     * share fields.
     */
    private Intent mActivityLaunchIntent = null;
    private int mRequestCode = INVALID_REQUEST_CODE;

    /**
     * Chooses both the intent builder in startActivityNow and the settings key. Only
     * setSharePreferenceKey sets it, and only clear resets it.
     */
    private int mDialogID = NO_DIALOG_SHOWING;
    private CharSequence mChooserTitle = null;
    private ArrayList<Uri> mUris = null;
    private ArrayList<String> mlocalMediaIds = null;
    private ArrayList<MediaData> mMds = null;
    private String mMimeType = null;

    /**
     * Both are set only by setSharePreferenceKey. Each preference read or write needs both of them
     * to be non-null.
     */
    private String mSPKey = null;
    private ContentResolver mCr = null;

    private DialogUtils () {
    }

    public static DialogUtils getInstance() {
        return mInstance;
    }

    /**
     * Queues an intent for a plain startActivity, with no request code.
     */
    public void load(Activity activity, Intent intent) {
        load(activity, intent, INVALID_REQUEST_CODE, null, null);
    }

    // load info for Share actions
    public void load(Activity activity, ArrayList<Uri> uris, CharSequence choosertitle) {
        // Goes through the private load, which nulls the ids, MediaData and mime type. Only the
        // print branch of startActivityNow can build an intent from this data.
        load(activity, null, INVALID_REQUEST_CODE, choosertitle, uris);
    }

    // Update the stored info if required
    public void load(Activity activity, CharSequence choosertitle,
            ArrayList<Uri> uris, ArrayList<String> localMediaIds,
            ArrayList<MediaData> mds, String mimeType) {
        // The lists are stored as given, not copied. mDialogID, mSPKey and mCr are left unchanged,
        // so setSharePreferenceKey must supply them.
        mRequesterActivity = activity;
        mActivityLaunchIntent = null;
        mRequestCode = INVALID_REQUEST_CODE;
        mChooserTitle = choosertitle;
        mUris = uris;
        mlocalMediaIds = localMediaIds;
        mMds = mds;
        mMimeType = mimeType;
    }

    public void load(Activity activity, CharSequence choosertitle, final String mimeType,
            final Uri uri, final String localMediaIds, MediaData mds) {
        // Wraps each non-null single value in a one-element list and leaves the list null when the
        // value is null. This matches the list form, so startActivityNow can use element 0.
        mRequesterActivity = activity;
        mActivityLaunchIntent = null;
        mRequestCode = INVALID_REQUEST_CODE;
        mChooserTitle = choosertitle;
        if (uri != null)
        {
            mUris = new ArrayList<Uri>(1);
            mUris.add(uri);
        } else {
            mUris = null;
        }
        if (localMediaIds != null) {
            mlocalMediaIds = new ArrayList<String>(1);
            mlocalMediaIds.add(localMediaIds);
        } else {
            mlocalMediaIds = null;
        }
        if (mds != null) {
            mMds = new ArrayList<MediaData>(1);
            mMds.add(mds);
        } else {
            mMds = null;
        }
        mMimeType = mimeType;
    }

    /**
     * A non-zero requestcode makes startActivityNow call startActivityForResult with this intent.
     */
    public void load(Activity activity, Intent intent, int requestcode) {
        load(activity, intent, requestcode, null, null);
    }

    /**
     * Shared setter for the intent-based loads and the print load. It resets the share-only fields
     * so that none of them survive from an earlier request.
     */
    private void load(Activity activity, Intent intent, int requestcode, CharSequence choosertitle,
            ArrayList<Uri> uris) {
        mRequesterActivity = activity;
        mActivityLaunchIntent = intent;
        mRequestCode = requestcode;
        mChooserTitle = choosertitle;
        mUris = uris;
        mlocalMediaIds = null;
        mMds = null;
        mMimeType = null;
    }

    /**
     * Records the dialog id and the resolver. The id is mapped to its pair's settings key: for
     * example, 25 (multiple quick-upload) gives the quick-upload key. Any other id, including -1
     * or 0, gives a null key, which makes isShowConfDialog return true and the setters do nothing.
     */
    public void setSharePreferenceKey(final int dialogID, ContentResolver cr) {
        mCr = cr;
        mDialogID = dialogID;
        switch(mDialogID) {
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER:
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER:
               mSPKey = KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_MEDIA_SERVER;
            break;
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON:
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON:
               mSPKey = KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_PLAY_ON;
            break;
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
               mSPKey = KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_QUICKUPLOAD;
            break;
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
               mSPKey = KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_SHARE;
            break;
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT:
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT:
               mSPKey = KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_PRINT;
            break;
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM:
            case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM:
               mSPKey = KEY_PREF_MULTISHOT_MAIN_PICT_NO_DIALOG_ADD_TO_ALBUM;
            break;
            default:
                mSPKey = null;
            break;
        }
    }


    /**
     * Resets state only when the caller is the activity that loaded it. An older activity tearing
     * down therefore cannot wipe a request loaded by a newer one.
     */
    public void clear(Activity activity) {
        if (mRequesterActivity == activity) {
            mRequesterActivity = null;
            mActivityLaunchIntent = null;
            mRequestCode = INVALID_REQUEST_CODE;
            mDialogID = NO_DIALOG_SHOWING;

            mSPKey = null;
            mChooserTitle = null;
            // Empties the list object itself, which may be the same list a caller passed to load.
            if (mUris != null) {
                mUris.clear();
                mUris = null;
            }
            mCr = null;
            mlocalMediaIds = null;
            mMds = null;
            mMimeType = null;
        }
    }

    /**
     * Launches the pending request and then clears it, so each loaded request runs at most once.
     */
    public void startActivityNow() {
        Intent intentToShow = null;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "startActivityNow::mRequestCode " + mRequestCode );
            Logger.d(TAG, "startActivityNow::mActivityLaunchIntent =" + mActivityLaunchIntent);
            Logger.d(TAG, " startActivityNow::mRequesterActivity =" + mRequesterActivity);
        }
        // Returns without clearing when nothing has been loaded.
        if (mRequesterActivity == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, " startActivityNow::No activity registered - returning");
            }
            return;
        }

        // With request code 0, the stored intent is launched if there is one; otherwise an intent
        // is built from the Uris. A non-zero code always means a result-returning launch of the
        // stored intent.
        if (mRequestCode == INVALID_REQUEST_CODE) {
            if (mActivityLaunchIntent != null) {
               BGUtils.startActivity(mRequesterActivity, mActivityLaunchIntent);
            } else if (mUris != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "startActivityNow::mUris size "
                            + (mUris == null ? 0 : mUris.size()));
                    Logger.d(TAG, "startActivityNow::mlocalMediaIds size "
                            + (mlocalMediaIds == null ? 0 : mlocalMediaIds.size()));
                    Logger.d(TAG, "startActivityNow::mMds size "
                            + (mMds == null ? 0 : mMds.size()));
                }
                // The dialog id picks the builder. Ids with no case here leave intentToShow null,
                // so nothing is launched.
                switch(mDialogID) {
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
                        // With no local media ids, no intent is built and the request is dropped
                        // at the clear below.
                        if (mlocalMediaIds != null && !mlocalMediaIds.isEmpty())
                        {
                            // For a BrowseImages requester, only the first Uri and first id are
                            // passed to the single-item builder; any other requester gets the list
                            // builder.
                            if (mRequesterActivity instanceof BrowseImages) {
                                intentToShow = ExternalActionHelper.createQuickUploadMediaIntent(
                                                    mUris.get(0),
                                                    mMimeType,
                                                    mlocalMediaIds.get(0));
                            } else { // Batch mode
                                intentToShow = ExternalActionHelper.createQuickUploadMediaIntent(
                                                    mRequesterActivity, mUris,
                                                    mlocalMediaIds);
                            }
                        }
                    break;
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
                        if (mlocalMediaIds != null && !mlocalMediaIds.isEmpty())
                        {
                            intentToShow = ExternalActionHelper.createQuickUploadMediaIntent(
                                                mRequesterActivity, mUris,
                                                mlocalMediaIds);
                        }
                    break;
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
                        // Sharing needs a mime type, non-empty ids and non-empty MediaData. If any
                        // one is missing, nothing is launched.
                        if (mMimeType != null && mlocalMediaIds != null && !mlocalMediaIds.isEmpty() &&
                                mMds != null && !mMds.isEmpty())
                        {
                            if (mRequesterActivity instanceof BrowseImages) {
                                 intentToShow = ExternalActionHelper.createShareMediaIntent(
                                                    mUris.get(0), mMimeType,
                                                    mlocalMediaIds.get(0), mMds.get(0));
                            } else {
                                intentToShow = ExternalActionHelper.createShareMediaIntent(
                                                    mRequesterActivity, mUris,
                                                    mlocalMediaIds, mMds, mMimeType);
                            }
                        }
                    break;
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
                        if (mMimeType != null && mlocalMediaIds != null && !mlocalMediaIds.isEmpty() &&
                                mMds != null && !mMds.isEmpty())
                        {
                            intentToShow = ExternalActionHelper.createShareMediaIntent(
                                                   mRequesterActivity, mUris,
                                                   mlocalMediaIds, mMds, mMimeType);
                        }
                    break;
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT:
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT:
                        // Printing uses only the Uri list, so the ids and MediaData may be null
                        // here.
                        intentToShow = ExternalActionHelper.getPrintImageIntent(
                                mRequesterActivity, mUris);
                    break;
                    default:
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "startActivityNow::Intent creation for Dialog " +
                                    mDialogID + " not defined");
                        }
                   break;
                }
                if (intentToShow != null) {
                    // Every intent built from Uris is wrapped in a chooser titled with
                    // mChooserTitle, which may be null.
                    intentToShow = Intent.createChooser(intentToShow, mChooserTitle);
                    BGUtils.startActivity(mRequesterActivity, intentToShow);
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "startActivityNow::Null Intent for Dialog " +
                                mDialogID);
                    }

                }
            }
        } else {
            BGUtils.startActivityForResult(mRequesterActivity,
                                               mActivityLaunchIntent, mRequestCode);
        }

        // Runs even when no intent was built or launched. mRequesterActivity is non-null here, so
        // the check in clear always matches.
        clear(mRequesterActivity);
    }

    /**
     * Stores DO_NOT_SHOW_AGAIN under the current key. It does nothing until setSharePreferenceKey
     * has supplied a key and a resolver.
     */
    public void setDoNotShowAgain() {
        if (mCr != null && mSPKey != null) {
            MotoSettings.putInt(mCr, mSPKey, DO_NOT_SHOW_AGAIN);
        }
    }

    /**
     * Writes SHOW_AGAIN back, which makes isShowConfDialog return true again for this dialog pair.
     */
    public void setShowAgain() {
        if (mCr != null && mSPKey != null) {
            MotoSettings.putInt(mCr, mSPKey, SHOW_AGAIN);
        }
    }

    /**
     * Returns false only when a key and resolver exist and the stored value is not SHOW_AGAIN. For
     * example, a stored 1 gives false, and a missing setting reads as 0 and gives true.
     */
    public boolean isShowConfDialog() {
        return ((mCr == null) || (mSPKey == null) ||
                (MotoSettings.getInt(mCr, mSPKey, SHOW_AGAIN) == SHOW_AGAIN)? true : false);
    }

    /**
     * Saves only when a dialog id is set, the bundle is non-null and the caller is the registered
     * requester. A request that was loaded but never given a dialog id is not saved.
     */
    public void storeData(Bundle outState, Activity activity) {
        if (mDialogID != NO_DIALOG_SHOWING && outState != null &&
                mRequesterActivity == activity) {
            // The intent path takes precedence: the intent is saved as an intent-scheme URI
            // string, and no Uris are saved.
            if (mActivityLaunchIntent != null) {
                outState.putString(SAVED_ACTION_LAUNCH_INTENT,
                                   mActivityLaunchIntent.toUri(Intent.URI_INTENT_SCHEME));
                outState.putInt(SAVED_REQUEST_CODE, mRequestCode);
                outState.putInt(SAVED_DIALOG_CNF_ID, mDialogID);
            } else if (mUris != null && !mUris.isEmpty()) {
                // Uris are saved as strings, and initData parses them back with Uri.parse.
                ArrayList<String> lsUriAsString  = new ArrayList<String>();
                for (Uri uri :mUris) {
                    lsUriAsString.add(uri.toString());
                }
                outState.putStringArrayList(SAVED_URIS_FOR_INTENT, lsUriAsString);
                outState.putCharSequence(SAVED_TITLE_FOR_CHOOSER, mChooserTitle);
                // Ids, mime type and MediaData are saved only when present, so initData reads null
                // for any that were absent.
                if (mlocalMediaIds != null && !mlocalMediaIds.isEmpty()) {
                    outState.putStringArrayList(SAVED_LOCALMEDIAIDS_FOR_INTENT, mlocalMediaIds);
                }
                if (mMimeType != null) {
                    outState.putString(SAVED_MIMETYPE_FOR_INTENT, mMimeType);
                }
                if (mMds != null && !mMds.isEmpty()) {
                    outState.putParcelableArrayList(SAVED_MEDIADATAS_FOR_INTENT, mMds);
                }
                // The dialog id is needed on restore, because initData chooses the restore path
                // from it.
                outState.putInt(SAVED_DIALOG_CNF_ID, mDialogID);
                outState.putInt(SAVED_REQUEST_CODE, mRequestCode);
            }
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "storeData:: No data stored - mRequesterActivity= " +
                              mRequesterActivity + " <> activity= " + activity);
            }
        }
    }
    /**
     * Restores a request saved by storeData and registers the given activity as its requester.
     * Returns true only when a request was loaded; otherwise it calls clear for this activity. A
     * saved intent is restored in preference to saved Uris.
     */
    public boolean initData(final Bundle savedInstanceState, final Activity activity) {
        boolean dataloaded = false;
        if (savedInstanceState != null && activity != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "initData:: restoring data for activity = " + activity);
            }
            String sintent = savedInstanceState.getString(SAVED_ACTION_LAUNCH_INTENT);
            ArrayList<String> lsUriAsString = new ArrayList<String>();
            // Returns null when no Uris were saved, which sends an intent-less bundle past both
            // branches.
            lsUriAsString = savedInstanceState.getStringArrayList(SAVED_URIS_FOR_INTENT);
            if (sintent != null) {
                Intent action = null;
                try {
                    // If the string cannot be parsed, action stays null, dataloaded stays false
                    // and the state is cleared below.
                    action = Intent.parseUri(sintent, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ee) {
                    action = null;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, ee.toString());
                    }
                }
                if (action != null) {
                    // Restore the dialog key for preferences as currentactivity may be new
                    setSharePreferenceKey(savedInstanceState.getInt(SAVED_DIALOG_CNF_ID,
                                                                    INVALID_REQUEST_CODE),
                                          activity.getApplicationContext().getContentResolver());
                    // Now load the Intent
                    load(activity, action, savedInstanceState.getInt(
                            SAVED_REQUEST_CODE, INVALID_REQUEST_CODE));
                    dataloaded = true;
                }
            } else if (lsUriAsString != null && !lsUriAsString.isEmpty()) {
                // Builds the Uri list directly in the field. The load calls below then store the
                // same list again together with the requester.
                mUris = new ArrayList<Uri>();
                try {
                    for (String s : lsUriAsString) {
                        mUris.add(Uri.parse(s));
                    }
                } catch (NullPointerException npe) {
                    // On a NullPointerException while parsing, the list is emptied and the restore
                    // continues with no Uris.
                    mUris.clear();
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, npe.toString());
                    }
                }
                // Sets mDialogID, which the switch below reads. A missing id defaults to
                // NO_DIALOG_SHOWING and leads to the default case.
                setSharePreferenceKey(savedInstanceState.getInt(SAVED_DIALOG_CNF_ID,
                        NO_DIALOG_SHOWING),
                        activity.getApplicationContext().getContentResolver());
                ArrayList<String> tempString = new ArrayList<String>();
                tempString = savedInstanceState.getStringArrayList(SAVED_LOCALMEDIAIDS_FOR_INTENT);
                if (tempString != null && !tempString.isEmpty()) {
                    mlocalMediaIds = new ArrayList<String>();
                    mlocalMediaIds.addAll(tempString);
                } else {
                    mlocalMediaIds = null;
                }
                 // Cannot create list version as printing needs only uri list
                // as Share allows both Uri and Base Media Data
                mMds = new ArrayList<MediaData>();
                // Replaces the list made just above. The result is null when no MediaData was
                // saved.
                mMds = savedInstanceState.getParcelableArrayList(SAVED_MEDIADATAS_FOR_INTENT);
                mMimeType = savedInstanceState.getString(SAVED_MIMETYPE_FOR_INTENT);
                mChooserTitle = savedInstanceState.getCharSequence(SAVED_TITLE_FOR_CHOOSER);
                // Print ids are restored through the print load, which drops the ids, MediaData
                // and mime type. Quick-upload and share ids keep all fields. Any other id leaves
                // dataloaded false.
                switch(mDialogID) {
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT:
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT:
                        load(activity, mUris, mChooserTitle);
                        dataloaded = true;
                        break;
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
                    case MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
                        load(activity, mChooserTitle, mUris, mlocalMediaIds, mMds, mMimeType);
                        dataloaded = true;
                    break;
                    // Missing for cases Media Server & PLAYON
                    default:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "DialogUtils.initData No action defined for mDialogID = " +
                                mDialogID);
                    }
                    break;
                }
            }
            // clear resets state only if this activity is the registered requester.
            if (!dataloaded) {
                clear(activity);
            }
        }
        return dataloaded;
    }
}
