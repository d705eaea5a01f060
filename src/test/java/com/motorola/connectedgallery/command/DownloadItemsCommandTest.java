/*
 * Runs the viewer's download command and checks that it copies one picture into the phone's media
 * store. A computer with two generated JPEGs is registered, and a remote viewer UI state is built
 * with every filter left undefined. Its cursor is created over the checked server list, and the
 * command is executed against a bare activity. Execution only schedules the copy, so the main
 * looper is idled before the media store is queried for titles.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.RemoteMediaViewerUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadItemsCommandTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The viewer's download button copies the picture shown into the phone's media store. */
    @Test
    public void downloadsThePictureTheViewerShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two taken times give pic0.jpg and pic1.jpg in the computer's folder, and the computer is
        // marked checked in the preferences the server list reads.
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L, 1579521600000L);
        RemoteMediaViewerUIState viewer = UIStateFactory.createRemoteMediaViewerUIState(
                MediaViewerActivity.class, 0, 0, null, MediaCursorFactory.UNDEFINED,
                MediaCursorFactory.UNDEFINED, MediaCursorFactory.UNDEFINED,
                MediaCursorFactory.UNDEFINED, null, false, new Handler(Looper.getMainLooper()));
        // The cursor must exist before the command runs. The command is given position 1, which
        // the assertions expect to be pic1, the second picture written.
        viewer.createCursor(app, MotoConnectUtils.getServerList(app), null, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // SCHEDULED means the copy has been posted but not yet done. Idling the main looper on the
        // next line runs it.
        assertEquals(CommandInterface.Result.SCHEDULED,
                new DownloadItemsCommand(1, viewer).execute(activity));
        shadowOf(Looper.getMainLooper()).idle();

        Cursor stored = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.TITLE}, null, null, null);
        // Exactly one row: only the item at the command's position is copied, not the whole
        // cursor.
        assertEquals(1, stored.getCount());
        stored.moveToFirst();
        assertEquals("pic1", stored.getString(0));
    }
}
