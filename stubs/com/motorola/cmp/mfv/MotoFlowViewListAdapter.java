/*
 * Stand-in for the platform's com.motorola.cmp.mfv.MotoFlowViewListAdapter: shows an
 * android.widget.Adapter in a MotoFlowView. Items are the adapter's views, and a change the adapter
 * reports to its observers rebuilds the flow view's items.
 */
package com.motorola.cmp.mfv;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;

import com.motorola.android.widget.MotoFlowListAdapter;

public class MotoFlowViewListAdapter extends MotoFlowListAdapter {
    private final Adapter mAdapter;

    public MotoFlowViewListAdapter(Context context, Adapter adapter) {
        mAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged(-1, -1, -1);
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged(-1, -1, -1);
            }
        });
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    /** The adapter's views carry the images, so there is no separate bitmap. */
    @Override
    public Bitmap getImage(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView) {
        return mAdapter.getView(position, convertView, null);
    }
}
