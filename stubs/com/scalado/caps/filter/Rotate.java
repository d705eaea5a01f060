/*
 * Stand-in for the imaging engine's com.scalado.caps.filter.Rotate: sets the rotation its session
 * renders with.
 */
package com.scalado.caps.filter;

import com.scalado.caps.Rotation;
import com.scalado.caps.Session;

public class Rotate {
    private final Session mSession;

    public Rotate(Session session) {
        mSession = session;
    }

    public void set(Rotation rotation) {
        mSession.setRotation(rotation);
    }
}
