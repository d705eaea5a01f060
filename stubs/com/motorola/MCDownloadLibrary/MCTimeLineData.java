/*
 * Stand-in for the download library's parcelable timeline group of a download request;
 * -1 leaves a part unfiltered. Month is 1-based, week and day as java.util.Calendar gives them.
 */
package com.motorola.MCDownloadLibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class MCTimeLineData implements Parcelable {
    public final int mYear;
    public final int mMonth;
    public final int mWeek;
    public final int mDay;

    public MCTimeLineData(int year, int month, int week, int day) {
        mYear = year;
        mMonth = month;
        mWeek = week;
        mDay = day;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mYear);
        out.writeInt(mMonth);
        out.writeInt(mWeek);
        out.writeInt(mDay);
    }

    public static final Creator<MCTimeLineData> CREATOR = new Creator<MCTimeLineData>() {
        public MCTimeLineData createFromParcel(Parcel in) {
            return new MCTimeLineData(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        public MCTimeLineData[] newArray(int size) {
            return new MCTimeLineData[size];
        }
    };
}
