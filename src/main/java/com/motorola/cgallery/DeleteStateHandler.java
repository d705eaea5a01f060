/*
 * Holds an activity for relaying delete progress and implements Parcelable, which writes and reads
 * only the nested mDeleteState. The activity is not parceled, so an instance rebuilt from a parcel
 * forwards nothing until registerAct is called.
 */
package com.motorola.cgallery;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class DeleteStateHandler implements Parcelable {
    private Activity mActivity = null;
    public DeleteStateHandler mDeleteState = null;

    public DeleteStateHandler() {
    }

    public DeleteStateHandler(Parcel in) {
        readFromParcel(in);
    }

    public void registerAct(Activity activity) {
        mActivity = activity;
    }

    /**
     * Forwards the index only when the registered activity is a SingleGroup or a
     * SingleGroupOnline. Any other activity, or none, is ignored.
     */
    public void updateDeleteStatus(int index) {
        if (mActivity != null) {
            if (mActivity instanceof SingleGroup) {
                ((SingleGroup) mActivity).updateDeleteStatus(index);
            } else if (mActivity instanceof SingleGroupOnline) {
                ((SingleGroupOnline) mActivity).updateDeleteStatus(index);
            }

        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDeleteState, flags);
    }

    public void readFromParcel(Parcel in) {
        mDeleteState = (DeleteStateHandler) in
                .readParcelable(DeleteStateHandler.class.getClassLoader());
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads the nested handler with this
     * class's class loader.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public DeleteStateHandler createFromParcel(Parcel in) {
            return new DeleteStateHandler(in);
        }

        @Override
        public DeleteStateHandler[] newArray(int size) {
            return new DeleteStateHandler[size];
        }
    };
}
