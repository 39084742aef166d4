/*
 * Holds a renderer's playback position as a Parcelable: track number, track duration, metadata and
 * URI, relative and absolute times, and relative and absolute counters. Instances come from the
 * package-private constructors or are rebuilt from a Parcel. toByteArray and blob2PositionInfo
 * wrap the same writeToParcel and Parcel constructor to store an instance as bytes and restore it.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for Media Renderer position.<br>
 * Contains values that can be obtained by GetPositionInfo in AvTransport.
 */
public class PositionInfo implements Parcelable {

    private int mTrack;

    private String mTrackDuration;

    private String mTrackMetaData;

    private String mTrackURI;

    private String mRelTime;

    private String mAbsTime;

    private int mRelCount;

    private int mAbsCount;

    /**
     * Ints at -1 and empty strings mark an instance that holds no position yet.
     */
    PositionInfo() {
        
        mTrack = -1;

        mTrackDuration = new String("");
        mTrackMetaData = new String("");
        mTrackURI = new String("");
        mRelTime = new String("");
        mAbsTime = new String("");

        mRelCount = -1;
        mAbsCount = -1;
    }

    /**
     * Stores the given references as they are, so a null string is kept and later returned by its
     * getter.
     */
    PositionInfo(int track, String trackDuration, String trackMetaData, String trackURI,
                 String relTime, String absTime, int relCount, int absCount) {

        mTrack = track;

        mTrackDuration = trackDuration;
        mTrackMetaData = trackMetaData;
        mTrackURI = trackURI;
        mRelTime = relTime;
        mAbsTime = absTime;

        mRelCount = relCount;
        mAbsCount = absCount;

    }

    /**
     * Makes a deep copy. The five strings in pi must be non-null, since new String(null) throws
     * NullPointerException.
     */
    PositionInfo(PositionInfo pi) {

        mTrack = pi.mTrack;

        mTrackDuration = new String(pi.mTrackDuration);
        mTrackMetaData = new String(pi.mTrackMetaData);
        mTrackURI = new String(pi.mTrackURI);
        mRelTime = new String(pi.mRelTime);
        mAbsTime = new String(pi.mAbsTime);

        mRelCount = pi.mRelCount;
        mAbsCount = pi.mAbsCount;

    }

    private PositionInfo(Parcel in) {

        // The field order (one int, five strings, two ints) must match writeToParcel exactly.
        mTrack = in.readInt();

        mTrackDuration = in.readString();
        mTrackMetaData = in.readString();
        mTrackURI = in.readString();
        mRelTime = in.readString();
        mAbsTime = in.readString();

        mRelCount = in.readInt();
        mAbsCount = in.readInt();
    }

    /**
     * free field strings
     */
    public final void free() {
        
        // Only the strings are released, so mTrack and both counters are unchanged, and the string
        // getters return null afterward.
        mTrackDuration = null;
        mTrackMetaData = null;
        mTrackURI = null;
        mRelTime = null;
        mAbsTime = null;
    }

    /**
     * @return track duration
     */
    public final String getTrackDuration() {
        return mTrackDuration;
    }

    /**
     * @return track metadata
     */
    public final String getTrackMetaData() {
        return mTrackMetaData;
    }

    /**
     * @return track URI
     */
    public final String getTrackURI() {
        return mTrackURI;
    }

    /**
     * @return relative time
     */
    public final String getRelTime() {
        return mRelTime;
    }

    /**
     * @return absolute time
     */
    public final String getAbsTime() {
        return mAbsTime;
    }

    /**
     * @return relative count
     */
    public final int getRelCount() {
        return mRelCount;
    }

    /**
     * @return absolute count
     */
    public final int getAbsCount() {
        return mAbsCount;
    }

    // implementation for Parcelable methods.

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flag) {

        dest.writeInt(mTrack);

        dest.writeString(mTrackDuration);
        dest.writeString(mTrackMetaData);
        dest.writeString(mTrackURI);
        dest.writeString(mRelTime);
        dest.writeString(mAbsTime);

        dest.writeInt(mRelCount);
        dest.writeInt(mAbsCount);
    }

    /* byte[] <--> instance conversion */
    public byte[] toByteArray() {

        // Marshals through a pooled Parcel and copies the bytes into a new array before the Parcel
        // is recycled.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);

        byte[] data = parcel.marshall();
        int len = data.length;

        byte[] ret = new byte[len];
        System.arraycopy(data, 0, ret, 0, len);

        parcel.recycle();

        return ret;
    }

    public static PositionInfo blob2PositionInfo(byte[] in) {

        // A null array gives null rather than an empty instance.
        if (in == null) {
            return null; 
        }

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the read position at the end, so it is reset before the constructor
        // reads.
        parcel.setDataPosition(0);
        
        PositionInfo ret = new PositionInfo(parcel);
        parcel.recycle();
        
        return ret;
    }

    public static final Parcelable.Creator<PositionInfo> CREATOR = new Parcelable.Creator<PositionInfo>() {
        // Called by the Parcel framework to rebuild an instance written by writeToParcel.
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };
}
