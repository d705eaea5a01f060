package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.provider.DeviceSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SociallaunchTest {

    @Test
    public void aFriendsPhotoFetchedFromTheNetworkOpensInTheViewer() throws Exception {
        OnlineFixture f = new OnlineFixture();
        // the card has room (1 GB free): below 80 MB the launch stops at the storage warning
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        ContentValues v = new ContentValues();
        v.put("provider", DeviceSetup.getProviderId(f.mApp.getContentResolver(), "picasa"));
        v.put("title", "Ann");
        v.put("num_media_items", 1);
        long item = Long.parseLong(f.mApp.getContentResolver().insert(ProviderShared.Items.CONTENT_URI, v)
                .getLastPathSegment());
        ContentValues m = new ContentValues();
        m.put("feed_item_id", item);
        m.put("media_type", 1);
        m.put("media_uri", "http://picasa/beach.jpg");
        m.put("app_params", "{\"mediaid\":\"" + f.mPhotoId + "\",\"albumid\":\"" + f.mAlbumId + "\"}");
        v.clear();
        v.put("media_id", Long.parseLong(f.mApp.getContentResolver().insert(ProviderShared.Media.CONTENT_URI, m)
                .getLastPathSegment()));
        f.mApp.getContentResolver().update(ProviderShared.Items.CONTENT_URI, v, "_id=" + item, null);

        ActivityController<Sociallaunch> c = Robolectric.buildActivity(Sociallaunch.class,
                new Intent().setData(ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, item))).setup();
        OnlineFixture.idle();
        Intent viewer = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BrowseImages.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://picasa/beach.jpg", viewer.getDataString());
        assertEquals(f.mPhotoId, viewer.getStringExtra("PROVIDER_MEDIA_ID"));
        assertTrue(c.get().isFinishing());
    }
}
