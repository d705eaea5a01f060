/*
 * Backs an album grid in which two fixed rows, all videos and all photos, come ahead of the album
 * rows that an album cursor helper supplies. In filter mode the fixed rows are hidden and only
 * album rows appear. Outside filter mode, adapter positions are shifted by FIXED_ALBUM_ROWS before
 * they reach the cursor helper. getView inflates a card for each position and fills it either from
 * a media cursor cached per fixed row or from the cursor helper. It then picks a stacked-border
 * drawable from an item count and shows a checkbox in multi-select mode.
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

class AlbumAdapter extends StackGroupAdapter {
    private static final String TAG = BGUtils.getCGTag("AlbumAdapter");

    /**
     * Titles are indexed by fixed-row position, with 0 for videos and 1 for photos, and must stay
     * parallel to STACK_GROUP_TYPE below.
     */
    private final int[] FIXED_ALBUM_ROWS_TITLE = {
            R.string.all_videos,
            R.string.all_photos,
        };
    private final int[] STACK_GROUP_TYPE = {
            GlobalConfig.STACK_GROUP_TYPE_ALL_VIDEOS,
            GlobalConfig.STACK_GROUP_TYPE_ALL_PIC
        };
    /**
     * The two arrays above and FIXED_ALBUM_ROWS_CURSOR each hold exactly this many entries.
     */
    public static final int FIXED_ALBUM_ROWS = 2;

    /**
     * Holds one cached media cursor per fixed row, created lazily in fill_data_from_array and
     * handed out through getFixedRowsCursorArray.
     */
    private Cursor[] FIXED_ALBUM_ROWS_CURSOR;

    public AlbumAdapter(Context context, BitmapRequester bca,
            CursorHelper cursorHelper, Handler activityHandler, SharedPreferences appPrefs ){
        super(context,bca,cursorHelper,activityHandler,appPrefs);
        // Slots start null, so the first bind of each fixed row builds its cursor.
        FIXED_ALBUM_ROWS_CURSOR = new Cursor[FIXED_ALBUM_ROWS];
    }

    @Override
    public Handler getWorkerHandler() {
        return mWorkerHandler;
    }

    /**
     * Runs on the looper from MyLooper.singleton(). Each message is handled while synchronized on
     * the adapter, so worker handling never overlaps other code that locks the adapter.
     */
    Handler mWorkerHandler = new Handler(MyLooper.singleton()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (AlbumAdapter.this) {
                wokerThreadHandler(msg);
            }
        }
    };

    /**
     * All the album accessors follow one mapping. In filter mode a position is the helper row
     * itself; otherwise FIXED_ALBUM_ROWS is subtracted, so adapter position 5 reads album row 3.
     * They are valid only for positions at or above getFixedRowCount().
     */
    public String getAlbumCaptionFromPosition(int position) {
        return isFilterMode ?
                ((AlbumCursorHelper)mCursorHelper).getAlbumCaption(position) :
                ((AlbumCursorHelper)mCursorHelper).getAlbumCaption(position-FIXED_ALBUM_ROWS);
    }

    public String getAlbumGeoLocationFromPosition(int position) {
        return isFilterMode ?
                ((AlbumCursorHelper)mCursorHelper).getAlbumGeoLocation(position) :
                ((AlbumCursorHelper)mCursorHelper).getAlbumGeoLocation(position-FIXED_ALBUM_ROWS);
    }

    public String getAlbumDateCreated(int position) {
        return isFilterMode ?
                ((AlbumCursorHelper)mCursorHelper).getAlbumDateCreated(position) :
                ((AlbumCursorHelper)mCursorHelper).getAlbumDateCreated(position-FIXED_ALBUM_ROWS);
    }

    public String getAlbumDescriptionFromPosition(int position) {
        return isFilterMode ?
                ((AlbumCursorHelper)mCursorHelper).getAlbumDescription(position) :
                ((AlbumCursorHelper)mCursorHelper).getAlbumDescription(position-FIXED_ALBUM_ROWS);
    }

    /**
     * The cast here and in the accessors above requires mCursorHelper to be an AlbumCursorHelper.
     */
    public int getAlbumTypeFromPosition(int position) {
        return isFilterMode ?
                ((AlbumCursorHelper)mCursorHelper).getAlbumType(position) :
                ((AlbumCursorHelper)mCursorHelper).getAlbumType(position-FIXED_ALBUM_ROWS);
    }

    @Override
    public int getFixedRowCount() {
        // Returning 0 in filter mode makes later position checks against this value treat every
        // row as an album row.
        return isFilterMode ? 0 : FIXED_ALBUM_ROWS;
    }

    @Override
    public Cursor[] getFixedRowsCursorArray() {
        return FIXED_ALBUM_ROWS_CURSOR;
    }

    @Override
    public Intent getIntentForLaunchDetailView(int position) {
        // Only extras are set on this intent. Fixed rows carry just their group type, while album
        // rows also carry the album ID and the title read from the helper.
        Intent intent = new Intent();
        String sName = null;
        if (isFilterMode) {
            intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ALBUM);
            intent.putExtra("ID",mCursorHelper.getId(position));
            sName = mCursorHelper.getData(position);
            intent.putExtra("TITLE",sName);
        } else {
            // Positions 0 and 1 index STACK_GROUP_TYPE directly; the literal 1 equals
            // FIXED_ALBUM_ROWS - 1.
            if (position <=1) {
                intent.putExtra("STACK_GROUP_TYPE", STACK_GROUP_TYPE[position]);
            } else {
                intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_ALBUM);
                intent.putExtra("ID",mCursorHelper.getId(position-FIXED_ALBUM_ROWS));
                sName = mCursorHelper.getData(position-FIXED_ALBUM_ROWS);
                intent.putExtra("TITLE",sName);
            }
        }
        return intent;
    }

    /**
     * Here i is a helper row index, not an adapter position. The network icon is shown when the
     * album lists at least one shared provider; a null or empty array hides it with GONE.
     */
    private void fill_stack_title(TextView textView, ImageView nwIcon, int i) {
        textView.setText(mCursorHelper.getData(i));
        if (nwIcon != null) {
            String providers[] = ((AlbumCursorHelper)mCursorHelper).getSharedProviders(i);
            if (providers == null || providers.length <= 0) {
                nwIcon.setVisibility(View.GONE);
            } else {
                nwIcon.setVisibility(View.VISIBLE);
                nwIcon.setImageResource(R.drawable.ic_thb_allservices);
            }
        }
    }

    /**
     * The caller has already shifted cursor_position past the fixed rows, so it indexes the helper
     * directly.
     */
    private void fill_data_from_cursor(
            int cursor_position,
            ImageView imageView,
            TextView titleText,
            TextView stackCount,
            ImageView network_folder,
            ImageView groupImageFrame,
            ImageView imageFrame) {

        fill_stack_title(titleText, network_folder, cursor_position);

        fill_stack_image_count(imageView, stackCount, cursor_position );

        // When getAlbumCount returns 0 the frame keeps its inflated drawable. Otherwise the small
        // group frame is preferred when the layout has one.
        int count = getAlbumCount();
        if (count != 0 ) {
            if (groupImageFrame != null) {
                setGroupImageFrameFromCount(groupImageFrame, count);
            } else if (imageFrame != null) {
                setImageFrameFromCount(imageFrame, count);
            }
        }
    }

    // Fills one of the fixed "all videos" / "all photos" rows from its own media cursor.
    private void fill_data_from_array(
            int position,
            ImageView imageView,
            ImageView groupImageFrame,
            ImageView imageFrame,
            TextView titleText,
            TextView stackCount){

        // If the cursor is non-empty but moveToFirst fails, the count and bitmap keep the defaults
        // of a new StackGroupInfo.
        final CursorHelper.StackGroupInfo stackGroupInfo = new CursorHelper.StackGroupInfo();
        Cursor cursor = null;

        cursor = FIXED_ALBUM_ROWS_CURSOR[position];
        // A cached cursor that was closed gets one requery attempt, and if that fails its slot is
        // rebuilt below.
        if (cursor != null && cursor.isClosed()) {
            if (!cursor.requery()) {
                cursor = null;
            }
        }

        // Builds a cursor for this row's group type with no selection and -1 for both long
        // arguments, then caches it for later binds.
        if (cursor == null) {
            TimeLineCursorHelper helper = new TimeLineCursorHelper(mContext);
            int stackGroupType =STACK_GROUP_TYPE[position];
            cursor = helper.createCursor(stackGroupType,null,null,-1L,-1L);
            FIXED_ALBUM_ROWS_CURSOR[position] = cursor;
        }
        if (cursor != null) {
            // Requerying on every bind refreshes the count and cover; its boolean result is
            // ignored.
            cursor.requery();
        }
        try {
            if (cursor != null && cursor.getCount() != 0) {

                // The first row supplies the cover image. Columns 0, 4, 5, 12 and 13 are fixed
                // indexes into the TimeLineCursorHelper projection, so reordering that projection
                // breaks this block.
                if (cursor.moveToFirst()) {
                    // Retrieve the Orientation
                    int orientation = cursor.getInt(13);
                    Uri picUri = BGUtils.getMediaUri(cursor.getString(4),
                            cursor.getLong(0));
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, "fill_data_from_array()"," picUri=",picUri.toString());
                    }
                    // The request is keyed by the fixed-row position. It asks for LOW_RES in
                    // portrait and AUTO_UPDATE in any other orientation.
                    SimpleBitmapRequest bitmapRequest = SimpleBitmapRequest.obtain(
                            position,
                            picUri,
                            cursor.getString(5),
                            cursor.getLong(12),
                            cursor.getInt(13),
                            null,
                            null,
                            null,
                            mBitmapRequester,
                            mOrientation == Configuration.ORIENTATION_PORTRAIT ? BitmapRequest.Resolution.LOW_RES : BitmapRequest.Resolution.AUTO_UPDATE,
                            BitmapRequest.Type.MEDIASTORE_DB,
                            false,
                            orientation);

                    // A null bitmap from the cache falls through to the placeholder below.
                    Bitmap bm = mBitmapCache.getBitmap(bitmapRequest);
                    stackGroupInfo.count = cursor.getCount();
                    stackGroupInfo.mBitmap = bm;
                }
            } else {
                stackGroupInfo.count = 0;
                stackGroupInfo.mBitmap = null;
            }
        } catch (Exception e) {
            // On any failure show the row as empty
            stackGroupInfo.count = 0;
            stackGroupInfo.mBitmap = null;
        }

        // Both a failed load and an empty cursor end here with the empty_photo placeholder.
        if (stackGroupInfo.mBitmap != null) {
            imageView.setImageBitmap(stackGroupInfo.mBitmap);
        } else {
            imageView.setImageBitmap(
                    mBitmapCache.getDefaultBitmapFromResource(
                        mContext.getResources(),
                        R.drawable.empty_photo));
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "fill_data_from_array()  Bm is null");
            }
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "fill_data_from_array()  stackGroupInfo.count=",stackGroupInfo.count);
        }

        // count stays 0 when the layout has no count view, so the frame then falls back to the
        // single border.
        int count = 0;
        if ( stackCount != null) {
            count = stackGroupInfo.count;
            // Counts of 0 or 1 use count_item, and 2 or more use count_items. For example, 7 uses
            // count_items with 7.
            stackCount.setText(mContext.getResources().getString(
                    count > 1 ?
                            R.string.count_items : R.string.count_item , count));
            stackCount.setVisibility(View.VISIBLE);
        }
        titleText.setText(FIXED_ALBUM_ROWS_TITLE[position]);

        if (groupImageFrame != null) {
            setGroupImageFrameFromCount(groupImageFrame, count);
        } else if (imageFrame != null) {
            setImageFrameFromCount(imageFrame, count);
        }
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View view =null;

        // convertView is ignored, so every call inflates a fresh card.
        view =  View.inflate(mContext, R.layout.stackgroup_card,null);

        final ImageView checkbox = (ImageView) view.findViewById(R.id.group_checkbox);
        final ImageView group_image = (ImageView) view.findViewById(R.id.group_image);
        final ImageView network_folder = (ImageView) view.findViewById(R.id.group_network_icon);
        final TextView titleText = (TextView) view.findViewById(R.id.group_title_text);
        final TextView stackCount = (TextView) view.findViewById(R.id.stackview_image_bottom_text1);
        final ImageView groupImageFrame = (ImageView) view.findViewById(R.id.group_image_frame);
        final ImageView imageFrame = (ImageView) view.findViewById(R.id.group_frame);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG,"getView()::position =",i);
        }
        if (isFilterMode) {
            fill_data_from_cursor(i,group_image,titleText,stackCount,network_folder,groupImageFrame,imageFrame);
        } else {
            // Positions 0 and 1 are the fixed rows and pass their own position; later positions
            // are shifted to helper rows.
            if (i <= 1) {
                fill_data_from_array(i,group_image,groupImageFrame,imageFrame,titleText,stackCount);
            } else {
                fill_data_from_cursor(i-FIXED_ALBUM_ROWS,group_image,titleText,stackCount,network_folder,groupImageFrame,imageFrame);
            }
        }

        // The non-short-circuit & evaluates both sides, with the same result as &&. Fixed rows
        // never show a checkbox, and mSelectionList is indexed by adapter position rather than
        // helper row.
        if ((i >= getFixedRowCount()) & isMultiSelectMode) {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectionList[i]) {
                checkbox.setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                checkbox.setImageResource(android.R.drawable.checkbox_off_background);
            }
        } else {
            checkbox.setVisibility(View.INVISIBLE);
        }
        // Records the most recently bound adapter position.
        mLastPosition = i;
        return view;
    }

    /**
     * Counts 0 and 1 share the single border, 2 and 3 get their own, and 4 or more use the
     * four-photo border. For example, a count of 7 gives photo_border_04.
     */
    protected void setImageFrameFromCount(ImageView imageFrame, int count) {
        switch (count) {
        case 0:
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
            break;
        }
    }

    /**
     * Uses the same count mapping as setImageFrameFromCount, with the small border drawables for
     * the group frame.
     */
    protected void setGroupImageFrameFromCount(ImageView groupImageFrame, int count) {
        switch (count) {
        case 0:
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
            break;
        }
    }
}
