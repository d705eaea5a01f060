package com.motorola.cgallery.picturecache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.motorola.blur.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages a generic cache of pictures in memory and allows clients to
 * populate from any DataSource. The cache is populated via batchloading without
 * any prior registration of keys. All cache cleaning is done by removing
 * the least recently used entries.
 * 
 *
 * @param <K>
 * @param <V>
 */

public abstract class BatchLoadedCache<K, V> {
    private static final String TAG = BatchLoadedCache.class.getSimpleName();
    
    /**
     * A change including reset has occurred.
     * Client can retrieve data value from the cache.
     */
    public static final int MESSAGE_CACHE_HAS_NEW_VALUES = 1000;
    
    /**
     * Default wait (ms) since last enqueueKey before batch loading all
     * those keys in one call.
     */
    public static final long DEFAULT_MILLISE_DELAY_BEFORE_BATCHLOAD = 600;
    
    /**
     * Default number of keys enqueued before they are bulk loaded in one call.
     */
    public static final int DEFAULT_NUMKEYS_COLLECTED_BEFORE_BATCHLOAD = 10;
    
    private static final int MAX_LISTENERS = 10;
    
    private Set<Handler> mOnCacheChangedListeners;
    private long mMillisDelayBeforeBatchLoad;
    private int mNumKeysCollectedBeforeBatchLoad;

    protected Map<K, V> mKey2Value;
    /**
     * While false, a batch load still runs, but the queued keys are kept and listeners are not
     * notified. resume() then requests another batch load.
     */
    protected boolean ready = true;
    
    private BatchLoadHandler mBatchLoadHandler;

    /**
     *
     * @param maxCapacity largest number of keys, values the cache can hold
     * @param numKeysCollectedBeforeBatchLoad batch loaded if buffered key count reaches this value.
     * @param millisDelayBeforeBatchLoad batch loaded after this time past from last enqueueKey call
     */
    public BatchLoadedCache(
            int maxCapacity, int numKeysCollectedBeforeBatchLoad,
            long millisDelayBeforeBatchLoad, Looper workerLooper) {
        // LeastRecentlyUsedCache is given maxCapacity. Entries are written and read both from the
        // worker looper and from callers.
        this.mKey2Value = Collections.synchronizedMap(
                new LeastRecentlyUsedCache<K, V>(maxCapacity));
        this.mOnCacheChangedListeners = Collections.synchronizedSet(
                new HashSet<Handler>());
        this.mBatchLoadHandler = new BatchLoadHandler(workerLooper);

        this.mNumKeysCollectedBeforeBatchLoad = numKeysCollectedBeforeBatchLoad;
        this.mMillisDelayBeforeBatchLoad = millisDelayBeforeBatchLoad;
    }

    public void pause(){
        ready = false;
    }

    public void resume(){
        ready = true;
        // Retries the keys that were kept queued while paused.
        mBatchLoadHandler.sendEmptyMessage(BatchLoadHandler.REQUEST_BATCHLOAD_VALUES);
    }

    /**
     *
     * @param maxCapacity largest number of keys, values the cache can hold
     */
    public BatchLoadedCache(int maxCapacity, Looper workerLooper) {
        this(maxCapacity, DEFAULT_NUMKEYS_COLLECTED_BEFORE_BATCHLOAD,
                DEFAULT_MILLISE_DELAY_BEFORE_BATCHLOAD, workerLooper);
    }

    /**
     * Populates values for these keys. The cache will be emptied if it's size surpasses maxCapacity.
     * The least recently used keys will be evicted in this case.
     *
     * @param keys - to be loaded
     * @return number of values loaded
     */
    public abstract int batchLoadValuesHook(Set<K> keys);


    /**
     * Set to see updates to MemCache values.
     *
     * <p>Implement {@link Handler#dispatchMessage} and handle
     * message codeS {@link #MESSAGE_CACHE_HAS_NEW_VALUES}
     * Client can retrieve data from the cache.
     *
     * @param onCacheChangedDataListener
     */
    public synchronized void addOnCacheChangedListener(Handler onCacheChangedDataListener) {
        // The size is checked before adding, so the warning only appears once more than
        // MAX_LISTENERS handlers are already registered, that is, from the twelfth add on.
        if (mOnCacheChangedListeners.size() > MAX_LISTENERS) {
            Logger.w(TAG, "This cache's performance will suffer if it needs to notify an excessively high number of listeners. Consider reducing the number of listeners to this cache.");
        }
        this.mOnCacheChangedListeners.add(onCacheChangedDataListener);
    }

