/*
 * Draws one gallery bitmap at its origin with a per-widget alpha taken from the ALPHA_ constants.
 * Its paint filters when scaling and uses SRC mode, so pixels replace what lies beneath instead of
 * blending with it. loadDetailedThumb swaps in a thumbnail fetched from mAdapter at listPosition,
 * FG_IMAGE_SIZE on each side, then clears caches and redraws.
 */
package com.motorola.motgallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.motorola.ui3d.Widget;

class PhotoWidget extends Widget {

	static final int BG_IMAGE_SIZE = 128;
	static final int FG_IMAGE_SIZE = 256;
	
	static final int ALPHA_BACKGROUND = 75;
	
	static final int ALPHA_NORMAL = 215;
	
	static final int ALPHA_OFF_CENTER = 100;

	static final int ALPHA_TOUCHED = 255;

	int alpha;
	
	boolean selected;
	
	boolean centerWidget;
	
	boolean detailedThumbDecoded;
	
	boolean pickerMode;
	
	public int speedMode;
	
	private Bitmap img;
	
	Paint p;
	
	int listPosition;
	IImageFlowAdapter3D mAdapter;
	
	boolean isTouched;
	
	public PhotoWidget() {
		super();
		
		p = new Paint();
		p.setFilterBitmap(true);
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		
		alpha = ALPHA_NORMAL;
		isTouched = false;
		selected = false;
		centerWidget = false;
		detailedThumbDecoded = false;
		pickerMode = false;		
	}

	public PhotoWidget(Bitmap image) {
		this();
		img = image;
		if (img != null) {
			int width = img.getWidth();
			int height = img.getHeight();
			setDimensions(width, height);
		}
	}

	public void onDraw(Canvas c) {
		p.setAlpha(alpha);
		c.drawBitmap(img, 0, 0, p);
	}
	
	public void recycleImage() {
		if (img != null) {
			img.recycle();
		}
	}
	
	void loadDetailedThumb(boolean otherPhotosPending) {
		// The lock on this covers recycling the old bitmap and storing the new one as one step.
		synchronized(this) {
			recycleImage();
			img = mAdapter.getThumbBitmap(listPosition, FG_IMAGE_SIZE, FG_IMAGE_SIZE, otherPhotosPending);
		}
		detailedThumbDecoded = true;

		destroyCaches();
		
		invalidate();
	}
}
