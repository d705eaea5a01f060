/*
 * Queues a metadata upload for one media item. One of the two constructors takes a map of fields
 * and checks nothing. The other rejects null album, media or local ids and leaves the map null.
 * blurMotherCall picks the ProviderUtils.uploadMediaMetadata overload by whether that map is null,
 * and passes this call as the callback.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UploadMediaMetaDataCall extends AbstractBlurMotherCall {
    public static final String sSignature = "UploadMediaMetaDataCall";
    private final String mProviderAlbumId;
    private final String mProviderMediaId;
    private final String mSdCardId;
    private final String mLocalMediaId;
    private final CMPGallery.Gallery.MediaMetaHolder mMediaMetaHolder;
    private final Map<String, ?> mFields;

    public UploadMediaMetaDataCall(WeakReference<Context> weakContext, String exposedProvider,
            String exposedProvidersUserId, String providerAlbumId, String providerMediaId, String sdCardId,
            String localMediaId, CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder, Map<String, ?> fields) {
        super(weakContext, exposedProvider, exposedProvidersUserId, true, CallType.PRIORITY);
        mProviderAlbumId = providerAlbumId;
        mProviderMediaId = providerMediaId;
        mSdCardId = sdCardId;
        mLocalMediaId = localMediaId;
        mMediaMetaHolder = mediaMetaHolder;
        // A null fields argument is accepted here, and it sends blurMotherCall down the same path
        // as the second constructor.
        mFields = fields;
        init();
    }

    public UploadMediaMetaDataCall(WeakReference<Context> weakContext,
            String exposedProvider, String exposedProvidersUserId,
            String providerAlbumId, String providerMediaId, String sdCardId,
            String localMediaId, CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder) {
        super(weakContext, exposedProvider, exposedProvidersUserId, true,
                CallType.PRIORITY);
        // Only this constructor enforces these three ids. The SD card id may still be null.
        if (providerAlbumId == null || providerMediaId == null || localMediaId == null) {
            throw new IllegalArgumentException();
        }

        mProviderAlbumId = providerAlbumId;
        mProviderMediaId = providerMediaId;
        mSdCardId = sdCardId;
        mLocalMediaId = localMediaId;
        mMediaMetaHolder = mediaMetaHolder;
        // Makes blurMotherCall use the overload without a field map.
        mFields = null;
        init();
    }

    @Override
    void blurMotherCall(Context context) {
        if (mFields != null) {
            ProviderUtils.uploadMediaMetadata(context, mProvider, mProvidersUserId, mProviderAlbumId,
                    mProviderMediaId, mSdCardId, mLocalMediaId, mMediaMetaHolder, mFields, this);
        } else {
            ProviderUtils.uploadMediaMetadata(context, mProvider, mProvidersUserId, mProviderAlbumId,
                    mProviderMediaId, mSdCardId, mLocalMediaId, mMediaMetaHolder, this);
        }
    }

    @Override
    String computeSignature() {
        // The signature is built from the provider, user, album, media, SD card and local ids
        // only. The fields map and meta holder are left out, so two calls that differ only in
        // those produce the same signature. For example, a null SD card id gives
        // "UploadMediaMetaDataCall:p:u:a1:m1::l1".
        StringBuilder signatureBuilder = new StringBuilder(sSignature).append(':');
        signatureBuilder.append(mProvider).append(':');
        signatureBuilder.append(mProvidersUserId).append(':');
        signatureBuilder.append(mProviderAlbumId).append(':');
        signatureBuilder.append(mProviderMediaId).append(':');

        if (null != mSdCardId) {
            signatureBuilder.append(mSdCardId);
        }
        signatureBuilder.append(':');
        signatureBuilder.append(mLocalMediaId);

        return signatureBuilder.toString();
    }
}
