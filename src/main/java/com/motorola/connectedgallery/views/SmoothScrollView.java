package com.motorola.connectedgallery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

/**
 * Wrapper around Horizontal scroll view which provides API to programatically
 * scroll the view and also be notified once its finished scrolling.
 */
public class SmoothScrollView extends HorizontalScrollView {

    private String TAG = "SmoothScrollView";

    private OnSmoothScrollCompleteListener mSmoothScrollCompleteListener = null;
    private int mScrollDestX = 0;
    private boolean mIsSmoothScrolling = false;
    
    
    public SmoothScrollView(Context context) {
        super(context);
    }
    
    public SmoothScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SmoothScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public interface OnSmoothScrollCompleteListener {
        
        /**
         * Callback when smooth scroll to is complete
         */
        void onSmoothScrollComplete();
        
    }
    
    /**
     * Sets the smooth scroll complete listener
     * @param list
     */
    public void setOnSmoothScrollCompleteListener(OnSmoothScrollCompleteListener list) {
        mSmoothScrollCompleteListener = list;
    }
    
    
    /**
     * Completion fires once, when the horizontal position equals the stored destination. The flag
     * is cleared before the callback, so later scroll events for the same x do not notify again.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // listen to scroll callback so that we can notify smooth scroll completion only when the actual scrolling
        // gets completed and not just scrolling initiated.
        
        if (mIsSmoothScrolling && mScrollDestX == l) {
            mIsSmoothScrolling = false;
            if (mSmoothScrollCompleteListener != null) {
                mSmoothScrollCompleteListener.onSmoothScrollComplete();
            }
        }
    }
    
    
    /**
     * Returning false means this view never consumes key events for scrolling.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        return false; // Disabling arrow keys..
    }
    
    
    /**
     * Smoothly scroll to x position and listen to callback if set
     * @param x
     * @param y
     */
    public void smoothScrollToWithListener(int x, int y) {
        // The scroll stops at the end of the range, so an x past it waits for that end. Already at
        // x means no scroll event will arrive, so the listener is told right away instead.
        x = clampScrollX(x);
        if (getScrollX() != x) {
            mIsSmoothScrolling = true;
            mScrollDestX = x;
            smoothScrollTo(x, y);
        } else if (mSmoothScrollCompleteListener != null){
            mSmoothScrollCompleteListener.onSmoothScrollComplete();
        }
        
    }
    
    
    /**
     * Smoothly scroll by dx and dy and listen to callback if set
     * @param dx
     * @param dy
     */
    public void smoothScrollByWithListener(int dx, int dy) {
        // A dx that moves nothing (zero, or toward the end the view is at) starts no scroll and
        // gives no callback. The target is taken from the current position and kept in the range:
        // at 300 with dx 120, completion waits for x == 420, or for the end of the range before it.
        int destX = clampScrollX(getScrollX() + dx);
        if (destX != getScrollX()) {
            mIsSmoothScrolling = true;
            mScrollDestX = destX;
            smoothScrollBy(dx, dy);
        }
    }
    
    
    /**
     * The x a scroll toward x ends at: 0 at the left, the child's overhang past the view at the
     * right.
     */
    private int clampScrollX(int x) {
        int maxX = (getChildCount() == 0) ? 0 : Math.max(0,
                getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
        return Math.max(0, Math.min(x, maxX));
    }
    
    
}
