package com.motorola.cgallery.browse;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.motorola.blur.util.Logger;
import com.scalado.base.Image;
import com.scalado.base.Iterator;
import com.scalado.base.Point;
import com.scalado.base.Rect;
import com.scalado.base.Size;
import com.scalado.caps.Decoder;
import com.scalado.caps.codec.decoder.GifDecoder;
import com.scalado.caps.codec.encoder.ImageEncoder;
import com.scalado.caps.filter.Rotate;
import com.scalado.caps.screen.Screen;
import com.scalado.stream.FileStream;

import java.io.IOException;
import java.util.Arrays;

/** Represents the current image the user is viewing, storing its relevant properties **/
public class ImageContext {
    private static final String TAG = "ImageContext";
    public enum PanTracker {
        PAN_FAILED,
        PAN_COMPLETE,
        PAN_HIT_EDGE
    }

    private boolean isLocal = true;
    private FileStream mStream = null;
    private Bitmap bitmap;
    private Screen screen;
    private Rotate rotate;
    private Image screenBuffer;
    private boolean isMutable;
    private Size imageSize;
    private boolean mIsVideo;
    public byte[] rawData;

    private GifDecoder gifDecoder;
    private ImageEncoder gifEncoder;
    private Image gifFrameImage;

    private Matrix rotationMatrix = new Matrix();
    public int rotationAngle = 0;
    /**
     * Zoom is kept within [mBaseZoom, mMaxZoom], i.e. 1.0 to 7.0; 1.0 is the image fitted to the
     * canvas.
     */
    private final float mBaseZoom = 1.0f;
    private float mMaxZoom = 7.0f;

    private float mOffsetX   = 0f;
    private float mOffsetY   = 0f;
    private int   mOutWidth  = 0;
    private int   mOutHeight = 0;

    private int mInitialWidth  = 0;
    private int mInitialHeight = 0;
    private int gifFrameCount = 0;
    private int curGifFrameNum = 0;

    public interface ImageConfigChangeListener {
        public void imageConfigChanged();
    }

    /**
     * Gets the zoom level in relation to the current canvas size a value of 1.0f means that it is the
     * same size as the initial image a value of 2.0f means that it is 2x the size of the original image
     * @return float relative scaling of the current image
     */
    public synchronized float getZoomLevel() {
        // Reports 0 without a screen, so isZoomed() is false before setBitmap.
        if (screen != null) {
            return screen.getZoom() / mBaseZoom;
        } else {
            return 0;
        }
    }

