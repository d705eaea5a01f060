/*
 * Queues a request through ProviderUtils.getMediaTagsLive for one media item, passing the
 * force-fetch flag along. The signature is built from provider, user, album and media ids, and the
 * flag is left out.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class GetMediaTagsLiveCall extends AbstractBlurMotherCall {
	public final static String sSignature = "GetMediaTagsLiveCall";

	private final String mProviderAlbumId;
	private final String mProviderMediaId;
	private boolean mIsForceFetched;

	/**
	 * The album id comes before the media id here, which is the reverse of the comments call.
	 * Callers must pass them in this order.
	 */
	public GetMediaTagsLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId,
					String providerAlbumId, String providerMediaId, boolean sendBroadcastResponse, boolean isForceFetched
					) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		mProviderAlbumId = providerAlbumId;
		mProviderMediaId = providerMediaId;
		mIsForceFetched = isForceFetched;
		init();
	}

	@Override
	void blurMotherCall(Context context) {
		ProviderUtils.getMediaTagsLive(context, mProvider, mProvidersUserId, mProviderMediaId,
										   				mSendBroadcast, mProviderAlbumId, mIsForceFetched, this);
	}

	@Override
	String computeSignature() {
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		signature.append(mProvidersUserId).append(':');
		// Album "a" and media "m" for provider "p" and user "u" give
		// "GetMediaTagsLiveCall:p:u:a:m". A forced and an unforced request for the same item
		// therefore share one key.
		signature.append(mProviderAlbumId).append(':');
		signature.append(mProviderMediaId);
		return (signature.toString());
	}
}
