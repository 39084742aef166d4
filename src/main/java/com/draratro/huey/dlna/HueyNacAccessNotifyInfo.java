/*
 * Carries one access notice (a layer code, an accepted or blocked status, and four client
 * description strings) between processes as a Parcelable. The private Parcel constructor, reached
 * through CREATOR, reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together. The public constructor gives a placeholder instance, and the getters only
 * read fields.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class HueyNacAccessNotifyInfo implements Parcelable {
    /**
     * Layer codes 0 to 4 are returned by getAccessLayer, and ACCESS_LAYER_UNKNOWN is the highest.
     */
    public static final int ACCESS_LAYER_SSDP = 0;
    public static final int ACCESS_LAYER_DD_SCPD_GET = 1;
    public static final int ACCESS_LAYER_SOAP = 2;
    public static final int ACCESS_LAYER_STREAMING = 3;
    public static final int ACCESS_LAYER_UNKNOWN = 4;

    /**
     * Status codes are returned by getAccessStatus.
     */
    public static final int ACCESS_STATUS_BLOCKED = 0;
    public static final int ACCESS_STATUS_ACCEPTED = 1;

    private int mLayer;
    private int mStatus;

    private String mAvClientInfo;

    private String mPhysicalUnitInfo;

    private String mClientMacAddress;

    private String mClientIpAddress;
    
    private static final String TAG = "Huey";

    /**
     * Layer and status start at -1, outside both constant ranges, and every string starts empty,
     * so an unfilled instance never matches a real code.
     */
    public HueyNacAccessNotifyInfo() {

        mLayer = -1;
        mStatus = -1;
        mAvClientInfo = new String("");
        mPhysicalUnitInfo = new String("");
        mClientMacAddress = new String("");
        mClientIpAddress = new String("");
    }

    private HueyNacAccessNotifyInfo(Parcel in) {
        
        // The order here must mirror writeToParcel: two ints, then the four strings. Any mismatch
        // would shift every later field.
        mLayer = in.readInt();
        mStatus = in.readInt();
        mAvClientInfo = in.readString();
        mPhysicalUnitInfo = in.readString();
        mClientMacAddress = in.readString();
        mClientIpAddress = in.readString();
    }

    public final int getAccessLayer() {
        return mLayer;
    }

    public final int getAccessStatus() {
        return mStatus;
    }

    public final String getAvClientInfo() {
        return mAvClientInfo;
    }

    public final String getPhysicalUnitInfo() {
        return mPhysicalUnitInfo;
    }

    public final String getClientMacAddress() {
        return mClientMacAddress;
    }

    public final String getClientIpAddress() {
        return mClientIpAddress;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flag) {
       
        dest.writeInt(mLayer);
        dest.writeInt(mStatus);
        dest.writeString(mAvClientInfo);
        dest.writeString(mPhysicalUnitInfo);
        dest.writeString(mClientMacAddress);
        dest.writeString(mClientIpAddress);
    }

    public static final Parcelable.Creator<HueyNacAccessNotifyInfo> CREATOR = new Parcelable.Creator<HueyNacAccessNotifyInfo>() {
        public HueyNacAccessNotifyInfo createFromParcel(Parcel in) {
            return new HueyNacAccessNotifyInfo(in);
        }

        public HueyNacAccessNotifyInfo[] newArray(int size) {
            return new HueyNacAccessNotifyInfo[size];
        }
    };
}
