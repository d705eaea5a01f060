/*
 * Stand-in for the platform's com.motorola.ui3d.WidgetGroup: a widget holding other widgets, drawn
 * farthest (largest z) first, in the group's own coordinates.
 */
package com.motorola.ui3d;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroup extends Widget {
    private final List<Widget> mWidgets = new ArrayList<Widget>();

    public void addWidget(Widget widget) {
        widget.mParent = this;
        mWidgets.add(widget);
        invalidate();
    }

    @Override
    void drawContent(Canvas canvas) {
        drawAll(canvas, mWidgets);
    }
}
