/*
 * Sets up the online side of the device for tests. register creates the device-setup provider with
 * three photo services and their capability JSON, creates the friend-feed provider, and registers
 * the web-service receiver. post builds an ADD_MEDIA gallery request and broadcasts it with its
 * own response action, then polls through waitFor until the reply receiver has stored the new
 * media id. waitFor is the shared polling loop: it advances the main looper's clock between
 * checks, so receivers and delayed messages run while worker threads go on.
 */
package com.motorola.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Looper;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Registers the online hosts as the device has them: the device-setup provider listing the photo
 * services with their capability JSON, the friend-feed provider, and the web service's receiver.
 */
public final class OnlineHost {
    /**
     * Capability JSON enabling every feature, with batches of up to 20 items and up to 25
     * comments.
     */
    static final String FULL_SERVICE = "{\"gallery\":true,\"share\":[\"photo\",\"video\",\"profile\"],"
            + "\"album\":{\"upload\":true,\"delete\":true,\"delete_content\":true,"
            + "\"update\":[\"title\",\"description\",\"location\"],\"fixed\":[\"Profile Pictures\"],"
            + "\"content\":{\"image\":{\"options\":{\"location\":\"geo\"}},\"video\":{\"options\":{\"location\":\"geo\"}}}},"
            + "\"content\":{\"create\":[\"keyword\",\"person\",\"comment\",\"rating\",\"like\"],"
            + "\"delete\":[\"keyword\",\"person\",\"location\"],\"update\":[\"title\",\"caption\"],"
            + "\"read\":[\"like\",\"rating\"],\"friend\":{\"create\":[\"comment\",\"like\"]}},"
            + "\"rating\":{\"label\":\"Favorite\"},\"max_batch_size\":20,\"max_comment_count\":25}";
    /**
     * Capability JSON for a video-only service: share lists only video, album locations are text,
     * and batches hold up to 10 items.
     */
    static final String VIDEO_SERVICE = "{\"gallery\":true,\"share\":[\"video\"],"
            + "\"album\":{\"upload\":true,\"content\":{\"video\":{\"options\":{\"location\":\"text\"}}}},"
            + "\"content\":{\"create\":[\"comment\",\"rating\"],\"update\":[\"title\",\"caption\"],"
            + "\"read\":[\"rating\"]},\"max_batch_size\":10,\"max_comment_count\":25}";

    private OnlineHost() {
    }

    public static void register(Application app) {
        // create() runs the provider's onCreate before the services are added to it.
        DeviceSetupStandIn setup = Robolectric.buildContentProvider(DeviceSetupStandIn.class)
                .create(info(DeviceSetup.AUTHORITY)).get();
        // Two services get the full capability set and the third gets the video-only one.
        setup.addPhotoService("facebook", "Facebook", FULL_SERVICE);
        setup.addPhotoService("picasa", "Picasa", FULL_SERVICE);
        setup.addPhotoService("youtube", "YouTube", VIDEO_SERVICE);
        Robolectric.buildContentProvider(FriendFeedStandIn.class).create(info(ProviderShared.AUTHORITY));
        // The receiver is exported, so broadcasts of the request action reach it as they would
        // from another app.
        app.registerReceiver(new WebServiceStandIn(), new IntentFilter(WSGenericRequest.ACTION),
                Context.RECEIVER_EXPORTED);
    }

    /** Adds a media to the web service as another app on the device would (ADD_MEDIA), and returns its id. */
    public static String post(Context ctx, Media.Builder media) throws Exception {
        // Filled by the reply receiver, which runs on the main looper while waitFor idles it, and
        // read by the poll below.
        final List<String> ids = new ArrayList<>();
        // nanoTime makes the action unique, so this receiver hears only the response to this one
        // post.
        String action = "post_" + System.nanoTime();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The response parcelable is read from the extra named after the reply's own
                    // action, the value sent as KEY_RESPONSE below.
                    byte[] data = ((WSGenericResponse) intent.getParcelableExtra(intent.getAction())).getData();
                    // The id is the provider media id of the first mapping in the post response;
                    // any parse failure is rethrown unchecked from the receiver.
                    ids.add(Gallery.parseFrom(data).getPost().getResponse().getMapping(0).getProviderMediaId());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        WSGenericRequest request = new WSGenericRequest("gallery/1/call", action);
        request.setData(Gallery.newBuilder().setPost(Gallery.Post.newBuilder().setRequest(Gallery.Post.Request.newBuilder()
                .setAction(Gallery.Post.Request.Action.ADD_MEDIA).addMedia(media))).build().toByteArray());
        Intent intent = new Intent(WSGenericRequest.ACTION);
        // KEY_REQUEST names the extra that holds the request, here the class name under which the
        // request is put two lines below.
        intent.putExtra(WSGenericRequest.KEY_REQUEST, WSGenericRequest.class.getName());
        intent.putExtra(WSGenericRequest.KEY_RESPONSE, action);
        intent.putExtra(WSGenericRequest.class.getName(), request);
        ctx.sendBroadcast(intent);
        // The poll answers null until the reply has stored an id, so waitFor keeps looping.
        return waitFor(() -> ids.isEmpty() ? null : ids.get(0));
    }

    /** Runs the main looper and the clock while the app's worker threads go on, until the answer is non-null and not false. */
    public static <T> T waitFor(Callable<T> answer) throws Exception {
        // Up to 500 rounds, each advancing the looper clock by 10 ms and sleeping 10 ms, so the
        // looper clock moves about 5 seconds before the AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // the clock runs for delayed work
            T value = answer.call();
            // FALSE also counts as no answer, so a boolean condition can be polled: for example,
            // waitFor(() -> done) returns TRUE once done holds.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer");
    }

    /**
     * Only the authority is set, which is enough for Robolectric to register the provider under
     * it.
     */
    private static ProviderInfo info(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return info;
    }
}
