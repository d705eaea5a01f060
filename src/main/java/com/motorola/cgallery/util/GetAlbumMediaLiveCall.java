/*
 * A queued call that fetches the media of one provider album through
 * ProviderUtils.getAlbumMediaLive, forwarding the broadcast, next-level and forced-fetch flags
 * along with itself as the callback.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class GetAlbumMediaLiveCall extends AbstractBlurMotherCall {
    public static final String sSignature = "GetAlbumMediaLive";
    final String mProviderAlbumId;
    final boolean mForcedFetch;
    final boolean mFetchNextLevel;

    public GetAlbumMediaLiveCall(WeakReference<Context> context, String provider, String providerUserId,
            String providerAlbumId, boolean sendBroadCast, boolean fetchNextLevel, boolean forcedFetch) {
        super(context, provider, providerUserId, sendBroadCast);
        mProviderAlbumId = providerAlbumId;
        mForcedFetch = forcedFetch;
        mFetchNextLevel = fetchNextLevel;
        // init runs only after the album id and both flags are assigned.
        init();
    }

    @Override
    public void blurMotherCall(Context context) {
        ProviderUtils.getAlbumMediaLive(context, mProvider, mProvidersUserId, mProviderAlbumId,
                mSendBroadcast, mFetchNextLevel, mForcedFetch, this);
    }

    @Override
    String computeSignature() {
        // For provider p, user u and album a the signature is GetAlbumMediaLive:p:u:a; the flags
        // are left out, so a second request differing only in its flags is ignored by addCall
        // while the first is still queued.
        StringBuilder signatureBuilder = new StringBuilder(sSignature).append(DrippableCall.SEPARATOR);
        signatureBuilder.append(mProvider).append(DrippableCall.SEPARATOR);
        signatureBuilder.append(mProvidersUserId).append(DrippableCall.SEPARATOR);
        signatureBuilder.append(mProviderAlbumId);
        return signatureBuilder.toString();

    }

}
