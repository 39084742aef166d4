/*
 * Provides two orderings for ListRadioInfo lists: by sort name, with null treated as empty, or by
 * ascending index.
 */
package com.draratro.ANAP.functions.internetradio;

import java.util.Comparator;

import jp.co.draratro.lfx.anap.entity.ListRadioInfo;

public class RadioComparator {

    public static class ComparatorName implements Comparator<ListRadioInfo> {
        public int compare(ListRadioInfo info1, ListRadioInfo info2) {
            String name1 = info1.getSortName();
            String name2 = info2.getSortName();
            if (name1 == null) {
                name1 = "";
            }

            if (name2 == null) {
                name2 = "";
            }

            // String.compareTo compares UTF-16 code units, so the order is case-sensitive: "B"
            // sorts before "a", and an empty or null name sorts first.
            return name1.compareTo(name2);
        }
    }

    public static class ComparatorIndex implements Comparator<ListRadioInfo> {

        @Override
        public int compare(ListRadioInfo con1, ListRadioInfo con2) {
            int index1 = con1.getIndex();
            int index2 = con2.getIndex();
            // Subtracting gives ascending index order; for example, indexes 3 and 7 give -4, which
            // puts con1 first.
            return index1 - index2;
        }
    }
}
