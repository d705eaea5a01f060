/*
 * Chooses and builds the cursor helper that lists the media for a viewer intent. create parses the
 * intent into an ImageGroupSpec, switches on its content location to construct a local, DRM,
 * online, feed or DLNA helper, and has that helper build its cursor before returning it. An
 * unknown location yields null. transformUri maps a local file Uri to the content Uri of its video
 * row.
 */
package com.motorola.cgallery.imagegroup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.cgallery.Dlna.DlnaCursorHelper;
import com.motorola.cgallery.DrmCursorHelper;
import com.motorola.cgallery.FriendFeedOnlineCursorHelper;
import com.motorola.cgallery.GalleryApplication;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.TimeLineCursorHelper;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.util.BGUtils;

public class ImageGroupSpecCursor {
    private static final String TAG = BGUtils.getCGTag("ImageGroupSpecCursor");

    public static MediaCursorHelper create(Intent intent, Activity activity) {
        MediaCursorHelper mediaCursorHelper = null;
        Uri mIntentUri;

        mIntentUri = intent.getData();
        if (mIntentUri != null) {
            if (mIntentUri.toString().startsWith("file://")) {
                /*
                 * Ensure a local file:// based Uri is turned into a
                 * content://media/external/video/media/id Uri
                 */
                mIntentUri = transformUri(mIntentUri, activity);
            }
        }

        // The spec reads the intent's original data, not the rewritten mIntentUri.
        ImageGroupSpec imageGroupSpec = new ImageGroupSpec(intent);

        Cursor tempCursor = null;
        switch (imageGroupSpec.contentLocation) {
            // NONE falls through to LOCAL, so an unset location is treated as local content.
            case GlobalConfig.CONTENT_LOCATION_NONE:
            case GlobalConfig.CONTENT_LOCATION_LOCAL:
                if (imageGroupSpec.groupType == GlobalConfig.STACK_GROUP_TYPE_DRM_PROTECTED) {
                    mediaCursorHelper = new DrmCursorHelper(activity);
                    tempCursor =  ((DrmCursorHelper)mediaCursorHelper).
                                                    createCursor(GlobalConfig.CONTENT_URI_DRM);

                } else {
                    mediaCursorHelper = new TimeLineCursorHelper(activity);
                    // A group type queries by type, filter, stack and time range. With no group
                    // type the intent Uri drives the query instead, and with neither, no cursor is
                    // built.
                    if (imageGroupSpec.groupType != GlobalConfig.STACK_GROUP_TYPE_NONE) {
                        tempCursor = ((TimeLineCursorHelper)mediaCursorHelper).createCursor(
                                imageGroupSpec.groupType,
                                imageGroupSpec.mimeTypeInclusion,
                                imageGroupSpec.stackId,
                                imageGroupSpec.stackTitle,
                                imageGroupSpec.startTime,
                                imageGroupSpec.endTime);
                    } else if (mIntentUri != null) {
                        tempCursor = mediaCursorHelper.createCursor(mIntentUri);
                    }
                }
                break;
            // Online groups query by album and time range over the selected providers, and then
            // receive the application's online details fetch cache.
            case GlobalConfig.CONTENT_LOCATION_ONLINE:
                mediaCursorHelper = new TimeLineOnlineCursorHelper(activity,
                        imageGroupSpec.selectedProviderList);
                tempCursor = ((TimeLineOnlineCursorHelper)mediaCursorHelper).createCursor(
                        imageGroupSpec.groupType,
                        imageGroupSpec.albumId,
                        imageGroupSpec.startTime,
                        imageGroupSpec.endTime);
                // get the online details fetch timer info;
                ((TimeLineOnlineCursorHelper)mediaCursorHelper).setOnlineDetailsFetchTimeInfo(
                        ((GalleryApplication) activity
                        .getApplication()).getOnlineDetailsFetchCache());
                break;
            case GlobalConfig.CONTENT_LOCATION_FF:
                mediaCursorHelper = new FriendFeedOnlineCursorHelper(activity);
                // The feed helper queries the rewritten intent Uri, which is null if the intent
                // carried no data.
                tempCursor = mediaCursorHelper.createCursor(mIntentUri);
                break;
            case GlobalConfig.CONTENT_LOCATION_DLNA:
                mediaCursorHelper =  new DlnaCursorHelper(activity);
                // The DLNA helper receives the whole intent rather than a Uri.
                tempCursor = ((DlnaCursorHelper)mediaCursorHelper).createCursor(intent);
                break;
            // An unknown location leaves the helper null, and the caller must handle that case.
            default:
                break;
        }
        return mediaCursorHelper;
    }

    /**
     * Finds the video row whose DATA column equals the file path and returns the external video
     * content Uri plus "/" plus its id; for example, a row with id 42 becomes .../video/media/42.
     * Null, non-file, unmatched or failing lookups return the input Uri.
     */
    public static Uri transformUri(Uri origUri, Activity activity) {
        Uri uri = origUri;
        if (uri != null && "file".equals(uri.getScheme())) {
            String filename = uri.getPath();
            String[] projection = new String[] {
                    MediaStore.Video.Media._ID
            };
            Cursor cursor = activity.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    MediaStore.Video.Media.DATA + "=?",
                    new String[] {
                        filename
                    }, null);

            // A null cursor leaves the input Uri as it is.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int id = cursor.getInt(0);
                        uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                .toString() + "/" + id);
                    }
                } catch (Exception e) {
                    // An exception returns the Uri as it stood, and the finally block still closes
                    // the cursor.
                    return uri;
                } finally {
                    cursor.close();
                }
            }
        }
        return uri;
    }
}
