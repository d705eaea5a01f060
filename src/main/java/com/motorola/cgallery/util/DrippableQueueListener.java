/*
 * Callbacks a QueueManagerImpl sends to its registered listeners as queues fill, empty, overflow,
 * drip or fail calls.
 */
package com.motorola.cgallery.util;

import com.motorola.cgallery.util.DripManager.QueueType;

public interface DrippableQueueListener {
    
    void queueFull(QueueType type);

    void queueEmpty(QueueType type);

    void queueOverflow(QueueType type, DrippableCall overflowedCall);
    
    void queueDrip(QueueType type, DrippableCall dripCall);

    void callNoop(DrippableCall call);

    void executionError(DrippableCall call);

}
