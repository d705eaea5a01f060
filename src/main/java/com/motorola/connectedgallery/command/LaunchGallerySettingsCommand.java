/*
 * Opens the GallerySettings activity on top of the calling activity, which keeps running, and
 * always reports SUCCESS.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.Intent;

import com.motorola.motgallery.GallerySettings;

public final class LaunchGallerySettingsCommand extends AbstractSynchronousCommand{
    @Override
    public Result execute(Activity activity) {
        Intent settingIntent = new Intent(activity, GallerySettings.class);
        activity.startActivity(settingIntent);
        return Result.SUCCESS;
    }
}
