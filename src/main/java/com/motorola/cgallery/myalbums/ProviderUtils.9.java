package com.motorola.cgallery.myalbums;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.service.blur.ErrorTranslator;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.motgallery.R;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProviderUtils {
    private static final String TAG = BGUtils.getCGTag("ProviderUtils");

    private static void showNotification(Context context, String message) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"Editing album failed"});
        }
        if (message == null) {
            message = "";
        }
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(R.drawable.stat_notify_warning, "", System.currentTimeMillis());
        // Cleared from the status bar when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                null, 0);
        notification.setLatestEventInfo(context,
                context.getString(R.string.update_error), String.format(message, "",0,1), contentIntent);

        // A fixed id, so each new failure notification replaces the previous one instead of
        // stacking.
        nm.notify(2789, notification);
    }

    /**
     * Sorts the provider's media list against the local rows in the cursor. Ids present in both go
     * to mappedList or unMappedList. Row ids the provider no longer lists go to deleteList. Media
     * with no row stay in addList. Type must be "albums" or "media", case-insensitive.
     */
    private static class MergeList{
        List<CgMedia.Media> mappedList = new ArrayList<CgMedia.Media>();
        List<CgMedia.Media> unMappedList = new ArrayList<CgMedia.Media>();

        // Media reported by the provider that has no matching local row.
        List<CgMedia.Media> addList;

        List<String> deleteList = new ArrayList<String>();
        private String type;
        private Map<String, CgMedia.Media> mediaMap;
        private Cursor cursor;

        private List<String> getDeleteList() {
            return deleteList;
        }

        public MergeList(List<CgMedia.Media> mediaList, String type, Cursor cursor){
            this.addList = new ArrayList<CgMedia.Media>(mediaList);
            this.type = type;
            this.cursor = cursor;
            mediaMap = new HashMap<String, CgMedia.Media>();
            for(Iterator<CgMedia.Media> iterator = mediaList.iterator(); iterator.hasNext(); ){
                CgMedia.Media media = iterator.next();
                // With duplicate ids, the last media in the list wins the map entry.
                mediaMap.put(media.getId(), media);
            }
            init();
        }

        /**
         * This consumes the whole cursor and always closes it in the finally block, so the caller
         * must not use the cursor after constructing a MergeList. Any exception, including the
         * IllegalArgumentException for an unknown type, is caught and only printed. The lists then
         * keep whatever was collected up to that row.
         */
        private void init(){
            try{
                // For an empty cursor isAfterLast() is true right away. Nothing is deleted, and
                // addList keeps every media. A null cursor throws here, is caught, and gives the
                // same result.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String providerId, localId;
                    if(type.equalsIgnoreCase("albums")){
                        providerId = cursor.getString(cursor
                                .getColumnIndexOrThrow("provider_album_id"));
                        localId = cursor.getString(cursor
                                .getColumnIndexOrThrow("local_album_id"));
                    }else if(type.equalsIgnoreCase("media")){
                        providerId = cursor.getString(cursor
                                .getColumnIndexOrThrow("provider_media_id"));
                        localId = cursor.getString(cursor
                                .getColumnIndexOrThrow("local_media_id"));
                    }else{
                        throw new IllegalArgumentException(TAG + "Type needs to be Album or Media in MergeList. Type=" + type);
                    }
                    //check if the provider reports that this album is still there
                    CgMedia.Media map = mediaMap.get(providerId);
                    if (map == null) {
                        //the server no longer reports this as a valid album, so delete it.
                        deleteList.add(providerId);
                    } else {
                        //the server reports this as a valid album, so check if its mapped or not
                        addList.remove(map);
                        // A null or empty local id both count as not mapped.
                        if (localId == null || localId.length() < 1) {
                            //not mapped yet
                            unMappedList.add(map);
                        } else {
                            //already mapped
                            mappedList.add(map);
                        }
                    }

                    cursor.moveToNext();
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /*****
     * Serializable holder for the provider and local identifiers of a response.
     */

    public static class ResponseHolder implements Serializable {
        /**
         * Fixed so that serialized ResponseHolder instances stay readable as long as this value is
         * unchanged.
         */
        private static final long serialVersionUID = 28543937942801578L;
        /**
         * Instance initializers run before the constructor body, so this is already true when the
         * constructor checks it.
         */
        boolean logParams = true;
        public String provider;
        public String providerUserId;
        public String providerAlbumId;
        public String providerMediaId;
        public String sdcardId;
        public String localMediaId;
        public String localAlbumId;
        public String localTagId;

        public ResponseHolder(String provider, String providerUserId, String providerAlbumId, String providerMediaId, String sdcardId, String localMediaId) {
            this.provider = provider;
            this.providerUserId = providerUserId;
            this.providerAlbumId = providerAlbumId;
            this.providerMediaId = providerMediaId;
            this.sdcardId = sdcardId;
            this.localMediaId = localMediaId;
            // localAlbumId and localTagId are not set by the constructor, so they always log as
            // null here.
            if (logParams) {
                log();
            }
        }

        private void setLocalAlbumId(String localAlbumId) {
            this.localAlbumId = localAlbumId;
        }

        private void setLocalTagId(String localTagId) {
            this.localTagId = localTagId;
        }

        private void log() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->provider()=", provider});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->providerUserId()=", providerUserId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->providerAlbumId()=", providerAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->providerMediaId()=", providerMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->sdcardId()=", sdcardId});
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->localMediaId()=", localMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->localAlbumId()=", localAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"ResponseHolder->localTagId()=", localTagId});
            }
        }
    }

    /*****
     * Builds the where clause and its arguments for looking up provider data in the DB.
     */
    public static class QueryParams {
        boolean logParams = true;
        boolean logAction = false;
        public final List<ProviderDetails> providerList;
        public final String providerAlbumId;
        public final String providerMediaId;
        public final String localAlbumId;
        public final String localMediaId;
        public final String sdcardId;
        public final String localTagId;
		public String tagName;
                public String albumName;
        private String mWhereClause;
        private ArrayList<String> mWhereClauseArgs;

        String action;
        long actionTime;

        public QueryParams(List<ProviderDetails> providerList, String providerAlbumId, String providerMediaId, String sdcardId,
                           String localAlbumId, String localMediaId, String localTagId, String action) {
            this.providerList = providerList;
            this.providerAlbumId = providerAlbumId;
            this.providerMediaId = providerMediaId;
            this.sdcardId = sdcardId;
            this.localMediaId = localMediaId;
            this.localAlbumId = localAlbumId;
            this.localTagId = localTagId;
            // logAction is false from its initializer, so action and actionTime stay null and 0
            // unless that initializer changes.
            if (logAction) {
                this.action = action;
                actionTime = System.currentTimeMillis();
            }
            if (logParams) {
                log();
            }
            // The where clause is fixed here. tagName and albumName set through their setters
            // afterwards only take effect once buildWhere() is called again.
            buildWhere();
        }
        
        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        /**
         * The precondition is a non-empty providerList or a non-null sdcardId, otherwise
         * IllegalArgumentException. Provider names and user ids go into the clause as escaped LIKE
         * literals, not as bound arguments, so the argument list holds only the "?" values, in the
         * order they are appended. For example, sdcardId "s1", one provider "p" with user "u", and
         * localMediaId "7" give "sdcard_id= ? and (provider LIKE '%p%')  AND (provider_user_id
         * LIKE '%u%')  and local_media_id= ?" with args [s1, 7].
         */
        public void buildWhere() {
            StringBuilder whereClauseBuilder = new StringBuilder();
            boolean requiresAnd = false;
            ArrayList<String> whereClauseArgsBuilder = new ArrayList<String>();

            if ((providerList == null || providerList.isEmpty()) && sdcardId == null) {
                throw new IllegalArgumentException(TAG + " In QueryParams:buildWhere both providerList and sdcardId cannot be null.");
            } else if (sdcardId != null) {
                whereClauseBuilder.append("sdcard_id= ?");
                whereClauseArgsBuilder.add(sdcardId);
                //next whereclause item should append an "and" operator
                requiresAnd = true;
            }

            if (providerList != null && !providerList.isEmpty()) {
                if (requiresAnd) {
                    whereClauseBuilder.append(" and ");
                }
                whereClauseBuilder.append("(");
                boolean requiresOr = false;
                for (ProviderDetails providerDetails : providerList) {
                    // Entries with a null provider are skipped and add neither a term nor an OR.
                    if (providerDetails.provider != null) {
                        if (requiresOr) {
                            whereClauseBuilder.append(" OR ");
                        } else {
                            //next whereclause item should append an "or" operator
                            requiresOr = true;
                        }
                        whereClauseBuilder.append("provider");
                        whereClauseBuilder.append(" LIKE ");
                        // A '%name%' pattern matches any stored value that contains the name, not
                        // only an exact match.
                        DatabaseUtils.appendEscapedSQLString(whereClauseBuilder, "%" + providerDetails.provider + "%");
                    }
                }
                whereClauseBuilder.append(") ");
            }

            if (providerList != null && !providerList.isEmpty()) {
                whereClauseBuilder.append(" AND (");
                boolean requiresOr = false;
                for (ProviderDetails providerDetails : providerList) {
                    if (providerDetails.providerUserId != null) {
                        if (requiresOr) {
                            whereClauseBuilder.append(" OR ");
                        } else {
                            //next whereclause item should append an "or" operator
                            requiresOr = true;
                        }
                        whereClauseBuilder.append("provider_user_id").append(" LIKE ");
                        DatabaseUtils.appendEscapedSQLString(whereClauseBuilder, "%" + providerDetails.providerUserId + "%");
                    }
                }
                whereClauseBuilder.append(") ");
            }

            if (localMediaId != null) {
                whereClauseBuilder.append(" and local_media_id= ?");
                whereClauseArgsBuilder.add(localMediaId);
            }

            if (providerAlbumId != null) {
                whereClauseBuilder.append(" and provider_album_id= ?");
                whereClauseArgsBuilder.add(providerAlbumId);
            }

            if (providerMediaId != null) {
                whereClauseBuilder.append(" and provider_media_id= ?");
                whereClauseArgsBuilder.add(providerMediaId);
            }

            if (localAlbumId != null) {
                whereClauseBuilder.append(" and local_album_id= ?");
                whereClauseArgsBuilder.add(localAlbumId);
            }

            if (localTagId != null) {
                whereClauseBuilder.append(" and local_tag_id= ?");
                whereClauseArgsBuilder.add(localTagId);
            }
			
			// tagName and albumName are bound exactly as given, so any % wildcards must already be
			// part of the value.
			if (tagName != null) {
                whereClauseBuilder.append(" and name like ?");
                whereClauseArgsBuilder.add(tagName);
            }
			
                        if (albumName != null) {
                        whereClauseBuilder.append(" and album_name like ?");
                        whereClauseArgsBuilder.add(albumName);
                        }

            this.mWhereClause = whereClauseBuilder.toString();

            // When no "?" was appended, the args are null rather than an empty list. This only
            // happens with no sdcardId and no id, tag or album filter.
            if (whereClauseArgsBuilder.size() == 0) {
                whereClauseArgsBuilder = null;
            }

            this.mWhereClauseArgs = whereClauseArgsBuilder;
        }

        public String getWhereClause() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->getWhereClause()=", mWhereClause});
            }
            return mWhereClause;
        }

        public ArrayList<String> getWhereClauseArgs() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->getWhereClauseArgs()=", mWhereClauseArgs});
            }
            return mWhereClauseArgs;
        }

        private void log() {
            if (logAction) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"QueryParams->action()=", action});
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[]{"QueryParams->actionTime()=", actionTime});
                }
            }

            if (providerList != null && !providerList.isEmpty()) {
                for (ProviderDetails providerDetails : providerList) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"QueryParams->provider()=", providerDetails.provider});
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"QueryParams->providerUserId()=", providerDetails.providerUserId});
                    }
                }
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->providerAlbumId()=", providerAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->providerMediaId()=", providerMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->sdcardId()=", sdcardId});
            }

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->localMediaId()=", localMediaId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->localAlbumId()=", localAlbumId});
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"QueryParams->localTagId()=", localTagId});
            }
        }
    }

    public static void uploadMediaTagMultiple(final Context context, final List<Map> lsTagDetails, final DrippableCall call) {
        // On these early returns, call.done() is never invoked.
        if (context == null || lsTagDetails == null || lsTagDetails.isEmpty()) {
            return;
        }

        // The callback keeps the application context rather than the context passed in.
        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).createTagMultiple(new CMPServices.CMPServiceCallback() {
                    @Override
                    public void onResponse(byte[] response) {
                        Cg.Gallery gallery = null;

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"uploadMediaTagMultiple -> onResponse() with createTag Response"});
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"GPB response size=", response.length});
                        }

                        Cg.Gallery.Post.Response postResponse = null;
                        try {
                            // A parse failure leaves gallery null. A failure in the refresh loop
                            // leaves gallery parsed. Either way, execution continues to
                            // call.done(gallery) below.
                            gallery = Cg.Gallery.parseFrom(response);
                            postResponse = gallery.getPost().getResponse();
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"uploadMediaTagMultiple Response-Get contains =", postResponse.toString()});
                            }
                            // Each non-empty map triggers a fresh tag fetch for its media. The key
                            // names differ in case ("provideruserid" and "PROVIDER_MEDIA_ID"), and
                            // map lookups are case-sensitive, so callers must use exactly these
                            // keys.
                            for(int i= 0; i < lsTagDetails.size(); i++){
                                Map tagDetails = lsTagDetails.get(i);
                                if (tagDetails != null && tagDetails.size() > 0){
                                    String provider = (String)tagDetails.get("provider");
                                    String providerUserId = (String)tagDetails.get("provideruserid");
                                    String providerMediaId =  (String)tagDetails.get("PROVIDER_MEDIA_ID");
                                    String providerAlbumId = (String)tagDetails.get("provideralbumid");
                                    ProviderUtils.getMediaTagsLive(appContext, provider, providerUserId, providerMediaId, true, providerAlbumId, true, null);
                                }
                            }

                            postResponse.getStatus();

                        } catch (Throwable e) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Error parsing createTag Response", e});
                            }

                            // SERVER_ERROR is reported when the response could not be parsed.
                            // Otherwise the status comes from the response.
                            Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;

                            if (postResponse != null) {
                                status = postResponse.getStatus();

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.e(TAG, new Object[]{"Error message =", postResponse.getMessage()});
                                }
                            }

                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Status=", status});
                            }

                        }

                        //Response can be null
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"createTag Response contains type=", String.valueOf(gallery)});
                        }

                        // call may be null. When it is set, it receives gallery, which is null if
                        // parsing failed.
                        if(call != null){
                            call.done(gallery);
                        }
                    }

                    // Errors reported through this path are not passed on to call.
                    @Override
                    public void onError(ErrorTranslator.ErrorCodes error) {
                    }
                }, lsTagDetails);
     }
    
    /**
     * Same flow as uploadMediaTagMultiple, but for deleteTagMultiple. On a response, every
     * non-empty map's media gets its tags fetched again so the local data reflects the deletion.
     */
    public static void deleteMediaTagMultiple(final Context context, final List<Map> lsTagDetails, final DrippableCall call) {
        if (context == null || lsTagDetails == null || lsTagDetails.isEmpty()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        CMPServices.singleton(context).deleteTagMultiple(new CMPServices.CMPServiceCallback() {
                    @Override
                    public void onResponse(byte[] response) {
                        Cg.Gallery gallery = null;

                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"deleteMediaTagMultiple -> onResponse() with deleteTag Response"});
                        }
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"GPB response size=", response.length});
                        }

                        Cg.Gallery.Post.Response postResponse = null;
                        try {
                            gallery = Cg.Gallery.parseFrom(response);
                            postResponse = gallery.getPost().getResponse();
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"deleteMediaTagMultiple Response-Get contains =", postResponse.toString()});
                            }
                            
                            for(int i= 0; i < lsTagDetails.size(); i++){
                                Map tagDetails = lsTagDetails.get(i);  
                                if (tagDetails != null && tagDetails.size() > 0){
                                    String provider = (String)tagDetails.get("provider");
                                    String providerUserId = (String)tagDetails.get("provideruserid");
                                    String providerMediaId =  (String)tagDetails.get("PROVIDER_MEDIA_ID");
                                    String providerAlbumId = (String)tagDetails.get("provideralbumid");
                                    // Unlike the upload path, the user id goes through
                                    // fixProviderUserId before the tag refresh.
                                    providerUserId = ProviderUtils.fixProviderUserId(providerUserId);                                    
                                    String tagId = (String) tagDetails.get("entityid");
                                    ProviderUtils.getMediaTagsLive(appContext, provider, providerUserId, providerMediaId, true, providerAlbumId, true, null);
                                }
                            }

                            postResponse.getStatus();

                        } catch (Throwable e) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Error parsing createTag Response", e});
                            }

                            Cg.Gallery.Status status = Cg.Gallery.Status.SERVER_ERROR;

                            if (postResponse != null) {
                                status = postResponse.getStatus();

                                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                    Logger.e(TAG, new Object[]{"Error message =", postResponse.getMessage()});
                                }
                            }

                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e(TAG, new Object[]{"Status=", status});
                            }

                        }
                        //Response can be null
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.e(TAG, new Object[]{"createTag Response contains type=", String.valueOf(gallery)});
                        }

                        if(call != null){
                            call.done(gallery);
                        }
                    }

                    // Errors reported through this path are not passed on to call.
                    @Override
                    public void onError(ErrorTranslator.ErrorCodes error) {
                    }
                }, lsTagDetails);
     }

}
