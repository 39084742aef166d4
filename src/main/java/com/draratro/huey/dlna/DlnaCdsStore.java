package com.draratro.huey.dlna;

import android.net.Uri;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * CDS content provider<br><br>
 * uri:<br><br>
 * <ul>
 * <li>
 * content://authority/udn/id: uri of media object <br>
 * @see #getObjectUri
 * </li>
 * <li>
 * content://authority/udn/id/metadata: uri of media metadata object<br>
 * @see #getMetadataUri
 * </li>
 * </ul>
 */
public class DlnaCdsStore {
    /**
     * CDS content provider authority
     */
    public static final String AUTHORITY = "com.draratro.tvsideview.huey.dlna.cds"; // match with manifest definitions
    
    /**
     * internal uid
     */
    public static final String UID = "_id";
    
    /**
     * internal id
     */
    public static final String ID = "@id";
    
    /**
     * key order
     */
    public static final String RESPONSE_ORDER = "_num_";
    
    /**
     * parent object id
     */
    public static final String PARENT_ID = "@parentID";
    
    /**
     * reference id
     */
    public static final String REF_ID = "@refID";
    
    public static final String RESTRICTED = "@restricted";
    
    /**
     * media title
     */
    public static final String TITLE = "dc:title";
    
    /**
     * media class
     */
    public static final String CLASS = "upnp:class";
    
    /**
     * protocol info
     */
    public static final String PROTOCOLINFO = "res@protocolInfo";
    
    /**
     * Author
     */
    public static final String CREATOR = "dc:creator";
    
    /**
     * Album
     */
    public static final String ALBUM = "upnp:album";
    
    /**
     * Genre
     */
    public static final String GENRE = "upnp:genre";
    
    /**
     * Artist
     */
    public static final String ARTIST = "upnp:artist";
    
    /**
     * thumbnail url
     */
    public static final String ALBUM_ART = "upnp:albumArtURI";
    
    public static final String PROFILE_ID = ALBUM_ART + "@dlna:profileID";
    
    /**
     * duration
     */
    public static final String DURATION = "res@duration";
    
    /**
     * date
     */
    public static final String DATE = "dc:date";
    
    public static final String RES = "res";
    public static final String RESOLUTION = RES + "@resolution";
    
    public static final String OBJECT_CONTAINER = "object.container";
    public static final String OBJECT_CONTAINER_ALBUM_MUSIC_ALBUM = OBJECT_CONTAINER + ".album.musicAlbum";
    public static final String OBJECT_ITEM = "object.item";
    public static final String OBJECT_ITEM_IMAGE_ITEM = OBJECT_ITEM + ".imageItem";
    public static final String OBJECT_ITEM_AUDIO_ITEM = OBJECT_ITEM + ".audioItem";
    public static final String OBJECT_ITEM_VIDEO_ITEM = OBJECT_ITEM + ".videoItem";
    
    /**
     * query return column, metadata of an media object
     */
    public static final String OPTION_METADATA = "metadata";
    /**
     * query param to tell the current system update ID
     */
    public static final String OPTION_SYSTEM_UPDATE_ID = "system_update_id";
    /**
     * query param to tell if do actual browse when server side did not
     * tell update ID change or data change when nothing to return from
     * cached db
     */
    public static final String OPTION_BROWSE = "browse";
    /**
     * query param to tell if do actual search when server side did not
     * tell data change when nothing to return from cached db
     */
    public static final String OPTION_SEARCH = "search";
    /**
     * query param to clear cached database
     */
    public static final String OPTION_CLEAR_CACHE = "clear_cache";
    /**
     * update() param to wait the browse thread to terminate
     */
    public static final String OPTION_WAIT_THREAD_TERMINATION = "wait_thread_termination";
    
