/*
 * Robolectric tests that drive the online album and photo edit forms and check that the saved
 * values are read back from the network or the media store. Each test builds an OnlineFixture and
 * reaches the network albums through the NetworkAlbumsTest helpers. It then builds the edit
 * activity from the intent that the album screen started, and fills in and saves the form. Saving
 * posts background work, so every save is followed by OnlineFixture.idle() before anything is read
 * back.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.cgallery.activities.EditOnlineAlbumInfo;
import com.motorola.cgallery.activities.EditOnlineMediaInfo;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;
import com.motorola.start.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/** The edit forms of an online album (its context menu) and photo (from the viewer) save to the network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.SharedAccounts.class})
public class EditOnlineInfoTest {

    /** Types the title into the form and presses Save. */
    private static void saveTitle(Activity edit, String title) {
        ((EditText) edit.findViewById(R.id.title_edit)).setText(title);
        ((ViewGroup) edit.findViewById(R.id.buttons)).getChildAt(0).performClick();
        // Lets the save's posted work run, so the form has had the chance to finish itself before
        // the check below.
        OnlineFixture.idle();
        // The form finishes only as a result of the click, so this proves the first child of the
        // buttons row acted as Save.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void anAlbumsNewTitleIsSavedToTheNetwork() throws Exception {
        // The fixture is built for its side effects on the app; no reference to it is needed here.
        new OnlineFixture();
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        NetworkAlbumsTest.contextMenu(group, 0, R.string.edit_album);
        saveTitle(Robolectric.buildActivity(EditOnlineAlbumInfo.class, shadowOf(group).getNextStartedActivity())
                .setup().get(), "Holiday");
        // Finishing and rebuilding the album list makes it load again from the network, so the
        // title below comes from the saved data and not from the old screen.
        group.finish();
        group = NetworkAlbumsTest.networkAlbums();
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        // Opening the first album passes its title in the TITLE extra, which here must be the
        // title typed into the form.
        assertEquals("Holiday", shadowOf(group).getNextStartedActivity().getStringExtra("TITLE"));
    }

    @Test
    public void theCaptionOfTheLocalAlbumBehindAnOnlineAlbumIsSaved() throws Exception {
        OnlineFixture online = new OnlineFixture();
        // Registers the media host so that createNewAlbum below can write the local album into the
        // media provider.
        MediaHost.register(online.mApp, null);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("TITLE", "Zoo");
        fields.put("COVER_URI", "content://media/external/images/media/1"); // the first picture, as AlbumEdit gives it
        // createNewAlbum returns "id:date", so local[0] is the album id and local[1] its creation
        // date; both are needed to build the local album id.
        String[] local = AlbumDBHelper.createNewAlbum(online.mApp.getContentResolver(), fields, new ArrayList<>()).split(":");
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        NetworkAlbumsTest.contextMenu(group, 0, R.string.edit_album);
        // Links the online album to the local one, as the context menu would for an album made
        // from a local album.
        Intent edit = shadowOf(group).getNextStartedActivity().putExtra("LOCAL_ALBUM_ID",
                CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(local[0], local[1]));
        EditOnlineAlbumInfo editor = Robolectric.buildActivity(EditOnlineAlbumInfo.class, edit).setup().get();
        // The title field shows "Zoo", the local album's title, which shows the editor loaded the
        // linked local album.
        assertEquals("Zoo", ((EditText) editor.findViewById(R.id.title_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.caption_edit)).setText("Animals");
        ((ViewGroup) editor.findViewById(R.id.buttons)).getChildAt(0).performClick();
        OnlineFixture.idle();
        // Reads the caption from the album extension table by the local album id, where the save
        // must have written it.
        try (Cursor c = online.mApp.getContentResolver().query(Uri.withAppendedPath(
                MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, local[0]),
                new String[] {"album_caption"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Animals", c.getString(0));
        }
    }

    @Test
    public void aPhotosNewTitleIsSavedToTheNetwork() throws Exception {
        // The fixture is built for its side effects; the test needs no reference to it.
        new OnlineFixture();
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        SingleGroupOnline album = Robolectric.buildActivity(SingleGroupOnline.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        // Idles so the album's media load before its first photo is clicked.
        OnlineFixture.idle();
        shadowOf((GridView) album.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        // Copies the viewer's intent, sets ACTION_EDIT and points it at the media editor, so the
        // editor gets the same extras the viewer carries.
        Intent edit = new Intent(shadowOf(album).getNextStartedActivity()).setAction(Intent.ACTION_EDIT)
                .setClass(album, EditOnlineMediaInfo.class);
        saveTitle(Robolectric.buildActivity(EditOnlineMediaInfo.class, edit).setup().get(), "Dunes");
        // A second editor built from the same intent must show "Dunes", which proves the title was
        // stored and is read back, not just kept in the first form.
        assertEquals("Dunes", ((EditText) Robolectric.buildActivity(EditOnlineMediaInfo.class, edit).setup().get()
                .findViewById(R.id.title_edit)).getText().toString());
    }
}
