/*
 * Drives a timeline screen of remote media that shows either a flat grid of items or a folder grid
 * of day, week or month groups, depending on mCurrentGroupType. init posts the query to the
 * background handler, and the result is handed back through the UI handler, where the adapter and
 * layout are built and an init-complete callback fires. setFilter and the group-by command later
 * replace mCursor in the same background-then-UI pattern. At each UI-thread step, mState is
 * compared by ordinal against SAVED and STOPPED to decide whether to update views or just close
 * the fresh cursor. Scroll positions are kept per grouping, and the menu and click handlers branch
 * on grouping and multi-select mode.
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
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.command.AbstractAsynchronousCommand;
import com.motorola.connectedgallery.command.CommandCallback;
import com.motorola.connectedgallery.command.DownloadGroupItemsCommand;
import com.motorola.connectedgallery.command.DownloadItemsCommand;
import com.motorola.connectedgallery.command.EnterMultiSelectModeCommand;
import com.motorola.connectedgallery.command.GroupByTimeCommand;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.command.LaunchGallerySettingsCommand;
import com.motorola.connectedgallery.command.LaunchMediaInfoCommand;
import com.motorola.connectedgallery.command.LaunchSlideShowCommand;
import com.motorola.connectedgallery.command.PlayVideoCommand;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.presenter.RemoteMediaAdapter;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds on MultiSelectUIState and shares its lifecycle state, menu state, selection object,
 * layout spec and saved scroll positions. It also keeps its own adapter reference, which it
 * mirrors into the superclass.
 */
public class RemoteTimelineUIState extends MultiSelectUIState {
    public static final String TAG = "RemoteTimeLineASD";
    /**
     * The current data cursor, which holds either item rows or group rows. It is replaced by the
     * init query, by setFilter and by the group-by callback. It is closed on the stopped paths and
     * set to null in deActivate.
     */
    protected RemoteMediaCursor mCursor = null;
    protected RemoteMediaCursor mGroupByCursor = null;
    /**
     * Starts as month grouping, so the first query is a group-by query and the first layout is the
     * folder grid. createCursor chooses the query from this value.
     */
    protected DialogManager.DialogItem mCurrentGroupType = DialogManager.DialogItem.TIMELINE_MONTH;
    /**
     * Row count of the most recently queried cursor. It is written on the background thread by the
     * init and filter queries.
     */
    protected int mCount = 0;
    /**
     * Shadows the superclass field of the same name; createAdapter sets both. It is set to null in
     * deActivate, onSave and onDestroy, and the group-by callback and setFilter test it for null
     * before touching views.
     */
    private UIStateCursorAdapter mAdapter;

    public RemoteTimelineUIState(Class<? extends Object> updatedUIHostClass, Handler bgHandler) {
        super(updatedUIHostClass, bgHandler);
        Logger.v(TAG, "RemoteTimelineUIState created");
    }

