/*
 * Stand-in for the imaging engine's com.scalado.caps.Rotation: clockwise quarter turns.
 */
package com.scalado.caps;

public enum Rotation {
    TO_0, TO_90, TO_180, TO_270
}
