/*
 * Stand-in for the platform's com.motorola.cmp.util.StringUtils: small string helpers.
 */
package com.motorola.cmp.util;

import java.util.List;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Joins the values' toString() with the separator between them. */
    public static String appendStringBetweenValues(List<?> values, String separator) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (Object v : values) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }
}
