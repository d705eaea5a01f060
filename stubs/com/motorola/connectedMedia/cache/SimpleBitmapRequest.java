/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.SimpleBitmapRequest: the request
 * factories for local (MediaStore), online/DLNA and remote-server media.
 */
package com.motorola.connectedMedia.cache;

import android.net.Uri;
import android.widget.ImageView;

public class SimpleBitmapRequest extends BitmapRequest {

    public static SimpleBitmapRequest obtain(int position, Uri uri, String dataPath, long magic,
            int orientation, String mediaUrl, String provider, String providerMediaId,
            BitmapRequester requester, Resolution resolution, Type type, boolean inPriority,
            int rotation) {
        return obtainForOnlineMedia(position, uri, dataPath, magic, orientation, mediaUrl, provider,
                providerMediaId, null, requester, resolution, type, inPriority, true, rotation, 0L);
    }

    public static SimpleBitmapRequest obtainWithData(int position, Uri uri, String dataPath,
            long magic, int orientation, String mediaUrl, String provider, String providerMediaId,
            String localMediaId, BitmapRequester requester, Resolution resolution, Type type,
            boolean inPriority, boolean forCaching, int rotation) {
        return obtainForOnlineMedia(position, uri, dataPath, magic, orientation, mediaUrl, provider,
                providerMediaId, localMediaId, requester, resolution, type, inPriority, forCaching,
                rotation, 0L);
    }

    public static SimpleBitmapRequest obtainForOnlineMedia(int position, Uri uri, String dataPath,
            long magic, int orientation, String mediaUrl, String provider, String providerMediaId,
            String localMediaId, BitmapRequester requester, Resolution resolution, Type type,
            boolean inPriority, boolean forCaching, int rotation, long remoteKey) {
        SimpleBitmapRequest r = new SimpleBitmapRequest();
        r.mListPosition = position;
        r.mUri = uri;
        r.mDataPath = dataPath;
        r.mMagic = magic;
        r.mOrientation = orientation;
        r.mMediaUrl = mediaUrl;
        r.mProvider = provider;
        r.mProviderMediaId = providerMediaId;
        r.mLocalMediaId = localMediaId;
        r.mRequester = requester;
        r.mResolution = resolution;
        r.mType = type;
        r.mInPriority = inPriority;
        r.mRotation = rotation;
        r.mRemoteFileId = remoteKey;
        return r;
    }

    public static SimpleBitmapRequest obtainForRemoteMedia(int position, Uri uri, String dataPath,
            long magic, int orientation, String mediaUrl, String provider, String providerMediaId,
            String localMediaId, BitmapRequester requester, Resolution resolution, Type type,
            boolean inPriority, boolean forCaching, int rotation, String serverId,
            long remoteFileId, ImageView imageView, MediaType mediaType) {
        SimpleBitmapRequest r = obtainForOnlineMedia(position, uri, dataPath, magic, orientation,
                mediaUrl, provider, providerMediaId, localMediaId, requester, resolution, type,
                inPriority, forCaching, rotation, remoteFileId);
        r.mServerId = serverId;
        r.mImageView = imageView;
        r.mMediaType = mediaType;
        return r;
    }
}
