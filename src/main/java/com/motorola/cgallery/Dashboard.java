/*
 * Home-screen activity that sends each button and menu item to another screen and shows the
 * friend-feed happenings as a flow of cards. Each onResume re-queries the feed through showFeed,
 * which closes the previous cursor, picks the card to put in front from the intent's POSITION
 * extra and installs a fresh FeedAdapter. The adapter and the card click listener both read the
 * shared mFeed cursor by position, so mFeed must stay open until onDestroy closes it. After the
 * feed is shown, a broadcast tells listeners that the dashboard was viewed.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.motorola.android.widget.MotoFlowListAdapter;
import com.motorola.android.widget.MotoFlowView;
import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface.UIStateType;
import com.motorola.motgallery.R;

/**
 * The gallery's home screen: opens the camera roll, the local and network libraries, the
 * friends list, the DLNA media servers and the remote-media explorer, shows the friend-feed
 * "happenings" as cards (long extra POSITION, the widget's feed item, is the card shown first),
 * and announces itself to the home-screen widget with {@link #ACTION_DASHBOARD_VIEWED}.
 */
public class Dashboard extends Activity implements View.OnClickListener {
    private static final String TAG = "Dashboard";

    public static final String ACTION_DASHBOARD_VIEWED = "com.motorola.cgallery.DASHBOARD_VIEWED";

    /** Preference of {@link GlobalConfig#PREFS_NAME} that the remote-media setup clears when done. */
    private static final String PREF_FIRST_LAUNCH = "FIRST_LAUNCH";

    /**
     * Every id here must exist in dashboard_layout, because onCreate calls setOnClickListener on
     * findViewById's result with no null check. onClick then dispatches on these same ids.
     */
    private static final int[] BUTTONS = {
            R.id.camera_roll, R.id.my_library, R.id.network_albums, R.id.friends, R.id.media_server,
            R.id.launch_mc_setup
    };

    /** Feed item columns of the cards. */
    private static final String[] FEED_PROJECTION = {
            "feed_items._id AS _id", "title", "label", "pub_date"
    };

