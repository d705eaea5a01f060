/*
 * Static helpers for the gallery UI. They decide whether a UI state has reached its saved
 * lifecycle point, so pending work should be dropped. They build or reuse the flyout dialog, turn
 * a timestamp into a relative timeline label, and find the start and end of a week or day. They
 * also register a receiver for account sign-in changes. getTimelineText relies on getStartofWeek,
 * and getEndofWeek and getEndofDay repeat the same split of a formatted time into hours, minutes
 * and seconds.
 */
package com.motorola.connectedgallery.utilities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.motorola.blur.util.Logger;
import com.motorola.connectedMedia.motoConnectDialog.GridViewDialogAdapter;
import com.motorola.connectedMedia.motoConnectDialog.GridViewFlyerDialog;
import com.motorola.connectedMedia.motoConnectDialog.MotoCustomDialog;
import com.motorola.connectedgallery.userinterface.statemachine.AbstractUIState;
import com.motorola.connectedgallery.userinterface.statemachine.UIStateInterface;
import com.motorola.motgallery.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GalleryUtils {
    private static final String TAG = "GalleryUtils";

    public static final long SEC_IN_MONTH = 18144000;
    /**
     * This is one second less than seven days of 86,400 seconds, so adding it to a week start
     * lands on the last second of that week rather than the next Monday.
     */
    public static final long SEC_IN_WEEK = 604799;
    public static final int SEC_IN_DAY = 86400;
    public static final int OFFSET_SEC_IN_DAY = 28800;
    public static final long OFFSET_SEC_IN_WEEK = 288000;
    public static final long OFFSET_SEC_IN_MONTH = 18144000;
    public static final int PORTRAIT_REFRESH_DELAY = 50;

    /**
     * Returns true when the reference is null, its state has been collected, or the state's
     * lifecycle ordinal is SAVED or later. Only an earlier state keeps the operation alive.
     */
    public static boolean discardOperation(
            final WeakReference<? extends AbstractUIState> weakRefToUIState) {
        boolean isDiscard = true;

        if (weakRefToUIState != null && weakRefToUIState.get() != null) {
            // Locks the state object so the lifecycle read cannot interleave with other code that
            // synchronizes on the same state.
            synchronized (weakRefToUIState.get()) {
                UIStateInterface.UILifeState currentState = weakRefToUIState.get().getCurrentState();
                if (currentState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                    isDiscard = false;
                }
            }
        }

        return isDiscard;
    }

    /**
     * Same rule as the weak-reference overload: a null state, or any lifecycle at or past SAVED,
     * means discard.
     */
    public static boolean discardOperation(final AbstractUIState abstractUIState) {
        boolean isDiscard = true;

        if (abstractUIState != null) {
            synchronized (abstractUIState) {
                UIStateInterface.UILifeState currentState = abstractUIState.getCurrentState();
                if (currentState.ordinal() < UIStateInterface.UILifeState.SAVED.ordinal()) {
                    isDiscard = false;
                }
            }
        }

        return isDiscard;
    }

    /**
     * Returns the given dialog unchanged when one exists, so callers should store the result and
     * pass it back to avoid rebuilding. Otherwise it builds a new dialog whose grid shows three
     * entries, in the order folders, locations, timeline.
     */
    public static GridViewFlyerDialog FlyoutDialog(Context context, GridViewFlyerDialog dialog) {
        GridViewFlyerDialog flyerDialog;
        if (dialog == null) {
            Logger.d("GalleryUtils", new Object[] { "Flyer Dialog null creating it again" });
            MotoCustomDialog.CustomDialogLayoutElements customDialogLayoutElements = new MotoCustomDialog.CustomDialogLayoutElements(
                    R.layout.motoconnect_flyout_dialog,
                    R.id.flyer_grid_view,
                    R.id.dialog_arrow_top);
            GridViewDialogAdapter.GridViewDialogItemElements gridViewdialogItmElements = new GridViewDialogAdapter.GridViewDialogItemElements(
                    R.id.flyer_dialog_imageview,
                    R.id.flyer_dialog_textview,
                    R.layout.gridview_flyout_item_layout);
            ArrayList<GridViewDialogAdapter.GridViewDialogResource> resourceItems = new ArrayList<GridViewDialogAdapter.GridViewDialogResource>();

            Resources res = context.getResources();
            resourceItems.add(new GridViewDialogAdapter.GridViewDialogResource(res.getString(R.string.folders),
                    R.drawable.ic_control_folders));
            resourceItems.add(new GridViewDialogAdapter.GridViewDialogResource(res.getString(
                    R.string.locations), R.drawable.ic_control_locations));
            resourceItems
                    .add(new GridViewDialogAdapter.GridViewDialogResource(res.getString(R.string.timeline),
                            R.drawable.ic_control_timeline));

            flyerDialog = new GridViewFlyerDialog(context,
                    R.style.flyoutDialogStyle,
                    customDialogLayoutElements,
                    gridViewdialogItmElements,
                    resourceItems);
        } else {
            flyerDialog = dialog;
        }

        return flyerDialog;
    }

    /**
     * Labels a timestamp in seconds by comparing it with the current time, from the coarsest field
     * to the finest, and the first match wins. For example, if today is 15 March and the item is
     * from 10 January of the same year, month 1 is below 3 - 1 = 2, giving "This Year". An item
     * from February gives "Last Month".
     */
    public static String getTimelineText(long time) {
        long aWeek;
        String aDay;
        int aDate;
        int aMonth;
        int aYear;
        String mDay;
        String mMonth;
        String mYear;
        String textEntry = null;

        // The input is in seconds, so it is scaled to milliseconds for formatting. The fixed-width
        // "ddMMyyyy" string is then cut at offsets 0, 2 and 4 into day, month and year.
        aDay = DateFormat.format("ddMMyyyy", time * 1000).toString();
        mDay = aDay.substring(0, 2);
        mMonth = aDay.substring(2, 4);
        mYear = aDay.substring(4, 8);
        aDate = Integer.parseInt(mDay);
        aMonth = Integer.parseInt(mMonth);
        aWeek = getStartofWeek(time);
        aYear = Integer.parseInt(mYear);

        // The current time is already in milliseconds, so it is formatted directly.
        long tTime = System.currentTimeMillis();
        aDay = DateFormat.format("ddMMyyyy", tTime).toString();
        mDay = aDay.substring(0, 2);
        mMonth = aDay.substring(2, 4);
        mYear = aDay.substring(4, 8);
        int aDate1 = Integer.parseInt(mDay);
        int aMonth1 = Integer.parseInt(mMonth);
        // Divided by 1000 so getStartofWeek receives the same unit as in the call for the item's
        // time above.
        long aWeek1 = getStartofWeek(tTime / 1000);

        int aYear1 = Integer.parseInt(mYear);

        // Each branch is reached only when all coarser fields were not smaller. Equal years and
        // months, for instance, fall through to the week and date tests.
        if (aYear < aYear1) {
            textEntry = "Last Year";
        } else if (aMonth < (aMonth1 - 1)) {
            textEntry = "This Year";
        } else if (aMonth < aMonth1) {
            textEntry = "Last Month";
        } else if (aWeek < (aWeek1 - SEC_IN_WEEK)) {
            textEntry = "This Month";
        } else if (aWeek < aWeek1) {
            textEntry = "Last Week";
        } else if (aDate < (aDate1 - 1)) {
            textEntry = "This Week";
        } else if (aDate < aDate1) {
            textEntry = "Yesterday";
        } else {
            textEntry = "Today";
        }
        return textEntry;
    }

    // Subtracts the time elapsed since Monday 00:00:00 of the same week.
    public static long getStartofWeek(long time) {
        String aTime;
        String mHr;
        String mMin;
        String mSec;
        String mDay;
        int aDays;
        long temp_start_week = 0;

        // The formatted string is split at fixed offsets: two-digit hour, minute and second, then
        // the first three characters of the day name. The name is compared case-insensitively with
        // English abbreviations, and if none matches, the day offset stays zero, as for Monday.
        aTime = DateFormat.format("kkmmssE", time).toString();

        mHr = aTime.substring(0, 2);
        mMin = aTime.substring(2, 4);
        mSec = aTime.substring(4, 6);
        mDay = aTime.substring(6, 9);
        aDays = 0;
        int aHr = Integer.parseInt(mHr);
        int aMin = Integer.parseInt(mMin);
        int aSec = Integer.parseInt(mSec);

        if (mDay.compareToIgnoreCase("mon") == 0) {
            aDays = 0;

        } else if (mDay.compareToIgnoreCase("tue") == 0) {
            aDays = 1;

        } else if (mDay.compareToIgnoreCase("wed") == 0) {
            aDays = 2;

        } else if (mDay.compareToIgnoreCase("thu") == 0) {
            aDays = 3;

        } else if (mDay.compareToIgnoreCase("fri") == 0) {
            aDays = 4;

        } else if (mDay.compareToIgnoreCase("sat") == 0) {
            aDays = 5;

        } else if (mDay.compareToIgnoreCase("sun") == 0) {
            aDays = 6;

        }
        // Example: Wednesday 14:30:15 gives 2 * 86400 + 14 * 3600 + 30 * 60 + 15 = 225,015
        // seconds, so 225,015,000 ms is subtracted. The largest value, Sunday 23:59:59, is
        // 604,799,000, which still fits in int arithmetic before the multiply.
        temp_start_week = (((SEC_IN_DAY * aDays) + (aHr * 60 * 60) + (aMin * 60) + aSec) * 1000);
        temp_start_week = time - temp_start_week;

        return temp_start_week;
    }

    public static long getEndofWeek(long time) {
        String aTime;
        String mHr;
        String mMin;
        String mSec;
        String mDay;
        int aDays;
        long ret_arr = 0;

        aTime = DateFormat.format("kkmmssE", time).toString();
        mHr = aTime.substring(0, 2);
        mMin = aTime.substring(2, 4);
        mSec = aTime.substring(4, 6);
        mDay = aTime.substring(6, 9);
        aDays = 0;
        int aHr = Integer.parseInt(mHr);
        int aMin = Integer.parseInt(mMin);
        int aSec = Integer.parseInt(mSec);

        if (mDay.compareToIgnoreCase("mon") == 0) {
            aDays = 0;
        } else if (mDay.compareToIgnoreCase("tue") == 0) {
            aDays = 1;
        } else if (mDay.compareToIgnoreCase("wed") == 0) {
            aDays = 2;
        } else if (mDay.compareToIgnoreCase("thu") == 0) {
            aDays = 3;
        } else if (mDay.compareToIgnoreCase("fri") == 0) {
            aDays = 4;
        } else if (mDay.compareToIgnoreCase("sat") == 0) {
            aDays = 5;
        } else if (mDay.compareToIgnoreCase("sun") == 0) {
            aDays = 6;
        }
        ret_arr = (((SEC_IN_DAY * aDays) + (aHr * 60 * 60) + (aMin * 60) + aSec) * 1000);
        // Adds 604,799,000 ms to the week start computed the same way as in getStartofWeek,
        // landing one second before the following Monday.
        ret_arr = ((time - ret_arr) + SEC_IN_WEEK * 1000);
        return ret_arr;
    }

    public static long getEndofDay(long time) {
        String aTime;
        String mHr;
        String mMin;
        String mSec;
        long temp_start_week = 0;

        aTime = DateFormat.format("kkmmss", time).toString();
        mHr = aTime.substring(0, 2);
        mMin = aTime.substring(2, 4);
        mSec = aTime.substring(4, 6);

        int aHr = Integer.parseInt(mHr);
        int aMin = Integer.parseInt(mMin);
        int aSec = Integer.parseInt(mSec);

        // Example: 14:30:15 is 52,215 seconds into the day, so subtracting 52,215,000 ms and
        // adding 86,400,000 ms moves the time forward by 34,185,000 ms, to midnight of the next
        // day.
        temp_start_week = (((aHr * 60 * 60) + (aMin * 60) + aSec) * 1000);
        temp_start_week = (time - temp_start_week + SEC_IN_DAY * 1000);

        return temp_start_week;
    }

    /**
     * Registers the receiver for the sign-in status broadcast with the exported flag, so
     * broadcasts from other apps can reach it. The activity must unregister the receiver before it
     * is destroyed to avoid leaking it.
     */
    public static void registerForMotoCastAccountChange(Activity activity, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter("com.motorola.zumocast.status.SIGNIN_STATUS_CHANGED");
        activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
    }
}
