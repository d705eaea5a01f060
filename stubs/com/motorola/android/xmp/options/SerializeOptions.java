/*
 * Stand-in for the XMP toolkit wrapper's serialize options (xmpcore's option bits).
 */
package com.motorola.android.xmp.options;

import com.adobe.internal.xmp.XMPException;

public class SerializeOptions {
    private final int mOptions;

    public SerializeOptions() {
        this(0);
    }

    public SerializeOptions(int options) {
        mOptions = options;
    }

    public com.adobe.internal.xmp.options.SerializeOptions toCore() throws XMPException {
        return new com.adobe.internal.xmp.options.SerializeOptions(mOptions);
    }
}
