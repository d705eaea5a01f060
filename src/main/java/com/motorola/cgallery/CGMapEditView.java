/*
 * Shows media on a map as pins and lets the user give a location to media that has none. The user
 * long-presses a thumbnail in the unknown-location strip, or a pin's balloon image, and drags a
 * floating copy onto the map. onCreate builds the strip, then starts a worker thread that fills
 * one CGMapviewOverlay from the intent extras (album, single local item, single online item, or
 * every geotagged item) and widens the shared min/max bounds. A UI-thread step then fits the map
 * to those bounds. On release, dragImage hands the raw screen point to pinLocation or
 * pinLocationOnline, which turn it into a GeoPoint, reverse-geocode it and save it. Local media is
 * written through the content resolver; online media becomes a location tag saved through
 * saveOnlineMediaInfo.
 */
package com.motorola.cgallery;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.activities.EditMediaInfo;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.imagegroup.ImageGroupSpecCursor;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cgallery.util.XMPIOHelper;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.motgallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the map's touch listener, as the double-tap listener of its gesture detector, and as the
 * requester passed to the bitmap cache for every thumbnail request it makes.
 */
public class CGMapEditView extends MapActivity implements View.OnTouchListener, GestureDetector.OnDoubleTapListener, BitmapRequester {

    /**
     * Delegates to mediaCursorHelper, which is assigned only on the online path of onCreate or in
     * showSinglePinOnline, so these two lookups are only usable for online content.
     */
    public Uri getMediaLargeUriForPosition( int pos ){
        return mediaCursorHelper.getMediaLargeUriFromCursor( pos );
    }

    public Uri getMediaSmallUriForPosition( int pos ){
        return mediaCursorHelper.getMediaSmallUriFromCursor( pos );
    }

