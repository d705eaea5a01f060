package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseImagesTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** As a grid tap opens it (BGUtils.launchBrowseImages): the tapped picture, then the next by a fling. */
    @Test
    public void showsTheTappedPictureAndFlingsToTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach", "city", "forest");
        Uri tapped = ViewerPictures.uriOf(app, "city");
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = 3;
        spec.contentLocation = 1;
        spec.mimeTypeInclusion = 3;
        spec.position = -1;
        Intent intent = spec.toIntent(Intent.ACTION_VIEW, tapped).setClass(app, BrowseImages.class);

        BrowseImages viewer = Robolectric.buildActivity(BrowseImages.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) viewer.findViewById(R.id.title_text);
        int tappedAt = viewer.getCurrentPosition();
        assertEquals("city", title.getText().toString());

        int step = tappedAt < 2 ? 1 : -1; // three pictures: flinging on from the last one goes nowhere
        fling(viewer.threePaneScrollView, step);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tappedAt + step, viewer.getCurrentPosition());
        assertTrue(Arrays.asList("beach", "forest").contains(title.getText().toString()));
    }

    /** A quick horizontal swipe across the scroller: to the left for the next item (+1). */
    static void fling(View view, int direction) {
        float from = direction > 0 ? view.getWidth() - 10 : 10;
        float to = direction > 0 ? 10 : view.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
    }
}
