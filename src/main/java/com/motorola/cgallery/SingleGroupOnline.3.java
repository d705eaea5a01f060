package com.motorola.cgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
        MotoFlowTransitionHostInterface, SortBy {

    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");

    protected boolean mStayAlive = false;
    private boolean mIsDestroyed = false;

    protected GridView mGridView;
    protected Cursor mCursor;
    protected TimeLineOnlineCursorHelper mCursorHelper;

    /* for time group */
    private TextView mTimePanel = null;

    protected boolean mIsMultiSelectMode = false;

    // Multi select variables
    int[] selectedItems;
    protected int mOrientation;

    // Refresh ImageView
    protected ImageView mRefreshContent;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;

    // Progress Circle
    private ProgressBar mProgressBar;

    // Screen Titles
    private TextView mGroupName;
    private TextView mGroupItemCount;

    // Portrait Screen Titles
    private TextView groupTitle;
    private TextView groupCount;

    // No content Layout
    private RelativeLayout mNoImages;

    private static boolean mIsLaunchFromDashboard = false;

    protected boolean isRecreationRequired = false;
    private MotoFlowViewHelper mMotoFlowViewHelper = null;

    private BlankAdapter mBlankAdapter = null;
    /**
     * Only the portrait layout binds the divider. It stays null in landscape, which is why every
     * use checks for null.
     */
    protected ImageView mDivider = null;
    private Button[] mTagButtons;
    private LinearLayout mTagPanel;

    private boolean[] mcheckedNetwork = null;
    protected TextView mSpinnerText = null;
    protected ImageView mTumbler = null;
    private TextView mDateLable = null;
    private int mGroupType = -1;
    private String mStackId = null;
    private String mStackTitle = null;
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList = null;
    private int mContentLocation = -1;
    private long mStartTimeMS = 0L;
    private long mEndTimeMS = 0L;
    private boolean mIsTimeSpan = false;
    private Uri mIntentUri = null;
    private boolean fetchRequestMade = false;
    protected int mLastClickedPos = -1;
    protected int mLastSelectedPos = -1;
    boolean isOrientationChange = false;
    private long mContactId = -1L;
    private int mMinVisible = -1;
    private int mMaxVisible = 25;
    private Drawable mSingleViewSelector = null;
    private boolean mMotoFlowVisibility = true;
    private LocalFadeOutAnimationListener mFadeOutAnimListener = new LocalFadeOutAnimationListener();
    private Animation mFadeOut = null;

    /**
     * Synchronized so concurrent refresh requests do not interleave adapter and view updates.
     * After destruction it does nothing.
     */
    protected synchronized void refreshAdapterView(int position) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"refreshAdapterView()  position=", position});
        }

        // If adapter is destroyed, do not process anything
        if (mIsDestroyed) {
            return;
        }

        if (mSingleGroupAdapter == null) {
            // Adapter not created yet: build the view
            startCreateViewProcess();
        } else {
            // An emptied time span is left instead of showing an empty grid. The return skips all
            // view updates below.
            if (mCursorHelper.getCount() == 0 && mIsTimeSpan) {
                moveBackFromTimespan();
                return;
            }


            // The flag is cleared first, so folders are recreated once per request even if
            // refreshes repeat.
            if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter && isRecreationRequired) {
                isRecreationRequired = false;
                ((StackGroupTimelineOnlineAdapter)mSingleGroupAdapter).recreateFolders();
            }

            // Content is available again: hide the no-images layout and rebind
            if (mSingleGroupAdapter != null && mSingleGroupAdapter.getCount() > 0
                    && (mNoImages.getVisibility() == View.VISIBLE || !mMotoFlowVisibility)) {
                mNoImages.setVisibility(View.GONE);
                mMotoFlowVisibility = true;
                bindMainFrameElements(mGroupType, true);

            } else {
                if (mSingleGroupAdapter != null) {
                    // Only landscape creates the flow view helper. Portrait falls back to counting
                    // and notifying through the grid adapter.
                    if (mMotoFlowViewHelper != null) {
                        mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);

                        // A position of -1 means the whole data set changed. Only then are the
                        // title count and multi-select counter recomputed.
                        if (position == -1) {
                            populateScreenTitleCount(mMotoFlowViewHelper.getAdapterCount());

                            if (mIsMultiSelectMode) {
                                populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
                            }
                        }
                    } else {
                        populateScreenTitleCount(mSingleGroupAdapter.getCount());

                        if (mIsMultiSelectMode) {
                            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
                        }

                        mSingleGroupAdapter.notifyDataSetChanged();
                    }
                }

                // Show or hide refresh image and divider depending on progress and multi select state
                if (mIsMultiSelectMode || mProgressBar.getVisibility() == View.VISIBLE) {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        if (null != mDivider) {
                            mDivider.setVisibility(View.GONE);
                        }
                    } else {
                        if (null != mDivider) {
                            mDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    if (null != mRefreshContent) {
                        mRefreshContent.setVisibility(View.GONE);
                    }
                } else {
                    // This group type never shows the refresh button or divider.
                    if (mGroupType != 28) {
                        if (null != mDivider) {
                            mDivider.setVisibility(View.VISIBLE);
                        }
                        if (null != mRefreshContent) {
                            mRefreshContent.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (null != mRefreshContent) {
                            mRefreshContent.setVisibility(View.GONE);
                        }
                        if (null != mDivider) {
                            mDivider.setVisibility(View.GONE);
                        }
                    }

                }
            }
        }
    }

    /**
     * Returns the hosting activity group when there is one, otherwise this activity.
     */
    private Activity getResolverActivity() {
        Activity resolver = getParent();

        return (resolver != null ? resolver : this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"onCreate() SingleView"});
        }

        initActivityData(savedInstanceState);

        // Must run after initActivityData, because the layout setup reads mGroupType to decide
        // whether to show the spinner and tumbler.
        initActivityUI();

        // Change View
        changeGridLayout();
        MotoGalleryActivityGroup.sHideSingleGroupTimeView = false;
        // This is a static field, so resetting it affects every instance in the process, not just
        // this one.
        mIsLaunchFromDashboard = false;

    }

    @Override
    protected void onUserLeaveHint() {
        Activity mResolverActivity = getResolverActivity();
        // The activity finishes itself on leave only when it runs standalone and mStayAlive is
        // false. When hosted by a parent, it is left running.
        if (!mStayAlive) {
            if (mResolverActivity == this || mResolverActivity == null) {
                finish();
            }
        }
    }

    /**
     * Initializing creation of UI element in SingleGroupOnline class.
     */
    protected void initActivityUI() {

        mOrientation = getResources().getConfiguration().orientation;

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"onCreate() mOrientation=", mOrientation});
        }
        // Hide Title Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Create / bind controls for landscape mode
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The no-title feature is requested before this call, because Android rejects window
            // feature requests once content has been set.
            setContentView(R.layout.singlegroup_layout);
            mTumbler = (ImageView) findViewById(R.id.tumbler);
            mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
            mProgressBar.setVisibility(View.GONE);

            mRefreshContent = (ImageView) findViewById(R.id.refresh);
            mRefreshContent.setVisibility(View.VISIBLE);
            mRefreshContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	displayProgressBar();
      				getMediaLive(true);
                }
            });/// end setOnClickListener
            mMotoFlowViewHelper = new MotoFlowViewHelper();
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.init((MotoFlowView) findViewById(R.id.threed_widget));
            }

            mGroupName = (TextView) findViewById(R.id.group_title);
            mTimePanel = (TextView) findViewById(R.id.timetext);

            mTagPanel = (LinearLayout) findViewById(R.id.tag_panel);
            // Exactly four tag slots, matching tag_1 to tag_4 in the layout. All of them share one
            // listener that reads the TagInfo set as the view tag.
            mTagButtons = new Button[4];
            mTagButtons[0] = (Button) mTagPanel.findViewById(R.id.tag_1);
            mTagButtons[1] = (Button) mTagPanel.findViewById(R.id.tag_2);
            mTagButtons[2] = (Button) mTagPanel.findViewById(R.id.tag_3);
            mTagButtons[3] = (Button) mTagPanel.findViewById(R.id.tag_4);
            View.OnClickListener tagListner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaCursorHelper.TagInfo tagViewInfo = (MediaCursorHelper.TagInfo) v.getTag();
                    // Buttons with no TagInfo attached ignore clicks.
                    if (tagViewInfo != null) {
                        // Tag id "-1" marks the "more tags" button
                        if (!tagViewInfo.tagId.equalsIgnoreCase("-1")) {
                            launchTagActivity(tagViewInfo.tagId, tagViewInfo.tagData);
                        } else {
                            launchMoreTagsScreen();
                        }
                    }
                }
            };
            for (int index = 0; index < mTagButtons.length; index++) {
                mTagButtons[index].setOnClickListener(tagListner);
            }
            showHideTagInfoView();

            mGroupItemCount = (TextView) findViewById(R.id.group_title_count);
            if (mGroupType == 29) {
                mSpinnerText = (TextView) findViewById(R.id.spinner_text);
                if (mSpinnerText != null) {
                    mSpinnerText.setVisibility(View.VISIBLE);
                    // Show the tumbler only if the mSpinnerText is also shown
                    if (mTumbler != null) {
                        mTumbler.setVisibility(View.VISIBLE);
                    }
                }
            }

            mNoImages = (RelativeLayout) findViewById(R.id.no_images);
            mBlankAdapter = new BlankAdapter(this);
            initMotoFlowViewHelper();
        } else {

            setContentView(R.layout.singlegroup_layout);

            mTumbler = (ImageView) findViewById(R.id.tumbler);
            mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
            mProgressBar.setVisibility(View.GONE);
            mRefreshContent = (ImageView) findViewById(R.id.refresh);
            mRefreshContent.setVisibility(View.VISIBLE);
            mDivider = (ImageView) findViewById(R.id.divider);
            mDivider.setVisibility(View.VISIBLE);
            mRefreshContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
        				displayProgressBar();
        				getMediaLive(true);
                }
            });

            mGroupItemCount = (TextView) findViewById(R.id.list_num);
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);

            mSingleViewSelector = mGridView.getSelector();
            mDateLable = (TextView) findViewById(R.id.date_lable);

            groupTitle = (TextView) findViewById(R.id.item_name);
            groupCount = (TextView) findViewById(R.id.item_number);

            // Change View
            changeGridLayout();

            if (mGroupType == 29) {
                mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
                if (mSpinnerText != null) {
                    mSpinnerText.setVisibility(View.VISIBLE);
                    // Show the tumbler only if the mSpinnerText is also shown
                    if (mTumbler != null) {
                        mTumbler.setVisibility(View.VISIBLE);
                    }
                }
            }

            mNoImages = (RelativeLayout) findViewById(R.id.no_images);

            // The fade-out animation is loaded only in portrait, so mFadeOut stays null in
            // landscape.
            mFadeOut = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
            mFadeOut.setAnimationListener(mFadeOutAnimListener);
        }
    }

    /**
     * Initializing variables in SingleGroupOnline from OnCreate.
     * 
     * @param savedInstanceState Bundle containing the value of the mGroupType
     */
    protected void initActivityData(Bundle savedInstanceState) {
        // This is non-null only when the activity is recreated after a configuration change. State
        // is then restored from it instead of from the intent extras, and the activity is flagged
        // as an orientation change.
        NonConfigData NCDData = (NonConfigData) getLastNonConfigurationInstance();
        if (NCDData == null) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, new Object[]{"onCreate() NCDData==null"});
            }

            getDataFromExtra();

            if (savedInstanceState == null) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, new Object[]{"onCreate() savedInstanceState==null"});
                }
            }
            if (savedInstanceState != null) {
                // A saved group type is applied only when the extras left it unset (-1). If the
                // bundle lacks the key, it falls back to 20.
                if (mGroupType == -1)
                {
                    mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);
                }

            }
        } else {
            // Any cursor still held is closed before its reference is dropped, so it is not leaked
            // across the recreation.
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = null;
            mcheckedNetwork = NCDData.CheckedNetworkList;
            mStackId = NCDData.NCDmStackId;
            mProviderDetailsList = NCDData.NCDmProviderDetailsList;
            mStackTitle = NCDData.NCDmStackTitle;
            mContentLocation = NCDData.NCDmContentLocation;
            mStartTimeMS = NCDData.NCDmStartTimeMS;
            mEndTimeMS = NCDData.NCDmEndTimeMS;
            mLastSelectedPos = NCDData.NCDlastSelectedClickPos;
            mLastClickedPos = NCDData.NCDlastClickedPos;
            mGroupType = NCDData.NCDmGroupType;
            mIsMultiSelectMode = NCDData.NVDisMultiSelectMode;
            selectedItems = NCDData.NCDselected;
            mIntentUri = NCDData.NCDIntentUri;
            mIsTimeSpan = NCDData.mIsTimeSpan;
            mContactId = NCDData.mContactId;

            // Rebuilds the visible window around the restored selection, 5 items before and 20
            // after. For example, a last selected position of 30 gives 25 to 50, and -1 gives -6
            // to 19.
            mMinVisible = mLastSelectedPos - 5;
            mMaxVisible = mLastSelectedPos + 20;

            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, new Object[]{"onCreate() mLastSelectedPos=", mLastSelectedPos});
                Logger.i(TAG, new Object[]{"mGroupType=", mGroupType, " isMultiSelectMode=", mIsMultiSelectMode});
                Logger.i(TAG, new Object[]{"mStackId=", mStackId, " mContentLocation=" + mContentLocation});
            }

            if (null != selectedItems) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, new Object[]{"selectedItems.length=", selectedItems.length});
                }
            }

            // indicate that this is orientation change
            isOrientationChange = true;
           
        }
    }

    /**
     * Adds every supported provider that is not yet in mProviderDetailsList.
     */
    private void updateProviderDetailsList() {
        // Only appends. Existing entries and their options are kept, and duplicates are detected
        // by exact provider name.
        ArrayList<ProviderDetails> list = BGUtils.getSupportedProviders(this);
        ArrayList<String> providers = new ArrayList<>();
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            providers.add(mProviderDetailsList.get(i).provider);
        }
        for (ProviderDetails p : list) {
            if (!providers.contains(p.provider)) {
                // New providers are added with the third option set to true.
                ProviderDetailsOptions providerDetailsOptions = new ProviderDetailsOptions(p.provider, p.providerUserId,
                        true);
                mProviderDetailsList.add(providerDetailsOptions);
            }
        }
    }

    private boolean checkIfResponseForUs(ProviderUtils.ResponseHolder responseHolder) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"checkIfResponseForUs()::providerUserId=", responseHolder.providerUserId,
                    " provider=", responseHolder.provider, " providerAlbumId=", responseHolder.providerAlbumId});
        }

        boolean resultFlag = true;
        // Responses are matched only against the first provider entry, so mProviderDetailsList
        // must be non-null and non-empty here. All string comparisons ignore case.
        ProviderDetails pd = mProviderDetailsList.get(0);
        String mProviderUserId = pd.providerUserId;
        String mProvider = pd.provider;

        // For this group type only the provider user id has to match. The provider and album are
        // not checked.
        if (mGroupType == 29) {
            if (!mProviderUserId.equalsIgnoreCase(responseHolder.providerUserId)) {
                resultFlag = false;
            }
        } else if (responseHolder.providerAlbumId == null) {
            if (!(mStackId == null && mProvider.equalsIgnoreCase(responseHolder.provider))) {
                resultFlag = false;
            }
        } else {
            if (responseHolder.providerUserId == null) {
                if (!(mProviderUserId == null && mProvider.equalsIgnoreCase(responseHolder.provider))) {
                    resultFlag = false;
                }
            } else {
                // With user id and provider equal, a "youtube" provider matches regardless of
                // album. Any other provider also needs the stack id to equal the response album
                // id.
                if (!((mProviderUserId.equalsIgnoreCase(responseHolder.providerUserId)
                        && mProvider.equalsIgnoreCase(responseHolder.provider) && mProvider
                            .equalsIgnoreCase("youtube")) || (mProviderUserId
                        .equalsIgnoreCase(responseHolder.providerUserId)
                        && mProvider.equalsIgnoreCase(responseHolder.provider) && mStackId
                            .equalsIgnoreCase(responseHolder.providerAlbumId)))) {
                    resultFlag = false;
                }
            }
        }
        return resultFlag;
    }

    private void handleUpdateCommentsResponse(ProviderUtils.ResponseHolder responseHolder, Intent intent) {
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"handleUpdateCommentsResponse()::status=", status});
        }

        if (status.equals("SUCCESS")) {
            if (mSingleGroupAdapter != null) {
                // Refreshes only the item whose comments changed, located by its provider media
                // id.
                refreshAdapterView(mSingleGroupAdapter.getPositionFromMediaId(responseHolder.providerMediaId));
            }
        }
    }

    private void handleUpdatePhotosResponse(Intent intent, int removeProgress) {

        // Cleared before anything else, so a new fetch can be requested whatever the outcome of
        // this one.
        fetchRequestMade = false;
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"handleUpdatePhotosResponse()"});
        }
        // The progress bar is removed only when the caller passes 1. Other values leave it
        // visible.
        if (1 == removeProgress) {
            removeProgressBar();
        }
        
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, new Object[]{"mOnlineContentReceiver()::status=", status});
        }
        // On failure the empty state is shown only if nothing is cached. The status text is
        // toasted either way.
        if (!status.equals("SUCCESS")) {
            if (mCursorHelper != null && mCursorHelper.getCount() == 0) {
                mNoImages.setVisibility(View.VISIBLE);
                if (mGroupType == 26) {
                    TextView text = (TextView) mNoImages.findViewById(R.id.no_content_text);
                    TextView header = (TextView) mNoImages.findViewById(R.id.header_text);
                    text.setText(R.string.no_content_friends);
                    if (mGroupName != null)
                        header.setText(mGroupName.getText());
                    if (groupTitle != null)
                        header.setText(groupTitle.getText());
                }
                showNoPictures();
                mMotoFlowVisibility=false;
            }

            Toast.makeText(SingleGroupOnline.this, status, Toast.LENGTH_LONG).show();
        }
        else
        {
            if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                // Requery first, so the empty check and the media id lookup below see the freshly
                // fetched rows.
                mCursorHelper.requery();
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, new Object[]{"mOnlineContentReceiver()::mCursorHelper::count=", mCursorHelper.getCount()});
                }
                if (mCursorHelper.getCount() == 0) {
                	mNoImages.setVisibility(View.VISIBLE);
                	if (mGroupType == 26) {
                		TextView text = (TextView) mNoImages.findViewById(R.id.no_content_text);
                		TextView header = (TextView) mNoImages.findViewById(R.id.header_text);
                		text.setText(R.string.no_content_friends);
                		if (mGroupName != null) {
                			header.setText(mGroupName.getText());
                		}
                		if (groupTitle != null) {
                			header.setText(groupTitle.getText());
                		}
                	}
                	showNoPictures();
                	mMotoFlowVisibility = false;
                }
                else {
                // When the screen was opened from the dashboard with a media id, that item becomes
                // the selection.
                boolean isDashboard = getIntent().getBooleanExtra("fromdashboard", false);
                if (isDashboard) {
                    String tProviderMediaId = getIntent().getStringExtra("PROVIDER_MEDIA_ID");
                    if (null != tProviderMediaId && !"".equals(tProviderMediaId)) {
                        int position = mCursorHelper.getPositionForMediaID(tProviderMediaId);
                        // A match at position 0, or no match, leaves mLastSelectedPos unchanged.
                        if (position > 0) {
                            mLastSelectedPos = position;
                        }
                    }
                }
                // An existing adapter gets a full refresh with -1. Otherwise the views are built
                // for the first time.
                if (mSingleGroupAdapter != null)
                     refreshAdapterView(-1);
                 else
                     startCreateViewProcess();
                }
            }
        }
    }

    protected void populateScreenTitle() {
        // The spinner is shown only when it was bound for this group type and the screen is not a
        // time span. The tumbler always follows the spinner's visibility.
        if (mSpinnerText == null || mIsTimeSpan) {
            if (mSpinnerText != null) {
                mSpinnerText.setVisibility(View.INVISIBLE);
            }
            if (mTumbler != null) {
                mTumbler.setVisibility(View.INVISIBLE);
            }

            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideGroupLayout();
            }

            // A static flag shared with the activity group, recording that this screen shows a
            // time span.
            MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = true;

            // A null stack title leaves both title views unchanged.
            if (mStackTitle != null) {
                if (mGroupName != null) {
                    mGroupName.setVisibility(View.VISIBLE);
                    mGroupName.setText(mStackTitle);
                }
                if (groupTitle != null) {
                    groupTitle.setVisibility(View.VISIBLE);
                    groupTitle.setText(mStackTitle);
                }
            }
        } else {
            mSpinnerText.setVisibility(View.VISIBLE);
            if (mGroupName != null) {
                mGroupName.setVisibility(View.INVISIBLE);
            }
            if (groupTitle != null) {
                groupTitle.setVisibility(View.INVISIBLE);
            }

            // Show the tumbler only if the mSpinnerText is also shown
            if (mTumbler != null) {
                mTumbler.setVisibility(View.VISIBLE);
            }

            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                showGroupLayout();
            }

            MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = false;
        }
    }

}
