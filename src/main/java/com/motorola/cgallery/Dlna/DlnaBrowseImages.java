/*
 * Drives a DLNA renderer from the gallery's full-screen image browser. As panes are centered or
 * slides advance, it sends the current item to a remote player service over AIDL, and shows that
 * service's progress, volume and errors locally. onCreate and onNewIntent read the launch intent
 * and write the resolved stack extras back into it. Unless told not to, they then start the
 * renderer controller service, and they bind to the player service. A static reference to the live
 * instance lets the static AIDL callback post progress and error messages to playerHandler, which
 * makes every pane and dialog change on the main thread. Broadcast receivers react to service
 * stop, database updates, server disconnects and Wi-Fi loss, and prepareForFinish unregisters the
 * callback and unbinds before that static reference is cleared.
 */
package com.motorola.cgallery.Dlna;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.BrowseImages;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.TimeLineCursorHelper;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.contracts.dlna.service.IDlnaDmcPlayerCallback;
import com.motorola.contracts.dlna.service.IDlnaDmcPlayerService;
import com.motorola.motgallery.GallerySettings;
import com.motorola.motgallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class DlnaBrowseImages extends BrowseImages implements IBrowseImagePlugin, IDlnaUpdatesPlugin, IDlnaContentBrwObserver {

    private static final String TAG = BGUtils.getCGTag("DlnaBrwsImgs");
    /* Message carrying an error report from the service, before raising the dialog */
    public static final int HANDLE_ERROR = 1;

    /**
     * Read from the launch intent; mDataURL is later passed as the URL extra when a viewer picks a
     * new renderer in playOn.
     */
    private String mDataURL, mTitle;
    private ArrayList<ProviderDetails> providerdetailslist;
    /**
     * Provider selection from ImageGroupSpec in normal mode; launchOnlinePlayOn uses it unless the
     * activity is a viewer, which uses providerdetailslist instead.
     */
    private ArrayList<ProviderDetails> tmpSelProviderList;
    private String mAlbumId, mStackTitle;
    /**
     * mPanePosition is the list position of the last swipe or launch; errors, database updates and
     * the delayed swipe replay all refresh or resend this position.
     */
    private int mOnlineItemSelected, mPanePosition;
    /**
     * Guards mStatusListener so it is registered at most once between onResume and onStop, and
     * unregistered only if it was registered.
     */
    private boolean isRegisteredRec;
    /**
     * Group type, content location and mime inclusion of the stack; tStackMimeType stays -1 until
     * the viewer extras or ImageGroupSpec supply a value.
     */
    private int tStackGroupType, tStackContentLocation, tStackMimeType;

    /**
     * Static list position of the item being shown; onPaneCenter updates it and the menu, dialog
     * and play-on actions all read it.
     */
    private static int mCurPos;

    private String mCurId ="";
    /**
     * Static handle to the live instance, published first thing in onCreate, so the static
     * mCallback can reach playerHandler; prepareForFinish clears it only when it still points to
     * this instance.
     */
    private static DlnaBrowseImages mDlnaBrowseImages = null;
    private boolean isRemoteContent, isSlideshowmode, isOnline;
    private String mPlay_type;

    private boolean check_broadcast = false;

    /**
     * Intent extra keys; only the stack group type, content location and mime type keys are used
     * here, and the literals in onCreate carry the same strings.
     */
    private final String EXTRA_STACK_GROUP_TYPE = "stack_group_type";
    private final String EXTRA_STACK_ID = "stack_id";
    private final String EXTRA_ALBUM_ID = "album_id";
    private final String EXTRA_STACK_TITLE = "stack_title";
    private final String EXTRA_START_TIME = "start_time";
    private final String EXTRA_END_TIME = "end_time";
    private final String EXTRA_CONTENT_LOCATION = "content_location";
    private final String EXTRA_MIME_TYPE = "mime_type";
    private final String EXTRA_POSITION="position";
    private final String EXTRA_SELECTED_PROVIDER_LIST = "PROVIDER_LIST";
    /**
     * Provider name compared case-insensitively; items from this provider get no play-on entry in
     * the action list, and centering one shows a toast instead of starting remote playback.
     */
    private final String CONST_SRT_YOUTUBE = "youtube";
    private final String INTENT_STR_STACKTITLE = "stacktitle";
    private final String INTENT_STR_SORTORDER = "sortorder";
    /**
     * Parent object id of the browsed DLNA container, forwarded to the controller service and to
     * the renderer finder.
     */
    private String mParentObjId;
    /**
     * True only when InitDlna found the player service already running and the launch intent set
     * Viewer; the activity then just binds, and playOn picks a renderer through the device finder.
     */
    private boolean isViewer;
    private LayoutInflater mInflater = null;
    /**
     * Static so the last known renderer volume survives between instances; onCreate seeds the
     * overlay bar from mVolume, which is 0 until showVolumeBar first asks the service.
     */
    private static int mMaxVolume = 0;
    private static int mVolume = 0;
    private static int mVolumeStep = 0;

    /* Volume adjust overlay */
    private Toast mVolumeAdjustDialog;
    /**
     * Inflated once in onCreate and set again as the toast's view on every showVolumeBar call.
     */
    private View mVolumeAdjustView;
    private TextView mMessage;
    private TextView mAdditionalMessage;
    private ImageView mSmallStreamIcon;
    private ImageView mLargeStreamIcon;
    private ProgressBar mVolumeAdjustBar;
    /**
     * Cleared when the renderer reports a volume above 0; nothing shown here sets it to true.
     */
    private boolean mMuted = false;

    private ProgressDialog myProgressDialog;
    /**
     * Content browser singleton, fetched in onResume only for DLNA content; being non-null also
     * means this activity registered as its observer, which onDestroy undoes.
     */
    private ContentBrwGalleryActivity mCntActivity;
    /**
     * Set right after bindService so prepareForFinish unbinds once and only when a bind was made.
     */
    private boolean mDLNAServiceIsBound;

    /**
     * Lets only the first database-updated broadcast after each swipe refresh the pane;
     * startPlayingRemotely sets it back to true.
     */
    private boolean isOnce = true;

    /**
     * Options menu item ids; the value passed as order in onCreateOptionsMenu is separate from
     * these.
     */
    private final int GOTO_START = 0;
    private final int HOME_DEVICES = 1;
    private final int PLAY_ON = 3;
    private final int DOWNLOAD = 4;
    private final int UPLOAD = 5;
    private final int DISCONNECT = 6;
    private final int PICTURE_INFO = 7;
    private final int VIDEO_INFO = 8;
    private final int SETTINGS = 9;
    /**
     * Also the handler message id for seek progress; the AIDL callback posts the same value as the
     * literal 10.
     */
    private final int SEEK_PROGRESS = 10;
    
    /**
     * Dialog ids for showDialog; HANDLE_ERROR (1) is a third id, used for the per-item action
     * list.
     */
    private static final int PROMPT_FOR_RESCAN_KEY = 50;
    private static final int PROMPT_FOR_RESCAN_PLAYBACK_KEY = 51;
    private static final int RENDERER_BUSY_KEY = 3;

    private ImageView mPauseButton;
    private TextView mImgVwCurrTime;
    private ProgressBar seekBar;
    public RelativeLayout seekBarContainer;
    /**
     * Seekbar maximum; progress from the service is applied unscaled, so it is on the same 0 to
     * 100 scale.
     */
    private static final int MAX_PROGRESS = 100;

    /* Messages */
    private final int REFRESH_DETAIL_VIEW = 11;
    /**
     * Handler message ids posted by handleFinishMediaDownload; the literal 1000 used by
     * refreshScreen is a further id.
     */
    private final int MESSAGE_ERROR_DETAIL_VIEW = 12;
    private final int MESSAGE_REMOVE_DLNAINFO = 15;
    private final int REFRESH_INTERMEDIATE_VIEW = 17;    
    
    /**
     * Flag to indicate that whether configuration change happend.
     */
    private boolean isOrientationChange;
    
    private boolean isTransitToDashboard;
    /**
     * Whether the dlna player service has to be started for this session.
     */
    private boolean isTriggerService;

	/**
	 * Dlna server communication :: aidl object
	 */
	public IDlnaDmcPlayerService mDLNADfService = null;
	/**
	 * Parallel lists from the Array_* extras; in online mode the entries at mOnlineItemSelected
	 * replace the single-item extras sent to the controller service.
	 */
	private ArrayList<String>   lsUrl, lsMimeType, lsTitle, lsObjectId;

	/**
	 * Registered in onCreate before super.onCreate and unregistered in onDestroy, so a stop
	 * broadcast from the service finishes the activity at any point after creation.
	 */
	private BroadcastReceiver mDlnaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.motorola.Dlna.dlnastop") || action.equals("com.android.gallery.dlnastop") ) {
                Logger.i(TAG, "DLNA_SESSION_STOP|| com.android.gallery.dlnastop from service" , mDLNADfService) ;
                finish();
            }
        }
    };

    /**
     * Main-thread handler; binder callbacks, cache notifications and download results all post
     * here so views are only touched on the UI thread.
     */
    public Handler playerHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
            switch (msg.what) {
		        case HANDLE_ERROR:
	        	    // Keeps the service's text for the playback rescan dialog; status 0 makes
	        	    // refreshPanePlugin show PROMPT_FOR_RESCAN_PLAYBACK_KEY, whose message starts
	        	    // with this text.
	        	    errorMsg = (String) msg.obj;
	        	    refreshPanePlugin("DLNA", 0, mPanePosition);
		            break;
		        case SEEK_PROGRESS:
	        	    // seekBar stays null until setVideoProgress has attached a pane's controls, so
	        	    // progress that arrives earlier is dropped.
	        	    if (seekBar != null) {
	            	    refreshNow();
	            	    seekBar.setProgress(msg.arg1);
	            	    setPauseButtonImage();
	        		}
                    break;
                case REFRESH_DETAIL_VIEW:
                    HolderDView hldView = (HolderDView) msg.obj;
                    // The cached copy lives under external storage in a folder keyed by
                    // DlnaUtil.generateOnlineKey of the item url; nothing happens if that file is
                    // not there yet.
                    String tUrlKey = Environment.getExternalStorageDirectory() + "/.motorolagalleryonlinecache/" + DlnaUtil.generateOnlineKey(hldView.url);
                    File linkFile = new File(tUrlKey);
                    if(linkFile != null && linkFile.exists()) {
                        // The read lock is held only while the loading session is built; run() is
                        // called after the unlock.
                        mLock.readLock().lock();
                        LoadSessionFromFile session;
                        try {
                            session = new LoadSessionFromFile(hldView.position, hldView.view, linkFile, hldView.h.iv.getWidth(), hldView.h.iv.getHeight(), false, false, false, null);
                        } finally {
                            mLock.readLock().unlock();
                        }
                        if (session != null) {
                            session.run();
                        }
                    }
                    break;
                // Shows the media error string in the pane's info text that
                // handleFinishMediaDownload passed after a failed download.
                case MESSAGE_ERROR_DETAIL_VIEW:
                    TextView mDlnaTextView = (TextView) msg.obj;
                    mDlnaTextView.setText(R.string.error_media);
                    break;
                // Hides the pane's DLNA info overlay once its download has succeeded; a null
                // holder is ignored.
                case MESSAGE_REMOVE_DLNAINFO:
                    HolderDView hldr = (HolderDView) msg.obj;
                    if(hldr != null) {
                        hldr.h.dlnaInfoLayout.setVisibility(View.GONE);
                    }
                    break;                      
                // Posted by refreshScreen; arg1 is the list position whose bitmap became
                // available.
                case 1000:
                    handleRefreshScreen(msg.arg1);
                    break;                    
	        default:
		        super.handleMessage(msg);
		        break;
	    }
        }
    };

    /**
     * Static callback registered with the player service and called on binder threads, so each
     * method only posts a message to the current instance's playerHandler; progressUpdate is
     * ignored.
     */
    public static IDlnaDmcPlayerCallback mCallback = new IDlnaDmcPlayerCallback.Stub() {
	    public void progressUpdate(int position) throws RemoteException {
	    }
	    
	    public void setProgress(int pos) throws RemoteException {
            // Seek progress only matters when videos can be shown
            if(DlnaBrowseImages.mDlnaBrowseImages.imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_VIDEO || DlnaBrowseImages.mDlnaBrowseImages.imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO) {
	        // what 10 is SEEK_PROGRESS; arg1 carries the service's progress value for the seekbar.
	        Message msg = DlnaBrowseImages.mDlnaBrowseImages.playerHandler.obtainMessage();
	        msg.what = 10;
	        msg.arg1 = pos;
	        msg.sendToTarget();
            }
	    }
	    
	    // Forwards the service's error text as HANDLE_ERROR, which the handler turns into the
	    // playback rescan dialog.
	    public void sendErrorReport(String errorMsg) throws RemoteException {
	        Message msg = DlnaBrowseImages.mDlnaBrowseImages.playerHandler.obtainMessage();
	        msg.what = HANDLE_ERROR;
	        msg.obj = errorMsg;
	        msg.sendToTarget();
	    }
    };

    /**
     * This is the interface that will be used for comm. between controller and the service(DfService). 
     */
	public ServiceConnection mDNLAConnection = new ServiceConnection() {
	    // Registers the static callback as soon as the binder arrives; a viewer that joined a
	    // running session also refreshes the current pane with status 1, which updates it without
	    // showing a dialog.
	    public void onServiceConnected(ComponentName className, IBinder service) {
            mDLNADfService = IDlnaDmcPlayerService.Stub.asInterface(service);
            try {
		        mDLNADfService.registerCallBack(mCallback);
                if(isViewer) {
            	    refreshPanePlugin("DLNA", 1, currentPosition);
                }
            } catch (RemoteException e) {
            	Logger.i(TAG, "Caught exception for registerCallback.") ;
                e.printStackTrace();
            }
	    }
	    
	    // Every service call in this class first checks for null, so after a disconnect those
	    // calls are skipped rather than failing.
	    public void onServiceDisconnected(ComponentName className) {
            mDLNADfService = null;
	    }
    };

    /**
     * This update will be used for notifying status of database update in dlna service. 
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.motorola.dlna.service.dbupdated1")) {
            	check_broadcast = true;
                // Status 1 refreshes the pane without a dialog and may move a running slideshow to
                // its next slide; isOnce limits this to one refresh per swipe.
                if (isOnce) {
                    isOnce = false;
                    refreshPanePlugin("DLNA", 1, mPanePosition);
                }
            } else if (action.equals("com.motorola.dlna.service.metachanged1")) {
            	check_broadcast = true;            	
            } else if (action.equals("com.motorola.cgallery.viewimage")) {
            } else if ("com.motorola.blur.gallery.dlna.DISCONNECT".equals(action)) {
                // A server disconnect shows the browsing-failed prompt, whose buttons either
                // rescan servers or return to the dashboard.
                showDialog(PROMPT_FOR_RESCAN_KEY);
            } else if (action.equals("com.motorola.dlna.service.playbackcomplete")) {
            	Logger.i(TAG,"Playback complete ") ;
            	// Playback finished on the renderer, so the pause button is switched back
            	// according to isPlaying.
            	setPauseButtonImage();            	
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only the DISCONNECTED detailed state reacts; the player is stopped by broadcast,
                // the dashboard is brought forward with clear-top and this activity finishes.
                if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    Toast.makeText(DlnaBrowseImages.this, R.string.wifi_disconnected,
                            Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                    Intent i = new Intent();
                    i.setClass(DlnaBrowseImages.this, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }
        }
    };

    /**
     * Error text from the service, prefixed to the playback rescan prompt and cleared by each
     * button and by cancel on that dialog.
     */
    private String errorMsg = null;
    /**
     * Swipe throttling state: time of the last swipe in milliseconds (-1 before the first), its
     * direction and its uri; swipes in the same direction closer than mTimeDelaySwipe are delayed.
     */
    private long mSwipeLastTimeInterval = -1;
    private int mSwipeDir;
    private String mSwipeUri;
    private final long mTimeDelaySwipe = 1000;


    /**
     * Pending delayed replay of the latest swipe; cancelled on each newer throttled swipe and in
     * onStop.
     */
    private CountDownTimer mSwipeTimer;

    /**
     * Forwards the user's seekbar scrubbing to the player service.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        // Only user scrubbing is sent; the handler's own setProgress calls arrive with fromUser
        // false and would otherwise be sent back to the service as seeks.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if (fromUser && mDLNADfService != null) {
                    mDLNADfService.seekProgress(progress);
                }
            } catch (Exception e) {
                Logger.i(TAG, "onProgressChanged:: ERROR e=", e);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Tells the service that scrubbing ended after any seekProgress calls made while dragging.
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (mDLNADfService != null) {
                    mDLNADfService.seekStopTouch();
                }
            } catch (Exception e) {
                Logger.i(TAG, "onStopTrackingTouch:: ERROR e=", e);
            }
        }
    };


    /**
     * This function initializes the aidl communication methods for Service
     * 1. Register for service broadcast 
     * 2. Get the service as per aidl defined and bind it
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Publishes this instance before anything else so the static callback and setVideoProgress
        // can reach it.
        mDlnaBrowseImages = this;
    	mDataURL = getIntent().getStringExtra("URL"); 
        mTitle = getIntent().getStringExtra("Title");
        mCurPos = getIntent().getIntExtra("position", 0);
        mCurId = getIntent().getStringExtra("ObjectId");
        mParentObjId = getIntent().getStringExtra("parentobjid");
        // Defaults used when the intent carries no viewer extras and before ImageGroupSpec is
        // consulted.
        tStackGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
        tStackContentLocation = GlobalConfig.CONTENT_LOCATION_LOCAL; 
        tStackMimeType = -1; 
        Intent tIntent = getIntent();
        Logger.i(TAG, "onCreate:: Viewer=", getIntent().getBooleanExtra("Viewer", false));
        // In viewer mode the stack arrives as flat extras; they are rebuilt into ProviderDetails
        // and written back into the same intent before super.onCreate runs with it.
        if (getIntent().getBooleanExtra("Viewer", false)) {
            // handle the case for viewer mode
            tStackGroupType = getIntent().getIntExtra("stack_group_type", GlobalConfig.STACK_GROUP_TYPE_NONE);
            tStackContentLocation = getIntent().getIntExtra("content_location", GlobalConfig.CONTENT_LOCATION_LOCAL); 
            tStackMimeType = getIntent().getIntExtra("mime_type", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO); 
            String[] tPlt = getIntent().getStringArrayExtra("StackProviderList");
            String[] tPUid = getIntent().getStringArrayExtra("StackProviderUId");
            String[] tPAid = getIntent().getStringArrayExtra("StackProviderAlbumId");
            mAlbumId = getIntent().getStringExtra("salbumid");
            if (tPlt != null && tPUid != null) {
                providerdetailslist = new ArrayList<ProviderDetails>();
                // The album id array may be shorter than the provider list; providers past its end
                // get a null album id. Each pass overwrites album_id, so the intent keeps the last
                // provider's value.
                for (int i = 0; i < tPlt.length; i++) {
                    String tAlbumId = null;
                    if (i < tPAid.length) {
                        tAlbumId = tPAid[i];
                    }
                    ProviderDetails providerDetails = new ProviderDetails(tPlt[i], tPUid[i], tAlbumId);
                    providerdetailslist.add(providerDetails);
                    tIntent.putExtra("album_id", tAlbumId);
                }
                tIntent.putParcelableArrayListExtra("PROVIDER_LIST", providerdetailslist);
            }
            if (mAlbumId != null) {
                tIntent.putExtra("stack_id", mAlbumId);
            }
            mStackTitle = getIntent().getStringExtra("stacktitle");
            tIntent.putExtra("stack_title", mStackTitle);
        } else {
            
            // Outside viewer mode the stack description is parsed from the intent by
            // ImageGroupSpec.
            ImageGroupSpec spec = new ImageGroupSpec(getIntent());

            tStackGroupType = spec.groupType;        
            tStackContentLocation = spec.contentLocation;
            tStackMimeType = spec.mimeTypeInclusion;
            mAlbumId = spec.stackId;
            mStackTitle = spec.stackTitle;
            tmpSelProviderList = spec.selectedProviderList;
        }
        isOnline = getIntent().getBooleanExtra("Online", false);        
        // Registers this activity as the superclass's browse plugin, then tags the intent as DLNA
        // with the resolved stack values before super.onCreate.
        mIBrowseImagePlugin = this;
        tIntent.putExtra("PluginType", "DLNA");
        tIntent.putExtra("stack_group_type", tStackGroupType);
        tIntent.putExtra("content_location", tStackContentLocation);
        tIntent.putExtra("mime_type", tStackMimeType);
        tIntent.putExtra("position", mCurPos);
        // The stop receiver is registered before super.onCreate, so a stop that arrives during
        // creation still finishes the activity.
        IntentFilter f = new IntentFilter();
        f.addAction("com.motorola.Dlna.dlnastop");
        f.addAction("com.android.gallery.dlnastop");
        registerReceiver(mDlnaReceiver, f);
        super.onCreate(savedInstanceState);
        // Defaults to true; false means this activity neither starts the controller service nor
        // drives remote playback, and onPaneCenter then sends nothing.
        isTriggerService = getIntent().getBooleanExtra("startdlnaservice", true);
        if(isTriggerService){
            isDlnaPlayingTransit = true; /*let player take control of session on a fresh player creation*/
            // Runs after super.onCreate because it reads the superclass's mediaCursorHelper and
            // imageGroupSpec.
            InitDlna();
        }else{
            isDlnaPlayingTransit = false;
        }
        
        // The volume overlay is a Toast with a custom layout, built once here and shown from
        // showVolumeBar.
        mInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        mVolumeAdjustDialog = new Toast(this);
        mVolumeAdjustView = mInflater.inflate(R.layout.volume_adjust, null);
        mMessage = (TextView) mVolumeAdjustView.findViewById(R.id.message);
        mAdditionalMessage = (TextView) mVolumeAdjustView.findViewById(R.id.additional_message);
        mSmallStreamIcon = (ImageView) mVolumeAdjustView.findViewById(R.id.other_stream_icon);
        mLargeStreamIcon = (ImageView) mVolumeAdjustView.findViewById(R.id.ringer_stream_icon);
        mVolumeAdjustBar = (ProgressBar) mVolumeAdjustView.findViewById(R.id.level);
          
        // Starts from the static mVolume, which is 0 on the first launch.
        mVolumeAdjustBar.setProgress(mVolume);        
        
    }

    /**
     * For saving the status of dlna, before pausing the session
     */
    @Override
    protected void onPause() {
        // Saves the playing state into the superclass flag only when the service reports playing;
        // it is never set to false here.
        try {
            if (mDLNADfService != null && mDLNADfService.isPlaying()) {
                isDlnaPlaying = mDLNADfService.isPlaying();
            }
        } catch (RemoteException e) {
            Logger.i(TAG, "prepareForFinish:: e = ", e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the status receiver once per visible period; onStop clears the flag so the
        // next onResume registers again.
        if(!isRegisteredRec){
            isRegisteredRec = true;
            IntentFilter f = new IntentFilter();
            f.addAction("com.motorola.dlna.service.dbupdated1");
            f.addAction("com.motorola.dlna.service.metachanged1");
            f.addAction("com.motorola.cgallery.viewimage");
            f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            f.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            f.addAction("com.motorola.blur.gallery.dlna.DISCONNECT");
            f.addAction("com.motorola.dlna.service.playbackcomplete");
            // Registers a copy of the filter built above.
            registerReceiver(mStatusListener, new IntentFilter(f));            
        }
        // For DLNA content the content browser singleton is fetched and this activity registered
        // as its observer once, on the first resume.
        if (tStackContentLocation == GlobalConfig.CONTENT_LOCATION_DLNA) {
            if (mCntActivity == null) {
                mCntActivity = ContentBrwGalleryActivity.getInstance(this);
                ContentBrwGalleryActivity.registerObserver(this);
            }
        }

        // When the renderer is already playing, the elapsed/remaining text is refreshed at once
        // instead of waiting for the next progress message.
        try {
            if (mDLNADfService != null && mDLNADfService.isPlaying()) {
                refreshNow();
            }
        } catch (RemoteException e) {
            Logger.i(TAG, "prepareForFinish:: e = ", e);
        }
    }

    /**
     * Creates the server rescan and renderer rescan prompts.
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // HANDLE_ERROR is created by the superclass; onPrepareDialog fills its list each time it
        // is shown.
        Dialog dialog;
        switch (id) {
            case HANDLE_ERROR:
                dialog = super.onCreateDialog(id, args);
                break;
            case PROMPT_FOR_RESCAN_KEY:

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.browsing_failed));
                builder.setMessage(getString(R.string.prompt_for_rescan_server));
                builder.setCancelable(true);
                // OK broadcasts a server rescan, opens the device finder for media servers with
                // Rescan set, and finishes this activity.
                builder.setPositiveButton(getString(R.string.alert_dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Intent intent = new Intent();
                                        intent.setClass(DlnaBrowseImages.this, DeviceFinderGalleryActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("Rescan", true);
                                        intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
                                        sendBroadcast(new Intent("com.motorola.blur.gallery.dlna.rescanServers"));
                                        startActivity(intent);
                                        finish();
                                    }
                                });

                // Cancel and back both stop the player by broadcast and return to the dashboard,
                // the same as Wi-Fi loss.
                builder.setNegativeButton(getString(R.string.alert_dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                                             Intent i = new Intent();
                                             i.setClass(DlnaBrowseImages.this, Dashboard.class);
                                             i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                             startActivity(i);
                                             finish();
                                        }
                                    });
                
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                        Intent i = new Intent();
                        i.setClass(DlnaBrowseImages.this, Dashboard.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }

                });
                AlertDialog disconnectAlert = builder.create();
                dialog = disconnectAlert;
                break;
                
            case PROMPT_FOR_RESCAN_PLAYBACK_KEY:
                
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.rendering_failed);
                // The service error is prefixed with a period, e.g. an error text E becomes E +
                // "." + the rescan prompt.
                if (errorMsg != null) {
                    builder.setMessage(errorMsg + "." + getString(R.string.prompt_for_rescan_renderer));
                } else {
                    builder.setMessage(R.string.prompt_for_rescan_renderer);
                }
                builder.setCancelable(true);
                // OK opens the renderer finder with RendererStarted; its result arrives in
                // onActivityResult under DlnaUtil.RESCAN while this activity stays open.
                builder.setPositiveButton(R.string.alert_dialog_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        errorMsg = null;
                                        Intent intent = new Intent();
                                        intent.setClass(DlnaBrowseImages.this, DeviceFinderGalleryActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("Rescan", true);
                                        intent.putExtra("RendererStarted", true);
                                        intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMR);
                                        startActivityForResult(intent, DlnaUtil.RESCAN);
                                        overridePendingTransition(0, 0);
                                    }
                                });

                // dialog.cancel() also fires the OnCancelListener below, so pressing Cancel ends
                // by finishing the activity.
                builder.setNegativeButton(R.string.alert_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        errorMsg = null;
                                        dialog.cancel();
                                    }
                                });
                
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        errorMsg = null;
                        dialog.dismiss();
                        finish();
                    }

                });

                dialog = builder.create();
                break;
                
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    /**
     *  -> This method prepares the popup menu to be shown.
     *  -> Remote device content offers play on and info, other content offers play on only.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog, Bundle args) {
        // The list is rebuilt on every show because mCurPos may have changed. DLNA location groups
        // get play-on plus picture or video info; other groups get play-on unless the online
        // item's provider matches CONST_SRT_YOUTUBE.
        switch (id) {
            case HANDLE_ERROR:
                final ArrayList<Integer> actionList = new ArrayList<Integer>();
                if (imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
                    actionList.add(R.string.play_on);
                    actionList.add((imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_VIDEO) ? R.string.video_info : R.string.picture_info);
                }else {
                    boolean isPlayOnRequired = true;
                    if(isOnline) {
                        String tProvider = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getProvider(mCurPos);
                        if (tProvider != null && tProvider.equalsIgnoreCase(CONST_SRT_YOUTUBE)) {
                            isPlayOnRequired = false;
                        }
                    }
                    if (isPlayOnRequired) {
                        actionList.add(R.string.play_on);
                    }
                        
                }
                
                // An empty list, which only happens for an online item of that provider, closes
                // the dialog right away.
                if (actionList.size() == 0) {
                    dismissDialog(HANDLE_ERROR);
                } else {
                    String[] items = new String[actionList.size()];
                    for (int i = 0; i < actionList.size(); i++) {
                        items[i] = getString(actionList.get(i));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
                    AdapterView.OnItemClickListener onItemClickLstnr = new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
                            dismissDialog(HANDLE_ERROR);
                            // actionList holds string resource ids, so the clicked row's id picks
                            // the action regardless of its row.
                            switch (actionList.get(position)) {
                                case R.string.picture_info:
                                    userLeaveHint(true);
                                    launchPictureInfo();
                                    break;
                                case R.string.video_info:
                                    userLeaveHint(true);
                                    launchVideoInfo();
                                    break;
                                case R.string.play_on:
                                    mSaveMySelf = true;
                                    playOn();
                                    break;
                                default:
                                    break;
                            }
                        }

                    };
                    ListView listView = ((AlertDialog) dialog).getListView();
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(onItemClickLstnr);
                }
                break;
            case PROMPT_FOR_RESCAN_KEY:
                break;
            case PROMPT_FOR_RESCAN_PLAYBACK_KEY:
                break;                
            default:
                super.onPrepareDialog(id, dialog, args);
                break;

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Opening the options menu stops a running slideshow first.
        if (mIsSlideshowOn) {
            super.stopSlideShow();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // DLNA location groups offer Download; other groups offer Upload instead, and only when
        // not online.
        if (imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
            menu.add(0, GOTO_START, 0, R.string.gallery_home).setIcon(R.drawable.ic_menu_gallery_home);
            menu.add(0, HOME_DEVICES, 1, R.string.home_devices).setIcon(R.drawable.ic_menu_media_servers_new);
            menu.add(0, DOWNLOAD, 2, R.string.download).setIcon(R.drawable.ic_menu_download_new);
            menu.add(0, DISCONNECT, 3, R.string.disconnect).setIcon(R.drawable.ic_menu_disconnect);
            menu.add(0, SETTINGS, 4, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
        } else {
            menu.add(0, GOTO_START, 0, R.string.gallery_home).setIcon(R.drawable.ic_menu_gallery_home);
            if(!isOnline){
                menu.add(0, UPLOAD, 1, R.string.upload).setIcon(android.R.drawable.ic_menu_upload);
            }
            menu.add(0, HOME_DEVICES, 2, R.string.home_devices).setIcon(R.drawable.ic_menu_media_servers_new);
            menu.add(0, DISCONNECT, 3, R.string.disconnect).setIcon(R.drawable.ic_menu_disconnect);
            menu.add(0, SETTINGS, 4, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
        }
        return true;
    }

    /**
     * For handling the menu options based upon if the media selected is local or remote.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returns to the dashboard with clear-top and finishes this activity.
            case GOTO_START: {
                Intent i = new Intent();
                i.setClass(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                break;
            }
            // Opens the media server finder with a rescan while this activity stays on the stack.
            case HOME_DEVICES: {
                Intent intent = new Intent();
                intent.setClass(this, DeviceFinderGalleryActivity.class);
                mSaveMySelf = true;
                intent.putExtra("frmBrwImgDlna", true);
                intent.putExtra("Rescan", true);
                intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
                startActivity(intent);
                break;
            }

            // Starts the remote download service for the current object id; the Url extra is added
            // only when the cursor is a DlnaCursorHelper.
            case DOWNLOAD: {
                userLeaveHint(true);
                Intent newIntent = DlnaUtil.explicit(DlnaBrowseImages.this, new Intent("com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE"));
        	    newIntent.putExtra("TransferMode", 0);
        	    newIntent.putExtra("ObjectId", mCurId);
        	    newIntent.putExtra("Title", mediaCursorHelper.getTitle(mCurPos));
        	    if(mediaCursorHelper instanceof DlnaCursorHelper) {
        	        newIntent.putExtra("Url", ((DlnaCursorHelper)mediaCursorHelper).getUrlFromCursor(mCurPos));        	        
        	    }
                // The size from the cursor is narrowed to int before being sent.
                int tIntSize = (int) mediaCursorHelper.getSize(mCurPos);
                newIntent.putExtra("ObjectSize", tIntSize);
                newIntent.putExtra("NotificationIntent", "com.motorola.Dlna.service.DLNA_DOWNLOAD_NOTIFIER");
        	    startService(newIntent);   	    
                break;
            }
            case UPLOAD: {
                super.uploadDlnaMedia();
                break;
            }
            // Asks for confirmation; Yes stops the player service over AIDL and by broadcast, then
            // opens the dashboard in a new cleared task and finishes.
            case DISCONNECT: {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getString(R.string.render_alert_title)).setMessage(this.getString(R.string.render_quit_confirm))
                                .setPositiveButton(this.getString(R.string.render_quit_confirm_yes), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            if (mDLNADfService != null) {
                                                mDLNADfService.stopPlayerService();
                                            }
                                       
                                            sendBroadcast(new Intent("com.motorola.dlna.service.playerstop") );
                                            Intent intent = new Intent();
                                            intent.setClass(DlnaBrowseImages.this, Dashboard.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }

                                        // Runs after the stop sequence, including when it threw
                                        // RemoteException.
                                        dialog.dismiss();
                                    }

                                }).setNegativeButton(this.getString(R.string.render_quit_confirm_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            // Opens gallery settings without a transition after marking the leave.
            case SETTINGS: {
                userLeaveHint(true);
                Intent preferences = new Intent();
                preferences.setClass(this, GallerySettings.class);
                startActivity(preferences);                
                overridePendingTransition(0, 0);
                break;
            }
            default:
                break;
            }
        return true;
    }

    /**
     * The new intent replaces the old one before initDlnaData reads it, so the extras of the new
     * launch are parsed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        initDlnaData();
        setDataForDisplay(intent);
    }

    /**
     * Repeats onCreate's intent parsing, stack rebuilding and optional service start without the
     * receiver and overlay setup; InitDlna binds again on this path.
     */
    private void initDlnaData() {
    	mDataURL = getIntent().getStringExtra("URL"); 
        mTitle = getIntent().getStringExtra("Title");
        mCurPos = getIntent().getIntExtra("position", 0);
        mCurId = getIntent().getStringExtra("ObjectId");
        mParentObjId = getIntent().getStringExtra("parentobjid");
        tStackGroupType = GlobalConfig.STACK_GROUP_TYPE_NONE;
        tStackContentLocation = GlobalConfig.CONTENT_LOCATION_LOCAL; 
        tStackMimeType = -1; 
        Intent tIntent = getIntent();
        if (getIntent().getBooleanExtra("Viewer", false)) {
            // handle the case for viewer mode
            tStackGroupType = getIntent().getIntExtra("stack_group_type", GlobalConfig.STACK_GROUP_TYPE_NONE);
            tStackContentLocation = getIntent().getIntExtra("content_location", GlobalConfig.CONTENT_LOCATION_LOCAL); 
            tStackMimeType = getIntent().getIntExtra("mime_type", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO); 
            String[] tPlt = getIntent().getStringArrayExtra("StackProviderList");
            String[] tPUid = getIntent().getStringArrayExtra("StackProviderUId");
            String[] tPAid = getIntent().getStringArrayExtra("StackProviderAlbumId");
            mAlbumId = getIntent().getStringExtra("salbumid");
            if (tPlt != null && tPUid != null) {
                providerdetailslist = new ArrayList<ProviderDetails>();
                for (int i = 0; i < tPlt.length; i++) {
                    String tAlbumId = null;
                    if (i < tPAid.length) {
                        tAlbumId = tPAid[i];
                    }
                    ProviderDetails providerDetails = new ProviderDetails(tPlt[i], tPUid[i], tAlbumId);
                    providerdetailslist.add(providerDetails);
                    tIntent.putExtra("album_id", tAlbumId);
                }
                tIntent.putParcelableArrayListExtra("PROVIDER_LIST", providerdetailslist);
            }
            if (mAlbumId != null) {
                tIntent.putExtra("stack_id", mAlbumId);
            }
            mStackTitle = getIntent().getStringExtra("stacktitle");
            tIntent.putExtra("stack_title", mStackTitle);
        } else {
            
            ImageGroupSpec spec = new ImageGroupSpec(getIntent());

            tStackGroupType = spec.groupType;        
            tStackContentLocation = spec.contentLocation;
            tStackMimeType = spec.mimeTypeInclusion;
            mAlbumId = spec.stackId;
            mStackTitle = spec.stackTitle;
            tmpSelProviderList = spec.selectedProviderList;
        }
        isOnline = getIntent().getBooleanExtra("Online", false);        
        isTriggerService = getIntent().getBooleanExtra("startdlnaservice", true);
        if(isTriggerService){
            isDlnaPlayingTransit = true; /*let player take control of session on a fresh player creation*/
            InitDlna();
        }else{
            isDlnaPlayingTransit = false;
        }
        
    }



    /**
     * Exposes the main-thread handler so other components can post to it.
     */
    public Handler getMyHandler() {
        return playerHandler;
    }
    
    /**
     * Starts the renderer controller service unless a viewer joins an already running player,
     * then binds to the player service.
     */
    private void InitDlna() {
        // If the player service already runs and the launch is in viewer mode, the activity only
        // binds; otherwise the controller service is restarted with this launch's extras.
        if (isServiceRunning(getApplicationContext(), "com.motorola.Dlna.service.DlnaBgDmcPlayer") && getIntent().getBooleanExtra("Viewer", false)) {
            isViewer = true;
        } else {
            Intent newIntent = DlnaUtil.explicit(DlnaBrowseImages.this, new Intent("com.motorola.Dlna.service.action.RENDERER_CONTROLLER"));
        
            // Any running controller is stopped before startService, so the session restarts with
            // the new extras.
            stopService(DlnaUtil.explicit(DlnaBrowseImages.this, new Intent("com.motorola.Dlna.service.action.RENDERER_CONTROLLER")));
            int pos = getIntent().getIntExtra("Position", 0);
            mPanePosition = pos;
            mPlay_type = getIntent().getStringExtra("PlayOnType");
            newIntent.putExtra("Position", getIntent().getIntExtra("Position",0));
            newIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
            newIntent.putExtra("Gallery", getIntent().getBooleanExtra("Gallery", false));
            newIntent.putExtra("Parents", getIntent().getStringExtra("Parents"));
            newIntent.putExtra("PlayOnType", mPlay_type);
            newIntent.putExtra("RemoteContent", getIntent().getBooleanExtra("RemoteContent",false));
            newIntent.putExtra("Play_on_Gallery", getIntent().getBooleanExtra("Play_on_Gallery",false));
            newIntent.putExtra("Online",isOnline);
            newIntent.putExtra("PictureContent", getIntent().getBooleanExtra("PictureContent",false));
            newIntent.putExtra("URL", getIntent().getStringExtra("URL"));
            newIntent.putExtra("ObjectId", getIntent().getStringExtra("ObjectId"));
            newIntent.putExtra("Title", getIntent().getStringExtra("Title"));
            newIntent.putExtra("Index", getIntent().getIntExtra("Index", 0));
            newIntent.putExtra("Size", getIntent().getIntExtra("Size", 0));
            newIntent.putExtra("MimeType", getIntent().getStringExtra("MimeType"));
            newIntent.putExtra(EXTRA_STACK_GROUP_TYPE, tStackGroupType); 
            newIntent.putExtra(EXTRA_CONTENT_LOCATION, tStackContentLocation);
            newIntent.putExtra(EXTRA_MIME_TYPE, tStackMimeType);
        
            String[] pLt = null;
            String[] pUid = null; 
            String[] pAid = null; 
            // Provider arrays are built only for non-DLNA groups with an online timeline cursor:
            // online-timeline stacks use the selected provider list, other stacks use the
            // providers of the item at mCurPos with the single album id.
            if (mediaCursorHelper != null && imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
                if (mediaCursorHelper instanceof TimeLineOnlineCursorHelper) {
                    if (tStackGroupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE) {
                        tmpSelProviderList = imageGroupSpec.selectedProviderList;
                        if (tmpSelProviderList != null && !tmpSelProviderList.isEmpty()) {
                            pLt = new String[tmpSelProviderList.size()];
                            pUid = new String[tmpSelProviderList.size()];
                            pAid = new String[tmpSelProviderList.size()];
                            for (int i = 0; i < tmpSelProviderList.size(); i++) {
                                ProviderDetails tmpPD = tmpSelProviderList.get(i);
                                // A null entry in the provider list leaves null slots at that
                                // index in all three arrays.
                                if (tmpPD != null) {
                                    pLt[i] = tmpPD.provider;
                                    pUid[i] = tmpPD.providerUserId;
                                    pAid[i] = tmpPD.providerAlbumId;
                                }
                            }
                        }
                    } else {
                        pLt = ((TimeLineOnlineCursorHelper) mediaCursorHelper).getProvidersFromCursor(mCurPos);
                        pUid = ((TimeLineOnlineCursorHelper) mediaCursorHelper).getProviderUserIdsFromCursor(mCurPos);
                        pAid = new String[]{mAlbumId};
                    }
                    newIntent.putExtra("StackProviderList", pLt);
                    newIntent.putExtra("StackProviderUId", pUid);
                    newIntent.putExtra("StackProviderAlbumId", pAid);
                }
            } else if (imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION){
                Logger.i(TAG, "onCreate():: mParentObjId=", mParentObjId);
                newIntent.putExtra("parentobjid", mParentObjId);
            }
            newIntent.putExtra("salbumid", mAlbumId);
        
            // IMAGEURI is sent only for offline content: a content uri for local groups, the item
            // url for DLNA groups.
            if(mediaCursorHelper != null && !isOnline) {
                if (imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
                    newIntent.putExtra("IMAGEURI", mediaCursorHelper.getUriFromCursor(mCurPos).toString());
                } else {
                    newIntent.putExtra("IMAGEURI", ((DlnaCursorHelper)mediaCursorHelper).getUrlFromCursor(mCurPos).toString());
                }
            }
        
            lsUrl = getIntent().getStringArrayListExtra("Array_URL");
            lsMimeType = getIntent().getStringArrayListExtra("Array_MimeType");
            lsTitle = getIntent().getStringArrayListExtra("Array_Title");
            lsObjectId = getIntent().getStringArrayListExtra("Array_ObjectId");
            // The selected index for online lists comes from the Position extra.
            mOnlineItemSelected = getIntent().getIntExtra("Position",0);   
            isSlideshowmode =  getIntent().getBooleanExtra("SlideShow",false);
        
            if (isOnline) {
                Logger.i(TAG, "URI_Array ", getIntent().getStringArrayExtra("URI_Array")) ;
            
                newIntent.putExtra("Array_URI",
	                           getIntent().getStringArrayExtra("URI_Array"));
                // Only when all four lists are present and non-empty do their entries at
                // mOnlineItemSelected replace the single-item extras.
                if(lsUrl != null && !lsUrl.isEmpty() && lsMimeType !=null && !lsMimeType.isEmpty() && lsTitle != null && !lsTitle.isEmpty() && lsObjectId != null && !lsObjectId.isEmpty()) {
                    newIntent.putExtra("MimeType",lsMimeType.get(mOnlineItemSelected));
                    newIntent.putExtra("URL",lsUrl.get(mOnlineItemSelected));
                    newIntent.putExtra("ObjectId",lsObjectId.get(mOnlineItemSelected));
                    newIntent.putExtra("Title",lsTitle.get(mOnlineItemSelected));
                }
            }
        
            Uri uri = null;
            // The content table matching the play type is emptied before its uri is handed to the
            // service; an IllegalArgumentException from the delete is ignored.
            if(mPlay_type != null) {
                if (mPlay_type.equals("ImagePlayOn")) {
                    uri = DlnaUtil.LOCAL_CONTENT_URI;
                    try{
                        getContentResolver().delete(DlnaUtil.LOCAL_CONTENT_URI, null, null);
                    } catch(IllegalArgumentException e){

                    }
                    newIntent.putExtra("Picture_Content_URI", uri.toString());            
                } else if(mPlay_type.equals("VideoPlayOn")) {
                    uri = DlnaUtil.VIDEO_CONTENT_URI;
                    try{
                        getContentResolver().delete(DlnaUtil.VIDEO_CONTENT_URI, null, null);
                    } catch(IllegalArgumentException e){
                    
                    }
                    newIntent.putExtra("Picture_Content_URI", uri.toString());
                }
            }
        
            if (mStackTitle != null) {
                newIntent.putExtra("stacktitle", mStackTitle);
            }
            // A sort order is sent only for timeline cursors; others send null.
            String tSrtOrdr = null;
            if (mediaCursorHelper != null && mediaCursorHelper instanceof TimeLineCursorHelper) {
                tSrtOrdr = ((TimeLineCursorHelper)mediaCursorHelper).getSortOrder(); 
            }
            newIntent.putExtra("sortorder", tSrtOrdr);        
            newIntent.putExtra("NotificationIntent", "com.motorola.dlna.service.DLNA_RENDERER_CONTROLLER_PICTURE");
            // The thumbnail extra is added only when a non-empty path exists.
            String tmpThmFilePath = getThumbnailFilePath(mCurPos);
            if (tmpThmFilePath != null && !"".equals(tmpThmFilePath)) {
                newIntent.putExtra("ThumbUrl", tmpThmFilePath);                
            }
            startService(newIntent);
        }
        // Both paths bind to the player service; BIND_AUTO_CREATE creates it if needed, and
        // mDNLAConnection registers the callback once connected.
        bindService(DlnaUtil.explicit(DlnaBrowseImages.this, new Intent(IDlnaDmcPlayerService.class.getName())), mDNLAConnection, Context.BIND_AUTO_CREATE);
        mDLNAServiceIsBound = true;
    }
    
    /**
     * This utility function will query if th service is running.
     */
    public boolean isServiceRunning(Context context, String className) {
        // Linear scan of running services, returning true at the first class-name match and false
        // when none match or the list is empty.
        boolean found = false;
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
                ComponentName serviceName = serviceInfo.service;
                if(serviceName.getClassName().equals(className)) {
                    return true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Triggered when panes are flung; nothing to do here.
     */
    @Override
    public void onFling(int direction) {
    }

    /**
     * Start playing remotely is the starting point for dlna session in case of swipe or post swipe triggers.
     * Swipes in the same direction arriving faster than the swipe delay are postponed by a timer.
     */
    @Override
    public void startPlayingRemotely(int position, int direction, final String tUri) {
        // Same-direction swipes less than mTimeDelaySwipe apart are delayed. E.g. a forward swipe
        // at 0 ms is sent; one at 400 ms schedules a 1100 ms timer; one at 700 ms reschedules it;
        // with no more swipes the timer fires at 1800 ms, 1100 ms after the last, so the replay
        // takes the else branch and sends the latest item.
        isOnce = true;
        // Stored before throttling so the delayed replay sends the latest position.
        mPanePosition = position;
        long tCurrTime = System.currentTimeMillis();
        // The first swipe, a swipe in the other direction, or one after the delay is sent at once.
        if (mSwipeLastTimeInterval != -1 && mSwipeLastTimeInterval + mTimeDelaySwipe > tCurrTime && mSwipeDir == direction) {
            mSwipeLastTimeInterval = tCurrTime;
            mSwipeDir = direction;
            mSwipeUri = tUri;
            if (mSwipeTimer != null) {
                mSwipeTimer.cancel();
                mSwipeTimer = null;
            }
            
            mSwipeTimer = new CountDownTimer(mTimeDelaySwipe + 100, mTimeDelaySwipe + 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // The timer is cleared before the replay so the replay and later swipes do not
                    // cancel a finished timer.
                    mSwipeTimer.cancel();
                    mSwipeTimer = null;
                    startPlayingRemotely(mPanePosition, mSwipeDir, mSwipeUri);
                }

            }.start();
        } else {
            mSwipeDir = direction;
            mSwipeUri = tUri;
            mSwipeLastTimeInterval = tCurrTime;
            try {
                // Online items go through prevOnline for direction 0 and nextOnline otherwise; all
                // bundle values, including the position, are strings.
                if (isOnline) {
                    if (direction == 0) {
                        mOnlineItemSelected = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", tUri);
                        bundle.putString("Title", mediaCursorHelper.getTitle(position));
                        bundle.putString("Position", ""+position);
                        String tmpThmFilePath = getThumbnailFilePath(position);
                        if (tmpThmFilePath != null && !"".equals(tmpThmFilePath)) {
                            bundle.putString("ThumbUrl", tmpThmFilePath);
                        }                              
                        // A mime type int of 2 from the cursor is treated as video here; anything
                        // else plays as an image.
                        if(mediaCursorHelper.getMimeTypeIntFromCursor(position) == 2) {
                            bundle.putString("PlayOnType", "VideoPlayOn");
                        }else{
                            bundle.putString("PlayOnType", "ImagePlayOn");
                        }
                        if(mDLNADfService != null) {
                            mDLNADfService.prevOnline(bundle);
                        }
                    } else {
                        mOnlineItemSelected = position;
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", tUri);
                        bundle.putString("Title", mediaCursorHelper.getTitle(position));
                        bundle.putString("Position", ""+position);
                        String tmpThmFilePath = getThumbnailFilePath(position);
                        if (tmpThmFilePath != null && !"".equals(tmpThmFilePath)) {
                            bundle.putString("ThumbUrl", tmpThmFilePath);
                        }  
                        if(mediaCursorHelper.getMimeTypeIntFromCursor(position) == 2) {
                            bundle.putString("PlayOnType", "VideoPlayOn");
                        }else{
                            bundle.putString("PlayOnType", "ImagePlayOn");
                        }
                        if(mDLNADfService != null) {
                            mDLNADfService.nextOnline(bundle);
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    if(isOnline) {
                        bundle.putString("URL", tUri);
                    }else{
                        bundle.putString("IMAGEURI", tUri);
                    }
                    // Offline items are flagged local and sent with IMAGEURI.
                    bundle.putString("isLocal", Boolean.toString(true));
                    boolean isNewSession = false;
                    
                    int mimeType = mediaCursorHelper.getMimeTypeIntFromCursor(position);
                    if(mimeType == 2) {
                        bundle.putString("PlayOnType", "VideoPlayOn");
                    }else{
                        bundle.putString("PlayOnType", "ImagePlayOn");
                    }
            
                    // A new session is needed when the neighbouring item has a different mime type
                    if (position > 0 && direction == 1) {
                        int tempMimeType = mediaCursorHelper.getMimeTypeIntFromCursor(position-1);
                        if ( tempMimeType != mimeType) {
                            isNewSession = true;
                        }
                    } else if (position >= 0 && direction == 0) {
                        int tempMimeType = mediaCursorHelper.getMimeTypeIntFromCursor(position+1);
                        if (tempMimeType != mimeType) {
                            isNewSession = true;
                        }
                    }
                
                    bundle.putString("NewSession", ""+isNewSession);
                    bundle.putString("Position", ""+position);
                    String tSrtOrdr = null;
                    if (mediaCursorHelper != null && mediaCursorHelper instanceof TimeLineCursorHelper) {
                        tSrtOrdr = ((TimeLineCursorHelper)mediaCursorHelper).getSortOrder(); 
                    }
                    bundle.putString("sortorder", tSrtOrdr);                
                    String tmpThmFilePath = getThumbnailFilePath(position);
                    if (tmpThmFilePath != null && !"".equals(tmpThmFilePath)) {
                        bundle.putString("ThumbUrl", tmpThmFilePath);
                    }
                    if (mDLNADfService != null) {
                        // Direction 1 moves the renderer forward, any other value moves it back.
                        if (direction == 1) {
                            mDLNADfService.nextOnline(bundle);
                        } else {
                            mDLNADfService.prevOnline(bundle);
                        }
                    }
                }
            
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the route by cursor type: DLNA items go to the content browser, or to the renderer
     * finder when viewing; local timeline items use launchPlayOn, online ones launchOnlinePlayOn.
     */
    private void playOn() {
        
        if(mediaCursorHelper instanceof DlnaCursorHelper && !isViewer) {
            String tObjid = ((DlnaCursorHelper)mediaCursorHelper).getObjIdFromCursor(mCurPos);
            int tServiceId = ((DlnaCursorHelper)mediaCursorHelper).getServiceIdFromCursor(mCurPos);
            // Makes sure the content browser instance exists before its static useMe call for the
            // current object.
            ContentBrwGalleryActivity.getInstance(this);
            ContentBrwGalleryActivity.useMe(tObjid, tServiceId, mCurPos, true);
        } else if(isViewer && mediaCursorHelper instanceof DlnaCursorHelper) {
            /* This is to start new search domain like intent */
            Intent myIntent = new Intent(this, DeviceFinderGalleryActivity.class);
            myIntent.putExtra("DeviceType", DlnaUtil.DEVICE_DMR);
            myIntent.putExtra("Position", mCurPos);
            myIntent.putExtra("RemoteContent", true);
            myIntent.putExtra("Parent", "SingleGroup");
            myIntent.putExtra("ObjectId", mCurId);
            myIntent.putExtra("TITLE", mTitle);
            myIntent.putExtra("Rescan", true);
            myIntent.putExtra("URL",mDataURL);
            
            int tMimeType = ((DlnaCursorHelper)mediaCursorHelper).getMimeTypeIntFromCursor(mCurPos);
            if(tMimeType == DlnaUtil.VIDEO) {
                myIntent.putExtra("PlayOnType", "VideoPlayOn");
                myIntent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_VIDEO);
            }else{
                myIntent.putExtra("PlayOnType", "ImagePlayOn");
                myIntent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE);
            }
            // A viewer sends a single-item URI array made of the DLNA content uri and the current
            // object id.
            String[] mUriLocalArr = new String[]{ "" + DlnaUtil.CONTENT_URI+"/" + mCurId};
            myIntent.putExtra("URI_Array", mUriLocalArr);
            myIntent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION);
            myIntent.putExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_DLNA);
            myIntent.putExtra("parentobjid", mParentObjId);        
            startActivityForResult(myIntent, DlnaUtil.RESCAN);
        } else if (mediaCursorHelper instanceof TimeLineCursorHelper) {
            launchPlayOn(mCurPos);
        } else if (mediaCursorHelper instanceof TimeLineOnlineCursorHelper) {
            launchOnlinePlayOn(mCurPos);
        }
    }

    /**
     *  method used for changing the volume by volume control keys
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are sent to the renderer instead of the phone; returning true keeps the
        // system from also changing the local volume.
        boolean handled = true;
        if (mVolumeAdjustDialog != null && mVolumeAdjustBar != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

                int volumeKeyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
                try {
                    if (mDLNADfService != null) {
                        mDLNADfService.keyVolume(volumeKeyCode);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                showVolumeBar();
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                
                int volumeKeyCode = KeyEvent.KEYCODE_VOLUME_UP;
                try {
                    if (mDLNADfService != null) {
                        mDLNADfService.keyVolume(volumeKeyCode);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                showVolumeBar();
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
    
    /**
     * Shows the renderer volume in the volume overlay.
     */
    public void showVolumeBar() {
        // Reads the renderer's maximum and current volume; if the service is absent or fails, the
        // overlay shows the last static values.
        try {

            if (mDLNADfService != null) {
                mMaxVolume = mDLNADfService.getMaxVolume();
                mVolume = mDLNADfService.getCurVolume();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

            mVolumeAdjustBar.setMax(mMaxVolume);
            mVolumeAdjustBar.setProgress(mVolume);
        mMessage.setText(getResources().getString(R.string.dlna_volume_msg));
        mMessage.setVisibility(View.VISIBLE);
        mAdditionalMessage.setVisibility(View.GONE);
        mLargeStreamIcon.setVisibility(View.GONE);
        mSmallStreamIcon.setVisibility(View.VISIBLE);
        // This icon now shows on/off rather than loudspeaker. We thus
        // are in theory audio stream independent
        mSmallStreamIcon.setImageResource(mVolume > 0 ? R.drawable.ic_volume_small : R.drawable.ic_volume_off_small);
        if (mVolume > 0) {
            mMuted = false;
        }

        // The same inflated view is set again and shown centred vertically.
        mVolumeAdjustDialog.setView(mVolumeAdjustView);
        mVolumeAdjustDialog.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
        mVolumeAdjustDialog.show();
    }
    
    @Override
    protected void onStop() {
        // Unregisters the status receiver and drops any pending swipe replay, so no remote
        // playback is sent after the activity stops.
        if (isRegisteredRec) {
            isRegisteredRec = false;
            unregisterReceiver(mStatusListener);
        }
        if(mSwipeTimer != null) {
            mSwipeTimer.cancel();
            mSwipeTimer = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
    	// Unbinds first; unregisterReceiver throws IllegalArgumentException if the receiver is not
    	// registered, which is ignored.
    	prepareForFinish();
    	try{
            unregisterReceiver(mDlnaReceiver);
        }catch(IllegalArgumentException e){
            
        }
        super.onDestroy();
        // The observer is removed only if onResume registered it.
        if (mCntActivity != null) {
            ContentBrwGalleryActivity.removeObserver(this);
        }
        
    }    
    /**
     * For unbinding the service on exit
     */
    protected void prepareForFinish() {
        // The callback is static and shared, so it is unregistered only while this is still the
        // published instance; a newer instance may have registered it.
        if (mDLNAServiceIsBound) {
            // If we have received the service, and hence registered with it,
            // then now is the time to unregister.
            if (mDLNADfService != null && mDlnaBrowseImages == this) {
                try {
                    mDLNADfService.unregisterCallBack(mCallback);
                } catch (RemoteException e) {
                    Logger.i(TAG, "prepareForFinish:: e = ", e);
                }
            }
            unbindService(mDNLAConnection);
            mDLNAServiceIsBound = false;
        }
        // Clears the static handle only if no newer instance has replaced it.
        if (mDlnaBrowseImages == this) {
            mDlnaBrowseImages = null;
        }
    }

    /**
     * For overriding the method where super is available in Browser images.
     */
    @Override
    public boolean onTouchThreePane() {
        // Returns false instead of the superclass's touch handling.
        return false;
    }

    /**
     * Starts remote playback of the pane that became centered.
     */
    @Override
    public void onPaneCenter(int position, View pane, String tUri, String tMimeType) {
        // Direction comes from the previous centred position: moving from 3 to 4 gives 1, from 3
        // to 2 gives 0.
        mCurPos = position;
        boolean isVideo = false;
        if (tMimeType != null && !tMimeType.equals("")) {
            isVideo = BGUtils.isVideoMimeType(tMimeType);
        }
        // Nothing is sent when the same pane is re-centred or when this session does not drive the
        // service.
        if (position != mDlnaCPanePosi && (isTriggerService)) {
            int tDir = 1;
            if (mDlnaCPanePosi > position) {
                tDir = 0;
            }
            mDlnaCPanePosi = position;
            boolean isContinue = true;
            if (isOnline) {
                String tProvider = ((TimeLineOnlineCursorHelper)mediaCursorHelper).getProvider(mDlnaCPanePosi);
                if (tProvider != null && tProvider.equalsIgnoreCase(CONST_SRT_YOUTUBE)) {
                    isContinue = false;
                    Toast toast = Toast.makeText(this, "PlayOn not supported for youtube!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            if (isContinue) {
                isDlnaPlayingTransit = true;   
                // Progress controls are attached only when videos are allowed and the item is a
                // video; outside DLNA location groups the uri must also not contain "/images".
                if (imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_VIDEO || imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO) {
                    Holder h = (Holder) pane.getTag();
                    if (isVideo) {
                        if (imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
                            setVideoProgress(h);
                        }else if(tUri!=null && !tUri.contains("/images")) {
                            setVideoProgress(h);
                        }
                    }
                }
                startPlayingRemotely(mDlnaCPanePosi, tDir, tUri);
            }

        }
    }

    @Override
    public void cleanInfoPanel() {
    }
    
    @Override
    protected void populateCommentSection(int position) {
    }

    /**
     * For refreshing the imageview instances
     */
    private void refreshPanePlugin(String plugingType, int status, int cPosition) {
        // Ignored when the position is outside the cursor. Status 0 is an error and shows the
        // playback rescan prompt; status 1 is a successful update.
        if ((mediaCursorHelper.getCount() > cPosition)) {
            if ("DLNA".equals(plugingType)) {
                if(status == 0) {
                    showDialog(PROMPT_FOR_RESCAN_PLAYBACK_KEY);
                }
                // The remote transition is over, so the pane's text is hidden and the slideshow
                // image is hidden for videos and shown for images.
                isDlnaPlayingTransit = false;
                View tView = threePaneScrollView.getCurrentPane();
                if (tView != null) {
                    Holder h = (Holder) tView.getTag();
                    if (h != null) {
                        h.tv.setVisibility(View.GONE);
                    }
                }                                               
                boolean isVideo = BGUtils.isVideoMimeType(mediaCursorHelper.getMimeTypeFromCursor(cPosition));
                if (mSlideshowImage != null) {
                    if (isVideo) {
                        mSlideshowImage.setVisibility(View.GONE);
                    } else {
                        mSlideshowImage.setVisibility(View.VISIBLE);
                    }
                }
                
                // A running slideshow advances only when both animations exist and have ended;
                // otherwise the update returns without advancing.
                if (mIsSlideshowOn && status == 1) {
                    if(animationIn == null || !animationIn.hasEnded() || animationOut == null || !animationOut.hasEnded()) {
                        return;
                    } else {
                        super.moveToNextSlide();
                    }
                }
            }
        }
    }    

    /**
     * For playing slideshow remotely
     */
    @Override
    public void startRemotePlayback() {
        // Sends the current slide forward (direction 1) when this session drives the service;
        // online items use the first of their media ids, offline items their cursor uri.
        if (slideshowSequence != null && mIBrowseImagePlugin != null) {
            if (mediaCursorHelper != null) {
                if (isTriggerService) {
                    isDlnaPlayingTransit = true;
                    Uri tUri = null;
                    if (isOnline) {
                        String tmpUri[] = ((TimeLineOnlineCursorHelper) mediaCursorHelper).getMediaIDsFromCursor(slideshowSequence.get(currentSlidePosition));
                        if (tmpUri != null && tmpUri.length > 0) {
                            tUri = Uri.parse(tmpUri[0]);
                        }
                    } else if (mediaCursorHelper.getCursor() != null) {
                        tUri = mediaCursorHelper.getUriFromCursor(slideshowSequence.get(currentSlidePosition));
                    }
                    if (tUri != null) {
                        mIBrowseImagePlugin.startPlayingRemotely(slideshowSequence.get(currentSlidePosition), 1, tUri.toString());
                    }
                }
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A finished rescan starts a new session, a cancelled one keeps the current session, and
        // any other result stops an idle player service and finishes.
        switch (requestCode) {
            case DlnaUtil.RESCAN: {
                try {
                    if (resultCode == DlnaUtil.RESCAN_COMPLETE) {
                        if (mDLNADfService != null) {
                            mDLNADfService.startNewSession();
                        }
                    } else if (resultCode == DlnaUtil.RESCAN_CANCELLED) {
                        // leave the current session as it is
                    } else {
                        if (mDLNADfService != null && !mDLNADfService.isPlaying()) {
                            mDLNADfService.stopPlayerService();
                            finish();
                        }
                    }
                } catch (RemoteException e) {
                    
                }
                break;
            }                
            default:
                break;
        }
    }
    
    /**
     * Casts to DlnaCursorHelper; the info actions are offered only in DLNA location groups.
     */
    private void launchVideoInfo() {
        String parentId = ((DlnaCursorHelper)mediaCursorHelper).getParentIdFromCursor(mCurPos);
        BGUtils.launchShowVideoInfo(this,((DlnaCursorHelper)mediaCursorHelper).getUriFromCursor(mCurPos),makeImageGroupSpec(mCurPos),mCurPos,PICTURE_INFO,null,parentId);
    }

    /**
     * Opens picture info for the item at mCurPos with a spec from makeImageGroupSpec and the
     * item's parent id.
     */
    private void launchPictureInfo() {
        String parentId = ((DlnaCursorHelper)mediaCursorHelper).getParentIdFromCursor(mCurPos);
        BGUtils.launchShowPictureInfo(this,((DlnaCursorHelper)mediaCursorHelper).getUriFromCursor(mCurPos),makeImageGroupSpec(mCurPos),mCurPos,PICTURE_INFO,null,parentId);
    }
    
    /**
     * Updates the elapsed/remaining time text and returns the delay until the next refresh.
     */
     private long refreshNow() {
         // Treats position and duration as milliseconds and returns the delay to the next whole
         // second, e.g. 61250 gives 750 ms and the text for 61 s elapsed and 123 s remaining out
         // of 185000.
         long remaining = 500;
         try {
             if (mDLNADfService != null) {
                 long pos = mDLNADfService.position();
                 long mDuration = mDLNADfService.duration();
                 remaining = 1000 - (pos % 1000);
                 if ((pos >= 0) && (mDuration > 0)) {
                 String fPart = makeTimeString(this, pos / 1000);
                 String sPart = makeTimeString(this, (mDuration - pos) / 1000);
                 String temp = fPart+"/"+sPart;

                 mImgVwCurrTime.setText(temp);
                 if (mDLNADfService.isPlaying()) {
                     mImgVwCurrTime.setVisibility(View.VISIBLE);
                 } else {
                     // blink the counter
                     int vis = mImgVwCurrTime.getVisibility();
                     // While paused the counter blinks by toggling visibility on each call, and
                     // the delay becomes 500 ms.
                     mImgVwCurrTime.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                     remaining = 500;
                 }
             } else {
                 // Shown when the position is negative or the duration is not yet known.
                 mImgVwCurrTime.setText("--:--/--:--");
                 }
             }
         } catch (Exception ex) {
             Logger.i(TAG, "refreshNow():: ex=", ex);
         }
         return remaining;
     }

     /**
      * Reused across calls; makeTimeString clears the builder before each format.
      */
     private StringBuilder sFormatBuilder = new StringBuilder();
     private Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
     private final Object[] sTimeArgs = new Object[5];
     /**
      * Fills hours, total minutes, minutes within the hour, total seconds and seconds within the
      * minute. E.g. 3725 s gives 1, 62, 2, 3725, 5 with the with-hour format; a negative value is
      * flipped and uses the negative formats.
      */
     public String makeTimeString(Context context, long secs) {
         String durationformat;
         if (secs < 0)
         {
             secs = secs * -1;
             if (secs / 3600 <= 0)
             {
                 durationformat = context.getString(R.string.negativedurationformat);
             }
             else
             {
                 durationformat = context.getString(R.string.negativedurationformatwithhour);
             }
         }
         else
         {
             if (secs / 3600 <= 0)
             {
                 durationformat = context.getString(R.string.durationformat);
             }
             else
             {
                 durationformat = context.getString(R.string.durationformatwithhour);
             }
         }
         /* Provide multiple arguments so the format can be changed easily
          * by modifying the xml.
          */
         sFormatBuilder.setLength(0);
    
         final Object[] timeArgs = sTimeArgs;
         timeArgs[0] = secs / 3600;
         timeArgs[1] = secs / 60;
         timeArgs[2] = (secs / 60) % 60;
         timeArgs[3] = secs;
         timeArgs[4] = secs % 60;
         return sFormatter.format(durationformat, timeArgs).toString();
     }
     
     /**
     * Shows the seekbar, time and pause controls of the given pane for remote video playback.
     */
    @Override
    public void setVideoProgress(Holder h) {
        // A viewer hides the slideshow image so the video controls are visible.
        if(getIntent().getBooleanExtra("Viewer", false) && mSlideshowImage != null){
            mSlideshowImage.setVisibility(View.GONE);
        }
        
        // Binds the pane's seekbar, time text and pause button into the fields that the handler
        // and refreshNow update; the orientation flag is used up here.
        if (h != null && isDlnaPlayingTransit || getIntent().getBooleanExtra("Viewer", false) || isOrientationChange) {
            isOrientationChange = false;
            ImageButton playButton = h.playButton;
            if(playButton != null){
                playButton.setVisibility( View.INVISIBLE);
            }
            seekBar = h.seekBar;
            seekBarContainer = h.seekBarContainer;
            mImgVwCurrTime = h.currTime;
            mPauseButton = h.pauseBtn;
            seekBarContainer.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(MAX_PROGRESS);
            mImgVwCurrTime.setText("--:--/--:--");
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
                mPauseButton.setOnClickListener(new View.OnClickListener() {
                    
                    public void onClick(View v) {
                        DlnaBrowseImages.this.onClick(v);
                    }
                });
            }
            // The field is a ProgressBar; only a real SeekBar gets the scrub listener.
            if (seekBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) seekBar;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            } else {
                if (playButton != null) {
                    playButton.setVisibility( View.INVISIBLE);
                }
            }
        }
        try{
            // Posts the service's current progress at once, so after a rotation or re-attach the
            // bar shows the position without waiting for the next callback.
            if (mDLNADfService !=null && mDlnaBrowseImages != null) {
                if(mDlnaBrowseImages.imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_VIDEO || mDlnaBrowseImages.imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO) {
                    Logger.d(TAG,"setvideoprogress during configchange()",mDLNADfService.getProgress());
                    Message msg = DlnaBrowseImages.mDlnaBrowseImages.playerHandler.obtainMessage();
                    msg.what = SEEK_PROGRESS;
                    msg.arg1 = mDLNADfService.getProgress();
                    msg.sendToTarget(); 
                }
                setPauseButtonImage();
            }
        }catch(RemoteException e){
            
        }
    }

    /**
     * The pause button asks the service to pause and then redraws its icon from isPlaying.
     */
    public void onClick(View v) {
        try{
        switch (v.getId()) {
            case R.id.pause:
                if(mDLNADfService != null){
                    mDLNADfService.pause();
                }
                setPauseButtonImage();          
                break;
            default:
                }
        } catch (Exception e) {
            
        }
    }

    /**
     * Chooses the icon from the service's isPlaying; nothing changes without a service or a bound
     * button.
     */
    private void setPauseButtonImage() {               
        if(mDLNADfService != null) {
            try {
                if (mPauseButton != null) {
                    if (mDLNADfService.isPlaying()) {
                        mPauseButton.setImageResource(33685586);
                    } else {
                        mPauseButton.setImageResource(R.drawable.ic_btn_media_play_normal);
                    }
                }
            } catch (RemoteException ex) {
            	Logger.i(TAG, "setPauseButtonImage ERROR ", ex);
            }
            
        }
    }

    /**
     * Sets the superclass's mSaveMySelf flag before leaving for another screen.
     */
    private void userLeaveHint(boolean isSave) {
		mSaveMySelf = isSave;
	}

	/**
	 * A viewer uses the provider list rebuilt from the extras; otherwise the spec's selected
	 * providers are used.
	 */
	private void launchOnlinePlayOn(int position) {
        String tUri = mediaCursorHelper.getMediaIDFromCursor(position);
	    ArrayList<ProviderDetails> myList = tmpSelProviderList;
	    if (isViewer) {
	        myList = providerdetailslist;
	    }
        BGUtils.launchRenderer(this, position, 
                ((TimeLineOnlineCursorHelper)mediaCursorHelper).getMimeTypeFromCursor(position), new String[]{tUri}, tStackGroupType, mStackTitle, mAlbumId, true, tUri, myList, true, false);        
    }

    /**
     * Opens the renderer finder for this item; its result returns under DlnaUtil.RESCAN.
     */
    private void launchPlayOn(int cPosition) {
        /*
         * This is to start new search domain like intent
         */
        Intent intent = new Intent();
        intent.setClass(this, DeviceFinderGalleryActivity.class);
        intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMR);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Rescan", true);

        // DLNA location items send the object id, url and parent id with a play type taken from
        // the group's mime inclusion.
        if(imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION) {
            intent.putExtra("Position", mCurPos);
            if(imageGroupSpec.mimeTypeInclusion == GlobalConfig.MEDIA_TYPE_VIDEO) {
                intent.putExtra("PlayOnType", "VideoPlayOn");
            }else{
                intent.putExtra("PlayOnType", "ImagePlayOn");
            }
            
            intent.putExtra("Parent", "SingleGroup");
            intent.putExtra("ObjectId", mCurId);
            intent.putExtra("TITLE", mediaCursorHelper.getTitle(mCurPos));
            if(mediaCursorHelper instanceof DlnaCursorHelper) {
                intent.putExtra("URL", ((DlnaCursorHelper)mediaCursorHelper).getUrlFromCursor(mCurPos));
                intent.putExtra("URI_Array", new String[]{((DlnaCursorHelper)mediaCursorHelper).getUrlFromCursor(mCurPos)});
                intent.putExtra("parentobjid", ((DlnaCursorHelper)mediaCursorHelper).getParentIdFromCursor(mCurPos));
            }
            intent.putExtra("RemoteContent", true);
            intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION);
            intent.putExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_DLNA);
            intent.putExtra("MIME_TYPE", imageGroupSpec.mimeTypeInclusion);
        } else {

            intent.putExtra("URI_Array", new String[]{mediaCursorHelper.getUriFromCursor(mCurPos).toString()});    
            intent.putExtra("Position", mCurPos);
            
            // Other items take their play type from the item's own mime int compared with
            // GlobalConfig.MIME_TYPE_VIDEO, and send the cursor count and stack details.
            int tMimeTypeIncu = mediaCursorHelper.getMimeTypeIntFromCursor(mCurPos);
            Logger.i(TAG, "launchPlayOn:: tMimeTypeIncu=", tMimeTypeIncu, " MIME_TYPE_VIDEO=", GlobalConfig.MIME_TYPE_VIDEO);
            if (tMimeTypeIncu == GlobalConfig.MIME_TYPE_VIDEO) {
                intent.putExtra("PlayOnType", "VideoPlayOn");
            } else {
                intent.putExtra("PlayOnType", "ImagePlayOn");
            }
            intent.putExtra("RemoteContent", false);
            intent.putExtra("Play_on_Gallery", true);
            intent.putExtra("Count", mediaCursorHelper.getCount());
            intent.putExtra("Parent", "SingleGroup");
            intent.putExtra("STACK_GROUP_TYPE", imageGroupSpec.groupType);
            intent.putExtra("AlbumID", mAlbumId);
            intent.putExtra("TITLE", mStackTitle);
            
        }
        startActivityForResult(intent, DlnaUtil.RESCAN);
        overridePendingTransition(0, 0);
    }
    
    /**
     * Ignores its arguments and relaunches play-on for mCurPos through the static instance.
     */
    public void refreshContent(String tObjId, boolean isPlayableMedia, int tPosition) {
        mDlnaBrowseImages.launchPlayOn(mCurPos);
    }

    /**
     * Builds a stand-alone spec for the info screens: DLNA location, image only, no stack, start
     * and end times of -1.
     */
    private ImageGroupSpec makeImageGroupSpec(int cPosition) {
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION;
        spec.stackId = null;
        spec.stackTitle = null;
        spec.startTime = -1;
        spec.endTime = -1;
        spec.contentLocation = GlobalConfig.CONTENT_LOCATION_DLNA;
        spec.mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE;
        spec.position = cPosition;
        return spec;
    }

    /**
     * Posts message 1000 carrying the request's list position so the pane is updated on the main
     * thread.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.arg1 = bitmapRequest.getListPosition();
        playerHandler.sendMessage(msg);
    }
    
    /**
     * Hides the pane's info text and loads the downloaded image into the pane at the given position.
     * 
     * @param position
     */
    @Override
    public void handleRefreshScreen(int position) {
        // Only the current pane and its two neighbours are updated; the read lock covers the
        // destroyed check and the pane lookup.
        View view = null;
        mLock.readLock().lock();
        try {
            if (mDestroyed) return;
            if (position == currentPosition) {
                view = threePaneScrollView.getCurrentPane();
            } else if (position == currentPosition - 1) {
                view = threePaneScrollView.getPreviousPane();
            } else if (position == currentPosition + 1) {
                view = threePaneScrollView.getNextPane();
            }
        } finally {
            mLock.readLock().unlock();
        }
        if (view != null) {

            boolean isVideo = BGUtils.isVideoMimeType(mediaCursorHelper.getMimeTypeFromCursor(position));
            Holder h = (Holder) view.getTag();
            h.tv.setVisibility(View.INVISIBLE);
            // Video panes only lose their info text; no bitmap is loaded for them.
            if (isVideo) {
                return;
            }
            Uri tUri = mediaCursorHelper.getUriFromCursor(position);
            if (tUri != null) {
                String tUrl = tUri.toString();
                if (tUrl != null && !"".equals(tUrl.trim())) {
                    // The request is built only to find an already downloaded file in the bitmap
                    // cache; nothing is loaded when the cache has no file.
                    BitmapRequest request = SimpleBitmapRequest.obtainForOnlineMedia(position, null, null, 0, 0, tUrl, "DLNA", "DLNA", null, this,
                            BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.DLNA, false, true, 0, mediaCursorHelper.getRemoteKey(position));
                    File linkFile = mBitmapCache.getDownloadedLink(request);
                    if(linkFile != null) {
                        mLock.readLock().lock();
                        LoadSessionFromFile session;
                        try {
                            session = new LoadSessionFromFile(position, view, linkFile, h.iv.getWidth(), h.iv.getHeight(), false, false, false, null);
                        } finally {
                            mLock.readLock().unlock();
                        }
                        if (session != null) {
                            session.run();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * True when the launch intent set the Viewer extra.
     */
    @Override
    public boolean isDlnaViewer() {
        return getIntent().getBooleanExtra("Viewer", false);
    }
    
    /**
     * Carries a pane's holder, view, url and position inside handler messages; the bitmap is null
     * in every call shown.
     */
    private class HolderDView {
        public Holder h;
        public Bitmap bitmap;
        public String url;
        public int position;
        public View view;
        
        public HolderDView(Holder tHolder, Bitmap mBitmap, String tUrl, int tPosition, View tView ) {
            h = tHolder;
            bitmap = mBitmap;
            url = tUrl;
            position = tPosition;
            view = tView;
        }
    }

    /**
     * To get the thumbnail filename of the item in the cursor
     * 
     * @param cPosition original list position
     * @return filename of the thumbnail if available, null o/w
     */
    public String getThumbnailFilePath(int cPosition) {
        // Online items return their thumbnail uri as a string, offline items a file name; null
        // without a cursor helper.
        String tmpThmFilePath = null;
        if (mediaCursorHelper != null) {
            if (isOnline) {
                Uri tmpThmUri = mediaCursorHelper.getThumbUriFromCursor(cPosition);
                if (tmpThmUri != null) {
                    tmpThmFilePath = tmpThmUri.toString();
                }
            } else {
                tmpThmFilePath = mediaCursorHelper.getThumbImageFilename(cPosition);
            }
        }   
        return tmpThmFilePath;
    }

    
    /**
     * Callback from Activity
     * For setting the newconfig for triggering orientation check.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sets the flag only when this session drives the service, so the next setVideoProgress
        // re-attaches the controls of the new layout.
        super.onConfigurationChanged(newConfig);
        if(isTriggerService){
            isOrientationChange = true;
        }
    }

    /**
     * Get the remote item details from the cursor and request the media download into the cache.
     * 
     * @param paneView view to which the data is going to be set
     * @param context context
     * @param position position of the pane in the fling layout
     * @param width width to which it needs to be scaled down
     * @param height height to which it needs to be scaled down
     */
    @Override
    public void onBindPaneView(View paneView, Context context, int position, int width, int height) {
        // Only DLNA cursors with a content browser request a cache download of the pane's url.
        if (mCntActivity != null  && mediaCursorHelper != null && mediaCursorHelper instanceof DlnaCursorHelper) {
            DlnaCursorHelper cursorHelper = (DlnaCursorHelper)mediaCursorHelper; 
            if (cursorHelper != null) {
                String tUrl = cursorHelper.getUrlFromCursor(position);
                mCntActivity.mediaDownloadToCache(position, tUrl);
            }
        }
    }
    
    /**
     * Handle the image content download completed : Post an update to main thread. 
     * 
     * @param tBeingPlayedIndex position index of the updated item
     * @param tUrl url attribute of the item
     * @param isSuccess indicates whether the given item download is successfully completed
     */
    public void handleFinishMediaDownload(int tBeingPlayedIndex, String tUrl, boolean isSuccess) {
        // The pane is chosen before the lock; items more than one position away from
        // currentPosition leave view null.
        View view = null;
        if (tBeingPlayedIndex == currentPosition) {
            view = threePaneScrollView.getCurrentPane();
        } else if (tBeingPlayedIndex == currentPosition - 1) {
            view = threePaneScrollView.getPreviousPane();
        } else if (tBeingPlayedIndex == currentPosition + 1) {
            view = threePaneScrollView.getNextPane();
        }
        // On success two messages are posted in order: hide the info overlay, then load the cached
        // file into the pane.
        if (isSuccess) {
            mLock.readLock().lock();
            try {
                if (mDestroyed) return;
                if (view != null) {                    
                    Holder h = (Holder) view.getTag();
                    Message msg = playerHandler.obtainMessage();
                    msg.what = MESSAGE_REMOVE_DLNAINFO;
                    msg.obj = new HolderDView(h, null, tUrl, tBeingPlayedIndex, view);
                    msg.sendToTarget();     
    
                    msg = playerHandler.obtainMessage();
                    msg.what = REFRESH_DETAIL_VIEW;
                    msg.obj = new HolderDView(h, null, tUrl, tBeingPlayedIndex, view);
                    msg.sendToTarget();                    
                }
            } finally {
                mLock.readLock().unlock();
            }
            
        } else {
            // On failure the info layout is shown and the image hidden right here, while the error
            // text is set through the handler.
            mLock.readLock().lock();
            try {
                if (mDestroyed) return;
                if (view != null) {                    
                    Holder h = (Holder) view.getTag();
                    Message msg = Message.obtain();
                    msg.what = MESSAGE_ERROR_DETAIL_VIEW ;
                    h.dlnaInfoLayout.setVisibility(View.VISIBLE);
                    msg.obj =  h.dlnaInfoText;
                    playerHandler.sendMessage(msg);            
                    h.iv.setVisibility(View.INVISIBLE);
                }
            } finally {
                mLock.readLock().unlock();
            }
        }
    }

    @Override
    public void refreshContent(String tObjId, boolean isPlayableMedia, int tPosition, boolean isDownloadCompleted, int totalChildrenCount) {
        // Republishes this instance when the static handle is empty, then relaunches play-on for
        // mCurPos.
        if(mDlnaBrowseImages==null){
            mDlnaBrowseImages = this;
           }
           if(mDlnaBrowseImages != null){
               mDlnaBrowseImages.launchPlayOn(mCurPos);
           }
    }

    /**
     * Delegates to the superclass unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
