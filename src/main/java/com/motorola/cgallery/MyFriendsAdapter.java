/*
 * Adapter that shows friend contacts as cards, each with a photo, a name, an album count and a
 * network icon. Rows come from a MyFriendsCursorHelper, which is handed to the base class and also
 * kept here under its concrete type. Photos come from the shared IdentityPictureCache, and icons
 * come from the shared ProviderIconCache. Both caches report changes to mHandler. getView reuses
 * or inflates a card and runs the fill_ methods on it. An AlphabetIndexer over the display-name
 * column serves fast-scroll sections. The scrolling state set from outside decides whether
 * album-count lookups are made as idle. cleanAdapter unregisters from both caches and nulls
 * mHandler, so it has to be the last call.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.MyFriendsCursorHelper.AccountInfo;
import com.motorola.cgallery.picturecache.IdentityPictureCache;
import com.motorola.cgallery.picturecache.PictureKey;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.widget.ListAccelerator;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.motgallery.R;

import java.util.ArrayList;

class MyFriendsAdapter extends StackGroupAdapter implements
        ListAccelerator.SectionIndexer {

    private static final String TAG = BGUtils.getCGTag("MyFrndsAdptr");

    /**
     * Stays null in landscape until the first changeCursor, and every indexer method below checks
     * for that case.
     */
    private AlphabetIndexer mIndexer;
    private Handler mHandler;
    private Handler mBackgroundHandler;

    private IdentityPictureCache mPeopleImages;
    /* To get Provider icon */
    private ProviderIconCache mProviderImages;

    /**
     * Starts idle, so album counts are requested as idle until a scroll state is reported.
     */
    private int mScrollingState = ListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Same object as the base class's mCursorHelper, typed so that the friend-specific queries can
     * be reached.
     */
    private MyFriendsCursorHelper mFriendCursorHelper;

    public MyFriendsAdapter(Context context, BitmapRequester photographer,
            Handler background_handler, Handler handler, int screenWidth,
            MyFriendsCursorHelper groupAdapterHelper, SharedPreferences prefs) {
        super(context, photographer, groupAdapterHelper, handler, prefs);
        mBackgroundHandler = background_handler;
        mHandler = handler;
        mFriendCursorHelper = groupAdapterHelper;

        final Context app_context = context;

        mPeopleImages = IdentityPictureCache
                .singleton(app_context, MyLooper.singleton());
        // screenWidth is compared with orientation constants, so callers pass an orientation value
        // here. Any value other than portrait or landscape skips both branches, leaving the photo
        // size unset and the indexer null.
        if (screenWidth == Configuration.ORIENTATION_PORTRAIT) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG,
                        "MyFriendsAdapter()::Configuration.ORIENTATION_PORTRAIT");
            mPeopleImages.setMaxPhotoLengthPixels(100);
            String alphabet_string = context.getResources().getString(R.string.alphabet);
            // In portrait the indexer uses R.string.alphabet, while changeCursor builds it from
            // R.string.fast_scroll_alphabet.
            mIndexer = new AlphabetIndexer(mCursorHelper.getCursor(),
                    MyFriendsCursorHelper.ContactsCursorHelper.DISPLAY_NAME, alphabet_string);
        } else if (screenWidth == Configuration.ORIENTATION_LANDSCAPE) {
            if (Logger.isLoggable(TAG, Log.DEBUG))
                Logger.i(TAG,
                        "MyFriendsAdapter()::Configuration.ORIENTATION_LANDSCAPE");
            mPeopleImages.setMaxPhotoLengthPixels(256);
        }
        // Registering mHandler with both caches lets a finished photo or icon load reach the UI.
        // cleanAdapter removes these registrations.
        mPeopleImages.addOnCacheChangedListener(mHandler);

        mProviderImages = ProviderIconCache.singleton(app_context, MyLooper.singleton());
        mProviderImages.addOnCacheChangedListener(mHandler);
    }

    public void changeCursor(CursorHelper cursorHelper) {
        // When the helper is replaced, the indexer is first detached from the old cursor so that
        // it no longer refers to it.
        if (this.mCursorHelper != cursorHelper) {
            if (mIndexer != null) {
                mIndexer.setCursor(null);
            }
        }
        if (mIndexer == null) {
            mIndexer = new AlphabetIndexer(cursorHelper.getCursor(),
                    MyFriendsCursorHelper.ContactsCursorHelper.DISPLAY_NAME, 
                    mContext.getResources().getString(R.string.fast_scroll_alphabet));
        } else {
            mIndexer.setCursor(null);
        }
        // Binds the indexer to the new cursor before the base class switches helpers, so section
        // lookups match the new rows.
        updateIndexer(cursorHelper.getCursor());
        super.changeCursor(cursorHelper);
    }

    public int getCount() {
        int count = 0;
        // Reports 0 rows when there is no helper or no cursor, instead of throwing.
        if (mCursorHelper != null && mCursorHelper.getCursor() != null) {
            count = mCursorHelper.getCursor().getCount();
        }
        return count;
    }

    public Intent getIntentForLaunchDetailView(int position) {
        Intent intent = new Intent();
        intent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_FRIEND_ONLINE_ALBUMS);
        
        String sName = mCursorHelper.getData(position);
        // The cast assumes the helper is a MyFriendsCursorHelper, which holds for helpers coming
        // from the constructor.
        ArrayList<AccountInfo> providerArray =  ((MyFriendsCursorHelper)mCursorHelper).getContactAccounts(position);
        // Receives the flattened type and id pairs, or null when the contact has no accounts.
        intent.putExtra("USER_PROVIDER_ACCOUNT_ID", toProviders(providerArray));
        intent.putExtra("CONTACT_ID", mCursorHelper.getId(position));
        intent.putExtra("TITLE", sName);
        return intent;
    }

    /**
     * Flattens the accounts into alternating entries. For example, two accounts give a 4-element
     * array [type0, id0, type1, id1]. A null or empty list yields null instead of an empty array.
     */
    private String[] toProviders(ArrayList<AccountInfo> providerArray) {
        if (providerArray == null) {
            return null;
        }
        int length = providerArray.size();
        if (length <= 0) {
            return null;
        }

        String providers[] = new String[length * 2];
        int counter = 0;
        for (AccountInfo prov : providerArray) {
            providers[counter++] = prov.mBlurType;
            providers[counter++] = prov.mProviderId;
        }
        return providers;
    }

    public void fill_stack_title(TextView stack_title, int cursor_position) {
        if (stack_title != null) {
            String name = mCursorHelper.getData(cursor_position);
            // A null or empty name falls back to the localized unknown label, so the title is
            // never blank.
            if (TextUtils.isEmpty(name)) {
                name = mContext.getString(R.string.unknown);
            }
            stack_title.setText(name);
        }
    }

    public void fill_alphabet(TextView Alphabet, int cursor_position) {
        if (Alphabet != null) {
            String name = mCursorHelper.getData(cursor_position);
            String first_alphabet = "";
            // An empty name leaves the letter blank. Otherwise the first character is uppercased,
            // for example "bob" gives "B".
            if (!TextUtils.isEmpty(name)) {
                char fl = name.charAt(0);
                first_alphabet += fl;
            }
            Alphabet.setText(first_alphabet.toUpperCase());
        }
    }

    /**
     * Both accessors lock the adapter, so a state written on one thread is visible to the thread
     * that fills rows.
     */
    synchronized public void setScrollingState(int state) {
        mScrollingState = state;
    }

    synchronized public int getScrollingState() {
        return mScrollingState;
    }

    public void fill_stack_count_force(TextView text_view, int cursor_position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "fill_stack_count_force():: cursor_position=", cursor_position);
        if (text_view == null)
            return;
        // Positions outside the helper's row range are ignored, so this variant is safe to call
        // with a stale position.
        if (cursor_position < 0 || cursor_position >= mFriendCursorHelper.getCount())
            return;
        // The second argument is true only while the list is idle. A null result maps to -1 and
        // hides the count.
        Integer cr = mFriendCursorHelper.getAlbumCount(cursor_position, getScrollingState() == ListView.OnScrollListener.SCROLL_STATE_IDLE);
        int albumCount = (cr == null) ? -1 : cr.intValue();
        if (albumCount >= 0) {
            text_view.setVisibility(View.VISIBLE);
            // Only counts above 1 use the plural string. A count of 0 or 1 uses count_album, so 0
            // shows as the singular form with 0.
            text_view.setText(mContext.getResources().getString(
                    albumCount > 1 ? R.string.count_albums
                            : R.string.count_album, albumCount));
        } else {
            // INVISIBLE keeps the text's layout space, so the card does not shift when the count
            // later arrives.
            text_view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the forced variant, this does no range check. progress_bar must be non-null whenever
     * text_view is, because both branches hide it.
     */
    public void fill_stack_count(TextView text_view, int cursor_position, ProgressBar progress_bar) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "fill_stack_count():: Name=", mCursorHelper.getData(cursor_position), "getScrollingState()=", getScrollingState());
        if (text_view == null)
            return;

        Integer cr = mFriendCursorHelper.getAlbumCount(cursor_position, getScrollingState() == ListView.OnScrollListener.SCROLL_STATE_IDLE);
        int albumCount = (cr == null) ? -1 : cr.intValue();
        if (albumCount >= 0) {
            text_view.setVisibility(View.VISIBLE);
            text_view.setText(mContext.getResources().getString(
                    albumCount > 1 ? R.string.count_albums
                            : R.string.count_album, albumCount));
            progress_bar.setVisibility(View.GONE);
        } else {
            text_view.setVisibility(View.INVISIBLE);
            progress_bar.setVisibility(View.GONE);
        }
    }

    /**
     * nwProviderIcon is accepted but not used here. getView fills it separately through
     * fill_nwicon.
     */
    private void fill_data_from_cursor(int cursor_position, ImageView image_view,
            TextView stack_title, TextView stack_count, ImageView nwProviderIcon,
            ProgressBar progress_bar) {
        fill_stack_title(stack_title, cursor_position);
        fill_stack_image(image_view, cursor_position);
        fill_stack_count(stack_count, cursor_position, progress_bar);
    }

    protected void fill_stack_image(ImageView image_view, int position) {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "fill_stack_image_count()::position =", position);
        String idStr = mFriendCursorHelper.getContactId(position);
        // parseLong throws if the contact id is null or not numeric.
        long id = Long.parseLong(idStr);
        // Ids of 0 or below, and cache misses, fall through to the generic friend drawable. The
        // photo then appears after the cache notifies mHandler.
        if (id > 0) {
            PictureKey key = new PictureKey(id, null);
            Bitmap value = mPeopleImages.getValue(key);
            if (value != null) {
                image_view.setImageBitmap(value);
                return;
            }
        }
        image_view.setImageResource(R.drawable.ic_single_stream_generic_friend);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // Recycled cards are reused as given. Every field below is refilled, so no stale row
            // data remains.
            view = View.inflate(mContext, R.layout.my_friends_card, null);
        }

        ImageView image_view = (ImageView) view
                .findViewById(R.id.group_image);
        ImageView nwProviderIcon = (ImageView) view
                .findViewById(R.id.group_network_icon);
        final ProgressBar progress_bar_small = (ProgressBar) view
                .findViewById(R.id.my_friend_progress_small);

        // A new listener is attached on each bind. It records which view was touched in the
        // inherited mViewIdTouched.
        image_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (Logger.isLoggable(TAG, Log.DEBUG))
                    Logger.i(TAG, "Alex::onTouch() of image view , action =",action);
                int viewaction = v.getId();
                mViewIdTouched = viewaction;
                // Returning false lets the touch continue to the normal click handling.
                return false;
            }
        });
        TextView stack_title = (TextView) view
                .findViewById(R.id.group_title_text);
        TextView stack_count = (TextView) view
                .findViewById(R.id.stackview_image_bottom_text1);

        fill_data_from_cursor(position, image_view, stack_title, stack_count, nwProviderIcon,
                progress_bar_small);
        fill_nwicon(nwProviderIcon, position);

        return view;

    }

    protected void fill_nwicon(ImageView nwProviderIcon, int cursor_position) {
        if (nwProviderIcon != null) {
            Bitmap iconImage;
            nwProviderIcon.setVisibility(View.VISIBLE);

            ArrayList<AccountInfo> providers = getProviderForPosition(cursor_position);
            // A specific network icon is shown only for exactly one account. A null list, an empty
            // list or several accounts all get the all-services image.
            if (providers != null && providers.size() == 1) {
                long id = DeviceSetup.getProviderId(mContext.getContentResolver(),
                        providers.get(0).mBlurType);

                // The icon is fetched synchronously on the calling thread, using the provider id
                // looked up by account type and the "_status.png" suffix.
                iconImage = mProviderImages.getIconSync(id, "_status.png");
                if (iconImage != null) {
                    nwProviderIcon.setImageBitmap(iconImage);
                } else {
                    // When the icon is missing it is cleared, so a recycled card does not keep
                    // another contact's icon.
                    nwProviderIcon.setImageDrawable(null);
                }
            } else {
                /* Show All image of All different networks */
                nwProviderIcon.setImageResource(R.drawable.ic_thb_allservices);
            }
        }
    }

    public ArrayList<AccountInfo> getProviderForPosition(int cursor_position) {
        return mFriendCursorHelper.getProviderFromCursor(cursor_position);
    }

    public String getIdFromPosition(int cursor_position) {
        return mCursorHelper.getId(cursor_position);
    }

    public String getDataFromPosition(int cursor_position) {
        return mCursorHelper.getData(cursor_position);
    }

    public void cleanAdapter() {
        if (Logger.isLoggable(TAG, Log.DEBUG))
            Logger.i(TAG, "cleanAdapter()");
        mPeopleImages.removeOnCacheChangedDataListener(mHandler);
        mProviderImages.removeOnCacheChangedDataListener(mHandler);
        // Drops queued REFRESH_WIDGET messages before the handler reference is released.
        mHandler.removeMessages(GlobalConfig.REFRESH_WIDGET);
        // After this point mHandler is null, so nothing that uses it may run again.
        mHandler = null;
        super.cleanAdapter();
    }

    public void updateIndexer(Cursor cursor) {
        if (mIndexer != null) {
            // Passing null detaches the indexer from any cursor.
            mIndexer.setCursor(cursor);
        }
    }

    public int getPositionForSection(int sectionIndex) {
        if (mIndexer != null) {
            return mIndexer.getPositionForSection(sectionIndex);
        }
        // With no indexer every section maps to the first row.
        return 0;
    }

    public int getSectionForPosition(int position) {
        // Always 0, so every row reports the first section.
        return 0;
    }

    public Object[] getSections() {
        if (mIndexer == null) {
            // With no indexer, a single blank section is returned so that fast scroll still
            // receives a non-empty array.
            return new String[] { " " };
        } else {
            return mIndexer.getSections();
        }
    }
}
