/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.BmpDecoderProvider: takes BMP data.
 */
package com.scalado.caps.codec.decoder;

public class BmpDecoderProvider extends DecoderProvider {
    public BmpDecoderProvider() {
        super('B', 'M');
    }
}
