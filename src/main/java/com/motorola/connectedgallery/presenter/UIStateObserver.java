package com.motorola.connectedgallery.presenter;

/**
 * Interface to be implemented by one who observes the UIState of a
 * statemachine.
 */
public interface UIStateObserver {

    /**
     * Unregisters all observers and releases the resources held by the
     * implementer.
     */
    public void unregisterObservers();

}
