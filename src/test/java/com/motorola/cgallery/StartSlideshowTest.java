/*
 * Checks the two roles of StartSlideshow. First, it answers the launcher's create-shortcut request
 * with a result holding the shortcut's name and its intent. Second, when started with that
 * shortcut intent, it starts BrowseImages with both slideshow flags set and finishes.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartSlideshowTest {
    /** The launcher asks for a shortcut; the shortcut it gets starts the slideshow of all pictures. */
    @Test
    public void shortcutStartsTheSlideshow() {
        Application app = RuntimeEnvironment.getApplication();
        Activity create = Robolectric.buildActivity(StartSlideshow.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT).setClass(app, StartSlideshow.class)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        Intent result = shadowOf(create).getResultIntent();
        assertEquals("Picture slideshow", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // The shortcut intent taken from the result is replayed unchanged, as a launcher would
        // start it.
        Activity start = Robolectric.buildActivity(StartSlideshow.class, shortcut).setup().get();
        Intent show = shadowOf(start).getNextStartedActivity();
        assertEquals(BrowseImages.class.getName(), show.getComponent().getClassName());
        // Both slideshow extras must be true; the false default makes a missing extra fail.
        assertTrue(show.getBooleanExtra("BrwsImgsSlideshow", false));
        assertTrue(show.getBooleanExtra("PicImgsSlideshow", false));
        assertTrue(start.isFinishing());
    }
}
