/*
 * Queues an album upload. The constructor captures the album details and passes enforceSerial true
 * with PRIORITY to the base class. blurMotherCall hands those details to ProviderUtils.uploadAlbum
 * with this call as the callback, and computeSignature builds the key that identifies the request.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class UploadAlbumCall extends AbstractBlurMotherCall {
    public static final String sSignature = "UploadAlbumCall";
    private final String mTitle;
    private final String mCaption;
    private final String mLocalAlbumId;
    private final String mSdCardId;
    private final CMPGallery.Gallery.MediaMetaHolder mMediaMetaHolder;

    public UploadAlbumCall(WeakReference<Context> weakContext, String exposedProvider, String title, String caption,
            String exposedProvidersUserId, String sdCardId, String localAlbumId,
            CMPGallery.Gallery.MediaMetaHolder mediaMetaHolder) {
        super(weakContext, exposedProvider, exposedProvidersUserId, true, CallType.PRIORITY);

        mTitle = title;
        mCaption = caption;
        mSdCardId = sdCardId;
        mLocalAlbumId = localAlbumId;
        mMediaMetaHolder = mediaMetaHolder;
        // Runs after every field is assigned, so any new field assignments must go above it.
        init();
    }

    @Override
    void blurMotherCall(Context context) {
        ProviderUtils.uploadAlbum(context, mProvider, mTitle, mCaption, mProvidersUserId, mSdCardId, mLocalAlbumId,
                mMediaMetaHolder, this);
    }

    @Override
    String computeSignature() {
        // Fields are joined with colons. A null title, caption, SD card id or local album id
        // leaves an empty slot, while a null provider or user id is written as the text null.
        // Example: title "T", caption null, SD "s" and album "7" give
        // "UploadAlbumCall:p:u:T::s:7".
        StringBuilder signatureBuilder = new StringBuilder(sSignature).append(':');
        signatureBuilder.append(mProvider).append(':');
        signatureBuilder.append(mProvidersUserId).append(':');
        if (null != mTitle) {
            signatureBuilder.append(mTitle);
        }
        signatureBuilder.append(':');
        if (null != mCaption) {
            signatureBuilder.append(mCaption);
        }
        signatureBuilder.append(':');
        if (null != mSdCardId) {
            signatureBuilder.append(mSdCardId);
        }
        signatureBuilder.append(':');
        if (null != mLocalAlbumId) {
            signatureBuilder.append(mLocalAlbumId);
        }

        return signatureBuilder.toString();
    }
}
