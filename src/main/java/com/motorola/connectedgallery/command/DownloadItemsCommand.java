/*
 * Queues downloads of individual remote images and videos, chosen by multi-select or by one list
 * position. Each row becomes a MediaEntity, and its MIME type routes the entity's key to
 * DownloadHelper.downloadVideos or downloadImages together with the known server IDs. The single
 * path also skips items that are already downloaded. The private helpers return a Result, which
 * execute maps to a toast for SCHEDULED, SERVER_OFFLINE or CONTENT_DOWNLOADED.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.MultiSelectUIState;
import com.motorola.connectedgallery.utilities.DownloadHelper;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadItemsCommand extends AbstractDownloadCommand {

    public static final String TAG = "DwnldItemsCommand";

    public DownloadItemsCommand(MultiSelectModeInterface multiSelectInterface,
            CursorDataInterface cursorInterface) {
        super(multiSelectInterface, cursorInterface);
    }

    public DownloadItemsCommand(int position, CursorDataInterface cursorInterface) {
        super(position, cursorInterface);
    }

    protected DownloadItemsCommand(CommandCallback _callback, Handler _handler) {
        super(_callback, _handler);
    }

    @Override
    public Result execute(Activity activity) {
        // FAILED remains when neither a selection nor a position was supplied.
        Result res = Result.FAILED;
        if(mMultiSelectInterface != null) {
            res = startDownloadMultipleItems(activity);
        }
        else if (mDownloadPosition != -1) {
            res = startDownloadSingleItem(activity);
        }

        if(res == Result.SCHEDULED) {
            Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        }
        else if(res == Result.SERVER_OFFLINE) {
            Toast.makeText(activity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
        }
        else if(res == Result.CONTENT_DOWNLOADED) {
            Toast.makeText(activity, R.string.remote_content_downloaded, Toast.LENGTH_SHORT).show();
        }

        return res;
    }

    private Result startDownloadSingleItem(Activity activity) {
        Result res = startDownloadItem(activity, mDownloadPosition);
        mMultiSelectInterface = null;
        mCursorDataInterface = null;

        return res;
    }

    private Result startDownloadMultipleItems(Activity activity) {

        Result res = Result.SCHEDULED;
        MultiSelectUIState.SelectionObject selectionObj = mMultiSelectInterface.getSelection();
        Logger.d(TAG, "Downloading positions = ", selectionObj.getSelectedItemsPos());
        // The current cursor must be a RemoteMediaCursor, or the cast throws.
        RemoteMediaCursor cursor = (RemoteMediaCursor) mCursorDataInterface.getCurrentCursor();
        // Keys are split by media kind so each kind goes out in one batched call rather than one
        // call per item.
        ArrayList<String> SelectedImages = new ArrayList<String>();
        ArrayList<String> SelectedVideos = new ArrayList<String>();

        String[] mKnownSyncIds;
        // The server list is fetched before the null-cursor check, so it is read even when nothing
        // is queued.
        mKnownSyncIds = MotoConnectUtils.getServerList(activity);
        ArrayList<String> serverIds = new ArrayList(Arrays.asList(mKnownSyncIds));

        if(cursor != null) {
            for(int i=0;i<selectionObj.getSelectedItemsPos().size(); i++) {
                int selectedPosition = selectionObj.getSelectedItemsPos().keyAt(i);
                MediaEntity mediaEntity = MediaEntity.obtain(cursor, selectedPosition);
                Logger.v(TAG, "Entity looks like", mediaEntity);
                String mineType = mediaEntity.getMimeType();
                String id = mediaEntity.getPrimaryKeyAsString();
                // Items whose server is unavailable are left out silently; unlike the single path,
                // no already-downloaded check is made here.
                if (mediaEntity.isRemoteServerAvailable()) {
                    // A null MIME type, or one not starting with "video", is treated as an image.
                    if (mineType != null && mineType.startsWith("video")) {
                        SelectedVideos.add(id);
                    } else {
                        SelectedImages.add(id);
                    }
                }
            }

            if(SelectedImages.size() > 0) {
                DownloadHelper.downloadImages(activity, SelectedImages, serverIds);
            }
            if (SelectedVideos.size() > 0) {
                DownloadHelper.downloadVideos(activity, SelectedVideos, serverIds);
            }

            // SERVER_OFFLINE is reported only when nothing was queued: with three selected and one
            // online video, one id goes to downloadVideos and the result stays SCHEDULED; an empty
            // selection also ends here.
            if (SelectedImages.size() <= 0 && SelectedVideos.size() <= 0) {
                res = Result.SERVER_OFFLINE;
            }
        }
        else {
            res = Result.FAILED;
        }

        ((MediaExplorerActivity)activity).updateTitleCount();

        // Sources are cleared on both success and FAILED, after the title refresh, which requires
        // a MediaExplorerActivity.
        mMultiSelectInterface = null;
        mCursorDataInterface = null;
        return res;
    }

    /**
     * Returns SCHEDULED only after a download call, and FAILED when the cursor is null.
     */
    private Result startDownloadItem(Activity activity, int position) {

        Result res = Result.SCHEDULED;
        String id = null;
        String mineType = null;
        RemoteMediaCursor cursor = (RemoteMediaCursor) mCursorDataInterface.getCurrentCursor();

        String[] mKnownSyncIds;
        mKnownSyncIds = MotoConnectUtils.getServerList(activity);
        ArrayList<String> serverIds = new ArrayList(Arrays.asList(mKnownSyncIds));

        if (cursor != null) {
            MediaEntity mediaEntity = MediaEntity.obtain(cursor, position);
            Logger.v(TAG, "Entity looks like", mediaEntity);
            mineType = mediaEntity.getMimeType();
            id = mediaEntity.getPrimaryKeyAsString();
            // The downloaded check comes first, so an item already present locally reports
            // CONTENT_DOWNLOADED even if its server is offline.
            if(mediaEntity.isContentDownloaded())
            {
                res = Result.CONTENT_DOWNLOADED;
            }
            else if (!mediaEntity.isRemoteServerAvailable()) {
                res = Result.SERVER_OFFLINE;
            }
            else {
                // Wraps the single key in a list so the batched DownloadHelper calls can be
                // reused.
                ArrayList<String> selectedItemList = new ArrayList<String>();
                selectedItemList.add(id);
                if (mineType != null && mineType.startsWith("video")) {
                    DownloadHelper.downloadVideos(activity, selectedItemList, serverIds);
                } else {
                    DownloadHelper.downloadImages(activity, selectedItemList, serverIds);
                }
                res = Result.SCHEDULED;
            }
        } else {
            res = Result.FAILED;
        }

        return res;
    }
}
