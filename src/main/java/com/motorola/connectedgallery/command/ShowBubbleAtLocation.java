/*
 * Shows a popup balloon over the map marker at a given overlay index, replacing any balloon
 * already on the map. execute reads the marker's location entity, fills the balloon thumbnail from
 * the bitmap cache or with a placeholder, attaches a click handler, adds the balloon to the
 * MapView and animates the map to the marker. Clicking an image item opens MediaViewerActivity on
 * that location's query at the item's row. Clicking any other item opens the video's remote
 * content URI with ACTION_VIEW. The activity must be a RemoteMediaMapView, because it is used as
 * the bitmap requester.
 */
package com.motorola.connectedgallery.command;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.LRUBitmapCache;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.connectedgallery.model.LocationEntity;
import com.motorola.connectedgallery.model.MediaCursorFactory;
import com.motorola.connectedgallery.model.RemoteMapviewOverlayItem;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;
import com.motorola.connectedgallery.userinterface.RemoteMediaMapView;
import com.motorola.connectedgallery.userinterface.statemachine.StateSwitcherInterface;
import com.motorola.connectedgallery.utilities.MapOverlayInterface;
import com.motorola.connectedgallery.utilities.MotoConnectUtils;
import com.motorola.motgallery.R;
import com.motorola.providers.media.remote.RemoteMediaStore;

import java.lang.ref.WeakReference;

public class ShowBubbleAtLocation extends AbstractSynchronousCommand {

    private static final String TAG = "cg.ShBblCmd";

    private final int index;

    private final MapOverlayInterface mMapOverlayInterface;

    /**
     * The requester and the cache are held weakly, so this command does not keep them reachable.
     */
    protected WeakReference<BitmapRequester> mBitmapRequester;

    private WeakReference<LRUBitmapCache> mBitmapCache;

    private MapView mMapView = null;

    public ShowBubbleAtLocation(final int position, final MapOverlayInterface overLayInterface) {
        index = position;
        mMapOverlayInterface = overLayInterface;
    }

    @Override
    public Result execute(Activity activity) {
        // The cast requires the activity to be a RemoteMediaMapView; any other activity raises
        // ClassCastException here.
        mBitmapRequester = new WeakReference<BitmapRequester>((RemoteMediaMapView) activity);
        mBitmapCache = new WeakReference<LRUBitmapCache>(BGUtils.getBitmapCache(activity.getApplicationContext()));
        mMapView = (MapView) activity.findViewById(R.id.remoteMediaMapview);
        // Retrieve the OverlayItem for the selected Marker
        final OverlayItem item = mMapOverlayInterface.getOverlay().getItem(index);

        // If a baloon view already exists, remove it from the MapView first.
        final RelativeLayout oldBalloon = (RelativeLayout)activity.findViewById(R.id.mapBaloonRel);
        // Only one balloon is shown at a time. An existing balloon, found by its id, is hidden and
        // removed before the new one is added.
        if (oldBalloon != null) {
            oldBalloon.setVisibility(View.GONE);
            mMapView.removeView(oldBalloon);
        } else {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.d(TAG, "Layout not found");
            }
        }

