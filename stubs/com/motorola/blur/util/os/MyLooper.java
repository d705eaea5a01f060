/*
 * Stand-in for the platform's com.motorola.blur.util.os.MyLooper: one shared background looper,
 * the looper of a started HandlerThread.
 */
package com.motorola.blur.util.os;

import android.os.HandlerThread;
import android.os.Looper;

public final class MyLooper {
    private static HandlerThread sThread;

    private MyLooper() {
    }

    public static synchronized Looper singleton() {
        if (sThread == null || !sThread.isAlive()) {
            sThread = new HandlerThread("MyLooper");
            sThread.start();
        }
        return sThread.getLooper();
    }
}
