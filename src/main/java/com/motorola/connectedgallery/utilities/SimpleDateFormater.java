package com.motorola.connectedgallery.utilities;

import android.content.res.Resources;

import com.motorola.motgallery.R;

public class SimpleDateFormater {

	/**
	 * 86,400,000 ms per day.
	 */
	static final long sNumMilliInDay = 1000l * 60l * 60l * 24l;
	/**
	 * 1461 days; every fourth year is treated as a leap year.
	 */
	static final short sNumDaysInFourYears = 365 + 365 + 366 + 365;
	static final short sNumDaysInYear = 365;

	/**
	 * Cumulative number of days at the end of each month in a normal year.
	 */
	static final short sNormalYearDays[] = { 31, // +28
			59, // +31
			90, // +31
			120, // + 30
			151, // +31
			181, // + 30
			212, // +31
			243, // +31
			273, // +30
			304, // +31
			334,// +30
			365,
	};

	/**
	 * Same cumulative ends with one extra day from February on, e.g. February ends at 60 and
	 * December at 366.
	 */
	static final short sLeapYearDays[] = { sNormalYearDays[0],
			(short) (sNormalYearDays[1] + 1), (short) (sNormalYearDays[2] + 1),
			(short) (sNormalYearDays[3] + 1), (short) (sNormalYearDays[4] + 1),
			(short) (sNormalYearDays[5] + 1), (short) (sNormalYearDays[6] + 1),
			(short) (sNormalYearDays[7] + 1), (short) (sNormalYearDays[8] + 1),
			(short) (sNormalYearDays[9] + 1),
			(short) (sNormalYearDays[10] + 1),
			(short) (sNormalYearDays[11] + 1), };

	// Years of a four year cycle starting at 1970; the third year (1972) is a leap year.
	static final MonthChooser[] sFourYearMonthChooser = new MonthChooser[] {
			new MonthChooser((short) 0, (short) 0, sNumDaysInYear, sNormalYearDays),
			new MonthChooser((short) 1, sNumDaysInYear, (short) (sNumDaysInYear * 2), sNormalYearDays),
			new MonthChooser((short) 2, (short) (sNumDaysInYear * 2), MonthChooser.sThirdYear, sLeapYearDays),
			new MonthChooser((short) 3, MonthChooser.sThirdYear, sNumDaysInFourYears, sNormalYearDays), };

	/**
	 * Years of a four year cycle counting backwards from 1969, used for
	 * negative dates.
	 */
	static final MonthChooser[] sFourYearMonthChooserNegative = new MonthChooser[] {
			new MonthChooser((short) 0, (short) 0, sNumDaysInYear,
					sNormalYearDays, true),
			new MonthChooser((short) 1, sNumDaysInYear,
					MonthChooser.sSecondYearNegative, sLeapYearDays, true),
			new MonthChooser((short) 2,
					MonthChooser.sSecondYearNegative,
					MonthChooser.sThirdYearNegative, sNormalYearDays, true),
			new MonthChooser((short) 3,
					MonthChooser.sThirdYearNegative,
					MonthChooser.sFourthYearNegative, sNormalYearDays, true), };

	/**
	 * Index 0 is January; chooseMonth returns these resource IDs, not indexes.
	 */
	static final int[] sMonths = new int[] { R.string.jan,
			R.string.feb, R.string.march, R.string.april, R.string.may,
			R.string.june, R.string.july, R.string.aug, R.string.sept,
			R.string.oct, R.string.nov, R.string.dec };

	/**
	 * Formats epoch millis as "<month> <year>" with no time zone applied. E.g. 34,560,000,000 ms
	 * is day 400: cycle 0, past 365 so year 1, and 400 - 365 = 35 lies within 59, giving February
	 * 1971.
	 */
	public static String formatMonthYear(Resources res, long dateTaken) {
		boolean positiveDate = dateTaken >= 0;
		long dayCount;
		if (positiveDate) {
			dayCount = dateTaken / sNumMilliInDay;
		} else {
			// Division truncates toward zero, so the last day before the epoch gives 0; exactly
			// -40 days gives 40, reversed to 365 - 40 = 325, which is November 1969.
			dayCount = -(dateTaken / sNumMilliInDay);
		}

		long numFourSizedYears = dayCount / sNumDaysInFourYears;
		dayCount = dayCount % sNumDaysInFourYears;

		
		MonthChooser mc;
		if(positiveDate){
			mc = searchChooser(sFourYearMonthChooser, dayCount + 1);
		}
		else{
			mc = searchChooser(sFourYearMonthChooserNegative, dayCount);
		}
		int resourceNum = mc.chooseMonth(dayCount);
		
		// Shifting left by 2 turns the cycle count into years; only one of these two years is
		// used.
		long posNumYear = 1970 + (numFourSizedYears << 2) + mc.mNumYear;
		long negNumYear = 1969 - (numFourSizedYears << 2) - mc.mNumYear;
		
		return String.format("%s %s", res.getString(resourceNum),
				Long.toString(positiveDate ? posNumYear : negNumYear));
	}

