/*
 * Carries one history record made of an id, a SQL statement string, a text parameter and a
 * byte-array parameter, each set and read independently.
 */
package jp.co.draratro.lfx.anap.entity;

public class ListHistory {
    private int mHistoryId = 0;
    private String mSqlState = "";
    private String mTextParam = "";
    private byte[] mBlobParam = null;

    public void setHistoryId(int historyId) {
        mHistoryId = historyId;
    }

    public int getHistoryId() {
        return mHistoryId;
    }

    public void setSqlState(String sqlState) {
        this.mSqlState = sqlState;
    }

    public String getSqlState() {
        return mSqlState;
    }

    public void setTextParam(String textParam) {
        this.mTextParam = textParam;
    }

    public String getTextParam() {
        return mTextParam;
    }

    public void setBlobParam(byte[] blobParam) {
        this.mBlobParam = blobParam;
    }

    /**
     * Returns the very array passed to setBlobParam, or null if none was set, so later edits to it
     * are shared.
     */
    public byte[] getBlolbParam() {
        return mBlobParam;
    }
}
