package com.motorola.connectedgallery.model;

import com.motorola.connectedgallery.userinterface.statemachine.MultiSelectUIState;

/** A list that lets the user select several items for one command. */
public interface MultiSelectModeInterface {
    void enableMultiSelect(boolean enable);

    boolean isMultiSelectMode();

    void setAllSelected();

    void setCount(int count);

    void addSelection(int position);

    void removeSelection(int position);

    MultiSelectUIState.SelectionObject getSelection();

    boolean isPositionSelected(int position);
}
