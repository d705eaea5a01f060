/*
 * Serves one folder level of remote media rows to the timeline gallery code. createCursor queries
 * every row whose obj_parent_id equals the Intent's "parentobjid" extra and stores the cursor in
 * the inherited mainCursor. Each getter then moves that shared cursor to the requested position
 * and reads one column. The index constants are positions in DLNA_REMOTE_IMAGE_PROJECTION, so the
 * two must change together. createCursor must run before any getter, and every getter moves the
 * shared cursor as a side effect.
 */
package com.motorola.cgallery.Dlna;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.util.BGUtils;

public class DlnaOnlineCursorHelper extends TimeLineOnlineCursorHelper {

    private static final String TAG = BGUtils.getCGTag("DlnaOnlnCsrHlr");
    
    /**
     * These index DLNA_REMOTE_IMAGE_PROJECTION, not the table; for example OBJ_TYPE is 14 because
     * obj_type is the fifteenth name in the array, so inserting a name shifts every later index.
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
    
    public static final String DLNA_REMOTE_IMAGE_PROJECTION[] = {
        "id",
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
        "obj_type"
    };

    public DlnaOnlineCursorHelper(Context context) {
        super(context);
    }
    
    public Cursor createCursor(Intent tIntent) {
        // A missing extra gives null, and String.valueOf turns that into the text "null", so the
        // query then matches only rows whose parent id is literally that string.
        String tParentObjId = tIntent.getStringExtra("parentobjid");
        Logger.i(TAG, "createCursor:: tParentObjId=", tParentObjId);

        // No sort order is given, so positions passed to the getters follow whatever order the
        // database returns.
        mainCursor = mContentResolver.query( 
                DlnaUtil.CONTENT_URI,               
                DLNA_REMOTE_IMAGE_PROJECTION,
                "obj_parent_id=?",
                new String[] { String.valueOf(tParentObjId) },
                null);

        // Steps through every row once, leaving the cursor on the last row; with zero rows it does
        // not move.
        for (int i = 0; i < mainCursor.getCount(); i++) {
            mainCursor.moveToPosition(i);
        }

        return mainCursor;
    }

    @Override
    public String getLocalMediaId(int position) {
        // Every getter repositions the shared cursor and ignores moveToPosition's result, so a
        // position outside 0..count-1 leaves no current row for the read that follows.
        mainCursor.moveToPosition(position);
        return mainCursor.getString(ID);
    }

    @Override
    public String getTitle(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_TITLE);
    }

    @Override
    public int getRotation(int position) {
        // No rotation is stored for these rows, so every item reports 0.
        return 0;
    }

    @Override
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
    
    @Override
    public long getDuration(int position) {
        // obj_duration is a TEXT column that the provider's insert fills with an empty string when
        // absent; getLong reads it through the cursor's numeric conversion.
        mainCursor.moveToPosition(position);
        return mainCursor.getLong(OBJ_DURATION);
    }
    
    public String getCreationDate(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_CREATION_DATE);
    }
    
    @Override
    public Uri getUriFromCursor(int position) {
        Uri tUri = null;
        mainCursor.moveToPosition(position);
        String tURL = mainCursor.getString(OBJ_URL);

        // Null and empty URLs both yield null rather than an empty Uri; the provider's insert
        // stores an empty string when no URL is supplied.
        if ((tURL != null) && !tURL.equals("")) {
            tUri = Uri.parse(tURL);
        }
        return tUri;
    }

    @Override
    public Uri getThumbUriFromCursor(int position) {
        Uri tUri = null;
        mainCursor.moveToPosition(position);
        String tURL = mainCursor.getString(OBJ_THUMB_URL);

        if ((tURL != null) && !tURL.equals("")) {
            tUri = Uri.parse(tURL);
        }
        return tUri;
    }
    
    @Override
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
        
        // Any other type, for example the 0 the provider's insert stores when obj_type is absent,
        // returns null.
        return tMimeType;
    }
    
    @Override
    public int getMimeTypeIntFromCursor(int position) {
        mainCursor.moveToPosition(position);
        // Raw obj_type number without the mapping above, so values other than 1 and 3 come through
        // unchanged.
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
}
