/*
 * Turns raw numbers into short display strings, pairing each number with a localized unit label
 * read from string resources through the given Context. The three static methods are independent
 * and keep no state.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.motgallery.R;

public class DataFormatters {

    public final static String formatStorageSize(Context context, long data) {
        StringBuilder tempData = new StringBuilder();
        int resId = R.string.byteShort;
        float fData = data;

        // Each step divides by 1024 once the value passes 900, for up to five steps, so the unit
        // changes above 900 rather than at 1024. For example, 1000 bytes becomes 0.98 with the
        // kilobyte label.
        if (fData > 900) {
            fData /= 1024;
            resId = R.string.kilobyteShort;
        }
        if (fData > 900) {
            fData /= 1024;
            resId = R.string.megabyteShort;
        }
        if (fData > 900) {
            fData /= 1024;
            resId = R.string.gigabyteShort;
        }
        if (fData > 900) {
            fData /= 1024;
            resId = R.string.terabyteShort;
        }
        if (fData > 900) {
            fData /= 1024;
            resId = R.string.petabyteShort;
        }

        // Values under 100 keep two decimals and larger ones keep none, so 150000 bytes is 146.48
        // KB and prints as 146. String.format uses the default locale, so the decimal mark follows
        // that locale.
        if (fData < 100) {
            tempData.append(String.format("%.2f%s", fData, context.getText(resId).toString()));
        } else {
            tempData.append(String.format("%.0f%s", fData, context.getText(resId).toString()));
        }

        return tempData.toString();
    }

    public final static String formatImageResolution(Context context, int w, int h) {
        String result;

        int num_pixels = h * w;
        // Under one million pixels the raw size is shown, for example 800x600.
        if (num_pixels < (1000 * 1000)) {
            result = w + "x" + h;
        } else {
            float fNum_Pixels = (float) (num_pixels);
            fNum_Pixels /= 1000000;

            int roundFData = (int) fNum_Pixels;
            // The fractional part picks the format: from 0.1 to 0.8 it shows one decimal, below
            // 0.1 it is dropped, and above 0.8 it rounds up. For example, 2048x1536 is 3.15 and
            // shows 3.1; 1920x1080 is 2.07 and shows 2; 3264x2448 is 7.99 and shows 8.
            float temp = fNum_Pixels - (float) roundFData;

            if ((temp >= (float) 0.1) && (temp <= (float) 0.8)) {
                result = String.format("%.1f%s", fNum_Pixels, context.getText(R.string.megapixel)
                                       .toString());
            } else {
                if (temp > (float) 0.8) {
                    roundFData++;
                }
                result = String.format("%d%s", roundFData, context
                                       .getText(R.string.megapixel).toString());
            }
        }
        return result;

    }

    public final static String formatDuration(Context context, long ms) {

        // Integer division drops leftover milliseconds, so 59999 ms counts as 59 seconds.
        long tempData = ms / 1000; //msec to Sec
        String mDuration = "";
        if (tempData < 60) {
            mDuration = tempData + " " + context.getResources().getString(R.string.sec);
        } else if (tempData < 3600) {
            // Only the seconds are zero-padded here, not the minutes; 75000 ms gives 1:15 with the
            // minute label.
            if ((tempData % 60) < 10) {
                mDuration = (tempData / 60) + ":0" + (tempData % 60) + " " +
                            context.getResources().getString(R.string.min);
            } else {
                mDuration = (tempData / 60) + ":" + (tempData % 60) + " " +
                            context.getResources().getString(R.string.min);
            }
        } else {
            // For example, 3725000 ms is 3725 s: 1 hour, 2 minutes and 5 seconds, printed as
            // 1:02:05 with the hour label.
            long hr = tempData / 3600;
            long min = (tempData % 3600) / 60;
            long sec = (tempData % 60);
            mDuration = hr + ":" + (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec + " " +
                        context.getResources().getString(R.string.hrs);
        }
        return mDuration;
    }
}
