/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.JpegDecoderProvider: takes JPEG data.
 */
package com.scalado.caps.codec.decoder;

public class JpegDecoderProvider extends DecoderProvider {
    public JpegDecoderProvider() {
        super(0xFF, 0xD8);
    }
}
