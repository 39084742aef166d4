/*
 * Holds one function's id, title, icon, priority and bundle, fixed at construction, plus a
 * listener and a skip flag that may change later.
 */
package com.draratro.ANAP.framework.functions;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * 機能一覧に関する情報を保持するデータクラス
 * 
 */
public class FunctionItem {

	/**
	 * 機能を一意に識別するID
	 */
	private final String mId;

	/**
	 * 機能リストに表示する名称
	 */
	private final CharSequence mTitle;

	/**
	 * 機能リストに表示するアイコン
	 */
	private final Drawable mIcon;

	/**
	 * 機能の提供者へ引き渡す情報
	 */
	private final Bundle mBundle;

	/**
	 * この機能を実行するためのリスナ
	 */
	private FunctionListener mListener;

	/**
	 * この項目を省略するかしないか
	 */
	private boolean mIsSkip = false;

	/**
	 * 一覧表示される順序を決定するプライオリティ
	 */
	private final int mPriority;

	/**
	 * コンストラクタ
	 * 
	 * @param id
	 *            機能を一意に識別するID
	 * @param title
	 *            機能リストに表示する名称
	 * @param icon
	 *            機能リストに表示するアイコン
	 * @param priority
	 *            一覧表示される順序を決定するプライオリティ
	 * @param bundle
	 * 			  機能の提供者へ引き渡す情報
	 */
	public FunctionItem(String id, CharSequence title, Drawable icon, int priority, Bundle bundle) {
		// References are stored as given; icon may be null, as FunctionFactory passes when no icon
		// was loaded.
		mId = id;
		mTitle = title;
		mIcon = icon;
		mPriority = priority;
		mBundle = bundle;
	}

	public String getId() {
		return mId;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * FunctionList.sortByPriority puts lower values first.
	 */
	public int getPriority() {
		return mPriority;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public void setListener(FunctionListener listener) {
		mListener = listener;
	}

	public FunctionListener getListener() {
		return mListener;
	}

	/**
	 * Starts false; FunctionItem itself does not read it.
	 */
	public void setSkip(boolean isSkip) {
		mIsSkip = isSkip;
	}

	public boolean getSkip() {
		return mIsSkip;
	}

}
