/*
 * Decodes an image from a file path or a byte array through an ImageProcessor and renders it into
 * an output Bitmap through an ImageProcessor.Screen, keeping zoom and pan state alongside. For a
 * file under external storage, when a resolver and Uri are given, the constructor looks up cached
 * speed data in the media provider, or generates, stores and registers it, and hands it to the
 * processor. setOutputBitmap must run before zooming, panning or decoding: it creates the screen
 * and computes the image size fitted to the output, and most zoom and pan methods do nothing while
 * the screen is null. Zoom and pan calls clamp the zoom between the base and maximum levels, turn
 * a pixel pan centre into an offset in [-1,1] for the screen, and re-render, after which the
 * output buffer holds a copy of the rendered screen.
 */
package com.motorola.connectedgallery.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.motgallery.ImageProcessor;
import com.motorola.android.provider.MediaStoreMotExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;

public class ImageDecoder {

	private static final String TAG = "ImageDecoder";

	private static final String[] IMAGE_PROJECTION = new String[] {
		 MediaStore.Images.Media._ID, 
		 MediaStore.Images.Media.DATA
	}; 

	/**
	 * Column positions within IMAGE_PROJECTION.
	 */
	private static final int FIELD_IMAGE_ID 		= 0; 
	private static final int FIELD_IMAGE_DATA 		= 1; 

	// The projection and field definition for the speed data query
	private static final String SD_PROJECTION[] = new String[] {
			"_id",	
	        "_data", 		
	        "image_id"}; 

	/**
	 * Column positions within SD_PROJECTION; index 1 selects _data, the path of the stored speed
	 * data file, which getSpeedData reads.
	 */
	private static final int 	 FIELD_SPEED_DATA_DATA 			= 1;
	private static final int     FIELD_SPEED_DATA_IMAGE_ID     	= 2;
	private static final int     FIELD_SPEED_DATA_ID        	= 0;
	
    // This is the where clause used to query the database for speed data records.
    // image_id element needs to be matched with the parameter of the query rather 
    // than hard-coding it.
    private static final String sWhereClause = "(image_id=?)";    
    

    /**
     * Generated speed data is written to the external storage root plus this directory, in a file
     * named by the source Uri's hash code plus sSpeedDataExt.
     */
    private static final String  sSpeedDataDir 	= "/dcim/.spmo/";
    private static final String  sSpeedDataExt 	= ".spmo";
    
	// Image Processor
	private ImageProcessor mImageProcessor = null;
	/**
	 * Created by setOutputBitmap and set back to null by release; zoom, pan and decode calls check
	 * it before touching the processor's screen.
	 */
	private ImageProcessor.Screen mScreen = null;

	// For loaded file
	private String mFilePath = null;

	// Hold the output bitmap data in this decoder
	private int mOutWidth = 0;
	/**
	 * Taken from the bitmap passed to setOutputBitmap; they stay the view size used in all offset
	 * and fit calculations.
	 */
	private int mOutHeight = 0;
	/**
	 * Starts as the caller's bitmap, but each render replaces it with a fresh mutable copy of the
	 * screen data.
	 */
	private Bitmap mOutBuf = null;

	public boolean animationFrameRendered=false;

	// Pan/Zoom parameters
	private int mInitialWidth = 0;
	/**
	 * Image size when fitted into the output at zoom 1, set by calcInitialDimensions; multiplied
	 * by mZoom it gives the displayed image size used in pan math.
	 */
	private int mInitialHeight = 0;
	/**
	 * mZoom is absolute, while the public zoom arguments and getZoomLevel are relative to
	 * mBaseZoom; setBaseZoomLevel resets mMaxZoom to nine times the base.
	 */
	private float mZoom = 1.0f;		// current zoom level
	private float mBaseZoom = 1.0f;	// defined zoom level as 1:1
	private float mMaxZoom = sMaxZoom;	// maximum zoom level.
	/**
	 * Pan centre in displayed-image pixels at the current zoom; calcInitialDimensions starts it at
	 * the image centre.
	 */
	private float mPanX = 0;
	private float mPanY = 0;
	/**
	 * Normalized pan offsets passed to mScreen.pan: -1 and 1 are the two edges and 0 is centred or
	 * means the image fits the view.
	 */
	private float mOffsetX = 0.0f;
	private float mOffsetY = 0.0f;
	/**
	 * Each zoomIn multiplies the zoom by this rate and each zoomOut divides by it; pan steps move
	 * the centre by sPanRate pixels.
	 */
	private static final float sZoomRate = 1.05f;
	private static final float sMaxZoom = 9.0f;
	private static final int sPanRate = 20;

