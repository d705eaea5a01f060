/*
 * Queues location downloads, each identified by location name, chosen by multi-select or by a
 * single position. Rows are read as LocationEntity from a RemoteLocationCursor, and their names go
 * to DownloadHelper.downloadLocation together with the known server IDs. Unlike the item command,
 * no server-availability check is made. execute shows a toast only for SCHEDULED.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.model.LocationEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.RemoteLocationCursor;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.MultiSelectUIState;
import com.motorola.connectedgallery.utilities.DownloadHelper;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadLocationsCommand extends AbstractDownloadCommand {

    public static final String TAG = "DwnldLocsCommand";

    public DownloadLocationsCommand(MultiSelectModeInterface multiSelectInterface,
            CursorDataInterface cursorInterface) {
        super(multiSelectInterface, cursorInterface);
    }

    public DownloadLocationsCommand(int position, CursorDataInterface cursorInterface) {
        super(position, cursorInterface);
    }

    protected DownloadLocationsCommand(CommandCallback _callback, Handler _handler) {
        super(_callback, _handler);
    }

    @Override
    public Result execute(Activity activity) {
        // Returns FAILED without a toast when constructed with neither a selection nor a position.
        Result res = Result.FAILED;
        if(mMultiSelectInterface != null) {
            res = startDownloadMultipleLocations(activity);
        }
        else if (mDownloadPosition != -1) {
            res = startDownloadSingleLocation(activity);
        }

        if(res == Result.SCHEDULED) {
            Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        }

        return res;
    }

    private Result startDownloadSingleLocation(Activity activity) {
        Result res = startDownloadLocation(activity, mDownloadPosition);
        mMultiSelectInterface = null;
        mCursorDataInterface = null;

        return res;
    }

    private Result startDownloadMultipleLocations(Activity activity) {

        Result res = Result.SCHEDULED;
        MultiSelectUIState.SelectionObject selectionObj = mMultiSelectInterface.getSelection();
        Logger.d(TAG, "Downloading positions = ", selectionObj.getSelectedItemsPos());
        // The cast requires a RemoteLocationCursor; a null cursor makes this path FAILED.
        RemoteLocationCursor cursor = (RemoteLocationCursor)mCursorDataInterface.getCurrentCursor();
        ArrayList<String> SelectedImages = new ArrayList<String>();
        ArrayList<String> SelectedVideos = new ArrayList<String>();

        String[] mKnownSyncIds;
        mKnownSyncIds = MotoConnectUtils.getServerList(activity);
        ArrayList<String> serverIds = new ArrayList(Arrays.asList(mKnownSyncIds));

        if(cursor != null) {
            for(int i=0;i<selectionObj.getSelectedItemsPos().size(); i++) {
                int selectedPosition = selectionObj.getSelectedItemsPos().keyAt(i);
                // The local variable shadows the LocationEntity class name, hence the fully
                // qualified call to obtain.
                LocationEntity LocationEntity = com.motorola.connectedgallery.model.LocationEntity.obtain(cursor, selectedPosition);
                Logger.v(TAG, "Entity looks like", LocationEntity);
                String mineType = LocationEntity.getMimeType();
                // The location name, not a primary key, is what the download request carries.
                String id = LocationEntity.getLocationName();
                // Rows whose MIME type starts with "video" are collected separately; a null type
                // counts as an image.
                if(mineType != null && mineType.startsWith("video") ) {
                    SelectedVideos.add(id);
                }
                else {
                    SelectedImages.add(id);
                }
            }
            // Only the image names reach downloadLocation; a selection made up only of video
            // locations still returns SCHEDULED and shows the started toast.
            if(SelectedVideos.size() > 0) {
                // Video locations are not downloaded.
            }
            if(SelectedImages.size() > 0) {
                DownloadHelper.downloadLocation(activity, SelectedImages, serverIds);
            }
        }
        else {
            res = Result.FAILED;
        }

        ((MediaExplorerActivity)activity).updateTitleCount();

        // Sources are cleared on both outcomes, after the title refresh, which casts the activity
        // to MediaExplorerActivity.
        mMultiSelectInterface = null;
        mCursorDataInterface = null;
        return res;
    }

    private Result startDownloadLocation(Activity activity, int position) {

        Result res = Result.SCHEDULED;
        String id = null;
        RemoteLocationCursor cursor = (RemoteLocationCursor)mCursorDataInterface.getCurrentCursor();

        String[] mKnownSyncIds;
        mKnownSyncIds = MotoConnectUtils.getServerList(activity);
        ArrayList<String> serverIds = new ArrayList(Arrays.asList(mKnownSyncIds));

        // No MIME-type filter applies on the single path, so the location at any position is
        // requested.
        if(cursor != null) {
            LocationEntity LocationEntity = com.motorola.connectedgallery.model.LocationEntity.obtain(cursor, position);
            Logger.v(TAG, "Entity looks like", LocationEntity);
            id = LocationEntity.getLocationName();
            // Arrays.asList(id) gives a one-element list; a null name would be sent as a null
            // entry.
            ArrayList<String> selectedItemList = new ArrayList<String>(Arrays.asList(id));
            DownloadHelper.downloadLocation(activity, selectedItemList , serverIds);
            res = Result.SCHEDULED;
        }
        else {
            res = Result.FAILED;
        }

        return res;
    }
}
