/*
 * Holds one radio station or stream entry, including its ids, titles, URLs, logo data, genres and
 * current-program details. It is Serializable so that it can be passed around whole. Most setters
 * just store their value. setIndex, setTotalCount and setCountText convert their input first, and
 * setGenres appends to the genre list. getLogo is the only method that does real work: it builds a
 * Bitmap from mLogoUrl, using the HTTP host from CommonPreference to pick how the image is
 * fetched.
 */
package jp.co.draratro.lfx.anap.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.draratro.ANAP.framework.util.BitmapUtil;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ListRadioInfo implements Serializable{

    /**
     * Fixed so that serialized copies still load after fields are added; changing it makes earlier
     * serialized objects unreadable.
     */
    private static final long serialVersionUID = -5492236960883148192L;

    private String mStationId = "";
    private String mTitle = "";
    private String mSortName = "";
    /**
     * Several numeric fields default to -1 rather than 0, so "never set" can be told apart from a
     * real zero, for example a total count of 0 or an index at position 0.
     */
    private int mTotalCount = -1;
    private String mFormat = "";
    private String mBandWidth = "";
    private int mId = -1;
    private int mServiceId = -1;
    private String mIconPath = "";
    private String mPlayPath = "";
    private byte[] mLogoBlob = null;
    private int mRatingType = 0;
    private String mCountText = "";
    private int mUseCount = -1;
    private int mIndex = -1;
    private String mDesc = "";
    private boolean mIsPlayable = false;
    private String mLocation = "";
    private String mLogoUrl = "";
    private boolean mIsBrowsable = false;
    private String mStationUrl = "";
    private String mType = "";
    private String mUri = "";
    private String mScope = "";
    private String mPath = "";
    private String mLanguage = "";
    private ArrayList<String> mGenres = new ArrayList<String>();
    private String mServiceName = "";
    private String mNetworkConfirmationStatus = "";

    /**
     * These program fields are public and also have getters and setters, so they can change
     * without going through the setters.
     */
    public String mProgramTitle = "";
    public String mPerformer = "";
    public String mStartDateTime = "";
    public double mDurationSec = 0;
    public String mAppInfoUrl = "";

    private boolean mIsCurrentStream = false;

    private String mPlaylistId = "";


    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setStationId(String stationId) {
        this.mStationId = stationId;
    }

    public String getStationId() {
        return mStationId;
    }

    public void setServiceId(int serviceId) {
        mServiceId = serviceId;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public void setIconPath(String iconPath) {
        this.mIconPath = iconPath;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public void setPlayPath(String playPath) {
        this.mPlayPath = playPath;
    }

    public String getPlayPath() {
        return mPlayPath;
    }

    /**
     * Stores the array in mLogoBlob, which getLogoBlob returns; the reference is kept, not copied,
     * so the caller and this object share one array.
     */
    public void setThumbnail(byte[] logoBlob) {
        this.mLogoBlob = logoBlob;
    }

    public byte[] getLogoBlob() {
        return mLogoBlob;
    }

    public void setRatingType(int ratingType) {
        mRatingType = ratingType;
    }

    public int getRatingType() {
        return mRatingType;
    }

    /**
     * Builds the text once from the localized string and the count, so a count of 12 gives that
     * string followed by "12"; the text does not follow later changes to the count. The context
     * must be able to reach its resources.
     */
    public void setCountText(Context context, int count) {
        this.mCountText = context.getResources().getString(R.string.MBAPID_VTUNER_LIST4) + count;
    }

    public String getCountText() {
        return mCountText;
    }


    public void setUseCount(int useCount) {
        this.mUseCount = useCount;
    }

    public int getUseCount() {
        return mUseCount;
    }

    /**
     * A non-numeric or null index makes Integer.parseInt throw NumberFormatException, which is
     * caught and stored as 0. For example "7" gives 7, while "abc" or null give 0. A failed parse
     * therefore differs from the -1 that means setIndex was never called.
     */
    public void setIndex(String index) {
        try {
            mIndex = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            mIndex = 0;
        }
    }

    public int getIndex() {
        return mIndex;
    }

    public void setDesc(String desc) {
        this.mDesc = desc;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setIsPlayable(boolean isPlayable) {
        this.mIsPlayable = isPlayable;
    }

    public boolean getIsPlayable() {
        return mIsPlayable;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLogoUrl(String logoUrl) {
        this.mLogoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public void setIsBrowsable(boolean isBrowsable) {
        mIsBrowsable = isBrowsable;
    }

    public boolean getIsBrowsable() {
        return mIsBrowsable;
    }

    public void setStationUrl(String stationUrl) {
        this.mStationUrl = stationUrl;
    }

    public String getStationUrl() {
        return mStationUrl;
    }

    public void setFormat(String format) {
        this.mFormat = format;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setSortName(String sortName) {
        this.mSortName = sortName;
    }

    public String getSortName() {
        return mSortName;
    }

    /**
     * Takes a boxed Integer so that a missing JSON value can be passed straight in; null maps to
     * the -1 sentinel, while 25 is stored as 25.
     */
    public void setTotalCount(Integer totalCount) {
        this.mTotalCount = (totalCount == null) ? -1 : totalCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void setScope(String scope) {
        mScope = scope;
    }

    public String getScope() {
        return mScope;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setBandWidth(String bandWidth) {
        mBandWidth = bandWidth;
    }

    public String getBandWidth() {
        return mBandWidth;
    }

    /**
     * Appends to the existing list without clearing it, so calling this twice repeats the genres.
     * A null array leaves the list unchanged. Each element is turned into a string with toString.
     * A JSONException ends the loop silently and keeps the entries already added.
     */
    public void setGenres(JSONArray ary) {
        try {
            if (ary != null) {
                int len = ary.length();
                for (int i = 0; i < len; i++) {
                    mGenres.add(ary.get(i).toString());
                }
            }
        } catch (JSONException e) {}
    }

    /**
     * Returns the live list, so callers that add or remove entries change this object's genres.
     */
    public ArrayList<String> getGenres() {
        return mGenres;
    }

    /**
     * Returns null unless both mLogoUrl and mType are non-null and non-empty; the type check gates
     * loading even though the type itself is not used.
     */
    public Bitmap getLogo(Context context) {
        Bitmap bm = null;
        if ((mLogoUrl != null && !mLogoUrl.isEmpty()) && (mType != null && !mType.isEmpty())) {
            String host = CommonPreference.getInstance().getHttpHost(context);
            // A URL that begins with the configured host is fetched with isHttp false; any other
            // URL, for example an external logo link, gets isHttp true.
            boolean isHttp = !mLogoUrl.startsWith(host);
            // The fixed argument 78 is passed through to BitmapUtil unchanged, so every logo
            // loaded here uses the same value.
            bm = BitmapUtil.getImageUrl(mLogoUrl, 78, isHttp);
        }
        return bm;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setNetworkConfirmationStatus(String networkConfirmationStatus) {
        mNetworkConfirmationStatus = networkConfirmationStatus;
    }

    public String getNetworkConfirmationStatus() {
        return mNetworkConfirmationStatus;
    }

    public void setProgramTitle(String programTitle) {
        mProgramTitle = programTitle;
    }

    public String getProgramTitle() {
        return mProgramTitle;
    }

    public void setPerformer(String performer) {
        mPerformer = performer;
    }

    public String getPerformer() {
        return mPerformer;
    }

    public void setStartDateTime(String startDateTime) {
        mStartDateTime = startDateTime;
    }

    public String getStartDateTime() {
        return mStartDateTime;
    }

    public void setDurationSec(double durationSec) {
        mDurationSec = durationSec;
    }

    public double getDurationSec() {
        return mDurationSec;
    }

    public void setAppInfoUrl(String appInfoUrl) {
        mAppInfoUrl = appInfoUrl;
    }

    public String getAppInfoUrl() {
        return mAppInfoUrl;
    }

    public void setIsCurrentStream(boolean isCurrentStream) {
        mIsCurrentStream = isCurrentStream;
    }

    public boolean getIsCurrentStream() {
        return mIsCurrentStream;
    }

    /**
     * Playlist id kept only as a string and never related to mId or mStationId inside this class.
     */
    public void setPlaylistId(String playlistId) {
        mPlaylistId = playlistId;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }
}
