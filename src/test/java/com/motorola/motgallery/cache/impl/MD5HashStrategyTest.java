/*
 * Checks that MD5HashStrategy maps a key to the lowercase hex MD5 of its text, so a String and a
 * StringBuilder with the same characters get the same hash.
 */
package com.motorola.motgallery.cache.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5HashStrategyTest {

    @Test
    public void hashesKeysToTheHexMd5OfTheirText() {
        MD5HashStrategy<Object> hash = new MD5HashStrategy<Object>();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hash.hashKey("abc"));
        assertEquals(hash.hashKey("abc"), hash.hashKey(new StringBuilder("abc")));
    }
}
