/*
 * Stands in for the DLNA service's device finder (action com.motorola.Dlna.service.REMOTE_DF_SERVICE,
 * bound as IDlnaDeviceFinder): lists the servers (DeviceType 2) or renderers (3) of DlnaNetwork,
 * remembers the last device chosen of each type and reports through IDlnaDFCallback.
 */
package com.motorola.Dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.motorola.blur.util.Logger;
import com.motorola.contracts.dlna.service.IDlnaDFCallback;
import com.motorola.contracts.dlna.service.IDlnaDeviceFinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DlnaDeviceFinder extends Service {
    private static final String TAG = "DlnaDeviceFinder";
    private static final int SCAN_COMPLETE = 105;
    private final List<IDlnaDFCallback> mCallbacks = new CopyOnWriteArrayList<IDlnaDFCallback>();
    private int mDeviceType = DlnaNetwork.SERVER;

    /** A freshly started service has no devices chosen yet. */
    @Override
    public void onCreate() {
        super.onCreate();
        DlnaNetwork.sServer = DlnaNetwork.sUploadServer = DlnaNetwork.sRenderer = -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) mDeviceType = intent.getIntExtra("DeviceType", DlnaNetwork.SERVER);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void select(int position, boolean isLastEnabled) throws RemoteException {
        String[] d = DlnaNetwork.device(this, mDeviceType, position);
        for (IDlnaDFCallback cb : mCallbacks) {
            if (d == null) cb.setDevice(-1, false, null, null);
            else cb.setDevice(position, isLastEnabled, d[0], d[1]);
        }
    }

    private void choose(int position, boolean upload) throws RemoteException {
        if (DlnaNetwork.device(this, mDeviceType, position) == null) return;
        if (upload) DlnaNetwork.sUploadServer = position;
        else if (mDeviceType == DlnaNetwork.RENDERER) DlnaNetwork.sRenderer = position;
        else DlnaNetwork.sServer = position;
        DlnaNetwork.prefs(this).edit().putInt("last" + mDeviceType, position).apply();
        select(position, false);
    }

    private final IDlnaDeviceFinder.Stub mBinder = new IDlnaDeviceFinder.Stub() {
        // The rescan argument is ignored and the list comes straight from the service settings,
        // with no UPnP (SSDP) discovery on the network, so each listing ends at once with the
        // scan-complete code.
        public void getDeviceList(boolean rescan) throws RemoteException {
            List<String[]> list = DlnaNetwork.devices(DlnaDeviceFinder.this, mDeviceType);
            String[] names = new String[list.size()];
            String[] macs = new String[list.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = list.get(i)[0];
                macs[i] = list.get(i)[1];
            }
            Logger.i(TAG, "getDeviceList type ", mDeviceType, " found ", names.length);
            for (IDlnaDFCallback cb : mCallbacks) {
                cb.deviceTotal(names.length);
                cb.deviceList(names, macs);
                cb.progressUpdate(SCAN_COMPLETE);
            }
        }

        /** The last device chosen of the current type is chosen again; -1 when there is none. */
        public int getLastEnabledDevice() throws RemoteException {
            int last = DlnaNetwork.prefs(DlnaDeviceFinder.this).getInt("last" + mDeviceType, -1);
            if (DlnaNetwork.device(DlnaDeviceFinder.this, mDeviceType, last) == null) last = -1;
            if (last >= 0 && mDeviceType == DlnaNetwork.RENDERER) DlnaNetwork.sRenderer = last;
            else if (last >= 0) DlnaNetwork.sServer = last;
            select(last, last >= 0);
            return last;
        }

        public boolean isUploadSessionActive() {
            return DlnaTransfer.sUploads != null && DlnaTransfer.sUploads.size() > 0;
        }

        /** The servers are folders elsewhere on the network, never this device's own media. */
        public boolean isMediaSourceLocal() {
            return false;
        }

        public void setDeviceSelection(int position) throws RemoteException {
            choose(position, false);
        }

        public void setUploadServerSelection(int position) throws RemoteException {
            choose(position, true);
        }

        public void registerCallBack(IDlnaDFCallback callback) {
            if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
        }

        public void unregisterCallBack(IDlnaDFCallback callback) {
            mCallbacks.remove(callback);
        }
    };
}
