/*
 * Stand-in for the XMP toolkit wrapper's path composer, which takes the C++ toolkit's argument
 * lists (schema and struct/array name first); built on xmpcore's XMPPathFactory.
 */
package com.motorola.android.xmp;

public final class XMPPathFactory {
    private XMPPathFactory() {
    }

    public static String composeStructFieldPath(String schemaNs, String structName, String fieldNs, String fieldName)
            throws XMPException {
        return structName + XMPException.call(() -> com.adobe.internal.xmp.XMPPathFactory.composeStructFieldPath(fieldNs, fieldName));
    }

    public static String composeArrayItemPath(String schemaNs, String arrayName, int index) throws XMPException {
        return XMPException.call(() -> com.adobe.internal.xmp.XMPPathFactory.composeArrayItemPath(arrayName, index));
    }
}
