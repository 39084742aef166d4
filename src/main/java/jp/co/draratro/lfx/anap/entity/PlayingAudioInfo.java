/*
 * Holds the state and metadata of the item being played: track and album details, timing, stream
 * and error text, a picked colour, play-queue identity and which transport controls are enabled.
 * The constructor calls clear(), so every field starts from the defaults set there, and copy()
 * overwrites this object from another one field by field. Display helpers turn timing, bitrate and
 * frequency into text. A separate lock guards a small flag that setNotUpdatePlayQueue() arms,
 * checkNotUpdatePlayQueue() reads and may clear, and resetNotUpdatePlayQueue() drops, so a caller
 * can skip play-queue updates matching a list id and version.
 */
package jp.co.draratro.lfx.anap.entity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PlayingAudioInfo {

	private String  stationId;
	private String  serviceName;
	private String  trackName;
	private String  artist;
	private String  genre;
	private String  composer;
	private String  lyricist;
	private String  albumName;
	private String  fileName;
	private String  userName;
	private String  physicalPath;
	private String  coverArtPath;
	private Drawable coverArt;
	private String  audioCodec;
	private String  format;
	private String playbackType;
	private String language;
	private String location;
	private String bandwidth;
	private String desc;
	private String streamInfo;
	private String errorType;
	private String errorCode;
	private String codec;
	private String programTitle;
	private String performer;
	private String startDateTime;
	private String contentId;
	private String playlistId;
	private String playlistName;

	/**
	 * Most ints below are set to -1 by clear(). The exceptions are allCount, the two times,
	 * bitrate and frequency at 0, state at 102, rating at -2, and the colour fields.
	 */
	private int trackId;
	private int albumId;
	private int allCount;
	private long playingTime;
	private long durationTime;
	private int bitrate;
	private int frequency;
	private int state;
	private int repeat;
	private int shuffle;
	private int rating;
	private int playingListId;
	private int playingListVersion;
	/**
	 * The colour is stored as four separate components and combined only in getColorPicked().
	 * clear() sets alpha to 0 and each of red, green and blue to 60, so the default colour is
	 * fully transparent grey.
	 */
	private int colorPick_A;
	private int colorPick_R;
	private int colorPick_G;
	private int colorPick_B;
	/**
	 * Holds a snapshot taken by setBeforeColorPicked(). Neither clear() nor copy() touches it, so
	 * it keeps the last snapshot across resets and copies.
	 */
	private int beforColorPick;
	private int listIndex;
	/**
	 * clear() assigns a fresh empty list, so the getter returns null only if a caller passed null
	 * to the setter. copy() shares the same list object rather than duplicating it.
	 */
	private ArrayList<AdInfo> adInfoArray;

	/**
	 * Set only by this initializer and the setter. clear() does not reset it and copy() does not
	 * transfer it, so it survives both.
	 */
	private int inputType = 0;
	/**
	 * The eight availability flags are all set to true by clear().
	 */
	private boolean playAvailable;
	private boolean pauseAvailable;
	private boolean seekAvailable;
	private boolean prevAvailable;
	private boolean nextAvailable;
	private boolean repeatAllAvailable;
	private boolean repeatTrackAvailable;
	private boolean shuffleAvailable;
	/**
	 * Play-queue suppression state. It is read and written only inside notUpdateLock blocks in the
	 * shown methods, and the -1 values mean no list id or version has been recorded yet. clear()
	 * and copy() leave it alone.
	 */
	Boolean isNotUpdate = false;
	int notUpdatePlayingListId = -1;
	int notUpdateVersion = -1;
	/**
	 * Only the three play-queue suppression methods synchronize on this object; every other
	 * accessor takes no lock.
	 */
	private final Object notUpdateLock = new Object();
	private int sensMeIndex;

	public PlayingAudioInfo() {
		clear();
	}
	public int getTrackId() {
		return trackId;
	}
	public int getAlbumId() {
		return albumId;
	}
	public String getServiceName() {
		return serviceName;
	}
	public int getState() {
			return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setTrackId(int trackId) {
		this.trackId = trackId;
	}
	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getTrackName() {
		return trackName;
	}
	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public String getComposer() {
		return composer;
	}
	public void setComposer(String composer) {
		this.composer = composer;
	}
	public String getLyricist() {
		return lyricist;
	}
	public void setLyricist(String lyricist) {
		this.lyricist = lyricist;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getAllCount() {
		return allCount;
	}
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}
	public String getPhysicalPath() {
		return physicalPath;
	}
	public void setPhysicalPath(String feature) {
		this.physicalPath = feature;
	}
	public long getPlayingTime() {
		return playingTime;
	}
	/**
	 * Formatting is delegated to Common.getTimeForDisp, the same helper getDurationTimeForDisp
	 * uses, so both times render alike.
	 */
	public String getPlayingTimeForDisp() {
		return Common.getTimeForDisp(playingTime);
	}
	public void setPlayingTime(long playingTime) {
		this.playingTime = playingTime;
	}
	public long getDurationTime() {
		return durationTime;
	}
	public String getDurationTimeForDisp() {
		return Common.getTimeForDisp(durationTime);
	}
	public void setDurationTime(long durationTime) {
		this.durationTime = durationTime;
	}
	public String getCoverArtPath() {
		return coverArtPath;
	}
	public void setCoverArtPath(String coverArt) {
		this.coverArtPath = coverArt;
	}

	public Drawable getCoverArt() {
		return coverArt;
	}
	public void setCoverArt(Drawable coverArt) {
		this.coverArt = coverArt;
	}

	public String getAudioCodec() {
		return audioCodec;
	}
	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public int getFrequency() {
		return frequency;
	}
	/**
	 * Uses float division: 44100 gives " 44.1kHz" and 48000 gives " 48.0kHz". Zero or a negative
	 * value returns a single space.
	 */
	public String getFrequencyForDisp() {
		String returnValue = " ";
		if (frequency > 0) {
			returnValue = " " + (float)frequency/1000 + "kHz";
		}
		return returnValue;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * Uses integer division, which truncates: 320000 gives " 320kbps" and 128500 gives " 128kbps".
	 * Any nonzero value from -999 to 999 gives " 0kbps", and negatives are formatted too because
	 * only zero is tested.
	 */
	public String getBitrateForDisp() {
		String returnValue = " ";
		if (bitrate != 0) {
			returnValue = " " + bitrate/1000 + "kbps";
		}
		return returnValue;
	}
	public int getShuffle() {
		return shuffle;
	}
	public void setShuffle(int shuffle) {
		this.shuffle = shuffle;
	}
	public int getRepeat() {
		return repeat;
	}
	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}
	public int getRating() {
		return rating;
	}
	public void setRating(int rating) {
		this.rating = rating;
	}

	public boolean isPlayAvailable() {
		return playAvailable;
	}

	public void setPlayAvailable(boolean playAvailable) {
		this.playAvailable = playAvailable;
	}
	public boolean isPauseAvailable() {
		return pauseAvailable;
	}
	public void setPauseAvailable(boolean pauseAvailable) {
		this.pauseAvailable = pauseAvailable;
	}
	public boolean isSeekAvailable() {
		return seekAvailable;
	}
	public void setSeekAvailable(boolean seekAvailable) {
		this.seekAvailable = seekAvailable;
	}
	public boolean isNextAvailable() {
		return nextAvailable;
	}
	public void setNextAvailable(boolean nextAvailable) {
		this.nextAvailable = nextAvailable;
	}
	public boolean isPrevAvailable() {
		return prevAvailable;
	}
	public void setPrevAvailable(boolean prevAvailable) {
		this.prevAvailable = prevAvailable;
	}
	public boolean isShuffleAvailable() {
		return shuffleAvailable;
	}
	public void setShuffleAvailable(boolean shuffleAvailable) {
		this.shuffleAvailable = shuffleAvailable;
	}
	public boolean isRepeatAllAvailable() {
		return repeatAllAvailable;
	}
	public void setRepeatAllAvailable(boolean repeatAllAvailable) {
		this.repeatAllAvailable = repeatAllAvailable;
	}
	public boolean isRepeatTrackAvailable() {
		return repeatTrackAvailable;
	}
	public void setRepeatTrackAvailable(boolean repeatTrackAvailable) {
		this.repeatTrackAvailable = repeatTrackAvailable;
	}


	public int getPlayingListId() {
		return playingListId;
	}

	public int getInputType() {
		return inputType;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	/**
	 * Returns true when the update for this list id and version should go ahead. When nothing is
	 * armed, the answer is always true. Trace after setNotUpdatePlayQueue(5, 10): check(5, 9)
	 * returns false and stays armed. check(5, 10) returns false and disarms. check(6, 10) or
	 * check(5, 7) returns true and disarms.
	 */
	public boolean checkNotUpdatePlayQueue(int targetPlayingListId, int targetVersion) {
		synchronized (notUpdateLock) {
			boolean result = true;
			if (!isNotUpdate) {
				result = true;
			} else {
				// A different list id means the recorded pair no longer applies, so suppression is
				// dropped.
				if (notUpdatePlayingListId != targetPlayingListId) {
					result = true;
					isNotUpdate = false;
				} else if (targetVersion == notUpdateVersion) {
					result = false;
					isNotUpdate = false;
				} else if (targetVersion + 1 == notUpdateVersion) {
					result = false;
				} else {
					result = true;
					isNotUpdate = false;
				}
			}
			return result;
		}
	}

	/**
	 * Arms suppression for one list id and version, replacing any pair recorded earlier.
	 */
	public void setNotUpdatePlayQueue(int targetPlayingListId, int targetVersion) {
		synchronized (notUpdateLock) {
			isNotUpdate = true;
			notUpdatePlayingListId = targetPlayingListId;
			notUpdateVersion = targetVersion;

		}
	}

	/**
	 * Only disarms. The old list id and version stay stored, but checkNotUpdatePlayQueue reads
	 * them only while armed.
	 */
	public void resetNotUpdatePlayQueue() {
		synchronized (notUpdateLock) {
			isNotUpdate = false;
		}
	}

	public void setPlayingListId(int playingListId) {
		this.playingListId = playingListId;
	}

	public int getPlayingListVersion() {
		return playingListVersion;
	}

	public void setPlayingListVersion(int playingListVersion) {
		this.playingListVersion = playingListVersion;
	}

	public void setColorPickedA(int alpha) {
		this.colorPick_A = alpha;
	}

	public int getColorPickedA() {
		return colorPick_A;
	}

	public void setColorPickedR(int red) {
		this.colorPick_R = red;
	}

	public int getColorPickedR() {
		return colorPick_R;
	}

	public void setColorPickedG(int green) {
		this.colorPick_G = green;
	}

	public int getColorPickedG() {
		return colorPick_G;
	}

	public void setColorPickedB(int blue) {
		this.colorPick_B = blue;
	}

	public int getColorPickedB() {
		return colorPick_B;
	}

	public void setListIndex(int value) {
		listIndex = value;
	}

	public int getListIndex() {
		return listIndex;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getStationId() {
		return stationId;
	}
	/**
	 * Packs the components as alpha<<24 | red<<16 | green<<8 | blue. With the clear() defaults
	 * this gives 0x003C3C3C, since 60 is 0x3C.
	 */
	public int getColorPicked() {
		return Color.argb(colorPick_A, colorPick_R, colorPick_G, colorPick_B);
	}

	/**
	 * Snapshots the current packed colour into beforColorPick. Later component changes do not
	 * alter the snapshot until this is called again.
	 */
	public void setBeforeColorPicked() {
		beforColorPick = Color.argb(colorPick_A, colorPick_R, colorPick_G, colorPick_B);
	}
	public int getBeforeColorPicked() {
		return beforColorPick;
	}

	public void setPlaybackType(String type) {
		this.playbackType = type;
	}

	public String getPlaybackType() {
		return playbackType;
	}


	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStreamInfo() {
		return streamInfo;
	}

	public void setStreamInfo(String streamInfo) {
		this.streamInfo = streamInfo;
	}

	public String getErrorType() {
		return errorType;
	}

	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}

	public String getProgramTitle() {
		return programTitle;
	}

	public void setProgramTitle(String programTitle) {
		this.programTitle = programTitle;
	}

	public String getPerformer() {
		return performer;
	}

	public void setPerformer(String performer) {
		this.performer = performer;
	}
	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public ArrayList<AdInfo> getAdInfoArray() {
		return adInfoArray;
	}

	public void setAdInfoArray(ArrayList<AdInfo> adInfoArray) {
		this.adInfoArray = adInfoArray;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}


	public String getPlaylistId() {
		return playlistId;
	}

	public void setPlaylistId(String playlistId) {
		this.playlistId = playlistId;
	}

	public String getPlaylistName() {
		return playlistName;
	}

	public void setPlaylistName(String playlistName) {
		this.playlistName = playlistName;
	}

	public int getSensMeIndex() {
		return sensMeIndex;
	}

	public void setSensMeIndex(int sensMeIndex) {
		this.sensMeIndex = sensMeIndex;
	}

	/**
	 * Resets fields to their defaults. Strings become "", except contentId, and coverArt becomes
	 * null. adInfoArray gets a new list, so a list handed out earlier is left untouched.
	 * inputType, beforColorPick and the play-queue suppression state are not reset.
	 */
	public void clear() {
		state = 102;
		stationId = "";
		serviceName = "";
		trackId = -1;
		albumId = -1;
		trackName = "";
		artist = "";
		genre = "";
		composer = "";
		lyricist = "";
		albumName = "";
		allCount = 0;
		userName = "";
		physicalPath = "";
		playingTime = 0;
		durationTime = 0;
		coverArtPath = "";
		coverArt = null;
		audioCodec = "";
		format = "";
		bitrate = 0;
		frequency = 0;
		repeat = -1;
		shuffle = -1;
		rating = -2;
		playingListId = -1;
		playingListVersion = -1;
		colorPick_A = 0;
		colorPick_R = 60;
		colorPick_G = 60;
		colorPick_B = 60;
		listIndex = -1;
		playbackType = "";
		language = "";
		location = "";
		bandwidth = "";
		desc = "";
		streamInfo = "";
		errorType = "";
		errorCode = "";
		codec = "";
		programTitle = "";
		performer = "";
		startDateTime = "";
		adInfoArray = new ArrayList<AdInfo>();
		// contentId alone among the strings is reset to null rather than "".
		contentId = null;
		playlistId = "";
		playlistName = "";
		sensMeIndex = -1;

		playAvailable = true;
		pauseAvailable = true;
		seekAvailable = true;
		prevAvailable = true;
		nextAvailable = true;
		repeatAllAvailable = true;
		repeatTrackAvailable = true;
		shuffleAvailable = true;
	}

	/**
	 * Overwrites every field that clear() resets with the value from targetInfo. Object references
	 * are shared: adInfoArray and coverArt point at the same objects, so adding to the list
	 * afterwards shows in both instances. inputType, beforColorPick and the suppression state are
	 * not copied. No lock is taken, and a null targetInfo throws NullPointerException on the first
	 * assignment.
	 */
	public void copy(PlayingAudioInfo targetInfo) {
			state = targetInfo.state;
			stationId = targetInfo.stationId;
			serviceName = targetInfo.serviceName;
			trackId = targetInfo.trackId;
			albumId = targetInfo.albumId;
			trackName = targetInfo.trackName;
			artist = targetInfo.artist;
			genre = targetInfo.genre;
			composer = targetInfo.composer;
			lyricist = targetInfo.lyricist;
			albumName = targetInfo.albumName;
			allCount = targetInfo.allCount;
			userName = targetInfo.userName;
			physicalPath = targetInfo.physicalPath;
			playingTime = targetInfo.playingTime;
			durationTime = targetInfo.durationTime;
			coverArtPath = targetInfo.coverArtPath;
			coverArt = targetInfo.coverArt;
			audioCodec = targetInfo.audioCodec;
			format = targetInfo.format;
			bitrate = targetInfo.bitrate;
			frequency = targetInfo.frequency;
			repeat = targetInfo.repeat;
			shuffle = targetInfo.shuffle;
			rating = targetInfo.rating;
			playingListId = targetInfo.playingListId;
			playingListVersion = targetInfo.playingListVersion;
			colorPick_A = targetInfo.colorPick_A;
			colorPick_R = targetInfo.colorPick_R;
			colorPick_G = targetInfo.colorPick_G;
			colorPick_B = targetInfo.colorPick_B;
			listIndex = targetInfo.listIndex;
			playbackType = targetInfo.playbackType;
			language = targetInfo.language;
			location = targetInfo.location;
			bandwidth = targetInfo.bandwidth;
			desc = targetInfo.desc;
			streamInfo = targetInfo.streamInfo;
			errorType = targetInfo.errorType;
			errorCode = targetInfo.errorCode;
			codec = targetInfo.codec;
			programTitle = targetInfo.programTitle;
			performer = targetInfo.performer;
			startDateTime = targetInfo.startDateTime;
			adInfoArray = targetInfo.adInfoArray;
			contentId = targetInfo.contentId;
			playlistId = targetInfo.playlistId;
			playlistName = targetInfo.playlistName;
			sensMeIndex = targetInfo.sensMeIndex;

			playAvailable = targetInfo.playAvailable;
			pauseAvailable = targetInfo.pauseAvailable;
			seekAvailable = targetInfo.seekAvailable;
			prevAvailable = targetInfo.prevAvailable;
			nextAvailable = targetInfo.nextAvailable;
			repeatAllAvailable = targetInfo.repeatAllAvailable;
			repeatTrackAvailable = targetInfo.repeatTrackAvailable;
			shuffleAvailable = targetInfo.shuffleAvailable;
	}

}
