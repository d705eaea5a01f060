/*
 * Shows details of one gallery item in a list screen: a header with date, thumbnail, resolution
 * and file size, and one row per source (local media or an online provider) with title, caption
 * and location. onCreate reads the intent into an ImageGroupSpec and a cursor helper, and sums the
 * sizes of multi-shot items. onStart builds the PictureInfo list through getPictureInfo and
 * formatTextInfo. It then binds the list via MyListAdapter and initViews, or shows a toast and
 * finishes when the list is empty. Online and DLNA thumbnails come from the shared bitmap cache;
 * later arrivals go through refreshScreen, which posts them to mHandler on the main thread.
 */
package com.motorola.cgallery.activities;

import android.app.ListActivity;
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
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.imagegroup.ImageGroupSpecCursor;
import com.motorola.cgallery.multishot.MultishotCgActions;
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

/**
 * Implements BitmapRequester so this activity can be passed as the requester in the thumbnail
 * requests built in initViews and refreshScreen.
 */
public class ShowPictureInfo extends ListActivity implements BitmapRequester {

    private static final String TAG = BGUtils.getCGTag("ShwPictInf");
    /**
     * Request code for both edit screens; onActivityResult ignores it and reacts only to the
     * result code.
     */
    private static final int RESULT_PICTURE_EDIT = 1;
    /**
     * mHandler message code whose msg.obj is the Bitmap to show, or null for the placeholder;
     * mHandler also dispatches on the icon cache's change message.
     */
    private static final int SET_THUMBNAIL = 0;

    /* The URI of the file being shown */
    protected Uri mIntentUri;

    /**
     * Rows shown by the list, rebuilt on every onStart; entry 0 also feeds the header views and
     * the network edit screen. Stays null if getPictureInfo throws on the first start.
     */
    private ArrayList<PictureInfo> pictureInfo;
    private MyListAdapter mAdapter;
    private ImageView thumbnail;
    public Uri uriOnline = null;
    protected ImageGroupSpec imageGroupSpec;
    private ProviderIconCache mProviderIconCache;
    protected MediaCursorHelper mediaCursorHelper;
    /**
     * Media id from the intent extra; only the thumbnail requests in initViews and refreshScreen
     * read it, because getPictureInfo declares a local of the same name taken from the cursor.
     */
    private String localMediaId;
    /**
     * Copied from imageGroupSpec.contentLocation; it selects the local, online, DLNA or FF
     * branches throughout the class.
     */
    private int mContentLocation;
    protected LRUBitmapCache mBitmapCache = null;
    public String tDlnaUrl = null;
    /**
     * Width, height and byte size of the current item, shared by every row: formatTextInfo turns
     * them into the same resolution and size text for each PictureInfo.
     */
    public int mWidth;
    public int mHeight;
    public long mSize;
    /**
     * Number of shots in a multi-shot item, or -1 when the item isn't multi-shot or its sizes
     * could not be read; a positive value prefixes the resolution text in initViews.
     */
    private int mMultiShotCount = -1;
    // Flag to indicate if the intent is multiShot item
    private boolean mIsMultiShot = false;

    public Uri mThumbnailUri;
    /**
     * Thumbnail fetched synchronously from the cursor helper in getPictureInfo; when non-null,
     * initViews shows it and skips the bitmap cache.
     */
    public Bitmap mThumbnail;

    protected BitmapRequester mBitmapRequester;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        mIntentUri = intent.getData();
        localMediaId = intent.getStringExtra("LOCAL_MEDIA_ID");
        imageGroupSpec = new ImageGroupSpec(intent);
        mContentLocation = imageGroupSpec.contentLocation;

