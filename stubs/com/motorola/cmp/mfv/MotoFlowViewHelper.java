/*
 * Stand-in for the platform's com.motorola.cmp.mfv.MotoFlowViewHelper: drives a screen's
 * MotoFlowView, showing an android.widget.Adapter through MotoFlowViewListAdapter and setting the
 * listeners the screen gave it.
 */
package com.motorola.cmp.mfv;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;

import com.motorola.android.widget.MotoFlowListAdapter;
import com.motorola.android.widget.MotoFlowView;

public class MotoFlowViewHelper {
    private MotoFlowView mView;
    private MotoFlowView.OnItemClickListener mClickListener;
    private MotoFlowView.OnItemLongClickListener mLongClickListener;
    private MotoFlowView.OnItemCenteredListener mCenteredListener;
    private MotoFlowView.OnItemLongPressListener mLongPressListener;
    private MotoFlowView.OnScrollListener mScrollListener;
    private View.OnCreateContextMenuListener mContextMenuListener;

    public void init(MotoFlowView view) {
        mView = view;
    }

    public void initAdapter(Activity host, Adapter adapter, int selected) {
        mView.setAdapter(adapter == null ? null : new MotoFlowViewListAdapter(host, adapter), selected);
    }

    public void setNewAdapter(Activity host, Adapter adapter, int selected) {
        initAdapter(host, adapter, selected);
    }

    public void setBlankAdapter(Activity host, Adapter adapter, int selected) {
        initAdapter(host, adapter, selected);
    }

    public void initListeners(MotoFlowView.OnItemClickListener click,
            MotoFlowView.OnItemLongClickListener longClick, MotoFlowView.OnItemCenteredListener centered,
            MotoFlowView.OnItemLongPressListener longPress, MotoFlowView.OnScrollListener scroll,
            View.OnCreateContextMenuListener contextMenu) {
        mClickListener = click;
        mLongClickListener = longClick;
        mCenteredListener = centered;
        mLongPressListener = longPress;
        mScrollListener = scroll;
        mContextMenuListener = contextMenu;
    }

    public void setListeners() {
        mView.setOnItemClickListener(mClickListener);
        mView.setOnItemLongClickListener(mLongClickListener);
        mView.setOnItemCenteredListener(mCenteredListener);
        mView.setOnItemLongPressListener(mLongPressListener);
        mView.setOnScrollListener(mScrollListener);
        mView.setOnCreateContextMenuListener(mContextMenuListener);
    }

    public void resetMotoFlowViewListener() {
        mView.setOnItemClickListener(null);
        mView.setOnItemLongClickListener(null);
        mView.setOnItemCenteredListener(null);
        mView.setOnItemLongPressListener(null);
        mView.setOnScrollListener(null);
        mView.setOnCreateContextMenuListener(null);
    }

    public void resetMotoFlowViewAdapter() {
        mView.setAdapter(null, -1);
    }

    public void setFlowPath(int type) {
        mView.setFlowPath(MotoFlowView.createFlowPath(type, mView.getWidth(), mView.getHeight()));
    }

    public void notifyDataSetChangedMotoFlowView() {
        notifyDataSetChangedMotoFlowView(-1, -1);
    }

    public void notifyDataSetChangedMotoFlowView(int first, int last) {
        MotoFlowListAdapter adapter = mView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged(first, last, -1);
        }
    }

    public int getMainItemIndex() {
        return mView.getMainItemIndex();
    }

    public int getAdapterCount() {
        MotoFlowListAdapter adapter = mView.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    public boolean showContextMenu() {
        return mView.showContextMenu();
    }

    public void setVisibility(int visibility) {
        mView.setVisibility(visibility);
    }

    public void onPause() {
        mView.onPause();
    }

    /**
     * Resumes the view. With setContent false the view keeps what it shows now (the tumbler's
     * items); otherwise this screen's listeners are set again and the selected item is centred.
     */
    public void onResume(Activity host, int selected, boolean setContent) {
        mView.onResume();
        if (setContent) {
            setListeners();
            scrollToPosition(selected);
        }
    }

    public void scrollToPosition(int position) {
        mView.setMainItemIndex(position);
    }

    public void onDestroy() {
        mView.cleanupList();
    }
}
