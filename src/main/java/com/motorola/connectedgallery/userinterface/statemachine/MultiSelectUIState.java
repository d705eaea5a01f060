/*
 * Adds multi-select to a scrollable UI state. The selection is kept in a SelectionObject that is
 * either ADDITIVE, listing the chosen positions, or SUBTRACTIVE, listing the positions excluded
 * after setAllSelected. handleMultiSelectClick toggles a position through isPositionSelected,
 * addSelection and removeSelection, then refreshes the title count, the adapter and, in landscape,
 * the flow view. Leaving the mode by a back press or by deActivate clears the selection.
 */
package com.motorola.connectedgallery.userinterface.statemachine;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.SparseIntArray;

import com.motorola.blur.util.Logger;
import com.motorola.connectedgallery.model.MultiSelectModeInterface;
import com.motorola.connectedgallery.userinterface.MediaExplorerActivity;

public abstract class MultiSelectUIState extends AbstractScrollableUIState
    implements MultiSelectModeInterface
{

  public enum SelectionMode {

    /**
     * add operation is being performed
     **/
    ADDITIVE,

    /**
     * remove / subtract operation is being performed
     */
    SUBTRACTIVE
  }

  protected MultiSelectUIState(Class<? extends Object> host, Handler bgHandler)
  {
    super(host, bgHandler);
  };

  public static final String TAG = "MultiSelectUiState";

  protected boolean mIsMultiSelectMode = false;

  protected SelectionObject mSelectionObject = new SelectionObject();

  @Override
  public void enableMultiSelect(boolean enable)
  {
    mIsMultiSelectMode = enable;
    // The selection is cleared, but the mode keeps its last value. mAdapter is null once onSave
    // has run, and then there is no list to refresh.
    mSelectionObject.selectedItemsPos.clear();
    mSelectionObject.count = 0;
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
    }
    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMotoFlowViewHelper != null
        && mMotoFlowViewHelper.get() != null) {
      mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView();
    }
  }

  @Override
  public boolean isMultiSelectMode()
  {
    return mIsMultiSelectMode;
  }

  /**
   * Switches to SUBTRACTIVE with an empty exclusion list, so isPositionSelected reports every
   * position as selected; count is left as it was.
   */
  @Override
  public void setAllSelected()
  {
    mSelectionObject.mode = SelectionMode.SUBTRACTIVE;
    mSelectionObject.selectedItemsPos.clear();
  }

  @Override
  public void setCount(int count)
  {

  }

  /**
   * In SUBTRACTIVE mode, adding a position removes it from the exclusions, and count, which then
   * counts exclusions, drops by one. Example: after setAllSelected, removeSelection(2) then
   * addSelection(2) takes count from 0 to 1 and back to 0.
   */
  @Override
  public void addSelection(int position)
  {
    if (mSelectionObject.mode == SelectionMode.ADDITIVE) {
      mSelectionObject.count++;
      mSelectionObject.selectedItemsPos.put(position, 1);
    }
    else {
      mSelectionObject.count--;
      mSelectionObject.selectedItemsPos.delete(position);
    }
  }

  @Override
  public void removeSelection(int position)
  {
    // In ADDITIVE mode the position is held as selected;
    // drop it from the list
    if (mSelectionObject.mode == SelectionMode.ADDITIVE) {
      mSelectionObject.count--;
      mSelectionObject.selectedItemsPos.delete(position);
    }
    else { // SelectionMode.SUBTRACTIVE
      // Here count counts excluded positions, not selected ones.
      mSelectionObject.count++;
      mSelectionObject.selectedItemsPos.put(position, -1);
    }
  }

  @Override
  public SelectionObject getSelection()
  {
    return mSelectionObject;
  }

  /**
   * SparseIntArray.get returns 0 for a missing key. In ADDITIVE mode a position never added gives
   * 0, not 1, so it is unselected. In SUBTRACTIVE mode only a stored -1 means unselected, so a
   * missing key counts as selected.
   */
  @Override
  public boolean isPositionSelected(int position)
  {
    boolean status = true;
    if (mSelectionObject.mode == SelectionMode.ADDITIVE) {
      if (mSelectionObject.selectedItemsPos.get(position) != 1) {
        status = false;
      }
    }
    else { // SelectionMode.SUBTRACTIVE
      if (mSelectionObject.selectedItemsPos.get(position) == -1) {
        status = false;
      }

    }
    return status;
  }

  /**
   * Assumes the activity is a MediaExplorerActivity. Returns true only when it leaves
   * multi-select, after updating the title and resuming a suspended refresh; otherwise the back
   * press is left to the caller.
   */
  public boolean onBackPressed(Activity currentActivity)
  {

    MediaExplorerActivity activity = (MediaExplorerActivity)currentActivity;

    boolean handled = false;

    if (mIsMultiSelectMode) {
      enableMultiSelect(false);
      activity.updateTitleCount();
      if (activity.isRefreshSupended()) {
        activity.resumeRefresh();
      }
      handled = true;
    }
    return handled;
  }

  /**
   * Leaves multi-select before the base deactivation, so the selection is cleared and the adapter
   * is refreshed before the base may set mAdapter to null.
   */
  public synchronized void deActivate()
  {
    if (mIsMultiSelectMode) {
      enableMultiSelect(false);
    }
    super.deActivate();
  }

  /**
   * Holds the selection state; enableMultiSelect and setAllSelected reset parts of it in place.
   */
  public static class SelectionObject
  {
    protected SparseIntArray selectedItemsPos;

    protected int count = 0;

    protected SelectionMode mode;

    public SelectionObject()
    {
      mode = SelectionMode.ADDITIVE;
      selectedItemsPos = new SparseIntArray();
    }

    public int getCount()
    {
      return count;
    }

    public SelectionMode getMode()
    {
      return mode;
    }

    public SparseIntArray getSelectedItemsPos()
    {
      return selectedItemsPos;
    }

  }

  protected void handleMultiSelectClick(Activity currentActivity, int position)
  {
    // Pairing the test with add or remove keeps each map entry and count in step: in SUBTRACTIVE
    // mode a click on an unselected position always finds a -1 entry to delete.
    if (isPositionSelected(position)) {
      removeSelection(position);
    }
    else {
      Logger.d(TAG, new Object[] { "position selected", position });
      addSelection(position);
    }
    MediaExplorerActivity activity = (MediaExplorerActivity)currentActivity;
    activity.updateMultiSelectModeTitleCount();
    mAdapter.notifyDataSetChanged();
    if (mOrientation == Configuration.ORIENTATION_LANDSCAPE && mMotoFlowViewHelper != null
        && mMotoFlowViewHelper.get() != null) {
      // Only the clicked position is refreshed in the flow view, whereas enableMultiSelect
      // refreshes all of it.
      mMotoFlowViewHelper.get().notifyDataSetChangedMotoFlowView(position, position);
    }
  }
}
