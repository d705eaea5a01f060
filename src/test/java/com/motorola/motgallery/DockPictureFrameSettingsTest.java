package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;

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
        choose(dock, DockPictureFrameSettings.SlideShowTime, 2);

        DockPictureSetupReader reader = DockPictureSetupReader.init(dock);
        assertEquals(DockPictureSetupReader.ALL_PICTURE, reader.getPictureSrc());
        assertEquals("10", reader.getSlideShowTimer());
    }

    /** Single picture opens its picker; cancelled, the source goes back, and choosing it again opens the picker again. */
    @Test
    public void singlePictureOpensItsPickerAgainAfterACancel() {
        DockPictureFrameSettings dock = Robolectric.setupActivity(DockPictureFrameSettings.class);
        Intent picker = choose(dock, DockPictureFrameSettings.PictureSrc, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(dock).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("" + DockPictureSetupReader.ALL_PICTURE,
                ((ListPreference) dock.findPreference(DockPictureFrameSettings.PictureSrc)).getValue());

        assertNotNull(choose(dock, DockPictureFrameSettings.PictureSrc, 0));
    }

    /** Picks a list preference's item from its dialog; returns the activity that this started, if any. */
    private static Intent choose(DockPictureFrameSettings dock, String key, int item) {
        GallerySettingsTest.click(dock, key);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(dock).getNextStartedActivity();
    }
}
