/*
 * Carries three AvTransport strings and turns them into a byte array and back through a Parcel.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;

/**
 * Values that can be obtained by GetTransportInfo in AvTransport.
 */
public class TransportInfo {

    private String mCurrentTransportState;

    private String mCurrentTransportStatus;

    private String mCurrentSpeed;

    /**
     * Reads in the same order that toByteArray writes: state, status, speed. Changing one order
     * without the other mixes up the fields.
     */
    private TransportInfo(Parcel in) {
        mCurrentTransportState = in.readString();
        mCurrentTransportStatus = in.readString();
        mCurrentSpeed = in.readString();
    }

    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(mCurrentTransportState);
        parcel.writeString(mCurrentTransportStatus);
        parcel.writeString(mCurrentSpeed);
        byte[] ret = parcel.marshall();
        parcel.recycle();
        return ret;
    }

    public static TransportInfo blob2TransportInfo(byte[] in) {
        Parcel parcel = Parcel.obtain();
        // in must not be null, since its length is read; setDataPosition(0) rewinds after
        // unmarshall so that reading starts at the first string.
        parcel.unmarshall(in, 0, in.length);
        parcel.setDataPosition(0);
        TransportInfo ret = new TransportInfo(parcel);
        parcel.recycle();
        return ret;
    }
}
