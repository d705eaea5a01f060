/*
 * Serves a gallery cache database through a content provider: the constant SQL strings define
 * seven tables, three views, indexes and four album-cover triggers, and URI_MATCHER maps each
 * content URI to an integer code. bootstrapDatabase builds the whole schema and then signals that
 * online provider data was cleared, while upgradeDatabase either patches an existing schema or
 * drops everything and rebuilds it through bootstrapDatabase. The superclass calls the insert,
 * query, update and delete methods, and each one runs URI_MATCHER.match again to pick a table,
 * view or join. For URIs ending in a row id, that id is folded into the caller's selection as
 * _id=N.
 */
package com.motorola.cgallery.myalbums;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.GalleryService;
import com.motorola.cmp.util.database.DatabaseContentProvider;
import com.motorola.cmp.util.database.SqlWhereHelpers;

public class GalleryProvider extends DatabaseContentProvider {

	// database file name and version
	private static final String TAG = "GalleryProvider";
	/**
	 * Must stay above every threshold tested in upgradeDatabase (15, 7 and 5). A schema change
	 * needs this number raised together with a new branch there, or existing installs keep the old
	 * schema.
	 */
	private static final int DATABASE_VERSION = 15;
	/**
	 * Passed to the superclass constructor together with DATABASE_VERSION.
	 */
	private static final String DATABASE_NAME = "ProviderCache";

	private static final String MEDIA_DROP_STATEMENT = "drop table if exists media;";
	/**
	 * media_name, mime_type and created_time have no default, so an insert that omits them fails
	 * and insertInternal returns null. provider_media_id is the key that tags and the album view
	 * join on.
	 */
	private static final String MEDIA_CREATE_STATEMENT = "create table if not exists media(_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT NOT NULL, provider_user_id TEXT NOT NULL, provider_album_id TEXT NOT NULL, provider_media_id TEXT NOT NULL, blur_media_id TEXT, provider_media_large_url TEXT, provider_media_small_url TEXT, title TEXT, description TEXT, author TEXT, caption TEXT, sdcard_id TEXT, local_media_id TEXT, media_name TEXT NOT NULL, mime_type TEXT NOT NULL, created_time INTEGER  NOT NULL, modified_time INTEGER NOT NULL DEFAULT 0, accessed_time INTEGER NOT NULL DEFAULT 0, tag_fetched INTEGER NOT NULL DEFAULT 0);";

	private static final String ALBUM_DROP_STATEMENT = "drop table if exists albums;";
	/**
	 * downloaded_time is NOT NULL with no default, so album inserts must supply it.
	 * local_album_cover_id and album_cover_provider_id are overwritten by the album triggers after
	 * every insert or update, so values written to them directly do not last.
	 */
	private static final String ALBUM_CREATE_STATEMENT = "create table if not exists albums(_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT NOT NULL, provider_user_id TEXT NOT NULL, provider_album_id TEXT NOT NULL, blur_album_id TEXT, provider_album_url TEXT, sdcard_id TEXT, local_album_id TEXT, album_name TEXT NOT NULL, title TEXT, description TEXT, author TEXT, caption TEXT, number_of_media INTEGER, latest_picture TEXT, created_time INTEGER  NOT NULL, modified_time INTEGER, accessed_time INTEGER, location TEXT, local_album_cover_id TEXT, album_cover_provider_id TEXT, downloaded_time INTEGER  NOT NULL, media_fetched INTEGER NOT NULL DEFAULT 0);";

	private static final String COMMENT_DROP_STATEMENT = "drop table if exists comments;";
	/**
	 * provider_comment_id is UNIQUE, so inserting a comment whose id is already stored makes
	 * db.insert return -1, and insertInternal then returns null.
	 */
	private static final String COMMENT_CREATE_STATEMENT = "create table if not exists comments(_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT NOT NULL, provider_user_id TEXT NOT NULL, provider_album_id TEXT, provider_media_id TEXT, provider_comment_id TEXT NOT NULL UNIQUE, sdcard_id TEXT, local_media_id TEXT, local_comment_id TEXT, comment_text TEXT NOT NULL, comment_author TEXT, comment_author_photo TEXT, provider_friend_id TEXT, created_time INTEGER  NOT NULL, modified_time INTEGER, accessed_time INTEGER);";

