package com.draratro.ANAP.functions.playback.edit;

import android.graphics.Bitmap;

/**
 * Holds one track's metadata twice, as the current edited values and the values before editing, so
 * callers can compare the two per field. String fields are never null: every String setter maps
 * null to "", and fields start as "".
 */
public class EditMusicInfoItem {

    // Index of each editable field
    public static final int TITLE_INDEX = 0;
    /**
     * Index constants are the keys for setValueOfIndex, getValueOfIndex and
     * getInitialValueOfIndex; the values 0 to 11 must stay distinct or two fields would share a
     * switch case.
     */
    public static final int TITLEYOMI_INDEX = 1;
    public static final int ARTIST_INDEX = 2;
    public static final int ARTISTYOMI_INDEX = 3;
    public static final int TRACKNO_INDEX = 4;
    public static final int YEAR_INDEX = 5;
    public static final int GENRE_INDEX = 6;
    public static final int DISCNO_INDEX = 7;
    public static final int ALBUM_INDEX = 8;
    public static final int ALBUMYOMI_INDEX = 9;
    public static final int ALBUMARTIST_INDEX = 10;
    /**
     * ALBUMYEAR_INDEX has no case in the three index switches, so album year is read or written
     * only through its own getter and setter; by index it reads as "" and writes are ignored.
     */
    public static final int ALBUMYEAR_INDEX = 11;

    // Audio id
    private int mAudioId;

    // Album id
    private int mAlbumId;

    // ---------------------------
    // Current (edited) information
    // ---------------------------
    // Album
    private String mAlbum = "";

    // Album-Reading
    private String mAlbumYomi = "";

    // Album artist
    private String mAlbumArtist = "";

    // Album Year
    private String mAlbumYear = "";

    // Title
    private String mTitle = "";

    // Title-Reading
    private String mTitleYomi = "";

    // Artist
    private String mArtist = "";

    // Artist-Reading
    private String mArtistYomi = "";

    // TrackNo
    private String mTrackNo = "";

    // Year
    private String mYear = "";

    // Genre
    private String mGenre = "";

    // DiscNo
    private String mDiscNo = "";

    // File path
    private String mFilePath = "";
    
    /**
     * Codec has no initial copy and no index, so it never takes part in the per-field comparison.
     */
    private String mCodec = "";

    // The checkbox
    private boolean mChecked = true;
    
    // Opened item
    private boolean mOpen = false;
 
    // ---------------------------
    // Information before editing
    // ---------------------------
    // Album
    private String mInitialAlbum = "";

    // Album-Reading
    private String mInitialAlbumYomi = "";

    // Album artist
    private String mInitialAlbumArtist = "";

    // Album Year
    private String mInitialAlbumYear = "";

    // Title
    private String mInitialTitle = "";

    // Title-Reading
    private String mInitialTitleYomi = "";

    // Artist
    private String mInitialArtist = "";

    // Artist-Reading
    private String mInitialArtistYomi = "";

    // TrackNo
    private String mInitialTrackNo = "";

    // Year
    private String mInitialYear = "";

    // Genre
    private String mInitialGenre = "";

    // DiscNo
    private String mInitialDiscNo = "";

    /**
     * Public "0" defaults for track and disc number, unused within this class; initial values here
     * still start as "".
     */
    public static final String INIT_TRACKNO = "0";
    public static final String INIT_DISCNO = "0";

    // Storage name
    private String mStorageName = "";

    // File name
    private String mFileName = "";

    // Folder id path
    private String mFolderIdPath = "";

    // Album art
    private Bitmap mAlbumArt;
    /**
     * Kept apart from mAlbumArt: the pager adapter reads true with a null bitmap as "art exists
     * but is not loaded yet" and starts a download.
     */
    private boolean mAlbumArtExist = false;

    // Set audio id
    public void setAudioId(int audioId) {
        mAudioId = audioId;
    }

    // Get audio id
    public int getAudioId() {
        return mAudioId;
    }

    // Set album id
    public void setAlbumId(int albumId) {
        mAlbumId = albumId;
    }

    // Get album id
    public int getAlbumId() {
        return mAlbumId;
    }

    // Set album
    public void setAlbum(String album) {
        // Null becomes "" so callers can call equals() on any getter result without a null check;
        // every String setter below follows the same rule.
        mAlbum = ( album == null) ? "" : album;
    }

    // Get album
    public String getAlbum() {
        return mAlbum;
    }

    // Set album Yomi
    public void setAlbumYomi(String albumYomi) {
        mAlbumYomi = ( albumYomi == null) ? "" : albumYomi;
    }

    // Get album Yomi
    public String getAlbumYomi() {
        return mAlbumYomi;
    }

    // Set album artist
    public void setAlbumArtist(String albumArtist) {
        mAlbumArtist = ( albumArtist == null) ? "" : albumArtist;
    }

    // Get album artist
    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    // Set album Year
    public void setAlbumYear(String albumYear) {
        mAlbumYear = (albumYear == null) ? "" : albumYear;
    }

