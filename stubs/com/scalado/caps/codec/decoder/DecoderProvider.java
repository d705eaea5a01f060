/*
 * Stand-in for the imaging engine's decoder provider base: a provider takes the image data whose
 * first bytes match its format's signature and makes a Decoder for it.
 */
package com.scalado.caps.codec.decoder;

import com.scalado.caps.Decoder;

import java.io.IOException;

public abstract class DecoderProvider {
    private final int[] mMagic;

    protected DecoderProvider(int... magic) {
        mMagic = magic;
    }

    public boolean accepts(byte[] data) {
        if (data.length < mMagic.length) {
            return false;
        }
        for (int i = 0; i < mMagic.length; i++) {
            if ((data[i] & 0xff) != mMagic[i]) {
                return false;
            }
        }
        return true;
    }

    public Decoder create(byte[] data) throws IOException {
        return new Decoder(data);
    }
}
