/*
 * Stand-in for the remote-media service's parcelable remote video, handed to the video player.
 */
package com.zecter.api.parcelable;

import android.os.Parcel;

public class ZumoVideo extends ZumoMedia {
    public ZumoVideo(String serverId, int fileId, String name, String mimeType) {
        super(serverId, fileId, name, mimeType);
    }

    ZumoVideo(Parcel in) {
        super(in);
    }

    public static final Creator<ZumoVideo> CREATOR = new Creator<ZumoVideo>() {
        public ZumoVideo createFromParcel(Parcel in) {
            return new ZumoVideo(in);
        }

        public ZumoVideo[] newArray(int size) {
            return new ZumoVideo[size];
        }
    };
}
