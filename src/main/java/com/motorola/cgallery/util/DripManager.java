/*
 * Throttles outgoing BlurMother calls: callers add calls to a user or a sync queue, keyed by
 * signature, and a handler on the MyLooper thread drips them out, topping up the calls in flight
 * across both queues to a cap of ten. The user manager is drained before the sync manager, and
 * within a manager priority calls come before normal ones. Calls pushed out of a full queue are
 * dropped, and submitted calls older than five minutes are timed out to free their slots. Calls
 * are also grouped per Context in ContextManager entries keyed by the context's hash code, so
 * clearing a context releases its queued calls together. Registered listeners, held weakly, are
 * told about drips, drops, errors and full or empty queues.
 */
package com.motorola.cgallery.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.motorola.blur.service.apps.photos.protocol.Cg;
import com.motorola.blur.util.Logger;
import com.motorola.blur.util.os.MyLooper;
import com.motorola.cgallery.util.DrippableCall.CallType;
import com.motorola.cgallery.util.DrippableCall.ReleaseType;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.solr.common.util.ConcurrentLRUCache;

public class DripManager {

    private static final String TAG = "BlurMotherDripManager";

    /**
     * Cap on calls submitted and not yet done, counted over both queue managers;
     * dispatchToBlurMother only submits enough to reach it.
     */
    private final static int MAX_DRIP = 10;
    /**
     * Five minutes in milliseconds (300,000): a submitted call older than this is timed out, and a
     * tenth of it (30,000 ms) is the retry interval while calls stay queued.
     */
    private static final long PURGE_DELAY = 5 * 60 * 1000;
    /**
     * Used as the initial capacity of each manager's submitted-call set and must be positive.
     */
    private static final int USER_DRIP = 5;
    private static final int SYNC_DRIP = 4;

    /**
     * Delay in milliseconds before a dispatch after a call is added or finishes; zero posts the
     * user dispatch at once, while sync work waits 50 ms.
     */
    private static final int USER_YIELD = 0;
    private static final int SYNC_YIELD = 50;

    /**
     * Each manager gives both its normal and its priority queue this many signature slots, and
     * reaching it sends queueFull.
     */
    private static final int USER_QUEUE_SIZE = 60;
    private static final int SYNC_QUEUE_SIZE = 100;

    /**
     * The single shared instance: the user queue serves the newest call first, the sync queue the
     * oldest first.
     */
    private static DripManager sDripManager = new DripManager(USER_QUEUE_SIZE, DripStrategy.LIFO, USER_DRIP, 
            USER_YIELD, SYNC_QUEUE_SIZE, DripStrategy.FIFO, SYNC_DRIP, 
            SYNC_YIELD, MAX_DRIP);

