/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.BitmapRequester: the party a
 * bitmap request reports back to (on the main thread).
 * (The download-failure callback, which names the download manager's error type, is declared
 * where that library is joined in.)
 */
package com.motorola.connectedMedia.cache;

import android.content.ContentResolver;

public interface BitmapRequester {
    boolean isActive();

    void requestQueued(BitmapRequest request);

    void downloadStarted(BitmapRequest request);

    void refreshScreen(BitmapRequest request);

    ContentResolver getContentResolver();
}
