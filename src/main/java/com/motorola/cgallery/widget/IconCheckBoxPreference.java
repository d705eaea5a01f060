/*
 * A check box preference that keeps its own icon and draws it at the left of the title, indenting
 * titles that have no icon so they line up. Setting the icon calls notifyChanged, so the row is
 * bound again and onBindView applies the drawable.
 */
package com.motorola.cgallery.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.motorola.motgallery.R;

public class IconCheckBoxPreference extends CheckBoxPreference {

    private Drawable mIcon;

    public IconCheckBoxPreference(Context context) {
        super(context);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public void setIcon(Drawable icon) {
        mIcon = icon;
        // mIcon reaches the view only in onBindView, so without this call a new icon would not
        // appear until the next bind.
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        TextView titleView = (TextView)view.findViewById(android.R.id.title);

        Resources resources = getContext().getResources();
        int padding = resources.getDimensionPixelOffset(R.dimen.sharedlib_utilities_content_area_left_padding);
        int iconSize = resources.getDimensionPixelOffset(R.dimen.sharedlib_utilities_icon_thumbnail_size);
        // Without an icon, indent the title so it lines up with items that have one
        int textPaddingLeft = mIcon != null ? 0 : iconSize + padding;

        // With, say, a 48 px icon size and 16 px padding, a title without an icon gets 64 px left
        // padding. With an icon it gets 0, and the drawable sits 16 px before the text. Top, right
        // and bottom padding are kept.
        titleView.setPadding(textPaddingLeft, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        titleView.setCompoundDrawablePadding(padding);
        titleView.setCompoundDrawablesWithIntrinsicBounds(mIcon, null, null, null);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
}
