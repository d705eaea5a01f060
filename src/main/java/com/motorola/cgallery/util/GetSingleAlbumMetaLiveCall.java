/*
 * Wraps a request for one album's metadata as a queued call. The constructor stores the album id
 * before init() runs. blurMotherCall forwards it to ProviderUtils.getSingleAlbumMetaLive with a
 * fixed false option.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

/**
 * Implements the interface to the GetSingleAlbumMetaLive blur service call
 * @see AbstractBlurMotherCall
 * @see DrippableCall
 */
public class GetSingleAlbumMetaLiveCall  extends AbstractBlurMotherCall {

	public final static String sSignature = "GetSingleAlbumMetaLiveCall";

	final String mProviderAlbumId;
	
	public GetSingleAlbumMetaLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId, String providerAlbumId, boolean sendBroadcastResponse) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		this.mProviderAlbumId = providerAlbumId;
		init();
	}

	@Override
	void blurMotherCall(Context context) {
		ProviderUtils.getSingleAlbumMetaLive(context, mProvider, mProvidersUserId, mProviderAlbumId, 
											   				mSendBroadcast, false, this);
	}

	@Override
	String computeSignature() {
		// Provider "p", user "u" and album "a" give "GetSingleAlbumMetaLiveCall:p:u:a"; a null
		// album id appears as "null".
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		signature.append(mProvidersUserId).append(':');
		signature.append(mProviderAlbumId);
		return (signature.toString());
	}

}
