package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.blur.provider.DeviceSetup;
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
import java.util.HashMap;

public class SingleGroupOnlineAdapter extends BaseAdapter {	
	private static final String TAG = BGUtils.getCGTag("SnglGrpOnlnAdptr");
	
	protected int mViewIdTouched = 0;
	
	//The context for the activity
	protected Context mContext = null;
	
	//The check boxes to set selections
	protected boolean[] mSelectionList;
	
	//The number of items selected
	int selectedCount = 0;	
	
	//Flag for multiple selection
	protected boolean isMultiSelectMode = false;

	// The number of media items to get from cursor	
	int mCount = 0;
	
	//Total count as in the cursor
	int mCursorCount = 0;
		
	
	/* 
	 * The last selected item, used for APIs like share, set as etc
	 */
	int mSelectedItemPosition = 0;
	
	
	/* 
	 * The last items position used to find out if the direction of list scrolled
	 */
	protected int mLastPosition = 0;
	//TODO setting the default to portrait
	protected int mOrientation = 1;
	
	//The cursor helper which has all the data
	protected TimeLineOnlineCursorHelper mCursorHelper = null;

	/* 
	 * The spec currently used, if the override layout spec is used then this is overridden.
	 */
	protected LayoutSpec mCurrentSpec = null;
	
	/*
	 * This is used to indicate the timeline criteria, i.e if we all the media 
	 * or are we in a category mode.
	 */
	int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_NONE;
    
	/*
	 * Handler to chuck off stuff using messages	
	 */
	private Handler mActivityHandler = null;
    
	/*
	 * The bitmap cache to get pictures from.
	 */
	protected LRUBitmapCache mBitmapCache;
	
	/*
	 * The bitmap requester
	 */
	protected BitmapRequester mBitmapRequester;

	private RelativeLayout.LayoutParams mParam;
	
	protected HashMap<String, Integer> mediaIdPositionMap;
	
	ProviderIconCache mProviderImagesCache;
	
	public SingleGroupOnlineAdapter(
			Context context, 
			BitmapRequester requester, 
			Handler handler, 
			TimeLineOnlineCursorHelper cursorHelper, 
			int criteria,
			SharedPreferences prefs) {
				
		
		mCursorHelper = cursorHelper;
		mContext = context;
		mActivityHandler = handler;
	    //Grab the shared bitmap cache
	    mBitmapCache = BGUtils.getBitmapCache(context);
	    mBitmapRequester = requester;
	    mProviderImagesCache = ProviderIconCache.singleton(mContext, MyLooper.singleton());
	    mediaIdPositionMap = new HashMap<String,Integer>();
	}
	
	@Override
	public int getCount() {
		
		//Return -1 while the cursor is not created yet, otherwise the count from the cursor.
		return (mCursorHelper == null) ? -1 : mCursorHelper.getCount();
	}	
	
