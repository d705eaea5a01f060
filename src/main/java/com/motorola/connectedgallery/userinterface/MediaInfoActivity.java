/*
 * Shows the details of one remote photo or video: its date, resolution, file size and a thumbnail.
 * onCreate sets the layout, reads the intent, and builds or restores a RemoteMediaInfoUIState,
 * which serves as both the UI state and the MediaInfoInterface. It then calls that state's
 * onCreate and init, in that order. When onInitQueryComplete is called, the SD card receiver is
 * registered and the views are filled. The thumbnail comes from the shared LRU bitmap cache, and
 * refreshScreen re-reads that cache to swap in a bitmap later. releaseUIStateInterfaces
 * unregisters the receiver and drops the state.
 */
package com.motorola.connectedgallery.userinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DataFormatters;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.userinterface.statemachine.MediaInfoInterface;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteMediaInfoUIState;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.AbstractStackableUIHost;
import com.motorola.motgallery.R;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.Date;

/**
 * This class presents information about a piece of media to a user:
 * date, resolution, file size and a thumbnail.
 */
public class MediaInfoActivity extends AbstractStackableUIHost implements BitmapRequester
{
    public static final String TAG = "MediaInfoActivity";

    /**
     * Intent extra keys. INVOCATION_TYPE carries the ordinal of a
     * StateSwitcherInterface.UIStateType, and a missing extra means REMOTE_TIMELINE.
     */
    public static final String INVOCATION_TYPE = "INVOCATION_TYPE";
    public static final String FOLDER_ID = "FOLDER_ID";
    public static final String POSITION = "POSITION";
    public static final String LOCATION_ID = "LOCATION_ID";

    /**
     * Set only in REMOTE_FOLDER_TIMELINE mode; it is otherwise never assigned.
     */
    private long mAlbumId;

    /**
     * Stays -1 only until initializeFromIntent runs, which defaults a missing POSITION extra to 0.
     * The same value is also passed as the position of the thumbnail bitmap request.
     */
    private int mCurrentPosition = -1;

    /**
     * Decides which extras are read and which factory overload builds the state.
     */
    private StateSwitcherInterface.UIStateType mInvocationMode = StateSwitcherInterface.UIStateType.REMOTE_TIMELINE;
    /**
     * Non-null only in REMOTE_LOCATION_TIMELINE mode, yet it is passed to the fallback factory
     * call for every mode not matched earlier.
     */
    private String mQueryId = null;
    /**
     * Refers to the same object as mUIStateInterface, typed so the media getters can be called.
     */
    private MediaInfoInterface mMediaInfoInterface = null;

    /**
     * Timeline filters read only in the two timeline modes; any extra that is missing stays
     * UNDEFINED.
     */
    private int mYear = MediaCursorFactory.UNDEFINED;
    private int mMonth = MediaCursorFactory.UNDEFINED;
    private int mWeek = MediaCursorFactory.UNDEFINED;
    private int mDay = MediaCursorFactory.UNDEFINED;

    /**
     * The aggregate node is read only in REMOTE_COMBINED_AGGREGATE mode and is null in every other
     * mode.
     */
    private ZumoCombinedAggregate mNode = null;

    /** Whether the SD card broadcast receiver is registered. */
    private boolean mIsSDCardRegistered = false;
    
