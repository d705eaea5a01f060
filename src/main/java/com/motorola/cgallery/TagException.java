/*
 * Checked exception that stores its own message and returns it from getMessage, so the no-argument
 * constructor yields null.
 */
package com.motorola.cgallery;

public class TagException extends Exception {
    private static final long serialVersionUID = 6509681904648294941L;
    private String message;

    public TagException() {
    }

    public TagException(final String message) {
        super();
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
