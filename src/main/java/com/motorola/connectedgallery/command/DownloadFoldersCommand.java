/*
 * Queues downloads of remote folders chosen either as a multi-select set or as one list position.
 * execute picks the path from the fields the constructor set, and each path turns a cursor row
 * into a FolderEntity. Its album-members URI is handed to DownloadHelper together with the known
 * server IDs. execute then shows a toast for SCHEDULED or SERVER_OFFLINE. The multi-select path
 * takes priority when both inputs exist.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.model.FolderEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.RemoteFolderCursor;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.MultiSelectUIState;
import com.motorola.connectedgallery.utilities.DownloadHelper;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;
import com.motorola.providers.media.remote.RemoteMediaStore;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadFoldersCommand extends AbstractDownloadCommand {

    public static final String TAG = "DwnldFoldersCommand";

    public DownloadFoldersCommand(MultiSelectModeInterface multiSelectInterface,
            CursorDataInterface cursorInterface) {
        super(multiSelectInterface, cursorInterface);
    }

    public DownloadFoldersCommand(int position, CursorDataInterface cursorInterface) {
        super(position, cursorInterface);
    }

    protected DownloadFoldersCommand(CommandCallback _callback, Handler _handler) {
        super(_callback, _handler);
    }

    @Override
    public Result execute(Activity activity) {
        Result res = Result.FAILED;
        // Multi-select wins if set; with neither input, as after the callback constructor, res
        // stays FAILED and no toast appears.
        if(mMultiSelectInterface != null) {
            res = startDownloadMultipleFolders(activity);
        }
        else if (mDownloadPosition != -1) {
            res = startDownloadSingleFolder(activity);
        }

        if(res == Result.SCHEDULED) {
            Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        }
        else if(res == Result.SERVER_OFFLINE) {
            Toast.makeText(activity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
        }

        return res;
    }

    private Result startDownloadSingleFolder(Activity activity) {
        Result res = startDownloadFolder(activity, mDownloadPosition);
        // Clears the sources after one use so the command keeps no references to the UI state.
        mMultiSelectInterface = null;
        mCursorDataInterface = null;

        return res;
    }

    private Result startDownloadMultipleFolders(Activity activity) {

        Result res = Result.SCHEDULED;
        MultiSelectUIState.SelectionObject selectionObj = mMultiSelectInterface.getSelection();
        Logger.d(TAG, "Downloading positions = ", selectionObj.getSelectedItemsPos());
        RemoteFolderCursor cursor = (RemoteFolderCursor) mCursorDataInterface.getCurrentCursor();

        if(cursor != null) {
            // Each selected position is a key of the selection's position map; the per-folder
            // Result is not used, so this path returns SCHEDULED regardless of what each folder
            // reports.
            for(int i=0;i<selectionObj.getSelectedItemsPos().size(); i++) {
                int selectedPosition = selectionObj.getSelectedItemsPos().keyAt(i);
                startDownloadFolder(activity, selectedPosition);
            }
        }
        return res;
    }

    /**
     * Reads the row at position from the current cursor, which must be a RemoteFolderCursor or the
     * cast throws; a null cursor gives FAILED and an unavailable server gives SERVER_OFFLINE
     * without queuing anything.
     */
    private Result startDownloadFolder(Activity activity, int position) {

        Result res = Result.SCHEDULED;
        long id;
        RemoteFolderCursor cursor = (RemoteFolderCursor) mCursorDataInterface.getCurrentCursor();

        if (cursor != null) {
            FolderEntity folderEntity = FolderEntity.obtain(cursor, position);
            Logger.v(TAG, "Entity looks like", folderEntity);
            id = folderEntity.getPrimaryKey();
            if (!folderEntity.isRemoteServerAvailable()) {
                res = Result.SERVER_OFFLINE;
            }
            else {
                String[] mKnownSyncIds;
                mKnownSyncIds = MotoConnectUtils.getServerList(activity);
                // Copies the server ID array into an ArrayList, the form passed on to
                // DownloadHelper.
                ArrayList<String> serverIds = new ArrayList(Arrays.asList(mKnownSyncIds));
                // The folder's primary key selects which album's member rows are requested.
                Uri albumMembers = RemoteMediaStore.VisualMedia.Albums.Members.getContentUri(id);
                // Download the data ...

                DownloadHelper.downloadFolder(activity, albumMembers, serverIds);

                res = Result.SCHEDULED;
            }
        } else {
            res = Result.FAILED;
        }

        return res;
    }
}
