/*
 * Runs one DLNA download request against a remote download service and reports its state through
 * dialogs and toasts, finishing once the outcome has been shown. onCreate lets the screen go on
 * only with a live Wi-Fi link and a usable SD card. onStart either sends a new request to the
 * service with startService or reads batch state from a notification launch, then binds the
 * service and registers mReceiver. onServiceConnected registers mCallback, reads the current batch
 * and queue size, and picks the started, queued or dialog path. Service callbacks arrive off the
 * main thread and are posted to myHandler, which shares currentBatch, currentNotificationBatch,
 * batchFailed, mMode and mSize with the dialog code. onStop and onDestroy undo the registrations
 * and the binding.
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
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.contracts.dlna.service.IDlnaDownloadCallback;
import com.motorola.contracts.dlna.service.IDlnaDownloader;
import com.motorola.motgallery.R;

import java.text.DecimalFormat;

/**
 * The activity is its own ServiceConnection, so the same instance is passed to bindService and to
 * each unbindService call.
 */
public class DlnaDownloaderAdmin extends Activity implements ServiceConnection {
    /*
     * DLNA Download related constants
     */
    private static final int HANDLE_ERROR = 1;

    /**
     * SET_PROGRESS and HANDLE_ERROR are message codes used only inside this class. The DOWNLOAD_*
     * codes are also the status values the service passes to progressUpdate, which reuses them
     * unchanged as Message.what.
     */
    private static final int SET_PROGRESS = 0;

    private static final int DOWNLOAD_STARTED = 113;

    private static final int DOWNLOAD_QUEUED = 114;

    private static final int DOWNLOAD_COMPLETED = 115;

    private static final int DOWNLOAD_CANCELLED = 116;

    /**
     * Dialog ids for showDialog and onCreateDialog. They are a separate namespace from the
     * Message.what codes, so DOWNLOAD_PROGRESS_KEY and SET_PROGRESS can both be 0.
     */
    private static final int DOWNLOAD_PROGRESS_KEY = 0;

    private static final int DOWNLOAD_QUEUED_KEY = 1;

    private static final int DOWNLOAD_COMPLETE_KEY = 2;

    private static final int DOWNLOAD_FAILED_KEY = 3;

    private static final int WIFI_LOST_KEY = 4;

    private static final int SDCARD_REM_KEY = 5;

    private static final int SDC_FULL_KEY = 6;

    private static final int SDC_BUSY_KEY = 7;

    private static final String TAG = "DlnaDownloaderAdmin";

    // Transfer modes
    private static final int MULTIPLE = 1;

    /**
     * Compared with the TransferMode extra and with the service's getTransferMode(). onStart
     * treats any TransferMode other than SINGLE as MULTIPLE.
     */
    private static final int SINGLE = 0;

    // Mode
    int mMode;

    /**
     * When true, the started and queued paths launch the playback viewer before this screen
     * finishes.
     */
    boolean mPlayMode;

    // DLNA service instance
    public IDlnaDownloader mDLNADfService = null;

    // Server Name
    private String mServerName;

    // object title
    private String mDownloadTitle;

    // dialog's progress bar
    private ProgressBar mProgress;

    // dialog's message
    private TextView mPrompt;

    // transfer size
    private TextView mTransferSize;

    // wifi connection status
    private boolean isWifiLost = false;

    // current wifi network connection
    private String mCurrentWifiNetwork = "";

    // current batch being downloaded
    private int currentBatch = -1;

    // current object size or item count
    int mSize;

    /**
     * Holds the intent this activity was started with and is replaced in onNewIntent. onStart
     * reads it, so it is null whenever onCreate left before assigning it.
     */
    private Intent mIntent;

    private LayoutInflater mInflater;

    /**
     * Set from the Failed extra or by HANDLE_ERROR. displayDialog checks it before any other case,
     * so a failed batch always shows the failure dialog.
     */
    private boolean batchFailed = false;

    /**
     * Message body of the failure dialog. It comes from the notification extras or from the
     * service's error report.
     */
    private String errorMessage;

    /**
     * -1 means the screen was opened to start a new request. Any other value is the batch named by
     * a notification, and myHandler then drops messages for other batches.
     */
    private int currentNotificationBatch = -1;

    /**
     * Request sent to the download service by startService. The extras copied into it depend on
     * single or multiple mode.
     */
    private Intent downloadIntent;

    /**
     * Count taken from the downloadcomplete broadcast. Zero makes the completion dialog fall back
     * to mSize.
     */
    private int successfulDownloadCount = 0;

    /**
     * Starting percentage for the progress bar, whose maximum is 100. It is taken from the
     * Progress extra on a notification launch.
     */
    private int progress = 0;

    // Used to format transfer size for dialogs
    private final DecimalFormat mDecimalFormat = new DecimalFormat("@@@##");

    // DLNA dialogs
    private AlertDialog mWifiAlert;

    private AlertDialog mFailedKey;

    private AlertDialog mSdcRmKey;

    private AlertDialog mSdcFull;

    private AlertDialog mSdcBusy;

    /**
     * Inflated once in onCreate and used as the progress dialog's content view. mPrompt, mProgress
     * and mTransferSize are looked up inside it.
     */
    private View layout;

