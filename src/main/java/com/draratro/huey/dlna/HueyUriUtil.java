/*
 * Builds an HTTP Uri that points at local media served on a given address and port. The
 * four-argument getLocalUri does the string assembly. The two Context overloads first look up one
 * MediaStore row, by numeric id or by file path, take its DATA and MIME_TYPE columns and pass them
 * to it. Bad arguments throw IllegalArgumentException, while an unknown media type or no matching
 * row logs a warning and returns null.
 */
package com.draratro.huey.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Huey dlna virtual table
 */
public class HueyUriUtil {
    /**
     * These are the media type codes accepted by the Context overloads; any other value makes them
     * return null.
     */
    public static final int VIDEO = 1;
    public static final int MUSIC = 2;
    public static final int PHOTO = 3;
    
    private static final String TAG = "Huey";

    /**
     * virtual table for DLNA uri
     */
    public static Uri getLocalUri(String ipAddress, 
                                  int port, 
                                  String data, 
                                  String mimeType) {
        
        String uri;
        
        // Every argument is checked before any text is built, so a bad call fails with a message
        // naming that argument.
        if (ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }

        // Zero and negative ports are rejected; there is no upper bound.
        if (port <= 0) { throw new IllegalArgumentException("port must be > 0"); }

        if ((data == null) || (data.length() == 0)) {
            throw new IllegalArgumentException("data is null or empty string");
        }

        if ((mimeType == null) || (mimeType.length() == 0)) {
            throw new IllegalArgumentException("mimeType is null or empty string");
        }

        /*
         * "?!!http-get:<mimeType>!!!!!" is appended after the path
         */
        uri = "http://" + ipAddress + ":" + port + data + "?!!";
        uri += "http-get:" + mimeType;
        uri += "!!!!!";

        // Uri.encode percent-escapes reserved characters such as ':', '/' and '?' across the whole
        // string before it is parsed.
        return Uri.parse(Uri.encode(uri));
    }

    /**
     * virtual table for DLNA uri
     * @param mediaId mediaId for Video, Photo, or Music
     */
    public static Uri getLocalUri(Context context,
                                  String ipAddress,
                                  int port,
                                  int mediaType,
                                  int mediaId) {

        String data;
        String mimeType;
        Uri contentUri;
        String[] projection;
        String selection;
        Cursor cr;

        if (context == null) { throw new IllegalArgumentException("context is null"); }

        if (ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }

        if (port <= 0) { throw new IllegalArgumentException("port must be > 0"); }

        // Picks the table and column names for the media kind. All three projections share the
        // order _ID, DATA, MIME_TYPE, and the cursor reads below rely on that order.
        switch (mediaType) {
        case VIDEO: 
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] { MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.DATA,
                                        MediaStore.Video.Media.MIME_TYPE };
            selection = MediaStore.Video.Media._ID;
            break;
        case MUSIC:
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] { MediaStore.Audio.Media._ID,
                                        MediaStore.Audio.Media.DATA,
                                        MediaStore.Audio.Media.MIME_TYPE };
            selection = MediaStore.Audio.Media._ID;
            break;
        case PHOTO:
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] { MediaStore.Images.Media._ID,
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.MIME_TYPE };
            selection = MediaStore.Images.Media._ID;
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }

        // The int id is inlined into the clause, for example "_id = 42"; as an int it needs no
        // quoting.
        selection += " = " + mediaId;
        cr = context.getContentResolver().query(contentUri, projection, selection, null, null);

        // An empty result means no row has this id, and the cursor is closed before null is
        // returned.
        if (cr.moveToFirst() == false) {
            Log.w(TAG, "no content");
            cr.close();
            return null;
        }

        // Indexes 1 and 2 are DATA and MIME_TYPE, following the projection order. If either is
        // null or empty, the delegated call throws IllegalArgumentException.
        data = cr.getString(1);
        mimeType = cr.getString(2);
        // The cursor is closed before delegating, so it is released even if the delegate throws.
        cr.close();

        return getLocalUri(ipAddress, port, data, mimeType);
    }

    /**
     * virtual table for DLNA uri
     * @param filepath data absolute path name
     */
    public static Uri getLocalUri(Context context,
                                  String ipAddress,
                                  int port,
                                  int mediaType,
                                  String filepath) {

        String data;
        String mimeType;
        Uri contentUri;
        String[] projection;
        String selection;
        String[] selectionArgs = { "" };
        Cursor cr;

        // A null path returns null before the other checks, so this case never throws, even with a
        // null context.
        if (filepath == null) {
            return null;
        }

        if (context == null) { throw new IllegalArgumentException("context is null"); }

        if (ipAddress == null || ipAddress.length() == 0) {
            throw new IllegalArgumentException("ipAddress is null or empty string");
        }

        if (port <= 0) { throw new IllegalArgumentException("port must be > 0"); }

        switch (mediaType) {
        case VIDEO: 
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] { MediaStore.Video.Media._ID,
                                        MediaStore.Video.Media.DATA,
                                        MediaStore.Video.Media.MIME_TYPE };
            selection = MediaStore.Video.Media.DATA;
            break;
        case MUSIC:
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] { MediaStore.Audio.Media._ID,
                                        MediaStore.Audio.Media.DATA,
                                        MediaStore.Audio.Media.MIME_TYPE };
            selection = MediaStore.Audio.Media.DATA;
            break;
        case PHOTO:
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] { MediaStore.Images.Media._ID,
                                        MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.MIME_TYPE };
            selection = MediaStore.Images.Media.DATA;
            break;
        default:
            Log.w(TAG, "Unknown mediaType:" + mediaType);
            return null;
        }

        // The path is bound through selectionArgs instead of being inlined, so quotes or spaces in
        // it need no escaping.
        selection += " = ?";
        selectionArgs[0] = filepath;
        cr = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);

        // No row means the path is not indexed in that MediaStore table.
        if (cr.moveToFirst() == false) {
            Log.w(TAG, "no content");
            cr.close();
            return null;
        }

        data = cr.getString(1);
        mimeType = cr.getString(2);
        cr.close();

        return getLocalUri(ipAddress, port, data, mimeType);
    }
}
