/*
 * Stand-in for the platform's com.motorola.blur.provider.DeviceSetup: contract of the device-setup
 * provider (social-network providers and their services) and its lookup helpers.
 * Providers columns: _id, provider, pretty_name, path.
 * Services columns: _id, providers_id, pretty_name, path, settings (capability JSON), capability.
 */
package com.motorola.blur.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public final class DeviceSetup {
    public static final String AUTHORITY = "com.motorola.blur.setup";

    private DeviceSetup() {
    }

    public static final class Providers {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/providers");
    }

    public static final class Services {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/services");
    }

    public static long getProviderId(ContentResolver cr, String providerName) {
        String id = queryOne(cr, "_id", "provider=?", providerName);
        return id == null ? -1 : Long.parseLong(id);
    }

    public static String getProviderName(ContentResolver cr, long providerId) {
        return queryOne(cr, "provider", "_id=?", Long.toString(providerId));
    }

    public static String getProviderPrettyName(ContentResolver cr, long providerId) {
        return queryOne(cr, "pretty_name", "_id=?", Long.toString(providerId));
    }

    private static String queryOne(ContentResolver cr, String column, String where, String arg) {
        Cursor c = cr.query(Providers.CONTENT_URI, new String[] { column }, where, new String[] { arg }, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
