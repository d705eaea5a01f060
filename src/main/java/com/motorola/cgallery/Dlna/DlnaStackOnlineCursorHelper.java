/*
 * Reads remote media rows for a stack view. createCursor selects all rows under the Intent's
 * "parentobjid" extra, and createCursorForObjId selects rows by obj_id; each replaces the
 * inherited mainCursor. The getters then move that one shared cursor to a position and read a
 * single column, so a create call must come first and every getter changes the cursor's position.
 * Unlike DlnaOnlineCursorHelper it extends CursorHelper directly, and its projection adds
 * obj_pInfo, so its index constants run to 15.
 */
package com.motorola.cgallery.Dlna;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.CursorHelper;
import com.motorola.cgallery.util.BGUtils;

public class DlnaStackOnlineCursorHelper extends CursorHelper {

    private static final String TAG = BGUtils.getCGTag("DlnaSkOnlnCrsHlp");

    /**
     * Positions in DLNA_REMOTE_IMAGE_PROJECTION below; OBJ_PINFO is 15 because obj_pInfo is the
     * sixteenth name, so editing the array means renumbering these.
     */
    private static final int ID = 0;
    private static final int OBJ_ID = 1;
    private static final int OBJ_PARENT_ID = 2;
    private static final int OBJ_SERVICE_ID = 3;
    private static final int OBJ_TITLE = 4;
    private static final int OBJ_URL = 5;
    private static final int OBJ_THUMB_URL = 6;
    private static final int OBJ_FULLPATH = 7;
    private static final int OBJ_NUM_ITEMS = 8;
    private static final int OBJ_SIZE = 9;
    private static final int OBJ_RESOLUTION = 10;
    private static final int OBJ_CHILDREN = 11;
    private static final int OBJ_DURATION = 12;
    private static final int OBJ_CREATION_DATE = 13;
    private static final int OBJ_TYPE = 14;
    private static final int OBJ_PINFO = 15;

    public static final String DLNA_REMOTE_IMAGE_PROJECTION[] = {"id",
        "obj_id",
        "obj_parent_id",
        "obj_service_id",
        "obj_title",
        "obj_url",
        "obj_thumburl",
        "obj_fullpath",
        "obj_num_items",
        "obj_size",
        "obj_resolution",
        "obj_children",
        "obj_duration",
        "obj_creation_date",
        "obj_type",
        "obj_pInfo"
    };

    public DlnaStackOnlineCursorHelper(Context context) {
        super(context);
    }

    public Cursor createCursor(Intent tIntent) {
        // A missing extra is null, which String.valueOf turns into the text "null" for the
        // selection argument.
        String tParentObjId = tIntent.getStringExtra("parentobjid");
        Logger.i(TAG, "createCursor:: tParentObjId=", tParentObjId);

        mainCursor = mContentResolver.query(
                DlnaUtil.CONTENT_URI,
                DLNA_REMOTE_IMAGE_PROJECTION,
                "obj_parent_id=?",
                new String[] { String.valueOf(tParentObjId) },
                null);

        return mainCursor;
    }

    /**
     * obj_id carries no unique constraint in the provider's tables, so the replacement cursor can
     * hold zero, one or several rows.
     */
    public Cursor createCursorForObjId(String tObjId) {
        mainCursor = mContentResolver.query(
                DlnaUtil.CONTENT_URI,
                DLNA_REMOTE_IMAGE_PROJECTION,
                "obj_id=?",
                new String[] { String.valueOf(tObjId) },
                null);

        return mainCursor;
    }
    
    public String getLocalMediaId(int position) {
        // Each getter moves the shared cursor first; a position outside 0..count-1 leaves no row
        // to read.
        mainCursor.moveToPosition(position);
        return mainCursor.getString(ID);
    }

    @Override
    public String getData(int position) {
        // getData answers with the obj_title column; no file path is read.
        return getTitle(position);
    }

    public String getTitle(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_TITLE);
    }

    public int getRotation(int position) {
        // No rotation is stored, so every item reports 0.
        return 0;
    }

    public long getSize(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getLong(OBJ_SIZE);
    }
    
    public String getUrlFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_URL);
    }
    
    public String getParentIdFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_PARENT_ID);
    }
    
    public String getResolution(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_RESOLUTION);
    }
    
    public long getDuration(int position) {
        mainCursor.moveToPosition(position);
        // obj_duration is declared TEXT in the provider; getLong reads it through the cursor's
        // numeric conversion.
        return mainCursor.getLong(OBJ_DURATION);
    }
    
    public String getCreationDate(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_CREATION_DATE);
    }

    public Uri getUriFromCursor(int position) {
        Uri tUri = null;
        mainCursor.moveToPosition(position);
        String tURL = mainCursor.getString(OBJ_URL);

        // A null or empty URL gives null, not an empty Uri.
        if ((tURL != null) && !tURL.equals("")) {
            tUri = Uri.parse(tURL);
        }

        return tUri;
    }

    public String getMimeTypeFromCursor(int position) {
        String tMimeType = null;
        mainCursor.moveToPosition(position);
        int tType = mainCursor.getInt(OBJ_TYPE);

        // object type 3 is video, 1 is image
        if (tType == 3) {
            tMimeType = "video";
        } else if (tType == 1) {
            tMimeType = "image";
        }
        // Any other obj_type, such as the 0 the provider's insert uses by default, returns null.
        return tMimeType;
    }

    public int getMimeTypeIntFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getInt(OBJ_TYPE);
    }

    public String getObjIdFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_ID);
    }

    public int getServiceIdFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getInt(OBJ_SERVICE_ID);
    }
    
    public int getNumOfItemsFromCursor(int position) {
        mainCursor.moveToPosition(position);
        // The provider's insert stores 0 here when no item count is supplied.
        return mainCursor.getInt(OBJ_NUM_ITEMS);
    }
    
    public String getObjPInfoFromCursor(int position) {
        mainCursor.moveToPosition(position);
        // Returned as stored; the provider's insert uses an empty string when obj_pInfo is absent.
        return mainCursor.getString(OBJ_PINFO);
    }

}
