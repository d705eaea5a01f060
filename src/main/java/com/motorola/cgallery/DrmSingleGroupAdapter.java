/*
 * Grid adapter for a single group of protected items that shows a protected-content placeholder
 * for each cell instead of a decoded image. getView recycles cells through a ViewHolder stored as
 * the row tag, sets the video badge from the helper's MIME type and sizes the cell from the
 * current grid spec in portrait. It then calls fill_data_from_cursor, which fills in the image
 * and, only when a title view is supplied, a formatted date.
 */
package com.motorola.cgallery;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

class DrmSingleGroupAdapter extends SingleGroupAdapter {
	private static final String TAG = BGUtils.getCGTag("DrmSgleGpAdpr");

	public DrmSingleGroupAdapter(SingleGroup context, BitmapRequester bitmapRequester, Handler handler, 
			TimeLineCursorHelper cursorHelper, int orientation, SharedPreferences gridSpecSharedPrefs) {        
		super(context, bitmapRequester, handler, cursorHelper, orientation, gridSpecSharedPrefs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = null;		
		ViewHolder holder = null;

		// A new cell is inflated and its child views cached in a ViewHolder on the row tag; a
		// recycled cell reuses the holder, so every per-position setting below must be reset on
		// each call.
		if (convertView == null) {
			row = View.inflate(mContext, R.layout.singlegroup_card, null);
			holder = new ViewHolder();
			holder.single_image = (ImageView)row.findViewById(R.id.single_image);
			
			// Mark the video as playable
			holder.video_icon = (ImageView)row.findViewById(R.id.video_play_icon);
			holder.nwIcon = (ImageView)row.findViewById(R.id.network_icon);
			holder.checkbox = (ImageView)row.findViewById(R.id.checkbox);
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}
		holder.checkbox.setVisibility(View.INVISIBLE);
		int mimetype = mCursorHelper.getMimeTypeIntFromCursor(position);
		if(GlobalConfig.MIME_TYPE_VIDEO == mimetype) {
			holder.video_icon.setVisibility(View.VISIBLE);
			holder.single_image.setImageResource(R.drawable.empty_video_small);	
		} else {
			holder.video_icon.setVisibility(View.GONE);
		}
		holder.checkbox.setVisibility(View.INVISIBLE);
		// Clears any tag left on the image view from the position the recycled cell showed before.
		holder.single_image.setTag(null);
		// The minimum cell size from the grid spec is applied only in portrait and only when a
		// spec is loaded.
		if (mCurrentSpec != null && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			holder.single_image.setMinimumWidth(mCurrentSpec.mCellWidth);
			holder.single_image.setMinimumHeight(mCurrentSpec.mCellHeight);
		}                   

		// Records the id of the touched view and returns false, so the touch is not consumed and
		// still reaches the normal click handling.
		holder.single_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				event.getAction();
				mViewIdTouched = v.getId();
				return false;
			}
		});
		// Passes null for the title and location views, so the date branch in
		// fill_data_from_cursor is skipped for grid cells.
		fill_data_from_cursor(position, holder.single_image, null, null);
		return row;
	}

	@Override
	public void fill_data_from_cursor(int cursor_position, ImageView context_image, TextView title_text, TextView loc_name) {
		// The image is cleared before it is set, so a recycled view does not keep the bitmap of
		// its earlier position.
		context_image.setImageBitmap(null);

		//Date field
		if(title_text != null) {
			// The modified date from the helper is multiplied by 1000 before formatting; for
			// example 1,300 becomes 1,300,000.
			String titleText = DateFormat.format(mContext.getResources().getString(R.string.date_string_pattern_day), mCursorHelper.getDateModifiedFromCursor(cursor_position)*1000).toString();
			title_text.setText(titleText);
		}
		// Every cell gets the same protected-content bitmap, fetched through the bitmap cache's
		// default-bitmap lookup.
		context_image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.ic_protected_content));
	}
}
