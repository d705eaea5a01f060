/*
 * Shows remote media locations as a folder grid, backed by a RemoteLocationCursor. init broadcasts
 * a location update request and starts progress. It then queries on the background handler and, on
 * the UI handler, stores the cursor, builds the adapter and layout spec, and tells the host the
 * query is done. setFilter repeats that query and swaps the cursor in only if the lifecycle state,
 * the query state and the adapter allow it. Menus, clicks and launch intents turn a grid position
 * into a LocationEntity read from mCursor, so they all depend on the cursor currently held.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.command.DownloadLocationsCommand;
import com.motorola.connectedgallery.command.EnterMultiSelectModeCommand;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.command.LaunchGallerySettingsCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.LocationEntity;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteLocationCursor;
import com.motorola.connectedgallery.presenter.RemoteLocationAdapter;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

public class RemoteLocationUIState extends MultiSelectUIState {

    public static final String TAG = "cg.RemoteLocationASD";

    // Members
    private RemoteLocationCursor mCursor = null;

    /**
     * Shadows the superclass's mAdapter; createAdapter writes both fields so that this class and
     * the superclass see the same adapter.
     */
    private UIStateCursorAdapter mAdapter = null;

    public RemoteLocationUIState(Class<?> extractor, Handler backgroundHandler) {
        super(extractor, backgroundHandler);
    }

    /**
     * Does not query again; it rebuilds the adapter and layout spec around the mCursor already
     * held, or closes that cursor if the state has reached STOPPED.
     */
    @Override
    public void reinit(final Context context, final Handler backgroundHandler,
            final Handler uiHandler, final SwitchableUIModeInterface parentUI,
            final StackableUIInterface stackableUI,
            final boolean generateNewCursor) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Lifecycle checks compare enum ordinals, so they rely on UILifeState being
                // declared in lifecycle order; only states before SAVED count as live here.
                if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUI
                            .getBitmapRequestor());
                    mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(context);
                    // A live updated host takes the notification; it is cleared after one use, so
                    // later completions go to stackableUI.
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        //reset
                        mUpdatedUIHost = null;
                    } else {
                        stackableUI.onInitQueryComplete();
                    }
                } else if (mState.ordinal() >= UIStateInterface.UILifeState.STOPPED.ordinal()) {
                    if (mCursor != null && !mCursor.isClosed()) {
                        mCursor.close();
                    }
                }
            }
        });
    }
    @Override
    public void init(final Context context,
            final Handler backgroundHandler, final Handler uiHandler,
            final SwitchableUIModeInterface parentUI,
            final StackableUIInterface stackableUI,
            final boolean generateNewCursor) {
        // Broadcast a request to update remote media locations
        Intent myIntent = new Intent("com.motorola.blur.blurgallery.UPDATE_REMOTE_MEDIA_LOCATION");
        // The broadcast only asks for an update; the query below runs at once and does not wait
        // for any reply.
        context.sendBroadcast(myIntent);

        stackableUI.startProgress();

        // The cursor query runs on the background handler; every field update and host callback is
        // posted back to uiHandler.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncInit(context, stackableUI, uiHandler);
            }
        });
    }

    private void asyncInit(final Context context, final StackableUIInterface stackableUI,
            final Handler uiHandler) {
        // Set on the background thread; setFilter reads it to decide whether an adapter is ready
        // to take a new cursor.
        mQueryState = UIStateInterface.QueryState.QUERY_IN_PROGRESS;
        final RemoteLocationCursor cursor = (RemoteLocationCursor) createCursor(context,
                MotoConnectUtils.getServerList(context), null,
                MotoConnectUtils.getServerHideOffline(context));
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The cursor is stored before the lifecycle check, so a state that stopped
                // meanwhile still gets it closed by the branch below.
                mCursor = cursor;
                if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUI.getBitmapRequestor());
                    mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(context);
                    // QUERY_COMPLETED is set only in the live branch; a state that was SAVED at
                    // this point stays QUERY_IN_PROGRESS, and a later setFilter then takes its
                    // early-return path.
                    mQueryState = UIStateInterface.QueryState.QUERY_COMPLETED;
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        //reset
                        mUpdatedUIHost = null;
                    } else {
                        stackableUI.onInitQueryComplete();
                    }
                } else if (mState.ordinal() >= UIStateInterface.UILifeState.STOPPED.ordinal()) {
                    if (mCursor != null && !mCursor.isClosed()) {
                        mCursor.close();
                    }
                }
            }
        });
    }

    /**
     * Drops the adapter and cursor references without closing the cursor.
     */
    @Override
    synchronized public void deActivate() {
        super.deActivate();

        mAdapter = null;
        mCursor = null;
    }

    /**
     * Keeps mCursor so that reinit can rebuild the adapter around the same data after a save.
     */
    @Override
    synchronized public void onSave() {
        mAdapter = null;

        super.onSave();
    }

    @Override
    synchronized public void onDestroy() {
        mAdapter = null;

        super.onDestroy();
    }

    /**
     * Wraps whatever mCursor holds at call time, which is null if the query has not finished yet.
     */
    @Override
    public UIStateCursorAdapter createAdapter(Context context, BitmapRequester bitmapRequester) {
        mAdapter = new RemoteLocationAdapter(context, mCursor, bitmapRequester, this);
        super.mAdapter = mAdapter;
        return mAdapter;
    }

    /**
     * Example: position 2 reads row 2 into a LocationEntity and puts its location name in
     * LOCATION_ID. Without a cursor the intent still opens the timeline view, just with no
     * LOCATION_ID extra.
     */
    public Intent createLaunchIntent(Context context, int position) {
        Intent intent = new Intent();
        if (mCursor != null) {
            LocationEntity entity = LocationEntity.obtain(mCursor, position);
            String locationId = entity.getLocationName();
            intent.putExtra("LOCATION_ID", locationId);
        }
        intent.setClass(context, MediaExplorerActivity.class);
        intent.putExtra("INVOCATION_TYPE", StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE.ordinal());
        intent.putExtra("PUSH_PRESENT_TO_STACK", true);
        return intent;
    }

    @Override
    public void setFilter(final Context context, final Activity currentActivity,
            final String[] sourceList, final String filter, final Handler backgroundHandler,
            final Handler uiHandler, final StackableUIInterface stackableUI, final boolean hideOfflineServers) {
        // The filter argument is never used, because createCursor receives null and ignores its
        // filter anyway; only sourceList and hideOfflineServers change the query.
        if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // mCursor is replaced only when the adapter below is switched to the new
                    // cursor, or when no adapter holds it; otherwise the new cursor is closed.
                    final RemoteLocationCursor cursor = (RemoteLocationCursor) createCursor(context,
                            sourceList, null, hideOfflineServers);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The state stopped while the query ran, so the adapter is detached
                            // and both the old and the new cursor are closed.
                            if (mState.ordinal() >= UIStateInterface.UILifeState.STOPPED.ordinal()) {
                                if (mAdapter != null) {
                                    mAdapter.changeCursor(null);
                                    mAdapter = null;
                                }
                                if (mCursor != null && !mCursor.isClosed()) {
                                    mCursor.close();
                                }
                                if (cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                }
                            } else if (mState != UIStateInterface.UILifeState.SAVED) {
                                if (mQueryState != UIStateInterface.QueryState.QUERY_COMPLETED
                                        || mAdapter == null) {
                                    // Without an adapter (dropped by onSave), reinit builds one
                                    // around mCursor, so mCursor takes the new cursor.
                                    RemoteLocationCursor unused = cursor;
                                    if (mAdapter == null) {
                                        unused = mCursor;
                                        mCursor = cursor;
                                    }
                                    // Example: with no adapter, the old mCursor is closed and the
                                    // new cursor is kept. With an adapter but an unfinished query,
                                    // unused is the new cursor and is closed, and mCursor stays as
                                    // it was.
                                    if (unused != null && unused != mCursor && !unused.isClosed()) {
                                        unused.close();
                                    }
                                    // Returning here also skips the onFilterQueryComplete
                                    // notification below.
                                    return;
                                }
                                mCursor = cursor;
                                mAdapter.changeCursor(mCursor);

                                // In landscape the data is shown through the flow view helper, so
                                // that view is refreshed; in portrait the adapter is notified
                                // directly.
                                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    if (mMotoFlowViewHelper != null &&
                                            mMotoFlowViewHelper.get() != null) {
                                        mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();
                                    }
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // SAVED: onSave dropped the adapter and reinit builds one around
                                // mCursor, so mCursor takes the new cursor.
                                if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
                                    mCursor.close();
                                }
                                mCursor = cursor;
                            }
                            // Both the adapter-swap branch and the SAVED branch reach this point,
                            // and each one notifies the host; the stopped branch does not.
                            if (mState.ordinal() < UIStateInterface.UILifeState.STOPPED.ordinal()) {
                                if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                                    mUpdatedUIHost.get().onFilterQueryComplete();
                                } else {
                                    stackableUI.onFilterQueryComplete();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setNewSearchFilter(Context context, String filter,
            Handler backgroundHandler, Handler uiHandler,
            StackableUIInterface stackableUI) {
        // do nothing
    }

    /**
     * No search is supported in this state, so search requests are ignored and only mCursor is
     * reported as the current cursor.
     */
    @Override
    public boolean isSearchMode() {
        return false;
    }

    @Override
    public Cursor getDataCursor() {
        return null;
    }

    @Override
    public Cursor getSearchCursor() {
        return null;
    }

    @Override
    public Cursor getCurrentCursor() {
        return mCursor;
    }

    /**
     * Example: 0 or 1 rows use count_location and 3 rows use count_locations, each formatted with
     * the count; without a cursor the title is an empty string.
     */
    @Override
    public String getItemCountForTitle(Context context) {
        int itemCount = 0;
        String titleMsg = "";

        if (mCursor != null) {
            itemCount = mCursor.getCount();
            titleMsg = context.getResources().getString((itemCount <= 1) ? R.string.count_location : R.string.count_locations, itemCount);
        }

        return titleMsg;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public boolean isHandlingServerStatusChange() {
        return false;
    }

    /**
     * Returns true, unlike the server-status query above, so this state handles location updates.
     */
    @Override
    public boolean isHandlingLocationUpdate() {
        return true;
    }

    /**
     * The context menu is inflated only while the state is before STOPPED and not in multi-select
     * mode; otherwise the menu stays empty.
     */
    @Override
    public void onCreateContextMenu(Activity currentActivity, ContextMenu menu, View v,
            ContextMenuInfo menuInfo, int position) {
        // Get menu inflater
        if (mState.ordinal() < UIStateInterface.UILifeState.STOPPED.ordinal() && !mIsMultiSelectMode) {
            MenuInflater inflater = currentActivity.getMenuInflater();
            inflater.inflate(R.menu.cg_remote_location_ctx, menu);
            menu.setHeaderTitle(R.string.context_location_header);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Activity currentActivity, Menu menu) {
        // Marking the menu INITIALIZED stops onPrepareOptionsMenu from inflating it a second time.
        mMenuState = AbstractUIState.MenuState.INITIALIZED;
        MenuInflater inflater = currentActivity.getMenuInflater();
        inflater.inflate(R.menu.cg_remote_location, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Activity currentActivity, Menu menu) {
        // Re-inflates the menu when its state has been reset to UNINITIALIZED, clearing old items
        // first so none are duplicated.
        if (mMenuState == AbstractUIState.MenuState.UNINITIALIZED) {
            menu.clear();
            MenuInflater inflater = currentActivity.getMenuInflater();
            inflater.inflate(R.menu.cg_remote_location, menu);
            mMenuState = AbstractUIState.MenuState.INITIALIZED;
        }
        if (!this.mIsMultiSelectMode) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), true);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), true);
            // Entering selection is offered only when the cursor has at least one location.
            if (mCursor != null && mCursor.getCount() > 0) {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), true);
            } else {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), false);
            }
        } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), true);
            // The flag passed for download_items follows whether at least one position is
            // selected.
            if (mSelectionObject.selectedItemsPos.size() > 0) {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.download_items), true);
            } else {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.download_items), false);
            }
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), false);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(Activity currentActivity, int featureId, MenuItem item, int position) {
        // Returns false for any item id not listed below, so the caller can pass it to other
        // handlers.
        Logger.d(TAG, "MenuItems selected::", item.getTitle());
        boolean isItemHandled = true;
        switch (item.getItemId()) {
        case R.id.gallery_settings:
            (new LaunchGallerySettingsCommand()).execute(currentActivity);
            break;
        case R.id.select_items:
            (new EnterMultiSelectModeCommand(this)).execute(currentActivity);
            break;
        case R.id.download_items:
            (new DownloadLocationsCommand(this, this)).execute(currentActivity);
            enableMultiSelect(false);
            break;
        case R.id.download:
            (new DownloadLocationsCommand(position, this)).execute(currentActivity);
            break;
        case R.id.gallery_home:
            (new LaunchGalleryHomeCommand()).execute(currentActivity);
            break;
        case R.id.slideshow:
        {
            // The slideshow is launched even when there is no cursor, in which case the location
            // id is null.
            String locationId = null;
            if (mCursor != null) {
                LocationEntity entity = LocationEntity.obtain(mCursor, position);
                locationId = entity.getLocationName();
            } else {
                Logger.e(TAG,"Cursor null. Could not start slideshow for location at position ",position);
            }
            (new LaunchSlideShowCommand(0, StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE, locationId)).execute(currentActivity);
            break;
        }
        default:
            isItemHandled = false;
        }
        return isItemHandled;
    }

    @Override
    public void destroy() {
    }

    /**
     * In multi-select mode a click toggles selection; otherwise it opens the location's timeline
     * through createLaunchIntent.
     */
    @Override
    public void onItemClick(Activity currentActivity, int position) {
        Logger.d(TAG, "onItemClick()::position = ", position);
        if (mIsMultiSelectMode) {
            handleMultiSelectClick(currentActivity, position);
        } else {
            Intent intent = createLaunchIntent(currentActivity, position);
            currentActivity.startActivity(intent);
        }
    }

    @Override
    public boolean isFolderView() {
        return true;
    }

    /**
     * Only locations whose entity has cover data can be selected; clicks on the others are
     * ignored.
     */
    @Override
    protected void handleMultiSelectClick(Activity currentActivity, int position) {
        LocationEntity entity = LocationEntity.obtain(mCursor, position);
        if (entity.getCoverData() != null) {
            super.handleMultiSelectClick(currentActivity, position);
        }
    }

    /**
     * The filter is ignored; the cursor depends only on the source ids and the offline flag.
     */
    @Override
    public Cursor createCursor(Context context, String[] sourceId, String filter, boolean offlineFlag) {
        return MediaCursorFactory.createRemoteLocationCursor(context, sourceId, offlineFlag);
    }

    /**
     * Only STATE and SORT dialogs get a spec; every other dialog type returns null.
     */
    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType dialogType) {
        DialogManager.DialogSpec spec = new DialogManager.DialogSpec();
        switch (dialogType) {
        case STATE:
            spec.setLaunchIconResource(DialogManager.DialogItem.LOCATION.getLaunchIconResource());
            break;
        case SORT:
            spec.setLaunchIconResource(R.drawable.ic_launch_map_view);
            break;
        default:
            spec = null;
            break;
        }
        return spec;
    }

    /**
     * Every dialog item opens the map view, whatever the dialog type, item or position.
     */
    @Override
    public void handleDialogItemClick(Context context, Activity currentActivity, Handler uiHandler,
            Handler backgroundHandler, DialogManager.DialogType type, DialogManager.DialogItem item, int where,
            StackableUIInterface stackableUI) {

        Intent intent = new Intent(
                "com.motorola.connectedgallery.userinterface.RemoteMediaMapView.VIEW_ON_MAP");
        intent.putExtra("PUSH_PRESENT_TO_STACK", true);
        currentActivity.startActivity(intent);
    }

    /**
     * Returns null when no open cursor is held, so callers must handle a missing entity.
     */
    @Override
    public EntityDelta getEntity(int position) {
        if (mCursor != null && !mCursor.isClosed()) {
            return LocationEntity.obtain(mCursor, position);
        }
        return null;
    }

}
