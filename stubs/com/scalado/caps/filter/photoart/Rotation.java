/*
 * Stand-in for the imaging engine's com.scalado.caps.filter.photoart.Rotation: only named as a
 * field type, never given a value.
 */
package com.scalado.caps.filter.photoart;

public enum Rotation {
}
