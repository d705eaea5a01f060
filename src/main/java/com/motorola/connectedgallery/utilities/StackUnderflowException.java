/*
 * Checked exception that Stack.pop throws when the stack is empty.
 */
package com.motorola.connectedgallery.utilities;

public final class StackUnderflowException extends Exception {
    public StackUnderflowException(String msg) {
        super(msg);
    }
}
