/*
 * Confirms and carries out deletion of selected gallery media, given either as local URIs or as
 * positions in an online timeline cursor. A constructor copies the selection, builds the dialog
 * text and records which items are also uploaded to online providers. startDelete then shows
 * either a plain confirmation or a provider-selection list, depending on whether any item was
 * found shared. Confirming posts to an internal Handler, which starts a worker thread running
 * mDeletePhotoRunnable. The worker posts one progress message per item and a completion message at
 * the end. The handler passes those to an activity-owned DeleteStateHandler when one was
 * registered, or else drives a ProgressDialog and notifies the caller's handler.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.OnlineLocalConnectionHelper.OnlineProviderDetails;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DeleteHelper {

    private static final String TAG = BGUtils.getCGTag("DltHlpr");
    /**
     * Marks which selection form is in use: the URI constructors set mCountIds to it and the
     * position constructor sets mCount to it, so tests of mCountIds against it pick the position
     * path.
     */
    private static final int INVALID_COUNT = 0;
    private final Activity mActivity;
    /**
     * Private copy of the caller's URIs; never null, and empty in position mode.
     */
    private final ArrayList<Uri> mDeleteList;
    private final int mCount;
    /**
     * Positions into mCursorHelper; stays null in URI mode or when a null array is passed.
     */
    private int[] mDeleteListIds = null;
    private final int mCountIds;
    private TimeLineOnlineCursorHelper mCursorHelper = null;
    /**
     * The confirmation dialog most recently built by startDelete.
     */
    public Dialog mDialog = null;
    /**
     * Items found uploaded, mapped to their provider records; keyed by the URI string in URI mode
     * and by the local media id string in position mode.
     */
    private HashMap<String, ArrayList<OnlineProviderDetails>> mAllSharedMedia = null;
    private final Handler mCallerHandler;
    /**
     * Either the single item's display name or title, or the "n files selected" text.
     */
    private String mDeleteMessage;
    /**
     * Distinct provider names across all shared items, in first-seen order; this list feeds the
     * provider-selection adapter.
     */
    private ArrayList<String> mProviderNames;
    private DeleteMediaNetworkSelectionAdapter mDeleteListAdapter;
    /**
     * True once any selected item is found uploaded; it chooses both the dialog and the deletion
     * strategy.
     */
    private boolean mIsShared;
    private ProgressDialog mDeletingDialog;
    /**
     * Set when the user confirms and the activity is SingleGroup or SingleGroupOnline; while set,
     * progress goes to it instead of the progress dialog.
     */
    private DeleteStateHandler mDelState = null;
    private boolean mIsContainMultishot = false;

    /**
     * Copies the URIs so later changes to the caller's list have no effect; a null list gives an
     * empty selection. initDeleteHelper runs content queries on the calling thread.
     */
    public DeleteHelper(Activity activity, ArrayList<Uri> selectedMediaUri, Handler handler) {
        this.mCountIds = INVALID_COUNT;
        this.mActivity = activity;
        this.mDeleteList = new ArrayList<Uri>();
        if (selectedMediaUri != null) {
            this.mDeleteList.addAll(selectedMediaUri);
        }
        this.mCallerHandler = handler;
        this.mCount = this.mDeleteList.size();
        initDeleteHelper();
    }

    public DeleteHelper(Activity activity, ArrayList<Uri> selectedMediaUri, Handler handler, boolean containmultishot) {
        this.mCountIds = INVALID_COUNT;
        // Must be assigned before initDeleteHelper, which reads it to choose between the
        // display-name query and the count text.
        this.mIsContainMultishot = containmultishot;
        this.mActivity = activity;
        this.mDeleteList = new ArrayList<Uri>();
        if (selectedMediaUri != null) {
            this.mDeleteList.addAll(selectedMediaUri);
        }
        this.mCallerHandler = handler;
        this.mCount = this.mDeleteList.size();
        initDeleteHelper();
    }

    /**
     * Position-mode constructor: copies the positions, builds the message, and for each position
     * looks up a local counterpart. When one exists, the item is marked shared and its providers
     * are recorded. It runs one or more queries per item on the calling thread.
     */
    public DeleteHelper(Activity activity, int[] selectedMediaList,
            TimeLineOnlineCursorHelper cursorHelper, Handler handler) {
        this.mDeleteList = new ArrayList<Uri>();
        this.mCount = INVALID_COUNT;
        this.mActivity = activity;
        if (selectedMediaList != null) {
            this.mDeleteListIds = new int[selectedMediaList.length];
            System.arraycopy(selectedMediaList, 0, this.mDeleteListIds, 0, selectedMediaList.length);
        }
        this.mCountIds = (this.mDeleteListIds != null) ? this.mDeleteListIds.length : INVALID_COUNT;
        this.mCallerHandler = handler;
        mCursorHelper = cursorHelper;
        this.mIsShared = false;
        this.mDeleteListAdapter = null;
        this.mAllSharedMedia = new HashMap<String, ArrayList<OnlineProviderDetails>>();
        this.mProviderNames = new ArrayList<String>();
        if (mCursorHelper != null) {
            // For a single item the count text is used first and then replaced by the cursor title
            // when that title is non-empty.
            if (mCountIds == 1) {
                mDeleteMessage = activity.getResources().getString(R.string.num_file_selected, mCountIds);
                String title = mCursorHelper.getTitle(mDeleteListIds[0]);
                if (!TextUtils.isEmpty(title)) {
                    mDeleteMessage = title;
                }
            } else {
                mDeleteMessage = activity.getResources().getString(R.string.num_files_selected, mCountIds);
            }
            // The local id returned by the lookup becomes both the key into mAllSharedMedia and
            // the argument to the upload check.
            for (int i = 0; i < mCountIds; i++) {
                String localMediaIDE = getLocalMediaIdForMediaId(mCursorHelper
                        .getMediaIDFromCursor(mDeleteListIds[i]));
                if (localMediaIDE != null) {
                    mIsShared = true;
                    ArrayList<OnlineProviderDetails> providerList = OnlineLocalConnectionHelper
                            .isLocalMediaUploaded(mActivity.getApplicationContext(), localMediaIDE);
                    mAllSharedMedia.put(localMediaIDE, providerList);
                    // Names are deduplicated with contains, so provider lists [A, B] and [B, C]
                    // give [A, B, C].
                    for (int j = 0; j < providerList.size(); j++) {
                        if (!mProviderNames.contains(providerList.get(j).provider)) {
                            mProviderNames.add(providerList.get(j).provider);
                        }
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the calling thread, so call this on the UI
     * thread; startDelete calls it lazily. Calling it again replaces the handler.
     */
    public void createHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(android.os.Message msg) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "Jordan::mHandler()::handleMessage() ", msg);
                }
                switch (msg.what) {
                    // delete confirmed
                    case GlobalConfig.DELETE_CLICK_OK: {
                        if (Logger.isLoggable(TAG, Log.DEBUG))
                            Logger.i(TAG, "Jordan::handleMessage()::DELETE_CLICK_OK");
                        final Thread dthread = new Thread(mDeletePhotoRunnable);
                        if (mDelState != null) {
                            mDelState.updateDeleteStatus(GlobalConfig.DELETE_CLICK_OK_COUNT);
                        } else {
                            mDeletingDialog = ProgressDialog.show(mActivity, null, mActivity
                                    .getResources().getString(R.string.wait), true, true);
                        }
                        dthread.start();
                    }
                        break;
                    // delete cancelled
                    case GlobalConfig.DELETE_CLICK_CANCEL:
                        if (mDelState != null) {
                            mDelState.updateDeleteStatus(GlobalConfig.DELETE_CLICK_CANCEL_COUNT);
                        }
                        break;
                    // delete completed
                    case GlobalConfig.DELETE_DONE:
                        if (mDelState != null) {
                            mDelState.updateDeleteStatus(GlobalConfig.DELETE_DONE_COUNT);
                        } else {
                            if (mDeletingDialog != null) {
                                mDeletingDialog.dismiss();
                                mDeletingDialog = null;
                            }
                            Message msg1 = Message.obtain();
                            msg1.arg1 = 1;
                            msg1.what = GlobalConfig.DELETE_DONE;
                            if (mCallerHandler != null) {
                                mCallerHandler.sendMessage(msg1);
                            }
                        }
                        break;
                    // progress of a single item
                    case GlobalConfig.DELETE_STATUS: {
                        String msgTemp = "";
                        if (Logger.isLoggable(TAG, Log.DEBUG))
                            Logger.i(TAG, "Jordan::handleMessage()::DELETE_STATUS");

                        int count = 0;
                        // Position mode is chosen only when ids were counted and the array exists;
                        // otherwise the URI count applies.
                        if (mCountIds != INVALID_COUNT && mDeleteListIds != null) {
                            count = mCountIds;
                        } else {
                            count = mCount;
                        }

                        if (count > 1) {
                            msgTemp = mActivity.getResources().getString(
                                    R.string.progress_deleting_items);
                        } else {
                            msgTemp = mActivity.getResources().getString(
                                    R.string.progress_deleting_item);
                        }
                        if (mDelState != null) {
                            mDelState.updateDeleteStatus(msg.arg1 + 1);
                        } else {
                            String msg1 = String.format(msgTemp, msg.arg1 + 1, count);
                            mDeletingDialog.setMessage(msg1);
                        }
                    }
                        break;
                }
            }
        };
    }

    /**
     * Null until createHandler runs; the worker thread posts all of its messages here.
     */
    private Handler mHandler = null;

    /**
     * URI-mode setup. For a single non-multishot item the message is the DISPLAY_NAME of the first
     * row, and it stays null if the query returns no row. Any other selection uses the count text.
     */
    private void initDeleteHelper() {
        mAllSharedMedia = new HashMap<String, ArrayList<OnlineProviderDetails>>();
        mProviderNames = new ArrayList<String>();
        mIsShared = false;
        final String[] columns = {
            MediaStore.MediaColumns.DISPLAY_NAME,
        };
        mDeleteListAdapter = null;
        if (mCount == 1 && !mIsContainMultishot) {
            Cursor c = mActivity.getContentResolver().query(mDeleteList.get(0), columns, null, null,
                    null);
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    mDeleteMessage = c.getString(0);
                }
            }
            if (c != null) {
                c.close();
            }
        } else {
            mDeleteMessage = mActivity.getResources().getString(R.string.num_files_selected, mCount);
        }
        for (Iterator<Uri> iterator = mDeleteList.iterator(); iterator.hasNext();) {
            Uri u = iterator.next();
            if (u.toString().startsWith("content://")) {
                ArrayList<OnlineProviderDetails> providerDetails = OnlineLocalConnectionHelper
                        .isLocalMediaUploaded(mActivity.getApplicationContext(), u);
                if (providerDetails != null && providerDetails.size() > 0) {
                    mIsShared = true;
                    mAllSharedMedia.put(u.toString(), providerDetails);
                    for (OnlineProviderDetails opd : providerDetails) {
                        if (!mProviderNames.contains(opd.provider)) {
                            mProviderNames.add(opd.provider);
                        }

                    }
                }
            }
        }
    }

    /**
     * Runs on the worker thread. Before each item it posts DELETE_STATUS, and after the loop it
     * posts DELETE_DONE. Unshared selections delete every item directly. Shared selections act
     * only on the providers checked in mDeleteListAdapter; with none checked, every item is
     * skipped but DONE is still posted.
     */
    private final Runnable mDeletePhotoRunnable = new Runnable() {
        public void run() {
            int count = 0;
            if (mCountIds != INVALID_COUNT && mDeleteListIds != null) {
                count = mCountIds;
            } else {
                count = mCount;
            }
            for (int i = 0; i < count; i++) {
                Message msg = new Message();
                msg.what = GlobalConfig.DELETE_STATUS;
                msg.arg1 = i;
                mHandler.sendMessage(msg);
                if (!mIsShared) {
                    if (mCountIds != INVALID_COUNT && mDeleteListIds != null) {
                        deleteOnlineSingle(mDeleteListIds[i]);
                    } else {
                        deleteSingle(mDeleteList.get(i));
                    }
                } else {
                    // location indexes the checked-provider list and provs indexes the current
                    // item's provider records.
                    int provs = 0;
                    int location = 0;
                    // mDeleteListAdapter is created by startDelete(ArrayList), so this path needs
                    // that dialog to have been shown first.
                    ArrayList<String> selectedProviders = mDeleteListAdapter.getCheckedProviders();
                    if (selectedProviders == null || selectedProviders.size() <= 0) {
                        continue;
                    }

                    if (mCountIds != INVALID_COUNT && mDeleteListIds != null) {
                        String localMediaIDE = getLocalMediaIdForMediaId(mCursorHelper
                                .getMediaIDFromCursor(mDeleteListIds[i]));
                        // "LOCAL" counts only as the first checked entry. It deletes the local
                        // copy and sets location to 1, so provider matching skips that entry.
                        if (selectedProviders.get(0).equals("LOCAL") && localMediaIDE != null) {
                            // we are deleting local first
                            location = 1;
                            deleteSingle(Uri.parse(localMediaIDE));
                        }
                        // With no local counterpart, the online item is deleted only if its own
                        // provider was checked.
                        if (localMediaIDE == null) {
                            if (selectedProviders.contains(mCursorHelper
                                    .getProvider(mDeleteListIds[i]))) {
                                deleteOnlineSingle(mDeleteListIds[i]);
                            }
                        } else {
                            // location is reset to startLocation after each provider, so every
                            // provider record is compared with every checked entry after LOCAL.
                            // Example: checked [LOCAL, A] and uploads to A and B deletes the local
                            // copy and the A copy, and leaves B.
                            int startLocation = location;
                            ArrayList<OnlineProviderDetails> providerDetails = mAllSharedMedia
                                    .get(localMediaIDE);
                            if (providerDetails != null && providerDetails.size() > 0) {
                                for (provs = 0; provs < providerDetails.size(); provs++) {
                                    for (; location < selectedProviders.size(); location++) {
                                        if (providerDetails.get(provs).provider
                                                .equalsIgnoreCase(selectedProviders.get(location))) {
                                            ProviderUtils.deleteAlbumMedia(mActivity,
                                                    providerDetails.get(provs).provider,
                                                    providerDetails.get(provs).providerUserId,
                                                    providerDetails.get(provs).providerAlbumId,
                                                    providerDetails.get(provs).providerMediaId,
                                                    null);

                                        }
                                    }
                                    location = startLocation;
                                }
                            }
                        }
                    } else {
                        // URI mode follows the same rule with the map keyed by URI string. An
                        // unshared item in a shared selection has no entry, so it is removed only
                        // when LOCAL is checked.
                        if (selectedProviders.get(0).equals("LOCAL")) {
                            // we are deleting local first
                            location = 1;
                            deleteSingle(mDeleteList.get(i));
                        }
                        int startLocation = location;
                        ArrayList<OnlineProviderDetails> providerDetails = mAllSharedMedia
                                .get(mDeleteList.get(i).toString());
                        if (providerDetails != null && providerDetails.size() > 0) {
                            for (provs = 0; provs < providerDetails.size(); provs++) {
                                for (; location < selectedProviders.size(); location++) {
                                    if (providerDetails.get(provs).provider
                                            .equalsIgnoreCase(selectedProviders.get(location))) {
                                        ProviderUtils.deleteAlbumMedia(mActivity,
                                                providerDetails.get(provs).provider,
                                                providerDetails.get(provs).providerUserId,
                                                providerDetails.get(provs).providerAlbumId,
                                                providerDetails.get(provs).providerMediaId, null);
                                    }
                                }
                                location = startLocation;
                            }
                        }
                    }
                }
            }
            // Sent after every item has been processed; the handler then closes the progress UI or
            // reports to the state handler.
            Message msg = new Message();
            msg.what = GlobalConfig.DELETE_DONE;
            mHandler.sendMessage(msg);
        }
    };

    private void deleteSingle(Uri uri) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "deleting uri= ", uri);
        }
        if (uri.toString().startsWith("content://")) {
            // Tags are detached before the row is deleted, while the URI still identifies it.
            TagManager.instance().detachAllTagsFromUri(mActivity.getContentResolver(), uri);
            mActivity.getContentResolver().delete(uri, null, null);
        } else {
            // DETERMINE WHETHER WE HAVE MEDIAID:CONNECTIONID:PATH TO WORK WITH
            String[] filePathParts = uri.toString().split(":");
            // Only the SD card connection is handled. A first part starting with "video" selects
            // the video table, any other the image table, and the third part is matched against
            // the _data column.
            if (filePathParts[1].equals(CMPShare.MediaSharing.getSDCardID())) { // USE CP ASSOCIATED WITH SD CARD
                Uri baseURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (filePathParts[0].startsWith("video")) {
                    baseURI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                String[] columns = new String[] {
                    MediaStore.MediaColumns._ID
                };

                Cursor c = mActivity.getContentResolver().query(baseURI, columns,
                        "_data=?", new String[] {
                            filePathParts[2]
                        }, null);
                if (c != null && c.getCount() != 0 && c.moveToFirst()) {
                    String localMediaId = c.getString(0);
                    // The image flag comes from a first part starting with "image", and the id
                    // read from the row is parsed to an int.
                    TagManager.instance().detachAllTagsFromMediaId(mActivity.getContentResolver(),
                            filePathParts[0].startsWith("image"), Integer.parseInt(localMediaId));
                    mActivity.getContentResolver().delete(baseURI, "_id=" + localMediaId, null);
                }
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Deletes one online item at a cursor position. Before deleting, it reads the cached album row
     * for the item's id and cover URL. If the item's small image URI equals that cover, it then
     * clears the album's cover field, evicts the cached cover bitmap and broadcasts a cover
     * update. It does nothing without mCursorHelper.
     */
    private void deleteOnlineSingle(int position) {
        if (mCursorHelper != null) {
            String provider = mCursorHelper.getProvider(position);
            Cursor cursor = ProviderUtils.getAlbumCached(mActivity.getContentResolver(), provider,
                    mCursorHelper.getProviderUserId(position),
                    mCursorHelper.getProviderAlbumId(position), new String[] {
                            "_id",
                            "provider_album_url"
                    });
            Uri albumCoverUri = null;
            // It stays Long.MIN_VALUE only when no album row is found. In that case albumCoverUri
            // stays null and the cover branch never runs.
            long albumId = Long.MIN_VALUE;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    albumId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String uriString = cursor.getString(cursor
                            .getColumnIndex("provider_album_url"));
                    albumCoverUri = uriString == null ? null : Uri.parse(uriString);
                }
                cursor.close();
            }
            // Read for the cover comparison made after deletion.
            Uri imageUri = mCursorHelper.getMediaSmallUriFromCursor(position);
            ProviderUtils.deleteAlbumMedia(mActivity, provider,
                    mCursorHelper.getProviderUserId(position),
                    mCursorHelper.getProviderAlbumId(position),
                    mCursorHelper.getMediaIDFromCursor(position), null);
            if (albumCoverUri != null && imageUri != null && imageUri.equals(albumCoverUri)) {
                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("provider_album_url", null);
                ProviderUtils.updateAlbum(mActivity.getContentResolver(), provider,
                        mCursorHelper.getProviderUserId(position),
                        mCursorHelper.getProviderAlbumId(position), null, null, null, infoMap,
                        System.currentTimeMillis(), false);
                // Built only to name the cover bitmap for removeBitmap, with the negated album id.
                // The cast requires the activity to implement BitmapRequester.
                BitmapRequest bmReq = SimpleBitmapRequest.obtainForOnlineMedia(position, null,
                        null, -1L, 0, albumCoverUri == null ? null : albumCoverUri.toString(),
                        provider, null, null, (BitmapRequester) mActivity,
                        BitmapRequest.Resolution.HIGH_RES, BitmapRequest.Type.ONLINE, true, false,
                        0, -albumId);
                LRUBitmapCache bitmapCache = BGUtils.getBitmapCache(mActivity);
                bitmapCache.removeBitmap(bmReq);
                Intent intent = new Intent("com.motorola.blur.blurgallery.UPDATE_ALBUM_COVER");
                mActivity.sendBroadcast(intent);
            }
        }
    }

    /**
     * Position mode uses the name or title for one item and the count for more. URI mode uses the
     * display name for one non-multishot item, the multishot prompt with the count when multishot
     * media is included, and the count text otherwise.
     */
    private String getDelMessage() {
        String msg;
        if (mCountIds != INVALID_COUNT && mDeleteListIds != null) {
            if (mCountIds == 1) {
                msg = mActivity.getResources().getString(R.string.confirm_delete_web_media,
                        mDeleteMessage);
            } else {
                msg = mActivity.getResources().getString(R.string.confirm_delete_web_medias,
                        mCountIds);
            }
        } else {
            if (mCount == 1 && !mIsContainMultishot) {
                msg = mActivity.getResources().getString(R.string.confirm_delete_local_media,
                        mDeleteMessage);
            } else {
                if (mIsContainMultishot) {
                    msg = mActivity.getResources().getString(R.string.multishot_delete_dialog_prompt, mCount);
                } else {
                    msg = mActivity.getResources().getString(R.string.confirm_delete_local_medias,
                            mCount);
                }
            }
        }
        return msg;
    }

    /**
     * Finds the gallery media row whose provider_media_id matches and returns its local_media_id
     * from the first row. It returns null when there is no cursor or no row.
     */
    private String getLocalMediaIdForMediaId(String mediaId) {
        String localMediaIDE = null;
        final String[] columns = new String[] {
            "local_media_id"
        };
        String whereClause = "provider_media_id = ?";
        Cursor lclMedCursor = mActivity.getApplicationContext().getContentResolver()
                .query(CMPGallery.Gallery.Media.CONTENT_URI, columns, whereClause, new String[] {
                    String.valueOf(mediaId)
                }, null);
        if (lclMedCursor != null && lclMedCursor.getCount() != 0 && lclMedCursor.moveToFirst()) {
            localMediaIDE = lclMedCursor.getString(0);
        }
        if (lclMedCursor != null) {
            lclMedCursor.close();
        }
        return localMediaIDE;
    }

    /**
     * Entry point, to be called on the UI thread: it makes sure the handler exists, then shows the
     * plain dialog, or the provider list when any item is shared.
     */
    public void startDelete() {
        if (null == mHandler) {
            createHandler();
        }
        if (!mIsShared) {
            AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
            b.setIcon(android.R.drawable.ic_dialog_alert);
            b.setTitle(R.string.confirm_delete_title);
            b.setMessage(getDelMessage());
            b.setPositiveButton(android.R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        // The new DeleteStateHandler is registered and stored in mDelState before
                        // CLICK_OK is posted, so the handler takes the state path rather than the
                        // progress dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            if (mActivity instanceof SingleGroup) {
                                ((SingleGroup) mActivity).mDeleteState = new DeleteStateHandler();
                                ((SingleGroup) mActivity).mDeleteState.registerAct(mActivity);
                                mDelState = ((SingleGroup) mActivity).mDeleteState;
                            } else if (mActivity instanceof SingleGroupOnline) {
                                ((SingleGroupOnline) mActivity).mDeleteState = new DeleteStateHandler();
                                ((SingleGroupOnline) mActivity).mDeleteState.registerAct(mActivity);
                                mDelState = ((SingleGroupOnline) mActivity).mDeleteState;
                            }

                            mHandler.sendEmptyMessage(GlobalConfig.DELETE_CLICK_OK);
                        }
                    });
            b.setNegativeButton(android.R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // deleteStarted is cleared here, on back-cancel and on dismiss, so the
                            // flag resets however the dialog closes, including after OK.
                            mHandler.sendEmptyMessage(GlobalConfig.DELETE_CLICK_CANCEL);
                            if (mActivity instanceof SingleGroupOnline) {
                                ((SingleGroupOnline) mActivity).deleteStarted = false;
                            }
                        }
                    });
            b.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mActivity instanceof SingleGroupOnline) {
                        ((SingleGroupOnline) mActivity).deleteStarted = false;
                    }

                }
            });
            mDialog = b.create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mActivity instanceof SingleGroupOnline) {
                        ((SingleGroupOnline) mActivity).deleteStarted = false;
                    }

                }
            });
            mDialog.show();
        } else {
            startDelete(mProviderNames);
        }
    }

    /**
     * Builds the provider-selection dialog from the message and the provider names. The adapter is
     * kept in mDeleteListAdapter because the worker later reads the checked providers from it.
     * Always returns true.
     */
    private boolean startDelete(ArrayList<String> providerDetails) {
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle(R.string.confirm_delete_title);
        mDeleteListAdapter = new DeleteMediaNetworkSelectionAdapter(mActivity
                .getApplicationContext(), mDeleteMessage, 101, providerDetails);
        // A null listener means tapping a row does not close the dialog; only the yes and no
        // buttons act.
        b.setAdapter(mDeleteListAdapter, null);
        b.setPositiveButton(android.R.string.yes,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same state-handler registration as the plain dialog, done before
                        // CLICK_OK is posted.
                        if (mActivity instanceof SingleGroup) {
                            ((SingleGroup) mActivity).mDeleteState = new DeleteStateHandler();
                            ((SingleGroup) mActivity).mDeleteState.registerAct(mActivity);
                            mDelState = ((SingleGroup) mActivity).mDeleteState;
                        } else if (mActivity instanceof SingleGroupOnline) {
                            ((SingleGroupOnline) mActivity).mDeleteState = new DeleteStateHandler();
                            ((SingleGroupOnline) mActivity).mDeleteState.registerAct(mActivity);
                            mDelState = ((SingleGroupOnline) mActivity).mDeleteState;
                        }

                        mHandler.sendEmptyMessage(GlobalConfig.DELETE_CLICK_OK);
                    }
                });
        b.setNegativeButton(android.R.string.no,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.sendEmptyMessage(GlobalConfig.DELETE_CLICK_CANCEL);
                        if (mActivity instanceof SingleGroupOnline) {
                            ((SingleGroupOnline) mActivity).deleteStarted = false;
                        }
                    }
                });

        b.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mActivity instanceof SingleGroupOnline) {
                    ((SingleGroupOnline) mActivity).deleteStarted = false;
                }
            }
        });
        mDialog = b.create();
        // Clears deleteStarted on every dismissal, including after the user confirms.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mActivity instanceof SingleGroupOnline) {
                    ((SingleGroupOnline) mActivity).deleteStarted = false;
                }

            }
        });
        mDialog.show();
        return true;
    }
}
