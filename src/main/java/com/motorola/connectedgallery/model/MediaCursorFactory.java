/*
 * Builds content-provider queries over local and remote visual media and wraps each result in a
 * typed cursor (media, location or folder) together with the column names and column types from
 * the matching projection holder. Most methods put together a SQL selection from the same pieces,
 * in the same order. First comes a server-id filter whose ids are bound as arguments, then a
 * protect_status = 0 clause, then an optional hide-offline clause, and last the method's own
 * filter on date parts, location, coordinates or row id. Grouping is passed to the provider as a
 * group_by query parameter on the URI. No state is shared between calls, and each call queries
 * through the application context's ContentResolver.
 */
package com.motorola.connectedgallery.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedgallery.utilities.CursorProjections.RemoteFolderProjection;
import com.motorola.connectedgallery.utilities.CursorProjections.RemoteLocationProjection;
import com.motorola.connectedgallery.utilities.CursorProjections.RemoteLocationProjectionMapView;
import com.motorola.connectedgallery.utilities.CursorProjections.RemoteTimelineMergeProjection;
import com.motorola.connectedgallery.utilities.CursorProjections.RemoteTimelineProjection;
import com.motorola.connectedgallery.utilities.DialogManager;
import com.motorola.providers.media.remote.RemoteMediaStore.Images;
import com.motorola.providers.media.remote.RemoteMediaStore.Video;
import com.motorola.providers.media.remote.RemoteMediaStore.VisualMedia;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.List;

/**
 * Has only static members and no instance state, so any method can be called without setup; each
 * returned wrapper holds the cursor its own method opened.
 */
public class MediaCursorFactory {

    private static final String TAG = BGUtils.getCGTag("MediaCursorFactory");

    /**
     * Sentinel for the date-part arguments of createRemoteTimelineCursor: a part equal to -1 adds
     * no clause, so that part is not filtered.
     */
    public static int UNDEFINED = -1;

    /**
     * ORDER BY text for album queries that puts the album with the smallest earliest_timestamp
     * first.
     */
    public static final String REMOTE_FOLDER_FILTER_DATE = "earliest_timestamp ASC ";
    
    /**
     * ORDER BY text for album names: case is ignored and a localized collation is applied;
     * createRemoteFolderCursor uses it when no sort order is given.
     */
    public static final String REMOTE_FOLDER_FILTER_A_Z = "name COLLATE NOCASE COLLATE LOCALIZED ASC ";

    /**
     * Passes UNDEFINED for year, month, week and day, so no date clause is added and the result is
     * limited only by the server, protection and offline filters and the row cap.
     */
    public static RemoteMediaCursor createRemoteTimelineCursor(Context context,
            String[] remoteServerIdList, boolean hideOffline) {
        return createRemoteTimelineCursor(context, remoteServerIdList, hideOffline,
                MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED,
                MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED);
    }

