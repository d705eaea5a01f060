package com.motorola.motgallery.cache;

/**
 * A Cache interface where the caller can get objects and rely on the cache to initialize the object
 * if it isn't in the cache. Statuses return whether the object was immediately available or not
 * and if not then the appropriate Completion callback methods will be called with the results when
 * they become available.
 */
public interface Cache<K, V> {

    /**
     * The {@link ObjectFactory} is called to initialize an object when a {@link Cache#getObject(Object)}
     * call requests an object that is not already in the cache.
     */
    public interface ObjectFactory<K, V> {
        /**
         * Called to have the ObjectFactory create a new object.
         *
         * @param key the key of the object which needs to be created
         * @return the object, at which point it will be immediately added to the cache and will be
         * available to {@link Cache#getObject(Object)} calls
         */
        public V createObject(K key) throws ObjectCreationException;
    }

    /**
     * A simple exception class that allows an ObjectFactory to throw checked exceptions
     */
    public static class ObjectCreationException extends Exception {

        /**
         * A fixed serial version keeps serialized instances readable as long as the class shape
         * does not change.
         */
        private static final long serialVersionUID = 1L;

        public ObjectCreationException() {
        }

        /**
         * Keeps the factory's underlying failure as the cause, so an onException receiver can
         * still inspect the original error.
         */
        public ObjectCreationException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public ObjectCreationException(String message) {
            super(message);
        }

        public ObjectCreationException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * A simple exception class to wrap a non-runtime exception the cache needs to throw
     */
    public static class CacheException extends Exception {

        /**
         * A fixed serial version keeps serialized instances compatible while the fields stay the
         * same.
         */
        private static final long serialVersionUID = 1L;

        public CacheException() {
        }

        /**
         * Use this form to wrap a checked failure from start or stop while keeping its cause.
         */
        public CacheException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public CacheException(String message) {
            super(message);
        }

