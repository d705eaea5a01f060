/*
 * Stand-in for the remote-media service client's combined folder tree of the user's computers
 * (needs a bound connection). The super root (file id 0, no server) holds each computer's top
 * folder; a folder node has file id -(folder row id), a leaf the media row's remote_file_id.
 * Read from RemoteMediaProvider's folders and media rows. A folder of an offline computer cannot
 * be listed: the list is empty and the observer is told the listing was cancelled; otherwise
 * the observer is told the listing is complete.
 */
package com.motorola.motoconnect.api;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.motorola.providers.media.remote.RemoteMediaProvider;
import com.motorola.providers.media.remote.RemoteMediaStore;
import com.zecter.api.parcelable.ZumoCombinedAggregate;
import com.zecter.api.parcelable.ZumoMedia;

import java.util.ArrayList;
import java.util.List;

public class CombinedAggregates {
    private static final String[] FOLDER = {"_id", "remote_server_id", "name", "parent"};
    private static final String[] LEAF = {"_id", "remote_server_id", "title", "mime_type",
            "remote_file_id", "album"};

    public ZumoCombinedAggregate getCombinedAggregateSuperRoot() throws MCException {
        MCServiceConnection.boundContext();
        return new ZumoCombinedAggregate(0, null, "", 0, null);
    }

    public List<MCServiceConnection.ServerEntry> getLocalServerInfo(String account) throws MCException {
        List<MCServiceConnection.ServerEntry> list = new ArrayList<MCServiceConnection.ServerEntry>();
        Cursor c = resolver().query(RemoteMediaStore.RemoteServers.CONTENT_URI, new String[] {
                "remote_server_id", "remote_server_name", "remote_server_available"}, null, null, null);
        while (c.moveToNext()) {
            MCServiceConnection.ServerEntry entry = new MCServiceConnection.ServerEntry();
            entry.mServerId = c.getString(0);
            entry.mServerName = c.getString(1);
            entry.mServerStatus = c.getInt(2) > 0;
            list.add(entry);
        }
        c.close();
        return list;
    }

    public List<ZumoCombinedAggregate> getCombinedAggregateNodes(final ZumoCombinedAggregate node,
            final CombinedAggregateUpdateObserver observer) throws MCException {
        List<ZumoCombinedAggregate> list = new ArrayList<ZumoCombinedAggregate>();
        if (node.isLeaf()) {
            return list;
        }
        final boolean online = node.getServerId() == null || isOnline(node.getServerId());
        if (node.getServerId() == null) {
            folders(list, "parent IS NULL", null);
        } else if (online) {
            String folderId = String.valueOf(-node.getFileId());
            folders(list, "parent = ?", folderId);
            Cursor c = resolver().query(RemoteMediaStore.VisualMedia.REMOTE_CONTENT_URI, LEAF,
                    "album = ?", new String[] {folderId}, "title");
            while (c.moveToNext()) {
                list.add(leaf(c));
            }
            c.close();
        }
        if (observer != null) {
            // The listing is reported complete once the caller's own posts have run.
            final Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                public void run() {
                    main.post(new Runnable() {
                        public void run() {
                            if (online) {
                                observer.onUpdate(node);
                            } else {
                                observer.onCancelled();
                            }
                        }
                    });
                }
            });
        }
        return list;
    }

    public ZumoCombinedAggregate getCombinedAggregateNodeParent(ZumoCombinedAggregate node) throws MCException {
        if (node.getServerId() == null) {
            return null;
        }
        long folderId = -node.getFileId();
        if (node.isLeaf()) {
            Cursor c = resolver().query(RemoteMediaStore.VisualMedia.REMOTE_CONTENT_URI,
                    new String[] {"album"}, "_id = ?", new String[] {String.valueOf(node.getMediaId())}, null);
            folderId = c.moveToFirst() ? c.getLong(0) : 0;
            c.close();
            List<ZumoCombinedAggregate> list = new ArrayList<ZumoCombinedAggregate>();
            folders(list, "_id = ?", String.valueOf(folderId));
            return list.isEmpty() ? null : list.get(0);
        }
        Cursor c = resolver().query(RemoteMediaProvider.FOLDERS_URI, FOLDER, "_id = ?",
                new String[] {String.valueOf(folderId)}, null);
        Long parent = c.moveToFirst() && !c.isNull(3) ? c.getLong(3) : null;
        c.close();
        if (parent == null) {
            return getCombinedAggregateSuperRoot();
        }
        List<ZumoCombinedAggregate> list = new ArrayList<ZumoCombinedAggregate>();
        folders(list, "_id = ?", String.valueOf(parent));
        return list.isEmpty() ? null : list.get(0);
    }

    public ZumoMedia lookupNodeInfo(ZumoCombinedAggregate node) throws MCException {
        MCServiceConnection.boundContext();
        return new ZumoMedia(node.getServerId(), node.getFileId(), node.getFileName(),
                node.isVideo() ? "video/*" : node.isPhoto() ? "image/*" : null);
    }

    private void folders(List<ZumoCombinedAggregate> list, String where, String arg) throws MCException {
        Cursor c = resolver().query(RemoteMediaProvider.FOLDERS_URI, FOLDER, where,
                arg == null ? null : new String[] {arg}, "name");
        while (c.moveToNext()) {
            list.add(new ZumoCombinedAggregate((int) -c.getLong(0), c.getString(1), c.getString(2), 0, null));
        }
        c.close();
    }

    private static ZumoCombinedAggregate leaf(Cursor c) {
        return new ZumoCombinedAggregate(Integer.parseInt(c.getString(4)), c.getString(1),
                c.getString(2), c.getLong(0), c.getString(3));
    }

    private boolean isOnline(String serverId) throws MCException {
        Cursor c = resolver().query(RemoteMediaStore.RemoteServers.CONTENT_URI,
                new String[] {"remote_server_available"}, "remote_server_id = ?", new String[] {serverId}, null);
        boolean online = c.moveToFirst() && c.getInt(0) > 0;
        c.close();
        return online;
    }

    private static ContentResolver resolver() throws MCException {
        return MCServiceConnection.boundContext().getContentResolver();
    }
}
