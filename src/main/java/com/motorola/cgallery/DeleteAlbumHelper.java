/*
 * Deletes one or more gallery albums, local or online, from the locations a user picks in a
 * confirmation dialog. A caller builds an instance through one of the two factory methods. It then
 * calls areAlbumShared or areOnLineAlbumsShared to fill providerNames with the services the albums
 * were uploaded to, and finally calls startDelete, whose dialog lists those services. Choosing the
 * positive button posts to mHandler, which reads the checked locations and runs the matching
 * Runnable on a new thread. That thread deletes the provider copies, and the local album when the
 * local row is checked, then posts DELETE_DONE so mHandler can send DELETE_ALBUM_DONE to the
 * caller's handler.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.CMPGallery;
import com.motorola.motgallery.R;

import java.util.ArrayList;

public class DeleteAlbumHelper {
    private static final String TAG = "DeleteAlbumHelper";

    /**
     * Values for mAlbumType. They choose which Runnable runs and which title lookup
     * getDeleteMessage uses. Only the local type is built with created dates.
     */
    private static final int ALBUM_TYPE_LOCAL = 1;
    private static final int ALBUM_TYPE_ONLINE = 2;

    /**
     * Internal what codes. They travel only from the dialog buttons and the worker threads to
     * mHandler.
     */
    private static final int DELETE_DIALOG_OK_SELECTED = 101;
    private static final int DELETE_DIALOG_CANCEL_SELECTED = 102;
    private static final int DELETE_DONE = 103;
    /**
     * Codes for the caller's handler. Of these two, only DELETE_ALBUM_DONE is sent by this class.
     */
    public static final int DELETE_ALBUM_DONE = 201;
    public static final int START_DELETE_ALBUM = 202;

    private int mAlbumType = 0;
    /**
     * Parallel arrays. mAlbumIds[j] pairs with mCreatedDates[j] for local albums and with
     * mProviders[j] for online ones. Loops run over mAlbumIds.length, so the paired array must be
     * at least as long.
     */
    private String[] mAlbumIds = null;
    private String[] mProviders = null;
    private String[] mCreatedDates = null;
    private Handler callerHandler = null;
    private Context mContext = null;
    private Activity mActivity = null;
    private Dialog mDialog = null;

    /**
     * Distinct provider names gathered by the are...Shared methods. The adapter keeps this same
     * list and sizes its checkbox slots from it when built, so it must be filled before
     * startDelete.
     */
    private ArrayList<String> providerNames = null;
    /**
     * Set on the handler's thread when OK is chosen, then read by the worker thread and by
     * deleteAlbum and deleteOnlineAlbum. It holds "LOCAL" first when the local row was checked.
     */
    private ArrayList<String> selectedProviders = null;
    private DeleteMediaNetworkSelectionAdapter deleteListAdapter = null;
    private String deleteMessage = null;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the helper. DELETE_DONE posted from a worker thread is therefore handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_DIALOG_OK_SELECTED:
                    selectedProviders = deleteListAdapter.getCheckedProviders();
                    // If nothing is checked, no thread starts and no feedback is shown; the
                    // positive button has already closed the dialog.
                    if (selectedProviders != null && selectedProviders.size() > 0) {
                        if (mAlbumType == ALBUM_TYPE_LOCAL) {
                            Thread deleteThread = new Thread(mDeleteAlbumRunnable);
                            deleteThread.start();
                        } else if (mAlbumType == ALBUM_TYPE_ONLINE) {
                            Thread deleteThread = new Thread(mDeleteOnlineSharedAlbumRunnable);
                            deleteThread.start();
                        }
                        // Feedback appears at once, while the deletion thread may still be
                        // running. Two or more locations (for example LOCAL plus one service) give
                        // a toast, and exactly one location gives the info dialog.
                        if (selectedProviders.size() > 1) {
                            Toast.makeText(mActivity, R.string.album_deleted, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            displayDeleteInfoDialog();
                        }
                    }
                    break;
                case DeleteAlbumHelper.DELETE_DONE:
                    // Relays completion to the caller, but only if a handler was passed to the
                    // factory.
                    if (callerHandler != null) {
                        callerHandler.sendEmptyMessage(DeleteAlbumHelper.DELETE_ALBUM_DONE);
                    }
                    break;
                // DELETE_DIALOG_CANCEL_SELECTED lands here and does nothing.
                default:
                    break;
            }
        }
    };

    private final Runnable mDeleteOnlineSharedAlbumRunnable = new Runnable() {
        private boolean localDelete = false;
        @Override
        public void run() {
            // Index 0 is "LOCAL" only when the local row was checked, because getCheckedProviders
            // adds it first. The list is non-empty here, since the OK case starts this thread only
            // when its size is above zero.
            if (selectedProviders.get(0).equals("LOCAL")) {
                localDelete = true;
            }
            for (int j = 0; j < mAlbumIds.length; j++) {
                //delete the cloud copy.
                String local_album_id = deleteOnlineAlbum(mAlbumIds[j], mProviders[j]);

                //delete the local copy. Only in the case of "Delete from local SD card"
                if (localDelete && !TextUtils.isEmpty(local_album_id)) {
                    // The local copy is removed only when the SD card id parsed from the linked
                    // local album id equals the one getSDCardID returns. Otherwise the local album
                    // is kept.
                    CMPShare.MediaSharing.AlbumIdFields albumFields = CMPShare.MediaSharing
                            .getAlbumIdFields(local_album_id);
                    String localId = albumFields.getSdCardId();
                    String sdcardId = CMPShare.MediaSharing.getSDCardID();
                    if (localId.equals(sdcardId)) {
                        Logger.e(TAG, "Deleting the local album " + local_album_id);
                        AlbumDBHelper.deleteAlbum(mContext.getContentResolver(),
                                albumFields.getAlbumId(), 1);
                    }
                }
            }
            // Posted once, after every album has been handled, so the caller gets a single
            // completion message per run.
            Message msg = new Message();
            msg.what = DeleteAlbumHelper.DELETE_DONE;
            mHandler.sendMessage(msg);
        }
    };

    private final Runnable mDeleteAlbumRunnable = new Runnable() {
        private boolean localDelete = false;
        @Override
        public void run() {
            if (selectedProviders.get(0).equals("LOCAL"))
                localDelete = true;
            // For each album, the selected provider copies go first. The local album row is then
            // removed through AlbumDBHelper if the local row was checked.
            for (int j = 0; j < mAlbumIds.length; j++) {
                deleteAlbum(mAlbumIds[j], mCreatedDates[j]);
                if (localDelete) {
                    Logger.e(TAG, "Deleting the local album " + mAlbumIds[j]);
                    AlbumDBHelper.deleteAlbum(mContext.getContentResolver(), mAlbumIds[j], 1);
                }
            }
            Message msg = new Message();
            msg.what = DeleteAlbumHelper.DELETE_DONE;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Stores the arrays as given, without copying, and starts providerNames empty. mProviders
     * stays null with this constructor.
     */
    private DeleteAlbumHelper(int albumType, Handler handler, String[] albumIds,
            String[] createdDates, Context context) {
        mAlbumType = albumType;
        mAlbumIds = albumIds;
        mCreatedDates = createdDates;
        callerHandler = handler;
        mContext = context;
        providerNames = new ArrayList<String>();
    }

    /**
     * Online variant that adds the providers array. getOnlineAlbumHelper passes null created
     * dates.
     */
    private DeleteAlbumHelper(int albumType, Handler handler, String[] providerAlbumIds,
                                            String[] createdDates, String[] providers, Context context) {
        this(albumType, handler, providerAlbumIds, createdDates, context);
        mProviders = providers;
    }

    /**
     * Rebuilds the local album id from the album id and created date, and looks up every provider
     * that album was uploaded to. It deletes the upload on each provider found in
     * selectedProviders. The result is always true.
     */
    private boolean deleteAlbum(String albumId, String createdDate) {
        String local_album_id = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId, createdDate);
        ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> albumProviders = OnlineLocalConnectionHelper
                .isLocalAlbumUploaded(mContext, local_album_id);
        if (albumProviders != null && albumProviders.size() > 0) {
            for (int i = 0; i < albumProviders.size(); i++) {
                if (selectedProviders.contains(albumProviders.get(i).provider)) {
                    Logger.e(TAG, "Deleting the album for " + albumProviders.get(i).provider);
                    ProviderUtils.deleteAlbum(mContext, albumProviders.get(i).provider, albumProviders.get(i).providerUserId,
                                              albumProviders.get(i).providerAlbumId, null);
                }
            }
        }
        return true;
    }

    /**
     * Looks up the local album linked to this online album. If one is found, it deletes every
     * uploaded copy of that local album whose provider is selected. It returns the local id, or
     * null, so the online runnable can decide whether to remove the local copy.
     */
    private String deleteOnlineAlbum(String providerAlbumId, String provider) {
        ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> providerList = new ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails>();
        String whereClause = "provider_album_id = ? AND provider = ?";
        String[] projection = new String[] {
                "local_album_id"
        };
        Cursor cursor = mContext.getContentResolver().query(CMPGallery.Gallery.Album.CONTENT_URI, projection,
                whereClause, new String[] {
                        String.valueOf(providerAlbumId), String.valueOf(provider)
                }, null);
        String local_album_id = null;
        // Only the first matching row is used. The cursor is closed whether or not a row was
        // found.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            local_album_id = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (!TextUtils.isEmpty(local_album_id)) {
            ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> providerList2 = OnlineLocalConnectionHelper
                    .isLocalAlbumUploaded(mContext, local_album_id);
            if (providerList2 != null && providerList2.size() > 0) {
                for (int i = 0; i < providerList2.size(); i++) {
                    if (selectedProviders.contains(providerList2.get(i).provider)) {
                        Logger.e(TAG, "Deleting the album for " + providerList2.get(i).provider);
                        ProviderUtils.deleteAlbum(mContext, providerList2.get(i).provider,
                                                  providerList2.get(i).providerUserId, providerList2.get(i).providerAlbumId, null);
                    }
                }
            }
        } else {
            // With no linked local album, only this one online album is deleted, on its own
            // provider.
            ProviderUtils.deleteAlbum(mContext, provider, "-1", providerAlbumId, null);
        }

        return local_album_id;
    }

    /**
     * Turns an empty provider list into null, so callers test only one case.
     */
    private ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> isAlbumUploaded(String albumId,
            String createdDate) {
        String local_album_id = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId,
                createdDate);
        ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> albumProviders = OnlineLocalConnectionHelper
                .isLocalAlbumUploaded(mContext, local_album_id);
        if (albumProviders == null || albumProviders.size() <= 0) {
            albumProviders = null;
        }
        return albumProviders;
    }

    /**
     * Same lookup as deleteOnlineAlbum, with an extra provider_user_id condition in the query. It
     * returns an empty list when no linked local album exists; otherwise it returns whatever
     * isLocalAlbumUploaded gives, which may be null.
     */
    private ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> isOnlineAlbumLocal(String providerAlbumId, String provider) {
        ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> providerList = new ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails>();
        String whereClause = "provider_album_id = ? AND provider = ? AND provider_user_id = -1";
        String[] projection = new String[] {
                               "local_album_id"
                          };
        Cursor cursor = mContext.getContentResolver().query(CMPGallery.Gallery.Album.CONTENT_URI, projection, whereClause,
                new String[] {
                        String.valueOf(providerAlbumId), String.valueOf(provider)
                }, null);
        String local_album_id = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            local_album_id = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (!TextUtils.isEmpty(local_album_id)) {
            providerList = OnlineLocalConnectionHelper.isLocalAlbumUploaded(mContext, local_album_id);
        }
        return providerList;
    }

    /**
     * Starts from the count text, for example num_albums_selected formatted with 3 for three
     * albums. For a single album it switches to that album's title if the title is non-empty. The
     * result becomes the argument of the adapter's delete_from_the_location text.
     */
    private String getDeleteMessage() {
        deleteMessage = mContext.getResources().getString(R.string.num_albums_selected,
                mAlbumIds.length);
        if (mAlbumType == ALBUM_TYPE_LOCAL) {
            if (mAlbumIds.length == 1) {
                Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                        mAlbumIds[0]);
                // Local titles come from the media store album row addressed by the album id.
                Cursor cursor = mContext.getContentResolver().query(uri,
                        new String[] {
                            "album_title"
                        }, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String title = cursor.getString(0);
                    if (!TextUtils.isEmpty(title)) {
                        deleteMessage = title;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (mAlbumType == ALBUM_TYPE_ONLINE){
            if (mAlbumIds.length == 1) {
                // Online names come from the provider's cached album row.
                Cursor cursor = ProviderUtils.getAlbumSingleCached(mContext.getContentResolver(),
                        mProviders[0], "-1", mAlbumIds[0], new String[] {
                            "album_name"
                         });
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    if (!TextUtils.isEmpty(name)) {
                        deleteMessage = name;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return deleteMessage;
    }

    public static DeleteAlbumHelper getLocalAlbumDeleteHelper(String[] albumIds, String[] createdDate,
            Handler handler, Context context) {
        DeleteAlbumHelper da = new DeleteAlbumHelper(ALBUM_TYPE_LOCAL, handler,
                albumIds, createdDate, context);
        return da;
    }

    public static DeleteAlbumHelper getOnlineAlbumHelper(String[] providerAlbumIds, String[] providers,
                                                        Handler handler, Context context) {
        return new DeleteAlbumHelper(ALBUM_TYPE_ONLINE, handler, providerAlbumIds, null, providers, context);
    }

    /**
     * Reads mCreatedDates, so it suits only helpers built by getLocalAlbumDeleteHelper. Example:
     * album 1 is on A and B, and album 2 is on B; providerNames becomes [A, B] and the result is
     * true. Calling it again adds no duplicates.
     */
    public boolean areAlbumShared() {
        boolean isShared = false;
        for (int i = 0; i < mAlbumIds.length; i++) {
            ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> providerDetails = isAlbumUploaded(
                    mAlbumIds[i], mCreatedDates[i]);
            if (providerDetails != null && providerDetails.size() > 0) {
                isShared = true;
                for (int j = 0; j < providerDetails.size(); j++) {
                    if (!providerNames.contains(providerDetails.get(j).provider)) {
                        providerNames.add(providerDetails.get(j).provider);
                    }
                }
            }
        }
        return isShared;
    }

    /**
     * Online counterpart: collects the providers of each album's linked local album, skipping
     * names already in providerNames.
     */
    public boolean areOnLineAlbumsShared() {
        boolean isShared = false;
        for (int i = 0; i < mAlbumIds.length; i++) {
            ArrayList<OnlineLocalConnectionHelper.OnlineProviderDetails> providerList = isOnlineAlbumLocal(mAlbumIds[i], mProviders[i]);
            if (providerList != null && providerList.size() > 0 ) {
                isShared = true;
                for (int j = 0; j < providerList.size(); j++) {
                    if (!providerNames.contains(providerList.get(j).provider)) {
                        providerNames.add(providerList.get(j).provider);
                    }
                }
            }
        }
        return isShared;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getProviderNames() {
        return providerNames;
    }

    /**
     * Keeps the activity for the later toast and info dialog, and builds a new adapter on each
     * call. Both buttons only post a message, so the deletion work is started from mHandler, not
     * from the click callback.
     */
    public void startDelete(Activity activity) {
        mActivity = activity;
        mDialog = null;
        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setIcon(android.R.drawable.ic_dialog_alert);
        b.setTitle(R.string.confirm_delete_title);
        deleteListAdapter = new DeleteMediaNetworkSelectionAdapter(
                mContext, getDeleteMessage(),
                DeleteMediaNetworkSelectionAdapter.DIALOG_TYPE_ALBUM, providerNames);
        // No row click listener is set. Selection changes come only through the adapter's checkbox
        // listener.
        b.setAdapter(deleteListAdapter, null);
        b.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int x) {
                mHandler.sendEmptyMessage(DELETE_DIALOG_OK_SELECTED);
            }
        });
        b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int x) {
                mHandler.sendEmptyMessage(DELETE_DIALOG_CANCEL_SELECTED);
            }
        });
        mDialog = b.create();
        mDialog.show();
    }

    /**
     * Uses mActivity, so it needs a prior startDelete. The empty button listener means the button
     * only closes the dialog.
     */
    private void displayDeleteInfoDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setIcon(android.R.drawable.ic_dialog_info);
        b.setTitle(R.string.album_deleted);
        b.setMessage(R.string.delete_info);
        b.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface v, int x) {
                    }
                });
        b.create().show();
    }

    /**
     * Returns the confirmation dialog from the last startDelete, or null before the first call.
     */
    public Dialog getDialog() {
        return mDialog;
    }
}
