/*
 * Accumulates the totals of a folder walk: a byte size, a file count and the paths of the counted
 * files, starting at zero and empty. CalcTask builds one for each file or folder and merges child
 * results into the parent through the adders.
 */
package com.draratro.ANAP.functions.musictransfer.mobile;

import java.util.ArrayList;

public class FolderItem {
    private long            mSize     = 0;
    private int             mCount    = 0;
    private ArrayList<String>   mPathArray = new ArrayList<String>();

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    /**
     * Returns the live list, not a copy. Sorting or changing it changes this item.
     */
    public ArrayList<String> getPathArray() {
        return mPathArray;
    }

    /**
     * Appends the entries in the given order, with no duplicate check.
     */
    public void addAllPathArray(ArrayList<String> array) {
        mPathArray.addAll(array);
    }

    public void addPath(String path) {
        mPathArray.add(path);
    }
}
