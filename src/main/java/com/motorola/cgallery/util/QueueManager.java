package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.blur.service.apps.photos.protocol.Cg;

import java.lang.ref.WeakReference;

/**
 * The operations call submitters use to queue work: they check whether a call type may be queued
 * or a provider is disabled, wrap a context, add calls, release them with a retry delay and report
 * results.
 */
public interface QueueManager {

	boolean canQueue(DrippableCall.CallType callType);

	boolean disabledProvider(String provider, final DrippableCall motherCall);

	WeakReference<Context> getWeakContext(Context context);

	void addCall(final DrippableCall toQueue);

	void releaseCall(final DrippableCall motherCall, final DrippableCall.ReleaseType toRelease, final long retryInMillis);

	void done(final DrippableCall call, Cg.Gallery result);

}
