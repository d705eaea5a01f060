package com.motorola.connectedgallery.presenter;

/**
 * Implemented by adapters whose items can be grouped by time; provides the
 * start, end and date-taken times of each position.
 */
public interface TimeGroupableAdapter {

    /**
     * Start and end bound the position's time group, in milliseconds.
     */
    public long getStartTimeMS(int position);

    public long getEndTimeMS(int position);

    public int getCursorCount();

    public long getDateTakenPosition(int position);
}
