/*
 * Builds a 3D widget group of seven image chips set out in a fixed collage for one of four
 * layouts, dashboard or playlist in portrait or landscape. The constructor creates every chip
 * invisible, adds it to the group, and sets its position, z rotation speed and start angle from
 * the table row chosen by the config value. Images or views are assigned per chip index later, and
 * each assignment forces an immediate redraw. updateLayout(int) sets the transition timing for the
 * first nCurrChipsShown chips, a count that removeImage lowers. destroy recycles every chip image
 * and clears the array, so the group cannot be used after it.
 */
package com.motorola.cgallery;

import android.graphics.Bitmap;
import android.view.View;

import com.motorola.blur.util.Logger;
import com.motorola.ui3d.Locator;
import com.motorola.ui3d.WidgetGroup;
import com.scalado.caps.codec.decoder.DecoderFactory;

class MotoCollageGroup extends WidgetGroup {

    private static final String TAG = "MotoCollageGroup";

    /**
     * Enables the per-call debug logging below.
     */
    static final boolean DEBUG = true;

    public Bitmap bmpShadowImage = null;

    int nChipSize;

    final static int XSPACING = 180;
    final static int ZSPACING = 180;

    /**
     * Every layout table has exactly this many rows, so valid chip indexes are 0 to 6.
     */
    final static int nChipCountMax = 7;
    int xPos = 0;
    /**
     * Starts at the maximum; removeImage only lowers it, which shrinks the range that
     * updateLayout(int) touches.
     */
    int nCurrChipsShown = nChipCountMax; // Number of images currently added
    Chip[] chipArray = new Chip[nChipCountMax];

    int offset = 0;

    private DecoderFactory decoderFactory;

    /**
     * Dashboard rows are used with the chip index as the third position argument, while playlist
     * rows pass 0.
     */
    private final static float[][] ChipArrayValuesDashboard_Portrait = {
        // x, y, z-Speed, z-Starting Angle
        { 140, -60, -0.001f, 28 },
        { -20, 30, 0.001f, 15 },
        { 110, 230, -0.001f, -25 },
        { -100, -180, 0.001f, -10 },
        { -150, 230, -0.001f, -30 },
        { -170, 120, 0.001f, 30 },
        { 0, 240, -0.001f, 16 },
    };
    private final static float[][] ChipArrayValuesDashboard_Landscape = {
        // x, y, z-Speed, z-Starting Angle
        { 140, -60, -0.001f, 28 },
        { -40, 30, 0.001f, 15 },
        { 40, 150, -0.001f, -25 },
        { -170, -180, 0.001f, -10 },
        { -150, 120, -0.001f, -30 },
        { -270, 120, 0.001f, 30 },
        { -320, -100, -0.001f, 19 },
    };
    private final static float[][] ChipArrayValuesPlaylist_Portrait = {
        // x, y, z-Speed, z-Starting Angle
        { 0, 10, -0.03f, 28 },
        { -140, -50, 0.02f, 15 },
        { 140, 40, -0.01f, -25 },
        { -50, -5, 0.02f, -10 },
        { -50, 15, -0.02f, -30 },
        { -170, 30, 0.02f, 30 },
        { 100, -20, -0.02f, 16 },
    };
    private final static float[][] ChipArrayValuesPlaylist_Landscape = {
        // x, y, z-Speed, z-Starting Angle
        { 40, 0, -0.03f, 28 },
        { -60, 15, 0.02f, 15 },
        { 40, -30, -0.01f, -25 },
        { 50, 150, 0.02f, -10 },
        { -35, 180, -0.02f, -30 },
        { -20, -180, 0.02f, 30 },
        { 30, -200, -0.02f, 11 },
    };

