/*
 * Runs as a short-lived service that hands DLNA download requests to a separate downloader service
 * and tells the user the job is queued. onCreate checks the Wi-Fi supplicant state. If there is no
 * live connection, it shows a toast, opens the Dashboard and marks itself stopped. Otherwise
 * onStart forwards the request by starting the remote download service and binds to its
 * IDlnaDownloader interface. Once connected, onServiceConnected registers a callback, reads the
 * job details, may show a queued toast, and stops the service; onDestroy then unregisters the
 * callback and unbinds. The callback methods only log or toast during that short window.
 */
package com.motorola.cgallery.Dlna;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.contracts.dlna.service.IDlnaDownloadCallback;
import com.motorola.contracts.dlna.service.IDlnaDownloader;
import com.motorola.motgallery.R;

import java.text.DecimalFormat;

public class DlnaDownloaderActivity extends Service implements ServiceConnection {
	
	private static final String TAG = "DlnaDownloaderActivity";
	
	/**
	 * These values are sent as "TransferMode". updateDownloadInfo compares the mode reported by
	 * the service against SINGLE.
	 */
	private static final int SINGLE = 0;
	private static final int MULTIPLE = 1;
	
	private static final int DOWNLOAD_STARTED = 113;
	private static final int DOWNLOAD_QUEUED = 114;
	private static final int DOWNLOAD_COMPLETED = 115;
	private static final int DOWNLOAD_CANCELLED = 116;
	
	/**
	 * Set once the binder connects and cleared on disconnect; prepareForFinish unbinds only while
	 * it is true.
	 */
	private boolean mDLNAServiceIsBound;
	   
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect.
	 */
	public IDlnaDownloader mDLNADfService = null;
	private boolean batchFailed = false;
	/**
	 * Set by onCreate when there is no usable network, so the onStart that still follows stops at
	 * once instead of sending a request.
	 */
	private boolean mStopped = false;
	private int currentBatch = -1;
	private int currentNotificationBatch = -1;
		
	boolean mPlayMode;
	
	private static final int SET_PROGRESS = 0;
	private static final int HANDLE_ERROR = 1;
	int mMode;
    int mSize;
    private String mTitle;
    private String mServerName;
    private String mDownloadTitle;
    
    private AlertDialog mSdcRmKey;
    private AlertDialog mSdcFull;
    private AlertDialog mSdcBusy;
   
    private TextView mTransferSize;
   
    private ProgressBar mProgress;
    private TextView mPrompt;
    private LayoutInflater inflater;
    private String errorMessage;
    
    Resources res;
    
    // Download types
    private static final int DOWNLOAD_PROGRESS_KEY = 0;
    private static final int DOWNLOAD_QUEUED_KEY = 1;
    private static final int DOWNLOAD_COMPLETE_KEY = 2;
    private static final int DOWNLOAD_FAILED_KEY = 3;
    private static final int SDCARD_REM_KEY = 4;
    private static final int SDC_FULL_KEY = 5;
    private static final int SDC_BUSY_KEY = 6;  
    private Intent downloadIntent;
    private Intent mIntent;
    private View layout;
    private final DecimalFormat mDecimalFormat = new DecimalFormat ("@@@##");
    
    /**
     * Copies the current job's server, title, mode and size from the downloader into fields. mSize
     * holds the object size in single mode and the number of listed objects otherwise, which is
     * why the multiple-item toast passes it as a count. A RemoteException leaves the earlier
     * values in place.
     */
    private void updateDownloadInfo() {
        try {
            mServerName = mDLNADfService.getServerName();
            mDownloadTitle = mDLNADfService.getCurrentObjectTitle();
            mMode = mDLNADfService.getTransferMode();
            if (mMode == SINGLE) {
                mSize = mDLNADfService.getObjectSize();
            } else {
                mSize = mDLNADfService.getObjectListCount();
            }
        } catch(RemoteException e) {
            Logger.i(TAG, "Caught exception for registerCallback.");            
        }
    }
    
