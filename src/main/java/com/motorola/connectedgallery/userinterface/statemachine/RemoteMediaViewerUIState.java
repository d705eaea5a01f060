/*
 * Drives the full-screen viewer for media held on remote servers, as one state of the gallery's UI
 * state machine. init posts a background query that builds a cursor chosen by the query type, then
 * reports completion on the UI thread unless the state has already reached SAVED or later. After
 * that, the host viewer activity calls back into this state to inflate its action-bar controls,
 * refresh the title and date as the user swipes, build the More dialog, and fill its image-cache
 * slots. Search, filter, adapter and title hooks are no-ops or return null, because the viewer
 * pages through the cursor directly rather than through a list adapter.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.command.DownloadItemsCommand;
import com.motorola.connectedgallery.command.LaunchGalleryHomeCommand;
import com.motorola.connectedgallery.command.LaunchGallerySettingsCommand;
import com.motorola.connectedgallery.command.LaunchMediaInfoCommand;
import com.motorola.connectedgallery.model.EntityDelta;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.presenter.UIStateCursorAdapter;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.connectedgallery.utilities.DownloadHelper;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RemoteMediaViewerUIState extends AbstractRemoteMediaViewerUIState {
    public static final String TAG = "RMVUIState";


    // Action Bar View
    private TextView mTitleText = null;
    /**
     * Shows the formatted date taken of the current item; filled only by updateUI.
     */
    private TextView mDateTakenText = null;
    /**
     * Starts a download of the current item; it is hidden together with the More button in service
     * mode.
     */
    private ImageView mDownloadButton = null;

    /** Offline files will be shown or not depending upon this flag value */
    private final boolean mHideOffline;

    /**
     * Held weakly and fetched lazily on the first fillImageCacheItem call, so this state does not
     * keep the shared bitmap cache alive on its own.
     */
    private WeakReference<LRUBitmapCache> mBitmapCache;

    // Timeline and subitems constructor.
    public RemoteMediaViewerUIState(Class<? extends Object> clsObject, int type,
            long albumId, String serverID, int year, int month, int week, int day,
            List<ZumoCombinedAggregate> listData, boolean hide_offline, final Handler bgHandler) {
        // The viewer is not driven by a single linked file here, so the image flag is false and
        // the server and file ids are null; the query comes from the album, the date fields or
        // listData.
        super(clsObject, type, albumId, serverID, year, month, week, day, false, null, null,
                listData, bgHandler);
        this.mHideOffline = hide_offline;
    }

    // External app requests (via link)
    public RemoteMediaViewerUIState(Class<? extends Object> clsObject, int type,
            boolean isImage, String serverID, String fileID,
            boolean hide_offline, final Handler bgHandler) {
        // Opened from a link to a single file, so the album id is 0, every date field is UNDEFINED
        // and there is no aggregate list; createCursor then uses the server and file ids.
        super(clsObject, type, 0L, null, MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED,
                MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED,
                isImage, serverID, fileID, null, bgHandler);
        this.mHideOffline = hide_offline;
    }

    @Override
    public boolean isSearchMode() {
        return false;
    }

    @Override
    public void setNewSearchFilter(Context context, String searchText, Handler backgroundHandler, Handler uiHandler,
            StackableUIInterface stackableUIInterface) {
    }

    public void setNewSourceFilter(Context context, String[] sourceList, Handler backgroundHandler, Handler uiHandler,
            StackableUIInterface stackableUIInterface, boolean hideOffline) {
        // Remote media viewer ignores source filter changes
    }

    /**
     * This state supplies no dialog specs, so every dialog type yields null.
     */
    @Override
    public DialogManager.DialogSpec getDialogSpec(DialogManager.DialogType type) {
        return null;
    }

    @Override
    public Cursor getSearchCursor() {
        return null;
    }

    /**
     * Start initialization of this UI state. The query runs on the background handler so the UI is not blocked; the UI is
     * notified through the passed in UI handler once the query has been initialized.
     */
    @Override
    public void init(final Context context, final Handler backgroundHandler, final Handler uiHandler, final SwitchableUIModeInterface switchableUIModeInterface,
            final StackableUIInterface stackableUIInterface,
            final boolean inheritCursorFromStack) {
        Logger.v(TAG, "init() +");

        // Initialize the animation resources
        this.sFadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        // The animations are loaded on the calling thread before the query is handed off, so they
        // exist before the host hears that init has completed.
        this.sFadeOut = AnimationUtils.loadAnimation(context, R.anim.quick_fade_out);

        // Post to bg worker to do the slow query
        backgroundHandler.post(new Runnable() {
            // createCursor can be slow, so it runs on the background looper rather than on the UI
            // thread that called init.
            public void run() {
                asyncInit(context, stackableUIInterface, uiHandler);
            }
        });
        Logger.v(TAG, "init() +");
    }

    /**
     * Is run on called thread (should be the background handler loop to prevent blocking UI). Creates the cursor, then
     * notifies the host on the UI thread that the initialization has been completed.
     */
    private void asyncInit(final Context context, final StackableUIInterface stackableUIInterface, final Handler uiHandler) {
        Logger.v(TAG, "asyncInit() +");
        // The hide-offline flag fixed at construction is used, and there is no filter string;
        // which cursor is built depends on mQueryType.
        this.createCursor(context, MotoConnectUtils.getServerList(context), null, mHideOffline);

        // Post the completion notification on the UI thread
        uiHandler.post(new Runnable() {
            public void run() {
                // Life states are compared by enum order, so any state before SAVED still counts
                // as live and gets the notification; from SAVED onward the result is only logged.
                boolean notDestroyed = mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal();
                if (notDestroyed) {
                    Logger.v(TAG, "asyncInit() : UILifeState != DESTROYED, creating adapter and init'int");

                    // A registered updated host takes precedence and is notified exactly once,
                    // because the reference is cleared afterwards; later completions go back to
                    // the stackable interface.
                    if ((mUpdatedUIHost != null) && (mUpdatedUIHost.get() != null)) {
                        mUpdatedUIHost.get().onInitQueryComplete();
                        mUpdatedUIHost = null;
                    } else {
                        stackableUIInterface.onInitQueryComplete();
                    }
                } else {
                    Logger.v(TAG, "asyncInit() : UILifeState == DESTROYED");
                }
            }
        });
        Logger.v(TAG, "asyncInit() -");
    }

    /**
     * The viewer does not expose a data cursor this way; the paged cursor lives in mCursor and is
     * read through getCurrentCursor and getEntity.
     */
    @Override
    public Cursor getDataCursor() {
        return null;
    }

    /**
     * The click position is ignored and an empty Intent comes back for every position.
     */
    public Intent createLaunchIntent(Context context, int clickPosition) {
        return new Intent();
    }


    public void handleDialogItemClick(Activity context, Handler backgroundHandler, DialogManager.DialogType dialogType, DialogManager.DialogItem itemType, int clickedPosition) {
    }

    @Override
    public boolean onCreateOptionsMenu(Activity context, Menu menu) {
        // Recording INITIALIZED here stops onPrepareOptionsMenu from inflating the same menu a
        // second time.
        this.mMenuState = MenuState.INITIALIZED;
        context.getMenuInflater().inflate(R.menu.viewimage_motoconnect, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Activity context, Menu menu) {
        // If the menu options haven't been inflated yet (on when options button is selected), do it here
        if (this.mMenuState == MenuState.UNINITIALIZED) {
            // The menu is cleared before inflating so its items are not added twice when this path
            // runs after another inflation.
            menu.clear();
            context.getMenuInflater().inflate(R.menu.viewimage_motoconnect, menu);
            this.mMenuState = MenuState.INITIALIZED;
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(Activity context, int featureId, MenuItem item, int currentPosition) {
        // Every item, including unknown ids, is reported as handled because the method always
        // returns true. The slideshow case assumes the activity is a MediaViewerActivity.
        switch (item.getItemId()) {
        case R.id.slideshow:
            ((MediaViewerActivity) context).startSlideshow();
            break;

        case R.id.settings:
            new LaunchGallerySettingsCommand().
            execute(context);
            break;

        case R.id.home:
            new LaunchGalleryHomeCommand().execute(context);
            break;

        default:
            break;
        }
        return true;
    }


    @Override
    public void setFilter(Context context, Activity activity,
            String[] filterNames, String filterString, Handler backgroundHandler,
            Handler uiHandler, StackableUIInterface stackableUIInterface,
            boolean hideOffline) {
    }

    @Override
    public void destroy() {
    }

    public Cursor createCurrentUICursor(Context context) {
        return null;
    }

    @Override
    public void handleDialogItemClick(Context context, Activity activity, Handler uiHandler,
            Handler backgroundHandler, DialogManager.DialogType dialogType, DialogManager.DialogItem itemType, int clickedPosition,
            StackableUIInterface stackableUIInterface) {
    }

    public void changeCursor(Handler uihandler, Cursor cursor) {

    }

    @Override
    public UIStateCursorAdapter createAdapter(Context context,
            BitmapRequester bitmapRequester) {
        // No adapter -- swipe view
        return null;
    }

    @Override
    public Cursor createCursor(Context context, String[] sourceList, String filterString, boolean hide_offline) {
        Logger.v(TAG, "createCursor() +");
        // Location and timeline queries honour sourceList and hide_offline; folder, service-mode
        // and aggregate-list cursors ignore both, and filterString is never used. The cursor is
        // kept in mCursor so getEntity and fillImageCacheItem read the same data.
        switch (this.mQueryType) {
        case MediaViewerActivity.QUERY_LOCATION:
            this.mCursor =  MediaCursorFactory.createRemoteMediaForLocationCursor(context, this.mQueryId, sourceList, hide_offline);
            break;
        case MediaViewerActivity.QUERY_FOLDER:
            this.mCursor = MediaCursorFactory.createRemoteMediaForFolderCursor(context, this.mAlbumId);
            break;
        case MediaViewerActivity.QUERY_SERVICE_MODE:
            this.mCursor = MediaCursorFactory.createRemoteMediaForServiceMode(context, this.mIsImage, this.mServerId, this.mFileId);
            break;
        case MediaViewerActivity.QUERY_COMBINED_AGGREGATE_LIST:
            this.mCursor = MediaCursorFactory.createRemoteMediaForCombinedAggregateList(context, this.mListData);
            break;
        default:
            // Any query type without its own case falls through to the date-bounded remote
            // timeline built from the year, month, week and day given at construction.
            this.mCursor = MediaCursorFactory.createRemoteTimelineCursor(context, sourceList, hide_offline, this.mYear, this.mMonth, this.mWeek, this.mDay);
            break;
        }
        return this.mCursor;
    }

    @Override
    public void onTwist(MediaViewerActivity hostActivity, float rotation, float translationX, float translationY) {
        // Nothing to be done for now
    }

    @Override
    public ImageView onInflateActionBarMenu(final MediaViewerActivity hostActivity,
            boolean serviceMode) {
        Logger.v(TAG, "onInflateActionBarMenu() +");
        // The layout is inflated straight into the host's action bar container, and the views are
        // then found through the activity, so these ids must exist in that layout.
        hostActivity.getLayoutInflater().inflate(R.layout.remote_media_viewer, hostActivity.mActionBarLayout);
        mTitleText = (TextView) hostActivity.findViewById(R.id.title_text);
        mDateTakenText = (TextView) hostActivity.findViewById(R.id.date_taken_text);
        mMoreButton = (ImageView) hostActivity.findViewById(R.id.more_action);
        mDownloadButton =  (ImageView) hostActivity.findViewById(R.id.download_action);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {

            // These initializers run once, when the listener is created, so a click uses the
            // server list as it was when the action bar was inflated, not as it is at click time.
            String[] serverIdArray = MotoConnectUtils.getServerList(hostActivity);
            ArrayList<String> serverIdList = new ArrayList<String>(Arrays.asList(serverIdArray));

            @Override
            public void onClick(View arg0) {
                // For an aggregate list the current entry is wrapped in a one-element list and
                // downloaded as a nested folder with a toast; every other query type hands the
                // current position to DownloadItemsCommand along with this state.
                if (mQueryType == MediaViewerActivity.QUERY_COMBINED_AGGREGATE_LIST) {
                    ArrayList<ZumoCombinedAggregate> list = new ArrayList<ZumoCombinedAggregate>(1);
                    list.add(mListData.get(hostActivity.mCurrentPosition));
                    DownloadHelper.downloadNestedFolder(hostActivity, list, serverIdList);
                    Toast.makeText(hostActivity, R.string.download_started, Toast.LENGTH_SHORT).show();
                } else {
                    new DownloadItemsCommand(hostActivity.mCurrentPosition, RemoteMediaViewerUIState.this).execute(hostActivity);
                }
            }
        });
        // Service mode hides both the download and More buttons, but the More button is still
        // returned to the host.
        if(serviceMode) {
            mDownloadButton.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.GONE);
        }
        // The host receives the More button so it can attach its own click handling to it.
        return mMoreButton;
    }

    @Override
    public void onUpdateActionBarMetadata(MediaViewerActivity hostActivity, MediaEntity curMediaEntity) {
        updateUI(hostActivity, curMediaEntity);
    }

    private void updateUI(MediaViewerActivity hostActivity, MediaEntity curMediaEntity) {
        // Nothing is updated for a null entity or unless the life state is exactly RESUMED, so
        // scroll callbacks that arrive while paused leave the views alone.
        if (curMediaEntity != null && mState.ordinal() == UIStateInterface.UILifeState.RESUMED.ordinal()) {

            if (mTitleText != null) mTitleText.setText(curMediaEntity.getTitle());

            // This flag value is passed unchanged to DateUtils.formatDateTime, which treats the
            // entity's date taken as epoch milliseconds.
            int flags = 527121;

            final String date = android.text.format.DateUtils.formatDateTime(hostActivity, curMediaEntity.getDateTaken(), flags);
            if (mDateTakenText != null) mDateTakenText.setText(date);

            // Reinitiates the timer to make controls disappear after "n" seconds
            hostActivity.scheduleDismissOnScreenControls();
        }
    }

    @Override
    public void onSmoothScrollComplete(MediaViewerActivity hostActivity, MediaEntity currentMediaEntity) {
        // After a swipe settles, the title, date and dismiss timer are refreshed in the same way
        // as for a metadata update.
        updateUI(hostActivity, currentMediaEntity);
    }

    @Override
    public void onSmoothScrollStart(MediaViewerActivity hostActivity) {
        // nothing
    }

    @Override
    public Dialog onCreateMoreDialog(final MediaViewerActivity hostActivity, final MediaEntity curMediaEntity) {
        Logger.v(TAG, "onCreateMoreDialog() +");
        final ArrayList<String> actionList = new ArrayList<String>();
        // Map view is offered only when latitude and longitude are both present and both non-zero.
        if (curMediaEntity.getLatitude() != null && curMediaEntity.getLatitude().doubleValue() != 0 &&
                curMediaEntity.getLongitude() != null && curMediaEntity.getLongitude().doubleValue() != 0) { 
            actionList.add(hostActivity.getString(R.string.map_view));
        }

        // Exactly one info entry is added, labelled for video or picture according to isVideo.
        if (isVideo(curMediaEntity)) {
            actionList.add(hostActivity.getString(R.string.label_video_info));
        } else {
            actionList.add(hostActivity.getString(R.string.label_picture_info));
        }

        // Labels are kept in a list because the map entry may be absent, so a given position does
        // not always mean the same action.
        final ArrayAdapter<String>  array = new ArrayAdapter<String>(hostActivity, android.R.layout.select_dialog_item, actionList);

        AlertDialog.Builder builderMore = new AlertDialog.Builder(hostActivity);
        builderMore.setTitle(R.string.more_title);
        builderMore.setAdapter(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The chosen action is matched by its label text rather than its index; with no
                // map entry, index 0 is the info item.
                String action = actionList.get(which);
                if (action.equals(hostActivity.getString(R.string.map_view))) {
                    // The map screen is started by action string, with the entity's primary key
                    // and a flag asking it to be pushed onto the presentation stack.
                    Intent intent = new Intent("com.motorola.connectedgallery.userinterface.RemoteMediaMapView.VIEW_ON_MAP");
                    intent.putExtra("com.motorola.connectedgallery.mediaId", curMediaEntity.getPrimaryKey());
                    intent.putExtra("PUSH_PRESENT_TO_STACK", true);
                    hostActivity.startActivity(intent);
                }
                if (action.equals(hostActivity.getString(R.string.label_picture_info)) ||  action.equals(hostActivity.getString(R.string.label_video_info))) {
                    // Media info is launched with the same query context this viewer was built
                    // with: the location id, the album id, the current aggregate entry, or the
                    // year, month, week and day for the timeline.
                    switch(mQueryType) {
                    case MediaViewerActivity.QUERY_LOCATION:
                        new LaunchMediaInfoCommand(hostActivity.mCurrentPosition,
                                StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE,
                                mQueryId).execute(hostActivity);
                        break;
                    case MediaViewerActivity.QUERY_FOLDER:
                        new LaunchMediaInfoCommand(hostActivity.mCurrentPosition,
                                StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE,
                                mAlbumId).execute(hostActivity);
                        break;
                    case MediaViewerActivity.QUERY_COMBINED_AGGREGATE_LIST:
                        new LaunchMediaInfoCommand(hostActivity.mCurrentPosition,
                                StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE,
                                mListData.get(hostActivity.mCurrentPosition)).execute(hostActivity);
                        break;
                    default:
                        new LaunchMediaInfoCommand(hostActivity.mCurrentPosition,
                                mYear, mMonth, mWeek, mDay).execute(hostActivity);
                        break;
                    }
                }
            }
        });
        return builderMore.create();
    }

    // accessors

    public String getTitle() {
        return null;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public String getItemCountForTitle(Context context) {
        return null;
    }


    /**
     * Produces a bitmap exactly displayWidth by displayHeight with the thumbnail centred in it.
     * The sizing uses the width and height passed in, not the thumbnail's own pixel size. It
     * returns null for a null bitmap or a non-positive display size.
     */
    private Bitmap resizeThumbnail(Bitmap thumbBitmap, int bitmapWidth, int bitmapHeight, int displayWidth, int displayHeight) {
        if (thumbBitmap == null || displayWidth <= 0 || displayHeight <= 0) {
            return null;
        }
        int newWidth, newHeight;

        // Upscale small thumbnails so they are not shrunk too far on the display
        int effectiveSize = Math.max(displayWidth, displayHeight);

        // Example: a 400x300 item on a 1000x600 area is below 1000 on both sides, so it is doubled
        // to 800x600 before fitting.
        if (bitmapWidth < effectiveSize && bitmapHeight < effectiveSize) {
            bitmapWidth *= 2;
            bitmapHeight *= 2;
        }
        // A zero or negative size becomes a square of the shorter display side; on a 1000x600 area
        // a 0x0 item becomes 600x600.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {// guard against 0x0 bitmaps
            bitmapHeight = bitmapWidth = Math.min(displayWidth, displayHeight);
        }
        // The size is kept only if it is strictly smaller in both directions; 800x600 against
        // 1000x600 fails the height test and goes on to the ratio branch.
        if (bitmapWidth < displayWidth && bitmapHeight < displayHeight) {
            // no stretch
            newWidth = bitmapWidth;
            newHeight = bitmapHeight;
        } else {
            // The larger of the two ratios is used so both sides fit; for 800x600 on 1000x600 the
            // ratio is max(0.8, 1.0) = 1.0, giving 800x600.
            float resizeRatio = Math.max((float) bitmapWidth / displayWidth, (float) bitmapHeight / displayHeight);
            newWidth = (int) (bitmapWidth / resizeRatio);
            newHeight = (int) (bitmapHeight / resizeRatio);

            // Clamping keeps rounding from pushing a side past the display or down to zero, since
            // createScaledBitmap needs sizes of at least 1.
            if (newWidth > displayWidth) {
                newWidth = displayWidth;
            } else if (newWidth < 1) {
                newWidth = 1;
            }
            if (newHeight > displayHeight) {
                newHeight = displayHeight;
            } else if (newHeight < 1) {
                newHeight = 1;
            }
        }

        Bitmap resizedThumbnail = Bitmap.createScaledBitmap(thumbBitmap, newWidth, newHeight, false);

        // The full-size RGB_565 canvas leaves the margins around the centred image at the new
        // bitmap's initial fill; 800x600 on 1000x600 is drawn at x = 100, y = 0.
        Bitmap foreGround = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.RGB_565);
        Canvas combinedImage = new Canvas(foreGround);
        combinedImage.drawBitmap(resizedThumbnail, (displayWidth - newWidth) / (float) 2, (displayHeight - newHeight) / 2, null);

        // Only the intermediate scaled copy is recycled; the caller's thumbnail bitmap is left as
        // it is.
        resizedThumbnail.recycle();

        return foreGround;
    }

    @Override
    public void fillImageCacheItem(MediaViewerActivity hostActivity, int indx, int position) {
        // The cache reference is set up once and reused; this relies on the activity-level cache
        // staying reachable elsewhere.
        if (this.mBitmapCache == null) {
            mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(hostActivity));
        }
        RemoteMediaCursor cursor = (RemoteMediaCursor) this.getCurrentCursor();
        // Nothing is written into the slot when the cursor is closed, so that slot keeps whatever
        // it held before.
        if (!cursor.isClosed()) {
            MediaEntity mediaEntity = MediaEntity.obtain(cursor, position);

            // Thumbnail
            BitmapRequest.MediaType mediaType = BitmapRequest.MediaType.IMAGE;
            String mimeType = mediaEntity.getMimeType();
            // A MIME type starting with "video" switches the request to a video thumbnail; a null
            // or other type stays IMAGE.
            if (mimeType != null && mimeType.startsWith("video")) {
                mediaType = BitmapRequest.MediaType.VIDEO;
            }
            LRUBitmapCache bc = mBitmapCache.get();

            // The request describes the remote file by data path, orientation, server id and file
            // id at high resolution. Square cropping is turned off so the thumbnail keeps its
            // aspect ratio for resizeThumbnail.
            SimpleBitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForRemoteMedia(position, null, mediaEntity.getDataPath(), -1L,
                    mediaEntity.getOrientation(), mediaEntity.getDataPath(), null, null, null, null,
                    BitmapRequest.Resolution.HIGH_RES, BitmapRequest.Type.REMOTE, false, false, 0,
                    mediaEntity.getRemoteServerId(), mediaEntity.getRemoteFileId(), null, mediaType);
            bitmapRequest.setSquareRequest(false);

            // The cache is read synchronously here; on a miss the slot just gets a null thumbnail
            // and waits for the full image.
            Bitmap thumbBitmap = bc.getBitmap(bitmapRequest);


            if (thumbBitmap != null) {
                // The thumbnail is fitted to the display less 40 pixels on each axis, so the
                // placeholder sits inside a margin.
                thumbBitmap = resizeThumbnail(thumbBitmap, mediaEntity.getWidth(), mediaEntity.getHeight(), hostActivity.mDisplayWidth-40, hostActivity.mDisplayHeight-40);
            }
            // The slot records the thumbnail, the cursor position it belongs to and whether it is
            // a video, so the host can match the later async result to this slot.
            hostActivity.mImageCache[indx].mThumbnail = thumbBitmap;
            hostActivity.mImageCache[indx].imageIndex = position;
            hostActivity.mImageCache[indx].isVideo = AbstractRemoteMediaViewerUIState.isVideo(mediaEntity);

            // The full-resolution image is requested at full display size. The returned task id is
            // kept so the slot can be associated with its asynchronous load.
            hostActivity.mImageCache[indx].asyncTaskId = hostActivity.mImageLoader.loadRemoteImage(mediaEntity, hostActivity.mDisplayWidth, hostActivity.mDisplayHeight, hostActivity.mOnRemoteImageLoaded);

            // The loading prompt is shown even when a thumbnail was found, because the full image
            // is still pending.
            hostActivity.showLoadingPrompt(indx, true);
        }

    }

    @Override
    public EntityDelta getEntity(int position) {
        // An entity is produced only from an open RemoteMediaCursor; before createCursor runs,
        // after the cursor closes, or for any other cursor type this returns null.
        if (this.mCursor != null && !this.mCursor.isClosed() && this.mCursor instanceof RemoteMediaCursor) {
            return MediaEntity.obtain((RemoteMediaCursor) this.mCursor, position);
        }
        return null;
    }

}
