/*
 * Stand-in for the device's check-in (usage statistics) service: events go to the log.
 */
package com.motorola.checkinwrapper;

import android.content.ContentResolver;
import android.util.Log;

public final class CheckinLog {
    private CheckinLog() {
    }

    public static void logEvent(ContentResolver cr, String tag, String value) {
        Log.i("CheckinLog", tag + " " + value);
    }
}
