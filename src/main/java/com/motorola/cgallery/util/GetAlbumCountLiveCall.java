/*
 * A queued call that fetches a provider user's album count through
 * ProviderUtils.getAlbumCountLive, passing itself as the callback, and always sets the broadcast
 * flag to true.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class GetAlbumCountLiveCall extends AbstractBlurMotherCall {
    public static final String sSignature = "GetAlbumCountLive";

    public GetAlbumCountLiveCall(WeakReference<Context> context, String provider, String providerUserId) {
        super(context, provider, providerUserId, true);
        // init runs only after the superclass has stored the context, provider and user id.
        init();
    }

    @Override
    void blurMotherCall(Context context) {
        ProviderUtils.getAlbumCountLive(context, mProvider, mProvidersUserId, this);
    }

    @Override
    String computeSignature() {
        // For provider p and user u the signature is GetAlbumCountLive:p:u, so repeat requests for
        // the same pair share one queue slot.
        StringBuilder signatureBuilder = new StringBuilder(sSignature).append(DrippableCall.SEPARATOR);
        signatureBuilder.append(mProvider).append(DrippableCall.SEPARATOR);
        signatureBuilder.append(mProvidersUserId);
        return signatureBuilder.toString();
    }
}
