/*
 * Adapts a list of strings to the platform single-choice rows, so a ListView in single-choice mode
 * can show the checked row.
 */
package com.draratro.ANAP.functions.appsettings;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter for the settings screens that check one row of a list.
 * id is the text view id inside the row; 0 means the row itself is the text view.
 */
public class SettingsCommonAdapter extends ArrayAdapter<String> {

    public SettingsCommonAdapter(Context context, int id, ArrayList<String> data) {
        // ArrayAdapter keeps the given list itself, so later changes to data appear after
        // notifyDataSetChanged.
        super(context, android.R.layout.simple_list_item_single_choice, id, data);
    }
}