    /**
     * Returns timeline rows for the given servers, or for local rows when the list is null or
     * empty, narrowed by any date parts that are not UNDEFINED. For ids {"a","b"} with hideOffline
     * false and month 3, the selection reads "remote_server_id IS NOT NULL  AND ( remote_server_id
     * =?  OR remote_server_id =?  ) AND (protect_status = 0) AND datetaken_month = 3", and the
     * arguments are ["a","b"].
     */
    public static RemoteMediaCursor createRemoteTimelineCursor(Context context,
            String[] remoteServerIdList, boolean hideOffline, int timeslineDateTakenYear,
            int timeslineDateTakenMonth, int timeslineDateTakenWeek, int timeslineDateTakenDay) {
        Logger.d(TAG, "createRemoteTimeLineCursor called");
        StringBuilder where = new StringBuilder();
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        // The sort text ends with a LIMIT clause, so if the provider places it after ORDER BY, at
        // most 3800 rows are returned, oldest first.
        String sort_by = "datetaken ASC  LIMIT 3800";
        String[] mainKeyWords = null;
        Logger.d(TAG, "remoteServerIdList:", remoteServerIdList);
        // A null or empty list gives the single clause "remote_server_id IS NULL", which selects
        // only local rows, and mainKeyWords stays null because that clause has no placeholders.
        if (null != remoteServerIdList && remoteServerIdList.length > 0) {
            // There is one "?" per id, and mainKeyWords keeps the ids in list order, so the i-th
            // placeholder is bound to the i-th id.
            mainKeyWords = new String[remoteServerIdList.length];
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            for (int i = 0; i < remoteServerIdList.length; i++) {
                if (i == 0) {
                    where.append(" AND ( ");
                } else {
                    where.append(" OR ");
                }
                where.append("remote_server_id");
                where.append(" =? ");
                mainKeyWords[i] = remoteServerIdList[i];
                // The OR group is opened before the first id and closed after the last, so a
                // single id gives "AND ( remote_server_id =?  )".
                if (i == (remoteServerIdList.length - 1)) {
                    where.append(" )");
                }
            }
        } else {
            where.append("remote_server_id");
            where.append(" IS NULL ");
        }
        where.append(" AND (");
        where.append("protect_status");
        where.append(" = 0)");

        // This clause follows the protect_status = 0 clause. It keeps local rows, and remote rows
        // only when remote_server_available > 0. With a non-empty list the earlier IS NOT NULL
        // already excludes local rows, so only rows from available servers remain; with an empty
        // list every local row passes anyway.
        if (hideOffline) {
            where.append(" AND (");
            where.append("remote_server_id");
            where.append(" IS NULL ");
            where.append(" OR (");
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            where.append(" AND ");
            where.append("remote_server_available");
            where.append(" > 0 ))");
        }

        // Date parts are appended as integer literals and not as "?", so the number of
        // placeholders still equals the length of mainKeyWords, which holds only server ids.
        if (timeslineDateTakenYear != MediaCursorFactory.UNDEFINED) {
            where.append(" AND datetaken_year = " + timeslineDateTakenYear);
        }

        if (timeslineDateTakenMonth != MediaCursorFactory.UNDEFINED) {
            where.append(" AND datetaken_month = " + timeslineDateTakenMonth);
        }

        if (timeslineDateTakenWeek != MediaCursorFactory.UNDEFINED) {
            where.append(" AND datetaken_week = " + timeslineDateTakenWeek);
        }

        if (timeslineDateTakenDay != MediaCursorFactory.UNDEFINED) {
            where.append(" AND datetaken_day = " + timeslineDateTakenDay);
        }

        // The selection text and mainKeyWords must be built together: every "?" in the text needs
        // an entry at the same position in the argument array.
        Cursor cursor = cr.query(uri,
                RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE,
                where.toString(), mainKeyWords, sort_by);

        // The wrapper gets the same projection the query used, plus a parallel array of column
        // types, so its column indexes match the query's columns.
        return new RemoteMediaCursor(cursor,
                RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE,
                RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_COLTYPES);
    }

