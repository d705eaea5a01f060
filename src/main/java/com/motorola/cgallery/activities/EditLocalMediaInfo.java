/*
 * Shared helpers for edit screens of local media files: reading and writing a file's XMP metadata
 * through XMPIOHelper, collecting the online copies shared from the inherited uri, and sending
 * edited title and caption to those copies. Subclasses call these from their load and save steps.
 */
package com.motorola.cgallery.activities;

import android.util.Log;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.XMPIOHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class EditLocalMediaInfo extends EditMediaInfo {
    private static final String TAG = BGUtils.getCGTag("EdtLoclMediaInf");

    protected static void loadEditInfoFromXmp(MediaInfo info) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {"Loading xmp metadata from ", info.file});
        }
        XMPIOHelper.readXMPPacket(info);
    }

    protected void loadSharedMediaInfo(ArrayList<MediaInfo> infolist) {
        // Asks the helper for every shared copy of the inherited uri and appends only entries
        // whose provider is non-null and not "Local", so only online copies are added after the
        // local entry.
        ArrayList<OnlineLocalConnectionHelper.OnlineProviderMediaDetails> providerDetailsList = OnlineLocalConnectionHelper.getSharedOnlineMedia(this, uri, true);

        for (OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails : providerDetailsList) {
            if (providerDetails.provider != null && !providerDetails.provider.equals("Local")) {
                infolist.add(getProviderInfo(providerDetails));
            }
        }
    }

    /**
     * Copies the provider's ids and text fields; for provider "Local" it also sets the file and
     * mime type and marks the entry local.
     */
    private static MediaInfo getProviderInfo(OnlineLocalConnectionHelper.OnlineProviderMediaDetails providerDetails) {
        MediaInfo info = new MediaInfo();
        info.title = providerDetails.title;
        info.caption = providerDetails.caption;
        info.providerName = providerDetails.provider;
        info.location = providerDetails.location;
        info.providerMediaId = providerDetails.providerMediaId;
        info.providerAlbumId = providerDetails.providerAlbumId;
        info.providerUserId = providerDetails.providerUserId;
        if (info.providerName != null && info.providerName.equals("Local")) {
            info.isLocal = true;
            info.file = new File(providerDetails.file);
            info.mimeType = providerDetails.mimeType;
        } else {
            info.isLocal = false;
        }
        return info;
    }

    protected void saveEditInfoToXmp(MediaInfo info) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {"Saving xmp metadata to ", info.file});
        }
        XMPIOHelper.writeXMPPacket(this, info);
    }

    /**
     * Sends the title and caption, keyed TITLE and CAPTION, together with the file's absolute
     * path. Any exception, including one from a null file, is caught and logged only at debug
     * level.
     */
    protected void updateRemoteMediaInfo(MediaInfo info) {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("TITLE", info.title);
        fields.put("CAPTION", info.caption);
        try {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[] {"Calling updateLocalMediaInfo with path=", info.file.getAbsolutePath(), " and mapFields=", fields});
            }
            OnlineLocalConnectionHelper.updateLocalMediaInfo(this,
                    info.file.getAbsolutePath(), fields);
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[] {"Unable to update remote media metadata with local metadata", e});
            }
        }
    }
}
