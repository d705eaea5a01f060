/*
 * Stand-in for the platform's com.motorola.blur.util.DateUtil: relative ("5 minutes ago") time text
 * for comment and feed timestamps.
 */
package com.motorola.blur.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public final class DateUtil {
    private DateUtil() {
    }

    public static String getFaceBookDateTime(Context context, Date date) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
