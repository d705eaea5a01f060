/*
 * Applies one rotation angle to a batch of pictures on a worker thread. If a ContentResolver was
 * supplied, it first writes the angle into the MediaStore orientation column for each media id. It
 * then maps the angle to an EXIF orientation code and rewrites that tag in each file. Finally it
 * posts the combined success flag to the handler after a short delay. MultishotCgActions builds
 * the lists and submits the task to an executor.
 */
package com.motorola.cgallery.multishot;

import android.content.ContentResolver;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;

public class ExifUtilityStoreRotationTask implements Runnable {

    private List<Uri> mAFileUris;
    /**
     * May be null when mCr is also null, because run() iterates it only after checking the
     * resolver.
     */
    private List<Integer> mAmediaId;
    // Current Media Rotation
    private int mPreviewRotation;

    private ContentResolver mCr;
    private Handler mHandler;
    private int mWhat;


    public static final String TAG = "ExifUtilityTask";
    public static boolean EXIF_UTILITY_TASK_DBG = false;
    private static long messagedelay = 200; /* milliseconds */

    public ExifUtilityStoreRotationTask(int previewRotation, List<Uri> fileuris, List<Integer> amediaid, ContentResolver cr,
            Handler handler, int what) {
        mPreviewRotation = previewRotation;
        mAFileUris = fileuris;
        mAmediaId = amediaid;
        mCr = cr;
        mHandler = handler;
        mWhat = what;
    }

    // Thread methods

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        boolean success = true;
        int exif_orientation =  ExifInterface.ORIENTATION_NORMAL;

        if (mCr != null) {
            for (Integer media : mAmediaId) {
                // The &= keeps success false once any update fails, but every remaining id is
                // still attempted.
                success &= MultishotCgActions.updateRotationInMediaStore(media, mCr, mPreviewRotation);
            }
        }

        // update the rotation in the exif data.
        switch (mPreviewRotation) {
        case 90:
            exif_orientation = ExifInterface.ORIENTATION_ROTATE_90;
            break;
        case 180:
            exif_orientation = ExifInterface.ORIENTATION_ROTATE_180;
            break;
        case 270:
            exif_orientation = ExifInterface.ORIENTATION_ROTATE_270;
            break;
        // Any angle other than 90, 180 or 270 is written as normal orientation, for example 45,
        // -90 or 360.
        default:
            exif_orientation = ExifInterface.ORIENTATION_NORMAL;
            break;
        }

        for (Uri u : mAFileUris) {
            try {
                ExifInterface newExif = new ExifInterface(u.getPath());

                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(exif_orientation));
                newExif.saveAttributes();
            } catch (IOException e) {
                success = false;
            }
        }

        if (mHandler != null) {
            // The result arrives as msg.obj under the caller's what code. Nothing is posted
            // without a handler.
            Message msg = mHandler.obtainMessage(mWhat, Boolean.valueOf(success));
            if (msg != null) mHandler.sendMessageDelayed(msg, messagedelay);
        }
    }
}
