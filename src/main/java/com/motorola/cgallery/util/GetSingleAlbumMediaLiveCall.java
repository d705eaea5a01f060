/*
 * Queues a request through ProviderUtils.getSingleAlbumMediaLive for one media item in one album.
 * The signature combines provider, user, album id and media id.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class GetSingleAlbumMediaLiveCall extends AbstractBlurMotherCall {
	public final static String sSignature = "GetSingleAlbumMediaLive";

	final String mProviderMediaId;
	final String mProviderAlbumId;

	public GetSingleAlbumMediaLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId,
					String providerMediaId, boolean sendBroadcastResponse, String providerAlbumId) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		mProviderMediaId = providerMediaId;
		mProviderAlbumId = providerAlbumId;
		init();
	}

	@Override
	String computeSignature() {
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		// The album comes before the media in the key, even though the constructor takes them the
		// other way round. With "p", "u", album "a" and media "m" the key is
		// "GetSingleAlbumMediaLive:p:u:a:m".
		signature.append(mProvidersUserId).append(':');
		signature.append(mProviderAlbumId).append(':');
		signature.append(mProviderMediaId);
		return (signature.toString());
	}

	@Override
	public void blurMotherCall(Context context) {
		// The constant false is always passed in the same position, so this call cannot change
		// that option.
		ProviderUtils.getSingleAlbumMediaLive(context, mProvider, mProvidersUserId,
										   				mProviderMediaId, mSendBroadcast, false, mProviderAlbumId, this);
	}
}
