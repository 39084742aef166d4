/*
 * MatrixCursor whose columns are the requested projection; the constructor adds no rows, so
 * getCount is 0.
 */
package com.draratro.huey.dlna;

import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Cursor over a CDS query. Its rows would come from the native browse, so it has none here.
 */
class CdsCursor extends MatrixCursor {

    /**
     * Static, so one value is shared by every cursor.
     */
    private static int sCdsCacheExpireDates;

    CdsCursor(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, DlnaCds provider) {
        super(projection);
    }

    static void setCdsCacheExpireDates(int days) {
        sCdsCacheExpireDates = days;
    }
}
