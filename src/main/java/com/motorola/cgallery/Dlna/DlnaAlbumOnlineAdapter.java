/*
 * Fills one row of the DLNA online album list, as a variant of the base online adapter. For each
 * row, fill_data_from_cursor runs three steps: it picks a placeholder picture by object type, sets
 * the title, then sets a caption and a frame from the item count and the creation date. The row
 * position is the only input. Every value is read from the shared cursor helper cast to
 * DlnaStackOnlineCursorHelper, so the helper held by the base class must be of that type or the
 * cast throws ClassCastException.
 */
package com.motorola.cgallery.Dlna;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.cgallery.AlbumOnlineAdapter;
import com.motorola.cgallery.CursorHelper;
import com.motorola.cgallery.StackGroupOnline;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DlnaAlbumOnlineAdapter extends AlbumOnlineAdapter
{
    private static final String TAG = BGUtils.getCGTag("DlnaAlbmOnlnAdptr");
    
    public DlnaAlbumOnlineAdapter(StackGroupOnline context, Handler handler, BitmapRequester bitmapCache, 
                CursorHelper ch, SharedPreferences prefs)
    {
        super(context, handler, bitmapCache, ch, prefs);
    }
       
    @Override
    protected void fill_data_from_cursor(int cursor_position, ImageView imageView,
            ImageView groupImageFrame, ImageView imageFrame, ImageView cloud,
            TextView text, TextView stackCount)
    {
        // The URI and provider arguments are passed as null because this class's fill_stack_image
        // reads type and protocol info itself from the cursor by position and ignores them.
        fill_stack_image(imageView, cursor_position, null, null, null, null);
        fill_stack_title(text, cursor_position);
        fill_stack_image_count(imageView, groupImageFrame, imageFrame, stackCount, cursor_position);
    }
    
    @Override
    protected void fill_stack_image(ImageView imageView, int position, Uri uri, String provider, String providerId,
            String localMediaId)
    {
        // default image by object type: 3 video, 1 image, 0 unknown (decided by protocol info)
        int tObjType = ((DlnaStackOnlineCursorHelper) mCursorHelper).getMimeTypeIntFromCursor(position);
        // The protocol info string is consulted only when the type is 0. For example, a type 0 row
        // whose info contains "Video" matches after lower-casing and gets the small video
        // placeholder.
        String tPInfo = ((DlnaStackOnlineCursorHelper) mCursorHelper).getObjPInfoFromCursor(position);
        
        if (tObjType == DlnaUtil.VIDEO) {
            imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_video_small));
        } else if (tObjType == DlnaUtil.IMAGE) {
            imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo));
        } else if (tObjType == 0){
            if (tPInfo != null && tPInfo.toLowerCase().contains("image")) {
                imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_photo));
            } else if (tPInfo != null && tPInfo.toLowerCase().contains("video")) {
                imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_video_small));
            } else {
                imageView.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(mContext.getResources(), R.drawable.empty_other));
            }
        }
    }
  
    /**
     * Decides what stackCount shows, in this order: the parsed creation date if it is non-zero,
     * then the raw date text unless it is empty or "0", then the item count. The count text set first is
     * overwritten whenever a date applies.
     */
    @Override
    protected void fill_stack_image_count(ImageView imageView,
                ImageView groupImageFrame, ImageView imageFrame, TextView stackCount, int position)
    {
        long createdDate = 0;
        // The count drives both the caption fallback and, at the end, which stacked frame is
        // drawn.
        int count = ((DlnaStackOnlineCursorHelper) mCursorHelper).getNumOfItemsFromCursor(position);
        if (count > 0) {
            Resources res = mContext.getResources();
            stackCount.setText(res.getString((count==1)?R.string.count_item:R.string.count_items, count));
            stackCount.setVisibility(View.VISIBLE);     
        } else {
            stackCount.setVisibility(View.GONE); 
        }
       
        String tcreatedDate = ((DlnaStackOnlineCursorHelper) mCursorHelper).getCreationDate(position);
        
        if (tcreatedDate != null && !("".equals(tcreatedDate))) {
            try {
                // A value that is not a whole number, such as "Jan 2010", throws here and leaves
                // createdDate at 0, so the raw-text branch below shows the text unchanged.
                createdDate = Long.parseLong(tcreatedDate.trim());
            } catch (NumberFormatException e) {
                // nothing to do
        }
        }
        if (stackCount != null) {
            if (createdDate != 0) {
                Long longDateModified = new Long(createdDate);
                // The parsed number is taken as milliseconds since the epoch and formatted with
                // the pattern held in the MMMdd_yyyy string resource.
                Date dateCr = new Date(longDateModified.longValue());
                SimpleDateFormat sdf = new SimpleDateFormat(mContext.getResources().getString(
                        R.string.MMMdd_yyyy));
                stackCount.setText(sdf.format(dateCr));
                stackCount.setVisibility(View.VISIBLE);
            } else if (tcreatedDate != null && !"".equals(tcreatedDate) && !"0".equals(tcreatedDate)) {
                stackCount.setText(tcreatedDate);
                stackCount.setVisibility(View.VISIBLE);
            } else {
                if (count > 0) { 
                    Resources res = mContext.getResources();
                    stackCount.setText(res.getString((count==1)?R.string.count_item:R.string.count_items, count));
                    stackCount.setVisibility(View.VISIBLE);     
                } else {
                    stackCount.setVisibility(View.GONE);                    
                }
            }
        }
        
        // When both frames are given, the group frame is used and imageFrame is left untouched.
        if (groupImageFrame != null) {
            setGroupImageFrameFromCount(groupImageFrame,count);
        } else if (imageFrame != null) {
            setImageFrameFromCount(imageFrame,count);
        }
    }
}
