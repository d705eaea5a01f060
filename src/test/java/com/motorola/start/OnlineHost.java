package com.motorola.start;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import com.motorola.blur.friendfeed.shared.FriendFeedStandIn;
import com.motorola.blur.friendfeed.shared.ProviderShared;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.provider.DeviceSetupStandIn;
import com.motorola.blur.service.blur.WSGenericRequest;
import com.motorola.blur.service.blur.WebServiceStandIn;

import org.robolectric.Robolectric;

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

    private static ProviderInfo info(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return info;
    }
}
