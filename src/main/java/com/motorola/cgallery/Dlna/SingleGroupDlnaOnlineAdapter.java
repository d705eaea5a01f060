/*
 * Adapts a DLNA online cursor helper to a single-group grid. Each cell is inflated or reused, and
 * a media id to position entry is recorded for it. The adapter then resets the video and checkbox
 * overlays, sizes the cell for portrait, and fills it from the cursor. Stack thumbnails are
 * requested from the bitmap cache using the cursor's thumbnail URI and remote key. When no bitmap
 * comes back, a placeholder drawable is chosen by object type and orientation. The reported item
 * count can be frozen through setDownloadComplete, so the grid keeps a stable size while the
 * cursor changes underneath it.
 */
package com.motorola.cgallery.Dlna;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.SingleGroupOnline;
import com.motorola.cgallery.SingleGroupOnlineAdapter;
import com.motorola.cgallery.TimeLineOnlineCursorHelper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequest.Resolution;
import com.motorola.connectedMedia.cache.BitmapRequest.Type;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

public class SingleGroupDlnaOnlineAdapter extends SingleGroupOnlineAdapter {
    private static final String TAG = BGUtils.getCGTag("SnglGrpDlnaOnlnAdptr");
    /**
     * Last count reported by getCount; it starts at 0 and is refreshed only while
     * isDownloadComplete is true.
     */
    private int mCursorCount;
    /**
     * Starts true, so getCount follows the cursor until setDownloadComplete(false) is called.
     */
    private boolean isDownloadComplete = true;

    public SingleGroupDlnaOnlineAdapter(
            SingleGroupOnline context,
            BitmapRequester bitmapRequester,
            Handler handler,
            TimeLineOnlineCursorHelper cursorHelper,
            int groupType,
            SharedPreferences prefs) {
        super(context, bitmapRequester, handler, cursorHelper, groupType, prefs);

    }

    /**
     * Large and small URIs both come from the same cursor URI, so both sizes resolve to one
     * address.
     */
    @Override
    public Uri getMediaLargeUriForPosition(int position) {
        return mCursorHelper.getUriFromCursor(position);
    }

    @Override
    public Uri getMediaSmallUriForPosition(int position) {
        return mCursorHelper.getUriFromCursor(position);
    }

    @Override
    protected void fill_stack_image(
            ImageView imageView,
            int cursor_position) {
        int mimeType = getMimeTypeIntForPosition(cursor_position);
        long initTime = System.currentTimeMillis();
        boolean isVideo = (2 == mimeType);
        Bitmap lRet = null;
        Uri uri = null;
        if (isVideo) {
            uri = mCursorHelper.getThumbUriFromCursor(cursor_position);
        } else {
            uri = mCursorHelper.getThumbUriFromCursor(cursor_position);
        }
        Logger.i(TAG, "fill_stack_image:: uri=", uri);

        BitmapRequest bitmapRequest;
        long startBMTime = System.currentTimeMillis();
        // With no thumbnail URI no request is built and lRet stays null, so the placeholder branch
        // below runs.
        if(uri != null)
        {
        // The cursor position doubles as the media id and the thumbnail URI as the photo id.
        // Portrait asks for LOW_RES and any other orientation for AUTO_UPDATE. The request is
        // marked for caching, not priority, and carries the row's remote key.
        bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
                cursor_position, // int mediaID,
                null, // Uri largeSizeUri,
                null, // Uri smallSizeUri,
                0L, // long accountID,
                0, // int bitmapRequested,
                uri == null ? null : uri.toString(), // String photoid,
                "DLNA", // String albumid,
                "DLNA",

                null, // BitmapDownloadListener bitmapDownloadListener,
                mBitmapRequester, mOrientation == Configuration.ORIENTATION_PORTRAIT ?
                    Resolution.LOW_RES : Resolution.AUTO_UPDATE, // Resolution resolution,
                Type.DLNA, // Type type,
                false, // boolean isInPriority,
                true, // boolean forCaching,
                0, // int originalOrientation,
                mCursorHelper.getRemoteKey(cursor_position));
        synchronized (bitmapRequest) {
                lRet = mBitmapCache.getBitmap(bitmapRequest);
        }
        }

