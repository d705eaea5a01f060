/*
 * Stand-in for the platform's com.motorola.ui3d.World3D (an OpenGL scene): a plain 2-D view whose
 * origin is its middle. It draws its surfaces, then its main widget tree, each where its Locator
 * places it, farthest first. After each layout it tells its listener the viewport size and that
 * the layout is updated.
 */
package com.motorola.ui3d;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class World3D {
    private static final String TAG = "World3D";

    public enum RenderEngine {
        GL
    }

    public interface World3DListener {
        /** Returns a projection for the new viewport, or null for the default one (the only one here). */
        float[] onViewportChanged(int width, int height);

        void onLayoutUpdate();
    }

    private final View mView;
    private final List<Surface> mSurfaces = new ArrayList<Surface>();
    private Widget mMainWidget;
    private World3DListener mListener;

    private World3D(Context context) {
        mView = new View(context) {
            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                if (mListener != null) {
                    mListener.onViewportChanged(w, h);
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                if (mListener != null) {
                    mListener.onLayoutUpdate();
                }
            }

            @Override
            protected void onDraw(Canvas canvas) {
                drawWorld(canvas);
            }
        };
    }

    public static World3D createWorld3D(Context context) {
        return new World3D(context);
    }

    public View getView() {
        return mView;
    }

    public void setWorld3DListener(World3DListener listener) {
        mListener = listener;
    }

    public void setMainWidget(Widget widget) {
        if (mMainWidget != null) {
            mMainWidget.mWorld = null;
        }
        mMainWidget = widget;
        if (widget != null) {
            widget.mWorld = this;
        }
        mView.invalidate();
    }

    public void addSurface(Surface surface) {
        mSurfaces.add(surface);
        mView.invalidate();
    }

    public void removeSurface(Surface surface) {
        mSurfaces.remove(surface);
        mView.invalidate();
    }

    /** Nothing renders between frames here, so pausing has nothing to stop. */
    public void onPause() {
    }

    /** Lays the world out again, which gives the listener its layout update. */
    public void onResume() {
        mView.requestLayout();
    }

    public static void prMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        Log.i(TAG, "memory: used=" + (rt.totalMemory() - rt.freeMemory()) + " max=" + rt.maxMemory());
    }

    private void drawWorld(Canvas canvas) {
        canvas.translate(mView.getWidth() / 2f, mView.getHeight() / 2f);
        List<Widget> order = new ArrayList<Widget>(mSurfaces);
        if (mMainWidget != null) {
            order.add(mMainWidget);
        }
        Widget.drawAll(canvas, order);
    }
}
