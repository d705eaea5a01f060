/*
 * Reads and writes image metadata in a file's XMP packet through the XMP toolkit. It handles two
 * kinds of data: a title, caption and location kept on an EditMediaInfo.MediaInfo, and a list of
 * face or region tags kept as an ordered array of structs under a RegionInfo property. Each public
 * method creates an XMPFile, opens it by path, fetches the packet with getXMP, and reads or
 * changes it. The write paths then serialize the packet, ask canPutXMP, call putXMP and close with
 * option 1 set. FaceTag carries one region between callers and the file, and closeXMP is the
 * shared cleanup used on several failure paths. Failures come back as a false result rather than a
 * thrown XMPException, and the only shared state is the toolkit's global schema registry, which
 * the face-tag writer fills.
 */
package com.motorola.cgallery.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.xmp.XMPException;
import com.motorola.android.xmp.XMPFile;
import com.motorola.android.xmp.XMPFileFactory;
import com.motorola.android.xmp.XMPMeta;
import com.motorola.android.xmp.XMPMetaFactory;
import com.motorola.android.xmp.XMPPathFactory;
import com.motorola.android.xmp.XMPSchemaRegistry;
import com.motorola.android.xmp.options.FileCloseOptions;
import com.motorola.android.xmp.options.FileOpenOptions;
import com.motorola.android.xmp.options.SerializeOptions;
import com.motorola.android.xmp.properties.XMPProperty;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.activities.EditMediaInfo;
import com.motorola.cmp.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The purpose of this file is to provide interface to reading and saving metadata for an image.
 *
 */
public class XMPIOHelper {
    /**
     * Log tag for every message in this class; FaceTag.getFaceTag repeats the same literal instead
     * of using this constant.
     */
    private static final String TAG="cg.XMPIOHlpr";

    /**
     * Base namespace of the RegionInfo property. Its struct fields live in this URI plus
     * "t/RegionInfo#", which writeFaceTag registers under two prefixes, so every path built below
     * joins these two namespaces.
     */
    private static final String MSPHOTO_NS = "http://ns.microsoft.com/photo/1.2/";

    /**
     * This function reads title, caption and location tags from the xmp packet of info.file.
     *
     * @param info the file variable of the info object must be filled
     * @return false when no file is given or reading failed, true otherwise
     */
    public static boolean readXMPPacket(EditMediaInfo.MediaInfo info) {
        // A missing file returns false before any field of info is touched; info itself must not
        // be null, since it is dereferenced here.
        if (info.file == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "readXMPPacket():: paramter sanity check failed: filepath null");
            }

