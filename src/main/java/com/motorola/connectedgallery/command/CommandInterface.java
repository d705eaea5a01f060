package com.motorola.connectedgallery.command;

import android.app.Activity;

public interface CommandInterface {

    enum Result {
        SUCCESS,         // SUCCESS = command executed successfully.
        SCHEDULED,       // SCHEDULED = command was delayed for future execution
        FAILED,          // FAILED = command not executed
        /**
         * Remote server unavailable, so no download was requested.
         */
        SERVER_OFFLINE,
        /**
         * Content already downloaded, so no download was requested.
         */
        CONTENT_DOWNLOADED
    }

    Result execute(Activity activity);

}
