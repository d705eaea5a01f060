package com.motorola.cgallery;

/**
 * Interface to be implemented by complex activities.
 */

public interface ComplexActivity {
    /**
     * Binds the UI elements for the given group type.
     * @param groupType group type
     */
    void bindUIElements(int groupType);
    
    /**
     * Changes the current group type.
     * @param groupType group type
     */
    void changeGroupType(int groupType);
    
}
