/*
 * Stands in for the DLNA service's transfer queues. Action com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE
 * (bound as IDlnaDownloader) copies server items into <external storage>/download and inserts them
 * into the media provider; action com.motorola.Dlna.service.REMOTE_UPLOAD_SERVICE (bound as
 * IDlnaUploader) copies local media into the chosen server's folder. Each start is one batch; batches
 * run one at a time, one item per step, and report through the callbacks, a notification whose
 * intent is the start extra "NotificationIntent", and the downloadcomplete/uploadcomplete broadcast.
 */
package com.motorola.Dlna.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.motorola.blur.util.Logger;
import com.motorola.contracts.dlna.service.IDlnaDownloadCallback;
import com.motorola.contracts.dlna.service.IDlnaDownloader;
import com.motorola.contracts.dlna.service.IDlnaUploadCallback;
import com.motorola.contracts.dlna.service.IDlnaUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Copies files between folders of this machine, one item per posted step on the main thread, where
 * a DLNA transfer moves the data over the network to or from a media server.
 */
public class DlnaTransfer extends Service {
    private static final String TAG = "DlnaTransfer";
    public static final String DOWNLOAD = "com.motorola.Dlna.service.REMOTE_DOWNLOAD_SERVICE";
    public static final String UPLOAD = "com.motorola.Dlna.service.REMOTE_UPLOAD_SERVICE";
    private static final int STARTED = 0, QUEUED = 1, COMPLETED = 2, CANCELLED = 3;
    static Queue sDownloads;
    static Queue sUploads;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mNextBatch = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        sDownloads = new Queue(false);
        sUploads = new Queue(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && DOWNLOAD.equals(intent.getAction())) sDownloads.add(downloadBatch(intent));
        else if (intent != null && UPLOAD.equals(intent.getAction())) sUploads.add(uploadBatch(intent));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return IDlnaUploader.class.getName().equals(intent.getAction()) ? sUploads.mUploader : sDownloads.mDownloader;
    }

    static class Batch {
        int id;
        int mode;
        String title;
        String server;
        String notification;
        final List<Object> items = new ArrayList<Object>();
        int done;
        int failed;
        long bytes;
    }

    /** Download sources are server files: the "Url" of one item, or the object ids in "List". */
    private Batch downloadBatch(Intent in) {
        Batch b = newBatch(in, DlnaNetwork.sServer);
        if (b.mode == 0) {
            File f = DlnaNetwork.fileOf(in.getStringExtra("Url"));
            b.items.add(f != null ? f : DlnaNetwork.object(this, DlnaNetwork.sServer + 1, in.getStringExtra("ObjectId")));
        } else if (in.getStringArrayListExtra("List") != null) {
            for (String id : in.getStringArrayListExtra("List")) {
                b.items.add(DlnaNetwork.object(this, in.getIntExtra("ServiceId", DlnaNetwork.sServer + 1), id));
            }
        }
        for (Object f : b.items) b.bytes += f == null ? 0 : ((File) f).length();
        return b;
    }

    /** Upload sources are local media: ids in "List", content URIs in "Array_URI", or one "URL". */
    private Batch uploadBatch(Intent in) {
        Batch b = newBatch(in, DlnaNetwork.sUploadServer >= 0 ? DlnaNetwork.sUploadServer : DlnaNetwork.sServer);
        int[] ids = in.getIntArrayExtra("List");
        Uri base = "VideoPlayOn".equals(in.getStringExtra("PlayOnType"))
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (ids != null) {
            for (int id : ids) b.items.add(Uri.withAppendedPath(base, String.valueOf(id)));
        } else if (in.getStringArrayListExtra("Array_URI") != null) {
            for (String u : in.getStringArrayListExtra("Array_URI")) b.items.add(Uri.parse(u));
        } else if (in.getStringExtra("URL") != null) {
            b.items.add(Uri.parse(in.getStringExtra("URL")));
        }
        return b;
    }

    private Batch newBatch(Intent in, int server) {
        Batch b = new Batch();
        b.id = mNextBatch++;
        b.mode = in.getIntExtra("TransferMode", 0);
        b.title = in.getStringExtra("Title");
        String[] d = DlnaNetwork.device(this, DlnaNetwork.SERVER, server);
        b.server = d == null ? null : d[0];
        b.notification = in.getStringExtra("NotificationIntent");
        return b;
    }

    /** Copies one server file into the device's storage and the media provider. */
    private void download(File from) throws Exception {
        File dir = DlnaNetwork.externalDir("download");
        File to = new File(dir, from.getName());
        for (int i = 1; to.exists(); i++) to = new File(dir, i + "_" + from.getName());
        DlnaNetwork.copy(from, to);
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, to.getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, to.getName());
        v.put(MediaStore.MediaColumns.TITLE, to.getName().replaceAll("\\.[^.]*$", ""));
        v.put(MediaStore.MediaColumns.MIME_TYPE, DlnaNetwork.mime(to));
        v.put(MediaStore.MediaColumns.SIZE, to.length());
        v.put(MediaStore.MediaColumns.DATE_ADDED, to.lastModified() / 1000);
        getContentResolver().insert(DlnaNetwork.type(to) == 3 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Copies one local item into the upload server's folder. */
    private void upload(Uri from, String server) throws Exception {
        File dir = null;
        List<String[]> servers = DlnaNetwork.devices(this, DlnaNetwork.SERVER);
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i)[0].equals(server)) dir = DlnaNetwork.serverFolder(this, i + 1);
        }
        if (dir == null) throw new IllegalStateException("No server to upload to");
        String name = from.getLastPathSegment();
        Cursor c = getContentResolver().query(from, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && c.getString(0) != null) name = new File(c.getString(0)).getName();
            c.close();
        }
        DlnaNetwork.copy(getContentResolver().openInputStream(from), new File(dir, name));
    }

    class Queue {
        final boolean mUpload;
        final List<Batch> mBatches = new CopyOnWriteArrayList<Batch>();
        final List<IInterface> mCallbacks = new CopyOnWriteArrayList<IInterface>();

        Queue(boolean upload) {
            mUpload = upload;
        }

        int size() {
            return mBatches.size();
        }

        Batch head() {
            return mBatches.isEmpty() ? null : mBatches.get(0);
        }

        void add(Batch b) {
            if (b.items.isEmpty()) {
                status(-1, b, "Nothing to transfer");
                return;
            }
            mBatches.add(b);
            if (mBatches.size() == 1) begin();
            else status(QUEUED, b);
        }

        void begin() {
            final Batch b = head();
            if (b == null) return;
            status(STARTED, b);
            notifyUser(b, null);
            mHandler.post(new Runnable() {
                public void run() {
                    step(b);
                }
            });
        }

        /** Transfers the next item of the running batch, then schedules the one after. */
        void step(final Batch b) {
            if (head() != b) return;
            Object item = b.items.get(b.done);
            try {
                if (mUpload) upload((Uri) item, b.server);
                else download((File) item);
            } catch (Exception e) {
                Logger.w(TAG, "transfer failed ", item, e);
                b.failed++;
            }
            b.done++;
            for (IInterface cb : mCallbacks) {
                try {
                    int progress = b.done * 100 / b.items.size();
                    int size = b.mode == 0 ? (int) (b.bytes / 1000) : b.done;
                    if (cb instanceof IDlnaDownloadCallback) ((IDlnaDownloadCallback) cb).setProgress(progress, size, b.id);
                    else ((IDlnaUploadCallback) cb).setProgress(progress, size, b.id);
                } catch (RemoteException e) {
                    mCallbacks.remove(cb);
                }
            }
            if (b.done < b.items.size()) {
                mHandler.post(new Runnable() {
                    public void run() {
                        step(b);
                    }
                });
                return;
            }
            String error = b.failed > 0 ? b.failed + " of " + b.items.size() + " items failed" : null;
            Intent done = new Intent(mUpload ? "com.motorola.dlna.service.uploadcomplete"
                    : "com.motorola.dlna.service.downloadcomplete");
            sendBroadcast(done.putExtra("SuccessfulCount", b.done - b.failed));
            if (error != null) status(-1, b, error);
            else status(COMPLETED, b);
            notifyUser(b, error);
            finish(b);
        }

        void finish(Batch b) {
            boolean running = head() == b;
            mBatches.remove(b);
            if (running) begin();
        }

        void cancel(int batch) {
            for (Batch b : mBatches) {
                if (b.id == batch) {
                    status(CANCELLED, b);
                    finish(b);
                }
            }
        }

        void status(int status, Batch b) {
            status(status, b, null);
        }

        /** STARTED..CANCELLED are 113..116 for downloads and 117..120 for uploads. */
        void status(int status, Batch b, String error) {
            for (IInterface cb : mCallbacks) {
                try {
                    if (cb instanceof IDlnaDownloadCallback) {
                        if (error != null) ((IDlnaDownloadCallback) cb).sendErrorReport(error, b.id);
                        else ((IDlnaDownloadCallback) cb).progressUpdate(113 + status, b.id);
                    } else {
                        if (error != null) ((IDlnaUploadCallback) cb).sendErrorReport(error, b.id);
                        else ((IDlnaUploadCallback) cb).progressUpdate(117 + status, b.id);
                    }
                } catch (RemoteException e) {
                    mCallbacks.remove(cb);
                }
            }
        }

        /** The notification opens the batch's progress screen through the caller's action. */
        void notifyUser(Batch b, String error) {
            if (b.notification == null) return;
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            Intent open = new Intent(b.notification).putExtra("Viewer", true).putExtra("Batch", b.id)
                    .putExtra("Title", b.title).putExtra("Failed", error != null).putExtra("ErrorMessage", error)
                    .putExtra("Progress", b.done * 100 / Math.max(1, b.items.size()))
                    .putExtra("CurrentSize", b.done).putExtra("Index", b.done);
            Notification n = new Notification.Builder(DlnaTransfer.this, TAG)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(b.title != null ? b.title : b.server)
                    .setContentIntent(PendingIntent.getActivity(DlnaTransfer.this, b.id, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
            nm.notify(TAG, (mUpload ? 100000 : 0) + b.id, n);
        }

        int remaining() {
            Batch b = head();
            return b == null ? 0 : b.items.size() - b.done;
        }

        String server() {
            return head() == null ? null : head().server;
        }

        int mode() {
            return head() == null ? 0 : head().mode;
        }

        int kilobytes() {
            return head() == null ? 0 : (int) (head().bytes / 1000);
        }

        int count() {
            return head() == null ? 0 : head().items.size();
        }

        int batch() {
            return head() == null ? -1 : head().id;
        }

        String title() {
            Batch b = head();
            if (b == null) return null;
            if (b.title != null) return b.title;
            Object item = b.items.isEmpty() ? null : b.items.get(Math.min(b.done, b.items.size() - 1));
            return item instanceof File ? ((File) item).getName() : item instanceof Uri ? ((Uri) item).getLastPathSegment() : null;
        }

        final IDlnaDownloader.Stub mDownloader = new IDlnaDownloader.Stub() {
            public String getServerName() {
                return server();
            }

            public String getCurrentObjectTitle() {
                return title();
            }

            public int getTransferMode() {
                return mode();
            }

            public int getObjectSize() {
                return kilobytes();
            }

            public int getObjectListCount() {
                return count();
            }

            public int getCurrentBatch() {
                return batch();
            }

            public int getQueueSize() {
                return size();
            }

            public int getRemainingItems() {
                return remaining();
            }

            public void cancelDownload(int batch) {
                cancel(batch);
            }

            public void removeFromQueue(int batch) {
                cancel(batch);
            }

            public void stopDownload() {
                for (Batch b : mBatches) cancel(b.id);
            }

            public void registerCallBack(IDlnaDownloadCallback callback) {
                if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
            }

            public void unregisterCallBack(IDlnaDownloadCallback callback) {
                mCallbacks.remove(callback);
            }
        };

        final IDlnaUploader.Stub mUploader = new IDlnaUploader.Stub() {
            public String getServerName() {
                return server();
            }

            public String getCurrentObjectTitle() {
                return title();
            }

            public int getTransferMode() {
                return mode();
            }

            public int getObjectSize() {
                return kilobytes();
            }

            public int getObjectListCount() {
                return count();
            }

            public int getCurrentBatch() {
                return batch();
            }

            public int getQueueSize() {
                return size();
            }

            public int getRemainingItems() {
                return remaining();
            }

            public void cancelUpload(int batch) {
                cancel(batch);
            }

            public void removeFromQueue(int batch) {
                cancel(batch);
            }

            public void stopUpload() {
                for (Batch b : mBatches) cancel(b.id);
            }

            public void registerCallBack(IDlnaUploadCallback callback) {
                if (callback != null && !mCallbacks.contains(callback)) mCallbacks.add(callback);
            }

            public void unregisterCallBack(IDlnaUploadCallback callback) {
                mCallbacks.remove(callback);
            }
        };
    }
}
