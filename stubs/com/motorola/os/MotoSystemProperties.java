/*
 * Stand-in for the device's system properties: values come from Java system properties.
 */
package com.motorola.os;

public final class MotoSystemProperties {
    private MotoSystemProperties() {
    }

    public static int getInt(String key, int def) {
        return Integer.getInteger(key, def);
    }
}
