/*
 * Feeds an autocomplete dropdown with contact display names. Each row of the cursor is (_id,
 * display name), and newView, bindView and convertToString all read the name from column 1.
 * runQueryOnBackgroundThread uses a FilterQueryProvider when one is set. Otherwise it queries
 * Contacts directly, matching names that start with the typed text regardless of case.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.Locale;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class AutoCompleteContactsAdapter extends CursorAdapter implements
	Filterable {

    final private static String TAG = BGUtils.getCGTag("AutCmpleContAdptr");
    /**
     * Names in localized order, with ties broken by the most contacted and then the most recently
     * contacted.
     */
    private static final String NAME_SORT_ORDER = "UPPER(display_name) COLLATE LOCALIZED ASC, times_contacted DESC, last_time_contacted DESC";
    /**
     * Captured once from the construction context and used for every filter query.
     */
    private ContentResolver mContent;
    
    
    /**
     * Constructor
     * 
     * @param context - The context
     * @param c - The cursor 
     */
    public AutoCompleteContactsAdapter(Context context, Cursor c) {
	super(context, c);
	mContent = context.getContentResolver();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.CursorAdapter#newView(android.content.Context,
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

	final TextView view = (TextView) LayoutInflater.from(context).inflate(
		android.R.layout.simple_dropdown_item_1line, parent, false);

	// Index 1 is DISPLAY_NAME because of the two-column projection in runQueryOnBackgroundThread;
	// changing that projection order would show ids instead.
	view.setText(cursor.getString(1));

	return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     * android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

	if (view instanceof TextView) {
	    ((TextView) view).setText(cursor.getString(1));
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.CursorAdapter#convertToString(android.database.Cursor)
     */
    @Override
    public String convertToString(Cursor cursor) {

	// The text placed in the input box when the user picks a suggestion.
	return cursor.getString(1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.CursorAdapter#runQueryOnBackgroundThread(java.lang.CharSequence
     * )
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
	Cursor c = null;
	
	// A filter query provider set on the adapter takes over the query entirely.
	if (getFilterQueryProvider() != null) {
	    c = getFilterQueryProvider().runQuery(constraint);
	} else {
	    StringBuilder buffer = null;
	    String[] args = null;
	    // With no constraint there is no selection, so every contact is returned.
	    if (constraint != null) {
		if(Logger.isLoggable(TAG, Log.DEBUG)){
		   Logger.i(TAG, new Object[] { "constraint::=", constraint });
		}
		buffer = new StringBuilder();
		buffer.append("UPPER(");
		buffer.append(ContactsContract.Contacts.DISPLAY_NAME);
		buffer.append(") GLOB ?");
		// GLOB is case sensitive, so both sides are uppercased (in the root locale, as SQLite's UPPER
		// does), and "*" makes it a prefix match, e.g. "an" becomes "AN*".
		args = new String[] { constraint.toString().toUpperCase(Locale.ROOT) + "*" };
	    }

	    // Without a content resolver the method returns null rather than a cursor.
	    if (mContent != null) {
		c = mContent.query(ContactsContract.Contacts.CONTENT_URI,
			new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
			buffer == null ? null : buffer.toString(), args,
			NAME_SORT_ORDER);
		if(Logger.isLoggable(TAG, Log.DEBUG) && (c!=null)){
        		  Logger.i(TAG, new Object[] { "c.getCount()::=", c.getCount() });
         	}
	    }
	}
	return c;
    }
}
