/*
 * Stand-in for the imaging engine's com.scalado.stream.Stream: a source of encoded image data.
 */
package com.scalado.stream;

import java.io.IOException;

public abstract class Stream {
    /** All bytes of the source; read by the decoder factory. */
    public abstract byte[] readAll() throws IOException;
}