    public MotoCollageGroup(int size, int config) {
        super();

        // Keeps the existing rendering options and sets one extra flag bit.
        setRenderingOptions(getRenderingOptions() | 0x40);

        nChipSize = size;
        Logger.d(TAG, "Chipsize = " + size + ", mode = " + config);

        // Create chips
        for (int n = 0; n < nChipCountMax; n++) {
            chipArray[n] = new Chip(size, size);
            final Chip c = chipArray[n];

            final int z = n;
            Logger.d(TAG, "chip[" + n + "], z=" + z);
            addWidget(c);

            Locator l = new Locator();
            c.setLocator(l);
            // Chips start hidden until data is assigned to them.
            c.setChipInvisible();

            // Initial position and starting orientation of each chip
            // for the given mode.
            switch (config) {
            case 0:
                Logger.d(TAG, "Dashboard Portrait");
                c.setChipPos(ChipArrayValuesDashboard_Portrait[n][0], ChipArrayValuesDashboard_Portrait[n][1], n);
                c.setZSpeed(ChipArrayValuesDashboard_Portrait[n][2]);
                c.setZangle(ChipArrayValuesDashboard_Portrait[n][3]);
                break;
            case 1:
                Logger.d(TAG, "Dashboard Landscape");
                c.setChipPos(ChipArrayValuesDashboard_Landscape[n][0], ChipArrayValuesDashboard_Landscape[n][1], n);
                c.setZSpeed(ChipArrayValuesDashboard_Landscape[n][2]);
                c.setZangle(ChipArrayValuesDashboard_Landscape[n][3]);
                break;
            case 2:
                Logger.d(TAG, "Playlist Portrait");
                c.setChipPos(ChipArrayValuesPlaylist_Portrait[n][0], ChipArrayValuesPlaylist_Portrait[n][1], 0);
                c.setZSpeed(ChipArrayValuesPlaylist_Portrait[n][2]);
                c.setZangle(ChipArrayValuesPlaylist_Portrait[n][3]);
                break;
            case 3:
                Logger.d(TAG, "Playlist Landscape");
                c.setChipPos(ChipArrayValuesPlaylist_Landscape[n][0], ChipArrayValuesPlaylist_Landscape[n][1], 0);
                c.setZSpeed(ChipArrayValuesPlaylist_Landscape[n][2]);
                c.setZangle(ChipArrayValuesPlaylist_Landscape[n][3]);
                break;
            }

            // Applies the starting angle just loaded from the table as the chip's current z angle.
            c.setChipAngleZ(c.getZAngle());
            // A zero-length update makes the initial layout appear without animating.
            updateLayout(c, true);
        }

        // Sets timing and interpolation on all seven chips, since nCurrChipsShown still equals the
        // maximum here.
        updateLayout(0);
    }

    public void setShadowImage(Bitmap b) {
        bmpShadowImage = b;
    }

    public void setView(int n, View vw) {
        if (DEBUG) Logger.d(TAG, "setView() --- chipArray[" + n + "]");
        // n must be 0 to 6, and the call fails after destroy because the slots are then null.
        chipArray[n].setView(vw, n, nChipSize, nChipSize);
    }

    public void setImage(int n, Bitmap b) {
        if (DEBUG) Logger.d(TAG, "setImage() --- chipArray[" + n + "]");
        chipArray[n].setData(b, n);
        // Redraws at once so the new bitmap appears without waiting for a transition.
        updateLayout(chipArray[n], true);
    }

    public void destroy() {
        if (DEBUG) Logger.d(TAG, "destroy()");
        // Images are recycled while the chips still exist; the slots are nulled only afterwards.
        cleanUp();

        for (int n = 0; n < nChipCountMax; n++) {
            chipArray[n] = null;
        }
    }

    private void cleanUp() {
        if (DEBUG) Logger.d(TAG, "cleanUp()");
        for (int n = 0; n < nChipCountMax; n++) {
            if (DEBUG) Logger.d(TAG, "n = " + n + "/" + nChipCountMax);
            chipArray[n].recycleImage();
        }
    }

    void removeImage(int position) {
        if (DEBUG) Logger.d(TAG, "Removing image at pos " + position );
        // Only lowers the shown count; no chip is removed, and the position is only logged.
        nCurrChipsShown--;
    }

    /*
     * Resets the animation duration of a chip's locator and invalidates
     * the chip when an immediate update is requested.
     */
    void updateLayout(Chip c, boolean now) {
        final Locator l = c.getLocator();

        if (now) {
            l.setDuration(0); // Time the animation should take.
            c.invalidate();
        }
    }

    void updateLayout(int transitionTime) {
        // Covers indexes below nCurrChipsShown only; after two removeImage calls, chips 5 and 6
        // keep their earlier duration and mode.
        for (int n = 0; n < nCurrChipsShown; n++) {
            final Chip c = chipArray[n];

            // Smooth animation from old position to new one.
            c.getLocator().setDuration(transitionTime);
            c.getLocator().setInterpolationMode(4);
        }
    }

    @Override
    public boolean animate(long time) {
        return super.animate(time);
    }

}
