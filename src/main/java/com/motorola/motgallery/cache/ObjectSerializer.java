package com.motorola.motgallery.cache;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for a class that can serialize an object to an output stream and deserialize from an
 * input stream.
 */
public interface ObjectSerializer<V> {

    /**
     * A checked failure from a serializer. FilePersistenceStrategy wraps any exception from
     * serialize or deserialize in a PersistenceException and deletes the file it was working on.
     */
    public static class ObjectSerializerException extends Exception {

        private static final long serialVersionUID = 1L;

        public ObjectSerializerException() {
        }

        /**
         * Pass the underlying I/O or format error here, so it survives as the cause through that
         * wrapping.
         */
        public ObjectSerializerException(String message, Throwable throwable) {
            super(message, throwable);
        }

        public ObjectSerializerException(String message) {
            super(message);
        }

        public ObjectSerializerException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Serializes an object to the output stream. Note that the stream will be closed by the
     * caller.
     *
     * @param object the object to serialize
     * @param outputStream the output stream to which to write the serialized bytes for that object
     * @throws ObjectSerializerException so that the persistence strategy knows that some kind of
     * exception occurred and can feel free to handle it as it feels appropriate
     */
    public void serialize(V object, OutputStream outputStream)
            throws ObjectSerializerException;

    /**
     * Deserialize an object from the input stream into a new object. Note that the stream will be
     * closed by the caller.
     *
     * @param inputStream the input stream containing a deserializable representation of an object
     * @return the newly deserialized object
     * @throws ObjectSerializerException so that the persistence strategy knows that some kind of
     * exception occurred and can feel free to handle it as it feels appropriate
     */
    public V deserialize(InputStream inputStream)
            throws ObjectSerializerException;

}
