package com.motorola.cgallery.picturecache;

import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages a generic soft reference cache of values in memory and allows clients to
 * populate from any DataSource. The cache is populated via batchloading without
 * any prior registration of keys. All cache cleaning is done by removing
 * the least recently used entries.
 * 
 *
 * @param <K>
 * @param <V>
 */
public abstract class BatchLoadedSoftCache<K, V> extends BatchLoadedCache<K, V> {
    private static final String TAG = BatchLoadedSoftCache.class.getSimpleName();
    
    /**
     * Values are held through SoftReference, so the GC may reclaim them under memory pressure. A
     * reclaimed entry is removed the next time it is read.
     */
    private Map<K, SoftReference<V>> mKey2SoftRefValue;

    /**
     *
     * @param maxCapacity largest number of keys, values the cache can hold
     * @param numKeysCollectedBeforeBatchLoad batch loaded if buffered key count reaches this value.
     * @param millisDelayBeforeBatchLoad batch loaded after this time past from last enqueueKey call
     */
    public BatchLoadedSoftCache(int maxCapacity, int numKeysCollectedBeforeBatchLoad,
            long millisDelayBeforeBatchLoad, Looper workerLooper) {
        super(maxCapacity, numKeysCollectedBeforeBatchLoad, millisDelayBeforeBatchLoad,
        		workerLooper);
        mKey2SoftRefValue = Collections.synchronizedMap(new LeastRecentlyUsedCache<K,
                SoftReference<V>>(maxCapacity));
        // The base map is unused here, so every base method that touches mKey2Value must be
        // overridden in this class.
        mKey2Value = null;
    }

    /**
     *
     * @param maxCapacity largest number of keys, values the cache can hold
     */
    public BatchLoadedSoftCache(int maxCapacity, Looper workerLooper) {
        this(maxCapacity, DEFAULT_NUMKEYS_COLLECTED_BEFORE_BATCHLOAD,
        		DEFAULT_MILLISE_DELAY_BEFORE_BATCHLOAD, workerLooper);
    }
    
    @Override
    public int size() {
    	return mKey2SoftRefValue.size();
    }
    
    /**
     * Returns the map's live key view. Iterating it requires synchronizing on mKey2SoftRefValue.
     */
    public synchronized Set<K> getKeys() {
    	return mKey2SoftRefValue.keySet();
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
    	final SoftReference<V> valueRef = mKey2SoftRefValue.get(key);
    	if (valueRef != null) {
    		value = valueRef.get();
    		if (value == null) {
    			// A reclaimed value drops its entry and notifies listeners, then falls through to
    			// re-enqueue the key.
    			lockedClearValue(key);
    		}
    	}
    	if (value == null) {
    		this.sendRequestEnqueueKey(key);
    	}
    	return value;
    }
    
    /**
     * Called from the worker during a batch load as well. A reclaimed entry counts as missing, so
     * it gets reloaded.
     */
    public synchronized boolean hasValue(K key) {
    	boolean hasValidValue = false;
    	if (mKey2SoftRefValue.containsKey(key)) {
    		final SoftReference<V> valueRef = mKey2SoftRefValue.get(key);
    		final V value = valueRef.get();
    		if (value == null) {
    			// The value was reclaimed by garbage collector
    			lockedClearValue(key);
    		} else {
    			hasValidValue = true;
    		}
    	}
    	return hasValidValue;
    }
    
    /**
     * Removes all keys and values from the underlying cache and optionally notifies data source listeners.
     * @param notifyListeners - if true notifies dataSource subscribes that something changed.
     */
    public synchronized void clear(boolean notifyListeners) {
    	this.mKey2SoftRefValue.clear();
        this.sendRequestClearAllKeys(notifyListeners);
    }
    
    /**
     * Clear a value with specified key from this cache.
     * @param key to clear
     */
    public synchronized void clearValue(K key) {
    	this.lockedClearValue(key);
    }
    
    /**
     * Clear a list of values associated with keys from this cache.
     * @param keys list of keys
     */
    public synchronized void clearValues(List<K> keys) {
    	if (keys != null && keys.size() > 0) {
    		for (K key : keys) {
    			this.mKey2SoftRefValue.remove(key);
    		}
    		this.sendRequestClearKeyList(keys);
    	}
    }
    
    /**
     * Set value in cache for key
     * @param key - key associated with value in cache
     * @param value - value from value source
     */
    @Override
    protected synchronized void setValue(K key, V value) {
    	// Only a soft reference is kept, so a freshly stored value can be reclaimed before anyone
    	// reads it.
    	mKey2SoftRefValue.put(key, new SoftReference<V> (value));
    }
    
    /**
     * Removes the key; callers hold the cache lock.
     * @param key
     */
    private void lockedClearValue(K key) {
    	this.mKey2SoftRefValue.remove(key);
    	this.sendRequestClearKey(key);
    }
    
}
