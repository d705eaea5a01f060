/*
 * Checks three things under Robolectric: the local album and media id helpers, the answers parsed
 * from capability JSON, and a round trip through the gallery web service. The web-service test
 * registers OnlineHost and adds a picasa account. It posts an ADD_MEDIA request that creates the
 * album "Trip", lists albums by user id, and expects the same id and title back. It then expects a
 * flickr request to fail with InternalError. Every service call goes through call(), which sends
 * the request broadcast, runs the main looper and requires exactly one response broadcast.
 */
package com.motorola.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.motorola.blur.provider.CMPShare.MediaSharing;
import com.motorola.blur.provider.DeviceSetup;
import com.motorola.blur.service.apps.photos.protocol.Cg.Gallery;
import com.motorola.blur.service.apps.photos.protocol.CgMedia.Media;
import com.motorola.blur.service.blur.ErrorTranslator.ErrorCodes;
import com.motorola.blur.service.blur.WSGenericRequest;
import com.motorola.blur.service.blur.WSGenericResponse;
import com.motorola.blur.service.blur.gallery.client.SNPhotoProvider.Capabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineHostTest {

    @Test
    public void localIdsRoundTrip() {
        // createLocalAlbumId packs the album id and creation date into one string that
        // AlbumIdFields parses back; the SD-card id is never passed in, yet the parsed fields must
        // carry MediaSharing's current one.
        MediaSharing.AlbumIdFields album = new MediaSharing.AlbumIdFields(
                MediaSharing.AlbumIdFields.createLocalAlbumId("12", "1300000000000"));
        assertEquals("12", album.getAlbumId());
        assertEquals("1300000000000", album.getCreatedDate());
        assertEquals(MediaSharing.getSDCardID(), album.getSdCardId());
        MediaSharing.MediaIdFields media = new MediaSharing.MediaIdFields(
                MediaSharing.MediaIdFields.createLocalMediaId("/sdcard/DCIM/a:b.jpg", "image/jpeg"));
        assertEquals("/sdcard/DCIM/a:b.jpg", media.getFilePath());
        assertEquals("IMAGE", media.getMediaType());
        assertEquals(MediaSharing.getSDCardID(), media.getSdCardId());
    }

    @Test
    public void capabilitiesAnswerFromTheServiceJson() {
        Capabilities full = Capabilities.fromJSON(OnlineHost.FULL_SERVICE);
        assertTrue(full.contentIsAllowed("UPDATE", "TITLE"));
        assertTrue(full.canCreateContentKeyword(true));
        // Creating keywords is allowed in general, but this FRIEND path is still expected to be
        // refused, so the path lookup must respect each level.
        assertFalse(full.contentIsAllowed("FRIEND", "CREATE", "KEYWORD"));
        assertTrue(full.albumIsAllowed("Trip", "UPLOAD"));
        // The full service allows updating an ordinary album, but "Profile Pictures" must stay
        // undeletable.
        assertFalse(full.canDeleteAlbum("Profile Pictures"));
        assertTrue(full.canUpdateAlbumTitle("Trip"));
        assertEquals("geo", full.getValue("album.content.image.options.location"));
        assertEquals("Favorite", full.getRating().getLabel());
        Capabilities video = Capabilities.fromJSON(OnlineHost.VIDEO_SERVICE);
        assertFalse(video.canSharePhoto());
        assertTrue(video.canShareVideo());
        assertFalse(video.canDeleteAlbum("Trip"));
        assertEquals(10, video.getMaxBatchSize());
        // Unparsable JSON must still yield a Capabilities object rather than throw, and it reports
        // the gallery as unsupported.
        assertFalse(Capabilities.fromJSON("not json").isBlurGallerySupported());
    }

    @Test
    public void webServiceKeepsAnAlbumAndAnswersOnTheResponseAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // After registration, the provider id for "picasa" must resolve to the pretty name
        // "Picasa".
        OnlineHost.register(app);
        assertEquals("Picasa", DeviceSetup.getProviderPrettyName(app.getContentResolver(),
                DeviceSetup.getProviderId(app.getContentResolver(), "picasa")));
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", "com.motorola.blur.service.bsutils.picasa"));

        Media.Builder album = Media.newBuilder().setType(Media.Type.ALBUM).setProvider("picasa")
                .setMeta(Media.Meta.newBuilder().setTitle("Trip"));
        Gallery post = Gallery.newBuilder().setPost(Gallery.Post.newBuilder().setRequest(
                Gallery.Post.Request.newBuilder().setAction(Gallery.Post.Request.Action.ADD_MEDIA).addMedia(album))).build();
        // The response maps the posted album to a provider media id, and the listing below must
        // return that same id.
        Gallery posted = Gallery.parseFrom(call(app, post, "createAlbum_0").getData());
        String albumId = posted.getPost().getResponse().getMapping(0).getProviderMediaId();

        Gallery get = Gallery.newBuilder().setGet(Gallery.Get.newBuilder().setRequest(Gallery.Get.Request.newBuilder()
                .setAction(Gallery.Get.Request.Action.GET_ALBUMS_BY_USERID).setProvider("picasa"))).build();
        Gallery.Get.Response albums = Gallery.parseFrom(call(app, get, "getAlbums_1").getData()).getGet().getResponse();
        assertEquals(Gallery.Status.SUCCESS, albums.getStatus());
        assertEquals(albumId, albums.getMedias(0).getId());
        assertEquals("Trip", albums.getMedias(0).getMeta().getTitle());

        // This is the same listing request with only the provider changed to flickr; the service
        // is expected to answer with an error, not a Gallery.
        Gallery foreign = get.toBuilder().setGet(get.getGet().toBuilder().setRequest(
                get.getGet().getRequest().toBuilder().setProvider("flickr"))).build();
        assertEquals(ErrorCodes.InternalError, call(app, foreign, "getAlbums_2").getError());
    }

    /** Sends the request broadcast as CMPServices does and returns the response broadcast's answer. */
    private static WSGenericResponse call(Context ctx, Gallery message, String responseAction) {
        // The anonymous receiver fills this list on the main looper, so it is read only after the
        // looper has been idled.
        final List<WSGenericResponse> answers = new ArrayList<>();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The response names the extra that holds the parcelable answer, just as the
                // request is packed below.
                answers.add(intent.getParcelableExtra(intent.getStringExtra(WSGenericRequest.KEY_RESPONSE)));
            }
        }, new IntentFilter(responseAction), Context.RECEIVER_EXPORTED);
        // The response action is the broadcast the reply comes back on. Each call uses its own
        // action because receivers are never unregistered.
        WSGenericRequest request = new WSGenericRequest("gallery/1/call", responseAction);
        request.setData(message.toByteArray());
        Intent intent = new Intent(request.getAction());
        // KEY_REQUEST gives the request's class name, which is also the key of the extra that
        // carries the request itself.
        intent.putExtra(WSGenericRequest.KEY_REQUEST, request.getClass().getName());
        intent.putExtra(WSGenericRequest.KEY_RESPONSE, responseAction);
        intent.putExtra(request.getClass().getName(), request);
        ctx.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the request handler and
        // then the reply receiver; without it, answers stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        // Any count other than one, whether no reply or a duplicate, fails the test here.
        assertEquals(1, answers.size());
        return answers.get(0);
    }
}
