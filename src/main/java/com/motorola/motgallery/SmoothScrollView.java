package com.motorola.motgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll view that tells a listener when a smooth scroll it started reaches its target.
 */
public class SmoothScrollView extends HorizontalScrollView{

	public void setOnSmoothScrollCompleteListener(
			OnSmoothScrollCompleteListener mSmoothScrollCompleteListener) {
		this.mSmoothScrollCompleteListener = mSmoothScrollCompleteListener;
	}

    private OnSmoothScrollCompleteListener mSmoothScrollCompleteListener = null;
    private int mScrollDestX = 0;
    private boolean mIsSmoothScrolling = false;

	public SmoothScrollView(Context context){
		super(context);
	}
	
	 public SmoothScrollView(Context context, AttributeSet attrs) {
		 super(context, attrs);
	 }

	 public SmoothScrollView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
	 }
	 
	 @Override
	 protected void onScrollChanged(final int horizontalOrigin, final int verticalOrigin,
			 final int oldHorizontalOffset, final int oldVerticalOffset) {
		 
        super.onScrollChanged(horizontalOrigin, verticalOrigin, oldHorizontalOffset, oldVerticalOffset);
        // Completion means reaching the exact target x. If the scroll stops short of it, the
        // listener is not called and the flag stays set.
        if (mIsSmoothScrolling && mScrollDestX == horizontalOrigin) {
            mIsSmoothScrolling = false;
            if (null != mSmoothScrollCompleteListener) {
                mSmoothScrollCompleteListener.onSmoothScrollComplete();
            }
            smoothScrollBy(0, 0); // the scroller can round onto the target before it ends: stop it here
		 }
	 }

	// ignore key events so right/left keys don't scroll this view
    @Override
    public boolean executeKeyEvent (KeyEvent event)
    {
    	return false;
    }
	
	public interface OnSmoothScrollCompleteListener {
        /**
         * Event to listen for when a scroll is complete.
         */
        void onSmoothScrollComplete();        
    }
	 
    public void smoothScrollToWithListener (int x, int y)
    {
        // The scroll stops at the end of the range, so an x past it waits for that end. No scroll
        // starts when the view is already at x, so the listener is not called in that case.
        x = clampScrollX(x);
        if (getScrollX() != x) {
        	mIsSmoothScrolling = true;
            mScrollDestX = x;
            smoothScrollTo(x, y);
        }
    }
    
    void smoothScrollByWithListener (int dx, int dy) {
        int destX = clampScrollX(getScrollX() + dx);
        if (destX != getScrollX()) {
        	mIsSmoothScrolling = true;
            // The target is stored as an absolute position, kept in the range. For example, at
            // scrollX 120 with dx 50 the listener fires on reaching 170, or the end before it.
            mScrollDestX = destX; 
            smoothScrollBy(dx, dy);
        }
    }

    // The x a scroll toward x ends at: 0 at the left, the child's overhang past the view at the right.
    private int clampScrollX(int x) {
        int maxX = (getChildCount() == 0) ? 0 : Math.max(0,
                getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
        return Math.max(0, Math.min(x, maxX));
    }


}
