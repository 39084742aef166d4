/*
 * Wraps an array of preset names for passing between processes, with two standard preset names as
 * constants. The array is parceled as its length followed by the strings. toByteArray and
 * blob2PresetNameList convert through that same format.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class PresetNameList implements Parcelable {

    public static final String FACTORY_DEFAULTS = "FactoryDefaults";
    public static final String INSTALLATION_DEFAULTS = "InstallationDefaults";

    /**
     * Non-null until free() runs, and writeToParcel reads its length.
     */
    private String[] mPresetNameList;

    PresetNameList() {
        mPresetNameList = new String[0];
    }

    /**
     * Every element of the source must be non-null, since new String(null) throws
     * NullPointerException.
     */
    PresetNameList(PresetNameList pi) {

        final int count = pi.mPresetNameList.length;

        mPresetNameList = new String[count];

        for (int i = 0; i < count; i++) {
            mPresetNameList[i] = new String(pi.mPresetNameList[i]);
        }
    }

    private PresetNameList(Parcel in) {
        // The stored length sizes the array, and readStringArray needs it to equal the length
        // written by writeStringArray.
        int len = in.readInt();
        
        mPresetNameList = new String[len];
        in.readStringArray(mPresetNameList);
    }

    /**
     * Returns the internal array, not a copy, so any change by the caller shows in this object.
     */
    public String[] getNameList() {
        
        return mPresetNameList;
    }

    void free() {

        mPresetNameList = null;
    }

    public final void writeToParcel(Parcel dest, int flag) {
        
        /* string[] length */
        dest.writeInt(mPresetNameList.length);
        dest.writeStringArray(mPresetNameList);
    }

    public final int describeContents() {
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

    public static PresetNameList blob2PresetNameList(byte[] in) {

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // Reset to the start because unmarshall leaves the position at the end.
        parcel.setDataPosition(0);

        PresetNameList ret = new PresetNameList(parcel);
        parcel.recycle();

        return ret;
    }

    public static final Parcelable.Creator<PresetNameList> CREATOR = new Parcelable.Creator<PresetNameList>() {
        public PresetNameList createFromParcel(Parcel in) {
            return new PresetNameList(in);
        }

        public PresetNameList[] newArray(int size) {
            return new PresetNameList[size];
        }
    };
}
