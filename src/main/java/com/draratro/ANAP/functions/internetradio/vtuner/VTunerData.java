/*
 * Holds one batch of radio list entries with a total count and a start index. The constructor
 * fills its own list from the caller's list, and the getters hand back the stored values.
 */
package com.draratro.ANAP.functions.internetradio.vtuner;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

public class VTunerData {
    private ArrayList<ListRadioInfo> mArray = new ArrayList<ListRadioInfo>();
    private int                      mTotalCount                = 0;
    private int                      mStIdx                     = 0;

    public VTunerData(ArrayList<ListRadioInfo> array, int totalCount, int index) {
        // A null array leaves the list empty. Otherwise the entries are copied, so later changes
        // to the caller's list do not reach this object.
        if (array != null) {
            mArray.clear();
            mArray.addAll(array);
        }
        mTotalCount = totalCount;
        mStIdx = index;
    }

    public ArrayList<ListRadioInfo> getArray() {
        return mArray;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getIndex() {
        return mStIdx;
    }
}
