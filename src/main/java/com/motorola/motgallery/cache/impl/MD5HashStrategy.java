/*
 * Turns any key into a 32-character lowercase hex name by hashing the UTF-8 bytes of its
 * String.valueOf text with MD5.
 */
package com.motorola.motgallery.cache.impl;

import com.motorola.motgallery.cache.HashStrategy;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes keys to file-name-safe hex MD5 digests of their text.
 */
public class MD5HashStrategy<K> implements HashStrategy<K> {

    public MD5HashStrategy() {
    }

    @Override
    public String hashKey(K key) {
        return hashMD5(String.valueOf(key));
    }

    protected String hashMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xf drops the
                // sign bits a negative byte carries after shifting.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
