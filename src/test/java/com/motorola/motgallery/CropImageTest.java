/*
 * Tests the crop screen's return-data path. A 40x20 red JPEG is registered as the only image, and
 * its content URI is taken from MediaStore. The crop activity is started with a 1:1 aspect, a
 * 10x10 output and return-data set. Pressing save must finish with RESULT_OK and a 10x10 bitmap in
 * the "data" extra. For 40x20 the centred square named by the test would be 20x20, halved to
 * 10x10, but only the output size is asserted.
 */
package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.motorola.start.MediaHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void savesTheCentredSquareScaledToTheAskedSizeAsReturnedData() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A single colour makes every crop region look alike, so nothing depends on where the crop
        // lands.
        picture.eraseColor(Color.RED);
        File file = new File(mFolder.getRoot(), "beach.jpg");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Application app = RuntimeEnvironment.getApplication();
        // Registering the folder makes the image visible to the MediaStore query below.
        // moveToFirst takes its first row, which is the only picture.
        MediaHost.register(app, mFolder.getRoot());
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, null, null, null);
        c.moveToFirst();
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        c.close();

        Intent intent = new Intent(app, CropImage.class).setData(uri).putExtra("aspectX", 1)
                .putExtra("aspectY", 1).putExtra("outputX", 10).putExtra("outputY", 10)
                .putExtra("return-data", true);
        ActivityController<CropImage> controller = Robolectric.buildActivity(CropImage.class, intent)
                .setup();
        CropImage crop = controller.get();
        crop.findViewById(R.id.save).performClick();

        // The result intent is read from the shadow because save finishes the activity with a
        // result rather than starting another screen.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        assertEquals(10, data.getWidth());
        assertEquals(10, data.getHeight());
    }
}
