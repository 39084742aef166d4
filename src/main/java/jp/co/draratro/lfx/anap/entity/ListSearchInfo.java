/*
 * Holds one row of a search result, which may describe an artist, album, track or folder,
 * depending on what the caller fills. All fields start at 0, an empty string or false, and each
 * setter stores its value unchanged. The yomi fields hold sort or reading text next to each
 * display name. Which fields matter for a given row is decided by callers, for example through
 * mType and mIsIndex, since the class itself reads none of them.
 */
package jp.co.draratro.lfx.anap.entity;

public class ListSearchInfo {

    private int mArtistId = 0;
    private String mArtistName = "";
    /**
     * Sort text for the artist, kept apart from mArtistName; setArtistYomi writes it from a
     * parameter named artistSort.
     */
    private String mArtistYomi = "";
    private int mAlbumId = 0;
    private String mAlbumName = "";
    private String mAlbumYomi = "";
    private int mTrackId = 0;
    private String mTrackName = "";
    private String mTrackYomi = "";
    private int mTrackNo = 0;
    private int mPlayable = 0;
    private int mRatingType = 0;
    private int mDuration = 0;
    private int mFormat = 0;
    private int mSampleRate = 0;
    private int mBitWidth = 0;
    private int mBitRate = 0;
    /**
     * Plain count with no fixed meaning here; what it counts depends on the kind of row the caller
     * builds.
     */
    private int mCount = 0;
    private int mType = 0;
    /**
     * Set through setIsIndex and read through isIndex; the class never derives it from the other
     * fields.
     */
    private boolean mIsIndex = false;

    /**
     * The folder fields are separate from the artist, album and track ids, and nothing clears one
     * group when the other is set, so a reused object can carry stale values from an earlier row.
     */
    private int mFolderId = 0;
    private String mFolderName = "";
    private int mStorageId = 0;
    /**
     * Stored as given and never checked against mFolderId or mStorageId.
     */
    private String mFolderIdPath = "";
    private String mFileName = "";

    private String mAlbumCodec = "";

    public void setArtistId(int artistId) {
        this.mArtistId = artistId;
    }

    public int getArtistId() {
        return mArtistId;
    }

    public void setArtistName(String artistName) {
        this.mArtistName = artistName;
    }

    public String getArtistName() {
        return mArtistName;
    }

    /**
     * The parameter name says sort while the field says yomi; both refer to the one mArtistYomi
     * value, and getArtistYomi returns it.
     */
    public void setArtistYomi(String artistSort) {
        this.mArtistYomi = artistSort;
    }

    public String getArtistYomi() {
        return mArtistYomi;
    }

    public void setAlbumId(int albumId) {
        this.mAlbumId = albumId;
    }

    public int getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumName(String albumName) {
        this.mAlbumName = albumName;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumYomi(String albumSort) {
        this.mAlbumYomi = albumSort;
    }

    /**
     * Returns the value stored by setAlbumYomi; there is no getAlbumYomi, so this is the only way
     * to read mAlbumYomi.
     */
    public String getAlbumSort() {
        return mAlbumYomi;
    }

    public void setTrackId(int trackId) {
        this.mTrackId = trackId;
    }

    public int getTrackId() {
        return mTrackId;
    }

    public void setTrackName(String trackName) {
        this.mTrackName = trackName;
    }

    public String getTrackName() {
        return mTrackName;
    }

    /**
     * Stores the track sort text in mTrackYomi, which getTrackYomi returns.
     */
    public void setTrackYomi(String trackSort) {
        this.mTrackYomi = trackSort;
    }

    public String getTrackYomi() {
        return mTrackYomi;
    }

    public void setTrackNo(int trackNo) {
        this.mTrackNo = trackNo;
    }

    public int getTrackNo() {
        return mTrackNo;
    }

    public void setPlayable(int playable) {
        this.mPlayable = playable;
    }

    public int getPlayable() {
        return mPlayable;
    }

    public void setRatingType(int ratingType) {
        this.mRatingType = ratingType;
    }

    public int getRatingType() {
        return mRatingType;
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setFormat(int format) {
        this.mFormat = format;
    }

    public int getFormat() {
        return mFormat;
    }

    public void setSampleRate(int sampleRate) {
        this.mSampleRate = sampleRate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public void setBitWidth(int bitWidth) {
        this.mBitWidth = bitWidth;
    }

    public int getBitWidth() {
        return mBitWidth;
    }

    public void setBitRate(int bitRate) {
        this.mBitRate = bitRate;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public void setCount(int count) {
        this.mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setIsIndex(boolean isIndex) {
        this.mIsIndex = isIndex;
    }

    public boolean isIndex() {
        return mIsIndex;
    }

    public void setFolderId (int folderId) {
        this.mFolderId = folderId;
    }

    public int getFolderId () {
        return mFolderId;
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setStorageId(int storageId) {
        this.mStorageId = storageId;
    }

    public int getStorageId() {
        return mStorageId;
    }

    public void setFolderIdPath(String folderIdPath) {
        this.mFolderIdPath = folderIdPath;
    }

    public String getFolderIdPath() {
        return mFolderIdPath;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * Codec text for the album, stored as a string even though mFormat is an int; the two are
     * never compared.
     */
    public void setAlbumCodec(String albumCodec) {
        mAlbumCodec = albumCodec;
    }

    public String getAlbumCodec() {
        return mAlbumCodec;
    }
}
