/*
 * Shows the user's media grouped into albums, tags, locations or folders, as a grid in portrait or
 * a flow view in landscape, and runs the per-group actions: delete, share, upload, edit location,
 * slideshow and multi-select. Data flows from createCursor, which builds a CursorHelper for
 * mGroupType, into startCreateViewProcess, which wraps it in a type-specific StackGroupAdapter,
 * and on to bindMainFrameElements, which attaches that adapter to whichever view exists. Content
 * changes, finished tasks and bitmap arrivals post messages to mHandler, which drops them after
 * onDestroy and otherwise usually ends in refreshAdapterView. The activity can run alone or hosted
 * inside a MotoGalleryActivityGroup, in which case layout, view lookup, retained state and the
 * search box go through the parent. Rows are addressed by adapter position throughout, so mposs,
 * mLastClickedPos and the selected list must be re-derived whenever the cursor is rebuilt or
 * filtered.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides being an Activity, the class serves as the adapter's filter callback through
 * NotifyFilterChange, as the bitmap cache's requester through isActive and refreshScreen, and as
 * the host that the group container drives through changeGroupType, bindUIElements, setFilterIcon
 * and sortFilterVisibility.
 */
public class StackGroup extends Activity implements IFilterChangeCallback, ComplexActivity,
        BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface, SortBy {

    private static final String TAG = "CG:StckGrp";

    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfo = new MotoGalleryActivityGroup.ActivityInfo(
            StackGroup.class, StackGroup.class.getSimpleName());

    private static final boolean DEBUG = true;

    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Request codes and handler message ids share one number space: onActivityResult forwards
     * DETAILVIEW_REQ_CODE and ALBUM_EDIT_REQ_CODE to mHandler as messages of the same value, so
     * renumbering one constant changes both meanings.
     */
    final static int REQUEST_CODE = 1;
    final static int TAG_REQUEST_CODE = 2;
    final static int START_ACTIVITY_FOR_TIMELINE = 3;
    final static int ALBUM_REQUEST_CODE = 4;
    final static int CHANGE_GROUP_TYPE = 5;
    final static int CHANGE_SORT_CRITERIA = 6;
    final static int EXIT_ACTIVITY = 7;
    final static int DETAILVIEW_REQ_CODE = 8;
    final static int ALBUM_EDIT_REQ_CODE = 9;
    final static int ALBUM_SHARE_REQ_CODE = 10;
    final static int ALBUM_DELETE_REQ = 11;
    /**
     * Unlike the codes above, ALBUM_GROUP is matched against the result code that a launched
     * activity returns, not against the request code.
     */
    final static int ALBUM_GROUP = 90;

    /**
     * Dialog id passed to showDialog and removeDialog, and the two instance-state keys that carry
     * the group type and whether that sort dialog was open across recreation.
     */
    private static final int SORTBY_DLG_ID = 1;
    private static final String INSTANCE_GROUP_TYPE = "sub_type";
    private static final String IS_SORTBY_SHOWING = "is_groupby_showing";

    public static final String SHARE = "SHARE";

    /**
     * Created as a side effect of areAlbumsShared, so promptDelete must call that before it uses
     * this helper.
     */
    private DeleteAlbumHelper deleteHelper;

    private Button dialogButton;
    /**
     * The text box of the edit-location dialog, replaced on each editLocation call; both the
     * dialog's OK listener and onSaveInstanceState read from it.
     */
    EditText editText;

    private int edit_location_pos;

    /**
     * Set to this in onCreate and passed to the adapter's filter, which calls NotifyFilterChange
     * back with the filtered cursor.
     */
    private IFilterChangeCallback mActivityCallback;

    private ContentResolver mContentResolver;

    /**
     * Only one of mGridView and mMotoFlowViewHelper is ever set: initActivityUI fills the grid in
     * portrait and the flow helper in landscape, and most refresh and bind code branches on which
     * one is non-null.
     */
    GridView mGridView;

    int mOrientation;

    /**
     * The current group cursor. It is also handed over through NonConfigData on a configuration
     * change, and while it is non-null createCursor wraps it instead of running a new query.
     */
    Cursor mCursor;

    private DialogManager.OnDialogItemClickListener mDialogItemListener;

    /**
     * Progress shown while saveLocationTask runs. Message 13 or 201 and UNKNOWN_LOCATION dismiss
     * it and null it out, and onSaveInstanceState checks it to rerun the save after recreation.
     */
    ProgressDialog mLaunchingSavingDialog;
    ProgressDialog mMediaScanningDialog;

    RelativeLayout mNoImages;

    private ImageView mSortIcon;

    private TextView mTextView;

    CursorHelper mGroupCursorHelper;

    private TextView mGroupName, mGroupItemCount;

    /**
     * Row positions that were selected before a configuration change; startCreateViewProcess
     * reapplies them to the new adapter when multi-select mode was retained.
     */
    int[] selectedItems;

    /**
     * While true, refreshAdapterView skips the requery, and many actions read the adapter's
     * selected list instead of a single position.
     */
    private boolean isMultiSelectMode = false;

    StackGroupAdapter mStackGroupAdapter;

    private boolean isViewByApplicable = false;

    /**
     * mIsStatePaused makes the content observer mark the data dirty instead of posting a refresh,
     * and onResume requeries once; mIsDestroyed makes mHandler and refreshAdapterView ignore all
     * later work.
     */
    private boolean mIsStatePaused = false;
    private boolean mIsDirty = false;
    private boolean mIsDestroyed = false;
    /**
     * Set by the flow view's long-press listeners so that the next onCreateContextMenu keeps the
     * position they stored instead of resetting it to -1.
     */
    private boolean motoFlowLongPress = false;
    private boolean onFinishRequeryFlag = false;

    private boolean mIsOnlineDataRegistered = false;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private boolean mMotoFlowViewResumed = false;
    /**
     * A placeholder adapter that is swapped into the flow view when showing the sort dialog or the
     * empty screen; bBlankAdapterSet stops it being set twice and is cleared once
     * bindMainFrameElements installs a real adapter.
     */
    private BlankAdapter mBlankAdapter = null;
    private boolean bBlankAdapterSet = false;
    private boolean isSortByDialogShowing = false;

    /**
     * Pending share request while geo tags are being stripped: position, share type and whether
     * the progress dialog is up. All three are saved in the instance state so onResume can restart
     * the task.
     */
    private String mShareType = null;
    private int mSelectedPos = 0;
    private boolean mIsRemGeoDlgShowing = false;
    private AsyncTask<Void, Void, Boolean> mGeoTask = null;

    /**
     * One list of location-stripped URIs per shared album, in the same order as the selected
     * albums. GeoInfoHandlerTask fills it and startSocialSharingActivity reads it by album index.
     */
    private ArrayList<ArrayList<Uri>> mNonGeoUriList = new ArrayList<ArrayList<Uri>>();

    private Button mViewByButton = null;

    private TextView mSpinnerText;
    private String[] titleNameArray = null;

    private String mDialogMessage = "";
    /**
     * Positions waiting for delete confirmation; every caller of promptDelete sets this before
     * calling, and the instance state saves it so the prompt can be rebuilt.
     */
    private int[] mposs = null;
    Dialog mDialog = null;

    /**
     * The location being renamed and its typed replacement. They are kept in fields so that
     * onSaveInstanceState can store them while the edit or progress dialog is showing.
     */
    private String newLocation = null;
    private String currLocation = null;
    Dialog mEditDialog = null;

    /**
     * When this is true and mDialog is null after recreation, onResume reopens the delete prompt
     * for mposs.
     */
    private boolean isDeleteDialogShowing = false;

    /**
     * Set whenever a new adapter is built; the flow view installs that adapter only once and then
     * clears the flag, in bindMainFrameElements or onResume.
     */
    private boolean bIsNewAdapter = false;

    /**
     * Set in onPause so that, in landscape, onResume requeries and notifies the flow view once.
     */
    private boolean mRequery = false;

    private BGUtils.ContentListener mContentObserver = null;

    private int mMimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO;

    private int mContentLocation = -1;

    private int mGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    private int mPrevGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    private int mserviceMode = GlobalConfig.SERVICE_MODE_NONE;

    /**
     * Adapter positions, with -1 meaning none. getSelectionPosition uses mLastSelectedPos, then
     * mLastClickedPos, to choose where the view starts.
     */
    int mLastClickedPos = -1;
    int mLastSelectedPos = -1;
    int mCurrentLongClickedPos = -1;
    int mCurrentSortCriteria = 0;
    int mFocusId = -1;

    /**
     * While true, code that would close the cursor leaves it open, because the cursor has been
     * handed to the activity instance that replaces this one.
     */
    boolean isOrientationChange = false;

    private boolean mIsSDCardRegistered = false;
    protected EditText mSearchText = null;
    /**
     * Search text saved in the instance state; in landscape onResume makes the search box visible
     * again when this is set.
     */
    private String mFilterString = null;

    private String mCallingActivity = null;

    /**
     * Visible row window used by refreshScreen to skip bitmap refreshes for off-screen rows in
     * portrait. The scroll listeners and initActivityData update it.
     */
    private int mMinVisible = -1;
    private int mMaxVisible = 25;

    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    private DialogUtils mDialogUtils = null;

    /**
     * Every message takes the activity's monitor, the same lock as refreshAdapterView, onDestroy
     * and changeGroupType(int), and is ignored once mIsDestroyed is set, so queued or delayed
     * messages do nothing after teardown.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mHandler()::handleMessage()::Msgid = ", msg.what, " mIsDestroyed=",
                        mIsDestroyed);
            }

            synchronized (StackGroup.this) {
                if (!mIsDestroyed) {

                    switch (msg.what) {

                        case CHANGE_GROUP_TYPE:
                            changeGroupType();
                            break;

                        // The new sort order needs a new cursor, so changeSortOrder rebuilds it
                        // before the views are refreshed.
                        case CHANGE_SORT_CRITERIA:
                            changeSortOrder();
                            refreshAdapterView(-1);
                            break;

                        case EXIT_ACTIVITY:
                            finish();
                            break;

                        // Sent from onActivityResult after the detail or album-edit screen
                        // returns. The view refreshes only when requery reports true; if there is
                        // no helper, the flag keeps its previous value.
                        case DETAILVIEW_REQ_CODE:
                        case ALBUM_EDIT_REQ_CODE:
                            if (mGroupCursorHelper != null) {
                                onFinishRequeryFlag = mGroupCursorHelper.requery();
                            }
                            if (onFinishRequeryFlag) {
                                refreshAdapterView(-1);
                                populateScreenTitleCount();
                            }
                            break;

                        // Posted by GeoInfoHandlerTask on success, with arg1 holding the position
                        // and obj the share type. The stripped URI lists are cleared only after
                        // startSocialSharingActivity has read them.
                        case ALBUM_SHARE_REQ_CODE:
                            dismissDialog(BGUtils.REMOVE_GEO_DLG_ID);
                            startSocialSharingActivity(msg.arg1, (String) msg.obj);
                            mIsRemGeoDlgShowing = false;
                            mNonGeoUriList.clear();
                            break;

                        // Posted 100 ms after a launched activity returns ALBUM_GROUP, so the
                        // delete prompt for the last clicked album opens after the result has been
                        // handled.
                        case ALBUM_DELETE_REQ:
                            promptDelete(mposs);
                            break;

                        // Posted after deletes, location saves and content-observer changes. It
                        // closes any saving progress, leaves multi-select mode, requeries,
                        // refreshes and updates the title count.
                        case 13:
                        case 201:
                            if (mLaunchingSavingDialog != null) {
                                mLaunchingSavingDialog.dismiss();
                                mLaunchingSavingDialog = null;
                            }
                            stopMultiSelectMode();
                            mGroupCursorHelper.requery();
                            refreshAdapterView(-1);
                            populateScreenTitleCount();
                            break;

                        case GlobalConfig.UNKNOWN_LOCATION:
                            if (mLaunchingSavingDialog != null) {
                                mLaunchingSavingDialog.dismiss();
                                mLaunchingSavingDialog = null;
                            }
                            Toast.makeText(StackGroup.this, R.string.unknown_location, Toast.LENGTH_LONG).show();
                            break;

                        // arg1 carries a row position, or -1 for the whole view; refreshScreen and
                        // sendAdapterRefreshEvent post this message.
                        case GlobalConfig.REFRESH_WIDGET:
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "REFRESH_WIDGET");
                            }
                            refreshAdapterView(msg.arg1);
                            break;

                        case GlobalConfig.REFRESH_VIEW:
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "REFRESH_VIEW");
                            }
                            refreshAdapterView(-1);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Filters the adapter as the user types in the search box, but only while the box is visible
     * and the tumbler is not showing.
     */
    private TextWatcher mFilterTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "afterTextChanged");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, " onTextChanged ");
            }

            if (mSearchText.getVisibility() == View.VISIBLE) {
                if (!MotoGalleryActivityGroup.sIsTumblerShowing) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, " handleTextUpdates ", s);
                    }

                    // A non-empty query puts the adapter in filter mode, and all remembered
                    // positions are reset because the filtered list numbers its rows differently.
                    mStackGroupAdapter.getFilter(mActivityCallback).filter(s);
                    mStackGroupAdapter.setFilterMode(TextUtils.isEmpty(s) ? false : true);
                    mCurrentLongClickedPos = -1;
                    mLastClickedPos = -1;
                    mLastSelectedPos = -1;
                    if (isMultiSelectMode == true) {
                        stopMultiSelectMode();
                    }
                }
            }
        }
    };

    private boolean mScrollDirty = false;

    /**
     * Tracks the grid's visible rows for refreshScreen: for example, first row 12 with 9 visible
     * gives mMinVisible 12 and mMaxVisible 21. The adapter's scroll state is kept in step, and
     * reaching idle refreshes the grid.
     */
    private AbsListView.OnScrollListener mGridScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            mLastSelectedPos = firstVisibleItem;

            mMinVisible = firstVisibleItem;
            mMaxVisible = firstVisibleItem + visibleItemCount;

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (mStackGroupAdapter != null) {
                        mStackGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                    }
                    refreshAdapterView(-1);
                    mScrollDirty = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    mStackGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mStackGroupAdapter.mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                    break;
            }

        }

    };

    /**
     * Reloads the group list when album data changes elsewhere. It is registered in onResume and
     * unregistered in onPause, with mIsOnlineDataRegistered preventing a double register.
     */
    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.motorola.blur.myalbums.UPDATE_ALBUMS")) {
                mGroupCursorHelper.requery();
                refreshAdapterView(-1);
            }
        }
    };

    /**
     * When storage is removed, the grid is hidden or the flow view paused, the storage-unavailable
     * screen is started if one exists, and the activity then finishes through a handler message
     * whether or not that screen was found.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean sdcardUnMounted = BGUtils.isSDCardRemoved(intent.getAction());

            if (sdcardUnMounted) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                }
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                } else if (mMotoFlowViewHelper != null) {
                    mMotoFlowViewHelper.onPause();
                    mMotoFlowViewResumed = false;
                }
                Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                try {
                    startActivityForResult(NoSDCardintent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "By default just show toast");
                }

                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
            }
        }
    };

    private AdapterView.OnItemClickListener mGridViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onItemClick()::position=", position, "id=", id);
            }

            handleItemClick(position);
        }
    };

    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onItemSelected()::position=", position);
            }

            handleItemSelected(position);

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * In the flow view the centered item plays the role of the selected grid item.
     */
    private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener = new MotoFlowView.OnItemCenteredListener() {

        public void onItemCentered(int position) {
            handleItemSelected(position);
        }
    };

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            return true;
        }
    };

    /**
     * Sends flow-view context menus through the activity's own onCreateContextMenu, so both views
     * build the same menu.
     */
    private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            StackGroup.this.onCreateContextMenu(menu, v, menuInfo);
        }
    };

    /**
     * Only a long press on the flow view's main item opens the menu; the position is stored and
     * motoFlowLongPress is set so onCreateContextMenu keeps it.
     */
    private MotoFlowView.OnItemLongPressListener mMotoFlowLongPressListener = new MotoFlowView.OnItemLongPressListener() {

        public void onItemLongPress(int position) {

            if (mMotoFlowViewHelper != null && mMotoFlowViewHelper.getMainItemIndex() == position) {
                mCurrentLongClickedPos = position;
                motoFlowLongPress = true;
                mMotoFlowViewHelper.showContextMenu();
            }
        }
    };

    /**
     * After handling the click, only the clicked item is redrawn in the flow view.
     */
    private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener = new MotoFlowView.OnItemClickListener() {

        public void onItemClick(int position) {

            handleItemClick(position);
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);

        }
    };

    private MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener = new MotoFlowView.OnItemLongClickListener() {

        public void onItemLongClick(int position) {

            if (mMotoFlowViewHelper != null && mMotoFlowViewHelper.getMainItemIndex() == position) {
                mCurrentLongClickedPos = position;
                motoFlowLongPress = true;
                mMotoFlowViewHelper.showContextMenu();
            }
        }
    };

    /**
     * Shares the flow view's scroll state with the adapter. On reaching idle, any pending
     * REFRESH_VIEW is removed and a new one is posted after 150 ms, so a burst of idle events
     * yields a single refresh.
     */
    private MotoFlowView.OnScrollListener mMotoFlowScrollListener = new MotoFlowView.OnScrollListener() {

        public void onScrollStateChanged(MotoFlowView arg0, int scrollState) {

            mStackGroupAdapter.mScrollState = scrollState;

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (!mIsDestroyed) {
                        mHandler.removeMessages(GlobalConfig.REFRESH_VIEW);
                        mHandler.sendEmptyMessageDelayed(GlobalConfig.REFRESH_VIEW, 150L);
                    }
                    break;
                default:
                    break;
            }
        }

        public void onScroll(MotoFlowView arg0, int arg1) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onScroll()::", arg1);
            }

            // arg1 is treated as the centered item, and the refresh window spans from four items
            // before it to five after: 10 gives 6 through 15.
            mLastSelectedPos = arg1;

            mMinVisible = arg1 - 4;
            mMaxVisible = arg1 + 5;
        }
    };

    /**
     * Forwards adapter data changes to the flow view. startCreateViewProcess registers it on each
     * new adapter and cleanAdapter unregisters it.
     */
    private DataSetObserver mStackGroupDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
        }
    };

    private TextWatcher mLocationTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The OK button is only enabled for a non-blank location
            if (editText.getEditableText().toString().trim().length() > 0) {
                dialogButton.setEnabled(true);
            } else {
                dialogButton.setEnabled(false);
            }
        }
    };

    /**
     * Set just before this activity starts another screen, so onUserLeaveHint does not finish it;
     * onResume clears it.
     */
    boolean mStayAlive = false;

    /**
     * The position argument is only logged. With no adapter yet the whole view is built; otherwise
     * the cursor is requeried, except in multi-select mode, and whichever view exists is told its
     * data changed.
     */
    protected synchronized void refreshAdapterView(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "refreshAdapterView()  position=", position, " mIsDestroyed=", mIsDestroyed);
        }

        if (mIsDestroyed) {
            return;
        }

        if (mStackGroupAdapter == null) {
            startCreateViewProcess();
        } else {
            if (mGroupCursorHelper != null) {
                if (isMultiSelectMode == false) {
                    mGroupCursorHelper.requery();
                }
            }
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            } else if (mGridView != null) {
                mStackGroupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the hosting parent when embedded in an activity group and this activity otherwise,
     * so the result is never null.
     */
    private Activity getResolverActivity() {
        Activity resolver = getParent();
        return resolver != null ? resolver : this;
    }

    /**
     * Data is restored before the UI is built, and mDialogUtils keeps the shared DialogUtils only
     * when initData reports true; the multishot and sort listeners are created last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onCreate() StackView");
        }

        initActivityData(savedInstanceState);

        initActivityUI();
        mActivityCallback = this;

        titleNameArray = getResources().getStringArray(R.array.cg_stackview_lib_views);

        if (DialogUtils.getInstance().initData(savedInstanceState, this)) {
            mDialogUtils = DialogUtils.getInstance();
        }

        // OK on a multishot warning launches the pending activity through DialogUtils, so
        // mStayAlive is set first to keep onUserLeaveHint from finishing this activity.
        mMutiShotDialogConfBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                CheckBox mycheckbox = (CheckBox) ((AlertDialog) dialog)
                        .findViewById(R.id.multishot_do_not_show_again_checkbox);
                switch (whichButton) {
                    case AlertDialog.BUTTON_POSITIVE:
                        mStayAlive = true;
                        if (mycheckbox != null && mycheckbox.isChecked()) {
                            DialogUtils.getInstance().setDoNotShowAgain();
                        }
                        DialogUtils.getInstance().startActivityNow();
                        mDialogUtils = null;
                        break;
                    default:
                        break;
                }
            }
        };

        // Handles the sort popup: item 0 selects A to Z; item 1 selects by date for albums and
        // folders, or opens the map for locations. A change is applied only when it differs, so
        // with the current sort by date, picking item 0 leaves multi-select mode and posts a
        // change to A to Z.
        mDialogItemListener = new DialogManager.OnDialogItemClickListener() {
            @Override
            public void onItemClick(UIStateInterface state, DialogManager.DialogType type,
                    DialogManager.DialogItem itemType, int pos) {
                int sortCriteria = -1;
                switch (pos) {
                    case 0:
                        sortCriteria = GlobalConfig.ALBUM_SORT_BY_AZ;
                        ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "SortByAZ"));
                        break;
                    case 1:
                        if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType || GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
                            sortCriteria = GlobalConfig.ALBUM_SORT_BY_DATE;
                            ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "SortByDate"));
                        } else if (GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType) {
                            // Map
                            BGUtils.viewByMap(StackGroup.this,
                                    mMimeTypeInclusion);
                        } else if (GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
                        }
                        break;
                    default:
                        break;
                }
                isSortByDialogShowing = false;
                if (sortCriteria != -1 && mCurrentSortCriteria != sortCriteria) {
                    if (isMultiSelectMode == true) {
                        stopMultiSelectMode();
                    }
                    changeSortType(sortCriteria);
                }
            }
        };
    }

    /**
     * When hosted by a parent, the layout is not inflated here; views come from the parent through
     * the findViewById override below.
     */
    @Override
    public void setContentView(int layoutResID) {

        Activity mResolverActivity = getResolverActivity();

        if (mResolverActivity == null || mResolverActivity == this) {
            super.setContentView(layoutResID);
        }
        return;
    }

    /**
     * Hosted instances look up views in the parent's window, which owns the shared layout.
     */
    @Override
    public View findViewById(int id) {

        Activity mResolverActivity = getResolverActivity();

        if (mResolverActivity == this || mResolverActivity == null) {
            return super.findViewById(id);
        } else {
            return mResolverActivity.findViewById(id);
        }
    }

    /**
     * requestWindowFeature must run before any content is set. The landscape branch inflates the
     * flow layout and sets up the helper with no adapter yet; the portrait branch looks up the
     * grid and title views without inflating a layout here.
     */
    protected void initActivityUI() {
        Activity mResolverActivity = getResolverActivity();
        mOrientation = getResources().getConfiguration().orientation;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onCreate() mOrientation=", mOrientation);
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContentResolver = getContentResolver();

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.singlegroup_layout);
            ImageView tumbler = (ImageView) findViewById(R.id.tumbler);

            mMotoFlowViewHelper = new MotoFlowViewHelper();
            if (mMotoFlowViewHelper != null ) {
                mMotoFlowViewHelper.init((MotoFlowView) findViewById(R.id.threed_widget));
            }
            mGroupName = (TextView) findViewById(R.id.group_title);
            mGroupItemCount = (TextView) findViewById(R.id.group_title_count);

            mViewByButton = (Button) findViewById(R.id.ic_control_view_by);

            // The view-by button exists only when isViewByApplicable is set; tapping it swaps in
            // the blank adapter before showing the sort dialog.
            if (isViewByApplicable) {
                mViewByButton.setVisibility(View.VISIBLE);
                mViewByButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bBlankAdapterSet = false;
                        setMFVNullAdapter();
                        showDialog(SORTBY_DLG_ID);
                    }
                });
            }
            mTextView = (TextView) findViewById(R.id.threed_card_bottom_text);

            mSpinnerText = (TextView) findViewById(R.id.spinner_text);
            if (mSpinnerText != null) {
                mSpinnerText.setVisibility(View.VISIBLE);
                if (tumbler != null)
                    tumbler.setVisibility(View.VISIBLE);
            }
            mBlankAdapter = new BlankAdapter(this);
            initMotoFlowViewHelper();
        } else {
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);
            mGroupName = (TextView) findViewById(R.id.list_name);
            mGroupItemCount = (TextView) findViewById(R.id.list_num);
            ImageView tumbler = (ImageView) findViewById(R.id.tumbler);
            changeGridLayout();

            mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
            if (mSpinnerText != null) {
                mSpinnerText.setVisibility(View.VISIBLE);
                if (tumbler != null)
                    tumbler.setVisibility(View.VISIBLE);
            }
        }

        // A standalone activity watches its own search box; a hosted one registers the watcher
        // with the parent, which owns the text field.
        mSearchText = (EditText) findViewById(R.id.search_text);

        if (mResolverActivity == this || mResolverActivity == null) {
            mSearchText.addTextChangedListener(mFilterTextWatcher);
        } else {
            if (mResolverActivity instanceof MotoGalleryActivityGroup) {
                ((MotoGalleryActivityGroup) mResolverActivity).setTextChangeListener(mFilterTextWatcher);
            }
        }
    }

    /**
     * Hosted activities get their retained object from the parent's per-child store; a parent of
     * any other type yields null.
     */
    @Override
    public Object getLastNonConfigurationInstance() {

        Activity mResolverActivity = getResolverActivity();

        if (mResolverActivity == null || mResolverActivity == this) {
            return super.getLastNonConfigurationInstance();
        } else {
            if (mResolverActivity instanceof MotoGalleryActivityGroup) {
                return ((MotoGalleryActivityGroup) mResolverActivity)
                        .getLastNonConfigurationInstanceForChild();
            }
            return null;
        }
    }

    /**
     * Fresh starts read the intent extras and fall back to the saved group type, or timeline when
     * none is saved; a timeline type makes onResume forward to SingleGroup. A retained start
     * restores the cursor, positions, sort order and selection, and sets the refresh window around
     * the last selected row: 30 gives 25 through 50.
     */
    protected void initActivityData(Bundle savedInstanceState) {


        NonConfigData NCDData = (NonConfigData) getLastNonConfigurationInstance();

        if (NCDData == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() NCDData==null");
            }
            getDataFromExtra();

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "After Saved instance - mGroupType", mGroupType);
                }

                //Read the previously saved preference. If not found default to the timeline type
                SharedPreferences settings = getSharedPreferences("CG:StckGrp", Context.MODE_PRIVATE);

                if(settings != null) {
                    mGroupType = settings.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_TIMELINE);

                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "settings != null::mGroupType=", mGroupType);
                    }
                }
                else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "settings == null::mGroupType=STACK_GROUP_TYPE_ALBUM");
                    }
                    mGroupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
                }
            }
        } else {
            mCursor = NCDData.NCDcursor;
            mLastSelectedPos = NCDData.NCDlastSelectedClickPos;
            mLastClickedPos = NCDData.NCDlastClickedPos;
            mGroupType = NCDData.NCDmGroupType;
            isMultiSelectMode = NCDData.NVDisMultiSelectMode;

            selectedItems = NCDData.NCDselected;

            mMinVisible = mLastSelectedPos - 5;
            mMaxVisible = mLastSelectedPos + 20;

            mCurrentSortCriteria = NCDData.NCDcurrentSortCriteria;
            mContentLocation = NCDData.NCDcontentLocation;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() mCursor.count=", mCursor.getCount(), " mLastSelectedPos=",
                        mLastSelectedPos);
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mGroupType=", mGroupType, " isMultiSelectMode=", isMultiSelectMode);
            }
            if (selectedItems != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "selectedItems.length=", selectedItems.length);
            }
            // Marks the handed-over cursor as retained, so later cleanup leaves it open until a
            // new one replaces it.
            isOrientationChange = true;

        }

        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ALBUM && mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION) {
        }
    }

    /**
     * Where the spinner text view exists, it replaces the plain group name as the title.
     */
    protected void populateScreenTitle() {
        if (mSpinnerText != null) {
            mSpinnerText.setVisibility(View.VISIBLE);
            mGroupName.setVisibility(View.INVISIBLE);
        } else if (mSpinnerText != null) {
            mSpinnerText.setVisibility(View.VISIBLE);
            mGroupName.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The singular string is used for counts of 0 and 1 and the plural otherwise: an album view
     * with 5 rows shows count_albums with 5. The empty-library panel opens only when the search
     * box is hidden, because an empty filtered list does not mean the library is empty.
     */
    protected void populateScreenTitleCount() {
        int count = 0;
        if (mGroupItemCount != null) {

            if(mStackGroupAdapter != null) {
                count = mStackGroupAdapter.getCount();
            }

            int i = R.string.count_items;
            int res = R.string.count_item;
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALBUM) {
                i = R.string.count_albums;
                res = R.string.count_album;
            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TAG) {
                i = R.string.count_tags;
                res = R.string.count_tag;
            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION) {
                i = R.string.count_locations;
                res = R.string.count_location;
            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FOLDER) {
                i = R.string.count_folders;
                res = R.string.count_folder;
            }

            mGroupItemCount.setText(getResources().getString(count <= 1 ? res : i, count));
            mGroupItemCount.setVisibility(View.VISIBLE);
        }
        if (count < 1 && (mSearchText.getVisibility() == View.INVISIBLE || mSearchText.getVisibility() == View.GONE)) {
            showNoContent();
        }
    }

    /**
     * Applies only in landscape with a flow view; the flag stops the blank adapter being set again
     * until a real adapter clears it.
     */
    private void setMFVNullAdapter() {
        if (mMotoFlowViewHelper != null
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!bBlankAdapterSet) {
                mMotoFlowViewHelper.setBlankAdapter(this, mBlankAdapter, 0);
                bBlankAdapterSet = true;
            }
        }
    }

    /**
     * Replaces the flow content with the blank adapter and shows the empty panel, whose button
     * starts the camera activity by explicit class name. mStayAlive keeps this screen alive while
     * the camera is in front.
     */
    private void showNoContent() {
        setMFVNullAdapter();
        mNoImages = (RelativeLayout) findViewById(R.id.no_images);
        ImageView addSocial = (ImageView) mNoImages.findViewById(R.id.account_button);
        addSocial.setImageResource(R.drawable.ic_launcher_camera);
        addSocial.setVisibility(View.VISIBLE);
        mNoImages.setVisibility(View.VISIBLE);
        RelativeLayout addSocialLayout = (RelativeLayout) mNoImages.findViewById(R.id.add_social_account);
        ((TextView) mNoImages.findViewById(R.id.add_account_text)).setText(R.string.take_picture);
        ((TextView) mNoImages.findViewById(R.id.no_content_text)).setText(R.string.empty_library);
        addSocialLayout.setVisibility(View.VISIBLE);

        addSocialLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName("com.motorola.Camera", "com.motorola.Camera.Camera");
                mStayAlive = true;
                startActivity(intent);
                mNoImages.setVisibility(View.INVISIBLE);
            }
        });
        final TextView header = (TextView) mNoImages.findViewById(R.id.header_text);
        if (mSpinnerText != null) {
            header.setText(mSpinnerText.getText());
        }
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void populateMultiSelectCounter(int count) {
        mGroupItemCount.setText(getResources().getString(R.string.num_selected, count));
    }

    /**
     * Runs after onCreate. The group type comes from the bundle only if nothing earlier set it.
     * Each saved dialog is reopened: delete through flags that onResume reads, edit-location with
     * the typed text, the location save by rerunning its task, and the sort popup posted so it can
     * anchor to its laid-out icon.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRestoreInstanceState()");
        }

        super.onRestoreInstanceState(state);
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE) {
            mGroupType = state.getInt(INSTANCE_GROUP_TYPE, 20);
        }

        if (state.getBoolean("IS_SHOWING")) {

            mDialogMessage = state.getString("DIALOG_MESSAGE");
            mposs = state.getIntArray("SELECTED_POSS");
            isDeleteDialogShowing = true;
        }

        if (state.getBoolean(IS_SORTBY_SHOWING)) {
            isSortByDialogShowing = true;
            showDialog(SORTBY_DLG_ID);
        }

        if(state.getBoolean("is_location_remove_dlg_showing")) {
             mIsRemGeoDlgShowing = true;
             mSelectedPos = state.getInt("selected_album_positions");
             mShareType = state.getString("share_type");
        }
        if (state.getBoolean("IS_EDITLOCATION_SHOWING")) {
            mNoImages = (RelativeLayout) findViewById(R.id.no_images);
            mNoImages.setVisibility(View.INVISIBLE);

            edit_location_pos = state.getInt("SELECTED_POSITION");
            String newLocation = state.getString("NEW_LOCATION");
            currLocation = state.getString("OLD_LOCATION");
            editLocation(edit_location_pos, newLocation);
        }
        if (state.getBoolean("IS_PROGRESSBAR_SHOWING")) {
            currLocation = state.getString("CUR_LOCATION");
            newLocation = state.getString("NEW_LOCATION");
            // If the saved new and old locations match, nothing needs saving, and message 13 just
            // refreshes and clears the state.
            if (currLocation.equals(newLocation)) {
                mHandler.sendEmptyMessage(13);
            } else {
                String[] location = new String[] {
                        currLocation, newLocation
                };
                new saveLocationTask().execute(location);
                mLaunchingSavingDialog = ProgressDialog.show(this, null, getResources().getString(R.string.saving_location));
            }
        }
        if (state.getBoolean("StackGroupDialog", false)) {
            mSortIcon = (ImageView) findViewById(R.id.sort_group_button);
            mSortIcon.post(new Runnable() {

                @Override
                public void run() {
                    DialogManager.getDialogManager().createDialog(StackGroup.this, DialogManager.DialogType.NON_STATE_NON_TIMELINE, mSortIcon, mDialogItemListener);
                }
            });
        }

        mFilterString = state.getString("FilterString");
        System.out.println(" ------------ mFilterString in onRestoreInstanceState = " + mFilterString);
    }

    /**
     * Sets isOrientationChange so that this instance's onDestroy leaves open the cursor being
     * handed to its replacement.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRetainNonConfigurationInstance()");
        }

        isOrientationChange = true;

        NonConfigData NCDData = new NonConfigData(mGroupType, mCursor,
                mLastSelectedPos, mLastClickedPos, isMultiSelectMode,
                mStackGroupAdapter.getSelectedList(),
                mContentLocation,mCurrentSortCriteria);

        return NCDData;
    }

    /**
     * Each open dialog saves a flag and its inputs; onRestoreInstanceState reads the flags to
     * rebuild it. mDialogUtils is dropped after DialogUtils stores its own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onSaveInstanceState()::mGroupType=", mGroupType);
        }

        super.onSaveInstanceState(outState);
        outState.putInt(INSTANCE_GROUP_TYPE , mGroupType);

        if (mDialog != null && mDialog.isShowing()) {
            isDeleteDialogShowing = true;
            outState.putIntArray("SELECTED_POSS", mposs);
            outState.putString("DIALOG_MESSAGE", mDialogMessage);
            outState.putBoolean("IS_SHOWING", true);
        } else {
             isDeleteDialogShowing = false;
        }
        if (mSearchText.getVisibility() == View.VISIBLE) {
            String filterString = mSearchText.getText().toString();
            if (filterString != null) {
                outState.putString("FilterString", filterString);
            }
        }
        if (mEditDialog != null && mEditDialog.isShowing()) {
            outState.putInt("SELECTED_POSITION", edit_location_pos);
            outState.putString("NEW_LOCATION", editText.getText().toString());
            outState.putString("OLD_LOCATION", currLocation);
            outState.putBoolean("IS_EDITLOCATION_SHOWING", true);
        }
        if (mLaunchingSavingDialog != null && mLaunchingSavingDialog.isShowing()) {
            outState.putBoolean("IS_PROGRESSBAR_SHOWING", true);
            outState.putString("NEW_LOCATION", newLocation);
            outState.putString("CUR_LOCATION", currLocation);
        }
        outState.putBoolean(IS_SORTBY_SHOWING, isSortByDialogShowing);
        DialogUtils.getInstance().storeData(outState, this);
        mDialogUtils = null;

        if(mIsRemGeoDlgShowing) {
            outState.putBoolean("is_location_remove_dlg_showing", mIsRemGeoDlgShowing);
            outState.putInt("selected_album_positions", mSelectedPos);
            outState.putString("share_type", mShareType);
        }

        outState.putBoolean("StackGroupDialog", DialogManager.getDialogManager().isSortDialogShowing(this));
        outState.putBoolean("SignalGroupDialog", false);
        mSortIcon = null;
    }

    /**
     * Reads the launch extras, defaulting to sort by date, content location 1, images and videos,
     * and no group type, which initActivityData resolves from preferences.
     */
    private void getDataFromExtra() {

        Bundle extras = getIntent().getExtras();
        mGroupType = extras.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);

        mCurrentSortCriteria = extras.getInt("STACK_GROUP_SORT_CRITERIA", GlobalConfig.ALBUM_SORT_BY_DATE);
        mContentLocation = extras.getInt("CONTENT_LOCATION", 1);
        mMimeTypeInclusion = extras.getInt("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
        mserviceMode = extras.getInt("SERVICE_MODE", GlobalConfig.SERVICE_MODE_NONE);
        mCallingActivity = extras.getString("CallingActivity");

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getDataFromExtra() mGroupType=", mGroupType,
                    " mCurrentSortCriteria", mCurrentSortCriteria,
                    "mContentLocation=", mContentLocation,
                    " mMimeTypeInclusion=", mMimeTypeInclusion,
                    " mserviceMode=" + mserviceMode
                    + " mCallingActivity =" + mCallingActivity
                    + " mFocusId=",
                    mFocusId);
        }
    }

    /**
     * Posting instead of calling directly runs the refresh after the current callback returns.
     */
    private void sendAdapterRefreshEvent(int position) {
        Message msg = Message.obtain();
        msg.arg1 = position;
        msg.what = GlobalConfig.REFRESH_WIDGET;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onReady()=msg.arg1", msg.arg1);
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void changeGridLayout() {

        if (mGridView != null) {

            int cols = getResources().getInteger(R.integer.stack_group_columns);
            int col_width = getResources().getInteger(R.integer.stack_group_column_width);

            mGridView.setNumColumns(cols);
            mGridView.setColumnWidth(col_width);
            mGridView.setSelector(R.drawable.stack_list_selector);
            mGridView.setDrawSelectorOnTop(false);
        }
    }

    /**
     * The old helper is held aside and closed only after the new cursor and view are built, so the
     * adapter is not left on a closed cursor during the swap. mCursor is cleared first so
     * createCursor queries afresh instead of wrapping the old group's cursor.
     */
    private void changeGroupType() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeGroupType() mGroupType=", mGroupType);
        }

        CursorHelper tempCursor = mGroupCursorHelper;
        mGroupCursorHelper = null;
        mCursor = null;

        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ALBUM && mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION) {
        }
        isMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        // If the new cursor cannot be built, createCursor has already called finish, so only the
        // old cursor is released.
        if (createCursor() == false) {
            if (tempCursor != null) {
                tempCursor.closeCursor();
            }
        } else {

            startCreateViewProcess();

            if (tempCursor != null) {
                tempCursor.closeCursor();
            }

            // Clear filter text if any
            if (mSearchText.getVisibility() == View.VISIBLE) {
                mSearchText.setVisibility(View.GONE);
                mSearchText.setText("");
            }
        }
    }

    /**
     * Drops the current helper, keeping its cursor open while it is retained across a
     * configuration change, then builds a cursor with the new criteria and hands it to the
     * existing adapter.
     */
    private void changeSortOrder() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeSortOrder() mCurrentSortCriteria=", mCurrentSortCriteria);
        }

        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        if (mGroupCursorHelper != null) {

            if (isOrientationChange == false) {
                mGroupCursorHelper.closeCursor();
                mCursor = null;
            }

            mGroupCursorHelper.cleanCursorHelper();
            mGroupCursorHelper = null;

        }

        if (createCursor() == true) {
            mStackGroupAdapter.changeCursor(mGroupCursorHelper);
            sendAdapterRefreshEvent(-1);
        }
    }

    /**
     * Returns true only once an adapter exists; the items themselves are built in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mStackGroupAdapter != null;
    }

    /**
     * No context menu opens in multi-select mode. The position comes from the grid's menu info, or
     * from the flow view's long-press listener when motoFlowLongPress is set; without either it
     * stays -1 and no menu is shown.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo pos) {

        if (isMultiSelectMode)
            return;

        if (mMotoFlowViewHelper != null && !motoFlowLongPress) {
            mCurrentLongClickedPos = -1;
        }
        motoFlowLongPress = false;

        AdapterView.AdapterContextMenuInfo tPos = (AdapterView.AdapterContextMenuInfo) pos;
        if (tPos != null) {
            mCurrentLongClickedPos = tPos.position;
        }

        if (mCurrentLongClickedPos == -1) {
            return;
        }

        getMenuInflater().inflate(R.menu.cgallery_stackview_context_menu, menu);

        boolean isFolder = false;
        if (!mStackGroupAdapter.isStackItemFixed(mCurrentLongClickedPos)
                && GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {
            isFolder = "folder"
                    .equals(((AlbumAdapter) mStackGroupAdapter).getAlbumTypeFromPosition(mCurrentLongClickedPos));
        }

        // Fixed rows and albums of type "folder" get no item actions; only the view-type menu
        // header is set for them.
        if (mStackGroupAdapter.isStackItemFixed(mCurrentLongClickedPos) || isFolder || mCurrentLongClickedPos < 0) {
            menu.findItem(R.id.share_album).setVisible(false);
            menu.findItem(R.id.quick_upload).setVisible(false);
            menu.findItem(R.id.edit_album).setVisible(false);
            menu.findItem(R.id.tag).setVisible(false);
            menu.findItem(R.id.edit_location).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.album_info).setVisible(false);
            menu.findItem(R.id.play_on).setVisible(false);
            menu.findItem(R.id.copy_to_media_server).setVisible(false);
        } else {
            menu.findItem(R.id.share_album).setVisible(GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType);
            menu.findItem(R.id.quick_upload).setVisible(false);
            menu.findItem(R.id.edit_album).setVisible(GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType);
            menu.findItem(R.id.tag).setVisible(GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType);
            menu.findItem(R.id.edit_location).setVisible(GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType);
            // Delete is offered for an album only when isLocalAlbumUploaded finds no uploaded
            // copies for its local id.
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALBUM) {
                menu.findItem(R.id.delete).setVisible(
                        OnlineLocalConnectionHelper.isLocalAlbumUploaded(this,
                                CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(
                                        mStackGroupAdapter.getIdFromPosition(mCurrentLongClickedPos),
                                        ((AlbumAdapter) mStackGroupAdapter).getAlbumDateCreated(mCurrentLongClickedPos)))
                                .size() == 0);
            } else {
                menu.findItem(R.id.delete).setVisible(false);
            }
            menu.findItem(R.id.album_info).setVisible(GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType);
        }

        if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType
                || GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType
                || GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
            menu.setHeaderTitle(R.string.context_album_header);
        } else if (GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
            menu.setHeaderTitle(R.string.context_folder_header);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Flow-view menus carry no menu info, so the position saved at long press is used in that
        // case.
        Activity mResolverActivity = getResolverActivity();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = 0;
        if (info == null) {
            position = mCurrentLongClickedPos;
        } else {
            position = info.position;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onContextItemSelected()::item=", item.getItemId(), "position= ", position);
        }

        switch (item.getItemId()) {

            case R.id.slideshow:
                BGUtils.launchSlideshow(this, getImageGroupSpec(position));
                break;
            // If geotagging is on and the user chose not to share geo tags, location data is
            // stripped asynchronously before the share starts; otherwise the share starts at once.
            case R.id.quick_upload:
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(StackGroup.this)) {
                    if (GeoTaggingUtils.getUserPref(StackGroup.this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        removeGeoTags(position, "QUICK_UPOAD");
                    } else {
                        startSocialSharingActivity(position, "QUICK_UPOAD");
                    }
                } else {
                    startSocialSharingActivity(position, "QUICK_UPOAD");
                }
                break;

            case R.id.delete:
                mposs = new int[] {
                    position
                };
                promptDelete(mposs);
                break;

            case R.id.share_album:
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(StackGroup.this)) {
                    if (GeoTaggingUtils.getUserPref(StackGroup.this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        removeGeoTags(position, SHARE);
                    } else {
                        startSocialSharingActivity(position, SHARE);
                    }
                } else {
                    startSocialSharingActivity(position, SHARE);
                }
                break;
            // Builds a separate cursor for the group type and maps the adapter position to a
            // cursor row by subtracting the fixed rows: position 5 with 2 fixed rows reads cover
            // row 3. When the adapter is absent, the fixed-row count defaults by type (2 for
            // albums, 1 for the others). The renderer gets the cover URI and the mime type of the
            // first media item.
            case R.id.play_on:
                CursorHelper tCursorHelper = null;
                TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(getApplicationContext());
                int tFixedRow = -1;
                if (mStackGroupAdapter != null) {
                    tFixedRow = mStackGroupAdapter.getFixedRowCount();
                }
                if (GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
                    tCursorHelper = new TagCursorHelper(this);
                    if(tFixedRow == -1)
                        tFixedRow = 1;
                } else if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {
                    tCursorHelper = new AlbumCursorHelper(this);
                    if(tFixedRow == -1)
                        tFixedRow = 2;
                } else if (GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType) {
                    tCursorHelper = new LocationCursorHelper(this);
                    if(tFixedRow == -1)
                        tFixedRow = 1;
                } else if (GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
                    tCursorHelper = new FolderCursorHelper(this);
                    if(tFixedRow == -1)
                        tFixedRow = 1;
                }
                tCursorHelper.createCursor(mMimeTypeInclusion, mCurrentSortCriteria, 1);
                Uri tUri = tCursorHelper.getCoverMediaUri(position - tFixedRow);
                ImageGroupSpec spec = getImageGroupSpec(position);
                if (tUri != null) {
                    Cursor tCursor = albumMediaCursorHelper.createCursor(tUri);
                    if (tCursor != null && albumMediaCursorHelper.getCount() > 0) {
                        String mimeType = albumMediaCursorHelper.getMimeTypeFromCursor(0);
                        tCursorHelper.closeCursor();
                        tCursorHelper.cleanCursorHelper();

                        String[] uriArr = {
                            tUri.toString()
                        };
                        BGUtils.launchRenderer(this, 0, mimeType, uriArr, spec.groupType,
                                spec.stackTitle, spec.stackId, false, null, null, false);
                    }
                }
                break;
            case R.id.copy_to_media_server:
                startUpload(position);
                break;
            case R.id.edit_album:
                BGUtils.launchEditLocalAlbum(this,
                        ((AlbumAdapter) mStackGroupAdapter).getIdFromPosition(position), ALBUM_EDIT_REQ_CODE);
                break;

            case R.id.tag:
                BGUtils.launchTagEditor(this, getSelectedUris(position), TAG_REQUEST_CODE);
                break;
            case R.id.edit_location:
                edit_location_pos = position;
                editLocation(edit_location_pos, null);
                break;
            case R.id.album_info:
                BGUtils.launchShowAlbumInfo(this,
                        "folder".equals(((AlbumAdapter) mStackGroupAdapter)
                                .getAlbumTypeFromPosition(position)),
                        mMimeTypeInclusion, mCurrentSortCriteria,
                        ((AlbumAdapter) mStackGroupAdapter).getIdFromPosition(position),
                        ((AlbumAdapter) mStackGroupAdapter).getAlbumDateCreated(position));
                break;

            default:
                if (mResolverActivity == this || mResolverActivity == null) {
                    super.onContextItemSelected(item);
                } else {
                    break;
                }
        }
        // Every selection is reported as handled, including ids passed to the superclass.
        return true;
    }

    /**
     * Stores the request in fields so that a recreated activity can restart the task from
     * onResume; the task shows a progress dialog and posts ALBUM_SHARE_REQ_CODE when done.
     */
    private void removeGeoTags(int position, String uploadType) {
        mSelectedPos = position;
        mShareType = uploadType;
        mIsRemGeoDlgShowing = true;
        mGeoTask = new GeoInfoHandlerTask().execute();

    }

    /**
     * The menu is rebuilt on every open and hidden entirely while the tumbler is showing. Select
     * items needs at least 2 rows, unless the count is exactly 2 and the title reads Albums: an
     * album view with 2 rows disables it and 3 rows enables it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (mStackGroupAdapter == null || MotoGalleryActivityGroup.sIsTumblerShowing) {
            return false;
        }

        getMenuInflater().inflate(R.menu.cgallery_stackview1, menu);
        menu.setGroupVisible(R.id.topmenu, !isMultiSelectMode);
        menu.setGroupVisible(R.id.pickmenu, isMultiSelectMode);
        menu.setGroupVisible(R.id.pickmenu_local, isMultiSelectMode);

        if (isMultiSelectMode) {
            int selectedCount = mStackGroupAdapter.getSelectedCount();
            menu.setGroupEnabled(R.id.pickmenu_local, selectedCount > 0);

            BGUtils.setMenuItemVisibility(menu.findItem(R.id.share), GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_to_album), GlobalConfig.STACK_GROUP_TYPE_ALBUM != mGroupType);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload), false);

            BGUtils.handleSelectUnSelectOptionMenus(selectedCount,
                    mStackGroupAdapter.getCount(), menu, R.id.select_all, R.id.unselect_all);
        } else {
            if (GlobalConfig.STACK_GROUP_TYPE_ALBUM != mGroupType && GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onPrepareOptionsMenu():: mStackGroupAdapter=", mStackGroupAdapter.getCount());
            }


            if (mStackGroupAdapter.getCount() == 2 && mSpinnerText.getText().toString().equals(getResources().getText(R.string.albums))) {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
            } else if (mStackGroupAdapter.getCount() < 2) {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
            } else {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), true);
            }

            if (GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
                // Folders never offer item selection
                BGUtils.setMenuItemDisable(menu.findItem(R.id.selectitems), false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.gallery_home:
                BGUtils.launchGalleryHome(this);
                handled = true;
                break;

            case R.id.camerasettings:
                BGUtils.launchSettings(this);
                handled = true;
                break;

            case R.id.selectitems:
                startMultiSelectMode();
                handled = true;
                break;

            case R.id.select_all:
                mStackGroupAdapter.setSelection(true);
                sendAdapterRefreshEvent(-1);
                populateMultiSelectCounter(mStackGroupAdapter.getSelectedCount());
                handled = true;
                break;

            case R.id.unselect_all:
                mStackGroupAdapter.setSelection(false);
                sendAdapterRefreshEvent(-1);
                populateMultiSelectCounter(mStackGroupAdapter.getSelectedCount());
                handled = true;
                break;

            case R.id.add_to_album:
                ArrayList<Uri> uris = getSelectedUris(0);
                BGUtils.launchEditAddAlbum(this, uris, getSelectedTitles(uris), getSelectedCaptions(uris), ALBUM_REQUEST_CODE, false);
                handled = true;
                break;

            case R.id.add_tag:
                BGUtils.launchTagEditor(this,
                        getSelectedUris(0),
                        TAG_REQUEST_CODE);
                stopMultiSelectMode();
                handled = true;
                break;

            // When geo tags must be stripped, multi-select stays on, because the task reads the
            // adapter's selected list later; the other paths leave multi-select right after
            // sharing.
            case R.id.share:
                  if (GeoTaggingUtils.GeoTaggingFeatureEnabled(StackGroup.this)) {
                      if (GeoTaggingUtils.getUserPref(StackGroup.this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                          removeGeoTags(0, SHARE);
                      } else {
                          startSocialSharingActivity(0, SHARE);
                          stopMultiSelectMode();
                      }
                  } else {
                      startSocialSharingActivity(0, SHARE);
                      stopMultiSelectMode();
                  }
              handled = true;
              break;

            case R.id.quick_upload:
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(StackGroup.this)) {
                    if (GeoTaggingUtils.getUserPref(StackGroup.this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        removeGeoTags(0, "QUICK_UPOAD");
                    } else {
                        startSocialSharingActivity(0, "QUICK_UPOAD");
                        stopMultiSelectMode();
                    }
                } else {
                    startSocialSharingActivity(0, "QUICK_UPOAD");
                    stopMultiSelectMode();
                }
                handled = true;
                break;

            case R.id.print:
                BGUtils.launchPrint(this, getSelectedUris(0), getText(R.string.sendImage), false);
                stopMultiSelectMode();
                handled = true;
                break;

            // Deletion covers every selected position; the prompt asks for confirmation before
            // deletePositions runs.
            case R.id.delete:
                mposs = mStackGroupAdapter.getSelectedList();
                promptDelete(mposs);
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    /**
     * Posting defers the cursor rebuild until the dialog callback has returned.
     */
    private void changeSortType(int sortCriteria) {
        mCurrentSortCriteria = sortCriteria;
        mHandler.sendEmptyMessage(CHANGE_SORT_CRITERIA);
    }

    private void startMultiSelectMode() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "startMultiSelectMode()");
        }

        isMultiSelectMode = true;
        mStackGroupAdapter.setMultiSelectMode();
        populateMultiSelectCounter(0);
        // The title comes from the view-type names array, guarded in case the index is out of
        // range for the array.
        int titleIndex = getSpinnerPositionFromGroupType();
        if (titleIndex < titleNameArray.length) {
            mGroupName.setText(titleNameArray[titleIndex]);
        }
        mStackGroupAdapter.notifyDataSetChanged();
    }

    private void stopMultiSelectMode() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "stopMultiSelectMode()");
        }

        if (isMultiSelectMode) {
            isMultiSelectMode = false;

            if (mStackGroupAdapter != null) {
                mStackGroupAdapter.removeMultiSelectMode();
            }
            populateScreenTitle();
            if (mStackGroupAdapter != null) {
                populateScreenTitleCount();
            }
        }
    }

    /**
     * Albums that have been shared go through DeleteAlbumHelper's own flow instead of this prompt.
     * A single album is named in the message by a title looked up in the media store, falling back
     * to untitled; several are counted, so 3 albums fill both placeholders with 3.
     */
    private void promptDelete(int[] positions) {
        if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {

           if (areAlbumsShared(positions)) {
                deleteHelper.startDelete(this);
                mDialog = deleteHelper.getDialog();
                return;
            } else if (positions.length == 1) {
                String albumId = ((AlbumAdapter) mStackGroupAdapter).getIdFromPosition(positions[0]);
                String title = getResources().getString(R.string.untitled);
                Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                        albumId);

                Cursor cursor = getContentResolver().query(
                        uri,
                        new String[] {
                            "album_title"
                        },
                        null,
                        null,
                        null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        title = cursor.getString(cursor.getColumnIndex("album_title"));
                    }
                    cursor.close();
                }

                mDialogMessage = getResources().getString(R.string.confirm_delete_Album);
                mDialogMessage = String.format(mDialogMessage, title);
            } else {
                mDialogMessage = getResources().getString(R.string.confirm_delete_Albums);
                mDialogMessage = String.format(mDialogMessage,
                        positions.length,
                        positions.length);
            }

        } else if (positions.length == 1) {
            mDialogMessage = getResources().getString(R.string.confirm_delete_item);

        } else {
            mDialogMessage = getResources().getString(R.string.confirm_delete_items);
            mDialogMessage = String.format(mDialogMessage, positions.length);
        }
        createDialog(mDialogMessage, mposs);
    }

    /**
     * The parameters shadow the fields of the same names. OK deletes the captured positions and
     * then leaves multi-select mode; Cancel just closes the dialog.
     */
    void createDialog(String mDialogMessage, final int[] mposs) {

        final int[] selectedPos = mposs;
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle(R.string.confirm_delete_title);
        b.setMessage(mDialogMessage);
        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePositions(selectedPos);
                stopMultiSelectMode();
            }
        });
        b.setNegativeButton(android.R.string.cancel, null);

        mDialog = b.create();
        mDialog.show();
    }

    /**
     * Album and tag rows are deleted on the calling thread, each posting message 13; location rows
     * are deleted on the thread pool, which posts 13 when it is done. N deleted rows therefore
     * queue N refreshes.
     */
    private void deletePositions(int[] positions) {

        for (int position : positions) {
            String id = mStackGroupAdapter.getIdFromPosition(position);
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALBUM) {
                int albumType = ((AlbumAdapter) mStackGroupAdapter).getAlbumTypeFromPosition(position);
                AlbumDBHelper.deleteAlbum(mContentResolver, id, albumType);
                mHandler.sendEmptyMessage(13);

            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TAG) {
                TagDBHelper.deleteTag(mContentResolver, id);
                mHandler.sendEmptyMessage(13);

            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION) {
                ThreadPool.singleton().submit(new createDeleteHelper(id));
            }
        }
    }

    private ArrayList<String> getSelectedTitles(ArrayList<Uri> uris) {
        return mStackGroupAdapter.getSelectedTitles(uris);
    }

    private ArrayList<String> getSelectedCaptions(ArrayList<Uri> uris) {
        return mStackGroupAdapter.getSelectedCaptions(uris);
    }

    /**
     * In multi-select mode the position argument is ignored and every selected id is used.
     */
    private ArrayList<Uri> getSelectedUris(int position) {
        String[] selectIdlist;
        if (isMultiSelectMode == false) {
            selectIdlist = new String[] {
                    mStackGroupAdapter.getIdFromPosition(position)
            };
        } else {
            selectIdlist = mStackGroupAdapter.getSelectedIds();
        }

        return mStackGroupAdapter.getSelectedUris(selectIdlist);
    }

    /**
     * Creates deleteHelper for the given albums as a side effect, which promptDelete then uses.
     */
    private boolean areAlbumsShared(int[] positions) {
        String[] albumIds = new String[positions.length];
        String[] creatdDates = new String[positions.length];

        for (int i = 0; i < positions.length; i++) {
            albumIds[i] = ((AlbumAdapter) mStackGroupAdapter).getIdFromPosition(positions[i]);
            creatdDates[i] = ((AlbumAdapter) mStackGroupAdapter).getAlbumDateCreated(positions[i]);

        }

        deleteHelper = DeleteAlbumHelper.getLocalAlbumDeleteHelper(albumIds, creatdDates, mHandler,
                getApplicationContext());

        return deleteHelper.areAlbumShared();

    }

    /**
     * Maps the row to a group id by subtracting fixed rows, lists every media URI in that group,
     * and uploads them titled as N items with the first item's mime type; an empty group only
     * shows a toast.
     */
    private void startUpload(int position) {
        ArrayList<String> lsUriAsString = new ArrayList<String>();
        ArrayList<String> lsMediaTitle = new ArrayList<String>();
        String mimeType = null;
        CursorHelper tCursorHelper = null;
        int tFixedRow = -1;
        if (mStackGroupAdapter != null) {
            tFixedRow = mStackGroupAdapter.getFixedRowCount();
        }
        if (GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
            tCursorHelper = new TagCursorHelper(this);
            if(tFixedRow == -1)
                tFixedRow = 1;
        } else if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {
            tCursorHelper = new AlbumCursorHelper(this);
            if(tFixedRow == -1)
                tFixedRow = 2;
        } else if (GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType) {
            tCursorHelper = new LocationCursorHelper(this);
            if(tFixedRow == -1)
                tFixedRow = 1;
        } else if (GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
            tCursorHelper = new FolderCursorHelper(this);
            if(tFixedRow == -1)
                tFixedRow = 1;
        }
        tCursorHelper.createCursor(mMimeTypeInclusion, mCurrentSortCriteria, 1);
        String tAlbumId = tCursorHelper.getId(position - tFixedRow);
        TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(getApplicationContext());
        albumMediaCursorHelper.createCursor(mGroupType, mMimeTypeInclusion, tAlbumId, tAlbumId,
                -1L, -1L);

        for (int i = 0; i < albumMediaCursorHelper.getCount(); i++) {
            lsUriAsString.add(albumMediaCursorHelper.getUriFromCursor(i).toString());
            albumMediaCursorHelper.getTitle(i);
            mimeType = albumMediaCursorHelper.getMimeTypeFromCursor(0);
        }
        int noOfItems = albumMediaCursorHelper.getCount();
        lsMediaTitle.add(getResources().getQuantityString(R.plurals.Nitems,noOfItems,noOfItems));
        if (!lsUriAsString.isEmpty()) {
            BGUtils.uploadDlna(this, lsMediaTitle, 0L,
                    mimeType, lsUriAsString, null, false, false);
        } else {
            Toast.makeText(this, "No Media To Upload",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sharing is built only for albums. In single mode rows 0 and 1 are skipped; otherwise one
     * AlbumData is made per selected album from its media cursor, with titles, captions,
     * descriptions and tags.
     */
    private void startSocialSharingActivity(int position, String uploadType) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "startSocialSharingActivity()::position=", position, " mGroupType=", mGroupType,
                    " isMultiSelectMode=", isMultiSelectMode, " uploadType=", uploadType);
        }
        int[] selectedPositions;
        if(mGroupType != GlobalConfig.STACK_GROUP_TYPE_ALBUM) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Share in only avaialble for Albums");
            }
        } else {
            if (isMultiSelectMode == false) {
                if (position == 0 || position == 1) {
                    return;
                }
                selectedPositions = new int[1];
                selectedPositions[0] = position;
            } else {
                selectedPositions = mStackGroupAdapter.getSelectedList();
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "selectedPositions size", selectedPositions.length);
            }

            ArrayList<SocialShare.AlbumData> albumDataList = new ArrayList<SocialShare.AlbumData>();

            int albumIndex = 0;

            for (int selectedPosition : selectedPositions) {

                String albumId = mStackGroupAdapter.getIdFromPosition(selectedPosition);
                String title = mStackGroupAdapter.getDataFromPosition(selectedPosition);
                String description = ((AlbumAdapter) mStackGroupAdapter)
                        .getAlbumCaptionFromPosition(selectedPosition);
                String caption = ((AlbumAdapter) mStackGroupAdapter).getAlbumCaptionFromPosition(selectedPosition);
                String location = ((AlbumAdapter) mStackGroupAdapter).getAlbumGeoLocationFromPosition(selectedPosition);
                String createdDate = ((AlbumAdapter) mStackGroupAdapter).getAlbumDateCreated(selectedPosition);
                String author = null;
                String clientId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId, createdDate);

                ArrayList<Uri> uriList = new ArrayList<Uri>();

                ArrayList<String> mediaIds = new ArrayList<String>();

                ArrayList<String> mediaTitlesList = new ArrayList<String>();

                ArrayList<String> mediaCaptionsList = new ArrayList<String>();

                ArrayList<SocialShare.MediaData> mediaDataList = new ArrayList<SocialShare.MediaData>();

                TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(getApplicationContext());
                Cursor c = albumMediaCursorHelper.createCursor(20, mMimeTypeInclusion, albumId,
                        null, -1L, -1L);

                if (c != null) {

                    for (int x = 0; x < albumMediaCursorHelper.getCount(); x++) {

                        uriList.add(albumMediaCursorHelper.getUriFromCursor(x));

                        final String completeMediaFilePath = albumMediaCursorHelper
                                .getDataPathForPosition(x);

                        final String mimeType = albumMediaCursorHelper.getMimeTypeFromCursor(x);

                        mediaIds.add(CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(
                                completeMediaFilePath,
                                mimeType));

                        final String mediaTitle = albumMediaCursorHelper.getTitle(x);
                        mediaTitlesList.add(mediaTitle);

                        final String mediaCaption = albumMediaCursorHelper.getCaption(x);

                        mediaCaptionsList.add(mediaCaption);

                        final String mediaDescription = albumMediaCursorHelper.getDescription(x);

                        ArrayList<CgMedia.Media.Tag> mTags = null;
                        MediaCursorHelper.TagsList tagList = albumMediaCursorHelper.getTagsListFromCursor(x);
                        if (tagList != null) {

                            int tagCount = getTotalTagsCount(tagList);

                            if (tagCount > 0) {
                                mTags = new ArrayList<CgMedia.Media.Tag>(tagCount);

                                if (tagList.normalTagsList != null) {
                                    for (int i = 0; i < tagList.normalTagsList.size(); i++) {

                                        mTags.add(TagUtils
                                                .createNormalTagData(tagList.normalTagsList.get(i)));
                                    }
                                }

                                if (tagList.faceTagsList != null) {
                                    for (int i = 0; i < tagList.faceTagsList.size(); i++) {

                                        mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(i)));

                                    }
                                }

                                if (tagList.locationTagsList != null) {
                                    // Location tags are included only when geotagging is off or
                                    // the user chose to share them.
                                    if ((GeoTaggingUtils.GeoTaggingFeatureEnabled(StackGroup.this)) == false ||
                                            (GeoTaggingUtils.getUserPref(StackGroup.this) ==
                                            GeoTaggingUtils.UserPref.SHARE_GEO_TAGS)) {
                                        for (int i = 0; i < tagList.locationTagsList.size(); i++) {

                                            mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(i)));

                                        }
                                    }
                                }

                            }
                        }

                        SocialShare.MediaData md = new SocialShare.MediaData(mediaTitle, mediaCaption, mediaDescription,
                                mTags);

                        mediaDataList.add(md);
                    }

                    // With geo-sharing refused, the album's entry in mNonGeoUriList supplies the
                    // URIs, and media ids are rebuilt for stripped files from their new paths.
                    // albumIndex rises only here, matching the order in which GeoInfoHandlerTask
                    // added lists for albums with a cursor.
                    if ((GeoTaggingUtils.GeoTaggingFeatureEnabled(StackGroup.this))) {
                        if ((GeoTaggingUtils.getUserPref(StackGroup.this) ==
                                GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {

                            ArrayList<Uri> modifiedUriList = mNonGeoUriList.get(albumIndex);
                            ArrayList<String> modifiedMediaIds = new ArrayList<String>();

                            for (int x = 0; x < modifiedUriList.size(); x++) {
                                Uri uri = modifiedUriList.get(x);
                                String mediaId = mediaIds.get(x);

                                if (BGUtils.isLocationRemovedUri(uri)) {
                                   String completeMediaFilePath = BGUtils.getFilePathFromUri(this, uri);
                                   String mimeType = albumMediaCursorHelper.getMimeTypeFromCursor(x);
                                   mediaId = CMPShare.MediaSharing.MediaIdFields.
                                           createLocalMediaId(completeMediaFilePath, mimeType);
                                }
                                modifiedMediaIds.add(mediaId);
                            }

                            SocialShare.AlbumData albumData = new SocialShare.AlbumData(
                                     modifiedUriList, modifiedMediaIds,
                                    mediaDataList, title, description, caption, author, clientId, location);

                            albumDataList.add(albumData);
                            albumIndex++;
                        } else {
                            GeoTaggingUtils.showLocationSharingNotification(StackGroup.this, uriList);

                            SocialShare.AlbumData albumData = new SocialShare.AlbumData(
                                    uriList, mediaIds,
                                    mediaDataList, title, description, caption, author, clientId, location);

                            albumDataList.add(albumData);
                        }

                    } else {
                        SocialShare.AlbumData albumData = new SocialShare.AlbumData(
                                uriList, mediaIds,
                                mediaDataList, title, description, caption, author, clientId, location);

                        albumDataList.add(albumData);
                    }

                    albumMediaCursorHelper.closeCursor();
                    albumMediaCursorHelper.cleanCursorHelper();
                }
            }
            Logger.v(TAG, "just before calling launchSocialSharingForAlbum");

            BGUtils.launchSocialSharingForAlbum(this, uploadType, albumDataList,
                    mMimeTypeInclusion, SHARE);
        }
    }

    /**
     * Adds the sizes of the lists that are present: 2 normal tags, 1 face tag and no location list
     * give 3.
     */
    private int getTotalTagsCount(MediaCursorHelper.TagsList tagList) {
        int mTagCount = 0;
        if (tagList.normalTagsList != null) {
            mTagCount = tagList.normalTagsList.size();
        }

        if (tagList.faceTagsList != null) {
            mTagCount += tagList.faceTagsList.size();
        }

        if (tagList.locationTagsList != null) {
            mTagCount += tagList.locationTagsList.size();
        }

        return mTagCount;
    }

    /**
     * Builds the spec from the detail-view intent's extras, so slideshow and play-on target the
     * same group that a click would open.
     */
    private ImageGroupSpec getImageGroupSpec(int position) {

        Intent temp_intent = mStackGroupAdapter.getIntentForLaunchDetailView(position);
        Bundle temp_extras = temp_intent.getExtras();
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = temp_extras.getInt("STACK_GROUP_TYPE");
        spec.stackId = temp_extras.getString("ID");
        spec.stackTitle = temp_extras.getString("TITLE");
        spec.startTime = -1L;
        spec.endTime = -1L;
        spec.contentLocation = mContentLocation;
        spec.mimeTypeInclusion = mMimeTypeInclusion;
        spec.position = 0;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "groupType=", spec.groupType);
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "stackId=", spec.stackId);
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "contentLocation=", spec.contentLocation);
        }
        return spec;

    }

    /**
     * Back first closes a visible search box. Otherwise the back handler runs and the code falls
     * into the default case, where printing keys and delete open the search box and pass the key
     * on so the first character is kept.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        boolean handled = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mSearchText.getVisibility() == View.VISIBLE) {
                    mSearchText.setText("");
                    mSearchText.setVisibility(View.GONE);
                    if (mStackGroupAdapter != null) {
                        mStackGroupAdapter.setFilterMode(false);
                    }
                    break;
                }
                handled = backKeyHandler();
                // falls through so an unhandled back key reaches the default handling

            default:
                // showKeyboard
                boolean bIsEditWidgetShown = event.isPrintingKey() || KeyEvent.KEYCODE_DEL == keyCode;
                System.out.println("   onKeyDown  ======== " + bIsEditWidgetShown);
                if (bIsEditWidgetShown) {
                    System.out.println(" EditBox is shown now ");
                    mSearchText.setVisibility(View.VISIBLE);
                    mSearchText.requestFocus();
                    mSearchText.onKeyDown(keyCode, event);
                    System.out.println("return true ");
                } else if (false == handled) {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
        }

        return result;
    }

    /**
     * Back is consumed only to leave multi-select mode.
     */
    private boolean backKeyHandler() {

        boolean handled = false;
        if (isMultiSelectMode) {
            handled = true;
            stopMultiSelectMode();
            sendAdapterRefreshEvent(-1);
        }

        return handled;
    }

    /**
     * Stops receivers and pending refreshes while the activity is not shown, and remembers whether
     * the delete prompt was open so onResume can reopen it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mIsStatePaused = true;
        mRequery = true;

        if (mMotoFlowViewHelper != null ) {
            mMotoFlowViewHelper.onPause();
            mMotoFlowViewResumed = false;
        }

        if (mIsSDCardRegistered == true) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }

        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }
        if (mIsOnlineDataRegistered) {
            unregisterReceiver(mOnlineContentReceiver);
            mIsOnlineDataRegistered = false;
        }

        if (mDialog != null && mDialog.isShowing()) {
            isDeleteDialogShowing = true;
        } else {
            isDeleteDialogShowing = false;
        }

    }

    /**
     * Pending bitmap loads are cancelled first. If the group type changed while paused, the old
     * cursor, observer and adapter are torn down; the rest of the work rebuilds or refreshes
     * whatever is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Activity mResolverActivity = getResolverActivity();

        LRUBitmapCache.cancelPendingOperations();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onResume() StackView::isOrientationChange=", isOrientationChange);
        }

        mStayAlive = false;
        MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = false;

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((TextView)findViewById(R.id.timetext)).setVisibility(View.GONE);
        }

        if (mPrevGroupType != mGroupType) {
            if (mGroupCursorHelper != null) {

                if (isOrientationChange == false) {
                    mGroupCursorHelper.closeCursor();
                    mCursor = null;
                }

                if (mContentObserver != null) {
                    getContentResolver()
                            .unregisterContentObserver(mContentObserver);
                    mContentObserver.setCallback(null);
                    mContentObserver = null;
                }

                mGroupCursorHelper.cleanCursorHelper();
                mGroupCursorHelper = null;

            }
            cleanAdapter();
        }

        mPrevGroupType = mGroupType;

        mIsStatePaused = false;

        if (mScrollDirty) {
            refreshAdapterView(-1);
            mScrollDirty = false;
        }

        String SDCardStatus = BGUtils.getSDCardStatus(StackGroup.this);
        Boolean isInternalMemoryAbsent = BGUtils.getInternalMemoryStatus(StackGroup.this);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "SDCardStatus= ", SDCardStatus, "isInternalMemoryAbsent= ", isInternalMemoryAbsent);
        }

        // A non-null status means storage is unusable: with internal memory present the
        // unavailable screen is shown and the activity exits through the handler; otherwise a
        // toast is shown and the activity finishes.
        if (SDCardStatus != null) {

            if (false == isInternalMemoryAbsent) {
                Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                try {
                    startActivityForResult(intent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "By default just show toast");
                }
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                return;
            } else {
                Toast.makeText(StackGroup.this, SDCardStatus, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        if (mIsSDCardRegistered == false) {
            BGUtils.registerSDCardReveiver(this, mReceiver);
            mIsSDCardRegistered = true;
        }

        // Timeline and DRM types are not shown here; control passes to SingleGroup.
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE
                || mGroupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
            launchTimeLineActivity();
        }else {

            if (mGroupCursorHelper == null) {
                if (isOrientationChange == false) {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    mCursor = null;
                }
                isOrientationChange = false;

                if (createCursor() == false) {
                    return;
                }
            } else if (mIsDirty) {
                mGroupCursorHelper.requery();
                mIsDirty = false;
            }

            if (mStackGroupAdapter == null) {
                startCreateViewProcess();
            } else {
                if (MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline) {
                    if (isMultiSelectMode) {
                        stopMultiSelectMode();
                    }
                    MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline = false;
                }
                refreshAdapterView(-1);
                if (isMultiSelectMode == false) {
                    populateScreenTitleCount();
                }
            }
            // The flow view installs a new adapter once, or requeries once after a pause. A hosted
            // activity resumes the flow view with its last argument false while the tumbler is
            // showing.
            if (mMotoFlowViewHelper != null ) {
                if (bIsNewAdapter) {
                    mMotoFlowViewHelper.initAdapter(this, mStackGroupAdapter, mLastSelectedPos);
                    bIsNewAdapter = false;
                } else if (mRequery && mGroupCursorHelper != null) {
                    mGroupCursorHelper.requery();
                    mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
                    mRequery = false;
                }
                if (mResolverActivity == this || mResolverActivity == null) {
                    mMotoFlowViewHelper.onResume(this, mLastSelectedPos, true);
                } else {
                    if (MotoGalleryActivityGroup.sIsTumblerShowing) {
                        mMotoFlowViewHelper.onResume(this, mLastSelectedPos, false);
                    } else {
                        mMotoFlowViewHelper.onResume(this, mLastSelectedPos, true);
                    }
                }
                mMotoFlowViewResumed = true;
            }

            if (mFilterString != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Restore the text filter
                mSearchText.setVisibility(View.VISIBLE);
                mFilterString = null;
            }

            if (isDeleteDialogShowing && mDialog == null) {
                promptDelete(mposs);
            }

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION && mStackGroupAdapter != null) {
                mStackGroupAdapter.notifyDataSetChanged();
                if (mMotoFlowViewHelper != null ) {
                    mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
                }
            }

            if(!mIsOnlineDataRegistered) {
                final IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_ALBUMS");
                registerReceiver(mOnlineContentReceiver, intentFilter);
                mIsOnlineDataRegistered= true;
            }
            // Restarts the geo-strip task after recreation unless one is still running.
            if( mIsRemGeoDlgShowing && mStackGroupAdapter != null
                    && (mGeoTask == null || mGeoTask.getStatus() == AsyncTask.Status.FINISHED)) {
                mGeoTask = new GeoInfoHandlerTask().execute();
            }
        }
    }

    /**
     * Forwards to SingleGroup as a timeline and finishes with no animation; mStayAlive keeps
     * onUserLeaveHint from racing the launch.
     */
    private void launchTimeLineActivity() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "launchTimeLineActivity()::mGroupType=", mGroupType);
        }
        ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "Tmblr;TmblrGroupType=Time"));
        Intent intent = new Intent();
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_TIMELINE);
        intent.putExtra("MIME_TYPE", mMimeTypeInclusion);

        intent.setClass(getApplicationContext(), SingleGroup.class);
        mStayAlive = true;
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Returns false and finishes the activity if no cursor can be built. A retained mCursor is
     * wrapped instead of re-queried. The content observer is registered once per activity on both
     * media URIs; each change posts message 13 after a second unless one is already queued, or
     * marks the data dirty while paused.
     */
    @SuppressWarnings("deprecation")
    private boolean createCursor() {

        Cursor tempCursor;
        boolean cursorCreated = true;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        }

        if (mGroupCursorHelper != null) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "freeing old mGroupCursorHelper");
            }

            mGroupCursorHelper.closeCursor();
            mGroupCursorHelper = null;
        }

        if (GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
            mGroupCursorHelper = new TagCursorHelper(this);
            ThreadPool.singleton().submit(new createCheckinHelper(getApplication().getContentResolver(), "Tmblr;TmblrGroupType=Tag"));

        } else if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {
            mGroupCursorHelper = new AlbumCursorHelper(this);
            ThreadPool.singleton().submit(new createCheckinHelper(getApplication().getContentResolver(), "Tmblr;TmblrGroupType=Album"));

        } else if (GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
            mGroupCursorHelper = new FolderCursorHelper(this);
            ThreadPool.singleton().submit(new createCheckinHelper(getApplication().getContentResolver(), "Tmblr;TmblrGroupType=Folder"));

        } else if (GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType) {
            mGroupCursorHelper = new LocationCursorHelper(this);
            ThreadPool.singleton().submit(new createCheckinHelper(getApplication().getContentResolver(), "Tmblr;TmblrGroupType=Loc"));

            Logger.i(TAG, "sending broadcast for Location tag ... ");
            Intent myIntent = new Intent("com.motorola.blur.blurgallery.UPDATE_LOCAL_MEDIA_LOCATION");
            sendBroadcast(myIntent);
        }

         if (mCursor != null) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,
                        "createCursor()::getLastNonConfigurationInstance is not null");
            }

            tempCursor = mGroupCursorHelper.createCursor(mCursor);
        } else {
            tempCursor = mGroupCursorHelper.createCursor(mMimeTypeInclusion, mCurrentSortCriteria, 1);
        }
        if (tempCursor == null) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            }

            finish();
            cursorCreated = false;
        } else {
            mCursor = tempCursor;
            if (mContentObserver == null) {

                // create content observer
                mContentObserver = new BGUtils.ContentListener(new Handler());
                mContentObserver
                        .setCallback(new BGUtils.ContentListener.IChangeListener() {

                            @Override
                            public void onChange(boolean selfChange) {

                                if (mGroupCursorHelper != null && !mGroupCursorHelper.isClosed()) {
                                    if (!mIsStatePaused) {

                                        // Don't queue another refresh while one is pending
                                        if (!mHandler.hasMessages(13)) {
                                            mHandler.sendEmptyMessageDelayed(13, 1000L);
                                        }
                                    } else {
                                        mIsDirty = true;
                                    }
                                }
                            }
                        });
                ContentResolver cr = getContentResolver();
                cr.registerContentObserver(MediaStoreMotExtensions.AUTHORITY_EXTERNAL_URI,
                        true, mContentObserver);
                cr.registerContentObserver(Uri.withAppendedPath(MediaStoreMotExtensions.MEDIA_STORE_AUTHORITY_URI,
                        "external"), true, mContentObserver);
            }

            mCursor = mGroupCursorHelper.getCursor();

        }

        return cursorCreated;
    }

    /**
     * The album position sent is counted without the fixed rows: click 4 with 2 fixed rows sends
     * 2. When launched from ComposeMessage the detail view replaces this screen; otherwise its
     * result returns through DETAILVIEW_REQ_CODE.
     */
    private void launchDetailView(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "launchDetailView()::mGroupType=", mGroupType);
        }

        int count = 0;

        if (mStackGroupAdapter != null) {
            count = mStackGroupAdapter.getCount();
        }

        if (count > 0) {
            Intent intent = mStackGroupAdapter.getIntentForLaunchDetailView(position);

            if(intent != null) {
                intent.putExtra("albumposition", mLastClickedPos - mStackGroupAdapter.getFixedRowCount());
                intent.putExtra("albumsortcriteria",mCurrentSortCriteria);
                intent.putExtra("MIME_TYPE", mMimeTypeInclusion);
                intent.putExtra("SERVICE_MODE", mserviceMode);

                intent.setClass(getBaseContext(), SingleGroup.class);

                if (mCallingActivity != null && "ComposeMessage".equals(mCallingActivity)) {
                    mStayAlive = true;
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                } else {
                    mStayAlive = true;
                    startActivityForResult(intent, DETAILVIEW_REQ_CODE);
                    overridePendingTransition(0, 0);
                }
            }

        }
    }

    /**
     * Toggles the row, redraws it and updates the selected-count title.
     */
    private void handleMultiselectTouch(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        }

        mStackGroupAdapter.setSelected(position);
        refreshAdapterView(position);
        populateMultiSelectCounter(mStackGroupAdapter.getSelectedCount());
    }

    /**
     * Maps the group type to its index in the view-type title array; unknown types map to 0.
     */
    private int getSpinnerPositionFromGroupType() {
        int spinnerPos = 0;

        switch (mGroupType) {
            case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
                spinnerPos = 0;
                break;

            case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
                spinnerPos = 1;
                break;

            case GlobalConfig.STACK_GROUP_TYPE_TAG:
                spinnerPos = 2;
                break;

            case GlobalConfig.STACK_GROUP_TYPE_TIMELINE:
                spinnerPos = 3;
                break;

            case GlobalConfig.STACK_GROUP_TYPE_FOLDER:
                spinnerPos = 4;
                break;
        }
        return spinnerPos;
    }

    /**
     * Starting position for the view. Type 20 starts at its last row, a saved selected or clicked
     * position overrides that, and anything past the last adapter row falls back to 0. With 7 album
     * rows and nothing saved the result is 6.
     */
    private int getSelectionPosition(StackGroupAdapter groupAdapter) {
        int selecPos = -1;

        // album view should be displayed from bottom
        if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {
            if (mGroupCursorHelper != null) {
                selecPos = mGroupCursorHelper.getCount() - 1;
            } else {
                selecPos = 0;
            }
        }
        if (mLastSelectedPos != -1) {
            selecPos = mLastSelectedPos;
        } else if (mLastClickedPos != -1) {
            selecPos = mLastClickedPos;
        } else if (mFocusId != -1) {
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getSelectionPosition()::selecPos=", selecPos);
        }

        if ((selecPos == -1) || (selecPos >= groupAdapter.getCount())) {
            selecPos = 0;
        }
        return selecPos;
    }

    /**
     * Builds the adapter for the current type and cursor helper, restores any retained
     * multi-select selection, drops an older adapter, and binds the new one to the active view.
     * The debug log reads mCursor, so createCursor must have run first.
     */
    private void startCreateViewProcess() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "startCreateViewProcess()::mGroupType=", mGroupType, " mCursor.getCount()=",
                    mCursor.getCount());
        }

        StackGroupAdapter tempAdapter = null;

        SharedPreferences prefs = getSharedPreferences("com.motorola.connectedgallery", Context.MODE_PRIVATE);

        if (GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
            tempAdapter = new TagAdapter(this, this, mGroupCursorHelper, mHandler, prefs);
            bIsNewAdapter = true;
        } else if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType) {
            tempAdapter = new AlbumAdapter(this, this, mGroupCursorHelper, mHandler, prefs);
            bIsNewAdapter = true;
        } else if (GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType) {
            tempAdapter = new LocationAdapter(this, this, mGroupCursorHelper, mHandler, prefs);
            bIsNewAdapter = true;
        } else if (GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
            tempAdapter = new FolderAdapter(this, this, mGroupCursorHelper, mHandler, prefs);
        }
        if (this.mStackGroupAdapter == null) {
            this.mStackGroupAdapter = tempAdapter;
            bIsNewAdapter = true;
        }
        populateScreenTitle();
        if (MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline) {
            if (isMultiSelectMode) {
                stopMultiSelectMode();
            }
            MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline = false;
        }
        if (isMultiSelectMode) {
            tempAdapter.setCount();
            tempAdapter.setMultiSelectMode();
            if (selectedItems != null) {
                for (int i = 0; i < selectedItems.length; i++) {
                    tempAdapter.setSelected(selectedItems[i]);
                }
            }
            populateMultiSelectCounter(tempAdapter.getSelectedCount());
        }

        tempAdapter.setOrientation(mOrientation);

        if (mStackGroupAdapter != null && mStackGroupAdapter != tempAdapter) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "freeing old mAlbumImageAdapter");
            }
            cleanAdapter();
        }

        mStackGroupAdapter = tempAdapter;
        bIsNewAdapter = true;
        mPrevGroupType = mGroupType;

        try {
            if (mStackGroupAdapter != null) {
                mStackGroupAdapter.registerDataSetObserver(mStackGroupDataSetObserver);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }

        bindMainFrameElements(mStackGroupAdapter, mGroupType, true);
        if(isMultiSelectMode == false) {
            populateScreenTitleCount();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onStop()");
        }
    }

    /**
     * The cursor is closed only when it is not being handed to a replacement instance. The flow
     * listeners are nulled and the watchers removed from this activity's search box and from the
     * parent's.
     */
    @Override
    protected synchronized void onDestroy() {

        if(mMutiShotDialogConfBtnListener != null){
            mMutiShotDialogConfBtnListener = null;
        }

        DialogUtils.getInstance().clear(this);
        mDialogUtils = null;
        super.onDestroy();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onDestroy StackView");
        }

        mIsDestroyed = true;

        if(mGeoTask != null) {
            mGeoTask.cancel(true);
        }

        if (mGroupCursorHelper != null) {
            if (isOrientationChange == false) {
                mGroupCursorHelper.closeCursor();
                mCursor = null;
            }
            if (mContentObserver != null) {
                getContentResolver()
                        .unregisterContentObserver(mContentObserver);
                mContentObserver.setCallback(null);
                mContentObserver = null;
            }

            mGroupCursorHelper.cleanCursorHelper();
            mGroupCursorHelper = null;
        }

        if (mGridView != null) {
            mGridView.setAdapter(null);
        }

        resetMotoFlowViewListeners();

        if (mMotoFlowViewHelper != null ) {
            mMotoFlowViewHelper.onDestroy();
            mMotoFlowViewHelper = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        cleanAdapter();

        mSearchText.removeTextChangedListener(mFilterTextWatcher);

        if (editText != null) {
            editText.removeTextChangedListener(mLocationTextWatcher);
        }

        Activity mResolverActivity = getResolverActivity();

        if (mResolverActivity != null && mResolverActivity instanceof MotoGalleryActivityGroup) {
            ((MotoGalleryActivityGroup) mResolverActivity).removeTextChangeListener(mFilterTextWatcher);
        }
    }

    /**
     * Detaches the flow-view observer before releasing the adapter's resources; a failed
     * unregister is only logged.
     */
    private void cleanAdapter() {

        if (mStackGroupAdapter != null) {
            try {
                mStackGroupAdapter.unregisterDataSetObserver(mStackGroupDataSetObserver);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
            mStackGroupAdapter.cleanAdapter();
            mStackGroupAdapter = null;
        }
    }

    /**
     * Any result other than cancel ends multi-select mode. A result of ALBUM_GROUP queues the
     * delete prompt for the last clicked album, then the request code selects any follow-up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onActivityResult()::resultCode=", resultCode);
        }

        if (resultCode != Activity.RESULT_CANCELED && isMultiSelectMode) {
            // A completed action ends multi-select mode
            stopMultiSelectMode();
            sendAdapterRefreshEvent(-1);
        }

        if (resultCode == ALBUM_GROUP) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onActivityResult:: mLastClickedPos=", mLastClickedPos);
            }
            switch (resultCode) {

                case ALBUM_GROUP:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "ALBUM_GROUP::");
                    }
                    mposs = new int[] {
                        mLastClickedPos
                    };
                    Message msg = Message.obtain();
                    msg.what = ALBUM_DELETE_REQ;
                    mHandler.sendMessageDelayed(msg, 100L);
                    break;
            }
        }

        switch (requestCode) {

            case TAG_REQUEST_CODE:
                if (isMultiSelectMode) {
                    stopMultiSelectMode();
                    sendAdapterRefreshEvent(-1);
                }

                break;

            case START_ACTIVITY_FOR_TIMELINE:
                // Returning from the timeline always switches this screen to albums.
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "START_ACTIVITY_FOR_TIMELINE()::mGroupType=", mGroupType);
                }
                break;

            case ALBUM_REQUEST_CODE:
                if (isMultiSelectMode) {
                    stopMultiSelectMode();
                    sendAdapterRefreshEvent(-1);
                }
                break;

            case DETAILVIEW_REQ_CODE:
            case ALBUM_EDIT_REQ_CODE:

                if(mHandler != null)
                    mHandler.sendEmptyMessage(requestCode);

                break;
        }

    }

    private void handleItemSelected(int position) {
        mStackGroupAdapter.setCurrentSelectedItemLocation(position);
        mLastSelectedPos = position;
    }

    private void handleItemClick(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleItemClick()::position=", position);
        }

        mLastClickedPos = position;

        if (isMultiSelectMode) {
            handleMultiselectTouch(position);
        } else {
            if (mSearchText.getVisibility() == View.VISIBLE) {
                mSearchText.setVisibility(View.GONE);
                mSearchText.setText("");
            }
            launchDetailView(position);
        }
    }

    /**
     * Runs from initActivityUI before any adapter exists, so bIsNewAdapter is set and the real
     * adapter is installed later in bindMainFrameElements or onResume.
     */
    private void initMotoFlowViewHelper() {

        if (mMotoFlowViewHelper != null ) {
            mMotoFlowViewHelper.initListeners(
                    mMotoFlowItemClickListener,
                    mMotoFlowItemLongClickListener,
                    mMotoFlowItemCenteredListener,
                    mMotoFlowLongPressListener,
                    mMotoFlowScrollListener,
                    mMotoFlowCreateContextMenuListener);

            mMotoFlowViewHelper.initAdapter(this, mStackGroupAdapter, mLastSelectedPos);
            mMotoFlowViewHelper.setFlowPath(3);

            if (mStackGroupAdapter == null) {
                bIsNewAdapter = true;
            }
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
     * Called by the adapter's filter with the result cursor. The old cursor is closed and the
     * observer dropped, and createCursor registers a new one the next time it runs.
     */
    @Override
    public void NotifyFilterChange(Cursor lCursor) {
        if (MotoGalleryActivityGroup.sIsTumblerShowing) {
            return;
        }
        if (mGroupCursorHelper != null && mGroupCursorHelper.getCursor() != null) {
            mGroupCursorHelper.getCursor().close();
        }
        if (mGroupCursorHelper != null && mStackGroupAdapter != null) {
            if (mContentObserver != null) {
                mGroupCursorHelper.unregisterContentObserver(mContentObserver);
                mContentObserver.setCallback(null);
                mContentObserver = null;
            }
            mCursor = mGroupCursorHelper.createCursor(lCursor);
            mStackGroupAdapter.changeCursor(mGroupCursorHelper);
            refreshAdapterView(-1);
            populateScreenTitleCount();
        }
    }

    @Override
    public void changeGroupType(int newGroupType) {
        synchronized (this) {
            mGroupType = newGroupType;
            changeGroupType();
        }
    }

    /**
     * Portrait rebinds the grid and switches type at once; landscape only records the type, and
     * onResume picks up the change by comparing it with mPrevGroupType.
     */
    @Override
    public void bindUIElements(int groupType) {

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            bindMainFrameElements(mStackGroupAdapter,
                    groupType, false);
              changeGroupType(groupType);
        }

        mGroupType = groupType;

    }

    /**
     * The flow view gets a new adapter only when one was just built and forceCreate is set; the
     * grid is rebound every time, with its click, select, scroll and context-menu hooks.
     */
    private void bindMainFrameElements(
            StackGroupAdapter stackGroupAdapter,
            int groupType, boolean forceCreate) {

        int selectPos = getSelectionPosition(stackGroupAdapter);

        if (mMotoFlowViewHelper != null) {

            if (bIsNewAdapter && forceCreate) {
                mMotoFlowViewHelper.setNewAdapter(this, stackGroupAdapter, selectPos);
                bIsNewAdapter = false;
                bBlankAdapterSet = false;
            }
            mMotoFlowViewHelper.setVisibility(View.VISIBLE);

        } else if (mGridView != null) {
            mGridView.setAdapter(stackGroupAdapter);
            registerForContextMenu(mGridView);
            mGridView.setSelection(selectPos);
            mGridView.setOnItemClickListener(mGridViewItemClickListener);
            mGridView.setOnItemSelectedListener(mItemSelectedListener);
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setOnScrollListener(mGridScrollListener);
        }
    }

    public boolean isIdle() {
        return mStackGroupAdapter.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /**
     * A null location opens the dialog fresh from the row's id; a non-null one restores text typed
     * before recreation, with currLocation already read from the saved state. The OK button is
     * looked up after show, since AlertDialog buttons exist only then, and starts enabled only if
     * text is present.
     */
    private void editLocation(int position, String location) {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = factory.inflate(R.layout.cg_edit_location_dialog, null);

        if (location == null) {
            currLocation = mStackGroupAdapter.getIdFromPosition(position);
        }

        editText = (EditText) v.findViewById(R.id.location_title_edit);

        if (location != null)
            editText.setText(location);
        else
            editText.setText(currLocation);

        editText.addTextChangedListener(mLocationTextWatcher);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_location);
        builder.setView(v);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newLocation = editText.getText().toString().trim();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Updating location, oldLocation = ", currLocation,
                            " and newLocation = ", newLocation);
                }
                if (currLocation.equals(newLocation)) {
                    mHandler.sendEmptyMessage(13);
                } else {
                    String[] location = new String[] {
                            currLocation, newLocation
                    };
                    new saveLocationTask().execute(location);
                    mLaunchingSavingDialog = ProgressDialog.show(StackGroup.this, null, getResources().getString(R.string.saving_location));
                }
            }

        });
        mEditDialog = builder.create();
        mEditDialog.show();

        dialogButton = ((AlertDialog) mEditDialog).getButton(AlertDialog.BUTTON_POSITIVE);
        dialogButton.setEnabled(false);
        if (editText.getText().length() != 0) {
            dialogButton.setEnabled(true);
        }
    }

    /**
     * Builds the sort popup, the non-cancelable progress dialog shown while geo tags are stripped,
     * and the multishot warnings; any other id yields null.
     */
    @Override
    public Dialog onCreateDialog(int id, final Bundle args) {
        Dialog dialog=null;
        if (id == SORTBY_DLG_ID) {

            isSortByDialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.sortby));
            int res;
            switch (mGroupType) {
                case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
                case GlobalConfig.STACK_GROUP_TYPE_FOLDER:
                    res = R.array.album_view_by;
                    break;
                case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
                    res = R.array.location_view_by;
                    break;
                case GlobalConfig.STACK_GROUP_TYPE_TAG:
                default:
                    res = R.array.tag_view_by;
                    break;
            }
            builder.setItems(res, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    int sortCriteria = -1;
                    switch (item) {
                        case 0:
                            sortCriteria = GlobalConfig.ALBUM_SORT_BY_AZ;
                            ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "SortByAZ"));
                            break;
                        case 1:
                            if (GlobalConfig.STACK_GROUP_TYPE_ALBUM == mGroupType
                                    || GlobalConfig.STACK_GROUP_TYPE_FOLDER == mGroupType) {
                                sortCriteria = GlobalConfig.ALBUM_SORT_BY_DATE;
                                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(), 2, "SortByDate"));
                            } else if (GlobalConfig.STACK_GROUP_TYPE_LOCATION == mGroupType) {
                                // Map
                                BGUtils.viewByMap(StackGroup.this,
                                        mMimeTypeInclusion);
                            } else if (GlobalConfig.STACK_GROUP_TYPE_TAG == mGroupType) {
                            }
                            break;
                    }
                    isSortByDialogShowing = false;
                    removeDialog(SORTBY_DLG_ID);
                    if (sortCriteria != -1 && mCurrentSortCriteria != sortCriteria) {
                        changeSortType(sortCriteria);
                    }
                }
            });

            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface d) {
                    isSortByDialogShowing = false;
                    removeDialog(SORTBY_DLG_ID);

                }
            });

        } else if (id == BGUtils.REMOVE_GEO_DLG_ID) {
            ProgressDialog progressDlg = new ProgressDialog(StackGroup.this);
            progressDlg.setIndeterminate(true);
            progressDlg.setMessage(getResources().getString(R.string.wait));
            progressDlg.setCancelable(false);
            dialog=progressDlg;

        } else{
            switch (id) {
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER: // single shot server
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_server_title, R.string.multishot_main_picture_only_text, R.string.multishot_main_picture_server_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER: // multi shot server
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_server_title, R.string.multishot_main_picture_only_text_multiple, R.string.multishot_main_picture_server_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON: // single shot playon
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_playon_title, R.string.multishot_main_picture_only_text, R.string.multishot_main_picture_playon_action);
                    }

                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON: // multi shot playon
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_playon_title, R.string.multishot_main_picture_only_text_multiple, R.string.multishot_main_picture_playon_action);
                    }

                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT: // single shot print
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_print_title, R.string.multishot_main_picture_only_text, R.string.multishot_main_picture_print_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT: // multi shot print
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_print_title, R.string.multishot_main_picture_only_text_multiple, R.string.multishot_main_picture_print_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD: // single shot quick upload
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_quickupload_title, R.string.multishot_main_picture_only_text, R.string.multishot_main_picture_quickupload_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD: // multi shot quick upload
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_quickupload_title, R.string.multishot_main_picture_only_text_multiple, R.string.multishot_main_picture_quickupload_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE: // single shot share
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_share_title, R.string.multishot_main_picture_only_text, R.string.multishot_main_picture_share_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE: // multi shot share
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_share_title, R.string.multishot_main_picture_only_text_multiple, R.string.multishot_main_picture_share_action);
                    }
                    break;

                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM: // single shot add to album
                    {
                        dialog = actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title, R.string.multishot_main_picture_only_text, R.string.multishot_main_picture_add_to_album_action);
                    }
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM: { // multi shot add to album
                        dialog =  actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title, R.string.multishot_main_picture_only_text_multiple, R.string.multishot_main_picture_add_to_album_action);
                    }
                    break;
                default:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "showDialog called on unknown id?");
                    }
                    break;
            }
    }
        return dialog;
}

    /**
     * Each time a multishot warning is shown its checkbox is reset and mDialogUtils reattached; a
     * dialog without the checkbox, or one that fails the cast, is dismissed.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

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

                if(dialog != null) {
                    try {
                        CheckBox mycheckbox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.multishot_do_not_show_again_checkbox);
                        if (mycheckbox != null) {
                            mycheckbox.setChecked(false);
                            mDialogUtils = DialogUtils.getInstance();
                        } else {
                            dialog.dismiss();
                        }
                    } catch (Exception ee) {
                        Log.d(TAG,"onPrepareDialog:"+ee.toString());
                        dialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * The message inserts the action name into the text template; cancelling clears the pending
     * DialogUtils action and runs the same handling as the back key.
     */
    AlertDialog actionMultishotDialog(int titleid, int textresourceid, int actionresourceid) {
        AlertDialog dialog1 = null;
        View dialogView = View.inflate(this, R.layout.multishot_dialog, null);
        if (dialogView != null) {
            TextView dialogtextview = (TextView ) dialogView.findViewById(R.id.multishot_dialog_textview);
            if (dialogtextview != null) {
                dialogtextview.setText(String.format(getString(textresourceid), getString(actionresourceid)));
                dialog1 = new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_warning)
                .setView(dialogView)
                .setTitle(getString(titleid))
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), mMutiShotDialogConfBtnListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogUtils.getInstance().clear(StackGroup.this);
                        mDialogUtils = null;
                        // This gets called when a dialog is dismissed by pressing the hardware
                        // 'Back' key.
                        backKeyHandler();
                    }
                })
                .create();
            }
        }
        return dialog1;
    }

    @Override
    public void setVisibleNonMotoFlowViewElements(boolean set) {

    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int errorCode) {
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    /**
     * The bitmap cache sees the activity as active only between onResume and onPause.
     */
    @Override
    public boolean isActive() {
        return !mIsStatePaused;
    }

    /**
     * In portrait, a bitmap outside the visible window is ignored: with rows 12 to 21 visible, row
     * 30 is skipped. Visible arrivals collapse into one full refresh 15 ms later. In landscape
     * each arrival replaces any pending refresh at once, with its row position.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        int position;
        Message msg;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            position = bitmapRequest.getListPosition();
            if (position >= mMinVisible && position <= mMaxVisible) {
                msg = Message.obtain();
                msg.what = GlobalConfig.REFRESH_WIDGET;
                msg.arg1 = -1;
                mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                mHandler.sendMessageDelayed(msg, 15L);
            }
        } else {
            msg = Message.obtain();
            msg.what = GlobalConfig.REFRESH_WIDGET;
            msg.arg1 = bitmapRequest.getListPosition();
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    /**
     * A standalone activity finishes when the user leaves, unless it started another screen
     * itself.
     */
    @Override
    protected void onUserLeaveHint() {

        Activity mResolverActivity = getResolverActivity();
        if ((!mStayAlive) && (mResolverActivity == this || mResolverActivity == null)) {
            mResolverActivity.finish();
        }

    }

    private int getSortIcon() {
        int icon;
        switch (mCurrentSortCriteria) {
            case GlobalConfig.ALBUM_SORT_BY_DATE:
                icon = R.drawable.ic_filter_sort_by_date;
                break;
            case GlobalConfig.ALBUM_SORT_BY_AZ:
                icon = R.drawable.ic_filter_view_by_a_to_z;
                break;
            default:
                icon = R.drawable.ic_filter_view_by_a_to_z;
                break;
        }
        return icon;
    }

    /**
     * Location view gets a map button that is refused while a transition runs; the other types get
     * the sort icon that opens the sort popup.
     */
    @Override
    public void setFilterIcon() {
        ImageView sortIcon = (ImageView) findViewById(R.id.sort_group_button);
        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION) {
            sortIcon.setImageResource(R.drawable.ic_filter_view_by_map);
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MotoGalleryActivityGroup.mTransitionInProgress) {
                        Toast.makeText(StackGroup.this, getString(R.string.transition_in_progress), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        BGUtils.viewByMap(StackGroup.this, mMimeTypeInclusion);
                        if (isMultiSelectMode) {
                            stopMultiSelectMode();
                        }
                    }
                }
            });
        } else {
            sortIcon.setImageResource(getSortIcon());
            sortIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView sortIcon = (ImageView) findViewById(R.id.sort_group_button);
                    DialogManager.getDialogManager().createDialog(StackGroup.this,
                            DialogManager.DialogType.NON_STATE_NON_TIMELINE, sortIcon, mDialogItemListener);
                }
            });
        }
    }

    /**
     * Moves the sort controls to the right edge and hides the filter layout; sorting is hidden for
     * tags.
     */
    @Override
    public void sortFilterVisibility() {
        int visibility = View.GONE;
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sortLayout.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortLayout.setLayoutParams(p);
        LinearLayout hide = (LinearLayout) findViewById(R.id.motoconnect_filter_layout);
        hide.setVisibility(View.GONE);
        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_TAG) {
            visibility = View.VISIBLE;
        }
        if (sortLayout != null) {
            sortLayout.bringToFront();
            sortLayout.setVisibility(visibility);
            Logger.d(TAG, "manage layout visiblie");
        } else {
            Logger.e(TAG, "The sort button layout is NULL, shouldn't be");
        }
    }

    /**
     * Receives the old and new location names. Geocodes the new name, using the first of at most
     * two results, as "locality, area", or just area, or just country: a locality of Springfield
     * with an area of Ohio gives "Springfield, Ohio". If no name results, the typed text is stored
     * with coordinates 0, 0; both paths report success.
     */
    private class saveLocationTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... location) {
            Geocoder geocoder = new Geocoder(StackGroup.this);
            String addressText = null;
            double latitude = 0.0;
            double longitude = 0.0;
            if (geocoder != null) {
                try {
                    List<Address> address = geocoder.getFromLocationName(location[1], 2);
                    Logger.e(TAG, "Location sent is= ", location[1]);
                    Logger.e(TAG, "Address is= ", address);
                    if (address != null && address.size() > 0) {
                        Address a = address.get(0);
                        if (a != null) {
                            if (a.getLocality() != null && a.getAdminArea() != null) {
                                addressText = a.getLocality() + ", " + a.getAdminArea();
                            } else if (a.getAdminArea() != null) {
                                addressText = a.getAdminArea();
                            } else if (a.getCountryName() != null) {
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
            Boolean b;
            if (!TextUtils.isEmpty(addressText)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Location TAG, Place Name = ", addressText);
                }
                BGUtils.updateLocationForMedia(location[0], addressText, getContentResolver(), latitude,
                        longitude);
                b = true;
            } else {
                // Fall back to the text the user typed
                BGUtils.updateLocationForMedia(location[0], location[1], getContentResolver(), latitude,
                        longitude);
                b = true;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mHandler.sendEmptyMessage(13);
            } else {
                mHandler.sendEmptyMessage(GlobalConfig.UNKNOWN_LOCATION);
            }
        }
    }

    /**
     * Static, so a queued check-in holds no reference to the activity.
     */
    static class createCheckinHelper implements Runnable {
        String checkinlog = null;
        ContentResolver contentResolver;

        createCheckinHelper(ContentResolver cr, String tumblerString ) {
            checkinlog = tumblerString;
            contentResolver = cr;
            }

        @Override
        public void run(){
            BGUtils.simpleTagCheckIn(contentResolver, 2, checkinlog);
        }
    }

    /**
     * Runs on the thread pool, then posts message 13 to the main handler, which refreshes the
     * view.
     */
    private class createDeleteHelper implements Runnable {
        String id = null;

        createDeleteHelper(String recdString) {
            id = recdString;
        }

        @Override
        public void run() {
            LocationCursorHelper.deleteLoc(mContentResolver, id);
            mHandler.sendEmptyMessage(13);
        }
    }

    /**
     * Builds mNonGeoUriList off the main thread, one stripped list per selected album that has a
     * cursor. Any failure clears the lists and returns false; other group types return false too.
     * onDestroy cancels the task, and the loop stops when cancelled.
     */
    private class GeoInfoHandlerTask extends AsyncTask<Void,Void,Boolean> {
        @Override
        protected void onPreExecute() {
                showDialog(BGUtils.REMOVE_GEO_DLG_ID);
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            boolean continueShare = true;
            mNonGeoUriList.clear();
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALBUM) {
                int[] selectedPositions;
                if (!isMultiSelectMode) {
                    selectedPositions = new int[1];
                    selectedPositions[0] = mSelectedPos;
                } else {
                    selectedPositions = mStackGroupAdapter.getSelectedList();
                }
                for (int selectedPosition : selectedPositions) {
                    if (isCancelled())
                        break;
                        String albumId = mStackGroupAdapter.getIdFromPosition(selectedPosition);
                        ArrayList<Uri> uriList = new ArrayList<Uri>();
                        TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(getApplicationContext());
                        Cursor c = albumMediaCursorHelper.createCursor(
                                20, mMimeTypeInclusion,
                                albumId,
                                null,
                                -1L,
                                -1L);
                    if (c != null) {
                        for (int x = 0; x < albumMediaCursorHelper.getCount(); x++) {
                            uriList.add(albumMediaCursorHelper.getUriFromCursor(x));
                        }
                        try {
                            mNonGeoUriList.add(GeoTaggingUtils.getLocInfoRemovedUri(StackGroup.this, uriList));
                        } catch (IllegalArgumentException ex) {
                                continueShare = false;
                            Logger.e(TAG, "IllegalArgumentException. Ex = "+ex);
                        } catch (IOException ex) {
                            continueShare = false;
                            Logger.e(TAG, "OutofMemory exception. Ex = "+ex);
                        }
                        if ( continueShare == false ) {
                            mNonGeoUriList.clear();
                            break;
                        }
                    }
                }
            }
            else {
                return false;
            }
            return continueShare;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                Message msg = Message.obtain();
                msg.arg1 = mSelectedPos;
                msg.what = ALBUM_SHARE_REQ_CODE;
                msg.obj = mShareType;
                mHandler.sendMessage(msg);
            } else {
                dismissDialog(BGUtils.REMOVE_GEO_DLG_ID);
                mIsRemGeoDlgShowing = false;
                Toast toast = Toast.makeText(StackGroup.this, R.string.not_enough_space, Toast.LENGTH_LONG);
                toast.show();
            }
        }

    }

    /**
     * Everything the next instance needs after a configuration change, including the open cursor,
     * which that instance reuses without re-querying.
     */
    private static class NonConfigData {

        Cursor NCDcursor = null;

        int NCDlastSelectedClickPos = 0;

        int NCDcurrentSortCriteria = 0;

        int NCDlastClickedPos;

        int NCDmGroupType;

        boolean NVDisMultiSelectMode;

        int[] NCDselected;

        int NCDcontentLocation;

        NonConfigData(int groupType, Cursor cursor, int lastSelectedClickPos,
                int lastClickedPos, boolean isMultiSelectMode, int[] selected , int contentLoc, int sortCriteria) {

            NCDcursor = cursor;
            NCDlastSelectedClickPos = lastSelectedClickPos;
            NCDlastClickedPos = lastClickedPos;
            NCDmGroupType = groupType;
            NVDisMultiSelectMode = isMultiSelectMode;
            NCDselected = selected;
            NCDcontentLocation = contentLoc;
            NCDcurrentSortCriteria = sortCriteria;
       }

    }
}
