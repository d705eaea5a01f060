/*
 * Declares two no-argument callbacks for filter icon and sort visibility.
 */
package com.motorola.cgallery;

public interface SortBy{
    void setFilterIcon();
    void sortFilterVisibility();
}
