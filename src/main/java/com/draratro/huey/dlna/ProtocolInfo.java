/*
 * Holds two lists of protocol strings, source and sink, as a Parcelable. Both lengths are written
 * before both arrays, and the private Parcel constructor reads them in that same order.
 * toByteArray and blob2ProtocolInfo reuse that format to store and restore an instance as bytes,
 * and a null array gives null.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocolInfo implements Parcelable {

    private String[] mSource;

    private String[] mSink;

    ProtocolInfo() {
        mSource = new String[0];
        mSink = new String[0];
    }

    /**
     * Deep-copies both arrays. The source must not have gone through free(), and every element
     * must be non-null.
     */
    ProtocolInfo(ProtocolInfo pi) {

        int i, count = pi.mSource.length;

        mSource = new String[count];

        for (i = 0; i < count; i++) {
            mSource[i] = new String(pi.mSource[i]);
        }

        count = pi.mSink.length;

        mSink = new String[count];

        for (i = 0; i < count; i++) {
            mSink[i] = new String(pi.mSink[i]);
        }

    }

    private ProtocolInfo(Parcel in) {

        // Both counts come before either array, matching writeToParcel. Each count sizes its
        // array, and readStringArray requires the stored length to match it.
        final int len1 = in.readInt();
        final int len2 = in.readInt();

        mSource = new String[len1];
        mSink = new String[len2];

        in.readStringArray(mSource);
        in.readStringArray(mSink);

    }

    /**
     * Clears each element and then both arrays, after which the object must not be parceled or
     * copied again.
     */
    final void free() {

        int i;

        for (i = 0; i < mSource.length; i++) {
            mSource[i] = null;
        }
        mSource = null;

        for (i = 0; i < mSink.length; i++) {
            mSink[i] = null;
        }
        mSink = null;

    }

    /**
     * Returns the internal array itself, so callers share it with this object.
     */
    public final String[] getSource() {
        
        return mSource;
    }

    public final String[] getSink() {
        
        return mSink;
    }

    public final void writeToParcel(Parcel dest, int flag) {

        dest.writeInt(mSource.length);
        dest.writeInt(mSink.length);

        dest.writeStringArray(mSource);
        dest.writeStringArray(mSink);
    }

    public int describeContents() {
        
        return 0;
    }

    public byte[] toByteArray() {

        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);

        byte[] data = parcel.marshall();
        int len = data.length;

        byte[] ret = new byte[len];
        System.arraycopy(data, 0, ret, 0, len);

        parcel.recycle();

        return ret;
    }

    public static ProtocolInfo blob2ProtocolInfo(byte[] in) {
        
        if (in == null) {
            return null;
        }

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the position at the end, so it is rewound so the constructor starts at
        // the first length.
        parcel.setDataPosition(0);
        
        ProtocolInfo ret = new ProtocolInfo(parcel);
        parcel.recycle();
        
        return ret;
    }

    public static final Parcelable.Creator<ProtocolInfo> CREATOR = new Parcelable.Creator<ProtocolInfo>() {
        public final ProtocolInfo createFromParcel(Parcel in) {
            return new ProtocolInfo(in);
        }

        public final ProtocolInfo[] newArray(int size) {
            return new ProtocolInfo[size];
        }
    };
}
