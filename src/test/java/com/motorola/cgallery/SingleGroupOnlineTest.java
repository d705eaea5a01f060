/*
 * Drives SingleGroupOnline against the fixture's network album in two ways: opened from the
 * network albums group, and as the timeline fed by GalleryService. Both tests check that the grid
 * holds the one posted photo, and that clicking it starts a viewer with the photo's large URL.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;
import com.motorola.start.OnlineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.SharedAccounts.class})
public class SingleGroupOnlineTest {

    @Test
    public void anAlbumShowsItsMediaAndAPhotoOpensInTheViewer() throws Exception {
        OnlineFixture f = new OnlineFixture();
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        // Item 0 is the album the fixture posted; the click only records the started intent, and
        // the next line builds the activity from it.
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        SingleGroupOnline album = Robolectric.buildActivity(SingleGroupOnline.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        OnlineFixture.idle();
        GridView grid = (GridView) album.findViewById(R.id.cg_single_group_grid);
        // One item, because the fixture's album holds only the photo.
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(BrowseImages.class.getName(), viewer.getComponent().getClassName());
        // The large content's URL, not the small one's.
        assertEquals("http://picasa/beach.jpg", viewer.getDataString());
        assertEquals(f.mAlbumId, viewer.getStringExtra("album_id"));
    }

    @Test
    public void theTimelineShowsTheMediaOfTheUsersAlbums() throws Exception {
        OnlineFixture f = new OnlineFixture();
        SingleGroupOnline timeline = Robolectric.buildActivity(SingleGroupOnline.class,
                new Intent().putExtra("STACK_GROUP_TYPE", 29)).setup().get();
        GridView grid = (GridView) timeline.findViewById(R.id.cg_single_group_grid);
        // Created but not started; the loop below hands it each intent that the app asked to
        // start.
        ServiceController<GalleryService> service = Robolectric.buildService(GalleryService.class).create();
        OnlineHost.waitFor(() -> { // Robolectric runs no started service: the test passes it what the receiver starts
            for (Intent started; (started = shadowOf(f.mApp).getNextStartedService()) != null; ) {
                // Flags 0 and start id 1 for every forwarded intent.
                service.withIntent(started).startCommand(0, 1);
            }
            OnlineFixture.idle();
            return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
        });
        shadowOf(grid).performItemClick(0);
        assertEquals("http://picasa/beach.jpg", shadowOf(timeline).getNextStartedActivity().getDataString());
    }
}
