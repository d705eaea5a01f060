/*
 * Carries the description of a media group to display between Intent extras and fields: group
 * type, ids, title, time range, content location, media filter, start position and provider list.
 * The Intent constructor reads the extras first and then lets specific actions override the
 * result, so a later check wins over an earlier one. toIntent writes most fields back under the
 * same keys, and clone makes a shallow copy.
 */
package com.motorola.cgallery.imagegroup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;

public class ImageGroupSpec implements Cloneable {
    private static final String TAG = BGUtils.getCGTag("ImageGrpSpec");
    /**
     * These keys are shared by the constructor and toIntent, so renaming one on only one side
     * breaks the round trip.
     */
    private static final String EXTRA_STACK_GROUP_TYPE = "stack_group_type";
    private static final String EXTRA_STACK_ID = "stack_id";
    private static final String EXTRA_ALBUM_ID = "album_id";
    private static final String EXTRA_STACK_TITLE = "stack_title";
    private static final String EXTRA_START_TIME = "start_time";
    private static final String EXTRA_END_TIME = "end_time";
    private static final String EXTRA_CONTENT_LOCATION = "content_location";
    private static final String EXTRA_MIME_TYPE = "mime_type";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_SELECTED_PROVIDER_LIST = "PROVIDER_LIST";
    private static final String EXTRA_BROWSE_TYPE = "browse_type";


    public int groupType;
    public String stackId;
    public String albumId;
    public String stackTitle;
    public int contentLocation;
    /**
     * A value of -1 asks the viewer to search the cursor for the intent's item, and -2 asks it for
     * the last item.
     */
    public int position;
    public int mimeTypeInclusion;
    public ArrayList<ProviderDetails>  selectedProviderList;
    public boolean browseType = false;

    /**
     * -1 marks an unset time bound and matches the default the constructor uses when the extra is
     * absent.
     */
    public long startTime = -1;
    public long endTime = -1;
    public Uri videoUrl = null;

    public ImageGroupSpec() {
    }

    public ImageGroupSpec(Intent intent) {
        Uri uri = intent.getData();

        Bundle extras = intent.getExtras();
        // With no extras the fields keep their defaults, and only the action checks below can
        // change them; a missing int extra reads as 0.
        if (extras != null) {
            groupType = extras.getInt(EXTRA_STACK_GROUP_TYPE);
            browseType = extras.getBoolean(EXTRA_BROWSE_TYPE, false);

            // A plain image content Uri with no group type is shown as the all-pictures group from
            // local storage, with position -1 so the viewer finds the Uri's own index; the other
            // fields keep their defaults in this branch.
            if (groupType == GlobalConfig.STACK_GROUP_TYPE_NONE && uri.toString().startsWith(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                /*
                 * Just display the series of items pointed at by this URI in
                 * true position order
                 */
                groupType = GlobalConfig.STACK_GROUP_TYPE_ALL_PIC;
                contentLocation = GlobalConfig.CONTENT_LOCATION_LOCAL;
                position = -1;
            } else {
                stackId = extras.getString(EXTRA_STACK_ID);
                albumId = extras.getString(EXTRA_ALBUM_ID);
                stackTitle = extras.getString(EXTRA_STACK_TITLE);
                startTime = extras.getLong(EXTRA_START_TIME, -1);
                endTime = extras.getLong(EXTRA_END_TIME, -1);
                contentLocation = extras.getInt(EXTRA_CONTENT_LOCATION);
                // The media filter defaults to images and videos when the extra is absent, while
                // position falls back to 0.
                mimeTypeInclusion = extras.getInt(EXTRA_MIME_TYPE, GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO);
                position = extras.getInt(EXTRA_POSITION);
                selectedProviderList = extras.getParcelableArrayList(EXTRA_SELECTED_PROVIDER_LIST);

            }
        }

        // An external video action forces local content. When the intent carries a Uri, it also
        // selects the all-videos group filtered to video, with the position to be found by
        // matching videoUrl.
        if ("com.motorola.contracts.gallery.Intent.ActionVideoInfo".equals(intent.getAction())) {
            Logger.e(TAG, "External video URI");
            contentLocation = GlobalConfig.CONTENT_LOCATION_LOCAL;
            videoUrl = uri;
            if (videoUrl != null) {
                mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_VIDEO;
                position = -1;
                groupType = GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS;
            }
        }
        // A view action on this authority switches to the feed source; a non-null videoUri extra
        // also switches the filter to video and leaves the position to be searched.
        if (("com.motorola.blurgallery.ACTION_MEDIA_VIEW".equals(intent.getAction()))
                 && "com.motorola.blur.friendfeed".equals(uri.getAuthority())){
            contentLocation = GlobalConfig.CONTENT_LOCATION_FF;
            if ((extras!= null) && extras.containsKey("videoUri") ) {
                videoUrl = (Uri) extras.get("videoUri");
                if (videoUrl != null) {
                    mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_VIDEO;
                    position = -1;
                }
                Logger.d(TAG, "EXTRA_VIDEO_URI=", videoUrl, ", position=", position);
            }
        }

        // A browse action opens local content at its last item. browseType picks the screenshot
        // roll with images only; otherwise it picks the camera roll with images and videos.
        if ("com.motorola.contracts.gallery.Intent.ActionBrowseImage".equals(intent.getAction())) {
            if (browseType == true) {
                groupType = GlobalConfig.STACK_GROUP_TYPE_SCREENSHOT_ROLL;
                contentLocation = GlobalConfig.CONTENT_LOCATION_LOCAL;
                mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE;
                position = -2;  /* -2 means that the last image of folder should be displayed */
            } else {
                groupType = GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL;
                contentLocation = GlobalConfig.CONTENT_LOCATION_LOCAL;
                mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO;
                position = -2;  /* -2 means that the last image of folder should be displayed */
            }
        }

    }

    /**
     * super.clone copies fields shallowly, so the clone shares selectedProviderList and the Uris
     * with this spec.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "ImageGroupSpec groupType=" + groupType + " stackId=" + stackId
                + " albumId=" + albumId  + " stackTitle=" + stackTitle + " startTime=" + startTime
                + " endTime=" + endTime + " contentLocation=" + contentLocation
                + " mimeTypeInclusion=" + mimeTypeInclusion  + " position=" + position;
    }

    /**
     * Builds a fresh intent and sets the action or data only when non-null. browseType and
     * videoUrl are not written, so reading this intent back yields a browseType of false.
     */
    public Intent toIntent(String action, Uri uri) {
        Intent intent = new Intent();

        if (action != null) {
            intent.setAction(action);
            Logger.d(TAG, "action :", action);
        }

        if (uri != null) {
            intent.setData(uri);
            Logger.d(TAG, "spec uri:", uri.toString());
        }

        intent.putExtra(EXTRA_STACK_GROUP_TYPE, groupType);
        intent.putExtra(EXTRA_STACK_ID, stackId);
        intent.putExtra(EXTRA_ALBUM_ID, albumId);
        intent.putExtra(EXTRA_STACK_TITLE, stackTitle);
        intent.putExtra(EXTRA_START_TIME, startTime);
        intent.putExtra(EXTRA_END_TIME, endTime);
        intent.putExtra(EXTRA_CONTENT_LOCATION, contentLocation);
        intent.putExtra(EXTRA_MIME_TYPE, mimeTypeInclusion);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_PROVIDER_LIST, selectedProviderList);

        return intent;
    }
}
