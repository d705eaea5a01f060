/*
 * Everything happens in the static register call: it builds one RemoteMediaProvider, installs a
 * package and a download receiver on the Robolectric application, and may insert a single server
 * row that points at a local folder.
 */
package com.motorola.start;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.motorola.MCDownloadLibrary.MCDownloadReceiver;
import com.motorola.motoconnect.api.SettingsStore;
import com.motorola.providers.media.remote.RemoteMediaProvider;
import com.motorola.providers.media.remote.RemoteMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the remote-media service stand-in on the device, as the device would have it: its
 * provider (the remote media store and the settings store), its package, and its download
 * receiver. With -Dremote.server.folder=DIR one computer ("computer1", online) holds the
 * pictures and videos of DIR.
 */
public final class RemoteHost {
    private RemoteHost() {
    }

    public static void register(Application app) {
        ProviderInfo info = new ProviderInfo();
        info.authority = RemoteMediaStore.AUTHORITY;
        info.packageName = "com.motorola.motoconnect";
        info.name = RemoteMediaProvider.class.getName();
        // create(info) registers the provider with Robolectric under info.authority, the remote
        // media store.
        RemoteMediaProvider provider = Robolectric.buildContentProvider(RemoteMediaProvider.class)
                .create(info).get();
        // The same provider instance also answers the settings store authority, so both stores
        // live in one object.
        ShadowContentResolver.registerProviderInternal(SettingsStore.AUTHORITY, provider);

        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.motorola.motoconnect";
        // Installing the package lets package-manager lookups of that name succeed.
        shadowOf(app.getPackageManager()).installPackage(pkg);

        app.registerReceiver(new MCDownloadReceiver(), new IntentFilter(MCDownloadReceiver.ACTION),
                Context.RECEIVER_EXPORTED);

        String folder = System.getProperty("remote.server.folder");
        // A missing property or a path that is not a directory leaves the server table without
        // rows.
        if (folder != null && new File(folder).isDirectory()) {
            ContentValues computer = new ContentValues();
            computer.put("remote_server_id", "computer1");
            // The server's name is the folder's last path segment; for example, a folder ending in
            // /pics is named pics.
            computer.put("remote_server_name", new File(folder).getName());
            computer.put("folder", new File(folder).getAbsolutePath());
            // A value of 1 marks the server as available (online).
            computer.put("remote_server_available", 1);
            app.getContentResolver().insert(RemoteMediaStore.RemoteServers.CONTENT_URI, computer);
        }
    }
}
