/*
 * Switches the current view into multi-select mode synchronously, refreshes the activity title for
 * that mode and returns SUCCESS.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;

import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;

public class EnterMultiSelectModeCommand extends AbstractSynchronousCommand {
    private MultiSelectModeInterface mMultiSelectInterface = null;

    public  EnterMultiSelectModeCommand(MultiSelectModeInterface multiSelectInterface) {
        mMultiSelectInterface = multiSelectInterface;
    }

    @Override
    public Result execute(Activity activity) {

        mMultiSelectInterface.enableMultiSelect(true);
        // The reference is released after use; the activity must be a MediaExplorerActivity for
        // the title update.
        mMultiSelectInterface = null;

        ((MediaExplorerActivity)activity).updateMultiSelectModeTitleCount();
        return Result.SUCCESS;
    }
}
