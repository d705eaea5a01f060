package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.motorola.cgallery.activities.ShowOnlineAlbumInfo;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.NoSandbox.class, ActivityGroupHost.SharedAccounts.class,
        ActivityGroupHost.GroupParent.class})
public class NetworkAlbumsTest {

    static MotoGalleryActivityGroup networkAlbums() {
        MotoGalleryActivityGroup group = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                new Intent().putExtra(MotoGalleryActivityGroup.LAUNCH_TYPE_EXTRA, 1)).setup().get();
        OnlineFixture.idle();
        return group;
    }

    /** Long-presses the grid item and picks the context menu entry with the given title. */
    static void contextMenu(MotoGalleryActivityGroup group, int position, int title) {
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        group.openContextMenu(grid.getChildAt(position));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(group.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + group.getString(title));
    }

    @Test
    public void theUsersAlbumsOpenAndShowTheirInfo() {
        OnlineFixture f = new OnlineFixture();
        MotoGalleryActivityGroup group = networkAlbums();
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent album = shadowOf(group).getNextStartedActivity();
        System.out.println("ALBUM " + album + " " + album.getExtras());
        contextMenu(group, 0, R.string.album_info);
        Intent info = shadowOf(group).getNextStartedActivity();
        System.out.println("INFO " + info + " " + info.getExtras());
    }
}
