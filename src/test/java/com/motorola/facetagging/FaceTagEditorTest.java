/*
 * Checks face tagging end to end in the picture viewer. Both tests share tagPicnic. It puts a
 * picture in a temporary folder, opens it in the viewer through an image-group intent and waits
 * for the full picture to decode. It then starts tagging from the menu, saves the keyword through
 * the tag dialog and reads the face tags back from the file's XMP. Each test runs the whole flow
 * afresh: one checks the name, the other the tag's position.
 */
package com.motorola.facetagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.motorola.cgallery.BrowseImages;
import com.motorola.cgallery.ViewerPictures;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.XMPIOHelper;
import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;

/**
 * Native graphics mode makes bitmap decoding and drawing real, which the wait for the decoded
 * picture and the frame's position depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTagEditorTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** From the viewer's menu: a keyword put on the face lands in the picture file's XMP. */
    @Test
    public void keywordTagLandsInTheFilesXmp() throws Exception {
        ArrayList<XMPIOHelper.FaceTag> tags = tagPicnic();
        assertEquals(1, tags.size());
        assertEquals("Picnic", tags.get(0).tagName);
    }

    /** The frame starts at the middle of the shown picture; the tag's location is that centre, in percent. */
    @Test
    public void keywordTagIsLocatedAtTheFramesCentre() throws Exception {
        XMPIOHelper.FaceTag tag = tagPicnic().get(0);
        // 50 percent on both axes is the middle of the picture, where the frame starts.
        assertEquals(50, tag.locationX);
        assertEquals(50, tag.locationY);
    }

    /** Opens a picture in the viewer, starts face tagging from its menu and saves the keyword "Picnic"; the file's face tags. */
    private ArrayList<XMPIOHelper.FaceTag> tagPicnic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = mTmp.newFolder("pics");
        ViewerPictures.put(app, folder, "party");
        Uri uri = ViewerPictures.uriOf(app, "party");
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = 3;
        spec.contentLocation = 1;
        spec.mimeTypeInclusion = 1;
        spec.position = -1;
        BrowseImages viewer = Robolectric.buildActivity(BrowseImages.class,
                spec.toIntent(Intent.ACTION_VIEW, uri).setClass(app, BrowseImages.class)).setup().get();
        // The current pane's tag holds the holder for the picture on screen. Its image view's tag
        // stays null until the full picture is set.
        BrowseImages.Holder pane = (BrowseImages.Holder) viewer.threePaneScrollView.getCurrentPane().getTag();
        // Up to 100 rounds of 50 ms, about 5 seconds of real time. Each round lets the background
        // decode progress, then runs the main-thread work it posted. The assertion after the loop
        // fails the test if the picture never arrives.
        for (int i = 0; i < 100 && pane.iv.getTag() == null; i++) { // the full picture decodes off the UI thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(pane.iv.getTag());

        // The menu handler is called directly with an item whose id is the string resource id,
        // without opening the menu.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.string.start_face_tagging));
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> tagBar = null;
        // The tag bar is found among the views added through the window manager rather than in the
        // activity's own layout, so the shadow's list of those views is searched.
        ShadowWindowManagerImpl windows = Shadow.extract(viewer.getSystemService(Context.WINDOW_SERVICE));
        // The last matching window wins. If none matches, tagBar stays null and the click below
        // throws.
        for (View v : windows.getViews()) {
            if (v.findViewById(R.id.tag_bar_gallery) != null) {
                tagBar = (AdapterView<?>) v.findViewById(R.id.tag_bar_gallery);
            }
        }
        tagBar.performItemClick(null, 0, 0); // entry 0: a keyword
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_tag_edit_box)).setText("Picnic");
        dialog.findViewById(R.id.new_album_button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<XMPIOHelper.FaceTag> tags = new ArrayList<XMPIOHelper.FaceTag>();
        // readFaceTag fills the list that is passed in, which is returned as is, even if empty.
        XMPIOHelper.readFaceTag(app, new File(folder, "party.jpg").getAbsolutePath(), tags);
        return tags;
    }
}
