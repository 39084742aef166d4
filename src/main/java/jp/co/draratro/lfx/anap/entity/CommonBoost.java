/*
 * Singleton that keeps the music browse data: a track list, genre, artist and album category
 * lists, and a favorite list. Each has a master copy replaced by the setters and a derived "ForUI"
 * copy. The UI copy is rebuilt from the master, sorted, and given header rows (items with
 * isUseInitial true) by the addInitialData* methods. selectCategory narrows the category UI lists
 * to categories that still have tracks and stores the surviving selected ids through CommonDao.
 * selectTrack rebuilds the track UI list from the master, drops tracks outside the selected
 * categories, and re-sorts it. The select methods rely on the setters having created the lists
 * first, and the count and position helpers skip header rows.
 */
package jp.co.draratro.lfx.anap.entity;

import android.content.Context;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.sensme.SensMeIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.draratro.lfx.anap.dao.CommonDao;

/**
 * All state lives in the one instance returned by getInstance, so every caller reads and changes
 * the same lists.
 */
public class CommonBoost {

    /**
     * Width of a play-count header range: a count of 123 falls in bucket 123 / 50 * 50 = 100.
     */
    private static final int USECOUNT_OFFSET  = 50;

    /**
     * LOG
     */
    private static boolean LOG_ENABLED = false;

    /**
     * singleton instance
     */
    private static CommonBoost mInstance = null;
    /**
     * Master track list, null until the first setAreaAudio; selectTrack and
     * selectUnregisteredTrack rebuild the track UI list from it.
     */
    private ArrayList<ListAreaAudio> lstAreaAudio = null;
    /**
     * Master genre list; getGenre hands out new ListCondition objects built from its entries, not
     * the stored objects.
     */
    private ArrayList<ListCondition> lstConGenre = null;
    private ArrayList<ListCondition> lstConArtist = null;
    private ArrayList<ListCondition> lstConAlbum = null;
    /**
     * Master favorite list; unlike the category masters, getFavorite hands out the same element
     * objects.
     */
    private ArrayList<ListAreaAudio> lstAreaFavorite = null;

    /**
     * The ForUI lists are created once by their setter and from then on only cleared and refilled,
     * so references returned by getListCondition and getListAreaAudio stay the same object.
     */
    private ArrayList<ListCondition> lstConGenreForUI = null;
    private ArrayList<ListCondition> lstConArtistForUI = null;
    private ArrayList<ListCondition> lstConAlbumForUI = null;
    private ArrayList<ListAreaAudio> lstAreaAudioForUI = null;
    private ArrayList<ListAreaAudio> lstAreaFavoriteForUI = null;

    /**
     * Only read and written through isExistBoostData and setExistBoostData.
     */
    private boolean mIsExist = false;  // whether boost data exists

