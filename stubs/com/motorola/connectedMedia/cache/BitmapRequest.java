/*
 * Stand-in for the platform's com.motorola.connectedMedia.cache.BitmapRequest: what picture is
 * wanted (local file / content Uri / URL), at which resolution, for whom.
 */
package com.motorola.connectedMedia.cache;

import android.net.Uri;
import android.widget.ImageView;

public abstract class BitmapRequest {
    public enum Type { MEDIASTORE_DB, ONLINE, REMOTE, DLNA, FRIEND_FEED, DB }

    public enum Resolution { LOW_RES, AUTO_UPDATE, HIGH_RES }

    public enum MediaType { IMAGE, VIDEO, COMBINED_AGGREGATE }

    int mListPosition;
    Uri mUri;
    String mDataPath;
    long mMagic;
    int mOrientation;
    String mMediaUrl;
    String mProvider;
    String mProviderMediaId;
    String mLocalMediaId;
    BitmapRequester mRequester;
    Resolution mResolution;
    Type mType;
    boolean mInPriority;
    int mRotation;
    String mServerId;
    long mRemoteFileId;
    ImageView mImageView;
    MediaType mMediaType;
    boolean mSquare = true;
    boolean mLocked;

    public int getListPosition() {
        return mListPosition;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /** A locked request is one the requester still holds on to (kept for its callbacks). */
    public void lock(boolean locked) {
        mLocked = locked;
    }

    public void setSquareRequest(boolean square) {
        mSquare = square;
    }

    public Type getType() {
        return mType;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getProviderMediaId() {
        return mProviderMediaId;
    }

    public long getRemoteFileId() {
        return mRemoteFileId;
    }

    /** The cache key: the same picture at the same size and turn. */
    String getKey() {
        String source = mDataPath != null ? mDataPath : mUri != null ? mUri.toString() : mMediaUrl;
        return mType + "|" + mProvider + "|" + source + "|" + mResolution + "|" + mRotation
                + "|" + mOrientation + "|" + mSquare;
    }
}
