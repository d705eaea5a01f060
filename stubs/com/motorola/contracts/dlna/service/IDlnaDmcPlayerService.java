/*
 * Stands in for the DLNA service's binder contract IDlnaDmcPlayerService: the renderer controller: plays items on the chosen renderer.
 * In-process only: asInterface hands back the local object.
 */
package com.motorola.contracts.dlna.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDlnaDmcPlayerService extends IInterface {
    boolean isPlaying() throws RemoteException;
    long position() throws RemoteException;
    long duration() throws RemoteException;
    int getProgress() throws RemoteException;
    int getMaxVolume() throws RemoteException;
    int getCurVolume() throws RemoteException;
    void keyVolume(int keyCode) throws RemoteException;
    void nextOnline(android.os.Bundle item) throws RemoteException;
    void prevOnline(android.os.Bundle item) throws RemoteException;
    void pause() throws RemoteException;
    void seekProgress(int progress) throws RemoteException;
    void seekStopTouch() throws RemoteException;
    void startNewSession() throws RemoteException;
    void stopPlayerService() throws RemoteException;
    void registerCallBack(IDlnaDmcPlayerCallback callback) throws RemoteException;
    void unregisterCallBack(IDlnaDmcPlayerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IDlnaDmcPlayerService {
        private static final String DESCRIPTOR = IDlnaDmcPlayerService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaDmcPlayerService asInterface(IBinder obj) {
            // A binder from another process gives null here, unlike an AIDL-generated Stub, which
            // wraps it in a Proxy; nor is onTransact overridden to dispatch incoming calls.
            return obj == null ? null : (IDlnaDmcPlayerService) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
