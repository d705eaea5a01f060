/*
 * Builds, in Robolectric, the device state that the online gallery tests start from, and lets them
 * drain the app's asynchronous work. The constructor mounts external storage and registers
 * OnlineHost with the application. It then adds the account, inserts the provider's service row
 * and refreshes the capability cache. Last, it posts an album and a photo inside that album
 * through OnlineHost and keeps the ids that come back. feedItemOfBeach adds friend-feed rows that
 * point at that photo, and the static idle pumps the loopers and polls the thread pools until the
 * work settles. The tests that use the fixture create it before they build any activity.
 */
package com.motorola.cgallery;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.start.OnlineHost;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A device with a mounted card and a Picasa account (photos and friend feed), whose album "Trip"
 * on the network holds the photo "Beach".
 */
final class OnlineFixture {
    final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Id that OnlineHost.post returned for the album; the photo is posted with it as its parent,
     * and tests compare it with the album_id extra of intents.
     */
    final String mAlbumId;
    /**
     * Id returned for the photo; the feed rows and the tag editor's intent refer to it.
     */
    final String mPhotoId;

    OnlineFixture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        OnlineHost.register(mApp);
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.picasa"));
        ContentValues feed = new ContentValues(); // the account's friend-feed service ("social life")
        feed.put("providers_id", DeviceSetup.getProviderId(mApp.getContentResolver(), "picasa"));
        feed.put("capability", 10);
        mApp.getContentResolver().insert(DeviceSetup.Services.CONTENT_URI, feed);
        // Runs after the service row is inserted, so the capability cache is rebuilt with that row
        // present.
        ProviderCapabilityCache.getInstance(mApp).updateCapabilities(mApp);
        // The album is posted first because the photo below needs the album's id as its parent.
        mAlbumId = OnlineHost.post(mApp, Media.newBuilder().setType(Media.Type.ALBUM).setProvider("picasa")
                .setMeta(Media.Meta.newBuilder().setTitle("Trip").setDescription("Summer"))
                .addContents(Media.Content.newBuilder().setUrl("http://picasa/trip.jpg").setSize(Media.Content.Size.SMALL)));
        // Carries two image contents, a small one and a large one; the tests expect viewers to
        // receive the large one's URL.
        mPhotoId = OnlineHost.post(mApp, Media.newBuilder().setType(Media.Type.CONTENT).setProvider("picasa")
                .setParent(mAlbumId).setContentType(Media.Content.Type.IMAGE)
                .setMeta(Media.Meta.newBuilder().setTitle("Beach"))
                .addContents(Media.Content.newBuilder().setUrl("http://picasa/beach_s.jpg")
                        .setSize(Media.Content.Size.SMALL).setType(Media.Content.Type.IMAGE))
                .addContents(Media.Content.newBuilder().setUrl("http://picasa/beach.jpg")
                        .setSize(Media.Content.Size.LARGE).setType(Media.Content.Type.IMAGE)));
    }

    /** Ann's friend-feed item showing the photo Beach; returns the feed item's id and its media row's id. */
    long[] feedItemOfBeach() {
        ContentValues v = new ContentValues();
        v.put("provider", DeviceSetup.getProviderId(mApp.getContentResolver(), "picasa"));
        v.put("title", "Ann");
        v.put("num_media_items", 1);
        // The item is inserted first so that its generated id, the last path segment of the
        // returned Uri, can go into the media row.
        long item = Long.parseLong(mApp.getContentResolver().insert(ProviderShared.Items.CONTENT_URI, v)
                .getLastPathSegment());
        ContentValues m = new ContentValues();
        m.put("feed_item_id", item);
        m.put("media_type", 1);
        m.put("media_uri", "http://picasa/beach.jpg");
        // The JSON ties the media row to the posted photo and album by their ids.
        m.put("app_params", "{\"mediaid\":\"" + mPhotoId + "\",\"albumid\":\"" + mAlbumId + "\"}");
        long media = Long.parseLong(mApp.getContentResolver().insert(ProviderShared.Media.CONTENT_URI, m)
                .getLastPathSegment());
        // Clearing reuses the values object so the update sets only media_id, which links the item
        // back to its media row. The two rows refer to each other, and that needs this
        // insert-then-update order.
        v.clear();
        v.put("media_id", media);
        mApp.getContentResolver().update(ProviderShared.Items.CONTENT_URI, v, "_id=" + item, null);
        return new long[] {item, media};
    }

    /** Runs the main (5 s on) and service-call loopers and waits for the worker pools (the app's and AsyncTask's) until all are idle. */
    static void idle() {
        // Ends after three passes in a row find every pool idle, or after at most 500 passes, so a
        // pool that never settles cannot hang the test; one busy pass resets the count to zero.
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            // Each pass moves the main looper's clock forward five seconds and runs the delayed
            // messages due within that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            shadowOf(MyLooper.singleton()).idle();
            boolean busy = busy(ThreadPool.singleton()) || busy(ThreadPool.secondary())
                    || busy((ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR);
            quiet = busy ? 0 : quiet + 1;
            try {
                // Waits longer while work is running, to give the worker threads time, and only
                // briefly before the next check otherwise.
                Thread.sleep(busy ? 10 : 1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A pool counts as busy while a thread is running a task or tasks are still queued; the cast
     * throws if the executor passed in is not a ThreadPoolExecutor.
     */
    private static boolean busy(ExecutorService pool) {
        ThreadPoolExecutor p = (ThreadPoolExecutor) pool;
        return p.getActiveCount() > 0 || !p.getQueue().isEmpty();
    }
}