	/* Speed Data Constants */
	private int SPEED_DATA_QUALITY = 5;
	private int SPEED_DATA_MODE = 5;

	// Constants for render modes
	public static class RenderMode {
		static final int SPEED = 0;	
		static final int NORMAL = 1;
		static final int QUALITY = 2;
	}
	
	// Constants for pan directions
	public static class PanDirection {
		static final int PAN_UP = 0;
		static final int PAN_DOWN = 1;
		public static final int PAN_LEFT = 2;
		public static final int PAN_RIGHT = 3;
	}

	/********************************************************************************************************/

		public ImageDecoder(Bitmap out) {
			
			// file path should be null since this is decoding of byte array
			mFilePath = null;
			mImageProcessor = null;

			setOutputBitmap(out);
			
		}


	/********************************************************************************************************/

		ImageDecoder(String filepath, long imageid, int screenWidth, int screenHeight, 
				            					 ContentResolver lContentResolver, Uri fileUri) {
			
		 	byte[] lSpmo = null;
		        
             // Package-private constructor; speed data is sought only when both resolver and Uri
             // are non-null and the path starts with the external storage directory, otherwise
             // lSpmo stays null.
             Log.d(TAG, "creating ImageDecoder for image" + filepath);

			mFilePath = filepath;

			// If the mFilePath file is from the SD Card and the caller wants to use SpeedData
			// then check for any existing speed data for this file, if it exists then pass the
			// data to the ImageProcessor, otherwise create speed data.
			if (lContentResolver != null && fileUri != null && 
			            	mFilePath.startsWith(Environment.getExternalStorageDirectory().toString())) {

					lSpmo = getSpeedData(lContentResolver, mFilePath, imageid, fileUri, screenWidth, screenHeight);
		   }
				
				// An Error from the processor constructor is logged and rethrown wrapped in
				// UndeclaredThrowableException, which is unchecked, so callers see a
				// RuntimeException.
				try {
					mImageProcessor = new ImageProcessor(mFilePath, lSpmo);				
				} catch (Error e) {
					Log.e(TAG, "new ImageProcessor ERROR!");
					throw new UndeclaredThrowableException(e); 
				}
		}

	/********************************************************************************************************/

		public ImageDecoder(byte [] imageData) {
			
			// Byte array input never gets speed data, so the processor always receives null here.
			byte[] lSpmo = null;
		        
             Log.d(TAG, "creating ImageDecoder for ByteArray");
			
             // With no file path, getImagePath returns null for decoders built this way.
             mFilePath = null;
             try {
            	 Log.d(TAG, "call new ImageProcessor\n");
             	 mImageProcessor = new ImageProcessor(imageData, lSpmo);
             } catch (Error e) {
            	Log.e(TAG, "new ImageProcessor ERROR!");
            	throw new UndeclaredThrowableException(e);
             }
		}



	/********************************************************************************************************/

	public int getImageWidth() {
		return (mImageProcessor.getImageWidth());
	}

	public int getImageHeight() {
		return(mImageProcessor.getImageHeight());
	}

	public String getImagePath() {
		return mFilePath;
	}
	public Bitmap getOutputBitmap() {
		return mOutBuf;
	}

	/**
	 * Frame count of an animated GIF, as reported by the processor's source attributes.
	 */
	public int getNumberOfFrames() {
		return (mImageProcessor.getSourceAttributeInt(
				ImageProcessor.ImageAttribute.AGIF_FRAMECOUNT));
	}

	/********************************************************************************************************/

	public float getZoomLevel() {
		// Relative to the base level: with base 0.5 and mZoom 1.0 this returns 2.0.
		return (mZoom/mBaseZoom);
	}
	
	/****************************************************************************/
	
	public int setFrameNumber(int iCurrentFrame)
	{
		// Returns whatever the processor reports for the frame change; no render happens here.
		return(mImageProcessor.setAGIFFrame(iCurrentFrame));	
	}

