/*
 * Holds a transport's media state for passing between processes: track count, duration, current
 * and next URIs with their metadata, play and record media, and a write status. Fields are set
 * only by the package-private constructors or by parceling. writeToParcel and the private Parcel
 * constructor share one field order, and toByteArray and blob2MediaInfo reuse them to turn an
 * instance into a byte array and back.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaInfo implements Parcelable {

    private int mNrTracks;

    private String mMediaDuration;

    private String mCurrentURI;

    private String mCurrentURIMetaData;

    private String mNextURI;

    private String mNextURIMetaData;

    private String mPlayMedium;

    private String mRecordMedium;

    private int mWriteStatus;

    /**
     * Ints start at -1 and strings start empty, so the getters return these values until filled
     * data arrives.
     */
    MediaInfo() {

        mNrTracks = -1;

        mMediaDuration = new String("");
        mCurrentURI = new String("");
        mCurrentURIMetaData = new String("");
        mNextURI = new String("");
        mNextURIMetaData = new String("");
        mPlayMedium = new String("");
        mRecordMedium = new String("");

        mWriteStatus = -1;

    }

    /**
     * Copies field by field. Each string field in mi must be non-null, so an instance that has
     * gone through free() cannot be copied.
     */
    MediaInfo(MediaInfo mi) {
        mNrTracks = mi.mNrTracks;
        mMediaDuration = new String(mi.mMediaDuration);
        mCurrentURI = new String(mi.mCurrentURI);
        mCurrentURIMetaData = new String(mi.mCurrentURIMetaData);
        mNextURI = new String(mi.mNextURI);
        mNextURIMetaData = new String(mi.mNextURIMetaData);
        mPlayMedium = new String(mi.mPlayMedium);
        mRecordMedium = new String(mi.mRecordMedium);
        mWriteStatus = mi.mWriteStatus;

    }

    private MediaInfo(Parcel in) {
        
        // Reads one int, seven strings, then one int, matching writeToParcel. Reordering either
        // side corrupts every later field.
        mNrTracks = in.readInt();
        mMediaDuration = in.readString();
        mCurrentURI = in.readString();
        mCurrentURIMetaData = in.readString();
        mNextURI = in.readString();
        mNextURIMetaData = in.readString();
        mPlayMedium = in.readString();
        mRecordMedium = in.readString();
        mWriteStatus = in.readInt();
    }

    /**
     * Only the strings are cleared, and the two int fields keep their values. The string getters
     * return null afterward.
     */
    void free() {

        mMediaDuration = null;
        mCurrentURI = null;
        mCurrentURIMetaData = null;
        mNextURI = null;
        mNextURIMetaData = null;
        mPlayMedium = null;
        mRecordMedium = null;
    }

    public final void writeToParcel(Parcel dest, int flag) {
        
        dest.writeInt(mNrTracks); 
        dest.writeString(mMediaDuration); 
        dest.writeString(mCurrentURI);
        dest.writeString(mCurrentURIMetaData); 
        dest.writeString(mNextURI); 
        dest.writeString(mNextURIMetaData);
        dest.writeString(mPlayMedium);
        dest.writeString(mRecordMedium);
        dest.writeInt(mWriteStatus);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes this object into a pooled Parcel, copies its marshalled bytes into a new array, then
     * recycles the Parcel.
     */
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

    /**
     * The bytes must come from toByteArray of this class, because the constructor reads fields
     * purely by position.
     */
    public static MediaInfo blob2MediaInfo(byte[] in) {

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // Rewinds to the start, because unmarshall leaves the position at the end of the data.
        parcel.setDataPosition(0);
        
        MediaInfo ret = new MediaInfo(parcel);
        parcel.recycle();
        
        return ret;
    }

    public int getNrTracks() {
        return mNrTracks;
    }

    public String getMediaDuration() {
        return mMediaDuration;
    }

    public String getCurrentUri() {
        return mCurrentURI;
    }

    public String getCurrentUriMetadata() {
        return mCurrentURIMetaData;
    }

    public String getNextUri() {
        return mNextURI;
    }

    public String getNextUriMetadata() {
        return mNextURIMetaData;
    }

    public String getPlayMedium() {
        return mPlayMedium;
    }

    public String getRecordMedium() {
        return mRecordMedium;
    }

    public int getWriteStatus() {
        return mWriteStatus;
    }

    public static final Parcelable.Creator<MediaInfo> CREATOR = new Parcelable.Creator<MediaInfo>() {
        public final MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        public final MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