        public CacheException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * A Completion is used to communicate the results of a {@link Cache#getObject(Object, Completion)}
     * call if the object could not be retrieved synchronously
     */
    public interface Completion<K, V> {

        /**
         * Whether or not this Completion is requesting to be called synchronously (i.e. as part of
         * the {@link Cache#getObject(Object, Completion)} call) when the object was available. If
         * true, then onReady will be called with the object, in the thread of the calling of
         * getObject(). If false, the completion will only be notified through onReady that the
         * object is now available, and it is expected to call getObject() on the Status it
         * initially receives to retrieve the final object.
         *
         * @return true to recieve the object as part of onReady synchronously, false to have to
         * manually retrieve the object after become notified in onReady that it is available
         */
        public boolean isCallingOnReadyIfAvailable();

        /**
         * The callback that is called when the requested object is ready. If
         * {@link Completion#isCallingOnReadyIfAvailable()} was true, then this will be called
         * synchronously as part of Cache.getObject(key, completion) call, in the same thread.
         * Otherwise it will be called asynchronously when the object is later available in another
         * thread.
         *
         * @param key the key that identifies the object that was earlier requested
         * @param value the object that was requested, the same object given as part of the Status
         * returned by the original {@link Cache#getObject(Object, Completion)} call
         */
        public void onReady(K key, V value);

        /**
         * In the event of an exception during the creation of the object for the Cache, onException
         * is called with either the exception thrown by the {@link ObjectFactory} implementation
         * that initialized the object, or with an ObjectCreationException for a generic error case
         * of the object not being found or created. Similar to {@link Completion#onReady} this
         * callback is called either synchronously or asynchronously in the corresponding cases.
         *
         * @param key the key that identifies the object that was earlier requested
         * @param exception the exception thrown by the {@link ObjectFactory} that initialized the
         * object, or an {@link ObjectCreationException}
         */
        public void onException(K key, Exception exception);
    }

    /**
     * A simple Completion whose subclasses need only override onReady or onException to implement
     * only the necessary callbacks, such as when the calling class does not need to do anything
     * in a particular callback. A simple constructor with the requiresOnReadyIfAlreadyCompleted
     * boolean allows for an easy constructor path for the subclasses to choose which behavior to
     * subscribe to.
     */
    public static class BaseCompletion<K, V> implements Completion<K, V> {

        /**
         * Fixed at construction, so a completion cannot switch between synchronous and
         * asynchronous delivery after it is handed to the cache.
         */
        private final boolean isCallingOnReadyIfAvailable;

        /**
         * The flag is stored as given. True asks for onReady in the calling thread when the object
         * is already present.
         */
        public BaseCompletion(boolean requiresOnReadyIfAlreadyCompleted) {
            isCallingOnReadyIfAvailable = requiresOnReadyIfAlreadyCompleted;
        }

        @Override
        public boolean isCallingOnReadyIfAvailable() {
            return isCallingOnReadyIfAvailable;
        }

        /**
         * Empty by default, so subclasses override only the callbacks they care about. A result
         * sent to an unoverridden callback is silently dropped.
         */
        @Override
        public void onReady(K key, V value) {

        }

        /**
         * Failures are ignored by default. A subclass that must react to a failed creation has to
         * override this.
         */
        @Override
        public void onException(K key, Exception exception) {

        }
    }

    /**
     * Result of a getObject call. Check getReadyState before reading getObject, which gives null
     * while the state is Wait.
     */
    public interface Status<V> {

        /**
         * Describes the ready state of an object on the {@link Cache#getObject(Object)}
         * call. If the object is available now (its Completion will not be called) then it is
         * {@link ReadyState#Now}. If the object is not available but will become available in the
         * future (its appropriate Completion callback will be called) then it is
         * {@link ReadyState#Wait}.
         */
        public enum ReadyState {
            /**
             * Now means no Completion callback follows for this request. Wait means onReady or
             * onException is expected later, possibly on another thread.
             */
            Now, Wait;
        }

        /**
         * The ready state of the object
         */
        public ReadyState getReadyState();

        /**
         * Return the object if it is ready now, otherwise return null. The Completion callback
         * passed to the getObject call will be called when the object is now available (unless
         * isCallingOnReadyIfAvailable() returned true in which case onReady() is called
         * synchronously). getObject() will return that object.
         */
        public V getObject();

    }

    /**
     * Get an object from the cache.
     *
     * @param key the key which identifies the object that we want
     * @return a Status describing whether or not the object we want is available now (
     * {@link ReadyState#Now}), or not but it will be in the future ({@link ReadyState#Wait})
     */
    public Status<V> getObject(K key);


    /**
     * Get an object from the cache and register a Completion callback if the object wasn't and
     * isn't yet available in the cache.
     *
     * @param key The key which identifies the objects we want
     * @param completion a {@link Completion} object that will be called back when the object has
     * been created or the Completion is cancelled
     * @return a {@link Status} that describes whether the object was immediately available. If
     * {@link ReadyState#Now}, the caller should just call {@link Status#getObject()} to get the
     * object (the Completion object will not be called.) If {@link ReadyState#Wait}, then the caller
     * knows that {@link Completion#onReady(Object, Object)} or {@link Completion#onException(Object, Exception)}
     * will be called either synchronously (if {@link Completion#isCallingOnReadyIfAvailable()}
     * returned true), or asynchronously when the object is ready or there was an exception creating
     * the object.
     */
    public Status<V> getObject(K key, Completion<K, V> completion);


    /**
     * Releases a reference for the given key. The object will persist in the cache until
     * purged with {@link Cache#purgeObject(Object)} or {@link Cache#purgeAllObjects()}
     */
    public void cancel(K key);

    /**
     * Removes an object from the cache so that the next time it is requested, it will be
     * recreated. This is useful in case a partially initialized object or expired object is
     * in the cache.
     *
     * @param key The id of the object to force initialization
     * @return the removed object, or null if no object was cached for the key
     */
    public V purgeObject(K key);

    /**
     * When purgeAll is called, all objects in the cache are released.
     */
    public void purgeAllObjects();


    /**
     * A function to inject an internal ObjectFactory component which will be called in {@link Cache#getObject(Object)}
     * to initialize the object.
     */
    public void setObjectFactory(ObjectFactory<K, V> objectFactory);

    /**
     * A function to inject an internal PersistenceStrategy component which the Cache can use to
     * persist objects and retrieve them when they are requested next time through a call to
     * getObject.
     */
    public void setPersistenceStrategy(PersistenceStrategy<K, V> persistenceStrategy);

    /**
     * The function that needs to be called by the external caller to start up the Cache and
     * start it running
     */
    public void start() throws CacheException;

    /**
     * The function that needs to be called by the external caller to shut down the Cache and
     * stop it running
     */
    public void stop() throws CacheException;

}
