/*
 * Stand-in for the imaging engine's com.scalado.base.Iterator: a pending engine job (decode setup,
 * render, encode) that runs when stepped; getObject() gives the job's result.
 */
package com.scalado.base;

import java.io.IOException;

public class Iterator {
    public interface Job {
        Object run() throws IOException;
    }

    private final Job mJob;
    private boolean mDone;
    private Object mObject;

    public Iterator(Job job) {
        mJob = job;
    }

    /** Runs the job to its end (the engine's steps are not split up here). */
    public void step(int steps) throws IOException {
        if (!mDone) {
            mObject = mJob.run();
            mDone = true;
        }
    }

    public Object getObject() {
        return mObject;
    }
}
