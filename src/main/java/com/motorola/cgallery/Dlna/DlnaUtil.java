/*
 * Holds shared DLNA constants for the gallery: broadcast action strings, the provider authority
 * and content URIs, column names with matching cursor indices, media-type and message codes, and
 * the download folder path. Its helpers build an online cache key from a URL-like string by
 * dropping separator characters and adding a fixed prefix. They also make a service intent
 * explicit by resolving it through the package manager, and supply a dialog key listener that
 * consumes the search key. The class has no instance state and its constructor is private, so it
 * is used only through its static members.
 */
package com.motorola.cgallery.Dlna;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;

import java.util.HashSet;
import java.util.List;

public final class DlnaUtil {
    /**
     * Broadcast actions for picture and video database updates, metadata changes and playback,
     * download and upload completion; picture actions end in 1 and video actions in 2.
     */
    public static final String ACTION_PIC_UPDATED = "com.motorola.dlna.service.dbupdated1";
    public static final String ACTION_VIDEO_UPDATED = "com.motorola.dlna.service.dbupdated2";
    public static final String ACTION_META_PIC_CHANGED = "com.motorola.dlna.service.metachanged1";
    public static final String ACTION_META_VIDEO_CHANGED = "com.motorola.dlna.service.metachanged2";
    public static final String ACTION_PLAYBACK_COMPLETE = "com.motorola.dlna.service.playbackcomplete";
    public static final String ACTION_DOWNLOAD_COMPLETE = "com.motorola.dlna.service.downloadcomplete";
    public static final String ACTION_UPLOAD_COMPLETE = "com.motorola.dlna.service.uploadcomplete";

    /**
     * Broadcast action strings for lost server, lost Wi-Fi address and SD card problems; they sit
     * under a different prefix than the service actions above.
     */
    public static final String SRV_LOST = "com.android.music.dlna.srvlost";
    public static final String WIFI_IP_LOST = "com.android.music.dlna.wifilost";
    public static final String SDCARD_REMOVED = "com.android.music.dlna.sdcardremoved";
    public static final String SDCARD_SHARED_UNMOUNTED = "com.android.music.dlna.sdcsharedunmounted";
    public static final String SDCARD_FULL = "com.android.music.dlna.sdcfull";
    public static final String SDCARD_BUSY = "com.android.music.dlna.sdcardbusy";

    /**
     * The three content URIs below are built from this authority, so changing it moves all of them
     * together.
     */
    public static final String AUTHORITY = "com.motorola.provider.dlnapicture";
    /**
     * Object ids are kept as strings, not numbers, so they can be compared directly with the
     * string object id column.
     */
    public static final String ROOT_OBJECT_ID = "0";
    public static final String PICTURES_OBJECT_ID = "3";
    public static final String PICTURES_ALL_OBJECT_ID = "B";
    /**
     * Prefix placed in front of every key made by generateOnlineKey.
     */
    private static final String sOnlineProtocol = "online%%";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/remotecontent");
    public static final Uri LOCAL_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/localcontent");
    public static final Uri VIDEO_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videocontent");
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/remotecontent";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/remotecontent";

    public static final String ID = "id";
    public static final String OBJ_TITLE = "obj_title";
    public static final String OBJ_ID = "obj_id";
    public static final String OBJ_PARENT_ID = "obj_parent_id";
    public static final String OBJ_FULLPATH = "obj_fullpath";
    public static final String OBJ_URL = "obj_url";
    public static final String OBJ_PINFO = "obj_pInfo";
    public static final String OBJ_TYPE = "obj_type";
    public static final String OBJ_CHILDREN = "obj_children";
    public static final String OBJ_DURATION = "obj_duration";
    public static final String OBJ_SERVICE_ID = "obj_service_id";
    public static final String OBJ_NUM_ITEMS = "obj_num_items";
    public static final String OBJ_SIZE = "obj_size";
    public static final String OBJ_RESOLUTION = "obj_resolution";
    public static final String OBJ_CREATION_DATE = "obj_creation_date";
    public static final String OBJ_THUMB_URL = "obj_thumburl";

    public static final int RESCAN_COMPLETE = 1;
    public static final int RESCAN_CANCELLED = 2;
    public static final int RESCAN = 30;
    public static final String DLNA_SESSION_STOP = "com.motorola.Dlna.dlnastop";

    /**
     * Evaluated once when the class is loaded from the external storage root; the field is not
     * final, so callers can reassign it at runtime.
     */
    public static String DOWNLOADED_FILE_PATH = Environment.getExternalStorageDirectory().toString()
            + "/download";
    public static final String DLSUBFOLDER = ".motorolagalleryonlinecache";
    /**
     * The column order here must stay in step with the REMOTECONTENT_*_INDEX constants below, for
     * example obj_type is at index 7 in both; reordering one without the other makes cursor reads
     * return the wrong columns.
     */
    public static final String[] PROJECTION = new String[] {
        "id",
        "obj_title",
        "obj_id",
        "obj_parent_id",
        "obj_fullpath",
        "obj_url",
        "obj_pInfo",
        "obj_type",
        "obj_children",
        "obj_duration",
        "obj_service_id",
        "obj_num_items",
        "obj_size",
        "obj_resolution",
        "obj_creation_date",
        "obj_thumburl"
    };

    public static final int DEVICE_ALL = 1;
    public static final int DEVICE_DMS = 2;
    public static final int DEVICE_DMR = 3;

