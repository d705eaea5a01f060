/*
 * Wraps one album deletion as a priority call. The constructor captures the album id, and the call
 * body hands the provider, user and album ids to ProviderUtils.deleteAlbum along with this object.
 * The signature identifies the request by those same three values.
 */
package com.motorola.cgallery.util;

import android.content.Context;

import com.motorola.cgallery.myalbums.ProviderUtils;

import java.lang.ref.WeakReference;

public class DeleteAlbumCall extends AbstractBlurMotherCall  {
    String mProviderAlbumId = null;
    public final static String sSignature = "DeleteAlbumCall";
    
    public DeleteAlbumCall(WeakReference<Context> context, String provider, String providerUserId, String providerAlbumId) {
        super(context, provider, providerUserId, false, DrippableCall.CallType.PRIORITY);
        mProviderAlbumId = providerAlbumId;        
        // The album id is assigned before init() runs, so anything init() derives from this object
        // already includes it.
        init();
    }
    
    @Override
    void blurMotherCall(Context context) {
        ProviderUtils.deleteAlbum(context, mProvider, mProvidersUserId, mProviderAlbumId, this);
    }

    @Override
    String computeSignature() {
        // For example, provider p, user u and album a give DeleteAlbumCall:p:u:a; a null id is
        // appended as the text null.
        StringBuilder signatureBuilder = new StringBuilder(sSignature);

        signatureBuilder.append(':');
        signatureBuilder.append(mProvider).append(':');
        signatureBuilder.append(mProvidersUserId).append(':');
        signatureBuilder.append(mProviderAlbumId);
        
        return signatureBuilder.toString();
    }

}
