/*
 * Declares read-only accessors for one media item: MIME type, date taken, size, Uri, key and data
 * path, video flag and duration, remote server details, orientation, dimensions and a resolution
 * string.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.net.Uri;

public abstract interface MediaInfoInterface
{
  public abstract String getMimeType();

  public abstract long getDateTaken();

  public abstract long getSize();

  public abstract Uri getUri();

  public abstract String getPrimaryKeyAsString();

  public abstract String getDataPath();

  public abstract boolean isVideo();

  public abstract long getDuration();

  public abstract boolean isRemoteServerAvailable();

  public abstract String getRemoteServerId();

  public abstract long getRemoteFileId();

  public abstract int getOrientation();

  public abstract int getWidth();

  public abstract int getHeight();

  public abstract String getResolution();
}
