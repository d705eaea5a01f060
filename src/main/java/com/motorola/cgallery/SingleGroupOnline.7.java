package com.motorola.cgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.SingleGroupDlnaOnlineAdapter;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface, SortBy {

    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");

    protected Cursor mCursor;
    protected TimeLineOnlineCursorHelper mCursorHelper;

    private ProgressDialog mDataConnectivityDialog;
    private ProgressDialog mDeletingDialog;

    protected GridView mGridView;
    protected ImageView mRefreshContent;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
    private TextView mTimePanel = null;

    protected boolean mIsMultiSelectMode = false;
    boolean mUpdateProviders = false;
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private DeleteHelper deleteHelper = null;
    protected int mOrientation;

    protected ImageView mDivider = null;

    // Activity request codes
    private static final int START_ACTIVITY_FOR_RESULT_ID = 1;
    private static final int MULTISELECT_ACTIVITY_FOR_RESULT_ID = 2;
    private static final int START_ACTIVITY_FOR_TIMELINE = 3;
    private static final int ALBUM_REQUEST_CODE = 4;
    private static final int ACTIVITY_FOR_RESULT_ERROR_PAGE_ID = 8;

    private int mGroupType = -1;
    private String mStackId = null;
    private String mStackTitle = null;
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList = null;

    private int mContentLocation = -1;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;

    LayoutSpec mCurrentSpec = null;

    private Uri mIntentUri = null;

    int mFocusId = -1;
    int selectedItems[];
    protected int mLastClickedPos = -1;
    protected int mLastSelectedPos = -1;
    boolean isOrientationChange = false;
    private boolean mIsSDCardRegistered = false;
    private boolean mIsOnlineDataRegistered = false;
    private boolean bIsNewAdapter = false;
    /**
     * With 11, startCreateViewProcess builds the flat adapter and getSelectionPosition ignores
     * mLastClickedPos.
     */
    int mCurrentTimelineCriteria = 11;
    public DeleteStateHandler mDeleteState = null;

    private RelativeLayout mNoImages;
    private ProgressBar mProgressBar;

    private boolean mMotoFlowVisibility = true;
    protected boolean mStayAlive = false;
    private boolean mIsDestroyed = false;

    /**
     * Replaces the grid with a prompt to add an account and hides the sort controls.
     */
    private void showAddSocialView() {
        setMFVNullAdapter();

        mNoImages.setVisibility(View.VISIBLE);
        RelativeLayout addSocialLayout = (RelativeLayout) mNoImages.findViewById(R.id.add_social_account);
        TextView header = (TextView) mNoImages.findViewById(R.id.no_content_text);
        header.setText(R.string.no_social_network_web);

        TextView addSocialText = (TextView) mNoImages.findViewById(R.id.add_account_text);
        addSocialText.setText(R.string.add_social_network);

        header = (TextView) mNoImages.findViewById(R.id.header_text);
        header.setText(getResources().getString(R.string.web_album_prepend)
                + " " + getResources().getString(R.string.timeline));
        ImageView emptyScreenTumbler = (ImageView) mNoImages.findViewById(R.id.empty_tumbler);
        emptyScreenTumbler.setVisibility(View.VISIBLE);
        addSocialLayout.setVisibility(View.VISIBLE);

        addSocialLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before the settings screen starts, so they are already in
                // place when this activity stops.
                mUpdateProviders = true;
                Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT_SETTINGS);
                addAccount.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStayAlive = true;
                startActivity(addAccount);
            }
        });
        hideSortLayout();
    }

    /**
     * Always position 3, which getGroupTypefromSpinnerPos maps to 29.
     */
    private int getSpinnerPositionFromGroupType() {
        return 3;
    }

    /**
     * Positions 0 to 3 map to 27, 30, 28 and 29, and each logs a check-in. Any other position
     * returns 0 and logs nothing.
     */
    private int getGroupTypefromSpinnerPos(int position) {
        int groupType = 0;
        switch (position) {

            case 0:
                groupType = 27;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Album"));
                break;

            case 1:
                groupType = 30;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Loc"));
                break;

            case 2:
                groupType = 28;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Tag"));
                break;

            case 3:
                groupType = 29;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Time"));
                break;

            default:
                break;
        }
        return groupType;
    }

    /**
     * Builds the provider filter for the timeline cursor from the checked entries. A single entry
     * is always kept, and if nothing is checked the last entry is used, so a non-empty list never
     * yields an empty result. For example, with three entries and none checked, only the third is
     * returned.
     */
    private ArrayList<ProviderDetails> getSelectedProviderDetailsList() {
        ArrayList<ProviderDetails> ProviderDetailsList = new ArrayList<ProviderDetails>();
        int size = mProviderDetailsList.size();
        for (int i = 0; i < size; i++) {
            ProviderDetailsOptions ProviderDetailsOptions = mProviderDetailsList.get(i);
            if ((ProviderDetailsOptions.isChecked) || (size <= 1)
                    || ((i == size - 1) && (ProviderDetailsList.size() == 0))) {
                ProviderDetails ProviderDetails = new ProviderDetails(ProviderDetailsOptions.provider,
                        ProviderDetailsOptions.providerUserId, null);
                ProviderDetailsList.add(ProviderDetails);
            }
        }
        return ProviderDetailsList;
    }

    /**
     * Returns false on failure. A null cursor also finishes the activity, but an
     * IllegalArgumentException only clears the flow view. mCursor is replaced only on success.
     */
    protected boolean createCursor() {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        }
        // Closes the previous helper's cursor before building a new one, so repeated calls do not
        // leave cursors open.
        if (null != mCursorHelper) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "freeing old mCursorHelper");
            }
            mCursorHelper.closeCursor();
            mCursorHelper = null;

        }
        if (3 == mContentLocation) {
            mCursorHelper = new FriendFeedOnlineCursorHelper(this);
        } else {
            mCursorHelper = new TimeLineOnlineCursorHelper(this, getSelectedProviderDetailsList());
            // A timeline check-in is submitted each time a non-location-3 cursor is built, not
            // once per screen.
            ThreadPool.singleton().submit(
                    new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),
                            2, "Tmblr;TmblrGroupType=Time"));
        }
        mCursorHelper
                .setOnlineDetailsFetchTimeInfo(((GalleryApplication) getApplication()).getOnlineDetailsFetchCache());
        Cursor tempCursor;
        // A cursor kept across an orientation change (see onDestroy) is wrapped again rather than
        // queried again.
        if (null != mCursor) {

            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "createCursor()::getLastNonConfigurationInstance is not null");
            }
            tempCursor = mCursorHelper.createCursor(mCursor);

        } else if (3 == mContentLocation) {

            tempCursor = mCursorHelper.createCursor(mIntentUri);
            if (tempCursor != null) {
                // In location 3 the album id and provider come from row 0 of the new cursor and
                // are appended to mProviderDetailsList, which therefore must already exist.
                mStackId = mCursorHelper.getProviderAlbumId(0);
                ProviderDetailsOptions ProviderDetailsOptions = new ProviderDetailsOptions(
                        mCursorHelper.getProvider(0), mCursorHelper.getProviderUserId(0), true);
                mProviderDetailsList.add(ProviderDetailsOptions);
            }
        } else {
            try {
                tempCursor = mCursorHelper.createCursor(mGroupType, mStackId, mStartTimeMS, mEndTimeMS);
            } catch (IllegalArgumentException e) {
                Logger.d(TAG, e, "This is awesome we rely on exception to trigger the right thing");
                setMFVNullAdapter();
                return false;
            }
        }
        if (null == tempCursor) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            }
            finish();
            return false;
        }
        mCursor = tempCursor;
        return true;
    }

    /**
     * Later steps override earlier ones: the last item for a non-deletable album (27) or for type
     * 29, then mLastClickedPos when the criteria is not 11, otherwise mLastSelectedPos. Returns -1
     * only when there are no provider details.
     */
    protected int getSelectionPosition() {
        int selecPos = -1;
        if ((null != mProviderDetailsList) && (mProviderDetailsList.size() > 0)) {
            ProviderDetails psr = mProviderDetailsList.get(0);
            String provider = psr.provider;
            ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
            if (pc != null && provider != null) {
                // NPE defence:
                SNPhotoProvider.Capabilities capa = pc.getCapabilities(provider.toLowerCase());
                if (capa != null && mStackTitle != null) {
                    if (mGroupType == 27) {
                        if (capa.canDeleteAlbum(mStackTitle) == false) {
                            if (mCursorHelper != null) {
                                selecPos = mCursorHelper.getCount() - 1;
                            } else {
                                selecPos = 0;
                            }
                        }
                    }
                }
            }

            if (mGroupType == 29) {
                if (null != mCursorHelper) {
                    selecPos = mCursorHelper.getCount() - 1;
                } else {
                    selecPos = 0;
                }

            }

            if ((mLastClickedPos != -1) && (mCurrentTimelineCriteria != 11)) {
                selecPos = mLastClickedPos;

            } else if (mLastSelectedPos != -1) {
                selecPos = mLastSelectedPos;
            } else if (mFocusId != -1) {
            }

            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "getSelectionPosition()::selecPos=", selecPos);
                Logger.i(TAG, "getLastSelectionPosition()::selecPos=", mLastSelectedPos);
            }
            // An unresolved position falls back to the first item.
            if (selecPos == -1) {
                return 0;
            }
            // Fall back to the first item without an adapter or when out of range
            if (mSingleGroupAdapter == null || selecPos > mSingleGroupAdapter.getCount()) {
                return 0;
            }
        }
        return selecPos;
    }

    /**
     * In location 3 every position resolves to the launching URI. Without an adapter the result is
     * null.
     */
    protected Uri getUri(int position) {
        if (3 == mContentLocation) {
            return mIntentUri;
        }
        return (mSingleGroupAdapter != null) ? mSingleGroupAdapter.getMediaLargeUriForPosition(position) : null;

    }

    /**
     * The counter is refreshed after every toggle so it matches the adapter's selection count.
     */
    private void handleMultiselectTouch(int position) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        }
        mSingleGroupAdapter.setSelected(position);
        refreshAdapterView(position);
        int selectedCount = mSingleGroupAdapter.getSelectedCount();
        populateMultiSelectCounter(selectedCount);
    }

    private void startCreateViewProcess() {
        if (Logger.isLoggable(TAG, 3)) {
            if (mCursor != null) {
                Logger.i(TAG, "startCreateViewProcess()::mGroupType=", mGroupType, " mCursor.getCount()=",
                        mCursor.getCount());

            }
        }
        populateScreenTitle();

        if (mCursorHelper != null) {
            populateScreenTitleCount(mCursorHelper.getCount());
        } else {
            populateScreenTitleCount(0);
        }

        mMotoFlowVisibility = true;

        // Nothing to show and no network: leave the screen
        if (mCursorHelper != null && mCursorHelper.getCount() == 0) {
            if (BGUtils.isAirplaneModeEnabled(getContentResolver()) || !BGUtils.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // This amounts to a non-null helper with a non-zero count; the empty case goes to the
        // progress bar or the no-pictures view.
        if ((mCursorHelper != null)
                && ((null == mCursorHelper) || ((null != mCursorHelper) && mCursorHelper.getCount() != 0))) {
            if (mNoImages.getVisibility() == View.VISIBLE) {
                mNoImages.setVisibility(View.GONE);
            }
            // The old adapter is released first, which also unregisters its observer, before the
            // new one is created and registered.
            cleanAdapter();
            if (mGroupType == 31) {
                mSingleGroupAdapter = new SingleGroupDlnaOnlineAdapter(this, this, mHandler,
                        mCursorHelper, mGroupType, getSharedPreferences("com.motorola.connectedgallery",
                                MODE_PRIVATE));
            } else {
                // Criteria 11 or a time span gives the flat adapter; any other criteria groups
                // items with StackGroupTimelineOnlineAdapter.
                if ((mCurrentTimelineCriteria == 11) || mIsTimeSpan) {
                    mSingleGroupAdapter = new SingleGroupOnlineAdapter(this, this, mHandler,
                            mCursorHelper, mGroupType, getSharedPreferences("com.motorola.connectedgallery",
                                    MODE_PRIVATE));

                } else {
                    mSingleGroupAdapter = new StackGroupTimelineOnlineAdapter(this, this, mHandler,
                            mCursorHelper, mCurrentTimelineCriteria, getSharedPreferences("com.motorola.connectedgallery",
                                    MODE_PRIVATE));
                }
            }
            registerObserver();
            bIsNewAdapter = true;

            mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);

            // Reapplies the saved selection to the new adapter; selectedItems must be non-null
            // while in multi-select mode.
            if (mIsMultiSelectMode) {
                mSingleGroupAdapter.setMultiSelectMode();
                for (int i = 0; i < selectedItems.length; i++) {
                    mSingleGroupAdapter.setSelected(selectedItems[i]);
                }
                int selectedCount = mSingleGroupAdapter.getSelectedCount();
                populateMultiSelectCounter(selectedCount);
            }

            // The divider stays visible only while the progress bar shows. The refresh button is
            // hidden during multi-select, loading and type 28.
            if (mIsMultiSelectMode
                    || mProgressBar.getVisibility() == View.VISIBLE) {
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    if (mDivider != null) {
                        mDivider.setVisibility(View.GONE);
                    }
                } else {
                    if (mDivider != null) {
                        mDivider.setVisibility(View.VISIBLE);
                    }
                }

                if (mRefreshContent != null) {
                    mRefreshContent.setVisibility(View.GONE);
                }

            } else if (mGroupType == 28) {
                if (mDivider != null) {
                    mDivider.setVisibility(View.GONE);
                }
                if (mRefreshContent != null) {
                    mRefreshContent.setVisibility(View.GONE);
                }

            } else {
                if (mDivider != null) {
                    mDivider.setVisibility(View.VISIBLE);
                }

                if (mRefreshContent != null) {
                    mRefreshContent.setVisibility(View.VISIBLE);
                }
            }

            mSingleGroupAdapter.setOrientation(mOrientation);
            if ((mCursorHelper == null)
                    || ((mCursorHelper != null) && mCursorHelper.getCount() != 0)) {
                mMotoFlowVisibility = true;
            }
            bindMainFrameElements(mGroupType, true);
        } else {
            // Type 28 shows no progress bar for an empty result.
            if (mGroupType != 28) {
                displayProgressBar();
            }
            mMotoFlowVisibility = false;
            showNoPictures();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The Exception is logged only to record the calling stack.
        Logger.v(TAG, "onStop SingleView", new Exception());

        // Type 26 is never saved, so the stored value keeps the previous group type.
        if (mGroupType != 26) {
            // Remember the last group type
            final SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putInt("STACK_GROUP_TYPE", mGroupType);
            editor.apply();
        }

        if (mDataConnectivityDialog != null) {
            mDataConnectivityDialog.cancel();
            mDataConnectivityDialog = null;
        }
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;

        DripManager.singleton().clearContextCalls(this);

        if (Logger.isLoggable(TAG, 3)) {
            Logger.v(TAG, "onDestroy SingleView");
        }

        if (null != mDeleteState) {
            mDeleteState.registerAct(null);
        }
        if (null != mDeletingDialog) {
            mDeletingDialog.dismiss();
            mDeletingDialog = null;
        }
        if (mCursorHelper != null) {
            // During an orientation change the cursor stays open and mCursor is kept so
            // createCursor can reuse it. Only the helper is released.
            if (isOrientationChange == false) {
                mCursorHelper.closeCursor();
                mCursor = null;
            }
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }

        if (deleteHelper != null && deleteHelper.mDialog != null && deleteHelper.mDialog.isShowing()) {
            deleteHelper.mDialog.dismiss();
        }

        if (mGridView != null) {
            mGridView.setAdapter(null);
        }

        resetMotoFlowViewListeners();

        if (null != mMotoFlowViewHelper) {
            mMotoFlowViewHelper.onDestroy();
            mMotoFlowViewHelper = null;
        }

        // The flags guard against unregistering a receiver that was never registered, which throws
        // IllegalArgumentException.
        if (mIsSDCardRegistered) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }
        if (mIsOnlineDataRegistered) {
            unregisterReceiver(mOnlineContentReceiver);
            mIsOnlineDataRegistered = false;
        }
        if (mHandler != null) {
            // Pending messages of type 41 are dropped so none reach the handler after destruction.
            mHandler.removeMessages(41);
        }

        ((GalleryApplication) getApplication()).resetOnlineDetailsFetchCache();

        cleanAdapter();
    }

    /**
     * Unregistering is wrapped so that a failure is only logged and the adapter is still cleaned
     * and dropped.
     */
    protected void cleanAdapter() {
        if (null != mSingleGroupAdapter) {
            try {
                mSingleGroupAdapter.unregisterDataSetObserver(mSingleGroupOnlineDataSetObserver);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
            mSingleGroupAdapter.cleanAdapter();
            mSingleGroupAdapter = null;
        }
    }

    protected void registerObserver() {
        try {
            if (null != mSingleGroupAdapter) {
                mSingleGroupAdapter.registerDataSetObserver(mSingleGroupOnlineDataSetObserver);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "onActivityResult()::resultCode=", resultCode);
        }
        switch (requestCode) {
            // After returning from the timeline the group type becomes 20, and later cursor
            // creation uses it.
            case START_ACTIVITY_FOR_TIMELINE:
                mGroupType = 20;
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "START_ACTIVITY_FOR_TIMELINE()::mGroupType=", mGroupType);
                }
                break;

            case MULTISELECT_ACTIVITY_FOR_RESULT_ID:
                if (mIsMultiSelectMode)
                    stopMultiSelectMode();
                break;

            // Returning from a started activity behaves as if back were pressed here.
            case START_ACTIVITY_FOR_RESULT_ID:
                backKeyHandler();
                break;
            case ALBUM_REQUEST_CODE:
                // The album result is only checked and logged. A null intent or missing "data"
                // extra leaves state unchanged.
                if (data == null) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, "ALBUM_REQUEST_CODE()::data == null");
                    }
                    break;
                }

                String sData = data.getStringExtra("data");
                if (sData == null) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, "ALBUM_REQUEST_CODE()::sData==null");
                    }
                    break;
                }
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "ALBUM_REQUEST_CODE()::sData=", sData);
                }
                break;
            case ACTIVITY_FOR_RESULT_ERROR_PAGE_ID: {
                // Cancelling the error page closes this screen as well.
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleItemSelected(int position) {
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.setCurrentSelectedItemLocation(position);

            if (MotoGalleryActivityGroup.sHideSingleGroupTimeView == false) {
                // Grouped timeline criteria hide the time panel; otherwise it shows the title for
                // the selected item.
                if ((mCurrentTimelineCriteria != 11) && !mIsTimeSpan) {
                    if (mTimePanel != null) {
                        mTimePanel.setVisibility(View.GONE);
                    }
                } else {
                    mSingleGroupAdapter.fill_stack_title(mTimePanel, position);
                }
            }
            // Recorded so getSelectionPosition can restore it when nothing was clicked.
            mLastSelectedPos = position;
        }

    }
} // end SingleGroupOnline
