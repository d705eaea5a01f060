/*
 * Runs as one screen: onCreate decodes and crops once, the image view previews the result, and the
 * save button hands the kept bitmap to save, which picks one destination by the intent's extras.
 * Any failure to load, crop or save cancels.
 */
package com.motorola.motgallery;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.ImageManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture of the intent's data to the largest centred box of the aspect aspectX:aspectY
 * (scaled to outputX x outputY when given), shows it, and on save returns it: as the wallpaper
 * when the caller is the wallpaper picker (extra IsWallpaper), as extra "data" when return-data is
 * set, into the "output" Uri when given, otherwise as a new picture beside the original.
 */
public class CropImage extends Activity {
    private static final String TAG = "CropImage";
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.cropimage);
        // A missing extras bundle is replaced by an empty one so every lookup below falls back to
        // its default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        try {
            // crop-size-long bounds the decode, 960 by default; any exception while opening or
            // decoding leaves mCropped null, which the check below turns into a cancel.
            mCropped = crop(load(getIntent().getData(), extras.getInt("crop-size-long", 960)),
                    extras);
        } catch (Exception e) {
            Logger.e(TAG, "cannot load ", getIntent().getData(), e);
        }
        if (mCropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image)).setImageBitmap(mCropped);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Decodes in two passes, bounds first and then pixels at the sample size they allow; the
     * stream is opened twice because the first decode consumes it.
     */
    private Bitmap load(Uri uri, int maxSide) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, opts);
        in.close();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        // The sample size doubles while the next halving still keeps the longest side at least
        // maxSide. For 4000x3000 and 960: 2000 gives 2, 1000 gives 4, 500 stops, so it decodes at
        // 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= maxSide) {
            opts.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    static Bitmap crop(Bitmap src, Bundle extras) {
        if (src == null) {
            return null;
        }
        int aspectX = extras.getInt("aspectX", 0);
        int aspectY = extras.getInt("aspectY", 0);
        int w = src.getWidth();
        int h = src.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // Products are taken in long so they cannot overflow. A source wider than the aspect
            // keeps its height and narrows its width, otherwise its width stays: 1000x750 at 1:1
            // becomes 750x750, offset 125 from the left.
            if ((long) w * aspectY > (long) h * aspectX) {
                w = (int) ((long) h * aspectX / aspectY);
            } else {
                h = (int) ((long) w * aspectY / aspectX);
            }
        }
        // The box is centred; Math.max keeps each side at least 1 when integer division of a very
        // uneven aspect rounds it to 0.
        Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2,
                Math.max(1, w), Math.max(1, h));
        int outX = extras.getInt("outputX", 0);
        int outY = extras.getInt("outputY", 0);
        // Scaling happens only when both outputX and outputY are positive; one of them alone is
        // ignored.
        if (outX > 0 && outY > 0) {
            out = Bitmap.createScaledBitmap(out, outX, outY, true);
        }
        return out;
    }

    private void save() {
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Intent result = new Intent();
        try {
            Uri output = extras.getParcelable("output");
            // The branches are tried in this order, so only one destination is used; IsWallpaper
            // counts by its presence alone, whatever its value.
            if (extras.containsKey("IsWallpaper")) {
                WallpaperManager.getInstance(this).setBitmap(mCropped);
            } else if (extras.getBoolean("return-data")) {
                result.putExtra("data", mCropped);
            } else if (output != null) {
                OutputStream out = getContentResolver().openOutputStream(output);
                mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                result.setData(output);
            } else {
                ImageManager.IImage image = ImageManager.makeImageList(getIntent().getData(),
                        this, 1, null, null).getImageForUri(getIntent().getData());
                File file = new File(image.getDataPath());
                // The last extension is stripped before "-crop.jpg" is added: IMG_1.jpg becomes
                // IMG_1-crop.jpg, and a name without a dot just gets the suffix.
                String name = file.getName().replaceFirst("\\.[^.]*$", "") + "-crop.jpg";
                Uri uri = ImageManager.instance().addImage(this, getContentResolver(), null, null,
                        System.currentTimeMillis(), null, 0, file.getParent(), name);
                ImageManager.instance().storeImage(uri, this, getContentResolver(), 0, mCropped,
                        null).get();
                result.setData(uri);
            }
        } catch (Exception e) {
            Logger.e(TAG, "cannot save the crop", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