    /**
     * mime type of metadata
     * @see #OPTION_METADATA
     */
    public static final String TYPE_METADATA = "vnd.android.cursor.item/vnd.cds.file";
    /**
     * mime type of children
     */
    public static final String TYPE_OBJECT = "vnd.android.cursor.dir/vnd.cds.list";
    public static final String TYPE_SEARCH = "vnd.android.cursor.search/vnd.cds.list";
    
    /**
     * uri:
     * <ul>content://authority/udn/id</ul>
     * uid is stands for the children obj in which container
     * @param udn server
     * @param id udn container series or object
     * @return uri
     */
    public static Uri getObjectUri(String udn, String id)
    {
        // An empty udn or id would shift the path segments that getUdnFromUri and getIdFromUri
        // read by position, so both are rejected.
        if(udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        }
        if(id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        }
        
        // The udn is inserted as-is while the id is URL-encoded, so an id such as "0/1" becomes
        // the single segment "0%2F1" and getIdFromUri gets it back whole.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(id));
    }
    
    /**
     * uri:
     * <ul>content://authority/udn/id/metadata</ul>
     * @param udn server
     * @param id udn object
     * @return metadata of media object uri
     */
    public static Uri getMetadataUri(String udn, String id)
    {
        if(udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        }
        if(id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        }
        
        // The id keeps path segment 1 and "metadata" becomes segment 2, so getIdFromUri still
        // reads this URI.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(id) + "/" + OPTION_METADATA);
    }
    
