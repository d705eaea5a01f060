/*
 * Stand-in for the platform's com.motorola.blur.service.blur.gallery.client.SNPhotoProvider:
 * holder of Capabilities, which reads a photo service's capability JSON (the settings column of
 * the device-setup services table). Schema:
 * {
 *   "gallery": true,                         service supports the online gallery
 *   "share": ["photo", "video", "profile"],  upload photos / videos, set profile picture
 *   "album": { "upload": true, "delete": true, "delete_content": true,
 *              "update": ["title", "description", "location"],
 *              "fixed": ["Profile Pictures"],  albums of the service that none of these apply to
 *              "content": { "image": { "options": { "location": "geo" } }, "video": {...} } },
 *   "content": { "create": ["keyword", "person", "comment", "rating", "like"],
 *                "delete": ["keyword", "person", "location"], "update": ["title", "caption"],
 *                "read": ["like", "rating"],
 *                "friend": { "create": [...], "delete": [...] } },   on friends' content
 *   "rating": { "label": "Favorite" }, "max_batch_size": 20, "max_comment_count": 25
 * }
 * A path names nested objects; its last name is looked up, ignoring case, in an array or as a
 * boolean member. Anything absent is not allowed.
 */
package com.motorola.blur.service.blur.gallery.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SNPhotoProvider {
    private SNPhotoProvider() {
    }

    public static final class Capabilities {
        private final JSONObject mRoot;

        private Capabilities(JSONObject root) {
            mRoot = root;
        }

        /** A document that does not parse allows nothing. */
        public static Capabilities fromJSON(String json) {
            try {
                return new Capabilities(new JSONObject(json == null ? "{}" : json));
            } catch (JSONException e) {
                return new Capabilities(new JSONObject());
            }
        }

        private static boolean allowed(JSONObject node, String... path) {
            for (int i = 0; node != null && i < path.length - 1; i++) {
                JSONArray items = i == path.length - 2 ? node.optJSONArray(path[i].toLowerCase()) : null;
                if (items != null) {
                    return contains(items, path[path.length - 1]);
                }
                node = node.optJSONObject(path[i].toLowerCase());
            }
            return node != null && path.length > 0 && node.optBoolean(path[path.length - 1].toLowerCase(), false);
        }

        private static boolean contains(JSONArray items, String name) {
            for (int i = 0; i < items.length(); i++) {
                if (name.equalsIgnoreCase(items.optString(i))) {
                    return true;
                }
            }
            return false;
        }

        /** e.g. ("UPDATE", "TITLE") on the user's content, ("FRIEND", "CREATE", "KEYWORD") on friends'. */
        public boolean contentIsAllowed(String... path) {
            return allowed(mRoot.optJSONObject("content"), path);
        }

        /** e.g. (albumName, "UPLOAD"); never on the service's fixed albums. */
        public boolean albumIsAllowed(String albumName, String... path) {
            JSONObject album = mRoot.optJSONObject("album");
            JSONArray fixed = album == null ? null : album.optJSONArray("fixed");
            if (fixed != null && albumName != null && contains(fixed, albumName)) {
                return false;
            }
            return allowed(album, path);
        }

        public boolean isBlurGallerySupported() {
            return mRoot.optBoolean("gallery", false);
        }

        public boolean canSharePhoto() {
            return allowed(mRoot, "share", "photo");
        }

        public boolean canShareVideo() {
            return allowed(mRoot, "share", "video");
        }

        public boolean canSetProfile() {
            return allowed(mRoot, "share", "profile");
        }

        public boolean canReadContentLike() {
            return contentIsAllowed("READ", "LIKE");
        }

        public boolean canReadContentRating() {
            return contentIsAllowed("READ", "RATING");
        }

        public boolean canCreateContentKeyword(boolean ownContent) {
            return ownContent ? contentIsAllowed("CREATE", "KEYWORD") : contentIsAllowed("FRIEND", "CREATE", "KEYWORD");
        }

        public boolean canDeleteContentKeyword(boolean ownContent) {
            return ownContent ? contentIsAllowed("DELETE", "KEYWORD") : contentIsAllowed("FRIEND", "DELETE", "KEYWORD");
        }

        /** friend: null for the user's own content. */
        public boolean canCreateContentPerson(Object friend) {
            return friend == null ? contentIsAllowed("CREATE", "PERSON") : contentIsAllowed("FRIEND", "CREATE", "PERSON");
        }

        public boolean canDeleteContentPerson(Object friend) {
            return friend == null ? contentIsAllowed("DELETE", "PERSON") : contentIsAllowed("FRIEND", "DELETE", "PERSON");
        }

        public boolean canCreateContentComment() {
            return contentIsAllowed("CREATE", "COMMENT");
        }

        public boolean canCreateContentRating() {
            return contentIsAllowed("CREATE", "RATING");
        }

        public boolean canCreateContentLike() {
            return contentIsAllowed("CREATE", "LIKE");
        }

        public boolean canDeleteContentLocation() {
            return contentIsAllowed("DELETE", "LOCATION");
        }

        public boolean canUpdateContentCaption() {
            return contentIsAllowed("UPDATE", "CAPTION");
        }

        public boolean canDeleteAlbum(String albumName) {
            return albumIsAllowed(albumName, "DELETE");
        }

        public boolean canUpdateAlbumTitle(String albumName) {
            return albumIsAllowed(albumName, "UPDATE", "TITLE");
        }

        public boolean canUpdateAlbumDescription(String albumName) {
            return albumIsAllowed(albumName, "UPDATE", "DESCRIPTION");
        }

        public boolean canUpdateAlbumLocation(String albumName) {
            return albumIsAllowed(albumName, "UPDATE", "LOCATION");
        }

        /** The value at a dotted path such as "album.content.image.options.location", or null. */
        public String getValue(String dottedPath) {
            String[] names = dottedPath.split("\\.");
            JSONObject node = mRoot;
            for (int i = 0; node != null && i < names.length - 1; i++) {
                node = node.optJSONObject(names[i]);
            }
            Object value = node == null ? null : node.opt(names[names.length - 1]);
            return value == null ? null : value.toString();
        }

        public Rating getRating() {
            JSONObject rating = mRoot.optJSONObject("rating");
            return rating == null ? null : new Rating(rating.optString("label", null));
        }

        public int getMaxBatchSize() {
            return mRoot.optInt("max_batch_size", 0);
        }

        public int getMaxCommentCount() {
            return mRoot.optInt("max_comment_count", 0);
        }

        public static final class Rating {
            private final String mLabel;

            Rating(String label) {
                mLabel = label;
            }

            public String getLabel() {
                return mLabel;
            }
        }
    }
}
