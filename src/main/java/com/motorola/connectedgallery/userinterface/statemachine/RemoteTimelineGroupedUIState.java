/*
 * Shows remote media limited to one year, month, week and day slice, as a timeline state that is
 * neither switchable nor a folder view. The four date fields are fixed at construction and flow
 * into the cursor query, the slideshow and media-info commands, and the extras of the launch
 * intent, so screens opened from here get the same slice. A click either goes to multi-select or
 * opens the item, falling back to an offline toast when its server is unavailable; menu items not
 * handled here go to the superclass.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.command.DownloadItemsCommand;
import com.motorola.connectedgallery.command.LaunchMediaInfoCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.presenter.RemoteMediaAdapter;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

import java.util.Calendar;

public class RemoteTimelineGroupedUIState extends RemoteTimelineUIState {

    public static final String TAG = "RemoteFolderTUIS";

    /**
     * Each date part stays MediaCursorFactory.UNDEFINED unless the first constructor sets it; the
     * two-argument constructor leaves all four undefined and the title null.
     */
    private int mYear = MediaCursorFactory.UNDEFINED;
    private int mMonth = MediaCursorFactory.UNDEFINED;
    private int mWeek = MediaCursorFactory.UNDEFINED;
    private int mDay = MediaCursorFactory.UNDEFINED;
    private String mTitle = null;

    public RemoteTimelineGroupedUIState(Class<? extends Object> mediaExplorerClass, int year,
    					int month, int week, int day, String title, Handler handler) {
        super(mediaExplorerClass, handler);
        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;
        mTitle = title;
        mCurrentGroupType = DialogManager.DialogItem.TIMELINE_NONE;
    }

    public RemoteTimelineGroupedUIState(Class<? extends Object> mediaExplorerClass,
            Handler handler) {
        super(mediaExplorerClass, handler);
        Logger.v(TAG, "RemoteFolderTimelineUIState created");

        mCurrentGroupType = DialogManager.DialogItem.TIMELINE_NONE;
    }

    /**
     * The third argument is not used: the query is keyed only by the source list, the offline flag
     * and the four date parts held by this state.
     */
    @Override
    public Cursor createCursor(Context context, String[] sourceList,
            String sortOrder, boolean hideOffline) {
        return MediaCursorFactory.createRemoteTimelineCursor(
                context, sourceList, hideOffline, mYear, mMonth, mWeek, mDay);
    }

    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return mTitle;
    }

    @Override
    public boolean isHandlingServerStatusChange() {
        return true;
    }

    @Override
    public boolean isFolderView() {
        return false;
    }

    @Override
    public int getLastSelectedPosition() {
        return mLastSelectedPos;
    }

    @Override
    public void onItemClick(Activity currentActivity, int position) {
        Logger.d(TAG, "onItemClick()::position = ", position);
        // With no cursor the click does nothing; in multi-select mode it is handed to
        // handleMultiSelectClick and nothing is opened.
        if(mCursor != null) {
            if (mIsMultiSelectMode) {
                handleMultiSelectClick(currentActivity, position);
            } else {
                MediaEntity entity = MediaEntity.obtain(mCursor, position);
                if(entity.isRemoteServerAvailable()) {
                    Intent launchMediaIntent = createLaunchIntent(
                                                            currentActivity, position);
                    currentActivity.startActivity(launchMediaIntent);
                } else {
                    // The MIME prefix picks the toast: a type such as video/mp4 gives the video
                    // message, while any other type, or a null type, gives the image message.
                    String mimeType = entity.getMimeType();
                    if(mimeType != null && mimeType.startsWith("video")) {
                        Toast.makeText(currentActivity, R.string.remote_server_offline_video,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(currentActivity, R.string.remote_server_offline_image,
                            Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onMenuItemSelected(Activity activity, int featureId,
            MenuItem item, int position) {
        Logger.d(TAG, "MenuItems selected::", item.getTitle());
        boolean isEventProcessed = true;

        switch (item.getItemId()) {
            // Single-item download acts on the position argument, while download_items below
            // passes this state as the source of the selection.
            case R.id.download:
                (new DownloadItemsCommand(position, this)).execute(activity);
                break;

            // The slideshow starts at index 0 within the same date slice, not at the position
            // argument.
            case R.id.slideshow:
                (new LaunchSlideShowCommand(0, mYear, mMonth, mWeek, mDay)).execute(activity);
                break;

            case R.id.picture_info:
            case R.id.video_info:
                // Picture and video info both launch with REMOTE_TIMELINE_GROUPED_TIMELINE
                // recorded as the state, together with the date slice.
                final StateSwitcherInterface.UIStateType currentState = StateSwitcherInterface.UIStateType.REMOTE_TIMELINE_GROUPED_TIMELINE;

                (new LaunchMediaInfoCommand(position, currentState, mYear, mMonth, mWeek, mDay)).
                                                                                    execute(activity);

                break;

            case R.id.download_items:
                (new DownloadItemsCommand(this, this)).execute(activity);
                // Runs after the command's execute call returns, turning multi-select off.
                enableMultiSelect(false);
                break;
            default:
                // Any other item id goes to the superclass, and its result becomes the return
                // value.
                isEventProcessed = super.onMenuItemSelected(activity, featureId, item, position);
        }
        return isEventProcessed;
    }

    @Override
    public Intent createLaunchIntent(Context context, int position) {
        Intent launchMediaIntent = super.createLaunchIntent(context, position);

        // Requires the current adapter to be a RemoteMediaAdapter; any other adapter type throws
        // ClassCastException here.
        RemoteMediaAdapter adapter = (RemoteMediaAdapter)getAdapter();
        long dateTaken = adapter.getDateTakenPosition(position);

        Calendar calDateTaken = Calendar.getInstance();
        calDateTaken.setTimeInMillis(dateTaken);

        // The extras carry this state's fixed date parts, not values taken from the clicked item,
        // so an UNDEFINED part is passed on unchanged.
        launchMediaIntent.putExtra("TIMELINE_YEAR",
                                            mYear);
        launchMediaIntent.putExtra("TIMELINE_MONTH",
                                            mMonth);
        launchMediaIntent.putExtra("TIMELINE_WEEK",
                                            mWeek);
        launchMediaIntent.putExtra("TIMELINE_DAY",
                                            mDay);
        return launchMediaIntent;
    }

}
