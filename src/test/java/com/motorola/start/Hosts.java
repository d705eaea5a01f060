package com.motorola.start;

import android.app.Application;

import java.io.File;

/** Registers the host stand-ins of stubs/ with Robolectric, as the device would have them. */
public final class Hosts {
    private Hosts() {
    }

    public static void register(Application app, File pictures) {
        MediaHost.register(app, pictures);
        RemoteHost.register(app);
        OnlineHost.register(app);
        DlnaHost.register(app);
    }
}
