/*
 * Passes each event straight to the one listener given at construction; longPress reports through
 * onUi3dClick.
 */
package com.motorola.cgallery;

public class Ui3dEventNotifier {
    private Ui3dClickListener mUiClick;

    Ui3dEventNotifier(Ui3dClickListener listner) {
        mUiClick = listner;
    }

    public void doUpdateFilename(String extra) {
        mUiClick.onUi3dUpdateFilename(extra);
    }

    public void longPress(int data) {
        mUiClick.onUi3dClick(data);
    }
}
