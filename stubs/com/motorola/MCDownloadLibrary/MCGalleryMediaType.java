/*
 * Stand-in for the download library's parcelable media kind of a download request
 * (0 folder, 1 images, 2 videos).
 */
package com.motorola.MCDownloadLibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class MCGalleryMediaType implements Parcelable {
    public final int mType;

    public MCGalleryMediaType(int type) {
        mType = type;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mType);
    }

    public static final Creator<MCGalleryMediaType> CREATOR = new Creator<MCGalleryMediaType>() {
        public MCGalleryMediaType createFromParcel(Parcel in) {
            return new MCGalleryMediaType(in.readInt());
        }

        public MCGalleryMediaType[] newArray(int size) {
            return new MCGalleryMediaType[size];
        }
    };
}
