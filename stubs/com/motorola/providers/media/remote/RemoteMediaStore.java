/*
 * Stand-in for the contract of the remote-media provider (the media of the user's computers):
 * the URIs the app queries. Columns are named by the app's projections; RemoteMediaProvider
 * serves them. A "group_by" query parameter carries a GROUP BY clause.
 */
package com.motorola.providers.media.remote;

import android.net.Uri;

public final class RemoteMediaStore {
    public static final String AUTHORITY = "com.motorola.providers.media.remote";
    static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    public static final class VisualMedia {
        public static final Uri REMOTE_CONTENT_URI = Uri.withAppendedPath(BASE, "visual/media");

        public static final class Albums {
            public static final Uri REMOTE_CONTENT_URI = Uri.withAppendedPath(BASE, "visual/albums");

            public static final class Members {
                public static Uri getContentUri(long albumId) {
                    return REMOTE_CONTENT_URI.buildUpon().appendPath(String.valueOf(albumId))
                            .appendPath("members").build();
                }
            }
        }
    }

    public static final class Images {
        public static final class Media {
            public static final Uri REMOTE_CONTENT_URI = Uri.withAppendedPath(BASE, "images/media");
        }
    }

    public static final class Video {
        public static final class Media {
            public static final Uri REMOTE_CONTENT_URI = Uri.withAppendedPath(BASE, "video/media");
        }
    }

    /** The user's computers: remote_server_id, remote_server_name, remote_server_available, ... */
    public static final class RemoteServers {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "servers");
    }
}
