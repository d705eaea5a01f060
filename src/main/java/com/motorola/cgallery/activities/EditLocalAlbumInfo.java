/*
 * Lets the user edit the title, caption and location of a local album and of the online albums
 * shared from it. onCreate reads the album id and created date from the launching intent and
 * builds a combined local album id before the superclass setup runs. loadMediaInfo puts the local
 * album's entry first in the list and then appends one entry per shared online album found under
 * the combined id. saveMediaInfo writes each online entry to the cached album provider and the
 * online helper, and saves the local entry through saveLocalAlbum. saveLocalAlbum may first show a
 * duplicate-title dialog, and the activity finishes only once a local save succeeds.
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
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.AlbumDBHelper;
import com.motorola.cgallery.OnlineLocalConnectionHelper;
import com.motorola.cgallery.myalbums.ProviderUtils;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.ThreadPool;
import com.motorola.motgallery.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EditLocalAlbumInfo extends EditLocalMediaInfo {
    private static final String TAG = BGUtils.getCGTag("EditLoclAlbInf");
    private static final boolean DEBUG = false;

    /**
     * Intent extra keys read in onCreate; the album id addresses the local album row, and the
     * created date is only used to build the combined local album id.
     */
    public static final String EXTRA_ALBUM_ID = "albumId";
    public static final String EXTRA_CREATED_DATE = "createdDate";
    private String albumId;
    /**
     * Combined id from createLocalAlbumId; when non-null it is the key for finding the shared
     * online albums of this local album.
     */
    private String localAlbumId;
    /**
     * Title as loaded, kept so saveLocalAlbum can tell whether the user changed it and skip the
     * duplicate-name check for an unchanged title.
     */
    private String localAlbumTitleBeforeEdit = null;
    private String mCreatedDate;

    /**
     * Set true when a save leaves the screen open (duplicate-name dialog or empty title) and false
     * when the local album is written and the activity finishes.
     */
    public static Boolean Showing = false;

    // Column indexes into ONLINE_ALBUM_PROJECTION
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
     * Column order must match the index constants above; for example PROVIDER_ALBUM_ID = 11 reads
     * "provider_album_id", so inserting a column shifts every later index.
     */
    public static final String[] ONLINE_ALBUM_PROJECTION = new String[] {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        albumId = extras.getString(EXTRA_ALBUM_ID);
        mCreatedDate = extras.getString(EXTRA_CREATED_DATE);
        if (albumId == null) {
            Toast.makeText(this, R.string.unable_edit_album, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Computed before super.onCreate, so localAlbumId is already set before any superclass
        // setup runs.
        localAlbumId = CMPShare.MediaSharing.AlbumIdFields.createLocalAlbumId(albumId, mCreatedDate);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadMediaInfo(ArrayList<MediaInfo> infolist) throws Exception {
        MediaInfo info = new MediaInfo();
        boolean loaded = false;
        // The album row is addressed by appending albumId to the album content URI, and only the
        // first row returned is read.
        Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, albumId);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.d(TAG, new Object[] {"Querying ", uri, " for album ", albumId});
        }
        Cursor cursor = getContentResolver().query(uri, new String[] {
                "album_title",
                "album_caption",
                "album_location" }, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Indexes 0 to 2 follow the projection order title, caption, location.
                    String title = cursor.getString(0);
                    if (title != null) {
                        // Only a non-null title is remembered, so a null title leaves
                        // localAlbumTitleBeforeEdit null and TextUtils.equals(null, null) later
                        // treats a still-null title as unchanged.
                        localAlbumTitleBeforeEdit = title;
                        info.title = title;
                    }

                    String caption = cursor.getString(1);
                    if (caption != null) {
                        info.caption = caption;
                    }

                    String location = cursor.getString(2);
                    if (location != null) {
                        info.location = location;
                    }
                    info.providerName = getResources().getString(R.string.local_media);
                    // isSameTitle starts false here and is recomputed in saveLocalAlbum when the
                    // user saves.
                    info.isSameTitle = false;
                    info.providerIcon = null;
                    info.canEditTitle = true;
                    info.canEditCaption = true;
                    info.canEditLocation = true;
                    info.isLocal = true;
                    // For the local entry providerAlbumId holds albumId, which the duplicate-title
                    // dialog uses to build its update URI.
                    info.providerAlbumId = albumId;
                    loaded = true;
                    infolist.add(info);
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        // With no row, nothing has been added to the list, and the exception reports the failure
        // to the caller instead of returning an empty list.
        if (!loaded) {
            throw new Exception("No data found for album_id " + albumId + " in the content provider");
        }

        // Shared albums are appended after the local entry, so after a successful load index 0 is
        // always the local album.
        if (localAlbumId != null) {
            getSharedAlbumInfo(infolist);
        }
    }

    /**
     * Queries the cached aggregated albums for the combined local id and adds one non-local entry
     * per row. Only the provider, user id, album id and text fields are copied; the cover, media
     * count, URL and created time columns are not read. The loop runs getCount times and steps
     * with moveToNext.
     */
    private void getSharedAlbumInfo(ArrayList<MediaInfo> infolist) {
        Cursor cursor = ProviderUtils.getAlbumsAggregatedCached(getContentResolver(),
                null, null, localAlbumId, null, ONLINE_ALBUM_PROJECTION);
        if (cursor != null && cursor.moveToFirst()) {
                MediaInfo album_info;
                for (int i = 0; i < cursor.getCount(); i++) {
                    album_info = new MediaInfo();
                    album_info.providerAlbumId = cursor.getString(PROVIDER_ALBUM_ID);
                    album_info.title = cursor.getString(TITLE);
                    album_info.caption = cursor.getString(CAPTION);
                    album_info.location = cursor.getString(LOCATION);
                    album_info.providerName = cursor.getString(PROVIDER);
                    album_info.providerUserId= cursor.getString(PROVIDER_USER_ID);
                    album_info.isLocal = false;
                    infolist.add(album_info);
                    cursor.moveToNext();
                }
        }

        if (cursor != null) cursor.close();
    }


    /**
     * The most recent duplicate-title dialog, kept in a field after it is created.
     */
    AlertDialog albumAlertDialog;

    @Override
    protected void saveMediaInfo(ArrayList<MediaInfo> infolist) {
        for (MediaInfo info : infolist) {
            if (!info.isLocal) {
                // Upper-case keys are the fields passed to the online helper; the caption is sent
                // as both caption and description.
                HashMap<String, String> fields = new HashMap<String, String>();
                fields.put("TITLE", info.title);
                fields.put("CAPTION", info.caption);
                fields.put("DESCRIPTION", info.caption);
                fields.put("LOCATION", info.location);

                String[] singleAlbumProjection = {
                        "album_name",
                        "caption",
                        "description",
                        "title",
                        "location"};

                // The stored values are read before updateAlbum below, so the helper gets the old
                // values as Prev* entries next to the new ones; reading after the update would
                // return the edited values.
                Cursor crsr = ProviderUtils.getAlbumSingleCached(this.getContentResolver(), info.providerName,
                        info.providerUserId, info.providerAlbumId, singleAlbumProjection);

                if (crsr != null && crsr.getCount() > 0) {
                    crsr.moveToFirst();
                    String prevAlbumName = crsr.getString(0);
                    String prevCaption = crsr.getString(1);
                    String prevDesc = crsr.getString(2);
                    String prevTitle = crsr.getString(3);
                    String prevAlbumLoc = crsr.getString(4);
                    crsr.close();
                    // The flag is stored as the string "true"; when no cached row exists, none of
                    // the Prev* keys are put.
                    fields.put("HasPrevAlbumInfo", new Boolean(true).toString());
                    fields.put("PrevAlbumName", prevAlbumName);
                    fields.put("PrevCaption", prevCaption);
                    fields.put("PrevDescription", prevDesc);
                    fields.put("PrevTitle", prevTitle);
                    fields.put("PrevAlbumLoc", prevAlbumLoc);
                } else if (crsr != null) {
                    crsr.close();
                }

                // Lower-case keys are the provider's column names; the title fills both album_name
                // and title, and the caption fills both caption and description.
                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("album_name", info.title);
                infoMap.put("title", info.title);
                infoMap.put("caption", info.caption);
                infoMap.put("description", info.caption);
                infoMap.put("location", info.location);

                // The cached provider row is updated with the current time, before and
                // independently of the online helper call.
                ProviderUtils.updateAlbum(this.getContentResolver(), info.providerName, info.providerUserId,
                        info.providerAlbumId, null, null, null, infoMap, System.currentTimeMillis(), false);

                // A failure in the online helper is caught and logged only at debug level, so the
                // cached update stays and the loop goes on to the next entry.
                try {
                    OnlineLocalConnectionHelper.OnlineProviderDetails opd = new OnlineLocalConnectionHelper.OnlineProviderDetails(info.providerName,
                            info.providerUserId, info.providerAlbumId, null);
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.d(TAG, new Object[] {"Calling updateOnlineAlbumInfo with providerDetails=", opd, " and mapFields=", fields});
                    OnlineLocalConnectionHelper.updateOnlineAlbumInfo(this, opd, fields);
                } catch (Exception e) {
                    if (Logger.isLoggable(TAG, Log.DEBUG))
                        Logger.e(TAG, new Object[] {"Unable to update remote album metadata", e});
                }
            } else  {
                saveLocalAlbum(info);
            }
        }
    }

    /**
     * Writes the edited title, caption and location to the local album row. If the title was
     * changed to one another album already has, a dialog offers a suffixed name instead. An empty
     * title shows a toast and writes nothing.
     */
    private void saveLocalAlbum(final MediaInfo info) {
        final ContentValues cv = new ContentValues();
        cv.put("album_title", info.title);
        cv.put("album_caption", info.caption);
        cv.put("album_location", info.location);
        // For example, loaded "Trip" and saved "Trip" sets isSameTitle, so the album may keep its
        // own name without tripping the duplicate check.
        if (TextUtils.equals(localAlbumTitleBeforeEdit, info.title)) {
            info.isSameTitle = true;
        } else {
            info.isSameTitle = false;
        }
        // Any non-null location, even an empty string, submits the "ChangeLocByTxt" check-in task
        // to the thread pool before the title is validated.
        if (info.location != null) {
            ThreadPool.singleton().submit(
                    new BGUtils.SimpleCheckinRunnable(getContentResolver(), 1, "ChangeLocByTxt"));
        }
        int rows = 0;
        final ContentResolver cr = getContentResolver();
        // The duplicate branch runs only when the title is non-null, changed and already used by
        // an album.
        if (info.title != null && !info.isSameTitle &&
                AlbumDBHelper.isAlbumTitleAlreadyExists(cr, info.title)) {
            EditLocalAlbumInfo.Showing = true;
            final String albumTitle = info.title;
            // The count of same-named albums is the suffix; for example "Trip" with a count of 2
            // suggests "Trip_2".
            final int albumCount = AlbumDBHelper.getSameNameAlbumCount(cr, albumTitle);

            AlertDialog.Builder deldialog = new AlertDialog.Builder(this);
            deldialog.setTitle(R.string.album_name_confirmation);
            String confirmRename = getResources().getString(R.string.album_name_already_exists);
            confirmRename = String.format(confirmRename, info.title + "_" + albumCount);

            deldialog.setMessage(confirmRename).
            setCancelable(true).
            setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            }).
            setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    String newAlbumTitle = albumTitle + "_" + albumCount;
                    cv.put("album_title", newAlbumTitle);
                    // Uses providerAlbumId, which loadMediaInfo set to albumId for the local
                    // entry.
                    Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, info.providerAlbumId);
                    int rows = getContentResolver().update(uri, cv, null, null);
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.i(TAG, new Object[] {"Album rows updated: ", rows});
                    }
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("title", newAlbumTitle);
                    setResult(20,returnIntent);
                    finish();
                    }
            });

            // The dialog is shown without waiting, so saveLocalAlbum returns at once and
            // saveMediaInfo carries on with the remaining entries while it is open.
            albumAlertDialog = deldialog.create();
            albumAlertDialog.show();

        } else {
            // A non-empty title is written directly, returned under the "title" extra with result
            // code 20, and the activity finishes.
            if (info.title != null && !TextUtils.isEmpty(info.title)) {
                EditLocalAlbumInfo.Showing = false;
                Uri uri = Uri.withAppendedPath(MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, albumId);
                rows = getContentResolver().update(uri, cv, null, null);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, new Object[] {"Album rows updated: ", rows});
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra("title", info.title);
                setResult(20,returnIntent);
                finish();
            } else {
                // A null or empty title writes nothing for the local album and keeps the screen
                // open with a toast.
                EditLocalAlbumInfo.Showing = true;
                Toast.makeText(this, R.string.enter_valid_title, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
