/*
 * Mutable holder for one playlist's id, name, smart-list flag, object count, version and a UI
 * check flag. Both field constructors start with an empty name, a count of 0, version -1 and the
 * flag unchecked; the copy constructor copies every field except the check flag, which starts
 * false.
 */
package com.draratro.ANAP.functions.playlists;

public class PlaylistInfo {
    int m_id;
    String listName;
    boolean isSmartList;
    int listObjNum;
    int version;
    /**
     * Selection state for list screens; no constructor copies it.
     */
    boolean isCheck;


    public PlaylistInfo(){
        m_id = 0;
        listName = "";
        isSmartList = false;
        listObjNum = 0;
        version = -1;
        isCheck = false;
    }

    public PlaylistInfo(int id, boolean smartFlag){
        m_id = id;
        listName = "";
        isSmartList = smartFlag;
        listObjNum = 0;
        version = -1;
        isCheck = false;
    }

    /**
     * Copies fields from info, which must not be null, but always clears isCheck, so a copy starts
     * unselected.
     */
    public PlaylistInfo(PlaylistInfo info){
        m_id = info.m_id;
        listName = info.listName;
        isSmartList = info.isSmartList;
        listObjNum = info.listObjNum;
        version = info.version;
        isCheck = false;
    }
    public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public int getId() {
		return m_id;
	}

	public void setId(int id) {
		this.m_id = id;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public boolean isSmartList() {
		return isSmartList;
	}

	public void setSmartList(boolean isSmartList) {
		this.isSmartList = isSmartList;
	}

	public int getListObjNum() {
		return listObjNum;
	}

	public void setListObjNum(int listObjNum) {
		this.listObjNum = listObjNum;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
