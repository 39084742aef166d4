/*
 * Carries one GENA event (a UDN, a sequence number and parallel arrays of state variable names and
 * values) and converts it to and from a byte array through a Parcel.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * GENA event data
 */
@SuppressWarnings("boxing")
public class HueyGenaEvent implements Parcelable {
	public String mUdn;
	public int mSEQ;
	public int mStateVariablesNum;
	public String[] mName;
	public String[] mValue;

	public HueyGenaEvent () {
		// The defaults give an empty UDN, sequence -1 and zero variables, which serializes as two
		// empty arrays.
		mUdn = new String("");
		mSEQ = -1;
		mStateVariablesNum = 0;
		mName = new String[0];
		mValue = new String[0];
	}

	public byte[] toByteArray() {
		Parcel parcel = Parcel.obtain();
		writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		byte[] ret = new byte[data.length];
		System.arraycopy(data, 0, ret, 0, data.length);
		parcel.recycle();
		return ret;
	}

	private HueyGenaEvent(Parcel in) {
		mUdn = in.readString();
		mSEQ = in.readInt();
		mStateVariablesNum = in.readInt();
		// Both arrays are sized from the one count, so when writing, mName and mValue must each
		// hold exactly mStateVariablesNum entries or readStringArray fails its length check.
		mName = new String[mStateVariablesNum];
		in.readStringArray(mName);
		mValue = new String[mStateVariablesNum];
		in.readStringArray(mValue);
	}

	public static HueyGenaEvent blob2HueyGenaEvent(byte[] in) {
		
		HueyGenaEvent n;
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(in, 0, in.length);
		parcel.setDataPosition(0);
		n = new HueyGenaEvent(parcel);
		parcel.recycle();
		return n;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUdn);
		dest.writeInt(mSEQ);
		dest.writeInt(mStateVariablesNum);
		dest.writeStringArray(mName);
		dest.writeStringArray(mValue);
	}
}