	/**
	 * The cache callbacks below only log or do nothing. Thumbnails are set from whatever getBitmap
	 * returns at request time, so a download that finishes later does not refresh the strip or a
	 * balloon.
	 */
	@Override
	public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int errorCode) {
		if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "downloadFailed");
	}

	@Override
	public void downloadStarted(BitmapRequest bitmapRequest) {
	}

	/**
	 * Reports this requester to the bitmap cache as inactive in every case.
	 */
	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void requestQueued(BitmapRequest bitmapRequest) {
	}

	@Override
	public void refreshScreen(BitmapRequest bitmapRequest) {
		if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "Entered refresh Screen");
	}

    private MapView getMapView() {
        return mapView;
    }

	public static final String ALBUM_ID                 =   "album_id" ;
    /**
     * Image-table columns read by populateImageItemsFromAlbumID, showSinglePin and pinLocation.
     * Columns are looked up by name, so their order here does not matter.
     */
    static final String[] IMAGE_INFO_PROJECTION  = new String[] {
            "_id",
            "latitude",
            "longitude",
            "mime_type",
            "datetaken",
            "title",
            "description",
            "location"
    };

    /**
     * Columns of the album-media join. media_id is the row id in the image table and is used for a
     * second query that fetches title, description, location and mime type.
     */
    static final String[] IMAGE_ALBUM_INFO_PROJECTION = new String[] {
        "media_id",
        "attribute_data2",
        "album_title",
        "datetaken",
        "latitude",
        "longitude",
        "mime_type",
        "datetaken",
        "_data"
    };
    /**
     * Video-table columns used by showSinglePin and pinLocation when the selected item is not
     * treated as an image.
     */
    static final String[] VIDEO_INFO_PROJECTION = new String[] {
        "_id",
        "latitude",
        "longitude",
        "mime_type",
        "datetaken",
        "title",
        "description",
        "location"
    };
    /**
     * Columns for the video album pass. Unlike the image pass, the pin's title and description
     * come straight from these rows (album_title, description) with no second query.
     */
    static final String[] VIDEO_ALBUM_INFO_PROJECTION = new String[] {
        "media_id",
        "_id",
        "album_cover_uri",
        "album_cover_id",
        "_data",
        "mime_type",
        "album_title",
        "description",
        "datetaken",
        "latitude",
        "longitude"
    };
    /**
     * Online media columns, each qualified with the media table name.
     */
    public static final String[] ONLINE_MEDIA_PROJECTION = {
        "media.provider_media_id",
        "media.provider",
        "media.provider_user_id",
        "media.provider_album_id",
        "media.mime_type",
        "media.created_time",
        "media.modified_time",
        "media.provider_media_large_url",
        "media.provider_media_small_url",
        "media.description",
        "media.title",
        "media.caption",
        "media.accessed_time",
        "media.local_media_id"
    };
    /**
     * Column positions in mUnkownLocCursor, resolved once in the local branch of onCreate. The
     * strip adapter and the local long-click listener reuse them, so they are only valid for that
     * cursor.
     */
    private int column_index,mimeColmnIndex,dataIndex,magicIndex,orienIndex ;
    MapView mapView = null ;
    ZoomControls mZoom = null ;
    MapController mMapCtrller = null ;
    /**
     * Live overlay list of mapView. The navigation buttons cast its entry 0 to CGMapviewOverlay,
     * because mItemizedMapViewOverlay is the only overlay this class adds.
     */
    List<Overlay> mMapOverlays = null ;
    Drawable mMarker = null ;
    GeoPoint mGeoPoint = null ;
    /**
     * Minimum and maximum latitude and longitude coordinates to calculate latitude
     * and longitude spans.
     */
    int minLongitude = 0, maxLongitude=0, maxLatitude = 0 ,minLatitude = 0;
    /**
     * Index of the pin currently shown by the prev/next buttons. It wraps at both ends and is also
     * the pin removed when a balloon image is long-pressed from those buttons.
     */
    private int mNavIndex = 0 ;
    /**
     * Initial selection of the unknown-location strip, applied at the end of onCreate.
     */
    public int mScrollToPosition = 0 ;
    private RelativeLayout mNavBarLayout ;
    private RelativeLayout mMapZoomCntrl ;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private ImageView mZoomInBtn ;
    private ImageView mZoomOutBtn ;
    /**
     * Handler message codes. The first hides the navigation bar, the second hides the zoom bar,
     * each sent with a 3000 ms delay.
     */
    private final static int sToggleNavControls = 1;
    private final static int sToggleZoomControls = 2;
    private Handler mHandler;
    private GestureDetector mGestureDetector;
    private ProgressDialog mProgressDialog;
    private Gallery mUnknownLocGallery;
    private LinearLayout mUnknownLocGalleryStrip;
    /**
     * Local media whose latitude or longitude is NULL, ordered by datetaken. It is opened in
     * onCreate, requeried after each local drop and closed in onDestroy.
     */
    private Cursor mUnkownLocCursor;
    protected UnkownLocationImageAdapter mUnkownLocationImageAdapter;
    /**
     * Set by whichever long-press started the current drag, and read by pinLocation when the drag
     * is dropped.
     */
    private long mSelectedItemId;
	private String mSelected_mime_type;

	public MediaCursorHelper mediaCursorHelper;
	private int mContentLocation ; //can be localMedia or Online media
	private int mAlbumID ;
	private int mLongClickPosition;
	/**
	 * True while a floating copy is attached and dragImage should react to events. dragImage
	 * clears it on every event and sets it again only for down and move.
	 */
	boolean mDragOn ;
	private WindowManager.LayoutParams mWindowParams;
	private WindowManager mWindowManager ;
	/**
	 * Raw screen position and event time of the last drag event, used to detect the finger being
	 * held still.
	 */
	long mLastEvTime;
	int mLastEvX,mLastEvY;
	RelativeLayout mDragView ;
	/**
	 * Media id from the intent, -1 when absent. A positive value selects showSinglePin and the
	 * strip position to scroll to.
	 */
	long mShowSingleItem ;
	private String mSinglePinMimeType ;
	/**
	 * True means the street map is the current mode. It is read from preferences in onCreate and
	 * decides which of the satellite/map menu items is offered.
	 */
	private boolean mMapViewVisible = true ;
	private static final String MAP_VIEW_VISIBILITY	= "MAP_VIEW_VISIBILITY";
    private static final int SHOW_ALL_IMAGES = -1 ;
    /**
     * Online only. Filled by loadOnlineMediaInfo; entry 0 supplies the stored coordinates and
     * receives the new ones after a drop, and saveOnlineMediaInfo walks every entry.
     */
    ArrayList<EditMediaInfo.MediaInfo> infolist;
    /**
     * Both specs are built from the same intent. position on imageGroupSpec selects the item in
     * mediaCursorHelper, while imageGroup supplies the provider user id and album id.
     */
    private ImageGroupSpec imageGroupSpec;
    ImageGroupSpec imageGroup;
	/**
	 * Set by loadOnlineMediaInfo from the item's mime type. It selects the small media URI for
	 * video and the large URI (small as fallback) for images.
	 */
	public boolean isVideo = false;
    /**
     * Local media id of the online item, passed into every online bitmap request and used to look
     * up the item's shared copies.
     */
    String localMediaId ;
    private static final String TAG 	= BGUtils.getCGTag("CGMapEdtVw");
    /**
     * Columns for populateWithAllGeoTaggedImage, read from the visual media table that holds both
     * images and videos.
     */
    private static final String[] PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE =
        new String []{ "_id",
	        "date_added",
	        "date_modified",
	        "datetaken",
	        "mime_type",
	        "_data",
	        "latitude",
	        "longitude",
	        "_size",
	        "title",
            "description",
            "location"
        };

    MenuInflater menuInflater;
    protected BitmapRequester mBitmapRequester;
	protected LRUBitmapCache mBitmapCache = null;
	public boolean zoomMap=false;

    /**
     * Filled on the worker thread. It is added to mMapOverlays on the UI thread only when it holds
     * items after loading, or when the first pin is dropped into an empty one.
     */
    private CGMapviewOverlay mItemizedMapViewOverlay = null ;
    /**
     * Worker of the most recent drop, interrupted in onDestroy.
     */
    private Thread tPinLocation ;

    @Override
    public void onCreate(Bundle icicle) {
        // Sets up views, the strip, the population thread, all button and gesture listeners, and
        // the handler that hides the bars.
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cg_mapeditview_main);
        // Same private preference file that updatePreferenceSetting writes, keyed by TAG.
        final SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
        if(settings != null)
			mMapViewVisible = settings.getBoolean(MAP_VIEW_VISIBILITY, true);
        Intent intent = getIntent();
        imageGroupSpec=new ImageGroupSpec(intent);

        // -1 when the extra is absent. A positive id makes the worker load that album's images and
        // videos.
        mAlbumID = intent.getIntExtra("com.motorola.cgallery.albumId", -1);

        if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "OnCreate :: Receieved AlbumID=", mAlbumID);

        // Stored in a long field but read as an int extra, so callers must put an int.
        mShowSingleItem = intent.getIntExtra("com.motorola.cgallery.mediaId", -1); // ShowDetail and ViewImage put an int
        if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "OnCreate :: Receieved mediaID=", mShowSingleItem);
        mSinglePinMimeType = intent.getStringExtra( "com.motorola.cgallery.mimeType" );
        if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "OnCreate :: Receieved mime type=", mSinglePinMimeType);
        // Anything other than an explicit online location takes the local path below.
        mContentLocation = intent.getIntExtra("com.motorola.cgallery.contentLocation", GlobalConfig.CONTENT_LOCATION_LOCAL) ;
        mapView = (MapView)findViewById(R.id.cgmapview );
        mMapCtrller = mapView.getController();
        mMapOverlays = mapView.getOverlays() ;
        mMarker = this.getResources().getDrawable(R.drawable.ic_location_sm);
        // One overlay holds every pin. Its markers are drawn with their bottom centre on the
        // point, and the context lets it inflate balloons.
        mItemizedMapViewOverlay  = new CGMapviewOverlay(mMarker, mapView.getContext());
        // Shown before any querying starts. It is dismissed and nulled in the worker's UI step,
        // and populateWithAllGeoTaggedImage sets its maximum and advances it.
        mProgressDialog = new ProgressDialog(mapView.getContext());
        mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        mProgressDialog.setMessage(getText(R.string.progress_msg));
        mProgressDialog.show();
        mProgressDialog.setProgress( 10 );
        // Strip columns. mini_thumb_magic and orientation are passed into the bitmap requests so
        // thumbnails can be fetched and rotated.
        String[] proj = {
        		"_id"
        		, "mime_type"
        		, "datetaken"
        		, "_data"
                , "mini_thumb_magic"
                , "orientation"
                } ;
        String typeWhere="";
        int i=0;
        int countUnknownMedia = 0;
        // Picks rows missing either coordinate; these are the items the user can drag onto the
        // map.
        typeWhere="( latitude is NULL or longitude is NULL)";
        mBitmapCache = BGUtils.getBitmapCache(this);
        if(mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL){
            // Local path: the unknown-location cursor stays open for the activity's lifetime
            // because the strip adapter reads it on every getView.
            mUnkownLocCursor = getContentResolver().query(MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI, proj, typeWhere, null, "datetaken");
			column_index = mUnkownLocCursor.getColumnIndexOrThrow("_id");
			mimeColmnIndex = mUnkownLocCursor.getColumnIndexOrThrow("mime_type");
	    	orienIndex = mUnkownLocCursor.getColumnIndexOrThrow("orientation");
      		dataIndex = mUnkownLocCursor.getColumnIndexOrThrow("_data");
            magicIndex = mUnkownLocCursor.getColumnIndexOrThrow("mini_thumb_magic");
	    	countUnknownMedia = mUnkownLocCursor.getCount();
            // When a single item was requested, its row position becomes the strip selection. The
            // scan runs to the end, so the last match wins, and an item that already has
            // coordinates leaves the position at 0.
            if( mShowSingleItem > 0 ) {
		    	for ( i = 0; i < countUnknownMedia ; i++ ) {
		    		 mUnkownLocCursor.moveToPosition(i);
		    		 if( mShowSingleItem == mUnkownLocCursor.getLong(column_index) ){
		    			mScrollToPosition = i ;
		    		 }
		    	}
		    } else {
		        // Without a single item, the start position depends on rotation and count. For
		        // example, 10 items in a rotated display give 6; 4 items in any rotation skip the
		        // first test and give 4; 3 items leave 0.
		        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	            Display display = wm.getDefaultDisplay();
                if ( display.getRotation() > 0  	&&
	     	          countUnknownMedia > 5) {
	            	mScrollToPosition = 6 ;
	            } else if ( countUnknownMedia > 3 ) {
	 	           mScrollToPosition = 4 ;
		    	}
	         }
            if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "Gallery map init:", typeWhere, "unknow loc count=", countUnknownMedia );
	         // The strip and its adapter are set up only when at least one local item lacks a
	         // location. countUnknownMedia stays 0 on the online path, so the local long-click
	         // listener below is never attached there.
	         if ( countUnknownMedia > 0 ) {
	         mUnknownLocGallery = (Gallery)findViewById(R.id.unknownLocationGallery);
	         mUnknownLocGalleryStrip = (LinearLayout)findViewById(R.id.unknownLocationGalleryStrip);
	         if(mUnknownLocGallery != null && mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL ){
	             mUnkownLocationImageAdapter = new UnkownLocationImageAdapter(this);
	             mUnknownLocGallery.setAdapter( mUnkownLocationImageAdapter );
	             mUnknownLocGalleryStrip.setVisibility(View.VISIBLE);

	             if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "Gallery adapter set" );
	         } else {
	             if( Logger.isLoggable(TAG, Log.DEBUG) )  Logger.d(TAG, "Gallery view NULL");
	         }
	       }
         } else if(mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
            	if (Logger.isLoggable(TAG, Log.DEBUG))  Logger.v(TAG, "Entered onCreate for onlineMedia" );
            	imageGroup=new ImageGroupSpec(intent);
                // A null helper or one with no rows shows a toast and calls finish().
                mediaCursorHelper = ImageGroupSpecCursor.create(intent,this);
                if ( mediaCursorHelper == null ) {
            	    Toast.makeText(this, R.string.media_can_not_edit, Toast.LENGTH_SHORT).show();
            		if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG , "No mediaCursorHelper was created -- . Do we need to expand our set of cursor helpers?");
            		finish();
            	} else if (mediaCursorHelper.getCount()==0) {
            		Toast.makeText(this, R.string.media_can_not_edit, Toast.LENGTH_SHORT).show();
            		if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG ,
                        "mediaCursorHelper had a count of 0 nothing to do!  " +
                        "Caller should check for valid intent extras.");
            		mediaCursorHelper.closeCursor();
            		finish();
            	}
            	mUnknownLocGallery = (Gallery)findViewById(R.id.unknownLocationGallery);
 	            mUnknownLocGalleryStrip = (LinearLayout)findViewById(R.id.unknownLocationGalleryStrip);
            	// loadOnlineMediaInfo fills this list. Any exception there, including get(0) on an
            	// empty list, shows a toast and finishes with an early return.
            	infolist = new ArrayList<EditMediaInfo.MediaInfo>() ;

            	try
            	{
            		if(Logger.isLoggable(TAG, Log.DEBUG))  Logger.v(TAG, "entered Try  LoadMedia Info new function ");
            	loadOnlineMediaInfo(infolist);
                EditMediaInfo.MediaInfo info = infolist.get(0);

            	}
                catch(Exception e)
            	{
            		Toast.makeText(this, R.string.no_information_available_item, Toast.LENGTH_SHORT).show();
            		if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "Can't load media information", e);
                  finish();
                  return;

            	}
            	// Entry 0 describes the item being placed.
            	EditMediaInfo.MediaInfo info = infolist.get(0);

            	 // Stored coordinates are strings in degrees and are converted to microdegrees,
            	 // e.g. "12.5" becomes 12500000. With both axes non-zero they seed the bounds and
            	 // the strip is hidden, since the item already has a location.
            	 if(info.latitude!=null && info.longitude!=null)
            	        	   {
            		            	 int lat = (int)(Double.parseDouble(info.latitude)*1E6);
            					     int lon = (int)(Double.parseDouble(info.longitude)*1E6);
   		             				 if(lat!=0 && lon!=0)
   		                 {
   			                			maxLatitude = lat;
   			                			minLatitude = lat;
   			                            maxLongitude = lon;
   			                            minLongitude = lon;
   			                            if(Logger.isLoggable(TAG,Log.DEBUG)) Logger.v(TAG,"lat :" +lat+ "long :" +lon+"seeting strip to invisible");
   			                			mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
   		                 }
   							}

            	else if(mUnknownLocGallery != null){

 	             mUnkownLocationImageAdapter = new UnkownLocationImageAdapter(this);
 	             mUnknownLocGallery.setAdapter( mUnkownLocationImageAdapter );
 	             mUnknownLocGalleryStrip.setVisibility(View.VISIBLE);

 	             if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "Gallery adapter set" );

            	}
          	   mBitmapCache = BGUtils.getBitmapCache(this);

     }

        // Runs on a worker thread. The source of pins is chosen by priority: album id, then single
        // local item, then online item, else every geotagged item. The two single-item cases set
        // zoomMap for a close fixed zoom.
        final Runnable testRunnable = new Runnable()
	    {
	        public void run()
	        {
	        	if (mAlbumID > 0) {
        	  		populateImageItemsFromAlbumID( mAlbumID );
        	  		populateVideoItemsFromAlbumID( mAlbumID );
        	  	} else if (mShowSingleItem > 0) {
        	  		zoomMap=true;
        	  		showSinglePin();
        	  	} else if(GlobalConfig.CONTENT_LOCATION_LOCAL != mContentLocation){

        	  		zoomMap=true;
 	      	         	showSinglePinOnline();
        	  	}
            	 else {
        	  			populateWithAllGeoTaggedImage();
            	}

	            // View and overlay changes must happen on the UI thread, so the result is applied
	            // here after all pins and bounds have been written by the worker.
	            runOnUiThread( new Runnable() {
	                public void run() {
	                	// Adding an empty overlay is skipped. In that case a toast reports that
	                	// the media has no location, and the dialog is dismissed either way.
	                	if ( mItemizedMapViewOverlay.size() > 0 ) {
	                		mMapOverlays.add( mItemizedMapViewOverlay );
	                		if(mProgressDialog !=null){
	                        		mProgressDialog.dismiss();
	                        		mProgressDialog = null ;
	                		}

	                	} else {
	                		if(mProgressDialog !=null){
                        		mProgressDialog.dismiss();
                        		mProgressDialog = null ;
	                		}
	                		Toast.makeText(mapView.getContext(), R.string.location_unavailable_in_media, Toast.LENGTH_SHORT).show();
	                	}
	                	  if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "maxLat=", maxLatitude,
	               				   "minLat=", minLatitude,
	               				   "maxLo=", maxLongitude ,
	               				  "minLo=", minLongitude);
	                      // Both max fields being zero is treated as no location and leaves a wide
	                      // zoom of 2. Otherwise the span fits the bounds and the centre is their
	                      // midpoint, e.g. latitudes 10000000 and 12000000 give a span of 2000000
	                      // and a centre of 11000000.
	                      if ( maxLatitude !=0 && maxLongitude !=0 ) {

                            mMapCtrller.zoomToSpan(maxLatitude - minLatitude, maxLongitude - minLongitude);
                            mMapCtrller.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
                            // A multi-pin fit moves one level closer than zoomToSpan chose, while
                            // a single pin uses fixed level 16.
                            if(!zoomMap){

                            final int zoomLevel = mapView.getZoomLevel();
                            mMapCtrller.setZoom(zoomLevel+1);


                            }
                            if(zoomMap){
                            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "zoomMap is set to true");
                            mMapCtrller.setZoom(16);
                            mapView.setEnabled(true);
                            }
	                      } else {
	                    	  mMapCtrller.setZoom(2);
	                      }
	                }
	            });
	        }
     }   ;
	    // The worker runs concurrently with the listener setup below, so pins may not exist yet
	    // when the buttons are wired.
	    new Thread(testRunnable).start();
    // Online long-press on the single strip thumbnail. It always uses imageGroupSpec.position
    // rather than the pressed position, because the strip holds only that item.
    if(mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE && mediaCursorHelper.getCount()>0){
      mUnknownLocGallery.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
	              if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.i(TAG, "onItemLongClick()::position=", position);
	              mLongClickPosition = position ;
	              LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              View mReturnView = mLayoutInflater.inflate(R.layout.cg_mapview_floating_imageview, null, false);
	              // Detaches any earlier floating copy before mDragView is replaced. Without this,
	              // an old window would stay attached with no reference left to remove it.
	              removeDragView();
	              mDragView = (RelativeLayout)mReturnView.findViewById(R.id.cgMapviewFloatingImageView);
	              ImageView image = (ImageView)mReturnView.findViewById(R.id.floatingPic);
	              int[] start_location = new int[2];
	     		  // The online adapter reports position + 1 as the id, so the single item gives 1.
	     		  mSelectedItemId = mUnknownLocGallery.getAdapter().getItemId(position) ;
	     		  if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, mSelectedItemId, "==", id);
	     			  // The adapter reports one item, so this compares the pressed index with the
	     			  // helper's row count; a position past it just hides the unattached drag
	     			  // view.
	     			  if( position >= mediaCursorHelper.getCount() ) {
	     				 mDragView.setVisibility(View.GONE);
	     			  }else{
	     				  Uri fileUri;
	     	            if (isVideo) {
	     	            	fileUri = getMediaSmallUriForPosition(imageGroupSpec.position);
	     	            } else {
	     	            	fileUri = getMediaLargeUriForPosition(imageGroupSpec.position);
	     	                if (fileUri == null) {
	     	                    fileUri = getMediaSmallUriForPosition(imageGroupSpec.position);
	     	                }
	     	            }
	     	            String provider  = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getProvider(imageGroupSpec.position);
 		           		long remoteKey = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getRemoteKey(imageGroupSpec.position);
						// Low-resolution online request keyed by the item's media URI, provider
						// and remote key. getBitmap may return null when the image is not cached,
						// and a placeholder is used then.
						BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
					    		1,
						    	null,
						    	null,
						    	0L,
						    	0,
						    	fileUri == null ? null : fileUri.toString(),
					    		provider,
					    		null,
					    		localMediaId,
						    	CGMapEditView.this,
						    	BitmapRequest.Resolution.LOW_RES,
						    	BitmapRequest.Type.ONLINE,
						    	false,
						    	true,
						    	0,
						    	remoteKey
						    	);
                        Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
                        if (bitmap != null)
 							image.setImageBitmap(bitmap);
					    else
 							image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_photo_small));

		     			  	// The pressed thumbnail is hidden and the copy is placed in its own
		     			  	// window 50 px up and left of the thumbnail. For a thumbnail at (300,
		     			  	// 900) the 200 by 200 window starts at (250, 850).
		     			  	v.getLocationOnScreen(start_location);
		     			  	v.setVisibility(View.GONE);
		     			  	mUnknownLocGallery.invalidate() ;
		              		image.setVisibility(View.VISIBLE);
		     			    final WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
		     			    layoutparams.height = 200;
		     			    layoutparams.width = 200;
		     			    layoutparams.x = start_location[0]-50;
		     			    layoutparams.y = start_location[1]-50;
		     			    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
		     			    // The window takes no input focus, keeps the screen on while shown,
		     			    // and is laid out in full-screen coordinates, so the raw event
		     			    // coordinates dragImage uses map straight to its position.
		     			    layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		     					                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		     					                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		     				layoutparams.windowAnimations = 0;
		     				layoutparams.format = PixelFormat.TRANSLUCENT;
		     				if (mWindowManager == null)
		     					mWindowManager = (WindowManager )getSystemService("window");
		     				mWindowManager.addView(mDragView, layoutparams);
		     				// Arms dragImage. Hiding the strip clears the bottom of the screen so
		     				// the drop lands on the map.
		     				mDragOn = true;
		     				mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
	     			  }
				return true;

			}


      });
  }
   // Local long-press on a strip thumbnail. It reads the pressed row from the shared cursor, so
   // the row's values are read right after the move and before any other code can move it.
   if(countUnknownMedia > 0 ) {
		 mUnknownLocGallery.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

	  			@Override
	  			public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
	              if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.i(TAG, "onItemLongClick()::position=", position);
	              mLongClickPosition = position ;
	              LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	              View mReturnView = mLayoutInflater.inflate(R.layout.cg_mapview_floating_imageview, null, false);
	              removeDragView();
	              mDragView = (RelativeLayout)mReturnView.findViewById(R.id.cgMapviewFloatingImageView);
	              ImageView image = (ImageView)mReturnView.findViewById(R.id.floatingPic);
	              int[] start_location = new int[2];
	     		  mSelectedItemId = mUnknownLocGallery.getAdapter().getItemId(position) ;
	     		  if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, mSelectedItemId, "==", id);
	     			  // Guards against a position past the cursor's end, for example after a
	     			  // requery removed the item that was just placed.
	     			  if( position >= mUnkownLocCursor.getCount() ) {
	     				 mDragView.setVisibility(View.GONE);
	     			  }else{
	     				  mUnkownLocCursor.moveToPosition(position) ;
	     				 mSelected_mime_type = mUnkownLocCursor.getString( mimeColmnIndex ) ;
	         			getContentResolver();
	         			BitmapFactory.Options mOptions = new BitmapFactory.Options()  ;
	         			mOptions.outHeight = 150;
	         			mOptions.outWidth = 150;
	         			Uri localUri = null;
	         			// The mime prefix picks the MediaStore base URI for the thumbnail request;
	         			// the id is appended to it below.
	         			if(mSelected_mime_type.startsWith("image")) {
	         			 	localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI ;
	         			} else if(mSelected_mime_type.startsWith("video")){
	         				localUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI ;
	         			}
	         			     // Same request shape as the strip adapter uses for this row, so the
	         			     // cached thumbnail shown in the strip is normally reused.
	         			     BitmapRequest request = SimpleBitmapRequest.obtainWithData(position,
	           	       	         ContentUris.withAppendedId(localUri, mSelectedItemId),
	           	       	         mUnkownLocCursor.getString(dataIndex),
	           	       	         mUnkownLocCursor.getLong(magicIndex),
		           	       	         mUnkownLocCursor.getInt(orienIndex),
                                     null,
                                     null,
                                     null,
                                     null,
     	                         CGMapEditView.this,
     	                         BitmapRequest.Resolution.LOW_RES,
     	                         BitmapRequest.Type.MEDIASTORE_DB,
     	                         false,
     	                         true,
                                 mUnkownLocCursor.getInt(orienIndex)
     	                         );
                                 Bitmap thumbBitmap = mBitmapCache.getBitmap(request);
                                 // A cache miss falls back to the placeholder for images or for
                                 // videos.
                                 if(thumbBitmap == null ) {
                    				if(mSelected_mime_type.startsWith("image")){
                    					thumbBitmap  = mBitmapCache.getDefaultBitmapFromResource(getResources(),R.drawable.empty_photo_small);
                    				}
                    				else if(mSelected_mime_type.startsWith("video")){
                    					thumbBitmap  = mBitmapCache.getDefaultBitmapFromResource(getResources(),R.drawable.empty_video_small);
                    				}
                				}

		     			  	image.setImageBitmap(thumbBitmap);
		     			  	// Places the copy in its own window exactly as the online listener
		     			  	// does: 200 by 200, offset 50 px up and left of the thumbnail.
		     			  	v.getLocationOnScreen(start_location);
		     			  	v.setVisibility(View.GONE);
		     			  	mUnknownLocGallery.invalidate() ;
		              		image.setVisibility(View.VISIBLE);
		     			    final WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
		     			    layoutparams.height = 200;
		     			    layoutparams.width = 200;
		     			    layoutparams.x = start_location[0]-50;
		     			    layoutparams.y = start_location[1]-50;
		     			    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
		     			    layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		     					                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		     					                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		     				layoutparams.windowAnimations = 0;
		     				layoutparams.format = PixelFormat.TRANSLUCENT;
		     				if (mWindowManager == null)
		     					mWindowManager = (WindowManager )getSystemService("window");
		     				mWindowManager.addView(mDragView, layoutparams);
		     				mDragOn = true;
		     				mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
	     			  }
				return true;

			}


	    });
   Logger.d(TAG, "Scroll to:", mScrollToPosition );
   // Applies the start position chosen earlier, for example 4 when four or more items are present.
   mUnknownLocGallery.setSelection( mScrollToPosition  ) ;
   }
	     mNavBarLayout = (RelativeLayout) findViewById( R.id.map_nav_buttonbar );
	     mPrevButton = (ImageView) findViewById(R.id.nav_prev_button);
	     mNextButton = (ImageView) findViewById(R.id.nav_next_button);
         // Online content has only one item, so the prev/next bar stays hidden.
         if(mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE)
           {
	    	 mNavBarLayout.setVisibility(View.INVISIBLE);
	       }

	     // Steps to the next pin and opens its balloon. With no pin focused and mNavIndex 0 of 3
	     // pins, the index becomes 1; from index 2 it wraps to 0.
	     mNextButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                if ( CGMapEditView.this.mapView.getOverlays().size() > 0 ) {
		                int index = ((CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0)).getLastFocusedIndex();

		                // When the focused pin is the current index, the index is stepped once
		                // before the usual step below, so both steps apply.
		                if ( index == mNavIndex ) {
		                	mNavIndex++;
		                }
		                if ( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "index=", index, " mNav=", mNavIndex );
		                 if (mNavIndex < ((CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0)).size()-1) {
		                	mNavIndex++;
		                } else {

		                	mNavIndex = 0 ;
		                }
		                if ( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "index=", index, " mNav=", mNavIndex );

		                index =  mNavIndex ;
		                // Pins are read from overlay 0, which is mItemizedMapViewOverlay.
		                final OverlayItem item = ((CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0)).getItem( index );

		                // Any balloon already shown is found by its layout id and removed, so at
		                // most one balloon is on the map.
		                RelativeLayout ll = ((RelativeLayout)findViewById( R.id.mapBaloonRel ));
		                if( ll != null ){
		                	ll.setVisibility( View.GONE );
		                	CGMapEditView.this.mapView.removeView( ll );
		                } else {
		                	if( Logger.isLoggable(TAG, Log.DEBUG)  )
		                		Logger.d(TAG, "Layout not found" );
		                }
		                // The balloon is anchored at the pin point and raised by the marker's
		                // height so it sits above the marker instead of covering it.
		                MapView.LayoutParams lp = new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								item.getPoint(),
								0,
								-mMarker.getIntrinsicHeight(),
								MapView.LayoutParams.BOTTOM_CENTER);
		                LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
						ll = ( RelativeLayout ) inflater.inflate( R.layout.map_baloon, null );
						final ImageView img = (ImageView)ll.findViewById( R.id.mapLocationImage ) ;
						ContentResolver cr = getContentResolver();
						Bitmap thumbBitmap = null ;
						BitmapFactory.Options mOptions = new BitmapFactory.Options()  ;
						mOptions.outHeight = img.getHeight();
						mOptions.outWidth = img.getWidth();
						// Local thumbnails come from MediaStore by item id; anything not starting
						// with image/ is read as a video thumbnail.
						if(((CGMapEditViewLocation)item).mMimeType.startsWith("image/")){
							thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, ((CGMapEditViewLocation)item).getId(),
						    		 MediaStore.Images.Thumbnails.MINI_KIND, mOptions) ;
						}
						else {
							thumbBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, ((CGMapEditViewLocation)item).getId(),
						    		 MediaStore.Video.Thumbnails.MINI_KIND, mOptions) ;
						}
						if ( img != null ){
				      img.setImageBitmap( thumbBitmap);
			   	      // Tapping the balloon image opens images in ViewSingleImage and videos
			   	      // through a plain VIEW intent.
			   	      img.setOnClickListener(new View.OnClickListener() {
	                      boolean isImage = (((CGMapEditViewLocation)item).mMimeType.startsWith("image/") );
	                      public void onClick(View v) {
	                	      if( Logger.isLoggable(TAG, Log.DEBUG)  )
	                		      Logger.d(TAG, "launch full view" );
	               	        if (isImage){
	               	          Uri imgUri = ContentUris.withAppendedId(MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI,((CGMapEditViewLocation)item).getId());
	  		                Intent intent = new Intent ("android.intent.action.VIEW",imgUri);
	                        intent.setClass(mapView.getContext(), ViewSingleImage.class );
	  		                startActivity(intent);
	               	        } else {
	               	        Uri vidUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,((CGMapEditViewLocation)item).getId());
		  		                Intent intent = new Intent ("android.intent.action.VIEW",vidUri);
		  		                startActivity(intent);
	               	        }
	                      }
	                  });
						}
		                // Long-pressing the balloon image starts a drag. The balloon's drawable is
		                // copied into a floating window 10 px up and left of the image, the
		                // balloon is hidden, and the item's id and mime type are recorded for
		                // pinLocation.
		                img.setOnLongClickListener( new View.OnLongClickListener() {
		    				public boolean onLongClick(View v) {
		    					if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "bubble image received long click");
		    					LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    				View mReturnView = mLayoutInflater.inflate(R.layout.cg_mapview_floating_imageview, null, false);
			    				removeDragView();
			    				mDragView = (RelativeLayout)mReturnView.findViewById(R.id.cgMapviewFloatingImageView);
		    					ImageView image = (ImageView)mReturnView.findViewById(R.id.floatingPic);
		    					image.setImageDrawable(((ImageView)v).getDrawable() );
		    					int[] start_location = new int[2];
		    					v.getLocationOnScreen(start_location);
		    			    	((View) v.getParent()).setVisibility(View.GONE);
		    			    	image.setVisibility(View.VISIBLE);
			    			    final WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
			    			    layoutparams.height = 200;
			    			    layoutparams.width = 200;
			    			    layoutparams.x = start_location[0]-10;
			    			    layoutparams.y = start_location[1]-10;
			    			    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
			    			    layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			    					                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			    					                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			    				layoutparams.windowAnimations = 0;
			    				layoutparams.format = PixelFormat.TRANSLUCENT;
			    				if (mWindowManager == null)
			    					mWindowManager = (WindowManager )getSystemService("window");
			    				mWindowManager.addView(mDragView, layoutparams);
			    				mSelectedItemId = ((CGMapEditViewLocation)item).getId();
			    				mSelected_mime_type = ((CGMapEditViewLocation)item).mMimeType ;
			    				mDragOn = true;
			    				boolean result = false ;
			    				// With no overlay the long press is not consumed, though the
			    				// floating copy has already been attached.
			    				if ( CGMapEditView.this.mapView.getOverlays().size() <= 0 )
			     					 return result  ;

			     				 CGMapviewOverlay mapItemOverlay =  (CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0);
			     				 // The pin at mNavIndex is removed so that a drop can re-add the
			     				 // item at its new point; focus is cleared because the removed
			     				 // item may have been the focused one.
			     				 mapItemOverlay.removeItem( mNavIndex );
			     				 mapItemOverlay.setLastFocusedIndex( -1 );
									result = true ;
		                     return result;
		    				}
		    			  });

		    				// Touches on the balloon image go to dragImage. Returning false lets
		    				// the view's own long-press detection still run.
		    				img.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
		    				  if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "bubble onTouch");
		    					dragImage(event);
		    					return false;
		    			    }
		    			});
		                ll.setVisibility(View.VISIBLE);
						CGMapEditView.this.mapView.addView( ll, lp );
						CGMapEditView.this.mapView.getController().animateTo(item.getPoint());
		                // Pending hides are cleared first so the navigation bar stays visible for
		                // a full 3 s after this press.
		                mHandler.removeMessages(sToggleNavControls);
						mHandler.sendEmptyMessageDelayed(sToggleNavControls, 3000);

		                }

		            }
		 });
	    // Mirror of the next button. From index 0 it wraps to the last pin; with 3 pins that is 2.
	    mPrevButton.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                if ( CGMapEditView.this.mapView.getOverlays().size() > 0 ) {
		                int index = ((CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0)).getLastFocusedIndex();

		                if ( index == mNavIndex ) {
		                	mNavIndex--;
		                }
		                if ( mNavIndex  > 0) {
		                	mNavIndex--;
		                } else {
		                	mNavIndex = ((CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0)).size()-1;
		                }
		                index =  mNavIndex ;
		                final OverlayItem item = ((CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0)).getItem( index );

		                RelativeLayout ll = ((RelativeLayout)findViewById( R.id.mapBaloonRel ));
		                if( ll != null ){
		                	ll.setVisibility( View.GONE );
		                	CGMapEditView.this.mapView.removeView( ll );
		                } else {
		                	if( Logger.isLoggable(TAG, Log.DEBUG)  )
		                		Logger.d(TAG, "Layout not found" );
		                }
		                MapView.LayoutParams lp = new MapView.LayoutParams(
								MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT,
								item.getPoint(),
								0,
								-mMarker.getIntrinsicHeight(),
								MapView.LayoutParams.BOTTOM_CENTER);
		                LayoutInflater inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
						ll = ( RelativeLayout ) inflater.inflate( R.layout.map_baloon, null );
						final ImageView img = (ImageView)ll.findViewById( R.id.mapLocationImage ) ;
						ContentResolver cr = getContentResolver();
						Bitmap thumbBitmap = null ;
						BitmapFactory.Options mOptions = new BitmapFactory.Options()  ;
						mOptions.outHeight = img.getHeight();
						mOptions.outWidth = img.getWidth();
						if(((CGMapEditViewLocation)item).mMimeType.startsWith("image/")){
							thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, ((CGMapEditViewLocation)item).getId(),
						    		 MediaStore.Images.Thumbnails.MINI_KIND, mOptions) ;
						}
						else {
							thumbBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, ((CGMapEditViewLocation)item).getId(),
						    		 MediaStore.Video.Thumbnails.MINI_KIND, mOptions) ;
						}
						if ( img != null ){

					      img.setImageBitmap( thumbBitmap );
					   	   img.setOnClickListener(new View.OnClickListener() {
			                      boolean isImage = (((CGMapEditViewLocation)item).mMimeType.startsWith("image/") );
			                      public void onClick(View v) {
			                	      if( Logger.isLoggable(TAG, Log.DEBUG)  )
	                		              Logger.d(TAG, "launch full view" );

			                	      if(isImage){
			                		  Uri imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,((CGMapEditViewLocation)item).getId());
					  		          Intent intent = new Intent ("android.intent.action.VIEW",imgUri);
			                		  intent.setClass(mapView.getContext(), ViewSingleImage.class );
					  		          startActivity(intent);
					  		          }
					  		else {
			  		                Uri vidUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,((CGMapEditViewLocation)item).getId());
			  		                Intent intent = new Intent ("android.intent.action.VIEW",vidUri);
			  		                startActivity(intent);

					  		}
			                      }
			                  });
						}
						 img.setOnLongClickListener( new View.OnLongClickListener() {
			    				public boolean onLongClick(View v) {
			    					LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				    				View mReturnView = mLayoutInflater.inflate(R.layout.cg_mapview_floating_imageview, null, false);
				    				removeDragView();
				    				mDragView = (RelativeLayout)mReturnView.findViewById(R.id.cgMapviewFloatingImageView);
			    					ImageView image = (ImageView)mReturnView.findViewById(R.id.floatingPic);
			    					image.setImageDrawable(((ImageView)v).getDrawable() );
			    					int[] start_location = new int[2];
			    					v.getLocationOnScreen(start_location);
			    			    	((View) v.getParent()).setVisibility(View.GONE);
			    			    	image.setVisibility(View.VISIBLE);
				    			    final WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
				    			    layoutparams.height = 200;
				    			    layoutparams.width = 200;
				    			    layoutparams.x = start_location[0]-10;
				    			    layoutparams.y = start_location[1]-10;
				    			    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
				    			    layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				    					                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				    					                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				    				layoutparams.windowAnimations = 0;
				    				layoutparams.format = PixelFormat.TRANSLUCENT;
				    				if (mWindowManager == null)
				    					mWindowManager = (WindowManager )getSystemService("window");
				    				mWindowManager.addView(mDragView, layoutparams);
				    				mSelectedItemId = ((CGMapEditViewLocation)item).getId();
				    				mSelected_mime_type = ((CGMapEditViewLocation)item).mMimeType ;
				    				mDragOn = true;
				    				boolean result = false ;
				    				if ( CGMapEditView.this.mapView.getOverlays().size() <= 0 )
				     					 return result  ;

				     				 CGMapviewOverlay mapItemOverlay =  (CGMapviewOverlay)CGMapEditView.this.mapView.getOverlays().get(0);
				     				 mapItemOverlay.removeItem( mNavIndex );
				     				 mapItemOverlay.setLastFocusedIndex( -1 );
										result = true ;
			                     return result;
			    				}
			    			  });

			    			img.setOnTouchListener(new View.OnTouchListener() {
								public boolean onTouch(View v, MotionEvent event) {
			    					if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "bubble onTouch");
			    					dragImage(event);
			    					return false;
			    			    }
			    			});
		                ll.setVisibility(View.VISIBLE);
						CGMapEditView.this.mapView.addView( ll, lp );
						CGMapEditView.this.mapView.getController().animateTo(item.getPoint());
				        mHandler.removeMessages(sToggleNavControls);
						mHandler.sendEmptyMessageDelayed(sToggleNavControls, 3000);
		                }

		          }

	       });
	       // Feeds double taps on the map to onDoubleTap via onTouch; the activity replaces the
	       // listener's double-tap callbacks.
	       mGestureDetector = new GestureDetector( mapView.getContext(), new  MapDoubletapDetector() );
	       mGestureDetector.setOnDoubleTapListener( this );
	       mapView.setOnTouchListener(this)  ;
	       mMapZoomCntrl = (RelativeLayout) findViewById( R.id.map_zoom_buttonbar );
	       mZoomInBtn = (ImageView) findViewById( R.id.zoom_in_button );
	       mZoomOutBtn = (ImageView) findViewById( R.id.zoom_out_button );
	       // Zoom in disables itself at the maximum level and re-enables zoom out when leaving
	       // level 1; each press keeps the zoom bar up for another 3 s.
	       mZoomInBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	int zoomLevel = mapView.getZoomLevel();
	            	if ( zoomLevel >= mapView.getMaxZoomLevel() ) {
	            		mZoomInBtn.setEnabled( false );
	            	} else {
	            		if ( zoomLevel == 1 ) {
	            			mZoomOutBtn.setEnabled( true );
	            		}
	            		mMapCtrller.zoomIn();

	            	}
	            	mHandler.removeMessages(sToggleZoomControls);
					mHandler.sendEmptyMessageDelayed(sToggleZoomControls, 3000);
	            }
	      });
	       // Zoom out disables itself at level 1 or below and re-enables zoom in when leaving the
	       // maximum level.
	       mZoomOutBtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	int zoomLevel = CGMapEditView.this.mapView.getZoomLevel();
	            	if ( zoomLevel <= 1 ) {
	            		mZoomOutBtn.setEnabled( false );
	            	} else {
	            		if ( zoomLevel == mapView.getMaxZoomLevel() ) {
	            			mZoomInBtn.setEnabled( true );
	            		}

	            	mMapCtrller.zoomOut();
	            	}

	            	mHandler.removeMessages(sToggleZoomControls);
					mHandler.sendEmptyMessageDelayed(sToggleZoomControls, 3000);

	            }
	      });

	       // Assigned after the button listeners that use it. Those listeners run only on later UI
	       // events, by which time the handler exists.
	       mHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	 Logger.d(TAG, "Message is " + msg.what);

	                switch (msg.what) {
	                case sToggleNavControls:
	                    mNavBarLayout.setVisibility(View.INVISIBLE);
	                    break;
	                case sToggleZoomControls:
	                    mMapZoomCntrl.setVisibility(View.INVISIBLE);
	                    break;
	                default:
	                    break;
	                }
	            }
	       };
		// Both bars hide 3 s after the screen opens unless a touch or press reschedules them.
		mHandler.sendEmptyMessageDelayed(sToggleNavControls, 3000);
		mHandler.sendEmptyMessageDelayed(sToggleZoomControls, 3000);
	}

    /**
     * The show/hide unknown items toggle each other according to the strip's visibility. Online
     * items with both coordinates non-zero hide both, since there is nothing to place, and the
     * satellite/map pair offers only the mode not in use.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    // Local mode offers the toggle only when some local media lacks a location.
    if(  mUnknownLocGallery != null && GlobalConfig.CONTENT_LOCATION_LOCAL == mContentLocation && mUnkownLocCursor.getCount() > 0 ) {
       if( mUnknownLocGalleryStrip.getVisibility() != View.VISIBLE ) {
    	   menu.findItem(R.id.show_unknown).setVisible(true);
    	   menu.findItem(R.id.hide_unknown).setVisible(false);
       } else {
    	  menu.findItem(R.id.hide_unknown).setVisible(true);
    	   menu.findItem(R.id.show_unknown).setVisible(false);
       }
    } else if(  mUnknownLocGallery != null && GlobalConfig.CONTENT_LOCATION_ONLINE == mContentLocation && mediaCursorHelper.getCount()>0 ) {
        EditMediaInfo.MediaInfo info = infolist.get(0);

        if(info.latitude!=null && info.longitude!=null)
        {
	    // Same degree-to-microdegree test that onCreate used to decide whether the online item
	    // already has a location.
	    int lat = (int)(Double.parseDouble(info.latitude)*1E6);
	        int lon = (int)(Double.parseDouble(info.longitude)*1E6);
	        if(lat!=0 && lon!=0)
	        {
	        	menu.findItem(R.id.show_unknown).setVisible(false);
	        	menu.findItem(R.id.hide_unknown).setVisible(false);
	        }
	        else
	        {
	          if( mUnknownLocGalleryStrip.getVisibility() != View.VISIBLE )
	          {
	        	menu.findItem(R.id.show_unknown).setVisible(true);
	   	         menu.findItem(R.id.hide_unknown).setVisible(false);
	          }
	          else
	          {
	   	         menu.findItem(R.id.hide_unknown).setVisible(true);
	   	         menu.findItem(R.id.show_unknown).setVisible(false);
	          }
	         }
        }
        else
        {
      if( mUnknownLocGalleryStrip.getVisibility() != View.VISIBLE ) {
       	   menu.findItem(R.id.show_unknown).setVisible(true);
       	   menu.findItem(R.id.hide_unknown).setVisible(false);
          } else {
       	  menu.findItem(R.id.hide_unknown).setVisible(true);
       	   menu.findItem(R.id.show_unknown).setVisible(false);
          }
        }
    } else {
    	 menu.findItem(R.id.show_unknown).setVisible(false);
     	 menu.findItem(R.id.hide_unknown).setVisible(false);
    }
    if( mMapViewVisible ) {
    	menu.findItem(R.id.satellite_view).setVisible(true) ;
        menu.findItem(R.id.map_view).setVisible(false);
    } else {
    	menu.findItem(R.id.satellite_view).setVisible(false) ;
        menu.findItem(R.id.map_view).setVisible(true);
    }
    super.onPrepareOptionsMenu(menu);
    return true;
}

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation happens only on the first call, keyed on menuInflater being null.
        if (menuInflater == null) {
        	menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.single_item_context_menu_mapview_image, menu);
        }
        return true;
    }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.gallery_home:
            	final Intent i = new Intent (this, Dashboard.class);
			    startActivity(i);
			    break;
            // Satellite mode steps back 4 levels when within 4 of the maximum. With maximum 21 and
            // zoom 19 the map goes to 15. The choice is saved to preferences.
            case R.id.satellite_view:
				  mapView.setSatellite(true);
				  if( mapView.getZoomLevel() > mapView.getMaxZoomLevel() - 4  ) {
					  mMapCtrller.setZoom( mapView.getZoomLevel()-4 ) ;
				  }
				  mMapViewVisible = false;
				  updatePreferenceSetting();
                break;
            // Turns off satellite or street view, whichever is on, and saves the map mode.
            case R.id.map_view:
                if( mapView.isSatellite() ) {
                	  mapView.setSatellite(false) ;
                } else if( mapView.isStreetView() ){
              	  mapView.setStreetView(false) ;
                }
                mMapViewVisible = true;
                updatePreferenceSetting();
                break;
            case R.id.camerasettings:
			    BGUtils.launchSettings(this);
                break;
            case R.id.show_unknown:
            	mUnknownLocGalleryStrip.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_unknown:
            	mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

   private void updatePreferenceSetting() {

		final SharedPreferences settings = getSharedPreferences(TAG, MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(MAP_VIEW_VISIBILITY, mMapViewVisible);

		// apply() writes the preference asynchronously, without blocking the UI thread.
		editor.apply();
    }

    /**
     * Moves the floating copy and ends the drag. mDragOn is cleared on every event and set again
     * only for down and move, so an up, cancel or any other action ends the drag.
     */
    private void dragImage( MotionEvent event ) {
			    final int action = event.getAction() ;
			    if (Logger.isLoggable(TAG, Log.DEBUG))  Logger.i(TAG, "dragImage action=", action);
				final int x = (int)event.getRawX();
				final int y = (int)event.getRawY();
				final  long evTime = event.getEventTime() ;
	    		if ( mDragOn == false ) {

	    			if( Logger.isLoggable(TAG, Log.DEBUG) )
	    				Logger.i(TAG, "Drag in NOT on");
	    		}	else {
	    			mDragOn = false ;
	    			if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "turn mDragOn:", mDragOn ) ;

	    			// A release drops the item at the raw screen point, handled online or locally
	    			// by content location.
	    			if ( action == MotionEvent.ACTION_UP) {
	    				if( Logger.isLoggable(TAG, Log.DEBUG) )
	    					Logger.d(TAG, "Dragging Stopped");

	    				if(mContentLocation != GlobalConfig.CONTENT_LOCATION_LOCAL){
	    				    pinLocationOnline(x,y);
	    				}
	    				else
	    				{
	    					pinLocation(x,y);
	    				}

	    				// Zero marks the hold timer as unset, so the next move restarts it.
	    				mLastEvTime = 0 ;

	    			} else if ( action == MotionEvent.ACTION_DOWN ) {
	    						// A down records the start point and time and keeps the drag
	    						// armed.
	    						mLastEvX = x;
	    						mLastEvY = y;
	    						mLastEvTime = evTime ;
	    	    				if( Logger.isLoggable(TAG, Log.DEBUG) )
	    	    					Logger.d(TAG, "last initialized" );

	    					mDragOn = true;
	    			} else if ( action ==  MotionEvent.ACTION_CANCEL ) {
	    				if( Logger.isLoggable(TAG, Log.DEBUG) )
	    					Logger.d(TAG, "ACTION CANCELED");
	    			} else if ( action == MotionEvent.ACTION_MOVE) {
	    				if( Logger.isLoggable(TAG, Log.DEBUG) )
	    					Logger.i(TAG, "ACTION_MOVE");

	    				if( Logger.isLoggable(TAG, Log.DEBUG) ) {
	    				}

	    				if( Logger.isLoggable(TAG, Log.DEBUG) ) {
	    				}
	    				// These hold pixel differences between successive move events.
	    				int deltaLat,deltaLon ;
  				        deltaLat = x - mLastEvX ;
                        deltaLon = mLastEvY - y ;

                        // Holding the drag still for over two seconds recenters the map there
                        if ( Math.abs(deltaLat) < 1 && Math.abs(deltaLon) < 1 ) {
                        	// Only a move at exactly the same pixel more than 2000 ms after the
                        	// timer's start recenters the map; the timer then restarts so it fires
                        	// at most every 2 s while still held.
                        	if ( evTime - mLastEvTime >  2000 ) {
                        			GeoPoint p = mapView.getProjection().fromPixels( x, y );
                        			mMapCtrller.animateTo( p );
                        		    if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "ZOOM IN:x,y,T",x,",",y,",",evTime);
                        		    mLastEvTime = evTime ;
                        	}
                        }

  				        mLastEvY=y;
  				        mLastEvX=x;
                        // The first move after a down or release starts the hold timer.
                        if ( mLastEvTime == 0 ) {
                        	mLastEvTime = evTime ;
                        }
	    			    // The copy follows the finger as a 150 by 150 window centred on it. A
	    			    // finger at (400, 600) places it at (325, 525).
	    			    final WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
	    			    layoutparams.height = 150;
	    			    layoutparams.width = 150;
	    			    layoutparams.x = x-75;
	    			    layoutparams.y = y-75;
	    			    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
	    			    layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	    					                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
	    					                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	    				layoutparams.windowAnimations = 0;
	    				layoutparams.format = PixelFormat.TRANSLUCENT;

	    				// Needs mDragView attached and mWindowManager set, which every long-press
	    				// handler does before arming mDragOn.
	    				mWindowManager.updateViewLayout(mDragView, layoutparams) ;
	    				mDragOn = true ;
	       			} else {
	       				// Other actions keep the drag off; only ACTION_OUTSIDE is logged
	       				// separately.
	       				if ( action == MotionEvent.ACTION_OUTSIDE ) {
	       					if( Logger.isLoggable(TAG, Log.DEBUG) )
	    						Logger.d(TAG, "ACTION_OUTSIDE");
	       					mDragOn = false ;
	       				}
	       				if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.i(TAG, "DragImage == false" );
	       			}
	    		}
    	}
    /**
     * Attaches pView as a top-left anchored, non-focusable, translucent window of the given size
     * at (pX, pY), keeps its parameters in mWindowParams and arms mDragOn.
     */
    private void startDragging(View pView, int pWidth, int pHeight, final int pX, final int pY) {
		  	 if ( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.i(TAG, "startDragging()X=",  pX, " y=", pY, " w=", pWidth, " h=", pHeight);
		  	 mWindowParams = new WindowManager.LayoutParams();
		 	 mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
		 	 mWindowParams.x = pX;
		 	 mWindowParams.y = pY;
		 	 mDragOn = true;
		 	 mWindowParams.height = pHeight;
			 mWindowParams.width = pWidth;
			 mWindowParams.flags = (
			 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			 | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			 | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						);
			 mWindowParams.format = PixelFormat.TRANSLUCENT;
			 mWindowParams.windowAnimations = 0;

			if(mWindowManager==null)
				mWindowManager = (WindowManager)getSystemService("window");
			mWindowManager.addView(pView, mWindowParams);
	}

    /**
     * No routes are drawn on this map.
     */
    protected boolean isRouteDisplayed( ) {
    	return( false ) ;
    }
	 /**
	  * Adds one pin per geotagged video in the album; the album id is appended to the URI only
	  * when positive. Unlike the image pass it does not widen the bounds, so the fit comes from
	  * the images.
	  */
	 private void populateVideoItemsFromAlbumID( int albumID ) {
	    	String typeWhere = "";
	        // sqlEscapeString quotes the type value, and rows whose coordinates equal the text 0.0
	        // are excluded.
	        typeWhere = "media_type_uri="+DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.Video.TYPE) + " and (latitude != \"0.0\" and longitude != \"0.0\" )";

		    if( Logger.isLoggable( TAG, 3 ))  Logger.i(TAG, "typeWhere = ", typeWhere) ;

	        Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, "media");
	        ContentResolver cr = getContentResolver();
	        Cursor cursor  = cr.query( albumID > 0? ContentUris.withAppendedId(uri, albumID) : uri , VIDEO_ALBUM_INFO_PROJECTION, typeWhere, null, null);

	        int idColumnIndex = cursor.getColumnIndex("media_id");
	        cursor.getColumnIndex("_id");
	        int dataColumnIndex = cursor.getColumnIndex("_data");
	        int titleColumnIndex = cursor.getColumnIndex("album_title");
	        int descColumnIndex = cursor.getColumnIndex("description");
	        int mimeColIndex = cursor.getColumnIndex("mime_type");
	        int dateColumnIndex = cursor.getColumnIndex("datetaken");
	        int latColIndex = cursor.getColumnIndex("latitude");
	        int longColIndex = cursor.getColumnIndex("longitude");
	        if ( cursor == null ) {
	            if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG, "Cursor NULL returning");
	            return;
	        } else {
	            if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG, "cursor count:", cursor.getCount() );
	        	while ( cursor.moveToNext() ) {

	        		// Degrees from the row become microdegrees for GeoPoint, e.g. 48.1 becomes
	        		// 48100000.
	        		GeoPoint p = new GeoPoint(  (int)( cursor.getDouble(latColIndex)*1E6), (int)( cursor.getDouble(longColIndex)*1E6)  );

	        		if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG,
	        		"Geopoint=", p );

					CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
	        				p,
	        				cursor.getString(titleColumnIndex),
	        				cursor.getString(descColumnIndex),
				        	" ", //title for location
	              			cursor.getLong(dateColumnIndex),
	              			cursor.getString(dataColumnIndex),
	              			cursor.getLong(idColumnIndex),
	              			cursor.getString(mimeColIndex), null);
	              	mItemizedMapViewOverlay.addOverlay(overlayitem);
	        	}
            	cursor.close();
	        }
	    }
	 /**
	  * Adds one pin per geotagged image in the album and grows the bounds. The first row seeds min
	  * and max so that zero is never taken as a bound.
	  */
	 private void populateImageItemsFromAlbumID( int albumID ) {
     	String typeWhere = "";
        typeWhere = "media_type_uri="+DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.Image.TYPE) + " and (latitude != \"0.0\" and longitude != \"0.0\" )";

	    if( Logger.isLoggable( TAG, 3 ))  Logger.i(TAG, "typeWhere = ", typeWhere) ;

	    ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, "media");
        Cursor cursor = cr.query( albumID > 0? ContentUris.withAppendedId(uri, albumID) : uri , IMAGE_ALBUM_INFO_PROJECTION, typeWhere, null, null);
        int idColumnIndex = cursor.getColumnIndex("media_id");
        cursor.getColumnIndex("_id");
        cursor.getColumnIndex("album_cover_uri");
        cursor.getColumnIndex("album_cover_id");
        int dataColumnIndex = cursor.getColumnIndex("_data");
        int dateColumnIndex = cursor.getColumnIndex("datetaken");
        int latColIndex = cursor.getColumnIndex("latitude");
        int longColIndex = cursor.getColumnIndex("longitude");
        if ( cursor == null ) {
            if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG, "Cursor NULL returning");
            return;
        } else {
          // The cursor is moved to its first row before counting. An empty album closes the cursor
          // and returns, leaving the bounds untouched.
          cursor.moveToFirst() ;
          int numItems = cursor.getCount() ;
          if( numItems > 0 ) {
              if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG, "cursor count:", numItems );
          } else {
		      cursor.close();
		      return ;
         }
          int tmpLatitude = (int)( cursor.getDouble(latColIndex)*1E6);
          int tmpLongitude = (int)( cursor.getDouble(longColIndex)*1E6);
          maxLatitude = tmpLatitude ;
          minLatitude = tmpLatitude ;
          maxLongitude = tmpLongitude;
          minLongitude = tmpLongitude;
          do {
      		tmpLatitude = (int)( cursor.getDouble(latColIndex) * 1E6 );
      		tmpLongitude =  (int)( cursor.getDouble(longColIndex)*1E6) ;
      		GeoPoint p = new GeoPoint(  tmpLatitude , tmpLongitude );
            if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG,
	        		"Geopoint=", p );

            // Each row widens the box. After points at latitudes 10000000 and 12000000 the bounds
            // are 10000000 to 12000000.
            minLongitude = minLongitude > tmpLongitude ? tmpLongitude : minLongitude ;
            maxLongitude = maxLongitude < tmpLongitude ? tmpLongitude : maxLongitude ;
            minLatitude = minLatitude > tmpLatitude ? tmpLatitude : minLatitude ;
            maxLatitude = maxLatitude < tmpLatitude ? tmpLatitude : maxLatitude ;
            // The id comes from an integer column, so the clause holds only digits.
            String whereclause = "(_id =" + cursor.getInt(idColumnIndex) + ")";

            // A second query per row fetches title, description, location and mime type from the
            // image table; it is closed before the next row.
            Cursor imgCursor = cr.query( MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, IMAGE_INFO_PROJECTION, whereclause, null, null);
            imgCursor.moveToFirst() ;
            imgCursor.getColumnIndex("_id");
            int imgTitleColumnIndex = imgCursor.getColumnIndex("title");
            int imgDescColumnIndex = imgCursor.getColumnIndex("description");
            int imgMimeType = imgCursor.getColumnIndex("mime_type");
            int locationColumnIndex = imgCursor.getColumnIndex("location");
					    CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
	        				p,
	        				imgCursor.getString(imgTitleColumnIndex),
	        				imgCursor.getString(imgDescColumnIndex),
	        				imgCursor.getString(locationColumnIndex), //title for location
	              			cursor.getLong(dateColumnIndex),
	              			cursor.getString(dataColumnIndex),
	              			cursor.getLong(idColumnIndex),
	              			imgCursor.getString(imgMimeType), null);
	            mItemizedMapViewOverlay.addOverlay(overlayitem);
	            imgCursor.close() ;
          } while ( cursor.moveToNext() );
	        cursor.close();
	    }
	}
