/*
 * Exercises ViewImage on stored pictures made by ViewerPictures, each with its own green level and
 * a date derived from its index. The tests step through pictures with the D-pad, scroll the
 * three-slot container past its end and open the dock settings from the menu. They also run the
 * dock-mode slideshow, changing the dock settings between resumes, and show a face tag after the
 * user comes back. Helpers find which picture is in the centre slot by turning the green of its
 * centre pixel back into an index. They wait for slides to change in bounded steps of
 * ViewerPictures.play.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.motgallery.DockPictureFrameSettings;
import com.motorola.motgallery.DockPictureSetupReader;
import com.motorola.motgallery.GallerySettingsTest;
import com.motorola.motgallery.R;
import com.motorola.motgallery.SmoothScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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
        // Position 1 is city, the second of the three pictures.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, ViewImage.class)
                .putExtra("STACK_GROUP_TYPE", 3).putExtra("POSITION", 1);
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
        ViewerPictures.play(viewer, 10, 100);
        assertShows(viewer, 1);

        // onKeyDown is called directly on the activity rather than dispatched through a view.
        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ViewerPictures.play(viewer, 10, 100);
        assertShows(viewer, 2);

        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ViewerPictures.play(viewer, 10, 100);
        // Two steps back from index 2 reach index 0.
        viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        ViewerPictures.play(viewer, 10, 100);
        assertShows(viewer, 0);
    }

    /** The viewer's scroller, sent past the end of its three slots, stops at the end and reports it done. */
    @Test
    public void scrollPastTheEndCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach");
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, new Intent(Intent.ACTION_VIEW)
                .setClass(app, ViewImage.class).putExtra("STACK_GROUP_TYPE", 3)).setup().get();
        ViewerPictures.play(viewer, 10, 100);
        SmoothScrollView container = (SmoothScrollView) viewer.findViewById(R.id.image_container);
        boolean[] done = {false};
        container.setOnSmoothScrollCompleteListener(() -> done[0] = true);
        // Three widths is past the start of the last slot; the listener must still be called.
        container.smoothScrollToWithListener(container.getWidth() * 3, 0);
        ViewerPictures.play(viewer, 10, 100);
        assertTrue(done[0]);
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
        // Resolves the started component through the package manager; for an alias, targetActivity
        // names the activity it stands for.
        ActivityInfo target = app.getPackageManager().getActivityInfo(started.getComponent(), 0);
        assertEquals(DockPictureFrameSettings.class.getName(), target.targetActivity);
        DockPictureFrameSettings dock = Robolectric.buildActivity(DockPictureFrameSettings.class, started).setup().get();
        // A fresh dock settings screen defaults its source to all pictures.
        assertEquals("" + DockPictureSetupReader.ALL_PICTURE,
                ((ListPreference) dock.findPreference("pref_dock_picture_source")).getValue());
    }

    /**
     * Started by the dock (VIEW_IMAGE_MODE 2) by its component name: all pictures by default as a repeating
     * slideshow; once the dock settings hold a folder, only that folder's pictures; a single picture, that picture.
     */
    @Test
    public void dockPlaysAllPicturesThenTheChosenFolderOrPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File pics = mTmp.newFolder("pics");
        // camera is a subfolder, so its two pictures form a bucket separate from the three that
        // lie directly in pics.
        new File(pics, "camera").mkdir();
        ViewerPictures.put(app, pics, "beach", "camera/city", "forest", "camera/lake", "river");
        Intent dock = new Intent().setClassName(app.getPackageName(), ViewImage.class.getName())
                .putExtra("VIEW_IMAGE_MODE", 2);
        // Dock mode starts ViewImage by component name from outside the app, so the activity must
        // be exported.
        assertTrue(app.getPackageManager().getActivityInfo(dock.getComponent(), 0).exported);
        ActivityController<ViewImage> controller = Robolectric.buildActivity(ViewImage.class, dock).setup();
        // Six slides over five pictures force at least one wrap.
        List<Integer> shown = slides(controller.get(), 6);
        for (int k = 1; k < 6; k++) {
            // Each slide is the previous index plus one, modulo 5; for example 4 is followed by 0,
            // which shows that the slideshow repeats.
            assertEquals(shown.toString(), (shown.get(k - 1) + 1) % 5, (int) shown.get(k));
        }

        // bucketOf(city) is the camera folder's bucket, so the folder holds city and lake, indexes
        // 1 and 3.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DockPictureFrameSettings.PictureSrc, "" + DockPictureSetupReader.FOLDER)
                .putString(DockPictureFrameSettings.FolderID, bucketOf(app, "city")).commit();
        // The full lifecycle round makes the viewer pick up the changed settings when it resumes.
        controller.pause().stop().restart().start().resume();
        // Sets are compared because the start point within the folder is not asserted; four slides
        // over two pictures cover both.
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), new HashSet<>(slides(controller.get(), 4)));

        // A second folder keeps the group type; its id alone rebuilds the list.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DockPictureFrameSettings.FolderID, bucketOf(app, "beach")).commit();
        // beach lies directly in pics, whose bucket holds beach, forest and river, indexes 0, 2
        // and 4.
        controller.pause().stop().restart().start().resume();
        assertEquals(new HashSet<>(Arrays.asList(0, 2, 4)), new HashSet<>(slides(controller.get(), 6)));

        // A single picture is shown at once; another one picked in the dock settings replaces it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(DockPictureFrameSettings.PictureSrc, "" + DockPictureSetupReader.SINGLE_PICTURE)
                .putString(DockPictureFrameSettings.PictureName, "city.jpg")
                .putString(DockPictureFrameSettings.PictureUri, ViewerPictures.uriOf(app, "city").toString()).commit();
        // The single picture is city, index 1.
        controller.pause().stop().restart().start().resume();
        awaitShown(controller.get(), 1);
        // Opens the dock settings from the viewer's menu; the viewer is then paused and stopped,
        // as when another activity covers it.
        shadowOf(controller.get()).clickMenuItem(R.id.dock_picture_setup);
        controller.pause().stop();
        DockPictureFrameSettings settings = Robolectric.buildActivity(DockPictureFrameSettings.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // Clicking the preference starts an activity; its result, with lake's file name and Uri,
        // is delivered on the next line.
        GallerySettingsTest.click(settings, "pref_dock_picture");
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("fileName", "lake.jpg").putExtra("fileUri", ViewerPictures.uriOf(app, "lake")));
        // No new pause or stop is needed, because the viewer was stopped above; lake is index 3.
        controller.restart().start().resume();
        awaitShown(controller.get(), 3);

        // Undocking: the dock's QUIT finishes the viewer, which is then destroyed.
        app.sendBroadcast(new Intent("com.motorola.dock.QUIT"));
        // Runs the broadcast receiver on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        // Completes the lifecycle so the viewer's destroy path runs after the quit.
        controller.pause().stop().destroy();
    }

    /** A picture's face tag is shown once over it, also after the user comes back to the viewer. */
    @Test
    public void aFaceTagIsShownOnceAfterComingBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach", "city", "forest");
        // Attaches the tag to city's image id, the picture at position 1 that is opened below.
        TagDBHelper.setFaceTagForImageId(app.getContentResolver(), ViewerPictures.uriOf(app, "city").getLastPathSegment(),
                "image/jpeg", 2, "Ann", 0, 40, 30, 0, 0);
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(app, ViewImage.class)
                .putExtra("STACK_GROUP_TYPE", 3).putExtra("POSITION", 1);
        ActivityController<ViewImage> controller = Robolectric.buildActivity(ViewImage.class, intent).setup();
        ViewerPictures.play(controller.get(), 10, 100);
        assertShows(controller.get(), 1);
        // relative_2 is the centre slot, which holds the shown picture and its overlays.
        assertEquals(1, faceTagsNamed(controller.get().findViewById(R.id.relative_2), "Ann"));

        // After a full stop and resume, the tag must still appear exactly once, not twice.
        controller.pause().stop().restart().start().resume();
        ViewerPictures.play(controller.get(), 10, 100);
        assertShows(controller.get(), 1);
        assertEquals(1, faceTagsNamed(controller.get().findViewById(R.id.relative_2), "Ann"));
    }

    /**
     * Counts the views with id tag_name whose text equals name, walking the tree depth first; a
     * tag_name view is not searched further, so a match counts once.
     */
    private static int faceTagsNamed(View view, String name) {
        if (view.getId() == R.id.tag_name) {
            return name.equals(((TextView) view).getText().toString()) ? 1 : 0;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += faceTagsNamed(((ViewGroup) view).getChildAt(i), name);
            }
        }
        return n;
    }

    /**
     * Returns the bucket_id, that is the folder, of the picture with the given title.
     * Precondition: such a picture exists, since the result of moveToFirst is not checked.
     */
    private static String bucketOf(Application app, String title) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"bucket_id"}, "title=?", new String[] {title}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The next n pictures (ViewerPictures' indexes) the viewer brings to its centre, within a bounded wait. */
    private static List<Integer> slides(ViewImage viewer, int n) throws Exception {
        List<Integer> shown = new ArrayList<>();
        // The picture shown at the start is not counted; only changes are.
        Integer last = shownPicture(viewer);
        // Bounded at 50 steps per wanted slide, for example 300 for n = 6; if the bound is hit,
        // fewer than n slides come back.
        for (int tenths = 0; shown.size() < n && tenths < 50 * n; tenths++) {
            ViewerPictures.play(viewer, 1, 100);
            Integer i = shownPicture(viewer);
            // A null reading is skipped but still becomes last, so the picture after a blank is
            // counted even if it was the one before the blank.
            if (i != null && !i.equals(last)) {
                shown.add(i);
            }
            last = i;
        }
        return shown;
    }

    /** Waits, within a bound, for the centre view to show picture i of ViewerPictures. */
    private static void awaitShown(ViewImage viewer, int i) throws Exception {
        // Up to 50 steps; the assertion then reports the last reading.
        for (int tenths = 0; !Integer.valueOf(i).equals(shownPicture(viewer)) && tenths < 50; tenths++) {
            ViewerPictures.play(viewer, 1, 100);
        }
        assertEquals(Integer.valueOf(i), shownPicture(viewer));
    }

    /**
     * Returns null while the centre slot has no bitmap yet. The index reverses ViewerPictures'
     * green of 255 minus 40 per index: green 175 gives (255 - 175) / 40 = 2.
     */
    private static Integer shownPicture(ViewImage viewer) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_2)).getDrawable();
        if (d == null || d.getBitmap() == null) {
            return null;
        }
        Bitmap b = d.getBitmap();
        return Math.round((255 - Color.green(b.getPixel(b.getWidth() / 2, b.getHeight() / 2))) / 40f);
    }

    /** Picture i of ViewerPictures: its date under the picture and its colour in the centre view. */
    private static void assertShows(ViewImage viewer, int i) {
        // The container must be scrolled exactly to the centre slot's left edge, with no scroll
        // left in progress.
        assertEquals(viewer.findViewById(R.id.relative_2).getLeft(), viewer.findViewById(R.id.image_container).getScrollX());
        // ViewerPictures' date for index i; for example i = 2 gives 1000000002000.
        assertEquals("" + (1000000000000L + 1000L * i),
                ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_2)).getDrawable()).getBitmap();
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The tolerance of 8 allows for drift in the decoded centre pixel.
        assertEquals(255 - 40 * i, Color.green(c), 8);
    }
}
