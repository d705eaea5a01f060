/*
 * Binds remote album rows to stack cards, one card per row, writing only the album name.
 */
package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.connectedgallery.model.RemoteAlbumCursor;
import com.motorola.motgallery.R;

/** Album cards of the remote albums: the album name under a stack card. */
public class RemoteAlbumAdapter extends UIStateCursorAdapter {

    public RemoteAlbumAdapter(Context context, RemoteAlbumCursor cursor) {
        // The adapter is given the Cursor that getCursor returns, or null when no entity cursor is
        // passed.
        super(context, cursor != null ? cursor.getCursor() : null, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.stackgroup_card, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The column is looked up on each bind; a row without "name", or a card without the title
        // view, keeps its text unchanged.
        int name = cursor.getColumnIndex("name");
        TextView title = (TextView) view.findViewById(R.id.group_title_text);
        if (title != null && name >= 0) {
            title.setText(cursor.getString(name));
        }
    }
}