    /**
     * uri:
     * <ul>content://authority/udn/id/search</ul>
     * @param udn server
     * @param id udn object
     * @return search uri
     */
    public static Uri getSearchUri(String udn, String id)
    {
        if(udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        }
        if(id == null || id.length() == 0) {
            throw new IllegalArgumentException("id is null or empty string");
        }
        
        // Same layout as the metadata URI, with "search" as segment 2.
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + "/" + URLEncoder.encode(id) + "/" + OPTION_SEARCH);
    }
    
    /**
     * udn/suffix/
     * @param udn URI server
     * @param suffix param string for quiering
     * @return pseudo uri
     */
    public static Uri getPseudoSearchUri(String udn, String suffix)
    {
        if(udn == null || udn.length() == 0) {
            throw new IllegalArgumentException("udn is null or empty string");
        }
        if(suffix == null || suffix.length() == 0) {
            throw new IllegalArgumentException("suffix is null or empty string");
        }
        
        return Uri.parse(CONTENT_AUTHORITY_SLASH + udn + suffix + "/");
    }
    
    /**
     * get object id from uri
     * @param uri should not be null
     * @throw IllegalArgumentException uri invalid
     * @return object id
     */
    public static String getIdFromUri(Uri uri)
    {
        if(uri == null) {
            throw new IllegalArgumentException("uri is null");
        } else {
            // Segment 0 is the udn and segment 1 is the encoded object id, matching the layout
            // built by getObjectUri.
            List<String> ps = uri.getPathSegments();
            if(ps.size()<2) {
                throw new IllegalArgumentException("Invalid Uri");
            } else {
                // Reverses the URLEncoder.encode done when the URI was built.
                return URLDecoder.decode(ps.get(1));
            }
        }
    }
    
    /**
     * get udn from uri
     * @param uri should not be null
     * @throw IllegalArgumentException uri invalid
     * @return udn
     */
    public static String getUdnFromUri(Uri uri)
    {
        if(uri == null) {
            throw new IllegalArgumentException("uri is null");
        } else {
            List<String> ps = uri.getPathSegments();
            if(ps.size()<1) {
                throw new IllegalArgumentException("Invalid Uri");
            } else {
                // The udn was never encoded, so it is returned without decoding.
                return ps.get(0);
            }
        }
    }
    
    /**
     * get option (boolean) value in a uri.
     * @param uri should not be null
     * @param key option key name
     * @return true if param exist and valid in uri, or if key =
     *  {@link #OPTION_SYSTEM_UPDATE_ID} or {@link #OPTION_BROWSE}, .
     *  false in other cases
     */
    public static boolean getOptionBoolean(Uri uri, String key)
    {
        if(uri == null || key == null) {
            return false;
        } else {
            // A parameter that is present overrides the defaults below, even for system_update_id
            // and browse.
            String doBrowse = uri.getQueryParameter(key);
            if(doBrowse != null) {
                // Only "true", in any letter case, gives true, so "1" or "yes" read as false.
                return Boolean.valueOf(doBrowse).booleanValue();
            } else if(key.equalsIgnoreCase(OPTION_SYSTEM_UPDATE_ID)
                    || key.equalsIgnoreCase(OPTION_BROWSE)) {
                // EXCEPTION: do browse by default
                return true;
            } else {
                // Any other option that is missing from the URI counts as off.
                return false;
            }
        }
    }
    
    //-------------------------
    // content://
    //-------------------------
    /**
     * CDS content authority header
     */
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
    
    // Recognized column name and the DLNA keys mapping table.
    public static final HashMap<String, String> COLUMNAME_MAP = new HashMap<String, String>();

    static {
        // Keys are the column names callers ask for, and values are the DLNA property names stored
        // in the cache. The table is filled once during class initialization.
        COLUMNAME_MAP.put("title", TITLE);
        COLUMNAME_MAP.put("date_added", DATE);
        COLUMNAME_MAP.put("_data", RES);
        COLUMNAME_MAP.put("album", ALBUM);
        COLUMNAME_MAP.put("artist", ARTIST);
        COLUMNAME_MAP.put("duration", DURATION);
    }
    
    /**
     * Only constants and static helpers live here, so there are no public instances.
     */
    protected DlnaCdsStore()
    {
    }
    public class Cursor
    {
        /**
         * extras key for background browse status
         */
        public static final String EXTRA_BROWSE_STATUS      = "BrowseStatus";
        public static final String EXTRA_ERROR_MESSAGE      = "ErrorMsg";
        public static final String EXTRA_BROWSE_ERROR       = "BrowseError";
        public static final String EXTRA_TOTAL_MATCHES      = "TotalMatches";
        public static final String EXTRA_ERROR_NUMBER       = "ErrorNo";
        
        public static final String BROWSE_STATUS_INITIATED  = "INITIATED";
        public static final String BROWSE_STATUS_RUNNING    = "RUNNING";
        public static final String BROWSE_STATUS_ABORTED    = "ABORTED";
        public static final String BROWSE_STATUS_FINISHED   = "FINISHED";
        public static final String BROWSE_STATUS_OK         = "OK";
        /**
         * The stored text differs from the constant name, so callers must compare against the
         * constant, not a literal.
         */
        public static final String BROWSE_STATUS_SELECT_SERVER_ERROR = "SEVER_NOT_FOUND";
        
        public static final String RESPOND_METADATA_URI = "MetaDataURI";
        public static final String RESPOND_CLOSE_CURSOR = "CloseCursor";
        public static final String RESPOND_CLEAR_CACHE_ALL = "ClearCacheAll";
        public static final String RESPOND_CLEAR_CACHE_UDN = "ClearCacheUDN";
        public static final String RESPOND_CLEAR_CACHE_EXPIRED = "ClearCacheExpired";
        public static final String RESPOND_CLEAR_CACHE_OTHERS = "ClearCacheOthers";
        public static final String RESPOND_DUMP_CACHED_DATABASE = "DumpCachedDatabase";
        public static final String RESPOND_GET_STATUS = "GetBgThreadStatus";
        public static final String RESPOND_SET_STATUS = "SetBgThreadStatus";
        
        /**
         * Values used with the get and set background thread status responses.
         */
        public static final int STATUS_PAUSED = 0;
        public static final int STATUS_RUNNING = 1;
        public static final int STATUS_UNKNOWN = -1;

        protected Cursor()
        {
        }
    }
}
