package com.draratro.ANAP.functions.playback.combine;

import android.content.Context;

import com.draratro.HAP.HDDAudioRemote.R;

/**
 * Item of album combine list
 * 
 */
public class AlbumCombineItem {
	/** Album type */
	public static final int ALBUM_TYPE = 0;
	/** Track type */
	public static final int TRACK_TYPE = 1;
	/** Album type for album-divide */
	public static final int NEW_ALBUM_TYPE = 2;

	/**
	 * Initial track no.
	 */
	private static final String INIT_TRACKNO = "0";

	/** Album ID */
	private int mAlbumId = 0;
	/** Initial Album ID for album separate */
	private int mInitialAlbumId = 0;
	/** Album */
	private String mAlbum = "";
	/** AlbumArtist */
	private String mAlbumArtist = "";
	/** Artist */
	private String mArtist = "";
	/** Track no */
	private String mTrackNo = "";
	/** Duration */
	private int mDuration = 0;
	/** Codec */
	private String mCodec = "";
	/** Track number of album */
	private int mCount = 0;
	/** Folder ID for album-combine */
	private int mFolderId = 0;
	/** Audio ID */
	private int mTrackId = 0;
	/** Track Name */
	private String mTrackName = "";
	/** Display message type - Intial album message / New album message */
	private int mDispType = 0;

	/**
	 * Constructor
	 */
	public AlbumCombineItem() {
	}

	/**
	 * Set Album ID
	 * 
	 * @param AlbumId
	 *            Album Id
	 */
	public void setAlbumId(int AlbumId) {
		mAlbumId = AlbumId;
	}

	/**
	 * Get Album ID
	 * 
	 * @return Album Id
	 */
	public int getAlbumId() {
		return mAlbumId;
	}

	/**
	 * Get initial Album ID for album separate
	 * 
	 * @return initial album Id
	 */
	public int getInitialAlbumId() {
		return mInitialAlbumId;
	}

	/**
	 * Set initial album id for album separate
	 * 
	 * @param initialId
	 *            initial album id
	 */
	public void setInitialAlbumId(int initialId) {
		// Kept apart from mAlbumId so an item moved during album separate still records where it
		// started.
		mInitialAlbumId = initialId;
	}

	/**
	 * Set Album
	 * 
	 * @param context
	 *            Context
	 * @param Album
	 *            Album
	 * @param defaltAlbum
	 *            default album label
	 */
	public void setAlbum(Context context, String Album, String defaltAlbum) {
		// A null or empty album falls back to the caller's default label; the context argument is
		// not used for this.
		if (Album == null || Album.isEmpty()) {
			mAlbum = defaltAlbum;
		} else {
			mAlbum = Album;
		}
	}

	/**
	 * Get Album
	 * 
	 * @return Album
	 */
	public String getAlbum() {
		return mAlbum;
	}

	/**
	 * Set AlbumArtist
	 * 
	 * @param AlbumArtist
	 *            Album Artist
	 */
	public void setAlbumArtist(String AlbumArtist) {
		// Null is stored as "" so callers can compare or display without a null check.
		mAlbumArtist = (AlbumArtist == null) ? "" : AlbumArtist;
	}

	/**
	 * Get AlbumArtist
	 * 
	 * @return AlbumArtist
	 */
	public String getAlbumArtist() {
		return mAlbumArtist;
	}

	/**
	 * Set Artist
	 * 
	 * @param Artist
	 *            Artist
	 * @param context
	 *            Context
	 */
	public void setArtist(Context context, String Artist) {
		if (Artist == null || Artist.isEmpty()) {
			// An empty or null artist takes the localized placeholder string, so the context must
			// be non-null only on this path.
			mArtist = context.getString(R.string.MBAPID_ARTISTS_LIST3);
		} else {
			mArtist = Artist;
		}
	}

	/**
	 * Get Artist
	 * 
	 * @return Artist
	 */
	public String getArtist() {
		return mArtist;
	}

	/**
	 * Set TrackNo
	 * 
	 * @param TrackNo
	 *            Track no
	 */
	public void setTrackNo(String TrackNo) {
		// Null becomes "" so getTrackNo never returns null.
		mTrackNo = (TrackNo == null) ? "" : TrackNo;
		// A track number of exactly "0" is stored as empty, the same as null, so an unset number
		// shows blank; the check reads the argument, so null never matches here.
		mTrackNo = (INIT_TRACKNO.equals(TrackNo)) ? "" : mTrackNo;
	}

	/**
	 * Get TrackNo
	 * 
	 * @return Track no
	 */
	public String getTrackNo() {
		return mTrackNo;
	}

	/**
	 * Set Duration
	 * 
	 * @param Duration
	 *            Duration
	 */
	public void setDuration(int Duration) {
		mDuration = Duration;
	}

	/**
	 * Get Duration
	 * 
	 * @return Duration
	 */
	public int getDuration() {
		return mDuration;
	}

	/**
	 * Set Codec
	 * 
	 * @param Codec
	 *            Codec
	 */
	public void setCodec(String Codec) {
		// Null codec is kept as "" for the same reason.
		mCodec = (Codec == null) ? "" : Codec;
	}

	/**
	 * Get Codec
	 * 
	 * @return Codec
	 */
	public String getCodec() {
		return mCodec;
	}

	/**
	 * Track number
	 * 
	 * @param count
	 *            Track number
	 */
	public void setCount(int count) {
		mCount = count;
	}

	/**
	 * Get album track number
	 * 
	 * @return count track number
	 */
	public int getCount() {
		return mCount;
	}

	/**
	 * Set folder ID
	 * 
	 * @param folderId
	 *            Folder ID
	 */
	public void setFolderId(int folderId) {
		mFolderId = folderId;
	}

	/**
	 * Get Folder ID(Album-combine)
	 * 
	 * @return Folder ID
	 */
	public int getFolderId() {
		return mFolderId;
	}

	/**
	 * Set audio ID(Album-combine)
	 * 
	 * @param track
	 *            Audio ID
	 */
	public void setTrackId(int track) {
		mTrackId = track;
	}

	/**
	 * Get audio ID(Album-combine)
	 * 
	 * @return Audio ID
	 */
	public int getTrackId() {
		return mTrackId;
	}

	/**
	 * Set audio name(Album-combine)
	 * 
	 * @param title
	 *            Audio name
	 */
	public void setTrackName(String title) {
		// Unlike the other string setters, null is stored as given, so getTrackName may return
		// null.
		mTrackName = title;
	}

	/**
	 * Get audio name(Album-combine)
	 * 
	 * @return Audio name
	 */
	public String getTrackName() {
		return mTrackName;
	}

	/**
	 * Set display type
	 * 
	 * @param type
	 *            Display type
	 */
	public void setDispType(int type) {
		// Expected to hold one of the message kinds used when dividing albums; no range is checked
		// here.
		mDispType = type;
	}

	/**
	 * Get display type
	 * 
	 * @return Display type
	 */
	public int getDispType() {
		return mDispType;
	}
}
