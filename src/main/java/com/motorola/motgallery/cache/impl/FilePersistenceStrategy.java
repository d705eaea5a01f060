package com.motorola.motgallery.cache.impl;

import com.motorola.motgallery.cache.HashStrategy;
import com.motorola.motgallery.cache.ObjectSerializer;
import com.motorola.motgallery.cache.PersistenceStrategy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A class that manages persisting serialized objects to files in a user-provided directory. If the
 * strategy is transient, the files will be deleted when the strategy is stopped. If the LRU queue
 * exceeds the max total size, the LRU queue will have the oldest elements deleted to maintain total
 * size. There is a slight discrepancy in that if an object is loaded from persistence, it isn't put
 * on the head of the LRU queue, only objects saved are put on the head of the LRU queue as
 * newly-added.
 */
public class FilePersistenceStrategy<K, V> implements PersistenceStrategy<K, V> {

    protected final File persistenceDir;
    private final ObjectSerializer<V> serializer;
    private final boolean isTransient;
    private final long maxSizeBytes;
    private final HashStrategy<K> hashStrategy;
    private boolean started;
    /**
     * The newest file is at the head, and eviction takes from the tail. totalFileSize holds the
     * summed lengths of the files in this list.
     */
    private LinkedList<File> files;
    private long totalFileSize;

    public static class Config<K> {
        // whether the persistence directory and files are deleted during stop
        public boolean isTransient = true;
        // the max cumulative file size, where newest files are placed on the head of the queue and
        // files from the tail are deleted to maintain the max size. If less than or equal 0, there
        // is no max size. It is enforced when objects are saved to disk and when the saved files
        // are loaded on start.
        public long maxSizeBytes = 0;
        // the hash strategy used to convert object keys to cache keys/filenames. If null, then the
        // DefaultHashStrategy is used, which just converts from an object key to
        // Integer.toHexString(key.hashCode()).
        public HashStrategy<K> hashStrategy = null;
    }

    /**
     * FilePersistenceStrategy constructor that takes the persistence dir and object serializer,
     * and creates it off a default config
     */
    public FilePersistenceStrategy(File persistence_dir, ObjectSerializer<V> serializer) {
        // Default config: transient, no size cap, and DefaultHashStrategy.
        this(persistence_dir, serializer, new Config<K>());
    }

    /**
     * Full FilePersistenceStrategy constructor that takes a persistence dir, object serializer,
     * and config object to provide all the various params
     */
    public FilePersistenceStrategy(File persistence_dir, ObjectSerializer<V> serializer,
            Config<K> config) {
        persistenceDir = persistence_dir;
        this.serializer = serializer;
        isTransient = config.isTransient;
        maxSizeBytes = config.maxSizeBytes;
        // A null strategy falls back to hex of hashCode, so the config may leave it unset.
        if (config.hashStrategy == null) {
            hashStrategy = new DefaultHashStrategy<K>();
        } else {
            hashStrategy = config.hashStrategy;
        }
        // Starts stopped. start() must run before load, save, purge or purgeAll, or they throw
        // IllegalStateException.
        init();
    }

    /**
     * Clears out any transient variables of the class
     */
    private void init() {
        started = false;
        files = new LinkedList<File>();
        totalFileSize = 0;
    }

    /**
     * Loads the list of files in the persistence dir, coming up with the total file size and
     * trimming files past the end of the queue if necessary
     */
    private void loadSavedFileInfo() {
        File[] list = persistenceDir.listFiles();
        // sort the list with latest timestamp first, that way as it is put in the file info queue
        // the latest timestamp will be at the head of the queue
        Arrays.sort(list, new Comparator<File>() {

            @Override
            public int compare(File a, File b) {
                long a_last = a.lastModified();
                long b_last = b.lastModified();
                // Sorts in descending modification time, so the newest file is first and the size
                // cap below keeps the newest files. It compares values instead of subtracting, so
                // large timestamps cannot overflow the int result.
                return a_last < b_last ? 1 : b_last < a_last ? -1 : 0;
            }

        });
        // keep files while they fit within the max size, delete the rest
        for (File file : list) {
            long length = file.length();
            // Later, smaller files can still fit after a larger one was dropped. With a cap of 100
            // and files of 60, 50 and 30 bytes, newest first, 60 is kept, 50 is deleted (110 >
            // 100) and 30 is kept (total 90).
            if (maxSizeBytes <= 0 || totalFileSize + length <= maxSizeBytes) {
                files.add(file);
                totalFileSize += length;
            } else {
                // immediately delete the file
                file.delete();
            }
        }
    }

    @Override
    public synchronized void start() throws PersistenceException {
        if (started) {
            throw new IllegalStateException("start() was called while already started");
        }
        // create the dir if it doesn't exist yet
        persistenceDir.mkdirs();
        // mkdirs returns false when the dir already exists, so existence is checked afterwards to
        // cover both cases.
        if (!persistenceDir.exists()) {
            throw new PersistenceException("Could not create the persistence dir: "
                    + persistenceDir);
        }

        if (!persistenceDir.canWrite()) {
            throw new PersistenceException("Persistence dir is not writable: "
                    + persistenceDir);
        }
        // Rebuilds the LRU list from files left by an earlier non-transient run, trimmed to the
        // cap.
        loadSavedFileInfo();
        started = true;
    }

