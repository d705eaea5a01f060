/*
 * Wraps a fixed list of explorer sub-states, chosen at construction, and passes nearly every UI,
 * menu, scroll, cursor, dialog and selection call to the one at index mCurrentAbstractState.
 * Sub-states are built lazily: the constructor builds only the starting one, and activatePosition
 * deactivates the old one, moves the index and builds the new one with the stored orientation.
 * Lifecycle callbacks forward first and then record the wrapper's own mLifeState. onSave,
 * setOrientation, createAdapter and onDestroy reach every sub-state created so far, not just the
 * current one. A service connection is taken in the constructor and released in onDestroy unless
 * the state was saved; the observer and onDestroy lock the same object.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.ValuesDelta;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MCServiceConnectionHelper;
import com.motorola.connectedgallery.utilities.Stack;
import com.motorola.connectedgallery.utilities.StackableInterface;
import com.motorola.motoconnect.api.MCServiceConnection;

import java.lang.ref.WeakReference;

/**
 * UI state holding several switchable explorer states and forwarding all
 * calls to the currently selected one.
 */
public class SwitchableExplorerUIState implements StateSwitcherInterface,
        UIStateInterface, ScrollableStateInterface, StackableInterface, CursorDataInterface, MultiSelectModeInterface {

    /**
     * Log tag used by the Logger calls in onSave and activate.
     */
    private static final String TAG = "cg.SEUIState";

    /**
     *  The current state of the ui.
     */
    private UILifeState mLifeState;

    /**
     * Background handler given to UIStateFactory for every sub-state that createNewState builds;
     * the handler arguments of init, reinit and activatePosition are separate from it.
     */
    private final Handler mBgHandler;

    /**
     * Guards initializeSpinnerHandler. onConfigurationChanged sets it back to false, but only when
     * a current sub-state exists.
     */
    private boolean mInitializedSpinnerHandler = false;

    /**
     * The Weak reference of the host class pushing this state. This is the
     * class defining the entry point to this state. When coming back into
     * foreground, the application switches to this host class with the
     * corresponding entry point.
     */
    protected WeakReference<Class<? extends Object>> mHostClassRef;

    /**
     * The activity state that need to be switched given a state.
     */
    private final UIStateType[] mSwitchableStates;

    /**
     * Display titles parallel to mSwitchableStates: index i holds the string of the title resource
     * for the type at index i.
     */
    private final String[] mSwitchableHeaders;

    /**
     * The current Abstract state our UI manages
     */
    private int mCurrentAbstractState;
    /**
     * Number of switchable entries, equal to the length of mSwitchableStates, mSwitchableHeaders
     * and mStateArray.
     */
    private final int mNumSwitchableState;

    /**
     * The current application orientation at the moment
     */
    private int mOrientation;

    /**
     * array of states created by this UI state
     */
    private final AbstractScrollableUIState[] mStateArray;

    /**
     * the stack into which this ui state is pushed
     */
    protected WeakReference<Stack<?>> mStack;

    /**
     * Creates a switchable action state
     * @param hostClass
     * @param context
     * @param current
     * @param switchable
     * @param bgHandler
     */
    public SwitchableExplorerUIState(Class<? extends Object> hostClass,
            Context context, int current, int[] switchable,
            Handler bgHandler) {

        mBgHandler = bgHandler;
        // The host class is held weakly, so getHostClass and the factory calls in createNewState
        // get null once the reference has been cleared.
        mHostClassRef = new WeakReference<Class<? extends Object>>(hostClass);

        // Every array is sized from switchable. With an empty switchable array, createNewState
        // indexes slot 0 of a zero-length array and throws ArrayIndexOutOfBoundsException, so at
        // least one entry is required.
        mSwitchableStates = new UIStateType[switchable.length];
        mSwitchableHeaders = new String[switchable.length];
        int index = 0;
        // Finds the start index by matching current against each ordinal. For switchable {7, 3, 9}
        // and current 3 the index becomes 1. If current is absent the int default 0 is kept, and
        // with duplicates the last match wins.
        for (int switchStateOrdinal : switchable) {
            if (current == switchStateOrdinal) {
                mCurrentAbstractState = index;
            }
            // Each ordinal is turned into a UIStateType whose title resource supplies the header
            // text below.
            UIStateType state = UIStateType.convert(switchStateOrdinal);
            mSwitchableStates[index] = state;
            // The post-increment stores the header at the same index as the type and only then
            // advances index for the next ordinal.
            mSwitchableHeaders[index++] = context.getResources()
                    .getString(state.getTitleResource());
        }
        mNumSwitchableState = switchable.length;

        // Only the starting slot is filled here; the others stay null until activatePosition first
        // moves to them.
        mStateArray = new AbstractScrollableUIState[mNumSwitchableState];
        createNewState(context, mCurrentAbstractState);

        // Field initializers run before the constructor body, so mServiceObserver is already
        // non-null here, and the "= null" initializer on mService cannot overwrite this result.
        mService = MCServiceConnectionHelper.getServiceConnection(context,
                mServiceObserver);
    }

    /**
     * Create the ui state at a particular array postion
     * @param context
     * @param newStatePosition
     */
    private void createNewState(Context context, int newStatePosition) {
        // An existing sub-state is kept, so returning to a position reuses the same object instead
        // of building a new one.
        if (null == mStateArray[newStatePosition]) {
            // The type is read at mCurrentAbstractState, not at newStatePosition. Both callers
            // pass the current index, so the two agree; a call with any other index would store
            // the current type's state in that slot.
            UIStateType enumType = mSwitchableStates[mCurrentAbstractState];
            switch (enumType) {
                case REMOTE_TIMELINE:
                    mStateArray[newStatePosition] = UIStateFactory
                            .createRemoteTimelineUIState(
                                    mHostClassRef.get(), mBgHandler);
                    break;
                case REMOTE_ALBUM:
                // Album and folder types share the folder sub-state.
                case REMOTE_FOLDER:
                    mStateArray[newStatePosition] = UIStateFactory
                            .createRemoteFolderUIState(
                                    mHostClassRef.get(), mBgHandler);
                    break;
                case REMOTE_LOCATION:
                    mStateArray[newStatePosition] = UIStateFactory
                            .createRemoteLocationUIState(
                                    mHostClassRef.get(), mBgHandler);
                    break;
                case REMOTE_COMBINED_AGGREGATE:
                    mStateArray[newStatePosition] = UIStateFactory
                            .createRemoteCombinedAggregateUIState(
                                    mHostClassRef.get(), mBgHandler);
                    break;
                // Any other type leaves the slot null. The forwarding methods below then fall back
                // to their neutral results.
                default:
                    break;
            }
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface#getDataCursor()
     */
    @Override
    public Cursor getDataCursor() {
        // The null guard used throughout this class returns a neutral value (null, "", false or 0)
        // whenever the current slot holds no sub-state.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].getDataCursor() : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface#getSearchCursor()
     */
    @Override
    public Cursor getSearchCursor() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].getSearchCursor() : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface#getCurrentCursor()
     */
    @Override
    public Cursor getCurrentCursor() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].getCurrentCursor() : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#getItemCountForTitle(android.content.Context)
     */
    @Override
    public String getItemCountForTitle(Context context) {
        // Returns an empty string, not null, when there is no current sub-state.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].getItemCountForTitle(context) : "";
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#getTitle(android.content.Context)
     */
    @Override
    public String getTitle(Context context) {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                mStateArray[mCurrentAbstractState].getTitle(context) : "";
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#isHandlingServerStatusChange()
     */
    @Override
    public boolean isHandlingServerStatusChange() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                  mStateArray[mCurrentAbstractState].isHandlingServerStatusChange() : false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#isHandlingLocationUpdate()
     */
    @Override
    public boolean isHandlingLocationUpdate() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                  mStateArray[mCurrentAbstractState].isHandlingLocationUpdate() : false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#isFolderView()
     */
    @Override
    public boolean isFolderView() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                  mStateArray[mCurrentAbstractState].isFolderView() : false;
    }

    /**
     * Reports the wrapper's own mLifeState, which the lifecycle methods set, not the life state of
     * any sub-state.
     */
    @Override
    public UILifeState getCurrentState() {
        return mLifeState;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#getQueryState()
     */
    @Override
    public QueryState getQueryState() {
        // QUERY_NOT_INITIATED is the fallback when no current sub-state exists.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
              mStateArray[mCurrentAbstractState].getQueryState() : QueryState.QUERY_NOT_INITIATED;
    }

    @Override
    public void setUpdatedUIHost(StackableUIInterface updatedHostFromStack) {
        // Only the current sub-state gets the new host; sub-states at other positions keep
        // whatever host they had.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].setUpdatedUIHost(updatedHostFromStack);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#getUpdatedUIHost()
     */
    @Override
    public StackableUIInterface getUpdatedUIHost() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
            mStateArray[mCurrentAbstractState].getUpdatedUIHost() : null;
    }

    @Override
    public void init(Context context, Handler handler,
            Handler uiHandler, SwitchableUIModeInterface modeInterface,
            StackableUIInterface hostUIFromStack, boolean forcedRefresh) {
        // modeInterface is required. Null throws IllegalStateException before anything is
        // registered or forwarded.
        if (modeInterface == null) {
            throw new IllegalStateException("Switchable ...");
        }

        // Registers the wrapper, not the sub-state, as the switcher, so switching requests come
        // back here and go through switchStateTo.
        modeInterface.setStateSwitcherInterface(this);
        // Spinner setup runs before the sub-state's init, and it runs even when no current
        // sub-state exists.
        initializeSpinnerHandler(modeInterface);

        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].init(context, handler,
                    uiHandler, modeInterface, hostUIFromStack, forcedRefresh);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#reinit(android.content.Context, android.os.Handler, android.os.Handler, com.motorola.connectedgallery.userinterface.statemachine.SwitchableUIModeInterface,
     * com.motorola.connectedgallery.userinterface.statemachine.StackableUIInterface, boolean)
     */
    @Override
    public void reinit(Context context, Handler handler,
            Handler uiHandler, SwitchableUIModeInterface modeInterface,
            StackableUIInterface hostUIFromStack, boolean forcedRefresh) {
        // Same checks and order as init, but the sub-state receives reinit.
        if (modeInterface == null) {
            throw new IllegalStateException("Switchable ...");
        }

        modeInterface.setStateSwitcherInterface(this);
        initializeSpinnerHandler(modeInterface);

        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].reinit(context, handler,
                    uiHandler, modeInterface, hostUIFromStack, forcedRefresh);
        }
    }

    private void initializeSpinnerHandler(SwitchableUIModeInterface modeInterface) {
        // Calls initializeSpinnerEventHandler on each init or reinit while the flag is false.
        if (!mInitializedSpinnerHandler) {
            modeInterface.initializeSpinnerEventHandler();
        }
    }

    /**
     * This seven-argument overload does nothing. The eight-argument setFilter with hideOffline is
     * the one that forwards.
     */
    public void setFilter(Context context, Activity currentActivity,
            String[] projections, String sort, Handler bgHandler,
            Handler uiHandler, StackableUIInterface hostUIFromStack) {
    }

    /**
     * Search is not handled at this level: the search filter is ignored and isSearchMode always
     * returns false.
     */
    @Override
    public void setNewSearchFilter(Context context, String searchText,
            Handler bgHandler, Handler uiHandler, StackableUIInterface hostUIFromStack) {
    }

    @Override
    public boolean isSearchMode() {
        return false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onCreateContextMenu(android.app.Activity,
     *      android.view.ContextMenu, android.view.View,
     *      android.view.ContextMenu.ContextMenuInfo, int)
     */
    @Override
    public void onCreateContextMenu(Activity currentActivity, ContextMenu menu,
            View v, ContextMenu.ContextMenuInfo menuInfo, int position) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            // The context menu is built by the current sub-state, with the list position passed
            // through unchanged.
            mStateArray[mCurrentAbstractState].onCreateContextMenu(currentActivity, menu,
                    v, menuInfo, position);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onCreateOptionsMenu(android.app.Activity,
     *      android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Activity currentActivity, Menu menu) {
        // Returns false when no current sub-state exists, so no options menu is reported as
        // created.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState])  ?
                 mStateArray[mCurrentAbstractState].onCreateOptionsMenu(currentActivity, menu) : false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onPrepareOptionsMenu(android.app.Activity,
     *      android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Activity currentActivity, Menu menu) {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].onPrepareOptionsMenu(currentActivity, menu) : false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onMenuItemSelected(android.app.Activity,
     *      int, android.view.MenuItem,int)
     */
    @Override
    public boolean onMenuItemSelected(Activity currentActivity, int featureId,
            MenuItem item, int centerIndex) {
        // Reports the item as not handled when there is no current sub-state.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
                 mStateArray[mCurrentAbstractState].onMenuItemSelected(currentActivity, featureId,
                         item, centerIndex) : false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#createAdapter(android.content.Context,
     *      com.motorola.connectedMedia.cache.BitmapRequester)
     */
    @Override
    public BaseAdapter createAdapter(Context context, BitmapRequester requester) {
        // Builds an adapter for every sub-state created so far, not only the current one, so a
        // created but inactive sub-state already has one when it becomes current. Unlike the other
        // methods, this loop does not test mStateArray for null.
        for (AbstractScrollableUIState state :mStateArray) {
            if (null != state) state.createAdapter(context, requester);
        }
        // Only the current sub-state's adapter is returned, or null if its slot is empty.
        return (null != mStateArray[mCurrentAbstractState]) ?
                mStateArray[mCurrentAbstractState].getAdapter() : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onConfigurationChanged(android.content.Context,
     *      android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Context context, Configuration config) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            // The flag is cleared before forwarding, so the next init or reinit sets up the
            // spinner handler again after the configuration change.
            mInitializedSpinnerHandler = false;
            mStateArray[mCurrentAbstractState].onConfigurationChanged(context, config);
        }
    }

    /**
     * Deactivates the current state and makes the state at the new position
     * current, creating it if needed.
     */
    @Override
    public void activatePosition(Context context, int newPosition,
            Handler bgHandler, Handler uiHandler,
            SwitchableUIModeInterface modeInterface,
            StackableUIInterface hostUIFromStack, boolean forceResync) {
        // The old sub-state must be deactivated before the index moves, because once
        // mCurrentAbstractState changes, nothing here refers to it any more.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].deActivate();
        }

        // There is no bounds check. newPosition must lie in 0..mNumSwitchableState-1, or the array
        // access on the next line throws ArrayIndexOutOfBoundsException.
        mCurrentAbstractState = newPosition;

        // A sub-state is built only the first time its position is visited. It is then given
        // mOrientation, because it missed any earlier setOrientation calls that reached the
        // existing sub-states.
        if ((null != mStateArray) && (null == mStateArray[mCurrentAbstractState])) {
            createNewState(context, mCurrentAbstractState);
            mStateArray[mCurrentAbstractState].setOrientation(mOrientation);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface#switchStateTo(android.content.Context,
     *      int)
     */
    @Override
    public void switchStateTo(Context context, int newPosition) {
        // Choosing the current position does nothing. Otherwise an activity is started carrying
        // the target position; this method does not change mCurrentAbstractState itself.
        if (newPosition != getCurrentPosition()) {
            Intent switchStateIntent = new Intent();
            switchStateIntent.setClass(context, MediaExplorerActivity.class);
            // The extras carry the SWITCHABLE_MODE ordinal as the invocation type, a flag to use
            // the existing switcher, and the target index.
            switchStateIntent.putExtra("INVOCATION_TYPE",
                    (StateSwitcherInterface.UIStateType.SWITCHABLE_MODE.ordinal()));
            switchStateIntent.putExtra("USE_EXISTING_SWITCH", true);
            switchStateIntent.putExtra("SWITCH_TO_POSITION", newPosition);
            context.startActivity(switchStateIntent);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface#getSwitchableStates()
     */
    @Override
    public final UIStateType[] getSwitchableStates() {
        // Returns the internal array itself, so a caller writing into it changes what this state
        // reports.
        return mSwitchableStates;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface#getSwitchableHeaders()
     */
    @Override
    public final String[] getSwitchableHeaders() {
        // Also returns the internal array, indexed the same way as getSwitchableStates.
        return mSwitchableHeaders;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface#getCurrentPosition()
     */
    @Override
    public int getCurrentPosition() {
        // The index is shared by mSwitchableStates, mSwitchableHeaders and mStateArray.
        return mCurrentAbstractState;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface#getStateForPosition(int)
     */
    @Override
    public UIStateType getStateForPosition(int position) {
        // Has no bounds check: positions outside the array throw ArrayIndexOutOfBoundsException.
        return mSwitchableStates[position];
    }

    public Stack<?> getParent() {
        // Null if the state was never pushed, has been popped, or the stack has been
        // garbage-collected.
        return (null == mStack) ? null : mStack.get();
    }

    /**
     * @see com.motorola.connectedgallery.utilities.StackableInterface#pushedInStack(com.motorola.connectedgallery.utilities.Stack)
     */
    @Override
    public void pushedInStack(Stack<?> stack) {
        // An object may sit in only one stack at a time. A second push without poppedFromStack in
        // between throws.
        if (null != mStack) {
            throw new IllegalStateException("Pushing same object again");
        }
        mStack = new WeakReference(stack);
    }

    @Override
    public void poppedFromStack() {
        // Clearing the reference lets the state be pushed again later.
        mStack = null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#getAdapter()
     */
    @Override
    public BaseAdapter getAdapter() {
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                  mStateArray[mCurrentAbstractState].getAdapter() : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#getLastSelectedPosition()
     */
    @Override
    public int getLastSelectedPosition() {
        // Falls back to 0 when no current sub-state exists.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                  mStateArray[mCurrentAbstractState].getLastSelectedPosition() : 0;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#updateTimePanel(android.widget.TextView, int)
     */
    @Override
    public void updateTimePanel(TextView timePanel, int position) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].updateTimePanel(timePanel, position);
        }
    }

    public void showDatePanel(TextView alphaDate, int position, Handler handler) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].showDatePanel(alphaDate, position, handler);
        }
    }

    @Override
    public LayoutSpec getLayoutSpec() {
        // Null LayoutSpec when no current sub-state exists.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
               mStateArray[mCurrentAbstractState].getLayoutSpec() : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onCreate()
     */
    @Override
    public void onCreate() {
        // The sub-state is created first and the wrapper's state is recorded afterwards; CREATED
        // is recorded even if no sub-state exists.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onCreate();
        }
        mLifeState = UILifeState.CREATED;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onResume()
     */
    @Override
    public void onResume() {
        // Only the current sub-state is resumed. Sub-states at other positions get no lifecycle
        // callbacks here.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onResume();
        }

        mLifeState = UILifeState.RESUMED;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onPause()
     */
    @Override
    public void onPause() {
        // Pauses only the current sub-state, then records PAUSED.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onPause();
        }
        mLifeState = UILifeState.PAUSED;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onStop()
     */
    @Override
    public void onStop() {
        // Stops only the current sub-state, then records STOPPED.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onStop();
        }
        mLifeState = UILifeState.STOPPED;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onSave()
     */
    @Override
    public void onSave() {
        Logger.d(TAG, "Saving state");
        // Unlike the other lifecycle calls, saving reaches every created sub-state.
        for (AbstractScrollableUIState state :mStateArray) {
            if (null != state) {
                state.onSave();
            }
        }

        // SAVED changes later behavior: deActivate no longer forwards, and onDestroy keeps the
        // service and leaves mLifeState at SAVED.
        mLifeState = UILifeState.SAVED;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onDestroy()
     */
    @Override
    synchronized public void onDestroy() {
        // The method is synchronized on this object, the same lock the service observer takes, so
        // releasing the service cannot interleave with onServiceConnected.
        for (AbstractScrollableUIState state :mStateArray) {
            if (null != state) {
                // Reads each sub-state's mState field directly. Any sub-state not yet STOPPED is
                // deactivated before it is destroyed.
                if (state.mState != UILifeState.STOPPED) {
                    state.deActivate();
                }
                // Sub-states whose mState already reads DESTROYED are not destroyed again.
                if (state.mState != UILifeState.DESTROYED) {
                    state.onDestroy();
                }
            }
        }

        // Example: onSave then onDestroy leaves mLifeState at SAVED and keeps mService. After
        // onPause, onStop and onDestroy with no save, mLifeState becomes DESTROYED and the service
        // is released.
        if (mLifeState != UILifeState.SAVED) {
            mLifeState = UILifeState.DESTROYED;

            //Helper api will handle release of mService through releaseServiceConnection method
            MCServiceConnectionHelper.releaseServiceConnection(mService, mServiceObserver);
            // Because mLifeState is DESTROYED at this point, a later onServiceConnected will not
            // assign the service again.
            mService = null;
        }
        // Runs in both branches, whether or not the state was saved.
        ValuesDelta.clear();
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#onBackPressed(android.app.Activity)
     */
    @Override
    public boolean onBackPressed(Activity activity) {
        // False means the back press is reported as not consumed when no current sub-state exists.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].onBackPressed(activity) : false;
    }

    @Override
    public int getOrientation() {
        // Holds the last value given to setOrientation; activatePosition applies it to newly built
        // sub-states.
        return mOrientation;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#setOrientation(int)
     */
    @Override
    public void setOrientation(int orientation) {
        // Pushes the orientation into every created sub-state and stores it for sub-states built
        // later.
        for (AbstractScrollableUIState state :mStateArray) {
            if (null != state) {
                state.setOrientation(orientation);
            }
        }

        mOrientation = orientation;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#activate(android.app.Activity,
     *      android.os.Handler, android.os.Handler)
     */
    @Override
    public void activate(Activity currentActivity, Handler uiHandler,
            Handler bgHandler) {
        Logger.d(TAG, "Activating state:-", this);
        // The wrapper is registered with the factory before the host activity starts.
        UIStateFactory.storeActivatedInterface(this);
        // Starts the host class activity, with extras marking it as popped from the stack and not
        // to be pushed again.
        Intent newActivityIntent = new Intent(currentActivity,
            getHostClass());
        newActivityIntent.putExtra("ActivityPoppedFromStack", true);
        newActivityIntent.putExtra("PUSH_PRESENT_TO_STACK", false);
        currentActivity.startActivity(newActivityIntent);
        // After the activity is started, only the current sub-state has its life and menu state
        // reset to UNINITIALIZED.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].mState = UILifeState.UNINITIALIZED;
            mStateArray[mCurrentAbstractState].mMenuState = AbstractUIState.MenuState.UNINITIALIZED;
        }
    }

    @Override
    public void deActivate() {
        // Does nothing once the wrapper has been saved, and otherwise deactivates only the current
        // sub-state.
        if ((mLifeState != UILifeState.SAVED) && ((null != mStateArray)
                && (null != mStateArray[mCurrentAbstractState]))) {
            mStateArray[mCurrentAbstractState].deActivate();
        }
    }

    @Override
    public void setFilter(Context currentContext, Activity currentActivity,
            String[] projections, String sort, Handler bgHandler,
            Handler uiHandler, StackableUIInterface hostUIFromStack, boolean hideOffline) {

        // The eight-argument filter reaches the current sub-state with hideOffline passed through.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].setFilter(currentContext, currentActivity,
                    projections, sort, bgHandler, uiHandler, hostUIFromStack, hideOffline);
        }
    }

    /**
     * Does nothing; cleanup happens in onDestroy.
     */
    @Override
    public void destroy() {
    }

    @Override
    public Class<? extends Object> getHostClass() {
        // May return null once the weak reference has been cleared.
        return mHostClassRef.get();
    }

    @Override
    public boolean isSwitchable() {

        // Whether the wrapper reports itself as switchable is decided by the current sub-state,
        // and it reports false when there is none.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
                  mStateArray[mCurrentAbstractState].isSwitchable() : false;
    }

    @Override
    public void onItemClick(Activity activity, int position) {
        // Item clicks go only to the current sub-state.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onItemClick(activity, position);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#onItemLongPress(int)
     */
    @Override
    public void onItemLongPress(int index) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            // Long presses go only to the current sub-state.
            mStateArray[mCurrentAbstractState].onItemLongPress(index);
        }
    }

    @Override
    public void onItemLongClick(int index) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            // Long clicks are forwarded the same way as long presses.
            mStateArray[mCurrentAbstractState].onItemLongClick(index);
        }
    }

    @Override
    public void onItemCentered(int centerIndex) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            // Tells the current sub-state which index is centered in the view.
            mStateArray[mCurrentAbstractState].onItemCentered(centerIndex);
        }
    }

    @Override
    public void onScrollStateChanged(MotoFlowView motoFlowView, int scrollState) {
        // Overload for MotoFlowView scroll-state events; the AbsListView overloads below serve
        // list widgets.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onScrollStateChanged(motoFlowView, scrollState);
        }
    }

    @Override
    public void onScroll(MotoFlowView motoFlowView, int numVisibleItems) {
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            // numVisibleItems is passed to the current sub-state unchanged.
            mStateArray[mCurrentAbstractState].onScroll(motoFlowView, numVisibleItems);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#onScrollStateChanged(android.widget.AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // AbsListView scroll-state overload, forwarded the same way.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onScrollStateChanged(view, scrollState);
        }

    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.ScrollableStateInterface#onScroll(android.widget.AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The list scroll window (first visible item, visible count, total count) is passed
        // through unchanged.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].onScroll(view, firstVisibleItem,
                visibleItemCount, totalItemCount);
        }
    }

    @Override
    public Cursor createCursor(Context context, String[] projections,
        String sort, boolean hideOffline) {
        // Returns null instead of a cursor when no current sub-state exists.
        return (null != mStateArray) && (null != mStateArray[mCurrentAbstractState]) ?
                 mStateArray[mCurrentAbstractState].createCursor(context, projections, sort, hideOffline) : null;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#shouldShowProgressOnStart()
     */
    @Override
    public boolean shouldShowProgressOnStart() {
        // No progress is shown at start when there is no current sub-state.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
                mStateArray[mCurrentAbstractState].shouldShowProgressOnStart() : false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#getDialogSpec(com.motorola.connectedgallery.utilities.DialogManager.DialogType)
     */
    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType type) {
        // Returns a null dialog spec when no current sub-state exists.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
                 mStateArray[mCurrentAbstractState].getDialogSpec(type) : null;
    }

    @Override
    public void handleDialogItemClick(Context context, Activity activity,
            Handler uiHandler, Handler backgroundHandler, DialogManager.DialogType dialogType,
            DialogManager.DialogItem dialogItem, int selected, StackableUIInterface hostUIFromStack) {
        // Dialog choices are handled by the current sub-state, with every argument passed through.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].handleDialogItemClick(context,
                    activity, uiHandler, backgroundHandler, dialogType, dialogItem,
                    selected, hostUIFromStack);
        }
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#setMotoFlowViewHelper(com.motorola.cmp.mfv.MotoFlowViewHelper)
     */
    @Override
    public void setMotoFlowViewHelper(MotoFlowViewHelper helper) {
        // Only the current sub-state receives the helper; sub-states built later do not get it
        // from here.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].setMotoFlowViewHelper(helper);
        }
    }

    /**
     * Set in the constructor and by the observer, released and cleared in onDestroy.
     */
    private MCServiceConnection mService = null;

    /**
     * Created during field initialization, before the constructor body runs, so the constructor
     * can pass it to the helper.
     */
    private final MCServiceConnection.MCServiceObserver mServiceObserver = new MCServiceConnection.MCServiceObserver() {
        @Override
        public void onServiceConnected(boolean status) {
            // Locks the outer instance, the same monitor as the synchronized onDestroy, so the
            // life-state check and the assignment happen atomically with respect to release.
            synchronized (SwitchableExplorerUIState.this) {
                if (status && (mLifeState != UILifeState.DESTROYED)) {
                    // On a successful connection while not destroyed, the connection is fetched
                    // again from the helper with null context and observer.
                    mService = MCServiceConnectionHelper.getServiceConnection(null, null);
                }
            }
        }

        // A disconnect leaves mService as it is.
        @Override
        public void onServiceDisconnected() {
            //empty body
        }
    };

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#enableMultiSelect(boolean)
     */
    @Override
    public void enableMultiSelect(boolean enable) {
        // Multi-select calls reach the current sub-state only if it implements
        // MultiSelectModeInterface; otherwise they are ignored.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) {
            ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                               .enableMultiSelect(enable);
        }
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#isMultiSelectMode()
     */
    @Override
    public boolean isMultiSelectMode() {
        // False when the current sub-state is missing or does not support multi-select.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) ?
                ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                        .isMultiSelectMode() : false;
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#setAllSelected()
     */
    @Override
    public void setAllSelected() {
        // Select-all is ignored when the current sub-state does not support multi-select.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) {
            ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                               .setAllSelected();
        }
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#setCount(int)
     */
    @Override
    public void setCount(int count) {
        // The count is forwarded only to a current sub-state that supports multi-select.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) {
            ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                               .setCount(count);
        }
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#addSelection(int)
     */
    @Override
    public void addSelection(int offset) {
        // Adds the offset to the selection through the current sub-state, if it supports
        // multi-select.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) {
            ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                               .addSelection(offset);
        }
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#removeSelection(int)
     */
    @Override
    public void removeSelection(int offset) {
        // Removes the offset through the current sub-state, with the same multi-select check.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) {
            ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                               .removeSelection(offset);
        }
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#getSelection()
     */
    @Override
    public MultiSelectUIState.SelectionObject getSelection() {
        // Returns a null selection when the current sub-state is missing or does not support
        // multi-select.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) ?
                ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                        .getSelection(): null;
    }

    /**
     * @see com.motorola.connectedgallery.model.MultiSelectModeInterface#isPositionSelected(int)
     */
    @Override
    public boolean isPositionSelected(int position) {
        // Reports a position as not selected whenever multi-select is unavailable.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])
                && (mStateArray[mCurrentAbstractState] instanceof MultiSelectModeInterface)) ?
                ((MultiSelectModeInterface)mStateArray[mCurrentAbstractState])
                        .isPositionSelected(position): false;
    }

    /**
     * @see com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface#showDatePanel(android.widget.TextView, long, android.os.Handler)
     */
    @Override
    public void showDatePanel(TextView alphaDate, long date, Handler handler) {
        // Date-based overload taking a long, forwarded the same way as the position-based one.
        if ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) {
            mStateArray[mCurrentAbstractState].showDatePanel(alphaDate, date, handler);
        }
    }

    @Override
    public EntityDelta getEntity(int position) {
        // Returns a null entity when no current sub-state exists.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
               mStateArray[mCurrentAbstractState].getEntity(position) : null;
    }

    @Override
    public int getFirstVisibileItem() {
        // Falls back to 0 when no current sub-state exists.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
                  mStateArray[mCurrentAbstractState].getFirstVisibileItem() : 0;
    }

    @Override
    public int getVisibleCount() {
        // Visible count falls back to 0 when no current sub-state exists.
        return ((null != mStateArray) && (null != mStateArray[mCurrentAbstractState])) ?
                 mStateArray[mCurrentAbstractState].getVisibleCount() : 0;
    }
}
