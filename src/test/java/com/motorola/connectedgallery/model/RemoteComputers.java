package com.motorola.connectedgallery.model;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.providers.media.remote.RemoteMediaStore;
import com.motorola.start.MediaHost;
import com.motorola.start.RemoteHost;
import com.motorola.start.ServiceHost;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The user's computer in the remote-media stand-in, holding a folder of generated JPEGs. */
public final class RemoteComputers {
    public static final String ID = "computer1";

    private RemoteComputers() {
    }

    /**
     * Registers the hosts as the start does, writes one JPEG per time into folder, adds the folder
     * as an online computer and checks it in the explorer's computer list.
     */
    public static void add(Application app, File folder, long... takenTimes) throws IOException {
        MediaHost.register(app, null);
        RemoteHost.register(app);
        ServiceHost.register(app);
        pictures(folder, takenTimes);
        ContentValues computer = new ContentValues();
        computer.put("remote_server_id", ID);
        computer.put("remote_server_name", "Desk");
        computer.put("folder", folder.getAbsolutePath());
        app.getContentResolver().insert(RemoteMediaStore.RemoteServers.CONTENT_URI, computer);
        app.getSharedPreferences(MotoConnectUtils.MC_COMP_LIST_PREFERENCE_STRING, Context.MODE_PRIVATE)
                .edit().putString(MotoConnectUtils.CHECKED_COMPUTER_LIST, ID).commit();
    }

    /** Writes one JPEG per time into folder: pic0.jpg, pic1.jpg, ... taken at those times. */
    public static void pictures(File folder, long... takenTimes) throws IOException {
        for (int i = 0; i < takenTimes.length; i++) {
            File f = new File(folder, "pic" + i + ".jpg");
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", f);
            f.setLastModified(takenTimes[i]);
        }
    }

    public static void setOnline(Context context, boolean online) {
        ContentValues v = new ContentValues();
        v.put("remote_server_available", online ? 1 : 0);
        context.getContentResolver().update(RemoteMediaStore.RemoteServers.CONTENT_URI, v,
                "remote_server_id = ?", new String[] {ID});
    }
}
