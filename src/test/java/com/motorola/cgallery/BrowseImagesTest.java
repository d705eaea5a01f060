/*
 * Drives the BrowseImages viewer the way gallery screens open it: an ImageGroupSpec intent aimed
 * at a tapped item, built by the shared open helper. Tests seed media through ViewerPictures or
 * MediaHost. They then cover flinging between panes, rotating a burst, the video play button,
 * opening a clip by file URI and loading an online photo's tags. Each step that posts work is
 * followed by idling the main looper, or OnlineFixture.idle for network work, before anything is
 * asserted.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.motorola.android.provider.MediaStoreMotExt;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.cgallery.activities.RotateImage;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;
import com.motorola.start.MediaHost;
import com.motorola.start.OnlineHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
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
        // The viewer has to land on the tapped picture, not on the first item of the group.
        BrowseImages viewer = open(app, 3, ViewerPictures.uriOf(app, "city"));
        TextView title = (TextView) viewer.findViewById(R.id.title_text);
        // The tapped picture's index depends on the provider's order, so the test reads it instead
        // of assuming 1.
        int tappedAt = viewer.getCurrentPosition();
        assertEquals("city", title.getText().toString());

        int step = tappedAt < 2 ? 1 : -1; // three pictures: flinging on from the last one goes nowhere
        fling(viewer.threePaneScrollView, step);
        // Idling runs the pane change and title update that the scroller posted before the checks
        // read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tappedAt + step, viewer.getCurrentPosition());
        // Either neighbour is accepted because which one comes next depends on the same order.
        assertTrue(Arrays.asList("beach", "forest").contains(title.getText().toString()));
    }

    /** The group (3: all pictures, 4: all videos) in the viewer at the tapped item, as a grid opens it. */
    static BrowseImages open(Application app, int groupType, Uri tapped) {
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = groupType;
        spec.contentLocation = 1;
        spec.mimeTypeInclusion = 3;
        spec.position = -1;
        // toIntent carries the spec's fields with the tapped URI as data, and setClass aims the
        // intent straight at the viewer.
        Intent intent = spec.toIntent(Intent.ACTION_VIEW, tapped).setClass(app, BrowseImages.class);
        BrowseImages viewer = Robolectric.buildActivity(BrowseImages.class, intent).setup().get();
        // setup runs create through resume, and idling then lets the viewer's posted loading
        // finish so callers see the tapped item.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** A burst of three recorded as the camera does: Rotate on its main picture in the viewer turns all three. */
    @Test
    public void rotatingABurstsMainPictureTurnsTheWholeBurst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("burst"), "shot1", "shot2", "shot3");
        ContentResolver cr = app.getContentResolver();
        // Each shot gets two writes. Its own row is tagged with the burst group and shooting mode,
        // and a multishots row links its image id to the group with sequence number 1 to 3.
        for (int i = 1; i <= 3; i++) {
            Uri shot = ViewerPictures.uriOf(app, "shot" + i);
            ContentValues burst = new ContentValues();
            burst.put("multiburst_group_id", "g1");
            burst.put("shooting_mode", i == 1 ? 2 : 1); // 2: the burst's main picture, 1: the others
            cr.update(shot, burst, null, null);
            // Clearing keeps the image row's shooting_mode out of the multishots insert, since the
            // same ContentValues is reused.
            burst.clear();
            burst.put("image_id", ContentUris.parseId(shot));
            burst.put("multiburst_group_id", "g1");
            burst.put("sequence_number", i);
            cr.insert(MediaStoreMotExt.Images.Multishots.getContentUri("external"), burst);
        }
        BrowseImages viewer = open(app, 3, ViewerPictures.uriOf(app, "shot1"));

        // Rotate starts RotateImage for a result, and the test builds that activity by hand from
        // the captured intent.
        shadowOf(viewer).clickMenuItem(R.string.rotate);
        Intent rotate = shadowOf(viewer).getNextStartedActivityForResult().intent;
        RotateImage rotator = Robolectric.buildActivity(RotateImage.class, rotate).setup().get();
        // A single up-key press followed by apply is expected to leave each shot at 90 degrees.
        rotator.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        ((ViewGroup) rotator.findViewById(R.id.edit_buttons)).getChildAt(0).performClick(); // apply

        // The orientation is written in the background, so await polls. Only shot1 was opened, so
        // 90 on shot2 and shot3 shows the rotation spread to the whole burst.
        LocalLibraryTest.await(() -> orientation(app, "shot1") == 90 && orientation(app, "shot2") == 90
                && orientation(app, "shot3") == 90);
    }

    /**
     * Reads the orientation column of the picture with this title. The picture must exist, since
     * getInt on an empty cursor throws.
     */
    private static int orientation(Application app, String title) {
        try (Cursor c = app.getContentResolver().query(ViewerPictures.uriOf(app, title),
                new String[] {"orientation"}, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A clip in the viewer: its play button sends it to a video player, which no gallery screen answers. */
    @Test
    public void thePlayButtonSendsTheClipToAPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clips = mTmp.newFolder("clips");
        // The clip is 1024 zero bytes; the test needs only its row in the video table.
        Files.write(new File(clips, "party.mp4").toPath(), new byte[1024]);
        MediaHost.register(app, clips);
        Uri party;
        // Only one clip is registered, so the first _id in the video table is party's.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            c.moveToFirst();
            party = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        BrowseImages viewer = open(app, 4, party);

        // The play button belongs to the scroller's current pane, so it is looked up there rather
        // than on the activity.
        viewer.threePaneScrollView.getCurrentPane().findViewById(R.id.play).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(party, play.getData());
        assertTrue(play.getBooleanExtra("playvideo", false));
        // The started intent has no type. Adding the provider's type and finding no matching
        // activity in the app shows that no gallery screen takes typed video playback.
        Intent typed = new Intent(play).setDataAndType(party, app.getContentResolver().getType(party));
        assertTrue(app.getPackageManager().queryIntentActivities(typed, 0).isEmpty()); // not the gallery's viewer
    }

    /** A clip given by its file opens at that clip, among all clips. */
    @Test
    public void aClipGivenByItsFileOpensAtThatClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clips = mTmp.newFolder("clips");
        Files.write(new File(clips, "party.mp4").toPath(), new byte[1024]);
        Files.write(new File(clips, "picnic.mp4").toPath(), new byte[1024]);
        MediaHost.register(app, clips);
        // Both clips are tried, so a viewer that always opened the first clip would fail on
        // picnic.
        for (String clip : new String[] {"party", "picnic"}) {
            // A file URI rather than a content URI: the viewer must match the path to the
            // registered clip's row.
            BrowseImages viewer = open(app, 4, Uri.fromFile(new File(clips, clip + ".mp4")));
            assertEquals(clip, ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
        }
    }

    /** A Network album's photo in the viewer: its tags come from the network into the cache and onto the info panel. */
    @Test
    @Config(shadows = {ActivityGroupHost.SharedAccounts.class})
    public void anOnlinePhotoGetsItsTagsFromTheNetwork() throws Exception {
        OnlineFixture f = new OnlineFixture();
        // The returned id of the posted photo is used below to look up its cached tags.
        String museum = OnlineHost.post(f.mApp, Media.newBuilder().setType(Media.Type.CONTENT).setProvider("picasa")
                .setParent(f.mAlbumId).setContentType(Media.Content.Type.IMAGE)
                .setMeta(Media.Meta.newBuilder().setTitle("Museum"))
                .addContents(Media.Content.newBuilder().setUrl("http://picasa/museum.jpg")
                        .setSize(Media.Content.Size.LARGE).setType(Media.Content.Type.IMAGE))
                .addTags(Media.Tag.newBuilder().setTag("museum").setType(Media.Tag.Type.KEYWORD))
                .addTags(Media.Tag.newBuilder().setTag("night").setType(Media.Tag.Type.KEYWORD)));
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        // Item 0 of the network albums grid is the fixture's album, and its started intent is
        // built into SingleGroupOnline by hand.
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        SingleGroupOnline album = Robolectric.buildActivity(SingleGroupOnline.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        OnlineFixture.idle();
        shadowOf((GridView) album.findViewById(R.id.cg_single_group_grid)).performItemClick(1);

        BrowseImages viewer = Robolectric.buildActivity(BrowseImages.class, shadowOf(album).getNextStartedActivity())
                .setup().get();
        // Idling lets the tag fetch finish and fill the cache before the panel and cache are read.
        OnlineFixture.idle();
        assertEquals("Museum", ((TextView) viewer.findViewById(R.id.title_text)).getText().toString());
        // The cache must hold exactly the two keyword tags posted above, and the info panel's
        // first two tag views then show them in order.
        try (Cursor c = ProviderUtils.getMediaTagsCached(f.mApp.getContentResolver(), "picasa", "-1", museum,
                "UNKNOWN", null, new String[] {"name"})) {
            assertEquals(2, c.getCount());
        }
        assertEquals("museum", ((TextView) viewer.findViewById(R.id.tag_1)).getText().toString());
        assertEquals("night", ((TextView) viewer.findViewById(R.id.tag_2)).getText().toString());
    }

    /** A quick horizontal swipe across the scroller: to the left for the next item (+1). */
    static void fling(View view, int direction) {
        // Starts 10 px in from the edge it leaves and ends 10 px from the other edge. For +1 on a
        // 480 px view it runs from 470 to 10, a leftward swipe.
        float from = direction > 0 ? view.getWidth() - 10 : 10;
        float to = direction > 0 ? 10 : view.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four moves 10 ms apart, each a quarter of the way: 470 to 10 lands at 355, 240, 125 and
        // 10. The up comes 50 ms after the down, which gives the swipe its speed.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, to, y, 0));
    }
}
