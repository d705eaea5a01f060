/*
 * Makes a real 16x16 JPEG under native graphics, stamps GPS and camera-make EXIF tags on it, and
 * asks GeoTaggingUtils for a location-free copy. The checks cover both sides. The copy's URI marks
 * it as stripped, it has no latitude or longitude and it keeps the make tag. The source file still
 * has its position.
 */
package com.motorola.blur.util.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeoTaggingUtilsTest {
    @Test
    public void copyHasNoGpsTags() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File jpeg = new File(context.getFilesDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Native graphics mode lets compress write real JPEG bytes, which ExifInterface needs
            // before it can save attributes into the file.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // EXIF rationals give degrees, minutes and seconds, so these read 48°51'0" N and 2°21'0"
        // E.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "2/1,21/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        exif.setAttribute(ExifInterface.TAG_MAKE, "Camera");
        exif.saveAttributes();

        Uri copy = GeoTaggingUtils.getLocInfoRemovedUri(context, Uri.fromFile(jpeg), true);

        assertTrue(copy.toString().contains("loc_info_removed"));
        ExifInterface stripped = new ExifInterface(copy.getPath());
        assertFalse(stripped.getLatLong(new float[2]));
        assertNull(stripped.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        // Non-GPS tags must survive the stripping.
        assertEquals("Camera", stripped.getAttribute(ExifInterface.TAG_MAKE));
        // The original must keep its position, so the stripping has to work on a copy rather than
        // in place.
        assertTrue(new ExifInterface(jpeg.getPath()).getLatLong(new float[2]));
    }
}
