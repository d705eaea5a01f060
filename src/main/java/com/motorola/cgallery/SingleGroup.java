/*
 * Shows one group of media (timeline, camera roll, album, tag, location, DRM content or a search
 * result) as a portrait GridView or as a landscape MotoFlowView carousel, and can also hand a
 * picked item back to its caller. initActivityData decides which group to show, createCursor
 * builds the cursor helper, startCreateViewProcess wraps it in a flat, DRM or date-grouped
 * adapter, and bindMainFrameElements attaches that adapter to whichever view exists. Most screen
 * updates are posted to mHandler, whose cases call refreshAdapterView, changeTimelineOrder,
 * changeToTimespan or moveBackFromTimespan. Flags such as mIsDestroyed, mStatePaused,
 * isMultiSelectMode and mIsTimeSpan gate those paths. Menu actions take one position, the
 * multi-selection, or -1 for the whole group.
 */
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
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import android.util.Log;
import android.view.Window;
import android.view.animation.AnimationUtils;
import java.util.HashMap;
import android.app.SearchManager;
import android.widget.ArrayAdapter;
import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.connectedMedia.cache.ThreadPool;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.cgallery.multishot.MultishotCgActions;
import com.motorola.cmp.util.StringUtils;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.checkinwrapper.CheckinLog;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import android.view.LayoutInflater;
import com.motorola.connectedMedia.cache.BitmapCache;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.CropImage;
import android.location.Address;
import android.location.Geocoder;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import java.io.IOException;
import java.util.List;