    /**
     * Runs no query. It reuses the existing mCursor, rebuilding the adapter and layout spec on the
     * UI thread and then reporting init complete, just as the last step of the init path does,
     * except that mQueryState is left unchanged.
     */
    public void reinit(final Context context, final Handler backgroundHandler, final Handler uiHandler,
            final SwitchableUIModeInterface switchableUIModeInterface,
            final StackableUIInterface stackableUIInterface, boolean inheritCursor) {
        uiHandler.post(new Runnable() {
            public void run() {
                // States before SAVED count as live. From STOPPED onward, the cursor is closed
                // instead. A state at or past SAVED but before STOPPED takes neither branch.
                if (mState.ordinal() < UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUIInterface.getBitmapRequestor());
                    if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                        mLayoutSpec = LayoutSpec.computeGridLayoutSpec(context);
                    } else {
                        mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(context);
                    }
                    // A pending updated host, if its get() still returns one, takes the callback
                    // once and is then cleared. After that, completions go to
                    // stackableUIInterface.
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    } else {
                        stackableUIInterface.onInitQueryComplete();
                    }
                } else if (mState.ordinal() >= UILifeState.STOPPED.ordinal()) {
                    if (mCursor == null || mCursor.isClosed()) return;
                    mCursor.close();
                    return;
                }
            }
        });
    }

    /**
     * Progress starts on the calling thread before the query is queued, so the indicator shows
     * while the background handler works. inheritCursor is not used on this path.
     */
    public void init(final Context context, final Handler backgroundHandler,
            final Handler uiHandler, final SwitchableUIModeInterface switchableUIModeInterface,
            final StackableUIInterface stackableUIInterface, boolean inheritCursor) {
        stackableUIInterface.startProgress();
        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                asyncInit(context, stackableUIInterface, uiHandler, backgroundHandler);
            }
        });
    }

    private void asyncInit(Context context, final StackableUIInterface stackableUIInterface,
            final Handler uiHandler, final Handler backgroundHandler) {
        // Stays QUERY_IN_PROGRESS until the UI-thread step sets QUERY_COMPLETED. updateTimePanel
        // and showDatePanel keep their panels hidden until then.
        mQueryState = QueryState.QUERY_IN_PROGRESS;
        // connectToMotoConnectService runs the query synchronously on this background thread and
        // returns false, so either way the method ends here.
        if (connectToMotoConnectService(context, stackableUIInterface, uiHandler, backgroundHandler)) {
            return;
        }
    }

    private void asyncInitAfterMotoconnectConnection(final Context context,
            final StackableUIInterface stackableUIInterface, final Handler uiHandler,
            final Handler backgroundHandler) {
        // The query uses the saved server list and hide-offline setting with no where clause. Its
        // row type (items or groups) follows mCurrentGroupType at the time of the call.
        mCursor = (RemoteMediaCursor) createCursor(context,
                MotoConnectUtils.getServerList(context), null,
                MotoConnectUtils.getServerHideOffline(context));
        // The count is read here on the background thread, before any UI-thread work.
        mCount = mCursor.getCount();
        uiHandler.post(new Runnable() {

            public void run() {
                // The adapter wraps mCursor, so it is created only after the query above has
                // assigned it. The flat grouping gets the plain grid layout, and any grouping gets
                // the folder grid.
                if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUIInterface.getBitmapRequestor());
                    if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                        mLayoutSpec = LayoutSpec.computeGridLayoutSpec(context);
                    } else {
                        mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(context);
                    }
                    // Marked completed only on the live path. If the state has already reached
                    // SAVED, mQueryState stays in progress and the panels stay hidden.
                    mQueryState = QueryState.QUERY_COMPLETED;
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    } else {
                        stackableUIInterface.onInitQueryComplete();
                    }
                } else if (mState.ordinal() >= UIStateInterface.UILifeState.STOPPED.ordinal()) {
                    // On the stopped path, the cursor just queried is closed without being shown.
                    // It stays assigned to mCursor, so getEntity returns null for it.
                    if ((mCursor == null) || (mCursor.isClosed())) {
                        return;
                    }
                    mCursor.close();
                    return;
                }
            }
        });
    }

    /**
     * Drops this class's adapter and cursor references after the superclass step; the cursor is
     * not closed here. Later callbacks then see a null mAdapter and skip their view updates.
     */
    public synchronized void deActivate() {
        super.deActivate();
        mAdapter = null;
        mCursor = null;
    }

    /**
     * The adapter reference is cleared before the superclass save runs.
     */
    public synchronized void onSave() {
        mAdapter = null;
        super.onSave();
    }

    /**
     * Wraps whatever mCursor holds right now and passes the current grouping to the adapter. It
     * also stores the adapter in the superclass field, so the superclass code and this class use
     * the same instance.
     */
    public UIStateCursorAdapter createAdapter(Context context, BitmapRequester requestor) {
        mAdapter = new RemoteMediaAdapter(context, mCursor, requestor, this);
        ((RemoteMediaAdapter) mAdapter).setCurrentGroupType(mCurrentGroupType);
        super.mAdapter = this.mAdapter;
        return mAdapter;
    }

    /**
     * Opens the viewer at the given position in the timeline query as a remote-viewer invocation.
     * SHOW_OFFLINE receives the hide-offline setting exactly as stored.
     */
    public Intent createLaunchIntent(Context context, int position) {
        Intent intent = new Intent(context, MediaViewerActivity.class);
        intent.putExtra("POSITION", position);
        intent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_TIMELINE);
        intent.putExtra("INVOCATION_TYPE", StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER
                .ordinal());
        intent.putExtra("SHOW_OFFLINE", MotoConnectUtils.getServerHideOffline(context));
        intent.putExtra("PUSH_PRESENT_TO_STACK", true);
        return intent;
    }

    /**
     * Does nothing once the state reaches SAVED. whereClause is not passed on: the new query
     * depends only on sourceList, hideOffline and the grouping current when the background task
     * runs.
     */
    public void setFilter(final Context context, final Activity activity,
            final String[] sourceList, final String whereClause, final Handler backgroundHandler,
            final Handler uiHandler, final StackableUIInterface stackableUIInterface,
            final boolean hideOffline) {
        if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
            backgroundHandler.post(new Runnable() {
                public void run() {
                    Logger.d("RemoteTimeLineASD", "setFilter running for ", mCurrentGroupType);
                    final RemoteMediaCursor newCursor = (RemoteMediaCursor) createCursor(context,
                            sourceList, null, hideOffline);
                    // mCount tracks the new cursor even if the UI step later discards it.
                    mCount = newCursor.getCount();
                    uiHandler.post(new Runnable() {
                        public void run() {
                            // mCursor takes the new cursor before the state check, so on the
                            // stopped path it is this new cursor that gets closed. With no
                            // adapter to swap it out, the old cursor is closed here.
                            if (mAdapter == null && mCursor != null && mCursor != newCursor
                                    && !mCursor.isClosed()) {
                                mCursor.close();
                            }
                            mCursor = newCursor;
                            // When stopped, the adapter is detached from its cursor and dropped
                            // first, and then the newly assigned cursor is closed.
                            if (mState.ordinal() >= UIStateInterface.UILifeState.STOPPED.ordinal()) {
                                if (mAdapter != null) {
                                    mAdapter.changeCursor(null);
                                    mAdapter = null;
                                }
                                if (mCursor == null || mCursor.isClosed()) return;
                                mCursor.close();
                                return;
                            } else if (UIStateInterface.UILifeState.SAVED != mState
                                    && mAdapter != null) {
                                mAdapter.changeCursor(mCursor);
                                if (mCurrentGroupType != DialogManager.DialogItem.TIMELINE_NONE) {
                                    initiateGroupByCommand(activity, backgroundHandler,
                                            mCurrentGroupType, (RemoteMediaAdapter) mAdapter,
                                            stackableUIInterface);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                    // In landscape, the flow view helper is notified as well, if
                                    // its reference still resolves.
                                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE
                                            && mMotoFlowViewHelper != null
                                            && mMotoFlowViewHelper.get() != null) {
                                        mMotoFlowViewHelper.get()
                                                .notifyDataSetChangedMotoFlowView();
                                    }
                                }
                            }
                            // Filter completion is reported for every state before STOPPED,
                            // including SAVED, even when no adapter took the new cursor.
                            if (mState.ordinal() < UILifeState.STOPPED.ordinal()) {
                                if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                                    mUpdatedUIHost.get().onFilterQueryComplete();
                                    mUpdatedUIHost = null;
                                } else {
                                    stackableUIInterface.onFilterQueryComplete();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Search is not supported in this state: this does nothing, and isSearchMode reports false.
     */
    public void setNewSearchFilter(Context context, String filter, Handler backgroundHandler,
            Handler uiHandler, StackableUIInterface stackableUIInterface) {
    }

    public boolean isSearchMode() {
        return false;
    }

    /**
     * Returns null, like getSearchCursor. The rows in use are exposed through getCurrentCursor.
     */
    public Cursor getDataCursor() {
        return null;
    }

    public Cursor getSearchCursor() {
        return null;
    }

    public Cursor getCurrentCursor() {
        return mCursor;
    }

    /**
     * Returns an empty string until an adapter exists, and null in the flat view when there is no
     * cursor. The plural string is used only when the count is above 1, so 0 and 1 both use the
     * singular form.
     */
    public String getItemCountForTitle(Context context) {
        String s = "";
        if (mAdapter == null) {
            return s;
        }
        if (mAdapter != null) {
            ((RemoteMediaAdapter) mAdapter).getCurrentGroupType();
        }
        int singularId = R.string.count_item;
        int pluralId = R.string.count_items;
        // In the flat view, each cursor row is one item, so the item strings are used.
        if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
            if (mCursor == null) {
                return null;
            }
            int count = mCursor.getCount();
            return context.getResources()
                    .getString((count > 1) ? pluralId : singularId, new Object[] {
                    Integer.valueOf(count)
                    });
        }
        switch (mCurrentGroupType) {
            case TIMELINE_MONTH:
                singularId = R.string.count_month;
                pluralId = R.string.count_months;
                break;
            case TIMELINE_WEEK:
                singularId = R.string.count_week;
                pluralId = R.string.count_weeks;
                break;
            case TIMELINE_DAY:
                singularId = R.string.count_day;
                pluralId = R.string.count_days;
                break;
            case TIMELINE_NONE:
            case TIMELINE:
            default:
                break;
        }
        // In a grouped view, rows are groups. For example, month grouping with a 3-row cursor
        // yields count_months formatted with 3. A null cursor counts as 0.
        int count = 0;
        if (mCursor != null) count = mCursor.getCount();
        s = context.getResources().getString((count > 1) ? pluralId : singularId, new Object[] {
            Integer.valueOf(count)
        });

        return s;
    }

    public String getTitle(Context context) {
        return null;
    }

    /**
     * Reads the saved position for the current grouping. A negative value, such as the -1 written
     * after regrouping, becomes the cursor's row count. For example, a 12-row cursor yields 12,
     * one past the last row.
     */
    public int getLastSelectedPosition() {
        int pos = 0;
        if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_MONTH) {
            pos = mLastSelectedPosMonth;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_WEEK) {
            pos = mLastSelectedPosWeek;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_DAY) {
            pos = mLastSelectedPosDay;
        } else {
            pos = mLastSelectedPos;
        }
        if (pos < 0) {
            if (mCursor != null) {
                pos = mCursor.getCount();
            } else {
                pos = 0;
            }
        }
        return pos;
    }

    /**
     * Records the first visible row under the current grouping only, so each grouping keeps its
     * own place. The visible count is shared by all groupings.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_MONTH) {
            mLastSelectedPosMonth = firstVisibleItem;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_WEEK) {
            mLastSelectedPosWeek = firstVisibleItem;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_DAY) {
            mLastSelectedPosDay = firstVisibleItem;
        } else {
            mLastSelectedPos = firstVisibleItem;
        }
        mVisibleCount = visibleItemCount;
    }

    /**
     * Uses the same per-grouping slots as onScroll, so a centered item overrides the last scroll
     * position.
     */
    public void onItemCentered(int position) {
        if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_MONTH) {
            mLastSelectedPosMonth = position;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_WEEK) {
            mLastSelectedPosWeek = position;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_DAY) {
            mLastSelectedPosDay = position;
        } else {
            mLastSelectedPos = position;
        }
    }

    /**
     * Unlike getLastSelectedPosition, this returns the stored value unchanged, including -1 right
     * after a regrouping.
     */
    public int getFirstVisibileItem() {
        int firstVisibleItem = 0;
        if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_MONTH) {
            firstVisibleItem = mLastSelectedPosMonth;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_WEEK) {
            firstVisibleItem = mLastSelectedPosWeek;
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_DAY) {
            firstVisibleItem = mLastSelectedPosDay;
        } else {
            firstVisibleItem = mLastSelectedPos;
        }
        return firstVisibleItem;
    }

    public boolean isHandlingServerStatusChange() {
        return true;
    }

    /**
     * Any grouping other than none uses folder rows, which matches the folder grid layout chosen
     * elsewhere.
     */
    public boolean isFolderView() {
        return mCurrentGroupType != DialogManager.DialogItem.TIMELINE_NONE;
    }

    /**
     * Adds nothing once stopped or while in multi-select mode. The flat view gets a per-item menu,
     * and a grouped view gets the group menu.
     */
    public void onCreateContextMenu(Activity activity, ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo, int position) {
        if ((mState.ordinal() >= UILifeState.STOPPED.ordinal()) || (mIsMultiSelectMode)) {
            return;
        }
        if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
            activity.getMenuInflater().inflate(R.menu.cg_remote_timeline_ctx, menu);
            MediaEntity media = MediaEntity.obtain(mCursor, position);
            String mimeType = media.getMimeType();
            // Items whose mime type starts with "video" lose the view and picture-info entries;
            // all others lose the play and video-info entries.
            if ((mimeType != null) && (mimeType.startsWith("video"))) {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.view), false);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.picture_info), false);
                menu.setHeaderTitle(R.string.video_context_menu_header);
            } else {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.play_video), false);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.video_info), false);
                menu.setHeaderTitle(R.string.context_menu_header);
            }
            // The map entry is hidden when either coordinate is missing or exactly 0.0. For
            // example, latitude 0.0 with longitude 12.5 hides it.
            if ((media.getLatitude() == null) || (media.getLatitude().doubleValue() == 0.0D)
                    || (media.getLongitude() == null)
                    || (media.getLongitude().doubleValue() == 0.0D)) {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.map), false);
            }
        } else {
            activity.getMenuInflater().inflate(R.menu.cg_remote_timeline_grp_ctx, menu);
            menu.setHeaderTitle(R.string.context_timeline_header);
        }
    }

    /**
     * Returns false once stopped. Otherwise it inflates the menu and marks it INITIALIZED, so
     * onPrepareOptionsMenu does not inflate it again.
     */
    public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
        if (mState.ordinal() >= UILifeState.STOPPED.ordinal()) {
            return false;
        }
        mMenuState = AbstractUIState.MenuState.INITIALIZED;
        activity.getMenuInflater().inflate(R.menu.cg_remote_timeline, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
        if (mState.ordinal() >= UILifeState.STOPPED.ordinal()) {
            return false;
        }
        // A menu still marked UNINITIALIZED is cleared and rebuilt before its items are adjusted.
        if (this.mMenuState == AbstractUIState.MenuState.UNINITIALIZED) {
            menu.clear();
            activity.getMenuInflater().inflate(R.menu.cg_remote_timeline, menu);
            this.mMenuState = AbstractUIState.MenuState.INITIALIZED;
        }
        // In normal mode, bulk download is hidden. Slideshow needs at least one row and the flat
        // view, and select-items needs at least one row.
        if (!mIsMultiSelectMode) {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), true);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), true);
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                    BGUtils.setMenuItemVisibility(menu.findItem(R.id.slideshow), true);
                } else {
                    BGUtils.setMenuItemVisibility(menu.findItem(R.id.slideshow), false);
                }
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), true);
            } else {
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.slideshow), false);
                BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), false);
            }
        } else {
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.download_items), true);
            // The second argument to setMenuItemDisable is true when at least one position is
            // selected and false when none is.
            if (this.mSelectionObject.selectedItemsPos.size() > 0) {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.download_items), true);
            } else {
                BGUtils.setMenuItemDisable(menu.findItem(R.id.download_items), false);
            }
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.slideshow), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_home), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.gallery_settings), false);
            BGUtils.setMenuItemVisibility(menu.findItem(R.id.select_items), false);
        }
        return true;
    }

    public boolean onMenuItemSelected(final Activity activity, int featureId, MenuItem item,
            final int position) {
        Logger.d("RemoteTimeLineASD", "MenuItems selected::", item.getTitle());
        // The entity is read at position before dispatch, whatever item was chosen. Only play, map
        // and the video-offline check use it.
        MediaEntity media = MediaEntity.obtain(mCursor, position);
        switch (item.getItemId()) {
            case R.id.play_video:
                // If the item's server is offline, a toast is shown instead of starting playback.
                if (media.isRemoteServerAvailable()) {
                    PlayVideoCommand cmd = new PlayVideoCommand(media.getRemoteServerId(),
                            media.getRemoteFileId());
                    cmd.execute(activity);
                } else {
                    Toast.makeText(activity, R.string.remote_server_offline_video,
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.view:
                handleMediaClick(activity, position);
                return true;
            case R.id.map:
                Intent intent = new Intent(
                        "com.motorola.connectedgallery.userinterface.RemoteMediaMapView.VIEW_ON_MAP");

                intent.putExtra("com.motorola.connectedgallery.mediaId", media.getPrimaryKey());
                intent.putExtra("PUSH_PRESENT_TO_STACK", true);
                activity.startActivity(intent);
                return true;
            case R.id.select_items:
                new EnterMultiSelectModeCommand(this).execute(activity);
                return true;
            // A single download targets one item in the flat view, or the whole group at that row
            // in a grouped view.
            case R.id.download:
                if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                    new DownloadItemsCommand(position, this).execute(activity);
                } else {
                    new DownloadGroupItemsCommand(position, this).execute(activity);
                }
                return true;
            // Bulk download passes this state as the selection source, then leaves multi-select
            // mode right after the command starts.
            case R.id.download_items:
                if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                    new DownloadItemsCommand(this, this).execute(activity);
                } else {
                    new DownloadGroupItemsCommand(this, this).execute(activity);
                }
                enableMultiSelect(false);
                return true;
            case R.id.slideshow:
                // The date is taken from the adapter row at position, so for a group row it is
                // that group's date.
                Calendar cal = Calendar.getInstance();
                // MONTH is zero-based, hence +1, so March gives 3. Week and day stay UNDEFINED
                // unless that grouping is active.
                long timeInMillis = ((RemoteMediaAdapter) mAdapter).getDateTakenPosition(position);
                cal.setTimeInMillis(timeInMillis);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int week = MediaCursorFactory.UNDEFINED;
                if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_WEEK) {
                    week = cal.get(Calendar.WEEK_OF_YEAR);
                }
                int day = MediaCursorFactory.UNDEFINED;
                if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_DAY) {
                    day = cal.get(Calendar.DAY_OF_MONTH);
                }
                // The flat view starts the slideshow at 0 with no date filter. A grouped view
                // passes year and month, plus week or day when that grouping is active.
                if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                    new LaunchSlideShowCommand(0).execute(activity);
                } else {
                    new LaunchSlideShowCommand(0, year, month, week, day).execute(activity);
                }
                return true;
            case R.id.gallery_home:
                new LaunchGalleryHomeCommand().execute(activity);
                return true;
            case R.id.gallery_settings:
                new LaunchGallerySettingsCommand().execute(activity);
                return true;
            case R.id.picture_info:
            case R.id.video_info:
                new LaunchMediaInfoCommand(position).execute(activity);

                return true;
        }
        return false;
    }

    /**
     * whereClause is ignored. The flat grouping gets the plain timeline cursor, and any other
     * grouping gets the group-by cursor for mCurrentGroupType.
     */
    public Cursor createCursor(Context context, String[] sourceList, String whereClause,
            boolean hideOffline) {
        return mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE ?
                MediaCursorFactory.createRemoteTimelineCursor(context, sourceList, hideOffline)
                : MediaCursorFactory.createRemoteTimelineGroupByCursor(context, sourceList,
                        hideOffline, mCurrentGroupType);
    }

    public UILifeState getCurrentState() {
        return mState;
    }

    // Runs the query right away; always reports that no asynchronous connection is pending.
    public boolean connectToMotoConnectService(Context context,
            StackableUIInterface stackableUIInterface, Handler uiHandler,
            Handler backgroundHandler) {
        asyncInitAfterMotoconnectConnection(context, stackableUIInterface, uiHandler,
                backgroundHandler);
        return false;
    }

    public void onStop() {
    }

    /**
     * The adapter reference is dropped before the superclass teardown.
     */
    public synchronized void onDestroy() {
        mAdapter = null;
        super.onDestroy();
    }

    public void destroy() {
    }

    public void updateTimePanel(TextView timePanel, int position) {
        // Ungrouped mode only, after the query completes. Otherwise View.INVISIBLE hides the
        // panel.
        if ((mAdapter != null) && (mQueryState == UIStateInterface.QueryState.QUERY_COMPLETED)
                && (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE)) {
            ((RemoteMediaAdapter) mAdapter).updateTimePanel(timePanel, position);
        } else if (timePanel != null) {
            timePanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also requires a state before SAVED, unlike updateTimePanel. The hiding is posted to
     * uiHandler rather than done inline.
     */
    public void showDatePanel(final TextView datePanel, long date, Handler uiHandler) {
        if ((mAdapter != null) && (mQueryState == UIStateInterface.QueryState.QUERY_COMPLETED)
                && (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal())
                && (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE)) {
            ((RemoteMediaAdapter) mAdapter).showDatePanel(datePanel, date, uiHandler);
        } else if (datePanel != null) {
            uiHandler.post(new Runnable() {
                public void run() {
                    datePanel.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Ignored while there is no cursor. In multi-select mode a click toggles selection, in the
     * flat view it opens the item, and in a grouped view it opens an explorer limited to that
     * group's dates.
     */
    public void onItemClick(Activity currentActivity, int position) {
        Logger.d("RemoteTimeLineASD", "onItemClick()::position = ", position);
        if (mCursor == null) {
            return;
        }
        if (mIsMultiSelectMode) {
            handleMultiSelectClick(currentActivity, position);
        } else if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
            handleMediaClick(currentActivity, position);
        } else {
            // Calendar.getInstance uses the default time zone and locale, so WEEK_OF_YEAR depends
            // on the locale's first day of the week. Month is zero-based, hence +1.
            long timeInMillis = ((RemoteMediaAdapter) mAdapter).getDateTakenPosition(position);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timeInMillis);
            Intent intent = new Intent();
            intent.setClass(currentActivity, MediaExplorerActivity.class);

            intent.putExtra("TIMELINE_YEAR", cal.get(Calendar.YEAR));
            intent.putExtra("TIMELINE_MONTH", cal.get(Calendar.MONTH) + 1);
            intent.putExtra("TIMELINE_WEEK", mCurrentGroupType == DialogManager.DialogItem.TIMELINE_WEEK ?
                    cal.get(Calendar.WEEK_OF_YEAR) : MediaCursorFactory.UNDEFINED);
            intent.putExtra("TIMELINE_DAY", mCurrentGroupType == DialogManager.DialogItem.TIMELINE_DAY ?
                    cal.get(Calendar.DAY_OF_MONTH) : MediaCursorFactory.UNDEFINED);
            intent.putExtra("GROUP_TITLE", ((RemoteMediaAdapter) mAdapter).getTitle(position));

            intent.setClass(currentActivity, MediaExplorerActivity.class);
            intent.putExtra("INVOCATION_TYPE",
                    StateSwitcherInterface.UIStateType.REMOTE_TIMELINE_GROUPED.ordinal());
            intent.putExtra("PUSH_PRESENT_TO_STACK", true);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * When the item's server is offline, a video or image toast is chosen from the mime type
     * instead of opening the viewer.
     */
    protected void handleMediaClick(Activity activity, int position) {
        MediaEntity media = MediaEntity.obtain(mCursor, position);
        if (media.isRemoteServerAvailable()) {
            Intent intent = createLaunchIntent(activity, position);
            activity.startActivity(intent);
        } else {
            String mimeType = media.getMimeType();
            if ((mimeType != null) && (mimeType.startsWith("video"))) {
                Toast.makeText(activity, R.string.remote_server_offline_video, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(activity, R.string.remote_server_offline_image, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * SORT offers day, week and month in that order, with none not among them, and uses the
     * current grouping's icon. STATE uses the timeline icon. Any other type gets null.
     */
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType type) {
        DialogManager.DialogSpec spec = new DialogManager.DialogSpec();

        switch (type) {
            case SORT:
                ArrayList<DialogManager.DialogItem> dialogItems = new ArrayList<DialogManager.DialogItem>();
                dialogItems.add(DialogManager.DialogItem.TIMELINE_DAY);
                dialogItems.add(DialogManager.DialogItem.TIMELINE_WEEK);
                dialogItems.add(DialogManager.DialogItem.TIMELINE_MONTH);
                spec.setItemResources(dialogItems);
                spec.setLaunchIconResource(mCurrentGroupType.getLaunchIconResource());
                break;
            case STATE:
                spec.setLaunchIconResource(DialogManager.DialogItem.TIMELINE.getLaunchIconResource());
                break;
            default:
                spec = null;
        }
        return spec;
    }

    /**
     * Only SORT is handled. Choosing the grouping already in use does nothing. Otherwise the new
     * grouping is stored before the group-by command starts, and the progress started here is
     * stopped by the command's callback.
     */
    public void handleDialogItemClick(Context context, final Activity activity, Handler uiHandler,
            Handler backgroundHandler, DialogManager.DialogType type,
            DialogManager.DialogItem itemType, int pos,
            final StackableUIInterface stackableUIInterface) {
        if (type != null) {
            switch (type) {
                case SORT:
                    Logger.d("RemoteTimeLineASD", "SORT SELECTED, ITEM = ", itemType);
                    if (mCurrentGroupType != itemType) {
                        mCurrentGroupType = itemType;
                        stackableUIInterface.startProgress();
                        initiateGroupByCommand(activity, backgroundHandler, itemType,
                                (RemoteMediaAdapter) mAdapter, stackableUIInterface);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The command runs its query for itemType on the background handler. Its callback acts only
     * while mAdapter is non-null, and it casts activity to MediaExplorerActivity to refresh the
     * layout, so activity must be that type.
     */
    private void initiateGroupByCommand(final Activity activity, Handler backgroundHandler,
            DialogManager.DialogItem itemType, final RemoteMediaAdapter adapter,
            final StackableUIInterface stackableUIInterface) {
        new GroupByTimeCommand(new CommandCallback() {

            public void onPostExecute(AbstractAsynchronousCommand command) {
                if (mAdapter != null) {
                    // The command's cursor becomes mCursor and the adapter's cursor, then the
                    // layout spec and adapter grouping are brought in line with mCurrentGroupType.
                    mCursor = ((GroupByTimeCommand) command).getCursor();
                    ((RemoteMediaAdapter) mAdapter).changeCursor(mCursor);
                    if (mCurrentGroupType == DialogManager.DialogItem.TIMELINE_NONE) {
                        mLayoutSpec = LayoutSpec.computeGridLayoutSpec(activity);
                    } else {
                        mLayoutSpec = LayoutSpec.computeFolderGridLayoutSpec(activity);
                    }
                    ((RemoteMediaAdapter) mAdapter).changeCurrentGroupType(mCurrentGroupType);
                    stackableUIInterface.stopProgress();
                    ((MediaExplorerActivity) activity).refreshLayoutSpec(mLayoutSpec);
                    // The grouped positions are reset to -1 so getLastSelectedPosition maps them
                    // to the new row count; the flat position is kept.
                    mLastSelectedPosMonth = -1;
                    mLastSelectedPosWeek = -1;
                    mLastSelectedPosDay = -1;
                    mAdapter.notifyDataSetChanged();
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE
                            && mMotoFlowViewHelper != null && mMotoFlowViewHelper.get() != null) {
                        mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();
                    }
                    // Completion goes to the pending host or stackableUIInterface only in states
                    // before SAVED.
                    if (mState.ordinal() < UILifeState.SAVED.ordinal()) {
                        if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                            mUpdatedUIHost.get().onTimelineGroupComplete();
                            mUpdatedUIHost = null;
                        } else {
                            stackableUIInterface.onTimelineGroupComplete();
                        }
                    }
                }
            }
        }, backgroundHandler, itemType).execute(activity);
    }

    /**
     * Returns null for a missing or closed cursor, otherwise the entity at position.
     */
    public EntityDelta getEntity(int position) {
        if (mCursor == null || (mCursor != null && mCursor.isClosed())) {
            return null;
        }
        return MediaEntity.obtain(mCursor, position);
    }
}
