/*
 * Stand-in for the XMP toolkit wrapper's factory: delegates to xmpcore's XMPMetaFactory.
 */
package com.motorola.android.xmp;

import com.adobe.internal.xmp.options.ParseOptions;
import com.motorola.android.xmp.options.SerializeOptions;

public final class XMPMetaFactory {
    private XMPMetaFactory() {
    }

    public static XMPMeta create() {
        return new XMPMeta(com.adobe.internal.xmp.XMPMetaFactory.create());
    }

    public static XMPMeta parseFromString(String packet, ParseOptions options) throws XMPException {
        return new XMPMeta(XMPException.call(() -> com.adobe.internal.xmp.XMPMetaFactory.parseFromString(packet, options)));
    }

    static XMPMeta parseFromBuffer(byte[] packet) throws XMPException {
        return new XMPMeta(XMPException.call(() -> com.adobe.internal.xmp.XMPMetaFactory.parseFromBuffer(packet)));
    }

    public static byte[] serializeToBuffer(XMPMeta meta, SerializeOptions options) throws XMPException {
        return XMPException.call(() -> com.adobe.internal.xmp.XMPMetaFactory.serializeToBuffer(meta.mMeta, options.toCore()));
    }

    public static String serializeToString(XMPMeta meta, SerializeOptions options) throws XMPException {
        return XMPException.call(() -> com.adobe.internal.xmp.XMPMetaFactory.serializeToString(meta.mMeta, options.toCore()));
    }

    public static XMPSchemaRegistry getSchemaRegistry() {
        return new XMPSchemaRegistry();
    }
}
