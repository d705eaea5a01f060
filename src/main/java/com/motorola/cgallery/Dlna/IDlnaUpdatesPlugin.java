/*
 * An empty interface with no methods, usable only as a marker type.
 */
package com.motorola.cgallery.Dlna;

public interface IDlnaUpdatesPlugin {}
