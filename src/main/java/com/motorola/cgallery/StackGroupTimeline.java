/*
 * Shows media grouped into time-based stacks from a cursor built by TimeLineCursorHelper: a grid
 * in portrait or a 3D flow view in landscape. Tapping a stack opens SingleGroup for that stack's
 * time window. Rows go from the cursor helper into StackGroupTimelineAdapter, which
 * startCreateViewProcess builds or rebuilds. A content observer, bitmap-cache callbacks and
 * messages posted to mHandler all end in refreshAdapterView. In multi-select mode, taps change the
 * adapter's selection, and the share, upload, album, tag and print actions work on the selected
 * list. On a configuration change the open cursor, positions, selection and grouping criteria pass
 * to the next instance in NonConfigData; a location-stripping share runs in GeoInfoHandlerTask
 * behind a progress dialog whose state is saved so onResume can restart it.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.provider.SocialShare.MediaData;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DialogUtils;
import com.motorola.cmp.mfv.MotoFlowViewListAdapter;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler.ErrorType;
import com.motorola.motgallery.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity shows a time-value spread of the Stack objects... provided by
 * the activity which started this one. The user selects a stack object and the
 * control is passed on to the SingleGroup activity
 */

public class StackGroupTimeline extends Activity implements BitmapRequester,
        View.OnClickListener, Ui3dClickListener {
    /**
     * These codes share one int space with the GlobalConfig ids in mHandler's switch.
     * CHANGE_TIMELINE_CRITERIA, EXIT_ACTIVITY and ALBUM_SHARE_REQ_CODE are posted as message ids.
     * ALBUM_REQUEST_CODE, TAG_REQUEST_CODE and START_ACTIVITY_FOR_TIMELINE are matched as request
     * codes in onActivityResult.
     */
    static final int ALBUM_REQUEST_CODE = 4;
    static final int ALBUM_SHARE_REQ_CODE = 8;
    static final int CHANGE_TIMELINE_CRITERIA = 5;
    static final int EXIT_ACTIVITY = 7;
    static final int REQUEST_CODE = 1;
    static final int START_ACTIVITY_FOR_TIMELINE = 3;
    static final int TAG_REQUEST_CODE = 2;
    private static final String TAG = BGUtils.getCGTag("StckGrpTmln"); //$NON-NLS-1$
    private static final boolean DEBUG = true;
    private static final String INSTANCE_GROUP_TYPE = "sub_type";
    private static final String IS_GROUPBY_SHOWING = "is_groupby_showing";
    /**
     * Id of the group-by chooser built in onCreateDialog. isGroupByShowing follows whether that
     * dialog is up, so onSaveInstanceState can record it and onRestoreInstanceState can reopen it.
     */
    private static final int GROUPBY_DIALOG_ID = 1;
    GridView mGridView;
    /**
     * Positions selected in the previous instance, carried over in NonConfigData.
     * startCreateViewProcess marks them selected again on the new adapter when multi-select mode
     * was on.
     */
    int[] selectedItems;
    /**
     * Visible window of the portrait grid, written by mGridScrollListener and read by
     * refreshScreen to skip refreshes for rows off screen. Before the first scroll callback the
     * window is -1 to 25, so any position from 0 to 25 passes.
     */
    private int mMinVisible = -1;
    private int mMaxVisible = 25;
    ProgressDialog mMediaScanningDialog;
    StackGroupTimelineAdapter mTimeLineAdapter;
    MotoFlowView mMotoFlowView;
    private TextView mTextView;
    MotoFlowViewListAdapter mMotoFlowViewListAdapter;
    private String m3dFilename;
    private TextView mScreenTitle = null;
    private TextView mGroupItemCount = null;
    private TextView mSpinnerText = null;
    private RelativeLayout mNoImages;
    private boolean isGroupByShowing = false;



    /**
     * Moves UI work onto the main thread: bitmap callbacks, the geo task, the storage receiver and
     * the criteria dialog post here instead of touching views directly. REFRESH_WIDGET carries the
     * position to refresh in arg1, and ALBUM_SHARE_REQ_CODE carries the share type string in obj.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mHandler()::handleMessage()::Msgid = ", msg.what);
            }

            switch (msg.what) {
                case GlobalConfig.REFRESH_VIEW:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "REFRESH_VIEW");
                    }

                    // In portrait the position is ignored and the whole grid is notified; in
                    // landscape -1 is passed on to the flow view's adapter.
                    refreshAdapterView(-1);
                    break;
                case CHANGE_TIMELINE_CRITERIA:
                    changeTimelineOrder();
                    break;
                case GlobalConfig.REFRESH_WIDGET:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "REFRESH_WIDGET");
                    }

                    refreshAdapterView(msg.arg1);
                    break;
                case EXIT_ACTIVITY:
                    // EXIT_ACTIVITY is posted by the storage receiver and by onResume, so finish
                    // runs only after the callback that detected the storage problem, including
                    // its launch of the mass-storage screen, has returned.
                    finish();
                    break;
                case 13:
                    // The requery comes before refreshAdapterView so that the notified views read
                    // the updated rows.
                    stopMultiSelectMode();
                    /* Update cursor */
                    mCursorHelper.requery();
                    refreshAdapterView(-1);
                    break;
                case ALBUM_SHARE_REQ_CODE:
                    // Reached only from GeoInfoHandlerTask.onPostExecute after stripping
                    // succeeded. The progress dialog is closed first, then the share is launched
                    // with mNonGeoUriList, so that list can be cleared only after
                    // launchSocialShare has read it.
                    dismissDialog(BGUtils.REMOVE_GEO_DLG_ID);
                    launchSocialShare((String)msg.obj);
                    stopMultiSelectMode();

                    /* Clear related variables misc states */
                    mIsRemGeoDlgShowing = false;
                    mNonGeoUriList = null;
                    break;
            }
        }
    };

    /**
     * Brings the current view in line with the data. With no adapter yet (first run, or the cursor
     * had no rows), it tries to build one through startCreateViewProcess. In landscape it notifies
     * the flow view's list adapter for the given position. In portrait it notifies the grid
     * adapter as a whole.
     */
    protected void refreshAdapterView(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "refreshAdapterView()  position=", position);
        }

        if (mTimeLineAdapter == null) {
            startCreateViewProcess();
        } else if (mMotoFlowView != null) {
            if (mMotoFlowView.getAdapter() != null) {
                mMotoFlowView.getAdapter().notifyDataSetChanged(position, position, -1);
            }
        } else if (mGridView != null) {
            mTimeLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * State handed from an instance destroyed by a configuration change to its successor, through
     * onRetainNonConfigurationInstance and getLastNonConfigurationInstance. The cursor travels as
     * an open object; for that reason onDestroy leaves it open when isOrientationChange is set,
     * and createCursor wraps it instead of querying again.
     */
    private static class NonConfigData {
        Cursor NCDcursor = null;
        int NCDlastSelectedClickPos = 0;
        int NCDlastClickedPos;
        int NCDmGroupType;
        boolean NVDisMultiSelectMode;
        int[] NCDselected;
        int NCDcurrentTimelineCriteria;

        NonConfigData(int mGroupType,
                Cursor cursor, int lastSelectedClickPos, int lastClickedPos,
                boolean isMultiSelectMode, int[] selected, int currentTimelineCriteria){
            NCDcursor = cursor;
            NCDlastSelectedClickPos = lastSelectedClickPos;
            NCDlastClickedPos = lastClickedPos;
            NCDmGroupType = mGroupType;
            NVDisMultiSelectMode = isMultiSelectMode;
            NCDselected = selected;
            NCDcurrentTimelineCriteria = currentTimelineCriteria;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onCreate() StackViewTimeline");
        }

        // Data is set up before the UI because initActivityUI reads mGroupType to decide whether
        // the spinner text is shown.
        initActivityData(savedInstanceState);
        initActivityUI();

        /* Inform the utility class */
        if (DialogUtils.getInstance().initData(savedInstanceState, this))
            mDialogUtils = DialogUtils.getInstance();

        /* Create the listener to be used with the multishot dialog */
        mMutiShotDialogConfBtnListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The one positive-button handler shared by every multishot dialog from
                // actionMultishotDialog. Managed dialogs restored after onCreate still get it,
                // because it is assigned here. If the do-not-show-again box is ticked, that choice
                // is stored before DialogUtils runs its pending action. mDialogUtils is then
                // dropped because the action has been started.
                CheckBox mycheckbox = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.multishot_do_not_show_again_checkbox);
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (mycheckbox != null && mycheckbox.isChecked())
                            DialogUtils.getInstance().setDoNotShowAgain();
                        DialogUtils.getInstance().startActivityNow();
                        mDialogUtils = null;
                        break;
                }
            }
        };
    }

    int mOrientation;
    /**
     * Caches the orientation for refreshScreen and the adapter, then loads one of two layouts.
     * Landscape loads the flow-view layout and wires its listeners; portrait loads the grid layout
     * and hooks the scroll listener that feeds the visible window. In both, the spinner text is
     * shown only for the timeline group type, and populateScreenTitle then lets it take the title
     * slot.
     */
    protected void initActivityUI() {
        mOrientation = getResources().getConfiguration().orientation;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "initActivityUI() mOrientation=", mOrientation);
        }

        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // requestWindowFeature has to come before setContentView; the platform refuses a
            // window feature request once content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.my_friends_layout);

            mMotoFlowView = (MotoFlowView) findViewById(R.id.cg_stackview_3d);
            setMotoFlowViewListener();
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
                mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
                mSpinnerText.setVisibility(View.VISIBLE);
            }

            mScreenTitle = (TextView) findViewById(R.id.stackview_image_top_text);
            mGroupItemCount= (TextView) findViewById(R.id.group_title_count);

        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Portrait");
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.singlegroup_layout);

            mScreenTitle = (TextView) findViewById(R.id.list_name);
            mGroupItemCount= (TextView) findViewById(R.id.list_num);
            mScreenTitle.setVisibility(View.VISIBLE);

            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_TIMELINE) {
                mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
                mSpinnerText.setVisibility(View.VISIBLE);
            }

            // The grid starts without an adapter; startCreateViewProcess attaches one and installs
            // the click and focus listeners once the cursor has rows.
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);
            mGridView.setOnScrollListener(mGridScrollListener);
        }

        // These two views are looked up in either layout. The no-images panel is made visible by
        // startCreateViewProcess when the cursor helper reports zero rows.
        mTextView = (TextView) findViewById(R.id.stackview_image_bottom_text);
        mNoImages = (RelativeLayout)findViewById(R.id.no_images);
    }

    private OnScrollListener mGridScrollListener = new OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
                // Example: first visible item 8 with 12 items visible gives a window of 8 to 20,
                // and refreshScreen accepts positions 8 through 20 inclusive.
                mMinVisible = firstVisibleItem;
                mMaxVisible = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    };

    private DialogInterface.OnClickListener mMutiShotDialogConfBtnListener = null;
    /**
     * Non-null while a DialogUtils action belongs to this activity. It is set when
     * DialogUtils.initData accepts the saved state or when a multishot dialog is prepared. It is
     * cleared when the action starts, the dialog is cancelled, state is saved or the activity is
     * destroyed.
     */
    private DialogUtils mDialogUtils = null;

    private boolean isMultiSelectMode = false;

    /**
     * mCursor is the raw cursor passed across configuration changes. mCursorHelper wraps either
     * that cursor or a fresh query, and it is what the adapter, requery calls and the content
     * observer use.
     */
    Cursor mCursor;
    TimeLineCursorHelper mCursorHelper;

    /**
     * Set when state is retained for a successor and, in initActivityData, when such state
     * arrived. onDestroy reads it to keep the handed-over cursor open. onResume reads it once to
     * decide whether to reuse mCursor, then clears it.
     */
    boolean isOrientationChange = false;
    private ContentObserver mContentObserver = null;

    private int mMimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO;
    private int mContentLocation = -1;
    private int mGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
    /**
     * Positions used to restore the focused item after a rebuild; -1 means none is recorded. Taps
     * write mLastClickedPos, grid focus changes write mLastSelectedPos, and context-menu opening
     * writes mCurrentLongClickedPos.
     */
    int mLastClickedPos = -1;
    int mLastSelectedPos = -1;
    int mCurrentLongClickedPos = -1;
    int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_NONE;
    private boolean mIsSDCardRegistered = false;
    private String mShareType = null;
    /**
     * True while a location-stripping share is in progress. Together with mShareType it is written
     * to the saved state, so onResume of a recreated activity can rerun GeoInfoHandlerTask.
     */
    private boolean mIsRemGeoDlgShowing = false;
    private AsyncTask<Void, Void, Boolean> mGeoTask = null;
    /**
     * Output of GeoInfoHandlerTask: the URIs to share once location data is removed.
     * launchSocialShare reads it; the handler's share case and the task's failure path reset it to
     * null.
     */
    private ArrayList<Uri> mNonGeoUriList = new ArrayList<Uri>();

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the activity is
     * in the foreground. Storage removal and storage sharing both end the activity through an
     * EXIT_ACTIVITY message instead of finishing inside onReceive.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BGUtils.isSDCardRemoved(intent.getAction())) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG,
                            "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                }

                // The grid is hidden or the flow view paused at once; the finish itself waits for
                // the EXIT_ACTIVITY message.
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                } else if(mMotoFlowView != null) {
                    mMotoFlowView.onPause();
                }

                /* Show media toast */
                Toast.makeText(StackGroupTimeline.this, R.string.no_storage,
                        Toast.LENGTH_SHORT).show();

                mHandler.sendEmptyMessage(EXIT_ACTIVITY);

            } else if (intent.getAction().equals(
                    Intent.ACTION_MEDIA_SHARED)) {

                // Storage now shared: the mass-storage screen is opened with request code
                // LAUNCH_NO_MASS_STORAGE before this activity is told to exit.
                final Intent newintent = new Intent(
                        "com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(StackGroupTimeline.this,newintent,
                        BGUtils.LAUNCH_NO_MASS_STORAGE);

                mHandler.sendEmptyMessage(EXIT_ACTIVITY);
            }
        }
    };

    /**
     * True from onPause until the next onResume; isActive reports its negation to the bitmap
     * cache.
     */
    private boolean mOnPause = false;

    /**
     * Reads launch parameters; it runs only on a fresh start, not when NonConfigData arrived. A
     * missing criteria extra falls back to grouping by day. A missing group type leaves
     * STACK_GROUP_TYPE_NONE, which onRestoreInstanceState may replace from saved state.
     */
    private void getDataFromExtra() {
        final Bundle extras = getIntent().getExtras();
        mGroupType = extras.getInt("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
        mCurrentTimelineCriteria = extras.getInt("STACK_GROUP_TIMELINE_CRITERIA",
                                                GlobalConfig.STACK_GROUP_TIMELINE_DAY);
        mContentLocation = extras.getInt("CONTENT_LOCATION",
                1);
        mMimeTypeInclusion = extras.getInt("MIME_TYPE",
                3);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getDataFromExtra() mGroupType=", mGroupType,
                        " mCurrentTimelineCriteria", mCurrentTimelineCriteria,
                        "mContentLocation=", mContentLocation, " mMimeTypeInclusion=", mMimeTypeInclusion);
        }
    }

    /**
     * Chooses between state retained across a configuration change and the launch intent. On the
     * retained path every field of NonConfigData is copied back, including the open cursor, and
     * isOrientationChange is set so onResume keeps that cursor instead of closing it.
     */
    protected void initActivityData(Bundle savedInstanceState) {
        NonConfigData NCDData = (NonConfigData) getLastNonConfigurationInstance();
        if (NCDData == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() NCDData==null");
            }
            getDataFromExtra();
        } else {
            mCursor = NCDData.NCDcursor;
            mLastSelectedPos = NCDData.NCDlastSelectedClickPos;
            mLastClickedPos = NCDData.NCDlastClickedPos;
            mGroupType = NCDData.NCDmGroupType;
            isMultiSelectMode = NCDData.NVDisMultiSelectMode;
            selectedItems = NCDData.NCDselected;
            mCurrentTimelineCriteria = NCDData.NCDcurrentTimelineCriteria;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "onCreate() mCursor.count=",
                        mCursor.getCount(), " mLastSelectedPos=",
                        mLastSelectedPos);
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mGroupType=", mGroupType,
                        " isMultiSelectMode=", isMultiSelectMode, " mCurrentTimelineCriteria="+ mCurrentTimelineCriteria);
            }
            if (selectedItems != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "selectedItems.length=", selectedItems.length);
                }
            }
            isOrientationChange = true;
        }
    }

    /**
     * When the spinner text exists it takes the title slot and the plain title is hidden.
     * Otherwise the title is set only for the all-pictures, all-videos and camera-roll group
     * types; any other type keeps the text already there.
     */
    protected void populateScreenTitle() {
        if (mSpinnerText != null) {
            mSpinnerText.setVisibility(View.VISIBLE);
            mScreenTitle.setVisibility(View.INVISIBLE);
        } else if (mScreenTitle != null) {
            int res = 0;
            if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_PIC) {
                res = R.string.all_photos;
            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS) {
                res = R.string.all_videos;
            } else if (mGroupType == GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL) {
                res = R.string.my_captures;
            }
            if (res != 0) {
                mScreenTitle.setText(res);
            }
        }
    }

    /**
     * Picks a plural and singular string pair from the criteria: days, weeks, months, or items for
     * any other criteria. It uses the singular when count is 0 or 1. Example: count 5 under the
     * week criteria formats count_weeks with 5, and count 1 under the day criteria formats
     * count_day with 1.
     */
    protected void populateScreenTitleCount(int count) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "populateScreenTitleCount() count=", count,
                        " mCurrentTimelineCriteria=",mCurrentTimelineCriteria);
        }

        if (mGroupItemCount != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "populateScreenTitleCount() mGroupItemCount != null");
            }

            int i = R.string.count_items;
            int res = R.string.count_item;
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

            String tempString = getResources().getString(count <= 1 ? res :i,
                                    Integer.valueOf(count));
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "populateScreenTitleCount() tempString=", tempString);
            }
            mGroupItemCount.setText(tempString);
        }
    }

    /**
     * Reverse of populateScreenTitle: the spinner text is hidden so the plain title can show the
     * selection count. stopMultiSelectMode brings the spinner back by calling populateScreenTitle.
     */
    protected void populateMultiSelectCounter(int count) {
        if (mSpinnerText != null) {
            mSpinnerText.setVisibility(View.INVISIBLE);
            mScreenTitle.setVisibility(View.VISIBLE);
        }

        if (mScreenTitle != null) {
            mScreenTitle.setText(getResources().getString(
                    R.string.num_selected, count));
        }
    }

    /**
     * Runs after onCreate, so mGroupType may already hold the intent or retained value; the saved
     * value is used only while it is still STACK_GROUP_TYPE_NONE. The geo flag and share type are
     * restored without starting the task, because onResume starts it once an adapter exists.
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

        if (state.getBoolean(IS_GROUPBY_SHOWING)) {
            isGroupByShowing = true;
            showDialog(GROUPBY_DIALOG_ID);
        }
        if (state.getBoolean("is_location_remove_dlg_showing")) {
            mIsRemGeoDlgShowing = true;
            mShareType = state.getString("share_type");
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onRetainNonConfigurationInstance()");
        }
        isOrientationChange = true;
        NonConfigData NCDData = new NonConfigData(mGroupType,mCursor,mLastSelectedPos,mLastClickedPos,
                isMultiSelectMode,
                mTimeLineAdapter != null ? mTimeLineAdapter.getSelectedList() : null,
                mCurrentTimelineCriteria);

        return NCDData;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onSaveInstanceState()::mGroupType=", mGroupType);
        }

        // After DialogUtils stores its state, mDialogUtils is dropped, so this instance no longer
        // treats the pending multishot action as its own; the next instance takes it back through
        // initData in onCreate. The geo keys are written only while a stripping share is in
        // progress; a missing key reads back as false.
        super.onSaveInstanceState(outState);
        outState.putInt(INSTANCE_GROUP_TYPE, mGroupType);
        outState.putBoolean(IS_GROUPBY_SHOWING, isGroupByShowing);

        DialogUtils.getInstance().storeData(outState, this);
        mDialogUtils = null;

        if (mIsRemGeoDlgShowing) {
            outState.putBoolean("is_location_remove_dlg_showing", mIsRemGeoDlgShowing);
            outState.putString("share_type", mShareType);
        }
    }

    @Override
    public void onClick(View v) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onClick()");
        }
    }

    // Refresh the adapter to reflect the selections
    private void sendAdapterRefreshEvent(int position) {
        // Posting instead of calling refreshAdapterView directly delays the refresh until the
        // current menu, key or result callback returns. Every caller in this class passes -1.
        final Message msg = new Message();
        msg.arg1 = position;
        msg.what = GlobalConfig.REFRESH_WIDGET;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "sendAdapterRefreshEvent()=msg.arg1", msg.arg1);
        }

        mHandler.sendMessage(msg);
    }

    /**
     * Runs from the CHANGE_TIMELINE_CRITERIA message after mCurrentTimelineCriteria has been
     * updated. Positions are reset to 0 because old indices belong to the previous grouping. The
     * adapter regroups in place and the count label is read back from it. The grid scrolls to the
     * top. In landscape the whole adapter is rebuilt, so the flow view gets a new list adapter
     * centred on the clicked position 0.
     */
    private void changeTimelineOrder() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "changeTimelineOrder() mCurrentTimelineCriteria=", mCurrentTimelineCriteria);
        }

        isMultiSelectMode = false;
        mLastClickedPos = 0;
        mCurrentLongClickedPos = 0;

        mTimeLineAdapter.changeTimelineCriteria(mCurrentTimelineCriteria);
        populateScreenTitleCount(mTimeLineAdapter.getCount());

        if (mGridView != null) {
            mGridView.setSelection(0);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            startCreateViewProcess();
        }
    }

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View view,
            ContextMenuInfo pos) {
        // No context menu is built in multi-select mode. From the grid, the menu info supplies the
        // pressed position. When the info is null, the position stored by the flow view's
        // long-press listener is kept. The menu is inflated only when a position other than -1 is
        // known.
        if (!isMultiSelectMode) {
            final AdapterContextMenuInfo tPos = (AdapterContextMenuInfo) pos;
            if (tPos != null) {
                mCurrentLongClickedPos = tPos.position;
            }

            if (mCurrentLongClickedPos != -1) {
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.stackview_timeline_context_menu, menu);
                menu.setHeaderTitle(R.string.context_album_header);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Falls back to mCurrentLongClickedPos when the item carries no menu info. The menu exists
        // only outside multi-select, so the getters below each get a one-element position array.
        // True is returned for every item.
        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int position;
        if (info == null) {
            position = mCurrentLongClickedPos;
        } else {
            position = info.position;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onContextItemSelected()::item=", item.getItemId(),
                    "position= ", position);
        }

        switch (item.getItemId()) {
            case R.id.slideshow:
                break;

            case R.id.create_album:
                BGUtils.launchEditAddAlbum(this, getUris(position), getTitles(position), getCaptions(position),
                        ALBUM_REQUEST_CODE, getIsContainsMultishot(position));
                break;

            default:
                super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Copies group type, stack id, title, time window and content location from the extras of the
     * adapter's detail-view intent for this position. Only the mime filter comes from this
     * activity.
     */
    private ImageGroupSpec makeImageGroupSpec(int position) {
        Intent temp_intent = mTimeLineAdapter.getIntentForLaunchDetailView(position);
        Bundle temp_extras = temp_intent.getExtras();

        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = temp_extras.getInt("STACK_GROUP_TYPE");
        spec.stackId = temp_extras.getString("ID");
        spec.stackTitle = temp_extras.getString("TITLE");
        spec.startTime = temp_extras.getLong("START_TIME");
        spec.endTime = temp_extras.getLong("END_TIME");
        spec.contentLocation = temp_extras.getInt("CONTENT_LOCATION");
        spec.mimeTypeInclusion = mMimeTypeInclusion;
        spec.position = position;
        return spec;
    }

    /**
     * getUris and the five helpers below it share one rule. In multi-select mode the position is
     * ignored and the adapter's selected list is used; otherwise a one-element array holding the
     * position is used. Example: outside multi-select, getUris(4) asks the adapter for the URIs of
     * item 4 only.
     */
    private ArrayList<Uri> getUris(int position) {
        int[] selectTagIdlist;
        if (isMultiSelectMode) {
            selectTagIdlist = mTimeLineAdapter.getSelectedList();
        } else {
            selectTagIdlist = new int[] {
                position
            };
        }
        return mTimeLineAdapter.getSelectedUris(selectTagIdlist);
    }

    private boolean getIsContainsMultishot(int position) {
        int[] selectTagIdlist;
        boolean result = false;
        if (isMultiSelectMode) {
            selectTagIdlist = mTimeLineAdapter.getSelectedList();
        } else {
            selectTagIdlist = new int[] {
                position
            };
        }

        // Unlike its siblings, this helper checks for a null selected list and answers false in
        // that case.
        if (selectTagIdlist != null) {
            result = mTimeLineAdapter.getIsContainsMultishot(selectTagIdlist);
        }
        return result;
    }

    private ArrayList<String> getLocalMediaIds(int position) {
        int[] selectTagIdlist;
        if (isMultiSelectMode) {
            selectTagIdlist = mTimeLineAdapter.getSelectedList();
        } else {
            selectTagIdlist = new int[] {
                position
            };
        }
        return mTimeLineAdapter.getSelectedLocalMediaIds(selectTagIdlist);
    }

    private ArrayList<String> getTitles(int position) {
        int[] selectTagIdlist;
        if (isMultiSelectMode) {
            selectTagIdlist = mTimeLineAdapter.getSelectedList();
        } else {
            selectTagIdlist = new int[] {
                position
            };
        }
        return mTimeLineAdapter.getSelectedTitles(selectTagIdlist);
    }

    private ArrayList<String> getCaptions(int position) {
        int[] selectTagIdlist;
        if (isMultiSelectMode) {
            selectTagIdlist = mTimeLineAdapter.getSelectedList();
        } else {
            selectTagIdlist = new int[] {
                position
            };
        }
        return mTimeLineAdapter.getSelectedCaptions(selectTagIdlist);
    }

    private ArrayList<String> getDescriptions(int position) {
        int[] selectTagIdlist;
        if (isMultiSelectMode) {
            selectTagIdlist = mTimeLineAdapter.getSelectedList();
        } else {
            selectTagIdlist = new int[] {
                position
            };
        }
        return mTimeLineAdapter.getSelectedDescriptions(selectTagIdlist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu until an adapter exists; returning false keeps the menu from opening, and
        // onPrepareOptionsMenu also returns false without an adapter.
        boolean result = (mTimeLineAdapter == null ?  false : true);
        if(result) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.cgallery_stackview_timeline, menu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;
        if(mTimeLineAdapter != null) {
            // Normal mode shows the top group and hides the camera item for the timeline group
            // type. Multi-select shows the pick groups instead. BGUtils chooses between select-all
            // and unselect-all from the selected and total counts.
            boolean showSelectAll = !isMultiSelectMode;
            menu.setGroupVisible(R.id.topmenu, showSelectAll);
            menu.setGroupVisible(R.id.pickmenu, isMultiSelectMode);
            menu.setGroupVisible(R.id.pickmenu_local, isMultiSelectMode);

            if (isMultiSelectMode) {
                int selectedCount = mTimeLineAdapter.getSelectedCount();
                BGUtils.handleSelectUnSelectOptionMenus(selectedCount, mTimeLineAdapter.getCount(),
                        menu, R.id.select_all, R.id.unselect_all);

                // The local pick group is enabled only with at least one item selected and content
                // location equal to 1. The five share-style items below are shown under the same
                // content-location test.
                menu.setGroupEnabled(R.id.pickmenu_local,
                        selectedCount > 0 && mContentLocation == 1);

                boolean showLocalItems = (mContentLocation == 1);

                /* Show/Hide menu items depending on content location */
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.share), showLocalItems);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.quick_upload), showLocalItems);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_tag), showLocalItems);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.add_to_album), showLocalItems);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.print), showLocalItems);
            } else {
                menu.findItem(R.id.camera).setVisible(mGroupType != GlobalConfig.STACK_GROUP_TYPE_TIMELINE);
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The actions below pass position 0 to the selection getters. In multi-select mode that
        // means the adapter's selected list; outside it, it means the first stack only.
        switch (item.getItemId()) {
            case R.id.camera:
                BGUtils.launchCamera(this);
                break;

            case R.id.gallery_home:
                BGUtils.launchGalleryHome(this);
                break;

            /* Unselect All */
            case R.id.unselect_all:
                // setSelection changes the adapter's whole selection at once. The redraw is
                // posted, and the counter is read back from the adapter instead of being computed
                // here.
                mTimeLineAdapter.setSelection(false);
                sendAdapterRefreshEvent(-1);
                populateMultiSelectCounter(mTimeLineAdapter.getSelectedCount());
                break;

            /* select all */
            case R.id.select_all:
                mTimeLineAdapter.setSelection(true);
                sendAdapterRefreshEvent(-1);
                populateMultiSelectCounter(mTimeLineAdapter.getSelectedCount());
                break;

            /* Quick Upload Menu item */
            case R.id.quick_upload:
                // When location tagging is on and the user has chosen not to share location, the
                // upload goes through removeGeoTags and the progress dialog. Otherwise the URIs
                // are shared as they are. The type string is stored in mShareType, and
                // launchSocialShare gives any value other than SHARE the upload label.
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this) &&
                    GeoTaggingUtils.getUserPref(this) ==
                            GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        removeGeoTags("QUICK_UPOAD");
                } else {
                    ArrayList<Uri> uris = getUris(0);
                    final ArrayList<String> localMediaIds = getLocalMediaIds(0);
                    final ArrayList<MediaData> mds = new ArrayList<MediaData>(1);
                    // Only the first title, caption and description go into the single MediaData,
                    // even when several URIs are selected. get(0) needs each list to have at least
                    // one entry, which means at least one selected item in multi-select mode.
                    final String mediaTitle = getTitles(0).get(0);
                    final String mediaCaption = getCaptions(0).get(0);
                    final String mediaDescription = getDescriptions(0).get(0);
                    final MediaData md = new MediaData(
                                                        mediaTitle,
                                                        mediaCaption,
                                                        mediaDescription,
                                                        null);
                    mds.add(md);
                    // Reaching this branch with the feature on means the user preference allows
                    // sharing location, so the location-sharing notice is shown for these URIs.
                    if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)) {
                        GeoTaggingUtils.showLocationSharingNotification(this, uris);
                    }
                    BGUtils.launchSocialSharingForMedia(this, "QUICK_UPOAD", uris, localMediaIds, mds,
                                    getText(R.string.upload), getIsContainsMultishot(0),null);
                }
                break;

            /* Add to Album */
            case R.id.add_to_album:
                BGUtils.launchEditAddAlbum(this, getUris(0), getTitles(0), getCaptions(0), ALBUM_REQUEST_CODE,
                                            getIsContainsMultishot(0));
                break;

            /* Add Tag Menu item */
            case R.id.add_tag:
                BGUtils.launchTagEditor(this, getUris(0));
                break;

            /* Share Menu item */
            case R.id.share:
                // Same flow as quick upload, with the SHARE type and the share label.
                if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this) &&
                    GeoTaggingUtils.getUserPref(this) ==
                        GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                        removeGeoTags("SHARE");
                } else {
                    ArrayList<Uri> uris = getUris(0);
                    final ArrayList<String> localMediaIds = getLocalMediaIds(0);
                    final ArrayList<MediaData> mds = new ArrayList<MediaData>(1);
                    final String mediaTitle = getTitles(0).get(0);
                    final String mediaCaption = getCaptions(0).get(0);
                    final String mediaDescription = getDescriptions(0).get(0);
                    final MediaData md = new MediaData(
                                                        mediaTitle,
                                                        mediaCaption,
                                                        mediaDescription,
                                                        null);
                    mds.add(md);
                    if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)) {
                        GeoTaggingUtils.showLocationSharingNotification(StackGroupTimeline.this, uris);
                    }
                    BGUtils.launchSocialSharingForMedia(this, "SHARE", uris, localMediaIds, mds,
                             getText(R.string.share), getIsContainsMultishot(0), null);
                }
                break;

            /* Delete Menu item */
            case R.id.delete:
                break;

            /* Print Menu item */
            case R.id.print:
                BGUtils.launchPrint(this, getUris(0), getText(R.string.print), getIsContainsMultishot(0));
                break;

            /* Change timeline order */
            case R.id.view:
                // The Bundle form of showDialog reaches onCreateDialog(int, Bundle), which builds
                // the group-by chooser.
                showDialog(GROUPBY_DIALOG_ID, new Bundle());
                break;

            case R.id.selectitems:
                startMultiSelectMode();
                break;

            case R.id.camerasettings:
                BGUtils.launchSettings(this);
                break;
            default:
                result = false;
        }
        return result;
    }

    /**
     * State is recorded before the task starts. If the activity is saved while the task runs,
     * onSaveInstanceState keeps it and the next onResume reruns the task.
     */
    private void removeGeoTags(String shareType) {
        mShareType = shareType;
        mIsRemGeoDlgShowing = true;
        mGeoTask = new GeoInfoHandlerTask().execute();
    }

    /**
     * Second half of the location-stripping share. It builds MediaData from the first selected
     * item, as the direct path does, but the URIs are mNonGeoUriList from GeoInfoHandlerTask
     * instead of getUris. shareType SHARE gets the share label; any other value gets the upload
     * label.
     */
    private void launchSocialShare(String shareType) {
        ArrayList<String> localMediaIds = getLocalMediaIds(0);
        final ArrayList<MediaData> mds = new ArrayList<MediaData>(1);
        final String mediaTitle = getTitles(0).get(0);
        final String mediaCaption = getCaptions(0).get(0);
        final String mediaDescription = getDescriptions(0).get(0);
        final MediaData md = new MediaData(
                                            mediaTitle,
                                            mediaCaption,
                                            mediaDescription,
                                            null);
        mds.add(md);
        CharSequence sequence = shareType.equals("SHARE") ?
                getText(R.string.share) : getText(R.string.upload);
        BGUtils.launchSocialSharingForMedia(this, shareType,
                mNonGeoUriList, localMediaIds, mds,
                sequence, getIsContainsMultishot(0), null);
    }

    // Puts the activity in Multi select mode. Allows the user
    // to select multiple items and share, upload or delete
    private void startMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "startMultiSelectMode()");
        }

        // The mode flag is set before the adapter is switched, so item taps that follow go to
        // handleMultiselectTouch. The counter starts showing 0.
        isMultiSelectMode = true;
        mTimeLineAdapter.setMultiSelectMode();
        populateMultiSelectCounter(0);
    }

    private void stopMultiSelectMode() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "stopMultiSelectMode()");
        }

        // Does nothing when multi-select is already off, so callers need not check first. It does
        // not redraw items; callers that need that post sendAdapterRefreshEvent or call
        // refreshAdapterView.
        if (isMultiSelectMode) {
            isMultiSelectMode = false;
            if (mTimeLineAdapter != null) {
                mTimeLineAdapter.removeMultiSelectMode();
            }
            populateScreenTitle();
        }
    }

    private void promptDelete(int[] positions) {
        // The confirm_delete_items text is formatted with the number of positions; three positions
        // fill its placeholder with 3. The positive button only leaves multi-select mode, and
        // cancel just closes the dialog.
        String msg = getResources().getString(R.string.confirm_delete_items);
        msg = String.format(msg, positions.length);

        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle(R.string.confirm_delete_title);
        b.setMessage(msg);

        b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopMultiSelectMode();
            }
        });

        b.setNegativeButton(android.R.string.cancel, null);
        b.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed while multi-select is on and leaves that mode instead of the activity.
        // Other keys, and back in normal mode, go to the default handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handled = backKeyHandler();
                break;
        }

        return handled ? true : super.onKeyDown(keyCode, event);
    }

    private boolean backKeyHandler(){
        boolean handled = true;
        if (isMultiSelectMode) {
            /* Back key pressed in multiselect mode */
            stopMultiSelectMode();
            sendAdapterRefreshEvent(-1);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        // Pairs with onResume. The flow view is paused and the storage receiver unregistered; the
        // mIsSDCardRegistered guard means unregisterReceiver runs only while registered, since the
        // platform throws for a receiver that is not registered.
        super.onPause();
        mOnPause = true;

        if (mMotoFlowView != null) {
            mMotoFlowView.onPause();
        }

        if (mIsSDCardRegistered) {
            unregisterReceiver(mReceiver);
            mIsSDCardRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pending bitmap-cache work is cancelled and the paused flag cleared before any view is
        // resumed or refreshed.
        LRUBitmapCache.cancelPendingOperations();
        mOnPause = false;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onResume() StackView::isOrientationChange=",
                    isOrientationChange);
        }

        if (mMotoFlowView != null) {
            mMotoFlowView.onResume();
        }

        String SDCardStatus = BGUtils.getSDCardStatus(this);
        // A non-null status from BGUtils means storage cannot be used. The mass-storage screen
        // opens and this activity exits without touching the cursor.
        if (SDCardStatus != null) {
            final Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
            BGUtils.startActivityForResult(StackGroupTimeline.this,intent,
                        BGUtils.LAUNCH_NO_MASS_STORAGE);
            mHandler.sendEmptyMessage(EXIT_ACTIVITY);
        } else {

            if (!mIsSDCardRegistered) {
                /* Register an SDCARD unmount receiver */
                BGUtils.registerSDCardReveiver(this, mReceiver);
                mIsSDCardRegistered = true;
            }

            // The cursor helper survives pause and resume, so a cursor is built only on the first
            // resume of an instance. Without a configuration change any old mCursor is closed and
            // a fresh query is made; with one, the retained cursor is kept and wrapped. If
            // creation fails the activity is already finishing and the rest is skipped.
            if (mCursorHelper == null) {
                if (!isOrientationChange) {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    mCursor = null;
                }
                isOrientationChange = false;
                if (!createCursor()) {
                    return;
                }
            }

            if (mTimeLineAdapter == null) {
                startCreateViewProcess();
            }

            refreshAdapterView(-1);

            // Restarts a location-stripping share that was in progress when state was saved,
            // unless a task is still running. It waits for an adapter because the task reads the
            // selection from it.
            if (mIsRemGeoDlgShowing && mTimeLineAdapter != null
                    && (mGeoTask == null || mGeoTask.getStatus() == AsyncTask.Status.FINISHED)) {
                mGeoTask = new GeoInfoHandlerTask().execute();
            }
        }
    }

    /**
     * Removes any previous helper and its observer, then builds a new helper around the retained
     * mCursor or a query by group type and mime filter. On a null cursor the activity finishes and
     * false tells onResume to stop.
     */
    private boolean createCursor() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createCursor()::mGroupType=", mGroupType);
        }

        if (mCursorHelper != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "freeing old mCursorHelper");
            }
            if (mContentObserver != null) {
                mCursorHelper.unregisterContentObserver(mContentObserver);
                mContentObserver = null;
            }
            mCursorHelper.closeCursor();
            mCursorHelper = null;
        }
        mCursorHelper = new TimeLineCursorHelper(this);
        Cursor tempCursor = null;
        if (mCursor != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,
                        "createCursor()::getLastNonConfigurationInstance is not null");
            }
            tempCursor = mCursorHelper.createCursor(mCursor);
        } else {
            tempCursor = mCursorHelper.createCursor(mGroupType, mMimeTypeInclusion, null, null, 0L, 0L);
        }

        if (tempCursor == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()::Cursor creation failed");
            }

            finish();
            return false;
        }

        mCursor = tempCursor;
        // The observer's Handler is created on the calling main thread, so onChange requeries and
        // refreshes there. It is skipped once the helper is closed.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                if (mCursorHelper != null && !mCursorHelper.isClosed()) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "Change observed. Requerying.");
                    }
                    mCursorHelper.requery();
                    refreshAdapterView(-1);
                }
            }
        };
        mCursorHelper.registerContentObserver(mContentObserver);
        return true;
    }

    // Launches the detail view from the stack object passed
    private void launchDetailView(int position) {
        // Opens SingleGroup for one stack with the adapter's start time, end time and title for
        // that position. It also passes this activity's group type, content location and mime
        // filter, with the transition animation turned off.
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "launchDetailView()::mGroupType=", mGroupType);
        }

        final Intent i = new Intent();
        i.putExtra("STACK_GROUP_TYPE", mGroupType);
        i.putExtra("CONTENT_LOCATION", mContentLocation);
        i.putExtra("START_TIME", mTimeLineAdapter.getStartTimeMS(position));
        i.putExtra("END_TIME", mTimeLineAdapter.getEndTimeMS(position));
        i.putExtra("MIME_TYPE", mMimeTypeInclusion);
        i.putExtra("TITLE", mTimeLineAdapter.getStackTitle(position));

        i.setClass(StackGroupTimeline.this, SingleGroup.class);
        startActivity(i);
        overridePendingTransition(0, 0); // avoid animation
    }

    private void handleMultiselectTouch(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleMultiselectTouch()::position=", position);
        }

        // Only the touched position is passed to refreshAdapterView: the flow view uses it, and
        // the grid redraws everything. The title counter is read back from the adapter after the
        // change.
        mTimeLineAdapter.setSelected(position);
        refreshAdapterView(position);
        populateMultiSelectCounter(mTimeLineAdapter.getSelectedCount());
    }

    private int getSpinnerPositionFromGroupType() {
        // Inverse of getGroupTypefromSpinnerPos for album 0, location 1, tag 2 and timeline 3. Any
        // other group type maps to 0, and any other position maps to camera roll. So only those
        // four types survive a round trip; camera roll goes to 0 and comes back as album.
        int spinnerPos = 0;

        switch (mGroupType) {
            case GlobalConfig.STACK_GROUP_TYPE_TAG:
                spinnerPos = 2;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_ALBUM:
                spinnerPos = 0;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_LOCATION:
                spinnerPos = 1;
                break;
            case GlobalConfig.STACK_GROUP_TYPE_TIMELINE:
                spinnerPos = 3;
                break;
        }

        return spinnerPos;
    }

    private int getGroupTypefromSpinnerPos(int position) {
        int groupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;

        switch (position) {
            case 0:
                groupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                break;
            case 1:
                groupType = GlobalConfig.STACK_GROUP_TYPE_LOCATION;
                break;
            case 2:
                groupType = GlobalConfig.STACK_GROUP_TYPE_TAG;
                break;
            case 3:
                groupType = GlobalConfig.STACK_GROUP_TYPE_TIMELINE;
                break;
        }

        return groupType;

    }

    public void setTitleText() {
        mTextView.setText(m3dFilename);
    }

    /**
     * Prefers the last clicked position and falls back to the last selected one. A value at or
     * above the adapter count gives -1, which the caller turns into 0.
     */
    private int getSelectionPosition() {
        int selecPos = -1;
        // A click wins over grid focus even if focus moved later: clicked 3 and then focused 6
        // gives 3.
        if (mLastClickedPos != -1) {
            selecPos = mLastClickedPos;
        } else if (mLastSelectedPos != -1) {
            selecPos = mLastSelectedPos;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "startCreateViewProcess()::selecPos=", selecPos);
        }

        if (selecPos == -1 || selecPos >= mTimeLineAdapter.getCount()) {
            selecPos = -1;
        }
        return selecPos;
    }

    /**
     * Builds or rebuilds the adapter and attaches it to whichever view this orientation has.
     * refreshAdapterView reaches it when no adapter exists, and changeTimelineOrder reaches it in
     * landscape. The old adapter is cleaned before replacement.
     */
    private void startCreateViewProcess() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "startCreateViewProcess()::mGroupType=", mGroupType,
                    " mCursor.getCount()=", mCursor.getCount());
        }

        // The row count comes from the helper. With zero rows only the no-images panel is shown
        // and mTimeLineAdapter is left as it was (null on a first run), so menus stay hidden and
        // later refreshes retry the build.
        if (mCursorHelper.getCount() == 0) {
            /* Show 'No Images' text */
            mNoImages.setVisibility(View.VISIBLE);
        } else {
            if (mTimeLineAdapter != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "freeing old mAlbumImageAdapter");
                }
                mTimeLineAdapter.cleanAdapter();
                mTimeLineAdapter = null;
            }

            mTimeLineAdapter = new StackGroupTimelineAdapter(
                                                            this,
                                                            this,
                                                            mHandler,
                                                            mCursorHelper,
                                                            mCurrentTimelineCriteria,
                                                            getSharedPreferences("com.motorola.connectedgallery",
                                                            Context.MODE_PRIVATE));
            populateScreenTitle();
            populateScreenTitleCount(mTimeLineAdapter.getCount());

            // Restores multi-select carried over a configuration change: each retained position is
            // marked selected before the counter is read back.
            if (isMultiSelectMode) {
                mTimeLineAdapter.setMultiSelectMode();
                if (selectedItems != null) {
                    for (int i = 0; i < selectedItems.length; i++) {
                        mTimeLineAdapter.setSelected(selectedItems[i]);
                    }
                }
                populateMultiSelectCounter(mTimeLineAdapter.getSelectedCount());
            }

            mTimeLineAdapter.setOrientation(mOrientation);

            int selectPos = getSelectionPosition();

            // If position is still -1, use 0
            if (selectPos == -1) {
                selectPos = 0;
            }
            if (mMotoFlowView != null) {
                // The flow view gets a new list adapter wrapping the timeline adapter, centred on
                // selectPos; the grid gets the timeline adapter itself.
                mMotoFlowView.setAdapter(new MotoFlowViewListAdapter(this, mTimeLineAdapter), selectPos);
            }

            if (mGridView != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "mGridView.setAdapter(mAlbumImageAdapter)");
                }

                mGridView.setAdapter(mTimeLineAdapter);
                // Registering the grid makes long presses reach onCreateContextMenu with an
                // AdapterContextMenuInfo holding the pressed position.
                registerForContextMenu(mGridView);

                mGridView.setSelection(selectPos);
                // Grid taps and flow-view taps both end in handleItemClick; grid focus changes end
                // in handleItemSelected.
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "onItemClick()::position=", position, "id=", id);
                        }
                        handleItemClick(position);
                    }
                });

                mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "onItemSelected()::position=", position);
                        }
                        handleItemSelected(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // The grid is made visible after each successful build, which undoes the hiding
                // done by the storage receiver.
                mGridView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onStop()");
        }
    }

    @Override
    protected void onDestroy() {

        // Order matters here. DialogUtils is released first and the geo task cancelled. The cursor
        // is closed only when no successor takes it over. The observer is removed before the
        // helper is cleaned. Views drop their adapters, queued REFRESH_WIDGET messages are removed
        // so none reaches a cleaned adapter, and the adapter is cleaned last.
        mMutiShotDialogConfBtnListener = null;
        DialogUtils.getInstance().clear(this);
        mDialogUtils = null;

        super.onDestroy();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onDestroy StackView");
        }

        if (mGeoTask != null) {
            mGeoTask.cancel(true);
        }

        if (mCursorHelper != null) {
            if (!isOrientationChange) {
                mCursorHelper.closeCursor();
                mCursor = null;
            }
            if (mContentObserver != null) {
                mCursorHelper.unregisterContentObserver(mContentObserver);
                mContentObserver = null;
            }
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }

        if (mGridView != null) {
            mGridView.setAdapter(null);
        }

        if (mMotoFlowView != null) {
            cleanupMotoFlow();
        }

        if (mHandler != null) {
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        }

        if (mTimeLineAdapter != null) {
            mTimeLineAdapter.cleanAdapter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onActivityResult()::resultCode=", resultCode);
        }

        // Any result other than cancel leaves multi-select mode. For the tag and album request
        // codes multi-select is left even on cancel. START_ACTIVITY_FOR_TIMELINE switches the
        // group type to album without rebuilding the cursor.
        if (resultCode != RESULT_CANCELED) {
            if (isMultiSelectMode) {
                stopMultiSelectMode();
                sendAdapterRefreshEvent(-1);
            }
        }

        switch (requestCode) {
            case START_ACTIVITY_FOR_TIMELINE:
                mGroupType = GlobalConfig.STACK_GROUP_TYPE_ALBUM;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "START_ACTIVITY_FOR_TIMELINE()::mGroupType=", mGroupType);
                }
                break;
            case TAG_REQUEST_CODE:
                if (isMultiSelectMode) {
                    stopMultiSelectMode();
                    sendAdapterRefreshEvent(-1);
                }
                break;
            case ALBUM_REQUEST_CODE:
                if (isMultiSelectMode) {
                    stopMultiSelectMode();
                    sendAdapterRefreshEvent(-1);
                }
                break;
        }
    }

    private void handleItemSelected(int position) {
        // Tells the adapter which item has focus and records it as the fallback restore position
        // read by getSelectionPosition.
        mTimeLineAdapter.setCurrentSelectedItemLocation(position);
        mLastSelectedPos = position;
    }

    private void handleItemClick(int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "handleItemClick()::position=", position);
        }

        // The position is recorded before acting, so a later rebuild, for example after rotation,
        // centres on it. Then the tap either changes the selection or opens the detail view.
        mLastClickedPos = position;
        if (isMultiSelectMode) {
            handleMultiselectTouch(position);
        } else {
            // launch detail view
            launchDetailView(position);
        }
    }

    @Override
    public void onUi3dClick(int position) {

    }

    @Override
    public void onUi3dUpdateFilename(String filename) {

    }

    private void cleanupMotoFlow() {
        // Detaches every listener set in setMotoFlowViewListener before the list is cleared and
        // the adapter removed with position -1, so no flow-view callback reaches this activity
        // after onDestroy.
        if (mMotoFlowView != null) {
            mMotoFlowView.setOnItemClickListener(null);
            mMotoFlowView.setOnItemCenteredListener(null);
            mMotoFlowView.setOnScrollListener(null);
            mMotoFlowView.setOnLongClickListener(null);
            mMotoFlowView.setOnCreateContextMenuListener(null);
            mMotoFlowView.setOnItemLongPressListener(null);

            mMotoFlowView.cleanupList();
            mMotoFlowView.setAdapter(null, -1);
        }
    }

    private void setMotoFlowViewListener() {
        if (mMotoFlowView != null) {

            // Click and centred listeners are installed only when the view has none yet; the other
            // three are replaced on every call.
            if (mMotoFlowView.getOnItemClickListener() == null) {
                mMotoFlowView.setOnItemClickListener(new MotoFlowView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "OnFrameClick:: pos=", pos);
                        }

                        handleItemClick(pos);
                    }
                });
            }

            if (mMotoFlowView.getOnItemCenteredListener() == null) {
                mMotoFlowView.setOnItemCenteredListener(new MotoFlowView.OnItemCenteredListener() {
                    @Override
                    public void onItemCentered(int pos) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "Alex::onItemCentered:: pos=", pos);
                        }
                    }
                });
            }

            mMotoFlowView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                        public boolean onLongClick(View v) {
                        // Returning true consumes plain long clicks on the view. Context menus
                        // come only from the item long-press listener below.
                        return true;
                }
            });

            mMotoFlowView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
                    StackGroupTimeline.this.onCreateContextMenu(menu, v, menuInfo);
                }
            });

            mMotoFlowView.setOnItemLongPressListener(new MotoFlowView.OnItemLongPressListener() {
                @Override
                public void onItemLongPress(int pos) {
                    // Only a long press on the main item opens the menu. Its index is stored
                    // first, because onCreateContextMenu and onContextItemSelected fall back to it
                    // when the menu info is null.
                    if (mMotoFlowView.getMainItemIndex() == pos) {
                        mCurrentLongClickedPos = pos;
                        mMotoFlowView.showContextMenu();
                    }
                }
            });
        }
    }

    public boolean isIdle() {
        return true;
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest,
            ErrorType errorType, int failureCode) {
        //do nothing with this callback
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
        //do nothing with this callback
    }

    @Override
    public boolean isActive() {
        return !mOnPause;
    }

    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            final int position = bitmapRequest.getListPosition();
            // Example: with rows 8 to 20 on screen, an image for position 21 triggers nothing, and
            // one for position 12 schedules the delayed refresh.
            if (position >= mMinVisible && position <= mMaxVisible) {
                Message msg = Message.obtain();
                msg.what=GlobalConfig.REFRESH_WIDGET;
                msg.arg1 = -1;
                mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
                mHandler.sendMessageDelayed(msg, 20);
            }
        } else {
            Message msg = Message.obtain();
            msg.what=GlobalConfig.REFRESH_WIDGET;
            msg.arg1 = bitmapRequest.getListPosition();
            // In landscape each arrival replaces any pending refresh with an immediate one for its
            // own position, so only the most recent queued position is refreshed.
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
        //do nothing with this callback
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog result = null;
        if (id == GROUPBY_DIALOG_ID) {
            isGroupByShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources()
                    .getText(R.string.groupby));
            builder.setItems(R.array.view_by_options_day, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch(item) {
                        case 0:
                            // The first entry stores the stream criteria in the preferences and
                            // hands over to SingleGroup for camera roll, finishing this activity.
                            SharedPreferences settings = getSharedPreferences(
                                                    BGUtils.getCGTag("SnglGrp"), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("STACK_GROUP_TIMELINE_CRITERIA",
                                        GlobalConfig.STACK_GROUP_TIMELINE_STREAM);
                            editor.apply();

                            final Intent i = new Intent();
                            i.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL);
                            i.setClass(getApplicationContext(), SingleGroup.class);
                            startActivity(i);
                            overridePendingTransition(0, 0); // avoid animation
                            finish();
                            break;
                        case 1:
                        case 2:
                        case 3:
                            // Menu items 1, 2 and 3 apply criteria 12, 13 and 14 (day, week, month).
                            int stackGroupTimelineType = 11 + item;
                            handleTimelineCriteriaChange(stackGroupTimelineType);
                            break;
                    }
                    // Cleared after any choice; the dismiss listener below also clears it when the
                    // dialog closes without a choice.
                    isGroupByShowing = false;
                }
            });

            result = builder.create();
            result.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isGroupByShowing = false;
                }
            });
        } else if (id == BGUtils.REMOVE_GEO_DLG_ID) {
            // Not cancelable, so it stays up until the geo task's result path closes it: the
            // ALBUM_SHARE_REQ_CODE handler case on success, or onPostExecute on failure.
            final ProgressDialog progressDlg = new ProgressDialog(this);
            progressDlg.setIndeterminate(true);
            progressDlg.setMessage(getResources().getString(R.string.wait));
            progressDlg.setCancelable(false);
            result = progressDlg;
        } else {
            switch (id) {

                // Each action has a single-item id and a multiple-item id. The two share title and
                // action text and differ only in the body string.
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MEDIA_SERVER:
                    result=actionMultishotDialog(R.string.multishot_main_picture_server_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_server_action);
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_MEDIA_SERVER:
                    result=actionMultishotDialog(R.string.multishot_main_picture_server_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_server_action);
                    break;

                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PLAY_ON:
                    result=actionMultishotDialog(R.string.multishot_main_picture_playon_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_playon_action);
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PLAY_ON:
                    result=actionMultishotDialog(R.string.multishot_main_picture_playon_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_playon_action);
                    break;

                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_PRINT:
                    result=actionMultishotDialog(R.string.multishot_main_picture_print_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_print_action);
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_PRINT:
                    result=actionMultishotDialog(R.string.multishot_main_picture_print_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_print_action);
                    break;

                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_QUICKUPLOAD:
                    result=actionMultishotDialog(R.string.multishot_main_picture_quickupload_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_quickupload_action);
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_QUICKUPLOAD:
                    result=actionMultishotDialog(R.string.multishot_main_picture_quickupload_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_quickupload_action);
                    break;

                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_SHARE:
                    result=actionMultishotDialog(R.string.multishot_main_picture_share_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_share_action);
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_SHARE:
                    result=actionMultishotDialog(R.string.multishot_main_picture_share_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_share_action);
                    break;

                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_ADD_TO_ALBUM:
                    result=actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title,
                                            R.string.multishot_main_picture_only_text,
                                            R.string.multishot_main_picture_add_to_album_action);
                    break;
                case DialogUtils.MULTISHOT_ACTION_ON_MAIN_PICTURE_ONLY_MULTIPLE_ADD_TO_ALBUM:
                    result=actionMultishotDialog(R.string.multishot_main_picture_add_to_album_title,
                                            R.string.multishot_main_picture_only_text_multiple,
                                            R.string.multishot_main_picture_add_to_album_action);
                    break;

                default:
                    Logger.e(TAG, "showDialog called on unknown id?");
            }
        }
        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Runs each time a multishot dialog is shown, including when a managed dialog is reused.
        // The checkbox is reset to unticked and mDialogUtils rebound. A dialog without the
        // checkbox is dismissed; if the lookup throws, mDialogUtils is also dropped.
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
                if (dialog != null) {
                    try {
                        CheckBox mycheckbox=(CheckBox) ((AlertDialog) dialog).findViewById(R.id.multishot_do_not_show_again_checkbox);
                        if (mycheckbox != null) {
                            mycheckbox.setChecked(false);
                            mDialogUtils = DialogUtils.getInstance();
                        } else {
                            dialog.dismiss();
                        }
                    } catch (Exception ee) {
                        Log.d(TAG, "onPrepareDialog:" + ee.toString());
                        mDialogUtils = null;
                        dialog.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * The body is the text resource formatted with the action string as its argument. If the
     * layout or its text view is missing, null is returned and onCreateDialog passes it on. OK
     * uses the listener made in onCreate; cancelling releases DialogUtils and runs backKeyHandler,
     * so it also leaves multi-select mode.
     */
    AlertDialog actionMultishotDialog(int titleid, int textresourceid, int actionresourceid) {
        AlertDialog alertDialog = null;
        View dialogView = View.inflate(this, R.layout.multishot_dialog, null);
        if (dialogView != null) {
            TextView dialogtextview = (TextView) dialogView.findViewById(R.id.multishot_dialog_textview);
            if (dialogtextview != null) {
                dialogtextview.setText(String.format(getString(textresourceid), getString(actionresourceid)));
                alertDialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.ic_dialog_warning)
                        .setView(dialogView)
                        .setTitle(getString(titleid))
                        .setCancelable(true)
                        .setPositiveButton(getString(android.R.string.ok), mMutiShotDialogConfBtnListener)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                DialogUtils.getInstance().clear(StackGroupTimeline.this);
                                mDialogUtils = null;
                                backKeyHandler();
                            }
                        })
                        .create();
            }
        }
        return alertDialog;
    }

    /**
     * The choice is saved every time, even when unchanged, but the regroup is posted only for a
     * real change. Posting lets the dialog click return before changeTimelineOrder rebuilds views.
     * Example: dialog item 2 gives 13; if the criteria is already 13, only the preference is
     * written.
     */
    private void handleTimelineCriteriaChange(int newTimelineCriteria){
        SharedPreferences settings = getSharedPreferences(BGUtils.getCGTag("SnglGrp"),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("STACK_GROUP_TIMELINE_CRITERIA", newTimelineCriteria);
        editor.apply();

        if (mCurrentTimelineCriteria != newTimelineCriteria) {
            mCurrentTimelineCriteria = newTimelineCriteria;
            mHandler.sendEmptyMessage(CHANGE_TIMELINE_CRITERIA);
        }

    }

    /**
     * Shows the progress dialog, builds location-free URIs off the main thread, then on success
     * hands the share type back through mHandler. On failure it cleans up and shows the
     * not-enough-space toast. Only the two caught exception types turn into a false result.
     */
    private class GeoInfoHandlerTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showDialog(BGUtils.REMOVE_GEO_DLG_ID);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean continueShare = true;
            ArrayList<Uri> uris = getUris(0);
            try {
                // Written on the background thread and read on the main thread after
                // onPostExecute, which AsyncTask runs after doInBackground has returned.
                mNonGeoUriList = GeoTaggingUtils.getLocInfoRemovedUri(StackGroupTimeline.this, uris);
            } catch (IllegalArgumentException ex) {
                Logger.e(TAG, "IllegalArgumentException. Ex = " + ex);
                continueShare = false;
            } catch (IOException ex) {
                Logger.e(TAG, "OutofMemory exception. Ex = " + ex);
                continueShare = false;
            }
            return continueShare;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                final Message msg = Message.obtain();
                msg.what = ALBUM_SHARE_REQ_CODE;
                msg.obj = mShareType;
                mHandler.sendMessage(msg);
            } else {
                // The failure path clears the same state as the handler's success case, so
                // onResume will not restart the task.
                dismissDialog(BGUtils.REMOVE_GEO_DLG_ID);
                mIsRemGeoDlgShowing = false;
                mNonGeoUriList = null;
                Toast toast = Toast.makeText(StackGroupTimeline.this,
                        R.string.not_enough_space, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