	private static final String FA_DROP_STATEMENT = "drop table if exists fetch_analytics;";
	private static final String FA_CREATE_STATEMENT = "create table if not exists fetch_analytics(_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, provider TEXT NOT NULL, provider_user_id TEXT NOT NULL, provider_album_id TEXT, provider_media_id TEXT, count INTEGER, fetch_time INTEGER NOT NULL, created_time INTEGER  NOT NULL);";

	private static final String ACCOUNT_DROP_STATEMENT = "drop table if exists accounts;";
	private static final String ACCOUNT_CREATE_STATEMENT = "create table if not exists accounts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, account_type TEXT NOT NULL);";

	private static final String RATING_DROP_STATEMENT = "drop table if exists ratings;";
	/**
	 * As with comments, provider_rating_id is UNIQUE, so a repeated rating insert yields a null
	 * URI.
	 */
	private static final String RATING_CREATE_STATEMENT = "create table if not exists ratings(_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT NOT NULL, provider_user_id TEXT NOT NULL, provider_album_id TEXT, provider_media_id TEXT NOT NULL, rating_author TEXT, provider_rating_id TEXT NOT NULL UNIQUE, sdcard_id TEXT, local_media_id TEXT, rating_text TEXT NOT NULL, created_time INTEGER  NOT NULL, modified_time INTEGER, accessed_time INTEGER);";

	private static final String TAG_DROP_STATEMENT = "drop table if exists tags;";
	/**
	 * provider_media_id is required and is the column both tag joins match against
	 * media.provider_media_id.
	 */
	private static final String TAG_CREATE_STATEMENT = "create table if not exists tags(_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT NOT NULL, provider_user_id TEXT NOT NULL, provider_album_id TEXT, provider_media_id TEXT NOT NULL, provider_tag_id TEXT, sdcard_id TEXT, local_media_id TEXT, local_tag_id TEXT, name TEXT, type TEXT, place TEXT, latitude TEXT, longitude TEXT, friend_provider_user_id TEXT, location_x1 INTEGER, location_y1 INTEGER, location_x2 INTEGER, location_y2 INTEGER, created_time INTEGER  NOT NULL, modified_time INTEGER, accessed_time INTEGER);";

	private static final String ALBUM_VIEW_DROP_STATEMENT = "DROP VIEW if exists OnlineAlbumView;";
	/**
	 * LEFT OUTER JOIN keeps albums that have no media, with NULL media columns. An album with
	 * three media yields three rows, which is why album queries group by _id.
	 */
	private static final String ALBUM_VIEW_CREATE_STATEMENT = "CREATE VIEW OnlineAlbumView AS SELECT * from albums LEFT OUTER JOIN  media ON media.provider_album_id = albums.provider_album_id";
	
	
	private static final String TIMELINE_DROP_STATEMENT = "DROP VIEW if exists TimelineMedia;";
	/**
	 * Collapses media sharing a local_media_id into one row and joins their provider columns with
	 * commas. For example, two rows with local_media_id 7 from providers p1 and p2 give a single
	 * row with provider "p1,p2" (order not guaranteed). Rows without a local_media_id pass through
	 * one per row, and UNION also removes exact duplicate rows.
	 */
	private static final String TIMELINE_VIEW_CREATE_STATEMENT = "CREATE VIEW TimelineMedia AS SELECT group_concat(provider_media_id) AS provider_media_id, group_concat(provider) AS provider, group_concat(provider_user_id) AS provider_user_id, group_concat(provider_album_id) AS provider_album_id, mime_type,created_time, group_concat(modified_time) AS modified_time, group_concat(provider_media_large_url) AS provider_media_large_url, group_concat(provider_media_small_url) AS provider_media_small_url, description, title, caption, group_concat(accessed_time) AS accessed_time, local_media_id, _id FROM media WHERE local_media_id IS NOT NULL GROUP BY local_media_id UNION SELECT provider_media_id, provider, provider_user_id, provider_album_id, mime_type,created_time, modified_time, provider_media_large_url, provider_media_small_url, description, title, caption, accessed_time, local_media_id, _id FROM media WHERE local_media_id IS  NULL; ";
	
