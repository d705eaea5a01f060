/*
 * Turns rows of a remote-tag cursor into stackgroup cards that show the tag's name, a placeholder
 * image and its creation date. newView and bindView both go through processView, which finds the
 * card's views, hides the multi-select checkbox and calls getTagData. Each per-position getter
 * builds a new TagEntity from the weakly held cursor, so nothing is cached between calls. No
 * bitmap is requested, and the UI life-cycle state is not checked.
 */
package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedgallery.model.RemoteTagCursor;
import com.motorola.connectedgallery.model.TagEntity;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backs remote tag views. Shows each tag as a card with its name and creation
 * date.
 */
public class RemoteTagAdapter extends UIStateCursorAdapter {

    private static final String TAG = "RemoteTagAdapter";

    private WeakReference<RemoteTagCursor> mRemoteTagCursor = null;

    protected WeakReference<BitmapRequester> mBitmapRequester;

    private final WeakReference<LRUBitmapCache> mBitmapCache;

    /**
     * Create an adapter that ties a tag cursor and a bitmap requester.
     *
     * @param context data context
     * @param mCursor cursor pointing to the remote tags
     * @param bitmapRequester provides images for the tags
     */
    public RemoteTagAdapter(Context context, RemoteTagCursor mCursor,
            BitmapRequester bitmapRequester) {
        // Auto-requery is off, so the adapter does not requery the cursor itself when content
        // changes.
        super(context, mCursor.getCursor(), false /* autorequery */);

        // Reads the count from the wrapped cursor, so mCursor must already hold a non-null cursor.
        Logger.d(TAG, "Cursor Count =", mCursor.getCursor().getCount());
        mBitmapRequester = new WeakReference<BitmapRequester>(bitmapRequester);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        mRemoteTagCursor = new WeakReference<RemoteTagCursor>(mCursor);
    }

    /**
     * Builds a fresh TagEntity on every call, so getTagData creates one for the name and another
     * for the date. Returns null once the cursor reference is cleared.
     */
    private TagEntity getTagEntityForPosition(int position) {
        TagEntity mEntity = null;
        if (mRemoteTagCursor != null && mRemoteTagCursor.get() != null) {
            mEntity = new TagEntity(mRemoteTagCursor.get(),
                    position);
            Logger.v(TAG, "mEntity looks like", mEntity);
        }
        return mEntity;
    }

    /**
     * Provide a view for displaying the cursor data (i.e. a group).
     *
     * @return view displaying the cursor entity's data
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No discard or life-state check here: every new card is built and filled straight away.
        return processView(context, cursor.getPosition(), null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        processView(context, cursor.getPosition(), view);
    }

    /**
     * Get the item's id.
     *
     * @return currently unused (0) id of the entity
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public synchronized void setMultiSelectMode() {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public synchronized String getTagNameForPosition(int position) {
        TagEntity mEntity = getTagEntityForPosition(position);
        return mEntity == null ? null : mEntity.getCoverData();
    }

    public synchronized Uri getMediaUriForPosition(int position) {
        TagEntity mEntity = getTagEntityForPosition(position);
        return mEntity == null ? null : mEntity.getCoverURI();
    }

    public synchronized String getDataPathForPosition(int position) {
        TagEntity mEntity = getTagEntityForPosition(position);
        return mEntity == null ? null : mEntity.getDataPath();
    }

    public synchronized int getMediaCountForPosition(int position) {
        TagEntity mEntity = getTagEntityForPosition(position);
        return mEntity == null ? 0 : mEntity.getMediaCount();
    }

    public synchronized Long getDateModifiedForPotision(int position) {
        TagEntity mEntity = getTagEntityForPosition(position);
        // Converts the creation time from seconds to milliseconds; for example, 2000 becomes
        // 2,000,000. The value is boxed so that null can mean no entity.
        return mEntity == null ? null : mEntity.getDateCreated() * 1000L;
    }

    /**
     * Inflates a card when convertView is null. The frame views are looked up, but getTagData
     * never sets them, so frames stay as inflated or as left on a recycled view.
     */
    public View processView(Context context, int position, View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.stackgroup_card, null);
        }

        // get all possible item views
        // Multi-select
        ImageView checkbox = (ImageView)convertView
                .findViewById(R.id.group_checkbox);
        // Image & image frame
        ImageView group_image = (ImageView)convertView
                .findViewById(R.id.group_image);
        ImageView group_image_frame = (ImageView)convertView
                .findViewById(R.id.group_image_frame);
        // Image Stack
        ImageView image_frame = (ImageView)convertView
                .findViewById(R.id.group_frame);
        // Headers
        TextView titleText = (TextView)convertView
                .findViewById(R.id.group_title_text);
        TextView stackCount = (TextView)convertView
                .findViewById(R.id.stackview_image_bottom_text1);

        getTagData(context, position, group_image, group_image_frame, image_frame, titleText,
                stackCount);
        // Tags have no multi-select mode here, so the checkbox is hidden on every card.
        checkbox.setVisibility(View.INVISIBLE);

        return convertView;
    }

    private void getTagData(Context context, int cursorPosition, ImageView imageView,
            ImageView groupImageFrame, ImageView imageFrame, TextView titleText, TextView stackCount) {
        if (titleText != null) {
            // The title is set to null when no entity is available.
            titleText.setText(getTagNameForPosition(cursorPosition));
        }
        // Shows the placeholder on every bind; the tag's image is never requested.
        imageView.setImageBitmap(mBitmapCache.get().getDefaultBitmapFromResource(
                context.getResources(), R.drawable.empty_photo));
        Long longDateModified = getDateModifiedForPotision(cursorPosition);
        // With no date, the count line is left as it was, so a recycled card keeps its earlier
        // text and visibility.
        if (longDateModified != null) {
            Date dateCr = new Date(longDateModified);
            // The pattern comes from a string resource, and SimpleDateFormat uses the default
            // locale for month names.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(
                    R.string.MMMdd_yyyy));
            stackCount.setText(sdf.format(dateCr));
            stackCount.setVisibility(View.VISIBLE);
        }
    }
}
