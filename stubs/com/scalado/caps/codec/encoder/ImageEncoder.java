/*
 * Stand-in for the imaging engine's com.scalado.caps.codec.encoder.ImageEncoder: a raw encoder
 * whose output is the pixels of the given Image (see Session.render).
 */
package com.scalado.caps.codec.encoder;

import com.scalado.base.Image;

public class ImageEncoder {
    private final Image mImage;

    public ImageEncoder(Image image) {
        mImage = image;
    }

    public Image getImage() {
        return mImage;
    }
}
