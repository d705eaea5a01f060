/*
 * One test: Sociallaunch, opened on the Uri of a friend-feed item from the fixture, starts
 * BrowseImages on the photo's large URL with the photo's provider id, and then finishes.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;

import com.motorola.blur.friendfeed.shared.ProviderShared;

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
        // Index 0 of the returned pair is the feed item id; this test does not need the media row
        // id.
        long item = f.feedItemOfBeach()[0];

        ActivityController<Sociallaunch> c = Robolectric.buildActivity(Sociallaunch.class,
                new Intent().setData(ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, item))).setup();
        // The fetch runs on the worker pools, so the viewer intent appears only after idling.
        OnlineFixture.idle();
        Intent viewer = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(BrowseImages.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://picasa/beach.jpg", viewer.getDataString());
        assertEquals(f.mPhotoId, viewer.getStringExtra("PROVIDER_MEDIA_ID"));
        // Sociallaunch hands over to the viewer and then closes itself.
        assertTrue(c.get().isFinishing());
    }
}
