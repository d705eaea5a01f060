package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;

/**
 * Backs the remote media viewer. Each item is shown as an ImageView holding
 * the default placeholder image.
 */
public class RemoteMediaViewerAdapter extends CursorAdapter {

    private static final String TAG = "RemoteMediaViewerAdapter";

    private WeakReference<RemoteMediaCursor> mRemoteMediaCursor = null;

    protected WeakReference<BitmapRequester> mBitmapRequester;

    private final WeakReference<LRUBitmapCache> mBitmapCache;

    /**
     * Create an adapter that ties a cursor and a bitmap requester.
     *
     * @param context data context
     * @param c cursor pointing to the remote media
     * @param bitmapRequester provides images for the media
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RemoteMediaViewerAdapter(Context context, Cursor c,
            BitmapRequester bitmapRequester) {
        // The two-argument CursorAdapter constructor turns auto-requery on, unlike the other
        // adapters here, which pass false.
        super(context, c);
        mBitmapRequester = new WeakReference<BitmapRequester>(bitmapRequester);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        // stored unchecked: the cursor is not cast at runtime
        mRemoteMediaCursor = new WeakReference(c);
        Log.v(TAG, "RemoteMediaViewerAdapter() +");
    }

    /**
     * Resets a recycled view to the default placeholder image.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Log.e(TAG, "bindView() +");
        ImageView imageView = (ImageView)view;
        // Every bind resets the image to the placeholder, so a recycled view never shows a
        // previous item's bitmap.
        imageView.setImageBitmap(mBitmapCache.get().getDefaultBitmapFromResource(
                context.getResources(), R.drawable.empty_photo));
    }

    /**
     * Provide an ImageView for the item showing the default placeholder image.
     *
     * @return view showing the placeholder image
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        Log.e(TAG, "newView() +");
        // A bare ImageView with no layout inflated and no layout params set.
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(mBitmapCache.get().getDefaultBitmapFromResource(
                context.getResources(), R.drawable.empty_photo));

        return imageView;
    }
}
