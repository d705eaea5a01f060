/*
 * Shows the remote server folders as a grid state in the gallery's UI state machine. The folder
 * cursor is built on a work handler and the result is handed back to the UI handler. init shows
 * progress and queues asyncInit, which queries in the current sort order (by name or by earliest
 * timestamp). Back on the UI handler it builds the adapter and layout spec and reports that init
 * is complete. Choosing a sort in the dialog calls setFilter, which rebuilds the cursor the same
 * way and swaps it into the adapter. mCursor and mAdapter are shared by the work and UI threads
 * and are nulled by lifecycle methods, while click and menu handlers read the cursor to open a
 * folder timeline, start a slideshow, download folders or enter multi-select.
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
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.command.DownloadFoldersCommand;
import com.motorola.connectedgallery.command.EnterMultiSelectModeCommand;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.command.LaunchGallerySettingsCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.FolderEntity;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteFolderCursor;
import com.motorola.connectedgallery.presenter.RemoteFolderAdapter;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractUIState.MenuState;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface.QueryState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface.UILifeState;
import com.motorola.connectedgallery.utilities.DialogManager.DialogItem;
import com.motorola.connectedgallery.utilities.DialogManager.DialogSpec;
import com.motorola.connectedgallery.utilities.DialogManager.DialogType;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class RemoteFolderUIState extends MultiSelectUIState {
    public static final String TAG = "cg.RemoteFolderASD";

    /**
     * Written on the work handler's thread by asyncInit and setFilter and read on the UI thread.
     * It is null before the first query finishes, after deActivate, or when the sort choice runs
     * no query.
     */
    private RemoteFolderCursor mCursor;
    private UIStateCursorAdapter mAdapter;
    /**
     * Sort choice read by every query. It starts as DATE and changes only in
     * handleDialogItemClick. Only A_Z and DATE run a query; any other value leaves mCursor as it
     * was.
     */
    private DialogItem mCurrentSortFilter;

    public RemoteFolderUIState(Class<? extends Object> intentIdentifier,
            Handler handler) {
        super(intentIdentifier, handler);
        mCursor = null;
        mAdapter = null;
        mCurrentSortFilter = DialogItem.DATE;
    }

    /**
     * Does not requery. On the UI thread it wraps the existing mCursor in a new adapter and
     * recomputes the grid layout. It then notifies mUpdatedUIHost if that is still referenced,
     * clearing it so it fires once, or else the stackable UI. Once the state has reached SAVED no
     * adapter is built, and the cursor is closed only at STOPPED or later. The bgHandler,
     * switchableUIModeInterface and recreate arguments are not used.
     */
    @Override
    public void reinit(final Context context,
                           Handler bgHandler,
                           Handler uiHandler,
                           SwitchableUIModeInterface switchableUIModeInterface,
                           final StackableUIInterface stackableUIInterface,
                           boolean recreate
    ) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mState.ordinal() < UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUIInterface.getBitmapRequestor());
                    mLayoutSpec = LayoutSpec
                            .computeFolderGridLayoutSpec(context);
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    } else {
                        stackableUIInterface.onInitQueryComplete();
                    }
                } else if (mState.ordinal() >= UILifeState.STOPPED.ordinal() &&
                           mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        });
    }

    @Override
    public void init(final Context context,
                     Handler myHandler,
                     final Handler uiHandler,
                     SwitchableUIModeInterface switchableUIModeInterface,
                     final StackableUIInterface stackableUIInterface,
                     boolean inheritFromUIStack) {
        // Progress starts on the caller's thread before the query is queued. The host learns of
        // the result through the completion callbacks that asyncInit posts.
        stackableUIInterface.startProgress();
        myHandler.post(new Runnable() {

            @Override
            public void run() {
                asyncInit(context, stackableUIInterface, uiHandler);
            }
        });
    }

    /**
     * Runs on the handler passed to init as myHandler. The query is marked in progress first, so
     * setFilter's UI callback, which needs QUERY_COMPLETED, will not swap cursors during the
     * initial load.
     */
    private void asyncInit(final Context context,
            final StackableUIInterface stackableUIInterface, final Handler uiHandler) {
        mQueryState = QueryState.QUERY_IN_PROGRESS;
        // Use the sort filters
        switch (mCurrentSortFilter) {
        // Name order is case-insensitive and localized; date order puts the oldest
        // earliest_timestamp first. The server list and the hide-offline flag are read fresh on
        // every query.
        case A_Z:
            mCursor = (RemoteFolderCursor) createCursor(context,
                    MotoConnectUtils.getServerList(context),
                    "name COLLATE NOCASE COLLATE LOCALIZED ASC ",
                    MotoConnectUtils.getServerHideOffline(context));
            break;
        case DATE:
            mCursor = (RemoteFolderCursor) createCursor(context,
                    MotoConnectUtils.getServerList(context),
                    "earliest_timestamp ASC ",
                    MotoConnectUtils.getServerHideOffline(context));
            break;
        // No query runs for other items, so mCursor keeps its previous value, possibly null.
        default:
            break;
        }

        // post back on the ui thread...
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The lifecycle check runs on the UI thread because the state can change while the
                // query runs. An adapter is built only before SAVED. mQueryState becomes
                // QUERY_COMPLETED only on this path, so a query that finishes later leaves it in
                // progress.
                if (mState.ordinal() < UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUIInterface.getBitmapRequestor());
                    mLayoutSpec = LayoutSpec
                            .computeFolderGridLayoutSpec(context);
                    mQueryState = QueryState.QUERY_COMPLETED;
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    } else {
                        stackableUIInterface.onInitQueryComplete();
                    }
                } else if (mState.ordinal() >= UILifeState.STOPPED.ordinal() && mCursor != null &&
                    !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        });
    }

    /**
     * Only clears the references after the superclass runs; the cursor itself is not closed here.
     */
    @Override
    public synchronized void deActivate() {
        super.deActivate();
        mAdapter = null;
        mCursor = null;
    }

    /**
     * Drops the adapter before the superclass saves but keeps mCursor, so a later reinit can wrap
     * the same cursor in a new adapter.
     */
    @Override
    public synchronized void onSave() {
        mAdapter = null;
        super.onSave();
    }

    @Override
    public synchronized void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    /**
     * Assigns the new adapter to both this class's mAdapter and the superclass field of the same
     * name, which this one hides, so code in either class sees the same instance. It wraps the
     * current mCursor, which may be null.
     */
    @Override
    public UIStateCursorAdapter createAdapter(Context context, BitmapRequester bitmapRequester) {
        mAdapter = new RemoteFolderAdapter(context, mCursor, bitmapRequester, this);
        super.mAdapter = mAdapter;
        return mAdapter;
    }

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
     * A negative mLastSelectedPos means nothing is selected. It then returns the row count, one
     * past the last row, or 0 with no cursor. For example, no selection and 7 folders gives 7,
     * while a selection at 3 gives 3.
     */
    @Override
    public int getLastSelectedPosition() {
        return mLastSelectedPos < 0 ? mCursor != null ?
                mCursor.getCount() : 0 : mLastSelectedPos;
    }

    @Override
    public void destroy() {
        //Nothing to do here yet.
    }

    @Override
    public String getTitle(Context context) {
        // Intentionally Empty..
        return null;
    }

    /**
     * Builds an intent that opens MediaExplorerActivity as a remote folder timeline pushed onto
     * the UI stack. With a cursor, the folder at position supplies ALBUM_ID from its primary key
     * and ALBUM_TITLE from its cover data. Without a cursor those two extras are absent.
     */
    public Intent createLaunchIntent(Context context,
                                     int position) {
        Intent intent = new Intent();
        if (mCursor != null) {
            FolderEntity folderItem = FolderEntity.obtain(mCursor, position);
            long albumId = folderItem.getPrimaryKey();
            String albumTitle = folderItem.getCoverData();
            intent.putExtra("ALBUM_ID", albumId);
            intent.putExtra("ALBUM_TITLE", albumTitle);
        }
        intent.setClass(context, MediaExplorerActivity.class);
        // The state type is sent as its ordinal, so the receiver must decode it with the same enum
        // order.
        intent.putExtra("INVOCATION_TYPE",
                        UIStateType.REMOTE_FOLDER_TIMELINE.ordinal());
        intent.putExtra("PUSH_PRESENT_TO_STACK", true);
        return intent;
    }

    @Override
    public Cursor createCursor(Context context, String[] sourceList, String sortOrder, boolean onlyShowAvailable) {
        return MediaCursorFactory.createRemoteFolderCursor(context, sourceList, sortOrder, onlyShowAvailable);
    }

    /**
     * The persistedSourceList, sortOrder and onlyShowOnline arguments are not used: the query is
     * rebuilt from mCurrentSortFilter and MotoConnectUtils, so that field must be set before
     * calling. Nothing is queued once the state has reached SAVED.
     */
    @Override
    public void setFilter(final Context context, Activity activity, String[] persistedSourceList,
                    String sortOrder,
                    Handler myHandler,
                    final Handler uiHandler,
                    final StackableUIInterface stackableUIInterface,
                    boolean onlyShowOnline

    ) {
        if (mState.ordinal() < UILifeState.SAVED.ordinal()) {
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The previous cursor is captured so it can be closed when no adapter takes
                    // over. When an adapter exists, the old cursor is passed to changeCursor
                    // instead.
                    final RemoteFolderCursor oldCursor = mCursor;
                    // Use the sort filters
                    switch (mCurrentSortFilter) {
                    case A_Z:
                        mCursor = (RemoteFolderCursor) createCursor(context,
                                MotoConnectUtils.getServerList(context),
                                "name COLLATE NOCASE COLLATE LOCALIZED ASC ",
                                MotoConnectUtils.getServerHideOffline(context));
                        break;
                    case DATE:
                        mCursor = (RemoteFolderCursor) createCursor(context,
                                MotoConnectUtils.getServerList(context),
                                "earliest_timestamp ASC ",
                                MotoConnectUtils.getServerHideOffline(context));
                        break;
                    default:
                        break;
                    }

                    // post back on the ui thread...
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // At STOPPED or later the adapter is detached and the new cursor
                            // closed, and no completion callback fires.
                            if (mState.ordinal() >= UILifeState.STOPPED.ordinal()) {
                                if (mAdapter != null) {
                                    mAdapter.changeCursor(null);
                                    mAdapter = null;
                                }
                                if (mCursor != null && !mCursor.isClosed()) {
                                    mCursor.close();
                                }
                            } else if (mState != UILifeState.SAVED) {
                                // Nothing is refreshed if the initial query has not completed or
                                // no adapter exists. The old cursor is closed only when it differs
                                // from mCursor, because a sort item that runs no query leaves
                                // mCursor as the old cursor.
                                if (mQueryState != QueryState.QUERY_COMPLETED || mAdapter == null) {
                                    if (mAdapter == null && oldCursor != null && oldCursor != mCursor
                                            && !oldCursor.isClosed()) {
                                        oldCursor.close();
                                    }
                                    return;
                                }
                                mAdapter.changeCursor((mCursor));
                                // In landscape the helper's flow view is refreshed instead of the
                                // grid adapter.
                                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    if (mMotoFlowViewHelper != null && mMotoFlowViewHelper.get() != null) {
                                        mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();
                                    }
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // Repeats the stop check because the first branch above does not
                            // return; without it a stopped state would still get the completion
                            // callback.
                            if (mState.ordinal() >= UILifeState.STOPPED.ordinal()) {
                                // Do nothing..
                                return;
                            }

                            // Unlike the init paths, mUpdatedUIHost is not cleared here, so it
                            // receives each later filter completion too.
                            if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                                mUpdatedUIHost.get().onFilterQueryComplete();
                            } else {
                                stackableUIInterface.onFilterQueryComplete();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setNewSearchFilter(Context context, String source, Handler myHandler,
            Handler uiHandler, StackableUIInterface stackableUIInterface) {
    }

    /**
     * Returns an empty string with no cursor. Counts of 0 or 1 use the singular resource, so 0 and
     * 1 folders both get count_album, while 5 gets count_albums.
     */
    @Override
    public String getItemCountForTitle(Context context) {
        String res = "";
        if (mCursor != null) {
            int count = mCursor.getCount();
            res = context.getResources().getString(count <= 1 ? R.string.count_album : R.string.count_albums, count);
        }
        return res;
    }

    @Override
    public void onItemClick(Activity currentActivity, int position) {
        Logger.d(TAG, "onItemClick()::position = ", position);
        // In multi-select a tap toggles the selection; otherwise it opens that folder's timeline.
        if (mIsMultiSelectMode) {
            handleMultiSelectClick(currentActivity, position);
        } else {
            Intent intent = createLaunchIntent(currentActivity, position);
            currentActivity.startActivity(intent);
        }
    }

    @Override
    public boolean isHandlingServerStatusChange() {
        return true;
    }

    @Override
    public boolean isFolderView() {
        return true;
    }

    /**
     * SORT offers A_Z then DATE and shows the icon of the current sort. STATE shows the albums
     * icon with no items. Any other type returns null.
     */
    @Override
    public DialogSpec getDialogSpec(DialogType type) {
        DialogSpec spec = new DialogSpec();
        switch (type) {
        case SORT:
            ArrayList<DialogItem> items = new ArrayList<DialogItem>();
            items.add(DialogItem.A_Z);
            items.add(DialogItem.DATE);
            spec.setItemResources(items);
            spec.setLaunchIconResource(this.mCurrentSortFilter
                    .getLaunchIconResource());
            break;
        case STATE:
            spec.setLaunchIconResource(DialogItem.ALBUMS
                    .getLaunchIconResource());
            break;
        default:
            spec = null;
            break;
        }
        return spec;
    }

    /**
     * Picking the current sort again does nothing. mCurrentSortFilter is assigned before the
     * dialog type is checked, so an item from a non-SORT dialog changes the stored value without
     * requerying, and the next query uses it.
     */
    @Override
    public void handleDialogItemClick(final Context context,
            final Activity activity, final Handler uiHandler,
            final Handler workHandler, DialogType type, DialogItem itemType,
            int pos, final StackableUIInterface stackableUIInterface) {
        if (mCurrentSortFilter != itemType) {
            mCurrentSortFilter = itemType;
            switch (type) {
            case SORT:
                switch (itemType) {
                case A_Z:
                    setFilter(context, activity, MotoConnectUtils
                            .getServerList(context),
                            "name COLLATE NOCASE COLLATE LOCALIZED ASC ", workHandler,
                            uiHandler, stackableUIInterface, MotoConnectUtils.getServerHideOffline(context));
                    break;
                case DATE:
                    setFilter(context, activity, MotoConnectUtils
                            .getServerList(context),
                            "earliest_timestamp ASC ",
                            workHandler, uiHandler, stackableUIInterface, MotoConnectUtils.getServerHideOffline(context));
                    break;
                default:
                    break;
                }
                break;
            default:
                // Do nothing
                break;

            }
        }
    }

    /**
     * Returns null when the cursor is missing or closed, so callers must handle null.
     */
    @Override
    public EntityDelta getEntity(int pos) {
        return (mCursor == null || mCursor.isClosed()) ? null : FolderEntity.obtain(
                mCursor, pos);
    }

    @Override
    public void onCreateContextMenu(Activity activity, ContextMenu menu,
            View v, ContextMenuInfo menuInfo, int pos) {
        // No context menu is inflated once stopped or while in multi-select mode.
        if (mState.ordinal() < UILifeState.STOPPED.ordinal() && !this.mIsMultiSelectMode) {
            activity.getMenuInflater().inflate(R.menu.cg_remote_folder_ctx,
                    menu);
            menu.setHeaderTitle(R.string.context_album_header);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
        // Marks the menu as inflated so onPrepareOptionsMenu will not inflate it again.
        mMenuState = MenuState.INITIALIZED;
        MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.cg_remote_folder, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
        // Reinflates only when the menu state has been reset to UNINITIALIZED elsewhere.
        if (mMenuState == MenuState.UNINITIALIZED) {
            menu.clear();
            MenuInflater menuInflater = activity.getMenuInflater();
            menuInflater.inflate(R.menu.cg_remote_folder, menu);
            mMenuState = MenuState.INITIALIZED;
        }
        // Normal mode shows home and settings, and shows select_items only when at least one
        // folder exists. Multi-select hides these and shows only the download action.
        if (!this.mIsMultiSelectMode) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), true);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), true);
            if (this.mCursor != null && this.mCursor.getCount() > 0) {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), true);
            } else {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), false);
            }
        } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), true);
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
    public boolean onMenuItemSelected(Activity activity, int featureId, MenuItem item, int pos) {
        boolean consumed = true;
        Logger.d(TAG, "MenuItems selected::", item.getTitle());
        switch (item.getItemId()) {
            case R.id.select_items:
                new EnterMultiSelectModeCommand(this).execute(activity);
                break;
            case R.id.slideshow:
                // With no cursor, isServerAvailable stays false, so the offline toast is shown and
                // no slideshow starts.
                long albumId = 0;
                boolean isServerAvailable = false;

                if (mCursor != null) {
                    FolderEntity item_cursor = FolderEntity.obtain(mCursor, pos);
                    albumId = item_cursor.getPrimaryKey();
                    isServerAvailable = item_cursor.isRemoteServerAvailable();
                } else {
                    Logger.e(TAG, "Cursor null. Could not start slideshow for folder at position ", pos);
                }
                if (isServerAvailable) {
                    LaunchSlideShowCommand command = new LaunchSlideShowCommand(0,
                            UIStateType.REMOTE_FOLDER_TIMELINE, albumId);
                    command.execute(activity);
                } else {
                    Toast.makeText(activity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.gallery_home:
                new LaunchGalleryHomeCommand().execute(activity);
                break;
            case R.id.gallery_settings:
                new LaunchGallerySettingsCommand().execute(activity);
                break;
            // Single-folder download for the given position. download_items passes this state
            // instead of a position and then turns multi-select off.
            case R.id.download:
                new DownloadFoldersCommand(pos, this).execute(activity);
                break;
            case R.id.download_items:
                new DownloadFoldersCommand(this, this).execute(activity);
                enableMultiSelect(false);
                break;
            default:
                // Unhandled ids return false so the caller can process them.
                consumed = false;
                break;
        }

        return consumed;
    }

}
