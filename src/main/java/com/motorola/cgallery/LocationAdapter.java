/*
 * Builds the card views for a list of location groups: outside filter mode one fixed row for media
 * without a location sits at position 0, ahead of the helper's cursor rows, so each cursor lookup
 * uses position minus one. getView sends the fixed row to fill_data_from_array and every other row
 * to fill_data_from_cursor. Each of these sets the title, the item count, the thumbnail and a
 * border image picked from the media count. The fixed row's cursor is cached in
 * FIXED_LOCATION_ROWS_CURSOR and requeried on each draw. Worker-looper messages are handled under
 * the adapter's lock, and opening a group builds an Intent whose extras mark whether the
 * unknown-location group was chosen.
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

/**
 * Adapter over location groups. isFilterMode, isMultiSelectMode, mCursorHelper, mBitmapCache,
 * mSelectionList and similar fields are inherited from StackGroupAdapter.
 */
class LocationAdapter extends StackGroupAdapter {

    private static final String TAG = BGUtils.getCGTag("LctnAdptr");
    // One fixed row to hold the unknown location
    static final int FIXED_LOCATION_ROWS = 1;

    /**
     * Picks the small border whose stacked look matches the media count. Counts 0 and 1 both get
     * the single border, and 2 to 4 each get their own. Any other value, including negatives or
     * counts above 4, falls to the four-photo border; for example, count 7 shows
     * photo_border_04_small.
     */
    protected void setGroupImageFrameFromCount(ImageView mThumnailFrame, int count) {
        switch (count) {
            case 0:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_01_small);
                break;
            case 1:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_01_small);
                break;
           case 2:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_02_small);
                break;
            case 3:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_03_small);
                break;
            case 4:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_04_small);
                break;
            default:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_04_small);
                break;
        }
    }

    /**
     * Full-size version of setGroupImageFrameFromCount with the same count mapping: 0 and 1 map to
     * border 01, 2 to 4 map to their own border, and anything else maps to border 04.
     */
    protected void setImageFrameFromCount(ImageView mThumnailFrame, int count) {
        switch (count) {
            case 0:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_01);
                break;
            case 1:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_01);
                break;
           case 2:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_02);
                break;
            case 3:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_03);
                break;
            case 4:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_04);
                break;
            default:
                mThumnailFrame
                        .setImageResource(R.drawable.photo_border_04);
                break;
        }
    }


    /**
     * Passes everything to StackGroupAdapter; this adapter adds no construction state of its own.
     */
    public LocationAdapter(Context context, BitmapRequester bitmapRequester,
            CursorHelper cursorHelper, Handler handler, SharedPreferences pref) {
        super(context, bitmapRequester, cursorHelper, handler, pref);

    }

    /**
     * Handler on the shared singleton looper. Each message goes to wokerThreadHandler while
     * holding this adapter's monitor, so worker handling cannot interleave with other code that
     * synchronizes on the adapter.
     */
    Handler mWorkerHandler = new Handler(MyLooper.singleton()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (LocationAdapter.this) {
                wokerThreadHandler(msg);
            }
        };
    };

    /**
     * Title resource per fixed row, indexed by fixed-row position. Its length must match
     * FIXED_LOCATION_ROWS because getView and getIntentForLaunchDetailView index it with the
     * adapter position.
     */
    private int FIXED_LOCATION_ROWS_TITLE[] = { R.string.unknown_location };
    /**
     * One cached cursor per fixed row. Slots start null and are filled by fill_data_from_array on
     * first draw, so callers of getFixedRowsCursorArray may see nulls before that.
     */
    private Cursor FIXED_LOCATION_ROWS_CURSOR[] = new Cursor[FIXED_LOCATION_ROWS];

    @Override
    public Handler getWorkerHandler() {
        return mWorkerHandler;
    }

    @Override
    public
    int getFixedRowCount() {
        Logger.e(TAG, "getFixedRowCount called");
        // In filter mode only the helper's search results are listed, so no unknown-location row
        // is prepended and adapter positions equal cursor positions.
        if (!isFilterMode)
            return FIXED_LOCATION_ROWS;
        else
            return 0;
    }

    @Override
	public Cursor[] getFixedRowsCursorArray() {
        return FIXED_LOCATION_ROWS_CURSOR;
    }

	/**
	 * Builds the extras for opening a group. For a cursor row, ID is "-1", UNKNOWN_FOLDER is false
	 * and TITLE is the location name. For position 0 outside filter mode, ID and TITLE are both
	 * the localized unknown-location string and UNKNOWN_FOLDER is true. For example, position 3
	 * outside filter mode reads helper row 2.
	 */
	@Override
	public Intent getIntentForLaunchDetailView(int nPosition) {
        Intent i = new Intent();
        i.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_LOCATION);
        String sName;
        if (isFilterMode) {
            sName = mCursorHelper.getData(nPosition);
            i.putExtra("ID", "-1");
            i.putExtra("UNKNOWN_FOLDER", false);
        } else {
            if (nPosition <= 0) {
                sName = mContext.getResources().getString(
                        FIXED_LOCATION_ROWS_TITLE[nPosition]);
                i.putExtra("ID", sName);
                i.putExtra("UNKNOWN_FOLDER", true);
            } else {
                // Need to take care of the fixed header rows
                sName = mCursorHelper.getData(nPosition - 1);
                i.putExtra("UNKNOWN_FOLDER", false);
                i.putExtra("ID", "-1");
            }
        }
        i.putExtra("TITLE", sName);
        return i;
	}

    private void fill_stack_title(TextView view, int cursor_position) {

        view.setText(mCursorHelper.getData(cursor_position));
    }

    /**
     * Fills a card from helper row cursor_position, which callers have already shifted past the
     * fixed row. The border comes from the helper's media count, preferring the small group frame
     * when the layout has one and the full frame otherwise.
     */
    private void fill_data_from_cursor(int cursor_position, ImageView thumb, ImageView group_frame, ImageView frame, TextView title, TextView extra_count_text2) {

        fill_stack_title(title, cursor_position);
        fill_stack_image_count(thumb, extra_count_text2, cursor_position);

        int count = 0;
        // With no helper the count stays 0, which selects the single-photo border.
        if(null != mCursorHelper) {
            count = mCursorHelper.getMediaCount(cursor_position);
        }
        if(null != group_frame) {
            setGroupImageFrameFromCount(group_frame, count);
        } else if(null != frame) {
            setImageFrameFromCount(frame, count);
        }
    }

    /**
     * Fills the fixed unknown-location card. It gets or builds a cursor of media with no location,
     * asks the bitmap cache for the first entry's cover, and shows the row count as singular or
     * plural text. Any exception while reading the cursor or requesting the bitmap resets the
     * count to 0 and the bitmap to null, so the card falls back to the empty-photo image.
     */
    private void fill_data_from_array(int position, ImageView thumb, ImageView group_frame, ImageView frame, TextView title, TextView extra_count_text2) {
        CursorHelper.StackGroupInfo stackGroupInfo = new CursorHelper.StackGroupInfo();
        Cursor cursor = FIXED_LOCATION_ROWS_CURSOR[position];

        // A closed cached cursor is requeried first; if that fails it is dropped so a fresh one is
        // built below.
        if (cursor != null && cursor.isClosed())
            if (cursor.requery() == false)
                cursor = null;

        if (cursor == null) {
            // Builds the cursor through TimeLineCursorHelper with the location group type and the
            // unknown-location title, then caches it so later draws reuse it.
            TimeLineCursorHelper cur_helper = new TimeLineCursorHelper(mContext);
            cursor = cur_helper.createCursor(GlobalConfig.STACK_GROUP_TYPE_LOCATION,
                            mContext.getResources().getString(R.string.unknown_location), null, -1, -1);
            FIXED_LOCATION_ROWS_CURSOR[position] = cursor;
        } else
        {
            // Runs for any non-null cached cursor, so the count reflects current media; a cursor
            // already requeried above is requeried again here.
            cursor.requery();
        }

        try {
            //First Check if there are any media without location
            // verify cover exist
            if (cursor == null || cursor.getCount() == 0) {
                stackGroupInfo.count = 0;
                stackGroupInfo.mBitmap = null;
            } else {
                if (cursor.moveToFirst() == true) {
                    // Column 4 is taken as the MIME type and column 0 as the media id; together
                    // they select the content URI for the cover.
                    String mimeType = cursor.getString(4);
                    long _id = cursor.getLong(0);
                //Check for cover and process

                Uri media_uri = BGUtils.getMediaUri(mimeType, _id);

                Bitmap bm = null;
                int nDefaultBitmapResId = 0;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "fill_data_from_array()", " picUri=", media_uri.toString());
                    }
                    // The request key is the row position. Portrait asks for a low-resolution
                    // bitmap, other orientations ask for AUTO_UPDATE, and the default resource id
                    // is 0.
                    BitmapRequest br = SimpleBitmapRequest.obtain(
                            position, media_uri,
                            null, -1, 0, null, null, null, mBitmapRequester,
                            (mOrientation == Configuration.ORIENTATION_PORTRAIT) ? BitmapRequest.Resolution.LOW_RES :
                             BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.MEDIASTORE_DB, false, nDefaultBitmapResId);

                    // A null result is handled below by the empty-photo fallback.
                    bm = mBitmapCache.getBitmap(br);

                stackGroupInfo.count = cursor.getCount();
                stackGroupInfo.mBitmap = bm;
            }
            }
        } catch (Exception err) {
            stackGroupInfo.count = 0;
            stackGroupInfo.mBitmap = null;
        }

        if (stackGroupInfo.mBitmap != null) {
            thumb.setImageBitmap(stackGroupInfo.mBitmap);
        }
        else {
            thumb.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                    mContext.getResources(), R.drawable.empty_photo));

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "fill_data_from_array()  Bm is null");
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "fill_data_from_array()  stackGroupInfo.count=", stackGroupInfo.count);
        }
        // count stays 0 when the layout has no count text, so the border then falls back to the
        // single-photo drawable whatever the real count is.
        int count = 0;
        if (extra_count_text2 != null) {
            count = stackGroupInfo.count;
            // Only a count above 1 uses the plural string, so 0 and 1 both use count_item; for
            // example, 5 formats count_items with 5.
            extra_count_text2.setText(mContext.getResources().getString(count > 1 ? R.string.count_items
                    : R.string.count_item , count));
            extra_count_text2.setVisibility(View.VISIBLE);
        }
        title.setText(FIXED_LOCATION_ROWS_TITLE[position]);
        if (null != group_frame) {
            setGroupImageFrameFromCount(group_frame, count);
        } else if(null != frame){
            setImageFrameFromCount(frame, count);
        }
    }

    /**
     * Reuses convertView when given and otherwise inflates stackgroup_card. It then hides the
     * checkbox, wires the touch listener and fills the data. Last, it shows the checkbox state
     * only in multi-select mode and only for rows that are not fixed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Logger.i(TAG, "getViewCalled position=",position);
        View row;
        if (convertView == null) {
            row = View.inflate(mContext, R.layout.stackgroup_card, null);
        } else {
            row = convertView;
        }

        ImageView mCheckBox = null;
        mCheckBox = (ImageView) row.findViewById(R.id.group_checkbox);
        mCheckBox.setVisibility(View.INVISIBLE);

        ImageView thumb = (ImageView) row.findViewById(R.id.group_image);
        ImageView thumb_group_frame = (ImageView) row.findViewById(R.id.group_image_frame);
        ImageView thumb_frame = (ImageView) row.findViewById(R.id.group_frame);
        // Records the touched view's id in mViewIdTouched and returns false, so the event is not
        // consumed and normal click handling still runs.
        thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Robin::onTouch() of image view , action =",
                            action);
                }
                mViewIdTouched = v.getId();
                return false;
            }
        });
        TextView title = (TextView) row.findViewById(R.id.group_title_text);

        TextView extra_count_text2 = (TextView) row
                .findViewById(R.id.stackview_image_bottom_text1);

        if (isFilterMode) {
            fill_data_from_cursor(position, thumb, thumb_group_frame, thumb_frame, title, extra_count_text2);
        } else {
            // Outside filter mode, position 0 is the fixed unknown-location row and position n
            // maps to helper row n-1.
            if (position <= 0)
                fill_data_from_array(position, thumb, thumb_group_frame, thumb_frame, title, extra_count_text2);
            else
                fill_data_from_cursor(position - 1, thumb, thumb_group_frame, thumb_frame, title, extra_count_text2);
        }

        // The fixed row never gets a checkbox: outside filter mode the check starts at position 1,
        // while in filter mode every row qualifies. mSelectionList is indexed by adapter position,
        // not cursor position.
        if ((position >= (isFilterMode ? 0 : FIXED_LOCATION_ROWS))& isMultiSelectMode
                ) {

            mCheckBox.setVisibility(View.VISIBLE);
            if (mSelectionList[position]) {
                mCheckBox
                        .setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                mCheckBox
                        .setImageResource(android.R.drawable.checkbox_off_background);
            }
        } else {
            mCheckBox.setVisibility(View.INVISIBLE);
        }

        // Remembers the most recently drawn position for the parent adapter.
        mLastPosition = position;
        return row;
    }
}
