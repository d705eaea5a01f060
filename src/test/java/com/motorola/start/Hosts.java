package com.motorola.start;

import android.app.Application;

import java.io.File;
import java.io.IOException;

/** Registers the host stand-ins of stubs/ with Robolectric, as the device would have them. */
public final class Hosts {
    private Hosts() {
    }

    /** pictures (or null) go where the device keeps them (MediaHost.onDevice), then into the media stand-in. */
    public static void register(Application app, File pictures) throws IOException {
        MediaHost.register(app, pictures == null ? null : MediaHost.onDevice(pictures));
        RemoteHost.register(app);
        OnlineHost.register(app);
        DlnaHost.register(app);
        ServiceHost.register(app);
    }
}
