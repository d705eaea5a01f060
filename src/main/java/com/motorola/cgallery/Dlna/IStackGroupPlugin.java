/*
 * Plugin contract with a cleanUp hook and a scroll callback that receives the first visible index
 * and counts.
 */
package com.motorola.cgallery.Dlna;

import android.view.View;

public interface IStackGroupPlugin {
    void cleanUp();

    void onScroll(
            View view,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount);
}
