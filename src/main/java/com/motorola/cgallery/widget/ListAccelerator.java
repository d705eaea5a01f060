package com.motorola.cgallery.widget;

/**
 * Fast-scroll letters of a list: an adapter that implements SectionIndexer tells the accelerator
 * its sections and where each one starts.
 */
public class ListAccelerator {

    public interface SectionIndexer {
        Object[] getSections();

        int getPositionForSection(int section);

        int getSectionForPosition(int position);
    }
}
