package com.motorola.cgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;
import java.util.HashMap;

/**
 * Shows the items of a single group. Landscape shows them in the flow view with a tag panel, and
 * portrait shows them in a GridView. Which views exist depends on the orientation read in
 * initActivityUI, so most view fields stay null in the other orientation.
 */
public class SingleGroup extends Activity implements
        ComplexActivity,
        BitmapRequester,
        VariableGrid,
        MotoFlowTransitionHostInterface,
        SortBy
{
    private static final String TAG = BGUtils.getCGTag("SnglGrp");

    private ImageView emptyScreenTumbler;

    private LayoutSpec mCurrentFolderSpec;

    private LayoutSpec mCurrentSpec;

    private Cursor mCursor;

    private TextView mDateLable;

    private GridView mGridView;

    private TextView mGroupItemCount;

    private TextView mGroupName;

    private TextView mInfoLine;

    private RelativeLayout mNoImages;

    int mOrientation;

    private ImageView mSortIcon;

    private TextView mSpinnerText;

    private Button[] mTagButtons;

    private LinearLayout mTagPanel;

    private TextView mTimePanel;

    int[] selectedItems;

    private ImageView tumbler;

    /**
     * Range of item positions treated as visible. A restored instance recentres it on the last
     * selected position, from 5 before to 20 after: position 30 gives 25 to 50.
     */
    private int mMinVisible = -1;

    private int mMaxVisible = 25;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;

    private BlankAdapter mBlankAdapter = null;

    /**
     * Guards setMFVNullAdapter so the blank adapter is installed at most once per instance.
     */
    private boolean bBlankAdapterSet = false;

    private int mGroupType = -1;

    private String mStackId = null;

    private boolean mUnknownFolder = false;

    private String mStackTitle = null;

    private int mContentLocation = 1;

    private long mStartTimeMS = 0;

    private long mEndTimeMS = 0;

    private boolean mIsTimeSpan = false;

     /**
      * -1 means no position has been clicked or selected yet. Both values survive rotation through
      * NonConfigData.
      */
     int mLastClickedPos = -1;

     int mLastSelectedPos = -1;

    private int serviceMode = 0;

    /**
     * Starts at 11, the same value initActivityData resets it to, so the first layout pass uses
     * the single-view grid.
     */
    int mCurrentTimelineCriteria = 11;

    private boolean isMultiSelectMode = false;

    private boolean isOrientationChange = false;

    private boolean isTagsVisibleOnScreen = false;

    private boolean mIsVerizonVODAvailable = false;

    private boolean mIsMediaTypeVideo = false;

    private LocalFadeOutAnimationListener mFadeOutAnimListener = new LocalFadeOutAnimationListener();

    private Animation mFadeOut = null;

    /**
     * Set true just before this activity starts another activity.
     */
    private boolean mStayAlive = false;

    private Drawable mSingleViewSelector = null;

    /**
     * The orientation is captured once here, and the landscape/portrait split below decides which
     * view fields get bound. requestWindowFeature must come before setContentView, or the platform
     * throws. The spinner checks read mGroupType and mIsTimeSpan, so those need their final values
     * before this runs. With the initial -1 the spinner stays hidden.
     */
    protected void initActivityUI() {
        mOrientation = getResources().getConfiguration().orientation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.singlegroup_layout);

        tumbler = (ImageView) findViewById(R.id.tumbler);

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Landscape");
            }

            mMotoFlowViewHelper = new MotoFlowViewHelper();
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.init((MotoFlowView)findViewById(R.id.threed_widget));
            }

            mGroupName = (TextView) findViewById(R.id.group_title);
            mGroupItemCount = (TextView) findViewById(R.id.group_title_count);
            mTagPanel = (LinearLayout) findViewById(R.id.tag_panel);
            mTimePanel = (TextView) findViewById(R.id.timetext);

            // All four tag buttons share one listener. It reads a TagInfo set as the button's view
            // tag. A null tag only logs. A tagId of "-1", compared case-insensitively, opens the
            // more-tags screen instead of a tag.
            mTagButtons = new Button[4];
            mTagButtons[0] = (Button) mTagPanel.findViewById(R.id.tag_1);
            mTagButtons[1] = (Button) mTagPanel.findViewById(R.id.tag_2);
            mTagButtons[2] = (Button) mTagPanel.findViewById(R.id.tag_3);
            mTagButtons[3] = (Button) mTagPanel.findViewById(R.id.tag_4);
            View.OnClickListener tagListner = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "tagListner()OnClick");
                    }
                    MediaCursorHelper.TagInfo tagViewInfo = (MediaCursorHelper.TagInfo)v.getTag();
                    if (tagViewInfo == null) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "tagViewInfo == null");
                        }
                    } else if (!tagViewInfo.tagId.equalsIgnoreCase("-1")) {
                        launchTagActivity(tagViewInfo.tagId, tagViewInfo.tagData);
                    } else {
                        launchMoreTagsScreen();
                    }
                }
            };

            for (int i = 0; i < mTagButtons.length; i++) {
                mTagButtons[i].setOnClickListener(tagListner);
            }
            mInfoLine = (TextView) findViewById(R.id.info_line);
            showHideTagInfoView();
            if (mGroupType == 24 ||
                mGroupType == 32 ||
                ((mGroupType == 0
                        && !mIsTimeSpan
                        ))
                    ) {
                mSpinnerText = (TextView) findViewById(R.id.spinner_text);
                if (mSpinnerText != null) {
                    mSpinnerText.setVisibility(View.VISIBLE);
                    if (tumbler != null) {
                        tumbler.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Created before the helper is initialised because setMFVNullAdapter hands this
            // adapter to the helper. In portrait it stays null, but setMFVNullAdapter then never
            // uses it.
            mBlankAdapter = new BlankAdapter(this);
            initMotoFlowViewHelper();

        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Portrait");
            }

            mGroupName = (TextView) findViewById(R.id.list_name_non_interactive);
            mGroupItemCount = (TextView) findViewById(R.id.list_num_non_interactive);
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);
            // Keeps the grid's default selector so single view can restore it after folder view
            // swaps in stack_list_selector.
            mSingleViewSelector = mGridView.getSelector();
            mDateLable = (TextView) findViewById(R.id.date_lable);
            if (mGroupType == 24 ||
                mGroupType == 32 ||
                (mGroupType == 0
                        && !mIsTimeSpan
                )) {
                mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
                if (mSpinnerText != null) {
                    mSpinnerText.setVisibility(View.VISIBLE);
                    if (tumbler != null) {
                        tumbler.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Both orientation layouts must contain no_images with an empty_tumbler child, because the
        // results are used without a null check.
        mNoImages = (RelativeLayout) findViewById(R.id.no_images);
        emptyScreenTumbler = (ImageView) mNoImages.findViewById(R.id.empty_tumbler);

        mFadeOut = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
        mFadeOut.setAnimationListener(mFadeOutAnimListener);
    }

    /**
     * Runs only for group type 0. It looks the tumbler up again by id rather than using the field,
     * and hides it.
     */
    private void formatForCameraRoll() {
        if (mGroupType == 0) {
            sortFilterVisibility();
            setFilterIcon();
            fixHeaderAlignment();

            if (mSpinnerText != null) {
                mSpinnerText.setText(R.string.camera_roll);
            }
            ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
            if (tumbler != null) {
                tumbler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every call starts from the non-interactive header and hides the short header, then picks the
     * header to show. mGroupName and mGroupItemCount are rebound to the text views of the visible
     * header, so later title updates land in the right place.
     */
    public void changeHeader(boolean singleView) {
        RelativeLayout stackHeader = (RelativeLayout) findViewById(R.id.stack_header);
        RelativeLayout shortHeader = (RelativeLayout) findViewById(R.id.short_header);
        RelativeLayout nonInteractiveHeader = (RelativeLayout) findViewById(R.id.non_interactive_header);
        if (stackHeader != null) {
            stackHeader.setVisibility(View.GONE);
        }
        if (shortHeader != null) {
            shortHeader.setVisibility(View.GONE);
        }
        if (nonInteractiveHeader != null) {
            nonInteractiveHeader.setVisibility(View.VISIBLE);
        }

        // Single view shows the stack header only for group types 24, 32 or 0 with criteria 11,
        // service mode 0 and no time span. In the other cases, types 24 and 0 are rebound to the
        // non-interactive views, and other types keep their previous binding.
        if (singleView) {
            if ((mGroupType != 24
                    && mGroupType != 32
                    && mGroupType != 0)
                    || mCurrentTimelineCriteria != 11
                    || serviceMode != 0
                    || mIsTimeSpan) {
                if (mGroupType == 24 ||
                        mGroupType == 0) {
                    if (shortHeader != null) {
                        shortHeader.setVisibility(View.GONE);
                    }
                    if (stackHeader != null) {
                        stackHeader.setVisibility(View.GONE);
                    }
                    if (nonInteractiveHeader != null) {
                        nonInteractiveHeader.setVisibility(View.VISIBLE);
                    }
                    mGroupName = (TextView) findViewById(R.id.list_name_non_interactive);
                    mGroupItemCount = (TextView) findViewById(R.id.list_num_non_interactive);
                }
            } else {
                if (shortHeader != null) {
                    shortHeader.setVisibility(View.GONE);
                }
                if (stackHeader != null) {
                    stackHeader.setVisibility(View.VISIBLE);
                }
                if (nonInteractiveHeader != null) {
                    nonInteractiveHeader.setVisibility(View.GONE);
                }
                mGroupName = (TextView) findViewById(R.id.list_name);
                mGroupItemCount = (TextView) findViewById(R.id.list_num);
                formatForCameraRoll();
            }
        } else {
            // Outside single view the stack header shows whenever service mode is 0, otherwise the
            // non-interactive one shows. Only types 24 and 0 get formatForCameraRoll.
            if (shortHeader != null) {
                shortHeader.setVisibility(View.GONE);
            }

            if ((mGroupType != 24 &&
                mGroupType != 0) || serviceMode != 0) {
                if (serviceMode == 0) {
                    if (stackHeader != null) {
                        stackHeader.setVisibility(View.VISIBLE);
                    }
                    if (nonInteractiveHeader != null) {
                        nonInteractiveHeader.setVisibility(View.GONE);
                    }
                    mGroupName = (TextView) findViewById(R.id.list_name);
                    mGroupItemCount = (TextView) findViewById(R.id.list_num);
                } else {
                    if (stackHeader != null) {
                        stackHeader.setVisibility(View.GONE);
                    }
                    if (nonInteractiveHeader != null) {
                        nonInteractiveHeader.setVisibility(View.VISIBLE);
                    }
                    mGroupName = (TextView) findViewById(R.id.list_name_non_interactive);
                    mGroupItemCount = (TextView) findViewById(R.id.list_num_non_interactive);
                }
            } else {
                if (stackHeader != null) {
                    stackHeader.setVisibility(View.VISIBLE);
                }
                if (nonInteractiveHeader != null) {
                    nonInteractiveHeader.setVisibility(View.GONE);
                }
                mGroupName = (TextView) findViewById(R.id.list_name);
                mGroupItemCount = (TextView) findViewById(R.id.list_num);
                formatForCameraRoll();
            }
        }
    }

    /**
     * Criteria 12, 13 and 14 use the folder grid, and every other value uses the single-view grid.
     */
    @Override
    public  void changeGridLayout() {

        if(mCurrentTimelineCriteria == 12
                || mCurrentTimelineCriteria == 13
                || mCurrentTimelineCriteria == 14) {
            changeGridLayout(false);
        } else {
            changeGridLayout(true);
        }
    }
    /**
     * Does nothing without a grid, which means in landscape. Both specs are recomputed together if
     * either is missing or not yet computed.
     */
    public void changeGridLayout(boolean singleView) {
        if (mGridView != null) {
            changeHeader(singleView);
            if (mCurrentSpec == null
                    || !mCurrentSpec.layoutComputed
                    || mCurrentFolderSpec == null
                    || !mCurrentFolderSpec.layoutComputed) {
                mCurrentSpec = LayoutSpec.computeGridLayoutSpec(getApplicationContext());
                mCurrentFolderSpec = LayoutSpec.computeFolderGridLayoutSpec(getApplicationContext());
            }
            if (!singleView) {
                // Folder view subtracts fixed dimens from the computed spacing and side padding.
                // Top and bottom padding are kept as they are.
                mGridView.setNumColumns(mCurrentFolderSpec.mColumns);
                mGridView.setColumnWidth(mCurrentFolderSpec.mCellWidth);
                mGridView.setHorizontalSpacing(mCurrentFolderSpec.mCellSpacing -
                            getResources().getDimensionPixelSize(R.dimen.gridview_horizontalspacing));
                mGridView.setVerticalSpacing(mCurrentFolderSpec.mCellSpacing);
                mGridView.setPadding(
                        mCurrentFolderSpec.mLeftEdgePadding -
                        getResources().getDimensionPixelSize(R.dimen.gridview_lefttpadding) ,
                        mGridView.getPaddingTop(),
                        mCurrentFolderSpec.mRightEdgePadding -
                        getResources().getDimensionPixelSize(R.dimen.gridview_rightpadding),
                        mGridView.getPaddingBottom());
                // Saves the default selector before replacing it, in case it was not captured at
                // init.
                if (mSingleViewSelector == null) {
                    mSingleViewSelector = mGridView.getSelector();
                }
                mGridView.setSelector(R.drawable.stack_list_selector);
                mGridView.setDrawSelectorOnTop(false);
            } else {
                mGridView.setNumColumns(mCurrentSpec.mColumns);
                mGridView.setColumnWidth(mCurrentSpec.mCellWidth);
                mGridView.setHorizontalSpacing(mCurrentSpec.mCellSpacing);
                mGridView.setVerticalSpacing(mCurrentSpec.mCellSpacing);
                // Left padding is the edge padding minus one cell spacing plus an extra dimen, and
                // right padding is the edge padding minus one cell spacing. Edge 20, spacing 8 and
                // extra 4 give a left padding of 16 and a right padding of 12.
                mGridView.setPadding(mCurrentSpec.mLeftEdgePadding - mCurrentSpec.mCellSpacing +
                                getResources().getDimensionPixelSize(
                                R.dimen.Singlegrp_gridview_lefttpadding),
                        mGridView.getPaddingTop(),
                        mCurrentSpec.mRightEdgePadding - mCurrentSpec.mCellSpacing,
                        mGridView.getPaddingBottom());
                // The default selector is restored only if one was saved. Otherwise the folder
                // selector stays.
                if (mSingleViewSelector != null) {
                    mGridView.setSelector(mSingleViewSelector);
                    mGridView.setDrawSelectorOnTop(true);
                }
            }
        }
    }

    /**
     * A retained NonConfigData means the instance is being recreated after a configuration change.
     * Cursor, positions and multi-select state are then carried over instead of re-read from the
     * intent, and isOrientationChange is set.
     */
    protected void initActivityData(Bundle savedInstanceState) {
        NonConfigData NCDData =(NonConfigData) getLastNonConfigurationInstance();

        if (NCDData == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() NCDData==null");
            }

            getDataFromExtra();

            if (savedInstanceState == null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() savedInstanceState==null");
            }

            // Saved state fills the group type only when the intent extras left it at -1, falling
            // back to 20. Service mode is restored only if still 0.
            if (savedInstanceState != null && mGroupType == -1) {
                mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);

                if (savedInstanceState != null && serviceMode == 0) {
                    serviceMode = savedInstanceState.getInt("saved_service_mode", 0);
                }
            }
        } else {
            mCursor = NCDData.NCDcursor;
            mStackId = NCDData.NCDmStackId;
            mUnknownFolder = NCDData.NCDmUnknownFolder;
            mStackTitle = NCDData.NCDmStackTitle;
            mContentLocation = NCDData.NCDmContentLocation;
            mStartTimeMS = NCDData.NCDmStartTimeMS;
            mEndTimeMS = NCDData.NCDmEndTimeMS;
            mLastSelectedPos = NCDData.NCDlastSelectedPos;
            mLastClickedPos = NCDData.NCDlastClickedPos;
            mGroupType = NCDData.NCDmGroupType;
            isMultiSelectMode = NCDData.NVDisMultiSelectMode;
            selectedItems = NCDData.NCDselected;

            mMinVisible = mLastSelectedPos - 5;
            mMaxVisible = mLastSelectedPos + 20;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() mCursor.count=",mCursor.getCount()," mLastSelectedPos=",mLastSelectedPos);
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mGroupType=", mGroupType, " isMultiSelectMode=",
                        isMultiSelectMode);
            }

            if (selectedItems != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "selectedItems.length=", selectedItems.length);
                }

            }
            isOrientationChange = true;
        }

        // Preferences file is named after TAG and opened in mode 0. The tag bar is hidden unless
        // previously saved as visible.
        SharedPreferences settings = getSharedPreferences(TAG, 0);
        if (settings != null) {
            isTagsVisibleOnScreen = settings.getBoolean("TAG_BAR_VISIBILITY", false);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "settings != null::isTagsVisibleOnScreen=",
                        isTagsVisibleOnScreen);
            }
            // Forces criteria back to 11 on every creation, so the grid layout below always starts
            // in single view.
            mCurrentTimelineCriteria = 11;
        }

        if( mCurrentTimelineCriteria == 11) {
            changeGridLayout();
        }

        // Read once per creation and cached in this flag.
        mIsVerizonVODAvailable = BGUtils.isVODAvailable(getApplicationContext());
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "mIsVerizonVODAvailable = "+ mIsVerizonVODAvailable);
        }
    }

    /**
     * Checks the current configuration rather than mOrientation, and installs the blank adapter
     * only once.
     */
    private void setMFVNullAdapter() {
        if (mMotoFlowViewHelper != null &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                !bBlankAdapterSet) {
            Logger.d(TAG, "setting blank adapter");
            mMotoFlowViewHelper.setBlankAdapter(this, mBlankAdapter, 0);
            bBlankAdapterSet = true;
        }
    }

    private void showNoContent() {
        Intent i = getIntent();
        if (i != null && i.getType() != null) {
            mIsMediaTypeVideo = i.getType().equals("video/*");
        }

        if (mGroupType != 32) {
            setMFVNullAdapter();
            // Maps header titles to empty-state messages. The spinner's text is added last, so it
            // overrides an entry with the same title.
            HashMap< CharSequence,  CharSequence> noContentText = new HashMap< CharSequence,  CharSequence>();
            noContentText.put(getResources().getText(R.string.my_captures), getResources().
                    getText(R.string.empty_camera_roll));
            noContentText.put(getResources().getText(R.string.all_photos), getResources().getText(R.string.
                    empty_pictures));
            noContentText.put(getResources().getText(R.string.all_videos), getResources().
                    getText(R.string.empty_videos));
            if (mSpinnerText != null) {
                noContentText.put(mSpinnerText.getText(), getResources().getText(R.string.
                        empty_library));
            }
            ImageView addSocial = (ImageView) mNoImages.findViewById(R.id.account_button);
            addSocial.setImageResource(R.drawable.ic_launcher_camera);
            addSocial.setVisibility(View.VISIBLE);
            mNoImages.setVisibility(View.VISIBLE);
            RelativeLayout addSocialLayout = (RelativeLayout) mNoImages.findViewById(R.id.add_social_account);
            TextView caption = (TextView) mNoImages.findViewById(R.id.add_account_text);
            caption.setText(R.string.take_picture);
            TextView text = (TextView) mNoImages.findViewById( R.id.no_content_text);
            addSocialLayout.setVisibility(View.VISIBLE);
            TextView header = (TextView) mNoImages.findViewById( R.id.header_text);
            // With a spinner the header reads "timeline" and the empty tumbler shows only in
            // service mode 0. Without one the header takes the group title, and the tumbler is
            // hidden.
            if (mSpinnerText != null) {
                header.setText( getResources().getString(R.string.timeline));

                if (serviceMode != 0) {
                    emptyScreenTumbler.setVisibility(View.GONE);
                } else {
                    emptyScreenTumbler.setVisibility(View.VISIBLE);
                }
            } else {
                emptyScreenTumbler.setVisibility(View.GONE);
                populateScreenTitle();
                if (mGroupName != null) {
                    header.setText(mGroupName.getText());
                }
            }

            if (noContentText.get(header.getText().toString()) == null) {
                text.setText(getResources().getText(R.string.empty_library));
            } else {
                text.setText(noContentText.get(header.getText().toString()).toString());
            }
            ImageView no_pictures = (ImageView) mNoImages.findViewById(R.id.no_pictures_image);
            // A video header or video intent type switches caption and picture to video. The
            // camcorder is then launched on click.
            if (header.getText().toString().equals(getResources().getText(R.string.all_videos)) || mIsMediaTypeVideo) {
                caption.setText(R.string.take_video);
                no_pictures.setImageResource(R.drawable.empty_video);
                addSocial.setImageResource(R.drawable.ic_launcher_camera);
            } else if (header.getText().toString().equals(getResources().getText(R.string.all_photos))) {
                no_pictures.setImageResource(R.drawable.empty_photo);
            }
            addSocialLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Set before starting the camera activity.
                    mStayAlive = true;
                    Intent intent = new Intent();
                    if (header.getText().toString().equals(getResources().getText(R.string.all_videos)) || mIsMediaTypeVideo) {
                        intent.setClassName("com.motorola.Camera", "com.motorola.Camera.Camcorder");
                    } else {
                        intent.setClassName("com.motorola.Camera", "com.motorola.Camera.Camera");
                    }
                    startActivity(intent);
                }
            });
            LinearLayout sortLayout = (LinearLayout)findViewById(R.id.sort_group_layout);
            if (sortLayout != null) {
                // INVISIBLE rather than GONE keeps the sort area's space in the layout.
                sortLayout.setVisibility(View.INVISIBLE);
            }
            if (mGroupType == 0) {
                ImageView mSortIcon = (ImageView) findViewById(R.id.sort_group_button);
                if (mSortIcon != null) {
                    mSortIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Opens another instance of this activity for one tag. It passes group type 1 with the tag id
     * as ID and the tag name as TITLE, and suppresses the transition animation.
     */
    private void launchTagActivity(String tagId, String tagName) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "launchTagActivity():: tagId=", tagId, " tagName", tagName);
        }
        Intent intent = new Intent();
        mStayAlive = true;
        intent.putExtra("STACK_GROUP_TYPE", 1);
        intent.putExtra("ID", tagId);
        intent.putExtra("TITLE", tagName);
        intent.setClass(getBaseContext(), SingleGroup.class);
        startActivity(intent);
        overridePendingTransition(0,0);
    }
}
