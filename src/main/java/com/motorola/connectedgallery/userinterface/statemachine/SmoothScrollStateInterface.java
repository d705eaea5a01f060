/*
 * Declares the hooks a media viewer state receives when a smooth scroll in MediaViewerActivity
 * starts and when it completes, the latter with a MediaEntity.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;

public interface SmoothScrollStateInterface {

    void onSmoothScrollStart(MediaViewerActivity mediaViewerActivity);

    void onSmoothScrollComplete(MediaViewerActivity mediaViewerActivity,
                    MediaEntity fileEntity);
}