        // Fill in the MapView's LayoutParams with properties from the provided OverlayItem
        final MapView.LayoutParams lp = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
            MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, -mMapOverlayInterface.getMarkerHeight(),
            Gravity.CENTER | Gravity.BOTTOM);
        final LayoutInflater mInflater = (LayoutInflater)activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The balloon is inflated without a parent, so it gets its layout only when it is added to
        // the MapView with lp below.
        RelativeLayout balloon = (RelativeLayout)mInflater.inflate(R.layout.map_baloon, null);
        ImageView imageView = (ImageView)balloon.findViewById(R.id.mapLocationImage);

        final LocationEntity mEntity = ((RemoteMapviewOverlayItem)item).mLocationEntity;

        final String mimeType = mEntity.getMimeType();

        // The thumbnail is requested as VIDEO when the entity's MIME type starts with "video". A
        // null MIME type, or any other type, is requested as IMAGE.
        BitmapRequest.MediaType mediaType = BitmapRequest.MediaType.IMAGE;

        if (mimeType != null && mimeType.startsWith("video")) {
            mediaType = BitmapRequest.MediaType.VIDEO;
        }

        Bitmap bit = null;
        BitmapRequest request = null;

        final Long mediaId = mEntity.getPrimaryKey();
        // Without a primary key no request is built, and the placeholder image is shown.
        if (mediaId != null) {
            // The request carries the overlay index, asks for a LOW_RES REMOTE bitmap for
            // imageView, and names the activity as the requester.
            request = SimpleBitmapRequest.obtainForRemoteMedia(index,
                mEntity.getUri(), mEntity.getDataPath(), -1, 1, mEntity.getDataPath(),
                null, null, mediaId.toString(), mBitmapRequester.get(),
                BitmapRequest.Resolution.LOW_RES, BitmapRequest.Type.REMOTE, false, true, 0,
                mEntity.getRemoteServerId(), mEntity.getRemoteFileId(), imageView, mediaType);

            LRUBitmapCache bc = mBitmapCache.get();
            if (request != null) {
                bit = bc.getBitmap(request);
            }
        }

        // When the cache has no bitmap, the placeholder is shown and the view is tagged with the
        // index. When the cache has the bitmap, it is shown and the tag is cleared to null, so the
        // tag tells the two cases apart.
        if (request == null || bit == null) {
            imageView.setImageBitmap(mBitmapCache.get().getDefaultBitmapFromResource(
                activity.getResources(), R.drawable.empty_photo));

            imageView.setTag(index);
        } else {
            imageView.setImageBitmap(bit);
            imageView.setTag(null);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The image-or-video choice uses the overlay item's own MIME type, not the
                // entity's MIME type that chose the thumbnail kind.
                boolean isImage = ((RemoteMapviewOverlayItem)item).getMimetype().startsWith("image");

                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.d(TAG, "launch full view isImg=", isImage);
                }

                if (isImage) {

                    final Intent intent = new Intent(mMapView.getContext(),
                        MediaViewerActivity.class);
                    // The position is computed at click time, so it reflects the location query as
                    // it stands when the balloon is tapped.
                    intent.putExtra("POSITION", positionOf(activity, (RemoteMapviewOverlayItem) item));
                    intent.putExtra("SHOW_OFFLINE", MotoConnectUtils.getServerHideOffline(activity));
                    intent.putExtra("INVOCATION_TYPE",
                        StateSwitcherInterface.UIStateType.REMOTE_MEDIA_VIEWER.ordinal());
                    // QUERY_LOCATION with the location as QUERY_ID, matching the location timeline
                    // path used for slideshows.
                    intent.putExtra("QUERY_TYPE", MediaViewerActivity.QUERY_LOCATION);
                    intent.putExtra("QUERY_ID", ((RemoteMapviewOverlayItem)item).getLocation());
                    intent.putExtra("PUSH_PRESENT_TO_STACK", true);
                    activity.startActivity(intent);
                } else {
                    // Non-image items open a remote video content URI built from the item id; for
                    // example, id 17 gives REMOTE_CONTENT_URI/17.
                    final Uri vidUri = ContentUris.withAppendedId(
                        RemoteMediaStore.Video.Media.REMOTE_CONTENT_URI, 
                        ((RemoteMapviewOverlayItem)item).getId());
                    final Intent mIntent = new Intent(Intent.ACTION_VIEW, vidUri);
                    activity.startActivity(mIntent);
                }
            }
        });
        balloon.setVisibility(View.VISIBLE);

        // If no map view was found, the balloon is built but not shown, and only a log line
        // records it.
        if (mMapView != null) {
            mMapView.addView(balloon, lp);
            mMapView.getController().animateTo(item.getPoint());
        } else {
            Logger.d(TAG, "remoteMapview is NULL !!!!!");
        }

        // The command's result is whatever the base synchronous command's execute returns.
        return super.execute(activity);
    }

    private void updateThumbnail(final Bitmap thuBitmap) {
    }

    /** The item's row in the location cursor the viewer builds from QUERY_ID and SHOW_OFFLINE. */
    private static int positionOf(Context context, RemoteMapviewOverlayItem item) {
        // Runs the same location query as the viewer and scans it row by row, comparing each _id
        // with the item id. For example, if the item is in the third row, position 2 is returned.
        // If the item is not found, 0 is returned, so the viewer starts at the first row.
        Cursor c = MediaCursorFactory.createRemoteMediaForLocationCursor(context, item.getLocation(),
                MotoConnectUtils.getServerList(context), MotoConnectUtils.getServerHideOffline(context));
        try {
            while (c.moveToNext()) {
                if (c.getLong(c.getColumnIndex("_id")) == item.getId()) {
                    return c.getPosition();
                }
            }
            return 0;
        } finally {
            // Closing in finally releases the cursor on both the early return and the not-found
            // path.
            c.close();
        }
    }
}
