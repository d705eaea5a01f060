/*
 * Base class for queued calls. It holds a weak context, the provider and its user id, a signature
 * filled by init from computeSignature, and a link to the owning QueueManager. addParent attaches
 * a call to a queue. execute stamps the submission time and runs blurMotherCall only while the
 * context is alive. done and release each clear the parent link before notifying it, so a given
 * attachment reports back at most once. Error details set by setError stay on the call for later
 * reading.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.util.Logger;

import java.lang.ref.WeakReference;

public abstract class AbstractBlurMotherCall implements DrippableCall {
    static final String TAG = "AbstractBlurMotherCall";
    final String mProvider;
    final String mProvidersUserId;
    final WeakReference<Context> mContext;
    QueueManager mParent;
    protected String mSignature;
    private long mSubmissionTime = 0;
    final CallType mType;
    private int mErrorType = 0;
    boolean mSendBroadcast;
    private Object mErrorObject = null;

    public AbstractBlurMotherCall(WeakReference<Context> context, String provider,
            String providerUserId, boolean sendBroadcast) {
        this(context, provider, providerUserId, sendBroadcast, CallType.NORMAL);
    }

    public AbstractBlurMotherCall(WeakReference<Context> context, String provider,
            String providerUserId, boolean sendBroadcast, CallType type) {
        // The provider user id may be null; the context reference and the provider may not.
        if (context == null || provider == null) {
            throw new IllegalArgumentException();
        }
        this.mContext = context;
        this.mProvider = provider;
        this.mProvidersUserId = providerUserId;
        this.mSendBroadcast = sendBroadcast;
        this.mType = type;
    }
    /**
     * Only init calls this, so getSignature returns null until init has run.
     */
    abstract String computeSignature();
    abstract void blurMotherCall(Context context);

    @Override
    public void releaseProvider(String provider) {
        // Only calls for the named provider release themselves, with NO_OP.
        if (provider != null && provider.equals(mProvider)) {
            release(ReleaseType.NO_OP);
        }
    }
    protected void init() {
        mSignature = computeSignature();
    }

    public Context getContext() {
        return mContext.get();
    }

    public WeakReference<Context> getWeakContext() {
        return mContext;
    }

    public String getSignature() {
        return mSignature;
    }

    public void release(ReleaseType type, long submissionTime) {
        if (mParent != null) {
            // The link is cleared before the parent is notified, so a release or done that comes
            // back from the parent finds no parent and does nothing.
            QueueManager lParent = mParent;
            mParent = null;
            lParent.releaseCall(this, type, submissionTime);
        }
    }

    public void release(ReleaseType type) {
        release(type, 0);
    }

    public void addParent(QueueManager parent) {
        // Moving to a different queue first releases this call from the old one with NO_OP.
        if (mParent != null && mParent != parent) {
            release(ReleaseType.NO_OP);
        }
        // A null parent leaves any current link in place.
        if (parent != null) {
            mParent = parent;
        }
    }

    public void execute(long submissionTime) {
        final Context context = mContext.get();
        // If the context has been collected, nothing runs, the submission time is not set and the
        // parent is not notified.
        if (context != null) {
            setSubmissionTime(submissionTime);
            blurMotherCall(context);
        }
    }

    public void done(Cg.Gallery result) {
        if (mParent != null) {
            QueueManager lParent = mParent;
            mParent = null;
            lParent.done(this, result);
        }
    }

    public void setSubmissionTime(long submissionTime) {
        // Only positive times are accepted; zero is the unset value held in mSubmissionTime.
        if (submissionTime <= 0) {
            throw new IllegalArgumentException();
        }
        this.mSubmissionTime = submissionTime;
    }

    public long getSubmissionTime() {
        return mSubmissionTime;
    }

    @Override
    public CallType getCallType() {
        return mType;
    }

    @Override
    public void setError(int errorType, Object errorObject) {
        mErrorType = errorType;
        mErrorObject  = errorObject;
    }

    @Override
    public int getErrorType() {
        return mErrorType;
    }

    @Override
    public Object getErrorObject() {
        return mErrorObject;
    }

    @Override
    protected void finalize() throws Throwable {
        // A call still linked to a parent at collection time was never done or released, and this
        // is logged as an error.
        if (mParent != null) {
            Logger.e(TAG, new IllegalStateException(
                    "There should not be any reference to parent here"),
                    "FAILURE .... Holding parent refernce....");
        }
        super.finalize();
    }
}
