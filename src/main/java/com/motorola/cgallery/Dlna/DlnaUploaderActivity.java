/*
 * Hands a gallery upload request to a remote uploader service over Wi-Fi and then reports that
 * upload's state through toasts and managed dialogs. onCreate goes on only if Wi-Fi is enabled and
 * in a live state. onStart then turns the launching intent's extras into a service start intent,
 * or, when opened for an existing batch, into batch, title and failure state; it also binds to the
 * uploader interface and registers for service broadcasts. Once bound, onServiceConnected
 * registers one static callback, reads server, title, mode and size, and either picks a dialog for
 * the requested batch or posts a queue-state message. The callback only forwards into myHandler of
 * the most recently created instance, so UI changes and batch filtering happen on that handler's
 * thread. Most outcomes end in finish(), after which onDestroy drops the callback and binding and
 * may reopen playback.
 */
package com.motorola.cgallery.Dlna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.util.StringUtils;
import com.motorola.contracts.dlna.service.IDlnaUploadCallback;
import com.motorola.contracts.dlna.service.IDlnaUploader;
import com.motorola.motgallery.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Implements ServiceConnection itself, so the same object is passed to bindService and
 * unbindService, and both connection callbacks run on this instance.
 */
public class DlnaUploaderActivity extends Activity implements
        ServiceConnection {
    private static final String TAG = BGUtils.getCGTag("DlnaUpldrAct");

    /**
     * Dialog ids for showDialog and dismissDialog; onCreateDialog builds one dialog per id in its
     * switch, and the values 0 to 7 keep each id distinct.
     */
    private static final int UPLOAD_PROGRESS_KEY = 0;

    private static final int UPLOAD_QUEUED_KEY = 1;

    private static final int UPLOAD_COMPLETE_KEY = 2;

    private static final int UPLOAD_FAILED_KEY = 3;

    private static final int WIFI_LOST_KEY = 4;

    private static final int SDCARD_REM_KEY = 5;

    private static final int SDC_FULL_KEY = 6;

    private static final int SDC_BUSY_KEY = 7;

    /**
     * Summary codes the service passes to progressUpdate, reused as Message.what values on
     * myHandler; they do not clash with SET_PROGRESS and HANDLE_ERROR (0 and 1), so all share one
     * what space.
     */
    private static final int UPLOAD_STARTED = 117;

    private static final int UPLOAD_QUEUED = 118;

    private static final int UPLOAD_COMPLETED = 119;

    private static final int UPLOAD_CANCELLED = 120;

    /**
     * Transfer modes, also returned by the service's getTransferMode: SINGLE labels and sizes by
     * one object's title and size, MULTIPLE by an item count.
     */
    private static final int SINGLE = 0;

    private static final int MULTIPLE = 1;

    /**
     * Message.what values posted by setProgress and sendErrorReport; they equal some dialog ids
     * numerically, but only myHandler reads them, so the two spaces never meet.
     */
    private static final int SET_PROGRESS = 0;

    private static final int HANDLE_ERROR = 1;

    /**
     * Posted only by onServiceConnected when the queue is empty, never by the callback; the
     * handler then finishes the activity.
     */
    private static final int UPLOAD_FAILED = 121;

    /**
     * Binder proxy to the uploader service; null until onServiceConnected and again after
     * onServiceDisconnected. Dialog buttons and the handler call it directly.
     */
    public IDlnaUploader mDLNADfService = null;

    /**
     * Set once bindService succeeds or a connection arrives; prepareForFinish and
     * onServiceDisconnected unbind only while it is set, and onServiceDisconnected clears it so
     * onDestroy does not unbind a second time.
     */
    private boolean mDLNAServiceIsBound;

    /**
     * Set when a Wi-Fi-lost broadcast arrives while the failure dialog is showing; that dialog's
     * cancel listener then broadcasts a disconnect before finishing.
     */
    private boolean isWifiLost = false;

    private boolean rescan = false;

    /**
     * Marks that the viewed batch has failed; displayDialog checks it first, so a failure wins
     * over the queued and progress views.
     */
    private boolean batchFailed = false;

    private String failedReason = "";

    private ProgressBar mProgress;

    private TextView mPrompt;

    private TextView mTransferSize;

    private String mTitle;

    /**
     * Server name, current object title, mode and size come from the service in updateUploadInfo
     * and survive recreation through the saved state; the progress, complete and cancel texts are
     * built from them.
     */
    private String mServerName;

    /**
     * Explicit start intent for the upload service, rebuilt on every onStart so extras from an
     * earlier pass are not carried over.
     */
    private Intent uploadIntent;

    private String mUploadTitle;

    private String mCurrentWifiNetwork = "";

    private LayoutInflater inflater;

    /**
     * Inflated in onCreate on the live-connection path only; the progress dialog uses it as
     * content and looks up its prompt, bar and size views inside it.
     */
    private View layout;

    Resources res;

    /**
     * Batch the service reports as running; -1 until onServiceConnected or an UPLOAD_STARTED or
     * SET_PROGRESS message sets it. displayDialog compares it with currentNotificationBatch.
     */
    private int currentBatch = -1;

    /**
     * Batch this screen was opened for, from the Batch extra; -1 means the screen was opened to
     * start an upload, and then the handler takes messages for any batch instead of filtering by
     * this one.
     */
    private int currentNotificationBatch = -1;

    /**
     * Count from the upload-complete broadcast; the complete dialog treats 0 as not reported and
     * uses mSize instead.
     */
    private int successfulUploadCount = 0;

    /**
     * Text of the failure dialog, from the launching intent, onNewIntent or the latest error
     * report.
     */
    private String errorMessage;

    /**
     * SINGLE or MULTIPLE; onStart picks it from the launch extras, then restored state and the
     * service's transfer mode in updateUploadInfo overwrite it.
     */
    int mMode;

    /**
     * Object size in SINGLE mode or item count in MULTIPLE mode, as read in updateUploadInfo.
     */
    int mSize;

    /**
     * From the Playing extra; when set, onDestroy reopens the playback viewer.
     */
    boolean mPlayMode;

    /**
     * Starting value for the progress bar, whose maximum is 100, from the Progress extra when the
     * screen is opened for an existing batch.
     */
    private int progress = 0;

    /**
     * Most recently created instance; the static callback posts to its handler, so an older
     * instance stops receiving callback messages once a newer one runs onCreate.
     */
    private static DlnaUploaderActivity mDlnaUploaderActivity;

    /**
     * The pattern @@@## prints at least three and at most five significant digits: 2500 / 1000.0
     * gives 2.50, and 1234567 / 1000.0 gives 1234.6.
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("@@@##");

    /**
     * Registered in onCreate and unregistered in onDestroy, so the stop action ends the screen
     * even while it is stopped, unlike mReceiver, which listens only between onStart and onStop.
     */
    private BroadcastReceiver mDlnaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.motorola.Dlna.dlnastop"))
            {
                DlnaUploaderActivity.this.finish();
            }

        }
    };

    /**
     * Handles service and storage broadcasts; each action finishes the screen, records a count or
     * replaces the visible dialog.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A disconnect request stops the whole upload on the service before closing; the proxy
            // is null if the service never connected or was lost, so the call is skipped then.
            if (action.equals("com.motorola.blur.gallery.dlna.DISCONNECT")){
                try {
                    if (mDLNADfService != null)
                        mDLNADfService.stopUpload();
                } catch (RemoteException e) {
                }
                DlnaUploaderActivity.this.finish();
            } else if (action.equals("com.motorola.dlna.service.uploadcomplete")) {
                // Only stored here; the complete dialog reads it when the completion message
                // arrives.
                successfulUploadCount = intent.getIntExtra("SuccessfulCount", 0);
            } else if (action.equals("com.android.music.dlna.wifilost")) {
                showDialog(WIFI_LOST_KEY);
            }
            else if (action.equals("com.android.music.dlna.srvlost"))
            {
                DlnaUploaderActivity.this.finish();
            }
            else if (action.equals("com.android.music.dlna.sdcardremoved"))
            {
                Logger.i("Alex - Activity", "SD Card removed");
                showDialog(SDCARD_REM_KEY);
            }
            else if(action.equals("com.android.music.dlna.sdcfull"))
            {
                Logger.i("Alex - Activity","SDC Full");
                // dismissDialog throws when the id was never shown, so each dismiss has its own
                // try; one missing dialog must not keep the others from being dismissed or the new
                // one from showing.
                try {
                    dismissDialog(UPLOAD_PROGRESS_KEY);
                }
                catch(Exception ex)
                {

                }
                try {
                    dismissDialog(UPLOAD_FAILED_KEY);
                }
                catch(Exception ex)
                {

                }


                showDialog(SDC_FULL_KEY);
            }
            else if(action.equals("com.android.music.dlna.sdcsharedunmounted"))
            {
                // Same clearing as the full case, plus the full dialog itself, so only the busy
                // dialog is left.
                Logger.i("Alex - Activity","SDC Busy");
                try {
                    dismissDialog(UPLOAD_PROGRESS_KEY);
                }
                catch(Exception ex)
                {

                }
                try {
                    dismissDialog(UPLOAD_FAILED_KEY);
                }
                catch(Exception ex)
                {

                }
                try
                {
                    dismissDialog(SDC_FULL_KEY);
                }
                catch(Exception ex)
                {
                }

                showDialog(SDC_BUSY_KEY);

            }
        }
    };


    /**
     * Kept so onCreateDialog can see which error dialogs are on screen before building another.
     */
    private AlertDialog mWifiAlert;

    private AlertDialog mFailedKey;

    private AlertDialog mSdcRmKey;

    private AlertDialog mSdcFull;

    private AlertDialog mSdcBusy;

    /**
     * One static stub shared by every instance; each method only packs its arguments into a
     * Message for the current instance's myHandler, so UI work runs on that handler's thread and
     * not on the thread the service calls in on.
     */
    public static IDlnaUploadCallback mCallback = new IDlnaUploadCallback.Stub() {

        @Override
        public void progressUpdate(int SummaryMsg, int batchNo)
                throws RemoteException {

            // Codes other than these four are ignored; the batch number travels in arg1 so the
            // handler can filter by batch.
            switch (SummaryMsg) {

                case UPLOAD_STARTED:
                    // Relies on onCreate having set mDlnaUploaderActivity, which always happens
                    // before the callback is registered.
                    Message msg1 = mDlnaUploaderActivity.myHandler
                            .obtainMessage();
                    msg1.what = UPLOAD_STARTED;
                    if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                        Logger.i(TAG, "handleMessage ", batchNo);
                    }
                    msg1.arg1 = batchNo;
                    msg1.sendToTarget();
                    break;

                case UPLOAD_QUEUED:
                    Message msg2 = mDlnaUploaderActivity.myHandler
                            .obtainMessage();
                    msg2.what = UPLOAD_QUEUED;
                    if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                        Logger.i(TAG, "queued ", batchNo);
                    }
                    msg2.arg1 = batchNo;
                    msg2.sendToTarget();
                    break;

                case UPLOAD_COMPLETED:
                    Message msg3 = mDlnaUploaderActivity.myHandler
                            .obtainMessage();
                    msg3.what = UPLOAD_COMPLETED;
                    msg3.arg1 = batchNo;
                    msg3.sendToTarget();
                    break;

                case UPLOAD_CANCELLED:
                    Message msg4 = mDlnaUploaderActivity.myHandler
                            .obtainMessage();
                    msg4.what = UPLOAD_CANCELLED;
                    msg4.arg1 = batchNo;
                    msg4.sendToTarget();
                    break;
            }
        }

        @Override
        public void setProgress(int completed, int size, int batchNo)
                throws RemoteException {
            Message msg = mDlnaUploaderActivity.myHandler.obtainMessage();
            Bundle myBundle = new Bundle();
            // Progress and size go in a Bundle because arg1 already carries the batch number.
            msg.what = SET_PROGRESS;
            msg.arg1 = batchNo;
            myBundle.putInt("Progress", completed);
            myBundle.putInt("Size", size);
            msg.setData(myBundle);
            msg.sendToTarget();

        }

        @Override
        public void sendErrorReport(String warningMsg, int uploadBatch) {

            Message msg = mDlnaUploaderActivity.myHandler.obtainMessage();
            msg.what = HANDLE_ERROR;
            // The warning text travels in obj; the handler shows it as a toast and as the failure
            // dialog's message.
            msg.obj = warningMsg;
            msg.arg1 = uploadBatch;
            msg.sendToTarget();

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Published first so the static callback targets this instance from now on.
        mDlnaUploaderActivity = this;
        super.onCreate(savedInstanceState);
        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
            Logger.d(TAG, "entered onCreate");
        }
        // Three early exits, each showing a toast, opening the dashboard and finishing: Wi-Fi not
        // enabled, no connection info, or a supplicant state that isLiveConnection rejects.
        // Finishing inside onCreate skips onStart, so nothing is started or bound, and
        // mDlnaReceiver stays unregistered, which onDestroy tolerates.
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

            WifiInfo wfInfo = wm.getConnectionInfo();
            if (wfInfo != null) {

                NetworkInfo.DetailedState detailState = WifiInfo
                        .getDetailedStateOf(wfInfo.getSupplicantState());

                if (isLiveConnection(detailState)) {

                    inflater = (LayoutInflater) getApplicationContext()
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    // Only this live-connection path sets layout and goes on to onStart, and so to
                    // the dialogs that use it.
                    layout = inflater.inflate(R.layout.custom_transfer_dialog,
                            (ViewGroup) findViewById(R.id.transfer_layout_root));

                    IntentFilter f = new IntentFilter();
                    f.addAction("com.motorola.Dlna.dlnastop");
                    registerReceiver(mDlnaReceiver, f);

                } else// nwk not connected
                {
                    String message = getString(R.string.nwnotalive_prompt);
                    Toast.makeText(getApplicationContext(), message,
                            Toast.LENGTH_SHORT).show();
                    Intent newIntent = new Intent(this, Dashboard.class);
                    startActivity(newIntent);
                    finish();

                }

            } else// nwk not connected
            {
                String message = getString(R.string.nwnotavailable_prompt);
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_SHORT).show();
                Intent newIntent = new Intent(this, Dashboard.class);
                startActivity(newIntent);
                finish();
            }

        } else// wifi is not on
        {
            String message = getString(R.string.wifioff);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                    .show();
            Intent newIntent = new Intent(this, Dashboard.class);
            startActivity(newIntent);
            finish();

        }

    }

    @Override
    public void onStart() {

        super.onStart();

        // The Viewer extra separates launches that start a new upload (false or absent) from
        // launches that only show an existing batch (true).
        uploadIntent = DlnaUtil.explicit(DlnaUploaderActivity.this, new Intent("com.motorola.Dlna.service.REMOTE_UPLOAD_SERVICE"));
        if (getIntent().getExtras() != null && !getIntent().getBooleanExtra("Viewer",false)) {

            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                Logger.i(TAG, "in onStart()");
            }
            mTitle = getIntent().getStringExtra("Title");
			String urlRecvd = getIntent().getStringExtra("URL");
			// Three start paths: online with a URL sends that URL; online without a URL sends a
			// URI list in MULTIPLE mode; otherwise a one-entry List selects SINGLE and anything
			// else the URI list in MULTIPLE. Nothing is started when neither List nor Array_URI
			// has entries.
			if(getIntent().getBooleanExtra("Online",false) && !StringUtils.isEmpty(urlRecvd))
			{
				// Online with a URL: the service gets the URL together with the remote-content and
				// online flags.
				uploadIntent.putExtra("Gallery", true);
				uploadIntent.putExtra("TransferMode", mMode);
				uploadIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
                uploadIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
                uploadIntent.putExtra("NotificationIntent",
                        "com.motorola.Dlna.service.DLNA_UPLOAD_NOTIFIER");
				uploadIntent.putExtra("URL", getIntent().getStringExtra("URL"));
				uploadIntent.putExtra("RemoteContent", getIntent().getBooleanExtra("RemoteContent", false));
				uploadIntent.putExtra("Online", getIntent().getBooleanExtra("Online",false));
				mTitle = getIntent().getStringExtra("Title");
				
				startService(uploadIntent);
			}
			else
			{
				if(getIntent().getBooleanExtra("Online",false) && StringUtils.isEmpty(urlRecvd))
				{
					// Online without a URL: MULTIPLE mode is forced and the URI list goes to the
					// service in place of a URL.
					uploadIntent.putExtra("Gallery", true);
					uploadIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
	                uploadIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
	                uploadIntent.putExtra("NotificationIntent",
	                        "com.motorola.Dlna.service.DLNA_UPLOAD_NOTIFIER");
					uploadIntent.putExtra("Title", getIntent().getStringExtra("Title"));
					uploadIntent.putExtra("RemoteContent", getIntent().getBooleanExtra("RemoteContent",false));
					uploadIntent.putExtra("Online", getIntent().getBooleanExtra("Online",false));
                    mMode =  MULTIPLE;
                    uploadIntent.putExtra("TransferMode", mMode);
                    uploadIntent.putExtra("Array_URI", getIntent().getStringArrayListExtra("Array_URI"));

					if(Logger.isLoggable(TAG, Log.DEBUG))
					{
						Logger.i(TAG, "RECIVED Array_Title ",getIntent().getStringArrayListExtra("Array_Title"));
					}
					startService(uploadIntent);
				}
				else
				{
					int[] list = getIntent().getIntArrayExtra("List");
					ArrayList<String> lsUri = getIntent().getStringArrayListExtra("Array_URI");
					// Example: List {42} gives SINGLE with that list; a null List with three URIs
					// gives MULTIPLE with the URIs and Gallery set.
					if(( list != null && list.length > 0) || (lsUri != null && !lsUri.isEmpty())){
						mPlayMode = getIntent().getBooleanExtra("Playing", false);
						if (list != null && list.length == 1) {
							
							if (Logger.isLoggable(TAG,  Log.DEBUG)) {
								Logger.i(TAG,
										"in onStart() list length is 1");
							}
							
							if (Logger.isLoggable(TAG,  Log.DEBUG)) {
								Logger.i(TAG, "Recvd Title is =", getIntent().getStringExtra("Title"));
							}
		
							mMode =  SINGLE;
					
							uploadIntent.putExtra("List", list);
							mTitle = getIntent().getStringExtra("Title");
						}
						else{
							if (Logger.isLoggable(TAG,  Log.DEBUG)) {
								Logger.i(TAG,
										"in onStart() list length Multiple=",lsUri.size());
							}
							
							mMode =  MULTIPLE;
							uploadIntent.putExtra("Array_URI", lsUri);
							uploadIntent.putExtra("Gallery", true);
						}
						// Title, mode, parent, play-on type and notifier action are added for both
						// modes before the single startService call.
						uploadIntent.putExtra("Title", getIntent().getStringExtra("Title"));
						uploadIntent.putExtra("TransferMode", mMode);
						uploadIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
		                uploadIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
		                uploadIntent.putExtra("NotificationIntent", "com.motorola.Dlna.service.DLNA_UPLOAD_NOTIFIER");
						
						startService(uploadIntent);
					}
				}
			}
        }
        else if(getIntent().getExtras()!= null)
        {
        	if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                Logger.i(TAG,
                        "in onStart() list length is not 1");
            }
        	
            // Opened for an existing batch: no upload is started; batch, title, failure flag,
            // message and starting progress are kept for displayDialog and the handler's batch
            // filters.
            currentNotificationBatch = getIntent().getIntExtra("Batch", -1);
            mTitle = getIntent().getStringExtra("Title");
            batchFailed = getIntent().getBooleanExtra("Failed", false);
            errorMessage = getIntent().getStringExtra("ErrorMessage");
            progress = getIntent().getIntExtra("Progress", 0);
            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                Logger.d(TAG, "Title...", getIntent()
                    .getStringExtra("Title"), " ", currentNotificationBatch);
            }
        }
        // Binds through the application context to match every unbind call; the |= keeps the flag
        // true if an earlier bind had set it and this call returns false.
        mDLNAServiceIsBound |= getApplicationContext().bindService(
                DlnaUtil.explicit(DlnaUploaderActivity.this, new Intent(IDlnaUploader.class.getName())), this,
                BIND_AUTO_CREATE);

        // Registered here and unregistered in onStop, so these broadcasts are handled only while
        // the screen is started.
        IntentFilter f = new IntentFilter();
        f.addAction("com.motorola.dlna.service.uploadcomplete");
        f.addAction("com.android.music.dlna.wifilost");
        f.addAction("com.android.music.dlna.srvlost");
        f.addAction("com.android.music.dlna.sdcardremoved");
        f.addAction("com.android.music.dlna.sdcfull");
        f.addAction("com.android.music.dlna.sdcsharedunmounted");
        f.addAction("com.motorola.blur.gallery.dlna.DISCONNECT");

        registerReceiver(mReceiver, f);

    }


    @Override
    public void onStop() {
        // Pairs with the registration at the end of onStart; the callback and the binding stay
        // until onDestroy.
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    /**
     * Runs once the bind completes: wraps the binder, registers the callback, reads the service
     * state, then decides what to show.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
        }
        mDLNADfService = IDlnaUploader.Stub.asInterface(service);
        try {
            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                Logger.d(TAG, "calling Register call Back");
            }
            mDLNAServiceIsBound = true;
            // The callback is registered before the state is read, and updateUploadInfo fills
            // server, title, mode and size before any dialog or message that reads them.
            mDLNADfService.registerCallBack(mCallback);
            updateUploadInfo();
            currentBatch = mDLNADfService.getCurrentBatch();
            int qSize = mDLNADfService.getQueueSize();
            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                Logger.d(TAG, "CurrentBatch...",currentBatch);
            }
            // Opened for a batch: displayDialog chooses. Otherwise the queue size decides: 1 means
            // this request is the running batch and posts UPLOAD_STARTED with it; more than 1
            // posts UPLOAD_QUEUED with the size in arg1; 0 posts UPLOAD_FAILED, which finishes; a
            // negative size posts nothing.
            if (currentNotificationBatch != -1)
                displayDialog();
            else {
                if (qSize == 1) {
                    Message msg1 = myHandler.obtainMessage();
                    msg1.what = UPLOAD_STARTED;
                    if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                        Logger.i(TAG, "handleMessage ", currentBatch);
                    }
                    msg1.arg1 = currentBatch;
                    msg1.sendToTarget();
                } else if (qSize > 1) {
                    Message msg1 = myHandler.obtainMessage();
                    msg1.what = UPLOAD_QUEUED;
                    msg1.arg1 = qSize;
                    msg1.sendToTarget();

                } else if (qSize == 0) {
                    Message msg1 = myHandler.obtainMessage();
                    msg1.what = UPLOAD_FAILED;
                    if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                        Logger.i(TAG, "handleq ", qSize);
                    }
                    msg1.arg1 = qSize;
                    msg1.sendToTarget();
                }
            }

        } catch (RemoteException e) {
            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
            }
            // Any remote failure during setup closes the screen.
            finish();
        }

    }
    /**
     * Saves the service-derived labels so a recreated instance can build its texts before the
     * service reconnects; onRestoreInstanceState runs after onStart and so overrides the mode
     * onStart picked.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       outState.putString("SERVER_NAME", mServerName);
       outState.putString("UPLOAD_TITLE", mUploadTitle);
       outState.putInt("MODE", mMode);
       outState.putInt("SIZE", mSize);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
    super.onRestoreInstanceState(savedInstanceState);
      mServerName = savedInstanceState.getString("SERVER_NAME");
      mUploadTitle = savedInstanceState.getString("UPLOAD_TITLE");
      // Missing keys default to 0, which means SINGLE mode and zero size.
      mMode = savedInstanceState.getInt("MODE", 0);
      mSize = savedInstanceState.getInt("SIZE", 0);
    }
    /**
     * Called when the connection drops, not on a normal unbind; the binding is released and the
     * flag cleared so prepareForFinish will not unbind again, then the screen closes with a toast.
     */
    public void onServiceDisconnected(ComponentName className) {
        mDLNADfService = null;
        if (mDLNAServiceIsBound)
            getApplicationContext().unbindService(this);
        mDLNAServiceIsBound = false;
        Toast.makeText(this, "Exception while uploading", Toast.LENGTH_LONG)
                .show();
        finish();
    }

    /**
     * Needs a connected service; called from onServiceConnected and on UPLOAD_STARTED. In SINGLE
     * mode mSize becomes the object's size, otherwise the list's item count. A RemoteException
     * leaves every field not yet read at its old value.
     */
    private void updateUploadInfo(){
        try {

                mServerName = mDLNADfService.getServerName();
                if(Logger.isLoggable(TAG,  Log.DEBUG))
                {
                       Logger.d(TAG, "updateuploadinfo:: mservername:: ", mServerName);
                }
                mUploadTitle = mDLNADfService
                            .getCurrentObjectTitle();
                mMode = mDLNADfService.getTransferMode();
                if (mMode == SINGLE) {

                  mSize = mDLNADfService.getObjectSize();
                }
                else {
                      mSize = mDLNADfService.getObjectListCount();
                      }

        } catch (RemoteException e) {
            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
            }
        }
    }
    /**
     * Picks one dialog from the failure flag and the two batches. Examples: batchFailed true gives
     * the failure dialog; viewing batch 5 while 3 runs gives the queued dialog; viewing 3 while 3
     * runs gives progress; currentBatch -1 with no failure falls through to the failure dialog.
     */
    private void displayDialog() {

        if (batchFailed)
            showDialog(UPLOAD_FAILED_KEY);
        else if ((currentNotificationBatch != -1) && (currentNotificationBatch != currentBatch)
                && (currentBatch != -1))
            showDialog(UPLOAD_QUEUED_KEY);
        else if ((currentBatch != -1) && !batchFailed)
            showDialog(UPLOAD_PROGRESS_KEY);
        else
        {
            showDialog(UPLOAD_FAILED_KEY);
        }
    }

    /**
     * DISCONNECTED, FAILED, IDLE and SCANNING are rejected; every other detailed state, including
     * in-progress ones such as CONNECTING or OBTAINING_IPADDR, counts as live.
     */
    private boolean isLiveConnection(NetworkInfo.DetailedState state) {
       if (Logger.isLoggable(TAG,   Log.DEBUG)) {
           Logger.i(TAG, "isLiveConnection");
       }
       if (state == NetworkInfo.DetailedState.DISCONNECTED
               || state == NetworkInfo.DetailedState.FAILED
               || state == NetworkInfo.DetailedState.IDLE
               || state == NetworkInfo.DetailedState.SCANNING)
           return false;
       else
           return true;
    }

    /**
     * Updates the viewed batch for an intent delivered to this existing instance. Unlike onStart,
     * an absent Batch reads as 0 rather than -1, and setIntent is not called, so getIntent() and
     * its CurrentSize and Index extras still come from the first launch.
     */
    public void onNewIntent(Intent newIntent) {

        super.onNewIntent(newIntent);
        Bundle extras = newIntent.getExtras();
        if (extras != null) {
            mTitle = extras.getString("Title");
            currentNotificationBatch = extras.getInt("Batch");
            batchFailed = newIntent.getBooleanExtra("Failed", false);
            errorMessage = newIntent.getStringExtra("ErrorMessage");
        }
        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
            Logger.d(TAG, "onNewIntent ", mTitle, " ", currentNotificationBatch);
        }
    }

    /**
     * The callback is unregistered only while both bound and connected, and only by the instance
     * the static callback posts to, since every instance registers the same object. Unbinding uses
     * the application context to match bindService.
     */
    protected void prepareForFinish() {
       if (mDLNAServiceIsBound) {
           if (mDLNADfService != null && mDlnaUploaderActivity == this) {
               try {
                   mDLNADfService
                           .unregisterCallBack(mCallback);
               }catch (RemoteException e) {
                   e.printStackTrace();
               }
           }
           getApplicationContext().unbindService(this);
       }
   }

    /**
     * Drops the callback and binding, sets the result, then unregisters mDlnaReceiver; the catch
     * covers the early-exit path of onCreate, which never registered it.
     */
    @Override
    public void onDestroy() {
        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
        }
        prepareForFinish();
        setResult(DlnaUtil.UPLOAD_RESULT_OK);
        try {
            unregisterReceiver(mDlnaReceiver);
        } catch (IllegalArgumentException e) {
        }
        // When the launch came from playback, the playback viewer is brought back, and CLEAR_TOP
        // clears activities above an existing viewer instance.
        if (mPlayMode) {


            if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                Logger.i(TAG, "in Onbackpressed");
            }
            Intent intent = new Intent("com.android.music.DLNA_PLAYBACK_VIEWER")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);


        }
        super.onDestroy();
    }

    /**
     * Managed dialogs: this runs only on the first showDialog for an id, and later shows reuse the
     * result, so texts set here are a snapshot; the handler updates the progress views afterwards.
     * A case that breaks before building returns null, which shows nothing and caches nothing, so
     * a later showDialog for that id comes here again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
        }
        Dialog dialog = null;
        switch (id) {
            case UPLOAD_PROGRESS_KEY:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setCancelable(true);
                builder1.setTitle(getString(R.string.upload_progress_dialog));
                builder1.setView(layout);
                mPrompt = (TextView) layout
                        .findViewById(R.id.transfer_message);

                // MULTIPLE example with mSize 3: the prompt is 3, a space, then to_string filled
                // with transfer_items and the server name; mSize 1 uses transfer_item.
                if (mMode == SINGLE)
                    mPrompt.setText(getString(R.string.to_string ,
                            mUploadTitle, mServerName));
                else {
                    if (mSize == 1)
                        mPrompt.setText(mSize
                                + " "
                                + getString(R.string.to_string ,
                                        getString(R.string.transfer_item),
                                        mServerName));
                    else
                        mPrompt.setText(mSize
                                + " "
                                + getString(R.string.to_string ,
                                        getString(R.string.transfer_items),
                                        mServerName));
                }
                mProgress = (ProgressBar) layout
                        .findViewById(R.id.transfer_progressbar);

                mProgress.setMax(100);
                mProgress.setProgress(progress);
                mTransferSize = (TextView) layout
                        .findViewById(R.id.transfer_size);

                // SINGLE shows done against total from CurrentSize and mSize, each divided by 1000
                // and formatted, e.g. 1500 and 3000 give 1.50 and 3.00, each followed by
                // mega_byte. MULTIPLE uses the Index extra: 0 or 1 shows item_one with mSize, 4
                // shows 4, of_string, then mSize.
                if (mMode == SINGLE) {
                    int rSize = getIntent().getIntExtra("CurrentSize", 0);
                    mTransferSize.setText(mDecimalFormat.format(rSize / 1000.0) + getString(R.string.mega_byte)
                            + " " + getString(R.string.of_string) + " "
                            + mDecimalFormat.format(mSize / 1000.0) + getString(R.string.mega_byte) );
                }
                else {
                    int index = getIntent().getIntExtra("Index", 0);
                    if (index == 0 || index == 1)
                        mTransferSize.setText(getString(R.string.item_one, mSize));
                    else
                        mTransferSize.setText(index + " "
                                + getString(R.string.of_string) + " " + mSize);
                }

                // Cancel asks the service to cancel the running batch and shows a toast; cancel()
                // then fires mOnCancelListener, which finishes the screen. A RemoteException is
                // swallowed so the screen still closes.
                builder1.setNegativeButton(getString(R.string.alert_dialog_cancel) ,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                try {
                                    mDLNADfService.cancelUpload( currentBatch);
                                } catch (RemoteException e) {
                                }
                                displayCancelUpload();
                                dialog.cancel();
                            }
                        }

                );
                builder1.setOnCancelListener(mOnCancelListener);
                builder1.setOnKeyListener(DlnaUtil.mOnKeyListener);
                dialog = builder1.create();
                break;
            // Offers removal of the viewed batch, currentNotificationBatch, not of the one
            // running.
            case UPLOAD_QUEUED_KEY:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                TextView tv = new TextView(this);
                tv.setText(getString(R.string.toast_uploadqueued,
                        mTitle));
                builder2.setCancelable(true);
                builder2.setTitle(getString(R.string.upload_queued_dialog));
                tv.setPadding(10, 5, 10, 5);
                tv.setTextSize(16.0f);
                builder2.setView(tv);
                builder2.setPositiveButton(getString(R.string.alert_dialog_remove) ,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    mDLNADfService.removeFromQueue( currentNotificationBatch);
                                } catch (RemoteException e) {

                                }
                                dialog.cancel();
                            }
                        });

                builder2.setOnCancelListener(mOnCancelListener);
                builder2.setOnKeyListener(DlnaUtil.mOnKeyListener);

                dialog = builder2.create();
                break;
            case UPLOAD_COMPLETE_KEY:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
                TextView tv1 = new TextView(this);

                if (mMode == SINGLE)
                    tv1.setText(getString(R.string.uploaded_to_string,
                            mUploadTitle, mServerName));
                else {
                    // A count of 0 means no upload-complete broadcast supplied one, so the batch
                    // size stands in; 1 or less picks the singular label.
                    if (successfulUploadCount == 0)
                        successfulUploadCount = mSize;
                    if (successfulUploadCount <= 1)
                        tv1.setText(successfulUploadCount
                                + " "
                                + getString(R.string.uploaded_to_string,
                                        getString(R.string.transfer_item),
                                        mServerName));
                    else
                        tv1.setText(successfulUploadCount
                                + " "
                                + getString(R.string.uploaded_to_string,
                                        getString(R.string.transfer_items),
                                        mServerName));
                }

                builder3.setCancelable(true);
                builder3.setTitle(getString(R.string.upload_completed_dialog));
                tv1.setPadding(10, 5, 10, 5);
                tv1.setTextSize(16.0f);
                builder3.setView(tv1);
                builder3.setNeutralButton(getString(R.string.alert_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder3.setOnCancelListener(mOnCancelListener);
                builder3.setOnKeyListener(DlnaUtil.mOnKeyListener);

                dialog = builder3.create();
                break;

            case UPLOAD_FAILED_KEY:


                if(mWifiAlert != null && mWifiAlert.isShowing() && mSdcFull !=null && mSdcFull.isShowing()) break;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(errorMessage);
                builder.setCancelable(true);
                builder.setTitle(mTitle);
                builder.setNeutralButton(getString(R.string.alert_dialog_ok) , new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();

                    }
                });
                // Cancelling the failure dialog always finishes; if a Wi-Fi-lost broadcast came
                // while it was up, it first broadcasts the disconnect that mReceiver turns into
                // stopUpload.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        if(isWifiLost)
                            sendBroadcast(new Intent(
								"com.motorola.blur.gallery.dlna.DISCONNECT"));
                        DlnaUploaderActivity.this.finish();
                    }
                });
                builder.setOnKeyListener(DlnaUtil.mOnKeyListener);
                mFailedKey = builder.create();
                dialog = mFailedKey;

                break;

            case WIFI_LOST_KEY:


                // With the failure dialog up, no second dialog is built; isWifiLost defers the
                // disconnect until that dialog is cancelled.
                if(mFailedKey != null && mFailedKey.isShowing()){
                    isWifiLost = true;
                    break;
                }
                AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
                builder4.setTitle(getString(R.string.connection_error_title))
                        .setMessage(getString(R.string.dlna_connection_error))
                        .setCancelable(true)
                        .setPositiveButton(
                                getString(R.string.alert_dialog_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {

                                        dialog.dismiss();

                                        // While registered, mReceiver receives this disconnect and
                                        // stops the upload on the service; finish then closes the
                                        // screen.
                                        sendBroadcast(new Intent(
                                                "com.motorola.blur.gallery.dlna.DISCONNECT"));
                                        DlnaUploaderActivity.this.finish();
                                    }
                                })
                        .setOnKeyListener(DlnaUtil.mOnKeyListener)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                            dialog.dismiss();

                                        sendBroadcast(new Intent(
                                                "com.motorola.blur.gallery.dlna.DISCONNECT"));
                                        DlnaUploaderActivity.this.finish();
                                    }
                                });
                mWifiAlert = builder4.create();
                dialog = mWifiAlert;

                break;
                case SDCARD_REM_KEY:


                    // Like the Wi-Fi case, storage dialogs are not stacked over a visible failure
                    // dialog.
                    if(mFailedKey != null && mFailedKey.isShowing()){

                        break;
                    }
                    AlertDialog.Builder builder6 = new AlertDialog.Builder(this);
                    builder6.setTitle(getString(R.string.sdcard_missing_title))
                            .setMessage(getString(R.string.sdcard_missing_title))
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.alert_dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {

                                            dialog.dismiss();


                                            DlnaUploaderActivity.this.finish();
                                        }
                                    })
                            .setOnCancelListener(mOnCancelListener)

                            .setOnKeyListener(DlnaUtil.mOnKeyListener);
                    mSdcRmKey = builder6.create();
                    dialog = mSdcRmKey;

                    break;
                case SDC_FULL_KEY:


                    if(mFailedKey != null && mFailedKey.isShowing()){

                        break;
                    }
                    AlertDialog.Builder builder7 = new AlertDialog.Builder(this);
                    builder7.setTitle(getString(R.string.sdcard_missing_title))
                            .setMessage(getString(R.string.sdcard_missing_title))
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.alert_dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {

                                            dialog.dismiss();

                                            DlnaUploaderActivity.this.finish();
                                        }
                                    })
                            .setOnCancelListener(mOnCancelListener)

                            .setOnKeyListener(DlnaUtil.mOnKeyListener);
                    mSdcFull = builder7.create();
                    dialog = mSdcFull;

                    break;
                case SDC_BUSY_KEY:


                    if(mFailedKey != null && mFailedKey.isShowing()){

                        break;
                    }
                    AlertDialog.Builder builder8 = new AlertDialog.Builder(this);
                    builder8.setTitle(getString(R.string.sdcard_busy_title))
                            .setMessage(getString(R.string.sdcard_busy_message))
                            .setCancelable(true)
                            .setPositiveButton(
                                    getString(R.string.alert_dialog_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {

                                            dialog.dismiss();

                                            DlnaUploaderActivity.this.finish();
                                        }
                                    })
                            .setOnCancelListener(mOnCancelListener)

                            .setOnKeyListener(DlnaUtil.mOnKeyListener);
                    mSdcBusy = builder8.create();
                    dialog = mSdcBusy;

                    break;

                    default:
                        break;
        }
        return dialog;

    }

    /**
     * Toast shown by the progress dialog's Cancel button after the cancel request.
     */
    private void displayCancelUpload() {
        String message = getString(R.string.transfer_cancelled) ;
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Created with the activity on the main thread, so each callback message is handled there.
     * SET_PROGRESS, HANDLE_ERROR, UPLOAD_STARTED, UPLOAD_COMPLETED and UPLOAD_CANCELLED are
     * dropped when a batch is being viewed and arg1 names another batch; UPLOAD_QUEUED and
     * UPLOAD_FAILED are not filtered.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SET_PROGRESS:
                    if (currentNotificationBatch != -1) {
                        if (msg.arg1 != currentNotificationBatch)
                            break;
                    }
                    // With a viewed batch, a matching progress message makes it current and reruns
                    // displayDialog, which then shows the progress dialog unless the batch has
                    // failed.
                    if (currentNotificationBatch != -1) {
                        currentBatch = msg.arg1;
                        displayDialog();
                    }

                    // The bar takes Progress directly against its maximum of 100. Size is scaled
                    // like CurrentSize in SINGLE mode, e.g. 1500 against mSize 3000 shows 1.50 and
                    // 3.00 with mega_byte, and shown as a plain count in MULTIPLE mode, e.g. 2,
                    // of_string, then 5.
                    int size = msg.getData().getInt("Size", 0);
                    // These views are null until the progress dialog has been built once; until
                    // then a message only changes state.
                    if (mProgress != null)
                        mProgress.setProgress(msg.getData().getInt("Progress",
                                0));
                    if (mPrompt != null && mMode == SINGLE) {
                        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                            Logger.i(TAG, "handleMessage ", mSize);
                        }
                        mPrompt.setText(getString(R.string.to_string , mUploadTitle, mServerName));
                    } else if (mPrompt != null && mMode == MULTIPLE) {
                        if (mSize == 1)
                            mPrompt.setText(mSize
                                    + " "
                                    + getString(R.string.to_string ,
                                            getString(R.string.transfer_item),
                                            mServerName));
                        else
                            mPrompt.setText(mSize
                                    + " "
                                    + getString(R.string.to_string ,
                                            getString(R.string.transfer_items),
                                            mServerName));
                    }
                    if (mTransferSize != null && mMode == SINGLE)
                        mTransferSize.setText(mDecimalFormat.format(size / 1000.0) +  getString(R.string.mega_byte)
                                + " " + getString(R.string.of_string) + " "
                                + mDecimalFormat.format(mSize / 1000.0) + getString(R.string.mega_byte) );
                    else if (mTransferSize != null && mMode == MULTIPLE)
                        mTransferSize.setText(size + " "
                                + getString(R.string.of_string) + " " + mSize);

                break;

                case HANDLE_ERROR:
                    if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                    }
                    if (currentNotificationBatch != -1) {
                        if (msg.arg1 != currentNotificationBatch)
                            break;
                    }
                    Toast.makeText(getApplicationContext(),
                                (String) msg.obj,
                                Toast.LENGTH_LONG).show();

                    // The progress dialog is dismissed only when the failing batch is the viewed
                    // one; the failure dialog follows either way.
                    if (currentBatch == currentNotificationBatch) {
                        try {
                            dismissDialog(UPLOAD_PROGRESS_KEY);
                        } catch (Exception e) {
                        }
                    }
                    batchFailed = true;
                    errorMessage = (String) msg.obj;
                    // SINGLE mode, or remaining items equal to the batch size, means nothing went
                    // through, e.g. 5 of 5 left; 2 of 5 left gives the partial-complete title. If
                    // the remote call fails, uploadSize stays mSize and the failed title is used.
                    int uploadSize = mSize;
                    try {
                        uploadSize = mDLNADfService.getRemainingItems();
                    } catch (RemoteException e) {
                    }
                    if (mMode == SINGLE || uploadSize == mSize)
                        mTitle = getString(R.string.upload_failed_dialog);
                    else
                        mTitle = getString(R.string.transfer_partial_complete_dialog);
                    // mTitle and errorMessage are read when the failure dialog is first built, so
                    // they are set before this call.
                    showDialog(UPLOAD_FAILED_KEY);

                break;

                case UPLOAD_STARTED:
                    if (Logger.isLoggable(TAG,  Log.DEBUG)) {
                        Logger.i(TAG, "handleMessage ", msg.arg1);
                    }
                    if (currentNotificationBatch != -1) {
                        if (msg.arg1 != currentNotificationBatch)
                            break;
                    }
                    // For the viewed batch a queued dialog gives way, since that batch is now
                    // running.
                    if (msg.arg1 == currentNotificationBatch) {
                        try {
                            dismissDialog(UPLOAD_QUEUED_KEY);
                        } catch (Exception e) {
                        }
                    }

                    currentBatch = msg.arg1;

                    // Labels are refreshed for the newly started batch before the toast reads
                    // them; the screen then closes and leaves the upload to the service.
                    updateUploadInfo();
                    if (mMode == SINGLE)
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_tobeuploaded ,mUploadTitle), Toast.LENGTH_LONG).show();
                    else {
                        if (mSize == 1)
                            Toast.makeText(getApplicationContext(),mSize + " " + getString(R.string.toast_tobeuploaded , getString(R.string.transfer_item)),
                                    Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), mSize+ " "
                                    + getString(R.string.toast_tobeuploaded ,
                                            getString(R.string.transfer_items)),
                                    Toast.LENGTH_LONG).show();
                    }

                    DlnaUploaderActivity.this.finish();


                    break;
                // mTitle is whatever onStart or onNewIntent stored; arg1, a batch or a queue size,
                // is not used here.
                case UPLOAD_QUEUED:
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_uploadqueued ,
                                    mTitle),
                            Toast.LENGTH_LONG).show();

                    DlnaUploaderActivity.this.finish();

                   break;
                case UPLOAD_COMPLETED:
                    if (currentNotificationBatch != -1) {
                        if (msg.arg1 != currentNotificationBatch)
                            break;
                    }


                    // Completion swaps the progress dialog for the complete dialog; the screen
                    // stays until that dialog is dismissed.
                    try {
                        dismissDialog(UPLOAD_PROGRESS_KEY);
                    } catch (Exception e) {
                    }

                    showDialog(UPLOAD_COMPLETE_KEY);

                    break;
                case UPLOAD_CANCELLED:
                    if (currentNotificationBatch != -1) {
                        if (msg.arg1 != currentNotificationBatch)
                            break;
                    }
                    String message = getString(R.string.toast_uploadcancelled);
                    if (mMode == SINGLE)
                        Toast.makeText(getApplicationContext(), getString(R.string.toast_uploadcancelled ,
                                        mUploadTitle),
                                Toast.LENGTH_LONG).show();
                    else {
                        if (mSize == 1)
                            Toast.makeText(getApplicationContext(),mSize
                                            + getString(R.string.toast_uploadcancelled ,
                                                    getString(R.string.transfer_item)),
                                    Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), mSize 
                                            + getString(R.string.toast_uploadcancelled ,
                                                    getString(R.string.transfer_items)),
                                    Toast.LENGTH_LONG).show();
                    }

                    DlnaUploaderActivity.this.finish();


                     break;
                // Reached from onServiceConnected when the queue is empty; there is nothing to
                // show, so the screen closes.
                case  UPLOAD_FAILED:

                    DlnaUploaderActivity.this.finish();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Shared cancel handler for most dialogs: cancelling one ends the whole screen.
     */
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface d) {
            d.dismiss();
            DlnaUploaderActivity.this.finish();
        }

    };

    /**
     * Runs before each showing of a managed dialog; nothing is refreshed here, so shown texts
     * change only through the handler.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        if (Logger.isLoggable(TAG,  Log.DEBUG)) {
        }
        super.onPrepareDialog(id, dialog);

    }
}
