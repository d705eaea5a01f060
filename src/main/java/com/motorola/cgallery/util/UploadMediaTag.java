/*
 * Queues a tag upload for one media item with enforceSerial false and PRIORITY. blurMotherCall
 * forwards the ids and tag holder to ProviderUtils.uploadMediaTag with this call as the callback.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class UploadMediaTag extends AbstractBlurMotherCall {
    public static final String sSignature = "UploadMediaTag";

    private final String mProviderAlbumId;
    private final String mProviderMediaId;

    private final String mSdCardId;
    private final String mLocalMediaId;
    private final CMPGallery.Gallery.TagHolder mTagHolder;

    public UploadMediaTag(
            WeakReference<Context> weakContext,
            String exposedProvider,
            String exposedProvidersUserId,
            String providerMediaId,
            String sdCardId,
            String localMediaId,
            CMPGallery.Gallery.TagHolder tagHolder,
            String providerAlbumId) {

        super(weakContext, exposedProvider, exposedProvidersUserId, false, CallType.PRIORITY);

        mProviderMediaId = providerMediaId;
        mSdCardId = sdCardId;
        mLocalMediaId = localMediaId;
        mTagHolder = tagHolder;
        // The album id comes last among the constructor parameters but sits before the media id in
        // the signature.
        mProviderAlbumId = providerAlbumId;
        init();
    }

    @Override
    void blurMotherCall(Context context) {
        ProviderUtils.uploadMediaTag(context, mProvider, mProvidersUserId, mProviderMediaId, mSdCardId,
                mLocalMediaId, mTagHolder, mProviderAlbumId, this);
    }

    @Override
    String computeSignature() {
        StringBuilder sigBuilder = new StringBuilder(sSignature).append(':');
        sigBuilder.append(mProvider).append(':');
        sigBuilder.append(mProvidersUserId).append(':');
        sigBuilder.append(mProviderAlbumId).append(':');
        sigBuilder.append(mProviderMediaId).append(':');
        sigBuilder.append(mSdCardId).append(':');
        sigBuilder.append(mLocalMediaId).append(':');
        // The tag holder must be non-null here, because getTagSignature() is called on it without
        // a check. Other null fields are written as the text null, e.g. a null SD card id gives
        // "...:m1:null:l1:...".
        sigBuilder.append(mTagHolder.getTagSignature());
        return sigBuilder.toString();
    }
}
