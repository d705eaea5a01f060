/*
 * Lists the remote media taken at one location as an ungrouped timeline. createCursor queries the
 * media for mLocationId from the configured servers and caches the row count, and getTitle names
 * the screen from the first row's location. The viewer intent and the media-info and slideshow
 * commands all carry the same location id, so the screens they open can re-query the same set of
 * items.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.MenuItem;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.command.LaunchMediaInfoCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

public class RemoteLocationTimelineUIState extends RemoteTimelineUIState {

    public static final String TAG = "RemoteLocationTUIS";

    /**
     * Stays null when the two-argument constructor is used, so queries, intents and commands then
     * carry a null location id.
     */
    private String mLocationId = null;

    public RemoteLocationTimelineUIState(Class<? extends Object> host, Handler bgHandler) {
        super(host, bgHandler);
        Logger.v(TAG, "RemoteLocationTimelineUIState created");
        // TIMELINE_NONE means the items are not grouped.
        mCurrentGroupType = DialogManager.DialogItem.TIMELINE_NONE;
    }

    public RemoteLocationTimelineUIState(Class<? extends Object> host, String locationId,
            Handler bgHandler) {
        super(host, bgHandler);
        mLocationId = locationId;
        mCurrentGroupType = DialogManager.DialogItem.TIMELINE_NONE;
    }

    @Override
    public Intent createLaunchIntent(Context context, int position) {
        Intent i = new Intent(context, MediaViewerActivity.class);
        i.putExtra("POSITION", position);
        i.putExtra("INVOCATION_TYPE", StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER.ordinal());
        i.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_LOCATION);
        i.putExtra("QUERY_ID", mLocationId);
        // The SHOW_OFFLINE extra carries the server hide-offline setting, read fresh from the
        // settings.
        i.putExtra("SHOW_OFFLINE", MotoConnectUtils.getServerHideOffline(context));
        i.putExtra("PUSH_PRESENT_TO_STACK", true);
        return i;
    }

    @Override
    public Cursor createCursor(Context context, String[] sourceList, String sort,
            boolean hideOfflineEntities) {
        // The sourceList and hideOfflineEntities arguments are ignored, and the server list and
        // offline setting are read again from the settings; the count is cached in mCount.
        mCursor = MediaCursorFactory.createRemoteMediaForLocationCursor(context, mLocationId,
                MotoConnectUtils.getServerList(context),
                MotoConnectUtils.getServerHideOffline(context));
        mCount = mCursor.getCount();
        return mCursor;
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        String title = null;
        if (mCursor != null) {
            // The first row's location names the whole list, falling back to the unknown-location
            // string when that location is null; the title is null when no cursor exists yet.
            title = MediaEntity.obtain(mCursor, 0).getLocation();
            if (title == null) {
                title = context.getResources().getString(R.string.unknown_location);
            }
        }
        return title;
    }

    @Override
    public boolean isFolderView() {
        return false;
    }

    @Override
    public boolean isHandlingServerStatusChange() {
        return true;
    }

    @Override
    public int getLastSelectedPosition() {
        return mLastSelectedPos;
    }

    @Override
    public boolean onMenuItemSelected(Activity activity, int featureId, MenuItem item, int position) {
        Logger.d(TAG, "MenuItems selected::", item.getTitle());
        switch (item.getItemId()) {
            case R.id.picture_info:
            case R.id.video_info: {

                LaunchMediaInfoCommand command = new LaunchMediaInfoCommand(position,
                        StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE, mLocationId);
                command.execute(activity);
                return true;

            }
            case R.id.slideshow: {
                // The slideshow always starts at item 0 rather than at the selected position.
                LaunchSlideShowCommand command = new LaunchSlideShowCommand(
                        0,
                        StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE, mLocationId);
                command.execute(activity);
                return true;
            }
            default: {
                // Any item not handled here goes to RemoteTimelineUIState.
                return super.onMenuItemSelected(activity, featureId, item, position);
            }
        }
    }
}
