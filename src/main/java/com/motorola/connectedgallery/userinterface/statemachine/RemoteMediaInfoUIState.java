/*
 * Supplies the details of one remote media item at a stored position, read from a cursor whose
 * query depends on how the state was opened. A constructor records the selection (timeline period,
 * folder id, query id or aggregate node) and an invocation mode. init posts asyncInit to the
 * background handler, which builds the cursor through createCursor, reads the row at
 * mCurrentPosition into mEntity, then posts the completion callback to the UI handler. The
 * MediaInfoInterface getters read mEntity and return null, -1 or false until it is set. onDestroy
 * posts the cursor close to the background handler so it runs after work already queued there.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.motorola.blur.util.Logger;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.ArrayList;

/**
 * This is an extension to AbstractUIState. It provides interface to
 * access information about a specific remote media item.
 */
public class RemoteMediaInfoUIState extends AbstractUIState implements MediaInfoInterface {

    /**
     * Built by createCursor, handed out by getDataCursor and getCurrentCursor, and closed by
     * destroy.
     */
    protected RemoteMediaCursor mCursor;
    private long mAlbumId;
    private String mQueryId;
    /**
     * Timeline parts stay UNDEFINED unless the timeline constructor sets them; only the default
     * createCursor branch reads them.
     */
    private int mYear = MediaCursorFactory.UNDEFINED;
    private int mMonth = MediaCursorFactory.UNDEFINED;
    private int mWeek = MediaCursorFactory.UNDEFINED;
    private int mDay = MediaCursorFactory.UNDEFINED;
    /**
     * Row index of the item to show; the constructors that take no position leave it at 0, the
     * first row.
     */
    private int mCurrentPosition;
    /**
     * Picks the createCursor branch; the protected constructor leaves it unset, so a subclass must
     * assign it before createCursor runs, because a switch on a null enum throws
     * NullPointerException.
     */
    private StateSwitcherInterface.UIStateType mInvocationMode;
    /**
     * Row snapshot taken in asyncInit; it stays null when the position is past the end of the
     * cursor, which makes every getter return its fallback.
     */
    private MediaEntity mEntity;

    /**
     * Read only by the REMOTE_COMBINED_AGGREGATE branch of createCursor.
     */
    private ZumoCombinedAggregate mNode = null;

    /**
     * Constructor for the timeline case
     * @param uiHostClass
     * @param currentPosition
     * @param year
     * @param month
     * @param week
     * @param day
     */
    public RemoteMediaInfoUIState(Class<? extends Object> uiHostClass, int currentPosition,
            int year, int month, int week, int day, Handler bgHandler) {
        super(uiHostClass, bgHandler);
        mCurrentPosition = currentPosition;
        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;
        // REMOTE_TIMELINE_GROUPED_TIMELINE has no case of its own in createCursor, so this state
        // uses the default timeline query with the stored date parts.
        mInvocationMode = StateSwitcherInterface.UIStateType.REMOTE_TIMELINE_GROUPED_TIMELINE;
    }

    /**
     * Sets no selection or mode, leaving them to the subclass.
     */
    protected RemoteMediaInfoUIState(Class<? extends Object> uiHostClass, Handler bgHandler) {
        super(uiHostClass, bgHandler);
    }

    /**
     * Constructor for the folder case
     * @param uiHostClass
     * @param invocationMode
     * @param folderId
     * @param currentPosition
     */
    public RemoteMediaInfoUIState(Class<? extends Object> uiHostClass,
            StateSwitcherInterface.UIStateType invocationMode,
            long folderId, int currentPosition, Handler bgHandler) {
        super(uiHostClass, bgHandler);
        mInvocationMode = invocationMode;
        mAlbumId = folderId;
        mCurrentPosition = currentPosition;
    }

    public RemoteMediaInfoUIState(Class<? extends Object> uiHostClass,
            StateSwitcherInterface.UIStateType invocationMode,
            ZumoCombinedAggregate node, Handler bgHandler) {
        super(uiHostClass, bgHandler);
        // No position is passed, so asyncInit loads row 0 of the aggregate cursor.
        mNode = node;
        mInvocationMode = invocationMode;
    }

