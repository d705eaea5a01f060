/*
 * Holds the column lists used to query media rows, each beside a ColTypes array of the same length
 * whose entry i gives the type of column i. Name and type arrays are read by the same index. Each
 * nested class groups the lists for one kind of view: remote folders, locations, the map view, and
 * the timeline in plain, merged, image, grouped image and video forms. Columns written as SQL
 * expressions, such as the count alias, map to their result names through sColTranslator. The
 * arrays are built once, in static initializers.
 */
package com.motorola.connectedgallery.utilities;

import java.util.HashMap;

/**
 * This class contains different media server data projections
 * used to query and fetch media from the Media DB.
 * The reason for different set of projections is because of differences
 * in different mode fetches (like timeline vs folder vs so on)
 */
public class CursorProjections {

    // Translating Group By Columns to Aggregate Columns
    public static final HashMap<String,String> sColTranslator = new HashMap<String,String>();
    static {
        // The key must match the projection entry character for character, since HashMap lookup is
        // exact; the value is the alias the SQL result gives that column. For example, the
        // expression at index 11 of the location list and at index 2 of the grouped image list
        // both translate to media_count. No other expression, such as
        // max(remote_server_available), has an entry, so looking it up returns null.
        sColTranslator.put("count(_id) as media_count", "media_count");
    }

    /**
     * Type tags for projection columns; each tag array below must hold exactly one tag per column,
     * in the same order as its name array.
     */
    public static enum ColTypes {
        STRING,
        INTEGER,
        LONG,
        SHORT,
        DOUBLE
    }

    /**
     * Folder list: nine columns and nine tags, with album_id and cover_file_id typed STRING while
     * _count and the availability flag are INTEGER.
     */
    public static final class RemoteFolderProjection {
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE = new String[] {
            "_id",                                        // 0
            "latest_timestamp",                           // 1
            "_data",                                      // 2
            "name",                                       // 3
            "album_id",                                   // 4
            "cover_file_id",                              // 5
            "remote_server_available",                    // 6
            "_count",                                     // 7
            "remote_server_id"                            // 8
        };
        /**
         * Index 8 pairs remote_server_id with STRING; the trailing comma adds no element, so the
         * length stays nine.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_FOLDER_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.STRING,

        };
    }

    public static final class RemoteLocationProjection {
        /**
         * Fifteen columns; index 11 is an aggregate expression typed INTEGER whose result column
         * is named media_count.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE = new String[] {
            "_id",                                        // 0
            "datetaken",                                  // 1
            "mime_type",                                  // 2
            "_data",                                      // 3
            "latitude",                                   // 4
            "longitude",                                  // 5
            "_size",                                      // 6
            "title",                                      // 7
            "description",                                // 8
            "orientation",                                // 9
            "location",                                   // 10
            "count(_id) as media_count",                  // 11
            "remote_file_id",                             // 12
            "remote_server_available",                    // 13
            "remote_server_id",                           // 14
        };
        /**
         * Latitude and longitude at 4 and 5 are the only DOUBLE tags, and _size at 6 is INTEGER.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.DOUBLE,
            ColTypes.DOUBLE,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
        };
    }

    public static final class RemoteLocationProjectionMapView {
        /**
         * Twenty columns with no aggregate. Against the location list it adds date_added,
         * date_modified, mini_thumb_magic, the bucket fields and remote_server_name, which moves
         * latitude and longitude to 6 and 7.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE = new String[] {
            "_id",                                        // 0
            "date_added",                                 // 1
            "date_modified",                              // 2
            "datetaken",                                  // 3
            "mime_type",                                  // 4
            "_data",                                      // 5
            "latitude",                                   // 6
            "longitude",                                  // 7
            "_size",                                      // 8
            "title",                                      // 9
            "description",                                // 10
            "mini_thumb_magic",                           // 11
            "orientation",                                // 12
            "bucket_display_name",                        // 13
            "location",                                   // 14
            "bucket_id",                                  // 15
            "remote_file_id",                             // 16
            "remote_server_available",                    // 17
            "remote_server_name",                         // 18
            "remote_server_id",                           // 19
        };
        /**
         * The three LONG tags at 1 to 3 cover the date columns; mini_thumb_magic at 11 is INTEGER
         * and bucket_id at 15 is STRING.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_LOCATION_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.LONG,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.DOUBLE,
            ColTypes.DOUBLE,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
        };
    }

    public static final class RemoteTimelineProjection {
        /**
         * Sorts by date taken, oldest first; the string ends in a space.
         */
        public static final String SORT_ORDER_TIMELINE = "datetaken" + " ASC ";