	/**
	 * Does for albums what TimelineMedia does for media: rows sharing a local_album_id become one
	 * row with comma-joined provider, user and album ids, and albums with no local_album_id appear
	 * individually.
	 */
	private static final String ALBUM_GROUP_CREATE_STATEMENT = "CREATE VIEW AlbumGroup AS SELECT local_album_id, group_concat(provider_user_id) AS provider_user_id, group_concat(provider) AS provider,album_cover_provider_id,album_name,local_album_cover_id,number_of_media,provider_album_url,caption,description,title,location, group_concat(provider_album_id) AS provider_album_id,created_time,_id FROM albums WHERE local_album_id IS NOT NULL GROUP BY local_album_id UNION SELECT local_album_id,provider_user_id,provider,album_cover_provider_id,album_name,local_album_cover_id,number_of_media,provider_album_url,caption,description,title,location,provider_album_id,created_time,_id FROM albums WHERE local_album_id IS NULL";
	
	// indexes
	private static final String CREATE_INDEX[] = {					
			"CREATE INDEX mediaLocalMediaIdIndex ON media (local_media_id);",
			"CREATE INDEX tagsNameIndex ON tags (name);",
			"CREATE INDEX mediaMediaIdiIndex ON media (provider_media_id);",
			"CREATE INDEX tagsMediaIdIndex ON tags (provider_media_id);",
			"CREATE INDEX tagsUserIdIndex ON tags (provider_user_id);",
			"CREATE INDEX tagsProviderIndex ON tags (provider);"
	};
	
	//triggers for cover updation
	
	private static final String ALBUM_CREATE_TRIGGER_ONINSERT = "CREATE TRIGGER _album_cover_update_insert AFTER INSERT ON albums "
			+ "BEGIN "
			+ " UPDATE albums SET local_album_cover_id= (SELECT local_media_id FROM media WHERE provider_media_small_url= new.provider_album_url LIMIT 1) WHERE _id = new._id"
			+ "; "
			+ "END;";
	
