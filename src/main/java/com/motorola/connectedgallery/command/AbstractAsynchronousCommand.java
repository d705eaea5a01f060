/*
 * Base for commands that complete later: execute only reports SCHEDULED, and subclasses call
 * finishCallback when done so the stored callback is notified.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.os.Handler;

public abstract class AbstractAsynchronousCommand implements CommandInterface {

    protected CommandCallback mCallback;
    protected Handler mHandler;

    protected AbstractAsynchronousCommand(CommandCallback _callback, Handler _handler) {
        mCallback = _callback;
        mHandler = _handler;
    }

    public Result execute(Activity activity) {
        return Result.SCHEDULED;
    }

    /**
     * Both fields are cleared afterward, so a repeated call does not notify the callback again.
     */
    protected void finishCallback() {
        if (null != mCallback) {
            mCallback.onPostExecute(this);
        }
        mCallback = null;
        mHandler = null;
    }
}
