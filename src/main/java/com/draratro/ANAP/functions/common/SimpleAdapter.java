/*
 * Shows each string of the array in a platform single-choice row.
 */
package com.draratro.ANAP.functions.common;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Adapter of a single-choice list: one checkable row per string.
 */
public class SimpleAdapter extends ArrayAdapter<String> {

    /**
     * The array backs a fixed-size list, so add or remove on this adapter throws.
     */
    public SimpleAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_list_item_single_choice, objects);
    }
}
