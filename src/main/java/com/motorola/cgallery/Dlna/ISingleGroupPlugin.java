/*
 * Single callback passing a list's scroll position and visible-range counts to a plugin.
 */
package com.motorola.cgallery.Dlna;

import android.view.View;

public interface ISingleGroupPlugin {
    void onScroll(
            View view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount);
}
