/*
 * Shows the children of one folder on a DLNA media server as a gallery page built on
 * SingleGroupOnline. It offers context and options menus to view, play, share, show info, play on
 * another device, or copy selected rows to the phone through the remote download service. When the
 * user scrolls to the last loaded row of a partly fetched folder, it asks
 * ContentBrwGalleryActivity for the next batch. Results come back through the five-argument
 * refreshContent callback, which posts messages to mMayHandler to requery the cursor and show or
 * hide the progress bar. isReqNxtBchInProcess allows only one batch request at a time; the static
 * observer link is made in onStart or onResume and dropped in onPause or onStop.
 */
package com.motorola.cgallery.Dlna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.SingleGroupOnline;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.motgallery.GallerySettings;
import com.motorola.motgallery.R;

import java.util.ArrayList;

/**
 * Acts as its own single-group plugin and as the content-browse observer, so
 * ContentBrwGalleryActivity can call the refreshContent overloads while this screen is registered.
 */
public class SingleGroupDlna extends SingleGroupOnline implements
        ISingleGroupPlugin, IDlnaUpdatesPlugin, IDlnaContentBrwObserver {

    private static final String TAG = BGUtils.getCGTag("SingleGroupDlna");

    /**
     * Item ids for the options menu, matched again in onOptionsItemSelected; they live apart from
     * the mMayHandler message codes even where the numbers match.
     */
    private final int HOME_DEVICES = 0;
    private final int PLAY_ON = 1;
    private final int GOTO_START = 2;
    private final int SETTINGS = 3;
    private final int SELECT_ITEMS = 5;
    private final int COPY_TO_PHONE = 6;
    private final int SELECT_ALL = 8;
    private final int UNSELECT_ALL = 9;
    /**
     * Total number of children the parent folder reports in its num-items column, read lazily in
     * onScroll; -1 means not read yet, and onStop sets it back to -1 so the next visit reads it
     * again.
     */
    private int mTotalNoOfItems = -1;
    /**
     * Object id from the last three-argument refreshContent call; the back key hands it to
     * onActivityQuit, and it stays null until that call has happened.
     */
    private String mRootObjId;
    /**
     * Static, so it is shared by every instance; it is non-null only while this screen is
     * registered as the observer, and it is cleared together with unRegisterObserver.
     */
    private static ContentBrwGalleryActivity mContentBrwGalleryActivity;
    /**
     * Dialog id passed to showDialog by the disconnect receiver and built in onCreateDialog.
     */
    private static final int PROMPT_FOR_RESCAN_KEY = 16;
    /**
     * Obtained lazily from ContentBrwGalleryActivity.getInstance; launchPlayableMedia relies on it
     * being set before it runs.
     */
    private ContentBrwGalleryActivity tCntActivity;
    /**
     * True from the moment onScroll requests a batch until a completed-download callback, resume,
     * stop or back clears it; while true the Select items entry is left out of the options menu.
     */
    private boolean isReqNxtBchInProcess;
    private static boolean mFinishCntBrw;
    /**
     * Both are written on every scroll event from the first visible row and the total item count.
     */
    private static int mFVisibleIndex;
    private static int mLVisibleIndex;
    /**
     * Message codes handled by mMayHandler.
     */
    private final int REFRESH_ADAPTER = 0;
    private final int REFRESH_PROGRESS_DIALOG = 1;
    private final int REMOVE_PROGRESS_DIALOG = 2;
    /**
     * Progress dialog that displayProgressDialog creates or updates and removeProgressDialog
     * cancels.
     */
    private ProgressDialog mRemoteFetchingDialog;
    /**
     * Keeps mReceiver registered at most once between onResume and onStop, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean isRegisteredRec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so it is already set when the base class setup runs.
        mISingleGroupPlugin = this;

        // These three actions stay registered from here until onDestroy, so a disconnect or stop
        // request is handled even while the screen is in the background.
        IntentFilter i = new IntentFilter();
        i.addAction("com.motorola.blur.gallery.dlna.DISCONNECT");
        i.addAction("com.motorola.blur.gallery.dlna.rescanServers");
        i.addAction("com.motorola.Dlna.dlnastop");
        registerReceiver(mDisconnectReceiver, i);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo pos) {

        // No context menu is shown in multi-select mode.
        if (!mIsMultiSelectMode) {
            AdapterView.AdapterContextMenuInfo tPos = (AdapterView.AdapterContextMenuInfo) pos;
            if (tPos != null) {
                // A null menu info keeps the previous long-clicked position.
                mCurrentLongClickedPos = tPos.position;

            }
            if (mCurrentLongClickedPos >= 0) {
                if (mInflater == null) {
                    mInflater = getMenuInflater();
                }
                // All three groups are inflated and hidden, then at most one is shown by mime
                // type; the compare is exact, so "video" shows the video group but a value such as
                // "video/mp4" falls to the default group, and a null or empty type leaves every
                // group hidden.
                mInflater.inflate(R.menu.contentbrwgallery_context_menu, menu);
                menu.setGroupVisible(R.id.network_video, false);
                menu.setGroupVisible(R.id.network_image, false);
                menu.setGroupVisible(R.id.default_cmenu, false);

                Logger.i(TAG,
                        new Object[] { "onCreateContextMenu():: mCursorHelper=",
                                mCursorHelper, " mCurrentLongClickedPos=",
                                mCurrentLongClickedPos });

                if (mCursorHelper != null) {
                    String tmpMimeType = mCursorHelper
                            .getMimeTypeFromCursor(mCurrentLongClickedPos);
                    if (tmpMimeType != null && !"".equals(tmpMimeType)) {

                        if (tmpMimeType != null
                                && tmpMimeType.equals("video")) {
                            menu.setGroupVisible(R.id.network_video, true);
                            menu.setHeaderTitle(R.string.video_context_menu_header);
                        } else if (tmpMimeType != null
                                && tmpMimeType.equals("image")) {
                            menu.setGroupVisible(R.id.network_image, true);
                            menu.setHeaderTitle(R.string.context_menu_header);
                        } else {
                            menu.setGroupVisible(R.id.default_cmenu, true);
                            menu.setHeaderTitle(R.string.context_menu_header);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Menu info is null when the item was not raised from an adapter view, so the position
        // saved in onCreateContextMenu is used instead.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        int pos;

        if (info == null) {
            pos = mCurrentLongClickedPos;
        } else {
            pos = info.position;
        }

        // Every handled item sets mStayAlive before leaving for another screen or service; image
        // and video "play on" both go to startPlayOn.
        switch (item.getItemId()) {
            case R.id.view: {
                mStayAlive = true;
                super.launchDlnaViewer(pos);
                break;
            }
            case R.id.play_video: {
                mStayAlive = true;
                launchVideoApplication(pos);
                break;
            }
            case R.id.playon_image: {
                mStayAlive = true;
                startPlayOn(pos);
                break;
            }
            case R.id.share_image: {
                mStayAlive = true;
                startShareMedia(pos, false);
                break;
            }
            case R.id.info_image: {
                mStayAlive = true;
                launchPictureInfo(pos);
                break;
            }
            case R.id.playon_video: {
                mStayAlive = true;
                startPlayOn(pos);
                break;
            }
            case R.id.share_video: {
                mStayAlive = true;
                startShareMedia(pos, true);
                break;
            }
            case R.id.info_video: {
                mStayAlive = true;
                launchVideoInfo(pos);
                break;
            }
        }
        // Returns true for every id, so unmatched items are also consumed here.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are not added here; onPrepareOptionsMenu rebuilds them each time the menu opens.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean status = true;
        // Clearing first lets the menu switch fully between the multi-select and normal sets.
        menu.clear();
        if (mIsMultiSelectMode) {

            menu.add(0, COPY_TO_PHONE, 0, R.string.copy_to_phone).setIcon(
                    R.drawable.ic_menu_download_new);
            menu.add(0, SELECT_ALL, 3, R.string.select_all).setIcon(
                    R.drawable.ic_menu_select_items_new);
            menu.add(0, UNSELECT_ALL, 3, R.string.unselect_all).setIcon(
                    R.drawable.ic_menu_unselect_items_new);
            // The helper gets the selected and total counts with the two item ids so it can adjust
            // the Select all and Unselect all entries for the current selection.
            BGUtils.handleSelectUnSelectOptionMenus(
                    mSingleGroupAdapter.getSelectedCount(),
                    mSingleGroupAdapter.getCount(),
                    menu, SELECT_ALL, UNSELECT_ALL);
            // With nothing selected, the copy entry is passed to BGUtils.setMenuItemDisable.
            if (mSingleGroupAdapter.getSelectedCount() == 0) {
                BGUtils.setMenuItemDisable(menu.findItem(COPY_TO_PHONE), false);
            }
        } else {
            menu.add(0, GOTO_START, 0, R.string.gallery_home).setIcon(
                    R.drawable.ic_menu_gallery_home);
            menu.add(0, HOME_DEVICES, 1, R.string.home_devices).setIcon(
                    R.drawable.ic_menu_media_servers_new);
            menu.add(0, SETTINGS, 5, R.string.settings).setIcon(
                    android.R.drawable.ic_menu_preferences);
            menu.add(0, PLAY_ON, 2, R.string.play_on).setIcon(
                    R.drawable.ic_menu_playback_device_new);

            // Selection mode is not offered while a next-batch request is pending.
            if (!isReqNxtBchInProcess) {
                menu.add(0, SELECT_ITEMS, 3, R.string.selectitems).setIcon(
                        R.drawable.ic_menu_select_items_new);
            }
        }
        return status;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean status = true;
        switch (item.getItemId()) {
            // Opens the media-server finder with a rescan request and a flag saying it came from
            // this screen; CLEAR_TOP reuses an existing finder instance in the task.
            case HOME_DEVICES: {
                mStayAlive = true;
                Intent newIntent = new Intent();
                newIntent.setClass(this, DeviceFinderGalleryActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("Rescan", true);
                newIntent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
                newIntent.putExtra("frmSnglGpDlna", true);
                startActivity(newIntent);
                break;
            }
            case PLAY_ON: {
                mStayAlive = true;
                // Play on from the options menu always starts with row 0.
                startPlayOn(0);
                break;
            }
            case GOTO_START: {
                // The only option that sets mStayAlive to false before leaving.
                mStayAlive = false;
                Intent tIntent = new Intent();
                tIntent.setClass(this, Dashboard.class);
                tIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(tIntent);
                break;
            }
            case SETTINGS: {
                mStayAlive = true;
                Intent tmpIntent = new Intent();
                tmpIntent.setClass(this, GallerySettings.class);
                startActivity(tmpIntent);
                break;
            }
            case SELECT_ITEMS: {
                super.startMultiSelectMode();
                break;
            }
            // Builds one copy request for all selected rows: each object id is added, the service
            // id is overwritten on each pass so the last selected row's id is sent, and objectSize
            // keeps the first nonzero size; sizes 0, 500, 800 give 500.
            case COPY_TO_PHONE: {
                mStayAlive = true;
                ArrayList < String > lsObjId = new ArrayList < String > ();
                String tObjId;
                int tServiceId = -1;
                int objectSize = 0;
                if (mSingleGroupAdapter.getSelectedCount() > 0) {
                    int[] selectIdlist = mSingleGroupAdapter.getSelectedList();

                    for (int i = 0; i < selectIdlist.length; i++) {
                        tObjId = ((DlnaOnlineCursorHelper) mCursorHelper)
                                .getObjIdFromCursor(selectIdlist[i]);
                        lsObjId.add(tObjId);
                        tServiceId = ((DlnaOnlineCursorHelper) mCursorHelper)
                                .getServiceIdFromCursor(selectIdlist[i]);
                        if(objectSize == 0) {
                            objectSize = (int)(((DlnaOnlineCursorHelper) mCursorHelper)
                                    .getSize(selectIdlist[i]));
                        }
                    }

                    //To start the download service, we need atleast 1 object id.
                    if(lsObjId != null && !lsObjId.isEmpty()){
                        // TransferMode 1 marks this multi-object copy, and the title reads "1
                        // item" or, for example, "3 items".
                        Intent tempIntent = DlnaUtil.explicit(SingleGroupDlna.this, new Intent(
                                "com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE"));
                        tempIntent.putExtra("TransferMode", 1);
                        if (lsObjId.size() == 1) {
                            tempIntent.putExtra("Title", lsObjId
                                    .size() + " item");
                        } else {
                            tempIntent.putExtra("Title", lsObjId
                                    .size() + " items");
                        }
                        tempIntent.putStringArrayListExtra("List", lsObjId);
                        tempIntent.putExtra("ServiceId", tServiceId);
                        tempIntent.putExtra("ObjectSize", objectSize);
                        tempIntent.putExtra("Gallery", true);
                        tempIntent.putExtra("NotificationIntent",
                                "com.motorola.Dlna.service.DLNA_DOWNLOAD_NOTIFIER");
                        startService(tempIntent);
                    }
                }
                // Multi-select mode ends whether or not anything was copied.
                super.stopMultiSelectMode();
                break;
            }
            case SELECT_ALL: {
                super.selectOrUnselectAll(true);
                break;
            }
            case UNSELECT_ALL: {
                super.selectOrUnselectAll(false);
                break;
            }
        }
        return status;
    }

    /**
     * Reads the row's object and service ids and passes them with the position to
     * ContentBrwGalleryActivity.useMe; it also caches the singleton in tCntActivity, which the
     * later refreshContent and launchPlayableMedia calls use.
     */
    public void startPlayOn(int position) {
        String tObjId = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getObjIdFromCursor(position);
        mCursorHelper.getTitle(position);
        int tServiceId = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getServiceIdFromCursor(position);
        tCntActivity = ContentBrwGalleryActivity.getInstance(this);
        ContentBrwGalleryActivity.useMe(tObjId, tServiceId, position, false);

    }

    /**
     * Starts a single-object transfer (TransferMode 0) of one row through the remote download
     * service; the URL extra is null when the row has no Uri, and only videos carry duration and
     * resolution.
     */
    private void startShareMedia(int position, boolean isVideo) {
        String tObjId = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getObjIdFromCursor(position);
        String tTitle = mCursorHelper.getTitle(position);
        long tSize = mCursorHelper.getSize(position);
        String tResolution = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getResolution(position);
        long tDuration = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getDuration(position);

        Uri tUri = mCursorHelper.getUriFromCursor(position);
        String tURL = null;
        if (tUri != null) {
            tURL = tUri.toString();
        }

        Intent newIntent = DlnaUtil.explicit(SingleGroupDlna.this, new Intent(
                "com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE"));
        newIntent.putExtra("TransferMode", 0);
        newIntent.putExtra("ObjectId", tObjId);
        newIntent.putExtra("Title", tTitle);
        newIntent.putExtra("Url", tURL);

        // The long size is narrowed to int for the ObjectSize extra.
        int tIntSize = (int) tSize;
        newIntent.putExtra("ObjectSize", tIntSize);

        if (isVideo) {
            newIntent.putExtra("DURATION is", tDuration);
            newIntent.putExtra("RESOLUTION is ", tResolution);
        }

        newIntent.putExtra("NotificationIntent",
                "com.motorola.Dlna.service.DLNA_DOWNLOAD_NOTIFIER");
        startService(newIntent);
    }

    /**
     * Opens picture info through BGUtils with the row's Uri, an image group spec for this position
     * and the row's parent id.
     */
    private void launchPictureInfo(int position) {
        String parentId = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getParentIdFromCursor(position);
        Uri tUri = ((DlnaOnlineCursorHelper) mCursorHelper).getUriFromCursor(position);
        BGUtils.launchShowPictureInfo(this, tUri, makeImageGroupSpec(position),
                position, 7, null, parentId);
    }

    private void launchVideoApplication(int position) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri videoUri = Uri
                .parse(((DlnaOnlineCursorHelper) mCursorHelper)
                        .getUrlFromCursor(position));

        // An empty URL shows a toast instead of launching, and a missing player app is only
        // logged.
        if (videoUri != null && !videoUri.toString().equals("")) {
            intent.setDataAndType(videoUri, "video/*");
            intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, new Object[] { "No activity to play video url" });
                }
            }
        } else {
            Toast.makeText(this, R.string.video_url_is_null,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as launchPictureInfo, but opens the video info screen.
     */
    private void launchVideoInfo(int position) {
        String parentId = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getParentIdFromCursor(position);
        Uri tUri = ((DlnaOnlineCursorHelper) mCursorHelper).getUriFromCursor(position);
        BGUtils.launchShowVideoInfo(this, tUri, makeImageGroupSpec(position),
                position, 7, null, parentId);
    }

    /**
     * Remembers tObjId as the root object, looks up its row to get the service id, and launches
     * the play-on screen only when ContentBrwGalleryActivity reports that service's download
     * complete; the cursor is closed on every path where the query returned one.
     */
    public void refreshContent(String tObjId, boolean isPlayableMedia,
            int tPosition) {
        Logger.i(TAG, new Object[] { "refreshContent(3):: tObjId=", tObjId,
                " isPlayableMedia=", isPlayableMedia, " tPosition=", tPosition });

        mRootObjId = tObjId;
        Cursor c = getContentResolver().query(DlnaUtil.CONTENT_URI,
                DlnaUtil.PROJECTION, "obj_id=?",
                new String[] { tObjId }, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int tServiceId = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_SERVICE_ID_INDEX); // servid
            if (tCntActivity == null) {
                tCntActivity = ContentBrwGalleryActivity.getInstance(this);
            }
            if (tCntActivity.isDownloadComplete(tServiceId)) {
                launchPlayableMedia(tObjId, tPosition);
            }
        }
        if (c != null) {
            c.close();
        }
    }

    @Override
    protected void populateScreenTitle() {
        Logger.i(TAG, new Object[] { "populateScreenTitle():: " });

        // Hides mTumbler after the base class has set up the title.
        super.populateScreenTitle();
        if (mTumbler != null) {
            mTumbler.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title bar text to the folder's own title when tObject is a real folder with a
     * non-empty parent id; null, "0" or an unknown id fall back to the ServerName extra, and with
     * neither the text is left unchanged.
     */
    protected void populateScreenTitle(String tObject) {
        Logger.i(TAG, new Object[] { "populateScreenTitle(String):: tObject=", tObject });
        String tTitle = null;

        if (tObject != null && !"0".equals(tObject)) {
            Cursor c = getContentResolver().query(DlnaUtil.CONTENT_URI,
                    DlnaUtil.PROJECTION, "obj_id=?",
                    new String[] { tObject }, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String tPrnt = c.getString(DlnaUtil.REMOTECONTENT_OBJ_PARENT_ID_INDEX);
                    Logger.i(TAG, new Object[] { "populateScreenTitle(String):: tPrnt=", tPrnt });
                    if (tPrnt != null && !"".equals(tPrnt)) {

                        Cursor tmpCursor = getContentResolver().query(
                                DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                                "obj_id=?", new String[] { tObject },
                                null);
                        if (tmpCursor != null) {
                            if (tmpCursor.getCount() > 0) {
                                tmpCursor.moveToFirst();
                                tTitle = tmpCursor.getString(DlnaUtil.REMOTECONTENT_OBJ_TITLE_INDEX);
                            }
                        }
                        if (tmpCursor != null) {
                            tmpCursor.close();
                        }
                    }
                }
                c.close();
            }
        }

        if (getIntent().getStringExtra("ServerName") != null) {
            if (tTitle == null)
                tTitle = getIntent().getStringExtra("ServerName");
        }

        if (tTitle != null) {
            if (mSpinnerText != null) {
                mSpinnerText.setVisibility(View.VISIBLE);
                mSpinnerText.setText(tTitle);
            }
        }

    }

    /**
     * Replaces any previous helper, closing its cursor, and builds a new DlnaOnlineCursorHelper
     * either around the kept mCursor or from the launch intent.
     */
    @Override
    protected boolean createCursor() {
        Logger.i(TAG, new Object[] { "createCursor():: " });

        boolean status = false;

        if (mCursorHelper != null) {
            Logger.i(TAG, new Object[] { "freeing old mCursorHelper" });

            mCursorHelper.closeCursor();
            mCursorHelper = null;
        }

        mCursorHelper = new DlnaOnlineCursorHelper(this);
        Cursor tempCursor = null;

        if (mCursor != null) {
            Logger.i(TAG,
                    new Object[] { "createCursor()::getLastNonConfigurationInstance is not null" });
            tempCursor = mCursorHelper.createCursor(mCursor);
        } else {
            tempCursor = ((DlnaOnlineCursorHelper) mCursorHelper)
                    .createCursor(getIntent());
        }
        // Without a cursor the activity finishes and returns false.
        if (tempCursor == null) {
            Logger.i(TAG, new Object[] { "createCursor()::Cursor creation failed" });
            finish();
        } else {
            status = true;
            mCursor = tempCursor;

            Logger.i(TAG, new Object[] { "createCursor():: mCursorHelper=", mCursorHelper });
            // The folder title comes from the parent id of row 0, so an empty folder keeps its
            // previous title.
            if (mCursorHelper != null && mCursorHelper.getCount() > 0) {
                String tPObjid = ((DlnaOnlineCursorHelper) mCursorHelper)
                        .getParentIdFromCursor(0);
                Logger.i(TAG, new Object[] { "createCursor():: tPObjid=", tPObjid });
                populateScreenTitle(tPObjid);
            }
        }
        return status;
    }

    /**
     * Opens the renderer finder for the object's row and waits for a DlnaUtil.RESCAN result.
     * Videos put their stream URL in URI_Array, and images put the content URI plus "/" plus the
     * object id.
     */
    private void launchPlayableMedia(String tObjId, int tPosition) {
        Logger.i(TAG, new Object[] { "launchPlayableMedia():: tPosition=", tPosition,
                " tObjId=", tObjId });

        Cursor c = getContentResolver().query(DlnaUtil.CONTENT_URI,
                DlnaUtil.PROJECTION, "obj_id=?",
                new String[] { tObjId }, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            String tTitle = c.getString(DlnaUtil.REMOTECONTENT_OBJ_TITLE_INDEX);
            int tObjType = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_TYPE_INDEX);
            String tUrl = c.getString(DlnaUtil.REMOTECONTENT_OBJ_URL_INDEX);
            String tParentId = c.getString(DlnaUtil.REMOTECONTENT_OBJ_PARENT_ID_INDEX);

            Logger.i(TAG, new Object[] { "launchPlayableMedia():: tTitle=", tTitle,
                    " tObjType=", tObjType, " tUrl=", tUrl, " tParentId=", tParentId });

            Intent myIntent = new Intent(this, DeviceFinderGalleryActivity.class);
            myIntent.putExtra("DeviceType", DlnaUtil.DEVICE_DMR);
            myIntent.putExtra("Position", tPosition);
            myIntent.putExtra("RemoteContent", true);
            myIntent.putExtra("Parent", "SingleGroup");
            myIntent.putExtra("ObjectId", tObjId);
            myIntent.putExtra("TITLE", tTitle);
            // Uses tCntActivity, which refreshContent, the only caller, sets before calling this
            // method.
            boolean isRescan = tCntActivity.isDlnaRescanActivated();
            myIntent.putExtra("Rescan", isRescan);
            // Types other than VIDEO and IMAGE still start the finder, but without URL, PlayOnType
            // or URI_Array.
            if (tObjType == DlnaUtil.VIDEO) {
                Logger.i(TAG, new Object[] { "DlnaUtil.VIDEO" });
                myIntent.putExtra("URL", tUrl);
                myIntent.putExtra("PlayOnType", "VideoPlayOn");
                String[] mUriLocalArr = {
                        tUrl
                };
                myIntent.putExtra("URI_Array", mUriLocalArr);
                myIntent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION);
                myIntent.putExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_DLNA);
                myIntent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_VIDEO);
                myIntent.putExtra("parentobjid", tParentId);
            } else if (tObjType == DlnaUtil.IMAGE) {
                Logger.i(TAG, new Object[] { "DlnaUtil.IMAGE" });
                myIntent.putExtra("URL", tUrl);
                myIntent.putExtra("PlayOnType", "ImagePlayOn");
                String[] mUriLocalArr = {
                        DlnaUtil.CONTENT_URI + "/" + tObjId
                };
                myIntent.putExtra("URI_Array", mUriLocalArr);
                myIntent.putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION);
                myIntent.putExtra("CONTENT_LOCATION", GlobalConfig.CONTENT_LOCATION_DLNA);
                myIntent.putExtra("MIME_TYPE", GlobalConfig.MEDIA_TYPE_IMAGE);
                myIntent.putExtra("parentobjid", tParentId);
            }
            startActivityForResult(myIntent, DlnaUtil.RESCAN);

        }

        if (c != null) {
            c.close();
        }
    }

    /**
     * Base behaviour is replaced by logging only, so no live fetch, timeline reordering or
     * screen-info update happens on this screen.
     */
    @Override
    protected void getMediaLive(boolean forceRefresh) {
        Logger.i(TAG, new Object[] { "getMediaLive():: forceRefresh=", forceRefresh });
    }

    @Override
    protected void changeTimelineOrder() {
        Logger.i(TAG, new Object[] { "changeTimelineOrder():: " });
    }

    @Override
    protected void updateScreenInfo(int position) {
        Logger.i(TAG, new Object[] { "updateScreenInfo():: " });
    }

    /**
     * Hides the refresh control and divider whatever the value of singleView.
     */
    @Override
    public void changeHeader(boolean singleView) {
        Logger.i(TAG, new Object[] { "changeHeader():: singleView=", singleView });
        mRefreshContent.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
    }

    @Override
    protected void initActivityUI() {
        Logger.i(TAG, new Object[] { "initActivityUI():: " });
        super.initActivityUI();
        // The spinner text view has a different id in the landscape layout.
        if (mSpinnerText == null) {
            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                mSpinnerText = (TextView) findViewById(R.id.spinner_text);
            } else {
                mSpinnerText = (TextView) findViewById(R.id.cg_stackview_spinner_text);
            }
        }
        if (mSpinnerText != null) {
            mSpinnerText.setVisibility(View.VISIBLE);
        }
        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.GONE);
        }
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Row Uris come from the DLNA cursor helper rather than the base lookup.
     */
    @Override
    protected Uri getUri(int position) {

        Logger.i(TAG, new Object[] { "getUri():: position=", position });

        Uri uri = ((DlnaOnlineCursorHelper) mCursorHelper)
                .getUriFromCursor(position);
        return uri;
    }

    /**
     * Prefers the last selected position, then the last clicked one; for example, selected -1,
     * clicked 12 and an adapter of 10 rows gives 0.
     */
    @Override
    protected int getSelectionPosition() {
        Logger.i(TAG, new Object[] { "getSelectionPosition():: " });
        int selecPos = -1;

        if (mLastSelectedPos != -1) {
            selecPos = mLastSelectedPos;
        } else if (mLastClickedPos != -1) {
            selecPos = mLastClickedPos;
        }

        // An unset (-1) position or one beyond the last row falls back to the first row.
        if (selecPos == -1 || selecPos >= mSingleGroupAdapter.getCount()) {
            selecPos = 0;
        }

        return selecPos;
    }

    @Override
    protected void removeProgressBar() {
        Logger.i(TAG, new Object[] { "removeProgressBar():: " });
        super.removeProgressBar();
        if (mRefreshContent != null) {
            mRefreshContent.setVisibility(View.GONE);
        }
        if (mDivider != null) {
            mDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the group spec for the info screens; both picture and video info get the same DLNA
     * location spec with image mime inclusion and no time range.
     */
    private ImageGroupSpec makeImageGroupSpec(int position){
        ImageGroupSpec spec = new ImageGroupSpec();
        spec.groupType = GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION;
        spec.stackId = null;
        spec.stackTitle = null;
        spec.startTime = -1;
        spec.endTime = -1;
        spec.contentLocation = GlobalConfig.CONTENT_LOCATION_DLNA;
        spec.mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE;
        spec.position = position ;
        return spec;
    }

    /**
     * Last download state pushed to the adapter; true means no batch fetch is running.
     */
    private boolean isDownloadComplete = true;

    /**
     * Observer callback for a batch or playable-media result. It records the state on the adapter
     * and posts all view work to mMayHandler, which runs it on the thread that created the
     * activity.
     */
    @Override
    public void refreshContent(String tObjId, boolean isPlayableMedia,
            int tPosition, boolean isDownloadCompleted, int totalChildrenCount) {
        Logger.i(TAG, new Object[] { "refreshContent():: isDownloadCompleted=", isDownloadCompleted });

        isDownloadComplete = isDownloadCompleted;
        if (mSingleGroupAdapter != null) {
            ((SingleGroupDlnaOnlineAdapter) mSingleGroupAdapter)
                    .setDownloadComplete(isDownloadComplete);
        }

        // On completion the pending-batch flag is cleared so the next scroll to the end may
        // request more rows.
        if (isDownloadCompleted) {
            isReqNxtBchInProcess = false;
            mMayHandler.sendEmptyMessage(REMOVE_PROGRESS_DIALOG);
        }
        // Playable media goes to the three-argument overload; folder content instead refreshes the
        // adapter and shows or hides the progress bar.
        if (isPlayableMedia) {
            refreshContent(tObjId, isPlayableMedia, tPosition);
        } else {
            if (mSingleGroupAdapter != null) {
                mMayHandler.sendEmptyMessage(REFRESH_ADAPTER);
            }
            if (isDownloadCompleted) {
                // Storing the completed flag in the intent stops onResume from showing the
                // progress bar again.
                getIntent().putExtra("downloadcomplete", true);
                mMayHandler.sendEmptyMessage(REMOVE_PROGRESS_DIALOG);
            } else {
                mMayHandler.sendEmptyMessage(REFRESH_PROGRESS_DIALOG);
            }
        }
    }

    /**
     * REFRESH_ADAPTER does nothing on an empty cursor. Otherwise it requeries and drops the
     * adapter reference when its row count no longer matches the cursor, before asking the base
     * class to refresh with -1.
     */
    public Handler mMayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case REFRESH_ADAPTER: {
                    if (mCursorHelper != null && mCursorHelper.getCount() > 0) {
                        mCursorHelper.requery();
                        if (mSingleGroupAdapter != null && mSingleGroupAdapter.getCount() != mCursor.getCount()) {
                            mSingleGroupAdapter = null;
                        }
                        SingleGroupDlna.super.refreshAdapterView(-1);
                    }
                    break;
                }
                // Shows the base-class progress bar, not mRemoteFetchingDialog.
                case REFRESH_PROGRESS_DIALOG: {
                    displayProgressBar();
                    break;
                }
                case REMOVE_PROGRESS_DIALOG: {
                    removeProgressBar();
                    break;
                }
            }
        }
    };

    /**
     * Cancels and forgets the fetching dialog so the next displayProgressDialog creates a new one.
     */
    private void removeProgressDialog() {
        if (mRemoteFetchingDialog != null) {
            mRemoteFetchingDialog.cancel();
            mRemoteFetchingDialog = null;
        }
    }

    /**
     * Registers as observer only if no instance holds the static link, since onPause may already
     * have cleared it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mContentBrwGalleryActivity == null) {
            mContentBrwGalleryActivity = ContentBrwGalleryActivity
                    .getInstance(this);
            ContentBrwGalleryActivity.registerObserver(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extra defaults to true, so only an explicit false from an earlier unfinished load
        // shows the progress bar again.
        boolean isDwnCmpt = getIntent().getBooleanExtra("downloadcomplete",
                true);
        if (!isDwnCmpt) {
            mMayHandler.sendEmptyMessage(REFRESH_PROGRESS_DIALOG);
        }

        if (!isRegisteredRec) {
            isRegisteredRec = true;
            IntentFilter f = new IntentFilter();
            f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            f.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(mReceiver, new IntentFilter(f));
        }
        // Any batch request left from before the pause is treated as finished.
        isReqNxtBchInProcess = false;
        if (mContentBrwGalleryActivity == null) {
            mContentBrwGalleryActivity = ContentBrwGalleryActivity
                    .getInstance(this);
            ContentBrwGalleryActivity.registerObserver(this);
        }
        // Requeries on every resume so rows fetched while paused appear.
        if ((mSingleGroupAdapter != null) && (mMayHandler != null)) {
            mMayHandler.sendEmptyMessage(REFRESH_ADAPTER);
        }
        // Passes the folder id from the intent to useMeStack; onPause passes null for the same
        // call.
        String tPId = getIntent().getStringExtra("parentobjid");
        if (mContentBrwGalleryActivity != null) {
            ContentBrwGalleryActivity.useMeStack(tPId, -1, -1);
        }
    }

    /**
     * Shows or updates a dialog with the expected count after the next batch. With 100 items in
     * total and 40 loaded it reads "Loading.. 70/100"; with 80 loaded it reads "Loading..
     * 100/100"; when the parent reports no total it reads just "Loading.. ".
     */
    private void displayProgressDialog() {
        // Check if the cursor count is greater than zero
        if (mCursorHelper != null && mCursorHelper.getCount() > 0) {
            String tParentId = ((DlnaOnlineCursorHelper) mCursorHelper)
                    .getParentIdFromCursor(0);
            if (tParentId != null && !tParentId.equals("")) {

                int tTotalItemCount = 0;
                int tCurrCount = 0;
                Cursor c = getContentResolver().query(DlnaUtil.CONTENT_URI,
                        DlnaUtil.PROJECTION, "obj_id=?",
                        new String[] {
                            tParentId
                        }, null);
                // Check if the cursor is null or not
                if (c != null) {
                    // Check if the cursor count is greater than zero
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        tTotalItemCount = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_NUM_ITEMS_INDEX);
                    }
                    c.close();
                }
                c = getContentResolver().query(DlnaUtil.CONTENT_URI,
                        DlnaUtil.PROJECTION, "obj_parent_id=?",
                        new String[] {
                            tParentId
                        }, null);
                // Check if the cursor is null or not
                if (c != null) {
                    tCurrCount = c.getCount();
                    c.close();
                }
                String msg = "Loading.. ";
                int diff;
                // Items are fetched in batches of 30
                if (tCurrCount + 30 <= tTotalItemCount) {
                    diff = tCurrCount + 30;
                } else {
                    diff = tTotalItemCount;
                }
                if (tTotalItemCount > 0) {
                    msg += diff + "/" + tTotalItemCount;
                }
                if (mRemoteFetchingDialog == null) {
                    mRemoteFetchingDialog = ProgressDialog.show(this, null,
                            msg, true, true);
                } else {
                    mRemoteFetchingDialog.setMessage(msg);
                }
            }

        }
    }

    @Override
    protected synchronized void onDestroy() {
        // Pairs with the registration in onCreate.
        super.onDestroy();
        unregisterReceiver(mDisconnectReceiver);
    }

    /**
     * Requests the next batch when the last visible row is the last row stored for the folder and
     * the folder reports more children. For example, a folder of 100 with 30 stored rows and rows
     * 24 to 29 visible gives a last visible row of 30, so it asks for more starting at position
     * 30.
     */
    @Override
    public void onScroll(View view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        int tLastVisibleItem = firstVisibleItem + visibleItemCount;
        // The helper's count is only a starting value; it is replaced by the number of stored rows
        // sharing the last visible row's parent.
        int tTotalNoOfDBItems = mCursorHelper.getCount();
        mFVisibleIndex = firstVisibleItem;
        mLVisibleIndex = firstVisibleItem + totalItemCount;

        if (!mIsMultiSelectMode) {
            if (tLastVisibleItem > 0) {
                String pObjId = ((DlnaOnlineCursorHelper) mCursorHelper)
                        .getParentIdFromCursor(tLastVisibleItem - 1);
                Cursor c = getContentResolver().query(DlnaUtil.CONTENT_URI,
                        DlnaUtil.PROJECTION, "obj_parent_id=?",
                        new String[] {
                            pObjId
                        }, null);
                // Check if the cursor is null or not
                if (c != null) {
                    // Check if the cursor count is greater than zero
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        tTotalNoOfDBItems = c.getCount();
                    }
                    c.close();
                }
            }

            // The folder total is read once per visit from the parent row's num-items column.
            if (mTotalNoOfItems == -1) {
                if (tLastVisibleItem > 0) {
                    String pObjId = ((DlnaOnlineCursorHelper) mCursorHelper)
                            .getParentIdFromCursor(tLastVisibleItem - 1);
                    Cursor c = getContentResolver().query(
                            DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                            "obj_id=?", new String[] { pObjId },
                            null);
                    // Check if the cursor is null or not
                    if (c != null) {
                        // Check if the cursor count is greater than zero
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            int tmpNumOfItems = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_NUM_ITEMS_INDEX);
                            mTotalNoOfItems = tmpNumOfItems;
                        }
                        c.close();
                    }
                }
            }
            if (mTotalNoOfItems != -1
                    && tLastVisibleItem == tTotalNoOfDBItems
                    && tTotalNoOfDBItems < mTotalNoOfItems) {
                // Only one request runs at a time, and it is sent only when the service's previous
                // download is complete; otherwise the flag stays set until a callback, resume,
                // stop or back clears it.
                if (!isReqNxtBchInProcess) {
                    isReqNxtBchInProcess = true;
                    boolean isDwnldCmpt = false;
                    int serviceId;
                    if (mContentBrwGalleryActivity != null
                            && mCursorHelper.getCount() > 0) {

                        String pObjId = ((DlnaOnlineCursorHelper) mCursorHelper)
                                .getParentIdFromCursor(tLastVisibleItem - 1);
                        String objId = ((DlnaOnlineCursorHelper) mCursorHelper)
                                .getObjIdFromCursor(tLastVisibleItem - 1);
                        int itemPosi = tTotalNoOfDBItems;

                        serviceId = ((DlnaOnlineCursorHelper) mCursorHelper)
                                .getServiceIdFromCursor(tLastVisibleItem - 1);

                        isDwnldCmpt = mContentBrwGalleryActivity
                                .isDownloadComplete(serviceId);

                        if (isDwnldCmpt) {
                            displayProgressBar();
                            // Marks the adapter as loading before the fetch so it can show a
                            // pending state until the completed callback arrives.
                            isDownloadComplete = false;
                            if (mSingleGroupAdapter != null) {
                                ((SingleGroupDlnaOnlineAdapter) mSingleGroupAdapter)
                                        .setDownloadComplete(isDownloadComplete);
                            }
                            mContentBrwGalleryActivity.fetchNextBatchContents(
                                    pObjId, objId, serviceId, itemPosi,
                                    mTotalNoOfItems);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            // Rescan prompt shown after a server disconnect. OK broadcasts rescanServers, which
            // this activity's own receiver also answers by finishing, then opens the server
            // finder; Cancel or backing out stops the player and returns to the Dashboard.
            case PROMPT_FOR_RESCAN_KEY: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.browsing_failed));
                builder.setMessage(getString(R.string.prompt_for_rescan_server));
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.alert_dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                Intent intent = new Intent();
                                intent.setClass(SingleGroupDlna.this,
                                        DeviceFinderGalleryActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("Rescan", true);
                                intent.putExtra("DeviceType", DlnaUtil.DEVICE_DMS);
                                sendBroadcast(new Intent(
                                        "com.motorola.blur.gallery.dlna.rescanServers"));
                                startActivity(intent);
                                finish();
                            } // onClick
                        }); // setPositiveButton
                builder.setNegativeButton(
                        getString(R.string.alert_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                sendBroadcast(new Intent(
                                        "com.motorola.dlna.service.playerstop"));
                                Intent dashboard = new Intent();
                                dashboard.setClass(SingleGroupDlna.this,
                                        Dashboard.class);
                                dashboard
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(dashboard);
                                finish();
                            } // onClick
                        }); // setNegativeButton
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface d) {
                        sendBroadcast(new Intent(
                                "com.motorola.dlna.service.playerstop"));
                        Intent dashboard = new Intent();
                        dashboard.setClass(SingleGroupDlna.this, Dashboard.class);
                        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dashboard);
                        finish();
                    }
                });
                builder.setOnKeyListener(DlnaUtil.mOnKeyListener);
                dialog = builder.create();
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onStop() {
        // Clears per-visit state so the next start reads the folder total again and shows no stale
        // loading state.
        mTotalNoOfItems = -1;
        super.onStop();
        isDownloadComplete = true;
        if (mSingleGroupAdapter != null) {
            ((SingleGroupDlnaOnlineAdapter) mSingleGroupAdapter)
                    .setDownloadComplete(isDownloadComplete);
        }
        if (isRegisteredRec) {
            isRegisteredRec = false;
            unregisterReceiver(mReceiver);
        }
        // Drops the observer link only if this screen still holds it, since onPause normally
        // clears it first.
        if (mContentBrwGalleryActivity != null) {

            ContentBrwGalleryActivity.unRegisterObserver();
            mContentBrwGalleryActivity = null;
        }
        isReqNxtBchInProcess = false;
    }

    /**
     * Back clears loading state and reports mRootObjId with row 0's service id (-1 for an empty
     * cursor) to onActivityQuit. Outside multi-select mode it finishes and consumes the key; in
     * multi-select mode, and for every other key, handling passes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isOnSuperNeeded = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                removeProgressBar();
                isReqNxtBchInProcess = false;
                isDownloadComplete = true;
                if (mSingleGroupAdapter != null) {
                    ((SingleGroupDlnaOnlineAdapter) mSingleGroupAdapter)
                            .setDownloadComplete(isDownloadComplete);
                }
                int serviceId = -1;
                if (mCursorHelper != null && mCursorHelper.getCount() > 0) {
                    serviceId = ((DlnaOnlineCursorHelper) mCursorHelper)
                            .getServiceIdFromCursor(0);
                }
                if (tCntActivity == null) {
                    tCntActivity = ContentBrwGalleryActivity.getInstance(this);
                }
                if (tCntActivity != null && mRootObjId != null) {
                    tCntActivity.onActivityQuit(mRootObjId, serviceId);
                }
                if (!mIsMultiSelectMode) {
                    isOnSuperNeeded = true;
                    finish();
                }
                break;
            }
        }
        return isOnSuperNeeded ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void refreshScreen(BitmapRequest bitmapRequest) {
        super.refreshScreen(bitmapRequest);
    }
    @Override
    protected void onPause() {
        // Clears the stacked folder id and the observer link, so while paused no callbacks reach
        // this screen; onResume registers again.
        if (mContentBrwGalleryActivity != null) {
            ContentBrwGalleryActivity.useMeStack(null, -1, -1);
        }
        if (mContentBrwGalleryActivity != null) {
            ContentBrwGalleryActivity.unRegisterObserver();
            mContentBrwGalleryActivity = null;
        }
        super.onPause();
    }

    /**
     * A disconnect shows the rescan prompt, while a rescan or a DLNA stop from the service just
     * finishes the screen.
     */
    private BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.motorola.blur.gallery.dlna.DISCONNECT".equals(action)) {
                if (tCntActivity == null) {
                    tCntActivity = ContentBrwGalleryActivity.getInstance(SingleGroupDlna.this);
                }
                showDialog(PROMPT_FOR_RESCAN_KEY);
            } else if("com.motorola.blur.gallery.dlna.rescanServers".equals(action)){
                finish();
            } else if("com.motorola.Dlna.dlnastop".equals(action)) {
            	if (tCntActivity == null)
				{
					tCntActivity = ContentBrwGalleryActivity.getInstance(SingleGroupDlna.this);
					
				}
            	Logger.i(TAG, new Object[] { "DLNA stop called from service" });
            	finish();
            }
        }
    };

    /**
     * Only the network-state action is acted on; the supplicant and Wi-Fi state actions are
     * registered but ignored. A DISCONNECTED state shows a toast, stops the player and returns to
     * the Dashboard.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Logger.i(TAG, new Object[] { "WifiManager.NETWORK_STATE_CHANGED_ACTION" });
                final NetworkInfo networkInfo = (NetworkInfo) intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if(networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
                    {
                        Toast.makeText(SingleGroupDlna.this, R.string.wifi_disconnected, Toast.LENGTH_LONG).show();
                        sendBroadcast(new Intent(
                        "com.motorola.dlna.service.playerstop"));
                        Intent dashboard = new Intent();
                        dashboard.setClass(SingleGroupDlna.this, Dashboard.class);
                        dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(dashboard);
                        finish();
                    }
                }
            }
        }
    };

}
