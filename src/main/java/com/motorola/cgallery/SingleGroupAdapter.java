/*
 * Supplies the grid cells for one group of media items, reading every value through a
 * TimeLineCursorHelper by position. getView reuses card views through ViewHolder, resets and sets
 * their overlays (video, multishot, checkbox, network icon), then fill_data_from_cursor shows a
 * cached thumbnail or a placeholder and builds a bitmap request for it. Multi-select state lives
 * in mSelectionList and selectedCount, which the selection methods keep in step. When the shared
 * provider icon cache reports new values, mMainHandler forwards a REFRESH_WIDGET message to the
 * activity handler. cleanAdapter drops the helper, context, requester and handler and unregisters
 * the cache listener, after which the position accessors return null or -1.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.SocialShare;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

import java.util.ArrayList;

/**
 * Adapter over a single media group; items and ids are plain positions, and all media data comes
 * from mCursorHelper.
 */
class SingleGroupAdapter extends BaseAdapter {
	boolean mPaused = true;

	final private static boolean LOG_CACHE = false;

	final private static long sRefreshMessageDelay = 50L;

	final private static String TAG = BGUtils.getCGTag("SnglGrpAdptr");

	/**
	 * Passed into every SimpleBitmapRequest built in fill_data_from_cursor; set to null by
	 * cleanAdapter.
	 */
	protected BitmapRequester mBitmapRequester;

	/**
	 * Looked up synchronously for each bound cell; it also supplies the placeholder bitmaps shown
	 * on a cache miss.
	 */
	LRUBitmapCache mBitmapCache;

	/**
	 * Shared singleton; the constructor registers mMainHandler on it and cleanAdapter removes it
	 * again, so each adapter must be cleaned to stop receiving its change callbacks.
	 */
	private ProviderIconCache mProviderIconCache;

	/**
	 * Written by the touch listener set in getView, so it holds the id of whichever image view was
	 * touched most recently.
	 */
	int mViewIdTouched = 0;

	//context in which the adapter is used
	Context mContext = null;
	/**
	 * Gives the minimum cell width and height, applied only in portrait and only when set.
	 */
	LayoutSpec mCurrentSpec = null;

	/**
	 * One flag per position, true when selected; allocated at the current count by
	 * setMultiSelectMode and null outside multi-select mode.
	 */
	protected boolean[] mSelectionList;
	/**
	 * Number of true entries in mSelectionList; setSelected and setSelection change it together
	 * with the array.
	 */
	int selectedCount=0;

	boolean isMultiSelectMode = false;

	boolean isServiceMode = false;
	

	private Handler mActivityHandler;

	/**
	 * Refreshed on every getCount call.
	 */
	int mCount = 0;

	int mSelectedItemPosition = 0;

	/**
	 * Sent as arg1 of each refresh message to the activity handler.
	 */
	int mLastPosition = 0;

	/**
	 * Chooses thumbnail width, thumbnail kind, requested resolution, placeholder drawables and
	 * whether the spec's minimum size is applied.
	 */
	int mOrientation = Configuration.ORIENTATION_PORTRAIT;

	TimeLineCursorHelper mCursorHelper = null;

	int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_NONE;

	/**
	 * Compared with SCROLL_STATE_IDLE when choosing the requested bitmap resolution.
	 */
	int mScrollState = 0;

	/**
	 * Passed as the scheduling flag of each bitmap request.
	 */
	boolean mShouldSchedule = true;

	/**
	 * Child views of one card, looked up once when the card is inflated and stored as the card's
	 * tag so rebinding avoids findViewById.
	 */
	public static class ViewHolder {
		public ImageView single_image;

		public ImageView video_icon;

		public ImageView nwIcon;

		public ImageView checkbox;
		
		public ImageView multishot;

	}

	/**
	 * Equality and hash code use only the uri, so two keys for the same uri at different positions
	 * are equal; position is carried for display in toString.
	 */
	public static class CacheKey {
		public final Uri uri;

