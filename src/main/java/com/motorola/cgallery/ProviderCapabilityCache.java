/*
 * Caches the capabilities of each service that supports the gallery, keyed by provider name and
 * read from the device setup content provider. The first getInstance call, or any call after
 * updateCapabilities resets the flag, queries the services table. For each service row it fetches
 * the matching provider row by id, parses the settings JSON into capabilities, and stores the
 * entries that report isBlurGallerySupported. The map and the loaded flag are static, so all
 * callers share one cache. Lookups lower-case the provider name to match the way entries are
 * stored.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ProviderCapabilityCache {
    public static final Uri CONTENT_URI_SERVICES = DeviceSetup.Services.CONTENT_URI;
    /**
     * Column order must match the SERVICES_*_IDX constants below; for example, "settings" sits at
     * position 4 and is read through SERVICES_SETTINGS_IDX.
     */
    private static final String[] PROJECTION_SERVICES = new String[] { // with
                                                                       // indexes
            "_id", // 0
            "providers_id", // 1
            "pretty_name", // 2
            "path", // 3
            "settings", // 4
    };
    /**
     * Only service rows whose capability column equals 6 are read.
     */
    private static final String WHERE_SERVICES = "capability = 6";
    private static final int SERVICES_ID_IDX = 0;
    private static final int SERVICES_PROVIDER_ID_IDX = 1;
    private static final int SERVICES_IMAGE_PATH_IDX = 3;
    private static final int SERVICES_SETTINGS_IDX = 4;
    private static final int SERVICES_PRETTY_NAME_IDX = 2;

    private static final Uri CONTENT_URI_PROVIDERS = DeviceSetup.Providers.CONTENT_URI;
    private static final String[] PROJECTION_PROVIDERS = new String[] { // with
                                                                        // indexes
            "_id", // 0
            "provider", // 1
            "pretty_name", // 2
            "path", // 3
    };
    private static final int PROVIDERS_ID_IDX = 0;
    private static final int PROVIDERS_NAME_IDX = 1;
    private static final int PROVIDERS_PRETTY_NAME_IDX = 2;
    private static final int PROVIDERS_IMAGE_PATH_IDX = 3;

    private static final String TAG = "ProviderCapabilityCache";
    /**
     * Set to 1 once the tables have been read, so later getInstance calls skip the queries until
     * updateCapabilities puts it back to 0.
     */
    private static int isInitialized = 0;
    /**
     * Keys are lower-cased provider names, filled only with services whose capabilities report
     * gallery support.
     */
    private static HashMap<String, ProviderCapability> mProviders = new HashMap<String, ProviderCapability>();
    private static ProviderCapabilityCache INSTANCE;

    private ProviderCapabilityCache() {
    }

    /**
     * Creates the singleton lazily and asks it to cache on every call; the queries run only while
     * the flag is 0.
     */
    public static synchronized ProviderCapabilityCache getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ProviderCapabilityCache();
        }
        INSTANCE.cacheAllCapabilities(context);
        return INSTANCE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning prohibited, even accidental ones
        throw new CloneNotSupportedException();
    }

    /**
     * One cached service: the service id comes from the services table, and the provider name,
     * display name and icon path come from the matching providers row.
     */
    private class ProviderCapability {
        public int m_nServiceId; // From services table
        public int m_nProviderId; // From providers table
        public String m_strProvider;
        public String m_strProviderName;
        public String m_strProviderIconUri;
        public String m_strServiceSettings;
        public SNPhotoProvider.Capabilities capabilities;
    }

    /**
     * Case-insensitive lookup: "Abc" and "abc" hit the same entry. It returns null for providers
     * that were never stored, and sProvider must not be null.
     */
    public SNPhotoProvider.Capabilities getCapabilities(String sProvider) {
        return mProviders.containsKey(sProvider.toLowerCase()) ? mProviders.get(
                sProvider.toLowerCase()).capabilities : null;
    }

    /**
     * Builds a new list of the stored provider names, in the HashMap's iteration order, while
     * holding the map's lock.
     */
    public ArrayList<String> getGalleryProviders() {
        ArrayList<String> mProviderNames = new ArrayList<String>();
        synchronized (mProviders) {
            Iterator<String> i = mProviders.keySet().iterator();
            while (i.hasNext()) {
                ProviderCapability pc = mProviders.get(i.next());
                if (pc != null) {
                    mProviderNames.add(pc.m_strProvider);
                }
            }
            return mProviderNames;
        }

    }

    /**
     * Drops every cached entry and reloads at once from the content resolver.
     */
    public void updateCapabilities(Context context) {
        isInitialized = 0;
        mProviders.clear();
        cacheAllCapabilities(context);
    }

    private void cacheAllCapabilities(Context context) {
        // process only the first time
        if (isInitialized == 0) {
            isInitialized = 1;

            Cursor curService = context.getContentResolver().query(
                    CONTENT_URI_SERVICES, PROJECTION_SERVICES, WHERE_SERVICES,
                    null, null);
            if (curService != null) {
                // Walks every service row; moveToFirst returns false on an empty cursor, so the
                // loop body is skipped.
                for (boolean moreEntries = curService.moveToFirst(); moreEntries; moreEntries = curService
                        .moveToNext()) {
                    long nServiceId = curService.getLong(SERVICES_ID_IDX);
                    long nProviderId = curService
                            .getLong(SERVICES_PROVIDER_ID_IDX);
                    String strImagePath = curService
                            .getString(SERVICES_IMAGE_PATH_IDX);
                    String strSettings = curService
                            .getString(SERVICES_SETTINGS_IDX);
                    // These stay empty when no providers row matches the service's providers_id.
                    String strProvider = "";
                    String strProviderName = "";

                    // Capabilities are parsed from the service's "settings" column.
                    SNPhotoProvider.Capabilities capabilities =
                            SNPhotoProvider.Capabilities.fromJSON(strSettings);

                    // Get provider
                    Cursor curProvider = context.getContentResolver().query(
                            CONTENT_URI_PROVIDERS,
                            PROJECTION_PROVIDERS,
                            "_id = " + nProviderId, null, null);
                    // When a provider row exists, its path replaces the service's path as the icon
                    // path.
                    if (curProvider != null && curProvider.moveToFirst()) {
                        strProvider = curProvider
                                .getString(PROVIDERS_NAME_IDX);
                        strProviderName = curProvider
                                .getString(PROVIDERS_PRETTY_NAME_IDX);
                        strImagePath = curProvider.getString(PROVIDERS_IMAGE_PATH_IDX);
                    }

                    ProviderCapability pc = new ProviderCapability();
                    pc.m_nServiceId = (int) nServiceId;
                    pc.m_nProviderId = (int) nProviderId;
                    pc.m_strProvider = strProvider;
                    pc.m_strProviderName = strProviderName;
                    pc.m_strProviderIconUri = strImagePath;
                    pc.m_strServiceSettings = strSettings;
                    pc.capabilities = capabilities;

                    // Only gallery-capable services are kept; a later row with the same
                    // lower-cased provider name replaces an earlier one.
                    if (pc.capabilities.isBlurGallerySupported()) {
                        mProviders.put(strProvider.toLowerCase(), pc);
                    }

                    // The provider cursor is closed once per service row, whether or not it held a
                    // match.
                    if (curProvider != null) {
                        curProvider.close();
                    }
                }
                curService.close();
            }
        }
        return;
    }
}
