/*
 * Holds the per-track values a list view works with (names and sort keys, album, disc and track
 * numbers, audio properties, selection flags) as plain fields behind getters and setters, and
 * supplies comparators for ordering lists of these tracks. The constructors fill fields with
 * differing defaults, while Initialize sets the full default set, such as -1 for unset ids and 0
 * for numbers. Each nested comparator reads only getters. Most extend BaseComparator, whose
 * mSortOrder flag, when false, reverses the order they produce. The private static helpers
 * comparatorTrackNo and comparatorTrackNoOfAlbum form a tie-break chain that several album and
 * year comparators fall back on.
 */
package jp.co.draratro.lfx.anap.entity;

import java.util.Comparator;

public class ListAreaAudio {
	/**
	 * No constructor and not Initialize ever assigns this, so it stays false until setExisting is
	 * called, and the copy constructor does not carry it over.
	 */
	private boolean existing = false;
	private int id;
	private String name;
	private String nameSort;
	private int albumId;
	private String albumName;
	private String albumSort;
	private int importType;
	private boolean enable;
	private int trackNo;
	private int discNo;
	private int format;
	private int position;
	private boolean isAddTrackNo;
	/**
	 * The copy constructor resets checkType to 0 and check to false instead of copying them.
	 */
	private int checkType;
	private boolean check;
	private int playable;
	private boolean isUseInitial;
	/**
	 * Not set by any constructor or by Initialize, so it is null until setInitial is called,
	 * including in copies.
	 */
	private String initial;
	private int genreId;
	private int artistId;
	private int releaseYear;
	private int albumReleaseYear;
	private int duration;
	private int ratingType;
	private int samplerate;
	private int bitrate;
	private int bitwidth;
	private int usecount;
	/**
	 * Initialize sets these three to -1, but the two constructors that skip Initialize leave them
	 * at 0.
	 */
	private int sensme1;
	private int sensme2;
	private int sensme3;
	private int posOfPlaylist;

	public ListAreaAudio() {
		Initialize();
	}

	/**
	 * Sets only the fields listed. genreId, artistId, sensme1 to sensme3 and posOfPlaylist keep
	 * the Java default 0 rather than the -1 that Initialize uses, and initial stays null.
	 */
	public ListAreaAudio(int id, String name, String filePath) {

		this.id = id;
		this.name = name;
		this.nameSort = "";
		this.albumId = -1;
		this.albumName = "";
		this.albumSort = "";
		this.importType = -1;
		this.enable = false;
		this.trackNo = 0;
		this.discNo = 0;
		this.format = 0;
		this.position = -1;
		this.isAddTrackNo = false;
		this.checkType = 0;
		this.check = false;
		playable = 1;
	}

	/**
	 * Same defaults as the constructor above, except that album id and name, track number and disc
	 * number come from the arguments.
	 */
	public ListAreaAudio(int id, String name, String artist, String genre, int albumid, String albumName,
			String dateAdded, int trackNo, int discNo, String filePath) {

		this.id = id;
		this.name = name;
		this.nameSort = "";
		this.albumName = albumName;
		this.albumSort = "";
		this.importType = -1;
		this.enable = false;
		this.albumId = albumid;
		this.trackNo = trackNo;
		this.discNo = discNo;
		this.format = 0;
		this.position = -1;
		this.isAddTrackNo = false;
		this.checkType = 0;
		this.check = false;
		playable = 1;
	}

	public ListAreaAudio(int _id, boolean _isUseInitial) {
		// Initialize must run first, because calling it after the assignments would overwrite id
		// and isUseInitial with -1 and false.
		this.Initialize();

		id = _id;
		isUseInitial = _isUseInitial;
	}

