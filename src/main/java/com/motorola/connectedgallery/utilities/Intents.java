/*
 * String keys and one action name shared by the activities that build intents and those that read
 * them. An extra is found only when both ends use the same constant.
 */
package com.motorola.connectedgallery.utilities;

/**
* Utility class to hold string constants used in intents for various activities in connected gallery.
*/
public class Intents{

    public final static String ACTION_UPDATED_LOCATION="ACTION_UPDATED_LOCATION";
    public final static String LOCATION_ID="LOCATION_ID";
    public final static String ALBUM_ID="ALBUM_ID";
    public final static String ALBUM_TITLE="ALBUM_TITLE";

    public final static String TIMELINE_START="TIMELINE_START";
    public final static String TIMELINE_END="TIMELINE_END";
    public final static String TIMELINE_DAY="TIMELINE_DAY";
    public final static String TIMELINE_WEEK="TIMELINE_WEEK";
    public final static String TIMELINE_MONTH="TIMELINE_MONTH";
    public final static String TIMELINE_YEAR="TIMELINE_YEAR";

    public final static String GROUP_TITLE="GROUP_TITLE";

    /**
     * These three values are camel-case and differ from their field names, so a sender has to use
     * the constant rather than retype the name.
     */
    public final static String REMOTE_SERVER_ID="remoteServerID";
    public final static String REMOTE_FILE_ID="remoteFileID";
    public final static String REMOTE_IS_IMAGE="remoteIsImage";

	/**
	 * These two values carry a package prefix and also differ from their field names.
	 */
	public final static String SINGLE_PIN="com.motorola.connectedgallery.mediaId";
	public final static String REMOTE_MEDIA_VIEWER_SERVICE_MODE = "com.motorola.connectedgallery.REMOTE_MEDIA_VIEWER_SERVICE_MODE"; 
    public final static String COMBINED_AGGREGATE_NODE ="combinedAggregateNode";
}
