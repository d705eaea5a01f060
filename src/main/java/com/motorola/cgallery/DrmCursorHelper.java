/*
 * Builds and reads a gallery cursor of protected content, copying rows from the DRM provider and
 * from the media provider into one in-memory MatrixCursor held in the inherited mainCursor. Every
 * createCursor overload builds that cursor once and then hands back the same instance. The
 * position-based getters move mainCursor to a row and read one column, so each call changes the
 * cursor's shared position. Rows from the DRM provider are marked with the string "true" and rows
 * from the media provider with "false"; isDrm, getUriFromCursor and the thumbnail and date getters
 * use that mark or the MIME type to pick the DRM path or fall back to the parent helper.
 */
package com.motorola.cgallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

public class DrmCursorHelper extends TimeLineCursorHelper {
	private static final String TAG = BGUtils.getCGTag("DrmCursorHelper");

	/**
	 * When true, the second source is media-provider images; when false, it is DRM videos from the
	 * media provider.
	 */
	private boolean isServMode = false;
	
	public DrmCursorHelper(Context mctx)
	{
		this(mctx, false);	
	}

	public DrmCursorHelper(Context mctx, boolean isServiceMode)
	{
		super(mctx);
		isServMode = isServiceMode;		
	}
	
	/**
	 * Returns 0 when no cursor exists or the position is at or beyond the row count; synchronized
	 * so the move and the read stay together against other synchronized calls on this helper.
	 */
	@Override
	public synchronized int getOrientation(int position) {
		int orientation = 0;
		if (mainCursor != null && position<mainCursor.getCount()) {			
			mainCursor.moveToPosition(position);			
			orientation = mainCursor.getInt(GlobalConfig.ORIENTATION);			
		}
		return orientation;
	}

	/**
	 * Each overload caches: once mainCursor is set, later calls ignore their arguments and return
	 * the existing cursor, whatever filter they ask for.
	 */
	@Override
	public Cursor createCursor(Uri rootUri) {
		if (mainCursor == null) {
			mainCursor = createDrmCuror();
		}
		return mainCursor;
	}

	@Override
	public Cursor createCursor(Cursor cursor) {
		if (mainCursor == null) {
			mainCursor = createDrmCuror();
		}
		return mainCursor;
	}

	/**
	 * This is the only overload that passes its coordinates through; the other arguments are
	 * ignored.
	 */
	@Override
	public Cursor createCursor(int rootType, int mediaType, String groupDate, String groupPerson, long longitudeE6, long latitudeE6) {
		if (mainCursor == null) {
			mainCursor = createDrmCuror(longitudeE6, latitudeE6);
		}
		return mainCursor;
	}

	@Override
	public Cursor createCursor(int force_root_type, String str_lan, String str_long, long position_timestamp, long longitudeE6) {
		if (mainCursor == null) {
			mainCursor = createDrmCuror();
		}
		return mainCursor;
	}

	@Override
	public Cursor createSearchCursor(String search_text) {
		if (mainCursor == null) {
			mainCursor = createDrmCuror();
		}
		return mainCursor;
	}
	
	/**
	 * Passes -1/-1, which makes the builder query the DRM provider and the media provider with no
	 * position filter.
	 */
	private Cursor createDrmCuror() {
		return createDrmCuror(-1, -1);
	}
	
