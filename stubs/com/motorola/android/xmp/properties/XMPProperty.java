/*
 * Stand-in for the XMP toolkit wrapper's property value.
 */
package com.motorola.android.xmp.properties;

public interface XMPProperty {
    Object getValue();
}
