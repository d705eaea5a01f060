/*
 * Turns rows of a remote-location cursor into stacked group cards for either a list UI state or a
 * map UI state; each constructor stores only one of the two. Views pass through newView or
 * bindView into processView, which checks the UI state's life cycle, looks up the position's
 * LocationEntity from a small LRU cache or from the cursor, and hands it to getLocationData.
 * getLocationData fills in the title, a cached bitmap or placeholder, the offline tint, the stack
 * frame and the item count. The states, cursor, requester and bitmap cache are held through weak
 * references, so most uses check for a cleared reference first. unregisterObservers destroys the
 * entity cache and clears LocationEntity's shared state.
 */
package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.model.LocationEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.RemoteLocationCursor;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteLocationMapUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteLocationUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.connectedgallery.utilities.GalleryUtils;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;

import org.apache.solr.common.util.ConcurrentLRUCache;

/**
 * UIStateCursorAdapter.getView returns an empty card while no cursor is set, so newView and
 * bindView run only when a cursor exists.
 */
public class RemoteLocationAdapter extends UIStateCursorAdapter {

    private static final String TAG = "RemoteLocationAdapter";

    /**
     * changeCursor replaces this reference, and getLocationEntityForPosition reads entities from
     * whatever cursor it currently holds.
     */
    private WeakReference<RemoteLocationCursor> mRemoteLocationCursor = null;

    private WeakReference<MultiSelectModeInterface> mMultiSelectInterface = null;

    /**
     * Only the list-state constructor sets this and mMultiSelectInterface, and only the map-state
     * constructor sets mLocationMapUIState. At most one state reference is non-null, and code that
     * needs a state checks the list state first.
     */
    private WeakReference<RemoteLocationUIState> mLocationUIState = null;

    private WeakReference<RemoteLocationMapUIState> mLocationMapUIState = null;

    /**
     * Loaded from a color resource by the list-state constructor only. Otherwise it keeps 0, the
     * same value passed to setColorFilter for available servers.
     */
    private int mOfflineColor = 0;

    /**
     * Shared bitmap cache from BGUtils; getLocationData looks requests up here and takes the
     * placeholder bitmap from it.
     */
    private final WeakReference<LRUBitmapCache> mBitmapCache;

    /**
     * In the Solr utility's constructor order, 25 and 15 are the upper and lower water marks, 20
     * is the acceptable mark and 40 is the initial map size.
     */
    private ConcurrentLRUCache<Integer, LocationEntity> mLocationEntityCache = new ConcurrentLRUCache<Integer, LocationEntity>(
            25, 15, 20, 40, true, false,
            new ConcurrentLRUCache.EvictionListener<Integer, LocationEntity>() {
                @Override
                public void evictedEntry(Integer arg0, LocationEntity entity) {
                    // Releases each entity as the cache drops it, using the entity's own recycle
                    // method.
                    entity.recycle();
                }
            });

    /**
     * Fallback requester; getLocationData uses it only when neither UI state offers an updated UI
     * host.
     */
    protected WeakReference<BitmapRequester> mBitmapRequester;

    /**
     * Create an adapter that ties a location cursor and a bitmap requester to
     * the map UI state.
     *
     * @param context data context
     * @param mCursor cursor pointing to the remote locations
     * @param bitmapRequester provides images for the locations
     * @param state owning map UI state
     */
    public RemoteLocationAdapter(Context context, RemoteLocationCursor mCursor,
            BitmapRequester bitmapRequester, RemoteLocationMapUIState state) {
        // Auto-requery is off, so new data reaches the adapter through changeCursor rather than
        // the adapter requerying on content changes.
        super(context, mCursor.getCursor(), false/* autorequery */);
        mBitmapRequester = new WeakReference<BitmapRequester>(bitmapRequester);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        mRemoteLocationCursor = new WeakReference<RemoteLocationCursor>(mCursor);
        // The map constructor leaves mLocationUIState, mMultiSelectInterface and mOfflineColor
        // unset. processView therefore never changes the checkbox on map cards.
        mLocationMapUIState = new WeakReference<RemoteLocationMapUIState>(state);
    }