    @Override
    public void onCreate() { 
        Log.d(TAG, "onCreate");
        WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        Log.d(TAG, "onCreate:: wm=" + wm);
        WifiInfo wfInfo = wm.getConnectionInfo();
        Log.d(TAG, "onCreate:: wfInfo=" + wfInfo);
        if (wfInfo != null) {
            // The detailed state is derived from the supplicant state. Any state that
            // isLiveConnection rejects, for example SCANNING, is treated as no network.
            NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wfInfo.getSupplicantState());
            Log.d(TAG, "onCreate:: detailState=" + detailState);
            if (!isLiveConnection(detailState)) {
                String message = getString(R.string.nwnotalive_prompt);
                   Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context, which has no task of its own.
                Intent newIntent = new Intent(this, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(newIntent);
                   mStopped = true;
                   // stopSelf only requests the stop and onStart still runs afterwards, which is
                   // why mStopped is set first.
                   stopSelf();
            }
        } else {            
            String message = getString(R.string.nwnotavailable_prompt);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            Intent newIntent = new Intent(this, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
            mStopped = true;
            stopSelf();
        }
    }    

    /**
     * With extras, and "Viewer" not set, this builds and starts a download request. Single mode
     * forwards the object id, URL and size, with a size of -1 if absent. Multiple mode forwards
     * the service id (0 if absent), the list, and Gallery=true. Otherwise only the "Batch" extra
     * is recorded. Both paths then bind to the downloader. A null intent, as a sticky restart
     * after the process was killed delivers, carries no request, so the service just stops, as it
     * does when onCreate found no live Wi-Fi.
     */
    @Override
    public void onStart(Intent intent, int startid) {         
        mIntent = intent;
        Log.d(TAG, "onStart");
        if (mIntent == null || mStopped) {
            stopSelf();
            return;
        }
        // The request is sent with startService, so the downloader keeps running on its own after
        // this short-lived service stops.
        downloadIntent = DlnaUtil.explicit(DlnaDownloaderActivity.this, new Intent("com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE")); 
        mTitle = mIntent.getStringExtra("Title"); 
        if (mIntent.getExtras() != null && !mIntent.getBooleanExtra("Viewer", false)) {
            mPlayMode = mIntent.getBooleanExtra("Playing",false);            
            if (mIntent.getIntExtra("TransferMode", SINGLE) == SINGLE) {
                mMode = SINGLE;
                downloadIntent.putExtra("ObjectId", mIntent.getStringExtra("ObjectId"));
                downloadIntent.putExtra("Url", mIntent.getStringExtra("Url"));
                downloadIntent.putExtra("ObjectSize", mIntent.getIntExtra("ObjectSize", -1));
            } else {
                mMode = MULTIPLE;
                downloadIntent.putExtra("ServiceId", mIntent.getIntExtra("ServiceId", 0));
                downloadIntent.putExtra("List", mIntent.getStringArrayListExtra("List"));
                downloadIntent.putExtra("Gallery", true);
            }

            downloadIntent.putExtra("TransferMode", mMode);
            downloadIntent.putExtra("Title", mTitle);
            downloadIntent.putExtra("NotificationIntent", "com.motorola.Dlna.service.DLNA_DOWNLOAD_NOTIFIER");
            startService(downloadIntent);
        } else {
            if (mIntent.getExtras() != null) {
                // Without a download request, only the batch number is kept, or -1 when the extra
                // is absent.
                currentNotificationBatch = mIntent.getIntExtra("Batch", -1);
            }
        }
        // The bind goes through the application context, so the matching unbindService in
        // prepareForFinish must use the application context too. Both branches reach this bind, so
        // the connection callback runs either way.
        getApplicationContext().bindService(DlnaUtil.explicit(DlnaDownloaderActivity.this, new Intent(IDlnaDownloader.class.getName())), this, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        mDLNADfService = IDlnaDownloader.Stub.asInterface(service);
        Log.d(TAG, "onServiceConnected:: ");
        try {
            // Marked bound before any remote call, so a RemoteException below still leaves
            // prepareForFinish able to unbind.
            mDLNAServiceIsBound = true;
            mDLNADfService.registerCallBack(mCallback);
            currentBatch = mDLNADfService.getCurrentBatch();  
            updateDownloadInfo();   
            int qSize = mDLNADfService.getQueueSize();
            // A queue size of 1 means the queue holds only this job, so the toast announces it;
            // with more jobs queued, no toast is shown. Single mode names the object, and multiple
            // mode gives the item count from mSize.
            if (qSize == 1) {               
                if (mMode == SINGLE) {
                    Toast.makeText(getApplicationContext(), 
                            getString(R.string.toast_tobedownloaded,mDownloadTitle),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), 
                            getString(R.string.toast_multiple_items_tobedownloaded,mSize),
                            Toast.LENGTH_LONG).show();
                }
            }
            // The service stops as soon as the job is handled here; onDestroy then unregisters
            // mCallback and unbinds.
            stopSelf();
        } catch(RemoteException e) {
            Log.d(TAG, "onServiceConnected:: e=" + e);
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Clearing both fields makes prepareForFinish skip unregistering and unbinding once the
        // downloader connection is lost.
        mDLNADfService = null;
        mDLNAServiceIsBound = false;
        Toast.makeText(this, "Exception while downloading", Toast.LENGTH_LONG).show();
    }
      
    /**
     * Receives reports from the downloader while bound. It is registered in onServiceConnected and
     * removed in prepareForFinish.
     */
    public IDlnaDownloadCallback mCallback = new IDlnaDownloadCallback.Stub() {       
        public void sendErrorReport(String warningMsg, int downloadBatch) {
            Log.d(TAG, "sendErrorReport:: warningMsg=" + warningMsg + " downloadBatch=" + downloadBatch);
            Toast.makeText(DlnaDownloaderActivity.this, 
                    "sendErrorReport:: warningMsg=" + warningMsg, Toast.LENGTH_LONG).show();
        }
    
        public void progressUpdate(int status, int downloadBatch) throws RemoteException {
            Log.d(TAG, "progressUpdate:: status=" + status + " downloadBatch=" + downloadBatch);
        }

        @Override
        public void setProgress(int progress, int size, int downloadBatch) throws RemoteException {
            Log.d(TAG, "setProgress:: progress=" + progress + " size=" + size + " downloadBatch=" + downloadBatch);
        }
    };
    
    private boolean isLiveConnection(NetworkInfo.DetailedState status) {
        // Only DISCONNECTED, FAILED, IDLE and SCANNING count as dead. Any other state, including
        // CONNECTING or AUTHENTICATING, passes as live.
        return !(status == NetworkInfo.DetailedState.DISCONNECTED 
                  || status == NetworkInfo.DetailedState.FAILED
                  || status == NetworkInfo.DetailedState.IDLE
                  || status == NetworkInfo.DetailedState.SCANNING);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        prepareForFinish();
        super.onDestroy();
    }  
    
    /**
     * Called from onDestroy. It unregisters the callback only while the binder is still held, then
     * unbinds, and it does nothing if the bind never connected or was lost.
     */
    protected void prepareForFinish() {     
        Log.d(TAG, "prepareForFinish:: ");        
        if (mDLNAServiceIsBound) {        
            if (mDLNADfService != null) {
                try {
                    mDLNADfService.unregisterCallBack(mCallback);
                } catch(RemoteException e) {
                    e.printStackTrace();
                }
            }
            getApplicationContext().unbindService(this);
        }                 
    }
}
