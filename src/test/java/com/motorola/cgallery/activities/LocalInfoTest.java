/*
 * Drives the gallery's picture info, rotate, wallpaper, album info and video info screens end to
 * end under Robolectric, building each activity from the intent that the previous screen started,
 * so every hop between screens goes through a real intent. Before every test the camera bucket
 * folder is emptied and refilled with two JPEGs, beach and dog, and the online host is registered.
 * Outcomes are checked in one of three ways: by reading a column back through the content
 * resolver, by searching the view tree for a shown text, or by reading the EXIF orientation of the
 * file on disk. Conditions that depend on asynchronous loading are polled with the shared await
 * helper instead of being asserted at once.
 */
package com.motorola.cgallery.activities;

import static com.motorola.cgallery.LocalLibraryTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.motorola.android.provider.MediaProviderStandIn;
import com.motorola.cgallery.AlbumDBHelper;
import com.motorola.cgallery.LocalLibraryTest;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.SingleGroup;
import com.motorola.cgallery.ViewerPictures;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.motgallery.CropImage;
import com.motorola.motgallery.PickWallpaper;
import com.motorola.motgallery.R;
import com.motorola.start.OnlineHost;
import com.motorola.start.WallpaperHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Native graphics mode makes bitmaps, JPEG encoding and drawing really run, which the picture
 * files written before each test and the EXIF reads rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalInfoTest {
    /**
     * Gives each test a fresh directory that is removed afterwards; only the video test uses it.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * Assigned in putPictures, so it is set before any test body runs.
     */
    private Application mApp;

    @Before
    public void putPictures() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The bucket name is used directly as a directory path, the same one exifOrientation later
        // opens.
        File camera = new File(MediaCursorHelper.CAMERA_IMAGE_BUCKET_NAME);
        camera.mkdirs();
        // Deleting earlier files keeps pictures left by other tests, including renamed or rotated
        // ones, out of the folder, since the grid tests wait for exactly two items.
        for (File old : camera.listFiles()) {
            old.delete();
        }
        // beach is written first, with the earlier modification time, and dog 1000 ms later; the
        // wallpaper test expects the first grid cell to be beach.
        ViewerPictures.put(mApp, camera, "beach", "dog");
        OnlineHost.register(mApp); // the providers' icons of the info screens
    }

    /**
     * Returns the named column of the first row; the result of moveToFirst is not checked, so the
     * uri must match a row or getString throws instead of returning null.
     */
    private String column(Uri uri, String column) {
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] {column}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Prints the view tree one line per view with the PROBE prefix, two more spaces of indent per
     * level, [h] after any view whose visibility is not 0 (VISIBLE), and a TextView's text in
     * quotes.
     */
    static void dump(View v, String ind) {
        System.out.println("PROBE" + ind + v.getClass().getSimpleName() + (v.getVisibility() == 0 ? "" : "[h]") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    /**
     * Depth-first search that returns true as soon as any TextView in the subtree shows exactly
     * this text; matching is whole-string equality and ignores visibility, so "beach.jpg" would
     * not match "beach".
     */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof test sits inside the loop condition, so a leaf view skips the loop and
        // ends with false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks from the camera roll grid through the first picture's info screen into its editor,
     * renames the picture and checks the provider row.
     */
    @Test
    public void pictureInfoFromTheCameraRollShowsTheTitleAndEditsIt() throws Exception {
        // The starting intent is the one LocalLibraryTest.fromDashboard builds for the camera roll
        // entry.
        SingleGroup roll = Robolectric.buildActivity(SingleGroup.class,
                LocalLibraryTest.fromDashboard(R.id.camera_roll)).setup().get();
        GridView grid = (GridView) roll.findViewById(R.id.cg_single_group_grid);
        // Both pictures must be in the adapter before the first cell can be long clicked.
        await(() -> grid.getAdapter().getCount() == 2);
        grid.getChildAt(0).performLongClick(); // the context menu of the first picture
        // The selection is delivered directly as a RoboMenuItem carrying only the item id, after
        // the long click on the first cell.
        roll.onContextItemSelected(new RoboMenuItem(R.id.picture_info));
        // Pops the intent the roll screen started, so the info activity is built with exactly its
        // data and extras.
        Intent open = shadowOf(roll).getNextStartedActivity();
        ShowPictureInfo info = Robolectric.buildActivity(ShowPictureInfo.class, open).setup().get();
        // The shown title is the media title "beach", without the .jpg extension.
        await(() -> shows(info.getWindow().getDecorView(), "beach"));

        // Triggers the options item as if the user had chosen it from the menu.
        shadowOf(info).clickMenuItem(R.id.edit_info);
        Intent edit = shadowOf(info).getNextStartedActivity();
        EditLocalPictureInfo editor = Robolectric.buildActivity(EditLocalPictureInfo.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.title_edit)).setText("sand");
        ((ViewGroup) editor.findViewById(R.id.buttons)).getChildAt(0).performClick();
        // The save runs asynchronously, so the check waits until the editor finishes before
        // reading the provider.
        await(editor::isFinishing);
        // Looking the picture up by its new title only succeeds if the rename was stored;
        // otherwise uriOf meets an empty cursor and throws.
        assertEquals("sand", column(ViewerPictures.uriOf(mApp, "sand"), "title"));
    }

    /**
     * A single up-key step followed by apply must update both the provider's orientation column
     * and the file's EXIF tag.
     */
    @Test
    public void rotatingAPictureTurnsItsOrientation() throws Exception {
        Uri beach = ViewerPictures.uriOf(mApp, "beach");
        RotateImage rotate = Robolectric.buildActivity(RotateImage.class,
                new Intent(mApp, RotateImage.class).setData(beach)).setup().get();
        // One DPAD_UP press on the unrotated picture is expected to give a turn of 90 degrees.
        rotate.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        ((ViewGroup) rotate.findViewById(R.id.edit_buttons)).getChildAt(0).performClick(); // apply
        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());
        // The provider keeps orientation as text, so the expected value is the string "90".
        assertEquals("90", column(beach, "orientation"));
        // The EXIF tag in the file is polled rather than asserted at once; ORIENTATION_ROTATE_90
        // is the standard EXIF value 6.
        await(() -> exifOrientation("beach") == ExifInterface.ORIENTATION_ROTATE_90);
    }

    /**
     * A uri whose row has been deleted must make the rotate screen give up with its own result
     * code.
     */
    @Test
    public void rotatingAPictureNoLongerInTheLibraryDeclines() throws Exception {
        Uri beach = ViewerPictures.uriOf(mApp, "beach");
        // Removing the row before the activity is built means its lookup of the uri finds nothing.
        mApp.getContentResolver().delete(beach, null, null);
        RotateImage rotate = Robolectric.buildActivity(RotateImage.class,
                new Intent(mApp, RotateImage.class).setData(beach)).setup().get();
        // The activity is expected to finish during setup, so no waiting is needed.
        assertTrue(rotate.isFinishing());
        assertEquals(RotateImage.RESULT_CODE_CANT_ROTATE, shadowOf(rotate).getResultCode());
    }

    /**
     * After one up-key step, a tap on the dial handle must leave the turn at 90 degrees rather
     * than reset it.
     */
    @Test
    public void tappingTheHandleKeepsTheChosenTurn() throws Exception {
        Uri beach = ViewerPictures.uriOf(mApp, "beach");
        RotateImage rotate = Robolectric.buildActivity(RotateImage.class,
                new Intent(mApp, RotateImage.class).setData(beach)).setup().get();
        rotate.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // the handle now sits at 3 o'clock on the dial around the screen's center
        android.view.Display display = rotate.getWindowManager().getDefaultDisplay();
        // Integer division happens before the float conversion; for a 480-wide display and a
        // 300-pixel-tall rotation_tool drawable, x is 240 + 150 - 10 = 380, just inside the dial's
        // right edge.
        float x = display.getWidth() / 2 + rotate.getResources().getDrawable(R.drawable.rotation_tool).getIntrinsicHeight() / 2 - 10;
        float y = display.getHeight() / 2;
        // The events are dispatched straight to the anchor view, so their coordinates are read in
        // that view's own frame.
        View handle = rotate.findViewById(R.id.rotate_anchor);
        // Down and up at the same point, 10 ms apart, form a tap with no drag.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        ((ViewGroup) rotate.findViewById(R.id.edit_buttons)).getChildAt(0).performClick(); // apply
        // Still 90 after the tap, so the tap kept the turn chosen with the key.
        assertEquals("90", column(beach, "orientation"));
    }

    /**
     * Reads the file's EXIF orientation, 0 when the tag is absent and -1 when the file cannot be
     * read; neither equals ROTATE_90, so await keeps polling in both cases.
     */
    private int exifOrientation(String title) {
        try {
            return new ExifInterface(new File(MediaCursorHelper.CAMERA_IMAGE_BUCKET_NAME, title + ".jpg").getPath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    /**
     * WallpaperHost is installed as a shadow so the wallpaper the cropper saves can be read back.
     */
    @Test
    @Config(shadows = WallpaperHost.class)
    public void pickingAWallpaperCropsTheChosenPictureIntoTheWallpaper() throws Exception {
        // Set-wallpaper starts PickWallpaper, which is expected to open a picture chooser for a
        // result straight away.
        PickWallpaper pick = Robolectric.buildActivity(PickWallpaper.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(pick).getNextStartedActivityForResult();
        SingleGroup picker = Robolectric.buildActivity(SingleGroup.class, chooser.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.cg_single_group_grid);
        // The adapter is checked for null first because it is attached only after loading.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // Clicking position 0 chooses the first cell, beach, and the picker finishes with its
        // result.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        await(picker::isFinishing);
        // Hands the picker's result back to PickWallpaper, which then starts the crop screen for
        // that picture.
        shadowOf(pick).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(pick).getNextStartedActivityForResult();
        // The crop intent's data must be exactly beach's content uri.
        assertEquals(ViewerPictures.uriOf(mApp, "beach"), crop.intent.getData());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(R.id.save).performClick();
        // The saved wallpaper is checked by its width, 480 pixels, as recorded by WallpaperHost.
        assertEquals(480, WallpaperHost.wallpaper().getWidth());
        // Only after the crop result comes back does PickWallpaper end with RESULT_OK.
        shadowOf(pick).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    }

    /**
     * Creates an album titled Zoo holding beach, opens its info screen and renames it through the
     * editor.
     */
    @Test
    public void albumInfoShowsTheAlbumAndItsEditorRenamesIt() throws Exception {
        ArrayList<Uri> pictures = new ArrayList<>();
        pictures.add(ViewerPictures.uriOf(mApp, "beach"));
        HashMap<String, String> fields = new HashMap<>();
        fields.put("TITLE", "Zoo");
        fields.put("COVER_URI", pictures.get(0).toString());
        // createNewAlbum returns a string whose part before the first colon is the album id;
        // "5:..." would give "5".
        String albumId = AlbumDBHelper.createNewAlbum(mApp.getContentResolver(), fields, pictures).split(":")[0];

        // The album id goes in as a string, the other extras as ints and a boolean with editable
        // true, matching what the info screen reads.
        Intent open = new Intent(mApp, ShowLocalAlbumInfo.class).putExtra("albumId", albumId)
                .putExtra("mimeType", 3).putExtra("sortCriteria", 1).putExtra("sortOrder", 1).putExtra("editable", true);
        ShowLocalAlbumInfo info = Robolectric.buildActivity(ShowLocalAlbumInfo.class, open).setup().get();
        await(() -> shows(info.getWindow().getDecorView(), "Zoo"));
        shadowOf(info).clickMenuItem(R.id.edit_info);
        EditLocalAlbumInfo editor = Robolectric.buildActivity(EditLocalAlbumInfo.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // The editor must stay open after setup, and its title field must be prefilled with the
        // current title.
        assertFalse(editor.isFinishing());
        assertEquals("Zoo", ((TextView) editor.findViewById(R.id.title_edit)).getText().toString());
        ((TextView) editor.findViewById(R.id.title_edit)).setText("Safari");
        ((ViewGroup) editor.findViewById(R.id.buttons)).getChildAt(0).performClick();
        await(editor::isFinishing);
        // The rename is confirmed through the album table's title lookup rather than through the
        // screen.
        assertTrue(AlbumDBHelper.isAlbumTitleAlreadyExists(mApp.getContentResolver(), "Safari"));
    }

    /**
     * Registers a single clip folder, opens the clip's info screen from a timeline position and
     * renames the clip.
     */
    @Test
    public void videoInfoShowsTheTitleAndEditsIt() throws Exception {
        File clips = mFolder.newFolder();
        File clip = new File(clips, "party.mp4");
        // The clip's content is 1024 zero bytes.
        java.nio.file.Files.write(clip.toPath(), new byte[1024]);
        // Set later than both pictures (1,000,000,000,000 and +1000 ms), so the clip comes after
        // them by time.
        clip.setLastModified(1100000000000L);
        MediaProviderStandIn.addFolder(mApp.getContentResolver(), clips);
        Uri party;
        // Takes the first video row; this test's folder holds only party.mp4.
        try (Cursor c = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            party = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = 24; // the timeline of all media, the clip last
        spec.contentLocation = 1;
        spec.mimeTypeInclusion = 3;
        // Position 2 counts from 0: beach is 0, dog is 1 and the clip is 2.
        spec.position = 2;
        ShowVideoInfo info = Robolectric.buildActivity(ShowVideoInfo.class,
                spec.toIntent(null, party).setClass(mApp, ShowVideoInfo.class)).setup().get();
        await(() -> shows(info.getWindow().getDecorView(), "party"));

        shadowOf(info).clickMenuItem(R.id.edit_info);
        EditLocalVideoInfo editor = Robolectric.buildActivity(EditLocalVideoInfo.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        ((TextView) editor.findViewById(R.id.title_edit)).setText("dance");
        ((ViewGroup) editor.findViewById(R.id.buttons)).getChildAt(0).performClick();
        await(editor::isFinishing);
        // The new title is read back through the clip's own uri.
        assertEquals("dance", column(party, "title"));
    }
}
