/*
 * Single-method interface; each implementer decides what changeGridLayout does.
 */
package com.motorola.cgallery;

public interface VariableGrid{
    public void changeGridLayout();
}