	/********************************************************************************************************/

	public void setRenderMode(int renderMode) {
		// The mode is passed as processor parameter 0.
		mImageProcessor.setParameter(0, renderMode);
	}
	/********************************************************************************************************/

	public void setOutputBitmap(Bitmap out) {

		// The previous screen is released only when both a buffer and a screen already exist,
		// before the new bitmap replaces them.
		if ((mOutBuf != null) && (mScreen != null)) {
			mScreen.release();
		}
		mOutBuf = out;
		mOutWidth = out.getWidth();
		mOutHeight = out.getHeight();

		// Bitmap.getConfig can return null for formats it cannot describe; RGB_565 is used then.
		Bitmap.Config in = out.getConfig();
		
		if (in == null) {
			in = Bitmap.Config.RGB_565;
        }		

			// The screen is sized to the output bitmap and draws into it.
			mScreen = mImageProcessor.createScreen(mOutWidth, mOutHeight, in, mOutBuf);
		

		// Recomputes the fitted size and resets the pan centre to the image centre; mZoom and the
		// offsets keep their values.
		calcInitialDimensions();
	}

	/********************************************************************************************************/

	public void release() {

		// Only the processor is released; dropping the screen and buffer makes later zoom, pan and
		// decode calls no-ops.
		if (mImageProcessor != null) {
			mImageProcessor.release();
			mScreen    =null;
			mOutBuf    =null;
		}
	}

	/********************************************************************************************************/

	public void setBaseZoomLevel(float baseZoom) {
		// Example: base 0.25 gives a maximum of 2.25; zooming to the base level also renders.
		mBaseZoom = baseZoom;
		mMaxZoom = mBaseZoom * sMaxZoom;
		zoomToLevel(mBaseZoom);
	}

	/********************************************************************************************************/

	public boolean zoomIn() {
		boolean zoomed = false;
		// The guard only tests against the maximum; zoomToLevel clamps, so mZoom 8.8 with maximum
		// 9 becomes 9.24 and is cut to 9.
		if ((mScreen != null) && (mZoom < mMaxZoom)) {
			float newZoom = mZoom * sZoomRate;
			zoomed = zoomToLevel(newZoom);
		}
		return zoomed;
	}

	/********************************************************************************************************/

	public boolean zoomOut() {
            Log.d(TAG, "zoomOut zoom: " + mZoom);
		boolean zoomed = false;
		// Symmetric to zoomIn: mZoom 1.02 with base 1 gives 0.971, which zoomToLevel raises back
		// to 1.
		if ((mScreen != null) && (mZoom > mBaseZoom)) {
			float newZoom = mZoom / sZoomRate;
			zoomed = zoomToLevel(newZoom);
		}
		return zoomed;
	}
	
	/********************************************************************************************************/

	public boolean zoomTo(float zoom) {
		// Converts a level relative to the base into the absolute zoom zoomToLevel expects.
		return zoomToLevel(zoom * mBaseZoom);
	}
	
	/********************************************************************************************************/

	private boolean zoomToLevel(float zoom) {
		// Returns true whenever a screen exists, even if clamping leaves the level unchanged.
		boolean zoomed = false;
		if (mScreen == null) { 
			return zoomed;
		}

		zoomed=true;
		
		System.currentTimeMillis();
		
		// Zoom is clamped to [mBaseZoom, mMaxZoom]; anything at or below the base becomes exactly
		// the base.
		if (zoom > mMaxZoom) {
			zoom = mMaxZoom;
		} else if (zoom <= mBaseZoom) {
			zoom = mBaseZoom;
		}
		// The ratio scales the pan centre so the same image point stays centred: mZoom 1 to 2 with
		// mPanX 400 gives delta 2 and a centre of 800.
		float delta = zoom / mZoom;
		mZoom = zoom;
		
		mScreen.zoom(mZoom);
		// adjustCenter pans without rendering so that only the single render below runs.
		adjustCenter(delta);
		render();
		
		return zoomed;
	}
	
	/********************************************************************************************************/

