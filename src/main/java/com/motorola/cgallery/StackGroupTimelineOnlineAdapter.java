/*
 * Groups the rows of an online-media cursor into stacks by day, week, month, or one row per stack,
 * and shows each stack as a card in a list or grid. The criteria value picks a builder through
 * createStackArrayList, and the builder replaces mStackList with StackInfo entries. getCount,
 * getView, the title and time getters, and the selection helpers all read that list. Each stack is
 * a run of consecutive cursor rows, so a stack's last row is the row just before the next stack's
 * first row. The list is not rebuilt on its own, so it must be recreated whenever the cursor or
 * criteria change.
 */
package com.motorola.cgallery;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

class StackGroupTimelineOnlineAdapter extends SingleGroupOnlineAdapter {

    private static final String TAG = BGUtils.getCGTag("StkGpTmOnAdp");

    /**
     * Cell size used to set minimum sizes in portrait. It stays null until setLayoutSpec is
     * called, and the sizing steps are skipped while it is null.
     */
    LayoutSpec mCurrentSpec = null;

    /**
     * Item count of the stack most recently filled by fill_data_from_cursor. It is overwritten on
     * every bind that has a uri.
     */
    private int count = 0;

    /**
     * Chooses the builder in createStackArrayList and the bucket size in getMarker. Only
     * changeTimelineCriteria and the constructor set it.
     */
    int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_NONE;

    /**
     * 7 * 86400 - 1 = 604799. Added in milliseconds to Monday 00:00:00, it lands on Sunday
     * 23:59:59 of the same week.
     */
    static final long SEC_IN_WEEK = 604799;
    static final long OFFSET_SEC_IN_WEEK = 288000;
    static final int SEC_IN_DAY = 86400;
    static final int OFFSET_SEC_IN_DAY = 28800;

    static final long SEC_IN_MONTH = 18144000;
    static final long OFFSET_SEC_IN_MONTH = 18144000;

   ArrayList<StackInfo> mStackList;

    /**
     * Cache key that carries a uri and a position. Equality and hash use only the uri, so two keys
     * with the same uri but different positions match the same entry.
     */
    static public class CacheKey {
        public final Uri uri;
        public final int position;
        public CacheKey(Uri uri, int pos) {
            this.uri = uri;
            this.position = pos;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;

            CacheKey k = (CacheKey)o;
            return k.uri.equals(uri);
        }

        @Override
        public int hashCode() {
            return uri.hashCode();
        }

        @Override
        public String toString() {
            return "{uri=" + uri + " position=" + position + "}";
        }
    }

    /**
     * Maps keys to soft references, so the garbage collector may clear cached bitmaps under memory
     * pressure.
     */
    private HashMap<CacheKey, SoftReference<Bitmap>> mPictureCache;

    public StackGroupTimelineOnlineAdapter(SingleGroupOnline context,
            BitmapRequester bitmapRequester,
            Handler uiHandler, TimeLineOnlineCursorHelper cursorHelper,
            int timelineCriteria, SharedPreferences pref) {
        super(context, bitmapRequester, uiHandler, cursorHelper, 0,
                pref);
        mPictureCache = new HashMap<CacheKey, SoftReference<Bitmap>>();
        mCurrentTimelineCriteria = timelineCriteria;
        // The stack list is built right away, so getCount works as soon as the adapter exists,
        // provided the criteria is one of the four handled values.
        createStackArrayList();
    }

    @Override
    public void setLayoutSpec(LayoutSpec currentLayoutSpec) {
        mCurrentSpec = currentLayoutSpec;
    }

    /**
     * Rebuilds the stacks for the new criteria and then notifies observers, so views re-query
     * getCount and getView against the new list.
     */
    public void changeTimelineCriteria(int timelineCriteria) {
        mCurrentTimelineCriteria = timelineCriteria;
        createStackArrayList();
        super.notifyDataSetChanged();
    }

    /**
     * Rebuilds the stacks without notifying observers, so the caller must trigger a refresh.
     */
    public void recreateFolders() {
        createStackArrayList();
    }

