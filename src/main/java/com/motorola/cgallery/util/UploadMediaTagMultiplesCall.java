/*
 * Uploads a list of tag maps in one request and implements DrippableCall directly. A QueueManager
 * attaches itself through addParent. execute records the submission time and starts
 * ProviderUtils.uploadMediaTagMultiple with this call as the callback. done and release hand the
 * call back to that parent at most once, because they clear mParent first. Errors are only stored,
 * to be read back through the getters.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Uploads a batch of media tags in a single call through
 * ProviderUtils.uploadMediaTagMultiple.
 *
 */
public class UploadMediaTagMultiplesCall implements DrippableCall {

    final static String TAG = "UploadMediaTagMultiplesCall";
    /**
     * Shared by all instances and guarded by locking on TAG.
     */
    static int sCounter = 1;
    protected String mSignature;
    final WeakReference<Context> mContext;
    final CallType mType;
    QueueManager mParent;
    private final List<Map> mTags;

    private long mSubmissionTime = 0;
    private int mErrorType = 0;
    private Object mErrorObject = null;

    public UploadMediaTagMultiplesCall(WeakReference<Context> weakContext, List<Map> tags) {

        mContext = weakContext;
        mTags = tags;

        mType = CallType.PRIORITY;

        synchronized (TAG) {
            // Gives each instance its own signature: the first is "UploadMediaTagMultiplesCall1",
            // the next ends in 2, and so on. No two instances in a process share one until the int
            // counter wraps.
            mSignature = TAG + sCounter++;
        }
    }

    @Override
    public Context getContext() {
        return mContext.get();
    }

    @Override
    public WeakReference<Context> getWeakContext() {
        return mContext;
    }
    
    @Override
    public void releaseProvider(String providerName) {
        // don't care.
        
    }

    @Override
    public String getSignature() {
        return mSignature;
    }

    @Override
    public void release(ReleaseType releaseType, long delay) {
        if (mParent != null) {
            // Clearing mParent before calling the parent makes any later release or done a no-op.
            QueueManager parent = mParent;
            mParent = null;
            parent.releaseCall(this, releaseType, delay);
        }
    }

    @Override
    public void release(ReleaseType releaseType) {
        release(releaseType, 0);
    }

    @Override
    public void addParent(QueueManager parent) {
        // Attaching a different parent first releases this call from the old one with NO_OP.
        // Passing null therefore detaches the call from its current parent without setting a new
        // one.
        if (mParent != null && mParent != parent) {
            // this should not happen. If it happens release the old parent
            release(ReleaseType.NO_OP);
        }

        if (parent != null) {
            mParent = parent;
        }
    }

    @Override
    public void execute(long executionTimeStamp) {
        Context context = mContext.get();
        // If the context has been collected, nothing happens: no submission time is set, no upload
        // starts, and done is never called from here.
        if (context != null) {
            setSubmissionTime(executionTimeStamp);
            ProviderUtils.uploadMediaTagMultiple(context, mTags, this);
        }
    }

    @Override
    public void done(Cg.Gallery response) {
        if (mParent != null) {
            QueueManager parent = mParent;
            mParent = null;
            parent.done(this, response);
        }
    }

    @Override
    public void setSubmissionTime(long submissionTime) {
        // Zero or negative timestamps are rejected with IllegalArgumentException.
        if (submissionTime <= 0) {
            throw new IllegalArgumentException();
        }

        mSubmissionTime = submissionTime;
    }

    @Override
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
        mErrorObject = errorObject;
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
        // Only logs. A call collected while still attached means done or release was never
        // reached.
        if (mParent != null) {
            Logger.e(TAG, new IllegalStateException("There should not be any reference to parent here"),
                    "FAILURE .... Holding parent refernce....");
        }
        super.finalize();
    }

}
