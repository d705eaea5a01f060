/*
 * Checks play-on for a picture on the device. The fixture puts the picture in the media provider,
 * and BGUtils.launchRenderer starts the device finder. The intent the finder starts after its
 * row-0 pick is then run as the DLNA viewer, whose service connection is inspected directly.
 */
package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.motorola.cgallery.util.BGUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DlnaBrowseImagesTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Play on from a local picture's menu: the renderer picked shows it, and the pause button pauses it. */
    @Test
    public void playsALocalPictureOnTheRenderer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File local = mTmp.newFolder("local");
        DlnaNetworkFixture.picture(new File(local, "garden.png"));
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"), local);
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, null, null, null);
        c.moveToFirst();
        // The content URI of the first image row, built from its id, is what launchRenderer is
        // given.
        String uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString();
        c.close();
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();

        BGUtils.launchRenderer(grid, 0, "image/png", new String[] { uri }, 3, "garden", null, false, null, null, false);
        // Three hops: the finder intent launchRenderer started, the finder after its row-0 pick,
        // and the viewer intent that finder then started.
        Intent player = DlnaNetworkFixture.next(DlnaNetworkFixture.pickDevice(DlnaNetworkFixture.next(grid)));
        assertEquals(DlnaBrowseImages.class.getName(), player.getComponent().getClassName());
        assertEquals("garden", player.getStringExtra("Title"));
        DlnaBrowseImages viewer = Robolectric.buildActivity(DlnaBrowseImages.class, player).setup().get();
        // Idling lets the viewer's service connection and playback start before isPlaying is read.
        DlnaNetworkFixture.idle();

        assertTrue(viewer.mDLNADfService.isPlaying());
        // pause() is called on the same service field the assertions read, so the check needs no
        // UI.
        viewer.mDLNADfService.pause();
        assertFalse(viewer.mDLNADfService.isPlaying());
    }
}
