/*
 * These tests drive the online-albums view of MotoGalleryActivityGroup, launched with
 * LAUNCH_TYPE_EXTRA 1. They cover opening an album and its info screen, an album posted without a
 * cover, deleting an album, and filtering by network. networkAlbums builds the group and idles the
 * fixture, and contextMenu picks a long-press menu entry by its text. texts flattens a view tree
 * into bracketed strings, which tests compare after removing location and empty entries. Each test
 * creates an OnlineFixture before building the group, so the fixture's album is present when the
 * grid first loads.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.cgallery.activities.ShowOnlineAlbumInfo;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;
import com.motorola.start.OnlineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.SharedAccounts.class})
public class NetworkAlbumsTest {

    static MotoGalleryActivityGroup networkAlbums() {
        MotoGalleryActivityGroup group = Robolectric.buildActivity(MotoGalleryActivityGroup.class,
                new Intent().putExtra(MotoGalleryActivityGroup.LAUNCH_TYPE_EXTRA, 1)).setup().get();
        // Callers read the grid only after OnlineFixture.idle has run following setup.
        OnlineFixture.idle();
        return group;
    }

    /** Long-presses the grid item and picks the context menu entry with the given title. */
    static void contextMenu(MotoGalleryActivityGroup group, int position, int title) {
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        group.openContextMenu(grid.getChildAt(position));
        // The context menu opened by the long press is read back as the latest AlertDialog.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Entries are matched by their resolved text, so a change in menu order does not break
            // the lookup.
            if (items.getAdapter().getItem(i).toString().equals(group.getString(title))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Reaching here means no entry carried that title, and the test fails.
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
        // The started album screen receives the fixture's album id in its "ID" extra.
        assertEquals(f.mAlbumId, album.getStringExtra("ID"));
        contextMenu(group, 0, R.string.album_info);
        Intent info = shadowOf(group).getNextStartedActivity();
        ShowOnlineAlbumInfo shown = Robolectric.buildActivity(ShowOnlineAlbumInfo.class, info).setup().get();
        OnlineFixture.idle();
        // Location and empty entries are stripped so the check rests only on the provider, title
        // and other visible texts.
        assertEquals("[Picasa][Trip][Summer]", texts(shown.getListView(), new StringBuilder()).toString()
                .replaceAll("\\[Unknown location\\]|\\[\\]", ""));
    }

    @Test
    public void anAlbumPostedWithoutCoverShowsItsTitleAndItemCount() throws Exception {
        OnlineFixture f = new OnlineFixture();
        String zoo = OnlineHost.post(f.mApp, Media.newBuilder().setType(Media.Type.ALBUM).setProvider("picasa")
                .setMeta(Media.Meta.newBuilder().setTitle("Zoo")));
        for (String photo : new String[] {"lion", "bear"}) {
            OnlineHost.post(f.mApp, Media.newBuilder().setType(Media.Type.CONTENT).setProvider("picasa").setParent(zoo)
                    .addContents(Media.Content.newBuilder().setUrl("http://picasa/" + photo + ".jpg")
                            .setSize(Media.Content.Size.SMALL)));
        }
        MotoGalleryActivityGroup group = networkAlbums();
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        // The grid order of the two albums is not assumed; if child 0 does not show "[Zoo]", Zoo
        // is taken to be at position 1.
        int zooAt = texts(grid.getChildAt(0), new StringBuilder()).indexOf("[Zoo]") >= 0 ? 0 : 1;
        contextMenu(group, zooAt, R.string.album_info);
        ShowOnlineAlbumInfo shown = Robolectric.buildActivity(ShowOnlineAlbumInfo.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        OnlineFixture.idle();
        assertEquals("[Picasa][Zoo]", texts(shown.getListView(), new StringBuilder()).toString()
                .replace("[" + shown.getString(R.string.unknown_location) + "]", "").replace("[]", ""));
        // The count of 2 matches the two CONTENT items, lion and bear, posted with Zoo as their
        // parent.
        assertEquals(shown.getString(R.string.count_items, 2),
                ((TextView) shown.findViewById(R.id.item_count)).getText().toString());
    }

    @Test
    public void deletingAnAlbumRemovesItFromTheNetwork() throws Exception {
        OnlineFixture f = new OnlineFixture();
        MotoGalleryActivityGroup group = networkAlbums();
        contextMenu(group, 0, R.string.delete_album);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        // The test waits until the grid adapter reports no albums after confirming.
        OnlineHost.waitFor(() -> grid.getAdapter().getCount() == 0);
        group.finish();
        // A freshly built group also shows zero albums, so the deletion is not only a change in
        // the old adapter.
        assertEquals(0, ((GridView) networkAlbums().findViewById(R.id.cg_single_group_grid)).getAdapter().getCount());
    }

    @Test
    public void theNetworkFilterShowsOnlyTheChosenNetworksAlbums() throws Exception {
        OnlineFixture f = new OnlineFixture();
        // The Facebook account and its Party album bring the grid to two albums, next to the
        // fixture's Picasa album.
        shadowOf(AccountManager.get(f.mApp)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.facebook"));
        OnlineHost.post(f.mApp, Media.newBuilder().setType(Media.Type.ALBUM).setProvider("facebook")
                .setMeta(Media.Meta.newBuilder().setTitle("Party")));
        MotoGalleryActivityGroup group = networkAlbums();
        GridView grid = group.findViewById(R.id.cg_single_group_grid);
        assertEquals(2, grid.getAdapter().getCount());
        StackGroupOnline albums = (StackGroupOnline) group.getLocalActivityManager().getCurrentActivity();
        shadowOf(albums).clickMenuItem(R.id.view_by_network);
        // Robolectric's showDialog calls onCreateDialog(id) only; the device calls onCreateDialog(id, args).
        AlertDialog filter = (AlertDialog) albums.onCreateDialog(1 /* PROVIDER_VIEWBY_DLG_ID */, null);
        filter.show();
        ListView networks = filter.getListView();
        for (int i = 1; i <= 2; i++) { // row 0 is "All services"
            View row = networks.getAdapter().getView(i, null, networks);
            CheckBox check = row.findViewById(i - 1); // the adapter gives the box the network's index as id
            // Each box is set to the wanted state and then flipped twice. For Picasa:
            // setChecked(true), toggle gives false, performClick gives true again, so only Picasa
            // ends checked and the adapter hears of it.
            check.setChecked("Picasa".equals(((TextView) row.findViewById(R.id.network_name)).getText().toString()));
            check.toggle();
            check.performClick(); // toggles back and tells the adapter
        }
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OnlineFixture.idle();
        // After confirming the filter, only the Picasa album remains in the grid.
        assertEquals(1, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        // The remaining album opens with the fixture's id, so it is the Picasa one.
        assertEquals(f.mAlbumId, shadowOf(group).getNextStartedActivity().getStringExtra("ID"));
    }

    // The walk visits each view before its children and appends only TextViews that are shown,
    // while still descending into every ViewGroup. It returns the same builder it was given, so
    // callers can chain toString or indexOf.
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