	// Merges DRM provider images and media provider items into one matrix cursor
	private Cursor createDrmCuror(long longitudeE6, long latitudeE6) {

		// The DRM provider is queried only when both coordinates are 0, both are -1, or longitude
		// is -1 with any other latitude; for example (5, 7) skips it, leaving only media-provider
		// rows.
		Cursor tDrmCursor = null;
		if ((longitudeE6 == 0 && latitudeE6 == 0) || 
			(longitudeE6 == -1 && latitudeE6 == -1) ||
			(longitudeE6 == -1 && latitudeE6 != -1)) {
			tDrmCursor = mContext.getApplicationContext().getContentResolver().query(GlobalConfig.CONTENT_URI_DRM,
					GlobalConfig.sDrmImageProjection, null, null, null);
			if (tDrmCursor != null) {
				tDrmCursor.moveToFirst();
			}
		}
			
		Cursor tSecondCursor;
		// The second source depends on the mode fixed in the constructor: images from the media
		// provider in service mode, DRM videos otherwise.
		if(isServMode) {
			int mimeTypeSetting = GlobalConfig.MEDIA_TYPE_IMAGE;
			tSecondCursor = getAllMediaFromMediaProvider(mimeTypeSetting, longitudeE6, latitudeE6);
		} else {
			tSecondCursor = getAllDrmVideosFromMediaProvider(longitudeE6, latitudeE6);
		}

		// All rows are copied into one MatrixCursor, DRM-provider rows first, so position n in
		// mainCursor is a DRM-provider row while n is below that provider's row count.
		MatrixCursor mergedCommentCursor = new MatrixCursor(GlobalConfig.sDrmMatrixProjection);
		if (tDrmCursor != null && (tDrmCursor.getCount() > 0)) {
			for (int position = 0; position < tDrmCursor.getCount(); position++) {
				tDrmCursor.moveToPosition(position);
				MatrixCursor.RowBuilder rawBuilder = mergedCommentCursor.newRow();
				rawBuilder.add(tDrmCursor.getString(GlobalConfig.DRM_ID));
				rawBuilder.add(tDrmCursor.getString(GlobalConfig.DRM_DATA));
				rawBuilder.add(tDrmCursor.getString(GlobalConfig.DRM_SIZE));
				rawBuilder.add(tDrmCursor.getString(GlobalConfig.DRM_TITLE));
				rawBuilder.add(tDrmCursor.getString(GlobalConfig.DRM_MIME_TYPE));
				// DRM-provider rows get fixed fill values for the columns that the media-provider
				// rows take from columns 12 and 13, "true" as the DRM mark, and -1 in the last
				// column.
				rawBuilder.add("-1");
				rawBuilder.add("0");
				rawBuilder.add("true");
				rawBuilder.add(-1);
			}
		}

		if (tSecondCursor != null && (tSecondCursor.getCount() > 0)) {
			for (int position = 0; position < tSecondCursor.getCount(); position++) {
				tSecondCursor.moveToPosition(position);
				MatrixCursor.RowBuilder rawBuilder = mergedCommentCursor.newRow();
				// The media-provider cursor is read by fixed column index, so its projection must
				// keep this order; these rows are marked "false" and take their last value from
				// column 3.
				rawBuilder.add(tSecondCursor.getString(0));
				rawBuilder.add(tSecondCursor.getString(5));
				rawBuilder.add(tSecondCursor.getString(8));
				rawBuilder.add(tSecondCursor.getString(9));
				rawBuilder.add(tSecondCursor.getString(4));
				rawBuilder.add(tSecondCursor.getString(12));
				rawBuilder.add(tSecondCursor.getString(13));
				rawBuilder.add("false");
                rawBuilder.add(tSecondCursor.getLong(3));
			}
		}

		// The source cursors can be closed because MatrixCursor keeps its own copy of every added
		// value.
		if(tDrmCursor != null) {
			tDrmCursor.close();
		}
		
		if(tSecondCursor != null) {
			tSecondCursor.close();
		}
                
		// Assigned here as well as by the callers, so calling the builder directly also replaces
		// the cached cursor.
		mainCursor = mergedCommentCursor;
		return mainCursor;
	}
	
	@Override
	public String getLocalMediaId(int position) {
		String mediaID = null;
		if (mainCursor != null && position<mainCursor.getCount()) {
			mediaID = getMediaIDFromCursor(position);	
		}
		return mediaID;
	}