    @Override
    public synchronized void stop() throws PersistenceException {
        if (!started) {
            throw new IllegalStateException("This strategy is not currently started");
        }
        // Resetting before deleting leaves the strategy stopped with an empty list, even if the
        // deletion below fails and throws.
        init();
        if (isTransient) {
            // if the dir and files couldn't be deleted successfully, then throw an exception
            // marking that it failed
            boolean something_failed = false;
            File[] files = persistenceDir.listFiles();
            // listFiles gives null when the dir is already gone. Then nothing is deleted and no
            // exception is raised.
            if (files != null) {
                for (File file : files) {
                    if (!file.delete()) {
                        something_failed = true;
                    }
                }
                // A directory can only be deleted once it is empty, so this has to follow the file
                // loop.
                if (!persistenceDir.delete()) {
                    something_failed = true;
                }
            }

            if (something_failed) {
                throw new PersistenceException(
                        "The persistence dir and its contents could not be deleted on stop()");
            }
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    /**
     * Load an object from a file in the persistence dir with the same id
     *
     * @param key the object id of the object to query for in the persistence dir
     * @return the deserialized object, or null if the file didn't exist or wasn't readable
     * @throws PersistenceException if the file couldn't be read or deserialized, in which case the
     * file is deleted
     */
    @Override
    public synchronized V load(K key) throws PersistenceException {
        if (!started) {
            throw new IllegalStateException("This strategy is not currently started");
        }
        if (key == null) {
            throw new IllegalArgumentException("load() called with a null key");
        }

        // if the file doesn't exist, return null
        File cache_file = new File(persistenceDir, hashStrategy.hashKey(key));
        V object = null;
        BufferedInputStream bis = null;
        boolean loaded = false;
        // A missing or unreadable file gives null rather than an exception, so callers treat it as
        // not persisted.
        if (cache_file.exists() && cache_file.canRead()) {
            try {
                bis = new BufferedInputStream(new FileInputStream(cache_file));
                object = serializer.deserialize(bis);
                loaded = true;
            } catch (Exception ex) {
                throw new PersistenceException(ex);
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (Exception ignore) {
                    }
                }
                // loaded is set only after deserialize returns. Any file that failed to load is
                // removed, so the next load does not fail on it again.
                if (!loaded) {
                    if (files.remove(cache_file)) {
                        totalFileSize -= cache_file.length();
                    }
                    cache_file.delete();
                }
            }
        }
        return object;
    }

    @Override
    public synchronized void save(K key, V object) throws PersistenceException {
        if (!started) {
            throw new IllegalStateException("This strategy is not currently started");
        }
        if (key == null) {
            throw new IllegalArgumentException("save() called with a null key");
        }
        if (object == null) {
            throw new IllegalArgumentException("save() called with a null object");
        }

        File cache_file = createFileFromKey(key);
        // A re-save replaces the tracked entry, so its old length is dropped before writing.
        if (files.remove(cache_file)) {
            totalFileSize -= cache_file.length();
        }
        boolean saved = false;
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream truncates any existing file for the same key, so a re-save replaces
            // the old bytes.
            bos = new BufferedOutputStream(new FileOutputStream(cache_file));
            serializer.serialize(object, bos);
            saved = true;
        } catch (Exception ex) {
            throw new PersistenceException(ex);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ex) {
                    if (saved) {
                        saved = false;
                        cache_file.delete();
                        throw new PersistenceException(ex);
                    }
                }
                // Removes partial output, so a later load never finds a half-written object.
                if (!saved) {
                    cache_file.delete();
                }
            }
        }

        // The size is only known after serializing, so the check has to follow the write. An
        // object larger than the whole cap is never kept.
        if (maxSizeBytes > 0 && cache_file.length() > maxSizeBytes) {
            // if it is greater than the total max, DON'T save it, just remove it and let this
            // object lie
            long saved_size = cache_file.length();
            cache_file.delete();
            throw new PersistenceException("Saved object size=" + saved_size
                    + " was greater than max size=" + maxSizeBytes);
        }

        // remove files from the tail to try to maintain the length while inserting new file info
        manageCacheForNewFile(cache_file);
    }

    @Override
    public synchronized void purge(K key) {
        if (!started) {
            throw new IllegalStateException("This strategy is not currently started");
        }
        if (key == null) {
            throw new IllegalArgumentException("save() called with a null key");
        }

        File cache_file = createFileFromKey(key);
        // The length is subtracted only for a tracked file, and it is read before the delete
        // below, because a deleted file reports length 0.
        if (files.remove(cache_file)) {
            totalFileSize -= cache_file.length();
        }
        cache_file.delete();
    }

    @Override
    public synchronized void purgeAll() {
        if (!started) {
            throw new IllegalStateException("This strategy is not currently started");
        }

        Iterator<File> it = files.iterator();
        while (it.hasNext()) {
            File file = it.next();
            // The length is read before deleting, because a deleted file reports 0 and would leave
            // the total too high.
            totalFileSize -= file.length();
            file.delete();
            it.remove();
        }
    }

    private File createFileFromKey(K key) {
        return new File(persistenceDir, hashStrategy.hashKey(key));
    }

    private void manageCacheForNewFile(File new_file) {
        long new_size = new_file.length();
        if (maxSizeBytes > 0) {
            // Evicts the oldest files from the tail until the new file fits. For example, with a
            // cap of 100, a total of 90 and a new file of 30, tail files are removed until the
            // total is at most 70.
            while (totalFileSize + new_size > maxSizeBytes) {
                File expired = files.removeLast();
                long expired_length = expired.length();
                totalFileSize -= expired_length;
                expired.delete();
            }
        }
        // The newest save goes to the head, so it is evicted last.
        files.addFirst(new_file);
        totalFileSize += new_size;
    }

    /**
     * Returns the tracked total, not a fresh scan of the directory.
     */
    public long getTotalFileSize() {
        return totalFileSize;
    }

    public int getNumPersistedObjects() {
        return files.size();
    }
}
