/*
 * Stand-in for the platform's com.motorola.blur.service.blur.WSGenericResponse: the answer to a
 * WSGenericRequest (transport error code and serialized response), carried in the response
 * broadcast.
 */
package com.motorola.blur.service.blur;

import android.os.Parcel;
import android.os.Parcelable;

public class WSGenericResponse implements Parcelable {
    private final ErrorTranslator.ErrorCodes mError;
    private final byte[] mData;

    public WSGenericResponse(ErrorTranslator.ErrorCodes error, byte[] data) {
        mError = error;
        mData = data;
    }

    public ErrorTranslator.ErrorCodes getError() {
        return mError;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mError.name());
        out.writeByteArray(mData);
    }

    public static final Creator<WSGenericResponse> CREATOR = new Creator<WSGenericResponse>() {
        @Override
        public WSGenericResponse createFromParcel(Parcel in) {
            return new WSGenericResponse(ErrorTranslator.ErrorCodes.valueOf(in.readString()), in.createByteArray());
        }

        @Override
        public WSGenericResponse[] newArray(int size) {
            return new WSGenericResponse[size];
        }
    };
}
