/*
 * Holds a single public constant naming an intent action string.
 */
package com.motorola.motgallery;

public class ShareIntent {
    public static final String ACTION_SHARE = "android.intent.action.ACTION_SHARE_MULTIPLE";
}
