/*
 * Sends download requests to a download service as broadcasts with the action
 * com.motorola.MCDownload.RequestDownload. Each public method fixes the content URI, a numeric
 * request code and the media or timeline object. It then calls download, which packs these
 * together with the queue name and queue type into one Intent.
 */
package com.motorola.connectedgallery.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.motorola.MCDownloadLibrary.MCGalleryMediaType;
import com.motorola.MCDownloadLibrary.MCTimeLineData;
import com.motorola.providers.media.remote.RemoteMediaStore;
import com.zecter.api.parcelable.ZumoCombinedAggregate;

import java.util.ArrayList;

public class DownloadHelper {

    private static final String TAG = "DownloadHelper";

    /**
     * Remote content URIs for videos and images; each per-type method picks one of them.
     */
    private static Uri VIDEO_URI = RemoteMediaStore.Video.Media.REMOTE_CONTENT_URI;
    private static Uri IMAGE_URI = RemoteMediaStore.Images.Media.REMOTE_CONTENT_URI;

    public static String QUEUE_NAME = "Gallery";
    private static int DOWNLOAD_QUEUE = 0;

    /**
     * The extras uri, queueName, requestType and queueType are always set. The extra object
     * carries either the media type or the timeline object; each public caller passes only one of
     * the two, so neither overwrites the other. IdList is added only when it is non-empty, while
     * serverIdList is added even when it is null.
     */
    private static void download (Context context, Uri requestUri, int requestType, MCGalleryMediaType downloadMediaType, MCTimeLineData timeLineObj, ArrayList<String> galleryIds, ArrayList<ZumoCombinedAggregate> nestedFolders, ArrayList<String> serverIds) {
        Log.d (TAG, "Download req - preparing intent");
        Intent intent = new Intent ("com.motorola.MCDownload.RequestDownload");
        intent.putExtra("uri", requestUri);
        intent.putExtra("queueName", QUEUE_NAME);
        intent.putExtra("requestType", requestType);
        if(downloadMediaType != null)
            intent.putExtra("object", downloadMediaType);
        if(timeLineObj != null)
            intent.putExtra("object", timeLineObj);
        if (nestedFolders != null)
            intent.putExtra("objectList",nestedFolders);
        if((galleryIds != null) && (galleryIds.size() > 0)) {
            intent.putStringArrayListExtra("IdList", galleryIds);
        }
        intent.putStringArrayListExtra("serverIdList", serverIds);
        intent.putExtra("queueType", DOWNLOAD_QUEUE);
        context.sendBroadcast(intent);
    }

    public static void downloadImages (Context context, ArrayList<String> imageGalleryIds, ArrayList<String> serverIds) {
        download(context, IMAGE_URI , 7, new MCGalleryMediaType(1), null, imageGalleryIds, null, serverIds);
    }

    public static void downloadVideos (Context context, ArrayList<String> videoGalleryIds, ArrayList<String> serverIds) {
        download (context, VIDEO_URI, 8, new MCGalleryMediaType(2), null, videoGalleryIds, null, serverIds);
    }

    /**
     * Uses the caller's URI and sends folderIds as the server id list, with no IdList.
     */
    public static void downloadFolder (Context context, Uri uri, ArrayList<String> folderIds) {
        download (context, uri, 9, new MCGalleryMediaType(0), null, null, null, folderIds);
    }

    /**
     * Sends two broadcasts with the same code, ids and timeline object, first for images and then
     * for videos.
     */
    public static void downloadTimeline (Context context, MCTimeLineData timeLineObj, ArrayList<String> timeLineIds) {
        download (context, IMAGE_URI, 11,  null, timeLineObj, null, null, timeLineIds);
        download (context, VIDEO_URI, 11, null, timeLineObj, null, null, timeLineIds);
    }

    /**
     * locationList travels as IdList and locationIds as the server id list.
     */
    public static void downloadLocation (Context context, ArrayList<String> locationList, ArrayList<String> locationIds) {
        download (context, IMAGE_URI, 10, null, null, locationList, null, locationIds);
    }

    /**
     * Passes the folder objects under objectList, using the image URI.
     */
    public static void downloadNestedFolder (Context context, ArrayList<ZumoCombinedAggregate> nestedFolders, ArrayList<String> combinedAggregateIds) {
        download (context, IMAGE_URI, 12, null, null, null, nestedFolders, combinedAggregateIds);
    }
}
