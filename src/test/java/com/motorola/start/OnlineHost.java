package com.motorola.start;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import com.motorola.blur.friendfeed.shared.FriendFeedStandIn;
import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.DeviceSetupStandIn;
import com.motorola.blur.service.apps.photos.protocol.Cg.Gallery;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.blur.service.blur.WSGenericRequest;
import com.motorola.blur.service.blur.WSGenericResponse;
import com.motorola.blur.service.blur.WebServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Registers the online hosts as the device has them: the device-setup provider listing the photo
 * services with their capability JSON, the friend-feed provider, and the web service's receiver.
 */
public final class OnlineHost {
    static final String FULL_SERVICE = "{\"gallery\":true,\"share\":[\"photo\",\"video\",\"profile\"],"
            + "\"album\":{\"upload\":true,\"delete\":true,\"delete_content\":true,"
            + "\"update\":[\"title\",\"description\",\"location\"],\"fixed\":[\"Profile Pictures\"],"
            + "\"content\":{\"image\":{\"options\":{\"location\":\"geo\"}},\"video\":{\"options\":{\"location\":\"geo\"}}}},"
            + "\"content\":{\"create\":[\"keyword\",\"person\",\"comment\",\"rating\",\"like\"],"
            + "\"delete\":[\"keyword\",\"person\",\"location\"],\"update\":[\"title\",\"caption\"],"
            + "\"read\":[\"like\",\"rating\"],\"friend\":{\"create\":[\"comment\",\"like\"]}},"
            + "\"rating\":{\"label\":\"Favorite\"},\"max_batch_size\":20,\"max_comment_count\":25}";
    static final String VIDEO_SERVICE = "{\"gallery\":true,\"share\":[\"video\"],"
            + "\"album\":{\"upload\":true,\"content\":{\"video\":{\"options\":{\"location\":\"text\"}}}},"
            + "\"content\":{\"create\":[\"comment\",\"rating\"],\"update\":[\"title\",\"caption\"],"
            + "\"read\":[\"rating\"]},\"max_batch_size\":10,\"max_comment_count\":25}";

    private OnlineHost() {
    }

    public static void register(Application app) {
        DeviceSetupStandIn setup = Robolectric.buildContentProvider(DeviceSetupStandIn.class)
                .create(info(DeviceSetup.AUTHORITY)).get();
        setup.addPhotoService("facebook", "Facebook", FULL_SERVICE);
        setup.addPhotoService("picasa", "Picasa", FULL_SERVICE);
        setup.addPhotoService("youtube", "YouTube", VIDEO_SERVICE);
        Robolectric.buildContentProvider(FriendFeedStandIn.class).create(info(ProviderShared.AUTHORITY));
        app.registerReceiver(new WebServiceStandIn(), new IntentFilter(WSGenericRequest.ACTION),
                Context.RECEIVER_EXPORTED);
    }

    /** Puts a media (album, or content with its parent) into the web service as a user would; returns its id. */
    public static String put(Context ctx, Media.Builder media) {
        final String[] id = new String[1];
        BroadcastReceiver answer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WSGenericResponse r = intent.getParcelableExtra("put");
                try {
                    id[0] = Gallery.parseFrom(r.getData()).getPost().getResponse().getMapping(0).getProviderMediaId();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        ctx.registerReceiver(answer, new IntentFilter("put"), Context.RECEIVER_EXPORTED);
        WSGenericRequest request = new WSGenericRequest("gallery/1/call", "put");
        request.setData(Gallery.newBuilder().setPost(Gallery.Post.newBuilder().setRequest(Gallery.Post.Request
                .newBuilder().setAction(Gallery.Post.Request.Action.ADD_MEDIA).addMedia(media))).build().toByteArray());
        ctx.sendBroadcast(new Intent(request.getAction()).putExtra(WSGenericRequest.KEY_REQUEST, "r")
                .putExtra(WSGenericRequest.KEY_RESPONSE, "put").putExtra("r", request));
        ShadowLooper.idleMainLooper();
        ctx.unregisterReceiver(answer);
        return id[0];
    }

    private static ProviderInfo info(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return info;
    }
}
