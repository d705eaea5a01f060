/*
 * Edits an album's title, caption and location, covering a local album when the intent carries one
 * and each matching online album. onCreate reads the album identity from the intent. loadMediaInfo
 * then builds one entry for the local album, if it is found, followed by one entry per aggregated
 * online album row. saveMediaInfo sends online entries to the cached album table and the remote
 * provider, together with their previous values. Local entries are written to the album table,
 * unless the new title already names another album; in that case a dialog offers the title with a
 * count suffix. The static Showing flag tells whether that dialog was raised by the last local
 * save.
 */
package com.motorola.cgallery.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.AlbumCursorHelper;
import com.motorola.cgallery.AlbumDBHelper;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Album counterpart of the media edit screens, where each MediaInfo entry stands for one album.
 */
public class EditOnlineAlbumInfo extends EditMediaInfo {
    private static final String TAG = BGUtils.getCGTag("EdtOnlnAlbInf");
    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_PROVIDER_ALBUM_ID = "providerAlbumId";
    public static final String EXTRA_PROVIDER_USER_ID = "providerUserId";
    public static final String EXTRA_SORT_CRITERIA = "sortCriteria";
    public static final String EXTRA_SORT_ORDER = "sortOrder";
    public static final String EXTRA_ALBUM_ID = "albumId";
    /**
     * Set to true when the duplicate-title dialog is raised and to false on a direct local save;
     * because it is static, the last value persists across instances.
     */
    public static Boolean Showing = false;

    /**
     * These indexes must match the order of ONLINE_ALBUM_PROJECTION, so reordering either one
     * breaks the cursor reads in loadMediaInfo.
     */
    private static final int PROVIDER = 0;
    private static final int PROVIDER_USER_ID = 1;
    private static final int ALBUM_COVER_PROVIDER_ID = 2;
    private static final int ALBUM_NAME = 3;
    private static final int LOCAL_ALBUM_COVER = 4;
    private static final int NUMBER_OF_MEDIA = 5;
    private static final int PROVIDER_ALBUM_URL = 6;
    private static final int CAPTION = 7;
    private static final int DESCRIPTION = 8;
    private static final int TITLE = 9;
    private static final int LOCATION = 10;
    private static final int PROVIDER_ALBUM_ID = 11;
    private static final int CREATED_TIME = 12;
    private static final int LOCAL_ALBUM_ID = 13;


