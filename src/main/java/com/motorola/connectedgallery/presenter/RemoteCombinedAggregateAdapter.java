/*
 * Adapter that supplies a grid with the combined aggregate nodes (folders and media from remote
 * servers) of one current directory. The constructor loads the server map, registers a broadcast
 * receiver for server status changes and opens the super root. setCurrentDirectory fetches the
 * children into mSourceList, then filterList narrows them into mCurrentFiles, which getCount,
 * getItem, getCursor and getView read. Refreshes go through notifyDataSetOnUIThread, which posts
 * to the adapter's Handler and defers while the UI state is past SAVED. getView binds a
 * ViewHolder, and getFolderData requests thumbnails and tints items from offline servers.
 * unregisterObservers must be called to unregister the status receiver.
 */
package com.motorola.connectedgallery.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.model.CombinedAggregateListCursor;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteCombinedAggregateUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.GalleryUtils;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;
import com.motorola.motoconnect.api.CombinedAggregateUpdateObserver;
import com.motorola.motoconnect.api.CombinedAggregates;
import com.motorola.motoconnect.api.MCServiceConnection.ServerEntry;
import com.zecter.api.parcelable.ZumoCombinedAggregate;
import com.zecter.api.parcelable.ZumoMedia;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements UIStateObserver only through unregisterObservers, which removes the server status
 * receiver.
 */
public class RemoteCombinedAggregateAdapter extends BaseAdapter implements UIStateObserver {
    private static final String TAG = "RemoteCmbAggrAdapter";
    
    /**
     * These collaborators are held weakly, so the adapter does not keep them alive; every use
     * calls get() and must be ready for null once the referent is collected.
     */
    protected WeakReference<BitmapRequester> mBitmapRequester;
    private final WeakReference<LRUBitmapCache> mBitmapCache;
    private final WeakReference<RemoteCombinedAggregateUIState> mState;
    private final WeakReference<MultiSelectModeInterface> mMultiSelectInterface;
    private final WeakReference<Context> mContext;
    /**
     * Single gateway for server info, directory children, parent lookup and media lookup; every
     * call on it is wrapped in a try block because it may throw.
     */
    private final CombinedAggregates mCombinedAggregates;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * adapter; every posted refresh and progress dialog call runs on that thread.
     */
    private final Handler mHandler;

    /**
     * Filtered children of mCurrentDir, rebuilt by filterList; this is the list the grid shows,
     * and positions index into it.
     */
    private List<ZumoCombinedAggregate> mCurrentFiles;
    /**
     * Unfiltered children as returned by getCombinedAggregateNodes; filterList reads it and never
     * changes it.
     */
    private List<ZumoCombinedAggregate> mSourceList; // all the child nodes
                                                     // from current dir
    private ZumoCombinedAggregate mCurrentDir;
    /**
     * Set once in the constructor; filterList, isTopDirectory and getFolderData compare
     * mCurrentDir against it by file id and server id to detect the top level.
     */
    private ZumoCombinedAggregate mSuperRoot;

    private CombinedAggregateListCursor mCursor;

    /**
     * Server ids the user has checked; at the top level, a node whose server id is not in this
     * array is filtered out.
     */
    private String[] mCheckedServerList;
    private boolean mHideWhenOffline = false;
    private int mOfflineColor = 0;

    /**
     * Set by every filterList call, so the next getCursor builds a new cursor over the new
     * mCurrentFiles.
     */
    private boolean mIsCursorDirty = true;

    /**
     * Set when a refresh arrives while the UI state is past SAVED, so the caller can replay
     * notifyDataSetChanged on resume; any new notifyDataSetOnUIThread call clears it first.
     */
    private boolean mShouldNotifyDataSetChangedOnResume = false;
    /**
     * Cached child views of one grid cell, stored as the inflated view's tag so recycled views
     * skip findViewById.
     */
    public static class ViewHolder {
        public ImageView checkbox;
        public ImageView groupImage;
        public ImageView groupImageF;
        public ImageView groupImageFrame;
        public ImageView groupFrame;
        public TextView titleText;
        public ImageView videoIcon;
        public TextView stackCount;
    }

    /**
     * a map of server-id/ServerEntry objects that we're listening to. 
     */
    private Map<String, ServerEntry> servers = Collections.emptyMap();

