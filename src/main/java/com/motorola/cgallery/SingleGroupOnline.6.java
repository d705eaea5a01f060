package com.motorola.cgallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.ISingleGroupPlugin;
import com.motorola.cgallery.activities.ShowOnlineAlbumInfo;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;

import java.util.ArrayList;

/*
 * Show the Timeline view or Online Albums single group view
 */
public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
        MotoFlowTransitionHostInterface, SortBy {
    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");
    /**
     * Static, so all instances share it. Every onResume overwrites it from the current intent.
     */
    private static boolean mIsLaunchFromDashboard = false;

    protected GridView mGridView;
    protected Cursor mCursor;
    protected TimeLineOnlineCursorHelper mCursorHelper;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
    protected boolean mIsMultiSelectMode = false;
    protected ISingleGroupPlugin mISingleGroupPlugin;

    boolean mUpdateProviders = false;
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;
    private int mPoss = 0;
    private DeleteHelper deleteHelper = null;
    private DeleteAlbumHelper deleteAlbumHelper = null;
    private boolean isDeleteDialogShowing = false;
    private boolean isAlbumDeleteDialogShowing = false;
    private Dialog mAlbumDeleteDialog = null;
    protected ImageView mDivider = null;
    private RelativeLayout mNoImages;
    private TextView mDateLable = null;
    private int mGroupType  = - 1;
    private String mStackId = null;
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList = null;
    private int mContentLocation = -1;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;
    private boolean fetchRequestMade = false;

    protected int mLastSelectedPos = -1;
    protected int mCurrentLongClickedPos = -1;
    boolean isOrientationChange = false;
    public boolean deleteStarted = false;
    private boolean mIsSDCardRegistered = false;
    private boolean mIsOnlineDataRegistered = false;
    protected ImageView mRefreshContent;

    int mCurrentSortCriteria = 1;
    int mCurrentTimelineCriteria = 11;
    public DeleteStateHandler mDeleteState = null;
    private Animation mFadeOut = null;
    private boolean mScrollDirty = false;
    private boolean mIsPaused = true;
    protected boolean mStayAlive = false;

    /**
     * Builds the DeleteHelper on a thread-pool thread, then posts message 17 so the handler
     * continues the delete.
     */
    private class CreateDeleteHelper implements Runnable {
        int[] selectIdlist = null;

        CreateDeleteHelper(int[] mSelectIdlist) {
            selectIdlist = mSelectIdlist;
        }

        @Override
        public void run() {
            deleteHelper = new DeleteHelper(SingleGroupOnline.this, selectIdlist, mCursorHelper, null);
            if (deleteHelper == null) {
                if (Logger.isLoggable(TAG, 3))
                    Logger.i(TAG, "deleteHelper is null");
            } else {
                if (Logger.isLoggable(TAG, 3))
                    Logger.i(TAG, "deleteHelper is not null");
                mHandler.sendEmptyMessage(17);
            }
        }
    }

    private boolean isAlbumShared(int selectPos) {
        String[] providerAlbumIds = new String[1];
        String[] providers = new String[1];
        providerAlbumIds[0] = mCursorHelper.getProviderAlbumId(selectPos);
        providers[0] = mCursorHelper.getProvider(selectPos);
        // Each call replaces deleteAlbumHelper, and only the single album at selectPos is checked.
        deleteAlbumHelper = DeleteAlbumHelper.getOnlineAlbumHelper(providerAlbumIds, providers, mHandler, getApplicationContext());
        return deleteAlbumHelper.areOnLineAlbumsShared();
    }

    private void launchShowOnlineAlbumInfo(int position) {
        Intent intent = new Intent(this, ShowOnlineAlbumInfo.class);
        intent.putExtra("CONTENT_LOCATION", "ONLINE");
        intent.putExtra("provider", mCursorHelper.getProvider(position));
        intent.putExtra("providerUserId", mCursorHelper
                .getProviderUserId(position));
        intent.putExtra("providerAlbumId", mCursorHelper
                .getProviderAlbumId(position));
        intent.putExtra("sortCriteria", mCurrentSortCriteria);
        intent.putExtra("sortOrder", 1);
        // Album info is editable unless the group type is 26 or the content location is 3.
        if (mGroupType != 26 && mContentLocation != 3) {
            intent.putExtra("editable", true);
        } else {
            intent.putExtra("editable", false);
        }
        // Set before starting the activity so this screen treats the launch as intentional.
        mStayAlive = true;
        this.startActivity(intent);
        // Zero resources suppress the transition animation.
        overridePendingTransition(0, 0);
    }

    protected void stopMultiSelectMode() {
        if (Logger.isLoggable(TAG, 3))
            Logger.i(TAG, "stopMultiSelectMode()");
        mIsMultiSelectMode = false;
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.removeMultiSelectMode();
        }
        populateScreenTitle();
        refreshAdapterView(-1);
    }

    private void deleteMedia(int position) {
        // Saved so a delete dialog open at pause can be rebuilt for the same position on resume.
        mPoss = position;
        if(Logger.isLoggable(TAG,3))
            Logger.i(TAG,"delete()::position=",position," isMultiSelectMode=",mIsMultiSelectMode);
        int[] selectIdlist = null;
        if (mIsMultiSelectMode) {
            selectIdlist = mSingleGroupAdapter.getSelectedList();
        } else if (position != -1) {
            selectIdlist = new int[] {
                position
            };
        }
        // The stack adapter maps selected positions to its group ids before the delete.
        if(mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter){
            selectIdlist = ((StackGroupTimelineOnlineAdapter)mSingleGroupAdapter).getSelectedGroupIds(selectIdlist);
        }
        boolean deleteable = true;
        //need to get the provider for the album to check
        String provider = mCursorHelper.getProvider(selectIdlist[0]);
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities c = pc.getCapabilities(provider.toLowerCase());
        String albumName = BGUtils.getAlbumNameFromAlbumId(provider,
                mCursorHelper.getProviderAlbumId(selectIdlist[0]), this);
        if (c != null
                && !c.albumIsAllowed(albumName, "DELETE_CONTENT")) {
            deleteable = false;
            String msg = getResources().getString(R.string.delete_not_allowed);
            msg = String.format(msg,provider);
            // A refused delete clears deleteStarted, so no delete is left marked as running.
            if(deleteStarted) {
                deleteStarted = false;
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        if(deleteable) {
            ThreadPool.singleton().submit(new CreateDeleteHelper(selectIdlist));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is consumed when there is no cursor or it is empty, so no options
                // menu opens on an empty view.
                keyHandled = (mCursorHelper == null || mCursorHelper.getCount() == 0);
                break;
            case KeyEvent.KEYCODE_BACK:
                keyHandled = backKeyHandler();
                break;
            }

        // Keys not handled here fall through to the default Activity handling.
        return keyHandled ? keyHandled : super.onKeyDown(keyCode, event);
    }

    private boolean backKeyHandler() {
        boolean keyHandled;
        if(mIsMultiSelectMode) {
            stopMultiSelectMode();
            refreshAdapterView(-1);
            keyHandled = true;
        }else if (mIsTimeSpan) {
            // Back is consumed in a time span even while a transition is running. It is just not
            // acted on then.
            if (MotoGalleryActivityGroup.mTransitionInProgress == false)
            {
                moveBackFromTimespan();
            }
            keyHandled = true;
        } else {
            keyHandled = false;
        }
        return keyHandled;
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(Logger.isLoggable(TAG, 3))
        {
            Logger.i(TAG,"onPause()::mIsSDCardRegistered=",mIsSDCardRegistered," mIsOnlineDataRegistered=",
                    mIsOnlineDataRegistered);
        }

        // Marks the pause so the next onResume requeries the cursor helper.
        mIsPaused = true;
        if (mScrollDirty) {
            refreshAdapterView(-1);
            mScrollDirty = false;
        }
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.onPause();
            mMotoFlowViewResumed = false;
        }
        if (mIsSDCardRegistered) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }

        if (mIsOnlineDataRegistered) {
            unregisterReceiver(mOnlineContentReceiver);
            mIsOnlineDataRegistered = false;
        }

        // For group type 28 the progress bar is left as it is across a pause.
        if (mGroupType != 28) {
            removeProgressBar();
        }

        // Only the visibility of the media delete dialog is recorded. It stays owned by
        // deleteHelper.
        if (deleteHelper != null && deleteHelper.mDialog != null
                 && deleteHelper.mDialog.isShowing() == true) {
            isDeleteDialogShowing = true;
        } else {
            isDeleteDialogShowing = false;
        }

        // The album dialog is dismissed and dropped here. isAlbumDeleteDialogShowing tells
        // onResume to rebuild it.
        if (mAlbumDeleteDialog != null && mAlbumDeleteDialog.isShowing() == true) {
            isAlbumDeleteDialogShowing = true;
            mAlbumDeleteDialog.dismiss();
            mAlbumDeleteDialog = null;
        }else{
            isAlbumDeleteDialogShowing = false;
        }

        if (mHandler != null) {
            // Pending message 41 is removed so it cannot run while the activity is paused.
            mHandler.removeMessages(41);
        }

    }

    protected void getMediaLive(boolean forceRefresh) {
        Context context = this.getApplicationContext();
        // Group type 29 refreshes on the thread pool. The types listed next are never refreshed
        // from here.
        if (mGroupType == 29) {
            if (forceRefresh == true)
                mNoImages.setVisibility(View.GONE);
            ThreadPool.singleton().execute(
                    new RefreshContent(forceRefresh, context));
        }
        /* No refresh for these group types */
        else if ((mContentLocation == 3 &&
                  mGroupType == 26) ||
                   mGroupType == 28     ||
                   mGroupType == 30   ) {
            /* Do nothing*/
        } else {
            if (Logger.isLoggable(TAG, 3))
                Logger.i(TAG, "onResume() calling::getAlbumMediaLive");
            // Only the first provider entry is used, so the list must hold at least one entry
            // whenever this branch runs.
            ProviderDetails pd = mProviderDetailsList.get(0);
            Cursor cursor = null;
            if (forceRefresh == false) {
                try {
                    cursor = ProviderUtils.getFetchCount(
                            context.getContentResolver(), pd.provider,
                            pd.providerUserId, mStackId,
                            null, "media");
                    if (cursor.moveToFirst()) {
                        long fetchTime = cursor.getLong(cursor
                                .getColumnIndex("fetch_time"));
                        long currentTime = System.currentTimeMillis();
                        // 28800000 ms is 8 hours (8 × 3600 × 1000). Media fetched less than 8
                        // hours ago is not fetched again.
                        if ((currentTime - fetchTime) < 28800000L) {
                            forceRefresh = false;
                        } else {
                            forceRefresh = true;
                        }
                    } else {
                        // No fetch record for this stack counts as stale and forces a fetch.
                        forceRefresh = true;
                    }
                } catch (Exception e) {
                    // Any failure while reading the fetch record also forces a fetch rather than
                    // showing possibly outdated content.
                    forceRefresh = true;
                    e.printStackTrace();
                } finally {
                    // The fetch-count cursor is closed on every path, including when the query
                    // threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

          // fetchRequestMade records that a live fetch is outstanding for this stack.
          if (forceRefresh == true) {
              if(Logger.isLoggable(TAG,3))
                  Logger.i(TAG,"forceRefresh is true");
              mNoImages.setVisibility(View.GONE);
              fetchRequestMade = true;
              DripManager
                  .singleton()
                  .getQueueManager(DripManager.QueueType.USER)
                  .getBlurCallSubmitClient()
                  .getAlbumMediaLive(this, pd.provider, pd.providerUserId,
                      mStackId, true, false, forceRefresh);
          } else {
              fetchRequestMade = false;
              if(Logger.isLoggable(TAG,3))
                  Logger.i(TAG,"forceRefresh is false...nothing to do");
              // No fetch will follow, so an empty or missing cursor has to show the empty view now
              // instead of waiting.
              if (mCursorHelper == null ||
               ( (mCursorHelper != null) && (mCursorHelper.getCount() == 0) ) )
              {
                  if(Logger.isLoggable(TAG,3))
                      Logger.i(TAG,"forceRefresh is false... and no content");
                  removeProgressBar();
                  showNoPictures();
              }
          }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Activity mResolverActivity = getResolverActivity();
        if (mDeleteState != null)
        {
            mDeleteState.registerAct(this);
        }
        // Bitmap loads queued before the pause are dropped before the view is rebuilt.
        LRUBitmapCache.cancelPendingOperations();
        // mStayAlive is set only while ShowOnlineAlbumInfo is being launched and is cleared on
        // every resume.
        mStayAlive = false;
        // if a plugin is registered, we do not care if an account is set up as we are loading data from a plugin, not blur
        if (mISingleGroupPlugin == null) {
            if (SNAccounts.hasMotoblurAccount(this) == false) {
                showMotoBlurSetup();
                return;
            }

            if (SNAccounts.hasSocialAccount(this) == false) {
                showAddSocialView();
                return;
            }
        }
        if(Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG,"onResume() SingleView::isOrientationChange=",isOrientationChange);
        }
        // Outside a time span, any timeline criterion other than 11 clears both time bounds to -1.
        if ((mCurrentTimelineCriteria != 11) && (mIsTimeSpan == false)) {
             mEndTimeMS = -1;
             mStartTimeMS = -1;
        }

        // mUpdateProviders is consumed once. Supported providers are appended to the list, not
        // substituted for its entries.
        if (mUpdateProviders) {
            mUpdateProviders = false;
            ArrayList<ProviderDetails> ProviderDetailsList = BGUtils
                    .getSupportedProviders(this);
            ProviderDetailsOptions providerDetailsOptions;
            for (ProviderDetails providerDetails : ProviderDetailsList) {
                providerDetailsOptions = new ProviderDetailsOptions(
                        providerDetails.provider,
                        providerDetails.providerUserId, true);
                mProviderDetailsList.add(providerDetailsOptions);
            }
        }
        mIsLaunchFromDashboard = getIntent().getBooleanExtra("fromdashboard", false);
        // mIsPaused starts true, so the first resume with an existing cursor helper also
        // requeries.
        if (mIsPaused && mCursorHelper != null) {
            mCursorHelper.requery();
        }
        mIsPaused = false;

        if(mScrollDirty) {
            refreshAdapterView(-1);
            mScrollDirty = false;
        }

        String SDCardStatus = BGUtils.getSDCardStatus(this);
        Boolean isInternalMemoryAbsent = BGUtils.getInternalMemoryStatus(this);
        if (Logger.isLoggable(TAG, 3)) {
            Logger.d(TAG, "SDCardStatus= ", SDCardStatus, "isInternalMemoryAbsent= ", isInternalMemoryAbsent);
        }
        // A non-null status means storage is unavailable. If internal memory is present, the
        // mass-storage screen takes over and this resume stops early.
        if ((SDCardStatus != null)){
            if (!isInternalMemoryAbsent) {
                Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                startActivityForResult(intent, 101);
                mHandler.sendEmptyMessage(8);
                return;
            }
            // finish() does not return, so the rest of onResume still runs after the toast.
            Toast.makeText(SingleGroupOnline.this, SDCardStatus, Toast.LENGTH_SHORT).show();
            finish();
        }

        // registerSDCardReveiver runs once per resume and is undone in onPause, guarded by
        // mIsSDCardRegistered.
        if (!mIsSDCardRegistered) {
            BGUtils.registerSDCardReveiver(this, mReceiver);
            mIsSDCardRegistered = true;
        }

        // One receiver is registered for both filters. A single unregisterReceiver in onPause
        // removes both registrations. The flag keeps registration and unregistration paired.
        if (!mIsOnlineDataRegistered) {
            IntentFilter intentFilter = new IntentFilter(
                            "com.motorola.blur.myalbums.UPDATE_PHOTOS");
            intentFilter
                   .addAction("com.motorola.blur.myalbums.UPDATE_COMMENTS");
            this.registerReceiver(mOnlineContentReceiver, intentFilter);

            intentFilter = new IntentFilter(
                    "com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE");
            this.registerReceiver(mOnlineContentReceiver, intentFilter);
            mIsOnlineDataRegistered = true;
        }

        // The cursor is created lazily. Any leftover cursor is closed first so it is not leaked
        // when replaced.
        if (mCursorHelper == null) {
            if(mCursor != null){
                mCursor.close();
            }
            mCursor= null;
            if (createCursor() == false) {
                isOrientationChange = false;
                return;
            }
            // A launch from the dashboard always forces a fetch. Otherwise the 8-hour staleness
            // rule decides.
            if (mIsLaunchFromDashboard) {
                getMediaLive(true);
            }
            else {
                getMediaLive(false);
            }
        }

        if (mCursor == null) {
            if(Logger.isLoggable(TAG,3))
                Logger.i(TAG,"onResume() SingleGrpOnlineView:; cannot resume without a initialized cursor");
            isOrientationChange = false;
        } else {
            if (mGroupType == 28) {
                if (mRefreshContent != null) mRefreshContent.setVisibility(View.GONE);
                if (mDivider != null) mDivider.setVisibility(View.GONE);
            }
            if (mSingleGroupAdapter == null) {
                startCreateViewProcess();
            } else {
                if (MotoGalleryActivityGroup.mIsTimelineFromBackGround) {
                    if (mIsMultiSelectMode) {
                        stopMultiSelectMode();
                    }
                    MotoGalleryActivityGroup.mIsTimelineFromBackGround = false;
                }
                refreshAdapterView( -1);
            }

            if(Logger.isLoggable(TAG,3))
                Logger.i(TAG,"OnResume()  abt to resume motoflow view=");
            if (mMotoFlowViewHelper != null) {
               // When another activity is the resolver, the flow view's last argument follows
               // whether the tumbler is showing. Otherwise true is passed.
               if (mResolverActivity != null && mResolverActivity != this) {
                   mMotoFlowViewHelper.onResume(this, mLastSelectedPos,
                            !(MotoGalleryActivityGroup.sIsTumblerShowing) );
               } else {
                   mMotoFlowViewHelper.onResume(this, mLastSelectedPos, true);
               }

                mMotoFlowViewResumed = true;
                populateScreenTitleCount(mMotoFlowViewHelper.getAdapterCount());
            }

            if (mGridView != null) {
                if (mGridView.getVisibility() != View.VISIBLE) {
                    mGridView.setVisibility(View.VISIBLE);
                }
                mDateLable.setVisibility(View.VISIBLE);
                // The date label fades out over 2000 ms after each resume.
                mFadeOut.setDuration(2000);
                mDateLable.startAnimation(mFadeOut);
                if(mSingleGroupAdapter != null) {
                    populateScreenTitleCount(mSingleGroupAdapter.getCount());
                }
            }

            updateScreenInfo(mCurrentLongClickedPos);

            // A delete dialog open at pause is rebuilt from mPoss, but only once the previous
            // helper is gone.
            if (isDeleteDialogShowing == true && deleteHelper == null) {
                deleteMedia(mPoss);
            }

            // The album delete dialog was dismissed in onPause, so it is recreated here for the
            // same position.
            if (isAlbumDeleteDialogShowing == true) {
                deleteAlbum(mPoss);
            }
            if (isOrientationChange == true) {

                if(isOrientationChange == true && mIsTimeSpan == false) {
                   // After rotation outside a time span, single-select reorders the timeline.
                   // Multi-select only relays out the grid, and only for a criterion other than
                   // 11.
                   if (mIsMultiSelectMode == false) {
                       changeTimelineOrder();
                   }
                   else if (mCurrentTimelineCriteria != 11){
                       changeGridLayout(false /* we know we are not in single view, there is no click*/);
                   }

                }
            }
            // Cleared on this path too, so a later plain resume is not treated as a rotation.
            isOrientationChange = false;
        }
    }

    private void showMotoBlurSetup() {
        // The flow view's adapter is cleared before the account-setup screen is shown.
        setMFVNullAdapter();
        mNoImages.setVisibility(View.VISIBLE);
        RelativeLayout addSocialLayout = (RelativeLayout) mNoImages.findViewById(R.id.add_social_account);
        TextView noContentText = (TextView) mNoImages.findViewById(R.id.no_content_text);
        noContentText.setText(R.string.no_social_network_web);
        TextView addAccountText = (TextView) mNoImages.findViewById(R.id.add_account_text);
        addAccountText.setText(R.string.add_social_network);
        TextView header = (TextView) mNoImages.findViewById(R.id.header_text);
        header.setText(getResources().getString(
                R.string.web_album_prepend)
                + " " + getResources().getString(R.string.timeline));

        ImageView emptyScreenTumbler = (ImageView) mNoImages.findViewById(R.id.empty_tumbler);
        emptyScreenTumbler.setVisibility(View.VISIBLE);
        addSocialLayout.setVisibility(View.VISIBLE);
        addSocialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BGUtils.launchBlurSetupActivity(SingleGroupOnline.this, 8);
            }
        });
        hideSortLayout();
    }
}
