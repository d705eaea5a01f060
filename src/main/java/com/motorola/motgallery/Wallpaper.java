package com.motorola.motgallery;

/**
 * The wallpaper picker of this package is the one of cgallery.activities: pick, crop, set.
 */
public class Wallpaper extends com.motorola.cgallery.activities.Wallpaper {
}
