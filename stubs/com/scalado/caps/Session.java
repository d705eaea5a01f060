/*
 * Stand-in for the imaging engine's com.scalado.caps.Session: one decoded image plus the rotation
 * set by its Rotate filter; screens and encoders render from it.
 */
package com.scalado.caps;

import com.scalado.base.Iterator;
import com.scalado.caps.codec.encoder.ImageEncoder;
import com.scalado.caps.screen.Screen;

public class Session {
    private final Decoder mDecoder;
    private Rotation mRotation = Rotation.TO_0;

    public Session(Decoder decoder) {
        mDecoder = decoder;
    }

    public Decoder getDecoder() {
        return mDecoder;
    }

    public Rotation getRotation() {
        return mRotation;
    }

    public void setRotation(Rotation rotation) {
        mRotation = rotation;
    }

    /** Renders the whole (rotated) image, fitted, into the encoder's image. */
    public Iterator render(ImageEncoder encoder) {
        return new Screen(this, encoder.getImage()).preview();
    }
}