        /**
         * Eighteen columns; latitude and longitude come last at 16 and 17, after remote_server_id
         * at 15.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE = new String[] {
            "_id",                                        // 0
            "datetaken",                                  // 1
            "mime_type",                                  // 2
            "_data",                                      // 3
            "_size",                                      // 4
            "title",                                      // 5
            "description",                                // 6
            "bucket_display_name",                        // 7
            "location",                                   // 8
            "orientation",                                // 9
            "remote_file_id",                             // 10
            "height",                                     // 11
            "width",                                      // 12
            "remote_server_available",                    // 13
            "user_downloaded",                            // 14
            "remote_server_id",                           // 15
            "latitude",                                   //16
            "longitude"                                   //17
        };
        /**
         * user_downloaded at 14 is INTEGER like the availability flag at 13, and the last two tags
         * are DOUBLE for the coordinates.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.DOUBLE,
            ColTypes.DOUBLE
        };
    }

    public static final class RemoteTimelineMergeProjection {
        /**
         * Nineteen columns spanning image and video fields, with duration, resolution and category
         * at 15 to 17. Here location and bucket_display_name sit at 7 and 8, the reverse of the
         * plain timeline list, so indices cannot be reused across lists.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_MERGE_TABLE = new String[] {
            "_id",                                        // 0
            "datetaken",                                  // 1
            "mime_type",                                  // 2
            "_data",                                      // 3
            "_size",                                      // 4
            "title",                                      // 5
            "description",                                // 6
            "location",                                   // 7
            "bucket_display_name",                        // 8
            "orientation",                                // 9
            "remote_file_id",                             // 10
            "height",                                     // 11
            "width",                                      // 12
            "remote_server_available",                    // 13
            "remote_server_id",                           // 14
            "duration",                                   // 15
            "resolution",                                 // 16
            "category",                                   // 17
            "user_downloaded",                            // 18
        };
        /**
         * Duration at 15 is INTEGER, resolution and category are STRING, and user_downloaded
         * closes the list at 18.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_MERGE_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
        };


        /**
         * Sixteen columns with width at 11 and height at 12, the reverse of the merged list; its
         * tags are the IMAGE_TABLE_COLTYPES array declared after the grouped list below.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE = new String[] {
            "_id",                                        // 0
            "datetaken",                                  // 1
            "mime_type",                                  // 2
            "_data",                                      // 3
            "_size",                                      // 4
            "title",                                      // 5
            "description",                                // 6
            "bucket_display_name",                        // 7
            "location",                                   // 8
            "orientation",                                // 9
            "remote_file_id",                             // 10
            "width",                                      // 11
            "height",                                     // 12
            "remote_server_available",                    // 13
            "remote_server_id",                           // 14
            "user_downloaded",                            // 15
        };

        /**
         * The count aggregate inserted at 2 shifts every later column by one, and the max at 15
         * shifts the rest by one more. For example, mime_type moves from 2 to 3,
         * remote_server_available from 13 to 14, and user_downloaded from 15 to 17. When the query
         * groups rows, the max yields the largest remote_server_available value in each group.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_GROUP_BY = new String[] {
            "_id",                                        // 0
            "datetaken",                                  // 1
            "count(_id) as media_count",                  // 2
            "mime_type",                                  // 3
            "_data",                                      // 4
            "_size",                                      // 5
            "title",                                      // 6
            "description",                                // 7
            "bucket_display_name",                        // 8
            "location",                                   // 9
            "orientation",                                // 10
            "remote_file_id",                             // 11
            "width",                                      // 12
            "height",                                     // 13
            "remote_server_available",                    // 14
            "max(remote_server_available)",               // 15
            "remote_server_id",                           // 16
            "user_downloaded"                             // 17
        };
        /**
         * Sixteen tags for the plain image list: 11 and 12 are the INTEGER width and height, 14 is
         * the STRING remote_server_id and 15 the INTEGER user_downloaded.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.INTEGER,
        };

        /**
         * Eighteen tags matching the grouped list one for one, with INTEGER for both aggregates at
         * 2 and 15.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_IMAGE_TABLE_COLTYPES_GROUP_BY = new ColTypes[] {
            ColTypes.INTEGER,       // _id                              // 0
            ColTypes.LONG,          // datetaken                        // 1
            ColTypes.INTEGER,       // count(_id) as media_count        // 2
            ColTypes.STRING,        // mime_type                        // 3
            ColTypes.STRING,        // _data                            // 4
            ColTypes.INTEGER,       // _size                            // 5
            ColTypes.STRING,        // title                            // 6
            ColTypes.STRING,        // description                      // 7
            ColTypes.STRING,        // bucket_display_name              // 8
            ColTypes.STRING,        // location                         // 9
            ColTypes.INTEGER,       // orientation                      // 10
            ColTypes.STRING,        // remote_file_id                   // 11
            ColTypes.INTEGER,       // width                            // 12
            ColTypes.INTEGER,       // height                           // 13
            ColTypes.INTEGER,       // remote_server_available          // 14
            ColTypes.INTEGER,       // max(remote_server_available)     // 15
            ColTypes.STRING,        // remote_server_id                 // 16
            ColTypes.INTEGER        // user_downloaded                  // 17
        };


        /**
         * Thirteen columns without location, coordinates or dimensions, so remote_file_id and
         * remote_server_id move up to 5 and 6, ahead of title.
         */
        public static final String[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_VIDEO_TABLE = new String[] {
            "_id",                                        // 0
            "datetaken",                                  // 1
            "mime_type",                                  // 2
            "_data",                                      // 3
            "_size",                                      // 4
            "remote_file_id",                             // 5
            "remote_server_id",                           // 6
            "title",                                      // 7
            "duration",                                   // 8
            "resolution",                                 // 9
            "description",                                // 10
            "category",                                   // 11
            "user_downloaded",                            // 12
        };
        /**
         * Besides the INTEGER id, LONG date and INTEGER size, only duration at 8 and
         * user_downloaded at 12 are INTEGER; every other tag is STRING.
         */
        public static final ColTypes[] PROJECTION_ASSOCIATION_REMOTE_TIMELINE_VIDEO_TABLE_COLTYPES = new ColTypes[] {
            ColTypes.INTEGER,
            ColTypes.LONG,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.STRING,
            ColTypes.INTEGER,
        };

    }
}