    /**
     * Removes listener for updates to the MemCache values.
     *
     * @param onCacheHasNewDataListener
     */
    public synchronized void removeOnCacheChangedDataListener(Handler onCacheHasNewDataListener) {
        this.mOnCacheChangedListeners.remove(onCacheHasNewDataListener);
    }
    
    public int size() {
    	return mKey2Value.size();
    }
    
    /**
     * Fetch a value that is pre-loaded. This will also queue the key to be
     * be picture loaded again if not already loaded.
     * 
     * @param key
     * @return value or null
     */
    public synchronized V getValue(K key) {
    	V value = null;
    	if (key == null) {
    		return null;
    	}
    	// A miss only enqueues the key. The value arrives later on the worker thread, and
    	// listeners then get MESSAGE_CACHE_HAS_NEW_VALUES. A null key returns null and is never
    	// enqueued.
    	value = mKey2Value.get(key);
    	if (value == null) {
    		this.sendRequestEnqueueKey(key);
    	}
    	return value;
    }
    
    /**
     * Does the cache have a value for a key. Does not queue the key for load.
     * @param key
     * @return
     */
    public synchronized boolean hasValue(K key) {
        return mKey2Value.containsKey(key);
    }

    /**
     * Removes all keys and values from the underlying cache and broadcasts from the
     * data source to notify about what's changed.
     */
    public synchronized void clear() {
        clear(true);
    }
    
    /**
     * Removes all keys and values from the underlying cache and optionally notifies data source listeners.
     * @param notifyListeners - if true notifies dataSource subscribes that something changed.
     */
    public synchronized void clear(boolean notifyListeners) {
        this.mKey2Value.clear();
        // The clear message is queued behind any enqueue messages already sent, so keys requested
        // before clear() are dropped from the pending queue as well.
        this.sendRequestClearAllKeys(notifyListeners);
    }
    
    /**
     * Clear a value with specified key from this cache.
     * @param key to clear
     */
    public synchronized void clearValue(K key) {
    	mKey2Value.remove(key);
    	this.sendRequestClearKey(key);
    }
    
    /**
     * Clear a list of values associated with keys from this cache.
     * @param keys list of keys
     */
    public synchronized void clearValues(List<K> keys) {
    	if (keys != null && keys.size() > 0) {
    		for (K key : keys) {
    			mKey2Value.remove(key);
    		}
    		this.sendRequestClearKeyList(keys);
    	}
    }

    /**
     * Set value in cache for key
     * @param key - key associated with value in cache
     * @param value - value from value source
     */
    protected synchronized void setValue(K key, V value) {
    	mKey2Value.put(key, value);
    }
    

    /**
     * Could be overridden to run on UI thread.
     * @param key
     */
    protected void sendRequestEnqueueKey(K key) {
        // mKeys is only touched on the worker looper, through these messages.
        Message msg = mBatchLoadHandler.obtainMessage(BatchLoadHandler.REQUEST_ENQUEUE_KEY,
                key);
        mBatchLoadHandler.sendMessage(msg);
    }

    /**
     * Could be overridden to run on UI thread.
     */
    protected void sendRequestClearAllKeys(boolean notifyListeners) {
        mBatchLoadHandler.sendEmptyMessage(BatchLoadHandler.REQUEST_CLEAR_ALL_KEYS);
        if (notifyListeners) {
            notifyListeners();
        }
    }

    protected void sendRequestClearKey(K key) {
    	Message msg = mBatchLoadHandler.obtainMessage(BatchLoadHandler.REQUEST_CLEAR_KEY,
    			key);
		mBatchLoadHandler.sendMessage(msg);
    	notifyListeners();
    }
    
    protected void sendRequestClearKeyList(List<K> keys) {
    	// The caller's list object travels in the message as is, so it should not be changed until
    	// the worker handles it.
    	Message msg = mBatchLoadHandler.obtainMessage(BatchLoadHandler.REQUEST_CLEAR_KEY_LIST, keys);
    	mBatchLoadHandler.sendMessage(msg);
    	notifyListeners();
    }
    
