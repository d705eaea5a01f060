/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.decoder.DecoderFactory: picks the first
 * registered provider that takes the stream's data; stepping the returned iterator makes the
 * Decoder (its getObject()).
 */
package com.scalado.caps.codec.decoder;

import com.scalado.base.Iterator;
import com.scalado.stream.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DecoderFactory {
    private final List<DecoderProvider> mProviders = new ArrayList<DecoderProvider>();

    public synchronized void registerProvider(DecoderProvider provider) {
        mProviders.add(provider);
    }

    /** @return null when no registered provider takes the data */
    public synchronized Iterator createDecoder(Stream stream) throws IOException {
        final byte[] data = stream.readAll();
        for (final DecoderProvider provider : mProviders) {
            if (provider.accepts(data)) {
                return new Iterator(new Iterator.Job() {
                    public Object run() throws IOException {
                        return provider.create(data);
                    }
                });
            }
        }
        return null;
    }
}