    public RemoteLocationAdapter(Context context, RemoteLocationCursor mCursor,
            BitmapRequester bitmapRequester, RemoteLocationUIState state) {
        super(context, mCursor.getCursor(), false/* autorequery */);
        mBitmapRequester = new WeakReference<BitmapRequester>(bitmapRequester);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        mRemoteLocationCursor = new WeakReference<RemoteLocationCursor>(mCursor);
        mLocationUIState = new WeakReference<RemoteLocationUIState>(state);
        // The same list state also serves as the multi-select source that processView asks about
        // checkbox visibility and selection.
        mMultiSelectInterface = new WeakReference<MultiSelectModeInterface>(state);
        mOfflineColor = context.getResources().getColor(R.color.server_offline_gray);
    }

    /**
     * Tear down any of this obj's resources when no longer used
     */
    @Override
    public synchronized void unregisterObservers() {
        // Lets the base class release its resources first, then destroys the entity cache and
        // clears LocationEntity's static state.
        super.unregisterObservers();
        mLocationEntityCache.destroy();
        LocationEntity.clear();
    }

    /**
     * Returns the cached entity for a position; on a miss it obtains one from the current cursor
     * at that position, and this method does not store it in the cache. Returns null when nothing
     * is cached and the cursor reference is missing or cleared.
     */
    private LocationEntity getLocationEntityForPosition(int position) {
        LocationEntity entity = mLocationEntityCache.get(position);
        if (entity == null) {
            if (mRemoteLocationCursor != null && mRemoteLocationCursor.get() != null) {
                entity = LocationEntity
                        .obtain(
                                mRemoteLocationCursor.get(),
                                position);
            }
        }
        return entity;
    }

