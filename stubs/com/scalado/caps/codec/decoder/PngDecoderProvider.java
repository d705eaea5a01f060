/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.PngDecoderProvider: takes PNG data.
 */
package com.scalado.caps.codec.decoder;

public class PngDecoderProvider extends DecoderProvider {
    public PngDecoderProvider() {
        super(0x89, 'P', 'N', 'G');
    }
}