    // Get album Year
    public String getAlbumYear() {
        return mAlbumYear;
    }

    // Set title
    public void setTitle(String title) {
        mTitle = ( title == null) ? "" : title;
    }

    // Get title
    public String getTitle() {
        return mTitle;
    }

    // Set title Yomi
    public void setTitleYomi(String titleYomi) {
        mTitleYomi = (titleYomi == null) ? "" : titleYomi;
    }

    // Get title Yomi
    public String getTitleYomi() {
        return mTitleYomi;
    }

    // Set artist
    public void setArtist(String artist) {
        mArtist = ( artist == null) ? "" : artist;
    }

    // Get artist
    public String getArtist() {
        return mArtist;
    }

    // Set artist Yomi
    public void setArtistYomi(String artistYomi) {
        mArtistYomi = ( artistYomi == null) ? "" : artistYomi;
    }

    // Get artist Yomi
    public String getArtistYomi() {
        return mArtistYomi;
    }

    // Set track no
    public void setTrackNo(String trackNo) {
        mTrackNo = ( trackNo == null) ? "" : trackNo;
    }

    // Get track no
    public String getTrackNo() {
        return mTrackNo;
    }

    // Set year
    public void setYear(String year) {
        mYear = ( year == null) ? "" : year;
    }

    // Get year
    public String getYear() {
        return mYear;
    }

    // Set genre
    public void setGenre(String genre) {
        mGenre = ( genre == null) ? "" : genre;
    }

    // Get genre
    public String getGenre() {
        return mGenre;
    }

    // Set disc no
    public void setDiscNo(String discNo) {
        mDiscNo = ( discNo == null) ? "" : discNo;
    }

    // Get disc no
    public String getDiscNo() {
        return mDiscNo;
    }

    // Set file path
    public void setFilePath(String filePath) {
        mFilePath = ( filePath == null) ? "" : filePath;
    }

    // Get file path
    public String getFilePath() {
        return mFilePath;
    }
    
    public void setCodec(String codec) {
        mCodec = (codec == null) ? "" : codec;
    }
    
    public String getCodec() {
        return mCodec;
    }

    // Set checked
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    // Is checked
    public boolean isChecked() {
        return mChecked;
    }
    
    // Set open
    public void setOpen(boolean open) {
        mOpen = open;
    }

    // Is open
    public boolean isOpen() {
        return mOpen;
    }

    // Set initial album
    public void setInitialAlbum(String album) {
        mInitialAlbum = ( album == null) ? "" : album;
    }

    // Get initial album
    public String getInitialAlbum() {
        return mInitialAlbum;
    }

    // Set initial album Yomi
    public void setInitialAlbumYomi(String albumYomi) {
        mInitialAlbumYomi = ( albumYomi == null) ? "" : albumYomi;
    }

    // Get initial album Yomi
    public String getInitialAlbumYomi() {
        return mInitialAlbumYomi;
    }

    // Set initial album artist
    public void setInitialAlbumArtist(String albumArtist) {
        mInitialAlbumArtist = ( albumArtist == null) ? "" : albumArtist;
    }

    // Get initial album artist
    public String getInitialAlbumArtist() {
        return mInitialAlbumArtist;
    }

    // Set initial album year
    public void setInitialAlbumYear(String albumYear) {
        mInitialAlbumYear = (albumYear == null) ? "" : albumYear;
    }

    // Get initial album year
    public String getInitialAlbumYear() {
        return mInitialAlbumYear;
    }

    // Set initial title
    public void setInitialTitle(String title) {
        mInitialTitle = ( title == null) ? "" : title;
    }

    // Get initial title
    public String getInitialTitle() {
        return mInitialTitle;
    }

    // Set initial title Yomi
    public void setInitialTitleYomi(String titleYomi) {
        mInitialTitleYomi = (titleYomi == null) ? "" : titleYomi;
    }

    // Get initial title Yomi
    public String getInitialTitleYomi() {
        return mInitialTitleYomi;
    }

    // Set initial artist
    public void setInitialArtist(String artist) {
        mInitialArtist = ( artist == null) ? "" : artist;
    }

    // Get initial artist
    public String getInitialArtist() {
        return mInitialArtist;
    }

    // Set initial artist Yomi
    public void setInitialArtistYomi(String artistYomi) {
        mInitialArtistYomi = ( artistYomi == null) ? "" : artistYomi;
    }

    // Get initial artist Yomi
    public String getInitialArtistYomi() {
        return mInitialArtistYomi;
    }

    // Set initial track no
    public void setInitialTrackNo(String trackNo) {
        mInitialTrackNo = ( trackNo == null) ? "" : trackNo;
    }

    // Get initial track no
    public String getInitialTrackNo() {
        return mInitialTrackNo;
    }

    // Set initial year
    public void setInitialYear(String year) {
        mInitialYear = ( year == null) ? "" : year;
    }

    // Get initial year
    public String getInitialYear() {
        return mInitialYear;
    }

    // Set initial genre
    public void setInitialGenre(String genre) {
        mInitialGenre = ( genre == null) ? "" : genre;
    }