    /**
     * Feed cursor shared by showFeed, FeedAdapter and the card click listener, with columns _id,
     * title, label and pub_date at indices 0 to 3. It is replaced on each resume and closed in
     * onDestroy.
     */
    private Cursor mFeed;
    private MotoFlowView mCards;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_layout);
        for (int id : BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        mCards = (MotoFlowView) findViewById(R.id.cg_stackview_3d);
        // Card positions equal cursor positions because the adapter reads the row at the same
        // index. Column 0, the feed item _id, is appended to the items Uri for Sociallaunch. On an
        // empty feed the lone loading card at position 0 has no row, so moveToPosition fails and
        // nothing starts.
        mCards.setOnItemClickListener(new MotoFlowView.OnItemClickListener() {
            public void onItemClick(int position) {
                if (mFeed.moveToPosition(position)) {
                    startActivity(new Intent(Dashboard.this, Sociallaunch.class).setData(
                            ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, mFeed.getLong(0))));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-querying on every resume keeps the cards current after returning from other screens,
        // and it recomputes the front card from the launching intent.
        showFeed();
        sendBroadcast(new Intent(ACTION_DASHBOARD_VIEWED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFeed != null) {
            mFeed.close();
        }
    }

    /** Queries the feed's happenings, newest first, and shows them with the POSITION item in front. */
    private void showFeed() {
        // Closing the previous resume's cursor first means only one feed cursor is open at a time.
        if (mFeed != null) {
            mFeed.close();
        }
        mFeed = getContentResolver().query(ProviderShared.Items.CONTENT_URI, FEED_PROJECTION,
                BGUtils.getFeedItemSelection(this).toString(), null, "pub_date desc");
        // Without the extra the id is -1, so unless some row has that id, main stays 0, which is
        // the newest happening.
        long feedId = getIntent().getLongExtra("POSITION", -1);
        int main = 0;
        // Walks every row and, on a match, records that row's position. For example, if the wanted
        // item is the third newest, main becomes 2. The cursor ends past the last row, but readers
        // reposition it with moveToPosition.
        while (mFeed != null && mFeed.moveToNext()) {
            if (mFeed.getLong(0) == feedId) {
                main = mFeed.getPosition();
            }
        }
        // A new adapter each time makes the view read the freshly queried cursor, with main as the
        // card in front.
        mCards.setAdapter(new FeedAdapter(), main);
    }

    /** A card per happening (friend, what, when; a video's play badge), or the loading card. */
    private class FeedAdapter extends MotoFlowListAdapter {
        @Override
        public int getCount() {
            // Never zero: with no cursor or no rows the flow still gets one card, the loading card
            // from getView. For example, 0 rows gives 1.
            return mFeed == null ? 1 : Math.max(mFeed.getCount(), 1);
        }

        @Override
        public Bitmap getImage(int position) {
            return null;
        }

        @Override
        public View getView(int position, View convertView) {
            // Both a missing cursor and a position past the rows, such as the lone card of an
            // empty feed, get the loading card. convertView is never reused, so every call
            // inflates a new view.
            if (mFeed == null || !mFeed.moveToPosition(position)) {
                return getLayoutInflater().inflate(R.layout.dashboard_card_loadingcard, null);
            }
            View card = getLayoutInflater().inflate(R.layout.dashboard_card, null);
            ((TextView) card.findViewById(R.id.friend_name)).setText(mFeed.getString(1));
            ((TextView) card.findViewById(R.id.friendfeed_happening)).setText(mFeed.getString(2));
            ((TextView) card.findViewById(R.id.happening_date)).setText(
                    DateUtils.getRelativeTimeSpanString(mFeed.getLong(3)));
            // Looks up the media attached to this feed item, and if the first media row is a
            // video, the play badge is shown. The helper's cursor is closed right after this
            // check, but only when createCursor returned one.
            FriendFeedOnlineCursorHelper media = new FriendFeedOnlineCursorHelper(Dashboard.this);
            Uri item = ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, mFeed.getLong(0));
            if (media.createCursor(item) != null) {
                if (media.getCount() > 0 && media.getMimeTypeIntFromCursor(0) == GlobalConfig.MIME_TYPE_VIDEO) {
                    card.findViewById(R.id.play).setVisibility(View.VISIBLE);
                }
                media.closeCursor();
            }
            return card;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, "onClick ", id);
        }
        if (id == R.id.camera_roll) {
            startActivity(new Intent(this, SingleGroup.class)
                    .putExtra(GlobalConfig.STACK_GROUP_TYPE, GlobalConfig.STACK_GROUP_TYPE_CAMERA_ROLL));
        } else if (id == R.id.my_library) {
            launchLibrary(MotoGalleryActivityGroup.MY_LIBRARY_LAUNCH);
        } else if (id == R.id.network_albums) {
            launchLibrary(MotoGalleryActivityGroup.ONLINE_LIBRARY_LAUNCH);
        } else if (id == R.id.friends) {
            startActivity(new Intent(this, MyFriends.class));
        } else if (id == R.id.media_server) {
            startActivity(new Intent(this, com.motorola.cgallery.Dlna.DeviceFinderGalleryActivity.class));
        } else if (id == R.id.launch_mc_setup) {
            launchRemoteMedia();
        }
    }

    /**
     * Both library buttons open the same activity group, and the extra tells it which library to
     * start in.
     */
    private void launchLibrary(int launchType) {
        startActivity(new Intent(this, MotoGalleryActivityGroup.class)
                .putExtra(MotoGalleryActivityGroup.LAUNCH_TYPE_EXTRA, launchType));
    }

    /** The remote-media explorer, through its setup while the setup has not been completed. */
    private void launchRemoteMedia() {
        // A missing preference reads as true, so the very first tap also goes to setup.
        SharedPreferences pref = getSharedPreferences(GlobalConfig.PREFS_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean(PREF_FIRST_LAUNCH, true)) {
            Intent setup = new Intent(this,
                    com.motorola.connectedgallery.userinterface.MotoconnectCGSetup.class);
            setup.putExtra(GlobalConfig.First_Launch, true);
            startActivityForResult(setup, com.motorola.cgallery.util.BGUtils.REQ_CODE_MC_SETUP);
        } else {
            // The explorer's root: the views its state flyout lists, opened on the last one used.
            int last = getSharedPreferences(GlobalConfig.REMOTE_SHARED_PREF, Context.MODE_PRIVATE).getInt(
                    GlobalConfig.INVOCATION_TYPE, UIStateType.REMOTE_TIMELINE.ordinal());
            // Opens the explorer in switchable mode with four remote views, starting on the last
            // one used, or on the timeline when nothing was saved. States travel as enum ordinals,
            // so both sides depend on the same UIStateType order.
            startActivity(new Intent(this, MediaExplorerActivity.class)
                    .putExtra(GlobalConfig.INVOCATION_TYPE, UIStateType.SWITCHABLE_MODE.ordinal())
                    .putExtra(StateSwitcherInterface.SWITCHABLE_STATES, new int[] {
                            UIStateType.REMOTE_TIMELINE.ordinal(), UIStateType.REMOTE_ALBUM.ordinal(),
                            UIStateType.REMOTE_LOCATION.ordinal(),
                            UIStateType.REMOTE_COMBINED_AGGREGATE.ordinal()})
                    .putExtra(StateSwitcherInterface.SWITCH_TO_STATE, last));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cgallery_dashboard, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.camera) {
            // Implicit intent, resolved by whichever installed app handles still-image capture.
            startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } else if (id == R.id.dlnaDashMenu) {
            startActivity(new Intent(this, com.motorola.cgallery.Dlna.DeviceFinderGalleryActivity.class));
        } else if (id == R.id.gallerySettings) {
            com.motorola.cgallery.util.BGUtils.launchSettings(this);
        } else {
            // Unhandled items go to the superclass and its result is returned, while handled items
            // fall through to return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
