/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.GifDecoderProvider: takes GIF
 * data and makes a GifDecoder, which can step through animation frames.
 */
package com.scalado.caps.codec.decoder;

import com.scalado.caps.Decoder;

import java.io.IOException;

public class GifDecoderProvider extends DecoderProvider {
    public GifDecoderProvider() {
        super('G', 'I', 'F');
    }

    @Override
    public Decoder create(byte[] data) throws IOException {
        return new GifDecoder(data);
    }
}
