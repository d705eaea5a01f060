package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;
import java.util.ArrayList;

/**
 * Shows the items of one group as a grid or as a MotoFlow view. Refreshes, deletes and exits are
 * posted to mHandler so they run on the UI thread.
 */
public class SingleGroup extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
MotoFlowTransitionHostInterface, SortBy {

    /**
     * Payload of refresh messages 41 and 45: the image view to update and the bitmap to put in it.
     */
    static class RefreshData {
        public ImageView iv;
        public Bitmap bitmap;
    }

    private static final String TAG = BGUtils.getCGTag("SnglGrp");

    // Activity info registered with MotoGalleryActivityGroup
    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfo =
            new MotoGalleryActivityGroup.ActivityInfo(SingleGroup.class,
                    SingleGroup.class.getSimpleName());
    // Same as above, for DRM content
    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfoDrm =
            new MotoGalleryActivityGroup.ActivityInfo(SingleGroup.class,
                    SingleGroup.class.getSimpleName() + "DRM");

    static final int REQUEST_CODE = 1;
    static final int TAG_REQUEST_CODE = 2;
    static final int START_ACTIVITY_FOR_TIMELINE = 3;
    static final int ALBUM_REQUEST_CODE = 4;
    static final int ACTIVITY_VIEW_DETAIL = 5;
    static final int IMAGE_VIEW_REQUEST_CODE = 6;
    static final int PICTURE_EDIT_REQUEST_CODE = 7;
    static final int REQUEST_CODE_EDITINFO = 8;
    /**
     * Handler message ids share the switch in mHandler with bare literals (13, 15, 21, 24 to 27,
     * 41, 43 to 45). This id equals REQUEST_CODE_EDITINFO, so a new message id must avoid every
     * value already handled there or it will run the wrong case.
     */
    static final int CHANGE_TIMELINE_CRITERIA = 8;
    static final int CHANGE_GROUP_TYPE = 9;
    static final int EXIT_ACTIVITY = 10;
    static final int CREATE_VIEW_PROCESS = 11;
    static final int MOVE_TO_TIMESPAN = 12;
    static final int MOVE_BACK_FROM_TIMESPAN = 16;
    static final int DELETE_PROGRESS_DIALOG = 17;
    static final int DELETE_CANCELED = 18;
    static final int DELETE_HELPER_DIALOG = 22;
    static final int SHOW_LOCATION_SHARE = 23;
    static final int CROP_MSG = 24;
    public static final int ALBUMINFO_REQUEST_CODE = 20;
    static final int ALBUM_SHARE_REQ_CODE = 21;
    static final int MAX_TAGS_IN_TAG_BAR = 4;

    private static final int ALBUM_POSITION = -1;

    private static final String TAG_BAR_VISIBILITY = "TAG_BAR_VISIBILITY";
    private static final String SAVED_INSTANCE_GROUP_TYPE = "saved_instance_group_type";
    private static final String SAVED_MIMETYPE = "saved_mimetype";
    private static final boolean DEBUG = true;

    private static final String CALL_APP_NAME = "call_app_name";
    private static final String CURRENT_TIMELINE_CRITERIA = "current_timeline_criteria";
    private static final String IS_GROUPBY_SHOWING = "is_groupby_shwoing";
    private static final String IS_SEARCH_RESULT = "is_search_result";
    private static final String MULTISHOT_DIALOG_ID_SHOWING = "multishot_dialog_id_showing";
    private static final String MY_FAVORITE = "myfavorite";

    private static final int GROUPBY_DIALOG_ID = 1;

    private static final String SAVED_SERVICE_MODE = "saved_service_mode";

    /**
     * Static, so the value is shared by every instance of this activity in the process.
     */
    private static int mMultishotDialogId = -1;

    private Button[] mTagButtons;

    private Button dialogButton;

    private LinearLayout mTagPanel;

    private TextView mDateLable;

    private Cursor mCursor;

    TimeLineCursorHelper mCursorHelper;

    private Cursor mMoreTagsCuror;

    private GridView mGridView;

    SingleGroupAdapter mSingleGroupAdapter;

    private MediaCursorHelper.TagInfo[] moreTags;

    AlertDialog alertdialog;

    EditText editText;

    private boolean isWifiOn;

    private ProgressDialog mDeletingDialog;

    ProgressDialog mLaunchingSavingDialog;

    DialogManager.OnDialogItemClickListener mDialogItemListener;

    int mOrientation;

    private int mPoss;

    int[] selectedItems;

    private int mMinVisible = -1;

    /**
     * Initial visible window before any scroll reports real positions.
     */
    private int mMaxVisible = 25;

    private int mAlbumPosition = -1;

    private int mAlbumSortCriteria = -1;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;
    View vwForBaton;
    private BlankAdapter mBlankAdapter = null;
    private boolean bBlankAdapterSet = false;
    private boolean updateOrientation = false;

    private int mGroupType = -1;
    private String mStackId = null;
    private boolean mUnknownFolder = false;

    private String mStackTitle = null;

    private int mContentLocation = 1;

    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;

    private int mMimeTypeInclusion = 3;

    int mFocusId = -1;

    int mLastClickedPos = -1, mLastUseCasePos = -1, mLastSelectedPos = -1;

    int mCurrentLongClickedPos = -1;

    private int serviceMode = 0;

    int mCurrentTimelineCriteria = 11;

    DeleteHelper mDeleteHelper = null;
    private int mTotalDeleteCount = 0;

    private boolean isShowing = false;
    private boolean isMultiSelectMode = false;
    private boolean isOrientationChange = false;
    private boolean isTagsVisibleOnScreen = false;
    private boolean mIsSDCardRegistered = false;

    private boolean mSearch = false; // Is list view a gallery or a search result
                                     // list view

    private boolean mDirty = false; // Is the list of images dirty
    private boolean mStatePaused = false;

    private boolean mIsDestroyed = false;

    private boolean isExpandList = false;

    private boolean bIsNewAdapter = false;
    private boolean mIsOnlineDataRegistered = false;
    private boolean mIsVerizonVODAvailable = false;
    private boolean motoFlowLongPress = false;
    private boolean mIsMediaTypeVideo = false;
    private String addressText = null;

    private boolean pauseRefreshForEditLocation = false;

    private boolean inChecked;

    private BGUtils.ContentListener mContentObserver = null;

    private ImageView tumbler;

    private ImageView mSortIcon;

    private TextView mGroupName;
    private TextView mTimePanel;

    private TextView mGroupItemCount;

    private LayoutSpec mCurrentSpec;
    private LayoutSpec mCurrentFolderSpec;

    private RelativeLayout mNoImages;

    private ImageView emptyScreenTumbler;

    private TextView mInfoLine;

    private boolean mScrollDirty = false;

    private String newLocation = null;
    Dialog mEditDialog = null;

    private String mPolicyClassName;
    private TextView mSpinnerText;

    private boolean isGroupByShowing = false;
    public DeleteStateHandler mDeleteState = null;

    private int mDeletePosition = -1;

    private DialogInterface.OnClickListener mMutiShotPicturesDeleteBtnListener = null;
    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    private DialogUtils mDialogUtils = null;

    private boolean mIscontainsMultiShot = false;
    ArrayList<Uri> mSelectedImageUri = null;
    private String mShareType = null;

    private boolean mIsRemGeoDlgShowing = false;
    private AsyncTask<Void, Void, Boolean> mGeoTask = null;
    private ArrayList<Uri> mNonGeoUriList = new ArrayList<Uri>();

    /**
     * Created at field initialisation, so it uses the looper of the thread that constructs the
     * activity.
     */
    public Handler mHandler = new Handler() {
        @Override
            public void handleMessage(Message msg) {
                Logger.i(TAG, "mHandler()::handleMessage()::" + msg.what);
                switch (msg.what) {
                    case 41: {
                        refreshAdapterView(msg.arg1, (RefreshData)msg.obj);
                        // Clears the message's reference to the RefreshData so its bitmap is not
                        // kept alive by the message.
                        msg.obj = null;
                    }
                    break;
                    case 45: {
                        refreshAdapterView(msg.arg1, msg.arg2, (RefreshData)msg.obj);
                        // Same as above, for a range refresh from arg1 to arg2.
                        msg.obj = null;
                    }
                    break;
                    case 44: {
                        // While a location edit is in progress the requery is skipped. The
                        // DELETE_PROGRESS_DIALOG case clears the flag and reloads.
                        if (!pauseRefreshForEditLocation) {
                            mCursorHelper.requery();
                            refreshAdapterView(-1);
                            msg.obj = null;
                        }
                    }
                    break;
                    case 43: {
                        // Posted refreshes can arrive after onDestroy; the flag stops them from
                        // touching released views.
                        if (!mIsDestroyed) {
                            refreshAdapterView(-1);
                            formatForCameraRoll();
                        }
                    }
                    break;
                    case CHANGE_TIMELINE_CRITERIA: {
                        if (!mIsDestroyed) {
                            stopMultiSelectMode();
                            changeTimelineOrder();
                        }
                    }
                    break;
                    case MOVE_TO_TIMESPAN: {
                        if (!mIsDestroyed) {
                            changeToTimespan();
                        }
                    }
                    break;
                    case MOVE_BACK_FROM_TIMESPAN: {
                        if (!mIsDestroyed) {
                            moveBackFromTimespan();
                        }
                    }
                    break;
                    case EXIT_ACTIVITY: {
                        if (Logger.isLoggable(TAG, 3)) {
                            Logger.i(TAG, "EXIT_ACTIVITY");
                        }
                        finish();
                    }
                    break;
                    // Deletion finished: reload the content
                    case 13: {
                        if (mDeletingDialog != null) {
                            mDeletingDialog.dismiss();
                        }
                        if (!mIsDestroyed) {
                            stopMultiSelectMode();
                            mCursorHelper.requery();
                            // Criteria 11 and time spans keep their adapter; every other ordering
                            // is cleaned so stale groupings are not shown after the requery.
                            if (mCurrentTimelineCriteria != 11 && !mIsTimeSpan) {
                                cleanAdapter();
                            }
                            // Group type 32 rebuilds the cursor in both orientations. In landscape
                            // the MotoFlow view is restarted; otherwise the grid is refreshed.
                            if (mGroupType == 32) {
                                // 2 is landscape orientation
                                if (mOrientation == 2) {
                                    createCursor();
                                    if (mSingleGroupAdapter != null) {
                                        mSingleGroupAdapter.notifyDataSetChanged();
                                    }
                                    cleanAdapter();
                                    startCreateViewProcess();
                                    if (mMotoFlowViewHelper != null) {
                                        Activity resolverActivity = getResolverActivity();
                                        // The flag keeps onResume from being called twice on the
                                        // helper; once resumed, only a data-change notify is
                                        // needed.
                                        if (!mMotoFlowViewResumed) {
                                            // When another activity resolves this one, the last
                                            // argument follows the tumbler state instead of being
                                            // forced to true.
                                            if (resolverActivity != null && resolverActivity != SingleGroup.this) {
                                                mMotoFlowViewHelper.onResume(SingleGroup.this, mLastSelectedPos,
                                                        !MotoGalleryActivityGroup.sIsTumblerShowing);
                                            } else {
                                                mMotoFlowViewHelper.onResume(SingleGroup.this, mLastSelectedPos, true);
                                            }
                                            mMotoFlowViewResumed = true;
                                        } else {
                                            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
                                        }
                                    }
                                } else {
                                    createCursor();
                                    cleanAdapter();
                                    refreshAdapterView(-1);
                                }
                            } else {
                                refreshAdapterView(-1);
                            }
                        }
                        mDeleteState = null;
                    }
                    break;
                    case CROP_MSG:
                    case 25:
                    case 26:
                    case 27:
                            // The message id is passed on unchanged as the dialog id, so these
                            // four values must match the ids handled by the dialog creation code.
                            showDialog(msg.what);
                    break;
                    case DELETE_HELPER_DIALOG:{
                        // This message is only valid once mDeleteHelper has been assigned;
                        // otherwise this line throws a NullPointerException.
                        mDeleteHelper.startDelete();
                        break;
                    }
                    case DELETE_PROGRESS_DIALOG:{
                        if (mLaunchingSavingDialog != null)
                        {
                            mLaunchingSavingDialog.dismiss();
                            mLaunchingSavingDialog = null;
                        }

                        // After an orientation change the reload is skipped. In that case the flag
                        // stays set and the title and cursor are not rebuilt.
                        if (!isOrientationChange)
                        {
                            pauseRefreshForEditLocation = false;
                            mGroupName.setText(mStackTitle);
                            mCursor = mCursorHelper.createCursor(mGroupType, mMimeTypeInclusion,
                                    mStackId, mStackTitle, mStartTimeMS, mEndTimeMS);
                            refreshAdapterView(-1);
                        }
                        break;
                    }
                    case DELETE_CANCELED:{
                            mDeleteState = null;
                        break;
                    }
                    case SHOW_LOCATION_SHARE:{
                        // msg.obj must be an ArrayList of Uri; the cast is unchecked and is only
                        // caught when an element is read.
                        GeoTaggingUtils.showLocationSharingNotification(SingleGroup.this, (ArrayList<Uri>)msg.obj);
                        break;
                    }
                    // Share after the remove-geotag dialog
                    case 21:{
                        // The flag guards dismissDialog(100), which throws if dialog 100 was never
                        // shown. Clearing it afterwards makes a repeated message do nothing.
                        if (mIsRemGeoDlgShowing && !mIsDestroyed) {
                            dismissDialog(100);
                            launchSocialShare(-1, (String)msg.obj, isContainsMultishot(-1));
                            stopMultiSelectMode();
                            mIsRemGeoDlgShowing = false;
                        }
                        break;
                    }
                    // Location is unavailable
                    case 15:{
                        if (mLaunchingSavingDialog != null)
                        {
                            mLaunchingSavingDialog.dismiss();
                            mLaunchingSavingDialog = null;
                        }
                        Toast.makeText(SingleGroup.this, R.string.unknown_location, Toast.LENGTH_LONG).show();
                        break;
                    }
                    default:
                        break;
                }
            }
    };


    // Refreshes the content when myalbums broadcasts a photo update
    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.motorola.blur.myalbums.UPDATE_PHOTOS"))
            {
                // Locked on the activity so the requery and refresh do not interleave with other
                // code that synchronizes on it.
                synchronized (SingleGroup.this)
                {
                        mCursorHelper.requery();
                        refreshAdapterView(-1);
                }
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
                /* Listen to SD card removal, to close the Grid View */
                if (BGUtils.isSDCardRemoved(intent.getAction())) {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                    }
                    // Only one view is torn down: the grid if it exists, otherwise the MotoFlow
                    // view. mMotoFlowViewResumed is cleared so a later resume is not skipped.
                    if (mGridView != null) {
                        mGridView.setVisibility(View.GONE);
                    } else if (mMotoFlowViewHelper != null) {
                        mMotoFlowViewHelper.onPause();
                        mMotoFlowViewResumed = false;
                    }

                    Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                    // If no activity handles the mass-storage intent, the code only logs and still
                    // exits below.
                    try {
                        startActivityForResult(NoSDCardintent, 101);
                    } catch (ActivityNotFoundException e) {
                        Logger.d(TAG, "By default just show toast");
                    }
                    // Close the activity
                    mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                }
            }
    };

    private AdapterView.OnItemClickListener mGridViewItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "onItemClick()::position=" , position , "id=", id);
                }
                // Saved before handleItemClick so the clicked view is available to that call.
                vwForBaton = v;
                handleItemClick(position);
            }
    };

    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "onItemSelected()::position=", position);
                }
                handleItemSelected(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
    };

    private View.OnLongClickListener mMotoFlowLongClickListener = new View.OnLongClickListener()
    {
        // Consumes the long click so the view's default handling does not run; context menus come
        // from the long-press listeners instead.
        public boolean onLongClick(View v) {
            return true;
        }
    };

    private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener()
    {
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            SingleGroup.this.onCreateContextMenu(menu, v, menuInfo);
        }
    };

    private MotoFlowView.OnItemLongPressListener mMotoFlowLongPressListener = new MotoFlowView.OnItemLongPressListener()
    {
            public void onItemLongPress(int position)
            {
                // Only the centred item opens the context menu. motoFlowLongPress records that the
                // menu came from the MotoFlow view.
                if ((mMotoFlowViewHelper != null)
                    && (mMotoFlowViewHelper.getMainItemIndex() == position))
                {
                    // Recorded before the menu is shown so the menu handlers know which item was
                    // pressed.
                    mCurrentLongClickedPos = position;
                    motoFlowLongPress = true;
                    mMotoFlowViewHelper.showContextMenu();
                }
            }
    };

    private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener = new MotoFlowView.OnItemClickListener()
    {
            public void onItemClick(int position)
            {
                handleItemClick(position);
                // Redraws only the clicked item rather than the whole flow.
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);
            }
    };

    private MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener = new MotoFlowView.OnItemLongClickListener()
    {
            public void onItemLongClick(int position)
            {

                if ((mMotoFlowViewHelper != null)
                    && (mMotoFlowViewHelper.getMainItemIndex() == position))
                {
                    mCurrentLongClickedPos = position;
                    motoFlowLongPress = true;
                    mMotoFlowViewHelper.showContextMenu();
                }
            }
    };

    private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener = new MotoFlowView.OnItemCenteredListener()
    {
            public void onItemCentered(int position)
            {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, "onItemCentered()::", position);
                }
                handleItemSelected(position);
                showHideTagInfoView();
                updateScreenInfo(position);
                mLastSelectedPos = position;
                // The window is four items each side of the centre, so position 10 gives 6 to 14.
                // onScroll uses minus 4 and plus 5, giving 6 to 15 for the same position.
                mMinVisible = position - 4;
                mMaxVisible = position + 4;

                /* Start Scheduler here */
                if (!mIsDestroyed)
                {
                    mSingleGroupAdapter.mShouldSchedule = true;
                    mHandler.removeMessages(43);
                    mHandler.removeMessages(41);
                    Message msg = Message.obtain();
                    msg.what = 45;
                    // Refreshes the centred item's neighbours after 100 ms. Position 5 gives the
                    // range 4 to 6, and position 0 gives 0 to 1. Pending 41 and 43 messages are
                    // dropped first, so only this range refresh runs.
                    msg.arg1 = (position > 0 ? position - 1 : position);
                    msg.arg2 = (position < mSingleGroupAdapter.getCount() ? position + 1 : position);
                    mHandler.sendMessageDelayed(msg, 100);
                    mScrollDirty = false;
                    // Generate speculative requests
                    mSingleGroupAdapter.speculativeFetch(mMinVisible, mMaxVisible, mMaxVisible
                            - mMinVisible);
                }
            }
    };

    private MotoFlowView.OnScrollListener mMotoFlowScrollListener = new MotoFlowView.OnScrollListener() {
            public void onScrollStateChanged(MotoFlowView view, int scrollState) {
                mSingleGroupAdapter.mScrollState = scrollState;
                switch (scrollState) {
                    case 0: {
                        // Back at state 0, scheduling resumes unless the activity is destroyed.
                        if (!mIsDestroyed)
                            mSingleGroupAdapter.mShouldSchedule = true;
                    }
                    break;
                    case 1: {
                        // Clear pending refresh messages
                        mHandler.removeMessages(43);
                        mHandler.removeMessages(41);
                        mSingleGroupAdapter.mShouldSchedule = true;
                    }
                    break;
                    case 2: {
                        // Clear pending refresh messages
                        mHandler.removeMessages(43);
                        mHandler.removeMessages(41);
                        mSingleGroupAdapter.mShouldSchedule = true;
                    }
                    break;
                    default:
                        break;
                }
            }

            public void onScroll(MotoFlowView view, int position) {
                Logger.i(TAG, "onScroll()::", position);
                mLastSelectedPos = position;
                // Info panels are hidden during a scroll; onItemCentered calls showHideTagInfoView
                // and updateScreenInfo when scrolling settles.
                mTagPanel.setVisibility(View.GONE);
                mTimePanel.setVisibility(View.GONE);
                mInfoLine.setVisibility(View.GONE);
                // Keep track of the extremes of the visible area
                mMinVisible = position - 4;
                mMaxVisible = position + 5;

                // Drop the pending refresh
                mHandler.removeMessages(43);

            }

    };

}