/**
 * This routine populates all geo-tagged items
 * into single MapView
 */
private void populateWithAllGeoTaggedImage() {
     // Rows whose coordinates equal the text 0.0 are skipped, and the rest come back ordered by
     // latitude then longitude.
     String whereClause = "(latitude != \"0.0\" and longitude != \"0.0\" )";
     ContentResolver cr = getContentResolver();
     Cursor cursor = cr.query(
    		 MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
    		 PROJECTION_ASSOCIATION_IMAGE_IN_VISUAL_MEDIA_TABLE,
             whereClause,
             null,
             "latitude,longitude");

     int idColumnIndex = cursor.getColumnIndex("_id");
     int titleColumnIndex = cursor.getColumnIndex("title");
     int descColumnIndex = cursor.getColumnIndex("description");
     int dateColumnIndex = cursor.getColumnIndex("datetaken");
     int locColumnIndex = cursor.getColumnIndex("location");
     int mimeColumnIndex = cursor.getColumnIndex("mime_type");
     int latColIndex = cursor.getColumnIndex("latitude");
     int longColIndex = cursor.getColumnIndex("longitude");
     final int numLoc = cursor.getCount() ;
     if ( numLoc > 0 ) {
    	  cursor.moveToFirst();
          // The progress maximum is the row count, set on the UI thread since the dialog is a
          // view.
          final int numQtr = numLoc/4 ;
          runOnUiThread( new Runnable() {
              public void run() {
                  if (mProgressDialog !=null) {
            	      mProgressDialog.setMax( numLoc );
                  }
              }
          });
          int count = 1 ;
          // The first row seeds min and max so that the comparisons below start from a real point.
          int tmpLatitude = (int)( cursor.getDouble(latColIndex)*1E6);
          int tmpLongitude = (int)( cursor.getDouble(longColIndex)*1E6);
          maxLatitude = tmpLatitude ;
          minLatitude = tmpLatitude ;
          maxLongitude = tmpLongitude;
          minLongitude = tmpLongitude;
          do {
        	  int int_Latitude = (int)( cursor.getDouble(latColIndex) * 1E6);
        	  int int_Longitude = (int)( cursor.getDouble(longColIndex)*1E6);
        	  GeoPoint p = new GeoPoint( int_Latitude , int_Longitude );
              if( Logger.isLoggable( TAG, Log.DEBUG))  Logger.d(TAG, "Geopoint=", p );

              minLongitude = minLongitude > int_Longitude? int_Longitude : minLongitude ;
              maxLongitude = maxLongitude < int_Longitude? int_Longitude : maxLongitude ;
              minLatitude = minLatitude > int_Latitude? int_Latitude : minLatitude ;
              maxLatitude = maxLatitude < int_Latitude? int_Latitude : maxLatitude ;
              // One pin per row with the row's title, description and location.
              CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
	        				p,
	        				cursor.getString(titleColumnIndex),
	        				cursor.getString(descColumnIndex),
	        				cursor.getString(locColumnIndex),
	        				cursor.getLong(dateColumnIndex),
	        				cursor.getString(titleColumnIndex),
	              			cursor.getLong(idColumnIndex),
	              			cursor.getString(mimeColumnIndex), null);
	           mItemizedMapViewOverlay.addOverlay(overlayitem);
	           // Advance the progress bar once per quarter of the items
	           if ( count++ > numQtr ) {
	               // With 10 rows numQtr is 2 and the bar rises by 2 after every third row. With
	               // fewer than 4 rows numQtr is 0 and each step adds nothing.
	               runOnUiThread( new Runnable() {
	                   public void run() {
	                       if (mProgressDialog !=null) {
 	                           mProgressDialog.incrementProgressBy(numQtr);
	                       }
	                   }
	               });
	               count = 1;
	           }
          } while ( cursor.moveToNext() );
          cursor.close();
     }  else  {
    	 cursor.close();
     }
 }

