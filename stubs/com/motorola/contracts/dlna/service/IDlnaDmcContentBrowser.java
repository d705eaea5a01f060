/*
 * Stands in for the DLNA service's binder contract IDlnaDmcContentBrowser: the content browser of the chosen server: it writes the children of an object into the caller's content URI.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDmcContentBrowser extends IInterface {
    void fetchContent(String objId, int serviceId) throws RemoteException;
    boolean fetchNextBatchContents(String parentObjId, String objId, int serviceId, int position, int total) throws RemoteException;
    int getTotalChildren(int serviceId) throws RemoteException;
    boolean isDownloadComplete(int serviceId) throws RemoteException;
    boolean isMediaSourceLocal() throws RemoteException;
    void onActivityQuit(String rootObjId, int serviceId) throws RemoteException;
    void MediaDownloadToCache(int index, String url) throws RemoteException;
    void registerCallBack(IDlnaDmcContentBrwCallback callback) throws RemoteException;
    void unregisterCallBack(IDlnaDmcContentBrwCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDmcContentBrowser {
        private static final String DESCRIPTOR = IDlnaDmcContentBrowser.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDmcContentBrowser asInterface(IBinder obj) {
            return obj == null ? null : (IDlnaDmcContentBrowser) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
