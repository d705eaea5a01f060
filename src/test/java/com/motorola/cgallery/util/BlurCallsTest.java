/*
 * Sends one scripted sequence of online calls through the user queue's submit client, answered by
 * the web service registered through OnlineHost, and checks what reaches the GalleryProvider
 * tables: an album upload, a media fetch, comment, rating and tag uploads, a metadata update, and
 * an error reply. Each outcome is read back either as a cached row through value or as a status
 * broadcast collected by the receiver that setUp registers. setUp must run first, since it sets
 * mApp, registers the host and adds the picasa account. waitFor polls until a result appears, so
 * each asynchronous write is in place before the next step depends on it.
 */
package com.motorola.cgallery.util;

import static org.junit.Assert.assertEquals;
import static com.motorola.start.OnlineHost.post;
import static com.motorola.start.OnlineHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.start.OnlineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The online calls as the screens queue them, through the web service stand-in into GalleryProvider. */
@RunWith(RobolectricTestRunner.class)
public class BlurCallsTest {
    private Application mApp;
    /**
     * Holds every album and photo update broadcast received; it is never cleared, so has() can
     * match any earlier broadcast.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();

    @Test
    public void fetchesAndUploadsGoThroughTheServiceIntoTheCache() throws Exception {
        // Called at the start of the test body rather than through a @Before method.
        setUp();
        BlurCallSubmitClient client = DripManager.singleton().getQueueManager(DripManager.QueueType.USER)
                .getBlurCallSubmitClient();
        CMPGallery.Gallery.MediaMetaHolder meta = new CMPGallery.Gallery.MediaMetaHolder();
        meta.title = "Trip";
        meta.description = "";
        meta.author = "me";

        // a new album goes up and is cached with the service's id
        client.uploadAlbum(mApp, "picasa", "Trip", "Summer", null, "sd", "7", meta);
        // The id the service gave the album is read from the cached row titled Trip and used as
        // the parent of later media.
        String albumId = waitFor(() -> value(CMPGallery.Gallery.Album.CONTENT_URI, "provider_album_id", "title=?", "Trip"));

        // a picture the share app put into it comes back with the album's media
        String mediaId = post(mApp, Media.newBuilder().setType(Media.Type.CONTENT).setProvider("picasa").setParent(albumId)
                .setContentType(Media.Content.Type.IMAGE).setMeta(Media.Meta.newBuilder().setTitle("Beach"))
                .addContents(Media.Content.newBuilder().setUrl("http://h/b.jpg").setSize(Media.Content.Size.SMALL)));
        client.getAlbumsLive(mApp, "picasa", null, true);
        // The album fetch must report SUCCESS before the album's media is fetched.
        waitFor(() -> has("com.motorola.blur.myalbums.UPDATE_ALBUMS", "SUCCESS"));
        client.getAlbumMediaLive(mApp, "picasa", null, albumId, true, false, true);
        assertEquals(albumId, waitFor(() -> value(CMPGallery.Gallery.Media.CONTENT_URI, "provider_album_id",
                "provider_media_id=?", mediaId)));

        // a comment, a rating and a tag go up and come back with the media's own fetches
        client.uploadMediaComment(mApp, "picasa", null, mediaId, "UNKNOWN", null, "Nice", albumId);
        // The rating goes up as 4 and is expected back in the cache as the text "4.0".
        client.uploadMediaRating(mApp, "picasa", null, mediaId, "UNKNOWN", null, "rating", 4);
        CMPGallery.Gallery.TagHolder tag = new CMPGallery.Gallery.TagHolder();
        tag.tagName = "sea";
        tag.type = "keyword";
        client.uploadMediaTag(mApp, "picasa", null, mediaId, "sd", null, tag, albumId);
        assertEquals("Nice", waitFor(() -> value(CMPGallery.Gallery.Comment.CONTENT_URI, "comment_text",
                "provider_media_id=?", mediaId)));
        assertEquals("4.0", waitFor(() -> value(CMPGallery.Gallery.Rating.CONTENT_URI, "rating_text",
                "provider_media_id=?", mediaId)));
        // Tags are fetched explicitly before the tag row is checked.
        client.getMediaTagsLive(mApp, "picasa", null, mediaId, true, albumId, true);
        assertEquals("sea", waitFor(() -> value(CMPGallery.Gallery.Tag.CONTENT_URI, "name", "provider_media_id=?", mediaId)));

        // new metadata goes up and the cached media is refreshed from the service
        meta.title = "Sunset";
        client.uploadMediaMetadata(mApp, "picasa", null, albumId, mediaId, "sd", "/sdcard/b.jpg", meta);
        // Only waits for the refreshed row; the returned id is not used.
        waitFor(() -> value(CMPGallery.Gallery.Media.CONTENT_URI, "_id", "title=?", "Sunset"));

        // the service answers an unknown album with an error status: the screen hears it, the cache is unchanged
        client.getAlbumMediaLive(mApp, "picasa", null, "404", true, false, true);
        waitFor(() -> has("com.motorola.blur.myalbums.UPDATE_PHOTOS", "SERVER_ERROR"));
        // value returns null when no row matches, which confirms nothing was cached for that
        // album.
        assertEquals(null, value(CMPGallery.Gallery.Media.CONTENT_URI, "_id", "provider_album_id=?", "404"));
    }

    private void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        OnlineHost.register(mApp);
        // The account type is the service prefix followed by the provider name used in the calls.
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.picasa"));
        IntentFilter filter = new IntentFilter("com.motorola.blur.myalbums.UPDATE_ALBUMS");
        filter.addAction("com.motorola.blur.myalbums.UPDATE_PHOTOS");
        mApp.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        }, filter, Context.RECEIVER_EXPORTED);
    }

    private boolean has(String action, String status) {
        for (Intent i : mBroadcasts) {
            // A broadcast counts only when both its action and its status extra match.
            if (action.equals(i.getAction()) && status.equals(i.getStringExtra("com.motorola.cgallery.myalbums.request.status"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the column of the first matching row, or null when the cursor is null or empty.
     */
    private String value(Uri uri, String column, String where, String arg) {
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] {column}, where, new String[] {arg}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
