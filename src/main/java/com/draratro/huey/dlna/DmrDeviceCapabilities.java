/*
 * Holds three string arrays of media and recording capabilities and moves them through Android's
 * Parcel, either across process boundaries or as byte blobs. writeToParcel and the private Parcel
 * constructor share one layout: three lengths followed by the three arrays. toByteArray and
 * blob2DmrDeviceCapabilities wrap that layout in marshall and unmarshall. The copy constructor
 * builds a separate set of arrays, and free drops every reference, after which the getters return
 * null.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("boxing")
public class DmrDeviceCapabilities implements Parcelable {
	
	private String playMedia[];
	private String recMedia[];
	private String recQualityModes[];

	/**
	 * Starts with empty arrays rather than null, so the length reads in writeToParcel work on a
	 * freshly built object.
	 */
	DmrDeviceCapabilities() {
		playMedia = new String[0];
		recMedia = new String[0];
		recQualityModes = new String[0];
	}

	/**
	 * Copies each element with new String, so the source must not have been freed and must hold no
	 * null elements.
	 */
	DmrDeviceCapabilities(DmrDeviceCapabilities dc) {
		playMedia = new String[dc.getPlayMedia().length];
		recMedia = new String[dc.getRecMedia().length];
		recQualityModes = new String[dc.getRecQualityModes().length];
		for (int i=0; i<dc.getPlayMedia().length; i++) {
			playMedia[i] = new String(dc.getPlayMedia()[i]);
		}
		for (int i=0; i<dc.getRecMedia().length; i++) {
			recMedia[i] = new String(dc.getRecMedia()[i]);
		}
		for (int i=0; i<dc.getRecQualityModes().length; i++) {
			recQualityModes[i] = new String(dc.getRecQualityModes()[i]);
		}
	}

	/**
	 * Once this runs, the object must not be parcelled or copied, because both of those paths read
	 * the array lengths.
	 */
	void free() {
		for(int i=0; i<playMedia.length; i++) {
			playMedia[i] = null;
		}
		playMedia = null;
		for(int i=0; i<recMedia.length; i++) {
			recMedia[i] = null;
		}
		recMedia = null;
		for(int i=0; i<recQualityModes.length; i++) {
			recQualityModes[i] = null;
		}
		recQualityModes = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(playMedia.length);
		dest.writeInt(recMedia.length);
		dest.writeInt(recQualityModes.length);
		dest.writeStringArray(playMedia);
		dest.writeStringArray(recMedia);
		dest.writeStringArray(recQualityModes);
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

	public static DmrDeviceCapabilities blob2DmrDeviceCapabilities(byte[] in) {
		
		DmrDeviceCapabilities n;
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(in, 0, in.length);
		// unmarshall leaves the read position at the end of the data, and rewinding lets the
		// constructor start from the first length.
		parcel.setDataPosition(0);
		n = new DmrDeviceCapabilities(parcel);
		parcel.recycle();
		return n;
	}

	/**
	 * Reads fields in the exact order writeToParcel wrote them. Each readStringArray fills an
	 * array of the prefixed length, and Parcel throws when the count stored with the array differs
	 * from that size.
	 */
	private DmrDeviceCapabilities(Parcel in) {
		int len1 = in.readInt();
		int len2 = in.readInt();
		int len3 = in.readInt();
		playMedia = new String[len1];
		recMedia = new String[len2];
		recQualityModes = new String[len3];
		in.readStringArray(playMedia);
		in.readStringArray(recMedia);
		in.readStringArray(recQualityModes);
	}

	public static final Creator<DmrDeviceCapabilities> CREATOR = new Parcelable.Creator<DmrDeviceCapabilities>() {

		@Override
		public final DmrDeviceCapabilities createFromParcel(Parcel in) {
			return new DmrDeviceCapabilities(in);
		}

		@Override
		public final DmrDeviceCapabilities[] newArray(int size) {
			return new DmrDeviceCapabilities[size];
		}
	};

	public String[] getPlayMedia() {
		return playMedia;
	}

	public String[] getRecMedia() {
		return recMedia;
	}

	public String[] getRecQualityModes() {
		return recQualityModes;
	}
}