    /**
     * Swaps in the new cursor and clears the cached entities, unless both UI
     * states discard the operation.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // Proceeds unless both UI states say to discard. bindView uses the same test, and newView
        // uses its inverse.
        if (!GalleryUtils.discardOperation(mLocationUIState)
                || !GalleryUtils.discardOperation(mLocationMapUIState)) {
            // Callers must pass a RemoteLocationCursor; any other Cursor type throws
            // ClassCastException at this cast.
            RemoteLocationCursor rfc = (RemoteLocationCursor)cursor;
            mRemoteLocationCursor = new WeakReference<RemoteLocationCursor>(rfc);
            // Cached entities are keyed by position in the previous cursor, so the cache is
            // emptied before the base class switches to the new cursor.
            mLocationEntityCache.clear();
            super.changeCursor(rfc);
        }
    }

    /**
     * Provide a view for displaying the cursor data (i.e. a group) and request
     * the group's image.
     *
     * @return view displaying the cursor entity's data, or an empty card if
     *         the operation is discarded
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // When both states discard, a bare card is returned without reading entity data or
        // requesting a bitmap.
        if (GalleryUtils.discardOperation(mLocationUIState)
                && GalleryUtils.discardOperation(mLocationMapUIState)) {
            return View.inflate(context, R.layout.stackgroup_card, null);
        }
        return processView(context, cursor.getPosition(), null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A recycled view is left exactly as it was when both states discard the operation.
        if (!GalleryUtils.discardOperation(mLocationUIState)
                || !GalleryUtils.discardOperation(mLocationMapUIState)) {
            processView(context, cursor.getPosition(), view);
        }
    }

    /**
     * Get the item's id.
     *
     * @return currently unused (0) id of the entity
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    public synchronized void setMultiSelectMode() {
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public synchronized String getLocationNameForPosition(int position) {
        LocationEntity mEntity = getLocationEntityForPosition(position);
        // The location name comes from the entity's cover data; null when no entity can be
        // obtained.
        return mEntity == null ? null : mEntity.getCoverData();
    }

    public synchronized Uri getMediaUriForPosition(int position) {
        LocationEntity mEntity = getLocationEntityForPosition(position);
        return mEntity == null ? null : mEntity.getCoverURI();
    }

    public synchronized String getDataPathForPosition(int position) {
        LocationEntity mEntity = getLocationEntityForPosition(position);
        return mEntity == null ? null : mEntity.getDataPath();
    }

    public synchronized int getMediaCountForPosition(int position) {
        LocationEntity mEntity = getLocationEntityForPosition(position);
        // Returns 0 rather than failing when no entity can be obtained.
        return mEntity == null ? 0 : mEntity.getMediaCount();
    }

    public synchronized Long getDateModifiedForPotision(int position) {
        LocationEntity mEntity = getLocationEntityForPosition(position);
        // Multiplies the entity date by 1000, turning seconds into milliseconds; for example, 1500
        // becomes 1,500,000. The result is boxed so that null can mean no entity.
        return mEntity == null ? null : mEntity.getDateCreated() * 1000L;
    }

    /**
     * Inflates a new stackgroup card when convertView is null. The card is returned unfilled when
     * no UI state is reachable or the state is STOPPED or UNINITIALIZED, which keeps cursor and
     * bitmap work out of inactive states.
     */
    public View processView(Context context, int position, View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.stackgroup_card, null);
        }

        AbstractUIState abstractUIState = null;

        if (mLocationUIState != null && mLocationUIState.get() != null) {
            abstractUIState = mLocationUIState.get();
        } else if (mLocationMapUIState != null && mLocationMapUIState.get() != null) {
            abstractUIState = mLocationMapUIState.get();
        }

        // A null state and both inactive life states all return the card before any entity lookup.
        if (abstractUIState == null
                || abstractUIState.getCurrentState() == UIStateInterface.UILifeState.STOPPED
                || abstractUIState.getCurrentState() == UIStateInterface.UILifeState.UNINITIALIZED) {
            return convertView;
        }

        // Get the entity for this position
        LocationEntity mEntity = getLocationEntityForPosition(position);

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

        // The entity may be null, in which case only the title is set, falling back to the
        // unknown-location string.
        getLocationData(context, position, group_image, mEntity,
                group_image_frame, image_frame, titleText, stackCount);

        // Show current selection if in multi-select mode
        if (mMultiSelectInterface != null && mMultiSelectInterface.get() != null) {
            if (mMultiSelectInterface.get().isMultiSelectMode()) {
                checkbox.setVisibility(View.VISIBLE);
                if (mMultiSelectInterface.get().isPositionSelected(position)) {
                    checkbox.setImageResource(android.R.drawable.checkbox_on_background);
                } else {
                    checkbox.setImageResource(android.R.drawable.checkbox_off_background);
                }
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so the card
                // does not shift when the mode toggles.
                checkbox.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Sets the image frame based on count. This is used to show the stack
     * effect for the group.
     *
     * @param groupImageFrame ImageView for the image frame
     * @param count Number of items in the group
     */
    protected void setGroupImageFrameFromCount(ImageView groupImageFrame, int count) {
        // goes up to 4 frames
        switch (count) {
            // Counts 0 and 1 share the single border, and 2 to 4 pick matching borders. Anything
            // else, including negative counts or counts above 4, falls to the four-frame border;
            // for example, a count of 9 shows photo_border_04_small.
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
                break;
        }
    }

    /**
     * Sets the image frame based on count. This is used to show the stack
     * effect for the group.
     *
     * @param imageFrame ImageView for the image frame
     * @param count Number of items in the group
     */
    protected void setImageFrameFromCount(ImageView imageFrame, int count) {
        // goes up to 4 frames
        switch (count) {
            // Same mapping as setGroupImageFrameFromCount but with full-size borders; a count of 0
            // or 1 gives photo_border_01, and 5 gives photo_border_04.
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
                break;
        }
    }

    /** Request the bitmap for the given remote location entity */
    private void getLocationData(Context context, int cursorPosition, ImageView imageView,
            LocationEntity mEntity, ImageView groupImageFrame, ImageView imageFrame,
            TextView titleText, TextView stackCount) {

        // populate text data
        if (titleText != null) {
            // Looks the entity up again by position instead of using mEntity, and shows the
            // unknown-location string when no name is available.
            String locationName = getLocationNameForPosition(cursorPosition);
            if (locationName == null) {
                locationName = context.getResources().getString(R.string.unknown_location);
            }
            titleText.setText(locationName);
        }

        AbstractUIState abstractUIState = null;

        if (mLocationUIState != null && mLocationUIState.get() != null) {
            abstractUIState = mLocationUIState.get();
        } else if (mLocationMapUIState != null && mLocationMapUIState.get() != null) {
            abstractUIState = mLocationMapUIState.get();
        }

        BitmapRequest bitmapRequest;
        Bitmap bitmap;

        // A null entity or unreachable UI state stops here after logging, leaving the image, frame
        // and count from any earlier binding untouched.
        if (abstractUIState == null || mEntity == null) {
            Logger.e(TAG, "WeakReference to UIState from adapter returned null");
        } else {
            // Type defaults to IMAGE and switches to VIDEO only for a non-null mime type beginning
            // with "video", such as video/mp4.
            BitmapRequest.MediaType type = BitmapRequest.MediaType.IMAGE;
            final String mimeType = mEntity.getMimeType();
            if (mimeType != null && mimeType.startsWith("video")) {
                type = BitmapRequest.MediaType.VIDEO;
            }

            // populate bitmap data
            BitmapRequest.Resolution res = BitmapRequest.Resolution.HIGH_RES;
            // Portrait asks for low-resolution bitmaps; every other orientation value keeps
            // HIGH_RES.
            if (abstractUIState.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                res = BitmapRequest.Resolution.LOW_RES;
            }

            // Prefers the list state's updated UI host, then the map state's, then the
            // constructor's requester. The host is cast, so it must implement BitmapRequester.
            BitmapRequester bitmapRequester = null;
            if (mLocationUIState != null && mLocationUIState.get().getUpdatedUIHost() != null) {
                bitmapRequester = (BitmapRequester)(mLocationUIState
                        .get().getUpdatedUIHost());
            } else if (mLocationMapUIState != null && mLocationMapUIState.get().getUpdatedUIHost() != null) {
                bitmapRequester = (BitmapRequester)(mLocationMapUIState
                        .get().getUpdatedUIHost());
            } else {
                bitmapRequester = mBitmapRequester.get();
            }

            // With no requester, the card keeps its previous image, tint, frame and count text.
            if (bitmapRequester != null) {
                bitmapRequest = SimpleBitmapRequest
                        .obtainForRemoteMedia(
                                cursorPosition,
                                mEntity.getUri(),
                                getDataPathForPosition(cursorPosition),
                                -1L,
                                abstractUIState.getOrientation(),
                                mEntity.getDataPath(),
                                null,
                                null,
                                mEntity.getPrimaryKey().toString(),
                                bitmapRequester,
                                res,
                                BitmapRequest.Type.REMOTE,
                                false,
                                mEntity.isRemoteServerAvailable(),
                                0,
                                mEntity.getRemoteServerId(), mEntity.getRemoteFileId(), imageView,
                                type);

                // The shared cache is checked with the request; a miss or a null request leaves
                // the placeholder shown.
                LRUBitmapCache bitmapCache = mBitmapCache.get();
                bitmap = null;
                if (bitmapRequest != null) {
                    bitmap = bitmapCache.getBitmap(bitmapRequest);
                }

                // load the actual bitmap or a default bitmap while waiting
                if (bitmapRequest == null || bitmap == null) {
                    imageView.setImageBitmap(mBitmapCache.get().getDefaultBitmapFromResource(
                            context.getResources(), R.drawable.empty_photo));
                    // On a miss the placeholder is shown and the view is tagged with its cursor
                    // position; a hit clears the tag. Within this method, the tag is therefore
                    // non-null only while the placeholder is displayed.
                    imageView.setTag(cursorPosition);
                } else {
                    imageView.setImageBitmap(bitmap);
                    imageView.setTag(null);
                }

                // Unavailable servers get the offline tint, and available ones get
                // setColorFilter(0), which replaces any tint left on a recycled view.
                if (!mEntity.isRemoteServerAvailable()) {
                    imageView.setColorFilter(mOfflineColor);
                } else {
                    imageView.setColorFilter(0);
                }

                // populate frame count and text data
                int count = mEntity.getMediaCount();
                // group_image_frame takes precedence; the full-size frame is set only when the
                // card has no small frame view.
                if (groupImageFrame != null) {
                    setGroupImageFrameFromCount(groupImageFrame, count);
                } else if (imageFrame != null) {
                    setImageFrameFromCount(imageFrame, count);
                }
                // The singular string covers counts of 0 or 1, and the plural covers counts above
                // 1. For example, a count of 1 uses count_item and 3 uses count_items, each
                // formatted with the count.
                int countResId = R.string.count_item;
                if (count > 1) {
                    countResId = R.string.count_items;
                }
                stackCount.setText(context.getResources().getString(countResId, count));
                // The count line is made visible only on this path, so cards that stop earlier
                // keep their prior count visibility.
                stackCount.setVisibility(View.VISIBLE);
            }
        }
    }

}
