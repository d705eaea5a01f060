/*
 * Caches contact display names keyed by raw contact id and loads missing names in batches through
 * the BatchLoadedCache worker handler. A getValue miss queues the id. When the batch delay
 * expires, the worker calls batchLoadValuesHook, which runs one contacts-provider query for the
 * whole set and stores each returned row with setValue. The base class then notifies listeners if
 * any rows were loaded while the cache is ready. Callers share one instance obtained from
 * singleton.
 */
package com.motorola.cgallery.picturecache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.ContactsContract;

import com.motorola.cmp.util.database.SqlWhereHelpers;

import java.util.ArrayList;
import java.util.Set;

public class FriendNameCache extends BatchLoadedCache<Long, String> {
    private static final String TAG = FriendNameCache.class.getSimpleName();
    
    /**
     * Largest number of contact names that will be cached.
     */
    private static final int DEFAULT_MAX_NAMES_CACHED = 500;
    /**
     * Passed to the base class as the buffered-id limit and as the wait after the last enqueue
     * before a batch load runs.
     */
    private static final int NUM_NAMES_REQUESTED_BEFORE_BATCHLOAD = 6;
    private static final long MILLIS_BEFORE_FORCE_BATCHLOAD = 600;
    
    /**
     * Shared instance, created on the first singleton call and reused afterwards.
     */
    private static FriendNameCache sCache = null;
    
    private Context mContext; 
    
    /**
     * Stores the context as given; singleton passes the application context when one exists.
     */
    protected FriendNameCache(Context context, Looper workerLooper) {
        super(DEFAULT_MAX_NAMES_CACHED, NUM_NAMES_REQUESTED_BEFORE_BATCHLOAD,
                MILLIS_BEFORE_FORCE_BATCHLOAD, workerLooper);
        this.mContext = context;
    }
    
    @Override
    public int batchLoadValuesHook(Set<Long> keys) {
        int numItemsLoaded;
        
        ContentResolver cr;
        Cursor nameCursor;
        
        numItemsLoaded = 0;
        cr = this.mContext.getContentResolver();
        final int numKeys = keys.size();
        // An empty key set returns 0 without querying the provider.
        if (numKeys > 0) {
            final ArrayList<Long> idList = new ArrayList<Long>(numKeys);
            idList.addAll(keys);
            StringBuilder sb = new StringBuilder(ContactsContract.Data.MIMETYPE);
            // Limits rows to structured-name data and escapes the MIME type with sqlEscapeString.
            // The ids are joined into an IN list by SqlWhereHelpers.buildValueList.
            sb.append("=").append(DatabaseUtils.sqlEscapeString(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)).append(" AND ");
            sb.append(ContactsContract.Data.RAW_CONTACT_ID).append(" IN ").append(SqlWhereHelpers.buildValueList(idList));
            nameCursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    NameIdProjection.PROJECTION, sb.toString(), null, null);
            
            // A null cursor leaves the count at 0, so no listeners are notified for this batch.
            if (nameCursor != null) {
                if (nameCursor.moveToFirst()) {
                    do {
                        // The key comes from the RAW_CONTACT_ID column. A raw contact with several
                        // name rows is counted once per row, and the last setValue wins.
                        long contactId = nameCursor.getLong(NameIdProjection.ID_IDX);
                        String displayName = nameCursor.getString(NameIdProjection.NAME_IDX);
                        this.setValue(contactId, displayName);
                        numItemsLoaded++;
                    } while (nameCursor.moveToNext());
                }
                nameCursor.close();
            }
        }
        return numItemsLoaded;
    }
    
    /**
     * Throws on a null context. Later calls keep the first looper but replace the stored context
     * when it differs.
     */
    public static FriendNameCache singleton(Context context, Looper workerLooper) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        
        if(sCache == null) {
        	sCache = new FriendNameCache(context, workerLooper);
        } else if (sCache.mContext == null || !sCache.mContext.equals(context)) {
        	sCache.mContext = context;
        }
        
        return sCache;
    }
    
    /**
     * ID_IDX and NAME_IDX must match the order of PROJECTION.
     */
    private static class NameIdProjection {
        public static final String[] PROJECTION = new String[] {
            ContactsContract.Data.RAW_CONTACT_ID,
            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME
        };
        
        public static final int ID_IDX = 0;
        public static final int NAME_IDX = 1;
    }
}