	public boolean zoomAndPanTo(float zoom, float x, float y) {
		// x and y are a pan centre in pixels at the new zoom; unlike zoomToLevel, the old centre
		// is not scaled, and panTo performs the render.
		boolean zoomed = true;
		Log.d(TAG, "zoomAndPanTo zoom: " + zoom + " (" + x + "," + y + ")");
		zoom = zoom * mBaseZoom;
		if (mScreen == null) { 
			zoomed = false;
		} else {
			if (zoom > mMaxZoom) {
				zoom = mMaxZoom;
			} else if (zoom <= mBaseZoom) {
				zoom = mBaseZoom;
			}
			Log.d(TAG, "Adjusted zoom: " + zoom);
			mZoom = zoom;
			
			mScreen.zoom(mZoom);
			panTo(x, y, true);
		}
		return zoomed;
	}


	/********************************************************************************************************/

	public boolean zoomToPoint(float zoom, float px, float py) {
		long start,stop,zoomTime;
		
		start=System.currentTimeMillis();

		Log.d(TAG, "zoomToPoint zoomLevel: " + zoom);
		// px and py are a screen point; the screen zooms around that point's image coordinate, and
		// the pan centre is shifted by the point's distance from the view centre.
		zoom = zoom * mBaseZoom;
		Log.d(TAG, "zoomToPoint adjusted zoomLevel: " + zoom);
		boolean zoomed = true;
		if (mScreen == null) {
			zoomed = false;
		} else {

			if (zoom > mMaxZoom) {
				zoom = mMaxZoom;
			} else if (zoom <= mBaseZoom) {
				zoom = mBaseZoom;
			}
			float delta = zoom / mZoom;
			// Example: view width 800, mPanX 400, px 600 and delta 2 give newX = 2 * (400 + 200) =
			// 1200.
			float newX = delta * (mPanX + (px - mOutWidth / 2.0f));
			float newY = delta * (mPanY + (py - mOutHeight / 2.0f));
			mZoom = zoom;
			Point pointOrigin = new Point((int) px, (int)py);
			pointOrigin = mScreen.screenToImageCoord(pointOrigin);
			// The screen does the zoom and positioning itself here, and render runs before the
			// offsets below are updated; those fields are not passed to mScreen.pan and only feed
			// later pans and canPan.
			mScreen.zoomPoint(mZoom, pointOrigin);	
			render();

			mOffsetX = convertPixelToOffset(newX, 
					mInitialWidth*mZoom, mOutWidth);
			mOffsetY = convertPixelToOffset(newY, 
					mInitialHeight*mZoom, mOutHeight);
			storePanPosition(newX, newY);

			stop=System.currentTimeMillis();
			zoomTime=stop-start; // in ms.
			Log.d(TAG, "PERF: Zoom " + zoomTime + "ms");		
		}
		
		return zoomed;
	}
	
	/********************************************************************************************************/
	
	public void rotate(int direction) {
		// Delegates to the processor; no render or dimension recalculation happens here.
		mImageProcessor.rotate(direction);
	}

	/********************************************************************************************************/

	public void crop(int left, int top, int width, int height) {
		// Delegates to the processor with no render; the fitted dimensions are not recomputed.
		mImageProcessor.crop(left, top, width, height);
	}

	/********************************************************************************************************/

	public void panBy(float dx, float dy) {
		if (mScreen != null) {
			// Moves relative to the stored pan centre; clamping at the edges happens in panTo.
			panTo(mPanX+dx, mPanY+dy);
		}
	}

	/********************************************************************************************************/

	public boolean canPan(int direction) {
		boolean canPan = true;
		switch(direction) {
		case PanDirection.PAN_UP:
			// Panning is refused at an edge offset, or when the displayed image is no larger than
			// the view on that axis: a 600-pixel fitted height at zoom 1 in an 800-pixel view
			// blocks up and down.
			if ((mOffsetY == -1.0f) || (mInitialHeight*mZoom <= mOutHeight)) {
				canPan = false;
			}
			break;
		case PanDirection.PAN_DOWN:
			if ((mOffsetY == 1.0f) || (mInitialHeight*mZoom <= mOutHeight)) {
				canPan = false;
			}
			break;
		case PanDirection.PAN_LEFT:
			if ((mOffsetX == -1.0f) || (mInitialWidth*mZoom <= mOutWidth)) {
				canPan = false;
			}
			break;
		case PanDirection.PAN_RIGHT:
			if ((mOffsetX == 1.0f) || (mInitialWidth*mZoom <= mOutWidth)) {
				canPan = false;
			}
			break;
		default:	
			canPan = false;
			break;
		}
		return canPan;
	}

