/*
 * Declares the shared string contract for a gallery content provider: one base authority URI,
 * intent action strings, and one nested class per table holding its name, content URI, MIME types,
 * column names and projection arrays. Each table's CONTENT_URI is built by appending a path
 * segment to Gallery.CONTENT_URI, so the authority is defined in one place. Projection arrays and
 * the fixed index constants in OnlineTagsProjection and FetchAnalytics depend on array order, so
 * each index set must change together with its array. Plain holder classes carry tag, media and
 * album values between callers. TagHolder can also turn its fields into a text signature.
 */
package com.motorola.cgallery.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;

public final class CMPGallery extends CMPShare {
    private static final String TAG = "CMPGallery";
    /**
     * Shared key for the data-saver state; code that writes the key and code that reads it should
     * both refer to this constant, so the text lives in one place.
     */
    public static final String POLICY_DATA_SAVER_ON ="DATA_SAVER_MODE_IS_ON";
        
    /**
     * Groups every table contract under one authority; each nested table class derives its URI
     * from CONTENT_URI here.
     */
    public final static class Gallery {
        public final static String AUTHORITY = "com.motorola.blur.gallery";
        public final static Uri CONTENT_URI = Uri.parse("content://" +
                AUTHORITY);
        
        /**
         * Action and extra names are matched by exact string equality, so renaming a value here
         * breaks any sender or receiver that still uses the old text.
         */
        public final static class Intents {
            public static final String ACTION_UPDATE_PROVIDER = "com.motorola.blur.myalbums.UPDATE_PROVIDER";
            /**
             * Key for an intent extra rather than an action name; nothing here ties it to any one
             * of the actions below.
             */
            public static final String EXTRA_VIDEO_URI = "videoUri";
            
            public static final String ACTION_UPDATE_ALBUMS_COUNT = "com.motorola.blur.myalbums.UPDATE_ALBUMS_COUNT";
            public static final String ACTION_UPDATE_ALBUMS = "com.motorola.blur.myalbums.UPDATE_ALBUMS";
            public static final String ACTION_UPDATE_FRIENDS = "com.motorola.blur.myalbums.UPDATE_FRIENDS";
            public static final String ACTION_UPDATE_PHOTOS = "com.motorola.blur.myalbums.UPDATE_PHOTOS";
            public static final String ACTION_UPDATE_PHOTOS_INTERMEDIATE = "com.motorola.blur.myalbums.UPDATE_PHOTOS_INTERMEDIATE";
            public static final String ACTION_UPDATE_COMMENTS = "com.motorola.blur.myalbums.UPDATE_COMMENTS";
            public static final String ACTION_UPDATE_TAGS = "com.motorola.blur.myalbums.UPDATE_TAGS";
            public static final String ACTION_UPDATE_RATINGS = "com.motorola.blur.myalbums.UPDATE_RATINGS";
            public static final String ACTION_UPLOAD_COMMENTS = "com.motorola.blur.myalbums.UPLOAD_COMMENTS";
        }
        
        /**
         * Accounts table contract; _ID comes from BaseColumns as "_id", so every table class here
         * that implements it shares that key column name.
         */
        public final static class SNAccounts implements BaseColumns {
            public static final String TABLE_NAME = "accounts";
            
            /**
             * Appends the table name, giving the gallery base URI followed by /accounts.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);
            
            /**
             * Directory MIME type for a set of rows, prefixed with vnd.android.cursor.dir;
             * CONTENT_ITEM_TYPE below uses vnd.android.cursor.item for a single row.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.account";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.account";

            public static final String ACCOUNT_NAME = "account_name";
            public static final String ACCOUNT_TYPE = "account_type";

            /**
             * Cursor columns come back in this order, so index 0 is _id, 1 is account_name and 2
             * is account_type.
             */
            public static final String[] PROJECTION = {
                _ID, ACCOUNT_NAME, ACCOUNT_TYPE
            };

            /**
             * Key-only projection for queries that need nothing but row ids; the other tables
             * define the same array.
             */
            public static final String[] PROJECTION_ID = {
                _ID
            };            
        }
        /**
         * Album table contract. In several places the column text differs from the constant's
         * name, so queries should use these constants rather than names guessed from them.
         */
        public final static class Album implements BaseColumns {
            
