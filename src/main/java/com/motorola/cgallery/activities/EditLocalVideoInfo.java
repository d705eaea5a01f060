/*
 * Loads and saves the editable title, caption and location of one local media item, plus any
 * online copies of it, for the shared edit screen. loadMediaInfo reads the first row the timeline
 * cursor returns for the inherited uri, applies XMP data and adds the local entry before the
 * shared entries. saveMediaInfo writes local entries to the media provider and pushes online
 * entries to their provider. A typed location is first resolved through the geocoder so a tidy
 * place name and coordinates can be stored with the row.
 */
package com.motorola.cgallery.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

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

/**
 * Edit screen for local media; the save path handles both image and video uris, although loading
 * always goes through the timeline cursor.
 */
public class EditLocalVideoInfo extends EditLocalMediaInfo {
    private static final String TAG = BGUtils.getCGTag("EditLoclVideoInfo");

    @Override
    protected void loadMediaInfo(ArrayList<MediaInfo> infolist) throws Exception {
        MediaInfo info = new MediaInfo();

        boolean loaded = false;
        // Row 0 of the cursor made from uri is the only row read, so one uri yields one local
        // entry.
        TimeLineCursorHelper timelineCursorHelper = new TimeLineCursorHelper(this);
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
        }

        // A null cursor leaves loaded false, so an unknown uri fails here instead of adding an
        // empty entry.
        if (loaded == false) {
            throw new Exception("No data found for uri " + uri + " in the content provider");
        }
        // The provider values are already in info when XMP data is applied, and the merged result
        // is what gets logged and added.
        loadEditInfoFromXmp(info);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[]{"XMP info::", info.title, ":", info.caption, ":", info.location});
        }
        infolist.add(info);
        // Load the mSharedMediaInfo also for Video Local info
        loadSharedMediaInfo(infolist);
    }

    @Override
    protected void saveMediaInfo(ArrayList<MediaInfo> infolist) {
        for (MediaInfo info : infolist) {
            if (info.isLocal) {
                saveLocalMediaInfo(info);
            } else {
                // Online entries carry their provider, user, album and media ids so the helper can
                // find the remote item.
                OnlineLocalConnectionHelper.OnlineProviderDetails opd = new OnlineLocalConnectionHelper.OnlineProviderDetails(info.providerName,
                        info.providerUserId, info.providerAlbumId, info.providerMediaId);
                HashMap<String, String> fields = new HashMap<String, String>();
                fields.put("TITLE", info.title);
                fields.put("CAPTION", info.caption);
                // The single caption field is sent as both CAPTION and DESCRIPTION, since the
                // editor keeps only one of the two.
                fields.put("DESCRIPTION", info.caption);
                fields.put("LOCATION", info.location);
                try {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"Calling updateOnlineMediaInfo with provider=", opd, " and mapFields=", fields});
                    }
                    OnlineLocalConnectionHelper.updateOnlineMediaInfo(this, opd, fields);
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Unable to update remote media metadata with local metadata", e});
                    }
                }
            }
        }
    }

    private void saveLocalMediaInfo(MediaInfo info) {
        Uri visualUri = null;
        // The trailing id of the inherited uri is reused on whichever media table matches the
        // uri's type.
        long photoId = ContentUris.parseId(this.uri);
        if (BGUtils.isImageUri(uri)) {
            visualUri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
        } else if (BGUtils.isVideoUri(uri)) {
            visualUri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        }

        // A uri that is neither image nor video saves nothing: no row update, no XMP write and no
        // remote update.
        if (visualUri == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, new Object[]{"saveMediaInfo() Not able to understand the Uri"});
            }
        } else {
            // Zero means no coordinates were found, and the check further down then leaves
            // latitude and longitude out of the update.
            double latitude = 0, longitude = 0;
            if (info.location != null && info.location.length() > 0) {
                try {
                    LocationManager locationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    Criteria criteria = new Criteria();
                    criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                    criteria.setAltitudeRequired(false);
                    criteria.setBearingRequired(false);
                    criteria.setCostAllowed(true);
                    criteria.setPowerRequirement(Criteria.POWER_HIGH);
                    // Only enabled providers count; with none enabled, geocoding is skipped and
                    // the text is saved exactly as typed.
                    String LocationProvider = locationManager.getBestProvider(criteria, true);
                    if (LocationProvider != null) {
                        Address addrs;
                        Geocoder coder = new Geocoder(this);
                        List<Address> addresses;
                        String location = null;
                        try {
                            // Only the first match is used. For example, typing "paris" could
                            // yield locality "Paris" and admin area "Île-de-France", saved as
                            // "Paris, Île-de-France"; without a locality only the admin area is
                            // kept, and otherwise the country.
                            addresses = coder.getFromLocationName(info.location, 1);
                            if (addresses != null && addresses.size() > 0) {
                                addrs = addresses.get(0);
                                if (addrs != null) {
                                    if (addrs.getLocality() != null && addrs.getAdminArea() != null) {
                                        location = addrs.getLocality() + ", " + addrs.getAdminArea();
                                    } else if (addrs.getAdminArea() != null) {
                                        location = addrs.getAdminArea();
                                    } else if (addrs.getCountryName() != null) {
                                        location = addrs.getCountryName();
                                    }
                                    latitude = addrs.getLatitude();
                                    longitude = addrs.getLongitude();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // When no name part was found the typed text is kept, but the coordinates
                        // of the match are still used.
                        if (!TextUtils.isEmpty(location)) {
                            info.location = location;
                        }
                    }
                } catch (Exception e) {
                    //In case the Geocode is not available
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"Geocode not available"});
                    }
                    e.printStackTrace();
                }
                // The check-in is sent for any non-empty typed location, whether or not geocoding
                // worked.
                ThreadPool.singleton().submit(new BGUtils.SimpleCheckinRunnable(getContentResolver(),
                        1, "ChangeLocByTxt"));
            }

            visualUri = ContentUris.withAppendedId(visualUri, photoId);
            ContentValues cv = new ContentValues();
            cv.put("title", info.title);
            cv.put("description", info.caption);
            cv.put("location", info.location);
            // Both coordinates must be non-zero; a match on the equator or the prime meridian
            // therefore stores no coordinates.
            if (latitude != 0 && longitude != 0) {
                cv.put("latitude", latitude);
                cv.put("longitude", longitude);
            }
            // Exactly one row is expected; any other count is only logged and the save goes on.
            int updates = getContentResolver().update(visualUri, cv, null, null);
            if (updates != 1) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.w(TAG, new Object[]{"Updated info in ", updates, " rows (expected 1)"});
                }
            }
            // The XMP write and the remote update run after the provider row update, and they use
            // the geocoded location when one was found.
            saveEditInfoToXmp(info);
            updateRemoteMediaInfo(info);
        }
    }
}
