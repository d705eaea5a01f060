/*
 * Presents two cursors, one with sdcard rows and one with online-server rows, as a single Cursor
 * whose rows are interleaved in ascending order of a string sort column. mCurrentCursor points at
 * whichever underlying cursor holds the current merged row, and the column getters delegate to it.
 * Navigation chooses that cursor by comparing the upper-cased sort keys of both cursors' candidate
 * rows with a shared locale collator. The merged position is the sum of the two underlying
 * positions, since the non-current cursor rests on its next unconsumed row. Cursors are attached
 * through setSdCardCursor and setOnlineCursor, and most methods lock on the instance.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Locale;
import java.util.Map;

/*
 * For merging the sdcard and online server cursors.
 * Implements the Cursor interface.
 */  

public class AlbumMergeCursor implements Cursor{
    /**
     * Rows from the online server; null until setOnlineCursor is called.
     */
    Cursor mOnlineCursor;
    Cursor mSdcardCursor;
    /**
     * The underlying cursor holding the current merged row. It is null before the first move,
     * after moveOneStepWhenBothPresent runs out of rows, and after moveToPrevious steps before the
     * first row. Getters then throw or return defaults.
     */
    Cursor mCurrentCursor;
    /**
     * Column read with getString on both cursors to order rows. toUpperCase is called on the
     * value, so both cursors need a non-null string at this index.
     */
    int mSortKeyIndex;
    /**
     * Receives the messages posted by requery, so it must be non-null before requery is called.
     */
    Handler mHandler;
    /**
     * Provider name that getProvider returns for rows coming from the sdcard cursor.
     */
    public static final String LOCAL = "LOCAL";
    private static final String TAG = "AlbMergeCrs";
    /**
     * Shared by every instance and built for the default locale when the class loads.
     */
    private static final RuleBasedCollator sCollator =
        (RuleBasedCollator) Collator.getInstance(Locale.getDefault());
    
    static {
        // Tertiary strength would separate case variants, but callers upper-case both keys first.
        // Keys that differ only in letter case therefore compare equal, and the tie keeps the
        // cursor already chosen.
        sCollator.setStrength(Collator.TERTIARY);
    }
    