    // Get initial genre
    public String getInitialGenre() {
        return mInitialGenre;
    }

    // Set initial disc no
    public void setInitialDiscNo(String discNo) {
        mInitialDiscNo = ( discNo == null) ? "" : discNo;
    }

    // Get initial disc no
    public String getInitialDiscNo() {
        return mInitialDiscNo;
    }

    // Set storage name
    public void setStorageName(String storageName) {
        mStorageName = ( storageName == null) ? "" : storageName;
    }

    // Get storage name
    public String getStorageName() {
        return mStorageName;
    }

    // Set file name
    public void setFileName(String fileName) {
        mFileName = (fileName == null) ? "" : fileName;
    }

    // Get file name
    public String getFileName() {
        return mFileName;
    }

    // Set folder id path
    public void setFolderIdPath(String folderIdPath) {
        mFolderIdPath = (folderIdPath == null) ? "" : folderIdPath;
    }

    // Get folder id path
    public String getFolderIdPath() {
        return mFolderIdPath;
    }

    // Set album art
    public void setAlbumArt(Bitmap bm) {
        // Unlike the String setters, null is stored as is; a null bitmap means the art is not
        // loaded.
        mAlbumArt = bm;
    }

    // Get album art
    public Bitmap getAlbumArt() {
        return mAlbumArt;
    }

    // Set is album art exist
    public void setAlbumArtExist(boolean albumArtExist) {
        mAlbumArtExist = albumArtExist;
    }

    // Is album art exist
    public boolean isAlbumArtExist() {
        return mAlbumArtExist;
    }

    /**
     * Set value of specific index
     * @param index Index
     * @param value Value
     */
    public void setValueOfIndex(int index, String value) {
        // Unknown indexes, including ALBUMYEAR_INDEX, fall to default and change nothing; a null
        // value is stored as "" through the setter.
        switch(index) {
        case TITLE_INDEX:
            setTitle(value);
            break;
        case TITLEYOMI_INDEX:
            setTitleYomi(value);
            break;
        case ARTIST_INDEX:
            setArtist(value);
            break;
        case ARTISTYOMI_INDEX:
            setArtistYomi(value);
            break;
        case TRACKNO_INDEX:
            setTrackNo(value);
            break;
        case YEAR_INDEX:
            setYear(value);
            break;
        case GENRE_INDEX:
            setGenre(value);
            break;
        case DISCNO_INDEX:
            setDiscNo(value);
            break;
        case ALBUM_INDEX:
            setAlbum(value);
            break;
        case ALBUMYOMI_INDEX:
            setAlbumYomi(value);
            break;
        case ALBUMARTIST_INDEX:
            setAlbumArtist(value);
            break;
        default:
            break;
        }
    }

    /**
     * Get value of specific index
     * @param index Index
     */
    public String getValueOfIndex(int index) {
        // Starts as "" so an unknown index returns "" rather than null.
        String value = "";
        switch(index) {
        case TITLE_INDEX:
            value = getTitle();
            break;
        case TITLEYOMI_INDEX:
            value = getTitleYomi();
            break;
        case ARTIST_INDEX:
            value = getArtist();
            break;
        case ARTISTYOMI_INDEX:
            value = getArtistYomi();
            break;
        case TRACKNO_INDEX:
            value = getTrackNo();
            break;
        case YEAR_INDEX:
            value = getYear();
            break;
        case GENRE_INDEX:
            value = getGenre();
            break;
        case DISCNO_INDEX:
            value = getDiscNo();
            break;
        case ALBUM_INDEX:
            value = getAlbum();
            break;
        case ALBUMYOMI_INDEX:
            value = getAlbumYomi();
            break;
        case ALBUMARTIST_INDEX:
            value = getAlbumArtist();
            break;
        default:
            break;
        }
        return value;
    }

    /**
     * Get initial value of specific index
     * @param index Index
     */
    public String getInitialValueOfIndex(int index) {
        // Same index mapping as getValueOfIndex but reads the values before editing, so for a
        // given index the two results can be compared directly.
        String value = "";
        switch(index) {
        case TITLE_INDEX:
            value = getInitialTitle();
            break;
        case TITLEYOMI_INDEX:
            value = getInitialTitleYomi();
            break;
        case ARTIST_INDEX:
            value = getInitialArtist();
            break;
        case ARTISTYOMI_INDEX:
            value = getInitialArtistYomi();
            break;
        case TRACKNO_INDEX:
            value = getInitialTrackNo();
            break;
        case YEAR_INDEX:
            value = getInitialYear();
            break;
        case GENRE_INDEX:
            value = getInitialGenre();
            break;
        case DISCNO_INDEX:
            value = getInitialDiscNo();
            break;
        case ALBUM_INDEX:
            value = getInitialAlbum();
            break;
        case ALBUMYOMI_INDEX:
            value = getInitialAlbumYomi();
            break;
        case ALBUMARTIST_INDEX:
            value = getInitialAlbumArtist();
            break;
        default:
            break;
        }
        return value;
    }

}
