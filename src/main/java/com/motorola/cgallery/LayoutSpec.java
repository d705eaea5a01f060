/*
 * Computes grid geometry from the display metrics. Spacing and edge padding are fixed
 * density-scaled sizes, and square cells share the width that is left over. The three factories
 * differ only in column count and in which screen side they measure.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Grid geometry for the current screen: columns, cell size, spacing and edge padding, worked out
 * from the display width. The media grid has smaller cells than the stack (folder) grid.
 */
public class LayoutSpec {
    public int mColumns;
    public int mCellWidth;
    public int mCellHeight;
    public int mCellSpacing;
    public int mLeftEdgePadding;
    public int mRightEdgePadding;
    public boolean layoutComputed;

    public static LayoutSpec computeGridLayoutSpec(Context context) {
        return compute(context, isLandscape(context) ? 5 : 3, false);
    }

    public static LayoutSpec computeFolderGridLayoutSpec(Context context) {
        return compute(context, isLandscape(context) ? 4 : 2, false);
    }

    public static LayoutSpec computeFolderGridLayoutSpecLand(Context context) {
        // Always four columns over the longer screen side, whatever the current orientation.
        return compute(context, 4, true);
    }

    private static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static LayoutSpec compute(Context context, int columns, boolean land) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = land ? Math.max(dm.widthPixels, dm.heightPixels) : dm.widthPixels;
        LayoutSpec spec = new LayoutSpec();
        spec.mColumns = columns;
        spec.mCellSpacing = Math.round(8 * dm.density);
        spec.mLeftEdgePadding = Math.round(12 * dm.density);
        spec.mRightEdgePadding = spec.mLeftEdgePadding;
        // Example at density 1.5, width 480 px and 3 columns: spacing is 12, padding is 18 on each
        // side, free is 480 - 18 - 18 - 2*12 = 420, and each cell is 140.
        int free = width - spec.mLeftEdgePadding - spec.mRightEdgePadding
                - (columns - 1) * spec.mCellSpacing;
        // Clamped to at least 1 so that a tiny or zero width still gives a positive cell. Integer
        // division drops the leftover pixels.
        spec.mCellWidth = Math.max(1, free / columns);
        spec.mCellHeight = spec.mCellWidth;
        // False when the metrics report no width, which lets callers tell these numbers are not
        // based on a real width.
        spec.layoutComputed = width > 0;
        return spec;
    }
}