    Resources res;

    /**
     * Text used in the queued toast and dialog. HANDLE_ERROR overwrites it with the failure dialog
     * title, so its meaning depends on which path ran last.
     */
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        // Wi-Fi must be enabled and its connection info present. Both other cases go to
        // handleWifiLost.
        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wfInfo = wm.getConnectionInfo();
            if (wfInfo != null) {
                NetworkInfo.DetailedState detailState = WifiInfo
                        .getDetailedStateOf(wfInfo.getSupplicantState());
                // A link counts as dead when isLiveConnection rejects the supplicant state or the
                // SSID or BSSID is null. An IP address of 0 means no address has been assigned,
                // and it also counts as dead.
                if (!(isLiveConnection(detailState)) || wfInfo.getSSID() == null
                        || wfInfo.getBSSID() == null || wfInfo.getIpAddress() == 0) {
                    String message = getString(R.string.nwnotalive_prompt);
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                            .show();
                    Intent newIntent = new Intent(this, Dashboard.class);
                    startActivity(newIntent);
                    finish();
                } else {
                    mCurrentWifiNetwork = wfInfo.getSSID();
                    mIntent = getIntent();

                    // The inflater is taken from the application context.
                    mInflater = (LayoutInflater) getApplicationContext().
                            getSystemService(LAYOUT_INFLATER_SERVICE);
                    layout = mInflater.inflate(R.layout.custom_transfer_dialog,
                            (ViewGroup) findViewById(R.id.transfer_layout_root));

                    // A mounted card is checked for free space. An unmounted or shared card is
                    // reported as busy. Any other storage state asks the user to insert a card.
                    if (isSdCardPresent()) {
                        try {
                            // The object size in bytes is turned into kilobytes, rounded up by
                            // one. For example, 5,000,000 bytes gives 5000000/1024 = 4882, plus 1
                            // = 4883 KB. With 4096-byte blocks and 1000 free blocks, freeSpace is
                            // 4 * 1000 = 4000 KB, which is less than 4883, so the card is reported
                            // full.
                            long tExpectedSize = getIntent().getIntExtra("ObjectSize", -1);
                            StatFs ext_card = new StatFs(DlnaUtil.DOWNLOADED_FILE_PATH);
                            // A missing ObjectSize of -1 gives -1/1024 = 0 under integer division,
                            // so the check asks for only 1 KB.
                            long sizeInKB = 1 + (tExpectedSize / 1024);
                            long freeSpace = (ext_card.getBlockSize() / 1024)
                                    * ext_card.getAvailableBlocks();
                            // The return is needed because finish() only requests the close.
                            // Without it, mDlnaReceiver would still be registered below.
                            if (freeSpace < sizeInKB) {
                                Toast.makeText(getApplicationContext(), "SD Card Full",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                        } catch (Exception e) {
                            // Do Nothing;
                        }
                    } else if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_UNMOUNTED)
                            || Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_SHARED)) {
                        // MEDIA_SHARED means the card is mounted on a connected computer. Both
                        // this and MEDIA_UNMOUNTED are reported as busy, not as missing.
                        Toast.makeText(getApplicationContext(), "SD Card Busy",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please insert SD Card and retry",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    // In the busy and no-card branches finish() does not return, so this
                    // registration still runs. In the full-card and no-Wi-Fi paths it is skipped,
                    // which is why onDestroy tolerates an unregistered receiver.
                    IntentFilter f = new IntentFilter();
                    f.addAction("com.motorola.Dlna.dlnastop");
                    registerReceiver(mDlnaReceiver, f);
                }
            }
            else {
                handleWifiLost();
            }
        } else {
            handleWifiLost();
        }
    }

    /**
     * Shared exit for the Wi-Fi-off case and the missing-connection-info case. It sends the user
     * back to the Dashboard instead of just closing.
     */
    private void handleWifiLost() {
        String message = getString(R.string.wifioff);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
        Intent newIntent = new Intent(this, Dashboard.class);
        startActivity(newIntent);
        finish();
    }

    /** Finish when DLNA is stopped **/
    private BroadcastReceiver mDlnaReceiver = new BroadcastReceiver() {

        // Registered in onCreate and unregistered in onDestroy. The stop action therefore closes
        // the screen even while it is stopped, unlike mReceiver.
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (action.equals("com.motorola.Dlna.dlnastop")) {
                finish();
            }
        }
    };

    /**
     * Only MEDIA_MOUNTED counts as present. A read-only or shared card does not.
     */
    public boolean isSdCardPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public boolean isSdCardShared() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
    }

    /**
     * Runs on every start, so a restart sends the request again unless the launch intent has the
     * Viewer flag or has no extras.
     */
    @Override
    public void onStart() {

        super.onStart();
        // DlnaUtil.explicit turns the action intent into one the service can receive. The same is
        // done for the bind intent below.
        downloadIntent = DlnaUtil.explicit(DlnaDownloaderAdmin.this, new Intent(
                "com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE"));

        Log.d(TAG, "onStart:: mTitle=" + mTitle);
        Log.d(TAG, "onStart:: Viewer=" + mIntent.getBooleanExtra("Viewer", false));
        // A launch with extras and without Viewer is a new request to forward to the service.
        // Otherwise, non-null extras describe an existing batch opened from a notification.
        if (getIntent().getExtras() != null &&
                !getIntent().getBooleanExtra("Viewer", false)) {

            // A single transfer forwards the object's id, URL and byte size.
            if (getIntent().getIntExtra("TransferMode", SINGLE) == SINGLE) {
                mMode = SINGLE;
                mPlayMode = getIntent().getBooleanExtra("Playing", false);
                mTitle = getIntent().getStringExtra("Title");
                downloadIntent.putExtra("TransferMode", mMode);
                downloadIntent.putExtra("Title", mTitle);
                downloadIntent.putExtra("ObjectId", getIntent()
                        .getStringExtra("ObjectId"));
                downloadIntent.putExtra("Url", getIntent()
                        .getStringExtra("Url"));
                downloadIntent.putExtra("ObjectSize", getIntent()
                        .getIntExtra("ObjectSize", -1));
            } else {
                // A multiple transfer forwards the item list and the ServiceId instead of a single
                // object's details.
                mMode = MULTIPLE;
                mPlayMode = getIntent().getBooleanExtra("Playing", false);
                mTitle = getIntent().getStringExtra("Title");
                downloadIntent.putExtra("TransferMode", mMode);
                downloadIntent.putStringArrayListExtra("List", getIntent()
                        .getStringArrayListExtra("List"));
                downloadIntent.putExtra("ServiceId", getIntent()
                        .getIntExtra("ServiceId", 0));
                downloadIntent.putExtra("Title", mTitle);
            }
            // Action string the service is given for its notifications. Tapping one presumably
            // relaunches this screen with Batch and Viewer extras.
            downloadIntent.putExtra("NotificationIntent",
                    "com.motorola.Dlna.service.DLNA_DOWNLOAD_NOTIFIER");
            // Start as service
            startService(downloadIntent);
        } else {
            // Restores the state of the chosen batch. With no extras, currentNotificationBatch
            // stays -1 and the screen behaves as a new request.
            if (getIntent().getExtras() != null) {
                currentNotificationBatch = mIntent.getIntExtra("Batch", -1);
                mTitle = getIntent().getStringExtra("Title");
                batchFailed = getIntent().getBooleanExtra("Failed", false);
                errorMessage = getIntent().getStringExtra("ErrorMessage");
                progress = getIntent().getIntExtra("Progress", 0);
            }
        }

        // Binding goes through the application context with BIND_AUTO_CREATE. The flag is ORed in,
        // so one successful bind keeps it true until onServiceDisconnected clears it.
        mDLNAServiceIsBound |= getApplicationContext().bindService(
                DlnaUtil.explicit(DlnaDownloaderAdmin.this, new Intent(IDlnaDownloader.class.getName())), this,
                Context.BIND_AUTO_CREATE);

        // Registered here and unregistered in onStop, so Wi-Fi, server and SD-card events are
        // handled only while the screen is visible.
        IntentFilter f = new IntentFilter();
        f.addAction("com.motorola.dlna.service.downloadcomplete");
        f.addAction("com.android.music.dlna.wifilost");
        f.addAction("com.android.music.dlna.srvlost");
        f.addAction("com.android.music.dlna.sdcardremoved");
        f.addAction("com.android.music.dlna.sdcfull");
        f.addAction("com.android.music.dlna.sdcsharedunmounted");
        f.addAction("com.android.music.dlna.sdcardbusy");
        f.addAction("com.motorola.blur.gallery.dlna.DISCONNECT");
        registerReceiver(mReceiver, f);
    }

    /**
     * Returns false only for DISCONNECTED, FAILED, IDLE and SCANNING. Every other state,
     * connecting ones included, counts as live.
     */
    private boolean isLiveConnection(NetworkInfo.DetailedState state) {
        boolean isLiveConnection = true;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "isLiveConnection");
        }
        if (state == NetworkInfo.DetailedState.DISCONNECTED || state == NetworkInfo.DetailedState.FAILED
                || state == NetworkInfo.DetailedState.IDLE || state == NetworkInfo.DetailedState.SCANNING) {
            isLiveConnection = false;
        }

        return isLiveConnection;
    }

    /**
     * setIntent makes later getIntent() calls in onStart and onCreateDialog see the new extras.
     */
    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        mIntent = newIntent;
        Bundle extras = newIntent.getExtras();
        if (extras != null) {
            mTitle = extras.getString("Title");
            // Unlike onStart, a missing Batch extra yields 0 here, not -1.
            currentNotificationBatch = extras.getInt("Batch");
            batchFailed = extras.getBoolean("Failed", false);
            errorMessage = extras.getString("ErrorMessage");
        }
        Logger.d(TAG, "onNewIntent ", mTitle, currentNotificationBatch);
    }

    /**
     * The disconnect action stops the whole download before closing. The server-lost action only
     * closes the screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.motorola.blur.gallery.dlna.DISCONNECT")) {
                try {
                    if (mDLNADfService != null)
                        mDLNADfService.stopDownload();
                } catch (RemoteException e) {
                }
                finish();
            } else if (action.equals("com.motorola.dlna.service.downloadcomplete")) {
                // Only records the count. The completion dialog appears when the service reports
                // DOWNLOAD_COMPLETED.
                successfulDownloadCount = intent.getIntExtra("SuccessfulCount", 0);
            } else if (action.equals("com.android.music.dlna.wifilost")) {
                showDialog(WIFI_LOST_KEY);
            } else if (action.equals("com.android.music.dlna.srvlost")) {
                finish();
            } else if (action.equals("com.android.music.dlna.sdcardremoved")) {
                showDialog(SDCARD_REM_KEY);
            } else if (action.equals("com.android.music.dlna.sdcfull")) {

                // dismissDialog throws when the id was never shown, so each dismiss is caught. The
                // failure dialog is removed too, so the card-full dialog replaces it.
                try {
                    dismissDialog(DOWNLOAD_PROGRESS_KEY);
                    dismissDialog(DOWNLOAD_FAILED_KEY);
                } catch (Exception e) {
                    // Do Nothing
                }

                showDialog(SDC_FULL_KEY);

            } else if (action.equals("com.android.music.dlna.sdcsharedunmounted")
                    || action.equals("com.android.music.dlna.sdcardbusy")) {
                try{
                    dismissDialog(DOWNLOAD_PROGRESS_KEY);
                    dismissDialog(DOWNLOAD_FAILED_KEY);
                } catch (Exception e){
                    // Do nothing
                }
                showDialog(SDC_BUSY_KEY);
            }
        }
    };

    /*
     * Callback methods
     */
    public IDlnaDownloadCallback mCallback = new IDlnaDownloadCallback.Stub() {
        // Binder callbacks run on a binder thread. Each one posts a Message to myHandler so all UI
        // work runs on the main thread.
        public void sendErrorReport(String warningMsg, int downloadBatch) {
            Message msg = myHandler.obtainMessage();
            msg.what = HANDLE_ERROR;
            msg.obj = warningMsg;
            // arg1 carries the batch id so the handler can drop reports for other batches.
            msg.arg1 = downloadBatch;
            msg.sendToTarget();
        }

        public void progressUpdate(int status, int downloadBatch) throws RemoteException {
            Log.d(TAG, "progressUpdate:: status=" + status + " downloadBatch="
                    + downloadBatch);

            // Status values other than the four DOWNLOAD_* codes are dropped without any message.
            switch (status) {
                case DOWNLOAD_STARTED: {
                    Message msg = myHandler.obtainMessage();
                    msg.what = DOWNLOAD_STARTED;
                    msg.arg1 = downloadBatch;
                    msg.sendToTarget();
                    break;
                }
                case DOWNLOAD_QUEUED: {
                    Message msg = myHandler.obtainMessage();
                    msg.what = DOWNLOAD_QUEUED;
                    msg.arg1 = downloadBatch;
                    msg.sendToTarget();
                    break;
                }
                case DOWNLOAD_COMPLETED: {
                    Message msg = myHandler.obtainMessage();
                    msg.what = DOWNLOAD_COMPLETED;
                    msg.arg1 = downloadBatch;
                    msg.sendToTarget();
                    break;
                }
                case DOWNLOAD_CANCELLED: {
                    Message msg = myHandler.obtainMessage();
                    msg.what = DOWNLOAD_CANCELLED;
                    msg.arg1 = downloadBatch;
                    msg.sendToTarget();
                    break;
                }
            }
        }

        public void setProgress(int progress, int size, int downloadBatch)
                throws RemoteException {

            Log.d(TAG, "setProgress:: progress=" + progress
                    + " size=" + size + " downloadBatch=" + downloadBatch);

            Message msg = myHandler.obtainMessage();
            // Progress and size travel in a Bundle because arg1 already holds the batch id.
            Bundle bundle = new Bundle();
            msg.what = SET_PROGRESS;
            msg.arg1 = downloadBatch;
            bundle.putInt("Progress", progress);
            bundle.putInt("Size", size);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    };

    /**
     * Created on the main thread while the activity is built, so its messages run there and may
     * touch views and dialogs.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_PROGRESS:
                    Log.d(TAG, "SET_PROGRESS:: currentNotificationBatch="
                                    + currentNotificationBatch);
                    // For example, a screen opened for batch 3 ignores a message for batch 2. With
                    // currentNotificationBatch at -1, messages for any batch pass.
                    if (currentNotificationBatch != -1
                            && msg.arg1 != currentNotificationBatch)
                        break;

                    // A notification launch shows its dialog on the first progress update for its
                    // batch, through displayDialog.
                    if (currentNotificationBatch != -1) {
                        currentBatch = msg.arg1;
                        displayDialog();
                    }

                    int size = msg.getData().getInt("Size", 0);
                    if (mProgress != null)
                        mProgress.setProgress(msg.getData().getInt("Progress", 0));

                    // The prompt text is rebuilt on every update from the values
                    // updateDownloadInfo last read.
                    if (mPrompt != null && mMode == SINGLE) {
                        mPrompt.setText(getString(
                                R.string.from_string, mDownloadTitle, mServerName));
                    } else if (mPrompt != null && mMode == MULTIPLE) {
                        if (mSize == 1) {
                            mPrompt.setText(mSize + " " + getString(
                                    R.string.from_string, getString(R.string.transfer_item),
                                    mServerName));
                        } else {
                            mPrompt.setText(mSize + " " + getString(
                                    R.string.from_string, getString(R.string.transfer_items),
                                    mServerName));
                        }
                    }

                    if (mTransferSize != null && mMode == SINGLE) {
                        // Values are divided by 1000 and formatted with 3 to 5 significant digits.
                        // For example, size 2500 and mSize 12345 give "2.50" and "12.345", each
                        // followed by the mega_byte string.
                        mTransferSize.setText(mDecimalFormat.format((double) size / 1000)
                                + getString(R.string.mega_byte) + " " + getString(R.string.of_string) + " "
                                + mDecimalFormat.format((double) mSize / 1000)
                                + getString(R.string.mega_byte));
                    } else if (mTransferSize != null && mMode == MULTIPLE) {
                        // In multiple mode, size is shown as a plain count against the item total,
                        // for example "2 of 5".
                        mTransferSize.setText(size + " " + getString(R.string.of_string) +
                                " " + mSize);
                    }
                    break;
                case HANDLE_ERROR:
                    Log.d(TAG, "HANDLE_ERROR:: " );
                    if (currentNotificationBatch != -1
                            && msg.arg1 != currentNotificationBatch) {
                        break;
                    }
                    Toast.makeText(getApplicationContext(), (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    // The progress dialog is dismissed only when the running batch is the one this
                    // screen was opened for.
                    if (currentBatch == currentNotificationBatch) {
                        try {
                            dismissDialog(DOWNLOAD_PROGRESS_KEY);
                        } catch (Exception e) {
                        }
                    }
                    batchFailed = true;
                    errorMessage = (String) msg.obj;
                    // If the service is not reachable, the whole list counts as remaining, so the
                    // title is the full-failure one.
                    int remainingItems = mSize;
                    try {
                        remainingItems = mDLNADfService.getRemainingItems();
                    } catch (RemoteException e) {
                    }
                    // Any loss of items in multiple mode counts as partial success. For example,
                    // mSize 5 with 3 remaining gives the partial title, while 5 remaining gives
                    // the failed title. Single mode always gets the failed title.
                    if (mMode != SINGLE && remainingItems != mSize) {
                        mTitle = getString(R.string.transfer_partial_complete_dialog);
                    } else {
                        mTitle = getString(R.string.download_failed_dialog);
                    }
                    showDialog(DOWNLOAD_FAILED_KEY);
                    break;
                case DOWNLOAD_STARTED: {
                    Logger.i(TAG, "DOWNLOAD_STARTED:: ");
                    if (currentNotificationBatch != -1
                            && msg.arg1 != currentNotificationBatch) {
                        break;
                    }

                    // When the screen's own batch starts, its queued dialog is removed.
                    // dismissDialog is guarded because that dialog may never have been shown.
                    if (msg.arg1 == currentNotificationBatch) {
                        try {
                            dismissDialog(DOWNLOAD_QUEUED_KEY);
                        } catch (Exception e) {
                        }
                    }

                    currentBatch = msg.arg1;
                    // Reads the server name, title, mode and size again, because the service has
                    // moved on to this batch.
                    updateDownloadInfo();
                    if (mMode == SINGLE) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.toast_tobedownloaded,
                                        mDownloadTitle), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (mSize == 1) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    mSize
                                            + getString(
                                                    R.string.toast_tobedownloaded,
                                                    getString(R.string.transfer_item)),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getString(
                                            R.string.toast_multiple_items_tobedownloaded,
                                            mSize),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing viewer to the front and clears
                    // activities above it, rather than stacking a new viewer.
                    if (mPlayMode) {
                        Intent intent = new Intent(
                                "com.android.music.DLNA_PLAYBACK_VIEWER")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    // This screen finishes right after announcing the start, so the download
                    // continues in the service alone.
                    finish();
                    }
                    break;
                case DOWNLOAD_QUEUED:
                    // No batch filter applies here. onServiceConnected puts the queue size in
                    // arg1, and this case never reads it.
                    Logger.i(TAG, "DOWNLOAD_QUEUED:: ");
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.toast_downloadqueued, mTitle),
                            Toast.LENGTH_LONG).show();
                    if (mPlayMode) {
                        Intent intent = new Intent(
                                "com.android.music.DLNA_PLAYBACK_VIEWER")
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    finish();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.d(TAG, "DOWNLOAD_COMPLETED:: ");
                    // isFinishing() stops a dialog from being shown on a screen that is already
                    // closing.
                    if ((currentNotificationBatch != -1
                            && msg.arg1 != currentNotificationBatch) || isFinishing()) {
                        break;
                    }
                    dismissDialog(DOWNLOAD_PROGRESS_KEY);
                    showDialog(DOWNLOAD_COMPLETE_KEY);
                    break;
                case DOWNLOAD_CANCELLED:
                    Log.d(TAG, "DOWNLOAD_CANCELLED:: ");
                    if (currentNotificationBatch != -1
                            && msg.arg1 != currentNotificationBatch) {
                        break;
                    }
                    // Each cancel outcome finishes the screen after its toast.
                    if (mMode == SINGLE) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.toast_downloadcancelled,
                                        mDownloadTitle), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (mSize == 1) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    mSize
                                            + getString(
                                                    R.string.toast_downloadcancelled,
                                                    getString(R.string.transfer_item)),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    getString(
                                            R.string.toast_multiple_items_downloadcancelled,
                                            mSize), Toast.LENGTH_LONG).show();
                        }
                    }
                    finish();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    // Whether the download service is bound
    private boolean mDLNAServiceIsBound;

    /**
     * Runs after bindService connects. The callback is registered before the batch and queue
     * queries, so events in between are not missed.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d(TAG, "onServiceConnected:: className=" + className
                + " service=" + service);

        mDLNADfService = IDlnaDownloader.Stub.asInterface(service);
        try {
            // Also set by onStart when bindService succeeds, so prepareForFinish unbinds even when
            // the connection was never made.
            mDLNAServiceIsBound = true;
            mDLNADfService.registerCallBack(mCallback);
            updateDownloadInfo();

            currentBatch = mDLNADfService.getCurrentBatch();
            int qSize = mDLNADfService.getQueueSize();

            Log.d(TAG, "onServiceConnected:: currentBatch=" + currentBatch
                            + " qSize=" + qSize);

            // A notification launch shows the dialog for its batch. A queue of one means this
            // request is running, so DOWNLOAD_STARTED is posted. A longer queue posts
            // DOWNLOAD_QUEUED.
            if (currentNotificationBatch != -1) {
                displayDialog();
            } else if (qSize == 1) {
                Message msg = myHandler.obtainMessage();
                msg.what = DOWNLOAD_STARTED;
                msg.arg1 = currentBatch;
                msg.sendToTarget();
            } else
            {
                Message msg = myHandler.obtainMessage();
                msg.what = DOWNLOAD_QUEUED;
                msg.arg1 = qSize;
                msg.sendToTarget();
            }
        } catch (RemoteException e) {
            Log.d(TAG, "onServiceConnected:: e=" + e);
            // Any remote failure during setup closes the screen.
            finish();
        }
    }

    /**
     * Called when the service process goes away. Clearing the flag after unbinding keeps
     * prepareForFinish from unbinding again in onDestroy.
     */
    public void onServiceDisconnected(ComponentName className) {
        mDLNADfService = null;
        if (mDLNAServiceIsBound)
            getApplicationContext().unbindService(this);
        mDLNAServiceIsBound = false;
        Toast.makeText(this, "Exception while downloading", Toast.LENGTH_LONG)
                .show();
        finish();
    }

    /**
     * Checks run in this order. A failure wins. A running batch that is not the notified one means
     * the notified batch is still queued, for example notification batch 4 while batch 2 runs. Any
     * running batch shows progress, and no running batch shows failure.
     */
    private void displayDialog() {
        if (batchFailed) {
            showDialog(DOWNLOAD_FAILED_KEY);
        } else if (currentNotificationBatch != -1
                && currentNotificationBatch != currentBatch
                && currentBatch != -1) {
            showDialog(DOWNLOAD_QUEUED_KEY);
        } else if (currentBatch != -1 && !batchFailed) {
            showDialog(DOWNLOAD_PROGRESS_KEY);
        } else {
            showDialog(DOWNLOAD_FAILED_KEY);
        }
    }

    /**
     * Shared by most dialogs. Their buttons call cancel(), and this listener closes the screen.
     */
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface d) {
            d.dismiss();
            finish();
        }
    };

    /**
     * Managed dialogs are built once per id and cached by the activity. Text set here is frozen
     * unless the fields are updated later. A null return shows nothing and is not cached, so a
     * later showDialog tries again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

        case DOWNLOAD_PROGRESS_KEY: {
            Log.d(TAG, "DOWNLOAD_PROGRESS_KEY:: ");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.download_progress_dialog));
            builder.setView(layout);
            mPrompt = (TextView) layout.findViewById(R.id.transfer_message);

            // Mirrors the prompt logic in SET_PROGRESS for the first display. MULTIPLE with mSize
            // 0 leaves the prompt unchanged.
            if (mMode == SINGLE) {
                mPrompt.setText(getString(R.string.from_string,
                        mDownloadTitle, mServerName));
            } else if (mMode == MULTIPLE && mSize > 1) {
                mPrompt.setText(mSize + " " + getString(
                        R.string.from_string, getString(R.string.transfer_items),
                        mServerName));
            } else if (mMode == MULTIPLE && mSize == 1) {
                mPrompt.setText(mSize + " " + getString(
                        R.string.from_string, getString(R.string.transfer_item),
                        mServerName));
            }

            mProgress = (ProgressBar) layout.findViewById(R.id.transfer_progressbar);
            mProgress.setMax(100);
            mProgress.setProgress(progress);

            mTransferSize = (TextView) layout.findViewById(R.id.transfer_size);

            if (mMode == SINGLE) {
                // CurrentSize is the transferred amount at launch time, in the same units and
                // format as SET_PROGRESS.
                int rSize = getIntent().getIntExtra("CurrentSize", 0);
                mTransferSize.setText(mDecimalFormat.format((double) rSize / 1000)
                        + getString(R.string.mega_byte) +
                        " " + getString(R.string.of_string) + " " +
                        mDecimalFormat.format((double) mSize / 1000)
                        + getString(R.string.mega_byte));
            } else {
                int index = getIntent().getIntExtra("Index", 0);
                // Index 0 or 1 uses the item_one string with mSize. Any other index shows, for
                // example, "3 of 5" for index 3 and mSize 5.
                if (index != 0 && index != 1) {
                    mTransferSize.setText(index + " " + getString(R.string.of_string) +
                            " " + mSize);
                } else {
                    mTransferSize.setText(getString(R.string.item_one, mSize));
                }
            }

            // Cancels the running batch in the service. The dialog's cancel() then reaches
            // mOnCancelListener and the screen finishes.
            builder.setNegativeButton(
                    getString(R.string.alert_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                mDLNADfService.cancelDownload(currentBatch);
                            } catch (RemoteException e) {
                            }

                            displayCancelDownload();
                            dialog.cancel();
                        }
                    });

            builder.setOnCancelListener(mOnCancelListener);
            builder.setOnKeyListener(DlnaUtil.mOnKeyListener);

            dialog = builder.create();
            break;
        }
        case DOWNLOAD_QUEUED_KEY: {
            Log.d(TAG, "DOWNLOAD_QUEUED_KEY:: ");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView tv = new TextView(this);
            tv.setText(getString(R.string.toast_downloadqueued, mTitle));
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.download_queued_dialog));
            tv.setPadding(10, 5, 10, 5);
            tv.setTextSize(16);
            builder.setView(tv);
            // Removes the notified batch from the queue, not the running one.
            builder.setPositiveButton(
                    getString(R.string.alert_dialog_remove),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                mDLNADfService
                                        .removeFromQueue(currentNotificationBatch);
                            } catch (RemoteException e) {
                            }
                            dialog.cancel();
                        }
                    });

            builder.setOnCancelListener(mOnCancelListener);
            builder.setOnKeyListener(DlnaUtil.mOnKeyListener);

            dialog = builder.create();
            break;
        }
        case DOWNLOAD_COMPLETE_KEY: {
            Log.d(TAG, "DOWNLOAD_COMPLETE_KEY:: " );
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            TextView tv = new TextView(this);
            if (mMode == SINGLE) {
                tv.setText(getString(R.string.downloaded_from_string,
                        mDownloadTitle, mServerName));
            } else {
                // Without a downloadcomplete count, every item is assumed to have succeeded.
                // Counts above 1 use the plural string. A count of 1 is prefixed to the singular
                // item string.
                if (successfulDownloadCount == 0) {
                    successfulDownloadCount = mSize;
                }
                if (successfulDownloadCount > 1) {
                    tv.setText(getString(R.string.items_downloaded_from_string,
                            successfulDownloadCount, mServerName));
                } else {
                    tv.setText(successfulDownloadCount + " "
                            + getString(R.string.downloaded_from_string,
                                    getString(R.string.transfer_item),
                                    mServerName));
                }
            }
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.download_completed_dialog));
            tv.setPadding(10, 5, 10, 5);
            tv.setTextSize(16);
            builder.setView(tv);
            builder.setNeutralButton(getString(R.string.alert_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.setOnCancelListener(mOnCancelListener);
            builder.setOnKeyListener(DlnaUtil.mOnKeyListener);

            dialog = builder.create();
            break;
        }
        case DOWNLOAD_FAILED_KEY: {
            // The failure dialog is suppressed while the Wi-Fi-lost or card-full dialog is on
            // screen, so one error shows at a time.
            if ((mWifiAlert!=null && mWifiAlert.isShowing())||(mSdcFull!=null && mSdcFull.isShowing()))
                dialog = null;
            else{
            Log.d(TAG, "DOWNLOAD_FAILED_KEY:: " );

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(errorMessage);
            builder.setCancelable(true);
            builder.setTitle(mTitle);
            builder.setNeutralButton(getString(R.string.alert_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.setOnCancelListener(mOnCancelListener);
            builder.setOnKeyListener(DlnaUtil.mOnKeyListener);

            // Kept in a field so WIFI_LOST_KEY and SDCARD_REM_KEY can check whether a failure is
            // already shown.
            mFailedKey = builder.create();
            dialog = mFailedKey;
            }
            break;
        }
        case WIFI_LOST_KEY:
            // don't show the Wifi Lost prompt if the download failed.
            if (mFailedKey != null) {
                if (mFailedKey.isShowing()) {
                    isWifiLost = true;
                    dialog = null;
                    break;
                }
            }
            try {
                dismissDialog(DOWNLOAD_PROGRESS_KEY);
            } catch (Exception e) {
                // Do Nothing
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.connection_error_title)).setMessage(getString(R.string.dlna_connection_error)).setCancelable(true)
                    .setPositiveButton(getString(R.string.alert_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // Both OK and cancel broadcast the disconnect action, which
                                    // mReceiver handles by stopping the download while it is
                                    // registered.
                                    sendBroadcast(new Intent(
                                            "com.motorola.blur.gallery.dlna.DISCONNECT"));
                                    finish();
                                }
                            }).setOnKeyListener(DlnaUtil.mOnKeyListener)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface d) {
                                    d.dismiss();
                                    sendBroadcast(new Intent(
                                            "com.motorola.blur.gallery.dlna.DISCONNECT"));
                                    finish();
                                }
            });
            mWifiAlert = builder.create();
            dialog = mWifiAlert;
            break;
        // Like the Wi-Fi-lost case, this defers to a failure dialog that is already showing.
        // Confirming it only closes the screen and does not broadcast a disconnect.
        case SDCARD_REM_KEY:
            Log.d(TAG, "SDCARD_REM_KEY:: " );
            if (mFailedKey != null) {
                if (mFailedKey.isShowing()) {
                    dialog = null;
                    break;
                }
            }
            try {
                dismissDialog(DOWNLOAD_PROGRESS_KEY);
            } catch (Exception e) {
                // Do Nothing
            }
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.wifioff))
                    .setMessage(getString(R.string.wifioff_prompt))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.alert_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setOnCancelListener(mOnCancelListener)
                    .setOnKeyListener(DlnaUtil.mOnKeyListener);
            mSdcRmKey = builder.create();
            dialog = mSdcRmKey;
            break;
        // There is no check for an open failure dialog, because the sdcfull receiver branch has
        // already dismissed it.
        case SDC_FULL_KEY:
            Log.d(TAG, "SDC_FULL_KEY:: " );
            try {
                dismissDialog(DOWNLOAD_PROGRESS_KEY);
            } catch (Exception e) {
                // Do Nothing
            }
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.memorycard_full_title))
                    .setMessage(getString(R.string.memorycard_full_title))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.alert_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setOnCancelListener(mOnCancelListener)
                    .setOnKeyListener(DlnaUtil.mOnKeyListener);

            mSdcFull = builder.create();
            dialog = mSdcFull;
            break;
        // Reached for both the shared-or-unmounted action and the busy action.
        case SDC_BUSY_KEY:
            Log.d(TAG, "SDC_BUSY_KEY:: " );
            try {
                dismissDialog(DOWNLOAD_PROGRESS_KEY);
            } catch (Exception e) {
                // Do Nothing
            }
            builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.sdcard_busy_title))
                    .setMessage(getString(R.string.sdcard_busy_message))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.alert_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).setOnCancelListener(mOnCancelListener)
                    .setOnKeyListener(DlnaUtil.mOnKeyListener);
            mSdcBusy = builder.create();

            dialog = mSdcBusy;
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }

    /**
     * Shown by the progress dialog's cancel button before the screen closes.
     */
    private void displayCancelDownload() {
        Log.d(TAG, "displayCancelDownload");
        String message = getString(R.string.transfer_cancelled);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * In single mode mSize is the object's size. Otherwise it is the number of items in the list.
     * On a remote error the earlier values are kept.
     */
    private void updateDownloadInfo() {
        Log.d(TAG, "updateDownloadInfo::");
        try {
            mServerName = mDLNADfService.getServerName();
            mDownloadTitle = mDLNADfService.getCurrentObjectTitle();
            mMode = mDLNADfService.getTransferMode();
            if (mMode == SINGLE) {
                mSize = mDLNADfService.getObjectSize();
            } else {
                mSize = mDLNADfService.getObjectListCount();
            }
        } catch (RemoteException e) {

            Log.d(TAG, "updateDownloadInfo:: e=" + e);
        }
    }

    /**
     * Only calls super, so cached dialogs keep their creation-time text. Live values reach the
     * progress dialog through the mPrompt, mProgress and mTransferSize fields.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy:: ");

        // Unbinding happens before super.onDestroy so the service stops calling mCallback on a
        // destroyed activity.
        prepareForFinish();
        try {
            // mDlnaReceiver is registered only on the live-connection path of onCreate, so the
            // IllegalArgumentException for a missing registration is expected.
            unregisterReceiver(mDlnaReceiver);
        } catch (IllegalArgumentException e) {
            // do nothing...
        }

        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop:: ");
        // Pairs with the registration in onStart, which runs again on the next start.
        unregisterReceiver(mReceiver);
        super.onStop();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the service-derived labels so dialogs rebuilt after recreation show them before
        // the service reconnects.
        outState.putString("SERVER_NAME", mServerName);
        outState.putString("DOWNLOAD_TITLE", mDownloadTitle);
        outState.putInt("MODE", mMode);
        outState.putInt("SIZE", mSize);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mServerName = savedInstanceState.getString("SERVER_NAME");
        mDownloadTitle = savedInstanceState.getString("DOWNLOAD_TITLE");
        // Without saved values, the mode defaults to SINGLE and the size to 0.
        mMode = savedInstanceState.getInt("MODE", SINGLE);
        mSize = savedInstanceState.getInt("SIZE", 0);
    }

    /**
     * Drops the callback and the binding, but only if a binding was made.
     */
    protected void prepareForFinish() {
        Log.d(TAG, "prepareForFinish:: ");

        if (mDLNAServiceIsBound) {
            // The binding can exist while the interface is null, before onServiceConnected runs.
            // There is then no callback to drop.
            if (mDLNADfService != null) {
                try {
                    mDLNADfService.unregisterCallBack(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Unbinds through the application context, matching the context used for bindService
            // in onStart.
            getApplicationContext().unbindService(DlnaDownloaderAdmin.this);
        }
    }
}
