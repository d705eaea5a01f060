package com.motorola.cgallery.util;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Submits a TestCommand of a chosen call type and wait time to a weakly held queue manager. Unlike
 * the submit interface, it skips canQueue and takes no lock.
 */
public class TestCallSubmitClient {

	WeakReference<QueueManager> mQueueManager;

    public TestCallSubmitClient(final DripManager.QueueManagerImpl queueManager) {
 	   mQueueManager = new WeakReference<QueueManager>(queueManager);
    }

	public void testCommand(final Context ctx, final String providerClass, final String userId, final DrippableCall.CallType callType, final long wait) {
		final QueueManager qm = mQueueManager.get();
		if(qm != null) {
			// The constant false is always passed, and nothing is queued when the provider is
			// disabled or the manager is gone.
			final DrippableCall testCall = new TestCommand(qm.getWeakContext(ctx), providerClass, userId, false, callType, wait);
			if(!qm.disabledProvider(providerClass, testCall)) {
				qm.addCall(testCall);
			}
		}
	}
}
