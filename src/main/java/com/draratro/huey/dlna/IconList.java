/*
 * Holds a list of icons as parallel arrays (width, height, depth, MIME type and URL), all indexed
 * by the same position and sized by nIconList. The list travels as a Parcelable. It can also be
 * flattened to bytes with toByteArray and rebuilt with blob2IconList, and both go through the same
 * writeToParcel and Parcel constructor.
 */
package com.draratro.huey.dlna;

import android.os.Parcel;
import android.os.Parcelable;

public class IconList implements Parcelable {

    /**
     * IconList size
     */
    private int nIconList;

    /**
     * Each of these arrays holds nIconList entries, and entry i of each describes the same icon.
     */
    private int[] width;

    private int[] height;

    private int[] depth;

    private String[] mimetype;

    private String[] url;

    IconList() {
        nIconList = 0;
        width = new int[0];
        height = new int[0];
        depth = new int[0];
        mimetype = new String[0];
        url = new String[0];
    }

    /**
     * Makes a deep copy. The source must have a non-null string at every index, since new
     * String(null) throws NullPointerException.
     */
    IconList(IconList in) {

        int i;

        nIconList = in.nIconList;

        width = new int[nIconList];
        height = new int[nIconList];
        depth = new int[nIconList];
        mimetype = new String[nIconList];
        url = new String[nIconList];

        for (i = 0; i < nIconList; i++) {

            width[i] = in.width[i];
            height[i] = in.height[i];
            depth[i] = in.depth[i];

            mimetype[i] = new String(in.mimetype[i]);
            url[i] = new String(in.url[i]);
        }
    }

    private IconList(Parcel in) {

        // The count comes first so each array can be sized before it is read. readIntArray and
        // readStringArray require the stored length to equal that size.
        nIconList = in.readInt();

        width = new int[nIconList];
        in.readIntArray(width);

        height = new int[nIconList];
        in.readIntArray(height);

        depth = new int[nIconList];
        in.readIntArray(depth);

        mimetype = new String[nIconList];
        in.readStringArray(mimetype);

        url = new String[nIconList];
        in.readStringArray(url);

    }

    /**
     * Drops every array reference. Afterward every getter except getCount throws
     * NullPointerException, while nIconList keeps its old value.
     */
    void free() {

        int i;

        width = null;
        height = null;
        depth = null;

        for (i = 0; i < nIconList; i++) {
            mimetype[i] = null;
            url[i] = null;
        }

        mimetype = null;
        url = null;
    }

    public final int getCount() {
        return nIconList;
    }

    /**
     * index must lie in 0 to getCount()-1, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public final int getWidth(int index) {
        return width[index];
    }

    public final int getHeight(int index) {
        return height[index];
    }

    public final int getDepth(int index) {
        return depth[index];
    }

    public final String getMimetype(int index) {
        return mimetype[index];
    }

    public final String getUrl(int index) {
        return url[index];
    }

    public final void writeToParcel(Parcel dest, int flag) {

        dest.writeInt(nIconList);

        dest.writeIntArray(width);

        dest.writeIntArray(height);

        dest.writeIntArray(depth);

        dest.writeStringArray(mimetype);

        dest.writeStringArray(url);
    }

    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IconList> CREATOR = new Parcelable.Creator<IconList>() {
        public IconList createFromParcel(Parcel in) {
            return new IconList(in);
        }

        public IconList[] newArray(int size) {
            return new IconList[size];
        }
    };

    public byte[] toByteArray() {

        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);

        // The marshalled bytes are copied into ret, and only then is the pooled Parcel recycled.
        byte[] data = parcel.marshall();
        int len = data.length;

        byte[] ret = new byte[len];
        System.arraycopy(data, 0, ret, 0, len);

        parcel.recycle();

        return ret;
    }

    public static IconList blob2IconList(byte[] in) {

        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(in, 0, in.length);
        // unmarshall leaves the read position at the end of the data, so it is reset to 0 before
        // the constructor reads.
        parcel.setDataPosition(0);
        
        IconList ret = new IconList(parcel);
        parcel.recycle();
        
        return ret;
    }
}
