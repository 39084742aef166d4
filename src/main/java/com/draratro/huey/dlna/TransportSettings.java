/*
 * Carries the play mode and the recording quality strings and converts them to and from a Parcel
 * byte array.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;

/**
 * Values that can be obtained by GetTransportSettings in AvTransport.
 */
public class TransportSettings {

    private String mPlayMode;

    private String mRecQualityMode;

    /**
     * The read order, play mode then quality, must match the write order in toByteArray.
     */
    private TransportSettings(Parcel in) {
        mPlayMode = in.readString();
        mRecQualityMode = in.readString();
    }

    public byte[] toByteArray() {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(mPlayMode);
        parcel.writeString(mRecQualityMode);
        byte[] ret = parcel.marshall();
        parcel.recycle();
        return ret;
    }

    public static TransportSettings blob2TransportSettings(byte[] in) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // Rewinds after unmarshall so the constructor reads from the start.
        parcel.setDataPosition(0);
        TransportSettings ret = new TransportSettings(parcel);
        parcel.recycle();
        return ret;
    }
}