    /**
     * Returns one row per date group for the given servers, using the same server, protection and
     * offline filters as createRemoteTimelineCursor but no date filters and no row cap.
     */
    public static RemoteMediaCursor createRemoteTimelineGroupByCursor(Context context,
            String[] remoteServerIdList, boolean hideOffline,
            DialogManager.DialogItem sortCriteria) {
        Logger.d(TAG, "createRemoteTimeLineCursor called");
        RemoteMediaCursor remoteMediaCursor = null;

        // TIMELINE_NONE gives the ungrouped per-item timeline from the shorter overload, so the
        // caller gets plain rows in that case instead of group rows.
        if (sortCriteria == DialogManager.DialogItem.TIMELINE_NONE) {
            remoteMediaCursor = MediaCursorFactory.createRemoteTimelineCursor(context,
                    remoteServerIdList, hideOffline);
        } else {
            StringBuilder where = new StringBuilder();
            ContentResolver cr = context.getApplicationContext().getContentResolver();
            Uri uri = VisualMedia.REMOTE_CONTENT_URI;
            // Groups are ordered by year ascending; within a year, rows with a higher
            // remote_server_available come first. This sort text has no LIMIT.
            String sort_by = "datetaken_year asc, remote_server_available desc";
            String[] mainKeyWords = null;
            Logger.d(TAG, "remoteServerIdList:", remoteServerIdList);
            if (null != remoteServerIdList && remoteServerIdList.length > 0) {
                mainKeyWords = new String[remoteServerIdList.length];
                where.append("remote_server_id");
                where.append(" IS NOT NULL ");
                for (int i = 0; i < remoteServerIdList.length; i++) {
                    if (i == 0) {
                        where.append(" AND ( ");
                    } else {
                        where.append(" OR ");
                    }
                    where.append("remote_server_id");
                    where.append(" =? ");
                    mainKeyWords[i] = remoteServerIdList[i];
                    if (i == (remoteServerIdList.length - 1)) {
                        where.append(" )");
                    }
                }
            } else {
                where.append("remote_server_id");
                where.append(" IS NULL ");
            }
            where.append(" AND (");
            where.append("protect_status");
            where.append(" = 0)");

            if (hideOffline) {
                where.append(" AND (");
                where.append("remote_server_id");
                where.append(" IS NULL ");
                where.append(" OR (");
                where.append("remote_server_id");
                where.append(" IS NOT NULL ");
                where.append(" AND ");
                where.append("remote_server_available");
                where.append(" > 0 ))");
            }

            Logger.d(TAG, "creating group by cursor for ", sortCriteria);
            String groupBy = "datetaken_year, datetaken_month";
            // Year and month are always grouping columns. TIMELINE_WEEK gives "datetaken_year,
            // datetaken_month, datetaken_week", TIMELINE_DAY adds datetaken_day instead, and any
            // other non-NONE value groups by year and month only. sortCriteria must not be null:
            // the earlier identity check fails for null, and ordinal() then throws.
            if (sortCriteria.ordinal() == DialogManager.DialogItem.TIMELINE_WEEK.ordinal()) {
                groupBy += ", datetaken_week";
            } else if (sortCriteria.ordinal() == DialogManager.DialogItem.TIMELINE_DAY.ordinal()) {
                groupBy += ", datetaken_day";
            }

            // ContentResolver.query has no group-by argument, so the grouping columns go to the
            // provider as a group_by query parameter on the URI.
            uri = uri.buildUpon()
                    .appendQueryParameter("group_by", groupBy).build();
            // This uses the GROUP_BY projection and column types, which differ from the per-item
            // timeline columns, so callers must not read these rows as single media items.
            Cursor cursor = cr.query(
                    uri,
                    RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_GROUP_BY,
                    where.toString(), mainKeyWords, sort_by);
            remoteMediaCursor = new RemoteMediaCursor(
                    cursor,
                    RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_GROUP_BY,
                    RemoteTimelineMergeProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_COLTYPES_GROUP_BY);
        }

        return remoteMediaCursor;
    }

    /**
     * Looks up the rows for one remote file on one server, from the visual media view for images
     * and from the video view otherwise.
     */
    public static RemoteMediaCursor createRemoteMediaForServiceMode(Context context,
            boolean isImage, String serverId, String remoteFileId) {

        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        if (!isImage) {
            uri = Video.Media.REMOTE_CONTENT_URI;
        }

        // String.valueOf turns a null id into the text "null", so a null argument does not throw
        // but only matches rows storing that literal text. No sort order is passed, so the
        // provider's default order applies.
        final Cursor c = cr.query(uri,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                "remote_file_id =? AND remote_server_id =?",
                new String[] { String.valueOf(remoteFileId), String.valueOf(serverId) }, null);
        return new RemoteMediaCursor(c,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE_COLTYPES);
    }

    /**
     * The album id is part of the URI, so the selection only needs the protection clause. No
     * server or offline filtering is applied here, and the same 3800-row cap in the sort text is
     * used as in the timeline query.
     */
    public static RemoteMediaCursor createRemoteMediaForFolderCursor(Context context, long folderId) {
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = VisualMedia.Albums.Members.getContentUri(folderId);
        String sort_by = "datetaken ASC  LIMIT 3800";
        StringBuilder typeWhere = new StringBuilder();
        typeWhere.append("protect_status");
        typeWhere.append(" = 0");

        System.currentTimeMillis();
        final Cursor c = cr.query(uri,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                typeWhere.toString(), null, sort_by);
        return new RemoteMediaCursor(c,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE_COLTYPES);
    }

