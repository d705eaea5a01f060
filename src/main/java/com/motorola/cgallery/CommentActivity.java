/*
 * Shows the comments, ratings and likes for one piece of media in an expandable list, with one
 * group per media row and that row's comments as children, and lets the user post a comment, a
 * rating or a like. onCreate reads the intent extras to choose one of two sources: gallery media,
 * either local or remote, or a friend-feed item. fillCommentList then builds the group cursor and
 * the adapter, queues live fetches when the stored data is more than two hours old, and fills the
 * header through fillCommentHeader. Results from the fetch and upload service and from the caches
 * come back through mOnlineContentReceiver and mHandler, which requery and redraw the list. The
 * fields mProvider, mProviderSourceId, mProviderMediaId and mProviderAlbumId are shared state:
 * they are set while loading and again when a group's add button is tapped, and the dialog's send
 * handler reads them.
 */
package com.motorola.cgallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider;
import com.motorola.blur.util.DateUtil;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.picturecache.FriendNameCache;
import com.motorola.cgallery.picturecache.FriendPictureCache;
import com.motorola.cgallery.picturecache.ProviderIconCache;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.cgallery.util.DripManager;
import com.motorola.cmp.util.ContactsUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.connectedMedia.downloadManager.DownloadCompleteHandler;
import com.motorola.motgallery.BitmapUtil;
import com.motorola.motgallery.R;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements BitmapRequester so that the bitmap cache can call refreshScreen and downloadFailed
 * when a header image arrives later or fails to download.
 */
public class CommentActivity extends ExpandableListActivity implements BitmapRequester {

    private static final String TAG = BGUtils.getCGTag("CmntVw");

    /**
     * Like choice made in the dialog. -1 means no choice, LIKE_STATE_UNLIKE (0) means the image
     * was deselected, and LIKE_STATE_LIKE (1) means it was selected. onPrepareDialog and the
     * discard button reset it to -1. The send handler checks it before mRating, so a like choice
     * wins over a rating.
     */
    private int mLike = -1;
    /**
     * One of the DIALOG_TYPE_* values, copied from the tapped group's add button. The send handler
     * uses it to skip the comment upload for rating-only and like-only dialogs and to choose the
     * toast text.
     */
    private int mDialogType = -1;
    /**
     * Orientation read in fillCommentHeader. It picks the title length above which the caption is
     * hidden: 57 characters in landscape, 24 otherwise.
     */
    private int mOrientation=0;

    /**
     * Column indexes into FEED_ITEM_PROJECTION, which is (_id, media_id, provider). They are used
     * on friend-feed group rows.
     */
    private static final int MEDIA_ID_IDX = 1;
    private static final int PROVIDER_ID_IDX = 2;
    /**
     * Values of mLike. Only LIKE_STATE_LIKE is compared by name when the send handler picks the
     * like or unlike toast.
     */
    private static final int LIKE_STATE_UNKNOWN = -1;
    private static final int LIKE_STATE_UNLIKE = 0;
    private static final int LIKE_STATE_LIKE = 1;

    /**
     * Column indexes into OnlineMediaProjection.ONLINE_MEDIA_PROJECTION. They must follow that
     * array's order, because getGroupCursorSortedByCommentTime rebuilds rows in this order and
     * fillCommentHeader and the adapter read them by these numbers.
     */
    private static final int _ID = 0;
    private static final int DESCRIPTION = 1;
    private static final int TITLE = 2;
    private static final int CAPTION = 3;
    private static final int PROVIDER_MEDIA_LARGE_URL = 4;
    private static final int PROVIDER_MEDIA_SMALL_URL = 5;
    private static final int PROVIDER = 6;
    private static final int PROVIDER_USER_ID = 7;
    private static final int PROVIDER_MEDIA_ID = 8;
    private static final int PROVIDER_ALBUM_ID = 9;
    private static final int LOCAL_MEDIA_ID = 10;

    /**
     * Star count picked in the dialog's rating bar, cut to an int. It stays -1 when nothing is
     * picked or the bar is set back to zero.
     */
    private int mRating = -1;
    private EditText mCommentEdit;
    private TextView mRatingLabel;
    private RatingBar mRatingBar;
    private LinearLayout mRatingLayout;
    private ImageView mRatingImage;
    private Button mSendButton;
    /**
     * Group cursor handed to CommentAdapter, which owns it. fillCommentHeader reads its first row
     * for remote media. The receiver walks it to find which group a broadcast is about.
     */
    private Cursor mGroupCursor;
    /**
     * Set in onDestroy. The receiver, refreshScreen and downloadFailed check it so that they do no
     * work after teardown. The receiver reads it while holding the activity's monitor, and
     * onDestroy is synchronized on that same monitor.
     */
    private boolean mDestroyed = false;

    /**
     * What-value of the handler message that rebuilds the header. The switch in mHandler needs it,
     * UPDATE_IMAGE and the cache constant to be distinct.
     */
    private static final int REFRESH_HEADER_BITMAP = 3;
    /**
     * Keys into mDialogBundle. The group's add button writes them and onPrepareDialog reads them
     * back.
     */
    private static final String ALERT_BUNDLE_TITLE = "title";
    private static final String ALERT_BUNDLE_LABEL = "label";
    private static final String ALERT_BUNDLE_RATING_TYPE = "rating";

    /**
     * Shared bitmap cache from BGUtils. Header images are requested through it, with this activity
     * passed as the callback target.
     */
    private LRUBitmapCache mBitmapCache = null;

    /**
     * MediaStore id, as text, of the local image or video. It is taken from the "local_media_id"
     * extra and used for the local header query and the thumbnail task.
     */
    private String mLocalMediaId="";
    private ImageView mCommentHeaderPic;
    private TextView mCommentHeaderTitle;
    private TextView mCommentHeaderTag;

    private boolean mCheckinCompleted = false;
    private final String MEDIA_SELECTION = "feed_item_id=?";
    private CommentAdapter mCommentListAdapter;
    /**
     * Spinner that fetchLiveComment shows once it has queued any live fetch. It is removed by any
     * broadcast this activity receives and by onPause.
     */
    private ProgressDialog mOnlineFetchingDialog=null;
    /**
     * Provider name. For friend-feed items it is set from the feed's provider id in
     * fillCommentList, and a group's add button overwrites it. The dialog methods call toLowerCase
     * on it, so it must be set before the dialog is shown.
     */
    private String mProvider = null;

    /**
     * Stays -1 unless the source is online, in which case onCreate reads it from CONTENT_LOCATION
     * and defaults to online.
     */
    private int mContentLocation = -1;
    private String mProviderSourceId = null;
    private String mProviderMediaId = null;
    private String mProviderAlbumId = null;
    /**
     * Chooses between the image and video tables of MediaStore for the local header and its
     * thumbnail. Any value other than MIME_TYPE_VIDEO takes the image thumbnail path.
     */
    private int mMimeType = GlobalConfig.MIME_TYPE_NOT_KNOWN;

    /**
     * Source read from the COMMENT_SOURCE extra. Loading, the adapter, the receiver and
     * getRawContactId all branch on it.
     */
    private int mCommentSource = -1;
    /**
     * Only dialog id used. onCreateDialog builds the same comment dialog whatever id it is given.
     */
    private static final int DIALOG_COMMENT_RATE = 1;

    /**
     * Dialog kinds worked out in bindGroupView from the provider's capabilities. Each later
     * capability overwrites the earlier kind, so a provider that can comment and like ends up as
     * DIALOG_TYPE_COMMENT_AND_LIKING.
     */
    private static final int DIALOG_TYPE_RATING = 100;
    private static final int DIALOG_TYPE_LIKING = 101;
    private static final int DIALOG_TYPE_COMMENT_AND_RATING = 102;
    private static final int DIALOG_TYPE_COMMENT_AND_LIKING  = 103;
    private static final int DIALOG_TYPE_COMMENT = 104;
    /**
     * Both sides are 100, so thumbnails are aimed at a 100 by 100 box.
     */
    private static final int THUMBNAIL_TARGET_SIZE_L = 100;
    private static final int THUMBNAIL_TARGET_SIZE_S = 100;
    /**
     * What-value sent after a web avatar has been downloaded and stored in mCache, so that the
     * list redraws.
     */
    private static final int UPDATE_IMAGE = 2;

    /**
     * Feed item id, taken from the last path segment of the intent's data Uri in friend-feed mode.
     */
    private long mFFItemId = -1;
    private Uri intentUri = null;

    /**
     * Process-wide caches. onCreate registers mHandler as their change listener and onDestroy
     * removes it, so cached avatars, names and icons that load late redraw the list.
     */
    private FriendPictureCache mFriendPictureCache;
    private FriendNameCache mFriendNameCache;
    private ProviderIconCache mProviderIconCache;

    /**
     * Columns of the ratings and likes cursors. RATING_TEXT_IDX is parsed as a float for the
     * average, and RATING_AUTHOR is the name shown in like summaries.
     */
    private static final class RatingsProjection {
        static final int ID_IDX = 0;
        static final int RATING_TEXT_IDX = 1;
        static final int RATING_AUTHOR = 2;
        public static final String[] PROJECTION = new String[] {
            "_id",
            "rating_text",
            "rating_author"
        };
    }

    /**
     * PROJECTION describes friend-feed comment rows and the merged MatrixCursor.
     * ONLINE_MEDIA_COMMENTS_PROJECTION describes gallery comment rows. Their first seven positions
     * carry the same meaning, so the same indexes read both kinds of row.
     */
    private static final class CommentsProjection {
        private static final String COMMENTS_SORT = "timestamp DESC";
        static final int ID_IDX = 0;
        static final int NAME_IDX = 1;
        static final int FRIEND_IDX = 2;
        /**
         * Only valid on cursors built with ONLINE_MEDIA_COMMENTS_PROJECTION, whose eighth column
         * is provider. getRawContactId reads it only for the online source.
         */
        static final int PROVIDER_IDX = 7;
        static final int CONTENT_IDX = 3;
        static final int TIMESTAMP_IDX = 4;
        static final int IMAGE_URL_IDX = 5;
        static final int COMMENT_ID_IDX = 6;
        public static final String[] PROJECTION = new String[] {
            "_id",
            "name",
            "friend_id",
            "content",
            "timestamp",
            "pic_url",
            "ext_comment_id"
        };
        /**
         * The column names differ from PROJECTION but keep the same order, e.g. comment_text sits
         * at CONTENT_IDX 3 just as content does.
         */
        private static final String[] ONLINE_MEDIA_COMMENTS_PROJECTION = new String[] {
            "_id",
            "comment_author",
            "provider_friend_id",
            "comment_text",
            "created_time",
            "comment_author_photo",
            "provider_comment_id",
            "provider"
        };
    }

    /**
     * Index constants that follow the order of MEDIA_PROJECTION. They are used on the friend-feed
     * media row in fillCommentHeader.
     */
    private static final class FFMediaProjection {
        private static final int ITEM_ID = 0;
        private static final int TITLE = 1;
        private static final int CAPTION = 2;
        private static final int MEDIA_URI = 3;
        private static final int THUMNAIL_URI = 4;
        private static final int MEDIA_TYPE = 5;

        private static final String[] MEDIA_PROJECTION = new String[]{
            "_id",
            "title",
            "caption",
            "media_uri",
            "thumb_uri",
            "media_type"
        };
    }

