/*
 * Base list adapter for a grid of media stacks backed by a CursorHelper, with hooks that
 * subclasses override for fixed rows, views, launch intents, titles and captions. Adapter
 * positions put any fixed rows first, and subtracting getFixedRowCount() gives the cursor row.
 * Multi-select keeps one boolean per position plus a running selectedCount, sized from the mCount
 * cached by getCount or setCount. Cover thumbnails come from the shared LRUBitmapCache through
 * SimpleBitmapRequest, at a resolution chosen by orientation. wokerThreadHandler posts a
 * REFRESH_WIDGET message to the activity handler once a thumbnail is cached, and cleanAdapter
 * drops the context, helper and handler.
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
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class StackGroupAdapter extends BaseAdapter {
	
	protected BitmapRequester mBitmapRequester;
	/**
	 * One flag per adapter position, allocated by setMultiSelectMode with length mCount and set
	 * back to null by removeMultiSelectMode.
	 */
	protected boolean[] mSelectionList;
	private static final long sRefreshMessageDelay = 20;
	private static final String TAG = BGUtils.getCGTag("StkGrpAdptr");
	int mViewIdTouched =0;
	Context mContext =null;
	/**
	 * Kept equal to the number of true flags by setSelected and setSelection, so the getSelected
	 * methods can size their arrays without counting.
	 */
	int selectedCount = 0;
	boolean isMultiSelectMode = false;
	boolean isFilterMode = false;
	/**
	 * Starts at -1 and is refreshed by getCount and setCount; the selection methods rely on this
	 * cached value, not on a fresh cursor count.
	 */
	int mCount = -1;
	int mSelectedItemPosition=0;
	protected LRUBitmapCache mBitmapCache;
	int mLastPosition=0;
	protected CursorFilter mCursorFilter;
	int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	CursorHelper mCursorHelper = null;
	Handler mActivityHandler = null;
	int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Media count of the stack last passed to fill_stack_image_count.
	 */
	private int AlbumCount = 0;
	
	/**
	 * Hook for subclasses; a null result makes RequeryFixedRows and cleanAdapter skip the
	 * fixed-row cursors.
	 */
	public Cursor[] getFixedRowsCursorArray(){
		return null;
	}
	
	public void RequeryFixedRows(){
		Cursor[] cursorArray = getFixedRowsCursorArray();
		if(cursorArray != null)
		for(Cursor c :cursorArray){
			if(c != null)
			c.requery();
		}
	}	
	
	public int getCount() {
		// Cursor rows plus fixed rows, or 0 with no helper: e.g. 10 cursor rows and 2 fixed rows
		// give 12. Calling this also updates mCount.
		mCount = mCursorHelper == null ? 0 : mCursorHelper.getCursor().getCount() + getFixedRowCount();
		if(Logger.isLoggable(TAG, Log.DEBUG)){
			Logger.i(TAG, new Object[]{"getCount =", mCount});
		}
		return mCount;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/**
	 * Returns the position itself, boxed, rather than a row object.
	 */
	public Object getItem(int arg0) {
		return arg0;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void setFilterMode(boolean filterMode) {
		Logger.e(TAG, new Object[] { "setFilterMode called value=", filterMode });
		isFilterMode =filterMode;
	}
	
	/**
	 * True for the leading fixed rows: with 2 fixed rows, only positions 0 and 1.
	 */
	public boolean isStackItemFixed(int position) {
		return position <= getFixedRowCount() -1 ? true : false;
	}
	
	public int getFixedRowCount(){ return -1;}

	/**
	 * Sizes the array from the cached mCount, so getCount or setCount must have run for the
	 * current cursor; earlier selections are discarded.
	 */
	public void setMultiSelectMode() {
		isMultiSelectMode =true;
		mSelectionList = new boolean[mCount];
		selectedCount = 0;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	public void removeMultiSelectMode() {
		isMultiSelectMode =false;
		mSelectionList = null;
	}
	
	public void setOrientation(int orientation){
		mOrientation = orientation;
	}
	
	public Intent getIntentForLaunchDetailView(int position){
		return null;
	}
	
	public int getImageWidthForOrientation(){
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE ? 200 : 100;
	}
	
	public int getImageThumbTypeForOrientation(){
		// Landscape uses the larger MINI_KIND thumbnail, matching the wider image from
		// getImageWidthForOrientation.
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND;
	}
	
	/**
	 * Toggles one position. The call is ignored outside multi-select mode and for fixed rows, and
	 * the counter moves with each flag change.
	 */
	public void setSelected(int position) {
		if(isMultiSelectMode && position > getFixedRowCount() -1){		
			if(!mSelectionList[position]){
				mSelectionList[position] = true;					
				selectedCount++;
			}
			else
			{
				mSelectionList[position] = false;					
				selectedCount--;
			}
		}
	}

	public void setCount() {
		mCount = mCursorHelper == null ? 0 : mCursorHelper.getCursor().getCount() + getFixedRowCount();
	}	

	/**
	 * Sets every non-fixed flag; with mCount 12 and 2 fixed rows, selectedCount becomes 10 or 0.
	 */
	public void setSelection(boolean IsSelected) {
		if(isMultiSelectMode){
			for(int i = getFixedRowCount(); i<mCount; i++){
				mSelectionList[i] = IsSelected;
			}
			
			if(IsSelected)
				selectedCount = mCount - getFixedRowCount();
			else
				selectedCount = 0;
		}
	}
	
	/**
	 * Collects ids in position order through getIdFromPosition and stops once selectedCount ids
	 * are found; returns null outside multi-select mode.
	 */
	public String[] getSelectedIds() {
		String[] onlySelectedList = null;
		if(!isMultiSelectMode) 
			return null;
		
		onlySelectedList = new String[selectedCount];
		
		int counter=0;		
		for(int i=0; i<mCount; i++){
			if(mSelectionList[i]){
				onlySelectedList[counter] = getIdFromPosition(i);						
				counter++;
				if(selectedCount == counter)
					break;					
			}
		}
		
		return onlySelectedList;
	}
	
	/**
	 * Same walk as getSelectedIds, but records the adapter positions themselves.
	 */
	public int[] getSelectedList() {
		int[] onlySelectedList = null;
		if(!isMultiSelectMode) 
			return null;
		
		onlySelectedList = new int[selectedCount];
		
		int counter=0;
		
		for(int i=0; i<mCount; i++){
			if(mSelectionList[i]){
				onlySelectedList[counter] = i;						
				counter++;
				if(selectedCount == counter)
					break;					
			}
		}
		
		return onlySelectedList;
	}
	
	public int getViewIdTouched(){
		return mViewIdTouched;
	}
	
	public StackGroupAdapter(Context context, BitmapRequester bitmapRequester, CursorHelper cursorHelper, Handler activityHandler, SharedPreferences prefs){
		mContext = context;
		mBitmapRequester = bitmapRequester;
		init(cursorHelper, activityHandler, prefs, context);
	}
	
	private void init(CursorHelper cursorHelper, Handler activityHandler, SharedPreferences prefs, Context context){
		mCursorHelper = cursorHelper;
		mActivityHandler = activityHandler;
		mBitmapCache = BGUtils.getBitmapCache(context);
	}
	
	/**
	 * After this, getCount returns 0 because the helper is null. The bitmap requester is cleared
	 * only when a fixed-row cursor array exists.
	 */
	public synchronized void cleanAdapter(){
		if(Logger.isLoggable(TAG, Log.DEBUG)){
			Logger.i(TAG, new Object[]{"cleanAdapter()"});			
		}
		mActivityHandler = null;
		mContext = null;
		mCursorHelper = null;
		
		Cursor[] cursorArray = getFixedRowsCursorArray();
		if(cursorArray != null){
			for(Cursor c :cursorArray){
				if(c != null)
				c.close();
			}
			mBitmapRequester = null;
		}
	}
	
	public void setCurrentSelectedItemLocation(int aposition) {
		mSelectedItemPosition = aposition;
	}
	
	/**
	 * A null or closed helper is ignored and the current one is kept; getCount then recaches
	 * mCount for the new cursor.
	 */
	public void changeCursor(CursorHelper cursorHelper) {
		if (cursorHelper == null || cursorHelper.isClosed())
			return;
		mCursorHelper = cursorHelper;
		getCount();
	}
	
	public Handler getWorkerHandler(){ return null;};
	/**
	 * Shows the cached cover or the empty_photo placeholder. AUTO_UPDATE is requested only when
	 * the orientation is not portrait and scrolling is idle; otherwise LOW_RES. The label is the
	 * album creation date if present, else the oldest media date, else the item count.
	 */
	protected void fill_stack_image_count(ImageView imageView, TextView stackCount, int cursor_position) {
		
		Uri picUri = mCursorHelper.getCoverMediaUri(cursor_position); 
		if(Logger.isLoggable(TAG, Log.DEBUG)){
			Logger.i(TAG, new Object[]{"fill_stack_image_count()", " picUri=", picUri, " position=", cursor_position});
		}
		
		BitmapRequest bitmapRequest = null;
		bitmapRequest = SimpleBitmapRequest.obtain(cursor_position, picUri, null, 
				mCursorHelper.getCoverMagic(cursor_position), 
				0, null, null, null, mBitmapRequester,
				(mOrientation != Configuration.ORIENTATION_PORTRAIT) && (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) ?
						BitmapRequest.Resolution.AUTO_UPDATE :
						BitmapRequest.Resolution.LOW_RES,
						BitmapRequest.Type.MEDIASTORE_DB,false, 0);
		
		Bitmap bitmap = mBitmapCache.getBitmap(bitmapRequest);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		else{
			imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo));
		}
		boolean isMediaDateInAlbum = false; 
		String dateModified = mCursorHelper.getAlbumDateCreated(cursor_position);
		// Recorded even when a date, not the count, is displayed.
		AlbumCount = mCursorHelper.getMediaCount(cursor_position);
		if(dateModified == null) { 
			dateModified = mCursorHelper.getOldestMediaDateInAlbum(mCursorHelper.getId(cursor_position));
			isMediaDateInAlbum = true;
		}
		if (dateModified != null) {
			// The date string must be numeric; otherwise the Long constructor throws
			// NumberFormatException.
			Long longDateModified = new Long(
					dateModified);
			if (!isMediaDateInAlbum) {
				// album creation date is stored in seconds
				Date dateCr = new Date(longDateModified * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat(
						mContext.getResources().getString(R.string.MMMdd_yyyy));
				stackCount.setText(sdf.format(dateCr));
			} else {
				// The oldest media date is passed to DateFormat as milliseconds, without the
				// seconds scaling used above.
				String date = DateFormat.format(
				mContext.getResources().getString(R.string.date_string_pattern_day),
				                                 longDateModified).toString();
				stackCount.setText(date);
			}
		}
		else if (stackCount != null) {
			// A count of 1 or 0 uses the singular count_item string; 2 or more uses count_items.
			int count = mCursorHelper.getMediaCount(cursor_position);
			stackCount.setText(mContext.getResources().getString(
					count > 1 ? R.string.count_items : R.string.count_item,
							count));
			stackCount.setVisibility(View.VISIBLE);
		}
	}
	
	public int getAlbumCount()
	{
		return AlbumCount;
	}
	
	public String getIdFromPosition(int position) {
		// With 2 fixed rows, position 5 maps to cursor row 3; fixed positions or a missing helper
		// give null.
		return (position>=getFixedRowCount() && mCursorHelper != null) ? mCursorHelper.getId(position - getFixedRowCount()) : null;
	}

	public String getDataFromPosition(int position) {
		return (position>=getFixedRowCount() && mCursorHelper != null) ? mCursorHelper.getData(position - getFixedRowCount()) : null;
	}

	public ArrayList<Uri> getSelectedUris(String[] selectedIds) {
		return mCursorHelper == null ? null : mCursorHelper.getMediaUris(selectedIds);
	}

	public ArrayList<String> getSelectedTitles(ArrayList<Uri> selectedIds) {
		return mCursorHelper == null ? null : mCursorHelper.getMediaTitles(selectedIds);
	}
	
	public ArrayList<String> getTitles(String[] id){
		return null;
	}
	
	public ArrayList<String> getSelectedCaptions(ArrayList<Uri> selectedIds) {
		return mCursorHelper == null ? null : mCursorHelper.getMediaCaptions(selectedIds);
	}
	
	public ArrayList<String> getCaptions(String[] id){
		return null;
	}
	
	/**
	 * Carried in Message.obj to wokerThreadHandler; only position, rotation and uri are read
	 * there.
	 */
	public static class ThumbPicMessage {

		public int kind;
		public int rotation;
		public int height;
		public int width;
		public String uri;
		public int position;

		/**
		 * Two messages are equal when they are the same instance or have equal uri strings; the
		 * other fields are ignored.
		 */
		@Override
		public boolean equals(Object object) {
			boolean isEqual = false;
			if(Logger.isLoggable(TAG, Log.DEBUG)){
				Logger.i(TAG, new Object[]{"ThumbPicMessage()::equals()"});
			}
			if( object instanceof ThumbPicMessage)
			{
				if(object == this)
					isEqual = true;
				else if(uri.equals( ((ThumbPicMessage)object).uri))
					isEqual = true;
			}
			if(Logger.isLoggable(TAG, Log.DEBUG)){
				Logger.i(TAG, new Object[]{"ThumbPicMessage()::equals()::", isEqual});
			}
			return isEqual;
		}
	}
	
	/**
	 * Returns without work if the message carries no ThumbPicMessage or if the handler, cache or
	 * context is gone, as after cleanAdapter. Resolution depends only on orientation here, not on
	 * scroll state.
	 */
	public void wokerThreadHandler(Message msg)
	{
		ThumbPicMessage thumbPicMessage = null;
		
		if(msg!= null){
			thumbPicMessage = (ThumbPicMessage) msg.obj;
		}
		
		if (mActivityHandler == null || thumbPicMessage == null || mBitmapCache == null || mContext == null)
			return;

		BitmapRequest bitmapRequest = null;
		bitmapRequest = SimpleBitmapRequest.obtain(thumbPicMessage.position, Uri.parse(thumbPicMessage.uri), null,
				-1, 
				0, null, null, null, mBitmapRequester,
				(mOrientation == Configuration.ORIENTATION_PORTRAIT ) ?
						BitmapRequest.Resolution.LOW_RES :
							BitmapRequest.Resolution.AUTO_UPDATE,
							BitmapRequest.Type.MEDIASTORE_DB,false, thumbPicMessage.rotation);
		
		Bitmap bm = mBitmapCache.getBitmap(bitmapRequest);
		
		if (bm != null) {
			Message myMsg = Message.obtain();
			// Converts the cursor position to an adapter position: cursor position 3 with 2 fixed
			// rows gives arg1 5.
			myMsg.arg1 = thumbPicMessage.position + getFixedRowCount();
			myMsg.what = GlobalConfig.REFRESH_WIDGET;
			// Drops any pending refresh so that a burst of loaded thumbnails produces a single
			// refresh 50 ms after the last one.
			mActivityHandler.removeMessages(myMsg.what);
			mActivityHandler.sendMessageDelayed(myMsg, 50);
		}
	}
	
	/**
	 * Returns mCursorFilter when set; otherwise builds a CursorFilter over the current helper and
	 * the given callback.
	 */
	public Filter getFilter(IFilterChangeCallback activityCallback) {
		if(mCursorFilter == null){
			return new CursorFilter(mCursorHelper, activityCallback);
		}
		else
			return mCursorFilter;
	}
	
	/**
	 * No-op hook for subclasses that keep a section indexer over the cursor.
	 */
	public void updateIndexer(Cursor cursor){}
}
