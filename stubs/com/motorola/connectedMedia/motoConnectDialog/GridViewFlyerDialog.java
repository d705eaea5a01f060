/*
 * Stand-in for the connected-media dialog library's flyout: a bubble dialog holding a grid of
 * icon + title items; a click reports the position and, if asked, closes the dialog.
 */
package com.motorola.connectedMedia.motoConnectDialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

public class GridViewFlyerDialog extends MotoCustomDialog {
    private final GridView mGrid;

    public GridViewFlyerDialog(Context context, int style,
            MotoCustomDialog.CustomDialogLayoutElements layout,
            GridViewDialogAdapter.GridViewDialogItemElements item,
            List<GridViewDialogAdapter.GridViewDialogResource> resources) {
        super(context, style);
        setContentView(layout.mLayout);
        mGrid = (GridView) findViewById(layout.mGridId);
        mGrid.setAdapter(new GridViewDialogAdapter(getContext(), item, resources));
    }

    public void setOnItemClickListener(final MotoCustomDialog.OnItemClickListener listener,
            final boolean dismissOnClick) {
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dismissOnClick) {
                    dismiss();
                }
                listener.onItemClick(view, position);
            }
        });
    }
}
