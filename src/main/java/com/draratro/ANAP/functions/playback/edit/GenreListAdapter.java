/*
 * Shows each genre string as a row with a title and a radio button. A row whose text matches the
 * MBAPID_GENRES_LIST3 string is disabled: its text is dimmed and its radio button hidden.
 * setPosition picks the checked row, and that row always shows its radio button, even when
 * disabled. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.draratro.ANAP.functions.playback.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.ArrayList;

/**
 * This adapter class provides views representing
 * the genre list.
 */
public class GenreListAdapter extends ArrayAdapter<String> {

    // Context
    private Context mContext;

    // Layout inflater
    private LayoutInflater mInflater;

    // Check position
    private int mPosition = -1;

    /**
     * Holds the child views of a row in its tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        // Title
        private TextView title;
        // Radio button
        private RadioButton radioBtn;
    }

    /**
     * Constructor
     * @param context Context
     * @param genreList Genre list
     */
    public GenreListAdapter(Context context, ArrayList<String> genreList) {
        super(context, 0, genreList);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isEnabled(int position) {
        boolean ret = false;
        // A position at or past the end of the list counts as disabled.
        if (position < getCount()) {
            String title = getItem(position);
            // Rows are matched by text, so every row equal to that string is disabled.
            if (mContext.getString(R.string.MBAPID_GENRES_LIST3).equals(title)) {
                ret = false;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewholder;
        if ( convertView == null ) {
            convertView = mInflater.inflate(R.layout.item_genre_list, parent, false);
            viewholder = new ViewHolder();
            viewholder.title = (TextView) convertView.findViewById(R.id.item_genre_list_title);
            viewholder.radioBtn = (RadioButton) convertView.findViewById(R.id.item_genre_list_radio_button);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Computed once and used both for the text colour and for the radio button's visibility.
        boolean isEnabled = isEnabled(position);
        if (viewholder.title != null) {
            viewholder.title.setText(getItem(position));
            int res = (isEnabled) ? R.color.white : R.color.white_50;
            viewholder.title.setTextColor(mContext.getResources().getColor(res));
        }
        if (viewholder.radioBtn != null) {
            if (isEnabled) {
                viewholder.radioBtn.setVisibility(View.VISIBLE);
            } else {
                viewholder.radioBtn.setVisibility(View.GONE);
            }
            // The checked row shows its radio button even if it is disabled; the default of -1
            // leaves no row checked.
            if (mPosition == position) {
                viewholder.radioBtn.setChecked(true);
                viewholder.radioBtn.setVisibility(View.VISIBLE);
            } else {
                // Recycled rows keep their old checked state, so each row that is not selected
                // must be unchecked here.
                viewholder.radioBtn.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Only stores the index; rows already on screen keep their old state until they are drawn
     * again.
     */
    public void setPosition(int position) {
        mPosition = position;
    }

}
