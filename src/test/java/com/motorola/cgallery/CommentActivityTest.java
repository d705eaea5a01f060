/*
 * Runs the comments screen against OnlineFixture's simulated service. A shadow makes
 * AlertDialog.getButton create the dialog first, so the positive button exists when it is clicked.
 * One test posts a comment with a rating on an album photo, then reopens the screen to find both.
 * The other seeds two feed comments a month apart and checks that they are listed newest first
 * after the first row. The comments helper opens the album screen before the comments screen so
 * the album's media is already cached.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.motgallery.R;
import com.motorola.start.ActivityGroupHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.SharedAccounts.class, CommentActivityTest.CreatedDialog.class})
public class CommentActivityTest {

    /** The device creates a managed dialog before onPrepareDialog, Robolectric's showDialog after it. */
    @Implements(AlertDialog.class)
    public static class CreatedDialog extends ShadowAlertDialog {
        @RealObject
        private AlertDialog mReal;

        @Implementation
        protected Button getButton(int which) {
            mReal.create();
            return reflector(Direct.class, mReal).getButton(which);
        }

        /**
         * A reflector interface whose getButton reaches AlertDialog's own method instead of the
         * shadowed one.
         */
        @ForType(AlertDialog.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            Button getButton(int which);
        }
    }

    /** Opens the album (so its media is cached) and then the comments of its photo. */
    static CommentActivity comments(OnlineFixture f, String userId) {
        MotoGalleryActivityGroup group = NetworkAlbumsTest.networkAlbums();
        shadowOf((GridView) group.findViewById(R.id.cg_single_group_grid)).performItemClick(0);
        Robolectric.buildActivity(SingleGroupOnline.class, shadowOf(group).getNextStartedActivity()).setup();
        OnlineFixture.idle();
        // Source 1 is the form keyed by provider, account, album and media ids. The feed test uses
        // source 2 with a content URI instead.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent()
                .putExtra("COMMENT_SOURCE", 1).putExtra("PROVIDER_ID", "picasa").putExtra("PROVIDER_ACCOUNT_ID", userId)
                .putExtra("ID", f.mAlbumId).putExtra("PROVIDER_MEDIA_ID", f.mPhotoId)).setup().get();
        OnlineFixture.idle();
        return comments;
    }

    @Test
    public void aCommentAndRatingAreSentAndShown() throws Exception {
        OnlineFixture f = new OnlineFixture();
        CommentActivity comments = comments(f, "-1");
        ExpandableListView list = comments.getExpandableListView();
        // Row 0 carries the plus button and the rating summary, and comment rows follow it.
        list.getChildAt(0).findViewById(R.id.plus).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is add_actions filled with the comment, and, rating words, with single spaces
        // around each as the screen builds it.
        assertEquals(comments.getString(R.string.add_actions, " " + comments.getString(R.string.comment) + " "
                + comments.getString(R.string.and) + " " + comments.getString(R.string.rating)),
                shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.add_comment_edit_text)).setText("Nice");
        ((RatingBar) dialog.findViewById(R.id.small_ratingbar)).setRating(4);
        // The click works only because the CreatedDialog shadow has created the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OnlineFixture.idle();
        // Reopening rebuilds the screen from the service, which shows the comment was sent and not
        // only drawn locally.
        comments = comments(f, "-1");
        list = comments.getExpandableListView();
        // Two rows: the summary row and the one new comment.
        assertEquals(2, list.getCount());
        assertEquals("Nice", ((TextView) list.getChildAt(1).findViewById(R.id.comment_list_child_comment_text))
                .getText().toString());
        assertEquals(4f, ((RatingBar) list.getChildAt(0).findViewById(R.id.ratingbar_summary)).getRating(), 0);
    }

    /** The comments of a friend's photo, a month apart, are listed newest first. */
    @Test
    public void aFeedPhotosCommentsAreListedNewestFirst() throws Exception {
        OnlineFixture f = new OnlineFixture();
        long[] feed = f.feedItemOfBeach();
        long item = feed[0];
        long media = feed[1];
        long now = System.currentTimeMillis();
        // The timestamps are 30 days apart. 30*24*3600*1000 is 2,592,000,000 ms, above the int
        // maximum, so the long suffix keeps the product from overflowing.
        String[][] said = {{"Older", String.valueOf(now - 30L * 24 * 3600 * 1000)}, {"Newer", String.valueOf(now)}};
        for (String[] comment : said) {
            ContentValues c = new ContentValues();
            c.put("media_id", media);
            c.put("name", "Bob");
            c.put("content", comment[0]);
            c.put("timestamp", Long.parseLong(comment[1]));
            // The comment text doubles as its external id, which keeps the two rows distinct.
            c.put("ext_comment_id", comment[0]);
            f.mApp.getContentResolver().insert(Uri.parse("content://" + ProviderShared.AUTHORITY + "/comments"), c);
        }

        // Source 2 takes the feed item as a content URI instead of provider extras.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent()
                .putExtra("COMMENT_SOURCE", 2).setData(ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, item)))
                .setup().get();
        OnlineFixture.idle();
        ExpandableListView list = comments.getExpandableListView();
        // Three rows: the first row, then Newer at 1 ahead of Older at 2.
        assertEquals(3, list.getCount());
        assertEquals("Newer", ((TextView) list.getChildAt(1).findViewById(R.id.comment_list_child_comment_text))
                .getText().toString());
        assertEquals("Older", ((TextView) list.getChildAt(2).findViewById(R.id.comment_list_child_comment_text))
                .getText().toString());
    }
}
