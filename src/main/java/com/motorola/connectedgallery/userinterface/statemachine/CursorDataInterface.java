/*
 * Declares how a UI state exposes its data: it creates a cursor from a source list, a sort order
 * and an offline flag, builds an adapter over it, and returns the data, search or current cursor,
 * an entity per position and a title count string.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedgallery.model.EntityDelta;

public abstract interface CursorDataInterface
{
  public abstract EntityDelta getEntity(int position);

  public abstract Cursor getDataCursor();

  public abstract Cursor getSearchCursor();

  public abstract Cursor getCurrentCursor();

  public abstract String getItemCountForTitle(Context context);

  public abstract BaseAdapter createAdapter(Context context, BitmapRequester bitmapRequester);

  public abstract BaseAdapter getAdapter();

  public abstract Cursor createCursor(Context context, String[] sourceList, String sortOrder, boolean hideOffline);
}
