/*
 * Edits title, description and location of one local picture or video addressed by the inherited
 * uri, plus its online shared copies. Loading reads the first row of a timeline cursor into the
 * local entry, then appends the shared copies. Saving sends online entries to the online helper.
 * The local entry is written to the image or video table, then to the file's XMP packet and the
 * remote copies. A typed location may first be geocoded into a shorter place name and coordinates.
 * The menu key is consumed.
 */
package com.motorola.cgallery.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.TimeLineCursorHelper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditLocalPictureInfo extends EditLocalMediaInfo   {

    private static final String TAG = BGUtils.getCGTag("EditLoclPicInfo");

    @Override
    protected void loadMediaInfo(ArrayList<MediaInfo> infolist) throws Exception {
        MediaInfo info = new MediaInfo();
        boolean loaded = false;
        TimeLineCursorHelper timelineCursorHelper = new TimeLineCursorHelper(this);
        // Every value below is read at position 0, so only the first row of the cursor is used.
        Cursor cursor = timelineCursorHelper.createCursor(uri);

        if (cursor != null) {
            try {
            info.file = new File(timelineCursorHelper.getDataPathFromCursor(0));
            info.title = timelineCursorHelper.getTitle(0);
            info.caption = timelineCursorHelper.getDescription(0);
            info.location = timelineCursorHelper.getLocation(0);
            info.providerName = getResources().getString(R.string.local_media);
            info.isLocal = true;
            info.providerIcon = null;
            info.canEditTitle = true;
            info.canEditCaption = true;
            info.canEditLocation = true;
            loaded = true;
            } finally {
                timelineCursorHelper.closeCursor();
            }

        } else {
            // look for XMP data in the local file
            loadEditInfoFromXmp(info);
        }

        // Reaching here without a cursor row throws, so nothing is added to the list.
        if (!loaded) {
            throw new Exception("No data found for uri " + uri + " in the content provider");
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {"XMP info::", info.title, ":", info.caption, ":", info.location});
        }

        infolist.add(info);
        // Online copies are appended after the local entry.
        loadSharedMediaInfo(infolist);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean overrideKey = false;

        // The menu key returns true without reaching the superclass; every other key goes to
        // super.onKeyDown.
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            overrideKey = true;
            break;
        }

        return overrideKey ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void saveMediaInfo(ArrayList<MediaInfo> infolist) {
        for (MediaInfo info : infolist) {
            if (!info.isLocal) {
                // Unlike the album screen, the media id is passed so the helper can address the
                // single item.
                OnlineLocalConnectionHelper.OnlineProviderDetails opd = new OnlineLocalConnectionHelper.OnlineProviderDetails(info.providerName,
                        info.providerUserId, info.providerAlbumId, info.providerMediaId);
                HashMap<String, String> fields = new HashMap<String, String>();
                fields.put("TITLE", info.title);
                fields.put("CAPTION", info.caption);
                fields.put("DESCRIPTION", info.caption);
                fields.put("LOCATION", info.location);
                try {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.d(TAG, new Object[] {"Calling updateOnlineMediaInfo with provider=", opd, " and mapFields=", fields});
                    OnlineLocalConnectionHelper.updateOnlineMediaInfo(this, opd, fields);
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.e(TAG, new Object[] {"Unable to update remote media metadata with local metadata", e});
                }
            } else  {
                saveLocalMediaInfo(info);
            }
        }
    }

    private void saveLocalMediaInfo(MediaInfo info)
    {
        Uri visualUri = null;
        // The numeric last path segment of uri is the row id in the image or video table.
        long mediaId = ContentUris.parseId(uri);
        double latitude = 0;
        double longitude = 0;

        // Only image or video URIs pick a target table; any other URI is logged and nothing is
        // saved.
        if (BGUtils.isImageUri(uri)) {
            visualUri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
        } else if (BGUtils.isVideoUri(uri)) {
            visualUri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        }

        if (visualUri == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, new Object[] {"saveMediaInfo() Not able to understand the Uri"});
            }
        } else {
            // Geocoding runs only for a non-empty location; a failure keeps the typed text.
            if (info.location != null && info.location.length() > 0) {
                try {
                    String locProvider = null;
                    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    // getBestProvider with enabledOnly true returns only an enabled provider; if
                    // none matches, geocoding is skipped.
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    locProvider = locationManager.getBestProvider(criteria, true);
                    if (locProvider != null) {
                        String addressText = null;
                        Geocoder geocoder = new Geocoder(this);
                        try {
                            // At most one match is requested from the geocoder.
                            List<Address> bestMatch = geocoder.getFromLocationName(info.location, 1);
                            if (bestMatch != null && bestMatch.size() > 0) {
                                Address addrs = bestMatch.get(0);
                                if (addrs != null) {
                                    // Preference is "locality, admin area", then admin area, then
                                    // country name; for example locality "Springfield" and admin
                                    // area "Illinois" give "Springfield, Illinois".
                                    if (addrs.getLocality() != null && addrs.getAdminArea() != null) {
                                        addressText = addrs.getLocality() + ", " + addrs.getAdminArea();
                                    } else if (addrs.getAdminArea() != null) {
                                        addressText = addrs.getAdminArea();
                                    } else if (addrs.getCountryName() != null) {
                                        addressText = addrs.getCountryName();
                                    }
                                    // Coordinates are taken from the match even when no address
                                    // text could be built.
                                    latitude = addrs.getLatitude();
                                    longitude = addrs.getLongitude();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The typed location is replaced only by a non-empty address text.
                        if (!TextUtils.isEmpty(addressText)) {
                            info.location = addressText;
                        }
                    }
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.d(TAG, new Object[] {"Geocode not available"});
                    e.printStackTrace();
                }
                // The check-in is submitted for any non-empty location, whether or not geocoding
                // succeeded.
                ThreadPool.singleton().submit(
                        new BGUtils.SimpleCheckinRunnable(getContentResolver(), 1, "ChangeLocByTxt"));
            }

            visualUri = ContentUris.withAppendedId(visualUri, mediaId);
            ContentValues cv = new ContentValues();
            cv.put("title", info.title);
            cv.put("description", info.caption);
            cv.put("location", info.location);
            // Both coordinates must be non-zero to be written, so a match with latitude 0 leaves
            // the stored coordinates unchanged.
            if (latitude != 0 && longitude != 0 ){
                cv.put("latitude", latitude);
                cv.put("longitude", longitude);
            }
            final int rowschanged = getContentResolver().update(visualUri, cv, null, null);
            // One row is expected; any other count is only logged.
            if (rowschanged != 1) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.w(TAG, new Object[] {"Updated info in ", rowschanged, " rows (expected 1)"});
                }
            }

            // The XMP packet and the remote copies are updated after the media table, using the
            // geocoded location if one was found.
            saveEditInfoToXmp(info);

            updateRemoteMediaInfo(info);
        }
    }
}
