/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.TiffDecoderProvider: takes TIFF
 * data of either byte order ("II*\0" or "MM\0*"); decodes what BitmapFactory can (e.g. DNG).
 */
package com.scalado.caps.codec.decoder;

public class TiffDecoderProvider extends DecoderProvider {
    public TiffDecoderProvider() {
        super('I', 'I', 0x2A, 0x00);
    }

    @Override
    public boolean accepts(byte[] data) {
        return super.accepts(data) || (data.length >= 4 && data[0] == 'M' && data[1] == 'M'
                && data[2] == 0x00 && data[3] == 0x2A);
    }
}