    /**
     * Returns media from the given servers, or local media when the list is empty, at one
     * location, or without a location when location is null. For ids {"a"} and location "X", the
     * arguments become ["a","X"].
     */
    public static RemoteMediaCursor createRemoteMediaForLocationCursor(Context context,
            String location, String[] remoteServerIdList, boolean hideOffline) {
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Logger.d(TAG, "createRemoteMediaForLocationCursor is called location=", location);
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        String sort_by = "datetaken ASC ";
        StringBuilder where = new StringBuilder();
        String[] mainKeyWords = null;
        if (null != remoteServerIdList && remoteServerIdList.length > 0) {
            mainKeyWords = new String[remoteServerIdList.length];
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            for (int i = 0; i < remoteServerIdList.length; i++) {
                if (i == 0) {
                    where.append(" AND ( ");
                } else {
                    where.append(" OR ");
                }
                where.append("remote_server_id");
                where.append(" =? ");
                mainKeyWords[i] = remoteServerIdList[i];
                if (i == (remoteServerIdList.length - 1)) {
                    where.append(" )");
                }
            }
        } else {
            where.append("remote_server_id");
            where.append(" IS NULL ");
        }
        where.append(" AND (");
        where.append("protect_status");
        where.append(" = 0)");

        if (hideOffline) {
            where.append(" AND (");
            where.append("remote_server_id");
            where.append(" IS NULL ");
            where.append(" OR (");
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            where.append(" AND ");
            where.append("remote_server_available");
            where.append(" > 0 ))");
        }

        // The location is bound as a LIKE pattern just as given, so without % or _ in it the
        // clause matches only that location text, under LIKE's case rules.
        if (location != null) {
            where.append(" AND ( ");
            where.append("location");
            where.append(" LIKE ?)");
            // The location pattern is bound after the server id arguments
            String[] args = new String[mainKeyWords == null ? 1 : mainKeyWords.length + 1];
            // With no server ids, args has length 1 and holds only the location, since the
            // local-only clause binds nothing.
            if (mainKeyWords != null) {
                System.arraycopy(mainKeyWords, 0, args, 0, mainKeyWords.length);
            }
            args[args.length - 1] = location;
            mainKeyWords = args;
        } else {
            where.append(" AND ( ");
            where.append("location");
            where.append(" IS NULL)");
        }

        final Cursor c = cr.query(uri,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                where.toString(), mainKeyWords, sort_by);
        // The count is only logged; the cursor's position is not moved before it is wrapped.
        if (c != null) {
            Logger.d(TAG, "Count = ", c.getCount());
        }
        return new RemoteMediaCursor(c,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE_COLTYPES);
    }
    
    /**
     * Wraps an in-memory list as a cursor, each leaf with its media row's values, and reuses the
     * timeline projection and column types, so callers can consume it the same way as a queried
     * timeline.
     */
    public static RemoteMediaCursor createRemoteMediaForCombinedAggregateList(Context context, List<ZumoCombinedAggregate> listData) {
        // No provider query runs here: the cursor reads its rows from listData, so the result
        // reflects the list as it is when read.
        Cursor c = new CombinedAggregateListCursor(context, listData);
        return new RemoteMediaCursor(c,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE,
                RemoteTimelineProjection.PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE_COLTYPES);
    }

