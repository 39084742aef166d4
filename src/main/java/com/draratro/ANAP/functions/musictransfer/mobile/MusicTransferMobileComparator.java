/*
 * Orders mobile transfer items and path strings. Names and paths compare case-insensitively, with
 * null treated as empty. The date comparator sorts newest first and falls back to name order when
 * dates tie.
 */
package com.draratro.ANAP.functions.musictransfer.mobile;

import java.util.Comparator;

public class MusicTransferMobileComparator {
    /**
     * 名前比較(大文字小文字を区別しない、nullは空文字扱い)
     *
     * @param name0
     * @param name1
     * @return
     */
    private static int ComparatorName(String name0, String name1) {
        // Null becomes the empty string, so a null name sorts before any non-empty name and equals
        // an empty one.
        if (name0 == null) {
            name0 = "";
        }
        if (name1 == null) {
            name1 = "";
        }

        return name0.compareToIgnoreCase(name1);
    }

    public static class ComparatorName implements Comparator<MusicTransferMobileItem> {
        /**
         * 名前昇順比較
         *
         */
        @Override
        public int compare(MusicTransferMobileItem item0, MusicTransferMobileItem item1) {
            String name0 = item0.getName();
            String name1 = item1.getName();

            return ComparatorName(name0, name1);
        }
    }

    /**
     * CalcTask uses this to sort the file paths it collects. The whole path string is compared, so
     * folder parts decide the order before file names do.
     */
    public static class ComparatorPath implements Comparator<String> {
    	@Override
    	public int compare(String  path0 , String  path1) {
    		return ComparatorName(path0, path1);
    	}
    }

    public static class ComparatorDate implements Comparator<MusicTransferMobileItem> {
        /**
         * 更新日時降順比較
         *
         */
        @Override
        public int compare(MusicTransferMobileItem item0, MusicTransferMobileItem item1) {
            Long date0 = item0.getDate();
            Long date1 = item1.getDate();
            // The arguments are swapped to get descending order. Comparing a date of 200 with a
            // date of 100 gives a negative result, which puts the newer item first.
            int  retVal = date1.compareTo(date0);
    		if (retVal == 0) {
    			retVal = ComparatorName(item0.getName(), item1.getName());
    		}
            return retVal;
        }
    }
}
