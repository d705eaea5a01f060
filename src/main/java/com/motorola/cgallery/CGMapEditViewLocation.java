/*
 * Map marker for one media item. On top of the point, title and snippet kept by OverlayItem, it
 * carries location text, a timestamp, a file path, a thumbnail id, a mime type and a thumbnail
 * Uri. getName returns the snippet, and getDate formats the timestamp for display.
 */
package com.motorola.cgallery;

import android.net.Uri;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.text.DateFormat;

public class CGMapEditViewLocation extends OverlayItem {

    /** Log Tag **/
    private static final String TAG = BGUtils.getCGTag("CGMapEditViewLoc"); //$NON-NLS-1$
    public String mMimeType;
    public Uri mthumbUri;
    private String mLocation;

    private long mDate;

    private String mFilepath;
    private long mThumbId;

    public CGMapEditViewLocation(GeoPoint point, final String title,
	    final String snippet, String mLocation, long date, String filepath,
	    final long thumbId,String mimeType,Uri thumbUri) {
	super(point, title, snippet);
	this.mDate = date;
	// The parameter named mLocation shadows the field, so the this. prefix is needed to store it.
	this.mLocation = mLocation;
	this.mFilepath = filepath;
	this.mThumbId = thumbId;
	this.mMimeType=mimeType;
	this.mthumbUri=thumbUri;

	if (Logger.isLoggable(TAG, Log.DEBUG)) {
		Logger.d(TAG, new Object[] { "Contructed:", point, ",", title, ",", snippet,
			",", mLocation, ",", Long.valueOf(date), ",", filepath });
	}

    }

    public String getLocation() {
	return mLocation;
    }

    public String getDate() {
	// DateFormat treats the long as milliseconds since the epoch and formats it as a long date
	// with a short time in the default locale.
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
		DateFormat.SHORT);
	return df.format(mDate);
    }

    public String getFilepath() {
	return mFilepath;
    }

    public String getName() {
	// The snippet given to the constructor serves as the item's name.
	return getSnippet();
    }

    public long getId() {
	// Returns the thumbnail id passed to the constructor.
	return mThumbId;
    }

}
