/*
 * Stand-in for the platform's com.motorola.blur.provider.SocialShare: the Parcelable album and
 * media descriptions the gallery hands to the sharing app.
 */
package com.motorola.blur.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.InvalidProtocolBufferException;
import com.motorola.blur.service.apps.photos.protocol.CgMedia;

import java.util.ArrayList;

public final class SocialShare {
    private SocialShare() {
    }

    public static class MediaData implements Parcelable {
        public String mTitle;
        public String mCaption;
        public String mDescription;
        public ArrayList<CgMedia.Media.Tag> mTags;

        public MediaData(String title, String caption, String description, ArrayList<CgMedia.Media.Tag> tags) {
            mTitle = title;
            mCaption = caption;
            mDescription = description;
            mTags = tags;
        }

        public Parcelable getParcelable() {
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mTitle);
            out.writeString(mCaption);
            out.writeString(mDescription);
            out.writeInt(mTags == null ? -1 : mTags.size());
            if (mTags != null) {
                for (CgMedia.Media.Tag tag : mTags) {
                    out.writeByteArray(tag.toByteArray());
                }
            }
        }

        public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
            @Override
            public MediaData createFromParcel(Parcel in) {
                MediaData md = new MediaData(in.readString(), in.readString(), in.readString(), null);
                int n = in.readInt();
                if (n >= 0) {
                    md.mTags = new ArrayList<CgMedia.Media.Tag>(n);
                    for (int i = 0; i < n; i++) {
                        try {
                            md.mTags.add(CgMedia.Media.Tag.parseFrom(in.createByteArray()));
                        } catch (InvalidProtocolBufferException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                return md;
            }

            @Override
            public MediaData[] newArray(int size) {
                return new MediaData[size];
            }
        };
    }

    public static class AlbumData implements Parcelable {
        public ArrayList<Uri> mUris;
        public ArrayList<String> mMediaIds;
        public ArrayList<String> mTitles;
        public ArrayList<String> mCaptions;
        public ArrayList<MediaData> mMediaData;
        public String mTitle;
        public String mDescription;
        public String mCaption;
        public String mAuthor;
        public String mClientId;
        public String mLocation;
        public String mAlbumId;

        public AlbumData(ArrayList<Uri> uris, ArrayList<String> mediaIds, ArrayList<MediaData> mediaData,
                String title, String description, String caption, String author, String clientId, String location) {
            mUris = uris;
            mMediaIds = mediaIds;
            mMediaData = mediaData;
            mTitle = title;
            mDescription = description;
            mCaption = caption;
            mAuthor = author;
            mClientId = clientId;
            mLocation = location;
        }

        public AlbumData(ArrayList<Uri> uris, ArrayList<String> titles, ArrayList<String> captions,
                String title, String caption, String author, String location, String albumId) {
            mUris = uris;
            mTitles = titles;
            mCaptions = captions;
            mTitle = title;
            mCaption = caption;
            mAuthor = author;
            mLocation = location;
            mAlbumId = albumId;
        }

        private AlbumData() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeTypedList(mUris);
            out.writeStringList(mMediaIds);
            out.writeStringList(mTitles);
            out.writeStringList(mCaptions);
            out.writeTypedList(mMediaData);
            out.writeString(mTitle);
            out.writeString(mDescription);
            out.writeString(mCaption);
            out.writeString(mAuthor);
            out.writeString(mClientId);
            out.writeString(mLocation);
            out.writeString(mAlbumId);
        }

        public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
            @Override
            public AlbumData createFromParcel(Parcel in) {
                AlbumData ad = new AlbumData();
                ad.mUris = in.createTypedArrayList(Uri.CREATOR);
                ad.mMediaIds = in.createStringArrayList();
                ad.mTitles = in.createStringArrayList();
                ad.mCaptions = in.createStringArrayList();
                ad.mMediaData = in.createTypedArrayList(MediaData.CREATOR);
                ad.mTitle = in.readString();
                ad.mDescription = in.readString();
                ad.mCaption = in.readString();
                ad.mAuthor = in.readString();
                ad.mClientId = in.readString();
                ad.mLocation = in.readString();
                ad.mAlbumId = in.readString();
                return ad;
            }

            @Override
            public AlbumData[] newArray(int size) {
                return new AlbumData[size];
            }
        };
    }
}
