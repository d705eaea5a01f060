/*
 * Returns to the gallery home screen by starting the Dashboard activity and finishing the calling
 * activity, then calls destroy on the stack held by UIStateFactory. It always reports SUCCESS.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.Intent;

import com.motorola.cgallery.Dashboard;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateFactory;
import com.motorola.connectedgallery.utilities.Stack;

public final class LaunchGalleryHomeCommand extends AbstractSynchronousCommand{
    @Override
    public Result execute(Activity activity) {
        Intent galleryHomeIntent = new Intent(activity, Dashboard.class);
        activity.startActivity(galleryHomeIntent);
        activity.finish();
        Stack<?> stack = UIStateFactory.getStackInstance();
        stack.destroy();       
        return Result.SUCCESS;
    }
}
