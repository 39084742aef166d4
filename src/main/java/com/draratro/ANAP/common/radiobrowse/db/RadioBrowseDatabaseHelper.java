/*
 * Opens radio_browse.db at version 1 through SQLiteOpenHelper; onUpgrade is empty as well, so no
 * schema change is made here.
 */
package com.draratro.ANAP.common.radiobrowse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 機器から取得したラジオブラウズDBを開くヘルパ.
 * スキーマはダウンロードしたファイルが持つため、テーブルは作成しない.
 */
public class RadioBrowseDatabaseHelper extends SQLiteOpenHelper {

    public RadioBrowseDatabaseHelper(Context context) {
        // The file name is fixed, so every instance opens the same database.
        super(context, "radio_browse.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
