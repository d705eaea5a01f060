/*
 * Feeds an Android list or grid with thumbnail cards for the rows of a RemoteMediaCursor. Each row
 * gets a single card, or, once a timeline grouping is set, a stacked group card with a date title
 * and an item count. Row fields are read through MediaEntity objects that are built lazily from
 * the cursor, kept in a small position-keyed LRU cache, and dropped whenever the cursor changes.
 * Binding first checks the UI state held by weak reference and skips or cuts binding short when
 * that state is gone, stopped, or reported as discarding by GalleryUtils. Thumbnails are looked up
 * synchronously in the shared LRU bitmap cache through a BitmapRequest, and a placeholder picture
 * is shown on a miss.
 */
package com.motorola.connectedgallery.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.model.RemoteMediaCursor;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractScrollableUIState;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractUIState;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteTimelineUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface.UILifeState;
import android.graphics.drawable.BitmapDrawable;
import com.motorola.connectedgallery.utilities.DialogManager.DialogItem;
import com.motorola.connectedgallery.utilities.GalleryUtils;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.apache.solr.common.util.ConcurrentLRUCache;
import org.apache.solr.common.util.ConcurrentLRUCache.EvictionListener;

public class RemoteMediaAdapter extends UIStateCursorAdapter implements TimeGroupableAdapter {
    private static final String TAG = "RemoteMediaAdapter";

    /**
     * Views cached on a single-item card; its type is also how getView and processView tell a
     * single card apart from a group card when a view is recycled.
     */
    public static class ViewHolderCursor {
        public ImageView single_image;
        public ImageView video_icon;
        public ImageView checkbox;
    }

    /**
     * Views cached on a stacked group card, used only when a timeline grouping is active; some
     * fields may be null when the layout lacks that view, and the binding code checks for this.
     */
    public static class ViewHolderGrouping {
        public TextView titleText;
        public ImageView groupImageFrame;
        public TextView stackCount;
        public ImageView groupImage;
        public ImageView checkbox;
        public ImageView groupFrame;
    }

    /**
     * Weak so the adapter does not keep the cursor alive; getCount reports zero once it has been
     * cleared.
     */
    private WeakReference<RemoteMediaCursor> mRemoteMediaCursor = null;
    private WeakReference<RemoteMediaCursor> mGroupByCursor = null;
    /**
     * Fallback requester for thumbnail requests; getMediaData prefers the UI state's updated host
     * when one is set.
     */
    protected WeakReference<BitmapRequester> mBitmapRequester;
    /**
     * Refers to the same object as mState, seen through its multi-select interface.
     */
    private WeakReference<MultiSelectModeInterface> mMultiSelectInterface = null;
    /**
     * Colour filter laid over thumbnails whose remote server is unavailable; resolved once from
     * resources in the constructor.
     */
    private int mOfflineColor = 0;
    /**
     * Solr ConcurrentLRUCache of entities keyed by list position, bounded by watermarks of 40 and
     * 20 entries, so only recently bound rows stay in memory.
     */
    private final ConcurrentLRUCache<Integer, MediaEntity> mMediaEntityCache =
            new ConcurrentLRUCache<Integer, MediaEntity>(40, 20, 30, 40 , true, false,
                    new EvictionListener<Integer, MediaEntity>() {

                        @Override
                        public void evictedEntry(Integer key, MediaEntity value) {
                            // Each entity pushed out of the cache is recycled here, so a caller
                            // must not hold on to an entity after its position has been evicted.
                            value.recycle();
                        }
                    });
    /**
     * Grouping mode: TIMELINE_NONE makes getView build single cards through the base adapter, and
     * any other value makes it build group cards whose titles getTitle formats.
     */
    private DialogItem mCurrentGroupType = DialogItem.TIMELINE_NONE;
    private Context mContext;
    /**
     * Image count of the most recently bound group card; it is overwritten on every
     * fillDataFromEntity call.
     */
    private int mGroupCount;
    private final WeakReference<LRUBitmapCache> mBitmapCache;
    private final WeakReference<RemoteTimelineUIState> mState;

