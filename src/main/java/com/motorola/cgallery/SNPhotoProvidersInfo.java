/*
 * Caches, in static state, the service rows that the device-setup provider marks with capability
 * 6, joining each one to its provider row and parsing its JSON settings into capabilities. It also
 * builds four index lists of the cached services whose providers belong to accounts set up on the
 * device. queryPhotoCapableServices fills the shared vector. updateActivePhotoServices queries
 * only if that vector is still null, then rebuilds the lists by matching active service IDs to
 * vector positions. The lists hold vector positions, so re-querying leaves them stale until
 * updateActivePhotoServices runs again. getAPSProviders and findExtraProviderIndex read the lists
 * without null checks, so they need updateActivePhotoServices to have run first.
 */
package com.motorola.cgallery;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.GAMSHelper;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.cmp.util.database.SqlWhereHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONException;

public class SNPhotoProvidersInfo {

    /**
     * Each index must match the column's position in its projection array, so reordering a
     * projection means updating these. ACTIVESERVICES_SERVICE_ID_IDX is 0 because
     * createActiveServiceIdCursor projects only "_id".
     */
    private static final int ACTIVESERVICES_SERVICE_ID_IDX = 0;
    private static final int PROVIDERS_ID_IDX = 0;
    private static final int PROVIDERS_IMAGE_PATH_IDX = 3;
    private static final int PROVIDERS_NAME_IDX = 1;
    private static final int PROVIDERS_PRETTY_NAME_IDX = 2;
    private static final int SERVICES_ID_IDX = 0;
    private static final int SERVICES_IMAGE_PATH_IDX = 3;
    private static final int SERVICES_PRETTY_NAME_IDX = 2;
    private static final int SERVICES_PROVIDER_ID_IDX = 1;
    private static final int SERVICES_SETTINGS_IDX = 4;

    /**
     * Selection for the services query, so only rows whose capability column equals 6 are cached.
     */
    private static final String WHERE_SERVICES = "capability = 6";

    /**
     * Shared cache, null until the first query. Its positions are what findServiceIndex returns
     * and what the index lists store.
     */
    private static Vector<PhotoCapableService> sm_vPhotoCapableServices = null;
    
    private final static Uri CONTENT_URI_SERVICES = DeviceSetup.Services.CONTENT_URI;
    private final static String[] PROJECTION_SERVICES = {
        "_id",
        "providers_id",
        "pretty_name",
        "path",
        "settings"
    };
    
    private final static Uri CONTENT_URI_PROVIDERS = DeviceSetup.Providers.CONTENT_URI;
    private final static String[] PROJECTION_PROVIDERS = {
        "_id",
        "provider",
        "pretty_name",
        "path"
    };
    
    /**
     * Reports 0 when nothing has been queried yet, which lets getService(int) bounds-check safely
     * before the first query.
     */
    public static int getCountPhotoCapableServices() {
        return sm_vPhotoCapableServices == null ? 0 : sm_vPhotoCapableServices.size();
    }
    
    /**
     * Returns null for any out-of-range index, so passing the -1 from findServiceIndex yields null
     * rather than an exception.
     */
    public static PhotoCapableService getService(int nServiceIndex) {
        return (nServiceIndex >= 0) && (nServiceIndex < getCountPhotoCapableServices()) ?
                sm_vPhotoCapableServices.get(nServiceIndex) : null;
    }
    
    /**
     * Linear search that returns the first match. A service whose provider row was not found has
     * provider "", so it matches only an empty argument.
     */
    public static PhotoCapableService getService (String strProvider) {
        if (sm_vPhotoCapableServices != null) {
            for (PhotoCapableService service : sm_vPhotoCapableServices) {
                if (service.m_strProvider.equals(strProvider)) {
                    return service;
                }
            }           
        }
        return null;
    }
    
    
    /**
     * Returns the position in the cache, not the ID. It returns -1 when the ID is absent or the
     * cache was never filled.
     */
    public static int findServiceIndex(int nServiceId) {
        if (sm_vPhotoCapableServices != null) {
            for (int i = 0; i < sm_vPhotoCapableServices.size(); i++) {
                PhotoCapableService pcs = sm_vPhotoCapableServices.get(i);
                if (nServiceId == pcs.m_nServiceId) {
                    return i;
                }
            }    
            return -1;      
        }
        return -1;
    }
    
