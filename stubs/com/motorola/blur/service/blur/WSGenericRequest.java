/*
 * Stand-in for the platform's com.motorola.blur.service.blur.WSGenericRequest: a web-service call
 * (service path, serialized request, response action) carried in the request broadcast, whose
 * action is ACTION.
 */
package com.motorola.blur.service.blur;

import android.os.Parcel;
import android.os.Parcelable;

public class WSGenericRequest implements Parcelable {
    public static final String ACTION = "com.motorola.blur.service.ws.REQUEST";
    public static final String KEY_REQUEST = "com.motorola.blur.service.ws.key.requestdata";
    public static final String KEY_RESPONSE = "com.motorola.blur.service.ws.key.responsedata";

    private final String mService;
    private final String mResponseAction;
    private byte[] mData;
    private byte mMaxRetries;

    public WSGenericRequest(String service, String responseAction) {
        mService = service;
        mResponseAction = responseAction;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }

    public void setMaxRetries(byte maxRetries) {
        mMaxRetries = maxRetries;
    }

    public String getService() {
        return mService;
    }

    public String getResponseAction() {
        return mResponseAction;
    }

    public String getAction() {
        return ACTION;
    }

    /** InternalError while the request lacks its service, response action or data. */
    public ErrorTranslator.ErrorCodes getError() {
        return mService == null || mResponseAction == null || mData == null
                ? ErrorTranslator.ErrorCodes.InternalError : ErrorTranslator.ErrorCodes.None;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mService);
        out.writeString(mResponseAction);
        out.writeByteArray(mData);
        out.writeByte(mMaxRetries);
    }

    public static final Creator<WSGenericRequest> CREATOR = new Creator<WSGenericRequest>() {
        @Override
        public WSGenericRequest createFromParcel(Parcel in) {
            WSGenericRequest r = new WSGenericRequest(in.readString(), in.readString());
            r.mData = in.createByteArray();
            r.mMaxRetries = in.readByte();
            return r;
        }

        @Override
        public WSGenericRequest[] newArray(int size) {
            return new WSGenericRequest[size];
        }
    };
}
