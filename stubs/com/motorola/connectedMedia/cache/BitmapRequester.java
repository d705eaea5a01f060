/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.BitmapRequester: the party a
 * bitmap request reports back to (on the main thread).
 */
package com.motorola.connectedMedia.cache;

import android.content.ContentResolver;

import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;

public interface BitmapRequester {
    boolean isActive();

    void requestQueued(BitmapRequest request);

    void downloadStarted(BitmapRequest request);

    void refreshScreen(BitmapRequest request);

    void downloadFailed(BitmapRequest request, DownloadCompleteHandler.ErrorType errorType, int httpCode);

    ContentResolver getContentResolver();
}
