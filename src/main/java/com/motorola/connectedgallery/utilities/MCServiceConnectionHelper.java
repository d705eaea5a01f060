/*
 * Keeps one process-wide MCServiceConnection that callers share through getServiceConnection and
 * releaseServiceConnection, counting the references handed out and keeping a list of observers.
 * getServiceConnection, releaseServiceConnection and both callbacks lock on sServiceObserver,
 * which is the one observer registered with the service and which forwards its events to every
 * listed observer. A call that starts a connection returns null, and a later call after
 * onServiceConnected returns the instance and counts it. Releasing the last reference closes the
 * connection and drops all observers, while an unexpected disconnect or failure triggers a
 * reconnect if observers remain.
 */
package com.motorola.connectedgallery.utilities;

import android.content.Context;

import com.motorola.motoconnect.api.MCException;
import com.motorola.motoconnect.api.MCServiceConnection;
import com.motorola.motoconnect.api.MCServiceConnection.MCServiceObserver;

import java.util.ArrayList;

/**
 * Shares a single MotoConnect service connection between its clients.
 */
public class MCServiceConnectionHelper{

    private static  String TAG="MCServiceConnectHlpr";
    
    /**
     * Null until first requested, and null again after a failed connect, a disconnect or the last
     * release.
     */
    private static MCServiceConnection sService = null;
    
    private static Context sApplicationContext = null;
    /**
     * References to a connected sService handed out and not yet released.
     */
    private static int sNumConnections = 0;
    
    private static MCServiceObserver sServiceObserver = new MCServiceObserver(){
        @Override
        public synchronized void onServiceConnected(boolean connected){
            
            for(MCServiceObserver obs:sServiceObservers){
                obs.onServiceConnected(connected);
            }
            // A failed connection drops the instance and, while observers remain and a context is
            // known, retries with no new observer; the nested call re-enters the lock this thread
            // already holds.
            if(!connected){
                sService = null;
                if(!sServiceObservers.isEmpty() && sApplicationContext != null){
                    getServiceConnection(sApplicationContext, null);
                }
            }
            
        }

        @Override
        public synchronized void onServiceDisconnected(){
            if(sService != null && sService.serviceConnected()){
                sService.disconnectService();
            }
            sService = null;
            for(MCServiceObserver obs:sServiceObservers){
                obs.onServiceDisconnected();
            }
            // The count is reset before reconnecting because references handed out earlier belong
            // to the discarded instance.
            if(!sServiceObservers.isEmpty() && sApplicationContext != null && sNumConnections > 0){
                sNumConnections = 0;
                getServiceConnection(sApplicationContext, null);
            }
        }
    };
    
    /**
     * Adding the same observer twice keeps both entries, and remove takes out only one of them.
     */
    private static  ArrayList <MCServiceObserver> sServiceObservers = new ArrayList<MCServiceObserver>();

    public static MCServiceConnection getServiceConnection(Context cxt, MCServiceObserver observer){
        MCServiceConnection retService = null;
        synchronized (sServiceObserver){
            // Without a context the observer is ignored and nothing connects; only an already
            // connected instance is handed out.
            if(cxt == null){
                if(sService != null && sService.serviceConnected()){
                    ++sNumConnections;
                    retService = sService;
                }
            }
            else{
                if(observer != null){
                    sServiceObservers.add(observer);
                }
                sApplicationContext = cxt.getApplicationContext();
                if(sService == null){
                    sService = new MCServiceConnection();
                }
                // While not yet connected this returns null, and an MCException clears sService so
                // the next call builds a fresh instance.
                if(!sService.serviceConnected()){
                    try{
                        sService.connectService(cxt.getApplicationContext(), sServiceObserver);
                    }
                    catch(MCException e){
                        sService = null;
                    }
                }
                else{
                    ++sNumConnections;
                    retService = sService;
                }
            }
        }
        return retService;
    }

    public static boolean releaseServiceConnection(MCServiceConnection service, MCServiceObserver observer){
        synchronized (sServiceObserver){
            if(observer != null){
                sServiceObservers.remove(observer);
            }
            // A null or different instance only removes the observer and leaves the count alone;
            // the result is false in every case.
            if((service == sService) && sService != null){
                --sNumConnections;
                // At zero every observer is dropped, including ones registered by other callers.
                if(sNumConnections == 0){
                    sService.disconnectService();
                    sService = null;
                    sServiceObservers.clear();
                }
            }
        }
        return false;
    }
    
    public static void resumeClientService(){
        if(sService != null && sService.serviceConnected()){
            sService.clientStarted();
        }
    }
    
    public static void stopClientService(){
        if(sService != null && sService.serviceConnected()){
            sService.clientStopped();
        }
    }


}
