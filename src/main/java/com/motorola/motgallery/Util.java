/*
 * Starts and stops a service through an intent with the THUMBNAIL_SERVICE action and a name extra
 * of gallery. Each method logs only when debug logging is on, then hands the intent to the given
 * Context.
 */
package com.motorola.motgallery;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class Util {
    static final String TAG =  BGUtils.getCGTag("Util");

    public static void stopThumbnailService(Context context) {
        if (Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.d(TAG,"stopService-android.intent.action.THUMBNAIL_SERVICE");
        }
        
        // Built the same way in both methods, so the stop request names the same service the start
        // request reached.
        Intent sIntent = new Intent();
        sIntent.setAction("android.intent.action.THUMBNAIL_SERVICE");
        sIntent.putExtra("name", "gallery");
        context.stopService(sIntent);
    }

    
    public static void startThumbnailService(Context context) {
        if (Logger.isLoggable(TAG,Log.DEBUG)) {
            Logger.d(TAG,"startService-android.intent.action.THUMBNAIL_SERVICE");
        }
        
        Intent sIntent = new Intent();
        sIntent.setAction("android.intent.action.THUMBNAIL_SERVICE");
        sIntent.putExtra("name", "gallery");
        context.startService(sIntent);
    }
    
   
}
