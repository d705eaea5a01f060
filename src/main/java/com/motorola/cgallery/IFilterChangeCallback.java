/*
 * Declares one callback method that receives a Cursor when notified.
 */
package com.motorola.cgallery;

import android.database.Cursor;

public interface IFilterChangeCallback {
	public void NotifyFilterChange(Cursor c);
}
