/*
 * Seeds the friend feed with two happenings, each with one picture: Ann's at pub_date 2000 and
 * Bob's at 1000. The tests check where they show up: as cards on the dashboard, in the home-screen
 * widget, and after a sync broadcast that adds a newer one. Clicks on cards and on the widget are
 * followed through the intents they start, down to the item id or POSITION extra they carry.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.cgallery.widget.CMPGalleryWidgetProvider;
import com.motorola.motgallery.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class DashboardFeedTest {
    private OnlineFixture mF;
    private long mAnnsItem;
    private long mBobsItem;

    /**
     * Inserts a feed item for the friend with its label and time, then one image row pointing at
     * it. It then writes that media row's id back onto the item, so item and media refer to each
     * other. It returns the item's id, parsed from the last segment of the inserted URI.
     */
    private long happening(String friend, String what, long when) {
        ContentValues v = new ContentValues();
        v.put("provider", DeviceSetup.getProviderId(mF.mApp.getContentResolver(), "picasa"));
        v.put("title", friend);
        v.put("label", what);
        v.put("pub_date", when);
        v.put("num_media_items", 1);
        v.put("group_id", 2);
        long item = Long.parseLong(mF.mApp.getContentResolver().insert(ProviderShared.Items.CONTENT_URI, v)
                .getLastPathSegment());
        ContentValues m = new ContentValues();
        m.put("feed_item_id", item);
        m.put("media_type", 1);
        m.put("mime_type", "image/jpeg");
        m.put("media_uri", "http://picasa/beach.jpg");
        // v is reused for the update, so it is cleared first. Otherwise the update would also
        // rewrite the item's title, label and date.
        v.clear();
        v.put("media_id", Long.parseLong(mF.mApp.getContentResolver().insert(ProviderShared.Media.CONTENT_URI, m)
                .getLastPathSegment()));
        mF.mApp.getContentResolver().update(ProviderShared.Items.CONTENT_URI, v, "_id=" + item, null);
        return item;
    }

    @Before
    public void setUp() throws Exception {
        mF = new OnlineFixture();
        mAnnsItem = happening("Ann", "uploaded a photo", 2000);
        mBobsItem = happening("Bob", "added an album", 1000);
    }

    @Test
    public void feedCardsShowTheHappeningsAndOpenThem() {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Cards sit in the first child of the stack view. They are ordered by pub_date, newest
        // first: Ann's 2000 at index 0 and Bob's 1000 at index 1.
        ViewGroup cards = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.cg_stackview_3d)).getChildAt(0);
        assertEquals(2, cards.getChildCount());
        assertEquals("Ann", ((TextView) cards.getChildAt(0).findViewById(R.id.friend_name)).getText().toString());
        assertEquals("added an album",
                ((TextView) cards.getChildAt(1).findViewById(R.id.friendfeed_happening)).getText().toString());
        // Clicking Bob's card starts Sociallaunch with his item's id as the last segment of the
        // data URI.
        cards.getChildAt(1).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Sociallaunch.class.getName(), open.getComponent().getClassName());
        assertEquals(mBobsItem, Long.parseLong(open.getData().getLastPathSegment()));
    }

    /** A feed sync brings a new unread happening: the sync's broadcast redraws the widget with it. */
    @Test
    public void aFeedSyncRedrawsTheWidgetWithTheNewHappening() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mF.mApp));
        // Binds a widget of the gallery provider with the empty 4x2 layout; the broadcasts below
        // make the provider redraw it.
        int id = widgets.createWidget(CMPGalleryWidgetProvider.class, R.layout.widget_empty_4x2);
        mF.mApp.sendBroadcast(new Intent(Dashboard.ACTION_DASHBOARD_VIEWED)); // drawn with Ann's item
        OnlineFixture.idle();
        long carlsItem = happening("Carl", "uploaded a photo", 3000);
        // Carl's 3000 is now the newest, and the sync-completed broadcast is what makes the widget
        // show his item instead of Ann's.
        mF.mApp.sendBroadcast(new Intent("com.motorola.blur.service.blur.Actions.SYNC_HANDLER_COMPLETED"));
        OnlineFixture.idle();
        widgets.getViewFor(id).findViewById(R.id.widget_root).performClick();
        // The widget's click carries the shown item's id in POSITION. The default of -1 would mean
        // the extra is missing.
        assertEquals(carlsItem, shadowOf(mF.mApp).getNextStartedActivity().getLongExtra("POSITION", -1));
    }

    @Test
    public void theWidgetOpensTheDashboardAtItsItem() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mF.mApp));
        int id = widgets.createWidget(CMPGalleryWidgetProvider.class, R.layout.widget_empty_4x2);
        mF.mApp.sendBroadcast(new Intent(Dashboard.ACTION_DASHBOARD_VIEWED));
        OnlineFixture.idle();
        View widget = widgets.getViewFor(id);
        assertNotNull(widget.findViewById(R.id.widget_photo)); // the feed picture's card, not the empty one
        widget.findViewById(R.id.widget_root).performClick();
        Intent open = shadowOf(mF.mApp).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), open.getComponent().getClassName());
        // Ann's item is the newest, so the widget shows and opens hers.
        assertEquals(mAnnsItem, open.getLongExtra("POSITION", -1));
        // Reopening the dashboard with Bob's id as POSITION must bring his card, at index 1, to
        // the front.
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, open.putExtra("POSITION", mBobsItem))
                .setup().get();
        assertEquals(1, ((MotoFlowView) dashboard.findViewById(R.id.cg_stackview_3d)).getMainItemIndex());
    }
}
