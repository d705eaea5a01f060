/*
 * Stand-in for the device's MediaStore extension contract (authority "mediaextensions"): the URIs and
 * type strings the app uses. MediaProviderStandIn serves them.
 */
package com.motorola.android.provider;

import android.net.Uri;

public final class MediaStoreMotExtensions {
    public static final String AUTHORITY = "mediaextensions";
    public static final Uri AUTHORITY_EXTERNAL_URI = Uri.parse("content://" + AUTHORITY + "/external");
    public static final Uri MEDIA_STORE_AUTHORITY_URI = Uri.parse("content://media");

    private MediaStoreMotExtensions() {
    }

    static Uri uri(String volume, String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + volume + "/" + path);
    }

    public static final class Image {
        /** Value of the media_type_uri column for images. */
        public static final String TYPE = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

        public static final class Media {
            public static final Uri CONTENT_EXTERNAL_URI = uri("external", "images/media");
            public static final Uri CONTENT_INTERNAL_URI = uri("internal", "images/media");
        }
    }

    public static final class Video {
        /** Value of the media_type_uri column for videos. */
        public static final String TYPE = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();

        public static final class Media {
            public static final Uri CONTENT_EXTERNAL_URI = uri("external", "video/media");
            public static final Uri CONTENT_INTERNAL_URI = uri("internal", "video/media");
        }
    }

    public static final class VisualMedia {
        public static final Uri CONTENT_EXTERNAL_URI = uri("external", "visual");
    }

    public static final class VisualMediaWithAttributes {
        public static final Uri CONTENT_EXTERNAL_URI = uri("external", "visual_attributes");
    }

    public static final class MediaExtensionAlbums {
        public static final Uri CONTENT_EXTERNAL_URI = uri("external", "albums");
    }

    public static final class MediaExtensionAttributes {
        public static final Uri CONTENT_EXTERNAL_URI = uri("external", "attributes");
    }

    public static final class CommonMediaAttributes {
        public static final class Tag {
            public static final Uri CONTENT_EXTERNAL_URI = uri("external", "tags");
        }

        public static final class KeyWordTag {
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/keyword_tag";
        }

        public static final class AreaTag {
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/area_tag";
        }

        public static final class AlbumAssociation {
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/album_association";
        }

        public static final class LocationInformation {
            public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/location_information";
        }
    }
}
