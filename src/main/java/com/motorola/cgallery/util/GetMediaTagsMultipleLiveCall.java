/*
 * Queues a single tag request for many media items at once. It holds a caller-supplied list of
 * maps that is passed unchanged to ProviderUtils.getMediaTagsMultipleLive. The signature lists
 * each item's album and media id in list order.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class GetMediaTagsMultipleLiveCall extends AbstractBlurMotherCall {
	public final static String sSignature = "GetMediaTagsMultipleLiveCall";

	private final List<Map> mLsTag ;

	public GetMediaTagsMultipleLiveCall(
					WeakReference<Context> weakContext,
					String provider,
					String providersUserId,
					List<Map> lsTag,
					boolean sendBroadcastResponse
					) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		// A null list is rejected here, because computeSignature reads its size.
		if (lsTag == null) {
			throw new IllegalArgumentException();
		}
		this.mLsTag = lsTag;
		init();
	}

	@Override
	void blurMotherCall(Context context) {
		ProviderUtils.getMediaTagsMultipleLive(context, mProvider, mProvidersUserId,
										   				mLsTag, mSendBroadcast, this);
	}

	@Override
	String computeSignature() {
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		signature.append(mProvidersUserId);
		// Null or empty maps add nothing to the key. A value under either key that is not a String
		// throws ClassCastException. A missing key appends "null".
		for (int i = 0; i < mLsTag.size(); i++) {
			Map mapProviderIDs = mLsTag.get(i);
			if (mapProviderIDs != null && mapProviderIDs.size() > 0) {
				String providerMediaId = (String) mapProviderIDs.get("PROVIDER_MEDIA_ID");
				String providerAlbumId = (String) mapProviderIDs.get("provideralbumid");
				signature.append(':').append(providerAlbumId).append(':');
				signature.append(providerMediaId);
			}
		}
		// The key always ends with a colon. An empty list gives
		// "GetMediaTagsMultipleLiveCall:p:u:", and two items give
		// "GetMediaTagsMultipleLiveCall:p:u:a1:m1:a2:m2:".
		signature.append(':');
		return (signature.toString());
	}
}
