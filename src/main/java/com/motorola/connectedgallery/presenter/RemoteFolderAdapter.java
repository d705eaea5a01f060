/*
 * Adapts a cursor of remote folders into gallery cards, one card per cursor position. Each card is
 * built by processView: it looks up a FolderEntity for the position (cache first, else from the
 * RemoteFolderCursor), fills in the title, thumbnail, frame and item count, and shows a checkbox
 * when multi-select mode is on. The thumbnail comes from an LRUBitmapCache lookup keyed by a
 * request built from the entity; on a miss a placeholder is shown. The cursor, UI state, bitmap
 * requester and bitmap cache are all held weakly, so each may be gone when used.
 */
package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequest.MediaType;
import com.motorola.connectedMedia.cache.BitmapRequest.Resolution;
import com.motorola.connectedMedia.cache.BitmapRequest.Type;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.model.FolderEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.RemoteFolderCursor;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteFolderUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.GalleryUtils;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;

import org.apache.solr.common.util.ConcurrentLRUCache;

public class RemoteFolderAdapter extends UIStateCursorAdapter {
    private static final String TAG = "RemoteFolderAdapter";
    /**
     * Replaced on every accepted changeCursor, so position lookups always read the current cursor.
     */
    private WeakReference<RemoteFolderCursor> mRemoteFolderCursor = null;
    /**
     * Refers to the same object as mState, since the constructor passes the one state to both.
     */
    private final WeakReference<MultiSelectModeInterface> mMultiSelectInterface;
    private int mOfflineColor = 0;
    private final WeakReference<RemoteFolderUIState> mState;
    /**
     * Bounded LRU cache of folder entities keyed by cursor position; the listener recycles each
     * entity when it is evicted.
     */
    private ConcurrentLRUCache<Integer, FolderEntity> mFolderEntityCache = new ConcurrentLRUCache<>(25, 10, 20, 40, true, false, new ConcurrentLRUCache.EvictionListener<Integer, FolderEntity>() {
        @Override
        public void evictedEntry(Integer key, FolderEntity value) {
            value.recycle();
        }
    });

    protected WeakReference<BitmapRequester> mBitmapRequester;
    private final WeakReference<LRUBitmapCache> mBitmapCache;

    public RemoteFolderAdapter(Context context, RemoteFolderCursor cursor,
            BitmapRequester bitmapRequester, RemoteFolderUIState state) {
        super(context, cursor.getCursor(), false);
        mBitmapRequester = new WeakReference<BitmapRequester>(bitmapRequester);
        // The bitmap cache is fetched once from BGUtils here rather than passed in by the caller.
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        mRemoteFolderCursor = new WeakReference<>(cursor);
        mState = new WeakReference<>(state);
        // The state must implement MultiSelectModeInterface as well as being a
        // RemoteFolderUIState, because it fills both references.
        mMultiSelectInterface = new WeakReference<MultiSelectModeInterface>(state);
        // Get RGB int gray color code from Resource
        mOfflineColor = context.getResources().getColor(R.color.server_offline_gray);
    }

    /**
     * Returns null only when the cache misses and the weakly held cursor is no longer available.
     */
    private FolderEntity getFolderEntityForPosition(int position) {
        FolderEntity mEntity = mFolderEntityCache.get(Integer.valueOf(position));
        if (mEntity == null && mRemoteFolderCursor != null && mRemoteFolderCursor.get() != null) {
            mEntity = FolderEntity.obtain(mRemoteFolderCursor.get(), position);
        }
        return mEntity;
    }

    @Override
    public synchronized void unregisterObservers() {
        super.unregisterObservers();
        // The cache is destroyed rather than cleared, so the adapter should not serve further
        // positions after this call.
        mFolderEntityCache.destroy();
        FolderEntity.clear();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = null;

        // When discardOperation reports true for the state, a plain card is inflated and left
        // unbound.
        if (GalleryUtils.discardOperation(mState)) {
            view = View.inflate(context, R.layout.stackgroup_card, null);
        } else {
            view = processView(context, cursor.getPosition(), null);
        }
        return view;
    }

