/*
 * Stand-in for the platform's com.motorola.android.widget.ActionBar: a horizontal bar (inflated from
 * layouts) whose added buttons share its width equally.
 */
package com.motorola.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ActionBar extends LinearLayout {
    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addButton(View button) {
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }
}
