/*
 * Holds the values that an album-style list entry is sorted and shown by (id, sort name, release
 * year, type, initial, and thumbnail and check flags), and provides comparators over them.
 * getAlbumComparator maps a numeric sort type to one of those comparators. The name and release
 * comparators share the private static ComparatorName helper and the direction flag of
 * BaseComparator.
 */
package jp.co.draratro.lfx.anap.entity;

import java.util.ArrayList;
import java.util.Comparator;

public class ListCondition {
	private int id = 0;
	private String sortName = "";
	private int releaseYear = 0;
	private int type = 0;
	private String initial = "";
	private boolean isUseInitial = false;
	private boolean isThumbnailExist = false;
	private boolean chk = false;

	public ListCondition() {
	}

	/**
	 * Copies every field except chk, which stays false in the new object.
	 */
	public ListCondition(ListCondition lst) {
		this.id = lst.id;
		this.sortName = lst.sortName;
		this.releaseYear = lst.releaseYear;
		this.type = lst.type;
		this.initial = lst.initial;
		this.isUseInitial = lst.isUseInitial;
		this.isThumbnailExist = lst.isThumbnailExist;
	}

	public int getId() {
		return id;
	}

	public boolean isChk() {
		return chk;
	}

	public void setChk(boolean chk) {
		this.chk = chk;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUseInitial() {
		return isUseInitial;
	}

	public void setUseInitial(boolean isUseInitial) {
		this.isUseInitial = isUseInitial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public String getInitial() {
		return initial;
	}

	public int getReleaseYear() {
		return releaseYear;
	}

	public void setReleaseYear(int releaseYear) {
		this.releaseYear = releaseYear;
	}

	public boolean isThumbnailExist() {
		return isThumbnailExist;
	}

	public void setThumbnailExist(boolean exist) {
		this.isThumbnailExist = exist;
	}

	/**
	 * Returns the full size and skips no element by its flags. A null list throws
	 * NullPointerException.
	 */
	public static int getVisibleCount(ArrayList<ListCondition> lst) {
		return lst.size();
	}

	public static abstract class BaseComparator implements Comparator<ListCondition> {
		protected boolean mSortOrder = true;

		public BaseComparator(boolean sortOrder) {
			mSortOrder = sortOrder;
		}
	}

	/**
	 * Compares sortName ignoring case, with null treated as empty. A call written
	 * ListCondition.ComparatorName(a, b) resolves to this method and not to the nested class of
	 * the same name, because it is method-call syntax.
	 */
	private static int ComparatorName(ListCondition lstCon1, ListCondition lstCon2) {
		int retVal = 0;
		String str1, str2;

		str1 = lstCon1.getSortName();
		str2 = lstCon2.getSortName();
		if (str1 == null) {
			str1 = "";
		}
		if (str2 == null) {
			str2 = "";
		}
		retVal = str1.compareToIgnoreCase(str2);
		return retVal;
	}

	public static class ComparatorName extends BaseComparator {
		public ComparatorName(boolean sortOrder) {
			super(sortOrder);
		}

		@Override
		public int compare(ListCondition lstCon1, ListCondition lstCon2) {
			int retVal = 0;

			retVal = ListCondition.ComparatorName(lstCon1, lstCon2);
			if (this.mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	public static class ComparatorRelease extends BaseComparator {
		public ComparatorRelease(boolean sortOrder) {
			super(sortOrder);
		}

		/**
		 * Orders by release year ascending, then by sort name, and the direction flag negates
		 * both. Example: 2001 against 1998 gives 3, which places 1998 first, or 2001 first with
		 * sortOrder false.
		 */
		@Override
		public int compare(ListCondition lstCon1, ListCondition lstCon2) {
			int retVal = 0;
			int year1, year2;

			year1 = lstCon1.getReleaseYear();
			year2 = lstCon2.getReleaseYear();
			retVal = year1 - year2;
			if (retVal == 0) {
				retVal = ListCondition.ComparatorName(lstCon1, lstCon2);
			}
			if (this.mSortOrder == false) {
				retVal *= -1;
			}
			return retVal;
		}
	}

	/**
	 * Orders by id descending and takes no direction flag; ComparatorEarlyAlbum below is its
	 * reverse.
	 */
	public static class ComparatorNewlyAlbum implements Comparator<ListCondition> {
		@Override
		public int compare(ListCondition lstCon1, ListCondition lstCon2) {
			int id1, id2;

			id1 = lstCon1.getId();
			id2 = lstCon2.getId();
			return id2 - id1;
		}
	}

	public static class ComparatorEarlyAlbum implements Comparator<ListCondition> {
		@Override
		public int compare(ListCondition lstCon1, ListCondition lstCon2) {
			int id1, id2;

			id1 = lstCon1.getId();
			id2 = lstCon2.getId();
			return id1 - id2;
		}
	}

	/**
	 * Types 0, 1, 3, 4, 5 and 6 each map to a comparator, and 5 and 6 are the descending forms of
	 * 0 and 1. Any other value, including 2 and negatives, falls to the ascending name order, so
	 * the result is never null.
	 */
	public static Comparator<ListCondition> getAlbumComparator(int sortType) {
		Comparator<ListCondition> comparator = null;
		switch (sortType) {
		case 0:
			comparator = new ComparatorName(true);
			break;
		case 1:
			comparator = new ComparatorRelease(true);
			break;
		case 3:
			comparator = new ComparatorNewlyAlbum();
			break;
		case 4:
			comparator = new ComparatorEarlyAlbum();
			break;
		case 5:
			comparator = new ComparatorName(false);
			break;
		case 6:
			comparator = new ComparatorRelease(false);
			break;
		default:
			comparator = new ComparatorName(true);
			break;
		}
		return comparator;
	}

}
