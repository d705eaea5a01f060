/*
 * Shows the remote media of one folder as an ungrouped timeline, identified by an album id and an
 * optional title given at construction. createCursor queries that folder's media through
 * MediaCursorFactory and records the row count. getTitle prefers the given title over the first
 * row's bucket. createLaunchIntent and the menu commands open the viewer, the slideshow or the
 * info screen for the same album id.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.command.LaunchMediaInfoCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

public class RemoteFolderTimelineUIState extends RemoteTimelineUIState {

    public static final String TAG = "RemoteFolderTUIS";

    /**
     * Stays 0 when the constructor without an album id is used.
     */
    private long mAlbumId;

    private String mAlbumTitle;

    @Override
    public Intent createLaunchIntent(Context context, int position) {
        Intent launchIntent = new Intent(context, MediaViewerActivity.class);
        launchIntent.putExtra("POSITION", position);

        launchIntent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_FOLDER);

        launchIntent.putExtra("ALBUM_ID", mAlbumId);
        // Passed as an ordinal int, so the receiver has to map it back through UIStateType's
        // declaration order.
        launchIntent.putExtra("INVOCATION_TYPE",
                StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER.ordinal());
        launchIntent.putExtra("PUSH_PRESENT_TO_STACK", true);

        return launchIntent;
    }

    /**
     * Leaves mAlbumId at 0 and mAlbumTitle null, so createCursor queries album 0 and getTitle
     * falls back to the cursor.
     */
    public RemoteFolderTimelineUIState(Class<? extends Object> host, Handler bgHandler) {
        super(host, bgHandler);
        Logger.v(TAG, new Object[] { "RemoteFolderTimelineUIState created" });
        mCurrentGroupType = DialogManager.DialogItem.TIMELINE_NONE;
    }

    public RemoteFolderTimelineUIState(Class<? extends Object> host, long albumId, String title,
            Handler bgHandler) {
        super(host, bgHandler);
        mAlbumId = albumId;
        mAlbumTitle = title;
        mCurrentGroupType = DialogManager.DialogItem.TIMELINE_NONE;
    }

    @Override
    public Cursor createCursor(Context context, String[] source, String orderBy,
            boolean flag) {
        // Ignores source, orderBy and flag: the query depends only on mAlbumId, and mCount is
        // taken from the new cursor's row count.
        mCursor = MediaCursorFactory.createRemoteMediaForFolderCursor(context, mAlbumId);
        mCount = mCursor.getCount();
        return mCursor;
    }

    /**
     * Returns false, overriding the base class's true.
     */
    @Override
    public boolean isSwitchable() {
        return false;
    }

    @Override
    public boolean isFolderView() {
        return false;
    }

    /**
     * A given title wins even when it is empty. Otherwise the first row's bucket name is used, and
     * if that is empty the bucket id as text, so an unnamed bucket with id 42 gives "42". Returns
     * null when neither a title nor a cursor is set.
     */
    @Override
    public String getTitle(Context context) {
        String title = null;
        if (mAlbumTitle != null) {
            title = mAlbumTitle;
        }
        else  if (mCursor != null) {
            MediaEntity cursorInfo = MediaEntity.obtain(mCursor, 0);
            Logger.d(TAG, new Object[] { "entity looks like", cursorInfo });
            title = cursorInfo.getBucketName();
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(cursorInfo.getBucketId());
            }
        }
        return title;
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
    public boolean onMenuItemSelected(Activity currentActivity, int featureId, MenuItem item,
            int entityPosition) {
        Logger.d(TAG, new Object[] { "MenuItems selected::", item.getTitle() });
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.slideshow:
                // The slideshow always starts at position 0 of this album, whatever entity is
                // current.
                LaunchSlideShowCommand slideShowCommand = new LaunchSlideShowCommand(
                        0,
                        StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE, mAlbumId);
                slideShowCommand.execute(currentActivity);
                break;

            case R.id.picture_info:
            case R.id.video_info:
                // Info uses the entity position passed in, with the same album id.
                LaunchMediaInfoCommand command = new LaunchMediaInfoCommand(entityPosition,
                        StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE, mAlbumId);
                command.execute(currentActivity);
                break;

            default:
                // All other items, and their result, are handled by the superclass.
                result = super.onMenuItemSelected(currentActivity, featureId, item, entityPosition);
                break;
        }
        return result;
    }
}
