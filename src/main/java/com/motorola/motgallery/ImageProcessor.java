package com.motorola.motgallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/*
 * Image processor class
 */
public class ImageProcessor {

    /**
     * All log calls below are guarded by isLoggable(TAG, Log.DEBUG), so the message arguments are only
     * built when that level is on.
     */
    private static final String TAG = BGUtils.getCGTag("ImgPrcsr");

	/*
	 * attributes of the processed image
	 */
    public enum ImageAttribute {
    	/**
    	 * nativeInt is the code that getSourceAttributeInt passes on, so each constant needs its
    	 * own code.
    	 */
    	AGIF_FRAMECOUNT(0);
    	
    	final int nativeInt;
    	
    	ImageAttribute (int ni)
    	{
    		nativeInt = ni;
    	}
    }

    /**
     * Quarter-turn codes 0 to 3, set in the static block. They are not final, so any code can
     * reassign them.
     */
    public static int ROTATION_0;
    public static int ROTATION_90;
    public static int ROTATION_180;
    public static int ROTATION_270;

    private int mNativeImageBuf;
    private int mNativeSession;
    private int mNativeInputStream;
    private int mNativeOutputStream;
    private int mNativeSpmo;

	/**
	 * Set by cancel() and cleared only in the constructors, so a cancelled processor stays
	 * cancelled.
	 */
	private boolean mCancelOperation;
    /**
     * Every screen made by createScreen is tracked here so release() can free them all.
     */
    private Vector<Screen> mScreens;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
        
	/** The decoded picture; the stand-in engine does its work with android.graphics on it. */
	private Bitmap mSource;

	// Stand-ins for the native bridge
	private void native_setup_file(String fileName, byte[] in) {
		mSource = BitmapFactory.decodeFile(fileName);
	}
	private void native_setup_buf(byte[] inBuf, byte[] in) {
		mSource = BitmapFactory.decodeByteArray(inBuf, 0, inBuf.length);
	}
	private void native_release() {
		if (mSource != null) {
			mSource.recycle();
			mSource = null;
		}
	}
	private int nativeGetSourceAttributeInt(int attribute) {
		return 0;
	}
	private int nativeSetAGIFFrame(int frameIndex) {
		return 0;
	}
    private static byte[] createSpeedDataBuf(byte[] inData, int quality, int mode, int optimalWidth, int optimalHeight) {
        return null;
    }
    private static byte[] extractSpeedDataBuf(byte[] inData) {
        return null;
    }
    private static byte[] insertSpeedDataBuf(byte[] jpegData, byte[] speedData) {
        return null;
    }

		
	static {
		if (Logger.isLoggable(TAG,Log.DEBUG))
			Logger.v(TAG,"--prepare loadImageProcessor ",SystemClock.uptimeMillis());

		try {
			// Loaded in the static block, so it happens once per class load and before any
			// constructor runs.
			System.loadLibrary("image_jni");
		} catch (Throwable e) { // UnsatisfiedLinkError without the native library
			if (Logger.isLoggable(TAG,Log.DEBUG))
				Logger.e(TAG,"exception ", e.toString());
		}		

		if (Logger.isLoggable(TAG,Log.DEBUG))
			Logger.v(TAG,"--finish load lib ",SystemClock.uptimeMillis());
		
	    ROTATION_0 = 0;
	    ROTATION_90 = 1;
	    ROTATION_180 = 2;
	    ROTATION_270 = 3;
	}
		
	public byte[] saveAsBuffer(int maxWidth, int maxHeight, int quality) {
		// TODO: Implement.
		return null;
	}
	
	public Bitmap saveAsRaw(int maxWidth, int maxHeight, Bitmap.Config config) {
		// TODO: Implement.
		return null;
	}

	/**
	 * Builds a processor for an image file. The screen list starts empty; add screens with
	 * createScreen and free everything with release().
	 */
	public ImageProcessor(String fileName, byte in[]) {
		if (Logger.isLoggable(TAG,Log.DEBUG))
			Logger.v(TAG,"create ImageProcessor");
		mCancelOperation = false;
        mNativeSpmo = 0;
        mScreens = new Vector<Screen>();
        native_setup_file(fileName, in);
    }

