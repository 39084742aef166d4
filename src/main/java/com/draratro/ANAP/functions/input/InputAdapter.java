/*
 * Fills each row of the input list from an InputFragment.InputListItem: the name text, the icon
 * resource, and a marker image that is shown only for the selected item. Rows are reused through a
 * view holder kept in the row's tag, so each inflated row looks up its child views only once.
 */
package com.draratro.ANAP.functions.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

/**
 * <b>Adapter class for displaying the list of input types. </b>
 * <li>Displays the icons and names of the input types.
 *
 */
public class InputAdapter extends ArrayAdapter<InputFragment.InputListItem> {
    private LayoutInflater mInflater;
    /**
     * Caches the three child views of one row, so recycled rows skip findViewById.
     */
    static class InputHolder {
        ImageView icon;
        TextView name;
        ImageView input;
    }

    public InputAdapter(Context context, int resource, List<InputFragment.InputListItem> objects) {
        super(context, resource, objects);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InputHolder holder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder attached. A reused row already carries its holder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_input, null);

            holder = new InputHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.name= (TextView) convertView.findViewById(R.id.txtName);
            holder.input = (ImageView)convertView.findViewById(R.id.ivInput);
            convertView.setTag(holder);

        } else {
            holder = (InputHolder) convertView.getTag();
        }

        InputFragment.InputListItem data = getItem(position);
        if (holder.name!=null) {
            holder.name.setText(getItem(position).itemName);
        }
        if (holder.icon!=null) {
            holder.icon.setImageResource(getItem(position).imageId);
        }

        // Marks the currently selected input.
        if (data.isSelect) {
            // INVISIBLE rather than GONE keeps the marker's space in the row layout whether or not
            // the item is selected.
            holder.input.setVisibility(View.VISIBLE);
        } else {
            holder.input.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
