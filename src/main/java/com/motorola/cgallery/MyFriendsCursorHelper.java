/*
 * Builds a contacts list limited to contacts that have raw contacts in visible provider accounts,
 * plus a second raw-contacts cursor sorted by contact id that is used to look up each contact's
 * accounts. Album counts per contact are filled lazily: getAlbumCount returns a cached sum, or
 * adds the contact to a pending set and posts it to a background handler, which reads recent fetch
 * counts or requests live album loads. A broadcast receiver passes album update intents to the
 * same background handler, which completes pending contacts from them. A read/write lock guards
 * the cursors and context: createCursor, requery, close and handler swaps take the write lock,
 * while background work and the position getters take the read lock. Finished counts go into a
 * synchronized map and make the owner's handler refresh after a short delay.
 */
package com.motorola.cgallery;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DripManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyFriendsCursorHelper extends CursorHelper {

    private static final String TAG = BGUtils.getCGTag("MyFrndsCrsrHlpr");

    static final String SortOrder = "date_modified DESC,_id DESC";

    /**
     * Column indices into mRawContactCursor, matching RAW_CONTACT_PROJECTION_FOR_CONTACTS: 0
     * contact id, 1 account name, 2 account type, 3 source id.
     */
    public static final int sRCAccountName = 1;

    public static final int sRCAccountType = 2;

    public static final int sRCAccountSourceId = 3;

    public static final int sRCIdidx = 0;

    private static final int sPorviderUserIdx = 1;

    private static final int sBlurAccountIdx = 2;

    /**
     * Column 0 holds the contact id in both cursors: Contacts._ID in mainCursor and
     * RawContacts.CONTACT_ID in mRawContactCursor, so the same index works for either.
     */
    private static final int sContactIdIdx = 0;

    /**
     * Message codes handled by mBackground; msg.obj is a ContactInfo for the first and an Intent
     * for the second.
     */
    public static final int sLoadAlbumInfo = 1;

    public static final int sUpdateAlbumFromIntent = 2;

    /**
     * Writers swap cursors, context or handler. Readers are the background handler and the
     * position getters, so a message never runs halfway through a cursor swap.
     */
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Sorted by contact_id ascending; the binary search in getAccountInfoForContact depends on
     * that order.
     */
    private Cursor mRawContactCursor;

    HashMap<Long, String> mAccountToProvider = new HashMap<Long, String>();

    /**
     * Filled by NetworkFilterHelper.updateProviderInfo in createCursor; only entries with visible
     * set add a clause to the account selections.
     */
    private ArrayList<AccountInfo> mProviders = new ArrayList<AccountInfo>();

    /**
     * Contacts whose album count is still incomplete. ContactInfo equality is by contact id, so
     * the set holds at most one entry per contact. It is guarded by synchronizing on itself,
     * because the UI thread and the background thread both change it.
     */
    private HashSet<ContactInfo> mContacts = new HashSet<ContactInfo>();

    /**
     * Cache of contact id to the summed album count of all its profiles. It is cleared on every
     * createCursor and requery, so counts are worked out again for the new rows.
     */
    private HashMap<Long, Integer> contactToNumAlbums = new HashMap<Long, Integer>();

    Handler mHandler = null;

    /**
     * Runs on the MyLooper.singleton() looper and holds the read lock for the whole message, so a
     * write-locked closeCursor or setHandler waits until the message finishes.
     */
    Handler mBackground = new Handler(MyLooper.singleton()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                lock.readLock().lock();
                // we are already shutdown
                if (mContext == null) {
                    return;
                }
                switch (msg.what) {
                    case sLoadAlbumInfo: {
                        ContactInfo ci = (ContactInfo) msg.obj;
                        if (ci != null) {
                            ArrayList<AccountInfo> profiles = ci.mProfiles;
                            boolean complete = true;
                            // Only profiles still at -1 are queried; profiles filled by an earlier
                            // message or intent are left alone.
                            for (AccountInfo profile : profiles) {
                                if (profile.mNumAlbums == -1) {
                                    // album count not known yet for this profile
                                    Cursor c = ProviderUtils.getFetchCount(
                                            mContext.getContentResolver(),
                                            profile.mBlurType,
                                            profile.mProviderId, null, null,
                                            "albums");
                                    try {
                                        // Column 6 is read as the album count and column 7 as its
                                        // fetch time in milliseconds. The count is accepted only
                                        // if it is under two hours old (7,200,000 ms). A count
                                        // fetched three hours ago is ignored, so the profile stays
                                        // at -1.
                                        if (c != null && c.moveToFirst()) {
                                            int numAlbums = c.getInt(6);
                                            long fetchTime = c.getLong(7);
                                            if (System.currentTimeMillis()
                                                    - fetchTime < (1000 * 60 * 60 * 2)) {
                                                profile.mNumAlbums = numAlbums;
                                            }
                                        }
                                        // The profile is still unknown, so the contact is marked
                                        // incomplete and a live album fetch is requested. The
                                        // contact stays in mContacts, where a later update intent
                                        // matching its provider can complete it.
                                        if (profile.mNumAlbums == -1) {
                                            complete = false;
                                            DripManager
                                                    .singleton()
                                                    .getQueueManager(
                                                            DripManager.QueueType.USER)
                                                    .getBlurCallSubmitClient()
                                                    .getAlbumsLive(mContext,
                                                            profile.mBlurType,
                                                            profile.mProviderId,
                                                            false);
                                        }
                                    } finally {
                                        // The cursor is closed in finally, so it is released even
                                        // if reading or the live request throws.
                                        if (c != null) {
                                            c.close();
                                        }
                                    }
                                }

                            }
                            // A contact with no profiles counts as complete and is stored with a
                            // sum of 0.
                            if (complete) {
                                addToMap(ci);
                            }
                            synchronized (mContacts) {
                                if (complete) {
                                    mContacts.remove(ci);
                                }
                            }
                        }
                    }
                        break;
                    case sUpdateAlbumFromIntent:
                        handleActionUpdateAlbum((Intent) msg.obj);
                        break;
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    };

    /**
     * Only hands the intent over to mBackground, so the update work runs off the main thread and
     * under the read lock.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.motorola.blur.myalbums.UPDATE_ALBUMS")) {
                Message msg = Message.obtain();
                msg.what = sUpdateAlbumFromIntent;
                msg.obj = intent;
                mBackground.sendMessage(msg);

            }
        }
    };

    /**
     * Registers the receiver at once. closeCursor or disassociateCursor must later unregister it,
     * and setHandler registers it again.
     */
    public MyFriendsCursorHelper(Context context, Handler handler) {
        super(context);
        mHandler = handler;

        IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_ALBUMS");
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Reads a ResponseHolder and an album count (0 when the extra is absent) from the intent. It
     * then fills every pending -1 profile whose mBlurType and mProviderId equal the response's
     * provider and providerUserId. Unreadable extras throw RuntimeException, which is logged
     * before the intent is dropped.
     */
    void handleActionUpdateAlbum(Intent intent) {
        Object extra;
        int numAlbums;
        try {
            extra = intent.getSerializableExtra(
                    "com.motorola.cgallery.myalbums.request.args"
            );
            numAlbums = intent.getIntExtra(
                    "com.motorola.cgallery.myalbums.album_count",
                    0
            );
        } catch (RuntimeException e) {
            Logger.w(TAG, "Unable to read album update extras", e);
            return;
        }
        if (!(extra instanceof ProviderUtils.ResponseHolder)) {
            return;
        }
        ProviderUtils.ResponseHolder rh = (ProviderUtils.ResponseHolder) extra;
        synchronized (mContacts) {
            Iterator<ContactInfo> it = mContacts.iterator();
            while (it.hasNext()) {
                ContactInfo ci = it.next();
                ArrayList<AccountInfo> profiles = ci.mProfiles;
                // A contact stays incomplete if any of its unknown profiles belongs to a different
                // provider. A contact whose profiles are all filled here or already known is
                // complete.
                boolean ciComplete = true;
                for (AccountInfo profile : profiles) {
                    if (profile.mNumAlbums == -1) {
                        if (profile.mBlurType.equals(rh.provider) &&
                                profile.mProviderId.equals(rh.providerUserId)
                                ) {
                            profile.mNumAlbums = numAlbums;
                        } else {
                            ciComplete = false;
                        }
                    }
                }
                // After mContacts.remove runs directly on the set, the iterator must not be
                // advanced again, so the loop breaks right after moving this one contact into the
                // map.
                if (ciComplete) {
                    mContacts.remove(ci);
                    addToMap(ci);
                    break;
                }
            }
        }
    }

    /**
     * Sums mNumAlbums over all profiles, so every profile must already be past -1. For example,
     * profiles with 3 and 5 albums store 8 for the contact.
     */
    void addToMap(ContactInfo ci) {
        ArrayList<AccountInfo> profiles = ci.mProfiles;
        int numAlbums = 0;

        for (AccountInfo profile : profiles) {
            numAlbums += profile.mNumAlbums;
        }
        synchronized (contactToNumAlbums) {
            contactToNumAlbums.put(Long.valueOf(ci.mContactId), numAlbums);
        }
        if (mHandler != null) {
            // ask the owner to refresh its list shortly
            mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
            mHandler.sendEmptyMessageDelayed(GlobalConfig.REFRESH_WIDGET, 1000);
        }

    }

    protected void loadAlbumsForUser(AlbumDetails ld) {
    }

    @Override
    public synchronized Cursor createFilterCursor(String filterText) {
        Cursor c = null;
        final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
        final String[] CONTACT_DATA = ContactsCursorHelper.PROJECTION_FRIENDS1;

        if (mContext != null) {
            StringBuilder builder = null;
            String sort_by = "UPPER (" + ContactsContract.Contacts.DISPLAY_NAME
                    + ") COLLATE LOCALIZED ASC";
            builder = new StringBuilder();
            boolean first = true;
            // Builds clauses such as account_name='a' AND account_type='t' OR account_name='b' AND
            // account_type='u'. SQL evaluates AND before OR, so each name and type pair stays
            // together without parentheses. The values are escaped by appendEscapedSQLString.
            for (AccountInfo acc : mProviders) {
                if (acc.visible) {
                    if (!first) {
                        builder.append(" OR ");
                    }
                    first = false;
                    builder.append(ContactsContract.RawContacts.ACCOUNT_NAME);
                    builder.append("=");
                    DatabaseUtils.appendEscapedSQLString(builder,
                            acc.mAccountName);
                    builder.append(" AND ");
                    builder.append(ContactsContract.RawContacts.ACCOUNT_TYPE);
                    builder.append("=");
                    DatabaseUtils.appendEscapedSQLString(builder,
                            acc.mAccountType);
                }
            }
            // With no visible accounts the WHERE becomes " 0 ", which is false, so the subquery
            // matches nothing and the cursor is empty.
            if (first) {
                builder.append(" 0 ");
            }
            StringBuilder merged = new StringBuilder();
            String displayName = ContactsContract.Contacts.DISPLAY_NAME;
            merged.append("_id IN (SELECT contact_id FROM raw_contacts WHERE ")
                    .append(builder.toString())
                    .append(" ) AND ").append(displayName);
            merged.append(" like ?");
            String selection = merged.toString();
            Logger.i(TAG, "createDistinctFriendsCursor()::selection=", selection);

            c = mContentResolver.query(CONTACT_URI, CONTACT_DATA,
                    "_id NOT IN (SELECT distinct raw_contact_id FROM Blocked_RawContacts)"
                            + " AND " + selection,
                    new String[] { filterText + "%" },
                    sort_by);
            if (c == null && Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "createCursor()== null");
            }
            if (c != null && Logger.isLoggable(TAG, Log.DEBUG)) {
                String column = "createCursor()::column = ";
                Logger.i(TAG, column, c.getColumnCount(), "count =", c.getCount());
            }
        }
        return c;
    }

    /**
     * The order matters. Provider visibility is refreshed first, because both queries read
     * mProviders. The raw cursor is built before the main cursor, and the album cache is cleared
     * last so that no count from the old rows survives.
     */
    public Cursor createCursor(int sortCriteria, int sortOrder) {
        try {
            lock.writeLock().lock();
            NetworkFilterHelper.updateProviderInfo(mContext, mProviders);
            mRawContactCursor = createDistinctFriendsCursorFromRawContacts(sortOrder);
            mainCursor = createDistinctFriendsCursor(sortOrder);
            updateProviderDetails();
            return mainCursor;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Requeries both cursors under the write lock and clears the cached album counts. Positions
     * may now point at different contacts, so old counts could be wrong.
     */
    @Override
    public boolean requery() {
        boolean retVal = false;
        try {
            lock.writeLock().lock();
            retVal = super.requery();
            mRawContactCursor.requery();
            updateProviderDetails();
        } finally {
            lock.writeLock().unlock();
        }
        return retVal;
    }

    /**
     * Unregisters the receiver and closes both cursors. It also sets mHandler to null, so addToMap
     * stops posting refresh messages to the owner.
     */
    @Override
    public void closeCursor() {
        try {
            lock.writeLock().lock();
            mContext.unregisterReceiver(mReceiver);
            super.closeCursor();
            mainCursor = null;
            mHandler = null;
            if (mRawContactCursor != null) {
                mRawContactCursor.close();
                mRawContactCursor = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Only unregisters the receiver and keeps the cursors open. setHandler registers it again with
     * a new context.
     */
    public void disassociateCursor() {
        lock.writeLock().lock();
        try {
            mContext.unregisterReceiver(mReceiver);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void updateProviderDetails() {
        clearAlbumInfo();
    }

    /**
     * Projection for the raw contacts cursor
     */
    private final String[] RAW_CONTACT_PROJECTION_FOR_CONTACTS = new String[] {
            ContactsContract.RawContacts.CONTACT_ID,
            ContactsContract.RawContacts.ACCOUNT_NAME,
            ContactsContract.RawContacts.ACCOUNT_TYPE,
            ContactsContract.RawContacts.SOURCE_ID
    };

    /**
     * Finds the account for ProviderId and returns the source id of the first raw contact of
     * contactId in that account, or null if none matches. contactId is put into the SQL as a
     * number, while the account type and name are bound to the two placeholders in that order.
     */
    public static String getSourceIdForContactId(Context context, long contactId, long ProviderId) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            String column = "getSourceIdForContactId()::contactId = ";
            Logger.i(TAG, column, contactId);
        }
        String sourceId = null;
        final Uri RAW_CONTACT_URI = ContactsContract.RawContacts.CONTENT_URI;
        final String RAW_CONTACT_PROJECTION[] = new String[] {
                ContactsContract.RawContacts.SOURCE_ID
        };
        final String blurProviderSelection = "account_type IN ( ? )";
        final String accountNameSelection = " AND account_name IN ( ? )";

        String selection;
        String where2;
        Account account = BGUtils.getAccountFromproviderid(context, ProviderId);
        where2 = blurProviderSelection;
        where2 += accountNameSelection;
        selection = ContactsContract.RawContacts.CONTACT_ID
                + " = " + contactId
                + " AND (" + where2
                + " )";
        Cursor c;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getProviderInfo()::selection= ", selection);
        }

        // The selection arguments fill "account_type IN ( ? )" and then "account_name IN ( ? )",
        // so their order has to stay type first, then name.
        c = context.getContentResolver().query(RAW_CONTACT_URI,
                RAW_CONTACT_PROJECTION,
                selection,
                new String[] {
                        account.type, account.name
                }, null);
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "getColumnCount=", c.getColumnCount(),
                                " getCount=", c.getCount(), " source id=", c.getString(0));
                    }
                    sourceId = c.getString(0);
                }
            }
            c.close();
        }
        return sourceId;
    }

    /**
     * Queries raw contacts of visible accounts, projected as contact id, name, type and source id.
     * Ascending contact_id sort order is required by the binary search in
     * getAccountInfoForContact.
     */
    private Cursor createDistinctFriendsCursorFromRawContacts(int sortOrder) {
        Cursor c = null;
        if (mContext != null) {
            final Uri CONTACT_URI = ContactsContract.RawContacts.CONTENT_URI;
            String sort_by = ContactsContract.RawContacts.CONTACT_ID
                    + " ASC";
            StringBuilder builder = null;
            builder = new StringBuilder();
            boolean first = true;
            for (AccountInfo acc : mProviders) {
                if (acc.visible) {
                    if (!first) {
                        builder.append(" OR ");
                    }
                    first = false;
                    builder.append(ContactsContract.RawContacts.ACCOUNT_NAME);
                    builder.append("=");
                    DatabaseUtils.appendEscapedSQLString(builder,
                            acc.mAccountName);
                    builder.append(" AND ");
                    builder.append(ContactsContract.RawContacts.ACCOUNT_TYPE);
                    builder.append("=");
                    DatabaseUtils.appendEscapedSQLString(builder,
                            acc.mAccountType);
                }
            }
            if (first) {
                builder.append(" 0 ");
            }
            c = mContentResolver.query(
                    CONTACT_URI,
                    RAW_CONTACT_PROJECTION_FOR_CONTACTS,
                    builder.toString(), null, sort_by);
        }
        return c;
    }

    /**
     * Returns contacts that have at least one raw contact in a visible account. They are sorted by
     * upper-cased display name with localized collation, so the sort ignores case.
     */
    private Cursor createDistinctFriendsCursor(int sortOrder) {
        Cursor c = null;
        if (mContext == null) {
            return c;
        }
        final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
        final String[] CONTACT_DATA = ContactsCursorHelper.PROJECTION_FRIENDS1;

        StringBuilder builder = null;

        String sort_by = "UPPER (" + ContactsContract.Contacts.DISPLAY_NAME
                + ") COLLATE LOCALIZED ASC";

        builder = new StringBuilder();
        boolean first = true;
        for (AccountInfo acc : mProviders) {
            if (acc.visible) {
                if (!first) {
                    builder.append(" OR ");
                }
                first = false;
                builder.append(ContactsContract.RawContacts.ACCOUNT_NAME);
                builder.append("=");
                DatabaseUtils.appendEscapedSQLString(builder, acc.mAccountName);
                builder.append(" AND ");
                builder.append(ContactsContract.RawContacts.ACCOUNT_TYPE);
                builder.append("=");
                DatabaseUtils.appendEscapedSQLString(builder, acc.mAccountType);
            }
        }
        if (first) {
            builder.append(" 0 ");
        }

        StringBuilder merged = new StringBuilder();

        if (mContext == null) {
            Logger.d(TAG, "Null Context", new Exception());
        }

        // Only contacts if there are raw contacts for the specified providers
        merged.append("_id IN (SELECT contact_id FROM raw_contacts WHERE ")
                .append(builder.toString())
                .append(" )");

        String selection = merged.toString();

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createDistinctFriendsCursor()::selection=", selection);
        }

        StringBuilder unblockedSelectionBuilder = new StringBuilder(selection);
        String unblockedSelection = unblockedSelectionBuilder.toString();

        c = mContentResolver.query(CONTACT_URI, CONTACT_DATA,
                unblockedSelection, null, sort_by);
        if (c == null && Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "createCursor()== null");
        }
        if (c != null && Logger.isLoggable(TAG, Log.DEBUG)) {
            String column = "createCursor()::column = ";
            Logger.i(TAG, column, c.getColumnCount(), "count =", c.getCount());
        }
        return c;
    }

    /**
     * Matches raw contact entities whose DATA1 equals the escaped display name. No provider or
     * source id filter is applied.
     */
    public static Cursor createRawFriendsCursorFromDisplayName(Context context, String displayName) {
        String typeWhere = " ( " + ContactsContract.RawContactsEntity.DATA1 + " = "
                + DatabaseUtils.sqlEscapeString(String.valueOf(displayName)) + " )";
        return createRawFriendsCursor(context, null, null, typeWhere, null);
    }

    /**
     * Builds the selection as an optional extraClause, then the structured-name mimetype, then
     * optional account and source id filters. Caller arguments come first because extraClause
     * comes before the account placeholders.
     */
    public static Cursor createRawFriendsCursor(Context context, String provider,
            String sourceId, String extraClause, String[] arg) {
        /**
         * Cursor to fetch associated raw friends for a user
         */
        final Uri RAW_CONTACT_URI = ContactsContract.RawContactsEntity.CONTENT_URI;

        /**
         * Select only entries associated with the provider
         */
        final String blurProviderSelection = "account_type IN ( ? )";
        final String accountNameSelection = " AND account_name IN ( ? )";
        ContentResolver cr = context.getContentResolver();

        String selection, where2;
        Account account = null;
        selection = " ";

        if (extraClause != null) {
            // The caller's clause must be a complete condition, since it is joined to the mimetype
            // test with And.
            selection += extraClause + " And ";
        }

        // Only care about rows with display names
        selection += ContactsContract.RawContactsEntity.MIMETYPE + " = "
                + DatabaseUtils.sqlEscapeString(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        if (null != provider) {
            account = BGUtils.getAccountFromproviderName(context, provider);
            where2 = blurProviderSelection;
            where2 += accountNameSelection;
            selection += " AND (" + where2+" )";
        }

        // The source id is escaped and written into the SQL, so it needs no placeholder or
        // argument.
        if (null != sourceId) {
            selection += " AND sourceid = " + DatabaseUtils.sqlEscapeString(sourceId);
        }

        String[] SelArgs;

        if (null == provider) {
            // no account placeholders in the selection
            SelArgs = arg;
        } else if (null == arg) {
            SelArgs = new String[] {
                    account.type, account.name
            };
        } else {
            // Caller arguments keep their positions and the account type and name are added at the
            // end. For example, arg {"x"} becomes {"x", type, name}.
            SelArgs = new String[arg.length + 2];
            for (int i = 0; i < arg.length; i++) {
                SelArgs[i] = arg[i];
            }
            SelArgs[arg.length] = account.type;
            SelArgs[arg.length + 1] = account.name;
        }

        Cursor rawContactFilterCursor = cr.query(RAW_CONTACT_URI,
                ContactsCursorHelper.PROJECTION_FRIENDS, selection,
                SelArgs, null);

        return rawContactFilterCursor;
    }

    /**
     * Returns column 0, the contact id, as a string, or null for a negative position or no cursor.
     */
    @Override
    public String getId(int position) {
        if (position >= 0 && mainCursor != null) {
            mainCursor.moveToPosition(position);
            return mainCursor.getString(sContactIdIdx);
        }
        return null;
    }

    /**
     * Reads the contact id at pos in mainCursor and looks up its accounts in the raw cursor.
     */
    public ArrayList<AccountInfo> getProviderFromCursor(int pos) {
        mainCursor.moveToPosition(pos);
        long contactId = mainCursor.getLong(sContactIdIdx);
        return getAccountInfoForContact(contactId);
    }

    /**
     * Binary search over the raw cursor by contact id, then a scan out from the hit in both
     * directions to collect every row of that contact. For ids [3,5,5,5,9] and contactId 5: the
     * middle index 2 matches, index 1 is added and index 0 (3) stops the backward scan, index 3 is
     * added and index 4 (9) stops the forward scan, giving three entries. An id that is not
     * present gives an empty list.
     */
    private ArrayList<AccountInfo> getAccountInfoForContact(long contactId) {
        ArrayList<AccountInfo> accountInfos = new ArrayList<AccountInfo>();
        if (mRawContactCursor != null) {
            int lowLimit = 0;
            int highLimit = mRawContactCursor.getCount() - 1;
            while (highLimit >= lowLimit) {
                int current = (lowLimit + highLimit) >> 1;
                mRawContactCursor.moveToPosition(current);
                long currentId = mRawContactCursor.getLong(sContactIdIdx);
                if (currentId == contactId) {
                    String accountType = mRawContactCursor.getString(sRCAccountType);
                    // mBlurType comes from parsing the account type, and mProviderId is the raw
                    // contact's source id; the background handler later uses these two to look up
                    // and match album counts.
                    accountInfos.add(new AccountInfo(mRawContactCursor
                            .getString(sRCAccountName),
                            accountType,
                            GAMSHelper.parseGAMSAccountType(accountType),
                            mRawContactCursor.getString(sRCAccountSourceId)));
                    // Collects earlier rows with the same id in reverse order, after the row that
                    // matched.
                    int iter = current - 1;
                    if (iter >= 0) {
                        mRawContactCursor.moveToPosition(iter);
                        currentId = mRawContactCursor.getLong(sContactIdIdx);
                        while (iter >= 0 && currentId == contactId) {
                            accountType = mRawContactCursor.getString(sRCAccountType);
                            accountInfos.add(new AccountInfo(mRawContactCursor
                                    .getString(sRCAccountName), accountType,
                                    GAMSHelper.parseGAMSAccountType(accountType),
                                    mRawContactCursor.getString(sRCAccountSourceId)
                                    ));
                            iter--;
                            if (iter >= 0) {
                                mRawContactCursor.moveToPosition(iter);
                                currentId = mRawContactCursor.getLong(sContactIdIdx);
                            }
                        }
                    }
                    // Collects later rows with the same id, after the earlier ones.
                    int count = mRawContactCursor.getCount();
                    iter = current + 1;
                    if (iter < count) {
                        mRawContactCursor.moveToPosition(iter);
                        currentId = mRawContactCursor.getLong(sContactIdIdx);
                        while (iter < count && currentId == contactId) {
                            accountType = mRawContactCursor.getString(sRCAccountType);
                            accountInfos.add(new AccountInfo(mRawContactCursor
                                    .getString(sRCAccountName), accountType,
                                    GAMSHelper.parseGAMSAccountType(accountType),
                                    mRawContactCursor.getString(sRCAccountSourceId)));
                            iter++;
                            if (iter < count) {
                                mRawContactCursor.moveToPosition(iter);
                                currentId = mRawContactCursor.getLong(sContactIdIdx);
                            }
                        }
                    }
                    break;
                } else if (contactId < currentId) {
                    highLimit = current - 1;
                } else {
                    lowLimit = current + 1;
                }
            }
        }
        return accountInfos;
    }

    /**
     * One account of a contact. mNumAlbums is -1 while the count is unknown, and visible decides
     * whether the account is included in the query selections.
     */
    public static class AccountInfo {
        final String mAccountName;

        final String mAccountType;

        final String mProviderId;

        final String mBlurType;

        int mNumAlbums = -1;

        boolean visible = true;

        /**
         * Leaves mProviderId null, so such an entry cannot match the providerUserId of an update
         * intent.
         */
        AccountInfo(String accountName, String accountType, String blurType) {
            mAccountName = accountName;
            mAccountType = accountType;
            mBlurType = blurType;
            mProviderId = null;
        }

        AccountInfo(String accountName, String accountType, String blurType, String providerId) {
            mAccountName = accountName;
            mAccountType = accountType;
            mProviderId = providerId;
            mBlurType = blurType;
        }
    }

    @Override
    public String getData(int pos) {
        // Returns null if the position is negative, there is no cursor, or the move fails.
        if (pos >= 0 && mainCursor != null && mainCursor.moveToPosition(pos)) {
            return mainCursor.getString(ContactsCursorHelper.DISPLAY_NAME);
        }
        return null;
    }

    public static class SearchDataResult {
        int mAlbumCount;

        public SearchDataResult(int albumCount) {
            mAlbumCount = albumCount;
        }

    }

    /**
     * Equality and hash use only mContactId, so mContacts keeps one entry per contact and
     * remove(ci) works with any ContactInfo for that id. mProfiles is the list itself, not a copy,
     * so updates to mNumAlbums on the background thread show through it.
     */
    public static class ContactInfo {
        final long mContactId;

        final ArrayList<AccountInfo> mProfiles;

        public ContactInfo(long contactId, ArrayList<AccountInfo> accounts) {
            mContactId = contactId;
            mProfiles = accounts;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Long) {
                return Long.valueOf(mContactId).equals(o);
            } else if (o instanceof ContactInfo) {
                return mContactId == ((ContactInfo) o).mContactId;
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            return Long.valueOf(mContactId).hashCode();
        }
    }

    public static class AlbumDetails {
        public long contactId;

        public int albumCount;

        public ArrayList<String> providerUserId;

        public ArrayList<String> providers;
    }

    /**
     * Synchronized on the map because addToMap writes to it from the background thread.
     */
    private void clearAlbumInfo() {
        synchronized (contactToNumAlbums) {
            contactToNumAlbums.clear();
        }
    }

    /**
     * Returns the cached count, or null on a miss. On a miss the contact is queued and a
     * background load is posted, and the count appears after the owner refreshes. getContactDbId
     * takes the read lock again, which is allowed because the read lock is reentrant.
     */
    public Integer getAlbumCount(int pos, boolean getLatest) {

        Integer result = null;
        try {
            lock.readLock().lock();

            if (mainCursor == null)
                return result;

            // An invalid position gives -1, which is then looked up as an ordinary contact id.
            long contactId = getContactDbId(pos);
            synchronized (contactToNumAlbums) {
                if (contactToNumAlbums.containsKey(contactId)) {
                    return contactToNumAlbums.get(contactId);
                }
            }

            // insert it into the pending set as well
            ArrayList<AccountInfo> accountInfos = getAccountInfoForContact(contactId);
            ContactInfo ci = new ContactInfo(contactId, accountInfos);

            // If the contact is already pending, add keeps the earlier entry, because equality is
            // by id, while the message carries this new object.
            synchronized (mContacts) {
                mContacts.add(ci);
            }
            // we put an non-zero entry only when we have fetched each of the
            // sub-units of albums (i.e each provider) for this corresponding
            // user
            Message msg = Message.obtain();
            msg.what = sLoadAlbumInfo;
            msg.obj = ci;
            mBackground.sendMessage(msg);
        } finally {
            lock.readLock().unlock();
        }
        return result;
    }

    /**
     * Column RAW_CONTACT_ID (0) of mainCursor is Contacts._ID, the same contact id that
     * getAccountInfoForContact searches for.
     */
    public ArrayList<AccountInfo> getContactAccounts(int pos) {
        try {
            lock.readLock().lock();

            if (pos < 0 || mainCursor == null || mainCursor.isClosed())
                return null;

            mainCursor.moveToPosition(pos);
            long contactId = mainCursor.getLong(ContactsCursorHelper.RAW_CONTACT_ID);
            return getAccountInfoForContact(contactId);

        } finally {
            lock.readLock().unlock();
        }
    }

    public String getContactName(int pos) {
        try {
            lock.readLock().lock();

            if (pos < 0 || mainCursor == null || mainCursor.isClosed())
                return null;

            mainCursor.moveToPosition(pos);
            return mainCursor.getString(ContactsCursorHelper.DISPLAY_NAME);
        } finally {
            lock.readLock().unlock();
        }
    }

    public String getContactId(int pos) {
        try {
            lock.readLock().lock();

            if (pos < 0 || mainCursor == null || mainCursor.isClosed())
                return null;

            mainCursor.moveToPosition(pos);
            return mainCursor.getString(ContactsCursorHelper.RAW_CONTACT_ID);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns -1 for a negative position or a missing or closed cursor; otherwise it returns the
     * contact id at pos.
     */
    public long getContactDbId(int pos) {
        try {
            lock.readLock().lock();

            if (pos < 0 || mainCursor == null || mainCursor.isClosed())
                return -1;

            mainCursor.moveToPosition(pos);
            return mainCursor.getLong(ContactsCursorHelper.RAW_CONTACT_ID);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the live list; changes made by the caller, such as to visible, affect the next
     * createCursor or filter query.
     */
    public ArrayList<AccountInfo> getValidAccounts() {
        return mProviders;
    }

    public Cursor getRawCursor() {
        return mRawContactCursor;
    }

    /**
     * Projections and column indices for contact cursors. Indices 0 and 1 (id and display name)
     * apply to both projections, while PROJECTION_FRIENDS1 has only those two columns.
     */
    public static class ContactsCursorHelper {
        static final String[] PROJECTION_FRIENDS = new String[] {
                ContactsContract.CommonDataKinds.StructuredName._ID,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                ContactsContract.RawContacts.SOURCE_ID,
                ContactsContract.RawContactsEntity.CONTACT_ID,
                ContactsContract.RawContactsEntity.DATA_ID
        };

        static final String[] PROJECTION_FRIENDS1 = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };

        public static int RAW_CONTACT_ID = 0;

        public static int DISPLAY_NAME = 1;

        public static int SOURCE_ID = 2;

        public static int BLUR_ACCOUNT_ID = 3;

        public static int CONTACT_ID = 4;

    }

    /**
     * Swaps in a new context and handler and registers the receiver with that context under the
     * write lock. It pairs with disassociateCursor, which unregisters it.
     */
    public void setHandler(Context context, Handler handler) {
        lock.writeLock().lock();
        try {
            mContext = context;
            mHandler = handler;
            IntentFilter intentFilter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_ALBUMS");
            mContext.registerReceiver(mReceiver, intentFilter);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Swaps context and handler back without registering the receiver, so any registration is left
     * as it was.
     */
    public void updateHandler(Activity oldContext, Handler oldHandler) {
        lock.writeLock().lock();
        try {
            mContext = oldContext;
            mHandler = oldHandler;
        } finally {
            lock.writeLock().unlock();
        }
    }

}
