package com.motorola.cgallery;

import static com.motorola.start.OnlineHost.post;
import static com.motorola.start.OnlineHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.cgallery.services.CMPServices;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DrippableCall;
import com.motorola.cgallery.util.DripManager;
import com.motorola.start.OnlineHost;
import com.motorola.start.ServiceHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The service's online actions, reached through GalleryServiceReceiver as the device's broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryServiceTest {
    private Application mApp;

    /**
     * The online hosts, and the app's services run as the device runs them (one running service). The
     * service calls go through this case's application, as in the fresh process each test class gets;
     * work a former case left running uses it too.
     */
    @Before
    public void hosts() {
        mApp = RuntimeEnvironment.getApplication();
        OnlineHost.register(mApp);
        ServiceHost.register(mApp);
        ReflectionHelpers.setStaticField(CMPServices.class, "sInstance", null);
        CMPServices.singleton(mApp);
    }

    @Test
    public void accountChangeFetchesAlbumsMediaAndTagsAndAShareMapsTheAlbum() throws Exception {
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

    @Test
    public void oneTagRunAsksEachProviderForItsOwnMediasTags() throws Exception {
        List<String> mediaIds = new ArrayList<>();
        for (String provider : new String[] {"picasa", "facebook"}) {
            syncedAccount(provider);
            mediaIds.add(fetchedMedia(provider));
        }

        // one tag run over both providers' media
        mApp.sendBroadcast(new Intent("com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA"));
        assertEquals("picasa", waitFor(() -> value(CMPGallery.Gallery.Tag.CONTENT_URI, "name", "provider_media_id=?", mediaIds.get(0))));
        assertEquals("facebook", waitFor(() -> value(CMPGallery.Gallery.Tag.CONTENT_URI, "name", "provider_media_id=?", mediaIds.get(1))));
    }

    @Test
    public void aTagBatchThatAFullQueueCutsShortIsAskedForOnceTheQueueEmpties() throws Exception {
        syncedAccount("picasa");
        String first = fetchedMedia("picasa");
        String second = fetchedMedia("picasa");
        // other sync work fills the queue as soon as the tag run has marked the first media
        mApp.getContentResolver().registerContentObserver(CMPGallery.Gallery.Media.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                if ("1".equals(value(CMPGallery.Gallery.Media.CONTENT_URI, "tag_fetched", "provider_media_id=?", first))) {
                    mApp.getContentResolver().unregisterContentObserver(this);
                    for (int i = 0; DripManager.singleton().mSyncQueueManager.canQueue(DrippableCall.CallType.NORMAL); i++) {
                        DripManager.singleton().mSyncQueueManager.getSyncCallSubmitClient()
                                .getSingleAlbumMetaLive(mApp, "picasa", "-1", "gone" + i, false);
                    }
                }
            }
        });

        mApp.sendBroadcast(new Intent("com.motorola.blur.blurgallery.FETCH_TAGS_FOR_MEDIA"));
        assertEquals("picasa", waitFor(() -> value(CMPGallery.Gallery.Tag.CONTENT_URI, "name", "provider_media_id=?", second)));
        assertEquals("picasa", waitFor(() -> value(CMPGallery.Gallery.Tag.CONTENT_URI, "name", "provider_media_id=?", first)));
        waitFor(() -> !DripManager.singleton().mSyncQueueManager.hasQueuedCalls()); // the other work done before the next case
    }

    /** An account of the provider that the cache has already taken in. */
    private void syncedAccount(String provider) {
        Account account = new Account("me", "com.motorola.blur.service.bsutils." + provider);
        shadowOf(AccountManager.get(mApp)).addAccount(account);
        ContentValues v = new ContentValues();
        v.put("account_name", account.name);
        v.put("account_type", account.type);
        mApp.getContentResolver().insert(CMPGallery.Gallery.SNAccounts.CONTENT_URI, v);
    }

    /**
     * A media tagged with the provider's name on the provider's service, and in the cache as a media
     * fetch leaves it: its tags not fetched yet.
     */
    private String fetchedMedia(String provider) throws Exception {
        String albumId = post(mApp, Media.newBuilder().setType(Media.Type.ALBUM).setProvider(provider)
                .setMeta(Media.Meta.newBuilder().setTitle("Trip")));
        String mediaId = post(mApp, Media.newBuilder().setType(Media.Type.CONTENT).setProvider(provider).setParent(albumId)
                .setContentType(Media.Content.Type.IMAGE).setMeta(Media.Meta.newBuilder().setTitle("Beach"))
                .addTags(Media.Tag.newBuilder().setTag(provider).setType(Media.Tag.Type.KEYWORD)));
        ContentValues v = new ContentValues();
        v.put("provider", provider);
        v.put("provider_user_id", "-1");
        v.put("provider_album_id", albumId);
        v.put("provider_media_id", mediaId);
        v.put("media_name", "Beach");
        v.put("mime_type", "image/jpeg");
        v.put("created_time", 1);
        mApp.getContentResolver().insert(CMPGallery.Gallery.Media.CONTENT_URI, v);
        return mediaId;
    }

    /** Reads the cache. */
    private String value(Uri uri, String column, String where, String arg) {
        try (Cursor c = mApp.getContentResolver().query(uri, new String[] {column}, where, new String[] {arg}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
