/*
 * Shows a bitmap in an ImageView scaled with CENTER_INSIDE, framed by a border and overlaid with a
 * cross at a stored center point. Every constructor runs init first, creating the three paints
 * that onSetAlpha and onDraw rely on. Setting a bitmap moves the cross to half the bitmap's width
 * and height and recycles the bitmap it replaces, while panBy and panTo move the cross and redraw.
 * Drawing goes border, then image, then cross, so the cross stays on top of the picture. The zoom
 * and direction-pan methods change no state.
 */
package com.motorola.motgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

/**
 * Custom view which shows a bitmap inside a border, with a target cross
 * marking the current pan center.
 *
 */
public class PanWindowView extends ImageView {

    // TAG for debugging
    private static final String TAG = BGUtils.getCGTag("PanWndwVew");

    /**
     * Label returned by toString once setName has set it, which tells views apart in the
     * visibility log line that prints this.
     */
    private String name = null;

    // direction codes for panning
    static final public class PanDirection {
        /**
         * Codes for pan(int), which matches each one but changes nothing.
         */
        static final int PAN_UP = 0;
        static final int PAN_DOWN = 1;
        static final int PAN_LEFT = 2;
        static final int PAN_RIGHT = 3;

    }

    // current state 
    protected int mThisWidth = 0;
    protected int mThisHeight = 0;

    /**
     * Bitmap last passed to setImageBitmap; the view recycles it when another one is set.
     */
    Bitmap mBitmap = null;

    // Center
    protected float mCenterX = 0;
    /**
     * Cross position in canvas pixels as drawn by onDraw; setImageBitmap resets it to the bitmap's
     * middle, or to 0 when the bitmap is null.
     */
    protected float mCenterY = 0;

    // target paint
    private Paint mTargetPaintInner = null;
    private Paint mTargetPaintOuter = null;

    private Paint mBorderPaint = null;


    public PanWindowView(Context context) {
        super(context);
        init();
    }

    public PanWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanWindowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public String toString() {
        return name != null ? name : super.toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        if (Logger.isLoggable(TAG,Log.DEBUG))
            Logger.d(TAG,"Start onLayout ", changed, ", ", left, ", ", top, ", ", right, ", ", bottom);

        super.onLayout(changed, left, top, right, bottom);

        // Size from the layout bounds; for example left 10 and right 114 give a width of 104.
        mThisWidth = right - left;
        mThisHeight = bottom - top;

        if (Logger.isLoggable(TAG,Log.DEBUG))
            Logger.d(TAG,"Finish onLayout");

    }

