/*
 * Routes a wallpaper request through an image picker and a crop screen, then returns the crop
 * outcome to its caller. onCreate picks the entry path from the intent action: attach-data goes
 * straight to crop, while set-wallpaper opens the picker first and sets isFromHome.
 * onActivityResult feeds a picked image into crop and decides whether a finished crop ends the
 * activity or reopens the picker. isFromHome is the only state shared across these steps and is
 * saved so it survives recreation.
 */
package com.motorola.cgallery.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.SingleGroup;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.CropImage;

public class Wallpaper extends Activity {
    private static final String TAG = BGUtils.getCGTag("Wallpaper");
    private static final int RESULT_PHOTO_PICKED = 1;
    private static final int RESULT_CROP_DONE = 2;
    /**
     * True only when entered through ACTION_SET_WALLPAPER; it decides whether a cancelled crop
     * reopens the picker and is forwarded as the IsWallpaper extra.
     */
    private boolean isFromHome = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            // The picker or crop started before recreation is still pending and will deliver its
            // result here.
            isFromHome = icicle.getBoolean("isFromHome", false);
            // Returning here keeps onCreate from starting a second picker or crop on top of the
            // one still pending.
            return;
        }
    
        Intent intent = getIntent();
        String action = intent.getAction();
        
        if ( Intent.ACTION_ATTACH_DATA.equals(action) ) {
            launchCropImageForWallpaper(intent.getData());
        } else if (Intent.ACTION_SET_WALLPAPER.equals(action)) {
            isFromHome = true;
            Intent intent_picker = new Intent(Intent.ACTION_GET_CONTENT, null, this, SingleGroup.class);
            intent_picker.putExtra("IsWallpaper", true);
            intent_picker.setType("image/*");
            startActivityForResult(intent_picker, RESULT_PHOTO_PICKED);            
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.e(TAG, "Wallpaper activity got an intent we didn't understand: ", intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromHome", isFromHome);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result with null data skips both branches and reaches the final else, which
        // cancels and finishes.
        if (requestCode == RESULT_PHOTO_PICKED && data != null) {
            launchCropImageForWallpaper(data.getData());
        } else if (requestCode == RESULT_CROP_DONE)   {
            if (Logger.isLoggable(TAG, Log.DEBUG)) ;
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else  {
                // A cancelled crop ends the activity only when it was entered through attach-data;
                // from home, or with any other non-OK code, the picker reopens so another image
                // can be chosen.
                if (!isFromHome && resultCode == RESULT_CANCELED) {
                    setResult(RESULT_CANCELED);
                    finish();
                 } else {
                    Intent intent_picker = new Intent(Intent.ACTION_GET_CONTENT, null, this, SingleGroup.class);
                    intent_picker.putExtra("IsWallpaper", isFromHome);
                    intent_picker.setType("image/*");
                    startActivityForResult(intent_picker, RESULT_PHOTO_PICKED);
                 }
           }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }   

    private void launchCropImageForWallpaper(Uri uri) {
        if (Logger.isLoggable(TAG, Log.DEBUG)) Logger.d(TAG, "launching crop for ", uri, " isFromHome=", isFromHome);
        Intent intent = new Intent(this, CropImage.class);
        intent.setData(uri);
        // The crop output size and aspect ratio are both set to the desired minimum wallpaper
        // dimensions, so a 960x800 minimum gives 960x800 output with aspect 960:800.
        int width = WallpaperManager.getInstance(this).getDesiredMinimumWidth();
        int height =WallpaperManager.getInstance(this).getDesiredMinimumHeight();
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("output", Uri.parse("file://this_doesnt_matter"));
        intent.putExtra("crop-size", 854);
        intent.putExtra("crop-size-long", 960);
        intent.putExtra("IsWallpaper", isFromHome);
        startActivityForResult(intent, RESULT_CROP_DONE);
    }  
}
