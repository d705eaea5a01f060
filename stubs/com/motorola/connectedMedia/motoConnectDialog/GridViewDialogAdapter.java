/*
 * Stand-in for the connected-media dialog library's flyout grid adapter: one item layout per
 * resource, its icon in the image view and its title in the text view.
 */
package com.motorola.connectedMedia.motoConnectDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GridViewDialogAdapter extends BaseAdapter {
    public static class GridViewDialogItemElements {
        final int mImageId;
        final int mTextId;
        final int mLayout;

        public GridViewDialogItemElements(int imageId, int textId, int layout) {
            mImageId = imageId;
            mTextId = textId;
            mLayout = layout;
        }
    }

    public static class GridViewDialogResource {
        final String mTitle;
        final int mIcon;

        public GridViewDialogResource(String title, int icon) {
            mTitle = title;
            mIcon = icon;
        }
    }

    private final Context mContext;
    private final GridViewDialogItemElements mElements;
    private final List<GridViewDialogResource> mItems;

    GridViewDialogAdapter(Context context, GridViewDialogItemElements elements,
            List<GridViewDialogResource> items) {
        mContext = context;
        mElements = elements;
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(mElements.mLayout, parent, false);
        ((ImageView) v.findViewById(mElements.mImageId)).setImageResource(mItems.get(position).mIcon);
        ((TextView) v.findViewById(mElements.mTextId)).setText(mItems.get(position).mTitle);
        return v;
    }
}
