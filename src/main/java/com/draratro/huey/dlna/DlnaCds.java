/*
 * Read-only content provider that answers queries with a CdsCursor and reports one of three MIME
 * types for each URI; insert, update and delete always throw SQLException.
 */
package com.draratro.huey.dlna;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

public class DlnaCds extends ContentProvider {
    public final int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new SQLException("Not supported");
    }

    public final String getType(final Uri uri) {
        // Metadata is checked first, so a path ending in /search with the metadata option set
        // still yields TYPE_METADATA; any other URI gets TYPE_OBJECT.
        return uri.getPath().endsWith("/metadata") || DlnaCdsStore.getOptionBoolean(uri, DlnaCdsStore.OPTION_METADATA) ? DlnaCdsStore.TYPE_METADATA : uri.getPath().endsWith("/search") || DlnaCdsStore.getOptionBoolean(uri, DlnaCdsStore.OPTION_SEARCH) ? DlnaCdsStore.TYPE_SEARCH : DlnaCdsStore.TYPE_OBJECT;
    }

    public final Uri insert(final Uri uri, final ContentValues initialValues) {
        throw new SQLException("Not supported");
    }

    public final boolean onCreate() {
        return true;
    }

    /**
     * Any exception while building the cursor or registering it for change notifications is
     * swallowed, and null is returned.
     */
    public final Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        Cursor result = null;
        try {
            result = new CdsCursor(uri, projection, selection, selectionArgs, sortOrder, this);
            result.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public final int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new SQLException("Not supported");
    }
}