	/********************************************************************************************************/

	public boolean pan(int direction) {
		boolean panned = false;
	
		switch (direction) {
		case PanDirection.PAN_UP:
			// Only the edge offset is checked, so this returns true even when the image fits and
			// the offset stays 0.
			if (mOffsetY != -1.0f) {
				panTo(mPanX, mPanY-sPanRate);
				panned = true;
			}
			break;
		case PanDirection.PAN_DOWN:
			if (mOffsetY != 1.0f) {
				panTo(mPanX, mPanY+sPanRate);
				panned = true;
			}
			break;
		case PanDirection.PAN_LEFT:
			if (mOffsetX != -1.0f) {
				panTo(mPanX-sPanRate, mPanY);
				panned = true;
			}
			break;
		case PanDirection.PAN_RIGHT:
			if (mOffsetX != 1.0f) {
				panTo(mPanX+sPanRate, mPanY);
				panned = true;
			}
			break;
		default:
			break;
		}
		return panned;
	}

	/********************************************************************************************************/

	public void panTo(float x, float y) {
		panTo(x, y, true);
	}

	/********************************************************************************************************/

	private void panTo(float x, float y, boolean renderImage) {
		// adjustCenter passes false because its caller renders right after.
		if (mScreen != null) {
			System.currentTimeMillis();
			
			// Offsets must be computed before storePanPosition, which reads them to snap the
			// centre at the edges.
			mOffsetX = convertPixelToOffset(x, mInitialWidth*mZoom, mOutWidth);
			mOffsetY = convertPixelToOffset(y, mInitialHeight*mZoom, mOutHeight);
			mScreen.pan(mOffsetX, mOffsetY);
			
			storePanPosition(x, y);
			if (renderImage) {
				render();
			} 
		}
	}

	/********************************************************************************************************/
	
	public void panToOffset(float oX, float oY) {
		if (mScreen != null) {
			// Sets the offsets directly; mPanX and mPanY are not updated, so a later relative pan
			// starts from the old pixel centre.
			mScreen.pan(oX, oY);
			mOffsetX = oX;
			mOffsetY = oY;
			render();
		}
	}

	/********************************************************************************************************/
	
	public float getPanX() {
		return mPanX;
	}

	/********************************************************************************************************/
	
	public float getPanY() {
		return mPanY;
	}

	/********************************************************************************************************/

	private void calcInitialDimensions() {

		int iWidth = getImageWidth();
		int iHeight = getImageHeight();
		int vWidth = mOutWidth;
		int vHeight = mOutHeight;
		
		// Images that already fit are kept at their size, never scaled up; larger ones are scaled
		// by the smaller factor to fit both axes.
		if (iWidth <= vWidth && iHeight <= vHeight) {
			mInitialWidth = iWidth;
			mInitialHeight = iHeight;
		} else {
			float widthFactor = (float) vWidth / iWidth;
			float heightFactor = (float) vHeight / iHeight;
			// Example: image 3000x2000 in an 800x600 view gives factors 0.267 and 0.3, so 0.267
			// and a fitted size of 800x533.
			float scaleFactor = Math.min(widthFactor, heightFactor);
		    Log.i(TAG, "scaleFactor:" + scaleFactor + " widthFactor:" + widthFactor + " heightFactor:" + heightFactor) ;
			mInitialWidth = (int) (scaleFactor * iWidth);
			mInitialHeight = (int) (scaleFactor * iHeight);			
		}
		// The pan centre starts at the centre of the fitted image, 400 and 266.5 in the example
		// above.
		mPanX = mInitialWidth / 2.0f;
		mPanY = mInitialHeight / 2.0f;
	}

	/********************************************************************************************************/

	public void decode() {
		long start,stop;
		
		Log.d(TAG, "Enter decode\n");

		if (mScreen == null) {
			Log.d(TAG, "Decoder not set correctly.\n");
		} else {
			start=System.currentTimeMillis();
			// Renders with the current zoom and pan state; nothing else is decoded here.
			render();
			stop=System.currentTimeMillis();

			Log.d(TAG, "Decode Perf Info: " + (stop-start) + "ms");

		}
	}

	/********************************************************************************************************/

