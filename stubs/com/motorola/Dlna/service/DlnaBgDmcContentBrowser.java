/*
 * Stands in for the DLNA service's content browser (action
 * com.motorola.Dlna.service.action.REMOTE_CONTENT_BROWSER, bound as IDlnaDmcContentBrowser). It
 * browses the chosen server's folder: the children of an object are written in batches into the
 * table named by the start extra "Picture_Content_URI", then IDlnaDmcContentBrwCallback is told.
 * An item (a file) has no children: browsing it just reports it finished, as a play-on request needs.
 * The root "0" is browsed as soon as a caller has started the browser and registered a callback.
 */
package com.motorola.Dlna.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.motorola.blur.util.Logger;
import com.motorola.contracts.dlna.service.IDlnaDmcContentBrowser;
import com.motorola.contracts.dlna.service.IDlnaDmcContentBrwCallback;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads a server's content from a folder on this machine, named in the service settings, and lists
 * it in one pass on the main thread, where a DLNA media server is browsed over the network with
 * UPnP ContentDirectory Browse requests; so a browse reports an error when that folder or the
 * content table is missing.
 */
public class DlnaBgDmcContentBrowser extends Service {
    private static final String TAG = "DlnaBgDmcContentBrowser";
    static final int BATCH = 50;
    private final List<IDlnaDmcContentBrwCallback> mCallbacks = new CopyOnWriteArrayList<IDlnaDmcContentBrwCallback>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Uri mContentUri;
    private boolean mRootPending;
    /** Total children of the container browsed last, and how many of them are written. */
    private int mTotal;
    private int mFetched;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uri = intent == null ? null : intent.getStringExtra("Picture_Content_URI");
        if (uri != null) {
            mContentUri = Uri.parse(uri);
            mRootPending = true;
            browseRoot();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void browseRoot() {
        if (mRootPending && !mCallbacks.isEmpty()) {
            mRootPending = false;
            fetch("0", DlnaNetwork.sServer + 1, 0);
        }
    }

    /** Writes children [from, from + BATCH) of objId, then reports the finished node. */
    private void fetch(final String objId, final int serviceId, final int from) {
        mHandler.post(new Runnable() {
            public void run() {
                File root = DlnaNetwork.serverFolder(DlnaBgDmcContentBrowser.this, serviceId);
                File folder = DlnaNetwork.object(DlnaBgDmcContentBrowser.this, serviceId, objId);
                if (root == null || folder == null || !folder.exists() || mContentUri == null) {
                    report(null, "Server content is not available");
                    return;
                }
                List<File> children = DlnaNetwork.children(folder);
                mTotal = children.size();
                mFetched = Math.min(mTotal, from + BATCH);
                for (int i = from; i < mFetched; i++) {
                    getContentResolver().insert(mContentUri, row(root, children.get(i), objId, serviceId));
                }
                Logger.i(TAG, "fetched ", objId, " ", mFetched, "/", mTotal);
                report(objId, null);
            }
        });
    }

    private ContentValues row(File root, File f, String parent, int serviceId) {
        ContentValues v = new ContentValues();
        String url = Uri.fromFile(f).toString();
        int type = DlnaNetwork.type(f);
        v.put("obj_title", f.getName());
        v.put("obj_id", DlnaNetwork.objectId(root, f));
        v.put("obj_parent_id", parent);
        v.put("obj_fullpath", f.getPath());
        v.put("obj_type", type);
        v.put("obj_service_id", serviceId);
        v.put("obj_creation_date", f.lastModified());
        if (f.isDirectory()) {
            int n = DlnaNetwork.children(f).size();
            v.put("obj_children", n);
            v.put("obj_num_items", n);
        } else {
            v.put("obj_url", url);
            v.put("obj_thumburl", type == 1 ? url : "");
            v.put("obj_pInfo", "http-get:*:" + DlnaNetwork.mime(f) + ":*");
            v.put("obj_size", f.length());
        }
        return v;
    }

    private void report(String objNode, String error) {
        for (IDlnaDmcContentBrwCallback cb : mCallbacks) {
            try {
                if (error != null) cb.sendErrorReport(error);
                else cb.handleFinishDownload(objNode);
            } catch (RemoteException e) {
                mCallbacks.remove(cb);
            }
        }
    }

    private final IDlnaDmcContentBrowser.Stub mBinder = new IDlnaDmcContentBrowser.Stub() {
        public void fetchContent(String objId, int serviceId) {
            fetch(objId, serviceId, 0);
        }

        public boolean fetchNextBatchContents(String parentObjId, String objId, int serviceId, int position,
                int total) {
            if (parentObjId == null || position >= total) return false;
            fetch(parentObjId, serviceId, position);
            return true;
        }

        public int getTotalChildren(int serviceId) {
            return mTotal;
        }

        public boolean isDownloadComplete(int serviceId) {
            return mFetched >= mTotal;
        }

        public boolean isMediaSourceLocal() {
            return false;
        }

        public void onActivityQuit(String rootObjId, int serviceId) {
            mHandler.removeCallbacksAndMessages(null);
            mTotal = mFetched = 0;
        }

        /** Copies the item into the gallery's online cache, under the key the gallery reads. */
        public void MediaDownloadToCache(final int index, final String url) {
            mHandler.post(new Runnable() {
                public void run() {
                    File from = DlnaNetwork.fileOf(url);
                    File to = DlnaNetwork.externalDir(".motorolagalleryonlinecache/online%%"
                            + (url == null ? "" : url.replaceAll("[:./?,]", "")));
                    boolean ok = false;
                    try {
                        if (from != null && from.isFile()) {
                            if (!to.exists()) DlnaNetwork.copy(from, to);
                            ok = true;
                        }
                    } catch (Exception e) {
                        Logger.w(TAG, "MediaDownloadToCache ", url, e);
                    }
                    for (IDlnaDmcContentBrwCallback cb : mCallbacks) {
                        try {
                            cb.handleFinishMediaDownload(index, url, ok);
                        } catch (RemoteException e) {
                            mCallbacks.remove(cb);
                        }
                    }
                }
            });
        }

        public void registerCallBack(IDlnaDmcContentBrwCallback callback) {
            if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
            browseRoot();
        }

        public void unregisterCallBack(IDlnaDmcContentBrwCallback callback) {
            mCallbacks.remove(callback);
        }
    };
}
