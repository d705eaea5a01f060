/*
 * A 3D widget that shows an Android View as a flat card. setView measures and lays out the view at
 * the card size and renders it into a bitmap. setData then centres that bitmap on the widget and
 * hands it to the widget cache. The chip is hidden by shrinking the widget to zero size and shown
 * again by restoring sizeX by sizeY. Its world position and Z angle go through the widget's
 * locator.
 */
package com.motorola.cgallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.motorola.blur.util.Logger;
import com.motorola.ui3d.Widget;
import com.motorola.ui3d.World3D;

class Chip extends Widget {

    private final static String  TAG = "MotoCollageView";
    final static boolean DEBUG = true;

    /* Central chip dimentions */
    int    sizeX;
    int    sizeY;

    /* Image bitmap and it's position on the canvas */
    Bitmap img;
    int    imgX;
    int    imgY;

    /* Whether image data has been set on this chip */
    public boolean imageSet = true; 

    /* Index at which this chips is currently placed */
    int positionIndex = 0;

    /* Data index of the chip's content */
    int dataIndex = 0;

    /* View assciated with this chip */
    View mView;
    
    /* Rotation angle and speed around Z */
    float    zAngle;
    float    zSpeed;
    
    /* Cache update mode: via onDraw */
    public static final int CACHE_UPDATE_VIA_ONDRAW     = (1 << 8);


    public Chip(int valX, int valY) {        
        sizeX = valX;
        sizeY = valY;

        setRenderingOptions(getRenderingOptions() | 0x10);
        this.setDimensions(valX, valY);
        // The alignment point is the centre of the card, for example (100, 75) for a 200x150 chip.
        this.setAlignmentPoint(valX/2, valY/2);
    }

    void setChipInvisible() {
        // Zero dimensions hide the chip but keep its bitmap and sizeX/sizeY, so setChipVisible can
        // restore the original size.
        this.setDimensions(0, 0);
    }
    
    void setChipVisible() {
        this.setDimensions(sizeX, sizeY);
    }

    /**
     * The view is measured with EXACTLY specs and laid out at its current left and top. Afterwards
     * its width and height equal the card size, so viewToBitmap draws it without scaling. A null
     * view skips this step, and viewToBitmap returns null for it.
     */
    void setView(View v, int dataIndex, int cardWidth, int cardHeight){
        if (v != null) {
            this.mView = v;
            Logger.d(TAG, new Object[]{"view is not null"});
            int intMesX = View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY);
            int intMesY = View.MeasureSpec.makeMeasureSpec(cardHeight, View.MeasureSpec.EXACTLY);
            v.measure(intMesX, intMesY);
            v.layout(v.getLeft(), v.getTop(), v.getLeft() + cardWidth, v.getTop() + cardHeight);
        }
        getCachedBitmapHandle();
        this.img = viewToBitmap(v, getCachedBitmap(), cardWidth, cardHeight);
        this.setData(this.img, dataIndex);
    }


    void setData(Bitmap image, int dataIndex) {

        img = image;
        // Centres the image on the widget. For a 200-wide widget and a 160-wide image, imgX is
        // (200 - 160) >> 1 = 20; an image wider than the widget gives a negative offset.
        imgX = (this.getWidth()  - img.getWidth())  >> 1;
        imgY = (this.getHeight() - img.getHeight()) >> 1;

        setDimensions(sizeX, sizeY);
        this.dataIndex = dataIndex;

        imageSet = true;  
        setCache(img);
    }
    
    /**
     * Draws v into a bitmap of cardWidth by cardHeight. convertBitmap is reused, after being
     * cleared to transparent, only when it is not recycled and matches the chosen config and both
     * sizes exactly; otherwise a new bitmap is allocated.
     */
    public static Bitmap viewToBitmap(View v, Bitmap convertBitmap, int cardWidth, int cardHeight) {
        if (v == null) {
            return null;
        }

        Bitmap bitmap;

        Bitmap.Config bconfig;
        Drawable drawableBitmap = v.getBackground();
        // An opaque background needs no alpha, so the 16-bit RGB_565 config is used; any other
        // background, or none, gets ARGB_8888.
        if(drawableBitmap != null && (drawableBitmap.getOpacity() == android.graphics.PixelFormat.OPAQUE)){
            bconfig = Bitmap.Config.RGB_565;
        }else {
            bconfig = Bitmap.Config.ARGB_8888;
        }

        if (convertBitmap != null && convertBitmap.isRecycled()) {
            Logger.w("Utils", new Object[]{"Warning: Trying to use a recycled bitmap"});
        }

        if ((convertBitmap != null) && (!convertBitmap.isRecycled()) && (convertBitmap.getConfig() == bconfig)
                && ((convertBitmap.getWidth() == cardWidth)) && ((convertBitmap.getHeight() == cardHeight) ) ) {
            bitmap = convertBitmap;
            bitmap.eraseColor(0);
        } else {
            try {
                bitmap = Bitmap.createBitmap(cardWidth, cardHeight, bconfig);
            } catch ( OutOfMemoryError exception ) {
                // Logs memory usage before the error propagates.
                World3D.prMemoryUsage();
                // Rethrown to the caller
                throw exception;
            }
        }

        Canvas canvas = new Canvas(bitmap);
        // Scales the drawing to fit when the view's size differs from the card; for example, a
        // 400x300 view in a 200x150 card draws at 0.5 on both axes.
        if(cardWidth != v.getWidth() || cardHeight != v.getHeight()){
            canvas.scale((float)cardWidth/v.getWidth(), (float)cardHeight/v.getHeight());
            Logger.d("Utils", new Object[]{"cardWidth: "+cardWidth + " cardHeight: "+ cardHeight});
        }
        v.draw(canvas);
        return bitmap;
    }

    /* local zAngle */
    public void setChipAngleZ(float value){
        this.getLocator().setAngleZ(value);
    }

    public float getZSpeed() {
        return zSpeed;  
    }

    public void setZSpeed(float zSp) {
        zSpeed = zSp;
    }

    public float getZAngle() {
        return zAngle;
    }

    public void setZangle(float zAng) {
        zAngle = zAng;
    }

    /* World position */
    public void setChipPos(float x, float y, float z){
        getLocator().setX(x);
        getLocator().setY(y);
        getLocator().setZ(z);
    }

    void recycleImage() {
        // The guard makes repeated calls harmless; img still refers to the recycled bitmap
        // afterwards.
        if (img != null && !img.isRecycled()) {
            Logger.d(TAG, new Object[]{"recycle image"});
            img.recycle();
        }
    }

    public void onDraw(Canvas canvas) {
        // No custom drawing
    }
}
