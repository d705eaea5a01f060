/*
 * Gathers the gallery's shared constants in one class: intent extra and preference keys, view,
 * stack and timeline type codes, message ids, timeouts, cache limits and DRM cursor projections,
 * plus a few helpers. The preference helpers all read and write the default SharedPreferences.
 * setSpinner loads a navigation spinner and rewrites the static ITEM_* positions to match it. The
 * static maps give the same positions to getPosByType, and both methods pick their list by the
 * inclusion values 5, 1 and 4. Because the ITEM_* fields are mutable statics, their values are
 * whatever the most recent setSpinner call left.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.util.HashMap;
import java.util.List;

public class GlobalConfig {
    /**
     * Log tag checked by Logger.isLoggable before the debug logging in getPosByType.
     */
    private static final String TAG = BGUtils.getCGTag("GlblCnfg");

    /**
     * The preference helpers below use PreferenceManager's default file, not a file with this
     * name.
     */
    public static final String PREFS_NAME = "com.motorola.connectedgallery";

    // ++++FOR VIEW START+++++
    public static final String UNKNOWN = "UNKNOWN";

    public static final String TAG_UPDATE_ACT_NAME = "TagOnChange";
    public static final String EMPTY_FOLDER_UPDATE = "EmptyFolderUpdate";
    public static final String SOCIAL_SHARE = "SOCIAL_SHARE_LAUNCH";

    public static final String USER_PROVIDERS = "user_providers";
    public static final String TAGS_DEL = "DelTags";
    public static final String ALBUM_TITLE_ALL_VIDEO = "All received videos";

    public static final String FROMDASHBOARD = "fromdashboard";

    /**
     * Image view modes; -1 marks an unset mode and never matches a real one.
     */
    public static final int VIEW_IMAGE_MODE_INVALID = -1;
    public static final int VIEW_IMAGE_MODE_GALLERY = 1;
    public static final int VIEW_IMAGE_MODE_DOC = 2;
    public static final int VIEW_IMAGE_MODE_SLIDESHOW = 3;

    static final String VIEW_IMAGE_MODE = "VIEW_IMAGE_MODE";

    public static final String CAPTURE_ENTRY = "LaunchMode";

    public static final String DEFAULT_ALBUM_NAME = "New album";
    // Shared preferences
    public static final String VIEW_TYPE = "TYPE";
    /**
     * Preference key for a stored spinner position.
     */
    public static final String SPINNER_POS = "pref_galley_spinner_position";
    public static final String VIEW_MODE = "Mode";

    // The view design work for the dashboard card we need to tell which window
    // we are coming from
    public static final String DASHBOARD_CARD_TYPE = "DASHBOARD_CARD_TYPE";
    public static final int DASHBOARD_VIEW_DEFAULT = 0;
    public static final int DASHBOARD_VIEW_MYPIC_COMMENT = 1;
    public static final int DASHBOARD_VIEW_FRIEND_NEW_PIC = 2;
    public static final int DASHBOARD_VIEW_FRIEND_NEW_ALBUM = 3;
    public static final int DASHBOARD_VIEW_FRIEND_NEW_COMMENT = 4;

    public static final int ALBUMS_TYPE_ALLPICTURES = 5;
    public static final String ALBUM_TITLE = "TITLE";
    public static final String ALBUM_SIZE = "album_count";

    public static final String BUCKET_ID = "BUCKET_ID";
    public static final String TITLE = "TITLE";

    /**
     * Value 6 is the index of "orientation" in sDrmMatrixProjection.
     */
    public static final int ORIENTATION = 6;

    // End of shared preference
    public static final int IMAGES_MYTAGS_TYPE = 1;
    public static final int IMAGES_CAPTURES_TYPE = 0;
    public static final int IMAGES_FOLDER_TYPE = 2;
    public static final int IMAGES_ALLPIC_TYPE = 3;
    public static final int IMAGES_VIDEO_TYPE = 4;
    /**
     * The timeline codes reuse values from the list above: DAY is 3 like IMAGES_ALLPIC_TYPE and
     * WEEK is 4 like IMAGES_VIDEO_TYPE, so a bare int does not say which family it belongs to.
     */
    public static final int IMAGES_TIMELINE_TYPE_DAY = 3;
    public static final int IMAGES_TIMELINE_TYPE_WEEK = 4;
    public static final int IMAGES_TIMELINE_TYPE_MONTH = 5;
    public static final int IMAGES_NULL_TYPE = -1;

    public static final int IMAGES_TIMELINE_STACK_TYPE = 8;

    public static final String DAY_TODAY = "Today";
    public static final String DAY_YES = "Yesterday";
    public static final String DAY_THISWEEK = "This Week";
    public static final String IS_TAG = "IS_TAG";

    public static final String TAG_ID = "TAG_ID";
    public static final String TAG_NAME = "TAG_NAME";
    public static final String TAG_LIST = "TAG_LIST";

    public static final String PROVIDER_LIST = "PROVIDER_LIST";
    public static final String POSITION = "POSITION";
    /**
     * Negative so they can't be mistaken for a real list position, which starts at 0.
     */
    public static final int POSITION_BY_URI = -1;
    public static final int POSITION_BY_LATEST_CAMERA = -2;

    // Select Mode and Types
    public static final int MODE_SINPIC = 0;
    /**
     * isModeSinPicker treats MODE_SINPIC (0) and MODE_ALUBSINPIC (4) as the single-pick modes.
     */
    public static final int MODE_MULPIC = 1;
    public static final int MODE_NAV = 2;
    public static final int MODE_ALUBNAV = 3;
    public static final int MODE_ALUBSINPIC = 4;

    public static final int ALBUM_SORT_BY_DATE = 1;
    public static final int ALBUM_SORT_BY_AZ = 2;

    public static final String INVOCATION_TYPE = "INVOCATION_TYPE";

    static final String UNKNOWN_ID = "UNKNOWN_ID";
    static final String UNKNOWN_FOLDER = "UNKNOWN_FOLDER";

    // service mode value
    public static final String SERVICE_MODE = "SERVICE_MODE";
    public static final int SERVICE_MODE_NONE = 0;
    public static final int SERVICE_MODE_PICK_INTENT = 1;
    public static final int SERVICE_MODE_GET_CONTENT = 2;

    /**
     * MAGIC (5) and ISDRM (7) are the indices of "mini_thumb_magic" and "drm" in
     * sDrmMatrixProjection.
     */
    public static final int MAGIC = 5;
    public static final int ISDRM = 7;
    public static final String ISDRM_STR = "drm";

    // media types
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * 3 equals MEDIA_TYPE_IMAGE | MEDIA_TYPE_VIDEO (1 | 2).
     */
    public static final int MEDIA_TYPE_IMAGE_VIDEO = 3;
    // mime types
    public static final int MIME_TYPE_NOT_KNOWN = 0;
    public static final int MIME_TYPE_IMAGE = 1;
    public static final int MIME_TYPE_VIDEO = 2;
    public static final String MIME_TYPE = "MIME_TYPE";

    // Tag type
    public static final int TAG_TYPE_KEYWORD = 1;
    public static final int TAG_TYPE_FACE = 2;
    public static final int TAG_TYPE_LOCATION = 3;

    public static final String TAG_SEPARATOR = "::";

    // Database projection
    public static final String LOCAL_MEDIA_ID = "LOCAL_MEDIA_ID";
    public static final String LOCAL_ALBUM_ID = "LOCAL_ALBUM_ID";

    public static final String TAG_AREA = "TGAREA";
    public static final String TAG_KEYWORD = "TGKY";

    /**
     * The int and long forms of the same -1 sentinel; getPrefsInt also returns -1 when a key is
     * missing.
     */
    public static final int INVALID_INT_ID = -1;
    public static final long INVALID_ID = -1;
    public static final String MEDIA_FILES_UPDATED = "MediaFilesUpdated";

    public static final String PROVIDER_MEDIA_ID = "PROVIDER_MEDIA_ID";
    public static final String PROVIDER_ACCOUNT_ID = "PROVIDER_ACCOUNT_ID";
    public static final String PROVIDER = "provider";
    public static final int MAX_CONTACTS_IN_FACE_TAGS = 20;
    public static final int MAX_TAG_SUPPORTED = 20;

    static final String FACEBOOK = "facebook";
    static final String YOUTUBE = "youtube";

    /**
     * These values are not ordered by name: OK is 5000, DONE is 5001 and CANCEL is 5002.
     */
    public static final int DELETE_CLICK_OK_COUNT = 5000;
    public static final int DELETE_CLICK_CANCEL_COUNT = 5002;
    public static final int DELETE_DONE_COUNT = 5001;
    public static final int FACE_TAGGING_DONE = 5;

    // FOR VIEW END
    // ++++FOR BLUR START+++++
    static final String COMMENT_VIEW_URI = "COMMENT_VIEW_URI";
    static final String COMMENT_SOURCE = "COMMENT_SOURCE";
    public static final int COMMENT_SOURCE_INVALID = 0;
    public static final int COMMENT_SOURCE_ONLINE = 1;
    public static final int COMMENT_SOURCE_FRIEND_FEED = 2;

    static final String ID = "ID";
    static final String UNKNOWN_DATA = "UNKNOWN_DATA";
    static final String UNKNOWN_TAGS = "UNKNOWN_TAGS";
    static final String PROVIDER_ID = "PROVIDER_ID";
    static final String USER_PROVIDER_ACCOUNT_ID = "USER_PROVIDER_ACCOUNT_ID";

    static final String ALBUM_TYPE_ALBUM = "album";
    static final String ALBUM_TYPE_FOLDER = "folder";

    // constants for requerying online or web albums
    public static final long WEB_ALBUM_REQUERY_TIME_OUT = AlarmManager.INTERVAL_HOUR * 8;
    public static final long FRIEND_ALBUM_REQUERY_TIME_OUT = AlarmManager.INTERVAL_HOUR * 2;

    // constants for requerying media comments and ratings
    public static final long MEDIA_COMMENTS_REQUERY_TIMEOUT = AlarmManager.INTERVAL_HOUR * 2;
    public static final long MEDIA_RATINGS_REQUERY_TIMEOUT = AlarmManager.INTERVAL_HOUR * 2;

    /**
     * Both network timeouts are 5,000 ms.
     */
    public static final int NETWORK_IMAGE_FETCH_CONNECT_TIMEOUT = 5 * 1000;
    public static final int NETWORK_IMAGE_FETCH_READ_TIMEOUT = 5 * 1000;
    /**
     * 5 * 60 * 1000 = 300,000 ms.
     */
    public static final int MAX_REFETCH_TIMEOUT_MSEC = 5 * 60 * 1000; // 5 mins

    // FOR BLUR END

    // ++++FOR COMMON START+++++
    public static final String VIEW_INCLUSION = "inclusion";

    /**
     * Broadcast or intent action strings; their receivers lie outside this class.
     */
    public static final String INTENT_FETCH_MEDIA_FOR_ALBUMS = "com.motorola.blur.blurgallery.FETCH_MEDIA_FOR_ALBUMS";
    public static final String INTENT_FETCH_TAGS_FOR_MEDIA = "com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA";
    public static final String INTENT_UPDATE_LOCAL_MEDIA_LOCATION = "com.motorola.blur.blurgallery.UPDATE_LOCAL_MEDIA_LOCATION";
    public static final String INTENT_UPDATE_REMOTE_MEDIA_LOCATION = "com.motorola.blur.blurgallery.UPDATE_REMOTE_MEDIA_LOCATION";
    public static final String INTENT_UPDATE_ALBUM_COVER = "com.motorola.blur.blurgallery.UPDATE_ALBUM_COVER";
    public static final String INTENT_UPDATE_ALBUM_DATE = "com.motorola.blur.blurgallery.UPDATE_ALBUMS";
    public static final String INTENT_DATA_DIRTY = "DATA_DIRTY";
    public static final String INTENT_MOTO_ID_UPDATE = "com.motorola.blur.service.mama.config.updated";

    public static final String CONTENT_LOCATION = "CONTENT_LOCATION";
    /**
     * Codes 0 to 4 for where a media item lives; 0 means the location is not yet known.
     */
    public static final int CONTENT_LOCATION_NONE = 0; // Location is known
                                                       // only after calling
                                                       // getLocation directly
    public static final int CONTENT_LOCATION_LOCAL = 1; // Media present on
                                                        // device.
    public static final int CONTENT_LOCATION_ONLINE = 2; // Media is online -
                                                         // cache however on
                                                         // device
    public static final int CONTENT_LOCATION_FF = 3;

    public static final int CONTENT_LOCATION_DLNA = 4; // Media is DLNA device

    // Bit flags; BIT_ALL combines all of them
    public static final int BIT_CAPTURES = 1;
    public static final int BIT_TAG = 2;
    public static final int BIT_FOLDER = 4;
    public static final int BIT_ALL_PHOTOS = 8;
    public static final int BIT_ALL_VIDEOS = 16;
    public static final int BIT_ALL = 31;

    /**
     * The stack group codes are not contiguous, and -1 means none. The timeline sub-codes STREAM
     * to MONTH (11 to 14) are kept separately below.
     */
    public static final int STACK_GROUP_TYPE_NONE = -1;
    public static final int STACK_GROUP_TYPE_CAMERA_ROLL = 0;
    public static final int STACK_GROUP_TYPE_TAG = 1;
    public static final int STACK_GROUP_TYPE_ALL_PIC = 3;
    public static final int STACK_GROUP_TYPE_ALL_VIDEOS = 4;
    public static final int STACK_GROUP_TYPE_ALBUM = 20;
    public static final int STACK_GROUP_TYPE_ALBUM_FOLDER = 21;
    public static final int STACK_GROUP_TYPE_LOCATION = 22;
    public static final int STACK_GROUP_TYPE_SCREENSHOT_ROLL = 37;
    public static final int STACK_GROUP_TYPE_TIMELINE = 24;
    public static final int STACK_GROUP_TYPE_DRM_PROTECTED = 32;
    public static final int STACK_GROUP_TYPE_DLNA_LOCATION = 31;
    public static final int STACK_GROUP_TYPE_FOLDER = 33;
    public static final int STACK_GROUP_TYPE_ONLINE_LOCATION = 30;
    public static final int STACK_GROUP_TYPE_ONLINE_TIMELINE = 29;
    public static final int STACK_GROUP_TYPE_ONLINE_TAGS = 28;
    public static final int STACK_GROUP_TYPE_ONLINE_ALBUMS = 27;
    public static final int STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS = 26;

    public static final String STACK_GROUP_TYPE = "STACK_GROUP_TYPE";
    static final String STACK_GROUP_SORT_CRITERIA = "STACK_GROUP_SORT_CRITERIA";

    public static final String STACK_GROUP_TIMELINE_CRITERIA = "STACK_GROUP_TIMELINE_CRITERIA";

    static final String STACK_VIEW_SUBTYPE = "STACK_VIEW_SUBTYPE";
    public static final int STACK_GROUP_TIMELINE_NONE = -1;
    public static final int STACK_GROUP_TIMELINE_STREAM = 11;
    public static final int STACK_GROUP_TIMELINE_DAY = 12;
    public static final int STACK_GROUP_TIMELINE_WEEK = 13;
    public static final int STACK_GROUP_TIMELINE_MONTH = 14;

    /**
     * Keys for crop extras: short-side size, long-side size and a circle-crop flag.
     */
    public static final String CROP_SIZE_SHORT = "crop-size";
    public static final String CROP_SIZE_LONG = "crop-size-long";
    public static final String CIRCLE_CROP = "circleCrop";

    public static final int CURSOR_SEARCH_ASC = 1;
    public static final int CURSOR_SEARCH_DEC = 2;

    public static final int LOW_SPEED = 1;
    public static final int MIDDLE_SPEED = 2;
    public static final int HIGH_SPEED = 3;

    /**
     * Column indices into sDrmImageProjection and sDrmMatrixProjection. Indices 0 to 4 fit both
     * arrays, and 8 (datetaken) fits only the matrix projection.
     */
    public static final int DRM_ID = 0;
    public static final int DRM_DATA = 1;
    public static final int DRM_SIZE = 2;
    public static final int DRM_TITLE = 3;
    public static final int DRM_MIME_TYPE = 4;
    public static final int DRM_DATETAKEN = 8;
    public static final String AUTHORITY_DRM = "drm";

    // Shrined art cache's folder location;
    public static final String CACHE_DIR_ON_SDCARD = ".motorolagalleryonlinecache";
    public static final String CACHE_DIR_ON_SDCARD_OLD = ".blurgalleryonlinecachespeed";
    public static final String NON_CONTACT_PHOTO_FILE_DIRECTORY = ".taggedFriendPhotos";
    /**
     * Available SD card space, in megabytes.
     */
    public static final int MIN_SD_CARD_AVAILABLE_SIZE_IN_MB = 80;

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    public static final int MAX_ONLINE_CACHE_SIZE = 20 * 1024 * 1024;

    /**
     * Lifecycle stage codes, numbered 1 (create) to 7 (destroy) in callback order.
     */
    public static final int ACTIVITY_CREATE = 1;
    public static final int ACTIVITY_START = 2;
    public static final int ACTIVITY_RESTART = 3;
    public static final int ACTIVITY_RESUME = 4;
    public static final int ACTIVITY_PAUSE = 5;
    public static final int ACTIVITY_STOP = 6;
    public static final int ACTIVITY_DESTROY = 7;

    public static final int PICTURE_EDIT_RESULT = 20;

    public static final int TAG_CREATED = 21;
    public static final int TAG_CANCELLED = 22;

    // Media scanner status
    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_UNMOUNTED = 1;
    public static final int MEDIA_EJECT = 2;
    public static final int MEDIA_MOUNTED = 3;
    public static final int MEDIA_SCANNER_STARTED = 4;
    public static final int MEDIA_SCANNER_FINISHED = 5;
    /**
     * MEDIA_UNAVAILABLE has the same value (2) as MEDIA_EJECT, so a switch can't hold both as
     * separate cases.
     */
    public static final int MEDIA_UNAVAILABLE = 2;

    // Delete status
    public static final int DELETE_CLICK_OK = 11;
    public static final int DELETE_CLICK_CANCEL = 12;
    public static final int DELETE_DONE = 13;
    public static final int DELETE_STATUS = 14;

    public static final int TAG_NOTIFICATION_ID = 2789;
    public static final int NO_OF_ITEMS_IN_FACE_TAG = 7;

    public static final String commonBitmapCacheInitialized = "commonBitmapCacheDirInitialized";

    // Bitmap fragment message id;
    public static final int CREATE_BITMAP = 42;
    public static final int REFRESH_VIEW = 43;
    public static final int REFRESH_WIDGET = 41;
    public static final int REFRESH_WIDGET_WITH_REQUERY = 44;
    public static final int REFRESH_WIDGET_WITH_POSITION = 45;
    public static final int REFRESH_WIDGET_FOR_COMMENT_COUNT = 46;

    public static final String First_Launch = "FirstLaunch";

    // Different states of thumbnail loading
    public static class ThumbnailLoadResult {
        // loading thumbnail successfully
        public static final int LOAD_SUCCEED = -1;
        // loading thumbnail failed due to unknown reason
        public static final int FAILED_REASON_UNKNOWN = 0;
        // loading thumbnail failed due to small available space in sdcard
        public static final int FAILED_SD_CARD_FULL = 1;
        // loading thumbnail failed due to large embedded thumbnail
        public static final int FAILED_IMAGE_TOO_BIG = 2;
    }

    // metadata projection
    public static class MetadataFields {
        /**
         * Field-name keys for metadata. AlbumMetadataFields inherits them, so
         * AlbumMetadataFields.TITLE names this same constant.
         */
        public static final String CAPTION = "CAPTION";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String LATITUDE = "LATITUDE";
        public static final String LONGITUDE = "LONGITUDE";
        public static final String LOCATION = "LOCATION";
        public static final String MIMETYPE = "MIMETYPE";
        public static final String TITLE = "TITLE";
    }

    /**
     * Adds album-only keys (creation date, cover and per-type counts) to the inherited metadata
     * keys.
     */
    public static class AlbumMetadataFields extends MetadataFields {
        public static final String DATE_CREATED = "DATE_CREATED";
        public static final String COVER_URI = "COVER_URI";
        public static final String COUNT_IMAGE = "COUNT_IMAGE";
        public static final String COUNT_VIDEO = "COUNT_VIDEO";
    }

    // FOR COMMON END
    public static final boolean ENABLE_BATON_TRANSITION = false;

    public static final String REMOTE_SHARED_PREF = "REMOTE_SHARED_PREF";

    public static final String PROVIDER_ALBUM_ID = "provideralbumid";
    public static final String PROVIDER_USER_ID = "provideruserid";
    public static final String PROVIDER_ENTITY_ID = "entityid";
    public static final String PROVIDER_TAG = "tag";
    public static final String PROVIDER_ALL_ALBUM_STRING = "providerAllAlbum";

    static final String CONTACT_ID = "CONTACT_ID";
    static final String START_TIME = "START_TIME";
    static final String END_TIME = "END_TIME";
    public static final int UNKNOWN_LOCATION = 15;

    /**
     * Kept as a String because provider source ids are compared as strings.
     */
    public static final String PROVIDER_SOURCE_ID_SELF = "-1";
    public static final String motoblur_account_prefix = "com.motorola.blur.service.bsutils";

    /**
     * Spinner positions of each navigation entry. The defaults match the all-media list.
     * setSpinner overwrites them, and -1 marks an entry missing from the current list.
     */
    public static int ITEM_ALL_PIC = 0;
    public static int ITEM_Captures = 1;
    public static int ITEM_TAG = 2;
    public static int ITEM_VIDEO = 3;
    public static int ITEM_FOLDER = 4;

    /**
     * The pick modes decide which array setAlbumPickSpinner loads: only AlbumPickMode_Folder (2)
     * selects the folders list.
     */
    public static int AlbumNavigatorMode = -1;
    public static int AlbumPickMode_Tag = 1;
    public static int AlbumPickMode_Folder = 2;

    public static long mFOpenStartTime;
    public static long mFListStartTime;
    public static long mSlideStartTime;

    /**
     * Stores the view type only on a non-restart in a non-single-pick mode. For example,
     * MODE_MULPIC (1) with RestartFlag false is saved, while MODE_SINPIC (0) or any restart leaves
     * the stored value alone.
     */
    public static void saveScreenPrefs(Context mActivity, boolean RestartFlag, int ViewType, int ViewMode) {

        if (!RestartFlag && !isModeSinPicker(ViewMode)) {
            saveScreenPrefs(mActivity, ViewType);
        }
    }
    
    public static boolean isModeSinPicker(int ViewMode){
        return (ViewMode == GlobalConfig.MODE_ALUBSINPIC || ViewMode == GlobalConfig.MODE_SINPIC);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * later getPrefsInt(ctx, VIEW_TYPE) sees the new value.
     */
    public static void saveScreenPrefs(Context ctx, int ViewType) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {}

        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = share.edit();
        editor.putInt(VIEW_TYPE, ViewType);
        editor.apply();
    }

    /**
     * Writes through the default preferences with apply(), the same store getPrefsBoolean reads.
     */
    public static void setPrefsBoolean(Context c, String Pref, boolean value) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean(Pref, value);
        editor.apply();
    }

    public static boolean getPrefsBoolean(Context c, String Pref) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing key reads as false.
        return share.getBoolean(Pref, false);
    }

    public static int getPrefsInt(Context c, String Pref) {
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing key reads as -1, so callers can't tell "unset" from a stored -1.
        return share.getInt(Pref, -1);
    }

    /**
     * Map IMAGES_*_TYPE codes to spinner positions, one map per inclusion. Only the references are
     * final, and the static block fills them once at class load.
     */
    public static final HashMap<Integer, Integer> mAllMap = new HashMap<Integer, Integer>();
    public static final HashMap<Integer, Integer> mImgMap = new HashMap<Integer, Integer>();
    public static final HashMap<Integer, Integer> mVideoMap = new HashMap<Integer, Integer>();
    static {
        // These positions match the ITEM_* values that setSpinner sets for inclusion 5.
        mAllMap.put(IMAGES_ALLPIC_TYPE, /* ITEM_ALL_PIC */0);
        mAllMap.put(IMAGES_CAPTURES_TYPE, /* ITEM_Captures */1);
        mAllMap.put(IMAGES_MYTAGS_TYPE, /* ITEM_TAG */2);
        mAllMap.put(IMAGES_VIDEO_TYPE, /* ITEM_VIDEO */3);
        mAllMap.put(IMAGES_FOLDER_TYPE, /* ITEM_FOLDER */4);

        // The image-only list has no video entry, so folder moves up to 3. This matches setSpinner
        // for inclusion 1.
        mImgMap.put(IMAGES_ALLPIC_TYPE, /* ITEM_ALL_PIC */0);
        mImgMap.put(IMAGES_CAPTURES_TYPE, /* ITEM_Captures */1);
        mImgMap.put(IMAGES_MYTAGS_TYPE, /* ITEM_TAG */2);
        mImgMap.put(IMAGES_FOLDER_TYPE, /* ITEM_FOLDER */3);

        // The video-only list has no all-pictures entry, so captures starts at 0. This matches
        // setSpinner for inclusion 4.
        mVideoMap.put(IMAGES_CAPTURES_TYPE, /* ITEM_Captures */0);
        mVideoMap.put(IMAGES_MYTAGS_TYPE, /* ITEM_TAG */1);
        mVideoMap.put(IMAGES_VIDEO_TYPE, /* ITEM_VIDEO */2);
        mVideoMap.put(IMAGES_FOLDER_TYPE, /* ITEM_FOLDER */3);
    }

    /**
     * Chooses a map by inclusion: 5 gives all media, 1 images only and 4 videos only. For example,
     * inclusion 1 with IMAGES_FOLDER_TYPE (2) returns 3.
     */
    public static int getPosByType(int mInclusion, int mType) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Inclusion=", mInclusion, ",Type=", mType);
        }
        HashMap<Integer, Integer> map = null;
        if (mInclusion == 5)
            map = mAllMap;
        else if (mInclusion == 1)
            map = mImgMap;
        else if (mInclusion == 4)
            map = mVideoMap;
        // Any other inclusion leaves map null and returns 0. The Integer from get() is unboxed, so
        // mType must be a key of the chosen map; a missing key gives null and unboxing throws
        // NullPointerException.
        if (map != null)
            return (map.get(mType));
        return 0;
    }

    /**
     * Picks the string array and the ITEM_* positions by inclusion, attaches the adapter, selects
     * position and returns the spinner's selected position. For any other inclusion it uses
     * navi_spinner and leaves ITEM_* untouched.
     */
    public static int setSpinner(Spinner naviSp, int position, int viewinclution,
            Activity act) {
        int res_id = R.array.navi_spinner;
        if (viewinclution == 5) {
            // All five are reset because an earlier call with inclusion 1 or 4 may have set one of
            // them to -1.
            GlobalConfig.ITEM_ALL_PIC = 0;
            GlobalConfig.ITEM_Captures = 1;
            GlobalConfig.ITEM_TAG = 2;
            GlobalConfig.ITEM_VIDEO = 3;
            GlobalConfig.ITEM_FOLDER = 4;
        } else if (viewinclution == 1) {
            res_id = R.array.navi_img_spinner;
            // -1 because the image-only array has no video entry.
            GlobalConfig.ITEM_VIDEO = -1;
            GlobalConfig.ITEM_ALL_PIC = 0;
            GlobalConfig.ITEM_Captures = 1;
            GlobalConfig.ITEM_TAG = 2;
            GlobalConfig.ITEM_FOLDER = 3;
        } else if (viewinclution == 4) {
            res_id = R.array.navi_video_spinner;
            // -1 because the video-only array has no all-pictures entry.
            GlobalConfig.ITEM_ALL_PIC = -1;
            GlobalConfig.ITEM_Captures = 0;
            GlobalConfig.ITEM_TAG = 1;
            GlobalConfig.ITEM_VIDEO = 2;
            GlobalConfig.ITEM_FOLDER = 3;
        }
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(act,
                res_id, R.layout.spinner_item);
        // The closed spinner uses the app's spinner_item layout, and the open list uses the
        // platform's dropdown row.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        naviSp.setAdapter(adapter);
        // Passing false selects without animation.
        naviSp.setSelection(position, false);
        return naviSp.getSelectedItemPosition();
    }

    // verify whether intent is available
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT. The result is
        // true when at least one matches.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    public static void setAlbumPickSpinner(Spinner albumNaviSp, int nAlbumPickMode_Tag,
            Activity aAct) {
        // Defaults to the tags list; any mode other than AlbumPickMode_Folder keeps it.
        int rsId = R.array.albumnavigatepicker_tags_spinner;
        if (nAlbumPickMode_Tag == AlbumPickMode_Folder)
            rsId = R.array.albumnavigatepicker_folders_spinner;
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(aAct, rsId,
                R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        albumNaviSp.setAdapter(adapter);
        // The spinner is left disabled, so it shows its first entry and the user can't change the
        // selection.
        albumNaviSp.setEnabled(false);
    }

    /**
     * Compares with String.equalsIgnoreCase, so letter case is ignored. Returns the first equal entry, or
     * null when there is none.
     */
    public static String containCaseInsensitive(List<String> list, String folder) {
        // The list must be non-null. A null folder matches nothing, since equalsIgnoreCase(null)
        // is false. For example, ["DCIM", "Camera"] with "camera" returns "Camera", spelled as in
        // the list.
        for (String hasfolder : list) {
            if (hasfolder.equalsIgnoreCase(folder))
                return hasfolder;
        }
        return null;
    }

    /**
     * True only when the extras hold CAPTURE_ENTRY with exactly "camera". The comparison is
     * case-sensitive, and a null intent or missing extras gives false.
     */
    public static boolean isCameraLaunch(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
                return false;
            String bundle_data = bundle.getString(CAPTURE_ENTRY);
            if (bundle_data != null) {
                if (bundle_data.equals("camera"))
                    return true;
            }
        }
        return false;
    }

    // DRM enable start
    public static final String[] sDrmImageProjection = {
            "_id", // 0
            "_data", // 1
            "_size", // 2
            "title", // 3
            "mime_type" // 4
    };

    /**
     * Parsed once at class load; its authority matches AUTHORITY_DRM.
     */
    public static final Uri CONTENT_URI_DRM = Uri.parse("content://drm/images");

    /**
     * Adds columns 5 to 8 to the image projection, so MAGIC (5), ORIENTATION (6), ISDRM (7) and
     * DRM_DATETAKEN (8) index a cursor built with it.
     */
    public static final String[] sDrmMatrixProjection = {
            "_id", // 0
            "_data", // 1
            "_size", // 2
            "title", // 3
            "mime_type", // 4
            "mini_thumb_magic", // 5
            "orientation", // 6
            "drm", // 7
            "datetaken" // 8
    };

    // DRM enable end

}
