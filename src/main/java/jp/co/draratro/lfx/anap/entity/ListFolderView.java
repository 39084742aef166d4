/*
 * Holds one entry of a folder listing as a plain mutable bean. Every field starts at 0, an empty
 * string or false, except the icon, which starts at ImgID.INTERNALHDD_S1. Each setter overwrites
 * one field with no check or conversion. Nothing ties the fields together, so callers fill the
 * ones an entry uses and read them back through the matching getters in any order.
 */
package jp.co.draratro.lfx.anap.entity;

import com.draratro.ANAP.framework.ui.ImgID;

public class ListFolderView {
    /**
     * Zero until setType is called; the class attaches no meaning to any type value, so callers
     * must agree among themselves on the codes.
     */
    private int mType = 0;
    private int mFolderId = 0;
    /**
     * Kept separately from mFolderId and never checked against it, so a caller that changes one
     * must update the other itself.
     */
    private String mFolderIdPath = "";
    private int mTrackId = 0;
    private String mName = "";
    private String mTrackTitle = "";
    private int mFormat = 0;
    private int mSampleRate = 0;
    private int mBitWidth = 0;
    private int mBitRate = 0;
    private int mFileCount = 0;
    private int mRatingType = 0;
    private String mInitial = "";
    private int mStorageId = 0;
    private int mDuration = 0;
    private int mPlayable = 0;
    private boolean mIsInitial = false;
    /**
     * Defaults to ImgID.INTERNALHDD_S1 rather than 0, so an entry whose icon is never set still
     * carries that constant.
     */
    private int mIconRes = ImgID.INTERNALHDD_S1;

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setFolderId(int folderId) {
        mFolderId = folderId;
    }

    public int getFolderId() {
        return mFolderId;
    }

    public void setFolderIdPath(String folderIdPath) {
        mFolderIdPath = folderIdPath;
    }

    public String getFolderIdPath() {
        return mFolderIdPath;
    }

    public void setTrackId(int trackId) {
        mTrackId = trackId;
    }

    public int getTrackId() {
        return mTrackId;
    }

    /**
     * Stores the reference as given; passing null replaces the empty-string default, so getName
     * can return null afterwards, and the same holds for every string setter here.
     */
    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setTrackTitle(String trackTitle) {
        mTrackTitle = trackTitle;
    }

    public String getTrackTitle() {
        return mTrackTitle;
    }

    public void setFormat(int format) {
        mFormat = format;
    }

    public int getFormat() {
        return mFormat;
    }

    public void setSampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setBitWidth(int bitWidth) {
        mBitWidth = bitWidth;
    }

    public int getBitWidth() {
        return mBitWidth;
    }

    public void setBitRate(int bitRate) {
        mBitRate = bitRate;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public void setFileCount(int fileCount) {
        mFileCount = fileCount;
    }

    public int getFileCount() {
        return mFileCount;
    }

    public void setRatingType(int ratingType) {
        mRatingType = ratingType;
    }

    public int getRatingType() {
        return mRatingType;
    }

    public void setInitial(String initial) {
        this.mInitial = initial;
    }

    public String getInitial() {
        return mInitial;
    }

    public void setStorageId(int storageId) {
        this.mStorageId = storageId;
    }

    public int getStorageId() {
        return mStorageId;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setPlayable(int playable) {
        this.mPlayable = playable;
    }

    public int getPlayable() {
        return mPlayable;
    }

    public void setIsInitial(boolean isInitial) {
        this.mIsInitial = isInitial;
    }

    /**
     * Returns the flag from setIsInitial, which is stored apart from the mInitial string; setting
     * one never changes the other.
     */
    public boolean isInitial() {
        return mIsInitial;
    }

    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

}
