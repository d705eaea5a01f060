/*
 * Stand-in for the remote-media service's auto-upload client. The stand-in service uploads
 * nothing, so every picture and video in the device's media store is outstanding.
 */
package com.motorola.motoconnect.api;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

public class AutoUpload {
    public interface UploadQueryCallBack {
        void onQueryComplete(int images, int videos);
    }

    private final Activity mActivity;

    public AutoUpload(Activity activity) {
        mActivity = activity;
    }

    public void queryOutStandingItems(final UploadQueryCallBack callback) {
        final int images = count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final int videos = count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onQueryComplete(images, videos);
            }
        });
    }

    private int count(Uri uri) {
        Cursor c = mActivity.getContentResolver().query(uri, new String[] {"_id"}, null, null, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