    /*
     * Called when the visibility of the window is changed.
     * 
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        if (Logger.isLoggable(TAG,Log.DEBUG))
        {
            Logger.d(TAG,"", this, " onWindowVisibilityChanged visibility=", visibility);
        }
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Two pixels per side for the border, so a view measured at 100 by 80 becomes 104 by 84.
        final int borderWidth = 2;
        final int borderWidth2 = borderWidth*2;
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
        		getMeasuredWidth()+borderWidth2, 
        		getMeasuredHeight()+borderWidth2);
    }

    @Override
    protected boolean onSetAlpha(int alpha) {

    	// Fades the border and cross along with the image; the paints exist because every
    	// constructor calls init first.
    	mTargetPaintInner.setAlpha(alpha);
    	mTargetPaintOuter.setAlpha(alpha);
   	    mBorderPaint.setAlpha(alpha);
        return super.onSetAlpha(alpha);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "setImageBitmap");

        if (bitmap != null) {
        	mCenterX = ((float)bitmap.getWidth())/2f;
        	mCenterY = ((float)bitmap.getHeight())/2f;
        } else {
        	mCenterX = 0.0f;
        	mCenterY = 0.0f;
        }
        
        // The view takes ownership: the old bitmap is recycled before the new one is stored, so a
        // caller must not keep drawing a bitmap once it has been replaced.
        if (mBitmap != null) {
        	mBitmap.recycle();
        }
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // border
    	canvas.drawLine(1f, 1f, getWidth(), 1f, mBorderPaint);
    	canvas.drawLine(1f, getHeight()-1,getWidth(), getHeight()-1, mBorderPaint);

    	canvas.drawLine(1f, 1f, 1f, getHeight(), mBorderPaint);
    	canvas.drawLine(getWidth()-1,1f, getWidth()-1, getHeight(), mBorderPaint);
    
        // the image
        super.onDraw(canvas);

    	// ... target 
  
        canvas.drawLine(mCenterX-7f, mCenterY, mCenterX+7f, mCenterY, mTargetPaintOuter);
        canvas.drawLine(mCenterX, mCenterY-7f, mCenterX, mCenterY+7f, mTargetPaintOuter);
        
        // Inner 1-pixel arms reach 6 pixels each way over the 3-pixel-wide outer arms of 7 drawn
        // just before, leaving an edge of the outer color around them; with the center at (50, 40)
        // the inner horizontal arm runs from x 44 to 56 and the outer from 43 to 57.
        canvas.drawLine(mCenterX-6f, mCenterY, mCenterX+6f, mCenterY, mTargetPaintInner);
        canvas.drawLine(mCenterX, mCenterY-6f, mCenterX, mCenterY+6f, mTargetPaintInner);
        
    }

    // Pan
    public void panBy(float panX, float panY) {

        // new center after pan
        panTo(mCenterX+panX, mCenterY+panY);
    }

    // Pan in a specific direction
    public void pan(int direction) {
        
        // TODO
        switch (direction) {
            case PanDirection.PAN_DOWN:
                break;
            case PanDirection.PAN_LEFT:
                break;
            case PanDirection.PAN_RIGHT:
                break;
            case PanDirection.PAN_UP:
                break;
        }
        
    }

    // Pan to the specified coordinates
    public void panTo(float absX, float absY) {

        // Takes absolute coordinates with no bounds check; panBy adds to the current center, so
        // from (50, 40) a panBy(10, -5) lands at (60, 35).
        mCenterX = absX;
        mCenterY = absY;

        // Schedules onDraw so the cross shows at its new place.
        invalidate();
    }

    // Zoom
    public void zoomIn() {
        
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "zoomIn zoom: ");
    }

    // Zoom
    public void zoomOut() {

        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.d(TAG, "zoomOut zoom: ");
    }

    public float getZoomLevel() {

        // Fixed at 1, since the zoom methods keep no level.
        return 1;
    }

    // Set the zoom level
    public void zoomToLevel(float zoomLevel) {
        // TODO
    }

    protected void zoomToPosition(float zoomLevel, float absX, float absY) {
        //TODO
    }

    public void setName (String nm) {
        name = nm;
    }

    /**
     * CENTER_INSIDE shrinks a large image to fit the view and leaves a smaller one at its own
     * size.
     */
    final private void init() {

        // Use a centered image
        setScaleType (ScaleType.CENTER_INSIDE);

        // Target paint
        mTargetPaintInner = new Paint();
        mTargetPaintInner.setColor(getResources().getColor(R.color.pan_window_cross_inner));
        mTargetPaintInner.setStyle(Paint.Style.FILL_AND_STROKE);
        mTargetPaintInner.setStrokeWidth(1f);
        
        mTargetPaintOuter = new Paint();
        mTargetPaintOuter.setColor(getResources().getColor(R.color.pan_window_cross_outer));
        mTargetPaintOuter.setStyle(Paint.Style.FILL_AND_STROKE);
        mTargetPaintOuter.setStrokeWidth(3f);

        // border
        mBorderPaint = new Paint();
        mBorderPaint.setColor(getResources().getColor(R.color.pan_window_border));
        mBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBorderPaint.setStrokeWidth(3f);
 
    }
}