    /**
     * Closes our stream, to be called when we don't need to read from it anymore
     */
    public void close() {
        // A failed close is ignored; the stream is dropped either way, so calling close twice does
        // nothing more.
        if (mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
            }
        }
        mStream = null;
    }

    @Override
    public String toString() {
        return "{isLocal=" + isLocal +
                " isMutable=" + isMutable +
                " screenWidth=" + getCanvasWidth() +
                " screenHeight=" + getCanvasHeight() +
                "outWidth=" + mOutWidth +
                "outHeight=" + mOutHeight +
                "rotationAngle=" + rotationAngle +
                " custom1=" + Arrays.toString(rawData) + "}";
    }

    /** @return true if zoom level is above the threshold to be considered "zoomed in" */
    public boolean isZoomed() {
        // A 0.1 margin keeps small drift from counting as zoomed: 1.1 is not zoomed, 1.11 is.
        return getZoom() > mBaseZoom + 0.1f;
    }

    public synchronized void render() {
        // Needs bitmap and screenBuffer from setBitmap; video content is never rendered here.
        if (!mIsVideo && screen != null) {
            Iterator it = screen.preview();
            try {
                it.step(0);
            } catch (Exception e) {
                // Wrapped so callers need not handle the checked exceptions of the preview step.
                throw new RuntimeException(e);
            }
            bitmap.copyPixelsFromBuffer(screenBuffer.asBuffer());
        }
    }

    public synchronized boolean isPannedFullRight() {
        if (screen == null) {
            return true;
        }
        // A pan of 0.99 or more counts as the right edge, leaving room for float rounding; a
        // missing screen counts as being at both edges.
        return screen.getPanX() >= .99;
    }

    public synchronized boolean isPannedFullLeft() {
        if (screen == null) {
            return true;
        }
        return screen.getPanX() <= -.99;
    }

    /** Given a point on the image gives you the location on that same point on the viewport. */
    public synchronized Point getScreenCoordinatesFromImage(Point imagePoint) {
        if (screen != null) {
            return screen.transformFromSessionViewport(imagePoint);
        }
        return null;
    }

    /**
    Given a point on the viewport gives you the location on that same point on the image, such that
     * you can pan the user to a location on the screen using the screen.setZoomPoint call */
    public synchronized Point getImageCoordinatesFromScreen(Point viewportPoint) {
        if (screen != null) {
            return screen.transformToSessionViewport(viewportPoint);
        }
        return null;
    }

    //used for the zoom + context pan stuff
    //X and Y are center point
    public synchronized boolean zoomToPoint(float newZoom, float x, float y, ImageView imageView,
            ImageConfigChangeListener listener) {
        // The requested zoom is relative to the base zoom; clamping then turns 9.0 into 7.0 and
        // 0.5 into 1.0.
        newZoom = newZoom * mBaseZoom;
        if (screen == null) {
            return false;
        }
        //constrain ranges
        if (newZoom > mMaxZoom) {
            newZoom = mMaxZoom;
        } else if (newZoom <= mBaseZoom) {
            newZoom = mBaseZoom;
        }

        // The touch point is converted to image coordinates first, because setZoomPoint centres on
        // an image point.
        Point userDesire = screen.transformToSessionViewport(new Point((int)x, (int)y));

        //get the current screen point using center point for reference
        Point p = new Point((int)x, (int)y);

        screen.transformFromSessionViewport(p);

        screen.setZoomPoint(newZoom, userDesire);

        if (imageView != null) {
            render();
            imageView.setImageBitmap(bitmap);
        }

        if (listener != null) {
            listener.imageConfigChanged();
        }

        return true;
    }

    public synchronized float getPanY() {
        if (screen != null) {
            return screen.getPanY();
        }
        return 0;
    }

    public synchronized float getPanX() {
        if (screen != null) {
            return screen.getPanX();
        }
        return 0;
    }

    public synchronized void setPan(float offsetX, float offsetY) {
        if (screen != null) {
            screen.setPan(offsetX, offsetY);
            mOffsetX = offsetX;
            mOffsetY = offsetY;
        }
    }

    /**
     * Clamps like zoomToPoint but does not render; callers must call render() to see the new zoom.
     */
    public synchronized boolean setZoom(float newZoom, ImageConfigChangeListener listener) {
        if (screen == null) {
            return false;
        }
        //constrain ranges
        if (newZoom > mMaxZoom) {
            newZoom = mMaxZoom;
        } else if (newZoom <= mBaseZoom) {
            newZoom = mBaseZoom;
        }

        screen.setZoom(newZoom);

        if (listener != null) {
            listener.imageConfigChanged();
        }

        return true;

    }

    /**
     * Gets the relative change in width of this image from it's original size, and the current visible size.
     * a value of 1.0f means the image has not been scaled, a value of 0.9 means it is zoomed out by 10%,
     * a value of 1.5 means the image is zoomed in by 50%
     * @return float the new width as a percentage of the original width
     */
    public float getZoom() {
        return getZoomLevel();
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public synchronized int getCanvasWidth() {
        if (screen != null) {
            final Rect canvas = screen.getCanvas();
            return canvas.getWidth();
        } else {
            return 0;
        }
    }

    public synchronized int getCanvasHeight() {
        if (screen != null) {
            final Rect canvas = screen.getCanvas();
            return canvas.getHeight();
        } else {
            return 0;
        }
    }

    public Rotate getRotate() {
        return rotate;
    }

    public Matrix getRotationMatrix() {
        return rotationMatrix;
    }

    public Image getScreenBuffer() {
        return screenBuffer;
    }

    public Screen getScreen() {
        return screen;
    }

    public synchronized void setBitmap(Bitmap in_bitmap,
                                       Size decodedImageSize,
                                       Screen in_screen,
                                       Rotate in_rotate,
                                       Image in_screenBuffer,
                                       boolean in_isMutable,
                                       boolean isVideo,
                                       FileStream stream) {
        bitmap = in_bitmap;
        isMutable = in_isMutable;
        screen = in_screen;
        rotate = in_rotate;
        screenBuffer = in_screenBuffer;
        imageSize = decodedImageSize;
        mIsVideo = isVideo;

        // Output size comes from the bitmap, so in_bitmap must not be null; calcInitialDimensions
        // depends on these values.
        mOutWidth = bitmap.getWidth();
        mOutHeight = bitmap.getHeight();

        // Use temporary cache while panning to increase panning
        // performance at a memory expense
        screen.setPanCacheEnabled(true);
        screen.setDitheringEnabled(true);
        screen.getCanvas();

        // Closes the previous stream before taking the new one; this object owns the stream until
        // close().
        close();
        mStream = stream;

        // Must run after imageSize and the output size are set.
        calcInitialDimensions();
    }

    public int getImageWidth() {
        return imageSize.getWidth();
    }

    public int getImageHeight() {
        return imageSize.getHeight();
    }

    private void calcInitialDimensions() {
        // Determine the dimensions of the image when fitted into the output size
        final int iw = getImageWidth();
        final int ih = getImageHeight();
        final int vw = mOutWidth;
        final int vh = mOutHeight;

        // Smaller images are never scaled up; larger ones shrink by the tighter factor: 4000x3000
        // into 800x480 gives factors 0.2 and 0.16, so 640x480.
        if (iw <= vw && ih <= vh) {
            // Image is smaller than the viewport in both dimensions
            mInitialWidth = iw;
            mInitialHeight = ih;
        } else {
            float widthFactor = vw / (float) iw;
            float heightFactor = vh / (float) ih;
            float scaleFactor = Math.min(widthFactor, heightFactor);

            Logger.i(TAG, "scaleFactor:" + scaleFactor + " widthFactor:" + widthFactor
                    + " heightFactor:" + heightFactor);

            mInitialWidth = (int) (iw * scaleFactor);
            mInitialHeight = (int) (ih * scaleFactor);
        }
    }

    public synchronized Point doDeltaPan(int lastX, int lastY, int curX, int curY,
            ImageView imageView, ImageConfigChangeListener listener) {
        Point shortFall;

        if (screen != null) {
            // Keeps the current zoom so that only the centre point moves.
            float zoom = screen.getZoom();

            //first get the pixel coordinates of the previous and current points
            Point previous = screen.transformToSessionViewport(new Point(lastX, lastY));
            Point current = screen.transformToSessionViewport(new Point(curX, curY));

            // Deltas are measured in image coordinates, so a drag moves the image the same
            // distance under the finger at any zoom.
            int deltaX = current.getX()-previous.getX();
            int deltaY = current.getY()-previous.getY();

            // No movement returns early, with no render and no listener call.
            if (deltaX == 0 && deltaY == 0) {
                return new Point(0,0);
            }

            Point currentPoint = screen.getPoint();
            // Subtracting moves the centre against the drag, so the content follows the finger.
            int newPointX = currentPoint.getX() - deltaX;
            int newPointY = currentPoint.getY() - deltaY;

            Point userDesire = new Point(newPointX, newPointY);

            screen.setZoomPoint(zoom, userDesire);

            if (imageView != null) {
                render();
                imageView.setImageBitmap(bitmap);
            }

            // The screen may stop short of the requested point at an image edge; the difference is
            // reported so callers can tell the pan hit an edge.
            Point testPoint = screen.getPoint();

            // horizontal distance the pan fell short of the requested point
            shortFall = new Point();
            // Only the horizontal shortfall is set.
            int tempTest = userDesire.getX() - testPoint.getX();
            if (Math.abs(tempTest) > 0) {
                shortFall.setX(tempTest);
            } else {
                shortFall.setX(0);
            }

            Logger.d(TAG, "doDeltaPan() shortFall=", shortFall.getX(), ",", shortFall.getY());

            if (listener != null) {
                listener.imageConfigChanged();
            }
        } else {
            shortFall = new Point(0,0);
        }

        return shortFall;
    }

    public void returnToNormal (ImageView imageView, ImageConfigChangeListener listener) {
        //setting it 1x will remove the zoom
        setZoom(mBaseZoom, listener);
        // Renders even without a view so the bitmap matches the reset zoom.
        render();
        // Update the display only if we have an ImageView to show the rendered bitmap in
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Gets the number of frames for a gif, this method will also set up the current screen so that
     * subsequent generateFrame calls can just be to the screen setting this up.
     *
     * @return the number of frames, or 0 if the image is not a gif
     */
    public int getFrameCount() {
        // Must be called and return a nonzero count before generateFrame, which uses the decoder
        // and encoder set up here.
        if (screen == null) {
            return 0;
        }

        Decoder decoder = this.screen.getSession().getDecoder();
        if (decoder instanceof GifDecoder) {
            // The frame target has the full decoded image size, in RGB_565.
            gifFrameImage = new Image(imageSize, Image.Config.RGB_565);
            gifEncoder = new ImageEncoder(gifFrameImage);
            gifDecoder = (GifDecoder)decoder;
            gifFrameCount = gifDecoder.getFrameCount();
            return gifFrameCount;
        }

        return 0;
    }

    public int generateFrame(int frame) {
        // The decoder returns the selected frame's delay, which is passed back to the caller.
        final int frameDelay = gifDecoder.setFrame(frame);
        curGifFrameNum = frame;

        try {
            // Render errors are printed and swallowed; render() below still copies whatever the
            // screen currently holds.
            this.screen.getSession().render(gifEncoder).step(0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        render();

        Logger.d(TAG, "frame delay=", frameDelay);

        return frameDelay;
    }

    public int getCurGifFrameNum() {
        return curGifFrameNum;
    }
}
