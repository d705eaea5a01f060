/*
 * Shows the friends list in a ListView with an empty-state view, and opens a friend's albums when
 * one is tapped. The cursor helper and the adapter share mHandler, which runs on the main thread
 * and refreshes the list whenever a message arrives. The adapter also gets a second handler on a
 * background looper. onCreate builds the cursor before the adapter that reads it, and onDestroy
 * releases them in the reverse order.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

/**
 * The Dashboard's friends list: the user's contacts on the photo networks, each with its album
 * count; a friend opens StackGroupOnline (type 26) with that friend's albums.
 */
public class MyFriends extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = BGUtils.getCGTag("MyFriends");

    private MyFriendsCursorHelper mCursorHelper;
    private MyFriendsAdapter mAdapter;

    /** Message 41 is what the cursor helper and the picture caches send when a count or photo arrives. */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // Both views sit in one FrameLayout and overlap, and the empty view shows only while the
        // adapter reports no rows.
        View empty = getLayoutInflater().inflate(R.layout.no_friends_layout, null);
        ViewGroup root = new android.widget.FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        setContentView(root);

        mCursorHelper = new MyFriendsCursorHelper(this, mHandler);
        // The cursor must exist before the adapter is built, because the adapter is handed this
        // helper.
        mCursorHelper.createCursor(0, 0);
        // The adapter is always set up for portrait, whatever the device's actual orientation.
        mAdapter = new MyFriendsAdapter(this, null, new Handler(MyLooper.singleton()), mHandler,
                Configuration.ORIENTATION_PORTRAIT, mCursorHelper,
                getSharedPreferences(GlobalConfig.PREFS_NAME, MODE_PRIVATE));
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter builds the friend's intent, and only its target class is set here.
        Intent intent = mAdapter.getIntentForLaunchDetailView(position);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "onItemClick()::position=", position);
        }
        intent.setClass(this, StackGroupOnline.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The adapter is cleaned up first so that it is done before the cursor it reads is closed.
        mAdapter.cleanAdapter();
        mCursorHelper.closeCursor();
        super.onDestroy();
    }
}
