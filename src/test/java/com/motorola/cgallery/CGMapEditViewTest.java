/*
 * Seeds one picture without a location and opens the map editor. The test long-presses that
 * picture in the strip of unlocated pictures to start a drag, then releases it a third of the way
 * into the map. The expected position comes from the map's projection at the same pixel. The test
 * polls the provider until the picture's latitude and longitude appear and compares them to within
 * a millionth of a degree.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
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
public class CGMapEditViewTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A picture without a location, dragged from the strip and dropped on the map, gets the drop point's. */
    @Test
    public void dragOntoTheMapSetsLatitudeAndLongitude() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "harbour");
        Uri uri = ViewerPictures.uriOf(app, "harbour");
        CGMapEditView map = Robolectric.buildActivity(CGMapEditView.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, CGMapEditView.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Gallery strip = (Gallery) map.findViewById(R.id.unknownLocationGallery);
        // Calls the long-click listener directly. Child 0 at position 0 is the only picture in the
        // strip.
        strip.getOnItemLongClickListener().onItemLongClick(strip, strip.getChildAt(0), 0, strip.getItemIdAtPosition(0));
        MapView mapView = (MapView) map.findViewById(R.id.cgmapview);
        int x = mapView.getWidth() / 3;
        int y = mapView.getHeight() / 3;
        long t = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // The projection is read right after the drop, so it maps the same pixel the drop used.
        GeoPoint dropped = mapView.getProjection().fromPixels(x, y);

        double[] latLong = null;
        for (int i = 0; i < 100 && latLong == null; i++) { // the pin is written off the UI thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = app.getContentResolver().query(uri, new String[] {"latitude", "longitude"}, null, null, null)) {
                // A null latitude means the pin has not been written yet. 100 polls of 50 ms allow
                // about five seconds.
                if (c.moveToFirst() && !c.isNull(0)) {
                    latLong = new double[] {c.getDouble(0), c.getDouble(1)};
                }
            }
        }
        // GeoPoint holds microdegrees, so dividing by 1E6 gives degrees, and the 1E-6 delta allows
        // one microdegree of rounding.
        assertEquals(dropped.getLatitudeE6() / 1E6, latLong[0], 1E-6);
        assertEquals(dropped.getLongitudeE6() / 1E6, latLong[1], 1E-6);
    }
}
