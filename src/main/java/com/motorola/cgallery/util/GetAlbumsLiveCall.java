/*
 * Wraps a request for one provider user's album list as a queued call. The constructors store the
 * sort and next-level options and then run init(). blurMotherCall passes those options and this
 * call to ProviderUtils.getAlbumsLive. computeSignature builds its key from the provider and user
 * only.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

/**
 * Implements the interface to the GetAlbumsLive blur service call
 * @see AbstractBlurMotherCall
 * @see DrippableCall
 */
public final class GetAlbumsLiveCall  extends AbstractBlurMotherCall {

	public final static String sSignature = "GetAlbumsLive";

	boolean mSortByDate;
	boolean mFetchNextLevel;

	public GetAlbumsLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId, boolean sortByDate, boolean sendBroadcastResponse) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		mSortByDate = sortByDate;
		// This constructor never asks for the next level; use the six-argument form to set it.
		mFetchNextLevel = false;
		init();
	}

	public GetAlbumsLiveCall(WeakReference<Context> weakContext, String provider, String providersUserId, boolean sortByDate, boolean sendBroadcastResponse, boolean fetchNextLevel) {
		super(weakContext, provider, providersUserId, sendBroadcastResponse);
		mSortByDate = sortByDate;
		mFetchNextLevel = fetchNextLevel;
		init();
	}

	@Override
	String computeSignature() {
		// Neither flag is part of the key, so requests for provider "p" and user "u" all give
		// "GetAlbumsLive:p:u" whatever their sort order. A null provider or user appears as the
		// text "null".
		StringBuilder signature = new StringBuilder(sSignature).append(':');
		signature.append(mProvider).append(':');
		signature.append(mProvidersUserId);
		return (signature.toString());
	}

	@Override
	public void blurMotherCall(Context context) {
		ProviderUtils.getAlbumsLive(context, mProvider, mProvidersUserId, mSortByDate, mSendBroadcast, mFetchNextLevel, false, this);
	}

}