    /**
     * Columns requested from the aggregated album query, read by position through the constants
     * above.
     */
    public static final String[] ONLINE_ALBUM_PROJECTION = {
        "provider",
        "provider_user_id",
        "album_cover_provider_id",
        "album_name",
        "local_album_cover_id",
        "number_of_media",
        "provider_album_url",
        "caption",
        "description",
        "title",
        "location",
        "provider_album_id",
        "created_time",
        "local_album_id",
    };
    private String provider;
    private String providerUserId;
    private String providerAlbumId;
    private int sortCriteria;
    private int sortOrder;
    AlertDialog albumAlertDialog;
    private String albumId;
    /**
     * Composite id from the intent, decoded by AlbumIdFields into albumId and also passed as-is to
     * the aggregated query.
     */
    private String localAlbumId;
    /**
     * Title of the local album as it was loaded, used to tell a renamed title from an unchanged
     * one.
     */
    private String localAlbumTitle;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        provider = intent.getStringExtra(EXTRA_PROVIDER);
        providerUserId = intent.getStringExtra(EXTRA_PROVIDER_USER_ID);
        providerAlbumId = intent.getStringExtra(EXTRA_PROVIDER_ALBUM_ID);
        // Both sort values default to -1 when the intent lacks them.
        sortCriteria = intent.getIntExtra(EXTRA_SORT_CRITERIA, -1);
        sortOrder = intent.getIntExtra(EXTRA_SORT_ORDER, -1);
        localAlbumId = intent.getStringExtra("LOCAL_ALBUM_ID");
        // Without LOCAL_ALBUM_ID, albumId stays null, which makes loadMediaInfo skip the local
        // album.
        if (localAlbumId != null) {
            com.motorola.blur.provider.CMPShare.MediaSharing.AlbumIdFields mAlbumIdFields =
                    new com.motorola.blur.provider.CMPShare.MediaSharing.AlbumIdFields(localAlbumId);
            albumId = mAlbumIdFields.getAlbumId();
        } else {
            albumId = null;
        }
        // The extras are read before super.onCreate, so these fields are already set while the
        // base class's creation runs.
        super.onCreate(savedInstanceState);
    }

    private void getLocalAlbumInfo(ArrayList<MediaInfo> infolist) throws Exception {
        AlbumCursorHelper ach = new AlbumCursorHelper(this);
        ach.createCursor(0, 0, 0);
        // A position of -1 means the id is absent from the cursor, and then no local entry is
        // added.
        int position = ach.getAlbumPositionForId(albumId);

        if (position != -1) {
            MediaInfo album_info = new MediaInfo();
            album_info.providerAlbumId = albumId;
            album_info.title = ach.getData(position);
            // Stored for saveLocalAlbum, so that keeping the current name does not trigger the
            // duplicate-title check.
            localAlbumTitle = album_info.title;
            album_info.caption = ach.getAlbumCaption(position);
            // An empty caption falls back to the album description, so older albums that have only
            // a description still show text.
            if (TextUtils.isEmpty(album_info.caption)) {
                album_info.caption = ach.getAlbumDescription(position);
            }
            album_info.location = ach.getAlbumGeoLocation(position);
            album_info.providerName = "Local";
            album_info.isLocal = true;
            infolist.add(album_info);
        }
    }

    @Override
    protected void loadMediaInfo(ArrayList<MediaInfo> infolist) throws Exception {
        // Load the local album info, then the online album info.
        if (albumId != null) {
            // The local entry, when present, always comes first in infolist.
            getLocalAlbumInfo(infolist);
        }
        Cursor cursor = ProviderUtils.getAlbumsAggregatedCached(getContentResolver(),
                provider, providerUserId, localAlbumId, providerAlbumId, ONLINE_ALBUM_PROJECTION);
        if (cursor != null && cursor.moveToFirst()) {
            // The loop is driven by getCount and moveToNext, so each row after the first yields
            // one online entry.
            for (int i = 0; i < cursor.getCount(); i++) {
                MediaInfo album_info = new MediaInfo();
                album_info.providerAlbumId = cursor.getString(PROVIDER_ALBUM_ID);
                album_info.providerUserId = cursor.getString(PROVIDER_USER_ID);
                album_info.title = cursor.getString(TITLE);
                album_info.caption = cursor.getString(CAPTION);
                if (TextUtils.isEmpty(album_info.caption)) {
                    album_info.caption = cursor.getString(DESCRIPTION);
                }
                album_info.location = cursor.getString(LOCATION);
                album_info.providerName = cursor.getString(PROVIDER);
                album_info.isLocal = false;
                infolist.add(album_info);
                cursor.moveToNext();
            }
        }
        // The cursor is closed even when it held no rows.
        if (cursor != null) {
            cursor.close();
        }

    }


    @Override
    protected void saveMediaInfo(ArrayList<MediaInfo> infolist) {
        for (MediaInfo info : infolist) {
             if (!info.isLocal) {
                HashMap<String, String> fields = new HashMap<String, String>();
                fields.put("TITLE", info.title);
                fields.put("CAPTION", info.caption);
                fields.put("DESCRIPTION", info.caption);
                fields.put("LOCATION", info.location);

                // A smaller projection read by position: 0 album_name, 1 caption, 2 description, 3
                // title, 4 location.
                String ONLINE_ALBUM_PROJECTION1[] = {
                        "album_name",
                        "caption",
                        "description",
                        "title",
                        "location",
                };

                Cursor crsr = ProviderUtils.getAlbumSingleCached(getContentResolver(), info.providerName, info.providerUserId,
                                                      info.providerAlbumId, ONLINE_ALBUM_PROJECTION1);
                // Previous values are attached only when the cached album row exists; the flag
                // tells the remote update that the Prev fields are present.
                if (crsr != null && crsr.getCount() > 0) {
                    crsr.moveToFirst();
                    String prevAlbumName = crsr.getString(0);
                    String prevCaption = crsr.getString(1);
                    String prevDesc = crsr.getString(2);
                    String prevTitle = crsr.getString(3);
                    String prevAlbumLoc = crsr.getString(4);
                    crsr.close();

                    //Put the Previous value
                    fields.put("HasPrevAlbumInfo", new Boolean(true).toString());
                    fields.put("PrevAlbumName", prevAlbumName);
                    fields.put("PrevCaption", prevCaption);
                    fields.put("PrevDescription", prevDesc);
                    fields.put("PrevTitle", prevTitle);
                    fields.put("PrevAlbumLoc", prevAlbumLoc);
                } else if (crsr != null) {
                    crsr.close();
                }
                // Update the cached online content so that the UI can be updated to reflect the
                // changes entered by the user
                HashMap<String, String> infoMap = new HashMap<String, String>();
                // The title is written both as album_name and as title, and the caption both as
                // caption and as description.
                infoMap.put("album_name", info.title);
                infoMap.put("title", info.title);
                infoMap.put("caption", info.caption);
                infoMap.put("description", info.caption);
                infoMap.put("location", info.location);
                // The cache is updated before the remote call, so the local view shows the edit
                // even when the remote update fails.
                ProviderUtils.updateAlbum(getContentResolver(), info.providerName,
                        info.providerUserId, info.providerAlbumId, null, null, null, infoMap,
                        System.currentTimeMillis(), false);

                try {
                    OnlineLocalConnectionHelper.OnlineProviderDetails opd = new OnlineLocalConnectionHelper.OnlineProviderDetails(info.providerName,
                            info.providerUserId, info.providerAlbumId, null);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, new Object[]{"Calling updateOnlineAlbumInfo with providerDetails=",
                                opd, " and mapFields=", fields});
                    }
                    OnlineLocalConnectionHelper.updateOnlineAlbumInfo(this, opd, fields);
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.e(TAG, new Object[]{"Unable to update remote album metadata", e});
                    }
                }
            } else {
                 // Local albums are saved through saveLocalAlbum, which may defer the write to a
                 // dialog.
                 saveLocalAlbum(info);
           }
        }
    }

    private void saveLocalAlbum(MediaInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("album_title", info.title);
        cv.put("album_caption", info.caption);
        // The single caption is stored in both the caption and the description columns.
        cv.put("album_description", info.caption);
        cv.put("album_location", info.location);
        ContentResolver cr = getContentResolver();
        // The duplicate check runs only when the title changed; a null title, or one equal to
        // localAlbumTitle, goes straight to the update.
        if (info.title != null && !info.title.equals(localAlbumTitle)
                && AlbumDBHelper.isAlbumTitleAlreadyExists(cr, info.title)) {
            Showing = true;
            final String albumTitle = info.title;
            // Used as the suffix of the suggested name; for example, title "Trip" with a count of
            // 2 proposes "Trip_2".
            final int albumCount = AlbumDBHelper.getSameNameAlbumCount(cr, albumTitle);

            AlertDialog.Builder deldialog = new AlertDialog.Builder(EditOnlineAlbumInfo.this);
            deldialog.setTitle(R.string.album_name_confirmation);
            String confirmRename = getResources().getString(
                    R.string.album_name_already_exists);
            confirmRename = String.format(confirmRename, info.title + "_" + albumCount);
            deldialog.setMessage(confirmRename)
                    .setCancelable(true)
                    .setPositiveButton(R.string.change,
                            new DialogInterface.OnClickListener() {
                        // Change only closes the dialog, so nothing is written and the activity
                        // stays open.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).setNegativeButton(R.string.save,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    String albumTitle_1 = albumTitle + "_" + albumCount;
                                    // The suffixed title replaces the typed one in the values
                                    // built above; the other columns keep the edited values.
                                    cv.put("album_title", albumTitle_1);
                                    Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI,
                                                   info.providerAlbumId);
                                    int rows = getContentResolver().update(uri, cv, null, null);
                                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                                        Logger.i(TAG, new Object[]{"Album rows updated: ", rows});
                                    }
                                    final Intent returnIntent = new Intent();
                                    returnIntent.putExtra("title", albumTitle_1);
                                    // Result code 20 returns the saved title to the caller, and
                                    // finish closes the screen after the rename.
                                    setResult(20, returnIntent);
                                    finish();
                                }
                            });
            albumAlertDialog = deldialog.create();
            albumAlertDialog.show();
        } else {
            Showing = false;
            // The direct path writes by the albumId decoded in onCreate, sets the same result code
            // 20 with the title, and does not call finish here.
            Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, this.albumId);
            int rows = getContentResolver().update(uri, cv, null, null);
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[]{"Album rows updated: ", rows});
            }
            final Intent returnIntent = new Intent();
            returnIntent.putExtra("title", info.title);
            setResult(20, returnIntent);
        }
    }
}
