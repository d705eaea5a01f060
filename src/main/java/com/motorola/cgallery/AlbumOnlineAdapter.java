/*
 * Binds rows of an online-album cursor to reusable "stackgroup_card" views. Each card shows a
 * title, a cover thumbnail from the shared LRU bitmap cache, a provider status icon, a date or
 * item count, and a border chosen by media count. getView calls fill_data_from_cursor, which fills
 * the title and then calls fill_stack_image_count; that method loads the cover through
 * fill_stack_image and picks the border with the frame setters. Multi-select state is a boolean
 * array sized to the row count when setMultiSelectMode runs, with selectedCount kept in step by
 * the selection methods. A handler on MyLooper listens to the provider icon cache and asks the
 * activity handler to refresh, until cleanAdapter unregisters it and drops all references.
 */
package com.motorola.cgallery;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.myalbums.ProviderDetails;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class AlbumOnlineAdapter extends BaseAdapter {
    /**
     * The owning activity, used as the Context for inflating rows, reading resources and reaching
     * the content resolver.
     */
    protected StackGroupOnline mContext = null;
    /**
     * Row data source; nearly every getter casts it to AlbumOnlineCursorHelper, so the helper
     * passed in must be of that type.
     */
    protected CursorHelper mCursorHelper = null;
    private static final String TAG = BGUtils.getCGTag("AlbmOnlnAdptr");
    protected CursorFilter mCursorFilter;
    protected boolean isFilterMode = false;
    /**
     * One flag per row, allocated only by setMultiSelectMode and null otherwise, so it may be
     * indexed only while multi-select mode is on.
     */
    protected boolean[] mSelectionList;
    /**
     * Row count taken at construction and at setMultiSelectMode; the selection loops use it rather
     * than the live cursor count, so it must match mSelectionList's length.
     */
    int mCount = 0;
    int mViewIdTouched = 0;
    /**
     * Number of true entries in mSelectionList, updated incrementally instead of being recounted.
     */
    int selectedCount = 0;
    boolean isMultiSelectMode = false;
    int mSelectedItemPosition = 0;
    /**
     * Position of the most recent getView call, forwarded to the activity when provider icons
     * change.
     */
    int mLastPosition = 0;
    /**
     * Portrait requests low-resolution thumbnails; any other orientation requests AUTO_UPDATE
     * resolution.
     */
    int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    LayoutSpec mCurrentSpec = null;
    private Handler mActivityHandler = null;
    private BitmapRequester mBitmapRequester;
    protected LRUBitmapCache mBitmapCache;

    ProviderIconCache mProviderImagesCache;
    /**
     * Runs on the shared MyLooper and is registered with the provider icon cache in the
     * constructor.
     */
    private Handler mMainHandler = new Handler(MyLooper.singleton()) {
        @Override
        public void handleMessage(Message msg) {
            // Only the cache's new-values message is acted on; any other message code is ignored.
            if (msg.what == BatchLoadedCacheConstants.MESSAGE_CACHE_HAS_NEW_VALUES) {
                // Provider icons changed: ask the activity to refresh the cards.
                if(mActivityHandler != null) {
                    // The refresh message carries mLastPosition in arg1; its meaning is left to
                    // the activity's handler.
                    Message refreshMsg = mActivityHandler.obtainMessage(GlobalConfig.REFRESH_WIDGET);
                    refreshMsg.arg1 = mLastPosition;
                    mActivityHandler.sendMessage(refreshMsg);
                }
            }
        }
    };

    /**
     * The order matters: the cursor helper is assigned before getCount runs, and registering
     * mMainHandler links the singleton icon cache to this adapter until cleanAdapter removes it.
     */
    public AlbumOnlineAdapter(StackGroupOnline context, Handler handler, BitmapRequester bitmapRequester,
            CursorHelper cursorHelper, SharedPreferences preferences) {
        mCursorHelper = cursorHelper;
        this.mContext = context;
        // With a null helper or cursor this yields 0.
        mCount = getCount();
        mBitmapCache = BGUtils.getBitmapCache(context);
        mActivityHandler = handler;
        mBitmapRequester = bitmapRequester;
        mProviderImagesCache = ProviderIconCache.singleton(mContext, MyLooper.singleton());
        mProviderImagesCache.addOnCacheChangedListener(mMainHandler);
    }
    
    public void setLayoutSpec(LayoutSpec spec) {
        mCurrentSpec = spec;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Reads the live cursor each call: 0 when the helper or its cursor is null, otherwise the
     * cursor's row count.
     */
    @Override
    public int getCount() {
        int iCount = 0;
        if (mCursorHelper != null && mCursorHelper.getCursor() != null) {
            iCount = mCursorHelper.getCursor().getCount();
        } else {
            iCount = 0;
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getCount =", iCount);
        }
        return iCount;
    }

    /**
     * Re-reads the row count and allocates a fresh all-false array, so earlier selections are
     * discarded; a 5-row cursor gives five false flags and selectedCount 0.
     */
    public void setMultiSelectMode() {
        isMultiSelectMode = true;
        mCount = getCount();
        mSelectionList = new boolean[mCount];
        selectedCount = 0;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void removeMultiSelectMode() {
        isMultiSelectMode = false;
        // Release the selection array to free memory.
        mSelectionList = null;
    }

    public void setOrientation(int Orientation) {
        mOrientation = Orientation;
    }

    /**
     * Toggles one row: position 2 going false to true raises selectedCount from 0 to 1, and a
     * second call reverts both. Requires multi-select mode and a position below mCount.
     */
    public void setSelected(int position) {
        if (mSelectionList[position] == false) {
            mSelectionList[position] = true;
            selectedCount++;
        } else {
            mSelectionList[position] = false;
            selectedCount--;
        }
    }

    /**
     * Marks every row selected or clear and sets selectedCount to mCount or 0; outside
     * multi-select mode it does nothing.
     */
    public void setSelection(boolean IsSelected) {
        if (isMultiSelectMode) {
            for (int i = 0; i < mCount; i++) {
                mSelectionList[i] = IsSelected;
            }
            if (IsSelected == true) {
                selectedCount = mCount;
            } else {
                selectedCount = 0;
            }
        }
    }

    /**
     * Returns null outside multi-select mode. Otherwise it fills an array of selectedCount album
     * ids in position order and stops once that many are found; flags [F,T,F,T] give the ids for
     * rows 1 and 3, and the loop breaks at i=3.
     */
    public String[] getSelectedIds() {
        String[] onlySelectedList = null;
        if (isMultiSelectMode) {
            onlySelectedList = new String[selectedCount];
            int counter = 0;
            for (int i = 0; i < mCount; i++) {
                if (mSelectionList[i] == true) {
                    onlySelectedList[counter] = getAlbumIdFromPosition(i);
                    counter++;
                    if (selectedCount == counter) {
                        break;
                    }
                }
            }
        }
        return onlySelectedList;
    }
    
    /**
     * Same scan as getSelectedIds but returns the row positions themselves; flags [T,F,T] give {0,
     * 2}.
     */
    public int[] getSelectedList() {
        int[] onlySelectedList = null;
        if (isMultiSelectMode) {
            onlySelectedList = new int[selectedCount];
            int counter = 0;
            for (int i = 0; i < mCount; i++) {
                if (mSelectionList[i] == true) {
                    onlySelectedList[counter] = i;
                    counter++;
                    if (selectedCount == counter) {
                        break;
                    }
                }
            }
        }
        return onlySelectedList;
    }

    /**
     * Returns the album tag id, not the album id; this is what the detail intent carries as "ID".
     * Returns null when no helper is set.
     */
    public String getDetailedViewIdFromPosition(int nPosition) {

        String retValue = null;
        if (mCursorHelper != null) {
            retValue = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumTagIdFromPosition(nPosition);
        }
        return retValue;
    }
    
    /**
     * Unlike getDetailedViewIdFromPosition, this has no null check on the helper.
     */
    public String getAlbumIdFromPosition(int nPosition) {
        String albumId;
        albumId = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumId(nPosition);
        return albumId;
    }
    
    public String getAlbumUrlFromPosition(int nPosition) {
        String albumUrl;
        albumUrl = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumUrl(nPosition);
        return albumUrl;
    }

    public String getAlbumProviderFromPosition(int nPosition) {
        String val;
        val = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumProvider(nPosition);
        return val;
    }
    
    public String getAlbumProviderAccountIdFromPosition(int nPosition) {
        String val;
        val = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumProviderAccountId(nPosition);
        return val;
    }
    
    public String getDataFromPosition(int cursor_position) {
        return mCursorHelper.getData(cursor_position);
    }

    /**
     * Builds an Intent with extras only and no target or action, so the caller must add them. It
     * carries the tag id, a one-entry ProviderDetails list with the row's provider and account id,
     * and the row's data string as "TITLE".
     */
    public Intent getIntentForLaunchDetailView(int nPosition) {
        Intent intent = new Intent();
        intent.putExtra("ID", getDetailedViewIdFromPosition(nPosition));
        ArrayList< ProviderDetails>  providerlist = new ArrayList<ProviderDetails>();
        ProviderDetails pd = new ProviderDetails();
        pd.provider = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumProvider(nPosition);
        pd.providerUserId = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumProviderAccountId(nPosition);
        providerlist.add(pd);
        intent.putParcelableArrayListExtra("PROVIDER_LIST",providerlist);
        intent.putExtra("TITLE", mCursorHelper.getData(nPosition));
        return intent;
    }

    protected void fill_stack_title(TextView stacktext1, int cursor_position) {
        String data = mCursorHelper.getData(cursor_position);
        stacktext1.setText(data);
    }

    /**
     * The network icon is always made visible; its image is the all-services drawable when the
     * row's local album is shared, otherwise the provider's cached status icon.
     */
    protected void fill_data_from_cursor(int cursor_position, ImageView image, ImageView groupImageFrame,
            ImageView imageFrame, ImageView networkImage, TextView stacktext1, TextView stacktext2) {
        networkImage.setVisibility(View.VISIBLE);
        String provider = getAlbumProviderFromPosition(cursor_position);
        String local_album_id = ((AlbumOnlineCursorHelper) mCursorHelper).getLocalAlbumStr(cursor_position);

        boolean is_shared_local = false;
        // A null or empty local album id skips the share lookup, and the row counts as not shared.
        if (!TextUtils.isEmpty(local_album_id)) {
            is_shared_local = OnlineLocalConnectionHelper.isAlbumSharedWithLocal(mContext, local_album_id);
        }

        if (is_shared_local) {
            networkImage.setImageResource(R.drawable.ic_thb_allservices);
        } else {
            long id = DeviceSetup.getProviderId(mContext.getContentResolver(), provider);
            // The icon is looked up by the provider id from DeviceSetup plus the "_status.png"
            // suffix.
            Bitmap iconImage = mProviderImagesCache.getIcon(id, "_status.png");
            // On a cache miss the view is cleared, so a recycled row does not keep the icon of
            // the row bound before.
            if (iconImage != null) {
                networkImage.setImageBitmap(iconImage);
            } else {
                networkImage.setImageDrawable(null);
            }
        }

        // Title first, then the cover image, the bottom text and the frame.
        fill_stack_title(stacktext1, cursor_position);
        fill_stack_image_count(image, groupImageFrame, imageFrame, stacktext2, cursor_position);
    }

    /**
     * Shows the first UTF-16 character of the row's data string, so "Holiday" becomes "H". A null
     * view or an empty name leaves the text unchanged.
     */
    public void fill_alphabet(TextView alphabet_text, int cursor_position) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "Alex::fill_alphabet() cursor_position =", cursor_position);
        }
        String name = null;
        if (alphabet_text != null) {       
            name = mCursorHelper.getData(cursor_position);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "Alex::fill_alphabet() name=", name);
            }
            if (!TextUtils.isEmpty(name)) {
                String firstChar = name.substring(0, 1);
                alphabet_text.setText(firstChar);
            }
        }
    }

    /**
     * A null URI shows a fixed album placeholder. Otherwise it builds an online request keyed by
     * position, URI, provider, provider id and remote key, and shows either the cached bitmap or
     * the empty_photo default on a miss.
     */
    protected void fill_stack_image(ImageView image, int cursor_position, Uri iconUri, String provider,
            String providerId, String imageId) {
        if (iconUri == null) {
            image.setImageResource(R.drawable.frame_gallery_preview_album_land);
        } else {
            BitmapRequest request = SimpleBitmapRequest.obtainForOnlineMedia(cursor_position, null, null, 0, 0,
                    iconUri.toString(), provider, providerId, null,
                    mBitmapRequester,
                    mOrientation == Configuration.ORIENTATION_PORTRAIT ? BitmapRequest.Resolution.LOW_RES
                            : BitmapRequest.Resolution.AUTO_UPDATE, BitmapRequest.Type.ONLINE, false, true, 0,
                    mCursorHelper.getRemoteKey(cursor_position));

            Bitmap bm = null;
            // The cache lookup runs while holding the monitor of the newly built request object.
            synchronized (request) {
                bm = mBitmapCache.getBitmap(request);
            }
            if (bm != null) {
                image.setImageBitmap(bm);
            } else {
                image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo));
            }
        }
    }

    /**
     * Collects the cover, count and date for one row, then fills the image, the bottom text and
     * one frame.
     */
    protected void fill_stack_image_count(ImageView image, ImageView groupImageFrame, ImageView imageFrame,
            TextView stackimage_buttom1, int cursor_position) {
        int media_count = 0;

        Uri iconUri = ((AlbumOnlineCursorHelper) mCursorHelper).getThumbUriFromCursor(cursor_position);
        String provider = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumProvider(cursor_position);
        String providerId = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumCoverProviderId(cursor_position);
        String coverId = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumCoverLocalId(cursor_position);
        AlbumOnlineCursorHelper.AlbumDisplayInfo albumDisplayInfo = ((AlbumOnlineCursorHelper) mCursorHelper)
                .getAlbumDisplayInfo(cursor_position);

        // Falls back to the display info's cover picture only when the cursor gives no thumbnail
        // URI.
        if (iconUri == null && albumDisplayInfo != null) {
            iconUri = albumDisplayInfo.mCoverPicture;
        }
        fill_stack_image(image, cursor_position, iconUri, provider, providerId, coverId);

        // The display info's media count takes precedence over the helper's per-album count.
        if (albumDisplayInfo != null) {
            media_count = albumDisplayInfo.mMediaCount;
        } else {
            media_count = ((AlbumOnlineCursorHelper) mCursorHelper).getMediaCountInAlbum(cursor_position);
        }
        
        long albumDate = 0;
        // Tag cursors skip the date lookup, so albumDate stays 0 and their bottom text can show
        // only the count.
        if(!(mCursorHelper instanceof TagOnlineCursorHelper)) {
            albumDate = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumCreatedDate(cursor_position);
            // A zero created date falls back to a date derived from the album's media.
            if (albumDate == 0) {
                albumDate = ((AlbumOnlineCursorHelper) mCursorHelper).getAlbumCreatedDateFromMedia(cursor_position);
            }
        }

        if (stackimage_buttom1 != null) {
            if (albumDate != 0) {
                String format = mContext.getResources().getString(R.string.MMMdd_yyyy);
                // DateFormat.format treats albumDate as milliseconds since the epoch, so both
                // helper date getters must return that unit.
                String date_text = DateFormat.format(format, albumDate).toString();
                stackimage_buttom1.setText(date_text);
                stackimage_buttom1.setVisibility(View.VISIBLE);
            } else if (media_count > 0) {
                stackimage_buttom1.setText(mContext.getResources().getString(
                    media_count > 1 ? R.string.count_items : R.string.count_item, media_count));
                stackimage_buttom1.setVisibility(View.VISIBLE);
            } else {
                stackimage_buttom1.setVisibility(View.INVISIBLE);
            }
        }

        // When both frame views exist only the small group frame is set.
        if (groupImageFrame != null) {
            setGroupImageFrameFromCount(groupImageFrame, media_count);
        } else if (imageFrame != null) {
            setImageFrameFromCount(imageFrame, media_count);
        }
    }

    /**
     * Counts 0 and 1 share border_01, 2 and 3 get their own borders, and 4 or more, including any
     * negative value through default, get border_04; a count of 7 gives border_04.
     */
    protected void setImageFrameFromCount(ImageView imageFrame, int media_count) {
        switch (media_count) {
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

    /**
     * Same mapping as setImageFrameFromCount, using the small border variants.
     */
    protected void setGroupImageFrameFromCount(ImageView groupImageFrame, int media_count) {
        switch (media_count) {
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
     * Reuses convertView when given, otherwise inflates a new card. Every bind installs a new
     * touch listener, fills the row from the cursor and sets the checkbox for the current mode.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup vparent) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "getView()::position=", position);
        }
        View rowView = (convertView == null) ? View.inflate(mContext, R.layout.stackgroup_card, null) : convertView;

        ImageView checkboxImage = (ImageView) rowView.findViewById(R.id.group_checkbox);
        ImageView group_image = (ImageView) rowView.findViewById(R.id.group_image);

        ImageView groupImageFrame = (ImageView) rowView.findViewById(R.id.group_image_frame);

        ImageView imageFrame = (ImageView) rowView.findViewById(R.id.group_frame);
        ImageView folderIcon = (ImageView) rowView.findViewById(R.id.group_network_icon);

        // Records the id of the touched view and returns false, so the event continues to normal
        // click handling. On a reused view this replaces the previous listener.
        group_image.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();

                mViewIdTouched = v.getId();
                return false;
            }
        });

        TextView stackview_text1 = (TextView) rowView.findViewById(R.id.group_title_text);

        TextView stackview_image_bottom_text1 = (TextView) rowView.findViewById(R.id.stackview_image_bottom_text1);

        fill_data_from_cursor(position, group_image, groupImageFrame, imageFrame, folderIcon, stackview_text1,
                stackview_image_bottom_text1);

        if (isMultiSelectMode) {
            checkboxImage.setVisibility(View.VISIBLE);
            // Assumes position is below the array length set at the last setMultiSelectMode call.
            if (mSelectionList[position]) {
                checkboxImage.setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                checkboxImage.setImageResource(android.R.drawable.checkbox_off_background);
            }
        } else {
            checkboxImage.setVisibility(View.INVISIBLE);
        }
        // Recorded after binding; mMainHandler reads it when icons change.
        mLastPosition = position;

        return rowView;
    }

    /**
     * Swaps the data source and notifies observers. mCount and mSelectionList are not resized
     * here; setMultiSelectMode re-sizes them.
     */
    public void changeCursor(CursorHelper helper) {
        mCursorHelper = helper;
        super.notifyDataSetChanged();
    }
    
    /**
     * Unregisters mMainHandler from the singleton icon cache, then nulls the references;
     * afterwards getCount returns 0 and no refresh messages are sent.
     */
    public void cleanAdapter() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "cleanAdapter()");
        }
        if (mProviderImagesCache != null && mMainHandler != null) {
            mProviderImagesCache.removeOnCacheChangedDataListener(mMainHandler);
        }
        mMainHandler = null;
        mBitmapRequester = null;
        mContext = null;
        mCursorHelper = null;
        mActivityHandler = null;
    }

    public void setCurrentSelectedItemLocation(int position) {
        mSelectedItemPosition = position;
    }
    
    /**
     * Returns mCursorFilter when set; while it is null, each call builds a new CursorFilter over
     * the current helper and callback.
     */
    public Filter getFilter(IFilterChangeCallback activityCallback) {
        return (mCursorFilter == null) ? new CursorFilter(mCursorHelper, activityCallback) : mCursorFilter;
    }

    /**
     * Only stores the flag; getFilterMode is its reader.
     */
    public void setFilterMode(boolean mode) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, "setFilterMode called value=", mode);
        }
        this.isFilterMode = mode;
    }

    public boolean getFilterMode() {
        return isFilterMode;
    }

}
