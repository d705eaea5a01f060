/*
 * Stand-in for the platform's com.motorola.blur.friendfeed.shared.ProviderShared: contract of
 * the friend-feed provider (feed items, their media, comments and related links) and its
 * where-clause helpers.
 */
package com.motorola.blur.friendfeed.shared;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ProviderShared {
    public static final String AUTHORITY = "com.motorola.blur.friendfeed";
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    private ProviderShared() {
    }

    /** Table feed_items: columns of the stand-in's feed_items table (provider, pub_date, media_id, ...). */
    public static final class Items {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "items");
        public static final Uri FULL_CONTENT_URI = Uri.withAppendedPath(BASE, "items_full");

        /** Leaves out items of blocked sources. */
        public static void appendBlockedFilter(Context context, StringBuilder where) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("blocked=0");
        }

        /** Leaves out items already read. */
        public static void appendUnreadFilter(StringBuilder where) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("read_state=0");
        }
    }

    /** Columns: those of the media table in the stand-in; "media/<id>/comments" lists comments. */
    public static final class Media {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "media");
    }

    public static final class RelatedData {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "related");

        /** The link of the given type and key attached to a feed media, or null. */
        public static Uri queryLink(Context context, long mediaId, int type, String key) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, new String[] { "value" },
                    "media_id=? AND type=? AND key=?",
                    new String[] { Long.toString(mediaId), Integer.toString(type), key }, null);
            if (c == null) {
                return null;
            }
            try {
                return c.moveToFirst() && c.getString(0) != null ? Uri.parse(c.getString(0)) : null;
            } finally {
                c.close();
            }
        }
    }
}
