/*
 * Binds the cards of the tag list. Outside filter mode, position 0 is a fixed "unknown tags" row
 * backed by a cached media cursor, and each later position p shows tag row p-1 from the
 * CursorHelper. In filter mode, positions map straight to cursor rows. getView picks
 * fill_data_from_array or fill_data_from_cursor, and each of them sets the cover image, title,
 * item count and a border drawable chosen from the count. getIntentForLaunchDetailView repeats the
 * same position mapping to build the extras for opening one row, and background messages run on a
 * shared looper thread while holding this adapter's monitor.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

class TagAdapter extends StackGroupAdapter {

    private static final String TAG = BGUtils.getCGTag("TagAdptr");

    private static final int FIXED_TAG_ROWS = 1;

    /**
     * Titles of the fixed rows, indexed by adapter position; it holds one entry, matching
     * FIXED_TAG_ROWS.
     */
    private final int[] FIXED_TAG_ROWS_TITLE = { R.string.unknown_tags };

    /**
     * Caches one media cursor per fixed row, so fill_data_from_array can requery it instead of
     * querying again on every bind; getFixedRowsCursorArray hands it out.
     */
    private Cursor[] FIXED_TAG_ROWS_CURSOR = new Cursor[FIXED_TAG_ROWS];

    /**
     * Messages are handled on the thread of MyLooper.singleton(), not on the UI thread.
     */
    Handler mWorkerHandler = new Handler(MyLooper.singleton()) {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Holding the adapter's monitor serialises message work with any other code that
            // synchronises on this adapter.
            synchronized (TagAdapter.this) {
                wokerThreadHandler(msg);
            }

        }

    };

    public TagAdapter(Context context, BitmapRequester bitmapRequester, CursorHelper cursorHelper,
            Handler activityHandler, SharedPreferences prefs) {
        super(context, bitmapRequester, cursorHelper, activityHandler, prefs);
    }

    /**
     * Picks the small stacked border for a cover from its media count: 0 and 1 share the single
     * border, 2 to 4 each get their own, and anything above 4 (or negative) falls to the
     * four-photo border.
     */
    protected void setGroupImageFrameFromCount(ImageView groupImageFrame, int n) {
        switch (n) {
            case 0:
                groupImageFrame.setImageResource(R.drawable.photo_border_01_small);
                break;
            case 1:
                groupImageFrame.setImageResource(R.drawable.photo_border_01_small);
                break;
            case 2:
                groupImageFrame.setImageResource(R.drawable.photo_border_02_small);
                break;
            case 3:
                groupImageFrame.setImageResource(R.drawable.photo_border_03_small);
                break;
            case 4:
                groupImageFrame.setImageResource(R.drawable.photo_border_04_small);
                break;
            default:
                groupImageFrame.setImageResource(R.drawable.photo_border_04_small);
        }
    }

    /**
     * Full-size counterpart of setGroupImageFrameFromCount with the same count mapping; for
     * example, 3 items gives photo_border_03.
     */
    protected void setImageFrameFromCount(ImageView imageFrame, int n) {
        switch (n) {
            case 0:
                imageFrame.setImageResource(R.drawable.photo_border_01);
                break;
            case 1:
                imageFrame.setImageResource(R.drawable.photo_border_01);
                break;
            case 2:
                imageFrame.setImageResource(R.drawable.photo_border_02);
                break;
            case 3:
                imageFrame.setImageResource(R.drawable.photo_border_03);
                break;
            case 4:
                imageFrame.setImageResource(R.drawable.photo_border_04);
                break;
            default:
                imageFrame.setImageResource(R.drawable.photo_border_04);
        }

    }

    @Override
    public int getFixedRowCount() {
        // Filter mode lists only matching tags, so the unknown-tags row is dropped and the
        // position offset becomes zero.
        return isFilterMode ? 0 : FIXED_TAG_ROWS;
    }

    @Override
    public Handler getWorkerHandler() {
        return mWorkerHandler;
    }

    /**
     * Builds the extras the detail view reads: stack type, TITLE, UNKNOWN_FOLDER and, for real
     * tags, ID. Outside filter mode, position 4 reads cursor row 3, while position 0 carries the
     * unknown-tags title and no ID.
     */
    @Override
    public Intent getIntentForLaunchDetailView(int position) {
        Intent launch_context_intent = new Intent();
        launch_context_intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_TAG);
        String sName;
        if (isFilterMode) {
            sName = mCursorHelper.getData(position);
            launch_context_intent.putExtra("ID", mCursorHelper.getId(position));
            launch_context_intent.putExtra("UNKNOWN_FOLDER", false);
        } else {
            if (position <= 0) {
                sName = mContext.getResources().getString(FIXED_TAG_ROWS_TITLE[position]);
                launch_context_intent.putExtra("UNKNOWN_FOLDER", true);
            } else {
                sName = mCursorHelper.getData(position - 1);
                launch_context_intent.putExtra("UNKNOWN_FOLDER", false);
                launch_context_intent.putExtra("ID",
                        mCursorHelper.getId(position - 1));
            }
        }
        launch_context_intent.putExtra("TITLE", sName);
        return launch_context_intent;
    }

    /**
     * Skipped silently when the layout has no title view or no helper is set.
     */
    private void fill_stack_title(TextView textView, int cursor_position) {
        if ((textView != null) && (mCursorHelper != null)) {
            textView.setText(mCursorHelper.getData(cursor_position));
        }
    }

    /**
     * Fills a card from tag row cursor_position. The count defaults to 0 without a helper, and a
     * group frame view wins over a plain frame when the layout has both.
     */
    private void fill_data_from_cursor(int cursor_position, ImageView imageView,
            ImageView groupImageFrame, ImageView imageFrame, TextView title_text,
            TextView stackCount) {
        fill_stack_title(title_text, cursor_position);
        fill_stack_image_count(imageView, stackCount, cursor_position);
        int n = 0;
        if (mCursorHelper != null) {
            n = mCursorHelper.getMediaCount(cursor_position);
        }

        if (groupImageFrame != null) {
            setGroupImageFrameFromCount(groupImageFrame, n);
        } else if (imageFrame != null) {
            setImageFrameFromCount(imageFrame, n);
        }

    }

    @Override
    public Cursor[] getFixedRowsCursorArray() {
        return FIXED_TAG_ROWS_CURSOR;
    }

    private void fill_data_from_array(int position, ImageView imageView,
            ImageView groupImageFrame, ImageView imageFrame, TextView title_text,
            TextView stackCount) {
        Cursor cursor_media;
        CursorHelper.StackGroupInfo stackGroupinfo = new CursorHelper.StackGroupInfo();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "fill_data_from_array()  position=", position);
        }
        // Only a fixed-row index reaches here, so position indexes both FIXED_TAG_ROWS_CURSOR and
        // FIXED_TAG_ROWS_TITLE.
        cursor_media = FIXED_TAG_ROWS_CURSOR[position];

        if ((cursor_media != null) && (cursor_media.isClosed())) {
            // A closed cursor is requeried; if that fails it is replaced below
            if (cursor_media.requery() == false) {
                cursor_media = null;
            }

        }

        // A missing or unrecoverable cursor is queried afresh and cached. A surviving cursor is
        // requeried, so the count reflects current media.
        if (cursor_media == null) {

            cursor_media = TagDBHelper
                    .getMediaWithoutTags(mContext, 3);
            FIXED_TAG_ROWS_CURSOR[position] = cursor_media;
        } else {
            cursor_media.requery();
        }
        try {
            if ((cursor_media != null) && (cursor_media.getCount() != 0)) {
                if (cursor_media.moveToFirst()) {
                    // Columns 0, 4 and 13 of the untagged-media cursor hold the first item's id,
                    // MIME type and rotation, which pick its content URI and thumbnail
                    // orientation.
                    long mediaId = cursor_media.getLong(0);
                    String mimeType = cursor_media.getString(4);
                    int mediaRotation = cursor_media.getInt(13);
                    Uri picUri = BGUtils.getMediaUri(mimeType, mediaId);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "fill_data_from_array()", " picUri=", picUri.toString());
                    }
                    // Portrait asks for a low-resolution thumbnail; other orientations use
                    // AUTO_UPDATE.
                    BitmapRequest bitmapRequest = SimpleBitmapRequest.obtain(position, picUri, null, -1L,
                            0, null, null, null, mBitmapRequester,
                            mOrientation == Configuration.ORIENTATION_PORTRAIT
                            ? BitmapRequest.Resolution.LOW_RES
                            : BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.MEDIASTORE_DB, false,
                            mediaRotation);
                    // The cache can return null, which falls through to the empty-photo
                    // placeholder below.
                    Bitmap bm = mBitmapCache.getBitmap(bitmapRequest);
                    stackGroupinfo.count = cursor_media.getCount();
                    stackGroupinfo.mBitmap = bm;

                }
            } else {

                stackGroupinfo.count = 0;
                stackGroupinfo.mBitmap = null;
            }

        } catch (Exception e) {
            // Any failure while reading the cursor or building the request shows the row as empty
            // instead of breaking the bind.
            stackGroupinfo.count = 0;
            stackGroupinfo.mBitmap = null;
        }

        if (stackGroupinfo.mBitmap != null) {
            imageView.setImageBitmap(stackGroupinfo.mBitmap);
        } else {
            imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext
                    .getResources(), R.drawable.empty_photo));

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "fill_data_from_array()  Bm is null");
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "fill_data_from_array()  stackGroupInfo.count=", stackGroupinfo.count);
        }
        // n stays 0 when the layout has no count view, so the border then uses the single-photo
        // drawable.
        int n = 0;
        if (stackCount != null) {
            n = stackGroupinfo.count;
            // Only counts above 1 use the plural string, so 0 and 1 both read as singular. For
            // example, 5 untagged items gives count_items with 5 and the four-photo border.
            stackCount.setText(mContext.getResources().getString(
                    (n > 1) ? R.string.count_items : R.string.count_item, n));
            stackCount.setVisibility(View.VISIBLE);
        }

        title_text.setText(FIXED_TAG_ROWS_TITLE[position]);

        if (groupImageFrame != null) {
            setGroupImageFrameFromCount(groupImageFrame, n);
        } else if (imageFrame != null) {
            setImageFrameFromCount(imageFrame, n);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View stack_group;
        // A recycled card is reused as-is; the code below overwrites each of its views on every
        // bind.
        if (convertView == null) {
            stack_group = View.inflate(mContext, R.layout.stackgroup_card, null);

        } else {
            stack_group = convertView;
        }
        ImageView checkbox = (ImageView) stack_group.findViewById(R.id.group_checkbox);

        ImageView group_image = (ImageView) stack_group.findViewById(R.id.group_image);
        ImageView group_image_frame = (ImageView) stack_group.findViewById(R.id.group_image_frame);
        ImageView image_frame = (ImageView) stack_group.findViewById(R.id.group_frame);
        // A fresh listener is set on every bind. It records the touched view's id in
        // mViewIdTouched and returns false, so the touch still goes on to normal click handling.
        group_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Devon::onTouch() of image view , action =", action);
                }
                mViewIdTouched = v.getId();
                return false;
            }

        });

        TextView title_text = (TextView) stack_group.findViewById(R.id.group_title_text);
        TextView stackCount = (TextView) stack_group
                .findViewById(R.id.stackview_image_bottom_text1);

        if (isFilterMode) {
            fill_data_from_cursor(position, group_image, group_image_frame, image_frame,
                    title_text, stackCount);
        } else {
            // Outside filter mode, the first card is the unknown-tags row and later cards shift
            // back one cursor row.
            if (position <= 0) {
                fill_data_from_array(position, group_image, group_image_frame, image_frame,
                        title_text, stackCount);
            } else {
                fill_data_from_cursor(position - 1, group_image, group_image_frame, image_frame,
                        title_text, stackCount);
            }
        }

        // The fixed row (position 0 outside filter mode) never shows a checkbox. mSelectionList is
        // indexed by adapter position, including the fixed row.
        if (position >= getFixedRowCount() & isMultiSelectMode) {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectionList[position]) {
                checkbox.setImageResource(android.R.drawable.checkbox_on_background);
            } else {

                checkbox.setImageResource(android.R.drawable.checkbox_off_background);
            }

        } else {
            checkbox.setVisibility(View.INVISIBLE);
        }

        return stack_group;
    }

}