    /**
     * Calls equals on the argument, so strProvider must be non-null once the cache has entries.
     * Returns the provider ID of the first matching service, else -1.
     */
    public static int findSNProviderId (String strProvider) {
        int nProviderId = -1;
        if (sm_vPhotoCapableServices != null) {
            for (int nPos = 0; nPos < sm_vPhotoCapableServices.size(); nPos++) {
                PhotoCapableService pcs = sm_vPhotoCapableServices.get(nPos);
                if (strProvider.equals(pcs.m_strProvider)) {
                    nProviderId = pcs.m_nProviderId;
                    break;
                }
            }      
            return nProviderId;    
        }
        return nProviderId;    
    }
    
    /**
     * Returns the pretty name of the first matching service, or "" when there is no match or no
     * cache.
     */
    public static String findSNProviderName (String strProvider) {
        if (sm_vPhotoCapableServices != null) {
            for (int i = 0; i < sm_vPhotoCapableServices.size(); i++) {
                PhotoCapableService pcs = sm_vPhotoCapableServices.get(i);
                if (strProvider.equals(pcs.m_strProvider)) {
                    return pcs.m_strProviderName;
                }
            }       
            return "";     
        }
        return "";
    }
    
    /**
     * Clears and refills the existing vector rather than replacing it, so the same object stays
     * shared. Returns the new count, which is 0 when the query yields no cursor.
     */
    public static int queryPhotoCapableServices (final ContentResolver cr) {
        
        if (sm_vPhotoCapableServices == null) {
            sm_vPhotoCapableServices = new Vector<PhotoCapableService>();
        } 
        
        sm_vPhotoCapableServices.clear();
        
        Cursor curService = cr.query(CONTENT_URI_SERVICES, PROJECTION_SERVICES,
                WHERE_SERVICES, null, null);
        
        if (curService != null) {
            
            boolean bMore = curService.moveToFirst();
            
            while (bMore) {
                
                long nServiceId = curService.getLong(SERVICES_ID_IDX);
                long nProviderId = curService.getLong(SERVICES_PROVIDER_ID_IDX);
                
                // The icon path defaults to the service's own path and is replaced by the
                // provider's path when the provider row is found.
                String strImagePath = curService.getString(SERVICES_IMAGE_PATH_IDX);
                String strSettings = curService.getString(SERVICES_SETTINGS_IDX);
                String strProvider = "";
                String strProviderName = "";

                // One extra query per service row, selecting the provider by the numeric ID
                // concatenated into the selection.
                Cursor curProvider = cr.query(CONTENT_URI_PROVIDERS, PROJECTION_PROVIDERS,
                        "_id = " + nProviderId, null, null);

                // If the provider row is missing, provider and name stay "" and the service is
                // still cached.
                if ((curProvider != null) && (curProvider.moveToFirst())) {
                    strProvider = curProvider.getString(PROVIDERS_NAME_IDX);
                    strProviderName = curProvider.getString(PROVIDERS_PRETTY_NAME_IDX);
                    strImagePath = curProvider.getString(PROVIDERS_IMAGE_PATH_IDX);
                }
                
                // Closed separately because the cursor can be non-null yet empty, in which case
                // the block above is skipped.
                if (curProvider != null) {
                    curProvider.close();
                }
                
                PhotoCapableService pcs  = new PhotoCapableService();
                // Both IDs are narrowed from long to int, so values outside the int range would
                // wrap.
                pcs.m_nServiceId = (int)nServiceId;
                pcs.m_nProviderId = (int)nProviderId;
                pcs.m_strProvider = strProvider;
                pcs.m_strProviderName = strProviderName;
                pcs.m_strProviderIconUri = strImagePath;
                pcs.m_strServiceSettings = strSettings;
               
                // A JSON failure is only printed. The service is still added with m_capabilities
                // left null, since parseServiceSettings never completed its assignment.
                try {
                    parseServiceSettings(pcs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               
                sm_vPhotoCapableServices.add(pcs);
                
                bMore = curService.moveToNext();
            }    
            
            curService.close();
        }
        return sm_vPhotoCapableServices.size();
    }
    
    /**
     * One joined service and provider row, filled field by field in queryPhotoCapableServices.
     */
    public static class PhotoCapableService {
        public int m_nServiceId;
        public int m_nProviderId;
        public String m_strProvider;
        public String m_strProviderName;
        public String m_strProviderIconUri;
        public String m_strServiceSettings;
        
        /**
         * Set only by parseServiceSettings, and null when the settings failed to parse.
         */
        SNPhotoProvider.Capabilities m_capabilities;

        public SNPhotoProvider.Capabilities getCapabilities() {
            return m_capabilities;
        }

        /**
         * Capability checks in this class go through getCapabilities, and nothing here writes
         * these flags.
         */
        @Deprecated
        public boolean m_bPhotoShareSupported;
        @Deprecated
        public boolean m_bProfileSupported;

        /**
         * Indicates if the description is required.
         */
        @Deprecated
        public boolean m_bDescRequired;

        /**
         * Indicates if the title is required.
         */
        @Deprecated
        public boolean m_bTitleRequired;

        /**
         * Indicates if the description is supported.
         */
        @Deprecated
        public boolean m_bDescSupported;

        /**
         * Indicates if the title is supported.
         */
        @Deprecated
        public boolean m_bTitleSupported;

        /**
         * The maximum length of the description.
         */
        @Deprecated
        public int m_nDescMaxLength;

        /**
         * The maximum length of the title.
         */
        @Deprecated
        public int m_nTitleMaxLength;
    }

    /**
     * Delegates parsing of the stored settings string to SNPhotoProvider.Capabilities.fromJSON.
     * Any JSONException propagates to the caller.
     */
    private static void parseServiceSettings(PhotoCapableService pcs) throws JSONException {
        pcs.m_capabilities = SNPhotoProvider.Capabilities.fromJSON(pcs.m_strServiceSettings);
    }
    
    /**
     * All four lists hold positions into sm_vPhotoCapableServices, not service or provider IDs.
     * They stay null until updateActivePhotoServices runs.
     */
    public static ArrayList<Integer> sm_arrAPSSIndex = null; // Active Photo Sharing Service Index
    public static ArrayList<Integer> sm_arrAPPSIndex = null; // Active Photo Profile Service Index
    public static ArrayList<Integer> sm_arrAVSSIndex = null; // Active Video Sharing Service Index
    public static ArrayList<Integer> sm_arrAPVSIndex = null; // Active Photo Video Service Index
    
    /**
     * Returns the live list itself, which may be null, so callers see later rebuilds and clears.
     */
    public static ArrayList<Integer> getActivePhotoSharingServiceIndices() {
        return sm_arrAPSSIndex;
    }
    public static ArrayList<Integer> getActivePhotoProfileServiceIndicies () {
        return sm_arrAPPSIndex;
    }
    public static ArrayList<Integer> getActiveVideoSharingServiceIndices() {
        return sm_arrAVSSIndex;
    }
    public static ArrayList<Integer> getActivePhotoVideoServiceIndicies () {
        return sm_arrAPVSIndex;
    }
    /**
     * Counts treat a list that has never been built as empty.
     */
    public static int getActivePhotoSharingServiceCount() {
        return sm_arrAPSSIndex == null ? 0 : sm_arrAPSSIndex.size();
    }
    public static int getActivePhotoProfileServiceCount() {
        return sm_arrAPPSIndex == null ? 0 : sm_arrAPPSIndex.size();
    }
    public static int getActiveVideoSharingServiceCount() {
        return sm_arrAVSSIndex == null ? 0 : sm_arrAVSSIndex.size();
    }
    public static int getActivePhotoVideoServiceCount() {
        return sm_arrAPVSIndex == null ? 0 : sm_arrAPVSIndex.size();
    }
    public static void updateActivePhotoServices (Context ctx) {
        final ContentResolver cr = ctx.getContentResolver();
        // A cache that exists, even an empty one, is reused without re-querying.
        if (sm_vPhotoCapableServices == null) {
            queryPhotoCapableServices(cr);
        }
        // Existing lists are cleared in place, so references already returned by the getters are
        // emptied and refilled.
        if (sm_arrAPSSIndex == null) {
            sm_arrAPSSIndex = new ArrayList<Integer>();
        } else 
            sm_arrAPSSIndex.clear();
        
        if (sm_arrAPPSIndex == null) {
            sm_arrAPPSIndex = new ArrayList<Integer>();
        } else 
            sm_arrAPPSIndex.clear();
        
        if (sm_arrAVSSIndex == null) {
            sm_arrAVSSIndex = new ArrayList<Integer>();
        } else
            sm_arrAVSSIndex.clear();
        
        if (sm_arrAPVSIndex == null) {
            sm_arrAPVSIndex = new ArrayList<Integer>();
        } else
            sm_arrAPVSIndex.clear();
        
        Cursor curActiveService = createActiveServiceIdCursor(ctx);
        if (curActiveService != null) {
            boolean bMore = curActiveService.moveToFirst();
           
            while (bMore) {
                long nServiceId = curActiveService.getLong(ACTIVESERVICES_SERVICE_ID_IDX);
                // An active service ID not in the cache, such as one lacking capability 6, gives
                // -1 and is skipped.
                int nIndex = findServiceIndex((int)nServiceId);
                if (nIndex >= 0) {
                    PhotoCapableService apcs = sm_vPhotoCapableServices.get(nIndex);
                    
                    boolean canSharePics = apcs.getCapabilities().canSharePhoto();
                    boolean canShareVideos = apcs.getCapabilities().canShareVideo();
                    
                    // One service can enter several lists. For example, a service that shares both
                    // photos and videos lands in APSS, AVSS and APVS, while one that can only set
                    // a profile lands in APPS alone.
                    if (canSharePics) sm_arrAPSSIndex.add(nIndex);
                    if (apcs.getCapabilities().canSetProfile()) sm_arrAPPSIndex.add(nIndex);
                    if (canShareVideos) sm_arrAVSSIndex.add(nIndex);
                    if (canShareVideos && canSharePics) sm_arrAPVSIndex.add(nIndex);
                }
                bMore = curActiveService.moveToNext();
            }
            curActiveService.close();
        }
    }
    
    /**
     * Maps device accounts to provider names, provider names to provider IDs, and provider IDs to
     * service IDs. It returns null when there are no accounts, and otherwise a cursor with a
     * single _id column that the caller must close.
     */
    public static Cursor createActiveServiceIdCursor(Context context) {
        
        /* First, get a list of "active" Account providers (related the Accounts user set up). */
        ArrayList<Account> acctList = GAMSHelper.getBlurAccounts(context);
        Cursor cursor;
        if (acctList.size() == 0) {
            /* There are no active Services. */
            cursor = null;
        } else {
            /* Use the list of "active" Account providers and find their Provider IDs. */
            HashSet<String> providerNames = new HashSet<String>(acctList.size());
            for (Account acct : acctList) {
                // The account type is parsed into a provider name. The set collapses several
                // accounts of the same type into one name.
                String providerName = GAMSHelper.parseGAMSAccountType(acct.type);
                providerNames.add(providerName);
            }
            
            /* Next, get a list of "active" Provider IDs. */
            String where;
            HashSet<Long> pIds = new HashSet<Long>(providerNames.size());
            StringBuilder sb = new StringBuilder();
            sb.append("provider");
            sb.append(" IN ");
            // The helper formats the set of names as the value list for the IN clause.
            sb.append(SqlWhereHelpers.buildValueList(providerNames));
            where = sb.toString();
            Cursor cProvider = context.getContentResolver().query(
                    DeviceSetup.Providers.CONTENT_URI,
                    new String[] { "_id" },
                    where,
                    null,
                    null);
            if (cProvider != null) {
                try {
                    // Starting from before the first row, moveToNext visits every row. The finally
                    // block closes the cursor even if a read throws.
                    while (cProvider.moveToNext()) {
                        long proId = cProvider.getLong(0);
                        pIds.add(proId);
                    }
                } finally {
                    cProvider.close();
                }
            }
            /* Finally, using the list of "active" Provider IDs as filter in the SQL WHERE clause, get the
             * active Service IDs.
             */
            sb.setLength(0);  // reuse the buffer from above
            // The buffer was reset above, so the second selection is built from scratch over the
            // collected provider IDs.
            sb.append("providers_id");
            sb.append(" IN ");
            sb.append(SqlWhereHelpers.buildValueList(pIds));
            where = sb.toString();
            // Column 0 here is the service _id that updateActivePhotoServices reads through
            // ACTIVESERVICES_SERVICE_ID_IDX.
            cursor = context.getContentResolver().query(
                    DeviceSetup.Services.CONTENT_URI,
                    new String[] { "_id" },
                    where,
                    null,
                    null);
        }
        return cursor;
    }
    
    /**
     * Scans every cached service, active or not, and returns provider IDs in cache order. IDs
     * repeat when several services share a provider. eShareBothService needs both photo and video
     * sharing.
     */
    public static Vector<Integer> getPSProviders(ServiceType eServiceType) {
        Vector<Integer> vPSProviders = new Vector<Integer>();
        
        if (sm_vPhotoCapableServices != null) {
            for (PhotoCapableService pcs : sm_vPhotoCapableServices) {
                if ((eServiceType == ServiceType.ePhotoShareService) && (pcs.getCapabilities().canSharePhoto())) {
                    vPSProviders.add(pcs.m_nProviderId);
                } else if ((eServiceType == ServiceType.eProfilePhotoService) && (pcs.getCapabilities().canSetProfile())) {
                    vPSProviders.add(pcs.m_nProviderId);
                } else if ((eServiceType == ServiceType.eVideoShareService) && (pcs.getCapabilities().canShareVideo())) {
                    vPSProviders.add(pcs.m_nProviderId);
                } else if ((eServiceType == ServiceType.eShareBothService) && 
                        (pcs.getCapabilities().canShareVideo() && (pcs.getCapabilities().canSharePhoto()))) {
                    vPSProviders.add(pcs.m_nProviderId);
                }
            } 
        } 

        return vPSProviders;
    }
    
    /**
     * Active-only counterpart of getPSProviders, returning provider IDs in the order the
     * active-service cursor produced them.
     */
    public static Vector<Integer> getAPSProviders (ServiceType eServiceType) {
        Vector<Integer> vAPSProviders = new Vector<Integer>();
        
        int nCount = 0; 
        // The first switch picks the list's size and the second picks its element. Both must
        // select the same list for each type, or positions would index the wrong list.
        switch (eServiceType) {
        case ePhotoShareService:
            nCount = sm_arrAPSSIndex.size();
            break;
        case eProfilePhotoService:
            nCount = sm_arrAPPSIndex.size();
            break;
        case eVideoShareService:
            nCount = sm_arrAVSSIndex.size();
            break;
        case eShareBothService:
            nCount = sm_arrAPVSIndex.size();
            break;
        }
            
        for (int nPos = 0; nPos < nCount; nPos++) {
            int nServiceIndex = 0;
            switch (eServiceType) {
            case ePhotoShareService:
                nServiceIndex = sm_arrAPSSIndex.get(nPos);
                break;
            case eProfilePhotoService:
                nServiceIndex = sm_arrAPPSIndex.get(nPos);
                break;
            case eVideoShareService:
                nServiceIndex = sm_arrAVSSIndex.get(nPos);
                break;
            case eShareBothService:
                nServiceIndex = sm_arrAPVSIndex.get(nPos);
                break;
            }
            
            // The stored position is used directly, so the cache must not have been re-queried
            // since the lists were built.
            PhotoCapableService apcs = sm_vPhotoCapableServices.get(nServiceIndex);
            int nProviderId = apcs.m_nProviderId;
            vAPSProviders.add(nProviderId);
        }
        
        return vAPSProviders;
    }
    
    /**
     * Returns the cache position of the first active service of the given type whose provider ID
     * is absent from the given vector. For example, with cached [3, 5] and active providers 5 then
     * 7, it returns the position of the service with provider 7. It returns -1 when the vector is
     * null or every provider is present.
     */
    public static int findExtraProviderIndex(Vector<Integer> vCachedAPSProviders, ServiceType eServiceType) {
        
        if (vCachedAPSProviders != null) {
            
            int nCount = 0; 
            switch (eServiceType) {
            case ePhotoShareService:
                nCount = sm_arrAPSSIndex.size();
                break;
            case eProfilePhotoService:
                nCount = sm_arrAPPSIndex.size();
                break;
            case eVideoShareService:
                nCount = sm_arrAVSSIndex.size();
                break;
            case eShareBothService:
                nCount = sm_arrAPVSIndex.size();
                break;
            }
            
            for (int nPos = 0; nPos < nCount; nPos++) {

                int nServiceIndex = 0;
                switch (eServiceType) {
                case ePhotoShareService:
                    nServiceIndex = sm_arrAPSSIndex.get(nPos);
                    break;
                case eProfilePhotoService:
                    nServiceIndex = sm_arrAPPSIndex.get(nPos);
                    break;
                case eVideoShareService:
                    nServiceIndex = sm_arrAVSSIndex.get(nPos);
                    break;
                case eShareBothService:
                    nServiceIndex = sm_arrAPVSIndex.get(nPos);
                    break;
                }
                
                PhotoCapableService apcs = sm_vPhotoCapableServices.get(nServiceIndex);
                int nProviderId = apcs.m_nProviderId;
                
                // The int is autoboxed, and contains compares by Integer equality, so matching is
                // by value.
                if (!vCachedAPSProviders.contains(nProviderId)) {
                    return nServiceIndex;
                }
                
            }
            
            return -1;
        }
        return -1;
        
    }
   
    /**
     * Picks both the capability test in getPSProviders and the index list read by getAPSProviders
     * and findExtraProviderIndex.
     */
    public enum ServiceType {
        ePhotoShareService,
        eProfilePhotoService,
        eVideoShareService,
        eShareBothService
    }
}