    private CommonBoost() {
        DevLog.writeMemoryInfo();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CommonBoost getInstance() {
        if (mInstance == null) {
            mInstance = new CommonBoost();
        }
        return mInstance;
    }

    public boolean isExistBoostData() {
        return mIsExist;
    }

    public void setExistBoostData(boolean isExist) {
        mIsExist = isExist;
    }

    /**
     * Set internal list
     */
    public void setAreaAudio(final Context context, final ArrayList<ListAreaAudio> array) {
        // The first call copies the input into a new list; later calls refill the existing object.
        // A null array throws, because both the ArrayList copy constructor and addAll reject null.
        if (lstAreaAudio == null) {
            lstAreaAudio = new ArrayList<ListAreaAudio>(array);
        } else {
            lstAreaAudio.clear();
            lstAreaAudio.addAll(array);
        }

        // Set to UI list
        if (lstAreaAudioForUI == null) {
            lstAreaAudioForUI = new ArrayList<ListAreaAudio>();
        }
        // The UI list is filled from the master before trackSort, because trackSort sorts in place
        // and inserts header rows into whatever list it gets.
        this.getAreaAudio(lstAreaAudioForUI);

        // The track sort comes from Common's current sort type, not from preferences, while the
        // album sort is read from preferences.
        int sortType = Common.getInstance().getSortType();
        int albumSortType = CommonPreference.getInstance().getSortAlbum(context);
        this.trackSort(sortType, albumSortType, lstAreaAudioForUI);
    }

    /**
     * Get internal list
     */
    public void getAreaAudio(final ArrayList<ListAreaAudio> array) {
        // The caller's list is cleared first, and a null master leaves it empty. The elements are
        // the master's own objects, so flags set later by trackSort (setAddTrackNo) show through
        // both lists.
        array.clear();
        if (lstAreaAudio != null) {
            array.addAll(lstAreaAudio);
        }
    }

    /**
     * Get UI list
     */
    public void getAreaAudioForUI(final ArrayList<ListAreaAudio> array) {
        array.clear();
        if (lstAreaAudioForUI != null) {
            array.addAll(lstAreaAudioForUI);
        }
    }

    /**
     * Set UI list
     */
    private void setAreaAudioForUI(final ArrayList<ListAreaAudio> array) {
        // Assumes lstAreaAudioForUI was already created by setAreaAudio. A null array leaves the
        // UI list empty.
        lstAreaAudioForUI.clear();
        if (array != null) {
            lstAreaAudioForUI.addAll(array);
        }
    }

    /**
     * Removes the initial header rows from the genre list
     *
     * @param array list to filter
     */
    public void getNoInitialAreaGenreForUI(final ArrayList<ListCondition> array) {
        // Walks backwards so each removal shifts only indexes that were already visited. Despite
        // its name, this method changes the list passed in.
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).isUseInitial()) {
                array.remove(i);
            }
        }
    }

    /**
     * Removes the initial header rows from the track list
     *
     * @param array list to filter
     */
    public void getNoInitialAreaAudioForUI(final ArrayList<ListAreaAudio> array) {
        // Same backward removal as the genre variant, applied to track rows.
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).isUseInitial()) {
                array.remove(i);
            }
        }
    }

    /**
     * Number of tracks in the UI list, header rows excluded
     */
    public int getCountAreaAudioForUI() {
        // Header rows count as items in the list size, so this count can be smaller than
        // lstAreaAudioForUI.size().
        int count = 0;

        if (lstAreaAudioForUI != null) {
            for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                if (! lstAreaAudioForUI.get(i).isUseInitial()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Position in the UI list with header rows not counted
     */
    public int getPosAreaAudioForUI(final int searchPos) {
        // Converts a row index that includes headers into an index among tracks only. For rows [H,
        // t, t, H, t] and searchPos 4, the headers at 0 and 3 come before it, so the result is 4 -
        // 2 = 2.
        int pos = -1;

        if (lstAreaAudioForUI != null) {
            // Returns -1 only when the UI list does not exist. searchPos must not exceed the list
            // size, because indexes searchPos-1 down to 0 are read.
            pos = searchPos;
            for (int i = searchPos - 1; i >= 0; i--) {
                // With an empty list the loop stops at once and searchPos comes back unchanged.
                if (lstAreaAudioForUI.size() == 0) {
                    break;
                }
                if (lstAreaAudioForUI.get(i).isUseInitial()) {
                    pos--;
                }
            }
        }
        return pos;
    }

    public int getIdAreaAudioForUI(final int pos) {
        // Returns -1 when the list is missing or pos is at or past its end. The result may be the
        // id of a header row if pos points at one.
        if (lstAreaAudioForUI != null && lstAreaAudioForUI.size() > pos) {
            return lstAreaAudioForUI.get(pos).getId();
        }
        return -1;
    }

    /**
     * Set genre
     */
    public void setGenre(final ArrayList<ListCondition> array) {
        // Same master-then-UI pattern as setAreaAudio, applied to genres.
        if (lstConGenre == null) {
            lstConGenre = new ArrayList<ListCondition>(array);
        } else {
            lstConGenre.clear();
            lstConGenre.addAll(array);
        }

        // Set to UI list
        if (lstConGenreForUI == null) {
            lstConGenreForUI = new ArrayList<ListCondition>();
        }
        // The UI copy is sorted before the headers go in, because addInitialDataForName inserts a
        // header only where the initial differs from the one on the row before it.
        this.getGenre(lstConGenreForUI);
        this.sort(lstConGenreForUI,
                new ListCondition.ComparatorName(true));
        // Any header rows are handled by Common before new ones are inserted, so this setter can
        // be called repeatedly.
        Common.clearInitialForListCondition(lstConGenreForUI);
        addInitialDataForName(lstConGenreForUI);
    }

    /**
     * Get genre from internal
     */
    public void getGenre(final ArrayList<ListCondition> array) {
        array.clear();

        if (lstConGenre != null) {
            for (int i = 0; i < lstConGenre.size(); i++) {
                // Each entry is rebuilt with the ListCondition copy constructor, so the caller
                // gets new objects instead of the master's.
                array.add(new ListCondition(lstConGenre.get(i)));
            }
        }
    }

    /**
     * Get genre from UI list
     */
    public void getGenreForUI(final ArrayList<ListCondition> array) {
        // The result includes the header rows, each rebuilt the same way as in getGenre.
        array.clear();

        if (lstConGenreForUI != null) {
            for (int i = 0; i < lstConGenreForUI.size(); i++) {
                array.add(new ListCondition(lstConGenreForUI.get(i)));
            }
        }
    }

    /**
     * Set artist
     */
    public void setArtist(final ArrayList<ListCondition> array) {
        // Same flow as setGenre: refill the master, rebuild the UI list, sort by name, then add
        // initial headers.
        if (lstConArtist == null) {
            lstConArtist = new ArrayList<ListCondition>(array);
        } else {
            lstConArtist.clear();
            lstConArtist.addAll(array);
        }

        // For UI list
        if (lstConArtistForUI == null) {
            lstConArtistForUI = new ArrayList<ListCondition>();
        }
        this.getArtist(lstConArtistForUI);
        this.sort(lstConArtistForUI,
                new ListCondition.ComparatorName(true));
        Common.clearInitialForListCondition(lstConArtistForUI);
        addInitialDataForName(lstConArtistForUI);
    }

    /**
     * Get artist from internal
     */
    public void getArtist(final ArrayList<ListCondition> array) {
        array.clear();

        if (lstConArtist != null) {
            for (int i = 0; i < lstConArtist.size(); i++) {
                array.add(new ListCondition(lstConArtist.get(i)));
            }
        }
    }

    /**
     * Get artist from UI list
     */
    public void getArtistForUI(final ArrayList<ListCondition> array) {
        array.clear();

        if (lstConArtistForUI != null) {
            for (int i = 0; i < lstConArtistForUI.size(); i++) {
                array.add(new ListCondition(lstConArtistForUI.get(i)));
            }
        }
    }

    /**
     * Set album
     */
    public void setAlbum(final ArrayList<ListCondition> array) {
        // At set time albums are sorted by name. selectCategory later sorts them with
        // getAlbumComparator according to the album sort preference.
        if (lstConAlbum == null) {
            lstConAlbum = new ArrayList<ListCondition>(array);
        } else {
            lstConAlbum.clear();
            lstConAlbum.addAll(array);
        }

        // For UI list
        if (lstConAlbumForUI == null) {
            lstConAlbumForUI = new ArrayList<ListCondition>();
        }
        this.getAlbum(lstConAlbumForUI);
        this.sort(lstConAlbumForUI,
                new ListCondition.ComparatorName(true));
        Common.clearInitialForListCondition(lstConAlbumForUI);
        addInitialDataForName(lstConAlbumForUI);
    }

    /**
     * Get album from internal
     */
    public void getAlbum(final ArrayList<ListCondition> array) {
        array.clear();

        if (lstConAlbum != null) {
            for (int i = 0; i < lstConAlbum.size(); i++) {
                array.add(new ListCondition(lstConAlbum.get(i)));
            }
        }
    }

    /**
     * Get album from UI list
     */
    public void getAlbumForUI(final ArrayList<ListCondition> array) {
        array.clear();

        if (lstConAlbumForUI != null) {
            for (int i = 0; i < lstConAlbumForUI.size(); i++) {
                array.add(new ListCondition(lstConAlbumForUI.get(i)));
            }
        }
    }

    /**
     * Set favorite
     */
    public void setFavorite(final ArrayList<ListAreaAudio> array) {
        // Favorites are not sorted here, so headers follow the given order. With unsorted input,
        // one initial can get several headers if its rows are not next to each other.
        if (lstAreaFavorite == null) {
            lstAreaFavorite = new ArrayList<ListAreaAudio>(array);
        } else {
            lstAreaFavorite.clear();
            lstAreaFavorite.addAll(array);
        }

        // For UI list
        if (lstAreaFavoriteForUI == null) {
            lstAreaFavoriteForUI = new ArrayList<ListAreaAudio>();
        }
        // The UI list shares its element objects with the master, so addInitialData's
        // setAddTrackNo(false) also reaches the master's items.
        this.getFavorite(lstAreaFavoriteForUI);
        this.addInitialData(lstAreaFavoriteForUI);
    }

    /**
     * Get favorite from internal
     */
    public void getFavorite(final ArrayList<ListAreaAudio> array) {
        array.clear();
        if (lstAreaFavorite != null) {
            array.addAll(lstAreaFavorite);
        }
    }

    /**
     * Get favorite from UI list
     */
    public void getFavoriteForUI(final ArrayList<ListAreaAudio> array) {
        // getFavoriteForUI and getAreaFavoriteForUI below produce the same result.
        array.clear();

        if (lstAreaFavoriteForUI != null) {
            array.addAll(lstAreaFavoriteForUI);
        }
    }

    /**
     * Get favorite from UI list
     */
    public void getAreaFavoriteForUI(final ArrayList<ListAreaAudio> array) {
        array.clear();

        if (lstAreaFavoriteForUI != null) {
            array.addAll(lstAreaFavoriteForUI);
        }
    }

    /**
     * Number of favorites in the UI list, header rows excluded
     */
    public int getCountAreaFavoriteForUI() {
        int count = 0;

        if (lstAreaFavoriteForUI != null) {
            for (int i = 0; i < lstAreaFavoriteForUI.size(); i++) {
                if (! lstAreaFavoriteForUI.get(i).isUseInitial()) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Position in the favorite UI list with header rows not counted
     */
    public int getPosAreaFavoriteForUI(final int searchPos) {
        int pos = -1;

        // Same conversion as getPosAreaAudioForUI, but there is no empty-list stop, so searchPos
        // must be within the list.
        if (lstAreaFavoriteForUI != null) {
            pos = searchPos;
            for (int i = searchPos - 1; i >= 0; i--) {
                if (lstAreaFavoriteForUI.get(i).isUseInitial()) {
                    pos--;
                }
            }
        }
        return pos;
    }

    public int getIdAreaFavoriteForUI(final int pos) {
        // -1 for a missing list or an out-of-range pos.
        if (lstAreaFavoriteForUI != null && lstAreaFavoriteForUI.size() > pos) {
            return lstAreaFavoriteForUI.get(pos).getId();
        }
        return -1;
    }

    /**
     * Number of categories of the given type (1: genre, 2: artist, 261: album), header rows excluded
     */
    public int getCountAreaAudioForUI(final int type) {
        // Any type other than 1, 2 or 261 yields 0. A category UI list that was never created also
        // counts as 0 through the helper.
        int count = 0;

        switch (type) {
            case 1:
                count = getCountAreaAudioForUI(lstConGenreForUI);
                break;
            case 2:
                count = getCountAreaAudioForUI(lstConArtistForUI);
                break;
            case 261:
                count = getCountAreaAudioForUI(lstConAlbumForUI);
                break;
            default:
                break;
        }

        return count;
    }

    /**
     * Counts entries that are not header rows. A null list gives 0.
     */
    private int getCountAreaAudioForUI(final ArrayList<ListCondition> con) {
        int count = 0;
        if (con != null) {
            for (int i = 0; i < con.size(); i++) {
                if (! con.get(i).isUseInitial()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Narrowing display
     *        The target is all categories below the track
     *
     * @param context
     * @param updateRank Category Rank where track count was updated
     * @param baseType lib = 0, full browse = 1
     * @param dispInfo
     */
    public void selectCategory(final Context context,
            final int updateRank, final int baseType, final CommonDispInfo dispInfo) {
        // isChecked goes through selectUseList, which hands back the value it was given, so it
        // stays false here.
        boolean isChangeGenre = false;
        boolean isChangeArtist = false;
        boolean isChangeAlbum = false;
        boolean isChecked = false;

        /**
         * Get necessary information directly from preferences
         */
        int sortType;
        // Only baseType 1 picks the full-browse album sort, and every other value uses the library
        // sort. The overload below tests baseType == 0 instead, so there every non-zero value
        // means full browse.
        if (1 == baseType) {
            sortType = CommonPreference.getInstance().getSortFullBrowseAlbum(context);
        } else {
            sortType = CommonPreference.getInstance().getSortAlbum(context);
        }

        /**
         * Category's update loop
         */
        int end = CommonDao.getInstance().getMaxRank();
        // Only ranks after updateRank are refreshed, up to but not including getMaxRank. For
        // example, with genre rank 1, artist rank 2, album rank 3 and max rank 4, updateRank 0
        // refreshes all three lists, while updateRank 2 refreshes only albums.
        for (int chkRank = updateRank + 1; chkRank < end; chkRank++) {
            if (chkRank == CommonDao.getInstance().getGenreRank()) {
                // Skipped unless setGenre has already created both the master and the UI list.
                if (lstConGenre != null && lstConGenreForUI != null) {
                    // Update the list data
                    lstConGenreForUI.clear();
                    // The UI list is rebuilt from the full master and then narrowed to genres that
                    // still have a track in lstAreaAudioForUI.
                    this.getGenre(lstConGenreForUI);
                    // Check ids in area audio list
                    isChecked = selectUseList(lstAreaAudioForUI, lstConGenreForUI,
                            chkRank, 1, isChecked);
                    // Sort the list
                    sort(lstConGenreForUI, new ListCondition.ComparatorName(true));
                    // Change preference data
                    long id1 = System.currentTimeMillis();
                    // updateBeforeIds cuts the previous genre selection in dispInfo, in place,
                    // down to genres still listed, and returns their ids joined by commas for
                    // CommonDao.
                    final String postStr = updateBeforeIds(lstConGenreForUI,
                            dispInfo.getBeforeIds(1));
                    CommonDao.getInstance().setConGenre(postStr);
                    // set true to update initial data
                    isChangeGenre = true;
                }
            } else if (chkRank == CommonDao.getInstance().getArtistRank()) {
                if (lstConArtist != null && lstConArtistForUI != null) {
                    // Update the list data
                    lstConArtistForUI.clear();
                    this.getArtist(lstConArtistForUI);
                    // Check ids in area audio list
                    isChecked = selectUseList(lstAreaAudioForUI, lstConArtistForUI,
                            chkRank, 2, isChecked);
                    // Sort the list
                    sort(lstConArtistForUI, new ListCondition.ComparatorName(true));
                    // Change preference data
                    final String postStr = updateBeforeIds(lstConArtistForUI,
                            dispInfo.getBeforeIds(2));
                    CommonDao.getInstance().setConArtist(postStr);
                    // set true to update initial data
                    isChangeArtist = true;
                }
            } else if (chkRank == CommonDao.getInstance().getAlbumRank()) {
                // Albums are sorted with the comparator for the album sort preference instead of
                // by name, and that sort type also decides the header style after the loop.
                if (lstConAlbum != null && lstConAlbumForUI != null) {
                    // Update the list data
                    lstConAlbumForUI.clear();
                    this.getAlbum(lstConAlbumForUI);
                    // Check ids in area audio list
                    isChecked = selectUseList(lstAreaAudioForUI, lstConAlbumForUI,
                            chkRank, 261, isChecked);
                    // Sort the list
                    this.sort(lstConAlbumForUI, ListCondition.getAlbumComparator(sortType));
                    // Change preference data
                    final String postStr = updateBeforeIds(lstConAlbumForUI,
                            dispInfo.getBeforeIds(261));
                    CommonDao.getInstance().setConAlbum(postStr);
                    // set true to update initial data
                    isChangeAlbum = true;
                }
            }
        }

        // Change initial data
        if (isChangeGenre) {
            // Headers are rebuilt only after the loop, so the narrowing and sorting above work on
            // lists without header rows.
            Common.clearInitialForListCondition(lstConGenreForUI);
            addInitialDataForName(lstConGenreForUI);
        }
        if (isChangeArtist) {
            Common.clearInitialForListCondition(lstConArtistForUI);
            addInitialDataForName(lstConArtistForUI);
        }
        if (isChangeAlbum) {
            Common.clearInitialForListCondition(lstConAlbumForUI);
            // Album sort 0 or 5 gets headers by name initial, 1 or 6 gets headers by release year,
            // and any other album sort leaves the album list without headers.
            switch (sortType) {
                case 0:
                case 5:
                    this.addInitialDataForName(lstConAlbumForUI);
                    break;
                case 1:
                case 6:
                    this.addInitialDataForAlbumYear(lstConAlbumForUI);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Narrowing display
     *        The target is all categories below the track
     *
     * @param context
     * @param updateRank Category Rank where track count was updated
     * @param array Target track list
     * @param baseType lib = 0, full browse otherwise
     * @param dispInfo
     */
    public void selectCategory(final Context context, final int updateRank,
            final ArrayList<ListAreaAudio> array, final int baseType, final CommonDispInfo dispInfo) {
        // Same as the overload above, except that categories are matched against the given track
        // list. After each category is handled, that list is also cut down to tracks in the
        // still-selected categories.
        boolean isChangeGenre = false;
        boolean isChangeArtist = false;
        boolean isChangeAlbum = false;
        boolean isChecked = false;

        /**
         * Get necessary information directly from preferences
         */
        int sortType;
        // Here baseType 0 means library, and every other value reads the full-browse album sort.
        if (baseType == 0) {
            sortType = CommonPreference.getInstance().getSortAlbum(context);
        } else {
            sortType = CommonPreference.getInstance().getSortFullBrowseAlbum(context);
        }

        /**
         * Category update loop
         */
        int end = CommonDao.getInstance().getMaxRank();
        // Ranks are walked in increasing order and array shrinks after each category. So, for
        // example, artists are checked only against tracks that passed the genre selection when
        // genre has the lower rank.
        for (int chkRank = updateRank + 1; chkRank < end; chkRank++) {
            if (chkRank == CommonDao.getInstance().getGenreRank()) {
                if (lstConGenre != null && lstConGenreForUI != null) {
                    // Update the list data
                    lstConGenreForUI.clear();
                    this.getGenre(lstConGenreForUI);
                    // Check ids in area audio list
                    isChecked = selectUseList(array, lstConGenreForUI,
                            chkRank, 1, isChecked);
                    // Sort the list
                    sort(lstConGenreForUI, new ListCondition.ComparatorName(true));
                    // Change preference data
                    long id1 = System.currentTimeMillis();
                    final String postStr = updateBeforeIds(lstConGenreForUI,
                            dispInfo.getBeforeIds(1));
                    CommonDao.getInstance().setConGenre(postStr);
                    // Check ids in genre id list
                    checkListArrayIds(array, dispInfo.getBeforeIds(1), 1);
                    // set true to update initial data
                    isChangeGenre = true;
                }
            } else if (chkRank == CommonDao.getInstance().getArtistRank()) {
                if (lstConArtist != null && lstConArtistForUI != null) {
                    // Update the list data
                    lstConArtistForUI.clear();
                    this.getArtist(lstConArtistForUI);
                    // Check ids in area audio list
                    isChecked = selectUseList(array, lstConArtistForUI,
                            chkRank, 2, isChecked);
                    // Sort the list
                    sort(lstConArtistForUI, new ListCondition.ComparatorName(true));
                    // Change preference data
                    final String postStr = updateBeforeIds(lstConArtistForUI,
                            dispInfo.getBeforeIds(2));
                    CommonDao.getInstance().setConArtist(postStr);
                    // Check ids in artist id list
                    checkListArrayIds(array, dispInfo.getBeforeIds(2), 2);
                    // set true to update initial data
                    isChangeArtist = true;
                }
            } else if (chkRank == CommonDao.getInstance().getAlbumRank()) {
                if (lstConAlbum != null && lstConAlbumForUI != null) {
                    // Update the list data
                    lstConAlbumForUI.clear();
                    this.getAlbum(lstConAlbumForUI);
                    // Check ids in area audio list
                    isChecked = selectUseList(array, lstConAlbumForUI,
                            chkRank, 261, isChecked);
                    // Sort the list
                    this.sort(lstConAlbumForUI, ListCondition.getAlbumComparator(sortType));
                    // Change preference data
                    final String postStr = updateBeforeIds(lstConAlbumForUI,
                            dispInfo.getBeforeIds(261));
                    CommonDao.getInstance().setConAlbum(postStr);
                    // Check ids in album id list
                    checkListArrayIds(array, dispInfo.getBeforeIds(261), 261);
                    // set true to update initial data
                    isChangeAlbum = true;
                }
            }
        }

        // Change initial data
        if (isChangeGenre) {
            Common.clearInitialForListCondition(lstConGenreForUI);
            addInitialDataForName(lstConGenreForUI);
        }
        if (isChangeArtist) {
            Common.clearInitialForListCondition(lstConArtistForUI);
            addInitialDataForName(lstConArtistForUI);
        }
        if (isChangeAlbum) {
            Common.clearInitialForListCondition(lstConAlbumForUI);
            switch (sortType) {
                case 0:
                case 5:
                    this.addInitialDataForName(lstConAlbumForUI);
                    break;
                case 1:
                case 6:
                    this.addInitialDataForAlbumYear(lstConAlbumForUI);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Locks the list while sorting. Any exception thrown by the sort is caught and ignored, and
     * the caller goes on with the list as it is.
     */
    private void sort(final ArrayList<ListCondition> lst,
            final Comparator<ListCondition> comparator) {
        synchronized (lst) {
            try {
                Collections.sort(lst, comparator);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as the overload above, for the name comparator used by the genre, artist and album
     * calls.
     */
    private void sort(final ArrayList<ListCondition> lst,
            final ListCondition.ComparatorName comparatorName) {
        synchronized (lst) {
            try {
                Collections.sort(lst, comparatorName);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Narrows the track list by the selected categories and sorts it
     */
    public void selectTrack(final Context context,
            final int updateRank, final int baseType, final CommonDispInfo dispInfo) {
        // A hierarchy of -1 makes getTrackSortType fall back to sort type 2 (album and
        // track-number order).
        this.selectTrack(context, updateRank, baseType, -1, dispInfo);
    }

    /**
     * Narrows the track list by the selected categories and sorts it
     */
    public void selectTrack(final Context context,
            final int updateRank, final int baseType, final int hierarchy, final CommonDispInfo dispInfo) {
        // Does nothing until setAreaAudio has created both track lists.
        if (lstAreaAudio == null || lstAreaAudioForUI == null) {
            return;
        }

        // Narrowing always starts again from the full master, so an earlier narrowing does not
        // build up across calls.
        this.getAreaAudio(lstAreaAudioForUI);

        // Check audio id list
        int end = CommonDao.getInstance().getMaxRank();
        // Starts at updateRank itself, unlike selectCategory's updateRank + 1, so the selection at
        // the rank just changed also filters the tracks.
        for (int chkRank = updateRank; chkRank < end; chkRank++) {
            if (chkRank == CommonDao.getInstance().getGenreRank()) {
                // Each check keeps only tracks whose category id appears in that rank's previous
                // selection. Because the checks run one after another, the track list ends up as
                // the intersection of all the selections.
                checkListArrayIds(lstAreaAudioForUI, dispInfo.getBeforeIds(1), 1);
            } else if (chkRank == CommonDao.getInstance().getArtistRank()) {
                checkListArrayIds(lstAreaAudioForUI, dispInfo.getBeforeIds(2), 2);
            } else if (chkRank == CommonDao.getInstance().getAlbumRank()) {
                checkListArrayIds(lstAreaAudioForUI, dispInfo.getBeforeIds(261), 261);
            }
        }

        /* Read sort types from preferences. */
        int trackSort = this.getTrackSortType(context, baseType, hierarchy);

        int albumSort;
        // Only baseType 1 reads the full-browse album sort.
        if (1 == baseType) {
            albumSort = CommonPreference.getInstance().getSortFullBrowseAlbum(context);
        } else {
            albumSort = CommonPreference.getInstance().getSortAlbum(context);
        }

        // Sort
        this.trackSort(trackSort, albumSort, lstAreaAudioForUI);
    }

    /**
     * Sorts the given track list and sets it as UI list
     */
    public void selectTrack(final Context context,
            final ArrayList<ListAreaAudio> array, final int baseType) {
        // As with the other short overload, hierarchy -1 leads to sort type 2.
        this.selectTrack(context, array, baseType, -1);
    }

    /**
     * Sorts the given track list and sets it as UI list
     */
    public void selectTrack(final Context context,
            final ArrayList<ListAreaAudio> array, final int baseType, final int hierarchy) {
        // A null list returns before anything is changed.
        if (array == null) {
            return ;
        }

        // Read sort types from preferences.
        int trackSort = this.getTrackSortType(context, baseType, hierarchy);

        int albumSort;
        if (1 == baseType) {
            albumSort = CommonPreference.getInstance().getSortFullBrowseAlbum(context);
        } else {
            albumSort = CommonPreference.getInstance().getSortAlbum(context);
        }

        // Sort
        this.trackSort(trackSort, albumSort, array);

        // set temporary list
        this.setAreaAudioForUI(array);
    }

    /**
     * Keeps only tracks without SensMe registration in the UI list
     *
     * @return number of such tracks
     */
    public int selectUnregisteredTrack(final Context context) {

        // The UI list must already exist, because getAreaAudio clears the list it is given before
        // filling it from the master.
        this.getAreaAudio(lstAreaAudioForUI);

        int count = 0;
        int trackCount = lstAreaAudioForUI.size();
        // Walks backwards so removals do not skip rows. No headers exist yet, so count is the
        // number of tracks whose three SensMe ids all equal UNREGISTEREDID.
        for (int i = trackCount - 1; i >= 0; i--) {
            ListAreaAudio audio = lstAreaAudioForUI.get(i);
            //Unregistered or new track
            if ((audio.getSensMe1() != SensMeIds.UNREGISTEREDID
                  || audio.getSensMe2() != SensMeIds.UNREGISTEREDID
                  || audio.getSensMe3() != SensMeIds.UNREGISTEREDID)) {
                lstAreaAudioForUI.remove(i);
            } else {
                count++;
            }
        }

        // Always uses the library preferences, whatever base type was used earlier.
        int trackSort = CommonPreference.getInstance().getSortTrack(context);
        int albumSort = CommonPreference.getInstance().getSortAlbum(context);

        // Set current sort type
        Common.getInstance().setSortType(trackSort);

        this.trackSort(trackSort, albumSort, lstAreaAudioForUI);

        return count;
    }

    public void unregisteredTrackSort(final int trackSort, final int albumSort) {
        // Re-sorts the current UI list with the given sort types. getInstance returns this same
        // instance, so the call acts on this object's list.
        CommonBoost.getInstance().trackSort(trackSort, albumSort, lstAreaAudioForUI);
    }

    /**
     * Track sort type for the given base type and place; also stores it as current sort type
     */
    public int getTrackSortType(final Context context, final int baseType, final int hierarchy) {
        int sortType;
        // Hierarchy 0 reads the track sort for the base type (0 is library, anything else full
        // browse) and records it as current in Common.
        if (hierarchy == 0) {
            if (baseType == 0) {
                sortType = CommonPreference.getInstance().getSortTrack(context);
                // Set current sort type
                Common.getInstance().setSortType(sortType);
            } else {
                sortType = CommonPreference.getInstance().getSortFullBrowseTrack(context);
                // Set current sort type
                Common.getInstance().setSortTypeFullBrowse(sortType);
            }
        } else if (hierarchy == 1) {
            // Hierarchy 1 reads the add-tracks sort and records it separately in Common.
            sortType = CommonPreference.getInstance().getSortAddTracks(context);
            Common.getInstance().setSortTypeAddTracks(sortType);
        } else {
            // Any other hierarchy, including the -1 passed by the short overloads, uses fixed type
            // 2, the album and track-number order in trackSort, and records it for the base type.
            sortType = 2;
            if (baseType == 0) {
                Common.getInstance().setSortType(sortType);
            } else {
                Common.getInstance().setSortTypeFullBrowse(sortType);
            }
        }
        return sortType;
    }

    /**
     * Sorts the track list and inserts the header rows
     */
    public void trackSort(final int trackSort, final int albumSort, final ArrayList<ListAreaAudio> array) {
        // Cases 5, 6, 7 and 8 set sortOrder to false and then fall through into 0, 1, 2 and 9. So
        // 5/0, 6/1, 7/2 and 8/9 are the false/true pairs of the same comparator, and 3 and 4 have
        // no such pair.
        boolean sortOrder = true;

        // Existing headers are dealt with before sorting, so they are not sorted in among tracks
        // or duplicated. For a trackSort matching no case, the list is neither sorted nor given
        // new headers.
        Common.clearInitialForListAreaAudio(array);
        synchronized (array) {
            switch (trackSort) {
                case 5:
                    sortOrder = false;
                case 0:
                    Collections.sort(array, new ListAreaAudio.ComparatorTrackName(sortOrder));
                    this.addInitialData(array);
                    break;
                case 6:
                    sortOrder = false;
                case 1:
                    Collections.sort(array, new ListAreaAudio.ComparatorTrackYear(sortOrder));
                    this.addInitialDataForTrackYear(array);
                    break;
                case 7:
                    sortOrder = false;
                case 2:
                    // Album sorts other than 0, 5, 1, 6, 3 and 4 leave the order unchanged, but
                    // album headers are still inserted below.
                    if (albumSort == 0) {
                        Collections.sort(array, new ListAreaAudio.ComparatorTrackNoOfAlbum(sortOrder));
                    } else if (albumSort == 5) {
                        Collections.sort(array, new ListAreaAudio.ComparatorTrackNoOfAlbumDesc(sortOrder));
                    } else if (albumSort == 1) {
                        Collections.sort(array, new ListAreaAudio.ComparatorTrackNoOfAlbumYear(sortOrder));
                    } else if (albumSort == 6) {
                        Collections.sort(array, new ListAreaAudio.ComparatorTrackNoOfAlbumYearDesc(sortOrder));
                    } else if (albumSort == 3) {
                        Collections.sort(array, new ListAreaAudio.ComparatorTrackNoOfNewlyAlbum(sortOrder));
                    } else if (albumSort == 4) {
                        Collections.sort(array, new ListAreaAudio.ComparatorTrackNoOfEarlyAlbum(sortOrder));
                    }
                    // Album headers mark each change of album id, and their rows set the
                    // add-track-number flag.
                    this.addAlbumInitialData(array);
                    break;
                case 3:
                    Collections.sort(array, new ListAreaAudio.ComparatorNewlyTrack());
                    this.addInitialData(array);
                    break;
                case 4:
                    Collections.sort(array, new ListAreaAudio.ComparatorEarlyTrack());
                    this.addInitialData(array);
                    break;

                case 8:
                    sortOrder = false;
                case 9:
                    // Case 9 reaches here with sortOrder true and case 8 with false. The same flag
                    // decides how play-count headers are labelled.
                    Collections.sort(array, new ListAreaAudio.ComparatorTrackUseCount(sortOrder));
                    this.addInitialDataForUseCount(array, sortOrder);
                    break;
            }
        }
    }

    /**
     * Inserts a header row before each new initial
     */
    public void addInitialData(final ArrayList<ListAreaAudio> list) {
        // size is fixed at the start, so the loop visits each original row once. pos follows the
        // real index and moves one extra step for each header inserted before a row.
        final int size = list.size();
        int pos = 0;
        String initial = "";

        for (int i = 0; i < size; i++) {
            list.get(pos).setAddTrackNo(false);
            // A header is inserted when the initial changes. For example, rows with initials A, A,
            // B become [H"A", A, A, H"B", B]. A null or empty initial leaves initial empty, so the
            // next row always gets its own header.
            if (initial.isEmpty() || ! initial.equals(list.get(pos).getInitial())) {
                initial = list.get(pos).getInitial();
                if (initial == null) {
                    initial = "";
                }
                ListAreaAudio area = new ListAreaAudio();
                area.setInitial(initial);
                area.setUseInitial(true);
                // Header rows are marked not playable (0), which is how getAudioInCategory's
                // playable == 1 check leaves them out.
                area.setPlayable(0);
                list.add(pos, area);
                pos++;
            }
            pos++;
        }
    }

    /**
     * Inserts an album header row before each new album
     */
    public void addAlbumInitialData(final ArrayList<ListAreaAudio> list) {
        final int size = list.size();
        int pos = 0;
        int albumId = -1;

        for (int i = 0; i < size; i++) {
            // Every row is flagged to show its track number, unlike the other header styles, which
            // clear the flag.
            list.get(pos).setAddTrackNo(true);
            if (albumId == -1 || albumId != list.get(pos).getAlbumId()) {
                albumId = list.get(pos).getAlbumId();
                // Rows with album id -1 get no header. The next row with a real album id does get
                // one.
                if (albumId != -1) {
                    ListAreaAudio area = new ListAreaAudio();
                    // The header carries the row's album id and name, which is why getTrackCount
                    // and getAlbumCodec skip header rows when matching by album id.
                    area.setAlbumId(albumId);
                    area.setAlbumName(list.get(pos).getAlbumName());
                    area.setUseInitial(true);
                    area.setPlayable(0);
                    list.add(pos, area);
                    pos++;
                }
            }
            pos++;
        }
    }

    /**
     * Inserts a header row before each new initial
     */
    public void addInitialDataForName(final ArrayList<ListCondition> list) {
        // A null list is ignored. The list is locked while headers are inserted, matching the lock
        // used by sort.
        if (list != null) {
            synchronized (list) {
                final int size = list.size();
                int pos = 0;
                String initial = "";

                for (int i = 0; i < size; i++) {
                    // A row with the same non-empty initial as the row before it is passed over.
                    // Otherwise a header goes in front of it and pos moves past both the header
                    // and the row.
                    if (! initial.isEmpty() && initial.equals(list.get(pos).getInitial())) {
                        pos++;
                        continue;
                    }
                    initial = list.get(pos).getInitial();
                    if (initial == null) {
                        initial = "";
                    }
                    ListCondition con = new ListCondition();
                    con.setInitial(initial);
                    con.setUseInitial(true);
                    list.add(pos, con);
                    pos++;
                    pos++;
                }
            }
        }
    }

    /**
     * Inserts a header row before each new release year
     */
    public void addInitialDataForAlbumYear(final ArrayList<ListCondition> list) {
        final int size = list.size();
        int pos = 0;
        String year = "";

        for (int i = 0; i < size; i++) {
            // The year is turned into text and compared with the previous row's. For example,
            // years 1999, 1999, 2005 become [H"1999", x, x, H"2005", x].
            String tempYear = String.valueOf(list.get(pos).getReleaseYear());
            if (year.isEmpty() || ! year.equals(tempYear)) {
                year = tempYear;
                if (year == null) {
                    year = "";
                }
                // Album-year headers use ListCondition items with the year text as their initial,
                // and unlike the track variant they set no playable flag.
                ListCondition con = new ListCondition();
                con.setInitial(year);
                con.setUseInitial(true);
                list.add(pos, con);
                pos++;
            }
            pos++;
        }
    }

    /**
     * Inserts a header row before each new release year
     */
    public void addInitialDataForTrackYear(final ArrayList<ListAreaAudio> list) {
        final int size = list.size();
        int pos = 0;
        String year = "";

        for (int i = 0; i < size; i++) {
            // Each track row has its track-number flag cleared, as in addInitialData.
            list.get(pos).setAddTrackNo(false);
            String tempYear = String.valueOf(list.get(pos).getReleaseYear());
            if (year.isEmpty() || ! year.equals(tempYear)) {
                year = tempYear;
                if (year == null) {
                    year = "";
                }
                ListAreaAudio area = new ListAreaAudio();
                area.setInitial(year);
                area.setUseInitial(true);
                area.setPlayable(0);
                list.add(pos, area);
                pos++;
            }
            pos++;
        }
    }

    /**
     * Inserts header rows for play count ranges of 50
     */
    public void addInitialDataForUseCount(final ArrayList<ListAreaAudio> list,
            final boolean sortOrder) {
        final int size = list.size();
        int pos = 0;
        String useCountStr = "";
        boolean isUseMaxCount = false; // 9950+ flag


        for (int i = 0; i < size; i++) {
            list.get(pos).setAddTrackNo(false);

            // Descending order (sortOrder false) labels each range by its upper end: 123 becomes
            // 100 + 50 = 150 and 30 becomes 50. Ascending labels the lower end: 123 becomes 100.
            int offset = !sortOrder ? USECOUNT_OFFSET : 0;
            int useCount = list.get(pos).getUseCount();

            // A non-zero exact multiple of 50 keeps its own value as the label in either order:
            // 100 gives 100, not 150.
            if (useCount != 0 && useCount % USECOUNT_OFFSET == 0) {
                offset = 0;
            }
            int initialUseCount = useCount / USECOUNT_OFFSET * USECOUNT_OFFSET + offset;

            if ((0 < initialUseCount) && (9999 >= initialUseCount)) {
                // Once the 9950 bucket is reached, isUseMaxCount is set. Later rows that fall
                // outside 1 to 9999 are then grouped under it instead of getting their own header.
                if ((initialUseCount == 9950 - offset) && !isUseMaxCount) {
                    isUseMaxCount = true; // set 9950+ flag
                }
            } else if (sortOrder) {
                // In ascending order, counts with a label of 0 or below (0 to 49) get no header,
                // for example [0, 30, 70, 120] becomes [0, 30, H"50", 70, H"100", 120]. Labels
                // above 9999 are folded into one 9950 header, unless the 9950 group already
                // exists.
                if (9999 - offset >= initialUseCount || isUseMaxCount) {
                    pos++;
                    continue; // pass
                }
                initialUseCount = 9950 - offset;
                isUseMaxCount = true;	// set 9950+ flag
            } else if (size != 1 || initialUseCount > 0) {
                pos++;
                continue; // pass
            } else {
                initialUseCount = USECOUNT_OFFSET;
            }

            String tempUseCountStr = String.valueOf(initialUseCount);
            // Consecutive rows with the same label share one header. For example, descending [120,
            // 70, 30, 0] becomes [H"150", 120, H"100", 70, H"50", 30, 0].
            if (! useCountStr.isEmpty() && useCountStr.equals(tempUseCountStr)) {
                pos++;
                continue; // pass
            }

            useCountStr = tempUseCountStr;
            if (useCountStr == null) {
                useCountStr = "";
            }

            if (pos > 0 || 9950 >= initialUseCount) {
                ListAreaAudio area = new ListAreaAudio();
                // The header stores the numeric bucket as its use count and the same value as text
                // in its initial.
                area.setUseCount(initialUseCount);
                area.setInitial(useCountStr);
                area.setUseInitial(true);
                area.setPlayable(0);
                list.add(pos, area);
                pos++;
            }
            pos++;
        }
    }

    /**
     * Number of tracks in the UI list belonging to the category
     */
    public int getTrackCount(final ListCondition con) {
        int count = 0;
        // Counts UI rows with the category's id. Only the album case leaves out header rows,
        // because album headers carry an album id. Any other type gives 0, and the UI track list
        // must exist.
        switch (con.getType()) {
            case 1:
                for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                    if (lstAreaAudioForUI.get(i).getGenreId() == con.getId()) {
                        count++;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                    if (lstAreaAudioForUI.get(i).getArtistId() == con.getId()) {
                        count++;
                    }
                }
                break;
            case 261:
                for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                    if (lstAreaAudioForUI.get(i).getAlbumId() == con.getId() && ! lstAreaAudioForUI.get(i).isUseInitial()) {
                        count++;
                    }
                }
                break;
        }

        return count;
    }

    /**
     * Codec text of the tracks of an album
     */
    public String getAlbumCodec(final int albumId) {
        // Common's album codec text is built in three steps: initAlbumCodec resets it,
        // putAlbumCodec is called once per matching track, and finishAlbumCodec returns the
        // result. So these calls must stay in this order.
        Common.getInstance().initAlbumCodec();
        for (ListAreaAudio audio : lstAreaAudioForUI) {
            // Header rows are skipped because album headers carry the album id but no format data.
            if (audio.getAlbumId() == albumId && ! audio.isUseInitial()) {
                final String codec = Common.getFormat(audio.getFormat(), audio.getSampleRate(),
                        audio.getBitWidth(), audio.getBitRate());
                Common.getInstance().putAlbumCodec(codec);
            }
        }
        return Common.getInstance().finishAlbumCodec();
    }

    /**
     * Copies the playable tracks of the category into area
     */
    public void getAudioInCategory(final ListCondition con, final ArrayList<ListAreaAudio> area) {
        // The output list is cleared and filled with new ListAreaAudio objects built from each
        // match. Rows must be playable (1), which leaves out headers since they are set to 0.
        area.clear();
        switch (con.getType()) {
            case 1:
                for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                    if (lstAreaAudioForUI.get(i).getGenreId() == con.getId()
                            && lstAreaAudioForUI.get(i).getPlayable() == 1) {
                        area.add(new ListAreaAudio(lstAreaAudioForUI.get(i)));
                    }
                }
                break;
            case 2:
                for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                    if (lstAreaAudioForUI.get(i).getArtistId() == con.getId()
                            && lstAreaAudioForUI.get(i).getPlayable() == 1) {
                        area.add(new ListAreaAudio(lstAreaAudioForUI.get(i)));
                    }
                }
                break;
            case 261:
                for (int i = 0; i < lstAreaAudioForUI.size(); i++) {
                    if (lstAreaAudioForUI.get(i).getAlbumId() == con.getId()
                            && lstAreaAudioForUI.get(i).getPlayable() == 1) {
                        area.add(new ListAreaAudio(lstAreaAudioForUI.get(i)));
                    }
                }
                break;
        }
    }

    /**
     * Removes tracks whose category id is not in the given category list
     */
    private boolean checkListArrayIds(final ArrayList<ListAreaAudio> area,
            final ArrayList<ListCondition> array, final int type) {

        DevLog.writeStartLog();
        DevLog.i(LOG_ENABLED, "con count: "+array.size());

        // Returns true if any track was removed. Nothing is removed when getVisibleCount of the
        // selection is 0.
        boolean isNeedCheck = false;
        if (ListCondition.getVisibleCount(array) != 0) {
            int chkCategory = 0;

            // Walks the tracks backwards so each removal leaves the rows still to be checked at
            // their indexes. A type matching no case keeps the previous value of chkCategory.
            for (int i = area.size() - 1; i >= 0; i--) {
                switch (type) {
                    case 1:
                        chkCategory = area.get(i).getGenreId();
                        break;
                    case 2:
                        chkCategory = area.get(i).getArtistId();
                        break;
                    case 261:
                        chkCategory = area.get(i).getAlbumId();
                        break;
                }

                int j;
                for (j = 0; j < array.size(); j++) {
                    ListCondition con;
                    // If the list shrinks during the scan, the inner loop stops early with j below
                    // the size, so that track is kept.
                    try {
                        con = array.get(j);
                    } catch (IndexOutOfBoundsException e) {
                        break;
                    }

                    if (con != null && chkCategory == con.getId()) {
                        break;
                    }
                }
                // j reaches array.size() only when no selected category matched, and in that case
                // the track is removed.
                if (j == array.size()) {
                    area.remove(i);
                    isNeedCheck = true;
                }
            }
        }

        DevLog.writeEndLog();

        return isNeedCheck;
    }

    /**
     * Removes categories that have no track in the given track list
     */
    private boolean selectUseList(final ArrayList<ListAreaAudio> area,
            final ArrayList<ListCondition> con, final int chkRank, final int type, boolean isChecked) {
        // Audio must be exist
        if (area != null) {
            DevLog.i(LOG_ENABLED, "area count: "+area.size());
            DevLog.writeStartLog();

            // An empty or null track list leaves the category list unchanged.
            if (area.size() != 0) {
                long id1 = System.currentTimeMillis();
                long id2 = System.currentTimeMillis();

                int id = 0;

                /* --------------------------------------------------------------------
                 *  Check ids exist in audio list
                 * -------------------------------------------------------------------- */
                if (area.size() != 0) {
                    id1 = System.currentTimeMillis();

                    // Register all track ids to temporary list
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    // Collects the category id of every track for the given type (1 genre, 2
                    // artist, 261 album).
                    for (int i = 0; i < area.size(); i++) {
                        switch (type) {
                            case 1:
                                id = area.get(i).getGenreId();
                                break;
                            case 2:
                                id = area.get(i).getArtistId();
                                break;
                            case 261:
                                id = area.get(i).getAlbumId();
                                break;
                        }
                        ids.add(id);
                    }
                    if (ids.size() != 0) {
                        // Sorting lets duplicates be dropped in one pass: [3, 1, 3, 2, 1] becomes
                        // [1, 1, 2, 3, 3] and then [1, 2, 3]. The inner while removes each repeat
                        // of beforeId until a new id appears.
                        Collections.sort(ids);
                        int beforeId = ids.get(0);
                        for (int i = 1; i < ids.size(); i++) {
                            while (i < ids.size()) {
                                if (beforeId != ids.get(i)) {
                                    beforeId = ids.get(i);
                                    break;
                                }
                                ids.remove(i);
                            }
                        }
                    }

                    /* --------------------------------------------------------------------
                     *  Check category list ids with audio list ids
                     * -------------------------------------------------------------------- */
                    synchronized (con) {
                        try {
                            // Walks the categories backwards and removes any whose id is not among
                            // the track ids. An exception stops the pass and leaves the list
                            // partly filtered.
                            for (int i = con.size() - 1; i >= 0; i--) {
                                boolean isRemoveOriginal = true;
                                id = con.get(i).getId();
                                for (int j = 0; j < ids.size(); j++) {
                                    if (id == ids.get(j)) {
                                        isRemoveOriginal = false;
                                        break;
                                    }
                                }

                                if (isRemoveOriginal) {
                                    con.remove(i);
                                }
                            }
                        } catch (Exception e) {
                            // Not Receive Exception Forcely
                        }
                    }
                } else {
                    con.clear();
                }
            }
            DevLog.i(LOG_ENABLED, "type: "+type+", count: "+ListCondition.getVisibleCount(con));
            DevLog.writeEndLog();
        }

        // Returns the isChecked argument as it was passed in.
        return isChecked;
    }

    /**
     * Update preference data
     *
     * @param newLists
     * found category in Area audio list
     * @param beforeIds
     * has category id arraies.
     * @return comma separated ids of the kept categories
     */
    private String updateBeforeIds(final ArrayList<ListCondition> newLists,
            final ArrayList<ListCondition> beforeIds) {
        // For each previously selected entry, in its original order, finds the new entries with
        // the same id and type. It appends their ids to the comma-separated string and keeps them.
        // For example, a previous selection [5, 9] against a new list holding 9 and 12 gives "9",
        // and the selection becomes [9].
        String postStr = "";    // Create preference data;
        ArrayList<ListCondition> array = new ArrayList<ListCondition>();

        // Create preference data and applied list
        for (int i = 0; i < beforeIds.size(); i++) {
            ListCondition oldItem = beforeIds.get(i);
            for (int j = 0; j < newLists.size(); j++) {
                ListCondition newItem = newLists.get(j);
                if (newItem.getId() == oldItem.getId() && newItem.getType() == oldItem.getType()) {
                    if (postStr != "") {
                        postStr += ",";
                    }
                    postStr += newItem.getId();

                    // add to applied list
                    array.add(newItem);
                }
            }
        }

        // The caller's selection list is replaced in place by the matched new entries, so
        // dispInfo's before-ids now point to objects in the UI list. An empty selection returns an
        // empty string and stays empty.
        beforeIds.clear();
        beforeIds.addAll(array);

        return postStr;
    }

    /**
     * Returns category list.
     *
     * @param type 1: genre, 2: artist, 261: album
     */
    public ArrayList<ListCondition> getListCondition(final int type) {
        // Returns the live UI list, not a copy, including its header rows. It can be null if the
        // matching setter has not run. Any other type returns a new empty list.
        ArrayList<ListCondition> listCon = new ArrayList<ListCondition>();
        switch (type) {
            case 1:
                listCon = lstConGenreForUI;
                break;
            case 2:
                listCon = lstConArtistForUI;
                break;
            case 261:
                listCon = lstConAlbumForUI;
                break;
        }

        return listCon;
    }

    /**
     * Returns audio list.
     */
    public ArrayList<ListAreaAudio> getListAreaAudio() {
        // Returns the live track UI list with header rows, or null before setAreaAudio has run.
        // Changes made by the caller change this object's state.
        return lstAreaAudioForUI;
    }
}
