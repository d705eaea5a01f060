package com.motorola.connectedgallery.userinterface;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.widget.MotoFlowListAdapter;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.cmp.mfv.MotoFlowViewTransitionManager;
import com.motorola.connectedMedia.MotoConnectServiceUtils.MotoConnectStatusObserver;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedMedia.motoConnectDialog.GridViewFlyerDialog;
import com.motorola.connectedMedia.motoConnectDialog.MotoConnectDialog;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.presenter.EmptyAdapter;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteCombinedAggregateUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteFolderTimelineUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteFolderUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteLocationTimelineUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteTimelineGroupedUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteTimelineUIState;
import com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.motorola.connectedgallery.userinterface.statemachine.SwitchableExplorerUIState;
import com.motorola.connectedgallery.userinterface.statemachine.SwitchableUIModeInterface;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.AbstractStackableUIHost;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.GalleryUtils;
import com.motorola.connectedgallery.utilities.Intents;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.connectedgallery.utilities.SimpleDateFormater;
import com.motorola.motgallery.R;
import com.motorola.providers.media.remote.RemoteMediaStore;
import com.motorola.ui3d.Vector3D;

public class MediaExplorerActivity extends AbstractStackableUIHost  implements BitmapRequester, SwitchableUIModeInterface, MotoConnectStatusObserver.MotoConnectStatusChangeObserver, MotoFlowTransitionHostInterface {

    public static final String TAG = "cg.MediaExpActivity";
    public static final String INVOCATION_TYPE = "INVOCATION_TYPE";
    /**
     * In every branch of initializeFromIntent this field, mScrollInterface and
     * mMultiSelectInterface point at the same object as mUIStateInterface, just seen through a
     * different interface.
     */
    protected CursorDataInterface mCursorDataInterface;
    protected ScrollableStateInterface mScrollInterface;
    protected MultiSelectModeInterface mMultiSelectInterface;
    private TextView mSpinnerText;
    private RelativeLayout mViewHeader;
    /**
     * Set only for SWITCHABLE_MODE, a popped SwitchableExplorerUIState, or through
     * setStateSwitcherInterface; the other invocation types set it to null, which turns off the
     * tumbler click and the spinner handlers.
     */
    protected StateSwitcherInterface mStateSwitcher;
    /**
     * True from showTumbler until hideTumbler; while it is set, isMenuRequired returns false, so
     * no options menu appears over the tumbler.
     */
    private boolean mIsTumblerShowing = false;
    /**
     * Set when a grid item is clicked. While it is true, the sort and state dialogs do not open.
     * onInitQueryComplete, onMenuItemSelected, onBackPressed and updateNestedFolderTitle clear it.
     */
    private boolean mIsTransition = false;
    /**
     * Set by updateNestedFolderTitle and cleared by initState; restoreOrChangeMode reads it to
     * keep the sort icon hidden after the tumbler closes inside a nested folder.
     */
    private boolean mIsNestedFolder = false;

    /**
     * Evaluates to 2000 and is passed to initMotoFlowTumblerTransitions as the tumbler transition
     * duration.
     */
    private static final int MF_TRANSITION_DURATION = 2 * 1000;

    /**
     * Created only in landscape by initializeMotoFlowView, and it must exist before initTumbler
     * runs; the tumbler methods use it without a null check.
     */
    private MotoFlowViewTransitionManager mMFTransitionManager;
    /**
     * Updated by the adapter-transition listener set in initTumbler; mTumblerClickListener ignores
     * taps while it is true so the tumbler is not reopened in the middle of an animation.
     */
    private boolean mIsMotoFlowTransitionProgress = false;

    /**
     * Holder class for passing interface references between instances of MediaExplorerActivity
     * during configuration changes
     */
    public static class MediaExplorerData {
        /**
         * These five references arrive in onCreate through getLastNonConfigurationInstance and are
         * copied one-to-one back into the activity's fields; the fields are final, so the holder
         * is a fixed snapshot of the interfaces at save time.
         */
        final UIStateInterface  mUIStateInterface;
        final CursorDataInterface   mCursorDataInterface;
        final ScrollableStateInterface mScrollInterface;
        final StateSwitcherInterface mStateSwitcher;
        final MultiSelectModeInterface mMultiSelectModeInterface;
        public MediaExplorerData(UIStateInterface uiStateInterface,
                CursorDataInterface cursorDataInterface,
                ScrollableStateInterface scrollInterface,
                StateSwitcherInterface stateSwitcher,
                MultiSelectModeInterface multiSelectModeInterface) {
            mUIStateInterface = uiStateInterface;
            mCursorDataInterface = cursorDataInterface;
            mScrollInterface = scrollInterface;
            mStateSwitcher = stateSwitcher;
            mMultiSelectModeInterface = multiSelectModeInterface;
        }
    }

    /**
     * Chooses between two start paths. When a previous instance passed its interfaces across a
     * configuration change they are reused, and the state is either reinitialised or only rebound
     * to this host depending on its query state. Otherwise the factory stack is cleared and a new
     * state is built from the intent. Both paths must set mUIStateInterface before initActivityUI,
     * which calls setOrientation on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "MediaExplorerActivity - onCreate called - ", this, " ", savedInstanceState);
        // check if we have interface references from a previous instance
        MediaExplorerData data = (MediaExplorerData)getLastNonConfigurationInstance();
        // getLastNonConfigurationInstance returns the object built in
        // onRetainNonConfigurationInstance, or null on a first launch or after the process was
        // recreated.
        if (data != null) {
            // previous instance exists so share interfaces
            mUIStateInterface = data.mUIStateInterface;
            mCursorDataInterface = data.mCursorDataInterface;
            mScrollInterface = data.mScrollInterface;
            mStateSwitcher = data.mStateSwitcher;
            mMultiSelectInterface = data.mMultiSelectModeInterface;
            initActivityUI();
            // The state's onCreate runs after the views are inflated, so the state can act on this
            // activity's new views rather than those of the instance that was torn down.
            mUIStateInterface.onCreate();
            // Spinner, sort and MotoConnect handlers are wired only when a switcher exists and the
            // state reports itself switchable; every other state gets its MotoConnect filter
            // layout hidden instead.
            if(mStateSwitcher != null && mUIStateInterface.isSwitchable())
            {
                initializeSpinnerEventHandler();
            } else {
                sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT,View.INVISIBLE);
            }
            //if this is activity paused by config and query is completed
            //then reinitstate so that the landscape view can
            //populate its adapter immediately.
            if(mUIStateInterface.getQueryState() == UIStateInterface.QueryState.QUERY_COMPLETED) {
                // A completed query is replayed through reinit so the new orientation's adapter is
                // filled at once, without querying again.
                reinitState();
            }
            else {
                Logger.d(TAG, "Not calling reinitState() as query is not completed");
                // While a query is still running, the state is only pointed at this new host, so
                // its results reach this instance and not the destroyed one.
                mUIStateInterface.setUpdatedUIHost(this);
            }
        }
        else {
            // new instance so initialize interfaces
            UIStateFactory.getStackInstance().destroy(); //destroy even onCreate to clean memory
            // UIStateFactory's stack was destroyed just above, so any popped or created state
            // comes from an empty stack. This call has to come before initActivityUI because it is
            // what sets mUIStateInterface.
            initializeFromIntent(getIntent());
            initActivityUI();
            mUIStateInterface.onCreate();
            // initState starts the state's first query with the orientation read at this moment.
            initState();
        }
        // Runs after the header views are inflated, because it reads mStackHeader's children and
        // mViewHeader.
        fixHeaderAlignment();
        BGUtils.upgradePreferences(this);

        // Stored in a field and handed to DialogManager.showMotoConnectDialog whenever the
        // MotoConnect icon is tapped or the dialog is restored after rotation.
        mMotoConnectDialogListener = new MotoConnectDialog.OnChangeListener() {
            public void onChange(boolean change) {
                //fetch any servers for selected accounts
                if(change) {
                    // A filter change replaces the cursor, so multi-select is turned off first.
                    // Otherwise the selection would refer to rows of the old query.
                    if(mMultiSelectInterface.isMultiSelectMode()) {
                        mMultiSelectInterface.enableMultiSelect(false);
                    }
                    // Reruns the query using the currently chosen server list and the hide-offline
                    // setting; the same setFilter call is the refresh path for sync, location and
                    // content-observer events as well.
                    mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                            MotoConnectUtils.getServerList(getApplicationContext()), null, 
                            mBackgroundHandler, mUIHandler, MediaExplorerActivity.this, 
                            MotoConnectUtils.getServerHideOffline(getApplicationContext()));
                }
            }
        };
        // Shared by the sort icon's click handler and the sort dialog that onRestoreInstanceState
        // reopens; each pick leaves multi-select and then lets the chosen state handle the item.
        mSortDialogListener = new DialogManager.OnDialogItemClickListener() {
            public void onItemClick(UIStateInterface state, DialogManager.DialogType type, DialogManager.DialogItem itemType, int pos) {
                if(mMultiSelectInterface.isMultiSelectMode()) {
                    mMultiSelectInterface.enableMultiSelect(false);
                }
                state.handleDialogItemClick(getApplicationContext(), MediaExplorerActivity.this, 
                        mUIHandler, mBackgroundHandler, type, itemType, pos, MediaExplorerActivity.this);
            }
        };
    }

    /**
     * Synchronized on the activity, the same monitor the landscape refreshScreen runnable locks,
     * so that runnable never finds mMotoFlowViewHelper half released. Listeners are reset while
     * mMotoFlowView is still set, because resetMotoFlowViewListeners is a no-op once the view is
     * null.
     */
    @Override
    protected synchronized void releaseUIStateInterfaces() {

        // release memory in listeners/adapters/views.
        resetMotoFlowViewListeners();
        // Detaching the adapter stops the flow view from asking the state's adapter for items
        // after the interfaces below are dropped.
        if (mMotoFlowView != null) {
            mMotoFlowView.setAdapter(null, 0);
        }

        // The flag matches onResume's registration: unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so both receivers are
        // unregistered only when the flag says they were registered.
        if (mIsSDCardRegistered) {
            unregisterReceiver(mSDCardRecver);
            unregisterReceiver(mLocationRecver);
            mIsSDCardRegistered = false;
        }

        // Dropping these references lets the state object and every view be collected. Any later
        // callback that touches them without a null check will fail, which is why many listeners
        // below test mScrollInterface or mUIStateInterface first.
        mUIStateInterface = null;
        mCursorDataInterface = null;
        mScrollInterface = null;
        mStateSwitcher = null;
        mMultiSelectInterface = null;
        mFlyerDialog = null;

        mGridView = null;
        mMotoFlowView = null;
        mMotoFlowViewHelper = null;
        mEmptyAdapter = null;

        mStackHeader = null;
        mViewHeader = null;
        mNonInteractiveHeader = null;
        mSpinnerText = null;
        mTumblerIcon = null;
        mTumblerAdapter = null;

        mTitleHeader = null;
        mNoContentLayout = null;
    }


