/*
 * Lets the user put a set of media items, passed in as comma-separated URIs, into a new or
 * existing album. The albums are shown in a grid whose first cell is a new-album tile, followed by
 * the rows of a merged album cursor. Queries for on-device, online and shared albums run on a
 * background looper through mBackgroundHandler, which then posts a grid refresh to the UI-thread
 * mHandler; both handlers and onDestroy share the activity lock and the mDestroyed flag. Picking
 * an existing album does one of three things: it writes the album locally, it broadcasts an upload
 * request to the album's provider, or it first asks through ProviderListAdapter which shared
 * copies to update. Creating a new album goes through NewAlbumEditActivity, then a pool thread
 * that inserts the album, then addNewAlbum, which sends uploads to the chosen providers and
 * finishes.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.motgallery.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AlbumEdit extends Activity implements BitmapRequester {

    private static final String TAG = "CG:AlbmEdt";

    /**
     * Shown in onCreate while the album lists load, and dismissed only when a QUERY_ONLINE refresh
     * reaches the UI thread.
     */
    private ProgressDialog mProgress;
    /**
     * Set while the creating-album dialog is up and nulled when it is cancelled;
     * displayAddAlbumProgressBar checks it so a second dialog is never stacked on the first.
     */
    private ProgressDialog mProgressAddAlbumDialog;
    private ProviderIconCache mProviderImagesCache;
    private RelativeLayout parentLayout;

    /**
     * Message codes: 1, 2, 7 and 8 are handled by mHandler on the UI thread, and 3 to 6 by
     * mBackgroundHandler.
     */
    static final int CREATE_NEW_ALBUM = 1;

    static final int ADD_TO_ALBUM = 2;

    static final int QUERY_ONLINE = 3;

    static final int QUERY_SDCARD = 4;

    static final int QUERY_SHARED = 5;

    static final int REQUERY_ONLINE = 6;

    static final int ALBUM_CREATION_SUCCESS = 7;

    static final int ALBUM_CREATION_FAILURE = 8;

    /**
     * QUERY_SHARED reads these columns by index: 0 is the local album id, 1 the provider name and
     * 2 the provider album id.
     */
    private static final String[] SHARED_PROJECTION = new String[] {
            "local_album_id", "provider", "provider_album_id"
    };

    /**
     * Limits the shared query to album rows linked to a local album.
     */
    private static final String SHARED_SELECTION = "local_album_id IS NOT NULL ";
    /**
     * Created once in createAddtoAlbumDialog, and cleaned and nulled in onDestroy; the background
     * queries skip their work while it is null.
     */
    MergeAlbumCursorHelper mCursorHelper;
    /**
     * Filled from the NewAlbumEditActivity result; title may be rewritten with a _N suffix before
     * the album is created, and it is reused for the upload data and the confirmation text.
     */
    ArrayList<String> networkProviders = null;
    String title = null;
    String caption = null;
    String location = null;
    GridView mAlbumList = null;
    /**
     * Grid specs are cached per orientation and recomputed only when absent or not yet computed.
     */
    protected LayoutSpec mCurrentSpec = null;
    protected LayoutSpec mCurrentSpecLand = null;

    /**
     * Counted in getDataFromExtra: a URI whose second path segment matches the images table counts
     * as an image, and any other URI counts as a video. The counts decide which services are
     * queried and which media type the new-album editor offers.
     */
    private int mImageCount = 0;
    private int mVideoCount = 0;
    /**
     * Cursor row picked in the grid, which is the grid position minus one for the new-album tile;
     * -1 means nothing has been picked.
     */
    int addToAlbumPosition = -1;
    StackGroupAdapter mAlbumImageAdapter = null;
    ProviderListAdapter providerListAdapter = null;
    /**
     * Runs on the shared background looper so provider queries do not block the UI; it is also
     * registered as the icon cache's change listener.
     */
    public Handler mBackgroundHandler = new Handler(MyLooper.singleton()) {

        @Override
        public void handleMessage(Message msg) {
            // Checked under the activity lock, which onDestroy also holds while setting
            // mDestroyed, so no query starts after teardown.
            synchronized (AlbumEdit.this) {
                if (mDestroyed) {
                    return;
                }
                final int message;
                ContentResolver cr = getContentResolver();
                synchronized (AlbumEdit.this) {
                    // Every message code falls through to the grid refresh below, including codes
                    // not listed here such as icon-cache notifications.
                    switch (msg.what) {
                        case QUERY_SDCARD:
                            if (mCursorHelper != null) {
                                // On-device albums sorted case-insensitively by title; the merged
                                // cursor is moved back to its first row after the underlying
                                // cursor is replaced.
                                Cursor mSdCardCursor = cr
                                        .query(
                                                MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                                                MergeAlbumCursorHelper.Album.ALBUM_PROJECTION, null,
                                                null,
                                                "UPPER (album_title) COLLATE LOCALIZED ASC");

                                mCursorHelper.setSdCardCursor(mSdCardCursor);
                                mCursorHelper.mAlbumMergeCursor.moveToFirst();
                            }
                            break;
                        case QUERY_ONLINE:
                        {
                            // Refreshes the active-service list before choosing which services can
                            // take this mix of media.
                            SNPhotoProvidersInfo.updateActivePhotoServices(getApplicationContext());
                            String selection = "provider_album_id <> -1 AND local_album_id IS NULL AND provider_user_id = -1 ";
                            ArrayList<Integer> validServices = null;
                            // A mixed selection needs services that accept both photos and videos,
                            // and a pure photo or pure video set uses the matching list. With both
                            // counts zero, no list is chosen.
                            if (mImageCount > 0 && mVideoCount > 0) {
                                validServices = SNPhotoProvidersInfo
                                        .getActivePhotoVideoServiceIndicies();
                            } else if (mImageCount > 0) {
                                validServices = SNPhotoProvidersInfo
                                        .getActivePhotoSharingServiceIndices();
                            } else if (mVideoCount > 0) {
                                validServices = SNPhotoProvidersInfo
                                        .getActiveVideoSharingServiceIndices();
                            }
                            // Builds an IN clause in which each provider name is SQL-escaped; for
                            // services A and B, the selection ends with AND provider in ('A',
                            // 'B').
                            if (validServices != null && validServices.size() > 0) {
                                StringBuilder sb = new StringBuilder(selection);
                                sb.append(" AND ").append("provider").append(" in (");
                                boolean firstTime = true;
                                for (Integer serviceId : validServices) {
                                    if (!firstTime) {
                                        sb.append(", ");
                                    } else {
                                        firstTime = false;
                                    }
                                    DatabaseUtils.appendEscapedSQLString(sb,
                                            SNPhotoProvidersInfo.getService(serviceId).m_strProvider);
                                }
                                sb.append(")");
                                selection = sb.toString();
                            } else {
                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG,
                                        "Valid Services count is 0. So get only Local Albums.");
                                }

                                // With no usable service, the clause becomes provider in (' '),
                                // which restricts the online query to a single-space provider
                                // value, so, as the log says, only local albums are listed.
                                StringBuilder sb = new StringBuilder(selection);
                                sb.append(" AND ").append("provider").append(" in (");
                                DatabaseUtils.appendEscapedSQLString(sb, " ");
                                sb.append(")");
                                selection = sb.toString();
                            }
                            if (mCursorHelper != null) {
                                // Online albums that have no local counterpart, sorted
                                // case-insensitively by name.
                                Cursor mOnlineCursor = cr
                                        .query(
                                                CMPGallery.Gallery.Album.CONTENT_URI,
                                                MergeAlbumCursorHelper.Album.ONLINE_ALBUM_PROJECTION,
                                                selection,
                                                null,
                                                "UPPER (album_name) COLLATE LOCALIZED ASC");
                                mCursorHelper.setOnlineCursor(mOnlineCursor);

                                mCursorHelper.mAlbumMergeCursor.moveToFirst();
                            }

                            break;
                        }
                        case QUERY_SHARED:
                            // The sender owns this map and gets the results in place; it maps each
                            // local album id to that album's list of providers.
                            HashMap<String, ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo>> sharedInfo = (HashMap<String, ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo>>)msg.obj;
                            if (sharedInfo != null) {
                                Cursor cursor = cr.query(CMPGallery.Gallery.Album.CONTENT_URI, SHARED_PROJECTION,
                                        SHARED_SELECTION, null, null);
                                // The cursor is closed in finally whenever the loop exits,
                                // including when building the map throws.
                                try {
                                    // Group the providers by their local album
                                    while (cursor.moveToNext()) {
                                        String localAlbumId = cursor.getString(0);
                                        String providerAlbumId = cursor.getString(2);
                                        String providerName = cursor.getString(1);
                                        // Rows without a provider name are skipped, so an album
                                        // gets a list only once a named provider links it.
                                        if (TextUtils.isEmpty(providerName))
                                            continue;
                                        ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo> providerInfo = sharedInfo
                                                .get(localAlbumId);
                                        // For the first provider seen for this album, the list is
                                        // started with an on-device entry. Index 0 therefore
                                        // always holds the local copy, which ProviderListAdapter
                                        // pre-checks and which the OK handler treats as the local
                                        // add.
                                        if (providerInfo == null) {
                                            // Start a new list of providers
                                            // for this album
                                            providerInfo = new ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo>();
                                            sharedInfo.put(localAlbumId, providerInfo);
                                            // The album on the device comes first
                                            String local = getResources().getString(
                                                    R.string.local_on_device);
                                            // The local entry's id is the album id parsed from the
                                            // stored local album id by AlbumIdFields, not the raw
                                            // column value.
                                            String LocalAlbumId = new CMPShare.MediaSharing.AlbumIdFields(localAlbumId)
                                                    .getAlbumId();
                                            providerInfo.add(new MergeAlbumCursorHelper.SharedAlbumInfo(local,
                                                    LocalAlbumId));
                                        }
                                        providerInfo
                                                .add(new MergeAlbumCursorHelper.SharedAlbumInfo(providerName, providerAlbumId));
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            break;
                        case REQUERY_ONLINE:
                            Cursor onlineCursor = (Cursor)msg.obj;
                            if (onlineCursor != null) {
                                // The requery runs under the cursor's own monitor, so other code
                                // that locks the same cursor does not read it mid-refresh.
                                synchronized (onlineCursor) {
                                    onlineCursor.requery();
                                }
                            }
                            break;
                    }
                    // Refresh the grid on the UI thread
                    message = msg.what;
                    if (mAlbumImageAdapter != null) {
                        mHandler.post(new Runnable() {

                            public void run() {

                                // Checked again on the UI thread because the activity may be
                                // destroyed between posting and running.
                                synchronized (AlbumEdit.this) {
                                    if (!mDestroyed) {
                                        mAlbumImageAdapter.notifyDataSetChanged();

                                        if (message == QUERY_ONLINE) {
                                            mProgress.dismiss();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the activity, which is the UI thread; it
     * handles grid clicks and album-creation results.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CREATE_NEW_ALBUM:
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "IN CREATE_NEW_ALBUM");
                    }
                    Intent i = new Intent(AlbumEdit.this, NewAlbumEditActivity.class);
                    // Media type for the editor: both counts positive, or both zero, give
                    // BOTH_IMAGE_AND_VIDEO, and otherwise the single type present is used; for
                    // example, 0 images and 2 videos give VIDEO_ONLY.
                    int mediaType = NewAlbumEditActivity.BOTH_IMAGE_AND_VIDEO;
                    if (mImageCount > 0 && mVideoCount > 0) {
                        mediaType = NewAlbumEditActivity.BOTH_IMAGE_AND_VIDEO;
                    } else if (mVideoCount > 0) {
                        mediaType = NewAlbumEditActivity.VIDEO_ONLY;
                    } else if (mImageCount > 0) {
                        mediaType = NewAlbumEditActivity.IMAGE_ONLY;
                    }
                    i.putExtra("MEDIA_TYPE", mediaType);
                    // Request code 0; the result arrives in onActivityResult.
                    startActivityForResult(i, 0);
                    break;
                case ADD_TO_ALBUM:
                    addToAlbum();
                    break;
                case ALBUM_CREATION_SUCCESS:
                    removeAddAlbumProgressDialog();
                    // obj holds the new album id string and arg1 holds the isToCheck flag, both
                    // set by createNewAlbumInDB.
                    String album_id = (String)msg.obj;
                    int isToCheck = msg.arg1 ;
                    addNewAlbum(album_id, isToCheck);
                    break;
                case ALBUM_CREATION_FAILURE:
                    removeAddAlbumProgressDialog();
                    break;
                // Posted by refreshScreen after bitmap loads; mDestroyed stops a redraw of a
                // torn-down grid.
                case GlobalConfig.REFRESH_WIDGET:
                    if (!mDestroyed) {
                        mAlbumImageAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }

    };
    private ArrayList<Uri> mImageUriList;
    private ArrayList<String> mImageTitleList;
    private ArrayList<String> mImageCaptionList;
    private ArrayList<String> mMediaIds;
    private ArrayList<SocialShare.MediaData> mMediaDataList;
    private boolean mDestroyed = false;

    /**
     * Only the background and the grid geometry change here; the cursors and adapters are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            parentLayout.setBackgroundResource(R.drawable.gridbackground);
        } else {
            parentLayout.setBackgroundResource(R.drawable.bg_color_gradient);
        }
        changeGridLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onCreate()");
        }
        // The loading dialog is shown before any query is queued and is dismissed by the first
        // QUERY_ONLINE refresh.
        mProgress = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
        mProviderImagesCache = ProviderIconCache.singleton(this, MyLooper
                .singleton());
        // Icon-cache change messages also reach the refresh step in the background handleMessage;
        // the listener is removed in onDestroy.
        mProviderImagesCache.addOnCacheChangedListener(mBackgroundHandler);

        // Must come before setContentView, because window features cannot be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_to_album_layout);

        parentLayout = (RelativeLayout)findViewById(R.id.add_to_album);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            parentLayout.setBackgroundResource(R.drawable.gridbackground);
        } else {
            parentLayout.setBackgroundResource(R.drawable.bg_color_gradient);
        }

        // The extras are parsed here, before onResume builds the grid, so the image and video
        // counts are ready when the queries run.
        getDataFromExtra();
    }

    private void getDataFromExtra() {

        // uris is one comma-separated string of content URIs; titles, captions, ids and media data
        // are optional lists, and each user checks titles and captions for null.
        String uris = getIntent().getExtras().getString("uris");
        mImageTitleList = getIntent().getStringArrayListExtra("titles");
        mImageCaptionList = getIntent().getStringArrayListExtra("captions");

        mMediaIds = getIntent().getStringArrayListExtra("local_media_ids");
        mMediaDataList = getIntent().getParcelableArrayListExtra("local_media_data_list");

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createNewAlbumInDB()::uris=", uris);
        }
        mImageUriList = new ArrayList<Uri>();
        String[] urisarray = uris.split(",");
        for (String s : urisarray) {
            Uri uri = Uri.parse(s);
            String table = uri.getPathSegments().get(1);
            if (table.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPathSegments().get(1))) {
                mImageCount++;
            } else {
                mVideoCount++;
            }
            // mImageUriList keeps the order of the input string, and its first entry becomes a new
            // album's cover.
            mImageUriList.add(uri);
        }

    }

    /**
     * Does nothing until createAddtoAlbumDialog has found the grid.
     */
    public void changeGridLayout() {
        if (mAlbumList != null) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mCurrentSpecLand == null || !mCurrentSpecLand.layoutComputed) {
                    mCurrentSpecLand = LayoutSpec
                            .computeFolderGridLayoutSpecLand(getApplicationContext());
                }
                setParams(mCurrentSpecLand);

            } else {
                if (mCurrentSpec == null || !mCurrentSpec.layoutComputed) {
                    mCurrentSpec = LayoutSpec.computeFolderGridLayoutSpec(getApplicationContext());
                }
                setParams(mCurrentSpec);
            }
        }
    }

    /**
     * Only the horizontal padding comes from the spec; the top and bottom padding are kept from
     * the layout.
     */
    private void setParams(LayoutSpec currentSpec) {
        mAlbumList.setHorizontalSpacing(currentSpec.mCellSpacing);
        mAlbumList.setVerticalSpacing(currentSpec.mCellSpacing);
        mAlbumList.setPadding(currentSpec.mLeftEdgePadding, mAlbumList.getPaddingTop(),
                currentSpec.mRightEdgePadding, mAlbumList.getPaddingBottom());
        mAlbumList.setNumColumns(currentSpec.mColumns);
        mAlbumList.setColumnWidth(currentSpec.mCellWidth);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onResume()");
        }
        // The grid and the cursor helper are created on the first resume only, and later resumes
        // reuse them.
        if (mCursorHelper == null) {
            createAddtoAlbumDialog();
        }
    }

    /**
     * Acts on addToAlbumPosition as set by the grid click; a position outside the cursor's range
     * does nothing.
     */
    private void addToAlbum() {
        String title, confirmationMsg;
        if (addToAlbumPosition < mCursorHelper.getCount() && addToAlbumPosition >= 0) {
            // Local albums are added directly, shared ones through a provider-choice dialog, and
            // network ones by an upload broadcast.
            MergeAlbumCursorHelper.AlbumLocation mLocation = mCursorHelper.getAlbumLocation(addToAlbumPosition);
            title = mCursorHelper.getData(addToAlbumPosition);
            switch (mLocation) {
                case LOCAL:
                    addToLocalAlbum(title, true);
                    break;
                case SHARED:
                    addToSharedAlbum(title, true);
                    break;
                case NETWORK:
                    // A network album needs connectivity and, when capabilities are cached, a
                    // provider that allows UPLOAD to this album. Either failure shows a toast and
                    // returns before the check-in task is submitted.
                    Context cxt = getBaseContext();
                    if (!BGUtils.isNetworkAvailable(cxt)) {
                        Toast.makeText(this, R.string.no_network_available, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    String provider = mCursorHelper.getProvider(addToAlbumPosition);
                    ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
                    SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
                    if (capabilities != null) {
                        if (!capabilities.albumIsAllowed(title, "UPLOAD")) {
                            confirmationMsg = getResources().getString(
                                    R.string.upload_not_allowed);
                            confirmationMsg = String.format(confirmationMsg, provider, title);
                            Toast.makeText(this, confirmationMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    addToNetworkAlbum(title, true);
                    break;
            }

            // Also reached for local and shared albums; for a shared album it runs as soon as the
            // dialog opens, before the user confirms.
            ThreadPool.singleton().submit(
                    new BGUtils.SimpleCheckinRunnable(getApplication().getContentResolver(),
                            2, "createAlbum"));
        }
    }

    /**
     * A null message, which buildConfirmationMessage returns when no URI path holds images or
     * video, leaves the activity open.
     */
    private void showConfirmation(String title) {
        String confirmationMsg = buildConfirmationMessage(title);
        if (confirmationMsg != null) {
            Toast.makeText(this, confirmationMsg, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Counts the entries of mImageUriList whose path contains video, such as
     * /external/video/media/3; buildConfirmationMessage uses the result.
     */
    int getNumberOfVideos(ArrayList<Uri> imageUriList) {
        int num = 0;
        Iterator<Uri> it = mImageUriList.iterator();
        Uri uri;
        while (it.hasNext()) {
            uri = it.next();
            if (uri.getPath().contains("video")) {
                num++;
            }
        }
        return num;
    }

    /**
     * The same scan for paths containing images; one path can match both counts, or neither.
     */
    int getNumberOfImages(ArrayList<Uri> imageUriList) {
        int num = 0;
        Iterator<Uri> it = mImageUriList.iterator();
        Uri uri;
        while (it.hasNext()) {
            uri = it.next();
            if (uri.getPath().contains("images")) {
                num++;
            }
        }
        return num;
    }

    /**
     * Sends one broadcast with parallel one-element lists: the provider name and its album id
     * share index 0. Media titles are attached only when they were supplied.
     */
    private String addToNetworkAlbum(String title, boolean showcomf) {
        String providerAlbumId = mCursorHelper.getId(addToAlbumPosition);
        ArrayList<String> pr = new ArrayList<String>();
        pr.add(mCursorHelper.getProvider(addToAlbumPosition));
        ArrayList<String> pa = new ArrayList<String>();
        pa.add(providerAlbumId);
        Intent myIntent = new Intent("com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR");
        myIntent.putParcelableArrayListExtra("com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR", mImageUriList);
        myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", pr);
        myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_ALBUM_ID_KEY", pa);
        if (mImageTitleList != null) {
            myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_TITLES_KEY", mImageTitleList);
        }
        sendBroadcast(myIntent);
        if (showcomf) {
            showConfirmation(title);
        }
        return providerAlbumId;
    }

    private void addToSharedAlbum(final String title, final boolean showcomf) {

        // Shared providers are looked up by the local album id and the creation date joined with a
        // colon.
        int position = addToAlbumPosition;
        String local_album_id = mCursorHelper.getId(position);
        String createdDate = mCursorHelper.getCreatedDate(position);

        final ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo> sharedProviders = mCursorHelper
                .getSharedProviders(local_album_id + ":" + createdDate);
        String msg = getResources().getString(R.string.shared_with_social_network);
        // The resource string marks the title slot with @, and splitting at the first @ lets the
        // quoted title go there; a string such as Add @ now with the title Trip becomes Add "Trip"
        // now.
        String[] parts = msg.split("@", 2);
        StringBuilder sb = new StringBuilder(parts[0]);
        sb.append('"').append(title).append('"').append(parts[1]);

        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(getApplicationContext());

        // Removes providers that cannot take this mix of media, and leaves entries whose names
        // start with Local alone. After index i is removed, i-- makes the loop look again at the
        // element that moved into i; with [local, A, B] and A removed at 1, B is checked next, at
        // 1.
        for (int i = 0; i < sharedProviders.size(); i++) {
            if (!sharedProviders.get(i).mProviderName.startsWith("Local")) {
                SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(sharedProviders.get(i).mProviderName
                        .toLowerCase());
                if (capabilities == null) {
                    // No cached capabilities: the provider is kept.
                } else if (mImageCount > 0 && mVideoCount > 0) {
                    if (!capabilities.canShareVideo() || !capabilities.canSharePhoto()) {
                        sharedProviders.remove(i);
                        i--;
                    }
                } else if (mVideoCount > 0) {
                    if (!capabilities.canShareVideo()) {
                        sharedProviders.remove(i);
                        i--;
                    }
                } else if (mImageCount > 0) {
                    if (!capabilities.canSharePhoto()) {
                        sharedProviders.remove(i);
                        i--;
                    }
                }
            }
        }
        TextView title_tv = (TextView)View.inflate(this, R.layout.shared_album_header, null);

        // Adapter row k+1 shows provider k, so the checkbox index and the list index line up in
        // the OK handler below.
        providerListAdapter = new ProviderListAdapter(sharedProviders, sb.toString(), this);
        AlertDialog.Builder deldialog = new AlertDialog.Builder(this);
        deldialog.setAdapter(providerListAdapter, null);
        deldialog.setTitle(R.string.add_to_album);

        // The dialog list has a null item listener; choices are made through the checkboxes in
        // ProviderListAdapter.
        deldialog.setCancelable(true).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        ArrayList<String> pr = new ArrayList<String>();
                        ArrayList<String> pa = new ArrayList<String>();
                        boolean uploadImage = false;
                        boolean[] checkedArray = providerListAdapter.returnChecked();
                        // Index 0 is the on-device entry; the local add here shows no toast of its
                        // own, so only one confirmation appears below.
                        if (checkedArray[0]) {
                            addToLocalAlbum(title, false);
                        }
                        // The other checked indices collect provider names and album ids into
                        // parallel lists.
                        for (int i = 1; i < checkedArray.length; i++) {
                            if (checkedArray[i]) {
                                uploadImage = true;
                                MergeAlbumCursorHelper.SharedAlbumInfo info = sharedProviders.get(i);
                                pr.add(info.mProviderName);
                                pa.add(info.mProviderAlbumId);
                            }
                        }
                        if (uploadImage) {
                            ArrayList<String> newpr = new ArrayList<String>();
                            ArrayList<String> newpa = new ArrayList<String>();
                            // One broadcast is sent per chosen provider: newpr and newpa are
                            // reused each pass, filled with one name and id pair before sending
                            // and cleared after.
                            for (int i = 0; i < pr.size(); i++) {
                                newpr.add(pr.get(i));
                                newpa.add(pa.get(i));
                                Intent myIntent = new Intent("com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR");
                                myIntent.putParcelableArrayListExtra("com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR", mImageUriList);
                                myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", newpr);
                                myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_ALBUM_ID_KEY",
                                        newpa);
                                myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_IDS_KEY",
                                        mMediaIds);
                                if (mImageTitleList != null) {
                                    myIntent.putStringArrayListExtra(
                                            "com.motorola.blur.socialshare.MEDIA_TITLES_KEY", mImageTitleList);
                                }
                                if (mImageCaptionList != null) {
                                    myIntent.putStringArrayListExtra(
                                            "com.motorola.blur.socialshare.MEDIA_CAPTIONS_KEY", mImageCaptionList);
                                }
                                sendBroadcast(myIntent);
                                newpa.clear();
                                newpr.clear();
                            }
                        }
                        dialog.dismiss();
                        if (showcomf) {
                            showConfirmation(title);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (showcomf) {

                }
            }
        });

        // The adapter needs the shown dialog so it can enable or disable the OK button as boxes
        // change.
        AlertDialog dialog = deldialog.show();
        providerListAdapter.setDialog(dialog);
    }

    /**
     * Writes the URIs into the local album at addToAlbumPosition and returns that album's id.
     */
    private String addToLocalAlbum(String title, boolean showcomf) {
        String albumID = mCursorHelper.getId(addToAlbumPosition);
        AlbumDBHelper.addToAlbum(getContentResolver(), albumID, mImageUriList);
        if (showcomf) {
            showConfirmation(title);
        }
        return albumID;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Any other result code leaves the grid open and unchanged.
        if (resultCode == RESULT_OK) {
            Bundle myKey = data.getExtras();
            title = myKey.getString("title");
            caption = myKey.getString("caption");
            location = myKey.getString("location");
            networkProviders = myKey
            .getStringArrayList("shareWith");
            ContentResolver cr = getContentResolver();

            // There are three cases. A supplied title that is already in use asks whether to
            // rename or save with a suffix; a null title while the default name is taken gets a
            // suffix silently; otherwise the title is used as it is, or the default name when the
            // title is empty. Only the last case passes isCheck 1.
            if (title != null && AlbumDBHelper.isAlbumTitleAlreadyExists(cr, title)) {
                final String albumTitle = title;
                // The suffix is the count of albums with the same name: a title Trip with a count
                // of 2 proposes Trip_2.
                final int albumCount = AlbumDBHelper.getSameNameAlbumCount(cr, albumTitle);
                AlertDialog.Builder deldialog = new AlertDialog.Builder(this);
                deldialog.setTitle(R.string.album_name_confirmation);
                String confirmationAlbumRename = getResources().getString(
                        R.string.album_name_already_exists);
                confirmationAlbumRename = String.format(confirmationAlbumRename, title + "_"
                        + albumCount);
                deldialog.setMessage(confirmationAlbumRename)
                        .setCancelable(true)
                        .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                            // Change reopens the editor, and its result comes back through this
                            // method again.
                            public void onClick(DialogInterface dialog, int id) {
                                Intent myIntent = new Intent(AlbumEdit.this, NewAlbumEditActivity.class);
                                int mediaType = NewAlbumEditActivity.BOTH_IMAGE_AND_VIDEO;
                                if (mImageCount > 0 && mVideoCount > 0) {
                                    mediaType = NewAlbumEditActivity.BOTH_IMAGE_AND_VIDEO;
                                } else if (mVideoCount > 0) {
                                    mediaType = NewAlbumEditActivity.VIDEO_ONLY;
                                } else if (mImageCount > 0) {
                                    mediaType = NewAlbumEditActivity.IMAGE_ONLY;
                                }
                                myIntent.putExtra("MEDIA_TYPE", mediaType);
                                AlbumEdit.this.startActivityForResult(myIntent, 0);
                            }
                        })
                        .setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG, "get count is ", albumCount);
                                }
                                // Save keeps the entered title with the suffix shown in the
                                // message.
                                String new_album_name = albumTitle + "_" + albumCount;
                                title = new_album_name;
                                displayAddAlbumProgressBar();
                                createThread(title, caption, location, 0);
                            }

                        }).show();
            } else if (title == null
                    && AlbumDBHelper.isAlbumTitleAlreadyExists(cr, getResources().getString(
                            R.string.new_album))) {
                final String albumTitle = getResources().getString(R.string.new_album);
                final int albumCount = AlbumDBHelper.getSameNameAlbumCount(cr, albumTitle);
                String new_album_name = albumTitle + "_" + albumCount;
                title = new_album_name;
                displayAddAlbumProgressBar();
                createThread(title, caption, location, 0);

            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "buttonSave()::title=", title, " caption=", caption,
                            " location=", location);
                }
                String album;
                // An empty title here means the default name was free, so it is used unchanged.
                if (TextUtils.isEmpty(title)) {
                    album = getResources().getString(R.string.new_album);
                    title = album;
                }
                displayAddAlbumProgressBar();

                createThread(title, caption, location, 1);
            }

        }
    }

    /**
     * Wraps the new album as a single AlbumData whose client id joins the local id and the
     * creation date, carrying the media URIs, ids and data lists.
     */
    private ArrayList<SocialShare.AlbumData> createAlbumData(String id, String title, String caption,
            String location, String createdDate) {
        ArrayList<SocialShare.AlbumData> retVal = new ArrayList<SocialShare.AlbumData>();
        String clientId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(id, createdDate);
        SocialShare.AlbumData vd = new SocialShare.AlbumData(mImageUriList, mMediaIds, mMediaDataList, title, caption,
                caption, null, clientId, location);
        retVal.add(vd);

        return retVal;
    }

    /**
     * Creation runs on the shared pool, off the UI thread, and the result comes back to mHandler.
     */
    private void createThread(String title, String caption, String location, int isCheck) {
        ThreadPool.singleton().submit(
                new createNewAlbumInDB(title, caption, location, isCheck));
    }

    /**
     * Captures the album fields when it is built on the calling thread; run inserts the album and
     * posts success or failure.
     */
    private class createNewAlbumInDB implements Runnable {

        HashMap<String, String> albumFields = new HashMap<String, String>();
        int isToCheck = 0;

        createNewAlbumInDB(String title, String caption, String location, int isCheck) {
            albumFields.put("TITLE", title);
            albumFields.put("CAPTION", caption);
            albumFields.put("LOCATION", location);
            // The first media URI becomes the cover, so mImageUriList must hold at least one entry
            // when this runs.
            albumFields.put("COVER_URI", mImageUriList.get(0).toString());
            isToCheck = isCheck;
        }

        public void run() {
            String albumId = AlbumDBHelper.createNewAlbum(getContentResolver(), albumFields,
                    mImageUriList);
            // A non-empty id means success; addNewAlbum expects it to be the album id and the
            // creation date separated by a colon.
            if (albumId != null && !TextUtils.isEmpty(albumId)) {
                Message msg = Message.obtain();
                msg.what = ALBUM_CREATION_SUCCESS;
                msg.obj = albumId;
                msg.arg1 = isToCheck;
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(ALBUM_CREATION_FAILURE);
            }
        }
    }

    /**
     * Shows the dialog only if none is up, so a second call while it is showing does nothing. The
     * dialog cannot be cancelled by the user, so only removeAddAlbumProgressDialog, onStop or a
     * restore replacing it can close it.
     */
    private void displayAddAlbumProgressBar() {
        Logger.i(TAG, "IN displayAddAlbumProgressBar");
        if (mProgressAddAlbumDialog == null) {
            mProgressAddAlbumDialog = ProgressDialog.show(this, null,
                    getString(R.string.create_new_album), true, false);
        }

    }

    private void removeAddAlbumProgressDialog() {
        if (mProgressAddAlbumDialog != null) {
            mProgressAddAlbumDialog.cancel();
            mProgressAddAlbumDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled and nulled so that a later displayAddAlbumProgressBar can show a new one.
        if (mProgressAddAlbumDialog != null) {
            mProgressAddAlbumDialog.cancel();
            mProgressAddAlbumDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Menu key presses are consumed; all other keys go to the default handling.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: // Android menu key
                consumed = true;
                break;

        }
        return consumed ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is stored only while the dialog is showing, and onRestoreInstanceState reshows
        // it from this flag.
        if (mProgressAddAlbumDialog != null && mProgressAddAlbumDialog.isShowing()) {
            outState.putBoolean("IS_SHOWING", true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getBoolean("IS_SHOWING")) {
            mProgressAddAlbumDialog = ProgressDialog.show(AlbumEdit.this, null,
                    getString(R.string.create_new_album), true, false);
        }
    }

    /**
     * tempString is the id from createNewAlbumInDB, split on colons: for 12:999, albumId is 12 and
     * createdDate is 999. Without a colon, no uploads are sent, but the activity still finishes.
     */
    private void addNewAlbum(String tempString, int isToCheck) {
        if (tempString != null && !TextUtils.isEmpty(tempString)) {
            String[] temp = tempString.split(":");
            if (temp.length > 1) {
                String albumId = temp[0];
                String createdDate = temp[1];

                if (networkProviders != null && networkProviders.size() > 0) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "Creating new album on " + networkProviders.size());
                    }
                    // One broadcast per provider, each with a one-provider list and freshly built
                    // album data; media titles and captions are attached only when isToCheck is 1.
                    for (int i = 0; i < networkProviders.size(); i++) {
                        ArrayList<String> np = new ArrayList<String>();
                        np.add(networkProviders.get(i));
                        ArrayList<SocialShare.AlbumData> album = createAlbumData(albumId, title, caption,
                                location, createdDate);
                        Intent myIntent = new Intent("com.motorola.blur.socialshare.UPLOAD_IMAGE_BLUR");
                        myIntent.putExtra("com.motorola.blur.socialshare.PROVIDER_KEY", np);
                        myIntent.putExtra("com.motorola.blur.socialshare.ALBUMS_KEY", album);
                        if (isToCheck == 1) {
                            if (mImageTitleList != null) {
                                myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_TITLES_KEY",
                                        mImageTitleList);
                            }
                            if (mImageCaptionList != null) {
                                myIntent.putStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_CAPTIONS_KEY",
                                        mImageCaptionList);
                            }
                        }
                        sendBroadcast(myIntent);
                    }
                }
            }
        }
        finish();
        // The toast uses the current title, including any _N suffix added in onActivityResult.
        String confirmationMsg = buildConfirmationMessage(title);
        if (confirmationMsg != null) {
            Toast.makeText(this, confirmationMsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void launchStackViewGroup(String mSelectedAlbumID) {

        Intent categoryIntent = new Intent();
        categoryIntent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ALBUM);
        categoryIntent.putExtra("ID", mSelectedAlbumID);

        categoryIntent.setClass(getApplicationContext(), StackGroup.class);
        startActivity(categoryIntent);
        finish();
    }

    /**
     * Synchronized with the background handler, so the helper and the adapter exist before any
     * query result refreshes them. The helper is given mBackgroundHandler.
     */
    private synchronized void createAddtoAlbumDialog() {

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createAddtoAlbumDialog()");
        }
        mCursorHelper = new MergeAlbumCursorHelper(this,
                mBackgroundHandler);
        mAlbumImageAdapter = new AddAlbumAdapter(this, this, mCursorHelper);
        mAlbumList = (GridView)findViewById(R.id.album_list);

        // The orientation spec is applied before the adapter is attached.
        changeGridLayout();
        mAlbumList.setAdapter(mAlbumImageAdapter);
        mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "onItemClick()::position=", position, "id=", id);
                }
                // Grid position 0 is the new-album tile, and position p maps to cursor row p-1, so
                // position 3 selects row 2. Both actions go through mHandler.
                if (position == 0) {
                    mHandler.sendEmptyMessage(CREATE_NEW_ALBUM);
                } else {
                    addToAlbumPosition = position - 1;
                    mHandler.sendEmptyMessage(ADD_TO_ALBUM);
                }

            }
        });
    }

    /**
     * Puts a new-album cell in front of the merged album rows, which shifts every cursor position
     * by one.
     */
    private class AddAlbumAdapter extends StackGroupAdapter {

        public AddAlbumAdapter(Context context, BitmapRequester bitmapRequester,
                CursorHelper cursor) {

            super(context, bitmapRequester, cursor, null, getSharedPreferences(
                    "com.motorola.connectedgallery", 0));
        }

        @Override
        public int getCount() {
            int count = 0;
            count = mCursorHelper.getCursor().getCount();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "getCount =", count);
            }
            // The extra cell is the new-album tile, so even an empty cursor shows it.
            return count + 1;
        }

        private void fill_stack_title(TextView title_text, int cursor_position) {
            final String title = mCursorHelper.getData(cursor_position);
            title_text.setText(title);
        }

        public View getNewAlbumView() {
            return View.inflate(AlbumEdit.this, R.layout.new_album_layout, null);
        }

        private void fill_data_from_cursor(int cursor_position, ImageView group_image,
                ImageView group_image_frame, TextView title_text, final TextView stackCount) {
            fill_stack_title(title_text, cursor_position);
            fill_stack_image_count(group_image, stackCount, cursor_position);
            if (group_image_frame != null) {
                setGroupImageFrameFromCount(group_image_frame, cursor_position);
            }
        }

        /**
         * Picks the border image from the value passed: 0 or 1 give border 01, 2 to 4 give their
         * own borders, and anything larger gives border 04. fill_data_from_cursor passes the
         * cursor position.
         */
        protected void setGroupImageFrameFromCount(ImageView groupImageFrame, int count) {
            switch (count) {
                case 0:
                case 1:
                    groupImageFrame.setImageResource(R.drawable.photo_border_01_small);
                    break;
                case 2:
                    groupImageFrame.setImageResource(R.drawable.photo_border_02_small);
                    break;
                case 3:
                    groupImageFrame.setImageResource(R.drawable.photo_border_03_small);
                    break;
                case 4:
                    groupImageFrame.setImageResource(R.drawable.photo_border_04_small);
                    break;
                default:
                    groupImageFrame.setImageResource(R.drawable.photo_border_04_small);
                    break;
            }
        }

        @Override
        protected void fill_stack_image_count(ImageView group_image, final TextView stackCount,
                int cursor_position) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "cursor position=", cursor_position, "::mLastPosition=",
                        mLastPosition);
                Logger.i(TAG, "mSelectedItemPosition=", mSelectedItemPosition);
            }

            Uri data = ((MergeAlbumCursorHelper)mCursorHelper)
                    .getCoverMediaUri(cursor_position);

            // With no cover URI, the placeholder image is shown and no bitmap is requested.
            if (data == null) {
                group_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                        mContext.getResources(), R.drawable.empty_photo));
            }
            MergeAlbumCursorHelper.AlbumLocation location = ((MergeAlbumCursorHelper)mCursorHelper)
                    .getAlbumLocation(cursor_position);
            if (data != null) {
                BitmapRequest bitmapRequest;
                // Only network albums with an http cover use the online request, which carries the
                // provider and the remote key; every other cover, including a network cover with
                // another scheme, is read from the media store. Portrait asks for low resolution,
                // and other orientations ask for auto update.
                if (location == MergeAlbumCursorHelper.AlbumLocation.NETWORK && "http".equals(data.getScheme())) {
                    bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(cursor_position, null,
                            null, 0, 0, data.toString(),
                            ((MergeAlbumCursorHelper)mCursorHelper).getProvider(cursor_position), null, null,
                            mBitmapRequester,
                            mOrientation == Configuration.ORIENTATION_PORTRAIT ? BitmapRequest.Resolution.LOW_RES
                                    : BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.ONLINE, false, true, 0,
                                    mCursorHelper.getRemoteKey(cursor_position));

                    // A cache miss shows the placeholder, and the grid is redrawn later when
                    // refreshScreen posts a refresh.
                    Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
                    if (bitmap != null) {
                        group_image.setImageBitmap(bitmap);
                    } else {
                        group_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                                mContext.getResources(), R.drawable.empty_photo));
                    }
                } else {
                    bitmapRequest = SimpleBitmapRequest
                            .obtain(cursor_position, data, null, -1, 0, null, null, null,
                                    mBitmapRequester,
                                    mOrientation == Configuration.ORIENTATION_PORTRAIT ? BitmapRequest.Resolution.LOW_RES
                                            : BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.MEDIASTORE_DB,
                                    false, 0);

                    Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
                    if (bitmap != null) {
                        group_image.setImageBitmap(bitmap);
                    } else {
                        group_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                                mContext.getResources(), R.drawable.empty_photo));
                    }

                }

            }
            String dateModified;
            Long longDateModified = new Long(0);
            // The date label uses the created date when there is one, and otherwise the modified
            // date. A created date on a non-network album is in seconds and is scaled, so 5
            // becomes 5000 ms, while network values and modified dates are used as milliseconds. A
            // value of zero or less hides the label, and the Long(String) parse throws on
            // non-numeric text.
            if (stackCount != null) {
                dateModified = mCursorHelper.getAlbumDateCreated(cursor_position);
                if (TextUtils.isEmpty(dateModified)) {
                    dateModified = mCursorHelper.getAlbumDateModified(cursor_position);
                    if (!TextUtils.isEmpty(dateModified)) {
                        longDateModified = new Long(dateModified);
                    }
                } else {
                    if (location == MergeAlbumCursorHelper.AlbumLocation.NETWORK) {
                        longDateModified = new Long(dateModified);
                    } else {
                        // Local dates are in seconds
                        longDateModified = new Long(dateModified) * 1000;
                    }
                }
                if (longDateModified > 0) {
                    Date dateCr = new Date(longDateModified);
                    // The format pattern is a localized resource and is built for each bound cell.
                    SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(
                            R.string.MMMdd_yyyy));
                    stackCount.setText(sdf.format(dateCr));
                    stackCount.setVisibility(View.VISIBLE);
                } else {
                    stackCount.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // The new-album tile is inflated anew on each call and carries no ViewHolder tag.
            if (position == 0) {
                v = getNewAlbumView();
            } else {
                // From here on, position is the cursor row.
                position = position - 1;
                ViewHolder holder;
                // A recycled view is reused only if it carries a ViewHolder tag and the row is not
                // 0; row 0 and the untagged new-album view both get a freshly inflated card.
                if (convertView != null && position != 0) {
                    holder = (ViewHolder)convertView.getTag();
                    if (holder == null) {
                        convertView = View.inflate(mContext, R.layout.add_to_album_card, null);
                        holder = new ViewHolder();
                        holder.group_image = (ImageView)convertView.findViewById(R.id.group_image);
                        holder.titleText = (TextView)convertView
                                .findViewById(R.id.group_title_text);
                        holder.stackCount = (TextView)convertView
                                .findViewById(R.id.stackview_image_bottom_text1);
                        holder.networkImage = (ImageView)convertView
                                .findViewById(R.id.group_network_icon);
                        holder.groupFrame = (ImageView)convertView
                                .findViewById(R.id.group_image_frame);
                        convertView.setTag(holder);
                    }
                } else {
                    convertView = View.inflate(mContext, R.layout.add_to_album_card, null);
                    holder = new ViewHolder();
                    holder.group_image = (ImageView)convertView.findViewById(R.id.group_image);
                    holder.titleText = (TextView)convertView.findViewById(R.id.group_title_text);
                    holder.stackCount = (TextView)convertView
                            .findViewById(R.id.stackview_image_bottom_text1);
                    holder.networkImage = (ImageView)convertView
                            .findViewById(R.id.group_network_icon);
                    holder.groupFrame = (ImageView)convertView
                            .findViewById(R.id.group_image_frame);
                    convertView.setTag(holder);
                }

                // A provider id above 0 shows that provider's list icon, exactly 0 shows the
                // all-services icon, and below 0 hides the icon.
                long providerId = AlbumEdit.this.mCursorHelper.getProviderId(position);

                if (providerId > 0) {
                    holder.networkImage.setImageBitmap(AlbumEdit.this.mProviderImagesCache.getIcon(providerId,
                            LIST_ICON_SUFFIX));
                    holder.networkImage.setVisibility(View.VISIBLE);
                } else if (providerId == 0) {
                    holder.networkImage.setImageResource(R.drawable.ic_thb_allservices);
                    holder.networkImage.setVisibility(View.VISIBLE);
                } else {
                    holder.networkImage.setVisibility(View.GONE);
                }

                fill_data_from_cursor(position, holder.group_image, holder.groupFrame,
                        holder.titleText, holder.stackCount);
                v = convertView;
            }
            return v;
        }

        public class ViewHolder {

            ImageView group_image;

            ImageView groupFrame;

            TextView titleText;

            TextView stackCount;

            ImageView networkImage;

        }

    }

    /**
     * Lists a title row, then one checkable row per provider, in the shared-album dialog;
     * checkedNetwork[k] tracks provider k and is read back by the OK handler.
     */
    public class ProviderListAdapter extends BaseAdapter {
        private AlertDialog mDialog;
        int no_of_providers = 0;
        String mTitle;
        ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo> mProviderDetailsList;
        /**
         * Indexed by provider, not by row: row k+1 stores into index k.
         */
        public boolean checkedNetwork[] = null;
        private int numChecked = 0;
        Context mContext;

        private View.OnClickListener mNetworkSelectListener;

        ProviderIconCache mProviderImagesCache;
        private Runnable mRunnableDataChanged = new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        };

        /**
         * Entry 0 starts checked, so the local copy is preselected; this needs a non-empty
         * provider list.
         */
        public ProviderListAdapter(ArrayList<MergeAlbumCursorHelper.SharedAlbumInfo> providerDetailsList, String title,
                Context context) {
            mContext = context;
            mTitle = title;
            mProviderDetailsList = providerDetailsList;
            no_of_providers = mProviderDetailsList.size();
            checkedNetwork = new boolean[no_of_providers];
            checkedNetwork[0] = true;
            mNetworkSelectListener = new NetworkSelectListener();
            mProviderImagesCache = ProviderIconCache.singleton(mContext,
                    MyLooper.singleton());
        }

        public boolean[] returnChecked() {
            return checkedNetwork;
        }

        public int getCount() {
            // Add one for the title
            return no_of_providers + 1;
        }

        public Object getItem(int pos) {
            if (pos == 0)
                return mTitle;
            else {
                MergeAlbumCursorHelper.SharedAlbumInfo pdetails = mProviderDetailsList.get(pos - 1);
                return pdetails.mProviderName;
            }
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * IGNORE keeps the list from recycling these views, which matches getView inflating a new
         * view for every row.
         */
        @Override
        public int getItemViewType(int pos) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {

            View netlistview = null;
            String nname;
            String displayName;
            if (pos == 0) {
                netlistview = View.inflate(mContext, R.layout.network_list_item_title, null);
                TextView title_tv = (TextView)netlistview.findViewById(R.id.album_title);
                title_tv.setText(mTitle);
            } else {
                netlistview = View.inflate(mContext, R.layout.network_list_item, null);
                MergeAlbumCursorHelper.SharedAlbumInfo pdetails = mProviderDetailsList.get(pos - 1);
                nname = pdetails.mProviderName;
                // The display name falls back to the raw provider name when no pretty name is
                // found; the icon is loaded synchronously, and the default image stays when none
                // is cached.
                long longId = DeviceSetup.getProviderId(mContext.getContentResolver(), nname);
                displayName = DeviceSetup.getProviderPrettyName(mContext.getContentResolver(),
                        longId);
                displayName = TextUtils.isEmpty(displayName) ? nname : displayName;

                ImageView netimageview = (ImageView)netlistview.findViewById(R.id.network_icon);
                Bitmap thumb = mProviderImagesCache.getIconSync(longId, "_thumb.png");
                if (thumb != null) {
                    netimageview.setImageBitmap(thumb);
                }

                TextView ntext = (TextView)netlistview.findViewById(R.id.network_name);
                ntext.setText(displayName);
                CheckBox check_button = (CheckBox)netlistview.findViewById(R.id.network_check);
                check_button.setOnClickListener(mNetworkSelectListener);
                check_button.setChecked(checkedNetwork[pos - 1]);
                // The checkbox id doubles as the index into checkedNetwork, which
                // NetworkSelectListener reads back.
                check_button.setId(pos - 1);
                // Row clicks reach the same listener but change nothing, since only CheckBox
                // clicks update the state.
                netlistview.setOnClickListener(mNetworkSelectListener);
            }
            return netlistview;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, because the title row is always present.
            return false;
        }

        @Override
        public boolean isEnabled(int pos) {
            return true;
        }

        /**
         * Recounted from scratch after each change rather than adjusted step by step.
         */
        private void updateNumchecked() {
            numChecked = 0;
            for (int i = 0; i < no_of_providers; i++) {
                if (checkedNetwork[i])
                    numChecked++;
            }
        }

        public void setDialog(AlertDialog dialog) {
            mDialog = dialog;
        }

        /**
         * OK is disabled while nothing is checked, for example after unchecking the preselected
         * local entry with no other box set; the list is then refreshed on the UI thread.
         */
        private synchronized void updateDialog() {
            if (mDialog != null) {
                if (numChecked == 0) {
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
            if (mContext != null) {
                runOnUiThread(mRunnableDataChanged);
            }
        }

        class NetworkSelectListener implements View.OnClickListener {

            public void onClick(View v) {
                if (v == null)
                    return;
                if (v instanceof CheckBox) {
                    CheckBox cb = (CheckBox)v;
                    boolean newValue = cb.isChecked();
                    // Acts only on a real change, keyed by the checkbox id set in getView.
                    if (newValue != checkedNetwork[cb.getId()]) {
                        checkedNetwork[cb.getId()] = newValue;
                        updateNumchecked();
                        updateDialog();
                    }
                }
            }

        }

    }

    private static final String LIST_ICON_SUFFIX = "_list.png";

    /**
     * Synchronized with the background handler, so setting the flag and cleaning up the cursor
     * cannot interleave with a running query; messages that arrive later see mDestroyed and
     * return.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mProviderImagesCache.removeOnCacheChangedDataListener(mBackgroundHandler);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "onDestroy");
        }
        if (mCursorHelper != null) {
            mCursorHelper.cleanCursorHelper();
            mCursorHelper = null;
        }
    }

    /**
     * Builds the toast text from the counts of image and video paths, choosing singular or plural
     * forms; 1 image and 3 videos use image_videos_added_to_album with both counts and the quoted
     * title. Returns null when neither count is positive.
     */
    private String buildConfirmationMessage(String title) {
        String confirmationMsg = null;

        int numberOfImages = getNumberOfImages(mImageUriList);
        int numberOfVideos = getNumberOfVideos(mImageUriList);
        if (numberOfImages == 0 && numberOfVideos == 0) {
            return confirmationMsg;
        }

        // The title is wrapped in double quotes before formatting.
        title = "\"" + title + "\"";

        if ((numberOfImages > 0) && (numberOfVideos < 1)) {
            if (numberOfImages == 1) {
                confirmationMsg = getString(R.string.image_added_to_album, numberOfImages, title);
            } else {
                confirmationMsg = getString(R.string.images_added_to_album, numberOfImages, title);
            }
        } else if ((numberOfVideos > 0) && (numberOfImages < 1)) {
            if (numberOfVideos == 1) {
                confirmationMsg = getString(R.string.video_added_to_album, numberOfVideos, title);
            } else {
                confirmationMsg = getString(R.string.videos_added_to_album, numberOfVideos, title);
            }
        } else if ((numberOfVideos > 0) && (numberOfImages > 0)) {
            if ((numberOfImages == 1) && (numberOfVideos == 1)) {
                confirmationMsg = getString(R.string.image_video_added_to_album, numberOfImages,
                        numberOfVideos, title);
            } else if (numberOfImages == 1) {
                confirmationMsg = getString(R.string.image_videos_added_to_album, numberOfImages,
                        numberOfVideos, title);
            } else if (numberOfVideos == 1) {
                confirmationMsg = getString(R.string.images_video_added_to_album, numberOfImages,
                        numberOfVideos, title);
            } else {
                confirmationMsg = getString(R.string.images_videos_added_to_album, numberOfImages,
                        numberOfVideos, title);
            }
        }
        else{
            confirmationMsg = " ";
        }

        return confirmationMsg;
    }

	/**
	 * Always reports this requester as active.
	 */
	public boolean isActive() {
		return true;
	}

    /**
     * Coalesces bitmap-ready callbacks: any pending refresh is dropped and a single one is posted
     * 15 ms later, so a burst of loads causes one grid redraw.
     */
    public void refreshScreen(BitmapRequest bitmapRequest) {
        Message msg = Message.obtain();
        msg.what = GlobalConfig.REFRESH_WIDGET;
        msg.arg1 = -1;
        mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        mHandler.sendMessageDelayed(msg, 15);
    }

	public void requestQueued(BitmapRequest bitmapRequest) {
	}

	public void downloadStarted(BitmapRequest bitmapRequest) {
	}

	public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType errorType,
	        int errorCode) {
	}

}
