/*
 * Stand-in for the platform's com.motorola.blur.service.blur.ErrorTranslator: the transport error
 * codes of web-service requests.
 */
package com.motorola.blur.service.blur;

public final class ErrorTranslator {
    private ErrorTranslator() {
    }

    public enum ErrorCodes {
        None,
        InternalError
    }
}
