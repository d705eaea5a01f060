/*
 * An in-memory SQLite content provider registered under the com.android.contacts authority, with
 * contacts, raw_contacts and Blocked_RawContacts tables. Every query, insert, update and delete
 * takes the table name from the Uri's first path segment and passes the caller's projection,
 * selection, arguments and sort to SQLite unchanged. Tests call register() to get the created
 * instance, then addContact to seed rows.
 */
package com.motorola.start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's contacts provider (authority com.android.contacts): contacts,
 * raw_contacts (one per network account of a contact) and the blocked list, in SQLite, answering
 * the tables' queries with the caller's selection.
 */
public class ContactsStandIn extends ContentProvider {
    /**
     * Opened in onCreate; register() returns the instance only after create has run, so the tables
     * exist before addContact is called.
     */
    private SQLiteDatabase mDb;

    public static ContactsStandIn register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts";
        // create(info) runs onCreate, which builds the tables, and registers the provider under
        // this authority for content resolver calls.
        return Robolectric.buildContentProvider(ContactsStandIn.class).create(info).get();
    }

    /** Adds a contact with one raw contact per account {accountName, accountType, sourceId}. */
    public long addContact(String name, String[]... accounts) {
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        // The returned row id becomes the contact_id of every raw contact inserted below.
        long id = mDb.insert("contacts", null, v);
        // Each account array needs at least three entries, in the order name, type, source id;
        // with no arrays the contact has no raw contacts.
        for (String[] a : accounts) {
            v = new ContentValues();
            v.put("contact_id", id);
            v.put("account_name", a[0]);
            v.put("account_type", a[1]);
            v.put("sourceid", a[2]);
            mDb.insert("raw_contacts", null, v);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so the rows last only as long as this provider
        // instance.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, sourceid TEXT)");
        mDb.execSQL("CREATE TABLE Blocked_RawContacts (raw_contact_id INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return mDb.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the caller's Uri, giving for example .../contacts/1.
        return ContentUris.withAppendedId(uri, mDb.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return mDb.update(uri.getPathSegments().get(0), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return mDb.delete(uri.getPathSegments().get(0), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }
}
