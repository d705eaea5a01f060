/*
 * Shows a read-only summary of one local album (title, caption, thumbnail and item count) and can
 * hand off to the album editor. onCreate reads the album id and the mime and sort settings from
 * the intent. Each onStart rebuilds an AlbumInfo through AlbumCursorHelper, formats its count
 * text, and only then inflates the layout. The editor is offered in the menu only when the caller
 * marked the album editable, and Back returns the title to the caller.
 */
package com.motorola.cgallery.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.motorola.android.provider.MediaStoreMotExtensions;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.AlbumCursorHelper;
import com.motorola.cgallery.CursorHelper;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.motgallery.R;

public class ShowLocalAlbumInfo extends Activity {
    /**
     * Intent extra keys; the album id itself travels under the literal key "albumId".
     */
    public static final String EXTRA_MIME_TYPE = "mimeType";
    public static final String EXTRA_SORT_CRITERIA = "sortCriteria";
    public static final String EXTRA_SORT_ORDER = "sortOrder";
    public static final String EXTRA_EDITABLE = "editable";
    public static final String EXTRA_POSITION = "position";

    private static final String TAG = BGUtils.getCGTag("ShwLoclAlbInf");

    private int mimeType;
    private int sortCriteria;
    private int sortOrder;
    private String albumId;
    private boolean editable;

    /**
     * Cursor row of the album, found by getAlbumInfo from albumId.
     */
    private int position;
    private AlbumInfo albumInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing extras default to -1, or false for editable, and are passed unchanged to the
        // cursor helper.
        mimeType = intent.getIntExtra(EXTRA_MIME_TYPE, -1);
        sortCriteria = intent.getIntExtra(EXTRA_SORT_CRITERIA, -1);
        sortOrder = intent.getIntExtra(EXTRA_SORT_ORDER, -1);
        albumId = intent.getStringExtra("albumId");
        editable = intent.getBooleanExtra(EXTRA_EDITABLE, false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on every start, so each start reads current data. A failure shows a toast and
        // keeps any AlbumInfo from an earlier start; if there was none, the layout is never set.
        try {
            albumInfo = getAlbumInfo();
            formatTextInfo(albumInfo);
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, R.string.no_information_available_album, Toast.LENGTH_SHORT);
            toast.show();
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.e(TAG, new Object[]{ "Error getting video info", e });
            }
        }

        if (albumInfo != null) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, new Object[]{"albumInfo: ", albumInfo});
            }
            initViews();
        }
    }

    /**
     * Builds a cursor with the caller's mime type and sort settings, finds the album's row by id,
     * and reads title and caption there. The stack-group call takes that row plus fixed arguments,
     * and its bitmap and count become the thumbnail and the item total.
     */
    private AlbumInfo getAlbumInfo() throws Exception {
        AlbumInfo albumInfo = new AlbumInfo();

        AlbumCursorHelper ach = new AlbumCursorHelper(this);
        ach.createCursor(mimeType, sortCriteria, sortOrder);
        albumInfo.id = albumId;
        position = ach.getAlbumPositionForId(albumId);
        albumInfo.title = ach.getData(position);
        albumInfo.caption = ach.getAlbumCaption(position);

        CursorHelper.StackGroupInfo sgi = ach.getStackGroupInfo(position, 1, 300, 300);
        albumInfo.thumbnail = sgi.mBitmap;
        albumInfo.numItems = sgi.count;

        return albumInfo;
    }

    private void formatTextInfo(AlbumInfo albumInfo) {
        StringBuilder temp = new StringBuilder();

        // For example, 12 items gives "Items: 12".
        temp.append("Items: ");
        temp.append(albumInfo.numItems);

        albumInfo.itemsText = temp.toString();
    }

    private void initViews() {
        // The layout is set here rather than in onCreate, so nothing is shown until album info
        // exists.
        setContentView(R.layout.show_album_info);
        TextView textView = (TextView) findViewById(R.id.title);
        if(albumInfo.title != null) {
            textView.setText(albumInfo.title);
        } else {
            textView.setText("Untitled");
        }

        textView = (TextView) findViewById(R.id.caption);
        textView.setText(albumInfo.caption);

        ImageView thumbnail = (ImageView) findViewById(R.id.thumbnail);
        if (albumInfo.thumbnail != null) {
            thumbnail.setImageBitmap(albumInfo.thumbnail);
        }

        textView = (TextView) findViewById(R.id.location);
        // The layout's location and sharing rows get no album data and are hidden.
        textView.setVisibility(View.GONE);

        textView = (TextView) findViewById(R.id.shared_to);
        textView.setVisibility(View.GONE);

        textView = (TextView) findViewById(R.id.items);
        textView.setText(albumInfo.itemsText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.show_picture_info, menu);

        MenuItem editInfo = menu.findItem(R.id.edit_info);
        // The edit entry stays hidden unless the caller passed editable as true.
        editInfo.setVisible(editable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.edit_info:
                launchEditLocalAlbumInfo();
                handled = true;
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void launchEditLocalAlbumInfo() {
        // Uses an explicit component with ACTION_EDIT on the albums content URI. This activity
        // then finishes, so Back from the editor goes past this summary.
        Intent intent = new Intent(Intent.ACTION_EDIT, MediaStoreMotExtensions.MediaExtensionAlbums.CONTENT_EXTERNAL_URI, this, EditLocalAlbumInfo.class);
        intent.putExtra("albumId", albumId);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns result code 20 with the album title, or a null title if no info loaded; the
        // key still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("title", albumInfo != null ? albumInfo.title : null);
            setResult(20, returnIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holder filled by getAlbumInfo and formatTextInfo; toString feeds the debug log and leaves
     * out itemsText.
     */
    private static class AlbumInfo {
        public String id;
        public String title;
        public String caption;
        public int numItems;
        public Bitmap thumbnail;
        public String itemsText;

        @Override
        public String toString() {
            return "{id=" + id + " title=" + title + " caption=" + caption + " thumbnail=" + thumbnail + " numItems=" + numItems + "}";
        }
    }
}
