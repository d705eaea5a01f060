/*
 * Notified by finishCallback once an asynchronous command has completed.
 */
package com.motorola.connectedgallery.command;

public interface CommandCallback {
    public void onPostExecute(AbstractAsynchronousCommand _command);
}
