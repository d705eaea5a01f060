/*
 * These tests check the friends list built from contacts linked to online accounts. setUp
 * registers the online host and gives "me" a Picasa account and a Facebook account. It then adds
 * Ann, linked on both networks, and Bob, linked on none. One test expects Ann alone in the list
 * and checks the intent her click starts. The other posts seven albums for her and checks that the
 * helper reports no count until both networks have answered.
 */
package com.motorola.cgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.ListView;

import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.start.ContactsStandIn;
import com.motorola.start.OnlineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {
    private static final String PICASA = "com.motorola.blur.service.bsutils.picasa";
    private static final String FACEBOOK = "com.motorola.blur.service.bsutils.facebook";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        OnlineHost.register(mApp);
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me", PICASA));
        shadowOf(AccountManager.get(mApp)).addAccount(new Account("me", FACEBOOK));
        ContactsStandIn contacts = ContactsStandIn.register();
        // The last entry of each array, ann-p or ann-f, is the id that later comes back in the
        // intent's USER_PROVIDER_ACCOUNT_ID extra.
        contacts.addContact("Ann", new String[] {"me", PICASA, "ann-p"}, new String[] {"me", FACEBOOK, "ann-f"});
        contacts.addContact("Bob");
    }

    @Test
    public void aFriendOpensTheirOnlineAlbums() {
        MyFriends activity = Robolectric.buildActivity(MyFriends.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // The list has only one row, so Bob, who has no linked network entries, is not listed.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StackGroupOnline.class.getName(), next.getComponent().getClassName());
        assertEquals(26, next.getIntExtra("STACK_GROUP_TYPE", 0));
        assertEquals("Ann", next.getStringExtra("TITLE"));
        String[] pairs = next.getStringArrayExtra("USER_PROVIDER_ACCOUNT_ID");
        // Sorting keeps the check independent of network order, and the extra holds provider names
        // alongside Ann's two ids.
        java.util.Arrays.sort(pairs);
        assertArrayEquals(new String[] {"ann-f", "ann-p", "facebook", "picasa"}, pairs);
    }

    @Test
    public void aFriendsAlbumCountIsKnownOnceEveryNetworkAnswered() throws Exception {
        for (int i = 0; i < 7; i++) { // Ann's albums: 3 on Picasa, 4 on Facebook
            OnlineHost.post(mApp, Media.newBuilder().setType(Media.Type.ALBUM).setProvider(i < 3 ? "picasa" : "facebook")
                    .setUserId(i < 3 ? "ann-p" : "ann-f").setMeta(Media.Meta.newBuilder().setTitle("Album " + i)));
        }
        // The helper's cursor is created before any album count is asked for position 0.
        final MyFriendsCursorHelper helper = new MyFriendsCursorHelper(mApp, null);
        helper.createCursor(0, 0);
        final List<Integer> countOnFirstAnswer = new ArrayList<>();
        mApp.registerReceiver(new BroadcastReceiver() { // after the helper's receiver, so it runs after it
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first UPDATE_ALBUMS broadcast is sampled; later ones are ignored.
                if (countOnFirstAnswer.isEmpty()) {
                    shadowOf(MyLooper.singleton()).idle(); // the helper takes in this answer
                    countOnFirstAnswer.add(helper.getAlbumCount(0, true));
                }
            }
        }, new IntentFilter("com.motorola.blur.myalbums.UPDATE_ALBUMS"), Context.RECEIVER_EXPORTED);
        assertNull(helper.getAlbumCount(0, true)); // asks the networks
        // Each poll idles the helper's looper so queued answers are processed, and the result must
        // be 7, that is 3 Picasa plus 4 Facebook albums.
        assertEquals(Integer.valueOf(7), OnlineHost.waitFor(() -> {
            shadowOf(MyLooper.singleton()).idle();
            return helper.getAlbumCount(0, true);
        }));
        // The count read after the first answer was still null, so one network's answer alone does
        // not produce a total.
        assertEquals(java.util.Collections.singletonList(null), countOnFirstAnswer);
    }
}