            return false;
        }
        // Set only once open succeeds, so the catch below can call closeXMP without closing a file
        // that was never opened.
        XMPFile openXmp = null;

        try {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Read XMP packet");
            }

            FileOpenOptions options = new FileOpenOptions();
            // Both read paths open with option 1, while the three write paths open with option 2.
            options.setOption(1, true);
            XMPFile xmp =  XMPFileFactory.create();
            // 538976288 lets the toolkit detect the file format
            boolean result = xmp.open(info.file.getCanonicalPath(),
                    538976288, options);
            // A false from open is only logged. The method then falls through to the final return
            // true, with info's fields left unchanged.
            if (!result) {//file opening error
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Can not open file:", info.file.getCanonicalPath());
                }

            } else { // does file contain XMP packet?
                openXmp = xmp;
                XMPMeta xmpObj = xmp.getXMP();
                // With no packet, the file is closed here and the method still returns true,
                // leaving title, caption and location as they were.
                if (xmpObj == null) {
                    //there is no XMP packet!
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "There is no xmp Packet in the file:",
                                info.file);
                    }
                    closeXMP(openXmp);
                } else {
                    // There is XMP packet in the file
                    XMPProperty resultObj;
                    // -> get Title text
                    info.title = "";
                    // Title is reset to "" just above, so a file without a title yields an empty
                    // string rather than a stale value. The lookup passes generic "en" and
                    // specific "en-us" so the toolkit can choose among the language alternatives.
                    // A found value gets two trailing spaces, so a stored "Beach" comes back as
                    // "Beach  ".
                    resultObj = xmpObj.getLocalizedText(
                            "http://purl.org/dc/elements/1.1/", "title", "en",
                            "en-us");
                    // The cast assumes the property value is a String.
                    if (resultObj != null) {
                        // -> concatenate title
                        info.title += (String) resultObj.getValue() + "  ";
                    }
                    // -> get Descripation text
                    resultObj = xmpObj.getLocalizedText(
                            "http://purl.org/dc/elements/1.1/", "description",
                            "en", "en-us");
                    // Cleared before use, like the title; a found description also gets two
                    // trailing spaces appended.
                    info.caption = "";
                    if (resultObj != null) {
                        info.caption += (String) resultObj.getValue() + "  ";
                    } else {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "No description tag found");
                        }
                    }
                    // -> get Location text
                    resultObj = xmpObj.getProperty(
                            "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/",
                            "Location");
                    // Location is read as a simple property, not a language alternative, and
                    // unlike title and caption it gets no trailing spaces.
                    info.location ="";
                    if (resultObj != null) {
                        info.location += (String) resultObj.getValue();
                    } else {
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "No location tag found");
                        }
                    }

                    // close the file
                    FileCloseOptions closeOpt = new FileCloseOptions();
                    // The read path closes with default options; only the write paths set option 1
                    // on close.
                    xmp.close(closeOpt);
                }
            }

        } catch (XMPException exp) {
            // Any title or caption assigned before the exception stays on info even though false
            // is returned.
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Exception happend in XMP read:", exp.getErrorCode(), "msg:",
                        exp.getMessage());
            }
            closeXMP(openXmp);
            return false;
        } catch (IOException e) {
            // The only IOException source is getCanonicalPath, which runs before open, so nothing
            // is open and nothing needs closing.
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "IOException: nothing read");
            }
            return false;
        }

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "XMP info extracted::", info.title, ":",
                    info.caption, ":", info.location);
        }
        return true;
    }

    /**
     * This function writes title, caption and location tags of info into the xmp packet
     * of info.file.
     *
     * @param callingActivity must not be null
     * @param info the file variable of the info object must be filled
     * @return false when a parameter is missing or writing failed, true otherwise
     */
    public static boolean writeXMPPacket(Activity callingActivity, EditMediaInfo.MediaInfo info) {
        // Starts true and is cleared on each failure that does not return directly; the early
        // returns below bypass it.
        boolean ret = true;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "Saving xmp metadata to ", info.file);
        }

        // A missing activity or info gives false without opening the file; the activity is only
        // checked here.
        if (callingActivity == null || info == null) {
            ret = false;
        } else {
            XMPFile openXmp = null;
            try {
                FileOpenOptions options = new FileOpenOptions();
                // Opened with option 2, the mode every path that writes the packet back uses.
                options.setOption(2, true);
                XMPFile xmp = XMPFileFactory.create();

                boolean result = xmp.open(info.file.getCanonicalPath(),
                        538976288, options);

                // Unlike readXMPPacket, an open failure here is reported as false.
                if (!result) {
                    ret = false;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Can not open file:", info.file);
                    }
                } else {
                    openXmp = xmp;
                    // A file without a packet gets a fresh empty XMPMeta, so the three fields can
                    // still be written.
                    XMPMeta xmpObj = xmp.getXMP();
                    boolean canPut;
                    // Sometime there is no XMP packet!
                    if (xmpObj == null) {
                        xmpObj = XMPMetaFactory.create();
                        if (xmpObj == null) {
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.d(TAG, "Fail to get xmp packet from file  or"
                                        + " create a new xmp Packet");
                            }
                            return false;
                        }
                    }
                    // empty all previous items before adding the new ones
                    // (so as not to have multiple similar items)
                    xmpObj.deleteProperty("http://purl.org/dc/elements/1.1/", "title");
                    xmpObj.deleteProperty("http://purl.org/dc/elements/1.1/", "description");
                    xmpObj.deleteProperty("http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", "Location");

                    //add tags
                    if (StringUtils.isNotEmpty(info.title)) {
                        // Since the three properties were deleted first, an empty title leaves the
                        // packet with no title, which is how a cleared field is removed from the
                        // file.
                        xmpObj.setLocalizedText(
                                "http://purl.org/dc/elements/1.1/",  //namespace
                                "title",                        //element name
                                "en",                           //generic lang
                                "en-us",                        //specific lang
                                info.title);                        //what to put there
                    }

                    // The same rule holds for the caption: empty means the description is removed,
                    // not kept.
                    if (StringUtils.isNotEmpty(info.caption)) {
                        xmpObj.setLocalizedText(
                            "http://purl.org/dc/elements/1.1/", //namespace
                            "description",                   //element name
                            "en",                           //generic lang
                            "en-us",                        //specific lang
                            info.caption);                      //what to put there
                    }

                    // Location is stored as a plain property, matching how readXMPPacket reads it
                    // back.
                    if (StringUtils.isNotEmpty(info.location)) {
                        xmpObj.setProperty(
                            "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", //namespace
                            "Location",                      //element name
                            info.location);                  //what to put there
                    }
                    // Serialized with default options. canPutXMP is asked before putXMP, and a
                    // refusal closes the file unchanged and returns false.
                    byte[] buffer = XMPMetaFactory.serializeToBuffer(xmpObj,
                            new SerializeOptions());
                    canPut = xmp.canPutXMP(buffer);
                    if (!canPut) { // Cannot put XMP
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "Can not put the xmp packet into the file:\n");
                        }
                        closeXMP(openXmp);
                        return false;
                    }
                    // putXMP only updates the open XMPFile. The packet is handed to close with
                    // option 1 set, as on every write path.
                    xmp.putXMP(buffer);
                    // close the file
                    FileCloseOptions closeOptions = 
                        new FileCloseOptions();
                    closeOptions.setOption(1, true);
                    xmp.close(closeOptions);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Successfully added title:",
                                info.title, " description:", info.caption, ":", "location:",
                                info.location);
                    }
                }

            } catch (XMPException exp) {
                // Reached after a successful open as well, so the file is closed before false is
                // returned.
                closeXMP(openXmp);
                ret = false;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Exception during write:", exp.getErrorCode(),
                            "msg:", exp.getMessage());
                }
            }  catch (IOException e) {
                // getCanonicalPath is evaluated before open, so on this path nothing was opened
                // and no close is needed.
                ret = false;
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Most likely getCanonicalName() failed");
                }
            }
        }

        return ret;
    }
    
    /**
     * Holds one face or region tag. writeFaceTag stores its fields as one struct in the Regions
     * array, and readFaceTag builds new instances from that array.
     */
    public static class FaceTag {
        /**
         * Written as the PersonDisplayName field, and the field removeFaceTag matches on.
         */
        public String tagName;
        /**
         * The four ints are stored together as one Rectangle string in the order x,y,height,width;
         * x=10, y=20, height=30, width=40 becomes "10,20,30,40".
         */
        public int locationX;
        public int locationY;
        public int height;
        public int width;
        /**
         * Stored as the integer Type field; getFaceTag only knows the values 1, 2 and 3.
         */
        public int tagType;
        /**
         * Stored as the RawType field. When it is null, the first tag of a freshly built packet
         * gets the text "null" through String.valueOf, while later tags simply leave the field
         * out.
         */
        public String rawContactId;

        /**
         * Builds a "::"-separated string chosen by tagType. With tagName "Ann", rawContactId "42",
         * x=10, y=20, width=40 and height=30: type 1 gives "TGKY::Ann", type 2 gives
         * "TGAREA::Ann::42::10::20::40::30" (width before height, the reverse of the Rectangle
         * order), and type 3 gives "TGAREA::Ann::10::20". Any other type returns "".
         */
        public String getFaceTag() {

            // The check is made at DEBUG level, but the message is written at info level.
            if (Logger.isLoggable("cg.XMPIOHlpr", Log.DEBUG)) {
                Logger.i("cg.XMPIOHlpr", "getFaceTag():tagType=", tagType," tagName=",tagName);
            }

            String tag="";
            if (tagType==1) 
                tag="TGKY::"+tagName;
            else if (tagType==2) 
                tag="TGAREA::"+tagName+"::" 
                                +rawContactId+"::"+
                                String.valueOf(locationX)+"::"
                                +String.valueOf(locationY)+"::"+
                                String.valueOf(width)+"::"
                                +String.valueOf(height);
            else if (tagType==3)
                tag="TGAREA::"+tagName+"::"
                      +String.valueOf(locationX)+"::"+String.valueOf(locationY);

            return tag;
        }
        
    }
    
    /**
     * Adds every tag in ftList to the file's Regions array. There are three cases: with no packet,
     * the first tag is written as RDF/XML text and parsed, and the rest are added by path; with an
     * existing RegionInfo, all tags are appended after the stored items; with a packet lacking
     * RegionInfo, a new packet is parsed and only title, description and location are carried
     * over. All three cases end in the shared serialize, check, put and close step.
     */
    public static boolean writeFaceTag(Context appContext, String filepath, 
        ArrayList<FaceTag> ftList) {

        // Set true only after the whole write succeeds; retCanPutXMP holds the toolkit's answer to
        // canPutXMP.
        boolean ret = false;
        boolean retCanPutXMP = false;

        // Only appContext is checked; filepath and ftList are used as given.
        if (appContext == null)
            return false;
        XMPFile openXmp = null;

        try {
            FileOpenOptions options = new FileOpenOptions();
            options.setOption(2, true);
            XMPFile xmp = XMPFileFactory.create();
    
            // The path is passed as given, not made canonical as in writeXMPPacket, so no
            // IOException can arise here.
            boolean result = xmp.open(filepath, 538976288, options);
    
            if (!result) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Can not open file:", filepath);
                }
                // An open failure returns false at once; openXmp is still null, so there is
                // nothing to close.
                return false;
            } else {
                // file is successfully open
                openXmp = xmp;
                // check if file contains xmp packet

                XMPMeta xmpObj = xmp.getXMP(); // Sometime there is no XMP packet!

                if (xmpObj == null) {
                    //Now here is the 1st time XMP Pkt is being created.
                    //Handle this task now using string and xmp parse()
                    try {

                        // ftList must hold at least one tag: on an empty list get(0) throws
                        // IndexOutOfBoundsException, which neither catch handles, so it leaves the
                        // method.
                        FaceTag ft = ftList.get(0);

                        // The first tag is embedded as text. The name and raw id are passed
                        // through htmlEncode so characters such as < and & stay valid XML, and the
                        // ints are inserted unescaped. The Bag holds a single li with the same
                        // four fields the later loop sets by path.
                        StringBuilder rdfBuilder = new StringBuilder("<rdf:RDF " +
                                "xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>");
                        rdfBuilder.append("<rdf:Description " +
                                "rdf:about='' xmlns:MP='http://ns.microsoft.com/photo/1.2/'>" + 
                                "<MP:RegionInfo>" +
                                "<rdf:Description " +
                                "xmlns:MPRI='http://ns.microsoft.com/photo/1.2/t/RegionInfo#'>" +
                                "<MPRI:Regions>" +
                                "<rdf:Bag>" +
                                    "<rdf:li>" +
                                        "<rdf:Description " +
                                        "xmlns:MPReg='http://ns.microsoft.com/photo/1.2/t/RegionInfo#'>" +
                                            "<MPReg:Rectangle>"+ft.locationX+","+
                                                    ft.locationY+","+
                                                    ft.height+","+
                                                    ft.width+"</MPReg:Rectangle>" +

                                            "<MPReg:PersonDisplayName>"+
                                            TextUtils.htmlEncode(String.valueOf(ft.tagName))+
                                            "</MPReg:PersonDisplayName>"+

                                            "<MPReg:Type>"+ft.tagType+
                                            "</MPReg:Type>"+

                                            "<MPReg:RawType>"+
                                            TextUtils.htmlEncode(String.valueOf(ft.rawContactId))+
                                            "</MPReg:RawType>"+

                                    "</rdf:Description>"+
                                    "</rdf:li>" +
                                "</rdf:Bag></MPRI:Regions>" +
                                "</rdf:Description></MP:RegionInfo></rdf:Description></rdf:RDF>");
                        // The prefixes go into the toolkit's global registry before parsing and
                        // path composition. MP maps to the base URI, and both MPRI and MPReg map
                        // to the RegionInfo URI, matching the xmlns attributes in the text above.
                        XMPSchemaRegistry schema = XMPMetaFactory.getSchemaRegistry();
                        schema.registerNamespace(MSPHOTO_NS,"MP");

                        schema.registerNamespace(MSPHOTO_NS+"t/RegionInfo#",
                                "MPRI");

                        schema.registerNamespace(MSPHOTO_NS+"t/RegionInfo#",
                                "MPReg");

                        // Replaces the null packet with one built from the text, so the Bags first
                        // item already holds ftList.get(0).
                        xmpObj = XMPMetaFactory.parseFromString(rdfBuilder.toString(), null);

                        int i;
                        // XMP array items are numbered from 1, and item 1 is the parsed tag, so
                        // list index i goes to item i+1; for example, the third tag (i=2) becomes
                        // Regions[3].
                        for (i = 1; i < ftList.size(); i++) {

                            //the first facetag is already in the parsed packet,
                            //add the rest
                            ft = ftList.get(i);

                            // First the Regions field of the RegionInfo struct, then one array
                            // item inside it, then one field path per struct member built from
                            // that item path.
                            String path = XMPPathFactory.composeStructFieldPath(MSPHOTO_NS,
                                    "RegionInfo", MSPHOTO_NS+"t/RegionInfo#",
                                    "Regions");
                            path = XMPPathFactory.composeArrayItemPath(MSPHOTO_NS,
                                    path,i+1);
                            String personNamePath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "PersonDisplayName");
                            String tagRectPath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "Rectangle");
                            String tagTypePath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "Type");
                            String rawTagPath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "RawType");
                            Logger.d(TAG, "Path::", path);

                            // Item i+1 is one past the last item, so setting its fields adds a new
                            // struct at the end of the Bag.
                            xmpObj.setProperty(MSPHOTO_NS, personNamePath, ft.tagName);
                            // Same x,y,height,width order as the Rectangle text in the parsed
                            // packet, so readFaceTag can split both forms the same way.
                            StringBuilder rectStrigBuilder = new StringBuilder(String.valueOf(ft.locationX));
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.locationY);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.height);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.width);
                            xmpObj.setProperty(MSPHOTO_NS, tagRectPath,
                                    rectStrigBuilder.toString());

                            Logger.d(TAG, "PesoNAme::", ft.tagName);
                            Logger.d(TAG, "PesoNAme::", rectStrigBuilder);

                            xmpObj.setProperty(MSPHOTO_NS, tagTypePath, ft.tagType);
                            // Later tags omit RawType when rawContactId is null, unlike the first
                            // tag written in the text.
                            if (ft.rawContactId != null) {
                                xmpObj.setProperty(MSPHOTO_NS, rawTagPath,
                                        ft.rawContactId);
                            }
                        }

                        // The string built with these options is only used for the debug log; the
                        // file gets a separately serialized buffer below.
                        SerializeOptions option = new SerializeOptions(32);

                        String opString = XMPMetaFactory.serializeToString(xmpObj, option);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {                            
                            Logger.d(TAG, opString);
                        }
                    } catch (XMPException exp) {
                        // An XMPException here is logged and swallowed, so control still reaches
                        // the shared write step below with whatever xmpObj holds at that point.
                        Logger.e(TAG, "Exception number:" + exp.getErrorCode() +
                                "msg:" + exp.getMessage());
                    }
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {                            
                        Logger.d(TAG, "Ooops this already has a XMP packet just append it then");
                    }

                    // The same three prefix registrations are needed here, because the paths below
                    // are composed with these namespaces.
                    XMPSchemaRegistry schema = XMPMetaFactory.getSchemaRegistry();

                    schema.registerNamespace(MSPHOTO_NS,"MP");

                    schema.registerNamespace(MSPHOTO_NS+"t/RegionInfo#",
                            "MPRI");

                    schema.registerNamespace(MSPHOTO_NS+"t/RegionInfo#",
                            "MPReg");

                    // Existing regions are kept and the new tags are appended after them.
                    if (xmpObj.doesPropertyExist(MSPHOTO_NS,"RegionInfo")== true) {
                        Logger.d(TAG, "RegionInfo exits!");

                        String regionPath = XMPPathFactory.composeStructFieldPath(MSPHOTO_NS,
                                "RegionInfo", MSPHOTO_NS+"t/RegionInfo#",
                                "Regions");
                        //Number of tags in this file is...
                        int tagNum= xmpObj.countArrayItems(MSPHOTO_NS, regionPath);

                        // Item numbers continue after the tagNum stored items. With 2 stored tags
                        // and 3 new ones, the new tags become items 3, 4 and 5.
                        for (int i = 0; i < ftList.size(); i++) {
                            FaceTag ft = ftList.get(i);

                            // tagNum+i+1 is always one past the current last item, so each pass
                            // adds a single struct at the end.
                            String path = XMPPathFactory.composeArrayItemPath(MSPHOTO_NS,
                                    regionPath, tagNum+i+1);

                            String personNamePath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "PersonDisplayName");

                            String tagRectPath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "Rectangle");

                            String tagTypePath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "Type");

                            String rawTagPath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "RawType");
                            Logger.d(TAG, "Path::", path);

                            // Fields are set in the same order as in the other branches: name,
                            // rectangle, type, then raw id if present.
                            xmpObj.setProperty(MSPHOTO_NS, personNamePath,ft.tagName);

                            // Built the same way as in the other branches, in the order
                            // x,y,height,width.
                            StringBuilder rectStrigBuilder = new StringBuilder();
                            rectStrigBuilder.append(ft.locationX);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.locationY);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.height);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.width);

                            xmpObj.setProperty(MSPHOTO_NS, tagRectPath,
                                    rectStrigBuilder.toString());

                            Logger.d(TAG, "PesoNAme::", ft.tagName);
                            Logger.d(TAG, "PesoNAme::", rectStrigBuilder);

                            // Type is set from the int, and readFaceTag reads it back with
                            // getPropertyInteger.
                            xmpObj.setProperty(MSPHOTO_NS, tagTypePath, ft.tagType);
                            if (ft.rawContactId != null) {
                                xmpObj.setProperty(MSPHOTO_NS, rawTagPath,
                                        ft.rawContactId);
                            }
                        }
                    } else { // Existing XMP Packet is not MS specific only
                        // Here the existing packet is replaced by a freshly parsed one holding the
                        // region data. Only the title, description and location read below are
                        // copied into it, so any other property in the old packet is not written
                        // back.
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, "XMP Pkt exits but is not of MS kind");
                        }
                        // Null means the property was absent, and only non-null values are
                        // restored after the swap.
                        String titleText = null;
                        String descriptionText = null;
                        String loc=null;
                        //append the Face tags
                        FaceTag ft = ftList.get(0);
                        // The same single-item RDF text as the no-packet branch, built from
                        // ftList.get(0), which again requires a non-empty list.
                        StringBuilder rdfBuilder = new StringBuilder("<rdf:RDF " +
                                "xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>");
                        rdfBuilder.append("<rdf:Description " +
                                "rdf:about='' xmlns:MP='http://ns.microsoft.com/photo/1.2/'>" + 
                                "<MP:RegionInfo>" +
                                "<rdf:Description " +
                                "xmlns:MPRI='http://ns.microsoft.com/photo/1.2/t/RegionInfo#'>" +
                                "<MPRI:Regions>" +
                                "<rdf:Bag>" +
                                    "<rdf:li>" +
                                        "<rdf:Description " +
                                        "xmlns:MPReg='http://ns.microsoft.com/photo/1.2/t/RegionInfo#'>" +
                                            "<MPReg:Rectangle>"+ft.locationX+","+
                                                    ft.locationY+","+
                                                    ft.height+","+
                                                    ft.width+"</MPReg:Rectangle>" +

                                            "<MPReg:PersonDisplayName>"+
                                            TextUtils.htmlEncode(String.valueOf(ft.tagName))+
                                            "</MPReg:PersonDisplayName>"+

                                            "<MPReg:Type>"+ft.tagType+
                                            "</MPReg:Type>"+

                                            "<MPReg:RawType>"+
                                            TextUtils.htmlEncode(String.valueOf(ft.rawContactId))+
                                            "</MPReg:RawType>"+

                                    "</rdf:Description>"+
                                    "</rdf:li>" +
                                "</rdf:Bag></MPRI:Regions>" +
                                "</rdf:Description></MP:RegionInfo></rdf:Description></rdf:RDF>");

                        // The old values are read before xmpObj is replaced, since the replacement
                        // drops them.
                        XMPProperty resultObj;
                        // -> get Title text
                        resultObj = xmpObj.getLocalizedText(
                                "http://purl.org/dc/elements/1.1/", "title",
                                "en", "en-us");
                        // Two spaces are appended to the copied title, so a stored "Beach" is
                        // written back as "Beach  ", and the text grows each time this branch
                        // runs.
                        if (resultObj != null) {
                            // -> concatenate title
                            titleText = (String) resultObj.getValue()+ "  ";
                        }
                        
                        // -> get Descripation text
                        resultObj = xmpObj.getLocalizedText(
                                "http://purl.org/dc/elements/1.1/", "description", "en",
                                "en-us");

                        // The description gets the same two trailing spaces.
                        if (resultObj != null) {
                            descriptionText =(String) resultObj.getValue()+ "  ";
                        }
                        // -> get Location text
                        resultObj = xmpObj.getProperty(
                                "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/",
                                "Location");
                        // Unlike readXMPPacket, the location also gets two trailing spaces here.
                        if (resultObj != null) {
                            loc =(String) resultObj.getValue()+ "  ";
                        }
                        // From here on xmpObj is the new packet; the old one is only reflected
                        // through the three saved strings.
                        xmpObj = XMPMetaFactory.parseFromString(rdfBuilder.toString(), null);

                        // Same numbering as the no-packet branch: list index i goes to item i+1
                        // after the parsed first item.
                        for (int i = 1; i < ftList.size(); i++) {

                            //the first facetag is already in the parsed packet,
                            //add the rest
                            ft = ftList.get(i);

                            String path = XMPPathFactory.composeStructFieldPath(MSPHOTO_NS,
                                    "RegionInfo", MSPHOTO_NS+"t/RegionInfo#",
                                    "Regions");
                            path = XMPPathFactory.composeArrayItemPath(MSPHOTO_NS,
                                    path,i+1);
                            String personNamePath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "PersonDisplayName");
                            String tagRectPath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "Rectangle");
                            String tagTypePath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                    "Type");

                            String rawTagPath = XMPPathFactory.composeStructFieldPath(
                                    MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                   "RawType");
                            Logger.d(TAG, "Path::", path);

                            xmpObj.setProperty(MSPHOTO_NS, personNamePath, ft.tagName);
                            StringBuilder rectStrigBuilder = new StringBuilder(String.valueOf(ft.locationX));
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.locationY);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.height);
                            rectStrigBuilder.append(",");
                            rectStrigBuilder.append(ft.width);

                            xmpObj.setProperty(MSPHOTO_NS, tagRectPath,
                                    rectStrigBuilder.toString());

                            Logger.d(TAG, "PesoNAme::", ft.tagName);
                            Logger.d(TAG, "PesoNAme::", rectStrigBuilder);

                            xmpObj.setProperty(MSPHOTO_NS, tagTypePath, ft.tagType);

                            if (ft.rawContactId != null) {
                                xmpObj.setProperty(MSPHOTO_NS, rawTagPath,
                                        ft.rawContactId);
                            }
                        }
                        // The carried values are restored only after the region items are in
                        // place, and only those that existed.
                        if (titleText != null) {
                            xmpObj.setLocalizedText(
                                    "http://purl.org/dc/elements/1.1/", "title", "en", "en-us",
                                    titleText);
                        }
                        if (descriptionText != null) {
                            xmpObj.setLocalizedText(
                                    "http://purl.org/dc/elements/1.1/", "description",
                                    "en", "en-us", descriptionText);
                        }
                        if (loc != null) {
                            xmpObj.setProperty(
                                    "http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", "Location",
                                    loc);
                        }
                        // The string is built only for the debug log; the file gets the buffer
                        // serialized below.
                        SerializeOptions option = new SerializeOptions(32);
                        String opString = XMPMetaFactory.serializeToString(xmpObj, option);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.d(TAG, opString);
                        }
                    }
                }

                // Shared final step for all three branches. The packet is serialized with default
                // options, and canPutXMP must accept it before anything is written.
                byte[] buffer = XMPMetaFactory.serializeToBuffer(xmpObj, new SerializeOptions());
                retCanPutXMP = xmp.canPutXMP(buffer);

                // Cannot put XMP
                if (!retCanPutXMP){
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Can not put the xmp packet into the file:\n");
                    }
                    // A refusal closes the file without writing and returns false.
                    closeXMP(openXmp);
                    return false;
                }

                xmp.putXMP(buffer);

                FileCloseOptions closeOptions = new FileCloseOptions();
                // The close step with option 1 set follows putXMP, as on the other write paths.
                closeOptions.setOption(1, true);

                xmp.close(closeOptions);

            }

            // Reached only after a successful put and close, since the open failure and the canPut
            // refusal both return earlier.
            ret = true;

        } catch (XMPException exp) {
            // The outer catch closes the file whenever it was opened and reports false.
            ret = false;
            closeXMP(openXmp);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Exception during write:", exp.getErrorCode(),
                        "msg:", exp.getMessage());
            }
        } 

        return ret;
    }

    /**
     * Appends one FaceTag for each Regions item that has a Rectangle. The list is not cleared
     * first, so tags already in it stay. A file that cannot be opened or has no packet still gives
     * true, leaving the list unchanged.
     */
    public static boolean readFaceTag(Context appContext, String filepath,
            ArrayList<FaceTag> faceTags) {

        // Both a missing context and a missing output list give false without reading the file.
        if (appContext == null || faceTags == null) {
            return false;
        }

        try {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Read XMP packet");
            }

            FileOpenOptions options = new FileOpenOptions();
            // Opened with option 1, the same as readXMPPacket.
            options.setOption(1, true);
            XMPFile xmp =  XMPFileFactory.create();
            boolean result = xmp.open(filepath, 538976288, options);
            // An open failure is only logged, and the method continues to return true.
            if (!result) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Can not open file:", filepath);
                }

            } else {
                // does file contain XMP packet?
                XMPMeta xmpObj = xmp.getXMP();
                // No packet means no tags are added, and the result is still true.
                if (xmpObj == null) {
                    //there is no XMP packet!
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "There is no xmp Packet in the file:", filepath);
                    }
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        // The whole packet is serialized for the log only when debug logging is
                        // on.
                        SerializeOptions option = new SerializeOptions(32);
                        String outString = 
                            XMPMetaFactory.serializeToString(xmpObj, option);
                        Logger.d(TAG, "XMP packet:", outString);
                    }

                    // The same RegionInfo/Regions path that writeFaceTag appends to.
                    String regionPath = XMPPathFactory.composeStructFieldPath(MSPHOTO_NS,
                            "RegionInfo", MSPHOTO_NS+"t/RegionInfo#",
                            "Regions");

                    //Number of tags in this file is...
                    int tagNum = xmpObj.countArrayItems(MSPHOTO_NS, regionPath);

                    // Items are numbered from 1, so loop index i reads item i+1.
                    for (int i = 0; i < tagNum; i++) {
                        String path = XMPPathFactory.composeArrayItemPath(MSPHOTO_NS,
                                regionPath,i+1);
                        String personNamePath = XMPPathFactory.composeStructFieldPath(
                                MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                "PersonDisplayName");

                        String tagRectPath = XMPPathFactory.composeStructFieldPath(
                                MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                "Rectangle");

                        String tagTypePath = XMPPathFactory.composeStructFieldPath(
                                MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                "Type");

                        String rawTagPath = XMPPathFactory.composeStructFieldPath(
                                MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                "RawType");
                        Logger.d(TAG, "Read Path::", path);

                        // Each of the four fields is fetched separately from the same item path.
                        String personName = xmpObj.getPropertyString(MSPHOTO_NS, personNamePath);

                        String tagRect = xmpObj.getPropertyString(MSPHOTO_NS, tagRectPath);

                        String rawId = xmpObj.getPropertyString(MSPHOTO_NS, rawTagPath);

                        int tagType = xmpObj.getPropertyInteger(MSPHOTO_NS, tagTypePath);

                        Logger.d(TAG, "PesoNAme::", personName);

                        Logger.d(TAG, "PesoRect::", tagRect);

                        Logger.d(TAG, "tagType::", tagType);

                        // Items without a Rectangle are skipped, so the list can end up shorter
                        // than tagNum.
                        if (tagRect != null) {
                            // The length check only logs, while the parsing below still reads
                            // parts 0 to 3 of the "x,y,height,width" text.
                            String[] ftSplit = tagRect.split(",");
                            if (ftSplit.length != 4) {
                                Logger.d(TAG, "Something bad happened here", ftSplit.length);
                            }

                            // Fields are filled in order, and a NumberFormatException stops at the
                            // failing part. The tag is still added with defaults for the rest:
                            // "10,20,x,40" gives locationX 10 and locationY 20, while height,
                            // width and tagType stay 0 and rawContactId and tagName stay null.
                            FaceTag ft= new FaceTag();
                            try {
                                //SAfe to read back the values
                                ft.locationX = Integer.parseInt(ftSplit[0]);
                                ft.locationY = Integer.parseInt(ftSplit[1]);
                                ft.height = Integer.parseInt(ftSplit[2]);
                                ft.width  = Integer.parseInt(ftSplit[3]);
                                ft.tagType = tagType;
                                ft.rawContactId = rawId;
                                ft.tagName = personName; // the name was read but never handed back
                            } catch (NumberFormatException e) {
                                Logger.d(TAG, "Numberformat Exception::", e);
                            }
                            // Added outside the try, so a partly parsed tag still lands in the
                            // list.
                            faceTags.add(ft);
                        }
                        // These diagnostics run on every loop pass, including the full list dump.
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG, "There are ", Integer.toString(tagNum),
                                " region tags in the file:");
                            Logger.d(TAG, "Rectangle:",
                                xmpObj.doesStructFieldExist(MSPHOTO_NS, "Regions", 
                                MSPHOTO_NS+"t/RegionInfo#",
                                "Rectangle"));
                            Logger.d(TAG, "Person:",
                                xmpObj.doesPropertyExist(MSPHOTO_NS, path));
                            Logger.d(TAG, "Regions:",
                                xmpObj.doesPropertyExist(MSPHOTO_NS, "Regions"));
                            Logger.d(TAG, "RegionInfo:",
                                xmpObj.doesPropertyExist(MSPHOTO_NS, "RegionInfo"));
                            Logger.d(TAG, "faceTags::", faceTags.toString());
                        }
                    }
                }
            }

        } catch (XMPException exp) {
            // Tags added before the exception stay in faceTags even though false is returned.
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Exception happend in XMP read:", exp.getErrorCode(), "msg:",
                        exp.getMessage());
            }
            return false;
        }

        return true;
    }

    /**
     * Closes an opened XMP file with default options; a failure to close is only logged.
     */
    private static void closeXMP(XMPFile xmp) {
        // Null means the caller never got a successfully opened file, so there is nothing to
        // close.
        if (xmp == null) {
            return;
        }
        try {
            // Any exception is caught, so cleanup cannot replace the caller's own false result
            // with a thrown error.
            xmp.close(new FileCloseOptions());
        } catch (Exception e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Can not close file");
            }
        }
    }
    
    /**
     * Removes the first Regions item whose PersonDisplayName equals tag exactly, writing the
     * packet back only when one is found. rtagType is only logged. The result is true when the
     * file cannot be opened, has no packet, or holds no match, so true does not mean a tag was
     * removed.
     */
    public static boolean removeFaceTag(String filepath, String tag, int rtagType) {

        // Null path or tag gives false before the file is touched.
        if (filepath == null || tag == null) {
            return false;
        }

        try {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Read XMP packet");
            }

            FileOpenOptions options = new FileOpenOptions();
            // Opened with option 2 because the packet may be written back.
            options.setOption(2, true);
            XMPFile xmp =  XMPFileFactory.create();
            boolean result = xmp.open(filepath, 538976288, options);
            // An open failure is only logged, and control reaches the final return true.
            if (!result) {

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Can not open file:", filepath);
                }

            } else {
                // does file contain XMP packet?
                XMPMeta xmpObj = xmp.getXMP();
                boolean canPut = false;

                // No packet means nothing to remove, and the method still returns true.
                if (xmpObj == null) {
                    //there is no XMP packet!
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "There is no xmp Packet in the file:", filepath);
                    }
                } else {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        SerializeOptions option = new SerializeOptions(32);
                        String outString = 
                            XMPMetaFactory.serializeToString(xmpObj, option);
                        Logger.d(TAG, "XMP packet:", outString);
                    }

                    // The same Regions path used by writeFaceTag and readFaceTag.
                    String regionPath = XMPPathFactory.composeStructFieldPath(MSPHOTO_NS,
                            "RegionInfo", MSPHOTO_NS+"t/RegionInfo#",
                            "Regions");

                    //Number of tags in this file is...
                    int tagNum=xmpObj.countArrayItems(MSPHOTO_NS, regionPath);

                    boolean tagFound=false;
                    // The loop stops right after the first deletion, so item numbers never shift
                    // under it, and only one match is removed. For items [Ann, Bob, Ann] and tag
                    // "Ann", item 1 goes and [Bob, Ann] stays.
                    for (int i = 0; i < tagNum; i++) {
                        String path = XMPPathFactory.composeArrayItemPath(MSPHOTO_NS,
                                regionPath, i+1);
                        String personNamePath = XMPPathFactory.composeStructFieldPath(
                                MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                "PersonDisplayName");

                        String tagTypePath = XMPPathFactory.composeStructFieldPath(
                                MSPHOTO_NS, path, MSPHOTO_NS+"t/RegionInfo#",
                                "Type");

                        Logger.d(TAG, "Read Path::", path);

                        String personName = xmpObj.getPropertyString(MSPHOTO_NS, personNamePath);

                        xmpObj.getPropertyInteger(MSPHOTO_NS, tagTypePath).intValue();

                        Logger.d(TAG, "tagType::", rtagType);

                        // Case-sensitive comparison called on tag, so an item with no name simply
                        // fails to match.
                        if (tag.equals(personName)) {
                            // deleteArrayItem takes the same 1-based item number as the paths
                            // above.
                            xmpObj.deleteArrayItem(MSPHOTO_NS, regionPath, i+1);
                            Logger.d(TAG, "Tag Removed::", personName);
                            tagFound = true;
                            break;
                        }
                        // Debug output per item that did not match, including a full packet dump.
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {

                            Logger.i(TAG, "There are ", Integer.toString(tagNum),
                                " region tags in the file:");

                            Logger.d(TAG, "Rectangle:",
                                xmpObj.doesStructFieldExist(MSPHOTO_NS, "Regions", 
                                MSPHOTO_NS+"t/RegionInfo#",
                                "Rectangle"));

                            Logger.d(TAG, "Person:",
                                xmpObj.doesPropertyExist(MSPHOTO_NS, path));

                            Logger.d(TAG, "Regions:",
                                xmpObj.doesPropertyExist(MSPHOTO_NS, "Regions"));

                            SerializeOptions option = new SerializeOptions(32);

                            String outString = XMPMetaFactory.serializeToString(xmpObj, option);
                            Logger.d(TAG, "FINAL XMP packet:", outString);
                        }
                    }
                    //only write this back if the tag has been found
                    if (tagFound == true) {
                        // Serialized with default options, as in the other writers, and checked
                        // with canPutXMP before putXMP.
                        byte[] buffer =
                            XMPMetaFactory.serializeToBuffer(xmpObj, new SerializeOptions());
                        canPut = xmp.canPutXMP(buffer);
                        // Cannot put XMP
                        if (!canPut){
                            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                Logger.d(TAG, "Can not put the xmp packet into the file:\n");
                            }
                            // On refusal, false is returned before the close below.
                            return false;
                        }
                        xmp.putXMP(buffer);
                    }
                    // The file is closed with option 1 whether or not a tag was removed.
                    FileCloseOptions closeOptions = new FileCloseOptions();
                    closeOptions.setOption(1, true);
                    xmp.close(closeOptions);
                }
            }

        } catch (XMPException exp) {
            // Any XMPException during lookup, delete or write gives false.
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Exception happend in XMP delete:", exp.getErrorCode(), "msg:",
                        exp.getMessage());
            }
            return false;
        }
        // Also reached when nothing matched or the file had no packet.
        Logger.d(TAG,"Deleted TAG");
        return true;
        
    }    
}