    /**
     * The framework hands the returned holder to the next instance's
     * getLastNonConfigurationInstance. onSave is called on the state so it can record that it is
     * going through a configuration change rather than being torn down.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        MediaExplorerData data = new MediaExplorerData(mUIStateInterface, mCursorDataInterface, mScrollInterface, mStateSwitcher, mMultiSelectInterface);
        mUIStateInterface.onSave();
        return data;
    }

    /**
     * For initial/new intent
     * @param intent
     */
    private void initializeFromIntent(Intent intent) {

        // An intent without the extra gives 0, and that value is passed through
        // UIStateType.convert. Any type without its own case below ends up in the REMOTE_FOLDER
        // default branch.
        final StateSwitcherInterface.UIStateType invocationMode =
            StateSwitcherInterface.UIStateType.convert(intent.getIntExtra(INVOCATION_TYPE, 0));
        final boolean poppedFromStack = intent.getBooleanExtra("ActivityPoppedFromStack", false);

        // A popped activity reuses the state that UIStateFactory kept on its stack instead of
        // building a new one; it is then cast to each interface, which throws ClassCastException
        // if the popped object does not implement all of them.
        if (poppedFromStack) {
            mUIStateInterface = UIStateFactory.popActivatedInterface();
            // Only a SwitchableExplorerUIState is taken as the switcher; for any other popped
            // state, mStateSwitcher keeps whatever value it had before this call.
            if(mUIStateInterface instanceof SwitchableExplorerUIState)
            {
                mStateSwitcher = (SwitchableExplorerUIState)(mUIStateInterface);
            }
            mCursorDataInterface = (CursorDataInterface)(mUIStateInterface);
            mScrollInterface = (ScrollableStateInterface)(mUIStateInterface);
            mMultiSelectInterface = (MultiSelectModeInterface)(mUIStateInterface);
        }
        else {
            Logger.d(TAG, "MediaExplorerActivity initialize invocationMode", invocationMode);
            // Each case asks UIStateFactory for a state of one concrete type, passing this
            // activity's class and mBackgroundHandler, and then assigns that one object to all the
            // interface fields.
            switch (invocationMode) {
                case REMOTE_FOLDER_TIMELINE: {
    
                    // An album ID missing from the intent becomes 0, and the title may be null;
                    // both go to the factory unchanged.
                    long albumId = intent.getLongExtra("ALBUM_ID", 0);
                    String albumTitle = intent.getStringExtra("ALBUM_TITLE");
                    RemoteFolderTimelineUIState state = UIStateFactory.createRemoteFolderTimelineUIState(
                            MediaExplorerActivity.class, albumId, albumTitle, mBackgroundHandler);
                    mCursorDataInterface = state;
                    mUIStateInterface = state;
                    mScrollInterface = state;
                    mMultiSelectInterface = state;
                    mStateSwitcher = null;
                }
                    break;
                case REMOTE_LOCATION_TIMELINE: {
    
                    String locationId = intent.getStringExtra("LOCATION_ID");
    
                    RemoteLocationTimelineUIState state = UIStateFactory.createRemoteLocationTimelineUIState(
                            MediaExplorerActivity.class, locationId, mBackgroundHandler);
                    mCursorDataInterface = state;
                    mUIStateInterface = state;
                    mScrollInterface = state;
                    mMultiSelectInterface = state;
                    mStateSwitcher = null;
    
                }
                    break;
                case REMOTE_COMBINED_AGGREGATE: {
    
    
                    RemoteCombinedAggregateUIState state = UIStateFactory.createRemoteCombinedAggregateUIState(
                            MediaExplorerActivity.class, mBackgroundHandler);
                    mCursorDataInterface = state;
                    mUIStateInterface = state;
                    mScrollInterface = state;
                    mMultiSelectInterface = state;
                    mStateSwitcher = null;
    
                }
                    break;
                case SWITCHABLE_MODE: {
                    // When USE_EXISTING_SWITCH is true, the switcher already held is moved to
                    // SWITCH_TO_POSITION (default 0) and no interface field is replaced.
                    final boolean useExistingSwitch = intent.getBooleanExtra("USE_EXISTING_SWITCH", false);
                    if (useExistingSwitch) {
                        final int switchToPosition = intent.getIntExtra("SWITCH_TO_POSITION", 0);
                        // On a fresh instance mStateSwitcher is null until something sets it, so
                        // reusing the switch needs an earlier switchable state on this same
                        // instance, for example through onNewIntent.
                        if (mStateSwitcher == null) {
                            throw new IllegalStateException("mStateSwitcher can't be null");
                        }
                        mStateSwitcher.activatePosition(getApplicationContext(), switchToPosition, mBackgroundHandler, mUIHandler, this, this, false);
                    }
                    else {
                        // A new switchable state gets the allowed state types from
                        // SWITCHABLE_STATES and starts in SWITCH_TO_STATE, which defaults to
                        // REMOTE_FOLDER's ordinal when the extra is missing.
                        final int[] switchableStates = intent.getIntArrayExtra("SWITCHABLE_STATES");
                        final int switchToState = intent.getIntExtra("SWITCH_TO_STATE", StateSwitcherInterface.UIStateType.REMOTE_FOLDER.ordinal());
                        SwitchableExplorerUIState state = UIStateFactory.createSwitchableExplorerUIState(
                                MediaExplorerActivity.class, this, switchToState, switchableStates, mBackgroundHandler);
                        mCursorDataInterface = state;
                        mUIStateInterface = state;
                        mScrollInterface = state;
                        mStateSwitcher = state;
                        mMultiSelectInterface = state;
                    }
                    // Hides the item count until the new mode's query finishes; updateTitleCount
                    // shows it again.
                    resetTitleCount();
                }
                    break;
                case REMOTE_TIMELINE: {
    
                    RemoteTimelineUIState state = UIStateFactory.createRemoteTimelineUIState(
                            MediaExplorerActivity.class, mBackgroundHandler);
                    mCursorDataInterface = state;
                    mUIStateInterface = state;
                    mScrollInterface = state;
                    mMultiSelectInterface = state;
                    mStateSwitcher = null;
                }
                    break;
                case REMOTE_TIMELINE_GROUPED: {
                    // Any of year, month, week or day missing from the intent is passed as
                    // MediaCursorFactory.UNDEFINED, so the factory receives only the levels the
                    // caller actually set.
                    int year = intent.getIntExtra("TIMELINE_YEAR", MediaCursorFactory.UNDEFINED);
                    int month = intent.getIntExtra("TIMELINE_MONTH", MediaCursorFactory.UNDEFINED);
                    int week = intent.getIntExtra("TIMELINE_WEEK", MediaCursorFactory.UNDEFINED);
                    int day = intent.getIntExtra("TIMELINE_DAY", MediaCursorFactory.UNDEFINED);
                    String title = intent.getStringExtra("GROUP_TITLE");
                    RemoteTimelineGroupedUIState state = UIStateFactory.createRemoteTimelineGroupedUIState(
                            MediaExplorerActivity.class, year, month, week, day, title, mBackgroundHandler);
                    mCursorDataInterface = state;
                    mUIStateInterface = state;
                    mScrollInterface = state;
                    mMultiSelectInterface = state;
                    mStateSwitcher = null;
                }
                    break;
                // REMOTE_FOLDER shares this branch with every unlisted type, so a bad or missing
                // INVOCATION_TYPE still opens a folder view.
                case REMOTE_FOLDER:
                default: {
    
                    RemoteFolderUIState state = UIStateFactory.createRemoteFolderUIState(
                            MediaExplorerActivity.class, mBackgroundHandler);
                    mCursorDataInterface = state;
                    mUIStateInterface = state;
                    mScrollInterface = state;
                    mMultiSelectInterface = state;
                    mStateSwitcher = null;
                }
                    break;
            }
        }
        // In onCreate this runs before initActivityUI, while mGridView is still null, so it
        // returns straight away there; it only has an effect when onNewIntent calls this method on
        // an activity whose grid already exists.
        setGridViewSelector();
    }

    /**
     * Re-initializes the UI state from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The activity and its views are kept; only the state is rebuilt from the new intent and
        // its first query started, with no call to initActivityUI or fixHeaderAlignment.
        super.onNewIntent(intent);
        Logger.d(TAG, "MediaExplorerActivity - onNewIntent Called");
        initializeFromIntent(intent);
        initState();
    }

    private void manageStateDialog() {
        Logger.d(TAG, "manage state specific dialog ");
        // Only states that return a SORT spec and are switchable get the sort button; any other
        // state has the sort layout hidden.
        DialogManager.DialogSpec spec = mUIStateInterface.getDialogSpec(DialogManager.DialogType.SORT);
        if(spec != null && mUIStateInterface.isSwitchable())
        {
            Logger.d(TAG, "manage Dialogs dialog spec not null +");
            sortFilterVisibility(SORT_BY_LAYOUT,View.VISIBLE);

            // The button's image comes from the spec's launch icon, so each state can show its own
            // sort symbol.
            mSortByIcon = (ImageView) findViewById(R.id.sort_group_button);
            if(mSortByIcon!=null)
            {
                Logger.d(TAG, "sort icon is not null " + "  UIinterface " + mUIStateInterface);
                mSortByIcon.setImageResource(spec.getLaunchIcon());

                mSortByIcon.setOnClickListener(new View.OnClickListener() {
                    //sort
                    public void onClick(View view) {
                        // A spec that has item resources opens a list dialog; a spec without them
                        // behaves as a single-action button and goes straight to
                        // handleDialogItemClick.
                        if(spec.getItemResources()!=null)
                        {
                            {
                                // Ignores the tap during a grid-click transition or while
                                // multi-select is on, so the sort list never opens over either.
                                if(!mIsTransition && !mMultiSelectInterface.isMultiSelectMode())

                                {
                                    DialogManager.getDialogManager().createDialog(MediaExplorerActivity.this,
                                            mUIStateInterface, DialogManager.DialogType.SORT, mSortByIcon, mSortDialogListener);
                                }
                            }
                        } else {
                            // A null type, a null item and position 0 tell the state that the
                            // button was tapped directly, not that an entry in a list was chosen.
                            mUIStateInterface.handleDialogItemClick(getApplicationContext(), MediaExplorerActivity.this, mUIHandler, mBackgroundHandler, null, null, 0, MediaExplorerActivity.this);
                        }
                    }
                });
            }//end sort
            else
            {
                Logger.d(TAG, "sort icon is null shouldn't be");
            }
        }
        else
        {
            // Also hides the sort layout when the spec exists but the state is not switchable.
            sortFilterVisibility(SORT_BY_LAYOUT,View.INVISIBLE);
            Logger.d(TAG, "manageDialogs dialog spec null");
        }
        Logger.d(TAG, "manage state specific dialog ");

    }                                


    // this manages the MotoConnect filter based on state.
    private void showInitializeMotoConnect(){
        // The MotoConnect server filter is offered only for switchable states; for all others its
        // layout is hidden.
        if(mUIStateInterface != null && mUIStateInterface.isSwitchable())
        {
            Logger.d(TAG, "showInitializeMotoConnect() switchable");
            sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT,View.VISIBLE);
            mMotoConnectIcon = (ImageView)findViewById(R.id.motoconnect_launch_button);
            if(mMotoConnectIcon!=null)
            {
                // Setting the MotoConnect dialog's defaults is posted to mBackgroundHandler, so
                // the icon can be wired without waiting for it to finish.
                mBackgroundHandler.post(new Runnable() {
                    public void run() {
                        MotoConnectDialog.setDefaults(MediaExplorerActivity.this, "BlurGalleryMCCompList");
                    }
                });

                // Each tap opens the server dialog anchored on the icon; when a choice changes,
                // mMotoConnectDialogListener refilters.
                mMotoConnectIcon.setOnClickListener(new View.OnClickListener() {
                    //MotoConnect
                    public void onClick(View which) {
                        DialogManager.getDialogManager().showMotoConnectDialog(MediaExplorerActivity.this, mMotoConnectDialogListener, mMotoConnectIcon);
                    }
                });
            }//end motoconnect
        }
        else
        {
            Logger.d(TAG, "showInitializeMotoConnect() not switchable");
            sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT,View.INVISIBLE);

        }
    }
    /**
     * layout is a bit mask: MOTOCONNECT_SERVER_LAYOUT is 1 and SORT_BY_LAYOUT is 2. For example
     * 1|2 = 3 matches both tests (3&1 = 1, 3&2 = 2), so both layouts are updated in one call.
     */
    private void sortFilterVisibility(int layout, int visibility){
        if((layout & MOTOCONNECT_SERVER_LAYOUT)==MOTOCONNECT_SERVER_LAYOUT)
        {
            LinearLayout filterlayout= (LinearLayout) findViewById(R.id.motoconnect_filter_layout);
            // A missing filter layout returns from the whole method, so in that case the sort bit
            // is never looked at even if it was set.
            if(filterlayout==null)
            {
                Logger.d(TAG, "The Motoconnect button layout is NULL, shouldn't be");
                return;
            }
            // Each layout is brought to the front before its visibility changes, so a visible
            // button sits above sibling views such as the grid in the same parent.
            filterlayout.bringToFront();
            filterlayout.setVisibility(visibility);
        }
        if((layout & SORT_BY_LAYOUT)==SORT_BY_LAYOUT)
        {
            LinearLayout sortlayout= (LinearLayout) findViewById(R.id.sort_group_layout);
            if(sortlayout!=null)
            {
                sortlayout.bringToFront();
                sortlayout.setVisibility(visibility);
                Logger.d(TAG, "manage layout visiblie +");
            } else {
                Logger.d(TAG, "The sort button layout is NULL, shouldn't be");
            }
        }
    }

