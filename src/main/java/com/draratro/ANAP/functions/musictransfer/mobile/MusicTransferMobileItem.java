/*
 * Holds one row of the mobile transfer list: its kind, check state, name, path and date, plus the
 * size, file count and path list that CalcTask fills in. The fields are plain mutable values. The
 * adapter reads them for display, and the fragment and comparators use them for selection and
 * ordering.
 */
package com.draratro.ANAP.functions.musictransfer.mobile;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.functions.musictransfer.MusicTransferConstants;

import java.util.ArrayList;

public class MusicTransferMobileItem {
    private int              mType             = MusicTransferConstants.TYPE_FOLDER;
    private boolean          mIsChecked        = false;
    private String           mName             = "";
    private String           mPath             = "";
    private long             mDate             = 0;
    /**
     * Size and count start at -1, the same value as SIZE_CALCULATING, until a calculation stores a
     * result or SIZE_TIMEOUT.
     */
    private long             mSize             = -1;
    private int              mCount            = -1;
    /**
     * The list object itself is never replaced. setPathArray copies into it, and getPathArray
     * returns it live.
     */
    private ArrayList<String>mPathArray        = new ArrayList<String>();
    private String           mInitial          = "";
    private boolean          mIsInitial        = false;
    private boolean          mIsFolder         = false;
    private int              mIconRes          = ImgID.FOLDER;
    private boolean          mIsExecuted       = false;

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public long getDate() {
        return mDate;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public void setCount(int size) {
        mCount = size;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Clears, then copies, so later changes to the caller's list do not reach this item.
     */
    public void setPathArray(ArrayList<String> array) {
    	mPathArray.clear();
        mPathArray.addAll(array);
    }

    public ArrayList<String> getPathArray() {
        return mPathArray;
    }

    public void setInitial(String initial) {
        mInitial = initial;
    }

    public String getInitial() {
        return mInitial;
    }

    public void setIsFolder(boolean isFolder) {
        mIsFolder = isFolder;
    }

    public boolean isFolder() {
        return mIsFolder;
    }

    public void setIsInitial(boolean isInitial) {
        mIsInitial = isInitial;
    }

    public boolean isInitial() {
        return mIsInitial;
    }

    public void setIconRes(int resID) {
        mIconRes = resID;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIsExecuted(boolean isExecuted) {
       mIsExecuted = isExecuted;
    }

    public boolean isExecuted() {
        return mIsExecuted;
    }
}
