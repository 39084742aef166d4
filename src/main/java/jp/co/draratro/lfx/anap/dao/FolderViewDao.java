/*
 * Reads folder and audio rows from the app's shared database for a folder view: the music files
 * and subfolders under a parent folder, file counts per storage or per folder subtree, folder
 * paths, and track ID lists used to drive playback. Every query runs inside a block synchronized
 * on the shared mSyncObj, obtains the database through getInstance(), and closes its cursor in a
 * finally block. Exceptions are caught and dropped, so callers get the defaults or whatever rows
 * were copied before the failure. Several SQL templates contain %s slots that String.format fills
 * with caller-supplied condition text before binding the ? parameters. getFolder inserts
 * initial-letter header items through addTrackInitialData, which keeps the last inserted initial
 * in the instance field mLastInitial between calls.
 */
package jp.co.draratro.lfx.anap.dao;

import static jp.co.draratro.lfx.anap.dao.CommonDao.*;
import static jp.co.draratro.lfx.anap.entity.Common.close;

import android.database.Cursor;

import java.util.ArrayList;

import jp.co.draratro.lfx.anap.entity.ListAreaAudio;
import jp.co.draratro.lfx.anap.entity.ListFolderView;

/**
 * フォルダビューDAO
 */
public class FolderViewDao {
    /** 取得結果の列名 */
    private static final String ALBUMID = "ALBUMID";
    private static final String ARTISTID = "ARTISTID";
    private static final String BITRATE = "BITRATE";
    private static final String BITWIDTH = "BITWIDTH";
    private static final String DURATION = "DURATION";
    private static final String FILECOUNT = "FILECOUNT";
    private static final String FOLDERID = "FOLDERID";
    private static final String FOLDERIDPATH = "FOLDERIDPATH";
    private static final String FORMAT = "FORMAT";
    private static final String INITIAL = "INITIAL";
    private static final String NAME = "NAME";
    private static final String PLAYABLE = "PLAYABLE";
    private static final String RATINGTYPE = "RATINGTYPE";
    private static final String SAMPLERATE = "SAMPLERATE";
    private static final String STORAGEID = "STORAGEID";
    private static final String TRACKID = "TRACKID";
    private static final String TRACKTITLE = "TRACKTITLE";

    /** 外付けストレージの音楽ファイル数取得用SQL */
    // AudioTblから取得する
    // ストレージIDとファイル状態によるWHERE句 UpdateFlag >= 752
    private static final String SELECT_FILE_COUNT_OF_STORAGE = "SELECT COUNT(*) AS FILECOUNT"
        + " FROM " + AUDIO_TBL_S
        + " WHERE " + IMPORTTYPE_FLD_S + " = ?"
        + " AND " + UPDATEFLAG_FLD_S + " >= 752 %s ";

    /** 外付けストレージの OBJECT ID(デフォルトのフォルダ)取得用SQL */
    private static final String SELECT_FOLDER_ID_OF_STORAGE = "SELECT " + OBJECTID_FLD_S + " AS FOLDERID"
            + " FROM " + FOLDER_TBL_S
            + " WHERE " + PARENTID_FLD_S + " = ?";

    /** ファイルリスト取得用SQL */
    private static final String SELECT_FILE = "SELECT " + OBJECTID_FLD_S + " AS TRACKID,"
            + " " + FILENAME_FLD_S + " AS NAME,"
            + " " + NAME_FLD_S + " AS TRACKTITLE,"
            + " " + AUDIOCODECS_FLD_S + " AS FORMAT,"
            + " " + AUDIOSAMPLERATE_FLD_S + " AS SAMPLERATE,"
            + " " + AUDIOBITRATE_FLD_S + " AS BITRATE,"
            + " " + AUDIOBITWIDTH_FLD_S + " AS BITWIDTH,"
            + " " + RATINGVALUE_FLD_S + " AS RATINGTYPE,"
            + " " + FILEINITIAL_FLD_S + " AS INITIAL,"
            + " " + DURATION_FLD_S + " AS DURATION,"
            + " " + POSSIBLEPLAYBACK_FLD_S + " AS PLAYABLE,"
            + " " + IMPORTTYPE_FLD_S + " AS STORAGEID"
            + " FROM " + AUDIO_TBL_S
            + " WHERE " + PARENTID_FLD_S + " = ?"
            + " AND " + UPDATEFLAG_FLD_S + " >= 752 %s "
            + " ORDER BY " + FILESORT_FLD_S;

