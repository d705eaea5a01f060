/*
 * Drives the folder grid, reached the way a user reaches it. openPhotos picks the server in the
 * device finder, runs the folder screen the finder started, taps its first folder, and runs the
 * grid that tap started. Each test then triggers a context or options menu action directly on the
 * grid. It checks either the viewer intent that action starts or the pictures that land in the
 * media provider.
 */
package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SingleGroupDlnaTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** View on the first picture of the folder's grid opens the DLNA viewer on that item. */
    @Test
    public void opensAnItemOfTheFolder() throws Exception {
        SingleGroupDlna grid = openPhotos();

        // Position 0 is beach.png, the first of the folder's two pictures, as the asserted
        // ObjectId shows.
        grid.onContextItemSelected(item(R.id.view, 0));

        Intent viewer = DlnaNetworkFixture.next(grid);
        assertEquals(DlnaBrowseImages.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Photos/beach.png", viewer.getStringExtra("ObjectId"));
        // The parent object id is the folder's own id, "Photos", the same id StackGroupDlnaTest
        // uses to list its children.
        assertEquals("Photos", viewer.getStringExtra("parentobjid"));
    }

    /** Download of the second picture copies it to the device and into the media provider. */
    @Test
    public void downloadsAnItemIntoTheMediaProvider() throws Exception {
        SingleGroupDlna grid = openPhotos();

        // share_image at position 1 downloads the second picture, so the file saved is city.png.
        grid.onContextItemSelected(item(R.id.share_image, 1));
        DlnaNetworkFixture.idle();

        Cursor c = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DISPLAY_NAME }, null, null, null);
        // A count of one shows that only the picked picture was downloaded.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("city.png", c.getString(0));
        c.close();
    }

    /** Select items, select all, copy to phone: the batch of both pictures lands in the media provider. */
    @Test
    public void downloadsTheSelectedItemsAsOneBatch() throws Exception {
        SingleGroupDlna grid = openPhotos();

        // SELECT_ITEMS, SELECT_ALL, COPY_TO_PHONE
        for (int id : new int[] { 5, 8, 6 }) grid.onOptionsItemSelected(new RoboMenuItem(id));
        // Idling lets the batch download finish before the provider is read.
        DlnaNetworkFixture.idle();

        // Sorting by display name fixes the order the names are joined in.
        Cursor c = grid.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DISPLAY_NAME }, null, null, MediaStore.Images.Media.DISPLAY_NAME);
        StringBuilder names = new StringBuilder();
        while (c.moveToNext()) names.append(c.getString(0)).append(' ');
        c.close();
        assertEquals("beach.png city.png ", names.toString());
    }

    /** As the user reaches it: server picked in the device finder, its folder tapped, the grid open. */
    private SingleGroupDlna openPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Activity finder = DlnaNetworkFixture.pickDevice(new Intent(app, DeviceFinderGalleryActivity.class)
                .putExtra("DeviceType", 2).putExtra("Rescan", true));
        StackGroupDlna folders = Robolectric.buildActivity(StackGroupDlna.class, DlnaNetworkFixture.next(finder))
                .setup().get();
        DlnaNetworkFixture.idle();
        // Row 0 of the server root is the Photos folder, the only child listed there.
        folders.handleItemClick(0);
        DlnaNetworkFixture.idle();
        SingleGroupDlna grid = Robolectric.buildActivity(SingleGroupDlna.class, DlnaNetworkFixture.next(folders))
                .setup().get();
        DlnaNetworkFixture.idle();
        return grid;
    }

    /**
     * Builds a context-menu item with the given id whose menu info is an AdapterContextMenuInfo
     * holding only the row position; its view is null and its id 0.
     */
    static MenuItem item(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }
}
