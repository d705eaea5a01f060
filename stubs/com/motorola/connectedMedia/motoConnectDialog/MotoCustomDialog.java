/*
 * Stand-in for the connected-media dialog library's bubble dialog: a Dialog shown next to an
 * anchor view (below it, left edges aligned), with the layout elements of its flyout variant.
 */
package com.motorola.connectedMedia.motoConnectDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class MotoCustomDialog extends Dialog {
    public static class CustomDialogLayoutElements {
        final int mLayout;
        final int mGridId;
        final int mArrowId;

        public CustomDialogLayoutElements(int layout, int gridId, int arrowId) {
            mLayout = layout;
            mGridId = gridId;
            mArrowId = arrowId;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private View mAnchor;

    public MotoCustomDialog(Context context, int style) {
        super(context, style);
    }

    public void setAnchor(View anchor) {
        mAnchor = anchor;
    }

    @Override
    public void show() {
        if (mAnchor != null && getWindow() != null) {
            int[] xy = new int[2];
            mAnchor.getLocationOnScreen(xy);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = xy[0];
            lp.y = xy[1] + mAnchor.getHeight();
            getWindow().setAttributes(lp);
        }
        super.show();
    }
}
