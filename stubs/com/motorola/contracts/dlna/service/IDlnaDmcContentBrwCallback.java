/*
 * Stands in for the DLNA service's binder contract IDlnaDmcContentBrwCallback: the content browser's callback.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDmcContentBrwCallback extends IInterface {
    void handleFinishDownload(String objNode) throws RemoteException;
    void handleFinishMediaDownload(int index, String url, boolean isSuccess) throws RemoteException;
    void progressUpdate(int status) throws RemoteException;
    void sendErrorReport(String warningMsg) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDmcContentBrwCallback {
        private static final String DESCRIPTOR = IDlnaDmcContentBrwCallback.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDmcContentBrwCallback asInterface(IBinder obj) {
            // A binder from another process gives null here, unlike an AIDL-generated Stub, which
            // wraps it in a Proxy.
            return obj == null ? null : (IDlnaDmcContentBrwCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
