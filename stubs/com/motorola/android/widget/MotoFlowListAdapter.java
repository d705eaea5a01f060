/*
 * Stand-in for the platform's com.motorola.android.widget.MotoFlowListAdapter: the item source of a
 * MotoFlowView. An item is shown from getView, or from getImage when getView gives no view.
 * notifyDataSetChanged asks the attached view to rebuild the items in [first, last], or all of
 * them when first is -1.
 */
package com.motorola.android.widget;

import android.graphics.Bitmap;
import android.view.View;

public abstract class MotoFlowListAdapter {
    MotoFlowView mView;
    boolean mCasting = true;

    public abstract int getCount();

    public abstract Bitmap getImage(int position);

    public abstract View getView(int position, View convertView);

    /** Casting lets the view reuse item views of the same kind; off, every item gets a new view. */
    public void enableCasting(boolean enable) {
        mCasting = enable;
    }

    public void notifyDataSetChanged(int first, int last, int newCount) {
        if (mView != null) {
            mView.refresh(first, last);
        }
    }
}
