/*
 * Stand-in for the connected-media download manager's completion contract; the app only uses
 * its ErrorType as a parameter type of BitmapRequester.downloadFailed.
 */
package com.motorola.connectedMedia.downloadManager;

public interface DownloadCompleteHandler {
    enum ErrorType {
        HTTP_ERROR,
        IO_ERROR
    }
}