    public RemoteMediaInfoUIState(Class<? extends Object> uiHostClass,
            StateSwitcherInterface.UIStateType invocationMode,
            String queryId, int currentPosition, Handler bgHandler) {
        super(uiHostClass, bgHandler);
        mInvocationMode = invocationMode;
        // The query id is used only by the REMOTE_LOCATION_TIMELINE branch.
        mQueryId = queryId;
        mCurrentPosition = currentPosition;
    }

    @Override
    public Cursor createCursor(Context context, String[] serverList, String selection,
            boolean isHideOfflineChecked) {
        Logger.v("AbstractUIState", "createCursor() +");
        // Each branch replaces mCursor without closing the previous one, so this is expected to
        // run once per state, from asyncInit.
        switch (mInvocationMode) {
            case REMOTE_FOLDER_TIMELINE: {
                mCursor = MediaCursorFactory
                        .createRemoteMediaForFolderCursor(context, mAlbumId);
                break;
            }
            case REMOTE_LOCATION_TIMELINE: {
                mCursor = MediaCursorFactory
                        .createRemoteMediaForLocationCursor(context, mQueryId,
                                serverList, isHideOfflineChecked);
                break;
            }
            case REMOTE_COMBINED_AGGREGATE: {
                // The factory takes a list of aggregates, so the single node is wrapped in a
                // one-element list.
                ArrayList<ZumoCombinedAggregate> aggregates = new ArrayList<ZumoCombinedAggregate>();
                aggregates.add(mNode);

                mCursor = MediaCursorFactory
                        .createRemoteMediaForCombinedAggregateList(context, aggregates);
                break;
            }
            // Covers every other mode, including the grouped timeline; date parts left at
            // UNDEFINED are passed through unchanged to the factory.
            default: {
                mCursor = MediaCursorFactory
                        .createRemoteTimelineCursor(context, serverList, isHideOfflineChecked,
                                mYear, mMonth, mWeek, mDay);
                break;
            }
        }

        return mCursor;
    }

    @Override
    public Cursor getDataCursor() {
        return mCursor;
    }

    @Override
    public Cursor getSearchCursor() {
        // This state has no search, so there is never a search cursor.
        return null;
    }

    @Override
    public Cursor getCurrentCursor() {
        return mCursor;
    }

    @Override
    public UIStateCursorAdapter createAdapter(Context context, BitmapRequester bitmapRequester) {
        // Returns null because this state only exposes one item's details, not a list.
        return null;
    }

    @Override
    public String getItemCountForTitle(Context context) {
        return null;
    }

