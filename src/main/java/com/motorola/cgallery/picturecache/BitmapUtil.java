package com.motorola.cgallery.picturecache;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.motorola.blur.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	private static final String TAG = BitmapUtil.class.getSimpleName();
	
	private BitmapUtil() {
		// disabling this class
	}
	 
	/**
	 * Fetch image and adjust dimensions (width and/ or height) to approximate sizeHint
	 * this is more memory efficient than fetching the full sized image
	 * @param resolver - contentresolver
	 * @param sizeHint desired image dimension
	 * @return A bitmap with width XOR height ~ sizeHint rounded up to closest power of 2
	 */
	public static Bitmap fetchBitmapWithAdjustedDimensions(ContentResolver resolver, int sizeHint, Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		
		try {
			//decode size
			is = resolver.openInputStream(uri);
            BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
			// The first pass decodes only the bounds and allocates no pixels.
			int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
			// Doubles scale until either side divided by it fits sizeHint, then samples by half
			// that. Example: 1600x1200 with hint 100 stops at 16 (100x75), so inSampleSize 8 gives
			// 200x150.
			int scale = 2;
			while (true) {
				if (sizeHint >= width_tmp / scale
						|| sizeHint >= height_tmp / scale) {
					break;
				}
				scale *= 2;
			}
			// Nulled so the finally block does not close it a second time. The full decode reopens
			// the uri as a file descriptor.
			is.close();
			is = null;

            opts = new BitmapFactory.Options();

			// decode with inSampleSize
			opts.inSampleSize = scale / 2;
			opts.inJustDecodeBounds = false;
			ParcelFileDescriptor fdesc = resolver.openFileDescriptor(uri, "r");
			bitmap = BitmapFactory.decodeFileDescriptor(fdesc.getFileDescriptor(), null, opts);
			fdesc.close();
		} catch (Exception e) {
			Logger.e(TAG, e, "Unable to decode bitmap");
			bitmap = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}
	
	/**
	 * Decodes the file, downsampled by a power of 2 so that it stays close to sizeThreshold.
	 */
	public static Bitmap decodeBitmapWithSizeRestriction(File fname, int sizeThreshold) {
		Bitmap bitmap;
		try {
	        BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream is1 = new FileInputStream(fname);
			BitmapFactory.decodeStream(is1, null, opts);
			int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
			// Same sizing as fetchBitmapWithAdjustedDimensions. Example: 800x600 with threshold
			// 120 stops at 8 (100x75), so inSampleSize 4 gives 200x150.
			int scale = 2;
			while (true) {
				if (sizeThreshold >= width_tmp / scale ||
						sizeThreshold >= height_tmp / scale) {
					break;
				}
				scale *= 2;
			}
			is1.close();
			
			// decode with inSampleSize
			InputStream is2 = new FileInputStream(fname);
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale / 2;
			opts.inJustDecodeBounds = false;
			
            bitmap = BitmapFactory.decodeStream(is2, null, opts);
			is2.close();
		} catch (Exception e) {
			Logger.e(TAG, e, "Unable to decode bitmap ");
			bitmap = null;
		}
		
		return bitmap;
	}
    
    /**
     * Creates another bitmap which is the input photo scaled so that its
     * longest side matches maxPhotoLength
     * 
     * @param bitmap - orig bitmap to be scaled.
     * @param maxPhotoLength image will be scaled
     *            so that it's longest side is this length
     * @return
     */
    public static final Bitmap createScaledBitmap(Bitmap bitmap,
            int maxPhotoLength) {
        if (bitmap != null && maxPhotoLength > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            
            int maxSide = w > h ? w : h;
            // The percentage is truncated to a whole number. Example: 1024x768 with 60 gives 5%,
            // so 51x38, shorter than requested. Smaller images are scaled up, for instance 30x20
            // becomes 60x40.
            int scalePct = maxPhotoLength * 100 / maxSide;
            
            w = Math.max(1, w * scalePct / 100);
            h = Math.max(1, h * scalePct / 100);
            
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        return bitmap;
    }
}
