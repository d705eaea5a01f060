package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.motorola.cgallery.util.BGUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceFinderGalleryActivityTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** The media-server button's search: the server found is picked and its folders open. */
    @Test
    public void findsTheServerAndOpensItsFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DlnaNetworkFixture.register(app, mTmp.newFolder("server"));
        Intent search = new Intent(app, DeviceFinderGalleryActivity.class).putExtra("DeviceType", 2)
                .putExtra("Rescan", true);

        Activity finder = DlnaNetworkFixture.pickDevice(search);

        Intent browse = DlnaNetworkFixture.next(finder);
        assertEquals(StackGroupDlna.class.getName(), browse.getComponent().getClassName());
        assertEquals("Demo server", browse.getStringExtra("ServerName"));
        assertEquals("0", browse.getStringExtra("parentobjid"));
    }

    /** Copy to media server from a local picture's menu: the server picked gets the picture in its folder. */
    @Test
    public void uploadsALocalPictureIntoTheServerFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File local = mTmp.newFolder("local");
        DlnaNetworkFixture.picture(new File(local, "garden.png"));
        File server = DlnaNetworkFixture.register(app, mTmp.newFolder("server"), local);
        Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();

        BGUtils.uploadDlna(grid, new ArrayList<String>(Arrays.asList("garden")), id, "image/png", null, null,
                false, false);
        DlnaNetworkFixture.pickDevice(DlnaNetworkFixture.next(grid));

        assertTrue(new File(server, "garden.png").isFile());
    }
}
