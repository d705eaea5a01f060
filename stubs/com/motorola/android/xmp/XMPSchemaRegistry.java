/*
 * Stand-in for the XMP toolkit wrapper's namespace registry: delegates to xmpcore's registry.
 */
package com.motorola.android.xmp;

public final class XMPSchemaRegistry {
    XMPSchemaRegistry() {
    }

    public String registerNamespace(String namespaceUri, String suggestedPrefix) throws XMPException {
        return XMPException.call(() -> com.adobe.internal.xmp.XMPMetaFactory.getSchemaRegistry()
                .registerNamespace(namespaceUri, suggestedPrefix));
    }
}