/**
 * Shows the one local item given by mShowSingleItem. When its stored coordinates have a zero axis,
 * a location is sought from its location name or the device's last known position.
 */
private void showSinglePin() {
	  boolean showPin = true;
	  final String whereClause = "(_id =" + mShowSingleItem + ")" ;
      ContentResolver cr = getContentResolver();
      Cursor cursor ;
      // Only the exact type image/jpeg selects the image table. Every other value, null included,
      // queries the video table.
      if ( "image/jpeg".equals( mSinglePinMimeType ) ) {
	      cursor = cr.query( MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, IMAGE_INFO_PROJECTION, whereClause, null, null);
      } else {
	      cursor = cr.query( MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, VIDEO_INFO_PROJECTION, whereClause, null, null);
      }
     int idColumnIndex = cursor.getColumnIndex("_id");
     int titleColumnIndex = cursor.getColumnIndex("title");
     int descColumnIndex = cursor.getColumnIndex("description");
     int dateColumnIndex = cursor.getColumnIndex("datetaken");
     int locColumnIndex = cursor.getColumnIndex("location");
     int mimeColumnIndex = cursor.getColumnIndex("mime_type");
     int latColIndex = cursor.getColumnIndex("latitude");
     int longColIndex = cursor.getColumnIndex("longitude");
     final int numLoc = cursor.getCount() ;
     if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "showSinglePin:", whereClause, numLoc );
     if ( numLoc > 0 ) {
     	cursor.moveToFirst();
    	String locationName = cursor.getString(locColumnIndex);
    	if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "Location=", locationName) ;
        // Min and max are set to the same point, so the UI fit centres on it with zero span.
        minLatitude = maxLatitude = (int)( cursor.getDouble(latColIndex)*1E6);
    	minLongitude = maxLongitude = (int)( cursor.getDouble(longColIndex)*1E6);
    	if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "minLat=", minLatitude, "minLong=", minLongitude) ;
    	//Now check we got the values
    	if ( minLatitude == 0 || minLongitude == 0 ){
        	// The pin is dropped unless the name lookup succeeds. The last-known branch only moves
        	// the bounds, so the map centres there without a pin.
        	showPin = false ;
    		try {
    			String locProvider ;
    			Location lastKnownloc ;
    			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	        // Create a criteria object needed to retrieve the provider
    			Criteria criteria = new Criteria();
    			// Set the desired accuracy
    			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    			criteria.setAltitudeRequired(false);
    			criteria.setBearingRequired(false);
    			criteria.setCostAllowed(true);
    			criteria.setPowerRequirement(Criteria.POWER_HIGH);
    			// Returns the best enabled provider for coarse accuracy, or null, in which case
    			// neither lookup runs.
    			locProvider = locationManager.getBestProvider(criteria, true);
    			if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.d(TAG,"The best provider",locProvider);

    			if (null != locProvider) {
    				lastKnownloc = locationManager.getLastKnownLocation( locProvider );
    				// A non-empty location name takes precedence, and a failed lookup of it does
    				// not fall back to the last known position.
    				if (locationName != null
    						&& locationName.length()>0)
    				{
		            	Geocoder geocoder = new Geocoder(CGMapEditView.this);
		            	try {
		            	   List<Address> bestMatch = geocoder.getFromLocationName(locationName, 1 );
		            	   // An empty result makes get(0) throw, which the outer catch absorbs,
		            	   // leaving showPin false.
		            	   Address pinLoc = bestMatch.get( 0 ) ;
		            	   if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "pinLoc=", pinLoc.getAdminArea() ) ;
		            	   minLatitude = maxLatitude = (int)( pinLoc.getLatitude()*1E6);
		            	   minLongitude = maxLongitude = (int)( pinLoc.getLongitude()*1E6);

		            	   showPin = true ;
		            	} catch ( IOException e ) {
		            		e.printStackTrace();
		            	}
    				}
    				else if ( lastKnownloc != null) {
    					minLatitude = maxLatitude = (int)( lastKnownloc.getLatitude()*1E6 );
    					minLongitude = maxLongitude = (int)( lastKnownloc.getLongitude()*1E6 );
    				}
    			}
    		} catch ( Exception e ) {
    			if (Logger.isLoggable(TAG, Log.DEBUG))   Logger.d(TAG, "Geocode not available");
    			e.printStackTrace();
    		}
    	}
    	if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "minLat=", minLatitude, "minLong=", minLongitude);

        // The pin is placed at min, which equals max at this point.
        if( showPin ) {
        	final GeoPoint p = new GeoPoint( minLatitude, minLongitude );
              if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "Geopoint=", p );
              CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
	        				p,
	        				cursor.getString(titleColumnIndex),
	        				cursor.getString(descColumnIndex),
	        				locationName,
	        				cursor.getLong(dateColumnIndex),
	        				cursor.getString(titleColumnIndex),
	              			cursor.getLong(idColumnIndex),
	              			cursor.getString(mimeColumnIndex), null);
              mItemizedMapViewOverlay.addOverlay( overlayitem );
              // The located item no longer needs the strip.
              runOnUiThread( new Runnable() {
                   public void run() {
                       if (mUnknownLocGallery !=null) {
                    	   mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
                       }
                   }
              });
        }
        cursor.close();
    } else {
   	 cursor.close();
    }
}
   /**
    * Shows one online item. The cursor helper made in onCreate is reused, and is built from the
    * intent only when missing. The pin uses the first location tag, with getBestLocation as the fallback when
    * that tag has a zero axis.
    */
   private void showSinglePinOnline() {
	   // Runs on the worker thread, so toasts are posted to the UI thread.
	   Logger.d(TAG, "showSinglePinOnline()");
	   boolean showPin = true;
       if (mediaCursorHelper == null) mediaCursorHelper = ImageGroupSpecCursor.create(getIntent(),this);
       if (mediaCursorHelper == null) {
    	   runOnUiThread( new Runnable() {
   			public void run() {
   				Toast.makeText(CGMapEditView.this, R.string.no_media_to_display, Toast.LENGTH_SHORT).show();
   			}
   		  });
           if( Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "No mediaCursorHelper was created -- that's bad.  Do we need to expand our set of cursor helpers?");
  		} else if (mediaCursorHelper.getCount()==0) {
            runOnUiThread( new Runnable() {
           		public void run() {
           			Toast.makeText(CGMapEditView.this, R.string.no_media_to_display, Toast.LENGTH_SHORT).show();
           		}
           	  });
           if(Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG , "mediaCursorHelper had a count of 0 -- nothing to do!  Caller should check for valid intent extras.");
           mediaCursorHelper.closeCursor();
   		} else {
   			// Without a position from the intent, the rows are scanned for the one whose URI
   			// equals the spec's video URL or the intent data, and the last match sets the
   			// position.
   			if (imageGroupSpec.position == -1 ) {

   		        for (int i = 0; i < mediaCursorHelper.getCount(); i++ ) {
   		    		Uri uri = mediaCursorHelper.getUriFromCursor(i);
   		    		if ((imageGroupSpec.videoUrl == null || !uri.equals(imageGroupSpec.videoUrl)) &&
   		    			!uri.equals(getIntent().getData())) {
   		    			continue;
   		    		}
   		    		imageGroupSpec.position = i;
   		            if( Logger.isLoggable(TAG, Log.DEBUG) )
   		                Logger.d(TAG , "found match at position=", i );
   		        }
   			}

       int pos = imageGroupSpec.position;
       final MediaCursorHelper.ImageDisplayInfo imageInfo = mediaCursorHelper.getImageDescriptionTitle(pos);

           String mTitle = imageInfo.mTitle;
           long date=mediaCursorHelper.getDateAddedFromCursor(pos);
           String location=mediaCursorHelper.getLocation(pos);

           // Videos use the small media URI; images use the large one and fall back to small when
           // it is missing.
           Uri fileUri;
           if(isVideo)
          {
        	     fileUri = mediaCursorHelper.getMediaSmallUriFromCursor(imageGroupSpec.position);
          }
        else
        {
         fileUri = mediaCursorHelper.getMediaLargeUriFromCursor(imageGroupSpec.position);
         if(fileUri == null) {
        	     fileUri = mediaCursorHelper.getMediaSmallUriFromCursor(imageGroupSpec.position);
         	}
         }
        	final MediaCursorHelper.TagsList tagInfoList = mediaCursorHelper.getTagsListFromCursor(pos);
                if((tagInfoList != null) && (tagInfoList.locationTagsList != null) && (tagInfoList.locationTagsList.size() > 0)) {
                	// Let us just make the map to display the "pin location" as the very first location found.
                	// We surely will get more than one for "group photos".
                	minLatitude = maxLatitude = (int)( tagInfoList.locationTagsList.get(0).lat * 1E6);
                	minLongitude = maxLongitude = (int)( tagInfoList.locationTagsList.get(0).lon * 1E6);
                    Logger.d(TAG, "lat=", minLatitude, "lon=", minLongitude);

                	// A zero axis defers to getBestLocation, which geocodes the location name or
                	// takes the last known position and reports whether a pin should be shown.
                	if ( minLatitude == 0 || minLongitude == 0 ){
                    	showPin=getBestLocation(location);
                	}
       if( showPin )
      {

           	final GeoPoint p = new GeoPoint( minLatitude, minLongitude );

        	   // The id is -1 because the item has no local row; the media URI is kept in the pin
        	   // so its balloon can request the thumbnail.
        	   CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
	        				p,
	        				imageInfo.mTitle,
	        				imageInfo.mDescription,
	        				location,
	        				date,
	        				imageInfo.mTitle,
	              			-1,
	              			mSinglePinMimeType, fileUri
	              			);
              mItemizedMapViewOverlay.addOverlay( overlayitem );
              runOnUiThread( new Runnable() {
                   public void run() {
                       if (mUnknownLocGallery !=null) {
                    	   mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
                       }
                   }
              });
        }
       else{
         runOnUiThread( new Runnable() {
             public void run() {
                 Toast.makeText(mapView.getContext(),R.string.location_unavailable_in_media,Toast.LENGTH_SHORT).show();
                 if (Logger.isLoggable(TAG, Log.DEBUG))  Logger.v(TAG, "No location info available");
      	      }
           });
    }
                }
                else
                {
                	if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "No location tags found");
                	// With no location tags the result is ignored: the bounds may move so the map
                	// centres on the found place, but no pin is added.
                	getBestLocation(location);
                }
}
}
   @Override
   public boolean onTouchEvent(MotionEvent event) {
	   if(Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "onTouchEvent::", event );
	   // Touches that reach the activity drive the drag; the balloon image's listener feeds
	   // dragImage too.
	   dragImage(event);
	   return super.onTouchEvent(event);

	 }
    /**
     * Saves a drop of a local item. Off the UI thread it converts the point, reverse-geocodes a
     * place name and writes location and coordinates; then on the UI thread it writes them again,
     * refreshes the strip and adds the pin.
     */
    private void pinLocation( final int x, final int y ) {
        tPinLocation = new Thread( new Runnable() {
    		public void run() {
    			// The projection expects view coordinates, while these are raw screen coordinates
    			// from the event.
    			final GeoPoint gp = mapView.getProjection().fromPixels( x, y );
		        // Microdegrees to degrees, e.g. 41878114 becomes 41.878114.
		        double lat = gp.getLatitudeE6()/1E6;
		        double lo = gp.getLongitudeE6()/1E6;

		        if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "lat=", lat, "lon=", lo ) ;

		        String whereClause = "(_id = " + mSelectedItemId+ ")";
		        ContentResolver cr = getContentResolver();
		        final Uri pinUri ;
		        final Cursor cursor ;
		        // The recorded mime prefix chooses the image or video table for both the URI to
		        // update and the row to read.
		        if ( mSelected_mime_type.startsWith("image") ) {
		        	pinUri = ContentUris.withAppendedId( MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, mSelectedItemId );
		        	cursor = cr.query( MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, IMAGE_INFO_PROJECTION, whereClause, null, null);
		        } else {
		        	pinUri = ContentUris.withAppendedId( MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, mSelectedItemId );
		        	cursor = cr.query( MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, VIDEO_INFO_PROJECTION, whereClause, null, null);
		        }

		         int idColumnIndex = cursor.getColumnIndex("_id");
		         int titleColumnIndex = cursor.getColumnIndex("title");
		         int descColumnIndex = cursor.getColumnIndex("description");
		         int dateColumnIndex = cursor.getColumnIndex("datetaken");
		         cursor.getColumnIndex("location");
		         int mimeColumnIndex = cursor.getColumnIndex("mime_type");
		         cursor.getColumnIndex("latitude");
		         cursor.getColumnIndex("longitude");
		         // The row for the selected id is read for the new pin's title, description, date
		         // and mime type.
		         cursor.moveToFirst() ;

		         String location = null ;
   		         Geocoder geocoder = new Geocoder( getBaseContext() );
                 if (geocoder != null)
                 {
				   try {
			       List<Address> address = geocoder.getFromLocation( lat, lo, 1);

			       if ( address != null && address.size() > 0) {
			       		Address a = address.get(0);
			       		if ( a != null ) {
			       			if ( Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "complete address=", a );
				       		if ( Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "faetureName::", a.getFeatureName());
				       		// The name prefers "locality, admin area", e.g. "Springfield, Ohio",
				       		// then the admin area alone, then the country.
				       		if ( a.getLocality() != null && a.getAdminArea() != null )
				       			location = a.getLocality() + ", " + a.getAdminArea() ;
				       		else if( a.getAdminArea() != null )
				       			location = a.getAdminArea() ;
				       		else if( a.getCountryName() != null )
				       			location = a.getCountryName() ;
				       		// Location, latitude and longitude are written in separate updates,
				       		// each only when the pin URI exists.
				       		if( null != location && pinUri != null) {
				       	           ContentValues values = new ContentValues();

				       	           values.put("location", location);

				       	           CGMapEditView.this.getApplication().getContentResolver().update(pinUri, values, null, null);
				       		}
				       		if( null != pinUri) {
					              	  ContentValues values = new ContentValues();

						              values.put("latitude", lat);

						              CGMapEditView.this.getApplication().getContentResolver().update(pinUri, values, null, null);

						              ContentValues loValues = new ContentValues();

						              loValues.put("longitude", lo);

						              CGMapEditView.this.getApplication().getContentResolver().update(pinUri, loValues, null, null);
				       		}
				       		if ( Logger.isLoggable(TAG ,Log.DEBUG)) Logger.v(TAG, "updated: addressText=", location,
				        		" at rowid", cursor.getPosition() ,
				        		" ID=", mSelectedItemId );
				       		// Queues a check-in event for the location change on the shared thread
				       		// pool.
				       		ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable ( CGMapEditView.this.getApplication().getContentResolver(),
														1, "ChangeLocByDrag")) ;
				       	}
			       	}
			       } catch (IOException ex) {
				         ex.printStackTrace();
				         if ( Logger.isLoggable(TAG ,Log.DEBUG)) Logger.v(TAG, "No data service aborting GeoLocator:", ex.getMessage());
		       }
                 }
                 else
                 {
   				   if (Logger.isLoggable(TAG, Log.DEBUG))
                          Logger.d(TAG, "Could not get Geocoder instance aborting");
                 }
                 // Copied into a final local for the UI runnable; it is null when geocoding failed
                 // or returned nothing usable.
                 final String newLocation = location ;

                 final CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
		        				gp,
		        				cursor.getString(titleColumnIndex),
		        				cursor.getString(descColumnIndex),
		        				location,
		        				cursor.getLong(dateColumnIndex),
		        				cursor.getString(titleColumnIndex),
		              			cursor.getLong(idColumnIndex),
		              			cursor.getString(mimeColumnIndex), null);


		         runOnUiThread( new Runnable() {
		              public void run() {
		            	  // The same coordinates and name are written through the platform
		            	  // MediaStore URI for the item's type.
		            	  ContentValues cv = new ContentValues();
		            	  cv.put("latitude", lat);
                          cv.put("longitude", lo);
                          if( mSelected_mime_type.startsWith("image") ) {
                              cv.put( "location", newLocation );
                              cr.update(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,overlayitem.getId()) , cv, null, null );
                          } else {
                              cv.put("location", newLocation );
                              cr.update(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,overlayitem.getId()) , cv, null, null );
                          }
			              if( mUnknownLocGallery != null ) {
			            	  // Requerying drops the just-located item from the strip; the strip
			            	  // stays visible only while local items still lack a location.
			            	  mUnkownLocCursor.requery() ;
		                      if((GlobalConfig.CONTENT_LOCATION_LOCAL == mContentLocation) && mUnkownLocCursor.getCount()>0){
	                          mUnknownLocGalleryStrip.setVisibility(View.VISIBLE);
	                          mUnkownLocationImageAdapter.notifyDataSetChanged();
		                      } else {
	                          mUnknownLocGalleryStrip.setVisibility(View.INVISIBLE);
		                      }
			              }
			        	  mItemizedMapViewOverlay.addOverlay(overlayitem);
			          	  // The overlay joins the map's list only when this drop made it hold one
			          	  // item. If it was added during loading it is already there.
			          	  if( 1 == mItemizedMapViewOverlay.size() )  {
  			 	              mMapOverlays.add( mItemizedMapViewOverlay );
   			          		}

			          	  mapView.invalidate();
 			       		  // The floating copy is only hidden, not detached; removeDragView
 			       		  // detaches it on the next long-press or in onDestroy.
 			       		  mDragView.setVisibility(View.INVISIBLE);
  					      mDragOn = false ;
                   }
            	});
        		      // The cursor is closed on the worker; the posted runnable uses only
        		      // overlayitem and the copied values, not the cursor.
        		      cursor.close();

    		}
    	});
        tPinLocation.start();

    }
    /**
     * Saves a drop of the online item. The point is converted and reverse-geocoded as in
     * pinLocation, entry 0 of infolist is updated, and saving and the new pin happen on the UI
     * thread.
     */
    private void pinLocationOnline( final int x, final int y ) {
        tPinLocation = new Thread( new Runnable() {
    		public void run() {
    			final GeoPoint gp = mapView.getProjection().fromPixels( x, y );
		        double lat = gp.getLatitudeE6()/1E6;
		        double lo = gp.getLongitudeE6()/1E6;

		        if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.v(TAG,"After dragging new Lat is : "+lat+" long is :"+lo);

        	    // The item's title, date and media URI come from the same position used when it
        	    // was loaded.
        	    int pos = imageGroupSpec.position;
                final MediaCursorHelper.ImageDisplayInfo imageInfo = mediaCursorHelper.getImageDescriptionTitle(pos);
                String mTitle = imageInfo.mTitle;
                long date=mediaCursorHelper.getDateAddedFromCursor(pos);
                mediaCursorHelper.getLocation(pos);
                Uri fileUri;
                if(isVideo)
                {
                	     fileUri = mediaCursorHelper.getMediaSmallUriFromCursor(imageGroupSpec.position);
                }
                else
                {
              	     fileUri = mediaCursorHelper.getMediaLargeUriFromCursor(imageGroupSpec.position);
              	     if(fileUri == null) {
              	    	 fileUri = mediaCursorHelper.getMediaSmallUriFromCursor(imageGroupSpec.position);
              	   }
                }

                // Same naming order as pinLocation: "locality, admin area", then admin area, then
                // country.
                String newLocation = null;
                Geocoder geocoder = new Geocoder( getBaseContext() );
                if (geocoder != null)
                {
				   try {
			        List<Address> address = geocoder.getFromLocation( lat, lo, 1);
			       if ( address != null && address.size() > 0) {
			       		Address a = address.get(0);
			       		if ( a != null ) {
			       			if ( Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "complete address=", a );
				       		if ( Logger.isLoggable(TAG, Log.DEBUG)) Logger.v(TAG, "faetureName::", a.getFeatureName());
				       		if ( a.getLocality() != null && a.getAdminArea() != null ){
				       			newLocation = a.getLocality() + ", " + a.getAdminArea() ;
				       			Logger.v(TAG,"addressText is ",newLocation);
				       		}
				       		else if( a.getAdminArea() != null ) {
				       			newLocation = a.getAdminArea() ;
				       			Logger.v(TAG,"Admin area is ",newLocation);
				       		}
				       		else if( a.getCountryName() != null ) {
				       			newLocation = a.getCountryName() ;
				       			Logger.v(TAG,"CountryName is ",newLocation);
				       		}
				       	}
			       	}
			       } catch (IOException ex) {
				         ex.printStackTrace();
				         if ( Logger.isLoggable(TAG ,Log.DEBUG)) Logger.v(TAG, "No data service aborting GeoLocator:", ex.getMessage());
		       }
                }
                else
                {
   				   if (Logger.isLoggable(TAG, Log.DEBUG))
                          Logger.d(TAG, "Could not get Geocoder instance aborting");
                }
		       EditMediaInfo.MediaInfo info = infolist.get(0);
		       // The stored name is replaced only when geocoding produced one.
		       if(newLocation!=null){
		    		   info.location = newLocation ;
		    		   if(Logger.isLoggable(TAG,Log.DEBUG)) Logger.v(TAG,"Location set after dragging is :"+info.location);
		       }

		       // Coordinates are stored as degree strings, e.g. 41.878114 becomes "41.878114", and
		       // only when both axes are non-zero.
		       if(lat!=0 && lo!=0)
		       {
               info.latitude = Double.toString(lat) ;
               info.longitude = Double.toString(lo) ;
               if(Logger.isLoggable(TAG,Log.DEBUG)) {
                   Logger.v(TAG,"latitude after dragging is :"+info.latitude);
                   Logger.v(TAG,"longitude after dragging is :"+info.longitude);
               }
		       }
               final CGMapEditViewLocation overlayitem = new CGMapEditViewLocation(
                       gp,
                       imageInfo.mTitle,
                       imageInfo.mDescription,
                       newLocation,
                       date,
                       imageInfo.mTitle,
                       -1,
				       mSinglePinMimeType, fileUri
                   );
               runOnUiThread( new Runnable() {
                   public void run() {
                       Logger.v(TAG, "Calling saveMediaInfo to save the updated Location,Lat ,Long info");
                       // saveOnlineMediaInfo uploads a tag for remote entries and writes local
                       // copies, using the values just set in entry 0.
                       saveOnlineMediaInfo(infolist);
                       mItemizedMapViewOverlay.addOverlay(overlayitem);
                       if (1 == mItemizedMapViewOverlay.size())
                           mMapOverlays.add(mItemizedMapViewOverlay);
                       mapView.invalidate();
                       mDragView.setVisibility(View.INVISIBLE);
                       mDragOn = false ;
                   }
               });
           }
    	});
        tPinLocation.start();

    }

   @Override
   public boolean onDoubleTap (MotionEvent e) {
    	// At the maximum level a double tap jumps back to level 1; otherwise it zooms in, enabling
    	// zoom out when leaving level 1 or below. Returning false leaves the event unconsumed.
    	int zoomLevel = mapView.getZoomLevel();
    	if ( zoomLevel >= mapView.getMaxZoomLevel() ) {
    		mMapCtrller.setZoom(1);
    		mZoomInBtn.setEnabled(true );

    	} else  {
    		if ( zoomLevel <= 1 ) {
    			mZoomOutBtn.setEnabled( true ) ;
    		}
    		mMapCtrller.zoomIn();
    	}
   	return false;
    }
   @Override
   public boolean onDoubleTapEvent (MotionEvent e) {
      return false ;
    }

    @Override
    public boolean onSingleTapConfirmed( MotionEvent e ) {
	 // Only in street-view mode does a single tap open a street-view intent for the tapped point.
	 // For latitude 40.5, longitude -74.25 and zoom 15 the URI carries cbll=40.5,-74.25 and mz=15.
	 if (mapView.isStreetView()) {
		 GeoPoint p = mapView.getProjection().fromPixels( (int)e.getX(), (int)e.getY() );
		 double lat = p.getLatitudeE6()/1E6;
		 double lo = p.getLongitudeE6()/1E6;
		 Intent myIntent = new Intent(Intent.ACTION_VIEW,
				 Uri.parse("google.streetview:cbll="+lat+","+lo+"&cbp=1,180,,0,1.0&mz="+mapView.getZoomLevel())) ;
		 startActivity(myIntent);
		 return true ;
	 }
	 return false ;
    }
    /**
     * Any touch on the map shows the zoom bar and, for local content, the navigation bar, and
     * schedules both to hide in 3 s. Hide messages from earlier touches stay queued.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "onTouch()" );

            if(mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE){
      	    mNavBarLayout.setVisibility( View.INVISIBLE );
            }
            else
        {
      	    mNavBarLayout.setVisibility( View.VISIBLE );
        }
    	    mMapZoomCntrl.setVisibility( View.VISIBLE );
      	    mHandler.sendEmptyMessageDelayed(sToggleNavControls, 3000);
      	    mHandler.sendEmptyMessageDelayed(sToggleZoomControls, 3000);
    	// The gesture detector's result is returned, so detected gestures consume the touch.
    	return mGestureDetector.onTouchEvent(event);
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
	   boolean handled = false;
	   boolean returnVal = true;
	   if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "dispatchKeyEvent");
		int keyCode = event.getKeyCode();

	   // D-pad moves, D-pad centre and Enter are swallowed and reported handled, so they never
	   // reach the map; other keys dispatch normally.
	   switch (keyCode) {
	          case KeyEvent.KEYCODE_DPAD_CENTER:
	          case KeyEvent.KEYCODE_DPAD_LEFT:
	          case KeyEvent.KEYCODE_DPAD_RIGHT:
	          case KeyEvent.KEYCODE_DPAD_UP:
	          case KeyEvent.KEYCODE_DPAD_DOWN:
			  case KeyEvent.KEYCODE_ENTER :
				handled = true ;
	          break;

	        default:
	          break;
	     }


	    if (handled) {
	    	if ( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.e(TAG, "Handled dispatchKeyEvent");
	    }else{
	        	returnVal = super.dispatchKeyEvent(event);
	    }
	     return returnVal;
    }


    /**
     * Takes the floating drag copy out of the window manager, if it was added there.
     */
    private void removeDragView() {
        if ( mDragView != null && mWindowManager != null ) {
            try {
                // removeView throws IllegalArgumentException when the view is not attached, for
                // example when the copy was inflated but never added.
                mWindowManager.removeView( mDragView );
            } catch ( IllegalArgumentException e ) {
                if ( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "drag view was not added");
            }
        }
    }

    @Override
    protected void onDestroy() {
    	if ( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "onDestory() MapView" );
        // Interrupting the drop worker does not undo work it has already done.
        if ( tPinLocation != null ) {
            tPinLocation.interrupt();
        }
    	// Closes whichever cursor the content location opened in onCreate.
    	if( mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL ){
    	    mUnkownLocCursor.close();
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
        	mediaCursorHelper.closeCursor();
        }
        // Detaches a floating copy that is still attached, since it is a separate window owned by
        // this activity.
        removeDragView();
        if ( mUnknownLocGallery != null  ) {
            mUnknownLocGallery.setAdapter(null);
        }

        // Drops the adapter's context and the strip reference once the adapter is detached.
        if ( mUnkownLocationImageAdapter!=null){
        mUnkownLocationImageAdapter.cleanAdapter();
        mUnkownLocationImageAdapter = null ;
        mUnknownLocGallery=null;
        }
    	super.onDestroy();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
    	if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d(TAG, "onConfigurationChanged()" );
    	super.onConfigurationChanged(newConfig);

    }

    /**
     * Fills infolist for the online item. The position is resolved from the spec's video URL or
     * the intent data, and the last match wins. Exceptions propagate to onCreate, which finishes
     * the activity.
     */
    public void loadOnlineMediaInfo(ArrayList<EditMediaInfo.MediaInfo> infolist) throws Exception {
        Logger.v(TAG, "Entered loadOnlineMediaInfo");
        EditMediaInfo.MediaInfo info = new EditMediaInfo.MediaInfo();
        if (imageGroupSpec.position == -1) {
            for (int i = 0; i < mediaCursorHelper.getCount(); i++ ) {
                Uri uri = mediaCursorHelper.getUriFromCursor(i);
                if ((imageGroupSpec.videoUrl != null && uri.equals(imageGroupSpec.videoUrl))
                        || uri.equals(getIntent().getData())) {
                    imageGroupSpec.position = i;
                    if( Logger.isLoggable(TAG, Log.DEBUG) )
                        Logger.d(TAG , "found match at position=", i );
                }
            }
        }
        int pos = imageGroupSpec.position;
        MediaCursorHelper.ImageDisplayInfo idi = mediaCursorHelper.getImageDescriptionTitle(pos);
        info.title = idi.mTitle;
        info.caption = idi.mDescription;
        info.location = mediaCursorHelper.getLocation(pos);
        if (info.location != null) {
            Logger.v(TAG, "location received is " + info.location);
        }
        info.latitude = mediaCursorHelper.getLatitude(pos);
        info.longitude = mediaCursorHelper.getLongitude(pos);
        if (info.latitude != null && info.longitude != null) {
            Logger.v(TAG, "latitude received is " + info.latitude);
            Logger.v(TAG, "longitude received is " + info.longitude);
        }
        info.providerName = mediaCursorHelper.getProviderFromCursor(pos);
        // Uses the first selected provider from the intent spec as the user id.
        info.providerUserId = imageGroup.selectedProviderList.get(0).providerUserId;
        info.providerAlbumId = imageGroup.albumId;
        // Falls back to the album id stored with the item when the intent gave none.
        if (info.providerAlbumId == null && mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
            info.providerAlbumId = mediaCursorHelper.getAlbumIDFromCursor(pos);
        }
        info.providerMediaId = mediaCursorHelper.getMediaIDFromCursor(pos);
        info.isLocal = false;
        localMediaId = mediaCursorHelper.getLocalMediaId(pos);
        info.mimeType = mediaCursorHelper.getMimeTypeFromCursor(pos);
        int mimeType = mediaCursorHelper.getMimeTypeIntFromCursor(pos);
        // isVideo drives media URI and placeholder choices across the activity.
        isVideo = (GlobalConfig.MIME_TYPE_VIDEO == mimeType);
        // With a local media id, infolist receives one entry per shared copy built by
        // getProviderInfo, instead of the info built above; otherwise it gets that single info.
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE && localMediaId != null) {
            ArrayList<OnlineLocalConnectionHelper.OnlineProviderMediaDetails> providerDetailsList =
                    OnlineLocalConnectionHelper.getSharedOnlineMedia(this, localMediaId, true);
            for (OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails : providerDetailsList) {
                infolist.add(getProviderInfo(providerDetails));
            }
        } else {
            infolist.add(info);
        }
    }

    /**
     * Copies a shared copy's fields into a MediaInfo. Only the provider named "Local" is marked
     * local with its file and mime type; latitude and longitude are not copied, so they stay
     * unset.
     */
    public EditMediaInfo.MediaInfo getProviderInfo(OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails) {
        Logger.v(TAG, "entered getProviderInfo");
        EditMediaInfo.MediaInfo info = new EditMediaInfo.MediaInfo();
        info.title = providerDetails.title;
        info.caption = providerDetails.caption;
        info.providerName = providerDetails.provider;
        info.location = providerDetails.location;
        info.providerMediaId = providerDetails.providerMediaId;
        info.providerAlbumId = providerDetails.providerAlbumId;
        info.providerUserId = providerDetails.providerUserId;
        if (info.providerName != null && info.providerName.equals("Local")) {
            info.isLocal = true;
            info.file = new File(providerDetails.file);
            info.mimeType = providerDetails.mimeType;
        } else {
            info.isLocal = false;
        }
        return info;
    }

    /**
     * Remote entries become a LOCATION tag with the place name and coordinates; local entries go
     * to saveLocalMediaInfo.
     */
    public void saveOnlineMediaInfo(ArrayList<EditMediaInfo.MediaInfo> infolist) {
        for (EditMediaInfo.MediaInfo info : infolist) {
            if (!info.isLocal) {
                Logger.v(TAG, "Entered saveOnlineMediaInfo ");
                CMPGallery.Gallery.TagHolder tagHolder = new CMPGallery.Gallery.TagHolder();
                tagHolder.type = "LOCATION";
                tagHolder.tagName = " ";
                tagHolder.place = info.location;
                if (info.latitude != null && info.longitude != null) {
                    tagHolder.latitude = info.latitude;
                    tagHolder.longitude = info.longitude;
                }
                try {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "info.providerName is : ", info.providerName,
                                "info.providerUserId is : ", info.providerUserId,
                                "info.providerMediaId is :", info.providerMediaId);
                        Logger.d(TAG, "info.providerAlbumId is :", info.providerAlbumId);
                        Logger.d(TAG, "tagHolder.latitude is :", tagHolder.latitude);
                        Logger.d(TAG, "tagHolder.longitude is :", tagHolder.longitude);
                        Logger.d(TAG, "tagHolder.place is : ", tagHolder.place);
                    }
                    // The tag is queued for upload only when place, latitude and longitude are all
                    // set. Entries from getProviderInfo carry no coordinates unless set elsewhere,
                    // so only an entry given coordinates, such as entry 0 after a drop, can
                    // qualify.
                    if (tagHolder.latitude != null && tagHolder.longitude != null && tagHolder.place != null) {
                        DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient()
                                .uploadMediaTag(this, info.providerName, info.providerUserId, info.providerMediaId,
                                        null, null, tagHolder, info.providerAlbumId);
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.e(TAG, "Unable to update remote media metadata with local metadata", e);
                }
            } else {
                saveLocalMediaInfo(info);
            }
        }
    }

    public void saveLocalMediaInfo(EditMediaInfo.MediaInfo info) {
        // The provider media id must parse as a long; a non-numeric id throws
        // NumberFormatException to the caller.
        long mediaId = Long.parseLong(info.providerMediaId);
        Uri visualUri = null;
        Logger.v(TAG, "Entered saveLocalMediaInfo");
        if (BGUtils.isImageMimeType(info.mimeType)) {
            visualUri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
        } else if (BGUtils.isVideoMimeType(info.mimeType)) {
            visualUri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        }
        // An unrecognised mime type only logs; nothing is written.
        if (visualUri == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.w(TAG, "saveMediaInfo() Not able to understand the Uri");
        } else {
            double latitude = 0.0;
            double longitude = 0.0;
            // Resolve coordinates from the location name when one is given
            if (info.location != null && info.location.length() > 0) {
                try {
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    // Geocoding the name needs an enabled provider. An empty result from get(0) is
                    // absorbed by the outer catch, leaving both coordinates 0.0.
                    String bestProvider = locationManager.getBestProvider(criteria, true);
                    if (bestProvider != null) {
                        Geocoder geocoder = new Geocoder(this);
                        try {
                            List<Address> bestMatch = geocoder.getFromLocationName(info.location, 1);
                            Address addrs = bestMatch.get(0);
                            latitude = addrs.getLatitude();
                            longitude = addrs.getLongitude();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "Geocode not available");
                    e.printStackTrace();
                }
            }
            visualUri = ContentUris.withAppendedId(visualUri, mediaId);
            ContentValues cv = new ContentValues();
            cv.put("title", info.title);
            cv.put("description", info.caption);
            cv.put("location", info.location);
            // Coordinates are written only when both are non-zero; title, description and location
            // are always written.
            if (latitude != 0.0 && longitude != 0.0) {
                cv.put("latitude", latitude);
                cv.put("longitude", longitude);
            }
            int updates = getContentResolver().update(visualUri, cv, null, null);
            // One row is expected for a single-item URI; any other count is only logged.
            if (updates != 1 && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, "Updated info in ", updates, " rows (expected 1)");
            }
            saveEditInfoToXmp(info);
            updateRemoteMediaInfo(info);
        }
    }

    public void saveEditInfoToXmp(EditMediaInfo.MediaInfo info) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "Saving xmp metadata to ", info.file);
        // Writes the info's metadata as an XMP packet via XMPIOHelper, using the file recorded in
        // the info.
        XMPIOHelper.writeXMPPacket(this, info);
    }

    public void updateRemoteMediaInfo(EditMediaInfo.MediaInfo info) {
        // Sends the title and caption under the keys TITLE and CAPTION for the file's path. A
        // missing file throws inside the try and is logged.
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("TITLE", info.title);
        fields.put("CAPTION", info.caption);
        try {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.d(TAG, "Calling updateLocalMediaInfo with path=", info.file.getAbsolutePath(),
                        " and mapFields=", fields);
            OnlineLocalConnectionHelper.updateLocalMediaInfo(this, info.file.getAbsolutePath(), fields);
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.e(TAG, "Unable to update remote media metadata with local metadata", e);
        }
    }

    /**
     * Sets min and max to one point and returns true when a place is found. A non-empty name is
     * geocoded first; only an empty or null name uses the last known position. No enabled
     * provider, or any failure, leaves the bounds alone and returns false.
     */
    public boolean getBestLocation(String location) {
        boolean showPin = false;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            String bestProvider = locationManager.getBestProvider(criteria, true);
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "The best provider", bestProvider);
            if (bestProvider != null) {
                Location lastKnownloc = locationManager.getLastKnownLocation(bestProvider);
                if (location != null && location.length() > 0) {
                    Geocoder geocoder = new Geocoder(this);
                    try {
                        Address pinLoc = geocoder.getFromLocationName(location, 1).get(0);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "pinLoc=", pinLoc.getAdminArea());
                        minLatitude = maxLatitude = (int) (pinLoc.getLatitude() * 1E6);
                        minLongitude = maxLongitude = (int) (pinLoc.getLongitude() * 1E6);
                        showPin = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (lastKnownloc != null) {
                    minLatitude = maxLatitude = (int) (lastKnownloc.getLatitude() * 1E6);
                    minLongitude = maxLongitude = (int) (lastKnownloc.getLongitude() * 1E6);
                    showPin = true;
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "Geocode not available");
            e.printStackTrace();
        }
        return showPin;
    }

    /**
     * Supplies strip thumbnails. Locally it is one per row of mUnkownLocCursor; online it is
     * exactly one view showing the item at imageGroupSpec.position, whatever position is asked
     * for.
     */
    public class UnkownLocationImageAdapter extends BaseAdapter {

    	private Context mCntxt ;
        public UnkownLocationImageAdapter( Context ctx ) {
        	mCntxt = ctx;
        }
        @Override
        public int getCount() {
        	if (  mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL ) {
            		return mUnkownLocCursor.getCount() ;
        	} else if ( mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE ) {
        		return 1;
        	}
    	    return 0 ;
        }

        /**
         * Drops the context so the adapter no longer holds the activity; synchronized so it does
         * not interleave with other synchronized calls on the adapter.
         */
        public synchronized void cleanAdapter() {
			mCntxt = null;
		}

		@Override
		public Object getItem( int position ) {
            return position;
        }
        /**
         * Local ids are the _id column, or -1 past the end; online the single item's id is 1 and
         * every other position gives -1.
         */
        @Override
        public long getItemId( int position ) {
        	long itemId = -1 ;
        	if ( mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL ) {
                 if ( position < mUnkownLocCursor.getCount() ) {
            	   mUnkownLocCursor.moveToPosition( position );
            	   itemId = mUnkownLocCursor.getInt( column_index );
                 }
        	}
        	else if ( mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE ) {
        		if ( position < 1 ) {
        			itemId = position + 1 ;
        		}
        	}
            return itemId ;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {

            ImageView item = null;
            if (  mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL    ) {
	            mUnknownLocGallery.getHeight();
	            boolean isImage = false ;
	            try {
		            if ( convertView == null ) {
		            	item = new ImageView( mCntxt );
		            } else {
		                item = (ImageView) convertView;
		            }
		            Bitmap thumbBitmap ;
	  	            // A position past the cursor's end, for example after a requery shrank it,
	  	            // gets the photo placeholder.
	  	            if ( position >= mUnkownLocCursor.getCount() ){
	 	            	item.setImageResource(R.drawable.empty_photo_small);
	                	return item;
	 	            }
	 	            mUnkownLocCursor.moveToPosition(position) ;
            	    long id = mUnkownLocCursor.getLong( column_index ) ;
            	    String mime_type = mUnkownLocCursor.getString( mimeColmnIndex ) ;
            	    Uri localUri = null;
            	    String dataPath = mUnkownLocCursor.getString(dataIndex);
            	    long magic = mUnkownLocCursor.getLong( magicIndex );
            	    int orientation = mUnkownLocCursor.getInt( orienIndex );
 	            	getContentResolver();
    	            BitmapFactory.Options mOptions = new BitmapFactory.Options()  ;
    	            mOptions.outHeight = 90;
    	            mOptions.outWidth = 90;
    	            if( mime_type.startsWith("image") ) {
            			localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI ;
            			isImage = true ;
            		} else if ( mime_type.startsWith("video") ) {
            			localUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI ;
            		}
    	            // The request carries the row position, content URI, file path, thumbnail
    	            // magic and orientation, at low resolution from the media database.
    	            BitmapRequest request = SimpleBitmapRequest.obtainWithData(position,
    	                ContentUris.withAppendedId(localUri, id),
		   	            dataPath,
		   	            magic,
                        orientation,
                        null,
                        null,
                        null,
                        null,
		                CGMapEditView.this,
		                BitmapRequest.Resolution.LOW_RES,
                        BitmapRequest.Type.MEDIASTORE_DB,
		                false,
		                true,
                        orientation);
                    thumbBitmap = mBitmapCache.getBitmap(request);
                    if ( null != item ) {
                            // A cache miss uses the photo or video placeholder by type; strip
                            // tiles are 90 by 90 and stretched to fill.
                            if (thumbBitmap == null ) {
                            	if(isImage){
                                  thumbBitmap  = mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_photo_small);
                                } else{
                                  thumbBitmap  = mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_video_small);
		                	}
		            	}
	            	    item.setImageBitmap( thumbBitmap );
            	    item.setScaleType( ImageView.ScaleType.FIT_XY );
            	    item.setLayoutParams( new Gallery.LayoutParams( 90,90 ));

	            	}
            } catch ( StaleDataException e ) {
            	// A cursor closed during teardown throws StaleDataException, and null is returned
            	// in place of a view.
            	if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "cursor closed just return");
            	return null;
            	}
        } else if (  mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE    ) {
 	            item = null;
 	    	     try {
 		            if ( convertView == null ) {
 		            	item = new ImageView( mCntxt );
 		            } else {
 		                item = (ImageView) convertView;
 		            }
 	    	      Uri fileUri;
	              if(isVideo)
	              {
	               	     fileUri = mediaCursorHelper.getMediaSmallUriFromCursor(imageGroupSpec.position);
	              }
	              else
	              {
	            	     fileUri = mediaCursorHelper.getMediaLargeUriFromCursor(imageGroupSpec.position);
	            	     if(fileUri == null) {
	            	    	 fileUri = mediaCursorHelper.getMediaSmallUriFromCursor(imageGroupSpec.position);
	            	   }
	              }

		           // The casts assume the online helper is a TimeLineOnlineCursorHelper, since
		           // provider and remote key are needed for the request.
		           String provider  = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getProvider(imageGroupSpec.position);
		           long remoteKey = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getRemoteKey(imageGroupSpec.position);
 		           BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
 			    		1,
 				    	null,
 				    	null,
 				    	0L,
 				    	0,
 				    	fileUri == null ? null : fileUri.toString(),
 			    		provider,
 			    		null,
 			    		localMediaId,
 				    	CGMapEditView.this,
 				    	BitmapRequest.Resolution.LOW_RES,
 				    	BitmapRequest.Type.ONLINE,
 				    	false,
 				    	true,
 				    	0,
 				    	remoteKey
 				    	);
                    Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
                    if (bitmap != null){
                    	if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "setting bitmap in gallery strip from bitmapreq") ;
 						item.setImageBitmap(bitmap);
                    }
 				    else {
 				    	if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "setting default in gallerystrip") ;

                         if(isVideo)
                              item.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_video_small));
                         else
                              item.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_photo_small));

 				    }

 	            	    item.setScaleType( ImageView.ScaleType.FIT_XY );
 	            	    item.setLayoutParams( new Gallery.LayoutParams( 90,90 ));

 		            	}
 	            catch ( StaleDataException e ) {
 	            	if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "cursor closed just return");
 	            	return null;
 	            	}
        }

    	   return item;
    }
}

    /**
     * Pins come from mOverlays. Each change calls populate() so the base class re-reads size() and
     * createItem(); without it, added or removed pins would not be drawn or hit-tested.
     */
    private class CGMapviewOverlay extends ItemizedOverlay<OverlayItem> {
    	private ArrayList<CGMapEditViewLocation> mOverlays = new ArrayList<CGMapEditViewLocation>();
    	private Context mContext;
    	private LayoutInflater mInflater ;

		/**
		 * This form leaves mContext and mInflater null, while onTap needs both, so only the
		 * two-argument form supports balloons.
		 */
		public CGMapviewOverlay(Drawable defaultMarker) {
			super(boundCenterBottom( defaultMarker ));

		}
		public CGMapviewOverlay(Drawable defaultMarker, Context context) {
			super(boundCenterBottom( defaultMarker));
			mContext = context ;
			mInflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}
		public void addOverlay( CGMapEditViewLocation overlayItem ) {
		    mOverlays.add(overlayItem);
		    populate();
		}
		/**
		 * Uses List.remove(int); an index outside 0 to size-1 throws IndexOutOfBoundsException.
		 */
		public void removeItem( int position ) {
			mOverlays.remove( position );
			populate();
		}
        @Override
        protected OverlayItem createItem( int i ) {
          return mOverlays.get( i );
        }
        @Override
        public int size() {
            return mOverlays.size();
        }
    	/**
    	 * Calls populate() after the base class has stored the index, so the change takes effect
    	 * at once.
    	 */
    	@Override
        public void setLastFocusedIndex(int lastFocusedIndex) {
        	super.setLastFocusedIndex( lastFocusedIndex );
        	populate();
        }

    	/**
    	 * Opens the balloon for a tapped pin. Online balloons request the thumbnail from the cache
    	 * via the pin's media URI; local ones read the MediaStore thumbnail and open the item on
    	 * tap. Returning true consumes the tap.
    	 */
    	@Override
    	protected boolean onTap( int index ) {
    		final OverlayItem item = mOverlays.get( index );
            RelativeLayout ll = ((RelativeLayout)findViewById( R.id.mapBaloonRel ));
            if( ll != null ){
            	ll.setVisibility( View.GONE );
            	CGMapEditView.this.mapView.removeView( ll );
            } else {
            	if( Logger.isLoggable(TAG, Log.DEBUG)  )
            		Logger.d(TAG, "Layout not found" );
            }
            MapView.LayoutParams lp = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT,
					item.getPoint(),
					0,
					-mMarker.getIntrinsicHeight(),
					MapView.LayoutParams.BOTTOM_CENTER);
             ll = ( RelativeLayout ) mInflater.inflate( R.layout.map_baloon, null );

             ContentResolver cr = mContext.getContentResolver();
			 ImageView img = (ImageView)ll.findViewById( R.id.mapLocationImage ) ;
			 BitmapFactory.Options mOptions = new BitmapFactory.Options()  ;
			 mOptions.outHeight = img.getHeight();
			 mOptions.outWidth = img.getWidth();
			 // Online pins have id -1, so their thumbnail comes from the cache by URI rather than
			 // from MediaStore by id.
			 if ( mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
				 String provider = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getProvider(imageGroupSpec.position);
				 long remoteKey = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getRemoteKey(imageGroupSpec.position);
				 Uri thumbnailUri = ((CGMapEditViewLocation)item).mthumbUri;
		   		 BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
		    				1,
		    				null,
		    				null,
		    				0L,
		    				0,
		    				thumbnailUri == null ? null : thumbnailUri.toString(),
		    				provider,
		    				null,
		    				localMediaId,
		    				CGMapEditView.this,
		    				BitmapRequest.Resolution.LOW_RES,
		    				BitmapRequest.Type.ONLINE,
		    				false,
		    				true,
		    				0,
		    				remoteKey
		    				);
   		        Bitmap thumbBitmap = mBitmapCache.getBitmap(bitmapRequest);
				if (thumbBitmap != null) {
					img.setImageBitmap(thumbBitmap);
					img.setScaleType(ImageView.ScaleType.FIT_XY);
				} else if(isVideo)
					img.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_video_small));
				else {
					img.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(), R.drawable.empty_photo_small));
				}
			 } else {
				 Bitmap thumbBitmap = null ;
				 if(((CGMapEditViewLocation)item).mMimeType.startsWith("image/")){
					 thumbBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, ((CGMapEditViewLocation)item).getId(),
					    		 MediaStore.Images.Thumbnails.MINI_KIND, mOptions) ;
				 }
				 else {
					 thumbBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, ((CGMapEditViewLocation)item).getId(),
					    		 MediaStore.Video.Thumbnails.MINI_KIND, mOptions) ;
				 }
				 if ( img != null ){

	               img.setImageBitmap( thumbBitmap );
	               img.setOnClickListener(new View.OnClickListener() {
	            	  boolean isImage = (((CGMapEditViewLocation)item).mMimeType.startsWith("image/") );
	                  public void onClick(View v) {
	            	      if(isImage){
	            		  Uri imgUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,((CGMapEditViewLocation)item).getId());
			  		          Intent intent = new Intent ("android.intent.action.VIEW",imgUri);
	            		  intent.setClass(mContext, ViewSingleImage.class );
	            		  // Only the image viewer launch catches ActivityNotFoundException; the
	            		  // video launch has no catch.
	            		  try {
	            		      startActivity(intent);
	            		  } catch (ActivityNotFoundException e) {
	                   		     if(Logger.isLoggable(TAG, Log.DEBUG))
	                   		         Logger.d(TAG,"No activity to launch full view found:",e);
	                   		     }
	            		  }
	            	      else {
	            		    Uri vidUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,((CGMapEditViewLocation)item).getId());
		  		            Intent intent = new Intent ("android.intent.action.VIEW",vidUri);
		  		            startActivity(intent);

	            	 }
	                  }
	            });
	         }
	 	  }
		 // The tapped index is captured so the long press removes the pin that was tapped,
		 // whatever mNavIndex holds.
		 final int thisIndex = index ;
		 img.setOnLongClickListener( new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "bubble image received long click");
					LayoutInflater mLayoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    				View mReturnView = mLayoutInflater.inflate(R.layout.cg_mapview_floating_imageview, null, false);
    				removeDragView();
    				mDragView = (RelativeLayout)mReturnView.findViewById(R.id.cgMapviewFloatingImageView);
					ImageView image = (ImageView)mReturnView.findViewById(R.id.floatingPic);
					image.setImageDrawable(((ImageView)v).getDrawable() );
					int[] start_location = new int[2];
			    	v.getLocationOnScreen(start_location);
			    	((View) v.getParent()).setVisibility(View.GONE);
			    	image.setVisibility(View.VISIBLE);
    			    // The floating copy gets the same 200 by 200 window, 10 px up and left of the
    			    // image, that the navigation balloons use.
    			    final WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
    			    layoutparams.height = 200;
    			    layoutparams.width = 200;
    			    layoutparams.x = start_location[0]-10;
    			    layoutparams.y = start_location[1]-10;
    			    layoutparams.gravity = Gravity.TOP | Gravity.LEFT;
    			    layoutparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    					                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    					                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    				layoutparams.windowAnimations = 0;
    				layoutparams.format = PixelFormat.TRANSLUCENT;
    				if (mWindowManager == null)
    					mWindowManager = (WindowManager )getSystemService("window");
    				mWindowManager.addView(mDragView, layoutparams);
    				mSelectedItemId = ((CGMapEditViewLocation)item).getId();
    				mSelected_mime_type = ((CGMapEditViewLocation)item).mMimeType ;
    				mDragOn = true;
				    mOverlays.remove(thisIndex);
 					setLastFocusedIndex(-1);
 					populate();

    				return true;

				}
		 });
		 img.setOnTouchListener(new View.OnTouchListener() {
			 	public boolean onTouch(View v, MotionEvent event) {
			 		if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "bubble onTouch");
			 		dragImage(event);
			 		return false;
			 		}
		 });

           ll.setVisibility( View.VISIBLE );
           CGMapEditView.this.mapView.addView( ll, lp );
           CGMapEditView.this.mapView.getController().animateTo(item.getPoint());

        return true;
    	}
    	/**
    	 * Inflates a balloon and centres it on the given point. It is an overload taking an index,
    	 * not one of the base tap handlers.
    	 */
    	protected boolean onTap( final GeoPoint p, int index ) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            MapView.LayoutParams lp = new MapView.LayoutParams(
		                  MapView.LayoutParams.WRAP_CONTENT,
		                  MapView.LayoutParams.WRAP_CONTENT,
		                  p,
		                  MapView.LayoutParams.CENTER );
			LinearLayout ll = ( LinearLayout ) inflater.inflate( R.layout.map_baloon, null );
			CGMapEditView.this.mapView.addView( ll, lp );
			if( Logger.isLoggable(TAG, Log.DEBUG)  )
		    	Logger.d(TAG, "onTap Geopint" );
    		return true;
    	}
    }

    /**
     * onCreate registers the activity as the detector's double-tap listener, so double taps reach
     * the activity's onDoubleTap; this class supplies the default responses to the other gestures.
     */
    private class MapDoubletapDetector extends GestureDetector.SimpleOnGestureListener {

    	 @Override
    	 public boolean onDoubleTap( MotionEvent e ) {
    		 if( Logger.isLoggable(TAG, Log.DEBUG) ) Logger.d("MAP", "Double tap detected");
    		 return true;


         }
    }
}
