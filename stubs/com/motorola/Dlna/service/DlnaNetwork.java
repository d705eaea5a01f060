/*
 * Stands in for the home network the device's DLNA service sees. The devices come from the
 * service's settings (SharedPreferences "dlna_network"): "servers" holds one "Name=/folder" line
 * per media server, whose content is that folder of files on this machine; "renderers" holds one
 * renderer name per line. Also keeps the devices chosen in the device finder.
 */
package com.motorola.Dlna.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class DlnaNetwork {
    public static final String PREFS = "dlna_network";
    public static final int SERVER = 2;
    public static final int RENDERER = 3;

    /** Chosen server to browse, server to upload to, renderer to play on: indexes into the lists. */
    static int sServer = -1;
    static int sUploadServer = -1;
    static int sRenderer = -1;

    private DlnaNetwork() {
    }

    /** One line per device: a server is "name=folder", a renderer just "name". */
    static List<String[]> devices(Context ctx, int type) {
        String key = type == RENDERER ? "renderers" : "servers";
        List<String[]> list = new ArrayList<String[]>();
        for (String line : prefs(ctx).getString(key, "").split("\n")) {
            if (line.trim().length() > 0) {
                String[] d = line.split("=", 2);
                list.add(new String[] { d[0].trim(), udn(d[0].trim()), d.length > 1 ? d[1].trim() : null });
            }
        }
        return list;
    }

    static String[] device(Context ctx, int type, int index) {
        List<String[]> list = devices(ctx, type);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String udn(String name) {
        return "uuid:" + UUID.nameUUIDFromBytes(name.getBytes());
    }

    /** A server's service id is its position + 1; 0 means none. */
    static File serverFolder(Context ctx, int serviceId) {
        String[] d = device(ctx, SERVER, serviceId - 1);
        return d == null || d[2] == null ? null : new File(d[2]);
    }

    /** Object ids are paths relative to the server folder; "0" is the folder itself. */
    static File object(Context ctx, int serviceId, String objId) {
        File root = serverFolder(ctx, serviceId);
        if (root == null || objId == null) return null;
        return "0".equals(objId) ? root : new File(root, objId);
    }

    static String objectId(File root, File f) {
        return root.toURI().relativize(f.toURI()).getPath().replaceAll("/$", "");
    }

    /** Folders and pictures/videos, sorted by name. */
    static List<File> children(File folder) {
        List<File> out = new ArrayList<File>();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) return out;
        Arrays.sort(files);
        for (File f : files) {
            if (!f.isHidden() && (f.isDirectory() || type(f) != 0)) out.add(f);
        }
        return out;
    }

    static String mime(File f) {
        String m = URLConnection.guessContentTypeFromName(f.getName());
        if (m == null && f.getName().toLowerCase().matches(".*\\.(mp4|3gp|mkv|webm)")) m = "video/mp4";
        return m;
    }

    /** DLNA object type: 0 container or other, 1 image, 3 video. */
    static int type(File f) {
        String m = mime(f);
        return m == null ? 0 : m.startsWith("image/") ? 1 : m.startsWith("video/") ? 3 : 0;
    }

    static File fileOf(String url) {
        Uri u = url == null ? null : Uri.parse(url);
        return u != null && "file".equals(u.getScheme()) ? new File(u.getPath()) : null;
    }

    static File externalDir(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    static void copy(InputStream in, File to) throws IOException {
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        } finally {
            out.close();
            in.close();
        }
    }

    static void copy(File from, File to) throws IOException {
        copy(new FileInputStream(from), to);
    }
}