        long BMTime = System.currentTimeMillis();
        if (lRet != null) {
            imageView.setImageBitmap(lRet);
            ImageView video_icon = (ImageView) imageView.findViewById(R.id.video_play_icon);
            if (video_icon != null) {
                video_icon.setVisibility(View.VISIBLE);
            }
        } else {
            // Placeholder by object type: VIDEO gets empty_video_small, and IMAGE gets empty_photo
            // in landscape or empty_photo_small otherwise. Any other type, such as AUDIO or
            // CONTAINER, leaves whatever image the view already held.
            int tObjType = ((DlnaOnlineCursorHelper) mCursorHelper).getMimeTypeIntFromCursor(cursor_position);
            if (tObjType == DlnaUtil.VIDEO) {
                imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                        mContext.getResources(), R.drawable.empty_video_small));
            } else if (tObjType == DlnaUtil.IMAGE) {
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                            mContext.getResources(), R.drawable.empty_photo));
                } else {
                    imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                            mContext.getResources(), R.drawable.empty_photo_small));
                }
            }
            Logger.d(
                    TAG, "BMTime : " + (BMTime - initTime) + " PreBM:" + (BMTime - initTime));
        }
    }

    @Override
    public void fill_stack_title(
            TextView textView,
            int cursor_position) {
        // The title falls back to the creation date when it is null or empty. If both are empty
        // the view is set to GONE, so it takes no layout space instead of showing blank text.
        if (textView != null) {
            String title_text = ((DlnaOnlineCursorHelper) mCursorHelper).getTitle(cursor_position);
            if (title_text == null || "".equals(title_text)) {
                title_text = ((DlnaOnlineCursorHelper) mCursorHelper).getCreationDate(cursor_position);
            }
            if (title_text != null && !"".equals(title_text)) {
                textView.setText(title_text);
                textView.setVisibility(View.VISIBLE);
            } else {

                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(
            final int position,
            View convertView,
            ViewGroup parent) {
        View rawView;
        // Reused views keep their earlier state, which is why the overlays are reset to INVISIBLE
        // below before being set for this position.
        if (convertView == null) {
            rawView = View.inflate(mContext, R.layout.singlegroup_card, null);
        } else {
            rawView = convertView;
        }

        long breakpoint1 = System.currentTimeMillis();
        // Only the first position seen for a media id is stored; a later row with the same id does
        // not overwrite it. The lock on the adapter guards the shared map.
        synchronized (this) {
            String key = mCursorHelper.getMediaIDFromCursor(position);
            if (!mediaIdPositionMap.containsKey(key)) {
                mediaIdPositionMap.put(key, new Integer(position));
            }
        }
        ImageView single_image = (ImageView) rawView.findViewById(R.id.single_image);
        ImageView video_icon = (ImageView) rawView.findViewById(R.id.video_play_icon);
        ImageView network_icon = (ImageView) rawView.findViewById(R.id.network_icon);
        video_icon.setVisibility(View.INVISIBLE);

        ImageView checkbox_image = (ImageView) rawView.findViewById(R.id.checkbox);
        checkbox_image.setVisibility(View.INVISIBLE);

        // The mime type is matched against the plain string "video", unlike fill_stack_image,
        // which uses the integer type.
        if ("video".equals(mCursorHelper.getMimeTypeFromCursor(position))) {
            video_icon.setVisibility(View.VISIBLE);
            single_image.setImageResource(R.drawable.empty_video_small);
        }
        if (isMultiSelectMode) {
            checkbox_image.setVisibility(View.VISIBLE);
            // mSelectionList is indexed by adapter position, so it must hold at least getCount()
            // entries while multi-select mode is on.
            if (mSelectionList[position]) {
                checkbox_image.setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                checkbox_image.setImageResource(android.R.drawable.checkbox_off_background);
            }
        } else {
            checkbox_image.setVisibility(View.INVISIBLE);
        }
        if (mCurrentSpec != null) {
            // A fixed cell size is applied only in portrait; in landscape the image keeps its
            // layout params, and a reused view keeps whatever it had before.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                single_image.setLayoutParams(new RelativeLayout.LayoutParams(
                        mCurrentSpec.mCellWidth,
                        mCurrentSpec.mCellHeight));
            }
        }
        // The touched view id is only recorded, and false is returned so click and long-press
        // handling still receive the event.
        single_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (Log.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "image view , action =", action);
                mViewIdTouched = v.getId();
                return false;
            }
        });
        this.fill_data_from_cursor(position, single_image, null);
        mLastPosition = position;
        return rawView;
    }

    @Override
    public int getCount() {
        // While a download is in progress the cached count is returned unchanged. For example, if
        // the cursor held 40 rows when setDownloadComplete(false) was called and grows to 60,
        // getCount keeps returning 40 until the flag is set back to true and getCount runs again.
        // If the flag is cleared before any call, 0 is returned.
        if (isDownloadComplete) {
        int tCount = super.getCount();
        if (mCursorCount != tCount) {
            Logger
                    .i(
                            TAG,
                            "getCount:: count diff");
        }
        mCursorCount = tCount;
        }
        Logger.i(TAG, "getCount:: mCursorCount=", mCursorCount);
        return mCursorCount;
    }
    /**
     * Only sets the flag; the new count is picked up on the next getCount call and nothing is
     * refreshed here.
     */
    public void setDownloadComplete(boolean isDcomp) {
        isDownloadComplete = isDcomp;
    }
}
