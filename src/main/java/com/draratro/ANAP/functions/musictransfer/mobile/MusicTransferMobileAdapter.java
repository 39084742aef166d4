/*
 * Supplies the rows of the mobile-side music transfer list, building each row's view from a
 * MusicTransferMobileItem according to its type. Folder rows show a checkbox, icon, name, date,
 * size and file count. File rows drop the icon and the count. Message rows show only a multi-line
 * name and cannot be selected. Checkbox changes go to the fragment through its inner
 * CheckedChangeListener, built with the row position. Rows reuse recycled views through a
 * ViewHolder kept in the view's tag.
 */
package com.draratro.ANAP.functions.musictransfer.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.ANAP.functions.musictransfer.MusicTransferConstants;
import com.draratro.HAP.HDDAudioRemote.R;

import java.util.List;

import jp.co.draratro.lfx.anap.entity.Common;

public class MusicTransferMobileAdapter extends ArrayAdapter<MusicTransferMobileItem> {

    private Context                     mContext     = null;
    private LayoutInflater              mInflater    = null;
    private MusicTransferMobileFragment mFragment    = null;
	/**
	 * Localized labels that getView compares with the formatted size, to tell a size still being
	 * calculated or a placeholder bar from a real value.
	 */
	private String                      mCalculating = "";
	private String                      mBar         = "";

    /**
     * Caches the child view lookups of one inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private CheckBox check     = null;
        private ImageView image    = null;
        private TextView name      = null;
        private TextView date      = null;
        private TextView size      = null;
        private TextView files     = null;
        private TextView count     = null;
        private View     separate  = null;
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param textViewResourceId
     * @param objects
     */
    public MusicTransferMobileAdapter(Context context, int textViewResourceId,
            List<MusicTransferMobileItem> objects, MusicTransferMobileFragment fragment) {
        super(context, textViewResourceId, objects);

        mContext     = context;
        mInflater    = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFragment    = fragment;
	    mCalculating = context.getString(R.string.MBAPID_MUSICTRANSFER_SUBTITLE9);
	    mBar         = context.getResources().getString(R.string.MBAPID_MUSICTRANSFER_BAR);
    }

    /**
     * 要素が有効か
     *
     */
    @Override
    public boolean isEnabled(int position) {
        // Initial-marker rows and message rows are disabled, so the list ignores taps on them. A
        // null item stays enabled.
        boolean isEnable = true;

        MusicTransferMobileItem item = getItem(position);
        if ((item != null) && (item.isInitial())) {
            isEnable = false;
        } else if ((item != null) && (item.getType() == MusicTransferConstants.TYPE_MESSAGE)) {
            isEnable = false;
        }

        return isEnable;
    }

    /**
     * 要素生成
     *
     * @param position
     * @param convertView
     * @param parent
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is kept only when a new row is inflated. For a recycled row it is
        // replaced by the holder stored in the tag.
        ViewHolder          holder = new ViewHolder();
        MusicTransferMobileItem item = getItem(position);

        if (convertView == null) {
            // The row is inflated without a parent, so layout attributes on the row's root are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.item_music_transfer_mobile, null);
            holder.check    = (CheckBox)convertView.findViewById(R.id.item_music_transfer_mobile_check_box);
            holder.image    = (ImageView)convertView.findViewById(R.id.item_music_transfer_mobile_image);
            holder.name     = (TextView)convertView.findViewById(R.id.item_music_transfer_mobile_name);
            holder.date     = (TextView)convertView.findViewById(R.id.item_music_transfer_mobile_date);
            holder.size     = (TextView)convertView.findViewById(R.id.item_music_transfer_mobile_size);
            holder.files    = (TextView)convertView.findViewById(R.id.item_music_transfer_mobile_files);
            holder.count    = (TextView)convertView.findViewById(R.id.item_music_transfer_mobile_count);
            holder.separate = convertView.findViewById(R.id.separate);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Each branch sets the visibility of every view it uses, because a recycled row may still
        // carry visibility left by a row of another type.
        if (item.getType() == MusicTransferConstants.TYPE_FOLDER) {
		    holder.check.setVisibility(View.VISIBLE);
        	// The old listener is removed before setChecked. Otherwise, restoring the state of a
        	// recycled row would fire the listener built for its previous position.
        	holder.check.setOnCheckedChangeListener(null);
            holder.check.setChecked(item.isChecked());
            // A new listener bound to this position reports user changes to the fragment.
            holder.check.setOnCheckedChangeListener(mFragment.new CheckedChangeListener(position));

            holder.image.setVisibility(View.VISIBLE);

            holder.name.setVisibility(View.VISIBLE);
            String name = item.getName();
            holder.name.setText(name);

            holder.date.setVisibility(View.VISIBLE);
            Long  date = item.getDate();
            holder.date.setText(Common.getDayTimeForDisp(mContext, date));

            holder.size.setVisibility(View.VISIBLE);
            long tmpSize = item.getSize();
        	String sizeStr = Common.getSizeForDisp(mContext, tmpSize);

	        // While the size is still being calculated, only the label is shown and the file count
	        // is hidden. A size shown as the bar also hides the count. Any other size shows the
	        // count beside it.
	        if (sizeStr.equals(mCalculating)) {
	            holder.size.setText(R.string.MBAPID_MUSICTRANSFER_SUBTITLE9);
	    	    holder.files.setVisibility(View.GONE);
	    	    holder.count.setVisibility(View.GONE);
	        } else {
	            holder.size.setText(sizeStr);
	            if (sizeStr.equals(mBar)) {
	    	    	holder.files.setVisibility(View.GONE);
	    	    	holder.count.setVisibility(View.GONE);
	            } else {
	    	    	holder.files.setVisibility(View.VISIBLE);
	    	    	holder.count.setVisibility(View.VISIBLE);
	    	    	holder.count.setText(String.valueOf(item.getCount()));
	            }
	        }

            holder.separate.setVisibility(View.VISIBLE);
         }
        else if (item.getType() == MusicTransferConstants.TYPE_FILE) {
		    holder.check.setVisibility(View.VISIBLE);
        	holder.check.setOnCheckedChangeListener(null);
		    holder.check.setChecked(item.isChecked());
            holder.check.setOnCheckedChangeListener(mFragment.new CheckedChangeListener(position));

            holder.image.setVisibility(View.GONE);

            holder.name.setVisibility(View.VISIBLE);
            String name = item.getName();
            holder.name.setText(name);
            // File names are kept to one line. Message rows set the name back to multi-line, and
            // recycled views keep whichever setting was applied last.
            holder.name.setSingleLine(true);

            holder.date.setVisibility(View.VISIBLE);
            Long  date = item.getDate();
            holder.date.setText(Common.getDayTimeForDisp(mContext, date));

            holder.size.setVisibility(View.VISIBLE);
        	String sizeStr = Common.getSizeForDisp(mContext, item.getSize());
	        holder.size.setText(sizeStr);

	        holder.files.setVisibility(View.GONE);
	    	holder.count.setVisibility(View.GONE);

            holder.separate.setVisibility(View.VISIBLE);
        }
        else if (item.getType() == MusicTransferConstants.TYPE_MESSAGE) {
		    // Message rows hide everything but the name, including the separator.
		    holder.check.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            String name = item.getName();
            holder.name.setText(name);
            holder.name.setSingleLine(false);
            holder.date.setVisibility(View.GONE);

            holder.size.setVisibility(View.GONE);
    	    holder.files.setVisibility(View.GONE);
    		holder.count.setVisibility(View.GONE);

            holder.separate.setVisibility(View.GONE);
        }
        return convertView;
    }
}