    /**
     * Returns every protected-status-0 image row that has coordinates, with no server or offline
     * filter. Each row is a separate item, not grouped by location.
     */
    public static RemoteLocationCursor createRemoteLocationCursorForMapView(Context context) {
        Logger.d(TAG, "createRemoteLocationCursorForMapView called");
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = Images.Media.REMOTE_CONTENT_URI;

        StringBuilder typeWhere = new StringBuilder();

        // Rows whose latitude or longitude equals "0.0" are dropped, so pins are only made for
        // rows with both coordinates set to some other value.
        typeWhere.append("latitude");
        typeWhere.append(" != \"0.0\" ");
        typeWhere.append("AND ");
        typeWhere.append("longitude");
        typeWhere.append(" != \"0.0\" ");

        typeWhere.append(" AND (");
        typeWhere.append("protect_status");
        typeWhere.append(" = 0)");

        final Cursor c = cr
                .query(uri,
                        RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                        typeWhere.toString(), null, null);

        // moveToFirst moves the cursor to its first row before it is wrapped, and the count is
        // logged only when that move succeeds, which means the result is not empty.
        if (null != c && c.moveToFirst()) {
            Logger.d(TAG, "Count =", c.getCount());
        }

        return new RemoteLocationCursor(
                c,
                RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES);
    }

    /**
     * Same coordinate filter as the overload above, but over the visual media view, with the
     * shared server and offline clauses, and sorted by location so that items at the same location
     * are adjacent.
     */
    public static RemoteLocationCursor createRemoteLocationCursorForMapView(Context context,
            String[] remoteServerIdList, boolean hideOffline) {
        Logger.d(TAG, "createRemoteLocationCursorForMapView called");
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        StringBuilder where = new StringBuilder();
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        where.append("latitude").append(" != \"0.0\" AND ")
                .append("longitude").append(" != \"0.0\" AND ");

        // The coordinate text already ends in " AND ", so the server clause that follows is
        // appended without a connector of its own.
        String[] mainKeyWords = null;
        Logger.d(TAG, "remoteServerIdList:", remoteServerIdList);
        if (null != remoteServerIdList && remoteServerIdList.length > 0) {
            mainKeyWords = new String[remoteServerIdList.length];
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            for (int i = 0; i < remoteServerIdList.length; i++) {
                if (i == 0) {
                    where.append(" AND (");
                } else {
                    where.append(" OR ");
                }
                where.append("remote_server_id");
                where.append(" =? ");
                mainKeyWords[i] = remoteServerIdList[i];
                if (i == (remoteServerIdList.length - 1)) {
                    where.append(" )");
                }
            }
        } else {
            where.append("remote_server_id");
            where.append(" IS NULL ");
        }
        where.append(" AND (");
        where.append("protect_status");
        where.append(" = 0)");
        if (hideOffline) {
            where.append(" AND (");
            where.append("remote_server_id");
            where.append(" IS NULL ");
            where.append(" OR (");
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            where.append(" AND ");
            where.append("remote_server_available");
            where.append(" > 0 ))");
        }

        final Cursor c = cr
                .query(uri,
                        RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                        where.toString(), mainKeyWords, "location ASC ");

        // As in the overload above, a non-empty result is handed to the wrapper already positioned
        // on its first row.
        if (null != c && c.moveToFirst()) {
            Logger.d(TAG, "Count =", c.getCount());
        }

        return new RemoteLocationCursor(
                c,
                RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES);
    }

    /**
     * Like the server-filtered map view query, with an added clause that keeps only the row whose
     * _id equals id, so the map can show a single pin for that item.
     */
    public static RemoteLocationCursor createRemoteLocCursorForSinglePinMapView(Context context,
            String[] remoteServerIdList, boolean hideOffline, long id) {
        Logger.d(TAG, "createRemoteLocCursorForSinglePinMapView called");
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        StringBuilder where = new StringBuilder();
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        where.append("_id").append(" == ").append(id).append(" AND ")
                .append("latitude").append(" != \"0.0\" AND ")
                .append("longitude").append(" != \"0.0\" AND ");

        // The row id is appended as a literal, and only server ids are placeholders, so
        // mainKeyWords still lines up with every "?".
        String[] mainKeyWords = null;
        Logger.d(TAG, "remoteServerIdList:", remoteServerIdList);
        if (null != remoteServerIdList && remoteServerIdList.length > 0) {
            mainKeyWords = new String[remoteServerIdList.length];
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            for (int i = 0; i < remoteServerIdList.length; i++) {
                if (i == 0) {
                    where.append(" AND (");
                } else {
                    where.append(" OR ");
                }
                where.append("remote_server_id");
                where.append(" =? ");
                mainKeyWords[i] = remoteServerIdList[i];
                if (i == (remoteServerIdList.length - 1)) {
                    where.append(" )");
                }
            }
        } else {
            where.append("remote_server_id");
            where.append(" IS NULL ");
        }
        where.append(" AND (");
        where.append("protect_status");
        where.append(" = 0)");
        if (hideOffline) {
            where.append(" AND (");
            where.append("remote_server_id");
            where.append(" IS NULL ");
            where.append(" OR (");
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            where.append(" AND ");
            where.append("remote_server_available");
            where.append(" > 0 ))");
        }

        final Cursor c = cr
                .query(uri,
                        RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                        where.toString(), mainKeyWords, "location ASC ");

        // The cursor is moved to its first row before wrapping, as in the other map view queries.
        if (null != c && c.moveToFirst()) {
            Logger.d(TAG, "Count =", c.getCount());
        }

        return new RemoteLocationCursor(
                c,
                RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                RemoteLocationProjectionMapView.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES);
    }

