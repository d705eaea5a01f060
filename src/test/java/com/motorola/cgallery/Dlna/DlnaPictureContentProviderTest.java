/*
 * Exercises the DLNA picture provider through a ContentResolver over its three table URIs. It
 * makes one insert into each table, a projection read of absent columns, a delete of one table's
 * rows, and an insert on a row URI that must be refused.
 */
package com.motorola.cgallery.Dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DlnaPictureContentProviderTest {

    /** Each table keeps its own rows: an insert answers with that table's row, a delete clears only it. */
    @Test
    public void keepsEachTableApart() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Uri[] tables = { DlnaUtil.CONTENT_URI, DlnaUtil.LOCAL_CONTENT_URI, DlnaUtil.VIDEO_CONTENT_URI };
        for (Uri table : tables) {
            ContentValues v = new ContentValues();
            v.put("obj_title", table.getLastPathSegment());
            Uri row = cr.insert(table, v);
            // Removing a trailing /digits leaves the table URI, so each insert answered with a row
            // of the table it was given; a URI ending localcontent/1 becomes one ending
            // localcontent.
            assertEquals(table.toString(), row.toString().replaceAll("/\\d+$", ""));
        }

        // Absent columns read as empty or 0, never null.
        Cursor c = cr.query(DlnaUtil.LOCAL_CONTENT_URI, new String[] { "obj_title", "obj_url", "obj_type" },
                null, null, null);
        c.moveToFirst();
        // The title "localcontent" (the last path segment set on insert), an empty obj_url and
        // obj_type 0 join to "localcontent 0".
        assertEquals("localcontent 0", c.getString(0) + c.getString(1) + " " + c.getInt(2));
        c.close();

        assertEquals(1, cr.delete(DlnaUtil.LOCAL_CONTENT_URI, null, null));
        // delete returned 1, and the middle entry is now empty while the other two tables keep
        // their titles.
        assertEquals("[remotecontent, , videocontent]", titles(cr, tables));
        try {
            cr.insert(Uri.withAppendedPath(DlnaUtil.CONTENT_URI, "1"), new ContentValues());
            fail("a row URI is no table");
        } catch (IllegalArgumentException expected) {
        }
    }

    private static String titles(ContentResolver cr, Uri[] tables) {
        StringBuilder s = new StringBuilder();
        for (Uri table : tables) {
            Cursor c = cr.query(table, new String[] { "obj_title" }, null, null, null);
            // An empty table adds an empty title, which is why the cleared local table shows as ",
            // ," between its neighbours.
            s.append(s.length() > 0 ? ", " : "").append(c.moveToFirst() ? c.getString(0) : "");
            c.close();
        }
        return "[" + s + "]";
    }
}
