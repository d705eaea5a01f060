/*
 * Covers TagList and CancelTagDlg. The first test tags two stored pictures, opens the tag list
 * with one tag preselected and flips every checkbox. It then checks that the result lists the
 * newly checked tags and the unchecked ones in separate extras. The second test checks that
 * confirming the cancel dialog clears the IS_TAG preference and the posted notification, and
 * finishes the dialog.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.motorola.motgallery.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TagListTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void theTagListChecksTheGivenTagsAndReturnsTheChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two stored pictures, so each tag below is attached to a different picture and both tags
        // appear in the list.
        ViewerPictures.put(app, mFolder.getRoot(), "beach", "dog");
        TagManager.instance().attachTagToURI(app.getContentResolver(), new TagManager.Tag("sea", "sea", null),
                ViewerPictures.uriOf(app, "beach"), false);
        TagManager.instance().attachTagToURI(app.getContentResolver(), new TagManager.Tag("sun", "sun", null),
                ViewerPictures.uriOf(app, "dog"), false);

        // Tags holds the preselected names and TagNum their count, here the single tag sea.
        TagList list = Robolectric.buildActivity(TagList.class,
                new Intent(app, TagList.class).putExtra("Tags", "sea").putExtra("TagNum", 1)).setup().get();
        ListView tags = list.findViewById(android.R.id.list);
        ArrayList<String> checked = new ArrayList<>();
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            // Builds each row straight from the adapter; child 0 of the row is the tag's name and
            // child 1 its checkbox.
            ViewGroup row = (ViewGroup) tags.getAdapter().getView(i, null, tags);
            CheckBox box = (CheckBox) row.getChildAt(1);
            // Records the name of a row that starts checked, which must happen before its box is
            // clicked.
            if (box.isChecked()) {
                checked.add(((android.widget.TextView) row.getChildAt(0)).getText().toString());
            }
            box.performClick(); // sea off, sun on
        }
        // Only sea starts checked, matching the Tags extra.
        assertEquals("[sea]", checked.toString());
        list.findViewById(R.id.savebtn).performClick();
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Each name is followed by a comma, so one tag gives sun with a trailing comma.
        assertEquals("sun,", result.getStringExtra("Tags"));
        assertEquals("sea,", result.getStringExtra("DelTags"));
    }

    @Test
    public void cancellingATagSaveClearsItsNotificationAndFlag() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalConfig.setPrefsBoolean(app, "IS_TAG", true);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification under id 2789 so that the dialog has one to cancel.
        notifications.notify(2789, new android.app.Notification.Builder(app, "tags").setContentTitle("Saving tags").build());
        CancelTagDlg dialog = Robolectric.buildActivity(CancelTagDlg.class).setup().get();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(GlobalConfig.getPrefsBoolean(app, "IS_TAG"));
        // No notification remains after OK.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(dialog.isFinishing());
    }
}
