/*
 * Declares the callbacks a UI state implements to drive a MediaViewerActivity's action bar:
 * starting and stopping a slideshow, inflating the bar menu into an ImageView, building a dialog
 * and updating metadata for a MediaEntity, and reacting to a screen timeout.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Dialog;
import android.widget.ImageView;

import com.motorola.connectedgallery.model.MediaEntity;
import com.motorola.connectedgallery.userinterface.MediaViewerActivity;

public abstract interface ActionBarInterface
{
  public abstract void onStartSlideshow(MediaViewerActivity activity);

  public abstract void onStopSlideshow(MediaViewerActivity activity);

  public abstract ImageView onInflateActionBarMenu(MediaViewerActivity activity, boolean showMenu);

  public abstract Dialog onCreateMoreDialog(MediaViewerActivity activity, MediaEntity entity);

  public abstract void onUpdateActionBarMetadata(MediaViewerActivity activity, MediaEntity entity);

  public abstract void onUIScreenTimeout(MediaViewerActivity activity);
}
