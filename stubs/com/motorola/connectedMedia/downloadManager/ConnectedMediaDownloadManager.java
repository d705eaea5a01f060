/*
 * Stand-in for the connected-media download manager: one per process, holding the executor and
 * the application context it was created with (handed to the bitmap cache by BGUtils).
 */
package com.motorola.connectedMedia.downloadManager;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public class ConnectedMediaDownloadManager {
    private static ConnectedMediaDownloadManager sInstance;

    final ExecutorService mExecutor;
    final Context mContext;

    private ConnectedMediaDownloadManager(ExecutorService executor, Context context) {
        mExecutor = executor;
        mContext = context.getApplicationContext();
    }

    public static synchronized ConnectedMediaDownloadManager singleton(ExecutorService executor,
            Context context) {
        if (sInstance == null) {
            sInstance = new ConnectedMediaDownloadManager(executor, context);
        }
        return sInstance;
    }
}