    /**
     * Columns of a gallery media row. The outer constants _ID through LOCAL_MEDIA_ID index into
     * this array.
     */
    private static final class OnlineMediaProjection {
        private static final String[] ONLINE_MEDIA_PROJECTION = new String[]{
            "_id",
            "description",
            "title",
            "caption",
            "provider_media_large_url",
            "provider_media_small_url",
            "provider",
            "provider_user_id",
            "provider_media_id",
            "provider_album_id",
            "local_media_id"
        };
    }

    /**
     * One comment held in memory so that rows from the two stores can be sorted together.
     * FRIEND_ID holds a raw contact id.
     */
    public static class MergeCommentClass {
        public String ID;
        public String COMMENT_ID;
        public String NAME;
        public Long FRIEND_ID;
        public String CONTENT;
        public long TIMESTAMP;
        public String IMAGE_URL;
    }

    public static class SortMergedComments implements Comparator<MergeCommentClass>{
        /**
         * Sorts newest first by comparing rather than subtracting the long timestamps. For
         * timestamps 100 and 200, compare(item100, item200) returns 1, so the 200 item comes
         * first.
         */
        @Override
        public int compare(MergeCommentClass leftHandSide,
                MergeCommentClass rightHandSide) {
            return rightHandSide.TIMESTAMP > leftHandSide.TIMESTAMP ? 1
                    : (rightHandSide.TIMESTAMP < leftHandSide.TIMESTAMP ? -1 : 0);
        }
    }

