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
    public void theUsersAlbumsOpenAndShowTheirInfo() throws Exception {
        OnlineFixture f = new OnlineFixture();
        MotoGalleryActivityGroup group = networkAlbums();
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        Intent album = shadowOf(group).getNextStartedActivity();
        assertEquals(SingleGroupOnline.class.getName(), album.getComponent().getClassName());
        assertEquals(f.mAlbumId, album.getStringExtra("ID"));
        contextMenu(group, 0, R.string.album_info);
        Intent info = shadowOf(group).getNextStartedActivity();
        ShowOnlineAlbumInfo shown = Robolectric.buildActivity(ShowOnlineAlbumInfo.class, info).setup().get();
        OnlineFixture.idle();
        assertEquals("[Picasa][Trip][Summer]", texts(shown.getListView(), new StringBuilder()).toString()
                .replaceAll("\\[Unknown location\\]|\\[\\]", ""));
    }

    @Test
    public void deletingAnAlbumRemovesItFromTheNetwork() throws Exception {
        OnlineFixture f = new OnlineFixture();
        MotoGalleryActivityGroup group = networkAlbums();
        contextMenu(group, 0, R.string.delete_album);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OnlineFixture.idle();
        assertEquals(0, ((GridView) group.findViewById(R.id.cg_single_group_grid)).getAdapter().getCount());
        group.finish();
        assertEquals(0, ((GridView) networkAlbums().findViewById(R.id.cg_single_group_grid)).getAdapter().getCount());
    }

    static StringBuilder texts(android.view.View v, StringBuilder out) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            out.append('[').append(((android.widget.TextView) v).getText()).append(']');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
