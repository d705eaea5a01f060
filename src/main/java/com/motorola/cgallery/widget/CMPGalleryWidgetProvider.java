/*
 * Builds app widgets that show the newest unread social feed item: provider icon, a downscaled
 * photo, friend name and relative time, and a tap opens Dashboard. onUpdate runs the refresh on a
 * new thread and onReceive runs it on the calling thread for several broadcasts, both under the
 * class lock. Static fields keep the last views, widget ids and friend id. This lets the handler
 * re-push the friend's name when the friend-name cache gets new values. Without capability 10 or a
 * matching row, an empty layout is shown instead.
 */
package com.motorola.cgallery.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.util.DateUtil;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.picturecache.FriendNameCache;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.BitmapUtil;
import com.motorola.motgallery.R;

import java.io.IOException;
import java.util.Date;

public class CMPGalleryWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "GalleryWidget";

    private static final String[] sProjection = new String[] {
        "feed_items._id AS _id",
        "pub_date",
        "read_state",
        "title",
        "friend_id",
        "provider",
        "label",
        "num_media_items",
        "content",
        "media_id"
    };

    /**
     * Indices into sProjection; they must change with it if its column order changes.
     */
    private static final int sColumnId = 0;
    private static final int sColumnPubDate = 1;
    private static final int sColumnFriendId = 4;
    private static final int sColumnProviderId = 5;
    private static final int sColumnLabel = 6;
    private static final int sColumnMediaId = 9;

    /**
     * Friend of the item shown last; it is reset to -1 at the start of every refresh, and -1 stops
     * the handler from updating.
     */
    private static long mFriendId = -1;
    /**
     * Static, so the handler can reach the last pushed views from any provider instance.
     */
    private static RemoteViews mView = null;
    /**
     * Per instance; it is recycled before a new photo is decoded into it.
     */
    private        Bitmap photo = null;
    private static int[] mAppWidgetIds;
    private Context mContext;
    private static FriendNameCache mFriendNameCache = null;

    /**
     * Bound to the looper of the thread that creates this provider; it also runs the posted
     * updateAppWidget calls.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FriendNameCache.MESSAGE_CACHE_HAS_NEW_VALUES) {
                Log.e(TAG, "handleMessage - update widgets");
                // Takes the same lock as the refresh, so it never reads a partly updated view,
                // friend id or id array.
                synchronized (CMPGalleryWidgetProvider.class) {
                    if(mView != null && mFriendId != -1) {
                        String name = mFriendNameCache.getValue(mFriendId);
                        mView.setTextViewText(R.id.widget_friend, name);
                        AppWidgetManager mgr = AppWidgetManager.getInstance(mContext);
                        mgr.updateAppWidget(mAppWidgetIds, mView);
                    }
                }
            }
        }
    };

    public CMPGalleryWidgetProvider() {
        Log.e(TAG, "New widget created!");
    }

    @Override
    public void onEnabled (Context context){
    }

    /**
     * Querying and decoding run on a separate thread, so the caller is not blocked; the class lock
     * keeps two refreshes from overlapping.
     */
    @Override
    public void onUpdate(final Context ctx, AppWidgetManager appWidgetManager,
            final int[] ids) {
        Logger.e(TAG, "onUpdate");
        Thread readPictureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CMPGalleryWidgetProvider.class) {
                    updateWidgets(ctx, ids);
                }
            }
        });
        readPictureThread.start();
    }

    /**
     * Runs the refresh on the caller's thread, holding the same lock as onUpdate.
     */
    private void updateWidgetsLocked(final Context context, final int[] appWidgetIds) {
        synchronized (CMPGalleryWidgetProvider.class) {
            updateWidgets(context, appWidgetIds);
        }
    }

    /**
     * Reads the newest unread item and fills the 4x2 layout from it. If that fails, it falls back
     * to the empty layout; either way it attaches a click intent and posts the update to the
     * handler.
     */
    private void updateWidgets(Context context, final int[] appWidgetIds) {
        mFriendId = -1;

        final String packageName = context.getPackageName();
        RemoteViews views = null;
        Intent intent = null;
        long feedId = -1;
        mAppWidgetIds = appWidgetIds;
        mContext = context;
        // Capability 10 is the same one the services preference filters on.
        boolean hasSocialLife = BGUtils.hasCapability(context, 10);

        if (hasSocialLife) {
            Cursor c = queryData(context);
            if (c != null) {
                try {
                    // Only the first row is used; queryData sorts by pub_date descending, so this
                    // is the newest unread item.
                    if (c.moveToFirst()) {
                        views = new RemoteViews(packageName, R.layout.widget_4x2);
                        try {
                            final ProviderIconCache providerIconCache =
                                ProviderIconCache.singleton(context, MyLooper.singleton());
                            // If there is no icon or any exception, the widget uses the default
                            // icon resource instead.
                            Bitmap bitmap = providerIconCache.getIconSync(c.getLong(sColumnProviderId),
                                    "_status.png");
                            Logger.e(TAG, "got bitmap");
                            if(bitmap != null){
                                views.setImageViewBitmap(R.id.widget_icon, bitmap);
                                Logger.e(TAG, "set new bitmap");
                            } else {
                                views.setImageViewResource(R.id.widget_icon, R.drawable.social_card_ico);
                            }
                        } catch(Exception e) {
                            views.setImageViewResource(R.id.widget_icon, R.drawable.social_card_ico);
                        }
                        feedId = c.getLong(sColumnId);
                        long mediaId = c.getLong(sColumnMediaId);
                        Logger.e(TAG, "feed id, media id - " + feedId + "," + mediaId);

                        // A media id of 0 or below means there is no photo to load.
                        if(mediaId > 0) {
                            Uri uri = ContentUris.withAppendedId(ProviderShared.Media.CONTENT_URI, mediaId);
                            ContentResolver cr = context.getContentResolver();
                            ParcelFileDescriptor pfdInput;
                            try {
                                pfdInput = cr.openFileDescriptor(uri, "r");

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // The first pass reads only the image size, and the sample size is
                                // then chosen from that size.
                                options.inJustDecodeBounds = true;
                                try {
                                    BitmapFactory.decodeFileDescriptor(pfdInput.getFileDescriptor(), null, options);
                                    options.inSampleSize = computeSampleSize(options, 256, 256);
                                    options.inJustDecodeBounds = false;

                                    options.inDither = false;
                                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                    // Frees the earlier bitmap before decoding, which keeps memory
                                    // use down.
                                    if (photo != null && !photo.isRecycled()) {
                                        photo.recycle();
                                        photo = null;
                                    }
                                    photo = BitmapUtil.decodeFileDescriptor(pfdInput.getFileDescriptor(), null,
                                            options);
                                } catch(OutOfMemoryError e){
                                    Logger.v(TAG, "CG Widget :OutOfMemory issue");
                                } finally {
                                    if(pfdInput != null){
                                        try{
                                            pfdInput.close();
                                        }catch(IOException e){
                                            Logger.v(TAG, "CG Widget :IOexception");
                                        }
                                    }
                                }
                            } catch(Exception e) {
                            }
                        }

                        if(photo != null){
                            views.setImageViewBitmap(R.id.widget_photo, photo);
                            Logger.e(TAG, "set new photo");
                        } else {
                            views.setImageViewResource(R.id.widget_photo, R.drawable.empty_photo);
                        }
                        // If pub_date is 0 or below, s stays empty, and setTextViewText hides the
                        // time view.
                        String s = "";
                        long eventTime = c.getLong(sColumnPubDate);
                        if (eventTime > 0) {
                            s = DateUtil.getFaceBookDateTime(context, new Date(eventTime));
                        }

                        long friendId = c.getLong(sColumnFriendId);
                        mFriendId = friendId;
                        // Static, so the friend-name cache listener is registered once per
                        // process.
                        if(mFriendNameCache == null) {
                            Log.e(TAG, "Registered cache listener");
                            mFriendNameCache = FriendNameCache.singleton(context.getApplicationContext(),
                                    MyLooper.singleton());
                            mFriendNameCache.addOnCacheChangedListener(mHandler);
                        }
                        String name = mFriendNameCache.getValue(friendId);
                        views.setTextViewText(R.id.widget_friend, name);
                        setTextViewText(views, R.id.widget_time, s);
                    }
                } finally {
                    c.close();
                }
            }
        }

        // Views is still null when capability 10 is missing, the cursor is null, or there are no
        // rows.
        if (views == null) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_empty_4x2);
            if (hasSocialLife) {
                views.setViewVisibility(R.id.no_recent_text, View.VISIBLE);
                views.setViewVisibility(R.id.widget_message, View.GONE);
                intent = new Intent(context, Dashboard.class);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "feedId::", feedId);
                }
                // No row was read on this path, so the POSITION extra stays -1.
                intent.putExtra("POSITION", feedId);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                views.setViewVisibility(R.id.no_recent_text, View.GONE);
                views.setViewVisibility(R.id.widget_message, View.VISIBLE);
                intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            intent = new Intent(context, Dashboard.class);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "feedId::", feedId);
            }
            intent.putExtra("POSITION", feedId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each refresh.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);

        final AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        final RemoteViews v1 = views;
        mView = views;
        // The final push runs on the handler's thread, not on the worker thread that built the
        // views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mgr.updateAppWidget(appWidgetIds, v1);
            }
        });
        Log.e(TAG, "widgetIds - " + appWidgetIds);
        Log.e(TAG, "Refreshed widgets");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts, including calls to onUpdate.
        super.onReceive(context, intent);
        Logger.e(TAG, "onreceive - "+intent.getAction());
        String action = intent.getAction();

        // Photo downloads and account changes refresh every instance of this widget.
        if (action != null
                && (action.equals("com.motorola.blur.contacts.NOTIFY_PHOTOS_DOWNLOADED")
                        || action.equals("android.accounts.LOGIN_ACCOUNTS_CHANGED"))) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.v(
                        TAG,
                        "Received notification that photos have been downloaded. Clearing picture cache and refreshing view");
            }
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            updateWidgetsLocked(context, mgr.getAppWidgetIds(new ComponentName(context
                    .getApplicationContext(),
                    "com.motorola.cgallery.widget.CMPGalleryWidgetProvider")));

        } else if ("com.motorola.cgallery.DASHBOARD_VIEWED".equals(action)
                || "com.motorola.blur.service.blur.Actions.SYNC_HANDLER_COMPLETED".equals(action)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            updateWidgetsLocked(context, mgr.getAppWidgetIds(new ComponentName(context
                    .getApplicationContext(),
                    "com.motorola.cgallery.widget.CMPGalleryWidgetProvider")));
        }
    }

    /**
     * Picks a sample size so that the short side comes near targetS and the long side near
     * targetL, using integer division. For a 1024x768 image with 256 and 256, 768/256 = 3 and
     * 1024/256 = 4, which gives 4. For a 200x100 image both results are 0, so 1 is returned.
     */
    private int computeSampleSize(BitmapFactory.Options options, int targetS, int targetL) {
        int candidate;
        int w = options.outWidth;
        int h = options.outHeight;

        int longBorder = Math.max(w, h);
        int shortBorder = Math.min(w, h);

        int candidateS = shortBorder / targetS;
        int candidateL = longBorder / targetL;

        candidate = Math.max(candidateS, candidateL);

        if (candidate == 0) {
            return 1;
        }

        return candidate;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Performed when widget is deleted
    }

    /**
     * Returns the item's label, or the new_update string when the label is null or empty.
     */
    static String getLabel(Context context, Cursor c) {
        String label = c.getString(sColumnLabel);
        if (TextUtils.isEmpty(label)) {
            label = context.getString(R.string.new_update);
        }
        return label;
    }

    /**
     * A safer version of {@link RemoteViews#setTextViewText(int, CharSequence)}.
     * This changes the visibility of the View to {@link View#GONE} if the text
     * is empty.
     *
     * @param views
     *            the RemoteViews object on which to set this text
     * @param viewId
     *            the id of the TextView on which to set this text
     * @param text
     *            the text to set
     */
    private void setTextViewText(RemoteViews views, int viewId, String text) {
        if (TextUtils.isEmpty(text)) {
            views.setViewVisibility(viewId, View.GONE);
        } else {
            views.setTextViewText(viewId, text);
        }
    }

    /**
     * Uses the shared feed-item selection narrowed to unread items, newest first; the caller must
     * close the cursor.
     */
    public Cursor queryData(Context context) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = ProviderShared.Items.CONTENT_URI;

        StringBuilder where = BGUtils.getFeedItemSelection(context);
        ProviderShared.Items.appendUnreadFilter(where);

        return cr.query(uri, sProjection, where.toString(),
                null, "pub_date desc");
    }
}