	/**
	 * The cover is chosen by matching the album's provider_album_url against
	 * media.provider_media_small_url; LIMIT 1 takes one match, and if there is none the column
	 * becomes NULL. Under SQLite's default of recursive triggers off, this trigger's own UPDATE
	 * does not fire it again.
	 */
	private static final String ALBUM_CREATE_TRIGGER_ONUPDATE = "CREATE TRIGGER _album_cover_update_update AFTER UPDATE ON albums "
			+ "BEGIN "
			+ " UPDATE albums SET local_album_cover_id= (SELECT local_media_id FROM media WHERE provider_media_small_url= new.provider_album_url LIMIT 1) WHERE _id = new._id"
			+ "; " + "END;";
	/**
	 * The same lookup as the local cover triggers, but it stores the matched media's
	 * provider_media_id, so both cover columns come from the same URL match.
	 */
	private static final String ALBUM_CREATE_TRIGGER_ONINSERT_PROVIDER_ALBUM_COVER = "CREATE TRIGGER _album_provider_cover_update_insert AFTER INSERT ON albums "
			+ "BEGIN "
			+ " UPDATE albums SET album_cover_provider_id= (SELECT provider_media_id FROM media WHERE provider_media_small_url= new.provider_album_url LIMIT 1) WHERE _id = new._id"
			+ "; "
			+ "END;";
	private static final String ALBUM_CREATE_TRIGGER_ONUPDATE_PROVIDER_ALBUM_COVER = "CREATE TRIGGER _album_provider_cover_update_update AFTER UPDATE ON albums "
			+ "BEGIN "
			+ " UPDATE albums SET album_cover_provider_id= (SELECT provider_media_id FROM media WHERE provider_media_small_url= new.provider_album_url LIMIT 1) WHERE _id = new._id"
			+ "; " + "END;";
	
	
	 
	 
	/**
	 * Match codes returned by URI_MATCHER. Each must be distinct, since the switch statements use
	 * them as case labels.
	 */
	private static final int MEDIA = 1;
	private static final int MEDIA_ID = 2;
	private static final int TIMELINE_MEDIA = 16;
	private static final int ALBUM_GROUP = 17;
	private static final int MEDIA_BY_TAG = 3;
	/**
	 * Inner join, so media without any tag row are left out of by-tag queries, and a media with
	 * several tags appears once per tag until grouped.
	 */
	private static final String MEDIA_TAG_JOIN = "media inner join tags on (media.provider_media_id=tags.provider_media_id)";
	private static final int ALBUM = 4;
	private static final int ALBUM_ID = 5;
	private static final String ALBUM_VIEW = "OnlineAlbumView";
	private static final String TIMELINE_MEDIA_VIEW = "TimelineMedia";
	private static final String ALBUM_GROUP_VIEW = "AlbumGroup";
	private static final int FETCH_ANALYTICS = 6;
	private static final int FETCH_ANALYTICS_ID = 7;
	private static final int COMMENT = 8;
	private static final int COMMENT_ID = 9;
	private static final int TAGS = 10;
	private static final int TAGS_ID = 11;
	private static final int TAGS_FILTER = 12;
	private static final int RATING = 13;
	private static final int RATING_ID = 14;
	private static final int TAGS_MEDIA_JOIN = 15;

	private static final String TAG_MEDIA_JOIN = "tags inner join media on (tags.provider_media_id=media.provider_media_id)";

	private static final int ACCOUNT = 18;
	private static final int ACCOUNT_ID = 19;

	/**
	 * Built once in an instance initializer of an anonymous subclass. Unmatched URIs return
	 * NO_MATCH, which lands in the default branches below.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH) {
		{
			// The two view URIs have one path segment and no id form, so they are query-only in
			// practice.
			addURI("com.motorola.blur.gallery", ALBUM_GROUP_VIEW, ALBUM_GROUP);
			addURI("com.motorola.blur.gallery", TIMELINE_MEDIA_VIEW, TIMELINE_MEDIA);
			// match of a media uri
			addURI("com.motorola.blur.gallery", "media", MEDIA);
			// "#" matches only a numeric segment, so media/abc matches nothing, while media/42
			// gives MEDIA_ID.
			addURI("com.motorola.blur.gallery", "media"
					+ "/#", MEDIA_ID);
			// "*" matches any single segment. queryInternal uses that segment as the GROUP BY
			// column, not as a value to filter on.
			addURI("com.motorola.blur.gallery", "media"
					+ "/tag/*", MEDIA_BY_TAG);
			addURI("com.motorola.blur.gallery", "albums", ALBUM);
			addURI("com.motorola.blur.gallery", "albums" + "/#",
					ALBUM_ID);
			addURI("com.motorola.blur.gallery", "fetch_analytics", FETCH_ANALYTICS);
			addURI("com.motorola.blur.gallery", "fetch_analytics" + "/#", FETCH_ANALYTICS_ID);
			addURI("com.motorola.blur.gallery", "comments", COMMENT);
			addURI("com.motorola.blur.gallery", "comments" + "/#", COMMENT_ID);
			addURI("com.motorola.blur.gallery", "accounts", ACCOUNT);
			addURI("com.motorola.blur.gallery", "accounts" + "/#", ACCOUNT_ID);
			addURI("com.motorola.blur.gallery", "tags", TAGS);
			addURI("com.motorola.blur.gallery", "tags" + "/#",
					TAGS_ID);
			// The trailing segment is again taken as a GROUP BY column for queries.
			addURI("com.motorola.blur.gallery", "tags" + "/filter/*",
					TAGS_FILTER);
			addURI("com.motorola.blur.gallery", "tags" + "/media/*",
					TAGS_MEDIA_JOIN);

			addURI("com.motorola.blur.gallery", "ratings",
					RATING);

			addURI("com.motorola.blur.gallery", "ratings",
					RATING);
			addURI("com.motorola.blur.gallery", "ratings" + "/#",
					RATING_ID);
		}
	};

    /**
     * Hands the file name and schema version to DatabaseContentProvider, which passes the version
     * to upgradeDatabase as newVersion.
     */
    public GalleryProvider() {
        super(DATABASE_NAME, DATABASE_VERSION);
    }

