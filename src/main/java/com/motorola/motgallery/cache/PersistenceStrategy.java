package com.motorola.motgallery.cache;

/**
 * Where a {@link Cache} keeps its objects beyond memory: objects are saved under their key and
 * loaded back when the cache misses.
 */
public interface PersistenceStrategy<K, V> {

    /**
     * A failure to start, stop, read or write the persisted objects.
     */
    public static class PersistenceException extends Exception {
        private static final long serialVersionUID = 1L;

        public PersistenceException() {
        }

        public PersistenceException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public PersistenceException(String message) {
            super(message);
        }

        public PersistenceException(Throwable throwable) {
            super(throwable);
        }
    }

    public void start() throws PersistenceException;

    public void stop() throws PersistenceException;

    public boolean isStarted();

    /**
     * @return the persisted object, or null when none is persisted under the key
     */
    public V load(K key) throws PersistenceException;

    public void save(K key, V object) throws PersistenceException;

    public void purge(K key);

    public void purgeAll();
}