    /**
     * Starts with no cursors attached. Until they are set, getCount returns 0, moves return false
     * and getPosition returns -1.
     */
    public AlbumMergeCursor (final int sortKeyIndex, final Handler handler) {
        mSortKeyIndex = sortKeyIndex;
        mHandler = handler;
    }
    public void abortUpdates() {
    }
    /*for MT sake close will check all */
    public void close() {
        // Closes both sources but leaves mCurrentCursor pointing at one of them.
        synchronized(this) {
        if (mOnlineCursor != null) {
            mOnlineCursor.close();
        }
        if (mSdcardCursor != null) {
            mSdcardCursor.close();
        }
        }
    }
    public boolean commitUpdates() {
        return false;
    }
    public boolean commitUpdates(Map<? extends Long, ? extends Map<String, Object>> arg0) {
        return false;
    }
    /**
     * Leaves the buffer untouched when no row is current.
     */
    public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
        synchronized(this) {
        if(mCurrentCursor != null)
            mCurrentCursor.copyStringToBuffer(columnIndex, buffer);
        }
    }
    public void deactivate() {
        synchronized(this) {
        if (mSdcardCursor != null) {
            mSdcardCursor.deactivate();
        }
        if (mOnlineCursor != null) {
            mOnlineCursor.deactivate();
        }
        }
    }
    public boolean deleteRow() {
        return false;
    }
    /**
     * Returns null when no row is current, unlike the numeric getters, which throw.
     */
    public byte[] getBlob(int columnIndex) {
        byte[] arr = null;
        synchronized(this) {
        if (mCurrentCursor != null) {
            arr = mCurrentCursor.getBlob(columnIndex);
            return arr;
        }
        }
        return arr;
    }
    /**
     * Falls back from the current cursor to the sdcard cursor and then to the online one, so
     * column metadata is available before any move. Returns 0 when no cursor is attached.
     */
    public int getColumnCount() {
        int size = 0;
        synchronized(this) {
        if (mCurrentCursor != null) {
            size = mCurrentCursor.getColumnCount();
        } else if (mSdcardCursor != null) {
            size = mSdcardCursor.getColumnCount();
        } else if (mOnlineCursor != null) {
            size = mOnlineCursor.getColumnCount();
        }
        }
        return size;
    }
    /**
     * Uses the same fallback order as getColumnCount and returns -1 when no cursor is attached.
     */
    public int getColumnIndex(String columnName) {
        int index = -1;
        synchronized(this) {
        if (mCurrentCursor != null) {
            index = mCurrentCursor.getColumnIndex(columnName);
        } else if (mSdcardCursor != null) {
            index = mSdcardCursor.getColumnIndex(columnName);
        } else if (mOnlineCursor != null) {
            index = mOnlineCursor.getColumnIndex(columnName);
        }
        }
        return index;

    }
    /**
     * Throws an IllegalArgumentException with no message when no cursor is attached, in addition
     * to whatever the chosen cursor throws for an unknown name.
     */
    public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
        synchronized(this) {
        if (mCurrentCursor != null) {
            return mCurrentCursor.getColumnIndexOrThrow(columnName);
        } else if (mSdcardCursor != null) {
            return mSdcardCursor.getColumnIndexOrThrow(columnName);
        } else if (mOnlineCursor != null) {
            return mOnlineCursor.getColumnIndexOrThrow(columnName);
        } else {
        throw new IllegalArgumentException();
        }
        }
    }
    public String getColumnName(int columnIndex) {
        synchronized(this) {
        if (mCurrentCursor != null) {
            return mCurrentCursor.getColumnName(columnIndex);
        } else if (mSdcardCursor != null) {
            return mSdcardCursor.getColumnName(columnIndex);
        } else if (mOnlineCursor != null) {
            return mOnlineCursor.getColumnName(columnIndex);
        }
        return null;
        }
    }
    public String[] getColumnNames() {
        synchronized(this) {
        if (mCurrentCursor != null) {
            return mCurrentCursor.getColumnNames();
        } else if (mSdcardCursor != null) {
            return mSdcardCursor.getColumnNames();
        } else if (mOnlineCursor != null) {
            return mOnlineCursor.getColumnNames();
        }
        return null;
        }
    }
    /**
     * Adds the counts of both attached cursors, with a missing cursor contributing 0. For example,
     * 5 sdcard rows and 3 online rows give 8.
     */
    public int getCount() {
        int count = 0;
        synchronized(this) {
        if (mSdcardCursor != null) {
            count = count + mSdcardCursor.getCount();
        } 
        if (mOnlineCursor != null) {
            count = count + mOnlineCursor.getCount();
        }
        return count;
        }
    }
    /**
     * Throws IllegalArgumentException when no row is current; getFloat, getInt, getLong, getShort
     * and getString follow the same rule.
     */
    public double getDouble(int columnIndex) {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getDouble(columnIndex);
        }
        }
        throw new IllegalArgumentException();
    }
    public Bundle getExtras() {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getExtras();
        }
        return null;
        }
    }
    /**
     * The extras are dropped when no row is current.
     */
    public synchronized void setExtras(Bundle extras) {
        if (mCurrentCursor != null) mCurrentCursor.setExtras(extras);
    }
    public synchronized Uri getNotificationUri() {
        return mCurrentCursor != null ? mCurrentCursor.getNotificationUri() : null;
    }
    public float getFloat(int columnIndex) {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getFloat(columnIndex);
        }
        }
        throw new IllegalArgumentException();
    }
    public int getInt(int columnIndex) {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getInt(columnIndex);
        }
        }
        throw new IllegalArgumentException();
    }
    public long getLong(int columnIndex) {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getLong(columnIndex);
        }
        }
        throw new IllegalArgumentException();
    }
    /**
     * Sums the two underlying positions, counting only non-empty cursors. Example with sdcard
     * APPLE, CHERRY and online BANANA: on APPLE both cursors sit at 0, giving 0. On BANANA sdcard
     * is at 1 and online at 0, giving 1. On CHERRY online is past its end at 1 and sdcard is at 1,
     * giving 2. Returns -1 with no current row.
     */
    public int getPosition() {
        int position = 0;
        synchronized(this) {
        if(mCurrentCursor != null) {
            if (mSdcardCursor != null && mSdcardCursor.getCount() > 0) {
                position = position + mSdcardCursor.getPosition();
            }
            if (mOnlineCursor != null && mOnlineCursor.getCount() > 0) {
                position = position + mOnlineCursor.getPosition();
            }
        } else {
            position = -1;
        }
        return position;
        }
    }
    public short getShort(int columnIndex) {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getShort(columnIndex);
        }
        }
        throw new IllegalArgumentException();
        
    } 
    /**
     * Reports 0, which is Cursor.FIELD_TYPE_NULL, for every column without consulting either
     * cursor.
     */
    public int getType(int columnIndex) {
        return 0;
        
    }
    public String getString(int columnIndex) {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getString(columnIndex);
        }
        }
        throw new IllegalArgumentException();
    } 
    public boolean getWantsAllOnMoveCalls() {
        synchronized(this) {
        if(mCurrentCursor != null) {
            return mCurrentCursor.getWantsAllOnMoveCalls();
        }
        return false;
        }
    } 
    /**
     * With both cursors non-empty, the merge is after last only when both are. Otherwise the
     * non-empty cursor decides, with online checked first, and false is returned when both are
     * empty or missing.
     */
    public boolean isAfterLast() {
        synchronized(this) {
        if (mSdcardCursor != null && mOnlineCursor != null && 
                mSdcardCursor.getCount() > 0 && mOnlineCursor.getCount() > 0 ) {
            if (mSdcardCursor.isAfterLast() && mOnlineCursor.isAfterLast()) {
                return true;
            } else {
                return false;
            }

        } else {
            if (mOnlineCursor != null && mOnlineCursor.getCount() > 0 ) {
                return mOnlineCursor.isAfterLast();
            } 
            if (mSdcardCursor != null && mSdcardCursor.getCount() > 0) {
                return mSdcardCursor.isAfterLast();
            }
            return false;
        }
        }
    }
    /**
     * Follows the same rule as isAfterLast, applied to isBeforeFirst.
     */
    public boolean isBeforeFirst() {
        synchronized(this) {
        if (mSdcardCursor != null && mOnlineCursor != null &&
                mSdcardCursor.getCount() > 0 && mOnlineCursor.getCount() > 0) {
            if (mSdcardCursor.isBeforeFirst() && mOnlineCursor.isBeforeFirst()) {
                return true;
            } else {
                return false;
            }

        } else {
            if (mOnlineCursor != null && mOnlineCursor.getCount() > 0 ) {
                return mOnlineCursor.isBeforeFirst();
            } 
            if (mSdcardCursor != null && mSdcardCursor.getCount() > 0) {
                return mSdcardCursor.isBeforeFirst();
            }
            return false;
        }
        }
    }
    /**
     * Follows the same rule as isAfterLast. When neither cursor has rows, false is returned even
     * if both are closed.
     */
    public boolean isClosed() {
        synchronized(this) {
        if (mSdcardCursor != null && mOnlineCursor != null && mSdcardCursor.getCount() > 0 
                && mOnlineCursor.getCount() > 0 ) {
            if (mSdcardCursor.isClosed() && mOnlineCursor.isClosed()) {
                 return true;
            } else {
                return false;
            }
        } else {
            if (mOnlineCursor != null && mOnlineCursor.getCount() > 0 ) {
                return mOnlineCursor.isClosed();
            } 
            if (mSdcardCursor != null && mSdcardCursor.getCount() > 0) {
                return mSdcardCursor.isClosed();
            }
            return false;
        }
        }
    }
    public boolean isFirst() {
        synchronized(this) {
        if (mSdcardCursor != null && mOnlineCursor != null && mSdcardCursor.getCount() > 0 
                && mOnlineCursor.getCount() > 0 ) {
            if (mSdcardCursor.isFirst() && mOnlineCursor.isFirst()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (mOnlineCursor != null && mOnlineCursor.getCount() > 0 ) {
                return mOnlineCursor.isFirst();
            } 
            if (mSdcardCursor != null && mSdcardCursor.getCount() > 0) {
                return mSdcardCursor.isFirst();
            }
            return false;
        }
        }
    }
    /**
     * With both non-empty, the last merged row is reached when one cursor is on its last row and
     * the other is already past its end. This matches moveOneStepWhenBothPresent, which pushes a
     * cursor past its end once its final row is consumed and then hands over to the other.
     */
    public boolean isLast() {
        synchronized(this) {
        if (mSdcardCursor != null && mOnlineCursor != null && mSdcardCursor.getCount() > 0 
                && mOnlineCursor.getCount() > 0 ) {
            if((mSdcardCursor.isLast() && mOnlineCursor.isAfterLast()) ||
               (mSdcardCursor.isAfterLast() && mOnlineCursor.isLast()))  {
                return true;
            } else {
                return false;
            }
        } else {
            if (mOnlineCursor != null && mOnlineCursor.getCount() > 0 ) {
                return mOnlineCursor.isLast();
            } 
            if (mSdcardCursor != null && mSdcardCursor.getCount() > 0) {
                return mSdcardCursor.isLast();
            }
            return false;
        }
        }
    }
    /**
     * Returns false when no row is current.
     */
    public boolean isNull(int columnIndex) {
        synchronized(this) {
        if (mCurrentCursor != null) {
            return mCurrentCursor.isNull(columnIndex);
        } else {
            return false;
        }
        }
    }
    /*Compare based on the sort key and move,
     * assuming both cursors are present
     * and both have some values.
     */
    private boolean moveOneStepWhenBothPresent () {
        // The caller must already hold the instance lock, as move does. Returns false only when
        // the merged traversal has no further row.
        String currentCursorValue = null;
        String otherCursorValue = null;
        Cursor otherCursor= null;
        int diff = 0;
        boolean retVal = true;
        // With no current row, both cursors are rewound to their first row. If either cannot be
        // rewound, the other becomes current and is advanced one row.
        if (mCurrentCursor == null) {
            retVal = mSdcardCursor.moveToFirst();
            if (retVal == false) {
                mCurrentCursor = mOnlineCursor;
                return mCurrentCursor.moveToNext();
            }
            retVal = mOnlineCursor.moveToFirst();
            if (retVal == false) {
                mCurrentCursor = mSdcardCursor;
                return mCurrentCursor.moveToNext();
            }
        } else {
            // When the current cursor is on its final row, it is pushed past its end so that
            // getPosition counts all of its rows. The other cursor, already resting on its next
            // unconsumed row, then takes over without moving. If the other has nothing left, the
            // traversal ends with mCurrentCursor null and false.
            if (mCurrentCursor.isLast()) {
                mCurrentCursor.moveToNext();
                otherCursor = (mCurrentCursor == mSdcardCursor)?
                        mOnlineCursor:mSdcardCursor;
                if ((otherCursor.getCount() == 0) ||
                    (otherCursor.isAfterLast() == true)) {
                    mCurrentCursor = null;
                    return false;
                } else {
                    mCurrentCursor = otherCursor;
                    return true;
                }
            } else {
                // Advances only the current cursor; the other cursor stays on its waiting row.
                retVal = mCurrentCursor.moveToNext();
            }
        }
        otherCursor = (mCurrentCursor == mSdcardCursor)?
                mOnlineCursor:mSdcardCursor;
        // When the other side is exhausted, no comparison is needed and the current cursor keeps
        // supplying rows.
        if (otherCursor.isAfterLast() == true ||
            otherCursor.getCount() == 0) {
            return retVal;
        }
        if (retVal == false) {
            mCurrentCursor = otherCursor;
        } else {
            // Picks the smaller key of the two candidate rows. Example: sdcard at CHERRY and
            // online waiting at BANANA give diff > 0, so online becomes current while sdcard keeps
            // CHERRY for a later step.
            currentCursorValue = (mCurrentCursor.getString(mSortKeyIndex)).toUpperCase();
            otherCursorValue = (otherCursor.getString(mSortKeyIndex)).toUpperCase();
            diff = sCollator.compare(currentCursorValue, otherCursorValue);
            if (diff > 0) {
                mCurrentCursor = otherCursor;
            }
        }
        
        return true;
    }

    /*
     * Move function of the merge cursor
     */
    public boolean move(int offset) {
        // With both cursors non-empty, a positive offset advances one merged row at a time and
        // stops at the first false. An offset of zero or less returns true without moving. With
        // only one cursor non-empty, that cursor becomes current and moves by the offset directly,
        // including backward.
        synchronized(this) {
        boolean retVal = false;
        /*both are present and has some contents*/
        if((mSdcardCursor != null) && (mOnlineCursor != null) 
                && (mSdcardCursor.getCount() > 0) && (mOnlineCursor.getCount() > 0)) {
            retVal = true;
            while ((offset > 0) && (retVal == true)) {
                retVal = moveOneStepWhenBothPresent();
                offset--;
            }
        } else if ((mSdcardCursor != null) && (mSdcardCursor.getCount() > 0)) {
            mCurrentCursor = mSdcardCursor;
            retVal = mSdcardCursor.move(offset);
        } else if((mOnlineCursor != null) && (mOnlineCursor.getCount() > 0)) {
            mCurrentCursor = mOnlineCursor;
            retVal = mOnlineCursor.move(offset);
        }
        return retVal;
        }
    }

    public boolean moveToFirst() { 
        boolean retVal = false; 
        Cursor otherCursor = null;
        String currentCursorValue = null;
        String otherCursorValue = null; 
        int diff = 0;
        synchronized (this) {
            if ((mSdcardCursor != null) && (mOnlineCursor != null) 
                && (mSdcardCursor.getCount() > 0) && (mOnlineCursor.getCount() > 0)) {
                // Both cursors are rewound and the smaller first key decides which becomes
                // current, with sdcard winning ties. Example: APPLE against BANANA gives diff < 0,
                // so sdcard is current and the position is 0 + 0 = 0.
                retVal = mSdcardCursor.moveToFirst();
                if (retVal == false) {
                    mCurrentCursor = mOnlineCursor;
                    retVal = mCurrentCursor.moveToFirst();
                    return retVal;
                }
                retVal = mOnlineCursor.moveToFirst();
                if (retVal == false) {
                    mCurrentCursor = mSdcardCursor;
                    retVal = mCurrentCursor.moveToFirst();
                    return retVal;
                }
                mCurrentCursor = mSdcardCursor;
                otherCursor = mOnlineCursor;

                currentCursorValue = (mCurrentCursor.getString(mSortKeyIndex)).toUpperCase();
                otherCursorValue = (otherCursor.getString(mSortKeyIndex)).toUpperCase();
                diff = sCollator.compare(currentCursorValue, otherCursorValue);
                if (diff > 0) {
                    mCurrentCursor = otherCursor;
                }
                retVal = true;
                
            } else if ((mSdcardCursor != null) && (mSdcardCursor.getCount() > 0)) {
                mCurrentCursor = mSdcardCursor;
                retVal = mSdcardCursor.moveToFirst();
            } else if ((mOnlineCursor != null) && (mOnlineCursor.getCount() > 0)) {
                mCurrentCursor = mOnlineCursor;
                retVal = mOnlineCursor.moveToFirst();
            }
            return retVal;
        }
    } 
    public boolean moveToLast() { 
        boolean retVal = false; 
        Cursor otherCursor = null;
        String currentCursorValue = null;
        String otherCursorValue = null;
        int diff = 0;
        synchronized (this) {
            if ((mSdcardCursor != null) && (mOnlineCursor != null) 
                && (mSdcardCursor.getCount() > 0) && (mOnlineCursor.getCount() > 0)) {
                // Both cursors are moved to their last row and the larger last key becomes
                // current, with sdcard winning ties.
                retVal = mSdcardCursor.moveToLast();
                if (retVal == false) {
                    mCurrentCursor = mOnlineCursor;
                    retVal = mCurrentCursor.moveToLast();
                    return retVal;
                }
                retVal = mOnlineCursor.moveToLast();
                if (retVal == false) {
                    mCurrentCursor = mSdcardCursor;
                    retVal = mCurrentCursor.moveToLast();
                    return retVal;
                }
                mCurrentCursor = mSdcardCursor;
                otherCursor = mOnlineCursor;
                currentCursorValue = (mCurrentCursor.getString(mSortKeyIndex)).toUpperCase();    
                otherCursorValue = (otherCursor.getString(mSortKeyIndex)).toUpperCase();
                diff = sCollator.compare(currentCursorValue, otherCursorValue);
                if (diff < 0) {
                    mCurrentCursor = otherCursor;
                }
                otherCursor.moveToNext();
                retVal = true;
            } else if ((mSdcardCursor != null) && (mSdcardCursor.getCount() > 0)) {
                mCurrentCursor = mSdcardCursor;
                retVal = mSdcardCursor.moveToLast();
            } else if ((mOnlineCursor != null) && (mOnlineCursor.getCount() > 0)) {
                mCurrentCursor = mOnlineCursor;
                retVal = mOnlineCursor.moveToLast();
            }
            return retVal;
        }
    }
    /**
     * Advances one merged row through move, so the stepping rules of move apply.
     */
    public boolean moveToNext() { 
        return move(1);
    }
    /**
     * A forward target is reached by stepping from the current position. A backward target
     * restarts at the first row and steps forward position rows, so the cost grows with the
     * target.
     */
    public boolean moveToPosition(int position) { 
        boolean retVal = false;
        synchronized(this) {
        if (position == 0) {
            retVal = moveToFirst();
        } else {
            // With no current row this is -1, so a target of 3 becomes move(4).
            int currentPosition = getPosition();
            if (currentPosition == position) {
                retVal = true;
            } else if (position > currentPosition) {
                retVal = move(position - currentPosition);
            } else {
                retVal = moveToFirst();
                if (retVal == true) {
                    if (position > 0) {
                        retVal = move(position);
                    }
                }
            }
        }
        return retVal;
        }
    }
    /**
     * Goes back by re-seeking: a position p above 1 calls moveToPosition(p - 1), which restarts
     * from the first row. A position of -1, meaning no current row, throws
     * IllegalArgumentException.
     */
    public synchronized boolean moveToPrevious() {
        boolean retVal = false;
        int position = this.getPosition();
        if (position > 1) {
            retVal = this.moveToPosition(position - 1);
        } else if (position == 1) {
            retVal = this.moveToFirst();
        } else if (position == 0) {
            // Both cursors are put before their first row. The result is true only if each
            // attached cursor's moveToPrevious returned true.
            retVal = true;
            if (mSdcardCursor != null) {
                mSdcardCursor.moveToFirst();
                retVal = mSdcardCursor.moveToPrevious();
            }
            if (mOnlineCursor != null) {
                mOnlineCursor.moveToFirst();
                boolean retValTmp = mOnlineCursor.moveToPrevious();
                if (retValTmp && retVal) {
                    retVal = true;
                } else {
                    retVal = false;
                }
            }
            // With mCurrentCursor cleared, getPosition reports -1 and the row getters stop
            // returning data.
            mCurrentCursor = null;
        } else {
            throw new IllegalArgumentException();
        }
        return retVal;
    }
    
    /**
     * Observers passed to the register methods are not stored, so they receive no callbacks.
     */
    public synchronized void registerContentObserver(ContentObserver observer) {
    /*No content observer is registered for either cursor,
     * so no notification can be forwarded to the gridview.
     */
    }
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
    }
    /**
     * Posts two messages to the handler, both with AlbumEdit.REQUERY_ONLINE: one carries the
     * sdcard cursor and the other the online cursor, and either may be null. Returns true at once
     * without waiting for either requery.
     */
    public synchronized boolean requery() {
        Message msg = null;
        msg = Message.obtain();
        msg.what = AlbumEdit.REQUERY_ONLINE;
        msg.obj = mSdcardCursor;
        mHandler.sendMessage(msg);
        msg = Message.obtain();
        msg.what = AlbumEdit.REQUERY_ONLINE;
        msg.obj = mOnlineCursor;
        mHandler.sendMessage(msg);
        return true;
    }
    public synchronized Bundle respond(Bundle extras) {
        // Nothing to do here.
        return extras;
    }
    public synchronized void setNotificationUri(ContentResolver cr,
            Uri uri) {
        // return nothing , As this is required for the registered observer.
    }
    public synchronized boolean supportsUpdates() {
        return false;
    }
    public synchronized void unregisterContentObserver(ContentObserver observer) {
    }
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
    }
    /**
     * Replacing a cursor leaves mCurrentCursor unchanged, so it may still reference the previous
     * cursor until the next move. setSdCardCursor behaves the same way.
     */
    public void setOnlineCursor(Cursor onlineCursor) {
        synchronized(this) {
            synchronized(this) {
            mOnlineCursor = onlineCursor;
            }
        }
    }
    public void setSdCardCursor(Cursor sdCardCursor) {
        synchronized(this) {
            mSdcardCursor = sdCardCursor;
        }
    }
    public synchronized Bitmap getBitmap(int position, int kind, int width, int height) {
        //this api is not meant to be used.
        return null;
    }
    /**
     * Repositions the merge at idx as a side effect, then reports where that row comes from.
     * Online rows give column 10 of the online cursor, sdcard rows give LOCAL, and a failed move
     * gives null.
     */
    public String getProvider(int idx) {
        boolean retVal = false;
        synchronized(this) {
            retVal =  moveToPosition(idx);
            if(retVal) {
                if(mCurrentCursor == mOnlineCursor) {
                    return mCurrentCursor.getString(10);
                } else if(mCurrentCursor == mSdcardCursor){
                    return LOCAL;
                }
            }
        }
        return null;
    }
}
