/*
 * Stand-in for the remote-media service client's checked exception.
 */
package com.motorola.motoconnect.api;

public class MCException extends Exception {
    public MCException(String message) {
        super(message);
    }
}
