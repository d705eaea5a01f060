/*
 * Inherits all behavior from Wallpaper unchanged, declaring no members.
 */
package com.motorola.motgallery;

public class PickWallpaper extends Wallpaper {

}