    /**
     * On card removal it shows a toast and posts finish to mUIHandler, so finish runs later on
     * that handler's thread. On ACTION_MEDIA_SHARED it starts the mass-storage activity with
     * request code 101 and finishes at once.
     */
    private final BroadcastReceiver mSDCardRecver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(BGUtils.isSDCardRemoved(intent.getAction()))
            {
                // If SDCard is removed, close the activity.
                if(Logger.isLoggable(TAG,Log.DEBUG))
                    Logger.d(TAG,"onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                Toast.makeText(MediaInfoActivity.this, R.string.no_storage, Toast.LENGTH_SHORT).show();
                mUIHandler.post(new Runnable() {    
                    @Override
                    public void run() {
                        Logger.d(TAG,"onReceive()::ACTION_MEDIA_UNMOUNTED || ACTION_MEDIA_EJECT");
                        MediaInfoActivity.this.finish();
                    }
                });
            }
            else if(intent.getAction().equals(Intent.ACTION_MEDIA_SHARED))
            {
                Intent newintent = new Intent("com.motorola.mmcommon.MassStorageUnavailable");
                BGUtils.startActivityForResult(MediaInfoActivity.this, newintent, 101);
                finish();
            }
          }
    };

    /**
     * Launches a MediaInfo Activity.
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run before setContentView and before the handlers used below are touched.
        super.onCreate(savedInstanceState); 
        Logger.d(TAG, "onCreate called");

        initActivityUI();
        // mUIStateInterface is assigned here, so this call must come before
        // mUIStateInterface.onCreate and initState, or both would act on an unset state.
        initializeFromIntent(getIntent());
        mUIStateInterface.onCreate();
        initState();
    }

    /**
     * Reads the invocation parameters from the intent and creates or restores the UI state.
     */
    private void initializeFromIntent(Intent intent)
    {
        // Turns the stored ordinal back into the enum. With no extra, the REMOTE_TIMELINE ordinal
        // is used.
        mInvocationMode = StateSwitcherInterface.UIStateType.convert(intent.getIntExtra(INVOCATION_TYPE, StateSwitcherInterface.UIStateType.REMOTE_TIMELINE.ordinal()));
        mCurrentPosition = intent.getIntExtra(POSITION, 0);
        if (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE)
        {
            mAlbumId = intent.getLongExtra(FOLDER_ID, 0);
        }
        else if (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_LOCATION_TIMELINE)
        {
            mQueryId = intent.getStringExtra(LOCATION_ID);
        }
        else if ((mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_TIMELINE_GROUPED_TIMELINE) || (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_TIMELINE))
        {
            mYear = intent.getIntExtra("TIMELINE_YEAR", MediaCursorFactory.UNDEFINED);
            mMonth = intent.getIntExtra("TIMELINE_MONTH", MediaCursorFactory.UNDEFINED);
            mWeek = intent.getIntExtra("TIMELINE_WEEK", MediaCursorFactory.UNDEFINED);
            mDay = intent.getIntExtra("TIMELINE_DAY", MediaCursorFactory.UNDEFINED);
        }
        else if (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE)
        {
            mNode = (ZumoCombinedAggregate) intent.getParcelableExtra("combinedAggregateNode");
        }

        // When the activity comes back from the stack, the saved state is reused rather than
        // rebuilt, so the mode extras read above do not affect it. The popped interface must
        // implement MediaInfoInterface, or the cast throws ClassCastException.
        boolean poppedFromStack = intent.getBooleanExtra("ActivityPoppedFromStack", false);
        
        if (poppedFromStack)
        {
            mUIStateInterface = UIStateFactory.popActivatedInterface();
            mMediaInfoInterface = (MediaInfoInterface)mUIStateInterface;
        }
        else
        {
            Logger.d(TAG, "initializeFromIntent() : !poppedFromStack");
            RemoteMediaInfoUIState infoState;

            // Chooses the factory overload by mode. The final else covers REMOTE_LOCATION_TIMELINE
            // and any other mode, and always passes mQueryId.
            if ((mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_TIMELINE_GROUPED_TIMELINE) || (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_TIMELINE))
            {
                infoState = UIStateFactory.createRemoteMediaInfoUIState(getClass(), mCurrentPosition, mYear, mMonth, mWeek, mDay, mBackgroundHandler);
            }
            else if (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_FOLDER_TIMELINE)
            {
                infoState = UIStateFactory.createRemoteMediaInfoUIState(getClass(), mInvocationMode, mAlbumId, mCurrentPosition, mBackgroundHandler);
            }
            else if (mInvocationMode == StateSwitcherInterface.UIStateType.REMOTE_COMBINED_AGGREGATE)
            {
                infoState = UIStateFactory.createRemoteMediaInfoUIState(getClass(), mInvocationMode, mNode, mBackgroundHandler);
            }
            else
            {
                infoState = UIStateFactory.createRemoteMediaInfoUIState(getClass(), mInvocationMode, mQueryId, mCurrentPosition, mBackgroundHandler);
            }

            // Both fields point to one object, so releasing mUIStateInterface alone still leaves
            // mMediaInfoInterface set.
            mUIStateInterface = infoState;
            mMediaInfoInterface = infoState;
        }
    }

    /**
     * Initializes the MediaInfoInterface, given its derived state.
     */
    private void initState()
    {
        // Gives the state the application context, both handlers and this activity, so the state
        // can report back through this host.
        mUIStateInterface.init(getApplicationContext(), mBackgroundHandler, mUIHandler, null, this, false);
    }

    /**
     * Initializes the MediaInfoActivity UI.
     */
    private void initActivityUI()
    {
        setContentView(R.layout.show_combined_video_info);
    }

    /**
     * Handles the initial query completion: registers the SD card receiver and populates the views.
     */
    public void onInitQueryComplete() 
    {
        Logger.v(TAG,"onInitQueryComplete()");

        // The flag prevents a second registration if onInitQueryComplete runs again.
        // releaseUIStateInterfaces clears the flag when it unregisters.
        if(! mIsSDCardRegistered){
            BGUtils.registerSDCardReveiver(this, mSDCardRecver);
            mIsSDCardRegistered = true;
        }
        
        populateUIElements();
    }

    /** Populates the UI elements. */
    private void populateUIElements()
    {
        // The title depends on the MIME prefix. For example, "video/mp4" gives the video title,
        // while a null or "image/jpeg" type gives the picture title.
        String mimeString = mMediaInfoInterface.getMimeType();
        if (mimeString != null && mimeString.startsWith("video"))
        {
            setTitle(R.string.video_info);
        }
        else
        {
            setTitle(R.string.picture_info);
        }
                
        TextView date = (TextView) findViewById(R.id.date);
        
        // getDateTaken is treated as epoch milliseconds and formatted in the user's medium date
        // style.
        String dateText = DateFormat.getMediumDateFormat(this).format(new Date(mMediaInfoInterface.getDateTaken()));

        if (dateText != null)
        {
            date.setText(dateText);
            date.setVisibility(View.VISIBLE);
        }
        else
        {
            date.setVisibility(View.GONE);
        }
        
        //Resolution text view is shared for both video and image
        TextView resolution = (TextView) findViewById(R.id.resolution);
        String resolutionString = null;
        // Videos supply a ready-made resolution string, while images have one built from width and
        // height. A null result hides the view.
        if (mMediaInfoInterface.isVideo()) {
            resolutionString = mMediaInfoInterface.getResolution();
        } else {
            resolutionString = DataFormatters.formatImageResolution(this, mMediaInfoInterface.getWidth(),
                    mMediaInfoInterface.getHeight());
        }
        

        if (resolutionString != null) {
            resolution.setText(resolutionString);
            resolution.setVisibility(View.VISIBLE);
        } else {
            resolution.setVisibility(View.GONE);
        }
        

        TextView sizeTv = (TextView) findViewById(R.id.file_size);
        String sizeString = DataFormatters.formatStorageSize(this, mMediaInfoInterface.getSize());
        if (sizeString != null)
        {
            sizeTv.setText(sizeString);
            sizeTv.setVisibility(View.VISIBLE);
        }
        else
        {
            sizeTv.setVisibility(View.GONE);
        }
        
        ImageView imageView = (ImageView) findViewById(R.id.thumbnail);
        // The media type also picks the placeholder drawable used when the cache misses.
        BitmapRequest.MediaType mediaType = BitmapRequest.MediaType.IMAGE;
        if (mMediaInfoInterface.isVideo())
            mediaType = BitmapRequest.MediaType.VIDEO;

        // The request stores imageView and this requester, which lets refreshScreen find the
        // target view later for the same request.
        BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForRemoteMedia(mCurrentPosition, mMediaInfoInterface.getUri(), mMediaInfoInterface.getDataPath(), -1l, mMediaInfoInterface.getOrientation(), mMediaInfoInterface.getDataPath(), null, null, mMediaInfoInterface.getPrimaryKeyAsString(), this, BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.REMOTE, false, true, 0, mMediaInfoInterface.getRemoteServerId(), mMediaInfoInterface.getRemoteFileId(), imageView, mediaType);
        Bitmap lruThumbnailImage = null;

        LRUBitmapCache bitmapCache = BGUtils.getBitmapCache(this);

        if (bitmapRequest != null) {
            // This lookup only reads the cache. On a miss, a placeholder is shown until
            // refreshScreen is called with a bitmap available.
            lruThumbnailImage = bitmapCache.getBitmap(bitmapRequest);
        }

        // If an image server is not available, display the thumbnail grayed out.
        if (!mMediaInfoInterface.isRemoteServerAvailable()){
            imageView.setColorFilter(getResources().getColor(R.color.server_offline_gray));
        }
        else{
            // Clearing the filter removes any gray tint applied by an earlier call while the
            // server was offline.
            imageView.setColorFilter(0);
        }
        
        if (bitmapRequest != null && lruThumbnailImage != null) {
            imageView.setImageBitmap(lruThumbnailImage);
        } else {
            if (mMediaInfoInterface.isVideo()) {
                imageView.setImageBitmap(bitmapCache.getDefaultBitmapFromResource(getResources(),
                        R.drawable.empty_video_small));
            } else {
                imageView.setImageBitmap(bitmapCache.getDefaultBitmapFromResource(getResources(),
                        R.drawable.empty_photo_small));
            }
        }
    }

    /**
     * Returns the Bitmap Requester Interface.
     * 
     * @return The Bitmap Requester Interface.
     */
    public BitmapRequester getBitmapRequestor()
    {
        // The activity is itself the BitmapRequester, so it returns itself.
        return this;
    }

    /** Starts the progress indicator. */
    public void startProgress()
    {
    }

    /** Stops the progress indicator. */
    public void stopProgress()
    {
    }

    /**
     * Releases all UIState interfaces and sets the underlying pointers to null.
     */
    @Override
    protected void releaseUIStateInterfaces()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why the flag guards this call.
        if(mIsSDCardRegistered){
            unregisterReceiver(mSDCardRecver);
            mIsSDCardRegistered = false;
        }
        // After this, isActive would throw NullPointerException, so bitmap callbacks must not
        // reach this activity once it has been released.
        mUIStateInterface = null;
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest, DownloadCompleteHandler.ErrorType m,
            int extra) { }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) { }

    @Override
    public boolean isActive() {
        // Reports active only while the state's life state is RESUMED.
        return mUIStateInterface.getCurrentState().equals(UIStateInterface.UILifeState.RESUMED);
    }

    @Override
    public void refreshScreen(final BitmapRequest bitmapRequest) {
        final ImageView imageView = bitmapRequest.getImageView();
        // Views that are null or not shown are skipped. The cache is read on the calling thread,
        // and the bitmap is set through mUIHandler so the view changes on that handler's thread.
        if ( imageView != null && imageView.isShown() ) {
            LRUBitmapCache bitmapCache = BGUtils.getBitmapCache(this);
            final Bitmap bitmap = bitmapCache.getBitmap(bitmapRequest);
            if (bitmap != null) {
                mUIHandler.post(new Runnable() {
                    @Override public void run() { imageView.setImageBitmap(bitmap); }
                });
            }
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) { }
}
