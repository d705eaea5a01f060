/*
 * Adds and removes text tags in the Dublin Core subject array of an image file's XMP packet.
 * Callers holding a content URI first have it resolved to a file path through the media store's
 * data column. The path overloads then build the tag string from an XMPTag, open the file for
 * update and edit the packet in memory. They serialize the packet and write it back only if the
 * file reports that it fits. Each returns true only after putXMP and close complete; a missing
 * path, a null tag string, an unopenable file, a packet that does not fit or an XMPException gives
 * false, and a file still open on an early exit is closed in the finally.
 */
package com.motorola.cgallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.android.xmp.XMPException;
import com.motorola.android.xmp.XMPFile;
import com.motorola.android.xmp.XMPFileFactory;
import com.motorola.android.xmp.XMPMeta;
import com.motorola.android.xmp.XMPMetaFactory;
import com.motorola.android.xmp.options.FileCloseOptions;
import com.motorola.android.xmp.options.FileOpenOptions;
import com.motorola.android.xmp.options.PropertyOptions;
import com.motorola.android.xmp.options.SerializeOptions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

public class XMPUtility {
    private static final String TAG = BGUtils.getCGTag("XMPUtl");

    /*
	 * Given the URI, it queries the path.
	 */
    public static String getFilePathFromURI(ContentResolver cr, Uri contentUri) {
        // Only the data column is requested; in the media store it holds the image's file system
        // path.
        String[] proj = {
                MediaStore.Images.Media.DATA
        };

        // An empty result gives null; otherwise only the path in the first row is used.
        Cursor cursor = cr.query(contentUri, proj, null, null, null);
        String path;
        try {
            // getColumnIndexOrThrow throws if the result lacks the data column; the finally still
            // closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
        return path;
    }

    /*
     * XMPTag:
     * 	Defines the tag to write into XMP tag file.
     */
    static public class XMPTag {
    	// Defines the tag type.
    	public int tagType;
    	/**
    	 * Display text of the tag; for a keyword tag it is the whole tag string.
    	 */
    	public String tagName;
        /**
         * Used only by face tags, as the third field of the encoded string.
         */
        public String rawContactId;
    	// Defines the area of the face (cropped area)
    	public int locationX, locationY, width, height;

        // Returns tag
        public String getXMPTag() {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "XMPUtility():tagType=", tagType, " tagName=", tagName);
            }
            // Any tagType other than the three handled below leaves this empty string, which
            // passes the callers' null checks and is then written or matched as an empty item. A
            // null result comes only from a keyword tag whose tagName is null.
            String myTag = new String("");
            if (tagType == GlobalConfig.TAG_TYPE_KEYWORD) {
                myTag = tagName;
            } else if (tagType == GlobalConfig.TAG_TYPE_FACE) {
                // Face tags join seven fields with "::": tagName kid, rawContactId 12, location
                // 10,20 and size 30 by 40 give TGAREA::kid::12::10::20::30::40.
                myTag = "TGAREA::" + tagName + "::" + rawContactId + "::"+
			     String.valueOf(locationX) + "::" + String.valueOf(locationY) +
			     "::" + String.valueOf(width) + "::" + String.valueOf(height);
            } else if (tagType == 3) {
                // Type 3 keeps only name and position, so kid at 10,20 gives TGAREA::kid::10::20,
                // with no contact id or size.
                myTag = "TGAREA::" + tagName + "::" +
	                 String.valueOf(locationX) + "::" + String.valueOf(locationY);
            }
		    return myTag;
	    }
    }

    static public boolean appendSubjectTagInXMP(ContentResolver cr, Uri uri, XMPTag xmpTag) {
        // A null path from the lookup makes the overload below return false.
        return appendSubjectTagInXMP(getFilePathFromURI(cr, uri), xmpTag);
    }

    static public boolean appendSubjectTagInXMP(String filepath, XMPTag xmpTag) {
        if (filepath == null || xmpTag == null) return false;
    	String myTag = xmpTag.getXMPTag();
    	if( myTag == null ) return false;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "appendSubjectTagInXMP()::myTag=", myTag);
        }
        XMPFile xmp = null;
        // Tells the finally whether the file still needs closing; it becomes true only after a
        // successful open.
        boolean opened = false;
        try {
            FileOpenOptions options = new FileOpenOptions();
            options.setOption(FileOpenOptions.OPEN_FOR_UPDATE, true);

            xmp = XMPFileFactory.create();
            boolean result = xmp.open(filepath, 538976288, options);
            if (result == false) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Can not open file:");
                }
                return false;
            }

            opened = true;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "xmp.getXMP()::start");
            }
            XMPMeta xmpObj = null;
            // A failure reading the existing packet is swallowed and a fresh empty packet is used
            // instead, so the packet written back then holds only the new tag.
            try {
	            xmpObj = xmp.getXMP();
            } catch (Exception e) {
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "xmp.getXMP()::End");
            }
            if (xmpObj == null) {
          	    xmpObj = XMPMetaFactory.create();
          	    if (xmpObj == null) {
          	        if (Logger.isLoggable(TAG, Log.DEBUG)) {
          	            Logger.d(TAG, "Fail to get xmp packet from file  or create a new xmp Packet");
          	        }
        	        return false;
                }
            }
	    	// Appends my tag.
            String DC_SUBJECT = "subject";
            String DC_PREFIX_SUBJECT = "http://purl.org/dc/elements/1.1/";
            if (myTag != null) {
	            // Appends at the end of an ordered array without checking for duplicates, so
	            // appending the same tag twice stores it twice.
	            xmpObj.appendArrayItem(DC_PREFIX_SUBJECT, DC_SUBJECT,
        				new PropertyOptions().setArrayOrdered(true),
				        myTag, new PropertyOptions());
            }

            byte []xmpData = XMPMetaFactory.serializeToBuffer(xmpObj, new SerializeOptions());
            // If the packet does not fit the file's space for XMP, the method returns false and
            // the finally closes the file without writing the edited packet.
            boolean canPut = xmp.canPutXMP(xmpData);
            if (canPut == false) {
          	    if (Logger.isLoggable(TAG, Log.DEBUG)) {
          	        Logger.d(TAG, "Can not put the xmp packet into the file:\n");
          	    }
                return false;
            }
            xmp.putXMP(xmpData);
            FileCloseOptions closeOptions = new FileCloseOptions();
            // Cleared before close so that, if close throws, the finally does not close the same
            // file a second time.
            opened = false;
            xmp.close(closeOptions);
        } catch (XMPException exp) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Exception happend in write:", exp.getErrorCode(), "msg:", exp.getMessage());
            }
            return false;
        } finally {
            if (opened) closeQuietly(xmp);
        }
        return true;
    }

    static public boolean removeSubjectTagInXMP(ContentResolver cr, Uri uri, XMPTag xmpTag) {
        return removeSubjectTagInXMP(getFilePathFromURI(cr, uri), xmpTag);
    }

    static public boolean removeSubjectTagInXMP(String filepath, XMPTag xmpTag) {
        if (filepath == null || xmpTag == null) return false;
        String myTag = xmpTag.getXMPTag();
        if (myTag == null) return false;
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "removeSubjectTagInXMP()::myTag=", myTag);
        }
        XMPFile xmp = null;
        boolean opened = false;
        try {
            FileOpenOptions options = new FileOpenOptions();
            options.setOption(FileOpenOptions.OPEN_FOR_UPDATE, true);

            xmp = XMPFileFactory.create();
            boolean result = xmp.open(filepath, 538976288, options);
            if (result == false) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Can not open file:");
                }
                return false;
            }

            opened = true;
            // Here an XMPException from reading the packet is not swallowed but reaches the catch
            // below, and a file with no packet gives false, since there is nothing to remove.
            XMPMeta xmpObj = xmp.getXMP();
            if (xmpObj == null) {
                return false;
            }

            String DC_SUBJECT = "subject";
            String DC_PREFIX_SUBJECT = "http://purl.org/dc/elements/1.1/";
            // Deletes my tag (it deleted item 1 and appended my tag again, keeping it).
            for (int i = xmpObj.countArrayItems(DC_PREFIX_SUBJECT, DC_SUBJECT); i > 0; i--) {
                if (myTag.equals(xmpObj.getArrayItem(DC_PREFIX_SUBJECT, DC_SUBJECT, i).getValue())) {
                    xmpObj.deleteArrayItem(DC_PREFIX_SUBJECT, DC_SUBJECT, i);
                }
            }

            byte []xmpData = XMPMetaFactory.serializeToBuffer(xmpObj, new SerializeOptions());
            boolean canPut = xmp.canPutXMP(xmpData);
            if (canPut == false) {
          	    if (Logger.isLoggable(TAG, Log.DEBUG)) {
          	        Logger.d(TAG, "Can not put the xmp packet into the file:\n");
          	    }
                return false;
            }
            xmp.putXMP(xmpData);
            FileCloseOptions closeOptions = new FileCloseOptions();
            opened = false;
            xmp.close(closeOptions);
        } catch (XMPException exp) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Exception happend in write:", exp.getErrorCode(), "msg:", exp.getMessage());
            }
            return false;
        } finally {
            if (opened) closeQuietly(xmp);
        }
        return true;
    }

    /**
     * Runs only on cleanup after an early exit or exception, so an error from close is ignored
     * rather than replacing the result or exception already on its way out.
     */
    private static void closeQuietly(XMPFile xmp) {
        try {
            xmp.close(new FileCloseOptions());
        } catch (Exception e) {
        }
    }
}
