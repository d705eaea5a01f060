/*
 * Queues a request through ProviderUtils.getMediaCommentsLive for one media item, identified by
 * provider, user, media id and album id. The same ids make up the call's signature.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public final class GetMediaCommentsLiveCall extends AbstractBlurMotherCall {
	public final static String sSignature = "GetMediaCommentsLiveCall";

	private final String mProviderAlbumId;
	private final String mProviderMediaId;

	public GetMediaCommentsLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId,
					String providerMediaId, boolean sendBroadcastResponse, String providerAlbumId
					) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		mProviderAlbumId = providerAlbumId;
		mProviderMediaId = providerMediaId;
		// init() runs only after both ids are assigned, so it sees their final values.
		init();
	}

	@Override
	void blurMotherCall(Context context) {
		ProviderUtils.getMediaCommentsLive(context, mProvider, mProvidersUserId, mProviderMediaId,
										   				mSendBroadcast, mProviderAlbumId, this);
	}

	@Override
	String computeSignature() {
		// The key puts the album before the media. Provider "p", user "u", album "a" and media "m"
		// give "GetMediaCommentsLiveCall:p:u:a:m", and a null id shows as "null".
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		signature.append(mProvidersUserId).append(':');
		signature.append(mProviderAlbumId).append(':');
		signature.append(mProviderMediaId);
		return (signature.toString());
	}
}
