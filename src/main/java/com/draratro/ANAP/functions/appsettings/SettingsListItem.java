/*
 * Holds one settings row: its name, whether it can be selected (true by default), and whether its
 * current value text is shown, which is set in the constructor.
 */
package com.draratro.ANAP.functions.appsettings;

class SettingsListItem {

	// 項目名
	private String mItemName;
	// 選択可否
	private boolean mIsEnable = true;
	// 現在の設定値の文字列表示可否
	boolean mIsVisibleValue = false;

	public SettingsListItem(boolean visible) {
		mIsVisibleValue = visible;
	}

	/** 項目名を設定 */
	void setName(String name) {
		mItemName = name;
	}

	/** 項目名を取得 */
	String getName() {
		return mItemName;
	}

	/** 選択可・不可を設定 */
	void setEnable(boolean enable) {
		mIsEnable = enable;
	}

	/** 選択可・不可を取得 */
	boolean isEnable() {
		return mIsEnable;
	}
}