    /**
     * Order matters here: the server map must be loaded before setCurrentDirectory runs, because
     * filterList consults it to drop offline servers. If the super root lookup throws, mSuperRoot
     * and mCurrentFiles stay null and getCount reports zero.
     */
    public RemoteCombinedAggregateAdapter(Context context, BitmapRequester requester,
            RemoteCombinedAggregateUIState state) {
        mBitmapRequester = new WeakReference<BitmapRequester>(requester);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        mState = new WeakReference<RemoteCombinedAggregateUIState>(state);
        // The UI state also serves as the multi-select interface, so both weak references point at
        // the same object.
        mMultiSelectInterface = new WeakReference<MultiSelectModeInterface>(state);
        mOfflineColor = context.getResources().getColor(R.color.server_offline_gray);
        mContext = new WeakReference<Context>(context);
        mCombinedAggregates = new CombinedAggregates();
        mHandler = new Handler();
        mCheckedServerList = MotoConnectUtils.getServerList(context);
        mHideWhenOffline = MotoConnectUtils.getServerHideOffline(context);
        refreshServers();
        startListeningToServerStatus();

        try {
            mSuperRoot = mCombinedAggregates.getCombinedAggregateSuperRoot();
            setCurrentDirectory(mSuperRoot, false);
        } catch (Exception e) {
            Logger.e(TAG, "Error setting current directory to super root", e);
        }
    }

