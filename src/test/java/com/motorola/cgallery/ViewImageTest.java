package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.motgallery.DockPictureFrameSettings;
import com.motorola.motgallery.DockPictureSetupReader;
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
public class ViewImageTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** The picture at the intent's position of all pictures; D-pad right and left step to the next and back. */
    @Test
    public void showsThePictureOfItsIntentThenNextAndPrevious() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach", "city", "forest");
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, ViewImage.class)
                .putExtra("STACK_GROUP_TYPE", 3).putExtra("POSITION", 1);
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
        ViewerPictures.play(viewer, 10, 100);
        assertShows(viewer, 1);

        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ViewerPictures.play(viewer, 10, 100);
        assertShows(viewer, 2);

        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ViewerPictures.play(viewer, 10, 100);
        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ViewerPictures.play(viewer, 10, 100);
        assertShows(viewer, 0);
    }

    /** Its menu's dock picture setup opens the dock settings through the manifest's alias. */
    @Test
    public void menuOpensTheDockPictureSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach");
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, new Intent(Intent.ACTION_VIEW)
                .setClass(app, ViewImage.class).putExtra("STACK_GROUP_TYPE", 3)).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.dock_picture_setup);

        Intent started = shadowOf(viewer).getNextStartedActivity();
        ActivityInfo target = app.getPackageManager().getActivityInfo(started.getComponent(), 0);
        assertEquals(DockPictureFrameSettings.class.getName(), target.targetActivity);
        DockPictureFrameSettings dock = Robolectric.buildActivity(DockPictureFrameSettings.class, started).setup().get();
        assertEquals("" + DockPictureSetupReader.ALL_PICTURE,
                ((ListPreference) dock.findPreference("pref_dock_picture_source")).getValue());
    }

    /** Picture i of ViewerPictures: its date under the picture and its colour in the centre view. */
    private static void assertShows(ViewImage viewer, int i) {
        assertEquals(viewer.findViewById(R.id.relative_2).getLeft(), viewer.findViewById(R.id.image_container).getScrollX());
        assertEquals("" + (1000000000000L + 1000L * i),
                ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_2)).getDrawable()).getBitmap();
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertEquals(255 - 40 * i, Color.green(c), 8);
    }
}