    /**
     * Returns one row per distinct non-null location over image rows with protect_status 0. No
     * server or offline filter is applied.
     */
    public static RemoteLocationCursor createRemoteLocationCursor(Context context) {
        Logger.d(TAG, "createRemoteLocationCursor called");
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        StringBuilder where = new StringBuilder();
        where.append("location");
        where.append(" IS NOT NULL ");
        where.append(" AND (");
        where.append("protect_status");
        where.append(" = 0)");

        // group_by=location on the URI makes the provider return one row per location instead of
        // one per image.
        Uri uri = Images.Media.REMOTE_CONTENT_URI;
        uri = uri
                .buildUpon()
                .appendQueryParameter("group_by", "location").build();
        Logger.d(TAG, "uri =", uri);

        String sort_by = "location ASC";

        final Cursor c = cr.query(uri,
                RemoteLocationProjection.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                where.toString(), null, sort_by);

        if (null != c && c.moveToFirst()) {
            Logger.d(TAG, "Count =", c.getCount());
        }

        return new RemoteLocationCursor(c,
                RemoteLocationProjection.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                RemoteLocationProjection.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES);
    }

    /**
     * Returns one row per known location for the given servers, or for local rows when the list is
     * empty, using the shared protection and offline clauses; rows without a location are
     * excluded.
     */
    public static RemoteLocationCursor createRemoteLocationCursor(Context context,
            String[] remoteServerIdList, boolean hideOffline) {
        Logger.d(TAG, "createRemoteLocationCursor called");
        StringBuilder where = new StringBuilder();
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        // The grouping is set on the URI before the selection is built, so the same grouped URI is
        // used by the query below.
        uri = uri
                .buildUpon()
                .appendQueryParameter("group_by", "location").build();
        Logger.d(TAG, "uri =", uri);

        String sort_by = "location ASC";
        String[] mainKeyWords = null;
        Logger.d(TAG, "remoteServerIdList:", remoteServerIdList);
        if (null != remoteServerIdList && remoteServerIdList.length > 0) {
            mainKeyWords = new String[remoteServerIdList.length];
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            for (int i = 0; i < remoteServerIdList.length; i++) {
                if (i == 0) {
                    where.append(" AND (");
                } else {
                    where.append(" OR ");
                }
                where.append("remote_server_id");
                where.append(" =? ");
                mainKeyWords[i] = remoteServerIdList[i];
                if (i == (remoteServerIdList.length - 1)) {
                    where.append(" )");
                }
            }
        } else {
            where.append("remote_server_id");
            where.append(" IS NULL ");
        }
        where.append(" AND (");
        where.append("protect_status");
        where.append(" = 0)");
        if (hideOffline) {
            where.append(" AND (");
            where.append("remote_server_id");
            where.append(" IS NULL ");
            where.append(" OR (");
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            where.append(" AND ");
            where.append("remote_server_available");
            where.append(" > 0 ))");
        }

        // Collect unknown locations
        StringBuilder whereNew = new StringBuilder(where.toString());
        whereNew.append(" AND (");
        whereNew.append("location");
        whereNew.append(" IS NULL )");

        where.append(" AND (");
        where.append("location");
        where.append(" IS NOT NULL )");
        Logger.d(TAG, "where =", where.toString());

        // Only the selection in where, which requires a non-null location, is sent here; rows with
        // no location do not reach this cursor.
        final Cursor knownLocationCursor = cr.query(uri,
                RemoteLocationProjection.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                where.toString(), mainKeyWords, sort_by);
        
        if (null != knownLocationCursor) {
            Logger.d(TAG, "Count =", knownLocationCursor.getCount());
        }

        return new RemoteLocationCursor(knownLocationCursor,
                RemoteLocationProjection.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE,
                RemoteLocationProjection.PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES);
    }

