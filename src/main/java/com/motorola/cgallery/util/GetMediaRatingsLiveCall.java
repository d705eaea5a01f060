/*
 * Queues a request through ProviderUtils.getMediaRatingsLive for one media item, keyed by
 * provider, user and media id only. No album id is held or passed.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public final class GetMediaRatingsLiveCall extends AbstractBlurMotherCall {
	public final static String sSignature = "GetMediaRatingsLiveCall";

	private final String mProviderMediaId;

	public GetMediaRatingsLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId,
					String providerMediaId, boolean sendBroadcastResponse
					) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		mProviderMediaId = providerMediaId;
		init();
	}

	@Override
	void blurMotherCall(Context context) {
		ProviderUtils.getMediaRatingsLive(context, mProvider, mProvidersUserId, mProviderMediaId,
										   				mSendBroadcast, this);
	}

	@Override
	String computeSignature() {
		// With provider "p", user "u" and media "m" the key is "GetMediaRatingsLiveCall:p:u::m".
		// The media id stays in the fifth colon-separated field, as in the comment and tag calls.
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		signature.append(mProvidersUserId).append(':');
		// empty album id slot
		signature.append(':');
		signature.append(mProviderMediaId);
		return (signature.toString());
	}
}