    /** プレイヤーを制御するためのファイルリスト取得用SQL */
    private static final String SELECT_FILE_FOR_PLAY = "SELECT " + OBJECTID_FLD_S + " AS TRACKID,"
            + " " + FILENAME_FLD_S + " AS NAME,"
            + " " + RATINGVALUE_FLD_S + " AS RATINGTYPE,"
            + " " + POSSIBLEPLAYBACK_FLD_S + " AS PLAYABLE"
            + " FROM " + AUDIO_TBL_S
            + " WHERE " + PARENTID_FLD_S + " = ?"
            + " AND " + UPDATEFLAG_FLD_S + " >= 752 %s "
            + " ORDER BY " + FILESORT_FLD_S;

    /** フォルダリスト取得用SQL */
    private static final String SELECT_FOLDER = "SELECT " + OBJECTID_FLD_S + " AS FOLDERID,"
            + " " + NAME_FLD_S + " AS NAME,"
            + " " + NAMEINITIAL_FLD_S + " AS INITIAL,"
            + " " + IMPORTTYPE_FLD_S + " AS STORAGEID,"
            + " " + PHYSICALPATH_FLD_S + " AS FOLDERIDPATH"
            + " FROM " + FOLDER_TBL_S
            + " WHERE " + PARENTID_FLD_S + " = ?"
            + " ORDER BY " + FOLDERSORT_FLD_S;

    /** フルパス取得用SQL */
    private static final String SELECT_FOLDERIDPATH = "SELECT " + PHYSICALPATH_FLD_S + " AS FOLDERIDPATH,"
            + " " + IMPORTTYPE_FLD_S + " AS STORAGEID"
            + " FROM " + FOLDER_TBL_S
            + " WHERE " + OBJECTID_FLD_S + " = ?";

    /** フルパス取得用SQL */
    private static final String SELECT_FOLDERIDPATH_OF_TRACK = "SELECT " + PHYSICALPATH_FLD_S + " AS FOLDERIDPATH,"
            + " " + IMPORTTYPE_FLD_S + " AS STORAGEID"
            + " FROM " + FOLDER_TBL_S
            + " WHERE " + OBJECTID_FLD_S
            + " =  (SELECT " + PARENTID_FLD_S + " FROM " + AUDIO_TBL_S + " WHERE " + OBJECTID_FLD_S + " = ?)";

    /** サブフォルダーを含むファイルのリスト取得用SQL */
    private static final String SELECT_FILE_CONTAINS_SUBFOLDER = "SELECT B." + OBJECTID_FLD_S + " AS TRACKID,"
            + " B." + FILENAME_FLD_S + " AS NAME,"
            + " B." + ARTIST_FLD_S + " AS ARTISTID,"
            + " B." + REFERENCEID_FLD_S + " AS ALBUMID,"
            + " A." + OBJECTID_FLD_S + " AS FOLDERID,"
            + " B." + RATINGVALUE_FLD_S + " AS RATINGTYPE,"
            + " B." + POSSIBLEPLAYBACK_FLD_S + " AS PLAYABLE"
            + " FROM " + FOLDER_TBL_S + " AS A "
            + " LEFT JOIN " + AUDIO_TBL_S + " AS B"
            + " ON A." + OBJECTID_FLD_S + " = B." + PARENTID_FLD_S
            + " WHERE A." + IMPORTTYPE_FLD_S + " = ?"
            + " %s "
            + " AND A." + OBJECTID_FLD_S + " IS NOT NULL "
            + " AND B." + OBJECTID_FLD_S + " IS NOT NULL "
            + " AND B." + UPDATEFLAG_FLD_S + " >= 752%s"
            + " ORDER BY A." + FOLDERSORT_FLD_S + ", B." + FILESORT_FLD_S;

