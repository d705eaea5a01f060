/*
 * Asks the Android media scanner to index one file and then runs an optional callback. The
 * constructor only builds the listener. scan() opens the connection. When the connection is up,
 * the listener starts the scan; when the scan completes, it disconnects and runs the callback.
 */
package com.motorola.cgallery.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;

public class MediaScannerUtil {
    private final static String TAG = BGUtils.getCGTag("MediaScnrUtil");
    private final static boolean LOG_MEDIASCANNER = true;

    private final String mediaFile;
    private final Context context;
    private final MediaScannerConnection.MediaScannerConnectionClient client;

    /**
     * Assigned only in scan(), and both listener methods use it. Listener events are expected only
     * after scan() has set it, and each scan() replaces it with a new connection.
     */
    private MediaScannerConnection mediaScannerConnection;

    public MediaScannerUtil(String media_file, Context ctx, final Runnable callback) {
        mediaFile = media_file;
        context = ctx;
        client = new MediaScannerConnection.MediaScannerConnectionClient() {

            @Override
            public void onMediaScannerConnected() {
                if (LOG_MEDIASCANNER && Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"onMediaScannerConnected ", mediaFile});
                }
                // A null MIME type lets the scanner work out the type from the file extension.
                mediaScannerConnection.scanFile(mediaFile, null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (LOG_MEDIASCANNER && Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[] {"onScanCompleted path=", path, " uri=", uri});
                }
                // The connection is disconnected before the callback runs, so the callback never
                // has to release it. The callback may be null.
                mediaScannerConnection.disconnect();
                if (callback != null) {
                    callback.run();
                }
            }
        };
    }

    /**
     * Call this once per scan. Scanning only begins after the connection reports back, not before
     * this method returns.
     */
    public void scan() {
        mediaScannerConnection = new MediaScannerConnection(context, client);
        mediaScannerConnection.connect();
    }
}