            //Constants, used as column names
            public static final String SDCARD_ID = "sdcard_id";
            public static final String LOCAL_ALBUM_ID = "local_album_id";
            /**
             * The column text is local_album_cover_id, shorter than the constant name; raw SQL
             * must use this text.
             */
            public static final String LOCAL_ALBUM_COVER_MEDIA_ID = "local_album_cover_id"; 
            public static final String ALBUM_NAME = "album_name";
            public static final String NUMBER_OF_MEDIA = "number_of_media";
            public static final String PROVIDER = "provider";
            public static final String PROVIDER_USER_ID = "provider_user_id";
            public static final String PROVIDER_ALBUM_ID = "provider_album_id";
            public static final String BLUR_ALBUM_ID = "blur_album_id";
            public static final String PROVIDER_ALBUM_URL = "provider_album_url";
            public static final String ALBUM_COVER_PROVIDER_ID = "album_cover_provider_id";
            public static final String TITLE = "title";
            public static final String CAPTION = "caption";
            public static final String DESCRIPTION = "description";
            public static final String LATEST_PICTURE = "latest_picture";
            public static final String CREATED_TIME = "created_time";
            public static final String MODIFIED_TIME = "modified_time";
            public static final String AUTHOR = "author";
            /**
             * The column text is plain location, not provider_album_location.
             */
            public static final String PROVIDER_ALBUM_LOCATION = "location";
            public static final String MEDIA_FETCHED ="media_fetched";
            /**
             * The column text is downloaded_time.
             */
            public static final String LAST_DOWNLOADED_TIME = "downloaded_time";
            
            public static final String ACCESSED_TIME = "accessed_time";
            

            /**
             * Table name, also used as the last path segment of CONTENT_URI below.
             */
            public static final String TABLE_NAME = "albums";
            
            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);

            /**
             * The MIME types of {@link #CONTENT_URI}.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.album";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.album";
            
            /**
             * Twenty columns. MEDIA_FETCHED, LAST_DOWNLOADED_TIME and ACCESSED_TIME are declared
             * above but are not in this list, so a query using this projection returns no values
             * for them. Cursor indices follow this order; for example, index 5 is
             * provider_album_url.
             */
            public static final String[] PROJECTION = {
                _ID, PROVIDER, PROVIDER_USER_ID, PROVIDER_ALBUM_ID, BLUR_ALBUM_ID, PROVIDER_ALBUM_URL,
                SDCARD_ID, LOCAL_ALBUM_ID, ALBUM_NAME, TITLE, DESCRIPTION, AUTHOR, CAPTION, NUMBER_OF_MEDIA, LATEST_PICTURE,  
                CREATED_TIME, MODIFIED_TIME, PROVIDER_ALBUM_LOCATION, LOCAL_ALBUM_COVER_MEDIA_ID, ALBUM_COVER_PROVIDER_ID
            };

            public static final String[] PROJECTION_ID = {
                _ID
            };
            
            public static Album convertFromGPB (CgMedia.Media gpbAlbum){
                return new Album();
            }
            
        }
        
        /**
         * Comment table contract. Each row carries local ids (sdcard, media, comment) alongside
         * provider-side ids, the comment text and its author.
         */
        public final static class Comment implements BaseColumns {
            public static final String SDCARD_ID = "sdcard_id";
            public static final String LOCAL_COMMENT_ID = "local_comment_id";
            public static final String LOCAL_MEDIA_ID = "local_media_id";
            public static final String PROVIDER = "provider";
            public static final String PROVIDER_USER_ID = "provider_user_id";
            public static final String PROVIDER_ALBUM_ID = "provider_album_id";
            public static final String PROVIDER_MEDIA_ID = "provider_media_id";
            public static final String PROVIDER_FRIEND_ID = "provider_friend_id";
            public static final String PROVIDER_COMMENT_ID = "provider_comment_id";
            public static final String COMMENT_TEXT = "comment_text";
            public static final String COMMENT_AUTHOR = "comment_author";
            public static final String COMMENT_AUTHOR_PHOTO = "comment_author_photo";
            public static final String CREATED_TIME = "created_time";
            public static final String MODIFIED_TIME = "modified_time";

            
            public static final String ACCESSED_TIME = "accessed_time";
            
            
            public static final String TABLE_NAME = "comments";
            
            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);

