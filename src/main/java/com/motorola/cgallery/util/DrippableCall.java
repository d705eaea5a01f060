/*
 * Contract for a call that can be queued by signature, tied to a weak Context, executed with a
 * start time, given an error code and released in one of four ways. QueueManager implementations
 * drive it through addParent, release and done.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.blur.service.apps.photos.protocol.Cg;

import java.lang.ref.WeakReference;

public interface DrippableCall {

    public static enum CallType {
        NORMAL, PRIORITY;
    }

    public static enum ReleaseType {
        NO_OP, DROPPED, DRIPPED, CONTEXT_DESTROYED;
    }

    /**
     * Joins the parts of a signature, as computeSignature does in the call classes.
     */
    char SEPARATOR = ':';

    String getSignature();

    WeakReference<Context> getWeakContext();

    public Context getContext();

    void execute(long ctimeMillis);

    int getErrorType();

    public Object getErrorObject();

    public void setError(int errorType, Object errorObject);

    void release(ReleaseType type);

    void releaseProvider(String providerName);

    void release(ReleaseType releaseType, long currentTime);

    void addParent(QueueManager queueManagerImpl);

    void done(Cg.Gallery gallery);

    public long getSubmissionTime();

    public void setSubmissionTime(long time);

    public CallType getCallType();

    /**
     * Error codes for setError; the negative ones mark a timeout and a disabled provider.
     */
    public int NO_ERROR = 0;
    public int EXECUTION_TIMEOUT = -1;
    public int PROVIDER_DISABLED = -2;

}
