/*
 * Exposes one SQLite table through a ContentProvider. Every query, insert, update and delete goes
 * to the history table whatever the Uri path is. The file search_history.db is created on first
 * access, with columns _id, word and date.
 */
package com.draratro.HAP.HDDAudioRemote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 検索履歴のContent Provider（履歴テーブル一つだけを扱う）
 */
public class DBSearchHistory extends ContentProvider {

	private static final String AUTHORITY = "com.draratro.HAP.HDDAudioRemote.DBSearchHistory";
	private static final String TABLE_NAME = "history";

	public static final class HistoryColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// Opening is deferred: the file and the table are made on the first getReadableDatabase or
		// getWritableDatabase call, not in this onCreate.
		mHelper = new SQLiteOpenHelper(getContext(), "search_history.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// date is TEXT, so sorting by it orders the stored strings and not points in time.
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, date TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return mHelper.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so the returned Uri
		// then ends in -1.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE_NAME, values, selection, selectionArgs);
	}
}
