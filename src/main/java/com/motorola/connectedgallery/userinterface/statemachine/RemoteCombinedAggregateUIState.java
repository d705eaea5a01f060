/*
 * Drives a grid screen for browsing a remote combined-aggregate tree, in which each node is either
 * a folder (isNode) or a media leaf tied to a server. The adapter is built on the UI thread after
 * init or reinit, and a directory saved on deActivate or onSave is restored into each new adapter.
 * Item clicks, the back key and menu choices move through directories, launch the viewer, start
 * downloads or a slideshow, or enter multi-select mode. The mAdapter field shadows the base
 * class's mAdapter, and both are set and cleared together. Host callbacks go first to the base's
 * mUpdatedUIHost, which is then consumed, and otherwise to the host held by mUIHost.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.GalleryApplication;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.command.EnterMultiSelectModeCommand;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.command.LaunchGallerySettingsCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.presenter.RemoteCombinedAggregateAdapter;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.DownloadHelper;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;
import com.motorola.motoconnect.api.CombinedAggregateUpdateObserver;
import com.motorola.motoconnect.api.MCServiceConnection;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Extends the multi-select base, so it relies on inherited lifecycle state (mState), query state,
 * menu state, selection and orientation fields that this class reads but does not declare.
 */
public class RemoteCombinedAggregateUIState extends MultiSelectUIState
{
    // Tag for debug logs.
    public static final String TAG = "RemoteCmdAggrUIS";
    // Adapter for loading the cursor and initializing the grid view.
    private RemoteCombinedAggregateAdapter mAdapter = null;
    // Weak reference to the UI Host.
    private WeakReference<StackableUIInterface> mUIHost;
    // Saved node for the state.
    private ZumoCombinedAggregate savedNode = null;

    /**
     * Set by showProgressDialog, cleared by cancelProgressDialog, and reported by
     * shouldShowProgressOnStart.
     */
    private boolean progressDialogInUse = false;

    /**
     * Passes both arguments straight to the base class; no adapter exists until init or reinit has
     * run its UI-thread step.
     */
    public RemoteCombinedAggregateUIState(Class<? extends Object> hostReference, Handler bgHandler)
    {
        super(hostReference, bgHandler);
    }