    /**
     * Builds one comment cursor for a friend-feed media item. It reads the feed's own comments,
     * then the gallery comments whose provider comment id is not among them, merges both, sorts
     * them newest first and returns a MatrixCursor with PROJECTION columns. Only six values are
     * added per row, so the ext_comment_id column stays empty.
     */
    public static Cursor createMergeCommentCursor(Context ctx, String provider, String providerUserId, String providerAlbumId,
                                                  String providerMediaId, long ffMediaId) {
        ContentResolver cr = ctx.getContentResolver();
        // Comments for the media sit under the media's content Uri plus "comments", e.g.
        // .../<ffMediaId>/comments, already sorted by timestamp DESC.
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ProviderShared.Media.CONTENT_URI, ffMediaId),
                "comments");
        Cursor ffChildCursor = cr.query(uri, CommentsProjection.PROJECTION, null, null,
                CommentsProjection.COMMENTS_SORT);
        MergeCommentClass[] mergeComments = new MergeCommentClass[ffChildCursor.getCount()];
        MatrixCursor mergedCommentCursor = new MatrixCursor(CommentsProjection.PROJECTION);
        ArrayList<MergeCommentClass> mergedList = new ArrayList<MergeCommentClass>();

        // The clause starts with the gallery column provider_comment_id, found at COMMENT_ID_IDX
        // in the online projection, followed by NOT IN (.
        StringBuilder where = new StringBuilder();
        where.append(CommentsProjection.ONLINE_MEDIA_COMMENTS_PROJECTION[CommentsProjection.COMMENT_ID_IDX]).append(" NOT IN (");
        if (ffChildCursor != null && ffChildCursor.getCount() > 0 && ffChildCursor.moveToFirst()) {
            for (int i = 0; i < ffChildCursor.getCount(); i++) {
                mergeComments[i] = new MergeCommentClass();
                mergeComments[i].ID = ffChildCursor.getString(CommentsProjection.ID_IDX);
                mergeComments[i].COMMENT_ID = ffChildCursor.getString(CommentsProjection.COMMENT_ID_IDX);
                // Each feed comment id is added as a quoted, escaped SQL literal. For example, ids
                // a1 and b2 give provider_comment_id NOT IN ('a1','b2'). String.valueOf turns a
                // null id into the text null.
                DatabaseUtils.appendEscapedSQLString(where, String.valueOf(mergeComments[i].COMMENT_ID));
                // A comma goes only between entries, so the last id is followed directly by the
                // closing parenthesis.
                if (i < mergeComments.length - 1) {
                    where.append(',');
                }
                mergeComments[i].NAME = ffChildCursor.getString(CommentsProjection.NAME_IDX);
                mergeComments[i].FRIEND_ID = ffChildCursor.getLong(CommentsProjection.FRIEND_IDX);
                mergeComments[i].CONTENT = ffChildCursor.getString(CommentsProjection.CONTENT_IDX);
                mergeComments[i].TIMESTAMP = ffChildCursor.getLong(CommentsProjection.TIMESTAMP_IDX);
                mergeComments[i].IMAGE_URL = ffChildCursor.getString(CommentsProjection.IMAGE_URL_IDX);
                mergedList.add(mergeComments[i]);
                ffChildCursor.moveToNext();
            }
        }
        where.append(')');
        if(ffChildCursor != null) {
            ffChildCursor.close();
        }
        // Gallery comments for the same provider, user and media, minus the ones the feed already
        // holds, so a comment stored in both places is listed once.
        final Cursor galleryDBCursor = ProviderUtils.getUniqueMediaCommentsCached(cr, provider, providerUserId, providerMediaId,
                "UNKNOWN", null, CommentsProjection.ONLINE_MEDIA_COMMENTS_PROJECTION,
                where.toString());
        if (galleryDBCursor != null && galleryDBCursor.getCount() > 0 && galleryDBCursor.moveToFirst()) {
            for (int i = 0; i < galleryDBCursor.getCount(); i++) {
                MergeCommentClass mergeComment = new MergeCommentClass();
                mergeComment.ID = galleryDBCursor.getString(CommentsProjection.ID_IDX);
                mergeComment.COMMENT_ID = galleryDBCursor.getString(CommentsProjection.COMMENT_ID_IDX);
                mergeComment.NAME = galleryDBCursor.getString(CommentsProjection.NAME_IDX);
                mergeComment.FRIEND_ID = getRawContactId(ctx, galleryDBCursor, 1);
                mergeComment.CONTENT = galleryDBCursor.getString(CommentsProjection.CONTENT_IDX);
                mergeComment.TIMESTAMP = galleryDBCursor.getLong(CommentsProjection.TIMESTAMP_IDX);
                mergeComment.IMAGE_URL = galleryDBCursor.getString(CommentsProjection.IMAGE_URL_IDX);
                mergedList.add(mergeComment);
                galleryDBCursor.moveToNext();
            }
        }
        if(galleryDBCursor != null) {
            galleryDBCursor.close();
        }

        // Sorting happens after both lists are filled, so comments from the two stores interleave
        // by time rather than being grouped by store.
        Collections.sort(mergedList, new SortMergedComments());
        for (int i = 0; i < mergedList.size(); i++) {
            // Values are added in PROJECTION order (_id, name, friend_id, content, timestamp,
            // pic_url), which bindChildView reads by CommentsProjection indexes.
            MatrixCursor.RowBuilder rawBuilder = mergedCommentCursor.newRow();
            rawBuilder.add(mergedList.get(i).ID);
            rawBuilder.add(mergedList.get(i).NAME);
            rawBuilder.add(mergedList.get(i).FRIEND_ID);
            rawBuilder.add(mergedList.get(i).CONTENT);
            rawBuilder.add(mergedList.get(i).TIMESTAMP);
            rawBuilder.add(mergedList.get(i).IMAGE_URL);
        }
        return mergedCommentCursor;
    }

    /**
     * Copies the first six comment columns of the current row of sourceCursor into a MatrixCursor
     * row, in the same order as createMergeCommentCursor adds them.
     */
    private void addMatrixCursorRaw(MatrixCursor.RowBuilder rawBuilder, Cursor sourceCursor) {
        rawBuilder.add(sourceCursor.getString(CommentsProjection.ID_IDX));
        rawBuilder.add(sourceCursor.getString(CommentsProjection.NAME_IDX));
        rawBuilder.add(sourceCursor.getLong(CommentsProjection.FRIEND_IDX));
        rawBuilder.add(sourceCursor.getString(CommentsProjection.CONTENT_IDX));
        rawBuilder.add(sourceCursor.getLong(CommentsProjection.TIMESTAMP_IDX));
        rawBuilder.add(sourceCursor.getString(CommentsProjection.IMAGE_URL_IDX));
    }

    /**
     * Reads the source and ids from the extras, loads the list and header, then registers for
     * service broadcasts and cache changes. All of these stay active until onDestroy undoes them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because the platform refuses
        // feature changes once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comments_layout);
        mCommentHeaderPic = (ImageView)findViewById(R.id.commentHeaderPic);
        mCommentHeaderTitle = (TextView)findViewById(R.id.commentHeaderTitle);
        mCommentHeaderTag = (TextView)findViewById(R.id.commentHeaderTag);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mDestroyed = false;

        // The source decides which extras are read. Any value other than the two known sources
        // leaves every id null, so fillCommentList sets up no adapter.
        mCommentSource = extras.getInt("COMMENT_SOURCE", GlobalConfig.COMMENT_SOURCE_INVALID);
        String provider = null;
        String providerAccId = null;
        String ext_album_id = null;
        String providerMedId = null;

        mBitmapCache = BGUtils.getBitmapCache(this);

        if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
            mContentLocation = extras.getInt("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_ONLINE);
            // Local media needs its MediaStore id and mime type for the header, plus the provider
            // media id used to find its gallery copies.
            if(mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
                mLocalMediaId = extras.getString("local_media_id");
                providerMedId = extras.getString("PROVIDER_MEDIA_ID");
                mMimeType = extras.getInt("MIME_TYPE", GlobalConfig.MIME_TYPE_NOT_KNOWN);
            } else {
                // Remote media is identified by provider name, account id, album id (the "ID"
                // extra) and provider media id, which fillCommentList passes to
                // getAlbumMediaCached.
                provider = extras.getString("PROVIDER_ID");
                providerAccId = extras.getString("PROVIDER_ACCOUNT_ID");
                ext_album_id = extras.getString("ID");
                providerMedId = extras.getString("PROVIDER_MEDIA_ID");
            }
        } else if (mCommentSource == GlobalConfig.COMMENT_SOURCE_FRIEND_FEED) {
            // In friend-feed mode the intent data is the feed item's Uri, and parseId takes its
            // trailing number as mFFItemId.
            intentUri = intent.getData();
            mFFItemId = ContentUris.parseId(intentUri);
        }
        fillCommentList(provider, providerAccId, ext_album_id, providerMedId);

        // The three actions are the comment result, the rating result and the comment upload
        // result handled by mOnlineContentReceiver.
        IntentFilter intentFilter = new IntentFilter(
                "com.motorola.blur.myalbums.UPDATE_COMMENTS");
        intentFilter.addAction("com.motorola.blur.myalbums.UPDATE_RATINGS");
        intentFilter.addAction("com.motorola.blur.myalbums.UPLOAD_COMMENTS");

        registerReceiver(mOnlineContentReceiver, intentFilter);

        // With mHandler registered, a cache that finishes loading a value sends
        // MESSAGE_CACHE_HAS_NEW_VALUES, and the handler redraws the list.
        mFriendPictureCache = FriendPictureCache.singleton(this, MyLooper.singleton());
        mFriendPictureCache.addOnCacheChangedListener(mHandler);

        mFriendNameCache = FriendNameCache.singleton(this, MyLooper.singleton());
        mFriendNameCache.addOnCacheChangedListener(mHandler);

        mProviderIconCache = ProviderIconCache.singleton(this, MyLooper.singleton());
        mProviderIconCache.addOnCacheChangedListener(mHandler);

        // Dialog state starts empty, so the first send uploads nothing until the user makes a
        // choice.
        mLike = -1;
        mRating = -1;
        mDialogType = -1;
        if (!Logger.isLoggable(TAG, Log.DEBUG)) {
            return;
        }
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[] {
                    "mCommentSource=", mCommentSource,
                    "mContentLocation=", mContentLocation,
                    "mMimeType=", mMimeType,
                    "mFFItemId=", mFFItemId
            });
        }
    }

    /**
     * Cancels the spinner and clears the field, so the next fetchLiveComment builds and shows a
     * new one.
     */
    private void removeProgresBar() {
        if (mOnlineFetchingDialog != null) {
            mOnlineFetchingDialog.cancel();
            mOnlineFetchingDialog = null;
        }
    }

    /**
     * Decodes the image at uri in two passes: the first reads only the size, the second decodes a
     * subsampled copy aimed at the 100 by 100 box. Any exception, including a failed open, gives
     * null.
     */
    public Bitmap fullSizeBitmap(Uri uri) {
        Bitmap bmp = null;
        final int targetWidth = THUMBNAIL_TARGET_SIZE_L;
        final int targetHeight = THUMBNAIL_TARGET_SIZE_S;

        try {
            ParcelFileDescriptor pfdInput = getContentResolver()
                    .openFileDescriptor(uri, "r");

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass fills only outWidth and outHeight, which
            // computeSampleSize needs.
            BitmapUtil.decodeFileDescriptor(pfdInput.getFileDescriptor(), null,
                    options);
            // Both targets are the constant 100, so subsampling is always computed here.
            if (targetWidth != -1 && targetHeight != -1) {
                options.inSampleSize = computeSampleSize(options, targetWidth,
                        targetHeight);
            }
            // The second pass decodes pixels at the chosen sample size into ARGB_8888.
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bmp = BitmapUtil.decodeFileDescriptor(pfdInput.getFileDescriptor(),
                    null, options);
            pfdInput.close();
        } catch (Exception ex) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.w(TAG, ex, new Object[] {
                        "got exception decoding bitmap " });
            }
            bmp = null;
        }
        return bmp;
    }

    /**
     * Picks the larger of the two side ratios so that both sides fit the box. For 1200x800 with
     * targets of 100: short side 800/100 = 8, long side 1200/100 = 12, so 12. An image smaller
     * than the box gives 0, which becomes 1 so it is not subsampled.
     */
    private int computeSampleSize(BitmapFactory.Options options, int targetS, int targetL) {
        int w = options.outWidth;
        int h = options.outHeight;
        int longBorder = Math.max(w, h);
        int shortBorder = Math.min(w, h);
        int candidateS = shortBorder / targetS;
        int candidateL = longBorder / targetL;
        int candidate = Math.max(candidateS, candidateL);
        if (candidate == 0) {
            return 1;
        }
        return candidate;
    }


    /**
     * Loads the MediaStore micro thumbnail for the local media off the main thread, and sets it as
     * the header picture on the main thread. The single parameter is the MediaStore id as text,
     * and parseLong throws on non-numeric text.
     */
    private class generateBitmapTask extends AsyncTask<String, Void,
                    Bitmap> {
        @Override
        protected Bitmap doInBackground(String... providerMediaId) {
            BitmapFactory.Options mOptions = new BitmapFactory.Options();
            mOptions.outHeight = THUMBNAIL_TARGET_SIZE_S;
            mOptions.outWidth = THUMBNAIL_TARGET_SIZE_L;
            ContentResolver cr = getContentResolver();
            Bitmap bitmap = null;
            // Videos and images keep their thumbnails in separate MediaStore tables, so mMimeType
            // picks which one to query.
            if (mMimeType == GlobalConfig.MIME_TYPE_VIDEO) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, Long
                        .parseLong(providerMediaId[0]),
                        MediaStore.Video.Thumbnails.MICRO_KIND, mOptions);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Long
                        .parseLong(providerMediaId[0]),
                        MediaStore.Images.Thumbnails.MICRO_KIND, mOptions);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the header ImageView with no image.
            mCommentHeaderPic.setImageBitmap(result);
        }
    }

    /**
     * Finds the header image, title and caption for the current source, then lays out the title
     * and caption. The layout depends on which of the two texts are present and on orientation.
     */
    private void fillCommentHeader(String ext_id) {
        String imgTitle = null;
        String imgCaption = null;
        Bitmap bitmap = null;
        if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
            if (mContentLocation == GlobalConfig.CONTENT_LOCATION_ONLINE) {
                // Remote media takes the first group row, which comes from the album query in
                // fillCommentList.
                Cursor mediaDataCursor = mGroupCursor;
                if (mediaDataCursor != null) {
                    if (mediaDataCursor.moveToFirst()) {
                        // Prefers the small image URL and falls back to the large one. With
                        // neither, no image is requested, but the title and caption are still
                        // read.
                        String sUri = mediaDataCursor.getString(PROVIDER_MEDIA_SMALL_URL);
                        if (TextUtils.isEmpty(sUri)) {
                            sUri = mediaDataCursor.getString(PROVIDER_MEDIA_LARGE_URL);
                        }
                        if (!TextUtils.isEmpty(sUri)) {
                            Uri uri = Uri.parse(sUri);
                            String localMediaId = mediaDataCursor.getString(LOCAL_MEDIA_ID);
                            // Because this is an AUTO_UPDATE request with this activity as
                            // requester, the cache may return null now and later call
                            // refreshScreen. refreshScreen posts REFRESH_HEADER_BITMAP, which runs
                            // this method again.
                            BitmapRequest request = SimpleBitmapRequest.obtainForOnlineMedia(
                                    1,
                                    null,
                                    null,
                                    0,
                                    0,
                                    sUri,
                                    mediaDataCursor.getString(PROVIDER),
                                    null,
                                    localMediaId,
                                    this,
                                    BitmapRequest.Resolution.AUTO_UPDATE,
                                    BitmapRequest.Type.ONLINE,
                                    false,
                                    true,
                                    0,
                                    mediaDataCursor.getLong(_ID));

                           bitmap = mBitmapCache.getBitmap(request);
                        }
                        imgTitle = mediaDataCursor.getString(TITLE);
                        imgCaption = mediaDataCursor.getString(CAPTION);
                    }
                }
            } else {
                // Local media is looked up in MediaStore for its title and modification time,
                // using the image or video table according to mMimeType.
                ContentResolver cr = getContentResolver();
                Cursor mediaDataCursor = null;
                final String[] OFFLINE_MEDIA_PROJECTION =
                    new String[] { MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_MODIFIED };
                if (mMimeType == GlobalConfig.MIME_TYPE_IMAGE) {
                        mediaDataCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            OFFLINE_MEDIA_PROJECTION, MediaStore.Images.Media._ID + "=?",
                            new String[] { mLocalMediaId }, null);
                } else {
                    mediaDataCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            OFFLINE_MEDIA_PROJECTION,
                            MediaStore.Video.Media._ID + "=?", new String[] { mLocalMediaId },
                            null);
                }
                if (mediaDataCursor != null) {
                    if (mediaDataCursor.moveToFirst()) {
                        // The thumbnail is loaded asynchronously, so bitmap stays null here and
                        // the header picture is set later by the task.
                        new generateBitmapTask().execute(mLocalMediaId);
                        imgTitle = mediaDataCursor.getString(0);
                        // DATE_MODIFIED is in seconds, so it is multiplied by 1000 to get the
                        // milliseconds DateFormat expects. For example, 1,000,000 s becomes
                        // 1,000,000,000 ms and is then formatted with the MMMdd_yyyy pattern
                        // string.
                        imgCaption = DateFormat
                                .format(
                                        getResources().getString(
                                                R.string.MMMdd_yyyy),
                                        mediaDataCursor.getLong(1) * 1000)
                                .toString();
                    }
                    mediaDataCursor.close();
                    mediaDataCursor = null;
                }
            }
        } else if (mCommentSource == GlobalConfig.COMMENT_SOURCE_FRIEND_FEED) {
            // Friend-feed items go in two steps: the feed item gives media_id, and that id selects
            // the media row with title, caption and URIs.
            Cursor mediaItemCursor = getContentResolver().query(intentUri,
                    new String[] { "media_id" }, null, null,
                    null);
            if (mediaItemCursor != null && mediaItemCursor.getCount() > 0) {
                if (mediaItemCursor.moveToFirst()) {
                    int mediaItemId = mediaItemCursor.getInt(0);
                    if (mediaItemCursor != null) {
                        mediaItemCursor.close();
                    }
                    mediaItemCursor = getContentResolver().query(
                            ProviderShared.Media.CONTENT_URI,
                            FFMediaProjection.MEDIA_PROJECTION,
                            "_id=" + mediaItemId, null,
                            null);
                    if (mediaItemCursor != null) {
                        if (mediaItemCursor.moveToFirst()) {
                            Uri uri = ContentUris.withAppendedId(
                                    ProviderShared.Media.CONTENT_URI,
                                    mediaItemId);
                            // The media URI is the image source by default. A media type of 2
                            // switches to the thumbnail URI.
                            String thumbUrl = mediaItemCursor
                                    .getString(FFMediaProjection.MEDIA_URI);
                            boolean isVideo = (mediaItemCursor
                                    .getInt(FFMediaProjection.MEDIA_TYPE)
                                    == 2) ? true : false;
                            // Videos are shown by their thumbnail URI
                            if (isVideo) {
                                thumbUrl = mediaItemCursor
                                        .getString(FFMediaProjection.THUMNAIL_URI);
                            }

                            // Requested as a DB-type low-resolution bitmap. If it fails,
                            // downloadFailed repeats the request as an ONLINE request and rebuilds
                            // the header once that succeeds.
                            BitmapRequest bitmapRequest = SimpleBitmapRequest
                                    .obtain(1,
                                            uri,
                                            null,
                                            0,
                                            0,
                                            thumbUrl,
                                            mProvider,
                                            mProviderMediaId,
                                            this,
                                            BitmapRequest.Resolution.LOW_RES,
                                            BitmapRequest.Type.DB,
                                            false, 0);
                            bitmap = mBitmapCache.getBitmap(bitmapRequest);
                            imgTitle = mediaItemCursor
                                .getString(FFMediaProjection.TITLE);
                            imgCaption = mediaItemCursor
                                .getString(FFMediaProjection.CAPTION);
                        }
                        mediaItemCursor.close();
                        mediaItemCursor = null;
                    }
                }
            } else if (mediaItemCursor != null) {
                mediaItemCursor.close();
            }
        }

        // A null bitmap leaves the current picture in place, so an earlier or pending image is not
        // cleared.
        if(bitmap != null) {
            mCommentHeaderPic.setImageBitmap(bitmap);
        }

        mOrientation = getResources().getConfiguration().orientation;

        // With both texts present, a long title takes two lines and hides the caption, and a short
        // title takes one line with the caption ellipsized below it. For example, in portrait a
        // 30-character title exceeds 24 and hides the caption, while a 20-character title shows
        // both.
        if ((imgTitle != null && imgTitle.length() > 0)
                && (imgCaption != null && imgCaption.length() > 0)) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (imgTitle.length() > 57) {
                    mCommentHeaderTitle.setText(imgTitle);
                    mCommentHeaderTitle.setMaxLines(2);
                    mCommentHeaderTag.setVisibility(View.GONE);
                } else {
                    mCommentHeaderTitle.setText(imgTitle);
                    mCommentHeaderTitle.setMaxLines(1);
                    mCommentHeaderTag.setVisibility(View.VISIBLE);
                    mCommentHeaderTag.setText(imgCaption);
                    mCommentHeaderTag.setMaxLines(1);
                    mCommentHeaderTag.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                if (imgTitle.length() > 24) {
                    mCommentHeaderTitle.setText(imgTitle);
                    mCommentHeaderTitle.setMaxLines(2);
                    mCommentHeaderTag.setVisibility(View.GONE);
                } else {
                    mCommentHeaderTitle.setText(imgTitle);
                    mCommentHeaderTitle.setMaxLines(1);
                    mCommentHeaderTag.setVisibility(View.VISIBLE);
                    mCommentHeaderTag.setText(imgCaption);
                    mCommentHeaderTag.setMaxLines(1);
                    mCommentHeaderTag.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } else if ((imgTitle != null && imgTitle.length() > 0)
                && (imgCaption == null || imgCaption.length() < 1)) {
            mCommentHeaderTitle.setText(imgTitle);
            mCommentHeaderTitle.setMaxLines(2);
            mCommentHeaderTag.setVisibility(View.GONE);
        } else if ((imgTitle == null || imgTitle.length() < 1)
                && (imgCaption != null && imgCaption.length() > 0)) {
            // Caption only: the caption is shown in the title view.
            mCommentHeaderTitle.setText(imgCaption);
            mCommentHeaderTitle.setMaxLines(2);
            mCommentHeaderTag.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the group cursor for the current source, installs CommentAdapter on it, expands every
     * group and, for the online source, queues a live fetch per group. The header is filled last
     * because for remote media it reads mGroupCursor.
     */
    private void fillCommentList(String provider, String providerAccId, String ext_album_id, String ext_id) {
        Cursor c = null;

        if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
            String localMediaIDE = null;
            new ArrayList<String>();
            // Looks up the gallery row for the provider media id to learn whether the media is
            // linked to a local item.
            String whereClause = "provider_media_id = ?";
            Cursor lclMedCursor = getContentResolver()
                    .query(CMPGallery.Gallery.Media.CONTENT_URI, OnlineMediaProjection.ONLINE_MEDIA_PROJECTION,
                            whereClause, new String[] { String.valueOf(ext_id) }, null);
            if (lclMedCursor != null && lclMedCursor.moveToFirst()) {
                localMediaIDE = lclMedCursor.getString(LOCAL_MEDIA_ID);
            }
            lclMedCursor.close();

            lclMedCursor = null;

            // A linked local item loads every gallery row tied to that local id on the SD card, so
            // one photo shared to several providers gets one group each. No rows means the media
            // is treated as not uploaded.
            if (localMediaIDE != null && localMediaIDE.length() > 0) {
                lclMedCursor = ProviderUtils.getLocalAlbumMediaCached(getContentResolver(),
                        CMPShare.MediaSharing.getSDCardID(), localMediaIDE, OnlineMediaProjection.ONLINE_MEDIA_PROJECTION);
                if (lclMedCursor == null || lclMedCursor.getCount() == 0) {
                    Toast.makeText(this, R.string.media_not_uploaded,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                // Orders the groups by their latest comment. A null result means no comments were
                // found, and the unsorted cursor is kept. When a sorted copy is returned, the
                // source cursor is closed because the MatrixCursor holds its own values.
                c = getGroupCursorSortedByCommentTime(lclMedCursor,
                        getContentResolver());
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    lclMedCursor.close();
                } else {
                    c = lclMedCursor;
                }
            } else if(mContentLocation == GlobalConfig.CONTENT_LOCATION_LOCAL) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.e(TAG, new Object[]{"Local media is not shared, then how I did I come here? Letz exit"});
                }
                Toast.makeText(this, R.string.media_not_uploaded,
                        Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Remote media is a single gallery row found by provider, account, album and media
                // id.
                c = ProviderUtils.getAlbumMediaCached(getContentResolver(), provider, providerAccId,
                        ext_album_id, ext_id, OnlineMediaProjection.ONLINE_MEDIA_PROJECTION);
            }

        } else if (mCommentSource == GlobalConfig.COMMENT_SOURCE_FRIEND_FEED) {
            // Look up the feed item, then its media for the provider ids.
            ContentResolver cr = getContentResolver();
            // The feed item row provides media_id and provider id, read by MEDIA_ID_IDX and
            // PROVIDER_ID_IDX.
            c = cr.query(
                    ContentUris.withAppendedId(ProviderShared.Items.CONTENT_URI, mFFItemId),
                    FEED_ITEM_PROJECTION, null, null, null);
            if (c != null && c.moveToFirst()) {
                // The provider id is turned into the provider name, which the caches and upload
                // calls use as a key.
                long providerId = c.getLong(PROVIDER_ID_IDX);
                mProvider = DeviceSetup.getProviderName(cr, providerId);
                // get external media id
                String provider_mediaId = null;
                // app_params carries the provider's media and album ids, and ext_person_id is the
                // owner's id at the provider.
                Cursor mc = cr.query(ProviderShared.Media.CONTENT_URI, new String[] {
                    "app_params", "ext_person_id"
                }, "_id=" + c.getInt(MEDIA_ID_IDX),
                        null, null);
                if (mc != null) {
                    if (mc.moveToFirst()) {
                        provider_mediaId = mc.getString(0);
                        mProviderMediaId = provider_mediaId;
                        mProviderSourceId = mc.getString(1);

                        // If the media owner's raw contact is the device owner's own contact for
                        // this provider, mProviderSourceId becomes "-1". bindGroupView then hides
                        // the fave action, since it requires a real user id.
                        Cursor rawCursor = MyFriendsCursorHelper.createRawFriendsCursor(getApplicationContext(), mProvider, mProviderSourceId, null, null);
                        if (rawCursor != null) {
                            if (rawCursor.moveToFirst()) {
                                long rawContactId = rawCursor.getLong(rawCursor.getColumnIndex("_id"));
                                long myRawId = getMeFriendId(mProvider);
                                if (rawContactId == myRawId) {
                                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.v(TAG,
                                                new Object[] { "launched for FF, contacts matched", "its me :)" });
                                    }
                                    mProviderSourceId = "-1";
                                }
                            }
                            rawCursor.close();
                        }
                        // When app_params can be split, mProviderMediaId and mProviderAlbumId come
                        // from it. Otherwise mProviderMediaId keeps the raw app_params text and
                        // the album id stays null.
                        String[] data = BGUtils.getMediaIdAndAlbumIdFromAppParams(provider_mediaId);
                        if (data != null) {
                            mProviderMediaId = data[0];
                            mProviderAlbumId = data[1];
                        }
                    }
                    mc.close();
                }

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[] { "provider: ", mProvider });
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[] { "ext id: ", mProviderMediaId });
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[] { "ext person id: ", mProviderSourceId });
                    }
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.v(TAG, new Object[] { "mProviderAlbumId=",  mProviderAlbumId });
                    }
                }
            }
        }
        if (c != null) {
            // The adapter takes ownership of c. onDestroy releases it through changeCursor(null),
            // which closes the old cursor.
            mGroupCursor = c;
            mCommentListAdapter = new CommentAdapter(c, this);
            setListAdapter(mCommentListAdapter);

            ExpandableListView list = getExpandableListView();
            // Expands every group so that comments show without tapping. Expanding a friend-feed
            // group runs getChildrenCursor, which also queues its live fetch.
            for (int i = 0; i < list.getCount(); i++) {
                list.expandGroup(i);
            }
            // Online groups each get a live fetch with their own provider ids. Friend-feed groups
            // get theirs from getChildrenCursor.
            if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
                if (c.moveToFirst()) {
                    do {
                        String groupProvider = c.getString(PROVIDER);
                        String providerUserId = c.getString(PROVIDER_USER_ID);
                        String provider_album_id = c.getString(PROVIDER_ALBUM_ID);
                        String provider_media_id = c.getString(PROVIDER_MEDIA_ID);
                        fetchLiveComment(groupProvider, providerUserId, provider_album_id, provider_media_id);
                    } while (c.moveToNext());
                }
            }
        }
        fillCommentHeader(ext_id);
    }


    /**
     * Adapter with one group per media row and that media's comments as children. The children
     * come from gallery comments for the online source, or from createMergeCommentCursor for
     * friend-feed items.
     */
    private class CommentAdapter extends CursorTreeAdapter {
        private CommentAdapter(Cursor cursor, Context context) {
            super(cursor, context, true);
        }

        /**
         * Called for each group as it is expanded. For friend-feed items it also queues a live
         * fetch each time, using the shared provider fields rather than the group row.
         */
        @Override
        protected Cursor getChildrenCursor(Cursor groupCursor) {
            Cursor childCursor = null;
            if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
                childCursor = ProviderUtils.getMediaCommentsCached(getContentResolver(),
                        groupCursor.getString(PROVIDER), groupCursor.getString(PROVIDER_USER_ID), groupCursor.getString(PROVIDER_MEDIA_ID),
                        "UNKNOWN", null, CommentsProjection.ONLINE_MEDIA_COMMENTS_PROJECTION);
            } else if (mCommentSource == GlobalConfig.COMMENT_SOURCE_FRIEND_FEED) {
                long mediaId = groupCursor.getLong(MEDIA_ID_IDX);
                childCursor = createMergeCommentCursor(CommentActivity.this, mProvider, mProviderSourceId, mProviderAlbumId,
                        mProviderMediaId, mediaId);
                fetchLiveComment(mProvider, mProviderSourceId, mProviderAlbumId, mProviderMediaId);
            }
            return childCursor;
        }

        /**
         * Create the group View
         */
        @Override
        protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
            // Inflates the group row and caches its views in a ViewHolderGroup tag, so
            // bindGroupView can skip findViewById.
            LinearLayout view = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.comments_list_group,
                    parent, false);

            final ViewHolderGroup holderGroup = new ViewHolderGroup();
            holderGroup.sNIcon = (ImageView) view.findViewById(R.id.sn_icon);
            holderGroup.sNText = (TextView) view.findViewById(R.id.text);
            holderGroup.plusIcon = (ImageView) view.findViewById(R.id.plus);
            holderGroup.sNRatingSummary = (TextView)view.findViewById(R.id.like_rating_summary);
            holderGroup.ratingSummaryIcon = (ImageView)view.findViewById(R.id.rating_summary);
            holderGroup.ratingBarSummary  = (RatingBar)view.findViewById(R.id.ratingbar_summary);

            view.setTag(holderGroup);
            return view;
        }

        private class ViewHolderGroup {
            ImageView sNIcon;
            TextView sNText;
            ImageView plusIcon;
            TextView sNRatingSummary;
            ImageView ratingSummaryIcon;
            RatingBar ratingBarSummary;
        }

        /**
         * Fills a group row from the provider's capabilities. It sets the title and icon, shows
         * either an average rating or a like summary, works out the dialog kind and title for the
         * add button, and wires that button to copy this group's provider ids before showing the
         * dialog.
         */
        @Override
        protected void bindGroupView(View view, Context context,
                Cursor cursor, boolean isExpanded)
        {
            ViewHolderGroup holderGroup = (ViewHolderGroup) view.getTag();

            int ratingType = -1;
            String tempRateLabel = null;

            StringBuilder titleBuilder = new StringBuilder();

            final String provider;
            final String providerUserId;
            final String providerMediaId;
            final String providerAlbumId;
            final long providerId;
            // Online groups carry their own provider ids. Friend-feed groups use the fields filled
            // in fillCommentList, with the provider id read from the feed row.
            if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
                provider = cursor.getString(PROVIDER);
                providerUserId = cursor.getString(PROVIDER_USER_ID);
                providerMediaId = cursor.getString(PROVIDER_MEDIA_ID);
                providerAlbumId = cursor.getString(PROVIDER_ALBUM_ID);
                providerId = DeviceSetup.getProviderId(context.getContentResolver(), provider);
            } else {
                provider = mProvider;
                providerUserId = mProviderSourceId;
                providerMediaId = mProviderMediaId;
                providerAlbumId = mProviderAlbumId;
                providerId = cursor.getLong(PROVIDER_ID_IDX);
            }

            // Capitalises the first letter, e.g. a provider named "photos" becomes "Photos". The
            // provider name must be non-empty.
            String providerUppercase = provider.substring(0, 1).toUpperCase() +
                    provider.substring(1);
            String groupString = providerUppercase +
                    " " + getResources().getString(R.string.Comments) ;

            holderGroup.sNText.setText(groupString);
            Bitmap providerIcon = mProviderIconCache.getIcon(providerId, "_thumb.png");
            holderGroup.sNIcon.setImageBitmap(providerIcon);

            ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(context);
            SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
            String label = "";
            boolean isFave = false;
            // A rating label of "Favorite", in any case, switches the like wording, icons and
            // dialog to the fave variants.
            if (capabilities.getRating() != null && capabilities.getRating().getLabel() != null)
            {
                label = capabilities.getRating().getLabel();
                if (label.equalsIgnoreCase("Favorite")) {
                    isFave = true;
                }
            }

            if (isFave) {
                holderGroup.ratingSummaryIcon.setImageResource(R.drawable.btn_rating_star_on_normal);
            } else {
                holderGroup.ratingSummaryIcon.setImageResource(R.drawable.ic_control_unlike);
            }

            // The dialog kind and title grow with each capability. For example, comment plus
            // rating gives COMMENT_AND_RATING with the text " comment and rating"; if like is also
            // allowed, the kind becomes COMMENT_AND_LIKING and " and like" is appended.
            if (capabilities.canCreateContentComment()) {
                ratingType = DIALOG_TYPE_COMMENT;
                titleBuilder.append(" "
                        + getResources().getString(R.string.comment));
            }
            if (capabilities.canCreateContentRating()) {
                ratingType = DIALOG_TYPE_RATING;
                if(titleBuilder.length() > 0) {
                    ratingType = DIALOG_TYPE_COMMENT_AND_RATING;
                    titleBuilder.append(" "
                            + getResources().getString(R.string.and));
                }
                titleBuilder.append(" "
                        + getResources().getString(R.string.rating));
            }

            // Average rating: the rating_text values are summed and divided by their count, e.g.
            // 3, 4 and 5 give 12/3 = 4.0. With no ratings the summary bar keeps its previous
            // value.
            if (capabilities.canReadContentRating()) {
                holderGroup.sNText.setText(getResources().getString(R.string.comments_and_ratings, providerUppercase));
                holderGroup.sNRatingSummary.setText(getResources().getString(R.string.average_rating) + " ");

                Cursor ratingCursor = ProviderUtils.getMediaRatingsCached(getContentResolver(), provider, providerUserId,
                        providerMediaId, "UNKNOWN", null, RatingsProjection.PROJECTION);
                ratingCursor.moveToFirst();
                int noOfRatings = ratingCursor.getCount();
                float ratingAverage = 0;
                Float f = null;
                f = new Float(0.0);

                if (noOfRatings > 0) {
                    if(!mCheckinCompleted) {
                        mCheckinCompleted = true;
                    }

                    for(int i=0; i<noOfRatings; i++) {
                        ratingAverage +=  Float.parseFloat(ratingCursor.getString(RatingsProjection.RATING_TEXT_IDX));
                        ratingCursor.moveToNext();
                    }
                    ratingAverage /= noOfRatings;
                    holderGroup.ratingBarSummary.setRating(ratingAverage);
                }
                ratingCursor.close();
                ratingCursor = null;
                holderGroup.ratingSummaryIcon.setVisibility(View.GONE);
            }

            // Liking is offered for plain likes, or for faves only when the owner id is non-empty
            // and not "-1", which fillCommentList uses for the device owner's own media.
            if (capabilities.canCreateContentLike() && ((isFave && !TextUtils.isEmpty(providerUserId) && !providerUserId.equals("-1"))|| !isFave)) {
                ratingType = DIALOG_TYPE_LIKING;
                if (titleBuilder.length() > 0) {
                    ratingType = DIALOG_TYPE_COMMENT_AND_LIKING;
                    titleBuilder.append(" " + getResources().getString(R.string.and));
                }
                if (isFave) {
                    tempRateLabel = getResources().getString(R.string.fave);
                    titleBuilder.append(" " + getResources().getString(R.string.fave));
                } else {
                    tempRateLabel = getResources().getString(R.string.like);
                    titleBuilder.append(" " + getResources().getString(R.string.like));
                }
            }

            // Like summary. For two providers matched by name, the first non-null author is named,
            // and one like uses the single-name string. More likes pass the name and likeCount -
            // 1, so 3 likes give the name plus 2. With no author names only the count is used.
            if (capabilities.canReadContentLike()) {
                if (isFave) {
                    holderGroup.sNText.setText(getResources().getString(R.string.comments_and_faves, providerUppercase));
                } else {
                    holderGroup.sNText.setText(getResources().getString(R.string.comments_and_like, providerUppercase));
                }

                Cursor likeCursor = ProviderUtils.getMediaRatingsLikeCached(getContentResolver(), provider, providerUserId,
                        providerMediaId, "UNKNOWN", null, RatingsProjection.PROJECTION);
                likeCursor.moveToFirst();
                int likeCount = likeCursor.getCount();

                if (likeCount > 0) {
                    if (!mCheckinCompleted) {
                        mCheckinCompleted = true;
                    }
                    if (provider.equalsIgnoreCase("facebook") || provider.equalsIgnoreCase(
                            "flickr")) {
                        String name = null;
                        likeCursor.moveToFirst();
                        do {
                            name = likeCursor.getString(RatingsProjection.RATING_AUTHOR);
                            if (name != null) {
                                break;
                            }
                        } while (likeCursor.moveToNext());
                        if (name != null) {
                            String mString = null;
                            if (likeCount == 1) {
                                mString = getResources().getString(isFave ? R.string.one_named_people_added_to_fave
                                                : R.string.one_named_people_liked, name);
                            } else {
                                mString = getResources().getString(isFave ? R.string.many_people_added_to_fave
                                                : R.string.many_people_liked, name, (likeCount - 1));
                            }
                            holderGroup.sNRatingSummary.setText(mString);
                            if (!TextUtils.isEmpty(mString)) {
                                holderGroup.sNRatingSummary.setVisibility(View.VISIBLE);
                                holderGroup.ratingSummaryIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            holderGroup.sNRatingSummary.setText(getResources().getString(
                                    likeCount > 1 ? isFave ? R.string.some_people_added_to_fave
                                                    : R.string.some_people_liked : isFave ? R.string.one_people_added_to_fave
                                                    : R.string.one_people_liked, likeCount));
                        }
                    } else {
                        // For other providers, the first row's rating_text is used as the name in
                        // the one-person string, whatever the count.
                        holderGroup.sNRatingSummary.setText(getResources().getString(
                                R.string.one_named_people_liked,
                                likeCursor.getString(RatingsProjection.RATING_TEXT_IDX)));
                    }
                } else {
                    holderGroup.sNRatingSummary.setVisibility(View.GONE);
                    holderGroup.ratingSummaryIcon.setVisibility(View.GONE);
                }
                holderGroup.ratingBarSummary.setVisibility(View.GONE);
                likeCursor.close();
                likeCursor = null;
            }

            // A provider that can read neither likes nor ratings gets no summary widgets at all.
            if (!capabilities.canReadContentLike() && !capabilities.canReadContentRating()){
                holderGroup.ratingBarSummary.setVisibility(View.GONE);
                holderGroup.sNRatingSummary.setVisibility(View.GONE);
                holderGroup.ratingSummaryIcon.setVisibility(View.GONE);
            }

            final int ratingTypeFinal = ratingType;
            final String rateLabelFinal = tempRateLabel;
            // The action words are inserted into the add_actions string to form the dialog title.
            final String titleFinal = getResources().getString(R.string.add_actions, titleBuilder);

            // With no create capability the add icon is shown disabled and gets no click listener.
            if (!capabilities.canCreateContentComment() && !capabilities.canCreateContentRating()
                     && !capabilities.canCreateContentLike()) {
                holderGroup.plusIcon.setClickable(false);
                holderGroup.plusIcon.setImageResource(R.drawable.ic_control_add_disabled);
            } else {
                holderGroup.plusIcon.setVisibility(View.VISIBLE);
                holderGroup.plusIcon.setImageResource(R.drawable.ic_control_add_selector);
                holderGroup.plusIcon.setClickable(true);
                holderGroup.plusIcon.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped group's ids are copied into the shared fields before
                                // showDialog, because onPrepareDialog and the send handler read
                                // the provider from them. A provider that cannot create comments
                                // only gets a toast, even if it could rate or like.
                                mProvider = provider;
                                mProviderSourceId = providerUserId;
                                mProviderMediaId = providerMediaId;
                                mProviderAlbumId = providerAlbumId;
                                mDialogType = ratingTypeFinal;
                                Context context = getApplicationContext();
                                ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(context);
                                if (pc != null) {
                                    SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
                                    if (capabilities == null || !capabilities.canCreateContentComment()) {
                                        Toast.makeText(CommentActivity.this,
                                                getResources().getText(R.string.comments_not_supported),
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                // The activity builds the dialog only once and reuses it, so the
                                // title, label and kind travel through mDialogBundle and are
                                // applied in onPrepareDialog on every show.
                                mDialogBundle.putString(ALERT_BUNDLE_TITLE, titleFinal);
                                mDialogBundle.putString(ALERT_BUNDLE_LABEL, rateLabelFinal);
                                mDialogBundle.putInt(ALERT_BUNDLE_RATING_TYPE, ratingTypeFinal);
                                showDialog(DIALOG_COMMENT_RATE);
                            }
                        });
            }
        }

        @Override
        protected View newChildView(Context context, Cursor cursor,
                boolean isLastChild, ViewGroup viewGroup) {
            // Inflates a comment row and caches its four views in a ViewHolder tag.
            RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.comments_list_child,
                    viewGroup, false);

            final ViewHolder holder = new ViewHolder();

            holder.name = (TextView)view.findViewById(R.id.comment_list_child_name_text);
            holder.comment = (TextView)view.findViewById(R.id.comment_list_child_comment_text);
            holder.timestamp = (TextView)view.findViewById(R.id.comment_tlist_child_timestamp_text);
            holder.image = (ImageView)view.findViewById(R.id.comment_list_child_image);

            view.setTag(holder);

            return view;
        }

        /**
         * Fills a comment row. The name falls back to "unknown". The avatar and display name come
         * from the contact caches when the commenter resolves to a raw contact; otherwise the
         * avatar is loaded from the comment's picture URL through getWebImage, with a default
         * contact icon until it arrives.
         */
        @Override
        protected void bindChildView(View view, Context context,
                Cursor cursor, boolean isLastChild) {
            String name = cursor.getString(CommentsProjection.NAME_IDX);
            if (TextUtils.isEmpty(name))
                name = "unknown";

            ViewHolder holder = (ViewHolder) view.getTag();

            holder.name.setText(name);

            holder.comment.setText(cursor.getString(CommentsProjection.CONTENT_IDX));
            // The timestamp column holds milliseconds, and DateUtil formats them relative to now.
            Date date = new Date(cursor.getLong(CommentsProjection.TIMESTAMP_IDX));
            holder.timestamp.setText(DateUtil.getFaceBookDateTime(context, date));
            Bitmap bm = null;

            long personId = getRawContactId(context, cursor, mCommentSource);
            if (personId > 0) {
                // The caches may not hold the value yet. When they load it, mHandler gets
                // MESSAGE_CACHE_HAS_NEW_VALUES and the row is bound again.
                bm = mFriendPictureCache.getValue(personId);
                String friendName = mFriendNameCache.getValue(personId);
                if (friendName != null) {
                    holder.name.setText(friendName);
                }
            } else {
                bm = getWebImage(cursor.getString(CommentsProjection.IMAGE_URL_IDX));
            }

            if (bm != null) {
                holder.image.setImageBitmap(bm);
            } else {
                holder.image.setImageResource(R.drawable.ic_thb_contact_photo);
            }
        }

        private class ViewHolder {
            TextView name;
            TextView comment;
            TextView timestamp;
            ImageView image;
        }
    }

    /**
     * Feed item columns read through MEDIA_ID_IDX and PROVIDER_ID_IDX.
     */
    private static final String[] FEED_ITEM_PROJECTION = {
            "_id",
            "media_id",
            "provider"
    };

    /**
     * Resolves the commenter of the current child row to a raw contact id. Online rows are looked
     * up by provider and provider friend id, and 0 is returned when no contact matches.
     * Friend-feed rows already hold the id in friend_id. Any other source value gives 0.
     */
    public static long getRawContactId(Context context, Cursor childCursor, int inCommentSource) {
        long rawContactId = 0;
        if (inCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
            String provider = childCursor.getString(CommentsProjection.PROVIDER_IDX);
            String providerUserId = childCursor.getString(CommentsProjection.FRIEND_IDX);
            Cursor c = MyFriendsCursorHelper.createRawFriendsCursor(context, provider, providerUserId, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    rawContactId = c.getLong(c.getColumnIndex("_id"));
                }
                c.close();
            }
        } else if (inCommentSource == GlobalConfig.COMMENT_SOURCE_FRIEND_FEED) {
            rawContactId = childCursor.getLong(CommentsProjection.FRIEND_IDX);
        }
        return rawContactId;
    }

    /**
     * Returns the avatar for a URL from mCache, or starts a background download and returns null.
     * A key mapped to null marks a pending download, so it is not started twice. A key whose
     * SoftReference has been cleared is downloaded again. An empty URL returns null at once.
     */
    private Bitmap getWebImage(String imageLoc) {
        if(TextUtils.isEmpty(imageLoc)) {
            return null;
        }

        boolean fetched = mCache.containsKey(imageLoc);

        // For a stored reference, fetched is reset to false, so a referent the collector has
        // cleared falls through to a new download. A null entry keeps fetched true, and only null
        // is returned while that download runs.
        if (fetched) {
            Bitmap bitmap = null;
            SoftReference<Bitmap> ref = mCache.get(imageLoc);
            if (ref != null) {
                bitmap = ref.get();
                fetched = false;
            }
            if(bitmap == null) {
            } else {
                return bitmap;
            }
        }

        if(!fetched) {
            // The null placeholder is stored before the download is submitted, so rows bound again
            // meanwhile do not queue a second request.
            mCache.put(imageLoc, null);
            // One client is created on first use and shared. Pool threads take turns on it by
            // locking the client around each request.
            if(mHttpClient == null)
                mHttpClient = new DefaultHttpClient();
            final DefaultHttpClient httpClient = mHttpClient;
            ThreadPool.singleton().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            if(TextUtils.isEmpty(imageLoc))
                                return;
                            HttpGet get = new HttpGet(imageLoc);
                            try {
                                Bitmap bitmap = null;
                                synchronized (httpClient) {
                                    HttpResponse resp = httpClient.execute(get);
                                    HttpEntity entity = resp.getEntity();
                                    try {
                                        bitmap = BitmapFactory.decodeStream(entity.getContent());
                                    } finally {
                                        // consumeContent runs in finally, so the response body is
                                        // released even if decoding throws.
                                        entity.consumeContent();
                                    }
                                }
                                final Bitmap result = bitmap;
                                // The bitmap is stored on the main thread, where every other read
                                // and write of mCache also happens, so the HashMap is touched from
                                // one thread only.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCache.put(imageLoc, new SoftReference<Bitmap>(result));
                                    }
                                });
                                // Sent after the post to the same main queue, so the redraw runs
                                // after the bitmap has been stored.
                                mHandler.sendEmptyMessage(UPDATE_IMAGE);
                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                                // Protocol and I/O failures remove the placeholder, so the next
                                // bind of a row with this URL tries again.
                                removeWebImagePlaceholder(imageLoc);
                            } catch (IOException e) {
                                e.printStackTrace();
                                removeWebImagePlaceholder(imageLoc);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        }
        return null;
    }



    private void removeWebImagePlaceholder(final String imageLoc) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCache.remove(imageLoc);
            }
        });
    }

    /**
     * Raw contact id of the device owner for the provider, or 0 with a warning when no owner
     * contact is known.
     */
    private long getMeFriendId(String ProviderName) {
        long friendId = 0;
        Long mRawContactId = ContactsUtils.getOwnerRawContactId(this,
                ProviderName);
        if (mRawContactId != null) {
            friendId = mRawContactId.longValue();
        } else {
            Logger.w(TAG, new Object[] { "NO OWNER for ProviderName " + ProviderName });
        }

        return friendId;
    }

    /**
     * Handles comment, rating and upload results from the service on the main thread. Every
     * broadcast removes the spinner. Results for other media only do that, and the adapter is
     * refreshed only on a SUCCESS status.
     */
    private final BroadcastReceiver mOnlineContentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (CommentActivity.this) {
                if (mDestroyed) {
                    return;
                }

                String action = intent.getAction();
                removeProgresBar();
                if (action.equals("com.motorola.blur.myalbums.UPDATE_COMMENTS")
                        || action.equals("com.motorola.blur.myalbums.UPDATE_RATINGS")) {
                    // The response holder carries the provider and provider media id that the
                    // result belongs to.
                    ProviderUtils.ResponseHolder response = (ProviderUtils.ResponseHolder)intent.getSerializableExtra("com.motorola.cgallery.myalbums.request.args");

                    int i = -1;
                    Cursor c = mGroupCursor;
                    if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE)
                    {
                        // Finds the group position whose provider media id matches the result,
                        // ignoring case.
                        for (int pos = 0; pos < mGroupCursor.getCount(); pos++) {
                            c.moveToPosition(pos);
                            if(response.providerMediaId.equalsIgnoreCase(
                                    c.getString(PROVIDER_MEDIA_ID))) {
                                i = pos;
                                break;
                            }
                        }
                    } else if (mCommentSource == GlobalConfig.COMMENT_SOURCE_FRIEND_FEED)
                    {
                        // Friend-feed screens have one media item, so the result only needs to
                        // match mProviderMediaId.
                        c.moveToFirst();
                        if (response.providerMediaId != null &&
                                response.providerMediaId.equalsIgnoreCase(mProviderMediaId)) {
                            i = 1;
                        }
                    }
                    if (i >= 0) {
                        String status = intent
                                .getStringExtra("com.motorola.cgallery.myalbums.request.status");
                        // Any status other than SUCCESS is shown as a toast. One provider, matched
                        // by name, gets the comments-not-supported text instead of the raw status.
                        if(!status.equals("SUCCESS")) {
                            if (response.provider.equalsIgnoreCase("myspace")) {
                                Toast.makeText(CommentActivity.this,
                                        getResources().getText(R.string.comments_not_supported),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CommentActivity.this, status, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            if(action.equals("com.motorola.blur.myalbums.UPDATE_COMMENTS") &&
                                    mCommentListAdapter != null)
                            {
                                // The matched group's first child comes back as its children
                                // cursor, which is requeried to reload the new comments from the
                                // store.
                                mCommentListAdapter.notifyDataSetChanged();
                                if (mCommentSource == GlobalConfig.COMMENT_SOURCE_ONLINE) {
                                    Cursor childCursor = mCommentListAdapter.getChild(i, 0);
                                    if(childCursor != null) {
                                        childCursor.requery();
                                    }
                                }
                            }
                            if(action.equals("com.motorola.blur.myalbums.UPDATE_RATINGS") &&
                                    mCommentListAdapter != null)
                            {
                                mCommentListAdapter.notifyDataSetChanged();
                                // Requerying the group cursor rebinds the group rows, which reload
                                // their rating and like summaries.
                                c.requery();
                            }
                        }
                    }
                } else if (action.equals("com.motorola.blur.myalbums.UPLOAD_COMMENTS")) {
                    Logger.i(TAG, new Object[] { " Broadcasr Receiver upload comments" });
                    String status = intent.getStringExtra("com.motorola.cgallery.myalbums.request.status");
                    Logger.i(TAG, new Object[] { "status in upload is ... ", status });
                    // A failed upload shows both the status toast and an alert saying the comment
                    // was not accepted.
                    if(!status.equals("SUCCESS")) {
                        Toast.makeText(CommentActivity.this, status, Toast.LENGTH_LONG).show();
                        final AlertDialog.Builder cmtErrDialog = new AlertDialog.Builder(CommentActivity.this);
                        cmtErrDialog.setTitle(getResources().getText(R.string.commenting_error));
                        cmtErrDialog.setMessage(getResources().getText(R.string.comment_not_accepted));
                        cmtErrDialog.setPositiveButton(R.string.alert_dialog_ok, null);
                        cmtErrDialog.show();
                    }
                }
            }
        }

    };

    /**
     * Runs on the main looper, so cache and download callbacks from other threads redraw and
     * rebuild views safely. notifyDataSetChanged(false) redraws while keeping the cached child
     * cursors.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case BatchLoadedCacheConstants.MESSAGE_CACHE_HAS_NEW_VALUES: {
                    if (mCommentListAdapter != null) {
                        mCommentListAdapter.notifyDataSetChanged(false);
                    }
                    break;
                }
                case UPDATE_IMAGE: {
                    if (mCommentListAdapter != null) {
                        mCommentListAdapter.notifyDataSetChanged(false);
                    }
                    break;
                }
                case REFRESH_HEADER_BITMAP: {
                    // Rebuilds the header after the bitmap cache reports new data.
                    // mProviderMediaId is passed, but fillCommentHeader works from the source
                    // fields.
                    fillCommentHeader(mProviderMediaId);
                    break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is dismissed when the screen is left, and the next fetchLiveComment creates
        // a new one if needed.
        removeProgresBar();
    }

    /**
     * Synchronized on the same monitor as the receiver, so the receiver either finishes first or
     * sees mDestroyed. It releases the adapter's cursors, the receiver, the cache listeners and
     * the downloaded avatars.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();
        DripManager.singleton().clearContextCalls(this);
        if (mCommentListAdapter != null) {
            mCommentListAdapter.changeCursor(null);
        }

        mDestroyed = true;
        unregisterReceiver(mOnlineContentReceiver);
        mFriendNameCache.removeOnCacheChangedDataListener(mHandler);
        mFriendPictureCache.removeOnCacheChangedDataListener(mHandler);
        mProviderIconCache.removeOnCacheChangedDataListener(mHandler);
        clearBitmapCache();
    }

    /**
     * Queues live comment and rating fetches for one media item when the stored data was never
     * fetched (time 0 or less) or is more than 2 hours old, i.e. 7,200,000 ms. For example, data
     * fetched 3 hours ago is queued again, and data fetched 1 hour ago is not. Ratings are fetched
     * only if the provider can read likes or ratings. If anything was queued, a spinner is shown
     * until a broadcast arrives.
     */
    private void fetchLiveComment(String provider, String providerUserId, String providerAlbumId, String providerMediaId) {
        long fetchTime = 0;
        boolean downloadStarted = false;
        fetchTime = BGUtils.getCommentsUpdateTime(getContentResolver(), provider, providerUserId, providerAlbumId, providerMediaId);
        if (fetchTime > 0) {
            if (System.currentTimeMillis() - fetchTime > 2 * 60 * 60 * 1000) {
                DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().getMediaCommentsLive(this, provider,
                        providerUserId, providerMediaId, true, providerAlbumId);
                downloadStarted = true;
            }
        } else {
            DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().getMediaCommentsLive(this, provider,
                    providerUserId, providerMediaId, true, providerAlbumId);
            downloadStarted = true;
        }

        // The rating update time is looked up without an album id, unlike the comment time.
        fetchTime = BGUtils.getRatingsUpdateTime(getContentResolver(), provider, providerUserId, null, providerMediaId);
        if (fetchTime > 0) {
            if (System.currentTimeMillis() - fetchTime > 2 * 60 * 60 * 1000) {
                ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(getApplicationContext());
                SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
                if (capabilities.canReadContentLike() || capabilities.canReadContentRating()) {
                    DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().getMediaRatingsLive(this, provider,
                            providerUserId, providerMediaId, true);
                    downloadStarted = true;
                }
            }
        } else {
            ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(getApplicationContext());
            SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(provider.toLowerCase());
            if (capabilities.canReadContentLike() || capabilities.canReadContentRating()) {
                DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().getMediaRatingsLive(this, provider,
                    providerUserId, providerMediaId, true);
                downloadStarted = true;
            }
        }

        if (downloadStarted) {
            // An existing spinner is kept, so several groups queueing fetches share one dialog.
            if (mOnlineFetchingDialog == null) {
                mOnlineFetchingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
                mOnlineFetchingDialog.setMessage(getResources().getString(R.string.fetching_comments_from_server));
                mOnlineFetchingDialog.setIndeterminate(true);
                mOnlineFetchingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mOnlineFetchingDialog.setCancelable(true);
                mOnlineFetchingDialog.show();
            }
        }
    }

    /**
     * Builds the single comment dialog, which the activity caches. Its views are kept in fields so
     * that onPrepareDialog can reset and rearrange them before each show. The send button uploads
     * the comment, like or rating for the provider held in the shared fields and shows a matching
     * toast.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        RelativeLayout layout =
                (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_add_comment, null);
        EditText editText = (EditText) layout.findViewById(R.id.add_comment_edit_text);
        InputFilter[] lengthFilterArray; // Limit the maximim no of character in the Comments Field to 500
        lengthFilterArray = new InputFilter[] {new InputFilter.LengthFilter(500)};
        editText.setFilters(lengthFilterArray);
        mRatingLabel = (TextView) layout.findViewById(R.id.rating_label);
        mRatingBar = (RatingBar) layout.findViewById(R.id.small_ratingbar);
        mRatingLayout = (LinearLayout) layout.findViewById(R.id.rating);
        mCommentEdit = editText;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CommentActivity activity = this;
        builder.setView(layout)
               .setTitle(R.string.comments)
               .setIcon(R.drawable.ic_thb_compose)
               .setNegativeButton(R.string.discard_button, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       // Discarding clears the like and rating, so nothing from this attempt
                       // carries over to the next send.
                       mLike = -1;
                       mRating = -1;
                   }
               })
               .setPositiveButton(R.string.send_button, new DialogInterface.OnClickListener() {
                   // These fields are first evaluated when the dialog is built. The capabilities
                   // are looked up again on each click, for the provider in mProvider at that moment.
                   String toastString = null;
                   // Runs when the dialog is built, so mProvider must already be set. The add
                   // button sets it before the first showDialog.
                   ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance((Context)activity);
                   SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(mProvider.toLowerCase());
                   @Override
                   public void onClick(DialogInterface dialog, int id) {
                       capabilities = pc.getCapabilities(mProvider.toLowerCase());
                       boolean isFave = false;

                       if (capabilities.getRating() != null && capabilities.getRating().getLabel() != null)
                       {
                           if (capabilities.getRating().getLabel().equalsIgnoreCase("Favorite")) {
                               isFave = true;
                           }
                       }

                       // The comment is uploaded unless the dialog is rating-only or like-only,
                       // and only when the trimmed text is non-empty.
                       if(mDialogType != DIALOG_TYPE_RATING && mDialogType != DIALOG_TYPE_LIKING &&
                               !TextUtils.isEmpty(editText.getEditableText().toString().trim())) {
                           DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().uploadMediaComment(
                                   (Context)activity,
                                   mProvider,
                                   mProviderSourceId,
                                   mProviderMediaId,
                                   "UNKNOWN",
                                   null,
                                   editText.getEditableText().toString().trim(),
                                   mProviderAlbumId);
                       }
                       // A like choice is sent as the rating value, 1 for like or 0 for unlike,
                       // and it takes precedence. A star rating is sent only when no like choice
                       // was made.
                       if (mLike != -1) {
                           DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().uploadMediaRating(
                                   (Context)activity,
                                   mProvider,
                                   mProviderSourceId,
                                   mProviderMediaId,
                                   "UNKNOWN",
                                   null,
                                   "rating",
                                   mLike);
                       } else if(mRating != -1) {
                           DripManager.singleton().getQueueManager(DripManager.QueueType.USER).getBlurCallSubmitClient().uploadMediaRating(
                                   (Context)activity,
                                   mProvider,
                                   mProviderSourceId,
                                   mProviderMediaId,
                                   "UNKNOWN",
                                   null,
                                   "rating",
                                   mRating);
                       }

                       // The toast depends on the dialog kind and what was filled in. For example,
                       // COMMENT_AND_RATING with 4 stars and empty text gives rating_sent, and
                       // with text it gives comment_and_rating_sent.
                       switch(mDialogType) {
                           case DIALOG_TYPE_RATING: {
                               toastString = getResources().getString(R.string.rating_sent);
                               break;
                           }
                           case DIALOG_TYPE_LIKING: {
                               if (isFave) {
                                   if(mLike == LIKE_STATE_LIKE)
                                       toastString = getResources().getString(R.string.fave_sent);
                                   else
                                       toastString = getResources().getString(R.string.unfave_sent);
                               } else {
                                   if(mLike == LIKE_STATE_LIKE)
                                       toastString = getResources().getString(R.string.like_sent);
                                   else
                                       toastString = getResources().getString(R.string.unlike_sent);
                               }
                               break;
                           }
                           case DIALOG_TYPE_COMMENT_AND_RATING: {
                               if(mRating != -1) {
                                   if (TextUtils.isEmpty(mCommentEdit.getText()))
                                       toastString = getResources().getString(R.string.rating_sent);
                                   else
                                       toastString = getResources().getString(R.string.comment_and_rating_sent);
                               } else
                                   toastString = getResources().getString(R.string.comment_sent);
                               break;
                           }
                           case DIALOG_TYPE_COMMENT_AND_LIKING: {
                               if(mLike != -1) {
                                   if (TextUtils.isEmpty(mCommentEdit.getText())) {
                                       if (isFave) {
                                           if(mLike == LIKE_STATE_LIKE)
                                               toastString = getResources().getString(R.string.fave_sent);
                                           else
                                               toastString = getResources().getString(R.string.unfave_sent);
                                       } else {
                                           if(mLike == LIKE_STATE_LIKE)
                                               toastString = getResources().getString(R.string.like_sent);
                                           else
                                               toastString = getResources().getString(R.string.unlike_sent);
                                       }
                                   }
                                   else {
                                       if (isFave) {
                                           toastString = getResources().getString(R.string.comment_and_fave_sent);
                                       } else {
                                           if(mLike == LIKE_STATE_LIKE)
                                               toastString = getResources().getString(R.string.comment_and_liking_sent);
                                           else
                                               toastString = getResources().getString(R.string.comment_sent);
                                       }
                                   }
                               } else
                                   toastString = getResources().getString(R.string.comment_sent);
                               break;
                           }
                           case DIALOG_TYPE_COMMENT: {
                               toastString = getResources().getString(R.string.comment_sent);
                               break;
                           }
                       }
                       if(toastString != null) {
                           Toast.makeText(CommentActivity.this, toastString,
                                   Toast.LENGTH_LONG).show();
                       }
                   }
               });
        dialog = builder.create();
        return dialog;
    }

    /**
     * Resets the dialog for the group that was just tapped. It clears the choices, disables send,
     * builds a fresh like or fave toggle image, shows the controls for the dialog kind, clears the
     * text and sets the title and provider icon.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        Bundle mBundle = mDialogBundle;
        android.app.AlertDialog alertDialog = (AlertDialog)dialog;
        String title = mBundle.getString(ALERT_BUNDLE_TITLE);
        String label = mBundle.getString(ALERT_BUNDLE_LABEL);
        int ratingType = mBundle.getInt(ALERT_BUNDLE_RATING_TYPE);
        boolean isFave = false;
        ProviderCapabilityCache pc = ProviderCapabilityCache.getInstance(getApplicationContext());
        SNPhotoProvider.Capabilities capabilities = pc.getCapabilities(mProvider.toLowerCase());

        if (capabilities.getRating() != null && capabilities.getRating().getLabel() != null)
        {
            if (capabilities.getRating().getLabel().equalsIgnoreCase("Favorite")) {
                isFave = true;
            }
        }

        // Remove all the views from the Rating Like Layout, to display new rating like(Like / Fave / empty) Option selected by user.
        LinearLayout layout = mRatingLayout;
        // The old toggle image is removed, so repeated shows do not stack images in the layout.
        layout.removeAllViews();

        mSendButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        mSendButton.setEnabled(false);
        mLike = -1;
        mRating = -1;
        mCommentEdit.setVisibility(View.VISIBLE);
        mRatingImage = new ImageView(this);

        mRatingImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRatingImage.setFocusable(true);
        if (isFave) {
            mRatingImage.setImageResource(R.drawable.btn_rating_star_off_normal);
        } else {
            mRatingImage.setImageResource(R.drawable.ic_control_like);
        }
        final boolean isFaveFinal = isFave;
        // Tapping toggles the choice between like and unlike, showing the opposite action's text
        // as the label. With no text, the send button toggles as well: a first tap (like) enables
        // it, and a second tap (unlike) disables it.
        mRatingImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(mCommentEdit.getText().toString().trim().length() > 0) {
                   mSendButton.setEnabled(true);
               } else {
                   mSendButton.setEnabled(!mSendButton.isEnabled());
               }
               if(mRatingImage.isSelected()) {
                   mRatingImage.setSelected(false);
                   if (isFaveFinal) {
                       mRatingImage.setImageResource(R.drawable.btn_rating_star_off_normal);
                       mRatingLabel.setText(getResources().getString(R.string.fave));
                   } else {
                       mRatingImage.setImageResource(R.drawable.ic_control_like);
                       mRatingLabel.setText(getResources().getString(R.string.like));
                   }
                   // Deselecting stores LIKE_STATE_UNLIKE rather than -1, so a send after
                   // deselecting uploads 0.
                   mLike = LIKE_STATE_UNLIKE;
               } else {
                   mRatingImage.setSelected(true);
                   if (isFaveFinal) {
                       mRatingImage.setImageResource(R.drawable.btn_rating_star_on_normal);
                       mRatingLabel.setText(getResources().getString(R.string.unfave));
                   } else {
                       mRatingImage.setImageResource(R.drawable.ic_control_unlike);
                       mRatingLabel.setText(getResources().getString(R.string.unlike));
                   }
                   mLike = LIKE_STATE_LIKE;
               }
           }
        });
        layout.addView(mRatingImage);
        mRatingBar.setProgress(0);

        // Rating kinds show the star bar and hide the toggle image, like kinds show the toggle and
        // its label, and comment-only hides both.
        switch (ratingType) {
            case DIALOG_TYPE_RATING:
            case DIALOG_TYPE_COMMENT_AND_RATING: {
                mRatingImage.setVisibility(View.INVISIBLE);
                mRatingBar.setVisibility(View.VISIBLE);
                mRatingBar.setOnRatingBarChangeListener(
                        new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                mSendButton.setEnabled(true);
                                // Stars are cut to an int, e.g. 3.5 becomes 3. Zero means no
                                // rating, and send is disabled again.
                                mRating = (int)rating;
                                if(mRating == 0) {
                                    mRating = -1;
                                    mSendButton.setEnabled(false);
                                }
                            }
                        });
                break;
            }
            case DIALOG_TYPE_LIKING:
            case DIALOG_TYPE_COMMENT_AND_LIKING: {
                mRatingLabel.setText(label);
                mRatingLabel.setVisibility(View.VISIBLE);
                mRatingBar.setVisibility(View.GONE);
                break;
            }
            case DIALOG_TYPE_COMMENT: {
                mRatingImage.setVisibility(View.INVISIBLE);
                mRatingBar.setVisibility(View.GONE);
                mRatingLabel.setVisibility(View.GONE);
                break;
            }

        }
        mCommentEdit.getEditableText().clear();

        // Text enables send. Emptying the text disables it only when there is no like and no
        // rating.
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mCommentEdit.getEditableText().toString().trim().length() > 0) {
                    mSendButton.setEnabled(true);
                } else if((mLike == LIKE_STATE_UNLIKE || mLike == -1) && (mRating == -1)){
                    mSendButton.setEnabled(false);
                }
            }
        });
        if(ratingType == DIALOG_TYPE_LIKING || ratingType == DIALOG_TYPE_LIKING) {
            mCommentEdit.setVisibility(View.GONE);
        }

        // The dialog icon is the provider's thumbnail icon, found through its id.
        long providerId = DeviceSetup.getProviderId(getContentResolver(), mProvider);
        Bitmap providerIcon = mProviderIconCache.getIcon(providerId, "_thumb.png");
        alertDialog.setTitle(title);
        Drawable class_icon = new BitmapDrawable(getResources(), providerIcon);
        alertDialog.setIcon(class_icon);
    }

    /**
     * Finishes the activity when the user leaves it by their own choice, such as pressing Home, so
     * it is not kept in the background.
     */
    @Override
    protected void onUserLeaveHint() {
        finish();
    }

    // Orders the groups by their most recent comment; media without comments follow.
    private Cursor getGroupCursorSortedByCommentTime(Cursor c, ContentResolver cr) {
        // Example: groups A, B, C with comments newest first on C, A, C give the order C, A, then
        // B, which has no comments. It returns null when there are no comments at all, and the
        // caller then keeps the original cursor.
        String[] mediaIds = new String[c.getCount()];
        String[] newOrderedMediaIds = new String[c.getCount()];
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            mediaIds[i] = c.getString(PROVIDER_MEDIA_ID);
            c.moveToNext();
        }
        HashMap<String,String> uniqueMediaId = new HashMap<String, String>();
        final StringBuilder where = new StringBuilder();
        String[] whereArgs = new String[mediaIds.length];
        where.append("provider_media_id");
        where.append(" IN (");
        // One placeholder per media id, with the values bound through whereArgs rather than
        // written into the SQL.
        for (int i = 0; i < mediaIds.length; i++) {
            where.append("?");
            whereArgs[i] = String.valueOf(mediaIds[i]);
            if (i < mediaIds.length - 1) {
                where.append(",");
            }
        }
        where.append(" )");
        Cursor commentCursor = cr.query(CMPGallery.Gallery.Comment.CONTENT_URI,
                new String[] { "provider_media_id" }, where.toString(),
                whereArgs, "created_time DESC");
        int sortedMediaCount = 0;
        if (commentCursor != null && commentCursor.getCount() != 0) {
            commentCursor.moveToFirst();
            for (int i = 0; i < commentCursor.getCount(); i++) {
                // Rows come newest first, so the first time an id is seen marks its newest
                // comment. The map drops later repeats and keeps that order.
                if (!uniqueMediaId.containsKey(commentCursor
                        .getString(0))) {
                    uniqueMediaId.put(commentCursor.getString(0), commentCursor
                            .getString(0));
                    newOrderedMediaIds[sortedMediaCount] = commentCursor.getString(0);
                    sortedMediaCount++;
                }
                commentCursor.moveToNext();
            }
            commentCursor.close();

            c.moveToFirst();
            MatrixCursor sortedGroupCursor = new MatrixCursor(
                    OnlineMediaProjection.ONLINE_MEDIA_PROJECTION);

            for (int i = 0; i < sortedMediaCount; i++) {
                // Scans forward from the first row to the row with the next ordered id, copies it,
                // then rewinds for the next search.
                while(!newOrderedMediaIds[i].equals(c.getString(PROVIDER_MEDIA_ID))){
                    c.moveToNext();
                }
                MatrixCursor.RowBuilder rawBuilder = sortedGroupCursor.newRow();
                rawBuilder.add(c.getString(_ID));
                rawBuilder.add(c.getString(DESCRIPTION));
                rawBuilder.add(c.getString(TITLE));
                rawBuilder.add(c.getString(CAPTION));
                rawBuilder.add(c.getString(PROVIDER_MEDIA_LARGE_URL));
                rawBuilder.add(c.getString(PROVIDER_MEDIA_SMALL_URL));
                rawBuilder.add(c.getString(PROVIDER));
                rawBuilder.add(c.getString(PROVIDER_USER_ID));
                rawBuilder.add(c.getString(PROVIDER_MEDIA_ID));
                rawBuilder.add(c.getString(PROVIDER_ALBUM_ID));
                rawBuilder.add(c.getString(LOCAL_MEDIA_ID));
                c.moveToFirst();
            }

            // Media without comments are appended after the rest, in their original order.
            for(int i = 0; i < mediaIds.length; i++) {
                boolean findMatch = false;
                for(int j = 0; j < newOrderedMediaIds.length; j++) {
                    if(mediaIds[i].equals(newOrderedMediaIds[j])) {
                        findMatch = true;
                        break;
                    }
                }
                if(!findMatch) {
                    c.moveToFirst();
                    while(!mediaIds[i].equals(c.getString(PROVIDER_MEDIA_ID))){
                        c.moveToNext();
                    }
                    MatrixCursor.RowBuilder rawBuilder = sortedGroupCursor.newRow();
                    rawBuilder.add(c.getString(_ID));
                    rawBuilder.add(c.getString(DESCRIPTION));
                    rawBuilder.add(c.getString(TITLE));
                    rawBuilder.add(c.getString(CAPTION));
                    rawBuilder.add(c.getString(PROVIDER_MEDIA_LARGE_URL));
                    rawBuilder.add(c.getString(PROVIDER_MEDIA_SMALL_URL));
                    rawBuilder.add(c.getString(PROVIDER));
                    rawBuilder.add(c.getString(PROVIDER_USER_ID));
                    rawBuilder.add(c.getString(PROVIDER_MEDIA_ID));
                    rawBuilder.add(c.getString(PROVIDER_ALBUM_ID));
                    rawBuilder.add(c.getString(LOCAL_MEDIA_ID));
                }
            }

            return sortedGroupCursor;
        } else {
            if (commentCursor != null) {
                commentCursor.close();
            }
            commentCursor = null;
        }
        return null;
    }

    /**
     * Avatar cache keyed by picture URL. A null value marks a download in progress. Soft
     * references let the collector free bitmaps, which causes a new download later.
     */
    private HashMap<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Recycles every avatar still held and empties the map. It is called from onDestroy once the
     * list no longer draws them.
     */
    private void clearBitmapCache() {
        Collection<SoftReference<Bitmap>> values = mCache.values();
        for (SoftReference<Bitmap> ref : values) {
            if (ref != null) {
                Bitmap bm = ref.get();
                if (bm != null) {
                    bm.recycle();
                }
            }
        }
        mCache.clear();
    }

    /**
     * Created on the first web image download and shared by all later ones.
     */
    private DefaultHttpClient mHttpClient= null;
    /**
     * Carries the title, label and dialog kind from the tapped group to onPrepareDialog.
     */
    private Bundle mDialogBundle = new Bundle();

    @Override
    public boolean isActive() {
        // Always reports active to the bitmap cache.
        return true;
    }

    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{ "refreshScreen", "refreshScreen" });
        }
        if(!mDestroyed) {
            mHandler.sendEmptyMessage(REFRESH_HEADER_BITMAP);
        }
    }

    @Override
    public void requestQueued(BitmapRequest bitmapRequest) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{ "requestQueued", "requestQueued" });
        }
    }

    @Override
    public void downloadStarted(BitmapRequest bitmapRequest) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{ "downloadStarted", "downloadStarted" });
        }
    }

    @Override
    public void downloadFailed(BitmapRequest bitmapRequest,
            DownloadCompleteHandler.ErrorType errorType, int errorCode) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.v(TAG, new Object[]{ "downloadFailed", "downloadFailed" });
        }
        if(bitmapRequest.getType() == BitmapRequest.Type.DB && !mDestroyed) {
            SimpleBitmapRequest newRequest = SimpleBitmapRequest.obtainForOnlineMedia(
                    bitmapRequest.getListPosition(),
                    null,
                    null,
                    0,
                    0,
                    bitmapRequest.getMediaUrl(),
                    bitmapRequest.getProvider(),
                    bitmapRequest.getProviderMediaId(),
                    null,
                    this,
                    BitmapRequest.Resolution.LOW_RES,
                    BitmapRequest.Type.ONLINE,
                    false,
                    true,
                    0,
                    bitmapRequest.getRemoteFileId());
            Bitmap bm = mBitmapCache.getBitmap(newRequest);
            if(bm != null) {
                mHandler.sendEmptyMessage(REFRESH_HEADER_BITMAP);
            }
        }
    }


}
