package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
        assertEquals(215, Color.green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)), 8);
    }
}
