/*
 * Binds each folder row of the cursor helper's data to a folder card view in an adapter derived
 * from StackGroupAdapter. getView inflates the stackgroup_card layout once per recycled view and
 * keeps its child views in a ViewHolder stored as the view's tag. fill_data_from_cursor then sets
 * the title from the helper's getData and hands the image and counter views to the inherited
 * fill_stack_image_count. It picks a folder frame drawable depending on which frame view the
 * inflated layout contains. getIntentForLaunchDetailView packs the folder type, id and title of a
 * position into an Intent for the detail view.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

public class FolderAdapter extends StackGroupAdapter {

    public FolderAdapter(Context context, BitmapRequester bitmapRequester, CursorHelper cursorHelper, Handler activityHandler,
            SharedPreferences prefs) {
        super(context, bitmapRequester, cursorHelper, activityHandler, prefs);
    }

    /**
     * Holds the child views found once by findViewById, so that a recycled convertView can be
     * rebound from its tag without searching the view tree again.
     */
    public static class ViewHolder {
        public ImageView group_image;

        public TextView titleText;

        public TextView stackCount;

        public ImageView groupImageFrame;

        public ImageView imageFrame;

        public LinearLayout layout;

        public ImageView folderIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        final ViewHolder holder;

        // A null convertView means nothing can be recycled, so the card is inflated and its holder
        // is built and attached with setTag; the else branch relies on every view passed back in
        // having been created here.
        if (convertView == null) {
            v = View.inflate(mContext, R.layout.stackgroup_card, null);
            holder = new ViewHolder();
            holder.group_image = (ImageView) v.findViewById(R.id.group_imageF);
            holder.folderIcon = (ImageView) v.findViewById(R.id.group_network_icon);
            holder.titleText = (TextView) v.findViewById(R.id.group_title_text);
            holder.stackCount = (TextView) v.findViewById(R.id.stackview_image_bottom_text1);
            holder.groupImageFrame = (ImageView) v.findViewById(R.id.group_image_frame);
            holder.imageFrame = (ImageView) v.findViewById(R.id.group_frame);
            holder.layout = (LinearLayout) v.findViewById(R.id.group_panel);
            v.setTag(holder);
        } else {
            v = convertView;
            // The tag is always a ViewHolder because this adapter set it when the view was first
            // inflated.
            holder = (ViewHolder) v.getTag();
        }

        fill_data_from_cursor(position, holder.group_image, holder.titleText, holder.stackCount, holder.folderIcon, holder.groupImageFrame,
                holder.imageFrame, holder.layout);

        return v;
    }

    private void fill_data_from_cursor(int cursor_position, ImageView imageView, TextView textView, TextView textView_stack_counter,
            ImageView networkIcon, ImageView groupImageFrame, ImageView imageFrame, LinearLayout layout) {
        // fill from cursor

        fill_stack_title(textView, cursor_position);
        fill_stack_image_count(imageView, textView_stack_counter, cursor_position);

        // findViewById returns null when the inflated layout lacks that id, so only one frame
        // style is applied: grid frame first, stream frame otherwise. If neither view exists, no
        // frame is set.
        if (groupImageFrame != null) {
            setGroupImageFrameFromCount(groupImageFrame);
        } else if (imageFrame != null){
             setImageFrameFromCount(imageFrame, imageView, layout);
        }

    }

    @Override
    public int getFixedRowCount() {
        return 0;
    }

    private void fill_stack_title(TextView textView, int cursor_position) {
        textView.setText(mCursorHelper.getData(cursor_position));
    }

    @Override
    public Intent getIntentForLaunchDetailView(int cursor_position) {
        // The extras carry the folder type constant, the helper's id for the position and its
        // display text as the title; getId and getData return null for a position past the end of
        // the cursor.
        Intent intent = new Intent();
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_FOLDER);
        intent.putExtra("ID", mCursorHelper.getId(cursor_position));
        String sName = mCursorHelper.getData(cursor_position);
        intent.putExtra("TITLE", sName);

        return intent;
    }

    protected void setGroupImageFrameFromCount(ImageView groupImageFrame) {
        groupImageFrame.setImageResource(R.drawable.folder_gridview);
    }

    protected void setImageFrameFromCount(ImageView imageFrame, ImageView imageView, LinearLayout layout) {
        imageFrame.setImageResource(R.drawable.folder_streamview);
        // The stream frame is drawn as a separate view, so the image and the panel are raised
        // above it after the frame is set; without this the frame could cover them.
        imageView.bringToFront();
        if(layout != null) {
            layout.bringToFront();
        }
    }
}
