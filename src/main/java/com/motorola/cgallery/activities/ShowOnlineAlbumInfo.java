/*
 * Shows details of one photo album, either a local album or an online album from a sharing
 * provider, as a header with date, thumbnail and item count above a list with one row per album
 * source. onCreate reads the launch intent into fields that select the local lookup, the online
 * lookup, or both when an online album also carries a local source id. onStart rebuilds the album
 * list each time the activity starts: local data comes from an album cursor helper and online data
 * from cached provider queries. It then formats the item-count text and sets up the adapter and
 * header views. The options menu offers editing when the launcher allowed it, and leaves this
 * screen once the editor is launched.
 */
package com.motorola.cgallery.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.AlbumCursorHelper;
import com.motorola.cgallery.CacheInterface;
import com.motorola.cgallery.CursorHelper;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the bitmap requester for the header thumbnail request built in initViews; its callbacks
 * below only log or do nothing.
 */
public class ShowOnlineAlbumInfo extends ListActivity implements BitmapRequester{
    
    private static final String TAG = BGUtils.getCGTag("ShwOnlnAlbInf");

    /**
     * Set from the launch intent; controls whether the edit menu item is visible.
     */
    private boolean editable;
    private String providerAlbumId;
    private String providerUserId;
    public Uri uriOnline = null;
    /**
     * Filled only by getLocalAlbumInfo from the stack group bitmap; while it is null, initViews
     * asks the bitmap cache for an online thumbnail instead.
     */
    public Bitmap mThumbnail;
    /**
     * Set from the provider album URL column of each online row, so the last row read wins; passed
     * as the source of the online thumbnail request.
     */
    public Uri mThumbnailUri;
    /**
     * True when the CONTENT_LOCATION extra is LOCAL; decides which lookups onStart runs and which
     * edit screen is launched.
     */
    private boolean isLocalAlbum;
    protected LRUBitmapCache mBitmapCache = null;

    public static final String EXTRA_POSITION = "position";

    public static final String EXTRA_SORT_ORDER ="sortOrder";

    public static final String EXTRA_SORT_CRITERIA ="sortCriteria";

    public static final String EXTRA_PROVIDER_ALBUM_ID ="providerAlbumId";

    public static final String EXTRA_PROVIDER_USER_ID ="providerUserId";

    public static final String EXTRA_PROVIDER ="provider";
    
    public static final String EXTRA_EDITABLE = "editable";

    public static final String EXTRA_MIME_TYPE = "mimeType";
    
    /**
     * Column indexes into ONLINE_ALBUM_PROJECTION; each must match the position of its name there,
     * so the two lists have to be changed together.
     */
    private static final int PROVIDER = 0;    
    private static final int PROVIDER_USER_ID = 1;
    private static final int ALBUM_COVER_PROVIDER_ID = 2;
    private static final int ALBUM_NAME = 3;
    private static final int LOCAL_ALBUM_COVER = 4;
    private static final int NUMBER_OF_MEDIA = 5;
    private static final int PROVIDER_ALBUM_URL = 6;
    private static final int CAPTION = 7;
    private static final int DESCRIPTION = 8;
    private static final int TITLE = 9;
    private static final int LOCATION = 10;
    private static final int PROVIDER_ALBUM_ID = 11;
    private static final int CREATED_TIME = 12;
    private static final int LOCAL_ALBUM_ID = 13;
    private static final int MODIFIED_TIME = 14;

    private ProviderIconCache mProviderIconCache;

    /**
     * Column order here fixes the index constants above; for example created_time is the
     * thirteenth entry and is read with CREATED_TIME, 12.
     */
    public static final String[] ONLINE_ALBUM_PROJECTION = new String[] {
            "provider",
            "provider_user_id",
            "album_cover_provider_id",
            "album_name",
            "local_album_cover_id",
            "number_of_media",
            "provider_album_url",
            "caption",
            "description",
            "title",
            "location",
            "provider_album_id",
            "created_time",
            "local_album_id",
            "modified_time"
    };

