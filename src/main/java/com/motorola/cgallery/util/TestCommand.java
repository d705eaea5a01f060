/*
 * Mocks a server call. The constructor builds a Handler on the MyLooper.singleton() looper, and
 * blurMotherCall posts a delayed message to it. Handling that message calls done(null), so the
 * call finishes on that looper's thread after the given delay.
 */
package com.motorola.cgallery.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.motorola.blur.util.os.MyLooper;

import java.lang.ref.WeakReference;

/**
 * Test call that mocks a server call by finishing after a given delay.
 *
 */
public class TestCommand extends AbstractBlurMotherCall {

    long mAsyncExecutionDelay = 0;
    private final int FINISH_EXECUTION = 1;

    Handler mHandler;

    public TestCommand(WeakReference<Context> weakContext, String exposedProvider, String exposedProvidersUserId,
            boolean enforceSerial, CallType callType, long executionDelay) {
        super(weakContext, exposedProvider, exposedProvidersUserId, enforceSerial, callType);

        mHandler = new Handler(MyLooper.singleton()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case FINISH_EXECUTION:
                    done(null);
                    break;
                }
            }
        };

        mAsyncExecutionDelay = executionDelay;
        init();
    }

    @Override
    void blurMotherCall(Context context) {
        // With a delay of zero or less no message is posted, so this class never calls done()
        // itself.
        if (mAsyncExecutionDelay > 0) {
            mHandler.sendEmptyMessageDelayed(FINISH_EXECUTION, mAsyncExecutionDelay);
        }
    }

    @Override
    String computeSignature() {
        // Yields provider:userId, e.g. "p:u". The delay is not part of it, so commands that differ
        // only in delay share a signature.
        StringBuilder signatureBuilder = new StringBuilder(mProvider).append(':');
        signatureBuilder.append(mProvidersUserId);

        return signatureBuilder.toString();
    }

}
