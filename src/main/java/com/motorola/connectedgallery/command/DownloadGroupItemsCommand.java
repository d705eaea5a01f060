/*
 * Queues timeline downloads for date groups in the current grouped view, one group per selected or
 * given position. Each position's date-taken value from the RemoteMediaAdapter becomes a year and
 * month, plus a week or a day depending on the adapter's current grouping.
 * DownloadHelper.downloadTimeline receives that MCTimeLineData together with the known server IDs.
 * execute prefers multi-select over a single position and shows a toast only for SCHEDULED.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.motorola.MCDownloadLibrary.MCTimeLineData;
import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.presenter.RemoteMediaAdapter;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.MultiSelectUIState;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.DownloadHelper;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class DownloadGroupItemsCommand extends AbstractDownloadCommand {

    public static final String TAG = "DwnldItemsCommand";

    public DownloadGroupItemsCommand(MultiSelectModeInterface multiSelectInterface,
            CursorDataInterface cursorInterface) {
        super(multiSelectInterface, cursorInterface);
    }

    public DownloadGroupItemsCommand(int position, CursorDataInterface cursorInterface) {
        super(position, cursorInterface);
    }

    protected DownloadGroupItemsCommand(CommandCallback _callback, Handler _handler) {
        super(_callback, _handler);
    }

    @Override
    public Result execute(Activity activity) {
        Result res = Result.FAILED;
        if(mMultiSelectInterface != null) {
            res = startDownloadMultipleGroups(activity);
        }
        else if (mDownloadPosition != -1) {
            res = startDownloadSingleGroup(activity);
        }

        if(res == Result.SCHEDULED) {
            Toast.makeText(activity, R.string.download_started, Toast.LENGTH_SHORT).show();
        }

        return res;
    }

    private Result startDownloadSingleGroup(Activity activity) {
        Result res = startDownloadGroup(activity, mDownloadPosition);
        mMultiSelectInterface = null;
        mCursorDataInterface = null;

        return res;
    }

    private Result startDownloadMultipleGroups(Activity activity) {

        Result res = Result.SCHEDULED;
        MultiSelectUIState.SelectionObject selectionObj = mMultiSelectInterface.getSelection();

        RemoteMediaAdapter mAdapter = (RemoteMediaAdapter) mCursorDataInterface.getAdapter();

        Logger.d(TAG, "Downloading positions = ", selectionObj.getSelectedItemsPos());

        // Without an adapter no group can be resolved, so the path reports FAILED; the result of
        // each group's call is not collected.
        if(mAdapter != null) {
            for(int i=0;i<selectionObj.getSelectedItemsPos().size(); i++) {
                int selectedPosition = selectionObj.getSelectedItemsPos().keyAt(i);
                startDownloadGroup(activity, selectedPosition);
            }
        }
        else {
            res = Result.FAILED;
        }

        ((MediaExplorerActivity)activity).updateTitleCount();

        // Sources are cleared after the title refresh above, which casts the activity to
        // MediaExplorerActivity.
        mMultiSelectInterface = null;
        mCursorDataInterface = null;
        return res;
    }

    private Result startDownloadGroup(Activity activity, int position) {

        Result res = Result.SCHEDULED;
        // The adapter is looked up again for each position, so a null adapter here yields FAILED
        // even on the single-position path.
        RemoteMediaAdapter mAdapter = (RemoteMediaAdapter) mCursorDataInterface.getAdapter();

        if (mAdapter != null) {
            // Date taken for the group at this position, in epoch milliseconds as setTimeInMillis
            // expects, interpreted in the default time zone.
            long mDateTaken = mAdapter.getDateTakenPosition(position);
            Calendar c = Calendar.getInstance();
            DialogManager.DialogItem mTimeLineType = mAdapter.getCurrentGroupType();
            c.setTimeInMillis(mDateTaken);

            int mMonth = -1, mDay = -1, mYear = -1;

            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            // Calendar.MONTH is zero-based, so it is shifted to 1..12: a March date reads 2 and is
            // stored as 3.
            mMonth++;

            // Week and day stay -1 unless the grouping is TIMELINE_WEEK or TIMELINE_DAY
            // respectively; a day grouping of 14 March sends year, 3, -1, 14, while a month
            // grouping sends only year and month.
            int mWeek = ((mTimeLineType == DialogManager.DialogItem.TIMELINE_WEEK)) ? c.get(Calendar.WEEK_OF_YEAR)
                    : -1;

            mDay = (mTimeLineType == DialogManager.DialogItem.TIMELINE_DAY) ? c.get(Calendar.DAY_OF_MONTH)
                    : -1;

            MCTimeLineData timeData = new MCTimeLineData(mYear, mMonth, mWeek, mDay);

            String[] mKnownSyncIds;
            mKnownSyncIds = MotoConnectUtils.getServerList(activity);
            ArrayList<String> serverIds = new ArrayList(Arrays.asList(mKnownSyncIds));

            // Download the data ...
            DownloadHelper.downloadTimeline(activity, timeData,serverIds);

            res = Result.SCHEDULED;
        } else {
            res = Result.FAILED;
        }

        return res;
    }
}
