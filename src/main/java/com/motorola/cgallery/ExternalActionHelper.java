/*
 * Builds Android intents that hand selected gallery media or albums to print, quick-upload and
 * share actions. Every method is static and returns an intent without starting it, leaving the
 * caller to launch it. Single-item and multi-item cases use different actions and extras: one item
 * usually goes as a single URI and id, several go as parallel array-list extras. Album variants
 * either take AlbumData built by the caller or build it here by opening a TimeLineCursorHelper for
 * each album and copying out each item's URI, title and caption.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.motorola.blur.provider.SocialShare;
import com.motorola.cgallery.util.BGUtils;

import java.util.ArrayList;

public class ExternalActionHelper {
    private static final String TAG = BGUtils.getCGTag("ExtrnlActnHlpr");

    public static void tagImage(Context context, int[] selectedImageList) {
    }

    public static void tagImage(Context context, Uri selectedImageUri, String mimeType) {
    }

    /**
     * A list of exactly one URI goes to the single print action; any other size, including an
     * empty list, goes to the multiple print action.
     */
    public static Intent getPrintImageIntent(Context context, ArrayList<Uri> selectedImageList) {
        Intent printIntent = null;
        if (selectedImageList.size() == 1) {
            printIntent = printSingleImage(context, selectedImageList.get(0));
        } else {
            printIntent = printMultipleImages(context, selectedImageList);
        }
        return printIntent;
    }

    private static Intent printSingleImage(Context context, Uri selectedImageUri) {
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.motorola.android.intent.action.PRINT");
        sendIntent.setType("image/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, selectedImageUri);
        return sendIntent;
    }

    /**
     * The URIs are copied into a new list, so the intent does not hold the caller's list.
     */
    private static Intent printMultipleImages(Context context, ArrayList<Uri> selectedImageList) {
        ArrayList<Parcelable> imageUriList = new ArrayList<Parcelable>();
        for (int i = 0; i < selectedImageList.size(); i++) {
            imageUriList.add(selectedImageList.get(i));
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.motorola.android.intent.action.PRINT_MULTIPLE");
        sendIntent.setType("image/*");
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
        return sendIntent;
    }

    public static Intent createQuickUploadMediaIntent(Context context, ArrayList<Uri> mediaUriList,
            ArrayList<String> localMediaIds) {
        int mediaListSize = mediaUriList.size();

        if (mediaListSize == 0) {
            return null;
        }

        Intent intent = new Intent();
        intent.setAction("com.motorola.blur.socialshare.QUICK_UPLOAD");
        if (mediaListSize == 1) {
            // A single item is passed as the intent data
            intent.setData(mediaUriList.get(0));
            intent.putExtra("com.motorola.blur.socialshare.MEDIA_ID_KEY", localMediaIds.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUriList);
            intent.putStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_IDS_KEY", localMediaIds);
            intent.setType("*/*");
        }
        return intent;
    }

    public static Intent createQuickUploadMediaIntent(Uri mediaUri, String mimeType,
            String localMediaId) {
        Intent quickUploadIntent = new Intent();
        quickUploadIntent.setAction("com.motorola.blur.socialshare.QUICK_UPLOAD");
        quickUploadIntent.setData(mediaUri);
        quickUploadIntent.putExtra("com.motorola.blur.socialshare.MEDIA_ID_KEY", localMediaId);
        return quickUploadIntent;
    }

    /**
     * Returns null for an empty id list; otherwise the attached album list may still be empty when
     * the three lists differ in size.
     */
    @Deprecated
    public static Intent createQuickUploadAlbumIntent(Context context,
            ArrayList<String> albumIdList, ArrayList<String> albumTitleList,
            ArrayList<String> albumCaptionList, int mimeTypeInclusion) {
        int albumIdListSize = albumIdList.size();

        if (albumIdListSize == 0) {
            return null;
        }

        Intent quickUploadIntent = new Intent();
        quickUploadIntent.setAction("com.motorola.blur.socialshare.QUICK_UPLOAD");
        ArrayList<SocialShare.AlbumData> albumDataList = createAlbumDataListForSocialShare(context, albumIdList,
                albumTitleList, albumCaptionList, mimeTypeInclusion);
        quickUploadIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList) albumDataList);
        quickUploadIntent.setType("*/*");
        return quickUploadIntent;
    }

    public static Intent createQuickUploadAlbumIntent(Context context,
            ArrayList<SocialShare.AlbumData> albumDataList, int mimeTypeInclusion) {
        if (albumDataList.size() == 0) {
            return null;
        }

        Intent quickUploadIntent = new Intent();
        quickUploadIntent.setAction("com.motorola.blur.socialshare.QUICK_UPLOAD");
        quickUploadIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList) albumDataList);
        quickUploadIntent.setType("*/*");
        return quickUploadIntent;
    }

    /**
     * The id, title and caption lists are matched by index and must be the same size; for example
     * 3 ids with 2 titles returns an empty list. Albums whose cursor is null or has no rows are
     * left out, so the result can be shorter than the input and its indexes need not match the
     * input lists.
     */
    public static ArrayList<SocialShare.AlbumData> createAlbumDataListForSocialShare(Context context,
            ArrayList<String> albumIdList, ArrayList<String> albumTitleList,
            ArrayList<String> albumCaptionList, int mimeTypeInclusion) {
        ArrayList<SocialShare.AlbumData> albumDataList = new ArrayList<SocialShare.AlbumData>();

        if (albumIdList.size() != albumTitleList.size()
                || albumIdList.size() != albumCaptionList.size()) {
            return albumDataList;
        }

        Cursor albumCursor = null;

        for (int i = 0; i < albumIdList.size(); i++) {
            // A new helper for each album keeps each album's cursor apart; the album id is passed
            // in the group argument and -1/-1 as coordinates.
            TimeLineCursorHelper albumMediaCursorHelper = new TimeLineCursorHelper(context);
            albumCursor = albumMediaCursorHelper.createCursor(
                    GlobalConfig.STACK_GROUP_TYPE_ALBUM, mimeTypeInclusion, albumIdList.get(i),
                    null, -1, -1);
            if (albumCursor != null) {
                if (albumCursor.moveToFirst() && albumCursor.getCount() > 0) {
                    // Repackage the album media into an AlbumData for SocialShare
                    ArrayList<Uri> uriList = new ArrayList<Uri>();
                    ArrayList<String> mediaTitleList = new ArrayList<String>();
                    ArrayList<String> mediaCaptionList = new ArrayList<String>();

                    // The per-item lists are filled in cursor order, so URI, title and caption at
                    // the same index belong to the same item.
                    for (int x = 0; x < albumMediaCursorHelper.getCount(); x++) {
                        uriList.add(albumMediaCursorHelper.getUriFromCursor(x));
                        mediaTitleList.add(albumMediaCursorHelper.getTitle(x));
                        mediaCaptionList.add(albumMediaCursorHelper.getCaption(x));
                    }

                    // The helper is closed once its values have been copied out, since the
                    // AlbumData is built only from the copied lists.
                    albumMediaCursorHelper.closeCursor();
                    albumMediaCursorHelper.cleanCursorHelper();

                    SocialShare.AlbumData ad = new SocialShare.AlbumData(uriList, mediaTitleList, mediaCaptionList,
                            albumTitleList.get(i), albumCaptionList.get(i), null, null,
                            albumIdList.get(i));
                    albumDataList.add(ad);
                } else {
                    albumMediaCursorHelper.closeCursor();
                    albumMediaCursorHelper.cleanCursorHelper();
                }
            }
        }

        return albumDataList;
    }
    
    public static Intent createShareMediaIntent(Uri mediaUri, String mimeType, String localMediaId, SocialShare.MediaData md) {
        Intent intent = new Intent("com.motorola.blur.action.SEND");
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        intent.putExtra("com.motorola.blur.socialshare.MEDIA_ID_KEY", localMediaId);
        intent.putExtra("com.motorola.blur.socialshare.MEDIA_DATA_PARCELABLE_KEY", md.getParcelable());
        return intent;
    }

    /**
     * Only a single video is sent with the single SEND action; anything else, even a single image,
     * uses SEND_MULTIPLE with a one-element list. The mds list must line up with mediaUriList,
     * since each entry becomes one parcelable.
     */
    public static Intent createShareMediaIntent(Context context,
            ArrayList<Uri> mediaUriList, ArrayList<String> localMediaIds,
            ArrayList<SocialShare.MediaData> mds, String mimeType) {
        Intent intent;
        if (mediaUriList.size() == 1 && mimeType.startsWith("video")) {
            intent = new Intent("com.motorola.blur.action.SEND");
            intent.putExtra(Intent.EXTRA_STREAM, mediaUriList.get(0));
            intent.putExtra("com.motorola.blur.socialshare.MEDIA_ID_KEY", localMediaIds.get(0));
            intent.putExtra("com.motorola.blur.socialshare.MEDIA_DATA_PARCELABLE_KEY",
                    mds.get(0).getParcelable());
        } else {
            intent = new Intent("com.motorola.blur.action.SEND_MULTIPLE");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUriList);
            intent.putStringArrayListExtra("com.motorola.blur.socialshare.MEDIA_IDS_KEY", localMediaIds);
            ArrayList<Parcelable> parcels = new ArrayList<Parcelable>(mds.size());
            for (SocialShare.MediaData md : mds) {
                parcels.add(md.getParcelable());
            }
            intent.putParcelableArrayListExtra("com.motorola.blur.socialshare.MEDIA_DATA_PARCELABLES_KEY", parcels);
        }
        // The type is set after either branch so both intents carry the caller's MIME type.
        intent.setType(mimeType);
        return intent;
    }

    /**
     * Builds the album list here; on a size mismatch among the three lists the intent carries an
     * empty album list, and no type is set.
     */
    @Deprecated
    public static Intent createShareAlbumIntent(Context context, ArrayList<String> albumIdList,
            ArrayList<String> albumTitleList, ArrayList<String> albumCaptionList,
            int mimeTypeInclusion) {
        Intent intent = new Intent("com.motorola.blur.socialshare.SEND_ALBUMS");

        ArrayList<SocialShare.AlbumData> albumDataList = createAlbumDataListForSocialShare(context, albumIdList,
                albumTitleList, albumCaptionList, mimeTypeInclusion);
        intent.putParcelableArrayListExtra("com.motorola.blur.socialshare.ALBUM_KEY", (ArrayList) albumDataList);

        return intent;
    }

    public static Intent createShareAlbumIntent(Context context,
            ArrayList<SocialShare.AlbumData> albumDataList, int mimeTypeInclusion) {
        Intent intent = new Intent("com.motorola.blur.socialshare.SEND_ALBUMS");
        intent.putParcelableArrayListExtra("com.motorola.blur.socialshare.ALBUM_KEY", (ArrayList) albumDataList);
        return intent;
    }
}