    @Override
    public void changeCursor(Cursor c) {
        if (!GalleryUtils.discardOperation(mState)) {
            // The cast requires c to be a RemoteFolderCursor; any other Cursor throws
            // ClassCastException before the cache is touched.
            mRemoteFolderCursor = new WeakReference<>((RemoteFolderCursor) c);
            // Cached entities are keyed by position in the old cursor, so they must be dropped
            // before the new cursor is used.
            mFolderEntityCache.clear();
            super.changeCursor(c);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!GalleryUtils.discardOperation(mState)) {
            processView(context, cursor.getPosition(), view);
        }
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports the same id, 0.
        return 0;
    }

    public synchronized void setMultiSelectMode() {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public synchronized String getFolderNameForPosition(int position) {
        FolderEntity mEntity = getFolderEntityForPosition(position);
        return (mEntity == null) ? null : mEntity.getCoverData();
    }

    public synchronized Uri getMediaUriForPosition(int position) {
        FolderEntity mEntity = getFolderEntityForPosition(position);
        return (mEntity == null) ? null : mEntity.getCoverURI();
    }

    public synchronized String getDataPathForPosition(int position) {
        FolderEntity mEntity = getFolderEntityForPosition(position);
        return (mEntity == null) ? null : mEntity.getDataPath();
    }

    public synchronized int getMediaCountForPosition(int position) {
        FolderEntity mEntity = getFolderEntityForPosition(position);
        return (mEntity == null) ? 0 : mEntity.getMediaCount();
    }

    /**
     * The stored value is multiplied by 1000, so 1500 becomes 1500000; returns null when no entity
     * exists.
     */
    public synchronized Long getDateModifiedForPotision(int position) {
        FolderEntity mEntity = getFolderEntityForPosition(position);
        return (mEntity == null) ?
                null : Long.valueOf(mEntity.getDateCreated().longValue() * 1000);
    }

    public synchronized Long getDateTakenForPosition(int position) {
        FolderEntity mEntity = getFolderEntityForPosition(position);
        // Here the stored value is divided by 1000, so 1500000 becomes 1500.
        return (mEntity == null) ?
                null : Long.valueOf(mEntity.getDateTaken().longValue() / 1000);
    }

    public View processView(Context context, int cursorPosition, View view) {
        // A null view means a fresh card is needed; a recycled view is refilled in place.
        if (view == null) {
            view = View.inflate(context, R.layout.stackgroup_card_nested_folder, null);
        }

        FolderEntity mEntity = getFolderEntityForPosition(cursorPosition);
        // Without an entity, or while the state is gone, stopped or uninitialized, the view is
        // returned without any data bound to it.
        if (mEntity == null || mState == null || mState.get() == null
                || mState.get().getCurrentState() == UIStateInterface.UILifeState.STOPPED
                || mState.get().getCurrentState() == UIStateInterface.UILifeState.UNINITIALIZED) {
            return view;
        }

        ImageView checkbox = (ImageView) view.findViewById(R.id.group_checkbox);
        ImageView group_image = (ImageView) view.findViewById(R.id.group_image);
        ImageView group_image_frame = (ImageView)view.findViewById(R.id.group_image_frame);
        ImageView image_frame = (ImageView) view.findViewById(R.id.group_frame);
        TextView titleText = (TextView) view.findViewById(R.id.group_title_text);
        TextView stackCount = (TextView) view.findViewById(R.id.stackview_image_bottom_text1);
        getFolderData(context, cursorPosition, group_image, mEntity, group_image_frame,
                image_frame, titleText , stackCount);

        // The checkbox is made invisible rather than gone when not selecting, so card layout stays
        // the same in both modes.
        if (mMultiSelectInterface.get().isMultiSelectMode()) {
            checkbox.setVisibility(View.VISIBLE);
            if (mMultiSelectInterface.get().isPositionSelected(cursorPosition)) {
                checkbox.setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                checkbox.setImageResource(android.R.drawable.checkbox_off_background);
            }
        } else {
            checkbox.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Picks the small stacked border by item count: 0 and 1 share the single border, and 4,
     * anything above it, or a negative count all fall to the four-photo border; for example 7
     * gives photo_border_04_small.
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

    /**
     * Same mapping as the small variant but with the full-size borders, so 2 gives
     * photo_border_02.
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

  private void getFolderData(Context context, int cursorPosition, ImageView imageView,
          FolderEntity mEntity, ImageView groupImageFrame, ImageView imageFrame,
          TextView titleText, TextView stackCount) {

      if (titleText != null) {
          String folderName = getFolderNameForPosition(cursorPosition);
          // An empty or null folder name falls back to the entity's bucket id.
          titleText.setText(TextUtils.isEmpty(folderName) ? mEntity.getBucketId() : folderName);
      }

      AbstractUIState state = mState.get();
      Bitmap bitmap = null;
      if (state == null) {
          Logger.e(TAG, "WeakReference to UIState from adapter returned null");
          return;
      }

      MediaType mediaType = MediaType.IMAGE;
      String mimeType = mEntity.getMimeType();
      // Any MIME type beginning with video, such as video/mp4, requests a video thumbnail; a null
      // type stays IMAGE.
      if (mimeType != null && mimeType.startsWith("video")) {
          mediaType = MediaType.VIDEO;
      }

      Resolution resolution = Resolution.AUTO_UPDATE;
      // Portrait asks for low resolution; any other orientation uses AUTO_UPDATE.
      if (state.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
          resolution = Resolution.LOW_RES;
      }
      // A current UI host from the state takes priority as requester over the one given at
      // construction; if neither exists, nothing below the title is bound.
      BitmapRequester br = mState.get().getUpdatedUIHost() != null
              ? ((BitmapRequester) mState.get().getUpdatedUIHost()) : mBitmapRequester.get();
      if (br != null) {
          BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForRemoteMedia(cursorPosition,
                  mEntity.getUri(), getDataPathForPosition(cursorPosition), -1,
                  state.getOrientation(), mEntity.getDataPath(), null, null,
                  mEntity.getPrimaryKey().toString(), br, resolution, Type.REMOTE, false,
                  mEntity.isRemoteServerAvailable(), 0, mEntity.getRemoteServerId(),
                  mEntity.getRemoteFileId(), imageView, mediaType);
          // The cache is only read here; this method issues no separate load request.
          LRUBitmapCache bc = mBitmapCache.get();

          if (bitmapRequest != null) {
              bitmap = bc.getBitmap(bitmapRequest);
          }
          // On a miss the placeholder is shown and the view is tagged with its position, while a
          // hit clears the tag, so the tag marks views still waiting for a thumbnail.
          if (bitmapRequest == null || bitmap == null) {
              imageView.setImageBitmap(mBitmapCache.get().getDefaultBitmapFromResource(
                      context.getResources(), R.drawable.empty_photo));
              imageView.setTag(Integer.valueOf(cursorPosition));
          } else {
              imageView.setImageBitmap(bitmap);
              imageView.setTag(null);
          }

          // For offline server media, set a gray color to imageview
          if (!mEntity.isRemoteServerAvailable()) {
              imageView.setColorFilter(mOfflineColor);
          } else {
              // A filter of 0 clears the gray tint a recycled view may still carry from an offline
              // folder.
              imageView.setColorFilter(0);

          }

          int count = mEntity.getMediaCount();
          // The small group frame is used when the layout has it; otherwise the full-size frame is
          // used if present.
          if (groupImageFrame != null) {
              setGroupImageFrameFromCount(groupImageFrame, count);
          } else if (imageFrame != null) {
              setImageFrameFromCount(imageFrame, count);
          }

          // Counts of 0 and 1 both use the singular string, so 0 reads with count_item and 2 with
          // count_items.
          stackCount.setText(context.getResources().getString(
                  count <= 1 ? R.string.count_item : R.string.count_items, count));
          stackCount.setVisibility(View.VISIBLE);
      }
  }
}
