/*
 * Queues a comment upload for one media item. The fields captured at construction, with
 * enforceSerial true and PRIORITY, are passed by blurMotherCall to
 * ProviderUtils.uploadMediaComment with this call as the callback.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class UploadMediaCommentCall extends AbstractBlurMotherCall {
    public static final String sSignature = "UploadMediaCommentCall";
    private final String mProviderMediaId;
    private final String mSdCardId;
    private final String mLocalMediaId;
    private final String mComment;
    private final String mProviderAlbumId;

    public UploadMediaCommentCall(WeakReference<Context> weakContext, String exposedProvider,
            String exposedProvidersUserId, String providerMediaId, String sdCardId,
            String localMediaId, String comment, String providerAlbumId) {
        super(weakContext, exposedProvider, exposedProvidersUserId, true, CallType.PRIORITY);

        mProviderMediaId = providerMediaId;
        mSdCardId = sdCardId;
        mLocalMediaId = localMediaId;
        mComment = comment;
        mProviderAlbumId = providerAlbumId;
        // Comes after all assignments, so the fields are already set when it runs.
        init();
    }

    @Override
    void blurMotherCall(Context context) {
        ProviderUtils.uploadMediaComment(context, mProvider, mProvidersUserId, mProviderMediaId, mSdCardId, mLocalMediaId,
                mComment, mProviderAlbumId, this);
    }

    @Override
    String computeSignature() {
        // The field order here differs from the constructor's: provider, user, album id, media id,
        // SD card id, local id, then comment.
        StringBuilder signatureBuilder = new StringBuilder(sSignature).append(':');
        signatureBuilder.append(mProvider).append(':');
        signatureBuilder.append(mProvidersUserId).append(':');
        signatureBuilder.append(mProviderAlbumId).append(':');

        signatureBuilder.append(mProviderMediaId).append(':');

        // Only the SD card id is null-checked. A missing one leaves an empty slot
        // ("...:m1::l1:..."), whereas any other null field is written as the text null.
        if (null != mSdCardId) {
            signatureBuilder.append(mSdCardId);
        }
        signatureBuilder.append(':');
        signatureBuilder.append(mLocalMediaId).append(':');

        signatureBuilder.append(mComment);
        return signatureBuilder.toString();
    }

}
