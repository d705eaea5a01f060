package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.motorola.motgallery.R;

/**
 * Cursor adapter that its UI state can ask to release resources. It never returns a null view,
 * even before a cursor is set.
 */
public abstract class UIStateCursorAdapter extends CursorAdapter implements UIStateObserver {
    private Context mContext;

    public UIStateCursorAdapter(Context context, Cursor c) {
        super(context, c);
        mContext = context;
    }

    public UIStateCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mContext = context;
    }

    @Override
    public synchronized void unregisterObservers() {
        // do nothing by default
    }

    /**
     * Delegates to CursorAdapter when a cursor is set; otherwise returns the
     * given view or an empty card so that a view is never null.
     */
    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        // CursorAdapter.getView throws IllegalStateException without valid cursor data, so a
        // missing cursor gets an empty card instead.
        if (getCursor() != null) {
            convertView = super.getView(position, convertView, parent);
        } else {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.stackgroup_card, null);
            }
        }
        return convertView;
    }
}