    /**
     * Each listener gets its own message, delivered on that handler's own looper.
     */
    private synchronized void notifyListeners() {
        for (Handler handler : this.mOnCacheChangedListeners) {
            handler.sendEmptyMessage(MESSAGE_CACHE_HAS_NEW_VALUES);
        }
    }

    /**
     * Batch loads at roughly every delayMillis and is notified if there are more buffered keysToBeLoaded
     */
    private class BatchLoadHandler extends Handler{
        private static final int REQUEST_ENQUEUE_KEY = 200;
        private static final int REQUEST_BATCHLOAD_VALUES = 201;
        private static final int REQUEST_CLEAR_ALL_KEYS = 202;
        private static final int REQUEST_CLEAR_KEY = 203;
        private static final int REQUEST_CLEAR_KEY_LIST = 204;
        /**
         * Earliest uptime at which a batch may load. Every new key moves it forward, so a steady
         * stream of keys keeps postponing the load.
         */
        private long mBatchUploadTimeSinceEpoch;

        private LinkedList<K> mKeys;

        public BatchLoadHandler(Looper looper) {
            super(looper);
            this.mKeys = new LinkedList<K>();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REQUEST_ENQUEUE_KEY) {
                handleEnqueueKey(msg);
            } else if (msg.what == REQUEST_BATCHLOAD_VALUES) {
                // The live queue is passed in and is cleared there after a successful load.
                handleBatchLoad(mKeys);
            } else if (msg.what == REQUEST_CLEAR_ALL_KEYS) {
                mKeys.clear();
            } else if (msg.what == REQUEST_CLEAR_KEY) {
            	//this can be slow!!!
            	mKeys.remove(msg.obj);
            } else if (msg.what == REQUEST_CLEAR_KEY_LIST) {
				mKeys.removeAll((List<K>) msg.obj);
			}
        }

        private void handleEnqueueKey(Message msg) {
            @SuppressWarnings("unchecked")
            K key = (K) msg.obj;
            // Duplicate keys are ignored. Once more than mNumKeysCollectedBeforeBatchLoad keys are
            // waiting, the oldest is dropped before the new one is added, so the queue holds at
            // most that count plus one (11 with the default 10).
            if (key != null && !mKeys.contains(key)) {
                if (mKeys.size() > mNumKeysCollectedBeforeBatchLoad) {
                    mKeys.removeFirst();
                }
                mKeys.add(key);
                // Example with a 600 ms delay: keys at t=0 and t=500 mean no load before t=1100.
                mBatchUploadTimeSinceEpoch = SystemClock.uptimeMillis() + mMillisDelayBeforeBatchLoad;
                //queue up the generic batch load message if not already done.
                if(!hasMessages(BatchLoadHandler.REQUEST_BATCHLOAD_VALUES)) {
                    this.sendEmptyMessageDelayed(REQUEST_BATCHLOAD_VALUES,
                            mMillisDelayBeforeBatchLoad);
                }
            }
        }

        private void handleBatchLoad(List<K> keysToBeLoaded) {
            long actualUploadTimeSinceEpoch = SystemClock.uptimeMillis();
            // Re-posts with the full delay rather than the time remaining. With a deadline of 1100
            // checked at 600, the next try runs at 1200.
            if (this.mBatchUploadTimeSinceEpoch > actualUploadTimeSinceEpoch) {
                // wait until batch upload time is up.
                this.sendEmptyMessageDelayed(REQUEST_BATCHLOAD_VALUES, mMillisDelayBeforeBatchLoad);

            } else if (keysToBeLoaded.size() == 0) {
                // nothing to load
                return;
                
            } else {
                // bulkload keys on this handler's looper thread.
                Set<K> requestToLoad = new HashSet<K>(keysToBeLoaded.size());
                // The hook only receives keys that have no value yet.
                for (K key : keysToBeLoaded) {
                    if (!hasValue(key)) {
                        requestToLoad.add(key);
                    }
                }

                int numItemsLoaded = 0;
                if (!requestToLoad.isEmpty()) {
                    numItemsLoaded = batchLoadValuesHook(requestToLoad);
                }
                // While paused, the queue survives so resume() retries it, and no notification is
                // sent even if values were stored.
                if(ready) {
                    keysToBeLoaded.clear();

                    if (numItemsLoaded != 0) {
                        notifyListeners();
                    }
                }
            }
        }
    }
}
