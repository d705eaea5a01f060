/*
 * Shows one online photo group (timeline, album, tags, location or a friend's album) as a portrait
 * GridView or, in landscape, as a flow view driven by MotoFlowViewHelper. Intent extras or
 * retained NonConfigData fix the group. createCursor builds a TimeLineOnlineCursorHelper or
 * FriendFeedOnlineCursorHelper over it. startCreateViewProcess wraps that helper in a
 * SingleGroupOnlineAdapter for a flat stream, or a StackGroupTimelineOnlineAdapter for day, week
 * or month folders. Receivers, dialogs, delete helpers and the drip call queue all post to
 * mHandler, which swaps adapters, requeries and rebinds on the main thread. onResume must run
 * before anything shows, since it registers the receivers, creates the cursor and starts a live
 * fetch; onPause and onDestroy undo the registrations.
 */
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
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import com.motorola.cmp.util.StringUtils;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.cgallery.activities.EditOnlineAlbumInfo;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import android.content.IntentFilter;
import com.motorola.cgallery.activities.ShowOnlineAlbumInfo;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.ThreadPool;
import android.provider.Settings;
import com.motorola.cgallery.Dlna.SingleGroupDlnaOnlineAdapter;
import android.content.ComponentName;
import com.motorola.cgallery.util.CMPGallery;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.ActivityNotFoundException;
import com.motorola.cgallery.Dlna.ContentBrwGalleryActivity;
import com.motorola.cgallery.Dlna.DlnaBrowseImages;
import com.motorola.cgallery.Dlna.DlnaOnlineCursorHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.DialogManager;

/**
 * Besides the Activity lifecycle, receives BitmapRequester callbacks from the bitmap cache
 * (refreshScreen and the download hooks near the end). It also acts as host for the flow view and
 * the sort filter button through setVisibleNonMotoFlowViewElements, setFilterIcon and
 * sortFilterVisibility. When it runs inside a parent activity, setContentView, findViewById and
 * getLastNonConfigurationInstance are redirected to that parent.
 */
