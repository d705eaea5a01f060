package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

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
        settle(viewer);
        assertShows(viewer, 1);

        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        settle(viewer);
        assertShows(viewer, 2);

        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        settle(viewer);
        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        settle(viewer);
        assertShows(viewer, 0);
    }

    /** Lets the decoder thread post its bitmaps and draws frames, as the display does, so scrolls run. */
    private static void settle(ViewImage viewer) throws InterruptedException {
        View decor = viewer.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(frame);
        }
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