	public void cancelDecode() {
		if (mScreen != null) {
			// Asks the screen to cancel; nothing happens when no screen exists.
			mScreen.cancel();
		}
	}

	/********************************************************************************************************/

	private synchronized void render() {
		// Synchronized so that two renders do not interleave their render and copy steps.
		mScreen.renderScreen();
		// Keep a mutable copy of the rendered screen as the output buffer
		Bitmap newScreen = mScreen.getScreenData();
		// Bitmap.copy with true yields a mutable bitmap, so after the first render mOutBuf is no
		// longer the bitmap the caller supplied.
		mOutBuf = newScreen.copy(newScreen.getConfig(), true);
	}
	
	/********************************************************************************************************/

	private byte[] getSpeedData(ContentResolver pContentRsolver, String pFilePath, long imageid, Uri pfileUri, 
			                                                            int screenWidth, int screenHeight) {
		
       //Cursor with which we will query for any existing speed data for the current image file
		Cursor lSdCursor = null; 
		//String that holds the file name of the speed data file
		String lSpmoFilePath = null;
		// Input stream to read Speed Data from the file system
		FileInputStream lSMO = null;
   		// byte array that holds the speed data
   		byte[] lSpmo=null;

   		// Queries the speed data table for rows whose image_id equals imageid; if a row exists,
   		// its file is read whole, and a read failure leads to regeneration, while an empty file
   		// yields null without regeneration; with no row, data is generated; a zero screen width or
   		// height disables generation.
   		Log.d(TAG, "Enter getSpeedData.");

		// Query the media provider for matching speed data associated with the image id.
		lSdCursor = pContentRsolver.query(
				MediaStoreMotExt.Images.
				SpeedData.getContentUri("external"),
		        SD_PROJECTION, sWhereClause, 
		        new String[]{String.valueOf(imageid)}, null);

		// Check to see if any speed data for this file exists in the MediaProvider database.
		// if it does then read in the speed data.
		if (lSdCursor != null && lSdCursor.moveToFirst() == true && lSdCursor.getCount() > 0) {

	        	Log.d(TAG, "Speed data found.");
	            // Only the first matching row's file path is used.
	            lSpmoFilePath = lSdCursor.getString(FIELD_SPEED_DATA_DATA);

					Log.d(TAG, "Opening file " + lSpmoFilePath);
					try {
	            	lSMO = new FileInputStream(lSpmoFilePath);
					// If the file is not empty then Read in the speed data
					if(lSMO.available() > 0 ){
						// The array is sized from available() and filled by one read call.
						lSpmo = new byte[lSMO.available()];
						lSMO.read(lSpmo);
						Log.d(TAG, "Read file success!");
					}
					else {  // the file was empty
						// lSpmo stays null, and only the exception path below regenerates data.
						Log.e(TAG, "Speed Data file is empty.");
					}
					} catch (Exception e) {
					Log.e(TAG, 
							"Reading speed data file failed. " + e.toString());
					// Reading failed, so new speed data is generated and registered, provided the
					// screen size is known.
					if ((screenWidth != 0) &&  (screenHeight != 0)) {
						lSpmo = createSpeedData(pContentRsolver, pFilePath, imageid, pfileUri, 
								screenWidth, screenHeight);
					}
					
					} finally {
					  	if (lSMO != null) {
						try {
							lSMO.close();
						} catch (IOException e) {
							
							}
						}						
					}
		}
		else if ((screenWidth != 0) &&  (screenHeight != 0)) {
				
				// Reached when the cursor is null or empty.
				Log.d(TAG, "No speed data found.");
			lSpmo = createSpeedData(pContentRsolver, pFilePath, imageid, pfileUri, 
					screenWidth, screenHeight);
		}

		
		// Closed on every path, after any generation, which may insert a new row.
		if (lSdCursor != null) {
		   lSdCursor.close();	
		}
		Log.d(TAG, "Exit getSpeedData.");
		return (lSpmo);
	}

	/********************************************************************************************************/