public class SingleGroupOnline extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
        MotoFlowTransitionHostInterface, SortBy {

    /**
     * Pairs this class with its simple name for MotoGalleryActivityGroup, the parent type that
     * getLastNonConfigurationInstance asks for a child's retained data.
     */
    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfo = new MotoGalleryActivityGroup.ActivityInfo(
            SingleGroupOnline.class, SingleGroupOnline.class.getSimpleName());

    private static final String[] ONLINE_ALBUM_PROJECTION = {
            "album_name"
    };

    /**
     * Request codes and mHandler message codes share this block, and some values repeat: 6 is both
     * CHANGE_TIMELINE_CRITERIA and PICTURE_EDIT_RESULT, 7 both CHANGE_GROUP_TYPE and
     * REQUEST_CODE_EDITINFO. In this class message codes go to mHandler as Message.what and
     * request codes go to activity launches, so a new value only has to differ from its own group.
     */
    static final int ACTIVITY_VIEW_DETAIL = 5;
    private static final int ALBUM_NAME = 0;
    static final int ALBUM_REQUEST_CODE = 4;
    static final int CHANGE_GROUP_TYPE = 7;
    static final int CHANGE_TIMELINE_CRITERIA = 6;
    private static final String CURRENT_TIMELINE_CRITERIA = "current_timeline_criteria";

    /**
     * Posted rather than calling finish inline, so the activity finishes once the current
     * callback, such as a receiver or onResume, has returned.
     */
    static final int EXIT_ACTIVITY = 8;

    /**
     * MOVE_TO_TIMESPAN and MOVE_BACK_FROM_TIMESPAN switch between the day, week or month folders
     * and the flat list of one folder. CHANGE_NETWORK_CRITERIA follows the network picker.
     * REFRESH_WITH_REQUERY is the delayed reaction to photo update broadcasts.
     */
    static final int MOVE_TO_TIMESPAN = 9;
    static final int MOVE_BACK_FROM_TIMESPAN = 10;
    static final int CHANGE_NETWORK_CRITERIA = 11;
    static final int REFRESH_WITH_REQUERY = 12;

    /**
     * DELETE_CANCELED only clears mDeleteState. DELETE_DATA_CHECK_DIALOG and
     * DELETE_NO_DATA_CHECK_DIALOG belong to the play_on flow, not to deleting: checkOnlineTask
     * posts one of them when its connectivity check ends. DELETE_HELPER_DIALOG starts a
     * DeleteHelper that was built on a worker thread.
     */
    static final int DELETE_CANCELED = 14;
    static final int DELETE_DATA_CHECK_DIALOG = 15;
    static final int DELETE_NO_DATA_CHECK_DIALOG = 16;
    static final int DELETE_HELPER_DIALOG = 17;

    static final int PICTURE_EDIT_RESULT = 6;
    /**
     * Dialog ids for showDialog: PROVIDER_VIEWBY_DLG_ID is the network picker built in
     * onCreateDialog, and RESCAN_WIFI is the prompt shown when play_on is chosen with Wi-Fi
     * disabled.
     */
    private static final int PROVIDER_VIEWBY_DLG_ID = 1;
    private static final int RESCAN_WIFI = 19;

    // Unique Request Intent results
    static final int REQUEST_CODE = 1;
    static final int TAG_REQUEST_CODE = 2;
	static final int START_ACTIVITY_FOR_TIMELINE = 3;
    static final int REQUEST_CODE_EDITINFO = 7;
    static final int REQUEST_SETUP_BLUR = 8;

    /**
     * True while items are picked for batch actions; taps then toggle selection, and the title
     * shows the selected count instead of the item count.
     */
    protected boolean mIsMultiSelectMode = false;

    protected MenuInflater mInflater;

    protected GridView mGridView;

    protected int mOrientation;

    /**
     * When non-null, onResume skips the account checks, item taps open launchDlnaViewer instead of
     * the normal viewer, scroll ranges are forwarded to it, and populateScreenTitleCount uses its
     * count == 1 wording.
     */
    protected ISingleGroupPlugin mISingleGroupPlugin;

    /**
     * Created and added to the USER drip queue only when the first album delete is sent (message
     * 202). From then on every dripped call posts message 201, which finishes the activity.
     */
    private DrippableQueueListener mCallQueueListener;

    private static final String TAG = BGUtils.getCGTag("SnglGrpOnln");

    static final int MAX_TAGS_IN_TAG_BAR = 4;

    /**
     * Static, so one value is shared by every instance; onResume reloads it from the fromdashboard
     * intent extra. When true it forces a live fetch, hides delete, swaps in the friend album menu
     * and keeps the empty-state screen hidden.
     */
    private static boolean mIsLaunchFromDashboard = false;

    /**
     * Static copies of the media id and MIME type saved while the data check dialog was showing.
     * DELETE_DATA_CHECK_DIALOG reads them when a restored instance has no cursor helper yet.
     */
    private static String myUri = null;

    private static String myMimeType = null;

    private TextView groupCount;
    private TextView groupTitle;
    /**
     * Raw cursor behind mCursorHelper. createCursor wraps it when non-null, so it must be set to
     * null before a fresh query is wanted, as changeToTimespan and moveBackFromTimespan do.
     */
    protected Cursor mCursor;
    /**
     * Declared as TimeLineOnlineCursorHelper but holds a FriendFeedOnlineCursorHelper for content
     * location 3, and launchDlnaViewer casts it to DlnaOnlineCursorHelper. Its position arguments
     * are cursor rows, so folder positions are translated with getSelectedGroupIds before use.
     */
    protected TimeLineOnlineCursorHelper mCursorHelper;
    /**
     * Spinner shown while checkOnlineTask runs. removeDataCheckProgressDialog cancels it, and
     * onStop drops it.
     */
    private ProgressDialog mDataConnectivityDialog;
    /**
     * Opened by updateDeleteStatus, and dismissed on DELETE_DONE or in onDestroy.
     */
    private ProgressDialog mDeletingDialog;
    private TextView mGroupItemCount;
    private TextView mGroupName;
    ProgressDialog mMediaScanningDialog;
    Dialog mNewTagDialog;
    /**
     * One empty-state layout reused for no content, the account setup prompt and the add-account
     * prompt. Each caller rewrites its texts and the visibility of its child views.
     */
    private RelativeLayout mNoImages;
    private ProgressBar mProgressBar;
    /**
     * changeHeader points this field, mDivider and mProgressBar at either the full header's views
     * or the short header's views, so the same field can refer to different widgets over time.
     */
    protected ImageView mRefreshContent;
    protected SingleGroupOnlineAdapter mSingleGroupAdapter;
    private Button[] mTagButtons;
    private LinearLayout mTagPanel;
    /**
     * Tags that did not fit in the four tag buttons, as returned by the adapter's updateTagPanel.
     * launchMoreTagsScreen lists them.
     */
    private MediaCursorHelper.TagInfo[] moreTags;
    private NetworkListAdapter networkListAdapter;
    /**
     * Positions selected before a rotation, taken from NonConfigData. startCreateViewProcess
     * applies them to the new adapter when multi-select mode is restored.
     */
    int[] selectedItems;
    AutoCompleteTextView tagEdit;
    private TextView mTimePanel = null;
    /**
     * Set when the network selection changes. The next refreshAdapterView with a folder adapter
     * calls recreateFolders once and clears it.
     */
    protected boolean isRecreationRequired = false;

    /**
     * Set when the add-account screen is launched. The next onResume appends every supported
     * provider to mProviderDetailsList and clears it.
     */
    boolean mUpdateProviders = false;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;
    /**
     * Placeholder adapter for the flow view when there is no content. bBlankAdapterSet keeps
     * setMFVNullAdapter from installing it twice, and bindMainFrameElements clears the flag when
     * it hands a real adapter to the flow view.
     */
    private BlankAdapter mBlankAdapter = null;
    private boolean bBlankAdapterSet = false;
    /**
     * Position of the item or album whose delete dialog is open. It is saved as SELECTED_POSS and
     * passed back to deleteMedia or deleteAlbum in onResume to open the dialog again.
     */
    private int mPoss = 0;
    private DeleteHelper deleteHelper = null;
    private DeleteAlbumHelper deleteAlbumHelper = null;
    /**
     * Whether a delete dialog was open at pause or before a rotation; onResume opens the dialog
     * again from these flags.
     */
    private boolean isDeleteDialogShowing = false;
    private boolean isAlbumDeleteDialogShowing = false;
    private Dialog mAlbumDeleteDialog = null;
    protected ImageView mDivider = null;
    /**
     * Set by a flow view long press just before showContextMenu, so onCreateContextMenu keeps
     * mCurrentLongClickedPos instead of resetting it. onCreateContextMenu clears it again.
     */
    private boolean motoFlowLongPress = false;
    /**
     * Checkbox states of the network picker carried across a rotation. onPrepareDialog hands them
     * to the list adapter once and then clears the field.
     */
    private boolean[] mcheckedNetwork = null;
    protected TextView mSpinnerText = null;
    protected ImageView mTumbler = null;
    private TextView mDateLable = null;
    /**
     * One of the GlobalConfig STACK_GROUP_TYPE values. It picks the options menu resource, the
     * empty-state texts and whether getMediaLive fetches anything.
     */
    private int mGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    /**
     * Album or stack id of the group, passed to cursor queries, fetch requests and broadcast
     * matching. For the friend feed, createCursor reads it from the first cursor row.
     */
    private String mStackId = null;
    private String mStackTitle = null;
    /**
     * Providers shown in this group, each with an isChecked flag from the network picker. Entry 0
     * acts as the provider for album fetches and broadcast matching, so getMediaLive and
     * checkIfResponseForUs read index 0 without checking the size.
     */
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList = null;
    /**
     * 3 selects the friend feed path (FriendFeedOnlineCursorHelper over mIntentUri). Otherwise
     * getDataFromExtra reads it from the CONTENT_LOCATION extra.
     */
    private int mContentLocation = -1;
    /**
     * Bounds of the open folder in milliseconds; -1 means unbounded. handleItemClick sets them
     * when a folder is opened, and they are reset when the screen returns to the folder list.
     */
    private long mStartTimeMS = 0L;
    private long mEndTimeMS = 0L;
    /**
     * True while a single day, week or month folder is shown as a flat list. Back then returns to
     * the folders instead of leaving the screen.
     */
    private boolean mIsTimeSpan = false;
    /**
     * Grid layouts for the flat view (mCurrentSpec) and the folder view (mCurrentFolderSpec).
     * changeGridLayout computes them together, and they are handed to the adapter with
     * setLayoutSpec.
     */
    LayoutSpec mCurrentSpec = null;
    LayoutSpec mCurrentFolderSpec = null;
    private Uri mIntentUri = null;
    /**
     * True while a live album media fetch requested by getMediaLive is outstanding. showNoPictures
     * does nothing while it is set, and handleUpdatePhotosResponse clears it.
     */
    private boolean fetchRequestMade = false;
    int mFocusId = -1;
    /**
     * mLastClickedPos is the last tapped position, and mLastSelectedPos the last focused or first
     * visible one. mCurrentLongClickedPos is the position for the open context menu.
     * mLastUseCasePos is the folder that was opened, restored when the time span is left.
     */
    protected int mLastClickedPos = -1;
    protected int mLastSelectedPos = -1;
    protected int mCurrentLongClickedPos = -1;
    int mLastUseCasePos = -1;
    /**
     * True when this instance was built from retained data or is about to be replaced by a
     * rotation. onDestroy then leaves the cursor open for the next instance, and onResume rebuilds
     * the adapter for the timeline criteria once.
     */
    boolean isOrientationChange = false;
    /**
     * Stops the options menu delete from starting twice. It is cleared when the provider refuses
     * deletion or when updateDeleteStatus receives its first progress count.
     */
    public boolean deleteStarted = false;
    /**
     * Landscape tag bar visibility, toggled from the menu and written to preferences under
     * TAG_BAR_VISIBILITY.
     */
    boolean isTagsVisibleOnScreen = false;
    /**
     * Track registration so that onPause and onDestroy unregister each receiver at most once, and
     * onResume registers it at most once.
     */
    private boolean mIsSDCardRegistered = false;
    private boolean mIsOnlineDataRegistered = false;
    ProgressDialog mOnlineFetchingDialog = null;
    private String tag = null;
    /**
     * Set whenever mSingleGroupAdapter is replaced. bindMainFrameElements then passes the new
     * adapter to the flow view and clears the flag.
     */
    private boolean bIsNewAdapter = false;
    /**
     * Passed as sortCriteria to the album info and edit screens.
     */
    int mCurrentSortCriteria = GlobalConfig.ALBUM_SORT_BY_DATE;
    /**
     * STACK_GROUP_TIMELINE_STREAM shows every item in one list. DAY, WEEK and MONTH group items
     * into folders through StackGroupTimelineOnlineAdapter.
     */
    int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_STREAM;
    /**
     * Contact opened by view_contact. It stays -1 until parsed from the CONTACT_ID extra or looked
     * up from the friend feed row.
     */
    private long mContactId = -1L;
    /**
     * Range of positions that refreshScreen treats as visible. The scroll listeners and
     * initActivityData update it; the defaults cover -1 to 25.
     */
    private int mMinVisible = -1;
    private int mMaxVisible = 25;

    /**
     * onSaveInstanceState and onRestoreInstanceState spell out the same literal strings as these
     * keys, so renaming a key means changing both places.
     */
    private static final String IS_GROUPBY_SHOWING = "is_groupby_showing";

    private static final String IS_DEL_ALBUM_DIALOG_SHOWING = "IS_DEL_ALBUM_DIALOG_SHOWING";

    private static final int GROUPBY_DIALOG_ID = 2;

    private static final String SAVED_INSTANCE_GROUP_TYPE = "saved_instance_group_type";
    private static final String TAG_BAR_VISIBILITY = "TAG_BAR_VISIBILITY";
    /**
     * Saved so onRestoreInstanceState can show the group-by dialog again.
     */
    private boolean isGroupByShowing = false;

    private boolean isNetworkListShowing = false;

    /**
     * Parcelable delete progress saved under helperObject. onResume attaches it to this instance,
     * and onDestroy detaches it.
     */
    public DeleteStateHandler mDeleteState = null;

    /**
     * True when play_on came from the context menu, so the renderer gets mCurrentPos. False for
     * the options menu, which uses position 0.
     */
    private boolean mIsConextMenu = false;

    /**
     * Position chosen in onContextItemSelected. The play_on connectivity path and
     * onSaveInstanceState read it later.
     */
    protected int mCurrentPos = -1;

    /**
     * Created while the activity is constructed on the main thread, so every message runs there.
     * Receivers, dialogs, delete helpers and the drip queue listener post here instead of touching
     * the views directly. Several cases replace mSingleGroupAdapter or mCursorHelper, so code that
     * posts a message must not rely on the old objects afterwards.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[]{"mHandler()::handleMessage()"});
            }
            switch (msg.what) {
                case CHANGE_TIMELINE_CRITERIA:
                    // Leaving multi-select first keeps selections from carrying over into the
                    // rebuilt adapter.
                    stopMultiSelectMode();
                    changeTimelineOrder();
                    break;
                case CHANGE_GROUP_TYPE:
                    changeGroupType();
                    break;
                case EXIT_ACTIVITY:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
                    // Marks a folder adapter for recreateFolders before the cursor is replaced.
                    isRecreationRequired = true;
                    changeNetworkSelection();
                    break;
                // Posted 4 seconds after an UPDATE_PHOTOS broadcast (arg1 = 1) or an
                // UPDATE_PHOTOS_INTERMEDIATE broadcast (arg1 = 0). msg.obj carries the received
                // intent, and arg1 is passed on unchanged as the second argument.
                case REFRESH_WITH_REQUERY:
                    handleUpdatePhotosResponse((Intent) msg.obj, msg.arg1);
                    break;
                // Posted by updateDeleteStatus once deletion ends. Folder adapters are discarded,
                // so the following refreshAdapterView finds no adapter and rebuilds the folders
                // through startCreateViewProcess from the requeried cursor.
                case GlobalConfig.DELETE_DONE: {
                    stopMultiSelectMode();
                    mCursorHelper.requery();
                    if (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM && !mIsTimeSpan) {
                        cleanAdapter();
                        mSingleGroupAdapter = null;
                    }
                    // In stream and time-span views the existing adapter is refreshed in place
                    // instead of being rebuilt.
                    refreshAdapterView(-1);
                    if (mDeletingDialog != null) {
                        mDeletingDialog.dismiss();
                    }
                    // Deletion tracking ends here; onResume has no state left to re-attach.
                    mDeleteState = null;
                    break;
                }
                case DELETE_CANCELED:
                    mDeleteState = null;
                    break;
                // Connectivity was confirmed for play_on. The renderer is launched with the
                // options menu item (row 0) or the context menu item (mCurrentPos), and with the
                // providers currently selected.
                case DELETE_DATA_CHECK_DIALOG: {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, new Object[]{"DELETE_DATA_CHECK_DIALOG"});
                    }
                    removeDataCheckProgressDialog();
                    String tUri;
                    String tMimeType;
                    if (!mIsConextMenu) {
                        // A restored instance may reach here before its cursor helper exists; the
                        // static values saved in onSaveInstanceState are used then.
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
                    // Context menu play_on: the position stored in onContextItemSelected selects
                    // the item.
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
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, new Object[]{"DELETE_NO_DATA_CHECK_DIALOG"});
                    }
                    // The renderer is not launched; the spinner goes and a no-network toast
                    // appears.
                    removeDataCheckProgressDialog();
                    Toast.makeText(SingleGroupOnline.this, R.string.no_netaccess, Toast.LENGTH_LONG).show();
                    break;
                // deleteHelper was built on a ThreadPool thread by CreateDeleteHelper; starting it
                // here keeps its dialog on the main thread.
                case DELETE_HELPER_DIALOG:
                    deleteHelper.startDelete();
                    break;
                // From refreshScreen: arg1 is -1 for a whole-view refresh in portrait, or the list
                // position whose bitmap arrived in landscape.
                case GlobalConfig.REFRESH_WIDGET:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, new Object[]{"REFRESH_WIDGET"});
                    }
                    refreshAdapterView(msg.arg1);
                    break;
                case GlobalConfig.REFRESH_VIEW:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, new Object[]{"REFRESH_VIEW"});
                    }
                    refreshAdapterView(-1);
                    break;
                // Posted by MyCallQueueListener.queueDrip once any call on the USER queue drips
                // after an album delete was submitted.
                case 201:
                    finish();
                    break;
                // Album delete confirmed in deleteAlbum. arg1 is the cursor row whose provider,
                // user id and album id are sent. The queue listener is added only once per
                // instance.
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
     * Registered through BGUtils.registerSDCardReveiver in onResume; every broadcast it gets makes
     * it check storage again.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sdcardStatus = BGUtils.getSDCardStatus(SingleGroupOnline.this);
            // A non-null status string means storage is not usable, as in onResume. The view stops
            // drawing, the no-storage screen starts and the activity exits.
            if (sdcardStatus != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT"});
                }
                // Portrait hides the grid; landscape pauses the flow view instead, since only one
                // of the two exists.
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                } else if (mMotoFlowViewHelper != null) {
                    mMotoFlowViewHelper.onPause();
                    mMotoFlowViewResumed = false;
                }
                Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(SingleGroupOnline.this, NoSDCardintent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
            }
        }
    };

    /**
     * Hears UPDATE_PHOTOS, UPDATE_COMMENTS and UPDATE_PHOTOS_INTERMEDIATE, registered in onResume
     * with two filters. Responses for another provider, user or album are dropped by
     * checkIfResponseForUs.
     */
    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The request arguments arrive as a serialized ProviderUtils.ResponseHolder under the
            // request.args extra.
            ProviderUtils.ResponseHolder responseHolder = (ProviderUtils.ResponseHolder) intent
                    .getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
            if (!checkIfResponseForUs(responseHolder)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, new Object[]{"mOnlineContentReceiver()::!checkIfResponseForUs()"});
                }
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_PHOTOS")) {
                // The final photo update is acted on 4000 ms later through REFRESH_WITH_REQUERY,
                // with arg1 1 so the progress bar is removed.
                Message msg = Message.obtain();
                msg.what = REFRESH_WITH_REQUERY;
                msg.obj = intent;
                msg.arg1 = 1;
                mHandler.sendMessageDelayed(msg, 4000L);
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_COMMENTS")) {
                // Comment updates act at once and refresh only the item that changed.
                handleUpdateCommentsResponse(responseHolder, intent);
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE")) {
                Message msg = Message.obtain();
                msg.what = REFRESH_WITH_REQUERY;
                msg.arg1 = 0;
                msg.obj = intent;
                mHandler.sendMessageDelayed(msg, 4000L);
            }
        }
    };

    private MotoFlowListAdapter mMotoFlowAdapter = null;

    /**
     * Portrait grid taps; the flow view has its own listener, and both end in handleItemClick.
     */
    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[]{"onItemClick()::position=", position, "id=", id});
            }
            handleItemClick(position);
        }
    };

    /**
     * Keeps the adapter's current item and the time panel in step as keyboard focus moves through
     * the grid.
     */
    private AdapterView.OnItemSelectedListener mGridItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"onFrameClick:: pos=", position});
            }
            handleItemClick(position);
            // After the tap is handled, only the frame at that position is redrawn.
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);
        }
    };

    /**
     * Only the centred frame (getMainItemIndex) opens a context menu; long clicks on other frames
     * are ignored.
     */
    private MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener = new MotoFlowView.OnItemLongClickListener() {
        @Override
        public void onItemLongClick(int position) {
            if (mMotoFlowViewHelper != null) {
                if (mMotoFlowViewHelper.getMainItemIndex() == position) { // View
                    // Selected
                    mCurrentLongClickedPos = position;
                    motoFlowLongPress = true;
                    mMotoFlowViewHelper.showContextMenu();
                }
            }
        }
    };

    /**
     * Runs when a frame settles in the centre. It updates the selection, the tag bar visibility
     * and the tag buttons for that item.
     */
    private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener = new MotoFlowView.OnItemCenteredListener() {
        @Override
        public void onItemCentered(int position) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"onItemCentered:: pos=", position});
            }
            handleItemSelected(position);
            showHideTagInfoView();
            updateScreenInfo(position);
        }
    };
    
    /**
     * Same check as the long-click listener, for the flow view's long-press callback; this
     * instance is the one passed to initListeners.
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
     * Only queueDrip acts. It posts message 201, which finishes the activity once a queued call
     * has been dripped after an album delete.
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

	/**
	 * After the date label fades it is hidden, and the duration goes back to 1000 ms, since
	 * onResume sets 2000 ms for the first fade.
	 */
	private class LocalFadeOutAnimationListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
			mDateLable.setVisibility(View.INVISIBLE);
			mFadeOut.setDuration(1000);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Forwards context menu creation to the activity.
	 */
	private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
		    ContextMenu.ContextMenuInfo menuInfo) {
			SingleGroupOnline.this.onCreateContextMenu(menu, v,
			    menuInfo);
		}
	};

	private MotoFlowView.OnItemLongPressListener mMotoFlowItemLongPressListener = new MotoFlowView.OnItemLongPressListener() {
		public void onItemLongPress(int position) {
			if (mMotoFlowViewHelper.getMainItemIndex() == position) {
				mCurrentLongClickedPos = position;
				motoFlowLongPress = true;
				mMotoFlowViewHelper.showContextMenu();
			}
			return;
		}
	};

	private View.OnLongClickListener mMotoFlowLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			return true;
		}
	};

	/**
	 * False when there is nothing to show. bindMainFrameElements then hides the flow view and
	 * shows the empty state. refreshAdapterView turns it back on once the adapter has items.
	 */
	private boolean mMotoFlowVisibility = true;

	private LocalFadeOutAnimationListener mFadeOutAnimListener = new LocalFadeOutAnimationListener();

	private Animation mFadeOut = null;

	/**
	 * Called directly from the grid's idle scroll state, not posted; it starts the date label
	 * fade.
	 */
	private Runnable mLaunchFadeOutAnimation = new Runnable() {
		@Override
		public void run() {
			mDateLable.startAnimation(mFadeOut);
		}
	};

	/**
	 * Last scroll state reported by either view; isIdle answers from it.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * When set, onPause and onResume run a full refreshAdapterView and clear it; the grid's idle
	 * scroll state also clears it.
	 */
	private boolean mScrollDirty = false;

	/**
	 * Flow view scrolling hides the time panel and records the centred position. For a plugin it
	 * also turns that single position into a list-style visible window.
	 */
	private MotoFlowView.OnScrollListener mMotoFlowScrollListener = new MotoFlowView.OnScrollListener() {
		public void onScrollStateChanged(MotoFlowView arg0, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				if (mIsDestroyed) {
					break;
				}

				if (mISingleGroupPlugin == null) {
					break;
				}

				break;
			}
			}
		}

		public void onScroll(MotoFlowView arg0, int arg1) {
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "onScroll()::", (Integer) arg1);
			}

			// The time panel is hidden during a scroll; handleItemSelected fills it again when a
			// frame is centred.
			mTimePanel.setVisibility(View.GONE);

			mLastSelectedPos = arg1;
			// A centred frame at 10 makes the refresh window 6 to 15.
			mMinVisible = arg1 - 4;
			mMaxVisible = arg1 + 5;

			if (mISingleGroupPlugin != null) {
				int totalItemCount = mCursorHelper.getCount();
				int firstVisibleItem;
				int visibleItemCount;
				// the flow view shows at most five items ending at the current one
				if (arg1 >= 0 && arg1 < 5) {
					// Below position 5 the window starts at 0 and runs through the position,
					// so position 0 reports one visible item.
					firstVisibleItem = 0;
					visibleItemCount = arg1 + 1;
				} else {
					// From position 5 on, the window is the five items ending at the current one:
					// position 12 gives first 8 and count 5, covering 8 to 12.
					firstVisibleItem = arg1 + 1 - 5;
					visibleItemCount = 5;
				}
				mISingleGroupPlugin.onScroll(arg0, firstVisibleItem,
				    visibleItemCount, totalItemCount);
			}
			return;
		}
	};

	private boolean mIsPaused = true;

	/**
	 * Portrait grid scrolling records the visible range and updates the floating month label from
	 * the first visible item. It also forwards the range to a plugin.
	 */
	private AbsListView.OnScrollListener mGridScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		    int totolItemCount) {
			mLastSelectedPos = firstVisibleItem;
			mMinVisible = firstVisibleItem;
			// refreshScreen uses this range: with first 20 and 12 visible it spans 20 to 32.
			mMaxVisible = firstVisibleItem + visibleItemCount;

			if (mCursorHelper != null) {
				// In folder mode the first visible position is a folder. getSelectedGroupIds turns
				// it into the cursor position used for the date lookup and for the plugin call
				// below.
				if (mSingleGroupAdapter != null
					&& mSingleGroupAdapter.getCount() > 0
					&& mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
					int pos[] = {firstVisibleItem};
					pos = ((StackGroupTimelineOnlineAdapter)mSingleGroupAdapter).getSelectedGroupIds(pos);
					if (null != pos && pos.length > 0) {
						firstVisibleItem = pos[0];
					}
				}
				
			    long dateAdded = mCursorHelper.getDateAddedFromCursor(firstVisibleItem);
			    // A date of 0 or less hides the label.
			    if (dateAdded > 0) {
            		String date_text = DateFormat.format(
                		    	getResources().getString(R.string.MMMMMM_yyyy),
                		    	dateAdded).toString();
            		// The label changes only when the month text differs, so repeated scroll
            		// callbacks within one month leave it alone.
            		if ((mDateLable.getText() == null) || !date_text.equalsIgnoreCase(mDateLable.getText().toString())) {
            			mDateLable.setText(date_text);
            			mDateLable.setVisibility(View.VISIBLE);
            		}
			    } else {
            		mDateLable.setVisibility(View.GONE);
            	}
			}

			if (mISingleGroupPlugin != null) {
				mISingleGroupPlugin.onScroll(view, firstVisibleItem,
				    visibleItemCount, totolItemCount);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// IDLE starts the label fade and clears mScrollDirty. FLING shows the label again.
			// Other states only record mScrollState.
			mScrollState = scrollState;
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
				mScrollDirty = false;

				if (Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.i(TAG,
					    "onScrollStateChanged()::SCROLL_STATE_IDLE");
				}
				mLaunchFadeOutAnimation.run();
				break;
			}

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: {
			  	mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
			  	mDateLable.setVisibility(View.VISIBLE);
				break;
			}
			}
		}
	};

	/**
	 * Set just before this screen starts another activity, so onUserLeaveHint does not finish it;
	 * onResume clears it.
	 */
	protected boolean mStayAlive = false;

	/**
	 * Set first in onDestroy; refreshAdapterView returns at once when it is true.
	 */
	private boolean mIsDestroyed = false;

	/**
	 * Data changes refresh the flow view only in stream mode; in folder mode the observer does
	 * nothing.
	 */
	private DataSetObserver mSingleGroupOnlineDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mMotoFlowViewHelper != null && mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
				mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
			}

			return;
		}
	};

	
	/**
	 * change timeline order
	 */
	protected void changeTimelineOrder() {
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, "changeTimelineOrder() mCurrentTimelineCriteria=", mCurrentTimelineCriteria);
		}

		// Multi-select ends, and the long-click position resets to 0 for the new adapter.
		mIsMultiSelectMode = false;
		mCurrentLongClickedPos = 0;
		SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery",
		    Context.MODE_PRIVATE);

		if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
			cleanAdapter();
			mSingleGroupAdapter = new SingleGroupOnlineAdapter(
			    this.getApplicationContext(), this, mHandler, mCursorHelper, mCurrentTimelineCriteria,
			    prefs);

			registerObserver();
			bIsNewAdapter = true;
			changeGridLayout(true);
			mSingleGroupAdapter.setLayoutSpec(this.mCurrentSpec);
		} else {
			if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
				((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter)
				    .changeTimelineCriteria(mCurrentTimelineCriteria);
			} else {

				cleanAdapter();
				
				mSingleGroupAdapter = new StackGroupTimelineOnlineAdapter(
				    this, this, mHandler, mCursorHelper,
				    mCurrentTimelineCriteria, prefs);

				registerObserver();
				bIsNewAdapter = true;
			}

			changeGridLayout(false);
			mSingleGroupAdapter.setLayoutSpec(this.mCurrentFolderSpec);
		}

		// Lays out the grid again from the criteria alone. The time panel is hidden in both cases,
		// since it belongs to the time-span view.
		if ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY
		    || mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK 
		    || mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH)) {
			if (mTimePanel != null) {
				mTimePanel.setVisibility(View.GONE);
			}
			changeGridLayout(false);
		} else {
			if (mTimePanel != null) {
				mTimePanel.setVisibility(View.GONE);
			}

			changeGridLayout(true);
		}

		// Both branches above leave an adapter, so the count can be read before the null check
		// below.
		populateScreenTitleCount(mSingleGroupAdapter.getCount());

		if (mSingleGroupAdapter != null) {
			mSingleGroupAdapter.setOrientation(mOrientation);
		}

		// Passing true skips the extra flow view onResume that bindMainFrameElements does for a
		// first bind.
		bindMainFrameElements(mGroupType, true);
	}

	/**
	 * Opens one folder as a flat list, using the bounds, title and mIsTimeSpan that
	 * handleItemClick stored before posting MOVE_TO_TIMESPAN. The folder position is kept in
	 * mLastUseCasePos for the way back.
	 */
	private void changeToTimespan() {
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, "changeToTimespan() title=", mStackTitle);
		}


		mLastUseCasePos = mLastClickedPos;

		mIsMultiSelectMode = false;

		mCurrentLongClickedPos = 0;

		changeGridLayout(true);

		// The old helper stays open until the new cursor exists and is closed after the new
		// adapter is bound. Clearing both fields makes createCursor query with the time bounds
		// instead of wrapping the old cursor.
		TimeLineOnlineCursorHelper tempCursorHelper = this.mCursorHelper;
		mCursorHelper = null;
		mCursor = null;

		// On failure createCursor has already finished the activity or installed the blank
		// adapter; only the old helper is left to close.
		if (createCursor() == false) {
			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}
		} else {
			cleanAdapter();
			
			mSingleGroupAdapter = new SingleGroupOnlineAdapter(this, this,
			    mHandler, mCursorHelper, mCurrentTimelineCriteria,
			    getSharedPreferences("com.motorola.connectedgallery",
			        Context.MODE_PRIVATE));

			registerObserver();
			bIsNewAdapter = true;
			mSingleGroupAdapter.setLayoutSpec(this.mCurrentSpec);

			// Counts and title follow the folder's contents, and the title now shows the folder
			// title set by handleItemClick.
			populateScreenTitleCount(mSingleGroupAdapter.getCount());
			populateScreenTitle();

			if (mSingleGroupAdapter != null) {
				mSingleGroupAdapter.setOrientation(mOrientation);
			}

			bindMainFrameElements(mGroupType, true);

			// The time panel appears only while a time span is open.
			if (mTimePanel != null) {
				mTimePanel.setVisibility((!mIsTimeSpan ? View.GONE
				    : View.VISIBLE));
			}

			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}
		}
	}

	/**
	 * Chooses between the full stack header and the short header. In single view only the stream
	 * timeline outside a time span uses the full header; folder view always uses it. The three
	 * header fields are first pointed at the short header's views, then swapped for the full
	 * header's views where that header is used. The null checks test whether the short ones exist.
	 */
	public void changeHeader(boolean singleView) {
		RelativeLayout stackHeader = (RelativeLayout) findViewById(R.id.stack_header);
		RelativeLayout shortHeader = (RelativeLayout) findViewById(R.id.short_header);
		mRefreshContent = (ImageView) findViewById(R.id.refresh_short);
		mDivider = (ImageView) findViewById(R.id.divider_short);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress_short);

		if (singleView) {
			if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE
			    && mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM && !mIsTimeSpan) {
				if (stackHeader != null) {
					stackHeader.setVisibility(View.VISIBLE);
				}
				if (shortHeader != null) {
					shortHeader.setVisibility(View.GONE);
				}
        
        		if (mRefreshContent != null) {
					mRefreshContent = (ImageView) findViewById(R.id.refresh);
				}

				if (mDivider != null) {
					mDivider = (ImageView) findViewById(R.id.divider);
				}

				if (mProgressBar != null) {
					mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
				}
			} else {
				if (stackHeader != null) {
					stackHeader.setVisibility(View.GONE);
				}
				if (shortHeader != null) {
					shortHeader.setVisibility(View.VISIBLE);
				}
        
        		if (mRefreshContent != null) {
					// The refresh button hides while the download progress bar is showing; the
					// divider is shown only together with the button.
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						mRefreshContent.setVisibility(View.GONE);
					} else {
						mRefreshContent.setVisibility(View.VISIBLE);
						if (mDivider != null) {
							mDivider.setVisibility(View.VISIBLE);
						}
					}
        
        			// The click listener is set again on each call, because mRefreshContent may
        			// now be a different widget.
        			mRefreshContent.setOnClickListener(new View.OnClickListener() {
               		@Override
               		public void onClick(View v) {
                  		displayProgressBar();
                  		getMediaLive(true);
               		}
        			});
				}
        
				if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE
				    && mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
					groupTitle = (TextView) findViewById(R.id.item_name);
					groupCount = (TextView) findViewById(R.id.item_number);
				}

        		// Tag groups have no refresh, so both the button and the divider are hidden.
        		if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS){
	 				if (mRefreshContent != null) {
						mRefreshContent.setVisibility(View.GONE);
	 				}

	 				if (mDivider != null) {
						mDivider.setVisibility(View.GONE);
					}
        		}
			}

			// Restores the default selector saved by initActivityUI or by the first switch to
			// folder view.
			if (mSingleViewSelector != null) {
				mGridView.setSelector(mSingleViewSelector);
				mGridView.setDrawSelectorOnTop(true);
			}
		} else {
			if (stackHeader != null) {
				stackHeader.setVisibility(View.VISIBLE);
			}
			if (shortHeader != null) {
				shortHeader.setVisibility(View.GONE);
			}
			if (mRefreshContent != null) {
				mRefreshContent = (ImageView) findViewById(R.id.refresh);
			}
			if (mDivider != null) {
				mDivider = (ImageView) findViewById(R.id.divider);
			}
			if (mProgressBar != null) {
				mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
			}

			// Saves the default selector once, before folder view replaces it with
			// stack_list_selector.
			if (mSingleViewSelector == null) {
				mSingleViewSelector = mGridView.getSelector();
			}

			mGridView.setSelector(R.drawable.stack_list_selector);
			mGridView.setDrawSelectorOnTop(false);
		}
	}

	/**
	 * adjust GridView layout according to Single group or folder view
	 */
	public void changeGridLayout() {
		if ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY
		    || mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK 
		    || mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH)) {
			changeGridLayout(false);
		} else {
			changeGridLayout(true);
		}
	}

	/**
	 * Does nothing in landscape, where mGridView is null. The specs are computed once; both are
	 * recomputed if either is missing or not yet computed.
	 */
	public void changeGridLayout(boolean singleView) {
		if (mGridView != null) {
			changeHeader(singleView);

			if (mCurrentSpec == null || !mCurrentSpec.layoutComputed
			    || mCurrentFolderSpec == null || !mCurrentFolderSpec.layoutComputed) {
				mCurrentSpec = LayoutSpec
				    .computeGridLayoutSpec(this.getApplicationContext());
				mCurrentFolderSpec = LayoutSpec
				    .computeFolderGridLayoutSpec(this.getApplicationContext());
			}

			if (!singleView) {
				mGridView.setNumColumns(mCurrentFolderSpec.mColumns);
				mGridView.setColumnWidth(mCurrentFolderSpec.mCellWidth);
				mGridView.setHorizontalSpacing(mCurrentFolderSpec.mCellSpacing);
				mGridView.setVerticalSpacing(mCurrentFolderSpec.mCellSpacing);
				// Folder padding: the spec's left edge minus the gridview_lefttpadding dimension
				// on the left, and the spec's right edge on the right.
				mGridView.setPadding(
				    mCurrentFolderSpec.mLeftEdgePadding - getResources().getDimensionPixelSize(R.dimen.gridview_lefttpadding),
				    mGridView.getPaddingTop(), mCurrentFolderSpec.mRightEdgePadding,
				    mGridView.getPaddingBottom());
			} else {
				mGridView.setNumColumns(
				mCurrentSpec.mColumns);
				mGridView.setColumnWidth( mCurrentSpec.mCellWidth);
				mGridView.setHorizontalSpacing(
				mCurrentSpec.mCellSpacing);
				mGridView.setVerticalSpacing(
				mCurrentSpec.mCellSpacing);
				// Flat view padding takes one cell spacing off each edge and adds
				// Singlegrp_gridview_lefttpadding on the left: with edges 10, spacing 4 and that
				// dimension 2, left is 8 and right is 6.
				mGridView.setPadding(
				mCurrentSpec.mLeftEdgePadding
				        - mCurrentSpec.mCellSpacing + getResources().getDimensionPixelSize(R.dimen.Singlegrp_gridview_lefttpadding),
			   mGridView.getPaddingTop(),
				  mCurrentSpec.mRightEdgePadding
				        - mCurrentSpec.mCellSpacing,
				    mGridView.getPaddingBottom());
			}
		}
	}

	/**
	 * Leaves a time span. The bounds are cleared so createCursor queries the whole group. The flat
	 * or folder adapter is rebuilt the same way changeTimelineOrder does it, the title goes back
	 * to the spinner, and the grid reselects the folder that was opened.
	 */
	private void moveBackFromTimespan() {
		mIsTimeSpan = false;
		mEndTimeMS = -1;
		mStartTimeMS = -1;
		TimeLineOnlineCursorHelper tempCursorHelper = this.mCursorHelper;
		mCursorHelper = null;
		mCursor = null;
		if (createCursor() == false) {
			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}
		} else {
		  	
			// Same adapter choice as changeTimelineOrder: a flat adapter for stream, otherwise the
			// folder adapter, reused when one exists.
			SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery",
				    Context.MODE_PRIVATE);

			if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
				cleanAdapter();
				
				mSingleGroupAdapter = new SingleGroupOnlineAdapter(
					    this, this, mHandler, mCursorHelper, mGroupType,
					    prefs);

				registerObserver();
				bIsNewAdapter = true;
				changeGridLayout(true);
				mSingleGroupAdapter.setLayoutSpec(this.mCurrentSpec);
			} else {
				if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
					((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter)
					    .changeTimelineCriteria(mCurrentTimelineCriteria);
				} else {

					cleanAdapter();
					
					mSingleGroupAdapter = new StackGroupTimelineOnlineAdapter(
					    this, this, mHandler, mCursorHelper,
					    mCurrentTimelineCriteria, prefs);

					registerObserver();
					bIsNewAdapter = true;
				}

				changeGridLayout(false);
				mSingleGroupAdapter.setLayoutSpec(this.mCurrentFolderSpec);
			}

			// Cleared so the next time span starts without the old folder title. With mIsTimeSpan
			// now false, populateScreenTitle shows the spinner where one exists.
			mStackTitle = null;

			populateScreenTitle();

			populateScreenTitleCount(mSingleGroupAdapter.getCount());

			if (mSingleGroupAdapter != null) {
				mSingleGroupAdapter.setOrientation(mOrientation);
			}

			bindMainFrameElements(mGroupType, true);

			// The old helper is closed only after the new adapter is bound to its replacement.
			if (tempCursorHelper != null) {
				tempCursorHelper.closeCursor();
			}

			if (mTimePanel != null) {
				mTimePanel.setVisibility((!mIsTimeSpan ? View.GONE
				    : View.VISIBLE));
			}

			// Returns the grid to the folder opened in changeToTimespan; the flow view branch does
			// nothing.
			if (mGridView != null) {
				mGridView.setSelection(mLastUseCasePos);
			} else if (mMotoFlowViewHelper != null) {
			}
		}
	}

    /**
     * Synchronized together with onDestroy, so a refresh cannot interleave with teardown. A
     * missing adapter means the view was never built, and it is built now. position -1 asks for a
     * whole-view refresh including the counts. Any other value redraws only that flow view frame.
     */
    protected synchronized void refreshAdapterView(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
            // A time span that became empty, for example after its last item was deleted, drops
            // back to the folder list.
            if (mCursorHelper.getCount() == 0 && mIsTimeSpan) {
                moveBackFromTimespan();
                return;
            }


            // A network change flagged earlier makes the folder adapter rebuild its folders once.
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
                // The flow view is redrawn per frame through its helper, and its counts change
                // only on a whole-view refresh. The grid is redrawn through the adapter, with the
                // count updated every time.
                if (mSingleGroupAdapter != null) {
                    if (mMotoFlowViewHelper != null) {
                        mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);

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
                    // Progress visible: divider shown, refresh hidden. Multi-select without
                    // progress: both hidden. Otherwise both are shown, except for tag groups,
                    // which have no refresh.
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
                    if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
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
     * The parent activity when this runs embedded in an activity group, otherwise this. It is used
     * to route views and to decide when the screen may finish itself.
     */
    private Activity getResolverActivity() {
        Activity resolver = getParent();

        return (resolver != null ? resolver : this);
    }

    /**
     * initActivityData must run first: it sets mGroupType and the restored fields that
     * initActivityUI and changeGridLayout read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"onCreate() SingleView"});
        }

        initActivityData(savedInstanceState);

        initActivityUI();

        // Change View
        changeGridLayout();
        // Resets static flags that are shared with the activity group and with other instances.
        MotoGalleryActivityGroup.sHideSingleGroupTimeView = false;
        mIsLaunchFromDashboard = false;

    }

    /**
     * Pressing home finishes a standalone instance unless it is launching one of its own screens
     * (mStayAlive). When embedded, the parent decides.
     */
    @Override
    protected void onUserLeaveHint() {
        Activity mResolverActivity = getResolverActivity();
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

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"onCreate() mOrientation=", mOrientation});
        }
        // Hide Title Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Create / bind controls for landscape mode
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.singlegroup_layout);
            mTumbler = (ImageView) findViewById(R.id.tumbler);
            mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
            mProgressBar.setVisibility(View.GONE);

            mRefreshContent = (ImageView) findViewById(R.id.refresh);
            mRefreshContent.setVisibility(View.VISIBLE);
            // A tap forces a live refresh; the progress bar replaces the button until a response
            // arrives.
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
            // Four buttons, matching MAX_TAGS_IN_TAG_BAR. Each one carries a
            // MediaCursorHelper.TagInfo as its view tag.
            mTagButtons = new Button[4];
            mTagButtons[0] = (Button) mTagPanel.findViewById(R.id.tag_1);
            mTagButtons[1] = (Button) mTagPanel.findViewById(R.id.tag_2);
            mTagButtons[2] = (Button) mTagPanel.findViewById(R.id.tag_3);
            mTagButtons[3] = (Button) mTagPanel.findViewById(R.id.tag_4);
            View.OnClickListener tagListner = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaCursorHelper.TagInfo tagViewInfo = (MediaCursorHelper.TagInfo) v.getTag();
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
            // Only timeline groups show the spinner, and the tumbler follows it.
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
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
            // The adapter may still be null here; bindMainFrameElements hands the real adapter
            // over later through setNewAdapter.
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

            // Portrait uses list_num for the count and also sets groupTitle and groupCount below;
            // populateScreenTitleCount writes to both.
            mGroupItemCount = (TextView) findViewById(R.id.list_num);
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);

            // Saved so changeHeader can put the default selector back after folder view replaces
            // it.
            mSingleViewSelector = mGridView.getSelector();
            mDateLable = (TextView) findViewById(R.id.date_lable);

            groupTitle = (TextView) findViewById(R.id.item_name);
            groupCount = (TextView) findViewById(R.id.item_number);

            // Change View
            changeGridLayout();

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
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

            // The date label fades out after scrolling stops, and the listener hides it at the
            // end.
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
        NonConfigData NCDData = (NonConfigData) getLastNonConfigurationInstance();
        if (NCDData == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[]{"onCreate() NCDData==null"});
            }

            getDataFromExtra();

            if (savedInstanceState == null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, new Object[]{"onCreate() savedInstanceState==null"});
                }
            }
            if (savedInstanceState != null) {
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE)
                {
                    // 20 is the fallback when the bundle has no saved group type.
                    mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);
                }

            }
        } else {
            if (NCDData.NCDcursor != null) {
                NCDData.NCDcursor.close();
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

            // A window around the restored position: position 30 gives 25 to 50.
            mMinVisible = mLastSelectedPos - 5;
            mMaxVisible = mLastSelectedPos + 20;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[]{"onCreate() mLastSelectedPos=", mLastSelectedPos});
                Logger.i(TAG, new Object[]{"mGroupType=", mGroupType, " isMultiSelectMode=", mIsMultiSelectMode});
                Logger.i(TAG, new Object[]{"mStackId=", mStackId, " mContentLocation=" + mContentLocation});
            }

            if (null != selectedItems) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
        // Providers are matched by name only, so a second account for a listed provider is not
        // added, and each added provider starts checked. Example: a list holding A, with A and B
        // supported, gets B appended.
        ArrayList<ProviderDetails> list = BGUtils.getSupportedProviders(this);
        ArrayList<String> providers = new ArrayList<>();
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            providers.add(mProviderDetailsList.get(i).provider);
        }
        for (ProviderDetails p : list) {
            if (!providers.contains(p.provider)) {
                ProviderDetailsOptions providerDetailsOptions = new ProviderDetailsOptions(p.provider, p.providerUserId,
                        true);
                mProviderDetailsList.add(providerDetailsOptions);
            }
        }
    }

    /**
     * Decides whether an album broadcast belongs to this screen by comparing it with provider
     * entry 0 and mStackId; true means the response is handled.
     */
    private boolean checkIfResponseForUs(ProviderUtils.ResponseHolder responseHolder) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"checkIfResponseForUs()::providerUserId=", responseHolder.providerUserId,
                    " provider=", responseHolder.provider, " providerAlbumId=", responseHolder.providerAlbumId});
        }

        boolean resultFlag = true;
        ProviderDetails pd = mProviderDetailsList.get(0);
        String mProviderUserId = pd.providerUserId;
        String mProvider = pd.provider;

        // Timeline screens match on the provider user id alone, ignoring case.
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
            if (!mProviderUserId.equalsIgnoreCase(responseHolder.providerUserId)) {
                resultFlag = false;
            }
        } else if (responseHolder.providerAlbumId == null) {
            if (!(mStackId == null && mProvider.equalsIgnoreCase(responseHolder.provider))) {
                resultFlag = false;
            }
        } else {
            // A response without a user id matches only when this screen's user id is also null
            // and the provider is the same.
            if (responseHolder.providerUserId == null) {
                if (!(mProviderUserId == null && mProvider.equalsIgnoreCase(responseHolder.provider))) {
                    resultFlag = false;
                }
            } else {
                // A full response needs the same user and provider, plus either the provider
                // string youtube (any album) or the same album id. Example: user u1 with provider
                // youtube matches every album of u1; for another provider, the album id must also
                // equal mStackId.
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

    /**
     * Redraws only the item whose comments changed, found by its provider media id, and only when
     * the status is SUCCESS.
     */
    private void handleUpdateCommentsResponse(ProviderUtils.ResponseHolder responseHolder, Intent intent) {
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"handleUpdateCommentsResponse()::status=", status});
        }

        if (status.equals("SUCCESS")) {
            if (mSingleGroupAdapter != null) {
                refreshAdapterView(mSingleGroupAdapter.getPositionFromMediaId(responseHolder.providerMediaId));
            }
        }
    }

    /**
     * Runs 4 s after a photo broadcast. removeProgress is 1 for the final UPDATE_PHOTOS and 0 for
     * an intermediate one, so only the final response hides the progress bar. On failure, the
     * status text itself is toasted and an empty group shows the empty state. On success, the
     * cursor is requeried and the view refreshed or built.
     */
    private void handleUpdatePhotosResponse(Intent intent, int removeProgress) {

        // Cleared first so showNoPictures, which does nothing while a fetch is pending, can act
        // below.
        fetchRequestMade = false;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"handleUpdatePhotosResponse()"});
        }
        if (1 == removeProgress) {
            removeProgressBar();
        }
        
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"mOnlineContentReceiver()::status=", status});
        }
        if (!status.equals("SUCCESS")) {
            if (mCursorHelper != null && mCursorHelper.getCount() == 0) {
                mNoImages.setVisibility(View.VISIBLE);
                // Friend albums get their own message, with the group's title as header.
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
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
            // A closed helper is skipped; nothing changes when the helper is gone.
            if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                mCursorHelper.requery();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, new Object[]{"mOnlineContentReceiver()::mCursorHelper::count=", mCursorHelper.getCount()});
                }
                if (mCursorHelper.getCount() == 0) {
                	mNoImages.setVisibility(View.VISIBLE);
                	if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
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
                // When opened from the dashboard, the requested item becomes the selected
                // position; only positions above 0 replace mLastSelectedPos.
                boolean isDashboard = getIntent().getBooleanExtra("fromdashboard", false);
                if (isDashboard) {
                    String tProviderMediaId = getIntent().getStringExtra("PROVIDER_MEDIA_ID");
                    if (null != tProviderMediaId && !"".equals(tProviderMediaId)) {
                        int position = mCursorHelper.getPositionForMediaID(tProviderMediaId);
                        if (position > 0) {
                            mLastSelectedPos = position;
                        }
                    }
                }
                // Refreshes an existing adapter, or builds the first one now that rows exist.
                if (mSingleGroupAdapter != null)
                     refreshAdapterView(-1);
                 else
                     startCreateViewProcess();
                }
            }
        }
    }

    /**
     * Chooses between the group spinner and a fixed title. Without a spinner, or inside a time
     * span, the spinner and tumbler hide and the stack title is shown. Otherwise the spinner and
     * tumbler show and the titles hide. The static mIsTimeSpanSinglegroup flag tells the activity
     * group which mode is active.
     */
    protected void populateScreenTitle() {
        if (mSpinnerText == null || mIsTimeSpan) {
            if (mSpinnerText != null) {
                mSpinnerText.setVisibility(View.INVISIBLE);
            }
            if (mTumbler != null) {
                mTumbler.setVisibility(View.INVISIBLE);
            }

            // In landscape the sort button also hides during a time span and returns with the
            // spinner.
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                hideGroupLayout();
            }

            MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = true;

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

    /**
     * Checks connectivity off the main thread for play_on and reports the result through mHandler.
     */
    private class checkOnlineTask extends AsyncTask<Void, Void, Boolean> {

    	@Override
        protected Boolean doInBackground(Void... params) {
    		return BGUtils.isConnected(getApplicationContext());
    	}
    	
    	@Override
        protected void onPostExecute(Boolean result) {
    		// 16: no connectivity, 15: connected
    		if(!result)
    			mHandler.sendEmptyMessage(DELETE_NO_DATA_CHECK_DIALOG);
    		else
    			mHandler.sendEmptyMessage(DELETE_DATA_CHECK_DIALOG);
    	}
    }

    /**
     * Writes the item count unless multi-select is showing a selected count. Folder mode outside a
     * time span counts days, weeks or months instead of items. With a plugin, 1 is singular and
     * anything else plural, so 0 reads as plural. Without one, only counts above 1 are plural, so
     * 0 reads as singular.
     */
    protected void populateScreenTitleCount(int count) {
        if (!mIsMultiSelectMode) {
        	int ress = R.string.count_items;
        	int res = R.string.count_item;

            if (mGroupItemCount != null) {
            	if (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM && !mIsTimeSpan) {
            		if(mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY){
            			ress = R.string.count_days;
            			res = R.string.count_day;
            		}
            		else if(mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK){
            			ress = R.string.count_weeks;
            			res = R.string.count_week;
            		}
            		else if(mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH){
            			ress = R.string.count_months;
            			res = R.string.count_month;
            		}
                }
            	
            	mGroupItemCount.setVisibility(View.VISIBLE);
                
                if(mISingleGroupPlugin != null){
            	if (count == 1) {
                    mGroupItemCount.setText(getResources().getString(res,count));
                } else {
                	mGroupItemCount.setText(getResources().getString(ress,count));
                }
                } else {
                	mGroupItemCount.setText(getResources().getString(count > 1 ? ress : res, count));
                }
            }

            if (groupCount != null) {
            	groupCount.setVisibility(View.VISIBLE);
            	if(mISingleGroupPlugin != null){
                	if (count == 1) {
                		groupCount.setText(getResources().getString(res,count));
                	} else {
                		groupCount.setText(getResources().getString(ress,count));
                	}
                } else {
                	groupCount.setText(getResources().getString(count > 1 ? ress : res, count));
                }
            }
        }
    }

    /**
     * Shows the selected count in whichever count views exist.
     */
    protected void populateMultiSelectCounter(int count) {
        // Multiple items selected
        if (mGroupItemCount != null) {
            mGroupItemCount.setVisibility(View.VISIBLE);
            mGroupItemCount.setText(getResources().getString(R.string.num_selected, count));
        }

        if (groupCount != null) {
            groupCount.setText(getResources().getString(R.string.num_selected, count));
        }
    }

    /**
     * Android calls this after onCreate and before onResume, so the delete dialog flags set here
     * are acted on in onResume. The tag dialog is rebuilt at once with its saved text, and the
     * group-by dialog is shown again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRestoreInstanceState()");
        }

        super.onRestoreInstanceState(savedInstanceState);

        if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE)
        	mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);
        
        
        if(savedInstanceState.getBoolean("IS_TAGDIALOG_SHOWING")){
        	tag = savedInstanceState.getString("TAG_TEXT"); 
    		addTag(tag);
        }
        // Only the flag and position are restored; onResume rebuilds the delete dialog from them.
        if(savedInstanceState.getBoolean("IS_DEL_DIALOG_SHOWING")){
        	isDeleteDialogShowing = true;
        	mPoss = savedInstanceState.getInt("SELECTED_POSS");
        }else{
        	isDeleteDialogShowing = false;
        }
        if(savedInstanceState.getBoolean("IS_DEL_ALBUM_DIALOG_SHOWING")){
        	isAlbumDeleteDialogShowing = true;
        	mPoss = savedInstanceState.getInt("SELECTED_POSS");
        }else{
        	isAlbumDeleteDialogShowing = false;
        }
            if(savedInstanceState.getBoolean("is_groupby_showing")){
        	isGroupByShowing = true;
        	showDialog(GROUPBY_DIALOG_ID);
        }

        // getInt returns 0 when the key is missing.
        mCurrentTimelineCriteria = savedInstanceState.getInt("current_timeline_criteria");
        
        // A delete that was running before the save continues to report into mDeleteState after
        // onResume attaches it.
        if(savedInstanceState.getParcelable("helperObject")!= null){
        mDeleteState = (DeleteStateHandler) savedInstanceState.getParcelable("helperObject"); 
        }
        // Shows the data check spinner again and keeps the item identity in static fields for
        // DELETE_DATA_CHECK_DIALOG. Unlike displayDataCheckProgressBar, this spinner can be
        // cancelled.
        if(savedInstanceState.getBoolean("IS_SHOWING")){
			
			mDataConnectivityDialog = ProgressDialog.show(this, null,
            		getString(R.string.check_data_connection), true, true);		
			myUri = savedInstanceState.getString("URI");
			myMimeType = savedInstanceState.getString("MIMETYPE");
        	
		}
    }

  

	/**
	 * Bundles the live state, including the open cursor, for the instance created after a
	 * rotation. Setting isOrientationChange keeps onDestroy from closing that cursor; the next
	 * instance closes it in initActivityData.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRetainNonConfigurationInstance()");
        }

        isOrientationChange = true;
        
        // The picker's current checkboxes are captured only while it is open.
        if(isNetworkListShowing && networkListAdapter != null){
        	mcheckedNetwork = networkListAdapter.getNwCheckedList(); //to get the last selected provider item(s) for orientation change
        }
        
        
        final NonConfigData NCDData = new NonConfigData(mGroupType, mStackId, mProviderDetailsList, mStackTitle,
                                            mContentLocation, mStartTimeMS, mEndTimeMS, mCursor, mIntentUri,
                                                mLastSelectedPos, mLastClickedPos, mIsMultiSelectMode,
                                                mSingleGroupAdapter == null ? null : mSingleGroupAdapter.getSelectedList(), mIsTimeSpan, mContactId, mcheckedNetwork);
               
        return NCDData;
    }

    /**
     * Saves what onRestoreInstanceState and onResume need to reopen dialogs and restore the
     * timeline criteria.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onSaveInstanceState()::mGroupType=", mGroupType);
        }

        super.onSaveInstanceState(outState);
        outState.putInt("saved_instance_group_type", mGroupType);
        
        // An open tag dialog is saved with its current text so addTag can rebuild it.
        if(mNewTagDialog != null && mNewTagDialog.isShowing()){
        	outState.putBoolean("IS_TAGDIALOG_SHOWING", true);
        	outState.putString("TAG_TEXT", tagEdit.getText().toString());
        	}
        if(deleteHelper != null  && deleteHelper.mDialog != null &&   deleteHelper.mDialog.isShowing()){
        	outState.putInt("SELECTED_POSS", mPoss);
        	outState.putBoolean("IS_DEL_DIALOG_SHOWING", true);
        }else{
        	outState.putBoolean("IS_DEL_DIALOG_SHOWING", false);
        }
        if(mAlbumDeleteDialog != null  && mAlbumDeleteDialog.isShowing()){
        	outState.putInt("SELECTED_POSS", mPoss);
        	outState.putBoolean("IS_DEL_ALBUM_DIALOG_SHOWING", true);
        }else{
        	outState.putBoolean("IS_DEL_ALBUM_DIALOG_SHOWING", false);
        }
        
        outState.putInt("current_timeline_criteria", mCurrentTimelineCriteria);
        outState.putBoolean("is_groupby_showing", isGroupByShowing);

        if(mDeleteState != null)
        outState.putParcelable("helperObject", mDeleteState);
        // The item identity for the pending play_on is saved: row 0 for the options menu,
        // mCurrentPos for the context menu.
        if(mDataConnectivityDialog != null && mDataConnectivityDialog.isShowing()){
        	outState.putBoolean("IS_SHOWING", true);
        	if(!mIsConextMenu){
        		outState.putString("URI", mCursorHelper.getMediaIDFromCursor(0));
        		outState.putString("MIMETYPE", mSingleGroupAdapter.getMimeTypeForPosition(0));
        	}else{
        		outState.putString("URI", mCursorHelper.getMediaIDFromCursor(mCurrentPos));
        		outState.putString("MIMETYPE", mSingleGroupAdapter.getMimeTypeForPosition(mCurrentPos));
        	}
        	
        }
    }

    
    

    /**
     * Reads the group from the launching intent. A friend feed album view only sets content
     * location 3 and the group type, then returns; createCursor fills its stack id and provider
     * from the first cursor row. Otherwise the identifying extras, time bounds and provider list
     * are all read.
     */
    private void getDataFromExtra() {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mIntentUri = intent.getData();
        mProviderDetailsList = new ArrayList<ProviderDetailsOptions>();

        String action = intent.getAction();
        if ("com.motorola.blurgallery.ACTION_ALBUM_VIEW".equals(action)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "action= ", action.toString());
            }
            // if it is a Friend Feed loc!!
            if (mIntentUri != null && "com.motorola.blur.friendfeed".equals(mIntentUri.getAuthority())) {
                mContentLocation = 3;
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS;

                return;
            }
        }
        
          
        mGroupType = extras.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
        mStackId = extras.getString("ID");
        mStackTitle = extras.getString("TITLE");
        // A CONTACT_ID that is not a number leaves mContactId at -1.
        String contactStr = extras.getString("CONTACT_ID");
        
        if(StringUtils.isNotEmpty(contactStr)){
            try {
                mContactId = Long.parseLong(contactStr);
            } catch(NumberFormatException nfe) {
                //ignore
            }
        }
        // Outside the friend feed the caller's CONTENT_LOCATION is kept; 2 (online) by default.
        mContentLocation = extras.getInt("CONTENT_LOCATION", 2);
        mStartTimeMS = extras.getLong("START_TIME", -1);
        mEndTimeMS = extras.getLong("END_TIME", -1);
        // A time span exists when the bounds differ: START_TIME 1000 and END_TIME 2000 give true,
        // while both missing give -1 and -1, so false.
        mIsTimeSpan = mStartTimeMS != mEndTimeMS;

        // getting the extra from intent
        ArrayList<ProviderDetails> providerList = extras.getParcelableArrayList("PROVIDER_LIST");
        
        getProviderDetailsList(providerList);
        
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                if (mProviderDetailsList != null) {
                    for (int i = 0; i < mProviderDetailsList.size(); i++) {
                        ProviderDetails providerDetails = mProviderDetailsList.get(i);
                        if (Logger.isLoggable(TAG, Log.DEBUG)){
                            Logger.i(TAG, 
                                     "getDataFromExtra() mProvider=", providerDetails.provider,
                                     "UserId =", providerDetails.providerUserId);
                    }
                }
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,
                         "getDataFromExtra() mGroupType=", mGroupType,
                         " mStackId=", mStackId,
                         "mContentLocation=", mContentLocation,
                         "mStartTimeMS = ", mStartTimeMS,
                         "mEndTimeMS = ", mEndTimeMS);
            }
            if (mStackTitle != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getDataFromExtra() mStackTitle=", mStackTitle);
            }
            if (mStackId != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getDataFromExtra() mStackId=", mStackId);
            }
        }
    }

    
    /**
     * A missing or empty extra means every supported provider, each checked. Otherwise each passed
     * provider is appended as checked to the list getDataFromExtra has just created.
     */
    protected void getProviderDetailsList(ArrayList<ProviderDetails> arrayList) {
    	
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getProviderDetailsList()");
        }
    	
    	if (arrayList == null || arrayList.size() <= 0) {
        	//when nothing is passed in Extra
        	
        	if (Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.v(TAG,"getProviderDetailsList() Nothing is passed in Extra ");
            }
        	
        	ArrayList<ProviderDetails> ProviderDetailsList = BGUtils.getSupportedProviders(this);

    		mProviderDetailsList = new ArrayList<ProviderDetailsOptions>();   		
    		
	    		for (ProviderDetails providerDetails : ProviderDetailsList) {
	    			ProviderDetailsOptions providerDetailsOptions =new ProviderDetailsOptions(providerDetails.provider, providerDetails.providerUserId, true);  			    			  			    					
	    			mProviderDetailsList.add(providerDetailsOptions);	    			
	    		}
        
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getProviderDetailsList() count=", arrayList.size());
            }
            for (ProviderDetails pd : arrayList) {
                ProviderDetailsOptions pdo =new ProviderDetailsOptions(pd.provider, pd.providerUserId, true);
                mProviderDetailsList.add(pdo);
            }
        }        
    }

    // -----------------------------CHANGE GROUP TYPE------------------------------/

    private void changeGroupType() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeGroupType() mGroupType=", mGroupType);
        }
    }

    /**
     * Ignored during multi-select. The grid supplies the position through AdapterContextMenuInfo.
     * Otherwise the position from a flow view long press is kept; in landscape without a preceding
     * long press it becomes -1 and no menu is built.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo pos) {
        if (!mIsMultiSelectMode) {
            // Without a long press from the flow view, start with no clicked position
            if (mMotoFlowViewHelper != null && !motoFlowLongPress) {
                mCurrentLongClickedPos = -1;
            }
            motoFlowLongPress = false;

            AdapterView.AdapterContextMenuInfo tPos = (AdapterView.AdapterContextMenuInfo) pos;
            if (null != tPos) {
                mCurrentLongClickedPos = tPos.position;
            }
			
            if (mCurrentLongClickedPos >= 0) {
                if (mInflater == null)
                    mInflater = getMenuInflater();
               
                // Stream and time-span views get a per-item menu chosen by MIME type; folder views
                // get the album menu.
                if ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM ||
                		mIsTimeSpan)) {
                	// Set contextMenu
	                int mimeType = mSingleGroupAdapter.getMimeTypeIntForPosition(mCurrentLongClickedPos);	
	                if (Logger.isLoggable(TAG, Log.DEBUG)) {
	                    Logger.i(TAG, "onCreateContextMenu()::mCurrentLongClickedPos=",
	                    		mCurrentLongClickedPos, " mimeType= ", mimeType, " mContentLocation=" + mContentLocation);
	                }
	                
	                if (GlobalConfig.MIME_TYPE_IMAGE == mimeType) {
	                    mInflater.inflate(R.menu.single_item_context_menu_network_image, menu);
	                } else {
	                    mInflater.inflate(R.menu.single_item_context_menu_network_video, menu);
	                    if(mCurrentLongClickedPos != -1)
	                    {
	                    	// play_on is hidden for videos whose provider is missing or is the
	                    	// provider string youtube.
	                    	String provider = mCursorHelper.getProvider(mCurrentLongClickedPos);
		                    if(provider == null || provider.equalsIgnoreCase("youtube"))
		                    {
		                    	BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on),false);
		                    }
		                    else
		                    {
		                    	BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on),true);
		                    }
	                    }
	                }
                // Items of friends, friend feed content and dashboard launches cannot be deleted
                // from here, so delete is hidden; copy_to_media_server is always hidden.
                boolean isFriendMedia = mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS ||
                						 mContentLocation == 3
                						|| mIsLaunchFromDashboard;
                
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.delete), !isFriendMedia);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.copy_to_media_server),false);
                
                menu.setHeaderTitle(mimeType == GlobalConfig.MIME_TYPE_IMAGE ? R.string.context_menu_header
                        : R.string.video_context_menu_header);
                } else {
                	//Set parent's context 	
                	mInflater.inflate(R.menu.group_item_context_menu_local_image, menu);
                    
                    // Set header;
                    menu.setHeaderTitle(R.string.context_album_header);
                    
                    // Remove items for online provider.
                    BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_to_album), false);
                }
            }
        }
    }

    /**
     * The position comes from the menu info for the grid, or from the long-pressed flow frame.
     * mCurrentPos keeps it for play_on, which continues asynchronously. Always returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    		
    	Activity mResolverActivity = getResolverActivity();
    	AdapterView.AdapterContextMenuInfo info =(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	int position;
    	if(info == null){
    		position = mCurrentLongClickedPos;
    	}else{
    		position = info.position;
    	}
    	
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onContextItemSelected()::item=", item.getItemId(), "position= ", position);
        }
    	
        mCurrentPos = position;
      switch (item.getItemId()) {
      
      case R.id.slideshow: {
          mStayAlive = true;
          
          // In folder mode the slideshow runs over the folder's time range, and makeImageGroupSpec
          // then sets position 0.
          if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter) {
              mStartTimeMS = ((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter).getStartTimeMS(position);
              mEndTimeMS = ((StackGroupTimelineOnlineAdapter) mSingleGroupAdapter).getEndTimeMS(position);
          }
          
              BGUtils.launchSlideshow(this, makeImageGroupSpec(position));
          break;
      }

      case R.id.view: {
          mStayAlive = true;
          BGUtils.launchBrowseImages(this, makeImageGroupSpec(position), getUri(position), mIsLaunchFromDashboard);
          break;
      }
      
      case R.id.play_video: {
          mStayAlive = true;
          Logger.d(TAG,"playVideoUri::", getUri(position));
          launchVideoApplication(position);
          break;
      }    
        
      case R.id.picture_info: {
          mStayAlive = true;
          // The local media id lets the info screen find the item; REQUEST_CODE_EDITINFO is the
          // request code for the result.
          BGUtils.launchShowPictureInfo(this, getUri(position), makeImageGroupSpec(position), position, 
        		  	REQUEST_CODE_EDITINFO, mCursorHelper.getLocalMediaId(position),null);
          break;
      }
      
      case R.id.video_info: {
          mStayAlive = true;
          BGUtils.launchShowVideoInfo(this, getUri(position), makeImageGroupSpec(position), position, 
        		  	REQUEST_CODE_EDITINFO, mCursorHelper.getLocalMediaId(position),null);
          break;
      }
      
      case R.id.delete: {
    	deleteMedia(position);
        break;
      }
      
      // With Wi-Fi off, the RESCAN_WIFI dialog appears. Otherwise checkOnlineTask runs, and
      // DELETE_DATA_CHECK_DIALOG launches the renderer for mCurrentPos.
      case R.id.play_on:{
    	  mStayAlive = true;
    	  mIsConextMenu = true;
    	  WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	  if(!wm.isWifiEnabled()) {
    		  showDialog(RESCAN_WIFI);
    	  } else {
    		  displayDataCheckProgressBar();
    		  new checkOnlineTask().execute();
    	  }
    	  break;
      }
      
      case R.id.copy_to_media_server:{
    	  mStayAlive = true;
    	    // Without a network a toast is shown, and the upload request is still submitted.
    	    if(!BGUtils.isConnected(getApplicationContext())) {
				Toast.makeText(this, R.string.no_netaccess, Toast.LENGTH_LONG).show();
			}
	    	String uri =mCursorHelper.getMediaIDFromCursor(position); 
	        ArrayList<String> lsTitleString = new ArrayList<String>();
		    lsTitleString.add(uri);
		    
		    BGUtils.uploadDlna(this, null, 0L, mSingleGroupAdapter.getMimeTypeForPosition(position), lsTitleString, null, true, false);
        	break;
      }
      
        default: {
        	// A menu belonging to another activity is left alone
        	if(mResolverActivity != null && mResolverActivity != this) {
        		break;
        	}
        	super.onContextItemSelected(item);
            break;
        }
      }
      
      return true;
    }

    
    // ==============================================================================
    // OPTIONS MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is filled in onPrepareOptionsMenu; this only reports whether an adapter exists.
        return mSingleGroupAdapter != null;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Cleared and rebuilt on every opening, because the resource depends on group type, time
        // span and multi-select.
        menu.clear();

        //If our main data adapter is not present in the layout, there is no data so far, do not show menu
        if ( mSingleGroupAdapter == null ||
                MotoGalleryActivityGroup.sIsTumblerShowing ||
                (mCursorHelper != null && mCursorHelper.getCount() == 0 && mNoImages.getVisibility() == View.VISIBLE) )
        {
            return false;
        }


        int menu_res;
        switch( mGroupType ){
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS:
                menu_res = R.menu.single_grid_menu_tags;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
                menu_res = R.menu.single_grid_menu_albums;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE:
            {
                if (mIsTimeSpan)
                {
                    menu_res = R.menu.single_grid_menu_timespan;
                }
                else
                {
                    menu_res = R.menu.single_grid_menu_timeline;
                }
                break;
            }
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION:
                menu_res = R.menu.single_grid_menu_location;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS:
                menu_res = R.menu.single_grid_menu_friend_album;
                break;
            default:
                return false;
        }

        // Dashboard launches always get the friend album menu, with view_contact disabled.
        if( mIsLaunchFromDashboard )
            menu_res = R.menu.single_grid_menu_friend_album;

        getMenuInflater().inflate(menu_res, menu);

        if( mIsLaunchFromDashboard )
            menu.findItem( R.id.view_contact ).setEnabled( false );

        menu.setGroupVisible(R.id.single_grid_topmenu, !mIsMultiSelectMode);
        menu.setGroupVisible(R.id.pickmenu, mIsMultiSelectMode);
        menu.setGroupVisible(R.id.pickmenu_for_selected, mIsMultiSelectMode);

        // The provider of row 0 decides play_on for the whole menu. In multi-select album view it
        // is enabled only while something is selected.
        String Provider = mCursorHelper.getProvider(0);
        if(Provider!= null && !Provider.equalsIgnoreCase("youtube"))

        {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on), true);
            if(mIsMultiSelectMode && mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS)
                menu.findItem(R.id.play_on).setEnabled(mSingleGroupAdapter.getSelectedCount() > 0);

        } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on), false);
        }


        // Multi-select hides all single-target actions, and enables the selected-items group only
        // when something is selected.
        if (mIsMultiSelectMode) {

            BGUtils.handleSelectUnSelectOptionMenus(mSingleGroupAdapter.getSelectedCount(),
                    mSingleGroupAdapter.getCount(), menu,
                    R.id.select_all, R.id.unselect_all);

            menu.setGroupEnabled(R.id.pickmenu_for_selected,
                    mSingleGroupAdapter.getSelectedCount() > 0);

            BGUtils.setMenuItemVisibility(menu.findItem(R.id.create_album), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.share), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_to_album), false);

            BGUtils.setMenuItemVisibility(menu.findItem(R.id.print), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload_item), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_on), false);
            
            if (mSingleGroupAdapter != null && mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter ) {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_tag), false);
            }

        } else {

            // Tag bar toggles exist only in landscape, for stream or time-span views, and only the
            // one matching the current state is shown.
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.hide_tags), mOrientation == Configuration.ORIENTATION_LANDSCAPE && isTagsVisibleOnScreen && ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) || mIsTimeSpan) );
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.show_tags), mOrientation == Configuration.ORIENTATION_LANDSCAPE && !isTagsVisibleOnScreen && ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) || mIsTimeSpan) );

            // Album creation is disabled for tag and location groups and inside a time span; tag
            // editing is also disabled for tag groups.
            if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS || mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION)
            {
                menu.findItem(R.id.create_album).setEnabled(false);
                if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS)
                    menu.findItem(R.id.edit_tag).setEnabled(false);
            }
            if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == mGroupType)
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.edit_location), false);
            if(mIsTimeSpan)
                menu.findItem(R.id.create_album).setEnabled(false);

        }

        // These entries are hidden in every mode.
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.share_album), false);
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload_album), false);
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload), false);
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload_item), false);

        if (mIsMultiSelectMode) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.upload_item), false);
        }

        menu.findItem(R.id.album_info);

        return true;
    }

    /**
     * Each launch of another screen sets mStayAlive first, so onUserLeaveHint leaves this activity
     * running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.slideshow:
                mStayAlive = true;
                BGUtils.launchSlideshow(SingleGroupOnline.this, getUri(0), makeImageGroupSpec(0));
                return true;

            case R.id.gallery_home:
                BGUtils.launchGalleryHome(SingleGroupOnline.this);
                return true;

            case R.id.camera:
                BGUtils.launchCamera(SingleGroupOnline.this);
                return true;

            case R.id.camerasettings:
                mStayAlive = true;
                BGUtils.launchSettings(SingleGroupOnline.this);
                return true;

            case R.id.selectitems:
                startMultiSelectMode();
                return true;

            case R.id.select_all:
                selectOrUnselectAll(true);
                return true;

            case R.id.unselect_all:
                selectOrUnselectAll(false);
                return true;

            // deleteStarted blocks a second delete until the first has reported progress or been
            // refused.
            case R.id.delete:
                if (!deleteStarted) {
                    deleteStarted = true;
                    deleteMedia(-1);
                }
                return true;

            case R.id.add_tag:
                showUnsupportedErrorMessageIfRequired();
                return true;

            case R.id.hide_tags:
                showHideTags(false); //Hide the tags
                return true;

            case R.id.show_tags:
                showHideTags(true); //show the tags.
                return true;

             // Same Wi-Fi and connectivity path as the context menu, but mIsConextMenu keeps its
             // previous value here, and that value decides which row the renderer gets.
             case R.id.play_on:
                mStayAlive = true;
                WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                if (!wm.isWifiEnabled()) {
                    showDialog(RESCAN_WIFI);
                } else {
                    displayDataCheckProgressBar();
                    new checkOnlineTask().execute();
                }
                return true;

            case R.id.edit_album:
                mStayAlive = true;
                launchEditOnlineAlbumInfo(0);
                return true;

            case R.id.edit_location:
                return true;

            case R.id.album_info:
                mStayAlive = true;
                launchShowOnlineAlbumInfo(0);
                return true;

            // A friend feed screen without a known contact reads friend_id from its row, uses it
            // as a raw contact id and caches the resolved contact id. getContactId returns 0 on
            // failure, so only positive ids open the contact.
            case R.id.view_contact:
                {
                    mStayAlive = true;
                    long contactId = mContactId;
                    if( contactId == -1 && 3 == mContentLocation ){
                        String projection[] = new String[] {
                                "friend_id",
                        };
                        Cursor c = getContentResolver().query(mIntentUri, projection, null, null, null);
                        if( null != c ){
                            if( c.moveToFirst() ){
                                contactId = getContactId(c.getLong(0), this);
                                mContactId = contactId;
                            }
                            c.close();
                            c = null;
                        }
                    }
                    if( contactId > 0 ){
                        BGUtils.launchViewContact( this, contactId);
                    }
                }
                return true;

            case R.id.view_by_network:
                showDialog(PROVIDER_VIEWBY_DLG_ID);
                return true;

            // The album comes from getSelectionPosition, so it is the one at the current
            // selection.
            case R.id.delete_album:
                if( Logger.isLoggable(TAG, Log.DEBUG) )
                    Logger.i(TAG, "Deleting album");
                final int selectPos = getSelectionPosition();
                deleteAlbum(selectPos);
                return true;

            case R.id.edit_tag: {
                return true;
            }

            case R.id.upload: {
                mStayAlive = true;
                if (!BGUtils.isConnected(getApplicationContext())) {
                    Toast.makeText(this, R.string.no_netaccess, Toast.LENGTH_LONG).show();
                }
                upload_album_dlna();
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Tagging needs multi-select and at least one selected item whose provider can create
     * keywords; the loop stops at the first such item. Otherwise an error dialog appears, and OK
     * leaves multi-select. Outside multi-select the error is always shown.
     */
    private void showUnsupportedErrorMessageIfRequired() {

        Boolean isUploadTagAllowed = false;

        if (mIsMultiSelectMode) {
            int[] selectIdlist = mSingleGroupAdapter.getSelectedList();
            if ((selectIdlist != null) && (selectIdlist.length > 0)) {
                for (int i = 0; i < selectIdlist.length; i++) {
                    String Provider = mCursorHelper.getProvider(selectIdlist[i]);
                    ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
                    SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(Provider);

                    if (capabilities != null) {
                        isUploadTagAllowed = capabilities.canCreateContentKeyword(true);
                    }
                    if (isUploadTagAllowed) {
                        break;
                    }
                }
            }
        }

        if (!isUploadTagAllowed) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setIcon(android.R.drawable.ic_dialog_alert);
            b.setTitle(R.string.max_tags_error_title);
            b.setMessage(R.string.unsupported_error_message);
            b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface v, int x) {
                    stopMultiSelectMode();
                }
            });
            b.show();
        } else {
            // Starts the dialog empty even if a tag text was restored earlier.
            if (tag != null)
                tag = null;
            addTag(tag);
        }
    }

    /**
     * Maps a raw contact id to its aggregate contact id through RawContacts.CONTACT_ID. Returns 0
     * when the row is missing or the query throws, and closes the cursor in every case.
     */
    private long getContactId(long rawContactId, Context context) {
        Cursor c = null;

        try {
            Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                    rawContactId);
            c = context.getContentResolver().query(rawContactUri, new String[] {
                    ContactsContract.RawContacts.CONTACT_ID
            }, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            Logger.e(TAG, e, "Could not find raw contact");
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }

        Logger.w(TAG, "Could not find raw contact");

        return 0;
    }

    /**
     * Builds the tag dialog, filled with tagText when given. Save is enabled only when the trimmed
     * text is non-empty, so text of only spaces keeps it disabled. Enter hides the keyboard and is
     * consumed. Save submits the tag for every selected item; Cancel leaves multi-select.
     */
    private void addTag(String tagText) {
        mNewTagDialog = new Dialog(SingleGroupOnline.this);
        mNewTagDialog.setContentView(R.layout.cg_face_tag_edit_tag_dialog);
        mNewTagDialog.setTitle(getString(R.string.create_new_tag));
        tagEdit = (AutoCompleteTextView) mNewTagDialog.findViewById(R.id.edit_tag_edit_box);
        tagEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is on the "enter" key
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Hide the keyboard
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(tagEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        // Closes the suggestion list on any editor action and lets the default handling continue.
        tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                tagEdit.dismissDropDown();
                return false;
            }
        });
        if (tagText != null) {
            tagEdit.setText(tagText);
        }

        final Button buttonSave = (Button) mNewTagDialog.findViewById(R.id.new_album_button_save);

        if (tagEdit.getEditableText().toString().trim().length() > 0) {
            buttonSave.setEnabled(true);
        } else {
            buttonSave.setEnabled(false);
        }

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchAddTagMultiple(tagEdit.getText().toString());
                mNewTagDialog.dismiss();
            }
        });

        Button buttonCancel = (Button) mNewTagDialog.findViewById(R.id.new_album_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMultiSelectMode();
                mNewTagDialog.dismiss();
            }
        });

        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tagEdit.getEditableText().toString().trim().length() > 0) {
                    buttonSave.setEnabled(true);
                } else {
                    buttonSave.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        mNewTagDialog.show();
    }

    /**
     * Only a real change is posted; picking the current criteria again does nothing.
     */
    private void handleTimelineCriteriaChange(int newTimelineCriteria) {
        if (mCurrentTimelineCriteria != newTimelineCriteria) {
            mCurrentTimelineCriteria = newTimelineCriteria;
            mHandler.sendEmptyMessage(CHANGE_TIMELINE_CRITERIA);
        }
    }

    /**
     * Describes the group for viewer and slideshow launches. Friend feed content (location 3)
     * carries only the content location and position. In folder mode the position is 0, and the
     * time bounds select the folder's items.
     */
    private ImageGroupSpec makeImageGroupSpec(int position) {
        ImageGroupSpec spec = new ImageGroupSpec();

        if( 3 != mContentLocation ){
            ArrayList<ProviderDetails> ProviderDeatilsList = getSelectedProviderDetailsList();
            spec.groupType = mGroupType;
            spec.albumId = mStackId;
            spec.selectedProviderList= ProviderDeatilsList;
            spec.stackTitle = mStackTitle;
            spec.startTime = mStartTimeMS;
            spec.endTime = mEndTimeMS;
        }
        spec.contentLocation = mContentLocation;
        if (mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter)
            spec.position = 0;
        else
            spec.position = position;
        Logger.d(TAG,"SPEC::",spec);
        return spec;
    }

    /**
     * Switches the adapter into selection mode and shows a selected count of 0; a second call
     * while active does nothing.
     */
    protected void startMultiSelectMode() {
        if( Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "startMultiSelectMode()" );
        if (!mIsMultiSelectMode) {
            mIsMultiSelectMode = true;
            mSingleGroupAdapter.setMultiSelectMode();
            refreshAdapterView(-1);
            populateMultiSelectCounter(0);
            mSingleGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The album identity comes from the given cursor row; sortOrder is always 1.
     */
    private void launchEditOnlineAlbumInfo(int position) {
        Intent intent = new Intent(this, EditOnlineAlbumInfo.class);
        intent.putExtra("provider", mCursorHelper.getProvider(position));
        intent.putExtra("providerUserId", mCursorHelper.getProviderUserId(position));
        intent.putExtra("providerAlbumId", mCursorHelper.getProviderAlbumId(position));
        intent.putExtra("sortCriteria", mCurrentSortCriteria);
        intent.putExtra("sortOrder", 1);
        mStayAlive = true;
        startActivity(intent);
    }

    /**
     * Needs both a provider and an album id at the row. Shared albums go through
     * DeleteAlbumHelper's own dialog, which isAlbumShared prepared. Other albums are checked with
     * canDeleteAlbum, using the first provider user id or -1, and then confirmed; OK posts message
     * 202 carrying the row.
     */
    private void deleteAlbum(final int selectPos) {
        mPoss = selectPos;
        Activity mResolverActivity = getResolverActivity();
        if (!TextUtils.isEmpty(mCursorHelper.getProvider(selectPos)) &&
                !TextUtils.isEmpty(mCursorHelper.getProviderAlbumId(selectPos))) {
            String username = "-1";
            if (isAlbumShared(selectPos)) {
                deleteAlbumHelper.startDelete(mResolverActivity);
                // Kept so onPause can note an open dialog and onSaveInstanceState can save it.
                mAlbumDeleteDialog = deleteAlbumHelper.getDialog();
            } else {
                String[] userIds = mCursorHelper.getProviderUserIdsFromCursor(selectPos);
                if (userIds != null && userIds.length > 0) {
                    username = userIds[0];
                }
                boolean isallowed = ProviderUtils.canDeleteAlbum(mResolverActivity, mCursorHelper.getProvider(selectPos), username, mCursorHelper.getProviderAlbumId(selectPos));
                if (!isallowed) {
                    Toast.makeText(mResolverActivity,
                            R.string.default_album_cant_delete, Toast.LENGTH_SHORT).show();
                }
                else {
                    AlertDialog.Builder b = new AlertDialog.Builder(this);
                    b.setIcon(android.R.drawable.ic_dialog_alert);
                    b.setTitle(R.string.confirm_delete_title);
                    String albumName = BGUtils.getAlbumNameFromAlbumId(mCursorHelper.getProvider(selectPos), mCursorHelper.getProviderAlbumId(selectPos), mResolverActivity);
                    b.setMessage(getResources().getString(R.string.confirm_delete_web_album, albumName));
                    b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = Message.obtain();
                            msg.what = 202;
                            msg.arg1 = selectPos;
                            mHandler.sendMessage(msg);
                        }
                    });
                    b.setNegativeButton(android.R.string.cancel, null);
                    mAlbumDeleteDialog = b.create();
                    mAlbumDeleteDialog.show();
                }

            }
        }
    }

    /**
     * Builds the DeleteHelper on a ThreadPool thread, then posts DELETE_HELPER_DIALOG so
     * startDelete runs on the main thread. The deleteHelper field is written here and read when
     * that message is handled.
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
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "deleteHelper is null");
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "deleteHelper is not null");
                mHandler.sendEmptyMessage(DELETE_HELPER_DIALOG);
            }
        }
    }

    /**
     * Side effect: it stores a new deleteAlbumHelper for the row, which deleteAlbum then starts,
     * so it must run before startDelete.
     */
    private boolean isAlbumShared(int selectPos) {
        String[] providerAlbumIds = new String[1];
        String[] providers = new String[1];
        providerAlbumIds[0] = mCursorHelper.getProviderAlbumId(selectPos);
        providers[0] = mCursorHelper.getProvider(selectPos);
        deleteAlbumHelper = DeleteAlbumHelper.getOnlineAlbumHelper(providerAlbumIds, providers, mHandler, getApplicationContext());
        return deleteAlbumHelper.areOnLineAlbumsShared();
    }

    /**
     * The album info screen is editable only for the user's own albums, not for friend albums or
     * friend feed content.
     */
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
        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS && mContentLocation != 3) {
            intent.putExtra("editable", true);
        } else {
            intent.putExtra("editable", false);
        }
        mStayAlive = true;
        this.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Clears the adapter's selection state, then restores the title and redraws the counts.
     */
    protected void stopMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "stopMultiSelectMode()");
        mIsMultiSelectMode = false;
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.removeMultiSelectMode();
        }
        populateScreenTitle();
        refreshAdapterView(-1);
    }

    /**
     * Deletes the selection in multi-select, otherwise the single position. Folder positions are
     * first turned into cursor rows. Whether deleting is allowed is decided from the provider and
     * album of the first row only; if refused, a toast names the provider. Otherwise the helper is
     * built on a worker thread.
     */
    private void deleteMedia(int position) {
        mPoss = position;
        if(Logger.isLoggable(TAG,Log.DEBUG))
            Logger.i(TAG,"delete()::position=",position," isMultiSelectMode=",mIsMultiSelectMode);
        int[] selectIdlist = null;
        if (mIsMultiSelectMode) {
            selectIdlist = mSingleGroupAdapter.getSelectedList();
        } else if (position != -1) {
            selectIdlist = new int[] {
                position
            };
        }
        if(mSingleGroupAdapter instanceof StackGroupTimelineOnlineAdapter){
            selectIdlist = ((StackGroupTimelineOnlineAdapter)mSingleGroupAdapter).getSelectedGroupIds(selectIdlist);
        }
        boolean deleteable = true;
        //need to get the provider for the album to check
        String provider = mCursorHelper.getProvider(selectIdlist[0]);
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        // Capabilities are looked up by the lower-cased provider name.
        SNPhotoProvider.Capabilities c = pc.getCapabilities(provider.toLowerCase());
        String albumName = BGUtils.getAlbumNameFromAlbumId(provider,
                mCursorHelper.getProviderAlbumId(selectIdlist[0]), this);
        if (c != null
                && !c.albumIsAllowed(albumName, "DELETE_CONTENT")) {
            deleteable = false;
            String msg = getResources().getString(R.string.delete_not_allowed);
            msg = String.format(msg,provider);
            if(deleteStarted) {
                deleteStarted = false;
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        if(deleteable) {
            ThreadPool.singleton().submit(new CreateDeleteHelper(selectIdlist));
        }
    }

    /**
     * The menu key is swallowed when there are no rows, so no empty menu opens. Back goes to
     * backKeyHandler, and everything else to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                keyHandled = (mCursorHelper == null || mCursorHelper.getCount() == 0);
                break;
            case KeyEvent.KEYCODE_BACK:
                keyHandled = backKeyHandler();
                break;
            }

        return keyHandled ? keyHandled : super.onKeyDown(keyCode, event);
    }

    /**
     * Back first leaves multi-select, then a time span; only otherwise does it leave the screen.
     * During an activity group transition the time-span back is ignored but still consumed.
     */
    private boolean backKeyHandler() {
        boolean keyHandled;
        if(mIsMultiSelectMode) {
            stopMultiSelectMode();
            refreshAdapterView(-1);
            keyHandled = true;
        }else if (mIsTimeSpan) {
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

    /**
     * Undoes onResume: receivers are unregistered, and pending REFRESH_WIDGET messages are
     * dropped. The album delete dialog is dismissed with a flag, so onResume creates it again for
     * mPoss. The item delete dialog is only noted, not dismissed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(Logger.isLoggable(TAG, Log.DEBUG))
        {
            Logger.i(TAG,"onPause()::mIsSDCardRegistered=",mIsSDCardRegistered," mIsOnlineDataRegistered=",
                    mIsOnlineDataRegistered);
        }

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

        // Tag groups never show the progress bar, so it is left alone for them.
        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
            removeProgressBar();
        }

        if (deleteHelper != null && deleteHelper.mDialog != null
                 && deleteHelper.mDialog.isShowing() == true) {
            isDeleteDialogShowing = true;
        } else {
            isDeleteDialogShowing = false;
        }

        if (mAlbumDeleteDialog != null && mAlbumDeleteDialog.isShowing() == true) {
            isAlbumDeleteDialogShowing = true;
            mAlbumDeleteDialog.dismiss();
            mAlbumDeleteDialog = null;
        }else{
            isAlbumDeleteDialogShowing = false;
        }

        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }

    }

    /**
     * Starts a network refresh. Timeline groups refresh all providers' albums on a worker thread.
     * Friend feed friend albums, tags and locations never fetch. Other groups fetch the album's
     * media unless a fetch in the last eight hours is recorded: after a fetch 3 hours ago,
     * 10800000 is below 28800000 and nothing is requested.
     */
    protected void getMediaLive(boolean forceRefresh) {
        Context context = this.getApplicationContext();
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
            if (forceRefresh == true)
                mNoImages.setVisibility(View.GONE);
            ThreadPool.singleton().execute(
                    new RefreshContent(forceRefresh, context));
        }
        /* No refresh for these group types */
        else if ((mContentLocation == 3 &&
                  mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) ||
                   mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS     ||
                   mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION   ) {
            /* Do nothing*/
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "onResume() calling::getAlbumMediaLive");
            ProviderDetails pd = mProviderDetailsList.get(0);
            Cursor cursor = null;
            if (forceRefresh == false) {
                try {
                    cursor = ProviderUtils.getFetchCount(
                            context.getContentResolver(), pd.provider,
                            pd.providerUserId, mStackId,
                            null, "media");
                    // No stored fetch time, or any error while reading it, forces a fetch.
                    if (cursor.moveToFirst()) {
                        long fetchTime = cursor.getLong(cursor
                                .getColumnIndex("fetch_time"));
                        long currentTime = System.currentTimeMillis();
                        if ((currentTime - fetchTime) < 28800000L) {
                            forceRefresh = false;
                        } else {
                            forceRefresh = true;
                        }
                    } else {
                        forceRefresh = true;
                    }
                } catch (Exception e) {
                    forceRefresh = true;
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

          // forceRefresh here is either the caller's true or the result of the age check.
          if (forceRefresh == true) {
              if(Logger.isLoggable(TAG,Log.DEBUG))
                  Logger.i(TAG,"forceRefresh is true");
              mNoImages.setVisibility(View.GONE);
              // Marks the fetch as pending, so the empty state stays hidden until
              // handleUpdatePhotosResponse runs.
              fetchRequestMade = true;
              DripManager
                  .singleton()
                  .getQueueManager(DripManager.QueueType.USER)
                  .getBlurCallSubmitClient()
                  .getAlbumMediaLive(this, pd.provider, pd.providerUserId,
                      mStackId, true, false, forceRefresh);
          } else {
              fetchRequestMade = false;
              if(Logger.isLoggable(TAG,Log.DEBUG))
                  Logger.i(TAG,"forceRefresh is false...nothing to do");
              // Nothing requested and nothing cached: the progress bar goes and the empty state
              // appears.
              if (mCursorHelper == null ||
               ( (mCursorHelper != null) && (mCursorHelper.getCount() == 0) ) )
              {
                  if(Logger.isLoggable(TAG,Log.DEBUG))
                      Logger.i(TAG,"forceRefresh is false... and no content");
                  removeProgressBar();
                  showNoPictures();
              }
          }
        }
    }

    /**
     * Order matters. Accounts are checked first, and a missing one ends the method with a prompt.
     * Then come providers, the cursor requery, the storage check and receiver registration. The
     * first resume creates the cursor and starts a fetch; later ones only refresh. Finally the
     * flow view or grid resumes, delete dialogs reopen, and after a rotation the adapter is
     * rebuilt for the saved criteria.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Activity mResolverActivity = getResolverActivity();
        if (mDeleteState != null)
        {
            // A delete that was running before a rotation now reports to this instance.
            mDeleteState.registerAct(this);
        }
        LRUBitmapCache.cancelPendingOperations();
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
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG,"onResume() SingleView::isOrientationChange=",isOrientationChange);
        }
        // Folder mode outside a time span has no bounds.
        if ((mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) && (mIsTimeSpan == false)) {
             mEndTimeMS = -1;
             mStartTimeMS = -1;
        }

        // Runs after the add-account screen; every supported provider is appended as checked.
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
        // A helper that lived through onPause is requeried before the view is refreshed.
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
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "SDCardStatus= ", SDCardStatus, "isInternalMemoryAbsent= ", isInternalMemoryAbsent);
        }
        // Storage unavailable: with internal memory present, the no-storage screen starts and the
        // activity exits. With none, a toast shows the status and the activity finishes.
        if ((SDCardStatus != null)){
            if (!isInternalMemoryAbsent) {
                Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(SingleGroupOnline.this, intent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                return;
            }
            Toast.makeText(SingleGroupOnline.this, SDCardStatus, Toast.LENGTH_SHORT).show();
            finish();
        }

        if (!mIsSDCardRegistered) {
            BGUtils.registerSDCardReveiver(this, mReceiver);
            mIsSDCardRegistered = true;
        }

        // The same receiver is registered twice with different filters; one unregisterReceiver
        // call removes both registrations.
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

        // First resume, or the first after a rotation: build the cursor and start a fetch, forced
        // for dashboard launches.
        if (mCursorHelper == null) {
            if(mCursor != null){
                mCursor.close();
            }
            mCursor= null;
            // createCursor has already finished the activity or shown the blank adapter.
            if (createCursor() == false) {
                isOrientationChange = false;
                return;
            }
            if (mIsLaunchFromDashboard) {
                getMediaLive(true);
            }
            else {
                getMediaLive(false);
            }
        }

        // mCursor is null only when creation failed earlier, so nothing is bound.
        if (mCursor == null) {
            if(Logger.isLoggable(TAG,Log.DEBUG))
                Logger.i(TAG,"onResume() SingleGrpOnlineView:; cannot resume without a initialized cursor");
            isOrientationChange = false;
        } else {
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
                if (mRefreshContent != null) mRefreshContent.setVisibility(View.GONE);
                if (mDivider != null) mDivider.setVisibility(View.GONE);
            }
            if (mSingleGroupAdapter == null) {
                startCreateViewProcess();
            } else {
                // Returning from the background to the timeline drops any selection in progress.
                if (MotoGalleryActivityGroup.mIsTimelineFromBackGround) {
                    if (mIsMultiSelectMode) {
                        stopMultiSelectMode();
                    }
                    MotoGalleryActivityGroup.mIsTimelineFromBackGround = false;
                }
                refreshAdapterView( -1);
            }

            if(Logger.isLoggable(TAG,Log.DEBUG))
                Logger.i(TAG,"OnResume()  abt to resume motoflow view=");
            // Inside the activity group the flow view resumes visible only while the tumbler is
            // not showing.
            if (mMotoFlowViewHelper != null) {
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
                // The first date fade after resuming lasts 2000 ms; the fade listener resets it to
                // 1000 ms.
                mDateLable.setVisibility(View.VISIBLE);
                mFadeOut.setDuration(2000);
                mDateLable.startAnimation(mFadeOut);
                if(mSingleGroupAdapter != null) {
                    populateScreenTitleCount(mSingleGroupAdapter.getCount());
                }
            }

            updateScreenInfo(mCurrentLongClickedPos);

            // A delete dialog open before a rotation is rebuilt. The new instance has no helper
            // yet, so deleteMedia starts one for the saved position.
            if (isDeleteDialogShowing == true && deleteHelper == null) {
                deleteMedia(mPoss);
            }

            if (isAlbumDeleteDialogShowing == true) {
                deleteAlbum(mPoss);
            }
            // After a rotation the adapter is rebuilt for the restored criteria. In multi-select
            // only the folder layout is applied again, so selections survive.
            if (isOrientationChange == true) {

                if(isOrientationChange == true && mIsTimeSpan == false) {
                   if (mIsMultiSelectMode == false) {
                       changeTimelineOrder();
                   }
                   else if (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM){
                       changeGridLayout(false /* we know we are not in single view, there is no click*/);
                   }

                }
            }
            isOrientationChange = false;
        }
    }

    /**
     * Empty state for when the first account check in onResume fails. The click starts the setup
     * activity with request code 8, which onActivityResult handles as
     * ACTIVITY_FOR_RESULT_ERROR_PAGE_ID and finishes on cancel.
     */
    private void showMotoBlurSetup() {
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
        // Sorting and refresh are hidden while there is no account.
        hideSortLayout();
    }

    // Activity request codes
    private static final int START_ACTIVITY_FOR_RESULT_ID = 1;

    private static final int MULTISELECT_ACTIVITY_FOR_RESULT_ID = 2;

    private static final int ACTIVITY_FOR_RESULT_ERROR_PAGE_ID = 8;

    /**
     * Empty state asking for a social account. The click opens the system add-account screen and
     * sets mUpdateProviders, so the next resume picks up new providers.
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
                mUpdateProviders = true;
                Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
                addAccount.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mStayAlive = true;
                startActivity(addAccount);
            }
        });
        hideSortLayout();
    }

    /**
     * Always 3, which getGroupTypefromSpinnerPos maps to the online timeline.
     */
    private int getSpinnerPositionFromGroupType() {
        return 3;
    }

    /**
     * Maps spinner positions 0 to 3 to album, location, tag and timeline groups and submits a
     * checkin record for each. Any other position gives the camera roll type without a record.
     */
    private int getGroupTypefromSpinnerPos(int position) {
        int groupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;
        switch (position) {

            case 0:
                groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Album"));
                break;

            case 1:
                groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Loc"));
                break;

            case 2:
                groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Tag"));
                break;

            case 3:
                groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE;
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Time"));
                break;

            default:
                break;
        }
        return groupType;
    }

    /**
     * Providers to query, as plain ProviderDetails. Checked entries are included; a single entry
     * is included regardless; and when nothing is checked, the last entry is used. Example: A, B
     * and C all unchecked give only C; A checked and B unchecked give only A.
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
     * Replaces mCursorHelper with a new helper and loads its cursor. The source is the retained
     * mCursor when set, the intent URI for the friend feed, or a query by group type, stack id and
     * time bounds. Returns false after installing the blank adapter on IllegalArgumentException,
     * or after finishing when no cursor comes back.
     */
    protected boolean createCursor() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        }
        if (null != mCursorHelper) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "freeing old mCursorHelper");
            }
            mCursorHelper.closeCursor();
            mCursorHelper = null;

        }
        if (3 == mContentLocation) {
            mCursorHelper = new FriendFeedOnlineCursorHelper(this);
        } else {
            mCursorHelper = new TimeLineOnlineCursorHelper(this, getSelectedProviderDetailsList());
            ThreadPool.singleton().submit(
                    new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),
                            2, "Tmblr;TmblrGroupType=Time"));
        }
        // The fetch time cache belongs to the application and is reset in onDestroy.
        mCursorHelper
                .setOnlineDetailsFetchTimeInfo(((GalleryApplication) getApplication()).getOnlineDetailsFetchCache());
        Cursor tempCursor;
        if (null != mCursor) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::getLastNonConfigurationInstance is not null");
            }
            tempCursor = mCursorHelper.createCursor(mCursor);

        } else if (3 == mContentLocation) {

            tempCursor = mCursorHelper.createCursor(mIntentUri);
            if (tempCursor != null) {
                // The friend feed has no extras, so the album id and provider come from the first
                // row.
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
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            }
            finish();
            return false;
        }
        mCursor = tempCursor;
        return true;
    }

    /**
     * Position to select after binding. Albums whose provider refuses deleting this title, and
     * timeline groups, start at the last row. A folder click outside stream mode, or else the last
     * selected position, then overrides that. Results of -1 or beyond the adapter become 0.
     * Example: a timeline with 40 rows and mLastSelectedPos 12 gives 12; with 50 it gives 0. With
     * an empty provider list, -1 is returned.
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
                    if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS) {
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

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
                if (null != mCursorHelper) {
                    selecPos = mCursorHelper.getCount() - 1;
                } else {
                    selecPos = 0;
                }

            }

            if ((mLastClickedPos != -1) && (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM)) {
                selecPos = mLastClickedPos;

            } else if (mLastSelectedPos != -1) {
                selecPos = mLastSelectedPos;
            } else if (mFocusId != -1) {
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getSelectionPosition()::selecPos=", selecPos);
                Logger.i(TAG, "getLastSelectionPosition()::selecPos=", mLastSelectedPos);
            }
            if (selecPos == -1) {
                return 0;
            }
            // Fall back to the first item without an adapter or when out of range
            if (mSingleGroupAdapter == null || selecPos >= mSingleGroupAdapter.getCount()) {
                return 0;
            }
        }
        return selecPos;
    }

    /**
     * Friend feed screens return the intent URI for every position. Others ask the adapter for the
     * large media URI, or return null before an adapter exists.
     */
    protected Uri getUri(int position) {
        if (3 == mContentLocation) {
            return mIntentUri;
        }
        return (mSingleGroupAdapter != null) ? mSingleGroupAdapter.getMediaLargeUriForPosition(position) : null;

    }

    /**
     * Toggles the position, redraws only that frame and updates the selected count.
     */
    private void handleMultiselectTouch(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        }
        mSingleGroupAdapter.setSelected(position);
        refreshAdapterView(position);
        int selectedCount = mSingleGroupAdapter.getSelectedCount();
        populateMultiSelectCounter(selectedCount);
    }

    /**
     * Builds the adapter from the current cursor helper. An empty group with airplane mode on or
     * no network shows a toast and finishes. With rows, the flat, folder or DLNA adapter is
     * chosen, the saved selection is applied, the header buttons are set and the view is bound.
     * Without rows or a helper, the progress bar (except for tag groups) and the empty state are
     * shown.
     */
    private void startCreateViewProcess() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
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

        // Reduces to: a helper exists and has rows.
        if ((mCursorHelper != null)
                && ((null == mCursorHelper) || ((null != mCursorHelper) && mCursorHelper.getCount() != 0))) {
            if (mNoImages.getVisibility() == View.VISIBLE) {
                mNoImages.setVisibility(View.GONE);
            }
            cleanAdapter();
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
                mSingleGroupAdapter = new SingleGroupDlnaOnlineAdapter(this, this, mHandler,
                        mCursorHelper, mGroupType, getSharedPreferences("com.motorola.connectedgallery",
                                MODE_PRIVATE));
            } else {
                // Time spans always use the flat adapter, even when folder criteria are active.
                if ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) || mIsTimeSpan) {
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

            if (mIsMultiSelectMode) {
                mSingleGroupAdapter.setMultiSelectMode();
                // Rows saved before a rotation are selected again in the new adapter.
                for (int i = 0; i < selectedItems.length; i++) {
                    mSingleGroupAdapter.setSelected(selectedItems[i]);
                }
                int selectedCount = mSingleGroupAdapter.getSelectedCount();
                populateMultiSelectCounter(selectedCount);
            }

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

            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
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
            if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
                displayProgressBar();
            }
            mMotoFlowVisibility = false;
            showNoPictures();
        }
    }

    /**
     * Remembers the group type in preferences named by TAG, except for friend albums, and drops
     * the data check spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.v(TAG, "onStop SingleView", new Exception());

        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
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

    /**
     * Synchronized together with refreshAdapterView. mIsDestroyed is set first, so later refreshes
     * return at once. Calls queued for this context are cleared, the delete state detached,
     * receivers unregistered and the adapter released.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;

        DripManager.singleton().clearContextCalls(this);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onDestroy SingleView");
        }

        if (null != mDeleteState) {
            mDeleteState.registerAct(null);
        }
        if (null != mDeletingDialog) {
            mDeletingDialog.dismiss();
            mDeletingDialog = null;
        }
        // On a rotation the cursor stays open for the next instance, which closes it in
        // initActivityData.
        if (mCursorHelper != null) {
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

        // The listener fields are cleared before the helper is destroyed.
        resetMotoFlowViewListeners();

        if (null != mMotoFlowViewHelper) {
            mMotoFlowViewHelper.onDestroy();
            mMotoFlowViewHelper = null;
        }

        if (mIsSDCardRegistered) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }
        if (mIsOnlineDataRegistered) {
            unregisterReceiver(mOnlineContentReceiver);
            mIsOnlineDataRegistered = false;
        }
        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }

        ((GalleryApplication) getApplication()).resetOnlineDetailsFetchCache();

        cleanAdapter();
    }

    /**
     * Releases the current adapter. The observer is unregistered first, and any exception from
     * that is only logged so the cleanup still runs. The adapter then frees its own resources, and
     * callers assign a new one and call registerObserver.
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

    /**
     * Pairs with cleanAdapter; it is called after each new adapter is assigned.
     */
    protected void registerObserver() {
        try {
            if (null != mSingleGroupAdapter) {
                mSingleGroupAdapter.registerDataSetObserver(mSingleGroupOnlineDataSetObserver);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }

    /**
     * START_ACTIVITY_FOR_TIMELINE switches to the album type, the multi-select result ends
     * multi-select, and request code 1 acts like back. Album results are only logged, and a
     * cancelled error page finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onActivityResult()::resultCode=", resultCode);
        }
        switch (requestCode) {
            case START_ACTIVITY_FOR_TIMELINE:
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "START_ACTIVITY_FOR_TIMELINE()::mGroupType=", mGroupType);
                }
                break;

            case MULTISELECT_ACTIVITY_FOR_RESULT_ID:
                if (mIsMultiSelectMode)
                    stopMultiSelectMode();
                break;

            case START_ACTIVITY_FOR_RESULT_ID:
                backKeyHandler();
                break;
            case ALBUM_REQUEST_CODE:
                if (data == null) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "ALBUM_REQUEST_CODE()::data == null");
                    }
                    break;
                }

                String sData = data.getStringExtra("data");
                if (sData == null) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "ALBUM_REQUEST_CODE()::sData==null");
                    }
                    break;
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "ALBUM_REQUEST_CODE()::sData=", sData);
                }
                break;
            case ACTIVITY_FOR_RESULT_ERROR_PAGE_ID: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records the focused or centred position. In folder mode the time panel is hidden; otherwise
     * the adapter fills it for the position. The static sHideSingleGroupTimeView flag skips the
     * panel entirely.
     */
    private void handleItemSelected(int position) {
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.setCurrentSelectedItemLocation(position);

            if (MotoGalleryActivityGroup.sHideSingleGroupTimeView == false) {
                if ((mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) && !mIsTimeSpan) {
                    if (mTimePanel != null) {
                        mTimePanel.setVisibility(View.GONE);
                    }
                } else {
                    mSingleGroupAdapter.fill_stack_title(mTimePanel, position);
                }
            }
            mLastSelectedPos = position;
        }

    }

    /**
     * In multi-select a tap toggles selection. In stream or time-span views it opens the viewer,
     * or the DLNA viewer when a plugin is set. In folder view it stores the folder's bounds and
     * title, marks the time span and posts MOVE_TO_TIMESPAN.
     */
    private void handleItemClick(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleItemClick()::position=", position, ": URI::", getUri(position));
        }

        mLastClickedPos = position;

        if (mIsMultiSelectMode) {
            handleMultiselectTouch(position);
        } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM || mIsTimeSpan == true) {
            Logger.d(TAG, "launchBrowseImages");

            mStayAlive = true;
            if (mISingleGroupPlugin != null) {
                launchDlnaViewer(position);
            } else {
            	BGUtils.launchBrowseImages(this, makeImageGroupSpec(position), getUri(position),
                        mIsLaunchFromDashboard);
            }

        } else {
            StackGroupTimelineOnlineAdapter adapter = (StackGroupTimelineOnlineAdapter) mSingleGroupAdapter;
            mStartTimeMS = adapter.getStartTimeMS(position);
            mEndTimeMS = adapter.getEndTimeMS(position);
            mStackTitle = adapter.getStackTitle(position);
            mIsTimeSpan = true;
            mHandler.sendEmptyMessage(MOVE_TO_TIMESPAN);
        }
    }

    /**
     * Attaches the flow view listeners, and the current adapter, which may still be null, at the
     * last selected position.
     */
    private void initMotoFlowViewHelper() {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.initListeners(
                        mMotoFlowItemClickListener, 
                        mMotoFlowItemLongClickListener,
                        mMotoFlowItemCenteredListener, 
                        mMotoFlowLongPressListener, 
                        mMotoFlowScrollListener,
                        mMotoFlowCreateContextMenuListener);
                mMotoFlowViewHelper.initAdapter(this, mSingleGroupAdapter, mLastSelectedPos);
                mMotoFlowViewHelper.setFlowPath(0);
            }
    }

    private void resetMotoFlowViewListeners() {
        mMotoFlowCreateContextMenuListener = null;
        mMotoFlowLongPressListener = null;        
        mMotoFlowItemClickListener = null;
        mMotoFlowItemLongClickListener = null;
        mMotoFlowScrollListener = null;
        mMotoFlowItemCenteredListener = null;        
    }

    /**
     * Inflates only when standalone. When embedded, the parent's content is used, and findViewById
     * reads from it.
     */
    public void setContentView(int layoutResID) {
        Activity r = getResolverActivity();
        if (r == null || r == this) {
            super.setContentView(layoutResID);
        }
    }

    public View findViewById(int id) {
        Activity r = getResolverActivity();
        if (r == this || r == null) {
            return super.findViewById(id);
        }
        return r.findViewById(id);
    }

    /**
     * Embedded in MotoGalleryActivityGroup, the retained data comes from the group. Any other
     * parent gives null, so state is rebuilt from the intent.
     */
    public Object getLastNonConfigurationInstance() {
        Activity r = getResolverActivity();
        if (r == null || r == this) {
            return super.getLastNonConfigurationInstance();
        } else if (r instanceof MotoGalleryActivityGroup) {
           return ((MotoGalleryActivityGroup)r).getLastNonConfigurationInstanceForChild();
        }
        return null;
    }

    /**
     * Sets the type, then only logs it.
     */
    public void changeGroupType(int newType) {
        mGroupType = newType;
        changeGroupType();
    }

    public void bindUIElements(int groupType) {
        bindMainFrameElements(groupType, false);

        changeGroupType(groupType);
    }

    /**
     * Attaches the adapter to whichever view exists. The flow view gets a new adapter only when
     * bIsNewAdapter is set, is always redrawn, and is resumed here when isOrientationChange is
     * false. The grid gets its selection, adapter, context menu and listeners. Without content the
     * empty state is shown.
     */
    private void
            bindMainFrameElements(int groupType, boolean isOrientationChange) {
        if (mMotoFlowViewHelper != null) {
            int pos = getSelectionPosition();
            if (bIsNewAdapter) {
                Logger.d(TAG, "Setting new adapter");
                mMotoFlowViewHelper.setNewAdapter(this, mSingleGroupAdapter, pos);
                bIsNewAdapter = false;
                bBlankAdapterSet = false;
            }
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            if (!isOrientationChange) {
                Logger.d(TAG, "Calling out of turn MFV::onResume()");
                mMotoFlowViewHelper.onResume(this, pos, true);
                mMotoFlowViewResumed = true;
            }
            if (!mMotoFlowVisibility) {
                mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            } else if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.setVisibility(View.VISIBLE);
            }
        } else {
            if (mGridView != null) {
                int pos = getSelectionPosition();
                mGridView.setSelection(pos);
                mGridView.setAdapter(mSingleGroupAdapter);
                registerForContextMenu(mGridView);
                mGridView.setOnItemClickListener(mGridItemClickListener);
                mGridView.setOnItemSelectedListener(mGridItemSelectedListener);
                mGridView.setVisibility(View.VISIBLE);
                mGridView.setOnScrollListener(mGridScrollListener);
            }
        }
        if (!mMotoFlowVisibility) {
          showNoPictures();
        }
    }

    /**
     * True while the last reported scroll state is idle.
     */
    public boolean isIdle() {
        return mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ? true : false;
    }

    /**
     * Stores the choice, then applies it to the tag bar.
     */
    private void showHideTags(boolean show) {
        isTagsVisibleOnScreen = show;
        updatePreferenceSetting();
        showHideTagInfoView();

    }

    private void updatePreferenceSetting() {
        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TAG_BAR_VISIBILITY", isTagsVisibleOnScreen);
        editor.apply();
    }

    /**
     * The tag bar never shows in folder view; otherwise it follows isTagsVisibleOnScreen.
     */
    private void showHideTagInfoView() {
        if (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM && mIsTimeSpan == false) {
            mTagPanel.setVisibility(View.GONE);
            return;
        }

        mTagPanel.setVisibility(isTagsVisibleOnScreen ? View.VISIBLE : View.GONE);

    }

    /**
     * Ignores positions outside the adapter, such as -1. Otherwise it fills the tag buttons and
     * keeps the overflow for the more-tags list.
     */
    protected void updateScreenInfo(int position) {
        if (mSingleGroupAdapter == null || position < 0 || position >= mSingleGroupAdapter.getCount()) {
            return;

        } else {
            moreTags = mSingleGroupAdapter.updateTagPanel(mTagButtons, position);
        }

    }

   
    /**
     * Lists the overflow tags by name; picking one opens that tag's group.
     */
    private void launchMoreTagsScreen() {
        CharSequence[] items = new CharSequence[moreTags.length];
        for (int i = 0; i < moreTags.length; i++) {
            MediaCursorHelper.TagInfo ti = moreTags[i];
            items[i] = ti.tagData;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tags));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                launchTagActivity(moreTags[item].tagId, moreTags[item].tagData);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Opens a new instance of this screen as a tag group; the tag name is sent as both ID and
     * TITLE.
     */
    private void launchTagActivity(String tagId, String tagName) {
        Intent intent = new Intent();
        intent.putExtra("ID", tagName);
        intent.putExtra("TITLE", tagName);
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS);
        intent.setClass(this.getApplicationContext(), SingleGroupOnline.class);
        mStayAlive = true;
        startActivity(intent);
    }

   
    /**
     * Builds one map per selected row, holding its provider, user, media and album ids and a
     * KEYWORD tag holder whose x1 is -1. It then leaves multi-select and submits all maps in one
     * call.
     */
    private void launchAddTagMultiple(String tag) {
        if (mIsMultiSelectMode == true) {
            int[] selectIdlist = mSingleGroupAdapter.getSelectedList();
            if (selectIdlist != null && selectIdlist.length > 0) {
                List<Map> lsTags = new ArrayList<Map>();
                for (int i = 0; i < selectIdlist.length; i++) {
                    Map map = new HashMap();
                    map.put("provider", mCursorHelper.getProvider(selectIdlist[i]));
                    map.put("provideruserid", mCursorHelper.getProviderUserId(selectIdlist[i]));
                    map.put("PROVIDER_MEDIA_ID", mCursorHelper.getMediaIDFromCursor(selectIdlist[i]));
                    map.put("provideralbumid", mCursorHelper.getProviderAlbumId(selectIdlist[i]));
                    CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                    tagHolder.tagName = tag;
                    tagHolder.type = "KEYWORD";
                    tagHolder.x1 = -1;
                    map.put("tag", tagHolder);
                    lsTags.add(map);
                }
                stopMultiSelectMode();
                DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                        .uploadMediaTagMultiple(this, lsTags);
            }
        }
    }

   
    /**
     * Collects the media ids of the selection in multi-select, otherwise of every row, skipping
     * null or empty ones. They are sent with a null MIME type.
     */
    private void upload_album_dlna() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Enter upload_album_dlna");
        }
        ArrayList<String> lsUriAsString = new ArrayList<String>();

        String mimeType = null;
        if (mIsMultiSelectMode) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "IN MULTISELECT MODE");
            }
            int[] selectIdlist = mSingleGroupAdapter.getSelectedList();
            for (int i = 0; i < selectIdlist.length; i++) {
                String uri = mCursorHelper.getMediaIDFromCursor(selectIdlist[i]);
                if (uri != null && !("".equals(uri))) {
                    lsUriAsString.add(uri);
                }
            }
        } else {
            int nSize = mCursorHelper.getCount();
            for (int i = 0; i < nSize; i++) {
                String uri = mCursorHelper.getMediaIDFromCursor(i);
                if (uri != null && !("".equals(uri))) {
                    lsUriAsString.add(uri);
                }
            }

        }

        BGUtils.uploadDlna(this, null, 0, mimeType, lsUriAsString, null, true, false);
    }

    /**
     * Creates the network picker, the group-by list and the Wi-Fi prompt; any other id returns
     * null. If the network list adapter cannot be built, null is returned.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        AlertDialog dialog = null;
        if (id == PROVIDER_VIEWBY_DLG_ID) {
            isNetworkListShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.viewby));
            try {
                networkListAdapter = new NetworkListAdapter(mProviderDetailsList, this, false);
            } catch (Exception e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Could not initiate list adapter");
                }
                return dialog;
            }
            builder.setAdapter(networkListAdapter, null);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "setPositiveButton() ::onClick():: which=", which);
                    }
                    // Copies the checkbox states into isChecked by index while holding the list's
                    // lock. It then posts CHANGE_NETWORK_CRITERIA, so the cursor is rebuilt on the
                    // main thread.
                    synchronized (mProviderDetailsList) {
                        for (int i = 0 ; i < mProviderDetailsList.size(); i++) {
                            mProviderDetailsList.get(i).isChecked = networkListAdapter.checkedNetwork[i];           
                        }
                        mHandler.sendEmptyMessage(CHANGE_NETWORK_CRITERIA);
                        
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),
                                        2,
                                        "SortByNetWork"));
                    }
                    isNetworkListShowing = false;

                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "setNegativeButton() ::onClick():: which=", which);
                    }
                    isNetworkListShowing = false;
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    isNetworkListShowing = false;
                }
            });
            networkListAdapter.setDialog(dialog);

        } else if (id == GROUPBY_DIALOG_ID) {
            {
                isGroupByShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.groupby));
                // Items 0 to 3 map to stream, day, week and month; the choice goes through
                // handleTimelineCriteriaChange.
                builder.setItems(R.array.view_by_options_day,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {

                                int stackGroupTimelineType = GlobalConfig.STACK_GROUP_TIMELINE_NONE;

                                switch (item) {
                                    case 0:
                                        stackGroupTimelineType = GlobalConfig.STACK_GROUP_TIMELINE_STREAM;
                                        break;

                                    case 1:
                                        stackGroupTimelineType = GlobalConfig.STACK_GROUP_TIMELINE_DAY;
                                        break;

                                    case 2:
                                        stackGroupTimelineType = GlobalConfig.STACK_GROUP_TIMELINE_WEEK;
                                        break;

                                    case 3:
                                        stackGroupTimelineType = GlobalConfig.STACK_GROUP_TIMELINE_MONTH;
                                        break;
                                }

                                isGroupByShowing = false;
                                handleTimelineCriteriaChange(stackGroupTimelineType);

                            }
                        });

                AlertDialog alert = builder.create();
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        isGroupByShowing = false;
                    }

                });
                dialog = alert;

            }
        } else {
        	 if (id == RESCAN_WIFI) {
        		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle(R.string.wifioff);
                 builder.setMessage(R.string.wifioff_prompt);
                 // OK opens the system Wi-Fi settings component directly.
                 builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     	Intent wifiIntent = new Intent("android.intent.action.MAIN ");
                     	wifiIntent.addCategory("android.intent.category.LAUNCHER");
                     	wifiIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings"));
                     	startActivity(wifiIntent);
                     }
                 });
                 builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                     }
                  });
     			 dialog  = builder.create();
        	 } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "showDialog called on unknown id?");
            }
        }
        }
        return dialog;
    }

    /**
     * Runs each time the picker opens: it adds newly supported providers and applies checkbox
     * states carried over a rotation once.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == PROVIDER_VIEWBY_DLG_ID) {
            isNetworkListShowing = true;
            updateProviderDetailsList();
            if (networkListAdapter != null) {
                networkListAdapter.setNwProviderDetailsList(mProviderDetailsList);
                networkListAdapter.setNwCheckedList(mcheckedNetwork);
                mcheckedNetwork = null;
            }
        }
    }

    /**
     * Inverse of displayProgressBar: the bar hides, and the refresh button and divider return.
     */
    protected void removeProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mRefreshContent != null) {
            if (mDivider != null) {
                mDivider.setVisibility(View.VISIBLE);
            }
            mRefreshContent.setVisibility(View.VISIBLE);
        }

    }

    protected void displayProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the cursor after the network picker. With no network checked, the empty state is
     * shown instead. Otherwise the old helper is released, keeping its cursor open on a rotation,
     * and a new one is created. The adapter is switched to it, or built.
     */
    private void changeNetworkSelection() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeNetworkSelection()");
        }

        mIsMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        if (getSelectedNetworkCount() == 0) {
            SngGrpHandleNoContent();
            mMotoFlowVisibility = false;
        } else {

            if (mCursorHelper != null) {
                if (!isOrientationChange) {
                    mCursorHelper.closeCursor();
                    mCursor = null;
                }
                mCursorHelper.cleanCursorHelper();
                mCursorHelper = null;
            }
            if (createCursor()) {
                mNoImages.setVisibility(View.GONE);
                if (mSingleGroupAdapter != null) {
                    mSingleGroupAdapter.changeCursor(mCursorHelper);
                    refreshAdapterView(-1);
                } else {
                    startCreateViewProcess();
                }
            }
        }
    }

    private int getSelectedNetworkCount() {
        int count = 0;
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            if ((mProviderDetailsList.get(i)).isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Empty state for no selected network. It also hides the grid or flow view and the sort
     * controls.
     */
    private void SngGrpHandleNoContent() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleNoContent()::GroupType= ", mGroupType);
        }
        
        removeProgressBar();

        mMotoFlowVisibility = false;
        showNoPictures();
        if (mGridView != null) {
            mGridView.setVisibility(View.GONE);
        } else {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            }
        }

        
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.INVISIBLE);
        }
    }

    private static final long DISPLAY_DURATION = 1000;

    /**
     * Eight hours in milliseconds, the age after which RefreshContent requests a provider's albums
     * again.
     */
    private static final long MILLISECONDS_IN_8HOURS = 28800000;

    /**
     * State carried across a rotation through onRetainNonConfigurationInstance. The cursor travels
     * only so that the next instance can close it in initActivityData.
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

    /**
     * Installs the blank adapter only in landscape, and only once until a real adapter is bound
     * again.
     */
    private void setMFVNullAdapter() {
        if ((mMotoFlowViewHelper != null) &&
            (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) &&
            (!bBlankAdapterSet)) {
            Logger.d(TAG, "setting blank adapter");
            mMotoFlowViewHelper.setBlankAdapter(this,mBlankAdapter, 0);
            bBlankAdapterSet = true;
        }
    }

    /**
     * Shows the empty state only for a normal launch where both account checks pass and no fetch
     * is pending. Friend albums get their own message; other groups get a generic header, replaced
     * by the group title where one exists.
     */
    private void showNoPictures() {
        if ((!mIsLaunchFromDashboard) && (!fetchRequestMade) && (SNAccounts.hasMotoblurAccount(this))
                && (SNAccounts.hasSocialAccount(this))) {
            setMFVNullAdapter();
            mNoImages.setVisibility(View.VISIBLE);
            TextView text = (TextView) mNoImages.findViewById(R.id.no_content_text);
            TextView header = (TextView) mNoImages.findViewById(R.id.header_text);
            ImageView emptyScreenTumbler = (ImageView) mNoImages.findViewById(R.id.empty_tumbler);
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                    text.setText(R.string.no_content_friends);
                emptyScreenTumbler.setVisibility(View.GONE);
            } else {
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
                    emptyScreenTumbler.setVisibility(View.VISIBLE);
                } else {
                    emptyScreenTumbler.setVisibility(View.GONE);
                }
                text.setText(R.string.no_content);
                header.setText(getResources().getString(R.string.web_album_prepend) + " " +
                        getResources().getString(R.string.timeline));
            }
            if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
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
        if ((videoUri == null) || (("").equals(videoUri.toString()))) {
            Toast.makeText(this, R.string.video_url_is_null, Toast.LENGTH_SHORT).show();
            return;
        } else if (videoUri.getAuthority().contains("youtube")) {
            intent.setData(videoUri);
        } else {
            intent.setDataAndType(videoUri, "video/*");
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "launchVideoApp::", intent.getData(), ":Type:", intent.getType());
        }
        try {
            mStayAlive = true;
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "No activity to play video url");
            }
        }
    }

    /**
     * The host hook for elements outside the flow view has no effect here.
     */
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
        // Example in portrait, with the window 20 to 32: a bitmap for position 40 is ignored,
        // while one for 25 schedules a whole-view refresh. Removing queued REFRESH_WIDGET messages
        // first collapses a burst into one refresh, 20 ms after the last bitmap.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int position = bitmapRequest.getListPosition();
            if (position < mMinVisible || position > mMaxVisible) {
                return;
            }
            // Since UI is in portrait refresh the UI after a delay of 20ms
            // to ensure that scrolling is not affected
            Message msg = Message.obtain();
            msg.what = GlobalConfig.REFRESH_WIDGET;
            msg.arg1 = -1;
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
            mHandler.sendMessageDelayed(msg, 20);
        } else {
            Message msg = Message.obtain();
            msg.what = GlobalConfig.REFRESH_WIDGET;
            msg.arg1 = bitmapRequest.getListPosition();
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
            mHandler.sendMessage(msg);
        }
    }

    @Override
        public void requestQueued(BitmapRequest bitmapRequest) {
    }

    @Override
        public boolean isActive() {
        return false;
    }

    /**
     * Opens the DLNA viewer for a plugin-backed list. The cursor's MIME string image or video maps
     * to the matching GlobalConfig type; anything else stays unknown. The helper must be a
     * DlnaOnlineCursorHelper, since the object id is read through that cast.
     */
    protected void launchDlnaViewer(int positionClicked) {
        Uri uri = getUri(positionClicked);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "launchDlnaViewer:: uri=", uri);
        }
        Intent intent;
        int  tMimeType = GlobalConfig.MIME_TYPE_NOT_KNOWN;
        String tmpMimeType = mCursorHelper.getMimeTypeFromCursor(positionClicked);
        if (tmpMimeType != null && tmpMimeType.equals("image")) {
            tMimeType = GlobalConfig.MIME_TYPE_IMAGE;
        } else if (tmpMimeType != null && tmpMimeType.equals("video")) {
            tMimeType = GlobalConfig.MIME_TYPE_VIDEO;
        }
        intent = ContentBrwGalleryActivity.makeImageGroupSpec(positionClicked, true, getIntent(), tMimeType).toIntent(Intent.ACTION_VIEW, uri);
        intent.setClass(this, DlnaBrowseImages.class);
        intent.putExtra("PluginType", "DLNA");
        intent.putExtra("parentobjid",getIntent().getStringExtra("parentobjid"));
        intent.putExtra("Position", positionClicked);
        intent.putExtra("startdlnaservice", false);
        String tObjId = ((DlnaOnlineCursorHelper) mCursorHelper).getObjIdFromCursor(positionClicked);
        intent.putExtra("ObjectId", tObjId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStayAlive = true;
        startActivity(intent);
    }

    /**
     * Selects or clears every item, then redraws and updates the counter.
     */
    protected void selectOrUnselectAll(boolean isSelectAll) {
        mSingleGroupAdapter.setSelection(isSelectAll);
        refreshAdapterView(-1);
        populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
        }
    }

    /**
     * Receives delete progress. The GlobalConfig sentinel counts open the wait dialog, cancel, or
     * finish; any other value is a progress count. In multi-select the selected list length picks
     * the singular or plural string, and both numbers are formatted: total 2 with 5 selected uses
     * the plural string with 2 and 5.
     */
    public void updateDeleteStatus(int total){
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "update singlegroup delete status");
        }
        if (total == GlobalConfig.DELETE_CLICK_OK_COUNT) {
            mDeletingDialog = ProgressDialog.show(SingleGroupOnline.this, null, getString(R.string.wait), true, false);
        } else if (total == GlobalConfig.DELETE_CLICK_CANCEL_COUNT) {
            mHandler.sendEmptyMessage(DELETE_CANCELED);
        } else if (total == GlobalConfig.DELETE_DONE_COUNT) {
            if (mDeletingDialog != null) {
                mDeletingDialog.dismiss();
            }
            mHandler.sendEmptyMessage(GlobalConfig.DELETE_DONE);
        } else {
            int selected = total;

            if(mIsMultiSelectMode) {
                selected = mSingleGroupAdapter.getSelectedList().length;
            }

            String msgTemp;

            if (selected > 1)
                msgTemp = getString(R.string.progress_deleting_items);
            else
                msgTemp = getString(R.string.progress_deleting_item);

            String msg1 = String.format(msgTemp, total, selected);

            if (mDeletingDialog == null) {
                mDeletingDialog = ProgressDialog.show(SingleGroupOnline.this, null, msg1, true, false);
            } else {
                mDeletingDialog.setMessage(msg1);
            }
            deleteStarted = false;
        }
    }

    /**
     * Opens the spinner at most once, and the user cannot cancel it.
     */
    private void displayDataCheckProgressBar() {
        if (mDataConnectivityDialog == null) {
            mDataConnectivityDialog = ProgressDialog.show(this, null,
                                          getString(R.string.check_data_connection), true, false);
        }
    }

    private void removeDataCheckProgressDialog() {
        if (mDataConnectivityDialog != null) {
            mDataConnectivityDialog.cancel();
            mDataConnectivityDialog = null;
        }
    }

    /**
     * Hides the sort layout and the refresh button without removing the space they take.
     */
    private void hideSortLayout(){
        LinearLayout sortLayout = (LinearLayout)findViewById(R.id.sort_group_layout);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.INVISIBLE);
        }

        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides only the sort button inside the header; showGroupLayout makes it visible again.
     */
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
        switch(mCurrentTimelineCriteria) {
            case GlobalConfig.STACK_GROUP_TIMELINE_STREAM:
                icon = R.drawable.ic_filter_group_by_none;
                break;
            case GlobalConfig.STACK_GROUP_TIMELINE_DAY:
                icon = R.drawable.ic_filter_group_by_day;
                break;
            case GlobalConfig.STACK_GROUP_TIMELINE_WEEK:
                icon = R.drawable.ic_filter_group_by_week;
                break;
            case GlobalConfig.STACK_GROUP_TIMELINE_MONTH:
                icon = R.drawable.ic_filter_group_by_month;
                break;
            default:
                icon = R.drawable.ic_filter_group_by_none;
                break;
        }
        return icon;
    }

    /**
     * Works only when both account checks pass. The filter button shows the current criteria, and
     * a tap opens the timeline dialog unless a landscape flow view transition is running.
     * Positions 0 to 3 map to stream, day, week and month.
     */
    @Override
    public void setFilterIcon() {
        if ((SNAccounts.hasMotoblurAccount(this)) && (SNAccounts.hasSocialAccount(this))) {
            ImageView mSortIcon = (ImageView)findViewById(R.id.sort_group_button);
            mSortIcon.setImageResource(getTimelineIcon());

            mSortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE &&
                            MotoGalleryActivityGroup.mTransitionInProgress && mMotoFlowViewHelper != null) {
                        Toast.makeText(SingleGroupOnline.this, SingleGroupOnline.this.getString(R.string.transition_in_progress), Toast.LENGTH_SHORT).show();
                    } else
                    {
                        DialogManager.getDialogManager().createDialog(SingleGroupOnline.this, DialogManager.DialogType.NON_STATE_TIMELINE, mSortIcon,
                                new DialogManager.OnDialogItemClickListener() {

                                    @Override
                                    public void onItemClick(UIStateInterface state, DialogManager.DialogType type, DialogManager.DialogItem itemType, int pos) {
                                        int filterType = GlobalConfig.STACK_GROUP_TIMELINE_NONE;

                                        switch (pos) {
                                            case 0:
                                                filterType = GlobalConfig.STACK_GROUP_TIMELINE_STREAM;
                                                break;
                                            case 1:
                                                filterType = GlobalConfig.STACK_GROUP_TIMELINE_DAY;
                                                break;
                                            case 2:
                                                filterType = GlobalConfig.STACK_GROUP_TIMELINE_WEEK;
                                                break;
                                            case 3:
                                                filterType = GlobalConfig.STACK_GROUP_TIMELINE_MONTH;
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

    /**
     * Right-aligns the sort layout, pads it in landscape (top 15, right 80 pixels), hides the
     * filter batch layout and hides sorting for plain tag groups.
     */
    @Override
    public void sortFilterVisibility () {

        LinearLayout sortLayout = (LinearLayout)findViewById(R.id.sort_group_layout);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sortLayout.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortLayout.setLayoutParams(p);
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            sortLayout.setPadding(sortLayout.getPaddingLeft(), 15, 80, sortLayout.getPaddingBottom());
        }
        LinearLayout batchLayout = (LinearLayout)findViewById(R.id.motoconnect_filter_layout);
        batchLayout.setVisibility(View.GONE);

        int visibility;
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TAG) {
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }

        if (sortLayout != null) {
            if(mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                sortLayout.bringToFront();
            }
            sortLayout.setVisibility(visibility);
            Logger.d(TAG, "manage layout visiblie");
        } else {
            Logger.e(TAG, "The sort button layout is NULL, shouldn't be");
        }
    }

    /**
     * Runs on a ThreadPool thread for timeline refreshes. For each supported provider it reads the
     * providerAllAlbum fetch time, and requests all albums when none is recorded or the fetch is
     * older than MILLISECONDS_IN_8HOURS. A forced refresh sets the age to Long.MAX_VALUE, so every
     * provider is fetched.
     */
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

                // Example: a fetch 9 hours ago gives 32400000, above 28800000, so albums are
                // requested; a fetch 2 hours ago gives 7200000, and the cache is used.
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    long fetchTime =  (c.getLong(c.getColumnIndex("fetch_time")));
                    diff = System.currentTimeMillis() - fetchTime;
                    if (mForceRefresh) {
                        diff = Long.MAX_VALUE;
                    }
                    if (diff > MILLISECONDS_IN_8HOURS) {
                        DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                                .getAlbumsLive(SingleGroupOnline.this,
                                        providerDetailsList.get(i).provider,
                                        providerDetailsList.get(i).providerUserId, true, true, true);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "getAlbumMediaLive:: getting all albums for ",
                                    providerDetailsList.get(i).provider);
                        }
                    } else {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "getAlbumMediaLive:: reading all albums from cache for" , providerDetailsList.get(i).provider);
                        }
                    }
                } else {
                    DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                            .getAlbumsLive(SingleGroupOnline.this,
                                    providerDetailsList.get(i).provider,
                                    providerDetailsList.get(i).providerUserId, true, true, true);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "getAlbumMediaLive:: getting all albums for ",
                                providerDetailsList.get(i).provider);
                    }
                }
                if (c!=null) {
                    c.close();
                }
            }
        }
    }
}
