package com.draratro.huey.dlna;

/**
 * Columns of media database
 */
public enum HueyMediaColumns {
	/** Column of VIDEO_COUNT */			VIDEO_COUNT("_count", 1001),
	/** Column of VIDEO_ID */				VIDEO_ID("_id", 1002),
	/** Column of VIDEO_DATA */			VIDEO_DATA("_data", 1101),
	/** Column of VIDEO_DATE_ADDED */		VIDEO_DATE_ADDED("date_added", 1102),
	/** Column of VIDEO_DATE_MODIFIED */	VIDEO_DATE_MODIFIED("date_modified", 1103),
	/** Column of VIDEO_DISPLAY_NAME */	VIDEO_DISPLAY_NAME("_display_name", 1104),
	/** Column of VIDEO_MIME_TYPE */		VIDEO_MIME_TYPE("mime_type", 1105),
	/** Column of VIDEO_SIZE */			VIDEO_SIZE("_size", 1106),
	/** Column of VIDEO_TITLE */			VIDEO_TITLE("title", 1107),
	/** Column of VIDEO_ALBUM */			VIDEO_ALBUM("album", 1201),
	/** Column of VIDEO_ARTIST */			VIDEO_ARTIST("artist", 1202),
	/** Column of VIDEO_BOOKMARK */		VIDEO_BOOKMARK("bookmark", 1203),
	/** Column of VIDEO_BUCKET_DISPLAY_NAME */	VIDEO_BUCKET_DISPLAY_NAME("bucket_display_name", 1204),
	/** Column of VIDEO_BUCKET_ID */			VIDEO_BUCKET_ID("bucket_id", 1205),
	/** Column of VIDEO_CATEGORY */		VIDEO_CATEGORY("category", 1206),
	/** Column of VIDEO_DATE_TAKEN */		VIDEO_DATE_TAKEN("datetaken", 1207),
	/** Column of VIDEO_DESCRIPTION */		VIDEO_DESCRIPTION("description", 1208),
	/** Column of VIDEO_DURATION */		VIDEO_DURATION("duration", 1209),
	/** Column of VIDEO_IS_PRIVATE */		VIDEO_IS_PRIVATE("isprivate", 1210),
	/** Column of VIDEO_LANGUAGE */		VIDEO_LANGUAGE("language", 1211),
	/** Column of VIDEO_LATITUDE */		VIDEO_LATITUDE("latitude", 1212),
	/** Column of VIDEO_LONGITUDE */		VIDEO_LONGITUDE("longitude", 1213),
	/** Column of VIDEO_MINI_THUMB_MAGIC */	VIDEO_MINI_THUMB_MAGIC("mini_thumb_magic", 1214),
	/** Column of VIDEO_RESOLUTION */		VIDEO_RESOLUTION("resolution", 1215),
	/** Column of VIDEO_TAGS */			VIDEO_TAGS("tags", 1216),
	/** Column of AUDIO_COUNT */			AUDIO_COUNT("_count", 2001),
	/** Column of AUDIO_ID */				AUDIO_ID("_id", 2002),
	/** Column of AUDIO_DATA */			AUDIO_DATA("_data", 2101),
	/** Column of AUDIO_DATE_ADDED */		AUDIO_DATE_ADDED("date_added", 2102),
	/** Column of AUDIO_DATE_MODIFIED */	AUDIO_DATE_MODIFIED("date_modified", 2103),
	/** Column of AUDIO_DISPLAY_NAME */	AUDIO_DISPLAY_NAME("_display_name", 2104),
	/** Column of AUDIO_MIME_TYPE */		AUDIO_MIME_TYPE("mime_type", 2105),
	/** Column of AUDIO_SIZE */			AUDIO_SIZE("_size", 2106),
	/** Column of AUDIO_TITLE */			AUDIO_TITLE("title", 2107),
	/** Column of AUDIO_ALBUM */			AUDIO_ALBUM("album", 2201),
	/** Column of AUDIO_ALBUM_ID */		AUDIO_ALBUM_ID("album_id", 2203),
	/** Column of AUDIO_ALBUM_KEY */		AUDIO_ALBUM_KEY("album_key", 2204),
	/** Column of AUDIO_ARTIST */			AUDIO_ARTIST("artist", 2205),
	/** Column of AUDIO_ARTIST_ID */		AUDIO_ARTIST_ID("artist_id", 2206),
	/** Column of AUDIO_ARTIST_KEY */		AUDIO_ARTIST_KEY("artist_key", 2207),
	/** Column of AUDIO_COMPOSER */		AUDIO_COMPOSER("composer", 2208),
	/** Column of AUDIO_DURATION */		AUDIO_DURATION("duration", 2209),
	/** Column of AUDIO_IS_ALARM */		AUDIO_IS_ALARM("is_alarm", 2210),
	/** Column of AUDIO_IS_MUSIC */		AUDIO_IS_MUSIC("is_music", 2211),
	/** Column of AUDIO_IS_NOTIFICATION */	AUDIO_IS_NOTIFICATION("is_notification", 2212),
	/** Column of AUDIO_IS_RINGTONE */		AUDIO_IS_RINGTONE("is_ringtone", 2213),
	/** Column of AUDIO_TITLE_KEY */		AUDIO_TITLE_KEY("title_key", 2214),
	/** Column of AUDIO_TRACK */			AUDIO_TRACK("track", 2215),
	/** Column of AUDIO_YEAR */			AUDIO_YEAR("year", 2216),
	/** Column of AUDIO_ARTIST_ARTIST */	AUDIO_ARTIST_ARTIST("artist", 2301),
	/** Column of AUDIO_ARTIST_ARTIST_KEY */			AUDIO_ARTIST_ARTIST_KEY("artist_key", 2302),
	/** Column of AUDIO_ARTIST_NUMBER_OF_ALBUMS */		AUDIO_ARTIST_NUMBER_OF_ALBUMS("number_of_albums", 2303),
	/** Column of AUDIO_ARTIST_NUMBER_OF_TRACKS */		AUDIO_ARTIST_NUMBER_OF_TRACKS("number_of_tracks", 2304),
	/** Column of AUDIO_ALBUM_ALBUM */		AUDIO_ALBUM_ALBUM("album", 2401),
	/** Column of AUDIO_ALBUM_ALBUM_ART */	AUDIO_ALBUM_ALBUM_ART("album_art", 2402),
	/** Column of AUDIO_ALBUM_ALBUM_ID */	AUDIO_ALBUM_ALBUM_ID("album_id", 2403),
	/** Column of AUDIO_ALBUM_ALBUM_KEY */	AUDIO_ALBUM_ALBUM_KEY("album_key", 2404),
	/** Column of AUDIO_ALBUM_ARTIST */	AUDIO_ALBUM_ARTIST("artist", 2405),
	/** Column of AUDIO_ALBUM_FIRST_YEAR */	AUDIO_ALBUM_FIRST_YEAR("minyear", 2406),
	/** Column of AUDIO_ALBUM_LAST_YEAR */		AUDIO_ALBUM_LAST_YEAR("maxyear", 2407),
	/** Column of AUDIO_ALBUM_NUMBER_OF_SONGS */			AUDIO_ALBUM_NUMBER_OF_SONGS("numsongs", 2408),
	/** Column of AUDIO_ALBUM_NUMBER_OF_SONGS_FOR_ARTIST */	AUDIO_ALBUM_NUMBER_OF_SONGS_FOR_ARTIST ("numsongs_by_artist", 2409),
	/** Column of AUDIO_GENRE_NAME */		AUDIO_GENRE_NAME("name", 2501),
	/** Column of AUDIO_GENRES_MEMBERS_AUDIO_ID */			AUDIO_GENRES_MEMBERS_AUDIO_ID("audio_id", 2601),
	/** Column of AUDIO_GENRES_MEMBERS_CONTENT_DIRECTORY */	AUDIO_GENRES_MEMBERS_CONTENT_DIRECTORY("members", 2602),
	/** Column of AUDIO_GENRES_MEMBERS_DEFAULT_SORT_ORDER */	AUDIO_GENRES_MEMBERS_DEFAULT_SORT_ORDER ("title_key", 2603),
	/** Column of AUDIO_GENRES_MEMBERS_GENRE_ID */			AUDIO_GENRES_MEMBERS_GENRE_ID("genre_id", 2604),
	/** Column of IMAGE_COUNT */			IMAGE_COUNT("_count", 3001),
	/** Column of IMAGE_ID */				IMAGE_ID("_id", 3002),
	/** Column of IMAGE_DATA */			IMAGE_DATA("_data", 3101),
	/** Column of IMAGE_DATE_ADDED */		IMAGE_DATE_ADDED("date_added", 3102),
	/** Column of IMAGE_DATE_MODIFIED */	IMAGE_DATE_MODIFIED("date_modified", 3103),
	/** Column of IMAGE_DISPLAY_NAME */	IMAGE_DISPLAY_NAME("_display_name", 3104),
	/** Column of IMAGE_MIME_TYPE */		IMAGE_MIME_TYPE("mime_type", 3105),
	/** Column of IMAGE_SIZE */			IMAGE_SIZE("_size", 3106),
	/** Column of IMAGE_TITLE */			IMAGE_TITLE("title", 3107),
	/** Column of IMAGE_BUCKET_DISPLAY_NAME */IMAGE_BUCKET_DISPLAY_NAME("bucket_display_name", 3201),
	/** Column of IMAGE_BUCKET_ID */			IMAGE_BUCKET_ID("bucket_id", 3202),
	/** Column of IMAGE_DATE_TAKEN */		IMAGE_DATE_TAKEN("datetaken", 3203),
	/** Column of IMAGE_DESCRIPTION */		IMAGE_DESCRIPTION("description", 3204),
	/** Column of IMAGE_IS_PRIVATE */		IMAGE_IS_PRIVATE("isprivate", 3205),
	/** Column of IMAGE_LATITUDE */		IMAGE_LATITUDE("latitude", 3206),
	/** Column of IMAGE_LONGITUDE */		IMAGE_LONGITUDE("longitude", 3207),
	/** Column of IMAGE_MINI_THUMB_MAGIC */	IMAGE_MINI_THUMB_MAGIC("mini_thumb_magic", 3208),
	/** Column of IMAGE_ORIENTATION */		IMAGE_ORIENTATION("orientation", 3209),
	/** Column of IMAGE_PICASA_ID */		IMAGE_PICASA_ID("picasa_id", 3210);

	/**
	 * Column names are not unique across constants; look up by num or by the constant itself.
	 */
	private final String columnName;
	/**
	 * Codes are grouped: 1xxx video, 2xxx audio, 3xxx image; the second digit splits each group
	 * into subgroups. Codes are unique, though not contiguous: 2202 is skipped.
	 */
	private final int num;

	/**
	 * HueyMediaColumns enum constructor.
	 */
	private HueyMediaColumns(String columnName, int num) {
		this.columnName = columnName;
		this.num = num;
	}

	/**
	 * Gets column name.
	 */
	public String getColumnName() {
		return this.columnName;
	}

	/**
	 * Gets number.
	 */
	public int getNum() {
		return this.num;
	}

}
