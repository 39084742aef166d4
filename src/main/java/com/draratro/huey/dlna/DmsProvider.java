/*
 * Exposes a read-only content provider whose query hands the selection text to a DmsCursor and
 * registers the requested URI for change notifications. Insert, update and delete do not change
 * data: insert only notifies observers of CONTENT_URI, update reports zero rows and delete throws.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

/**
 * Huey Content Provider for DMS
 */
@SuppressWarnings("boxing")
public class DmsProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.draratro.tvsideview.huey.dlna.upnp/");
	public static final String AUTHORITY = "com.draratro.tvsideview.huey.dlna.upnp";
	public static final String ID = "_id";
	public static final String FRIENDLY_NAME = "FRIENDLY_NAME";
	public static final String[] PROJECTION = new String[] { ID, FRIENDLY_NAME };
	public static final String TYPE_UPNP_LIST = "vnd.android.cursor.dir/vnd.upnp.list";
	/**
	 * Translates media column names to this provider's column names; the static block puts its
	 * only entry, title to FRIENDLY_NAME.
	 */
	public static final HashMap<String, String> COLUMNAME_MAP = new HashMap<String, String>();
	private static final String TAG = "Huey";

	// COLUMNAME_MAP : maps media column names to provider column names
	static {
		COLUMNAME_MAP.put("title", FRIENDLY_NAME);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] whereArgs, String sortOrder) {

		// Only the where string reaches the cursor; projection, whereArgs and sortOrder are
		// ignored.
		DmsCursor c = new DmsCursor(getContext(), where);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return TYPE_UPNP_LIST;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Log.e(TAG, "insert not suppreted");
		// Observers of CONTENT_URI still get a change notification although nothing is stored, and
		// callers receive null instead of a new row URI.
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Log.e(TAG, "delete not supported");
		throw new SQLException("Not supported");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.e(TAG, "update not suppreted");
		return 0;
	}
}
