/*
 * Checks ImageProcessor's screen under Robolectric's native graphics. A 400x300 picture, red on
 * the left half and blue on the right, is saved as a PNG and loaded into a 200x150 screen. The
 * screen is rendered fitted, then zoomed and panned, and after each render the test checks pixel
 * colours and the mapping between screen and picture coordinates.
 */
package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** ViewImage's screen: the picture fitted, then zoomed and panned to an edge; coordinates map both ways. */
    @Test
    public void screenFitsZoomsAndPans() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas left = new Canvas(picture);
        // Clipping to the left 200 columns makes drawColor paint only that half red, so a screen
        // pixel's colour tells which half of the picture it shows.
        left.clipRect(0, 0, 200, 300);
        left.drawColor(Color.RED);
        File file = mTmp.newFile("halves.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageProcessor engine = new ImageProcessor(file.getAbsolutePath(), null);
        Bitmap buffer = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // The 400x300 picture fits the 200x150 buffer at exactly half scale, with no borders.
        ImageProcessor.Screen screen = engine.createScreen(200, 150, Bitmap.Config.ARGB_8888, buffer);

        screen.renderScreen();
        // At half scale, screen x 20 is picture x 40 (red) and screen x 180 is picture x 360
        // (blue).
        assertEquals(Color.RED, buffer.getPixel(20, 75));
        assertEquals(Color.BLUE, buffer.getPixel(180, 75));
        // The screen centre (100,75) divided by the 0.5 scale gives the picture centre (200,150).
        assertEquals(new Point(200, 150), screen.screenToImageCoord(new Point(100, 75)));

        // Zooming by 2 from the fitted 0.5 gives scale 1, so only 200 of the 400 columns fit on
        // screen.
        screen.zoom(2f);
        screen.pan(-1f, 0f);
        screen.renderScreen();
        // After the pan, red at screen x 180 and picture (0,150) at screen (0,75) show that the
        // picture's left edge sits at screen x 0; at scale 1 the row offset is 150 - 75 = 75.
        assertEquals(Color.RED, buffer.getPixel(180, 75));
        assertEquals(new Point(0, 75), screen.imageToScreenCoord(new Point(0, 150)));
    }
}
