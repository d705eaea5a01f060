package com.motorola.cgallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.start.ContactsStandIn;
import com.motorola.start.OnlineHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's GalleryApplication is not in the build yet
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
        contacts.addContact("Ann", new String[] {"me", PICASA, "ann-p"}, new String[] {"me", FACEBOOK, "ann-f"});
        contacts.addContact("Bob");
    }

    @Test
    public void aFriendOpensTheirOnlineAlbums() {
        MyFriends activity = Robolectric.buildActivity(MyFriends.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StackGroupOnline.class.getName(), next.getComponent().getClassName());
        assertEquals(26, next.getIntExtra("STACK_GROUP_TYPE", 0));
        assertEquals("Ann", next.getStringExtra("TITLE"));
        String[] pairs = next.getStringArrayExtra("USER_PROVIDER_ACCOUNT_ID");
        java.util.Arrays.sort(pairs);
        assertArrayEquals(new String[] {"ann-f", "ann-p", "facebook", "picasa"}, pairs);
    }

    @Test
    public void aFriendsAlbumCountIsKnownOnceEveryNetworkAnswered() {
        MyFriendsCursorHelper helper = new MyFriendsCursorHelper(mApp, null);
        helper.createCursor(0, 0);
        assertNull(helper.getAlbumCount(0, true)); // asks the networks
        idleBoth();
        sendAlbumCount("picasa", "ann-p", 3);
        assertNull(helper.getAlbumCount(0, true));
        sendAlbumCount("facebook", "ann-f", 4);
        assertEquals(Integer.valueOf(7), helper.getAlbumCount(0, true));
    }

    private void sendAlbumCount(String provider, String userId, int count) {
        mApp.sendBroadcast(new Intent("com.motorola.blur.myalbums.UPDATE_ALBUMS")
                .putExtra("com.motorola.cgallery.myalbums.request.args",
                        new ProviderUtils.ResponseHolder(provider, userId, null, null, null, null))
                .putExtra("com.motorola.cgallery.myalbums.album_count", count));
        idleBoth();
    }

    private static void idleBoth() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(MyLooper.singleton()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
