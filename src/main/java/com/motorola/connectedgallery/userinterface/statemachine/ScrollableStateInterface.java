/*
 * Declares the scrolling, selection, layout and date-panel callbacks a list-style UI state
 * receives, with parallel scroll callbacks for a MotoFlowView and for a standard AbsListView.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.TextView;

import com.motorola.android.widget.MotoFlowView;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cmp.mfv.MotoFlowViewHelper;

public interface ScrollableStateInterface {

    LayoutSpec getLayoutSpec();
    
    int getFirstVisibileItem();
    
    int getVisibleCount();

    int getLastSelectedPosition();

    void onScroll(MotoFlowView view, int nItem);

    void onScrollStateChanged(MotoFlowView view, int scrollState);

    void setMotoFlowViewHelper(MotoFlowViewHelper motoFlowViewHelper);

    void showDatePanel(TextView datePanelView, long dateAndTime, Handler handler);



    /**
     * Takes the same parameters in the same order as AbsListView.OnScrollListener.onScroll, so an
     * implementation can forward that listener's calls directly.
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount);

    void onScrollStateChanged(AbsListView view, int scrollState);

    void updateTimePanel(TextView datePanelView, int position);
    
    boolean isFolderView();
    
    boolean isHandlingServerStatusChange();

    boolean isHandlingLocationUpdate();
    
    void onItemCentered(int nItem);

    void onItemLongClick(int nItem);
    
    void onItemLongPress(int nItem);

    void onItemClick(Activity currentActivity, int position);
}
