/*
 * Wraps a content provider query for the DLNA objects under one parent and serves per-row fields
 * by position. createCursor must run first because it fills mainCursor. Every accessor then moves
 * that cursor to the requested position and reads a column by fixed index. All accessors share the
 * one cursor, so each call repositions it and no caller can rely on where an earlier call left it.
 * URIs are built only from non-empty URL columns, and the type column is mapped to a coarse mime
 * string.
 */
package com.motorola.cgallery.Dlna;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.util.BGUtils;

public class DlnaCursorHelper extends MediaCursorHelper {
    private static final String TAG = BGUtils.getCGTag("DlnaCursorHelper");
    
    /**
     * The column indices follow the order of DLNA_REMOTE_IMAGE_PROJECTION below. Adding, removing
     * or reordering a projection entry shifts every read by index, so both must change together.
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
            
    /**
     * Passed as the projection in createCursor, so the returned cursor's columns come back in
     * exactly this order.
     */
    public static final String[] DLNA_REMOTE_IMAGE_PROJECTION = new String[] {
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
        "obj_type",
        "obj_pInfo"
    };
        
    public DlnaCursorHelper(Context context) {
        super(context);
    }

    public Cursor createCursor(final Intent tIntent) {
        Logger.i(TAG, "createCursor:: tIntent=", tIntent);
        // The parent object id from this extra is the only filter, so the result holds the rows
        // whose obj_parent_id equals it.
        String tParentObjId = tIntent.getStringExtra("parentobjid");
        Logger.i(TAG, "createCursor:: tParentObjId=", tParentObjId);
        // The selection binds the id as an argument instead of writing it into the SQL text.
        mainCursor = mContentResolver.query(DlnaUtil.CONTENT_URI,
            DLNA_REMOTE_IMAGE_PROJECTION, 
            "obj_parent_id=?", new String[] { String.valueOf(tParentObjId) }, null);

        for (int i=0; i < mainCursor.getCount(); i++) {
            mainCursor.moveToPosition(i);
        }
        return mainCursor;
    }

    @Override
    public String getLocalMediaId(int position) {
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
        // No rotation column is projected, so every DLNA row reports 0.
        return 0;
    }

    @Override
    public long getSize(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getLong(OBJ_SIZE);
    }
    
    @Override
    public ImageDisplayInfo getImageDescriptionTitle(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getImageDescriptionTitle()");
        // Only the title is filled in; both side fields are empty strings.
        return new ImageDisplayInfo("", getTitle(position), "");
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
        mainCursor.moveToPosition(position);
        // getDuration and getVideoDuration read the same column, one as a number and the other as
        // its text.
        return mainCursor.getLong(OBJ_DURATION);
    }
    
    public String getVideoDuration(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_DURATION);
    }
    
    public String getCreationDate(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_CREATION_DATE);
    }
    
    @Override
    public Uri getUriFromCursor(int position) {
        // Returns null for a null or empty URL, so callers get either a parsed URI or nothing.
        // getThumbUriFromCursor follows the same rule for the thumbnail column.
        Uri tUri = null;
        mainCursor.moveToPosition(position);
        String tURL = mainCursor.getString(OBJ_URL);
        if (tURL != null && !"".equals(tURL))
            tUri = Uri.parse(tURL);
        return tUri;
    }

    public String getObjIdFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_ID);
    }
    
    public int getServiceIdFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getInt(OBJ_SERVICE_ID);
    }
    
    @Override
    public String getMimeTypeFromCursor(int position) {
        String tMimeType = null;
        mainCursor.moveToPosition(position);
        // Types other than 3 and 1, for example 0, yield a null mime type.
        int tType = mainCursor.getInt(OBJ_TYPE);

        // object type 3 is video, 1 is image
        if (tType == 3)
            tMimeType = "video";
        else if (tType == 1)
            tMimeType = "image";
        
        return tMimeType;
    }
    
    @Override
    public int getMimeTypeIntFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getInt(OBJ_TYPE);
    }
    
    public int getNumOfItemsFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getInt(OBJ_NUM_ITEMS);
    }
    
    public String getObjPInfoFromCursor(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_PINFO);
    }
    
    @Override
    public long getRemoteKey(int position) {
        // Unlike the other accessors, this one checks for a missing cursor and for a position the
        // cursor cannot reach, and returns Long.MIN_VALUE in either case. Column 0 is the id
        // column.
        if (mainCursor != null && mainCursor.moveToPosition(position)) {
            return mainCursor.getLong(0);
        }
        return Long.MIN_VALUE;
    }    
 
    @Override
    public String getThumbImageFilename(int position) {
        mainCursor.moveToPosition(position);
        return mainCursor.getString(OBJ_THUMB_URL);
    }

    @Override
    public Uri getThumbUriFromCursor(int position) {
        Uri tUri = null;
        mainCursor.moveToPosition(position);
        String tURL = mainCursor.getString(OBJ_THUMB_URL);
        if (tURL != null && !"".equals(tURL))
            tUri = Uri.parse(tURL);
        return tUri;
    }
}