	private byte[] createSpeedData(ContentResolver pContentResolver, 
			String pFilePath, 
			long imageid, 
			Uri pSourceUri, 
			int screenWidth, 
			int screenHeight) {
		
		
		// Reads only the source's bounds, skips images whose shorter side is under 1000 pixels,
		// picks a target size from the screen size and a power-of-two divisor, generates the data,
		// then writes it to a file and registers it; any failure before writing returns null.
		byte[] lSpmo=null;
		
		Log.d(TAG, "Generating speed data...");
    	// Generate the speed data and grab the result
    	// define our ParcelFileDescriptor
    	ParcelFileDescriptor pfd = null;
 
    	try {
    		pfd = pContentResolver.openFileDescriptor(pSourceUri, "r");

    		/* Create size parameters for the speed data depending on the size of the image */
    		int lImageWidth, lImageHeight;
    		int lSpmoWidth, lSpmoHeight;
    		
    		// open the uri as a bitmap so we can get the actual size of the image.
    		BitmapFactory.Options bfo = new BitmapFactory.Options();
    		// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
    		// decoded.
    		bfo.inJustDecodeBounds = true;
    		BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, bfo);
    		
    		// Dimensions are normalized to landscape so they can be compared with the
    		// landscape-normalized screen size.
    		if (bfo.outWidth > bfo.outHeight) {
    			lImageWidth=bfo.outWidth;
        		lImageHeight= bfo.outHeight;			
    		} else {
    			lImageWidth = bfo.outHeight;
        		lImageHeight = bfo.outWidth;
    		}

    		// Don't generate speed data if the image is smaller than 1000 pixels on either side.
    		if ((lImageWidth < 1000) || (lImageHeight < 1000)) {
    			Log.d(TAG, "Image too small. Not creating speed data.");
    			return(null);
    		}
    		
    		// Determine the size of the image we want to generate. i.e. the speed data.
    		// We want the smallest speed data image that is at least as large as the 
    		// display to speed up rendering but not force the SPMO decoder to 
    		// up-sample which is slow and looks bad. So check sizes here...

    		if (screenWidth > screenHeight) {
    			lSpmoWidth  = screenWidth;
    			lSpmoHeight = screenHeight;
    		} else {
    			lSpmoWidth  = screenHeight;
    			lSpmoHeight = screenWidth;
    		}

    		// check to make sure we can generate smaller images than that.
    		int xFactor = lImageWidth / lSpmoWidth;
    		int yFactor = lImageHeight / lSpmoHeight;
    		// The largest divisor both factors reach is chosen: factors 5 and 6 pick 4, giving
    		// 1000x750; with factors 1 and 2 nothing matches and the target stays at screen size.
    		if ( (xFactor >= 16) && (yFactor >= 16) ) {
    			lSpmoWidth  = lImageWidth / 16;
    			lSpmoHeight = lImageHeight / 16;
    		} else if ( (xFactor >= 8) && (yFactor >= 8) ) {
    			lSpmoWidth  = lImageWidth / 8;
    			lSpmoHeight = lImageHeight / 8;
    		} else if ( (xFactor >= 4) && (yFactor >= 4) ) {
    			lSpmoWidth  = lImageWidth / 4;
    			lSpmoHeight = lImageHeight / 4;
    		} else if ( (xFactor >= 2) && (yFactor >= 2) ) {
    			lSpmoWidth  = lImageWidth / 2;
    			lSpmoHeight = lImageHeight / 2;
    		}

    		// swap the dimensions if the image is taller than it is wide.
    		if (bfo.outHeight > bfo.outWidth) {
    			int tmp = lSpmoWidth;
    			lSpmoWidth  = lSpmoHeight;
    			lSpmoHeight = tmp;
    		}
    		
    		// generate the speed data.
    		long start = System.currentTimeMillis();
    		
    		// Generated from the file path, not from the descriptor opened above.
    		lSpmo = ImageProcessor.createSpeedData(pFilePath,SPEED_DATA_QUALITY,SPEED_DATA_MODE,
    																	lSpmoWidth,lSpmoHeight);
    		long stop = System.currentTimeMillis();
    		Log.d(TAG, "SpeedData Perf Info: " + lSpmo.length + "B "+ (stop-start) + "ms");
    	} catch (Exception e) {
    		// Any exception, including the bounds decode, leaves lSpmo null, so nothing is written
    		// or registered.
    		Log.e(TAG, "Creating speed data failed. " + e.toString());   
    		lSpmo = null;
    	} finally {
    		if (pfd != null) {
    			try {
    				pfd.close();
    			} catch (IOException e) {
    					
    			}
    		} 
    	}