            /**
             * The MIME types of {@link #CONTENT_URI}.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.comment";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.comment";

            /**
             * Fifteen columns, with ACCESSED_TIME left out. Indices follow this order; for
             * example, 9 is comment_text.
             */
            public static final String[] PROJECTION = {
                _ID, PROVIDER, PROVIDER_USER_ID, PROVIDER_ALBUM_ID, PROVIDER_MEDIA_ID, PROVIDER_COMMENT_ID,
                SDCARD_ID, LOCAL_MEDIA_ID, LOCAL_COMMENT_ID, COMMENT_TEXT, COMMENT_AUTHOR, COMMENT_AUTHOR_PHOTO, PROVIDER_FRIEND_ID,
                CREATED_TIME, MODIFIED_TIME
            };

            public static final String[] PROJECTION_ID = {
                _ID
            };            
        }
        
        /**
         * Rating table contract, laid out like Comment with rating ids and text in place of
         * comment ids and text.
         */
        public final static class Rating implements BaseColumns {
            public static final String SDCARD_ID = "sdcard_id";
            public static final String LOCAL_RATING_ID = "local_rating_id";
            public static final String LOCAL_MEDIA_ID = "local_media_id";
            public static final String PROVIDER = "provider";
            public static final String PROVIDER_USER_ID = "provider_user_id";
            public static final String PROVIDER_ALBUM_ID = "provider_album_id";
            public static final String PROVIDER_MEDIA_ID = "provider_media_id";
            public static final String PROVIDER_RATING_ID = "provider_rating_id";
            public static final String RATING_TEXT = "rating_text";
            public static final String RATING_AUTHOR = "rating_author";
            public static final String CREATED_TIME = "created_time";
            public static final String MODIFIED_TIME = "modified_time";

            
            public static final String ACCESSED_TIME = "accessed_time";
            
            
            public static final String TABLE_NAME = "ratings";
            
            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);

            /**
             * The MIME types of {@link #CONTENT_URI}.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.rating";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.rating";

            /**
             * Twelve columns. RATING_AUTHOR and ACCESSED_TIME are declared but not selected, so a
             * caller needing them must pass its own projection.
             */
            public static final String[] PROJECTION = {
                _ID, PROVIDER, PROVIDER_USER_ID, PROVIDER_ALBUM_ID, PROVIDER_MEDIA_ID, PROVIDER_RATING_ID,
                SDCARD_ID, LOCAL_MEDIA_ID, LOCAL_RATING_ID, RATING_TEXT, CREATED_TIME, MODIFIED_TIME
            };

            public static final String[] PROJECTION_ID = {
                _ID
            };            
        }
        
        /**
         * Media table contract. Besides ids, it names the small and large provider URL columns
         * that OnlineTagsProjection joins in.
         */
        public final static class Media implements BaseColumns {
            public static final String SDCARD_ID = "sdcard_id";
            public static final String LOCAL_MEDIA_ID = "local_media_id";
            public static final String PROVIDER = "provider";
            public static final String PROVIDER_USER_ID = "provider_user_id";
            public static final String PROVIDER_MEDIA_ID = "provider_media_id";
            public static final String PROVIDER_MEDIA_SMALL_URL = "provider_media_small_url";
            public static final String PROVIDER_MEDIA_LARGE_URL = "provider_media_large_url";
            public static final String PROVIDER_ALBUM_ID  = "provider_album_id";
            public static final String MEDIA_NAME = "media_name";
            public static final String CREATED_TIME = "created_time";
            public static final String MODIFIED_TIME = "modified_time";
            public static final String MIME_TYPE = "mime_type";
            public static final String AUTHOR = "author";
            public static final String CAPTION = "caption";
            public static final String TITLE = "title";
            public static final String DESCRIPTION = "description";
            public static final String TAG_FETCHED = "tag_fetched";
            public static final String BLUR_MEDIA_ID = "blur_media_id";
            
            public static final String ACCESSED_TIME = "accessed_time";

            public static final String TABLE_NAME = "media";

            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);
            /**
             * Gallery base URI plus /media/tag, a separate path from CONTENT_URI so that the two
             * requests are distinguishable by URI.
             */
            public static final Uri BY_TAG_CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "tag");

            /**
             * The MIME types of {@link #CONTENT_URI}.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.media";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.media";

            /**
             * Eighteen columns, with TAG_FETCHED and ACCESSED_TIME left out. The trailing comma
             * before the closing brace is legal Java and adds no element.
             */
            public static final String[] PROJECTION = {
                _ID, PROVIDER, PROVIDER_USER_ID, PROVIDER_ALBUM_ID, PROVIDER_MEDIA_ID, BLUR_MEDIA_ID, PROVIDER_MEDIA_LARGE_URL,  
                PROVIDER_MEDIA_SMALL_URL, TITLE, DESCRIPTION, AUTHOR, CAPTION,
                SDCARD_ID, LOCAL_MEDIA_ID, MEDIA_NAME, MIME_TYPE, CREATED_TIME, MODIFIED_TIME,
            };

            public static final String[] PROJECTION_ID = {
                _ID
            };   
        }
        
        /**
         * Only a table name and URI are defined here, with no column constants; callers must know
         * the columns of this path themselves.
         */
        public final static class TimelineMedia implements BaseColumns {
            public static final String TABLE_NAME = "TimelineMedia";

            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);
        }
        
        /**
         * URI-only contract like TimelineMedia; the mixed-case table name is kept as-is in the URI
         * path.
         */
        public final static class AlbumGroup implements BaseColumns {
            public static final String TABLE_NAME = "AlbumGroup";

            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);
        }
        
        /**
         * Tag table contract. It also holds the column indices and projection for a query that
         * joins tags with media.
         */
        public final static class Tag implements BaseColumns {
            /**
             * Upper-case type strings; String equality is case-sensitive, so any value compared
             * with them must match exactly.
             */
            public static final String TYPE_PEOPLE = "PEOPLE";
            public static final String TYPE_LOCATION = "LOCATION";
            public static final String TYPE_KEYWORD = "KEYWORD";
            
            public static final String SDCARD_ID = "sdcard_id";
            public static final String LOCAL_TAG_ID = "local_tag_id";
            public static final String LOCAL_MEDIA_ID = "local_media_id";
            public static final String PROVIDER = "provider";
            public static final String PROVIDER_USER_ID = "provider_user_id";
            public static final String PROVIDER_ALBUM_ID  = "provider_album_id";
            public static final String PROVIDER_MEDIA_ID  = "provider_media_id";
            public static final String PROVIDER_TAG_ID = "provider_tag_id";
            public static final String FRIEND_PROVIDER_USER_ID = "friend_provider_user_id";
            public static final String NAME = "name";
            public static final String PLACE = "place";
            public static final String LATITUDE = "latitude";
            public static final String LONGITUDE = "longitude";
            /**
             * The four location columns match TagHolder's x1, y1, x2 and y2 fields by name.
             */
            public static final String LOCATION_X1 = "location_x1";
            public static final String LOCATION_Y1 = "location_y1";
            public static final String LOCATION_X2 = "location_x2";
            public static final String LOCATION_Y2 = "location_y2";
            public static final String TYPE = "type";
            public static final String CREATED_TIME = "created_time";
            public static final String MODIFIED_TIME = "modified_time";
            public static final String ACCESSED_TIME = "accessed_time";

            public static final String TABLE_NAME = "tags";

            /**
             * The content:// style URL for this table
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Gallery.CONTENT_URI, TABLE_NAME);
            /**
             * Base tag URI plus /filter.
             */
            public static final Uri FILTER_CONTENT_URI = Uri.withAppendedPath(Tag.CONTENT_URI, "filter");
            /**
             * Base tag URI plus /media; this is a different path from Media.BY_TAG_CONTENT_URI.
             */
            public static final Uri TAG_MEDIA_CONTENT_URI = Uri.withAppendedPath(Tag.CONTENT_URI, "media");

            /**
             * The MIME types of {@link #CONTENT_URI}.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.tag";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.tag";

            /**
             * Projection for querying the tags table
             */
            public static final String[] PROJECTION = {
                _ID, PROVIDER, PROVIDER_USER_ID, PROVIDER_ALBUM_ID, PROVIDER_MEDIA_ID, PROVIDER_TAG_ID,
                SDCARD_ID, LOCAL_MEDIA_ID, LOCAL_TAG_ID, NAME, TYPE, PLACE, LATITUDE, LONGITUDE, FRIEND_PROVIDER_USER_ID,
                LOCATION_X1, LOCATION_Y1, LOCATION_X2, LOCATION_Y2, CREATED_TIME, MODIFIED_TIME,
            };

            public static final String[] PROJECTION_ID = {
                _ID
            };
            

            /**
             * Column indices for {@link #PROJECTION}.
             */
            public static class OnlineTagsProjection {
                /**
                 * Each index is the position of a column in the PROJECTION array declared inside
                 * this class: 0 is tags.provider, 5 is the media_count aggregate, and 9 is
                 * media._id. A cursor built from Tag.PROJECTION has a different order.
                 */
                public static final int PROVIDER = 0;
                public static final int PROVIDER_USER_ID = 1;
                public static final int PROVIDER_ALBUM_ID = 2;
                public static final int PROVIDER_MEDIA_ID = 3;
                public static final int TAG_NAME = 4;
                public static final int NUMBER_OF_MEDIA = 5;
                public static final int LOCAL_MEDIA = 6;
                public static final int SMALL_URL = 7;
                public static final int LARGE_URL = 8;
                /**
                 * Inside this class, _ID is an int index that hides the inherited BaseColumns._ID
                 * string. For that reason, the projection below names the key column explicitly as
                 * Media._ID. Columns are qualified with their table because tags and media share
                 * names such as provider_media_id and _id.
                 */
                public static final int _ID = 9;

                /**
                 * Tag columns joined with media URLs, plus the number of
                 * distinct tagged media.
                 */
                public static final String[] PROJECTION = {
                    Tag.TABLE_NAME + '.' + Tag.PROVIDER,
                    Tag.TABLE_NAME + '.' + Tag.PROVIDER_USER_ID,
                    Tag.TABLE_NAME + '.' + Tag.PROVIDER_ALBUM_ID,
                    Tag.TABLE_NAME + '.' + Tag.PROVIDER_MEDIA_ID,
                    Tag.TABLE_NAME + '.' + Tag.NAME,
                    "count(DISTINCT " + Tag.TABLE_NAME + '.' + Tag.PROVIDER_MEDIA_ID + ") as media_count",
                    Tag.TABLE_NAME + '.' + Tag.LOCAL_MEDIA_ID,
                    Media.TABLE_NAME + '.' + Media.PROVIDER_MEDIA_SMALL_URL,
                    Media.TABLE_NAME + '.' + Media.PROVIDER_MEDIA_LARGE_URL,                    
                    Media.TABLE_NAME + '.' + Media._ID
                };

            }
        }
        
        /**
         * Plain value holder for one tag. Fields are public, start as null or 0, and nothing here
         * validates them.
         */
        public final static class TagHolder {
            public String tagName;
            public String place;
            public String latitude;
            public String longitude;
            public String friendProviderUserId;
            public String type;
            /**
             * Primitive ints, so they always appear in the signature, as 0 when unset.
             */
            public int x1;
            public int y1;
            public int x2;
            public int y2;
            
            public String getTagSignature()
            {
               // Joins the six string fields and the four ints with ':' in a fixed order, writing
               // nothing for a null field. Equal values therefore give equal text, and a null
               // field gives the same text as an empty one. For example, tagName "Bob" with the
               // other strings null and x1..y2 = 1,2,3,4 gives "Bob::::::1:2:3:4".
               StringBuilder sigBuilder = new StringBuilder();

               if (tagName != null) { sigBuilder.append(tagName); }
               sigBuilder.append(":");
               if (place != null) { sigBuilder.append(place); }
               sigBuilder.append(":");
               if (latitude != null) { sigBuilder.append(latitude); }
               sigBuilder.append(":");
               if (longitude != null) { sigBuilder.append(longitude); }
               sigBuilder.append(":");
               if (friendProviderUserId != null) { sigBuilder.append(friendProviderUserId); }
               sigBuilder.append(":");
               if (type != null) { sigBuilder.append(type); }
               sigBuilder.append(":");
               // Separators are written even after null fields, so the ints always follow the
               // sixth ':'.
               sigBuilder.append(x1);
               sigBuilder.append(":");
               sigBuilder.append(y1);
               sigBuilder.append(":");
               sigBuilder.append(x2);
               sigBuilder.append(":");
               sigBuilder.append(y2);
               
               return sigBuilder.toString();
            }
        }
        
        /**
         * Fetch analytics table contract. Its CONTENT_URI uses the literal "fetch_analytics"
         * rather than TABLE_NAME, so the two strings must be kept equal by hand.
         */
        public final static class FetchAnalytics implements BaseColumns {
            /**
             * The content:// style  URL for this table
             */            
            public static final Uri CONTENT_URI = 
                Uri.withAppendedPath(Gallery.CONTENT_URI, "fetch_analytics");

            public static final String TABLE_NAME = "fetch_analytics";
            public static final String TYPE = "type";
            public static final String PROVIDER = "provider";
            public static final String PROVIDER_USER_ID = "provider_user_id";
            public static final String PROVIDER_ALBUM_ID = "provider_album_id";
            public static final String PROVIDER_MEDIA_ID = "provider_media_id";
            public static final String COUNT = "count";
            public static final String FETCH_TIME = "fetch_time";
            public static final String CREATED_TIME = "created_time";

            /**
             * The MIME types of {@link #CONTENT_URI}.
             */
            public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.motorola.blur.gallery.fetchanaly";
            public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.motorola.blur.gallery.fetchanaly";

            /**
             * Query projection for the fetch analytics table
             * _id, type, provider, provider_user_id, provider_album_id,
             * provider_media_id, count, fetch_time, created_time
             */
            public static final String[] PROJECTION = {
                _ID, TYPE, PROVIDER, PROVIDER_USER_ID, PROVIDER_ALBUM_ID,
                PROVIDER_MEDIA_ID, COUNT, FETCH_TIME, CREATED_TIME,
            };            
            
            /**
             * Query projection for the fetch analytics table ids
             * _id
             */
            public static final String[] PROJECTION_ID = {
                _ID
            };            

            /**
             * Projections indices for the above query projections
             */
            public static final int idIdx = 0;
            /**
             * Each index is the position of its column in PROJECTION above, from idIdx 0 for _id
             * to createdTimeIdx 8 for created_time. Reordering PROJECTION without updating these
             * makes reads hit the wrong column.
             */
            public static final int typeIdx = 1;
            public static final int providerIdx = 2;
            public static final int providerIdIdx = 3; 
            public static final int providerAlbumidIdx = 4;
            public static final int providerMediaidIdx = 5;
            public static final int countIdx = 6;
            public static final int fetchTimeIdx = 7;
            public static final int createdTimeIdx = 8;
        }
               
        /**
         * Holder for a local file reference: path, MIME type and sdcard id, each null until set.
         */
        public final static class MediaItemHolder {
            public String localFilePath;
            public String mimetype;
            public String sdcardId;
        }
        
        /**
         * Album metadata holder in the same public-field style; nothing here ties it to a table
         * row.
         */
        public final static class AlbumMetaHolder {
            public String title;
            public String caption;
            public String location;
            public String sdcardId;
            public String localFilePath;
        }
        
        /**
         * Media metadata holder that keeps the local path and the small and large URLs together,
         * so one object can carry both local and provider values.
         */
        public final static class MediaMetaHolder {
            public String title;
            public String caption;
            public String location;
            public String author;
            public String description;
            public String latitude;
            public String longitude;
            public String localFilePath;
            public String mimetype;     
            public String smallURL;     
            public String largeURL;     
        }
    }


}