	/**
	 * Tables are created first, then views, indexes and triggers, so each trigger is created after
	 * the albums table it is attached to. Any exception is logged and rethrown, so the
	 * notifications below run only after the whole schema was built.
	 */
	@Override
	public void bootstrapDatabase(SQLiteDatabase db) {

		Logger.i(TAG, "Creating new database");
		try {
			db.execSQL(ALBUM_CREATE_STATEMENT);
			db.execSQL(MEDIA_CREATE_STATEMENT);
			db.execSQL(TAG_CREATE_STATEMENT);
			db.execSQL(COMMENT_CREATE_STATEMENT);
			db.execSQL(ACCOUNT_CREATE_STATEMENT);
			db.execSQL(RATING_CREATE_STATEMENT);
			db.execSQL(FA_CREATE_STATEMENT);
			db.execSQL(ALBUM_VIEW_CREATE_STATEMENT);
			db.execSQL(TIMELINE_VIEW_CREATE_STATEMENT);
			db.execSQL(ALBUM_GROUP_CREATE_STATEMENT);
			
			// These indexes back the columns used by the media/tag joins and the local_media_id
			// grouping in TimelineMedia.
			for(String stmt: CREATE_INDEX) {
				db.execSQL(stmt);
			}
			
			//trigger
			db.execSQL(ALBUM_CREATE_TRIGGER_ONINSERT);
			db.execSQL(ALBUM_CREATE_TRIGGER_ONUPDATE);
			
			db.execSQL(ALBUM_CREATE_TRIGGER_ONINSERT_PROVIDER_ALBUM_COVER);
			db.execSQL(ALBUM_CREATE_TRIGGER_ONUPDATE_PROVIDER_ALBUM_COVER);

	        
	        
		} catch (Exception e) {
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "Exception bootstrapping ", e);
			}
			// Rethrowing lets the failure reach the superclass instead of leaving a half-built
			// schema reported as success.
			throw e;
		}
		
		// Notify that the online provider data was cleared
		ProviderUtils.onlineProvidersCleared(this.getContext());

		
		// The explicit class makes this intent start only GalleryService, carrying the
		// accounts-changed action. Without a Context the service is not started and a message is
		// logged.
		if (this.getContext() != null) {
			Intent i = new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED");
			i.setClass(this.getContext(), GalleryService.class);
			this.getContext().startService(i);
		} else {
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "Cannot Start GalleryService because Context is null");
			}
		}

	}

	/**
	 * Steps are applied by comparing oldVersion with fixed thresholds, so several can run for one
	 * upgrade. Returns false when the data was dropped and rebuilt through bootstrapDatabase, and
	 * true otherwise.
	 */
	@Override
	public boolean upgradeDatabase(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		boolean attemptBootstrapping = true;

		// Uses "if not exists", so it is harmless for old schemas that already have the accounts
		// table. For versions below 5 it is dropped and recreated anyway.
		if (oldVersion < 15) {
			db.execSQL(ACCOUNT_CREATE_STATEMENT);
		}

		// Rebuilds TimelineMedia from the current definition. For versions below 5 the view is
		// dropped again just below and recreated by bootstrapDatabase.
		if (oldVersion < 7) {
			db.execSQL(TIMELINE_DROP_STATEMENT);
			db.execSQL(TIMELINE_VIEW_CREATE_STATEMENT);
		}

		// Every table and view is dropped, so all cached rows are lost. bootstrapDatabase then
		// recreates the schema and also sends the cleared notification and the service start.
		if (oldVersion < 5) {
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.e(TAG, "Upgrading database from version ", oldVersion,
						" to ", newVersion,
						", which will destroy all old data");
			}

			// remove tables
			db.execSQL(ALBUM_DROP_STATEMENT);
			db.execSQL(MEDIA_DROP_STATEMENT);
			db.execSQL(TAG_DROP_STATEMENT);
			db.execSQL(COMMENT_DROP_STATEMENT);
			db.execSQL(ACCOUNT_DROP_STATEMENT);
			db.execSQL(RATING_DROP_STATEMENT);
			db.execSQL(FA_DROP_STATEMENT);

			// remove views, they are recreated by bootstrapping
			db.execSQL(ALBUM_VIEW_DROP_STATEMENT);
			db.execSQL(TIMELINE_DROP_STATEMENT);
			db.execSQL("DROP VIEW if exists " + ALBUM_GROUP_VIEW + ";");

			// create new tables
			bootstrapDatabase(db);
		} else {
			// Only a version-5 schema gets OnlineAlbumView rebuilt. Versions 6 to 14 keep their
			// existing album view, AlbumGroup, indexes and triggers.
			if (oldVersion == 5) {
				db.execSQL(ALBUM_VIEW_DROP_STATEMENT);
				db.execSQL(ALBUM_VIEW_CREATE_STATEMENT);
			}
			attemptBootstrapping = false;
		}

		// Example: oldVersion 3 sets no flag change and returns false, while oldVersion 6 clears
		// attemptBootstrapping and returns true.
		return !attemptBootstrapping;
	}

	@Override
	protected int deleteInternal(SQLiteDatabase db, Uri uri, String selection,
			String[] selectionArgs) {
		String table = null;
		String cSelection = selection;
		// Any two-segment path is read as table/id, and its last segment becomes _id=N in front of
		// the caller's selection. For example, comments/12 with selection "provider=?" deletes
		// only row 12 of that provider.
		if (uri.getPathSegments().size() == 2) { // <table>/<id>
			cSelection = SqlWhereHelpers.buildExpression("_id" + "=" + ContentUris.parseId(uri), selection);
		}
		switch (URI_MATCHER.match(uri)) {
		case MEDIA:
		case MEDIA_ID:
		case MEDIA_BY_TAG:
			table = "media";
			break;
		case ALBUM:
		case ALBUM_ID:
			table = "albums";
			break;
		case FETCH_ANALYTICS:
		case FETCH_ANALYTICS_ID:
			table = "fetch_analytics";
			break;
		case COMMENT:
		case COMMENT_ID:
			table = "comments";
			break;
		case TAGS:
		case TAGS_ID:
		case TAGS_FILTER:
			table = "tags";
			break;
		case RATING:
		case RATING_ID:
			table = "ratings";
			break;
		case TAGS_MEDIA_JOIN:
			table = "tags";
			break;
		case ACCOUNT:
		case ACCOUNT_ID:
			table = "accounts";
			break;
		default:
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.w(TAG, "No match for ", uri);
			}
			break;
		}
		// Returns the row count reported by SQLiteDatabase.delete.
		return db.delete(table, cSelection, selectionArgs);
	}

	/**
	 * Only collection URIs name a table here, and id, filter and join URIs fall to the default
	 * branch. The superclass receives the new row's URI, for example albums becoming albums/42.
	 */
	@Override
	protected Uri insertInternal(SQLiteDatabase db, Uri uri,
			ContentValues values) {

		long rowId;
		String table = null;
		// SQLiteDatabase.insert uses this column to insert an explicit NULL when values is empty.
		// Most of these columns are NOT NULL, so such an insert fails.
		String nullColumnHack = null;
		switch (URI_MATCHER.match(uri)) {
		case MEDIA:
			table = "media";
			nullColumnHack = "description";
			break;
		case ALBUM:
			table = "albums";
			nullColumnHack = "description";
			break;
		case FETCH_ANALYTICS:
			table = "fetch_analytics";
			nullColumnHack = "provider_user_id";
			break;
		case COMMENT:
			table = "comments";
			nullColumnHack = "comment_text";
			break;
		case TAGS:
			table = "tags";
			nullColumnHack = "name";
			break;
		case RATING:
			table = "ratings";
			nullColumnHack = "rating_text";
			break;
		case ACCOUNT:
			table = "accounts";
			nullColumnHack = "account_name";
			break;
		default:
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.w(TAG, "No match for ", uri);
			}
			break;
		}
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.e(TAG, "Inserting to the table values=", values.toString());
		}
		// For albums, the AFTER INSERT triggers run as part of this insert and fill in the cover
		// columns.
		rowId = db.insert(table, nullColumnHack, values);
		// db.insert returns -1 on failure, such as a UNIQUE or NOT NULL violation, and that case
		// yields null.
		if (rowId > 0) {
			Uri 
			match = ContentUris.withAppendedId(uri, rowId);
			return match;
		}

		return null;
	}

	/**
	 * Resolves the URI to a table, view or join expression and runs it through SQLiteQueryBuilder.
	 * GROUP BY may come from the URI, and no HAVING clause is used.
	 */
	@Override
	protected Cursor
	queryInternal(SQLiteDatabase db, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		String cSelection = selection;
		int query = URI_MATCHER.match(uri);
		// Only id URIs add _id=N. Joins and views receive the caller's selection unchanged.
		switch (query) {
		case MEDIA_ID:
		case ALBUM_ID:
		case FETCH_ANALYTICS_ID:
		case COMMENT_ID:
		case TAGS_ID:
		case RATING_ID:
		case ACCOUNT_ID:
			// If there is already a selection, add id to the first place
			cSelection = SqlWhereHelpers.buildExpression(
					"_id" + "=" + ContentUris.parseId(uri),
					cSelection);
			break;
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String table = null;
		// The optional "groupby" query parameter supplies GROUP BY for plain table URIs. The cases
		// below that set groupBy override it.
		String groupBy = uri.getQueryParameter("groupby");
		switch (query) {
		case MEDIA:
		case MEDIA_ID:
			table = "media";
			break;
		case MEDIA_BY_TAG:
			table = MEDIA_TAG_JOIN;
			// For media/tag/name the query becomes GROUP BY name over the media-tag join, so each
			// distinct value of that column gives one row.
			groupBy = uri.getLastPathSegment();
			break;
		case ALBUM:
			table = ALBUM_VIEW;
			// Grouping by _id collapses the album view's one-row-per-media join to one row per
			// album, and any caller "groupby" parameter is ignored.
			groupBy = "_id";
			break;
		case ALBUM_ID:
			table = ALBUM_VIEW;
			groupBy = "_id";
			break;
		case ALBUM_GROUP:
		    table = ALBUM_GROUP_VIEW;
			break;
		case FETCH_ANALYTICS:
		case FETCH_ANALYTICS_ID:
			table = "fetch_analytics";
			break;
		case COMMENT:
		case COMMENT_ID:
			table = "comments";
			break;
		case TAGS:
		case TAGS_ID:
			table = "tags";
			break;
		case TAGS_FILTER:
			table = "tags";
			// For tags/filter/x, x names the GROUP BY column, for example tags/filter/name
			// returning one row per distinct tag name.
			groupBy = uri.getLastPathSegment();
			break;
		case RATING:
		case RATING_ID:
			table = "ratings";
			break;
		case TAGS_MEDIA_JOIN:
			table = TAG_MEDIA_JOIN;
			// The last segment again becomes the GROUP BY column, here applied to the tags-first
			// join.
			groupBy = uri.getLastPathSegment();
			break;
		case TIMELINE_MEDIA:
			table = TIMELINE_MEDIA_VIEW;
			break;
		case ACCOUNT:
		case ACCOUNT_ID:
			table = "accounts";
			break;
		default:
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.w(TAG, "No match for ", uri);
			}
			break;
		}
		// The table is set once per call because a new builder is created each time. A view or a
		// join string works here as well as a table name.
		qb.setTables(table);

		// do the query
		Cursor c = qb.query(db, projection, cSelection, selectionArgs, groupBy,
				null, sortOrder);

		return c;
	}

	/**
	 * Builds the selection and the table with two separate matches on the URI. For albums, the
	 * AFTER UPDATE triggers recompute both cover columns from provider_album_url after each
	 * update.
	 */
	@Override
	protected int updateInternal(SQLiteDatabase db, Uri uri, ContentValues values,
		    String selection, String[] selectionArgs) {
		// An id URI prepends _id=N to the caller's selection, while every other URI uses the
		// caller's selection as is.
		String cSelection = null;
        switch (URI_MATCHER.match(uri)) {
            case MEDIA_ID:
            case ALBUM_ID:
            case FETCH_ANALYTICS_ID:
            case COMMENT_ID:
            case TAGS_ID:
            case RATING_ID:
            case ACCOUNT_ID:
                // If there is already a selection, add id to the first place
                String idSelection = "_id" + "=" + ContentUris.parseId(uri);
                cSelection = SqlWhereHelpers.buildExpression(idSelection, selection);
                break;
            default:
                cSelection = selection;
        }
        String table = null;
        // MEDIA_BY_TAG updates media using only the caller's selection, because the tag segment
        // does not take part in the WHERE clause.
        switch (URI_MATCHER.match(uri)) {
            case MEDIA:
            case MEDIA_ID:
            case MEDIA_BY_TAG:
                table = "media";
                break;
            case ALBUM:
            case ALBUM_ID:
                table = "albums";
                break;
            case FETCH_ANALYTICS:
            case FETCH_ANALYTICS_ID:
                table = "fetch_analytics";
                break;
            case COMMENT:
            case COMMENT_ID:
                table = "comments";
                break;
            case TAGS:
            case TAGS_ID:
            case TAGS_FILTER:
                table = "tags";
                break;
            case RATING:
            case RATING_ID:
                table = "ratings";
                break;
            case ACCOUNT:
            case ACCOUNT_ID:
                table = "accounts";
                break;
            default:
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.w(TAG, "No match for ", uri);
                }
                break;
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.e(TAG, "Updating the table values=", values.toString());
        }
        // Returns the number of rows changed, as reported by SQLiteDatabase.update.
        return db.update(table, values, cSelection, selectionArgs);
    }

	/**
	 * Id URIs map to item types and all others to dir types. The two views reuse the media and
	 * album dir types.
	 */
	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case MEDIA:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.media";
		case MEDIA_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.media";
		case ALBUM:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.album";
		case ALBUM_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.album";
		case FETCH_ANALYTICS:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.fetchanaly";
		case FETCH_ANALYTICS_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.fetchanaly";
		case COMMENT:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.comment";
		case COMMENT_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.comment";
		case TAGS:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.tag";
		case TAGS_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.tag";
		case RATING:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.rating";
		case RATING_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.rating";
		case TIMELINE_MEDIA:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.media";
		case ALBUM_GROUP:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.album";
		case TAGS_FILTER:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.tag";
		case ACCOUNT:
			return "vnd.android.cursor.dir/vnd.motorola.blur.gallery.account";
		case ACCOUNT_ID:
			return "vnd.android.cursor.item/vnd.motorola.blur.gallery.account";
		}
		throw new IllegalArgumentException("GalleryProviderURI: " + uri);
	}

}
