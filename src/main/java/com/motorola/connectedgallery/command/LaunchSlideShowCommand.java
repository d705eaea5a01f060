/*
 * Launches MediaViewerActivity in slideshow mode, starting at the tapped item. Each constructor
 * records the start position and one query context: a location query id, an album id, a list of
 * combined aggregates or timeline year/month/week/day values. execute builds the intent from that
 * context. For combined aggregates the list itself is stored on the GalleryApplication and only
 * its hash code goes into the intent, so the viewer has to fetch the list from the application.
 * Timeline extras are added whenever both year and month are defined, whatever the launcher type.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.Intent;

import com.motorola.cgallery.GalleryApplication;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.ArrayList;

public class LaunchSlideShowCommand extends AbstractSynchronousCommand {

    /**
     * Defines where launch media viewer is involved in slide show.
     */
    private StateSwitcherInterface.UIStateType mLauncherStateType = StateSwitcherInterface.UIStateType.REMOTE_TIMELINE;

    private String mQueryId = null;

    private ArrayList<ZumoCombinedAggregate> mListData = null;

    protected int mYear = MediaCursorFactory.UNDEFINED;

    protected int mMonth = MediaCursorFactory.UNDEFINED;

    protected int mWeek = MediaCursorFactory.UNDEFINED;

    protected int mDay = MediaCursorFactory.UNDEFINED;

    private long mAlbumId = 0l;

    /**
     * Data member to keep the index of the item in the cursor which is clicked
     */
    private final int mPosition;

    /**
     * This constructor keeps the REMOTE_TIMELINE default type, so only the timeline extras
     * describe the query.
     */
    public LaunchSlideShowCommand(final int position, final int year, final int month,
        final int week, final int day) {
        mPosition = position;
        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;

    }

    public LaunchSlideShowCommand(final int position) {
        mPosition = position;
    }    
    
    public LaunchSlideShowCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
        final String queryId) {
        this(position);
        mLauncherStateType = launcherStateType;
        mQueryId = queryId;
    }

    public LaunchSlideShowCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
        final long albumId) {
        this(position);
        mLauncherStateType = launcherStateType;
        mAlbumId = albumId;
    }

    public LaunchSlideShowCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
            final ArrayList<ZumoCombinedAggregate> listData) {
            this(position);
            mLauncherStateType = launcherStateType;
            mListData = listData;
        } 

    @Override
    public Result execute(final Activity activity) {
        Intent  mediaViewerIntent = new Intent(activity, MediaViewerActivity.class);
        mediaViewerIntent.putExtra("POSITION", mPosition);
        // QUERY_ID is put on every launch, so it carries null unless the location constructor set
        // it.
        mediaViewerIntent.putExtra("QUERY_ID", mQueryId);
        if (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE) {
            mediaViewerIntent.putExtra("ALBUM_ID", mAlbumId);
            mediaViewerIntent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_FOLDER);
        } else if (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE) {
            mediaViewerIntent.putExtra("QUERY_ID", mQueryId);
            mediaViewerIntent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_LOCATION);
        } else if (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE) {
            saveListDataInGalleryApplication(activity, mListData);
            // The hash code serves as the key to the list stored on the application. For example,
            // a list whose hash is 12345 is announced as COMBINED_AGGREGATE_LIST_DATA_KEY=12345.
            // The list is stored before startActivity, so it is already in place when the viewer
            // starts.
            mediaViewerIntent.putExtra("COMBINED_AGGREGATE_LIST_DATA_KEY", mListData.hashCode());
            mediaViewerIntent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_COMBINED_AGGREGATE_LIST);
        }     
        // Narrowing by time needs both year and month, and week takes precedence over day. For
        // example, year 5, month 3, week 2 and day 7 add YEAR, MONTH and WEEK but no DAY. If month
        // is UNDEFINED, none of the four extras are added.
        if ((mYear != MediaCursorFactory.UNDEFINED) && (mMonth != MediaCursorFactory.UNDEFINED)) {
            mediaViewerIntent.putExtra("TIMELINE_YEAR", mYear);
            mediaViewerIntent.putExtra("TIMELINE_MONTH", mMonth);
            if (mWeek != MediaCursorFactory.UNDEFINED) {
                mediaViewerIntent.putExtra("TIMELINE_WEEK", mWeek);
            } else if (mDay != MediaCursorFactory.UNDEFINED) {
                mediaViewerIntent.putExtra("TIMELINE_DAY", mDay);
            }
        }
        // The viewer is told it was invoked as REMOTE_MEDIA_VIEWER, sent as an ordinal, whatever
        // the launcher type.
        mediaViewerIntent.putExtra("INVOCATION_TYPE", StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER.ordinal());
        // SHOW_OFFLINE carries the server hide-offline setting as read at launch time.
        mediaViewerIntent.putExtra("SHOW_OFFLINE", MotoConnectUtils.getServerHideOffline(activity));
        mediaViewerIntent.putExtra("slideshow", true);           
        mediaViewerIntent.putExtra("PUSH_PRESENT_TO_STACK", true);
        activity.startActivity(mediaViewerIntent);        
        return Result.SUCCESS;
    }
    
    /**
     * Hands the list to the application object so the viewer can look it up by key instead of
     * receiving it through the intent. The activity's application must be a GalleryApplication, or
     * the cast fails.
     */
    private void saveListDataInGalleryApplication(Activity activity, ArrayList<ZumoCombinedAggregate> listData) {
        GalleryApplication application = (GalleryApplication) activity.getApplication();
        application.setZumoCombinedAggregateList(listData);
    }
}
