/*
 * Shows a user's online albums, tags or locations, gathered from one or more content providers, as
 * a grid in portrait or as a 3D flow view in landscape. onCreate restores state from retained
 * non-configuration data or from intent extras and preferences, then builds the UI. onResume
 * registers the receivers, creates the cursor through createCursor, asks each checked provider for
 * its album count on a worker thread (RefreshContent) and builds the adapter in
 * startCreateViewProcess. Provider replies reach mOnlineContentReceiver, which filters them
 * through checkIfResponseForUs, marks per-provider flags in mProviderDetailsList and then fetches
 * albums or refreshes the view. Deletes run in DeleteSelectedAlbumsTask and report back through
 * DeleteCallBack, and most UI changes from callbacks and worker threads are funnelled through
 * mHandler.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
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
import com.motorola.cgallery.Dlna.IStackGroupPlugin;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.cmp.util.StringUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The implemented interfaces are the entry points other code calls back into: refreshScreen for
 * bitmap arrivals, NotifyFilterChange for search results, onDeleteProgress and onDeleteDone for
 * the delete task, and changeGroupType and bindUIElements for the hosting group. When hosted
 * inside an activity group, mResolverActivity redirects view lookup, content setting and retained
 * state to the parent activity.
 */
public class StackGroupOnline extends Activity implements ComplexActivity,
        BitmapRequester, VariableGrid, MotoFlowTransitionHostInterface,
        IFilterChangeCallback, SortBy , DeleteCallBack {

    /**
     * Used both as the log tag and as the name of the private SharedPreferences file that
     * initActivityData reads and onStop writes the last group type into.
     */
    private final static String TAG = BGUtils.getCGTag("StckGrpOnln");
    public static final MotoGalleryActivityGroup.ActivityInfo sActivityInfo = 
        new MotoGalleryActivityGroup.ActivityInfo(StackGroupOnline.class, StackGroupOnline.class.getSimpleName());

    /**
     * Handler message ids. They share one what-space with CHANGE_GROUP_TYPE (5),
     * CHANGE_SORT_CRITERIA (6) and CHANGE_NETWORK_CRITERIA (7) declared near the end, with the
     * literal cases 13 and 201, and with the GlobalConfig refresh ids, so a new id must not
     * collide with any of them.
     */
    static final int EXIT_ACTIVITY = 8;
    static final int RECREATE_VIEW = 10;
    static final int DELETE_COMPLETED = 12;
    /**
     * Dialog id for the indeterminate progress dialog shown while albums are deleted; it is shown
     * from delete() and removed on DELETE_COMPLETED, or in initActivityData when the task already
     * finished during recreation.
     */
    private static final int ALBUMS_DELETE_PROGRESS_DIALOG = 3;
    // dialog ids
    private static final int PROVIDER_VIEWBY_DLG_ID = 1;
    /**
     * The dialog ids 1, 2 and 3 are all dispatched in onCreateDialog and onPrepareDialog, so each
     * must stay distinct.
     */
    private static final int SORTBY_DLG_ID = 2;
    // request code for onActivityResult()
    static final int REQUEST_CODE = 1;
    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult;
     * REQUEST_SETUP_BLUR (9) is declared near the end.
     */
    static final int TAG_REQUEST_CODE = 2;
    static final int START_ACTIVITY_FOR_TIMELINE = 3;
    static final int ALBUM_REQUEST_CODE = 4;
    /**
     * Despite sitting with the request codes, this value is used only as a handler message:
     * RefreshContent posts it from its worker thread so the empty-content overlay is hidden on the
     * main thread.
     */
    static final int REQUEST_DATA_FROM_SERVER = 11;

    // needed for creating context menu
    protected MenuInflater mInflater;

    /**
     * When non-null, several paths skip the empty-content handling and the progress bar removal,
     * and both scroll listeners forward their events to it.
     */
    protected IStackGroupPlugin mIStackGroupPlugin;

    // The common adapter class for populating online views.
    // The actual implementation of album/tag/location populating
    // would be in AlbumOnlineAdapter
    protected AlbumOnlineAdapter mStackGroupOnlineAdapter;

    /**
     * The progress bar and the refresh icon are shown as alternatives: displayProgressBar hides
     * the refresh icon, and removeProgresBar shows it again unless multi-select is active.
     */
    protected ProgressBar mProgressBar;
    protected ImageView mRefreshContent;
    /**
     * Overlay used for every empty or setup screen (no albums, empty album, account setup); it is
     * hidden again whenever content is shown.
     */
    protected RelativeLayout mNoAlbums;

    private MotoFlowListAdapter mMotoFlowAdapter;

    /**
     * Window of list positions for which a finished bitmap triggers a refresh in portrait (see
     * refreshScreen). The scroll listeners and initActivityData keep it around the visible area.
     */
    private int mMinVisible = -1;
    private int mMaxVisible = 25;

    private MotoFlowViewHelper mMotoFlowViewHelper = null;

    /**
     * Empty adapter swapped into the flow view to clear it when nothing can be shown;
     * bBlankAdapterSet stops setMFVNullAdapter from swapping it in twice until a caller clears the
     * flag.
     */
    private BlankAdapter mBlankAdapter = null;
    private boolean bBlankAdapterSet = false;
    /**
     * Checkbox states of an open view-by dialog, carried across recreation in NonConfigData and
     * applied once in onPrepareDialog, which then clears the field.
     */
    private boolean[] mcheckedNetwork = null;

    /**
     * View-by dialog created once in onCreateDialog and reused afterwards; for friend albums it is
     * returned directly without rebuilding.
     */
    AlertDialog dialog = null;

    protected ImageView mTumbler = null;
    protected TextView mScreenTitle = null;
    protected TextView mGroupItemCount = null;
    /**
     * Titles shown in multi-select mode, indexed by getSpinnerPositionFromGroupType.
     */
    private String[] titleNameArray = null;

    private EditText mSearchText = null;
    /**
     * Search text restored from the saved state; in landscape onResume reopens the search box when
     * it is set and then clears it.
     */
    private String mFilterString = null;
    /**
     * Cursor taken over from the previous instance after a configuration change; createCursor
     * wraps it instead of querying again.
     */
    Cursor mCursor;

    protected CursorHelper mCursorHelper;

    // ListView
    GridView mGridView;

    // Spinner group title and icon button
    private Button mViewByButton = null;
    protected TextView mSpinnerText;
    /**
     * The parent activity when this one is hosted inside an activity group, otherwise this
     * activity itself; findViewById, setContentView and getLastNonConfigurationInstance all branch
     * on it.
     */
    private Activity mResolverActivity = null;

    // Delete specific Members
    private DeleteAlbumHelper deleteHelper = null;
    /**
     * Positions awaiting a delete confirmation, saved in onSaveInstanceState so onResume can
     * reopen the confirmation after recreation.
     */
    private int[] mposs = null;
    /**
     * The dialog currently showing a delete confirmation; onSaveInstanceState and onPause test
     * whether it is showing.
     */
    private Dialog mDialog = null;

    /**
     * When true and mDialog is null at the end of onResume, delete(mposs) is called again to
     * reopen the confirmation.
     */
    private boolean isDeleteDialogShowing = false;
    private boolean isSortByDialogShowing = false;
    /**
     * For friend albums: set after a full preparation of the view-by dialog and cleared by the
     * next preparation, which then returns early without resetting the adapter lists. The view-by
     * menu item clears it first, so a dialog opened from the menu is fully prepared.
     */
    private boolean mIsDialogrepeated = false;
    /**
     * True while the view-by dialog is up; onRetainNonConfigurationInstance then captures its
     * checkbox states.
     */
    private boolean isProviderViewByShowing = false;

    // Current layout spec which acts as the base values for various aspects
    // of the album grid which depend on the current metrics
    protected LayoutSpec mCurrentSpec = null;
    // divider
    protected ImageView mDivider = null;
    // Flag to set the fact that its a new adapter, in use by MotoFlowView
    private boolean bIsNewAdapter = false;
    /**
     * While true, clicks toggle selection, the context menu is suppressed, the title count is left
     * alone and the header shows the selection counter.
     */
    protected boolean isMultiSelectMode = false;
    /**
     * Controls whether the landscape view-by button is shown and wired up in initActivityUI.
     */
    private boolean isViewByApplicable = false;

    /**
     * These flags make onPause unregister only receivers that were registered, since unregistering
     * an unregistered receiver throws IllegalArgumentException.
     */
    private boolean mIsSDCardRegistered = false;
    private boolean mIsOnlineDataRegistered = false;
    /**
     * One entry per provider and account. isChecked picks the providers that are shown, while
     * isCountReceived and isAlbumReceived record which replies have arrived. RefreshContent and
     * the view-by OK handler both lock on this list.
     */
    private ArrayList<ProviderDetailsOptions> mProviderDetailsList = null;
    NetworkListAdapter networkListAdapter = null;
    /**
     * Starts at -1, is read from the extras with a default of 2, and is passed on to slideshow
     * specs and the detail view.
     */
    private int mContentLocation = -1;
    protected String mGroupTitle = null;
    protected int mGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    /**
     * onResume compares this with mGroupType. A mismatch means the group type changed since the
     * view was built, so the cursor helper and adapter are torn down and rebuilt.
     */
    private int mPrevGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    /**
     * Positions use -1 for none. getSelectionPosition falls back from the last selected position
     * to the last clicked one.
     */
    int mLastClickedPos = -1;
    int mLastSelectedPos = -1;
    protected int mCurrentLongClickedPos = -1;

    /**
     * Sort criteria passed to createCursor; it comes from the extras (default: by date) or from
     * NonConfigData, and changeSortType updates it.
     */
    int mCurrentSortCriteria = 0;

    int mFocusId = -1;
    /**
     * While true, cursor teardown skips closeCursor because the cursor has been handed to the next
     * instance through NonConfigData. onResume clears it before it creates a new cursor.
     */
    boolean isOrientationChange = false;

    /**
     * Sum of the album counts reported by providers since the last forced refresh;
     * handleActionUpdateAlbumCount shows the no-albums screen when it stays 0 after every count
     * has arrived.
     */
    private long mTotalOnlineAlbumCount = 0;
    /**
     * Set by the flow view long-press listeners so that onCreateContextMenu keeps
     * mCurrentLongClickedPos instead of resetting it to -1.
     */
    private boolean motoFlowLongPress = false;

    long mContactId = -1;

    /**
     * Set by mAlbumUpdateReceiver; onResume then requeries and refreshes, so the update waits
     * until the screen is visible.
     */
    private boolean mAlbumRefreshRequired = false;

    /**
     * Set when a delete is confirmed and cleared on DELETE_COMPLETED. It survives recreation, so
     * onResume requeries while a delete is still pending.
     */
    private boolean isCursorRequeryNeeded = false;

    /**
     * Survives recreation through NonConfigData; initActivityData points its callback at the new
     * instance.
     */
    private DeleteSelectedAlbumsTask mDeleteAlbumsTask = null;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays active while paused; it
     * only sets a flag, and onResume does the requery.
     */
    private BroadcastReceiver mAlbumUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.motorola.blur.blurgallery.UPDATE_ALBUM_COVER".equals(intent.getAction())) {
                mAlbumRefreshRequired = true;
            }
        }
    };

    private static final String IS_SORTBY_SHOWING = "is_groupby_showing";
    /**
     * Read by isIdle. Both scroll listeners write it: the grid one maps its cases, and the flow
     * view one stores the raw state.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mScrollDirty = false;

    /**
     * Grid scroll listener. It keeps the bitmap refresh window and the last selected position in
     * step with what is visible, and forwards events to the plugin.
     */
    AbsListView.OnScrollListener mGridViewScrollListener = new AbsListView.OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            mLastSelectedPos = firstVisibleItem;

            // Pads the visible range by three rows of positions; for example, a first visible item
            // of 10 with 12 visible gives a window of 7 to 25.
            mMinVisible = firstVisibleItem - 3;
            mMaxVisible = firstVisibleItem + visibleItemCount + 3;

            // call plug-in
            if (mIStackGroupPlugin != null) {
                mIStackGroupPlugin.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case SCROLL_STATE_IDLE:
                mScrollState = SCROLL_STATE_IDLE;
                if (mIStackGroupPlugin == null) {
                }
                // Reaching idle clears the dirty flag, so onResume skips its extra refresh.
                mScrollDirty = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mScrollState = SCROLL_STATE_TOUCH_SCROLL;
                break;
            case SCROLL_STATE_FLING:
                mScrollState = SCROLL_STATE_FLING;
                break;
            default:
                break;
            }
        }
    };

    // handler for time consuming event like scrolling, user touch events
    public Handler mHandler = new Handler() {
        /*
         * (non-Javadoc)
         * 
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {

            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "mHandler()::handleMessage()::Msgid = ", msg.what);

            switch (msg.what) {

            case CHANGE_GROUP_TYPE:
                // Rebuilds the cursor and the view for the current mGroupType.
                changeGroupType();
                break;
            case CHANGE_SORT_CRITERIA:
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "CHANGE_SORT_CRITERIA");
                // changeSortOrder already refreshes or rebuilds the view; the extra refresh here
                // also updates the title count.
                changeSortOrder();
                refreshAdapterView(-1);
                break;
            case CHANGE_NETWORK_CRITERIA:
                // Posted by the view-by OK button after the checkbox states are copied into
                // mProviderDetailsList.
                changeNetworkSelection();
                break;

            case EXIT_ACTIVITY:
                finish();
                break;

            case GlobalConfig.REFRESH_VIEW: // refresh view
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "REFRESH_VIEW");
                StackGroupOnline.this.refreshAdapterView(-1);
                break;
            case GlobalConfig.REFRESH_WIDGET: // refresh widget
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "REFRESH_WIDGET");
                // Posted by refreshScreen when a bitmap arrives. It is ignored while paused, and
                // onPause also drops any that are queued. arg1 is the list position in landscape
                // and -1 in portrait, though refreshAdapterView only logs it.
                if (!mIsPaused)
                    StackGroupOnline.this.refreshAdapterView(msg.arg1);
                break;
            case RECREATE_VIEW:
                startCreateViewProcess();
                break;
            case REQUEST_DATA_FROM_SERVER:
                // Hides the empty overlay on the main thread while a live count request is
                // outstanding.
                mNoAlbums.setVisibility(View.GONE);
                break;
            case DELETE_COMPLETED:
                if (!mIsDestroyed) {
                    StackGroupOnline.this
                            .removeDialog(ALBUMS_DELETE_PROGRESS_DIALOG);
                    // The requery itself already happened on each progress message (case 13), so
                    // only the flag is cleared here.
                    isCursorRequeryNeeded = false;
                    // onDeleteDone sets arg1 to 1 when at least one album could not be deleted;
                    // the toast is skipped while paused.
                    int deleteStatus = msg.arg1;
                    if (deleteStatus == 1 && !mIsPaused) {
                        Toast.makeText(StackGroupOnline.this,
                                R.string.default_album_cant_delete,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 13: // delete progress
            case 201: // media store changed
                if (!mIsDestroyed) {
                    // Selections are positions, and the requery below shifts them, so multi-select
                    // is ended first.
                    if (isMultiSelectMode) {
                        StackGroupOnline.this.stopMultiSelectMode();
                    }

                    StackGroupOnline.this.mCursorHelper.requery();
                    StackGroupOnline.this.refreshAdapterView(-1);
                    StackGroupOnline.this
                            .populateScreenTitleCount(StackGroupOnline.this.mCursorHelper
                                    .getCount());

                }
                break;
            default:
                break;
            }
        }

    };

    // set once the activity is destroyed so that late messages are ignored
    private boolean mIsDestroyed = false;

    /**
     * Filters the adapter on each text change while the search box is visible. The filter reports
     * its result to NotifyFilterChange through mActivityCallback.
     */
    private TextWatcher mFilterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "afterTextChanged");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Locks on the activity, the same monitor used by refreshAdapterView and
            // NotifyFilterChange, so a filter update and a refresh do not interleave.
            synchronized (StackGroupOnline.this) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, " onTextChanged ");
                }
                if (mSearchText.getVisibility() == View.VISIBLE) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "handleTextUpdates ", s);
                    }
                    if (mStackGroupOnlineAdapter != null) {
                        Filter filter = mStackGroupOnlineAdapter
                                .getFilter(mActivityCallback);
                        if (filter != null) {
                            filter.filter(s);
                            // Filter mode is on for any non-empty text; in that mode
                            // refreshAdapterView shows a zero count instead of the no-content
                            // screen when nothing matches.
                            mStackGroupOnlineAdapter.setFilterMode(TextUtils
                                    .isEmpty(s) ? false : true);
                        }
                        // The stored positions refer to the unfiltered list, so they are reset
                        // whenever the filter changes.
                        mCurrentLongClickedPos = -1;
                        mLastClickedPos = -1;
                        mLastSelectedPos = -1;

                        if (isMultiSelectMode) {
                            stopMultiSelectMode();
                        }
                    }
                }
            }
        }
    };

    /**
     * Set to this activity in onCreate and handed to getFilter, so filter results come back
     * through NotifyFilterChange.
     */
    private IFilterChangeCallback mActivityCallback;

    /** SD card status receiver */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BGUtils.isSDCardRemoved(action)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG,
                            "onReceive()"
                                    + "::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                }
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                } else if (mMotoFlowViewHelper != null) {
                    // remove the 3D widget
                    mMotoFlowViewHelper.onPause();
                }
                Intent NoSDCardintent = new Intent(
                        "com.motorola.mmcommon.MassStorageUnavailable");
                try {
                    startActivityForResult(NoSDCardintent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "By default just show toast");
                }
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
            }

        }
    };

    /**
     * Registered in onResume and unregistered in onPause. Each reply is first passed through
     * checkIfResponseForUs, which both filters it and records on the matching provider entry which
     * kind of reply arrived.
     */
    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mOnlineContentReceiver()::action=", action);
            }

            if (!StackGroupOnline.this.checkIfResponseForUs(intent)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG,
                            "mOnlineContentReceiver()::Response not for us()");
                }
                return;
            }

            if (action.equals("com.motorola.blur.myalbums.UPDATE_ALBUMS")) {
                handleActionUpdateAlbum(intent);
            }

            else if (action.equals("com.motorola.blur.myalbums.UPDATE_ALBUMS_COUNT")) {
                handleActionUpdateAlbumCount(intent);
            }

            else if (action.equals("com.motorola.blur.myalbums.UPDATE_TAGS")) {
                handleActionUpdateTags(intent);
            }

            else if (action.equals("com.motorola.blur.myalbums.UPDATE_PHOTOS")) {
                handleActionUpdatePhotos(intent);
            }
        }
    };

    /**
     * Grid item click listener
     */
    private AdapterView.OnItemClickListener mGridItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                long id) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "onItemClick()::position=", position, "id=", id);

            // Grid and flow view clicks share handleItemClick, so the two orientations behave the
            // same.
            handleItemClick(position);

        }
    };

    private AdapterView.OnItemSelectedListener mGridItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View v, int position,
                long id) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "onItemSelected()::position=", position);

            // Grid selection and flow view centring share handleItemSelected.
            handleItemSelected(position);
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /** MotoFlowView's Item Click Listener */
    private MotoFlowView.OnItemClickListener mMotoFlowItemClickListener = new MotoFlowView.OnItemClickListener() {
        public void onItemClick(int position) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.d(TAG, "onItemClick:: pos=", position);

            handleItemClick(position);
        }
    };

    /** MotoFlowView's Item LongClick Listener */
    private MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener = new MotoFlowView.OnItemLongClickListener() {
        public void onItemLongClick(int position) {
            // Only the centred item opens the context menu; the flag tells onCreateContextMenu to
            // keep this position.
            if ((mMotoFlowViewHelper != null)
                    && (mMotoFlowViewHelper.getMainItemIndex() == position)) {
                mCurrentLongClickedPos = position;
                motoFlowLongPress = true;
                mMotoFlowViewHelper.showContextMenu();
            }
        }
    };

    /** MotoFlowView's Item Centered Listener */
    private MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener = new MotoFlowView.OnItemCenteredListener() {
        public void onItemCentered(int position) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "onItemCentered:: pos=", position);

            handleItemSelected(position);
        }
    };

    /** MotoFlowView's Item Long Press Listener */
    private MotoFlowView.OnItemLongPressListener mMotoFlowLongPressListener = new MotoFlowView.OnItemLongPressListener() {
        public void onItemLongPress(int position) {
            // Same handling as the item long-click listener; this is the instance passed to
            // initListeners as the long-press listener.
            if ((mMotoFlowViewHelper != null)
                    && (mMotoFlowViewHelper.getMainItemIndex() == position)) {
                mCurrentLongClickedPos = position;
                motoFlowLongPress = true;
                mMotoFlowViewHelper.showContextMenu();
            }
        }
    };

    /**
     * Returns true, which marks any long click it receives as consumed.
     */
    private View.OnLongClickListener mMotoFlowLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {

            return true;
        }
    };

    private View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            // Routes the flow view's context menu to the activity's own onCreateContextMenu, so
            // both views get the same menu.
            StackGroupOnline.this.onCreateContextMenu(menu, v, menuInfo);
        }
    };

    /** MotoFlowView's Item Long Press Listener */
    private MotoFlowView.OnItemLongPressListener mMotoFlowItemLongPressListener = new MotoFlowView.OnItemLongPressListener() {
        public void onItemLongPress(int position) {
            if ((mMotoFlowViewHelper != null)
                    && (mMotoFlowViewHelper.getMainItemIndex() == position)) {
                mCurrentLongClickedPos = position;
                motoFlowLongPress = true;
                mMotoFlowViewHelper.showContextMenu();
            }
        }
    };

    private MotoFlowView.OnScrollListener mMotoFlowScrollListener = new MotoFlowView.OnScrollListener() {
        public void onScrollStateChanged(MotoFlowView flowView, int scrollState) {

            // Stores the raw flow view state; isIdle compares it with the grid's idle constant.
            mScrollState = scrollState;
            switch (scrollState) {
            case 0: // idle
                if (!mIsDestroyed && mIStackGroupPlugin == null) {
                }
                break;
            default:
                break;
            }
        }

        public void onScroll(MotoFlowView flowView, int position) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onScroll()::", position);
            }

            mLastSelectedPos = position;

            // The flow view reports one centred position, so the refresh window is set around it;
            // for example, centre 10 gives 6 to 15.
            mMinVisible = position - 4;
            mMaxVisible = position + 5;

            // call plug-in
            if (mIStackGroupPlugin != null) {
                int totalItemCount = mCursorHelper.getCount();
                int firstVisibleItem = 0;
                int visibleItemCount = 0;

                // Turns the centred position into a five-item window ending at it: position 8
                // gives first 4 and count 5, while position 3 gives first 0 and count 3.
                if (position >= 0 && position < 5) {
                    firstVisibleItem = 0;
                    visibleItemCount = position;
                } else {
                    firstVisibleItem = position + 1 - 5;
                    visibleItemCount = 5;
                }

                mIStackGroupPlugin.onScroll(flowView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }

    };

    /**
     * Registered on each new adapter in startCreateViewProcess and unregistered before any adapter
     * is cleaned, so the flow view follows adapter changes.
     */
    private DataSetObserver mStackGroupOnlineDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // this is for updating the view for external content change -
            // like MTP sync, photos on sd card etc.
            if (mMotoFlowViewHelper != null)
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();

        }
    };

    /**
     * When false, bindMainFrameElements hides the flow view and shows the no-albums screen; it is
     * cleared by every empty-screen path.
     */
    protected boolean mMotoFlowVisibility = true;
    /**
     * Starts true, so the activity counts as paused until the first onResume.
     */
    private boolean mIsPaused = true;

    /**
     * Builds the adapter if none exists yet; otherwise it shows the no-content screen for an empty
     * unfiltered cursor, or it syncs the refresh icon and divider with the progress bar, hides the
     * overlay, notifies the active view and updates the title count. The position argument is only
     * logged.
     */
    protected synchronized void refreshAdapterView(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "refreshAdapterView()  position=", position);

        if (!mIsDestroyed) {

            if (mStackGroupOnlineAdapter == null) {
                startCreateViewProcess();
                return;
            }

            mMotoFlowVisibility = true;

            if (mIStackGroupPlugin == null && mCursorHelper != null
                    && mCursorHelper.getCount() == 0) {
                if (!mStackGroupOnlineAdapter.getFilterMode()) {
                    handleNoContent();
                    return;
                }else {
                    populateScreenTitleCount(0);
                }
            }
            // The refresh icon and divider are shown only when not in multi-select and no progress
            // bar is visible.
            if (!isMultiSelectMode && mProgressBar.getVisibility() != View.VISIBLE) {
                if (mDivider != null)
                    mDivider.setVisibility(View.VISIBLE);

                if (mRefreshContent != null)
                    mRefreshContent.setVisibility(View.VISIBLE);
            } else {
                if (mDivider != null)
                    mDivider.setVisibility(View.GONE);

                if (mRefreshContent != null) {
                    mRefreshContent.setVisibility(View.GONE);
                }
            }

            if (mNoAlbums != null && mNoAlbums.getVisibility() == View.VISIBLE)
                mNoAlbums.setVisibility(View.GONE);

            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            } else {
                mStackGroupOnlineAdapter.notifyDataSetChanged();
            }

            if (mCursorHelper != null)
                populateScreenTitleCount(mCursorHelper.getCount());
            else
                populateScreenTitleCount(0);
        }

        // This runs even after destruction, so the selection counter is updated whenever
        // multi-select is on.
        if (isMultiSelectMode)
            populateMultiSelectCounter(mStackGroupOnlineAdapter
                    .getSelectedCount());

    }

    protected void removeProgresBar() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "removeProgresBar()");
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        // The refresh icon comes back only outside multi-select, where the header shows the
        // selection counter.
        if (mRefreshContent != null && !isMultiSelectMode) {
                if (mDivider != null)
                    mDivider.setVisibility(View.VISIBLE);
                mRefreshContent.setVisibility(View.VISIBLE);
        }
    }

    private void displayProgressBar() {
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.VISIBLE);
        if (mRefreshContent != null)
            mRefreshContent.setVisibility(View.GONE);
    }

    /**
     * Decides whether a provider broadcast belongs to the current selection. UPDATE_PHOTOS matches
     * only when the provider list is empty. Other actions match the first checked entry whose
     * provider and user id match, ignoring case; a null user id in the reply matches only an entry
     * whose user id is also null. On a match the entry is marked as having its count or its
     * albums, whatever the reply's status.
     */
    private boolean checkIfResponseForUs(Intent intent) {
        ProviderUtils.ResponseHolder responseHolder = (ProviderUtils.ResponseHolder) intent
                .getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "checkIfResponseForUs()::providerUserId=",
                    responseHolder.providerUserId,
                    " provider=" + responseHolder.provider);
        }
        boolean isResponseForUs = false;
        String action = intent.getAction();
        if ("com.motorola.blur.myalbums.UPDATE_PHOTOS".equals(action)) {
            // ACTION_UPDATE_PHOTOS is only ours when no provider is selected
            if (mProviderDetailsList.size() == 0) {
                isResponseForUs = true;
            }
        } else {
            for (int i = 0; i < mProviderDetailsList.size(); i++) {
                ProviderDetailsOptions providerOptions = mProviderDetailsList
                        .get(i);
                if (providerOptions.isChecked == false) {
                    continue;
                }
                if (responseHolder.providerUserId == null) {
                    if (providerOptions.providerUserId == null
                            && providerOptions.provider
                                    .equalsIgnoreCase(responseHolder.provider)) {
                        isResponseForUs = true;
                    }
                } else if (providerOptions.providerUserId
                        .equalsIgnoreCase(responseHolder.providerUserId)
                        && providerOptions.provider
                                .equalsIgnoreCase(responseHolder.provider)) {
                    isResponseForUs = true;
                }
                if (isResponseForUs) {
                    if ("com.motorola.blur.myalbums.UPDATE_ALBUMS_COUNT".equals(action)) {
                        mProviderDetailsList.get(i).isCountReceived = true;
                    } else if ("com.motorola.blur.myalbums.UPDATE_ALBUMS".equals(action)) {
                        mProviderDetailsList.get(i).isAlbumReceived = true;
                    }
                    break;
                }
            }

        }

        return isResponseForUs;
    }

    /**
     * Unchecked providers are ignored, so an empty list or one with nothing checked counts as
     * fully fetched.
     */
    private boolean areAllProvidersCountFetched() {
        boolean allFeched = true;
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            ProviderDetailsOptions providerOptions = mProviderDetailsList
                    .get(i);
            if (providerOptions.isChecked) {
                if (!providerOptions.isCountReceived) {
                    allFeched = false;
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG,
                                "areAllProvidersCountFetched()::provider left=",
                                providerOptions.provider);
                    break;
                }
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "areAllProvidersCountFetched()::allFeched=",
                    allFeched);
        }
        return allFeched;
    }

    /**
     * Like areAllProvidersCountFetched, but for album replies; handleNoContent and
     * handleActionUpdateAlbum use it to wait for slower providers.
     */
    private boolean areAllProvidersAlbumFetched() {
        boolean allFeched = true;
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            ProviderDetailsOptions providerOptions = mProviderDetailsList
                    .get(i);
            if (providerOptions.isChecked) {
                if (!providerOptions.isAlbumReceived) {
                    allFeched = false;
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG,
                                "areAllProvidersAlbumFetched()::provider left=",
                                providerOptions.provider);
                    break;
                }
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "areAllProvidersAlbumsFetched()::allFeched=",
                    allFeched);
        }
        return allFeched;
    }

    /**
     * Returns 0 for any intent.
     */
    private int getCachedAlbumCountForProvider(Intent intent) {
        return 0;
    }

    /**
     * Uses the same matching rule as checkIfResponseForUs and returns null when no checked entry
     * matches.
     */
    private ProviderDetailsOptions getProviderDetailsOptions(Intent intent) {
        ProviderDetailsOptions options = null;
        ProviderUtils.ResponseHolder responseHolder = (ProviderUtils.ResponseHolder) intent
                .getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            options = mProviderDetailsList.get(i);
            if (options.isChecked) {
                if ((responseHolder.providerUserId == null ? options.providerUserId == null
                        && options.provider
                                .equalsIgnoreCase(responseHolder.provider)
                        : options.providerUserId
                                .equalsIgnoreCase(responseHolder.providerUserId)
                                && options.provider
                                        .equalsIgnoreCase(responseHolder.provider)))
                    return options;
            }
        }
        return null;
    }

    private void handleActionUpdatePhotos(Intent intent) {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "()::handleActionUpdatePhotos");
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
        if (status.equals("SUCCESS")) {
            // Adds any newly supported providers before the cursor is built, so their content is
            // included.
            setProviderDetailsList();
            // A cursor is rebuilt only when there is none or it is empty; a populated cursor is
            // just refreshed below.
            if ((mCursorHelper == null || mCursorHelper.getCount() == 0)) {
                boolean ret = createCursor();

                if (ret == false) {
                    return;
                }
            }
            refreshAdapterView(-1);

        }
    }

    private void handleActionUpdateTags(Intent intent) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "()::handleActionUpdateTags");
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "mOnlineContentReceiver()::status=", status);
        }
        if (status.equals("SUCCESS")) {
            if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                mCursorHelper.requery();
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "mOnlineContentReceiver()::mCursorHelper::count=",
                            mCursorHelper.getCount());
                refreshAdapterView(-1);

            }
        } else {
            // On failure, the no-content screen is shown only if the current cursor is already
            // empty.
            if (mCursorHelper != null && mCursorHelper.getCount() == 0)
                handleNoContent();
        }

    }

    /**
     * Adds the reported count to the running total. A non-zero count leads to an album request; a
     * zero count marks the provider's albums as received, since there is nothing to fetch. Once
     * every checked provider has reported, a total of 0 shows the no-albums screen.
     */
    protected void handleActionUpdateAlbumCount(Intent intent) {

        ProviderUtils.ResponseHolder responseHolder = (ProviderUtils.ResponseHolder) intent
                .getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "mOnlineContentReceiver()::ACTION_UPDATE_ALBUMS_COUNT::",
                    "providerUserId=", responseHolder.providerUserId,
                    " provider=", responseHolder.provider);

        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "mOnlineContentReceiver()::status=", status);
        }
        if (status.equals("SUCCESS")) {

            int tempCount = intent.getIntExtra("com.motorola.cgallery.myalbums.album_count", 0);

            mTotalOnlineAlbumCount += tempCount;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mOnlineContentReceiver()::tempCount=", tempCount,
                        " mTotalOnlineAlbumCount=", mTotalOnlineAlbumCount);
            }

            // Returning here, before any adapter exists, skips the completion checks below; they
            // run again when a later reply arrives.
            if (tempCount != 0) {
                if (mStackGroupOnlineAdapter == null) {
                    getAlbumsLive(getProviderDetailsOptions(intent));
                    return;
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "mTotalOnlineAlbumCount=",
                            mTotalOnlineAlbumCount, " CurrentCount=",
                            mStackGroupOnlineAdapter.getCount());
                }
                removeProgresBar();

                // getCachedAlbumCountForProvider returns 0 and tempCount is non-zero here, so this
                // branch is entered on every non-zero count.
                if (tempCount != getCachedAlbumCountForProvider(intent)) {

                    boolean isAlbumRetrieved = getAlbumsLive(getProviderDetailsOptions(intent));
                    // The progress bar is shown only when a request was actually sent, that is,
                    // when the provider is checked and its albums are not yet received.
                    if (isAlbumRetrieved)
                        displayProgressBar();

                }
            } else {
                // Nothing to fetch for this provider, so it is marked received, which lets
                // areAllProvidersAlbumFetched become true.
                getProviderDetailsOptions(intent).isAlbumReceived = true;
                removeProgresBar();
            }

            // For example, two checked providers reporting 0 and 0 give a total of 0 once both
            // counts are in, so the no-albums screen replaces the progress bar.
            if (areAllProvidersCountFetched() && mTotalOnlineAlbumCount == 0) {
                removeProgresBar();
                showNoAlbums();
                mMotoFlowVisibility = false;
            }
            if (mMotoFlowViewHelper != null) {
                if (areAllProvidersCountFetched())
                    mMotoFlowViewHelper.setVisibility(View.VISIBLE);
            }
        } else {
            // A failed reply still marked the provider's count as received in
            // checkIfResponseForUs, so it can complete the set here.
            if (areAllProvidersCountFetched()) {
                removeProgresBar();
            
                if (mTotalOnlineAlbumCount == 0){
                	showNoAlbums();
                	mMotoFlowVisibility = false;
                }
            	
            }
            Toast.makeText(this, R.string.toast_genericerror,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requeries the album cursor once a provider's albums have arrived. While the cursor is empty,
     * the empty screen waits until every checked provider has replied.
     */
    private void handleActionUpdateAlbum(Intent intent) {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "()::handleActionUpdateAlbum");

        ProviderUtils.ResponseHolder responseHolder = (ProviderUtils.ResponseHolder) intent
                .getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
        String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "mOnlineContentReceiver()::status=", status);
        }

        // The overlay is hidden while the reply is handled and shown again only if the result is
        // still empty.
        if (mNoAlbums != null && mNoAlbums.getVisibility() == View.VISIBLE)
            mNoAlbums.setVisibility(View.INVISIBLE);

        if (status.equals("SUCCESS")) {

            if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                mCursorHelper.requery();
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "mOnlineContentReceiver()::mCursorHelper::count=",
                            mCursorHelper.getCount());
                if (mCursorHelper.getCount() == 0) {
                    // Some providers have not replied yet, so the empty screen is not shown.
                    if (areAllProvidersAlbumFetched()) {
                        removeProgresBar();
                        showEmptyAlbum();
                        mMotoFlowVisibility = false;
                    }
                } else {
                    removeProgresBar();
                    refreshAdapterView(-1);
                }
            }
        } else {

            if (areAllProvidersAlbumFetched() && mCursorHelper != null
                    && mCursorHelper.getCount() == 0) {
                removeProgresBar();
                showEmptyAlbum();
                mMotoFlowVisibility = false;
            }
            Toast.makeText(this, R.string.toast_genericerror,
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on the thread pool because it queries the content resolver. For each checked provider
     * it reads the cached fetch time of the all-albums count; if there is none, or it is older
     * than eight hours, or a refresh is forced, the provider's count flag is reset and a live
     * count is requested. The list is locked for the whole pass, like the view-by OK handler.
     */
    private class RefreshContent implements Runnable {
        boolean mForceRefresh;
        Handler mHandler;

        RefreshContent(boolean forceRefresh, Handler handler) {
            mForceRefresh = forceRefresh;
            mHandler = handler;
        }

        public void run() {
            if (mProviderDetailsList != null) {
                synchronized (mProviderDetailsList) {
                    for (int i = 0; i < mProviderDetailsList.size(); i++) {
                        ProviderDetailsOptions providerDetailsOptions = mProviderDetailsList
                                .get(i);
                        if (providerDetailsOptions.isChecked) {
                            Cursor c = ProviderUtils.getFetchCount(
                                    getContentResolver(),
                                    providerDetailsOptions.provider,
                                    providerDetailsOptions.providerUserId, null,
                                    null, "providerAllAlbum");
                            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                                long fetchTime = c.getLong(c
                                        .getColumnIndex("fetch_time"));
                                // For example, a count fetched nine hours ago gives a diff of
                                // 32,400,000 ms, above the 28,800,000 ms threshold, so it is
                                // fetched again.
                                long diff = System.currentTimeMillis()
                                        - fetchTime;
                                // Not considering updates from broadcast
                                // intents as
                                // in some scenarios intents wont be
                                // delivered.
                                if (mForceRefresh) {
                                    // Long.MAX_VALUE is above any threshold, so a forced refresh
                                    // always asks the server.
                                    diff = Long.MAX_VALUE;
                                }
                                // refetch when the cached count is older than 8 hours
                                if (diff > AlarmManager.INTERVAL_HOUR * 8) {
                                    // Reset before the request so that areAllProvidersCountFetched
                                    // waits for the new reply.
                                    providerDetailsOptions.isCountReceived = false;
                                    ProviderUtils
                                            .getAlbumCountLive(
                                                    StackGroupOnline.this,
                                                    providerDetailsOptions.provider,
                                                    providerDetailsOptions.providerUserId,
                                                    null);
                                    if (Logger.isLoggable(TAG, Log.DEBUG))
                                        Logger.i(TAG,
                                                "getAlbumCountLive()::"
                                                        + " getting all albums for ",
                                                providerDetailsOptions.provider);
                                    // UI changes are posted to the handler because this runs off
                                    // the main thread.
                                    mHandler.sendEmptyMessage(REQUEST_DATA_FROM_SERVER);
                                } else {
                                    if (Logger.isLoggable(TAG, Log.DEBUG))
                                        Logger.i(TAG,
                                                "getAlbumCountLive()::"
                                                        + " will use cache for ",
                                                providerDetailsOptions.provider);
                                }
                            } else {
                                // No cached row exists, so the count is always requested live.
                                providerDetailsOptions.isCountReceived = false;
                                ProviderUtils.getAlbumCountLive(
                                        StackGroupOnline.this,
                                        providerDetailsOptions.provider,
                                        providerDetailsOptions.providerUserId,
                                        null);
                                if (Logger.isLoggable(TAG, Log.DEBUG))
                                    Logger.i(TAG, "getAlbumCountLive()::"
                                            + " getting all albums for ",
                                            providerDetailsOptions.provider);
                                mHandler.sendEmptyMessage(REQUEST_DATA_FROM_SERVER);
                            }
                            // Closed in both branches once the fetch time has been read.
                            if (c != null) {
                                c.close();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the cover-update receiver, resolves the hosting activity, then loads data before
     * building the UI, because initActivityUI depends on mGroupType and on the provider list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerReceiver(mAlbumUpdateReceiver, new IntentFilter(
                "com.motorola.blur.blurgallery.UPDATE_ALBUM_COVER"));

        // getParent() is non-null when this activity runs inside an activity group.
        mResolverActivity = getParent();
        if (mResolverActivity == null) {
            mResolverActivity = this;
        }

        initActivityData(savedInstanceState);
        initActivityUI();
        // This variable is set so we can restrict the filter callbacks
        // to just those made directly from the onscreen textbox
        mActivityCallback = this;
        titleNameArray = getResources().getStringArray(
                R.array.cg_stackview_web_album_views);
    }

    /**
     * Called from onCreate() To initialize the UI
     */
    protected void initActivityUI() {
        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
            mOrientation = getResources().getConfiguration().orientation;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "initActivityUI() mOrientation=", mOrientation);
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.singlegroup_layout);
                mTumbler = (ImageView) findViewById(R.id.tumbler);
                mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
                mProgressBar.setVisibility(View.GONE);
                mRefreshContent = (ImageView) findViewById(R.id.refresh);
                // The refresh button clears every album flag so that getAlbumsLive requests again,
                // then starts a forced count fetch.
                mRefreshContent.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                    	for(int i=0 ; i<mProviderDetailsList.size() ; i++){
                            mProviderDetailsList.get(i).isAlbumReceived = false;
                    	}
                        displayProgressBar();
                        // Though this api checks if it needs to go to the
                        // server again,
                        // forcefully make it do it again as the caller has
                        // asked for it.
                        getAlbumCountLive(true);
                    }
                });
                mMotoFlowViewHelper = new MotoFlowViewHelper();
                if (mMotoFlowViewHelper != null) {
                    mMotoFlowViewHelper
                            .init((MotoFlowView) findViewById(R.id.threed_widget));
                }
                mScreenTitle = (TextView) findViewById(R.id.group_title);
                mGroupItemCount = (TextView) findViewById(R.id.group_title_count);
                mViewByButton = (Button) findViewById(R.id.ic_control_view_by);
                if (true == isViewByApplicable) {
                    mViewByButton.setVisibility(View.VISIBLE);
                    mViewByButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            bBlankAdapterSet = false;
                            setMFVNullAdapter();
                            showDialog(PROVIDER_VIEWBY_DLG_ID);
                        }
                    });
                }
                if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                    mSpinnerText = (TextView) findViewById(R.id.spinner_text);
                    if (mSpinnerText != null) {
                        mSpinnerText.setVisibility(View.VISIBLE);

                        if (mTumbler != null) {
                            mTumbler.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The blank adapter must exist before the flow view is set up. No content adapter
                // exists yet at this point, so initMotoFlowViewHelper sets bIsNewAdapter and the
                // real adapter is installed later.
                mNoAlbums = (RelativeLayout) findViewById(R.id.no_images);
                mBlankAdapter = new BlankAdapter(this);
                initMotoFlowViewHelper();
            } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Portrait");
                }
                setContentView(R.layout.singlegroup_layout);

                // Initialization
                mTumbler = (ImageView) findViewById(R.id.tumbler);
                mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
                mProgressBar.setVisibility(View.GONE);
                mRefreshContent = (ImageView) findViewById(R.id.refresh);
                mDivider = (ImageView) findViewById(R.id.divider);
                mDivider.setVisibility(View.VISIBLE);
                mScreenTitle = (TextView) findViewById(R.id.list_name);
                mGroupItemCount = (TextView) findViewById(R.id.list_num);
                mGridView = (GridView) findViewById(R.id.cg_single_group_grid);
                // Needs mGridView to be assigned first.
                changeGridLayout();
                if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                    mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
                    if (mSpinnerText != null) {
                        mSpinnerText.setVisibility(View.VISIBLE);

                        if (mTumbler != null) {
                            mTumbler.setVisibility(View.VISIBLE);
                        }
                    }
                } else {

                    // Friend albums switch to the short header and point the title, count,
                    // progress, refresh and divider fields at its views, so later updates land
                    // there.
                    RelativeLayout stackHeader = (RelativeLayout) findViewById(R.id.stack_header);
                    stackHeader.setVisibility(View.GONE);
                    RelativeLayout shortHeader = (RelativeLayout) findViewById(R.id.short_header);
                    shortHeader.setVisibility(View.VISIBLE);
                    mScreenTitle = (TextView) findViewById(R.id.item_name);
                    mGroupItemCount = (TextView) findViewById(R.id.item_number);
                    mProgressBar = (ProgressBar) findViewById(R.id.download_progress_short);
                    mProgressBar.setVisibility(View.GONE);
                    mRefreshContent = (ImageView) findViewById(R.id.refresh_short);
                    mDivider = (ImageView) findViewById(R.id.divider_short);
                    mDivider.setVisibility(View.VISIBLE);
                }
                mRefreshContent.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	for(int i=0 ; i<mProviderDetailsList.size() ; i++){
                            mProviderDetailsList.get(i).isAlbumReceived = false;
                    	}
                        displayProgressBar();
                        // Though this api checks if it needs to go to the
                        // server again,
                        // forcefully make it do it again as the caller has
                        // asked for it.
                        getAlbumCountLive(true);
                    }
                });
                mNoAlbums = (RelativeLayout) findViewById(R.id.no_images);
            }

            ImageView refresh = (ImageView) findViewById(R.id.refresh);
            if (refresh != null)
                refresh.setVisibility(View.VISIBLE);
            mNoAlbums = (RelativeLayout) findViewById(R.id.no_images);

            // Initialize Text Search object
            mSearchText = (EditText) findViewById(R.id.search_text);

            // When hosted, the search watcher is attached to the group's text box; standalone, it
            // is attached to this layout's box. onDestroy removes it from both.
            if ((mResolverActivity != this) && (mResolverActivity != null)) { 
                if ((mResolverActivity instanceof MotoGalleryActivityGroup)) {
                    ((MotoGalleryActivityGroup) mResolverActivity)
                            .setTextChangeListener(mFilterTextWatcher);
                }
            } else {
                mSearchText.addTextChangedListener(mFilterTextWatcher);
            }
        }
    }

    /**
     * Applies the computed folder-grid layout to the grid; the spec is computed once and reused
     * while layoutComputed stays true. Spacing and edge padding are reduced by dimension
     * resources; for example, a cell spacing of 10 with a resource of 4 gives a horizontal spacing
     * of 6.
     */
    @Override
    public void changeGridLayout() {
    	
    	if (mGridView != null){
            
            if ((mCurrentSpec == null) || (mCurrentSpec.layoutComputed == false)) {
                mCurrentSpec = LayoutSpec
                        .computeFolderGridLayoutSpec(getApplicationContext());
            }
            
            mGridView.setHorizontalSpacing(mCurrentSpec.mCellSpacing - getResources().getDimensionPixelSize(R.dimen.gridview_horizontalspacing));
            mGridView.setVerticalSpacing(mCurrentSpec.mCellSpacing);
            mGridView.setPadding(mCurrentSpec.mLeftEdgePadding - getResources().getDimensionPixelSize(R.dimen.gridview_lefttpadding),
                                                          mGridView.getPaddingTop(), 
                                                          mCurrentSpec.mRightEdgePadding - getResources().getDimensionPixelSize(R.dimen.gridview_rightpadding),
                                                          mGridView.getPaddingBottom());
            
            mGridView.setNumColumns(mCurrentSpec.mColumns);
            mGridView.setColumnWidth(mCurrentSpec.mCellWidth);
            mGridView.setSelector(R.drawable.stack_list_selector);
            
            mGridView.setDrawSelectorOnTop(false);
    	}
    }

    /**
     * Initialize Activity data.
     * 
     * !Note this method should be called before initActivityUI()
     * 
     * @param savedInstanceState
     */
    protected void initActivityData(Bundle savedInstanceState) {

        NonConfigData NCDData = null;

        Object lastInstance = getLastNonConfigurationInstance();
        if (lastInstance instanceof NonConfigData) {
            NCDData = (NonConfigData) lastInstance;
        }

        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);

        if (NCDData == null) {

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() NCDData==null");
            }

            getDataFromExtra();

            // No group type in the extras, so the type saved in onStop is used, defaulting to
            // online albums.
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_NONE) {

                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "After Saved instance - mGroupType", mGroupType);

                if (settings != null) {
                    mGroupType = settings
                            .getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS);
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG, "settings != null::mGroupType=", mGroupType);

                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG,
                                "settings == null::mGroupType=STACK_GROUP_TYPE_ONLINE_ALBUMS");
                    mGroupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS;
                }
            }

            mProviderDetailsList = new ArrayList<ProviderDetailsOptions>();

            Intent intent = getIntent();
            // Friend albums take their providers from the provider/account pairs in the extras;
            // every other type uses all supported providers.
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {

                String[] providerArray = intent
                        .getExtras()
                        .getStringArray("USER_PROVIDER_ACCOUNT_ID");

                if (providerArray != null) {
                    getProviderDetailsList(providerArray);
                }

            } else {

                setProviderDetailsList();

            }
            String contactStr = intent.getStringExtra("CONTACT_ID");
            if (StringUtils.isNotEmpty(contactStr))
                mContactId = Long.parseLong(contactStr);

        } else {
            mcheckedNetwork = NCDData.CheckedNetworkList;

            mCursor = NCDData.NCDcursor;
            mLastSelectedPos = NCDData.NCDlastSelectedClickPos;
            mLastClickedPos = NCDData.NCDlastClickedPos;
            mGroupType = NCDData.NCDmGroupType;
            mGroupTitle = NCDData.NCDmGroupTitle;
            isMultiSelectMode = NCDData.NVDisMultiSelectMode;
            selectedItems = NCDData.NCDselected;
            mProviderDetailsList = NCDData.NCDmProviderDetailsList;
            mContactId = NCDData.NCDContactId;
            mCurrentSortCriteria = NCDData.NCDCurrentSortCriteria;
            // The refresh window is centred on the restored position; for example, 30 gives 25 to
            // 50.
            mMinVisible = mLastSelectedPos - 5;
            mMaxVisible = mLastSelectedPos + 20;
            isCursorRequeryNeeded = NCDData.NCDCursorRequeryNeeded;
            mDeleteAlbumsTask = NCDData.NCDdelAlbmTask;
            if (mDeleteAlbumsTask != null) {
                // The task holds only a weak reference, so it is pointed at this new instance.
                mDeleteAlbumsTask.setCallBacks(new WeakReference<DeleteCallBack>(
                        this));
                // The task finished while no instance was attached to handle DELETE_COMPLETED, so
                // the progress dialog and the requery flag are cleared here.
                if (mDeleteAlbumsTask.mDeleteDone == true
                        && isCursorRequeryNeeded) {
                    removeDialog(ALBUMS_DELETE_PROGRESS_DIALOG);
                    isCursorRequeryNeeded = false;
                }
            }
            
            mContentLocation = NCDData.NCDcontentLocation;
            if (Logger.isLoggable(TAG, Log.DEBUG)
                    && SNAccounts.hasMotoblurAccount(this)
                    && SNAccounts.hasSocialAccount(this)) {
                Logger.i(TAG, "onCreate() mCursor.count=", mCursor.getCount(),
                        " mLastSelectedPos=", mLastSelectedPos);
            }
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "mGroupType=", mGroupType, " isMultiSelectMode=",
                        isMultiSelectMode);

            if (selectedItems != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "selectedItems.length=", selectedItems.length);
            }

            // Marks the cursor as handed over, so teardown before the next onResume does not close
            // it.
            isOrientationChange = true;
        }

        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
        }

    }

    /**
     * Appends each supported provider that is not yet in the list, matched by provider name, with
     * user id "-1" and checked. Existing entries keep their checked state, so calling it
     * repeatedly is harmless; for example, with A in the list and A and B supported, only B is
     * added.
     */
    private void setProviderDetailsList() {
        
        ArrayList<ProviderDetails> list = BGUtils.getSupportedProviders(this);
        ArrayList<String> mProviders = new ArrayList<String>();
        
        for(int i=0; i<mProviderDetailsList.size(); i++)
            mProviders.add(mProviderDetailsList.get(i).provider);
        
        for (ProviderDetails p : list) {
            if(mProviders.contains(p.provider))
                continue;
            
            ProviderDetailsOptions providerDetailsOptions = new ProviderDetailsOptions(
                    p.provider, "-1",
                    true);
            mProviderDetailsList.add(providerDetailsOptions);
        }
    }

    protected int getProviderIdCount() {
        int count = 0;
        if (mProviderDetailsList != null) {
            count = mProviderDetailsList.size();
        }
        return count;
    }

    /**
     * When a spinner label exists, the plain title is hidden in its favour; otherwise the group
     * title is written.
     */
    protected void populateScreenTitle() {
        if (mSpinnerText != null) {
            mSpinnerText.setVisibility(View.VISIBLE);
            mScreenTitle.setVisibility(View.INVISIBLE);
            if (mTumbler != null) {
                mTumbler.setVisibility(View.VISIBLE);
            }
        } else if (mGroupTitle != null && mScreenTitle != null) {
            mScreenTitle.setText(mGroupTitle);
        }
    }

    /**
     * populate screen title based on group type with the passed count
     * 
     * @param count
     */
    protected void populateScreenTitleCount(int count) {
        if (mGroupItemCount != null ) {
                 if((isMultiSelectMode)){
                     return;
                 }
                int ress = R.string.count_items;
                int res = R.string.count_item;
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS) {
                    ress = R.string.count_albums;
                    res = R.string.count_album;
                } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
                    ress = R.string.count_tags;
                    res = R.string.count_tag;
                } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION) {
                    ress = R.string.count_locations;
                    res = R.string.count_location;
                } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                    ress = R.string.count_albums;
                    res = R.string.count_album;
                }
                if (mIStackGroupPlugin != null) {
                    if (count == 1) {
                        mGroupItemCount.setText(getResources().getString(res,
                                count));
                    } else {
                        mGroupItemCount.setText(getResources().getString(ress,
                                count));
                    }
                } else {
                	mGroupItemCount.setText(getResources().getString(
                    count <= 1 ? res : ress, count));
            }
        }
        
        // Show the empty album screen when nothing is left and no search filter is shown
        if((count < 1) && ((mSearchText.getVisibility() == View.INVISIBLE) || (mSearchText.getVisibility() == View.GONE))){
        	showEmptyAlbum();
        }
    }

    /**
     * populate screen title for multi select mode with the passed count
     * 
     * @param count
     */
    protected void populateMultiSelectCounter(int count) {
        mGroupItemCount.setVisibility(View.VISIBLE);
        if (mGroupItemCount != null)
            mGroupItemCount.setText(getResources().getString(R.string.num_selected,
                    count));

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(state);
        if (state.getBoolean("IS_SHOWING")) {
            mposs = state.getIntArray("SELECTED_POSS");
            isDeleteDialogShowing = true;
        }
        if (state.getBoolean(IS_SORTBY_SHOWING)) {
            isSortByDialogShowing = true;
            showDialog(SORTBY_DLG_ID);
        }

        mFilterString = state.getString("FilterString");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "onRetainNonConfigurationInstance()");

        isOrientationChange = true;

        Cursor cursor = null;
        if (mCursorHelper != null)
            cursor = mCursorHelper.getCursor();

        // Captures the checkboxes of an open view-by dialog so that onPrepareDialog can restore
        // them.
        if (isProviderViewByShowing && (networkListAdapter != null)) {
            mcheckedNetwork = networkListAdapter.getNwCheckedList();
        }

        NonConfigData NCDData = new NonConfigData(mGroupType, mGroupTitle,
                mProviderDetailsList, cursor, mLastSelectedPos,
                mLastClickedPos, isMultiSelectMode,
                (mStackGroupOnlineAdapter == null ? null
                        : mStackGroupOnlineAdapter.getSelectedList()),
                mContactId, mContentLocation, mCurrentSortCriteria,
                mcheckedNetwork, isCursorRequeryNeeded, mDeleteAlbumsTask);

        return NCDData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        if (mDialog != null && (mDialog.isShowing() == true)) {
            isDeleteDialogShowing = true;
            outState.putIntArray("SELECTED_POSS", mposs);
            outState.putBoolean("IS_SHOWING", true);

        } else
            isDeleteDialogShowing = false;

        // The filter text is saved only when the search box is visible.
        if (mSearchText.getVisibility() == View.VISIBLE) {
            String filterString = mSearchText.getText().toString();
            if (filterString != null)
                outState.putString("FilterString", filterString);
        }

        outState.putBoolean(IS_SORTBY_SHOWING, isSortByDialogShowing);
    }

    /**
     * store data received through intent in internal variable
     */
    private void getDataFromExtra() {
        Bundle extras = getIntent().getExtras();
        mGroupType = extras.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
        mGroupTitle = extras.getString("TITLE");
        mCurrentSortCriteria = extras.getInt("STACK_GROUP_SORT_CRITERIA", GlobalConfig.ALBUM_SORT_BY_DATE);
        mContentLocation = extras.getInt("CONTENT_LOCATION", 2);
        

        if (mGroupTitle != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "getDataFromExtra() mGroupTitle=", mGroupTitle);
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getDataFromExtra() mGroupType=", mGroupType,
                    " mCurrentSortCriteria", mCurrentSortCriteria,
                    "mContentLocation=", mContentLocation);
        }
    }

    // providerArray holds provider / account id pairs
    protected void getProviderDetailsList(String[] providerArray) {
        int count = providerArray.length;
        if (true == Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getProviderDetailsList() count=", count);
        }
        
        ArrayList<String> mProviders = new ArrayList<String>();
        for(int i=0; i<mProviderDetailsList.size(); i++)
            mProviders.add(mProviderDetailsList.get(i).provider);
        for (int i = 0; i < count; i = i + 2) {
            if(mProviders.contains(providerArray[i]))
                continue;
            ProviderDetailsOptions providerOptions = new ProviderDetailsOptions(
                    providerArray[i], providerArray[i + 1], true);
            mProviderDetailsList.add(providerOptions);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        if (id == PROVIDER_VIEWBY_DLG_ID) {
            if ((mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS)
                    && (this.dialog != null)) {
                dialog = this.dialog;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getText(R.string.viewby));
                try {
                    networkListAdapter = new NetworkListAdapter(
                            mProviderDetailsList, this, false);
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.i(TAG, "Could not initiate list adapter");
                    return dialog;
                }

                builder.setAdapter(networkListAdapter, null);
                builder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG,
                                            "setPositiveButton() ::onClick():: which=",
                                            which);
                                }
                                removeProgresBar();
                                
                                // Checkbox states are copied under the lock RefreshContent uses.
                                // The rebuild is posted so that it runs after this click handler
                                // returns.
                                synchronized (mProviderDetailsList) {
                                    for (int i = 0; i < mProviderDetailsList
                                            .size(); i++) {
                                        mProviderDetailsList
                                                .get(i).isChecked = networkListAdapter.checkedNetwork[i];
                                    }
                                    mHandler.sendEmptyMessage(CHANGE_NETWORK_CRITERIA);
                                }

                                isProviderViewByShowing = false;

                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG,
                                            "setNegativeButton() ::onClick():: which=",
                                            which);
                                }

                                dialog.dismiss();
                                isProviderViewByShowing = false;
                            }
                        });

                // The dialog is created only once; later calls reuse it and give it the freshly
                // built adapter.
                if (this.dialog == null) {
                    this.dialog = builder.create();
                }
                this.dialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface d) {
                                isProviderViewByShowing = false;
                            }
                        });
                this.networkListAdapter.setDialog(this.dialog);
                dialog = this.dialog;
            }

        } else if (id == SORTBY_DLG_ID) {
            isSortByDialogShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getText(R.string.sortby));
            // Choose the list of choices to display to the user
            int res;
            // Locations use their own list; albums and every other type fall back to the tag list.
            switch (mGroupType) {
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
                res = R.array.album_view_by;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS:
                res = R.array.tag_view_by;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION:
                res = R.array.online_location_view_by;
                break;
            default:
                res = R.array.tag_view_by;
                // default is intended.
            }

            builder.setItems(res, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    int sortCriteria = -1;

                    // Item 0 is always A to Z. Item 1 means by-date only for online albums; for
                    // other types the criteria stay at -1, so nothing changes.
                    switch (item) {
                    case 0: // A TO Z
                        sortCriteria = GlobalConfig.ALBUM_SORT_BY_AZ;
                        ThreadPool.singleton().submit(
                                new BGUtils.SimpleCheckinRunnable(
                                        getApplication()
                                                .getContentResolver(),
                                        2,
                                        "SortByAZ"));
                        break;
                    case 1:
                        if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS == StackGroupOnline.this.mGroupType) {
                            sortCriteria = GlobalConfig.ALBUM_SORT_BY_DATE;
                            ThreadPool
                                    .singleton()
                                    .submit(new BGUtils.SimpleCheckinRunnable(
                                            getApplication()
                                                    .getContentResolver(),
                                            2,
                                            "SortByDate"));

                        } else if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == StackGroupOnline.this.mGroupType) {

                        } else if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == StackGroupOnline.this.mGroupType) {

                        }
                        break;
                    }

                    isSortByDialogShowing = false;
                    removeDialog(SORTBY_DLG_ID);

                    // A sort change is posted only when the choice differs from the current
                    // criteria.
                    if (sortCriteria != -1
                            && StackGroupOnline.this.mCurrentSortCriteria != sortCriteria)
                        changeSortType(sortCriteria);
                }
            });

            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    StackGroupOnline.this.removeDialog(SORTBY_DLG_ID);
                    isSortByDialogShowing = false;
                }
            });

        }

        else if (id == ALBUMS_DELETE_PROGRESS_DIALOG) {

            String msg = getResources().getString(R.string.wait);

            ProgressDialog albumDeleteProgessDialog = new ProgressDialog(this);
            albumDeleteProgessDialog.setTitle(null);
            albumDeleteProgessDialog.setMessage(msg);
            albumDeleteProgessDialog.setIndeterminate(true);
            // Not cancelable, so the cancel listener runs only if cancel() is called in code.
            albumDeleteProgessDialog.setCancelable(false);
            albumDeleteProgessDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface d) {
                            if (mDeleteAlbumsTask != null) {
                                mDeleteAlbumsTask.cancelDeleteTask(true);
                            }
                        }
                    });
            dialog = albumDeleteProgessDialog;
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "showDialog called on unknown id?");
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        Logger.i(TAG, "onPrepareDialog()");

        // Refreshes the provider list before every showing, so providers added meanwhile appear in
        // the dialog.
        if (id == PROVIDER_VIEWBY_DLG_ID) {

            isProviderViewByShowing = true;

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {

                Intent intent = getIntent();

                String[] providerArray = intent
                        .getExtras()
                        .getStringArray("USER_PROVIDER_ACCOUNT_ID");

                if (providerArray != null) {
                    getProviderDetailsList(providerArray);
                }

                // Second preparation in a row for friend albums: the adapter lists are left as
                // they are.
                if (mIsDialogrepeated) {
                    mIsDialogrepeated = false;
                    return;
                }

            } else {

                setProviderDetailsList();
            }
            if (networkListAdapter != null) {
                if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                    mIsDialogrepeated = true;
                }
                networkListAdapter.setNwProviderDetailsList(mProviderDetailsList);

                // Restores checkbox states saved across recreation, then drops them so they are
                // applied only once.
                networkListAdapter.setNwCheckedList(mcheckedNetwork);
                mcheckedNetwork = null;

            }

        }
    }

    /**
     * Recreates the cursor for the current group type and rebuilds the view.
     */
    private synchronized void changeGroupType() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "changeGroupType() mGroupType=", mGroupType);
        if (mCursorHelper != null) {
            if (!isOrientationChange) {
                mCursorHelper.closeCursor();
                mCursor = null;
            }
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }
        isMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        AlbumOnlineAdapter tempImageAdapter = mStackGroupOnlineAdapter;
        if (!this.createCursor()) {
            // createCursor returned false, so a missing account leads to the matching setup
            // screen.
            if (!SNAccounts.hasMotoblurAccount(this))
        		showMotoBlurSetup();
        	else if(!SNAccounts.hasSocialAccount(this))
        		showAddSocialView();
        } else {
            startCreateViewProcess();
            if (tempImageAdapter != null)
                tempImageAdapter.cleanAdapter();
            // Reset the Text Search Object
            if (mSearchText.getVisibility() == View.VISIBLE) {
                mSearchText.setVisibility(View.GONE);
                mSearchText.setText("");
            }
        }

    }

    /**
     * Recreates the cursor for the current group type and drops the current
     * adapter.
     */
    private synchronized void changeGroupAndActivity() {

        if (mCursorHelper != null) {
            if (!isOrientationChange) {
                mCursorHelper.closeCursor();
                mCursor = null;
            }
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }
        isMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        if (this.createCursor()) {
        	
        	if(mStackGroupOnlineAdapter != null){
				try {
					mStackGroupOnlineAdapter.unregisterDataSetObserver(mStackGroupOnlineDataSetObserver);
					}
				catch(Exception e){
					Logger.e(TAG, e.toString());
					}
				
				mStackGroupOnlineAdapter.cleanAdapter();
				mStackGroupOnlineAdapter = null;

				}
            // Reset the Text Search Object
            if (mSearchText.getVisibility() == View.VISIBLE) {
                mSearchText.setVisibility(View.GONE);
                mSearchText.setText("");
            }
        }

    }

    private void getAlbumCountLive(boolean forceRefresh) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getAlbumCountLive()::mGroupType=", mGroupType);
        // Only a forced refresh asks every checked provider again; otherwise providers with a
        // fresh cache send no new count, so their share of the total is kept.
        if (forceRefresh)
            mTotalOnlineAlbumCount = 0;
        // Runs on the pool because RefreshContent queries the content resolver.
        ThreadPool.singleton().execute(
                new RefreshContent(forceRefresh, mHandler));
    }

    /**
     * get albums from online
     */
    protected boolean getAlbumsLive(
            ProviderDetailsOptions providerDetailsOptions) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "providerDetailsOptions::isChecked",
                    providerDetailsOptions.isChecked, " isAlbumReceived=",
                    providerDetailsOptions.isAlbumReceived, " provider=",
                    providerDetailsOptions.provider, " providerAlbumId=",
                    providerDetailsOptions.providerAlbumId,
                    " providerUserId=", providerDetailsOptions.providerUserId);
        }

        boolean retValue = false;

        if (providerDetailsOptions.isChecked == true) {
            if (providerDetailsOptions.isAlbumReceived == false) {
                retValue = true;
                ProviderUtils.getAlbumsLive(this,
                        providerDetailsOptions.provider,
                        providerDetailsOptions.providerUserId, false);
            }
        }
        return retValue;

    }

    private int getSelectedNetworkCount() {
        int ret_val = 0;
        for (int i = 0; i < mProviderDetailsList.size(); i++) {
            if (mProviderDetailsList.get(i).isChecked)
                ret_val++;
        }
        return ret_val;
    }

    /**
     * Applies the view-by choice: with nothing checked, the no-content screen is shown. Otherwise
     * the cursor is rebuilt for the new provider set, counts are fetched from the cache or the
     * server, and the existing adapter takes the new cursor or a new one is built.
     */
    private void changeNetworkSelection() {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "changeNetworkSelection()");
        isMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;
        if (getSelectedNetworkCount() == 0) {

            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "changeNetworkSelection()::Size is 0");

            handleNoContent();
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

            getAlbumCountLive(false);
            displayProgressBar();

            if (this.createCursor()) {
            	
                mNoAlbums.setVisibility(View.GONE);
            	if(mStackGroupOnlineAdapter != null){
					mStackGroupOnlineAdapter.changeCursor(mCursorHelper);
					refreshAdapterView(-1);
					// With an existing adapter, the progress bar shown just above is removed again
					// once the view is refreshed.
					if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
                        removeProgresBar();
	                }
					else
						startCreateViewProcess();
				}
        }
    }

    /**
     * Sort order changed, so just change the cursor.
     */
    private void changeSortOrder() {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "changeSortOrder() mCurrentSortCriteria=",
                    mCurrentSortCriteria);

        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;
        if (!this.createCursor())
            return;
        
        if(mStackGroupOnlineAdapter != null){
	            mStackGroupOnlineAdapter.changeCursor(mCursorHelper);
	            refreshAdapterView(-1);
            }
            else
            	startCreateViewProcess();
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android
     * .view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo pos) {
        if (!isMultiSelectMode) {
            // Stop onCreateContextMenu getting called from GridView
            if ((mMotoFlowViewHelper != null) && (!motoFlowLongPress)) {
                mCurrentLongClickedPos = -1;
            }
            motoFlowLongPress = false;

            AdapterView.AdapterContextMenuInfo tPos = (AdapterView.AdapterContextMenuInfo) pos;

            if (tPos != null)
                mCurrentLongClickedPos = tPos.position;

            if (mCurrentLongClickedPos >= 0) {
                if (mInflater == null)
                    mInflater = getMenuInflater();

                mInflater.inflate(R.menu.stackview_online_context_menu, menu);
                menu.setGroupVisible(
                        R.id.cgstack_tag,
                        (GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == mGroupType ? true
                                : false));
                menu.setGroupVisible(
                        R.id.cgstack_location,
                        (GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == mGroupType ? true
                                : false));
                menu.setGroupVisible(
                        R.id.cgstack_album,
                        (GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS == mGroupType ? true
                                : false));

                if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == mGroupType)
                    menu.setGroupVisible(R.id.cgstack_location, false);

                if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == mGroupType)
                    menu.setGroupVisible(R.id.cgstack_tag, false);

                menu.setHeaderTitle(R.string.context_album_header);
            }
        }
    }

    /**
     * Handles contect menu selection on this activity or the managed child
     * activity in case its being hosted in another actviity group
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position;
        // If this has been hosted as a child of another activity then the
        // activity section is explicitly communicated to us via the current
        // long clicked position so we use that
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        if (info == null)
            position = mCurrentLongClickedPos;
        else
            position = info.position;

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "onContextItemSelected()::item=", item.getItemId(),
                    "position= ", position);

        switch (item.getItemId()) {
            case R.id.delete:
                delete(new int[] {position});
                break;
            case R.id.edit_album:{

                // Assumes the album cursor helper that createCursor builds for album types.
                AlbumOnlineCursorHelper helper = (AlbumOnlineCursorHelper) mCursorHelper;
                BGUtils.launchEditOnlineAlbumInfo(this, 
                        helper.getAlbumProvider(position),
                        helper.getAlbumProviderAccountId(position),
                        helper.getAlbumId(position), mCurrentSortCriteria,
                        helper.getLocalAlbumStr(position));
                
               }
                break;
            case R.id.tag:
            case R.id.edit_location:
                break;
            case R.id.album_info:{
                    
                AlbumOnlineCursorHelper helper = (AlbumOnlineCursorHelper) mCursorHelper;
                BGUtils.launchShowOnlineAlbumInfo(
                        this, 
                        helper.getAlbumProvider(position), 
                        helper.getAlbumProviderAccountId(position), 
                        helper.getAlbumId(position),
                        mCurrentSortCriteria, 
                        helper.getLocalAlbumStr(position));
                
            }
            break;
            case R.id.slide_show:{
                String albumURI ;
                // Album types start the slideshow from the album URL with an album spec; tags and
                // locations pass no URI and use the tag spec built from the selected providers.
                if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS != mGroupType
                        && GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION != mGroupType){
                    albumURI = mStackGroupOnlineAdapter.getAlbumUrlFromPosition(position);
                
                BGUtils.launchSlideshow(
                    this, 
                    albumURI != null ? Uri.parse(albumURI) : null, 
                    makeImageGroupSpec(position));
                }else{
                    BGUtils.launchSlideshow(
                            this, 
                            null, 
                            makeImageGroupSpecTags(position));
                }

            }            
            break;
            default:
                // The default case delegates to the superclass only when standalone, and returns
                // true either way.
                if (((mResolverActivity == null) || (mResolverActivity == this)))
                    super.onContextItemSelected(item);
                return true;
        }
        return true;

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A menu exists only once an adapter exists; its contents are rebuilt in
        // onPrepareOptionsMenu.
        return (mStackGroupOnlineAdapter != null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retVal = false;

        // The menu is cleared and rebuilt on each prepare, so its visibility tracks the current
        // mode and type.
        menu.clear();
        if ((mStackGroupOnlineAdapter != null)
                && (mStackGroupOnlineAdapter.getCount() != 0)
                && (!MotoGalleryActivityGroup.sIsTumblerShowing)) {

            getMenuInflater().inflate(R.menu.cgallery_stackview_online, menu);

            menu.setGroupVisible(R.id.topmenu, !isMultiSelectMode);
            menu.setGroupVisible(R.id.pickmenu, isMultiSelectMode);
            menu.setGroupVisible(R.id.pickmenu_local, isMultiSelectMode);
            

            if(isMultiSelectMode){
                // Enable done upon selecting more than 0 items
                int  selectedCount = mStackGroupOnlineAdapter.getSelectedCount();
                // The done group is enabled only with at least one item selected.
                menu.setGroupEnabled(R.id.pickmenu_local, selectedCount > 0);
                // Select All or Unselect All visible depending on select count
                BGUtils.handleSelectUnSelectOptionMenus(
                        mStackGroupOnlineAdapter.getSelectedCount(), 
                        mStackGroupOnlineAdapter.getCount() , 
                        menu, 
                        R.id.select_all, 
                        R.id.unselect_all);
            }

            else {
                // Friend albums show view-contact and hide select-items; other types do the
                // opposite.
                boolean isFriendAlbum = ((GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS == mGroupType) ? true
                        : false);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.view_contact), isFriendAlbum);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.selectitems), !isFriendAlbum);
            }
            
            // Tags and locations cannot be deleted or multi-selected, so both items are hidden.
            if(GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == mGroupType || GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == mGroupType){
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.delete), false);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.selectitems), false);
            }

            retVal = true;
        }
        return retVal;
        
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = true;
        switch (id) {
        case R.id.gallery_home:
            BGUtils.launchGalleryHome(this);
            break;
        case R.id.selectitems:
            startMultiSelectMode();
            break;
        case R.id.camerasettings:
            BGUtils.launchSettings(this);
            break;

        case R.id.select_all:
            mStackGroupOnlineAdapter.setSelection(true);
            refreshAdapterView(-1);
            populateMultiSelectCounter(mStackGroupOnlineAdapter
                    .getSelectedCount());
            break;

        case R.id.unselect_all:
            mStackGroupOnlineAdapter.setSelection(false);
            refreshAdapterView(-1);
            populateMultiSelectCounter(mStackGroupOnlineAdapter
                    .getSelectedCount());
            break;

        case R.id.delete:
            delete(mStackGroupOnlineAdapter.getSelectedList());
            break;
        case R.id.view_contact:
            BGUtils.launchViewContact(this, mContactId);
            break;
        case R.id.view_by_network:
            // Opening from the menu clears the repeat flag so onPrepareDialog does a full
            // preparation.
            isProviderViewByShowing = true;
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                mIsDialogrepeated = false;
            }
            showDialog(PROVIDER_VIEWBY_DLG_ID);
            break;
        default:
            ret = false;
        }
        return ret;
    }

    /**
     * Sets adapter into multiselect mode
     */
    private void startMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "startMultiSelectMode()");
        // When the multi select mode is on onCreateContextMenu should NOT
        // be called for any view
        isMultiSelectMode = true;
        mStackGroupOnlineAdapter.setMultiSelectMode();
        refreshAdapterView(-1);
        populateMultiSelectCounter(0);
        mStackGroupOnlineAdapter.notifyDataSetChanged();

        int titleIndex = getSpinnerPositionFromGroupType();
        if (titleIndex < titleNameArray.length)
            mScreenTitle.setText(titleNameArray[titleIndex]);

    }

    /**
     * Stops multiselect for the adapter
     */
    private void stopMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "stopMultiSelectMode()");
        isMultiSelectMode = false;
        mStackGroupOnlineAdapter.removeMultiSelectMode();
        populateScreenTitle();
        mStackGroupOnlineAdapter.notifyDataSetChanged();
    }

    /**
     * Delete an album or a list of albums.
     */
    private void delete(final int[] positions) {
        mposs = positions;
        if (!areAlbumsShared(positions)) {
    	    final AlbumOnlineCursorHelper helper = (AlbumOnlineCursorHelper) mCursorHelper;
    	    AlertDialog.Builder b = new AlertDialog.Builder(this);
    	    b.setIcon(android.R.drawable.ic_dialog_alert);
    	    b.setTitle(R.string.confirm_delete_title);
            if (positions.length > 1) {
                b.setMessage(getResources().getString(R.string.confirm_delete_web_albums,
                                    positions.length));
            } else {
    		    // A single album is named in the message; several are counted.
    		    String albumName = BGUtils.getAlbumNameFromAlbumId(helper.getAlbumProvider(positions[0]), helper.getAlbumId(positions[0]),mResolverActivity);
    		    b.setMessage(getResources().getString(R.string.confirm_delete_web_album, albumName));
            }
    		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        isCursorRequeryNeeded = true;
                        showDialog(ALBUMS_DELETE_PROGRESS_DIALOG);
                       // populate the ID list etc
                        ArrayList<DeleteAlbumData> deleteAlbumsDataList = new ArrayList<DeleteAlbumData>();
                        // Ids are resolved now, while the positions still match the current
                        // cursor.
                        for (int position : positions) {
                            deleteAlbumsDataList.add(new DeleteAlbumData(helper.getAlbumProvider(position),
                                    helper.getAlbumProviderAccountId(position), helper.getAlbumId(position)));
                        }
                        DeleteAlbums deleteList = new DeleteAlbums(deleteAlbumsDataList,getApplicationContext());
                        mDeleteAlbumsTask = new DeleteSelectedAlbumsTask();
                        mDeleteAlbumsTask.setCallBacks(new WeakReference<DeleteCallBack>(StackGroupOnline.this));
                        mDeleteAlbumsTask.execute(deleteList);
                    }
                });
                b.setNegativeButton(android.R.string.cancel, null);
                mDialog = b.create();
                mDialog.show();
                // Posted as soon as the confirmation appears: the handler leaves multi-select,
                // requeries and refreshes.
                mHandler.sendEmptyMessage(13);
            
    	} else {
            deleteHelper.startDelete(mResolverActivity);
            mDialog = deleteHelper.getDialog();
    	}
    }

    /** Check if any of the albums selected is shared 
     * 
     * @param positions
     * @return
     */
    private boolean areAlbumsShared(int[] positions) {
    	String[] providerAlbumIds = new String[positions.length];
    	String[] providers = new String[positions.length];
    	AlbumOnlineCursorHelper helper = (AlbumOnlineCursorHelper) mCursorHelper;
    	for (int i =0; i < positions.length; i++) {
    		providerAlbumIds[i] = helper.getAlbumId(positions[i]);
    		providers[i] = helper.getAlbumProvider(positions[i]);
    	}
    	deleteHelper = DeleteAlbumHelper.getOnlineAlbumHelper(providerAlbumIds, providers, mHandler,getApplicationContext());
    	return deleteHelper.areOnLineAlbumsShared();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:

            if (mSearchText.getVisibility() == View.VISIBLE) {
                mSearchText.setText("");
                mSearchText.setVisibility(View.GONE);
                return true;
            } else
                retVal = backKeyHandler();

            break;
        }

        boolean bIsEditWidgetShown = event.isPrintingKey()
                || KeyEvent.KEYCODE_DEL == keyCode;
        if (true == bIsEditWidgetShown) {
            return true;
        } else if (!retVal) {
            return super.onKeyDown(keyCode, event);

        } else {
            return true;
        }
    }

    /**
     * Handler which handles back key presses
     * 
     * @return
     */
    private boolean backKeyHandler() {
        boolean ret_val = false;

        if (isMultiSelectMode) {
            stopMultiSelectMode();
            refreshAdapterView(-1);
            ret_val = true;
        } 

        return ret_val;
    }

    /**
     * Unregisters the storage and provider receivers, so provider replies sent while paused are
     * not received; drops queued bitmap refreshes; and records whether the delete confirmation is
     * up for onResume.
     */
    @Override
    protected void onPause() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onPause()");
        }
        mIsPaused = true;
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.onPause();
        }
        if (mIsSDCardRegistered == true) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }
        if (mIsOnlineDataRegistered == true) {
            unregisterReceiver(mOnlineContentReceiver);
            mIsOnlineDataRegistered = false;
        }
        if (mHandler != null)
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        if (mDialog != null && (mDialog.isShowing() == true))
            isDeleteDialogShowing = true;
        else
            isDeleteDialogShowing = false;

        if (mIStackGroupPlugin == null) {
            removeProgresBar();
        }
        super.onPause();

    }

    /**
     * Rebuilds or refreshes depending on what changed while away, checks storage and accounts
     * (both can end the method early), registers the receivers, creates the cursor and count fetch
     * when needed, installs the adapter and restores pending dialogs and search. The account
     * checks return before the receivers are registered.
     */
    @Override
    protected void onResume() {

        super.onResume();
        LRUBitmapCache.cancelPendingOperations();
        MotoGalleryActivityGroup.mIsTimeSpanSinglegroup = false;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((TextView) findViewById(R.id.timetext)).setVisibility(View.GONE);
        }

        // The group type changed, so the cursor helper and adapter are dropped and rebuilt further
        // down.
        if (mPrevGroupType != mGroupType) {

            if (mCursorHelper != null) {
                if (!isOrientationChange) {
                    mCursorHelper.closeCursor();
                    mCursor = null;
                }
                mCursorHelper.cleanCursorHelper();
                mCursorHelper = null;
            }
            if (mStackGroupOnlineAdapter != null && mIStackGroupPlugin == null) {
				try {
					mStackGroupOnlineAdapter.unregisterDataSetObserver(mStackGroupOnlineDataSetObserver);
				}
				catch(Exception e){
					Logger.e(TAG, e.toString());
				}
				
				mStackGroupOnlineAdapter.cleanAdapter();
				mStackGroupOnlineAdapter = null;
			}  
        }
        else {
			// Same group type: the helper is requeried after a cover update or on return from a
			// pause.
			if (mCursorHelper != null
					&& (mAlbumRefreshRequired || mIsPaused)) {
				mCursorHelper.requery();
				refreshAdapterView(-1);
				populateScreenTitleCount(mCursorHelper.getCount());
				mAlbumRefreshRequired = false;
			}
        }
        mPrevGroupType = mGroupType;
        mIsPaused = false;

        if (mScrollDirty) {
            refreshAdapterView(-1);
            mScrollDirty = false;
        }
        
        String SDCardStatus = BGUtils.getSDCardStatus(this);
        Boolean isInternalMemoryAbsent = BGUtils.getInternalMemoryStatus(this);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "SDCardStatus= ", SDCardStatus,
                    "isInternalMemoryAbsent= ", isInternalMemoryAbsent);
        }

        // A non-null status describes a storage problem; depending on internal memory, either the
        // mass-storage screen is started and the activity exits, or a toast is shown and the
        // activity finishes.
        if (SDCardStatus != null) {
            if (!isInternalMemoryAbsent) {
                Intent intent = new Intent(
                        "com.motorola.mmcommon.MassStorageUnavailable");
                try {
                    startActivityForResult(intent, BGUtils.LAUNCH_NO_MASS_STORAGE);
                } catch (ActivityNotFoundException e) {
                    Logger.d(TAG, "By default just show toast");
                }
                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
                return;
            } else {
                Toast.makeText(this, SDCardStatus, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        
        // Without a plugin, a missing account shows its setup screen and returns before any
        // receiver is registered or any cursor is built.
        if (mIStackGroupPlugin == null) {
        if (!SNAccounts.hasMotoblurAccount(this)) {
        	
			showMotoBlurSetup();
			return;
        		}
        else if(!SNAccounts.hasSocialAccount(this)){
        	showAddSocialView();
			return;
        	}	
        }
        
        if (mIsSDCardRegistered == false) {

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);

            // Media broadcasts carry file URIs, so the filter must include the file scheme to
            // match them.
            intentFilter.addDataScheme("file");

            registerReceiver(mReceiver, intentFilter);
            mIsSDCardRegistered = true;
        }
        if (mIsOnlineDataRegistered == false) {

            IntentFilter intentFilter = new IntentFilter(
                    "com.motorola.blur.myalbums.UPDATE_ALBUMS");
            intentFilter.addAction("com.motorola.blur.myalbums.UPDATE_ALBUMS_COUNT");

            intentFilter.addAction("com.motorola.blur.myalbums.UPDATE_TAGS");
            intentFilter.addAction("com.motorola.blur.myalbums.UPDATE_PHOTOS");
            registerReceiver(mOnlineContentReceiver, intentFilter);
            mIsOnlineDataRegistered = true;
        }
        // The timeline type is handed to the timeline activity, and this one finishes.
        if ((mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE)) {

            launchTimeLineActivity();

        } else {
            if (mIsSDCardRegistered == false) {
                BGUtils.registerSDCardReveiver(this, mReceiver);
                mIsSDCardRegistered = true;
            }

            // A new cursor is built on the first resume and after a group type change. A cursor
            // that was not handed over is closed first. Counts are then fetched without forcing,
            // so fresh cached providers are skipped.
            if (mCursorHelper == null) {
                if (!isOrientationChange) {
                    if (mCursor != null)
                        mCursor.close();
                    mCursor = null;
                }
                isOrientationChange = false;
                if (!this.createCursor())
                    return;
                getAlbumCountLive(false);
            }

            // With a plugin in portrait, this activity does not build or refresh the adapter.
            if ((mIStackGroupPlugin == null)
                    || ((mIStackGroupPlugin != null) && (mOrientation != Configuration.ORIENTATION_PORTRAIT))) {

                if (mStackGroupOnlineAdapter == null) {
                    startCreateViewProcess();
                } else {
                    if (MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline) {
                        if (isMultiSelectMode)
                            stopMultiSelectMode();
                        MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline = false;
                    }
                    refreshAdapterView(-1);
                }
            }

            if (mMotoFlowViewHelper != null) {
                // A freshly built adapter is installed into the flow view once; afterwards only
                // change notifications are sent.
                if (bIsNewAdapter == true) {
                    mMotoFlowViewHelper.initAdapter(this,
                            mStackGroupOnlineAdapter, mLastSelectedPos);
                    bIsNewAdapter = false;
                } else {
                    mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
                }
                // When hosted, the last argument is false while the tumbler is showing.
                if ((mResolverActivity == null) || (mResolverActivity == this)) {
                    mMotoFlowViewHelper.onResume(this, mLastSelectedPos, true);
                } else {
                    mMotoFlowViewHelper.onResume(this, mLastSelectedPos,
                            (MotoGalleryActivityGroup.sIsTumblerShowing) ? false : true);
                }
            }
            if ((isCursorRequeryNeeded) && (mCursorHelper != null)) {
                mCursorHelper.requery();
                refreshAdapterView(-1);
            }
           
          if(mFilterString != null && getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
              mSearchText.setVisibility(View.VISIBLE);
              mFilterString = null;
          }

            // Reopens a delete confirmation that was showing before recreation.
            if (isDeleteDialogShowing && mDialog == null)
                delete(mposs);

        }

    }

    /**
     * Sets the MFV's adapter to blank
     */
    private void setMFVNullAdapter() {
        if ((mMotoFlowViewHelper != null)
                && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (bBlankAdapterSet == false)) {
            mMotoFlowViewHelper.setBlankAdapter(this, mBlankAdapter, 0);
            bBlankAdapterSet = true;

        }

    }
    
    /**
     * Shows the no-content overlay only when both account checks pass. Friend albums show the
     * friends text with the title as header; other types show the category label and the tumbler.
     */
    private void showNoAlbums() {
    	if (SNAccounts.hasMotoblurAccount(this)
                && SNAccounts.hasSocialAccount(this)) {
            setMFVNullAdapter();
            mMotoFlowVisibility = false;
            mNoAlbums.setVisibility(View.VISIBLE);

            ImageView emptyScreenTumbler = (ImageView) mNoAlbums
                    .findViewById(R.id.empty_tumbler);
            TextView text = (TextView) mNoAlbums
                    .findViewById(R.id.no_content_text);
            TextView header = (TextView) mNoAlbums
                    .findViewById(R.id.header_text);
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                text.setText(R.string.no_content_friends);
                emptyScreenTumbler.setVisibility(View.GONE);
                if (mScreenTitle != null)
                    header.setText(mScreenTitle.getText());
            } else {
                text.setText(R.string.no_content);
                emptyScreenTumbler.setVisibility(View.VISIBLE);
                header.setText(getSpinnerText());
            }
            hideSortLayout();
        }
    }

    /**
     * Same checks and layout as showNoAlbums, but with the empty-album text; for friends the
     * tumbler is made invisible rather than removed.
     */
    protected void showEmptyAlbum(){
    	//if no album to display 
    	if (SNAccounts.hasMotoblurAccount(this)
                && SNAccounts.hasSocialAccount(this)) {
            setMFVNullAdapter();
            mMotoFlowVisibility = false;
            mNoAlbums.setVisibility(View.VISIBLE);
            ImageView emptyScreenTumbler = (ImageView) mNoAlbums
                    .findViewById(R.id.empty_tumbler);
            TextView text = (TextView) mNoAlbums
                    .findViewById(R.id.no_content_text);
            TextView header = (TextView) mNoAlbums
                    .findViewById(R.id.header_text);
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                text.setText(R.string.no_content_friends);
                emptyScreenTumbler.setVisibility(View.INVISIBLE);
                if (mScreenTitle != null)
                    header.setText(mScreenTitle.getText());
            } else {
                text.setText(R.string.empty_online_album);
                emptyScreenTumbler.setVisibility(View.VISIBLE);
                header.setText(getSpinnerText());
            }
            hideSortLayout();
         }
    }

    /**
     * The setup link is started for result with REQUEST_SETUP_BLUR; onActivityResult finishes this
     * activity if the setup is cancelled.
     */
    private void showMotoBlurSetup() {
        setMFVNullAdapter();
        mMotoFlowVisibility = false;
        mNoAlbums.setVisibility(View.VISIBLE);
        ImageView emptyScreenTumbler = (ImageView) mNoAlbums
                .findViewById(R.id.empty_tumbler);
        emptyScreenTumbler.setVisibility(View.VISIBLE);
        RelativeLayout addSocialLayout = (RelativeLayout) 
        								mNoAlbums.findViewById(R.id.add_social_account);
        // Set no social network available
        ((TextView) mNoAlbums.findViewById(R.id.no_content_text))
                .setText(R.string.no_social_network_web);
        // Set add social network message
        ((TextView) mNoAlbums.findViewById(R.id.add_account_text))
                .setText(R.string.add_social_network);
        addSocialLayout.setVisibility(View.VISIBLE);
        addSocialLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BGUtils.launchBlurSetupActivity(
                        StackGroupOnline.this,
                        REQUEST_SETUP_BLUR);
            }
        });
        TextView header = (TextView) mNoAlbums.findViewById(R.id.header_text);
        header.setText(getSpinnerText());
        this.hideSortLayout();
    }

    /**
     * The link opens the system add-account settings and expects no result.
     */
    private void showAddSocialView() {
        setMFVNullAdapter();
        mMotoFlowVisibility = false;
        mNoAlbums.setVisibility(View.VISIBLE);
        ImageView emptyScreenTumbler = (ImageView) mNoAlbums
                .findViewById(R.id.empty_tumbler);
        emptyScreenTumbler.setVisibility(View.VISIBLE);
        RelativeLayout addSocialLayout = (RelativeLayout) 
        								mNoAlbums.findViewById(R.id.add_social_account);
        ((TextView) mNoAlbums.findViewById(R.id.no_content_text))
                .setText(R.string.no_social_network_web);
        ((TextView) mNoAlbums.findViewById(R.id.add_account_text))
                .setText(R.string.add_social_network);
        addSocialLayout.setVisibility(View.VISIBLE);
        addSocialLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(
                        Settings.ACTION_ADD_ACCOUNT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        TextView header = (TextView) mNoAlbums.findViewById(R.id.header_text);
        header.setText(getSpinnerText());
        this.hideSortLayout();
    }

    /**
     * Builds the category label, for example the prefix, a space and "albums"; types not listed
     * get only the prefix and the space.
     */
    private String getSpinnerText() {
        String mCurrentCategory = getResources().getString(
                R.string.web_album_prepend) + " ";
        if (this.mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS)
            mCurrentCategory = mCurrentCategory
                    + getResources().getString(R.string.tags);
        if (this.mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION)
            mCurrentCategory = mCurrentCategory
                    + getResources().getString(R.string.locations);
        if (this.mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS)
            mCurrentCategory = mCurrentCategory
                    + getResources().getString(R.string.albums);
        if (this.mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS)
            mCurrentCategory = mCurrentCategory
                    + getResources().getString(R.string.friends);

        return mCurrentCategory;
    }
    
    /**
     * Replaces this activity with the timeline screen, passing the provider list and skipping the
     * transition animation.
     */
    private void launchTimeLineActivity() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "launchTimeLineActivity()::mGroupType=", mGroupType);

        ThreadPool
                .singleton()
                .submit(new BGUtils.SimpleCheckinRunnable(
                        getApplication().getContentResolver(),
                        2,
                        "Tmblr;TmblrGroupType=Time"));

        Intent intent = new Intent();
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE);
        intent.putParcelableArrayListExtra("PROVIDER_LIST",
                mProviderDetailsList);
        intent.setClass(getApplicationContext(), SingleGroupOnline.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Creates the cursor helper and cursor for the current group type.
     * Returns false when no cursor could be created.
     */
    protected boolean createCursor() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        if (mCursorHelper != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "freeing old mCursorHelper");
            mCursorHelper.closeCursor();
            mCursorHelper = null;
        }
        if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS == mGroupType
                || GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS == mGroupType) {
            mCursorHelper = new AlbumOnlineCursorHelper(this, mProviderDetailsList);
		ThreadPool
			.singleton()
			.submit(new BGUtils.SimpleCheckinRunnable(
				getApplication().getContentResolver(),
				2,
				"Tmblr;TmblrGroupType=Album"));
        } else if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == mGroupType) {
            mCursorHelper = new TagOnlineCursorHelper(this, mProviderDetailsList,
                    mGroupType);
		ThreadPool
			.singleton()
			.submit(new BGUtils.SimpleCheckinRunnable(
				getApplication().getContentResolver(),
				2,
				"Tmblr;TmblrGroupType=Tag"));
        } else if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == mGroupType) {
            mCursorHelper = new TagOnlineCursorHelper(this, mProviderDetailsList,
                    mGroupType);
		ThreadPool
			.singleton()
			.submit(new BGUtils.SimpleCheckinRunnable(
				getApplication().getContentResolver(),
				2,
				"Tmblr;TmblrGroupType=Loc"));
        }
        Cursor tempCursor = null;
        // A retained cursor is reused, so a configuration change does not query again.
        if (mCursor != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "createCursor()::getLastNonConfigurationInstance is not null");
            tempCursor = mCursorHelper.createCursor(mCursor);

        }

        if (tempCursor == null)
            try {
				tempCursor = ((AlbumOnlineCursorHelper) mCursorHelper)
						.createCursor(mCurrentSortCriteria, 1);
			}
			catch (IllegalArgumentException e) {
				bBlankAdapterSet = false;
				setMFVNullAdapter();
				return false;
				}

        if (tempCursor == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            finish();
            return false;
        }

        return true;
    }

    /**
     * Make ImageGroupSpec need for launching SlideShow
     * 
     * @param position
     *            Item position that has been clicked
     * @return ImageGroupSpec for SlideShow
     */
    private ImageGroupSpec makeImageGroupSpec(int position) {
        ImageGroupSpec spec = new ImageGroupSpec();
        if (mContentLocation != 3) {
            
        ArrayList<ProviderDetails> pdList = new ArrayList<ProviderDetails>();
        pdList.add(new ProviderDetails(mStackGroupOnlineAdapter.getAlbumProviderFromPosition(position),
                mStackGroupOnlineAdapter.getAlbumProviderAccountIdFromPosition(position),
                mStackGroupOnlineAdapter.getAlbumIdFromPosition(position)));
        spec.groupType =  mGroupType;
        spec.albumId = mStackGroupOnlineAdapter.getAlbumIdFromPosition(position);
        spec.stackId = mStackGroupOnlineAdapter.getAlbumIdFromPosition(position);
        spec.selectedProviderList = pdList;
        spec.stackTitle = mStackGroupOnlineAdapter .getDataFromPosition(position);
        
        }
        spec.contentLocation = this.mContentLocation;
        spec.position = 0;
        return spec;
    }

    /**
     * Make ImageGroupSpec need for launching SlideShow
     * 
     * @param position
     *            Item position that has been clicked
     * @return ImageGroupSpec for SlideShow
     */
    private ImageGroupSpec makeImageGroupSpecTags(int position) {
        ImageGroupSpec spec = new ImageGroupSpec();
        if (mContentLocation != 3) {
            
        ArrayList<ProviderDetails> pdList = getSelectedProviderDetailsList();
        spec.groupType =  mGroupType;
        spec.albumId = mStackGroupOnlineAdapter.getDataFromPosition(position);
        spec.selectedProviderList = pdList;
        spec.stackTitle = mStackGroupOnlineAdapter .getDataFromPosition(position);
        spec.startTime = -1L;
        spec.endTime = -1L;
        }
        spec.contentLocation = this.mContentLocation;
        spec.position = 0;
        return spec;
    }

    /**
     * Method to fetch provider details for the selected provider
     * 
     * @return
     *         Array List of ProviderDetails of selected providers
     */
    private ArrayList<ProviderDetails> getSelectedProviderDetailsList() {
        ArrayList<ProviderDetails> providerDetailsList = new ArrayList<ProviderDetails>();
        int size = mProviderDetailsList.size();
        for (int i = 0; i < size; i++) {
            ProviderDetailsOptions providerOptions = mProviderDetailsList
                    .get(i);
            if (providerOptions.isChecked || (size <= 1) 
                    || ((i == (size - 1)) && (providerDetailsList.size() == 0))) {
                ProviderDetails providerDetails = new ProviderDetails(
                        providerOptions.provider, providerOptions.providerUserId, null);
                providerDetailsList.add(providerDetails);
            }
        }
        return providerDetailsList;
    }

    /**
     * Launch the detail view based on the current type and cursor position.
     * 
     * @param position
     *            Clicked position.
     */
    private void launchDetailView(int position) {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "launchDetailView()::mGroupType=", mGroupType);

        Intent intent = null;

        if (mStackGroupOnlineAdapter != null)
            intent = mStackGroupOnlineAdapter.getIntentForLaunchDetailView(position);
        
        if (intent != null) {
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) {
                intent.putParcelableArrayListExtra("PROVIDER_LIST",
                        mProviderDetailsList);
            }
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
                intent.putExtra("CONTACT_ID", String.valueOf(mContactId));
            }
            intent.putExtra("STACK_GROUP_TYPE", mGroupType);
            intent.putExtra("CONTENT_LOCATION", mContentLocation);

            intent.setClass(getBaseContext(), SingleGroupOnline.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Handle touch events when in multiselect mode.
     * 
     * @param position
     *            Position where touch occurred.
     */
    private void handleMultiselectTouch(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        mStackGroupOnlineAdapter.setSelected(position);
        refreshAdapterView(position);
        populateMultiSelectCounter(mStackGroupOnlineAdapter.getSelectedCount());
    }

    /**
     * Maps the group type to a spinner and title index; types not listed, including friend albums,
     * map to 0.
     */
    private int getSpinnerPositionFromGroupType() {
        int spinnerPos = 0;

        switch (mGroupType) {
        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS:
            spinnerPos = 0;
            break;
        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION:
            spinnerPos = 1;
            break;
        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS:
            spinnerPos = 2;
            break;
        case GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE:
            spinnerPos = 3;
            break;
        }
        return spinnerPos;
    }

    /**
     * The inverse of getSpinnerPositionFromGroupType; unknown positions give the camera-roll type.
     */
    private int getGroupTypefromSpinnerPos(int position) {
        int groupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;

        switch (position) {
        case 0:
            groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS;
            break;
        case 1:
            groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION;
            break;
        case 2:
            groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS;
            break;
        case 3:
            groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE;
            break;

        }
        return groupType;
    }

    /**
     * Tags and locations show the no-content screen straight away. Album types finish the activity
     * with a toast when albums are outstanding and there is no network, keep the progress bar
     * while they are outstanding, and show the no-albums screen once every checked provider has
     * replied.
     */
    private void handleNoContent() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "handleNoContent()::GroupType= ", mGroupType);
        if ((mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS)
                || (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION)) {
            if (mGridView != null)
                mGridView.setVisibility(View.GONE);
            else if (mMotoFlowViewHelper != null)
                mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            mMotoFlowVisibility = false;
            showNoAlbums();
            LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
            if (sortLayout != null) {
                sortLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (!areAllProvidersAlbumFetched()
                    && !BGUtils.isNetworkAvailable(getApplicationContext())) {
                Toast.makeText(this, R.string.no_network_available,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else if (!areAllProvidersAlbumFetched()) {
                displayProgressBar();
                if (mNoAlbums.getVisibility() == View.VISIBLE)
                    mNoAlbums.setVisibility(View.GONE);
            }
            else {
                removeProgresBar();
                mMotoFlowVisibility = false;
                showNoAlbums();
                if (mGridView != null)
                    mGridView.setVisibility(View.GONE);
                else if (mMotoFlowViewHelper != null)
                    mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Returns the position in list based on the mLastSelectedPos (Selection).
     * 
     * @return
     */
    private int getSelectionPosition() {

        int selecPos = -1;

        if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS
                || mGroupType == GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
            if (mCursorHelper != null) {
                selecPos = mCursorHelper.getCount() - 1;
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
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "getSelectionPosition()::selecPos=", selecPos);
        // A position of -1, no adapter, or one at or past the adapter count falls back to 0.
        if (selecPos == -1 || mStackGroupOnlineAdapter==null || selecPos >= mStackGroupOnlineAdapter.getCount()) {
            selecPos = 0;
        }

        return selecPos;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //                             Create view.
    // ///////////////////////////////////////////////////////////////////////////
    /**
     * Creates the adapter for the current cursor and binds it to the views.
     */
    protected void startCreateViewProcess() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "startCreateViewProcess()::mGroupType=", mGroupType,
                    " mCursor.getCount()=",  
                    (mCursorHelper != null) ? mCursorHelper.getCount() : 0);

        if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "startCreateViewProcess()::mCurrentSortCriteria=", mCurrentSortCriteria);
        populateScreenTitle();
        if (mCursorHelper != null) {
            populateScreenTitleCount(mCursorHelper.getCount());
            mMotoFlowVisibility = true;
            if (mCursorHelper.getCount() == 0) {
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "mCursorHelper.getCount() == 0");
                handleNoContent();
            }
        }
        if (mNoAlbums != null && mCursorHelper!=null && mCursorHelper.getCount() > 0 && mNoAlbums.getVisibility() == View.VISIBLE)
            mNoAlbums.setVisibility(View.GONE);

        // CursorHelper changed, a new adapter would be required.
        if (mStackGroupOnlineAdapter != null) {

            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "freeing old mStackGroupOnlineAdapter");
            try {
                mStackGroupOnlineAdapter.unregisterDataSetObserver(mStackGroupOnlineDataSetObserver);
            } catch (Exception ex){
                Logger.e(TAG, ex.toString());
            }
            mStackGroupOnlineAdapter.cleanAdapter();
            mStackGroupOnlineAdapter = null;
        }
            // Here irrespective of orientation all the adapters are created.
            if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS == mGroupType
                    || GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS == mGroupType
                    || GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == mGroupType
                    || GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == mGroupType) {

                mStackGroupOnlineAdapter = new AlbumOnlineAdapter(this, mHandler,
                    this, mCursorHelper, this.getSharedPreferences(
                            "com.motorola.connectedgallery",
                            MODE_PRIVATE));
                 

                    // Marks the adapter as new, so bindMainFrameElements or onResume installs it
                    // into the flow view.
                    bIsNewAdapter = true;
                    mStackGroupOnlineAdapter.setLayoutSpec(mCurrentSpec);
            }

        mPrevGroupType = mGroupType;
        // if the progress bar is visible then we should not show the refresh icon,
        // other wise show it
        if (!isMultiSelectMode && mProgressBar.getVisibility() != View.VISIBLE) {
            if (mDivider != null)
                mDivider.setVisibility(View.VISIBLE);

            if (mRefreshContent != null)
                mRefreshContent.setVisibility(View.VISIBLE);

        } else {
            if (mDivider != null)
                mDivider.setVisibility(View.GONE);

            if (mRefreshContent != null)
                mRefreshContent.setVisibility(View.GONE);
        }

            // Coming back from a timeline group change ends multi-select, and the shared flag is
            // then cleared.
            if (MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline) {
                if (isMultiSelectMode)
                    stopMultiSelectMode();
                MotoGalleryActivityGroup.mIsGroupTypeChangedFromTimeline = false;
            }

            if (isMultiSelectMode) {
                mStackGroupOnlineAdapter.setMultiSelectMode();
                // Reapplies selections carried across recreation.
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.length; i++) {
                        mStackGroupOnlineAdapter.setSelected(selectedItems[i]);
                    }
                }
                populateMultiSelectCounter(mStackGroupOnlineAdapter
                        .getSelectedCount());

            }
        try {
            if (mStackGroupOnlineAdapter != null) {
                mStackGroupOnlineAdapter
                        .registerDataSetObserver(mStackGroupOnlineDataSetObserver);
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex.toString());
        }

        mStackGroupOnlineAdapter.setOrientation(mOrientation);

        this.bindMainFrameElements(mStackGroupOnlineAdapter,
                mGroupType, true);
        if (!isMultiSelectMode) {
            // Sychronization of title count and actual count
            populateScreenTitleCount(mCursorHelper.getCount());
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    //                             Application Lifecycle
    // ///////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.v(TAG, "onStop StackView");

        if (mGroupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS) {
            SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("STACK_GROUP_TYPE", mGroupType);
            editor.apply();
        }

    }

    /**
     * The cover receiver is unregistered before super. The delete task is cancelled only when
     * finishing, because on a configuration change it is carried over. A cursor that was handed
     * over is not closed, and listeners, the adapter, queued refreshes and the search watcher are
     * released.
     */
    @Override
    protected synchronized void onDestroy() {
        unregisterReceiver(mAlbumUpdateReceiver);
        
        super.onDestroy();
        
        mIsDestroyed = true;
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.v(TAG, "onDestroy StackView");
		if(isFinishing() && mDeleteAlbumsTask != null){
			mDeleteAlbumsTask.cancelDeleteTask(true);
		}

        if (mCursorHelper != null) {
            if (!isOrientationChange) {
                mCursorHelper.closeCursor();
                mCursor = null;
            }
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }
        if (mGridView != null)
            mGridView.setAdapter(null);

        this.resetMotoFlowViewListeners();
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.onDestroy();
            mMotoFlowViewHelper = null;
        }
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        
        if (mStackGroupOnlineAdapter != null) {
			try {
				mStackGroupOnlineAdapter.unregisterDataSetObserver(mStackGroupOnlineDataSetObserver);
			}
			catch(Exception e) {
				Logger.e(TAG, e.toString());
			}
			
			mStackGroupOnlineAdapter.cleanAdapter();
			mStackGroupOnlineAdapter = null;
        }

        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }
        if (mSearchText != null)
            mSearchText.removeTextChangedListener(mFilterTextWatcher);
        
        if (mResolverActivity != null && mResolverActivity instanceof MotoGalleryActivityGroup) {
            ((MotoGalleryActivityGroup) mResolverActivity)
        		.removeTextChangeListener(mFilterTextWatcher);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onActivityResult()::resultCode=", resultCode);
        }

        switch (requestCode) {
        case TAG_REQUEST_CODE:
            if (isMultiSelectMode)
                stopMultiSelectMode();
            break;
        case START_ACTIVITY_FOR_TIMELINE:
            mGroupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "START_ACTIVITY_FOR_TIMELINE()::mGroupType=",
                        mGroupType);
            break;
        case REQUEST_CODE:
            backKeyHandler();
            break;
        case ALBUM_REQUEST_CODE:
            if(data == null) {
            	if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "ALBUM_REQUEST_CODE()::data == null");
            	break;
            }

            String sData = data.getStringExtra("data");
            if(sData == null) {
            	if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "ALBUM_REQUEST_CODE()::sData==null");
            	break;
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            	Logger.i(TAG, "ALBUM_REQUEST_CODE()::sData=", sData);
            }
            break;
        case REQUEST_SETUP_BLUR:
        	// Cancelling the account setup leaves nothing to show, so the activity finishes.
        	if(resultCode == RESULT_CANCELED) {
        		finish();
        	}
        	break;
        default:
            break;
        }
    }

    /**
     * Remembers the position of the selected item.
     * 
     * @param position
     */
    private void handleItemSelected(final int position) {
        if (mStackGroupOnlineAdapter != null) {
            mStackGroupOnlineAdapter.setCurrentSelectedItemLocation(position);

            mLastSelectedPos = position;
        }
    }

    /**
     * Launch detail view on clicking each grid item
     * 
     * @param position
     */
    protected void handleItemClick(final int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "handleItemClick()::position=", position);

            mLastClickedPos = position;
            
            if (isMultiSelectMode) {
            	if(( mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) || (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION)){
            		handleMultiselectTouch(position);
            	}
                else {
                	handleMultiselectTouch(position);
                }
            }
            else{
                // reset the search text box
                if (mSearchText.getVisibility() == View.VISIBLE) {
                    mSearchText.setVisibility(View.GONE);
                    mSearchText.setText("");
                }
                
                launchDetailView(position);
            }
        
    }

    /**
     * Installs all flow view listeners and the current adapter, which may still be null; a null
     * adapter sets bIsNewAdapter so the real one is installed later.
     */
    private void initMotoFlowViewHelper() {
        if (mMotoFlowViewHelper != null) {
            mMotoFlowViewHelper.initListeners(mMotoFlowItemClickListener,
                    mMotoFlowItemLongClickListener,
                    mMotoFlowItemCenteredListener,
                    mMotoFlowLongPressListener, mMotoFlowScrollListener,
                    mMotoFlowCreateContextMenuListener);

            mMotoFlowViewHelper.initAdapter(this,
                    mStackGroupOnlineAdapter, mLastSelectedPos);
            mMotoFlowViewHelper.setFlowPath(3);

            if (null == mStackGroupOnlineAdapter) {
                bIsNewAdapter = true;
            }
        }
    }

    /**
     * Drops these listener references during destruction; the helper itself is destroyed
     * separately in onDestroy.
     */
    private void resetMotoFlowViewListeners() {

        mMotoFlowCreateContextMenuListener = null;
        mMotoFlowLongPressListener = null;
        mMotoFlowItemClickListener = null;
        mMotoFlowItemLongClickListener = null;
        mMotoFlowScrollListener = null;
        mMotoFlowItemCenteredListener = null;
    }

    /*
     * Used to return a corresponding view from its id from this activity if
     * this has been hosted as a ChildActivity in MotoGalleryActivityGroup
     */
    @Override
    public View findViewById(int id) {
        if ((mResolverActivity == this) || (mResolverActivity == null)) {
            return super.findViewById(id);
        } else {
            return mResolverActivity.findViewById(id);
        }
    }

    /*
     * Used to set the a ContentView from this activity if this has been hosted
     * as a ChildActivity in MotoGalleryActivityGroup
     */
    @Override
    public void setContentView(int layoutResID) {
        if ((mResolverActivity == this) || (mResolverActivity == null)) {
            super.setContentView(layoutResID);
        }
    }

    /*
     * Used to return the saved non configuration instances of this activity if
     * this has been hosted as a ChildActivity in MotoGalleryActivityGroup
     */
    @Override
    public Object getLastNonConfigurationInstance() {
        if ((mResolverActivity == this) || (mResolverActivity == null)) {
            return super.getLastNonConfigurationInstance();
        }
        if (mResolverActivity instanceof MotoGalleryActivityGroup) {
            return ((MotoGalleryActivityGroup) mResolverActivity)
                    .getLastNonConfigurationInstanceForChild();
        } else {
            return null;
        }
    }

    /**
     * Called by the hosting group to switch types and rebuild at once.
     */
    @Override
    public synchronized void changeGroupType(int groupType) {

        mGroupType = groupType;
        this.changeGroupType();
    }

    /**
     * Only portrait rebuilds the cursor here; the adapter is rebuilt later.
     */
    @Override
    public void bindUIElements(int groupType) {

        mGroupType = groupType;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.changeGroupAndActivity();
        }
    }

    /**
     * The flow view gets a new adapter only when it is visible and the adapter is new. The grid is
     * given the adapter, selection, context menu and listeners on every call. An invisible main
     * view ends in the no-albums screen.
     */
    protected void bindMainFrameElements(
            AlbumOnlineAdapter stackGroupOnlineAdapter, int groupType,
            boolean force) {
        
        int selectPos;

        if (mMotoFlowViewHelper != null) {
            selectPos = getSelectionPosition();
            if ((mMotoFlowVisibility) && (bIsNewAdapter == true)) {
                mMotoFlowViewHelper.setNewAdapter(this,
                        stackGroupOnlineAdapter, selectPos);

                bIsNewAdapter = false;
                bBlankAdapterSet = false;

            }
            if (!mMotoFlowVisibility)
                mMotoFlowViewHelper.setVisibility(View.INVISIBLE);
            else
                mMotoFlowViewHelper.setVisibility(View.VISIBLE);
        }

        else if (mGridView != null) {

            selectPos = getSelectionPosition();

            mGridView.setAdapter(mStackGroupOnlineAdapter);
            mGridView.setSelection(selectPos);

            registerForContextMenu(mGridView);

            mGridView.setOnItemClickListener(mGridItemClickListener);
            mGridView.setOnItemSelectedListener(mGridItemSelectedListener);

            mGridView.setVisibility(View.VISIBLE);

            mGridView.setOnScrollListener(mGridViewScrollListener);

        }

        if(!mMotoFlowVisibility)
        	showNoAlbums();

    }

    /**
     * Stores the criteria and posts the change, so the cursor is rebuilt outside the dialog's
     * click handler.
     */
    private void changeSortType(int sortCriteria) {
        mCurrentSortCriteria = sortCriteria;
        mHandler.sendEmptyMessage(CHANGE_SORT_CRITERIA);
    }

    public boolean isIdle() {
        return (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Override
    public void setVisibleNonMotoFlowViewElements(boolean set) {

    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest,
            DownloadCompleteHandler.ErrorType errorType, int errorCode) {
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    /**
     * Reports false regardless of state.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////
    //                         Scroll, refresh
    // ///////////////////////////////////////////////////////////////////////////

    /**
     * Schedules a view refresh once a requested bitmap is available.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // only refresh when the position is near the visible range
            int position = bitmapRequest.getListPosition();
            if ((position >= mMinVisible) && (position <= mMaxVisible)) {

                Message msg = Message.obtain();
                msg.what = GlobalConfig.REFRESH_WIDGET;
                msg.arg1 = -1;

                mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                mHandler.sendMessageDelayed(msg, 20);
            }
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

    /*
     * (non-Javadoc)
     * 
     * @see com.motorola.cgallery.IFilterChangeCallback#NotifyFilterChange(android.database.Cursor)
     */
    @Override
    public void NotifyFilterChange(Cursor lCursor) {
        synchronized (this) {
            Cursor existingCursor = null;
            if ((this.mCursorHelper != null)
                    && (mStackGroupOnlineAdapter != null)) {
                existingCursor = this.mCursorHelper.getCursor();
                if (existingCursor != null) {
                    existingCursor.close();
                }
                mCursor = mCursorHelper.createCursor(lCursor);
                mStackGroupOnlineAdapter.changeCursor(mCursorHelper);
                
                refreshAdapterView(-1);
            }
        }
    }

    /**
     * Hides the sort control and the refresh icon on empty or setup screens.
     */
    private void hideSortLayout() {
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        if (sortLayout != null) {
            sortLayout.setVisibility(View.INVISIBLE);
        }
        if(mRefreshContent != null)
        	mRefreshContent.setVisibility(View.INVISIBLE);
    }

    /**
     * Return the drawable resource from the currenly selected filter.
     * 
     * @return
     */
    private int getSortIcon() {
        // Date sort shows the date icon; A to Z and any other value show the A to Z icon.
        int icon;
        switch (mCurrentSortCriteria) {
        case GlobalConfig.ALBUM_SORT_BY_DATE: // by date
            icon = R.drawable.ic_filter_sort_by_date;
            break;
        case GlobalConfig.ALBUM_SORT_BY_AZ: // A to Z
            icon = R.drawable.ic_filter_view_by_a_to_z;
            break;
        default:
            icon = R.drawable.ic_filter_view_by_a_to_z;
            break;
        }
        return icon;
    }

    /**
     * Only with both accounts present: sets the sort icon and opens the sort dialog on click. The
     * choice mapping matches onCreateDialog, and it also leaves multi-select before changing the
     * sort.
     */
    @Override
    public void setFilterIcon() {
        if (SNAccounts.hasMotoblurAccount(this)
                && SNAccounts.hasSocialAccount(this)) {
            final ImageView sortIcon = (ImageView) findViewById(R.id.sort_group_button);
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_LOCATION) {
                sortIcon.setImageResource(R.drawable.ic_filter_view_by_map);
            } else {
                sortIcon.setImageResource(getSortIcon());
            }
            sortIcon.setOnClickListener(new View.OnClickListener() {
    
                public void onClick(View view) {
                    final ImageView sortIcon = (ImageView) findViewById(R.id.sort_group_button);
                    DialogManager.getDialogManager().createDialog(StackGroupOnline.this, 
                    		DialogManager.DialogType.NON_STATE_NON_TIMELINE,
                    		sortIcon, new DialogManager.OnDialogItemClickListener() {
                                
                                public void onItemClick(UIStateInterface state, 
                                        DialogManager.DialogType type, DialogManager.DialogItem itemType, int pos) {
                                    int sortCriteria = -1;
            
                                    switch (pos) {
                                    case 0: // A TO Z
                                        sortCriteria = GlobalConfig.ALBUM_SORT_BY_AZ;
                                        ThreadPool.singleton().submit(
                                                new BGUtils.SimpleCheckinRunnable(
                                                        getApplication()
                                                                .getContentResolver(),
                                                        2,
                                                        "SortByAZ"));
                                        break;
                                    case 1: {
                                        if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS == StackGroupOnline.this.mGroupType) {
                                            sortCriteria = GlobalConfig.ALBUM_SORT_BY_DATE;
                                            ThreadPool
                                                    .singleton()
                                                    .submit(new BGUtils.SimpleCheckinRunnable(
                                                            getApplication()
                                                                    .getContentResolver(),
                                                            2,
                                                            "SortByDate"));
            
                                        } else if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS == StackGroupOnline.this.mGroupType) {
            
                                        } else if (GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION == StackGroupOnline.this.mGroupType) {
            
                                        }
                                        break;
                                    }
                                }
                                
                                if (sortCriteria != -1
                                        && StackGroupOnline.this.mCurrentSortCriteria != sortCriteria) {
                                	if(isMultiSelectMode)
                                		stopMultiSelectMode();
                                    changeSortType(sortCriteria);
                                }
                            }
                        
                    });
                }
            });
        }
    }

    /**
     * Aligns the sort control to the right, hides the other filter layout and shows sorting only
     * for types other than tags and locations.
     */
    @Override
    public void sortFilterVisibility() {
        int visible = View.GONE;
        
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.sort_group_layout);
        
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) sortLayout.getLayoutParams();
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortLayout.setLayoutParams(p);
        
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE) 
            sortLayout.setPadding(sortLayout.getPaddingLeft(), 15, 80, sortLayout.getPaddingBottom());
        
        LinearLayout hide = (LinearLayout) findViewById(R.id.motoconnect_filter_layout);
        hide.setVisibility(View.GONE);
        
        visible = 
            ((mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_TAGS) && 
                    (mGroupType != GlobalConfig.STACK_GROUP_TYPE_ONLINE_LOCATION)) ? View.VISIBLE
                    : View.GONE;
        if (sortLayout != null) {
            sortLayout.bringToFront();
            sortLayout.setVisibility(visible);
            Logger.d(TAG, "manage layout visiblie");
        } else {
            Logger.e(TAG, "The sort button layout is NULL, shouldn't be");
        }
    }
    
    static final int CHANGE_GROUP_TYPE = 5;
    static final int CHANGE_SORT_CRITERIA = 6;
    static final int CHANGE_NETWORK_CRITERIA = 7;
    static final int REQUEST_SETUP_BLUR = 9;

    /**
     * Positions restored from NonConfigData and reapplied to the new adapter in
     * startCreateViewProcess.
     */
    protected int[] selectedItems;

    /**
     * Set in initActivityUI for every type except the timeline; refreshScreen and onResume branch
     * on it.
     */
    protected int mOrientation;

    // DeleteCallBack implementation
    @Override
    public void onDeleteProgress(int currentAlbumPos, int totalAlbumsToDel) {
        mHandler.sendEmptyMessage(13);

    }

    /**
     * Also called on the worker thread; a failure is passed as arg1 = 1 for the toast in the
     * handler.
     */
    @Override
    public void onDeleteDone(boolean isAlbumNotDeleted) {
        Message msg = Message.obtain();
        msg.what = DELETE_COMPLETED;
        msg.arg1 = (isAlbumNotDeleted ? 1 : 0);
        mHandler.sendMessage(msg);

    }

    /**
     * Plain holder for state carried from one instance to the next across a configuration change;
     * the cursor it holds is owned by the new instance from then on.
     */
    private static class NonConfigData {

        Cursor NCDcursor = null;

        String NCDmGroupTitle;
        int NCDlastSelectedClickPos = 0;
        int NCDlastClickedPos = 0;
        int NCDmGroupType;
        ArrayList<ProviderDetailsOptions> NCDmProviderDetailsList;
        boolean NVDisMultiSelectMode;
        int[] NCDselected;
        long NCDContactId;
        int NCDcontentLocation;
        int NCDCurrentSortCriteria;
        boolean[] CheckedNetworkList;
        boolean NCDCursorRequeryNeeded = false;
        DeleteSelectedAlbumsTask NCDdelAlbmTask = null;

        NonConfigData(int groupType, String title,
                ArrayList<ProviderDetailsOptions> providerDetailsList,
                Cursor cursor, int lastSelectedClickPos, int lastclickedPos,
                boolean isMultiSelectMode, int[] selected, long contactId,
                int contentLoc, int sortCriteria,
                boolean[] checkedNetworks, boolean requery,
                DeleteSelectedAlbumsTask delAlbTask) {
            this.NCDcursor = cursor;
            this.NCDmGroupTitle = title;

            this.NCDlastSelectedClickPos = lastSelectedClickPos;
            this.NCDlastClickedPos = lastclickedPos;
            this.NCDmGroupType = groupType;
            this.NCDmProviderDetailsList = providerDetailsList;
            this.NVDisMultiSelectMode = isMultiSelectMode;
            this.NCDselected = selected;
            this.NCDContactId = contactId;
            this.NCDcontentLocation = contentLoc;
            this.NCDCurrentSortCriteria = sortCriteria;
            this.CheckedNetworkList = checkedNetworks;
            this.NCDCursorRequeryNeeded = requery;
            this.NCDdelAlbmTask = delAlbTask;
        }

    }

    /**
     * Deletes albums one by one off the main thread, checking the cancel flag between albums. The
     * callback is held weakly, so a finished activity is not kept alive. setCallBacks and the
     * final block share the task's lock, so a newly attached activity either receives onDeleteDone
     * or later sees mDeleteDone set.
     */
    private class DeleteSelectedAlbumsTask extends
            AsyncTask<DeleteAlbums, Void, Void> {
        boolean mShouldCancel = false;
        WeakReference<DeleteCallBack> mDelCallBack;
        boolean mDeleteDone = false;

        public void cancelDeleteTask(boolean shouldCancel) {
            mShouldCancel = shouldCancel;
        }

        public void setCallBacks(WeakReference<DeleteCallBack> deleteCallBacks) {
            synchronized (this) {
                mDelCallBack = deleteCallBacks;
            }
        }

        @Override
        protected Void doInBackground(DeleteAlbums... deleteData) {

            DeleteAlbums albumsData = deleteData[0];
            ArrayList<DeleteAlbumData> deleteAlbumsList = albumsData.mDeleteList;
            int deleteCount = deleteAlbumsList.size();
            DeleteCallBack delCallBackRef;
            for (int i = 0; i < deleteCount && mShouldCancel == false; i++) {
                String delret = ProviderUtils
                        .deleteAlbum(albumsData.mAppContext,
                                deleteAlbumsList.get(i).mProvider,
                                deleteAlbumsList.get(i).mProviderUserId,
                                deleteAlbumsList.get(i).mProviderAlbumId, null);
                // A null result marks the batch as partly failed, but the loop carries on with the
                // next album.
                if (delret == null) {
                    albumsData.isAlbumNotDeleted = true;
                }

                // report progress after each album
                if (mDelCallBack != null) {
                    delCallBackRef = mDelCallBack.get();
                } else {
                    delCallBackRef = null;
                }
                if (delCallBackRef != null) {
                    delCallBackRef.onDeleteProgress(i, deleteCount);
                }

            }
            // mDeleteDone and mDelCallBack can be accessed from two
            // threads(main and async). so we ensure we lock the updates.
            synchronized (this) {
                mDeleteDone = true;
                if (mDelCallBack != null) {
                    delCallBackRef = mDelCallBack.get();
                } else {
                    delCallBackRef = null;
                }
                if (delCallBackRef != null) {
                    delCallBackRef.onDeleteDone(albumsData.isAlbumNotDeleted);
                }
            }
            return null;
        }

    }

    /**
     * Input for one delete run; the worker sets isAlbumNotDeleted if any single delete returns
     * null.
     */
    private class DeleteAlbums {
        ArrayList<DeleteAlbumData> mDeleteList;
        Context mAppContext;
        boolean isAlbumNotDeleted;

        DeleteAlbums(ArrayList<DeleteAlbumData> deleteList, Context context) {
            mDeleteList = deleteList;
            mAppContext = context;
            isAlbumNotDeleted = false;
        }
    }

    /**
     * Ids needed to delete one online album, captured while the cursor positions were still valid.
     */
    private class DeleteAlbumData {
        String mProvider;
        String mProviderUserId;
        String mProviderAlbumId;

        DeleteAlbumData(String provider, String providerUserId,
                String providerAlbumId) {
            mProvider = provider;
            mProviderUserId = providerUserId;
            mProviderAlbumId = providerAlbumId;
        }
    }

}
