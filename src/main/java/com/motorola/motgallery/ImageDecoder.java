/*
 * Wraps an ImageProcessor to decode one image into a caller-supplied Bitmap and to zoom and pan
 * within it. Construction opens the processor from a path or a byte array and first obtains a
 * speed-data block; for a path, that block is generated and written back into the file when it is
 * absent. setOutputBitmap must be called before zoom, pan or decode do anything, because it
 * creates the processor's screen and computes the fitted size at zoom 1. After that, the methods
 * share the zoom factor, the pan center in zoomed-image pixels, and the clamped offsets in [-1, 1]
 * that are passed to the screen.
 */
package com.motorola.motgallery;

import android.graphics.Bitmap;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;

import java.io.File;
import java.lang.reflect.UndeclaredThrowableException;

public class ImageDecoder {

    static final private String TAG = BGUtils.getCGTag("ImgDcdr");

    static public class PanDirection
    {
        public static final int PAN_UP=0;
        public static final int PAN_DOWN=1;
        public static final int PAN_LEFT=2;
        public static final int PAN_RIGHT=3;
    }

    /**
     * Target size passed to createSpeedData when a file has no speed data.
     */
    private int spmoWidth  = 320;
    private int spmoHeight = 240;
    private ImageProcessor mImageProcessor=null;
    private ImageProcessor.Screen mScreen=null;
    private String mFilePath=null;
    private int mOutWidth=0;
    private int mOutHeight=0;
    private Bitmap mOutBuf=null;
    private int mInitialWidth=0;
    private int mInitialHeight=0;
    /**
     * Current zoom factor, kept between 1 and sMaxZoom by zoomToLevel and zoomToPoint.
     */
    private float mZoom=1.0f;
    /**
     * Pan center in pixels of the fitted image times mZoom; storePanPosition sets it and
     * calcInitialDimensions resets it to the middle.
     */
    private float mPanX=0.0f;
    private float mPanY=0.0f;
    /**
     * Normalized offsets passed to the screen; they are exactly -1 or 1 only when clamped at an
     * edge, which canPan and pan test by exact comparison.
     */
    private float mOffsetX=0.0f;
    private float mOffsetY=0.0f;
    private static final float sMaxZoom = 9.0f;
    /**
     * Each zoomIn multiplies by 1.05, so going from 1 to 9 takes about 45 calls, with the last one
     * clamped to 9.
     */
    private static final float sZoomRate = 1.05f;
    /**
     * Step used by pan(), measured in zoomed-image pixels.
     */
    private static final int sPanRate=20;
    private int SPEED_DATA_QUALITY = 5;
    private int SPEED_DATA_MODE = 5;
    public ImageDecoder(String filepath, boolean smallImg) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "creating ImageDecoder for file ", filepath,
                 "\n");
        }
        byte [] _pSPMO = null;
        mFilePath = filepath;

        // For a path, this call may rewrite the file on disk before the processor opens it; when
        // smallImg is true the processor gets null instead.
        if(smallImg == false)
            _pSPMO = getSpeedData(filepath);

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "call new ImageProcessor\n");
        }
        try {
            mImageProcessor = new ImageProcessor(filepath,_pSPMO);
        }
        catch (Error e) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, "new ImageProcessor ERROR!");
            }
            // An Error from the processor constructor is rethrown unchecked, so callers see a
            // RuntimeException whose cause is that Error.
            throw new UndeclaredThrowableException(e);
        }
    }
        // following constructor exists to enable use of ByteArray
        public ImageDecoder(byte [] b, boolean smallImg) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "creating ImageDecoder for ByteArray");
            }
            byte [] _pSPMO;
            mFilePath =null;

            if(smallImg ==false){
            try {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "call extractSpeedData\n");
                    }
                    // Unlike the path constructor, a byte array only has existing speed data
                    // extracted; nothing is generated, and any failure leaves the data null.
                    _pSPMO = ImageProcessor.extractSpeedData(b);
                } catch (Exception ex) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG,"No SpeedData Found ",ex.toString());
                    }
                    _pSPMO = null;
                }
            }
            else
                _pSPMO=null;
            try {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "call new ImageProcessor\n");
                }
                mImageProcessor = new ImageProcessor(b, _pSPMO);
            }
            catch (Error e) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "new ImageProcessor ERROR!");
                }
                throw new UndeclaredThrowableException(e);
            }
        }
    public int getImageWidth(){
        return mImageProcessor.getImageWidth();
    }
    public int getImageHeight(){
        return mImageProcessor.getImageHeight();
    }
    public String getImagePath(){
        return mFilePath;
    }
    public Bitmap getOutputBitmap(){
        return mOutBuf;
    }
    public int getNumberOfFrames(){
        return mImageProcessor.getSourceAttributeInt(ImageProcessor.ImageAttribute.AGIF_FRAMECOUNT);
    }
    public float getZoomLevel(){
        return mZoom;
    }

    public int setFrameNumber(int frame)
    {
        return mImageProcessor.setAGIFFrame(frame);
    }

    public void setOutputBitmap(Bitmap b){
        // A screen exists only after an earlier call; release is called on the processor before a
        // new screen is created for the new bitmap.
        if(mOutBuf != null && mScreen != null) {
            mImageProcessor.release();
            mScreen = null;
            mOutBuf = null;
        }

        mOutBuf = b;

        mOutWidth = b.getWidth();
        mOutHeight = b.getHeight();

        Bitmap.Config colorFormat = b.getConfig();
        // A bitmap whose getConfig returns null is treated as RGB_565.
        if (colorFormat == null)
            colorFormat = Bitmap.Config.RGB_565;
        mScreen = mImageProcessor.createScreen(mOutWidth, mOutHeight, colorFormat, mOutBuf);
        // Resets the fitted size and the pan center but not mZoom, so a later zoom or pan applies
        // the old factor to the new size.
        calcInitialDimensions();
        // rendering happens later, by a call to decode()
    }

    public boolean zoomIn(){
        boolean rc = false;

        if(mScreen != null){
            // Stops at sMaxZoom; otherwise the result is zoomToLevel's, which is true whenever a
            // screen exists.
            if (mZoom < sMaxZoom)
            {
                float newZoomLevel = mZoom * sZoomRate; // scale up more
                rc = zoomToLevel(newZoomLevel);
            }
        }

        return rc;
    }

    public boolean zoomOut() {
        boolean rc = false;

        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "zoomOut zoom: ",mZoom);
        }

        if(mScreen!=null){
            if (mZoom > 1.0f) {
                // Any result at or below 1 is clamped to exactly 1 by zoomToLevel.
                float newZoomLevel= mZoom/sZoomRate; // scale down less

                rc = zoomToLevel(newZoomLevel);
            }
        }

        return rc;
    }

    public boolean zoomToLevel(float newZoomLevel){
        boolean rc = false;

        if(mScreen != null){
        	long startTime = System.currentTimeMillis();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "zoomToLevel zoomLevel: ",newZoomLevel);
            }
            // check limits
            if (newZoomLevel > sMaxZoom) {
                newZoomLevel = sMaxZoom;
            } else if (newZoomLevel <= 1.0f) {
                newZoomLevel = 1.0f;
            }
            // Ratio of new zoom to old, for example 1.05 when going from 1.0 to 1.05; adjustCenter
            // scales the pan center by it so the same image point stays in the middle.
            float zoomDeltaLevel = newZoomLevel/mZoom;

            // mZoom must be updated before adjustCenter runs, because panTo computes offsets from
            // the fitted size times mZoom.
            mZoom = newZoomLevel;
            mScreen.zoom(mZoom);

            adjustCenter(zoomDeltaLevel);

            // adjustCenter pans without rendering, so the screen is drawn only once, here.
            mScreen.renderScreen();
            long zoomTime = System.currentTimeMillis() - startTime;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            	Logger.d(TAG, "PERF: Zoom ", zoomTime, "ms");
            }
            rc = true;
        }
        return rc;
    }
    public boolean zoomToPoint(float newZoomLevel, float cx, float cy){
        boolean rc = false;
        long startTime = System.currentTimeMillis();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "zoomToLevel zoomLevel: ", newZoomLevel);
        }
        if(mScreen != null){

            // check limits
            if (newZoomLevel > sMaxZoom) {
                newZoomLevel = sMaxZoom;

            } else if (newZoomLevel <= 1.0f) {
                newZoomLevel = 1.0f;

            }
            // Computed from the clamped level and the old mZoom, before either is overwritten.
            float zoomDeltaLevel = newZoomLevel/mZoom;
            // pre-zoom, compute the new pan position so the touched point stays in place
            float endpx = (mPanX + (cx-mOutWidth/2.0f)) * zoomDeltaLevel;
            float endpy = (mPanY + (cy - mOutHeight/2.0f)) * zoomDeltaLevel;
            // Set after the targets are computed but before panTo, which clamps them against the
            // new zoomed size.
            mZoom = newZoomLevel;
            mScreen.zoom(mZoom);

            panTo(endpx, endpy, false);
            mScreen.renderScreen();
            long zoomTime = System.currentTimeMillis() - startTime;
			if (Logger.isLoggable(TAG, Log.DEBUG)) {
				Logger.d(TAG, "PERF: Zoom ", zoomTime, "ms");
			}
            rc = true;
        }
        return rc;

    }

    public void rotate(int angle){
        mImageProcessor.rotate(angle);
    }
    public void crop(int x, int y, int width, int height){
        mImageProcessor.crop(x, y, width, height);
    }

    public void panBy(float x, float y){
        if(mScreen != null){
            // Relative move: adds the deltas to the stored pan center, then renders.
            panTo(mPanX+x, mPanY+y);
        }
    }

    /**
     * Returns false only for an unknown direction, or when the offset already sits exactly at that
     * edge; up and left correspond to -1, down and right to 1.
     */
    public boolean canPan(int dir){
        boolean rc=true;
        switch (dir){
            case PanDirection.PAN_UP:
                if(mOffsetY == -1.0f)
                    rc = false;
                break;
            case PanDirection.PAN_DOWN:
                if(mOffsetY == 1.0f)
                    rc = false;
                break;
            case PanDirection.PAN_LEFT:
                if(mOffsetX == -1.0f)
                    rc = false;
                break;
            case PanDirection.PAN_RIGHT:
                if(mOffsetX == 1.0f)
                    rc = false;
                break;
            default:
                rc = false;
                break;
        }

        return rc;
    }
    public boolean pan(int dir){
        boolean rc=false;
        switch (dir){
            case PanDirection.PAN_UP:
                if(mOffsetY != -1.0f)
                {
                    // Moves the center by 20 zoomed-image pixels; panTo clamps the move, so a step
                    // near the edge lands on it and sets the offset to exactly -1.
                    panTo(mPanX, mPanY-sPanRate);
                    rc=true;
                }
                break;
            case PanDirection.PAN_DOWN:
                if(mOffsetY != 1.0f)
                {
                    panTo(mPanX, mPanY+sPanRate);
                    rc=true;
                }
                break;
            case PanDirection.PAN_LEFT:
                if(mOffsetX != -1.0f)
                {
                    panTo(mPanX-sPanRate, mPanY);
                    rc=true;
                }
                break;
            case PanDirection.PAN_RIGHT:
                if(mOffsetX != 1.0f)
                {
                    panTo(mPanX+sPanRate, mPanY);
                    rc=true;
                }
                break;
            default:
                rc=false;
        }

        return rc;
    }

    public void panTo(float cx, float cy){
        panTo(cx,cy,true);
    }

    /**
     * With render false, the zoom methods can pan and then render only once.
     */
    private void panTo(float cx, float cy, boolean render){
        if(Logger.isLoggable(TAG, Log.DEBUG)){
            Logger.d(TAG,"PanTo Pixel(x,y): (",cx,",",cy,")");
        }
        if(mScreen != null){
        	long startTime = System.currentTimeMillis();
            // Example: fitted width 320 at zoom 2 gives 640; with a view 320 wide and cx 480, the
            // offset is (960-640)/320 = 1, the right edge.
            mOffsetX = convertPixelToOffset(cx, mInitialWidth*mZoom, mOutWidth);
            mOffsetY = convertPixelToOffset(cy, mInitialHeight*mZoom, mOutHeight);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            	Logger.d(TAG,"PanTo Offset(x,y): (",mOffsetX,",",mOffsetY,")");
            }
            mScreen.pan(mOffsetX, mOffsetY);
            // Stores the requested center, or the edge center when the offset was clamped, so
            // mPanX and mPanY match what the screen shows.
            storePanPosition(cx,cy);
            if(render)
                mScreen.renderScreen();
            long panTime = System.currentTimeMillis() - startTime;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            	Logger.d(TAG, "PERF: Pan ", panTime, "ms");
            }
        }
    }

    private void calcInitialDimensions(){
        int imgWidth = getImageWidth();
        int imgHeight = getImageHeight();
        int viewWidth = mOutWidth;
        int viewHeight = mOutHeight;
        float widthFactor = 0;
        float heightFactor = 0;
        float scaleFactor = 0;
        // Example: a 1000x500 image in a 320x240 view gives factors 0.32 and 0.48, and the smaller
        // one yields 320x160, so the whole image fits. Images that fit in both dimensions keep
        // their own size and are never scaled up.
        if(imgWidth > viewWidth || imgHeight > viewHeight ){
            // image larger than the view: scale it down to fit
            widthFactor = (float)viewWidth / (float)imgWidth;
            heightFactor = (float)viewHeight / (float)imgHeight;
            scaleFactor = Math.min( widthFactor, heightFactor);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "scaleFactor:", scaleFactor ," widthFactor:", widthFactor, " heightFactor:", heightFactor);
            }
            mInitialWidth = (int) (imgWidth*scaleFactor);
            mInitialHeight = (int) (imgHeight*scaleFactor);
        }else{
            mInitialWidth = imgWidth;
            mInitialHeight = imgHeight;
        }
        // The pan center starts in the middle of the fitted image, which maps to offset 0.
        mPanX = mInitialWidth / 2.0f;
        mPanY = mInitialHeight / 2.0f;

    }
    public void decode(){
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
        	Logger.d(TAG, "Enter decode\n");
        }
        // Without setOutputBitmap there is no screen, so decode only logs and does nothing.
        if (mScreen == null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Decoder not set correctly.\n" );
            }
        } else {
            mScreen.renderScreen();
        }

    }

    private byte [] getSpeedData(String filepath){
        byte[] spmo = null;

        try {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "call extractSpeedData\n");
            }
            // Any exception here, including one thrown by the size log, leaves spmo null and leads
            // to generation below.
            spmo = ImageProcessor.extractSpeedData(filepath);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "SpeedData Size: ", spmo.length, " B");
            }
        } catch (Exception ex) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG,"No SpeedData Found ",ex.toString());
            }
            spmo = null;
        }

        // no SpeedData in the file: generate it and store it back into the image
        if (spmo == null) {

            try {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Generating missing SpeedData\n");
                }
                long startTime = System.currentTimeMillis();
                spmo = ImageProcessor.createSpeedData(filepath, SPEED_DATA_QUALITY, SPEED_DATA_MODE, spmoWidth, spmoHeight);
                if (spmo != null) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Inserting SpeedData into Image");
                    }
                    long totalTime = System.currentTimeMillis() - startTime;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "SpeedData Perf Info: ", spmo.length, " B ",totalTime,"ms");
                    }
                    // The new data is written to a copy named with the path plus _tmp; the
                    // original is then deleted and the copy renamed over it, so the file ends up
                    // holding the inserted data.
                    String tmpfilename = null;
                    File origFile = new File(filepath);
                    tmpfilename = filepath.concat("_tmp");
                    ImageProcessor.insertSpeedData(filepath, spmo, tmpfilename);

                    //Delete original
                    origFile.delete();
                    //rename temp as original
                    File tmpFile = new File(tmpfilename);
                    tmpFile.renameTo(origFile);

                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Original file: ", filepath);
                    }

                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "Temp file: ", tmpfilename );
                    }
                }
            } catch (Exception ex) {
                // Both exceptions and Errors from generation or insertion return null, so the
                // processor then opens the image without speed data.
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "createSpeedData exception ", ex.toString());
                }
                spmo = null;
            }
            catch (Error er) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, "createSpeedData ERROR!");
                }
                spmo = null;
            }
        }
        return spmo;
    }
    /**
     * Scales the pan center by the zoom ratio without rendering; for example, center 160 with
     * ratio 1.05 becomes 168, the same image point at the new scale.
     */
    private void adjustCenter(float zoomDeltaLevel){
            float endpx = zoomDeltaLevel* mPanX;
            float endpy = zoomDeltaLevel* mPanY;

            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Centering to (", endpx,", ",endpy,")");
            }
            panTo(endpx, endpy, false);
     }
    // maps a pixel position to a pan offset in [-1, 1]; 0 when the image fits in the view
    private float convertPixelToOffset(float pixel, float initialDimension, float outSize){
        float rc=0.0f;
        // Example with initialDimension 640 and outSize 320: pixel 160 gives -1, 320 gives 0 and
        // 480 gives 1, and values beyond those clamp to -1 or 1. When initialDimension is not
        // larger than outSize, any result that is not clamped becomes 0.
        float offset=2.0f*pixel - initialDimension;
        float maxPix=(initialDimension-outSize);
        offset=offset/maxPix;

        if(offset < -1.0f )
            rc=-1.0f;
        else if(offset > 1.0f)
            rc=1.0f;
        else if(initialDimension > outSize)
            rc=offset;


        return rc;
    }
    private void storePanPosition(float x, float y)
    {
        // At a clamped edge the center snaps to half a view in from that edge, for example 640 -
        // 160 = 480, so repeated pans past an edge do not build up beyond it.
        if(mOffsetX == 1.0f)
            mPanX=mInitialWidth*mZoom - (mOutWidth/2.0f);
        else if(mOffsetX == -1.0f)
            mPanX=mOutWidth/2.0f;
        else
            mPanX=x;

        if(mOffsetY == 1.0f)
            mPanY=mInitialHeight*mZoom - (mOutHeight/2.0f);
        else if(mOffsetY == -1.0f)
            mPanY=mOutHeight/2.0f;
        else
            mPanY=y;

            if(Logger.isLoggable(TAG, Log.DEBUG)){
                Logger.v(TAG, "storePanPosition (", mPanX,", ",mPanY,")");
            }
    }

}
