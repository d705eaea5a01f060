/*
 * Stand-in for the platform's com.motorola.android.widget.MotoFlowView (a 3-D "cover flow" renderer):
 * a horizontal scroller that lays out its adapter's items in a row at the main item size. The item
 * nearest the middle is the main item; a tap centres an item and reports a click, a long press is
 * reported to the long-press listener (or the long-click one when none is set), and scrolling
 * reports the centred index and the scroll state (0 idle, 1 touch scroll). The flow path, depth
 * effect, live main item and alignment axis only shape the 3-D look, so they are just kept here.
 * An adapter swap with a transition set fades the row in over the transition's duration.
 */
package com.motorola.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.motorola.ui3d.Vector3D;

public class MotoFlowView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnItemLongPressListener {
        void onItemLongPress(int position);
    }

    public interface OnItemCenteredListener {
        void onItemCentered(int position);
    }

    public interface OnScrollListener {
        void onScroll(MotoFlowView view, int position);

        void onScrollStateChanged(MotoFlowView view, int scrollState);
    }

    public interface AdapterTransitionListener {
        void onTransitionStart();

        void onTransitionEnd();
    }

    /** The shape items follow in the 3-D view (0 row, 1 tumbler, 3 stacked row). */
    public static final class FlowPath {
        final int mType;

        FlowPath(int type) {
            mType = type;
        }
    }

    /** An animated adapter swap. */
    public static final class Transition {
        final int mDuration;

        public Transition(int durationMs) {
            mDuration = durationMs;
        }
    }

    private final LinearLayout mRow;
    private MotoFlowListAdapter mAdapter;
    private int mMainItemIndex = -1;
    private int mMainItemWidth;
    private int mMainItemHeight;
    private int mMainItemOffsetX;
    private int mMainItemOffsetY;
    private float mItemSpacing;
    private int mDepthEffect;
    private boolean mMainItemLive;
    private Vector3D mAlignmentAxis = Vector3D.AXIS_NONE;
    private FlowPath mFlowPath;
    private Transition mTransition;
    private int mScrollState;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnItemLongPressListener mOnItemLongPressListener;
    private OnItemCenteredListener mOnItemCenteredListener;
    private OnScrollListener mOnScrollListener;
    private AdapterTransitionListener mAdapterTransitionListener;

    public MotoFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        mRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setFillViewport(true);
    }

    public static FlowPath createFlowPath(int type, int width, int height) {
        return new FlowPath(type);
    }

    public void setAdapter(MotoFlowListAdapter adapter, int mainItemIndex, int count) {
        // count is the adapter's current count, which the view reads itself.
        setAdapter(adapter, mainItemIndex);
    }

    public void setAdapter(MotoFlowListAdapter adapter, int mainItemIndex) {
        final AdapterTransitionListener listener = mAdapterTransitionListener;
        if (mTransition != null && listener != null) {
            listener.onTransitionStart();
        }
        if (mAdapter != null) {
            mAdapter.mView = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mView = this;
        }
        mMainItemIndex = mainItemIndex;
        mRow.removeAllViews();
        refresh(-1, -1);
        centreOn(mainItemIndex);
        post(new Runnable() {
            public void run() {
                if (mOnItemCenteredListener != null && mMainItemIndex >= 0
                        && mMainItemIndex < mRow.getChildCount()) {
                    mOnItemCenteredListener.onItemCentered(mMainItemIndex);
                }
            }
        });
        if (mTransition != null && listener != null) {
            mRow.setAlpha(0f);
            mRow.animate().alpha(1f).setDuration(mTransition.mDuration).withEndAction(new Runnable() {
                public void run() {
                    listener.onTransitionEnd();
                }
            });
        }
    }

    public MotoFlowListAdapter getAdapter() {
        return mAdapter;
    }

    /** Rebuilds the item views in [first, last], or all of them when first is -1 or the count changed. */
    void refresh(int first, int last) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (first < 0 || count != mRow.getChildCount()) {
            View[] old = new View[mRow.getChildCount()];
            for (int i = 0; i < old.length; i++) {
                old[i] = mRow.getChildAt(i);
            }
            mRow.removeAllViews();
            for (int i = 0; i < count; i++) {
                mRow.addView(itemView(i, i < old.length ? old[i] : null));
            }
        } else {
            for (int i = Math.max(first, 0); i <= last && i < count; i++) {
                View old = mRow.getChildAt(i);
                mRow.removeViewAt(i);
                mRow.addView(itemView(i, old), i);
            }
        }
    }

    private View itemView(final int position, View convertView) {
        if (!mAdapter.mCasting) {
            convertView = null;
        }
        View v = mAdapter.getView(position, convertView);
        if (v == null) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(mAdapter.getImage(position));
            v = image;
        }
        int margin = (int) (mItemSpacing / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                mMainItemWidth > 0 ? mMainItemWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                mMainItemHeight > 0 ? mMainItemHeight : ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, 0, margin, 0);
        v.setLayoutParams(lp);
        v.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                setMainItemIndex(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (mOnItemLongPressListener != null) {
                    mOnItemLongPressListener.onItemLongPress(position);
                } else if (mOnItemLongClickListener != null) {
                    mOnItemLongClickListener.onItemLongClick(position);
                }
                return true;
            }
        });
        return v;
    }

    /** Scrolls the item to the middle once the row is laid out. */
    private void centreOn(final int position) {
        post(new Runnable() {
            public void run() {
                View child = position >= 0 ? mRow.getChildAt(position) : null;
                if (child != null) {
                    scrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int centre = l + getWidth() / 2;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            View child = mRow.getChildAt(i);
            if (centre < child.getRight() || i == mRow.getChildCount() - 1) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(this, i);
                }
                if (i != mMainItemIndex) {
                    mMainItemIndex = i;
                    if (mOnItemCenteredListener != null) {
                        mOnItemCenteredListener.onItemCentered(i);
                    }
                }
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            setScrollState(1);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScrollState(0);
        }
        return super.onTouchEvent(ev);
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    /** Drops the item views; the next refresh or adapter rebuilds them. */
    public void cleanupList() {
        mRow.removeAllViews();
    }

    /** Nothing renders between frames here, so pausing has nothing to stop. */
    public void onPause() {
    }

    public void onResume() {
        refresh(-1, -1);
    }

    /** Makes the item at position the main item and centres it. */
    public void setMainItemIndex(int position) {
        mMainItemIndex = position;
        centreOn(position);
    }

    public int getMainItemIndex() {
        return mMainItemIndex;
    }

    public void setMainItemSize(int width, int height) {
        mMainItemWidth = width;
        mMainItemHeight = height;
        refresh(-1, -1);
    }

    public int getMainItemWidth() {
        return mMainItemWidth;
    }

    public int getMainItemHeight() {
        return mMainItemHeight;
    }

    public void setMainItemOffset(int x, int y) {
        mMainItemOffsetX = x;
        mMainItemOffsetY = y;
        mRow.setTranslationX(x);
        mRow.setTranslationY(y);
    }

    public int getMainItemOffsetX() {
        return mMainItemOffsetX;
    }

    public int getMainItemOffsetY() {
        return mMainItemOffsetY;
    }

    public void setItemSpacing(float spacing) {
        mItemSpacing = spacing;
        refresh(-1, -1);
    }

    public float getItemSpacing() {
        return mItemSpacing;
    }

    public void setDepthEffect(int depthEffect) {
        mDepthEffect = depthEffect;
    }

    public int getDepthEffect() {
        return mDepthEffect;
    }

    public void setIsMainItemLive(boolean live) {
        mMainItemLive = live;
    }

    public boolean isMainItemLive() {
        return mMainItemLive;
    }

    public void setAlignmentAxis(Vector3D axis) {
        mAlignmentAxis = axis;
    }

    public Vector3D getAlignmentAxis() {
        return mAlignmentAxis;
    }

    public void setFlowPath(FlowPath path) {
        mFlowPath = path;
    }

    public void allowFastScroll(boolean allow) {
        setSmoothScrollingEnabled(!allow);
    }

    public void setTransition(Transition transition) {
        mTransition = transition;
    }

    public void setAdapterTransitionListener(AdapterTransitionListener listener) {
        mAdapterTransitionListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemLongPressListener(OnItemLongPressListener listener) {
        mOnItemLongPressListener = listener;
    }

    public OnItemLongPressListener getOnItemLongPressListener() {
        return mOnItemLongPressListener;
    }

    public void setOnItemCenteredListener(OnItemCenteredListener listener) {
        mOnItemCenteredListener = listener;
    }

    public OnItemCenteredListener getOnItemCenteredListener() {
        return mOnItemCenteredListener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }
}
