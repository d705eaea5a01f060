/*
 * Stand-in for the remote-media service client's connection. connectService binds to the
 * service (its provider must be installed, else MCException) and reports the connection on the
 * main thread; the other client classes (CombinedAggregates, Videos) work while a connection is
 * bound.
 */
package com.motorola.motoconnect.api;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.motorola.providers.media.remote.RemoteMediaStore;

public class MCServiceConnection {
    public interface MCServiceObserver {
        void onServiceConnected(boolean connected);

        void onServiceDisconnected();
    }

    /** One of the user's computers. */
    public static class ServerEntry {
        public String mServerId;
        public String mServerName;
        public boolean mServerStatus;
    }

    private static Context sContext;
    private static int sBound;

    private boolean mBound;
    private boolean mConnected;

    public boolean serviceConnected() {
        return mConnected;
    }

    public void connectService(Context context, final MCServiceObserver observer) throws MCException {
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(RemoteMediaStore.AUTHORITY);
        if (client == null) {
            throw new MCException("remote media service not installed");
        }
        client.close();
        synchronized (MCServiceConnection.class) {
            if (!mBound) {
                mBound = true;
                sBound++;
                sContext = context.getApplicationContext();
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mBound) {
                    mConnected = true;
                    observer.onServiceConnected(true);
                }
            }
        });
    }

    public void disconnectService() {
        synchronized (MCServiceConnection.class) {
            if (mBound) {
                mBound = false;
                mConnected = false;
                if (--sBound == 0) {
                    sContext = null;
                }
            }
        }
    }

    /** The service keeps no per-client foreground state here. */
    public void clientStarted() {
    }

    public void clientStopped() {
    }

    static synchronized Context boundContext() throws MCException {
        if (sContext == null) {
            throw new MCException("remote media service not connected");
        }
        return sContext;
    }
}