    /**
     * These codes share one number space across groups, for example VIDEO and PLAYBACK are both 3
     * and PLAYBACK_COMPLETE and PLAYLIST are both 4, so a value only has meaning in the context
     * where it is checked.
     */
    public static final int UNKNOWN          = 5;
    public static final int PLAYBACK_COMPLETE = 4;
    public static final int AUDIO            = 2;
    public static final int VIDEO            = 3;
    public static final int IMAGE            = 1;
    public static final int PLAYBACK         = 3;
    public static final int PLAYLIST         = 4;
    public static final int CONTAINER       = 0;
    public static final int DOWNLOAD_REQ      = 6;
    public static final int DOWNLOAD_RESULT_OK      = 7;
    public static final int UPLOAD_REQ      = 8;
    public static final int UPLOAD_RESULT_OK      = 9;

    //For DeviceSelection Dialog.
    public static final int PROCESS_COMPLETE = 100;
    public static final int PROCESS_DEVICE_SELECTION = 101; //For Scanning/Device Selection.
    public static final int PROCESS_MEDIA_SELECTION = 103; //For Scanning/Media Selection.
    public static final int PROCESS_RENDERER_SELECTION = 104; //For renderer Selection
    public static final int PROCESS_DEVICE_SCAN_COMPLETE = 105;
    public static final int PROCESS_RENDERER_SCAN_COMPLETE = 106;
    public static final int PROCESS_WARNING_MESSAGE = 107;
    public static final int LAST_DEVICE_ENABLED = 108;
    public static final int PROCESS_DEVICE_SCAN_PROGRESS = 109;
    public static final int DEVICE_COUNT = 110;
    public static final int DEVICE_LIST = 111;
    public static final int PROCESS_PLAYBACK_STOPPED = 112;

    //Constants for ContentProvider.Should match column_idx in contentprovider impl.
    public static final int REMOTECONTENT_ID_INDEX = 0;
    public static final int REMOTECONTENT_OBJ_TITLE_INDEX = 1;
    public static final int REMOTECONTENT_OBJ_ID_INDEX = 2;
    public static final int REMOTECONTENT_OBJ_PARENT_ID_INDEX = 3;
    public static final int REMOTECONTENT_OBJ_FULLPATH_INDEX = 4;
    public static final int REMOTECONTENT_OBJ_URL_INDEX = 5;
    public static final int REMOTECONTENT_OBJ_PINFO_INDEX = 6;
    public static final int REMOTECONTENT_OBJ_TYPE_INDEX = 7;
    public static final int REMOTECONTENT_OBJ_CHILDREN_INDEX = 8;
    public static final int REMOTECONTENT_OBJ_DURATION_INDEX = 9;
    public static final int REMOTECONTENT_OBJ_SERVICE_ID_INDEX = 10;
    public static final int REMOTECONTENT_OBJ_NUM_ITEMS_INDEX = 11;
    public static final int REMOTECONTENT_OBJ_SIZE_INDEX = 12;
    public static final int REMOTECONTENT_OBJ_RESOLUTION_INDEX = 13;
    public static final int REMOTECONTENT_OBJ_CREATION_DATE_INDEX = 14;
    public static final int REMOTECONTENT_OBJ_THUMB_URL = 15;

    private DlnaUtil() {

    }
    /**
     * Characters dropped from input by generateOnlineKey; filled once in the static block below.
     */
    private static final HashSet<Character> replaceChars = new HashSet<Character>();

    static {
        replaceChars.add(':');
        replaceChars.add('.');
        replaceChars.add('/');
        replaceChars.add('?');
        replaceChars.add(',');
    }

    public static String generateOnlineKey(String data) {
        String retVal = null;
        if (data != null) {
            char[] chars = data.toCharArray();
            StringBuffer strbuf = new StringBuffer();
            for (char c : chars) {
                if (!replaceChars.contains(c)) {
                    strbuf.append(c);
                }
            }
            retVal = generateDataKey(sOnlineProtocol, strbuf.toString());
        }
        return retVal;
    }

    /**
     * Concatenates protocol then data. If building the string throws, for example because protocol
     * is null and the StringBuilder constructor rejects it, the exception is swallowed and null is
     * returned.
     */
    private static String generateDataKey(String protocol, String data) {
        String retVal = null;
        try {
            StringBuilder sb = new StringBuilder(protocol);
            sb.append(data);
            retVal = sb.toString();
        } catch (Exception e) {

        }
        return retVal;
    }

    /**
     * Service intents must be explicit since API 21: the DLNA service's action is resolved to the
     * service that declares it. Without one, the intent is aimed at this package, where start and
     * bind then find nothing, as an absent service did before.
     */
    public static Intent explicit(Context context, Intent intent) {
        // Flags of 0 apply no extra filtering; an empty or null result falls through to the
        // package-only branch below.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found != null && !found.isEmpty()) {
            // When several services match, the first entry in the returned list wins. The passed
            // intent is modified in place and the same object is returned.
            intent.setClassName(found.get(0).serviceInfo.packageName, found.get(0).serviceInfo.name);
        } else {
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }

    // Swallows the search key so it does not dismiss dialogs.
    public static DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes both the down and up events of the search key; every other
            // key returns false so normal dialog handling, such as back, still runs.
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
                return true;
            else
                return false;
        }
    };
}
