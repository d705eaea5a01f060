/*
 * Stand-in for the platform's com.motorola.ui3d.Vector3D: a 3-D vector; AXIS_NONE is the zero vector
 * (no alignment axis).
 */
package com.motorola.ui3d;

public final class Vector3D {
    public static final Vector3D AXIS_NONE = new Vector3D(0f, 0f, 0f);

    public final float x;
    public final float y;
    public final float z;

    public Vector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
