/*
 * These tests send broadcasts to the app under Robolectric and check two results. In the first, a
 * picture that has coordinates but no location gets a place name after the started services run.
 * In the second, a play/pause key press leads to a second broadcast carrying the receiver's relay
 * action. The location helper only reflects that work once the broadcast has queued the services,
 * so it is called after the broadcast.
 */
package com.motorola.cgallery;

import static com.motorola.cgallery.LocalLibraryTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;

import com.motorola.start.GeocoderHost;

import org.junit.Test;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/** The local actions of the background service and the media button, as the device's broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderHost.class)
public class LocalServicesTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Robolectric only records startService calls, so this loop builds each queued service with
     * its intent and runs it, until getNextStartedService returns null. It then reads the
     * "location" column of the first row for the given picture.
     */
    private String location(Application app, Uri uri) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // startCommand is given flags 0 and start id 1 for each recorded intent.
            Robolectric.buildService(GalleryService.class, started).create().startCommand(0, 1);
        }
        try (Cursor c = app.getContentResolver().query(uri, new String[] {"location"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void picturesWithCoordinatesButNoPlaceGetTheirPlaceFromTheGeocoder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mFolder.getRoot(), "beach", "dog");
        Uri beach = ViewerPictures.uriOf(app, "beach");
        ContentValues v = new ContentValues();
        v.put("latitude", 48.85);
        v.put("longitude", 2.35);
        app.getContentResolver().update(beach, v, null, null);
        // The place is registered at 48.86, 2.34, which differs slightly from the picture's stored
        // 48.85, 2.35.
        GeocoderHost.addPlace("Paris", "Ile-de-France", 48.86, 2.34);

        app.sendBroadcast(new Intent("com.motorola.blur.blurgallery.UPDATE_LOCAL_MEDIA_LOCATION"));
        // await keeps re-running the services and re-reading the column until the place reads as
        // "locality, region".
        await(() -> "Paris, Ile-de-France".equals(location(app, beach)));
        // dog never had coordinates written, so its location stays null.
        assertEquals(null, location(app, ViewerPictures.uriOf(app, "dog")));
    }

    @Test
    public void thePlayPauseButtonIsRelayedToTheGallery() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        // Idling the main looper delivers the media-button broadcast to its receiver.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric keeps sent broadcasts in order, so index 0 is the test's own
        // ACTION_MEDIA_BUTTON intent and index 1 is the relayed one.
        assertEquals(MediaButtonIntentReceiver.MEDIA_BUTTON_RECEIVED_ACTION,
                shadowOf(app).getBroadcastIntents().get(1).getAction());
    }
}
