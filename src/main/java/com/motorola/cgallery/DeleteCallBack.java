/*
 * Callback for reporting delete progress and the final outcome.
 */
package com.motorola.cgallery;

public interface DeleteCallBack {

    public void onDeleteProgress(int index, int total);

    public void onDeleteDone(boolean success);

}
