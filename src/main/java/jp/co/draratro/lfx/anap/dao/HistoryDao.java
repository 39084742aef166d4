/*
 * Manages a separate SQLite history database file in the app's database folder and reads statement
 * and parameter rows from it. A single instance, created by getInstance with the first context
 * passed, owns a lazily built helper. getDb creates the helper on first use, and deleteDBHelper
 * closes and drops it so the next getDb opens a fresh one. The query methods lock the shared
 * CommonDao.mSyncObj and append rows to a caller's list, so a caller can fetch statements newer
 * than a version, then fetch each statement's parameters by its id. updateDbVersion writes through
 * CommonDao's database rather than this helper.
 */
package jp.co.draratro.lfx.anap.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.ANAP.common.hddbrowse.db.HDDHistoryDatabaseHelper;
import com.draratro.ANAP.framework.util.DevLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.ListHistory;

/**
 * Class to connect database.
 *
 */
public class HistoryDao {

	/**
	 * Shared instance; it keeps whichever context reached getInstance first, and contexts passed
	 * later are ignored.
	 */
	private static HistoryDao mInstance = null;

	// Table STATEMENT
	private static final String SELECT_HISTORY = "SELECT " + CommonDao.OBJECTID_FLD_S + " AS HISTORYID, "
			+ CommonDao.SQLSTATE_FLD_S + " AS SQLSTATE FROM " + CommonDao.SQLSTATEMENT_TBL_S + " WHERE ? < HISTORYID ORDER BY HISTORYID";

	private static final String HISTORYID = "HISTORYID";
	private static final String SQLSTATE = "SQLSTATE";

	// Table TEXTPARAM
	private static final String SELECT_PARAMETER = "SELECT " + CommonDao.TEXTPARAM_FLD_S + " AS TEXTPARAM, "
			+ CommonDao.BLOBPARAM_FLD_S + " AS BLOBPARAM FROM " + CommonDao.SQLTEXTPARAM_TBL_S + " WHERE " + CommonDao.HISTORY_FLD_S
			+ " = ? ORDER BY " + CommonDao.OBJECTID_FLD_S;

	private static final String TEXTPARAM = "TEXTPARAM";
	private static final String BLOBPARAM = "BLOBPARAM";

	// Table DEFINE
	private static final String UPDATE_DB_VERSION = "UPDATE " + CommonDao.DEFINE_TBL_S + " SET " + CommonDao.DEFINEINTVALUE_FLD_S
			+ " = ? WHERE " + CommonDao.OBJECTID_FLD_S + " = 0";

	private Context mContext = null;

	private HDDHistoryDatabaseHelper mDbHelper = null;

	private String mFolderPath = "";
	private String mDBFilePath = "";

	private HistoryDao(Context cont) {
		mContext = cont;
		mFolderPath = cont.getDatabasePath("hdd_history.db").getParent();
		mDBFilePath = cont.getDatabasePath("hdd_history.db").toString();
	}

	public static HistoryDao getInstance(Context cont)
	{
		if(mInstance == null)
		{
			mInstance = new HistoryDao(cont);
		}
		return mInstance;
	}

	/**
	 * Returns null when opening for write throws; the query methods then fail inside their own try
	 * and add nothing.
	 */
	public SQLiteDatabase getDb() {
		SQLiteDatabase ret = null;

		if (null == mDbHelper) {
			createDBHelper();
		}

		try {
			ret = mDbHelper.getWritableDatabase();
		} catch (Exception e) {
			DevLog.e(e.toString());
		}

		return ret;
	}

	public File initializeLocalDatabase() {
		File srcFile = new File(mDBFilePath);

		// An existing file is removed and the returned File points at a path that no longer
		// exists; otherwise the folder and an empty file are created, and null is returned on
		// IOException.
		if (srcFile.exists()) {
			DevLog.d("srcFile.delete() : " + srcFile.toString());
			srcFile.delete();
		} else {
			boolean ret;
			File folder = new File(mFolderPath);
			DevLog.d("srcFile create() : " + srcFile.toString());

			try {
				if (!folder.exists()) {
					ret = folder.mkdir();
					DevLog.d("folder.mkdir() ret : " + ret);
				}
				ret = srcFile.createNewFile();
				DevLog.d("srcFile.createNewFile() ret : " + ret);
			} catch (IOException e) {
				DevLog.e("srcFile : null : " + e.toString());
				return null;
			}
		}
		return new File(mDBFilePath);
	}

	/**
	 * Closing the helper here lets createDBHelper or getDb build a new one, for example after the
	 * file has been replaced.
	 */
	public void deleteDBHelper() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	public void createDBHelper() {
		if (mDbHelper == null) {
			mDbHelper = new HDDHistoryDatabaseHelper(mContext);
		}
		DevLog.i("createDBHelper = " + mDbHelper.toString());
	}

	/**
	 * Rows are appended, so a list passed in keeps its existing entries; any error stops reading
	 * silently and leaves the rows read so far.
	 */
	public void selectHistory(Context cont, ArrayList<ListHistory> listHistory, int dbVersion) {
		if (listHistory == null) {
			listHistory = new ArrayList<ListHistory>();

		}
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
				ListHistory history;
				cursor = HistoryDao.getInstance(cont).getDb().rawQuery(SELECT_HISTORY, new String[] { String.valueOf(dbVersion) });

				if (cursor != null && cursor.moveToFirst()) {

					int cnt = cursor.getCount();
					for (int i = 0; i < cnt; i++) {
						history = new ListHistory();

						history.setHistoryId(cursor.getInt(cursor.getColumnIndexOrThrow(HISTORYID)));
						history.setSqlState(cursor.getString(cursor.getColumnIndexOrThrow(SQLSTATE)));
						listHistory.add(history);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				Common.close(cursor);
			}
		}
	}

	/**
	 * Each parameter becomes its own ListHistory carrying only the text and blob fields; arrayId
	 * is the statement id bound in the WHERE clause.
	 */
	public void selectParameter(Context cont, ArrayList<ListHistory> listHistory, int arrayId) {
		if (listHistory == null) {
			listHistory = new ArrayList<ListHistory>();
		}
		Cursor cursor = null;
		synchronized (CommonDao.mSyncObj) {
			try {
				ListHistory history;
				cursor = HistoryDao.getInstance(cont).getDb().rawQuery(SELECT_PARAMETER, new String[] { String.valueOf(arrayId) });

				if (cursor != null && cursor.moveToFirst()) {

					int cnt = cursor.getCount();
					for (int i = 0; i < cnt; i++) {
						history = new ListHistory();
						history.setTextParam(cursor.getString(cursor.getColumnIndexOrThrow(TEXTPARAM)));
						history.setBlobParam(cursor.getBlob(cursor.getColumnIndexOrThrow(BLOBPARAM)));
						listHistory.add(history);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				Common.close(cursor);
			}
		}
	}

	/**
	 * Update table DEFINE's value for DB versioning.
	 *
	 * @param dbVersion DB version
	 */
	public void updateDbVersion(int dbVersion) {
		synchronized (CommonDao.mSyncObj) {
			try {
				SQLiteDatabase db = CommonDao.getInstance().getDb();
				Object[] args = {String.valueOf(dbVersion)};
				// Failures are ignored, so the caller cannot tell whether the version row changed.
				db.execSQL(UPDATE_DB_VERSION, args);
			} catch (Exception e) {
			}
		}
	}

}
