package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
}
