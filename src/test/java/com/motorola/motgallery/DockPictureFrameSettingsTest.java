package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DockPictureFrameSettingsTest {
    /** The dock screen opens on all pictures; a chosen timer is what the dock reader gets. */
    @Test
    public void timerIsReadByTheDockReader() {
        DockPictureFrameSettings dock = Robolectric.setupActivity(DockPictureFrameSettings.class);
        GallerySettingsTest.click(dock, DockPictureFrameSettings.SlideShowTime);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        DockPictureSetupReader reader = DockPictureSetupReader.init(dock);
        assertEquals(DockPictureSetupReader.ALL_PICTURE, reader.getPictureSrc());
        assertEquals("10", reader.getSlideShowTimer());
    }
}