    /**
     * Runs the same UI-thread step as asyncInit, but posts it directly without the background hop
     * and without touching mQueryState. The host reference is replaced synchronously, so title and
     * progress calls made before the posted runnable runs already reach the new host.
     */
    @Override
        public void reinit(final Context applicationContext,
                           Handler backgroundHandler,
                           final Handler uiHandler,
                           SwitchableUIModeInterface switchableUIModeInterface,
                           final StackableUIInterface stackableUIInterface,
                           boolean inheritCursorFromStack)
        {
                // initialize the ivar after any push/pop switch
                mUIHost = new WeakReference<StackableUIInterface>(stackableUIInterface);

                // Posted rather than run inline, so the lifecycle check below sees mState as it is
                // when the runnable runs, not when reinit was called.
                uiHandler.post(new Runnable()
                {
                        @Override
                        public void run()
                        {
                                if (mState.ordinal() < UILifeState.SAVED.ordinal()) // The state has not been saved yet.
                                {
                                        // No need to query the DB here if we can reuse the previous cursor.
                                        mAdapter = (RemoteCombinedAggregateAdapter) createAdapter(applicationContext, stackableUIInterface.getBitmapRequestor());
                                        // The folder grid layout is recomputed from the given
                                        // context each time, so it tracks the current
                                        // configuration.
                                        mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(applicationContext);
                                        Logger.d(TAG, "onQueryCompleted is called");
                                        // A live updated host takes the completion callback and is
                                        // then cleared, so it is notified once; later completions
                                        // go to the interface passed in here.
                                        if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null)
                                        {
                                                mUpdatedUIHost.get().onInitQueryComplete();
                                                mUpdatedUIHost = null;
                                        }
                                        else
                                        {
                                                stackableUIInterface.onInitQueryComplete();
                                        }
                                }
                                else if (mState.ordinal() >= UILifeState.STOPPED.ordinal())
                                {
                                        // Once the state is stopped, both this field and the base
                                        // class's field are nulled, so neither keeps an adapter
                                        // tied to the old activity.
                                        mAdapter = null;
                                        // Now is the time to delete or modify status of the mAdapter.
                                        if (RemoteCombinedAggregateUIState.super.mAdapter != null)
                                        {
                                                RemoteCombinedAggregateUIState.super.mAdapter = null;
                                        }
                                }
                        }
                });
        }

    /**
     * Only records the host and schedules asyncInit on the background handler; the adapter appears
     * later, on the UI thread.
     */
    @Override
    public void init(final Context applicationContext,
                     Handler backgroundHandler,
                     final Handler uiHandler,
                     SwitchableUIModeInterface switchableUIModeInterface,
                     final StackableUIInterface stackableUIInterface,
                     boolean inheritCursorFromStack)
    {
        mUIHost = new WeakReference<StackableUIInterface>(stackableUIInterface);
        // The background runnable exists so the QUERY_IN_PROGRESS flag is set off the UI thread
        // before the UI step is queued, which is the order the comment in asyncInit depends on.
        backgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                asyncInit(applicationContext, stackableUIInterface, uiHandler);
            }
        });
    }

    private void asyncInit(final Context applicationContext, final StackableUIInterface stackableUIInterface, final Handler uiHandler)
    {
        // Set flags for QUERY_IN_PROGRESS.
        // The below call is in the background thread because the content providers update our
        // observer in the foreground and we don't want to risk a race condition where the query
        // completes before the flag is set and the foreground not notifying the CMP.
        // It is also acceptable for the Grid View to show no items as this operation is faster
        // than the background thread, which won't have any noticeable UI artifacts.
        mQueryState = QueryState.QUERY_IN_PROGRESS;

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Same lifecycle split as in reinit: below SAVED an adapter is built and the host
                // is told; at or past STOPPED the adapters are dropped.
                if (mState.ordinal() < UILifeState.SAVED.ordinal()) // The state has not been saved yet.
                {
                    // No need to query the DB here if we can reuse the previous cursor.
                    mAdapter = (RemoteCombinedAggregateAdapter) createAdapter(applicationContext, stackableUIInterface.getBitmapRequestor());
                    mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(applicationContext);
                    // Set the query state
                    mQueryState = QueryState.QUERY_COMPLETED;
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null)
                    {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    }
                    else
                    {
                        stackableUIInterface.onInitQueryComplete();
                    }
                }
                else if (mState.ordinal() >= UILifeState.STOPPED.ordinal())
                {
                    mAdapter = null;
                    // Now is the time to delete or modify status of the mAdapter.
                    if (RemoteCombinedAggregateUIState.super.mAdapter != null)
                    {
                        RemoteCombinedAggregateUIState.super.mAdapter = null;
                    }
                }
            }
        });
    }

    /**
     * Returns null both when no helper reference was set and when the referenced helper has been
     * collected.
     */
    public MotoFlowViewHelper getMotoFlowViewHelper()
    {
        return mMotoFlowViewHelper != null ? mMotoFlowViewHelper.get() : null;
    }

    /**
     * Builds a fresh adapter on every call, so any directory the previous adapter was showing is
     * lost unless deActivate or onSave stored it in savedNode first.
     */
    @Override
    public BaseAdapter createAdapter(Context applicationContext, BitmapRequester bitmapRequester)
    {
        mAdapter = new RemoteCombinedAggregateAdapter(applicationContext, bitmapRequester, this);
        // If a saved state was active, then we will set the current directory to that.
        if (savedNode != null)
        {
            // Restores the directory saved before the last teardown; with no saved node the
            // adapter keeps whatever directory it starts in.
            mAdapter.setCurrentDirectory(savedNode, false);
        }
        // There is a new instance of mAdapter here which doesn't carry the cursor data
        // from the previous mAdapter instance. Currently, keep a reference to the mAdapter
        // in this UI State.
        super.mAdapter = mAdapter;
        return mAdapter;
    }

    /**
     * The current directory must be read before the field is nulled below; reversing these steps
     * would always save nothing.
     */
    @Override
    public synchronized void deActivate()
    {
        // Remember the current directory so it can be restored when the adapter is recreated.
        if (mAdapter != null)
        {
            savedNode = mAdapter.getCurrentDirectory();
        }

        // The mAdapter resources are cleared, as the mAdapter is tied to the old activity.
        mAdapter = null;

        // Call the base's method.
        super.deActivate();
    }

    @Override
    public synchronized void onResume()
    {
        // The base resume logic runs first, and the adapter is refreshed afterwards only when it
        // reports that a refresh is pending.
        super.onResume();
        if (mAdapter != null && mAdapter.shouldNotifyDataSetChangedOnResume())
        {
            mAdapter.notifyDataSetOnUIThread();
        }
    }

    @Override
    public synchronized void onSave()
    {
        // Remember the current directory so it can be restored when the adapter is recreated.
        if (mAdapter != null)
        {
            // Same save-then-clear order as deActivate, so an adapter created after restore
            // reopens the same directory.
            savedNode = mAdapter.getCurrentDirectory();
        }

        // The mAdapter resources are cleared, as the mAdapter is tied to the old activity.
        mAdapter = null;

        // Call the base class's method.
        super.onSave();
    }

    /**
     * Unlike onSave and deActivate, does not record the current directory, so savedNode keeps
     * whatever value it last held.
     */
    @Override
    public synchronized void onDestroy()
    {
        // The mAdapter resources are cleared, as the mAdapter is tied to the old activity.
        mAdapter = null;

        // Call the base class's method.
        super.onDestroy();
    }

    public Intent createLaunchIntent(Activity currentActivity, int position)
    {
        // The activity to start.
        Intent launchContentViewerIntent = new Intent(currentActivity, MediaViewerActivity.class);

        // Without an adapter the intent carries only the query, invocation and push extras, with
        // no POSITION or list key.
        if (mAdapter != null)
        {
            // correct the position for the leaf node cursor
            ArrayList<ZumoCombinedAggregate> listData = mAdapter.getLeafNodes(mAdapter.getCurrentDirectory(), null);
            // Grid positions count folders as well as leaves, while the viewer receives only the
            // leaves of the current directory, so the clicked grid position is converted to an
            // index in the leaf list.
            ZumoCombinedAggregate node = mAdapter.getItem(position);
            if(listData != null && node != null)
            {
                // Example: grid [folderA, folderB, photo1, photo2] with a click at position 3; the
                // leaf list is [photo1, photo2]. photo1 fails to match and 0 < 3, so pos becomes
                // 1; photo2 matches, giving POSITION 1.
                int pos = 0;
                // Matches the fileID and serverID
                for(ZumoCombinedAggregate curNode: listData)
                {
                    // Leaves are matched on both file id and server id, since the list spans
                    // several servers.
                    if((node.getFileId() == curNode.getFileId()) && (curNode.getServerId().equals(node.getServerId())))
                    {
                            break;
                    }
                    else if(pos >= position)
                    {
                        // Once pos reaches the grid position without a match, the search gives up
                        // and falls back to the first leaf.
                        pos = 0;
                        break;
                    }
                    ++pos;
                }

                // If the loop runs off the end of the list without a match, pos equals the list
                // size and is reset to 0 here.
                if(pos < 0 || pos >= listData.size())
                {
                    // default to zero.
                    pos = 0;
                }

                // Set the leaf node cursor for the new position in the intent.
                launchContentViewerIntent.putExtra("POSITION", pos);
                // Keep the leaf nodes in the GalleryApplication for the viewer.
                saveListDataInGalleryApplication(currentActivity, listData);
                // pass the index to the combined list data as key
                launchContentViewerIntent.putExtra("COMBINED_AGGREGATE_LIST_DATA_KEY", listData.hashCode());
            }
        }

        // These three extras are added on every path, including when no adapter exists.
        launchContentViewerIntent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_COMBINED_AGGREGATE_LIST);
        launchContentViewerIntent.putExtra("INVOCATION_TYPE", StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER.ordinal());
        launchContentViewerIntent.putExtra("PUSH_PRESENT_TO_STACK", true);
        return launchContentViewerIntent;
    }

    private void saveListDataInGalleryApplication(Activity activity, ArrayList<ZumoCombinedAggregate> listData)
    {
        // The cast requires the activity's Application object to be a GalleryApplication; any
        // other type throws ClassCastException.
        GalleryApplication galleryApplication = (GalleryApplication) activity.getApplication();
        galleryApplication.setZumoCombinedAggregateList(listData);
    }

    @Override
    public boolean isHandlingServerStatusChange()
    {
        return true;
    }

    @Override
    public boolean isSwitchable()
    {
        // The state can be switched away from only at the top directory, or when no adapter exists
        // yet.
        return mAdapter == null ? true : mAdapter.isTopDirectory();
    }

    @Override
    public void setFilter(final Context applicationContext, final Activity currentActivity, final String [] sourceList,
            final String sortMode, final Handler backgroundHandler, final Handler uiHandler,
            final StackableUIInterface stackableUIInterface, final boolean hideOffline)
    {
        // While the state is active, filtering runs on the background handler and the refresh and
        // completion steps then run on the UI handler.
        if (mState.ordinal() < UILifeState.SAVED.ordinal()) // The state has not been saved yet.
        {
            backgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Copying the field to a local keeps the null check and the filterList call on
                    // the same object, even if the UI thread nulls mAdapter in between.
                    RemoteCombinedAggregateAdapter adapter = mAdapter;
                    if (adapter != null)
                    {
                        // Only the server list and the hide-offline flag are handed to the adapter
                        // here.
                        adapter.filterList(sourceList, hideOffline);
                    }

                    uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The field is read again on the UI thread because a lifecycle
                            // callback may have cleared it while filtering ran.
                            if (mAdapter != null)
                            {
                                mAdapter.notifyDataSetOnUIThread();
                            }

                            // The flow view exists only in landscape, so in portrait the adapter
                            // notification above is the only refresh.
                            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMotoFlowViewHelper != null
                                    && mMotoFlowViewHelper.get() != null)
                            {
                                mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();
                            }

                            // Completion is reported only while the state is still active. A null
                            // stackableUIInterface, as passed from handleDialogItemClick, leaves
                            // mUpdatedUIHost as the only target that can be told.
                            if (mState.ordinal() < UILifeState.STOPPED.ordinal()) // Verify that the state is still active.
                            {
                                // Now notify the base Activity that we are completed.
                                if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null)
                                {
                                    mUpdatedUIHost.get().onFilterQueryComplete();
                                    mUpdatedUIHost = null;
                                }
                                else if (stackableUIInterface != null)
                                {
                                    stackableUIInterface.onFilterQueryComplete();
                                }
                            }
                        }
                    });
                }
            });
        }
        else if (mState.ordinal() >= UILifeState.STOPPED.ordinal())
        {
            // A saved or stopped state does no filtering; it drops both adapter references
            // instead.
            mAdapter = null;
            // Now is the time to delete or modify status of the mAdapter.
            if (RemoteCombinedAggregateUIState.super.mAdapter != null)
            {
                RemoteCombinedAggregateUIState.super.mAdapter = null;
            }
        }
    }

    /**
     * Search is not handled in this state; isSearchMode always reports false, and both the data
     * and search cursors are null.
     */
    @Override
    public void setNewSearchFilter(final Context applicationContext,
            final String query,
            final Handler backgroundHandler,
            final Handler uiHandler,
            final StackableUIInterface stackableUIInterface) {}

    @Override
    public boolean isSearchMode()
    {
        return false;
    }

    @Override
    public Cursor getDataCursor()
    {
        return null;
    }

    @Override
    public Cursor getSearchCursor()
    {
        return null;
    }

    @Override
    public Cursor getCurrentCursor()
    {
        // The only cursor this state exposes is the adapter's, and it is null when no adapter
        // exists.
        return mAdapter != null ? mAdapter.getCursor() : null;
    }

    @Override
    public String getItemCountForTitle(Context applicationContext)
    {
        String title;

        if (mAdapter != null)
        {
            // Singular text for zero or one item, plural otherwise.
            int count = mAdapter.getCount();
            // Zero and one both use the singular string; for example, a count of 0 formats
            // count_item with 0, and a count of 2 formats count_items with 2.
            title = applicationContext.getResources().getString(count <= 1 ? R.string.count_item : R.string.count_items, count);
        }
        else
        {
            // An empty title, not null, is returned when no adapter exists.
            title = "";
        }

        return title;
    }

    /**
     * Either host is cast to MediaExplorerActivity, so this state works only inside that activity;
     * any other host throws ClassCastException.
     */
    public void updateTitle()
    {
        // Prefer the updated UI host while it is still alive.
        if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null)
        {
            // The updated host is consumed here, so the next title update goes to mUIHost.
            StackableUIInterface uiHost = mUpdatedUIHost.get();
            ((MediaExplorerActivity) uiHost).updateTitleNestedFolder();
            mUpdatedUIHost = null;
        }
        else if (mUIHost != null)
        {
            StackableUIInterface uiHost = mUIHost.get();
            if (uiHost != null)
            {
                ((MediaExplorerActivity) uiHost).updateTitleNestedFolder();
            }
        }
    }

    @Override
    public String getTitle(Context applicationContext)
    {
        String result = null;
        // A null title means the top directory, or no adapter; otherwise the title is the current
        // folder's file name.
        if (mAdapter != null && !mAdapter.isTopDirectory())
        {
            ZumoCombinedAggregate node = mAdapter.getCurrentDirectory();
            if (node != null)
            {
                result = node.getFileName();
            }
        }
        return result;
    }

    @Override
    public boolean isFolderView()
    {
        return true;
    }

    @Override
    public void onCreateContextMenu(Activity currentActivity, 
            ContextMenu menu,
            View v, 
            ContextMenu.ContextMenuInfo menuInfo, 
            int position)
    {
        // No context menu is built while stopping or in multi-select mode.
        if (mState.ordinal() < UILifeState.STOPPED.ordinal() 
                && !mIsMultiSelectMode)
        {
            if(mAdapter != null)
            {  
                ZumoCombinedAggregate node = mAdapter.getItem(position);
                MenuInflater menuInflater = currentActivity.getMenuInflater();
                // The full menu is inflated first and items are then removed by node type; a null
                // node keeps both items and gets no header.
                menuInflater.inflate(R.menu.cg_remote_folder_ctx, menu);

                if(node != null)
                {
                    if(node.isNode())
                    {
                        // Folders lose the single download item, so only slideshow remains for
                        // them.
                        menu.setHeaderTitle(R.string.context_folder_header);
                        menu.removeItem(R.id.download);
                    }
                    else if(node.isLeaf())
                    {
                        if (node.isVideo())
                        {
                            // Set the header for video
                            menu.setHeaderTitle(R.string.video_context_menu_header);
                        }
                        else
                        {
                            menu.setHeaderTitle(R.string.context_menu_header);
                        }
                        // Leaves lose slideshow, so only download remains for them.
                        menu.removeItem(R.id.slideshow);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Activity currentActivity, Menu menu)
    {
        // Records that the menu was inflated here, so onPrepareOptionsMenu skips re-inflating it.
        mMenuState = MenuState.INITIALIZED;
        MenuInflater menuInflater = currentActivity.getMenuInflater();
        menuInflater.inflate(R.menu.cg_remote_folder, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Activity currentActivity, Menu menu)
    {
        // If the base class has reset the menu state, the menu is cleared and rebuilt before the
        // visibility rules below are applied.
        if (mMenuState == MenuState.UNINITIALIZED)
        {
            menu.clear();
            MenuInflater menuInflater = currentActivity.getMenuInflater();
            menuInflater.inflate(R.menu.cg_remote_folder, menu);
            mMenuState = MenuState.INITIALIZED;
        }

        // The Menu state is initialized, so modify its status.
        if (!mIsMultiSelectMode)
        {
            // initially show all items in single select mode
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), true);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), true);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), true);

            // The flag passed to setMenuItemDisable for select_items is true exactly when the
            // current directory has at least one leaf; with no adapter it is false.
            boolean showMultiselect = false;
            // enable multiselect only when have at least one leaf node
            if(mAdapter != null)
            {
                ArrayList<ZumoCombinedAggregate> listData = mAdapter.getLeafNodes(mAdapter.getCurrentDirectory(), null);
                showMultiselect = listData != null && !listData.isEmpty();
            }

            if(showMultiselect)
            {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.select_items), true);
            }
            else
            {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.select_items), false);
            }
        }
        else
        {
            // In multi-select mode only download_items stays visible; home, settings and
            // select_items are hidden.
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), true);
            // enable the download button if select items > 0
            if (mSelectionObject.selectedItemsPos.size() > 0)
            {
                // The flag passed for download_items is true exactly when at least one position is
                // selected.
                BGUtils.setMenuItemDisable(menu.findItem(R.id.download_items), true);
            }
            else
            {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.download_items), false);
            }

            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), false);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(final Activity currentActivity, int featureId, MenuItem item, final int position)
    {
        boolean res = true;
        Logger.d(TAG, "MenuItems selected::" + item.getTitle());
        // The server list and the server map are fetched before the switch, so every menu choice
        // pays for them, including ones that do not use them.
        final String serverIdArray[] = MotoConnectUtils.getServerList(currentActivity);
        final ArrayList<String> serverIdList = new ArrayList<String> (Arrays.asList(serverIdArray));
        // Without an adapter the map is null; the download and slideshow branches reach it only
        // after node lookups that need an adapter.
        final Map<String, MCServiceConnection.ServerEntry> servers = mAdapter != null ? mAdapter.getServers() : null;
        switch (item.getItemId())
        {
            case R.id.download_items:
                SelectionObject selectionObj = getSelection();
                // create the new list for the server visible items.
                ArrayList<ZumoCombinedAggregate> downloadList = new ArrayList<ZumoCombinedAggregate>();
                // Selected positions are the keys of the selection map, read through keyAt in
                // index order.
                for (int i = 0; i < selectionObj.getSelectedItemsPos().size(); i++)
                {
                    int selectedPosition = selectionObj.getSelectedItemsPos().keyAt(i);
                    ZumoCombinedAggregate node = mAdapter.getItem(selectedPosition);
                    // Only nodes whose server is in the map and reports mServerStatus true are
                    // queued; items on offline or unknown servers are skipped without a message of
                    // their own.
                    MCServiceConnection.ServerEntry server = servers.get(node.getServerId());
                    if(server != null && server.mServerStatus)
                    {
                        downloadList.add(node);
                    }
                }

                // pass the new list instead of the selection object
                if(downloadList.size() > 0)
                {
                    // A download starts only if at least one selected item survived the server
                    // check; otherwise the offline toast is shown.
                    DownloadHelper.downloadNestedFolder(currentActivity, downloadList, serverIdList);
                    Toast.makeText(currentActivity, R.string.download_started, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(currentActivity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
                }
                // Multi-select mode is left whether or not any download started.
                enableMultiSelect(false);
                break;
            case R.id.gallery_home:
                new LaunchGalleryHomeCommand().execute(currentActivity);
                break;
            case R.id.gallery_settings:
                new LaunchGallerySettingsCommand().execute(currentActivity);
                break;
            // A single download needs a leaf on an online server. A folder on an online server
            // does nothing, and an unknown or offline server gives the offline toast.
            case R.id.download:
                if (mAdapter != null)
                {
                    ZumoCombinedAggregate node = mAdapter.getItem(position);
                    MCServiceConnection.ServerEntry server = node != null ? servers.get(node.getServerId()) : null;
                    if(server != null && server.mServerStatus)
                    {
                        if (node != null && node.isLeaf())
                        {
                            downloadList = new ArrayList<ZumoCombinedAggregate>();
                            downloadList.add(node);
                            DownloadHelper.downloadNestedFolder(currentActivity, downloadList, serverIdList);
                            Toast.makeText(currentActivity, R.string.download_started, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(currentActivity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.slideshow:
                if (mAdapter != null)
                {
                    ZumoCombinedAggregate node = mAdapter.getItem(position);
                    MCServiceConnection.ServerEntry server = node != null ? servers.get(node.getServerId()) : null;
                    if(node != null && server != null && server.mServerStatus)
                    {
                        // The observer lets getLeafNodes report back later; its cancelled flag
                        // tells onUpdate whether a slideshow was already started synchronously.
                        CancellableCombinedAggregateUpdateObserver updateObserver = new CancellableCombinedAggregateUpdateObserver()
                        {
                            public void onUpdate(ZumoCombinedAggregate file)
                            {
                                // The progress dialog is dismissed on every update, even when the
                                // update is then ignored.
                                cancelProgressDialog();
                                // Reads the current adapter, which may differ from or be null
                                // compared with the one used when the slideshow was requested.
                                final RemoteCombinedAggregateAdapter adapter = mAdapter;
                                if(!cancelled && adapter != null)
                                {
                                    // The node is looked up again by the captured position, and
                                    // its leaves are requested without an observer, so this
                                    // callback does not trigger another round.
                                    ZumoCombinedAggregate node = adapter.getItem(position);
                                    ArrayList<ZumoCombinedAggregate> leafNodes = adapter.getLeafNodes(node, null);
                                    if(leafNodes != null && leafNodes.size() != 0)
                                    {
                                        new LaunchSlideShowCommand(
                                                0,
                                                StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE,
                                                leafNodes
                                                ).execute(currentActivity);
                                    }
                                    else
                                    {
                                        Toast.makeText(currentActivity, R.string.remote_content_no_media, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            // Cancellation only hides the dialog; no slideshow or toast follows.
                            public void onCancelled()
                            {
                                cancelProgressDialog();
                            }
                        };

                        // If leaves are already available they come back at once; otherwise the
                        // result is empty and the observer is expected to fire once data arrives.
                        ArrayList<ZumoCombinedAggregate> leafNodes = mAdapter.getLeafNodes(node, updateObserver);
                        if(leafNodes != null && leafNodes.size() != 0)
                        {
                            // Marks the observer cancelled before launching, so a later onUpdate
                            // only dismisses the dialog instead of starting a second slideshow.
                            updateObserver.cancelled = true;
                            new LaunchSlideShowCommand(
                                    0,
                                    StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE,
                                    leafNodes
                                    ).execute(currentActivity);
                        }
                        else
                        {
                            // With no leaves yet, a progress dialog stays up until the observer's
                            // onUpdate or onCancelled closes it.
                            showProgressDialog();
                        }
                    }
                    else
                    {
                        if(currentActivity != null)
                        {
                            Toast.makeText(currentActivity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    Logger.d(TAG, "Cursor null. Could not start slideshow for folder at position " + position);
                }
                break;
            // Entering multi-select goes through a command object that receives this state.
            case R.id.select_items:
                new EnterMultiSelectModeCommand(this).execute(currentActivity);
                break;
            // Returning false lets the caller handle ids this state does not know.
            default:
                res = false;
                break;
        }

        return res;
    }

    /**
     * The returned cursor comes from the remote folder query for the given sources, sort and
     * offline flag.
     */
    @Override
    public Cursor createCursor(Context applicationContext, String[] sourceList, String sortMode, boolean hideOffline)
    {
        // Create new Cursor.
        return MediaCursorFactory.createRemoteFolderCursor(applicationContext, sourceList, sortMode, hideOffline);
    }

    @Override
    public EntityDelta getEntity(int position)
    {
        return null;
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public boolean onBackPressed(Activity currentActivity)
    {
        boolean result = false;

        // The base class gets the first chance to consume the press; directory navigation is tried
        // only if it declines.
        if (super.onBackPressed(currentActivity))
        {
            result = true;
        }
        else if (mAdapter != null)
        {
            // The current directory is captured before moving up, so the folder just left can be
            // located in the parent's listing.
            ZumoCombinedAggregate parentDirectory = mAdapter.getParentDirectory();
            ZumoCombinedAggregate currentDirectory = mAdapter.getCurrentDirectory();

            // At the top directory the parent is null and false is returned, leaving the press to
            // the caller.
            if (parentDirectory != null)
            {
                // swap cursor to new data, which is the parent directory.
                mAdapter.setCurrentDirectory(parentDirectory, false);

                // Update the View to show the properly formatted items.
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMotoFlowViewHelper != null
                        && mMotoFlowViewHelper.get() != null)
                {
                    // Scrolling is done only for the landscape flow view; portrait relies on the
                    // adapter's own update.
                    mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();

                    // Scroll near the folder that was just left.
                    int position = mAdapter.getItemPosition(currentDirectory) - 1;
                    // The scroll target is one before the folder just left. Example: folder at
                    // index 5 scrolls to 4; index 1 gives 0, which is not scrolled; any result
                    // below 0 is clamped to 0.
                    if (position < 0)
                    {
                        position = 0;
                    }

                    if (position > 0)
                    {
                        mMotoFlowViewHelper.get().scrollToPosition(position);
                    }
                }
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onItemClick(Activity currentActivity, int position)
    {
        Logger.d(TAG, "onItemClick()::position = " + position);
        // In multi-select mode only leaves toggle selection; clicks on folders are ignored.
        if (mIsMultiSelectMode)
        {
            if (mAdapter != null)
            {
                ZumoCombinedAggregate node = mAdapter.getItem(position);
                if (node != null && node.isLeaf())
                {
                    handleMultiSelectClick(currentActivity, position);
                }
            }
        }
        else
        {
            if (mAdapter != null)
            {
                ZumoCombinedAggregate node = mAdapter.getItem(position);

                if (node != null)
                {
                    // Without a server map nothing happens, for folders and leaves alike.
                    Map<String, MCServiceConnection.ServerEntry> servers = mAdapter.getServers();
                    if (servers != null)
                    {
                        MCServiceConnection.ServerEntry currentServer = servers.get(node.getServerId());

                        // A folder on a known offline server shows a toast and is not opened; a
                        // folder whose server is missing from the map is still opened.
                        if (node.isNode())
                        {
                            if(currentServer != null)
                            {
                                if(!currentServer.mServerStatus)
                                {
                                    if(currentActivity != null)
                                    {
                                        Toast.makeText(currentActivity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                            }
                            // Move the Gallery Grid View to the selected directory.
                            mAdapter.setCurrentDirectory(node, false);

                            // Update the View to show the properly formatted items.
                            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMotoFlowViewHelper != null
                                    && mMotoFlowViewHelper.get() != null)
                            {
                                // In landscape the flow view is refreshed and moved to the start
                                // of the new folder; an empty folder is not scrolled.
                                mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();

                                // After the directory change, Gallery should be positioned at the
                                // top-most position.
                                try
                                {
                                    // An IllegalArgumentException from the scroll is caught and
                                    // ignored, so the navigation itself still stands.
                                    if (mAdapter.getCount() > 0)
                                    {
                                        mMotoFlowViewHelper.get().scrollToPosition(0);
                                    }
                                }
                                catch (IllegalArgumentException e)
                                {
                                    // The scroll may fail for this position; the earlier position is retained.
                                }
                            }
                        }
                        else
                        {
                            // A leaf on a known offline server gets a toast matching its type
                            // (video, photo, or generic) and is not opened; an unknown server does
                            // not block the launch.
                            if(currentServer != null)
                            {
                                // If server is unavailable
                                if(!currentServer.mServerStatus)
                                {
                                    if(currentActivity != null)
                                    {
                                        if(node.isVideo())
                                        {
                                            // display toast message for currently unavailable Video.
                                            Toast.makeText(currentActivity, R.string.remote_server_offline_video, Toast.LENGTH_SHORT).show();
                                        }
                                        else if(node.isPhoto())
                                        {
                                            // display toast message for currently unavailable Image.
                                            Toast.makeText(currentActivity, R.string.remote_server_offline_image, Toast.LENGTH_SHORT).show();
                                        }
                                        else
                                        {
                                            Toast.makeText(currentActivity, R.string.remote_server_offline_media, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    return;
                                }
                            }
                            // The intent built here also stores the leaf list in the application
                            // object for the viewer.
                            Intent intent = createLaunchIntent(currentActivity, position);

                            // Start the new Activity.
                            currentActivity.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType dialogType)
    {
        // STATE gets the combined-aggregate launch icon; SORT and every other type return null, so
        // no sort dialog is offered.
        DialogManager.DialogSpec dialogSpec = new DialogManager.DialogSpec();
        switch (dialogType)
        {
            case STATE:
            {
                dialogSpec.setLaunchIconResource(DialogManager.DialogItem.COMBINED_AGGREGATE.getLaunchIconResource());
                break;
            }
            case SORT:
            default:
            {
                dialogSpec = null;
                break;
            }
        }
        return dialogSpec;
    }

    @Override
    public void handleDialogItemClick(Context applicationContext,
            final Activity currentActivity,
            final Handler uiHandler,
            final Handler backgroundHandler,
            DialogManager.DialogType dialogType,
            DialogManager.DialogItem dialogItem,
            int index,
            final StackableUIInterface stackableUIInterface)
    {

        // A null type or item is ignored, and only SORT with A_Z or DATE has an effect.
        if (dialogType != null && dialogItem != null)
        {
            switch (dialogType)
            {
                case SORT:
                {
                    switch (dialogItem)
                    {
                        // Re-filters with the server list and hide-offline setting from
                        // MotoConnectUtils; the host argument is null, so only a live
                        // mUpdatedUIHost is told of completion.
                        case A_Z:
                            setFilter(applicationContext,
                                currentActivity,
                                MotoConnectUtils.getServerList(applicationContext),
                                "name COLLATE NOCASE COLLATE LOCALIZED ASC ",
                                backgroundHandler,
                                uiHandler,
                                null,
                                MotoConnectUtils.getServerHideOffline(applicationContext));
                            break;
                        case DATE:
                            setFilter(applicationContext,
                                currentActivity,
                                MotoConnectUtils.getServerList(applicationContext),
                                "earliest_timestamp ASC ",
                                backgroundHandler,
                                uiHandler,
                                null,
                                MotoConnectUtils.getServerHideOffline(applicationContext));
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                break;
            }
        }
    }

    /**
     * A non-static inner class, so each instance holds a reference to this state; the callbacks it
     * defines read mAdapter and call the progress-dialog methods.
     */
    public abstract class CancellableCombinedAggregateUpdateObserver implements CombinedAggregateUpdateObserver
    {
        /**
         * Defaults to false, so an update that arrives after the synchronous attempt returned no
         * leaves is acted on.
         */
        protected boolean cancelled = false;
    }

    /**
     * The flag is set before a host is contacted, so it stays true even when both host references
     * are gone.
     */
    public synchronized void showProgressDialog()
    {
        progressDialogInUse = true;
        // Prefer the updated UI host while it is still alive.
        if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null)
        {
            StackableUIInterface uiHost = mUpdatedUIHost.get();
            ((MediaExplorerActivity) uiHost).showProgressDialog();
            mUpdatedUIHost = null;
        }
        else if (mUIHost != null)
        {
            StackableUIInterface uiHost = mUIHost.get();
            if (uiHost != null)
            {
                ((MediaExplorerActivity) uiHost).showProgressDialog();
            }
        }
    }

    /**
     * The flag is cleared first and the dialog is hidden through the same host preference as
     * showProgressDialog, with the updated host consumed after use.
     */
    public void cancelProgressDialog()
    {
        progressDialogInUse = false;
        // Prefer the updated UI host while it is still alive.
        if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null)
        {
            StackableUIInterface uiHost = mUpdatedUIHost.get();
            ((MediaExplorerActivity) uiHost).cancelProgressDialog();
            mUpdatedUIHost = null;
        }
        else if (mUIHost != null)
        {
            StackableUIInterface uiHost = mUIHost.get();
            if (uiHost != null)
            {
                ((MediaExplorerActivity) uiHost).cancelProgressDialog();
            }
        }
    }

    /**
     * True from showProgressDialog until the next cancelProgressDialog, whether or not a host
     * actually displayed the dialog.
     */
    @Override
    public boolean shouldShowProgressOnStart()
    {
        return progressDialogInUse;
    }
}
