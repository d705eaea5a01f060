/*
 * Stand-in for the friend-feed provider (authority ProviderShared.AUTHORITY): holds feed items,
 * their media, the media's comments and related links in memory.
 */
package com.motorola.blur.friendfeed.shared;

import android.database.Cursor;
import android.net.Uri;

import com.motorola.blur.provider.TableProviderStandIn;

import java.util.List;

public class FriendFeedStandIn extends TableProviderStandIn {

    @Override
    protected String[] schema() {
        return new String[] {
            "CREATE TABLE feed_items (_id INTEGER PRIMARY KEY, provider INTEGER, pub_date INTEGER, media_id INTEGER,"
                    + " owner INTEGER DEFAULT 0, group_id INTEGER, num_media_items INTEGER DEFAULT 0,"
                    + " blocked INTEGER DEFAULT 0, read_state INTEGER DEFAULT 0, title TEXT, friend_id TEXT,"
                    + " label TEXT, content TEXT, num_comments INTEGER DEFAULT 0, provider_params TEXT,"
                    + " new_changes INTEGER DEFAULT 0)",
            "CREATE TABLE media (_id INTEGER PRIMARY KEY, feed_item_id INTEGER, caption TEXT, title TEXT,"
                    + " mime_type TEXT, media_uri TEXT, thumb_uri TEXT, media_prov_params TEXT, full_dl_time INTEGER,"
                    + " app_params TEXT, ext_id TEXT, ext_person_id TEXT, media_type INTEGER)",
            "CREATE TABLE comments (_id INTEGER PRIMARY KEY, media_id INTEGER, name TEXT, friend_id TEXT,"
                    + " content TEXT, timestamp INTEGER, pic_url TEXT, ext_comment_id TEXT)",
            "CREATE TABLE related (_id INTEGER PRIMARY KEY, media_id INTEGER, type INTEGER, key TEXT, value TEXT)"
        };
    }

    @Override
    protected String table(Uri uri) {
        String t = super.table(uri);
        return t.startsWith("items") ? "feed_items" : t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 3 && "media".equals(s.get(0)) && "comments".equals(s.get(2))) {
            return mDb.query("comments", projection, "media_id=" + Long.parseLong(s.get(1)), null, null, null, sort);
        }
        return super.query(uri, projection, selection, args, sort);
    }
}
