/*
 * Stand-in for the device-setup provider (authority DeviceSetup.AUTHORITY): lists the
 * social-network providers and their services; photo services (capability 6) carry their
 * capability JSON (see SNPhotoProvider.Capabilities) in the settings column.
 */
package com.motorola.blur.provider;

import android.content.ContentValues;

public class DeviceSetupStandIn extends TableProviderStandIn {

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE providers (_id INTEGER PRIMARY KEY, provider TEXT, pretty_name TEXT, path TEXT)",
            "CREATE TABLE services (_id INTEGER PRIMARY KEY, providers_id INTEGER, pretty_name TEXT,"
                    + " path TEXT, settings TEXT, capability INTEGER)"
        };
    }

    /** Adds a provider with one photo service (capability 6) whose settings are the given JSON. */
    public long addPhotoService(String provider, String prettyName, String capabilityJson) {
        ContentValues v = new ContentValues();
        v.put("provider", provider);
        v.put("pretty_name", prettyName);
        long id = mDb.insert("providers", null, v);
        v = new ContentValues();
        v.put("providers_id", id);
        v.put("pretty_name", prettyName);
        v.put("settings", capabilityJson);
        v.put("capability", 6);
        mDb.insert("services", null, v);
        return id;
    }
}