public class SingleGroup extends Activity implements ComplexActivity, BitmapRequester, VariableGrid,
MotoFlowTransitionHostInterface, SortBy {

    /**
     * Payload of a REFRESH_WIDGET or REFRESH_WIDGET_WITH_POSITION message. In portrait,
     * refreshAdapterView sets bitmap straight onto iv instead of notifying the whole adapter, so
     * one finished thumbnail does not rebind every visible cell. The handler drops the message's
     * reference to this object once it has been handled.
     */
    static class RefreshData {
        public ImageView iv;
        public Bitmap bitmap;
    }

    /**
     * Also used as the name of the SharedPreferences file that holds the tag bar visibility, so
     * changing the argument here loses that saved choice.
     */
    private static final String TAG = BGUtils.getCGTag("SnglGrp");

    // Activity info registered with MotoGalleryActivityGroup
    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfo =
            new MotoGalleryActivityGroup.ActivityInfo(SingleGroup.class,
                    SingleGroup.class.getSimpleName());
    // Same as above, for DRM content
    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfoDrm =
            new MotoGalleryActivityGroup.ActivityInfo(SingleGroup.class,
                    SingleGroup.class.getSimpleName() + "DRM");

    /**
     * Request codes for startActivityForResult. onActivityResult reacts to
     * START_ACTIVITY_FOR_TIMELINE, TAG_REQUEST_CODE, ALBUM_REQUEST_CODE and
     * PICTURE_EDIT_REQUEST_CODE, and also to ALBUMINFO_REQUEST_CODE and CROP_MSG, which are
     * declared further down. REQUEST_CODE_EDITINFO is passed to the picture and video info
     * screens.
     */
    static final int REQUEST_CODE = 1;
    static final int TAG_REQUEST_CODE = 2;
    static final int START_ACTIVITY_FOR_TIMELINE = 3;
    static final int ALBUM_REQUEST_CODE = 4;
    static final int ACTIVITY_VIEW_DETAIL = 5;
    static final int IMAGE_VIEW_REQUEST_CODE = 6;
    static final int PICTURE_EDIT_REQUEST_CODE = 7;
    static final int REQUEST_CODE_EDITINFO = 8;
    /**
     * Handler message ids share the switch in mHandler with ids from GlobalConfig and DialogUtils
     * (13, 15, 24 to 27, 41, 43 to 45) and with ALBUM_SHARE_REQ_CODE. This id equals
     * REQUEST_CODE_EDITINFO, so a new message id must avoid every value already handled there or
     * it will run the wrong case.
     */
    static final int CHANGE_TIMELINE_CRITERIA = 8;
    static final int CHANGE_GROUP_TYPE = 9;
    /**
     * EXIT_ACTIVITY, MOVE_TO_TIMESPAN, MOVE_BACK_FROM_TIMESPAN, DELETE_PROGRESS_DIALOG,
     * DELETE_CANCELED, DELETE_HELPER_DIALOG and SHOW_LOCATION_SHARE each have a case in mHandler's
     * switch. Posting them lets worker threads, AsyncTask callbacks and click handlers push the
     * work to a later turn of the main thread.
     */
    static final int EXIT_ACTIVITY = 10;
    static final int CREATE_VIEW_PROCESS = 11;
    static final int MOVE_TO_TIMESPAN = 12;
    static final int MOVE_BACK_FROM_TIMESPAN = 16;
    /**
     * Despite its name, within this class only saveLocationTask.onPostExecute posts this message.
     * Its case closes the saving-location progress and reloads the group under the new title.
     */
    static final int DELETE_PROGRESS_DIALOG = 17;
    static final int DELETE_CANCELED = 18;
    static final int DELETE_HELPER_DIALOG = 22;
    static final int SHOW_LOCATION_SHARE = 23;
    /**
     * Used as a request code, not as a handler message. returnChosenContent starts CropImage with
     * it, and onActivityResult forwards the crop result to the caller.
     */
    static final int CROP_MSG = 24;
    /**
     * Request code for the album edit screen. onActivityResult takes a new title from the "title"
     * extra of its result.
     */
    public static final int ALBUMINFO_REQUEST_CODE = 20;
    /**
     * Handler message, not a request code. GeoInfoHandlerTask posts it, with the share type in
     * obj, once geotags have been stripped.
     */
    static final int ALBUM_SHARE_REQ_CODE = 21;
    /**
     * Matches the four tag buttons created in initActivityUI.
     */
    static final int MAX_TAGS_IN_TAG_BAR = 4;

    private static final int ALBUM_POSITION = -1;

    /**
     * Keys for saved state and preferences. The methods that read and write them spell the same
     * strings as literals, so a key changed here alone no longer matches the stored data. The
     * value of IS_GROUPBY_SHOWING must likewise stay spelled exactly as the save and restore code
     * writes it.
     */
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

    /**
     * onCreateDialog builds and shows this dialog itself and returns null. It is therefore tracked
     * through alertdialog and isGroupByShowing rather than through the activity's managed dialogs.
     */
    private static final int GROUPBY_DIALOG_ID = 1;

    private static final String SAVED_SERVICE_MODE = "saved_service_mode";

    /**
     * Static, so it outlives one activity instance; -1 means no multishot warning is open.
     * onPrepareDialog records the id being shown, the confirm and cancel handlers reset it, and
     * onSaveInstanceState and onRestoreInstanceState carry it across recreation.
     */
    private static int mMultishotDialogId = -1;

    /**
     * Landscape only. The click listener reads each button's view tag as a
     * MediaCursorHelper.TagInfo, and the array is passed to the adapter's updateTagPanel for
     * filling.
     */
    private Button[] mTagButtons;

    /**
     * Positive button of the edit-location dialog. mLocationTextWatcher enables it only while the
     * trimmed text is non-empty.
     */
    private Button dialogButton;

    private LinearLayout mTagPanel;

    /**
     * Portrait date overlay. It is shown while the grid scrolls or refreshes, then faded out by
     * mFadeOut, whose listener hides it at the end.
     */
    private TextView mDateLable;

    /**
     * Cursor last produced by mCursorHelper. On a configuration change it is handed to the next
     * instance through NonConfigData, and there createCursor requeries and wraps it instead of
     * running a new query.
     */
    private Cursor mCursor;

    /**
     * Source of every count and every per-position lookup. createCursor replaces it;
     * changeToTimespan and moveBackFromTimespan swap it out and close the old one; onDestroy
     * cleans it and sets it to null.
     */
    TimeLineCursorHelper mCursorHelper;

    private Cursor mMoreTagsCuror;

    /**
     * Non-null only in portrait; landscape uses mMotoFlowViewHelper instead. Many methods branch
     * on which of the two exists.
     */
    private GridView mGridView;

    /**
     * A SingleGroupAdapter, DrmSingleGroupAdapter or StackGroupTimelineAdapter. With the last one
     * each position is a date group, so helpers pass positions through getSelectedGroupIds before
     * asking for media data.
     */
    SingleGroupAdapter mSingleGroupAdapter;

    /**
     * Tags that did not fit the tag bar, as returned by updateTagPanel. The more-tags list indexes
     * straight into this array.
     */
    private MediaCursorHelper.TagInfo[] moreTags;

    /**
     * Group-by dialog built in onCreateDialog. onDestroy dismisses it while isGroupByShowing is
     * set.
     */
    AlertDialog alertdialog;

    /**
     * Text field of the edit-location dialog. While that dialog shows, its text is saved as
     * NEW_LOCATION.
     */
    EditText editText;

    /**
     * Network availability captured when the location edit is confirmed. saveLocationTask uses the
     * geocoded name only when this is true.
     */
    private boolean isWifiOn;

    /**
     * Delete progress dialog, created by updateDeleteStatus and dismissed when DELETE_DONE arrives
     * or onDestroy runs.
     */
    private ProgressDialog mDeletingDialog;

    /**
     * "Saving location" progress dialog. The DELETE_PROGRESS_DIALOG and UNKNOWN_LOCATION handler
     * cases dismiss it, and onDestroy dismisses it too.
     */
    ProgressDialog mLaunchingSavingDialog;

    /**
     * Receives picks from the DialogManager timeline flyout. It is created in onCreate and passed
     * in each time that flyout is opened.
     */
    DialogManager.OnDialogItemClickListener mDialogItemListener;

    /**
     * Captured once in initActivityUI. It chooses between the grid path and the flow view path,
     * and it is handed to each new adapter.
     */
    int mOrientation;

    /**
     * Position waiting to be deleted. While the delete dialog shows it is saved as SELECTED_POSS,
     * and onResume calls delete with it when that dialog has to be rebuilt.
     */
    private int mPoss;

    /**
     * Selected positions carried over in NonConfigData. startCreateViewProcess and onResume mark
     * them as selected again on a fresh adapter.
     */
    int[] selectedItems;

    /**
     * With mMaxVisible, the range of positions treated as on screen. In landscape, refreshScreen
     * ignores finished bitmaps outside this range. The flow listeners also feed it to
     * speculativeFetch, and the grid sets it from its first visible cell and the visible count.
     */
    private int mMinVisible = -1;

    private int mMaxVisible = 25;

    private int mAlbumPosition = -1;

    private int mAlbumSortCriteria = -1;

    /**
     * Landscape only. It wraps the MotoFlowView and receives adapters, listeners, refresh notices
     * and lifecycle calls.
     */
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    /**
     * Whether mMotoFlowViewHelper.onResume has been called since its last onPause. The DELETE_DONE
     * case uses it to choose between resuming the helper and only notifying it.
     */
    private boolean mMotoFlowViewResumed = false;
    View vwForBaton;
    /**
     * Empty adapter shown in the flow view when there is no content. bBlankAdapterSet records that
     * it is in place: setMFVNullAdapter therefore sets it at most once, and refreshAdapterView
     * knows it must rebind a real adapter. bindMainFrameElements clears the flag when it hands
     * over a new adapter.
     */
    private BlankAdapter mBlankAdapter = null;
    private boolean bBlankAdapterSet = false;
    /**
     * Set by onResume after a configuration change. updateScreenInfo then skips one time-panel
     * update and clears the flag.
     */
    private boolean updateOrientation = false;

    /**
     * GlobalConfig group type. It selects the cursor query, the menu resource, the header layout
     * and the titles.
     */
    private int mGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    private String mStackId = null;
    /**
     * When set, location and tag groups use their "unknown" options menus.
     */
    private boolean mUnknownFolder = false;

    /**
     * Title of the group or of the open date group. For tag and search intents it doubles as the
     * query, and the location editor writes the new place name here.
     */
    private String mStackTitle = null;

    /**
     * Passed along in NonConfigData; the grid scroll listener records the first visible position
     * here.
     */
    private int mContentLocation = 1;

    /**
     * Time range of the group in milliseconds, -1 when unset. getDataFromExtra sets mIsTimeSpan
     * when the two values differ: missing extras (-1 and -1) give no span, while 1000 and 2000
     * give one. handleItemClick copies a date group's range here before drilling into it.
     */
    private long mStartTimeMS = 0;
    private long mEndTimeMS = 0;
    private boolean mIsTimeSpan = false;

    /**
     * Which media types the query includes. populateScreenTitleCount treats 1 as photos and 2 as
     * videos, and in service mode the value is saved and restored.
     */
    private int mMimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO;

    int mFocusId = -1;

    /**
     * mLastClickedPos is the clamped position of the last tap. mLastUseCasePos keeps that position
     * while a date group is open, so moveBackFromTimespan can select it again. mLastSelectedPos
     * follows scrolling, centering and selection.
     */
    int mLastClickedPos = -1, mLastUseCasePos = -1, mLastSelectedPos = -1;

    /**
     * Target of the context menu. onCreateContextMenu sets it from the menu info or keeps the flow
     * view's long-press value, and onContextItemSelected acts on it.
     */
    int mCurrentLongClickedPos = -1;

    /**
     * Not NONE when the activity was started to pick content. Taps then return the item instead of
     * opening the viewer, and menus, headers and search are restricted.
     */
    private int serviceMode = GlobalConfig.SERVICE_MODE_NONE;

    /**
     * STREAM shows single items. DAY, WEEK and MONTH show date groups through
     * StackGroupTimelineAdapter and the folder grid layout.
     */
    int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_STREAM;

    /**
     * DeleteHelper built on a worker thread by CreateDeleteHelper. Its mDialog is checked on save
     * and on pause so the confirmation can be reopened later.
     */
    DeleteHelper mDeleteHelper = null;
    /**
     * Number of URIs handed to DeleteHelper. It is the total in the progress text and is kept in
     * the saved bundle while non-zero.
     */
    private int mTotalDeleteCount = 0;

    /**
     * Whether the delete dialog was showing at pause or save. onResume reopens it when no
     * DeleteHelper survived.
     */
    private boolean isShowing = false;
    private boolean isMultiSelectMode = false;
    /**
     * True when this instance received the previous one's cursor, or is about to hand its own
     * over. onResume then keeps mCursor for createCursor to requery, and onDestroy leaves the
     * cursor open for the next instance.
     */
    private boolean isOrientationChange = false;
    /**
     * Tag bar on or off, persisted under TAG_BAR_VISIBILITY in the preferences file named by TAG.
     */
    private boolean isTagsVisibleOnScreen = false;
    /**
     * Guards the storage receiver so it is registered once per resume and unregistered once per
     * pause.
     */
    private boolean mIsSDCardRegistered = false;

    private boolean mSearch = false; // Is list view a gallery or a search result
                                     // list view

    private boolean mDirty = false; // Is the list of images dirty
    /**
     * True between onPause and onResume. isActive reports its negation to the bitmap loader, the
     * content observer only sets mDirty while it is true, and the grid scroll listener ignores
     * events.
     */
    private boolean mStatePaused = false;

    /**
     * Set first thing in onDestroy. Handler cases and the SocialLaunch worker check it so they do
     * not touch released views and adapters.
     */
    private boolean mIsDestroyed = false;

    /**
     * True while a date group is open. It is saved as IS_EXPANDLIST_SHOWING so a recreated
     * activity reopens the group.
     */
    private boolean isExpandList = false;

    /**
     * Tells bindMainFrameElements that the adapter changed and must be handed to the flow view
     * helper. It is cleared once that has happened.
     */
    private boolean bIsNewAdapter = false;
    private boolean mIsOnlineDataRegistered = false;
    private boolean mIsVerizonVODAvailable = false;
    /**
     * Set by the flow view long-press listeners so onCreateContextMenu keeps
     * mCurrentLongClickedPos instead of clearing it.
     */
    private boolean motoFlowLongPress = false;
    private boolean mIsMediaTypeVideo = false;
    /**
     * Place name computed on saveLocationTask's worker thread; null when geocoding found nothing.
     */
    private String addressText = null;

    /**
     * While set, REFRESH_WIDGET_WITH_REQUERY is ignored, so the grid is not reloaded in the middle
     * of a save. The DELETE_PROGRESS_DIALOG case clears it and then reloads.
     */
    private boolean pauseRefreshForEditLocation = false;

    /**
     * Comes from the intent's "return-data" extra. When it is set, a picked item goes through
     * CropImage before being returned.
     */
    private boolean inChecked;

    /**
     * Observer on the external media URIs, created in createCursor. onPause unregisters it and
     * onResume registers it again.
     */
    private BGUtils.ContentListener mContentObserver = null;

    /**
     * Arrow of the date spinner. It is hidden in service mode, for the camera roll and while a
     * date group is open.
     */
    private ImageView tumbler;

    private ImageView mSortIcon;

    private TextView mGroupName;
    private TextView mTimePanel;

    private TextView mGroupItemCount;

    /**
     * Flat and grouped grid geometries. changeGridLayout computes them lazily, and each new
     * adapter receives the matching one.
     */
    private LayoutSpec mCurrentSpec;
    private LayoutSpec mCurrentFolderSpec;

    /**
     * Empty-state layout with the camera shortcut; showNoContent fills it.
     */
    private RelativeLayout mNoImages;

    /**
     * Spinner arrow inside the empty layout. It is hidden in service mode and when no spinner
     * title exists.
     */
    private ImageView emptyScreenTumbler;

    private TextView mInfoLine;

    /**
     * When set, onResume runs a full refresh and clears it. The centered listener also clears it
     * after scheduling its own refresh.
     */
    private boolean mScrollDirty = false;

    /**
     * Location text being saved. saveLocationTask resets it to the geocoded name or to the old
     * title, and it is saved as NEW_LOCATION.
     */
    private String newLocation = null;
    Dialog mEditDialog = null;

    private String mPolicyClassName;
    /**
     * Spinner title view. initActivityUI finds it only for the timeline, DRM and camera roll
     * groups outside a date group, and populateScreenTitle branches on whether it exists.
     */
    private TextView mSpinnerText;

    /**
     * Whether the group-by dialog is open. It is saved so onRestoreInstanceState can show the
     * dialog again.
     */
    private boolean isGroupByShowing = false;
    /**
     * Parcelable delete-progress state, saved as "helperObject". onResume registers this activity
     * with it, onDestroy unregisters, and the DELETE_DONE and DELETE_CANCELED cases drop it.
     */
    public DeleteStateHandler mDeleteState = null;

    private int mDeletePosition = -1;

    /**
     * Button listeners for the multishot warning dialogs. Only the confirm listener is assigned,
     * in onCreate, and onDestroy drops it.
     */
    private DialogInterface.OnClickListener mMutiShotPicturesDeleteBtnListener = null;
    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    /**
     * Non-null while a multishot warning is pending. onCreate or onPrepareDialog set it;
     * confirming, cancelling or saving state clears it.
     */
    private DialogUtils mDialogUtils = null;

    /**
     * Whether the pending delete includes multishot pictures; it is passed to DeleteHelper.
     */
    private boolean mIscontainsMultiShot = false;
    /**
     * URIs to delete, built by delete() and read by CreateDeleteHelper on a worker thread.
     */
    ArrayList<Uri> mSelectedImageUri = null;
    /**
     * "SHARE" or "QUICK_UPOAD", kept while GeoInfoHandlerTask strips geotags and saved together
     * with the dialog flag.
     */
    private String mShareType = null;

    /**
     * Whether the geotag-removal progress dialog is open. When it survives recreation, onResume
     * restarts the task.
     */
    private boolean mIsRemGeoDlgShowing = false;
    private AsyncTask<Void, Void, Boolean> mGeoTask = null;
    /**
     * URIs with location data removed, produced by GeoInfoHandlerTask. SocialLaunch takes the list
     * and sets the field to null, album sharing reads it, and a failed task or onDestroy drops it.
     */
    private ArrayList<Uri> mNonGeoUriList = new ArrayList<Uri>();

    /**
     * Created as a field on the main thread, so every case below runs on the UI thread; worker
     * threads and listeners post here instead of touching views. One switch serves ids from
     * GlobalConfig, DialogUtils and this class.
     */
    public Handler mHandler = new Handler() {
        @Override
            public void handleMessage(Message msg) {
                Logger.i(TAG, "mHandler()::handleMessage()::" + msg.what);
                switch (msg.what) {
                    // arg1 is a position, or -1 for a full refresh, and obj is an optional
                    // RefreshData. Setting obj to null drops the message's reference to the
                    // bitmap.
                    case GlobalConfig.REFRESH_WIDGET: {
                        refreshAdapterView(msg.arg1, (RefreshData)msg.obj);
                        msg.obj = null;
                    }
                    break;
                    // Refreshes the neighbours arg1 to arg2 around the centered flow item.
                    case GlobalConfig.REFRESH_WIDGET_WITH_POSITION: {
                        refreshAdapterView(msg.arg1, msg.arg2, (RefreshData)msg.obj);
                        msg.obj = null;
                    }
                    break;
                    // The content observer posts this two seconds after the last change. While a
                    // location save runs, the reload is skipped rather than deferred; when the
                    // save completes, its own case rebuilds the cursor.
                    case GlobalConfig.REFRESH_WIDGET_WITH_REQUERY: {
                        if (!pauseRefreshForEditLocation) {
                            mCursorHelper.requery();
                            refreshAdapterView(-1);
                            msg.obj = null;
                        }
                    }
                    break;
                    // Full refresh plus camera roll header formatting. It is ignored once the
                    // activity is destroyed, because the views may already be released.
                    case GlobalConfig.REFRESH_VIEW: {
                        if (!mIsDestroyed) {
                            refreshAdapterView(-1);
                            formatForCameraRoll();
                        }
                    }
                    break;
                    // mCurrentTimelineCriteria has already been updated when this message arrives.
                    // Multi-select is stopped first because changeTimelineOrder may replace the
                    // adapter that holds the selection.
                    case CHANGE_TIMELINE_CRITERIA: {
                        if (!mIsDestroyed) {
                            stopMultiSelectMode();
                            changeTimelineOrder();
                        }
                    }
                    break;
                    // handleItemClick posts this after storing the date group's range and title,
                    // so the rebuild runs after the click callback has returned.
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
                    // Posted rather than calling finish directly, so the receiver or onResume that
                    // requested it can return first.
                    case EXIT_ACTIVITY: {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "EXIT_ACTIVITY");
                        }
                        finish();
                    }
                    break;
                    // Deletion finished: reload the content
                    case GlobalConfig.DELETE_DONE: {
                        // The progress dialog is dismissed before the destroyed check, so it
                        // closes whether or not the activity is still alive.
                        if (mDeletingDialog != null) {
                            mDeletingDialog.dismiss();
                        }
                        if (!mIsDestroyed) {
                            stopMultiSelectMode();
                            mCursorHelper.requery();
                            // Grouped view outside a date group: the adapter is dropped, so the
                            // refreshAdapterView call below finds none and calls
                            // startCreateViewProcess, which rebuilds the groups from the requeried
                            // cursor.
                            if (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM && !mIsTimeSpan) {
                                cleanAdapter();
                            }
                            // DRM content gets a new cursor helper from createCursor instead of a
                            // requery. Landscape rebuilds the adapter and then resumes or notifies
                            // the flow view; portrait drops the adapter so refreshAdapterView
                            // recreates it.
                            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
                                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    createCursor();
                                    if (mSingleGroupAdapter != null) {
                                        mSingleGroupAdapter.notifyDataSetChanged();
                                    }
                                    cleanAdapter();
                                    startCreateViewProcess();
                                    if (mMotoFlowViewHelper != null) {
                                        Activity resolverActivity = getResolverActivity();
                                        // Same resume choice as in onResume: when embedded, the
                                        // last argument is !sIsTumblerShowing; standalone it is
                                        // true.
                                        if (!mMotoFlowViewResumed) {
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
                        // Dropping the delete state stops a later save from restoring a deletion
                        // that has already finished.
                        mDeleteState = null;
                    }
                    break;
                    // Multishot "main picture only" warnings, routed back through ActionCallBack.
                    // showDialog has onCreateDialog build them.
                    case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
                    case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
                    case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
                    case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
                            showDialog(msg.what);
                    break;
                    // CreateDeleteHelper posts this from its worker thread, so startDelete runs on
                    // the main thread.
                    case DELETE_HELPER_DIALOG:{
                        mDeleteHelper.startDelete();
                        break;
                    }
                    case DELETE_PROGRESS_DIALOG:{
                        if (mLaunchingSavingDialog != null)
                        {
                            mLaunchingSavingDialog.dismiss();
                            mLaunchingSavingDialog = null;
                        }

                        // Skipped right after a configuration change. Otherwise the new title is
                        // shown, a cursor is queried with it through the existing helper, and a
                        // full refresh follows.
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
                    // updateDeleteStatus posts this when the user cancels the delete; only the
                    // saved delete state is dropped.
                    case DELETE_CANCELED:{
                            mDeleteState = null;
                        break;
                    }
                    // SocialLaunch posts its URIs here from its worker thread, so the location
                    // notice is raised on the main thread.
                    case SHOW_LOCATION_SHARE:{
                        GeoTaggingUtils.showLocationSharingNotification(SingleGroup.this, (ArrayList<Uri>)msg.obj);
                        break;
                    }
                    // Share after the remove-geotag dialog
                    case ALBUM_SHARE_REQ_CODE:{
                        // Acts only if the geotag dialog is still flagged and the activity is
                        // alive. -1 shares the selection or the whole group, using the stripped
                        // URIs that GeoInfoHandlerTask prepared.
                        if (mIsRemGeoDlgShowing && !mIsDestroyed) {
                            dismissDialog(BGUtils.REMOVE_GEO_DLG_ID);
                            launchSocialShare(-1, (String)msg.obj, isContainsMultishot(-1));
                            stopMultiSelectMode();
                            mIsRemGeoDlgShowing = false;
                        }
                        break;
                    }
                    // Location is unavailable
                    case GlobalConfig.UNKNOWN_LOCATION:{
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
            // Requery and refresh happen under the activity's lock, the same monitor held by
            // refreshAdapterView, createCursor and the other synchronized methods.
            if (intent.getAction().equals("com.motorola.blur.myalbums.UPDATE_PHOTOS"))
            {
                synchronized (SingleGroup.this)
                {
                        mCursorHelper.requery();
                        refreshAdapterView(-1);
                }
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause. When storage is removed it stops the
     * visible view, offers the mass-storage screen, then posts EXIT_ACTIVITY.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
                /* Listen to SD card removal, to close the Grid View */
                if (BGUtils.isSDCardRemoved(intent.getAction())) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                    }
                    // Only one of the two views exists, so this either hides the grid or pauses
                    // the flow view.
                    if (mGridView != null) {
                        mGridView.setVisibility(View.GONE);
                    } else if (mMotoFlowViewHelper != null) {
                        mMotoFlowViewHelper.onPause();
                        mMotoFlowViewResumed = false;
                    }

                    // If no activity handles the mass-storage action, the exception is only logged
                    // and the activity still exits.
                    Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                    try {
                        startActivityForResult(NoSDCardintent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                    } catch (ActivityNotFoundException e) {
                        Logger.d(TAG, "By default just show toast");
                    }
                    // Close the activity
                    mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                }
            }
    };

    /**
     * Portrait grid taps. The clicked view is kept in vwForBaton before the shared click handling
     * runs.
     */
    private AdapterView.OnItemClickListener mGridViewItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "onItemClick()::position=" , position , "id=", id);
                }
                vwForBaton = v;
                handleItemClick(position);
            }
    };

    /**
     * Keyboard or trackball selection in the grid feeds the same time-panel update that centering
     * does in the flow view.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "onItemSelected()::position=", position);
                }
                handleItemSelected(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
    };

    private View.OnLongClickListener mMotoFlowLongClickListener = new View.OnLongClickListener()
    {
        public boolean onLongClick(View v) {
            return true;
        }
    };

    /**
     * Lets the flow view build the same context menu as the grid, by delegating to the activity's
     * handler.
     */
    private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener()
    {
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            SingleGroup.this.onCreateContextMenu(menu, v, menuInfo);
        }
    };

    /**
     * Only the centered (main) item opens the menu. The flag tells onCreateContextMenu that
     * mCurrentLongClickedPos is already valid and must not be cleared.
     */
    private MotoFlowView.OnItemLongPressListener mMotoFlowLongPressListener = new MotoFlowView.OnItemLongPressListener()
    {
            public void onItemLongPress(int position)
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

    /**
     * Same click path as the grid, then only the tapped item is redrawn: position 3 refreshes the
     * range 3 to 3.
     */
    private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener = new MotoFlowView.OnItemClickListener()
    {
            public void onItemClick(int position)
            {
                handleItemClick(position);
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);
            }
    };

    /**
     * Same handling as the long-press listener above, for the long-click event.
     */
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

    /**
     * Runs when an item settles at the center. It updates the time, tag and info panels and treats
     * four positions on either side as visible, so centering item 10 gives 6 to 14. After 100 ms
     * it refreshes the direct neighbours: 9 to 11 for position 10, and 0 to 1 for position 0.
     */
    private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener = new MotoFlowView.OnItemCenteredListener()
    {
            public void onItemCentered(int position)
            {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "onItemCentered()::", position);
                }
                handleItemSelected(position);
                showHideTagInfoView();
                updateScreenInfo(position);
                mLastSelectedPos = position;
                mMinVisible = position - 4;
                mMaxVisible = position + 4;

                /* Start Scheduler here */
                if (!mIsDestroyed)
                {
                    mSingleGroupAdapter.mShouldSchedule = true;
                    // Pending full refreshes are dropped, so the targeted neighbour refresh below
                    // takes their place.
                    mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);
                    mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                    Message msg = Message.obtain();
                    msg.what = GlobalConfig.REFRESH_WIDGET_WITH_POSITION;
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

    /**
     * Stores MotoFlowView's raw scroll state in the adapter. Every state listed re-enables
     * scheduling, state 0 only while the activity is alive. States 1 and 2 also drop pending
     * refresh messages, so a moving carousel is not redrawn.
     */
    private MotoFlowView.OnScrollListener mMotoFlowScrollListener = new MotoFlowView.OnScrollListener() {
            public void onScrollStateChanged(MotoFlowView view, int scrollState) {
                mSingleGroupAdapter.mScrollState = scrollState;
                switch (scrollState) {
                    case 0: {
                        if (!mIsDestroyed)
                            mSingleGroupAdapter.mShouldSchedule = true;
                    }
                    break;
                    case 1: {
                        // Clear pending refresh messages
                        mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);
                        mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                        mSingleGroupAdapter.mShouldSchedule = true;
                    }
                    break;
                    case 2: {
                        // Clear pending refresh messages
                        mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);
                        mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                        mSingleGroupAdapter.mShouldSchedule = true;
                    }
                    break;
                    default:
                        break;
                }
            }

            // While the carousel moves, the tag, time and info panels are hidden, and positions
            // from 4 before to 5 after count as visible: position 20 gives 16 to 25. A pending
            // full refresh is dropped.
            public void onScroll(MotoFlowView view, int position) {
                Logger.i(TAG, "onScroll()::", position);
                mLastSelectedPos = position;
                mTagPanel.setVisibility(View.GONE);
                mTimePanel.setVisibility(View.GONE);
                mInfoLine.setVisibility(View.GONE);
                // Keep track of the extremes of the visible area
                mMinVisible = position - 4;
                mMaxVisible = position + 5;

                // Drop the pending refresh
                mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);

            }

    };

    
    /**
     * Hides the date label when a fade ends and resets the fade to 500 ms. refreshAdapterView
     * lengthens the fade to 1000 ms for its own flash, so the next fade on scroll idle is the
     * short one again.
     */
    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            mDateLable.setVisibility(View.INVISIBLE);
            mFadeOut.setDuration(500L);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * False when the cursor is empty. bindMainFrameElements then hides the flow view and shows the
     * empty screen.
     */
    private boolean mMotoFlowVisibility = true;

    
    // animation
    private LocalFadeOutAnimationListener mFadeOutAnimListener = new LocalFadeOutAnimationListener();

    private Animation mFadeOut = null;

    /**
     * Run directly when scrolling goes idle rather than posted, so the fade starts at once.
     */
    private Runnable mLaunchFadeOutAnimation = new Runnable() {
        
        @Override
        public void run() {
            
            mDateLable.startAnimation(mFadeOut);
        }
    };

    /**
     * Portrait grid scrolling: keeps the visible range, the content location and the date overlay
     * current.
     */
    private AbsListView.OnScrollListener mGridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Ignores reports that show nothing visible at the position already recorded, and
            // ignores every report while paused.
            if (visibleItemCount == 0 && mLastSelectedPos == firstVisibleItem) {
                return;
            }
            if (mStatePaused) {
                return;
            }
            mLastSelectedPos = firstVisibleItem;
            mContentLocation = firstVisibleItem;
            mMinVisible = firstVisibleItem;
            mMaxVisible = firstVisibleItem + visibleItemCount;
            
            // With date groups the first visible cell is a group. getSelectedGroupIds maps it to a
            // media position, so the overlay shows that item's date.
            if (mSingleGroupAdapter != null && mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                int[] position = new int[1];
                position[0] = firstVisibleItem;
                int[] grpPos = ((StackGroupTimelineAdapter)mSingleGroupAdapter).getSelectedGroupIds(position);
                if (grpPos != null && grpPos.length > 0) {
                    firstVisibleItem = grpPos[0];
                }
            }
            
            // DRM content gets no date overlay. The label text is replaced only when the date
            // differs, ignoring case.
            if (mCursorHelper != null && (mGroupType != GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED)) {
                String date_text = DateFormat.format(getResources().getString(R.string.date_string_pattern), 
                        mCursorHelper.getDateTakenFromCursor(firstVisibleItem)).toString();
                if (mDateLable.getText() == null) {
                    mDateLable.setText(date_text);
                } else if (!date_text.equalsIgnoreCase(mDateLable.getText().toString())) {
                    mDateLable.setText(date_text);
                }
            }
        }
    
        // Fling records the state and shows the label. Idle starts the fade and records idle,
        // which isIdle reports. Touch scrolling shows the label without recording a state. Both
        // moving states drop pending refreshes.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mStatePaused) {
                return;
            }
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mSingleGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    mDateLable.setVisibility(View.VISIBLE); 
                    mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);
                    mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET); 
                  break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mLaunchFadeOutAnimation.run();
                    if (mSingleGroupAdapter!=null) {
                        mSingleGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    }
                  break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mDateLable.setVisibility(View.VISIBLE);     
                    mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);
                    mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                  break;
                default:
                  break;
            }
        }
    };

    /**
     * Set before starting one of this app's own screens, so onUserLeaveHint does not finish the
     * activity; onResume resets it.
     */
    private boolean mStayAlive = false;

    /**
     * Default grid selector, saved so the flat layout can restore it after the grouped layout has
     * swapped in its own selector.
     */
    private Drawable mSingleViewSelector = null;

    /**
     * Detaches and releases the adapter. Unregistering an observer that was never registered
     * throws, hence the catch. Afterwards mSingleGroupAdapter is null, and refreshAdapterView
     * rebuilds an adapter through startCreateViewProcess.
     */
    private void cleanAdapter() {
        if (mSingleGroupAdapter != null) {
            try {           
                mSingleGroupAdapter.unregisterDataSetObserver(mSingleGroupDataSetObserver);
            } catch (Exception ie) {
                Logger.v(TAG, ie.toString());
            }
            mSingleGroupAdapter.cleanAdapter();
            mSingleGroupAdapter = null;
        } 
    }

    /**
     * Links the adapter to the flow view through mSingleGroupDataSetObserver. Each new adapter is
     * registered right after it is created, and cleanAdapter unregisters it; a second registration
     * throws and is only logged.
     */
    private void registerObserver() {
        try {
            if (mSingleGroupAdapter != null) {
                mSingleGroupAdapter.registerDataSetObserver(mSingleGroupDataSetObserver);
            }
        } catch (Exception ie) {
            Logger.v(TAG, ie.toString());
        }
    }

    /**
     * Unregisters the observer and also clears its callback, so an onChange already queued on the
     * observer's handler does nothing.
     */
    private void cleanupContentObserver() {
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver.setCallback(null);
            mContentObserver = null;
        }
    }

    /**
     * Rebuilds the screen for a new grouping. STREAM always gets a fresh flat adapter. Grouped
     * criteria reuse an existing StackGroupTimelineAdapter by changing its criteria, or replace
     * any other adapter. Then panels and layout are set, the count is shown and the adapter is
     * bound again.
     */
    private void changeTimelineOrder () {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeTimelineOrder() mCurrentTimelineCriteria=", mCurrentTimelineCriteria);
        }

        isMultiSelectMode = false;
        // Selection and the context-menu position refer to positions of the old grouping, so both
        // are reset.
        mCurrentLongClickedPos = 0;
        SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery",Context.MODE_PRIVATE);

        if  (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
            cleanAdapter();
            mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs );
            registerObserver();
            bIsNewAdapter = true;
            changeGridLayout(true);
            mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
            mSingleGroupAdapter.setServiceMode(serviceMode);
        } else {
            if  (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                ((StackGroupTimelineAdapter) mSingleGroupAdapter).changeTimelineCriteria(mCurrentTimelineCriteria);
            } else {
                cleanAdapter();
                mSingleGroupAdapter = new StackGroupTimelineAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs);
                registerObserver();
                bIsNewAdapter = true;
            }
            changeGridLayout(false);
            mSingleGroupAdapter.setLayoutSpec(mCurrentFolderSpec);
        }
    
        // Decides the final layout: DAY, WEEK and MONTH hide the time and info panels and use the
        // folder grid; any other criterion shows them and uses the flat grid.
        if ( (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY) ||
                (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK) ||
                (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH) ) {
            if ( mInfoLine != null ) {
                mInfoLine.setVisibility( View.INVISIBLE );
            }
            if ( mTimePanel != null ) {                
                mTimePanel.setVisibility( View.INVISIBLE );
            }
            changeGridLayout(false);            
        } else {
            if ( mInfoLine != null ) {
                mInfoLine.setVisibility( isTagsVisibleOnScreen ? View.VISIBLE : View.INVISIBLE );
            }
            if ( mTimePanel != null ) {
                mTimePanel.setVisibility( View.VISIBLE );
            }
            changeGridLayout(true);
        }
        
        populateScreenTitleCount(mSingleGroupAdapter.getCount());
        mSingleGroupAdapter.setOrientation(mOrientation);

        bindMainFrameElements(mGroupType, true);
    }

    
    /**
     * Drills into one date group. Callers set mIsTimeSpan, mStartTimeMS, mEndTimeMS and
     * mStackTitle beforehand; this method builds a cursor for that range and a flat adapter over
     * it.
     */
    private  synchronized void changeToTimespan () {
        
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeToTimespan() title=", mStackTitle);               
        }

        isExpandList = true;
        changeGridLayout(true);
        
        // Remembers the clicked group so moveBackFromTimespan can select it again.
        mLastUseCasePos = mLastClickedPos;
         

        isMultiSelectMode = false;
        mCurrentLongClickedPos = 0;
        // The old helper is detached but kept. With mCursorHelper and mCursor null, createCursor
        // neither closes it nor reuses the old cursor, and it runs a fresh query for the range.
        // The old helper is closed only after the new adapter is bound, or at once if the query
        // fails.
        TimeLineCursorHelper tempCursorHelper = mCursorHelper;
        mCursorHelper = null;
        mCursor = null;
        if (createCursor() == false) {
            if (tempCursorHelper != null) {
                tempCursorHelper.closeCursor();
            }
            return;
        }

        cleanAdapter();
        SharedPreferences prefs = this.getSharedPreferences("com.motorola.connectedgallery",Context.MODE_PRIVATE);
        mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs);
        registerObserver();
        mSingleGroupAdapter.setServiceMode(serviceMode);
        bIsNewAdapter = true;
        mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
        mSingleGroupAdapter.setOrientation(mOrientation);
        populateScreenTitleCount(mSingleGroupAdapter.getCount());
        populateScreenTitle();
        bindMainFrameElements(mGroupType,true);
        
        if (tempCursorHelper != null) {
            tempCursorHelper.closeCursor();
        }
       
        // Hide the date selection spinner, if it is currently shown in the menubar.
        ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
        if (tumbler!= null) {
            tumbler.setVisibility(View.INVISIBLE);
        } 

        if ( mTimePanel != null ) {
            mTimePanel.setVisibility( View.VISIBLE );
        }

        if ( mInfoLine != null ) {            
            mInfoLine.setVisibility( isTagsVisibleOnScreen ? View.VISIBLE : View.INVISIBLE );
        }
    }

    
    /**
     * Leaves a date group. Setting the range to -1 and clearing mIsTimeSpan makes createCursor
     * query the whole group again; the old helper is swapped out and closed as in
     * changeToTimespan.
     */
    private synchronized void moveBackFromTimespan() {
    
        isExpandList = false;
        mIsTimeSpan = false;
        mEndTimeMS = -1;
        mStartTimeMS = -1;
        
        TimeLineCursorHelper tempCursorHelper = mCursorHelper;
        mCursorHelper = null;
        mCursor = null;
        if (createCursor() == false) {  
            if (tempCursorHelper != null) {
                tempCursorHelper.closeCursor();
            }
            return;
        }

        // If the whole group is now empty, the grouping falls back to STREAM and the rebuild is
        // posted rather than done here.
        if (mCursorHelper.getCount() == 0) {
            if (tempCursorHelper != null) {
                tempCursorHelper.closeCursor();
            }
            handleTimelineCriteriaChange(GlobalConfig.STACK_GROUP_TIMELINE_STREAM);
            mHandler.sendEmptyMessage(CHANGE_TIMELINE_CRITERIA);
            return;
        }

        SharedPreferences prefs = this.getSharedPreferences("com.motorola.connectedgallery",Context.MODE_PRIVATE);

        if  (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
            cleanAdapter();
            mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs );
            registerObserver();
            mSingleGroupAdapter.setServiceMode(serviceMode);
            bIsNewAdapter = true;
            changeGridLayout(true);
            mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
        } else {
            if  (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                ((StackGroupTimelineAdapter) mSingleGroupAdapter).changeTimelineCriteria(mCurrentTimelineCriteria);
            } else {
                cleanAdapter();
                mSingleGroupAdapter = new StackGroupTimelineAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria, prefs);
                registerObserver();
                bIsNewAdapter = true;
            }
           changeGridLayout(false);
           mSingleGroupAdapter.setLayoutSpec(mCurrentFolderSpec);
        }
        mSingleGroupAdapter.setOrientation(mOrientation);
        // Outside the timeline group the title is cleared before populateScreenTitle runs, which
        // then falls back to the group-type label where one exists.
        if ( mGroupType != GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
            mStackTitle = null;
        }

        populateScreenTitleCount(mSingleGroupAdapter.getCount());
        populateScreenTitle();
        bindMainFrameElements(mGroupType,true);
        
        if (tempCursorHelper != null) {
            tempCursorHelper.closeCursor();
        }
        
        if (mSingleGroupAdapter.getCount() != 0) {
            if (mNoImages.getVisibility() == View.VISIBLE) {
                mNoImages.setVisibility(View.INVISIBLE);
                
            }
        }

        // The grid selects again the group that was opened; the flow view branch does nothing.
        if ( mGridView != null ) {
            mGridView.setSelection(mLastUseCasePos);
        } else if (mMotoFlowViewHelper != null) {
        }
        
        // The date spinner arrow comes back only for the timeline group outside service mode.
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE)
          {            
            ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
            if (tumbler!= null && serviceMode == GlobalConfig.SERVICE_MODE_NONE)
              {            
                 tumbler.setVisibility(View.VISIBLE);
                 
              }
          }
        
        if (mTimePanel != null) {
            mTimePanel.setVisibility(View.INVISIBLE);
        }

        if (mInfoLine != null) {
            mInfoLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When embedded in a parent activity, no layout is set on this activity. findViewById below
     * then looks views up through the parent, so the parent's layout must contain them.
     */
    @Override
    public void setContentView(int layoutResID) {
        Activity activity = getResolverActivity();
        if (activity == null || activity == this) {
            super.setContentView(layoutResID);
        }
    }

    /**
     * Finishes when the user leaves for another app, unless this activity has just launched one of
     * its own screens. getResolverActivity never returns null, so only a standalone instance
     * finishes here.
     */
    @Override
    protected void onUserLeaveHint() {
        Activity activity = getResolverActivity();
        if ((!mStayAlive && activity == this) || activity == null) {
            finish();
        }
    }

    /**
     * Embedded instances resolve views through the parent, to match setContentView above.
     */
    @Override
    public View findViewById(int id) {
        Activity activity = getResolverActivity();
        if (activity != this && activity != null) {
            return activity.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    
    private void refreshAdapterView(int position, RefreshData rdata) {
        refreshAdapterView(position, position, rdata);
    }

    /**
     * Passing -1 requests a full refresh of the data set.
     */
    private void refreshAdapterView(int position) {
        refreshAdapterView(position, position, null);
    }

    /**
     * Central refresh. With no adapter yet, it builds one instead. startPosition -1 notifies the
     * whole data set and updates the count; a RefreshData in portrait only sets its bitmap;
     * otherwise the flow view refreshes the range. An empty cursor closes an open date group or
     * shows the empty screen. Synchronized with the methods that swap cursors.
     */
    private synchronized void refreshAdapterView(int startPosition, int endPosition, RefreshData rdata) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "refreshAdapterView()  position=", Integer.valueOf(startPosition));
        }
        
        if (mIsDestroyed) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Aborting refresh coz we are destroyed");
            }
            return;
        }
        
        if (mSingleGroupAdapter == null) {
            startCreateViewProcess();
            return;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "refreshAdapterView()  cursor count=", mCursorHelper.getCount());               
        }

        // Empty group: the view is still notified, so it drops stale items before the date group
        // closes or the empty screen appears.
        if (mCursorHelper.getCount() == 0 ) {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(startPosition, endPosition);
                if (startPosition ==  -1) {
                    populateScreenTitleCount(mMotoFlowViewHelper.getAdapterCount());
                }
            } else if (mGridView != null) {
                if (startPosition ==  -1) {
                    mSingleGroupAdapter.notifyDataSetChanged();
                    populateScreenTitleCount(mSingleGroupAdapter.getCount());
                } else if (rdata != null) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))  {
                        
                    }
                    rdata.iv.setImageBitmap(rdata.bitmap);
                }
                else {
                    mSingleGroupAdapter.notifyDataSetChanged();
                }
            }
            // An emptied date group, for example after its last item was deleted, returns to the
            // group view instead of showing the empty screen.
            if (mIsTimeSpan) {
                moveBackFromTimespan();
            } else {
                mMotoFlowVisibility = false;
                showNoContent();
            }
            return;
        }
        
        // Content is back: hide the empty layout and let the flow view show again.
        if (mNoImages.getVisibility() == View.VISIBLE) {
            mNoImages.setVisibility(View.INVISIBLE);
            mMotoFlowVisibility = true;
        }
        // Rebind the main frame when a blank adapter was set and the device is in landscape.
        if( this.bBlankAdapterSet && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
        	this.bIsNewAdapter = true;
        	mMotoFlowVisibility = true;
			bindMainFrameElements(mGroupType,true); 
        }

        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(startPosition, endPosition);
            if (startPosition ==  -1) {
                populateScreenTitleCount(mMotoFlowViewHelper.getAdapterCount());
            }
            if (isMultiSelectMode) {
                populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            }
        } else if (mGridView != null) {
            if (startPosition == -1) {
                mSingleGroupAdapter.notifyDataSetChanged();
                populateScreenTitleCount(mSingleGroupAdapter.getCount());                        
                if (isMultiSelectMode) {
                    populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
                }
            }
            else if (rdata != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG))  {
                    
                }
                rdata.iv.setImageBitmap(rdata.bitmap);
            }
            else {
                mSingleGroupAdapter.notifyDataSetChanged();
            }
            // Portrait refreshes flash the date label and fade it over one second; the fade
            // listener then resets the duration to 500 ms.
            mDateLable.setVisibility(View.VISIBLE);
            mFadeOut.setDuration (1000L);
            mDateLable.startAnimation(mFadeOut);
        }
        populateScreenTitle();
    } 

    
     private DataSetObserver mSingleGroupDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Whenever the adapter reports a change, the flow view redraws. In portrait there is
            // no helper and nothing happens.
            if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();  
            }
        }
    };

    //keeping a watch on the edit box for target location.
    private TextWatcher mLocationTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Spaces alone keep OK disabled: "  " trims to length 0.
            if (( editText.getEditableText().toString().trim().length() > 0) ) {
                dialogButton.setEnabled(true);
            } else {
                dialogButton.setEnabled(false);
            }
        }
    };

    /**
     * The parent when embedded in an activity group, otherwise this activity; the result is never
     * null.
     */
    private Activity getResolverActivity() {
        Activity resolver = getParent();
        return resolver != null ? resolver : this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Data is loaded before the UI because initActivityUI reads mGroupType and mIsTimeSpan to
        // decide which spinner views to show. The changeGridLayout call inside initActivityData
        // runs before the grid exists and does nothing, so the call after initActivityUI is the
        // one that sizes the grid.
        super.onCreate(savedInstanceState);
        
        Logger.d(TAG, "Oncreating..." + this);
    
        initActivityData(savedInstanceState);
        initActivityUI();
        changeGridLayout();
        
        // DialogUtils restores a pending multishot action from the saved state; mDialogUtils is
        // kept only when one was restored.
        if ( DialogUtils.getInstance().initData(savedInstanceState, this) )
        {            
            mDialogUtils = DialogUtils.getInstance();
        }
        
        MotoGalleryActivityGroup.sHideSingleGroupTimeView = false;
        // Confirming a multishot warning keeps the activity alive, stores "do not show again" when
        // that box is ticked, and runs the deferred action through DialogUtils.
        mMutiShotDialogConfBtnListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AlertDialog alertDialog = (AlertDialog)dialog;
                CheckBox mycheckbox = (CheckBox) alertDialog.findViewById(R.id.multishot_do_not_show_again_checkbox);
                switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:

                    mStayAlive = true;
                    if( mycheckbox != null )
                    {
                        if (mycheckbox.isChecked()) {
                                DialogUtils.getInstance().setDoNotShowAgain();
                        }
                    }
                    DialogUtils.getInstance().startActivityNow();
                    mMultishotDialogId = -1;
                    mDialogUtils = null;
                }
            }
        };

        // Flyout positions 0 to 3 map to stream, day, week and month. The chosen criterion goes
        // through handleTimelineCriteriaChange, which ignores a repeat of the current one.
        mDialogItemListener = new DialogManager.OnDialogItemClickListener() {

            @Override
            public void onItemClick(UIStateInterface state, DialogManager.DialogType type,
                    DialogManager.DialogItem itemType, int pos) {
                int stackGroupTimelineType = GlobalConfig.STACK_GROUP_TIMELINE_NONE;
                switch(pos) {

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

                    default:
                        break;
                }
                isGroupByShowing = false;
                handleTimelineCriteriaChange(stackGroupTimelineType);
            }
        };
    }

    /**
     * Builds the views for the current orientation. Landscape gets the flow view helper, the tag
     * bar and the info line; portrait gets the grid and the date label. Both end with the empty
     * layout and the fade animation.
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
                    // A TagInfo whose tagId is "-1" stands for the more-tags button; a missing tag
                    // is only logged.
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
            // The spinner title appears for the timeline, DRM and camera roll groups, the camera
            // roll only outside a date group.
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE ||
                mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED ||
                ((mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL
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

            // The blank adapter is prepared for the empty-content case. initMotoFlowViewHelper
            // attaches the listeners and whatever adapter exists at this point.
            mBlankAdapter = new BlankAdapter(this);
            initMotoFlowViewHelper();

        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Portrait");
            }

            mGroupName = (TextView) findViewById(R.id.list_name_non_interactive);
            mGroupItemCount = (TextView) findViewById(R.id.list_num_non_interactive);
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);
            // The default selector is saved before changeGridLayout can replace it.
            mSingleViewSelector = mGridView.getSelector();
            mDateLable = (TextView) findViewById(R.id.date_lable);
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE ||
                mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED ||
                (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL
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

        mNoImages = (RelativeLayout) findViewById(R.id.no_images);
        emptyScreenTumbler = (ImageView) mNoImages.findViewById(R.id.empty_tumbler);

        // The fade uses the platform's fade_out animation; its listener hides the label when the
        // fade ends.
        mFadeOut = AnimationUtils.loadAnimation(getBaseContext(), android.R.anim.fade_out);
        mFadeOut.setAnimationListener(mFadeOutAnimListener);
    }

    /**
     * Camera roll only: aligns the sort button, sets its icon for the current grouping, adjusts
     * the header, titles the spinner and hides its arrow.
     */
    private void formatForCameraRoll() {
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL) {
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
     * Chooses among the stack, short and non-interactive headers, and points mGroupName and
     * mGroupItemCount at the views in the chosen one. The short header always ends hidden. In the
     * grouped layout the stack header shows exactly when no service mode is active.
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

        // Flat layout: the interactive stack header is used only for the timeline, DRM and camera
        // roll groups in stream mode, outside service mode and outside date groups. Other cases
        // stay non-interactive, and the title views are rebound for the timeline and camera roll.
        if (singleView) {
            if ((mGroupType != GlobalConfig.STACK_GROUP_TYPE_TIMELINE
                    && mGroupType != GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED
                    && mGroupType != GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL)
                    || mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM
                    || serviceMode != GlobalConfig.SERVICE_MODE_NONE
                    || mIsTimeSpan) {
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE ||
                        mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL) {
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
            if (shortHeader != null) {
                shortHeader.setVisibility(View.GONE);
            }

            if ((mGroupType != GlobalConfig.STACK_GROUP_TYPE_TIMELINE &&
                mGroupType != GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL) || serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
                if (serviceMode == GlobalConfig.SERVICE_MODE_NONE) {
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

    @Override
    public  void changeGridLayout() {

        // Picks the grouped layout for day, week and month, and the flat layout otherwise.
        if(mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY
                || mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK
                || mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH) {
            changeGridLayout(false);
        } else {
            changeGridLayout(true);
        }
    }

    public void changeGridLayout(boolean singleView) {
        // Portrait only. Both specs are computed once and reused until either reports it is not
        // computed. Grouped cells use the folder spec, with spacing and padding reduced by
        // dimension resources and a selector drawn under the items. Flat cells take the cell
        // spacing off the edge padding and restore the saved selector on top.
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
                mGridView.setPadding(mCurrentSpec.mLeftEdgePadding - mCurrentSpec.mCellSpacing +
                                getResources().getDimensionPixelSize(
                                R.dimen.Singlegrp_gridview_lefttpadding),
                        mGridView.getPaddingTop(),
                        mCurrentSpec.mRightEdgePadding - mCurrentSpec.mCellSpacing,
                        mGridView.getPaddingBottom());
                if (mSingleViewSelector != null) {
                    mGridView.setSelector(mSingleViewSelector);
                    mGridView.setDrawSelectorOnTop(true);
                }
            }
        }
    }

    protected void initActivityData(Bundle savedInstanceState) {
        // Restores identity and position: from NonConfigData after a configuration change,
        // otherwise from the intent and, when the intent gave no group type, from the saved
        // bundle. Either way the tag bar preference is read and the grouping reset to STREAM;
        // onRestoreInstanceState puts back the saved grouping later.
        NonConfigData NCDData =(NonConfigData) getLastNonConfigurationInstance();

        if (NCDData == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() NCDData==null");
            }

            getDataFromExtra();

            if (savedInstanceState == null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() savedInstanceState==null");
            }

            // Group type and service mode fall back to the bundle only when the intent left them
            // unset.
            if (savedInstanceState != null && mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE) {
                mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);

                if (savedInstanceState != null && serviceMode == GlobalConfig.SERVICE_MODE_NONE) {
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

            // A window around the restored position is treated as visible: 30 gives 25 to 50.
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
            // Marks this instance as holding a retained cursor, so onResume keeps it for
            // createCursor to requery.
            isOrientationChange = true;
        }

        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (settings != null) {
            isTagsVisibleOnScreen = settings.getBoolean("TAG_BAR_VISIBILITY", false);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "settings != null::isTagsVisibleOnScreen=",
                        isTagsVisibleOnScreen);
            }
            // getSharedPreferences does not return null, so the grouping is always reset here.
            mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_STREAM;
        }

        // Runs before initActivityUI has created the grid, so in onCreate it has no effect.
        if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
            changeGridLayout();
        }

        mIsVerizonVODAvailable = BGUtils.isVODAvailable(getApplicationContext());
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "mIsVerizonVODAvailable = "+ mIsVerizonVODAvailable);
        }
    }

    /**
     * Puts the blank adapter into the flow view once while content is empty, in landscape only.
     * bindMainFrameElements clears the flag when a real adapter arrives.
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

    /**
     * Fills the empty layout, except for DRM content. The header is the timeline label when a
     * spinner exists, else the group name. Its text is looked up in a map of empty-state messages,
     * with the library message as the fallback. A video header or a video intent switches to the
     * video wording and image.
     */
    private void showNoContent() {
        Intent i = getIntent();
        if (i != null && i.getType() != null) {
            mIsMediaTypeVideo = i.getType().equals("video/*");
        }

        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
            setMFVNullAdapter();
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
            if (mSpinnerText != null) {
                header.setText( getResources().getString(R.string.timeline));

                if (serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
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
            if (header.getText().toString().equals(getResources().getText(R.string.all_videos)) || mIsMediaTypeVideo) {
                caption.setText(R.string.take_video);
                no_pictures.setImageResource(R.drawable.empty_video);
                addSocial.setImageResource(R.drawable.ic_launcher_camera);
            } else if (header.getText().toString().equals(getResources().getText(R.string.all_photos))) {
                no_pictures.setImageResource(R.drawable.empty_photo);
            }
            // The shortcut keeps the activity alive and opens the camera or the camcorder by
            // explicit class name.
            addSocialLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
            // While the group is empty the sort layout is hidden, and for the camera roll the sort
            // button too.
            LinearLayout sortLayout = (LinearLayout)findViewById(R.id.sort_group_layout);
            if (sortLayout != null) {
                sortLayout.setVisibility(View.INVISIBLE);
            }
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL) {
                ImageView mSortIcon = (ImageView) findViewById(R.id.sort_group_button);
                if (mSortIcon != null) {
                    mSortIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Opens another instance of this activity for the tag, without a transition animation;
     * mStayAlive stops onUserLeaveHint from finishing this one.
     */
    private void launchTagActivity(String tagId, String tagName) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "launchTagActivity():: tagId=", tagId, " tagName", tagName);
        }
        Intent intent = new Intent();
        mStayAlive = true;
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_TAG);
        intent.putExtra("ID", tagId);
        intent.putExtra("TITLE", tagName);
        intent.setClass(getBaseContext(), SingleGroup.class);
        startActivity(intent);
        overridePendingTransition(0,0);
    }

    /**
     * Lists the overflow tags. The adapter is filled in array order, so the clicked index maps
     * straight back into moreTags. Does nothing while moreTags is null.
     */
    private void launchMoreTagsScreen() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "launchMoreTagsScreen()onClick::arg1=", arg1);
                    }
                    launchTagActivity(moreTags[arg1].tagId, moreTags[arg1].tagData);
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

        // With a spinner, outside date groups and service mode, the spinner is the title: it
        // shows, the group name hides and the method returns. Otherwise the spinner hides and the
        // title logic below runs. The static flag tells MotoGalleryActivityGroup which case
        // applies.
        if (mSpinnerText != null) {
            if ((!mIsTimeSpan) && (serviceMode == GlobalConfig.SERVICE_MODE_NONE)) {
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

        // Service mode shows the date group's title, or a "select item" prompt outside a date
        // group.
        if (serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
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
                // In landscape without a spinner, the title goes to notactive_group_title.
                if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        && mSpinnerText == null) {
                    mGroupName = (TextView) findViewById(R.id.notactive_group_title);
                }
                if (mGroupName != null) {
                    mGroupName.setText(mStackTitle);
                    mGroupName.setVisibility(View.VISIBLE);
                }
            } else {
                // Without a title, all-photos, all-videos and camera roll get a fixed label; other
                // groups get none. Each call that reaches these branches submits checkin events
                // with the current count, so every refresh that gets here logs again.
                int res = 0;
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_PIC) {
                    res = R.string.all_photos;
                    ThreadPool.singleton().submit(
                            new BGUtils.SimpleCheckinRunnable(getApplication()
                                    .getContentResolver(),
                                    1,
                                    "ViewMyFriendMedia"));
                    if (mSingleGroupAdapter != null) {
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(getApplication()
                                        .getContentResolver(),
                                        2,
                                        "LclMediaStats;CGNumImgsLcl="
                                                + mSingleGroupAdapter.getCount()));
                    }
                } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS) {
                    res = R.string.all_videos;
                    if (mSingleGroupAdapter != null) {
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(getApplication()
                                        .getContentResolver(),
                                        2,
                                        "LclMediaStats;CGNumVidLcl="
                                                + mSingleGroupAdapter.getCount()));
                    }
                } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL) {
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
        // An empty count outside a date group shows the empty screen. The wording is plural for
        // counts above one and singular otherwise, so 0 and 1 both use the singular form. Mime
        // inclusion 1 or 2 overrides the group defaults in stream mode, and grouped views count
        // days, weeks or months.
        if (count < 1) {
            if (!mIsTimeSpan) {
                showNoContent();
            }
        }

        if (mGroupItemCount != null) {
            int i = R.string.count_items;
            int res = R.string.count_item;

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_PIC) {
                i = R.string.count_photos;
                res = R.string.count_photo;
            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS) {
                i = R.string.count_videos;
                res = R.string.count_video;
            }

            if ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM)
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

                if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY) {
                    i = R.string.count_days;
                    res = R.string.count_day;
                } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK) {
                    i = R.string.count_weeks;
                    res = R.string.count_week;
                } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH) {
                    i = R.string.count_months;
                    res = R.string.count_month;
                }
            }
            if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ALL_PIC)
                    && (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS)
                    && (mGroupType != GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL)
                    && mSpinnerText == null) {
            }
            if (mGroupItemCount != null) {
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
            // Replaces the item count with the number selected.
            mGroupItemCount.setText(getResources().getString(R.string.num_selected, count));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate. Group type and service mode are taken from the bundle only if still
        // unset. Open dialogs are rebuilt: the delete count, the edit-location dialog, a running
        // location save with its task restarted, the date group, the group-by dialog and the
        // timeline flyout. The grouping reset in initActivityData is undone here too.
        super.onRestoreInstanceState(savedInstanceState);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRestoreInstanceState()");
        }
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE) {
            mGroupType = savedInstanceState.getInt("saved_instance_group_type", 20);
        }
        if (serviceMode == GlobalConfig.SERVICE_MODE_NONE) {
            serviceMode = savedInstanceState.getInt("saved_service_mode", 0);
            if (serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
                mMimeTypeInclusion = savedInstanceState.getInt("saved_mimetype", 3);
            }
        }

        if (savedInstanceState.getBoolean("IS_SHOWING")) {
            isShowing = true;
            mPoss = savedInstanceState.getInt("SELECTED_POSS");
        } else
            isShowing = false;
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

        // The edit dialog was open: reopen it with the typed text and the old title.
        if (savedInstanceState.getBoolean("IS_EDITLOCATION_SHOWING")) {
            mNoImages = (RelativeLayout) findViewById(R.id.no_images);
            mNoImages.setVisibility(View.INVISIBLE);
            String newLocation = savedInstanceState.getString("NEW_LOCATION");
            mStackTitle = savedInstanceState.getString("OLD_LOCATION");
            editLocation(newLocation);
        }
        // A save was running: refresh stays paused and the save starts again with the old and new
        // names, since the task did not survive recreation.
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
            // changeToTimespan clears multi-select, so the flag is put back for onResume to
            // restore selectedItems.
            boolean enableMultiSelectMode = false;
            if (isMultiSelectMode) {
                enableMultiSelectMode = true;
            }
            changeToTimespan();
            if (enableMultiSelectMode) {
                isMultiSelectMode = true;
            }
        }
        if (savedInstanceState.getBoolean("is_groupby_shwoing")){
            isGroupByShowing = true;
            showDialog(GROUPBY_DIALOG_ID);
        }
        mSearch = savedInstanceState.getBoolean("is_search_result", false);
        // Defaults to 0 when the key is absent.
        mCurrentTimelineCriteria = savedInstanceState.getInt("current_timeline_criteria");
        if (savedInstanceState.getParcelable("helperObject")!= null){
            mDeleteState = (DeleteStateHandler) savedInstanceState.getParcelable("helperObject");
        }
        if (savedInstanceState.getBoolean("SignalGroupDialog", false)) {
            mSortIcon = (ImageView) findViewById(R.id.sort_group_button);
            // Posting defers the flyout to the icon's next turn on the UI thread, so the flyout
            // can anchor to the icon.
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
        // Hands the live cursor, the group identity and the selection to the next instance.
        // isOrientationChange keeps onDestroy from closing that cursor.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRetainNonConfigurationInstance()");
        }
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
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onSaveInstanceState()::mGroupType=", mGroupType);
        }
        super.onSaveInstanceState(outState);

        // Delete confirmation open: remember its position so onResume can reopen it.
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
        // Always saved, so onRestoreInstanceState can fill in a group type the intent did not
        // provide.
        outState.putInt("saved_instance_group_type", mGroupType);
        outState.putInt("saved_service_mode", serviceMode);
        if(serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
            outState.putInt("saved_mimetype", mMimeTypeInclusion);
        }
        outState.putInt("current_timeline_criteria", mCurrentTimelineCriteria);
        outState.putBoolean("is_groupby_shwoing", isGroupByShowing);
        outState.putBoolean("is_search_result", mSearch);
        if (mDeleteState != null){
            outState.putParcelable("helperObject", mDeleteState);
        }
        // DialogUtils saves any pending multishot action; the local reference is dropped.
        DialogUtils.getInstance().storeData(outState,this);
        mDialogUtils = null;
        outState.putInt("multishot_dialog_id_showing", mMultishotDialogId);

        if(mIsRemGeoDlgShowing) {
            outState.putBoolean("is_location_remove_dlg_showing", mIsRemGeoDlgShowing);
            outState.putString("share_type", mShareType);
        }
        // Whether the timeline flyout is open, so onRestoreInstanceState can reopen it.
        outState.putBoolean("SignalGroupDialog", DialogManager.getDialogManager().isSortDialogShowing(this));
        outState.putBoolean("StackGroupDialog", false);
    }

   private void getDataFromExtra() {

        // Reads the launch intent. The MIME type narrows inclusion to images or videos. Pick and
        // get-content start service mode on the timeline. A view intent whose call_app_name is
        // "myfavorite" with a positive group type, or whose data is neither a tag nor a location
        // URI, returns early. Remaining view, search and normal starts read every extra below.
        Intent intent = getIntent();
        mStayAlive = true;
        String type = intent.getType();
        if (type != null){
            if (type.equals("vnd.android.cursor.dir/image") || (type.equals("image/*"))) {
                mMimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE;
            }

            if (type.equals("vnd.android.cursor.dir/video") || (type.equals("video/*"))) {
                mMimeTypeInclusion = GlobalConfig.MEDIA_TYPE_VIDEO;
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, "type=", type);
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, "mMimeTypeInclusion=", String.valueOf(mMimeTypeInclusion));
            }

        }

        final String action = intent.getAction();
        // A true "return-data" extra makes returnChosenContent send the item through CropImage.
        if(intent.getExtras()!=null)
            inChecked = intent.getExtras().getBoolean("return-data");

         // Picking always uses the timeline group and returns before the other extras are read.
         if ((Intent.ACTION_PICK.equals(action))
                || (Intent.ACTION_GET_CONTENT.equals(action))) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "action= ", action.toString());
            }
            serviceMode = BGUtils.getServiceModeType(action);
            mGroupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
            mContentLocation = 1;
            return;
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri dataUri = intent.getData();
            String dataUriString = "";

            if (dataUri != null) {
                dataUriString = dataUri.toString();
            }
            if (intent.getExtras() != null &&
                "myfavorite".equalsIgnoreCase(intent.getExtras().getString("call_app_name"))
                && intent.getExtras().getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE) > 0) {
                mGroupType = intent.getExtras().getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
                return;
            } else if (!dataUriString.startsWith(MediaStoreMotExtensions.CommonMediaAttributes.Tag.CONTENT_EXTERNAL_URI
                .toString())
                && !dataUriString.startsWith(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI + "/location")
            ) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "action= ", action.toString(), " Uri-", dataUriString);
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, " returns for ACTION VIEW ");
                }
                // Any other view intent shows the camera roll.
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;
                return;
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Alex ACTION VIEW Search case");
                }
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_TAG;

                mSearch = true;
            }
        }

        // From here on the extras bundle must exist.
        Bundle extras = intent.getExtras();

        mGroupType = extras.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
        mStackId = extras.getString("ID");
        mUnknownFolder = extras.getBoolean("UNKNOWN_FOLDER", false);
        mStackTitle = extras.getString("TITLE");
        mContentLocation = extras.getInt("CONTENT_LOCATION", 1);
        mMimeTypeInclusion = extras.getInt("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
        mStartTimeMS = extras.getLong("START_TIME", -1);
        mEndTimeMS = extras.getLong("END_TIME", -1);
        serviceMode = extras.getInt("SERVICE_MODE", GlobalConfig.SERVICE_MODE_NONE);
        // A span exists only when the two times differ, so the defaults -1 and -1 give none.
        mIsTimeSpan = (mStartTimeMS != mEndTimeMS);
        mAlbumPosition = extras.getInt("albumposition", -1);
        mAlbumSortCriteria = extras.getInt("albumsortcriteria", -1);

        // View intents reaching here are searches. A tag URI's last segment becomes title and id;
        // a location URI switches to the location group with its last segment as the title.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()))
        {
            Uri uri = intent.getData();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, " Alex: ACTION_VIEW SEARCH ", uri);
            }
            mSearch = true;
            mGroupType = GlobalConfig.STACK_GROUP_TYPE_TAG;

            // The search target is carried in the uri
            if (uri.toString().startsWith(MediaStoreMotExtensions.CommonMediaAttributes.Tag.CONTENT_EXTERNAL_URI
                .toString()))
            {
                mStackTitle = uri.getLastPathSegment();
                mStackId = mStackTitle;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Alex: mStackTitle = ", mStackTitle);
                }
            }
            else if (uri.toString().startsWith(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI
                    + "/location")) {
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_LOCATION;
                mStackTitle = uri.getLastPathSegment();
            }
        } else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            // A search query is used as both the title and the tag id.
            mStackTitle = getIntent().getStringExtra(SearchManager.QUERY);
            mStackId = mStackTitle;
            mSearch = true;
            mGroupType = GlobalConfig.STACK_GROUP_TYPE_TAG;

        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
        if ((!mSearch) && (mStackTitle != null)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getDataFromExtra() mStackTitle=", mStackTitle);
            }
        }
    }




   /*************************************
   * Context Menu Calls APIs
   *************************************/

   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      //If we're in service mode, don't build a context menu
      if (serviceMode == GlobalConfig.SERVICE_MODE_NONE) {
         //Multi select is ON, then no context menu
         if(isMultiSelectMode)
           return;

         // Clear the CurrentLongClickedPos in case of MotoFlow was used to trigger the menu
         // and the the action was cancelled by pressing the back key.
         if (mMotoFlowViewHelper != null && !motoFlowLongPress) {
            mCurrentLongClickedPos = AdapterView.INVALID_POSITION;
         }
         // Reset, so the next menu that does not come from a flow-view long press clears the
         // position again.
         motoFlowLongPress = false;

         MenuInflater menuInflater = getMenuInflater();
         // Item menu in stream mode and inside date groups; group menu for the day, week and month
         // groupings.
         if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM
              || mIsTimeSpan){
            // Parse out which item was selected
            if(menuInfo != null) {
               mCurrentLongClickedPos =
                     ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
            }

            // Create context menu to show the options
            if(mCurrentLongClickedPos >= 0) {
               // The adapter's mime type int picks the menu: 1 gets the image menu, anything else
               // the video menu. An image whose shooting mode is 2 gets the multishot title and
               // info label.
               int mime_type_int = mSingleGroupAdapter.getMimeTypeIntForPosition(mCurrentLongClickedPos);
               String mime_type = mSingleGroupAdapter.getMimeTypeForPosition(mCurrentLongClickedPos);
               "image/jpeg".equals(mime_type);

               if (1 == mime_type_int) {
                  menuInflater.inflate(R.menu.single_item_context_menu_local_image, menu);

               } else {
                  menuInflater.inflate(R.menu.single_item_context_menu_local_video, menu);
               }

               if (mime_type_int == 1 &&
                     2 == mSingleGroupAdapter
                           .getShootingModeForPosition(mCurrentLongClickedPos)) {
                  menu.setHeaderTitle(R.string.multishot_contextual_menu_title);
                  menu.findItem(R.id.picture_info).setTitle(R.string.multishot_picture_info);
               } else {
                  menu.setHeaderTitle((mime_type_int == 1) ? R.string.context_menu_header : R.string.video_context_menu_header);
               }
               //For Dlna disable the menu items
               if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED){
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.play_on), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.share), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.quick_upload), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.edit), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.add_to_album), false);
                  BGUtils.setMenuItemDisable(menu.findItem(R.id.upload), false);
                  if(1 == mime_type_int){
                     BGUtils.setMenuItemDisable(menu.findItem(R.id.print), false);
                  }
               }
            }
         } else {

            // Parse out which item was selected
            if(menuInfo != null) {
               mCurrentLongClickedPos =
                     ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
            }
            // Date group rows get the album-style group menu.
            if(mCurrentLongClickedPos != AdapterView.INVALID_POSITION) {
               menuInflater.inflate(R.menu.group_item_context_menu_local_image, menu);
               menu.setHeaderTitle(R.string.context_album_header);
            }
         }
      }
   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      // Acts on mCurrentLongClickedPos, as set when the menu was built. Launching actions set
      // mStayAlive first. Unknown items go to the default handling only when not embedded, and the
      // method always reports the item as handled.
      int position = mCurrentLongClickedPos;

      Activity mResolverActivity = getResolverActivity();
      //Let the selected item from the resolver take priority if applicable.
      if (Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.i(TAG, "onContextItemSelected()::item=",item.getItemId(), "position= ",position);
      }

      switch(item.getItemId()) {
         case R.id.play_video:{
              mStayAlive = true;
              BGUtils.playVideo(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position));
         }
         break;

         case R.id.view:{
            launchBrowseImages(position);

         }
         break;

         case R.id.share:{
            launchSocialShare(position,"SHARE",isContainsMultishot(position));
            stopMultiSelectMode();

         }
         break;

         case R.id.edit:{
              mStayAlive = true;
              BGUtils.launchAdvancedEdit(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), mSingleGroupAdapter.getMimeTypeForPosition(position), PICTURE_EDIT_REQUEST_CODE);
         }
         break;

         case R.id.slideshow:{
            mStayAlive = true;
            // For a date group, its range is copied into mStartTimeMS and mEndTimeMS so
            // makeImageGroupSpec describes that group.
            if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                mStartTimeMS = ((StackGroupTimelineAdapter)mSingleGroupAdapter).getStartTimeMS(position);
                mEndTimeMS = ((StackGroupTimelineAdapter)mSingleGroupAdapter).getEndTimeMS(position);
            }
            BGUtils.launchSlideshow(SingleGroup.this, makeImageGroupSpec(position));
         }
         break;

         case R.id.picture_info: {
              mStayAlive = true;
              BGUtils.launchShowPictureInfo(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), makeImageGroupSpec(position), position, REQUEST_CODE_EDITINFO, null, null);
         }
         break;

         case R.id.video_info: {
              mStayAlive = true;
              BGUtils.launchShowVideoInfo(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), makeImageGroupSpec(position), position, REQUEST_CODE_EDITINFO, null, null);
         }
         break;

         case R.id.print: {
              mStayAlive = true;
              // Only non-video URIs are printed; if none remain, a toast says so.
              ArrayList<Uri> urilist = getUris(position);
              ArrayList<Uri> newurilist = new ArrayList<Uri>();
              for (Uri uri : urilist) {
                   if (!BGUtils.isVideoUri(uri)) {
                        newurilist.add(uri);
                   }
              }
              if (newurilist.size() > 0) {
                   BGUtils.launchPrint(SingleGroup.this, newurilist,
                             getText(R.string.print), isContainsMultishot(position));
              } else {
                   Toast.makeText(SingleGroup.this, R.string.no_valid_images_selected,
                             Toast.LENGTH_LONG).show();
              }
         }
         break;

         case R.id.delete: {
               // mPoss is kept so the delete dialog can be rebuilt after recreation.
               mPoss = position;
               delete(position);

         }
         break;

         case R.id.add_to_album:{
            mStayAlive = true;
            BGUtils.launchEditAddAlbum(SingleGroup.this, getMediaIds(position),getMediaDatalist(position),
                  getUris(position), getTitles(position), getCaptions(position),
                  ALBUM_REQUEST_CODE,isContainsMultishot(position));


         }
         break;

         case R.id.upload: {
            mStayAlive = true;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.d(TAG,"In Copy to media server");
            }
            String objectTitle = mCursorHelper.getTitle(position);
            // mCurrentLongClickedPos equals position here, so the title and the URI refer to the
            // same item.
            Uri myUri = mSingleGroupAdapter.getMediaUriForPosition(mCurrentLongClickedPos);
            ArrayList<String> lsTitleString = new ArrayList<String>();
            lsTitleString.add(BGUtils.getObjectTitle(objectTitle, myUri, SingleGroup.this));
            BGUtils.uploadDlna(SingleGroup.this, lsTitleString, mCursorHelper.getLongMediaIDFromCursor(position),mSingleGroupAdapter.getMimeTypeForPosition(position), null,null, false,isContainsMultishot(position));
         }
         break;

         case R.id.play_on: {
              mStayAlive = true;
              if(Logger.isLoggable(TAG, Log.DEBUG)) {
                 Logger.i(TAG, "In Playon()");
              }
              // Send data to renderer activity from here
              String[] uriList =  { mCursorHelper.getUriFromCursor(position).toString() };
              BGUtils.launchRenderer(SingleGroup.this, position, mCursorHelper.getMimeTypeFromCursor(position), uriList, mGroupType, mStackTitle, mStackId, false,null,null,isContainsMultishot(position));
         }
         break;

         case R.id.quick_upload:{
              launchSocialShare(position,"QUICK_UPOAD",isContainsMultishot(position));
              stopMultiSelectMode();
         }
         break;

         case R.id.set_as: {
              mStayAlive = true;
              BGUtils.launchSetAs(SingleGroup.this, mSingleGroupAdapter.getMediaUriForPosition(position), mSingleGroupAdapter.getMimeTypeForPosition(position), getText(R.string.setImage));
         }
         break;

      default:
         if (mResolverActivity == null || mResolverActivity == SingleGroup.this) {
           super.onContextItemSelected(item);
         }
      }
      return true;
   }

   /**
    * Uploads the album items, or the selected items in multi select mode, to the DLNA media server
    * @param position position whose mime type is used for the upload
    */
   private void upload_album_dlna(int position){
      ArrayList<String> albumIdList = new ArrayList<String>();
      ArrayList<Uri> uriList = new ArrayList<Uri>();
      ArrayList<String> lsUriAsString = new ArrayList<String>();
      ArrayList<String> mediaTitleList = new ArrayList<String>();
      int selectTagIdlist[]=null;
      albumIdList.add(mStackId);
      boolean isContainMultishot = false;
      Uri myuri = null;
      for(int i=0; i< albumIdList.size();i++){
         // A temporary helper queries the album with group type 20 and no time limits (-1),
         // independent of the screen's own cursor. It collects each item's URI, notes whether any
         // image has shooting mode 2, and is closed and cleaned either way.
         TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(getApplicationContext());
         Cursor albumMediaCursor = albumMediaCursorHelper.createCursor(20,mMimeTypeInclusion, albumIdList.get(i),null, -1L, -1L);
         if(albumMediaCursor != null){
            if(albumMediaCursor.moveToFirst() && albumMediaCursor.getCount() > 0){
                  for (int x = 0; x < albumMediaCursorHelper.getCount(); x++) {
                     myuri = albumMediaCursorHelper.getUriFromCursor(x);
                     uriList.add(myuri);
                     //Only for Image
                     if (!isContainMultishot && myuri != null && BGUtils.isImageUri(myuri)) {
                        isContainMultishot |= ((albumMediaCursorHelper.getShootingModeIntFromCursor(x) == 2));
                     }
                  }
               albumMediaCursorHelper.closeCursor();
               albumMediaCursorHelper.cleanCursorHelper();
            } else {
               albumMediaCursorHelper.closeCursor();
               albumMediaCursorHelper.cleanCursorHelper();
            }
         }
      }
      //Only for Multiseletion,we go for this
      if(isMultiSelectMode){
         selectTagIdlist = mSingleGroupAdapter.getSelectedList();
         if(selectTagIdlist == null){
            Logger.e(TAG, "upload_dlna multiple selectTagIdlist is null");
            return;
         }
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "upload_dlna multiple selectTagIdlist= ",selectTagIdlist.length);
         }
         ArrayList<Uri> lsURI = mSingleGroupAdapter.getMediaUriForPositions(selectTagIdlist);
         if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "upload_dlna multiple lsURI= ",lsURI);
         }
         if (lsURI != null && !lsURI.isEmpty()) {
            for (int i = 0; i < lsURI.size(); i++) {
               Uri temp = lsURI.get(i);
               if (temp != null) {
                  lsUriAsString.add(temp.toString());
                  if (!isContainMultishot && BGUtils.isImageUri(temp)) {
                     isContainMultishot |= ((mSingleGroupAdapter.getShootingModeForPosition(selectTagIdlist[i]) == 2));
                  }
               }
            }
         }
      }else{
         if(uriList != null && !uriList.isEmpty()){
            for (int i = 0; i < uriList.size(); i++) {
               Uri temp = uriList.get(i);
               if (Logger.isLoggable(TAG, Log.DEBUG)) {
                  Logger.i(TAG, "upload_dlna multiple URI=",temp);
               }
               if (temp != null) {
                  lsUriAsString.add(temp.toString());
               }
            }
         }
      }
      // Title count: the length of the adapter's selected list when it returns one, otherwise the
      // number of URIs. For example, 7 URIs and no list pass 7 to the Nitems plural.
      int noOfItems = 0;
      if (null != mSingleGroupAdapter && null != mSingleGroupAdapter.getSelectedList()) {
         noOfItems = mSingleGroupAdapter.getSelectedList().length;
      }
      else{
         noOfItems = lsUriAsString.size();
      }
      mediaTitleList.add(getResources().getQuantityString(R.plurals.Nitems, noOfItems,noOfItems));
      BGUtils.uploadDlna(SingleGroup.this, mediaTitleList, 0L,(mSingleGroupAdapter!=null? mSingleGroupAdapter.getMimeTypeForPosition(position):"*/*" ),lsUriAsString,null,false, isContainMultishot);
   }

   /*************************************
   * Options Menu Calls APIs
   *************************************/

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // No adapter means no options menu; the menu content is built each time in
      // onPrepareOptionsMenu.
      if(Logger.isLoggable(TAG, Log.DEBUG)) {
         Logger.i(TAG, "onCreateOptionsMenu()::mGroupType=", mGroupType);
      }

      //Avoid creating the Options Menu if there is no adapter
      return mSingleGroupAdapter != null;
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Rebuilt from scratch on every open. Service mode shows only its own group, when items
      // exist outside date groups and search. Otherwise the menu resource follows the group type,
      // multi-select swaps the top group for the pick groups, and DRM groups and albums whose id
      // contains "dlna_download" adjust their items. Returning false keeps the menu closed.
      boolean result = true;
      menu.clear();

      int menuRes = 0;

      if (serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
         //No menu if there are 0 items, in a time span or in search
         if (null != mSingleGroupAdapter
               && 0 != mSingleGroupAdapter.getCount()
               && !mIsTimeSpan
               && !mSearch) {
            menuRes = R.menu.single_grid_menu_service;
            getMenuInflater().inflate(menuRes, menu);
            Logger.d(TAG, "Setting the Menu for service mode");
            //Remove all menu except for the back option
            menu.setGroupVisible(R.id.single_grid_topmenu, false);
            menu.setGroupVisible(R.id.pickmenu, false);
            menu.setGroupVisible(R.id.single_grid_servicemenu, true);
         } else {
            result = false;
         }
      } else if ((null != mSingleGroupAdapter
                  && 0 != mSingleGroupAdapter.getCount())
                  && !mSearch
                  && !MotoGalleryActivityGroup.sIsTumblerShowing) {
         switch (mGroupType) {
         case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
         case GlobalConfig.STACK_GROUP_TYPE_ALBUM_FOLDER:
            menuRes = R.menu.single_grid_menu_albums;
            break;
         case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
            if(mUnknownFolder) {
                menuRes = R.menu.single_grid_menu_location_unknown;
            } else {
                menuRes = R.menu.single_grid_menu_location;
            }
            break;
         case GlobalConfig.STACK_GROUP_TYPE_TAG:
            if(mUnknownFolder)
            {
                menuRes = R.menu.single_grid_menu_tags_unknown;
            }
            else
            {
                menuRes = R.menu.single_grid_menu_tags;
            }
            break;
         case GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL:
         case GlobalConfig.STACK_GROUP_TYPE_ALL_PIC:
         case GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS:
            menuRes = R.menu.single_grid_menu_camera_roll;
            break;
         case GlobalConfig.STACK_GROUP_TYPE_TIMELINE:
            if(mIsTimeSpan) {
               menuRes = R.menu.single_grid_menu_timespan;
            } else {
               menuRes = R.menu.single_grid_menu_timeline;
            }
            break;
         default:
            menuRes = R.menu.single_grid_menu_timeline;
            break;
         }

         getMenuInflater().inflate(menuRes, menu);

         // Multi-select hides the top group and shows the pick groups. Actions on selected items
         // are enabled only once something is selected, and print is hidden when every selected
         // item is a video.
         menu.setGroupVisible(R.id.single_grid_topmenu, !isMultiSelectMode);
         menu.setGroupVisible(R.id.pickmenu, isMultiSelectMode);
         menu.setGroupVisible(R.id.pickmenu_for_selected, isMultiSelectMode);
         if (isMultiSelectMode) {
            BGUtils.handleSelectUnSelectOptionMenus(mSingleGroupAdapter.getSelectedCount(), mSingleGroupAdapter.getCount(), menu,
                  R.id.select_all, R.id.unselect_all);
            menu.setGroupEnabled(R.id.pickmenu_for_selected,(mSingleGroupAdapter.getSelectedCount() >0 ));
            if(mSingleGroupAdapter.getSelectedCount() >0) {
               BGUtils.setMenuItemVisibility(menu.findItem(R.id.print),!isMimeTypeVideo());
            }
         } else {
            // The tag toggles appear in landscape for stream mode and date groups, one or the
            // other depending on whether the bar is on.
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.hide_tags), ((mOrientation == Configuration.ORIENTATION_LANDSCAPE) && isTagsVisibleOnScreen
                  && ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) || mIsTimeSpan)));
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.show_tags), ((mOrientation == Configuration.ORIENTATION_LANDSCAPE) && !isTagsVisibleOnScreen
                  && ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) || mIsTimeSpan)));
            //make "viewby" item present in idle view
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.viewby), !mIsTimeSpan);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload_album), false);
            //As there are no items in grid we cant have multiselect option.
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
               Logger.i(TAG,"onPrepareOptionsMenu():: mSingleGroupAdapter.count=", mSingleGroupAdapter.getCount());
            }
            if(null != mSingleGroupAdapter && 0 == mSingleGroupAdapter.getCount()) {
               BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.viewby), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.slideshow), false);
            } else {
               BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.viewby), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.slideshow), true);
            }
         }
         // Portrait shows whichever tag toggle applies, enabled, outside multi-select.
         if(mOrientation == Configuration.ORIENTATION_PORTRAIT && !isMultiSelectMode) {
            if (isTagsVisibleOnScreen) {
               BGUtils.setMenuItemVisibility(menu.findItem(R.id.hide_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), false);
            } else {
               BGUtils.setMenuItemVisibility(menu.findItem(R.id.show_tags), true);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), false);
            }
         }
        BGUtils.setMenuItemVisibility(menu.findItem(R.id.view_by_network), false);

         //Visibility of verizon VOD menu Item
         if(mIsVerizonVODAvailable && mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.verizonVOD), true);
         } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.verizonVOD), false);
         }

         //Remove the options the dlna download view cannot have
         if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED){
            BGUtils.setMenuItemDisable(menu.findItem(R.id.hide_tags), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.show_tags), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.viewby), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.print), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.slideshow), false);
            BGUtils.setMenuItemDisable(menu.findItem(R.id.slideshow), true);
         }
         //Change visibility for the dlna downloaded album menu options
         if(mStackId != null && mStackId.contains("dlna_download")){
            if (mStackId != null && mStackId.contains("dlna_download")) {
               BGUtils.setMenuItemDisable(menu.findItem(R.id.share_album), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.delete_album), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.edit_album), false);
               BGUtils.setMenuItemDisable(menu.findItem(R.id.album_info), false);
            }
            BGUtils.setMenuItemDisable(menu.findItem(R.id.upload), false);
         }
      } else {
         result = false;
      }
      return result;
   }


     /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options actions pass -1, which means the selection in multi-select or the whole group
        // otherwise. Share and quick upload first strip geotags when the user opted out; the share
        // then continues from the ALBUM_SHARE_REQ_CODE case. Items not handled here return false.
        switch (item.getItemId()) {
        case R.id.add_to_album:
            mStayAlive = true;
            BGUtils.launchEditAddAlbum(this, getMediaIds(-1), getMediaDatalist(-1), getUris(-1), getTitles(-1),
                    getCaptions(-1), ALBUM_REQUEST_CODE, isContainsMultishot(-1));
            return true;
        case R.id.share:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("SHARE");
            } else {
                launchSocialShare(-1, "SHARE", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.slideshow:
            mStayAlive = true;
            // The slideshow starts at the first item.
            BGUtils.launchSlideshow(this, mSingleGroupAdapter.getMediaUriForPosition(0), makeImageGroupSpec(0));
            return true;
        case R.id.gallery_home:
            BGUtils.launchGalleryHome(this);
            return true;
        case R.id.camera:
            mStayAlive = true;
            BGUtils.launchCamera(this);
            return true;
        case R.id.viewby:
            showDialog(GROUPBY_DIALOG_ID, new Bundle());
            stopMultiSelectMode();
            return true;
        case R.id.selectitems:
            startMultiSelectMode();
            return true;
        case R.id.camerasettings:
            mStayAlive = true;
            BGUtils.launchSettings(this);
            return true;
        case R.id.select_all:
            mSingleGroupAdapter.setSelection(true);    
            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
            return true;
        case R.id.unselect_all:
            mSingleGroupAdapter.setSelection(false);   
            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
            return true;
        case R.id.quick_upload:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("QUICK_UPOAD");
            } else {
                launchSocialShare(-1, "QUICK_UPOAD", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.add_tag:
            mStayAlive = true;
            BGUtils.launchTagEditor(this, getUris(-1), TAG_REQUEST_CODE);
            stopMultiSelectMode();
            return true;
        case R.id.print:
                mStayAlive = true;
                ArrayList<Uri> urilist = getUris(-1);
                ArrayList<Uri> newurilist = new ArrayList<Uri>();
                for(Uri uri : urilist) {
                    if(!BGUtils.isVideoUri(uri)) {
                        newurilist.add(uri);
                    }
                }
                if (newurilist.size() > 0) {
                    BGUtils.launchPrint(this, newurilist, getText(R.string.print), isContainsMultishot(-1));
                } else {
                    Toast.makeText(this, R.string.no_valid_images_selected, Toast.LENGTH_LONG).show();
                }
                stopMultiSelectMode();
            return true;
        case R.id.delete:
            // Outside multi-select this deletes position 0; in multi-select delete uses the
            // selection instead.
            mPoss = 0;
             delete(mPoss);
            return true;
        case R.id.share_album:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("SHARE");
            } else {
                launchSocialShare(-1, "SHARE", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.play_on:
             mStayAlive = true;
             if (Logger.isLoggable(TAG, Log.DEBUG)) 
                 Logger.i(TAG,"Play on dlna ");
             String uri[] = new String[1];
             uri[0] = mCursorHelper.getUriFromCursor((0)).toString();
             // Tag, album and location groups check every item for multishot; other groups check
             // item 0.
             int position = 0;
             switch (mGroupType) {
             case GlobalConfig.STACK_GROUP_TYPE_TAG:
             case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
             case GlobalConfig.STACK_GROUP_TYPE_ALBUM_FOLDER:
             case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
                 position = -1;
                 break;
             }
             BGUtils.launchRenderer(this, 0, mCursorHelper.getMimeTypeFromCursor(0), uri, mGroupType, mStackTitle, mStackId, false, null, null, isContainsMultishot(position));
             return true;
        case R.id.edit_album:
                mStayAlive = true;
                BGUtils.launchEditLocalAlbumForResult(SingleGroup.this, mStackId, ALBUMINFO_REQUEST_CODE);
             return true;
        case R.id.edit_location:
             editLocation(newLocation);
             return true;
        case R.id.album_info:
             mStayAlive = true;
             BGUtils.launchShowAlbumInfoForResult(this, GlobalConfig.STACK_GROUP_TYPE_ALBUM_FOLDER == mGroupType, mMimeTypeInclusion, mAlbumSortCriteria, mStackId, getCreatedDateForAlbum(mStackId), 1);
             return true;
        case R.id.delete_album:
            promptDelete(new int[] {-1});
            return true;
        case R.id.edit_tag:
            BGUtils.launchTagEditor(this, getUris(-1), TAG_REQUEST_CODE);
            return true;
        case R.id.upload:
            if (Logger.isLoggable(TAG, Log.DEBUG)) 
                Logger.d(TAG, "upload_dlna (1)");
            
                mStayAlive = true;
                upload_album_dlna(0);
                 stopMultiSelectMode();
           return true;
        case R.id.quick_upload_album:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("QUICK_UPOAD");
            } else {
                launchSocialShare(-1, "QUICK_UPOAD", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.show_tags:
            showHideTags(true);
            return true;
        case R.id.hide_tags:
            showHideTags(false);
            return true;
        case R.id.upload_item:
                mStayAlive = true;
                upload_album_dlna(0);
                 stopMultiSelectMode();
            return true;
        case R.id.verizonVOD:
            BGUtils.launchVerizonVOD(this);
            return true;    
        case R.id.create_album:
            BGUtils.launchEditAddAlbum(this, getUris(-1), getTitles(-1), getCaptions(-1), 1, isContainsMultishot(-1));
            return true;
        }
        return false;
    }   

    /**
     * Starts the geotag removal. GeoInfoHandlerTask shows the progress dialog and, on success,
     * posts the share with this type.
     */
    private  void removeGeoTags(String uploadType) {
        mShareType = uploadType;
        mIsRemGeoDlgShowing = true;
        mGeoTask = new GeoInfoHandlerTask().execute();
    }

    private void showHideTags(boolean val) {
        // Persists the choice, then redraws the panels for the current item.
        isTagsVisibleOnScreen = val;
        updatePreferenceSetting();
        updateScreenInfo(mLastSelectedPos);
        showHideTagInfoView();
    }

    private boolean isMimeTypeVideo() {
        // True unless some selected item is an image, so an empty selection counts as video.
        boolean result = true;
        int selectedItems[] = mSingleGroupAdapter.getSelectedList();
        for (int s : selectedItems) {
            int mimeType = mSingleGroupAdapter.getMimeTypeIntForPosition(s);
            if (mimeType == GlobalConfig.MIME_TYPE_IMAGE) {
                result = false;
                break;
            } 
        }
        return result;
    }

    private void updatePreferenceSetting() {
        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TAG_BAR_VISIBILITY", isTagsVisibleOnScreen);
        // apply writes to disk asynchronously; the in-memory value is already current.
        editor.apply();
    }


    private void showHideTagInfoView() {
        // Uses mTagPanel and mInfoLine, which initActivityUI finds only in landscape. The tag
        // panel shows only in stream mode or inside a date group; the info line follows the flag
        // in every grouping.
        if(mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM || mIsTimeSpan) {
            mTagPanel.setVisibility(isTagsVisibleOnScreen ? View.VISIBLE : View.GONE);  
        } else { 
            mTagPanel.setVisibility(View.GONE);
        }
        mInfoLine.setVisibility(isTagsVisibleOnScreen ? View.VISIBLE : View.GONE);  
    }

    private void handleTimelineCriteriaChange(int newTimelineCriteria) {
        // Picking the current grouping does nothing. A change is posted, so the rebuild runs after
        // the dialog callback has returned.
        if (mCurrentTimelineCriteria != newTimelineCriteria) {
            mCurrentTimelineCriteria = newTimelineCriteria;
            mHandler.sendEmptyMessage(CHANGE_TIMELINE_CRITERIA);
        }
    }

    private void startMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "startMultiSelectMode()");
        // A pending requery is dropped so the list does not shift under the new selection; the
        // content observer also skips requeries while multi-select is on.
        if (!isMultiSelectMode) {
            if(mHandler.hasMessages(GlobalConfig.REFRESH_WIDGET_WITH_REQUERY)) {
                mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET_WITH_REQUERY);
            }
            isMultiSelectMode = true;
            mSingleGroupAdapter.setMultiSelectMode();
            populateMultiSelectCounter(0);
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
            mSingleGroupAdapter.notifyDataSetChanged();     
        }       
    }

    private void stopMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, "stopMultiSelectMode()");
        // Restores the normal title and forgets the selected URIs. Callers that need a redraw post
        // a refresh themselves.
        if (isMultiSelectMode) {
            isMultiSelectMode = false;
            if (mSingleGroupAdapter != null) {
            	mSingleGroupAdapter.removeMultiSelectMode(); 
            }
            populateScreenTitle();
            mSelectedImageUri = null;
        }
    }

    private void delete(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) 
        Logger.i(TAG, "delete()::position=", position, " isMultiSelectMode=", isMultiSelectMode);
        int[] selectTagIdlist;
        // Collects the URIs to delete: the position, the selection, or for date groups every item
        // of the chosen groups. Each multishot URI then pulls in its sibling shots, skipping
        // duplicates. The loop bound is fixed first, so added siblings are not expanded again. Two
        // selected items, one a multishot whose group lists four URIs including itself, give five
        // URIs.
        if(!isMultiSelectMode) {
            selectTagIdlist = new int[]{position};
        } else {
            selectTagIdlist = mSingleGroupAdapter.getSelectedList();
        }
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            mSelectedImageUri =  ((StackGroupTimelineAdapter) mSingleGroupAdapter).getSelectedUris(selectTagIdlist);
        } else {
            mSelectedImageUri = mSingleGroupAdapter.getMediaUriForPositions(selectTagIdlist);
        }
        // Nothing to delete, such as an empty group, ends here without a dialog.
        if (mSelectedImageUri == null || mSelectedImageUri.size() == 0)
            return;
        mIscontainsMultiShot = isContainsMultishot(position);
        int totalImages = mSelectedImageUri.size();
        // Add the other shots of every selected multishot to the deletion list
        for(int i = 0; i < totalImages; i++) {
            if (BGUtils.isMultishot(mSelectedImageUri.get(i),getContentResolver())) {
                mIscontainsMultiShot = true;
                ArrayList<Uri> uriArrayList = MultishotCgActions.getMultishotUris(getContentResolver(), mSelectedImageUri.get(i));
                for(int j = 0; j < uriArrayList.size(); j++) {
                    if (uriArrayList.get(j).compareTo(mSelectedImageUri.get(i)) != 0
                            && !mSelectedImageUri.contains(uriArrayList.get(j))) {
                    mSelectedImageUri.add(uriArrayList.get(j));
                    }
                }
            }
        }
        // DeleteHelper is built on a worker thread, which posts back to the handler when it is
        // ready.
        ThreadPool.singleton().submit(new CreateDeleteHelper());

    }

    private void launchSocialShare(int position, String uploadType, boolean iscontainsmultishot) {
        // Three cases. Multi-select shares the selection on a worker thread. A position shares one
        // item with its tags and local media id. -1 shares the whole group as an album, which
        // needs an album id, so without mStackId nothing is shared.
        mStayAlive = true;
        if (!StringUtils.isEmpty(uploadType))  {
            CharSequence title = getText(R.string.share);
            if (isMultiSelectMode) {
                int[] positions = mSingleGroupAdapter.getSelectedList();
                ThreadPool.singleton().execute(new SocialLaunch(uploadType, title, positions, iscontainsmultishot));
            } else if (position != -1) {
                Uri mediaUri = mSingleGroupAdapter.getMediaUriForPosition(position);
                String mimeType = mSingleGroupAdapter.getMimeTypeForPosition(position);
                String completeMediaFilePath = mSingleGroupAdapter.getDataPathForPosition(position);
                String mediaTitle = mSingleGroupAdapter.getMediaTitleForPosition(position);
                String mediaCaption = mSingleGroupAdapter.getMediaCaptionForPosition(position);
                String mediaDescription = mSingleGroupAdapter.getMediaDescriptionForPosition(position);                          
                java.util.ArrayList<CgMedia.Media.Tag> mTags = null;    
                MediaCursorHelper.TagsList tagList = mCursorHelper.getTagsListFromCursor(position);
                // Tags of all three kinds are copied into the share payload, in normal, face,
                // location order.
                if(tagList != null){
                    int tagCount = getTotalTagsCount(tagList);
                    if(tagCount > 0){
                        mTags = new java.util.ArrayList<CgMedia.Media.Tag>(tagCount);
                        if(tagList.normalTagsList != null){
                            for(int i=0; i < tagList.normalTagsList.size(); i++){
                                mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(i)));
                            }
                        }
                        if(tagList.faceTagsList != null){
                            for(int i=0; i < tagList.faceTagsList.size(); i++){
                                mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(i)));
                            }
                        }
                        if(tagList.locationTagsList != null){
                            for(int i=0; i < tagList.locationTagsList.size(); i++){
                                mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(i)));
                            }
                        }
                    }
                }
                SocialShare.MediaData md = new SocialShare.MediaData(mediaTitle, mediaCaption, mediaDescription, mTags);
                String localMediaId = CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath, mimeType);
                BGUtils.launchSocialSharingForMedia(this, uploadType, mediaUri, mSingleGroupAdapter.getMimeTypeForPosition(position), localMediaId, md, title, iscontainsmultishot, null);
            } else {
                ArrayList<SocialShare.AlbumData> albumDataList = new ArrayList<SocialShare.AlbumData>();
                String albumId = mStackId;
                String albumTitle = mStackTitle; 
                String description = null;
                String caption = null ;
                String author = null;
                String location = null;
                String createdDate = null;
                if (albumId != null) {
                    // Album metadata is read from its row, and the local album id combines the id
                    // with the creation date.
                    Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, albumId);
                    Cursor cursor = getContentResolver().query(uri, new String[]{ "album_title",
                            "album_caption", 
                            "album_location",
                            "album_date_created"}
                      , null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        albumTitle = cursor.getString(0);
                        caption = cursor.getString(1);
                        location = cursor.getString(2);
                        createdDate = cursor.getString(3);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    String clientId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId,createdDate);   
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    ArrayList<String> mediaIds = new ArrayList<String>();
                    ArrayList<String> mediaTitlesList = new ArrayList<String>();
                    ArrayList<String> mediaCaptionsList = new ArrayList<String>();
                    ArrayList<SocialShare.MediaData> mediaDataList = new ArrayList<SocialShare.MediaData>();
                    int x;
                    for (x = 0; x < mCursorHelper.getCount(); x++) {
                        uriList.add(mCursorHelper.getUriFromCursor(x));
                        String completeMediaFilePath = mCursorHelper.getDataPathForPosition(x);
                        String mimeType = mCursorHelper.getMimeTypeFromCursor(x);
                        mediaIds.add(CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath, mimeType));
                        String mediaTitle = mCursorHelper.getTitle(x);
                        mediaTitlesList.add(mediaTitle);
                        String mediaCaption = mCursorHelper.getCaption(x);
                        mediaCaptionsList.add(mediaCaption);
                        String mediaDescription = mCursorHelper.getDescription(x);                          
                        java.util.ArrayList<CgMedia.Media.Tag> mTags = null;    
                        MediaCursorHelper.TagsList tagList = mCursorHelper.getTagsListFromCursor(x);
                        if(tagList != null){
                            int tagCount = getTotalTagsCount(tagList);
                            if(tagCount > 0){
                                mTags = new java.util.ArrayList<CgMedia.Media.Tag>(tagCount);
                                if(tagList.normalTagsList != null){
                                    for(int i=0; i < tagList.normalTagsList.size(); i++){
                                        mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(i)));
                                    }
                                }
                                if(tagList.faceTagsList != null){
                                    for(int i=0; i < tagList.faceTagsList.size(); i++){
                                        mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(i)));
                                    }
                                }
                                // Location tags go along only when the geotagging feature is off
                                // or the user shares geotags.
                                if(tagList.locationTagsList != null && (!GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                                        || (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.SHARE_GEO_TAGS))){
                                    for(int i=0; i < tagList.locationTagsList.size(); i++){
                                        mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(i)));
                                    }
                                }
                            }
                        }
                        SocialShare.MediaData md = new SocialShare.MediaData(mediaTitle, mediaCaption, mediaDescription, mTags);
                        mediaDataList.add(md);
                    }
                    // With geotags withheld, the stripped URIs replace the originals, and ids are
                    // recomputed for URIs whose location was removed, pairing each with the cursor
                    // row at the same index. When geotags are shared, the location-sharing notice
                    // is raised.
                    if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)) {
                        if (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                            ArrayList<Uri> modifiedUriList = mNonGeoUriList;
                            ArrayList<String> modifiedMediaIds = new ArrayList<String>();
                            for (x = 0; x < modifiedUriList.size(); x++) {
                                Uri u = modifiedUriList.get(x);
                                String mediaId = mediaIds.get(x);
                                if (BGUtils.isLocationRemovedUri(u)) {
                                    String completeMediaFilePath = BGUtils.getFilePathFromUri(this, u);
                                    String mimeType = mCursorHelper.getMimeTypeFromCursor(x);
                                    mediaId = CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath, mimeType);
                                }
                                modifiedMediaIds.add(mediaId);
                            }
                            SocialShare.AlbumData albumData = new SocialShare.AlbumData(modifiedUriList, modifiedMediaIds, mediaDataList, albumTitle, description, caption, author, clientId, location);
                            albumDataList.add(albumData);
                        } else {
                            GeoTaggingUtils.showLocationSharingNotification(this, uriList);
                            SocialShare.AlbumData albumData = new SocialShare.AlbumData(uriList, mediaIds, mediaDataList, albumTitle, description, caption, author, clientId, location);
                            albumDataList.add(albumData);
                        }
                    } else {
                        SocialShare.AlbumData albumData = new SocialShare.AlbumData(uriList, mediaIds, mediaDataList, albumTitle, description, caption, author, clientId, location);
                        albumDataList.add(albumData);
                    }
                    BGUtils.launchSocialSharingForAlbum(this, uploadType, albumDataList, mMimeTypeInclusion, "SHARE");
                }
            }
        }
    }

    private String getCreatedDateForAlbum(String albumKey) {
        // Returns null when the album row is missing or the query fails.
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

    private int getTotalTagsCount(MediaCursorHelper.TagsList list) {
        // Sums the three tag lists, skipping null ones: 2 normal tags, 1 face tag and no location
        // list give 3.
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

    private ArrayList<Uri> getUris(int pos) {
        // Positions are the selection, every position for -1 (3 items give {0, 1, 2}), or just
        // pos. Date groups are translated through getSelectedGroupIds before the URI lookup.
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

    private boolean isContainsMultishot(int pos) {
        // Albums always report false. Otherwise it scans the same positions getUris would, and
        // stops at the first image whose shooting mode is 2. An empty group with -1 yields no list
        // and false.
        int[] list = null;
        boolean hasMultiShotFiles = false;

        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALBUM) {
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

    private ArrayList<String> getTitles(int pos) {
        // Same position rules as getUris.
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
        // Search is disabled while picking content.
        if (serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
            return false;
        }
        return super.onSearchRequested();
    }

    private boolean backKeyHandler() {
        // Back leaves multi-select first, then a date group. During a transition the key is still
        // consumed but the group stays open. false lets the default back handling run.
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

    private void sendAdapterRefreshEvent(int pos) {
        // A REFRESH_WIDGET message with arg1 -1 becomes a full refresh.
        Message msg = Message.obtain();
        msg.arg1 = pos;
        msg.what = GlobalConfig.REFRESH_WIDGET;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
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
        // Resumes in a fixed order: delete state and bitmap work, then the flow view, then storage
        // checks that may exit early, then receivers. Next comes the cursor, created or requeried
        // with its observer registered again, then the adapter, created or reconnected with its
        // selection restored, and finally panels, pending dialogs and tasks.
        super.onResume();

        Activity mResolverActivity = getResolverActivity();
        if (mDeleteState != null) {
            mDeleteState.registerAct(this);
        }

        LRUBitmapCache.cancelPendingOperations();
        mStayAlive = false;

        // Resume the thumbnail scheduler stopped on pause
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.mPaused = false;
            mSingleGroupAdapter.mShouldSchedule = true;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onResume() SingleView::isOrientationChange=", isOrientationChange);
        }

        // The first updateScreenInfo after a configuration change skips the time panel.
        if (isOrientationChange) {
            updateOrientation = true;
        }

        if (mMotoFlowViewHelper != null) {
            if (mResolverActivity != null && mResolverActivity != this) {
                mMotoFlowViewHelper.onResume(this, mLastSelectedPos,
                        !MotoGalleryActivityGroup.sIsTumblerShowing);
            } else {
                mMotoFlowViewHelper.onResume(this, mLastSelectedPos, true);
            }

            mMotoFlowViewResumed = true;
        }

        // A grouped camera roll coming back from a pause requeries and rebuilds its stacks, so the
        // groups match changes made while paused.
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL && mStatePaused && mCursorHelper != null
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
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "SDCardStatus= ", SDCardStatus, "isInternalMemoryAbsent= ", isInternalMemoryAbsent);
        }
        // A non-empty status means storage is unavailable. Without internal memory the activity
        // finishes; otherwise the mass-storage screen opens and EXIT_ACTIVITY is posted.
        if (!TextUtils.isEmpty(SDCardStatus)) {
            if (isInternalMemoryAbsent) { // internal memory not present
                Toast.makeText(this, SDCardStatus, Toast.LENGTH_SHORT).show();
                this.finish();
            } else {
                Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                try {
                    this.startActivityForResult(intent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "By default just show toast");
                }
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                return;
            }
        } else {
            float sdSize = BGUtils.sdMegabytesAvailable();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, "The free SD Size is " + sdSize);
            }
            // Too little free space also ends the activity, with a message naming the SD card or
            // the phone memory depending on whether external storage is removable.
            if (sdSize < GlobalConfig.MIN_SD_CARD_AVAILABLE_SIZE_IN_MB) {
                if (Environment.isExternalStorageRemovable()) {
                    Toast.makeText(this, getString(R.string.sd_card_full), Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(this, getString(R.string.phone_memory_full), Toast.LENGTH_LONG)
                            .show();
                }
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                return;
            }
        }

        if (!mIsSDCardRegistered) {
            BGUtils.registerSDCardReveiver(this, mReceiver);
            mIsSDCardRegistered = true;
        }

        // DRM content in portrait is rebuilt from scratch on every resume.
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED && mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (mCursorHelper != null) {
                mCursorHelper.closeCursor();
                mCursorHelper.cleanCursorHelper();
                mCursorHelper = null;
            }
            cleanAdapter();
        }

        // No helper yet: a retained cursor is kept only after a configuration change, and the flag
        // is cleared so later pauses and resumes handle the cursor normally.
        if (mCursorHelper == null) {
            if (!isOrientationChange) {
                if (mCursor != null) {
                    mCursor.close();
                }
                mCursor = null;
            }
            isOrientationChange = false;
            // createCursor has already finished the activity when it fails.
            if (!createCursor()) {
                return;
            }
        } else {
            // Existing helper: requery, register the observer again after onPause removed it
            // (unregistering first avoids a double registration), and post a full refresh.
            mCursorHelper.requery();
            if (mContentObserver != null) {
                getContentResolver().unregisterContentObserver(mContentObserver);
                getContentResolver().registerContentObserver(
                        MediaStoreMotExtensions.AUTHORITY_EXTERNAL_URI, true, mContentObserver);
                getContentResolver().registerContentObserver(
                        Uri.withAppendedPath(MediaStoreMotExtensions.MEDIA_STORE_AUTHORITY_URI,
                                "external"), true, mContentObserver);
            }
            Message msg = Message.obtain();
            msg.what = GlobalConfig.REFRESH_WIDGET;
            msg.arg1 = -1;
            mHandler.sendMessage(msg);
            mDirty = false;
        }

        if (mSingleGroupAdapter == null) {
            startCreateViewProcess();
        } else {
            // The adapter starts sending refresh requests to mHandler again, which onPause had
            // stopped.
            mSingleGroupAdapter.startReceivingRefreshRequests(mHandler);
            // Coming back from the background ends any multi-select, and the static flag is
            // consumed.
            if (MotoGalleryActivityGroup.mIsTimelineFromBackGround) {
                if (isMultiSelectMode) {
                    stopMultiSelectMode();
                }
                MotoGalleryActivityGroup.mIsTimelineFromBackGround = false;
            }
            // A date group that stayed open across recreation gets its selection back.
            if (mIsTimeSpan && isMultiSelectMode && selectedItems != null) {
                mSingleGroupAdapter.setMultiSelectMode();
                for (int i = 0; i < selectedItems.length; i++)
                    mSingleGroupAdapter.setSelected(selectedItems[i]);
                populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            }
            refreshAdapterView(-1);
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "OnResume()  abt to resume motoflow view=");
        }
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.purgeThumbnailCache();
        }
        updateScreenInfo(mLastSelectedPos);
        // The delete dialog was showing but its helper is gone, as after recreation: rebuild it
        // for mPoss.
        if (isShowing && mDeleteHelper == null) {
            delete(mPoss);
        }
        // The photo update receiver is registered once per resume and removed in onPause.
        if (!mIsOnlineDataRegistered) {
            IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_PHOTOS");
            registerReceiver(mOnlineContentReceiver, intentFilter);
            mIsOnlineDataRegistered = true;
        }
        // Restarts the geo task if its dialog was showing when the screen was recreated, as the
        // task does not carry over; one still running after a pause is left to finish.
        if (mIsRemGeoDlgShowing && mSingleGroupAdapter != null
                && (mGeoTask == null || mGeoTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mGeoTask = new GeoInfoHandlerTask().execute();
        }

        // A camera roll with items shows its sort button again, since showNoContent may have
        // hidden it.
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL && mCursorHelper != null && mCursorHelper.getCount() > 0) {
            ImageView sortIcon = (ImageView) findViewById(R.id.sort_group_button);
            if (sortIcon != null) {
                sortIcon.setVisibility(View.VISIBLE);
            }
            formatForCameraRoll();
        }
    }

    /**
     * Returns 3 for every group type; getGroupTypefromSpinnerPos maps 3 to the timeline group.
     */
    private int getSpinnerPositionFromGroupType() {
        return 3;
    }

    private int getGroupTypefromSpinnerPos(int pos) {
        // 0 is album, 1 location, 2 tag and 3 timeline; anything else falls back to the camera
        // roll.
        int groupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;

        switch (pos) {
            case 0: {
                groupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                break;
            }

            case 1: {
                groupType = GlobalConfig.STACK_GROUP_TYPE_LOCATION;
                break;
            }

            case 2: {
                groupType = GlobalConfig.STACK_GROUP_TYPE_TAG;
                break;

            }

            case 3: {
                groupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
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
        // Embedded instances get their retained object from MotoGalleryActivityGroup. Any other
        // parent gives null, so initActivityData reads the intent instead.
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
        // Replaces the cursor helper; the old one first loses its observer and cursor. DRM
        // content, or a wallpaper pick in service mode when DRM images exist, uses
        // DrmCursorHelper, and everything else uses TimeLineCursorHelper. A retained cursor is
        // requeried and wrapped, otherwise a normal or search query runs. Failure finishes the
        // activity and returns false, so callers stop.
        boolean rc = false;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        }
        if (mCursorHelper != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "freeing old mCursorHelper");
            }
            cleanupContentObserver();

            mCursorHelper.closeCursor();
            mCursorHelper = null;
        }
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
            mCursorHelper = new DrmCursorHelper(this);
        } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
            boolean isServiceMode = false;
            if (serviceMode != GlobalConfig.SERVICE_MODE_NONE)
                isServiceMode = true;
            boolean isWallpaper = getIntent().getBooleanExtra("IsWallpaper", false);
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
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::getLastNonConfigurationInstance is not null");
            }
            mCursor.requery();
            tempCursor = mCursorHelper.createCursor(mCursor);
        } else {
            // Searches query tags and locations instead of the group.
            if (!mSearch) {
                tempCursor = mCursorHelper.createCursor(mGroupType, mMimeTypeInclusion, mStackId,
                        mStackTitle, mStartTimeMS, mEndTimeMS);
            } else {
                tempCursor = mCursorHelper.createSearchCursorForTagsAndLocations(mGroupType,
                        mMimeTypeInclusion, mStackId, mStackTitle, mStartTimeMS, mEndTimeMS);
            }
        }
        if (tempCursor == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            }
            finish();
            rc = false;
        } else {
            // Observes both the extension authority and the media store's external content,
            // including descendants.
            mCursor = tempCursor;

            // observe any changes to media files, so as to refresh the mediagrid
            cleanupContentObserver();
            mContentObserver = new BGUtils.ContentListener(new Handler());
            mContentObserver.setCallback(new BGUtils.ContentListener.IChangeListener() {

                @Override
                public void onChange(boolean selfChange) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Change observed.::mStatePaused=", mStatePaused, " mDirty=", mDirty);
                    }

                    // Changes are debounced: each one cancels the pending requery and schedules
                    // another two seconds later, so a burst ends in a single reload. Multi-select
                    // or a running media scan suppresses the reload; while paused only mDirty is
                    // set.
                    if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                        if (!mStatePaused) {
                            if (!isMultiSelectMode && !BGUtils.isMediaScannerScanning(SingleGroup.this)) {
                                Message msg = Message.obtain();
                                msg.what = GlobalConfig.REFRESH_WIDGET_WITH_REQUERY;
                                msg.arg1 = -1;
                                mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET_WITH_REQUERY);
                                mHandler.sendEmptyMessageDelayed(GlobalConfig.REFRESH_WIDGET_WITH_REQUERY, 2000L);
                            }
                        } else {
                            mDirty = true;
                        }
                    }
                }
            });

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
        // Logs a view checkin on the thread pool, then either returns the item to a picking caller
        // or opens the viewer. During a media scan the viewer gets position -1.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "launchBrowseImages()");
        }
        ThreadPool.singleton().submit(new Runnable() {
            @Override
            public void run() {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Checkin logevent ID=CGLclMediaStats;CGViewMediaId=", position);
                }
                CheckinLog.logEvent(getContentResolver(), "MOT_MEDIA_STATS_L1",
                        "[ID=CGLclMediaStats;CGViewMediaId=" + position + ";TS="
                                + System.currentTimeMillis() + ";]");
            }
        });

        if (serviceMode != GlobalConfig.SERVICE_MODE_NONE) {
            returnChosenContent(position);
        } else {
            mStayAlive = true;
            ImageGroupSpec myImageGroupSpec = makeImageGroupSpec(position);
            if (BGUtils.isMediaScannerScanning(this)) {
                myImageGroupSpec.position = -1;
            }
            BGUtils.launchBrowseImages(this, myImageGroupSpec,
                    mSingleGroupAdapter.getMediaUriForPosition(position), false);
        }
    }

    private ImageGroupSpec makeImageGroupSpec(int position) {
        // Search results use group type NONE. For date groups the position is 0, because the range
        // already set in mStartTimeMS and mEndTimeMS covers the group.
        ImageGroupSpec myImageGroupSpec = new ImageGroupSpec();

        if (!mSearch) {
            myImageGroupSpec.groupType = mGroupType;
        } else {
            myImageGroupSpec.groupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
        }

        myImageGroupSpec.stackId = mStackId;
        myImageGroupSpec.stackTitle = mStackTitle;
        myImageGroupSpec.startTime = mStartTimeMS;
        myImageGroupSpec.endTime = mEndTimeMS;
        myImageGroupSpec.contentLocation = 1;
        myImageGroupSpec.mimeTypeInclusion = mMimeTypeInclusion;
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            myImageGroupSpec.position = 0;
        } else {
            myImageGroupSpec.position = position;
        }
        return myImageGroupSpec;
    }

    private void handleMultiselectTouch(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        }

        // Hands the tap to the adapter's selection and updates the counter.
        mSingleGroupAdapter.setSelected(position);
        populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
    }

    private void startCreateViewProcess() {
    	
    	// Builds the adapter when one is missing. Date groupings outside a date group get
    	// StackGroupTimelineAdapter with the folder layout; otherwise a DRM or flat adapter with
    	// the flat layout. Then come titles, count, checkin, camera roll header, restored
    	// selection and binding. Needs mCursorHelper.
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "startCreateViewProcess()::mGroupType=", mGroupType, " getCount()=", mCursorHelper.getCount() });
        }       
    	mMotoFlowVisibility = true;
    	// For an empty cursor, mNoImages is shown and at once hidden by the next check, so the
    	// layout always ends GONE here. The empty screen returns through populateScreenTitleCount,
    	// which sees the zero count, and bindMainFrameElements, which sees the false
    	// mMotoFlowVisibility.
    	if (mCursorHelper.getCount() == 0) {
    		mMotoFlowVisibility = false;
            mNoImages.setVisibility(View.VISIBLE);
        }
    	if(mNoImages.getVisibility() == View.VISIBLE)
    	{
    		mNoImages.setVisibility(View.GONE);
    	}
        
	       if (mSingleGroupAdapter == null) {
	            SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery", Context.MODE_PRIVATE);
	            if ((mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) && !mIsTimeSpan) {
	                 mSingleGroupAdapter = new StackGroupTimelineAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria,prefs);
	                 registerObserver();
	                 bIsNewAdapter = true;
	                 changeGridLayout(false);
	                 mSingleGroupAdapter.setLayoutSpec(mCurrentFolderSpec);
	                
	            } else {
	                changeGridLayout(true);
	                if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
	                    mSingleGroupAdapter = new DrmSingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria,prefs);
	                } else {
	                    mSingleGroupAdapter = new SingleGroupAdapter(this, this, mHandler, mCursorHelper, mCurrentTimelineCriteria,prefs);
	                }
	                registerObserver();
	                bIsNewAdapter = true;
	                mSingleGroupAdapter.setLayoutSpec(mCurrentSpec);
	            }
	        }

	        populateScreenTitle();
	        populateScreenTitleCount(mSingleGroupAdapter.getCount());
	        //CheckIn Local Media Statistics
	        ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),2,"LclMediaStats;CGNumMediaLcl="+mSingleGroupAdapter.getCount()));
	      formatForCameraRoll();
	
	        // Selections carried over in selectedItems are marked again on the fresh adapter.
	        if (isMultiSelectMode) {
	            mSingleGroupAdapter.setMultiSelectMode();
	            //restore selections from selectedItems array
	            for (int i=0;selectedItems != null && i<selectedItems.length; i++){
	                mSingleGroupAdapter.setSelected(selectedItems[i]);
	            }
	            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
	        }
	        mSingleGroupAdapter.setOrientation(mOrientation);
	        bindMainFrameElements(mGroupType, true);

    }    

    
    /* selection handling from intent received */
    private void returnChosenContent(int position) {
    	
        // Returns the tapped item to a picking caller. A low-resolution bitmap is requested from
        // the cache. With return-data set the item goes through CropImage first and the result
        // arrives via CROP_MSG; otherwise the URI and that bitmap are returned at once.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "returnChosenContent position=",position });
        }
        Uri selected_uri = mSingleGroupAdapter.getMediaUriForPosition(position);
        BitmapCache cache = BGUtils.getBitmapCache(SingleGroup.this);
        int rotation = mCursorHelper.getOrientation(position);
        
        BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainWithData(position,selected_uri,
                mCursorHelper.getDataPathFromCursor(position),
                mCursorHelper.getMagic(position),
                mCursorHelper.getOrientation(position), 
                null,
                null,
                null,
                null, this,
                BitmapRequest.Resolution.LOW_RES,BitmapRequest.Type.MEDIASTORE_DB,false,false, rotation);
        
        Bitmap bitmap = cache.getBitmap(bitmapRequest);  
        
        if(inChecked) {
          mStayAlive = true;
          Bundle myExtras = getIntent().getExtras();
          Intent intent = new Intent();
          intent.putExtras(myExtras);
          intent.setData(selected_uri);
          intent.setClass(getApplicationContext(), CropImage.class);
          startActivityForResult(intent, CROP_MSG);
        } else {
          Intent result = new Intent(null, selected_uri);
          result.putExtra("data", bitmap);
          setResult(RESULT_OK, result);
          isExpandList = false;
          finish();
        }
        
        
    }

    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "onActivityResult()::resultCode=", resultCode });
        }
        
        // Any result other than cancel ends multi-select and posts a full refresh.
        if (resultCode !=  RESULT_CANCELED && isMultiSelectMode) {
        	
            stopMultiSelectMode();
            sendAdapterRefreshEvent(-1);
        }
        switch (requestCode) {
            case START_ACTIVITY_FOR_TIMELINE:
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, new Object[] { "START_ACTIVITY_FOR_TIMELINE()::mGroupType=", mGroupType });
                }
                break;
            case ALBUMINFO_REQUEST_CODE:
                // resultCode > 0 excludes RESULT_OK (-1) and RESULT_CANCELED (0), so only custom
                // codes from 1 upward apply the new title.
                if(resultCode > 0 && data!=null) {
                    mStackTitle = data.getStringExtra("title");
                    
                    if (mGroupName != null) {
                        mGroupName.setText(mStackTitle);
                    }
                }
                
                break;
            case TAG_REQUEST_CODE:
            case ALBUM_REQUEST_CODE: 
                if(isMultiSelectMode) {
                    stopMultiSelectMode();
                    sendAdapterRefreshEvent(-1);
                }
                
                break;
            case CROP_MSG:
                // Forwards the crop screen's extras with the action "inline-data" and finishes.
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    setResult(RESULT_OK,
                            new Intent().setAction("inline-data").putExtras(extras));
                    isExpandList = false;
                    finish();
                }
                break;
                
            case PICTURE_EDIT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    onEditComplete(data);
                } else {
                    Logger.d(TAG, new Object[] { "Edit op canceled!" });
                }
                break;
            default:
                break;
        }
    }

    
    private void onEditComplete(Intent data) {
        
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, new Object[]{"onEditComplete"});
    }

    
    
    /**
     * Position to show when binding. It is the last item by default, the last clicked group in a
     * grouped view, or else the last selected item. Anything outside the adapter becomes 0: with
     * 50 items in 3 groups and no click, 49 is out of range and gives 0.
     */
    private int getSelectionPosition() {
        /* last position selected or last item in the list, as default */
        int selecPos = mCursorHelper.getCount() - 1;

        // If this is timeline view then use last clicked item in the group to
        // get back to the last clicked item in timeline view.
        if ((mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) && (mLastClickedPos != -1)) {
            selecPos = mLastClickedPos;
        } else if (mLastSelectedPos != -1) {
            selecPos = mLastSelectedPos;
        } else if (mFocusId != -1){
        }
        
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "getSelectionPosition()::selecPos=", selecPos });
        }

        if ((selecPos == -1) || (selecPos >= mSingleGroupAdapter.getCount())) {
            selecPos = 0;
        }

        return selecPos;
    }

	    
    private void handleItemSelected(int position) {
        // Grouped views hide the time panel. Stream mode and date groups update it, unless tags
        // occupy that space or the host hides it.
        mSingleGroupAdapter.setCurrentSelectedItemLocation(position);
        if (!MotoGalleryActivityGroup.sHideSingleGroupTimeView) {
            if (mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM && !mIsTimeSpan) {
                if (mTimePanel != null) {
                    mTimePanel.setVisibility(View.GONE);
                }
            } else {
                if (!isTagsVisibleOnScreen) {
                    mSingleGroupAdapter.updateTimePanel(mTimePanel, position);
                }
            }
        }
        mLastSelectedPos = position;
    }

    private synchronized void handleItemClick(int position) {
        
        // Clamps to the last cursor row, so size 5 and position 7 give 4. Multi-select toggles the
        // item. A tap on a date group stores its range and title and posts MOVE_TO_TIMESPAN.
        // Otherwise the item opens or is returned to a picker.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "handleItemClick()::position=", position });
        }

        int size = mCursorHelper.getCount();
        this.mLastClickedPos = (size <= position) ? size - 1 : position;        
        int mLastClickedPos = this.mLastClickedPos;
        if (isMultiSelectMode) {
            handleMultiselectTouch(mLastClickedPos);
        } else {
            if ((mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) && !mIsTimeSpan) {
                mStartTimeMS = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getStartTimeMS(mLastClickedPos);
                mEndTimeMS = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getEndTimeMS(mLastClickedPos);
                mStackTitle = ((StackGroupTimelineAdapter) mSingleGroupAdapter).getStackTitle(mLastClickedPos);
                mIsTimeSpan = true;
                mHandler.sendEmptyMessage(MOVE_TO_TIMESPAN);
            } else {
                launchBrowseImages(mLastClickedPos);
            }
        }
    }

    
    private void updateScreenInfo(int position) {
        // Ignores positions outside the adapter. Grouped views hide the info and time panels.
        // Otherwise the tag bar, or unless suppressed the time panel, shows the item, and the info
        // line is always updated.
        if (mSingleGroupAdapter == null) {
            return;
        }
        if (position < 0 || position >= mSingleGroupAdapter.getCount()) {
            return;
        }

        if ((mCurrentTimelineCriteria != GlobalConfig.STACK_GROUP_TIMELINE_STREAM) && !mIsTimeSpan) {
            if (mInfoLine != null) {
                mInfoLine.setVisibility(View.INVISIBLE);
            }
            if (mTimePanel != null) {
                mTimePanel.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isTagsVisibleOnScreen) {
                moreTags = mSingleGroupAdapter.updateTagPanel(mTagButtons, position);
            } else {
                if(!MotoGalleryActivityGroup.sHideSingleGroupTimeView && !updateOrientation) {
	                mSingleGroupAdapter.updateTimePanel(mTimePanel, position);
                }
                updateOrientation = false;
            }
        }

        mSingleGroupAdapter.updateImageInfo(mInfoLine, position);
    }

    
    private void resetMotoFlowViewListeners(){
        // Drops the activity's references to the flow listeners during destruction.
        mMotoFlowCreateContextMenuListener = null;
        mMotoFlowLongPressListener = null;
        mMotoFlowItemClickListener = null;
        mMotoFlowItemLongClickListener = null;
        mMotoFlowScrollListener = null;
        mMotoFlowItemCenteredListener = null;
    }

    @Override
    protected void onPause() {
        // Marks everything paused before releasing anything. The adapter stops scheduling, pending
        // refreshes and requeries are removed, receivers and the content observer are
        // unregistered, and whether the delete dialog was open is kept for onResume.
        overridePendingTransition(0,0);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[] { "onPause()" });
        }

        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.mPaused = true;
        }

        mStatePaused = true;

        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.onPause();
            mMotoFlowViewResumed = false;
        }

        if (mIsSDCardRegistered) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }
        
        if (mSingleGroupAdapter != null) {
            mSingleGroupAdapter.stopReceivingRefreshRequests();
        }

        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET_WITH_REQUERY);
        }

        if ((mDeleteHelper != null) && (mDeleteHelper.mDialog != null) && mDeleteHelper.mDialog.isShowing()) {
            isShowing = true;
        } else {
            isShowing = false;
        }

        if (mIsOnlineDataRegistered) {
            unregisterReceiver(mOnlineContentReceiver);
        mIsOnlineDataRegistered=false;
        }
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[] { "onStop" });
        }
        super.onStop();
    }

    @Override
    protected synchronized void onDestroy() {

        // Destruction is flagged first, so posted messages and worker threads back off. Then
        // dialogs are dismissed, the geotag task is cancelled, and cursor, views, adapter and
        // observers are released.
        mIsDestroyed = true;

        if (isGroupByShowing) {
            if (alertdialog != null) {
                alertdialog.dismiss();
                alertdialog = null;
            }
        }

        if (mDeleteState != null) {
            mDeleteState.registerAct(null);
        }
        if (mDeletingDialog != null){
            mDeletingDialog.dismiss();
            mDeletingDialog = null;
        }
        // The geotag task is cancelled and its result list dropped.
        if(mGeoTask != null){
          mGeoTask.cancel(true);
          mNonGeoUriList = null;
        }
        // Dismiss launch Dialog
        if (mLaunchingSavingDialog != null) {
            mLaunchingSavingDialog.dismiss();
        }

        /*
         * Do not close and nullify the cursor if the activity was restarted for
         * orientation change.
         */
        if (mCursorHelper != null) {
            if (!isOrientationChange) {
                mCursorHelper.closeCursor(); 
                mCursor = null; 
            }
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }
        
       if (mGridView != null) {
            mGridView.setAdapter(null);
        }
        resetMotoFlowViewListeners();
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.resetMotoFlowViewListener();
            mMotoFlowViewHelper.resetMotoFlowViewAdapter();
            mMotoFlowViewHelper.onDestroy();
            mMotoFlowViewHelper=null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }

        if ((mDeleteHelper != null) && (mDeleteHelper.mDialog != null) && mDeleteHelper.mDialog.isShowing()) {
            mDeleteHelper.mDialog.dismiss();
        }

        cleanAdapter();

        cleanupContentObserver();

        if (editText != null){
            editText.removeTextChangedListener(mLocationTextWatcher);
        }

        mMutiShotDialogConfBtnListener = null;

        DialogUtils.getInstance().clear(SingleGroup.this);
        mDialogUtils = null;
        mSelectedImageUri = null;
        if(DialogManager.getDialogManager().mFlyoutDialog != null) {
            DialogManager.getDialogManager().onPause();
        }

        super.onDestroy();
    }

    private void initMotoFlowViewHelper(){
        if (mMotoFlowViewHelper != null){
            // Attaches the flow listeners and the current adapter at the last selected position.
            mMotoFlowViewHelper.initListeners(mMotoFlowItemClickListener,mMotoFlowItemLongClickListener,mMotoFlowItemCenteredListener,
                    mMotoFlowLongPressListener,mMotoFlowScrollListener,mMotoFlowCreateContextMenuListener);
            mMotoFlowViewHelper.initAdapter(this, mSingleGroupAdapter,mLastSelectedPos);
            mMotoFlowViewHelper.setFlowPath(0);         
        }
    }

    
    private void promptDelete(int[] selectedPositions) {
                
        // Ignores the positions: sets StackGroup.ALBUM_GROUP as the result and finishes.
        setResult(StackGroup.ALBUM_GROUP);
        finish();
    }

    @Override
    public void changeGroupType(int newGroupType) {
    }

    @Override
    public void bindUIElements(int groupType) {
        // A non-forced bind, which also resumes the flow view.
        bindMainFrameElements(groupType, false);
        changeGroupType(groupType);
    }

    private void bindMainFrameElements(int groupType, boolean forceCreate) {
        // Attaches the adapter. Landscape hands a new adapter to the helper once, clearing the
        // blank-adapter flag, notifies it, resumes it unless forceCreate is set, and hides it for
        // empty content. Portrait sets the grid adapter, context menu, selection and listeners.
        // Requires a non-null adapter.
        int selectPos = getSelectionPosition();
    	if (mMotoFlowViewHelper != null) {
            if(bIsNewAdapter) {
                Logger.d(TAG, new Object[] { "Setting new adapter" });
                mMotoFlowViewHelper.setNewAdapter(this, mSingleGroupAdapter, selectPos);
                bIsNewAdapter = false;
                bBlankAdapterSet = false;
            }
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            if(!forceCreate) {
                Logger.d(TAG, new Object[] { "Calling out of turn MFV::onResume()" });
                mMotoFlowViewHelper.onResume(this, selectPos,true);
                mMotoFlowViewResumed = true;
            }
            if(!mMotoFlowVisibility){
            	mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            	showNoContent();
            } else {
            	mMotoFlowViewHelper.setVisibility(View.VISIBLE);
            }
        } else if(mGridView != null) {
            mGridView.setAdapter(mSingleGroupAdapter);
            registerForContextMenu(mGridView);
            mGridView.setSelection(selectPos);
            mGridView.setOnItemClickListener(mGridViewItemClickListener);
            mGridView.setOnItemSelectedListener(mItemSelectedListener);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setOnScrollListener(mGridScrollListener);
        }
        mSingleGroupAdapter.notifyDataSetChanged();
    }

    public boolean isIdle() {
        // Compares the scroll state shared by both views with the list idle constant; the flow
        // listener stores its own raw states in the same field.
        return mSingleGroupAdapter.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    private void editLocation(String location) {
        // Shows the rename dialog for a location, prefilled with the given text or the current
        // title. OK pauses refreshes, records network state, starts saveLocationTask with the old
        // and new names, and shows a progress dialog.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.cg_edit_location_dialog, null);
        editText = (EditText) v.findViewById(R.id.location_title_edit);
        if (location != null) {
                editText.setText(location);
        } else {
            editText.setText(mStackTitle);
        }
        editText.addTextChangedListener(mLocationTextWatcher);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_location);
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pauseRefreshForEditLocation = true;
                isWifiOn = BGUtils.isNetworkAvailable(getApplicationContext());
                newLocation = editText.getText().toString().trim();
                if(Logger.isLoggable(TAG, Log.DEBUG)){
                	Logger.i(TAG, new Object[] {"Updating location, oldLocation = ", mStackTitle, " and newLocation = ", newLocation });
                }
                String[] location = {mStackTitle, newLocation};
                new saveLocationTask().execute(location);
                mLaunchingSavingDialog = ProgressDialog.show(SingleGroup.this, null,
                        getResources().getString(R.string.saving_location));
            }
        });

        mEditDialog = builder.create();
        mEditDialog.show();

        // Dialog buttons exist only after show, so the button is fetched here and enabled only
        // when there is text.
        dialogButton = ((AlertDialog) mEditDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        dialogButton.setEnabled(false);
        if(editText.getText().length() != 0)
            dialogButton.setEnabled(true);
    }

    @Override
    public void setVisibleNonMotoFlowViewElements(final boolean bSet){
    }

    private ArrayList<SocialShare.MediaData> getMediaDatalist(int pos){
        // Unlike getUris, -1 here means the adapter's selected list, not every position. Date
        // groups are translated, then each row's title, caption, description and tags form one
        // MediaData.
        ArrayList<SocialShare.MediaData> mediaDataList = new ArrayList<SocialShare.MediaData>();

        int[] selectedPositions;

        if(pos ==-1 || isMultiSelectMode) {
            selectedPositions = mSingleGroupAdapter.getSelectedList();
        } else {
            selectedPositions = new int[]{pos};
        }

        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            StackGroupTimelineAdapter adapter = (StackGroupTimelineAdapter) mSingleGroupAdapter;
            selectedPositions = adapter.getSelectedGroupIds(selectedPositions);
        }

        for(int i=0; i<selectedPositions.length; i++) {

            String title = mCursorHelper.getTitle(selectedPositions[i]);
            String caption = mCursorHelper.getCaption(selectedPositions[i]);
            String description = mCursorHelper.getDescription(selectedPositions[i]);

            ArrayList<CgMedia.Media.Tag> mTags = null;
            MediaCursorHelper.TagsList tagList = mCursorHelper.getTagsListFromCursor(selectedPositions[i]);
            if(tagList != null){
                int tagsCount = getTotalTagsCount(tagList);
                if(tagsCount>0) {
                    mTags = new ArrayList<CgMedia.Media.Tag>(tagsCount);
                    if(tagList.normalTagsList != null){
                        for(int j=0; j<tagList.normalTagsList.size(); j++){
                            mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(j)));
                        }
                    }
                    if(tagList.faceTagsList != null){
                        for(int j=0; j<tagList.faceTagsList.size(); j++){
                            mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(j)));
                        }
                    }
                    if(tagList.locationTagsList != null){
                        for(int j=0; j<tagList.locationTagsList.size(); j++){
                            mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(j)));
                        }
                    }
                }

            }
            SocialShare.MediaData md = new SocialShare.MediaData(title, caption, description, mTags);
            mediaDataList.add(md);
        }
        return mediaDataList;
    }

    private ArrayList<String> getMediaIds(int pos){

        // Same positions as getMediaDatalist; each id is built from the file path and the mime
        // type.
        final ArrayList<String> mediaIds = new ArrayList<String>();

        int[] selectedPositions;

        if(pos==-1 || isMultiSelectMode) {
            selectedPositions = mSingleGroupAdapter.getSelectedList();
        } else {
            selectedPositions = new int[]{pos};
        }

        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            StackGroupTimelineAdapter adapter = (StackGroupTimelineAdapter) mSingleGroupAdapter;
            selectedPositions = adapter.getSelectedGroupIds(selectedPositions);
        }

        for(int i=0; i<selectedPositions.length; i++) {
            String currentFile = mCursorHelper.getDataPathForPosition(selectedPositions[i]);

            String mimetype = mCursorHelper.getMimeTypeFromCursor(selectedPositions[i]);
            mediaIds.add(CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(currentFile, mimetype));
        }
        return mediaIds;
    }

    /**
     * Renames a location: strParams[0] is the old name and [1] the typed one. Geocoding takes the
     * first of up to two matches. Online with a name, the title becomes that name and the media
     * get its coordinates; online without one, nothing is written. Offline, the typed name is
     * written. It always returns true.
     */
    private class saveLocationTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strParams) {
            double latitude = 0;
            double longitude = 0;

            List<Address> address;
            Geocoder geocoder = new Geocoder(SingleGroup.this);
            addressText = null;
            if (geocoder != null) {
                try {
                    address = geocoder.getFromLocationName(strParams[1], 2);
                    if (address != null && address.size() > 0) {
                        Address a = address.get(0);
                        if (a != null) {
                            // A match with locality "Springfield" and area "Illinois" yields
                            // "Springfield, Illinois"; with no locality it is the area alone, then
                            // the country.
                            if ((a.getLocality() != null) && (a.getAdminArea() != null)) {
                                addressText = a.getLocality() + ", " + a.getAdminArea();
                            }else if(a.getAdminArea() != null) {
                                addressText = a.getAdminArea();
                            }else if(a.getCountryName() != null) {
                                addressText = a.getCountryName();
                            }
                            latitude = a.getLatitude();
                            longitude = a.getLongitude();
                        }
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "Exception in getting the geo location");
                }
            }

            if (isWifiOn) {
                if (!TextUtils.isEmpty(addressText)) {
                    if(Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG,"Location TAG, Place Name = ", addressText);
                    }
                    mStackTitle = addressText;
                    newLocation = addressText;
                    BGUtils.updateLocationForMedia(strParams[0], addressText, getContentResolver(),latitude,longitude);
                } else {
                    newLocation = mStackTitle;
                }
            } else {
                // Offline the typed name is stored as entered, with coordinates 0 unless the
                // geocoder answered anyway.
                mStackTitle = newLocation;
                BGUtils.updateLocationForMedia(strParams[0], strParams[1], getContentResolver(),latitude,longitude);
            }

            return true ;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Always true in practice, so DELETE_PROGRESS_DIALOG reloads the group.
            if (result) {
                mHandler.sendEmptyMessage(DELETE_PROGRESS_DIALOG);
            } else {
                mHandler.sendEmptyMessage(GlobalConfig.UNKNOWN_LOCATION);
            }
        }
    }

    @Override
    public void downloadFailed(final BitmapRequest bitmapRequest,
            final DownloadCompleteHandler.ErrorType errorType,
            final int httpStatusCode) {
    }

    @Override
    public void downloadStarted(final BitmapRequest bitmapRequest) {
    }

    @Override
    public boolean isActive() {
        // The bitmap loader treats a paused activity as inactive.
        return !mStatePaused;
    }

    @Override
    public void refreshScreen(final BitmapRequest bitmapRequest) {
        // Called when a thumbnail is ready. Portrait merges these into one full refresh 50 ms
        // after the latest one. Landscape refreshes that position at once if it lies in the
        // visible window, so with 6 to 14 visible a bitmap for 20 is ignored. Posting moves the
        // work to the UI thread.
        if (!mStatePaused) {
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                bitmapRequest.getListPosition();
                Message msg = Message.obtain();
                msg.what = GlobalConfig.REFRESH_WIDGET;
                msg.arg1 = -1;
                mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                mHandler.sendMessageDelayed(msg, 50);
            } else {
                final int position = bitmapRequest.getListPosition();
                if (position >= mMinVisible && position <= mMaxVisible) {
                    Message msg = Message.obtain();
                    msg.what = GlobalConfig.REFRESH_WIDGET;
                    msg.arg1 = bitmapRequest.getListPosition();
                    mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void requestQueued(final BitmapRequest bitmapRequest) {
    }

    @Override
    public Dialog onCreateDialog(final int id, final Bundle args) {
        // Group-by shows its own dialog and returns null, leaving nothing for the activity to
        // manage; its items map 0 to 3 like the flyout. Multishot ids build warning dialogs, and
        // the geotag id gives a spinner that cannot be cancelled.
        switch (id) {

            // Group by dialog
            case GROUPBY_DIALOG_ID:
                isGroupByShowing = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.groupby));
                builder.setItems(R.array.view_by_options_day, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int item) {
                        int zoomLevel = GlobalConfig.STACK_GROUP_TIMELINE_NONE;
                        switch(item) {
                            case 0:
                                // NONE
                                zoomLevel = GlobalConfig.STACK_GROUP_TIMELINE_STREAM;
                                break;
                            case 1:
                                // DAY
                                zoomLevel = GlobalConfig.STACK_GROUP_TIMELINE_DAY;
                                break;
                            case 2:
                                // WEEK
                                zoomLevel = GlobalConfig.STACK_GROUP_TIMELINE_WEEK;
                                break;
                            case 3:
                                // MONTH
                                zoomLevel = GlobalConfig.STACK_GROUP_TIMELINE_MONTH;
                                break;
                        }
                        isGroupByShowing = false;
                        handleTimelineCriteriaChange(zoomLevel);
                    }
                });
                alertdialog = builder.create();
                alertdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        isGroupByShowing = false;

                    }
                });
                alertdialog.show();
                return null;

            // Multishot dialogs: server
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER: {
                return actionMultishotDialog(R.string.multishot_main_picture_server_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_server_action);
            }

            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER: {
                return actionMultishotDialog(R.string.multishot_main_picture_server_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_server_action);
            }

            // Multishot dialogs: play on
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON: {
                return actionMultishotDialog(R.string.multishot_main_picture_playon_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_playon_action);
            }

            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON: {
                return actionMultishotDialog(R.string.multishot_main_picture_playon_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_playon_action);
            }
            // Multishot dialogs: print
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT: {
                return actionMultishotDialog(R.string.multishot_main_picture_print_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_print_action);
            }
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT: {
                return actionMultishotDialog(R.string.multishot_main_picture_print_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_print_action);
            }
            // Multishot dialogs: quick upload
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
                return actionMultishotDialog(R.string.multishot_main_picture_quickupload_title,
                        R.string.multishot_main_picture_only_text,
                        R.string.multishot_main_picture_quickupload_action);
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
                return actionMultishotDialog(R.string.multishot_main_picture_quickupload_title,
                        R.string.multishot_main_picture_only_text_multiple,
                        R.string.multishot_main_picture_quickupload_action);
            // Multishot dialogs: share
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
                return actionMultishotDialog(R.string.multishot_main_picture_share_title,
                        R.string.multishot_main_picture_only_text,
                        R.string.multishot_main_picture_share_action);
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
                return actionMultishotDialog(R.string.multishot_main_picture_share_title,
                        R.string.multishot_main_picture_only_text_multiple,
                        R.string.multishot_main_picture_share_action);
            // Multishot dialogs: add to album
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM:
                return actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title,
                        R.string.multishot_main_picture_only_text,
                        R.string.multishot_main_picture_add_to_album_action);
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM:
                return actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title,
                        R.string.multishot_main_picture_only_text_multiple,
                        R.string.multishot_main_picture_add_to_album_action);

            // Indeterminate progress dialog
            case BGUtils.REMOVE_GEO_DLG_ID:

                final ProgressDialog loadingDialog = new ProgressDialog(this);
                loadingDialog.setIndeterminate(true);
                loadingDialog.setMessage(getResources().getString(R.string.wait));
                loadingDialog.setCancelable(false);
                return loadingDialog;

            default:
                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "showDialog called on unknown id?");
                }
                return null;
        }
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {

        // Common pre dialog handling for the multishot dialogs
        switch (id) {
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM:
            case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM:
                // Each time a multishot warning opens, its checkbox is unticked and the id
                // recorded for saving; a layout without the checkbox closes the dialog.
                if (dialog == null)
                    return;

                try {
                    final CheckBox mycheckbox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.multishot_do_not_show_again_checkbox);
                    if (mycheckbox != null) {
                        mycheckbox.setChecked(false);
                        mMultishotDialogId = id;
                        mDialogUtils = DialogUtils.getInstance();
                    } else {
                        dialog.dismiss();
                        mMultishotDialogId = -1;
                        mDialogUtils = null;
                    }
                } catch (final Exception ee) {
                    Log.e(TAG, "onPrepareDialog:" + ee.toString());
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Builds the multishot warning dialog.
     *
     * @param title_id string resource of the dialog title
     * @param item_id string resource of the format text
     * @param action_id string resource of the action inserted into the text
     * @return the dialog, or null if its layout could not be inflated
     */
    AlertDialog actionMultishotDialog(int title_id, int item_id, int action_id) {
        final View view = View.inflate(this, R.layout.multishot_dialog, null);
        // Either failed lookup returns null, so the dialog is not shown.
        if (view == null)
            return null;

        // First TextView
        TextView tx = (TextView) view.findViewById(R.id.multishot_dialog_textview);
        if (tx == null)
            return null;

        // Text with dynamic item_id
        tx.setText(String.format(getString(item_id), getString(action_id)));

        // Create a dialog with a proposition to stop showing multishot dialog
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_warning)
                .setView(view)
                .setTitle(getString(title_id))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), mMutiShotDialogConfBtnListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling resets the pending action and runs the back handling, which
                    // leaves multi-select or a date group.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // reset the multishot dialog state when it is cancelled
                        DialogUtils.getInstance().clear(SingleGroup.this);
                        mDialogUtils = null;
                        mMultishotDialogId = -1;
                        backKeyHandler();
                        if (mSingleGroupAdapter != null) {
                            mSingleGroupAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .create();

        return dlg;
    }

    public void updateDeleteStatus(int res) {

        // Progress callback for deletion. The OK code shows a spinner, cancel posts
        // DELETE_CANCELED and done posts DELETE_DONE. Any other value is the count done so far,
        // formatted with the total: 3 of 10 uses the plural text, and a total of 1 the singular
        // one.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "update singlegroup delete status");
        }

        String msg1;

        // values here will be received from notification in stack
        if (res == GlobalConfig.DELETE_CLICK_OK_COUNT) {

            mDeletingDialog = ProgressDialog.show(this, null, getString(R.string.wait), true, false);
        } else if(res == GlobalConfig.DELETE_CLICK_CANCEL_COUNT) {
            mHandler.sendEmptyMessage(DELETE_CANCELED);
        } else {
            if(res == GlobalConfig.DELETE_DONE_COUNT){
                mTotalDeleteCount = 0;
                mHandler.sendEmptyMessage(GlobalConfig.DELETE_DONE);
            } else {
                if (mTotalDeleteCount > 1) {
                    msg1 = getString(R.string.progress_deleting_items);
                } else {
                    msg1 = getString(R.string.progress_deleting_item);
                }
                msg1 = String.format(msg1, res, mTotalDeleteCount);
                if (mDeletingDialog == null) {
                    mDeletingDialog = ProgressDialog.show(this, null, msg1, true, false);
                } else {
                    mDeletingDialog.setMessage(msg1);
                }
            }
        }
    }

    /**
     * Get the filter icon for the current timeline criteria
     *
     * @return drawable resource id of the icon
     */
    private int getTimelineIcon() {
        int icon;
        switch (mCurrentTimelineCriteria) {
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

    @Override
    public void setFilterIcon() {

        // Needs the sort button. In landscape during a transition, a tap only shows a toast.
        ImageView sortIcon = (ImageView)findViewById(R.id.sort_group_button);

        sortIcon.setImageResource(getTimelineIcon());
        sortIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                        && MotoGalleryActivityGroup.mTransitionInProgress
                        && (mMotoFlowViewHelper != null)) {
                    Toast.makeText(
                            SingleGroup.this,
                            getString(R.string.transition_in_progress),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DialogManager.getDialogManager().createDialog(
                            SingleGroup.this, DialogManager.DialogType.NON_STATE_TIMELINE,
                            sortIcon, mDialogItemListener);
                }
            }
        });

    }

    /**
     * Hide the sort filter layout
     */
    private void hideSortLayout() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.sort_group_layout);
        if (layout != null) {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show the sort filter layout
     */
    private void showSortLayout() {
        // DRM content never shows the sort controls.
        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.sort_group_layout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void sortFilterVisibility() {

        // Aligns the sort layout to the right and hides the other filter layout. The sort layout
        // turns invisible along with an invisible tumbler and is gone for DRM.
        LinearLayout layout = (LinearLayout) findViewById(R.id.sort_group_layout);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.setLayoutParams(p);
        LinearLayout layout_motoconnect = (LinearLayout) findViewById(R.id.motoconnect_filter_layout);
        layout_motoconnect.setVisibility(View.GONE);
        int visibility = View.VISIBLE;

        ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
        if ((tumbler != null) && (tumbler.getVisibility() == View.INVISIBLE)){
            visibility = View.INVISIBLE;
        }

        if(mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED){
            visibility = View.GONE;
        }

        if (layout != null) {
            layout.bringToFront();
            layout.setVisibility(visibility);
            Logger.d(TAG, "manage layout visiblie");
        } else
            Logger.e(TAG, "The sort button layout is NULL, shouldn't be");
    }

    /**
     * Outside landscape, aligns the second child of the stack header to the
     * right when the refresh button is not clickable
     */
    private void fixHeaderAlignment() {

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout layout = null;
            RelativeLayout stackHeader = (RelativeLayout) this
                    .findViewById(R.id.stack_header);
            ImageView refresh = (ImageView) findViewById(R.id.refresh);
            int childCount = stackHeader.getChildCount();
            if (childCount > 0) {
                layout = (RelativeLayout) stackHeader.getChildAt(1);
            }

            if (layout != null && !refresh.isClickable()) {
                // align it to the parent's right
                RelativeLayout.LayoutParams rule = (RelativeLayout.LayoutParams) layout
                        .getLayoutParams();
                rule.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layout.setLayoutParams(rule);
            }
        }
    }

    /**
     * Carries state, including the live cursor, across a configuration change; initActivityData
     * copies each field back.
     */
    private static class NonConfigData {
        boolean NVDisMultiSelectMode;
        int NCDlastSelectedPos = 0;
        int NCDlastClickedPos = 0;
        int[] NCDselected;
        String NCDmStackId;
        String NCDmStackTitle;
        int NCDmContentLocation;
        boolean NCDmUnknownFolder;
        int NCDmGroupType;
        long NCDmStartTimeMS;
        long NCDmEndTimeMS;

        Cursor NCDcursor = null;

        NonConfigData(int GroupType, String StackId, boolean UnknownFolder,
                      String StackTitle, int ContentLocation,
                      long StartTimeMS, long EndTimeMS, Cursor cursor,
                      int lastSelectedPos, int lastClickedPos,
                      boolean isMultiSelectMode, int[] selected) {

            NCDcursor = cursor;
            NCDmStackId = StackId;
            NCDmUnknownFolder = UnknownFolder;
            NCDlastSelectedPos = lastSelectedPos;
            NCDlastClickedPos = lastClickedPos;
            NCDmGroupType = GroupType;
            NVDisMultiSelectMode = isMultiSelectMode;
            NCDselected = selected;
            NCDmStackTitle = StackTitle;
            NCDmContentLocation = ContentLocation;
            NCDmStartTimeMS = StartTimeMS;
            NCDmEndTimeMS = EndTimeMS;
        }
    }


    /**
     * Runs on the thread pool. It builds DeleteHelper from mSelectedImageUri and posts
     * DELETE_HELPER_DIALOG, so startDelete runs on the main thread.
     */
    private class CreateDeleteHelper implements Runnable {

        @Override
        public void run() {
            if (mSelectedImageUri != null) {
                mTotalDeleteCount = mSelectedImageUri.size();
                mDeleteHelper = new DeleteHelper(SingleGroup.this,
                        mSelectedImageUri, null, mIscontainsMultiShot);
            } else {
                mTotalDeleteCount = 0;
                mDeleteHelper = new DeleteHelper(SingleGroup.this, mSelectedImageUri,
                                                  null, mIscontainsMultiShot);
            }
            if (mDeleteHelper != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "mDeleteHelper is not null");
                }
                mHandler.sendEmptyMessage(DELETE_HELPER_DIALOG);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "mDeleteHelper is null");
                }
            }
        }
    }

    /**
     * Shares the multi-selection off the main thread. mIsDestroyed is checked between steps
     * because each adapter call may take time. Withheld geotags use mNonGeoUriList once and set it
     * to null; otherwise the adapter's URIs are used and a location notice is posted.
     * ActionCallBack routes multishot dialog ids back.
     */
    private class SocialLaunch implements Runnable {

        private String mUploadType;
        private CharSequence mTitle;
        int[] mPositions;
        private boolean mIsContainsMultishot;

        SocialLaunch(String uploadType, CharSequence title, int[] positions,
                                boolean iscontainsmultishot) {
            mUploadType = uploadType;
            mTitle = title;
            mPositions = positions;
            mIsContainsMultishot = iscontainsmultishot;
        }

        @Override
        public void run() {
            if (mSingleGroupAdapter != null && !mIsDestroyed) {
                if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
                    mPositions = ((StackGroupTimelineAdapter) mSingleGroupAdapter)
                            .getSelectedGroupIds(mPositions);
                }
                if (mIsDestroyed) {
                    return;
                }
                ArrayList<String> localMediaIds =
                        mSingleGroupAdapter
                                .getLocalMediaIdsForPositions(mPositions);
                if (mIsDestroyed) {
                    return;
                }
                ArrayList<SocialShare.MediaData> mds =
                        mSingleGroupAdapter
                                .getMediaDataObjectsForPositions(mPositions);
                if (mIsDestroyed) {
                    return;
                }
                ArrayList<Uri> uris = null;
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(SingleGroup.this)) {
                    if (GeoTaggingUtils.getUserPref(SingleGroup.this) ==
                            GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        // The list is taken once; setting it to null stops a later share from
                        // reusing these URIs.
                        uris = mNonGeoUriList;
                        mNonGeoUriList = null;
                    } else { // Share geotags.
                        if (mIsDestroyed) {
                            return;
                        }
                        uris = mSingleGroupAdapter
                                .getMediaUriForPositions(mPositions);
                        Message msg = Message.obtain();
                        msg.obj = uris;
                        msg.what = SHOW_LOCATION_SHARE;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    if (mIsDestroyed) {
                        return;
                    }
                    uris = mSingleGroupAdapter
                            .getMediaUriForPositions(mPositions);

                }
                // Nothing launches without URIs, such as when the geotag list has already been
                // consumed.
                if (uris != null && uris.size() > 0) {
                        BGUtils.launchSocialSharingForMedia(SingleGroup.this,
                        mUploadType, uris, localMediaIds, mds, mTitle,
                        mIsContainsMultishot, new ActionCallBack());
                }
            }
        }
    }

    /**
     * Strips location data before a share. The progress dialog opens first, and the background
     * step collects the URIs of the selection or of every cursor row. Success posts
     * ALBUM_SHARE_REQ_CODE with the share type; failure closes the dialog and shows a
     * not-enough-space message.
     */
    private class GeoInfoHandlerTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showDialog(BGUtils.REMOVE_GEO_DLG_ID);
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            ArrayList<Uri> uriList = null;
            boolean returnValue = true;
            if (isMultiSelectMode) {
                int[] positions = mSingleGroupAdapter.getSelectedList();
                uriList =
                        mSingleGroupAdapter.getMediaUriForPositions(positions);
            } else {
                uriList = new ArrayList<Uri>();
                for (int x = 0; x < mCursorHelper.getCount(); ++x) {
                    uriList.add(mCursorHelper.getUriFromCursor(x));
                }
            }
            try {
                mNonGeoUriList = GeoTaggingUtils.getLocInfoRemovedUri(
                    SingleGroup.this, uriList);
            } catch (IllegalArgumentException ex) {
                Logger.e(TAG,
                "IllegalArgumentException. Ex = " + ex);
                returnValue = false;
            } catch (IOException ex) {
                Logger.e(TAG,
                "OutofMemory exception. Ex = " + ex);
                returnValue = false;
            }
            return returnValue;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
            Message msg = Message.obtain();
            msg.what = ALBUM_SHARE_REQ_CODE;
            msg.obj = mShareType;
            mHandler.sendMessage(msg);
            } else {
                mNonGeoUriList = null;
                dismissDialog(BGUtils.REMOVE_GEO_DLG_ID);
                mIsRemGeoDlgShowing = false;
                Toast t = Toast.makeText(SingleGroup.this, R.string.not_enough_space,
                Toast.LENGTH_LONG);
                t.show();
            }
        }

    }

    /**
     * Forwards message ids from the sharing flow to mHandler while the activity is alive.
     */
    public class ActionCallBack implements DialogUtils.IActionCallBack {
        public ActionCallBack() {

        }
        @Override
        public void doneSendMessage(int messageid) {
            if (mHandler != null && !mIsDestroyed) {
                mHandler.sendEmptyMessage(messageid);
            }
        }
    }

}
