package com.motorola.connectedgallery.utilities;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;

import com.motorola.connectedgallery.userinterface.statemachine.CursorDataInterface;

public class MediaContentCheck {
	/**
	 * Receives the result of a content check.
	 */
	public static interface MediaContentCheckCallback {
		/**
		 * @param hasData This holds if we have any content or not in this state.
		 */
		public void hasContent(boolean hasData);
	}

	/**
	 * Check asynchronously for content in the state.
	 * @param app This service (Application) is needed because we aren't in a ui class.
	 * @param backgroundThread The handler to process on
	 * @param uiThread for running callback on
	 * @param state The state we are checking media for.
	 * @param callback Receives the result.
	 */
	public static void asyncMediaContentCheck(final Application app, 
			final Handler backgroundThread,
			final Handler uiThread,
			final CursorDataInterface state,
			final MediaContentCheckCallback callback) {
		// The cursor query runs on backgroundThread; only the callback goes to uiThread.
		backgroundThread.post(new Runnable() {
			@Override
			public void run() {
				boolean hasContent = hasContent(app, state);
				sendCallback(uiThread, hasContent, callback);
			}
		});
	}
	private static void sendCallback(Handler uiThread, final boolean value,
			final MediaContentCheckCallback callback) {
		// With no uiThread the callback runs on the background handler's thread.
		if (uiThread!=null) {
			uiThread.post(new Runnable() {
				@Override
				public void run() {
					callback.hasContent(value);
				}
			});
		}
		else {
			callback.hasContent(value);
		}
	}
	/**
	 * Blocks the caller while querying; false when state is null, the cursor is null or it has no
	 * rows.
	 */
	public static boolean hasContent(Application app, CursorDataInterface state) {
		if (state!=null) {
			// Checks against every known server, not only the checked ones.
			Cursor checkCursor = state.createCursor(app, MotoConnectUtils.getAllServerList(app), null, true);
			if (checkCursor!=null && checkCursor.getCount()>0) {
				return true;
			}
		}
		return false;
	}
}
