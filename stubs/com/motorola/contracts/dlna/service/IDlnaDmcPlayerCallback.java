/*
 * Stands in for the DLNA service's binder contract IDlnaDmcPlayerCallback: the renderer controller's callback.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDmcPlayerCallback extends IInterface {
    void progressUpdate(int position) throws RemoteException;
    void setProgress(int progress) throws RemoteException;
    void sendErrorReport(String errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDmcPlayerCallback {
        private static final String DESCRIPTOR = IDlnaDmcPlayerCallback.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDmcPlayerCallback asInterface(IBinder obj) {
            return obj == null ? null : (IDlnaDmcPlayerCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
