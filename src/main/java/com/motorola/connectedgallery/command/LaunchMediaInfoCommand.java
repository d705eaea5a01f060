/*
 * Builds and launches an intent for MediaInfoActivity that says which item was tapped and which
 * view it came from. Each constructor records the item position plus one kind of query context: a
 * location query id, a folder id, timeline year/month/week/day values or a combined aggregate
 * node. execute chooses which of these to send from the launcher state type. Fields that the
 * chosen constructor does not set keep their defaults: REMOTE_TIMELINE, null, UNDEFINED or 0.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.userinterface.MediaInfoActivity;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

public class LaunchMediaInfoCommand extends AbstractSynchronousCommand {    

    /**
     * Defines where launch media info is invoked from.
     */
    private StateSwitcherInterface.UIStateType mLauncherStateType = StateSwitcherInterface.UIStateType.REMOTE_TIMELINE;

    private String mQueryId = null;

    private int mYear = MediaCursorFactory.UNDEFINED;

    private int mMonth = MediaCursorFactory.UNDEFINED;

    private int mWeek = MediaCursorFactory.UNDEFINED;

    private int mDay = MediaCursorFactory.UNDEFINED;

    private long mAlbumId = 0l;

    private ZumoCombinedAggregate mNode = null;    

    /**
     * Data member to keep the index of the item in the cursor which is clicked
     */
    private final int mPosition;

    
    /**
     * This timeline constructor leaves the launcher type at its REMOTE_TIMELINE default, so
     * execute sends the four timeline values given here.
     */
    public LaunchMediaInfoCommand(final int position, final int year, final int month, final int week,
        final int day) {
        mPosition = position;        
        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;

    }
    
    /**
     * Only the position is set, so the launcher type stays REMOTE_TIMELINE and execute sends
     * UNDEFINED for all four timeline extras.
     */
    public LaunchMediaInfoCommand(final int position) {
        mPosition = position;
    }    
    
    public LaunchMediaInfoCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
        final String queryId) {
        this(position);
        mLauncherStateType = launcherStateType;
        mQueryId = queryId;
    }

    public LaunchMediaInfoCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
        final long albumId) {
        this(position);
        mLauncherStateType = launcherStateType;
        mAlbumId = albumId;
    }

    public LaunchMediaInfoCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
        final int year, final int month, final int week, final int day) {
        this(position);
        mLauncherStateType = launcherStateType;
        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;

    }

    public LaunchMediaInfoCommand(final int position, final StateSwitcherInterface.UIStateType launcherStateType,
        final ZumoCombinedAggregate node) {
        this(position);
        mLauncherStateType = launcherStateType;
        mNode = node;
    }

    @Override
    public Result execute(Activity activity) {
        Intent mediaInfoIntent = new Intent(activity, MediaInfoActivity.class);
        mediaInfoIntent.putExtra("POSITION", mPosition);
        // The launcher type is sent as its enum ordinal, so the receiver has to map it back using
        // the same enum ordering.
        mediaInfoIntent.putExtra("INVOCATION_TYPE", mLauncherStateType.ordinal());
        // Only the extra that matches the launcher type is added. For example,
        // REMOTE_FOLDER_TIMELINE with album id 42 adds FOLDER_ID=42 and no location or timeline
        // extras. Launcher types not listed here add no context extra at all.
        if (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE) {
            mediaInfoIntent.putExtra("FOLDER_ID", mAlbumId);
        } else if (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE) {
            mediaInfoIntent.putExtra("LOCATION_ID", mQueryId);
        } else if ((mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_TIMELINE_GROUPED_TIMELINE)
            || (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_TIMELINE)) {
            mediaInfoIntent.putExtra("TIMELINE_YEAR", mYear);
            mediaInfoIntent.putExtra("TIMELINE_MONTH", mMonth);
            mediaInfoIntent.putExtra("TIMELINE_WEEK", mWeek);
            mediaInfoIntent.putExtra("TIMELINE_DAY", mDay);
        } else if (mLauncherStateType == StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE) {            
            // The cast selects the Parcelable overload of putExtra, so the whole node goes into
            // the intent.
            mediaInfoIntent.putExtra("combinedAggregateNode", (Parcelable) mNode);
        }

        // This flag is added on every launch, whatever the launcher type.
        mediaInfoIntent.putExtra("PUSH_PRESENT_TO_STACK", true);
        activity.startActivity(mediaInfoIntent);
        return Result.SUCCESS;
    }
}
