/*
 * Declares one callback that fills a MediaViewerActivity image cache slot from a list position.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import com.motorola.connectedgallery.userinterface.MediaViewerActivity;

public abstract interface FillImageCacheItemInterface
{
  public abstract void fillImageCacheItem(MediaViewerActivity activity, int position, int cacheIndex);
}