        // The helper wraps the cursor for the group the intent describes; every lookup by position
        // below goes through it, and onDestroy closes it.
        mediaCursorHelper = ImageGroupSpecCursor.create(intent, this);
        mProviderIconCache = ProviderIconCache.singleton(this,
                MyLooper.singleton());
        // Registers mHandler for icon-cache change messages so the list can redraw; onDestroy
        // removes it again.
        mProviderIconCache.addOnCacheChangedListener(mHandler);
        mBitmapCache = BGUtils.getBitmapCache(this);

        // Check the intent is multi shot
        mIsMultiShot = BGUtils.isMultishot(mIntentUri, this.getContentResolver());
        if (mIsMultiShot) {
            setTitle(R.string.multishot_info_title);
            // The multi-shot size is the sum of all shot sizes. For example, shots of 1200000,
            // 1300000 and 1250000 bytes give mSize 3750000 and mMultiShotCount 3, and
            // getPictureInfo then leaves mSize alone. A null list keeps both defaults.
            ArrayList<Long> size = MultishotCgActions.getMultishotPictureSizes(getContentResolver(), mIntentUri);
            if (size != null) {
                mSize = 0;
                // Calculate the size for multi shots
                for (int i = 0; i < size.size(); i++) {
                    mSize = mSize + size.get(i);
                }
                mMultiShotCount = size.size();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the rows are rebuilt when the screen returns from an edit
        // screen. Any exception leaves pictureInfo at its previous value (null on the first
        // start), and the error is logged only when debug logging is enabled.
        try {
            pictureInfo = getPictureInfo();
            formatTextInfo(pictureInfo);
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Error getting picture info", e);
            }
        }
        // An empty list occurs, for example, for a local non-DRM item with no shared online
        // copies; the screen then closes right away.
        if (pictureInfo != null && !pictureInfo.isEmpty()) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "PictureInfo: ", pictureInfo);
            }
            mAdapter = new MyListAdapter(this);
            setListAdapter(mAdapter);
            initViews();
        } else {
            Toast.makeText(ShowPictureInfo.this,
                    R.string.no_information_available_item,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the handler added in onCreate so the singleton icon cache stops delivering
        // to this destroyed activity.
        if (mProviderIconCache != null && mHandler != null) {
            mProviderIconCache.removeOnCacheChangedDataListener(mHandler);
        }
        if (mediaCursorHelper != null) {
            mediaCursorHelper.closeCursor();
        }
        mMultiShotCount = -1;
        mIsMultiShot = false;
    }

    /**
     * One row: either the item itself, read from the cursor, or one online provider's copy, built
     * by getProviderInfo. The *Text fields are filled by formatTextInfo, and providerIcon may be
     * null.
     */
    private static class PictureInfo {
        public Uri uri;
        public File file;
        public int width;
        public int height;
        public long size;
        public String location;
        public long date;
        public String title;
        public String caption;
        public Uri thumbnailUri;
        public Bitmap thumbnail;
        public String sizeText;
        public String locationText;
        public String resolutionText;
        public String providerMediaId;
        public String providerName;
        public Bitmap providerIcon;

        /**
         * Debug text. The date is read as milliseconds since the epoch and printed in the default
         * locale, so 0 prints the epoch date.
         */
        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("{")
                    .append("uri=").append(uri)
                    .append(" file=").append(file)
                    .append(" width=").append(width)
                    .append(" height=").append(height)
                    .append(" size=").append(size)
                    .append(" title=").append(title)
                    .append(" caption=").append(caption)
                    .append(" date=")
                    .append(java.text.DateFormat.getDateInstance().format(new Date(date)))
                    .append(" location=").append(location)
                    .append("}");
            return buf.toString();
        }
    }

    private ArrayList<PictureInfo> getPictureInfo() {
        jumpPositionIfNecessary();
        final int position = imageGroupSpec.position;

        MediaCursorHelper.ImageDisplayInfo mediaInfo = mediaCursorHelper.getImageDescriptionTitle(position);
        ArrayList<PictureInfo> infolist = new ArrayList<PictureInfo>();

        String path;
        // This local shadows the field of the same name: it comes from the cursor, not the intent,
        // and decides the online branches below.
        String localMediaId = mediaCursorHelper.getLocalMediaId(position);
        if (localMediaId != null) {
            Logger.e(TAG, "Local Media id =", localMediaId);
        } else {
            Logger.e(TAG, "Local Media id is NULL");
        }
        PictureInfo info = new PictureInfo();
        info.uri = mediaCursorHelper.getUriFromCursor(position);
        path = mediaCursorHelper.getDataPathFromCursor(position);
        if (path != null) {
            info.file = new File(path);
        }
        MediaCursorHelper.Dimensions dim = mediaCursorHelper.getDimensions(position);
        if (dim != null) {
            mWidth = dim.width;
            mHeight = dim.height;
        }
        // If mIsMultiShot, the multi-shot size was already summed in onCreate.
        if (!mIsMultiShot) {
            mSize = mediaCursorHelper.getSize(position);
        }

        // Empty strings become null so later checks treat missing and blank text alike.
        info.title = (mediaInfo.mTitle != null && mediaInfo.mTitle.length() > 0) ? mediaInfo.mTitle
                : null;
        info.caption = (mediaInfo.mDescription != null && mediaInfo.mDescription.length() > 0) ? mediaInfo.mDescription
                : null;

        // Content location 4 is DLNA
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            String date = ((DlnaCursorHelper) mediaCursorHelper).getCreationDate(position);
            if (date != null) {
                info.date = BGUtils.DateToLong(date);
            }
        } else {
            info.date = mediaCursorHelper.getDateAddedFromCursor(position);
        }
        // Falls back to the modified date when no positive date was found; a DLNA item with a null
        // creation date starts at 0 and so falls back too.
        if (info.date <= 0) {
            info.date = mediaCursorHelper.getDateModifiedFromCursor(position);
        }
        info.location = mediaCursorHelper.getLocation(position);

        // Asks the helper for a 512 by 384 thumbnail; a null result makes initViews use the bitmap
        // cache for online and DLNA items.
        mThumbnail = mediaCursorHelper.getImageThumbBitmap(position, 1, 512, 384);

        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            mThumbnailUri = ((DlnaCursorHelper) mediaCursorHelper).getUriFromCursor(position);
            tDlnaUrl = ((DlnaCursorHelper) mediaCursorHelper).getUrlFromCursor(position);
        } else {
            mThumbnailUri = mediaCursorHelper.getThumbUriFromCursor(imageGroupSpec.position);
        }

        // Content location 2 is online media
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
            // Prefers the large media URI and falls back to the small one; the result is only used
            // to build online thumbnail requests.
            uriOnline = getMediaLargeUriForPosition(position);
            if (uriOnline == null) {
                uriOnline = getMediaSmallUriForPosition(position);
            }
        }

        info.providerName = mediaCursorHelper.getProviderFromCursor(imageGroupSpec.position);
        // DLNA rows keep the raw provider name and get no icon. For other items a null provider
        // means local media; otherwise the name is replaced by the provider's pretty name when one
        // exists, and its icon is read synchronously from the icon cache.
        if (mContentLocation != GlobalConfig.CONTENT_LOCATION_DLNA) {
            if (info.providerName == null) {
                info.providerName = getResources().getString(R.string.local_media);
                info.providerIcon = null;
            } else {
                final long provider = DeviceSetup.getProviderId(this
                        .getContentResolver(), info.providerName);
                final String prettyName = DeviceSetup.getProviderPrettyName(
                        getContentResolver(), provider);
                if (!TextUtils.isEmpty(prettyName)) {
                    info.providerName = prettyName;
                }
                info.providerIcon = mProviderIconCache.getIconSync(provider, "_thumb.png");
            }
        }

        // Parsed as FF || (ONLINE && localMediaId == null), because && binds tighter than ||.
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_FF ||
                mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE && localMediaId == null) {
            infolist.add(info);
        }

        // Get location and provider info
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
            if (imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
                infolist.add(info);
            } else {
                if (mIntentUri.toString().startsWith("content://")) {
                    ArrayList<OnlineLocalConnectionHelper.OnlineProviderMediaDetails> providerList = OnlineLocalConnectionHelper
                            .getSharedOnlineMedia(this, mIntentUri, true);
                    for (final OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerElem : providerList) {
                        infolist.add(getProviderInfo(providerElem));
                    }
                }
            }
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE && localMediaId != null) {
            final ArrayList<OnlineLocalConnectionHelper.OnlineProviderMediaDetails> providerList = OnlineLocalConnectionHelper
                    .getSharedOnlineMedia(this, localMediaId, true);
            for (final OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerElem : providerList) {
                infolist.add(getProviderInfo(providerElem));
            }

        /*
         * For DLNA, only the info for a single provider is added.
         */
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            infolist.add(info);
        }

        return infolist;
    }

    /**
     * Public delegates to the cursor helper; getPictureInfo tries the large URI before the small
     * one.
     */
    public Uri getMediaLargeUriForPosition(int position) {
        return mediaCursorHelper.getMediaLargeUriFromCursor(position);
    }

    public Uri getMediaSmallUriForPosition(int position) {
        return mediaCursorHelper.getMediaSmallUriFromCursor(position);
    }

    /**
     * Turns one shared online copy into a row. createdTime must be empty or a decimal number,
     * because Long.parseLong throws otherwise, which aborts getPictureInfo and is caught in
     * onStart. An empty value gives date 0, which initViews hides when this is row 0. The provider
     * name and icon are resolved as in getPictureInfo.
     */
    private PictureInfo getProviderInfo(
            final OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails) {
        PictureInfo info = new PictureInfo();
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
            final long provider = DeviceSetup.getProviderId(this
                    .getContentResolver(), info.providerName);
            final String prettyName = DeviceSetup.getProviderPrettyName(
                    getContentResolver(), provider);

            if (!TextUtils.isEmpty(prettyName)) {
                info.providerName = prettyName;
            }
            info.providerIcon = mProviderIconCache.getIconSync(provider, "_thumb.png");
        }
        info.location = providerDetails.location;
        info.providerMediaId = providerDetails.providerMediaId;
        return info;
    }

    /**
     * Views of one row, stored in the row's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolderParent {
        TextView noContent;
        ImageView icon;
        TextView provider;
        TextView title;
        TextView caption;
        TextView location;
    }

    /**
     * Reads the pictureInfo field directly, so the row count follows whatever onStart assigned
     * last; the context argument is not kept.
     */
    public class MyListAdapter extends BaseAdapter {
        public MyListAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return pictureInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the PictureInfo; code needing the data must
            // index pictureInfo.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int groupPosition, View convertView,
                ViewGroup parent) {
            ViewHolderParent parentHolder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(ShowPictureInfo.this);
                convertView = inflater.inflate(R.layout.picture_info_child, parent, false);

                parentHolder = new ViewHolderParent();
                parentHolder.icon = (ImageView) convertView.findViewById(R.id.provider_icon);
                parentHolder.provider = (TextView) convertView.findViewById(R.id.provider_name);
                parentHolder.noContent = (TextView) convertView.findViewById(R.id.no_content);
                parentHolder.title = (TextView) convertView.findViewById(R.id.title);
                parentHolder.caption = (TextView) convertView.findViewById(R.id.caption);
                parentHolder.location = (TextView) convertView.findViewById(R.id.location);
                convertView.setTag(parentHolder);
            } else {
                parentHolder = (ViewHolderParent) convertView.getTag();
            }

            PictureInfo info = pictureInfo.get(groupPosition);

            // A provider named exactly "Local" is replaced by the localized local-media label, and
            // the replacement is stored back in the PictureInfo, so the check below hides its
            // icon.
            if (info.providerName != null && info.providerName.equals("Local")) {
                info.providerName = getResources().getString(R.string.local_media);
            }
            parentHolder.provider.setText(info.providerName);

            // The icon is shown only for named providers that are not local media; it can be set
            // to a null bitmap when the cache had no icon.
            if (info.providerName != null
                    && !info.providerName.equals(getResources().getString(R.string.local_media))) {
                parentHolder.icon.setImageBitmap(info.providerIcon);
                parentHolder.icon.setVisibility(View.VISIBLE);
            } else {
                parentHolder.icon.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.title)) {
                parentHolder.title.setText(info.title);
                parentHolder.title.setVisibility(View.VISIBLE);
            } else {
                parentHolder.title.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.caption)) {
                parentHolder.caption.setText(info.caption);
                parentHolder.caption.setVisibility(View.VISIBLE);
            } else {
                parentHolder.caption.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.location)) {
                parentHolder.location.setText(info.location);
            } else {
                parentHolder.location.setText(getResources().getString(
                        R.string.unknown_location));
            }

            // The no-content message appears only when title, caption and location are all empty,
            // while the location line still shows the unknown-location text.
            if (TextUtils.isEmpty(info.title) && TextUtils.isEmpty(info.caption)
                    && TextUtils.isEmpty(info.location)) {
                parentHolder.noContent.setText(R.string.no_info_picture);
                parentHolder.noContent.setVisibility(View.VISIBLE);
            } else {
                parentHolder.noContent.setVisibility(View.GONE);
            }

            return convertView;
        }
    }



    /**
     * Sets the display strings for every row from the activity-wide fields, so all rows get
     * identical resolution and size text. A zero or negative width, height or size gives null, and
     * initViews then hides that view.
     */
    private void formatTextInfo(ArrayList<PictureInfo> infolist) {

        for (PictureInfo info : infolist) {
            info.locationText = info.location;

            if (mWidth > 0 && mHeight > 0) {
                info.resolutionText = DataFormatters.formatImageResolution(this, mWidth, mHeight);
            } else {
                info.resolutionText = null;
            }
            if (mSize > 0) {
                info.sizeText = DataFormatters.formatStorageSize(this, mSize);
            } else {
                info.sizeText = null;
            }
        }
    }

    /**
     * Binds the header from row 0. The thumbnail is the cursor thumbnail if there is one;
     * otherwise, for online or DLNA items, it comes from a bitmap cache lookup that shows the
     * empty-photo placeholder on a miss. Other locations without a cursor thumbnail leave the view
     * as inflated.
     */
    private void initViews() {
        this.setContentView(R.layout.show_combined_picture_info);
        PictureInfo info = null;
        if (pictureInfo != null) {
            info = pictureInfo.get(0);
        }

        TextView date = (TextView) findViewById(R.id.date);
        if (info != null && info.date > 0) {
            date.setText(DateFormat.getMediumDateFormat(this).format(new Date(info.date)));
        } else {
            date.setVisibility(View.GONE);
        }

        final int position = imageGroupSpec.position;
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        if (mThumbnail != null) {
            thumbnail.setImageBitmap(mThumbnail);
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
            BitmapRequest bitmapRequest;
            final String remoteProvider;
            final long remoteKey;
            remoteProvider = ((TimeLineOnlineCursorHelper) mediaCursorHelper)
                    .getProvider(position);
            remoteKey = ((TimeLineOnlineCursorHelper) mediaCursorHelper)
                    .getRemoteKey(position);
            // Builds a low-resolution online request from the provider, remote key, uriOnline and
            // the intent's media id, with this activity as the requester.
            bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
                    1, null, null, 0, 0, ((uriOnline == null) ? null
                            : uriOnline.toString()), remoteProvider, null,
                    localMediaId, this, BitmapRequest.Resolution.LOW_RES,
                    BitmapRequest.Type.ONLINE, true, true, 0, remoteKey);
            Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);

            if(bitmap != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG,"received the bitmap from SimpleBitmap request");
                }
                thumbnail.setImageBitmap(bitmap);
            }
            else {
                thumbnail.setImageBitmap(mBitmapCache.
                        getDefaultBitmapFromResource(getResources(),R.drawable.empty_photo_small));
            }
        } else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
         	// DLNA requests use the URL captured in getPictureInfo and the fixed provider label
         	// "DLNA".
         	final long remoteKey = ((DlnaCursorHelper)mediaCursorHelper).getRemoteKey(position);
         	BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(1, null, null,
    				0, 0, tDlnaUrl, "DLNA", "DLNA",
    				null, this, BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.DLNA, true, true, 0, remoteKey);
         	Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
         	if(bitmap != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG,"received the bitmap from SimpleBitmap request");
                }
         		thumbnail.setImageBitmap(bitmap);
         	}
         	else {
         		thumbnail.setImageBitmap(mBitmapCache.
         				getDefaultBitmapFromResource(getResources(),R.drawable.empty_photo_small));
         	}
        }

        if (info.resolutionText != null) {
            // Multi-shot items show the shot count before the resolution; for example, 3 shots
            // give "3 x " followed by the formatted resolution.
            if (mMultiShotCount > 0) {
                ((TextView) this.findViewById(R.id.resolution)).setText(
                        mMultiShotCount + " x " + info.resolutionText);
            } else {
                ((TextView) this.findViewById(R.id.resolution)).setText(info.resolutionText);
            }
        }

        if (info == null || info.resolutionText == null) {
            ((TextView) this.findViewById(R.id.resolution)).setVisibility(View.GONE);
        }
        if (info != null && info.sizeText != null) {
            ((TextView) this.findViewById(R.id.file_size)).setText(info.sizeText);
        } else {
            ((TextView) this.findViewById(R.id.file_size)).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The edit item is offered only for items that are not FF, not in a friend's online album,
        // not DLNA and not DRM-protected.
        if (imageGroupSpec.contentLocation != GlobalConfig.CONTENT_LOCATION_FF
                && imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS
                && mContentLocation != GlobalConfig.CONTENT_LOCATION_DLNA
                && imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
            getMenuInflater().inflate(R.menu.show_picture_info, menu);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any successful edit closes this screen. Other results leave it open, and if it had been
        // stopped, onStart rebuilds the rows when it returns.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Local items open the MediaStore-based editor; every other location opens the online
        // editor with row 0's URI.
        final boolean is_local = (imageGroupSpec.contentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) ? true : false;

        switch (item.getItemId()) {
            case (R.id.edit_info):
                if (is_local) {
                    launchEditLocalPictureInfo();
                } else {
                    launchEditNetworkMediaInfo();
                }
                handled = true;
                break;
        }

        if (!handled)
            handled = super.onOptionsItemSelected(item);
        return handled;
    }

    /**
     * Bound to the main looper, so messages from refreshScreen or the icon cache touch views on
     * the UI thread whatever thread sent them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_THUMBNAIL:
                    Bitmap bitmap = (Bitmap)msg.obj;
                    if(bitmap != null) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG,"received the bitmap from SimpleBitmap request");
                        }
                        ShowPictureInfo.this.thumbnail.setImageBitmap(bitmap);
                    }
                    else {
                        ShowPictureInfo.this.thumbnail.
                        setImageBitmap(mBitmapCache
                        .getDefaultBitmapFromResource(getResources(), R.drawable.empty_photo_small));
                    }
                break;
                // Provider icon cache changed
                case ProviderIconCache.MESSAGE_CACHE_HAS_NEW_VALUES:
                    // mAdapter is null until onStart has built a non-empty list.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Callback from the bitmap cache. It ignores the passed request, builds a new one for the
     * current position, looks the bitmap up again and hands the result to mHandler after 200 ms. A
     * miss posts null, which shows the placeholder, and other content locations do nothing.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
    		Logger.d(TAG, "Entered refresh Screen");
    	}
    	final int position = imageGroupSpec.position;
    	if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
    		final String remoteProvider;
    		final long remoteKey;
    		remoteProvider = ((TimeLineOnlineCursorHelper) mediaCursorHelper)
    				.getProvider(position);
    		remoteKey = ((TimeLineOnlineCursorHelper) mediaCursorHelper)
    				.getRemoteKey(position);
    		bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
    				1, null, null, 0, 0, ((uriOnline == null) ? null
    						: uriOnline.toString()), remoteProvider, null,
    						localMediaId, this, BitmapRequest.Resolution.LOW_RES,
    						BitmapRequest.Type.ONLINE, false, false, 0, remoteKey);
    		Bitmap bitMap = mBitmapCache.getBitmap(bitmapRequest);

    		/* Post the bitmap to the UI thread after a short delay */
    		Message msg = Message.obtain();
    		msg.what = SET_THUMBNAIL;
    		msg.obj = bitMap;
    		mHandler.sendMessageDelayed(msg, 200);
    	} else if (mContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
    		final long remoteKey = ((DlnaCursorHelper)mediaCursorHelper).getRemoteKey(position);
    		bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(1, null, null, 0, 0, tDlnaUrl, "DLNA", "DLNA",
    				null, this, BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.DLNA, false, true, 0, remoteKey);
    		Bitmap bitMap = mBitmapCache.getBitmap(bitmapRequest);

    		/* Post the bitmap to the UI thread after a short delay */
    		Message msg = Message.obtain();
    		msg.what = SET_THUMBNAIL;
    		msg.obj = bitMap;
    		mHandler.sendMessageDelayed(msg, 200);
    	}
    }

    /**
     * The local media id is the last segment of the intent URI. It is appended to the external
     * images URI, so an id of 42 becomes .../images/media/42.
     */
    final void launchEditLocalPictureInfo() {
        // The last segment of the intent URI must be numeric for ContentUris.parseId to yield the
        // id.
        long id = ContentUris.parseId(mIntentUri);
        // this intent sends description text and title
        Intent intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), this,
                EditLocalPictureInfo.class);

        startActivityForResult(intent, RESULT_PICTURE_EDIT);
    }

    final void launchEditNetworkMediaInfo() {
        // Row 0 exists whenever the screen stays open, because onStart finishes on an empty list.
        PictureInfo info = pictureInfo.get(0);

        // this intent sends description text and title
        Intent intent = imageGroupSpec.toIntent(Intent.ACTION_EDIT, info.uri);
        intent.setClass(this, EditOnlineMediaInfo.class);
        startActivityForResult(intent, RESULT_PICTURE_EDIT);
    }

    /**
     * Target of this info might be a video, in which case it will not be
     * found in our list unless it is selected via url.
     */
    protected void jumpPositionIfNecessary() {
        // Only a -1 position is resolved, by scanning every cursor row for one whose URI equals
        // the group's video URL or the intent URI. The scan does not stop at a match, so the last
        // matching row wins, and with no match the position stays -1.
        if (imageGroupSpec.position == -1) {
            for (int i = 0; i < mediaCursorHelper.getCount(); i++) {
                Uri uri = mediaCursorHelper.getUriFromCursor(i);
                if ((imageGroupSpec.videoUrl != null && uri.equals(imageGroupSpec.videoUrl)) || uri.equals(mIntentUri)) {
                    imageGroupSpec.position = i;
                }
            }
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType, int errorcode) {
    	  // Failures are only logged at debug level; the thumbnail keeps whatever initViews or an
    	  // earlier message set.
    	  if (Logger.isLoggable(TAG, Log.DEBUG)) {
    		  Logger.d(TAG,"downloadFailed");
    	  }
    }

    @Override
    public boolean isActive() {
    	      return false;
    }


}
