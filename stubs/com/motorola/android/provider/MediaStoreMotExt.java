/*
 * Stand-in for the device's MediaStore additions under the "media" authority: the visual (images and
 * videos) view, multishot groups and speed data. MediaProviderStandIn serves them.
 */
package com.motorola.android.provider;

import android.net.Uri;

public final class MediaStoreMotExt {
    private MediaStoreMotExt() {
    }

    public static final class Images {
        public static final class Multishots {
            public static Uri getContentUri(String volume) {
                return Uri.parse("content://media/" + volume + "/images/multishots");
            }
        }

        public static final class SpeedData {
            public static Uri getContentUri(String volume) {
                return Uri.parse("content://media/" + volume + "/images/speeddata");
            }
        }
    }

    public static final class Visual {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse("content://media/external/visual");
    }
}
