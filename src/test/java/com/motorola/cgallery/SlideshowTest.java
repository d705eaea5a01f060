package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /**
     * The group's pictures in turn from the spec's position, each up for the interval the settings hold;
     * without repeat the show ends after the last one.
     */
    @Test
    public void playsTheGroupAtThePreferredInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach", "city", "forest");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_gallery_slideshow_interval_key", "5").commit();
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = 3;
        spec.contentLocation = 1;
        spec.mimeTypeInclusion = 3;
        spec.position = 1;
        // On a device the window is laid out before the first slide is decoded for its size.
        Slideshow show = Robolectric.buildActivity(Slideshow.class,
                spec.toIntent(Intent.ACTION_VIEW, null).setClass(app, Slideshow.class))
                .create().start().postCreate(null).visible().resume().get();

        ViewerPictures.play(show, 4, 100); // first slide: decoded and brought in at once
        assertEquals(1, shownPicture(show));
        int tenths = 0;
        while (shownPicture(show) == 1 && tenths < 100) {
            ViewerPictures.play(show, 1, 100);
            tenths++;
        }
        assertEquals(2, shownPicture(show));
        assertTrue("after " + tenths, tenths >= 46 && tenths <= 56); // the 5 s interval, then the slide

        ViewerPictures.play(show, 11, 1000);
        assertTrue(show.isFinishing()); // no repeat: ends an interval after the last slide
    }

    /** The top visible view's picture, as the index of ViewerPictures' colours. */
    private static int shownPicture(Slideshow show) {
        ImageView top = (ImageView) show.findViewById(R.id.next_image);
        if (top.getVisibility() != View.VISIBLE) {
            top = (ImageView) show.findViewById(R.id.current_image);
        }
        Bitmap b = ((BitmapDrawable) top.getDrawable()).getBitmap();
        return Math.round((255 - Color.green(b.getPixel(b.getWidth() / 2, b.getHeight() / 2))) / 40f);
    }
}
