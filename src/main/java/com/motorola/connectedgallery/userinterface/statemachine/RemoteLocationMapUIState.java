/*
 * Drives a map screen of remote media locations. Either init overload posts asyncInit to the
 * background handler, which reads an optional media id from the host activity's intent and builds
 * the location cursor from the configured server list, then posts back to the UI handler to create
 * the adapter and report that the query is complete. The media id decides whether the cursor holds
 * one pin or all locations. changeCursor later swaps in a new cursor on the UI handler, and
 * onDestroy posts the cursor close to the background handler.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.motorola.blur.util.Logger;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.command.LaunchGallerySettingsCommand;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.LocationEntity;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteLocationCursor;
import com.motorola.connectedgallery.presenter.RemoteLocationAdapter;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MapOverlayInterface;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;

public class RemoteLocationMapUIState extends AbstractUIState {

    /**
     * The four bounds are GeoPoint integer units (microdegrees) and are read only by getLatSpan,
     * getLonSpan and getZoomToPoint.
     */
    private int maxLongitude;

    private int maxLatitude;

    private int minLongitude;

    private int minLatitude;

    /**
     * Set in asyncInit before the cursor is built; a positive value selects the single-pin query
     * in createCursor.
     */
    private long mMediaId;

    private RemoteLocationCursor mCursor;

    public static final String TAG = "cg.RemoteLocMapASD";

    /**
     * Default when the intent has no media id; since createCursor tests for a value above zero,
     * this and zero both give the all-locations cursor.
     */
    private static final long SHOW_ALL_IMAGES = -1;

    /**
     * Hides the superclass field of the same name, which is why createAdapter writes both.
     */
    private UIStateCursorAdapter mAdapter;

    public RemoteLocationMapUIState(Class<? extends Object> host, Handler bgHandler) {
        super(host, bgHandler);
    }

    @Override
    public void init(final Context context, Handler backgroundUIHandler, final Handler uiHandler,
            SwitchableUIModeInterface optionUI, final StackableUIInterface stackableUI,
            boolean isOnReconfigure) {
        // The cursor query runs on the background handler rather than on the thread that calls
        // init.
        backgroundUIHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncInit(context, stackableUI, uiHandler);
            }
        });
    }

    public void init(final Context context, Handler backgroundUIHandler, final Handler uiHandler,
            SwitchableUIModeInterface optionUI, final StackableUIInterface stackableUI,
            MapOverlayInterface uiCallBack, boolean isOnReconfigure) {
        backgroundUIHandler.post(new Runnable() {
            @Override
            public void run() {
                asyncInit(context, stackableUI, uiHandler);
            }
        });
    }

    protected void asyncInit(final Context context, final StackableUIInterface stackableUI,
            Handler uiHandler) {
        // Read before createCursor, which picks single-pin or all-locations from this id. A
        // missing extra gives SHOW_ALL_IMAGES, which selects all locations.
        mMediaId = ((Activity)stackableUI).getIntent().getLongExtra(
                "com.motorola.connectedgallery.mediaId", SHOW_ALL_IMAGES);
        // Runs on the background handler, so mMediaId must already be read above for the right
        // query to be chosen.
        mCursor = (RemoteLocationCursor)createCursor(context,
                MotoConnectUtils.getServerList(context), "ASC",
                MotoConnectUtils.getServerHideOffline(context));
        uiHandler.post(new Runnable() {
            public void run() {
                // An adapter is built only while the state is still before SAVED; if the state
                // reached DESTROYED while the query ran, no adapter will own the cursor, so it is
                // closed here.
                if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                    mAdapter = createAdapter(context, stackableUI.getBitmapRequestor());
                    // A replacement host, when set, is notified instead of the original caller and
                    // is then cleared, so it is notified only once.
                    if (mUpdatedUIHost != null && mUpdatedUIHost.get() != null) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    } else {
                        stackableUI.onInitQueryComplete();
                    }
                } else if (mState == UIStateInterface.UILifeState.DESTROYED && mCursor != null
                        && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }
        });
    }

    public Intent createLaunchIntent(Context context, int position) {
        return null;
    }

    @Override
    public void setFilter(Context context, Activity activity, String[] source, String order,
            Handler backgroundUIHandler, Handler uiHandler, StackableUIInterface ui,
            boolean hideOffline) {
    }

    @Override
    public void setNewSearchFilter(Context context, String searchFilter,
            Handler backgroundUIHandler, Handler uiHandler, StackableUIInterface stackableUI) {
    }

    @Override
    public boolean isSearchMode() {
        return false;
    }

    @Override
    public Cursor getDataCursor() {
        return mCursor;
    }

    @Override
    public Cursor getSearchCursor() {
        return null;
    }

    @Override
    public Cursor getCurrentCursor() {
        return mCursor;
    }

    @Override
    public String getItemCountForTitle(Context context) {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onCreateOptionsMenu(Activity activity, Menu menu) {
        mMenuState = MenuState.INITIALIZED;
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.cg_remote_mapview_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Activity activity, Menu menu) {
        // Inflates only when onCreateOptionsMenu has not already done so, so the items are not
        // added twice.
        if (mMenuState == MenuState.UNINITIALIZED) {
            menu.clear();
            MenuInflater inflater = activity.getMenuInflater();
            inflater.inflate(R.menu.cg_remote_mapview_options, menu);
            mMenuState = MenuState.INITIALIZED;
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(Activity activity, int featureId, MenuItem item, int position) {
        Logger.d(TAG, "MenuItems selected::", item.getTitle());
        // The map view is used only by the satellite and map cases.
        MapView mapView = (MapView)activity.findViewById(R.id.remoteMediaMapview);
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.gallery_home: {
                LaunchGalleryHomeCommand command = new LaunchGalleryHomeCommand();
                command.execute(activity);
                break;
            }
            case R.id.satellite_view: {
                mapView.setSatellite(true);
                // Switching to satellite pulls the zoom back four levels when it is within four of
                // the maximum; for example, with a maximum of 21 and a zoom of 19, 19 > 17, so the
                // zoom becomes 15.
                if (mapView.getZoomLevel() > (mapView.getMaxZoomLevel() - 4)) {
                    mapView.getController().setZoom(mapView.getZoomLevel() - 4);
                }
                break;
            }
            case R.id.map_view: {
                if (mapView.isSatellite()) {
                    mapView.setSatellite(false);
                }
                break;
            }
            case R.id.settings: {
                LaunchGallerySettingsCommand command = new LaunchGallerySettingsCommand();
                command.execute(activity);
                break;
            }
            default:
                // An unrecognised item returns false so the caller can handle it.
                result = false;
        }
        return result;
    }

    @Override
    public UIStateCursorAdapter createAdapter(Context context, BitmapRequester bitmapRequestor) {
        // The adapter wraps whatever mCursor holds now, so this must run after the cursor is
        // built, as asyncInit does.
        mAdapter = new RemoteLocationAdapter(context, mCursor, bitmapRequestor, this);
        super.mAdapter = mAdapter;
        return mAdapter;
    }

    @Override
    public void destroy() {
        // The isClosed check makes a second call, or a call after asyncInit's own close, do
        // nothing.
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

    /**
     * Unlike the four-argument overload, this always builds the all-locations cursor, whatever
     * mMediaId holds.
     */
    public Cursor createCursor(Context context) {

        return MediaCursorFactory.createRemoteLocationCursorForMapView(context,
                MotoConnectUtils.getServerList(context),
                MotoConnectUtils.getServerHideOffline(context));
    }

    public void changeCursor(Handler mUIHandler, final Cursor cursor) {
        Logger.d(TAG, "changeCursor called with cursor:" + cursor);
        // A null cursor is logged and ignored, and the current cursor stays in place.
        if (cursor == null) {
            Logger.e(TAG, "changeCursor called with null cursor");
            return;
        }
        // With no UI handler, the new cursor is never adopted.
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mState != UIStateInterface.UILifeState.DESTROYED) {
                        if (mAdapter != null) {
                            Logger.d(TAG,
                                    "changeCursor , assigning the new cursor to the adapter and notifying the adapter");
                            // mCursor and the adapter are updated together on the UI handler, so
                            // getDataCursor, getEntity and the adapter all see the same cursor.
                            mCursor = (RemoteLocationCursor)cursor;
                            mAdapter.changeCursor(mCursor);
                            Logger.d(TAG, "changeCursor getCursor() isClosed=", mAdapter.getCursor()
                                    .isClosed(), "count:", mAdapter.getCursor().getCount());
                        } else {
                            Logger.e(TAG, "changeCursor called with null adapter");
                        }
                    } else {
                        Logger.d(TAG, "changeCursor mState is in the destroyed state");
                    }
                }
            });
        }
    }

    public int getLatSpan() {
        // The span is the difference of the bounds; for example, 40000000 − 39000000 gives
        // 1000000.
        return (maxLatitude - minLatitude);
    }

    public int getLonSpan() {
        return (maxLongitude - minLongitude);
    }

    public GeoPoint getZoomToPoint() {
        // The centre is the integer midpoint of each pair of bounds; for example, latitudes
        // 39000000 and 40000000 give 39500000.
        return new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
    }

    public ItemizedOverlay<OverlayItem> getOverlay() {
        return null;
    }

    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType dialog) {
        return null;
    }

    @Override
    public void handleDialogItemClick(Context context, Activity activity, Handler handler,
            Handler backgroundHandler, DialogManager.DialogType dialogType, DialogManager.DialogItem item,
            int position, StackableUIInterface caller) {
    }

    @Override
    public Cursor createCursor(Context context, String[] sourceList, String sort,
            boolean hideOfflineEntities) {
        RemoteLocationCursor cursor = null;
        // Only a positive id shows a single pin; the sort argument plays no part in either query.
        if (mMediaId > 0) {
            Logger.d(TAG, "Showing single pin for:", mMediaId);
            cursor = MediaCursorFactory.createRemoteLocCursorForSinglePinMapView(context,
                    sourceList, hideOfflineEntities, mMediaId);
        } else {
            cursor = MediaCursorFactory.createRemoteLocationCursorForMapView(context, sourceList,
                    hideOfflineEntities);
        }
        return cursor;
    }

    @Override
    public EntityDelta getEntity(int pos) {
        // Returns null until a cursor exists.
        return mCursor != null ? LocationEntity.obtain(mCursor, pos) : null;
    }
}