    /**
     * Adjusts the header layout in any orientation other than landscape: the view header is placed
     * to the left of the first visible header group, and the groups are pinned right when the
     * refresh view cannot be clicked.
     */
    private void fixHeaderAlignment() {

        int orientation = getResources().getConfiguration().orientation;
        if(orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            ImageView refreshView = (ImageView)findViewById(R.id.refresh);
            int idx = 0;
            int noOfChilds = mStackHeader.getChildCount();
            if(noOfChilds > idx) {
                // Assumes the stack header's second child is the RelativeLayout that holds the
                // header groups; it is taken whenever the header has at least one child.
                RelativeLayout groupsLayout = (RelativeLayout)mStackHeader.getChildAt(idx+1);
                boolean foundSibling = false;
                if((noOfChilds = groupsLayout.getChildCount())>0)
                {
                    ViewGroup sibling = null;
                    // Scanning starts at index 1 and stops at the first child found; sibling keeps
                    // the last child checked, which is the found one when foundSibling is true.
                    for(idx=1; idx<noOfChilds && foundSibling==false; idx++)
                    {
                        sibling = (ViewGroup) groupsLayout.getChildAt(idx);
                        // Only INVISIBLE is tested, so a child that is GONE also counts as found
                        // here.
                        if(sibling.getVisibility()!= View.INVISIBLE)
                        {
                            //found a sibling of header groups that is not invisible
                            foundSibling = true;
                        }
                    }
                    RelativeLayout.LayoutParams layoutParams;
                    if(foundSibling)
                    {
                        // place the view header to the left of the visible sibling.
                        layoutParams = (RelativeLayout.LayoutParams)mViewHeader.getLayoutParams();
                        // addRule changes the current params in place and setLayoutParams applies
                        // them again, so the header's width ends at the sibling's left edge.
                        layoutParams.addRule(RelativeLayout.LEFT_OF, sibling.getId());
                        mViewHeader.setLayoutParams(layoutParams);
                    }
    
                    // A refresh view that cannot be clicked leaves its place empty, so the groups
                    // layout is moved against the parent's right edge.
                    if(!refreshView.isClickable())
                    {
                        //refresh is not clickable, align right the groups layout..
                        layoutParams = (RelativeLayout.LayoutParams)groupsLayout.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        groupsLayout.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }


    /**
     * Inflates the shared layout and keeps references to the views for the current orientation
     * only: the grid, spinner text, non-interactive header and date panel in portrait; the time
     * panel and flow view in landscape. Views not kept for the current orientation stay null.
     */
    private void initActivityUI() {

        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.singlegroup_layout);

        RelativeLayout rootView = (RelativeLayout)findViewById(R.id.cg_singleview_root);
        if(rootView != null) {
            rootView.setBackgroundResource(R.drawable.bg_color_gradient);
        }

        mStackHeader = (RelativeLayout)findViewById(R.id.stack_header);
        int orientation = getResources().getConfiguration().orientation;
        // The state keeps this orientation, and later code (refreshScreen,
        // initializeSpinnerEventHandler, onInitQueryComplete) uses it to choose between the grid
        // and the flow view.
        mUIStateInterface.setOrientation(orientation);
        mNoContentLayout = (RelativeLayout)findViewById(R.id.no_images);
        mTitleHeader = (RelativeLayout) findViewById(R.id.title_header);
        // Only portrait keeps mViewHeader and mNonInteractiveHeader, so code that uses them runs
        // only after checking for portrait.
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mViewHeader = (RelativeLayout)findViewById(R.id.view_header);
            mGridView = (GridView) findViewById(R.id.cg_single_group_grid);
            // Sets the selector as soon as mGridView is assigned, which the earlier call in
            // initializeFromIntent could not do on a first launch.
            setGridViewSelector();
            mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
            mNonInteractiveHeader = (RelativeLayout)findViewById(R.id.non_interactive_header);
            mDatePanel = (TextView)findViewById(R.id.date_lable);
        }
        else{
            mTimePanel = (TextView)findViewById(R.id.timetext);
            // Landscape builds the flow view and the tumbler; the tumbler adapter's constructor
            // also sets mSpinnerText and mTumblerIcon.
            initializeMotoFlowView();
        }

        // Both bits (1|2 = 3) are set visible here; manageStateDialog and
        // showInitializeMotoConnect may later hide either one for states that do not support it.
        sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT | SORT_BY_LAYOUT, View.VISIBLE);
    }



    /**
     * Shows no menu when isMenuRequired says no; otherwise the state fills it in.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMenuRequired() == false) {
            return false;
        }
        super.onCreateOptionsMenu(menu);
        return mUIStateInterface.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isMenuRequired() == false) {
            return false;
        }
        super.onPrepareOptionsMenu(menu);
        return mUIStateInterface.onPrepareOptionsMenu(this, menu);
    }


    /**
     * Returns false for a null cursor, a cursor with no rows, or while the tumbler is showing;
     * true in all other cases.
     */
    private boolean isMenuRequired() {

        if(mCursorDataInterface.getCurrentCursor()==null ||
                mCursorDataInterface.getCurrentCursor().getCount()<=0 || mIsTumblerShowing) {
            //should not show the menu
            return false;
        }
        return true;
    }


    /**
     * The long-press position recorded by either context-menu path is passed on, so a context item
     * acts on the item that was pressed.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        mIsTransition = false;
        return mUIStateInterface.onMenuItemSelected(this, featureId, item, mLongPressPosition);
    }

    /**
     * Both are created only in landscape and cleared in releaseUIStateInterfaces.
     */
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private EmptyAdapter mEmptyAdapter = null;
    /**
     * Landscape setup: the helper binds to the flow view, takes the listeners and a placeholder
     * adapter, then the transition manager and tumbler are built. initTumbler depends on
     * mMFTransitionManager, so it must run last.
     */
    private void initializeMotoFlowView() {
        mMotoFlowViewHelper = new MotoFlowViewHelper();
        if(mMotoFlowViewHelper != null) {
            mMotoFlowView = (MotoFlowView)findViewById(R.id.threed_widget);
            mMotoFlowViewHelper.init(mMotoFlowView);

            // EmptyAdapter fills the flow view until onInitQueryComplete calls setNewAdapter with
            // the state's real adapter.
            mEmptyAdapter = new EmptyAdapter(this);
            initMotoFlowViewHelper();
            // -1 is passed as the start position while only the placeholder adapter is present.
            mMotoFlowViewHelper.initAdapter(this, mEmptyAdapter, -1);

            mMFTransitionManager = new MotoFlowViewTransitionManager();
        }

        initTumbler();
    }

    /**
     * Registers the six item, centering, long-press, scroll and context-menu listeners on the
     * helper and applies them, then selects flow path 0.
     */
    private void initMotoFlowViewHelper() {
        mMotoFlowViewHelper.initListeners(mMotoFlowItemClickListener,
                mMotoFlowItemLongClickListener,
                mMotoFlowItemCenteredListener,
                mMotoFlowLongPressListener,
                mMotoFlowScrollListener,
                mMotoFlowCreateContextMenuListener);
        mMotoFlowViewHelper.setListeners();
        // Path 0 is also what onInitQueryComplete picks for non-folder views; folder views are
        // switched to path 3 there.
        mMotoFlowViewHelper.setFlowPath(0);
    }

    /**
     * Creates the tumbler adapter and prepares the tumbler transitions on the same flow view; the
     * tumbler is not displayed until showTumbler is called.
     */
    private void initTumbler() {
        // The TumblerAdapter constructor finds and shows the tumbler icon and the spinner text, so
        // in landscape those two fields are assigned here.
        mTumblerAdapter = new TumblerAdapter();
        mTumblerAdapter.enableCasting(false);

        mMFTransitionManager.initMotoFlowTumblerTransitions(MF_TRANSITION_DURATION);
        // The transition callbacks keep mIsMotoFlowTransitionProgress in step with the animation,
        // and mTumblerClickListener checks that flag.
        mMotoFlowView.setAdapterTransitionListener(new MotoFlowView.AdapterTransitionListener() {
            public void onTransitionStart() {
                mIsMotoFlowTransitionProgress = true;
            }
            public void onTransitionEnd() {
                mIsMotoFlowTransitionProgress = false;
            }
        });
        // The tumbler transition and path 3 set here are what the flow view starts with;
        // showTumbler and restoreMotoFlowViewParams later change them.
        mMotoFlowView.setTransition(mMFTransitionManager.getTumblerTransition());
        mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(3, 0, 0));
    }

    /**
     * The host interface asks for this method, but the activity keeps no extra elements to hide
     * here, so the body is empty.
     */
    @Override
    public void setVisibleNonMotoFlowViewElements(boolean visible) {
    }

    /**
     * Applies a new grid geometry from the state and keeps the grid at the last selected position;
     * in landscape there is no grid and the call does nothing.
     */
    public void refreshLayoutSpec(LayoutSpec layoutSpec) {
        if(mGridView == null) {
            /* Not showing grid/list, avoiding this */
            Logger.d(TAG, "refreshLayoutSpec refreshing the layout spec for the GridView");
            return;
        }

        mGridView.setSelection(mScrollInterface.getLastSelectedPosition());
        mGridView.setNumColumns(layoutSpec.mColumns);
        mGridView.setColumnWidth(layoutSpec.mCellWidth);
        mGridView.setHorizontalSpacing(layoutSpec.mCellSpacing);
        mGridView.setVerticalSpacing(layoutSpec.mCellSpacing);
        // Side padding is the edge padding minus one cell spacing: for example, left edge 20 and
        // spacing 8 give a left padding of 12.
        mGridView.setPadding(layoutSpec.mLeftEdgePadding - layoutSpec.mCellSpacing,
                mGridView.getPaddingTop(),
                layoutSpec.mRightEdgePadding - layoutSpec.mCellSpacing,
                mGridView.getPaddingBottom());
        setGridViewSelector();
        mGridView.invalidateViews();
    }

    /**
     * set grid view selector based on the state.
     */
    public void setGridViewSelector() {
        // Selector changes apply only to the portrait grid; landscape or a missing grid returns
        // before anything changes.
        int orientation = getResources().getConfiguration().orientation;
        /* only the portrait grid view uses a selector */
        if(mGridView == null || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        } else if(mScrollInterface.isFolderView()) {
            // The grid's own selector is saved once, the first time a folder view appears, so it
            // can be put back when the view switches to items.
            if(mSingleViewSelector == null)
            {
                mSingleViewSelector = mGridView.getSelector();
            }

            mGridView.setSelector(R.drawable.stack_list_selector);
            mGridView.setDrawSelectorOnTop(false);
        } else {
            if(mSingleViewSelector != null)
            {
                // Non-folder views get the saved selector back, drawn on top; if none was ever
                // saved, the grid's current selector is left in place.
                mGridView.setSelector(mSingleViewSelector);
                mGridView.setDrawSelectorOnTop(true);
            }
        }
    }

