/*
 * Lets the user pick a DLNA media server or renderer on the current Wi-Fi network, then hands the
 * choice on to browsing, remote playback or upload. onCreate starts the device-finder service and
 * registers a stop receiver. onStart checks Wi-Fi and either shows a Wi-Fi prompt or calls init,
 * which binds to the finder service. onServiceConnected registers mDFCallback and then either asks
 * for the last enabled device or starts a fresh scan. The callback only posts messages to
 * myHandler, which updates the shared dList, name and MAC arrays, selection fields and dialogs on
 * the main thread. onStop unbinds and unregisters the Wi-Fi receiver, and onDestroy stops the
 * service.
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
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.util.StringUtils;
import com.motorola.contracts.dlna.service.IDlnaDFCallback;
import com.motorola.contracts.dlna.service.IDlnaDeviceFinder;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceFinderGalleryActivity extends Activity implements ServiceConnection, DialogInterface.OnDismissListener, IDlnaUpdatesPlugin {
    private static final String TAG = BGUtils.getCGTag("DevFindGlryAct");
    
    private IDlnaDeviceFinder mDLNADfService = null;
    /**
     * TransferMode values that putExtrasInIntent writes into upload-service intents.
     */
    private static final int SINGLE = 0;
    private static final int MULTIPLE = 1;
    /**
     * Message codes that mDFCallback posts and myHandler.handleMessage dispatches on.
     */
    protected static final int DEVICE_COUNT = 0;
    protected static final int DEVICE_LIST = 1;
    protected static final int PROGRESS_UPDATE = 2;
    protected static final int DEVICE_SELECTION = 3;
    protected static final int HANDLE_SCAN_COMPLETE = 4;
    protected static final int HANDLE_ERROR = 5;
    /**
     * Request code for the Wi-Fi settings screen; onActivityResult checks the connection again
     * when it returns.
     */
    private static final int WIFI_REQ = 1;
    /**
     * Dialog ids passed to showDialog, removeDialog and onCreateDialog.
     */
    private static final int SCAN_PROGRESS_KEY = 0;
    private static final int SCAN_COMPLETE_KEY = 1;
    private static final int RESCAN_PROMPT_KEY = 2;
    private static final int WIFI_NA_KEY = 4;
    private static final int WIFI_ALIVE_KEY = 5;

    /**
     * Empty-list text of the most recently created device dialog; onCreateDialog reassigns it and
     * getView toggles it per row.
     */
    private TextView mNoServers;

    /**
     * Values for mContentSource; the DEVICE_SELECTION handler picks one for servers to decide
     * between browsing and uploading.
     */
    private static final int REMOTE = 1;
    private static final int LOCAL = 0;

    /**
     * Explicit finder-service intent, started in onCreate and stopped and nulled in onDestroy.
     */
    private Intent deviceFinderIntent;

    /** Flag indicating that the service is bound or not */
    private boolean mDLNAServiceIsBound;

    /**
     * Upload transfer mode set by putExtrasInIntent. It starts at 0 (SINGLE), and the
     * online-with-URL branch sends the current value without setting it.
     */
    private int mMode;

    /** Currently selected item's location. */
    private int mCurrentIndex = -1;

    /** Currently selected device's name. */
    public String mCurrentName;
    
    /** Currently selected item's remote address. */
    private String mCurrentMAC;

    /** The dialog */
    private AlertDialog dialog;

    /**
     * Parallel arrays from the latest DEVICE_LIST message: the name at index i belongs with the
     * MAC at index i, and list row i maps to both.
     */
    private String[] mDeviceNameList = null;
    private String[] mDeviceMACList = null;

    /**
     * Holds whichever Wi-Fi prompt was created last, so onDestroy can dismiss it.
     */
    private AlertDialog mWifiAliveAlert;

    /**
     * Written by the setDevice callback and forwarded as the LastServer extra when a server browse
     * screen is opened.
     */
    private boolean isLastEnabledDevice = true;

    /** The ListView object in which the servers or renderers are displayed. */
    private ListView lv;

    /** The TextView object where the current Wi-Fi network is displayed. */
    private TextView tv;

    /** The ProgressBar object to be displayed while the scan is in progress. */
    private ProgressBar pbar;

    /**
     * Self reference the callback uses to reach myHandler; onDestroy sets it to null.
     */
    private DeviceFinderGalleryActivity mDeviceFinderGalleryActivity;

    /**
     * Read from the UploadSingleGp extra in onServiceConnected. When true, OK calls
     * setUploadServerSelection instead of setDeviceSelection and a chosen server counts as a local
     * content source.
     */
    private boolean isUploadToServer = false;

    private int mContentSource = LOCAL;
    
    /**
     * Read in onStart from the DeviceType extra, defaulting to servers. It picks the dialog
     * titles, the toasts and what happens after a selection.
     */
    private int deviceType;

    /**
     * SSID of the connected network, shown at the top of the device dialogs.
     */
    private String mCurrentWifiNetwork = "";

    /**
     * Copied from the Rescan extra in onServiceConnected. False asks the service for the last
     * enabled device; true starts a new scan.
     */
    private boolean rescan = false;

    /**
     * Read by the rescan-prompt branch of DEVICE_LIST and by HANDLE_SCAN_COMPLETE; showing the
     * prompt resets it.
     */
    private boolean isScanComplete = false;

    /**
     * Guards mWifiLostReceiver so init registers it only once, and onStop unregisters it only if
     * it was registered.
     */
    private boolean isRegisteredRec;

    /**
     * Set before bindService is called, so prepareForFinish can still unbind when the connection
     * callback never arrived or was lost.
     */
    private boolean isBoundToMediaPlaybackService = false;

    /**
     * Backing list shared with ada. It is cleared and refilled in place, so the adapter sees the
     * new rows after notifyDataSetChanged.
     */
    private List<DeviceList> dList = null;
    private DeviceListAdapter ada = null;

    /** Finishes the activity when DLNA is stopped */
    private BroadcastReceiver mDlnaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.motorola.Dlna.dlnastop")) {
                finish();
            }
        }
    };

    /**
     * Row model for the device dialog: title holds the device name and summary the MAC, which the
     * adapter shows in brackets.
     */
    public static class DeviceList {
        private String title, summary;
        private boolean isRbVisible;
        private RadioButton rButton;

        /**
         * The handler builds every row with this constructor, so the radio button and title are
         * shown.
         */
        public DeviceList(String tit, String sum) {
            title = tit;
            isRbVisible = true;
            summary = sum;
        }

        /**
         * Passing false hides the row's radio button and title and makes getView show the
         * empty-list text.
         */
        public DeviceList(String tit, String sum, boolean isVisible) {
            title = tit;
            isRbVisible = isVisible;
            summary = sum;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mDeviceFinderGalleryActivity = this;
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {}

        setContentView(R.layout.dlna_gallery);
        FrameLayout layOut = (FrameLayout) findViewById(R.id.dlna_title_layout);
        // The activity's own title area stays hidden; the dialogs carry the visible interface.
        layOut.setVisibility(View.INVISIBLE);
        setProgressBarIndeterminate(true);
        setProgressBarIndeterminateVisibility(true);
        // The adapter exists before any dialog, so onCreateDialog can attach it to the list view.
        dList = new ArrayList<DeviceList>();
        ada = new DeviceListAdapter(this, dList);
        ada.notifyDataSetChanged();
        mDeviceNameList = null;
        mDeviceMACList = null;

        // Passes the launch intent's Rescan flag, its UploadSingleGp flag (as Upload) and its
        // device type on to the finder service.
        deviceFinderIntent = DlnaUtil.explicit(DeviceFinderGalleryActivity.this, new Intent("com.motorola.Dlna.service.REMOTE_DF_SERVICE"));
        deviceFinderIntent.putExtra("Rescan", getIntent().getBooleanExtra("Rescan", false));
        deviceFinderIntent.putExtra("Upload", getIntent().getBooleanExtra("UploadSingleGp", false));
        deviceFinderIntent.putExtra("DeviceType", getIntent().getIntExtra("DeviceType", DlnaUtil.DEVICE_DMS));
        // Starting the service as well as binding to it keeps it running after onStop unbinds,
        // until onDestroy stops it.
        startService(deviceFinderIntent);

        IntentFilter f = new IntentFilter();
        f.addAction("com.motorola.Dlna.dlnastop");
        registerReceiver(mDlnaReceiver, f);
    }

    /**
     * Runs on every return to the foreground and decides between init and a Wi-Fi prompt. Example:
     * Wi-Fi is enabled and the supplicant state maps to CONNECTED, so the connection counts as
     * live; with SSID and BSSID set and a non-zero IP, init runs. If Wi-Fi is disabled or the
     * connection is not live, the Wi-Fi-off prompt appears. If there is no connection info at all,
     * the network-unavailable prompt appears instead.
     */
    protected void onStart() {
        super.onStart();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onStart");
        }

        // Read here rather than in onCreate, so it is set before init binds and before any
        // callback uses it.
        deviceType = getIntent().getIntExtra("DeviceType", DlnaUtil.DEVICE_DMS);

        Logger.i(TAG, "onstart, deviceType:", deviceType);

        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);

        if (wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            WifiInfo wfInfo = wm.getConnectionInfo();

            if (wfInfo != null) {
                NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wfInfo
                        .getSupplicantState());
                if (isLiveConnection(detailState)) {
                    if ((wfInfo.getSSID() != null) && (wfInfo.getBSSID() != null)
                            && (wfInfo.getIpAddress() != 0)) {
                        mCurrentWifiNetwork = wfInfo.getSSID();
                        init();
                    } else {
                        // Each prompt is skipped while the activity is finishing, so no dialog is
                        // shown on an activity that is going away.
                        if (!isFinishing()) {
                            showDialog(WIFI_ALIVE_KEY);
                        }
                    }
                } else {
                    if (!isFinishing()) {
                        showDialog(WIFI_ALIVE_KEY);
                    }
                }
            } else {
                if (!isFinishing()) {
                    showDialog(WIFI_NA_KEY);
                }
            }
        } else {
            if (!isFinishing()) {
                showDialog(WIFI_ALIVE_KEY);
            }
        }
    }

    /**
     * Binds through the application context with the finder interface's class name as the action.
     * prepareForFinish unbinds through the same context, which the pairing requires.
     */
    private void bindToServices() {
        Logger.i(TAG, "bindtoservices, deviceType:", deviceType);

        isBoundToMediaPlaybackService = true;
        getApplicationContext().bindService(DlnaUtil.explicit(DeviceFinderGalleryActivity.this, new Intent(IDlnaDeviceFinder.class.getName())), this, BIND_AUTO_CREATE);
    }

    /**
     * Called from onStart and from onActivityResult after the Wi-Fi settings screen; the flag
     * keeps the network receiver from being registered twice.
     */
    protected void init() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "INIT");
        }
        if (!isRegisteredRec) {
            isRegisteredRec = true;
            registerReceiver(mWifiLostReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }

        bindToServices();
    }

    /**
     * The activity caches each dialog by id after the first creation, and showDialog reuses it
     * until removeDialog. Each list dialog built here reassigns tv, mNoServers, pbar, lv and
     * dialog, so those fields always point at the newest one.
     */
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case SCAN_PROGRESS_KEY: {
                return null;
            }
            // Scanning dialog: the spinner is visible, the header adds the searching text to the
            // SSID, and the OK button confirms the checked row.
            case SCAN_COMPLETE_KEY: {
                Logger.i(TAG, "On Create Dialog scan" + ada.getCount() + "clist" + dList.size());

                LayoutInflater factory = LayoutInflater.from(this);

                final View layout = factory.inflate(R.layout.dlna_device_list_dialog, null);
                final View alertTitle = factory.inflate(R.layout.dlna_custom_alert_title, null);
                tv = (TextView) layout.findViewById(R.id.inst_txt);
                mNoServers = (TextView) layout.findViewById(R.id.noServers);
                mNoServers.setVisibility(View.VISIBLE);
                pbar = (ProgressBar) layout.findViewById(R.id.pbar);

                // The header is the network SSID followed by the searching string.
                tv.setText(mCurrentWifiNetwork + getString(R.string.searching_title));

                lv = (ListView)layout.findViewById(android.R.id.list);
                lv.setAdapter(ada);
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setOnItemClickListener(mClickListener);
                // Shows either the list or the empty text, depending on whether rows exist when
                // the dialog is built.
                if(dList.isEmpty()) {
                    lv.setVisibility(View.GONE);
                    mNoServers.setVisibility(View.VISIBLE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    mNoServers.setVisibility(View.GONE);
                }
                pbar.setVisibility(View.VISIBLE);
                TextView title = (TextView) alertTitle.findViewById(R.id.alert_title);
                ImageView iconView = (ImageView) alertTitle.findViewById(R.id.title_icon);
                iconView.setImageResource(R.drawable.ic_dialog_menu_generic);
                if (deviceType == DlnaUtil.DEVICE_DMR) {
                    title.setText(getString(R.string.renderers_title));
                    mNoServers.setText(getString(R.string.no_renderers_found_title));
                } else if (deviceType == DlnaUtil.DEVICE_DMS) {
                    title.setText(getString(R.string.servers_title));
                    mNoServers.setText(getString(R.string.no_servers_found_title));
                }
                title.setTextColor(Color.WHITE);
                tv.setTextColor(Color.WHITE);
                // The buttons are placed in swapped slots: OK sits in the negative slot and Cancel
                // in the positive one. Dialog.BUTTON2 equals the negative button, so
                // getButton(Dialog.BUTTON2) elsewhere returns OK (or Rescan), which is enabled
                // only once a row is chosen.
                dialog = new AlertDialog.Builder(this)
                    .setInverseBackgroundForced(true)
                    .setCancelable(true)
                    .setView(layout)
                    .setCustomTitle(alertTitle)
                    .setNegativeButton(getString(R.string.alert_dialog_ok), mOkListener)
                    .setPositiveButton(getString(R.string.alert_dialog_cancel), mCancelListener)
                    .setOnKeyListener(DlnaUtil.mOnKeyListener)
                    .setOnCancelListener(mOnCancelListener)
                    .create();
                   return dialog;
            }
            // Prompt shown after a scan ends with no devices. It has the spinner hidden, only the
            // SSID in the header, and Rescan in the negative slot.
            case RESCAN_PROMPT_KEY: {
                Logger.i(TAG, "On Create Dialog rescan" + ada.getCount() + "clist" + dList.size());

                LayoutInflater factory = LayoutInflater.from(this);

                final View layout = factory.inflate(R.layout.dlna_device_list_dialog, null);
                final View alertTitle = factory.inflate(R.layout.dlna_custom_alert_title, null);
                tv = (TextView) layout.findViewById(R.id.inst_txt);
                mNoServers = (TextView) layout.findViewById(R.id.noServers);
                mNoServers.setVisibility(View.VISIBLE);
                pbar = (ProgressBar) layout.findViewById(R.id.pbar);

                tv.setText(mCurrentWifiNetwork);

                lv = (ListView)layout.findViewById(android.R.id.list);
                // Drops any check left from an earlier list, so no stale row shows as selected.
                lv.clearChoices();
                lv.setAdapter(ada);
                lv.setOnItemClickListener(mClickListener);
                if(dList.isEmpty()) {
                    lv.setVisibility(View.GONE);
                    mNoServers.setVisibility(View.VISIBLE);
                } else {
                    lv.setVisibility(View.VISIBLE);
                    mNoServers.setVisibility(View.GONE);
                }

                pbar.setVisibility(View.INVISIBLE);
                TextView title = (TextView) alertTitle.findViewById(R.id.alert_title);
                ImageView iconView = (ImageView) alertTitle.findViewById(R.id.title_icon);
                iconView.setImageResource(R.drawable.ic_dialog_menu_generic);
                if (deviceType == DlnaUtil.DEVICE_DMR) {
                    title.setText(getString(R.string.renderers_title));
                    mNoServers.setText(getString(R.string.no_renderers_found_title));
                } else if (deviceType == DlnaUtil.DEVICE_DMS) {
                    title.setText(getString(R.string.servers_title));
                    mNoServers.setText(getString(R.string.no_servers_found_title));
                }
                title.setTextColor(Color.WHITE);
                tv.setTextColor(Color.WHITE);
                dialog = new AlertDialog.Builder(this)
                    .setInverseBackgroundForced(true)
                    .setCancelable(true)
                    .setView(layout)
                    .setCustomTitle(alertTitle)
                    .setNegativeButton(getString(R.string.alert_dialog_rescan), mRescanListener)
                    .setPositiveButton(getString(R.string.alert_dialog_cancel), mCancelListener)
                    .setOnKeyListener(DlnaUtil.mOnKeyListener)
                    .setOnCancelListener(mOnCancelListener)
                    .create();
                return dialog;
            }
            // Shown when Wi-Fi reports no connection info. OK opens Wi-Fi settings for result
            // WIFI_REQ; Cancel or the back key finishes the activity.
            case WIFI_NA_KEY: {
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.nwnotavailable)
                    .setMessage(R.string.nwnotavailable_prompt)
                    .setCancelable(true)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(wifiIntent, WIFI_REQ);
                      }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                      }
                    })
                    .setOnKeyListener(DlnaUtil.mOnKeyListener).setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface d) {
                                    // The prompt is dismissed before finishing, so it is not left
                                    // attached to a finishing activity.
                                    d.dismiss();
                                    finish();
                                }
                            });
                mWifiAliveAlert = alertdialog.create();
                return mWifiAliveAlert;
            }
            // Shown when Wi-Fi is off, not live, or has no address. Its buttons behave like the
            // network-unavailable prompt.
            case WIFI_ALIVE_KEY: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.wifioff)
                    .setMessage(R.string.wifioff_prompt)
                    .setCancelable(true)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivityForResult(wifiIntent, WIFI_REQ);
                      }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                      }
                    })
                    .setOnKeyListener(DlnaUtil.mOnKeyListener).setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface d) {
                                    d.dismiss();
                                    finish();
                                }
                            });
                mWifiAliveAlert = builder.create();
                return mWifiAliveAlert;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Acts only after a device list has arrived. Example: tapping row 2 checks it, sets
     * mCurrentIndex to 2, takes name and MAC from index 2 of the arrays, and enables OK.
     */
    private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> ad, View v, int item, long id) {
            if((mDeviceNameList != null) && (mDeviceMACList != null)) {
                Button positiveButton = dialog.getButton(Dialog.BUTTON2);
                if(positiveButton != null) {
                    positiveButton.setEnabled(true);
                }
                // Clearing first and then checking one row keeps a single checked item, and
                // getView reads that state to draw the radio buttons.
                lv.clearChoices();
                lv.setItemChecked(item, true);
                mCurrentName = mDeviceNameList[item];
                mCurrentMAC = mDeviceMACList[item];
                mCurrentIndex = item;
            }
        }
    };

    /** Click listener for the Cancel button of dialog */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface d, int which) {
            d.dismiss();

            // Reports RESCAN_CANCELLED to the caller before finishing.
            Intent returnIntent = new Intent();
            setResult(DlnaUtil.RESCAN_CANCELLED, returnIntent);
            finish();
        }
    };

    /** OnCancel listener for the dialog */
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        // The dialogs are cancelable, so the back key ends the same way as the Cancel button.
        public void onCancel(DialogInterface d) {
            d.dismiss();

            Intent returnIntent = new Intent();
            setResult(DlnaUtil.RESCAN_CANCELLED, returnIntent);
            finish();
        }
    };

    /** Click Listener for the Ok button of the dialog */
    private DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {

        // OK is enabled only once a row is checked, so mCurrentIndex refers to a real row when
        // this runs.
        public void onClick(DialogInterface d, int which) {
            try {
                if (!isUploadToServer) {
                     Logger.i(TAG, "onClick():: mOkListener server choice");
                    
                    // For servers, the content browser's database is cleared before the new server
                    // is selected.
                    if (deviceType == DlnaUtil.DEVICE_DMS) {
                        ContentBrwGalleryActivity.clearDB();

                    }
                    mDLNADfService.setDeviceSelection(mCurrentIndex);
                    // Renderers finish here with RESCAN_COMPLETE; server selections do not finish
                    // in this listener.
                    if (deviceType == DlnaUtil.DEVICE_DMR) {
                        Intent returnIntent = new Intent();
                        setResult(DlnaUtil.RESCAN_COMPLETE, returnIntent);
                        finish();
                    }
                }else{
                    mDLNADfService.setUploadServerSelection(mCurrentIndex);
                }
            } catch (RemoteException e) {
                // A failed remote call records RESCAN_CANCELLED but leaves the activity open; the
                // dialog is still dismissed below.
                Intent returnIntent = new Intent();
                setResult(DlnaUtil.RESCAN_CANCELLED, returnIntent);
            }
            d.dismiss();
        }
    };

    /** Click Listener for the Rescan button of the dialog */
    private DialogInterface.OnClickListener mRescanListener = new DialogInterface.OnClickListener() {
        // Starts a new search from the rescan prompt: it clears the rows, shows the scanning
        // dialog again (recreated, since the prompt removed it), turns the spinner on, disables OK
        // until a row is picked, and asks the service for a fresh list.
        public void onClick(DialogInterface d, int which) {
            d.dismiss();

            dList.clear();
            ada.notifyDataSetChanged();

            setProgressBarIndeterminateVisibility(false);

            // showDialog must run first because it assigns the pbar and dialog fields used next.
            showDialog(SCAN_COMPLETE_KEY);

            pbar.setVisibility(View.VISIBLE);

            Button button = dialog.getButton(Dialog.BUTTON2);
            if(button != null) button.setEnabled(false);
            try {
                mDLNADfService.getDeviceList(true);
            } catch (RemoteException e) {
            }
        }
    };

    /**
     * The callback is registered before any request, so the service's replies have somewhere to
     * go. Without Rescan, the service is asked for the last enabled device and answers through
     * setDevice. With Rescan, an upload that has an active session goes straight to the upload
     * service; any other case opens the scanning dialog and requests a fresh list.
     */
    public void onServiceConnected(ComponentName className, IBinder service) {
        mDLNADfService = IDlnaDeviceFinder.Stub.asInterface(service);

        try {
            if (mDLNADfService != null) {
                mDLNAServiceIsBound = true;

                mDLNADfService.registerCallBack(mDFCallback);
                rescan = getIntent().getBooleanExtra("Rescan", false);
                isUploadToServer = getIntent().getBooleanExtra("UploadSingleGp", false);

                if (!rescan) {

                    mDLNADfService.getLastEnabledDevice();
                }
                else
                {
                    // rescan is already true in this branch, so only the upload flag decides here.
                    if (rescan && isUploadToServer) {
                        boolean sessActive = mDLNADfService.isUploadSessionActive();
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "sessActive = ", sessActive);
                        }

                        if(sessActive) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.d(TAG, "sessActive is true");
                            }

                            // An active upload session skips device selection: the launch extras
                            // go to the upload service and the activity finishes.
                            Intent newIntent = DlnaUtil.explicit(DeviceFinderGalleryActivity.this, new Intent("com.motorola.Dlna.service.REMOTE_UPLOAD_SERVICE"));
                            newIntent = putExtrasInIntent(newIntent);
                            startService(newIntent);
                            finish();
                            return;
                        }
                    }

                    dList.clear();
                    ada.notifyDataSetChanged();
                    setProgressBarIndeterminateVisibility(false);
                    showDialog(SCAN_COMPLETE_KEY);
                    // The null check covers the case where the dialog has no OK button yet; OK
                    // stays disabled until the user checks a row.
                    Button button = dialog.getButton(Dialog.BUTTON2);
                    if(button != null) button.setEnabled(false);
                    mDLNADfService.getDeviceList(true);
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Clearing the bound flag makes prepareForFinish take its second branch, which unbinds without
     * unregistering the callback.
     */
    public void onServiceDisconnected(ComponentName className) {
        Logger.i(TAG, "onServiceDisconnected");
        mDLNADfService = null;
        mDLNAServiceIsBound = false;
    }

    /**
     * Each callback method packs its arguments into a Message for myHandler, so the list, dialogs
     * and toasts are touched only on the main thread. The device count is ignored.
     */
    private IDlnaDFCallback mDFCallback = new IDlnaDFCallback.Stub () {
        public void deviceTotal(int devicesCount) {}

        // Both arrays travel in the message bundle under Device_List and Device_MAC_List.
        public void deviceList(String[] deviceList, String[] deviceMACList) {

            Message msg = mDeviceFinderGalleryActivity.myHandler.obtainMessage();
            msg.what = DEVICE_LIST;
            Bundle bundle = new Bundle();
            bundle.putStringArray("Device_List", deviceList);
            bundle.putStringArray("Device_MAC_List", deviceMACList);
            msg.setData(bundle);

            msg.sendToTarget();
        }

        public void sendErrorReport(String warningMsg) {
            // The warning text rides in msg.obj; the handler shows it as a toast and finishes.
            Message msg = mDeviceFinderGalleryActivity.myHandler.obtainMessage();
            msg.what = HANDLE_ERROR;
            msg.obj = warningMsg;
            msg.sendToTarget();
        }

        public void progressUpdate(int status) throws RemoteException {
            // Only these two statuses are forwarded; other values are ignored.
            switch (status) {
                // A completed scan becomes HANDLE_SCAN_COMPLETE, while a stopped playback becomes
                // PROGRESS_UPDATE with the status in arg1.
                case DlnaUtil.PROCESS_DEVICE_SCAN_COMPLETE: {
                    Message msg = mDeviceFinderGalleryActivity.myHandler.obtainMessage();
                    msg.what = HANDLE_SCAN_COMPLETE;
                    msg.sendToTarget();
                    break;
                }
                case DlnaUtil.PROCESS_PLAYBACK_STOPPED: {
                    Message mesg = mDeviceFinderGalleryActivity.myHandler.obtainMessage();
                    mesg.what = PROGRESS_UPDATE;
                    mesg.arg1 = DlnaUtil.PROCESS_PLAYBACK_STOPPED;
                    mesg.sendToTarget();
                    break;
                }
            }
        }

        // position is -1 when the service has no last enabled device. isLastEnabled is written
        // straight to the field before the message is posted.
        public void setDevice(int position, boolean isLastEnabled,
                          String deviceName, String deviceMAC) throws RemoteException {
            Message msg = mDeviceFinderGalleryActivity.myHandler.obtainMessage();
            Bundle bundle = new Bundle();
            msg.what = DEVICE_SELECTION;
            mDeviceFinderGalleryActivity.isLastEnabledDevice = isLastEnabled;
            msg.arg1 = position;
            bundle.putString("Device", deviceName);
            bundle.putString("Device_MAC", deviceMAC);
            msg.setData(bundle);
            msg.sendToTarget();
        }
    };

    /**
     * Created during construction on the main thread, so the no-argument Handler runs its messages
     * on the main looper.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces both arrays and rebuilds dList, keeping the earlier choice when the
                // same name and MAC pair reappears. Example: the previous choice now at index 1
                // gives mCurrentIndex 1, row 1 checked and OK enabled. If the pair is missing, the
                // index stays -1 and OK is disabled. An empty list after a finished scan switches
                // to the rescan prompt.
                case DEVICE_LIST: {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "handleMessage DEVICE_LIST");
                    }

                    if (!isFinishing()) {
                        final Bundle bundle = msg.getData();
                        mDeviceNameList = bundle.getStringArray("Device_List");
                        mDeviceMACList = bundle.getStringArray("Device_MAC_List");
                        dList.clear();
                        mCurrentIndex = -1;
                        if((mDeviceNameList != null) && (mDeviceMACList != null)) {
                            // Each name must have a MAC at the same index, since both arrays are
                            // read with the same i.
                            for (int i = 0 ; i < mDeviceNameList.length ; i++) {
                                dList.add(new DeviceList(mDeviceNameList[i], mDeviceMACList[i]));
                                // equals with a null current name or MAC returns false, so no row
                                // matches before anything has been chosen.
                                if ((mDeviceNameList[i].equals(mCurrentName)) && mDeviceMACList[i].equals(mCurrentMAC))
                                    mCurrentIndex = i;
                            }
                        }
                        ada.notifyDataSetChanged();

                        setProgressBarIndeterminateVisibility(false);
                        // Only an empty or missing list that arrives after the scan-complete
                        // signal brings up the prompt; showing it resets the flag.
                        if (isScanComplete && (mDeviceNameList == null || mDeviceNameList.length == 0)) {
                            isScanComplete = false;
                            removeDialog(SCAN_COMPLETE_KEY);
                            showDialog(RESCAN_PROMPT_KEY);
                        } else {
                            Button button = dialog.getButton(Dialog.BUTTON2);
                            if(lv != null) {
                                lv.setVisibility(View.VISIBLE);
                                lv.clearChoices();
                            }
                            if(mNoServers != null)  mNoServers.setVisibility(View.GONE);
                            // When the scanning dialog is cached, this shows the same instance
                            // again with its list refreshed through the adapter.
                            showDialog(SCAN_COMPLETE_KEY);
                            if(mCurrentIndex == -1) {
                                if(button != null) button.setEnabled(false);
                            } else {
                                if(lv != null) lv.setItemChecked(mCurrentIndex, true);
                                if(button != null) button.setEnabled(true);
                            }
                        }
                        // A final empty check hides the list and shows the empty text, overriding
                        // the visibility set above.
                        if(dList.isEmpty()) {
                            if(lv != null) lv.setVisibility(View.GONE);
                            if(mNoServers != null) mNoServers.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                case PROGRESS_UPDATE: {
                    // The playback-stopped status is reported to the user only for servers.
                    if (deviceType == DlnaUtil.DEVICE_DMS && msg.arg1 == DlnaUtil.PROCESS_PLAYBACK_STOPPED) {
                        Toast.makeText(getApplicationContext(), "Stopping remote playback session", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case DEVICE_SELECTION: {

                    // -1 means there is no last enabled device. The user sees a toast, and a scan
                    // starts with false, unlike the rescan paths, which pass true.
                    if (msg.arg1 == -1 ) {
                        if (deviceType == DlnaUtil.DEVICE_DMR) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_last_enabled_renderer_txt),
                                    Toast.LENGTH_SHORT).show();
                        }
                        else if (deviceType == DlnaUtil.DEVICE_DMS)
                        {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_last_enabled_server_txt),
                                    Toast.LENGTH_SHORT).show();
                        }

                        dList.clear();
                        ada.notifyDataSetChanged();

                        setProgressBarIndeterminateVisibility(false);
                        showDialog(SCAN_COMPLETE_KEY);
                        Button button = dialog.getButton(Dialog.BUTTON2);
                        if(button != null) button.setEnabled(false);
                        try {
                            mDLNADfService.getDeviceList(false);
                        } catch (RemoteException e) {
                        }

                        // Returning skips the renderer and server handling below, since no device
                        // was selected.
                        return;
                    }

                    // For renderers, the selection is recorded and the result set to
                    // RESCAN_COMPLETE. If a renderer was already started, the activity just
                    // finishes; otherwise it may open the DLNA image browser for the content
                    // passed in.
                    if (deviceType == DlnaUtil.DEVICE_DMR) {

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "Set Renderer Selection", msg.arg1);
                        }

                         stopProgress();

                        setProgressBarIndeterminateVisibility(false);
                        mCurrentMAC = msg.getData().getString("Device_MAC");
                        mCurrentName = msg.getData().getString("Device");
                        mCurrentIndex = msg.arg1;

                        setResult(DlnaUtil.RESCAN_COMPLETE);

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "Should start renderercontroller here");
                        }

                        // RendererStarted comes from the launch intent; when it is true, nothing
                        // new is launched.
                        boolean rendererStarted = getIntent().getBooleanExtra("RendererStarted", false);

                        if (rendererStarted) {
                            finish();
                        }else
                        {
                            String playType = getIntent().getStringExtra("PlayOnType");
                            if (playType != null) {
                                int tMimeType = 1;
                                if (playType.equals("VideoPlayOn")) {
                                    tMimeType = 1;
                                }

                                ImageGroupSpec  spec;
                                Uri uri;

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.i(TAG, "Mime Type is Image Start DlnaMediaGalleryPlayer");
                                }

                                Intent newIntent;

                                boolean  mIsOnline = getIntent().getBooleanExtra("Online", false);
                                String[] mUriLocalArr =  getIntent().getStringArrayExtra("URI_Array");
                                int position =  getIntent().getIntExtra("Position", 0);

                                // The browser needs a non-empty URI array whose first entry is not
                                // null; without one, the activity simply finishes.
                                if (mUriLocalArr != null && mUriLocalArr.length > 0 && mUriLocalArr[0] != null) {
                                    if(mIsOnline) {
                                         uri = Uri.parse(mUriLocalArr[0]);
                                        spec = makeImageGroupSpec(position, true, getIntent(), tMimeType);
                                    } else {
                                        uri = Uri.parse(mUriLocalArr[0]);
                                        spec = makeImageGroupSpec(position, false, getIntent(), tMimeType);
                                    }
                                    // The view intent is built for the first URI, and the
                                    // remaining extras are copied from the launch intent. Title is
                                    // read from TITLE, and Parent is copied under both Parent and
                                    // Parents.
                                    newIntent = spec.toIntent(Intent.ACTION_VIEW, uri);
                                    newIntent.putExtra("PluginType", "DLNA");
                                    newIntent.setClass(DeviceFinderGalleryActivity.this, DlnaBrowseImages.class);
                                    // CLEAR_TOP brings an existing browser instance back to the
                                    // top instead of stacking a new one.
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    newIntent.putExtra("parentobjid", getIntent().getStringExtra("parentobjid"));
                                    newIntent.putExtra("Play_on_Gallery", getIntent().getBooleanExtra("Play_on_Gallery", false));
                                    newIntent.putExtra("Online", getIntent().getBooleanExtra("Online", false));
                                    newIntent.putExtra("SlideShow", getIntent().getBooleanExtra("SlideShow", false));
                                    newIntent.putExtra("Count", getIntent().getIntExtra("Count",0));
                                    newIntent.putExtra("Size", getIntent().getIntExtra("Size",0));
                                    newIntent.putExtra("MimeType",getIntent().getStringExtra("MimeType"));
                                    newIntent.putExtra("Renderername", mCurrentName);
                                    newIntent.putExtra("URI_Array", getIntent().getStringArrayExtra("URI_Array"));
                                    newIntent.putStringArrayListExtra("Array_URL", getIntent().getStringArrayListExtra("Array_URL"));
                                    newIntent.putStringArrayListExtra("Array_MimeType", getIntent().getStringArrayListExtra("Array_MimeType"));
                                    newIntent.putStringArrayListExtra("Array_ObjectId", getIntent().getStringArrayListExtra("Array_ObjectId"));
                                    newIntent.putStringArrayListExtra("Array_Title", getIntent().getStringArrayListExtra("Array_Title"));
                                    newIntent.putExtra("Position", getIntent().getIntExtra("Position",0));
                                    newIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
                                    newIntent.putExtra("Parents", getIntent().getStringExtra("Parent"));
                                    newIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
                                    newIntent.putExtra("PictureContent", getIntent().getBooleanExtra("PictureContent", false));
                                    newIntent.putExtra("RemoteContent", getIntent().getBooleanExtra("RemoteContent", false));
                                    newIntent.putExtra("URL", getIntent().getStringExtra("URL"));
                                    newIntent.putExtra("ObjectId", getIntent().getStringExtra("ObjectId"));

                                    newIntent.putExtra("Title", getIntent().getStringExtra("TITLE"));
                                    newIntent.putExtra("MimeType", getIntent().getStringExtra("MimeType"));
                                    startActivity(newIntent);
                                    finish();
                                }
                                else
                                    finish();
                            } else {
                                finish();
                            }
                        }
                    } else if (deviceType == DlnaUtil.DEVICE_DMS) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        }

                         stopProgress();

                        setProgressBarIndeterminateVisibility(false);
                        mCurrentMAC = msg.getData().getString("Device_MAC");
                        mCurrentName = msg.getData().getString("Device");
                        mCurrentIndex = msg.arg1;

                        try {
                            if (mDLNADfService.isMediaSourceLocal()) {
                                mContentSource = LOCAL;
                            } else {
                                if(isUploadToServer) {
                                    mContentSource = LOCAL;
                                }else
                                    mContentSource = REMOTE;
                            }
                        } catch (RemoteException e) {
                        }

                        setResult(DlnaUtil.RESCAN_COMPLETE);

                        // A remote server opens the stack-group browser at root object 0 with
                        // account -1, passing the server name and the last-enabled flag.
                        if (mContentSource == REMOTE) {
                            Intent intent = new Intent();
                            intent.putExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_DLNA);
                            intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ONLINE_ALBUMS);
                            intent.putExtra("PROVIDER_ACCOUNT_ID", "-1");
                            intent.putExtra("parentobjid", "0");
                            intent.putExtra("ServerName",  mCurrentName);
                            intent.putExtra("LastServer", isLastEnabledDevice);

                            boolean frmSnglGpDlna = getIntent().getBooleanExtra("frmSnglGpDlna", false);
                            boolean frmStackGpDlna = getIntent().getBooleanExtra("frmStackGpDlna", false);
                            boolean frmBrwImgDlna = getIntent().getBooleanExtra("frmBrwImgDlna", false);

                            // Coming from one of the DLNA browse screens clears the activities
                            // above the browser and cleans up the existing content browser, so old
                            // server content is not reused.
                            if(frmSnglGpDlna || frmStackGpDlna || frmBrwImgDlna) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ContentBrwGalleryActivity tmp = null;
                                tmp = ContentBrwGalleryActivity.getInstance(DeviceFinderGalleryActivity.this);
                                if (tmp != null) {
                                    ContentBrwGalleryActivity.clearDB();
                                    tmp.cleanUp();
                                }
                            }

                            intent.setClass(getApplicationContext(), StackGroupDlna.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        } else if(isUploadToServer) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.i(TAG, "isUploadToServer = ", isUploadToServer, " upload = ",
                                        Arrays.toString(getIntent().getIntArrayExtra(
                                        "List")));
                            }
                            Intent newIntent = DlnaUtil.explicit(DeviceFinderGalleryActivity.this, new Intent("com.motorola.Dlna.service.REMOTE_UPLOAD_SERVICE"));
                            newIntent.putExtra("Array_URL",  getIntent().getStringArrayListExtra("Array_URL"));
                            newIntent.putExtra("Array_Title", getIntent().getStringArrayListExtra("Array_Title"));
                            newIntent = putExtrasInIntent(newIntent);
                            startService(newIntent);
                        }

                        // Every server case finishes here, including a local non-upload choice
                        // that starts nothing.
                        finish();
                    }
                    break;
                }
                case HANDLE_SCAN_COMPLETE: {
                    isScanComplete = true;
                    // The service may send the list before the completion: a list already shown
                    // empty gets the rescan prompt now, as DEVICE_LIST would give it.
                    if (!isFinishing() && mDeviceNameList != null && mDeviceNameList.length == 0) {
                        isScanComplete = false;
                        removeDialog(SCAN_COMPLETE_KEY);
                        showDialog(RESCAN_PROMPT_KEY);
                    }
                    // When no list has arrived yet, or it has rows, the flag stays set so a later
                    // empty DEVICE_LIST brings up the prompt.
                    break;
                }
                case HANDLE_ERROR: {
                    Toast.makeText(getApplicationContext(), (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    // Every error report ends the activity after its toast.
                    finish();
                    break;
                }
                default :
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Copies upload extras from the launch intent into newIntent and returns it. Online with a URL
     * sends that URL with the current mMode; online without a URL sends Array_URI as MULTIPLE.
     * Offline, a List of exactly one id, such as [5], is sent as SINGLE with List; anything else
     * with ids or URIs, such as [5, 7], is sent as MULTIPLE with Array_URI only. With neither ids
     * nor URIs, nothing is added.
     */
    private Intent putExtrasInIntent(Intent newIntent) {
        if (getIntent().getExtras() != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "in onStart()");
            }
            String urlRecvd = getIntent().getStringExtra("URL");
            if (getIntent().getBooleanExtra("Online", false) && !StringUtils.isEmpty(urlRecvd)) {
                newIntent.putExtra("Gallery", true);
                newIntent.putExtra("TransferMode", mMode);
                newIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
                newIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
                 newIntent.putExtra("NotificationIntent", "com.motorola.Dlna.service.DLNA_UPLOAD_NOTIFIER");
                newIntent.putExtra("URL", getIntent().getStringExtra("URL"));
                newIntent.putExtra("RemoteContent", getIntent().getBooleanExtra("RemoteContent", false));
                newIntent.putExtra("Online", getIntent().getBooleanExtra("Online",false));
            } else if (getIntent().getBooleanExtra("Online",false) && StringUtils.isEmpty(urlRecvd)){
                newIntent.putExtra("Gallery", true);
                newIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
                newIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
                 newIntent.putExtra("NotificationIntent", "com.motorola.Dlna.service.DLNA_UPLOAD_NOTIFIER");
                newIntent.putExtra("Title", getIntent().getStringExtra("Title"));
                newIntent.putExtra("RemoteContent", getIntent().getBooleanExtra("RemoteContent", false));
                newIntent.putExtra("Online",getIntent().getBooleanExtra("Online",false));
                mMode = MULTIPLE;
                newIntent.putExtra("TransferMode", mMode);
                newIntent.putExtra("Array_URI",getIntent().getStringArrayListExtra("Array_URI"));
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG,"RECIVED Array_Title ", getIntent().getStringArrayListExtra("Array_Title"));
                }
            } else {
                int[] list =  getIntent().getIntArrayExtra("List");
                ArrayList<String> lsUri = getIntent().getStringArrayListExtra("Array_URI");
                // At least one of the id list or the URI list must be non-empty for any offline
                // extras to be added.
                if ((list != null && list.length > 0) || (lsUri != null && !lsUri.isEmpty())) {
                    if(list != null && list.length == 1) {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "in onStart() list length is 1");
                            Logger.i(TAG, "Recvd Title is =", getIntent().getStringExtra("Title"));
                        }
                        mMode = SINGLE;
                        newIntent.putExtra("List", list);
                    } else {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "in onStart() list length Multiple=");
                        }
                        mMode = MULTIPLE;
                        newIntent.putExtra("Array_URI", lsUri);
                        newIntent.putExtra("Gallery",true);
                    }

                    newIntent.putExtra("Title", getIntent().getStringExtra("Title"));
                    newIntent.putExtra("TransferMode", mMode);
                    newIntent.putExtra("Parent", getIntent().getStringExtra("Parent"));
                    newIntent.putExtra("PlayOnType", getIntent().getStringExtra("PlayOnType"));
                    newIntent.putExtra("NotificationIntent", "com.motorola.Dlna.service.DLNA_UPLOAD_NOTIFIER");
                }
             }
        }
    return newIntent;
    }

    /**
     * Only DISCONNECTED, FAILED, IDLE and SCANNING count as not live. Every other state, including
     * connecting and obtaining an address, counts as live, which is why onStart also checks the IP
     * address.
     */
    private boolean isLiveConnection(NetworkInfo.DetailedState state) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "isLiveConnection");
        }

        boolean liveConnection = true;
        switch(state) {
            case DISCONNECTED:
            case FAILED:
            case IDLE:
            case SCANNING:
                liveConnection = false;
                break;
        }
        return liveConnection;
    }

    /**
     * The result code is only logged; the Wi-Fi state after returning decides. A live connection
     * with an SSID calls init, a connection that is not live or missing info finishes the
     * activity, and a live one without an SSID does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "in onActivityResult requestCode = ", requestCode,
                    " resultCode = ", resultCode);
        }

        switch (requestCode) {
            case WIFI_REQ: {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "in onActivityResult case WIFI_REQ");
                }

                WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                WifiInfo wfInfo = wm.getConnectionInfo();
                if (wfInfo != null) {
                    NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(wfInfo
                            .getSupplicantState());
                    if (isLiveConnection(detailState)) {
                        if (wfInfo.getSSID() != null) {
                            mCurrentWifiNetwork = wfInfo.getSSID();
                            init();

                        }
                    } else {
                        finish();
                    }
                }
                else
                    finish();
            }
        }
    }

    /**
     * pbar exists only after a list dialog has been created, hence the null check.
     */
    protected void stopProgress() {
        if(pbar != null) pbar.setVisibility(View.GONE);
    }

    /**
     * Called from onStop. Servers always set RESCAN_COMPLETE here. A live connection has its
     * callback unregistered and is unbound; a bind that never connected, or was lost, is still
     * unbound. Exceptions from either step are ignored.
     */
    protected void prepareForFinish() {
        if (deviceType == DlnaUtil.DEVICE_DMS)
            setResult(DlnaUtil.RESCAN_COMPLETE);

        if (mDLNAServiceIsBound) {
            try {
                if (mDLNADfService != null) {
                    mDLNADfService.unregisterCallBack(mDFCallback);
                    getApplicationContext().unbindService(this);
                }
            } catch (RemoteException ex) {
            }
            catch (Exception ex) {
                //no action needed;
            }

            mDLNAServiceIsBound = false;
        } else if (isBoundToMediaPlaybackService) {
            try {
                getApplicationContext().unbindService(this);
            } catch (Exception ex) {
                //no action needed;
            }
        }
    }

     /**
      * Non-static so that getView can read the activity's lv and mNoServers; it holds dList by
      * reference, not as a copy.
      */
     public class DeviceListAdapter<T> extends BaseAdapter {
         private Context mContext;
         private List<DeviceList> deviceList;
         private LayoutInflater mInflater;

        public DeviceListAdapter(Context context, List<DeviceList> dList) {
            super();
            deviceList = dList;
            mContext = context;
            mInflater =  LayoutInflater.from(context);
        }

        public int getCount() {
            return deviceList.size();
        }

        public DeviceList getItem(int position) {
            return deviceList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public List<DeviceList> getDeviceList() {
            return deviceList;
        }

        /**
         * Reuses row views through ViewHolder tags. lv and mNoServers must already be set, which
         * onCreateDialog does before attaching the adapter.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final DeviceList pc = getItem(position);
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.device_entry, parent, false);
                vh = new ViewHolder();
                vh.title = (TextView) convertView.findViewById(R.id.txt1);
                vh.mac = (TextView) convertView.findViewById(R.id.txt2);
                vh.rbutton = (RadioButton) convertView.findViewById(R.id.rb);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.title.setText(pc.title);
            if(pc.summary != null) {
                // The MAC is shown in brackets, and a null summary leaves the second line blank.
                vh.mac.setText("["+ pc.summary + "]");
            } else {
                vh.mac.setText("");
            }
            vh.rbutton.setVisibility(pc.isRbVisible ?  View.VISIBLE : View.GONE);
            vh.title.setVisibility(pc.isRbVisible ? View.VISIBLE :  View.GONE);
            // Each drawn row sets the empty text's visibility, so visible rows keep it hidden.
            mNoServers.setVisibility(pc.isRbVisible ? View.GONE :  View.VISIBLE);
            // The radio button mirrors the list view's checked state, which the click listener and
            // DEVICE_LIST handler set.
            if (lv.isItemChecked(position)) {
                vh.rbutton.setChecked(true);
            } else {
                vh.rbutton.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's title, MAC and radio views in the view tag, so getView skips repeated
     * lookups.
     */
    static class ViewHolder {
        TextView title;
        TextView mac;
        RadioButton rbutton;
    }

    /**
     * Unbinding and unregistering here mean the next onStart goes through init again, which binds
     * and registers the network receiver anew.
     */
    public void onStop() {
        prepareForFinish();

        if (isBoundToMediaPlaybackService) {
            isBoundToMediaPlaybackService = false;
        }

        if(isRegisteredRec) {
            isRegisteredRec = false;
            unregisterReceiver(mWifiLostReceiver);
        }

        super.onStop();
    }

    public void onDestroy() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
             Logger.i(TAG, "in OnDestroy");
        // Stops the finder service started in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException, which is ignored.
        if (deviceFinderIntent != null)
             stopService(deviceFinderIntent);
        try{
             unregisterReceiver(mDlnaReceiver);
        } catch  (IllegalArgumentException ex) {}
        deviceFinderIntent = null;
        mDLNADfService = null;
        mDeviceFinderGalleryActivity = null;
        // The Wi-Fi prompt is dismissed so it does not outlive the activity.
        if(mWifiAliveAlert != null) {
            mWifiAliveAlert.dismiss();
            mWifiAliveAlert = null;
        }
        super.onDestroy();
    }

    /**
     * Registered only between init and onStop. A DISCONNECTED state shows a toast, broadcasts a
     * player stop, returns to the dashboard with CLEAR_TOP and finishes; other states are ignored.
     */
    private BroadcastReceiver mWifiLostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Logger.i(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION");

                NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (netInfo != null
                        && netInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {

                    Toast.makeText(DeviceFinderGalleryActivity.this, R.string.wifi_disconnected, Toast.LENGTH_LONG).show();
                    sendBroadcast(new Intent("com.motorola.dlna.service.playerstop"));
                    Intent intent1 = new Intent();
                    intent1.setClass(DeviceFinderGalleryActivity.this, Dashboard.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    finish();
                }
            }
        }
    };

    /**
     * Finishes the activity whenever a dialog reports its dismissal to this listener.
     */
    public void onDismiss(DialogInterface dialog) {
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onDismiss ", dialog);
        }

        finish();
        if(Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onDismiss finished activity");
        }
    }

    /**
     * Fills an image group spec from launch extras, with start and end times set to -1. The online
     * form defaults to an online content location, sets the album id, and takes providers from the
     * supported list for online timeline groups or else from the intent. The offline form defaults
     * to a local location.
     */
    private ImageGroupSpec makeImageGroupSpec(int position, boolean isOnline, Intent tIntent, int mimeType){
        ImageGroupSpec spec = new ImageGroupSpec();

        if (isOnline) {
            spec.groupType = tIntent.getIntExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
            spec.stackId = tIntent.getStringExtra("AlbumID");
            spec.stackTitle = tIntent.getStringExtra("TITLE");
            spec.startTime = -1;
            spec.endTime = -1;
            spec.contentLocation = tIntent.getIntExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_ONLINE);
            spec.mimeTypeInclusion = tIntent.getIntExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
            spec.position = position;
            spec.albumId = tIntent.getStringExtra("AlbumID");
            ArrayList<ProviderDetails> providerDeatilsList;
            if (spec.groupType == GlobalConfig.STACK_GROUP_TYPE_ONLINE_TIMELINE)
                providerDeatilsList = BGUtils.getSupportedProviders(this);
            else
                providerDeatilsList = tIntent.getParcelableArrayListExtra("providerdetailslist");
            spec.selectedProviderList = providerDeatilsList;

        } else {
            spec.groupType = tIntent.getIntExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_NONE);
            spec.stackId = tIntent.getStringExtra("AlbumID");
            spec.stackTitle = tIntent.getStringExtra("TITLE");
            spec.startTime = -1;
            spec.endTime = -1;
            spec.contentLocation = tIntent.getIntExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_LOCAL);
            spec.mimeTypeInclusion = tIntent.getIntExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
            spec.position = position;
        }
        return spec;
    }
}
