/*
 * Base state for scrollable gallery screens. List and MotoFlowView scroll callbacks record the
 * current position and the visible item count. It holds a weak handle to a MotoFlowViewHelper and
 * leaves most callbacks empty for subclasses to override. onItemCentered and the list onScroll
 * both write mLastSelectedPos, so the same field serves as both the selected and the first visible
 * index.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.os.Handler;
import android.widget.AbsListView;
import android.widget.TextView;

import com.motorola.android.widget.MotoFlowView;
import com.motorola.cgallery.LayoutSpec;
import com.motorola.cmp.mfv.MotoFlowViewHelper;

import java.lang.ref.WeakReference;

/**
 * Abstract UI state for scroll able UI
 */
public abstract class AbstractScrollableUIState extends AbstractUIState implements
        ScrollableStateInterface {
    public static final String TAG = "AbsScrollUIState";

    // Last selected position index
    protected int mLastSelectedPos = -1;

    // Visible item count
    protected int mVisibleCount = -1;

    /**
     * Held weakly so this state does not keep the helper alive; deActivate drops it.
     */
    protected WeakReference<MotoFlowViewHelper> mMotoFlowViewHelper;

    protected LayoutSpec mLayoutSpec;

    /**
     * Per-granularity positions for month, week and day views, each -1 until set.
     */
    protected int mLastSelectedPosMonth = -1;

    protected int mLastSelectedPosWeek = -1;

    protected int mLastSelectedPosDay = -1;


    /**
     * Contructor
     * @param cls
     * @param backgroundHandler
     */
    protected AbstractScrollableUIState(Class<? extends Object> cls, Handler backgroundHandler) {
        super(cls, backgroundHandler);
    }

    @Override
    public int getLastSelectedPosition() {
        return mLastSelectedPos;
    }

    @Override
    public LayoutSpec getLayoutSpec() {
        return mLayoutSpec;
    }

    /**
     * Synchronized. It only acts while the life state is before SAVED, so a repeat call after
     * saving does nothing. It drops the helper reference only when that reference still points at
     * a live helper, then hands off to the base deActivate.
     */
    @Override
    public synchronized void deActivate() {
        if (mState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
            // Clear the handle for MotoFlowView
            if (mMotoFlowViewHelper != null && mMotoFlowViewHelper.get() != null) {
                mMotoFlowViewHelper = null;
            }

            super.deActivate();

        }
    }

    @Override
    public void onScrollStateChanged(MotoFlowView mfv, int scrollState) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onItemCentered(int itemIndex) {
        // Flow view centering overwrites the same position that list scrolling uses.
        mLastSelectedPos = itemIndex;
    }

    @Override
    public void onScroll(MotoFlowView mfv, int centeredPos) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // List scrolling records the first visible row as the selected position.
        mLastSelectedPos = firstVisibleItem;
        mVisibleCount = visibleItemCount;
    }

    @Override
    public int getFirstVisibileItem() {
        return mLastSelectedPos;
    }

    @Override
    public void onItemLongPress(int position) {

    }

    @Override
    public void onItemLongClick(int itemIndex) {
    }

    /**
     * Date panel time
     *
     * @param textView
     * @param firstVisPosition
     */
    @Override
    public void updateTimePanel(TextView textView, int firstVisPosition) {
    }

    /**
     * Show date panel
     *
     * @param textView
     * @param itemDate
     * @param uiHandler
     */
    @Override
    public void showDatePanel(TextView textView, long itemDate, Handler uiHandler) {
    }

    /**
     * Retains the handle to motoFlowViewHelper
     *
     * @param motoFlowViewHelper
     */
    @Override
    public void setMotoFlowViewHelper(MotoFlowViewHelper motoFlowViewHelper) {
        // Each call wraps the helper in a new weak reference, replacing any previous one.
        mMotoFlowViewHelper = new WeakReference<MotoFlowViewHelper>(motoFlowViewHelper);
    }

    @Override
    public boolean isHandlingLocationUpdate() {
        return false;
    }

    @Override
    public int getVisibleCount() {
        return mVisibleCount;
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Defaulting to false for onBackPressed()
        return false;
    }
}
