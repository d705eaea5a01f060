/*
 * Declares a getter and setter for an integer current position.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

public abstract interface CurrentPositionInterface
{
  public abstract int getCurrentPosition();

  public abstract void setCurrentPosition(int position);
}
