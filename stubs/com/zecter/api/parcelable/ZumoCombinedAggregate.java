/*
 * Stand-in for the remote-media service's parcelable node of the combined folder tree of the
 * user's computers: a folder (node) or a media file (leaf). A node is identified by file id and
 * server id; the super root has file id 0 and no server. Leaves carry the media row id.
 */
package com.zecter.api.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ZumoCombinedAggregate implements Parcelable {
    private final int mFileId;
    private final String mServerId;
    private final String mFileName;
    private final long mMediaId;
    private final String mMimeType;

    /** A leaf when mimeType is non-null. */
    public ZumoCombinedAggregate(int fileId, String serverId, String fileName, long mediaId,
            String mimeType) {
        mFileId = fileId;
        mServerId = serverId;
        mFileName = fileName;
        mMediaId = mediaId;
        mMimeType = mimeType;
    }

    public int getFileId() {
        return mFileId;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public boolean isLeaf() {
        return mMimeType != null;
    }

    public boolean isNode() {
        return mMimeType == null;
    }

    public boolean isVideo() {
        return mMimeType != null && mMimeType.startsWith("video/");
    }

    public boolean isPhoto() {
        return mMimeType != null && mMimeType.startsWith("image/");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mFileId);
        out.writeString(mServerId);
        out.writeString(mFileName);
        out.writeLong(mMediaId);
        out.writeString(mMimeType);
    }

    @Override
    public String toString() {
        return "ZumoCombinedAggregate[" + mServerId + "_" + mFileId + " " + mFileName + "]";
    }

    public static final Creator<ZumoCombinedAggregate> CREATOR = new Creator<ZumoCombinedAggregate>() {
        public ZumoCombinedAggregate createFromParcel(Parcel in) {
            return new ZumoCombinedAggregate(in.readInt(), in.readString(), in.readString(),
                    in.readLong(), in.readString());
        }

        public ZumoCombinedAggregate[] newArray(int size) {
            return new ZumoCombinedAggregate[size];
        }
    };
}