    public RemoteMediaAdapter(Context context, RemoteMediaCursor cursor, BitmapRequester br,
            RemoteTimelineUIState state) {
        // The base adapter gets the wrapped raw cursor, while the RemoteMediaCursor wrapper itself
        // is kept for building entities.
        super(context, cursor.getCursor(), false);
        mBitmapRequester = new WeakReference<BitmapRequester>(br);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(context));
        mRemoteMediaCursor = new WeakReference<RemoteMediaCursor>(cursor);
        mState = new WeakReference<RemoteTimelineUIState>(state);
        // The timeline state doubles as the multi-select interface, so both weak references point
        // at one object.
        mMultiSelectInterface = new WeakReference<MultiSelectModeInterface>(state);
        mOfflineColor = context.getResources().getColor(R.color.server_offline_gray);
        mContext = context;
    }

    @Override
    public Object getItem(int position) {
        // Items are identified by position alone; callers read row data through the position-based
        // getters below.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the cached entity for the position, or builds one from the current cursor and caches
     * it. It returns null only on a cache miss when the cursor reference is gone, so callers must
     * handle null.
     */
    private MediaEntity getMediaEntityForPosition(int position) {
        MediaEntity entity = mMediaEntityCache.get(Integer.valueOf(position));

        if (entity == null && mRemoteMediaCursor != null && mRemoteMediaCursor.get() != null) {
            entity = MediaEntity.obtain(mRemoteMediaCursor.get(), position);
            mMediaEntityCache.put(Integer.valueOf(position), entity);
        }

        return entity;
    }

    /**
     * Synchronized like the per-position getters, so tearing down the entity cache cannot
     * interleave with one of their lookups.
     */
    public synchronized void unregisterObservers() {
        super.unregisterObservers();
        mMediaEntityCache.destroy();
        MediaEntity.clear();
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Ignored entirely while GalleryUtils reports the state as discarding, so the old cursor
        // and cached entities stay in place.
        if (!GalleryUtils.discardOperation(mState)) {
            // Callers must pass a RemoteMediaCursor; any other Cursor fails on this cast.
            RemoteMediaCursor rmc = (RemoteMediaCursor) cursor;
            mRemoteMediaCursor = new WeakReference<RemoteMediaCursor>(rmc);
            // Cached entities are keyed by position in the old cursor, so they must be dropped
            // before the new cursor is installed, or rows would show stale data.
            mMediaEntityCache.clear();
            super.changeCursor(rmc);
        }
    }

    /*
     * Method to decide what size thumbnails should be fetched considering the
     * orientation of device.
     */
    public int getImageThumbTypeForOrientation() {
        // Default thumb type for portrait or unknown orientation; landscape switches it to 1. The
        // fallback is also returned when the state reference has been cleared.
        int res = 3;
        AbstractUIState state = mState.get();

        if (state == null) {
            Logger.e(TAG, "WeakReference to UIState from adapter returned null");
            return res;
        }

        if (state.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            res = 1;
        }
        return res;
    }

    public synchronized String getMimeTypeIntForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getMimeType();
    }

    public synchronized String getMediaTitleForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getTitle();
    }

    /**
     * Returns the entity's description, the same value as getMediaDescriptionForPosition.
     */
    public synchronized String getMediaCaptionForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getDescription();
    }

    public synchronized String getMediaDescriptionForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getDescription();
    }

    public synchronized Uri getMediaUriForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getUri();
    }

    public synchronized String getDataPathForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getDataPath();
    }

    public synchronized int getGroupCountForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getImageCount();
    }

    public synchronized Long getDateTakenForPosition(int position) {
        MediaEntity entity = getMediaEntityForPosition(position);
        return entity == null ? null : entity.getDateTaken();
    }

    /**
     * Drops the requester and closes the cursor only while it is still reachable; if the weak
     * reference has already been cleared, the field is left non-null.
     */
    public synchronized void cleanAdapter() {
        Logger.d(TAG, "cleanAdapter +");
        mBitmapRequester = null;
        if (mRemoteMediaCursor != null && mRemoteMediaCursor.get() != null) {
            mRemoteMediaCursor.get().close();
            mRemoteMediaCursor = null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        // When discarding, returns a bare card with no view holder attached, so a later
        // processView call will inflate and tag a fresh one.
        if (GalleryUtils.discardOperation(mState)) {
            return View.inflate(context, R.layout.singlegroup_card, null);
        }
        return processView(context, cursor.getPosition(), null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!GalleryUtils.discardOperation(mState)) {
            processView(context, cursor.getPosition(), view);
        }
    }

    /**
     * Selection here is a no-op; selection state is read from the multi-select interface during
     * binding instead.
     */
    public void setSelected(int position) {
    }

    public int getSelectedCount() {
        return 0;
    }

    public synchronized void setSelection(boolean IsSelected) {
    }

    public int[] getSelectedList() {
        return null;
    }

    /**
     * Binds one single-item card and returns it, reusing the given view only when it carries a
     * ViewHolderCursor. This keeps group cards from grouped mode from being bound as single cards.
     */
    public View processView(Context context, int position, View view) {
        MediaEntity entity = getMediaEntityForPosition(position);

        ViewHolderCursor holder = null;
        if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolderCursor)) {
            view = View.inflate(context, R.layout.singlegroup_card, null);
            holder = new ViewHolderCursor();
            holder.single_image = (ImageView) view.findViewById(R.id.single_image);
            holder.video_icon = (ImageView) view.findViewById(R.id.video_play_icon);
            holder.checkbox = (ImageView) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (ViewHolderCursor) view.getTag();
        }

        if (entity != null) {
            boolean logging = Logger.isLoggable(TAG, Log.DEBUG);
            if (logging) {
                Logger.d(TAG, "mState = ", mState.get(), ", ", mState.get().getCurrentState());
            }
            if (mState == null || mState.get() == null
                    || mState.get().getCurrentState() == UILifeState.STOPPED) {
                // A stopped state gets the card back unbound, so it keeps whatever the recycled
                // view showed before.
                return view;
            }

            // The checkbox is shown in multi-select mode, checked or unchecked depending on
            // whether this position is selected, and hidden otherwise so recycled cards do not
            // keep a stale checkbox.
            if (mMultiSelectInterface.get().isMultiSelectMode()) {
                holder.checkbox.setVisibility(View.VISIBLE);
                if (mMultiSelectInterface.get().isPositionSelected(position)) {
                    holder.checkbox.setImageResource(android.R.drawable.checkbox_on_background);
                } else {
                    holder.checkbox.setImageResource(android.R.drawable.checkbox_off_background);
                }
            } else if (holder.checkbox != null) {
                holder.checkbox.setVisibility(View.INVISIBLE);
            }

            String mimeString = entity.getMimeType();

            if (logging) {
                Logger.d(TAG, "MimeType = ", mimeString);
            }

            // Video rows show the play icon and a video placeholder straight away; getMediaData
            // may replace the placeholder if the cache holds a bitmap.
            if (mimeString != null && mimeString.startsWith("video")) {
                holder.video_icon.setVisibility(View.VISIBLE);
                holder.single_image.setImageResource(R.drawable.empty_video_small);
            } else {
                holder.video_icon.setVisibility(View.GONE);
            }

            holder.single_image.setTag(null);

            AbstractScrollableUIState state = mState.get();

            if (state == null) {
                Logger.e(TAG, "WeakReference to UIState from adapter returned null");
                return null;
            }

            /*
             * Setting min width and min height for the imageview from the
             * current layout spec
             */
            if (state.getLayoutSpec() != null
                    && state.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                // The layout spec's cell size is applied as a minimum size only in portrait;
                // landscape cards keep the layout's own sizing.
                LayoutSpec currentSpec = state.getLayoutSpec();
                holder.single_image.setMinimumWidth(currentSpec.mCellWidth);
                holder.single_image.setMinimumHeight(currentSpec.mCellHeight);
            }

            getMediaData(context, position, entity, holder.single_image, null, null);
        }
        return view;
    }

    /**
     * Fills mainImage with the cached thumbnail for the entity or with a placeholder. The
     * titleText and dummyText parameters are not used. It returns early, leaving the image as it
     * was, when the state or every bitmap requester is gone.
     */
    public void getMediaData(Context context, int position, MediaEntity entity, ImageView mainImage, TextView titleText, TextView dummyText) {
        Bitmap b = null;
        Drawable drawable = mainImage.getDrawable();
        BitmapRequest.MediaType mediaType = BitmapRequest.MediaType.IMAGE;
        String mimeType = entity.getMimeType();
        boolean isVideo = false;

        if (mimeType != null && mimeType.startsWith("video")) {
            isVideo = true;
            mediaType = BitmapRequest.MediaType.VIDEO;
        }

        AbstractUIState state = mState.get();
        if (state == null) {
            Logger.e(TAG, "WeakReference to UIState from adapter returned null");
            return;
        }

        // Portrait asks for low-resolution thumbnails, and any other orientation asks for high
        // resolution.
        BitmapRequest.Resolution res = state.getOrientation() == Configuration.ORIENTATION_PORTRAIT
                ? BitmapRequest.Resolution.LOW_RES : BitmapRequest.Resolution.HIGH_RES;
        BitmapRequester br;
        // The state's updated UI host takes priority as requester and is assumed to implement
        // BitmapRequester.
        if (mState.get().getUpdatedUIHost() != null) {
            br = (BitmapRequester) mState.get().getUpdatedUIHost();
        } else {
            br = mBitmapRequester.get();
        }
        if (br == null) {
            return;
        }
        boolean isRemoteAvailable = entity.isRemoteServerAvailable();
        BitmapRequest r = SimpleBitmapRequest.obtainForRemoteMedia(
                position, null, getDataPathForPosition(position), -1L,
                entity.getOrientation(), entity.getDataPath(), null, null,
                null, br, res , BitmapRequest.Type.REMOTE, false, isRemoteAvailable , 0,
                entity.getRemoteServerId(), entity.getRemoteFileId(), null, mediaType);
        LRUBitmapCache cache = mBitmapCache.get();
        if (r != null) {
            // The lookup is synchronous and returns null on a miss; the request also carries the
            // requester.
            b = cache.getBitmap(r);
        }
        // The filter is set or reset on every bind, because a recycled view could otherwise keep
        // the offline gray from an earlier row.
        if (!isRemoteAvailable) {
            mainImage.setColorFilter(mOfflineColor);
        } else {
            mainImage.setColorFilter(0);
        }
        BitmapDrawable bd = null;
        // An existing BitmapDrawable is detached and reused with the new bitmap, rather than a new
        // drawable being allocated for each bind.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            bd = (BitmapDrawable) drawable;
            mainImage.setImageDrawable(null);
        }
        if (r != null && b != null) {
            if (bd == null) {
                bd = new BitmapDrawable(mContext.getResources(), b);
            } else {
                bd.setBitmap(b);
            }

            mainImage.setImageDrawable(bd);
            mainImage.setTag(null);
        } else {
            mainImage.setTag(null);
            // Placeholder choice on a miss: landscape always uses the large photo placeholder, and
            // portrait uses the small video or small photo placeholder by MIME type.
            if (state.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                b = cache.getDefaultBitmapFromResource(context.getResources(), R.drawable.empty_photo);
            } else if (isVideo) {
                b = cache.getDefaultBitmapFromResource(context.getResources(), R.drawable.empty_video_small);
            } else {
                b = cache.getDefaultBitmapFromResource(context.getResources(), R.drawable.empty_photo_small);
            }

            if (bd == null) {
                bd = new BitmapDrawable(mContext.getResources(), b);
            } else {
                bd.setBitmap(b);
            }
            mainImage.setImageDrawable(bd);
        }
    }

    public int getCount() {
        // Reports no rows once the weak cursor reference has been cleared, so the view stops
        // asking for positions.
        return mRemoteMediaCursor.get() != null ? super.getCount() : 0;
    }

    /**
     * Asks the base adapter directly, without the cursor-presence check that getCount makes.
     */
    public int getCursorCount() {
        return super.getCount();
    }

    /**
     * With TIMELINE_NONE this delegates to the base adapter, which goes through newView and
     * bindView to processView. Any other grouping builds a group card here.
     */
    public synchronized View getView(int position, View view, ViewGroup parent) {
        ViewHolderGrouping holder = null;
        if (GalleryUtils.discardOperation(mState)) {
            return View.inflate(mContext, R.layout.stackgroup_card_group, null);
        } else if (mCurrentGroupType == DialogItem.TIMELINE_NONE) {
            // The recycled view is passed on only if it is a single card; otherwise null forces
            // the base adapter to create a fresh one.
            if (view != null && view.getTag() != null
                    && (view.getTag() instanceof ViewHolderCursor)) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "getView called with not null convertview");
                }
                return super.getView(position, view, parent);
            } else {
                return super.getView(position, null, parent);
            }
        }

        // A recycled single card is not reused as a group card; a fresh group layout is inflated
        // instead.
        if (view == null || view.getTag() == null
                || (view.getTag() instanceof ViewHolderCursor)) {
            view = View.inflate(mContext, R.layout.stackgroup_card_group, null);
            holder = new ViewHolderGrouping();
            holder.checkbox = (ImageView) view.findViewById(R.id.group_checkbox);
            holder.groupImage = (ImageView) view.findViewById(R.id.group_image);
            holder.groupImageFrame = (ImageView) view.findViewById(R.id.group_image_frame);
            holder.groupFrame = (ImageView) view.findViewById(R.id.group_frame);
            holder.titleText = (TextView) view.findViewById(R.id.group_title_text);
            holder.stackCount = (TextView) view.findViewById(R.id.stackview_image_bottom_text1);
            view.setTag(holder);
        } else {
            holder = (ViewHolderGrouping) view.getTag();
        }

        if (mMultiSelectInterface.get().isMultiSelectMode()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            if (mMultiSelectInterface.get().isPositionSelected(position)) {
                holder.checkbox.setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                holder.checkbox.setImageResource(android.R.drawable.checkbox_off_background);
            }
        } else if (holder.checkbox != null) {
            holder.checkbox.setVisibility(View.INVISIBLE);
        }

        MediaEntity entity = getMediaEntityForPosition(position);
        if (entity != null) {
            fillDataFromEntity(position, holder, entity);
        }
        return view;
    }

    /**
     * Picks the small stacked border by image count: counts 0 and 1 share the single border, and
     * every count of 4 or more uses the four-photo border, so a count of 7 gives
     * photo_border_04_small.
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
        }
    }

    /**
     * Full-size counterpart of setGroupImageFrameFromCount, with the same mapping from count to
     * border.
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
        }
    }

    /**
     * Formats the group card title from the row's date taken using the current grouping. Day and
     * any unrecognised mode use the day format, and month uses the month format.
     */
    public String getTitle(int position) {
        String title = null;

        if (mCurrentGroupType == DialogItem.TIMELINE_DAY) {
            title = DateFormat.format(
                    mContext.getResources().getString(R.string.MMMdd_yyyy),
                    getDateTakenForPosition(position).longValue()).toString();
        } else if (mCurrentGroupType == DialogItem.TIMELINE_MONTH) {
            title = DateFormat.format(
                    mContext.getResources().getString(R.string.MMM_yyyy),
                    getDateTakenForPosition(position).longValue()).toString();
        } else if (mCurrentGroupType == DialogItem.TIMELINE_WEEK) {
            // Week titles are built by hand: for a Wednesday the 15th, DAY_OF_WEEK is 4, so
            // stepping back 4 days gives Saturday the 11th, and adding 7 gives the 18th, producing
            // "MMM 11-18, year". The month and year come from the original date, not from the
            // shifted days.
            long datetaken = getDateTakenForPosition(position);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(datetaken);
            int year = cal.get(Calendar.YEAR);
            int weekday = cal.get(Calendar.DAY_OF_WEEK);
            cal.add(Calendar.DATE, -1 * weekday);
            int startdate = cal.get(Calendar.DATE);
            cal.add(Calendar.DATE, 7);
            int enddate = cal.get(Calendar.DATE);

            String month = DateFormat.format("MMM", datetaken).toString();

            title = month + " " + startdate + "-" + enddate + ", " + year;
        } else {
            title = DateFormat.format(
                    mContext.getResources().getString(R.string.MMMdd_yyyy),
                    getDateTakenForPosition(position).longValue()).toString();
        }
        return title;
    }

    /**
     * Binds a group card: title, thumbnail or placeholder, item count text, and a stacked border
     * sized by that count. Nothing is bound when the entity has no MIME type.
     */
    public void fillDataFromEntity(int position, ViewHolderGrouping holder, MediaEntity entity) {
        String title = null;
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            Bitmap b = null;
            LRUBitmapCache cache = mBitmapCache.get();
            BitmapRequest.MediaType mediaType = BitmapRequest.MediaType.IMAGE;

            if (mimeType.startsWith("video")) {
                mediaType = BitmapRequest.MediaType.VIDEO;
            }

            // Decide title of timeline card depending on type
            if (holder.titleText != null) {
                title = getTitle(position);
                holder.titleText.setText(title);
            }

            AbstractUIState state = mState.get();

            if (state == null) {
                Logger.e(TAG, "WeakReference to UIState from adapter returned null");
                return;
            }

            // Landscape uses AUTO_UPDATE here, unlike the HIGH_RES that single cards request.
            BitmapRequest.Resolution res = state.getOrientation() == Configuration.ORIENTATION_PORTRAIT
                    ? BitmapRequest.Resolution.LOW_RES : BitmapRequest.Resolution.AUTO_UPDATE;
            // Unlike getMediaData, this always uses the stored requester and passes the entity's
            // primary key as a string argument.
            BitmapRequest cmr = SimpleBitmapRequest.obtainForRemoteMedia(position, null,
                    getDataPathForPosition(position), -1L,
                    entity.getOrientation(), entity.getDataPath(), null, null,
                    entity.getPrimaryKey().toString(), mBitmapRequester.get(), res, BitmapRequest.Type.REMOTE, false,
                    entity.isRemoteServerAvailable(), 0, entity.getRemoteServerId(),
                    entity.getRemoteFileId(), null, mediaType);

            if (cmr != null) {
                b = cache.getBitmap(cmr);
            }
            Drawable drawable = holder.groupImage.getDrawable();
            BitmapDrawable bd = null;
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bd = (BitmapDrawable) drawable;
                holder.groupImage.setImageDrawable(null);
            }
            if (b != null) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Binding good bitmap");
                }
                holder.groupImage.setTag(null);
            } else {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "Binding bad bitmap");
                }
                // Group cards fall back to the large photo placeholder whatever the media type or
                // orientation.
                b = cache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo);
            }
            // As in getMediaData, an existing BitmapDrawable is reused instead of a new one being
            // allocated.
            if (bd == null) {
                bd = new BitmapDrawable(mContext.getResources(), b);
            } else {
                bd.setBitmap(b);
            }

            holder.groupImage.setImageDrawable(bd);

            mGroupCount = getGroupCountForPosition(position);
            if (holder.stackCount != null) {
                holder.stackCount.setText(mContext.getResources().getString(
                        mGroupCount > 1 ? R.string.count_items : R.string.count_item, mGroupCount));
                holder.stackCount.setVisibility(View.VISIBLE);
            }
            // The small group border takes priority; the full-size frame is used only when the
            // layout has no group image frame view.
            if (holder.groupImageFrame != null) {
                setGroupImageFrameFromCount(holder.groupImageFrame, mGroupCount);
            } else if (holder.groupFrame != null) {
                setImageFrameFromCount(holder.groupFrame, mGroupCount);
            }
        }
    }

    public void setCurrentGroupType(DialogItem type) {
        mCurrentGroupType = type;
    }

    /**
     * Unlike setCurrentGroupType, this also switches multi-select mode off through the state.
     */
    public void changeCurrentGroupType(DialogItem type) {
        mCurrentGroupType = type;
        mMultiSelectInterface.get().enableMultiSelect(false);
    }

    /**
     * Posts to the handler so the panel is changed on the handler's thread. A date that differs
     * from the panel's text, ignoring case, is shown, and an unchanged date hides the panel.
     */
    public void showDatePanel(final TextView datePanel, final long datetaken, Handler handler) {
        // Negative dates, a missing panel, and a gone or stopped state all return without posting
        // anything.
        if (datePanel == null || (datetaken < 0) || mState == null || mState.get() == null
                || mState.get().getCurrentState() == UILifeState.STOPPED) {
            return;
        }
        final String date = DateFormat.format(
                mContext.getResources().getString(R.string.MMMdd_yyyy), datetaken).toString();

        final String oldDate = datePanel.getText().toString();
        if (!date.equalsIgnoreCase(oldDate)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    datePanel.setText((CharSequence) date);
                    datePanel.setVisibility(View.VISIBLE);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    datePanel.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Sets the panel text from the first non-blank of the trimmed title, the trimmed description,
     * or the formatted date taken. The panel is hidden when no entity can be obtained for the
     * position.
     */
    public void updateTimePanel(TextView timePanel, int position) {
        if (timePanel == null || position < 0) {
            return;
        }

        if (mState == null || mState.get() == null
                || mState.get().getCurrentState() == UILifeState.STOPPED) {
            return;
        }

        MediaEntity entity = getMediaEntityForPosition(position);
        String panelText = null;

        if (entity != null) {
            panelText = entity.getTitle();
            if (panelText != null) {
                panelText = panelText.trim();
            }
            if (panelText == null || panelText.length() <= 0) {
                panelText = entity.getDescription();
                if (panelText != null) {
                    panelText = panelText.trim();
                }
            }
            if (panelText == null || panelText.length() <= 0) {
                panelText = DateFormat.format(mContext.getResources().getString(
                        R.string.MMMdd_yyyy), getDateTakenPosition(position)).toString();
            }
            timePanel.setText(panelText);
            timePanel.setVisibility(View.VISIBLE);
        } else {
            timePanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every item but the last ends one second before the next item's date taken, for example a
     * next item at 10,000 ms gives 9,000. The last item ends at the current time.
     */
    public long getEndTimeMS(int position) {
        if (position < (getCount() - 1)) {
            return (getDateTakenForPosition(position + 1) - 1000);
        }

        // Also reached for any position at or past the last index, including when getCount is
        // zero.
        return System.currentTimeMillis();
    }

    public long getStartTimeMS(int position) {
        return getDateTakenForPosition(position);
    }

    public DialogItem getCurrentGroupType() {
        return mCurrentGroupType;
    }

    /**
     * Implements TimeGroupableAdapter by forwarding to getDateTakenForPosition.
     */
    @Override
    public long getDateTakenPosition(int pos) {
        return getDateTakenForPosition(pos);
    }
}