	/**
	 * Same as the file constructor, but the image is read from a byte buffer.
	 */
	public ImageProcessor(byte[] imgBbuffer, byte in[]) {
		if (Logger.isLoggable(TAG,Log.DEBUG))
			Logger.v(TAG,"create ImageProcessor from buf");
		mCancelOperation = false;
 		mNativeSpmo = 0;
       mScreens = new Vector<Screen>();
		native_setup_buf(imgBbuffer, in);
	}
	
	/**
	 * Only sets a flag; nothing is interrupted here.
	 */
	public void cancel() {
		mCancelOperation = true;
	}
	
	/**
	 * Screens are freed before the processor's own state, since each one was created with this
	 * processor passed in.
	 */
	public void release() {
		destroyScreen();
		native_release();
	}
	
	public int getImageWidth() {
		//TODO: get width
		return 0;
	}
	
	public int getImageHeight() {
		//TODO: get height
		return 0;
	}
	
	public void crop(int x, int y, int width, int height) {
		//TODO: implement
		return;
	}
	
	public void rotate(int degree) {
		//TODO: implement
		return;
	}
	
	public static byte[] createSpeedData(String fileName, int quality, 
		int mode, int optimalWidth, int optimalHeight) {
		//TODO: implement
		return null;
	}
	
	public static byte[] extractSpeedData(String fileName) {
		//TODO: implement
		return null;
	}
	
	public static void insertSpeedData(String fileName, byte[] srcSpeedData, String dstFileName) {
		//TODO: implement
		return;
	}

	/**
	 * The byte-array overloads pass straight through to the static helpers.
	 */
	public static byte[] insertSpeedData(byte[] saveData, byte[] speedData) {
        return ImageProcessor.insertSpeedDataBuf(saveData,speedData);
	}
	
	
	public static boolean squeezeJPEG(byte[] imageData, int size, String destFileName) {
		//TODO: implement java code for this function
		return false;
	}

	public static byte[] createSpeedData(byte[] buff, int quality, int mode, int optimalWidth, int optimalHeight) {
        return ImageProcessor.createSpeedDataBuf(buff, quality, mode, optimalWidth, optimalHeight);
	}
	
	public static byte[] extractSpeedData(byte[] buff) {
        return ImageProcessor.extractSpeedDataBuf(buff);
	}

	/* Screen creation method*/
	
	/**
	 * Create a screen backed by the given bitmap, which must match the requested
	 * dimensions and config.
	 * @param scrnWidth
	 * @param scrnHeight
	 * @param scrnBuf
	 * @return the actual screen created.
	 */
	public Screen createScreen (int scrnWidth, int scrnHeight, Bitmap.Config config, Bitmap scrnBuf) {
		// The bitmap becomes the screen's pixel storage, so size and config must match exactly.
		// For example, a 320x240 ARGB_8888 request needs a 320x240 ARGB_8888 bitmap, or
		// IllegalArgumentException is thrown. A null scrnBuf throws NullPointerException here.
		if (scrnWidth != scrnBuf.getWidth() || scrnHeight != 
			scrnBuf.getHeight() || config != scrnBuf.getConfig()) {
			throw new IllegalArgumentException ("Input Mismatch");
		}
		
		Screen scrn = new Screen (scrnWidth, scrnHeight, config, scrnBuf, this);
		// Tracked so release() can free it. Screen.release() takes it off the list again.
		mScreens.add(scrn);
		
		return scrn;
	}
	
	/** Set gif frame to current screen buffer
	 * 
	 * @param nthFrame
	 */
	public int setAGIFFrame(int nthFrame) {
		return nativeSetAGIFFrame(nthFrame);
	}

	/**
	 * Sets an engine parameter (0 is the render mode); the Java stand-in keeps no such state.
	 */
	public void setParameter(int param, int value) {
	}

	/**
	 * Get source image attribute, e.g., the number of AGIF frames.
	 * @param attribute
	 */
	public int getSourceAttributeInt (ImageAttribute attribute) {
		// Sends the enum's code, e.g. 0 for AGIF_FRAMECOUNT.
		return nativeGetSourceAttributeInt(attribute.nativeInt);
	}

	private void destroyScreen () {
		if (mScreens != null && !mScreens.isEmpty()) {
			// each release() removes the screen from the list, so walk it backwards
			for (int i = mScreens.size() - 1; i >= 0; i--) {
				mScreens.elementAt(i).release();
			}
			
			// Makes sure the list is empty afterwards even if a release left its entry behind.
			mScreens.removeAllElements();
		}
	}
	
