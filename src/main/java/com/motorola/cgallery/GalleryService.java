/*
 * Runs the gallery's background upkeep in response to started intents. ACTION_MAP turns each
 * intent action into an action code, and handleIntent runs that code's job on BGUtils' background
 * executor. Some jobs are short: updating album and media mappings, reconciling accounts,
 * refreshing config. Others reverse-geocode coordinates into a text location on media rows, or
 * walk album and media rows not yet fetched and feed requests into DripManager's sync queue until
 * it is full. A registered mListener resumes that walk when the queue empties, and four flags
 * shared between handleIntent and the listener record what is pending or in progress. stopService
 * only stops the service while no listener is registered, so fetch work keeps it alive until the
 * listener removes itself.
 */
package com.motorola.cgallery;

import android.accounts.Account;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.cgallery.util.DrippableQueueListener;
import com.motorola.providers.media.remote.RemoteMediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Started (never bound) service that does not use the IntentService worker queue; every handled
 * intent is dispatched by onStartCommand to the background executor, and lifetime is controlled by
 * stopService and by mListener.queueEmpty.
 */
public class GalleryService extends IntentService {

    /**
     * The same tag also names the IntentService worker thread through super(TAG) in the
     * constructor.
     */
    private static final String TAG = BGUtils.getCGTag("GlrySrvc");
    
    /**
     * Action codes that ACTION_MAP yields and handleIntent switches on; an action missing from the
     * map is logged and ignored.
     */
    private static final int SYNC_COMPLETED = 0;
    private static final int UPDATE_LOCATION = 1;
    private static final int UPDATE_ALBUM_MAPPING = 2;
    private static final int UPDATE_MEDIA_MAPPING = 3;

    private static final int UPDATE_ONLINE_ALBUM_DATE = 6;
    private static final int FETCH_MEDIA_FOR_ALBUMS = 7; 
    private static final int FETCH_TAGS_FOR_MEDIA = 8;
    private static final int UPDATE_REMOTE_LOCATION = 9;
    private static final int MOTO_ID_UPDATE = 10;
    private static final int PROVIDER_ACCOUNT_CHANGED = 11;
   
    /** projection for location update */
    private static final String [] REMOTE_MEDIA_PROJECTION_ASSOCIATION =
        new String [] {
            "_id",       // 0
            "latitude",  // 1
            "longitude", // 2
            "mime_type", // 3
            "location",  // 4
    };

    /** projection for location update */
    private static final String [] MEDIA_PROJECTION_ASSOCIATION =
        new String [] {
            "_id",       // 0
            "latitude",  // 1
            "longitude", // 2
            "mime_type", // 3
            "location",  // 4
    };

    /**
     * Column order is read by index in sendRequestForMedia: 0 is the album row id used to set
     * media_fetched, and 1 to 3 are passed to getAlbumMediaLive.
     */
    public static final String[] ALBUM_PROJECTION= 
        new String [] {
            "_id",  //0
            "provider", //1
            "provider_user_id",// 2
            "provider_album_id",// 3
    };
    
    /**
     * Column order is read by index in sendRequestForTags: 0 is the media row id used to set
     * tag_fetched, 1 groups rows into per-provider batches, 2 is the provider user id for the
     * batch call, and 3 and 4 go into each tag map.
     */
    public static final String[] MEDIA_PROJECTION = 
        new String [] {
            "_id", //0
            "provider", //1
            "provider_user_id",// 2
            "provider_media_id",// 3
            "provider_album_id",// 4
    };
    
    /**
     * Several actions can share one code; for example, scanner finished, scan file, camera button
     * and the local location action all lead to the same location pass.
     */
    private static final HashMap<String, Integer> ACTION_MAP = new HashMap<String, Integer>(){{
        put("android.intent.action.MEDIA_SCANNER_FINISHED", UPDATE_LOCATION);
        put("android.intent.action.MEDIA_SCANNER_SCAN_FILE", UPDATE_LOCATION);
        put("android.intent.action.CAMERA_BUTTON", UPDATE_LOCATION);
        put("com.motorola.blur.socialshare.MEDIA_IDS", UPDATE_MEDIA_MAPPING);
        put("com.motorola.blur.service.blur.Actions.SYNC_HANDLER_COMPLETED", SYNC_COMPLETED);
        put("com.motorola.blur.socialshare.ALBUM_CREATED", UPDATE_ALBUM_MAPPING);
        put("com.motorola.blur.blurgallery.UPDATE_ALBUMS", UPDATE_ONLINE_ALBUM_DATE);
        put("com.motorola.blur.blurgallery.UPDATE_LOCAL_MEDIA_LOCATION", UPDATE_LOCATION);
        put("com.motorola.blur.blurgallery.FETCH_MEDIA_FOR_ALBUMS",FETCH_MEDIA_FOR_ALBUMS);
        put("com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA",FETCH_TAGS_FOR_MEDIA);
        put("com.motorola.blur.blurgallery.UPDATE_REMOTE_MEDIA_LOCATION",UPDATE_REMOTE_LOCATION);
        put("com.motorola.blur.service.mama.config.updated", MOTO_ID_UPDATE);
        put("android.accounts.LOGIN_ACCOUNTS_CHANGED", PROVIDER_ACCOUNT_CHANGED);
    }};
    
    // Used to hold if a media sync Request is Pending or not.
    private boolean isMediaRequestPending = false;
    
    // Used to hold if a tag sync Request is Pending or not.
    private boolean isTagRequestPending = false;
    
    // Used to hold if a media sync Request is Dripping or not.
    private boolean isMediaDripping = false;
    
