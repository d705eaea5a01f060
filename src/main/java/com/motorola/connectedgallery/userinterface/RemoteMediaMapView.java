/*
 * Shows the locations of remote media as pins on a map activity and lets the user step through
 * them. onCreate gets a state object from UIStateFactory and initialises it. When its query
 * completes, onInitQueryComplete reads the cursor on the background handler into a pin overlay
 * while tracking a bounding box, then on the UI handler attaches the overlay and zooms and centres
 * the map on that box. Pin taps and the prev/next buttons share one current index, mNavIndex,
 * which refreshScreen also checks before showing a downloaded bitmap. Touches show the navigation
 * bar and a delayed runnable hides it again, while a storage-removal broadcast ends the activity.
 */
package com.motorola.connectedgallery.userinterface;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.command.ShowBubbleAtLocation;
import com.motorola.connectedgallery.model.LocationEntity;
import com.motorola.connectedgallery.model.RemoteLocationCursor;
import com.motorola.connectedgallery.model.RemoteMapviewOverlayItem;
import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteLocationMapUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.AbstractStackableMapUIHost;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.MapOverlayInterface;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own bitmap requester, touch and gesture listener, and the
 * MapOverlayInterface that supplies the overlay, span, centre point and marker height.
 */
public class RemoteMediaMapView extends AbstractStackableMapUIHost implements BitmapRequester, View.OnTouchListener,
        MapOverlayInterface, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    public static final String TAG = BGUtils.getCGTag("RmtMediaMapVw");
    private MapView mapView = null;
    private MapController mMapCtrller = null;
    /**
     * Live overlay list of mapView, so clearing or adding to it changes what the map draws.
     */
    private List<Overlay> mMapOverlays = null;
    Drawable mMarker = null;
    private CursorDataInterface mCursorDataInterface;
    private ProgressBar mProgressBar;
    private static final String sMapVisibility = "MAP_VIEW_VISIBILITY";
    /**
     * Milliseconds the navigation bar stays visible after the last touch or button click.
     */
    private static final int TOGGLE_NAV_TIMEOUT = 3000;
    /**
     * Subtracted from the map's maximum zoom level to get the zoom used for a single location and
     * for button navigation; with a maximum of 21 that zoom is 13.
     */
    private static final int SHOW_MULT_PIN = 8;
    /**
     * Keeps the storage receiver from being registered twice or unregistered when it was never
     * registered.
     */
    private boolean mIsSDCardRegistered;
    private RelativeLayout mNavBarLayout;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    /**
     * Position of the currently selected pin in the overlay, shared by onTap, the prev/next
     * buttons and refreshScreen.
     */
    private int mNavIndex;
    private MapOverlayInterface mMapOverlayInterface;
    private RemoteMapviewOverlay mRemoteMapOverlay;
    private GestureDetector gestureDetector;
    /**
     * Bounding box of all pins in microdegrees, filled by prepareOverlayFromRemoteLocationCursor;
     * until then all four are 0, so both spans are 0.
     */
    private int maxLatitude, maxLongitude, minLatitude, minLongitude;

    /**
     * ItemizedOverlay backed by its own list; every change to the list must be followed by
     * populate() so the base class re-reads size() and createItem().
     */
    private class RemoteMapviewOverlay extends ItemizedOverlay<OverlayItem> {
        private final ArrayList<RemoteMapviewOverlayItem> mOverlays = new ArrayList<RemoteMapviewOverlayItem>();
        private Context mContext;
        private LayoutInflater mInflater;

        public RemoteMapviewOverlay(Drawable defaultMarker) {
            // Anchors each marker's bottom centre on its GeoPoint, so the pin tip marks the
            // location.
            super(ItemizedOverlay.boundCenterBottom(defaultMarker));
        }

        public RemoteMapviewOverlay(Drawable defaultMarker, Context context) {
            super(ItemizedOverlay.boundCenterBottom(defaultMarker));
            mContext = context;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addOverlayItem(RemoteMapviewOverlayItem overlay) {
            mOverlays.add(overlay);
            populate();
        }

        public void removeItem(int index) {
            mOverlays.remove(index);
            populate();
            // Clears the base class's focused index so it no longer refers to a position that may
            // have shifted or disappeared from the list.
            setLastFocusedIndex(-1);
        }

        public void removeOverlay(OverlayItem overlay) {
            mOverlays.remove(overlay);
            populate();
            setLastFocusedIndex(-1);

        }

        public void clear() {
            mOverlays.clear();
            populate();
            setLastFocusedIndex(-1);
        }

        public void resetFocusIndex() {
            setLastFocusedIndex(-1);
        }

        public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType type) {
            return null;
        }

        public void handleDialogItemClick(Handler backgroundHandler, DialogManager.DialogType type,
                DialogManager.DialogItem itemType, int extraInfo) {

        }

        @Override
        protected OverlayItem createItem(int i) {
            return mOverlays.get(i);
        }

        @Override
        public int size() {
            return mOverlays.size();
        }

        /**
         * Records the tapped position so the prev/next buttons continue from this pin, then runs
         * ShowBubbleAtLocation with it against this activity.
         */
        @Override
        protected boolean onTap(int index) {
            Logger.d(TAG, "onTap arrived on index:", index);
            mNavIndex = index;
            ShowBubbleAtLocation showBubbleAtLocation = new ShowBubbleAtLocation(index, mMapOverlayInterface);
            showBubbleAtLocation.execute(RemoteMediaMapView.this);
            return super.onTap(index);
        }
    }

    /**
     * Acts only when BGUtils reports a storage-removal action; the work is posted to the UI
     * handler, which starts an activity for the storage-unavailable action (request code 101),
     * falls back to a toast if no activity handles it, and finishes in both cases.
     */
    private final BroadcastReceiver mSDCardRecver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BGUtils.isSDCardRemoved(intent.getAction())) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                }
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                        Intent NoSDCardintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                        try {
                            startActivityForResult(NoSDCardintent, 101);
                        } catch (ActivityNotFoundException e) {
                            Logger.d(TAG, "By default just show toast");
                            Toast.makeText(RemoteMediaMapView.this, R.string.no_storage, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remote_media_mapview);

        // On a relaunch from the activity stack the factory's stored interface is popped and
        // dropped here, since a new state object is created below.
        if (getIntent().getBooleanExtra("ActivityPoppedFromStack", false)) {
            UIStateFactory.popActivatedInterface();
        }

        SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (settings != null) {
            settings.getBoolean(sMapVisibility, true);
        }

        mapView = (MapView)findViewById(R.id.remoteMediaMapview);
        View zoombar = findViewById(R.id.map_zoom_buttonbar);
        // The zoom button bar is hidden; zooming is done by double tap and by the navigation
        // buttons.
        zoombar.setVisibility(View.GONE);
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
        // Stays visible until onInitQueryComplete hides it on the UI thread.
        mProgressBar.setVisibility(View.VISIBLE);

        mMapCtrller = mapView.getController();
        mMapOverlays = mapView.getOverlays();
        mMarker = getResources().getDrawable(R.drawable.ic_location_sm);
        // The same state object serves as both the UI state interface and the cursor source read
        // after the query.
        RemoteLocationMapUIState remoteLocationMapUIState = UIStateFactory.createRemoteLocationMapUIState(getClass(),
                mBackgroundHandler);
        mUIStateInterface = remoteLocationMapUIState;
        mCursorDataInterface = remoteLocationMapUIState;
        // Self-reference given to ShowBubbleAtLocation in onTap; it is set to null in
        // releaseUIStateInterfaces.
        mMapOverlayInterface = this;
        // The state must receive onCreate before initUIState hands it the handlers and this host.
        mUIStateInterface.onCreate();
        initUIState();
        if (!mIsSDCardRegistered) {
            BGUtils.registerSDCardReveiver(this, mSDCardRecver);
            mIsSDCardRegistered = true;
        }

        mRemoteMapOverlay = new RemoteMapviewOverlay(mMarker, this);

        mNavBarLayout = (RelativeLayout)findViewById(R.id.map_nav_buttonbar);
        mPrevButton = (ImageView)findViewById(R.id.nav_prev_button);
        mNextButton = (ImageView)findViewById(R.id.nav_next_button);
        // Moves to the next pin and zooms in to at least max minus SHOW_MULT_PIN, but never zooms
        // out if the map is already closer.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mapView.getOverlays().size() > 0) {
                    showNextBubble();
                    // With a maximum zoom of 21 this gives 13; a map at 10 is set to 13, while one
                    // at 15 stays at 15.
                    int zoomLevel = mapView.getMaxZoomLevel() - SHOW_MULT_PIN;
                    if (mapView.getZoomLevel() < zoomLevel) {
                        mMapCtrller.setZoom(zoomLevel);
                    }
                }
                // Cancelling before reposting keeps a single pending hide, so the three seconds
                // count from the latest click.
                mUIHandler.removeCallbacks(mToggleNavbaRunnable);
                mUIHandler.postDelayed(mToggleNavbaRunnable, TOGGLE_NAV_TIMEOUT);
            }
        });
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mapView.getOverlays().size() > 0) {
                    showPrevBubble();
                    int zoomLevel = mapView.getMaxZoomLevel() - SHOW_MULT_PIN;
                    if (mapView.getZoomLevel() < zoomLevel) {
                        mMapCtrller.setZoom(zoomLevel);
                    }
                }
                mUIHandler.removeCallbacks(mToggleNavbaRunnable);
                mUIHandler.postDelayed(mToggleNavbaRunnable, TOGGLE_NAV_TIMEOUT);
            }
        });
        mapView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(this, this);
        gestureDetector.setOnDoubleTapListener(this);
    }

    /**
     * Steps backward and wraps around: with 5 pins, index 3 becomes 2 and index 0 becomes 4. It
     * assumes the first map overlay is RemoteMapviewOverlay, which refreshMapOverlay ensures by
     * clearing the list and adding only that overlay.
     */
    protected void showPrevBubble() {
        int index = 0;
        if (mapView.getOverlays().size() > 0) {
            if (mNavIndex > 0) {
                mNavIndex--;
            } else {
                mNavIndex = ((RemoteMapviewOverlay)mapView.getOverlays().get(0)).size() - 1;
            }
            index = mNavIndex;
            ShowBubbleAtLocation showBubbleAtLocation = new ShowBubbleAtLocation(index, this);
            showBubbleAtLocation.execute(RemoteMediaMapView.this);
        }
    }

    /**
     * Steps forward and wraps around: with 5 pins, index 3 becomes 4 and index 4 becomes 0; the
     * last focused index is read only for logging.
     */
    protected void showNextBubble() {
        int index = 0;
        if (mapView.getOverlays().size() > 0) {
            int last = ((RemoteMapviewOverlay)mapView.getOverlays().get(0)).getLastFocusedIndex();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "index=", last, " mNav=", mNavIndex);
            }
            if (mNavIndex < ((RemoteMapviewOverlay)mapView.getOverlays().get(0)).size() - 1) {
                mNavIndex++;
            } else {
                mNavIndex = 0;
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "index=", last, " mNav=", mNavIndex);
            }
            index = mNavIndex;
            ShowBubbleAtLocation showBubbleAtLocation = new ShowBubbleAtLocation(index, this);
            showBubbleAtLocation.execute(RemoteMediaMapView.this);
        }
    }

    /**
     * A pop from the stack restores the stored state object as both interfaces. Any other intent
     * starts over: it removes an open balloon view, stores the intent so later getIntent calls see
     * it, drops all map overlays and re-initialises the state, whose query completion refills the
     * map.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Logger.d(TAG, "onNewIntent()");

        super.onNewIntent(intent);
        if (intent.getBooleanExtra("ActivityPoppedFromStack", false)) {
            mUIStateInterface = UIStateFactory.popActivatedInterface();
            mCursorDataInterface = (CursorDataInterface)mUIStateInterface;
        } else {

            RelativeLayout baloonLayout = (RelativeLayout)findViewById(R.id.mapBaloonRel);
            if (baloonLayout != null) {
                baloonLayout.setVisibility(View.GONE);
                mapView.removeView(baloonLayout);
            }
            setIntent(intent);
            mMapOverlays.clear();
            initUIState();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu creation, preparation and selection are all delegated to the current UI state
        // object.
        return mUIStateInterface.onCreateOptionsMenu(this, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return mUIStateInterface.onPrepareOptionsMenu(this, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Delegates with -1 as the last argument.
        return mUIStateInterface.onMenuItemSelected(this, featureId, item, -1);
    }

    /**
     * After these references are set to null, refreshMapOverlay returns early on its mMapCtrller
     * check if a posted refresh runs late.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView = null;
        mMapCtrller = null;
        mMapOverlays = null;
    }

    /**
     * MapActivity requires this; no route is drawn on this map.
     */
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType,
            int errorCode) {
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * Applies a finished download only if the view's Integer tag still equals mNavIndex, so
     * bitmaps for a pin the user has moved past are dropped. The check is repeated inside the
     * posted runnable because the index can change before it runs, and the tag is cleared once the
     * bitmap is set.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        final ImageView imageView = bitmapRequest.getImageView();
        Logger.d(TAG, "refreshScreen received for position:", imageView != null ? imageView.getTag() : null);
        if ((imageView != null) && (mNavIndex == ((Integer)imageView.getTag()))) {
            bitmapRequest.lock(true);
            final Bitmap bitmap = BGUtils.getBitmapCache(this).getBitmap(bitmapRequest);
            if (bitmap != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNavIndex == ((Integer)imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setTag(null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space so the map does not shift.
     */
    private final Runnable mToggleNavbaRunnable = new Runnable() {
        @Override
        public void run() {
            mNavBarLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Each touch shows the bar and restarts the hide timer. Every gesture callback in this
     * activity returns false, so this returns false and the MapView still gets the events for
     * panning and pin taps.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Logger.d(TAG, "onTouch ReMapView");
        mUIHandler.removeCallbacks(mToggleNavbaRunnable);
        mNavBarLayout.setVisibility(View.VISIBLE);
        mUIHandler.postDelayed(mToggleNavbaRunnable, TOGGLE_NAV_TIMEOUT);
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void backPressCallback() {
    }

    @Override
    public BitmapRequester getBitmapRequestor() {
        return null;
    }

    /**
     * Hands the state this activity as host and overlay source, plus the background and UI
     * handlers.
     */
    private void initUIState() {
        mUIStateInterface.init(this, mBackgroundHandler, mUIHandler, null, this, false);
    }

    /**
     * Reads the cursor off the UI thread, then hides the progress bar and shows the overlay on the
     * UI thread. The null check covers a release that happens before the background runnable runs.
     */
    @Override
    public void onInitQueryComplete() {
        super.onInitQueryComplete();
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCursorDataInterface != null) {
                    prepareOverlayFromRemoteLocationCursor(mCursorDataInterface.getCurrentCursor());
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            refreshMapOverlay();
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops the state references so pending runnables and the cursor loop see null and stop, and
     * unregisters the receiver only if it is still registered.
     */
    @Override
    protected void releaseUIStateInterfaces() {
        mUIStateInterface = null;
        mCursorDataInterface = null;
        mMapOverlayInterface = null;
        if (mIsSDCardRegistered) {
            unregisterReceiver(mSDCardRecver);
            mIsSDCardRegistered = false;
        }
    }

    /**
     * Returns without touching the overlay or the bounds for a null, closed or empty cursor, so
     * earlier pins and bounds are kept in those cases.
     */
    private void prepareOverlayFromRemoteLocationCursor(Cursor cursor) {

        if (cursor == null || cursor.isClosed()) {
            return;
        }
        int numLoc = cursor.getCount();
        Logger.d(TAG, "prepareOverlay RemoteLocationCursor count:", numLoc);
        if (numLoc <= 0) {
            return;
        }
        mRemoteMapOverlay.clear();
        cursor.moveToFirst();
        // Stops at the end of the cursor, when the cursor is closed, when the interfaces have been
        // released, or once the state has reached SAVED or any later lifecycle state (by enum
        // ordinal).
        while (!cursor.isClosed() && !cursor.isAfterLast() && (mCursorDataInterface != null && null != mUIStateInterface && mUIStateInterface.getCurrentState().ordinal() < UIStateInterface.UILifeState.SAVED.ordinal())) {
            int tmpLatitude, tmpLongitude, tmpLatitude2, tmpLongitude2;
           
                // Degrees become integer microdegrees as GeoPoint expects, for example 37.422
                // becomes 37422000; the cast truncates toward zero.
                tmpLatitude = (int)(cursor.getDouble(cursor.getColumnIndex("latitude")) * 1E6);
                tmpLongitude = (int)(cursor.getDouble(cursor.getColumnIndex("longitude")) * 1E6);

                // The first row seeds all four bounds so the min/max updates below start from a
                // real point instead of 0.
                if (cursor.isFirst()) {
                    maxLatitude = minLatitude =tmpLatitude;
                    maxLongitude = minLongitude =tmpLongitude;
                }
            
                tmpLatitude2 = (int)(cursor.getDouble(cursor.getColumnIndex("latitude")) * 1E6);
                tmpLongitude2 = (int)(cursor.getDouble(cursor.getColumnIndex("longitude")) * 1E6);
                
            GeoPoint point = new GeoPoint(tmpLatitude2, tmpLongitude2);
            // Widens the bounding box to include this row, so the box ends up covering every pin.
            minLongitude = minLongitude > tmpLongitude2 ? tmpLongitude2 : minLongitude;
            maxLongitude = maxLongitude >= tmpLongitude2 ? maxLongitude : tmpLongitude2;
                minLatitude = minLatitude > tmpLatitude2 ? tmpLatitude2 : minLatitude;
                maxLatitude = maxLatitude >= tmpLatitude2 ? maxLatitude : tmpLatitude2;
            // The cursor is checked again because it can be closed while this background loop
            // runs; if it is closed the row is skipped, the cursor is not advanced, and the loop
            // condition then ends the loop.
            if (!cursor.isClosed()) {
                // The entity is built from the cursor's current position, so this must happen
                // before moveToNext.
                LocationEntity entity = LocationEntity.obtain((RemoteLocationCursor)cursor, cursor.getPosition());
                RemoteMapviewOverlayItem currentItem = new RemoteMapviewOverlayItem(point,
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description")), entity);
                mRemoteMapOverlay.addOverlayItem(currentItem);
                if (!cursor.isClosed()) {
                    cursor.moveToNext();
                }
            }
        }
    }

    /**
     * Does nothing after release or once the state has reached SAVED. Otherwise it makes the pin
     * overlay the map's only overlay and fits the view to the bounding box, then animates to its
     * centre.
     */
    private void refreshMapOverlay() {

        if (mRemoteMapOverlay == null || mMapCtrller == null || mUIStateInterface == null || mUIStateInterface.getCurrentState().ordinal() >= UIStateInterface.UILifeState.SAVED.ordinal()) {
            return;
        }

        Logger.d(TAG, "count of overlay locations found:", mRemoteMapOverlay.size());
        if (mRemoteMapOverlay.size() > 0) {
            mMapOverlays.clear();
            mMapOverlays.add(mRemoteMapOverlay);
            // zoomToSpan needs a non-zero box; a single location, or pins sharing one latitude or
            // one longitude, gives a zero span and falls back to the fixed zoom.
            if(getLatSpan()>0 && getLonSpan()>0){
                mMapCtrller.zoomToSpan(getLatSpan(), getLonSpan());
            }else{
                mMapCtrller.setZoom(mapView.getMaxZoomLevel() - SHOW_MULT_PIN);
            }
            mMapCtrller.animateTo(getZoomToPoint());
        } else {
            // With no pins the user is told no locations were found and the map zooms out to level
            // 1.
            Toast.makeText(mapView.getContext(), R.string.location_unavailable_in_media, Toast.LENGTH_SHORT).show();
            mMapCtrller.setZoom(1);
        }
    }

    /**
     * Height of the bounding box in microdegrees; for latitudes 10000000 to 12000000 this is
     * 2000000.
     */
    @Override
    public int getLatSpan() {
        return maxLatitude - minLatitude;
    }

    @Override
    public int getLonSpan() {
        return maxLongitude - minLongitude;
    }

    @Override
    public GeoPoint getZoomToPoint() {
        // Centre of the bounding box with integer division; bounds 10000000 and 15000001 give
        // 12500000.
        return new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2);
    }

    /**
     * Creates the overlay on demand if it does not exist yet, so callers always get a non-null
     * overlay.
     */
    @Override
    public ItemizedOverlay<OverlayItem> getOverlay() {
        if (mRemoteMapOverlay == null) {
            mRemoteMapOverlay = new RemoteMapviewOverlay(mMarker, this);
        }
        return mRemoteMapOverlay;
    }

    @Override
    public int getMarkerHeight() {
        // Intrinsic pixel height of the pin drawable used for every marker.
        return mMarker.getIntrinsicHeight();
    }

    /**
     * This and the other gesture callbacks below return false, so the detector reports each event
     * as unconsumed.
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public void startProgress() {
    }

    @Override
    public void stopProgress() {
    }

    /**
     * Zooms in one level per double tap and wraps to the widest view at the top: with a maximum of
     * 21, level 20 goes to 21 and level 21 goes to 1.
     */
    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        Logger.d(TAG, "onDoubleTap(ev)");
        int zoomLevel = mapView.getZoomLevel();
        if (zoomLevel >= mapView.getMaxZoomLevel()) {
            mMapCtrller.setZoom(1);
        } else {
            mMapCtrller.zoomIn();
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        Logger.d(TAG, "onDoubleTapEvent(ev)");
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        Logger.d(TAG, "onSingleTapConf");
        return false;
    }
}
