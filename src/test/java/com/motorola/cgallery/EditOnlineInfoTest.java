package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.motorola.cgallery.activities.EditOnlineAlbumInfo;
import com.motorola.cgallery.activities.EditOnlineMediaInfo;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The edit forms of an online album (its context menu) and photo (from the viewer) save to the network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.SharedAccounts.class})
public class EditOnlineInfoTest {

    /** Types the title into the form and presses Save. */
    private static void saveTitle(Activity edit, String title) {
        ((EditText) edit.findViewById(R.id.title_edit)).setText(title);
        ((ViewGroup) edit.findViewById(R.id.buttons)).getChildAt(0).performClick();
        OnlineFixture.idle();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void anAlbumsNewTitleIsSavedToTheNetwork() throws Exception {
        new OnlineFixture();
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        NetworkAlbumsTest.contextMenu(group, 0, R.string.edit_album);
        saveTitle(Robolectric.buildActivity(EditOnlineAlbumInfo.class, shadowOf(group).getNextStartedActivity())
                .setup().get(), "Holiday");
        group.finish();
        group = NetworkAlbumsTest.networkAlbums();
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        assertEquals("Holiday", shadowOf(group).getNextStartedActivity().getStringExtra("TITLE"));
    }

    @Test
    public void aPhotosNewTitleIsSavedToTheNetwork() throws Exception {
        new OnlineFixture();
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        SingleGroupOnline album = Robolectric.buildActivity(SingleGroupOnline.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        OnlineFixture.idle();
        shadowOf((GridView) album.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        Intent edit = new Intent(shadowOf(album).getNextStartedActivity()).setAction(Intent.ACTION_EDIT)
                .setClass(album, EditOnlineMediaInfo.class);
        saveTitle(Robolectric.buildActivity(EditOnlineMediaInfo.class, edit).setup().get(), "Dunes");
        assertEquals("Dunes", ((EditText) Robolectric.buildActivity(EditOnlineMediaInfo.class, edit).setup().get()
                .findViewById(R.id.title_edit)).getText().toString());
    }
}
