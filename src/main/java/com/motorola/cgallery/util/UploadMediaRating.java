/*
 * Queues a rating upload for one media item. Unlike the album, comment and metadata calls, it
 * passes enforceSerial false to the base class. blurMotherCall forwards its fields to
 * ProviderUtils.uploadMediaRating with this call as the callback.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class UploadMediaRating extends AbstractBlurMotherCall {
    public static final String sSignature = "UploadMediaRating";

    private final String mProviderMediaId;
    private final String mSdcardId;
    private final String mLocalMediaId;
    private final String mRating;
    private final int mRatingValue;

    public UploadMediaRating(WeakReference<Context> weakContext, String exposedProvider,
            String exposedProvidersUserId, String providerMediaId, String sdcardId,
            String localMediaId, String rating, int ratingValue) {
        super(weakContext, exposedProvider, exposedProvidersUserId, false, CallType.PRIORITY);

        mProviderMediaId = providerMediaId;
        mSdcardId = sdcardId;
        mLocalMediaId = localMediaId;
        mRating = rating;
        mRatingValue = ratingValue;

        init();
    }

    @Override
    void blurMotherCall(Context context) {
        ProviderUtils.uploadMediaRating(context, mProvider, mProvidersUserId, mProviderMediaId, mSdcardId, mLocalMediaId, mRating,
                mRatingValue, this);
    }

    @Override
    String computeSignature() {
        // No field is null-checked, so a null one is written as the text null. Both the rating
        // string and its int value are included, e.g. rating "stars" with value 4 ends in
        // ":stars:4". Different ratings of the same item therefore get distinct signatures.
        StringBuilder sigBuilder = new StringBuilder(sSignature).append(':');
        sigBuilder.append(mProvider).append(':');
        sigBuilder.append(mProvidersUserId).append(':');
        sigBuilder.append(mProviderMediaId).append(':');
        sigBuilder.append(mSdcardId).append(':');
        sigBuilder.append(mLocalMediaId).append(':');
        sigBuilder.append(mRating).append(':');
        sigBuilder.append(mRatingValue);
        return sigBuilder.toString();
    }

}
