/*
 * Base for commands that finish inside execute; the default reports FAILED.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;

public abstract class AbstractSynchronousCommand implements CommandInterface {

    public Result execute(Activity activity) {
        return Result.FAILED;
    }

}
