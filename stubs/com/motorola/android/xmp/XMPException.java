/*
 * Stand-in for the XMP toolkit wrapper's checked exception (carries the toolkit error code).
 */
package com.motorola.android.xmp;

public class XMPException extends Exception {
    private final int mErrorCode;

    public XMPException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    interface Call<T> {
        T run() throws com.adobe.internal.xmp.XMPException;
    }

    /** Runs an xmpcore call and rethrows its exception as this type. */
    static <T> T call(Call<T> c) throws XMPException {
        try {
            return c.run();
        } catch (com.adobe.internal.xmp.XMPException e) {
            throw new XMPException(e.getMessage(), e.getErrorCode(), e);
        }
    }
}