	/**
	 * Search Chooser in this order 2,1,0,3
	 * @param fourYearMonthChooser The table to search on
	 * @param dayCount The count of the day 
	 * @return Month Chooser.
	 */
	private static MonthChooser searchChooser(
			MonthChooser[] fourYearMonthChooser, long dayCount) {
		// Each mNumDays is the cycle day on which that year ends, so tables must ascend; year 2 is
		// tested first to split the four years in two.
		if(dayCount <= fourYearMonthChooser[2].mNumDays){
			if(dayCount <= fourYearMonthChooser[1].mNumDays){
				if(dayCount <= fourYearMonthChooser[0].mNumDays){
					return fourYearMonthChooser[0];
				}
				return fourYearMonthChooser[1];
			}
			return fourYearMonthChooser[2];
		}
		return fourYearMonthChooser[3];
	}

	/**
	 * Month chooser for one year of a four year cycle.
	 */
	public static final class MonthChooser {
		/** The number of the year within the four year cycle, counting from 0. */
		public final short mNumYear;
		/**
		 * Cumulative number of days at the end of each month of this year.
		 */
		public final short[] mMonthChooser;
		/**
		 * The day of the four year cycle at which this year ends.
		 */
		public final short mNumDays;
		/**
		 * The number of days to start. Used to move from year to year.
		 */
		public final short mNumDaysStart;
		/**
		 * True for the negative table: days count back from the year's end, so chooseMonth flips
		 * them before the month search.
		 */
		public final boolean mReverseCount;

		/**
		 * Create a new month chooser.
		 * 
		 * @param numYear
		 *            The amount that the year count is incremented by. Does not
		 *            take into account any numbers before.
		 * @param numDaysBegin
		 *            The day of the four year cycle at which this year begins.
		 * @param numDays
		 *            The day of the four year cycle at which this year ends.
		 * @param monthChooser
		 *            The day of the year that the month totally ends on.
		 */
	
		public MonthChooser(
				short numYear, 
				short numDaysBegin,
				short numDays,
				short[] monthChooser) {
			mNumYear = numYear;
			mNumDays = numDays;
			mMonthChooser = monthChooser;
			mNumDaysStart = numDaysBegin;
			mReverseCount = false;
		}
		
		public MonthChooser(
				short numYear, 
				short numDaysBegin,
				short numDays,
				short[] monthChooser,
				boolean reverseCount) {
			mNumYear = numYear;
			mNumDays = numDays;
			mMonthChooser = monthChooser;
			mNumDaysStart = numDaysBegin;
			mReverseCount = reverseCount;
		}

		/**
		 * 5*73 is 365 and 274*4 is 1096, the end of 1972 in the forward cycle.
		 */
		private static final short sFirstYear = (short) (5*73);
		private static final short sSecondYear = (short) 730;
		private static final short sThirdYear = (short) (274*4);
		private static final short sFourthYear = (short) 1461;
		private static final short sFirstYearNegative = (short) ((5*73));
		private static final short sSecondYearNegative = (short) 731;
		private static final short sThirdYearNegative = (short) (274*4 - 1);
		private static final short sFourthYearNegative = sFourthYear;

		public int chooseMonth(long dayCount) {
			dayCount = dayCount - mNumDaysStart;
			// Fits a short because the cycle day is below 1461.
			short day = (short) dayCount;

			if(mReverseCount){
				day = (short) (mMonthChooser[11] - day);
			} else {
				// Forward days count from 0; make them one-based to match the month ends.
				day++;
			}
			// Binary search over cumulative month ends, splitting at July; a day equal to a
			// month's end still belongs to that month.
			if (day <= mMonthChooser[6]) {
				if (day <= mMonthChooser[3]) {
					if (day <= mMonthChooser[1]) {
						if (day <= mMonthChooser[0]) {
							return sMonths[0];
						}
						else {
							return sMonths[1];
						}
					}
					else{
						if (day <= mMonthChooser[2]) {
							return sMonths[2];
						}
						else{
							return sMonths[3];
						}
					}
				}
				else{
					if (day <= mMonthChooser[4]) {
						return sMonths[4];
					}
					else{
						if (day <= mMonthChooser[5]) {
							return sMonths[5];
						}
						else{
							return sMonths[6];
						}
					}
				}
			} else {
				if (day<=mMonthChooser[9]) {
					if (day<=mMonthChooser[8]) {
						if (day<=mMonthChooser[7]) {
							return sMonths[7];
						}
						else {
							return sMonths[8];
						}
					}
					else{
						return sMonths[9];
					}
				}
				else{
					if (day<=mMonthChooser[10]) {
						return sMonths[10];
					}
					return sMonths[11];
				}
			}
		}
	}
}
