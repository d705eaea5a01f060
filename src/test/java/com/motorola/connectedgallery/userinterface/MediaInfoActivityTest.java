/*
 * Follows the viewer's More menu to the picture info screen. A viewer is opened on position 0 of a
 * computer holding one 16x12 JPEG, then the More dialog is built directly and its first item is
 * clicked. The activity that click started is built from its intent and checked for the
 * picture-info title and the picture's resolution.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaInfoActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The viewer's More, then picture info, shows the info of the picture viewed. */
    @Test
    public void infoShowsThePictureViewed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L);
        // The viewer opens on position 0, the only picture.
        Intent view = new Intent(app, MediaViewerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.REMOTE_MEDIA_VIEWER.ordinal())
                .putExtra("POSITION", 0);
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, view)
                .setup().get();
        // Lets the viewer load its cursor before the dialog reads the current item.
        MediaExplorerActivityTest.settle();
        // Robolectric's showDialog(int) skips onCreateDialog(int, Bundle): build the More dialog
        // the button would show.
        viewer.onCreateDialog(1, null).show();
        // Item 0 of the More dialog is picture info, and clicking it starts the info activity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        // Built from the viewer's started intent, so the info screen receives only what the viewer
        // put into it.
        MediaInfoActivity info = Robolectric.buildActivity(MediaInfoActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        MediaExplorerActivityTest.settle();
        assertEquals(app.getString(R.string.picture_info), info.getTitle().toString());
        // Every JPEG that RemoteComputers.pictures writes is 16 wide and 12 high, shown width
        // first.
        assertEquals("16x12", ((TextView) info.findViewById(R.id.resolution)).getText().toString());
    }
}
