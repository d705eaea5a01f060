package com.motorola.cgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.ContentBrwGalleryActivity;
import com.motorola.cgallery.Dlna.DlnaBrowseImages;
import com.motorola.cgallery.Dlna.DlnaOnlineCursorHelper;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.cgallery.util.DrippableQueueListener;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
    MotoFlowTransitionHostInterface, SortBy {
    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");
    /**
     * Static, so the value is shared by every instance of this activity.
     */
    private static boolean mIsLaunchFromDashboard = false;
    private static final long DISPLAY_DURATION = 1000;
    /**
     * 8 h × 3600 s × 1000 ms = 28800000. This is the maximum cache age before albums are fetched
     * again.
     */
    private static final long MILLISECONDS_IN_8HOURS = 28800000;

    private ProgressDialog mDeletingDialog;
    private RelativeLayout   mNoImages;
    protected boolean mIsMultiSelectMode = false;
    protected int mOrientation;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
    protected ImageView mRefreshContent;
    protected TimeLineOnlineCursorHelper mCursorHelper;
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private BlankAdapter    mBlankAdapter           = null;
    private boolean         bBlankAdapterSet        = false;
    private DeleteHelper deleteHelper = null;
    private TextView mGroupName;
    private TextView groupTitle;
    private ProgressDialog mDataConnectivityDialog;
    private TextView mDateLable = null;
    private int mGroupType = -1;
    private boolean fetchRequestMade = false;
    public boolean deleteStarted = false;
    int mCurrentTimelineCriteria = 11;
    private int mMinVisible = -1;
    private int mMaxVisible = 25;
    private boolean isGroupByShowing = false;

    private Animation mFadeOut = null;
    protected boolean mStayAlive = false;

    /**
     * Bundles the cursor, stack identity, time range, selection state and checked networks so the
     * screen can be rebuilt as one object. The cursor and arrays are held by reference.
     */
    private static class NonConfigData {
        Cursor NCDcursor = null;
        String NCDmStackId;
        ArrayList<ProviderDetailsOptions> NCDmProviderDetailsList;
        int     NCDlastSelectedClickPos;
        int     NCDlastClickedPos;
        boolean NVDisMultiSelectMode;
        int []  NCDselected;
        String  NCDmStackTitle = null;
        int     NCDmContentLocation;
        long    NCDmStartTimeMS;
        long    NCDmEndTimeMS;
        Uri     NCDIntentUri;
        int     NCDmGroupType;
        boolean mIsTimeSpan;
        long    mContactId;
        boolean[] CheckedNetworkList;

        NonConfigData(int groupType, String AlbumId, ArrayList<ProviderDetailsOptions> providerDetailsList,
            String StackTitle, int ContentLocation, long StartTimeMS,
            long EndTimeMS, Cursor cursor, Uri uri,
            int lastSelectedClickPos, int lastClickedPos,
            boolean isMultiSelectMode, int []selected,
            boolean isTimeSpan, long contactId, boolean[] checkedNetworks) {
            NCDcursor = cursor;
            NCDmStackId = AlbumId;
            NCDmProviderDetailsList = providerDetailsList;
            NCDlastSelectedClickPos = lastSelectedClickPos;
            NCDlastClickedPos = lastClickedPos;
            NCDmGroupType = groupType;
            NVDisMultiSelectMode = isMultiSelectMode;
            NCDselected = selected;
            NCDmStackTitle = StackTitle;
            NCDmContentLocation = ContentLocation;
            NCDmStartTimeMS = StartTimeMS;
            NCDmEndTimeMS = EndTimeMS;
            NCDIntentUri = uri;
            mIsTimeSpan = isTimeSpan;
            mContactId = contactId;
            CheckedNetworkList = checkedNetworks;
        }
    }

    private void setMFVNullAdapter() {
        // The blank adapter is installed at most once, and only in landscape with a flow view
        // present. bBlankAdapterSet blocks repeats.
        if ((mMotoFlowViewHelper != null) &&
            (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
            (!bBlankAdapterSet)) {
            Logger.d(TAG, "setting blank adapter");
            mMotoFlowViewHelper.setBlankAdapter(this,mBlankAdapter, 0);
            bBlankAdapterSet = true;
        }
    }

    private void showNoPictures() {
        // The empty screen appears only when not launched from the dashboard, no fetch request is
        // outstanding, and both account kinds exist.
        if ((!mIsLaunchFromDashboard) && (!fetchRequestMade) && (SNAccounts.hasMotoblurAccount(this))
                && (SNAccounts.hasSocialAccount(this))) {
            setMFVNullAdapter();
            mNoImages.setVisibility(View.VISIBLE);
            TextView text = (TextView) mNoImages.findViewById(R.id.no_content_text);
            TextView header = (TextView) mNoImages.findViewById(R.id.header_text);
            ImageView emptyScreenTumbler = (ImageView) mNoImages.findViewById(R.id.empty_tumbler);
            // Type 26 uses the friends text and never shows the tumbler. Among the other types,
            // only 29 shows it.
            if (mGroupType == 26) {
                    text.setText(R.string.no_content_friends);
                emptyScreenTumbler.setVisibility(View.GONE);
            } else {
                if (mGroupType == 29) {
                    emptyScreenTumbler.setVisibility(View.VISIBLE);
                } else {
                    emptyScreenTumbler.setVisibility(View.GONE);
                }
                text.setText(R.string.no_content);
                header.setText(getResources().getString(R.string.web_album_prepend) + " " +
                        getResources().getString(R.string.timeline));
            }
            // For every type except 29, the header is overwritten by the group name and then by
            // groupTitle, so groupTitle wins when both exist. Type 26 gets its header only here.
            if (mGroupType != 29) {
                if (null != mGroupName) {
                    header.setText(mGroupName.getText());
                }
                if (null != groupTitle) {
                    header.setText(groupTitle.getText());
                }
            }
            hideSortLayout();
        }
    }

    private void launchVideoApplication(int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri videoUri = mCursorHelper.getUriFromCursor(position);
        // A null or empty URI shows a toast and launches nothing.
        if ((videoUri == null) || (("").equals(videoUri.toString()))) {
            Toast.makeText(this, R.string.video_url_is_null, Toast.LENGTH_SHORT).show();
            return;
        } else if (videoUri.getAuthority().contains("youtube")) {
            intent.setData(videoUri);
        } else {
            intent.setDataAndType(videoUri, "video/*");
        }
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "launchVideoApp::", intent.getData(), ":Type:", intent.getType());
        }
        try {
            // This is set before launching, so it is already true when this activity pauses. It
            // stays true even if no player is found.
            mStayAlive = true;
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, "No activity to play video url");
            }
        }
    }

    @Override
    public void setVisibleNonMotoFlowViewElements(boolean set) {
    }

    @Override
        public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    @Override
        public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int errorCode) {
    }

    /*
     * In portrait, refreshes the UI after a short delay, and only when the synced
     * position lies in the currently visible range.
     * Otherwise refreshes the UI immediately.
     * @see com.motorola.connectedMedia.cache.BitmapRequester#refreshScreen(com.motorola.connectedMedia.cache.BitmapRequest)
     */

    @Override
        public void refreshScreen(BitmapRequest bitmapRequest) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int position = bitmapRequest.getListPosition();
            // In portrait, bitmaps for list positions outside the visible window are dropped
            // without a refresh. The window starts at -1..25 until it is updated.
            if (position < mMinVisible || position > mMaxVisible) {
                return;
            }
            // Since UI is in portrait refresh the UI after a delay of 20ms
            // to ensure that scrolling is not affected
            Message msg = Message.obtain();
            msg.what = 41;
            // Portrait refreshes pass -1 instead of the bitmap's position. Landscape passes the
            // real position and sends at once.
            msg.arg1 = -1;
            // Any pending message 41 is removed first, so a burst of finished bitmaps collapses
            // into a single refresh.
            mHandler.removeMessages(41);
            mHandler.sendMessageDelayed(msg, 20);
        } else {
            Message msg = Message.obtain();
            msg.what = 41;
            msg.arg1 = bitmapRequest.getListPosition();
            mHandler.removeMessages(41);
            mHandler.sendMessage(msg);
        }
    }

    @Override
        public void requestQueued(BitmapRequest bitmapRequest) {
    }

    @Override
        public boolean isActive() {
        // Always reports inactive.
        return false;
    }

    protected void launchDlnaViewer(int positionClicked) {
        Uri uri = getUri(positionClicked);
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "launchDlnaViewer:: uri=", uri);
        }
        Intent intent;
        // 0 means the MIME type is neither image nor video, including null; 1 is image and 2 is
        // video.
        int  tMimeType = 0;
        String tmpMimeType = mCursorHelper.getMimeTypeFromCursor(positionClicked);
        if (tmpMimeType != null && tmpMimeType.equals("image")) {
            tMimeType = 1;
        } else if (tmpMimeType != null && tmpMimeType.equals("video")) {
            tMimeType = 2;
        }
        intent = ContentBrwGalleryActivity.makeImageGroupSpec(positionClicked, true, getIntent(), tMimeType).toIntent(Intent.ACTION_VIEW, uri);
        intent.setClass(this, DlnaBrowseImages.class);
        intent.putExtra("PluginType", "DLNA");
        intent.putExtra("parentobjid",getIntent().getStringExtra("parentobjid"));
        intent.putExtra("Position", positionClicked);
        intent.putExtra("startdlnaservice", false);
        // This cast requires the cursor helper to be a DlnaOnlineCursorHelper; any other helper
        // throws ClassCastException here.
        String tObjId = ((DlnaOnlineCursorHelper) mCursorHelper).getObjIdFromCursor(positionClicked);
        intent.putExtra("ObjectId", tObjId);
        // If DlnaBrowseImages is already in the task, the activities above it are finished and
        // that instance is brought forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStayAlive = true;
        startActivity(intent);
    }

    /**
     * The adapter selection changes first so that the refresh, the counter and the flow view all
     * read the new state.
     */
    protected void selectOrUnselectAll(boolean isSelectAll) {
        mSingleGroupAdapter.setSelection(isSelectAll);
        refreshAdapterView(-1);
        populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
        }
    }

    public void updateDeleteStatus(int total){
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "update singlegroup delete status");
        }
        // The values 5000, 5001 and 5002 are status codes rather than counts: 5000 opens a plain
        // wait dialog, 5001 dismisses the dialog and posts message 13, and 5002 posts message 14.
        // Any other value is a progress count.
        if (total == 5000) {
            mDeletingDialog = ProgressDialog.show(SingleGroupOnline.this, null, getString(R.string.wait), true, false);
        } else if (total == 5002) {
            mHandler.sendEmptyMessage(14);
        } else if (total == 5001) {
            if (mDeletingDialog != null) {
                mDeletingDialog.dismiss();
            }
            mHandler.sendEmptyMessage(13);
        } else {
            int selected = total;

            // In multi-select mode the denominator is the length of the adapter's selected list,
            // not the value passed in.
            if(mIsMultiSelectMode) {
                selected = mSingleGroupAdapter.getSelectedList().length;
            }

            String msgTemp;

            if (selected > 1)
                msgTemp = getString(R.string.progress_deleting_items);
            else
                msgTemp = getString(R.string.progress_deleting_item);

            // The format gets the progress count first and the denominator second. For example,
            // total 3 with 10 selected fills the plural string with 3 and 10; a denominator of 1
            // picks the singular string.
            String msg1 = String.format(msgTemp, total, selected);

            // An open dialog is reused and only its message is updated, so repeated progress calls
            // never stack dialogs.
            if (mDeletingDialog == null) {
                mDeletingDialog = ProgressDialog.show(SingleGroupOnline.this, null, msg1, true, false);
            } else {
                mDeletingDialog.setMessage(msg1);
            }
            deleteStarted = false;
        }
    }

    private void displayDataCheckProgressBar() {
        if (mDataConnectivityDialog == null) {
            // At most one connectivity dialog exists at a time.
            mDataConnectivityDialog = ProgressDialog.show(this, null,
                                          getString(R.string.check_data_connection), true, false);
        }
    }

    private void removeDataCheckProgressDialog() {
        if (mDataConnectivityDialog != null) {
            // The field is cleared after cancelling so the next check can show a new dialog.
            mDataConnectivityDialog.cancel();
            mDataConnectivityDialog = null;
        }
    }

    private void hideSortLayout(){
        LinearLayout sortLayout = (LinearLayout)findViewById(R.id.sort_group_layout);
        if (sortLayout != null) {
            // INVISIBLE rather than GONE keeps the layout's space, so surrounding views do not
            // shift.
            sortLayout.setVisibility(View.INVISIBLE);
        }

        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.INVISIBLE);
        }
    }

    private void hideGroupLayout(){
        ImageView sortLayout = (ImageView)findViewById(R.id.sort_group_button);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void showGroupLayout(){
        ImageView sortLayout = (ImageView)findViewById(R.id.sort_group_button);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method that returns the filter icon.
     * @return The value Int
     */
    private int getTimelineIcon() {
        int icon;
        // Criteria 11–14 map to none, day, week and month. Any other value falls back to the
        // "none" icon.
        switch(mCurrentTimelineCriteria) {
            case 11:
                icon = R.drawable.ic_filter_group_by_none;
                break;
            case 12:
                icon = R.drawable.ic_filter_group_by_day;
                break;
            case 13:
                icon = R.drawable.ic_filter_group_by_week;
                break;
            case 14:
                icon = R.drawable.ic_filter_group_by_month;
                break;
            default:
                icon = R.drawable.ic_filter_group_by_none;
                break;
        }
        return icon;
    }

    @Override
    public void setFilterIcon() {
        // The filter icon and its click handler are wired only when both a Motoblur and a social
        // account exist.
        if ((SNAccounts.hasMotoblurAccount(this)) && (SNAccounts.hasSocialAccount(this))) {
            ImageView mSortIcon = (ImageView)findViewById(R.id.sort_group_button);
            mSortIcon.setImageResource(getTimelineIcon());

            mSortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a landscape flow transition is running, a toast is shown instead of
                    // the dialog.
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                            MotoGalleryActivityGroup.mTransitionInProgress && mMotoFlowViewHelper != null) {
                        Toast.makeText(SingleGroupOnline.this, SingleGroupOnline.this.getString(R.string.transition_in_progress), Toast.LENGTH_SHORT).show();
                    } else
                    {
                        DialogManager.getDialogManager().createDialog(SingleGroupOnline.this, DialogManager.DialogType.NON_STATE_TIMELINE, mSortIcon,
                                new DialogManager.OnDialogItemClickListener() {

                                    @Override
                                    public void onItemClick(UIStateInterface state, DialogManager.DialogType type, DialogManager.DialogItem itemType, int pos) {
                                        int filterType = -1;

                                        // Dialog rows 0–3 map to criteria 11–14. Any other row
                                        // passes -1 to handleTimelineCriteriaChange.
                                        switch (pos) {
                                            case 0:
                                                filterType = 11;
                                                break;
                                            case 1:
                                                filterType = 12;
                                                break;
                                            case 2:
                                                filterType = 13;
                                                break;
                                            case 3:
                                                filterType = 14;
                                                break;
                                            default:
                                                break;
                                        }

                                        isGroupByShowing = false;
                                        handleTimelineCriteriaChange(filterType);
                                    }
                                });
                    }
                }
            });
        }
    }

    @Override
    public void sortFilterVisibility () {

        LinearLayout sortLayout = (LinearLayout)findViewById(R.id.sort_group_layout);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sortLayout.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortLayout.setLayoutParams(p);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the sort layout gets a fixed 15 px top padding and 80 px right padding;
            // left and bottom padding keep their current values.
            sortLayout.setPadding(sortLayout.getPaddingLeft(), 15, 80, sortLayout.getPaddingBottom());
        }
        LinearLayout batchLayout = (LinearLayout)findViewById(R.id.motoconnect_filter_layout);
        batchLayout.setVisibility(View.GONE);

        int visibility;
        // Group type 1 hides the sort layout but keeps its space; all other types show it.
        if (mGroupType == 1) {
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }

        if (sortLayout != null) {
            if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait the sort layout is raised above its siblings so it draws on top.
                sortLayout.bringToFront();
            }
            sortLayout.setVisibility(visibility);
            Logger.d(TAG, "manage layout visiblie");
        } else {
            Logger.e(TAG, "The sort button layout is NULL, shouldn't be");
        }
    }

    private class RefreshContent implements Runnable {
        private boolean mForceRefresh;
        private Context mContext;

        RefreshContent(boolean forceRefresh, Context context) {
            mForceRefresh = forceRefresh;
            mContext = context;
        }

        public void run() {
            ArrayList<ProviderDetails> providerDetailsList = BGUtils.getSupportedProviders(mContext);
            for (int i = 0; i < providerDetailsList.size(); i++) {
                long diff;
                Cursor c = ProviderUtils.getFetchCount(getContentResolver(),
                        providerDetailsList.get(i).provider,
                        providerDetailsList.get(i).providerUserId,
                        (String)null,
                        null,"providerAllAlbum");

                // Providers with no fetch record, or a record with no rows, skip the age check and
                // are always fetched in the else branch.
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    long fetchTime =  (c.getLong(c.getColumnIndex("fetch_time")));
                    diff = System.currentTimeMillis() - fetchTime;
                    if (mForceRefresh) {
                        // Forcing the refresh makes the diff the largest long, so the threshold
                        // check always passes.
                        diff = Long.MAX_VALUE;
                    }
                    // A provider is re-fetched only when its last fetch is older than eight hours.
                    // For example, a fetch 9 hours ago gives a diff of 32400000, which is above
                    // 28800000.
                    if (diff > MILLISECONDS_IN_8HOURS) {
                        DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                                .getAlbumsLive(SingleGroupOnline.this,
                                        providerDetailsList.get(i).provider,
                                        providerDetailsList.get(i).providerUserId, true, true, true);
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.i(TAG, "getAlbumMediaLive:: getting all albums for ",
                                    providerDetailsList.get(i).provider);
                        }
                    } else {
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.i(TAG, "getAlbumMediaLive:: reading all albums from cache for" , providerDetailsList.get(i).provider);
                        }
                    }
                } else {
                    DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                            .getAlbumsLive(SingleGroupOnline.this,
                                    providerDetailsList.get(i).provider,
                                    providerDetailsList.get(i).providerUserId, true, true, true);
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, "getAlbumMediaLive:: getting all albums for ",
                                providerDetailsList.get(i).provider);
                    }
                }
                // The cursor is closed on every path, including when the row was empty.
                if (c!=null) {
                    c.close();
                }
            }
        }
    }

    private class CreateDeleteHelper implements Runnable {
        int[] selectIdlist = null;
        CreateDeleteHelper(int[] mSelectIdlist) {
            selectIdlist = mSelectIdlist;
        }

        public void run() {
            deleteHelper = new DeleteHelper(SingleGroupOnline.this,
                    selectIdlist,
                    mCursorHelper,
                    null);
            if (deleteHelper == null) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "deleteHelper is null");
                }
            } else {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "deleteHelper is not null");
                }
                // Message 17 is posted only after the delete helper has been built from the
                // current cursor helper.
                mHandler.sendEmptyMessage(17);
            }
        }
    }

    private class checkOnlineTask extends AsyncTask<Void, Void, Boolean> {
        @Override
            protected Boolean doInBackground(Void... v) {
            return BGUtils.isConnected(getApplicationContext());
        }
        @Override
            protected void onPostExecute(Boolean result){
            // The connectivity check runs off the UI thread. Its result comes back as message 16
            // when offline and message 15 when connected.
            if (!result) {
                mHandler.sendEmptyMessage(16);
            } else {
                mHandler.sendEmptyMessage(15);
            }
        }
    }

    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {
        /**
         * After the fade ends, the date label is hidden and the fade duration is reset to 1000 ms
         * for the next run.
         */
        public void onAnimationEnd(Animation animation) {
            mDateLable.setVisibility(View.INVISIBLE);
            mFadeOut.setDuration(DISPLAY_DURATION);
        }

        public void onAnimationRepeat(Animation animation) { }
        public void onAnimationStart(Animation animation) { }
    }

    private class MyCallQueueListener implements DrippableQueueListener {
        @Override
        public void queueFull(DripManager.QueueType type) {

        }

        @Override
        public void queueEmpty(DripManager.QueueType type) {

        }

        @Override
        public void queueDrip(DripManager.QueueType type, DrippableCall drippedCall) {
            // Every dripped call from the queue posts message 201 to the handler.
            mHandler.sendEmptyMessage(
                    201);
        }

        @Override
        public void queueOverflow(DripManager.QueueType type,
                DrippableCall overflowedCall) {

        }

        @Override
        public void executionError(DrippableCall call) {

        }

        @Override
        public void callNoop(DrippableCall noopCall) {

        }
    }
}