	/**
	 * Returns -1 for ids not yet seen by getView and after cleanAdapter. It locks the same monitor
	 * as getView and cleanAdapter, so the map cannot be nulled mid-lookup.
	 */
	public int getPositionFromMediaId(String onlineMediaId)
	{
		if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"getPositionFromMediaId()::onlineMediaId=",onlineMediaId});
		Integer pos=-1;
		synchronized (this) {
			if(mediaIdPositionMap!=null)
			{
				pos=mediaIdPositionMap.get(onlineMediaId);
				if(pos==null)
				{
					pos=-1;
				}
			}			
		}
		return pos;
	}
	
	public void setLayoutSpec(LayoutSpec spec) {
		Logger.e(TAG, new Object[] { "Setting the layout params" });
		//Setting the spec overrides the current spec if there is any
		mCurrentSpec = spec;
		// The layout params are only rebuilt in portrait, and mOrientation is read at call time.
		// Call setOrientation before this so a new spec is applied. In landscape an earlier mParam
		// is kept.
		if (mCurrentSpec != null && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mParam = new RelativeLayout.LayoutParams(mCurrentSpec.mCellWidth, mCurrentSpec.mCellHeight);
		}
	}	
	
	public void setMultiSelectMode() {
		isMultiSelectMode = true;
		// Needs a cursor helper already set, because getCount() is -1 without one. The array is
		// sized to the item count at this moment.
		mSelectionList = new boolean[getCount()];
		selectedCount = 0;
	}
	
	public void removeMultiSelectMode() {
		isMultiSelectMode = false;
		mSelectionList = null;
	}
	
	/*
	 * Function to set the orientation. This function does not trigger the update of the 
	 * display, we need to still call notifyDataSetChanged afterwards.
	 */
	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}
	
	/*
	 * Function to query the orientation and based on that return the right size for the image
	 */
	public int getImageWidthForOrientation() {		
		// Landscape cells are 200 wide and all other orientations 90.
		return mOrientation==Configuration.ORIENTATION_LANDSCAPE?200:90;
	}

	public int getImageThumbTypeForOrientation() {			
		//Landscape uses the larger thumbnail
		return mOrientation==Configuration.ORIENTATION_LANDSCAPE?
				MediaStore.Images.Thumbnails.MINI_KIND:MediaStore.Images.Thumbnails.MICRO_KIND;
	}
	
	public void setSelected(int position) {
		// Toggles the position and keeps selectedCount in step. Only valid in multi-select mode,
		// with a position inside the array built by setMultiSelectMode.
		if (mSelectionList[position] != true) {
			mSelectionList[position] = true;
			selectedCount++;
		}
		else {
			mSelectionList[position] = false;
			selectedCount--;
		}
	}
	
	public int getSelectedCount() {
		return selectedCount;
	}
	
	public void setSelection(boolean IsSelected) {
		int i = 0;
		if (isMultiSelectMode && mSelectionList != null) {
			for (i=0;i<getCount();i++) {
				mSelectionList[i] = IsSelected;
			}
		
			if (IsSelected) {
				// Every position counts as selected, so the count equals the item count.
				selectedCount = getCount();
			}
			else {
				selectedCount = 0;
			}
		}
	}
	
	public int[] getSelectedList() {
		int[] onlySelectedList = null;
		int counter = 0;
		if (isMultiSelectMode) {
			//Find out the only selected list
			onlySelectedList = new int[selectedCount];
			for (int i=0;i<getCount();i++) {
				if (mSelectionList[i]) {
					onlySelectedList [counter] = i;
					counter++;
					if (selectedCount == counter) {
						break;
					}
				}
			}
		}
		
		return onlySelectedList;
	}
	
	/*
	 * Function to get the media Uris for each of the positions specified.
	 */
	
	public ArrayList<Uri> getMediaUriForPositions(int[] postions) {
		int count = postions.length;
		ArrayList<Uri> uriList = new ArrayList<Uri>(count);
		for (int i = 0; i < count; i++) {
			// One entry per position in input order. An entry is whatever the helper returns for
			// that position, null included.
			uriList.add(getMediaLargeUriForPosition(postions[i]));
		}
		return uriList;
	}
	
	/*
	 * This function gets you the title for the selected postions 
	 */
	public ArrayList<String> getMediaTitleForPositions(int[] postions) {
		int count = postions.length;
		ArrayList<String> titleList = new ArrayList<String>(count);
		for (int i = 0; i < count; i++) {
			titleList.add(getTitleForPosition(postions[i]));
		}
		return titleList;
	}
	
	/*
	 * Function to get the media Uris only for the image positions specified.
	 */
	
	public ArrayList<Uri> getImageUriForPositions(int[] postions) {
		int count = postions.length;
		ArrayList<Uri> uriList = new ArrayList<Uri>(count);
		for (int i = 0; i < count; i++) {
			// Keeps only image positions, so the result can be shorter than the input.
			if (MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == getMimeTypeIntForPosition(postions[i])) {
				uriList.add(getMediaLargeUriForPosition(postions[i]));
			}
		}
		return uriList;
	}
	
	public int getViewIdTouched(){
		return mViewIdTouched;
	}
	
	/*
	 * This needs to get called from the destroy of the activity or parent activity
	 * so that we dont leak context for pending messages.
	 */
	public synchronized void cleanAdapter() {
		if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"cleanAdapter()"});
		mBitmapRequester = null;
		mContext = null;
		mCursorHelper = null;
		mActivityHandler = null;
		mediaIdPositionMap = null;
		mProviderImagesCache=null;
	}
	
	public void setCurrentSelectedItemLocation(int position) {
		mSelectedItemPosition = position;
	}		
	
	/*
	 * Change the cursor (and corresponding cursor helper)
	 * @param cursorHelper
	 */
	public void changeCursor(TimeLineOnlineCursorHelper cursorHelper) {
		mCursorHelper = cursorHelper;
		
		// Rebinds visible cells against the new helper.
		super.notifyDataSetChanged();
	}		
	
	@Override
	public Object getItem(int position) {
		// The position itself serves as both the item and its id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getExtraRows () {
		return -1;
	}
	
	public int getMimeTypeIntForPosition(int position) {
		return mCursorHelper.getMimeTypeIntFromCursor(position);
	}
	
	public String getMimeTypeForPosition(int position) {
		return mCursorHelper.getMimeTypeFromCursor(position);
	}
	
	public Uri getMediaLargeUriForPosition(int position) {
		return mCursorHelper.getMediaLargeUriFromCursor(position);
	}
	
	public String getTitleForPosition(int position)
	{
		return mCursorHelper.getTitle(position);
	}
	
	public String getProviderForPosition(int position)
	{
		return mCursorHelper.getProviderFromCursor(position);
	}
	
	
	public Uri getMediaSmallUriForPosition(int position) {
		return mCursorHelper.getMediaSmallUriFromCursor(position);
	}
	
	protected void fill_stack_image(ImageView imageView, int cursor_position) {
		
		int mimeType = getMimeTypeIntForPosition(cursor_position);
		if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"fill_stack_image()::mimeType=",mimeType});
		
		//Start IO time
		long initTime = System.currentTimeMillis();
		
		boolean isVideo = GlobalConfig.MIME_TYPE_VIDEO == mimeType ;

		Uri uri = null;
		// Videos always use the small uri. Other media prefer the large uri and fall back to the
		// small one.
		if(isVideo) {
			uri = getMediaSmallUriForPosition(cursor_position);
			
		} else {
			// Prefer the large uri, fall back to the small one
			uri = getMediaLargeUriForPosition(cursor_position);			
			if ( uri == null ) {
				uri = getMediaSmallUriForPosition(cursor_position);	
			}
		}

		//Fill the provider info
		String provider 	= mCursorHelper.getProvider(cursor_position);
		String mediaId  	= mCursorHelper.getMediaIDFromCursor(cursor_position);
		String localMediaId  = mCursorHelper.getLocalMediaId(cursor_position);
		
		// A placeholder is shown only when there is neither a uri nor a local media id. A local id
		// alone is enough to build a request.
		if (uri == null && localMediaId == null) {
			Logger.d(TAG, new Object[]{"NULL URI returning"});			
			imageView.setImageResource(R.drawable.frame_gallery_preview_album_land);
		}
		else {
			BitmapRequest bRequest = null ;
			BitmapRequest.Type bitmapRequestType = BitmapRequest.Type.ONLINE;
			
			//In case of friend feed, change request type
			if(mCursorHelper instanceof FriendFeedOnlineCursorHelper) {
				if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, new Object[] { "bitmapRequestType = Type.FRIEND_FEED"});
				bitmapRequestType = BitmapRequest.Type.FRIEND_FEED;
			}
			
			// Portrait asks for low resolution; other orientations ask for AUTO_UPDATE.
			bRequest = SimpleBitmapRequest.obtainForOnlineMedia(cursor_position, null, null, 0, 0, 
					uri == null?null:uri.toString(), provider, mediaId,
					localMediaId, mBitmapRequester, 
					mOrientation==Configuration.ORIENTATION_PORTRAIT?BitmapRequest.Resolution.LOW_RES: BitmapRequest.Resolution.AUTO_UPDATE, 
					bitmapRequestType, false, true, 0,mCursorHelper.getRemoteKey(cursor_position));
			
			System.currentTimeMillis();
			
			Bitmap bitmap = null;
			synchronized (bRequest) {
				bitmap = mBitmapCache.getBitmap(bRequest) ;
			}
			long BMTime = System.currentTimeMillis();

			// On a cache miss the cell gets a default image, picked by orientation and by whether
			// the item is a video.
			if( bitmap != null) {
				imageView.setImageBitmap( bitmap);
				ImageView video_icon = (ImageView)imageView.findViewById(R.id.video_play_icon);
				if (video_icon != null) {
					video_icon.setVisibility(View.VISIBLE);
				}
			}
			else {
				if(mOrientation==Configuration.ORIENTATION_LANDSCAPE) {
					if (isVideo) {
						imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_video));
					} else {
						imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo));
					}

				} else {
					if (isVideo) {
						imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_video_small));
					} else {
						imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo_small));
					}		
				}
				Logger.d(TAG, new Object[]{"BMTime : " + (BMTime - initTime) + " PreBM:"+(BMTime - initTime)});
			}			
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = null;
	
		if (convertView == null) {
			cellView = View.inflate(mContext, R.layout.singlegroup_card, null); 
		} else {
			cellView = convertView;
		}
		long startTime  = System.currentTimeMillis();

		synchronized (this) {
			if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"mediaIdPositionMap()::pos=",position," MediaId=",mCursorHelper.getMediaIDFromCursor(position)});
			String key = mCursorHelper.getMediaIDFromCursor(position);
			// The first position drawn for a media id is kept, and later positions with the same
			// id do not replace it.
			if(!mediaIdPositionMap.containsKey(key))
				mediaIdPositionMap.put(key, Integer.valueOf(position));
		}
		ImageView single_image = (ImageView)cellView.findViewById(R.id.single_image);
		ImageView video_icon = (ImageView)cellView.findViewById(R.id.video_play_icon);
		ImageView network_icon = (ImageView)cellView.findViewById(R.id.network_icon);
		
		// Views are recycled, so the video icon and checkbox are reset on every bind before this
		// position's state is applied.
		video_icon.setVisibility(View.INVISIBLE); // by default make it invisible. Later make it visible if its a video
		
		ImageView checkbox = (ImageView)cellView.findViewById(R.id.checkbox);
		checkbox.setVisibility(View.INVISIBLE);
		
		//video icon and display position decision making
		if (GlobalConfig.MIME_TYPE_VIDEO == mCursorHelper.getMimeTypeIntFromCursor(position)) {
			video_icon.setVisibility(View.VISIBLE);
			single_image.setImageResource(R.drawable.empty_video_small);
		}
		
		//Change the checkboxes if we are in multiselect mode.
		if (isMultiSelectMode) {
			checkbox.setVisibility(View.VISIBLE);
			// Relies on mSelectionList covering this position, which holds while the count is
			// unchanged since setMultiSelectMode.
			if (mSelectionList[position]) {
				checkbox.setImageResource(android.R.drawable.checkbox_on_background);
			}
			else {
				checkbox.setImageResource(android.R.drawable.checkbox_off_background);
			}
		}		
		else {
			checkbox.setVisibility(View.INVISIBLE);
		}
		
		if(mParam != null && mOrientation==Configuration.ORIENTATION_PORTRAIT) {
			//Set new size
			single_image.setLayoutParams(mParam);
		}
		
		// Only records which view was touched. Returning false lets the touch still reach the
		// normal click and long-click handling.
		single_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	int action = event.getAction();
            	if(Logger.isLoggable(TAG, Log.DEBUG)) Logger.i(TAG, new Object[]{"Robin::onTouch() of image view , action =",action});
            	mViewIdTouched=v.getId();
            	return false;
            }
        });
		
		RelativeLayout commentBox = null;
		commentBox = (RelativeLayout)cellView.findViewById(R.id.comment_box);		

		// Fill image view, TODO: We should now be passing the surrounding views
		fill_data_from_cursor(position, single_image, null);
		long imageFillTime = System.currentTimeMillis();

		//Fill comments
		if(commentBox != null) {
			//Currently being handled by extended classes
			fill_comments(commentBox, position);			
		}
		long commentFillTime = System.currentTimeMillis();
		
		//Fill network icon
		if(network_icon != null) {
			fill_nwicon(network_icon, position);			
		}
		
		Logger.d(TAG, new Object[]{"Time Profile - Network Icons:" +(System.currentTimeMillis() - commentFillTime) +" Comments: " + (commentFillTime - imageFillTime) + "  Image fileTime: " + (imageFillTime - startTime)});
		
		//Remember the last position
		mLastPosition = position;
		return cellView;
	}		
	
	/*Fill comments based on online data, currently handled by derived classes */
	protected void fill_comments(RelativeLayout commentBox, int position) {
		//Make the default hidden
		commentBox.setVisibility(View.GONE);	
	}
	
	/*fill_nwicon, can be overridden by classes which inherit from it */
	protected void fill_nwicon(ImageView networkIcon, int cursor_position) {
		//Make the default visible
		networkIcon.setVisibility(View.VISIBLE);			
		
		//fill network icon
		String providers[] = this.mCursorHelper.getProvidersFromCursor(cursor_position);
		String localMediaId = this.mCursorHelper.getLocalMediaId(cursor_position);
		// Local media gets the generic all-services icon. Otherwise only the first provider's
		// status icon is used. If that icon is not available, the view keeps whatever image it
		// already had.
		if(providers != null && providers.length >=1 ) {			
			//Check for local media first
			if ( localMediaId != null ) {
				//set to the generic thumb
				networkIcon.setImageResource(R.drawable.ic_thb_allservices);
			} else {
				// Using only first provider for now
					long id = DeviceSetup.getProviderId(mContext.getContentResolver(), providers[0]);
					Bitmap iconImage = mProviderImagesCache.getIconSync(id, "_status.png");
					if (iconImage != null) {
						networkIcon.setImageBitmap(iconImage);
					}					
			}
		}		
	}
	
	/*
	 * TODO: Consolidate this: Function which decides to what data to fill in title and what to fill in image
	 */
	protected void fill_data_from_cursor(int cursor_position, ImageView imageView, TextView titleText) {
		fill_stack_title(titleText, cursor_position);
		fill_stack_image(imageView, cursor_position);
	}
	
	/*
	 * Fills the title with the date of the media, or hides it if there is no date.
	 */
	public void fill_stack_title(TextView textView, int cursor_position) {
		// Check if textview is not null
		if(textView != null) {
			long date 					= mCursorHelper.getDateAddedFromCursor(cursor_position);
			//Fall back to the modified date
			if(date <= 0) {
				date = mCursorHelper.getDateModifiedFromCursor(cursor_position);
			}
			// Fill text view
			if (date > 0) {
				String title_text =
					(DateFormat.format(
						mContext.getResources().getString(R.string.MMMdd_yyyy),
						date)).toString();
				textView.setText(title_text);
				textView.setVisibility(View.VISIBLE);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
	}
	
	public int getIdFromPosition(int position){
		return -1;
	}
	
	public String getDataFromPosition(int position){
		return null;
	}
	
	
	
	public Intent getIntentForLaunchDetailView(int position) {
		return null;
	}
	
	/**
	 * Returns null when the buttons are null, the position is out of range, there are no tags, or
	 * all tags fit. Otherwise it returns the tags behind the "more" button. Normal tags come
	 * before face tags.
	 */
	public MediaCursorHelper.TagInfo[] updateTagPanel(Button[] tagButtons, int position) {
		//Check if the buttons are created and return if not
		MediaCursorHelper.TagInfo[] moreTags = null;
		if (tagButtons != null && position >= 0 && position < getCount()) {
			//For the tagsList, first set all of the text of the buttons to empty and then set it
			for (int i =0; i < tagButtons.length; i++) {
				// Clears every button first so a recycled panel shows no tags from an earlier
				// position, even when this call returns early.
				tagButtons[i].setText(" ");
				tagButtons[i].setVisibility(View.INVISIBLE);
			}
			MediaCursorHelper.TagsList tagInfoList = mCursorHelper.getAggregatedTagsListFromCursor(position);
			
			MediaCursorHelper.TagInfo[] tagInfo = null;			
			//mMaxTagCount is the amount of tags that we would display.
			int mMaxTagCount = tagButtons.length;
			int tempTagCount =0;
			if ( ( tagInfoList != null ) && (tagInfoList.normalTagsList != null || tagInfoList.faceTagsList != null)) {
				if(tagInfoList.normalTagsList != null) {
					tempTagCount = tagInfoList.normalTagsList.size();
				}

				if(tagInfoList.faceTagsList != null) {
					tempTagCount += tagInfoList.faceTagsList.size();
				}

				if(tempTagCount <= 0) {
					return null;
				}

				tagInfo = new MediaCursorHelper.TagInfo[tempTagCount];
				int j = 0;
				if(tagInfoList.normalTagsList != null) {
					for(int i=0;i<tagInfoList.normalTagsList.size();i++) {
						tagInfo[j++] = tagInfoList.normalTagsList.get(i);
					}
				}
				if(tagInfoList.faceTagsList != null) {
					for(int i=0;i<tagInfoList.faceTagsList.size();i++) {
						tagInfo[j++] = tagInfoList.faceTagsList.get(i);
					}
				}
			}


			// Fill the buttons with as many tags as fit
			if (tagInfo != null && tempTagCount > 0) {
				for (int i =0; i < tempTagCount; i++) {
					tagButtons[i].setText(tagInfo[i].tagData);
					tagButtons[i].setVisibility(View.VISIBLE);
					tagButtons[i].setTag(tagInfo[i]);
					/* If tagCount number of tags have already been set, and there are still 
					 * more which have not been added, then we change the text of the last
					 * button to show how many more there are, and set its tag to a parameter -1,
					 * which marks it as the "more" button.
					 */
					if (i == (mMaxTagCount - 1) && tempTagCount > mMaxTagCount) {
						// The last visible button becomes the "more" button. With 3 buttons and 5
						// tags, buttons 0 and 1 show tags 0 and 1, and button 2 shows a count of 5
						// - 3 + 1 = 3 and gets the "-1" marker tag.
						tagButtons[mMaxTagCount - 1].setText(mContext.getResources().getString(R.string.press_for_more, tempTagCount - mMaxTagCount + 1));
						tagButtons[mMaxTagCount - 1].setTag(new MediaCursorHelper.TagInfo("-1", null, null));
						break;
					}
				}
			}
			// If there were more tags than buttons, return the ones that did not fit.
			if (tempTagCount > mMaxTagCount) {
				// Holds every tag from the "more" button's slot onward, so the tag hidden behind
				// that button is included. With 3 buttons and 5 tags this is tags 2, 3 and 4,
				// length 3.
				moreTags = new MediaCursorHelper.TagInfo[tempTagCount - mMaxTagCount+1];
				int j =0;
				for(int i=mMaxTagCount-1;i<tempTagCount;i++){
					moreTags[j++] = tagInfo[i];
				}
				
			}
		}
		return moreTags;
	}
	
}
