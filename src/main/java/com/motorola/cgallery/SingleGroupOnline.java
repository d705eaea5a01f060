package com.motorola.cgallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.widget.MotoFlowListAdapter;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dlna.ISingleGroupPlugin;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.cgallery.util.DrippableQueueListener;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
        MotoFlowTransitionHostInterface, SortBy {

    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfo = new MotoGalleryActivityGroup.ActivityInfo(
            SingleGroupOnline.class, SingleGroupOnline.class.getSimpleName());

    private static final String[] ONLINE_ALBUM_PROJECTION = {
            "album_name"
    };

    static final int ACTIVITY_VIEW_DETAIL = 5;
    /**
     * Column index of album_name within ONLINE_ALBUM_PROJECTION. Keep the two in step.
     */
    private static final int ALBUM_NAME = 0;
    static final int ALBUM_REQUEST_CODE = 4;
    static final int CHANGE_GROUP_TYPE = 7;
    static final int CHANGE_TIMELINE_CRITERIA = 6;
    private static final String CURRENT_TIMELINE_CRITERIA = "current_timeline_criteria";

    static final int EXIT_ACTIVITY = 8;

    static final int MOVE_TO_TIMESPAN = 9;
    static final int MOVE_BACK_FROM_TIMESPAN = 10;
    static final int CHANGE_NETWORK_CRITERIA = 11;
    static final int REFRESH_WITH_REQUERY = 12;

    static final int DELETE_CANCELED = 14;
    static final int DELETE_DATA_CHECK_DIALOG = 15;
    static final int DELETE_NO_DATA_CHECK_DIALOG = 16;
    static final int DELETE_HELPER_DIALOG = 17;

    /**
     * Shares the value 6 with CHANGE_TIMELINE_CRITERIA, and REQUEST_CODE_EDITINFO and
     * REQUEST_SETUP_BLUR share 7 and 8 with CHANGE_GROUP_TYPE and EXIT_ACTIVITY. Request codes and
     * handler message codes live in separate spaces, so keep the two sets apart when adding or
     * renumbering values.
     */
    static final int PICTURE_EDIT_RESULT = 6;
    private static final int PROVIDER_VIEWBY_DLG_ID = 1;
    private static final int RESCAN_WIFI = 19;

    // Unique Request Intent results
    static final int REQUEST_CODE = 1;
    static final int TAG_REQUEST_CODE = 2;
	static final int START_ACTIVITY_FOR_TIMELINE = 3;
    static final int REQUEST_CODE_EDITINFO = 7;
    static final int REQUEST_SETUP_BLUR = 8;

    protected boolean mIsMultiSelectMode = false;

    protected MenuInflater mInflater;

    protected GridView mGridView;

    protected int mOrientation;

    protected ISingleGroupPlugin mISingleGroupPlugin;

    private DrippableQueueListener mCallQueueListener;

    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");

    static final int MAX_TAGS_IN_TAG_BAR = 4;

    /**
     * The static fields here are shared by all instances of the activity and survive recreation of
     * any single one.
     */
    private static boolean mIsLaunchFromDashboard = false;

    private static String myUri = null;

    private static String myMimeType = null;

    private TextView groupCount;
    private TextView groupTitle;
    protected Cursor mCursor;
    protected TimeLineOnlineCursorHelper mCursorHelper;
    private ProgressDialog mDataConnectivityDialog;
    private ProgressDialog mDeletingDialog;
    private TextView mGroupItemCount;
    private TextView mGroupName;
    ProgressDialog mMediaScanningDialog;
    Dialog mNewTagDialog;
    private RelativeLayout mNoImages;
    private ProgressBar mProgressBar;
    protected ImageView mRefreshContent;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
    private Button[] mTagButtons;
    private LinearLayout mTagPanel;
    private MediaCursorHelper.TagInfo[] moreTags;
    private NetworkListAdapter networkListAdapter;
    int[] selectedItems;
    AutoCompleteTextView tagEdit;
    private TextView mTimePanel = null;
    protected boolean isRecreationRequired = false;

    boolean mUpdateProviders = false;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;
    private BlankAdapter mBlankAdapter = null;
    private boolean bBlankAdapterSet = false;
    private int mPoss = 0;
    private DeleteHelper deleteHelper = null;
    private DeleteAlbumHelper deleteAlbumHelper = null;
    private boolean isDeleteDialogShowing = false;
    private boolean isAlbumDeleteDialogShowing = false;
    private Dialog mAlbumDeleteDialog = null;
    protected ImageView mDivider = null;
    private boolean motoFlowLongPress = false;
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
    LayoutSpec mCurrentSpec = null;
    LayoutSpec mCurrentFolderSpec = null;
    private Uri mIntentUri = null;
    private boolean fetchRequestMade = false;
    int mFocusId = -1;
    protected int mLastClickedPos = -1;
    protected int mLastSelectedPos = -1;
    protected int mCurrentLongClickedPos = -1;
    int mLastUseCasePos = -1;
    boolean isOrientationChange = false;
    public boolean deleteStarted = false;
    boolean isTagsVisibleOnScreen = false;
    private boolean mIsSDCardRegistered = false;
    private boolean mIsOnlineDataRegistered = false;
    ProgressDialog mOnlineFetchingDialog = null;
    private String tag = null;
    private boolean bIsNewAdapter = false;
    int mCurrentSortCriteria = 1;
    /**
     * The default of 11 is the value that the delete-completion branch of mHandler compares
     * against.
     */
    int mCurrentTimelineCriteria = 11;
    private long mContactId = -1L;
    private int mMinVisible = -1;
    private int mMaxVisible = 25;

    private static final String IS_GROUPBY_SHOWING = "is_groupby_showing";

    private static final String IS_DEL_ALBUM_DIALOG_SHOWING = "IS_DEL_ALBUM_DIALOG_SHOWING";

    private static final int GROUPBY_DIALOG_ID = 2;

    private static final String SAVED_INSTANCE_GROUP_TYPE = "saved_instance_group_type";
    private static final String TAG_BAR_VISIBILITY = "TAG_BAR_VISIBILITY";
    private boolean isGroupByShowing = false;

    private boolean isNetworkListShowing = false;

    public DeleteStateHandler mDeleteState = null;

    private boolean mIsConextMenu = false;

    protected int mCurrentPos = -1;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. Both receivers post to it rather than touching views directly.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, new Object[]{"mHandler()::handleMessage()"});
            }
            switch (msg.what) {
                case CHANGE_TIMELINE_CRITERIA:
                    stopMultiSelectMode();
                    changeTimelineOrder();
                    break;
                case CHANGE_GROUP_TYPE:
                    changeGroupType();
                    break;
                case EXIT_ACTIVITY:
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, new Object[]{"EXIT_ACTIVITY"});
                    }
                    finish();
                    break;
                case MOVE_TO_TIMESPAN:
                    changeToTimespan();
                    break;
                case MOVE_BACK_FROM_TIMESPAN:
                    moveBackFromTimespan();
                    break;
                case CHANGE_NETWORK_CRITERIA:
                    // The flag is set before changeNetworkSelection runs, so anything it reads
                    // already sees true.
                    isRecreationRequired = true;
                    changeNetworkSelection();
                    break;
                // Posted 4 seconds after an UPDATE_PHOTOS broadcast (arg1 = 1) or an
                // UPDATE_PHOTOS_INTERMEDIATE broadcast (arg1 = 0). msg.obj carries the received
                // intent, and arg1 is passed on unchanged as the second argument. This value is
                // the same as REFRESH_WITH_REQUERY.
                case 12:
                    handleUpdatePhotosResponse((Intent) msg.obj, msg.arg1);
                    break;
                // The cursor is requeried before the view is refreshed, so the refresh sees the
                // data after the delete. Outside criteria 11 and outside a timespan, the adapter
                // is also dropped so the old one is not reused.
                case 13: {
                    stopMultiSelectMode();
                    mCursorHelper.requery();
                    if (mCurrentTimelineCriteria != 11 && !mIsTimeSpan) {
                        cleanAdapter();
                        mSingleGroupAdapter = null;
                    }
                    refreshAdapterView(-1);
                    if (mDeletingDialog != null) {
                        mDeletingDialog.dismiss();
                    }
                    // Clearing the delete state last means it stays set until the dialog has been
                    // dismissed.
                    mDeleteState = null;
                    break;
                }
                case DELETE_CANCELED:
                    mDeleteState = null;
                    break;
                case DELETE_DATA_CHECK_DIALOG: {
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, new Object[]{"DELETE_DATA_CHECK_DIALOG"});
                    }
                    removeDataCheckProgressDialog();
                    String tUri;
                    String tMimeType;
                    // Without a context menu, the renderer always opens at position 0. From a
                    // context menu, it opens at mCurrentPos.
                    if (!mIsConextMenu) {
                        // With no cursor helper, the static myUri and myMimeType are used instead.
                        // Being static, they are shared by every instance of this activity and
                        // outlive recreation.
                        if (mCursorHelper == null) {
                            tUri = myUri;
                            tMimeType = myMimeType;
                        } else {
                            tUri = mCursorHelper.getMediaIDFromCursor(0);
                            tMimeType = mSingleGroupAdapter.getMimeTypeForPosition(0);
                        }
                        ArrayList<ProviderDetails> providerdetailslist = getSelectedProviderDetailsList();
                        BGUtils.launchRenderer(SingleGroupOnline.this, 0, tMimeType, new String[]{tUri},
                                mGroupType, mStackTitle, mStackId, true, tUri, providerdetailslist, false);
                        break;
                    }
                    if (mCursorHelper == null) {
                        tUri = myUri;
                        tMimeType = myMimeType;
                    } else {
                        tUri = mCursorHelper.getMediaIDFromCursor(mCurrentPos);
                        tMimeType = mSingleGroupAdapter.getMimeTypeForPosition(mCurrentPos);
                    }
                    ArrayList<ProviderDetails> providerdetailslist = getSelectedProviderDetailsList();
                    BGUtils.launchRenderer(SingleGroupOnline.this, mCurrentPos, tMimeType, new String[]{tUri},
                            mGroupType, mStackTitle, mStackId, true, tUri, providerdetailslist, false);
                    break;
                }
                case DELETE_NO_DATA_CHECK_DIALOG:
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, new Object[]{"DELETE_NO_DATA_CHECK_DIALOG"});
                    }
                    removeDataCheckProgressDialog();
                    Toast.makeText(SingleGroupOnline.this, R.string.no_netaccess, Toast.LENGTH_LONG).show();
                    break;
                case DELETE_HELPER_DIALOG:
                    deleteHelper.startDelete();
                    break;
                // msg.arg1 is the position to refresh, passed straight to refreshAdapterView.
                case 41:
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, new Object[]{"REFRESH_WIDGET"});
                    }
                    refreshAdapterView(msg.arg1);
                    break;
                // Refreshes the whole view, using -1 as the position.
                case 43:
                    if (Logger.isLoggable(TAG, 3)) {
                        Logger.i(TAG, new Object[]{"REFRESH_VIEW"});
                    }
                    refreshAdapterView(-1);
                    break;
                // Sent by MyCallQueueListener whenever a call drips from the USER queue. Any such
                // call closes this activity, not only the album delete.
                case 201:
                    finish();
                    break;
                // Registers the queue listener only once, so repeated album deletes don't add
                // duplicate listeners. msg.arg1 is the cursor position of the album to delete.
                case 202: {
                    displayProgressBar();
                    if (mCallQueueListener == null) {
                        mCallQueueListener = new MyCallQueueListener();
                        DripManager.singleton().getQueueManager(DripManager.QueueType.USER)
                                .addQueueListener(mCallQueueListener);
                    }
                    int selectPos = msg.arg1;
                    DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                            .deleteAlbum(SingleGroupOnline.this, mCursorHelper.getProvider(selectPos),
                                    mCursorHelper.getProviderUserId(selectPos),
                                    mCursorHelper.getProviderAlbumId(selectPos));
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Drawable mSingleViewSelector = null;

    /**
     * Any broadcast for which getSDCardStatus returns non-null is treated as storage becoming
     * unavailable.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdcardStatus = BGUtils.getSDCardStatus(SingleGroupOnline.this);
            if (sdcardStatus != null) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.d(TAG, new Object[]{"onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT"});
                }
                // Hides the grid if there is one. Otherwise the flow view is paused and marked as
                // not resumed, so its resumed flag matches its real state.
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                } else if (mMotoFlowViewHelper != null) {
                    mMotoFlowViewHelper.onPause();
                    mMotoFlowViewResumed = false;
                }
                // The unavailable-storage screen is started with request code 101 before the exit.
                // EXIT_ACTIVITY is posted, not handled inline, so finish() runs only after this
                // receiver returns.
                Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(SingleGroupOnline.this, NoSDCardintent, 101);
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
            }
        }
    };

    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ProviderUtils.ResponseHolder responseHolder = (ProviderUtils.ResponseHolder) intent
                    .getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
            // Responses meant for another requester are logged and dropped.
            if (!checkIfResponseForUs(responseHolder)) {
                if (Logger.isLoggable(TAG, 3)) {
                    Logger.i(TAG, new Object[]{"mOnlineContentReceiver()::!checkIfResponseForUs()"});
                }
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_PHOTOS")) {
                Message msg = Message.obtain();
                msg.what = 12;
                msg.obj = intent;
                msg.arg1 = 1;
                // Photo updates are deferred by 4000 ms through the handler. Comment updates are
                // handled at once.
                mHandler.sendMessageDelayed(msg, 4000L);
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_COMMENTS")) {
                handleUpdateCommentsResponse(responseHolder, intent);
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE")) {
                Message msg = Message.obtain();
                msg.what = 12;
                msg.arg1 = 0;
                msg.obj = intent;
                mHandler.sendMessageDelayed(msg, 4000L);
            }
        }
    };

    private MotoFlowListAdapter mMotoFlowAdapter = null;

    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, new Object[]{"onItemClick()::position=", position, "id=", id});
            }
            handleItemClick(position);
        }
    };

    private AdapterView.OnItemSelectedListener mGridItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.i(TAG, new Object[]{"onItemSelected()::position=", position});
            }
            handleItemSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {}

    };

    /**
     * MotoFlowAdapter Listeners *
     */
    private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener = new MotoFlowView.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, new Object[]{"onFrameClick:: pos=", position});
            }
            handleItemClick(position);
            // Notifies a change only for the clicked item, with start and end both set to
            // position.
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);
        }
    };

    private MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener = new MotoFlowView.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position) {
            if (mMotoFlowViewHelper != null) {
                // Only the item currently in the main slot opens the context menu. Long presses on
                // other items are ignored.
                if (mMotoFlowViewHelper.getMainItemIndex() == position) { // View
                    // Selected
                    mCurrentLongClickedPos = position;
                    motoFlowLongPress = true;
                    mMotoFlowViewHelper.showContextMenu();
                }
            }
        }
    };

    private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener = new MotoFlowView.OnItemCenteredListener() {
        @Override
        public void onItemCentered(int position) {
            if (Logger.isLoggable(TAG, 3)) {
                Logger.d(TAG, new Object[]{"onItemCentered:: pos=", position});
            }
            // Each newly centred item updates, in order, the selection, the tag info view and the
            // screen info.
            handleItemSelected(position);
            showHideTagInfoView();
            updateScreenInfo(position);
        }
    };
    
    /**
     * Behaves the same as mMotoFlowItemLongClickListener for the long-press event.
     */
    private MotoFlowView.OnItemLongPressListener mMotoFlowLongPressListener  = new MotoFlowView.OnItemLongPressListener() {
        @Override
        public void onItemLongPress(int position) {
            if (mMotoFlowViewHelper != null) {
                if (mMotoFlowViewHelper.getMainItemIndex() == position) { // View Selected
                    mCurrentLongClickedPos = position;
                    motoFlowLongPress = true;
                    mMotoFlowViewHelper.showContextMenu();
                }                    
            }           
        }
    };

    /**
     * Only queueDrip acts, by posting 201. All other queue events are ignored.
     */
    private class MyCallQueueListener implements DrippableQueueListener {
        @Override
        public void callNoop(DrippableCall noopCall) {
            // Nothing.
        }

        @Override
        public void executionError(DrippableCall call) {
            // Nothing.
        }

        @Override
        public void queueDrip(final DripManager.QueueType type, DrippableCall drippedCall) {
            mHandler.sendEmptyMessage(201);
        }

        @Override
        public void queueEmpty(DripManager.QueueType type) {
            // Nothing.
        }

        @Override
        public void queueFull(DripManager.QueueType type) {
            // Nothing.
        }

        @Override
        public void queueOverflow(DripManager.QueueType type, DrippableCall overflowedCall) {
            // Nothing.
        }
    }
}
