package com.draratro.ANAP.framework.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 機能一覧の情報
 * 
 */
public class FunctionList extends ArrayList<FunctionItem> {

	/**
	 * 識別IDで指定された機能情報を検索して返す<br>
	 * 並び順については考慮しない
	 * 
	 * @param id
	 *            機能に与えられたID
	 * @return このListに含まれる指定されたIDの機能情報
	 */
	public FunctionItem findItemById(String id) {
		// The first match is returned. With duplicate IDs, later items are unreachable through
		// this method.
		for (FunctionItem item : this) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 基底実装のシグネチャ違いアクセサ
	 * 
	 * @see java.util.ArrayList#add(int, Object)
	 */
	public void add(FunctionItem item, int index) {
		// The arguments are reversed relative to ArrayList.add(int, Object). Out-of-range indexes
		// throw as in ArrayList.
		add(index, item);
	}

	/**
	 * 機能IDから現在の機能一覧での表示位置を返す
	 * 
	 * @param id
	 *            機能ID
	 * @return 機能一覧での表示位置<br>
	 *         (先頭を0として)見つからなければ-1
	 */
	public int getFunctionPosition(String id) {
		int index = 0;
		for (FunctionItem item : this) {
			if (item.getId().equals(id)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	/**
	 * 機能IDで指定された機能をリストから削除する
	 * 
	 * @see java.util.ArrayList#remove(Object)
	 * @param id
	 *            機能ID
	 * @return 機能が存在し削除できた場合true
	 */
	public boolean remove(String id) {
		// An unknown ID passes null to remove(Object), which returns false.
		return remove(findItemById(id));

	}

	/**
	 * 機能一覧の順序を優先度軸でソートする<br>
	 * 
	 * @see FunctionItem#getPriority()
	 */
	public void sortByPriority() {
		// Collections.sort is stable, so items with equal priority keep their insertion order.
		Collections.sort(this, new PriorityComparator());
	}

	/**
	 * Priorityを軸にした{@link FunctionItem}の比較クラス
	 * 
	 */
	private static class PriorityComparator implements Comparator<FunctionItem> {
		@Override
		public int compare(FunctionItem lhs, FunctionItem rhs) {
			// The subtraction can overflow if priorities lie far apart, around more than
			// Integer.MAX_VALUE. For example, MIN_VALUE minus 1 wraps to a positive value.
			return lhs.getPriority() - rhs.getPriority();
		}
	}
}
