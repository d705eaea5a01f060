/*
 * Checks the server folder screen after a real pick in the device finder. The finder's started
 * intent opens StackGroupDlna, whose browse results are read back from the DLNA content provider
 * by parent id through titles(). One test repeats the root browse in landscape to check the DLNA
 * header view.
 */
package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StackGroupDlnaTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** The chosen server's root lists its folder; a tap on the folder opens its grid of pictures. */
    @Test
    public void browsesTheServerFolderIntoItsGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Activity finder = DlnaNetworkFixture.pickDevice(new Intent(app, DeviceFinderGalleryActivity.class)
                .putExtra("DeviceType", 2).putExtra("Rescan", true));

        StackGroupDlna folders = Robolectric.buildActivity(StackGroupDlna.class, DlnaNetworkFixture.next(finder))
                .setup().get();
        DlnaNetworkFixture.idle();
        // The root, parent id "0", holds one entry, the Photos folder that register wrote.
        assertEquals("[Photos]", titles(app, "0"));

        // Tapping row 0 browses into Photos and starts the grid.
        folders.handleItemClick(0);
        DlnaNetworkFixture.idle();

        Intent grid = DlnaNetworkFixture.next(folders);
        assertEquals(SingleGroupDlna.class.getName(), grid.getComponent().getClassName());
        assertEquals("Photos", grid.getStringExtra("parentobjid"));
        // After the tap, the folder's children are in the provider, sorted by title: the two
        // pictures register wrote.
        assertEquals("[beach.png, city.png]", titles(app, "Photos"));
    }

    /** Held sideways, the server's folders open under the DLNA header. */
    @Test
    @Config(qualifiers = "land")
    public void browsesTheServerInLandscape() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Activity finder = DlnaNetworkFixture.pickDevice(new Intent(app, DeviceFinderGalleryActivity.class)
                .putExtra("DeviceType", 2).putExtra("Rescan", true));

        StackGroupDlna folders = Robolectric.buildActivity(StackGroupDlna.class, DlnaNetworkFixture.next(finder))
                .setup().get();
        DlnaNetworkFixture.idle();

        // The DLNA header must be visible in the landscape layout.
        assertEquals(View.VISIBLE, folders.findViewById(R.id.stack_header_dlna).getVisibility());
        assertEquals("[Photos]", titles(app, "0"));
    }

    /**
     * Reads titles from the remote content table whose obj_parent_id equals parent, ordered by
     * obj_title. Since s starts as "[", a length above 1 means a title is already in and a
     * separator is needed; for parent "Photos" this gives "[beach.png, city.png]".
     */
    static String titles(Application app, String parent) {
        Cursor c = app.getContentResolver().query(DlnaUtil.CONTENT_URI, new String[] { "obj_title" },
                "obj_parent_id=?", new String[] { parent }, "obj_title");
        StringBuilder s = new StringBuilder("[");
        while (c.moveToNext()) s.append(s.length() > 1 ? ", " : "").append(c.getString(0));
        c.close();
        return s.append("]").toString();
    }
}
