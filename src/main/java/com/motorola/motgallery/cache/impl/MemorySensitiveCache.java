/*
 * Keeps three maps under the instance lock: soft references to finished objects, the requests
 * waiting per key, and the one running task per key, so concurrent misses for a key share one
 * load. Workers come from a two-thread pool created on the first miss; each fills the maps and
 * posts results to the main looper. The persistence strategy must be set before start, which only
 * starts that strategy; stop drops pending work and stops it again.
 */
package com.motorola.motgallery.cache.impl;

import android.os.Handler;
import android.os.Looper;

import com.motorola.motgallery.cache.Cache;
import com.motorola.motgallery.cache.PersistenceStrategy;
import com.motorola.motgallery.cache.PersistenceStrategy.PersistenceException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A cache that holds its objects through soft references, so that the VM may reclaim them when
 * memory runs low. A miss is served from the persistence strategy or, failing that, by the object
 * factory on a worker thread; the object is then saved and the waiting completions are called back
 * on the main thread.
 */
public class MemorySensitiveCache<K, V> implements Cache<K, V> {

    private final Map<K, SoftReference<V>> mObjects = new HashMap<K, SoftReference<V>>();
    private final Map<K, List<Pending<V>>> mWaiting = new HashMap<K, List<Pending<V>>>();
    /**
     * One Future per key with a load in progress; its presence is what stops a second submission.
     */
    private final Map<K, Future<?>> mTasks = new HashMap<K, Future<?>>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ObjectFactory<K, V> mObjectFactory;
    private PersistenceStrategy<K, V> mPersistenceStrategy;
    private ExecutorService mExecutor;

    /** The status of one request; a waiting one receives its object when it is created. */
    private static class Pending<V> implements Status<V> {
        private final Object mCompletion;
        /**
         * Volatile because deliver writes state and object on the main thread while any thread may
         * read them.
         */
        private volatile ReadyState mState;
        private volatile V mObject;

        Pending(ReadyState state, V object, Object completion) {
            mState = state;
            mObject = object;
            mCompletion = completion;
        }

        @Override
        public ReadyState getReadyState() {
            return mState;
        }

        @Override
        public V getObject() {
            return mObject;
        }
    }

    public MemorySensitiveCache() {
    }

    @Override
    public Status<V> getObject(K key) {
        return getObject(key, null);
    }

    @Override
    public Status<V> getObject(final K key, Completion<K, V> completion) {
        synchronized (this) {
            SoftReference<V> ref = mObjects.get(key);
            V object = ref == null ? null : ref.get();
            if (object == null) {
                Pending<V> pending = new Pending<V>(Status.ReadyState.Wait, null, completion);
                List<Pending<V>> waiting = mWaiting.get(key);
                if (waiting == null) {
                    waiting = new ArrayList<Pending<V>>();
                    mWaiting.put(key, waiting);
                }
                waiting.add(pending);
                // Only the first miss for a key submits work; later misses join the waiting list
                // and are answered by the same delivery.
                if (!mTasks.containsKey(key)) {
                    mTasks.put(key, executor().submit(new Runnable() {
                        @Override
                        public void run() {
                            create(key);
                        }
                    }));
                }
                return pending;
            }
            // On a hit the completion may be called at once, on the caller's thread and while the
            // lock is held, before the Now status is returned.
            if (completion != null && completion.isCallingOnReadyIfAvailable()) {
                completion.onReady(key, object);
            }
            return new Pending<V>(Status.ReadyState.Now, object, completion);
        }
    }

    private synchronized ExecutorService executor() {
        if (mExecutor == null) {
            // At most two keys load at once; further loads queue in the pool.
            mExecutor = Executors.newFixedThreadPool(2);
        }
        return mExecutor;
    }