    /**
     * Return a Cursor of remote media grouped by bucket, sorted by bucket name
     * 
     * @param context
     * @return
     */
    public static RemoteFolderCursor createRemoteFolderCursor(Context context) {
        Logger.d(TAG, "createRemoteFolderCursor called");
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = VisualMedia.REMOTE_CONTENT_URI;
        // group_by=bucket_id gives one row per bucket; the rows are then sorted by
        // bucket_display_name, ascending.
        uri = uri.buildUpon()
                .appendQueryParameter("group_by", "bucket_id")
                .build();
        
        String sort_by = "bucket_display_name ASC";

        // No selection is passed, so every row in the remote visual media view is grouped,
        // whatever its server, availability or protection status.
        final Cursor cursor = cr.query(uri,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE, null, null,
                sort_by);
        return new RemoteFolderCursor(cursor,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE_COLTYPES);
    }

    /**
     * Lists albums for the given servers, or local albums when the list is empty, in sortOrder,
     * which is any ORDER BY text such as REMOTE_FOLDER_FILTER_DATE; null falls back to
     * REMOTE_FOLDER_FILTER_A_Z.
     */
    public static RemoteFolderCursor createRemoteFolderCursor(Context context,
            String[] remoteServerIdList, String sortOrder, boolean hideOffline) {

        Logger.d(TAG, "createRemoteFolderCursor called");

        StringBuilder where = new StringBuilder();
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        Uri uri = VisualMedia.Albums.REMOTE_CONTENT_URI;
        if (null == sortOrder) {
            sortOrder = REMOTE_FOLDER_FILTER_A_Z;
        }
        String[] mainKeyWords = null;
        Logger.d(TAG, "remoteServerIdList:" + remoteServerIdList);
        if (null != remoteServerIdList && remoteServerIdList.length > 0) {
            mainKeyWords = new String[remoteServerIdList.length];
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            for (int i = 0; i < remoteServerIdList.length; i++) {
                if (i == 0) {
                    where.append(" AND (");
                } else {
                    where.append(" OR ");
                }
                where.append("remote_server_id");
                where.append(" =? ");
                mainKeyWords[i] = remoteServerIdList[i];
                if (i == (remoteServerIdList.length - 1)) {
                    where.append(" )");
                }
            }
        } else {
            where.append("remote_server_id");
            where.append(" IS NULL ");
        }
        // The offline clause is appended straight after the server clause, since this query adds
        // no protection clause between them.
        if (hideOffline) {
            where.append(" AND (");
            where.append("remote_server_id");
            where.append(" IS NULL ");
            where.append(" OR (");
            where.append("remote_server_id");
            where.append(" IS NOT NULL ");
            where.append(" AND ");
            where.append("remote_server_available");
            where.append(" > 0 ))");
        }
        Logger.e(TAG, "where is =", where.toString());
        // sortOrder reaches the provider unchanged, so a caller-built string must be a valid ORDER
        // BY for the album columns.
        final Cursor cursor = cr.query(uri,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE,
                where.toString(), mainKeyWords, sortOrder);

        if (null != cursor) {
            Logger.e(TAG, "cursor is created count =", cursor.getCount());
        }

        return new RemoteFolderCursor(cursor,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE,
                RemoteFolderProjection.PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE_COLTYPES);
    }
}
