/*
 * Robolectric tests of the local library: the camera roll, the My Library views, album creation,
 * tagging, timeline grouping, location editing and sharing. Before each test putPictures empties
 * the camera folder and writes three pictures, beach, dog and cat, through ViewerPictures, so
 * every count starts at three. Screens are built from the intents the Dashboard buttons start
 * (fromDashboard), and the library's view is switched with pick. Loading runs in the background,
 * so results are waited for with await, which runs the main looper, and are read back as text with
 * stacks.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.cgallery.activities.LocalInfoTest;
import com.motorola.cgallery.activities.ShowOnlineAlbumInfo;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.motgallery.R;
import com.motorola.start.GeocoderHost;
import com.motorola.start.OnlineHost;
import com.motorola.start.ServiceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalLibraryTest {
    private Application mApp;
    private File mCamera;

    @Before
    public void putPictures() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The camera folder is a path relative to the working directory, named by the bucket name
        // the camera roll reads.
        mCamera = new File(MediaCursorHelper.CAMERA_IMAGE_BUCKET_NAME);
        mCamera.mkdirs();
        // Old files from an earlier test are removed so that each test sees exactly the three
        // pictures put below.
        for (File old : mCamera.listFiles()) {
            old.delete();
        }
        ViewerPictures.put(mApp, mCamera, "beach", "dog", "cat");
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Tries up to 100 rounds of running the main looper and sleeping 20 ms, so a condition has
        // about 2 seconds to come true. The sleep gives background threads time to post their
        // results, and the final idle and assert fail the test if it never does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a Dashboard, clicks the given button and returns the intent that click started; tests
     * build the target screen from it.
     */
    public static Intent fromDashboard(int button) {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        dashboard.findViewById(button).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /**
     * Opens the header's flyout dialog and clicks the view at that position in its grid. It then
     * idles so the group swaps in the child activity, and returns that activity. In these tests 0
     * is Albums, 1 Locations, 2 Tags, 3 Timeline, 4 Folders and 5 the secure view.
     */
    static Activity pick(MotoGalleryActivityGroup library, int position) {
        library.findViewById(R.id.view_header).performClick();
        Dialog flyout = ShadowDialog.getLatestDialog();
        GridView items = flyout.findViewById(R.id.flyer_grid_view);
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return library.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void cameraRollShowsTheInsertedPictures() throws Exception {
        SingleGroup roll = Robolectric.buildActivity(SingleGroup.class, fromDashboard(R.id.camera_roll))
                .setup().get();
        GridView grid = (GridView) roll.findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }

    /** The stacks of the grid as "title: count text". */
    static String stacks(Activity screen) {
        // Builds each card with getView(i, null, grid), a new view per position, so every item is
        // read, including those scrolled off screen; for example "Camera: 3 items".
        GridView grid = (GridView) screen.findViewById(R.id.cg_single_group_grid);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View card = grid.getAdapter().getView(i, null, grid);
            out.append(out.length() == 0 ? "" : ", ")
                    .append(((TextView) card.findViewById(R.id.group_title_text)).getText()).append(": ")
                    .append(((TextView) card.findViewById(R.id.stackview_image_bottom_text1)).getText());
        }
        return out.toString();
    }

    @Test
    public void myLibrarySwitchesBetweenAlbumsLocationsTagsTimelineAndFolders() throws Exception {
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        TextView view = library.findViewById(R.id.cg_stackview_spinner_text);
        // The library opens on the timeline view.
        assertEquals("Timeline", view.getText().toString());
        // The albums view is a stack grid, while the timeline at position 3 is a single grid of
        // pictures.
        assertTrue(pick(library, 0) instanceof StackGroup);
        assertEquals("Albums", view.getText().toString());
        // Only the end is checked, because the albums view lists other fixed cards before "All
        // photos".
        assertTrue(stacks(library).endsWith("All photos: 3 items"));
        pick(library, 1);
        assertEquals("Unknown location: 3 items", stacks(library));
        pick(library, 2);
        // None of the pictures has a tag, so all three fall under the unknown-tags stack.
        assertEquals(mApp.getString(R.string.unknown_tags) + ": 3 items", stacks(library));
        assertTrue(pick(library, 3) instanceof SingleGroup);
        assertEquals(3, ((GridView) library.findViewById(R.id.cg_single_group_grid)).getAdapter().getCount());
        pick(library, 4);
        assertEquals("Folders", view.getText().toString());
        assertEquals("Camera: 3 items", stacks(library));
    }

    @Test
    public void cameraRollDeletesTheSelectedPicturesWithTheirFiles() throws Exception {
        SingleGroup roll = Robolectric.buildActivity(SingleGroup.class, fromDashboard(R.id.camera_roll))
                .setup().get();
        GridView grid = (GridView) roll.findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter().getCount() == 3);
        // Enters select mode, in which grid clicks select pictures instead of opening them.
        shadowOf(roll).clickMenuItem(R.id.selectitems);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        Menu menu = new RoboMenu(roll);
        // Prepares a fresh menu with two pictures selected, to check that Delete is offered and
        // enabled.
        roll.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.delete).isVisible() && menu.findItem(R.id.delete).isEnabled());
        shadowOf(roll).clickMenuItem(R.id.delete);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirms the deletion in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> grid.getAdapter().getCount() == 1);
        // One file left on disk shows that the two deleted pictures' files were removed along with
        // their rows.
        assertEquals(1, mCamera.listFiles().length);
    }

    @Test
    public void addingTwoPicturesToANewAlbumMakesAnAlbumOfTwo() throws Exception {
        Intent add = new Intent(mApp, AlbumEdit.class).putExtra("uris",
                ViewerPictures.uriOf(mApp, "beach") + "," + ViewerPictures.uriOf(mApp, "dog"));
        AlbumEdit albumEdit = Robolectric.buildActivity(AlbumEdit.class, add).setup().get();
        GridView albums = albumEdit.findViewById(R.id.album_list);
        await(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0);
        albums.performItemClick(null, 0, 0); // the "new album" tile
        shadowOf(Looper.getMainLooper()).idle();
        // The new-album form is started for a result, which AlbumEdit needs in order to fill the
        // album.
        Intent edit = shadowOf(albumEdit).getNextStartedActivityForResult().intent;
        NewAlbumEditActivity newAlbum = Robolectric.buildActivity(NewAlbumEditActivity.class, edit).setup().get();
        ((TextView) newAlbum.findViewById(R.id.title_edit)).setText("Trip");
        ViewGroup buttons = newAlbum.findViewById(R.id.addto_buttons);
        buttons.getChildAt(0).performClick(); // save
        // Hands the form's result back to AlbumEdit by hand, because the two activities are built
        // separately and nothing else delivers it.
        shadowOf(albumEdit).receiveResult(edit, Activity.RESULT_OK, shadowOf(newAlbum).getResultIntent());
        await(albumEdit::isFinishing);

        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        Activity albumsView = pick(library, 0);
        // An album card shows its creation date, formatted as "MMM dd, yyyy", where other cards
        // show a count.
        assertTrue(stacks(library).endsWith("All photos: 3 items, Trip: "
                + new SimpleDateFormat("MMM dd, yyyy").format(new Date()))); // an album card shows its date
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        // Position 2 is the new album, after the All videos and All photos cards.
        grid.performItemClick(null, 2, 2);
        Intent open = shadowOf(albumsView).getNextStartedActivity();
        SingleGroup album = Robolectric.buildActivity(SingleGroup.class, open).setup().get();
        GridView media = (GridView) album.findViewById(R.id.cg_single_group_grid);
        await(() -> media.getAdapter() != null && media.getAdapter().getCount() == 2);
    }

    /** YouTube takes no albums and gets no row; the row the user checks names the network the album goes to. */
    @Test
    public void aNewVideoAlbumIsSharedWithTheCheckedNetwork() throws Exception {
        // Registers the online host so that the account and network checks the form makes can be
        // answered.
        OnlineHost.register(mApp);
        ContentValues flickr = new ContentValues(); // a network the device lists after YouTube
        flickr.put("provider", "flickr");
        flickr.put("pretty_name", "Flickr");
        ContentValues service = new ContentValues();
        // Links the service row to the Flickr provider row through the id that the insert returns.
        service.put("providers_id", ContentUris.parseId(mApp.getContentResolver().insert(DeviceSetup.Providers.CONTENT_URI, flickr)));
        service.put("capability", 6);
        // Flickr's settings list both photo and video sharing, so it qualifies for a video-only
        // album.
        service.put("settings", "{\"share\":[\"photo\",\"video\"]}");
        mApp.getContentResolver().insert(DeviceSetup.Services.CONTENT_URI, service);
        for (String network : new String[] {"youtube", "flickr"}) {
            // Both networks get an account, so only whether a network takes video albums decides
            // which rows appear.
            shadowOf(AccountManager.get(mApp)).addAccount(new Account("me", "com.motorola.blur.service.bsutils." + network));
        }
        // Loads the device's list of photo-capable services before the form reads it.
        SNPhotoProvidersInfo.queryPhotoCapableServices(mApp.getContentResolver()); // the device's list of services
        Intent edit = new Intent(mApp, NewAlbumEditActivity.class)
                .putExtra(NewAlbumEditActivity.MEDIA_TYPE, NewAlbumEditActivity.VIDEO_ONLY); // as AlbumEdit gives it for videos
        NewAlbumEditActivity newAlbum = Robolectric.buildActivity(NewAlbumEditActivity.class, edit).setup().get();
        ViewGroup networks = newAlbum.findViewById(R.id.add_provider_list);
        await(() -> networks.getChildCount() == 2); // Flickr, then the add-account row
        networks.getChildAt(0).findViewById(0).performClick(); // Flickr's check box
        ((ViewGroup) newAlbum.findViewById(R.id.addto_buttons)).getChildAt(0).performClick(); // save
        // The result names only the checked network, Flickr.
        assertEquals("[flickr]", shadowOf(newAlbum).getResultIntent().getStringArrayListExtra("shareWith").toString());
    }

    /** A protected video makes the library offer the secure view; this device has no DRM picture provider. */
    @Test
    public void theSecureViewListsTheProtectedVideo() throws Exception {
        // protectedVideo adds one DRM-marked video row; the secure view at position 5 must list
        // exactly that one item.
        protectedVideo("concert");
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        assertTrue(pick(library, 5) instanceof SingleGroup);
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    private TagEdit tagEditor(String... titles) throws Exception {
        // Joins the pictures' URIs with commas into the extra the tag editor reads.
        StringBuilder uris = new StringBuilder();
        for (String title : titles) {
            uris.append(uris.length() == 0 ? "" : ",").append(ViewerPictures.uriOf(mApp, title));
        }
        Intent edit = new Intent(mApp, TagEdit.class)
                .putExtra("com.motorola.contracts.gallery.Intent.ExtraUris", uris.toString());
        return Robolectric.buildActivity(TagEdit.class, edit).setup().get();
    }

    private String xmp(String title) throws Exception {
        // Reads the whole JPEG as ISO-8859-1, which maps each byte to one character, so contains
        // can find a keyword written into the file's metadata.
        return new String(java.nio.file.Files.readAllBytes(new File(mCamera, title + ".jpg").toPath()), "ISO-8859-1");
    }

    @Test
    public void taggingPicturesListsThemUnderTheTagAndWritesTheKeywordIntoTheFiles() throws Exception {
        TagEdit editor = tagEditor("beach", "dog");
        ((TextView) editor.findViewById(R.id.addtxt)).setText("sea");
        editor.findViewById(R.id.addbtn).performClick();
        ((ViewGroup) editor.findViewById(R.id.edit_tags_done)).getChildAt(0).performClick();
        await(editor::isFinishing);
        // The keyword lands in the files of the two tagged pictures and not in cat's.
        assertTrue(xmp("beach").contains("sea") && xmp("dog").contains("sea") && !xmp("cat").contains("sea"));

        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        pick(library, 2);
        // cat has no tag and falls under the unknown tags, while beach and dog are listed under
        // "sea".
        assertEquals(mApp.getString(R.string.unknown_tags) + ": 1 item, sea: 2 items", stacks(library));

        // removing it from one picture takes it out of that file only
        editor = tagEditor("beach");
        ListView tags = editor.findViewById(R.id.Taglist);
        await(() -> tags.getAdapter() != null && tags.getAdapter().getCount() == 1);
        // The icon on a tag's row removes that tag from the pictures being edited.
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.icon).performClick();
        ((ViewGroup) editor.findViewById(R.id.edit_tags_done)).getChildAt(0).performClick();
        await(editor::isFinishing);
        assertTrue(!xmp("beach").contains("sea") && xmp("dog").contains("sea"));
        // Switching to the timeline and back makes the tags view load again and show the change.
        pick(library, 3);
        pick(library, 2);
        // After the change beach and cat have no tag and only dog is left under "sea".
        assertEquals(mApp.getString(R.string.unknown_tags) + ": 2 items, sea: 1 item", stacks(library));
    }

    @Test
    public void aTagDifferingOnlyInCaseIsRefusedAsAlreadyThere() throws Exception {
        TagEdit editor = tagEditor("beach");
        // "Sea" is added after "sea"; the check treats them as equal, so the second is refused
        // with a toast.
        for (String tag : new String[] {"sea", "Sea"}) {
            ((TextView) editor.findViewById(R.id.addtxt)).setText(tag);
            editor.findViewById(R.id.addbtn).performClick();
        }
        assertEquals(mApp.getString(R.string.tag_already_exists), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) editor.findViewById(R.id.edit_tags_done)).getChildAt(0).performClick();
        await(editor::isFinishing);
        // Only the first spelling reaches the file.
        assertTrue(xmp("beach").contains("sea") && !xmp("beach").contains("Sea"));
    }

    @Test
    public void aTagAddedBeforeLeavingTheEditorIsStillListedOnReturn() throws Exception {
        // Tags beach with "sea" before the editor opens, so the editor starts with one stored tag.
        TagManager.instance().attachTagToURI(mApp.getContentResolver(), new TagManager.Tag("sea", "sea", null),
                ViewerPictures.uriOf(mApp, "beach"), false);
        Intent edit = new Intent(mApp, TagEdit.class)
                .putExtra("com.motorola.contracts.gallery.Intent.ExtraUris", ViewerPictures.uriOf(mApp, "beach").toString());
        ActivityController<TagEdit> controller = Robolectric.buildActivity(TagEdit.class, edit).setup();
        TagEdit editor = controller.get();
        ListView tags = editor.findViewById(R.id.Taglist);
        await(() -> tags.getAdapter().getCount() == 1);
        ((TextView) editor.findViewById(R.id.addtxt)).setText("sun");
        // "sun" is added in the editor but not yet saved when the user leaves.
        editor.findViewById(R.id.addbtn).performClick();

        // Takes the editor through the whole lifecycle of leaving and coming back, which makes it
        // collect the tags again.
        controller.pause().stop().restart().start().resume(); // the user leaves and comes back
        await(() -> !ShadowDialog.getLatestDialog().isShowing()); // no collection still running
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            names.add(((TextView) tags.getAdapter().getView(i, null, tags).findViewById(R.id.text)).getText().toString());
        }
        // The list holds both the stored tag and the one added before leaving.
        assertEquals("[sea, sun]", names.toString());
    }

    private GridView timeline(int criteria) throws Exception {
        // criteria selects the grouping; the test below shows 12 grouping by day, 13 by week and
        // 14 by month.
        Intent open = new Intent(mApp, StackGroupTimeline.class).putExtra("STACK_GROUP_TYPE", 24)
                .putExtra("STACK_GROUP_TIMELINE_CRITERIA", criteria);
        StackGroupTimeline timeline = Robolectric.buildActivity(StackGroupTimeline.class, open).setup().get();
        GridView grid = timeline.findViewById(R.id.cg_single_group_grid);
        // Waits only for an adapter to be set; callers check the counts themselves.
        await(() -> grid.getAdapter() != null);
        return grid;
    }

    @Test
    public void timelineGroupsTheMediaByDayWeekAndMonth() throws Exception {
        long day = 24L * 3600 * 1000;
        long wednesday = 1300276800000L; // Wed, 16 Mar 2011, noon
        // Three dates: Wed 16 and Thu 17 March, and Sat 26 March, ten days after the Wednesday. By
        // day that gives 3 groups. By week it gives 2, since Wednesday and Thursday share a week.
        // By month it gives 1 group, "Mar 2011" with 3 items.
        long[] taken = {wednesday, wednesday + day, wednesday + 10 * day};
        String[] titles = {"beach", "dog", "cat"};
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put("datetaken", taken[i]);
            mApp.getContentResolver().update(ViewerPictures.uriOf(mApp, titles[i]), v, null, null);
        }
        assertEquals(3, timeline(12).getAdapter().getCount());
        assertEquals(2, timeline(13).getAdapter().getCount());
        GridView months = timeline(14);
        View card = months.getAdapter().getView(0, null, months);
        assertEquals("Mar 2011", ((TextView) card.findViewById(R.id.group_title_text)).getText().toString());
        assertEquals("3 items", ((TextView) card.findViewById(R.id.stackview_image_bottom_text1)).getText().toString());
        // The grid's context is the timeline activity itself, whose grouping is changed below.
        StackGroupTimeline byMonth = (StackGroupTimeline) months.getContext();
        // In the group-by list, position 1 is by day and position 2 by week.
        timelineGroupBy(byMonth, 1); // day
        await(() -> months.getAdapter().getCount() == 3);
        timelineGroupBy(byMonth, 2); // week
        await(() -> months.getAdapter().getCount() == 2);
    }

    /** Group by, from the options menu; Robolectric's showDialog skips onCreateDialog(id, args), the device calls it. */
    private static void timelineGroupBy(StackGroupTimeline timeline, int item) {
        // Clicks the view menu item, then builds dialog 1 by calling onCreateDialog directly and
        // shows it, because under Robolectric showDialog does not call this method.
        shadowOf(timeline).clickMenuItem(R.id.view);
        AlertDialog dialog = (AlertDialog) timeline.onCreateDialog(1, new Bundle());
        dialog.show();
        dialog.getListView().performItemClick(null, item, item);
    }

    /** A DRM-protected video in the camera folder. */
    private void protectedVideo(String title) {
        ContentValues v = new ContentValues();
        // Only the row is inserted and no video file is written; the DRM type marks the video as
        // protected.
        v.put("_data", new File(mCamera, title + ".mp4").getPath());
        v.put("title", title);
        v.put("mime_type", "video/mp4");
        v.put("drm_type", 1);
        mApp.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Returns the new album's id and creation date, as "id:date". */
    private String album(String title, String... pictures) {
        // Makes a local album through AlbumDBHelper with its first picture as the cover, returning
        // the "id:date" string that createNewAlbum gives.
        ArrayList<Uri> uris = new ArrayList<>();
        for (String picture : pictures) {
            uris.add(ViewerPictures.uriOf(mApp, picture));
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("TITLE", title);
        fields.put("COVER_URI", uris.get(0).toString());
        return AlbumDBHelper.createNewAlbum(mApp.getContentResolver(), fields, uris);
    }

    @Test
    public void albumsSortFilterByTypedTextShowTheirInfoAndDelete() throws Exception {
        album("Zoo", "cat");
        // Waits more than a second between the two albums so their creation times differ and the
        // order by date is fixed.
        Thread.sleep(1100);
        album("Beach trip", "beach", "dog");
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        StackGroup albums = (StackGroup) pick(library, 0);
        // The fixed cards always come first; album cards show their date instead of a count.
        String fixed = "All videos: 0 item, All photos: 3 items, ";
        String day = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        // By date, Zoo, the older album, comes before Beach trip.
        assertEquals(fixed + "Zoo: " + day + ", Beach trip: " + day, stacks(library)); // by date
        // Sort item 0 orders by name, putting Beach trip first; item 1 brings back the Zoo-first
        // order.
        sortBy(library, 0);
        assertEquals(fixed + "Beach trip: " + day + ", Zoo: " + day, stacks(library));
        sortBy(library, 1);
        assertEquals(fixed + "Zoo: " + day + ", Beach trip: " + day, stacks(library));

        // the first typed key opens the filter box
        library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
        // Typing "z" then "o" filters to the titles matching "zo", which leaves only Zoo and hides
        // the fixed cards too.
        library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_O));
        await(() -> stacks(library).equals("Zoo: " + day));
        // Back closes the filter, and the full list with the fixed cards returns.
        library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        await(() -> stacks(library).startsWith(fixed));

        // the context menu of an album: its info, then delete
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        // Child 2 is Zoo, the first album after the two fixed cards; the long press sets which
        // album the menu acts on.
        grid.getChildAt(2).performLongClick();
        // The menu choice is passed straight to the activity as a RoboMenuItem.
        albums.onContextItemSelected(new RoboMenuItem(R.id.album_info));
        Intent info = shadowOf(albums).getNextStartedActivity();
        // A local album's info is shown by ShowOnlineAlbumInfo as well.
        Activity infoScreen = Robolectric.buildActivity(ShowOnlineAlbumInfo.class, info).setup().get();
        await(() -> LocalInfoTest.shows(infoScreen.getWindow().getDecorView(), "Zoo"));
        grid.getChildAt(2).performLongClick();
        albums.onContextItemSelected(new RoboMenuItem(R.id.delete));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only Beach trip is left after the delete.
        await(() -> stacks(library).equals(fixed + "Beach trip: " + day));
    }

    /** The context menu of an album that has a copy on a network offers no delete. */
    @Test
    public void anUploadedAlbumsMenuOffersNoDelete() throws Exception {
        // Splits "id:date" so that the local album id the share app reports can be built from both
        // parts.
        String[] zoo = album("Zoo", "cat").split(":");
        // Registers the service host so the broadcast below reaches the service that maps the
        // albums.
        ServiceHost.register(mApp);
        Intent created = new Intent("com.motorola.blur.socialshare.ALBUM_CREATED"); // the share app made Zoo's copy
        created.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", new ArrayList<>(Arrays.asList("picasa")));
        created.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_ALBUM_ID_KEY", new ArrayList<>(Arrays.asList("77")));
        created.putStringArrayListExtra("com.motorola.blur.socialshare.SERVICE_ID_KEY", new ArrayList<>(Arrays.asList("b77")));
        created.putExtra("com.motorola.blur.socialshare.TITLE_KEY", "Zoo");
        created.putExtra("com.motorola.blur.socialshare.DEVICE_ALBUM_KEY",
                CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(zoo[0], zoo[1]));
        mApp.sendBroadcast(created);
        // Waits until the cache holds the row for provider album 77, the network copy of Zoo.
        await(() -> {
            try (Cursor c = mApp.getContentResolver().query(CMPGallery.Gallery.Album.CONTENT_URI, null,
                    "provider_album_id=?", new String[] {"77"}, null)) {
                return c != null && c.getCount() == 1;
            }
        });
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        pick(library, 0);
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        grid.getChildAt(2).performLongClick(); // Zoo, after All videos and All photos
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // No entry of the context menu reads "Delete".
            assertNotEquals("Delete", items.getAdapter().getItem(i).toString());
        }
    }

    /** Leaving and coming back while an album's locations are stripped for its share strips and shares it once. */
    @Test
    public void anAlbumSharedWhileTheScreenPausesAndResumesIsStrippedOnce() throws Exception {
        // Zoo is the album shared below.
        album("Zoo", "cat");
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true); // shares no geo tags by default
        ActivityController<MotoGalleryActivityGroup> controller = Robolectric.buildActivity(
                MotoGalleryActivityGroup.class, fromDashboard(R.id.my_library)).setup();
        StackGroup albums = (StackGroup) pick(controller.get(), 0);
        GridView grid = controller.get().findViewById(R.id.cg_single_group_grid);
        grid.getChildAt(2).performLongClick(); // Zoo, after All videos and All photos
        ArrayList<Runnable> strippings = new ArrayList<>(); // held, so the stripping is still running
        // Collects each AsyncTask's work instead of running it, so the stripping stays unfinished
        // while the screen pauses and resumes.
        ShadowPausedAsyncTask.overrideExecutor(strippings::add);
        albums.onContextItemSelected(new RoboMenuItem(R.id.share_album));
        controller.pause().resume();
        // A single queued task shows that resuming did not start a second stripping.
        assertEquals(1, strippings.size());
    }

    /** The same, for the camera roll's pictures. */
    @Test
    public void theCameraRollSharedWhileItPausesAndResumesIsStrippedOnce() throws Exception {
        // The location feature makes the share strip the location data, as in the album test
        // above.
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        ActivityController<SingleGroup> controller = Robolectric.buildActivity(SingleGroup.class,
                fromDashboard(R.id.camera_roll)).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter().getCount() == 3);
        ArrayList<Runnable> strippings = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(strippings::add);
        // Shares the whole camera roll from the options menu.
        controller.get().onOptionsItemSelected(new RoboMenuItem(R.id.share_album));
        controller.pause().resume();
        // Again, a single queued task shows that resuming did not start a second stripping.
        assertEquals(1, strippings.size());
    }

    /**
     * Opens the sort button's flyout, clicks the sort item at that position and idles so the grid
     * is ordered again.
     */
    private static void sortBy(MotoGalleryActivityGroup library, int item) {
        library.findViewById(R.id.sort_group_button).performClick();
        GridView flyout = ShadowDialog.getLatestDialog().findViewById(R.id.flyer_grid_view);
        flyout.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = GeocoderHost.class)
    public void editingALocationGeocodesTheNewNameForItsPictures() throws Exception {
        // The geocoder shadow answers with the places added to it, here Paris with its region and
        // coordinates.
        GeocoderHost.addPlace("Paris", "Ile-de-France", 48.86, 2.34);
        ContentValues v = new ContentValues();
        // A typed location name that the geocoder does not know, given to two of the three
        // pictures.
        v.put("location", "paree");
        for (String title : new String[] {"beach", "dog"}) {
            mApp.getContentResolver().update(ViewerPictures.uriOf(mApp, title), v, null, null);
        }
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        StackGroup locations = (StackGroup) pick(library, 1);
        assertEquals("Unknown location: 1 item, paree: 2 items", stacks(library));
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        // Child 1 is the "paree" card, after the unknown-location card.
        grid.getChildAt(1).performLongClick();
        locations.onContextItemSelected(new RoboMenuItem(R.id.edit_location));
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) edit.findViewById(R.id.location_title_edit)).setText("Paris");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new name is geocoded and shown as place and region, "Paris, Ile-de-France", for both
        // pictures.
        await(() -> stacks(library).equals("Unknown location: 1 item, Paris, Ile-de-France: 2 items"));
    }

    @Test
    public void aPlaceNameGivenToTheUnknownLocationGoesToThePicturesWithoutOne() throws Exception {
        // Giving UNKNOWN_LOCATION as the old name renames the pictures that have no location; here
        // none has one, so all three become Paris.
        BGUtils.updateLocationForMedia(BGUtils.UNKNOWN_LOCATION, "Paris", mApp.getContentResolver(), 48.86, 2.34);
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        pick(library, 1);
        assertTrue(stacks(library).endsWith(", Paris: 3 items"));
    }

    @Test
    @Config(shadows = GeocoderHost.class)
    public void locationsNameTheGeotaggedPicturesPlacesOnceTheServiceHasGeocodedThem() throws Exception {
        GeocoderHost.addPlace("Paris", "Ile-de-France", 48.86, 2.34);
        GeocoderHost.addPlace("Rome", "Lazio", 41.9, 12.5);
        // The pictures' coordinates lie a little off the places registered above.
        double[][] positions = {{48.85, 2.35}, {41.89, 12.49}};
        for (int i = 0; i < 2; i++) {
            ContentValues v = new ContentValues();
            v.put("latitude", positions[i][0]);
            v.put("longitude", positions[i][1]);
            mApp.getContentResolver().update(ViewerPictures.uriOf(mApp, i == 0 ? "beach" : "dog"), v, null, null);
        }
        // Registers the service host so the service that geocodes the pictures runs.
        ServiceHost.register(mApp);
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        pick(library, 1);
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        await(() -> { // the view re-reads a second after the service's writes: unknown, and two places
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return grid.getAdapter().getCount() == 3;
        });
        // cat has no position and stays under the unknown location; beach and dog get the two
        // places.
        assertTrue(stacks(library).contains("Paris, Ile-de-France: ") && stacks(library).contains("Rome, Lazio: "));
    }

    /** The places the user scrolls down to show their pictures once these have loaded. */
    @Test
    public void placesScrolledToShowTheirPicturesOnceLoaded() throws Exception {
        // Fifty more pictures, each with its own place, give more cards than the grid shows at
        // once, so it has to be scrolled.
        String[] names = new String[50];
        for (int i = 0; i < names.length; i++) {
            names[i] = "p" + i;
        }
        ViewerPictures.put(mApp, mCamera, names);
        for (String name : names) {
            ContentValues v = new ContentValues();
            v.put("location", "Place " + name);
            mApp.getContentResolver().update(ViewerPictures.uriOf(mApp, name), v, null, null);
        }
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        pick(library, 1);
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        // The placeholder picture a card shows until its own has loaded. The check below compares
        // by reference, so it relies on the cache giving back this same bitmap.
        Bitmap empty = BGUtils.getBitmapCache(mApp).getDefaultBitmapFromResource(mApp.getResources(), R.drawable.empty_photo);
        BooleanSupplier allShown = () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock runs for the delayed redraw
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView picture = grid.getChildAt(i).findViewById(R.id.group_image);
                // A card still holding the placeholder has not loaded yet.
                if (((BitmapDrawable) picture.getDrawable()).getBitmap() == empty) {
                    return false;
                }
            }
            return true;
        };
        await(allShown);
        // Position 50 is past the last card, so the grid goes to the end of the list.
        grid.setSelection(names.length); // the user goes down to the last places
        // A first visible position above 30 shows the grid has scrolled, and the cards there must
        // have loaded too.
        await(() -> grid.getFirstVisiblePosition() > 30 && allShown.getAsBoolean());
    }

    @Test
    public void filteringLocationsKeepsOnePlaceWhateverTheCaseOfItsName() throws Exception {
        // The same place written with two casings on two pictures.
        String[][] places = {{"beach", "Paris"}, {"dog", "paris"}};
        for (String[] place : places) {
            ContentValues v = new ContentValues();
            v.put("location", place[1]);
            mApp.getContentResolver().update(ViewerPictures.uriOf(mApp, place[0]), v, null, null);
        }
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        pick(library, 1);
        // Either casing may name the single merged place.
        assertTrue(stacks(library).endsWith(", Paris: 2 items") || stacks(library).endsWith(", paris: 2 items"));
        // Typing "p" opens the filter, and only the merged place matches it.
        library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
        await(() -> stacks(library).equals("Paris: 2 items") || stacks(library).equals("paris: 2 items"));
    }

    @Test
    public void selectedStacksGoToAnAlbumFromTheOptionsMenu() throws Exception {
        MotoGalleryActivityGroup library = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                fromDashboard(R.id.my_library)).setup().get();
        // Position 4 is the Folders view.
        StackGroup folders = (StackGroup) pick(library, 4);
        Menu menu = new RoboMenu(folders);
        folders.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.selectitems).isVisible());
        folders.onOptionsItemSelected(menu.findItem(R.id.selectitems));
        GridView grid = library.findViewById(R.id.cg_single_group_grid);
        // Selects the Camera folder, which holds all three pictures.
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the Camera folder
        menu = new RoboMenu(folders);
        folders.onPrepareOptionsMenu(menu);
        // With a folder selected, Add to album is offered and enabled.
        assertTrue(menu.findItem(R.id.add_to_album).isVisible() && menu.findItem(R.id.add_to_album).isEnabled());
        folders.onOptionsItemSelected(menu.findItem(R.id.add_to_album));
        await(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        Intent add = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlbumEdit.class.getName(), add.getComponent().getClassName());
        // AlbumEdit receives the folder's three pictures as comma-separated URIs.
        assertEquals(3, add.getStringExtra("uris").split(",").length);
    }

    @Test
    public void theCameraRollGroupsByMonthAndBackToSingleItems() throws Exception {
        SingleGroup roll = Robolectric.buildActivity(SingleGroup.class, fromDashboard(R.id.camera_roll))
                .setup().get();
        GridView grid = (GridView) roll.findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter().getCount() == 3);
        // Group-by item 3 is by month: all three pictures fall in one month card, shown by the
        // timeline adapter.
        groupBy(roll, 3); // month
        await(() -> grid.getAdapter() instanceof StackGroupTimelineAdapter && grid.getAdapter().getCount() == 1);
        // Item 0 is no grouping, which goes back to the plain grid of three pictures.
        groupBy(roll, 0); // none
        await(() -> !(grid.getAdapter() instanceof StackGroupTimelineAdapter) && grid.getAdapter().getCount() == 3);
    }

    /** The card the grid recycles from a burst's hidden shot shows the next picture. */
    @Test
    public void aCardRecycledFromAHiddenBurstShotShowsTheNextPicture() throws Exception {
        ContentValues v = new ContentValues();
        v.put("shooting_mode", 1); // a shot of a burst, which the grid hides
        // dog becomes a hidden shot of a burst, but still counts among the grid's three items.
        mApp.getContentResolver().update(ViewerPictures.uriOf(mApp, "dog"), v, null, null);
        SingleGroup roll = Robolectric.buildActivity(SingleGroup.class, fromDashboard(R.id.camera_roll))
                .setup().get();
        GridView grid = (GridView) roll.findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        int hidden = -1;
        View card = null;
        // Finds the first card built as GONE, which is the hidden burst shot.
        for (int i = 0; i < 3 && hidden < 0; i++) {
            card = grid.getAdapter().getView(i, null, grid);
            hidden = card.getVisibility() == View.GONE ? i : -1;
        }
        assertTrue(hidden >= 0);
        // Reuses that hidden card as the recycled view for the next position, wrapping with modulo
        // 3 (for example, from 2 to 0); the card must become visible again.
        assertEquals(View.VISIBLE, grid.getAdapter().getView((hidden + 1) % 3, card, grid).getVisibility());
    }

    /** Protected content in select mode: the user leaves the screen and comes back to it. */
    @Test
    public void protectedContentInSelectModeComesBackAfterLeavingTheScreen() throws Exception {
        protectedVideo("film");
        ActivityController<MotoGalleryActivityGroup> controller = Robolectric.buildActivity(
                MotoGalleryActivityGroup.class, fromDashboard(R.id.my_library)).setup();
        // Position 5 is the secure view, a single grid that lists the protected video.
        SingleGroup secure = (SingleGroup) pick(controller.get(), 5);
        GridView grid = controller.get().findViewById(R.id.cg_single_group_grid);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // Enters select mode and selects the protected video before the screen is left.
        secure.onOptionsItemSelected(new RoboMenuItem(R.id.selectitems));
        grid.performItemClick(null, 0, 0);
        controller.pause().stop().restart().start().resume();
        // After coming back, the secure view still lists its one item.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }

    /** Group by, from the options menu; Robolectric's showDialog skips onCreateDialog(id, args), the device calls it. */
    private static void groupBy(SingleGroup grid, int item) {
        // Opens the view-by menu and builds dialog 1 directly, because showDialog skips
        // onCreateDialog under Robolectric. It then clicks the group-by item at that position in
        // the latest alert dialog.
        shadowOf(grid).clickMenuItem(R.id.viewby);
        grid.onCreateDialog(1, new Bundle());
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }
}