    /** Runs on a worker: loads or creates the object, keeps it and calls the waiting requests back. */
    private void create(K key) {
        V object = null;
        Exception failure = null;
        try {
            PersistenceStrategy<K, V> persistence = mPersistenceStrategy;
            if (persistence != null && persistence.isStarted()) {
                object = persistence.load(key);
            }
            if (object == null) {
                object = mObjectFactory.createObject(key);
                if (object == null) {
                    // A factory returning null is treated as a failure, so the waiting requests
                    // get onException instead of a null object.
                    throw new ObjectCreationException("No object created for " + key);
                }
                if (persistence != null && persistence.isStarted()) {
                    try {
                        persistence.save(key, object);
                    } catch (PersistenceException notKept) {
                        // not kept on disk (too large, or a file entry with no bytes): still served
                    }
                }
            }
        } catch (Exception e) {
            failure = e;
        } catch (Error e) {
            // Errors are wrapped too, so the waiting requests are still answered with onException.
            failure = new RuntimeException(e);
        }
        final List<Pending<V>> waiting;
        synchronized (this) {
            // The task and waiting list are removed in the same locked step that stores the
            // object, so a later getObject sees the object or starts a new load, and never joins a
            // list that will not be answered.
            mTasks.remove(key);
            waiting = mWaiting.remove(key);
            if (object != null) {
                mObjects.put(key, new SoftReference<V>(object));
            }
        }
        if (waiting != null) {
            // A null list means cancel or stop removed the requests; the object is still kept but
            // nobody is called back.
            deliver(key, object, failure, waiting);
        }
    }

    private void deliver(final K key, final V object, final Exception failure,
            final List<Pending<V>> waiting) {
        mMainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                for (Pending<V> pending : waiting) {
                    Completion<K, V> completion = (Completion<K, V>) pending.mCompletion;
                    // On failure the status keeps Wait and a null object; only success flips it to
                    // Now before the callback runs.
                    if (failure == null) {
                        pending.mObject = object;
                        pending.mState = Status.ReadyState.Now;
                    }
                    if (completion == null) {
                        continue;
                    }
                    if (failure == null) {
                        completion.onReady(key, object);
                    } else {
                        completion.onException(key, failure);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void cancel(K key) {
        mWaiting.remove(key);
        Future<?> task = mTasks.remove(key);
        if (task != null) {
            // cancel(false) does not interrupt a load already running: it finishes and keeps its
            // object, but the requests dropped here are not called back. Every request for the key
            // is dropped, not just one caller's.
            task.cancel(false);
        }
    }

    @Override
    public V purgeObject(K key) {
        SoftReference<V> ref;
        synchronized (this) {
            ref = mObjects.remove(key);
        }
        // The persistence purge runs outside the lock; the returned object is null when it was
        // never cached or the VM has already cleared it.
        if (mPersistenceStrategy != null) {
            mPersistenceStrategy.purge(key);
        }
        return ref == null ? null : ref.get();
    }

    @Override
    public void purgeAllObjects() {
        synchronized (this) {
            mObjects.clear();
        }
        if (mPersistenceStrategy != null) {
            mPersistenceStrategy.purgeAll();
        }
    }

    @Override
    public void setObjectFactory(ObjectFactory<K, V> objectFactory) {
        mObjectFactory = objectFactory;
    }

    @Override
    public void setPersistenceStrategy(PersistenceStrategy<K, V> persistenceStrategy) {
        mPersistenceStrategy = persistenceStrategy;
    }

    @Override
    public void start() throws CacheException {
        try {
            if (mPersistenceStrategy != null) {
                mPersistenceStrategy.start();
            }
        } catch (PersistenceException e) {
            throw new CacheException("Could not start the persistence", e);
        }
    }

    @Override
    public void stop() throws CacheException {
        synchronized (this) {
            if (mExecutor != null) {
                // shutdownNow interrupts running loads and discards queued ones; with the maps
                // cleared no pending request is answered, while objects already in memory stay. A
                // later miss creates a new pool.
                mExecutor.shutdownNow();
                mExecutor = null;
            }
            mTasks.clear();
            mWaiting.clear();
        }
        try {
            if (mPersistenceStrategy != null) {
                mPersistenceStrategy.stop();
            }
        } catch (PersistenceException e) {
            throw new CacheException("Could not stop the persistence", e);
        }
    }
}
