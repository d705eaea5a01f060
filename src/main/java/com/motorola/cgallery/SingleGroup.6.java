package com.motorola.cgallery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.location.GeoTaggingUtils;
import com.motorola.cgallery.multishot.MultishotCgActions;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cmp.mfv.MotoFlowTransitionHostInterface;
import com.motorola.cmp.mfv.MotoFlowViewHelper;
import com.motorola.cmp.util.StringUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;
import java.util.ArrayList;

/**
 * Activity showing one group of media, identified by mStackId and mStackTitle. Its menu actions
 * apply to the multi-select selection when that mode is on, and otherwise to a single position or
 * the whole group.
 */
public class SingleGroup extends Activity implements ComplexActivity, BitmapRequester,
        VariableGrid, MotoFlowTransitionHostInterface, SortBy {
    private static final String TAG = BGUtils.getCGTag("SnglGrp");
    private LinearLayout mTagPanel;
    private TextView mInfoLine;
    private int mPoss;
    private String mStackId = null;
    private String mStackTitle = null;
    private boolean mIsTimeSpan = false;
    private int mGroupType = -1;
    private MotoFlowViewHelper mMotoFlowViewHelper = null;
    private int mAlbumSortCriteria = -1;
    private int mMimeTypeInclusion = 3;
    int mLastSelectedPos = -1;
    TimeLineCursorHelper mCursorHelper;
    int mCurrentTimelineCriteria = 11;
    private boolean isMultiSelectMode = false;
    private boolean isTagsVisibleOnScreen = false;
    private String newLocation = null;
    private boolean mIscontainsMultiShot = false; 
    ArrayList<Uri> mSelectedImageUri = null;
    int[] selectedItems;

    SingleGroupAdapter mSingleGroupAdapter;

    private String mShareType = null;
    private boolean mIsRemGeoDlgShowing = false;

    private AsyncTask<Void, Void, Boolean> mGeoTask = null;
    private ArrayList<Uri> mNonGeoUriList = new ArrayList<Uri>();
    private boolean mStayAlive = false;


     /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.add_to_album:
            mStayAlive = true;
            BGUtils.launchEditAddAlbum(this, getMediaIds(-1), getMediaDatalist(-1), getUris(-1), getTitles(-1),
                    getCaptions(-1), 4, isContainsMultishot(-1));
            return true;
        case R.id.share:
            // With geotagging on and the user preferring not to share geo tags, location removal
            // runs first in a background task. Multi-select is left on along this path.
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("SHARE");
            } else {
                launchSocialShare(-1, "SHARE", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.slideshow:
            mStayAlive = true;
            BGUtils.launchSlideshow(this, mSingleGroupAdapter.getMediaUriForPosition(0), makeImageGroupSpec(0));
            return true;
        case R.id.gallery_home:
            BGUtils.launchGalleryHome(this);
            return true;
        case R.id.camera:
            mStayAlive = true;
            BGUtils.launchCamera(this);
            return true;
        case R.id.viewby:
            showDialog(1, new Bundle());
            stopMultiSelectMode();
            return true;
        case R.id.selectitems:
            startMultiSelectMode();
            return true;
        case R.id.camerasettings:
            mStayAlive = true;
            BGUtils.launchSettings(this);
            return true;
        case R.id.select_all:
            mSingleGroupAdapter.setSelection(true);    
            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
            return true;
        case R.id.unselect_all:
            mSingleGroupAdapter.setSelection(false);   
            populateMultiSelectCounter(mSingleGroupAdapter.getSelectedCount());
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
            return true;
        case R.id.quick_upload:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("QUICK_UPOAD");
            } else {
                launchSocialShare(-1, "QUICK_UPOAD", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.add_tag:
            mStayAlive = true;
            BGUtils.launchTagEditor(this, getUris(-1), 2);
            stopMultiSelectMode();
            return true;
        case R.id.print:
                mStayAlive = true;
                // Videos are dropped from printing. If only videos were selected, a toast is shown
                // instead, and multi-select ends either way.
                ArrayList<Uri> urilist = getUris(-1);
                ArrayList<Uri> newurilist = new ArrayList<Uri>();
                for(Uri uri : urilist) {
                    if(!BGUtils.isVideoUri(uri)) {
                        newurilist.add(uri);
                    }
                }
                if (newurilist.size() > 0) {
                    BGUtils.launchPrint(this, newurilist, getText(R.string.print), isContainsMultishot(-1));
                } else {
                    Toast.makeText(this, R.string.no_valid_images_selected, Toast.LENGTH_LONG).show();
                }
                stopMultiSelectMode();
            return true;
        case R.id.delete:
            // Position 0 only matters outside multi-select; in multi-select the selected list is
            // deleted.
            mPoss = 0;
             delete(mPoss);
            return true;
        case R.id.share_album:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("SHARE");
            } else {
                launchSocialShare(-1, "SHARE", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.play_on:
             mStayAlive = true;
             if (Logger.isLoggable(TAG, 3)) 
                 Logger.i(TAG,"Play on dlna ");
             // Only the first item's URI and MIME type are handed to the renderer.
             String uri[] = new String[1];
             uri[0] = mCursorHelper.getUriFromCursor((0)).toString();
             int position = 0;
             // Group types 1, 20, 21 and 22 pass -1 to isContainsMultishot, while all others check
             // position 0.
             switch (mGroupType) {
             case 1:
             case 20:
             case 21:
             case 22:
                 position = -1;
                 break;
             }
             BGUtils.launchRenderer(this, 0, mCursorHelper.getMimeTypeFromCursor(0), uri, mGroupType, mStackTitle, mStackId, false, null, null, isContainsMultishot(position));
             return true;
        case R.id.edit_album:
                mStayAlive = true;
                BGUtils.launchEditLocalAlbumForResult(SingleGroup.this, mStackId, 20);
             return true;
        case R.id.edit_location:
             editLocation(newLocation);
             return true;
        case R.id.album_info:
             mStayAlive = true;
             // The boolean passed is true only when mGroupType is 21.
             BGUtils.launchShowAlbumInfoForResult(this, 21 == mGroupType, mMimeTypeInclusion, mAlbumSortCriteria, mStackId, getCreatedDateForAlbum(mStackId), 1);
             return true;
        case R.id.delete_album:
            promptDelete(new int[] {-1});
            return true;
        case R.id.edit_tag:
            BGUtils.launchTagEditor(this, getUris(-1), 2);
            return true;
        case R.id.upload:
            if (Logger.isLoggable(TAG, 3)) 
                Logger.d(TAG, "upload_dlna (1)");
            
                mStayAlive = true;
                upload_album_dlna(0);
                 stopMultiSelectMode();
           return true;
        case R.id.quick_upload_album:
            if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                    && (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS)) {
                removeGeoTags("QUICK_UPOAD");
            } else {
                launchSocialShare(-1, "QUICK_UPOAD", isContainsMultishot(-1));
                stopMultiSelectMode();
            }
            return true;
        case R.id.show_tags:
            showHideTags(true);
            return true;
        case R.id.hide_tags:
            showHideTags(false);
            return true;
        case R.id.upload_item:
                mStayAlive = true;
                upload_album_dlna(0);
                 stopMultiSelectMode();
            return true;
        case R.id.verizonVOD:
            BGUtils.launchVerizonVOD(this);
            return true;    
        case R.id.create_album:
            BGUtils.launchEditAddAlbum(this, getUris(-1), getTitles(-1), getCaptions(-1), 1, isContainsMultishot(-1));
            return true;
        }
        return false;
    }   

    /**
     * The share type is kept so the launch after the task uses the same kind of share. The task
     * handle is kept in mGeoTask.
     */
    private  void removeGeoTags(String uploadType) {
        mShareType = uploadType;
        mIsRemGeoDlgShowing = true;
        mGeoTask = new GeoInfoHandlerTask().execute();
    }

    private void showHideTags(boolean val) {
        isTagsVisibleOnScreen = val;
        updatePreferenceSetting();
        updateScreenInfo(mLastSelectedPos);
        showHideTagInfoView();
    }

    /**
     * Returns false as soon as a selected item has MIME type int 1. With nothing selected it
     * returns true.
     */
    private boolean isMimeTypeVideo() {
        boolean result = true;
        int selectedItems[] = mSingleGroupAdapter.getSelectedList();
        for (int s : selectedItems) {
            int mimeType = mSingleGroupAdapter.getMimeTypeIntForPosition(s);
            if (mimeType == 1) {
                result = false;
                break;
            } 
        }
        return result;
    }

    /**
     * Stored in a preferences file named after TAG. apply() writes in the background, so the new
     * value is not guaranteed on disk when this returns.
     */
    private void updatePreferenceSetting() {
        String SINGLE_GROUP_STACK_TAG = TAG;
        SharedPreferences settings = getSharedPreferences(SINGLE_GROUP_STACK_TAG, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("TAG_BAR_VISIBILITY", isTagsVisibleOnScreen);
        editor.apply();
    }


    /**
     * The tag panel can only appear for timeline criteria 11 or a time span, while the info line
     * follows the flag alone.
     */
    private void showHideTagInfoView() {
        if(mCurrentTimelineCriteria == 11 || mIsTimeSpan) {
            mTagPanel.setVisibility(isTagsVisibleOnScreen ? View.VISIBLE : View.GONE);  
        } else { 
            mTagPanel.setVisibility(View.GONE);
        }
        mInfoLine.setVisibility(isTagsVisibleOnScreen ? View.VISIBLE : View.GONE);  
    }

    private void handleTimelineCriteriaChange(int newTimelineCriteria) {
        // Message 8 is posted only on an actual change, so repeating the current criteria does
        // nothing.
        if (mCurrentTimelineCriteria != newTimelineCriteria) {
            mCurrentTimelineCriteria = newTimelineCriteria;
            mHandler.sendEmptyMessage(8);
        }
    }

    private void startMultiSelectMode() {
        if (Logger.isLoggable(TAG, 3)) Logger.i(TAG, "startMultiSelectMode()");
        // Calling this again while already in multi-select does nothing. Entering the mode resets
        // the counter to 0.
        if (!isMultiSelectMode) {
            // Pending message 44 is dropped before entering the mode.
            if(mHandler.hasMessages(44)) {
                mHandler.removeMessages(44);
            }
            isMultiSelectMode = true;
            mSingleGroupAdapter.setMultiSelectMode();
            populateMultiSelectCounter(0);
            if (mMotoFlowViewHelper != null) {
                mMotoFlowViewHelper.notifyDataSetChangedMotoFlowView();
            }
            mSingleGroupAdapter.notifyDataSetChanged();     
        }       
    }

    private void stopMultiSelectMode() {
        if (Logger.isLoggable(TAG, 3)) Logger.i(TAG, "stopMultiSelectMode()");
        if (isMultiSelectMode) {
            isMultiSelectMode = false;
            // Guarded because this can run before the adapter exists.
            if (mSingleGroupAdapter != null) {
            	mSingleGroupAdapter.removeMultiSelectMode(); 
            }
            populateScreenTitle();
            // The cached delete list is cleared on leaving the mode.
            mSelectedImageUri = null;
        }
    }

    /**
     * Outside multi-select only the given position is deleted. In multi-select the position is
     * ignored for the list, but it is still passed to isContainsMultishot.
     */
    private void delete(int position) {
        if (Logger.isLoggable(TAG, 3)) 
        Logger.i(TAG, "delete()::position=", position, " isMultiSelectMode=", isMultiSelectMode);
        int[] selectTagIdlist;
        if(!isMultiSelectMode) {
            selectTagIdlist = new int[]{position};
        } else {
            selectTagIdlist = mSingleGroupAdapter.getSelectedList();
        }
        if (mSingleGroupAdapter instanceof StackGroupTimelineAdapter) {
            mSelectedImageUri =  ((StackGroupTimelineAdapter) mSingleGroupAdapter).getSelectedUris(selectTagIdlist);
        } else {
            mSelectedImageUri = mSingleGroupAdapter.getMediaUriForPositions(selectTagIdlist);
        }
        // Nothing is deleted and no task is submitted when the selection resolves to no URIs.
        if (mSelectedImageUri == null || mSelectedImageUri.size() == 0)
            return;
        mIscontainsMultiShot = isContainsMultishot(position);
        int totalImages = mSelectedImageUri.size();
        // Add the other shots of every selected multishot to the deletion list
        for(int i = 0; i < totalImages; i++) {
            if (BGUtils.isMultishot(mSelectedImageUri.get(i),getContentResolver())) {
                mIscontainsMultiShot = true;
                ArrayList<Uri> uriArrayList = MultishotCgActions.getMultishotUris(getContentResolver(), mSelectedImageUri.get(i));
                for(int j = 0; j < uriArrayList.size(); j++) {
                    // Skips the selected shot itself so it is not listed twice through its own
                    // multishot.
                    if (uriArrayList.get(j).compareTo(mSelectedImageUri.get(i)) != 0) {
                    mSelectedImageUri.add(uriArrayList.get(j));
                    }
                }
            }
        }
        // The deletion runs on the shared pool rather than the UI thread.
        ThreadPool.singleton().submit(new CreateDeleteHelper());

    }

    /**
     * mStayAlive is set even when uploadType is empty, in which case nothing is launched.
     * Multi-select shares the selected positions on the pool. A real position shares one item, and
     * -1 shares the whole album, but only when mStackId is non-null.
     */
    private void launchSocialShare(int position, String uploadType, boolean iscontainsmultishot) {
        mStayAlive = true;
        if (!StringUtils.isEmpty(uploadType))  {
            CharSequence title = getText(R.string.share);
            if (isMultiSelectMode) {
                int[] positions = mSingleGroupAdapter.getSelectedList();
                ThreadPool.singleton().execute(new SocialLaunch(uploadType, title, positions, iscontainsmultishot));
            } else if (position != -1) {
                Uri mediaUri = mSingleGroupAdapter.getMediaUriForPosition(position);
                String mimeType = mSingleGroupAdapter.getMimeTypeForPosition(position);
                String completeMediaFilePath = mSingleGroupAdapter.getDataPathForPosition(position);
                String mediaTitle = mSingleGroupAdapter.getMediaTitleForPosition(position);
                String mediaCaption = mSingleGroupAdapter.getMediaCaptionForPosition(position);
                String mediaDescription = mSingleGroupAdapter.getMediaDescriptionForPosition(position);                          
                // Tags are collected in a fixed order: normal, then face, then location. Unlike
                // the album path, this single-item path adds location tags without checking the
                // geotag preference.
                java.util.ArrayList<CgMedia.Media.Tag> mTags = null;    
                MediaCursorHelper.TagsList tagList = mCursorHelper.getTagsListFromCursor(position);
                if(tagList != null){
                    int tagCount = getTotalTagsCount(tagList);
                    if(tagCount > 0){
                        mTags = new java.util.ArrayList<CgMedia.Media.Tag>(tagCount);
                        if(tagList.normalTagsList != null){
                            for(int i=0; i < tagList.normalTagsList.size(); i++){
                                mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(i)));
                            }
                        }
                        if(tagList.faceTagsList != null){
                            for(int i=0; i < tagList.faceTagsList.size(); i++){
                                mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(i)));
                            }
                        }
                        if(tagList.locationTagsList != null){
                            for(int i=0; i < tagList.locationTagsList.size(); i++){
                                mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(i)));
                            }
                        }
                    }
                }
                SocialShare.MediaData md = new SocialShare.MediaData(mediaTitle, mediaCaption, mediaDescription, mTags);
                String localMediaId = CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath, mimeType);
                BGUtils.launchSocialSharingForMedia(this, uploadType, mediaUri, mSingleGroupAdapter.getMimeTypeForPosition(position), localMediaId, md, title, iscontainsmultishot, null);
            } else {
                ArrayList<SocialShare.AlbumData> albumDataList = new ArrayList<SocialShare.AlbumData>();
                String albumId = mStackId;
                String albumTitle = mStackTitle; 
                String description = null;
                String caption = null ;
                String author = null;
                String location = null;
                String createdDate = null;
                if (albumId != null) {
                    // If the album row is missing, the title stays mStackTitle and caption,
                    // location and created date stay null. The cursor is closed in both cases.
                    Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, albumId);
                    Cursor cursor = getContentResolver().query(uri, new String[]{ "album_title",
                            "album_caption", 
                            "album_location",
                            "album_date_created"}
                      , null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        albumTitle = cursor.getString(0);
                        caption = cursor.getString(1);
                        location = cursor.getString(2);
                        createdDate = cursor.getString(3);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // createdDate may be null here when the album query returned no row.
                    String clientId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId,createdDate);   
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    ArrayList<String> mediaIds = new ArrayList<String>();
                    ArrayList<String> mediaTitlesList = new ArrayList<String>();
                    ArrayList<String> mediaCaptionsList = new ArrayList<String>();
                    ArrayList<SocialShare.MediaData> mediaDataList = new ArrayList<SocialShare.MediaData>();
                    int x;
                    // The album share walks every item in the cursor, not just a selection.
                    for (x = 0; x < mCursorHelper.getCount(); x++) {
                        uriList.add(mCursorHelper.getUriFromCursor(x));
                        String completeMediaFilePath = mCursorHelper.getDataPathForPosition(x);
                        String mimeType = mCursorHelper.getMimeTypeFromCursor(x);
                        mediaIds.add(CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath, mimeType));
                        String mediaTitle = mCursorHelper.getTitle(x);
                        mediaTitlesList.add(mediaTitle);
                        String mediaCaption = mCursorHelper.getCaption(x);
                        mediaCaptionsList.add(mediaCaption);
                        String mediaDescription = mCursorHelper.getDescription(x);                          
                        java.util.ArrayList<CgMedia.Media.Tag> mTags = null;    
                        MediaCursorHelper.TagsList tagList = mCursorHelper.getTagsListFromCursor(x);
                        if(tagList != null){
                            int tagCount = getTotalTagsCount(tagList);
                            if(tagCount > 0){
                                mTags = new java.util.ArrayList<CgMedia.Media.Tag>(tagCount);
                                if(tagList.normalTagsList != null){
                                    for(int i=0; i < tagList.normalTagsList.size(); i++){
                                        mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(i)));
                                    }
                                }
                                if(tagList.faceTagsList != null){
                                    for(int i=0; i < tagList.faceTagsList.size(); i++){
                                        mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(i)));
                                    }
                                }
                                // Location tags go into album media data only when geotagging is
                                // off or the user chose SHARE_GEO_TAGS.
                                if(tagList.locationTagsList != null && (!GeoTaggingUtils.GeoTaggingFeatureEnabled(this)
                                        || (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.SHARE_GEO_TAGS))){
                                    for(int i=0; i < tagList.locationTagsList.size(); i++){
                                        mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(i)));
                                    }
                                }
                            }
                        }
                        SocialShare.MediaData md = new SocialShare.MediaData(mediaTitle, mediaCaption, mediaDescription, mTags);
                        mediaDataList.add(md);
                    }
                    if (GeoTaggingUtils.GeoTaggingFeatureEnabled(this)) {
                        if (GeoTaggingUtils.getUserPref(this) == GeoTaggingUtils.UserPref.DO_NOT_SHARE_GEO_TAGS) {
                            // The entries of mNonGeoUriList are paired by index with mediaIds and
                            // with the cursor's MIME types. So the list must follow cursor order
                            // and be no longer than mCursorHelper.getCount(), or get(x) throws.
                            ArrayList<Uri> modifiedUriList = mNonGeoUriList;
                            ArrayList<String> modifiedMediaIds = new ArrayList<String>();
                            for (x = 0; x < modifiedUriList.size(); x++) {
                                Uri u = modifiedUriList.get(x);
                                String mediaId = mediaIds.get(x);
                                // A URI whose location was removed points at a different file, so
                                // its media id is rebuilt from that file's path. Other entries
                                // keep the id built from the cursor.
                                if (BGUtils.isLocationRemovedUri(u)) {
                                    String completeMediaFilePath = BGUtils.getFilePathFromUri(this, u);
                                    String mimeType = mCursorHelper.getMimeTypeFromCursor(x);
                                    mediaId = CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath, mimeType);
                                }
                                modifiedMediaIds.add(mediaId);
                            }
                            // The URIs come from the location-free list, but mediaDataList still
                            // comes from the cursor loop, where location tags were already left
                            // out under this preference.
                            SocialShare.AlbumData albumData = new SocialShare.AlbumData(modifiedUriList, modifiedMediaIds, mediaDataList, albumTitle, description, caption, author, clientId, location);
                            albumDataList.add(albumData);
                        } else {
                            // The user is notified because location data goes out with these URIs.
                            GeoTaggingUtils.showLocationSharingNotification(this, uriList);
                            SocialShare.AlbumData albumData = new SocialShare.AlbumData(uriList, mediaIds, mediaDataList, albumTitle, description, caption, author, clientId, location);
                            albumDataList.add(albumData);
                        }
                    } else {
                        SocialShare.AlbumData albumData = new SocialShare.AlbumData(uriList, mediaIds, mediaDataList, albumTitle, description, caption, author, clientId, location);
                        albumDataList.add(albumData);
                    }
                    // The share type passed last is always "SHARE", whatever uploadType was.
                    BGUtils.launchSocialSharingForAlbum(this, uploadType, albumDataList, mMimeTypeInclusion, "SHARE");
                }
            }
        }
    }

}
