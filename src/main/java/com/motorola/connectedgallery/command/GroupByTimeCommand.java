package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;

/**
 * Builds the grouped remote timeline cursor off the UI thread. Callers read it through getCursor
 * once the callback has fired.
 */
public class GroupByTimeCommand extends AbstractAsynchronousCommand {
    

    /**
     * Cursor used to store the query results
     */
    private RemoteMediaCursor mCursor;

    /**
     * Data member to store the grouping options for the cursor
     */
    private final  DialogManager.DialogItem mGroupByType;

    /**
     * @param callback
     *            callback notified when the cursor has been created
     * @param backgroundHandler
     *            handler on which the cursor is created
     * @param groupByType
     *            grouping option for the cursor
     */
    public GroupByTimeCommand(CommandCallback callback, 
        Handler backgroundHandler, final DialogManager.DialogItem groupByType) {            
        super(callback, backgroundHandler);        
        mGroupByType = groupByType;
    }

    /** {@inheritDoc} */
    @Override
    public Result execute(final Activity activity) {
        // The query runs on the background handler, and execute returns SUCCESS at once, before
        // the cursor exists. Callers must wait for the callback.
        mHandler.post(new Runnable() {            
            @Override
            public void run() {                
                createCursor(activity);
                // send back the result to the caller               
                activity.runOnUiThread(new Runnable() {                    
                    @Override
                    public void run() {
                         // Posted to the UI thread so the callback may touch views. It runs only
                         // after createCursor has assigned mCursor.
                         finishCallback();                        
                    }
                });
            }
        });

        return Result.SUCCESS;
    }

    /**
     * Create the cursor for the timeline view
     * 
     * @param context
     *            context of the application or activity
     */
    private void createCursor(Context context) {
        mCursor = MediaCursorFactory.createRemoteTimelineGroupByCursor(context,
            MotoConnectUtils.getServerList(context),
            MotoConnectUtils.getServerHideOffline(context), mGroupByType);
    }

    /**
     * Null until the background work has finished.
     */
    public RemoteMediaCursor getCursor() {
        return mCursor;
    }    
}
