/*
 * Opens hdd_history.db at version 1 through SQLiteOpenHelper; onUpgrade is empty as well, so no
 * schema change is made here.
 */
package com.draratro.ANAP.common.hddbrowse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 機器から取得した差分履歴DBを開くヘルパ.
 * スキーマはダウンロードしたファイルが持つため、テーブルは作成しない.
 */
public class HDDHistoryDatabaseHelper extends SQLiteOpenHelper {

    public HDDHistoryDatabaseHelper(Context context) {
        // The file name is fixed, so every instance opens the same database.
        super(context, "hdd_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
