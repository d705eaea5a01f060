/*
 * Lets the user edit the title, caption and location of media opened from an online or combined
 * content location. onCreate builds the group spec and the cursor helper from the launching
 * intent, and both hold for the activity's lifetime. The loadMediaInfo override reads the row at
 * the spec's position and fills a list of MediaInfo entries, and saveMediaInfo writes each entry
 * back. Entries not marked local go to their online provider as a field map, with location only
 * when the provider's capabilities allow it. Local entries update the media store row, the file's
 * XMP packet and then OnlineLocalConnectionHelper.
 */
package com.motorola.cgallery.activities;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.ProviderCapabilityCache;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.imagegroup.ImageGroupSpecCursor;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.XMPIOHelper;
import com.motorola.motgallery.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditOnlineMediaInfo extends EditMediaInfo {
    private static final String TAG = BGUtils.getCGTag("EdtOnlnMediaInf");
    /**
     * Built from the launching intent in onCreate. Its position selects the cursor row that
     * loadMediaInfo reads, and its contentLocation chooses which entries get loaded.
     */
    protected ImageGroupSpec imageGroupSpec;
    protected MediaCursorHelper mediaCursorHelper;
    /**
     * Set by loadMediaInfo from the cursor row. When it is non-null under the online location, the
     * shared copies of that local item are loaded in place of the single cursor entry.
     */
    private String localMediaId;
    private int mContentLocation;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        imageGroupSpec = new ImageGroupSpec(intent);
        mediaCursorHelper = ImageGroupSpecCursor.create(intent, this);
        mContentLocation = imageGroupSpec.contentLocation;
		// Both failure branches show the same toast and call finish(), which does not return
		// early, so super.onCreate below still runs in every case, as Android requires of an
		// Activity.
		if (mediaCursorHelper == null) {
			Toast.makeText(this, R.string.media_can_not_edit, Toast.LENGTH_SHORT).show();
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
			    Logger.e(TAG, "No mediaCursorHelper was created -- that's bad.  Do we need to expand our set of cursor helpers?");
			}
			finish();
		} else if (mediaCursorHelper.getCount() == 0) {
		    Toast.makeText(this, R.string.media_can_not_edit, Toast.LENGTH_SHORT).show();
		    if (Logger.isLoggable(TAG, Log.DEBUG)) {
		        Logger.e(TAG, "mediaCursorHelper had a count of 0 -- nothing to do!  Caller should check for valid intent extras.");
		    }
		    finish();
		}
		super.onCreate(savedInstanceState);
	}

    @Override
	protected void loadMediaInfo(ArrayList<MediaInfo> infolist) throws Exception {
    	// Every value comes from the cursor row at imageGroupSpec.position, except the provider
    	// user id, which comes from the first selected provider, so selectedProviderList must not
    	// be empty.
    	MediaInfo info = new MediaInfo();
    	MediaCursorHelper.ImageDisplayInfo idi = mediaCursorHelper.getImageDescriptionTitle(imageGroupSpec.position);
        info.title = idi.mTitle;
        info.caption = idi.mDescription;
        info.location = mediaCursorHelper.getLocation(imageGroupSpec.position);
        info.providerName = mediaCursorHelper.getProviderFromCursor(imageGroupSpec.position);
        info.providerUserId = imageGroupSpec.selectedProviderList.get(0).providerUserId;
        info.providerAlbumId = mediaCursorHelper.getAlbumIDFromCursor(imageGroupSpec.position);
        info.providerMediaId = mediaCursorHelper.getMediaIDFromCursor(imageGroupSpec.position);
        info.isLocal = false;
        localMediaId = mediaCursorHelper.getLocalMediaId(imageGroupSpec.position);
        info.mimeType = mediaCursorHelper.getMimeTypeFromCursor(imageGroupSpec.position);

        // The FF location adds only this cursor entry. The ONLINE location with a local id adds
        // one entry per shared copy instead of it. Any other location adds the cursor entry. For
        // example, ONLINE with a local id and three shared copies yields three entries.
        if(mContentLocation == GlobalConfig.CONTENT_LOCATION_FF) {
            infolist.add(info);
        }
        if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE && localMediaId!=null){
              // Each returned detail becomes its own editable entry through getProviderInfo, and
              // the list is iterated without a null check.
              ArrayList<OnlineLocalConnectionHelper.OnlineProviderMediaDetails> providerDetailsList = OnlineLocalConnectionHelper.getSharedOnlineMedia(this, localMediaId, true);
              for (OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails: providerDetailsList) {
                  infolist.add(getProviderInfo(providerDetails));
              }
        } else if (mContentLocation != GlobalConfig.CONTENT_LOCATION_FF) {
            infolist.add(info);
        }
    }

    /**
     * Only a provider named exactly "Local" (case-sensitive) is marked local and gets a File and a
     * mime type, which saveLocalMediaInfo and the XMP write rely on; online copies get neither
     * here.
     */
    private MediaInfo getProviderInfo(OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails) {
        MediaInfo info = new MediaInfo();
        info.title = providerDetails.title;
        info.caption = providerDetails.caption;
        info.providerName = providerDetails.provider;
        info.location = providerDetails.location;
        info.providerMediaId = providerDetails.providerMediaId;
        info.providerAlbumId = providerDetails.providerAlbumId;
        info.providerUserId = providerDetails.providerUserId;
        if(info.providerName != null && info.providerName.equals("Local")) {
            info.isLocal = true;
            info.file = new File(providerDetails.file);
            info.mimeType = providerDetails.mimeType;
        } else {
            info.isLocal = false;
        }
        return info;
    }

    @Override
	protected void saveMediaInfo(ArrayList<MediaInfo> infolist) {
        for (MediaInfo info:infolist) {
            // Non-local entries are sent to the provider through updateOnlineMediaInfo, and local
            // entries take the media store path.
            if(!info.isLocal) {
                OnlineLocalConnectionHelper.OnlineProviderDetails opd =new OnlineLocalConnectionHelper.OnlineProviderDetails(info.providerName, info.providerUserId, info.providerAlbumId, info.providerMediaId);
                HashMap<String, String> fields = new HashMap<String, String>();
                fields.put("TITLE", info.title);
                fields.put("CAPTION", info.caption);
                // The caption is sent under both the CAPTION and DESCRIPTION keys.
                fields.put("DESCRIPTION", info.caption);

                boolean isLocEdistable = false;
                // canEditLoc returns true when the provider has no cached capabilities, so
                // location is then always included.
                if(canEditLoc(info.providerName)) {
                    isLocEdistable = true;
                }
                if(isLocEdistable){
                    fields.put("LOCATION", info.location);
                }
                fields.put("MIMETYPE", info.mimeType);

                // If the user removed the location of an online photo and the provider
                // allows it, send the empty location so the existing one is deleted.
                if(TextUtils.isEmpty(info.location)){
                    Logger.d(TAG, "Location String is Empty");
                    ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
                    // This runs even when canEditLoc returned false, so an empty location is still
                    // sent whenever deletion is allowed or no capabilities are cached.
                    SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(info.providerName.toLowerCase());

                    if (capabilities == null || capabilities.canDeleteContentLocation())
                    {
                        Logger.d(TAG,"can Delete the content location");
                        fields.put("LOCATION", info.location);
                    }else{
                        Logger.d(TAG,"can not Delete the content location");
                    }
                }

                // A failed update is only logged, at debug level, and the loop goes on to the next
                // entry.
                try {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                          Logger.d(TAG, "Calling updateOnlineMediaInfo with provider=", opd, " and mapFields=", fields);
                    }
                    OnlineLocalConnectionHelper.updateOnlineMediaInfo(this, opd, fields);
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, "Unable to update remote media metadata with local metadata",e);
                    }
                }
            } else {
                saveLocalMediaInfo(info);
            }
        }
    }

    private void saveLocalMediaInfo(MediaInfo info) {
        // providerMediaId must parse as a long, since it becomes the row id appended to the
        // content URI below.
        long mediaId = Long.parseLong(info.providerMediaId);
        Uri visualUri = null;

        // The image test uses the entry's mime type, while the video test uses the activity's uri.
        // If neither matches, the method returns and the media store, XMP and remote updates are
        // all skipped.
        if (BGUtils.isImageMimeType(info.mimeType)) {
            visualUri = MediaStoreMotExtensions.Image.Media.CONTENT_EXTERNAL_URI;
        } else if (BGUtils.isVideoUri(uri)) {
            visualUri = MediaStoreMotExtensions.Video.Media.CONTENT_EXTERNAL_URI;
        }
        if (visualUri == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, "saveMediaInfo() Not able to understand the Uri");
            }
            return;
        }

        double latitude = 0;
        double longitude = 0;

        // Geocoding runs only for a non-empty location, and only when an enabled location provider
        // meets the criteria. On any failure, latitude and longitude stay 0.
        if (info.location != null && info.location.length() > 0) {
            try {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_HIGH);

                String provider = locationManager.getBestProvider(criteria, true);

                if (provider != null) {
                    Geocoder geocoder = new Geocoder(this);
                    try {
                        // Only one match is requested. An empty result makes get(0) throw, and the
                        // outer catch handles it rather than the IOException catch.
                        List<Address> bestMatch = geocoder.getFromLocationName(info.location, 1);
                        Address addrs = bestMatch.get(0);
                        latitude = addrs.getLatitude();
                        longitude = addrs.getLongitude();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Geocode not available");
                }
                e.printStackTrace();
            }

        }
        visualUri = ContentUris.withAppendedId(visualUri, mediaId);

        ContentValues cv = new ContentValues();
        cv.put("title", info.title);
        cv.put("description", info.caption);
        cv.put("location", info.location);

        // Update Latitiude and Longitude only if all of them has valid values.
        if (latitude != 0 && longitude != 0) {
            // A zero on either axis counts as missing. A place geocoded to latitude 0.0 and
            // longitude 32.5 keeps its stored coordinates, while its location text is still
            // updated.
            cv.put("latitude", Double.valueOf(latitude));
            cv.put("longitude", Double.valueOf(longitude));
        }

        int updates = getContentResolver().update(visualUri, cv, null, null);

        // A row count other than one is only logged, and the XMP and remote updates below still
        // run.
        if (updates != 1) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, "Updated info in ", updates, " rows (expected 1)");
            }
        }
        // Save the changes to the xmp
        saveEditInfoToXmp(info);
        updateRemoteMediaInfo(info);
    }

    /**
     * info.file is read here only for the log line; XMPIOHelper receives the whole entry.
     */
    private void saveEditInfoToXmp(MediaInfo info) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Saving xmp metadata to ", info.file);
        }

        XMPIOHelper.writeXMPPacket(this, info);
    }

    /**
     * Passes title and caption, keyed by the file's absolute path, to updateLocalMediaInfo;
     * location is not sent. A null file throws inside the try, and like any failure it is caught
     * and logged at debug level.
     */
    private void updateRemoteMediaInfo(MediaInfo info) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("TITLE", info.title);
        fields.put("CAPTION", info.caption);

        try {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Calling updateLocalMediaInfo with path=", info.file.getAbsolutePath(), " and mapFields=", fields);
            }
            OnlineLocalConnectionHelper.updateLocalMediaInfo(this, info.file.getAbsolutePath(), fields);
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "Unable to update remote media metadata with local metadata",e);
            }
        }
    }

   /**
    * Reports whether the provider accepts a location value. With no cached capabilities it returns
    * true. Otherwise the location option for the media kind must contain "geo": "geo" or
    * "text,geo" passes, "text" fails, and a mime type that is neither image nor video fails.
    */
   private boolean canEditLoc(String provider) {
        boolean status = true;
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(this);
        SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
        if (capabilities != null)
        {
            String result = null;
            // The test uses the activity's mimeType field, not the mime type of the entry being
            // saved.
            if (BGUtils.isImageMimeType(mimeType)) {
                result = capabilities.getValue("album.content.image.options.location");
            } else if (BGUtils.isVideoMimeType(mimeType)) {
                result = capabilities.getValue("album.content.video.options.location");
            }
            if (result == null || !result.contains("geo")) {
                status = false;
            }
        }
        return status;
    }

}