    @Override
    public void init(final Context context, Handler backgroundHandler, final Handler uiHandler,
            final SwitchableUIModeInterface switchableUIModeInterface,
            final StackableUIInterface stackableUIInterface, boolean isOpeningPrimary) {
        Logger.v("AbstractUIState", "init()");
        // The cursor query and row read run on the background handler so the UI thread is not
        // blocked.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncInit(context, stackableUIInterface, uiHandler);
            }
        });
    }

    /**
     * Creates cursor and initializes fields
     */
    private void asyncInit(final Context context,
            final StackableUIInterface stackableInterface, final Handler uiHandler) {
        Logger.v("AbstractUIState", "asyncInit()");
        // The selection argument is null, since createCursor ignores it; the server list and
        // hide-offline flag come from the saved settings.
        createCursor(context, MotoConnectUtils.getServerList(context), null,
                MotoConnectUtils.getServerHideOffline(context));
        // With 5 rows, position 4 loads the last row, while position 5 skips the load and posts no
        // callback, so the host never gets onInitQueryComplete.
        if (mCursor.getCount() > mCurrentPosition) {
            mEntity = MediaEntity.obtain(mCursor, mCurrentPosition);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback fires only while the life state comes before SAVED in the enum
                    // order; later states just log.
                    if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                        // A host set through mUpdatedUIHost takes the callback instead of the
                        // stack interface, and is cleared so it is notified only once.
                        if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                            mUpdatedUIHost.get().onInitQueryComplete();
                            mUpdatedUIHost = null;
                        } else {
                            stackableInterface.onInitQueryComplete();
                        }
                    } else {
                        Logger.v("AbstractUIState", "asyncInit() : UILifeState == DESTROYED");
                    }
                }
            });
        }
    }

    /**
     * Filtering is ignored; the cursor is built only once, in asyncInit.
     */
    @Override
    public void setFilter(Context context, Activity aActvt, String[] serverlist, String selection,
            Handler backgroundHandler, Handler uiHandler,
            StackableUIInterface stackableInterface, boolean isHideOfflineChecked) {
    }

    @Override
    public void setNewSearchFilter(Context mContext, String searchText,
            Handler backgroundHandler, Handler uiHandler, StackableUIInterface stackableInterface) {
    }

    @Override
    public boolean isSearchMode() {
        return false;
    }

    @Override
    public String getTitle(final Context context) {
        return null;
    }

    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType type) {
        return null;
    }

    @Override
    public void handleDialogItemClick(Context mContext, Activity activity, Handler uiHandler,
            Handler mBackgroundHandler, DialogManager.DialogType type,
            DialogManager.DialogItem item, int position, StackableUIInterface stackableInterface) {
    }

    @Override
    public void destroy() {
        // The isClosed check lets destroy run more than once without closing twice.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        // The host's onDestroy comes here; destroy() is only called for states on the stack. The
        // close is posted, so work still reading the cursor on the background handler ends first.
        mBgHandler.post(new Runnable() {
            public void run() {
                destroy();
            }
        });
    }

    @Override
    public String getMimeType() {

        if (mEntity != null)
            return mEntity.getMimeType();

        return null;
    }

    @Override
    public boolean isVideo() {
        boolean isVideo = false;
        // A MIME type such as "video/mp4" counts as video, while "image/jpeg" or a missing entity
        // gives false.
        String mimeString = mEntity != null ? mEntity.getMimeType() : null;
        if (mimeString != null && mimeString.startsWith("video")) {
            isVideo = true;
        }
        return isVideo;
    }

    @Override
    public long getDateTaken() {
        // Unboxes the date with longValue, so the entity must supply a non-null date.
        if (mEntity != null)
            return mEntity.getDateTaken().longValue();

        // -1 marks a missing date, as the other numeric getters do for their values.
        return -1;
    }

    @Override
    public String getResolution() {
        if (mEntity != null)
            return mEntity.getResolution();

        return null;
    }

    @Override
    public int getWidth() {
        if (mEntity != null) {
            return mEntity.getWidth();
        }

        return -1;
    }

    @Override
    public int getHeight() {
        if (mEntity != null) {
            return mEntity.getHeight();
        }

        return -1;
    }

    @Override
    public long getSize() {
        if (mEntity != null) {
            // Unboxes the size, so the entity must supply a non-null value.
            return mEntity.getSize().longValue();
        }

        return -1;
    }

    @Override
    public long getDuration() {

        if (mEntity != null)
            return mEntity.getDuration();

        return -1;

    }

    @Override
    public Uri getUri() {
        if (mEntity != null)
            return mEntity.getUri();

        return null;
    }

    @Override
    public String getDataPath() {

        if (mEntity != null)
            return mEntity.getDataPath();

        return null;
    }

    @Override
    public String getPrimaryKeyAsString() {

        if (mEntity != null)
            return mEntity.getPrimaryKeyAsString();

        return null;
    }

    @Override
    public String getRemoteServerId() {
        if (mEntity != null)
            return mEntity.getRemoteServerId();

        return null;
    }

    @Override
    public long getRemoteFileId() {
        if (mEntity != null)
            return mEntity.getRemoteFileId();

        return -1;
    }

    @Override
    public boolean isRemoteServerAvailable() {
        if (mEntity != null)
            return mEntity.isRemoteServerAvailable();

        return false;
    }

    @Override
    public EntityDelta getEntity(int index) {
        // Unlike the getters, this reads a fresh entity at any index straight from the cursor, not
        // the cached mEntity, and gives null once the cursor is closed or before it exists.
        return ((mCursor != null) && !mCursor.isClosed()) ? MediaEntity.obtain(mCursor, index)
                : null;
    }

}