    /**
     * Fills the UI once the state's first query has finished: attaches the adapter to the grid or
     * flow view, chooses which header and title views to use for the orientation and switchable
     * state, writes the title and count, and then checks the network, empty content and
     * server-status observation.
     */
    public void onInitQueryComplete() {
        Logger.d(TAG, "Init of UIState done for activity ", this);

        // Cancels the pending progress dialog or dismisses a visible one, so a query that finishes
        // within the delay never shows a dialog.
        stopProgress();
        mIsTransition = false;

        int orientation = getResources().getConfiguration().orientation;
        // mGridView exists only in portrait (see initActivityUI), so grid setup lives in this
        // branch only.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(mCursorDataInterface != null && mCursorDataInterface.getAdapter() != null) {
                // A null cursor interface or adapter leaves the grid's adapter unchanged, but the
                // grid is still made visible.
                mGridView.setAdapter(mCursorDataInterface.getAdapter());
            }
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setSelection(mScrollInterface.getLastSelectedPosition());
            LayoutSpec layoutSpec = mScrollInterface.getLayoutSpec();
            if (layoutSpec != null) {
                mGridView.setNumColumns(layoutSpec.mColumns);
                mGridView.setColumnWidth(layoutSpec.mCellWidth);
                mGridView.setHorizontalSpacing(layoutSpec.mCellSpacing);
                mGridView.setVerticalSpacing(layoutSpec.mCellSpacing);
                mGridView.setPadding(layoutSpec.mLeftEdgePadding - layoutSpec.mCellSpacing,
                        mGridView.getPaddingTop(),
                        layoutSpec.mRightEdgePadding - layoutSpec.mCellSpacing,
                        mGridView.getPaddingBottom());
            }
            // The grid's listeners are attached only now, so no clicks or scroll events reach the
            // state before its data is in place.
            mGridView.setOnItemClickListener(mGridViewItemClickListener);
            mGridView.setOnCreateContextMenuListener(mGridViewContextMenuListener);
            mGridView.setOnScrollListener(mGridScrollListener);
        }
        else {
            // Folder views use flow path 3 and all others path 0, the same values
            // initMotoFlowViewHelper and initTumbler use.
            if(mScrollInterface.isFolderView()) {
                mMotoFlowViewHelper.setFlowPath(3);
            } else {
                mMotoFlowViewHelper.setFlowPath(0);
            }

            // Replaces the placeholder EmptyAdapter with the state's adapter at the state's last
            // selected position.
            mMotoFlowViewHelper.setNewAdapter(this, mCursorDataInterface.getAdapter(), mScrollInterface.getLastSelectedPosition());
            // Gives the state the helper, so its own scroll code can drive the flow view.
            mScrollInterface.setMotoFlowViewHelper(mMotoFlowViewHelper);
        }
        // The title views from an earlier pass are hidden and dropped before new ones are chosen,
        // so switching between switchable and fixed headers does not leave both on screen.
        if(mGroupName!=null)
        {
            mGroupName.setVisibility(View.GONE);
            mGroupName = null;
        }
        if(mGroupItemCount!=null)
        {
            mGroupItemCount.setVisibility(View.GONE);
            mGroupItemCount = null;
        }
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Switchable states use the interactive stack header with list_name and list_num;
            // others use the non-interactive header with their own title views.
            if(mUIStateInterface.isSwitchable())
            {
                mStackHeader.setVisibility(View.VISIBLE);
                if(mTitleHeader != null) {
                    mTitleHeader.setVisibility(View.VISIBLE);
                }
                if(mMotoConnectIcon!=null)
                {
                    mMotoConnectIcon.setVisibility(View.VISIBLE);
                }
                if(mSortByIcon!=null)
                {
                    mSortByIcon.setVisibility(View.VISIBLE);
                }
                mNonInteractiveHeader.setVisibility(View.GONE);
                mGroupName = (TextView) findViewById(R.id.list_name);
                mGroupItemCount = (TextView)findViewById(R.id.list_num);
            }
            else
            {
                if(mMotoConnectIcon!=null)
                {
                    mMotoConnectIcon.setVisibility(View.GONE);
                }
                if(mSortByIcon!=null)
                {
                    mSortByIcon.setVisibility(View.GONE);
                }
                mStackHeader.setVisibility(View.GONE);
                mNonInteractiveHeader.setVisibility(View.VISIBLE);
                mGroupName = (TextView) findViewById(R.id.list_name_non_interactive);
                mGroupItemCount = (TextView)findViewById(R.id.list_num_non_interactive);
            }

            // The date panel is hidden here and is shown again by mGridScrollListener only while
            // the grid scrolls.
            if(mDatePanel!=null)
            {
                mDatePanel.setVisibility(View.INVISIBLE);
            }
        }
        else{
            // The landscape title header is always hidden; the title and count appear in the stack
            // header or in notactive_group_title instead.
            if(mTitleHeader != null) {
                mTitleHeader.setVisibility(View.GONE);
            }
            if(mUIStateInterface.isSwitchable())
            {
                mStackHeader.setVisibility(View.VISIBLE);
                if(mMotoConnectIcon!=null)
                {
                    mMotoConnectIcon.setVisibility(View.VISIBLE);
                }
                if(mSortByIcon!=null)
                {
                    mSortByIcon.setVisibility(View.VISIBLE);
                }

                // A switchable landscape state shows no group name, only the count and the spinner
                // with its tumbler icon.
                mGroupName = null;
                mGroupItemCount = (TextView)findViewById(R.id.group_title_count);
                mSpinnerText.setVisibility(View.VISIBLE);
                mTumblerIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                if(mMotoConnectIcon!=null)
                {
                    mMotoConnectIcon.setVisibility(View.GONE);
                }
                if(mSortByIcon!=null)
                {
                    mSortByIcon.setVisibility(View.GONE);
                }
                mGroupName = (TextView) findViewById(R.id.notactive_group_title);
                mGroupItemCount = (TextView)findViewById(R.id.group_title_count);
                mSpinnerText.setVisibility(View.GONE);
                mTumblerIcon.setVisibility(View.GONE);
            }
        }

        // Writes the title only when the chosen layout has a name view; the switchable landscape
        // branch set it to null.
        if(mGroupName!=null)
        {
            mGroupName.setVisibility(View.VISIBLE);
            mGroupName.setText(mUIStateInterface.getTitle(this));
        }
        // While multi-select is on, the count view shows the number of selected items instead of
        // the item total.
        if(mMultiSelectInterface.isMultiSelectMode())
        {
            updateMultiSelectModeTitleCount();
        } else if(mGroupItemCount!=null) {
            mGroupItemCount.setVisibility(View.VISIBLE);
            mGroupItemCount.setText(mCursorDataInterface.getItemCountForTitle(this));
        }
        // Refreshes the adapter so cells already bound before this point redraw with the finished
        // data.
        if(mCursorDataInterface != null && mCursorDataInterface.getAdapter()!=null)
        {
            mCursorDataInterface.getAdapter().notifyDataSetChanged();
        }
        // Uses the state's saved orientation instead of reading the configuration again, which
        // gives the same answer as long as the orientation has not changed since initActivityUI.
        if(mUIStateInterface.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
        }

        //toast/quit conditions
        if(!BGUtils.isNetworkAvailable(getApplicationContext())) {
            // With no network the toast is shown and finish is posted, so the rest of this method
            // still runs before the activity closes.
            Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_SHORT).show();
            mUIHandler.post(new Runnable() {
                public void run() {
                    finish();
                }
            });
        }
        // Uses the finished cursor to choose between the empty-content message and the sync
        // screen.
        checkNoContent();
        // Only states that handle server-status changes have the remote-servers table observed.
        if(mScrollInterface.isHandlingServerStatusChange()) {
            registerContentObserver();
        }
    }

    /**
     * Created once and kept after onStop unregisters it, so a later registerContentObserver reuses
     * the same instance.
     */
    private ContentObserver mContentObserver = null;
    /**
     * Observes RemoteServers.CONTENT_URI and its child URIs and refilters when the table changes,
     * unless multi-select is on or a sync is running.
     */
    public void registerContentObserver() {
        if(mContentObserver == null)
        {
            // new Handler() binds to the looper of the thread that calls this method, so onChange
            // is delivered on that thread.
            mContentObserver = new ContentObserver(new Handler())
            {
                @Override
                public void onChange(boolean selfChange)
                {
                    long time = System.currentTimeMillis();
                    Logger.d(TAG, "Server status has changed, time =", time);
                    if(mUIStateInterface!=null)
                    {
                        // Changes during multi-select are only recorded in SUSPEND_REFRESH;
                        // resumeRefresh applies them once.
                        if(mMultiSelectInterface.isMultiSelectMode())
                        {
                            /* Don't affect multiselect mode with instant sync
                             * Will touch the same once user is out of the multiselect mode
                             */
                            SUSPEND_REFRESH = true;
                        } else {
                            // The last status kept by the status observer is read, so a change
                            // during SYNCING_REFRESH or CURRENT_SYNCING is skipped rather than
                            // refiltering in the middle of a sync.
                            MotoConnectStatusObserver.MotoConnectStatus status =
                                MotoConnectStatusObserver.getStatusObserver().getStickyStatus(
                                        MediaExplorerActivity.this, MotoConnectStatusObserver.ContentType.VIDEOS_IMAGES);
                            /* Don't refresh while it is syncing */
                            if(mUIStateInterface!=null && status!= MotoConnectStatusObserver.MotoConnectStatus.SYNCING_REFRESH &&
                                    status != MotoConnectStatusObserver.MotoConnectStatus.CURRENT_SYNCING) {
                                mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                                        MotoConnectUtils.getServerList(getApplicationContext()), null, 
                                        mBackgroundHandler, mUIHandler, MediaExplorerActivity.this, 
                                        MotoConnectUtils.getServerHideOffline(getApplicationContext()));
                            }
                        }
                    }
                }
            };
        }
        // notifyForDescendents is true, so changes to URIs under the servers URI also call
        // onChange.
        getContentResolver().registerContentObserver(RemoteMediaStore.RemoteServers.CONTENT_URI,true,mContentObserver);
    }

    /**
     * Shows the state's count text for the current title; it is skipped when no count view is
     * chosen or the state has been released.
     */
    public void updateTitleCount() {
        if(mGroupItemCount != null && mCursorDataInterface!=null)
        {
            mGroupItemCount.setVisibility(View.VISIBLE);
            mGroupItemCount.setText(mCursorDataInterface.getItemCountForTitle(this));
        }
    }


    /**
     * Hides the count, keeping its space in the layout, until the next updateTitleCount.
     */
    public void resetTitleCount() {
        if(mGroupItemCount != null) {
            mGroupItemCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Defers the header rebuild through mUIHandler instead of running it in the caller's stack.
     */
    public void updateTitleNestedFolder() {
        mUIHandler.post(new Runnable() {
            public void run() {
                updateNestedFolderTitle();
            }
        });
    }

    /**
     * Rebuilds the header for a nested folder with the same portrait and landscape title choices
     * as onInitQueryComplete, but the sort icon is always left hidden.
     */
    public void updateNestedFolderTitle() {
        if(mUIStateInterface!=null)
        {
            int orientation = getResources().getConfiguration().orientation;
            mIsTransition = false;
            // restoreOrChangeMode reads this flag so that the sort icon stays hidden after the
            // tumbler closes; initState clears it.
            mIsNestedFolder = true;
            // The portrait switchable branch does not touch mSortByIcon; the final block of this
            // method hides it for every case.
            if(orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                if(mUIStateInterface.isSwitchable())
                {
                    mStackHeader.setVisibility(View.VISIBLE);
                    mNonInteractiveHeader.setVisibility(View.GONE);
                    if (mTitleHeader != null) {
                        mTitleHeader.setVisibility(View.VISIBLE);
                    }
                    if(mMotoConnectIcon!=null)
                    {
                        mMotoConnectIcon.setVisibility(View.VISIBLE);
                    }

                    mNonInteractiveHeader.setVisibility(View.GONE);

                    mGroupName = (TextView) findViewById(R.id.list_name);
                    mGroupItemCount = (TextView)findViewById(R.id.list_num);
                }
                else
                {
                    mStackHeader.setVisibility(View.GONE);
                    mNonInteractiveHeader.setVisibility(View.VISIBLE);
                    if(mMotoConnectIcon!=null)
                    {
                        mMotoConnectIcon.setVisibility(View.GONE);
                    }
                    mGroupName = (TextView) findViewById(R.id.list_name_non_interactive);
                    mGroupItemCount = (TextView)findViewById(R.id.list_num_non_interactive);
                }
                if(mGroupItemCount!=null && mCursorDataInterface!=null)
                {
                    mGroupItemCount.setVisibility(View.VISIBLE);
                    mGroupItemCount.setText(mCursorDataInterface.getItemCountForTitle(this));
                }
                if(mGroupName!=null && mUIStateInterface!=null)
                {
                    mGroupName.setText(mUIStateInterface.getTitle(this));
                }
            } else {
                // Unlike onInitQueryComplete, every view used here is null-checked because this
                // can run after a rotation, before the landscape fields are set.
                if(mTitleHeader != null) {
                    mTitleHeader.setVisibility(View.GONE);
                }
                if(mUIStateInterface.isSwitchable())
                {
                    mStackHeader.setVisibility(View.VISIBLE);
                    if(mMotoConnectIcon!=null)
                    {
                        mMotoConnectIcon.setVisibility(View.VISIBLE);
                    }
                    if(mSortByIcon!=null)
                    {
                        mSortByIcon.setVisibility(View.GONE);
                    }
                    if(mGroupName!=null)
                    {
                        mGroupName.setVisibility(View.GONE);
                        mGroupName = null;
                    }
                    mGroupItemCount = (TextView)findViewById(R.id.group_title_count);
                    if(mSpinnerText!=null)
                    {
                        mSpinnerText.setVisibility(View.VISIBLE);
                    }
                    if(mTumblerIcon!=null)
                    {
                        mTumblerIcon.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if(mMotoConnectIcon!=null)
                    {
                        mMotoConnectIcon.setVisibility(View.GONE);
                    }
                    mGroupName = (TextView) findViewById(R.id.notactive_group_title);
                    if(mGroupName!=null)
                    {
                        mGroupName.setVisibility(View.VISIBLE);
                    }
                    mGroupItemCount = (TextView)findViewById(R.id.group_title_count);
                    if(mSpinnerText!=null)
                    {
                        mSpinnerText.setVisibility(View.GONE);
                    }
                    if(mTumblerIcon!=null)
                    {
                        mTumblerIcon.setVisibility(View.GONE);
                    }
                }
                if(mGroupItemCount!=null && mCursorDataInterface!=null)
                {
                    mGroupItemCount.setVisibility(View.VISIBLE);
                    mGroupItemCount.setText(mCursorDataInterface.getItemCountForTitle(this));
                }
                if(mGroupName!=null && mUIStateInterface!=null)
                {
                    mGroupName.setText(mUIStateInterface.getTitle(this));
                }
            }

            // The sort icon ends up hidden in every orientation and mode while a nested folder is
            // shown.
            if(mSortByIcon!=null)
            {
                mSortByIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept non-null only while a dialog exists; the cancel and dismiss listeners set it back to
     * null so the next show creates a new dialog.
     */
    ProgressDialog  mProgressDialog = null;
    /**
     * A single Runnable instance, so removeCallbacks can remove a pending start that was posted
     * earlier.
     */
    private final Runnable mProgressDialogStart = new Runnable() {
        public void run() {
            showProgressDialog();
        }
    };

    /**
     * Removing a pending start before posting makes repeated calls restart the timer instead of
     * queuing several dialogs.
     */
    public void startProgress() {
        mUIHandler.removeCallbacks(mProgressDialogStart);
        // The dialog appears only if stopProgress does not run within 750 ms; for example, a query
        // finishing after 400 ms never shows it.
        mUIHandler.postDelayed(mProgressDialogStart, 750L);
    }

    /**
     * Removes a start that has not yet fired and cancels a visible dialog, so neither one survives
     * a finished load.
     */
    public void stopProgress() {
        mUIHandler.removeCallbacks(mProgressDialogStart);
        cancelProgressDialog();
    }

    /**
     * Builds a dialog that can be cancelled, with no progress value, reusing an existing one if it
     * is still held.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.loading_media_progress_dialog));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);
            // Cancelling and dismissing both clear the field, so the dialog is never reused after
            // the user cancels it.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mProgressDialog = null;
                }
            });
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    mProgressDialog = null;
                }
            });
        }
        mProgressDialog.show();
    }

    /**
     * Returns true only when a dialog was on screen and was cancelled; onStop uses the result to
     * decide whether onStart shows it again.
     */
    public boolean cancelProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the empty-content message and sync screen based on the MotoConnect status and
     * the current cursor's row count; it does nothing when the state is gone or its life state is
     * SAVED or later.
     */
    private void checkNoContent() {
        // Compares ordinals, so every life state declared after SAVED is also skipped.
        if(mUIStateInterface == null ||
                mUIStateInterface.getCurrentState().ordinal()>=UIStateInterface.UILifeState.SAVED.ordinal()) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        MotoConnectStatusObserver.MotoConnectStatus status =
            MotoConnectStatusObserver.getStatusObserver().getStickyStatus(
                    this, MotoConnectStatusObserver.ContentType.VIDEOS_IMAGES);
        // While a sync is running or has not started, only a cursor with rows changes the UI: the
        // overlays are hidden and both buttons shown. An empty or null cursor leaves the current
        // screens as they are.
        if (status.ordinal() == MotoConnectStatusObserver.MotoConnectStatus.CURRENT_SYNCING.ordinal() ||
                status.ordinal() == MotoConnectStatusObserver.MotoConnectStatus.NOT_STARTED.ordinal()) {
            if(mCursorDataInterface.getCurrentCursor() != null && mCursorDataInterface.getCurrentCursor().getCount() > 0) {
                showHideSyncScreen(View.INVISIBLE);
                mNoContentLayout.setVisibility(View.INVISIBLE);
                sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT | SORT_BY_LAYOUT, View.VISIBLE);
            }
        } else
        if(mCursorDataInterface.getCurrentCursor() != null && mCursorDataInterface.getCurrentCursor().getCount() == 0) {
            // For any other status an empty cursor shows the no-content message, and the header is
            // raised above it so it stays visible.
            mNoContentLayout.setVisibility(View.VISIBLE);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(mTitleHeader != null)
                    mTitleHeader.bringToFront();
            }
            else
            {
                if (mStackHeader != null) {
                    mStackHeader.setVisibility(View.VISIBLE);
                    mStackHeader.bringToFront();
                }
            }
            // The message view is looked up in mNoContentLayout each time and given the
            // MotoConnect no-content text.
            TextView noContentText = (TextView)mNoContentLayout.findViewById(R.id.no_content_text);
            noContentText.setText(getResources().getString(R.string.motoconnect_no_content_text));
        } else {
            // Reached with rows present or with a null cursor, and in both cases the no-content
            // message is hidden.
            mNoContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces the count with the num_selected string formatted with the size of the current
     * selection; for example, 3 selected items fill the string's count with 3.
     */
    public void updateMultiSelectModeTitleCount() {
        if (mGroupItemCount != null) {
            mGroupItemCount.setVisibility(View.VISIBLE);
            int numSelected = mMultiSelectInterface.getSelection().getCount();
            mGroupItemCount.setText(getResources().getString(R.string.num_selected, numSelected));
        }
    }

    /**
     * The count update is posted to mUIHandler rather than done in the caller.
     */
    public void onTimelineGroupComplete() {
        mUIHandler.post(new Runnable() {
            public void run() {
                updateTitleCount();
            }
        });
    }

    public void onSearchQueryComplete() {
        mUIHandler.post(new Runnable() {
            public void run() {
                updateTitleCount();
            }
        });
    }

    /**
     * Unlike the timeline and search callbacks, this updates the views directly without posting.
     */
    public void onFilterQueryComplete() {
        checkNoContent();
        updateTitleCount();
    }

    /**
     * True only while the state's life state is RESUMED.
     */
    public boolean isActive() {
        return mUIStateInterface.getCurrentState().equals(UIStateInterface.UILifeState.RESUMED);
    }

    /**
     * Called for a finished bitmap request. In portrait the grid is redrawn, after a delay, only
     * if the item is on screen and scrolling has stopped. In landscape one flow item is redrawn at
     * once.
     */
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if (mUIStateInterface != null) {
            // do a screen refresh
            if(mUIStateInterface.getOrientation()== Configuration.ORIENTATION_PORTRAIT) {
                final int position = bitmapRequest.getListPosition();

                // numItems is the offset from the first visible cell; for example, first visible
                // 12, 9 visible and position 15 give 3 < 9, a refresh, while position 21 gives 9,
                // not < 9, so nothing is done.
                final int numItems = position - mScrollInterface.getFirstVisibileItem();
                if (position >= mScrollInterface.getFirstVisibileItem() &&
                        numItems < mScrollInterface.getVisibleCount() &&
                        mScrollState == GridView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Removing the pending refresher before posting merges several bitmap arrivals
                    // into one notifyDataSetChanged after PORTRAIT_REFRESH_DELAY.
                    mUIHandler.removeCallbacks(mPotraitRefresher);
                    mUIHandler.postDelayed(mPotraitRefresher, GalleryUtils.PORTRAIT_REFRESH_DELAY);
                }
            } else {
                // position is read now because bitmapRequest may change before the posted Runnable
                // runs.
                final int position = bitmapRequest.getListPosition();
                mUIHandler.post(new Runnable() {
                    public void run() {
                        // Locks the same monitor as the synchronized releaseUIStateInterfaces, so
                        // the null check and the notify cannot interleave with the helper being
                        // released.
                        synchronized (MediaExplorerActivity.this) {
                            if(mMotoFlowViewHelper!=null) {
                                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView(position, position);
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Queueing, failure and start events of bitmap requests cause no UI change here; only
     * refreshScreen reacts to a request.
     */
    public void requestQueued(BitmapRequest bitmapRequest) {
        // no-op
    }

    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType,
            int errorCode) {
        // no-op
    }

    public void downloadStarted(BitmapRequest bitmapRequest) {
        // no-op
    }

    /**
     * Gives the activity itself as the BitmapRequester, so bitmap completions come back to
     * refreshScreen.
     */
    public BitmapRequester getBitmapRequestor() {
        return this;
    }

    /**
     * Always returns null; no launch intent is built for any state.
     */
    public Intent createLaunchIntent(Context context, int whichState) {
        // not needed
        return null;
    }

    /**
     * The state gets the back key first; only when it returns false does the default back handling
     * run.
     */
    @Override
    public void onBackPressed() {
       if(mIsTumblerShowing){}
        if(!mUIStateInterface.onBackPressed(this)) {
            super.onBackPressed();
        }
        // Cleared after either path, so the dialogs work again once back has been handled.
        mIsTransition = false;
    }

    /**
     * The position of the last long-pressed item, set by the grid context-menu listener and the
     * flow long-press listener and passed to menu handling.
     */
    private int mLongPressPosition = 0;

    private ImageView mTumblerIcon = null;
    private TextView  mTimePanel = null;
    private TextView  mDatePanel = null;
    GridViewFlyerDialog mFlyerDialog = null;
    private TumblerAdapter mTumblerAdapter;
    /**
     * Redraws the whole grid adapter once scrolling has stopped; refreshScreen and the grid's idle
     * state both post it.
     */
    private final Runnable mPotraitRefresher = new Runnable() {
        public void run() {
            // The idle check is repeated because scrolling may have started during the delay.
            if(mGridView != null &&
                    mScrollState == GridView.OnScrollListener.SCROLL_STATE_IDLE) {
                BaseAdapter adapter = (BaseAdapter)mGridView.getAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Forwards a flow-view click only when the position is within the cursor, for example position
     * 5 with 5 rows is dropped.
     */
    private void handleItemClick(int position) {
        if (mScrollInterface != null && mCursorDataInterface.getCurrentCursor()!=null && 
                mCursorDataInterface.getCurrentCursor().getCount()>position) {

            mScrollInterface.onItemClick(this, position);
        }
    }
    /**
     * The header with the switchable controls, used in both orientations and brought to the front
     * when empty content or status text would cover it.
     */
    private RelativeLayout mStackHeader;

    /**
     * Starts a state's first load: records the current orientation, clears the nested-folder flag
     * and calls init with both handlers and this activity as host and requester.
     */
    public void initState() {
        int orientation = getResources().getConfiguration().orientation;
        mUIStateInterface.setOrientation(orientation);
        mIsNestedFolder = false;
        mUIStateInterface.init(getApplicationContext(), mBackgroundHandler, mUIHandler, this, this, false);
    }

    /**
     * Same call shape as initState but calls reinit and leaves mIsNestedFolder unchanged; onCreate
     * uses it when a retained state's query has already completed.
     */
    private void reinitState() 
    {
        int orientation = getResources().getConfiguration().orientation;
        mUIStateInterface.setOrientation(orientation);
        mUIStateInterface.reinit(getApplicationContext(), mBackgroundHandler, mUIHandler, this, this, false);
    }

    private GridView mGridView = null;
    /**
     * The grid's original selector, saved by setGridViewSelector the first time a folder view
     * appears.
     */
    private Drawable mSingleViewSelector = null;
    private MotoFlowView mMotoFlowView = null;

    /**
     * Lets a state install or replace the switcher after creation; mTumblerClickListener and the
     * spinner handlers read this field each time they run.
     */
    public void setStateSwitcherInterface(StateSwitcherInterface stateSwithcer) {
        mStateSwitcher = stateSwithcer;
    }
    /**
     * Wires the header for a switchable state: the sort button, the MotoConnect button, then the
     * mode chooser for the state's orientation.
     */
    public void initializeSpinnerEventHandler() {
        manageStateDialog();
        showInitializeMotoConnect();
        // The state's stored orientation picks the branch, so it must already be set by
        // initActivityUI or initState.
        if(mUIStateInterface.getOrientation()==Configuration.ORIENTATION_LANDSCAPE) {
            initializeSpinnerEventHandlerLandscape();
        } else {
            initializeSpinnerEventHandlerPortrait();
        }
    }

    /**
     * Landscape mode chooser: the tumbler lists the switcher's headers, and taps on the spinner
     * text or the tumbler icon open it.
     */
    private void initializeSpinnerEventHandlerLandscape() {
        // The tumbler adapter holds this array by reference; its getCount and getView read it
        // directly.
        mTumblerAdapter.setTumblerChoices(mStateSwitcher.getSwitchableHeaders());
        // The header at the current position is shown; for example, position 1 with headers A, B,
        // C shows B.
        mSpinnerText.setText(mStateSwitcher.getSwitchableHeaders()[mStateSwitcher.getCurrentPosition()]);
        DialogManager.DialogSpec spec = mUIStateInterface.getDialogSpec(DialogManager.DialogType.STATE);
        mTumblerIcon.setImageResource(spec.getLaunchIcon());
        mSpinnerText.setOnClickListener(mTumblerClickListener);
        mTumblerIcon.setOnClickListener(mTumblerClickListener);
    }

    /**
     * assumes activity header is inflated and vaiables set already.
     * we use the switchable headers. our spinnerText onclick, spinnertext
     * set on the state etc.
     */
    private void initializeSpinnerEventHandlerPortrait() {
        // Portrait mode chooser: the spinner shows the current header and a tap on the view header
        // opens the STATE dialog.
        mSpinnerText.setText(mStateSwitcher.getSwitchableHeaders()[mStateSwitcher.getCurrentPosition()]);

        // Looked up here because in portrait no TumblerAdapter is built to assign it.
        mTumblerIcon = (ImageView) findViewById(R.id.tumbler);

        DialogManager.DialogSpec spec = mUIStateInterface.getDialogSpec(DialogManager.DialogType.STATE);
        mTumblerIcon.setImageResource(spec.getLaunchIcon());
        // The whole view header takes the click, not just the icon.
        mViewHeader.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.d(TAG, "onClick of dialog Called");
                // Blocked during multi-select and during a grid-click transition, the same rule
                // the sort button follows.
                if(!mMultiSelectInterface.isMultiSelectMode() &&
                        !mIsTransition) {
                    DialogManager.getDialogManager().createDialog(MediaExplorerActivity.this, DialogManager.DialogType.STATE,
                            mTumblerIcon, new DialogManager.OnDialogItemClickListener() {
                        public void onItemClick(UIStateInterface state, DialogManager.DialogType type, DialogManager.DialogItem itemType, int pos) {
                            // Switches the state to the chosen position before saving it.
                            mStateSwitcher.switchStateTo(MediaExplorerActivity.this, pos);

                            // The chosen state type's ordinal is saved in REMOTE_SHARED_PREF under
                            // INVOCATION_TYPE, the same key and value form that
                            // initializeFromIntent reads from intents.
                            SharedPreferences settings = getSharedPreferences("REMOTE_SHARED_PREF", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt(INVOCATION_TYPE, mStateSwitcher.getStateForPosition(pos).ordinal());
                            // apply writes to disk in the background and does not report failure.
                            editor.apply();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the flow view's context menu only after mMotoFlowLongPressListener set the long-press
     * flag; the flag is cleared each time, so any other trigger gives no entries.
     */
    private final View.OnCreateContextMenuListener mMotoFlowCreateContextMenuListener =
            new View.OnCreateContextMenuListener() {
                public void onCreateContextMenu(ContextMenu menu, View mView, ContextMenu.ContextMenuInfo menuInfo) {
                    // The state fills the menu using the position saved by the long press.
                    if(mMotoFlowLongPress) {
                        //all context menu definition is done by the ui state
                        mUIStateInterface.onCreateContextMenu(MediaExplorerActivity.this,
                                menu, mView,
                                menuInfo, mLongPressPosition);
                    }
                    mMotoFlowLongPress = false;
                }
            };
    /**
     * Records the pressed grid position from the AdapterContextMenuInfo that the grid supplies,
     * then lets the state fill the menu.
     */
    private final View.OnCreateContextMenuListener mGridViewContextMenuListener =
            new View.OnCreateContextMenuListener() {
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    mLongPressPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                //all context menu definition
                    if(mUIStateInterface != null){
                        mUIStateInterface.onCreateContextMenu(MediaExplorerActivity.this,
                                menu, v,
                                menuInfo, mLongPressPosition);
                    }
                }// end oncreatecontextmenu
            }; // end mcontexmenulistener


    /**
     * Set only by mMotoFlowLongPressListener and cleared by mMotoFlowCreateContextMenuListener.
     */
    private boolean mMotoFlowLongPress =false;
    /**
     * The last grid scroll state; refreshScreen and mPotraitRefresher redraw only when it is
     * SCROLL_STATE_IDLE.
     */
    int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Forwards grid scroll events to the state and, while scrolling, shows the month and year of
     * the first visible item in the date panel.
     */
    private final AbsListView.OnScrollListener mGridScrollListener =
            new AbsListView.OnScrollListener() {
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // An empty grid (totalItemCount 0) forwards nothing and leaves the date panel
                    // as it is.
                    if(mScrollInterface!=null && totalItemCount>0) {
                        mScrollInterface.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                        // Only MediaEntity rows have a date taken; other entity types leave the
                        // panel unchanged.
                        EntityDelta entity = mCursorDataInterface.getEntity(firstVisibleItem);
                        if(entity != null && entity instanceof MediaEntity) {
                            // get date name from first visible item.
                            long date = ((MediaEntity)entity).getDateTaken();
                            mDatePanel.setText(SimpleDateFormater.formatMonthYear(getResources(), date));
                        }
                    }
                }

                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Stored before forwarding, so any refresh posted in this call already sees
                    // the new state.
                    mScrollState = scrollState;
                    if(mScrollInterface!=null) {
                        mScrollInterface.onScrollStateChanged(view, scrollState);
                    }
                    // At rest the date panel is cleared and hidden, and a single portrait redraw
                    // is posted to show bitmaps that arrived during the scroll.
                    if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    {
                        if(mDatePanel!=null) {
                            mDatePanel.setText("");
                            mDatePanel.setVisibility(View.GONE);
                        }
                        if(mUIStateInterface!=null && mUIStateInterface.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                            mUIHandler.removeCallbacks(mPotraitRefresher);
                            mUIHandler.postDelayed(mPotraitRefresher, GalleryUtils.PORTRAIT_REFRESH_DELAY);
                        }
                    }
                    else
                    {
                        // While moving, the panel is shown empty until the next onScroll writes a
                        // date.
                        if(mDatePanel!=null) {
                            mDatePanel.setText("");
                            mDatePanel.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
    /**
     * Passes a grid click to the state and sets mIsTransition, which blocks the sort and state
     * dialogs until something clears it.
     */
    private final AdapterView.OnItemClickListener mGridViewItemClickListener =
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    if (mScrollInterface != null) {
                        mScrollInterface.onItemClick(MediaExplorerActivity.this,
                                position);
                        mIsTransition = true;
                    }
                }
            };

    /**
     * Opens the landscape tumbler from the spinner text or the tumbler icon, but only with a
     * switcher present, a switchable state and no tumbler transition running.
     */
    View.OnClickListener mTumblerClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {
                    if(mStateSwitcher!=null)
                    {
                        if(!mUIStateInterface.isSwitchable()) {
                            return;
                        }
                        else if (mIsMotoFlowTransitionProgress) {
                            //Ignore click when Tumbler is in transition
                            return;
                        }

                        showTumbler();
                    }
                }
            };

    /**
     * Records the pressed position for the menu; the context menu is shown only when the pressed
     * item is the main item, so long presses on side items only set the flag.
     */
    private final MotoFlowView.OnItemLongPressListener mMotoFlowLongPressListener =
            new MotoFlowView.OnItemLongPressListener() {
                public void onItemLongPress(int position) {
                    mLongPressPosition = position;
                    mMotoFlowLongPress = true;
                    if(mMotoFlowViewHelper != null &&
                        mMotoFlowViewHelper.getMainItemIndex()==position) {
                        //this will create a condition that will force the oncreatecontextmenu to be called
                        mMotoFlowViewHelper.showContextMenu();
                    }
                }
            };

    /**
     * Goes through handleItemClick, which checks the position against the cursor's row count.
     */
    private final MotoFlowView.OnItemClickListener mMotoFlowItemClickListener =
            new MotoFlowView.OnItemClickListener() {
        public void onItemClick(int position) {
            handleItemClick(position);
        }
            };

    /**
     * Passes the long click to the state; no bounds check is done here.
     */
    private final MotoFlowView.OnItemLongClickListener mMotoFlowItemLongClickListener =
            new MotoFlowView.OnItemLongClickListener() {
        public void onItemLongClick(int position) {
            if(mScrollInterface != null ){
                mScrollInterface.onItemLongClick(position);
            }
        }
    };

    /**
     * Updates the state's centered item and the time panel, but only for positions inside the
     * cursor.
     */
    private final MotoFlowView.OnItemCenteredListener mMotoFlowItemCenteredListener =
            new MotoFlowView.OnItemCenteredListener() {
        public void onItemCentered(int position) {
            if(mScrollInterface != null && mCursorDataInterface.getCurrentCursor() !=null &&
                    mCursorDataInterface.getCurrentCursor().getCount()>position) {
                mScrollInterface.onItemCentered(position);
                mScrollInterface.updateTimePanel(mTimePanel, position);
            }
        }
    };

    /**
     * Forwards flow scroll events to the state and hides the time panel on each scroll step.
     */
    private final MotoFlowView.OnScrollListener mMotoFlowScrollListener =
            new MotoFlowView.OnScrollListener() {
        public void onScrollStateChanged(MotoFlowView mfv, int scrollState) {
            //forward to the scroll interface
            if(mScrollInterface != null) {
                mScrollInterface.onScrollStateChanged(mfv, scrollState);
            }
        }

        public void onScroll(MotoFlowView view, int position) {
            if(mScrollInterface != null) {
                mScrollInterface.onScroll(view, position);
            }
            if(mTimePanel != null) {
                mTimePanel.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * These fields are assigned after construction: the dialog listeners in onCreate, the views
     * when their layout is wired, and the receiver flag in onResume.
     */
    private DialogManager.OnDialogItemClickListener mSortDialogListener;
    private boolean mIsSDCardRegistered;
    private ImageView mMotoConnectIcon = null;
    private MotoConnectDialog.OnChangeListener mMotoConnectDialogListener;
    private TextView mGroupName;
    private TextView mGroupItemCount;
    private RelativeLayout mNonInteractiveHeader;
    private ImageView mSortByIcon = null;
    private RelativeLayout mTitleHeader;
    private RelativeLayout mNoContentLayout;

    /**
     * Turns the flow view into the mode chooser: the overlays and buttons are hidden, the current
     * settings saved, the tumbler settings applied, and the tumbler adapter shown at the
     * switcher's current position.
     */
    private void showTumbler() {
        mMotoFlowView.setVisibility(View.VISIBLE);
        mStackHeader.setVisibility(View.INVISIBLE);
        mNoContentLayout.setVisibility(View.INVISIBLE);
        mTimePanel.setVisibility(View.INVISIBLE);
        showHideSyncScreen(View.INVISIBLE);
        sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT | SORT_BY_LAYOUT, View.INVISIBLE);
        // Must run before setTumblerParamsToMotoFlowView and setAdapter, or the saved values would
        // be the tumbler's own and restoring would not bring back the media view.
        saveMotoFlowViewParams();
        setTumblerParamsToMotoFlowView();
        mIsTumblerShowing = true;
        mMotoFlowView.setTransition(mMFTransitionManager.getTumblerTransition());
        mMFTransitionManager.showTumblerTransitions();
        // The tumbler opens on the current mode, so a tap on the same entry leaves the mode
        // unchanged.
        mMotoFlowView.setAdapter(mTumblerAdapter, mStateSwitcher.getCurrentPosition());
    }
    /**
     * Undoes showTumbler and then either switches to the chosen mode or puts the saved media
     * adapter back.
     */
    private void hideTumbler(int selectedPosition) {
        restoreMotoFlowViewParams();
        mIsTumblerShowing = false;
        mMFTransitionManager.hideTumblerTransitions();
        // Fast scroll was turned off for the tumbler; the saved parameters do not include it, so
        // it is always turned back on here.
        mMotoFlowView.allowFastScroll(true);
        restoreOrChangeMode(selectedPosition);
    }

    /**
     * A single snapshot reused for each tumbler opening; each showTumbler overwrites it.
     */
    MotoFlowViewParams mMotoFlowViewParams = new MotoFlowViewParams();
    /**
     * Holds the flow view settings that setTumblerParamsToMotoFlowView changes, plus the adapter
     * and the main index, so restoreMotoFlowViewParams and restoreOrChangeMode can put the media
     * view back.
     */
    private class MotoFlowViewParams {
        private int mMainItemWidth;
        private int mMainItemHeight;
        private int mMainItemOffsetX;
        private int mMainItemOffsetY;
        private float mItemSpacing;
        private MotoFlowListAdapter mMotoFlowListAdapter;
        private int mMotoFlowCurrentPos;
        private int mMotoFlowDepthEffect;
        private boolean mMotoFlowMainItemIsLive;
        private Vector3D mMotoFlowAlignmentAxis;
    }

    /**
     * Copies the current geometry, adapter, main index, depth, main-item-live flag and axis, then
     * removes the media listeners so taps during the tumbler do not reach the media state.
     */
    private void saveMotoFlowViewParams() {
        mMotoFlowViewParams.mMainItemWidth = mMotoFlowView.getMainItemWidth();
        mMotoFlowViewParams.mMainItemHeight = mMotoFlowView.getMainItemHeight();
        mMotoFlowViewParams.mMainItemOffsetX = mMotoFlowView.getMainItemOffsetX();
        mMotoFlowViewParams.mMainItemOffsetY = mMotoFlowView.getMainItemOffsetY();
        mMotoFlowViewParams.mItemSpacing = mMotoFlowView.getItemSpacing();
        // The saved adapter is the state's media adapter; restoreOrChangeMode puts it back when
        // the mode does not change.
        mMotoFlowViewParams.mMotoFlowListAdapter = mMotoFlowView.getAdapter();
        mMotoFlowViewParams.mMotoFlowCurrentPos = mMotoFlowView.getMainItemIndex();
        mMotoFlowViewParams.mMotoFlowDepthEffect = mMotoFlowView.getDepthEffect();
        mMotoFlowViewParams.mMotoFlowMainItemIsLive = mMotoFlowView.isMainItemLive();
        mMotoFlowViewParams.mMotoFlowAlignmentAxis = mMotoFlowView.getAlignmentAxis();
        resetMotoFlowViewListeners();
    }

    //These values configure the MotoFlowView for the tumbler
    private void setTumblerParamsToMotoFlowView() {
        // Fixed geometry for the tumbler: main item size 400 by 96, zero offset, spacing 50, no
        // alignment axis, main item not live, fast scroll off, depth 2.
        mMotoFlowView.setMainItemSize(400 , 96);
        mMotoFlowView.setMainItemOffset(0 , 0);
        mMotoFlowView.setItemSpacing(50.0f);
        mMotoFlowView.setAlignmentAxis(Vector3D.AXIS_NONE);
        mMotoFlowView.setIsMainItemLive(false);
        mMotoFlowView.allowFastScroll(false);
        mMotoFlowView.setDepthEffect(2);
        // This path is built from the flow view's size at the moment the tumbler opens.
        mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(1 , mMotoFlowView.getWidth() , mMotoFlowView.getHeight()));
        // The tumbler's only listener: any tap closes it with the tapped position.
        mMotoFlowView.setOnItemClickListener(new MotoFlowView.OnItemClickListener() {
            public void onItemClick(int position)
            {
                hideTumbler(position);
            }
        });
    }

    /**
     * Clears all seven listener slots, including the plain long-click listener; it is safe to call
     * before the flow view exists or after it is released.
     */
    public void resetMotoFlowViewListeners() {
        if(mMotoFlowView != null) {
            mMotoFlowView.setOnItemClickListener(null);
            mMotoFlowView.setOnItemCenteredListener(null);
            mMotoFlowView.setOnScrollListener(null);
            mMotoFlowView.setOnLongClickListener(null);
            mMotoFlowView.setOnCreateContextMenuListener(null);
            mMotoFlowView.setOnItemLongPressListener(null);
            mMotoFlowView.setOnItemLongClickListener(null);
        }
    }

    /**
     * Re-attaches the six media listeners that initMotoFlowViewHelper registers, in the same
     * roles.
     */
    private void restoreMotoFlowViewListeners() {
        mMotoFlowView.setOnItemClickListener(mMotoFlowItemClickListener);
        mMotoFlowView.setOnItemLongClickListener(mMotoFlowItemLongClickListener);
        mMotoFlowView.setOnItemCenteredListener(mMotoFlowItemCenteredListener);
        mMotoFlowView.setOnItemLongPressListener(mMotoFlowLongPressListener);
        mMotoFlowView.setOnScrollListener(mMotoFlowScrollListener);
        mMotoFlowView.setOnCreateContextMenuListener(mMotoFlowCreateContextMenuListener);
    }

    /**
     * Restores the saved geometry, depth, main-item-live flag and axis, and puts the media
     * listeners back.
     */
    private void restoreMotoFlowViewParams() {
        mMotoFlowView.setMainItemSize(mMotoFlowViewParams.mMainItemWidth, mMotoFlowViewParams.mMainItemHeight);
        mMotoFlowView.setMainItemOffset(mMotoFlowViewParams.mMainItemOffsetX, mMotoFlowViewParams.mMainItemOffsetY);
        mMotoFlowView.setItemSpacing(mMotoFlowViewParams.mItemSpacing);
        // The flow path is not saved; it is always reset to createFlowPath(0, 0, 0).
        mMotoFlowView.setFlowPath(MotoFlowView.createFlowPath(0 , 0 , 0));
        mMotoFlowView.setDepthEffect(mMotoFlowViewParams.mMotoFlowDepthEffect);
        mMotoFlowView.setIsMainItemLive(mMotoFlowViewParams.mMotoFlowMainItemIsLive);
        mMotoFlowView.setAlignmentAxis(mMotoFlowViewParams.mMotoFlowAlignmentAxis);
        restoreMotoFlowViewListeners();
    }

    /**
     * A tap on a different entry switches mode and saves it. A tap on the current entry, or -1,
     * restores the saved media adapter and the header, content and status screens.
     */
    private void restoreOrChangeMode(int newMode) {
        // For example, with the switcher at position 2, a tap on 0 switches mode, while a tap on 2
        // or a value of -1 restores the old view.
        if((newMode != mStateSwitcher.getCurrentPosition()) && newMode != -1) {
            mStateSwitcher.switchStateTo(MediaExplorerActivity.this, newMode);

            // Saved the same way as the portrait STATE dialog, so both choosers record the last
            // mode alike.
            SharedPreferences settings = getSharedPreferences("REMOTE_SHARED_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(INVOCATION_TYPE, mStateSwitcher.getStateForPosition(newMode).ordinal());
            editor.apply();
        } else {
            mStackHeader.setVisibility(View.VISIBLE);
            Logger.d(TAG, "Current Position new =", mMotoFlowViewParams.mMotoFlowCurrentPos);
            // Restored at the saved main index, so the view returns to the item that was centered
            // before the tumbler opened.
            mMotoFlowView.setAdapter(mMotoFlowViewParams.mMotoFlowListAdapter, mMotoFlowViewParams.mMotoFlowCurrentPos);
            mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            checkNoContent();
            sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT | SORT_BY_LAYOUT, View.VISIBLE);
            // A nested folder keeps the sort icon hidden, in line with updateNestedFolderTitle.
            if(mIsNestedFolder && mSortByIcon != null) {
                Logger.e(TAG, "MARLOW Nested Folder");
                mSortByIcon.setVisibility(View.GONE);
            } else {
                Logger.e(TAG, "MARLOW not Nested Folder");
            }
            MotoConnectStatusObserver.MotoConnectStatus status =
                MotoConnectStatusObserver.getStatusObserver().getStickyStatus(
                        this, MotoConnectStatusObserver.ContentType.VIDEOS_IMAGES);
            // showStatusScreen returns true for CURRENT_SYNCING only when the adapter has items,
            // so this refilter runs when a sync is in progress and the adapter is empty or
            // missing.
            if(!showStatusScreen(status))
            {
                if(status.ordinal() == MotoConnectStatusObserver.MotoConnectStatus.CURRENT_SYNCING.ordinal()) {
                    if(mUIStateInterface != null)
                    {
                        mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                                MotoConnectUtils.getServerList(getApplicationContext()), null, 
                                mBackgroundHandler, mUIHandler, MediaExplorerActivity.this, 
                                MotoConnectUtils.getServerHideOffline(getApplicationContext()));
                    }
                }
            }
        }
    }




    /**
     * Loads the remote bitmap headers into the shared cache and shows the progress dialog again if
     * onStop cancelled it and the state still wants it.
     */
    @Override
    public void onStart() {
        super.onStart();
        LRUBitmapCache bmCache = BGUtils.getBitmapCache(MediaExplorerActivity.this);
        bmCache.loadHeaders(BitmapRequest.Type.REMOTE, true);
        Logger.e(TAG, "onStartIsCalled");

        // The flag is cleared before the check, so the dialog is shown again at most once per
        // cancel in onStop.
        if (mCancelledDialogOnStop) {
            mCancelledDialogOnStop = false;
            if(mUIStateInterface.shouldShowProgressOnStart()){
                showProgressDialog();
            }
        }
    }


    /**
     * DialogManager dismisses its open dialogs, so none is left attached to a paused activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        // dismiss any active dialogs
        DialogManager.getDialogManager().onPause();

    }

    /**
     * Leaves when getSDCardStatus returns a non-empty status: if getInternalMemoryStatus returns
     * false the mass-storage screen opens and this method returns; otherwise a toast shows the
     * status, finish is called, and the receivers are still registered.
     */
    @Override
    public void onResume() {
        super.onResume();
        String SDCardStatus = BGUtils.getSDCardStatus(this);
        Boolean isInternalMemoryAbsent = BGUtils.getInternalMemoryStatus(this);
        if(!TextUtils.isEmpty(SDCardStatus)) {
            if(!isInternalMemoryAbsent){
                Intent intent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(this, intent, 101);
                // return skips the receiver registration below, so this path does not set
                // mIsSDCardRegistered.
                finish();
                return;
            }
            // finish without return, so the code below still runs on this path.
            Toast.makeText(this, SDCardStatus, Toast.LENGTH_SHORT).show();
            finish();
        }

        // The flag prevents a second registration. releaseUIStateInterfaces unregisters the
        // receivers and clears the flag.
        if (!mIsSDCardRegistered) {
            BGUtils.registerSDCardReveiver(this, mSDCardRecver);
            // RECEIVER_NOT_EXPORTED keeps other apps from sending the location broadcast to this
            // receiver.
            registerReceiver(mLocationRecver, new IntentFilter(Intents.ACTION_UPDATED_LOCATION),
                    Context.RECEIVER_NOT_EXPORTED);
            mIsSDCardRegistered = true;
        }
    }

    /**
     * Undoes onStart: pending cache work is cancelled, headers unloaded, the progress dialog
     * cancelled and recorded, and the status and content observers unregistered.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        LRUBitmapCache bmCache = BGUtils.getBitmapCache(MediaExplorerActivity.this);
        // Pending cache operations are cancelled before the headers are unloaded, so no pending
        // request is left to use headers that are gone.
        LRUBitmapCache.cancelPendingOperations();
        bmCache.unloadHeaders(BitmapRequest.Type.REMOTE);

        // Records whether a dialog was actually on screen, so onStart shows it again only in that
        // case.
        if(cancelProgressDialog()) {
            mCancelledDialogOnStop = true;
        } else {
            mCancelledDialogOnStop = false;
        }
        if(MotoConnectStatusObserver.getStatusObserver()!=null)
        {
            MotoConnectStatusObserver.getStatusObserver().unregisterReceiver(this, this);
        }

        // The observer object is kept, so the next registerContentObserver registers the same
        // instance again.
        if (mContentObserver != null) {
            getContentResolver().unregisterContentObserver(mContentObserver);
        }

    }


    /**
     * Set by onStop when it cancelled a visible progress dialog and read by onStart.
     */
    boolean mCancelledDialogOnStop = false;

    /** The gallery service has geocoded remote media: a state that shows locations filters again. */
    private final BroadcastReceiver mLocationRecver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refilters only for states that ask for location updates; any other state ignores the
            // broadcast.
            if (mScrollInterface != null && mScrollInterface.isHandlingLocationUpdate()) {
                mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this,
                        MotoConnectUtils.getServerList(getApplicationContext()), null,
                        mBackgroundHandler, mUIHandler, MediaExplorerActivity.this,
                        MotoConnectUtils.getServerHideOffline(getApplicationContext()));
            }
        }
    };

    /**
     * Reacts only to actions that BGUtils.isSDCardRemoved accepts: the media view is stopped at
     * once and the screen change and finish are posted.
     */
    private final BroadcastReceiver mSDCardRecver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive broadcast::", intent.getAction());

            if (BGUtils.isSDCardRemoved(intent.getAction()))
            {
                Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");

                // In portrait the grid is hidden; in landscape the flow helper is paused instead.
                if (mGridView != null) {
                    mGridView.setVisibility(View.GONE);
                } else if (mMotoFlowViewHelper !=null) {
                    mMotoFlowViewHelper.onPause();
                }
                mUIHandler.post(new Runnable(){
                    public void run() {
                        // more prominent ui for sdcard unmount
                        Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                        Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                        try {
                            // When no activity handles the mass-storage intent, a no-storage toast
                            // is shown instead.
                            startActivityForResult(NoSDCardintent,
                                    101);
                        } catch (ActivityNotFoundException e) {
                            //no activity handles the NoSDCard intent, show a toast instead
                            Logger.d(TAG, "By default just show toast");
                            Toast.makeText(MediaExplorerActivity.this,R.string.no_storage, Toast.LENGTH_SHORT).show();
                        }
                        // Runs after either branch, so the activity always finishes once the card
                        // is removed.
                        finish();
                    }
                });// end runnable

            }// end if sd card remove
        }// end onreceive
    };// end reciever

    /**
     * Bit flags for sortFilterVisibility; they can be combined with OR.
     */
    private static final int MOTOCONNECT_SERVER_LAYOUT =1;
    private static final int SORT_BY_LAYOUT =2;
    /**
     * Equals MOTOCONNECT_SERVER_LAYOUT | SORT_BY_LAYOUT (1|2 = 3).
     */
    private static final int BOTH_SORT_MOTOCONNECT_LAYOUT =3;

    /**
     * Reopens a dialog that was open when the instance was saved, using the flags stored in
     * onSaveInstanceState; the icons are looked up again because the field values did not survive.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMotoConnectIcon = ((ImageView)findViewById(R.id.motoconnect_launch_button));
        mSortByIcon = ((ImageView)findViewById(R.id.sort_group_button));
        // MotoConnect takes priority: if both flags were saved, only the MotoConnect dialog
        // reopens. Either dialog is posted 1000 ms later on its icon.
        if(savedInstanceState.getBoolean("cg.MediaExpActivityMotoConnectDialog", false))
        {
            //post this
            mMotoConnectIcon.postDelayed(new Runnable() {
                public void run() {
                    DialogManager.getDialogManager().showMotoConnectDialog(MediaExplorerActivity.this,
                            mMotoConnectDialogListener,
                            mMotoConnectIcon);
                    // Refilters straight after reopening, so the list matches the server choices
                    // saved in the dialog's settings.
                    mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                            MotoConnectUtils.getServerList(getApplicationContext()), null, 
                            mBackgroundHandler, mUIHandler, MediaExplorerActivity.this, 
                            MotoConnectUtils.getServerHideOffline(getApplicationContext()));
                }
            },1000L);

        } else if(savedInstanceState.getBoolean("cg.MediaExpActivitySortDialog", false)) {
            // The sort dialog reopens with the same state and listener the sort button would use.
            mSortByIcon.postDelayed(new Runnable() {
                public void run() {
                    DialogManager.getDialogManager().createDialog(
                            MediaExplorerActivity.this, 
                            mUIStateInterface,
                            DialogManager.DialogType.SORT,
                            mSortByIcon, mSortDialogListener);
                }
            }, 1000L);
        }
    }
    /**
     * Saves only whether each dialog is showing; onRestoreInstanceState turns these flags back
     * into open dialogs.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("cg.MediaExpActivityMotoConnectDialog", DialogManager.getDialogManager().isMotoConnectionDialogShowing());
        savedInstanceState.putBoolean("cg.MediaExpActivitySortDialog", DialogManager.getDialogManager().isSortDialogShowing(this));

    }

    /**
     * Shows the matching status screen for every change, then refilters when a sync finishes or
     * refreshes, or only records the change during multi-select.
     */
    public void onStatusChange(MotoConnectStatusObserver.MotoConnectStatus status, MotoConnectStatusObserver.ContentType type) {
        long time = System.currentTimeMillis();
        Logger.v(TAG, "onStatusChange is called,  time = ", time);
        showStatusScreen(status);
        // Ordinal comparison gives the same result as comparing the enum values directly.
        if(status.ordinal() == MotoConnectStatusObserver.MotoConnectStatus.SYNCING_FINISHED.ordinal())
        {
            Logger.v(TAG, "syncing finished,  time in ms = ", time);
            showHideSyncScreen(View.GONE);
            // While multi-select is on, the refilter waits for resumeRefresh so that the selection
            // is kept.
            if(mMultiSelectInterface.isMultiSelectMode()) {
                SUSPEND_REFRESH = true;
            } else if(mUIStateInterface != null) {
                mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                        MotoConnectUtils.getServerList(getApplicationContext()), null, mBackgroundHandler, 
                        mUIHandler, MediaExplorerActivity.this, 
                        MotoConnectUtils.getServerHideOffline(getApplicationContext()));
            }
        }
        // SYNCING_REFRESH refilters the same way but leaves the sync screen as showStatusScreen
        // set it.
        if(status.ordinal() == MotoConnectStatusObserver.MotoConnectStatus.SYNCING_REFRESH.ordinal() ) {
            Logger.v(TAG, "Currently syncing, time in ms = ", time);
            if(mMultiSelectInterface.isMultiSelectMode()) {
                SUSPEND_REFRESH = true;
            } else if(mUIStateInterface != null) {
                mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                        MotoConnectUtils.getServerList(getApplicationContext()), null, 
                        mBackgroundHandler, mUIHandler, MediaExplorerActivity.this, 
                        MotoConnectUtils.getServerHideOffline(getApplicationContext()));
            }
        }
    }
    /**
     * Returns true only when the adapter has items and the status is NOT_STARTED or
     * CURRENT_SYNCING, after showing the matching text or sync screen. With no adapter or an empty
     * one, the sync screen is hidden and false is returned.
     */
    private boolean showStatusScreen(MotoConnectStatusObserver.MotoConnectStatus status) {
        boolean statusMessageDisplayed = false;
        // A null cursor interface, a null adapter or a count of 0 all take the else branch.
        if (mCursorDataInterface != null && mCursorDataInterface.getAdapter() != null 
                && mCursorDataInterface.getAdapter().getCount() != 0) {
            int orientation = this.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(mTitleHeader != null)
                    mTitleHeader.bringToFront();
            } else {
                if(mStackHeader!=null) {
                    mStackHeader.bringToFront();
                }
            }
            // Looked up again and stored, so mNoContentLayout is set even if this runs before
            // initActivityUI's lookup is used.
            mNoContentLayout = (RelativeLayout)findViewById(R.id.no_images);
            TextView noContentText = (TextView)mNoContentLayout.findViewById(R.id.no_content_text);
            
            // Both buttons are shown for any status once the adapter has items.
            sortFilterVisibility(MOTOCONNECT_SERVER_LAYOUT | SORT_BY_LAYOUT, View.VISIBLE);
                    switch (status) {

                        case NOT_STARTED:
                            // The layout is shown only when the cursor has no rows, but the
                            // no-sync text is set and true returned in either case.
                            if (mNoContentLayout != null && mCursorDataInterface.getCurrentCursor().getCount() ==0) {
                            mNoContentLayout.setVisibility(View.VISIBLE);
                            }
                            noContentText.setText(getResources().getString(R.string.motoconnect_no_sync));
                            statusMessageDisplayed = true;
                            break;

                // CURRENT_SYNCING shows the sync screen, which also hides the no-content layout.
                case CURRENT_SYNCING:
                    showHideSyncScreen(View.VISIBLE);
                            statusMessageDisplayed = true;
                            break;
                    }
        } else {
            // Hiding the sync screen here does not bring back the no-content layout;
            // checkNoContent decides that separately.
            showHideSyncScreen(View.GONE);
        }
        return statusMessageDisplayed;
    }

    /**
     * Shows or hides the currently-syncing screen; showing it also hides the no-content layout so
     * the two never overlap.
     */
    private void showHideSyncScreen(int visibility) {
        RelativeLayout syncingScreen = (RelativeLayout)findViewById(R.id.currently_syncing_screen);
        syncingScreen.setVisibility(visibility);
        if(visibility==View.VISIBLE && mNoContentLayout!=null)
        {
            mNoContentLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set when a refresh arrives during multi-select and cleared by resumeRefresh once the
     * refilter has run.
     */
    private boolean SUSPEND_REFRESH = false;
    public boolean isRefreshSupended()
    {
        return SUSPEND_REFRESH;
    }

    /**
     * Runs the put-off refilter once, through mUIHandler; if nothing was put off, the posted task
     * does nothing.
     */
    public void resumeRefresh() {
        mUIHandler.post(new Runnable() {
            public void run() {
                if(SUSPEND_REFRESH) {
                    mUIStateInterface.setFilter(getApplicationContext(), MediaExplorerActivity.this, 
                            MotoConnectUtils.getServerList(getApplicationContext()), null, 
                            mBackgroundHandler, mUIHandler, MediaExplorerActivity.this, 
                            MotoConnectUtils.getServerHideOffline(getApplicationContext()));
                    SUSPEND_REFRESH = false;
                }
            }
        });
    }

    /**
     * The tumbler's list of mode names for the flow view, one text row per switchable header.
     */
    protected class TumblerAdapter extends MotoFlowListAdapter {
        /**
         * Building the adapter also finds and shows the tumbler icon and spinner_text and stores
         * them in the activity's fields, so the landscape mSpinnerText comes from here.
         */
        public TumblerAdapter() {
            mTumblerIcon = (ImageView) findViewById(R.id.tumbler);
            mTumblerIcon.setVisibility(View.VISIBLE);
            mSpinnerText = (TextView) findViewById(R.id.spinner_text);
            mSpinnerText.setVisibility(View.VISIBLE);
        }

        /**
         * Tumbler rows are text views only; asking for an image throws
         * UnsupportedOperationException.
         */
        public Bitmap getImage(int mCenterPosition) {
            throw new UnsupportedOperationException();
        }

        private String[] mTumblerChoices = null;

        public void setTumblerChoices(String[] choices) {
            mTumblerChoices = choices;
        }

        /**
         * setTumblerChoices must have been called first; until then the array is null.
         */
        public int getCount() {
            return mTumblerChoices.length;
        }

        /**
         * Reuses convertView when the flow view passes one, otherwise inflates tumbler_item, then
         * writes the header for this position into its text view.
         */
        public View getView(int currentPosition, View convertView) {
            View item;
            if(convertView != null) {
                item = convertView;
            } else {
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                item = inflater.inflate(R.layout.tumbler_item, null);
            }
            TextView childText = (TextView) item.findViewById(R.id.item);
            childText.setText(mTumblerChoices[currentPosition]);
            return item;
        }

    }

}
