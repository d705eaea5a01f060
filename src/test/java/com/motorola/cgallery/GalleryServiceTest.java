package com.motorola.cgallery;

import static com.motorola.start.OnlineHost.post;
import static com.motorola.start.OnlineHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.start.OnlineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The service's online actions, reached through GalleryServiceReceiver as the device's broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryServiceTest {
    private Application mApp;
    /** The services started, held as the device holds a running service. */
    private final List<GalleryService> mServices = new ArrayList<>();

    @Test
    public void accountChangeFetchesAlbumsMediaAndTagsAndAShareMapsTheAlbum() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        OnlineHost.register(mApp);
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.picasa"));
        String albumId = post(mApp, Media.newBuilder().setType(Media.Type.ALBUM).setProvider("picasa")
                .setMeta(Media.Meta.newBuilder().setTitle("Trip")));
        String mediaId = post(mApp, Media.newBuilder().setType(Media.Type.CONTENT).setProvider("picasa").setParent(albumId)
                .setContentType(Media.Content.Type.IMAGE).setMeta(Media.Meta.newBuilder().setTitle("Beach"))
                .addTags(Media.Tag.newBuilder().setId("t1").setTag("sea").setType(Media.Tag.Type.KEYWORD)));

        // a new account: the service records it, fetches its albums, then their media, then the media's tags
        mApp.sendBroadcast(new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED"));
        assertEquals("me", waitFor(() -> value(CMPGallery.Gallery.SNAccounts.CONTENT_URI, "account_name",
                "account_type=?", "com.motorola.blur.service.bsutils.picasa")));
        assertEquals("sea", waitFor(() -> value(CMPGallery.Gallery.Tag.CONTENT_URI, "name", "provider_media_id=?", mediaId)));
        assertEquals("1", value(CMPGallery.Gallery.Album.CONTENT_URI, "media_fetched", "provider_album_id=?", albumId));

        // the share app reports an album it created for a local one: the cache maps them
        Intent created = new Intent("com.motorola.blur.socialshare.ALBUM_CREATED");
        created.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_KEY", new ArrayList<>(Arrays.asList("picasa")));
        created.putStringArrayListExtra("com.motorola.blur.socialshare.PROVIDER_ALBUM_ID_KEY", new ArrayList<>(Arrays.asList("77")));
        created.putStringArrayListExtra("com.motorola.blur.socialshare.SERVICE_ID_KEY", new ArrayList<>(Arrays.asList("b77")));
        created.putExtra("com.motorola.blur.socialshare.TITLE_KEY", "Party");
        created.putExtra("com.motorola.blur.socialshare.DEVICE_ALBUM_KEY", "5");
        mApp.sendBroadcast(created);
        assertEquals("5", waitFor(() -> value(CMPGallery.Gallery.Album.CONTENT_URI, "local_album_id", "provider_album_id=?", "77")));
    }

    /** Starts the services the receiver asked for, then reads the cache. */
    private String value(Uri uri, String column, String where, String arg) {
        for (Intent started; (started = shadowOf(mApp).getNextStartedService()) != null; ) {
            mServices.add(Robolectric.buildService(GalleryService.class, started).create().startCommand(0, 1).get());
        }
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] {column}, where, new String[] {arg}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