	/**
	 * Reads the id column as a string; getLocalMediaId relies on this method and adds the same
	 * range check.
	 */
	@Override
	public synchronized String getMediaIDFromCursor(int position) {
		String mediaID = null;
		if (mainCursor != null && position<mainCursor.getCount()) {			
			mainCursor.moveToPosition(position);
			mediaID = mainCursor.getString(GlobalConfig.DRM_ID);
		}
		return mediaID;
	}

	/**
	 * Gives an empty string for any row in range and null otherwise, and getCaption passes that
	 * same value on.
	 */
	@Override
	public synchronized String getDescription(int position) {
		String desc = null;
		if (mainCursor != null && position<mainCursor.getCount()) {
			mainCursor.moveToPosition(position);
			desc =  "";
		}
		return desc;
	}

	@Override
	public synchronized String getTitle(int position) {
		String outStr = null;
		if (mainCursor != null && position<mainCursor.getCount()) {
			mainCursor.moveToPosition(position);
			outStr = mainCursor.getString(GlobalConfig.DRM_TITLE);
		}
		return outStr;
	}

	@Override
	public String getCaption(int position) {
		String captionStr = null;
		if (mainCursor != null && position<mainCursor.getCount()) {
			captionStr = getDescription(position);	
		}
		return captionStr;
	}
	
	@Override
	public synchronized String getDataPathFromCursor(int position) {
		String outStr = null;
		if (mainCursor != null && position<mainCursor.getCount()) {
			mainCursor.moveToPosition(position);
			outStr = mainCursor.getString(GlobalConfig.DRM_DATA);
		}
		return outStr;
	}

	/**
	 * Returns -1 when there is no row at the position.
	 */
	@Override
	public synchronized long getMagic(int position) {
		long magicValue = -1;
		if (mainCursor != null && position<mainCursor.getCount()) {
			mainCursor.moveToPosition(position);
			magicValue = mainCursor.getLong(GlobalConfig.MAGIC);
		}
		return magicValue;
	}

	@Override
	public synchronized long getSize(int position) {
		long outValue = 0;
		if (mainCursor != null && position<mainCursor.getCount()) {
			mainCursor.moveToPosition(position);
			outValue = mainCursor.getLong(GlobalConfig.DRM_SIZE);
		}
		return outValue;
	}

	@Override
	public synchronized String getLocation(int position) {
		//NO-OP
		return null;
	}

	@Override
	public synchronized MediaCursorHelper.TagsList getTagsListFromCursor(int position) {
		//NO-OP
		return null;
	}