    /**
     * DAY and WEEK share createDayImageList, which asks getMarker for the bucket end and so gets
     * day or week buckets from the same loop. Any other criteria value leaves mStackList as it
     * was.
     */
    private void createStackArrayList() {
        if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY) {
            createDayImageList();
        } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK) {
            createDayImageList();
        } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH) {
            createMonthImageList();
        } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM) {
            createStreamImageList();
        }
        // Debug logging only: it prints each stack's first cursor row, its size and its title.
        for (int i = 0; i < getCount(); i++) {
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                 Logger.i(TAG, "StackGroupTimelineAdapter::locationInCursor=",
                        mStackList.get(i).locationInCursor + " count=", mStackList.get(i).count);
            }
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "Title=",mStackList.get(i).stringData);
            }
        }
    }

    private long getEndofDay(long time) {
        // Formats time with the resource pattern and expects two-digit hour, minute and second at
        // offsets 0-2, 2-4 and 4-6.
        String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmss), time).toString();
        String hour = date.substring(0, 2);
        String min = date.substring(2, 4);
        String sec = date.substring(4, 6);
        int aHour = Integer.parseInt(hour);
        int aMin = Integer.parseInt(min);
        int aSec = Integer.parseInt(sec);
        // Example: at 14:30:15.250, temp = (14*3600 + 30*60 + 15) * 1000 = 52215000. The result is
        // time - 52215000 + 86400000, which is next midnight plus the leftover 250 ms.
        long temp = (aHour * 3600 + aMin * 60 + aSec) * 1000;
        return SEC_IN_DAY * 1000 + time - temp;
    }

    private long getStartofDay(long time) {
        String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmss), time).toString();
        String hour = date.substring(0, 2);
        String min = date.substring(2, 4);
        String sec = date.substring(4, 6);
        int aHour = Integer.parseInt(hour);
        int aMin = Integer.parseInt(min);
        int aSec = Integer.parseInt(sec);
        long temp = (aHour * 3600 + aMin * 60 + aSec);
        return time - temp;
    }

    private long getEndofWeek(long time) {
        // After the two-digit hour, minute and second, the remainder of the formatted text is the
        // weekday name, matched against the localized day resources.
        String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmssE), time).toString();
        String hour = date.substring(0, 2);
        String min = date.substring(2, 4);
        String sec = date.substring(4, 6);
        String day = date.substring(6, date.length());
        int aHour = Integer.parseInt(hour);
        int aMin = Integer.parseInt(min);
        int aSec = Integer.parseInt(sec);
        int aDays = 0;

        // Weeks start on Monday (aDays 0) and end on Sunday (aDays 6). A name that matches none of
        // them keeps aDays at 0.
        if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.mon)) == 0)
            aDays = 0;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.tue)) == 0)
            aDays = 1;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.wed)) == 0)
            aDays = 2;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.thu)) == 0)
            aDays = 3;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.fri)) == 0)
            aDays = 4;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.sat)) == 0)
            aDays = 5;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.sun)) == 0)
            aDays = 6;
        // Example: Wednesday 10:00:00 gives temp = (2*86400 + 36000) * 1000 = 208800000. The
        // result is time - 208800000 + 604799000, which is Sunday 23:59:59 of that week, plus any
        // leftover milliseconds.
        long temp = (aDays * SEC_IN_DAY + aHour * 3600 + aMin * 60 + aSec) * 1000;
        return SEC_IN_WEEK * 1000 + time - temp;
    }

    /**
     * Same parsing as getEndofWeek, but it returns the Monday 00:00:00 that starts the week of
     * time.
     */
    private long getStartofWeek(long time) {
        String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmssE), time).toString();
        String hour = date.substring(0, 2);
        String min = date.substring(2, 4);
        String sec = date.substring(4, 6);
        String day = date.substring(6, date.length());
        int aHour = Integer.parseInt(hour);
        int aMin = Integer.parseInt(min);
        int aSec = Integer.parseInt(sec);
        int aDays = 0;

        if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.mon)) == 0)
            aDays = 0;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.tue)) == 0)
            aDays = 1;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.wed)) == 0)
            aDays = 2;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.thu)) == 0)
            aDays = 3;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.fri)) == 0)
            aDays = 4;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.sat)) == 0)
            aDays = 5;
        else if (day.compareToIgnoreCase(mContext.getResources().getString(R.string.sun)) == 0)
            aDays = 6;
        // Adding time % 1000 also clears the milliseconds, so every timestamp in a week maps to
        // the same exact start value.
        long temp = (aDays * SEC_IN_DAY + aHour * 3600 + aMin * 60 + aSec) * 1000 + time % 1000;
        return time - temp;
    }

    /**
     * Returns the end of the day or week that contains time. For MONTH it returns the constant 1,
     * and for any other criteria it returns 0.
     */
    private long getMarker(long time) {
        return mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY ? getEndofDay(time)
                : (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK ? getEndofWeek(time)
                : (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH ? 1 : 0));
    }

    /**
     * Picks a relative label for time by comparing its day, month, year and week start with the
     * current time. The first branch that matches, from oldest to newest, wins.
     */
    private String setTimelineText(long time) {
        String date = DateFormat.format(mContext.getResources().getString(R.string.ddMMyyyy), time).toString();
        String mDate = date.substring(0, 2);
        String mMonth = date.substring(2, 4);
        String mYear = date.substring(4, 8);
        int aDate = Integer.parseInt(mDate);
        int aMonth = Integer.parseInt(mMonth);
        long aWeek = getStartofWeek(time);
        int aYear = Integer.parseInt(mYear);

        long tTime = System.currentTimeMillis();
        String date1 = DateFormat.format(mContext.getResources().getString(R.string.ddMMyyyy), tTime).toString();
        String mDate1 = date1.substring(0, 2);
        String mMonth1 = date1.substring(2, 4);
        String mYear1 = date1.substring(4, 8);
        int aDate1 = Integer.parseInt(mDate1);
        int aMonth1 = Integer.parseInt(mMonth1);
        long aWeek1 = getStartofWeek(tTime);
        int aYear1 = Integer.parseInt(mYear1);
        String textEntry;
        // Example with today on 15 June: a row from the previous year gets Last_Year, 3 April
        // gives 4 < 5 and gets This_Year, 20 May gives 5 < 6 and gets Last_Month, and later dates
        // fall through to the week and day checks.
        if (aYear < aYear1 ) {
            textEntry = mContext.getResources().getString(R.string.Last_Year);
        }
        else if (aMonth < aMonth1 - 1) {
            textEntry = mContext.getResources().getString(R.string.This_Year);
        }
        else if (aMonth < aMonth1) {
            textEntry = mContext.getResources().getString(R.string.Last_Month);
        }
        else if (aWeek < aWeek1 - (SEC_IN_WEEK + 1) * 1000) {
            textEntry = mContext.getResources().getString(R.string.This_Month);
        }
        else if (aWeek < aWeek1) {
            textEntry = mContext.getResources().getString(R.string.Last_Week);
        }
        else if (aDate < aDate1 - 1) {
            textEntry = mContext.getResources().getString(R.string.This_Week);
        }
        else if (aDate < aDate1) {
            textEntry = mContext.getResources().getString(R.string.Yesterday);
        }
        else {
            textEntry = mContext.getResources().getString(R.string.Today);
        }
        return textEntry;
    }

    /**
     * One stack per cursor row with count 1. The stack's title and timeline text come straight
     * from the row's title and caption.
     */
    private int createStreamImageList() {

        // This methods builds up a Array of StackInfo() class whose values are -
        // Index in Cursor and the count of items in that stack.

        mStackList = new ArrayList<StackInfo>();
        int count;
        count = mCursorHelper.getCount();
        for (int i = 0; i < count; i++) {
            StackInfo stackInfo = new StackInfo(i, 1, mCursorHelper.getTitle(i),mCursorHelper.getCaption(i));
            mStackList.add(stackInfo);
        }
        return count;
    }

    private int createDayImageList() {

        // This methods builds up a Array of StackInfo() class whose values are -
        // Index in Cursor and the count of items in that stack.
        // Items are grouped by day or week of their date added.

        mStackList = new ArrayList<StackInfo>();

        int tempCount = 0;
        String stringData = null;
        String stringTimelineData = null;
        long tempDateTaken;

        // The open stack holds row 0 when the cursor is not empty, and tempLastDay is the end of
        // row 0's day or week.
        int count = mCursorHelper.getCount();
        if (count == 0)
            tempCount = 0;
        else
            tempCount = 1;
        int tempStartPos = 0;

        tempDateTaken = mCursorHelper.getDateAddedFromCursor(0);
        long tempLastDay = getMarker(tempDateTaken);
        // A row joins the open stack while its date added is no later than the marker. The first
        // later row closes the stack and opens a new one. Stacks are therefore runs of consecutive
        // rows, and the cursor's order decides how rows are grouped.
        for (int i = 1; i < count; i++) {
            tempDateTaken = mCursorHelper.getDateAddedFromCursor(i);
            if (tempDateTaken <= tempLastDay) {
                tempCount++;
            }
            else {
                // The week label runs from the bucket start (tempLastDay - 604799000, the Monday)
                // to the bucket end (Sunday). For Japanese and Korean the year goes on the first
                // date, for other languages on the second. The two dates are joined with "-".
                if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK) {
                    String date1;
                    String date2;
                    String locale = mContext.getResources().getConfiguration().locale.getLanguage();
                    if (locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("ko")) {
                        date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),
                                tempLastDay - 604799000).toString();
                        date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd),
                                tempLastDay).toString();
                    } else {
                        date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd),
                                tempLastDay - 604799000).toString();
                        date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),
                                tempLastDay).toString();
                    }
                    date2 = date1.concat("-").concat(date2);
                    stringData = date2;
                } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY) {
                    // tempLastDay is the next midnight, so stepping back one day formats the
                    // stack's own date.
                    stringData = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),
                                    tempLastDay - 86400000).toString();
                }
                // The relative label uses the date taken of the stack's first row, while the
                // grouping uses date added.
                stringTimelineData  = setTimelineText(mCursorHelper.getDateTakenFromCursor(tempStartPos));
                StackInfo mStackInfo = new StackInfo(tempStartPos, tempCount, stringData,stringTimelineData);
                // Cleared so that a criteria value matching neither branch does not reuse the
                // previous stack's title.
                stringData = null;
                mStackList.add(mStackInfo);
                // The row that closed the stack starts the next one, and its own day or week end
                // becomes the new marker.
                tempCount = 1;
                tempStartPos = i;
                tempLastDay = getMarker(tempDateTaken);
            }
        }

        // Add the last stack
        if (tempCount > 0) {
            if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK) {
                String date1;
                String date2;
                String locale = mContext.getResources().getConfiguration().locale
                        .getLanguage();
                if (locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("ko")) {
                    date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),
                            tempLastDay - 604799000).toString();
                    date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd),
                            tempLastDay).toString();
                } else {
                    date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd),
                            tempLastDay - 604799000).toString();
                    date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),
                            tempLastDay).toString();
                }
                date2 = date1.concat("-").concat(date2);
                stringData = date2;
            } else if (mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY) {
                stringData = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy),
                                tempLastDay - 86400000).toString();
            }
            stringTimelineData  = setTimelineText(mCursorHelper.getDateTakenFromCursor(tempStartPos));
            StackInfo mStackInfo = new StackInfo(tempStartPos, tempCount,
                    stringData,stringTimelineData);
            mStackList.add(mStackInfo);
        }
        return mStackList.size();
    }

    private int createMonthImageList() {
        // This methods builds up a Array of StackInfo() class whose values are -
        // Index in Cursor and the count of items in that stack.
        // Items are grouped by month of their date added.

        int max_stack_enteries =0;
        mStackList = new ArrayList<StackInfo>();

        int tempCount = 0;
        long tempStartDate = 0;
        int tempStartPos = 0;
        long tempDateModified;

        // Seeds the month and year from row 0, so the first loop pass counts row 0 into the open
        // stack (tempCount 0 to 1) instead of closing an empty stack.
        tempDateModified = mCursorHelper.getDateAddedFromCursor(0);
        // Negative dates are clamped to 0, the epoch, before formatting.
        if (tempDateModified < 0)
            tempDateModified = 0;
        // The formatted text must carry a two-digit month at offsets 0-2 and a four-digit year at
        // offsets 2-6.
        String date = DateFormat.format(mContext.getResources().getString(R.string.MMyyyy), tempDateModified).toString();
        String month = date.substring(0, 2);
        String year = date.substring(2, 6);
        int aMonth = Integer.parseInt(month);
        int aYear = Integer.parseInt(year);

        int cursorcount = mCursorHelper.getCount();
        for (int i = 0; i < cursorcount; i++) {
            tempDateModified = mCursorHelper.getDateAddedFromCursor(i);
            if (tempDateModified < 0)
                tempDateModified = 0;
            String date1 = DateFormat.format(mContext.getResources().getString(R.string.MMyyyy), tempDateModified).toString();
            String month1 = date1.substring(0, 2);
            String year1 = date1.substring(2, 6);
            int aMonth1 = Integer.parseInt(month1);
            int aYear1 = Integer.parseInt(year1);
            // A row stays in the open stack only if both month and year match. The same month in
            // another year starts a new stack.
            if (aYear1 == aYear && aMonth1 == aMonth)
                tempCount++;
            else {
                // First set the start time and count for the Stack which has just ended.
                // Now we are in a new stack and we need to make the old temp values to the
                // Stack and not update the values ...

                String stringData = null;
                String stringTimelineData = null;
                // Here tempStartDate holds the date of row i-1, the last row of the closing stack,
                // so the title and relative label describe that stack's month.
                String Date1 = DateFormat.format(mContext.getResources().getString(R.string.MMM_yyyy), tempStartDate).toString();
                stringData = Date1;
                stringTimelineData = setTimelineText(tempStartDate);
                StackInfo mStackInfo = new StackInfo(tempStartPos, tempCount,stringData,stringTimelineData);
                mStackList.add(mStackInfo);
                max_stack_enteries++;
                // Row i opens the new stack. The month and year it carries become the ones the
                // next rows are compared with.
                tempStartPos = i;
                tempCount = 1;

                aMonth = aMonth1;
                aYear = aYear1;
            }
            // Updated on every pass, so it always holds the date of the row just processed.
            tempStartDate = tempDateModified;
        }
        // Add the last stack
        if (tempCount > 0) {
            String stringData = null;
            String stringTimelineData = null;
            // After the loop tempDateModified is the last row's date, which falls in the final
            // stack's month.
            String Date1 = DateFormat.format(mContext.getResources().getString(R.string.MMM_yyyy), tempDateModified).toString();
            stringData = Date1;
            stringTimelineData = setTimelineText(tempDateModified);
            StackInfo mStackInfo = new StackInfo(tempStartPos, tempCount,stringData,stringTimelineData);
            mStackList.add(mStackInfo);
        }
        return mStackList.size();
    }

    @Override
    public int getCount() {
        // Counts stacks, not cursor rows. Positions passed to getView and the selection helpers
        // are stack indexes.
        return mStackList.size();
    }

     /**
      * Collects the stack indexes marked in mSelectionList, in ascending order, and stops once
      * selectedCount are found. It returns null outside multi-select mode. The array length is
      * selectedCount, so that count must match the marked entries below getCount().
      */
     public int[] getSelectedIds() {
        int[] onlySelectedList;
        if (isMultiSelectMode == false)
            onlySelectedList = null;
        else {
            onlySelectedList = new int[selectedCount];
            int counter = 0;
            for (int i = 0; i < getCount(); i++) {
                if (mSelectionList[i]) {
                    onlySelectedList[counter] = i;
                    counter++;
                    if (selectedCount == counter)
                        break;
                }
            }
        }
        return onlySelectedList;
    }

    @Override
    public int[] getSelectedList() {
        int[] onlySelectedList;
        if (isMultiSelectMode == false)
            onlySelectedList = null;
        else {
            onlySelectedList = new int[selectedCount];
            int counter = 0;
            for (int i = 0; i < getCount(); i++) {
                if (mSelectionList[i]) {
                    onlySelectedList[counter] = i;
                    counter++;
                    if (selectedCount == counter)
                        break;
                }
            }
        }
        return onlySelectedList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        long starttime = 0;
        long preparetime = 0;
        // A recycled view is reused as is. Only a missing one is inflated from the stack card
        // layout.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.stackgroup_card, null);
        }

        starttime = System.currentTimeMillis();
        // Records the stack position for the media id of the stack's first cursor row. An existing
        // key keeps the position first stored for it.
        synchronized (this) {
            int temp_posi = mStackList.get(position).locationInCursor;
            if (Logger.isLoggable(TAG, Log.DEBUG)) {
                Logger.i(TAG, "mediaIdPositionMap()::pos=", position,
                        " MediaId=",mCursorHelper.getMediaIDFromCursor(temp_posi));
            }
            String key = mCursorHelper.getMediaIDFromCursor(temp_posi);
            if (!mediaIdPositionMap.containsKey(key)) {
                mediaIdPositionMap.put(key, new Integer(position));
            }
        }
        final ImageView checkbox = (ImageView) convertView.findViewById(R.id.group_checkbox);
        final ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);

        final ImageView group_image_frame = (ImageView) convertView.findViewById(R.id.group_image_frame);

        final ImageView image_frame = (ImageView) convertView.findViewById(R.id.group_frame);
        TextView titleText = (TextView) convertView.findViewById(R.id.group_title_text);
        TextView stackCount = (TextView) convertView.findViewById(R.id.stackview_image_bottom_text1);

        preparetime = System.currentTimeMillis() - starttime;

        // Sets title, thumbnail and item count before the checkbox and frame, which depend only on
        // selection state and the stack size.
        fill_data_from_cursor(position, group_image, titleText, stackCount);

        //Set the checkboxes.
        if (isMultiSelectMode)
        {
            checkbox.setVisibility(View.VISIBLE);
            if (mSelectionList[position] == true)
            {
                checkbox.setImageResource(android.R.drawable.checkbox_on_background);
            }
            else
            {
                checkbox.setImageResource(android.R.drawable.checkbox_off_background);
            }
        }
        else // Make the selection box invisible
        {
            checkbox.setVisibility(View.INVISIBLE);
        }

        // Layouts with a group image frame get the small border set plus portrait sizing.
        // Otherwise the plain frame, if present, gets the large border set.
        if (group_image_frame != null) {
            setGroupImageFrameFromCount(group_image_frame, mStackList.get(position).count);
        }
        else if(image_frame != null){
            setImageFrameFromCount(image_frame, mStackList.get(position).count);
        }

        Logger.d(TAG, "Total::" + (System.currentTimeMillis() - starttime) + "  Prepare: " + preparetime);
        return convertView;
    }

    /**
     * Binds one stack's card from its first cursor row, which stands in for the whole stack.
     */
    private void fill_data_from_cursor(int stack_position, ImageView imageView, TextView titleText, TextView stackCount )
    {
        if (titleText != null ) {
            titleText.setText(mStackList.get(stack_position).stringData);
        }

        // Applies cell minimums only in portrait and only after setLayoutSpec has supplied a spec.
        if (mCurrentSpec != null && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            imageView.setMinimumWidth(mCurrentSpec.mCellWidth);
            imageView.setMinimumHeight(mCurrentSpec.mCellHeight);
        }

        int position = mStackList.get(stack_position).locationInCursor;

        int mimeType = getMimeTypeIntForPosition(position);
        if (Logger.isLoggable(TAG, Log.DEBUG)) {
            Logger.i(TAG, "fill_stack_image()::mimeType=",  mimeType);
        }
        boolean isVideo;
        if (GlobalConfig.MIME_TYPE_VIDEO == mimeType) {
            isVideo = true;
        } else {
            isVideo = false;
        }
        Uri uri;
        // Videos always use the small uri. Other media prefer the large uri and fall back to the
        // small one when it is null.
        if (isVideo) {
            uri = getMediaSmallUriForPosition(position);
        } else {
            uri = getMediaLargeUriForPosition(position);
            if (uri == null) {
                uri = getMediaSmallUriForPosition(position);
            }
        }
        String provider = mCursorHelper.getProvider(position);
        String providerid = mCursorHelper.getMediaIDFromCursor(position);
        String localMediaId = mCursorHelper.getLocalMediaId(position);
        // With no uri a placeholder drawable is shown, and no bitmap request is made.
        if (uri == null) {
            Logger.d(TAG, "NULL URI returning");
            imageView.setImageResource(R.drawable.frame_gallery_preview_album_land);
        } else {
            int rotation = mCursorHelper.getRotation(position);

            // Set the bitmap here ...

            BitmapRequest.Resolution resolution;
            // Portrait asks for low-resolution bitmaps. Other orientations ask for AUTO_UPDATE.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                resolution = BitmapRequest.Resolution.LOW_RES;
            } else {
                resolution = BitmapRequest.Resolution.AUTO_UPDATE;
            }
            Logger.d(TAG, "Making bitmap request ....");
            // The stack position is passed as the first argument, and the uri, provider ids,
            // rotation and remote key come from the stack's first cursor row.
            BitmapRequest bitmapRequest = SimpleBitmapRequest.obtainForOnlineMedia(
                    stack_position,
                    null,
                    null,
                    0,
                    0,
                    uri.toString(),
                    provider,
                    providerid,
                    localMediaId,
                    mBitmapRequester,
                    resolution,
                    BitmapRequest.Type.ONLINE,
                    false,
                    true,
                    rotation,
                    mCursorHelper.getRemoteKey(position)
            );


            // Only a cache lookup happens here. On a miss the default empty_photo bitmap is shown.
            Bitmap bitmap =  mBitmapCache.getBitmap(bitmapRequest);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                 imageView.setImageBitmap(
                         mBitmapCache.getDefaultBitmapFromResource(
                                 mContext.getResources(),
                                 R.drawable.empty_photo));
            }
            // count is a field that is only updated here when the stack has a uri.
            count = mStackList.get(stack_position).count;

            if (stackCount != null)
            {
                // Picks the plural resource for more than one item and the singular for exactly
                // one. Example: a stack of 3 uses count_items with 3.
                stackCount.setText(mContext.getResources()
                        .getString((count > 1) ? R.string.count_items : R.string.count_item, count));
                stackCount.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Returns the day, week or month label, or the row title in stream mode.
     */
    public String getStackTitle(int stack_position) {

        return mStackList.get(stack_position).stringData;
    }

    /**
     * The end of a stack is 1 second before the date added of the next stack's first row. Example:
     * if the next stack starts at 5,000,000 ms, the result is 4,999,000. The last stack ends at
     * the current time.
     */
    public long getEndTimeMS(int stack_position) {
        long time;
        if (stack_position < (this.getCount() - 1)) {
            int position = mStackList.get(stack_position + 1).locationInCursor;
            time = mCursorHelper.getDateAddedFromCursor(position) - 1000;
        }
        else
        {
            time = System.currentTimeMillis();
        }
        return time;
    }


    /**
     * Border choice by stack size: 0 and 1 share the single border, 2, 3 and 4 get their own, and
     * any count above 4 uses the 4 border.
     */
    protected void setGroupImageFrameFromCount(ImageView groupImageFrame2, int count2) {
        if (mCurrentSpec != null && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            groupImageFrame2.setMinimumWidth(mCurrentSpec.mCellWidth);
            groupImageFrame2.setMinimumHeight(mCurrentSpec.mCellHeight);
        }

        switch (count2) {
            case 0 : groupImageFrame2.setImageResource(R.drawable.photo_border_01_small); break;
            case 1 : groupImageFrame2.setImageResource(R.drawable.photo_border_01_small); break;
            case 2 : groupImageFrame2.setImageResource(R.drawable.photo_border_02_small); break;
            case 3 : groupImageFrame2.setImageResource(R.drawable.photo_border_03_small); break;
            case 4 : groupImageFrame2.setImageResource(R.drawable.photo_border_04_small); break;
            default: groupImageFrame2.setImageResource(R.drawable.photo_border_04_small); break;
        }
    }

    /**
     * Same size-to-border mapping as setGroupImageFrameFromCount, using the large border set and
     * no portrait sizing.
     */
    protected void setImageFrameFromCount(ImageView imageFrame2, int count2) {
        switch (count2) {
            case 0 : imageFrame2.setImageResource(R.drawable.photo_border_01); break;
            case 1 : imageFrame2.setImageResource(R.drawable.photo_border_01); break;
            case 2 : imageFrame2.setImageResource(R.drawable.photo_border_02); break;
            case 3 : imageFrame2.setImageResource(R.drawable.photo_border_03); break;
            case 4 : imageFrame2.setImageResource(R.drawable.photo_border_04); break;
            default: imageFrame2.setImageResource(R.drawable.photo_border_04); break;
        }
    }

    /**
     * Date added of the stack's first cursor row.
     */
    public long getStartTimeMS(int position) {
        return mCursorHelper.getDateAddedFromCursor(mStackList.get(position).locationInCursor);
    }
    /**
     * Expands each selected stack into the uris of its cursor rows, in selection order. A stack's
     * range ends just before the next stack's first row.
     */
    public ArrayList<Uri> getSelectedUris(int[] selectedIds) {
        ArrayList<Uri> mediaUriList = new ArrayList<Uri>();
            for (int i=0; i< selectedIds.length; i++) {
                int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
        int cursorEnd;
                // The last stack runs to the end of the cursor
                if (selectedIds[i] + 1 > getCount() - 1) {
                    cursorEnd = mCursorHelper.getCount() - 1;
                }
                else {
                    cursorEnd = mStackList.get(selectedIds[i]+1).locationInCursor -1;
                }
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getSelectedUris()::selectedIds=", i,
                            " cursorStart=",cursorStart, " cursorEnd=",cursorEnd);
                }
                for (int j=cursorStart; j<=cursorEnd; j++) {
                    mediaUriList.add(mCursorHelper.getUriFromCursor(j));
                }
            }

        return mediaUriList;
    }


    /**
     * Expands selected stacks into cursor row positions. Each range is computed as start to start
     * + count - 1 rather than from the next stack. Example: start 3 and count 4 gives 3, 4, 5, 6.
     */
    public int[] getSelectedGroupIds(int[] selectedIds) {
        ArrayList<Integer> selectedPos = new ArrayList<Integer>();
        int[] selectedPositions;

        int cursorStart;
        int cursorEnd;

        for (int i=0; i< selectedIds.length; i++) {
            cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
            cursorEnd = cursorStart + ((mStackList.get(selectedIds[i]).count) - 1 );
            for (int j=cursorStart; j<=cursorEnd; j++) {
                selectedPos.add(j);
            }
        }
        selectedPositions = new int[selectedPos.size()];
        for (int i=0; i< selectedPos.size(); i++) {
            selectedPositions[i] = selectedPos.get(i).intValue();
        }
        return selectedPositions;
    }

    /**
     * One stack: its first cursor row, how many consecutive rows it spans, its title text and its
     * relative timeline label.
     */
    private static class StackInfo {
        int locationInCursor=0;
        int count=0;
        String stringData;
        String stringTimelineData;
        StackInfo(int location,int no_of_items, String tString,String timelineText)
        {
            locationInCursor = location;
            count = no_of_items;
            stringData = tString;
            stringTimelineData = timelineText;
        }
    }
}
