/*
 * Declares how a switchable screen receives its state switcher and sets up its state and spinner
 * event handling.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

public interface SwitchableUIModeInterface {

    void setStateSwitcherInterface(StateSwitcherInterface stateSwitcherInterface);

    void initState();

    void initializeSpinnerEventHandler();

}
