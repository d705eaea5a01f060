/*
 * Stands in for the DLNA service's binder contract IDlnaUploader: the upload queue: copies local items into the chosen server.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaUploader extends IInterface {
    String getServerName() throws RemoteException;
    String getCurrentObjectTitle() throws RemoteException;
    int getTransferMode() throws RemoteException;
    int getObjectSize() throws RemoteException;
    int getObjectListCount() throws RemoteException;
    int getCurrentBatch() throws RemoteException;
    int getQueueSize() throws RemoteException;
    int getRemainingItems() throws RemoteException;
    void cancelUpload(int batch) throws RemoteException;
    void removeFromQueue(int batch) throws RemoteException;
    void stopUpload() throws RemoteException;
    void registerCallBack(IDlnaUploadCallback callback) throws RemoteException;
    void unregisterCallBack(IDlnaUploadCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaUploader {
        private static final String DESCRIPTOR = IDlnaUploader.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaUploader asInterface(IBinder obj) {
            // A binder from another process gives null here, unlike an AIDL-generated Stub, which
            // wraps it in a Proxy; no onTransact dispatches incoming calls.
            return obj == null ? null : (IDlnaUploader) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
