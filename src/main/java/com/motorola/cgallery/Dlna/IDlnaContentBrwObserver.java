package com.motorola.cgallery.Dlna;

/**
 * Implemented by views that reload a DLNA listing on request. The caller chooses object id, start
 * index and notification.
 */
public interface IDlnaContentBrwObserver {
    /**
     * Refresh the content
     *
     * @param: objectID: This is the object id used to retrieve the data.
     * @param: forceRefresh: if true forces a refresh of the data.
     * @param: index: start index for retrieving data.
     * @param: notifyDataSetChanged: if true notifies the adapter's observers.
     * @param: favoriteMask: mask selecting favorites info.
     */
    void refreshContent(final String objectID, final boolean forceRefresh, final int index,
            final boolean notifyDataSetChanged, final int favoriteMask);
}
