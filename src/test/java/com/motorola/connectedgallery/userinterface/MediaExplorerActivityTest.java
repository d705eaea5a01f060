/*
 * Runs the media explorer activity in Robolectric over a computer whose folder holds generated
 * pictures. It checks the timeline, folder, nested-folder and location views, the state chooser
 * and computer chooser dialogs, and the no-network exit. It also covers multi-select download, a
 * picture's end time and the date panel. Most tests build an intent with root or name a single
 * month directly, start the activity, then call settle. settle lets work posted to the app's own
 * looper and to the main looper finish before the grid is read through its adapter with title.
 * Other test classes reuse settle, root and title.
 */
package com.motorola.connectedgallery.userinterface;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.LocalLibraryTest;
import com.motorola.connectedgallery.model.RemoteComputers;
import com.motorola.connectedgallery.presenter.RemoteMediaAdapter;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;
import com.motorola.start.GeocoderHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaExplorerActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Idles the MyLooper singleton and then the main looper, four rounds over. Work run on one
     * looper can post more work to the other, so a single pass could leave the grid's data
     * unloaded.
     */
    static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(MyLooper.singleton()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The explorer's root: timeline, folders, locations and nested folders to switch between. */
    static Intent root(Application app, UIStateType first) {
        // The four states are passed as ordinals, and their order sets the chooser's items. Item 1
        // is REMOTE_FOLDER and item 2 is REMOTE_LOCATION, which the header clicks in the tests
        // rely on. SWITCH_TO_STATE picks the view shown first.
        return new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.SWITCHABLE_MODE.ordinal())
                .putExtra("SWITCHABLE_STATES", new int[] {UIStateType.REMOTE_TIMELINE.ordinal(),
                        UIStateType.REMOTE_FOLDER.ordinal(), UIStateType.REMOTE_LOCATION.ordinal(),
                        UIStateType.REMOTE_COMBINED_AGGREGATE.ordinal()})
                .putExtra("SWITCH_TO_STATE", first.ordinal());
    }

    /**
     * Builds the activity for start, takes it through setup, then settles both loopers before
     * handing it back.
     */
    private MediaExplorerActivity open(Intent start) {
        MediaExplorerActivity explorer = Robolectric.buildActivity(MediaExplorerActivity.class, start)
                .setup().get();
        settle();
        return explorer;
    }

    /**
     * Asks the adapter for a new card view at position, not the on-screen child, so it works even
     * for rows the grid has not laid out. It returns the card's group title text.
     */
    static String title(GridView grid, int position) {
        View card = grid.getAdapter().getView(position, null, grid);
        return ((TextView) card.findViewById(R.id.group_title_text)).getText().toString();
    }

    @Test
    public void timelineGroupsByMonthFoldersShowTheComputerAndTheChooserFiltersIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(),
                new GregorianCalendar(2020, 0, 2, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 0, 20, 12, 0).getTimeInMillis(),
                new GregorianCalendar(2020, 2, 5, 12, 0).getTimeInMillis());
        ActivityController<MediaExplorerActivity> controller = Robolectric.buildActivity(
                MediaExplorerActivity.class, root(app, UIStateType.REMOTE_TIMELINE)).setup();
        settle();
        MediaExplorerActivity explorer = controller.get();
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        // The three pictures fall in two months, shown newest first: March, then January.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Mar 2020", title(grid, 0));
        assertEquals("Jan 2020", title(grid, 1));

        // The header opens the state chooser dialog, and clicking item 1 picks REMOTE_FOLDER in
        // root's order.
        explorer.findViewById(R.id.view_header).performClick();
        GridView states = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.flyer_grid_view);
        states.performItemClick(null, 1, 1);
        // The chooser starts a new intent for the explorer. Passing it through pause, newIntent
        // and resume makes this same instance switch to folders rather than starting a second
        // activity.
        controller.pause().newIntent(shadowOf(explorer).getNextStartedActivity()).resume();
        settle();
        // The grid is looked up again after the switch before it is read.
        grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        assertEquals(1, grid.getAdapter().getCount());
        // Desk is the computer name that RemoteComputers.add stores.
        assertEquals("Desk", title(grid, 0));

        // The computer chooser: unchecking the only computer empties the folders.
        explorer.findViewById(R.id.motoconnect_launch_button).performClick();
        Dialog computers = ShadowDialog.getLatestDialog();
        ListView list = (ListView) computers.findViewById(R.id.motoconnect_computerlist);
        // populateItems creates the list's rows so that row 0, the only computer, exists to be
        // clicked.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        computers.dismiss();
        settle();
        // The grid found after the switch is still the one shown, and with no computer checked it
        // has no items.
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** Nested folders: the top lists the computer; opening it lists its sub-folder and pictures. */
    @Test
    public void nestedFoldersOpenTheComputerFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty sub-folder beside the single picture pic0 that add writes.
        mFolder.newFolder("Holidays");
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L);
        MediaExplorerActivity explorer = open(root(app, UIStateType.REMOTE_COMBINED_AGGREGATE));
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        // The top level lists only the computer, not its contents.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Desk", title(grid, 0));
        grid.performItemClick(null, 0, 0);
        settle();
        // Inside the computer, the sub-folder comes before the picture.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Holidays", title(grid, 0));
        assertEquals("pic0", title(grid, 1));
    }

    /** A device with no mobile radio, off Wi-Fi: the explorer says there is no network and closes. */
    @Test
    public void aWifiOnlyDeviceOffWifiSaysNoNetworkAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Removing the mobile network info and marking Wi-Fi disconnected leaves the device with
        // no network of either kind.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L);
        MediaExplorerActivity explorer = open(root(app, UIStateType.REMOTE_FOLDER));
        // The explorer reports the missing network with this toast and is already finishing once
        // setup and settle return.
        assertEquals(app.getString(R.string.no_network_available), ShadowToast.getTextOfLatestToast());
        assertTrue(explorer.isFinishing());
    }

    /** Multi-select in a month: the two chosen pictures are downloaded to the phone. */
    @Test
    public void multiSelectDownloadsTheChosenPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three taken times give pic0, pic1 and pic2.
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L, 1578052800000L, 1578139200000L);
        // Opens straight into one month's grid and skips the root.
        MediaExplorerActivity explorer = open(new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.REMOTE_TIMELINE_GROUPED.ordinal())
                .putExtra("TIMELINE_YEAR", 2020).putExtra("TIMELINE_MONTH", 1));
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        // select_items turns on multi-select, so the item clicks below toggle selection instead of
        // opening the viewer. Positions 0 and 2 leave out the middle picture.
        explorer.onMenuItemSelected(0, new RoboMenuItem(R.id.select_items));
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        explorer.onMenuItemSelected(0, new RoboMenuItem(R.id.download_items));
        settle();
        // Ordered by title, so the rows come back in a known order: pic0, then pic2.
        Cursor stored = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns.TITLE}, null, null, MediaStore.MediaColumns.TITLE);
        assertEquals(2, stored.getCount());
        stored.moveToFirst();
        assertEquals("pic0", stored.getString(0));
        stored.moveToNext();
        assertEquals("pic2", stored.getString(0));
    }

    /** In a month's grid a picture's time span ends a second before the next picture's date taken. */
    @Test
    public void aPictureEndsASecondBeforeTheNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two pictures, so position 0 has a following picture to end against.
        RemoteComputers.add(app, mFolder.getRoot(), 1577966400000L, 1578052800000L);
        MediaExplorerActivity explorer = open(new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.REMOTE_TIMELINE_GROUPED.ordinal())
                .putExtra("TIMELINE_YEAR", 2020).putExtra("TIMELINE_MONTH", 1));
        RemoteMediaAdapter adapter = (RemoteMediaAdapter) ((GridView) explorer.findViewById(
                R.id.cg_single_group_grid)).getAdapter();
        // Position 0 ends 1000 ms before position 1's taken time.
        assertEquals(1578052800000L - 1000, adapter.getEndTimeMS(0));
    }

    /** A month's grid shows its first picture's month in the date panel, also on the 1st. */
    @Test
    public void datePanelNamesTheMonthOfAPictureTakenOnTheFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteComputers.add(app, mFolder.getRoot(), 1583064000000L); // 1 March 2020, 12:00 UTC
        MediaExplorerActivity explorer = open(new Intent(app, MediaExplorerActivity.class)
                .putExtra("INVOCATION_TYPE", UIStateType.REMOTE_TIMELINE_GROUPED.ordinal())
                .putExtra("TIMELINE_YEAR", 2020).putExtra("TIMELINE_MONTH", 3));
        TextView panel = (TextView) explorer.findViewById(R.id.date_lable);
        // The panel joins the localized month name and the year with a space.
        assertEquals(app.getString(R.string.march) + " 2020", panel.getText().toString());
    }

    /** Locations, switched to from the root the Dashboard opens, list the places the service geocoded. */
    @Test
    @Config(shadows = GeocoderHost.class)
    public void locationsListThePlacesOfTheComputersGeotaggedPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Adds two places to the geocoder shadow named in @Config. Each grid title expected below
        // is the first two arguments joined by ", ".
        GeocoderHost.addPlace("Hamburg", "Hamburg", 53.55, 10.0);
        GeocoderHost.addPlace("Rome", "Lazio", 41.9, 12.5);
        // EXIF degrees, minutes and seconds as rationals. 53°33' is 53 + 33/60 = 53.55 and 10°0'
        // is 10.0, as for Hamburg. 41°54' is 41.9 and 12°30' is 12.5, as for Rome.
        String[][] positions = {{"53/1,33/1,0/1", "10/1,0/1,0/1"}, {"41/1,54/1,0/1", "12/1,30/1,0/1"}};
        for (String[] at : positions) { // degrees, minutes, seconds north and east
            // Names come from the first two characters of the latitude, giving at53.jpg and
            // at41.jpg.
            File picture = new File(mFolder.getRoot(), "at" + at[0].substring(0, 2) + ".jpg");
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            ExifInterface exif = new ExifInterface(picture.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, at[0]);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, at[1]);
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
            // Writes the GPS tags back into the JPEG so the computer's pictures carry their
            // positions.
            exif.saveAttributes();
        }
        // Called with no taken times, so no pic files are written and the folder holds only the
        // two geotagged pictures.
        RemoteComputers.add(app, mFolder.getRoot());
        app.getSharedPreferences(GlobalConfig.PREFS_NAME, 0).edit().putBoolean("FIRST_LAUNCH", false).commit();
        // Starts from the intent the dashboard's setup button sends instead of root. The chooser's
        // item 2 is still expected to be locations.
        ActivityController<MediaExplorerActivity> controller = Robolectric.buildActivity(
                MediaExplorerActivity.class, LocalLibraryTest.fromDashboard(R.id.launch_mc_setup)).setup();
        settle();
        MediaExplorerActivity explorer = controller.get();
        explorer.findViewById(R.id.view_header).performClick();
        GridView states = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.flyer_grid_view);
        states.performItemClick(null, 2, 2);
        controller.pause().newIntent(shadowOf(explorer).getNextStartedActivity()).resume();
        GridView grid = (GridView) explorer.findViewById(R.id.cg_single_group_grid);
        // One settle does not get the list to two places, so await repeats settle until the
        // adapter exists and holds both.
        LocalLibraryTest.await(() -> {
            settle();
            return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
        });
        // The place near Hamburg is listed first.
        assertEquals("Hamburg, Hamburg", title(grid, 0));
        assertEquals("Rome, Lazio", title(grid, 1));
    }
}
