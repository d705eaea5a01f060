/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.WBmpDecoderProvider: takes WBMP (type 0, fixed header 0) data.
 */
package com.scalado.caps.codec.decoder;

public class WBmpDecoderProvider extends DecoderProvider {
    public WBmpDecoderProvider() {
        super(0x00, 0x00);
    }
}