    private final static int DISPATCH_TO_BLUR_MOTHER = 1;
    private final static int CLEAR_CONTEXT = 2;

    
    /**
     * Runs on the MyLooper singleton's thread, so every dispatch and every context clear happens
     * there, one message at a time.
     */
    private final Handler mHandler = new Handler(MyLooper.singleton()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPATCH_TO_BLUR_MOTHER: {
                    dispatchToBlurMother();
                    break;
                }
                case CLEAR_CONTEXT: {
                    // msg.obj carries the ContextManager that clearContextCalls already took out
                    // of mContextMap.
                    ContextManager contextManager = (ContextManager) msg.obj;
                    if (contextManager != null) {
                        contextManager.clear();
                    }
                    break;
                }
            }

        }
    };

    private final int mMaxDripAllowed;
    
    public final QueueManagerImpl mUserQueueManager;    
    public final QueueManagerImpl mSyncQueueManager;

    /**
     * Live context entries keyed by Context.hashCode(), guarded by locking the map itself; an
     * entry removes itself once its last outstanding call is released.
     */
    HashMap<Integer, ContextManager> mContextMap = new HashMap<Integer, ContextManager>();
    /**
     * Provider names that disabledProvider refuses; additions and removals lock on the set.
     */
    private final HashSet<String> mDisabledProviders = new HashSet<String>();


    public static DripManager singleton() {
        return sDripManager;
    }

    private DripManager(int userQueueSize, DripStrategy userQueueStrategy, int userDripSize,
            int userYield, int syncQueueSize, DripStrategy syncQueueStrategy,
            int syncDripSize, int syncYield, int maxDripAllowed) {

        mMaxDripAllowed = maxDripAllowed;
        mUserQueueManager = new QueueManagerImpl(QueueType.USER, userQueueSize,
                userQueueStrategy,
                userDripSize, userYield);
        mSyncQueueManager = new QueueManagerImpl(QueueType.SYNC,
                syncQueueSize,
                syncQueueStrategy, syncDripSize, syncYield);

    }

    /**
     * Records the provider as disabled for later checks and asks each call in both managers'
     * normal queues to release that provider.
     */
    public void disableProvider(String providerName) {
        synchronized (mDisabledProviders) {
            mDisabledProviders.add(providerName);
            mUserQueueManager.disable(providerName);
            mSyncQueueManager.disable(providerName);

        }        
}    

    /**
     * Only removes the name from the set; nothing is re-queued or dispatched here.
     */
    public void enableProvider(String providerName) {        
        synchronized (mDisabledProviders) {
            mDisabledProviders.remove(providerName);
        }
    }

    /*
     * Removes the context entry from the context table and releases, on the handler thread,
     * all calls made through that context.
     */
    public void clearContextCalls(Context context) {
        if (context != null) {
            Integer contEntry = Integer.valueOf(context.hashCode());
            ContextManager contextCalls;
            // The entry leaves the map under the lock, so a later getWeakContext or addCall for
            // the same context no longer finds it; the release itself is posted to the handler
            // thread.
            synchronized (mContextMap) {
                contextCalls = mContextMap.get(contEntry);
                mContextMap.remove(contEntry);
            }
            if (contextCalls != null) {
                Message msg = Message.obtain();
                msg.what = CLEAR_CONTEXT;
                msg.obj = contextCalls;
                mHandler.sendMessage(msg);
            }
        }

    }
    
    public QueueManagerImpl getQueueManager(QueueType type) {
        // Any type other than USER, including null, yields the sync manager.
        return type == QueueType.USER? mUserQueueManager : mSyncQueueManager;
    }

    

    private void sendBlurDispatchMessage(long delay) {
        Message msg = Message.obtain();
        msg.what = DISPATCH_TO_BLUR_MOTHER;
        // Removing pending dispatch messages first keeps at most one queued, so a new request
        // replaces the old delay: a sync add at 50 ms followed by a user add at 0 ms dispatches at
        // once.
        mHandler.removeMessages(DISPATCH_TO_BLUR_MOTHER);
        if (delay > 0) {
            mHandler.sendMessageDelayed(msg, delay);
        }
        else {
            mHandler.sendMessage(msg);
        }
    }

    private void dispatchToBlurMother() {
        // One timestamp serves both the stale-entry purge and the time handed to each dripped
        // call.
        long currentTime = System.currentTimeMillis();
        // Purging first stops timed-out calls from counting against the cap below.
        mUserQueueManager.removeStaleEntries(currentTime, PURGE_DELAY);
        mSyncQueueManager.removeStaleEntries(currentTime, PURGE_DELAY);

        int userSubmitCount = mUserQueueManager.mSubmittedCalls.size();
        int syncSubmitCount = mSyncQueueManager.mSubmittedCalls.size();
        
        if ((userSubmitCount + syncSubmitCount) < mMaxDripAllowed) {
            // With 3 user and 4 sync calls in flight and a cap of 10, numSubmit is 10 - 3 - 4 = 3.
            int numSubmit = mMaxDripAllowed - userSubmitCount - syncSubmitCount;
            
            while (numSubmit > 0) {
                
                // The user manager is emptied before the sync one is asked: with 2 user calls
                // queued and 3 slots free, both user calls go, then one sync call.
                DrippableCall call = mUserQueueManager.getSubmitableCall();
                if (call == null) {
                    call = mSyncQueueManager.getSubmitableCall();
                }
                if (call != null) {
                    // The loop relies on a DRIPPED release taking the call out of its queue, as
                    // releaseCall does; otherwise getSubmitableCall would return the same call
                    // again.
                    call.release(ReleaseType.DRIPPED, currentTime);
                    numSubmit--;
                }
                else {
                    // Neither manager has a queued call left, so the loop ends early.
                    numSubmit = 0;
                }
            }
        }
        
        // Re-arms a 30,000 ms retry while calls wait, so they still move when no done or addCall
        // triggers a dispatch; through sendBlurDispatchMessage this also replaces any other
        // pending dispatch.
        if (mUserQueueManager.hasQueuedCalls() || mSyncQueueManager.hasQueuedCalls()) {
             long delay = PURGE_DELAY/10;
            sendBlurDispatchMessage(delay);
        }
    }

    /**
     * Holds the calls queued under one Context so they can be released together; after removeMe
     * nulls the list, every method on the instance does nothing.
     */
    public class ContextManager {

        public ContextManager(WeakReference<Context> context, DrippableCall blurMotherCall) {

            // Only a null weak reference is rejected; its referent must still be alive, because
            // its hash code is read right away.
            if (context == null) {
                throw new IllegalArgumentException();
            }

            mContext = context;
            Context contextRef = mContext.get();
            // The hash is kept so the map entry can still be removed after the referent or the
            // field is gone.
            mHashCode = contextRef.hashCode();
            mOutstandingCalls = new LinkedList<DrippableCall>();
            if (blurMotherCall != null) {
                mOutstandingCalls.add(blurMotherCall);
            }
        }

        WeakReference<Context> mContext;
        final int mHashCode;
        LinkedList<DrippableCall> mOutstandingCalls;

        public synchronized void addBlurMotherCall(DrippableCall blurMotherCall) {
            if (mOutstandingCalls != null) {
                mOutstandingCalls.add(blurMotherCall);
            }
        }

        /**
         * Removing the last outstanding call unregisters the whole entry, so the next
         * getWeakContext for that context builds a fresh ContextManager.
         */
        public synchronized void removeBlurMotherCall(DrippableCall blurMotherCall) {
            if (mOutstandingCalls != null) {
                mOutstandingCalls.remove(blurMotherCall);
                if (mOutstandingCalls.size() == 0) {
                    removeMe();
                }
            }
        }

        /**
         * Runs with this manager's lock held and then takes the map lock; nulling the fields makes
         * any later add or remove on this stale instance a no-op.
         */
        private void removeMe() {
            synchronized (mContextMap) {
                mContextMap.remove(Integer.valueOf(mHashCode));
            }
            mContext = null;
            mOutstandingCalls = null;
        }

        public synchronized void clear() {
            if (mOutstandingCalls != null) {
                // Each call is released as CONTEXT_DESTROYED while this list is being walked;
                // releaseCall's branch for that type does not call removeFromContext, so the walk
                // is not disturbed.
                Iterator<DrippableCall> it = mOutstandingCalls.iterator();
                while (it.hasNext()) {
                    DrippableCall call = it.next();
                    call.release(ReleaseType.CONTEXT_DESTROYED);
                }
                mOutstandingCalls.clear();
                removeMe();
            }
        }

    }

    /**
     * Chooses, without removing it, which queued call drips next; both strategies return null for
     * an empty queue.
     */
    public static enum DripStrategy {
        FIFO, LIFO;

        public DrippableCall get(ConcurrentLRUCache<String, DrippableCall> queue) {
            return (this == FIFO) ? fifo(queue) : lifo(queue);
        }

        /**
         * Most recently accessed entry, so the newest request is served first.
         */
        private DrippableCall lifo(ConcurrentLRUCache<String, DrippableCall> queue) {
            DrippableCall value = null;
            if (queue.size() > 0) {
                Map<String, DrippableCall> entries = queue.getLatestAccessedItems(1);
                Collection<DrippableCall> query = entries.values();
                Iterator<DrippableCall> qvals = query.iterator();
                if (qvals.hasNext()) {
                    value = qvals.next();
                }

            }
            return value;
        }

        /**
         * Least recently accessed entry, so calls leave in the order they were queued.
         */
        private DrippableCall fifo(ConcurrentLRUCache<String, DrippableCall> queue) {
            DrippableCall value = null;
            if (queue.size() > 0) {
                Map<String, DrippableCall> entries = queue.getOldestAccessedItems(1);
                Collection<DrippableCall> query = entries.values();
                Iterator<DrippableCall> qvals = query.iterator();
                if (qvals.hasNext()) {
                    value = qvals.next();
                }
            }
            return value;
        }

    }
    
    public enum QueueType{
        USER,
        SYNC
    }

    /**
     * One manager owns a normal and a priority queue, both ConcurrentLRUCache instances keyed by
     * call signature, plus the set of calls it has dripped and not yet seen done.
     */
    public class QueueManagerImpl implements QueueManager {
        private HashSet<ListenerReference> mListenerSet = null;
        private final QueueType mType;
        private final DripStrategy mQueueDripStrategy;
        /**
         * Keyed by signature, so a second call with the same signature is ignored while the first
         * is still queued.
         */
        private final ConcurrentLRUCache<String, DrippableCall> mQueue; // Use concurrent LRU cache as queue...
        private final ConcurrentLRUCache<String, DrippableCall> mPriorityQueue; // Use concurrent LRU cache as queue...
        private final int mQueueSize;
        private final int mDripSize;
        private final int mYieldTimeOut;

        /**
         * Calls dripped and waiting for done; dispatchToBlurMother counts them against the cap,
         * and access locks on the set itself.
         */
        private final HashSet<DrippableCall> mSubmittedCalls;

        private TestCallSubmitClient mTestCallSubmitClient;
        private BlurCallSubmitClient mBlurCallSubmitClient;
        private SyncBlurCallSubmitInterface mSyncCallSubmitClient;
        
        public QueueManagerImpl(QueueType type, int queueSize, DripStrategy dripStrategy,
                int dripSize,
                int yieldTimeOut) {
            // Non-positive sizes are rejected before any queue is built.
            if ((dripSize <= 0) || (queueSize <= 0)) {
                throw new IllegalArgumentException();
            }

            mType = type;
            mQueueSize = queueSize;
            mQueue = createQueue(queueSize);
            mQueueDripStrategy = dripStrategy;
            mDripSize = dripSize;
            mSubmittedCalls = new HashSet<DrippableCall>(dripSize);
            mPriorityQueue = createQueue(queueSize);
            mYieldTimeOut = yieldTimeOut;
        }

        @Override
        public boolean canQueue(CallType callType) {
            boolean state = false;
            switch (callType) {
                case NORMAL: {
                    Logger.e(TAG,
                            new Object[] {"Queue Size =", (mQueue.size() + "Max size =" + mQueueSize)});
                    if (mQueue.size() < mQueueSize) {
                        state = true;
                    }
                }
                    break;
                case PRIORITY: {
                    if (mPriorityQueue.size() < mQueueSize) {
                        state = true;
                    }
                }
                    break;
            }
            return state;
        }

        public boolean canQueue() {
            // True only while neither queue has reached its size.
            return mQueue.size() < mQueueSize && mPriorityQueue.size() < mQueueSize;
        }

        /**
         * The sync and blur submit clients exclude each other per manager: once one exists, asking
         * for the other throws IllegalStateException, and each is built once and then reused.
         */
        public synchronized SyncBlurCallSubmitInterface getSyncCallSubmitClient() {
            if (mSyncCallSubmitClient == null) {
                if (mBlurCallSubmitClient != null) {
                    throw new IllegalStateException();
                }
                mSyncCallSubmitClient = new SyncBlurCallSubmitInterface(this);
            }
            return mSyncCallSubmitClient;
        }
        
        public TestCallSubmitClient getTestCallSubmitClient() {
            if (mTestCallSubmitClient == null) {
                mTestCallSubmitClient = new TestCallSubmitClient(this);
            }
            return mTestCallSubmitClient;
        }

        public synchronized BlurCallSubmitClient getBlurCallSubmitClient() {
            if (mBlurCallSubmitClient == null) {
                if(mSyncCallSubmitClient != null) {
                    throw new IllegalStateException();
                }
                mBlurCallSubmitClient = new BlurCallSubmitClient(this);
            }
            return mBlurCallSubmitClient;
        }
        
        private ConcurrentLRUCache<String, DrippableCall> getSubmitQueue(DrippableCall call) {
            CallType callType = call.getCallType();
            // Anything not NORMAL goes to the priority queue.
            return callType == CallType.NORMAL ? mQueue : mPriorityQueue;
        }
        

        private ConcurrentLRUCache<String, DrippableCall> createQueue(final int queueSize) {
            // The arguments are upper mark queueSize, lower mark queueSize - 2, acceptable mark
            // queueSize - 1 and initial size queueSize, with no cleanup thread; for the user size
            // of 60 the marks are 60, 58 and 59. Each call the cache evicts is released as
            // DROPPED, the release type whose releaseCall branch sends queueOverflow.
            return new ConcurrentLRUCache<String, DrippableCall>(queueSize, queueSize - 2, queueSize - 1, queueSize, false, false,
                        new ConcurrentLRUCache.EvictionListener<String, DrippableCall>() {
                            @Override
                            public void evictedEntry(String string, DrippableCall drippableCall) {
                                drippableCall.release(ReleaseType.DROPPED);
                            }
                        });
        }

        /*
         * The listeners are added or removed from the queue manager. The listener
         * object is stored in a WeakReference so that it does not leak memory.
         */
        public synchronized void addQueueListener(DrippableQueueListener queueListener) {
            // A null listener is ignored; each listener is wrapped in a ListenerReference so it
            // can still be garbage-collected.
            if (queueListener != null) {
                if (mListenerSet == null) {
                    mListenerSet = new HashSet<ListenerReference>();
                }
                synchronized (mListenerSet) {
                    mListenerSet.add(new ListenerReference(queueListener));
                }
            }
        }

        public synchronized void removeQueueListener(DrippableQueueListener queueListener) {
            if (mListenerSet != null && queueListener != null) {
                synchronized (mListenerSet) {
                    // A fresh wrapper finds the stored one because ListenerReference equality goes
                    // by the listener's hash code.
                    mListenerSet.remove(new ListenerReference(queueListener));
                }
            }
        }

        @Override
        public WeakReference<Context> getWeakContext(Context context) {
            if (context == null) {
                throw new IllegalArgumentException();
            }
            ContextManager contextManager;
            WeakReference<Context> contextRef;

            int contextHash = context.hashCode();
            synchronized (mContextMap) {
                contextManager = mContextMap.get(contextHash);
                if (contextManager == null) {
                    contextManager = new ContextManager(new WeakReference<Context>(context), null);
                    mContextMap.put(contextHash, contextManager);
                }
            }
            contextRef = contextManager.mContext;
            return contextRef;
        }

        @Override
        public boolean disabledProvider(String associatedProvider, DrippableCall call) {
            // For a disabled provider the call gets the PROVIDER_DISABLED error and listeners get
            // executionError; the call is not taken out of any queue here.
            boolean providerDisabled = false;
            if (mDisabledProviders.contains(associatedProvider)) {
                call.setError(DrippableCall.PROVIDER_DISABLED, null);
                sendExecutionErrorNotification(call);
                providerDisabled = true;
            }            
            return providerDisabled;
        }

        @Override
        public void releaseCall(DrippableCall call, ReleaseType releaseType, long currentTime) {
            switch (releaseType) {
                case DROPPED: {
                    removeFromContext(call);
                    removeFromQueue(call, mQueue);
                    removeFromQueue(call, mPriorityQueue);
                    sendDroppedNotification(call);
                    break;
                }
                case DRIPPED: {
                    removeFromContext(call);
                    removeFromQueue(call, mQueue);
                    removeFromQueue(call, mPriorityQueue);
                    // Added before execute, so a done that arrives while execute runs finds the
                    // call in the set to remove.
                    addToSubmitted(call);
                    call.execute(currentTime);
                    sendDripNotification(call);
                    break;
                }
                case NO_OP: {
                    removeFromContext(call);
                    removeFromQueue(call, mQueue);
                    removeFromQueue(call, mPriorityQueue);
                    sendNoOpNotification(call);
                    break;
                }
                // No context removal and no notification: ContextManager.clear is walking its own
                // list when it releases with this type.
                case CONTEXT_DESTROYED: {
                    removeFromQueue(call, mQueue);
                    removeFromQueue(call, mPriorityQueue);
                    break;
                }
            }

            // Checked after every release, so queueEmpty is sent again on each release that leaves
            // both queues empty.
            if (!hasQueuedCalls()) {
                sendQueueEmptyNotification();
            }

        }

        /**
         * Each notifier walks the listener set under its lock and drops wrappers whose listener
         * has been collected, so dead listeners are pruned only when a notification goes out.
         */
        private void sendNoOpNotification(DrippableCall call) {
            if (mListenerSet != null) {
                synchronized (mListenerSet) {
                    Iterator<ListenerReference> it = mListenerSet.iterator();
                    while (it.hasNext()) {
                        ListenerReference lisRef = it.next();
                        DrippableQueueListener listener = lisRef.get();
                        if (listener != null) {
                            listener.callNoop(call);
                        }
                        else {
                            it.remove();
                        }
                    }
                }
            }
        }

        private void sendDripNotification(DrippableCall call) {
            if (mListenerSet != null) {
                synchronized (mListenerSet) {
                    Iterator<ListenerReference> it = mListenerSet.iterator();
                    while (it.hasNext()) {
                        ListenerReference lisRef = it.next();
                        DrippableQueueListener listener = lisRef.get();
                        if (listener != null) {
                            listener.queueDrip(mType, call);
                        }
                        else {
                            it.remove();
                        }
                    }
                }
            }
        }

        private void sendDroppedNotification(DrippableCall call) {
            if (mListenerSet != null) {
                synchronized (mListenerSet) {
                    Iterator<ListenerReference> it = mListenerSet.iterator();
                    while (it.hasNext()) {
                        ListenerReference lisRef = it.next();
                        DrippableQueueListener listener = lisRef.get();
                        if (listener != null) {
                            listener.queueOverflow(mType, call);
                        }
                        else {
                            it.remove();
                        }
                    }
                }
            }
        }

        private void sendExecutionErrorNotification(DrippableCall call) {
            if (mListenerSet != null) {
                synchronized (mListenerSet) {
                    Iterator<ListenerReference> it = mListenerSet.iterator();
                    while (it.hasNext()) {
                        ListenerReference lisRef = it.next();
                        DrippableQueueListener listener = lisRef.get();
                        if (listener != null) {
                            listener.executionError(call);
                        }
                        else {
                            it.remove();
                        }
                    }
                }
            }
        }

        /**
         * Sent by addCall when a queue reaches its size.
         */
        private void sendQueueFullNotification() {
            if (mListenerSet != null) {
                synchronized (mListenerSet) {
                    Iterator<ListenerReference> it = mListenerSet.iterator();
                    while (it.hasNext()) {
                        ListenerReference lisRef = it.next();
                        DrippableQueueListener listener = lisRef.get();
                        if (listener != null) {
                            listener.queueFull(mType);
                        }
                        else {
                            it.remove();
                        }
                    }
                }
            }
        }

        /**
         * Sent by releaseCall whenever both queues of this manager are empty.
         */
        private void sendQueueEmptyNotification() {
            if (mListenerSet != null) {
                Logger.e(TAG, new Object[] {"Entering from queue empty"});
                synchronized (mListenerSet) {
                    Iterator<ListenerReference> it = mListenerSet.iterator();
                    while (it.hasNext()) {
                        ListenerReference lisRef = it.next();
                        DrippableQueueListener listener = lisRef.get();
                        if (listener != null) {
                            listener.queueEmpty(mType);
                        }
                        else {
                            it.remove();
                        }
                    }
                }
                Logger.e(TAG, new Object[] {"Exiting from queue empty"});
            }
        }

        private void removeFromQueue(DrippableCall call,
                ConcurrentLRUCache<String, DrippableCall> queue) {
            // Removal is by signature and does nothing when the signature is absent.
            queue.remove(call.getSignature());
        }

        private void removeFromContext(DrippableCall call) {
            // Calls with no context, or whose context has no ContextManager, are skipped.
            Context context = call.getContext();
            ContextManager contextManager = getContextManager(context);
            if (contextManager != null) {
                contextManager.removeBlurMotherCall(call);
            }
        }

        private ContextManager getContextManager(Context context) {
            synchronized (mContextMap) {
                // Looked up by hash code, the same key getWeakContext registers under.
                return context == null ? null : mContextMap.get(context.hashCode());
            }
        }

        private void addToSubmitted(DrippableCall call) {
            synchronized (mSubmittedCalls) {
                // Links the call to this manager as it enters the submitted set;
                // removeStaleEntries clears the link with addParent(null) on timeout.
                call.addParent(this);
                mSubmittedCalls.add(call);
            }
        }

        @Override
        public synchronized void addCall(DrippableCall call) {
            ConcurrentLRUCache<String, DrippableCall> queue = getSubmitQueue(call);
            if (queue.get(call.getSignature()) == null) {
                call.addParent(this);
                queue.put(call.getSignature(), call);
                Context context = call.getContext();
                ContextManager contextManager = getContextManager(context);
                if (contextManager != null) {
                    contextManager.addBlurMotherCall(call);
                }
                // Equality, not greater-or-equal, so queueFull fires as the queue reaches its
                // size, such as on the 60th distinct user call; further growth is left to the
                // cache's eviction.
                if (queue.size() == mQueueSize) {
                    sendQueueFullNotification();
                }
                sendBlurDispatchMessage(mYieldTimeOut);
            }

        }

        @Override
        public void done(DrippableCall call, Cg.Gallery result) {
            synchronized (mSubmittedCalls) {
                mSubmittedCalls.remove(call);
                sendBlurDispatchMessage(mYieldTimeOut);
            }
        }

        public boolean hasQueuedCalls() {
            return (mQueue.size() > 0) || (mPriorityQueue.size() > 0);
        }

        public void disable(String providerName) {
            // Passing the current size asks for every entry of the normal queue.
            for (DrippableCall call : mQueue.getLatestAccessedItems(mQueue.size()).values()) {
                call.releaseProvider(providerName);
            }
        }

        public DrippableCall getSubmitableCall() {
            DrippableCall value = null;
            // Priority calls drip oldest first whatever this manager's strategy; null comes back
            // when both queues are empty.
            if (mPriorityQueue.size() > 0) {
                value = DripStrategy.FIFO.get(mPriorityQueue);
            }
            else {
                if (mQueue.size() > 0) {
                    value = mQueueDripStrategy.get(mQueue);
                }
            }
            return value;
        }

        public void removeStaleEntries(long currentTime, long purgeDelay) {
            synchronized (mSubmittedCalls) {
                Iterator<DrippableCall> it = mSubmittedCalls.iterator();
                while (it.hasNext()) {
                    DrippableCall entry = it.next();
                    // With purgeDelay 300,000 ms, a call submitted at t = 0 is timed out by a
                    // dispatch at t = 300,001 but not at t = 300,000.
                    if ((currentTime - entry.getSubmissionTime()) > purgeDelay) {
                        it.remove();
                        entry.setError(DrippableCall.EXECUTION_TIMEOUT, null);
                        entry.addParent(null);
                        sendExecutionErrorNotification(entry);
                    }
                }
            }
        }

        /**
         * Equality and hash come from the listener's hash code captured at construction, so a
         * fresh wrapper for the same listener matches a stored one even after that listener is
         * collected.
         */
        public final class ListenerReference extends WeakReference<DrippableQueueListener> {
            final int mHashValue;

            public ListenerReference(DrippableQueueListener queueListener) {
                super(queueListener);
                mHashValue = queueListener.hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                return ((obj != null) && (obj.hashCode() == mHashValue));
            }

            @Override
            public int hashCode() {
                return mHashValue;
            }
        }
    }

}
