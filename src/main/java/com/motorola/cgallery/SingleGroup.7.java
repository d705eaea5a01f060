package com.motorola.cgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.checkinwrapper.CheckinLog;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;
import java.util.ArrayList;

/**
 * Activity showing the grid of media in a single group.
 */
public class SingleGroup extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
        MotoFlowTransitionHostInterface, SortBy {

    private static final String TAG = BGUtils.getCGTag("SnglGrp");

    private Cursor mCursor;
    TimeLineCursorHelper mCursorHelper;
    private GridView mGridView;
    int mOrientation;

    private int mPoss;
    SingleGroupAdapter mSingleGroupAdapter;
    private ImageView mSortIcon;
    int[] selectedItems;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;

    private boolean updateOrientation = false;
    private int mGroupType = -1;
    private String mStackId = null;
    private String mStackTitle = null;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;
    private int mMimeTypeInclusion = 3;

    int mLastSelectedPos = -1;
    private int serviceMode = 0;

    DeleteHelper mDeleteHelper = null;
    private boolean isShowing = false;
    private boolean isMultiSelectMode = false;

    private boolean isOrientationChange = false;
    private boolean mIsSDCardRegistered = false;

    private boolean mSearch = false;
    private boolean mDirty = false;
    private boolean mStatePaused = false;
    private boolean mIsOnlineDataRegistered = false;
    private BGUtils.ContentListener mContentObserver = null;
    private boolean mScrollDirty = false;
    public DeleteStateHandler mDeleteState = null;
    private boolean mIsRemGeoDlgShowing = false;
    private AsyncTask<Void, Void, Boolean> mGeoTask = null;
    private boolean mStayAlive = false;
    /**
     * Returns null when the query yields no cursor or no row. The cursor is closed in both cases.
     */
    private String getCreatedDateForAlbum(String albumKey) {
        String date = null;
        Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, albumKey);
        Cursor cursor = getContentResolver().query(uri,
                new String[] {
                    "album_date_created"
                }, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            date = cursor.getString(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return date;
    }

    /**
     * A null list counts as zero tags.
     */
    private int getTotalTagsCount(MediaCursorHelper.TagsList list) {
        int mTagCount = 0;
        if (list.normalTagsList != null) {
            mTagCount = list.normalTagsList.size();
        }
        if (list.faceTagsList != null) {
            mTagCount += list.faceTagsList.size();
        }
        if (list.locationTagsList != null) {
            mTagCount += list.locationTagsList.size();
        }
        return mTagCount;
    }

    /**
     * pos -1 means every position and any other value means that single position. In multi-select,
     * pos is ignored and the selection is used. A stack adapter first maps positions to group ids.
     */
    private ArrayList<Uri> getUris(int pos) {
        int[] list;
        if (isMultiSelectMode) {
            list = mSingleGroupAdapter.getSelectedList();
        } else {
            if (pos == -1) {
                int count = mSingleGroupAdapter.getCount();
                list = new int[count];
                for (int i = 0; i < count; i++) {
                    list[i] = i;
                }
            } else {
                list = new int[1];
                list[0] = pos;
            }
        }

        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            list = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getSelectedGroupIds(list);
        }

        return mSingleGroupAdapter.getMediaUriForPositions(list);
    }

    /**
     * Returns false for group 20, for an empty adapter with pos -1, and when nothing is found.
     * Otherwise it stops at the first image whose shooting mode is 2.
     */
    private boolean isContainsMultishot(int pos) {
        int[] list = null;
        boolean hasMultiShotFiles = false;

        if (mGroupType == 20) {
            return false;
        }

        if (isMultiSelectMode) {
            list = mSingleGroupAdapter.getSelectedList();
        } else {
            if (pos == -1) {
                int count = mSingleGroupAdapter.getCount();
                if (count > 0) {
                    list = new int[count];
                    for (int i = 0; i < count; i++) {
                        list[i] = i;
                    }
                }
            } else {
                list = new int[1];
                list[0] = pos;
            }
        }

        if (list == null) {
            return false;
        }

        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {

            list = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getSelectedGroupIds(list);
            if (list != null) {
                for (int x = 0; x < list.length && !hasMultiShotFiles; x++) {

                    Uri myUri = ((StackGroupTimelineAdapter) mSingleGroupAdapter)
                            .getMediaUriForPosition(list[x]);

                    if (myUri != null && BGUtils.isImageUri(myUri)) {
                        // shooting mode 2 marks a multishot image
                        if (((StackGroupTimelineAdapter) mSingleGroupAdapter)
                                .getShootingModeForPosition(list[x]) == 2) {
                            hasMultiShotFiles = true;
                            break;
                        }
                    }
                }
            }
        } else {
            for (int x = 0; x < list.length && !hasMultiShotFiles; x++) {
                Uri myuri = mSingleGroupAdapter.getMediaUriForPosition(list[x]);

                if (myuri != null && BGUtils.isImageUri(myuri)) {
                    if (mSingleGroupAdapter.getShootingModeForPosition(list[x]) == 2) {
                        hasMultiShotFiles = true;
                        break;
                    }
                }
            }
        }

        return hasMultiShotFiles;
    }

    /**
     * Positions are chosen the same way as in getUris, so titles, captions and URIs line up index
     * by index.
     */
    private ArrayList<String> getTitles(int pos) {
        int[] list;

        if (isMultiSelectMode) {
            list = mSingleGroupAdapter.getSelectedList();
        } else {
            if (pos == -1) {
                int count = mSingleGroupAdapter.getCount();
                list = new int[count];
                for (int i = 0; i < count; i++) {
                    list[i] = i;
                }
            } else {
                list = new int[1];
                list[0] = pos;
            }
        }
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            list = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getSelectedGroupIds(list);
        }

        return mSingleGroupAdapter.getMediaTitleForPositions(list);
    }

    private ArrayList<String> getCaptions(int pos) {
        int[] list;

        if (isMultiSelectMode) {
            list = mSingleGroupAdapter.getSelectedList();
        } else {
            if (pos == -1) {
                int count = mSingleGroupAdapter.getCount();
                list = new int[count];
                for (int i = 0; i < count; i++) {
                    list[i] = i;
                }
            } else {
                list = new int[1];
                list[0] = pos;
            }
        }
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            list = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getSelectedGroupIds(list);
        }

        return mSingleGroupAdapter.getMediaCaptionForPositions(list);
    }

    @Override
    public boolean onSearchRequested() {
        // Search is disabled whenever the screen runs in a service mode.
        if (serviceMode != 0) {
            return false;
        }
        return super.onSearchRequested();
    }

    /**
     * Returns true when the back key is consumed. Multi-select is left first. A time span always
     * consumes back but moves back only when no transition is running.
     */
    private boolean backKeyHandler() {
        boolean rc = false;
        if (isMultiSelectMode) {
            stopMultiSelectMode();
            sendAdapterRefreshEvent(-1);
            rc = true;
        } else if (mIsTimeSpan) {
            if (!MotoGalleryActivityGroup.mTransitionInProgress) {
                moveBackFromTimespan();
            }
            rc = true;
        }

        return rc;

    }

    /**
     * Message 41 asks the handler to refresh the adapter; arg1 -1 means all positions.
     */
    private void sendAdapterRefreshEvent(int pos) {
        Message msg = Message.obtain();
        msg.arg1 = pos;
        msg.what = 41;
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "onReady()=msg.arg1", msg.arg1);
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                rc = backKeyHandler();
                break;

            }
        }
        if (rc) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();

        Activity mResolverActivity = getResolverActivity();
        if (mDeleteState != null) {
            mDeleteState.registerAct(this);
        }

        // Bitmap loads queued by the previous screen are cancelled before this grid starts
        // requesting thumbnails.
        LRUBitmapCache.cancelPendingOperations();
        mStayAlive = false;

        // Resume the thumbnail scheduler stopped on pause
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.mPaused = false;
            mSingleGroupAdapter.mShouldSchedule = true;
        }

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "onResume() SingleView::isOrientationChange=", isOrientationChange);
        }

        if (isOrientationChange) {
            updateOrientation = true;
        }

        if (mMotoFlowViewHelper != null) {
            // When hosted inside another activity, the flow view is shown only while the tumbler
            // is hidden.
            if (mResolverActivity != null && mResolverActivity != this) {
                mMotoFlowViewHelper.onResume(this, mLastSelectedPos,
                        !MotoGalleryActivityGroup.sIsTumblerShowing);
            } else {
                mMotoFlowViewHelper.onResume(this, mLastSelectedPos, true);
            }

            mMotoFlowViewResumed = true;
        }

        // Camera roll (group 0) with a stack adapter, coming back from pause: requery first so
        // that the grid, the flow view and the rebuilt stack list all read the new rows.
        if (mGroupType == 0 && mStatePaused && mCursorHelper != null
                && mSingleGroupAdapter != null
                && mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            mCursorHelper.requery();
            if (mGridView != null) {
                mSingleGroupAdapter.notifyDataSetChanged();
            }
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }

            ((StackGroupTimelineAdapter) mSingleGroupAdapter).createStackArrayList();
        }

        mStatePaused = false;

        if (mScrollDirty) {
            refreshAdapterView(-1);
            mScrollDirty = false;
        }

        String SDCardStatus = BGUtils.getSDCardStatus(this);
        Boolean isInternalMemoryAbsent = BGUtils.getInternalMemoryStatus(this);
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "SDCardStatus= ", SDCardStatus, "isInternalMemoryAbsent= ", isInternalMemoryAbsent);
        }
        // A non-empty status means storage is unavailable. Without internal memory the screen
        // cannot work and finishes; otherwise the mass-storage screen is started for request 101
        // and the rest of resume is skipped.
        if (!TextUtils.isEmpty(SDCardStatus)) {
            if (isInternalMemoryAbsent) { // internal memory not present
                Toast.makeText(this, SDCardStatus, Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                this.startActivityForResult(intent, 101);
                mHandler.sendEmptyMessage(10);
                return;
            }
        } else {
            float sdSize = BGUtils.sdMegabytesAvailable();
            if (Logger.isLoggable(TAG, 3)) {
                Logger.v(TAG, "The free SD Size is " + sdSize);
            }
            // Less than 80 MB free only warns and sends message 10; the early return still skips
            // receiver registration and cursor setup for this resume.
            if (sdSize < 80.0F) {
                if (Environment.isExternalStorageRemovable()) {
                    Toast.makeText(this, getString(R.string.sd_card_full), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(this, getString(R.string.phone_memory_full), Toast.LENGTH_LONG)
                            .show();
                }
                mHandler.sendEmptyMessage(10);
                return;
            }
        }

        if (!mIsSDCardRegistered) {
            BGUtils.registerSDCardReveiver(this, mReceiver);
            mIsSDCardRegistered = true;
        }

        // Group 32 is rebuilt whenever it resumes outside landscape. The helper and adapter are
        // dropped here so the null-helper branch below creates them again.
        if (mGroupType == 32 && mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCursorHelper != null) {
                mCursorHelper.closeCursor();
                mCursorHelper.cleanCursorHelper();
                mCursorHelper = null;
            }
            cleanAdapter();
        }

        if (mCursorHelper == null) {
            // After an orientation change the retained cursor is kept, so createCursor requeries
            // and reuses it instead of running a new query. In every other case it is closed
            // first.
            if (!isOrientationChange) {
                if (mCursor != null) {
                    mCursor.close();
                }
                mCursor = null;
            }
            // The orientation flag is cleared only here; on the requery path it stays set until a
            // helper has to be recreated.
            isOrientationChange = false;
            if (!createCursor()) {
                return;
            }
        } else {
            // This refresh is the same message that sendAdapterRefreshEvent(-1) sends: type 41
            // with -1, meaning all positions.
            mCursorHelper.requery();
            Message msg = Message.obtain();
            msg.what = 41;
            msg.arg1 = -1;
            mHandler.sendMessage(msg);
            mDirty = false;
        }

        if (mSingleGroupAdapter == null) {
            startCreateViewProcess();
        } else {
            mSingleGroupAdapter.startReceivingRefreshRequests(mHandler);
            // Returning from the background drops multi-select before any restore, so a selection
            // survives only within a time span.
            if (MotoGalleryActivityGroup.mIsTimelineFromBackGround) {
                if (isMultiSelectMode) {
                    stopMultiSelectMode();
                }
                MotoGalleryActivityGroup.mIsTimelineFromBackGround = false;
            }
            // Reapplies the saved selection positions and updates the counter afterwards, so the
            // count matches the restored items.
            if (mIsTimeSpan && isMultiSelectMode && selectedItems != null) {
                mSingleGroupAdapter.setMultiSelectMode();
                for (int i = 0; i < selectedItems.length; i++)
                    mSingleGroupAdapter.setSelected(selectedItems[i]);
                populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            }
            refreshAdapterView(-1);
        }

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "OnResume()  abt to resume motoflow view=");
        }
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.purgeThumbnailCache();
        }
        updateScreenInfo(mLastSelectedPos);
        // A delete dialog that was showing before the pause is shown again for the same position.
        if (isShowing && mDeleteHelper == null) {
            delete(mPoss);
        }
        // Flags keep each receiver registered only once across repeated resumes.
        if (!mIsOnlineDataRegistered) {
            IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_PHOTOS");
            registerReceiver(mOnlineContentReceiver, intentFilter);
            mIsOnlineDataRegistered = true;
        }
        // Restarts the geo task if its dialog was showing when the screen paused.
        if (mIsRemGeoDlgShowing && mSingleGroupAdapter != null) {
            mGeoTask = new GeoInfoHandlerTask().execute();
        }

        // The sort button is shown only for camera roll when there is at least one item.
        if (mGroupType == 0 && mCursorHelper != null && mCursorHelper.getCount() > 0) {
            ImageView sortIcon = (ImageView) findViewById(R.id.sort_group_button);
            if (sortIcon != null) {
                sortIcon.setVisibility(View.VISIBLE);
            }
            formatForCameraRoll();
        }
    }

    private int getSpinnerPositionFromGroupType() {
        // Always 3, which getGroupTypefromSpinnerPos maps to group 24.
        return 3;
    }

    /**
     * Mapping: 0 to 20, 1 to 22, 2 to 1, 3 to 24; any other position gives 0.
     */
    private int getGroupTypefromSpinnerPos(int pos) {
        int groupType = 0;

        switch (pos) {
            case 0: {
                groupType = 20;
                break;
            }

            case 1: {
                groupType = 22;
                break;
            }

            case 2: {
                groupType = 1;
                break;

            }

            case 3: {
                groupType = 24;
                break;
            }

            default: {
                break;
            }
        }

        return groupType;
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        // When hosted by the activity group, retained state comes from the parent; any other host
        // gets null.
        Activity mResolverActivity = getResolverActivity();
        if (mResolverActivity == null || mResolverActivity == this) {
            return super.getLastNonConfigurationInstance();
        } else {
            if (mResolverActivity instanceof MotoGalleryActivityGroup) {
                return ((MotoGalleryActivityGroup) mResolverActivity)
                        .getLastNonConfigurationInstanceForChild();
            } else {
                return null;
            }
        }
    }

    private synchronized boolean createCursor() {
        boolean rc = false;
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        }
        // The old helper's observer is unregistered before its cursor closes, so a late change
        // cannot refresh through a closed cursor.
        if (mCursorHelper != null) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "freeing old mCursorHelper");
            }
            cleanupContentObserver();

            mCursorHelper.closeCursor();
            mCursorHelper = null;
        }
        if (mGroupType == 32) {
            mCursorHelper = new DrmCursorHelper(this);
        } else if (mGroupType == 24) {
            boolean isServiceMode = false;
            if (serviceMode != 0)
                isServiceMode = true;
            boolean isWallpaper = getIntent().getBooleanExtra("IsWallpaper", false);
            // The DRM helper is used for group 24 only when all three hold: service mode, the
            // IsWallpaper extra, and existing DRM image content. Otherwise the timeline helper is
            // used.
            if (isServiceMode && isWallpaper && DrmCursorHelper.isDrmImageContentExist(this)) {
                mCursorHelper = new DrmCursorHelper(this, isServiceMode);
            } else {
                mCursorHelper = new TimeLineCursorHelper(this);
            }
        } else {
            mCursorHelper = new TimeLineCursorHelper(this);
        }
        ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(
                getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Time"));
        final Cursor tempCursor;
        if (mCursor != null) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "createCursor()::getLastNonConfigurationInstance is not null");
            }
            mCursor.requery();
            tempCursor = mCursorHelper.createCursor(mCursor);
        } else {
            if (!mSearch) {
                tempCursor = mCursorHelper.createCursor(mGroupType, mMimeTypeInclusion, mStackId,
                        mStackTitle, mStartTimeMS, mEndTimeMS);
            } else {
                tempCursor = mCursorHelper.createSearchCursorForTagsAndLocations(mGroupType,
                        mMimeTypeInclusion, mStackId, mStackTitle, mStartTimeMS, mEndTimeMS);
            }
        }
        // On a null cursor the activity is finished and false is returned. onResume relies on this
        // and returns without building an adapter.
        if (tempCursor == null) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            }
            finish();
            rc = false;
        } else {
            mCursor = tempCursor;

            // observe any changes to media files, so as to refresh the mediagrid
            mContentObserver = new BGUtils.ContentListener(new Handler());
            mContentObserver.setCallback(new BGUtils.ContentListener.IChangeListener() {

                @Override
                public void onChange(boolean selfChange) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "Change observed.::mStatePaused=", mStatePaused, " mDirty=", mDirty);
                    }

                    if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                        if (!mStatePaused) {
                            if (!isMultiSelectMode && !BGUtils.isMediaScannerScanning(SingleGroup.this)) {
                                Message msg = Message.obtain();
                                msg.what = 44;
                                msg.arg1 = -1;
                                // Each change drops any pending refresh and posts a new one 2
                                // seconds later, so a burst of media changes gives a single
                                // refresh of type 44. Changes are ignored during multi-select or a
                                // media scan, and only marked dirty while paused.
                                mHandler.removeMessages(44);
                                mHandler.sendEmptyMessageDelayed(44, 2000L);
                            }
                        } else {
                            mDirty = true;
                        }
                    }
                }
            });

            // The same listener is registered on two authorities, so a single media edit may call
            // onChange twice. The 2 second debounce merges those calls.
            getContentResolver().registerContentObserver(
                    MediaStoreMotExtensions.AUTHORITY_EXTERNAL_URI, true, mContentObserver);

            getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(MediaStoreMotExtensions.MEDIA_STORE_AUTHORITY_URI,
                            "external"), true, mContentObserver);
            rc = true;
        }

        return rc;
    }

    private void launchBrowseImages(final int position) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "launchBrowseImages()");
        }
        // The check-in event is logged on the pool so the tap is not delayed by the content
        // resolver write.
        ThreadPool.singleton().submit(new Runnable() {
            @Override
            public void run() {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, "Checkin logevent ID=CGLclMediaStats;CGViewMediaId=", position);
                }
                CheckinLog.logEvent(getContentResolver(), "MOT_MEDIA_STATS_L1",
                        "[ID=CGLclMediaStats;CGViewMediaId=" + position + ";TS="
                                + System.currentTimeMillis() + ";]");
            }
        });

        if (serviceMode != 0) {
            returnChosenContent(position);
        } else {
            // Keeps the screen alive while the viewer is open; onResume clears it.
            mStayAlive = true;
            ImageGroupSpec myImageGroupSpec = makeImageGroupSpec(position);
            // During a media scan positions may shift, so -1 is passed instead of the tapped
            // index.
            if (BGUtils.isMediaScannerScanning(this)) {
                myImageGroupSpec.position = -1;
            }
            BGUtils.launchBrowseImages(this, myImageGroupSpec,
                    mSingleGroupAdapter.getMediaUriForPosition(position), false);
        }
    }

    private ImageGroupSpec makeImageGroupSpec(int position) {
        ImageGroupSpec myImageGroupSpec = new ImageGroupSpec();

        // Search results have no group type of their own, so -1 is passed to the viewer.
        if (!mSearch) {
            myImageGroupSpec.groupType = mGroupType;
        } else {
            myImageGroupSpec.groupType = -1;
        }

        myImageGroupSpec.stackId = mStackId;
        myImageGroupSpec.stackTitle = mStackTitle;
        myImageGroupSpec.startTime = mStartTimeMS;
        myImageGroupSpec.endTime = mEndTimeMS;
        myImageGroupSpec.contentLocation = 1;
        myImageGroupSpec.mimeTypeInclusion = mMimeTypeInclusion;
        // The stack adapter's grid positions do not match cursor rows, so the viewer starts at 0.
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            myImageGroupSpec.position = 0;
        } else {
            myImageGroupSpec.position = position;
        }
        return myImageGroupSpec;
    }

    private void handleMultiselectTouch(int position) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        }

        mSingleGroupAdapter.setSelected(position);
        populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
    }

}
