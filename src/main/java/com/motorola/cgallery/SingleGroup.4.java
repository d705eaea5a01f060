package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

public class SingleGroup extends Activity implements
        ComplexActivity, BitmapRequester,
        VariableGrid, MotoFlowTransitionHostInterface,
        SortBy {

     private static final String TAG = BGUtils.getCGTag("SnglGrp");

    /**
     * Static, so the value is shared by every instance of this activity. It is written back from
     * the saved state on restore, and -1 is used when nothing was saved.
     */
    private static int mMultishotDialogId = -1;

    EditText editText;
    private Cursor mCursor;
    DialogManager.OnDialogItemClickListener mDialogItemListener;
    ProgressDialog mLaunchingSavingDialog;
    int mOrientation;
    private int mPoss;
    SingleGroupAdapter mSingleGroupAdapter;

    private int mAlbumPosition = -1;
    private int mAlbumSortCriteria = -1;
    private int mGroupType = -1;
    private String mStackId = null;
    private boolean mUnknownFolder = false;
    private String mStackTitle = null;
    private int mContentLocation = 1;
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;
    private int mMimeTypeInclusion = 3;

    int mLastClickedPos = -1;
    int mLastSelectedPos = -1;

    private ImageView mSortIcon;

    private ImageView emptyScreenTumbler;
    private RelativeLayout mNoImages;

    private int serviceMode = 0;
    int mCurrentTimelineCriteria = 11;
    DeleteHelper mDeleteHelper = null;
    private boolean inChecked = false;
    private String mShareType = null;
    private boolean mIsRemGeoDlgShowing = false;

    private boolean mStayAlive = false;

    private ImageView tumbler;

    private TextView mGroupName;
    private TextView mGroupItemCount;
    private TextView mSpinnerText;

    private int mTotalDeleteCount = 0;
    private boolean isShowing = false;
    private boolean isMultiSelectMode = false;
    private boolean isOrientationChange = false;
    private boolean mSearch = false;
    private boolean isExpandList = false;
    private boolean pauseRefreshForEditLocation = false;
    private String newLocation = null;
    Dialog mEditDialog = null;
    private boolean isGroupByShowing = false;
    public DeleteStateHandler mDeleteState = null;
    private DialogUtils mDialogUtils = null;

    private MediaCursorHelper.TagInfo moreTags[];

    /**
     * Does nothing when moreTags is null. Otherwise it lists each tag's text in a dialog and opens
     * the tag screen for the chosen row.
     */
    private void launchMoreTagsScreen() {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "launchMoreTagsScreen()::");
        }

        if (moreTags != null) {
            ArrayAdapter<String> moreTagsAdapter = new ArrayAdapter<String>(SingleGroup.this,
                    R.layout.more_tags, R.id.moreTagsText);
            for (int i = 0; i < moreTags.length; i++) {
                MediaCursorHelper.TagInfo ti = moreTags[i];
                moreTagsAdapter.add(ti.tagData);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(SingleGroup.this);
            builder.setTitle(getResources().getString(R.string.tags));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, "launchMoreTagsScreen()onClick::arg1=", arg1);
                    }
                    // arg1 is the row position in moreTagsAdapter. That adapter was filled in
                    // moreTags order, so the same index picks the matching tag data and id.
                    launchTagActivity(moreTags[arg1].tagData, moreTags[arg1].tagId);
                }
            };

            builder.setAdapter(moreTagsAdapter, listener);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Populate the title in the spinner area of the view for full screen mode,
     * and associated UI components.
     */
    protected void populateScreenTitle() {

        if (mSpinnerText != null) {
            // With the spinner present, outside time span and service mode, the method returns
            // here. The group title text is then never set, and the title view is hidden in favour
            // of the spinner.
            if ((!mIsTimeSpan) && (serviceMode == 0)) {
                MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = false;
                mSpinnerText.setVisibility(View.VISIBLE);
                emptyScreenTumbler.setVisibility((View.VISIBLE));
                showSortLayout();
                if (mGroupName != null) {
                    mGroupName.setVisibility(View.INVISIBLE);
                }
                return;
            } else {
                mSpinnerText.setVisibility(View.INVISIBLE);
                emptyScreenTumbler.setVisibility((View.GONE));
                hideSortLayout();
                MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = true;
                if (mGroupName != null) {
                    mGroupName.setVisibility(View.VISIBLE);
                }
            }

        }

        // Reached only when there is no spinner, or when the spinner is present in time span or
        // service mode.
        if (serviceMode != 0) {
            if (mIsTimeSpan) {
                if (mGroupName != null) {
                    mGroupName.setText(mStackTitle);
                }
            } else {
                if (mGroupName != null) {
                    mGroupName.setText(R.string.select_item);
                }
                if(tumbler != null){
                    // Hide drop down tumbler for service mode in spinner in portrait mode
                    tumbler.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (mStackTitle != null) {
                // In landscape without a spinner, the title view is looked up again from
                // notactive_group_title before it is written.
                if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        && mSpinnerText == null) {
                    mGroupName = (TextView) findViewById(R.id.notactive_group_title);
                }
                if (mGroupName != null) {
                    mGroupName.setText(mStackTitle);
                    mGroupName.setVisibility(View.VISIBLE);
                }
            } else {
                int res = 0;
                // Only group types 3, 4 and 0 get a fixed title resource. Any other type leaves
                // res at 0, so the title view is left as it was.
                if (mGroupType == 3) {
                    res = R.string.all_photos;
                    ThreadPool.singleton().submit(
                            new BGUtils.SimpleCheckinRunnable(getApplication()
                                    .getContentResolver(),
                                    1,
                                    "ViewMyFriendMedia"));
                    // Media counts are reported only when the adapter exists. They are taken from
                    // its current count, which may still be loading.
                    if (mSingleGroupAdapter != null) {
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(getApplication()
                                        .getContentResolver(),
                                        2,
                                        "LclMediaStats;CGNumImgsLcl="
                                                + mSingleGroupAdapter.getCount()));
                    }
                } else if (mGroupType == 4) {
                    res = R.string.all_videos;
                    if (mSingleGroupAdapter != null) {
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(getApplication()
                                        .getContentResolver(),
                                        2,
                                        "LclMediaStats;CGNumVidLcl="
                                                + mSingleGroupAdapter.getCount()));
                    }
                } else if (mGroupType == 0) {
                    res = R.string.my_captures;
                    if (mSingleGroupAdapter != null) {
                        ThreadPool.singleton()
                                .submit(new BGUtils.SimpleCheckinRunnable(
                                        getApplication().getContentResolver(),
                                        1,
                                        "LclMediaStats;CGNumCameraRoll="
                                                + mSingleGroupAdapter.getCount()));
                    }
                }
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mGroupName = (TextView) findViewById(R.id.notactive_group_title);
                }
                if (res != 0) {
                    if (mGroupName != null) {
                        mGroupName.setText(res);
                        mGroupName.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Populate the item count in the title area of the view for full screen mode.
     * 
     * @param count The count for stack title formatted into text.
     */
    protected void populateScreenTitleCount(int count) {
        // A count below 1 shows the empty screen, except in time span mode. The count text below
        // is still written, even for zero.
        if (count < 1) {
            if (!mIsTimeSpan) {
                showNoContent();
            }
        }

        if (mGroupItemCount != null) {
            int i = R.string.count_items;
            int res = R.string.count_item;

            if (mGroupType == 3) {
                i = R.string.count_photos;
                res = R.string.count_photo;
            } else if (mGroupType == 4) {
                i = R.string.count_videos;
                res = R.string.count_video;
            }

            // Timeline criteria 11, or time span mode, picks the unit from mMimeTypeInclusion (1
            // photos, 2 videos, else the group type choice). Criteria 12, 13 and 14 switch the
            // unit to days, weeks and months.
            if ((mCurrentTimelineCriteria == 11)
                    || (mIsTimeSpan)) {
                switch (mMimeTypeInclusion) {
                    case 1:
                        i = R.string.count_photos;
                        res = R.string.count_photo;
                        break;
                    case 2:
                        i = R.string.count_videos;
                        res = R.string.count_video;
                        break;
                }
            } else {

                if (mCurrentTimelineCriteria == 12) {
                    i = R.string.count_days;
                    res = R.string.count_day;
                } else if (mCurrentTimelineCriteria == 13) {
                    i = R.string.count_weeks;
                    res = R.string.count_week;
                } else if (mCurrentTimelineCriteria == 14) {
                    i = R.string.count_months;
                    res = R.string.count_month;
                }
            }
            if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mGroupType != 3)
                    && (mGroupType != 4)
                    && (mGroupType != 0)
                    && mSpinnerText == null) {
            }
            if (mGroupItemCount != null) {
                // The plural string is used only when count > 1, so a count of 0 or 1 uses the
                // singular form. For example, 0 items in group type 3 uses count_photo.
                mGroupItemCount.setText(getResources().getString((count > 1 ?
                        i : res), count));
                mGroupItemCount.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Populate the selection counter in the title area for multi select mode.
     *
     * @param count The count for multi select mode.
     */
    protected void populateMultiSelectCounter(int count) {
        if (mGroupItemCount != null) {
            mGroupItemCount.setText(getResources().getString(R.string.num_selected, count));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "onRestoreInstanceState()");
        }
        // The group type is taken from the bundle only if nothing set it before this point, i.e.
        // it is still -1. A missing key gives 20.
        if (mGroupType == -1) {
            mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);
        }
        // The MIME type filter is saved and restored only in service mode, so both sides must test
        // serviceMode the same way.
        if (serviceMode == 0) {
            serviceMode = savedInstanceState.getInt("saved_service_mode", 0);
            if (serviceMode != 0) {
                mMimeTypeInclusion = savedInstanceState.getInt("saved_mimetype", 3);
            }
        }

        if (savedInstanceState.getBoolean("IS_SHOWING")) {
            isShowing = true;
            mPoss = savedInstanceState.getInt("SELECTED_POSS");
        } else
            isShowing = false;
        // getInt returns 0 for a missing key, and onSaveInstanceState writes DELETE_COUNT only
        // when it is nonzero. Zero therefore leaves the field untouched.
        if (savedInstanceState.getInt("DELETE_COUNT") != 0) {
            mTotalDeleteCount = savedInstanceState.getInt("DELETE_COUNT");
        }
        if(savedInstanceState.getBoolean("serviceModeData")){
            inChecked = true;
        }

        if (savedInstanceState.getBoolean("is_location_remove_dlg_showing")) {
            mIsRemGeoDlgShowing = true;
            mShareType = savedInstanceState.getString("share_type");
        }

        if (savedInstanceState.getBoolean("IS_EDITLOCATION_SHOWING")) {
            mNoImages = (RelativeLayout) findViewById(R.id.no_images);
            mNoImages.setVisibility(View.INVISIBLE);
            // This local is only passed to editLocation; the newLocation field is not changed
            // here.
            String newLocation = savedInstanceState.getString("NEW_LOCATION");
            mStackTitle = savedInstanceState.getString("OLD_LOCATION");
            editLocation(newLocation);
        }
        // A save that was in progress is started again from the stored old and new location. The
        // refresh pause is set first and the progress dialog is shown again.
        if (savedInstanceState.getBoolean("IS_PROGRESSBAR_SHOWING")) {
            pauseRefreshForEditLocation = true;
            mNoImages = (RelativeLayout) findViewById(R.id.no_images);
            mNoImages.setVisibility(View.INVISIBLE);
            mStackTitle = savedInstanceState.getString("CUR_LOCATION");
            newLocation = savedInstanceState.getString("NEW_LOCATION");
            String[] location = new String[2];
            location[0] = mStackTitle;
            location[1] = newLocation;
            new saveLocationTask().execute(location);
            mLaunchingSavingDialog = ProgressDialog.show(SingleGroup.this, null,
                    getResources().getString(R.string.saving_location));
        }
        if (savedInstanceState.getBoolean("IS_EXPANDLIST_SHOWING")) {
            mIsTimeSpan = true;
            // changeToTimespan may change isMultiSelectMode. The flag is captured beforehand and
            // set back to true afterwards, only if it was on.
            boolean enableMultiSelectMode = false;
            if (isMultiSelectMode) {
                enableMultiSelectMode = true;
            }
            changeToTimespan();
            if (enableMultiSelectMode) {
                isMultiSelectMode = true;
            }
        }
        // The key spelling must match the one written in onSaveInstanceState.
        if (savedInstanceState.getBoolean("is_groupby_shwoing")){
            isGroupByShowing = true;
            showDialog(1);
        }
        mSearch = savedInstanceState.getBoolean("is_search_result", false);
        // Read without a default, so a missing key gives 0, not the field's initial 11.
        mCurrentTimelineCriteria = savedInstanceState.getInt("current_timeline_criteria");
        if (savedInstanceState.getParcelable("helperObject")!= null){
            mDeleteState = (DeleteStateHandler) savedInstanceState.getParcelable("helperObject");
        }
        if (savedInstanceState.getBoolean("SignalGroupDialog", false)) {
            mSortIcon = (ImageView) findViewById(R.id.sort_group_button);
            // Posted so the sort dialog is created later on the UI thread, once the restored views
            // are in place, anchored to the sort icon.
            mSortIcon.post(new Runnable() {
                @Override
                public void run() {
                    DialogManager.getDialogManager().createDialog(SingleGroup.this,
                            DialogManager.DialogType.NON_STATE_TIMELINE, mSortIcon, mDialogItemListener);
                }
            });
        }
        mMultishotDialogId = savedInstanceState.getInt("multishot_dialog_id_showing", -1);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "onRetainNonConfigurationInstance()");
        }
        // Marks that the activity is being recreated for a configuration change. The data handed
        // over includes the open cursor and the adapter's selection, so mSingleGroupAdapter must
        // be set by now.
        isOrientationChange = true;
        // Stash what we have and pass it back for use after the configuration change.
        NonConfigData NCDData = new NonConfigData(mGroupType, mStackId, mUnknownFolder,
                mStackTitle, mContentLocation, mStartTimeMS, mEndTimeMS, mCursor, mLastSelectedPos,
                mLastClickedPos, isMultiSelectMode, mSingleGroupAdapter.getSelectedList());
        return NCDData;
    }

    /**
     * Saves the state of the open dialogs and the current group so they can be
     * restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "onSaveInstanceState()::mGroupType=", mGroupType);
        }
        super.onSaveInstanceState(outState);

        // IS_SHOWING and SELECTED_POSS are written only while the delete dialog is on screen.
        // Restore treats their absence as not showing.
        if (mDeleteHelper != null) {
            if (mDeleteHelper.mDialog != null) {
                if(mDeleteHelper.mDialog.isShowing()) {
                    outState.putInt("SELECTED_POSS", mPoss);
                    outState.putBoolean("IS_SHOWING", true);
                }
            }
        }

        if (mTotalDeleteCount != 0) {
            outState.putInt("DELETE_COUNT", mTotalDeleteCount);
        }

        if (mEditDialog != null) {
            if(mEditDialog.isShowing()) {
                // NEW_LOCATION is shared with the saving-progress state below. If both dialogs are
                // showing, the later write wins.
                outState.putString("NEW_LOCATION", editText.getText().toString());
                outState.putString("OLD_LOCATION", mStackTitle);
                outState.putBoolean("IS_EDITLOCATION_SHOWING", true);
            }
        }
         if (mLaunchingSavingDialog != null) {
            if(mLaunchingSavingDialog.isShowing()) {
                outState.putBoolean("IS_PROGRESSBAR_SHOWING", true);
                outState.putString("NEW_LOCATION", newLocation);
                outState.putString("CUR_LOCATION", mStackTitle);
            }
        }
        if (inChecked) {
            outState.putBoolean("serviceModeData", inChecked);
        }
        if (isExpandList) {
            outState.putBoolean("IS_EXPANDLIST_SHOWING", true);
        }
        outState.putInt("saved_instance_group_type", mGroupType);
        outState.putInt("saved_service_mode", serviceMode);
        if(serviceMode != 0) {
            outState.putInt("saved_mimetype", mMimeTypeInclusion);
        }
        outState.putInt("current_timeline_criteria", mCurrentTimelineCriteria);
        outState.putBoolean("is_groupby_shwoing", isGroupByShowing);
        outState.putBoolean("is_search_result", mSearch);
        if (mDeleteState != null){
            outState.putParcelable("helperObject", mDeleteState);
        }
        // The dialog state is stored in the bundle before the local reference is dropped.
        DialogUtils.getInstance().storeData(outState,this);
        mDialogUtils = null;
        outState.putInt("multishot_dialog_id_showing", mMultishotDialogId);

        if(mIsRemGeoDlgShowing) {
            outState.putBoolean("is_location_remove_dlg_showing", mIsRemGeoDlgShowing);
            outState.putString("share_type", mShareType);
        }
        outState.putBoolean("SignalGroupDialog", DialogManager.getDialogManager().isSortDialogShowing(this));
        // Always false here; only the sort dialog state is tracked for this screen.
        outState.putBoolean("StackGroupDialog", false);
    }

   private void getDataFromExtra() {

        Intent intent = getIntent();
        // Set on every call, whatever the intent carries.
        mStayAlive = true;
        String type = intent.getType();
        if (type != null){
            // The intent MIME type narrows the filter: 1 for images, 2 for video. Any other type
            // keeps the current value.
            if (type.equals("vnd.android.cursor.dir/image") || (type.equals("image/*"))) {
                mMimeTypeInclusion = 1;
            }

            if (type.equals("vnd.android.cursor.dir/video") || (type.equals("video/*"))) {
                mMimeTypeInclusion = 2;
            }

            if (Logger.isLoggable(TAG, 3)) {
                Logger.v(TAG, "type=", type);
            }
            if (Logger.isLoggable(TAG, 3)) {
                Logger.v(TAG, "mMimeTypeInclusion=", String.valueOf(mMimeTypeInclusion));
            }

        }

        final String action = intent.getAction();
        // return-data is false when the extra is absent.
        if(intent.getExtras()!=null)
            inChecked = intent.getExtras().getBoolean("return-data");

         // Pick and get-content requests use group type 24 and return at once, so none of the
         // extras below are read.
         if ((Intent.ACTION_PICK.equals(action))
                || (Intent.ACTION_GET_CONTENT.equals(action))) {

            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "action= ", action.toString());
            }
            serviceMode = BGUtils.getServiceModeType(action);
            mGroupType = 24;
            mContentLocation = 1;
            return;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri dataUri = intent.getData();
            String dataUriString = "";

            if (dataUri != null) {
                dataUriString = dataUri.toString();
            }
            // A favourites caller with a positive STACK_GROUP_TYPE uses that type directly and
            // returns.
            if (intent.getExtras() != null &&
                "myfavorite".equalsIgnoreCase(intent.getExtras().getString("call_app_name"))
                && intent.getExtras().getInt("STACK_GROUP_TYPE", -1) > 0) {
                mGroupType = intent.getExtras().getInt("STACK_GROUP_TYPE", -1);
                return;
            } else if (!dataUriString.startsWith(MediaStoreMotExtensions.CommonMediaAttributes.Tag.CONTENT_EXTERNAL_URI
                .toString())
                && !dataUriString.startsWith(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI + "/location")
            ) {

                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "action= ", action.toString(), " Uri-", dataUriString);
                }
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, " returns for ACTION VIEW ");
                }
                mGroupType = 0;
                return;
            } else {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "Alex ACTION VIEW Search case");
                }
                mGroupType = 1;

                mSearch = true;
            }
        }

        Bundle extras = intent.getExtras();

        // This overwrites the search group type set above. The ACTION_VIEW branch below sets it
        // again.
        mGroupType = extras.getInt("STACK_GROUP_TYPE", -1);
        mStackId = extras.getString("ID");
        mUnknownFolder = extras.getBoolean("UNKNOWN_FOLDER", false);
        mStackTitle = extras.getString("TITLE");
        mContentLocation = extras.getInt("CONTENT_LOCATION", 1);
        mMimeTypeInclusion = extras.getInt("MIME_TYPE", 3);
        // Both times default to -1, so without them mIsTimeSpan is false. For example, START_TIME
        // 1000 and END_TIME 5000 give a time span, while equal values do not.
        mStartTimeMS = extras.getLong("START_TIME", -1);
        mEndTimeMS = extras.getLong("END_TIME", -1);
        serviceMode = extras.getInt("SERVICE_MODE", 0);
        mIsTimeSpan = (mStartTimeMS != mEndTimeMS);
        mAlbumPosition = extras.getInt("albumposition", -1);
        mAlbumSortCriteria = extras.getInt("albumsortcriteria", -1);

        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            Uri uri = intent.getData();
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, " Alex: ACTION_VIEW SEARCH ", uri);
            }
            mSearch = true;
            mGroupType = 1;

            // The search target is carried in the uri
            if (uri.toString().startsWith(MediaStoreMotExtensions.CommonMediaAttributes.Tag.CONTENT_EXTERNAL_URI
                .toString()))
            {
                // For a tag URI, the last path segment serves as both the title and the id.
                mStackTitle = uri.getLastPathSegment();
                mStackId = mStackTitle;
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "Alex: mStackTitle = ", mStackTitle);
                }
            }
            else if (uri.toString().startsWith(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI
                    + "/location")) {
                // A location URI uses group type 22, with the location name from the last path
                // segment as title.
                mGroupType = 22;
                mStackTitle = uri.getLastPathSegment();
            }
        } else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            // For a search action, the query string is used as both title and id.
            mStackTitle = getIntent().getStringExtra(SearchManager.QUERY);
            mStackId = mStackTitle;
            mSearch = true;
            mGroupType = 1;

        }

        if (Logger.isLoggable(TAG, 3)) {
            Logger.i(TAG, "getDataFromExtra() mGroupType=",
                    mGroupType,
                    " mStackId=",
                    mStackId,
                    " mContentLocation=",
                    mContentLocation,
                    " mMimeTypeInclusion =",
                    mMimeTypeInclusion,
                    " mStartTimeMS = ",
                    mStartTimeMS,
                    " mEndTimeMS = ",
                    mEndTimeMS);
        }
        // Only logs the title; no state changes here.
        if ((!mSearch) && (mStackTitle != null)) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, "getDataFromExtra() mStackTitle=", mStackTitle);
            }
        }
    }
}
