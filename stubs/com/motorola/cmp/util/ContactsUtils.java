/*
 * Stand-in for the platform's com.motorola.cmp.util.ContactsUtils: the device owner's contact
 * (the Contacts profile) and the owner's raw contact for a social-network provider.
 */
package com.motorola.cmp.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

public final class ContactsUtils {
    private ContactsUtils() {
    }

    /** The profile's raw contact in an account whose type names the provider, or null. */
    public static Long getOwnerRawContactId(Context context, String providerName) {
        if (providerName == null) {
            return null;
        }
        try (Cursor c = context.getContentResolver().query(
                ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI,
                new String[] {ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.ACCOUNT_TYPE + " LIKE ?",
                new String[] {"%" + providerName + "%"}, null)) {
            return (c != null && c.moveToFirst()) ? Long.valueOf(c.getLong(0)) : null;
        }
    }

    /** The profile contact; column 0 is its id. */
    public static Cursor loadProfile(Context context) {
        return context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, null);
    }
}
