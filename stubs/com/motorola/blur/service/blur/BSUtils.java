/*
 * Stand-in for the platform's com.motorola.blur.service.blur.BSUtils: sends a broadcast to the
 * web service.
 */
package com.motorola.blur.service.blur;

import android.content.Context;
import android.content.Intent;

public final class BSUtils {
    private BSUtils() {
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }
}
