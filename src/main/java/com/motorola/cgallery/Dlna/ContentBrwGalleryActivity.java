/*
 * Starts and binds a remote DLNA content-browser service, registers a static callback with it, and
 * passes its events to one registered observer through a main-thread Handler. onCreate broadcasts
 * a player disconnect, empties the local content table, restarts the browser service if it is
 * running, registers a receiver for disconnect and Wi-Fi broadcasts, then starts and binds. The
 * static helpers reach the browser through the static instance and interface set in onCreate and
 * onServiceConnected, so calls made before those run throw, and the exception is logged or
 * swallowed. Callback events become Handler messages. The handler queries the content provider,
 * sometimes fills in a parent's item count, and calls refreshContent on the observer. An error
 * becomes a disconnect broadcast that runs cleanUp.
 */
package com.motorola.cgallery.Dlna;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.Dashboard;
import com.motorola.cgallery.GlobalConfig;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.contracts.dlna.service.IDlnaDmcContentBrowser;
import com.motorola.contracts.dlna.service.IDlnaDmcContentBrwCallback;
import com.motorola.motgallery.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentBrwGalleryActivity extends Service implements Serializable {
    /**
     * Message codes for cbHandler, which switches on HANDLE_ERROR, PLAYBACK_COMPLETE,
     * CHECK_PICTURE_CONTENT and PROGRESS_UPDATE. Some values repeat: PLAYBACK_COMPLETE and
     * VIEW_CONTENT are both 0, and PLAYBACK and PROGRESS_UPDATE are both 1. So a message whose
     * what is 1 always lands in the PROGRESS_UPDATE branch.
     */
    static final int HANDLE_ERROR = 3;
    static final int PLAYBACK_COMPLETE = 0;
    static final int PLAYBACK = 1;
    static final int CHECK_MUSIC_CONTENT = 2;
    static final String TAG = BGUtils.getCGTag("CntntBrwGlryAct");
    static final int VIEW_CONTENT = 0;
    static final int CHECK_PICTURE_CONTENT = 27;
    static final int CHECK_VIDEO_CONTENT = 28;
    static final int PROGRESS_UPDATE = 1;
    /**
     * Bound browser interface, shared by all static and instance wrappers. It is set in
     * onServiceConnected and set back to null in onServiceDisconnected.
     */
    static IDlnaDmcContentBrowser mDLNADfService = null;
    String mContentObject;
    private boolean mDLNAServiceIsBound;
    /**
     * Read from the browser on connect. When true, every finished download is routed to
     * PLAYBACK_COMPLETE, and that branch then skips the refresh.
     */
    private boolean mContentSourceLocal;
    /**
     * Static self-reference, set in onCreate and cleared in cleanUp and onDestroy. The callback
     * stub and clearDB reach the handler and context through it.
     */
    private static ContentBrwGalleryActivity mContentBrwGalleryActivity;
    private Context mContext;
    /**
     * Single observer slot; registering a new observer replaces the previous one.
     */
    private static IDlnaContentBrwObserver mIDlnaContentBrwObserver;
    /**
     * Object last requested through useMe or useMeStack. PLAYBACK_COMPLETE refreshes only when the
     * finished node equals it, and a stopped download refreshes it.
     */
    private static String mLastObjId;
    private static boolean playRemotely = false;
    /**
     * Position passed unchanged to every refreshContent call.
     */
    private static int mCurPos = 0;
    private Cursor c;
    private int position = -1;
    private Intent cbIntent = null;

    /**
     * The argument is ignored; returns the current instance, or null before onCreate or after
     * cleanUp.
     */
    public static ContentBrwGalleryActivity getInstance(IDlnaUpdatesPlugin tIDlnaUpdatesPlugin) {
        return mContentBrwGalleryActivity;
    }

    public static void registerObserver(IDlnaContentBrwObserver tIDlnaContentBrwObserver) {
        mIDlnaContentBrwObserver = tIDlnaContentBrwObserver;
    }

    public static void unRegisterObserver() {
        mIDlnaContentBrwObserver = null;
    }

    /**
     * Clears the slot only when the same observer reference is passed, so a stale observer cannot
     * remove one that was registered after it.
     */
    public static void removeObserver(IDlnaContentBrwObserver observer) {
        if (mIDlnaContentBrwObserver == observer) {
            mIDlnaContentBrwObserver = null;
        }
    }

    @Override
    public void onCreate() {
        {
            Intent in = new Intent("com.motorola.dlna.service.player.DISCONNECT");
            sendBroadcast(in);
        }
        // The instance must be assigned before clearDB, which reaches the content resolver through
        // the static instance; a null instance would make the delete throw silently and leave old
        // rows behind.
        mContentBrwGalleryActivity = this;
        mContext = this;
        clearDB();

        // Explicit intent kept in a field because cleanUp stops the browser with the same intent.
        cbIntent = DlnaUtil.explicit(mContext, new Intent("com.motorola.Dlna.service.action.REMOTE_CONTENT_BROWSER"));

        // A browser service that is already running is stopped before it is started again below.
        if(isServiceRunning(mContext.getApplicationContext(), "com.motorola.Dlna.service.DlnaBgDmcContentBrowser")) {
            mContext.stopService(cbIntent);
        }

        Uri uri = DlnaUtil.CONTENT_URI;

        // Extras tell the browser which caller started it and which content URI to fill.
        cbIntent.putExtra("CallingActivity", "ContentBrwGalleryActivity");
        cbIntent.putExtra("Picture_Content_URI", uri.toString());
        IntentFilter f = new IntentFilter();

		f.addAction("com.motorola.blur.gallery.dlna.DISCONNECT");
		f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		f.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// The receiver is registered before the browser starts, so a disconnect broadcast sent
		// from then on runs cleanUp.
		mContext.registerReceiver(mReceiver, f);
		mContext.startService(cbIntent);
        // Binding is asynchronous; mDLNADfService stays null until onServiceConnected runs.
        mContext.bindService(DlnaUtil.explicit(mContext, new Intent(IDlnaDmcContentBrowser.class.getName())),
                mDNLAConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the callback before unbinding, then nulls the connection so a second call does
     * not unbind again. mDLNAServiceIsBound is not reset here.
     */
    protected void prepareForFinish() {
        if (mDLNAServiceIsBound) {
            if (mDLNADfService != null) {
                try {
                    mDLNADfService.unregisterCallBack(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (mDNLAConnection != null)
                mContext.unbindService(mDNLAConnection);
            mDNLAConnection = null;
        }
    }

    /**
     * Swallowing IllegalArgumentException lets cleanUp run more than once without failing on the
     * receiver.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // OK errorhandler, the receiver is already removed
        }
    }

    /**
     * Prunes the content table to media folders. A row counts as a media folder if its protocol
     * info or id contains "video" or "image". It also counts if its title contains "image" or a
     * localized or English movie, photo, picture or video word. Every other row is deleted, but
     * only when at least one row matched. Example: rows "Music" and "Photos" leave only "Photos";
     * rows "Music" and "Playlists" are both kept.
     */
    private void checkForPictureFolder() {
        Cursor cursor = mContext.getContentResolver()
                .query(DlnaUtil.CONTENT_URI,
                        new String[] { "obj_id", "obj_title", "obj_pInfo" },
                        null, null, null);
        List<String> objId = new ArrayList<String>();
        boolean isPInfoPresent = false;
        boolean isMatchFound = false;

        // The cursor is dereferenced before any null check, so the query must return a cursor.
        if (cursor.moveToFirst()) {
            for (; (cursor != null) && (!cursor.isAfterLast()); cursor.moveToNext()) {
                boolean isPictureFolder = false;
                String id = cursor.getString(0);
                String title = cursor.getString(1);
                String pInfo = cursor.getString(2);

                if (pInfo != null) {
                    isPInfoPresent = true;
                    if (pInfo.toLowerCase().contains("video") || pInfo.toLowerCase().contains("image")) {
                        isMatchFound = true;
                        isPictureFolder = true;
                    }
                }
                // The id is tested even when protocol info is null, so either field alone can mark
                // a folder.
                if (id != null && (id.toLowerCase().contains("video") || id.toLowerCase().contains("image"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                // Each title test is a case-insensitive substring match against a resource string
                // and an English word. A title such as "Home Videos" therefore also passes the
                // singular "video" test; a match only needs one.
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_movies).toLowerCase()) || title
                                .toLowerCase().contains("movies"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                                mContext.getResources().getString(R.string.dlna_movie).toLowerCase()) || title
                                    .toLowerCase().contains("movie"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_photos).toLowerCase()) || title
                                .toLowerCase().contains("photos"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_photo).toLowerCase()) || title
                                .toLowerCase().contains("photo"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_pictures).toLowerCase()) || title
                                .toLowerCase().contains("pictures"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_picture).toLowerCase()) || title
                                .toLowerCase().contains("picture"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && title.toLowerCase().contains("image")) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_videos).toLowerCase()) || title
                                .toLowerCase().contains("videos"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                if (title != null
                        && (title.toLowerCase().contains(
                            mContext.getResources().getString(R.string.dlna_video).toLowerCase()) || title
                                .toLowerCase().contains("video"))) {
                    isMatchFound = true;
                    isPictureFolder = true;
                }
                // create a list of item to delete from db
                if (isPictureFolder == false) {
                    objId.add(id);
                }
            }
            if (cursor != null)
                cursor.close();

            // Requiring a match keeps a server with no recognisable media folders from having its
            // whole list deleted.
            if (isMatchFound == true && objId.size() > 0) {
                for (String id : objId) {

                    mContext.getContentResolver().delete(DlnaUtil.CONTENT_URI, "obj_id= ?",
                            new String[] { id });

                }
            }

        } else {
            cursor.close();
        }
    }

    /**
     * Compares the full class name exactly against each running service. It returns false when the
     * list is null or empty.
     */
    public static boolean isServiceRunning(Context context, String className) {

        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(Integer.MAX_VALUE);

        if (runningServices != null && runningServices.size() > 0) {
            for (int i = 0; i < runningServices.size(); i++) {

                ActivityManager.RunningServiceInfo currServiceInfo = runningServices.get(i);
                ComponentName serviceName = currServiceInfo.service;
                String serviceClassName = serviceName.getClassName();
                if (serviceClassName.equals(className)) {
                    serviceRunning = true;
                    break;
                }

            }
        }
        return serviceRunning;

    }

    /**
     * State is updated before the fetch. If the browser is not bound, the fetch throws and is only
     * logged, but playRemotely, mCurPos and mLastObjId keep the new values.
     */
    public static void useMe(String tObjId, int tServiceId, int tPosition) {
        playRemotely = true;
        mCurPos = tPosition;
        mLastObjId = tObjId;
        try {
            mDLNADfService.fetchContent(tObjId, tServiceId);
        } catch (Exception ex) {
            Logger.i(TAG, "useMe:: Exception=", ex);
        }
    }

    /**
     * Sets the rescan flag first, so isDlnaRescanActivated reports it as soon as the fetch starts.
     */
    public static void useMe(String tObjId, int tServiceId, int tPosition, boolean isRescan) {
        isDlnaRescan = isRescan;
        useMe(tObjId, tServiceId, tPosition);
    }

    /**
     * Returns false when the call throws, including when the browser is not bound.
     */
    public boolean isDownloadComplete(int serviceId) {
        boolean status = false;
        try {
            status = mDLNADfService.isDownloadComplete(serviceId);
        } catch (Exception ex) {
            Logger.i(TAG, "isDownloadComplete:: Exception=", ex);
        }
        return status;
    }

    /**
     * Builds a DLNA-location group spec with no stack id or title and both time bounds set to -1.
     * Only position and mimeType are taken from the arguments.
     */
    public static ImageGroupSpec makeImageGroupSpec(int position, boolean isOnline, Intent tIntent, int mimeType) {
        ImageGroupSpec spec = new ImageGroupSpec();

        spec.groupType = GlobalConfig.STACK_GROUP_TYPE_DLNA_LOCATION;
        spec.stackId = null;
        spec.stackTitle = null;
        spec.startTime = -1;
        spec.endTime = -1;

        spec.contentLocation = GlobalConfig.CONTENT_LOCATION_DLNA;

        spec.mimeTypeInclusion = mimeType;

        spec.position = position;

        return spec;
    }

    /**
     * Teardown order: the receiver goes first, then the callback and binding, then the browser
     * service. The static references are cleared before the service stops itself.
     */
    public void cleanUp() {
        unregisterReceiverSafe(mReceiver);
        prepareForFinish();
        mContext.stopService(cbIntent);
        mContentBrwGalleryActivity = null;
        mIDlnaContentBrwObserver = null;
        stopSelf();
    }

    /**
     * Deletes every row of the content table. Any exception, including a null instance, is
     * swallowed.
     */
    public static void clearDB() {
        try {
            mContentBrwGalleryActivity.mContext.getContentResolver().delete(DlnaUtil.CONTENT_URI, null, null);
        } catch (Exception e) {
        }

    }
    /**
     * Set by the four-argument useMe and read by isDlnaRescanActivated.
     */
    static boolean isDlnaRescan = false;

    public boolean isDlnaRescanActivated() {
        return isDlnaRescan;
    }

    /**
     * Returns false when the browser is not bound or the call throws.
     */
    public boolean fetchNextBatchContents(String pObjId, String objId, int serviceId, int itemPosi,
            int tTotalNoOfItems) {
        boolean status = false;

        try {
            if (mDLNADfService != null)
                status = mDLNADfService.fetchNextBatchContents(pObjId, objId, serviceId, itemPosi, tTotalNoOfItems);
        } catch (Exception ex) {
            Logger.i(TAG, "fetchNextBatchContents:: ex=", ex);
        }
        return status;

    }

    /**
     * Returns -1 when the call throws. PLAYBACK_COMPLETE relies on this, since -1 is never greater
     * than 0 and then no parent count is written.
     */
    public int getTotalItemCount(int serviceId) {
        int count = -1;
        try {
            count = mDLNADfService.getTotalChildren(serviceId);
        } catch (Exception ex) {
            Logger.i(TAG, "getTotalItemCount:: Exception=", ex);
        }
        return count;
    }

    public static ContentBrwGalleryActivity getExistingCntBrwObj() {
        return mContentBrwGalleryActivity;
    }

    /**
     * mLastObjId is cleared first, so a later PLAYBACK_COMPLETE for the old object no longer
     * matches. The browser is told only when both the service id and the root id are valid.
     */
    public void onActivityQuit(String tRootObjId, int tServiceId) {
        try {

            mLastObjId = null;
            if (tServiceId != -1 && tRootObjId != null)
                mDLNADfService.onActivityQuit(tRootObjId, tServiceId);
        } catch (Exception ex) {
            Logger.i(TAG, "onActivityQuit:: Exception=", ex);
        }
    }

    /**
     * Completion comes back through the callback's handleFinishMediaDownload.
     */
    public void mediaDownloadToCache(int tBeingPlayedIndex, String tURL) {
        Logger.i(TAG, "mediaDownloadToCache:: tBeingPlayedIndex=", tBeingPlayedIndex, " tURL=", tURL);
        try {
            mDLNADfService.MediaDownloadToCache(tBeingPlayedIndex, tURL);
        } catch (Exception ex) {
            Logger.i(TAG, "mediaDownloadToCache:: Exception=", ex);
        }
    }

    /**
     * Records the object without fetching it and clears playRemotely. With a DlnaBrowseImages
     * observer, the next PLAYBACK_COMPLETE is then skipped.
     */
    public static void useMeStack(String tObjId, int tServiceId, int tPosition) {
        playRemotely = false;
        mLastObjId = tObjId;
    }

    /**
     * Reacts to the gallery disconnect action and to Wi-Fi network changes. The two supplicant and
     * Wi-Fi state actions it is registered for fall through with no effect.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.motorola.blur.gallery.dlna.DISCONNECT".equals(action)) {
                Logger.i(TAG, "DISCONNECT");
                // The same action is broadcast by cbHandler on HANDLE_ERROR, so browser errors
                // also end here.
                cleanUp();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                Logger.i(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION");
                NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only the DISCONNECTED state reacts. The toast always shows, and the dashboard is
                // started only when mContext is an Activity.
                if (networkInfo != null && networkInfo.getDetailedState() == DetailedState.DISCONNECTED) {
                    Toast.makeText(mContext, R.string.wifi_disconnected, Toast.LENGTH_LONG).show();
                    Logger.i(TAG, "RECVD disconnected");
                    Intent newIntent = new Intent();
                    newIntent.setClass(mContext, Dashboard.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).startActivity(newIntent);
                        ((Activity) mContext).finish();
                    }
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Static stub registered with the browser. Each method reaches cbHandler through the current
     * static instance, so the work moves from the binder thread to the handler's thread.
     */
    public static IDlnaDmcContentBrwCallback mCallback = new IDlnaDmcContentBrwCallback.Stub() {
        public void sendErrorReport(String warningMsg) {
            Message msg = mContentBrwGalleryActivity.cbHandler.obtainMessage();
            msg.what = HANDLE_ERROR;
            msg.obj = warningMsg;
            msg.sendToTarget();
        }

        public void handleFinishDownload(String objNode) throws RemoteException {
            // A local source or any node other than "0" goes to PLAYBACK_COMPLETE. Only root node
            // "0" from a remote source triggers the folder check. Example: remote source and node
            // "0" gives CHECK_PICTURE_CONTENT; remote source and node "12" gives
            // PLAYBACK_COMPLETE.
            if ((mContentBrwGalleryActivity.mContentSourceLocal) || !objNode.equals("0")) {
                Message msg = mContentBrwGalleryActivity.cbHandler.obtainMessage();
                msg.obj = objNode;
                msg.what = PLAYBACK_COMPLETE;

                msg.sendToTarget();
            } else {
                Message msg = mContentBrwGalleryActivity.cbHandler.obtainMessage();
                msg.obj = objNode;
                msg.what = CHECK_PICTURE_CONTENT;
                msg.sendToTarget();
            }
        }

        // The raw status code travels in arg1; the handler acts only on 103.
        public void progressUpdate(int status) throws RemoteException {
            Message msg = mContentBrwGalleryActivity.cbHandler.obtainMessage();
                msg.what = PROGRESS_UPDATE;
                msg.arg1 = status;
                msg.sendToTarget();
        }

        @Override
        public void handleFinishMediaDownload(int tBeingPlayedIndex, String tURL, boolean isSuccess) {

            // Forwarded only when the observer is a DlnaBrowseImages; otherwise the result is
            // dropped.
            if (mIDlnaContentBrwObserver instanceof DlnaBrowseImages)
                ((DlnaBrowseImages) mIDlnaContentBrwObserver).handleFinishMediaDownload(tBeingPlayedIndex, tURL, isSuccess);
        }

    };

    /**
     * Created with the default constructor, so messages run on the looper of the thread that
     * constructed the service.
     */
    public Handler cbHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Prunes the table first, then queries the children of the finished node. The observer
            // is refreshed only when at least one child exists, using the first child's service id
            // to ask whether the download is complete.
            case CHECK_PICTURE_CONTENT:

                checkForPictureFolder();
                mContentObject = (String) msg.obj;
                if (mIDlnaContentBrwObserver != null) {
                    Cursor c = mContext.getContentResolver().query(DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION,
                            "obj_parent_id=?", new String[] { mContentObject }, null);
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            int tServiceId = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_SERVICE_ID_INDEX);
                            boolean isDwnldCmpt = isDownloadComplete(tServiceId);
                            mIDlnaContentBrwObserver.refreshContent(mContentObject, true, mCurPos, isDwnldCmpt, -1);
                        }
                        c.close();
                    }
                }
                break;
            case PLAYBACK_COMPLETE:
                mContentObject = (String) msg.obj;
                // Refreshes only for a remote source, when the observer is not DlnaBrowseImages or
                // remote play was requested, and when the node equals mLastObjId.
                if (!mContentSourceLocal) {
                    if (!(mIDlnaContentBrwObserver instanceof DlnaBrowseImages) || playRemotely) {
                        if (mIDlnaContentBrwObserver != null && null != mLastObjId &&
                                mLastObjId.equals(mContentObject)) {
                            Cursor c = mContext.getContentResolver().query(
                                DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION, "obj_parent_id=?",
                                    new String[] { mContentObject }, null);
                            if (c != null) {
                                if (c.getCount() > 0) {
                                    c.moveToFirst();
                                    int tServiceId = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_SERVICE_ID_INDEX);
                                    boolean isDwnldCmpt = isDownloadComplete(tServiceId);
                                    int tTotalCnt = getTotalItemCount(tServiceId);
                                    // This child value is overwritten below when a parent row is
                                    // found, so the parent's count is the one tested.
                                    int tempNoItems = c.getInt(DlnaUtil.REMOTECONTENT_OBJ_NUM_ITEMS_INDEX);

                                    String tPrntId = c.getString(DlnaUtil.REMOTECONTENT_OBJ_PARENT_ID_INDEX);
                                    // Fills in a missing parent count. Example: parent
                                    // obj_num_items 0 and server total 42 gives 42 written to the
                                    // parent row. A failed total of -1 writes nothing.
                                    if (tPrntId != null && !("".equals(tPrntId))) {
                                        Cursor tmpCursor = mContext.getContentResolver().query(
                                            DlnaUtil.CONTENT_URI, DlnaUtil.PROJECTION, "obj_id=?",
                                            new String[] { tPrntId },
                                            null);
                                        if (tmpCursor != null) {
                                            if (tmpCursor.getCount() > 0) {
                                                tmpCursor.moveToFirst();
                                                tempNoItems = tmpCursor.getInt(DlnaUtil.REMOTECONTENT_OBJ_NUM_ITEMS_INDEX);
                                                if (tempNoItems == 0) {
                                                    if (tTotalCnt > tempNoItems) {
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("obj_num_items", tTotalCnt);
                                                        mContext.getContentResolver().update(DlnaUtil.CONTENT_URI,
                                                                cv, "obj_id=?", new String[] { tPrntId });
                                                    }
                                                }
                                            }
                                            tmpCursor.close();
                                            tmpCursor = null;
                                        }
                                    }
                                    // Refreshes with the server total, which may be -1 if the
                                    // count call failed.
                                    mIDlnaContentBrwObserver.refreshContent(mContentObject, false, mCurPos, isDwnldCmpt,
                                        tTotalCnt);
                                } else {
                                    // A node with no child rows is refreshed as complete with a
                                    // count of 0.
                                    mIDlnaContentBrwObserver.refreshContent(mContentObject, true, mCurPos, true, 0);
                                }
                                c.close();
                                c = null;
                            }
                        }
                    }
                }
                break;
            case HANDLE_ERROR:
                // This service's own receiver handles the broadcast and runs cleanUp.
                Intent in = new Intent();
                in.setAction("com.motorola.blur.gallery.dlna.DISCONNECT");
                mContext.sendBroadcast(in);
                break;
            case PROGRESS_UPDATE:
                // 103: remote media download was stopped
                if (msg.arg1 == 103) {
                    // The stopped download refreshes the last requested object as complete. Other
                    // status codes are ignored.
                    mContentObject = mLastObjId;
                    if (mIDlnaContentBrwObserver != null)
                        mIDlnaContentBrwObserver.refreshContent(mContentObject, true, mCurPos, true, -1);
                }
            break;
            default:
                super.handleMessage(msg);
            }

        }
    };

    public ServiceConnection mDNLAConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mDLNADfService = IDlnaDmcContentBrowser.Stub.asInterface(service);
            try {
                // The bound flag is set before the remote calls, so prepareForFinish still unbinds
                // even if registration fails.
                mDLNAServiceIsBound = true;
                if (mDLNADfService != null)
                    mDLNADfService.registerCallBack(mCallback);

                // Skipped when registerCallBack throws, leaving the flag false, which routes root
                // "0" to CHECK_PICTURE_CONTENT.
                mContentSourceLocal = mDLNADfService.isMediaSourceLocal();
            } catch (RemoteException e) {
                Logger.i(TAG, "Caught exception for registerCallback.");
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mDLNAServiceIsBound = false;
            // After this, the wrappers fall back to their default results, and the static calls
            // throw and log.
            mDLNADfService = null;
        }
    };

    @Override
    public void onDestroy() {
        mContentBrwGalleryActivity = null;
        mIDlnaContentBrwObserver = null;
        super.onDestroy();
    }
}
