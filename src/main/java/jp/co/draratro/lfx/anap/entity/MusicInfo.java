/*
 * Holds one candidate album of a metadata reply: album text fields, a cover art URL and two
 * decoded drawables, an error code, and an ordered list of tracks. Tracks are inner TrackInfo
 * objects, which are created through a MusicInfo instance and appended with addTrackInfo. Nothing
 * is validated: setters store what they receive, so setting null later replaces the "" start
 * value.
 */
package jp.co.draratro.lfx.anap.entity;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

/**
 * Holds one candidate of the rich metadata reply: album fields, cover art and its tracks.
 * String fields start as "", so an unfilled item can still be compared and shown.
 */
public class MusicInfo {
    /**
     * The default 0 is also a valid first index, so this field alone cannot tell an unset item
     * from the first candidate.
     */
    private int mCandidateIndex = 0;
    private String mCoverArtUrl = "";
    /**
     * Both drawables stay null until they are set, unlike the string fields, so readers must check
     * them for null.
     */
    private BitmapDrawable mCoverArtDrawable = null;
    private BitmapDrawable mCoverArtThumbDrawable = null;
    private String mAlbumTitle = "";
    private String mAlbumGenre = "";
    private String mAlbumReleaseYear = "";
    private String mAlbumArtist = "";
    private String mAlbumTrackCount = "";
    private String mAnnotation = "";
    /**
     * Defaults to 0; any other value is stored as given.
     */
    private int mAcquireErrorCode = 0;
    /**
     * The list itself has no setter; it changes only through addTrackInfo or through the list that
     * getTrackInfo returns.
     */
    private ArrayList<TrackInfo> mTrackInfo = new ArrayList<TrackInfo>();

    public void setCandidateIndex(int candidateIndex) {
        mCandidateIndex = candidateIndex;
    }

    public int getCandidateIndex() {
        return mCandidateIndex;
    }

    public void setCoverArtUrl(String coverArtUrl) {
        mCoverArtUrl = coverArtUrl;
    }

    public String getCoverArtUrl() {
        return mCoverArtUrl;
    }

    public void setCoverArtDrawable(BitmapDrawable coverArtDrawable) {
        mCoverArtDrawable = coverArtDrawable;
    }

    public BitmapDrawable getCoverArtDrawable() {
        return mCoverArtDrawable;
    }

    public void setCoverArtThumbDrawable(BitmapDrawable coverArtThumbDrawable) {
        mCoverArtThumbDrawable = coverArtThumbDrawable;
    }

    public BitmapDrawable getCoverArtThumbDrawable() {
        return mCoverArtThumbDrawable;
    }

    public void setAlbumTitle(String albumTitle) {
        mAlbumTitle = albumTitle;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public void setAlbumGenre(String albumGenre) {
        mAlbumGenre = albumGenre;
    }

    public void setAlbumReleaseYear(String albumReleaseYear) {
        mAlbumReleaseYear = albumReleaseYear;
    }

    public String getAlbumReleaseYear() {
        return mAlbumReleaseYear;
    }

    public void setAlbumArtist(String albumArtist) {
        mAlbumArtist = albumArtist;
    }

    public String getAlbumArtist() {
        return mAlbumArtist;
    }

    public void setAlbumTrackCount(String albumTrackCount) {
        mAlbumTrackCount = albumTrackCount;
    }

    public void setAnnotation(String annotation) {
        mAnnotation = annotation;
    }

    public String getAnnotation() {
        return mAnnotation;
    }

    public void setAcquireErrorCode(int acquireErrorCode) {
        mAcquireErrorCode = acquireErrorCode;
    }

    public int getAcquireErrorCode() {
        return mAcquireErrorCode;
    }

    /**
     * Returns the held list itself, not a copy, so any change the caller makes changes this
     * candidate's tracks.
     */
    public ArrayList<TrackInfo> getTrackInfo() {
        return mTrackInfo;
    }

    /**
     * Appends in call order and keeps duplicates; list order is the order in which tracks were
     * added, not their number field.
     */
    public void addTrackInfo(TrackInfo trackInfo) {
        mTrackInfo.add(trackInfo);
    }

    /**
     * One track of the candidate.
     */
    public class TrackInfo {
        /**
         * Starts at 0 like every int field here, so an unset id reads as 0.
         */
        private int mAudioId = 0;
        /**
         * The track number as set; it is independent of the track's position in the candidate's
         * list.
         */
        private int mNumber = 0;
        private String mTitle = "";
        private String mArtist = "";
        private String mGenre = "";
        private String mReleaseYear = "";
        private String mFileName = "";
        /**
         * Starts as ""; setUpdateType stores any string, with no check against a fixed set of
         * values.
         */
        private String mUpdateType = "";

        public void setAudioId(int audioId) {
            mAudioId = audioId;
        }

        public int getAudioId() {
            return mAudioId;
        }

        public void setNumber(int number) {
            mNumber = number;
        }

        public int getNumber() {
            return mNumber;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setArtist(String artist) {
            mArtist = artist;
        }

        public String getArtist() {
            return mArtist;
        }

        public void setGenre(String genre) {
            mGenre = genre;
        }

        public String getGenre() {
            return mGenre;
        }

        public void setReleaseYear(String releaseYear) {
            mReleaseYear = releaseYear;
        }

        public String getReleaseYear() {
            return mReleaseYear;
        }

        public void setFileName(String fileName) {
            mFileName = fileName;
        }

        public String getFileName() {
            return mFileName;
        }

        public void setUpdateType(String updateType) {
            mUpdateType = updateType;
        }

        public String getUpdateType() {
            return mUpdateType;
        }
    }
}