    	// If we successfully created speed data then write it to a file
    	// and register it in the media database
		if (lSpmo != null) {
			
			FileOutputStream lOSO = null;
			
			// create the dir if it doesn't already exists.
			String lSpmoDirPath = Environment.getExternalStorageDirectory().toString() 
					                           + sSpeedDataDir;
			File lDir = new File(lSpmoDirPath);
			if (!lDir.isDirectory()) {
				// A failed mkdirs is only logged; the FileOutputStream below then fails and is
				// caught.
				if (!lDir.mkdirs()) {
					Log.e(TAG, 
						"Unable to create .spmo directory " + lDir.toString());
				} else {
					Log.v(TAG, "Successfully created .spmo directory");
				}
			}
			// the speed data file is named after the hash of the source uri
			String lSpmoFileName =  Integer.toString(pSourceUri.hashCode());
			// Example: a Uri hash of 123 gives the path external storage root plus
			// /dcim/.spmo/123.spmo.
			String lSpmoFilePath = 	lSpmoDirPath + lSpmoFileName + sSpeedDataExt;
			
			Log.v(TAG, "Storing speed data to file " + lSpmoFilePath);
			try {
				lOSO = new FileOutputStream(lSpmoFilePath);
			
				// write out the speed data to our file
				lOSO.write(lSpmo);

						// The database row is inserted only after the file is written; failures in
						// either step are logged and the generated data is still returned.
						Log.v(TAG, "Adding speed data entry to database.");

						ContentValues lContentVal = new ContentValues();
						lContentVal.put("_data", lSpmoFilePath);
						lContentVal.put("image_id", imageid);
						pContentResolver.insert(MediaStoreMotExt.
								Images.SpeedData.getContentUri("external"), lContentVal);
				
						Log.v(TAG, "New speed data added to database.");
					
					
			} catch (Exception e) {
				Log.e(TAG, "Writing speed data file failed. " + e.toString());
			} finally {
				if (lOSO != null) {
					try {
						lOSO.close();
					} catch (IOException e) {
						
					}
				}
			}
		}
		
		// Null when generation failed or was skipped, otherwise the generated bytes whether or not
		// storing succeeded.
		return(lSpmo);
	}


	/********************************************************************************************************/

	private void adjustCenter(float factor) {
		// Scales the centre by the zoom ratio without rendering: 400 at ratio 2 becomes 800.
		float newCenterX = mPanX * factor;
		float newCenterY = mPanY * factor;
		panTo(newCenterX, newCenterY, false);
	}

	/********************************************************************************************************/

	private float convertPixelToOffset(float pixel, float imageSize, float viewSize) {
		// Maps a pan centre to an offset: (2 * pixel - imageSize) / (imageSize - viewSize),
		// clamped to [-1,1], and 0 when the image fits.
		float offset = 0.0f;
		if (imageSize <= viewSize) {
			return 0.0f;
		}
		// Example: image 1600 in view 800 gives -1 at pixel 400, 0 at 800 and 1 at 1200.
		offset = (1.0f * (2 * pixel - imageSize)) / (1.0f * (imageSize - viewSize));
		if (offset < -1.0f) {
			offset = -1.0f;
		} else if (offset > 1.0f) {
			offset = 1.0f;
		} else if (imageSize <= viewSize) {
			offset = 0.0f;
		}
		return offset;
	}

	/********************************************************************************************************/

	private void storePanPosition(float x, float y) {
		
		// At an edge offset the centre snaps to the farthest allowed centre: image 1600 in view
		// 800 with x 1500 clamps to offset 1 and stores 1600 - 400 = 1200, so later pans start
		// from the edge.
		if (mOffsetX == 1.0f) {
			mPanX = mInitialWidth*mZoom-mOutWidth/2.0f;
		} else if (mOffsetX == -1.0f) {
			mPanX = mOutWidth/2.0f;
		} else {
			mPanX = x;
		}
		if (mOffsetY == 1.0f) {
			mPanY = mInitialHeight*mZoom-mOutHeight/2.0f;
		} else if (mOffsetY == -1.0f) {
			mPanY = mOutHeight/2.0f;
		} else {
			mPanY = y;
		}
	}
}
