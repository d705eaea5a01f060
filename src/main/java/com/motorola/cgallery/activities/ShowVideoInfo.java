/*
 * Shows the details of one gallery video. onCreate resolves the intent URI, builds an
 * ImageGroupSpec and a MediaCursorHelper, then getVideoInfo reads the item at the spec's position
 * into a list of VideoInfo entries: the item itself, its shared online copies, or both.
 * formatTextInfo then fills in the display strings for those entries. initViews fills the header
 * (date, duration, thumbnail, resolution, size) from the first entry and from activity fields
 * shared by all entries, while MyListAdapter draws one row per entry. The content location (local,
 * online, friend feed, DLNA) decides which helper casts are made and which entries are listed, and
 * the options menu opens an editor whose OK result closes this screen.
 */
package com.motorola.cgallery.activities;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.Dlna.DlnaCursorHelper;
import com.motorola.cgallery.FriendFeedOnlineCursorHelper;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.imagegroup.ImageGroupSpecCursor;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DataFormatters;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.motgallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ShowVideoInfo extends ListActivity implements BitmapRequester
{
    private static final String TAG = BGUtils.getCGTag("ShwVidInf");
    /**
     * Request code for both edit activities; onActivityResult ignores it and acts only on the
     * result code.
     */
    private static final int RESULT_VIDEO_EDIT = 1;

    /**
     * Caches the row's child views in the row's tag, so getView calls findViewById only when it
     * inflates a new row.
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
     * Reads the activity's videoInfo list directly, and the constructor ignores its context.
     * onCreate only creates the adapter after videoInfo is non-null, so getCount can call size()
     * without a check.
     */
    public class MyListAdapter extends BaseAdapter {

        public MyListAdapter(Context context) {
        }

        @Override
        public Object getItem(int groupPosition) {
            // Returns the position itself, not the VideoInfo entry; callers needing the entry must
            // index videoInfo.
            return groupPosition;
        }

        @Override
        public int getCount() {
            return videoInfo.size();
        }

        @Override
        public long getItemId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getView(int groupPosition, View convertView,
                ViewGroup parentView) {

            ViewHolderParent viewHolderParent;

            // A recycled row already carries its holder in its tag; only a null convertView
            // inflates picture_info_child and builds a new holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(ShowVideoInfo.this).inflate(R.layout.picture_info_child, parentView, false);

                // New holder
                viewHolderParent = new ViewHolderParent();
                viewHolderParent.icon = (ImageView) convertView.findViewById(R.id.provider_icon);
                viewHolderParent.provider = (TextView) convertView.findViewById(R.id.provider_name);
                viewHolderParent.noContent = (TextView) convertView.findViewById(R.id.no_content);
                viewHolderParent.title = (TextView) convertView.findViewById(R.id.title);
                viewHolderParent.caption = (TextView) convertView.findViewById(R.id.caption);
                viewHolderParent.location = (TextView) convertView.findViewById(R.id.location);
                convertView.setTag(viewHolderParent);
            } else {
                viewHolderParent = (ViewHolderParent) convertView.getTag();
            }

            VideoInfo info = videoInfo.get(groupPosition);

            // Rewrites the raw "Local" value inside the entry itself, so later redraws of the same
            // row already see the localized name.
            if (info.providerName != null && info.providerName.equals("Local"))
                info.providerName = getResources().getString(R.string.local_media);

            viewHolderParent.provider.setText(info.providerName);
            // Rows for local media, or with no provider, get no icon; all other rows show the icon
            // fetched in getVideoInfo or getProviderInfo, which may be null.
            if (info.providerName == null
                    || info.providerName.equals(getResources().getString(R.string.local_media))) {
                viewHolderParent.icon.setVisibility(View.GONE);
            } else {
                viewHolderParent.icon.setImageBitmap(info.providerIcon);
                viewHolderParent.icon.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(info.title)) {
                viewHolderParent.title.setText(info.title);
                viewHolderParent.title.setVisibility(View.VISIBLE);
            } else {
                viewHolderParent.title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.caption)) {
                viewHolderParent.caption.setText(info.caption);
                viewHolderParent.caption.setVisibility(View.VISIBLE);
            } else {
                viewHolderParent.caption.setVisibility(View.GONE);
            }

            // The location row is never hidden; an empty location shows the unknown_location text
            // instead.
            if (!TextUtils.isEmpty(info.location)) {
                viewHolderParent.location.setText(info.location);
            } else {
                viewHolderParent.location.setText(getResources().getString(R.string.unknown_location));
            }

            // The no-content notice appears only when title, caption and location are all empty,
            // and in that case the unknown-location text is still shown beside it.
            if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.caption) && TextUtils.isEmpty(info.location)) {
                viewHolderParent.noContent.setText(R.string.no_info_video);
                viewHolderParent.noContent.setVisibility(View.VISIBLE);
            } else {
                viewHolderParent.noContent.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * One row of the list. The locationText, durationText and sizeText fields are filled later by
     * formatTextInfo.
     */
    private static class VideoInfo {
        public Uri uri;
        public String locationText;
        public String durationText;
        public String sizeText;
        public File file;
        public int width;
        public int height;
        public long duration;
        public long size;
        public String title;
        public String caption;
        public long date;
        public String location;
        public Bitmap thumbnail;
        public Uri thumbnailUri;
        public String providerName;
        public Bitmap providerIcon;
        public String providerMediaId;

        @Override
        public String toString() {
            // Used for debug logging only; a date of 0 formats as the epoch day in the default
            // locale.
            return "{uri=" + uri +
            " file=" + file +
            " width=" + width +
            " height=" + height +
            " duration=" + duration +
            " size=" + size +
            " title=" + title +
            " caption=" + caption +
            " date=" + java.text.DateFormat.getDateInstance().format(new Date(date)) +
            " location=" + location +
            " provider=" + providerName + "}";
        }
    }

    /**
     * Copy of imageGroupSpec.contentLocation taken in onCreate; most location checks below read
     * this copy.
     */
    private int mContentLocation;
    private MyListAdapter mAdapter;
    /**
     * Provider and provider album id are set only by updateProviderAndAlbumId, for locations that
     * are neither local nor DLNA, and are read when deciding whether network editing is allowed.
     */
    private String mProvider = null;
    private String mProviderAlbumId = null;
    protected Uri mIntentUri;

    protected MediaCursorHelper mediaCursorHelper;

    private ArrayList<VideoInfo> videoInfo;
    private ProviderIconCache mProviderIconCache;

    /**
     * Dimensions, duration and size belong to the cursor item, not to a row; every entry and the
     * header share them.
     */
    public int mHeight;
    public int mWidth;

    public long mDuration;
    public long mSize;

    public Bitmap mThumbnail;
    public Uri mThumbnailUri;
    /**
     * Set only for online and friend-feed items, and passed as the URL of the thumbnail request in
     * initViews.
     */
    public Uri uriOnline = null;
    protected LRUBitmapCache mBitmapCache = null;
    /**
     * DLNA item URL, set in getVideoInfo and used as the source of the DLNA thumbnail request.
     */
    public String tDlnaUrl = null;
    /**
     * Taken from the LOCAL_MEDIA_ID extra. getVideoInfo declares a local of the same name from the
     * cursor, so the choice of list entries uses the cursor value, while the online thumbnail
     * request uses this extra.
     */
    private String localMediaId;

    protected ImageGroupSpec imageGroupSpec;
    protected BitmapRequester mBitmapRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mIntentUri = intent.getData();
        // File URIs are turned into another form before anything else uses mIntentUri; the
        // shared-media lookup and launchEditLocalVideoInfo both depend on this value.
        if (mIntentUri.toString().startsWith("file://")) {
            mIntentUri = ImageGroupSpecCursor.transformUri(mIntentUri, this);
        }
        localMediaId = intent.getStringExtra("LOCAL_MEDIA_ID");
        imageGroupSpec = new ImageGroupSpec(intent);
        mContentLocation = imageGroupSpec.contentLocation;
        // The helper must exist before getVideoInfo, which reads every field through it at
        // imageGroupSpec.position.
        mediaCursorHelper = ImageGroupSpecCursor.create(intent, this);
        mProviderIconCache = ProviderIconCache.singleton(this, MyLooper.singleton());
        mBitmapCache = BGUtils.getBitmapCache(this);

        // If getVideoInfo throws, videoInfo stays null, so no adapter or layout is set and only
        // the toast is shown.
        try {
            videoInfo = getVideoInfo();
            if (videoInfo == null) {
                Toast.makeText(this, R.string.no_information_available_item, Toast.LENGTH_SHORT).show();
            } else {
                formatTextInfo(videoInfo);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_information_available_item, Toast.LENGTH_SHORT).show();
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG, "Error getting video info", e);
        }

        // If formatTextInfo is what throws, videoInfo is already assigned, so the layout is still
        // built but the text fields may be unset.
        if (videoInfo != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.d(TAG, "VideoInfo: ", this.videoInfo);

            mAdapter = new MyListAdapter(this);
            setListAdapter(mAdapter);
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaCursorHelper != null) {
            // The helper owns the cursor, so it is closed here rather than on each read.
            mediaCursorHelper.closeCursor();
        }
    }

    /**
     * Builds the list shown by the adapter. The position is resolved first, then one VideoInfo is
     * filled from the cursor row, and the location decides the entries: friend feed, or online
     * without a cursor local id, lists that item; online with a local id, or local content URIs,
     * list its shared copies; DLNA lists the item. An empty list falls back to the item, so the
     * result always holds at least one entry. Example: a local video shared to two providers
     * yields two provider rows and no local row.
     */
    private ArrayList<VideoInfo> getVideoInfo() {

        boolean is_local = (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) ? true
                : false;

        // updateProviderAndAlbumId casts the helper to TimeLineOnlineCursorHelper, so it runs only
        // when the location is neither local nor DLNA.
        if (!is_local && imageGroupSpec.contentLocation != GlobalConfig.CONTENT_LOCATION_DLNA) {

            // Getting provider and provider album id from mediaCursorHelper.
            updateProviderAndAlbumId();
        }
        // Must run before pos is read, because it may replace a -1 position with the matching row.
        jumpPositionIfNecessary();
        int pos = imageGroupSpec.position;
        MediaCursorHelper.ImageDisplayInfo idi = mediaCursorHelper.getImageDescriptionTitle(pos);

        ArrayList<VideoInfo> infolist = new ArrayList<VideoInfo>();

        String localMediaId = mediaCursorHelper.getLocalMediaId(pos);
        if (localMediaId != null) {
            Logger.e(TAG, "Local Media id =", localMediaId);
        } else {
            Logger.e(TAG, "Local Media id is NULL");
        }
        VideoInfo info = new VideoInfo();
        info.uri = mediaCursorHelper.getUriFromCursor(pos);
        String path = mediaCursorHelper.getDataPathFromCursor(pos);
        if (path != null) {
            info.file = new File(path);
        }

        MediaCursorHelper.Dimensions dimensions = mediaCursorHelper.getDimensions(pos);
        if (dimensions != null) {
            mWidth = dimensions.width;
            mHeight = dimensions.height;
        }
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            // DLNA helpers return duration as a string, which BGUtils.StrTodate turns into a
            // number; other helpers return it directly.
            long temp = BGUtils.StrTodate(((DlnaCursorHelper) mediaCursorHelper)
                    .getVideoDuration(pos));
            mDuration = temp;
        } else {
            mDuration = mediaCursorHelper.getDuration(pos);
        }

        mSize = mediaCursorHelper.getSize(pos);
        // Empty title or description strings become null, so the adapter treats "" and a missing
        // value alike.
        info.title = (idi.mTitle != null && (idi.mTitle.length() > 0)) ? idi.mTitle : null;
        info.caption = (idi.mDescription != null && (idi.mDescription.length() > 0)) ? idi.mDescription
                : null;
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            String tDate = ((DlnaCursorHelper) mediaCursorHelper).getCreationDate(pos);
            if (tDate != null) {
                info.date = BGUtils.DateToLong(tDate);
            }
        } else {
            info.date = mediaCursorHelper.getDateAddedFromCursor(pos);
        }
        // if date added is not available then use the date modified
        if (info.date <= 0) {
            info.date = mediaCursorHelper.getDateModifiedFromCursor(pos);
        }

        // Fetch the location
        info.location = mediaCursorHelper.getLocation(pos);

        // Fetch mThumbnail
        mThumbnail = mediaCursorHelper.getImageThumbBitmap(pos, 1, 512, 384);

        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            mThumbnailUri = ((DlnaCursorHelper) mediaCursorHelper).getUriFromCursor(pos);
            tDlnaUrl = ((DlnaCursorHelper) mediaCursorHelper).getUrlFromCursor(pos);
        } else {
            // Reads imageGroupSpec.position, which equals pos here because jumpPositionIfNecessary
            // already ran.
            mThumbnailUri = mediaCursorHelper
                    .getThumbUriFromCursor(imageGroupSpec.position);
        }
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE
                || mContentLocation == GlobalConfig.CONTENT_LOCATION_FF) {
            uriOnline = getMediaSmallUriForPosition(pos);
        }

        info.providerName = mediaCursorHelper.getProviderFromCursor(imageGroupSpec.position);
        // DLNA entries keep the cursor's provider name untouched and get no icon.
        if (mContentLocation != GlobalConfig.CONTENT_LOCATION_DLNA) {
            if (info.providerName == null) {
                info.providerName = getResources().getString(R.string.local_media);
                info.providerIcon = null;
            } else {
                ContentResolver cr = getContentResolver();
                // The raw provider name maps to a provider id, which gives an optional display
                // name and an icon fetched synchronously on this thread.
                long providerId = DeviceSetup.getProviderId(cr, info.providerName);

                // See if we can obtain a prettier provider name
                String prettyName = DeviceSetup.getProviderPrettyName(cr, providerId);
                if (!TextUtils.isEmpty(prettyName)) {
                    info.providerName = prettyName;
                }

                info.providerIcon = mProviderIconCache.getIconSync(providerId,
                        "_thumb.png");
            }
        }
        // add as first element for friend feed media or
        // online media without a local media id
        if ((mContentLocation == GlobalConfig.CONTENT_LOCATION_FF)
                || ((mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) && (localMediaId == null)))

        {
            infolist.add(info);
        }

        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
            // Add the online copies shared from this local media
            if (mIntentUri.toString().startsWith("content://")) {
                // Shared copies are looked up only for content URIs; a local item with none falls
                // through to the empty-list fallback.
                for (OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails : OnlineLocalConnectionHelper
                        .getSharedOnlineMedia(this, mIntentUri, false)) {
                    infolist.add(getProviderInfo(providerDetails));
                }
            }
        } else if ((mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) && (localMediaId != null)) {
            for (OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails : OnlineLocalConnectionHelper
                    .getSharedOnlineMedia(this, localMediaId, false)) {
                    infolist.add(getProviderInfo(providerDetails));
                }
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            infolist.add(info);
        }

        // Ensures initViews can always read index 0.
        if (infolist.isEmpty()) {
            infolist.add(info);
        }
        return infolist;
    }

    /**
     * Converts one shared online copy into a row. createdTime must be a decimal number when
     * present; otherwise Long.parseLong throws, and onCreate's catch shows the no-information
     * toast. A null provider leaves the name and icon null, so the row has no icon.
     */
    private VideoInfo getProviderInfo(OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails) {
        VideoInfo info = new VideoInfo();
        if (providerDetails.providerUrl != null) {
            info.uri = Uri.parse(providerDetails.providerUrl);
        } else {
            info.uri = null;
        }
        info.title = providerDetails.title;
        info.caption = providerDetails.caption;
        if (!TextUtils.isEmpty(providerDetails.createdTime)) {
            info.date = Long.parseLong(providerDetails.createdTime);
        } else {
            info.date = 0;
        }
        info.providerName = providerDetails.provider;
        if (info.providerName != null) {
            ContentResolver cr = getContentResolver();
            long providerId = DeviceSetup.getProviderId(cr, info.providerName);

            // See if we can obtain a prettier provider name
            String prettyName = DeviceSetup.getProviderPrettyName(cr, providerId);
            if (!TextUtils.isEmpty(prettyName)) {
                info.providerName = prettyName;
            }

            info.providerIcon = mProviderIconCache.getIconSync(providerId,
                "_thumb.png");
        }
        info.location = providerDetails.location;
        info.providerMediaId = providerDetails.providerMediaId;
        return info;
    }


    /**
     * Every entry gets the same duration and size text because both come from the activity's
     * mDuration and mSize, not from the entry. A size of 0 or less yields a null sizeText, which
     * hides the file-size field.
     */
    private void formatTextInfo(ArrayList<VideoInfo> infolist) {
        for (VideoInfo info : infolist ) {
            info.locationText = info.location;

            info.durationText = DataFormatters.formatDuration(this, mDuration);
            if (mSize > 0) {
                info.sizeText = DataFormatters.formatStorageSize(this, mSize);
            } else {
                info.sizeText = null;
            }
        }
    }

    /**
     * Called only when videoInfo is non-null; the content view is set here, so a failed load shows
     * no layout. The date and size come from entry 0, which for a shared local video is the first
     * provider copy.
     */
    private void initViews()
    {
        setContentView(R.layout.show_combined_video_info);

        VideoInfo info = videoInfo.get(0);

        TextView date = (TextView) findViewById(R.id.date);
        if (info.date > 0) {
            date.setText(DateFormat.getMediumDateFormat(this).format(
                    new Date(info.date)));
        } else {
            date.setVisibility(View.GONE);
        }

        // A duration of 0 or less hides the field.
        if (mDuration > 0) {
            TextView duration = (TextView) findViewById(R.id.duration);
            duration.setText(info.durationText);
        } else {
            TextView duration = (TextView) findViewById(R.id.duration);
            duration.setVisibility(View.GONE);
        }

        // add thumbnail image from the media cursor
        ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
        int position = imageGroupSpec.position;
        // A thumbnail from the cursor wins. Otherwise online and friend-feed items try the bitmap
        // cache and DLNA items make a DLNA request, and a local item without a thumbnail leaves
        // the layout's image as is.
        if (mThumbnail != null) {
            thumbnail.setImageBitmap(mThumbnail);
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE
                || mContentLocation == GlobalConfig.CONTENT_LOCATION_FF) {

            // request for thumbnail
            BitmapRequest.Type bitmapRequestType = BitmapRequest.Type.ONLINE;
            // The type depends on the helper class, but both types then cast to
            // TimeLineOnlineCursorHelper, so friend-feed helpers must be of that type too.
            if(mediaCursorHelper instanceof FriendFeedOnlineCursorHelper) {
                bitmapRequestType = BitmapRequest.Type.FRIEND_FEED;
            }
            String temp_Provider = ((TimeLineOnlineCursorHelper) mediaCursorHelper).getProvider(position);
            long remoteKey = ((TimeLineOnlineCursorHelper) mediaCursorHelper).getRemoteKey(position);
            BitmapRequest request = SimpleBitmapRequest.obtainForOnlineMedia(1,
                    null, null, 0L, 0,
                    (uriOnline == null ? null : uriOnline.toString()), temp_Provider, null,
                    localMediaId, this, BitmapRequest.Resolution.LOW_RES,bitmapRequestType, false, true, 0, remoteKey);
            // getBitmap returns a bitmap only if one is available now; otherwise a placeholder is
            // shown. This activity is the requester, and its refreshScreen only posts a message
            // the handler logs, so the placeholder is not replaced later.
            Bitmap bitmap = mBitmapCache.getBitmap(request);
            if (bitmap != null) {
                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "received the bitmap from SimpleBitmap request");
                }
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(),
                        R.drawable.empty_video_small));
            }
        }else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            // DLNA requests use the fixed "DLNA" provider strings, the URL saved in getVideoInfo
            // and the auto-update resolution.
            long remoteKey = ((DlnaCursorHelper) mediaCursorHelper).getRemoteKey(position);
            BitmapRequest request = SimpleBitmapRequest.obtainForOnlineMedia(1,
                    null, null, 0L, 0,
                    tDlnaUrl, "DLNA", "DLNA", null, this, BitmapRequest.Resolution.AUTO_UPDATE,
                    BitmapRequest.Type.DLNA, false, true, 0, remoteKey);
            Bitmap bitmap = mBitmapCache.getBitmap(request);
            if (bitmap != null) {
                if(Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "received the bitmap from SimpleBitmap request");
                }
                thumbnail.setImageBitmap(bitmap);
            } else {
                thumbnail.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(getResources(),
                        R.drawable.empty_photo_small));
            }
        }

        // Shown as width x height, e.g. 1280 and 720 give "1280x720", only when both are non-zero.
        if (mWidth != 0 && mHeight != 0) {
            TextView resolution = (TextView) findViewById(R.id.resolution);
            resolution.setText(mWidth + "x" + mHeight);
        } else {
            TextView resolution = (TextView) findViewById(R.id.resolution);
            resolution.setVisibility(View.GONE);
        }

        if (info.sizeText != null) {
            TextView file_size = (TextView) findViewById(R.id.file_size);
            file_size.setText(info.sizeText);
        } else {
            TextView file_size = (TextView) findViewById(R.id.file_size);
            file_size.setVisibility(View.GONE);
        }
    }

    /**
     * Any OK result, whichever edit activity sent it, closes this screen too; other results keep
     * it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case RESULT_OK:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The edit menu is left out for friend-feed and DLNA content and for friend online albums or
     * DRM-protected groups. Returning true still lets the menu open.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (imageGroupSpec.contentLocation != GlobalConfig.CONTENT_LOCATION_FF
                && (imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS)
                && (mContentLocation != GlobalConfig.CONTENT_LOCATION_DLNA)
                && (imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED)) {
            getMenuInflater().inflate(R.menu.show_picture_info, menu);
        }
        return true;
    }

    /**
     * Local items use the local editor. Others ask BGUtils.canEditVideInfo with the provider and
     * album id saved by updateProviderAndAlbumId. The return value still comes from super, since
     * handled stays false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean is_local = (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) ? true
                : false;
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.edit_info:
                if (is_local) {
                    launchEditLocalVideoInfo();
                } else if (BGUtils.canEditVideInfo(mProvider, mProviderAlbumId, getApplicationContext())) {
                    launchEditNetworkMediaInfo();
                } else {
                    Toast.makeText(this, R.string.video_edit_not_supported, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public Uri getMediaLargeUriForPosition(int position) {
        return mediaCursorHelper.getMediaLargeUriFromCursor(position);
    }

    public Uri getMediaSmallUriForPosition(int position) {
        return mediaCursorHelper.getMediaSmallUriFromCursor(position);
    }

    /**
     * Rebuilds a MediaStore external video URI from the numeric id at the end of mIntentUri, so
     * mIntentUri must end in a row id. The editor is opened only if info loaded.
     */
    final void launchEditLocalVideoInfo()
    {
        if (videoInfo != null) {
            long id = ContentUris.parseId(mIntentUri);
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            uri = ContentUris.withAppendedId(uri, id);

            Intent editInfo = new Intent(android.content.Intent.ACTION_EDIT, uri, ShowVideoInfo.this, EditLocalVideoInfo.class);
            startActivityForResult(editInfo, RESULT_VIDEO_EDIT);
        }
        else {
            Toast.makeText(this, R.string.no_information_available_item_edit, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The spec goes back into the intent with ACTION_EDIT, so the online editor sees the same
     * group and position as this screen.
     */
    final void launchEditNetworkMediaInfo()
    {
        Intent intent = imageGroupSpec.toIntent(Intent.ACTION_EDIT, mIntentUri);
        intent.setClass(this, EditOnlineMediaInfo.class);
        startActivityForResult(intent, RESULT_VIDEO_EDIT);
    }

    /**
     * Casts the helper to TimeLineOnlineCursorHelper, so it is only safe for locations that use
     * that helper or a subclass; getVideoInfo skips it for local and DLNA.
     */
    final void updateProviderAndAlbumId() {
        int pos = imageGroupSpec.position;
        TimeLineOnlineCursorHelper tempC = (TimeLineOnlineCursorHelper) mediaCursorHelper;

        mProvider = tempC.getProvider(pos);
        mProviderAlbumId = tempC.getProviderAlbumId(pos);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Updating provider & provideralbumId in showVideoInfo :", mProvider,
                    mProviderAlbumId);
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int errorCode) {
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "downloadFailed");
        }
    }

    /**
     * Reports this requester as inactive to the bitmap cache.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * removeMessages drops any pending refresh before sending, so a burst of callbacks leaves one
     * queued message; the list position in arg1 is not read by the handler.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Entered refresh Screen");
        }
        Message msg = Message.obtain();
        msg.what = REFRESH_WIDGET;
        msg.arg1 = bitmapRequest.getListPosition();
        mHandler.removeMessages(REFRESH_WIDGET);
        mHandler.sendMessage(msg);
    }

    private static final int REFRESH_WIDGET = 41;
    private static final int REFRESH_LIST = 1000;
    /**
     * Bound to the main looper, so messages from requester callbacks on other threads are handled
     * on the UI thread; REFRESH_LIST redraws the list only if the adapter exists.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_WIDGET:
                    if(Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "REFRESH_WIDGET :message handler for refresh widget");
                    }
                    break;
                case REFRESH_LIST:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * A position of -1 means none was given, and the rows are scanned for a URI equal to the
     * spec's videoUrl or to mIntentUri. The loop does not stop at a match, so the last matching
     * row wins (matches at 1 and 3 give 3), and with no match the position stays -1.
     */
    protected void jumpPositionIfNecessary() {
        if (imageGroupSpec.position == -1) {
            for (int i = 0; i < mediaCursorHelper.getCount(); i++) {
                Uri uri = mediaCursorHelper.getUriFromCursor(i);
                if ((imageGroupSpec.videoUrl != null && uri.equals(imageGroupSpec.videoUrl))
                        || uri.equals(mIntentUri)) {
                    imageGroupSpec.position = i;
                }
            }
        }
    }
}
