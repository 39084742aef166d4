/*
 * Holds the channel tables as parallel arrays indexed by list position: SENSMEIDS gives the id,
 * SENSME_STR_IDS the title and optional description string ids, and SENSME_IMG_IDS the image ids.
 * The last entry of each is the unregistered entry. getSensMeChannelNameStrId maps an id back to
 * its title through these tables. Instances also carry six channel and master values, which start
 * at UNREGISTEREDID.
 */
package com.draratro.ANAP.functions.sensme;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.HAP.HDDAudioRemote.R;

public class SensMeIds {

    public class SensMeInfo{
        int channelNameStrId;
        int channelDescriptionStrId;
        public int getChannelNameStrId() {
            return this.channelNameStrId;
        }
        public int getChannelDescriptionStrId() {
            return this.channelDescriptionStrId;
        }
    }

    /**
     * Used as the id of the unregistered entry and, in the other tables, as a "no description" or
     * "no image" marker.
     */
    public static int UNREGISTEREDID = -1;

    /**
     * Order sets list order; the ids 0 to 12 equal their index.
     */
    public static final int[] SENSMEIDS = {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            UNREGISTEREDID // Unregistered
    };

    /**
     * Each row is {title, description}, with UNREGISTEREDID in the second slot when there is no
     * description.
     */
    public static final int[][] SENSME_STR_IDS = {
            {R.string.MBAPID_SENSME_LIST1,  UNREGISTEREDID},
            {R.string.MBAPID_SENSME_LIST2,  UNREGISTEREDID},
            {R.string.MBAPID_SENSME_LIST3,  UNREGISTEREDID},
            {R.string.MBAPID_SENSME_LIST4,  UNREGISTEREDID},
            {R.string.MBAPID_SENSME_LIST5,  UNREGISTEREDID},
            {R.string.MBAPID_SENSME_LIST6,  R.string.MBAPID_SENSME_DESCRIPTION6},
            {R.string.MBAPID_SENSME_LIST7,  R.string.MBAPID_SENSME_DESCRIPTION7},
            {R.string.MBAPID_SENSME_LIST9,  R.string.MBAPID_SENSME_DESCRIPTION9},
            {R.string.MBAPID_SENSME_LIST8,  R.string.MBAPID_SENSME_DESCRIPTION8},
            {R.string.MBAPID_SENSME_LIST11, R.string.MBAPID_SENSME_DESCRIPTION11},
            {R.string.MBAPID_SENSME_LIST10, R.string.MBAPID_SENSME_DESCRIPTION10},
            {R.string.MBAPID_SENSME_LIST12, R.string.MBAPID_SENSME_DESCRIPTION12_a},
            {R.string.MBAPID_SENSME_LIST13, R.string.MBAPID_SENSME_DESCRIPTION13},
            {R.string.MBAPID_SENSME_LIST15, UNREGISTEREDID}

    };

    /**
     * The final marker is never read by SetDataTask, which skips the image lookup for the
     * unregistered id.
     */
    public static final int[] SENSME_IMG_IDS = {
            ImgID.BROWSE_SENSME_MORNING,
            ImgID.BROWSE_SENSME_DAYTIME,
            ImgID.BROWSE_SENSME_EVENING,
            ImgID.BROWSE_SENSME_NIGHT,
            ImgID.BROWSE_SENSME_MIDNIGHT,
            ImgID.BROWSE_SENSME_ENAGITIC,
            ImgID.BROWSE_SENSME_RELAX,
            ImgID.BROWSE_SENSME_MELLOW,
            ImgID.BROWSE_SENSME_UPBEAT,
            ImgID.BROWSE_SENSME_EMOTIONAL,
            ImgID.BROWSE_SENSME_LOUNGE,
            ImgID.BROWSE_SENSME_DANCE,
            ImgID.BROWSE_SENSME_EXTREME,
            UNREGISTEREDID
    };

    private int mChannel1 = UNREGISTEREDID;
    private int mChannel2 = UNREGISTEREDID;
    private int mChannel3 = UNREGISTEREDID;
    private int mMaster1 = UNREGISTEREDID;
    private int mMaster2 = UNREGISTEREDID;
    private int mMaster3 = UNREGISTEREDID;

    /**
     * Scans every entry and keeps the title of the last match, returning 0 when nothing matches.
     * For example, 0 yields MBAPID_SENSME_LIST1, UNREGISTEREDID yields MBAPID_SENSME_LIST15, and
     * 99 yields 0.
     */
    public int getSensMeChannelNameStrId(int sensMeMode) {
        int index = 0;
        for (int i = 0; i < SENSMEIDS.length; i++) {
            if (sensMeMode == SENSMEIDS[i]) {
                index = SENSME_STR_IDS[i][0];
            }
        }
        return index;
    }

    /**
     * ゲッター
     */
    public int getChannel1() {
        return mChannel1;
    }

    public int getChannel2() {
        return mChannel2;
    }

    public int getChannel3() {
        return mChannel3;
    }

    public int getMaster1() {
        return mMaster1;
    }

    public int getMaster2() {
        return mMaster2;
    }

    public int getMaster3() {
        return mMaster3;
    }

    /**
     * セッター
     */
    public void setChannel1(int adjustValue) {
        mChannel1 = adjustValue;
    }

    public void setChannel2(int adjustValue) {
        mChannel2 = adjustValue;
    }

    public void setChannel3(int adjustValue) {
        mChannel3 = adjustValue;
    }

    public void setMaster1(int adjustValue) {
        mMaster1 = adjustValue;
    }

    public void setMaster2(int adjustValue) {
        mMaster2 = adjustValue;
    }

    public void setMaster3(int adjustValue) {
        mMaster3 = adjustValue;
    }
}
