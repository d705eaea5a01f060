/*
 * Retargets every received broadcast to GalleryService and starts the service with the same
 * intent; both branches of the action test start it the same way.
 */
package com.motorola.cgallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class GalleryServiceReceiver extends BroadcastReceiver {
    private static final String TAG = BGUtils.getCGTag("GalrySrvcRcvr");

    private static final boolean DEBUG = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) {
            Logger.i(TAG, new Object[] {
                "starting galleryService with action :", intent.getAction()
            });
        }

        // The action and extras are kept, and the intent becomes explicit for GalleryService.
        intent.setClass(context, GalleryService.class);

        if (intent.getAction().equals("com.motorola.blur.blurgallery.FETCH_MEDIA_FOR_ALBUMS") ||
            intent.getAction().equals("com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA")) {
            context.startService(intent);
        } else {
            context.startService(intent);
        }
    }
}
