/*
 * Stand-in for the XMP toolkit wrapper's property options: holds xmpcore's PropertyOptions.
 */
package com.motorola.android.xmp.options;

public class PropertyOptions {
    public final com.adobe.internal.xmp.options.PropertyOptions mOptions =
            new com.adobe.internal.xmp.options.PropertyOptions();

    public PropertyOptions setArrayOrdered(boolean value) {
        mOptions.setArrayOrdered(value);
        return this;
    }
}
