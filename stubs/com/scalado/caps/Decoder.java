/*
 * Stand-in for the imaging engine's com.scalado.caps.Decoder: holds one encoded image and decodes
 * it with BitmapFactory, subsampled to the size a render needs. The last decode is kept.
 */
package com.scalado.caps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.scalado.base.Size;

import java.io.IOException;

public class Decoder {
    protected final byte[] mData;
    private final Size mSize;
    private Bitmap mBitmap;
    private int mSampleSize;

    public Decoder(byte[] data) throws IOException {
        mData = data;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            throw new IOException("Image data cannot be decoded");
        }
        mSize = new Size(opts.outWidth, opts.outHeight);
    }

    public Size getDimensions() {
        return mSize;
    }

    /** The image decoded at 1/sampleSize of its size (the sampled size may round). */
    public synchronized Bitmap getBitmap(int sampleSize) throws IOException {
        if (mBitmap == null || mSampleSize != sampleSize) {
            mBitmap = decode(sampleSize);
            mSampleSize = sampleSize;
            if (mBitmap == null) {
                throw new IOException("Image data cannot be decoded");
            }
        }
        return mBitmap;
    }

    protected synchronized void invalidate() {
        mBitmap = null;
    }

    protected Bitmap decode(int sampleSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(mData, 0, mData.length, opts);
    }
}