    /** サブフォルダーを含む音楽ファイルの条件 */
    private static final String FOLDER_CONDITION = " AND A." + PHYSICALPATH_FLD_S + " LIKE ?";
    /**
     * Adds a ? placeholder, so queries built with this fragment bind one extra argument after the
     * storage ID and the optional LIKE path; callers here bind "1".
     */
    private static final String FOLDER_PLAYABLE = " AND B." + POSSIBLEPLAYBACK_FLD_S + " = ? ";

    // 直前に追加したイニシャル
    private String mLastInitial = "";


    /**
     * 外付けストレージの音楽ファイル数を取得
     * @param pStorageId ImportType
     * @param pCodecCondition 形式制限
     * @return 音楽ファイル数
     */
    public int getFileCountOfStorage(int pStorageId, String pCodecCondition){

        // Counts audio rows of one storage whose update flag is at least 752, narrowed further by
        // the caller's codec condition; the method returns 0 when no count was read.
        Cursor c = null;
        int fileCount = 0;
        // A negative storage ID skips the query entirely and yields 0.
        if(pStorageId >= 0){
            synchronized (mSyncObj){
                try{
                    // 外付けストレージ内の音楽ファイル数を取得するSQLを組み立てる
                    String sqlString = String.format(SELECT_FILE_COUNT_OF_STORAGE, pCodecCondition);

                    // pCodecCondition has already been placed after the ">= 752" test, so it must
                    // be empty or text that continues the WHERE clause; only the storage ID is
                    // bound.
                    c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pStorageId)});
                    if(c != null && c.moveToFirst()){
                        // COUNT(*) yields one row even when nothing matches, so an empty storage
                        // still returns 0 through this path.
                        fileCount = c.getInt(c.getColumnIndexOrThrow("FILECOUNT"));
                    }
                }catch(Exception e){
                }finally{
                    close(c);
                }
            }
        }
        return fileCount;
    }

    /**
     * 外付けストレージの OBJECT ID(デフォルトのフォルダ)を取得
     * @param pStorageId ImportType
     * @return OBJECT ID
     */
    public int getFolderIdOfStorage(int pStorageId){

        // Finds the folder whose parent ID is a fixed offset plus the storage ID; 0 is returned
        // for a negative storage ID, for no match, or on any error.
        Cursor c = null;
        int id = 0;
        if(pStorageId >= 0){
            synchronized (mSyncObj){
                try{
                    // ストレージのルートフォルダの親ID
                    int storageId = 268435456 + pStorageId;
                    // The bound value is 268435456 + pStorageId, so storage 3 binds 268435459; the
                    // query has no ORDER BY, so with several matching folders the row read first
                    // is taken.
                    c = getInstance().getDb().rawQuery(SELECT_FOLDER_ID_OF_STORAGE, new String[]{String.valueOf(storageId)});
                    if(c != null && c.moveToFirst()){
                        id = c.getInt(c.getColumnIndexOrThrow("FOLDERID"));
                    }
                }catch(Exception e){
                }finally{
                    close(c);
                }
            }
        }
        return id;
    }

    /**
     * 音楽ファイル一覧を取得
     * @param pFileList 音楽ファイル一覧
     * @param pFolderId 親フォルダID
     * @param pCodecCondition 形式制限
     */
    public void getFile(ArrayList<ListFolderView> pFileList, int pFolderId, String pCodecCondition){

        if(pFileList == null){
            pFileList = new ArrayList<ListFolderView>();
        }

        Cursor c = null;
        // Holding mSyncObj keeps this query from running at the same time as other DAO queries
        // that lock the same object.
        synchronized (mSyncObj){
            try{
                // 音楽ファイル取得SQLを組み立てる
                String sqlString = String.format(SELECT_FILE, pCodecCondition);

                // Selects only files directly in pFolderId, filtered by the update flag and the
                // codec condition, and sorted by the file sort column.
                c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pFolderId)});
                // An empty result or a failed query leaves the list unchanged.
                if(c != null && c.moveToFirst()){
                    int size = c.getCount();
                    // 音楽ファイルに関するデータをListに移す
                    for(int i = 0; i < size; i ++){
                        // Each row becomes one file entry appended after whatever the list already
                        // holds; its type is set to 2, where folders use 1.
                        ListFolderView folderView = new ListFolderView();
                        // オーディオファイル固有のID
                        folderView.setTrackId(c.getInt(c.getColumnIndexOrThrow("TRACKID")));
                        // 音楽ファイル名称
                        folderView.setName(c.getString(c.getColumnIndexOrThrow("NAME")));
                        // タイトル
                        folderView.setTrackTitle(c.getString(c.getColumnIndexOrThrow("TRACKTITLE")));
                        // フォーマット
                        folderView.setFormat(c.getInt(c.getColumnIndexOrThrow("FORMAT")));
                        // サンプリングレート
                        folderView.setSampleRate(c.getInt(c.getColumnIndexOrThrow("SAMPLERATE")));
                        // ビットレート
                        folderView.setBitRate(c.getInt(c.getColumnIndexOrThrow("BITRATE")));
                        // ビット幅
                        folderView.setBitWidth(c.getInt(c.getColumnIndexOrThrow("BITWIDTH")));
                        // お気に入り
                        folderView.setRatingType(c.getInt(c.getColumnIndexOrThrow("RATINGTYPE")));
                        // ファイルイニシャル
                        folderView.setInitial(c.getString(c.getColumnIndexOrThrow("INITIAL")));
                        // 再生時間
                        folderView.setDuration(c.getInt(c.getColumnIndexOrThrow("DURATION")));
                        // 再生可能
                        folderView.setPlayable(c.getInt(c.getColumnIndexOrThrow("PLAYABLE")));
                        // ストレージ種別
                        folderView.setStorageId(c.getInt(c.getColumnIndexOrThrow("STORAGEID")));
                        // 種別（音楽か、フォルダか）
                        folderView.setType(2);

                        pFileList.add(folderView);

                        // The loop runs getCount() times starting from the first row, so each row
                        // is visited once; a missing column throws and ends the loop, keeping the
                        // entries already added.
                        c.moveToNext();
                    }
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
    }

    /**
     * 音楽ファイル一覧と開始位置を取得
     * @param pTrackIdList 音楽ファイル一覧(IDのみ)
     * @param pFolderId 親フォルダID
     * @param pStartTrackId 処理を開始したい音楽ファイルID
     * @param pCodecCondition 形式制限
     * @return 処理を開始したい音楽ファイルIDの音楽ファイル一覧でのインデックス
     */
    public int getFileIdsAndStartPos(ArrayList<ListAreaAudio> pTrackIdList, int pFolderId, int pStartTrackId, String pCodecCondition){

        if(pTrackIdList == null){
            pTrackIdList = new ArrayList<ListAreaAudio>();
        }

        Cursor c = null;
        // Stays 0 when pStartTrackId is not found, so playback then starts from the first track.
        int startPos = 0;
        synchronized (mSyncObj){
            try{
                // プレイヤーを制御するための音楽ファイル取得SQLを組み立てる
                String sqlString = String.format(SELECT_FILE_FOR_PLAY, pCodecCondition);

                // The same folder, update flag, codec and sort rules as getFile apply, so the
                // indices line up with the file order that getFile produces.
                c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pFolderId)});
                if(c != null && c.moveToFirst()){
                    int size = c.getCount();
                    // 音楽ファイルに関するデータをListに移す
                    for(int i = 0; i < size; i ++){
                        ListAreaAudio area = new ListAreaAudio();
                        // オーディオファイル固有のID
                        int trackId =  c.getInt(c.getColumnIndexOrThrow("TRACKID"));
                        area.setId(trackId);
                        // お気に入り
                        area.setRatingType(c.getInt(c.getColumnIndexOrThrow("RATINGTYPE")));
                        // 再生可能
                        area.setPlayable(c.getInt(c.getColumnIndexOrThrow("PLAYABLE")));

                        // startPos is the row index within this result, not the position in
                        // pTrackIdList; with IDs 10, 20, 30 and start ID 30 it becomes 2, and a
                        // repeated ID leaves the last match.
                        if(pStartTrackId == trackId){
                            startPos = i;
                        }
                        pTrackIdList.add(area);

                        c.moveToNext();
                    }
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
        return startPos;
    }

    /**
     * フォルダ一覧を取得
     * @param pFolderList フォルダ一覧
     * @param pFolderId 親フォルダID
     * @param pCodecCondition 形式制限
     */
    public void getFolder(ArrayList<ListFolderView> pFolderList, int pFolderId, String pCodecCondition){

        if(pFolderList == null){
            pFolderList = new ArrayList<ListFolderView>();
        }

        Cursor c = null;
        synchronized (mSyncObj){
            try{
                // Folders are neither filtered by codec nor by update flag; the codec condition
                // only affects the file count computed for each folder.
                c = getInstance().getDb().rawQuery(SELECT_FOLDER, new String[]{String.valueOf(pFolderId)});
                if(c != null && c.moveToFirst()){

                    int size = c.getCount();

                    // フォルダに関するデータをListに移す
                    for(int i = 0; i < size; i ++){

                        ListFolderView folderView = new ListFolderView();

                        //Initialの処理
                        String initial = c.getString(c.getColumnIndexOrThrow("INITIAL")) + "/";
                        // The header is added before the folder itself, so a header always comes
                        // first; for initials A, A, B the list becomes header "A/", folder,
                        // folder, header "B/", folder.
                        addTrackInitialData(pFolderList, i, 1, initial);

                        // フォルダID
                        folderView.setFolderId(c.getInt(c.getColumnIndexOrThrow("FOLDERID")));
                        // フォルダ名
                        folderView.setName(c.getString(c.getColumnIndexOrThrow("NAME")));
                        // フォルダイニシャル
                        folderView.setInitial(initial);
                        // ストレージ種別
                        int storageId = c.getInt(c.getColumnIndexOrThrow("STORAGEID"));
                        folderView.setStorageId(storageId);
                        // 種別（音楽か、フォルダか）
                        folderView.setType(1);
                        // フルパス
                        String folderIdPath = c.getString(c.getColumnIndexOrThrow("FOLDERIDPATH"));
                        folderView.setFolderIdPath(folderIdPath);
                        // フォルダ内音楽数
                        int fileCount = getFileCountContainsSubFolder(storageId, folderIdPath, pCodecCondition);
                        // The count comes from a nested query made while this method still holds
                        // mSyncObj; Java monitors are reentrant, so the nested synchronized block
                        // on the same object does not block.
                        folderView.setFileCount(fileCount);

                        // The folder item is appended after any header that addTrackInitialData
                        // inserted for it.
                        pFolderList.add(folderView);

                        c.moveToNext();
                    }
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
    }


    /**
     * フルパスとストレージ種別を取得
     * @param pFolderId フォルダID
     * @return フルパスとストレージ種別
     */
    public Object[] getFolderIdPath(int pFolderId){

        Cursor c = null;
        // Both defaults ("" and -1) are returned unchanged when the folder ID has no row or the
        // query fails.
        String folderIdPath = "";
        int storageId = -1;
        synchronized (mSyncObj){
            try{
                c = getInstance().getDb().rawQuery(SELECT_FOLDERIDPATH, new String[]{String.valueOf(pFolderId)});
                if(c != null && c.moveToFirst()){
                    folderIdPath = c.getString(c.getColumnIndexOrThrow("FOLDERIDPATH"));
                    storageId = c.getInt(c.getColumnIndexOrThrow("STORAGEID"));
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
        // Element 0 is the path String and element 1 the storage ID boxed as an Integer; callers
        // must cast each element to its type.
        return new Object[]{folderIdPath, storageId};
    }

    /**
     * フルパスとストレージ種別を取得
     * @param pTrackId TrackId
     * @return フルパスとストレージ種別
     */
    public Object[] getFolderIdPathOfTrack(int pTrackId){

        Cursor c = null;
        String folderIdPath = "";
        int storageId = -1;
        synchronized (mSyncObj){
            try{
                // The subquery looks up the track's parent folder ID, so the result describes the
                // folder that directly contains the track.
                c = getInstance().getDb().rawQuery(SELECT_FOLDERIDPATH_OF_TRACK, new String[]{String.valueOf(pTrackId)});
                if(c != null && c.moveToFirst()){
                    folderIdPath = c.getString(c.getColumnIndexOrThrow("FOLDERIDPATH"));
                    storageId = c.getInt(c.getColumnIndexOrThrow("STORAGEID"));
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
        return new Object[]{folderIdPath, storageId};
    }

    /**
     * サブフォルダーを含む音楽件数を取得
     * @param pStorageId ストレージId
     * @param pFolderIdPath 選択フォルダーフルパス
     * @param pCodecCondition 形式制限
     * @return ファイルの個数
     */
    public int getFileCountContainsSubFolder(int pStorageId, String pFolderIdPath, String pCodecCondition){

        Cursor c = null;
        int count = 0;
        synchronized (mSyncObj){
            try{
                // The path LIKE fragment comes first so that its ? lines up after the storage ID;
                // the codec condition follows with no placeholders of its own.
                String condition = FOLDER_CONDITION + pCodecCondition;
                // The second slot is empty, so this count includes tracks whether or not they are
                // playable.
                String sqlString = String.format(SELECT_FILE_CONTAINS_SUBFOLDER, condition, "");
                // The trailing % makes a prefix match: the folder "X" matches itself and every
                // folder whose path starts with "X", including all nested subfolders.
                String param = pFolderIdPath + "%";

                // Bind order follows placeholder order: storage ID, then the LIKE pattern.
                c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pStorageId), param});
                if(c != null && c.moveToFirst()){

                    // The IS NOT NULL tests turn the LEFT JOIN into rows for folders that actually
                    // hold audio, so the row count is the number of matching tracks.
                    count = c.getCount();
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
        return count;
    }

    /**
     * 【再生処理】サブフォルダーを含む音楽一覧を取得
     * @param pTrackIdList 音楽ファイル一覧
     * @param pStorageId ストレージId
     * @param pFolderIdPath フォルダIdパス
     * @param pCodecCondition 形式制限
     */
    public void getFileContainsSubFolder(ArrayList<ListAreaAudio> pTrackIdList, int pStorageId, String pFolderIdPath,
            String pCodecCondition){

        if(pTrackIdList == null){
            pTrackIdList = new ArrayList<ListAreaAudio>();
        }

        Cursor c = null;
        synchronized (mSyncObj){
            try{
                // プレイヤーを制御するための音楽ファイル取得SQLを組み立てる
                String condition = FOLDER_CONDITION + pCodecCondition;
                // Unlike the counting query, the playable fragment fills the second slot, so only
                // tracks whose playback flag equals the bound value are returned.
                String sqlString = String.format(SELECT_FILE_CONTAINS_SUBFOLDER, condition, FOLDER_PLAYABLE);
                String param = pFolderIdPath + "%";

                // Three values bind in placeholder order: storage ID, path prefix pattern, and "1"
                // for the playable test.
                c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pStorageId), param, String.valueOf(1)});
                if(c != null && c.moveToFirst()){

                    int size = c.getCount();

                    // サブフォルダーを含む音楽ファイルに関するデータをListに移す
                    for(int i = 0; i < size; i ++){

                        ListAreaAudio area = new ListAreaAudio();
                        // オーディオファイル固有のID
                        area.setId(c.getInt(c.getColumnIndexOrThrow("TRACKID")));
                        // アーティストID
                        area.setArtistId(c.getInt(c.getColumnIndexOrThrow("ARTISTID")));
                        // アルバムID
                        area.setAlbumId(c.getInt(c.getColumnIndexOrThrow("ALBUMID")));
                        // お気に入り
                        area.setRatingType(c.getInt(c.getColumnIndexOrThrow("RATINGTYPE")));
                        // 再生可能
                        area.setPlayable(c.getInt(c.getColumnIndexOrThrow("PLAYABLE")));
                        // ストレージID
                        area.setImportType(pStorageId);

                        // Rows arrive sorted by folder sort, then by file sort within each folder,
                        // so the list follows the folder tree order.
                        pTrackIdList.add(area);

                        c.moveToNext();
                    }
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
    }

    /**
     * サブフォルダーを含む音楽ID一覧を取得
     * @param pStorageId ストレージId
     * @param pFolderIdPath フォルダIdパス
     * @return 音楽ファイル一覧(IDのみ)
     */
    public ArrayList<Integer> getFileIdContainsSubFolder(int pStorageId, String pFolderIdPath){

        // A new list is always returned, empty when nothing matches or the query fails.
        ArrayList<Integer> trackIdList = new ArrayList<Integer>();

        Cursor c = null;
        synchronized (mSyncObj){
            try{
                // サブフォルダーを含む音楽ファイル取得SQLを組み立てる
                String sqlString = String.format(SELECT_FILE_CONTAINS_SUBFOLDER, FOLDER_CONDITION, "");
                // No codec or playable filter is applied here; only the storage, the path prefix
                // and the update flag narrow the result.
                String param = pFolderIdPath + "%";

                // Two values are bound because the second format slot was left empty.
                c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pStorageId), param});
                if(c != null && c.moveToFirst()){

                    int size = c.getCount();

                    // サブフォルダーを含む音楽ファイルに関するデータをListに移す
                    for(int i = 0; i < size; i ++){
                        trackIdList.add(c.getInt(c.getColumnIndexOrThrow("TRACKID")));
                        c.moveToNext();
                    }
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
        return trackIdList;
    }

    /**
     * 【再生処理】ストレージ内の音楽一覧を取得
     * @param pTrackIdList 音楽ファイル一覧
     * @param pStorageId ストレージId
     * @param pCodecCondition 形式制限
     */
    public void getFileContainsSubFolder(ArrayList<ListAreaAudio> pTrackIdList, int pStorageId, String pCodecCondition){

        if(pTrackIdList == null){
            pTrackIdList = new ArrayList<ListAreaAudio>();
        }

        Cursor c = null;
        synchronized (mSyncObj){
            try{
                // プレイヤーを制御するための音楽ファイル取得SQLを組み立てる
                String condition = pCodecCondition;
                // With no path fragment, this covers every folder of the storage; the codec
                // condition fills the first slot and the playable test the second.
                String sqlString = String.format(SELECT_FILE_CONTAINS_SUBFOLDER, condition, FOLDER_PLAYABLE);

                // Only two values are bound because no LIKE placeholder is present: storage ID,
                // then "1" for the playable test.
                c = getInstance().getDb().rawQuery(sqlString, new String[]{String.valueOf(pStorageId), String.valueOf(1)});
                if(c != null && c.moveToFirst()){

                    int size = c.getCount();

                    // サブフォルダーを含む音楽ファイルに関するデータをListに移す
                    for(int i = 0; i < size; i ++){

                        ListAreaAudio area = new ListAreaAudio();
                        // オーディオファイル固有のID
                        area.setId(c.getInt(c.getColumnIndexOrThrow("TRACKID")));
                        // アーティストID
                        area.setArtistId(c.getInt(c.getColumnIndexOrThrow("ARTISTID")));
                        // アルバムID
                        area.setAlbumId(c.getInt(c.getColumnIndexOrThrow("ALBUMID")));
                        // お気に入り
                        area.setRatingType(c.getInt(c.getColumnIndexOrThrow("RATINGTYPE")));
                        // 再生可能
                        area.setPlayable(c.getInt(c.getColumnIndexOrThrow("PLAYABLE")));
                        // ストレージID
                        area.setImportType(pStorageId);

                        pTrackIdList.add(area);

                        c.moveToNext();
                    }
                }
            }catch(Exception e){
            }finally{
                close(c);
            }
        }
    }

    /**
     * イニシャルが変わる位置に、それを表記するための見出し項目をリストに追加。
     * @param pResult リスト
     * @param pPos リスト内での位置（先頭は無条件に追加する）
     * @param pTrackOrFolder 見出し項目の種別
     * @param pInitialString 表示する文字列
     */
    private void addTrackInitialData(ArrayList<ListFolderView> pResult, int pPos, int pTrackOrFolder, String pInitialString){
        // A header is added at position 0 or when the initial differs from the last one added;
        // mLastInitial survives between calls, but position 0 always forces a fresh header.
        if((pPos == 0) || (pInitialString != null && !pInitialString.equals(mLastInitial))){
            // 初回、もしくはイニシャルが違う場合、文字列を追加
            ListFolderView folderItem = new ListFolderView();
            folderItem.setInitial(pInitialString);
            folderItem.setType(pTrackOrFolder);
            folderItem.setIsInitial(true);

            pResult.add(folderItem);
            // Remembering the initial lets later calls skip consecutive folders that share it, so
            // each run of equal initials gets one header.
            mLastInitial = pInitialString;
        }
    }


}
