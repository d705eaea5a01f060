/*
 * Stands in for the DLNA service's binder contract IDlnaDownloader: the download queue: copies server items into the device's storage.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDownloader extends IInterface {
    String getServerName() throws RemoteException;
    String getCurrentObjectTitle() throws RemoteException;
    int getTransferMode() throws RemoteException;
    int getObjectSize() throws RemoteException;
    int getObjectListCount() throws RemoteException;
    int getCurrentBatch() throws RemoteException;
    int getQueueSize() throws RemoteException;
    int getRemainingItems() throws RemoteException;
    void cancelDownload(int batch) throws RemoteException;
    void removeFromQueue(int batch) throws RemoteException;
    void stopDownload() throws RemoteException;
    void registerCallBack(IDlnaDownloadCallback callback) throws RemoteException;
    void unregisterCallBack(IDlnaDownloadCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDownloader {
        private static final String DESCRIPTOR = IDlnaDownloader.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDownloader asInterface(IBinder obj) {
            // A binder from another process gives null here, unlike an AIDL-generated Stub, which
            // wraps it in a Proxy that forwards each call.
            return obj == null ? null : (IDlnaDownloader) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
