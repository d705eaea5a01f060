/*
 * Drives the ShowDetail activity under Robolectric on pictures named through ViewerPictures.put in
 * a temporary folder. The first test writes an XMP subject and description into city.jpg before
 * the activity is built, then reads the name, tags and caption views. The second test saves a
 * caption through the edit dialog and reads it back by querying the picture's Uri. Each test
 * builds its activity from an ACTION_VIEW intent carrying that Uri, so the activity reads which
 * picture to show from the intent data.
 */
package com.motorola.motgallery;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.motorola.android.xmp.XMPFile;
import com.motorola.android.xmp.XMPFileFactory;
import com.motorola.android.xmp.XMPMeta;
import com.motorola.android.xmp.XMPMetaFactory;
import com.motorola.android.xmp.options.FileCloseOptions;
import com.motorola.android.xmp.options.FileOpenOptions;
import com.motorola.android.xmp.options.PropertyOptions;
import com.motorola.android.xmp.options.SerializeOptions;
import com.motorola.cgallery.ViewerPictures;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowDetailTest {
    /**
     * The Dublin Core namespace holding the subject (tags) and description (caption) properties
     * that the first test writes.
     */
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    /**
     * Each test gets a fresh folder that is deleted afterwards, so pictures from one test never
     * reach the other.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** The details of the picture of its Uri: its name, and its tags and caption from the file's XMP. */
    @Test
    public void showsThePictureDetailsWithItsXmp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = mTmp.newFolder("pics");
        ViewerPictures.put(app, folder, "beach", "city");
        FileOpenOptions update = new FileOpenOptions();
        update.setOption(2, true);
        XMPFile xmp = XMPFileFactory.create();
        xmp.open(new File(folder, "city.jpg").getPath(), 0x20202020, update);
        XMPMeta meta = XMPMetaFactory.create();
        // Appending to an ordered array creates dc:subject as an rdf:Seq holding the single item
        // night, which is the whole text expected in the tags view.
        meta.appendArrayItem(DC, "subject", new PropertyOptions().setArrayOrdered(true), "night", new PropertyOptions());
        // The description is written as language-alternative text with a generic en and a specific
        // en-us language.
        meta.setLocalizedText(DC, "description", "en", "en-us", "Lights");
        xmp.putXMP(XMPMetaFactory.serializeToBuffer(meta, new SerializeOptions()));
        // The packet is put and the file closed before the activity is built, because setup() runs
        // the activity's create and resume, which read the file.
        xmp.close(new FileCloseOptions());

        Uri city = ViewerPictures.uriOf(app, "city");
        // setup() takes the activity through create, start and resume, so the views are filled
        // when get() returns.
        ShowDetail detail = Robolectric.buildActivity(ShowDetail.class,
                new Intent(Intent.ACTION_VIEW, city).setClass(app, ShowDetail.class)).setup().get();

        // The title shows the file name with its extension, while the Uri was looked up by the
        // bare name city.
        assertEquals("city.jpg", text(detail, R.id.details_image_title));
        // trim() lets the views carry surrounding whitespace or line breaks without failing the
        // match.
        assertEquals("night", text(detail, R.id.details_info_title).trim());
        assertEquals("Lights", text(detail, R.id.details_info_caption).trim());
    }

    /** A caption saved from the edit dialog is kept in the media store, not only in the file. */
    @Test
    public void savedCaptionReachesTheMediaStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ViewerPictures.put(app, mTmp.newFolder("pics"), "beach");
        Uri beach = ViewerPictures.uriOf(app, "beach");
        ShowDetail detail = Robolectric.buildActivity(ShowDetail.class,
                new Intent(Intent.ACTION_VIEW, beach).setClass(app, ShowDetail.class)).setup().get();

        // Clicking the tags view opens the caption editor, which is then taken as the most recent
        // dialog shown.
        detail.findViewById(R.id.details_info_title).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.new_album_caption_edit_box)).setText("Harbour");
        edit.findViewById(R.id.new_album_button_save).performClick();

        // Querying by the picture's own Uri reads its single row; moveToFirst is needed because a
        // cursor starts before the first row.
        Cursor c = app.getContentResolver().query(beach, new String[] {"description"}, null, null, null);
        c.moveToFirst();
        assertEquals("Harbour", c.getString(0));
        c.close();
    }

    /**
     * Reads a view's text by id; the view must be a TextView or the cast throws.
     */
    private static String text(ShowDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
