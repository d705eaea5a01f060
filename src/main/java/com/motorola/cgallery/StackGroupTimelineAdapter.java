/*
 * Groups consecutive rows of a media cursor into stacks by day, week, month or one row each, and
 * binds each stack to a card in a gallery list. createStackArrayList rebuilds mStackList from
 * mCursorHelper according to mCurrentTimelineCriteria; the constructor and changeTimelineCriteria
 * both call it. Each StackInfo keeps only the first cursor row of a run, its length and two
 * display strings, so the list must be rebuilt whenever the cursor contents change. getView and
 * fill_data_from_cursor read a stack to show its first row's thumbnail, item count, frame and
 * selection state. The getSelected* methods turn selected stack positions back into cursor row
 * ranges to collect URIs, titles, captions, descriptions, media ids or row positions.
 */
package com.motorola.cgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.motorola.blur.provider.CMPShare;
import com.motorola.blur.util.Logger;
import com.motorola.cgallery.util.BGUtils;
import com.motorola.connectedMedia.cache.BitmapRequest;
import com.motorola.connectedMedia.cache.BitmapRequester;
import com.motorola.connectedMedia.cache.SimpleBitmapRequest;
import com.motorola.motgallery.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter positions are stacks, not cursor rows: getCount returns the size of mStackList, and
 * every position passed to the view and selection methods indexes mStackList.
 */
class StackGroupTimelineAdapter extends SingleGroupAdapter {

	private static final String TAG = BGUtils.getCGTag("StkGrpTmlnAdptr");
	/**
	 * One stack: the cursor row where its run starts, how many consecutive rows it covers, the
	 * title shown on its card and a second text that the builders fill with a relative time label,
	 * or with the row caption in stream mode.
	 */
	private static class StackInfo {
		int locationInCursor = 0;
		int count = 0;
		String stringData;
                String stringTimelineData;
		StackInfo(int location, int no_of_items, String tString, String timelineText) {
			this.locationInCursor = location;
			this.count = no_of_items;
			this.stringData = tString;
            this.stringTimelineData = timelineText;
		}
	}
	
	/*
	 * These values are defined for timeline manipulation with the data
	 */
	
	static final int SEC_IN_DAY = 60*60*24;
	/**
	 * One second short of a week, which makes getEndofWeek land on the last second of Sunday
	 * rather than the following Monday at midnight.
	 */
	static final long SEC_IN_WEEK = ((60*60*24)*7) - 1;
	static final long SEC_IN_MONTH = ((60*60*24)*30*7);
        static final int OFFSET_SEC_IN_DAY = (60*60*8);
        static final long OFFSET_SEC_IN_WEEK = ((60*60*8)*10);
        static final long OFFSET_SEC_IN_MONTH = ((60*60*24)*30*7);
        /**
         * Written by fill_data_from_cursor and read by getView right after it to pick the frame
         * art, so it only holds the count of the stack bound most recently.
         */
        private int count = 0;
        /**
         * Cell size applied to the thumbnail and group frame in portrait only; null until
         * setLayoutSpec is called, in which case no minimum size is set.
         */
        LayoutSpec mCurrentSpec = null;
        /**
         * Replaced by a new list on every rebuild rather than edited in place; each entry's
         * locationInCursor is larger than the previous entry's.
         */
        ArrayList<StackInfo> mStackList;
        /**
         * Selects which builder createStackArrayList runs and which end marker getMarker returns.
         */
        int mCurrentTimelineCriteria = GlobalConfig.STACK_GROUP_TIMELINE_NONE;

