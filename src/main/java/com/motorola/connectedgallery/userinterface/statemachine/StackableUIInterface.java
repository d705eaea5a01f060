/*
 * Declares the callbacks a UI state uses to report query completion, progress and back presses to
 * its host, and to get the host's bitmap requester and content resolver.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.content.ContentResolver;

import com.motorola.connectedMedia.cache.BitmapRequester;

public interface StackableUIInterface {

    /**
     * Intent extra key; RemoteTagUIState sets it to true when launching MediaExplorerActivity.
     */
    public static final String PUSH_PRESENT_TO_STACK = "PUSH_PRESENT_TO_STACK";
    
    void onSearchQueryComplete();

    void onInitQueryComplete();

    void startProgress();

    void stopProgress();

    void onFilterQueryComplete();

    void onTimelineGroupComplete();

    void backPressCallback();

    BitmapRequester getBitmapRequestor();

    ContentResolver getContentResolver();
}