    public static final String[] ONLINE_MEDIA_PROJECTION = new String[] {
        "mime_type",
    };
    /**
     * Index of mime_type, the only column of ONLINE_MEDIA_PROJECTION.
     */
    public static final int MIME_TYPE = 0;

    private int sortOrder;
    private int sortCriteria;
    private String mCreatedDate;
    private String provider;
    /**
     * For local albums this comes straight from the intent; for online albums it is split out of
     * the local album id extra, and it stays null when there is no local source.
     */
    private String albumId;
    /**
     * Combined id of the album id and created date; null for an online album with no local source.
     */
    private String localAlbumId;
    private int mimeType;
    private int position;
    /**
     * Header item-count text; formatTextInfo overwrites it per album, so after onStart it holds
     * the text of the last album with items.
     */
    public String itemsText;

    /**
     * Rebuilt in each onStart; entry 0 supplies the header date, and every entry gets one list
     * row.
     */
    private ArrayList<AlbumInfo> albumInfolist;
    private MyListAdapter mAdapter;
    /**
     * Assigned on a pool thread by CreateCacheInterFace, so it may still be null while onCreate
     * goes on.
     */
    private CacheInterface mCacheInterface;
    protected BitmapRequester mBitmapRequester;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the cache interface singleton off the main thread; nothing in onCreate waits for
        // it.
        ThreadPool.singleton().submit(new CreateCacheInterFace());
        mProviderIconCache = ProviderIconCache.singleton(this, MyLooper.singleton());
        Intent intent = getIntent();
        // The exact string LOCAL reads local album extras; any other value reads provider extras.
        if (intent.getStringExtra("CONTENT_LOCATION").equals("LOCAL")) {
            isLocalAlbum = true;
            // Missing int extras default to -1 and are passed unchanged to the album cursor
            // helper.
            mimeType = intent.getIntExtra(EXTRA_MIME_TYPE, -1);
            sortCriteria = intent.getIntExtra(EXTRA_SORT_CRITERIA, -1);
            sortOrder = intent.getIntExtra(EXTRA_SORT_ORDER, -1);
            albumId = intent.getStringExtra("albumId");
            mCreatedDate = intent.getStringExtra("createdDate");
            editable = intent.getBooleanExtra(EXTRA_EDITABLE, false);

            // retrieve the mediastore2 album id so we can see if there is an album entry
            localAlbumId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId, mCreatedDate);
        } else {
            isLocalAlbum = false;
            provider = intent.getStringExtra(EXTRA_PROVIDER);
            providerUserId = intent.getStringExtra(EXTRA_PROVIDER_USER_ID);
            providerAlbumId = intent.getStringExtra(EXTRA_PROVIDER_ALBUM_ID);
            sortCriteria = intent.getIntExtra(EXTRA_SORT_CRITERIA, -1);
            sortOrder = intent.getIntExtra(EXTRA_SORT_ORDER, -1);
            editable = intent.getBooleanExtra(EXTRA_EDITABLE, false);

            // for online album, we may or may not have a local mediastore2 source id.  The mediastore2
            // album id extra will be null if there no local source
            localAlbumId = intent.getStringExtra("LOCAL_ALBUM_ID");
            // if there is a local media source id, we need to get the local id part from it
            if(localAlbumId != null) {
                // Parses the combined local id into its album id and created date parts, which the
                // local lookup in onStart then uses.
                CMPShare.MediaSharing.AlbumIdFields mAlbumIdFields = new CMPShare.MediaSharing.AlbumIdFields(localAlbumId);
                albumId = mAlbumIdFields.getAlbumId();
                mCreatedDate = mAlbumIdFields.getCreatedDate();
            } else {
               albumId = null;
               mCreatedDate = null;
            }
        }
        // Shared bitmap cache used by initViews for the online thumbnail.
        mBitmapCache = BGUtils.getBitmapCache(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        albumInfolist = new ArrayList<AlbumInfo>();
        try {
            // Local lookup runs for a local album, or for an online album whose local id part was
            // parsed in onCreate; an online album without the LOCAL_ALBUM_ID extra has albumId
            // null and skips it.
            if (isLocalAlbum || albumId != null) {
                getLocalAlbumInfo();
            }
            // for online album, we don't know if we have a local source or not, so we check
            // to see if we can get a valid ID.  Locally, if there's an id, there are items to display
            if (!isLocalAlbum || localAlbumId != null) {
                getAlbumInfo();
            }
            // Each album is formatted in turn into the single itemsText field, so only the last
            // album with items leaves its text.
            for(AlbumInfo albumInfo : albumInfolist) {
                formatTextInfo(albumInfo);
            }
        } catch (Exception e) {
            // Any failure in either lookup is only logged, at debug level; albums added before the
            // failure are still shown.
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Error getting album info", e);
            }
        }
        // With an empty list no adapter is set and initViews is not called.
        if (albumInfolist.size()>0) {
            mAdapter = new MyListAdapter(this);
            setListAdapter(mAdapter);
            initViews();
        }
    }

    /**
     * Builds the local album cursor with the mime, sort criteria and order from the intent, finds
     * the row for albumId and adds one AlbumInfo from it; position -1 means the album was not
     * found and nothing is added. It also sets mThumbnail as a side effect.
     */
    private void getLocalAlbumInfo() throws Exception{
        AlbumCursorHelper ach = new AlbumCursorHelper(this);
        ach.createCursor(mimeType, sortCriteria, sortOrder);
        position = ach.getAlbumPositionForId(albumId);
        if (position!=-1) {
            AlbumInfo album_info = new AlbumInfo();
            album_info.id = albumId;
            album_info.title = ach.getData(position);
            album_info.caption = ach.getAlbumCaption(position);
            album_info.noOfImages = ach.getImageCount(position);
            album_info.noOfVideos = ach.getVideoCount(position);
            // An empty caption falls back to the album description; online rows follow the same
            // rule.
            if (TextUtils.isEmpty(album_info.caption)) {
                album_info.caption = ach.getAlbumDescription(position);
            }
            album_info.location = ach.getAlbumGeoLocation(position);
            // The group info supplies both the header bitmap and numItems, which gates
            // formatTextInfo.
            CursorHelper.StackGroupInfo sg_info = ach.getStackGroupInfo(position,1, 300, 300);
            mThumbnail = sg_info.mBitmap;
            album_info.numItems = sg_info.count;
            // getView compares the provider name against this same string to hide the provider
            // icon.
            album_info.providerName = this.getResources().getString(R.string.local_media);
            album_info.providerIcon = null;
            String date = ach.getAlbumDateCreated(position);
            if (!TextUtils.isEmpty(date)) {
                // Multiplied by 1000 to get milliseconds for Date, so 1000 becomes 1000000; a
                // non-numeric value throws and is caught in onStart.
                album_info.date = Long.parseLong(date) * 1000;
            }
            albumInfolist.add(album_info);
        }
    }
    /**
     * Runs only when both provider and provider album id are set, so a local album launched
     * without provider extras adds nothing here. Adds one AlbumInfo per row of the aggregated
     * album query, then counts images and videos in the album's media query.
     */
    private void getAlbumInfo() throws Exception{
        if (provider != null && providerAlbumId != null) {
            AlbumInfo album_info = null;
            Cursor cursor = ProviderUtils.getAlbumsAggregatedCached(getContentResolver(),
                    provider, providerUserId, localAlbumId, providerAlbumId, ONLINE_ALBUM_PROJECTION);
            try {
            if (cursor != null && cursor.moveToFirst()) {
                // Loops by row count after moveToFirst, advancing once per pass instead of testing
                // moveToNext's result.
                for (int i = 0; i < cursor.getCount(); i++) {
                    album_info = new AlbumInfo();
                    album_info.id = cursor.getString(PROVIDER_ALBUM_ID);
                    album_info.title = cursor.getString(TITLE);
                    album_info.caption = cursor.getString(CAPTION);
                    album_info.numItems = cursor.getInt(NUMBER_OF_MEDIA);
                    if (TextUtils.isEmpty(album_info.caption)) {
                        album_info.caption = cursor.getString(DESCRIPTION);
                    }
                    album_info.location = cursor.getString(LOCATION);
                    // Each row overwrites mThumbnailUri, so the last row's album URL feeds the
                    // header thumbnail.
                    mThumbnailUri = Uri.parse(cursor.getString(PROVIDER_ALBUM_URL));
                    album_info.providerName = cursor.getString(PROVIDER);
                    if (album_info.providerName != null) {
                        // Maps the raw provider name to an id and then to a display name; the raw
                        // name is kept when the display name is empty, and the icon is fetched
                        // synchronously on this thread.
                        long providerId = DeviceSetup.getProviderId(getContentResolver(),
                                album_info.providerName);
                        String displayName = DeviceSetup.getProviderPrettyName(
                                getContentResolver(), providerId);
                        if (!TextUtils.isEmpty(displayName)) {
                            album_info.providerName = displayName;
                        }
                        album_info.providerIcon = mProviderIconCache.getIconSync(providerId,
                                "_thumb.png");
                    }
                    // Created time is preferred, with modified time as fallback; unlike the local
                    // path the value is used without scaling.
                    String date = cursor.getString(CREATED_TIME);
                    if (TextUtils.isEmpty(date)) {
                        date = cursor.getString(MODIFIED_TIME);
                    }
                    if (!TextUtils.isEmpty(date)) {
                        album_info.date = Long.parseLong(date);
                    }
                    albumInfolist.add(album_info);
                    cursor.moveToNext();
                }
            }
            } finally {
                // Closes the album cursor even when reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Second query over the album's media, used only to split the item count by type.
            Cursor mimeCursor = ProviderUtils.getAlbumMediaCached(getContentResolver(),
                    provider, providerUserId, providerAlbumId, ONLINE_MEDIA_PROJECTION);
            int image_count = 0;
            int video_count = 0;
            if (mimeCursor != null && mimeCursor.moveToFirst()) {
                for (int i = 0; i < mimeCursor.getCount(); i++) {
                    if (mimeCursor != null) {
                        // Only the word IMAGE, in any case, counts as an image; every other mime
                        // value, including null, counts as a video. For example rows image, VIDEO,
                        // Image give 2 images and 1 video.
                        if ("IMAGE".equalsIgnoreCase(mimeCursor.getString(MIME_TYPE))) {
                            image_count++;
                        } else {
                            video_count++;
                        }
                    }
                    mimeCursor.moveToNext();
                }
            }
            // Counts go only to the last AlbumInfo built from the album cursor; album_info is null
            // when that cursor had no rows, and then the counts are dropped.
            if (album_info != null) {
                album_info.noOfImages = image_count;
                album_info.noOfVideos = video_count;
            }
            if (mimeCursor != null) {
                mimeCursor.close();
            }
        }
    }
  
    /**
     * Picks a count string from the image and video counts; an album with numItems 0 or less
     * leaves itemsText unchanged. Cases are tried in order: 3 images and 1 video fails the first
     * four tests and matches count_pics_video. When both counts are 0, as for a row whose media
     * counts were never filled in, the total numItems is shown with count_items.
     */
    private void formatTextInfo(AlbumInfo info) {
        if (info.numItems > 0) {
            if (info.noOfImages > 1 && info.noOfVideos > 1) {
                itemsText = getResources().getString(R.string.count_pics_videos,
                        info.noOfImages, info.noOfVideos);
            } else if (info.noOfImages == 1 && info.noOfVideos == 1) {
                itemsText = getResources().getString(R.string.count_pic_video,
                        info.noOfImages, info.noOfVideos);
            } else if (info.noOfImages > 0 && info.noOfVideos <= 0) {
                if (info.noOfImages > 1) {
                    itemsText = getResources().getString(R.string.count_pics, info.noOfImages);
                } else {
                    itemsText = getResources().getString(R.string.count_pic, info.noOfImages);
                }
            } else if (info.noOfImages <= 0 && info.noOfVideos > 0) {
                if (info.noOfVideos > 1) {
                    itemsText = getResources().getString(R.string.count_videos, info.noOfVideos);
                } else {
                    itemsText = getResources().getString(R.string.count_video, info.noOfVideos);
                }
            } else if (info.noOfImages > 1 && info.noOfVideos == 1) {
                itemsText = getResources().getString(R.string.count_pics_video, info.noOfImages,
                        info.noOfVideos);
            } else if (info.noOfImages == 1 && info.noOfVideos > 1) {
                itemsText = getResources().getString(R.string.count_pic_videos, info.noOfImages,
                        info.noOfVideos);
            } else {
                itemsText = getResources().getString(R.string.count_items, info.numItems);
            }
        }
    }

    /**
     * Holds a row's child views in the row's tag so a recycled row skips findViewById.
     */
    static class ViewHolderParent {
        ImageView icon;
        TextView provider;
        TextView noContent;
        TextView title;
        TextView caption;
        TextView location;
    }

    /**
     * Reads albumInfolist directly; onStart builds a new adapter after it has replaced and filled
     * the list.
     */
    public class MyListAdapter extends BaseAdapter {

        /**
         * The context argument is not kept; inflation uses the enclosing activity.
         */
        public MyListAdapter(Context context) {
        }

        /**
         * Returns the position itself, not an AlbumInfo.
         */
        public Object getItem(int groupPosition) {
            return groupPosition;
        }

        public int getCount() {
            return albumInfolist.size();
        }

        public long getItemId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getView(int groupPosition, View convertView, ViewGroup parent) {
            ViewHolderParent holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ShowOnlineAlbumInfo.this)
                        .inflate(R.layout.picture_info_child, parent, false);
                holder = new ViewHolderParent();
                holder.icon = (ImageView) convertView.findViewById(R.id.provider_icon);
                holder.provider = (TextView) convertView.findViewById(R.id.provider_name);
                holder.noContent = (TextView) convertView.findViewById(R.id.no_content);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.caption = (TextView) convertView.findViewById(R.id.caption);
                holder.location = (TextView) convertView.findViewById(R.id.location);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderParent) convertView.getTag();
            }
            AlbumInfo info = albumInfolist.get(groupPosition);
            holder.provider.setText(info.providerName);
            // Icon is hidden for a missing provider or for the local media label set by
            // getLocalAlbumInfo.
            if (info.providerName == null
                    || info.providerName.equals(getResources().getString(R.string.local_media))) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setImageBitmap(info.providerIcon);
            }
            if (!TextUtils.isEmpty(info.title)) {
                holder.title.setText(info.title);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.caption)) {
                holder.caption.setText(info.caption);
            } else {
                holder.caption.setVisibility(View.GONE);
            }
            // A missing location shows the unknown-location string rather than hiding the field.
            if (!TextUtils.isEmpty(info.location)) {
                holder.location.setText(info.location);
            } else {
                holder.location.setText(getResources().getString(R.string.unknown_location));
            }
            // When title, caption and location are all empty, the location field is reused for the
            // no-info message; otherwise the no-content view is hidden.
            if (TextUtils.isEmpty(info.title)
                    && TextUtils.isEmpty(info.caption)
                    && TextUtils.isEmpty(info.location)) {
                holder.location.setText(R.string.no_info_picture);
            } else {
                holder.noContent.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Replaces the ListActivity content with the album layout, fills the header from the first
     * album and shows the itemsText left by formatTextInfo. onStart calls it only when the list
     * has at least one entry.
     */
    private void initViews() {
        setContentView(R.layout.show_combined_album_info);
        AlbumInfo info = albumInfolist.get(0);
        TextView date = (TextView) findViewById(R.id.date);
        // A date of 0, the default when no date was read, hides the date view.
        if (info.date > 0L){
            date.setText(DateFormat.getMediumDateFormat(this).format(new Date(info.date)));
        } else {
            date.setVisibility(View.GONE);
        }
        ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
        // A local stack bitmap is used as is; otherwise the thumbnail is looked up through the
        // bitmap cache as an online request.
        if (mThumbnail != null) {
            thumbnail.setImageBitmap(mThumbnail);
        } else {
            // remoteKey is the negated numeric albumId, so album 42 gives -42; when albumId is
            // null or not a number, parseLong throws and the key stays Long.MIN_VALUE.
            long remoteKey = Long.MIN_VALUE;
            try {
                 remoteKey = -Long.parseLong(albumId);
            } catch (NumberFormatException nfe) {
            }
            BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(1, null, null, 0, 0,
                    (mThumbnailUri == null) ? null : mThumbnailUri.toString(), provider, null, localAlbumId,
                    this, BitmapRequest.Resolution.LOW_RES, BitmapRequest.Type.ONLINE, false, true,
                    0, remoteKey);
            // A null result shows the empty-photo placeholder; refreshScreen only logs, so a
            // bitmap arriving later is not put into the view.
            Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
            if (bitmap != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "received the bitmap from SimpleBitmap request");
                }
                thumbnail.setImageBitmap(bitmap);
            } else{
                thumbnail.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(this.getResources(), R.drawable.empty_photo_small));
            }
        }
        ((TextView)findViewById(R.id.item_count)).setText(itemsText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.show_picture_info, menu);
        MenuItem item = menu.findItem(R.id.edit_info);
        item.setVisible(editable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.edit_info:
                launchEditOnlineAlbumInfo();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * One album source row, filled by getLocalAlbumInfo or getAlbumInfo; date is in milliseconds
     * and 0 means none.
     */
    private static class AlbumInfo {
        public Bitmap providerIcon;
        public String providerName;
        public String title;
        public String location;
        public int noOfImages;
        public int noOfVideos;
        public String caption;
        public int numItems;
        public long date;
        public String id;

        @Override
        public String toString() {
            return  new StringBuilder("{id=").append(id)
                    .append(" title=").append(title)
                    .append(" caption=").append(caption)
                    .append(" numItems=").append(numItems)
                    .append(" images=").append(noOfImages)
                    .append(" video=").append(noOfVideos)
                    .append("}")
                    .toString();
        }
    }

    /**
     * Failures are only logged; no retry or placeholder change follows.
     */
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int errorCode) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "downloadFailed");
        }
    }

    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    /**
     * Reports this requester as inactive.
     */
    public boolean isActive() {
        return false;
    }

    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    /**
     * Only logs; the header view is not updated from here.
     */
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Entered refresh Screen");
        }
    }

    /**
     * Runs on the thread pool so the singleton lookup does not hold up onCreate.
     */
    private class CreateCacheInterFace implements Runnable {
        @Override
        public void run() {
            mCacheInterface = CacheInterface.singleton();
        }
    }

    /**
     * Local albums open EditLocalAlbumInfo for the first album's id, and return early without
     * finishing when no album was loaded. Online albums go through BGUtils with the provider ids
     * and the local album id.
     */
    private void launchEditOnlineAlbumInfo() {
        if (isLocalAlbum) {
            if (albumInfolist.isEmpty()) {
                return;
            }
            AlbumInfo info = albumInfolist.get(0);
            Intent intent = new Intent(Intent.ACTION_EDIT, MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, this, EditLocalAlbumInfo.class);
            intent.putExtra("albumId", info.id);
            startActivity(intent);
        } else {
            BGUtils.launchEditOnlineAlbumInfo(this, provider, providerUserId, providerAlbumId, sortCriteria, localAlbumId);
        }
        // Closes this screen after launching either editor, so the info is reloaded only when it
        // is opened again.
        finish();
    }
}
