/*
 * Stands in for the DLNA service's binder contract IDlnaDownloadCallback: the download queue's callback.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDownloadCallback extends IInterface {
    void progressUpdate(int status, int batch) throws RemoteException;
    void setProgress(int progress, int size, int batch) throws RemoteException;
    void sendErrorReport(String warningMsg, int batch) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDownloadCallback {
        private static final String DESCRIPTOR = IDlnaDownloadCallback.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDownloadCallback asInterface(IBinder obj) {
            return obj == null ? null : (IDlnaDownloadCallback) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
