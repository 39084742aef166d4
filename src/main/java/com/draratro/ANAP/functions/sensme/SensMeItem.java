/*
 * Plain holder of one channel row: id, title, description, image resource and count, each with a
 * setter and a getter and no checks.
 */
package com.draratro.ANAP.functions.sensme;

/**
 * SensMeチャンネル一覧の1行分の情報
 */
public class SensMeItem {
    private int mId = 0;
    /**
     * Starts as "" like mDescription, but setTitle(null) replaces it with null.
     */
    private String mTitle = "";
    /**
     * getView calls isEmpty() on it without a null check, so it starts as "".
     */
    private String mDescription = "";
    private int mImgRes = 0;
    /**
     * Stored as given, with no range check, so a negative count is kept.
     */
    private int mCount = 0;

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setImgRes(int imgRes) {
        mImgRes = imgRes;
    }

    public int getImgRes() {
        return mImgRes;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
