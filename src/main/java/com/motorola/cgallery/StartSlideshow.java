/*
 * Starts a slideshow of all pictures, or, when asked to create a launcher shortcut, returns the
 * shortcut description instead; both paths finish the activity at once. The shortcut intent
 * targets this class with ACTION_MAIN, so opening it takes the slideshow branch.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.imagegroup.ImageGroupSpec;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

public class StartSlideshow extends Activity{

    private static final String TAG = BGUtils.getCGTag("StartSlideShow");
    /**
     * Set on the shortcut intent; onCreate does not read it back.
     */
    private static final String EXTRA_KEY = "com.motorola.cgallery.PictureSlideshowShortcuts";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"onCreate action=", action});
        }
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, new Object[]{"onCreate ACTION_CREATE_SHORTCUT"});
            }
            // setResult runs inside setupShortcut before finish, so the caller receives the
            // shortcut data.
            setupShortcut();
            finish();
        } else {
            BGUtils.launchSlideshow(this, true, null, getImageGroupSpec(0));
            finish();
        }
    }

    /**
     * Builds a result carrying the launch intent, the picture_slideshow label and the gallery
     * launcher icon resource.
     */
    private void setupShortcut() {
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, new Object[]{"setupShortcut"});
        }

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(this, getClass().getName());
        shortcutIntent.putExtra(EXTRA_KEY, "Gallery Provided This Shortcut");

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.picture_slideshow));

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this,
              R.drawable.ic_launcher_gallery);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

        setResult(RESULT_OK, intent);
    }
    
    /**
     * Requests the all-pictures group with no stack and no time bounds (-1), covering images and
     * video; spec.position is set to 0 whatever position is passed.
     */
    private ImageGroupSpec getImageGroupSpec(int position) {
    	if (Logger.isLoggable(TAG, Log.DEBUG)) {
    		Logger.i(TAG, new Object[]{"getImageGroupSpec"});
		}
    	
		ImageGroupSpec spec = new ImageGroupSpec();
		spec.groupType = GlobalConfig.STACK_GROUP_TYPE_ALL_PIC;

		spec.stackId = null;
		spec.stackTitle = null;
		spec.startTime = -1;
		spec.endTime = -1;
		spec.contentLocation = 1;
		spec.mimeTypeInclusion = GlobalConfig.MEDIA_TYPE_IMAGE_VIDEO;
		
		spec.position = 0;

		return spec;
	}

}
