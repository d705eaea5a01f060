/*
 * Callback for 3D-view events: a position click and a filename update.
 */
package com.motorola.cgallery;

public interface Ui3dClickListener {

    void onUi3dClick(int position);

    void onUi3dUpdateFilename(String filename);

}