    // Used to hold if a tag sync Request is Dripping or not.
    private boolean isTagDripping = false;
    
    private final int MAX_TAG_FETCH = 20;
    
    /**
     * Non-null only while a fetch is in progress; stopService checks it, and queueEmpty clears it
     * when nothing is left to request.
     */
    private mListener listener = null;
    
    
    /**
     * The log call runs only when debug logging is enabled for TAG, the same guard used throughout
     * this class.
     */
    public GalleryService() {
        super(TAG);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "GalleryService()");
        }
    }
    
    /**
     * Returning null means clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Service onBind");
        }
        return null;
    }
    
    /**
     * super.onStartCommand is not called, so IntentService never queues these intents and
     * onHandleIntent is never reached through this path; the work goes to BGUtils' executor
     * instead.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Service onStartCommand");
        }
        
        // Handle the intent on the background executor
        if(intent != null){
          String intentAction = intent.getAction();
          Integer action = ACTION_MAP.get(intentAction);
          
          // handleIntent runs off the main thread, so the content resolver queries, geocoding and
          // queue submissions it triggers do not block onStartCommand.
          BGUtils.backgroundTaskExecutor().execute(
                  new Runnable() {
                      public void run() {  handleIntent(intent);  }  
                  });
        }
        // START_STICKY lets the system restart a killed service with a null intent, which the null
        // check above drops without doing any work.
        return START_STICKY;
    }
    
    @Override
    public void onCreate(){
        super.onCreate();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Service started");
        }
    }
    
    /**
     * Removing the listener here stops the sync queue from calling back into a destroyed service;
     * the four flags are cleared along with it.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Service stopped");
        }
        // remove listener when service is stopping
        if (listener != null) {
            DripManager.singleton().mSyncQueueManager.
                removeQueueListener(listener);
            listener = null;
        }
        isMediaRequestPending = false;
        isTagRequestPending = false;
        isMediaDripping = false;
        isTagDripping = false;        
    }
    
    /* Stop service when there is no listener */
    private void stopService(){
        // Only stops when no fetch listener is registered, so jobs that finish during a media or
        // tag fetch leave the service running; queueEmpty performs the final stop.
        if (listener == null) {
            stopSelf();
        }
    }

    /**
     * Kept only to satisfy IntentService; real handling is in handleIntent.
     */
    protected void onHandleIntent(Intent intent) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onHandleIntent is called");
        }
    }
    
    /**
     * Dispatches one intent by action code. Most branches end with stopService, while the location
     * branches hand off to another task that stops later and the fetch branches rely on the
     * listener.
     */
    private void handleIntent(final Intent intent){
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Handle Intent is called");
        }
        
        if(intent != null){
            String intentAction = intent.getAction();
            Integer action = ACTION_MAP.get(intentAction);
                        
            // Unknown actions return early without calling stopService.
            if (action == null){
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.w(TAG, "Intent was not handled: ", intentAction);
                }
                return;
            }

            switch (action){
            
            // initCache runs inline on this executor thread, so the stop request is made only
            // after the cache is built.
            case SYNC_COMPLETED:
                // Synchronously initialize cache
                ProviderUtils.initCache(getApplicationContext(), 
                        BGUtils.getSupportedProviders(GalleryService.this));
                stopService();
                break;
                
            case UPDATE_MEDIA_MAPPING: {
                final ArrayList<String> supportedProviders = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.PROVIDERS_KEY");
                final ArrayList<String> remoteProviderIds =
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.PROVIDERS_IDS_KEY");
                final ArrayList<String> remoteLinks = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.SERVICE_URLS_KEY");
                final ArrayList<String> mediaUriList = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_URIS_KEY");
                final ArrayList<String> mediaIdList = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_IDS_KEY");
                final ArrayList<String> providerAlbumId = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.PROVIDERS_ALBUM_KEY");
                final ArrayList<String> titles = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.TITLES_KEY");
                final ArrayList<String> captions = 
                    intent.getStringArrayListExtra("com.motorola.blur.socialshare.CAPTIONS_KEY");

                // The whole database update depends only on the first entry of the providers extra
                // being a gallery provider; intents for other providers fall straight through to
                // stopService.
                final ProviderCapabilityCache providerCapCache =
                    ProviderCapabilityCache.getInstance(getApplicationContext());
                final ArrayList<String> galleryProviders = 
                    providerCapCache.getGalleryProviders();
                
                // in case this is a non-gallery provider, skip database update
                if ((galleryProviders != null) && galleryProviders.size()>0 &&
                    galleryProviders.contains(supportedProviders.get(0))) {
                    // Geotagging rewrites are applied only when the feature is enabled and at
                    // least one media id was sent; otherwise the ids are passed on unchanged.
                    if(GeoTaggingUtils.GeoTaggingFeatureEnabled(GalleryService.this) &&
                            (mediaIdList != null)&& (mediaIdList.size() > 0)) {
                        ArrayList<String> tempMediaIdList = new ArrayList<String>();
                        for(String mediaId: mediaIdList) {
                            // Only ids that point into the geotag temp folder are rewritten; all
                            // other ids, including null ones, are copied into tempMediaIdList as
                            // they are.
                            if((mediaId != null) && mediaId.contains(".GeoTagTempDir")) {
                                mediaId = processGeoTagGalleryId(mediaId);
                            }
                            tempMediaIdList.add(mediaId);
                        }
                        ProviderUtils.updateAlbumMediaMapping(this, supportedProviders, 
                                providerAlbumId, remoteProviderIds, remoteLinks, 
                                tempMediaIdList, titles, captions);
                    }
                    else {
                        ProviderUtils.updateAlbumMediaMapping(this, supportedProviders,
                                providerAlbumId, remoteProviderIds, remoteLinks,
                                mediaIdList, titles, captions);
                } 
                }
                // Stop is requested whether or not the provider passed the gallery check.
                stopService();
                break; 
            }
            // The location pass is queued as a separate executor task and calls stopService itself
            // when it finishes, so this branch does not.
            case UPDATE_LOCATION: 
                BGUtils.backgroundTaskExecutor().execute(new UpdateAllMediaLocation());
                break;
            case UPDATE_ALBUM_MAPPING: {
            	// Update the album Mapping Url to
            	// DB and other details.
            	final ArrayList<String> providerId = 
            		intent.getStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY");
            	final ArrayList<String> remoteProviderAlbumId =
            		intent.getStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_ALBUM_ID_KEY");
            	final ArrayList<String> serviceId =
            		intent.getStringArrayListExtra("com.motorola.blur.socialshare.SERVICE_ID_KEY");
            	final String albumTitle = intent.getStringExtra("com.motorola.blur.socialshare.TITLE_KEY");
            	final String caption = intent.getStringExtra("com.motorola.blur.socialshare.CAPTION_KEY");
            	final String deviceAlbumId = intent.getStringExtra("com.motorola.blur.socialshare.DEVICE_ALBUM_KEY");
            	// updateAlbumMapping takes a list of device album ids, so the single id from the
            	// intent is wrapped in a one-element list, even when it is null.
            	final ArrayList<String> deviceAlbumIdList = new ArrayList<String>();
            	deviceAlbumIdList.add(deviceAlbumId);
            	final ArrayList<String> deviceMediaIdList =  
            	    intent.getStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_IDS_KEY");

            	if (Logger.isLoggable(TAG, Log.DEBUG)) {
            		Logger.d(TAG, "AlbumMapping -> PROVIDER_KEY =", providerId);
            		Logger.d(TAG, "AlbumMapping -> PROVIDER_ALBUM_ID =", remoteProviderAlbumId);
            		Logger.d(TAG, "AlbumMapping -> SERVICE_ID_KEY =", serviceId);
            		Logger.d(TAG, "AlbumMapping -> DEVICE_ALBUM_KEY =", deviceAlbumId);
            		Logger.d(TAG, "AlbumMapping -> CAPTION_KEY =", caption);
            		Logger.d(TAG, "AlbumMapping -> TITLE =", albumTitle);
            		Logger.d(TAG, "AlbumMapping -> CAPTION =", caption);
            	}

            	ProviderUtils.updateAlbumMapping(GalleryService.this, providerId, 
            			albumTitle, caption, remoteProviderAlbumId, 
            			serviceId,deviceAlbumIdList);
            	stopService();
                } 
                break;
            
            // updateOnlineAlbumDate queues the work and requests the stop itself.
            case UPDATE_ONLINE_ALBUM_DATE:
                updateOnlineAlbumDate();
                break;
            case FETCH_MEDIA_FOR_ALBUMS: {
	            // We have received a request to fetch Media for all
                // the albums for this account
                // Add the listener
                if (listener == null) {
                    // Both fetch actions share one listener, registered only if none exists yet,
                    // so repeated fetch intents do not add duplicate listeners to the sync queue.
                    Logger.e(TAG, "Listener is NULL so add a new Listener");
                    listener = new mListener();
                    Logger.e(TAG, "listener =", listener);
                    DripManager.singleton().mSyncQueueManager.
                        addQueueListener(listener);
                }
                // The provider extras are only logged; sendRequestForMedia walks every album whose
                // media_fetched is 0, whatever the provider.
                String provider = intent.getStringExtra("provider");
                String provider_userid = intent.getStringExtra("provideruserid");
                Logger.e(TAG, "provider =", provider);
                Logger.e(TAG, "provider id =", provider_userid);
                // check for queue full and start fetching here
                sendRequestForMedia();
                Logger.e(TAG, "Intent Received to download all the Media");
                break; }
            case FETCH_TAGS_FOR_MEDIA:  {
	            // We have received a request to fetch tags for all
                // the media Id this account.
                // Add the listener
                if (listener == null) {
                    Logger.e(TAG, "Listener for tags are empty so adding a new listener");
                    listener = new mListener();
                    DripManager.singleton().mSyncQueueManager.
                        addQueueListener(listener);
                }
                String provider = intent.getStringExtra("provider");
                String provider_userId = intent.getStringExtra("provideruserid");
                Logger.e(TAG, "Intent Received to download all the Tags");
                // Media fetching comes before tags. When media requests are still waiting for
                // queue space, the tag request is marked pending and the media walk resumes;
                // queueEmpty then drains media before it starts tags.
                if (isMediaRequestPending) {
                    isTagRequestPending = true;
                    this.sendRequestForMedia();
                }else {
                    this.sendRequestForTags();
                }
                break; }
            case UPDATE_REMOTE_LOCATION:
                BGUtils.backgroundTaskExecutor().execute(new UpdateRemoteMediaLocation());
                break;
            // The config update runs inline and is followed by the usual conditional stop.
            case MOTO_ID_UPDATE:
                ProviderUtils.motoIdUpdate(getApplicationContext());
                stopService();
                break;
 
            case PROVIDER_ACCOUNT_CHANGED:
                // will retrieve providers/account name from SDK and update accordingly
                String[] accprojection = {
                        "account_name",
                        "account_type"
                };
                
                // Reconciles the SNAccounts table with the device accounts, adding providers for
                // new accounts and dropping providers for accounts that are gone.
                ContentResolver cr = getApplicationContext().getContentResolver();
                
                // get account list from SDK interface
                ArrayList<Account> allAccList= GAMSHelper.
                getBlurAccounts(getApplicationContext());
                
                // Holds only the device accounts whose provider type is a gallery provider; this
                // list becomes the new table contents.
                ArrayList<Account> updatedAccountList = new ArrayList<Account>();
                // synch provider cache
                ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(
                        getApplicationContext());
                // Capabilities are refreshed before the gallery provider list is read, so an
                // account type that has just been added is matched against current data.
                pc.updateCapabilities(getApplicationContext());
                ArrayList<String> galleryProviders = pc.getGalleryProviders();
                // remove the account from the list which are not 
                // supported by CMP gallery application
                for (Account account :allAccList ) {                        
                    // parseGAMSAccountType turns the account type into the provider name that the
                    // gallery provider list holds; accounts of other providers are left out.
                    String PName = GAMSHelper.parseGAMSAccountType(account.type);
                    if ((null != galleryProviders) &&
                       (galleryProviders.contains(PName))){
                        updatedAccountList.add(account);
                    }
                }
                
                // get db account list
                // we will get the account name and account type here
                // and construct account list from it.
                Cursor dbAccListCursor = cr.query(CMPGallery.Gallery.SNAccounts.CONTENT_URI, 
                                        accprojection, null, null, null);
                // Builds Account objects from the account_name and account_type columns; if the
                // query returns null, the list stays empty and every device account counts as new.
                ArrayList<Account> dbAccountList = new ArrayList<Account>();
                if(dbAccListCursor != null) {
                    while(dbAccListCursor.moveToNext()){
                        Account account=new Account(dbAccListCursor.getString(0),
                           dbAccListCursor.getString(1)); 
                        dbAccountList.add(account);
                    }  
                    dbAccListCursor.close();
                }
                    
                // now compare both the lists.
                // accounts missing from the db are added as providers,
                // accounts left only in the db are dropped afterwards.
                Iterator<Account> accountIterator = updatedAccountList.iterator();
                // Each device account removes its match from dbAccountList. Example: device has A
                // and B, table has B and C; A is not found and gets a provider, B is matched and
                // removed, and C is left to be dropped below.
                while (accountIterator.hasNext()) {
                    Account acc = accountIterator.next();
                    // remove the matching account from the db list
                    boolean found = false;
                    for (Iterator<Account> dbAccIterator = dbAccountList.iterator();
                        dbAccIterator != null && dbAccIterator.hasNext(); ) {
                        
                        Account dbAcc = dbAccIterator.next();
                        
                        // A match needs both name and type to be equal, so the same name under a
                        // different account type counts as a different account.
                        if (dbAcc.name.equals(acc.name) && dbAcc.type.equals(acc.type)) {
                            dbAccIterator.remove();
                            found = true;
                            break;
                        }
                    }
                    
                    // A new account is registered as its provider with user id -1, the same user
                    // id that DropProviderRunnable uses when it removes a provider.
                    if (found == false) {
                        String providerName = GAMSHelper.parseGAMSAccountType(acc.type);
                        ArrayList<ProviderDetails> providerList = 
                                   new ArrayList<ProviderDetails>();
                        if ((null != galleryProviders) &&
                                (galleryProviders.contains(providerName))) {
                            providerList.add(new ProviderDetails(
                                    providerName, 
                                    "-1", 
                                    null));  
                            ProviderUtils.addProviders(this.getApplicationContext(), providerList);
                        }                        
                    }
                        
                } 

                // Accounts still in dbAccountList exist only in the database; each one's provider
                // is dropped in its own executor task, which may finish after this method returns.
                accountIterator = dbAccountList.iterator();
                while ( accountIterator.hasNext()) {
                    Account account = accountIterator.next();
                    // providers in this list should not have entry 
                    // in media account table.
                    String providerName = GAMSHelper.parseGAMSAccountType(account.type);                        
                    // Do provider data clean up for the deleted account
                    BGUtils.backgroundTaskExecutor().execute(
                        new GalleryService.DropProviderRunnable(providerName));
                }

                // clean up all the media account data
                cr.delete(CMPGallery.Gallery.SNAccounts.CONTENT_URI, null, null);

                // re add updated account into db.
                accountIterator = updatedAccountList.iterator();
                // The table has just been emptied, so these inserts leave it holding exactly the
                // filtered device accounts.
                while (accountIterator.hasNext()) {
                    Account account = accountIterator.next();

                    ContentValues values = new ContentValues();
                    values.put("account_name", account.name);
                    values.put("account_type", account.type);
                    
                    cr.insert(CMPGallery.Gallery.SNAccounts.CONTENT_URI, values);
                }
                // Account reconciliation ends with the usual conditional stop.
                stopService();
                break;
            default:
                break;
            }            
        }
    }
  
    /**
     * Marks one album row so that later runs of sendRequestForMedia skip it; this happens when its
     * request is queued, not when the request completes.
     */
    private static void updateMediaFetch(ContentResolver cr, long dbValId) {
        // mark the album's media as fetched
        ContentValues values = new ContentValues();
        values.put("media_fetched", "1");
        cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Album.CONTENT_URI,
                dbValId),
                values, null, null);
    }
    
    /**
     * Walks albums with media_fetched 0 in cursor order and queues one getAlbumMediaLive call per
     * album until the queue refuses. Example: five unfetched albums and room for three; albums 1
     * to 3 are queued and marked, the pending flag is set, and the next queueEmpty run finds only
     * albums 4 and 5.
     */
    private void sendRequestForMedia() {
        StringBuilder whereClause = new StringBuilder("media_fetched= ?");
        // Cleared first so that the pending flag is set again only if the queue fills during this
        // pass.
        isMediaRequestPending = false;
        // get album list from db
        ArrayList<String> albumMediaArgs = new ArrayList<String>();
        albumMediaArgs.add("0");
        String[] selectionArgs = new String[albumMediaArgs.size()];
        
        ContentResolver cr = getContentResolver();
        
        Cursor cursor = cr.query(
                CMPGallery.Gallery.Album.CONTENT_URI, 
                ALBUM_PROJECTION,
                whereClause.toString(), 
                albumMediaArgs.toArray(selectionArgs),
                null);
                
        // A null or empty cursor queues nothing and leaves both media flags false, so queueEmpty
        // can then move on to tags or stop.
        if ((cursor != null) && cursor.moveToFirst()) {
            do {            
                String provider = cursor.getString(1);
                String providerUSerId = cursor.getString(2);
                String albumId = cursor.getString(3);
                // canQueue is checked before each album, so a full queue stops the walk before any
                // call is submitted for the current album.
                if (DripManager.singleton().mSyncQueueManager.
                        canQueue(DrippableCall.CallType.NORMAL)) {
                    DripManager.singleton().getQueueManager(DripManager.QueueType.SYNC).
                        getSyncCallSubmitClient().
                        getAlbumMediaLive(this, provider, providerUSerId, albumId, 
                                true, true, true);
                    Logger.d(TAG, "Queue not Full so send Request provider album id=", 
                            albumId + "Provider = " + provider);
                    isMediaDripping = true;
                    updateMediaFetch(cr, cursor.getLong(0));
                } else {
                    // Queue is full so do nothing and let the listener do the job
                    isMediaRequestPending = true;
                    // The current album stays unmarked, so it is the first one picked up when
                    // queueEmpty calls this method again.
                    isMediaDripping = false;
                    Logger.d(TAG, "Queue Full so WAIT");
                    break;
                }
                
            } while (cursor.moveToNext());
            // Reached once the loop ends, whether by break or by running out of rows, so
            // isMediaDripping is false on return from any pass that had rows.
            isMediaDripping = false;
        }
        if (cursor != null) {
            cursor.close();
        }
    }
  
    /**
     * Marks one media row so later tag passes skip it; it is called only after the batch holding
     * that row has been accepted.
     */
    private static void updateTagFetch(ContentResolver cr, long dbValId) {
        // mark the media's tags as fetched
        ContentValues values = new ContentValues();
        values.put("tag_fetched", "1");
        cr.update(ContentUris.withAppendedId(CMPGallery.Gallery.Media.CONTENT_URI,
                dbValId),
                values, null, null);
    }
    
    /**
     * Groups media rows with tag_fetched 0 into batches and sends each batch through one
     * getMediaTagsMultipleLive call. A batch is sent when the running count reaches a multiple of
     * the batch size, at the last row, or before the provider changes.
     */
    private void sendRequestForTags() {
        Logger.d(TAG, "fetch tags for");
        StringBuilder whereClause = new StringBuilder("tag_fetched= ?");
        isTagRequestPending = false;
        // get media list from db
        ArrayList<String> albumMediaArgs = new ArrayList<String>();
        albumMediaArgs.add("0");
        String[] selectionArgs = new String[albumMediaArgs.size()];
        
        ContentResolver cr = getContentResolver();
        
        Cursor cursor = cr.query(
                CMPGallery.Gallery.Media.CONTENT_URI, 
                MEDIA_PROJECTION,
                whereClause.toString(), 
                albumMediaArgs.toArray(selectionArgs),
                null);
                
        // tag fetch batch size per instance of multiget tag api call
        long max_tag_fetch = 0;
        if ((cursor != null) && cursor.moveToFirst())
        {
            Logger.d(TAG, "Cursor Count =", cursor.getCount());
            // number of media entries to be fetched for tags
            int noOfMedia = cursor.getCount();            
            // counter for keeping track of processed media entries retrieved from db query 
            int currentMedia = 0;
            
            // The batch size comes from the first row's provider and is used for every provider in
            // this pass.
            String mProvider = cursor.getString(1);
            // calculate max tag fetch for this provider
            ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
            SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(mProvider);
            if ( capabilities != null) {
                max_tag_fetch = capabilities.getMaxBatchSize();            
            }
            // A missing capability or a size of zero or less is clamped to 1, which sends one
            // media per call and keeps the modulo below from dividing by zero.
            if (max_tag_fetch <= 0 ) {
                max_tag_fetch = 1;        
            }
            
            boolean newProvider = false;
            // Each map carries one media id and its album id for the multi-get call; lsTagMedia
            // holds the matching row ids in the same order.
            List<Map> lsTags = new ArrayList<Map>();
            // the media of lsTags, marked tag_fetched once their batch is queued
            List<Long> lsTagMedia = new ArrayList<Long>();
            do {
                // Queue room is checked per row, not per batch, so a batch can be cut short when
                // the queue fills partway through it.
                if (DripManager.singleton().mSyncQueueManager.
                    canQueue(DrippableCall.CallType.NORMAL)) 
                {
                    String provider = cursor.getString(1);
                    String providerUSerId = cursor.getString(2);
                    String mediaId = cursor.getString(3);
                    String albumId = cursor.getString(4);
                    isTagDripping = true;
                    Logger.d(TAG, "Queue not Full so send Tag Request provider media id=", 
                            mediaId + "Provider = " + provider);

                    Map map = new HashMap();
                    map.put("PROVIDER_MEDIA_ID", mediaId);
                    map.put("provideralbumid", albumId);
                    lsTags.add(map);
                    // Row ids are saved now, but their tag_fetched flags are set only once the
                    // whole batch has been accepted.
                    lsTagMedia.add(cursor.getLong(0));

                    // currentMedia counts rows across all providers in this pass and is not reset
                    // per batch.
                    currentMedia = currentMedia + 1;

                    // Detect a change of provider at the next media, so that this provider's
                    // batch is sent before it.
                    if (cursor.moveToNext()) {
                        newProvider = !provider.equalsIgnoreCase(cursor.getString(1));
                    }
                    // This undoes the look-ahead. On the last row moveToNext fails and leaves the
                    // cursor past the end, and moveToPrevious brings it back to that row, so the
                    // loop condition then ends the walk.
                    cursor.moveToPrevious();

                    // Example with a batch size of 3 and rows P,P,Q,Q,Q,Q: the provider change
                    // sends P's 2 rows at count 2, count 3 sends a single Q row, and the last row
                    // sends the remaining 3 Q rows.
                    if (max_tag_fetch != 0 && (((currentMedia % max_tag_fetch) == 0) || 
                            (currentMedia == noOfMedia) || newProvider )) {
                        // send tag request
                        if (DripManager.singleton().getQueueManager(DripManager.QueueType.SYNC).
                            getSyncCallSubmitClient().
                            getMediaTagsMultipleLive(this, provider, providerUSerId, 
                                    lsTags, true)) {
                            // Rows are marked only when the submit call returns true; if it is
                            // refused, the rows keep tag_fetched 0 and are picked up again by a
                            // later pass.
                            for (long dbValId : lsTagMedia) {
                                updateTagFetch(cr, dbValId);
                            }
                        }
                    
                        // After the last row the batch lists are not replaced, which matters only
                        // because the loop is about to end.
                        if (currentMedia < noOfMedia) {
                            newProvider = false;
                            lsTags = new ArrayList<Map>();
                            lsTagMedia = new ArrayList<Long>();
                        }
                    } 
                } else {
                    // Queue is full so do nothing and let the listener do the job
                    isTagRequestPending = true;
                    Logger.d(TAG, "Queue Full so WAIT TAG");
                    break;
                }   
            } while (cursor.moveToNext());
        }else {
            Logger.d(TAG, "No Tags to fetch");
            
        }
        if (cursor != null) {
            cursor.close();
        }
        // Reset on every exit path, so queueEmpty can stop the service once neither flag is
        // pending.
        isTagDripping = false;
    }
    
    /*
     * Replaces the mediastore temp path with the 
     * original path in the gallery id. 
     */
    private String processGeoTagGalleryId(String mediaId) {
        // Expects an id of the form prefix:tempPath/displayName whose last '/' comes after its
        // last ':'. The last segment of tempPath is the decimal hashCode of the original file's
        // folder. The id is rebuilt as prefix plus the MediaStore path of the matching image.
        if((mediaId != null) && (mediaId.length() > 0)) {
            int endIdx, startIdx;
            // Example: for "p:/sd/.GeoTagTempDir/123/a.jpg" the prefix is "p:", the temp path
            // "/sd/.GeoTagTempDir/123", the display name "a.jpg" and the unique id "123".
            startIdx = mediaId.lastIndexOf(':');
            endIdx = mediaId.lastIndexOf('/');
            String tempFolderPath = mediaId.substring(0, startIdx+1);
            String mediaId_tempPath = mediaId.substring(startIdx+1, endIdx);
            String displayName = mediaId.substring(endIdx+1);
            startIdx = mediaId_tempPath.lastIndexOf('/');
            String tempUniqueId = mediaId_tempPath.substring(startIdx+1);
            
            // If no image row is found, the temp path itself is used, so the rebuilt id still
            // points into the temp folder.
            String originalFilePath = mediaId_tempPath;
            String[] proj = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, 
                    MediaStore.MediaColumns.DISPLAY_NAME};
            String selectionClause = MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
            
            // Several images can share a display name, so the loop below picks among them by
            // comparing the hash of each image's folder.
            Cursor cur = this.getContentResolver().query( 
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selectionClause,
                    new String[] {displayName}, null);
            
            if(cur != null) {
                String pathStr;
                int hashCode;
                if((cur.getCount()>0) && cur.moveToFirst()) {
                    // The loop stops at the first row whose parent folder's hashCode string equals
                    // the unique id; if none match, it stops at the last row and that row's path
                    // is used.
                    do {
                        originalFilePath = cur.getString(cur.getColumnIndex(MediaStore.MediaColumns.DATA));
                        pathStr = originalFilePath.substring(0, originalFilePath.lastIndexOf('/'));
                        hashCode = pathStr.hashCode();
                    }while(!(String.valueOf(hashCode).equals(tempUniqueId)) && cur.moveToNext());
                }
                cur.close();
            }
            // The prefix up to and including ':' is kept, and only the path part is replaced.
            mediaId = tempFolderPath + originalFilePath;
        }
        
        return mediaId;
    }

    /**
     * Runs the album date update on the executor so that the service thread is not blocked by it.
     */
    private class UpdateAllAlbumDateRunnable implements Runnable {
        public void run () {
            ProviderUtils.updateOnlineAlbumDate(getApplicationContext());
        }
    }
    
    /**
     * stopService is called right after the task is queued, without waiting for the date update to
     * finish.
     */
    private void updateOnlineAlbumDate() {
        Logger.v(TAG, "updateOnlineAlbumDate Calling");
        BGUtils.backgroundTaskExecutor().execute(new UpdateAllAlbumDateRunnable());
        stopService();
    } 
    
    /**
     * Drops the provider of one removed account on the executor, then refreshes the capability
     * cache so that later gallery provider checks no longer see it.
     */
    private class DropProviderRunnable implements Runnable {
        private String mProviderName = null;
      
        DropProviderRunnable(String providerName) {
            mProviderName = providerName;
        }
      
        /**
         * The -1 user id matches the one given to providers that the account reconciliation adds.
         */
        public void run () {
            // drop the provider of a removed account
            // provider user id is -1
            ProviderUtils.dropProvider(GalleryService.this, mProviderName,
                    "-1");
            
            // update the capability cache after dropping this provider
            ProviderCapabilityCache pcc = ProviderCapabilityCache.getInstance(GalleryService.this);
            pcc.updateCapabilities(GalleryService.this);
        }
    }
    
    /**
     * Sync queue callback; queueEmpty is the only callback that does work, and the rest only log
     * when debug logging is on.
     */
    public class mListener implements DrippableQueueListener {
 
        @Override
        public void queueFull(DripManager.QueueType type) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"Queue is FULL");
            }            
        }

        @Override
        public void queueEmpty(DripManager.QueueType type) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"Queue is EMPTY");
            }
             // Order of resumption: pending media first, then pending tags. Only when neither is
             // pending and neither walk is in progress does the listener unregister itself and
             // stop the service.
             if (isMediaRequestPending) {
                 sendRequestForMedia();
             } else if (isTagRequestPending) {
                 sendRequestForTags();
             } else if (!isMediaDripping && !isTagDripping) {
                 // remove the listener
                 Logger.i(TAG,"Nothing to request so remove the listener");
                 // listener is cleared before stopSelf, so a stopService call made later also sees
                 // no listener and stops.
                 DripManager.singleton().mSyncQueueManager.
                    removeQueueListener(listener);
                 listener = null;
                 stopSelf();
             }
            
        }
        
        @Override
        public void queueDrip(DripManager.QueueType type, DrippableCall drippedCall) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"Queue is DRIP");
            }
        }

        @Override
        public void queueOverflow(DripManager.QueueType type, DrippableCall overflowedCall) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"Queue is OVERFLOW");
            }
        }

        @Override
        public void callNoop(DrippableCall noopCall) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"Queue is NO OP");
            }
        }

        @Override
        public void executionError(DrippableCall call) {
            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG,"Queue is EXECUTION ERROR");
            }
        }
        
    } 
    
    /**
     * Fills the location text of remote images that have coordinates but no location, one
     * reverse-geocode call per row, and sends ACTION_UPDATED_LOCATION so the UI can refresh.
     */
    private void updateLocationInAllRemoteMedia() {
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "updateLocationInAllRemoteMedia()::Start");
        }
        
        // Rows whose latitude or longitude is stored as "0.0" are excluded, as are rows that
        // already have a location.
        final String typeWhereImage = "location IS NULL AND " +
            "latitude != \"0.0\" AND " + 
            "longitude != \"0.0\" ";
        
        Cursor imageCursor = getContentResolver().query(
                RemoteMediaStore.Images.Media.REMOTE_CONTENT_URI,  
                REMOTE_MEDIA_PROJECTION_ASSOCIATION, typeWhereImage, null, null);
        
        if (imageCursor != null) {
            int count = 0;
            Geocoder geocoder = new Geocoder(GalleryService.this);
            // The same intent is sent every 50 rows and once more after the last row.
            Intent intent = new Intent("ACTION_UPDATED_LOCATION");
            if (imageCursor.moveToFirst() && (geocoder != null)) {
                do {
                    // count is increased at the top of each row, so rows that are later skipped
                    // still count toward the 50-row broadcast interval.
                    count++;
                    Logger.e(TAG, "Update Location Text");
                    String addressText = null;
                    List<Address> address = null;
                    String lat = imageCursor.getString(1);
                    String lon = imageCursor.getString(2);            
                    // When either coordinate is null, address stays null and the row is not
                    // updated, but it still goes on to the broadcast check.
                    if(lat != null && lon != null) {
                        try {
                            address = geocoder.getFromLocation(Double.parseDouble(lat), 
                                    Double.parseDouble(lon), 1);
                        }catch(IOException ioe)
                        {
                             ioe.printStackTrace();
                             // In this do-while, continue jumps to the moveToNext check, so one
                             // failed lookup skips that row and the broadcast check for it, and
                             // the pass goes on.
                             continue;
                        } catch (IllegalArgumentException e) {
                            Logger.e(TAG, "Exception happened while geo coding");
                            continue;
                        }
                        catch (Exception e) {
                            Logger.e(TAG, "Exception happened while geo coding");
                            continue;
                        }    
                    }        
                    if (address != null && address.size() > 0) {
                        Address firstAddress = address.get(0);
                        if (firstAddress != null) {
                            String locality = firstAddress.getLocality();
                            String admnArea = firstAddress.getAdminArea();
                            
                            // Builds "locality, admin area", or whichever of the two exists; a
                            // value of "null" in any letter case is treated as missing.
                            if (locality != null && !locality.equalsIgnoreCase("null")) {
                                if (admnArea != null && !admnArea.equalsIgnoreCase("null")) {
                                    addressText = locality + ", " + admnArea;
                                } else {
                                    addressText = locality;
                                }
                            } else {
                                if (admnArea != null && !admnArea.equalsIgnoreCase("null")) {
                                    addressText = admnArea;
                                }
                            }
                            
                            // When neither part is usable, the row is skipped without an update.
                            if (addressText == null) {
                                continue;
                            }
                            // Rows are updated by id through the remote images URI, one update per
                            // geocoded row.
                            ContentValues values = new ContentValues(1);
                            long id = imageCursor.getLong(0);
                            values.put("location", addressText);                                            
                            getContentResolver().update(
                                    ContentUris.withAppendedId
                                    (RemoteMediaStore.Images.Media
                                            .REMOTE_CONTENT_URI, id),
                                    values, null, null);                                            
                            if(Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, "updated: addressText=", addressText, " at rowid",
                                        imageCursor.getPosition()," ID=",id);
                            }    
                        }
                    }
                    // send multiple broadcast so UI can be updated for the 
                    // processed cursor items.
                    if ((count % 50) == 0) {
                        // Example: with 120 rows and no skips, broadcasts go out after rows 50 and
                        // 100 and once more after the loop.
                        Logger.e(TAG, "sending the Broadcast");
                        this.getApplicationContext().sendBroadcast(intent);
                    }
                } while (imageCursor.moveToNext());
                this.getApplicationContext().sendBroadcast(intent);
            }
            if (imageCursor != null) {
                imageCursor.close();
            }
            // The stop request is made only when the query returned a cursor.
            stopService();
        }
    }

    /**
     * Same geocoding pass for local images and videos, but one try block covers the whole loop, so
     * the first exception, such as a bad coordinate or a geocoder IOException, ends the pass for
     * all remaining rows.
     */
    private void updateLocationInAllMedia() {
        
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "updateLocationInAllMedia()::Start");
        }
        
        // Same filter as the remote pass: no location yet, and coordinates not stored as "0.0".
        final String typeWhere = "location IS NULL AND " +
        "latitude != \"0.0\" AND " + 
        "longitude != \"0.0\" ";
        
        Cursor cursor = getContentResolver().query(
                MediaStoreMotExtensions.VisualMedia.CONTENT_EXTERNAL_URI,
                MEDIA_PROJECTION_ASSOCIATION, typeWhere, null, null);
            
        // When the query returns null, nothing is updated and stopService is not called from this
        // method.
        if (cursor == null) {
            // nothing to update
            if (cursor != null) {
                cursor.close();
            }
        }    
        else {        
            try {
                Geocoder geocoder = new Geocoder(GalleryService.this);
                if (cursor.moveToFirst() && (geocoder != null)){
                    do {
                        Logger.e(TAG, "Update Location Text");
                        String addressText = null;

                        // Unlike the remote pass, coordinates are parsed here without a null
                        // check, and a parse failure falls to the catch blocks below.
                        List<Address> address = geocoder.getFromLocation(
                                Double.parseDouble(cursor.getString(1)), 
                                Double.parseDouble(cursor.getString(2)), 1);
                        
                        if (address != null && (address.size() > 0)) {
                            Address firstAddress = address.get(0);
                            if (firstAddress != null) {
                                String locality = firstAddress.getLocality();
                                String admnArea = firstAddress.getAdminArea();
                                // Same location text rule as the remote pass: "locality, admin
                                // area" or whichever part is present, with "null" treated as
                                // missing.
                                if (locality != null && !locality.equalsIgnoreCase("null")) {
                                    if (admnArea != null && !admnArea.equalsIgnoreCase("null")) {
                                        addressText = locality + ", " + admnArea;
                                    } else {
                                        addressText = locality;
                                    }
                                } else {
                                    if (admnArea != null && !admnArea.equalsIgnoreCase("null")) {
                                        addressText = admnArea;
                                    }
                                }
                                
                                if(addressText != null) {
                                    ContentValues values = new ContentValues(1);
                                    long id = cursor.getLong(0);
                                    // The mime type in column 3 chooses the images or the videos
                                    // URI for the update; any type that BGUtils does not classify
                                    // as an image is written through the videos URI.
                                    if(BGUtils.isImageMimeType(cursor.getString(3))) {
                                        values.put("location", addressText);                                            
                                        getContentResolver().update(
                                                ContentUris.withAppendedId(
                                                MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI, id),
                                                        values, null, null);
                                    } else {                                            
                                        values.put("location", addressText);                                            
                                        getContentResolver().update(
                                                ContentUris.withAppendedId(
                                                MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI, id),
                                                        values, null, null);
                                    }
                                    if(Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.e(TAG, "updated: addressText=", addressText, " at rowid",
                                                cursor.getPosition()," ID=",id);
                                    }
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }catch (IOException ioe) {
                ioe.printStackTrace();
            }catch (Exception e) {
                //Do Nothing here
            } finally {
                // The finally block closes the cursor whether the loop ends normally or through an
                // exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Requested after the cursor is closed, and reached even when an exception ended the
            // pass early.
            stopService();  
        }
    } 
    
    /**
     * Executor task for the remote location action; it stops the service at its end when the query
     * returned a cursor.
     */
    private class UpdateRemoteMediaLocation implements Runnable {
          public void run () {
              updateLocationInAllRemoteMedia();
          }
    }
      
    /**
     * Executor task for the local location actions, including scanner, camera button and the
     * explicit update request.
     */
    private class UpdateAllMediaLocation implements Runnable {
          public void run () {
              updateLocationInAllMedia();
          }
    }    
}