    /**
     * refresh the cached copy of the server info 
     */
    public void refreshServers() {
        try {
            // Rebuilds the map keyed by server id; a duplicate id keeps the last entry in the
            // list. On any exception the old map stays in place and nothing is refreshed.
            List<ServerEntry> serverList = mCombinedAggregates.getLocalServerInfo(null);
            Map<String, ServerEntry> serverMap = new HashMap<String, ServerEntry>();
            for (ServerEntry server : serverList) {
                serverMap.put(server.mServerId, server);
            }
            // Replaces the map before the refresh is posted, so the redraw sees the new online
            // status.
            setServers(serverMap);
            notifyDataSetOnUIThread();
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "Error refreshing cached copy of local server infos.", e);
        }
    }

    /**
     * Copies the given map, so later changes by the caller do not reach the adapter; null becomes
     * an empty map.
     */
    private synchronized void setServers(Map<String, ServerEntry> servers) {
        if (servers != null) {
            this.servers = new HashMap<String, ServerEntry>(servers);
        } else {
            this.servers = Collections.emptyMap();
        }
    }

    /**
     * Returns the adapter's own map instance, not a copy; it is replaced, not changed, on each
     * refresh.
     */
    public synchronized Map<String, ServerEntry> getServers() {
        return servers;
    }

    /**
     * a Receiver for the local server status.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        // Every status broadcast reloads the whole server map and schedules a redraw, so offline
        // tinting and server names follow the latest status.
        public void onReceive(Context context, Intent intent) {
            Logger.v(getClass().getSimpleName(), "LocalServerStatus BroadcastReceiver received intent: " + intent);
            refreshServers();
        }
    };

    /**
     * Does nothing when the context has been collected, so in that case no receiver is registered
     * and later status changes are missed.
     */
    public void startListeningToServerStatus() {
            Context context;
            if (this.mContext != null && ((context = this.mContext.get())) != null) {
                IntentFilter filter = new IntentFilter("com.motorola.zumocast.status.ONLINE_STATUS_CHANGED");
                context.registerReceiver(this.statusReceiver, filter, Context.RECEIVER_EXPORTED);
            }
    }

    public void stopListeningToServerStatus() {
            Context context;
            if (this.mContext != null && ((context = this.mContext.get())) != null) {
                try {
                    // Android throws IllegalArgumentException for a receiver that is not
                    // registered, so calling this twice, or after registration was skipped, only
                    // logs.
                    context.unregisterReceiver(this.statusReceiver);
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "server status receiver was not registered at the time of unregistering");
                }
            }
    }

    /**
     * Built lazily over mCurrentFiles and reused until filterList marks it dirty; the context
     * passed in may be null if it has been collected.
     */
    public CombinedAggregateListCursor getCursor() {
        if (mCursor == null || mIsCursorDirty) {
            mCursor = new CombinedAggregateListCursor(mContext.get(), mCurrentFiles);
            mIsCursorDirty = false;
        }
        return mCursor;
    }

    @Override
    public synchronized ZumoCombinedAggregate getItem(int position) {
        // A position past the end returns null rather than throwing, and getView then leaves the
        // cell unbound.
        return position >= mCurrentFiles.size() ? null : mCurrentFiles.get(position);
    }

    /**
     * @return The position in the list of the filtered nodes, -1 if not found
     */
    public synchronized int getItemPosition(ZumoCombinedAggregate node) {
        // Matches by file id and server id, not object identity, so a node fetched again still
        // finds its slot; with duplicates the first match wins.
        if (node != null) {
            int pos = 0;
            for (ZumoCombinedAggregate curNode : mCurrentFiles) {
                if (node.getFileId() == curNode.getFileId()
                        && curNode.getServerId().equals(node.getServerId())) {
                    return pos;
                }
                pos++;
            }
        }
        return -1;
    }

    /**
     * Returns null when the lookup throws, after logging the node.
     */
    public ZumoMedia lookupNodeInfo(ZumoCombinedAggregate node) {
        ZumoMedia media = null;
        try {
            media = mCombinedAggregates.lookupNodeInfo(node);
        } catch (Exception e) {
            Logger.e(TAG, "Error looking up node " + node, e);
        }

        return media;
    }

    @Override
    public synchronized int getCount() {
        // Zero while no directory has loaded, which keeps the grid empty after a failed
        // constructor lookup.
        return mCurrentFiles == null ? 0 : mCurrentFiles.size();
    }

    /**
     * Returns only the leaf children of node. When node is the current directory, it reuses the
     * already filtered mCurrentFiles instead of fetching; otherwise it fetches with
     * updateObserver. It returns null for a null node or a failed fetch, and an empty list when
     * there are no leaves.
     */
    public ArrayList<ZumoCombinedAggregate> getLeafNodes(ZumoCombinedAggregate node,
            CombinedAggregateUpdateObserver updateObserver) {
        ArrayList<ZumoCombinedAggregate> retList = null;

        if (node != null) {
            List<ZumoCombinedAggregate> nodes = null;

            if (node != null && mCurrentDir != null
                    && (node.getFileId() == mCurrentDir.getFileId() && ((node.getServerId() == null
                            && mCurrentDir.getServerId() == null || node.getServerId().equals(
                            mCurrentDir.getServerId()))))) {
                nodes = mCurrentFiles;
            } else {
                try {
                    nodes = mCombinedAggregates.getCombinedAggregateNodes(node, updateObserver);
                } catch (Exception e) {
                    Logger.e(TAG, "Error getting directory nodes.", e);
                }
            }

            if (nodes != null) {
                retList = new ArrayList<ZumoCombinedAggregate>();
                for (ZumoCombinedAggregate curNode : nodes) {
                    if (curNode.isLeaf()) {
                        retList.add(curNode);
                    }
                }
            }
        }

        return retList;
    }


    /**
     * Called when the UI state tears down its observers; it only stops listening for server
     * status.
     */
    @Override
    public void unregisterObservers()
    {
        stopListeningToServerStatus();
    }
    

    /**
     * May be called from any thread, since the work is posted to mHandler. When the posted task
     * runs, a state whose life state ordinal is after SAVED only sets the resume flag; otherwise
     * the adapter, the flow view helper and the title all refresh. Nothing happens if the state
     * has been collected.
     */
    public void notifyDataSetOnUIThread() {
        mShouldNotifyDataSetChangedOnResume = false;
        mHandler.post(new Runnable() {
            public void run() {
                if (mState != null) {
                    RemoteCombinedAggregateUIState state = mState.get();
                    if (state != null) {
                        if (!(state.getCurrentState().ordinal() <= UIStateInterface.UILifeState.SAVED
                                .ordinal())) {
                            mShouldNotifyDataSetChangedOnResume = true;
                        } else {
                            notifyDataSetChanged();
                            MotoFlowViewHelper helper = state.getMotoFlowViewHelper();
                            if (helper != null) {
                                helper.notifyDataSetChangedMotoFlowView();
                            }
                            state.updateTitle();
                        }
                    }
                }
            }
        });
    }

    /**
     * Read on resume to decide whether a refresh that was skipped while in the background must be
     * replayed.
     */
    public boolean shouldNotifyDataSetChangedOnResume() {
        return mShouldNotifyDataSetChangedOnResume;
    }

    /**
     * Attached to a directory fetch that may complete later. It is static and holds only weak
     * references, so a pending update does not keep the adapter or state alive.
     */
    public static class DirectoryUpdateObserver implements CombinedAggregateUpdateObserver {
        private WeakReference<RemoteCombinedAggregateAdapter> mAdapter = null;
        private WeakReference<RemoteCombinedAggregateUIState> mState = null;

        /**
         * Every update closes the progress dialog. The adapter reloads only when the updated file
         * is still the current directory, matched by file id and by server id with both null
         * counting as equal, so updates for a directory already left are ignored.
         */
        public void onUpdate(ZumoCombinedAggregate file) {
            if (mState != null) {
                RemoteCombinedAggregateUIState state = mState.get();

                if (state != null) {

                    try {
                        state.cancelProgressDialog();
                    } catch (Exception e) {
                    }
                }
            }

            if (mAdapter != null) {
                RemoteCombinedAggregateAdapter adapter = mAdapter.get();
                if (adapter != null && file != null && adapter.mCurrentDir != null
                        && ((file.getFileId() == adapter.mCurrentDir.getFileId()) &&
                                (file.getServerId() == null ? adapter.mCurrentDir.getServerId() == null :
                                    file.getServerId().equals(adapter.mCurrentDir.getServerId())))) {
                    // skipUpdate is true, so the reload attaches no new observer and cannot start
                    // another round of updates.
                    adapter.setCurrentDirectory(adapter.mCurrentDir, true);
                }
            }
        }

        /**
         * A cancelled fetch only closes the progress dialog; the current list stays as it was.
         */
        public void onCancelled() {
            if (mState != null) {
                RemoteCombinedAggregateUIState state = mState.get();

                if (state != null) {
                    try {
                        state.cancelProgressDialog();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Makes node the current directory and reloads its children. With skipUpdate false, a
     * DirectoryUpdateObserver is attached so the data source can report late results; when the
     * first answer is null or empty, a progress dialog is shown until onUpdate or onCancelled
     * closes it. With skipUpdate true, the call is treated as an update that has finished and
     * closes the dialog. A refresh is posted even when the fetch throws.
     */
    public synchronized void setCurrentDirectory(ZumoCombinedAggregate node,
            boolean skipUpdate) {
        mCurrentDir = node;
        Logger.d(TAG, "setCurrentDirectory: " + node);
        DirectoryUpdateObserver updateObserver = null;

        if (!skipUpdate) {
            updateObserver = new DirectoryUpdateObserver();
            updateObserver.mAdapter = new WeakReference<RemoteCombinedAggregateAdapter>(this);
            updateObserver.mState = mState;
        }

        try {
            if (mSourceList != null) {
                mSourceList.size();
            }
            mSourceList = mCombinedAggregates.getCombinedAggregateNodes(node, updateObserver);
            // Example: opening a server folder whose contents are not cached yet returns an empty
            // list, so the dialog is posted; when onUpdate later reloads with skipUpdate true, the
            // dialog is cancelled here.
            if (updateObserver != null && (mSourceList == null || mSourceList.size() == 0)) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mState != null) {
                            RemoteCombinedAggregateUIState state = mState.get();
                            if (state != null) {
                                state.showProgressDialog();
                            }
                        }
                    }
                });
            } else if (skipUpdate) {
                // update just finished - cancelProgressDialog
                if (mState != null) {
                    RemoteCombinedAggregateUIState state = mState.get();

                    if (state != null) {
                        try {
                            state.cancelProgressDialog();
                        } catch (Exception e) {
                            // do nothing, it's just an update
                        }
                    }
                }
            }

            // Reapplies the stored server filter, so a directory change keeps the user's checked
            // servers and offline setting.
            filterList(mCheckedServerList, mHideWhenOffline);
        } catch (Exception e) {
            Logger.e(TAG, "Error getting directory nodes.", e);
        }

        notifyDataSetOnUIThread();
    }

    /**
     * Also stores the filter settings, so later directory changes reuse them. At the top level
     * each child is filtered by its own server. Below it the whole directory is shown or hidden
     * based on the current directory's server. A null source list gives an empty list.
     */
    public synchronized void filterList(String[] checkedServerList, boolean hideWhenOffline) {
        mCheckedServerList = checkedServerList;
        mHideWhenOffline = hideWhenOffline;
        mIsCursorDirty = true;

        if (mSourceList == null) {
            mCurrentFiles = (List<ZumoCombinedAggregate>) Collections.EMPTY_LIST;
            return;
        }

        // Top level: file id and server id both equal the super root's, with two null server ids
        // counting as equal.
        if (mCurrentDir.getFileId() == mSuperRoot.getFileId()
                && (mCurrentDir.getServerId() == null ? mSuperRoot.getServerId() == null
                        : mCurrentDir.getServerId().equals(mSuperRoot.getServerId()))) {
            List<ZumoCombinedAggregate> objsToRemove = new LinkedList<ZumoCombinedAggregate>();
            for (ZumoCombinedAggregate curNode : mSourceList) {
                boolean checked = false;

                // An offline server hides its node only if the map knows the server; a server id
                // missing from the map is treated as online here.
                if (mHideWhenOffline) {
                    ServerEntry server = servers.get(curNode.getServerId());
                    if (server != null && !server.mServerStatus) {
                        objsToRemove.add(curNode);
                        continue;
                    }
                }

                // A null checked list keeps no node at all, because checked stays false for every
                // node.
                if (mCheckedServerList != null) {
                    for (int i = 0; i < mCheckedServerList.length; i++) {
                        if (curNode.getServerId() != null
                                && curNode.getServerId().equals(mCheckedServerList[i])) {
                            checked = true;
                            break;
                        }
                    }
                }

                if (!checked) {
                    objsToRemove.add(curNode);
                }

            }

            // Removes nodes in a single pass by walking mSourceList and objsToRemove in step. This
            // works because objsToRemove was filled in source order and holds the same instances,
            // compared with ==. Example: sources A(s1), B(s2), C(s3), checked {s1, s3}, s3
            // offline: objsToRemove is [B, C], the capacity is 3 - 2 = 1, and the result is [A].
            mCurrentFiles = new ArrayList<ZumoCombinedAggregate>(mSourceList.size()
                    - objsToRemove.size());
            for (ZumoCombinedAggregate curNode : mSourceList) {
                if (0 < objsToRemove.size()
                        && curNode == objsToRemove.get(0)) {
                    objsToRemove.remove(0);
                } else {
                    mCurrentFiles.add(curNode);
                }
            }
        } else {
            // Below the top level every child belongs to the current directory's server, so one
            // offline check empties the whole view.
            if (mHideWhenOffline) {
                ServerEntry server = servers.get(mCurrentDir.getServerId());
                if (server != null && !server.mServerStatus) {
                    mCurrentFiles = (List<ZumoCombinedAggregate>) Collections.EMPTY_LIST;
                    return;
                }
            }

            boolean checked = false;

            if (mCheckedServerList != null) {
                for (int i = 0; i < mCheckedServerList.length; i++) {
                    if (mCurrentDir.getServerId() != null
                            && mCurrentDir.getServerId().equals(mCheckedServerList[i])) {
                        checked = true;
                        break;
                    }
                }
            }

            if (!checked) {
                mCurrentFiles = (List<ZumoCombinedAggregate>) Collections.EMPTY_LIST;
            } else {
                // Shares the source list instance rather than copying it; neither list is changed
                // after assignment.
                mCurrentFiles = mSourceList;
            }

        }
    }

    public synchronized ZumoCombinedAggregate getCurrentDirectory() {
        return mCurrentDir;
    }

    /**
     * Returns null when the lookup throws, so callers must handle a missing parent.
     */
    public synchronized ZumoCombinedAggregate getParentDirectory() {
        ZumoCombinedAggregate aggregate = null;

        try {
            aggregate = mCombinedAggregates.getCombinedAggregateNodeParent(mCurrentDir);
        } catch (Exception e) {
            /* Using null node on error */
        }

        return aggregate;
    }

    /**
     * True when no super root was loaded, when the file ids match and both server ids are null, or
     * when the current directory's server id equals the super root's.
     */
    public synchronized boolean isTopDirectory() {
        return mSuperRoot == null
                || (mCurrentDir.getFileId() == mSuperRoot.getFileId()
                        && mCurrentDir.getServerId() == null && mSuperRoot.getServerId() == null) || 
                        ((mCurrentDir.getServerId() != null) && (mCurrentDir.getServerId().equals(mSuperRoot.getServerId())));
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change whenever filtering changes the list.
        return position;
    }

    public synchronized void setMultiSelectMode() {
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext.get(),
                    R.layout.stackgroup_card_nested_folder, null);
            ViewHolder holder = new ViewHolder();
            holder.checkbox = (ImageView) convertView.findViewById(R.id.group_checkbox);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.group_image);
            holder.groupImageF = (ImageView) convertView.findViewById(R.id.group_imageF);
            holder.groupImageFrame = (ImageView) convertView.findViewById(R.id.group_image_frame);
            holder.groupFrame = (ImageView) convertView.findViewById(R.id.group_frame);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_play_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.group_title_text);
            holder.stackCount = (TextView) convertView
                    .findViewById(R.id.stackview_image_bottom_text1);
            convertView.setTag(holder);
        }
        // A discarded state (the grid's host covered) gets the view unbound, never null.
        if(GalleryUtils.discardOperation(mState)){
            return convertView;
        }

        ZumoCombinedAggregate node = getItem(position);
        if (node != null
                && mState != null) {
            RemoteCombinedAggregateUIState uiState = mState.get();
            if (uiState != null && uiState.getCurrentState() != UIStateInterface.UILifeState.STOPPED
                    && uiState.getCurrentState() != UIStateInterface.UILifeState.UNINITIALIZED) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                ImageView group_image;
                // Folder nodes draw into groupImageF and leaves into groupImage. The unused image
                // view is cleared so a recycled cell does not show the previous item's picture.
                if (node.isNode()) {
                    holder.groupImage.setImageBitmap(null);
                    group_image = holder.groupImageF;
                } else {
                    holder.groupImageF.setImageBitmap(null);
                    group_image = holder.groupImage;
                }
                getFolderData(mContext.get(), position, group_image, node,
                        holder.groupImageFrame, holder.groupFrame,
                        holder.videoIcon, holder.titleText, holder.stackCount);

                if (node.isNode()) {
                    // set checkbox to transparent
                    holder.checkbox.setVisibility(View.INVISIBLE);
                } else {
                    // Only leaves get a checkbox, and only in multi-select mode; the selected
                    // state is looked up by adapter position.
                    if (mMultiSelectInterface.get().isMultiSelectMode()) {
                        holder.checkbox.setVisibility(View.VISIBLE);
                        boolean checked = mMultiSelectInterface.get().isPositionSelected(position);
                        if (checked) {
                            holder.checkbox
                                    .setImageResource(android.R.drawable.checkbox_on_background);
                        } else {
                            holder.checkbox
                                    .setImageResource(android.R.drawable.checkbox_off_background);
                        }
                    } else {
                        holder.checkbox.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Fills one cell: frame drawable, title, thumbnail from the cache or a placeholder, video
     * icon, offline tint and, at the top level, the server name. A null state is logged and leaves
     * the thumbnail, icon, tint and server name as they were.
     */
    private void getFolderData(Context context, final int position,
            final ImageView group_image, ZumoCombinedAggregate node,
            final ImageView groupImageFrame,
            final ImageView imageFrame,
            final ImageView video_icon,
            final TextView titleText,
            final TextView stackCount) {

        if (node != null) {
            // The grid frame takes precedence; the stream frame is used only when the cell has no
            // grid frame view. A leaf replaces the folder frame with a photo border.
            if (groupImageFrame != null) {
                setGroupImageFrameFromCount(groupImageFrame);
                if (node.isLeaf())
                    groupImageFrame.setImageResource(R.drawable.photo_border_01_small);
            } else if (imageFrame != null) {
                setImageFrameFromCount(imageFrame, group_image);
                if (node.isLeaf())
                    imageFrame.setImageResource(R.drawable.photo_border_01);
            }

            if (titleText != null && node != null) {
                String fileName = node.getFileName();
                titleText.setText(fileName);
            }

            final AbstractUIState state = mState.get();
            if (state == null) {
                Logger.e(TAG, "WeakReference to UIState from adapter returned null");
            } else {
                // Videos request VIDEO, folder nodes COMBINED_AGGREGATE, and anything else IMAGE.
                BitmapRequest.MediaType mediaType = BitmapRequest.MediaType.IMAGE;
                if (node.isVideo()) {
                    mediaType = BitmapRequest.MediaType.VIDEO;
                } else if (node.isNode()) {
                    mediaType = BitmapRequest.MediaType.COMBINED_AGGREGATE;
                }

                final int currentOrientation = state.getOrientation();
                BitmapRequest.Resolution resolution;
                // Portrait requests LOW_RES bitmaps. Any other value requests AUTO_UPDATE.
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    resolution = BitmapRequest.Resolution.LOW_RES;
                } else {
                    resolution = BitmapRequest.Resolution.AUTO_UPDATE;
                }

                BitmapRequester br = null;
                // The updated UI host is preferred as requester when present. The request names
                // the chosen requester.
                if (state.getUpdatedUIHost() != null) {
                    br = ((BitmapRequester) state.getUpdatedUIHost());
                } else {
                    br = mBitmapRequester.get();
                }

                if (br != null) {
                    BitmapRequest bitmapRequest = null;
                    // A request is built in landscape, or when the image view's tag does not hold
                    // this position. A view whose tag already holds the position keeps its
                    // placeholder without a new request.
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE
                            || ((Integer) position) != ((Integer) group_image.getTag())) {
                        // The key argument is the server id, an underscore and the file id: server
                        // s1 with file 42 gives s1_42.
                        bitmapRequest = SimpleBitmapRequest
                                .obtainForRemoteMedia(position,
                                        null,
                                        null,
                                        -1L,
                                        currentOrientation,
                                        node.getServerId() + "_" + node.getFileId(),
                                        null,
                                        null,
                                        "" + node.getMediaId(),
                                        br,
                                        resolution,
                                        BitmapRequest.Type.REMOTE,
                                        false,
                                        true,
                                        0,
                                        node.getServerId(),
                                        node.getFileId(),
                                        group_image,
                                        mediaType);
                    }

                    LRUBitmapCache bc = mBitmapCache.get();
                    // On a cache hit the bitmap is shown and the tag cleared. On a miss the
                    // placeholder for the media type is shown and the position stored in the tag,
                    // so the cell is marked as still waiting for its bitmap.
                    Bitmap bitmap = bitmapRequest != null ? bc.getBitmap(bitmapRequest) : null;
                    if (bitmapRequest != null && bitmap != null) {
                        group_image.setImageBitmap(bitmap);
                        group_image.setTag(null);
                    } else {
                        if (node.isVideo()) {
                            group_image.setImageBitmap(mBitmapCache.get()
                                    .getDefaultBitmapFromResource(context.getResources(),
                                            R.drawable.empty_video));
                        } else {
                            group_image.setImageBitmap(mBitmapCache.get()
                                    .getDefaultBitmapFromResource(context.getResources(),
                                            R.drawable.empty_photo));
                        }
                        group_image.setTag(position);
                    }

                    if (node.isVideo()) {
                        video_icon.setVisibility(View.VISIBLE);
                    } else {
                        video_icon.setVisibility(View.INVISIBLE);
                    }

                    // A server missing from the map counts as online. A zero color filter leaves
                    // the image untinted, while an offline server tints the frames and the image
                    // with the offline gray.
                    ServerEntry server = servers.get(node.getServerId());
                    if (server == null || server.mServerStatus) {
                        if (groupImageFrame != null) {
                            groupImageFrame.setColorFilter(0);
                        }

                        if (imageFrame != null) {
                            imageFrame.setColorFilter(0);
                        }
                        group_image.setColorFilter(0);
                    } else {
                        if (groupImageFrame != null) {
                            groupImageFrame.setColorFilter(mOfflineColor);
                        }

                        if (imageFrame != null) {
                            imageFrame.setColorFilter(mOfflineColor);
                        }
                        group_image.setColorFilter(mOfflineColor);
                    }

                    // The server name appears under the item only at the top level, where each
                    // item stands for a server, and only when that server is in the map.
                    if ((mCurrentDir.getFileId() == mSuperRoot.getFileId()
                                && ((mCurrentDir.getServerId() == null && mSuperRoot.getServerId() == null) || 
                                (mCurrentDir.getServerId() != null && mCurrentDir.getServerId().equals(mSuperRoot.getServerId())))) 
                            && servers != null && servers.get(node.getServerId()) != null) {
                        stackCount.setVisibility(View.VISIBLE);
                        stackCount.setText(servers.get(node.getServerId()).mServerName);
                    } else {
                        stackCount.setVisibility(View.INVISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Subclasses may override this to choose another grid frame; this version always uses the grid
     * folder drawable.
     */
    protected void setGroupImageFrameFromCount(ImageView groupImageFrame) {
        groupImageFrame.setImageResource(R.drawable.folder_gridview);
    }

    /**
     * Subclasses may override this to choose another stream frame; this version ignores
     * group_image and always uses the stream folder drawable.
     */
    protected void setImageFrameFromCount(ImageView imageFrame, ImageView group_image) {
        imageFrame.setImageResource(R.drawable.folder_streamview);
    }

}
