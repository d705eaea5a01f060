/*
 * Stand-in for the platform's com.motorola.blur.provider.CMPShare: base of the gallery provider
 * contract, holding the codec of the composite local ids that tie an online copy to a local
 * album or media. Album id: "<sd card id>:<album id>:<created date>"; media id:
 * "<mime type>:<sd card id>:<file path>" (the form the app also builds by hand).
 */
package com.motorola.blur.provider;

import android.os.Environment;

public class CMPShare {

    public static class MediaSharing {

        /** Stable id of the external storage volume (no ':' in it). */
        public static String getSDCardID() {
            return Integer.toHexString(Environment.getExternalStorageDirectory().getAbsolutePath().hashCode());
        }

        public static AlbumIdFields getAlbumIdFields(String localAlbumId) {
            return new AlbumIdFields(localAlbumId);
        }

        public static class AlbumIdFields {
            private String mSdCardId;
            private String mAlbumId;
            private String mCreatedDate;

            public AlbumIdFields(String localAlbumId) {
                if (localAlbumId == null) {
                    return;
                }
                int first = localAlbumId.indexOf(':');
                int last = localAlbumId.lastIndexOf(':');
                if (first < 0 || last == first) {
                    mAlbumId = localAlbumId;
                    return;
                }
                mSdCardId = localAlbumId.substring(0, first);
                mAlbumId = localAlbumId.substring(first + 1, last);
                mCreatedDate = localAlbumId.substring(last + 1);
            }

            public static String createLocalAlbumId(String albumId, String createdDate) {
                return getSDCardID() + ":" + albumId + ":" + createdDate;
            }

            public static String createLocalAlbumId(long albumId, long createdDate) {
                return createLocalAlbumId(Long.toString(albumId), Long.toString(createdDate));
            }

            public String getAlbumId() {
                return mAlbumId;
            }

            public String getCreatedDate() {
                return mCreatedDate;
            }

            public String getSdCardId() {
                return mSdCardId;
            }
        }

        public static class MediaIdFields {
            private String mMimeType;
            private String mSdCardId;
            private String mFilePath;

            public MediaIdFields(String localMediaId) {
                String[] parts = localMediaId == null ? new String[0] : localMediaId.split(":", 3);
                if (parts.length < 3) {
                    mFilePath = localMediaId;
                    return;
                }
                mMimeType = parts[0];
                mSdCardId = parts[1];
                mFilePath = parts[2];
            }

            public static String createLocalMediaId(String filePath, String mimeType) {
                return mimeType + ":" + getSDCardID() + ":" + filePath;
            }

            public String getFilePath() {
                return mFilePath;
            }

            public String getMediaPath() {
                return mFilePath;
            }

            /** "IMAGE", "VIDEO", ... : the top-level part of the mime type, upper case. */
            public String getMediaType() {
                if (mMimeType == null || "null".equals(mMimeType)) {
                    return null;
                }
                int slash = mMimeType.indexOf('/');
                return (slash < 0 ? mMimeType : mMimeType.substring(0, slash)).toUpperCase(java.util.Locale.US);
            }

            public String getSdCardId() {
                return mSdCardId;
            }
        }
    }
}
