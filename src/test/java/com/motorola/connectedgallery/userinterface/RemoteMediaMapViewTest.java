/*
 * Checks the remote-media map. JPEG files in a temporary folder get GPS EXIF tags, and the folder
 * is registered as a remote computer. The map, opened through its VIEW_ON_MAP action, must show
 * one pin per located picture. The first test follows the balloon's image into the viewer and
 * reads the title. The second taps a pin and walks the next and previous buttons, comparing the
 * balloon's anchor with each pin's point by identity. openMap and balloonPoint are shared helpers,
 * and settle runs after each step so loading finishes before anything is read.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.ItemizedOverlay;
import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteMediaMapViewTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The map pins the computer's geotagged pictures; a pin's balloon opens the viewer on it. */
    @Test
    public void mapPinsTheLocatedPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before any picture is written or loaded, so every storage-state check made during
        // the test sees mounted media.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File located = new File(mFolder.getRoot(), "harbour.jpg");
        // The pixels are irrelevant; a real JPEG is needed only so that ExifInterface has a file
        // to attach GPS tags to.
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", located);
        ExifInterface exif = new ExifInterface(located.getAbsolutePath());
        // EXIF GPS values are rational degrees, minutes and seconds. With the N and E refs, this
        // gives 53 + 33/60 = 53.55 north and 9 + 59/60 ≈ 9.983 east.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "53/1,33/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "9/1,59/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        // Without saveAttributes the tags stay in memory and the file on disk carries no location.
        exif.saveAttributes();
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L);

        RemoteMediaMapView map = openMap(app);
        MapView mapView = (MapView) map.findViewById(R.id.remoteMediaMapview);
        // The pins are the map's first overlay; a size of 1 means exactly the one located picture
        // produced a pin.
        assertEquals(1, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());

        // Next is pressed before any pin is tapped; the test relies on this bringing up the
        // balloon for the only pin, whose image is clicked next.
        map.findViewById(R.id.nav_next_button).performClick();
        MediaExplorerActivityTest.settle();
        map.findViewById(R.id.mapLocationImage).performClick();
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(map).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        // The viewer titles the picture by its file name without the extension, so "harbour.jpg"
        // shows as "harbour".
        assertEquals("harbour", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
    }

    /** From a tapped pin, the next and previous buttons step one pin at a time. */
    @Test
    public void navButtonsStepOnePinFromTheTappedPin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[][] places = {{"53/1,33/1,0/1", "9/1,59/1,0/1"}, {"41/1,54/1,0/1", "12/1,30/1,0/1"},
                {"40/1,25/1,0/1", "3/1,42/1,0/1"}}; // degrees, minutes, seconds north and east
        for (int i = 0; i < places.length; i++) {
            File located = new File(mFolder.getRoot(), "place" + i + ".jpg");
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", located);
            ExifInterface exif = new ExifInterface(located.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, places[i][0]);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, places[i][1]);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            exif.saveAttributes();
        }
        // This overload takes no timestamp argument, unlike the registration in the first test.
        RemoteComputers.add(app, mFolder.getRoot());
        RemoteMediaMapView map = openMap(app);
        MapView mapView = (MapView) map.findViewById(R.id.remoteMediaMapview);
        ItemizedOverlay<?> pins = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
        assertEquals(3, pins.size());

        // A tap just above the first pin's point, on its marker.
        Point first = mapView.getProjection().toPixels(pins.getItem(0).getPoint(), null);
        // toPixels gives screen coordinates where y grows downward, so y - 2 is just above the
        // point. That is converted back to a geo point and tapped.
        pins.onTap(mapView.getProjection().fromPixels(first.x, first.y - 2), mapView);
        MediaExplorerActivityTest.settle();
        // assertSame checks identity: the balloon's layout params must hold the very GeoPoint
        // object of the pin, not an equal copy.
        assertSame(pins.getItem(0).getPoint(), balloonPoint(map));
        // Next goes from pin 0 to 1, then to 2, and previous goes back to 1. Stepping therefore
        // starts from the tapped pin rather than from the list's start.
        map.findViewById(R.id.nav_next_button).performClick();
        MediaExplorerActivityTest.settle();
        assertSame(pins.getItem(1).getPoint(), balloonPoint(map));
        map.findViewById(R.id.nav_next_button).performClick();
        MediaExplorerActivityTest.settle();
        assertSame(pins.getItem(2).getPoint(), balloonPoint(map));
        map.findViewById(R.id.nav_prev_button).performClick();
        MediaExplorerActivityTest.settle();
        assertSame(pins.getItem(1).getPoint(), balloonPoint(map));
    }

    /** Opens the map as the explorer's map button does, and lets it load. */
    private static RemoteMediaMapView openMap(Application app) {
        // The component is resolved through the package manager rather than set directly, so the
        // manifest must declare this action in the app's package. If nothing matches,
        // resolveActivity returns null and the chained call throws.
        Intent onMap = new Intent("com.motorola.connectedgallery.userinterface.RemoteMediaMapView.VIEW_ON_MAP")
                .setPackage(app.getPackageName()).putExtra("PUSH_PRESENT_TO_STACK", true);
        onMap.setComponent(app.getPackageManager().resolveActivity(onMap, 0).getComponentInfo().getComponentName());
        RemoteMediaMapView map = Robolectric.buildActivity(RemoteMediaMapView.class, onMap).setup().get();
        MediaExplorerActivityTest.settle();
        return map;
    }

    /**
     * Reads the point the balloon view is anchored at through its MapView.LayoutParams. It returns
     * Object because callers compare only identity.
     */
    private static Object balloonPoint(RemoteMediaMapView map) {
        return ((MapView.LayoutParams) map.findViewById(R.id.mapBaloonRel).getLayoutParams()).point;
    }
}
