/*
 * Stand-in for the remote-media service's parcelable description of one remote file.
 */
package com.zecter.api.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ZumoMedia implements Parcelable {
    public final String mServerId;
    public final int mFileId;
    public final String mName;
    public final String mMimeType;

    public ZumoMedia(String serverId, int fileId, String name, String mimeType) {
        mServerId = serverId;
        mFileId = fileId;
        mName = name;
        mMimeType = mimeType;
    }

    ZumoMedia(Parcel in) {
        this(in.readString(), in.readInt(), in.readString(), in.readString());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mServerId);
        out.writeInt(mFileId);
        out.writeString(mName);
        out.writeString(mMimeType);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + mServerId + "_" + mFileId + " " + mName + "]";
    }

    public static final Creator<ZumoMedia> CREATOR = new Creator<ZumoMedia>() {
        public ZumoMedia createFromParcel(Parcel in) {
            return new ZumoMedia(in);
        }

        public ZumoMedia[] newArray(int size) {
            return new ZumoMedia[size];
        }
    };
}
