package com.motorola.motgallery;

import android.net.Uri;

import com.motorola.cgallery.ImageManager;

/**
 * Lets callers fetch the image being shown, either as an ImageManager image or as its Uri.
 */
public interface SelectedImageGetter {

    /**
     * Get current image.
     */
    public ImageManager.IImage getCurrentImage();

    /**
     * Get the uri of the current image.
     */
    public Uri getCurrentImageUri();
}
