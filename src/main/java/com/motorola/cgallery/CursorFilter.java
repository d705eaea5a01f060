/*
 * Adapts CursorHelper's filter query to Android's Filter. performFiltering builds a cursor for the
 * constraint text on the filter's worker thread. publishResults, on the UI thread, passes that
 * cursor to the callback when it is new. The helper's own cursor is only read here, never
 * replaced.
 */
package com.motorola.cgallery;

import android.database.Cursor;
import android.util.Log;
import android.widget.Filter;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

/**
 * 
 *CursorFilter Class. Which works on selected cursor and creates a filtered cursor with the contraint (Filter Text)
 */
public class CursorFilter extends  Filter{

    private static final String TAG = BGUtils.getCGTag("CrsrFltr");
    IFilterChangeCallback mActivityCallback = null;
    CursorHelper mCursorHelper;

    public CursorFilter(CursorHelper cursor_helper, IFilterChangeCallback activityCallback) {
        mCursorHelper = cursor_helper;
        mActivityCallback = activityCallback;
        
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        if(Logger.isLoggable(TAG, Log.DEBUG )){
            Logger.i(TAG, new Object[]{"performFiltering::Constraint:: " + constraint});
        }
       
         // A null constraint reaches the helper as null, not as an empty string.
         Cursor cursorValues = mCursorHelper.createFilterCursor(constraint == null ? null : constraint.toString());
         FilterResults results = new FilterResults();
         if (cursorValues != null && cursorValues.getCount() > 0) {
             results.count = cursorValues.getCount();
             results.values = cursorValues;
             if(Logger.isLoggable(TAG, Log.DEBUG )){
                 Logger.i(TAG, new Object[]{"Filter Cursor count:: ", results.count});
             }
         }else{
             // The count is 0, but the cursor is still stored in values, so a non-null empty
             // cursor is published as well.
             results.count =0;
             results.values = cursorValues;
             if(Logger.isLoggable(TAG, Log.DEBUG )){
                 Logger.i(TAG, new Object[]{"No Filter Cursor result!! "});
             }
         }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint,FilterResults results) {
        if(Logger.isLoggable(TAG, Log.DEBUG )){
            Logger.i(TAG, new Object[]{"CursorFilter::publishResults().......", });
        }
        
        Cursor oldCursor = mCursorHelper.getCursor();
        // Skips null results and the cursor the helper already holds, so the callback fires only
        // for a different cursor.
        if (results.values != null && results.values != oldCursor) {
            mActivityCallback.NotifyFilterChange((Cursor)results.values);
        }
    
    }

}
