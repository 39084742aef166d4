/*
 * Opens the browse database at version 1 through SQLiteOpenHelper; onUpgrade is empty as well, so
 * no schema change is ever made here.
 */
package com.draratro.ANAP.common.hddbrowse.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draratro.ANAP.framework.util.CommonPreference;

/**
 * 機器から取得したブラウズDB（デモモードではデモ用DB）を開くヘルパ.
 * スキーマはダウンロードしたファイルが持つため、テーブルは作成しない.
 */
public class HDDBrowseDatabaseHelper extends SQLiteOpenHelper {

    public HDDBrowseDatabaseHelper(Context context) {
        // The file name is read once, when the helper is built, so a helper keeps that name even
        // if the stored one changes later.
        super(context, CommonPreference.getInstance().getDbName(context), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
