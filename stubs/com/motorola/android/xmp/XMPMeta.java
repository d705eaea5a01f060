/*
 * Stand-in for the XMP toolkit wrapper's metadata object: an adapter over xmpcore's XMPMeta
 * (com.adobe.xmp:xmpcore), exposing the calls the app makes.
 */
package com.motorola.android.xmp;

import com.motorola.android.xmp.options.PropertyOptions;
import com.motorola.android.xmp.properties.XMPProperty;

public final class XMPMeta {
    final com.adobe.internal.xmp.XMPMeta mMeta;

    XMPMeta(com.adobe.internal.xmp.XMPMeta meta) {
        mMeta = meta;
    }

    private static XMPProperty prop(com.adobe.internal.xmp.properties.XMPProperty p) {
        return p == null ? null : p::getValue;
    }

    public XMPProperty getProperty(String ns, String name) throws XMPException {
        return prop(XMPException.call(() -> mMeta.getProperty(ns, name)));
    }

    public XMPProperty getArrayItem(String ns, String name, int index) throws XMPException {
        return prop(XMPException.call(() -> mMeta.getArrayItem(ns, name, index)));
    }

    public XMPProperty getLocalizedText(String ns, String name, String genericLang, String specificLang)
            throws XMPException {
        return prop(XMPException.call(() -> mMeta.getLocalizedText(ns, name, genericLang, specificLang)));
    }

    public String getPropertyString(String ns, String name) throws XMPException {
        return XMPException.call(() -> mMeta.getPropertyString(ns, name));
    }

    public Integer getPropertyInteger(String ns, String name) throws XMPException {
        return XMPException.call(() -> mMeta.getPropertyInteger(ns, name));
    }

    public int countArrayItems(String ns, String name) throws XMPException {
        return XMPException.call(() -> mMeta.countArrayItems(ns, name));
    }

    public void setProperty(String ns, String name, Object value) throws XMPException {
        XMPException.call(() -> {
            mMeta.setProperty(ns, name, value);
            return null;
        });
    }

    public void setLocalizedText(String ns, String name, String genericLang, String specificLang, String value)
            throws XMPException {
        XMPException.call(() -> {
            mMeta.setLocalizedText(ns, name, genericLang, specificLang, value);
            return null;
        });
    }

    public void appendArrayItem(String ns, String name, PropertyOptions arrayOptions, String value,
            PropertyOptions itemOptions) throws XMPException {
        XMPException.call(() -> {
            mMeta.appendArrayItem(ns, name, arrayOptions.mOptions, value, itemOptions.mOptions);
            return null;
        });
    }

    public void deleteProperty(String ns, String name) {
        mMeta.deleteProperty(ns, name);
    }

    public void deleteArrayItem(String ns, String name, int index) {
        mMeta.deleteArrayItem(ns, name, index);
    }

    public boolean doesPropertyExist(String ns, String name) {
        return mMeta.doesPropertyExist(ns, name);
    }

    public boolean doesStructFieldExist(String ns, String structName, String fieldNs, String fieldName) {
        return mMeta.doesStructFieldExist(ns, structName, fieldNs, fieldName);
    }
}
