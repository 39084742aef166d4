/*
 * Holds the details of one found device for the connection list: uuid, name, icon path and bitmap,
 * IP, ScalarWebAPI version and base URL, and the Hap flag, version and MAC address. Every string
 * starts as "" and the bitmap as null. Setters store values without checks.
 */
package jp.co.draratro.lfx.anap.findDevice;

import android.graphics.Bitmap;

// 接続先一覧の1機器分の情報（upnpItemから設定）
public class ListUPnPSelect {

    /**
     * Stays "" until setUuId is called; there is no check for null or for duplicates across items.
     */
    private String mUuId = "";
    private String mName = "";
    private String mIconPath = "";
    private String mIp = "";
    private String mScalarWebAPI_Version = "";
    private String mScalarWebAPI_BaseURL = "";
    /**
     * Defaults to false; only setHapDevice changes it.
     */
    private boolean mHapDevice = false;
    private String mHapVersion = "";
    private String mHapMacAddr = "";
    /**
     * Starts as null even when mIconPath is set, because the two fields are set separately.
     */
    private Bitmap mIconBitmap = null;

    public void setUuId(String uuId) {
        mUuId = uuId;
    }

    public String getUuId() {
        return mUuId;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setIconPath(String iconPath) {
        mIconPath = iconPath;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getIp() {
        return mIp;
    }

    public void setScalarWebAPI_Version(String version) {
        mScalarWebAPI_Version = version;
    }

    public void setScalarWebAPI_BaseURL(String baseUrl) {
        mScalarWebAPI_BaseURL = baseUrl;
    }

    public String getScalarWebAPI_BaseURL() {
        return mScalarWebAPI_BaseURL;
    }

    public void setHapDevice(boolean hapDevice) {
        mHapDevice = hapDevice;
    }

    public void setHapVersion(String hapVersion) {
        mHapVersion = hapVersion;
    }

    public String getHapVersion() {
        return mHapVersion;
    }

    public void setHapMacAddr(String hapMacAddr) {
        mHapMacAddr = hapMacAddr;
    }

    public String getHapMacAddr() {
        return mHapMacAddr;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        mIconBitmap = iconBitmap;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }
}
