/*
 * Stands in for the DLNA service's binder contract IDlnaDFCallback: the device finder's callback.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDFCallback extends IInterface {
    void deviceTotal(int devicesCount) throws RemoteException;
    void deviceList(String[] deviceList, String[] deviceMACList) throws RemoteException;
    void setDevice(int position, boolean isLastEnabled, String deviceName, String deviceMAC) throws RemoteException;
    void progressUpdate(int status) throws RemoteException;
    void sendErrorReport(String warningMsg) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDFCallback {
        private static final String DESCRIPTOR = IDlnaDFCallback.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDFCallback asInterface(IBinder obj) {
            // For a binder from another process this gives null, unlike an AIDL-generated Stub,
            // which wraps it in a Proxy.
            return obj == null ? null : (IDlnaDFCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
