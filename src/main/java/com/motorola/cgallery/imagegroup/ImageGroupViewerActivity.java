package com.motorola.cgallery.imagegroup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.MediaCursorHelper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

/**
 * jumpPositionIfNecessary needs both imageGroupSpec and mediaCursorHelper, so initState and
 * createCursor must run first.
 */
public class ImageGroupViewerActivity extends Activity {
    private static final String TAG = BGUtils.getCGTag("ImgGrVwrActvty");

    protected MediaCursorHelper mediaCursorHelper;
    protected Uri mIntentUri;
    protected ImageGroupSpec imageGroupSpec;

    protected void initState(Intent intent) {
        // A file URI is looked up as the cursor helper does, so it can match the cursor's rows.
        mIntentUri = ImageGroupSpecCursor.transformUri(intent.getData(), this);
        imageGroupSpec = new ImageGroupSpec(intent);
    }

    protected void createCursor() {
        // Reads getIntent() rather than the intent passed to initState.
        mediaCursorHelper = ImageGroupSpecCursor.create(getIntent(), this);
        if (mediaCursorHelper == null) {
            Toast.makeText(this, R.string.media_unavailable, Toast.LENGTH_SHORT).show();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "No mediaCursorHelper was created -- that's bad.  "
                        + "Do we need to expand our set of cursor helpers?");
            }
            // finish() only schedules closing, so execution continues in the caller with a null
            // helper.
            finish();
        } else if (mediaCursorHelper.getCount() == 0) {
            Toast.makeText(this, R.string.no_media_to_display, Toast.LENGTH_SHORT).show();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "mediaCursorHelper had a count of 0 -- nothing to do!  "
                        + "Caller should check for valid intent extras.");
            }
            finish();
        }
    }

    /**
     * Resolves the sentinel positions: -1 searches the cursor and -2 becomes the last index. Any
     * other value is kept.
     */
    protected void jumpPositionIfNecessary() {
        if (imageGroupSpec.position == -1) {
            for (int i = 0; i < mediaCursorHelper.getCount(); i++) {
                Uri uri = mediaCursorHelper.getUriFromCursor(i);

                // For each row, a match on the spec's video URL is checked before the intent data.
                // The first row matching either stops the search, and with no match the position
                // stays -1.
                if ((imageGroupSpec.videoUrl != null) && uri.equals(imageGroupSpec.videoUrl)) {
                    /* If the source of this starting intent had a
                     * an item in it that matched the same URI as we were given in our
                     * intent data, then just jump to its position in the cursor
                     */
                    imageGroupSpec.position = i;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "found match at position=", i);
                    }
                    break;
                } else if (uri.equals(mIntentUri)) {
                    /* If the source of this starting intent had a
                     * an item in it that matched the same URI as we were given in our
                     * intent data, then just jump to its position in the cursor
                     */
                    imageGroupSpec.position = i;
                    if (Logger.isLoggable(TAG, Log.DEBUG)) {
                        Logger.d(TAG, "found match at position=", i);
                    }
                    break;
                }
            }
        } else if (imageGroupSpec.position == -2) {
            // For example, a count of 12 gives 11, and an empty cursor gives -1.
            imageGroupSpec.position = (mediaCursorHelper.getCount()) - 1;
        }
    }
}