	/**
	 * Copies every field except check and checkType, which restart at false and 0, and existing
	 * and initial, which are left at false and null.
	 */
	public ListAreaAudio(ListAreaAudio lst) {

		this.id = lst.id;
		this.name = lst.name;
		this.nameSort = lst.nameSort;
		this.albumId = lst.albumId;
		this.albumName = lst.albumName;
		this.albumSort = lst.albumSort;
		this.importType = lst.importType;
		this.enable = lst.enable;
		this.trackNo = lst.trackNo;
		this.discNo = lst.discNo;
		this.format = lst.format;
		this.position = lst.position;
		this.isAddTrackNo = lst.isAddTrackNo;
		this.checkType = 0;
		this.genreId = lst.genreId;
		this.artistId = lst.artistId;
		this.releaseYear = lst.releaseYear;
		this.albumReleaseYear = lst.albumReleaseYear;
		this.duration = lst.duration;
		this.isUseInitial = lst.isUseInitial;
		this.ratingType = lst.ratingType;
		this.check = false;
		this.playable = lst.playable;
		this.samplerate = lst.samplerate;
		this.bitrate = lst.bitrate;
		this.bitwidth = lst.bitwidth;
		this.usecount = lst.usecount;
		this.sensme1 = lst.sensme1;
		this.sensme2 = lst.sensme2;
		this.sensme3 = lst.sensme3;
		this.posOfPlaylist = lst.posOfPlaylist;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean getCheck() {
		return this.check;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameSort() {
		return this.nameSort;
	}

	public void setNameSort(String nameSort) {
		this.nameSort = nameSort;
	}

	public int getAlbumId() {
		return this.albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return this.albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumSort() {
		return this.albumSort;
	}

	public void setAlbumSort(String albumSort) {
		this.albumSort = albumSort;
	}

	public int getImportType() {
		return this.importType;
	}

	public void setImportType(int importType) {
		this.importType = importType;
	}

	public boolean isEnable() {
		return this.enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getTrackNo() {
		return this.trackNo;
	}

	public void setTrackNo(int trackNo) {
		this.trackNo = trackNo;
	}

	public int getDiscNo() {
		return this.discNo;
	}

	public void setDiscNo(int discNo) {
		this.discNo = discNo;
	}

	public int getFormat() {
		return this.format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isAddTrackNo() {
		return this.isAddTrackNo;
	}

	public void setAddTrackNo(boolean isAddTrackNo) {
		this.isAddTrackNo = isAddTrackNo;
	}

	public int getCheckType() {
		return this.checkType;
	}

	public void setCheckType(int chk) {
		this.checkType = chk;
	}

	public int getArtistId() {
		return this.artistId;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public int getGenreId() {
		return this.genreId;
	}

	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}

	public int getReleaseYear() {
		return this.releaseYear;
	}

	public void setReleaseYear(int releaseYear) {
		this.releaseYear = releaseYear;
	}

	public int getAlbumReleaseYear() {
		return this.albumReleaseYear;
	}

	public void setAlbumReleaseYear(int albumReleaseYear) {
		this.albumReleaseYear = albumReleaseYear;
	}

	public int getDuration() {
		return this.duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getRatingType() {
		return this.ratingType;
	}

	public void setRatingType(int ratingType) {
		this.ratingType = ratingType;
	}

	public boolean isUseInitial() {
		return this.isUseInitial;
	}

	public void setUseInitial(boolean isUseInitial) {
		this.isUseInitial = isUseInitial;
	}

	public void setInitial(String Initial) {
		this.initial = Initial;
	}

	public String getInitial() {
		return this.initial;
	}

	public int getPlayable() {
		return playable;
	}

	public void setPlayable(int playable) {
		this.playable = playable;
	}

	public void setSampleRate(int value) {
		this.samplerate = value;
	}

	public int getSampleRate() {
		return this.samplerate;
	}

	public void setBitRate(int value) {
		this.bitrate = value;
	}

	public int getBitRate() {
		return this.bitrate;
	}

	public void setBitWidth(int value) {
		this.bitwidth = value;
	}

	public int getBitWidth() {
		return this.bitwidth;
	}

	public void setUseCount(int value) {
		this.usecount = value;
	}

	public int getUseCount() {
		return this.usecount;
	}

	public void setSensMe1(int value) {
		this.sensme1 = value;
	}

	public int getSensMe1() {
		return this.sensme1;
	}

	public void setSensMe2(int value) {
		this.sensme2 = value;
	}

	public int getSensMe2() {
		return this.sensme2;
	}

	public void setSensMe3(int value) {
		this.sensme3 = value;
	}

	public int getSensMe3() {
		return this.sensme3;
	}

	public void setPosOfPlaylist(int value) {
		this.posOfPlaylist = value;
	}

	public int getPosOfPlaylist() {
		return this.posOfPlaylist;
	}

	public void setExisting(boolean existing) {
		this.existing = existing;
	}

	public boolean getExisting() {
		return this.existing;
	}

	public void Initialize() {
		id = -1;
		name = "";
		nameSort = "";
		albumId = -1;
		albumName = "";
		albumSort = "";
		importType = -1;
		enable = false;
		trackNo = 0;
		discNo = 0;
		format = 0;
		position = -1;
		isAddTrackNo = false;
		checkType = 0;
		genreId = -1;
		artistId = -1;
		releaseYear = 0;
		albumReleaseYear = 0;
		duration = 0;
		isUseInitial = false;
		ratingType = 0;
		check = false;
		playable = 1;
		samplerate = 0;
		bitrate = 0;
		bitwidth = 0;
		usecount = 0;
		sensme1 = -1;
		sensme2 = -1;
		sensme3 = -1;
		posOfPlaylist = -1;
	}

	/**
	 * Holds the direction flag. True keeps a subclass's natural order and false reverses it.
	 */
	public static abstract class BaseComparator implements Comparator<ListAreaAudio> {
		protected boolean mSortOrder = true;

		public BaseComparator(boolean sortOrder) {
			mSortOrder = sortOrder;
		}
	}

	public static class ComparatorTrackName extends BaseComparator {
		public ComparatorTrackName(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Orders by nameSort using String.compareTo, which compares UTF-16 code units and is
		 * case-sensitive. A null key counts as empty and so sorts first. Equal keys fall back to
		 * id, so two distinct ids never compare equal. Example: keys "b" and "a" give a positive
		 * result, so "a" comes first; with sortOrder false the result is negated, which puts "b"
		 * first and also reverses the id tie-break.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal = 0;
			String str1, str2;
			int id1, id2;

			str1 = audio1.getNameSort();
			str2 = audio2.getNameSort();
			if (str1 == null) {
				str1 = "";
			}
			if (str2 == null) {
				str2 = "";
			}
			retVal = str1.compareTo(str2);
			if (retVal == 0) {
				id1 = audio1.getId();
				id2 = audio2.getId();
				retVal = id1 - id2;
			}
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	public static class ComparatorTrackNo extends BaseComparator {
		public ComparatorTrackNo(boolean sortOrder) {
			super(sortOrder);
		}

		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;

			retVal = comparatorTrackNo(audio1, audio2);
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	// Disc and track number 0 (unknown) sort after the numbered ones.
	private static int comparatorTrackNo(ListAreaAudio audio1, ListAreaAudio audio2) {
		int retVal;
		String str1, str2;
		int trackNo1, trackNo2;
		int discNo1, discNo2;
		int subDiscNo1, subDiscNo2;
		int subTrackNo1, subTrackNo2;

		discNo1 = audio1.getDiscNo();
		discNo2 = audio2.getDiscNo();
		subDiscNo1 = 1;
		subDiscNo2 = 1;
		// subDiscNo is 1 for a numbered disc and 2 for disc 0, and it is compared before the disc
		// numbers themselves. Example: disc 0 against disc 3 gives 2 - 1 = 1, so the disc-0 track
		// follows even though 0 < 3.
		if (discNo1 == 0) {
			subDiscNo1 = 2;
		}
		if (discNo2 == 0) {
			subDiscNo2 = 2;
		}
		retVal = subDiscNo1 - subDiscNo2;
		if (retVal == 0) {
			retVal = discNo1 - discNo2;
			// Within one disc the same scheme orders the tracks, and nameSort then breaks ties.
			// There is no id tie-break here, so tracks that match on all of these compare as
			// equal. The result is always ascending; callers apply their own mSortOrder.
			if (retVal == 0) {
				trackNo1 = audio1.getTrackNo();
				trackNo2 = audio2.getTrackNo();
				subTrackNo1 = 1;
				subTrackNo2 = 1;
				if (trackNo1 == 0) {
					subTrackNo1 = 2;
				}
				if (trackNo2 == 0) {
					subTrackNo2 = 2;
				}
				retVal = subTrackNo1 - subTrackNo2;
				if (retVal == 0) {
					retVal = trackNo1 - trackNo2;
					if (retVal == 0) {
						str1 = audio1.getNameSort();
						str2 = audio2.getNameSort();
						if (str1 == null) {
							str1 = "";
						}
						if (str2 == null) {
							str2 = "";
						}
						retVal = str1.compareTo(str2);
					}
				}
			}
		}
		return retVal;
	}

	public static class ComparatorTrackNoOfAlbum extends BaseComparator {
		public ComparatorTrackNoOfAlbum(boolean sortOrder) {
			super(sortOrder);
		}

		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;

			retVal = comparatorTrackNoOfAlbum(audio1, audio2);
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	/**
	 * Groups tracks by album. It compares albumSort ascending with null treated as empty, then
	 * albumId to keep apart two albums with the same sort key, then the disc and track order of
	 * comparatorTrackNo inside one album.
	 */
	private static int comparatorTrackNoOfAlbum(ListAreaAudio audio1, ListAreaAudio audio2) {
		int retVal;
		String str1, str2;
		int id1, id2;

		str1 = audio1.getAlbumSort();
		str2 = audio2.getAlbumSort();
		if (str1 == null) {
			str1 = "";
		}
		if (str2 == null) {
			str2 = "";
		}
		retVal = str1.compareTo(str2);
		if (retVal == 0) {
			id1 = audio1.getAlbumId();
			id2 = audio2.getAlbumId();
			retVal = id1 - id2;
			if (retVal == 0) {
				retVal = comparatorTrackNo(audio1, audio2);
			}
		}
		return retVal;
	}

	public static class ComparatorTrackNoOfAlbumDesc extends BaseComparator {
		public ComparatorTrackNoOfAlbumDesc(boolean sortOrder) {
			super(sortOrder);
		}

		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;

			retVal = comparatorTrackNoOfAlbumDesc(audio1, audio2);
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	/**
	 * Only the album key is reversed here (str2 against str1). albumId and the disc and track
	 * order stay ascending, so tracks within an album still run from first to last. Example:
	 * albums "a" and "b" put "b" first, and within "b" track 1 precedes track 2.
	 */
	private static int comparatorTrackNoOfAlbumDesc(ListAreaAudio audio1, ListAreaAudio audio2) {
		int retVal;
		String str1, str2;
		int id1, id2;

		str1 = audio1.getAlbumSort();
		str2 = audio2.getAlbumSort();
		if (str1 == null) {
			str1 = "";
		}
		if (str2 == null) {
			str2 = "";
		}
		retVal = str2.compareTo(str1);
		if (retVal == 0) {
			id1 = audio1.getAlbumId();
			id2 = audio2.getAlbumId();
			retVal = id1 - id2;
			if (retVal == 0) {
				retVal = comparatorTrackNo(audio1, audio2);
			}
		}
		return retVal;
	}

	public static class ComparatorTrackUseCount extends BaseComparator {
		public ComparatorTrackUseCount(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Orders by use count ascending, and equal counts by nameSort descending; with sortOrder
		 * false both directions flip. Example: counts 5 and 2 give 3, so the count-2 track comes
		 * first. On a tie, names "a" and "b" give "b".compareTo("a") > 0, which puts "b" first.
		 * The tie branch picks its direction directly instead of negating, which is why the
		 * negation sits only in the else branch.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;
			int isUse1, isUse2;

			isUse1 = audio1.getUseCount();
			isUse2 = audio2.getUseCount();
			retVal = isUse1 - isUse2;
			if (retVal == 0) {
				String str1, str2;
				str1 = audio1.getNameSort();
				str2 = audio2.getNameSort();
				if (str1 == null) {
					str1 = "";
				}
				if (str2 == null) {
					str2 = "";
				}
				if (mSortOrder == true) {
					retVal = str2.compareTo(str1);
				} else {
					retVal = str1.compareTo(str2);
				}
			} else {
				if (mSortOrder == false) {
					retVal *= -1;
				}
			}
			return retVal;
		}
	}

	public static class ComparatorTrackNoOfNewlyAlbum extends BaseComparator {
		public ComparatorTrackNoOfNewlyAlbum(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Orders by albumId descending (id2 - id1), so higher album ids come first. Equal ids fall
		 * through to comparatorTrackNoOfAlbum, which then orders by albumSort and by disc and
		 * track number.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;
			int id1, id2;

			id1 = audio1.getAlbumId();
			id2 = audio2.getAlbumId();
			retVal = id2 - id1;
			if (retVal == 0) {
				retVal = comparatorTrackNoOfAlbum(audio1, audio2);
			}
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	/**
	 * Orders by id descending and takes no direction flag; ComparatorEarlyTrack is its reverse.
	 */
	public static class ComparatorNewlyTrack implements Comparator<ListAreaAudio> {
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int id1, id2;

			id1 = audio1.getId();
			id2 = audio2.getId();
			return id2 - id1;
		}
	}

	public static class ComparatorTrackNoOfEarlyAlbum extends BaseComparator {
		public ComparatorTrackNoOfEarlyAlbum(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Mirrors ComparatorTrackNoOfNewlyAlbum with albumId ascending and the same tie-break
		 * chain.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;
			int id1, id2;

			id1 = audio1.getAlbumId();
			id2 = audio2.getAlbumId();
			retVal = id1 - id2;
			if (retVal == 0) {
				retVal = comparatorTrackNoOfAlbum(audio1, audio2);
			}
			if (this.mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	public static class ComparatorEarlyTrack implements Comparator<ListAreaAudio> {
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int id1, id2;

			id1 = audio1.getId();
			id2 = audio2.getId();
			return id1 - id2;
		}
	}

	public static class ComparatorTrackNoOfAlbumYear extends BaseComparator {
		public ComparatorTrackNoOfAlbumYear(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Orders by albumReleaseYear ascending, so 0, the Initialize default, comes before real
		 * years, and ties go to the album chain. Example: 1999 against 2005 gives -6, which puts
		 * 1999 first.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;
			int year1, year2;

			year1 = audio1.getAlbumReleaseYear();
			year2 = audio2.getAlbumReleaseYear();
			retVal = year1 - year2;
			if (retVal == 0) {
				retVal = comparatorTrackNoOfAlbum(audio1, audio2);
			}
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	public static class ComparatorTrackNoOfAlbumYearDesc extends BaseComparator {
		public ComparatorTrackNoOfAlbumYearDesc(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Orders by year descending, then albumSort descending, then comparatorTrackNoOfAlbum. By
		 * that point albumSort is equal, so the helper decides by albumId and then disc and track
		 * number, both ascending.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;
			int year1, year2;
			String str1, str2;

			year1 = audio1.getAlbumReleaseYear();
			year2 = audio2.getAlbumReleaseYear();
			retVal = year2 - year1;
			if (retVal == 0) {
				str1 = audio1.getAlbumSort();
				str2 = audio2.getAlbumSort();
				if (str1 == null) {
					str1 = "";
				}
				if (str2 == null) {
					str2 = "";
				}
				retVal = str2.compareTo(str1);
				if (retVal == 0) {
					retVal = comparatorTrackNoOfAlbum(audio1, audio2);
				}
			}
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	public static class ComparatorTrackYear extends BaseComparator {
		public ComparatorTrackYear(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Uses the track's own releaseYear, not the album's, and then nameSort ascending, with no
		 * id tie-break.
		 */
		@Override
		public int compare(ListAreaAudio audio1, ListAreaAudio audio2) {
			int retVal;
			int year1, year2;
			String str1, str2;

			year1 = audio1.getReleaseYear();
			year2 = audio2.getReleaseYear();
			retVal = year1 - year2;
			if (retVal == 0) {
				str1 = audio1.getNameSort();
				str2 = audio2.getNameSort();
				if (str1 == null) {
					str1 = "";
				}
				if (str2 == null) {
					str2 = "";
				}
				retVal = str1.compareTo(str2);
			}
			if (mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}
}