		public final int position;

		public CacheKey(Uri uri, int position) {
			this.uri = uri;
			this.position = position;
		}

		@Override
		public boolean equals(Object o) {
			if (o == null)
				return false;
			CacheKey key = (CacheKey) o;
			return key.uri.equals(uri);
		}

		@Override
		public int hashCode() {
			return uri.hashCode();
		}

		@Override
		public String toString() {
			return "{uri=" + uri + " position=" + position + "}";
		}
	}
	/**
	 * Runs on the MyLooper singleton looper and turns a cache-has-new-values notice into a
	 * REFRESH_WIDGET message for the activity.
	 */
	private Handler mMainHandler = new Handler(MyLooper.singleton()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BatchLoadedCacheConstants.MESSAGE_CACHE_HAS_NEW_VALUES:
				// The activity handler is cleared by stopReceivingRefreshRequests and
				// cleanAdapter, so notices arriving after that are dropped.
				if (mActivityHandler != null)
				{
					Message refreshMsg = mActivityHandler.obtainMessage(GlobalConfig.REFRESH_WIDGET);
					refreshMsg.arg1=mLastPosition;
					mActivityHandler.sendMessage(refreshMsg);
				}
				break;
			}
		}
	};
	/**
	 * Registers mMainHandler with the provider icon cache, so cleanAdapter is needed later to
	 * unregister it.
	 */
	public SingleGroupAdapter(final Context context,
			BitmapRequester bitmapRequester, Handler handler,
			TimeLineCursorHelper cursorHelper, int type, SharedPreferences sp) {
		mCursorHelper = cursorHelper;
		mContext = context;
		mActivityHandler = handler;

		mProviderIconCache = ProviderIconCache.singleton(context,
				MyLooper.singleton());
		
		mProviderIconCache.addOnCacheChangedListener(mMainHandler);
		mBitmapRequester = bitmapRequester;

		mBitmapCache = BGUtils.getBitmapCache(context);
	}

	/**
	 * Returns the number of items in the grid.
	 */
	@Override
	public int getCount() {
		// Returns 0 once cleanAdapter or changeCursor has set the helper to null.
		mCount = (mCursorHelper == null) ? 0 : mCursorHelper.getCount();
		return mCount;
	}

	/**
	 * Always allocates a fresh array at the current count, so any earlier selection is discarded
	 * and the count restarts at zero.
	 */
	public synchronized void setMultiSelectMode() {
		isMultiSelectMode=true;
		
		mSelectionList=new boolean[getCount()];
		
		selectedCount=0;
	}

	public void setLayoutSpec(LayoutSpec aSpec) {
		mCurrentSpec = aSpec;
	}

	/**
	 * Any nonzero value enables service mode, which stops getView from updating the network icon.
	 */
	public void setServiceMode(int service) {
		isServiceMode = (service != 0);
	}
	
	public synchronized void removeMultiSelectMode() {
		isMultiSelectMode=false;
		
		mSelectionList=null;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	/**
	 * Landscape gives 200, any other orientation gives 90.
	 */
	public int getImageWidthForOrientation() {
		int size = 90;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			size = 200;
		}
		return size;
	}

	/**
	 * Landscape asks for the larger MINI_KIND thumbnail, other orientations for MICRO_KIND.
	 */
	public int getImageThumbTypeForOrientation() {
		int thumbType = Images.Thumbnails.MICRO_KIND;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			thumbType = Images.Thumbnails.MINI_KIND;
		}
		return thumbType;
	}

	/**
	 * 
	 * @param position: an index of the element clicked
	 * look for the object specified by the index from mSelectionList (true = selected, false =deselected)
	 * flip the state of this object and update the count
	 */ 
	public void setSelected(int position) {
		// Ignored outside multi-select mode or for out-of-range positions; toggling keeps the
		// counter equal to the number of true flags, so selecting position 3 twice leaves the
		// count unchanged.
		if (isMultiSelectMode && position >= 0 && position < getCount()){
			if (mSelectionList[position] == false)
			{
				mSelectionList[position] = true;
				selectedCount++;
			}
			else
			{
				mSelectionList[position] = false;
				selectedCount--;
			}
			notifyDataSetChanged();
		}
	}
		
	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Does nothing when not in multi-select mode, because the array is then null; otherwise sets
	 * every flag and makes the counter equal to the count or zero.
	 */
	public synchronized void setSelection(boolean IsSelected) {
		if (mSelectionList != null)
		{
			for (int i=0; i<getCount(); i++){
				mSelectionList[i]=IsSelected;
			}
			
			if (IsSelected)
			{
				selectedCount = getCount();
			} 
			else
			{
				selectedCount =0;
			}

			notifyDataSetChanged();
	 	}
	}

	/**
	 * 
	 * @return int[] selection list of the items (indexes) in UI-View that are selected
	 */
	public int[] getSelectedList() {
		// Returns null outside multi-select mode; otherwise positions come in ascending order and
		// the scan stops once selectedCount are found, e.g. flags F,T,F,T with count 2 give {1,3}
		// and stop at index 3.
		if (!isMultiSelectMode)
		{
			return null;
		}

		int[] onlySelectedList=new int[selectedCount];

		int counter=0;
		for (int i=0; i<getCount(); i++)
		{
			if(mSelectionList[i])
			{
				onlySelectedList[counter]=i;				
				counter++;

				if (selectedCount == counter ) break;
				
			}
		}
		return onlySelectedList;
	}

	/**
	 * 
	 * @param positions positions of the media items
	 * @return the media Uris of the items at the given positions
	 */
	public ArrayList<Uri> getMediaUriForPositions(int[] positions) {
	    // Keeps the order of the given positions; an entry is null when the helper has been
	    // cleared.
	    int count = positions.length;
	    
	    ArrayList<Uri> uriList = new ArrayList<Uri>(count);
	    
	    for (int i = 0 ; i< count ; i++) {
	        uriList.add(getMediaUriForPosition(positions[i]));
	    }
	    
	    return uriList;
	}
	
    /**
     * Each id is built from the item's data path and MIME type, one per position in the given
     * order.
     */
    public ArrayList<String> getLocalMediaIdsForPositions(int[] positions) {
        int count = positions.length;
        
        ArrayList<String> localMediaIds = new ArrayList<String>(count);
        
        for (int i = 0 ; i< count ; i++) {
            String mimeType = getMimeTypeForPosition(positions[i]);
            String completeMediaFilePath = getDataPathForPosition(positions[i]);

            String localMediaId = CMPShare.MediaSharing.MediaIdFields
                    .createLocalMediaId(completeMediaFilePath, mimeType);
            
            localMediaIds.add(localMediaId);
        }
        
        return localMediaIds;
    }

    
    /**
     * Per position, tags are gathered normal, then face, then location into a list sized to their
     * total; the tag list stays null when the helper is unset or the item has no tags, and is then
     * passed as null.
     */
    public ArrayList<SocialShare.MediaData> getMediaDataObjectsForPositions(int[] positions) {
        ArrayList <CgMedia.Media.Tag> mTags = null;
        int mTagCount =0;
        int count = positions.length;
        ArrayList<SocialShare.MediaData> mds = new ArrayList<SocialShare.MediaData>(count);
        for (int i = 0 ; i< count ; i++) {
        	MediaCursorHelper.TagsList tagList = null;
            mTags =  null;
        	if (mCursorHelper != null) 
        		tagList = mCursorHelper.getTagsListFromCursor(positions[i]);
        	mTagCount = 0;
        	// The total is computed before allocating so the list is sized exactly, e.g. 2 normal
        	// and 1 face tag give capacity 3.
        	if ((tagList != null) && (getTotalTagsCount(tagList) > 0)) {
        		mTagCount = getTotalTagsCount(tagList);  
        		mTags = new ArrayList <CgMedia.Media.Tag> (mTagCount);
        		
        		if ((tagList != null) && (tagList.normalTagsList!= null)) {
    				for (int j =0 ; j < tagList.normalTagsList.size(); j++) {
    					mTags.add(TagUtils.createNormalTagData(tagList.normalTagsList.get(j)));
    				}
        		}
        		if ((tagList != null) && (tagList.faceTagsList != null)) {
    				for (int j =0 ; j < tagList.faceTagsList.size(); j++) {
    					mTags.add(TagUtils.createFaceTagData(tagList.faceTagsList.get(j)));
    				}
        		}
        		if ((tagList != null) && (tagList.locationTagsList!= null)) {
    				for (int j =0 ; j < tagList.locationTagsList.size(); j++) {
    					mTags.add(TagUtils.createLocationTagData(tagList.locationTagsList.get(j)));
    				}
        		}
        	}
            
        	SocialShare.MediaData md = new SocialShare.MediaData(getMediaTitleForPosition(positions[i]), 
        			getMediaCaptionForPosition(positions[i]), getMediaDescriptionForPosition(positions[i]), mTags);
            mds.add(md);
        }
        return mds;
    }

    /**
     * Sums the sizes of whichever of the three lists are present; 0 when all are null.
     */
    private int getTotalTagsCount(MediaCursorHelper.TagsList tagList) {
    	int mTagCount = 0;
    	if (tagList.normalTagsList != null) mTagCount = tagList.normalTagsList.size(); 
    	if (tagList.faceTagsList != null) mTagCount += tagList.faceTagsList.size();
    	if (tagList.locationTagsList != null) mTagCount += tagList.locationTagsList.size();
    	return mTagCount;
	}

	public ArrayList<String> getMediaTitleForPositions(int [] postions) {
	    int count = postions.length;
	    
	    ArrayList<String> titleList = new ArrayList<String>(count);
	    
	    for (int i = 0 ; i< count ; i++) {
	        titleList.add(getMediaTitleForPosition(postions[i]));
	    }
	    
	    return titleList;
	}
	
	public ArrayList<String> getMediaCaptionForPositions(int [] postions) {
	    int count = postions.length;
	    
	    ArrayList<String> captionList = new ArrayList<String>(count);
	    
	    for (int i = 0 ; i< count ; i++) {
	        captionList.add(getMediaCaptionForPosition(postions[i]));
	    }
	    
	    return captionList;
	}
	
    /*
     * Returns the Uris of the images (mime type 1) among the given positions.
     */
    public ArrayList<Uri> getImageUriForPositions(int[] postions) {
                // The result may be shorter than the input, because positions whose MIME type is
                // not image are skipped.
                int count = postions.length;
        
        ArrayList<Uri> uriList = new ArrayList<Uri>(count);
        
        for (int i = 0 ; i< count ; i++) {
                        if (getMimeTypeIntForPosition(postions[i]) == GlobalConfig.MIME_TYPE_IMAGE)
                            uriList.add(getMediaUriForPosition(postions[i]));
        }
        
        return uriList;
    }

	/**
	 * 
	 * @return id of the ui-View that was last touched
	 */ 
	public int getViewIdTouched() {
		return mViewIdTouched;
	}

	/**
	 * Stops cache-change notices from reaching the activity until startReceivingRefreshRequests is
	 * called again.
	 */
	public void stopReceivingRefreshRequests() {
		mActivityHandler = null;
	}

	public void startReceivingRefreshRequests(Handler activityHandler) {
		mActivityHandler = activityHandler;

	}

	/**
	 * After this the position accessors return null or -1, while getView, fill_data_from_cursor
	 * and updateTagPanel use the helper without a null check, so they need a helper set again
	 * first.
	 */
	public synchronized void cleanAdapter() {
		if (Logger.isLoggable(TAG, Log.DEBUG)) {
			Logger.i(TAG, new Object[]{"cleanAdapter()"});
		}
		mBitmapRequester = null;
		mContext = null;
		mCursorHelper = null;
		mActivityHandler = null;
		mProviderIconCache.removeOnCacheChangedDataListener(mMainHandler);
	}

	public void setCurrentSelectedItemLocation(int position) {
		mSelectedItemPosition = position;
	}

	/**
	 * Swaps the data source and asks the attached views to rebind against it.
	 */
	public void changeCursor(TimeLineCursorHelper cursorHelper) {
		mCursorHelper = cursorHelper;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Items and ids are simply the position, since all data is fetched by position from the
	 * helper.
	 */
	@Override
	public Object getItem(int position) {
		//Android require other methods of iterator. Return something for compliance purpose
		return position;
		
	}

	@Override
	public long getItemId(int position) {
        //Android require other methods of iterator. Return something for compliance purpose
        return position;
	}

    public int getExtraRows() {
        return -1;
    }

	/**
	 * Like the accessors below, synchronized and returns -1 or null when the helper is unset.
	 */
	public synchronized int getMimeTypeIntForPosition(int position) {
	    return (mCursorHelper == null) ? -1 : mCursorHelper.getMimeTypeIntFromCursor(position);
	}

/**
 * returns the String mimetype of the item number'position'}
 * @param position
 * @return String mimetype of the item number'position'
 */
	public synchronized String getMimeTypeForPosition(int position) {
	    return (mCursorHelper == null) ? null : mCursorHelper.getMimeTypeFromCursor(position);
	}

	public synchronized String getMediaTitleForPosition(int position) {
        return (mCursorHelper == null) ? null : mCursorHelper.getTitle(position);
	}
	
	public synchronized String getMediaCaptionForPosition(int position) {
        return (mCursorHelper == null) ? null : mCursorHelper.getCaption(position);
    }
	
	public synchronized String getMediaDescriptionForPosition(int position) {
        return (mCursorHelper == null) ? null : mCursorHelper.getDescription(position);
    }
	
	public synchronized Uri getMediaUriForPosition(int position) {
	    return (mCursorHelper == null) ? null : mCursorHelper.getUriFromCursor(position);
	}
	
	public synchronized String getDataPathForPosition(int position) {
	    return (mCursorHelper == null) ? null : mCursorHelper.getDataPathFromCursor(position);
	}
        
        public synchronized String getMultiShotGroupIdForPosition(int position) {
            return (mCursorHelper == null) ? null : mCursorHelper.getBurstModeGroupIdFromCursor(position);
        }
        
        public synchronized int getShootingModeForPosition(int position) {
            return (mCursorHelper == null) ? -1 : mCursorHelper.getShootingModeIntFromCursor(position);
        }
	
	public Intent getIntentForLaunchDetailView(int position) {
		return null;
	}

	/**
	 * Fills the tag buttons from the aggregated normal then face tags; with more tags than buttons
	 * the last button reads "press for more" and the rest are returned, e.g. 3 buttons and 5 tags
	 * show tags 0 and 1, the third button counts 3 more, and the returned array holds tags 2, 3
	 * and 4.
	 */
	protected MediaCursorHelper.TagInfo[] updateTagPanel(Button[] tags, int position) {
		MediaCursorHelper.TagInfo[] tmp = null;
		// Invalid input returns null without touching the buttons.
		if ((tags == null) || (position < 0)	|| (position >= getCount())) {
			return tmp;
		}
		// Every button is blanked and hidden first, so buttons beyond the shown tags stay hidden.
		for (int i=0; i< tags.length; i++) {
			tags[i].setText(" ");
			tags[i].setVisibility(View.INVISIBLE);
		}

		MediaCursorHelper.TagsList tagInfoList = mCursorHelper.getAggregatedTagsListFromCursor(position);
		MediaCursorHelper.TagInfo[] tagInfo = null;
		int mMaxTagCount = tags.length;
		int tempTagCount = 0;
		if ((tagInfoList != null) && (tagInfoList.normalTagsList != null
                || tagInfoList.faceTagsList != null)) {
			if (tagInfoList.normalTagsList != null)
				tempTagCount = tagInfoList.normalTagsList.size();
			if (tagInfoList.faceTagsList != null)
				tempTagCount += tagInfoList.faceTagsList.size();
			// When both lists are empty the array stays null and no button is filled.
			if (tempTagCount > 0)
				tagInfo = new MediaCursorHelper.TagInfo[tempTagCount];

			int j = 0;
			if (tagInfoList.normalTagsList != null) {
				for (int i = 0; i < tagInfoList.normalTagsList.size(); i++) {
					tagInfo[j] = tagInfoList.normalTagsList.get(i);
					j++;
				}
			}
			if (tagInfoList.faceTagsList != null) {
				for (int i = 0; i < tagInfoList.faceTagsList.size(); i++) {
					tagInfo[j] = tagInfoList.faceTagsList.get(i);
					j++;
				}
			}
		}
		if (tagInfo != null && tempTagCount > 0) {
			for (int i = 0; i < tempTagCount; i++) {
				tags[i].setText(tagInfo[i].tagData);
				tags[i].setVisibility(View.VISIBLE);
				tags[i].setTag(tagInfo[i]);
				// On the last button with tags left over, its text becomes the more-count and its
				// tag a TagInfo with id "-1", and filling stops.
				if ((i == (mMaxTagCount - 1))
						&& (tempTagCount > mMaxTagCount)) {
					tags[mMaxTagCount - 1].setText(mContext.getResources().getString(R.string.press_for_more,
							(tempTagCount - mMaxTagCount+1)));
					tags[mMaxTagCount - 1].setTag(new MediaCursorHelper.TagInfo("-1", null,null));
					break;
				}
			}
		}

		// The overflow starts at index mMaxTagCount - 1 because the last button holds the
		// more-entry instead of that tag.
		if (tempTagCount > mMaxTagCount) {
			tmp = new MediaCursorHelper.TagInfo[tempTagCount - mMaxTagCount + 1];
			int j=0;
			for (int i=mMaxTagCount-1; i< tempTagCount; i++)
			{
				tmp[j] = tagInfo[i];
				j++;
			}
		}
		
		return tmp;
	}

	//TimeLabel updater
	protected void updateTimePanel(TextView v, int position) {
		String title_text;
		if ((v == null) || (position < 0) || (position >= getCount())) {
			return;
		}
		if (mCursorHelper== null){
			return;
		}
		String caption = mCursorHelper.getCaption(position);
		if (caption!=null) caption=caption.trim();		

		String title=mCursorHelper.getTitle(position);
		if (title!=null) title=title.trim();
		
		// The date taken is passed to DateFormat.format as milliseconds and is formatted even when
		// a title or caption wins.
		String date=DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),mCursorHelper.getDateTakenFromCursor(position)).toString();

		if ((title!=null)&&(title.length()>0))
		{
			title_text=title;
		}
		else if ((caption!=null)&&(caption.length()>0))
		{
			title_text=caption;
		}
		else
		{
			title_text=date;
		}
		  
		v.setText(title_text);
		v.setVisibility(View.VISIBLE);
	}

	public void speculativeFetch(int firstVisibleItem, int lastVisibleItem, int visibleItemCount) {
    }
	public void purgeThumbnailCache() {
	}

	/**
	 * 
	 * @param position of the item in the UI
	 * @return the view that represents the 'position'th object of the ui-list
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(mContext, R.layout.singlegroup_card,null);
			ViewHolder holder = new ViewHolder();
			holder.single_image =(ImageView) convertView.findViewById(R.id.single_image);
			holder.video_icon = (ImageView) convertView.findViewById(R.id.video_play_icon);
			holder.nwIcon = (ImageView) convertView.findViewById(R.id.network_icon);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
			holder.multishot = (ImageView) convertView.findViewById(R.id.multishot_icon);
			convertView.setTag(holder);
			
		}
		ViewHolder holder=(ViewHolder) convertView.getTag();
		
		// initialize the checkbox visibility
		holder.checkbox.setVisibility(View.INVISIBLE);
		holder.multishot.setVisibility(View.INVISIBLE);
		convertView.setVisibility(View.VISIBLE);
		
		// A video gets the play overlay and the small video placeholder here before the thumbnail
		// lookup below.
		if (GlobalConfig.MIME_TYPE_VIDEO == mCursorHelper
                .getMimeTypeIntFromCursor(position)) {
			holder.video_icon.setVisibility(View.VISIBLE);
			
			holder.single_image.setImageResource(R.drawable.empty_video_small);
		} 
		else { 
			holder.video_icon.setVisibility(View.GONE);
			int shootingMode = mCursorHelper.getShootingModeIntFromCursor(position);
			// Shooting mode 1 hides the whole card and mode 2 shows the multishot overlay; other
			// modes leave both as reset.
			if (1 == shootingMode) {
				convertView.setVisibility(View.GONE);
			} else if (2 == shootingMode) {
				holder.multishot.setVisibility(View.VISIBLE);
			}
		}

		//If Multiselect is on, display checkbox. Depending on item selection state, show checkbox ON OFF
		//if multiselect is off, hide checkbox
		if(isMultiSelectMode)
		{
			holder.checkbox.setVisibility(View.VISIBLE);
		    // Indexed by position, so the selection array must cover every bound position.
		    if(mSelectionList[position])
		    {
		    	holder.checkbox.setImageResource(android.R.drawable.checkbox_on_background);
		    }
		    else
		    {
		    	holder.checkbox.setImageResource(android.R.drawable.checkbox_off_background);
		    }
		}
		else
		{
			holder.checkbox.setVisibility(View.INVISIBLE);
		}
		
		fill_data_from_cursor(position, holder.single_image, null, null);
		
		//Set the minimum image size from mCurrentSpec
		if(mCurrentSpec!=null&&mOrientation == Configuration.ORIENTATION_PORTRAIT){
			holder.single_image.setMinimumWidth(mCurrentSpec.mCellWidth);
			holder.single_image.setMinimumHeight(mCurrentSpec.mCellHeight);
		}
		
 
		holder.single_image.setTag(null);
		
		// A new listener is set on each bind; it records the touched view id and returns false so
		// the touch still reaches normal click handling.
		holder.single_image.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				if (Logger.isLoggable(TAG, Log.DEBUG)) {
					Logger.i(TAG, new Object[]{"Robin::onTouch() of image view , action =",
							action});
				}
				mViewIdTouched = v.getId();
				return false;
			}
		});
		
	    
		// In service mode the network icon is left as it was; otherwise it shows when the item has
		// any shared provider.
		if (!isServiceMode && (holder.nwIcon != null)) {
			String[] sharedProviders = mCursorHelper.getSharedProviders(position);
			if ((sharedProviders!= null)&&(sharedProviders.length>0)) {
				holder.nwIcon.setVisibility(View.VISIBLE);
				holder.nwIcon.setImageResource(R.drawable.ic_thb_allservices);
			}
			else {
				holder.nwIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	/**
	 *  set the thumbnail for the image in Timeline View
	 * @param cursor_position
	 * @param single_image
	 * @param card_title_text
	 * @param dummy_text
	 */
	public void fill_data_from_cursor(int cursor_position, ImageView single_image, TextView card_title_text, TextView dummy_text){
		//based on cursor position populate several stuff
		single_image.setImageBitmap(null);
		String title_text;
			if(card_title_text!=null){
				// The date-modified value is multiplied by 1000, treating it as seconds for
				// DateFormat, which takes milliseconds.
				title_text = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), mCursorHelper.getDateModifiedFromCursor(cursor_position) * 1000L).toString();
				card_title_text.setText(title_text);
			}
		int rotate=mCursorHelper.getOrientation(cursor_position);
		boolean isVideo = (GlobalConfig.MIME_TYPE_VIDEO == mCursorHelper.getMimeTypeIntFromCursor(cursor_position));
		Uri imageUri = mCursorHelper.getUriFromCursor(cursor_position);
		// Resolution is AUTO_UPDATE only when not in portrait and the list is idle; portrait or
		// any scrolling asks for LOW_RES, e.g. a landscape fling requests LOW_RES.
		BitmapRequest bitmapRequest =
                SimpleBitmapRequest.obtainWithData(
                        cursor_position,
                        imageUri,
                        mCursorHelper.getDataPathFromCursor(cursor_position),
                        mCursorHelper.getMagic(cursor_position),
                        mCursorHelper.getOrientation(cursor_position),
                        null, null, null, null,
                        mBitmapRequester,
                        mOrientation != Configuration.ORIENTATION_PORTRAIT &&
                                mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE?
                                BitmapRequest.Resolution.AUTO_UPDATE:
                                BitmapRequest.Resolution.LOW_RES,
                        BitmapRequest.Type.MEDIASTORE_DB,
                        false,
                        mShouldSchedule,
                        rotate);
		
		
		// A cache hit is shown at once; on a miss a placeholder chosen by DRM state, orientation
		// and media type is shown instead.
		Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
		//feedback for already present data
		if (null != bitmap) {
			//timeLine image initialise with Image
            single_image.setImageBitmap(bitmap);
		} else {
		    // Only a DrmCursorHelper can mark items as protected; those get the protected-content
		    // placeholder.
		    if (mCursorHelper instanceof DrmCursorHelper){
                boolean tIsDrm = ((DrmCursorHelper)mCursorHelper).isDrm(cursor_position);
                if (tIsDrm) {
		        single_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
		                mContext.getResources(), R.drawable.ic_protected_content));
                }
		        else {
                    // In this branch landscape uses the photo placeholder for videos too, while
                    // portrait picks the small video or photo placeholder.
                    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        single_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                                mContext.getResources(), R.drawable.empty_photo));
                    } else {
                        if (isVideo) {
                            single_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                                    mContext.getResources(), R.drawable.empty_video_small));
                        }
                        else {
                            single_image.setImageBitmap(
                                    mBitmapCache.getDefaultBitmapFromResource(
                                            mContext.getResources(), R.drawable.empty_photo_small));
                        }
                    }

                }
            }else {
		        // Without DRM checks, landscape uses the full-size video or photo placeholder and
		        // other orientations the small ones.
		        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
		                if(isVideo){
		                    single_image.setImageBitmap(
		                    mBitmapCache.getDefaultBitmapFromResource(
                                                    mContext.getResources(),
                                                    R.drawable.empty_video));
		                }else {
		                    single_image.setImageBitmap(
		                    mBitmapCache.getDefaultBitmapFromResource(
                                                    mContext.getResources(),
                                                    R.drawable.empty_photo));
		                }
		        }
        else{
            if(isVideo){
                single_image.setImageBitmap(
                                mBitmapCache.getDefaultBitmapFromResource(
                                        mContext.getResources(),
                                        R.drawable.empty_video_small));
            }
            else {
                single_image.setImageBitmap(
                                mBitmapCache.getDefaultBitmapFromResource(
                                        mContext.getResources(),
                                        R.drawable.empty_photo_small));
            }
                }
            }
		}
        
	}

	/**
	 * Returns the media id stored for the position, or null once the helper is cleared.
	 */
	public String getIdFromPosition(int position) {
		return (mCursorHelper == null) ? null
		             : mCursorHelper.getMediaIDFromCursor(position);
	}

	public String getDataFromPosition(int position) {
		return null;
	}

	public void updateImageInfo(TextView mCaptionText, int selectedItemPosition) {
		
	}

	
	
}
