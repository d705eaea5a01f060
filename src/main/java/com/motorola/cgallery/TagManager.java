/*
 * Keeps the keyword and area tags held in the media extension attribute table, and links them to
 * images and videos. For JPEG files it can also copy the tag names into the EXIF user comment. A
 * single process-wide instance from instance() owns a tag map: getTags builds a new one on each
 * call, and clearCache drops it after every write. Per-media reads and writes go through
 * TagDBHelper using a media id and an image or video type, taken from the URI prefix or from the
 * image object. ExifUtil reads and writes the keyword string, and locks on the ImageManager
 * instance while it does.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class TagManager {

    static final String TAG = BGUtils.getCGTag("TagMngr");
    /**
     * isReachMaxTagLimitForURL compares with a strict greater-than, so an item with exactly this
     * many linked tags is not over the limit. The field is public and non-final, so any caller can
     * change the threshold.
     */
    public static int MAX_TAG_LIMIT = 5;
    private static TagManager sInstance;
    /**
     * The constructor is private, so every TagManager reference comes from here. That is why the
     * methods that lock on sInstance can count on it being non-null.
     */
    public static synchronized TagManager instance() {
        if (sInstance == null)
            sInstance = new TagManager();
        return sInstance;
    }
    /**
     * Keyed by tag name, because getTags uses the name as the id. Only getTags fills it, replacing
     * the whole map each time; clearCache sets it to null.
     */
    private Hashtable<String, ITag> sCachedTags = null;
    Tag mSearchedTag = null;

    private TagManager() {
    }

    /**
     * Reads distinct name and MIME type pairs for the area and keyword tag types and builds one
     * Tag per row, using the name as both id and name. A null or empty cursor gives an empty list.
     * The query runs on every call, so callers pay a provider round trip each time.
     */
    public List<ITag> getTags(ContentResolver cr) {
        synchronized (sInstance) {
            sCachedTags = new Hashtable<String, ITag>();
            String whereClause = "attribute_mimetype" + "=?"
                    + " OR " + "attribute_mimetype" + "=?";
            Uri uri = MediaStoreMotExtensions.MediaExtensionAttributes.CONTENT_EXTERNAL_URI.buildUpon()
                    .appendQueryParameter("distinct", "true")
                    .build();

            String sort_by = "UPPER (" + "attribute_data1" + ") COLLATE LOCALIZED ASC ";

            Cursor c = cr.query(uri, new String[] {
                    "attribute_data1",
                    "attribute_mimetype" },
                    whereClause,
                    new String[] { MediaStoreMotExtensions.CommonMediaAttributes.AreaTag.CONTENT_ITEM_TYPE,
                            MediaStoreMotExtensions.CommonMediaAttributes.KeyWordTag.CONTENT_ITEM_TYPE },
                    sort_by
                    );

            try {
                if (c != null && c.moveToFirst()) {
                    do {
                        String id = c.getString(0); // using name as id
                        String name = c.getString(0);
                        String tagType = c.getString(1);

                        // Rows whose name or type column is null are skipped, not turned into
                        // tags.
                        if (id != null && tagType != null) {
                            name = id;
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.e( TAG, "name =", name);
                                Logger.e( TAG, "type =", tagType);
                            }
                            Tag tag = new Tag(id, name, tagType);
                            // A name found under both the area and the keyword type ends up as a
                            // single entry. The row read last overwrites the earlier one.
                            sCachedTags.put(id, tag);
                        }
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null) c.close();
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }

            // The result is built from the Hashtable's values. Its order follows the hash table,
            // not the case-insensitive sort asked of the query.
            return new ArrayList<ITag>(sCachedTags.values());
        }
    }

    /**
     * The local map hides the field of the same name, so this method never touches the shared
     * cache. A URI counts as an image only when it starts with the external images URI; anything
     * else is queried as a video. The media id is parsed from the last path segment, so a
     * non-numeric segment throws NumberFormatException.
     */
    public List<ITag> getTagForSingleMedia(ContentResolver cr, Uri uri) {
        Hashtable<String, ITag> sCachedTags = new Hashtable<String, ITag>();
        boolean isImage = uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        int mediaId = Integer.parseInt(uri.getLastPathSegment());

        Cursor c = TagDBHelper.queryTagsForMedia(cr,
                Integer.toString(mediaId),
                isImage ? MediaStoreMotExtensions.Image.TYPE : MediaStoreMotExtensions.Video.TYPE,
                new String[] {
                        "attribute_data1",
                        "attribute_mimetype" },
                        null);

        if (c != null && c.getCount() > 0){
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String tagid = c.getString(0);
                String tagType = c.getString(1);
                Tag tag = new Tag(tagid, tagid, tagType);
                sCachedTags.put(tagid, tag);
            }
        }

        if(c != null){
            c.close();
        }
        return new ArrayList<ITag>(sCachedTags.values());
    }

    public Tag getSearchedTag(ContentResolver cr, String filterString){
        synchronized (sInstance) {
            return null;
        }
    }


    /**
     * Runs a full getTags query on each call and returns the first tag whose name equals tagString
     * exactly, with case counting. Returns null when none matches. Locking again on sInstance
     * inside getTags works because Java monitors are reentrant.
     */
    public ITag queryTag(ContentResolver cr, String tagString) {
        synchronized (sInstance) {
            List<ITag> list = getTags(cr);
            if (list != null) {
                for (ITag tag : list) {
                    String tagName = tag.getName();
                    if (tagName.equals(tagString)) {
                        return tag;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The same exact-name search as queryTag, but only among the tags linked to the given media.
     */
    public ITag queryTagForSingleMedia(ContentResolver cr, String tagString, Uri uri) {
        synchronized (sInstance) {
            List<ITag> list = getTagForSingleMedia(cr, uri);
            if (list != null) {
                for (ITag tag : list) {
                    String tagName = tag.getName();
                    if (tagName.equals(tagString)) {
                        return tag;
                    }
                }
            }
            return null;
        }
    }

    public void removeTag(ContentResolver cr, ITag tag) {
        TagDBHelper.deleteTag(cr, tag.getId());
    }

    /**
     * Only the external images URI counts as an image here. Internal image URIs and all other URIs
     * are handled with the video type.
     */
    private boolean uriIsImage(Uri uri) {
        return uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
    }

    public void detachTagFromURI(ContentResolver cr, ITag tag, Uri uri) {
        final boolean isImage = uriIsImage(uri);
        detachTagFromMediaId( cr,  tag,  isImage, Integer.parseInt(uri.getLastPathSegment()));
    }

    public void detachTagFromImage(ContentResolver cr, ITag tag, ImageManager.IImage image) {
        final boolean isImage = ImageManager.isImage(image);
        detachTagFromMediaId( cr,  tag,  isImage, (int) image.fullSizeImageId());
    }

    /**
     * Removes the link for this tag id, media id and media type, then clears the cache so the next
     * getTags reloads.
     */
    public void detachTagFromMediaId(ContentResolver cr, ITag tag, boolean isImage, int mediaId) {
        TagDBHelper.removeTagAssociationFromMedia(cr,
                tag.getId(),
                Integer.toString(mediaId),
                isImage ? MediaStoreMotExtensions.Image.TYPE : MediaStoreMotExtensions.Video.TYPE);
        clearCache();
    }



    /**
     * Returns the stored tag with this exact name if there is one. Otherwise it returns a new Tag
     * with a null type that is not stored anywhere; the provider only records it once the tag is
     * attached to media, because insertTagAssociation is given the name.
     */
    public ITag addTag(ContentResolver cr, String tagString) {
        ITag tag = instance().queryTag(cr, tagString);
        if (tag == null) {
            tag = new Tag(tagString, tagString, null);
        }
        return tag;
    }


    public void updateTag(ContentResolver cr, ITag tag) {
        TagDBHelper.updateTag(cr, tag.getId(), tag.getName());
        clearCache();
    }

    private void clearCache() {
        synchronized (sInstance) {
            sCachedTags = null;
        }
    }
    /**
     * The list getTags returns is thrown away; the call is made only to rebuild the map.
     */
    public void refresh(ContentResolver cr) {
        clearCache();
        getTags(cr);
    }

    /**
     * Stores the link by tag name. For files whose MIME type is exactly image/jpeg or image/jpg,
     * it then reloads the tags linked to the image and rewrites the whole EXIF keyword list. This
     * makes the file match the database, not just gain one name.
     */
    public void attachTagToImage(ContentResolver cr, ITag tag, ImageManager.IImage image) {
        final String mediaType = ImageManager.isImage(image) ? MediaStoreMotExtensions.Image.TYPE : MediaStoreMotExtensions.Video.TYPE;
        TagDBHelper.insertTagAssociation(cr, tag.getName(),
                Long.toString(image.fullSizeImageId()),
                mediaType);
        if (image.getMimeType().equals("image/jpeg") ||
                image.getMimeType().equals("image/jpg")) {

            List<ITag> tagList = queryTagListForImage(cr, image);
            // contains uses Tag.equals, which compares ids. This stops the tag being written twice
            // when the association query already returned it.
            if (!tagList.contains(tag)) {
                tagList.add(tag);
            }
            ExifUtil.updateTags(tagList, image.getDataPath());
        }

        clearCache();
    }

    /**
     * Always inserts the link first. Only URIs under the external or internal images URIs are
     * looked up in MediaStore for a MIME type and file path. For any other URI the cursor stays
     * null, so only the database link is made. The EXIF user comment is rewritten only when
     * writeToExifFile is true and the file is a JPEG.
     */
    public void attachTagToURI(ContentResolver cr, ITag tag, Uri uri,
            boolean writeToExifFile) {
        boolean isImage = uriIsImage(uri);
        long startms = System.currentTimeMillis();
        String mediaId = uri.getLastPathSegment();
        String mediaType  = isImage ? MediaStoreMotExtensions.Image.TYPE : MediaStoreMotExtensions.Video.TYPE;

        TagDBHelper.insertTagAssociation(cr, tag.getName(), mediaId, mediaType);

        Cursor c = null;
        String uriString = uri.toString();
        if(uriString.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())){
            c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.Media.MIME_TYPE, // 0 
                    MediaStore.Images.Media.DATA // 1
                    },
                    MediaStore.Images.Media._ID + "=" +mediaId, null, null);
        } else if(uriString.startsWith(MediaStore.Images.Media.INTERNAL_CONTENT_URI.toString())) {
            c = cr.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[] {
                    MediaStore.Images.Media.MIME_TYPE, // 0 
                    MediaStore.Images.Media.DATA // 1
                    },
                    MediaStore.Images.Media._ID + "=" +mediaId, null, null);
        }
        
        long t1 = System.currentTimeMillis();
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "apply a tag to db takes ", (t1 - startms));

        try {
        // An empty result (no MediaStore row for this id) skips the EXIF step; the finally block
        // still closes the cursor.
        if (c != null && c.moveToFirst()) {
            String mimetype = c.getString(0);
            String datapath = c.getString(1);
            if (mimetype.equals("image/jpeg") ||
                mimetype.equals("image/jpg")) {
                List<ITag> tagList = queryTagListForURI(cr, uri);
                if (!tagList.contains(tag)) {
                    tagList.add(tag);
                }
                
                if (writeToExifFile) {
                    ExifUtil.updateTags(tagList, datapath);
                }
            }
        }
        } finally {
            if (c != null) c.close();
        }
        
        clearCache();
    }

    /**
     * Matches against a full tag list loaded by getTags, so every call costs two provider queries.
     */
    public List<ITag> queryTagListForURI(ContentResolver cr, Uri uri) {
        boolean isImage = uriIsImage(uri);
        int mediaId = Integer.parseInt(uri.getLastPathSegment());
        return queryTagListForMediaId(cr, getTags(cr), isImage, mediaId);
    }


    /**
     * The tags are matched against a freshly loaded getTags list.
     */
    public List<ITag> queryTagListForImage(ContentResolver cr, List<ITag> allTag, ImageManager.IImage image) {
        boolean isImage = ImageManager.isImage(image);
        return queryTagListForMediaId(cr, getTags(cr), isImage, (int) image.fullSizeImageId());
    }

    /**
     * For each attribute value linked to the media, it adds every tag in allTag whose id equals
     * that value. Since ids are names, this is a name match, and values that have no tag in allTag
     * are dropped. Example: the media is linked to Beach and Trip, and allTag is [Beach, Home,
     * Trip]; the result is [Beach, Trip] in cursor order. A value that appears twice in the cursor
     * is added twice.
     */
    public List<ITag> queryTagListForMediaId(ContentResolver cr, List<ITag> allTag, boolean isImage, int mediaId) {
         
        Cursor c = TagDBHelper.queryTagsForMedia(cr,
                Integer.toString(mediaId),
                isImage ? MediaStoreMotExtensions.Image.TYPE : MediaStoreMotExtensions.Video.TYPE,
                new String[] { 
                        "attribute_data1"},
                        null);
        ArrayList<ITag> tags = new ArrayList<ITag>();
        if (c != null && c.getCount() > 0){
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String tagid = c.getString(0);
                for (ITag tag : allTag) {
                    if (tagid.equals(tag.getId())) {
                        tags.add(tag);
                    }
                }
            }
        }
        
        if (c != null) c.close();
        return tags;
    }

    /**
     * Passes an empty list; the overload below still loads every tag itself.
     */
    public List<ITag> queryTagListForImage(ContentResolver cr, ImageManager.IImage image) {
        List<ITag> tags = new ArrayList<ITag>();
        return queryTagListForImage(cr, tags, image);
    }

    public List<ITag> queryTagListForURIWithoutRefresh(ContentResolver cr, Uri uri) {
        List<ITag> tags = getTags(cr);
        return queryTagListForURIWithoutRefresh(cr, tags, uri);
    }

    /**
     * Matches against the list the caller passes in. A caller can load getTags once and reuse it
     * for many URIs without querying again.
     */
    public List<ITag> queryTagListForURIWithoutRefresh(ContentResolver cr, List<ITag> tags, Uri uri) {
        boolean isImage = uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
        return queryTagListForMeidaIdWithoutRefresh(cr, tags, isImage, Integer.parseInt(uri.getLastPathSegment()));
    }

    public List<ITag> queryTagListForMeidaIdWithoutRefresh(ContentResolver cr, List<ITag> tags, boolean isImage, int mediaId) {
        return queryTagListForMediaId(cr, tags, isImage, mediaId);
    }

    /**
     * The image or video type comes from BGUtils.isImageMimeType on the MIME type, not from
     * ImageManager.isImage. The result is true only when the linked row count is above
     * MAX_TAG_LIMIT, for example 6 rows with the default of 5. A null cursor gives false.
     */
    public boolean isReachMaxTagLimitForURL(ContentResolver cr, ImageManager.IImage image) {
        String mediaType = "";
        if(BGUtils.isImageMimeType(image.getMimeType())){
            mediaType = MediaStoreMotExtensions.Image.TYPE;
        } else {
            mediaType = MediaStoreMotExtensions.Video.TYPE;
        }
        boolean ret = false;

        Cursor cursor = TagDBHelper.queryTagsForMedia(cr,
                Long.toString(image.fullSizeImageId()),
                mediaType,
                new String[] {
                        "attribute_data1"},
                        null);

        if(cursor != null){
            try {
                if(cursor.getCount() > MAX_TAG_LIMIT){
                    ret = true;
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        return ret;
    }

    /**
     * True when queryTag finds a tag with this exact, case-sensitive name.
     */
    public boolean isTagExist(ContentResolver resolver, String name) {
        return null != instance().queryTag(resolver, name);
    }

    public void detachAllTagsFromImage(ContentResolver cr, ImageManager.IImage image) {
        final boolean isImage = ImageManager.isImage(image);
        detachAllTagsFromMediaId( cr,  isImage, (int) image.fullSizeImageId());
        
    }

    public void detachAllTagsFromUri(ContentResolver cr, Uri uri) {
        final boolean isImage = uriIsImage(uri);
        detachAllTagsFromMediaId( cr, isImage, Integer.parseInt(uri.getLastPathSegment()));
        
    }
    
    /**
     * Removes every tag link for this media id and type in one call, then clears the cache.
     */
    public void detachAllTagsFromMediaId(ContentResolver cr, boolean isImage, int mediaId) {
        TagDBHelper.removeAllTagAssociationFromMedia(cr,
                Integer.toString(mediaId),
                isImage ? MediaStoreMotExtensions.Image.TYPE : MediaStoreMotExtensions.Video.TYPE);
        clearCache();
    }


    /**
     * Equality uses the id alone; name, type and date are ignored, so two Tags with the same id
     * are equal even if their names differ. hashCode reads _id, so a Tag with a null id cannot go
     * into a hash collection.
     */
    public static class Tag implements ITag {
        private String _id;
        private String _name;
        private String _tagType;
        private Date _date;
        public Tag(String id, String name, String tagType) {
            _id = id;
            _name = name;
            _tagType = tagType;
            // The date is set when the object is built. Tags are rebuilt on every query, so this
            // is when the tag was loaded, not a stored creation time.
            _date = new Date();
        }

        public String getName() {
            return _name;
        }

        public String getType() {
            return _tagType;
        }

        public Date getCreateDate() {
            return _date;
        }

        public String getId() {
            return _id;
        }
        private boolean _compareString(String a, String b) {
            // True when both strings are null or both are equal.
            return (a != null && a.equals(b)) || (b != null && b.equals(a)) || (a == null && b == null);
        }
        public boolean equals(Object o) {
            if (o instanceof ITag) {
                ITag t = (ITag)o;
                return _compareString(t.getId(), _id);
            }
            return false;
        }

        public int hashCode() {
            return _id.hashCode();
        }

        public String toString() {
            return "Tag:"+_id+"{"+_name+"}";
        }
    }

    /**
     * Stores tags in the EXIF user comment: a marker, then keywords separated by spaces, with
     * names that contain a space wrapped in double quotes.
     */
    static class ExifUtil {

        /**
         * The marker is all lower case, so checking the lowered comment with startsWith matches it
         * in any letter case.
         */
        private static final String KEYWORDS = "&&keyword&&";
        private static final String USER_COMMENT = ExifInterface.TAG_USER_COMMENT;

        /**
         * Splits the text after the marker on spaces that are outside quotes. The quote characters
         * themselves are dropped. Example: &&keyword&&beach "new york" trip gives [beach, new
         * york, trip]. Runs of spaces produce no empty tokens. Any exception, such as an
         * unreadable file, is caught, and the list built so far is returned, which is empty if the
         * file could not be opened.
         */
        static List<String> queryExitTags(ImageManager.IImage image) {
            List<String> tags = new ArrayList<String>();
            try {
                synchronized (ImageManager.instance()) {
                    ExifInterface exif = new ExifInterface(image.getDataPath());
                    String kwtm = exif.getAttribute(USER_COMMENT);
                    if (kwtm != null && kwtm.length() > 0) {
                        kwtm = kwtm.trim();
                        if (kwtm.toLowerCase().startsWith(KEYWORDS)) {
                            String kws = kwtm.substring(KEYWORDS.length());
                            boolean isQuotaStarted = false;
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < kws.length(); i++) {
                                char tmp = kws.charAt(i);
                                // Each double quote toggles quoted mode. Inside quotes, spaces are
                                // kept as part of the token.
                                if (tmp == '"') {
                                    if (!isQuotaStarted) {
                                        isQuotaStarted = true;
                                    } else {
                                        isQuotaStarted = false;
                                    }
                                } else if (!isQuotaStarted) {
                                    // An unquoted space ends the current token. The buffer is only
                                    // replaced when the token is non-empty, so an empty buffer is
                                    // simply reused.
                                    if (tmp == ' ') {
                                        String token = sb.toString().trim();
                                        if (token.length() > 0) {
                                            tags.add(token);
                                            sb = new StringBuffer();
                                        }
                                    } else {
                                        sb.append(tmp);
                                    }
                                } else {
                                    sb.append(tmp);
                                }

                            }
                            // the last keyword has no trailing space after trim()
                            String lastToken = sb.toString().trim();
                            if (lastToken.length() > 0) {
                                tags.add(lastToken);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.e(TAG, "ExifUtil.queryExitTags got exception ", e.toString());
            }

            return tags;
        }
        

        /**
         * Example: New York becomes "New York" in quotes, while Beach is left as it is. This lets
         * queryExitTags read multi-word names back as one token.
         */
        static String toKeyword(String tag) {
            return tag.indexOf(" ") > -1 ? "\"" + tag + "\"" : tag;
        } 

        static void updateTags(List<ITag> tagList, ImageManager.IImage image) {
            updateTags(tagList, image.getDataPath());
        }

        /**
         * These bytes are written in front of the comment text by updateTags.
         */
        private static final byte[] UTF8BOM = { (byte)0xef, (byte)0xbb, (byte)0xbf };

        /**
         * Builds the marker followed by each keyword and a space, then trims the trailing space.
         * Example: [Beach, New York] gives &&keyword&&Beach "New York". It adds the byte prefix in
         * front and two spaces at the end, and replaces the whole user comment. Holding the
         * ImageManager lock stops this from overlapping queryExitTags. Errors are logged only at
         * debug level and never reach the caller.
         */
        static void updateTags(List<ITag> tagList, String datapath) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            }
            long startms = System.currentTimeMillis();
            synchronized (ImageManager.instance()) {
                StringBuffer sb = new StringBuffer();
                sb.append(KEYWORDS);
                for (ITag tag : tagList) {
                    sb.append(toKeyword(tag.getName()));
                    sb.append(" ");
                }
                String kwtm = sb.toString().trim();
                try {
                    String uc = new String(kwtm.getBytes("utf-8"));
                    String ucws = new String(UTF8BOM) + uc + "  ";
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    }
                    ExifInterface exif = new ExifInterface(datapath);
                    exif.setAttribute(USER_COMMENT, ucws);
                    exif.saveAttributes();
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.e(TAG, e.getMessage(), e);
                }
            }
            long t1 = System.currentTimeMillis();
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.d(TAG, "write a tag to file takes ", (t1 - startms));

        }

    }
}