	/**
	 * A view onto the processor's image, drawn into a bitmap the caller supplies. As an inner
	 * class it shares its processor's mScreens list.
	 */
	public class Screen {
		Bitmap.Config mConfig;
		private Bitmap mBuffer;
		private boolean mCancelRenderScreen;
		private int mNativeScreenBuffer;
		private int mNativeScreen;
		/** Zoom over the fitted size, and pan offsets from -1 (left/top edge) to 1 (right/bottom edge). */
		private float mZoom = 1.0f, mPanX, mPanY;

		/** The picture-to-screen matrix: fitted (never enlarged), zoomed, then placed by the pan. */
		private Matrix transform() {
			Matrix m = new Matrix();
			if (mSource != null) {
				int iw = mSource.getWidth(), ih = mSource.getHeight();
				int bw = mBuffer.getWidth(), bh = mBuffer.getHeight();
				float scale = Math.min(1f, Math.min(bw / (float) iw, bh / (float) ih)) * mZoom;
				float w = iw * scale, h = ih * scale;
				m.setScale(scale, scale);
				m.postTranslate(w > bw ? (bw - w) / 2 * (1 + mPanX) : (bw - w) / 2,
						h > bh ? (bh - h) / 2 * (1 + mPanY) : (bh - h) / 2);
			}
			return m;
		}

		private Point map(Matrix m, Point pt) {
			float[] p = {pt.x, pt.y};
			m.mapPoints(p);
			return new Point(Math.round(p[0]), Math.round(p[1]));
		}

		Screen (int scrnWidth, int scrnHeight, Bitmap.Config config, Bitmap scrnBuf, ImageProcessor imgEdt) {
			mConfig = config;
			mBuffer = scrnBuf;
			mCancelRenderScreen = false;
			native_setup(scrnWidth, scrnHeight, config, scrnBuf, imgEdt);
		}
		
		public Point screenToImageCoord(Point pt) {
			Matrix inverse = new Matrix();
			transform().invert(inverse);
			return map(inverse, pt);
		}
		
		public Point imageToScreenCoord(Point pt) {
			return map(transform(), pt);
		}
		
		public void zoom(float zoom) {
			mZoom = zoom;
		}
		
		public float getZoom() {
			return mZoom;
		}
		
		public Rect zoomRect(Rect rect) {
			return rect;
		}
		
		public Point zoomPoint(float zoomLevel, Point rawPoint) {
			return rawPoint;
		}
		
		public void setScreenRotation(int degree) {
			return;
		}
		 
		public void pan(float xInScreen, float yInScreen) {
			mPanX = xInScreen;
			mPanY = yInScreen;
		}
		
		public float getPanX() {
			return mPanX;
		}
		
		public float getPanY() {
			return mPanY;
		}
		
		public Rect getCanvasArea() {
			if (mSource == null) {
				return new Rect();
			}
			android.graphics.RectF r = new android.graphics.RectF(0, 0, mSource.getWidth(), mSource.getHeight());
			transform().mapRect(r);
			Rect area = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
			area.intersect(0, 0, mBuffer.getWidth(), mBuffer.getHeight());
			return area;
		}
		
		/**
		 * Returns the same bitmap that was passed to createScreen.
		 */
		public Bitmap getScreenData() {
			return mBuffer;
		}
		
		public void renderScreen() {
			if (mSource == null || mCancelRenderScreen) {
				return;
			}
			Canvas c = new Canvas(mBuffer);
			c.drawColor(Color.BLACK);
			c.drawBitmap(mSource, transform(), new Paint(Paint.FILTER_BITMAP_FLAG));
		}
		
		public void cancel() {
			mCancelRenderScreen = true;
		}
		
		public void release() {
			// native_release runs only if this screen was still in the list, so a second release()
			// call frees nothing.
			if (mScreens != null) {
				boolean res = mScreens.remove(this);
				if (res){
					native_release();	
				}
			} else {
				if (Logger.isLoggable(TAG,Log.DEBUG)) {
					Logger.e(TAG,"can't destroy screen as it is invalid");
				}
			}
		}
		
		// Stand-ins for the native bridge
		private void native_setup(int scrnWidth, int scrnHeight, Bitmap.Config config, Bitmap scrnBuf, ImageProcessor imgEdt) {
		}
		private void native_release() {
		}
	}
}
