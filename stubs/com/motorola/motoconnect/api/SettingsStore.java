/*
 * Stand-in for the remote-media service's settings contract (auto-upload settings, one row).
 * Served by com.motorola.providers.media.remote.RemoteMediaProvider; flags are "true"/"false" text.
 */
package com.motorola.motoconnect.api;

import android.net.Uri;

public final class SettingsStore {
    public static final String AUTHORITY = "com.motorola.motoconnect.settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");
}
