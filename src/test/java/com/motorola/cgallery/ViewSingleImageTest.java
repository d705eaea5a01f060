/*
 * Tests ViewSingleImage on four single pictures. One comes from the media store. Another is a
 * generated PNG with a red square in a green field, used to observe zooming and panning through
 * the pixel a quarter of the way across the shown bitmap. The third is a picture whose file is
 * deleted, and the last a generated two-frame GIF. open builds the viewer on a Uri and lets it
 * play briefly, and touch builds multi-pointer MotionEvents from coordinate pairs.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewSingleImageTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Opened on a picture's content Uri, it shows that picture. */
    @Test
    public void showsThePictureOfItsUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach", "city");
        ViewSingleImage viewer = Robolectric.buildActivity(ViewSingleImage.class,
                new Intent(Intent.ACTION_VIEW, ViewerPictures.uriOf(app, "city")).setClass(app, ViewSingleImage.class))
                .setup().get();
        ViewerPictures.play(viewer, 3, 100);

        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap();
        // city is ViewerPictures' index 1, whose green is 255 - 40 = 215.
        assertEquals(215, Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
    }

    /** A two-finger pinch zooms into the picture, a one-finger drag then pans it. */
    @Test
    public void pinchZoomsAndDragPans() throws Exception {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        Canvas c = new Canvas(b);
        // The red square spans x 112 to 208 and y 84 to 156 of the 320 by 240 picture, the middle
        // 30 percent each way; a quarter of the way across, x = 80, is green.
        c.clipRect(112, 84, 208, 156);
        c.drawColor(Color.RED);
        File f = mTmp.newFile("square.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewSingleImage viewer = open(Uri.fromFile(f));
        // Unzoomed, the quarter point lies left of the square.
        assertEquals(Color.GREEN, shownAtQuarter(viewer));

        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 110, 200));
        // The pointer index shifted into the action marks the second finger, index 1, going down.
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                110, 200, 210, 200));
        // The fingers move from 100 apart to 200 apart, both pairs centred on x = 160, an outward
        // pinch that doubles their distance.
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 60, 200, 260, 200));
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                60, 200, 260, 200));
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 60, 200));
        // After the zoom the quarter point reads red, inside the square.
        assertEquals(Color.RED, shownAtQuarter(viewer));

        // A one-finger drag of 200 pixels to the right, in two moves of 100.
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 200));
        viewer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
        // The pan moves the picture far enough that green is back under the quarter point.
        assertEquals(Color.GREEN, shownAtQuarter(viewer));
    }

    /** A picture whose file is gone shows the missing-picture placeholder. */
    @Test
    public void aPictureWhoseFileIsGoneShowsThePlaceholder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pics = mTmp.newFolder("pics");
        ViewerPictures.put(app, pics, "beach");
        // The media store row stays while its file is removed.
        new File(pics, "beach.jpg").delete();
        ViewSingleImage viewer = open(ViewerPictures.uriOf(app, "beach"));

        Drawable shown = ((ImageView) viewer.findViewById(R.id.image)).getDrawable();
        assertNotNull(shown);
        // The placeholder is recognised by the resource it was created from.
        assertEquals(R.drawable.ic_missing_thumbnail_picture, shadowOf(shown).getCreatedFromResId());
    }

    /** A two-frame GIF moves on from its first frame to its second. */
    @Test
    public void animatesGifFrames() throws Exception {
        byte[] frame = {0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0};
        File f = mTmp.newFile("two.gif");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                    (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF});
            out.write(frame);
            // The second copy of the frame differs in one byte, so the two frames differ; the test
            // expects red first and blue after.
            frame[20] = 0x4C;
            out.write(frame);
            out.write(0x3B);
        }
        ViewSingleImage viewer = open(Uri.fromFile(f));
        assertEquals(Color.RED, shownAtQuarter(viewer));
        // One play step of 150 lets the GIF move on to its second frame.
        ViewerPictures.play(viewer, 1, 150);
        assertEquals(Color.BLUE, shownAtQuarter(viewer));
    }

    private static ViewSingleImage open(Uri uri) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewSingleImage viewer = Robolectric.buildActivity(ViewSingleImage.class,
                new Intent(Intent.ACTION_VIEW, uri).setClass(app, ViewSingleImage.class)).setup().get();
        // A short play lets the first decode land before the helpers read the image view.
        ViewerPictures.play(viewer, 1, 10);
        return viewer;
    }

    /**
     * Samples the pixel a quarter of the way across and halfway down the shown bitmap.
     */
    private static int shownAtQuarter(ViewSingleImage viewer) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2);
    }

    /**
     * Pairs the coordinates into pointers with ids 0, 1 and so on, so four values give two
     * pointers; an odd trailing value is dropped.
     */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time 0, meta and button state 0, x and y precision 1, and device id,
        // edge flags, source and flags 0.
        return MotionEvent.obtain(0, 0, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
