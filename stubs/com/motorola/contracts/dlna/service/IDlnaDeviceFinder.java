/*
 * Stands in for the DLNA service's binder contract IDlnaDeviceFinder: the device-finder service: scans for servers (type 2) or renderers (type 3) and keeps the choice; replies arrive through IDlnaDFCallback.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDeviceFinder extends IInterface {
    void getDeviceList(boolean rescan) throws RemoteException;
    int getLastEnabledDevice() throws RemoteException;
    boolean isUploadSessionActive() throws RemoteException;
    boolean isMediaSourceLocal() throws RemoteException;
    void setDeviceSelection(int position) throws RemoteException;
    void setUploadServerSelection(int position) throws RemoteException;
    void registerCallBack(IDlnaDFCallback callback) throws RemoteException;
    void unregisterCallBack(IDlnaDFCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDeviceFinder {
        private static final String DESCRIPTOR = IDlnaDeviceFinder.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDeviceFinder asInterface(IBinder obj) {
            return obj == null ? null : (IDlnaDeviceFinder) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
