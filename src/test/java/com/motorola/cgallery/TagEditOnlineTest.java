/*
 * One test: TagEditOnline, opened on the fixture's photo, adds the tag typed into its field, and
 * its done button saves it. The test then polls the cached tag query until the new tag comes back
 * from the network, and checks that the editor has finished.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;
import com.motorola.start.OnlineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tag added to an online photo is saved to the network and reaches the gallery's tags. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.SharedAccounts.class})
public class TagEditOnlineTest {

    @Test
    public void anAddedTagIsSavedToTheNetwork() throws Exception {
        OnlineFixture f = new OnlineFixture();
        Intent intent = new Intent().putExtra("MEDIAID", f.mPhotoId).putExtra("PROVIDER", "picasa")
                .putExtra("PROVIDERUSERID", "-1").putExtra("PROVIDERALBUMID", f.mAlbumId);
        TagEditOnline edit = Robolectric.buildActivity(TagEditOnline.class, intent).setup().get();
        // Drains the editor's start-up work before the tag is typed.
        OnlineFixture.idle();
        ((AutoCompleteTextView) edit.findViewById(R.id.addtxt)).setText("sea");
        edit.findViewById(R.id.addbtn).performClick();
        ((ViewGroup) edit.findViewById(R.id.edit_tags_done)).getChildAt(0).performClick();
        // The lambda returns the cursor once it has a first row, and null while no tag row is
        // there yet.
        Cursor c = OnlineHost.waitFor(() -> { // the network's answer reaches the gallery's tags
            // Same provider, user id and photo id as the editor's intent, so the query reads this
            // photo's tags.
            Cursor tags = ProviderUtils.getMediaTagsCached(edit.getContentResolver(), "picasa", "-1", f.mPhotoId,
                    "UNKNOWN", null, new String[] {"name"});
            return tags.moveToFirst() ? tags : null;
        });
        assertTrue(edit.isFinishing());
        // Column 0 is name, the only column asked for.
        assertEquals("sea", c.getString(0));
    }
}
