/*
 * Opens a social feed item from its data URI by sending it to an online album or media viewer.
 * onCreate first refuses to start when free storage is below the configured minimum.
 * launchDetailViewActivity then reads the feed row and its media row to fill the provider, user,
 * album and media id fields. Depending on media count and type, it launches straight from the
 * local provider cache, or requests the data from the server, shows a progress dialog and waits
 * for mOnlineContentReceiver to launch when the matching broadcast arrives. Any other item goes to
 * a generic feed item view, and each launch finishes this activity.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class Sociallaunch extends Activity {

    private static final String TAG = BGUtils.getCGTag("Sociallaunch");

    /**
     * Columns read from the feed item URI; the _id column is qualified with its table name and
     * aliased back to _id, so the cursor exposes it under the plain name.
     */
    private static final String[] FRIEND_FEED_ITEMS_PROJECTION = new String[] {
        "feed_items._id AS _id",
        "title",
        "num_media_items",
        "media_id",
        "friend_id",
        "num_comments",
        "pub_date",
        "provider",
        "provider_params",
        "read_state",
        "label",
        "new_changes"
    };

    /**
     * Column positions within ONLINE_ALBUM_PROJECTION, read by isAlbumPresent.
     */
    private static final int ALBUM_NAME = 0;
    private static final int PROVIDER_ALBUM_ID = 1;

    /**
     * Positions within FRIEND_FEED_ITEMS_PROJECTION; they must follow its order, so adding or
     * moving a column there means renumbering these.
     */
    private static int FF_ITEM_ID_IDX = 0;
    private static int FF_ITEM_TITLE_IDX = 1;
    private static int FF_ITEM_NUM_MEDIA_IDX = 2;
    private static int FF_ITEM_MEDIA_ID_IDX = 3;
    private static int FF_ITEM_FRIEND_ID_IDX = 4;
    private static int FF_ITEM_NUM_COMMENTS_IDX = 5 ;
    private static int FF_ITEM_PUB_DATE_IDX = 6;
    private static int FF_ITEM_PROVIDER_ID_IDX = 7;
    private static int FF_ITEM_PROVIDER_PARAMS = 8;
    private static int FF_ITEM_READ_STATE = 9;
    private static int FF_ITEM_TYPE_LABEL = 10;
    private static int FF_ITEM_NEW_CHANGES = 11;

    /**
     * Columns requested from the album cache; their order fixes ALBUM_NAME at 0 and
     * PROVIDER_ALBUM_ID at 1.
     */
    private static final String[] ONLINE_ALBUM_PROJECTION = new String[] {
        "album_name",
        "provider_album_id"
    };

    /**
     * Spinner shown while a live fetch runs; null until showProgressDialog creates one and again
     * after removeProgresBar.
     */
    private ProgressDialog mOnlineFetchingDialog;
    private Cursor mCursor = null;
    private String mProviderMediaUri;
    private String mProviderAlbumId;
    /**
     * Album id of the request in progress; launchDetailViewActivity returns early when asked for
     * the same album again, and the receiver clears it after a successful single-media launch.
     */
    private String mReqAlbumId;
    private String mProviderMediaId;
    /**
     * Media id awaited from an UPDATE_PHOTOS broadcast; set only just before
     * getAlbumSingleMediaLive is called.
     */
    private String mReqMediaId;
    private String mAlbumTitle;
    /**
     * Set to "-1" before use and parsed to an int by launchBrowseImage, so it must stay a parsable
     * integer string.
     */
    private String mProviderPosition;
    private String mProviderUserId;
    private String mProvider;
    /**
     * 1 for an album request, 2 for a single-media request, -1 before either; it picks the error
     * text in handleErrors and the next step when UPDATE_ALBUMS succeeds.
     */
    private static int REQUEST_TYPE = -1;

    /**
     * True while mOnlineContentReceiver is registered; checked before each register and unregister
     * so neither happens twice.
     */
    private boolean isBRRegistered;

    @Override
    protected synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Free space is measured only when getSDCardStatus returns null or empty; any other status
        // skips this check and the launch goes ahead.
        if (TextUtils.isEmpty(BGUtils.getSDCardStatus(this))) {
            //Check for SD Card Size
            float sdSize = BGUtils.sdMegabytesAvailable();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(TAG, "The free SD Size is " + sdSize);
            }
            // With less than GlobalConfig.MIN_SD_CARD_AVAILABLE_SIZE_IN_MB megabytes free, the
            // toast depends on whether primary external storage is removable: a card-full message
            // for a removable card, a phone-memory-full message for built-in storage.
            if (sdSize < GlobalConfig.MIN_SD_CARD_AVAILABLE_SIZE_IN_MB) {
                if (Environment.isExternalStorageRemovable()) {
                    Toast.makeText(this, getString(R.string.sd_card_full),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this,
                            getString(R.string.phone_memory_full),
                            Toast.LENGTH_LONG).show();
                }
                // Returning right after finish keeps getDataFromExtra from querying and launching
                // anything for a finishing activity.
                finish();
                return;
            }
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onCreate");
        }
        getDataFromExtra();
    }

    /**
     * Only the intent's data URI drives the launch; the extras and action are read solely for
     * debug logging.
     */
    private void getDataFromExtra() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "getDataFromExtra()");
        }

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Uri mIntentUri = intent.getData();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "getDataFromExtra():: intent=", intent, " extras=",
                    extras," mIntentUri=",mIntentUri.toString());
        }
        String action = intent.getAction();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getDataFromExtra():: action= " , action.toString());
        }
        launchDetailViewActivity(mIntentUri);
    }

    /**
     * Resolves the feed item at mIntentUri into provider ids and picks one route: cached or
     * fetched album view, cached or fetched single photo, cached or fetched single video, or a
     * generic feed item view. Only the first row of the query is used, and nothing is launched if
     * the query returns null or no rows.
     */
    private void launchDetailViewActivity(Uri mIntentUri){
        ContentResolver cr = getContentResolver();
        final Cursor tCursor = cr.query(mIntentUri, FRIEND_FEED_ITEMS_PROJECTION,
                null, null, null);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "makeQuery:: tCursor=" + tCursor + " tCursor.getCount()="
                + tCursor.getCount(), " mIntentUri)=" + mIntentUri);
        }
        if(tCursor!=null&& tCursor.getCount()>0) {
            tCursor.moveToFirst();
            // Addresses the feed item by its _id within ProviderShared.Items; for example item id
            // 42 gives the Items content URI with /42 appended.
            Uri testUri  = ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, tCursor.getLong(FF_ITEM_ID_IDX));
            FriendFeedOnlineCursorHelper mCursorHelper = new FriendFeedOnlineCursorHelper(this);
            // The helper queries the same URI again to supply provider, user, album and media ids
            // for row 0; its cursor is closed once those fields are copied, while tCursor stays
            // open for the media id and count read below.
            final Cursor tempCursor = mCursorHelper.createCursor(mIntentUri);
            mProviderAlbumId = mCursorHelper.getProviderAlbumId(0);
            mProviderUserId = mCursorHelper.getProviderUserId(0);
            // A null or empty provider user id becomes "-1", so the cache lookups and the
            // non-empty check in makeImageGroupSpec receive a non-empty value.
            if (TextUtils.isEmpty(mProviderUserId)) {
                mProviderUserId = "-1";
            }
            mProvider = mCursorHelper.getProvider(0);
            mProviderMediaId = mCursorHelper.getMediaIDFromCursor(0);
            mProviderPosition = "-1";
            tempCursor.close();
            final long mediaItemId =  tCursor.getLong(FF_ITEM_MEDIA_ID_IDX);
            final int mediaCount = tCursor.getInt(FF_ITEM_NUM_MEDIA_IDX);
            boolean isVideo = false;
            // The media row is matched by the feed item's media_id; for example media_id 17 gives
            // the selection "_id = 17".
            final String whereParam =  "_id = " + mediaItemId;
            Cursor ffMediaCursor = getContentResolver().query(ProviderShared.Media.CONTENT_URI,
                    new String[] { "app_params", "media_type", "media_uri" }, whereParam, null, null);
            if(ffMediaCursor!=null && ffMediaCursor.getCount()>0 && ffMediaCursor.moveToFirst()) {
                // When app_params parse to a non-null array, element 0 replaces the media id and
                // element 1 the album id that the helper supplied.
                final String[] data = BGUtils.getMediaIdAndAlbumIdFromAppParams(ffMediaCursor.getString(0));
                if(data!=null) {
                    mProviderMediaId = data[0];
                    mProviderAlbumId = data[1];
                }
                // media type 2 is video
                if(ffMediaCursor.getInt(1) == 2) {
                    isVideo =true;
                } else {
                    isVideo =false;
                }
                // launchBrowseImage later parses this media_uri into the viewing intent's data.
                mProviderMediaUri = ffMediaCursor.getString(2);
            }
            if(ffMediaCursor!=null) {
                ffMediaCursor.close();
            }
            // If the same album id is already pending, the method returns without launching or
            // fetching again; otherwise the new album id is recorded as the pending request.
            if (mReqAlbumId != null) {
                if (mReqAlbumId.equals(mProviderAlbumId)) {
                    return;
                } else {
                    mReqAlbumId = mProviderAlbumId;
                }
            } else {
                mReqAlbumId = mProviderAlbumId;
            }
            // Example: an album id with num_media_items 3 takes this album route with REQUEST_TYPE
            // 1; a count of 1 takes one of the two single-media routes below depending on isVideo;
            // a count of 0 or a null album id goes to the generic feed item view.
            if (mProviderAlbumId != null && mediaCount > 1) {
                REQUEST_TYPE = 1;
                // A cache hit opens the album directly; a miss starts getAlbumsLive, and the
                // receiver runs isAlbumPresent again once UPDATE_ALBUMS reports success.
                if (isAlbumPresent()) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "launchDetailViewActivity:: Album present in ProviderCache");
                    }
                    launchSingleGroup();
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "launchDetailViewActivity:: Album NOT present in ProviderCache"
                                + " hence launcing getAlbumsLive");
                    }
                    getAlbumsLive();
                }
            } else if (mProviderAlbumId != null && mediaCount == 1 && !isVideo) {
                REQUEST_TYPE = 2;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "launchDetailViewActivity::mReqAlbumId", mReqAlbumId, " mProviderAlbumId", mProviderAlbumId);
                }
                // mReqAlbumId was just set to the non-null mProviderAlbumId above, so this check
                // passes on this branch.
                if (mReqAlbumId != null) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "launchDetailViewActivity::", " mProvider=", mProvider,
                            " mProviderUserId=", mProviderUserId, " mProviderMediaUri=", mProviderMediaUri,
                            " mProviderMediaId=",mProviderMediaId);
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "launchDetailViewActivity:: Album Present");
                    }
                    if (isMediaPresent())  {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "launchDetailViewActivity:: Media Present");
                        }
                        launchBrowseImage();
                    } else {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "launchDetailViewActivity:: Media NOT Present");
                        }
                        // The receiver compares mReqMediaId with the media id in the UPDATE_PHOTOS
                        // response, so without a media id no response could match; the activity
                        // closes its cursor and finishes instead of fetching.
                        if (mProviderMediaId != null) {
                            mReqMediaId = mProviderMediaId;
                        } else {
                            tCursor.close();
                            finish();
                            return;
                        }
                        getAlbumSingleMediaLive();
                    }
                }
            } else if (mProviderAlbumId != null && mediaCount == 1 && isVideo) {
                REQUEST_TYPE = 2;
                if (isMediaPresent())  {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "launchDetailViewActivity:: video Media Present");
                    }
                    launchBrowseImage();
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "launchDetailViewActivity:: video Media NOT Present");
                        Logger.i(TAG, "launchDetailViewActivity:: mProviderMediaId=", mProviderMediaId);
                    }
                    if (mProviderMediaId != null) {
                        mReqMediaId = mProviderMediaId;
                    } else {
                        tCursor.close();
                        finish();
                        return;
                    }
                    getAlbumSingleMediaLive();
                }
            } else  {
                final Intent intent = new Intent();
                String action;
                // More than one media item uses the album view action, while zero or one uses the
                // media view action.
                if(mediaCount > 1) {
                    action = "com.motorola.blurgallery.ACTION_ALBUM_VIEW";
                } else {
                    action = "com.motorola.blurgallery.ACTION_MEDIA_VIEW";
                }
                // The related-data link for the media id is looked up under the "videoUri" key and
                // attached only for video items where the lookup returns a URI.
                final Uri videoUri = ProviderShared.RelatedData.queryLink(getApplicationContext(),
                        tCursor.getLong(FF_ITEM_MEDIA_ID_IDX) , 2, "videoUri");
                if(isVideo && videoUri!=null) {
                    intent.putExtra("videoUri", videoUri);
                }
                intent.setAction(action);
                intent.setDataAndType(testUri,"vnd.android.cursor.item/vnd.motorola.blur.feeditem");
                intent.setData(ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI,tCursor.getLong(FF_ITEM_ID_IDX)));
                startActivity(intent);
                finish();
            }
        }
        // Also reached after the routes that launch or start a fetch, since later steps use only
        // values already copied into fields.
        if (tCursor != null) {
            tCursor.close();
        }
    }

    /**
     * Builds the spec BrowseImages receives for an online album: online-album group type, content
     * location 2 and the given position. The provider list holds at most one entry, the first
     * supported provider whose name equals provider, and only when pUserId is non-empty; that
     * ProviderDetails object gets pUserId written into it. Otherwise the list is empty.
     */
    private ImageGroupSpec makeImageGroupSpec(int position, String album_id, String provider, String pUserId) {
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS;
        spec.albumId = album_id;
        spec.contentLocation = 2;
        spec.position = position;

        ArrayList<ProviderDetails> list = new ArrayList<ProviderDetails>();
        ArrayList<ProviderDetails> tlist = BGUtils.getSupportedProviders(this);
        for (ProviderDetails p : tlist) {
            if(provider != null && provider.equals(p.provider)) {
                if(pUserId != null && !"".equals(pUserId)) {
                    p.providerUserId = pUserId;
                    list.add(p);
                    break;
                }
            }
        }
        spec.selectedProviderList = list;
        return spec;
    }

    /**
     * Album error text for REQUEST_TYPE 1, image error text for 2; any other value shows a toast
     * with an empty string. The activity finishes in every case.
     */
    private void handleErrors() {
        String tErrorText = "";
        if (REQUEST_TYPE == 1) {
            tErrorText = getResources().getString(R.string.error_sociallaunch_album);
        } else if (REQUEST_TYPE == 2) {
            tErrorText = getResources().getString(R.string.error_sociallaunch_image);
        }
        Toast toast = Toast.makeText(this, tErrorText, Toast.LENGTH_LONG);
        toast.show();
        finish();
    }

    @Override
    protected synchronized void onStop() {
        removeProgresBar();
        if(isBRRegistered) {
            isBRRegistered = false;
            unregisterReceiver(mOnlineContentReceiver);
        }
        super.onStop();
    }

    /**
     * Clearing the field after cancel lets showProgressDialog create a new dialog on the next
     * fetch; with no dialog this does nothing.
     */
    private void removeProgresBar() {
        if(mOnlineFetchingDialog != null){
            mOnlineFetchingDialog.cancel();
            mOnlineFetchingDialog = null;
        }
    }

    /**
     * Looks up cached albums for the current provider, user and album id and scans the returned
     * rows for a provider_album_id equal to mProviderAlbumId. On a match it stores that row's
     * album_name in mAlbumTitle, which launchSingleGroup sends as the title; a null or empty
     * cursor gives false.
     */
    private boolean isAlbumPresent() {
        boolean present = false;
        String providerAlbumIdMatch = null;
        Cursor cAlbum = ProviderUtils.getAlbumCached(getContentResolver(), mProvider, mProviderUserId, mProviderAlbumId, ONLINE_ALBUM_PROJECTION);
        if(cAlbum != null && cAlbum.moveToFirst() && cAlbum.getCount() > 0 ){
            do {
                providerAlbumIdMatch = cAlbum.getString(PROVIDER_ALBUM_ID);
                if(providerAlbumIdMatch.equals(mProviderAlbumId)) {
                    mAlbumTitle = cAlbum.getString(ALBUM_NAME);
                    present = true;
                    break;
                }
            } while (cAlbum.moveToNext());
        }
        if(cAlbum != null) {
            cAlbum.close();
        }
        return present;
    }

    /**
     * Any row returned by the media cache for the current provider, user, album and media id
     * counts as a hit; the provider_media_id column is requested but not compared.
     */
    private boolean isMediaPresent() {
        boolean present = false;
        Cursor cMedia = ProviderUtils.getAlbumMediaCached(getApplicationContext().getContentResolver(), mProvider, mProviderUserId, mProviderAlbumId, mProviderMediaId,
                new String[] { "provider_media_id" });
        if(cMedia != null && cMedia.getCount() > 0 && cMedia.moveToFirst()) {
            present = true;
        }
        if(cMedia != null) {
            cMedia.close();
        }
        return present;
    }

    /**
     * Opens SingleGroupOnline for the album. Each supported provider object gets the current user
     * and album ids written into it, but only those whose provider name equals mProvider go into
     * PROVIDER_LIST; with a null mProvider the list is empty.
     */
    private void launchSingleGroup() {
        ArrayList<ProviderDetails> list = new ArrayList<ProviderDetails>();
        ArrayList<ProviderDetails> tlist = BGUtils.getSupportedProviders(this);
        for (ProviderDetails p : tlist) {
            p.providerUserId = mProviderUserId;
            p.providerAlbumId = mProviderAlbumId;
            if(mProvider != null && mProvider.equals(p.provider)) {
                list.add(p);
            }
        }
        Intent _intent = new Intent();
        _intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS);
        _intent.putExtra("ID", mProviderAlbumId);
        _intent.putExtra("TITLE", mAlbumTitle);
        _intent.putExtra("PROVIDER_MEDIA_ID", mProviderMediaId);
        _intent.putExtra("fromdashboard",true);
        _intent.putParcelableArrayListExtra("PROVIDER_LIST", list);
        _intent.setClass(getApplicationContext(), SingleGroupOnline.class);
        startActivity(_intent);
        finish();
    }

    /**
     * Opens BrowseImages on the single media item: the spec becomes an intent whose action comes
     * from the spec's content location and whose data is mProviderMediaUri. mProviderPosition "-1"
     * parses to position -1. FLAG_ACTIVITY_CLEAR_TOP brings an existing BrowseImages instance in
     * the task to the top instead of stacking another.
     */
    private void launchBrowseImage() {
        ImageGroupSpec spec = makeImageGroupSpec(Integer.parseInt(mProviderPosition), mProviderAlbumId, mProvider, mProviderUserId);
        Intent _intent = spec.toIntent(BGUtils.getViewMediaAction(spec.contentLocation), Uri.parse(mProviderMediaUri));
        _intent.setClass(Sociallaunch.this, BrowseImages.class);
        _intent.putExtra("fromdashboard",true);
        _intent.putExtra("PROVIDER_MEDIA_ID", mProviderMediaId);
        _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(_intent);
        finish();
    }

    /**
     * Fetches the media of the whole current album; called from the receiver when UPDATE_ALBUMS
     * succeeds with REQUEST_TYPE 2. The intermediate photo-update action is registered only when
     * no receiver is registered yet; a receiver that is already registered keeps its earlier
     * filter.
     */
    private void getAlbumMediaLive() {
        showProgressDialog();
        if (!isBRRegistered) {
            isBRRegistered = true;
            IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE");
            registerReceiver(mOnlineContentReceiver, intentFilter);
        }

        ProviderUtils.getAlbumMediaLive(getApplicationContext(),
            mProvider, mProviderUserId, mProviderAlbumId, true);
    }

    /**
     * Fetches only media item mProviderMediaId of the current album and listens for UPDATE_PHOTOS,
     * whose response the receiver matches against mReqMediaId before launching BrowseImages.
     */
    private void getAlbumSingleMediaLive() {
        Logger.e(TAG, "MARTIN fetchSingle Media only");
        showProgressDialog();
        if (!isBRRegistered) {
            isBRRegistered = true;
            IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_PHOTOS");
            registerReceiver(mOnlineContentReceiver, intentFilter);
        }
        ProviderUtils.getSingleAlbumMediaLive(getApplicationContext(),
                mProvider, mProviderUserId, mProviderMediaId, true, false, mProviderAlbumId, null);
    }

    /**
     * Fetches metadata for the current album alone. Both UPDATE_ALBUMS and UPDATE_PHOTOS are
     * registered, but photo responses are ignored unless their media id matches mReqMediaId, which
     * the album route does not set.
     */
    private void getAlbumsLive() {
        showProgressDialog();
        if (!isBRRegistered) {
            isBRRegistered = true;
            IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_ALBUMS");
            intentFilter.addAction("com.motorola.blur.myalbums.UPDATE_PHOTOS");
            registerReceiver(mOnlineContentReceiver, intentFilter);
        }
        ProviderUtils.getSingleAlbumMetaLive(this, mProvider, mProviderUserId, mProviderAlbumId, true, false, (DrippableCall) null);
    }

    /**
     * Completes the live fetches. An UPDATE_ALBUMS success either opens the album after rechecking
     * the cache (REQUEST_TYPE 1) or moves on to fetching album media (REQUEST_TYPE 2). An
     * UPDATE_PHOTOS success opens BrowseImages only when its ResponseHolder names the requested
     * media id and carries a non-empty provider and user. A missing or non-SUCCESS status on
     * either action shows an error and finishes.
     */
    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "BroadcastReceiver:: onReceive(): context=", context," intent=" + intent);
            }
            String action = intent.getAction();
            if (action.equals("com.motorola.blur.myalbums.UPDATE_ALBUMS")) {
                String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "BroadcastReceiver:: onReceive(): status=", status);
                }
                if (status != null && status.equals("SUCCESS")) {
                    if (REQUEST_TYPE == 1) {
                        if (isAlbumPresent()) {
                            Logger.d(TAG, "BroadcastReceiver:: onReceive():: Album present in ProviderCache");
                            // Unregistering before launching keeps later broadcasts from acting on
                            // this finishing activity, and clearing the flag keeps onStop from
                            // unregistering again.
                            if(isBRRegistered) {
                                isBRRegistered = false;
                                unregisterReceiver(mOnlineContentReceiver);
                            }
                            launchSingleGroup();
                        } else {
                            // The refresh reported success but the cache still lacks the album, so
                            // the album error is shown.
                            Logger.e(TAG, "BroadcastReceiver:: onReceive(): ERROR10");
                            handleErrors();
                        }
                    } else if (REQUEST_TYPE == 2) {
                        getAlbumMediaLive();
                    }
                } else {
                    Logger.e(TAG, "BroadcastReceiver:: onReceive(): ERROR3");
                    handleErrors();
                }
            } else if (action.equals("com.motorola.blur.myalbums.UPDATE_PHOTOS")) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "BroadcastReceiver:: onReceive(): ACTION_UPDATE_PHOTOS_INTERMEDIATE");
                }
                String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "BroadcastReceiver:: onReceive(): status=", status);
                }
                if (status != null && status.equals("SUCCESS")) {
                    ProviderUtils.ResponseHolder tag = (ProviderUtils.ResponseHolder) intent.getSerializableExtra("com.motorola.cgallery.myalbums.request.args");
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "BroadcastReceiver:: onReceive(): tag=", tag);
                    }
                    // A success broadcast without a ResponseHolder is dropped, leaving the dialog
                    // and receiver in place for a later response.
                    if (tag != null) {
                        String tPAlbumId = tag.providerAlbumId;
                        String tProvider = tag.provider;
                        String tPUserId = tag.providerUserId;
                        String tPMediaId = tag.providerMediaId;
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "BroadcastReceiver:: onReceive(): tPAlbumId=", tPAlbumId);
                            Logger.d(TAG, "BroadcastReceiver:: onReceive(): tProvider=", tProvider);
                            Logger.d(TAG, "BroadcastReceiver:: onReceive(): tPUserId=", tPUserId);
                            Logger.d(TAG, "BroadcastReceiver:: onReceive(): tPMediaId=", tPMediaId);
                        }
                        // These broadcasts can answer any fetch request, so a response carrying a
                        // different media id than mReqMediaId is logged and ignored.
                        if (mReqMediaId != null && mReqMediaId.equals(tPMediaId)) {
                            if (tProvider != null && !"".equals(tProvider) && tPUserId != null && !"".equals(tPUserId)) {
                                // Clearing both request ids lets a later launchDetailViewActivity
                                // call request the same album again instead of returning at the
                                // pending-album check.
                                mReqAlbumId = null;
                                mReqMediaId = null;
                                if(isBRRegistered) {
                                    isBRRegistered = false;
                                    unregisterReceiver(mOnlineContentReceiver);
                                }
                                launchBrowseImage();
                            } else {
                                Logger.e(TAG,"Response is not for us so Ignore it");
                            }
                        } else {
                            Logger.e(TAG,"Response is not for us so Ignore it");
                        }
                    }
                } else {
                    Logger.e(TAG, "BroadcastReceiver:: onReceive(): ERROR6");
                    handleErrors();
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onKeyDown: keyCode=", Integer.valueOf(keyCode));
        }
        boolean returnValue = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "onKeyDown: KEYCODE_BACK");
                }
                finish();
                break;
            default:
                returnValue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnValue;
    }

    /**
     * Creates and shows a spinner only when no dialog exists or the current one is hidden, so
     * back-to-back fetch calls do not stack dialogs.
     */
    private void showProgressDialog() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.e(TAG, "showProgressDialog: isVisible=");
        }
        if (mOnlineFetchingDialog == null || !mOnlineFetchingDialog.isShowing()) {
            mOnlineFetchingDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_DARK);
            mOnlineFetchingDialog.setMessage(getResources().getString(R.string.fetching_data_from_server));
            mOnlineFetchingDialog.setIndeterminate(true);
            mOnlineFetchingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Though cancelable, the first back press is handled by the key listener below, which
            // finishes the whole activity and returns true.
            mOnlineFetchingDialog.setCancelable(true);
            mOnlineFetchingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, "onKey of progress dialog keyCode=", keyCode,  " event.getRepeatCount()=",event.getRepeatCount());
                    }
                    boolean returnValue = true;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Only the first event of a press (repeat count 0) finishes; the break
                            // then leaves the switch with returnValue still true.
                            if(event.getRepeatCount()==0) {
                                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.v(TAG, "onKey of progress dialog KEYCODE_BACK");
                                }
                                finish();
                                break;
                            }
                            // repeated back presses are not consumed
                       default:
                            returnValue = false;
                            break;
                    }
                    return returnValue;
                }
            });
            mOnlineFetchingDialog.show();
        }
    }

}