        /**
         * Equality and hashing use only the URI, so two keys for the same URI at different
         * positions count as the same key; position appears only in toString.
         */
        public static class CacheKey{
    		public final Uri uri;
    		public final int position;
    		public CacheKey(Uri uri, int position) {
    			this.uri = uri;
    			this.position = position;       			
    		}
    		@Override
    		public boolean equals(Object obj) {
    			final CacheKey k = (CacheKey)obj;
    			return (obj == null) ? false : k.uri.equals(uri);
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
    	 * Soft references let the garbage collector drop cached bitmaps under memory pressure, so
    	 * a lookup can find a key whose bitmap is already gone.
    	 */
    	private HashMap<CacheKey,SoftReference<Bitmap>> mPictureCache =
    		new HashMap<CacheKey,SoftReference<Bitmap>>();

	/**
	 * The stack list is built while the constructor runs, so the cursor helper's rows are read
	 * here; the criterion must be stored before createStackArrayList because it dispatches on that
	 * field.
	 */
	public StackGroupTimelineAdapter(Context context, BitmapRequester bitmapRequester, Handler particularPhotoSelection, TimeLineCursorHelper cursorHelper, int CurrentTimelineCriteria, SharedPreferences sPref) {
		super(context, bitmapRequester, particularPhotoSelection, cursorHelper, 0,sPref);
                mCurrentTimelineCriteria = CurrentTimelineCriteria;
                createStackArrayList();
	}       

	/**
	 * Only stores the spec; it takes effect the next time a card is bound.
	 */
	@Override
	public void setLayoutSpec(LayoutSpec spec) {
        mCurrentSpec = spec;
	}
	
        /**
         * Rebuilds the stacks before notifying, so the list view asks getCount and getView against
         * the new grouping.
         */
        public void changeTimelineCriteria(int CurrentTimelineCriteria)
                {
                mCurrentTimelineCriteria = CurrentTimelineCriteria;
                createStackArrayList();
                super.notifyDataSetChanged();
                }
        
        /*
         * Criteria: 12 = day, 13 = week, 14 = month, 11 = one stack per item
         */
        public void createStackArrayList() {
            
             // Day and week share one builder; getMarker and the title code inside it branch on
             // the criterion. A criterion that matches no branch leaves mStackList unchanged.
             if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY)
                {
                    createDayImageList();
                }
                else if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK )
                {
                    createDayImageList();
                }
                else if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH )
                {
                    createMonthImageList();
                }
                else if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_STREAM)
                {
                    // One stack per cursor row, no time grouping.
                    createStreamImageList();
                }
        }
        
        
        
        /**
         * Formats the time with a pattern resource and reads its first six characters as two-digit
         * hour, minute and second. It subtracts the elapsed time of day and adds one day. Example:
         * 14:30:15.250 gives temp 52,215,000 ms, so the result is time minus 52,215,000 plus
         * 86,400,000, the next midnight with the 250 ms still in it.
         */
        private long getEndofDay(long time){
            String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmss), time).toString();
            String hour = date.substring(0,2);
            String min = date.substring(2, 4);
            String sec = date.substring(4, 6);
            int aHour = Integer.parseInt(hour);
            int aMin = Integer.parseInt(min);
            int aSec = Integer.parseInt(sec);
            long temp = ((((aHour*3600)+(aMin*60)+aSec))*1000);
            return ((long)SEC_IN_DAY*1000)+time-temp;
        }
       
        
        /**
         * Same parsing as getEndofDay, but returns the start of the same day; milliseconds below
         * one second stay in the result.
         */
        private long getStartofDay(long time){
            String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmss), time).toString();
            String hour = date.substring(0,2);
            String min = date.substring(2, 4);
            String sec = date.substring(4, 6);
            int aHour = Integer.parseInt(hour);
            int aMin = Integer.parseInt(min);
            int aSec = Integer.parseInt(sec);
            long temp = ((((aHour*3600)+(aMin*60)+aSec))*1000);
            return time-temp;
        }
        /**
         * The pattern's text after the six digits is a weekday name, matched case-insensitively
         * against string resources; Monday is offset 0 and Sunday 6, and an unmatched name is
         * treated as Monday. Example: Wednesday 10:00:00 gives temp (2*86400 + 36000)*1000 =
         * 208,800,000, so the result is Monday 00:00:00 plus 604,799,000 ms, Sunday 23:59:59.
         */
        private long getEndofWeek(long time){
             String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmssE), time).toString();
            String hour = date.substring(0,2);
            String min = date.substring(2, 4);
            String sec = date.substring(4, 6);
            String day = date.substring(6,date.length());
            int aHour = Integer.parseInt(hour);
            int aMin = Integer.parseInt(min);
            int aSec = Integer.parseInt(sec);
            int aDays = 0;
            if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.mon))) == 0){
                aDays = 0;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.tue)) == 0)) {
                aDays = 1;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.wed)) == 0)) {
                aDays = 2;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.thu)) == 0)) {
                aDays = 3;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.fri)) == 0)) {
                aDays = 4;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.sat)) == 0)) {
                aDays = 5;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.sun)) == 0)) {
                aDays = 6;
            }
            long temp = (((aDays*SEC_IN_DAY)+(aHour*3600)+(aMin*60)+aSec)*1000);
            return (SEC_IN_WEEK*1000)+time-temp;
        }
        private long getStartofWeek(long time){
            String date = DateFormat.format(mContext.getResources().getString(R.string.kkmmssE), time).toString();
            String hour = date.substring(0,2);
            String min = date.substring(2, 4);
            String sec = date.substring(4, 6);
            String day = date.substring(6,date.length());
            int aHour = Integer.parseInt(hour);
            int aMin = Integer.parseInt(min);
            int aSec = Integer.parseInt(sec);
            int aDays = 0;
            if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.mon))) == 0){
                aDays = 0;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.tue)) == 0)) {
                aDays = 1;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.wed)) == 0)) {
                aDays = 2;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.thu)) == 0)) {
                aDays = 3;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.fri)) == 0)) {
                aDays = 4;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.sat)) == 0)) {
                aDays = 5;
            } else if((day.compareToIgnoreCase(mContext.getResources().getString(R.string.sun)) == 0)) {
                aDays = 6;
            }
            // Unlike getEndofWeek, the leftover milliseconds are also subtracted, so any two times
            // in the same week return exactly the same Monday 00:00:00.000 value; setTimelineText
            // relies on this equality when it compares weeks.
            long temp = (((aDays*SEC_IN_DAY)+(aHour*3600)+(aMin*60)+aSec)*1000) + time % 1000;
            return time-temp;
        }
        /*
         * Returns the end of the day or week based upon Timeline Criteria
         */
        private long getMarker(long time){
            // Day gives the next midnight and week gives the last second of Sunday. Only
            // createDayImageList calls this, and only for those two criteria, so the month value 1
            // and the fallback 0 go unused there.
            return ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY) ? getEndofDay(time):((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK)? getEndofWeek(time): ((mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_MONTH)? ((long)1): 0)));
        }
        
        /**
         * Chooses a relative label by comparing the time's day-of-month, month, Monday week start
         * and year with the current clock, testing from the coarsest unit down: earlier year,
         * month two or more back, previous month, week two or more back, previous week, day two or
         * more back, previous day, otherwise today. Example: in the same year, month and week, a
         * day-of-month of 9 against 10 fails the aDate < 9 test but passes 9 < 10, giving
         * Yesterday.
         */
        private String setTimelineText(long time){
            String textEntry;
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
            if( aYear < (aYear1) ){
                textEntry = mContext.getResources().getString(R.string.Last_Year);
            }
            else if( aMonth < (aMonth1 -1) ){
                textEntry = mContext.getResources().getString(R.string.This_Year);
            }
            else if( aMonth < aMonth1) {
                textEntry = mContext.getResources().getString(R.string.Last_Month);
            }
            else if( aWeek < ((aWeek1 - (SEC_IN_WEEK + 1)*1000)) ){
                textEntry = mContext.getResources().getString(R.string.This_Month);
            }
            else if( aWeek < aWeek1 ){
                textEntry = mContext.getResources().getString(R.string.Last_Week);
            }
            else if( aDate < (aDate1-1) ){
                textEntry = mContext.getResources().getString(R.string.This_Week);
            }
            else if( aDate < aDate1 ){
                textEntry = mContext.getResources().getString(R.string.Yesterday);
            }
            else{
                textEntry = mContext.getResources().getString(R.string.Today);
            }            
            return(textEntry);
        }
        
         /**
          * Each row becomes its own stack with count 1, taking the row title as card title and the
          * row caption as the second text; returns the number of rows.
          */
         private int createStreamImageList(){
            mStackList = new ArrayList<StackInfo>();
            StackInfo stackInfo;
            int cursorCount = mCursorHelper.getCount();
            for(int i=0; i < cursorCount; i++){
                stackInfo = new StackInfo(i, 1, mCursorHelper.getTitle(i), mCursorHelper.getCaption(i));
                mStackList.add(stackInfo);
                
            }
            return(cursorCount);
         }
        
        /**
         * Walks the rows once. A run begins at row 0 with the marker of row 0's date, and a
         * following row joins while its date is at or before that marker; the first row past it
         * closes the run as a stack and starts a new one. Example for day: first row Tuesday 09:00
         * has marker Wednesday 00:00; a row Tuesday 18:00 joins (count 2); a row Wednesday 07:00
         * stores the stack (start 0, count 2) and opens a run with marker Thursday 00:00.
         */
        private int createDayImageList()  {
            mStackList = new ArrayList<StackInfo>();
            StackInfo stackInfo;
            // Row 0 is already part of the run when the loop starts at 1; an empty cursor resets
            // the count to 0 so the closing step adds nothing.
            int tempCount = 1; // Starting with 1 to handle the condition where cursor has a single entry
            String stringData = null;
            int cursorCount=mCursorHelper.getCount();
            if(cursorCount == 0)
                tempCount = 0;
            int tempStartPos = 0;
            long tempDateTaken = mCursorHelper.getDateTakenFromCursor(0);
            long tempLastDay = getMarker(tempDateTaken);
            for( int i = 1 ; i < cursorCount ; i++) {
                tempDateTaken = mCursorHelper.getDateTakenFromCursor(i);
                if( tempDateTaken <= tempLastDay ){
                     tempCount++;
                     continue;
                }
                else{
                     if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK ){
                         String date1;
                         String date2;
                         // The week title runs from the marker minus SEC_IN_WEEK, which is Monday
                         // 00:00, to the marker on Sunday. For Japanese or Korean the year goes on
                         // the first date, otherwise on the second, and the two are joined with a
                         // hyphen.
                         String locale = mContext.getResources().getConfiguration().locale.getLanguage();
                         if( locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("ko") ){
                             date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), tempLastDay-SEC_IN_WEEK*1000).toString(); 
                             date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd), tempLastDay).toString(); 
                         }
                         else{    
                             date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd), tempLastDay-SEC_IN_WEEK*1000).toString(); 
                             date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), tempLastDay).toString();
                         }
                         date2 = date1.concat("-").concat(date2);
                         stringData = date2;
                     }
                     else if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY){
                         // Stepping back one day from the marker (the next midnight) lands on the
                         // start of the run's own day, so the title shows that day.
                         stringData = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), tempLastDay-(long)SEC_IN_DAY*1000).toString();
                     }    
                     // The relative label comes from the run's first row, not the row that closed
                     // it.
                     String timelineText = setTimelineText(mCursorHelper.getDateTakenFromCursor(tempStartPos));
                     stackInfo = new StackInfo( tempStartPos, tempCount, stringData, timelineText);
                     stringData = null;
                     mStackList.add(stackInfo);
                     tempCount = 1;
                     // The row that broke the old run starts the new one with count 1, and the
                     // marker is recomputed from its date.
                     tempStartPos = i;
                     tempLastDay = getMarker(tempDateTaken);
                }
            }
            // Stores the run still open after the last row; the title code repeats the in-loop
            // branch so the final stack is titled the same way.
            if(tempCount > 0) {
                 if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_WEEK ){
                     String date1;
                     String date2;
                     String locale = mContext.getResources().getConfiguration().locale.getLanguage();
                     if( locale.equalsIgnoreCase("ja") || locale.equalsIgnoreCase("ko") ){
                         date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), tempLastDay-SEC_IN_WEEK*1000).toString(); 
                         date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd), tempLastDay).toString(); 
                     }
                     else{    
                         date1 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd), tempLastDay-SEC_IN_WEEK*1000).toString(); 
                         date2 = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), tempLastDay).toString();
                     }
                     date2 = date1.concat("-").concat(date2);
                     stringData = date2;
                 }
                 else if( mCurrentTimelineCriteria == GlobalConfig.STACK_GROUP_TIMELINE_DAY)
                     stringData = DateFormat.format(mContext.getResources().getString(R.string.MMMdd_yyyy), tempLastDay-(long)SEC_IN_DAY*1000).toString();
                 String timelineText = setTimelineText(mCursorHelper.getDateTakenFromCursor(tempStartPos));
                 stackInfo = new StackInfo(tempStartPos, tempCount, stringData, timelineText);
                 mStackList.add(stackInfo);
            }
            return mStackList.size();
         }
	/**
	 * Scan through Cursor, 
	 * Create a list which specifies location and count for each month stack
	 * 
	 * @return number of stacks
	 */
	private int createMonthImageList()  {
		// Rows are grouped by calendar month, comparing the two-digit month and four-digit year
		// parsed from each row's formatted date. tempStartDate[0] holds the latest date seen in
		// the current run and tempStartDate[1] the row being checked; negative dates are clamped
		// to 0 before formatting.
		mStackList = new ArrayList<StackInfo>();
		StackInfo stackInfo;
		int tempCount = 0;
            int tempStartPos = 0;
            int cursor_count=0;
            long[] tempStartDate = new long[2];
            tempStartDate[0] = mCursorHelper.getDateTakenFromCursor(0);
            if (tempStartDate[0] < 0)
            {
                    tempStartDate[0] = 0;
            }
                String date = DateFormat.format(mContext.getResources().getString(R.string.MMyyyy), tempStartDate[0]).toString();
                String month = date.substring(0,2);
                String year = date.substring(2,6);
                int aMonth = Integer.parseInt(month);
                int aYear = Integer.parseInt(year);
            cursor_count=mCursorHelper.getCount();
            int max_stack_enteries = 0;
         	// Unlike the day builder, this loop starts at row 0 with a count of 0, so row 0 is
         	// counted on its first pass.
         	for(int i=0; i <cursor_count; i++) {
         		tempStartDate[1] = mCursorHelper.getDateTakenFromCursor(i);
         		if (tempStartDate[1] < 0)
    			{
         			tempStartDate[1] = 0;
    			}
         		date = DateFormat.format(mContext.getResources().getString(R.string.MMyyyy), tempStartDate[1]).toString();
                        month = date.substring(0,2);
                        year = date.substring(2,6);
                        int tMonth = Integer.parseInt(month);
                        int tYear = Integer.parseInt(year);

                        // Same month and year: extend the run and remember this row's date for the
                        // title.
                        if( (tYear == aYear) && tMonth == aMonth ){
         			tempCount++;
       			    tempStartDate[0] = tempStartDate[1];
	       	    	    continue;
         		}
         	 	else{
                             // Row 0 always matches its own month, so the count is at least 1
                             // whenever a change is seen here. The finished stack is titled with
                             // the run's latest date, and the new run starts at this row with
                             // count 1 and its month and year.
                             if(tempCount > 0) {
                                 String date1 = DateFormat.format(mContext.getResources().getString(R.string.MMM_yyyy), tempStartDate[0]).toString();
                                 String timelineText = setTimelineText(mCursorHelper.getDateTakenFromCursor(tempStartPos));
                                 stackInfo =  new StackInfo(tempStartPos, tempCount, date1, timelineText);
                                 mStackList.add(stackInfo);
                                 max_stack_enteries++;
                                 tempStartPos = i;
                                 tempStartDate[0] = tempStartDate[1];
                                 tempCount = 1;
                                 aMonth = tMonth;
                                 aYear = tYear;
                             }
                          }
                }// end of for loop
         	// The last stack takes its title and label from the last row's date, while stacks
         	// stored inside the loop take their label from their first row; an empty cursor leaves
         	// the count at 0 and the list empty.
         	if(tempCount > 0) {
                String date1 = DateFormat.format(mContext.getResources().getString(R.string.MMM_yyyy), tempStartDate[1]).toString();
                String timelineText = setTimelineText(tempStartDate[1]);
                stackInfo =  new StackInfo(tempStartPos, tempCount, date1, timelineText);
                mStackList.add(stackInfo);
    	 	}          
         			return mStackList.size();
         }
	
	/**
	 * Counts stacks, not cursor rows.
	 */
	@Override
	public int getCount() {
		return mStackList.size();
	}
	/**
	 * 
	 * @param stack_position - corresponds to index in mStackList
	 */
	@Override
	public void fill_data_from_cursor(int stack_position, ImageView image, TextView textview_title, TextView textview) {
            
            // Binds one stack: the title from StackInfo, and the thumbnail from the stack's first
            // cursor row only.
            if(textview_title!=null){
                textview_title.setText(mStackList.get(stack_position).stringData);
            }

	    int dataPosition = mStackList.get(stack_position).locationInCursor;
                            
            Bitmap bitmap = null;
            Uri uri = mCursorHelper.getUriFromCursor(dataPosition);
            int rotation = mCursorHelper.getRotation(dataPosition);

           if(uri != null) {                
            // The stack position is passed as the request entry. Portrait asks for a
            // low-resolution bitmap and other orientations for auto-updating resolution.
            SimpleBitmapRequest bitmapRequest = SimpleBitmapRequest.obtain(
                    stack_position,                         // entry
                    uri,                                        // uri
                    mCursorHelper.getDataPathFromCursor(dataPosition),              // dataPath
                    mCursorHelper.getMagic(dataPosition),                           // magic
                    mCursorHelper.getOrientation(dataPosition),                                           // orientation
                    null,
                    null,
                    null,
                    mBitmapRequester,                       // bitmap requester
                    (mOrientation == Configuration.ORIENTATION_PORTRAIT) ? 
                        BitmapRequest.Resolution.LOW_RES : BitmapRequest.Resolution.AUTO_UPDATE,
                    BitmapRequest.Type.MEDIASTORE_DB,            // type of request
                    false,
                    rotation);                                            // rotation

            bitmap = mBitmapCache.getBitmap(bitmapRequest);
           }
           // Only in portrait with a layout spec is the image held to at least the cell size.
           if (mCurrentSpec != null && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
               image.setMinimumWidth(mCurrentSpec.mCellWidth);
               image.setMinimumHeight(mCurrentSpec.mCellHeight);
           }
            // A null URI or no bitmap from the cache both fall back to the empty_photo drawable.
            if (bitmap != null) {
                Logger.d(TAG, "Binding good bitmap");
                image.setImageBitmap(bitmap);
            } else {
                Logger.d(TAG, "Binding bad bitmap");
                image.setImageBitmap(mBitmapCache.getDefaultBitmapFromResource(
                                mContext.getResources(), R.drawable.empty_photo));
            }

            // Saved in the field so that getView, which calls this first, can pick the frame art
            // for the same stack.
            count = mStackList.get(stack_position).count;

            if (textview != null) {
                Resources resources = mContext.getResources();
                // The count is the format argument; counts above 1 use count_items and 0 or 1 use
                // count_item.
                textview.setText(resources.getString(count > 1 ? R.string.count_items
                        : R.string.count_item, count));
                textview.setVisibility(View.VISIBLE);
            }
	}
	
	
	/**
	 * Reuses the recycled view or inflates stackgroup_card, then fills it; the frame step that
	 * follows reads the count field, so fill_data_from_cursor must run before it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ImageView image;
            ImageView group_image_frame;
            ImageView image_frame;
            ImageView checkbox;
            TextView textview_title;
            TextView textview;
	    ImageView nwIcon;
            

	    
            if(v==null)
                v = View.inflate(mContext, R.layout.stackgroup_card, null);
            
            checkbox=(ImageView)v.findViewById(R.id.group_checkbox);
            
            image=(ImageView)v.findViewById(R.id.group_image);
            group_image_frame = (ImageView)v.findViewById(R.id.group_image_frame);
            image_frame = (ImageView)v.findViewById(R.id.group_frame);
            textview_title=(TextView)v.findViewById(R.id.group_title_text);
            textview = (TextView) v.findViewById(R.id.stackview_image_bottom_text1);
	    nwIcon = (ImageView)v.findViewById(R.id.network_icon);
			
            fill_data_from_cursor(position, image, textview_title, textview);

            // The checkbox shows only in multi-select mode, with its state from mSelectionList
            // indexed by stack position; otherwise it stays invisible.
            if (isMultiSelectMode) {
                checkbox.setVisibility(View.VISIBLE);                
                if(mSelectionList[position]) {
                    checkbox.setImageResource(android.R.drawable.checkbox_on_background);
                }
                else {
                    checkbox.setImageResource(android.R.drawable.checkbox_off_background);
                }

            } else {
            	checkbox.setVisibility(View.INVISIBLE);
            }
            

            //set the stack frame from the number of items here
            if (group_image_frame != null)
                setGroupImageFrameFromCount(group_image_frame, count);
            else if (image_frame != null)
                setImageFrameFromCount(image_frame, count);


       	    // The network icon reflects the shared providers of the stack's first row only; a null
       	    // or empty result hides it.
       	    if(nwIcon != null){
        		String[] sharedIn = mCursorHelper.getSharedProviders(mStackList.get(position).locationInCursor);
        		if(sharedIn != null && sharedIn.length > 0) {
        			nwIcon.setImageResource(R.drawable.ic_thb_allservices);
        			nwIcon.setVisibility(View.VISIBLE);
        		}
        		else 
        			nwIcon.setVisibility(View.GONE);
		   }
	    
            return v;
	}

	/**
	 * Picks stacked-border art by item count: 0 and 1 share the single border, 2 and 3 have their
	 * own, and 4 or more use the four-photo border. In portrait with a spec, the frame gets the
	 * same minimum size as the image.
	 */
	protected void setGroupImageFrameFromCount(ImageView groupImageFrame, int count) {
	    if (mCurrentSpec != null && mOrientation == Configuration.ORIENTATION_PORTRAIT) {
	        groupImageFrame.setMinimumWidth(mCurrentSpec.mCellWidth);
	        groupImageFrame.setMinimumHeight(mCurrentSpec.mCellHeight);
	    }
        switch(count)
        {
        case 0:        
            groupImageFrame.setImageResource(R.drawable.photo_border_01_small);
            break;
        case 1:        
            groupImageFrame.setImageResource(R.drawable.photo_border_01_small);
            break;        
        case 2:
            groupImageFrame.setImageResource(R.drawable.photo_border_02_small);
            break;
        case 3:
            groupImageFrame.setImageResource(R.drawable.photo_border_03_small);
            break;
        case 4:
            groupImageFrame.setImageResource(R.drawable.photo_border_04_small);
            break;
        default:
            groupImageFrame.setImageResource(R.drawable.photo_border_04_small);
            break;
        }
    }

	/**
	 * Same count-to-border mapping for the large frame, without any size adjustment.
	 */
	protected void setImageFrameFromCount(ImageView imageFrame, int count) {
        switch(count)
        {
        case 0:        
        	imageFrame.setImageResource(R.drawable.photo_border_01);
            break;
        case 1:        
        	imageFrame.setImageResource(R.drawable.photo_border_01);
            break;        
        case 2:
        	imageFrame.setImageResource(R.drawable.photo_border_02);
            break;
        case 3:
        	imageFrame.setImageResource(R.drawable.photo_border_03);
            break;
        case 4:
        	imageFrame.setImageResource(R.drawable.photo_border_04);
            break;
        default:
        	imageFrame.setImageResource(R.drawable.photo_border_04);
            break;
        }
    }

	/**
	 * In stream mode this is the row title; in the other modes, the date or date range built for
	 * the stack.
	 */
	public String getStackTitle(int stack_position){
	    return mStackList.get(stack_position).stringData;
	}

	// The stack as StackGroupTimeline.makeImageGroupSpec reads it: the timeline between its times.
	@Override
	public Intent getIntentForLaunchDetailView(int position) {
	    // Start and end times come from getStartTimeMS and getEndTimeMS for the same stack
	    // position.
	    return new Intent().putExtra("STACK_GROUP_TYPE", GlobalConfig.STACK_GROUP_TYPE_TIMELINE).putExtra("CONTENT_LOCATION", 1)
	            .putExtra("TITLE", getStackTitle(position)).putExtra("START_TIME", getStartTimeMS(position))
	            .putExtra("END_TIME", getEndTimeMS(position));
	}

        
           
	/**
	 * For every stack but the last, the end is one second before the next stack's first row date.
	 * Example: if the next stack starts at T, the end is T minus 1000 ms. The last stack ends at
	 * the current time.
	 */
	public long getEndTimeMS(int position){
            if(position < (getCount()-1))
               	return (mCursorHelper.getDateTakenFromCursor(mStackList.get(position+1).locationInCursor) -1000); 
            else return System.currentTimeMillis(); 
       	}
        
        
	/**
	 * The date of the stack's first cursor row.
	 */
	public long getStartTimeMS(int position){
           return( mCursorHelper.getDateTakenFromCursor(mStackList.get(position).locationInCursor));
        }
        
      
      

        /**
         * Returns null outside multi-select mode. Otherwise it scans stack positions in ascending
         * order, storing each selected one, and stops once selectedCount positions are found.
         */
        public int[] getSelectedIds(){
            int[] onlySelectedList = null;
            if(!isMultiSelectMode) {
                return onlySelectedList;
            }

            onlySelectedList = new int[selectedCount];

            int counter = 0;
            for(int i = 0; i < getCount(); i++)
            {
                if(mSelectionList[i])
                {
                    onlySelectedList[counter] = i;
                    counter++;
                    if (selectedCount == counter)
                            break;
                }
            }
            return onlySelectedList;      
        }


        /**
         * Same scan as getSelectedIds: selected stack positions in ascending order, or null when
         * multi-select is off.
         */
        @Override
	public int[] getSelectedList(){
            int[] onlySelectedList = null;
            if(!isMultiSelectMode) {
                return onlySelectedList;
            }

            onlySelectedList = new int[selectedCount];

            int counter = 0;
            for(int i = 0; i < getCount(); i++)
            {
                if(mSelectionList[i])
                {
                    onlySelectedList[counter] = i;
                    counter++;
                    if (selectedCount == counter)
                            break;
                }
            }
            return onlySelectedList;       
        }      
	
        /**
         * Each selected stack expands to its rows locationInCursor through locationInCursor +
         * count - 1, in the order of selectedIds. Example: a stack at row 5 with count 3 adds the
         * URIs of rows 5, 6 and 7.
         */
        public ArrayList<Uri> getSelectedUris(int[] selectedIds){
            ArrayList<Uri> mediaUriList = new ArrayList<Uri>();
            int i;
            for ( i = 0; i < selectedIds.length; i++)
            {
                        int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
                        int cursorEnd = cursorStart + (mStackList.get(selectedIds[i]).count -1);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG,"getSelectedUris()::selectedIds=",i," cursorStart=",cursorStart ," cursorEnd=",cursorEnd);
                        }

                        for(int j = cursorStart; j <= cursorEnd; j++)
                        {
                            mediaUriList.add(mCursorHelper.getUriFromCursor(j));
                        }
            }
            return mediaUriList;
        }

    /**
     * Null inputs give false. Otherwise it checks each row of each selected stack and returns true
     * at the first row that has an image URI and a shooting-mode value of 2; the inner break
     * leaves the row loop and the check after it returns.
     */
    public boolean getIsContainsMultishot(int[] selectedIds){
        boolean isContainsMultishot = false;
        if (selectedIds == null || mCursorHelper == null || mStackList == null)
        	return isContainsMultishot;
        int i;
        for ( i = 0; i < selectedIds.length; i++)
        {
            int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
            int cursorEnd = cursorStart + (mStackList.get(selectedIds[i]).count -1);
            for(int j = cursorStart; j <= cursorEnd; j++){
                if (!isContainsMultishot){
                	Uri myuri = mCursorHelper.getUriFromCursor(j);
                	if (myuri != null && BGUtils.isImageUri(myuri)){
	                    isContainsMultishot = (2 == mCursorHelper.getShootingModeIntFromCursor(j));
	                    if (isContainsMultishot)
	                    	break;
                	}
                }
            }
            if (isContainsMultishot)
                return isContainsMultishot;
        }
        return isContainsMultishot;
}

        /**
         * The row range here ends just before the next stack's first row, or at the last cursor
         * row for the final stack, instead of using count. Because stacks are built from
         * consecutive runs, both give the same rows. Each row's data path and MIME type are
         * combined into a local media id.
         */
        public ArrayList<String> getSelectedLocalMediaIds(int[] selectedIds) {
            ArrayList<String> localMediaIds = new ArrayList<String>();
            int i;
            for (i = 0; i < selectedIds.length; i++) {
                int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
                int cursorEnd = (selectedIds[i] + 1 > this.getCount() - 1 ? mCursorHelper.getCount() - 1
                                : mStackList.get(selectedIds[i] + 1).locationInCursor - 1);
                if (Logger.isLoggable(TAG, Log.DEBUG)) {
                    Logger.i(TAG, "getSelectedUris()::selectedIds=", i, " cursorStart=", cursorStart, " cursorEnd=",
                            cursorEnd);
                }

                for (int j = cursorStart; j <= cursorEnd; j++) {
                    String mimeType = mCursorHelper.getMimeTypeFromCursor(j);
                    String completeMediaFilePath = mCursorHelper.getDataPathFromCursor(j);
                    localMediaIds.add(CMPShare.MediaSharing.MediaIdFields.createLocalMediaId(completeMediaFilePath,
                            mimeType));
                }
            }
            return localMediaIds;
        }
       

	
        /**
         * Collects the row titles of every selected stack, using the same next-stack boundary as
         * getSelectedLocalMediaIds.
         */
        public ArrayList<String> getSelectedTitles(int[] selectedIds){
            ArrayList<String> mediaUriList = new ArrayList<String>();
            int i;
               for ( i = 0; i < selectedIds.length; i++)
                {
                        int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
                        int cursorEnd = (selectedIds[i]+1 > getCount()-1 ? mCursorHelper.getCount()-1: (mStackList.get(selectedIds[i]+1).locationInCursor-1));
                	if (Logger.isLoggable(TAG, Log.DEBUG)) {
                	    Logger.i(TAG,"getSelectedUris()::selectedIds=",i," cursorStart=",cursorStart ," cursorEnd=",cursorEnd);
                	}

                        for(int j = cursorStart; j <= cursorEnd; j++)
                        {
                                mediaUriList.add(mCursorHelper.getTitle(j));
                        }
                }

            return mediaUriList;
        }

        /**
         * Collects the row captions of every selected stack over the same row ranges as
         * getSelectedTitles.
         */
        public ArrayList<String> getSelectedCaptions(int[] selectedIds){
            ArrayList<String> mediaCaptionList = new ArrayList<String>();
            int i;
               for ( i = 0; i < selectedIds.length; i++)
                {
                        int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
                        int cursorEnd = (selectedIds[i]+1 > getCount()-1 ? mCursorHelper.getCount()-1: (mStackList.get(selectedIds[i]+1).locationInCursor-1));
                	if (Logger.isLoggable(TAG, Log.DEBUG)) {
                	    Logger.i(TAG,"getSelectedCaptions()::selectedIds=",i," cursorStart=",cursorStart ," cursorEnd=",cursorEnd);
                	}

                        for(int j = cursorStart; j <= cursorEnd; j++)
                        {                        		
                        	mediaCaptionList.add(mCursorHelper.getCaption(j));
                        }
                }

            return mediaCaptionList;
        }


        /**
         * Collects the row descriptions of every selected stack over the same row ranges.
         */
        public ArrayList<String> getSelectedDescriptions(int[] selectedIds){
            ArrayList<String> mediaDescriptionList = new ArrayList<String>();
            int i;
               for ( i = 0; i < selectedIds.length; i++)
                {
                        int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
                        int cursorEnd = (selectedIds[i]+1 > getCount()-1 ? mCursorHelper.getCount()-1: (mStackList.get(selectedIds[i]+1).locationInCursor-1));
                	if (Logger.isLoggable(TAG, Log.DEBUG)) {
                	    Logger.i(TAG,"getSelectedDescription()::selectedIds=",i," cursorStart=",cursorStart ," cursorEnd=",cursorEnd);
                	}

                        for(int j = cursorStart; j <= cursorEnd; j++)
                        {
                        	mediaDescriptionList.add(mCursorHelper.getDescription(j));
                        }
                }

            return mediaDescriptionList;
        }

        /**
         * Expands selected stacks into cursor row positions using the count-based range, then
         * copies the boxed list into an int array. Example: stacks at row 0 with count 2 and row 4
         * with count 1 give 0, 1, 4.
         */
        public int[] getSelectedGroupIds(int[] selectedIds){
            ArrayList<Integer> selectedPos = new ArrayList<Integer>();
            int i;
            for ( i = 0; i < selectedIds.length; i++)
            {
                        int cursorStart = mStackList.get(selectedIds[i]).locationInCursor;
                        int cursorEnd = cursorStart + (mStackList.get(selectedIds[i]).count -1);
                        if (Logger.isLoggable(TAG, Log.DEBUG)) {
                            Logger.i(TAG,"getSelectedUris()::selectedIds=",i," cursorStart=",cursorStart ," cursorEnd=",cursorEnd);
                        }

                        for(int j = cursorStart; j <= cursorEnd; j++)
                        {
                            selectedPos.add(j);
                        }
            }
            int []selectedPositions = new int[selectedPos.size()];
            for (i = 0; i < selectedPos.size(); i++)
                selectedPositions[i] = selectedPos.get(i);
            return selectedPositions;
        }
}
