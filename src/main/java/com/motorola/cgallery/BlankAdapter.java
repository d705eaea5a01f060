/*
 * Adapter that always reports one item and shows the blank tumbler layout for it, reusing the
 * recycled view whenever one is given. It carries no data: getItem returns null, getItemId returns
 * 0, getTitle returns an empty string and getImage throws.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.motorola.motgallery.R;

public class BlankAdapter extends BaseAdapter {
    LayoutInflater mInflater;

    BlankAdapter(Context context) {
	mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
	// Always exactly one row, so the blank view appears once.
	return 1;
    }

    public Bitmap getImage(int i) {
	// There is never an image to supply, so any call fails at once.
	throw new UnsupportedOperationException();
    }

    /**
     * Two-argument form with the same behaviour as the Adapter getView below, for callers without
     * a parent view.
     */
    public View getView(int position, View convertView) {
	View view;
        if (convertView != null) {
            view = convertView;
        } else {
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            view = mInflater.inflate(R.layout.tumbler_blank_view, null);
        }
        return view;
    }

    public String getTitle(int i) {
	return "";
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = mInflater.inflate(R.layout.tumbler_blank_view, null);
        }
        return view;
    }
}
