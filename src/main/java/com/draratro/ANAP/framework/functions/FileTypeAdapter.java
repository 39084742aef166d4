/*
 * Backs the FileTypeDialog list: each row shows a FileTypeItem's name and a checkbox, and checkbox
 * changes are written back through a listener owned by the dialog.
 */
package com.draratro.ANAP.framework.functions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

public class FileTypeAdapter extends ArrayAdapter<FileTypeItem>{
	private FileTypeDialog mDialog;
	private LayoutInflater mInflater;
	
	public FileTypeAdapter(Context context, List<FileTypeItem> array, FileTypeDialog dialog ) {
		super(context, 0, array);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialog = dialog;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A fresh holder is made on every call, but it is replaced by the stored one when a row is
        // recycled.
        ViewHolder    holder = new ViewHolder();
        FileTypeItem item = getItem(position);
        if(convertView == null){
            convertView           = mInflater.inflate(R.layout.item_music_transfer_file_type_dialog, null);
            holder.text           = (TextView) convertView.findViewById(R.id.music_transfer_mobile_fragment_txt);
            holder.check          = (CheckBox) convertView.findViewById(R.id.music_transfer_mobile_fragment_check_box);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.text.setText(item.getName());
        // Removing the old listener first stops setChecked on a recycled row from firing the
        // previous row's listener and rewriting another item.
        holder.check.setOnCheckedChangeListener(null);
       	holder.check.setChecked(item.isChecked());
        // The position indexes the same list the dialog owns, because the dialog passes its own
        // array to this adapter, so the listener updates the matching item.
        holder.check.setOnCheckedChangeListener(
        		mDialog.new ExtCheckedChangeListener(position));
        return convertView;
    }
	
	private class ViewHolder{
		private TextView text;
		private CheckBox check;
		
	}
}
