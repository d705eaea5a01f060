/*
 * Callbacks that a full-screen image browser hands to a DLNA plugin, covering pane centering,
 * touch and fling input, remote playback, video progress display and binding data into a pane
 * view.
 */
package com.motorola.cgallery.Dlna;

import android.content.Context;
import android.view.View;

import com.motorola.cgallery.BrowseImages;

public interface IBrowseImagePlugin {

    void onPaneCenter(
            final int cursorPositionCenter,
            View paneView,
            String onlineURI,
            String dlnaRemoteUri);

    boolean isDlnaViewer();

    public boolean onTouchThreePane();

    public void startRemotePlayback();

    public void startPlayingRemotely(final int pos, final int mediaType, String paneViewUriString);

    public abstract void onFling(int posDelta);

    public void setVideoProgress(BrowseImages.Holder h);

    public void onBindPaneView(View paneView, Context mContext, int mediaId, int pos, int bitmapRequested);

}