	/**
	 * Has no null or range check: a missing cursor or a bad position throws inside the try, and
	 * the method returns -1.
	 */
	@Override
	public synchronized long getDateTakenFromCursor(int position) {
		long outValue = -1;
		try
		{
			mainCursor.moveToPosition(position);
			outValue = mainCursor.getLong(GlobalConfig.DRM_DATETAKEN);
		}
		catch (Exception e)
		{
			if(Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "getDateTakenFromCursor()::error = ", e.getMessage(), e);
			}
		}
		return outValue;
	}
		
	/**
	 * DRM rows get a URI built from their id, while media-provider rows defer to the parent
	 * helper.
	 */
	@Override
	public Uri getUriFromCursor(int position) {
		Uri tUri = null;
		if (mainCursor == null || position >= mainCursor.getCount()) {
			return tUri;
		}
		if (isDrm(position)) {
			long media_id = getLongMediaIDFromCursor(position);
			int type = getMimeTypeIntFromCursor(position);
			Uri uridata = null;
			// Images append the id to the DRM content URI and videos append it to a URI parsed
			// from "drm_type"; for example id 42 on an image row gives CONTENT_URI_DRM with "/42"
			// appended.
			if (type == GlobalConfig.MIME_TYPE_IMAGE) {
				uridata = GlobalConfig.CONTENT_URI_DRM;
			} else if(type == GlobalConfig.MIME_TYPE_VIDEO) {
				uridata = Uri.parse("drm_type");
			}
			tUri = ContentUris.withAppendedId(uridata, media_id);
		} else {
			tUri = super.getUriFromCursor(position);
		}
		return tUri;
	}

	/**
	 * True only when the row's flag column holds exactly "true", as written for DRM-provider rows.
	 */
	public synchronized boolean isDrm(int position) {
		boolean status = false;
		if (mainCursor != null && position < mainCursor.getCount()) {
			mainCursor.moveToPosition(position);
			String tstr = mainCursor.getString(GlobalConfig.ISDRM);
			if (tstr != null && "true".equals(tstr)) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * Answers from the loaded cursor when it has rows; otherwise it queries the DRM provider, then
	 * DRM videos with no position filter, and closes each temporary cursor.
	 */
	public boolean isDrmContentExist() {
		boolean status = false;
		if(mainCursor != null && mainCursor.getCount() > 0) {
			status = true;
		} else {
			Cursor tDrmCursor = mContext.getContentResolver().query(GlobalConfig.CONTENT_URI_DRM,
					GlobalConfig.sDrmImageProjection, null, null, null);

			if(tDrmCursor != null) {
				if(tDrmCursor.getCount() > 0) {
					status = true;
				}
				tDrmCursor.close();
			}

			if (status == false) {
				Cursor tSecondCursor = getAllDrmVideosFromMediaProvider(-1,-1);
				if (tSecondCursor != null) {
					if(tSecondCursor.getCount() > 0) {
						status = true;
					}
					tSecondCursor.close();
				}
			}
		}
		return status;
	}

	/**
	 * Static check that needs no helper instance and looks only at the DRM provider, not at DRM
	 * videos.
	 */
	public static boolean isDrmImageContentExist(Context tContext) {
		boolean status = false;
		Cursor tDrmCursor = tContext.getContentResolver().query(GlobalConfig.CONTENT_URI_DRM,
				GlobalConfig.sDrmImageProjection, null, null, null);

		if(tDrmCursor != null) {
			if(tDrmCursor.getCount() > 0) {
				status = true;
			}
			tDrmCursor.close();
		}
		return status;
	}

	/**
	 * Builds display info with the title from getTitle and empty strings for the other two fields.
	 */
	@Override
	public MediaCursorHelper.ImageDisplayInfo getImageDescriptionTitle(int position) {
		MediaCursorHelper.ImageDisplayInfo imageInfo = null;
		if (mainCursor != null && position < mainCursor.getCount()) {
			imageInfo = new MediaCursorHelper.ImageDisplayInfo("", getTitle(position), "");
		}
		return imageInfo;
	}

	/**
	 * Video rows get a real thumbnail from the parent helper, while other rows get the
	 * protected-content drawable, decoded again on each call.
	 */
	@Override
	public Bitmap getImageThumbBitmap(int position, int kind, int width, int height) {
		Bitmap bitmap = null;
		if (mainCursor != null && position < mainCursor.getCount()) {
			String mimeTypeStr = getMimeTypeFromCursor(position);
			if (BGUtils.isVideoMimeType(mimeTypeStr)){
				bitmap = super.getImageThumbBitmap(position, kind, width, height);				
			} else {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_protected_content);
			}
		} 
		return bitmap;
	}
	
	/**
	 * Only video rows get a value; other rows keep -1.
	 */
	@Override
	public synchronized long getDateAddedFromCursor(int position) {
		long outValue = -1;
		try {
			if (mainCursor != null && position < mainCursor.getCount()) {
				String mimeTypeStr = getMimeTypeFromCursor(position);
				if (BGUtils.isVideoMimeType(mimeTypeStr)) {
					outValue = super.getDateAddedFromCursor(position);	
				}
				// A positive value from the parent is scaled by 1000, for example 1,300 becomes
				// 1,300,000, while zero or -1 is returned unchanged.
				if(outValue > 0)
					outValue = outValue * (long) 1000;
			}
		}
		catch (Exception e)
		{
			if(Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "getDateAddedFromCursor()::error = ", e.getMessage(), e);
			}
		}
		return outValue;
	}
	
}
