/*
 * Feeds an autocomplete dropdown with keyword and area tags taken from media extension attributes.
 * Rows are queried with the stored tag text in column 1, and getTagName shortens that text for
 * display and for the value inserted on selection. Without a FilterQueryProvider, the query always
 * limits rows to the two tag mime types and, when text is typed, to a case-insensitive prefix
 * match.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.Locale;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

public class AutoCompleteTagsAdapter extends CursorAdapter implements
	Filterable {

    final private static String TAG = BGUtils.getCGTag("ATCmpltTgsAdptr");

    /**
     * Captured once from the construction context; the query below uses it without a null check.
     */
    private ContentResolver mContent;
    /**
     * Constructor
     * 
     * @param context - The context
     * @param c - The cursor 
     */
    public AutoCompleteTagsAdapter(Context context, Cursor c) {
	super(context, c);
	mContent = context.getContentResolver();
    }
    
    /**
     * takes a string containing a tag id and returns a short version of the
     * name.
     * 
     * @param tagData tagdata
     * @return short name
     */
    private String getTagName(String tagData) {
        // Tag data holding exactly seven "::"-separated parts shows only its second part, e.g.
        // "a::b::c::d::e::f::g" displays "b"; any other shape is shown whole.
        String[] s = tagData.split("::");
        String name;
        if (s.length != 7) {
                name = tagData;
        } else {
                name = s[1];
        }
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.i(TAG, new Object[] { "getTagName()::tagData=", tagData, " name=", name });
        }
        return name;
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
		R.layout.simple_dropdown_item_1line, parent, false);

	// Column 1 is attribute_data1 per the projection in runQueryOnBackgroundThread.
	view.setText(getTagName(cursor.getString(1)));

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
	    ((TextView) view).setText(getTagName(cursor.getString(1)));
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.CursorAdapter#convertToString(android.database.Cursor)
     */
    @Override
    public String convertToString(Cursor cursor) {

	// The chosen suggestion inserts the short name, not the full tag data.
	return getTagName(cursor.getString(1));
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

	Cursor cursor;
	// A filter query provider set on the adapter replaces the built-in query.
	if (getFilterQueryProvider() != null) {
	    cursor = getFilterQueryProvider().runQuery(constraint);
	} else {
            String[] args = null;
            StringBuilder buffer = new StringBuilder();
            buffer.append("(");
            buffer.append("attribute_mimetype");
            // The mime type constants go in as escaped SQL literals, so only the user's text is
            // passed as a bound argument.
            buffer.append("=").append(DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE));
            buffer.append(" OR ");
            buffer.append("attribute_mimetype");
            buffer.append("=").append(DatabaseUtils.sqlEscapeString(MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE));
            buffer.append(")");

            // A null constraint leaves only the mime type condition, so every tag is listed.
            if (constraint != null) {
                buffer.append(" AND UPPER(");
                buffer.append("attribute_data1");
                buffer.append(") GLOB ?");
                args = new String[1];
                // Uppercased in the root locale with "*" appended, giving a case-insensitive
                // prefix GLOB against UPPER(attribute_data1), e.g. "be" becomes "BE*".
                args[0] = constraint.toString().toUpperCase(Locale.ROOT) + "*";
            }

            // Requests distinct rows through a query parameter on the extension attributes Uri.
            Uri uri = MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI.buildUpon()
                    .appendQueryParameter("distinct", "true").build();
            
            // CursorAdapter needs an _id column; using the constant 0 keeps rows with the same tag
            // text identical, so the distinct request can merge them.
            cursor = mContent.query(uri,
                    new String[] { "0 As _id", "attribute_data1" }, buffer == null ? null : buffer.toString(), args, null);
	}
	
	return cursor;
    }
}
