/*
 * Adapts a list of strings to rows of R.layout.list_text, with one string per row.
 */
package com.draratro.ANAP.functions.albums;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

/**
 * List adapter for the track titles shown in the delete-album dialog.
 * id is the text view id inside the row; 0 means the row itself is the text view.
 */
public class DeleteContentAdapter extends ArrayAdapter<String> {

    /**
     * ArrayAdapter keeps the given list itself, so later changes to data appear after
     * notifyDataSetChanged.
     */
    public DeleteContentAdapter(Context context, int id, ArrayList<String> data) {
        super(context, R.layout.list_text, id, data);
    }
}
